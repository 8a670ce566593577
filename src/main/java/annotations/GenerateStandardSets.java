/*
 * Pulls sets of annotation regions from a genome database and writes each set to a GFF file, or to
 * a bedGraph file in one case, under a fixed output folder. Each generator follows the same path:
 * create a DataQuery, open a connection for the genome build named by org, and fetch a Vector of
 * gComponent. It may then reshape the regions into flanked or splice-site windows before handing
 * them to a writer. A null result skips the write, so no file is made for it. The only shared
 * state is PATH, so the methods can run in any order; main calls just one of them.
 */
package annotations;

import bedGraph.BedGraphWriter;

import dbData.DataQuery;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class GenerateStandardSets {

	/**
	 * Root of every output path outside setForTobias; most methods append org plus "/", so a
	 * subfolder named after the build must already exist here.
	 */
	private static String PATH = "/Users/someuser/Desktop/";
		
	/**
	 * Writes the CpG island regions for org straight into PATH, e.g. org "mm9" gives cgi_mm9.gff.
	 */
	public void getCGI(String org){
		DataQuery q = new DataQuery();
		Vector<gComponent> cgi = q.getCGI(q.openConnection(org));
		//write to file
		String fName = PATH+"cgi_"+org+".gff";
		GFFWriter writer = new GFFWriter();
		if (cgi != null) writer.write(fName,cgi);			
	}
	
	/**
	 * Fetches regions grouped by category with a region size of 3000 and writes the "promoter",
	 * "intragenic" and "terminal" groups to separate files. A missing key skips that file, and any
	 * other key in the map is never written.
	 */
	public void getCGI_perTing(String org){
		DataQuery q = new DataQuery();
		Integer regionSize = 3000;
		HashMap<String, Vector<gComponent>> map = q.getCGIslicesPerTingDefn(q.openConnection(org), regionSize);
		
		//print to file
		String fileRoot = PATH+"TingDefnCGI_noFlank_"+org;
		GFFWriter writer = new GFFWriter();
		
		String fName=null;
		Vector<gComponent> regions = null;
		if (map.get("promoter") != null) {
			fName = fileRoot+"_promoter"+".gff";
			regions = map.get("promoter");
			writer.write(fName,regions);
		}
		if (map.get("intragenic") != null) {
			fName = fileRoot+"_intragenic"+".gff";
			regions = map.get("intragenic");
			writer.write(fName,regions);
		}
		if (map.get("terminal") != null) {
			fName = fileRoot+"_terminal"+".gff";
			regions = map.get("terminal");
			writer.write(fName,regions);
		}
	}
	
	/**
	 * Tiles chromosome 19 into consecutive windows of the given width and streams them line by
	 * line through one FileChannel into a single file. interval must be positive, since a zero
	 * step leaves i at 0 and the loop never ends.
	 */
	public void getGenomeIntervals(String org,int interval){
		DataQuery q = new DataQuery();
		Vector<String> chrSizes = q.getChromSizes(q.openConnection(org));
		String fn = PATH+org+"/"+"interval_"+interval+".gff";
		try {
			FileOutputStream fos = new FileOutputStream(new File(fn));
			FileChannel oFc = fos.getChannel();
			
			//write each interval, chromosome 19 only
			GFFWriter writer = new GFFWriter();
			for (String chrSize : chrSizes){
				// Entries are expected as name_size, e.g. "chr19_1000" gives the name "chr19" and
				// the length 1000.
				String[] parts = chrSize.split("_");
				String chr = parts[0].replace("chr","");
				if (!chr.equals("19")) continue;
				int size = Integer.parseInt(parts[1]);
				// Trace: with size 10 and interval 4 this writes 0-4 and 4-8, then stops because
				// 8+4 is not below 10, so 8-10 is left out. With size 8 only 0-4 is written, since
				// the test is strict.
				for (int i = 0; i+interval<size; i=i+interval){
					// Each window gets strand 0, which toString prints as "+", and a source of
					// "ucsc".
					gComponent c = new gComponent(chr,"ucsc","interval",new Integer(i),new Integer(i+interval),new Integer(0));
					writer.writeLine(c,oFc);
				}
			}
			oFc.close();			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Splits miRNA genes into six categories relative to the transcript units of table tTable,
	 * passing neighborWindow to each query. Each category is written to its own file named
	 * category+"_mirRNA"+org, e.g. PATH/mm9/upstream_mirRNAmm9.gff. Every query opens its own
	 * connection.
	 */
	public void getMiRNAcategories(String org,String tTable,int neighborWindow){
		DataQuery q = new DataQuery();
		GFFWriter writer = new GFFWriter();
		
		//all transcript units
		Vector<gComponent> tUnits = q.getTranscriptUnits(q.openConnection(org),tTable);		
		
		//intragenic
		Vector<gComponent> intragenic = q.getMiRNAGenes(q.openConnection(org),tUnits,"intragenic",neighborWindow);	
		String fileRoot = PATH+org+"/"+"intragenic_mirRNA"+org;
		// Intragenic genes are written as returned, without the flank added to the other
		// categories.
		if (intragenic != null){
			String fName = fileRoot+".gff";
			writer.write(fName,intragenic);
		}
		
		//upstream, extended by the flank size on both sides
		int flankSize = 3000;
		Vector<gComponent> upstream = q.getMiRNAGenes(q.openConnection(org),tUnits,"upstream",neighborWindow);
		if (upstream != null){
			Vector<gComponent> upstream_regions = new Vector<gComponent>(upstream.size());
			for (gComponent c : upstream) {
				// The copy keeps the source's attribute map object, because the Map constructor
				// stores the reference, so edits to one object's attributes show in both.
				upstream_regions.add(new gComponent(
						c.getSeqName(),c.getSource(),c.getFeature(),new Integer(c.getStart()-flankSize),new Integer(c.getEnd()+flankSize),c.getStrand(),c.getAttributes()));
			}			
			fileRoot = PATH+org+"/"+"upstream_mirRNA"+org;
			String fName = fileRoot+".gff";
			writer.write(fName,upstream_regions);
		}
		
		//downstream
		Vector<gComponent> downstream = q.getMiRNAGenes(q.openConnection(org),tUnits,"downstream",neighborWindow);
		if (downstream != null){
			Vector<gComponent> downstream_regions = new Vector<gComponent>(downstream.size());
			for (gComponent c : downstream) {
				downstream_regions.add(new gComponent(
						c.getSeqName(),c.getSource(),c.getFeature(),new Integer(c.getStart()-flankSize),new Integer(c.getEnd()+flankSize),c.getStrand(),c.getAttributes()));
			}
			fileRoot = PATH+org+"/"+"downstream_mirRNA"+org;
			String fName = fileRoot+".gff";
			writer.write(fName,downstream_regions);
		}
		
		//in between two genes
		Vector<gComponent> inbetween = q.getMiRNAGenes(q.openConnection(org),tUnits,"inbetween",neighborWindow);
		if (inbetween != null){
			Vector<gComponent> inbetween_regions = new Vector<gComponent>(inbetween.size());
			for (gComponent c : inbetween) {
				inbetween_regions.add(new gComponent(
						c.getSeqName(),c.getSource(),c.getFeature(),new Integer(c.getStart()-flankSize),new Integer(c.getEnd()+flankSize),c.getStrand(),c.getAttributes()));
			}
			fileRoot = PATH+org+"/"+"inbetween_mirRNA"+org;
			String fName = fileRoot+".gff";
			writer.write(fName,inbetween_regions);
		}
		
		//in intergenic regions
		Vector<gComponent> intergenic = q.getMiRNAGenes(q.openConnection(org),tUnits,"intergenic",neighborWindow);
		if (intergenic != null){
			Vector<gComponent> intergenic_regions = new Vector<gComponent>(intergenic.size());
			for (gComponent c : intergenic) {
				intergenic_regions.add(new gComponent(
						c.getSeqName(),c.getSource(),c.getFeature(),new Integer(c.getStart()-flankSize),new Integer(c.getEnd()+flankSize),c.getStrand(),c.getAttributes()));
			}
			fileRoot = PATH+org+"/"+"intergenic_mirRNA"+org;
			String fName = fileRoot+".gff";
			writer.write(fName,intergenic_regions);
		}
		
		//intragenic, on the opposite strand
		Vector<gComponent> intragenic_opStrand = q.getMiRNAGenes(q.openConnection(org),tUnits,"intragenic_opStrand",neighborWindow);
		if (intragenic_opStrand != null){
			Vector<gComponent> intragenic_opStrand_regions = new Vector<gComponent>(intragenic_opStrand.size());
			for (gComponent c : intragenic_opStrand) {
				intragenic_opStrand_regions.add(new gComponent(
						c.getSeqName(),c.getSource(),c.getFeature(),new Integer(c.getStart()-flankSize),new Integer(c.getEnd()+flankSize),c.getStrand(),c.getAttributes()));
			}
			fileRoot = PATH+org+"/"+"intragenic_opStrand_mirRNA"+org;
			String fName = fileRoot+".gff";
			writer.write(fName,intragenic_opStrand_regions);
		}
	}
	
	/**
	 * Writes the transcript units of the named table unchanged to PATH/org/tUnits_org.gff.
	 */
	public void getTranscriptUnits(String org,String table){
		DataQuery q = new DataQuery();
		Vector<gComponent> tUnits = q.getTranscriptUnits(q.openConnection(org),table);
		//write to file
		String fileRoot = PATH+org+"/"+"tUnits_"+org;
		GFFWriter writer = new GFFWriter();
		if (tUnits != null){
			String fName = fileRoot+".gff";
			writer.write(fName,tUnits);
		}
	}
	
	/**
	 * RefSeq transcripts go straight into PATH, not into an org subfolder.
	 */
	public void getRefseqTranscripts(String org) {
		DataQuery q = new DataQuery();
		Vector<gComponent> refseqs = q.getRefseqTranscripts(q.openConnection(org));
		//write to file
		String fileRoot = PATH+"refseq_"+org;
		GFFWriter writer = new GFFWriter();
		if (refseqs != null){
			String fName = fileRoot+".gff";
			writer.write(fName,refseqs);
		}		
	}
	
	/**
	 * regionSize is passed to the query and also put in the file name, e.g. "hg18" with 3000
	 * writes tss_hg18_3000.gff in PATH.
	 */
	public void getTSS(String org, int regionSize) {
		DataQuery q = new DataQuery();
		Vector<gComponent> refseqs = q.getTSS(q.openConnection(org),regionSize);
		//write to file
		String fileRoot = PATH+"tss_"+org+"_"+regionSize;
		GFFWriter writer = new GFFWriter();
		if (refseqs != null){
			String fName = fileRoot+".gff";
			writer.write(fName,refseqs);
		}		
	}
	
	/**
	 * Same as getTSS but uses the no-neighbor query, and the file name gets the suffix
	 * "_noneighobors" spelled as it stands.
	 */
	public void getTSSNoNeighbors(String org, int regionSize) {
		DataQuery q = new DataQuery();
		Vector<gComponent> refseqs = q.getTSSNoNeighbors(q.openConnection(org),regionSize);
		//write to file
		String fileRoot = PATH+"tss_"+org+"_"+regionSize+"_noneighobors";
		GFFWriter writer = new GFFWriter();
		if (refseqs != null){
			String fName = fileRoot+".gff";
			writer.write(fName,refseqs);
		}		
	}
	
	/**
	 * Asks for TSS regions with a region size of 0. It passes them to writeConstantValue with the
	 * name "tss" and the constant 1, producing PATH/org/tss_org.bedGraph.
	 */
	public void getTSSPositionsAsBedGraph(String org){
		DataQuery q = new DataQuery();
		Vector<gComponent> tss = q.getTSS(q.openConnection(org),0);
		String fileRoot = PATH+org+"/"+"tss_"+org;
		BedGraphWriter writer = new BedGraphWriter();
		if (tss != null){
			String fName = fileRoot+".bedGraph";
			writer.writeConstantValue(fName, "tss", tss, 1);
		}
	}

	/**
	 * Writes all miRNAs for org to PATH/org/miRNA_org.gff.
	 */
	public void getMiRNAs(String org) {
		DataQuery q = new DataQuery();
		Vector<gComponent> miRNAs = q.getMiRNA(q.openConnection(org));
		//write to file
		String fileRoot = PATH+org+"/"+"miRNA_"+org;
		GFFWriter writer = new GFFWriter();
		if (miRNAs != null){
			String fName = fileRoot+".gff";
			writer.write(fName,miRNAs);
		}		
	}
	
	/**
	 * Here org is appended with no separator, e.g. miRNA_noRefseqOverlapmm9.gff.
	 */
	public void getMiRNAs_nonGenic(String org) {
		DataQuery q = new DataQuery();
		Vector<gComponent> miRNAs = q.getMiRNA_nonGenic(q.openConnection(org));
		//write to file
		String fileRoot = PATH+org+"/"+"miRNA_noRefseqOverlap"+org;
		GFFWriter writer = new GFFWriter();
		if (miRNAs != null){
			String fName = fileRoot+".gff";
			writer.write(fName,miRNAs);
		}		
	}
	
	/**
	 * Like getMiRNAs_nonGenic, but uses the CGI-overlap query and writes the prefix
	 * "miRNA_overlapCGI".
	 */
	public void getMiRNAs_CGI(String org) {
		DataQuery q = new DataQuery();
		Vector<gComponent> miRNAs = q.getMiRNA_CGI(q.openConnection(org));
		//write to file
		String fileRoot = PATH+org+"/"+"miRNA_overlapCGI"+org;
		GFFWriter writer = new GFFWriter();
		if (miRNAs != null){
			String fName = fileRoot+".gff";
			writer.write(fName,miRNAs);
		}		
	}
	
	/**
	 * Writes three files from the exon query. The first holds the exons unchanged. The other two
	 * hold windows of regionSize on each side of every exon boundary, sorted into 3' and 5' splice
	 * sites by strand.
	 */
	public void getSpliceSites(String org, int regionSize) {
		DataQuery q = new DataQuery();
		Vector<gComponent> exons = q.getExons(q.openConnection(org),regionSize);
		GFFWriter writer = new GFFWriter();
		
		String fileRoot, fName;
		if (exons != null){	
						
			//exons
			fileRoot = PATH+org+"/"+org+"_exons";
			fName = fileRoot+".gff";
			writer.write(fName,exons);
			
			Vector<gComponent> fivePrime = new Vector<gComponent>(exons.size());
			Vector<gComponent> threePrime = new Vector<gComponent>(exons.size());
			
			// On strand 0 ("+") an exon's start is its 3' site and its end its 5' site; strand 1
			// swaps them. E.g. exon 1000-1200 with regionSize 50 on strand 0 gives 3ss 950-1050
			// and 5ss 1150-1250, and on strand 1 the same windows are labelled 5ss and 3ss.
			for (gComponent e : exons) {
				int start = 0;
				int end = 0;
				
				int strand = e.getStrand();
				if (strand == 0) {
					start = e.getStart()-regionSize;
					end = e.getStart()+regionSize;
					threePrime.add(new gComponent(e.getSeqName(),"ucsc","3ss",new Integer(start),new Integer(end),new Integer(strand)));
					start = e.getEnd()-regionSize;
					end = e.getEnd()+regionSize;
					fivePrime.add(new gComponent(e.getSeqName(),"ucsc","5ss",new Integer(start),new Integer(end),new Integer(strand)));
				} else if (strand == 1) {
					start = e.getStart()-regionSize;
					end = e.getStart()+regionSize;
					fivePrime.add(new gComponent(e.getSeqName(),"ucsc","5ss",new Integer(start),new Integer(end),new Integer(strand)));
					start = e.getEnd()-regionSize;
					end = e.getEnd()+regionSize;
					threePrime.add(new gComponent(e.getSeqName(),"ucsc","3ss",new Integer(start),new Integer(end),new Integer(strand)));
				} else {
					// Any other strand ends the JVM with status 0. By then the exons file is
					// already written, but neither splice-site file is.
					System.err.println("Expect a strand of either 0 or 1: "+strand);
					System.exit(0);
				}
			}
			//3Prime splice sites
			fileRoot = PATH+org+"/"+org+"_threePrime";
			fName = fileRoot+".gff";
			writer.write(fName,threePrime);			
			//5Prime splice sites
			fileRoot = PATH+org+"/"+org+"_fivePrime";
			fName = fileRoot+".gff";
			writer.write(fName,fivePrime);
		}		
	}
	
	/**
	 * Writes two chromosome 1 repeat sets, L1 and ERVK, each from its own query and connection; a
	 * null result for one does not stop the other.
	 */
	public void getRepeats(String org){
		DataQuery q = new DataQuery();
		Vector<gComponent> chr1_L1 = q.get_chr1_L1_repeats(q.openConnection(org));
		String fileRoot, fName;
		
		GFFWriter writer = new GFFWriter();
		
		//chr1 L1
		if (chr1_L1 != null){
			fileRoot = PATH+org+"/"+org+"_chr1_L1";
			fName = fileRoot+".gff";
			writer.write(fName,chr1_L1);
		}	
		
		//chr1 ERVK
		Vector<gComponent> chr1_ERVK = q.get_chr1_ERVK_repeats(q.openConnection(org));		
		if (chr1_ERVK != null){
			fileRoot = PATH+org+"/"+org+"_chr1_ERVK";
			fName = fileRoot+".gff";
			writer.write(fName,chr1_ERVK);
		}		
	}
	
	/**
	 * Reads regions from a fixed GFF path and replaces each one with the mm9 probe found for its
	 * "group" attribute. It then sorts the probes and writes them to a fixed output path. If the
	 * read fails, the message is printed and the method returns before any query runs.
	 */
	public void setForTobias(){
		GFFParser p = new GFFParser();
		DataQuery q = new DataQuery();
		List<gComponent> in_regions = null;
		try {
			in_regions = p.readFile(new File("/Users/someuser/Documents/localData/PatternBrowser/labdata/Meis1regulated.gff"));
		} catch (IOException ex) {
			System.err.println(ex.getMessage());
			return;
		}
		List<gComponent> out_regions = new ArrayList<gComponent>(in_regions.size());
		for (gComponent g : in_regions) {
			// Every input region must carry a "group" attribute, and a new connection is opened
			// for each region.
			gComponent probe = q.getAffyProbe(q.openConnection("mm9"),g.getAttributes().get("group"));
			out_regions.add(probe);
		}
		
		//sort
		Collections.sort(out_regions);
		
		GFFWriter w = new GFFWriter();
		String out_fn = "/Users/someuser/Documents/localData/PatternBrowser/labdata/Meis1regulated_revised.gff";
		w.write(out_fn,out_regions);
	}
	
	/**
	 * Only the no-neighbor TSS set for hg18 with region size 3000 is built from here.
	 */
	public static void main(String args[]) {
		GenerateStandardSets g = new GenerateStandardSets();
		
		//tss noNeighbors
		g.getTSSNoNeighbors("hg18",3000);
		System.out.println("done!\n");
	}
	
}
