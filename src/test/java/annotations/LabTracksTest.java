/*
 * Writes tab-separated tables with a header row into fixed lab folders, runs the two writers' main
 * methods with no arguments, and reads back the bedGraph files they make. Each sample column
 * should give its own track, with rows in chromosome order, then start order.
 */
package annotations;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class LabTracksTest {
	static String LAB = "/Users/exampleuser/Documents/labdata/localData/SOLEXA_processed/";

	static void write(String dir, String fn, String text) throws Exception {
		new File(LAB + dir).mkdirs();
		Files.write(new File(LAB + dir + fn).toPath(), text.getBytes());
	}

	static List<String> read(String fn) throws Exception {
		List<String> lines = Files.readAllLines(new File(LAB + fn).toPath());
		// The two lines before the track line are not checked.
		return lines.subList(2, lines.size());
	}

	@Test
	public void sageCountsGiveOneTrackPerSample() throws Exception {
		write("hES_H1/analysis/", "hESC_SAGE_20090511.txt",
				"chrom\tstart\tend\tH1\tH9\nchr2\t500\t520\t3\t0\nchr1\t900\t920\t12\t5\nchr1\t100\t120\t7\t1\n");
		CustomH1SageBedGraphWriter.main(new String[0]);
		// Rows come out as chr1 by start and then chr2, with the H1 column's counts; the H9 file's
		// zero count is kept.
		assertEquals(List.of("track name=\"H1\" type=bedGraph color=50,50,150 yLineMark=0.0 yLineOnOff=on visibility=2",
				"chr1 100 120 7", "chr1 900 920 12", "chr2 500 520 3"), read("hES_H1/analysis/hESC_SAGE_20090511.H1.bedGraph"));
		assertEquals(List.of("chr1 100 120 1", "chr1 900 920 5", "chr2 500 520 0"),
				read("hES_H1/analysis/hESC_SAGE_20090511.H9.bedGraph").subList(1, 4));
	}

	@Test
	public void expressionValuesGiveOneTrack() throws Exception {
		write("HL60/analysis/", "plierGeneExpression.txt", "chrom\tstart\tend\texpression\nchr10\t50\t90\t1.5\nchr9\t10\t40\t7.25\n");
		CustomHL60ExprBedGraphWriter.main(new String[0]);
		// chr9 is expected before chr10, which is numeric order rather than text order.
		assertEquals(List.of("track name=\"exon array\" type=bedGraph color=50,50,150 yLineMark=0.0 yLineOnOff=on visibility=2",
				"chr9 10 40 7.25", "chr10 50 90 1.5"), read("HL60/analysis/plierGeneExpression.bedGraph"));
	}
}
