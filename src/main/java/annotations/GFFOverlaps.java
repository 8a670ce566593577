package annotations;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reports the regions of the first GFF file that overlap any region of the second, using one
 * forward sweep over both sorted lists.
 */
public class GFFOverlaps 
{   
	protected String gff1_fn;
	protected String gff2_fn;
	protected String out_fn;
	protected int win;
	
	protected List<gComponent> set1;
	protected List<gComponent> set2;
	
	/* 
	 * win > 0 means each overlapping region of set1 is written as
	 * a window of this many base pairs on either side of its midpoint
	 */
	public GFFOverlaps(String fn1, String fn2, String fn3, int w) {
		gff1_fn = fn1;
		gff2_fn = fn2;
		out_fn = fn3;
		win = w;
	}
	protected void parseGFFs() {
		GFFParser parser = new GFFParser();
		try {
			set1 = parser.readFile(new File(gff1_fn));
			System.out.println(set1.size() + " " + "regions found in set 1");
			set2 = parser.readFile(new File(gff2_fn));
			System.out.println(set2.size() + " " + "regions found in set 2");
		} catch (IOException ex) {
			System.err.println(ex.getMessage());
			System.exit(1);
		}
	}
	/* Writes the regions of set1 that overlap any region of set2 */
	protected void findOverlaps() {
		List<gComponent> overlaps = new ArrayList<gComponent>();
		// The sweep relies on both lists being in compareTo order, which is also the order
		// checkOverlap falls back on across sequences.
		Collections.sort(set1);
		Collections.sort(set2);

		int i, j;
		// j is never reset; it only moves past set2 regions that lie wholly before the current
		// set1 region.
		j = 0;
		for (i = 0; i < set1.size(); i++) {
			gComponent g1 = set1.get(i);
			
			while (j < set2.size()) {
				gComponent g2 = set2.get(j);
				int o = checkOverlap(g1.getSeqName(), g2.getSeqName(), g1.getStart(), g2.getStart(),
										g1.getEnd(), g2.getEnd());
				// grab overlaps
				if (o == 0) {
					if (win > 0) {

						int start;
						int end;
						// Example: start 100, end 199 and win 10 give length 100, center 150 and a
						// window of 140 to 159, which is 2*win bases.
						int length = g1.getEnd() - g1.getStart() + 1;
						int center = g1.getStart() + length / 2;
						start = center - win;
						end = center + win - 1;
						gComponent n = new gComponent(g1.getSeqName(), g1.getSource(), g1.getFeature(),
								start, end, g1.getStrand());
						overlaps.add(n);
					} else {
						overlaps.add(g1);
					}
					// j stays where it is so the same set2 region can also match the next set1
					// region; each set1 region is written at most once.
					break;
					
				} else if (o > 0) {
					// g2 lies before g1, move on to the next g2
					j += 1;
				} else if (o < 0) {
					// g1 lies before g2, move on to the next g1
					break;
				}
			}
			
		}
		
		GFFWriter writer = new GFFWriter();
		writer.write(out_fn, overlaps);
		
	}
	
	protected int checkOverlap(String dChr, String rChr, int dStart, int rStart, int dEnd, int rEnd) {

		// Coordinates are inclusive, so regions sharing a single base (dEnd == rStart) count as
		// overlapping.
		if (dChr.equals(rChr)) {
			// If end d is before start of r, then no overlap
			if (dEnd < rStart) {
				return -1;
			// if start of d is after end of r, then no overlap
			} else if (dStart > rEnd) {
				return 1;
			} else {
				return 0;
			}
		} else {
			// On different sequences the sign comes from gComponent ordering, the same one the
			// sort uses.
			return new gComponent(dChr, null, null, dStart, dEnd, 0).compareTo(new gComponent(rChr, null, null, rStart, rEnd, 0));
		}
	}
	//--------------------------------------------------------
   // M A I N
   //--------------------------------------------------------
	public static void main (String[] args) {
		
	   if (args.length == 4) {
		   String gff1_fn = args[0];
		   String gff2_fn = args[1];
		   String out_fn = args[2];
		   // A non-numeric window throws NumberFormatException.
		   int win = Integer.parseInt(args[3]);
		   
		   GFFOverlaps o = new GFFOverlaps(gff1_fn, gff2_fn, out_fn, win);
		   o.parseGFFs();
		   o.findOverlaps();
		   
	   } else {
	       System.err.println("GFFParser Error:\nNeed to provide a two GFF files for parsing\n");
	       System.exit(0);
	   }
	   
	}
}
