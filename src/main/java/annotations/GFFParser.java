/*
 * Parses a tab-separated GFF file into a sorted list of gComponent regions. readFile maps the
 * whole file into memory, decodes it as ISO-8859-15 into iCb, and runs a multiline regex over it
 * so that each matching line yields one region. Lines that do not fit the column shape are skipped
 * without error. Score and frame given as "." become null, and key=value attributes become a map.
 * iCb and gffMatcher are replaced on each call, so one instance must not parse two files at once.
 */
package annotations;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GFFParser {
    
      private static Charset charset = Charset.forName("ISO-8859-15");
      private static CharsetDecoder decoder = charset.newDecoder();
      /**
       * Holds the decoded text of the most recently read file.
       */
      public CharBuffer iCb;
      // Regexp for GFF file format
      protected static Pattern gffPattern = 
              Pattern.compile("^(.+)\\t(.+)\\t(.+)\\t(.+)\\t(.+)\\t(\\d*\\.?\\d*)\\t([+-.])\\t([012.])\\t?(.*)$", Pattern.MULTILINE);
      protected Matcher gffMatcher;
  
    public GFFParser() {

    }
    /*
     * For each region within the GFF file, parse and add to array
     */
    public List<gComponent> readFile(File fn) throws IOException  {
        List<gComponent> features = new ArrayList<gComponent>();
        FileInputStream fis = new FileInputStream(fn);
        FileChannel iFc = fis.getChannel();
        // map the file to memory for parsing
        MappedByteBuffer bb = iFc.map(FileChannel.MapMode.READ_ONLY, 0, iFc.size());
        iCb = decoder.decode(bb);
        fis.close();
        gffMatcher = gffPattern.matcher(iCb);
        
        String chr, source, feature, strand_string, attributeText;
        Integer start, end, strand, frame;
        Float score;
        // Groups 1 to 5 are seqname, source, feature, start and end. Group 6 is a digits-and-dot
        // score, group 7 the strand sign or dot, group 8 the frame 0, 1, 2 or dot, and group 9 the
        // optional attributes after a tab.
        while (gffMatcher.find()) {
            chr = gffMatcher.group(1);
        	// remove 'chr' from chromosome names if present
        	chr = chr.replace("chr", "");
            source = gffMatcher.group(2);
            feature = gffMatcher.group(3);
            start = Integer.valueOf(gffMatcher.group(4));
            // Group 4 accepts any text, so a leading minus parses and is rejected here, while
            // non-numeric text throws NumberFormatException instead.
            if (start < 0) throw new IOException ("start integer in GFF file cannot be negative: " +
                    start);
            end = Integer.valueOf(gffMatcher.group(5));
            if (end < 0) throw new IOException ("end integer in GFF file cannot be negative: " +
                    end);
            // may be . instead of a number
            score = null;
            if (!gffMatcher.group(6).equals(".")) {
                score = Float.valueOf(gffMatcher.group(6));
            } 
            strand_string = gffMatcher.group(7);
            strand = 0;
            // Only "-" maps to 1; both "+" and "." leave strand at 0.
            if (strand_string.equals("-")) strand = 1;
            // 0, 1, 2, or .
            frame = null;
            if (!gffMatcher.group(8).equals(".")) {
                frame = Integer.valueOf(gffMatcher.group(8));
            } 
            attributeText = gffMatcher.group(9);
            Map<String, String> attributes = null;
            if (attributeText.equals("") == false && attributeText.equals(".") == false) {
                // Each ";"-separated pair must split on "=" into exactly two parts, so a value
                // containing "=" or a pair without one aborts the whole read.
                String [] aList = attributeText.split(";");
                for (String aPair_s: aList) {
                    String aPair[] = aPair_s.split("=");
                    if (aPair.length != 2) throw new IOException("GFF attributes must be in the form 'key=value'");
                    String tag = aPair[0].replaceAll("\\s+$", "").replaceAll("^\\s+", "");
                    // Tags and values are trimmed, and values lose their double quotes. For the
                    // attributes ID=a; Name="b" the map is {ID=a, Name=b}, and a repeated tag
                    // keeps its last value.
                    String value = aPair[1].replaceAll("\\s+$", "").replaceAll("^\\s+", "").replace("\"", "");
                    if (attributes == null) {
                        attributes = new HashMap<String, String>();
                    } 
                    attributes.put(tag, value);
                }
            }
            gComponent c = null;
            // Regions without attributes are built with the constructor that takes no map.
            if (attributes == null) {
            	c = new gComponent(chr, source, feature, start, end, strand, score, frame);
            	features.add(c);
            } else {
            	c = new gComponent(chr, source, feature, start, end, strand, score, frame, attributes);
            	features.add(c);
            }
            
           
        }
        
        // Sorting uses gComponent's natural ordering, so callers get the regions in that order
        // regardless of their order in the file.
        Collections.sort(features);
        return features;
    }

    //--------------------------------------------------------
   // M A I N
   //--------------------------------------------------------
   public static void main (String[] args) {
       if (args.length == 1) {
       
           String fn = args[0];
           
           GFFParser parser = new GFFParser();
           try {
        	   List<gComponent> regions = parser.readFile(new File(fn));
        	   System.out.println(regions.size() + " " + "regions found");
           } catch (IOException ex) {
               // A parse failure prints only the exception message, and main then returns
               // normally.
               System.err.println(ex.getMessage());
           }
       } else {
           System.err.println("GFFParser Error:\nNeed to provide a single GFF file for parsing\n");
           // A wrong argument count exits with status 0.
           System.exit(0);
       }
   }
}
