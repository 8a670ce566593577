/*
 * Writes per-region integer counts as UCSC bedGraph text files, one file per sample. main parses a
 * source file into a map from sample name to region counts. For each sample, writeBedGraph opens
 * the output channel and calls writeBedHeader so the browser and track lines come first. It then
 * sorts the regions by gComponent's natural ordering and appends one line per region. Both writing
 * methods share the static ISO-8859-15 encoder.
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
import java.util.List;
import java.util.Map;

public class CustomH1SageBedGraphWriter {
	private static Charset charset = Charset.forName("ISO-8859-15");
	/**
	 * Shared by both write methods; encode throws CharacterCodingException, an IOException, for
	 * any character that ISO-8859-15 cannot represent.
	 */
	private static CharsetEncoder encoder = charset.newEncoder();
	public CustomH1SageBedGraphWriter() {

	}
	/*
	 * Write the counts in data to a bedGraph file named fn
	 */
	public void writeBedGraph(String fn, String sampleName, Map<gComponent, Integer> data) {
		
		
		System.out.println(data.keySet().size() + " distinct regions to be written");
		try {
			FileOutputStream fos = new FileOutputStream(new File(fn));
			FileChannel oFc = fos.getChannel();
    		writeBedHeader(oFc, sampleName);
    		
    		//sort data first by location
    		List<gComponent> genes = new ArrayList<gComponent>(data.keySet());
    		Collections.sort(genes);
    		
    		for (gComponent gene : genes) {
    			// Fields are separated by single spaces, so a region on seqName 7 from 100 to 250
    			// with count 12 gives "chr7 100 250 12".
    			String s = String.format ("chr%s %s %s %s\n", gene.getSeqName(), gene.getStart(), gene.getEnd(), data.get(gene));
    			try {
    				oFc.write(encoder.encode(CharBuffer.wrap(s)));
    			} catch (IOException x) {
    				// A line that fails to encode or write is printed and skipped, and the loop
    				// goes on with the next region.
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
    public void writeBedHeader(FileChannel oFc, String sampleName) {
    	try {
	    	String s = "browser hide all\nbrowser pack knownGene ensGene refGene genscan multiz17way\n";
	    	// The sample name becomes the quoted track name.
	    	s += "track name=\"" + sampleName + "\" ";
	    	s += "type=bedGraph color=50,50,150 yLineMark=0.0 yLineOnOff=on visibility=2\n";
			oFc.write(encoder.encode(CharBuffer.wrap(s)));
    	} catch (IOException x) {
    		System.out.println(x);
		}
    }
    
    public static void main(String[] args) {
        String PATH = "/Users/exampleuser/Documents/labdata/localData/SOLEXA_processed/hES_H1/analysis/";
	    String srcFile = PATH + "hESC_SAGE_20090511.txt";
	    String outFile = PATH + "hESC_SAGE_20090511";
	    CustomH1SageBedGraphWriter writer = new CustomH1SageBedGraphWriter();
	    System.out.println("Parsing file...");
	    CustomH1SageParser parser = new CustomH1SageParser();
	    Map<String, Map<gComponent, Integer>> tUnit2Data = parser.readFile(srcFile);
	    for (String sample : tUnit2Data.keySet()) {
	    	// Each sample gets its own file, so sample X is written to
	    	// hESC_SAGE_20090511.X.bedGraph.
	    	writer.writeBedGraph(outFile + "." + sample + ".bedGraph", sample, tUnit2Data.get(sample));
	    }
	    System.out.println("done!");
    }
}
