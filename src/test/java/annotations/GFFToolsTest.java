/*
 * Checks the GFF command-line tools on small GFF files written to a temporary folder.
 * GFFParser.main should print the region count. GFFOverlaps.main, given two inputs, an output path
 * and a window size, should write only the regions of the first file that overlap the second.
 * GFFParser reads that output back.
 */
package annotations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GFFToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Every line gets a trailing newline, the last one included; TemporaryFolder removes the files
	 * after each test.
	 */
	protected File gff(String name, String... lines) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), (String.join("\n", lines) + "\n").getBytes());
		return f;
	}

	@Test
	public void parserPrintsRegionCount() throws Exception {
		File f = gff("a.gff", "chr1\tsrc\tgene\t100\t200\t.\t+\t.\tID=a", "chr2\tsrc\tgene\t5\t50\t.\t-\t.\tID=b");
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.out is switched to a buffer and restored in finally, so a failing main cannot
		// leave it redirected for later tests.
		System.setOut(new PrintStream(buf));
		try {
			GFFParser.main(new String[] {f.getPath()});
		} finally {
			System.setOut(out);
		}
		assertEquals("2 regions found", buf.toString().trim());
	}

	@Test
	public void overlapsFollowNumericChromosomeOrder() throws Exception {
		File a = gff("a.gff", "chr1\tsrc\tgene\t100\t200\t.\t+\t.\tID=a1", "chr2\tsrc\tgene\t100\t200\t.\t+\t.\tID=a2",
				"chr10\tsrc\tgene\t100\t200\t.\t+\t.\tID=a10");
		File b = gff("b.gff", "chr1\tsrc\tgene\t150\t300\t.\t+\t.\tID=b1", "chr10\tsrc\tgene\t50\t120\t.\t+\t.\tID=b10");
		File out = new File(tmp.getRoot(), "out.gff");
		GFFOverlaps.main(new String[] {a.getPath(), b.getPath(), out.getPath(), "0"});
		List<gComponent> found = new GFFParser().readFile(out);
		// chr2 has no region in b, so only the chr1 and chr10 regions remain, and the "chr" prefix
		// is gone from their names.
		assertEquals(2, found.size());
		assertEquals("1", found.get(0).getSeqName());
		assertEquals("10", found.get(1).getSeqName());
	}

	@Test
	public void overlapWindowIsCentredOnTheRegion() throws Exception {
		File a = gff("a.gff", "chr3\tsrc\tgene\t101\t200\t.\t+\t.\tID=a");
		File b = gff("b.gff", "chr3\tsrc\tgene\t190\t250\t.\t+\t.\tID=b");
		File out = new File(tmp.getRoot(), "out.gff");
		GFFOverlaps.main(new String[] {a.getPath(), b.getPath(), out.getPath(), "10"});
		gComponent w = new GFFParser().readFile(out).get(0);
		// a spans 101-200 and overlaps b at 190-200, yet the expected 141-160 is a 20-position
		// window around a's middle, (101+200)/2 = 150, for the window of 10.
		assertEquals(141, w.getStart().intValue());
		assertEquals(160, w.getEnd().intValue());
		assertTrue(new String(Files.readAllBytes(out.toPath())).startsWith("##gff-version 3"));
	}
}
