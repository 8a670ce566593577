/*
 * Holds one genomic region in GFF terms and can render it back as a tab-separated GFF line. The
 * region has a sequence name, source, feature, start, end, score, strand, frame and key/value
 * attributes. Every constructor goes through init, which drops "chr" from the name, then either
 * parses an attribute string or keeps a given map; toString adds the prefix back. compareTo orders
 * regions by chromosome, numerically when both names are numbers, then by start, and
 * Collections.sort relies on it.
 */
package annotations;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/*
 * basic object to store information about
 * any region that has a start and end position,
 * strand, score, frame and other attributes, plus some
 * utility fxns.
 */
public class gComponent implements Comparable<gComponent> {
	
	protected String seqName;	//e.g. 12, a leading "chr" is stripped
	protected String source;
	protected String feature;	//e.g. mRNA
	protected Integer start;	//relative to molecule given by seqName
	protected Integer end;	//relative to molecule given by seqName
	/**
	 * Null means no score and is printed as ".".
	 */
	protected Float score;
	/**
	 * 0 prints as "+", 1 as "-", and any other value as ".".
	 */
	protected Integer strand;
	protected Integer frame;
	/**
	 * Null when there are no attributes; when a Map is passed in, it is the caller's own object.
	 */
	protected Map <String,String> attributes;
			
	/**
	 * replace removes every "chr" in the name, not only a leading one, so "chrchr1" becomes "1". n
	 * must not be null.
	 */
	protected void init(String n, String src, String fe, Integer s, Integer e, Integer st) {
		if (n.startsWith("chr")) seqName = n.replace("chr","");
		else seqName = n;
		source=src;
		feature=fe;
		start=s;
		end=e;
		strand=st;		
	}
	
	public gComponent(String n, String src, String fe, Integer s, Integer e, Integer st) {
		init(n,src,fe,s,e,st);		
	}
	
	public gComponent(String n, String src, String fe, Integer s, Integer e, Integer st,String a) {
		init(n,src,fe,s,e,st);
		initializeAttributes(a);
	}
	
	public gComponent(String n, String src, String fe, Integer s, Integer e, Integer st, Map<String,String> a) {
		init(n,src,fe,s,e,st);
		attributes=a;
	}
	
	public gComponent(String n, String src, String fe, Integer s, Integer e, Integer st, Float sc, Integer f) {
		init(n,src,fe,s,e,st);
		score = sc;
		frame = f;
	}
	
	public gComponent(String n, String src, String fe, Integer s, Integer e, Integer st, Float sc, Integer f, String a) {
		init(n,src,fe,s,e,st);
		score = sc;
		frame = f;
		initializeAttributes(a);
	}
	
	public gComponent(String n, String src, String fe, Integer s, Integer e, Integer st, Float sc, Integer f, Map<String,String> a) {
		init(n,src,fe,s,e,st);
		score = sc;
		frame = f;
		attributes=a;
	}
	
	/**
	 * Splits the GFF attribute column on ";". A null, blank or "." string leaves attributes null.
	 */
	protected void initializeAttributes(String aString) {
		if (aString == null) return;
		String[] aList = aString.split(";");
		if (aString.trim().isEmpty() || aString.equals(".")) return;
		attributes = new HashMap<String,String>(aList.length);
		for (String attribute : aList) {				
			// 'key value' or 'key=value', space around it ignored
			String[] pair = attribute.trim().split("\\s*=\\s*|\\s+");
			if (pair.length != 2) throw new IllegalArgumentException("Format error with GFF attribute: "+attribute);
			attributes.put(pair[0], pair[1]);
		}		
	}
	
	public void addAttribute(String key, String value){
		if (attributes == null) attributes = new HashMap<String,String>(1);
		attributes.put(key,value);		
	}	
	
