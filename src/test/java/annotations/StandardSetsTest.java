/*
 * Fills hg18 and mm9 tables through DataQuery with a fixed set of rows, once for the class, then
 * runs GenerateStandardSets and compares the GFF and bedGraph files it writes under PATH. The
 * tests share these rows and several output files. miRNACategories adds one refGene row and
 * removes it again in a finally block, so the other tests keep seeing eight refGene rows. A region
 * is compared as "seq:start-end" followed by its strand sign.
 */
package annotations;

import static org.junit.Assert.assertEquals;

import dbData.DataQuery;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * Needs the MariaDB stand-in for the UCSC database (.ci/mariadb)
 */
public class StandardSetsTest {
	static String PATH = "/Users/someuser/Desktop/";

	/**
	 * Every table is cleared first, so each run starts from exactly these rows whatever an earlier
	 * run left behind.
	 */
	static String[] HG18 = {
		"DELETE FROM refGene", "DELETE FROM refLink", "DELETE FROM chromInfo", "DELETE FROM cpgIslandExt", "DELETE FROM wgRna",
		"DELETE FROM knownGene", "DELETE FROM knownToRefSeq", "DELETE FROM chr1_rmskRM327",
		"INSERT INTO refGene VALUES "
			+ "(0,'NM_000','chr1','+',4000,9000,4000,9000,1,'4000,','9000,',0,'GeneZ'),"
			+ "(0,'NM_001','chr1','+',10000,30000,10500,29000,5,'10000,12000,15000,20000,28000,','10400,12200,15300,20200,30000,',0,'GeneA'),"
			+ "(0,'NM_002','chr1','+',11000,16000,11000,16000,2,'11000,15000,','11500,16000,',0,'GeneA'),"
			+ "(0,'NM_003','chr1','-',100000,120000,101000,119000,3,'100000,105000,110000,','101500,105200,120000,',0,'GeneB'),"
			+ "(0,'NM_004','chr2','+',50000,52000,50000,52000,1,'50000,','52000,',0,'GeneC'),"
			+ "(0,'NR_010','chr1','+',25000,25100,25000,25100,1,'25000,','25100,',0,'Mir21'),"
			+ "(0,'NR_011','chr1','+',60000,60100,60000,60100,1,'60000,','60100,',0,'Mir22'),"
			+ "(0,'NR_012','chr1','-',94000,94100,94000,94100,1,'94000,','94100,',0,'Mir23')",
		"INSERT INTO refLink VALUES ('gene a','NM_001'),('gene b','NM_003')",
		"INSERT INTO chromInfo VALUES ('chr19',2500),('chr1',10000)",
		"INSERT INTO cpgIslandExt VALUES (0,'chr1',9200,10200,'CpG: 80',1000),(0,'chr1',20000,20400,'CpG: 30',400),"
			+ "(0,'chr1',29750,30100,'CpG: 35',350),(0,'chr1',29900,30090,'CpG: 20',190),(0,'chr1',60050,60500,'CpG: 40',450)",
		"INSERT INTO wgRna VALUES ('chr1',25010,25090,'hsa-mir-21','+','miRNA'),('chr1',60010,60090,'hsa-mir-22','+','miRNA'),"
			+ "('chr3',100,180,'hsa-mir-3','-','miRNA'),('chr1',500,600,'snoRD1','+','CDBox')",
		"INSERT INTO knownGene VALUES ('uc001','chr1','+',10000,30000),('uc002','chr1','-',100000,105000)",
		"INSERT INTO knownToRefSeq VALUES ('uc001','NM_001')",
		"INSERT INTO chr1_rmskRM327 VALUES ('chr1',100,400,'+','L1PA2','L1'),('chr1',700,900,'-','MER4','ERVK'),('chr1',1000,1200,'+','AluY','Alu')"
	};

	static String[] MM9 = {
		"DELETE FROM affyMOE430",
		"INSERT INTO affyMOE430 VALUES ('+','A:1415670_at','chr7',1000,1500),('-','B:1415671_at','chr11',2000,2600)"
	};

	@BeforeClass
	public static void load() throws Exception {
		System.setProperty("db.host", "localhost");
		run("hg18", HG18);
		run("mm9", MM9);
		// Output folders are created before the generators write into PATH, PATH/hg18 and the lab
		// data folder.
		new File(PATH + "hg18").mkdirs();
		new File("/Users/someuser/Documents/localData/PatternBrowser/labdata").mkdirs();
	}

	static void run(String db, String[] sql) throws Exception {
		Connection conn = new DataQuery().openConnection(db);
		Statement st = conn.createStatement();
		for (String s : sql) {
			st.executeUpdate(s);
		}
		conn.close();
	}

