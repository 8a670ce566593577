/*
 * Writes one fixed value for every given region into a bedGraph track file, preceded by browser
 * lines and a track line carrying the given track name, with all text encoded as ISO-8859-15.
 */
package bedGraph;

import annotations.gComponent;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/*
 * Writes regions as a bedGraph track: the header, then 'chrN start end value' per region
 */
public class BedGraphWriter {

	public void writeConstantValue(String fn, String trackName, Vector<gComponent> regions, int value) {
		try {
			FileOutputStream fos = new FileOutputStream(fn);
			String s = "browser hide all\nbrowser pack knownGene ensGene refGene genscan multiz17way\n";
			s += "track name=\"" + trackName + "\" ";
			s += "type=bedGraph color=50,50,150 yLineMark=0.0 yLineOnOff=on visibility=2\n";
			fos.write(s.getBytes("ISO-8859-15"));
			for (gComponent region : regions) {
				// The seqName is prefixed with "chr", so it must not already carry it: seqName 1,
				// start 100, end 200 and value 5 give "chr1 100 200 5".
				fos.write(String.format("chr%s %s %s %s\n", region.getSeqName(), region.getStart(), region.getEnd(), value).getBytes("ISO-8859-15"));
			}
			fos.close();
		} catch (IOException e) {
			// Any write failure ends the process with status 1.
			System.err.println("BedGraphWriter Error: " + e);
			System.exit(1);
		}
	}
}