	/**
	 * Copies the attribute map entry by entry, so the clone shares no map with this object.
	 * seqName, source, feature, start, end and strand must be non-null, or copying them throws
	 * NullPointerException.
	 */
	@Override
	public gComponent clone(){
		//copy of the attribute map
		Map <String,String> nMap = null;
		if (attributes != null) {
			nMap = new HashMap<String,String>(attributes.size());
			for (String key : attributes.keySet()){
				nMap.put(new String(key), new String(attributes.get(key)));
			}
		}
		gComponent c = new gComponent(
				new String(seqName),new String(source),new String(feature),new Integer(start),
				new Integer(end), new Integer(strand),nMap);
		
		if (score != null) c.setScore(new Float(score.floatValue()));
		if (frame != null) c.setFrame(new Integer(frame.intValue()));
		
		return c;	
	}
	
	public String getSeqName(){
    	return seqName;
    }
	
	public void setSeqName(String chr){
		seqName=chr;
    }
	
	public String getSource(){
    	return source;
    }
	
	public void setSource(String src){
		source=src;
    }
	
	public String getFeature(){
    	return feature;
    }
	
	public void setFeature(String f){
		feature=f;
    }
	
	public Integer getStrand(){
    	return strand;
    }
	
	public void setStrand(Integer st){
		strand=st;
    }
    
	public Integer getStart(){
    	return start;
    }
	
	public void setStart(int s){
    	start=s;
    }
    
	public Integer getEnd(){
    	return end;
    }
	
	public void setEnd(int e){
    	end=e;
    }
    
	public Integer getFrame(){
    	return frame;
    }
	
	public void setFrame(int f){
    	frame=f;
    }
    
    public Float getScore(){
    	return score;
    }
    
    public void setScore(float s){
    	score=s;
    }
    
    public Map<String,String> getAttributes(){
    	return attributes;
    }
    
    /**
     * A null strand throws NullPointerException here; toString turns the null return for other
     * values into ".".
     */
    public String getStrandSign(){
		if (strand.intValue() == 0) return "+";
		else if (strand.intValue() == 1) return "-";
		else return null;
	}
	
	@Override
	public int compareTo(gComponent other) {
        // On the same chromosome only start is compared, so two regions with equal starts compare
        // as 0 whatever their ends.
        if (seqName.compareTo(other.seqName) == 0) {
        	if (start>other.start) return 1;
        	else if (start.intValue()==other.start.intValue()) return 0;
        	else return -1;
        }
        //what if chromosome names are numbers...
        try {
        	// When both names are numbers they compare numerically, so "2" sorts before "10",
        	// whereas string order would put "10" first.
        	Integer c1 = Integer.parseInt(seqName);
        	Integer c2 = Integer.parseInt(other.seqName);
        	if (c1.intValue() <= c2.intValue()) return -1;
        	else return 1;
        } catch (NumberFormatException e) {
        	// Otherwise plain string order applies, so "2" sorts before "X" because digits come
        	// before letters.
        	return seqName.compareTo(other.seqName);
        }        
    }
			
	@Override
	public String toString(){
		String s = getStrandSign();
		if (s == null) s = ".";
		
		String chrom = seqName;
		if (!seqName.startsWith("chr")) chrom = "chr"+seqName;
		
		// Columns follow GFF order: name, source, feature, start, end, score, strand, frame and
		// attributes.
		String output = chrom + "\t"+source+"\t"+feature+"\t";
        output += start+"\t"+end;
        if (score == null) output +="\t"+".";
        else output += "\t" + score.toString(); //score is Float
        output += "\t" + s;        
        if (frame == null) output +="\t"+".";
        else output += "\t" + frame.toString(); //frame is Integer
        
        int shown=0;
        int count = 0;
        if (attributes != null) count = attributes.keySet().size();
        if (count != 0){
        	output = output + "\t";
        	String[] aList = attributes.keySet().toArray(new String[count]);
        	// Keys are sorted so output does not depend on map order, e.g. {group=A, gene=""}
        	// prints "gene=none ; group=A".
        	Arrays.sort(aList);
        	for (String key : aList){
        		String aValue = attributes.get(key);
        		if (aValue.equals("")) aValue="none";
        		output += key +"="+aValue;
        		if (++shown<count) output += " ; ";
        	}
        } else {
        	// A null or empty attribute map prints "." in the last column.
        	output +="\t"+".";
        }                
        return output;        
	}
		
}