	static List<String> regions(String fn) throws Exception {
		List<String> r = new ArrayList<String>();
		for (gComponent c : new GFFParser().readFile(new File(PATH + fn))) {
			r.add(c.getSeqName() + ":" + c.getStart() + "-" + c.getEnd() + c.getStrandSign());
		}
		return r;
	}

	static List<String> lines(String fn) throws Exception {
		return Files.readAllLines(new File(PATH + fn).toPath());
	}

	@Test
	public void tssSets() throws Exception {
		GenerateStandardSets.main(new String[0]);
		// GeneZ starts at 4000 and gives 1000-6999, three thousand either side. NM_001 and NM_002,
		// which start at 10000 and 11000, are both missing. Minus-strand transcripts use their
		// end, so GeneB's 120000 gives 117000-122999.
		assertEquals(List.of("1:1000-6999+", "1:22000-27999+", "1:57000-62999+", "1:91100-97099-", "1:117000-122999-", "2:47000-52999+"),
				regions("tss_hg18_3000_noneighobors.gff"));
		new GenerateStandardSets().getTSS("hg18", 100);
		// With 100 all eight transcripts appear, each as start-100 to start+99, or, on the minus
		// strand, end-100 to end+99: Mir23's 94100 gives 94000-94199.
		assertEquals(List.of("1:3900-4099+", "1:9900-10099+", "1:10900-11099+", "1:24900-25099+", "1:59900-60099+",
				"1:94000-94199-", "1:119900-120099-", "2:49900-50099+"), regions("tss_hg18_100.gff"));
		new GenerateStandardSets().getTSSPositionsAsBedGraph("hg18");
		List<String> bedGraph = lines("hg18/tss_hg18.bedGraph");
		// The track line is the bedGraph's third line, and the file has 11 lines in all.
		assertEquals("track name=\"tss\" type=bedGraph color=50,50,150 yLineMark=0.0 yLineOnOff=on visibility=2", bedGraph.get(2));
		assertEquals("chr1 10000 9999 1", bedGraph.get(4));
		assertEquals(11, bedGraph.size());
	}

	@Test
	public void refseqTranscriptsAndTranscriptUnits() throws Exception {
		GenerateStandardSets g = new GenerateStandardSets();
		g.getRefseqTranscripts("hg18");
		// One region for each of the eight refGene rows.
		assertEquals(8, regions("refseq_hg18.gff").size());
		g.getTranscriptUnits("hg18", "refGene");
		// Both calls write hg18/tUnits_hg18.gff, so the knownGene assertions read the second
		// output: uc001, linked to NM_001 and named "gene a" through refLink.
		assertEquals(List.of("1:10000-30000+", "1:100000-120000-"), regions("hg18/tUnits_hg18.gff"));
		g.getTranscriptUnits("hg18", "knownGene");
		assertEquals(List.of("1:10000-30000+"), regions("hg18/tUnits_hg18.gff"));
		assertEquals(true, lines("hg18/tUnits_hg18.gff").get(1).endsWith("ID=uc001 ; Name_long=gene a ; Refseq_id=NM_001"));
	}

	@Test
	public void cpgIslands() throws Exception {
		GenerateStandardSets g = new GenerateStandardSets();
		g.getCGI("hg18");
		// All five islands are kept.
		assertEquals(5, regions("cgi_hg18.gff").size());
		g.getCGI_perTing("hg18");
		// islands longer than 300 bp inside the unit 10000-30000 (+), extended to 9000-30100: centres +- 3000
		assertEquals(List.of("1:6700-12700+"), regions("TingDefnCGI_noFlank_hg18_promoter.gff"));
		// The island 20000-20400 is centred on 20200, so ±3000 gives 17200-23200.
		assertEquals(List.of("1:17200-23200+"), regions("TingDefnCGI_noFlank_hg18_intragenic.gff"));
		// The 350 bp island 29750-30100 is centred on 29925, which gives 26925-32925; the 190 bp
		// island at 29900 is too short.
		assertEquals(List.of("1:26925-32925+"), regions("TingDefnCGI_noFlank_hg18_terminal.gff"));
	}

	@Test
	public void genomeIntervals() throws Exception {
		new GenerateStandardSets().getGenomeIntervals("hg18", 1000);
		// Only chr19 appears: two whole 1000 bp intervals of its 2500.
		assertEquals(List.of("chr19\tucsc\tinterval\t0\t1000\t.\t+\t.\t.", "chr19\tucsc\tinterval\t1000\t2000\t.\t+\t.\t."),
				lines("hg18/interval_1000.gff"));
	}

