/*
 * Writes per-region float expression values as a single UCSC bedGraph file. main runs the HL60
 * parser, takes its region-to-value map and passes it to writeExprBedGraph. That method writes the
 * browser and track lines through writeWigHeader, sorts the regions by gComponent's natural
 * ordering, and appends one space-separated line per region through the static ISO-8859-15
 * encoder. Errors on single lines are printed and skipped, while failure to open the output ends
 * the process with status 1.
 */
package annotations;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CustomHL60ExprBedGraphWriter {
	private static Charset charset = Charset.forName("ISO-8859-15");
	private static CharsetEncoder encoder = charset.newEncoder();
	public CustomHL60ExprBedGraphWriter() {

	}
	/*
	 * Write the expression values in eData to a bedGraph file named fn
	 */
	public void writeExprBedGraph(String fn, HashMap<gComponent, Float> eData) {
		
		
		System.out.println(eData.keySet().size() + " distinct regions to be written");
		try {
			FileOutputStream fos = new FileOutputStream(new File(fn));
			FileChannel oFc = fos.getChannel();
    		// The header declares type=bedGraph with the fixed track name "exon array", whatever
    		// the method name suggests.
    		writeWigHeader(oFc, "exon array");
    		
    		//sort data first by location
    		List<gComponent> genes = new ArrayList<gComponent>(eData.keySet());
    		Collections.sort(genes);
    		
    		for (gComponent gene : genes) {
    			// Values print through Float.toString, so region 3 from 10 to 90 with value 7.25
    			// gives "chr3 10 90 7.25".
    			String s = String.format ("chr%s %s %s %s\n", gene.getSeqName(), gene.getStart(), gene.getEnd(), eData.get(gene));
    			try {
    				oFc.write(encoder.encode(CharBuffer.wrap(s)));
    			} catch (IOException x) {
    				System.out.println(x);
    			}
    			
    		}
    		oFc.close();
		} catch (FileNotFoundException e) {
			System.err.println("Error: No such file " + fn);
			System.exit(1);
		} catch (IOException e) {
			System.err.println("Error: " + e);
			System.exit(1);
		}
	}
    public void writeWigHeader(FileChannel oFc, String sampleName) {
    	try {
	    	String s = "browser hide all\nbrowser pack knownGene ensGene refGene genscan multiz17way\n";
	    	s += "track name=\"" + sampleName + "\" ";
	    	s += "type=bedGraph color=50,50,150 yLineMark=0.0 yLineOnOff=on visibility=2\n";
			// An encoding or write error in the header is printed, and the caller still goes on to
			// write the data lines.
			oFc.write(encoder.encode(CharBuffer.wrap(s)));
    	} catch (IOException x) {
    		System.out.println(x);
		}
    }
    
    public static void main(String[] args) {
        String PATH = "/Users/exampleuser/Documents/labdata/localData/SOLEXA_processed/HL60/analysis/";
	    String fn = PATH + "plierGeneExpression.bedGraph";
	    CustomHL60ExprBedGraphWriter writer = new CustomHL60ExprBedGraphWriter();
	    System.out.println("Parsing file...");
	    CustomHL60DataParser parser = new CustomHL60DataParser();
	    // readFile is called first, and getExprData then takes the parsed map.
	    parser.readFile();
	    HashMap<gComponent, Float> eData = parser.getExprData();
	    System.out.println("Writing wig...");
	    writer.writeExprBedGraph(fn, eData);
	    System.out.println("done!");
    }
}