	@Test
	public void spliceSites() throws Exception {
		new GenerateStandardSets().getSpliceSites("hg18", 20);
		// internal coding exons of 90-350 bp, 500 bp from their neighbours
		assertEquals(List.of("1:12000-12200+", "1:15000-15300+", "1:20000-20200+", "1:105000-105200-"), regions("hg18/hg18_exons.gff"));
		// On the plus strand the window sits on the exon start, so 12000 gives 11980-12020. On the
		// minus strand it sits on the exon end, so 105200 gives 105180-105220.
		assertEquals(List.of("1:11980-12020+", "1:14980-15020+", "1:19980-20020+", "1:105180-105220-"), regions("hg18/hg18_threePrime.gff"));
		// The other end of each exon: 12200 gives 12180-12220, and the minus-strand exon's start,
		// 105000, gives 104980-105020.
		assertEquals(List.of("1:12180-12220+", "1:15280-15320+", "1:20180-20220+", "1:104980-105020-"), regions("hg18/hg18_fivePrime.gff"));
	}

	@Test
	public void miRNAs() throws Exception {
		GenerateStandardSets g = new GenerateStandardSets();
		g.getMiRNAs("hg18");
		// Only miRNA rows are written, snoRD1 is left out, and the chr3 mir-3 is kept.
		assertEquals(List.of("1:25010-25090+", "1:60010-60090+", "3:100-180-"), regions("hg18/miRNA_hg18.gff"));
		assertEquals(true, lines("hg18/miRNA_hg18.gff").get(1).endsWith("\tid=hsa-mir-21"));
		g.getMiRNAs_nonGenic("hg18");
		// mir-22 lies in its own refseq
		assertEquals(List.of("3:100-180-"), regions("hg18/miRNA_noRefseqOverlaphg18.gff"));
		g.getMiRNAs_CGI("hg18");
		// mir-22 at 60010-60090 overlaps the island at 60050-60500.
		assertEquals(List.of("1:60010-60090+"), regions("hg18/miRNA_overlapCGIhg18.gff"));
	}

	@Test
	public void miRNACategories() throws Exception {
		// a Mir transcript that starts where Mir22's does but ends elsewhere is one more
		run("hg18", new String[] {"INSERT INTO refGene VALUES (0,'NR_013','chr1','+',60000,60300,60000,60300,1,'60000,','60300,',0,'Mir22b')"});
		try {
			new GenerateStandardSets().getMiRNAcategories("hg18", "refGene", 10000);
		} finally {
			// The added row is deleted even if generation fails, so the other tests keep the
			// original rows.
			run("hg18", new String[] {"DELETE FROM refGene WHERE name = 'NR_013'"});
		}
		// Mir21 at 25000-25100 lies inside GeneA's 10000-30000, and that unit is reported.
		assertEquals(List.of("1:10000-30000+"), regions("hg18/intragenic_mirRNAhg18.gff"));
		// One region per Mir22 transcript, 60000-60300 and 60000-60100, each widened by 3000 on
		// both sides.
		assertEquals(List.of("1:57000-63300+", "1:57000-63100+"), regions("hg18/intergenic_mirRNAhg18.gff"));
		// Mir23 lies 5900 bp past the 3' end of the minus-strand GeneB
		assertEquals(List.of(), regions("hg18/upstream_mirRNAhg18.gff"));
		// Mir23 at 94000-94100, widened by 3000 on each side.
		assertEquals(List.of("1:91000-97100-"), regions("hg18/downstream_mirRNAhg18.gff"));
		assertEquals(List.of(), regions("hg18/inbetween_mirRNAhg18.gff"));
		assertEquals(List.of(), regions("hg18/intragenic_opStrand_mirRNAhg18.gff"));
	}

	@Test
	public void chr1Repeats() throws Exception {
		new GenerateStandardSets().getRepeats("hg18");
		// One file per repeat class; the Alu file is not checked.
		assertEquals(List.of("1:100-400+"), regions("hg18/hg18_chr1_L1.gff"));
		assertEquals(List.of("1:700-900-"), regions("hg18/hg18_chr1_ERVK.gff"));
	}

	@Test
	public void affymetrixProbesForARegionsFile() throws Exception {
		String dir = "/Users/someuser/Documents/localData/PatternBrowser/labdata/";
		// The group attribute carries probe ids; the revised file should give each one the
		// coordinates and strand of the mm9 row named 'A:1415670_at' or 'B:1415671_at'.
		Files.write(new File(dir + "Meis1regulated.gff").toPath(),
				("chr7\tlab\tgene\t1\t10\t.\t+\t.\tgroup=1415670_at\nchr11\tlab\tgene\t1\t10\t.\t+\t.\tgroup=1415671_at\n").getBytes());
		new GenerateStandardSets().setForTobias();
		List<String> r = new ArrayList<String>();
		for (gComponent c : new GFFParser().readFile(new File(dir + "Meis1regulated_revised.gff"))) {
			r.add(c.getSeqName() + ":" + c.getStart() + "-" + c.getEnd() + c.getStrandSign());
		}
		assertEquals(List.of("7:1000-1500+", "11:2000-2600-"), r);
	}
}
