/*
 * Writes small tracks as bedGraph, fixed-step, gzip, zip and bigWig files and opens each one as a
 * DataTrack. The tests check the binned values of windows cut from these tracks, and also strand
 * reversal, chromosome naming and exp normalisation against SampleStats. values() takes a window
 * through computeDataValues and turns the result into a float array for assertArrayEquals.
 */
package gData;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jetbrains.bio.big.BigWigFile;
import org.jetbrains.bio.big.FixedStepSection;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import gnu.trove.list.array.TFloatArrayList;
import kotlin.Pair;
import parser.IterableDataFileParser;
import stats.SampleStats;

public class DataTrackTest {

	/**
	 * The browser line is skipped and the track line gives the sample name; the 0-based half-open
	 * records 9 14 and 20 30 cover 1-based positions 10 to 14 and 21 to 30.
	 */
	static final String BED_GRAPH = "browser hide all\ntrack name=\"H3K4me3\" type=bedGraph\nchr1 9 14 2.0\nchr1 20 30 4.0\n";
	/**
	 * Five values from position 1 at steps of 10, each covering its step, so the section ends at
	 * 50. A window of 21 to 40 in two bins reads 3 and 4, and a window of 41 to 60 reads 5 and
	 * then 0.
	 */
	static final String FIXED = "track name=\"fixed\"\nfixedStep chrom=chr2 start=1 step=10\n1\n2\n3\n4\n5\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected File write(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	protected static float[] values(DataWindow w, int bins) {
		List<Float> v = w.computeDataValues(bins, false).getValues();
		float[] a = new float[v.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = v.get(i);
		}
		return a;
	}

	@Test
	public void bedGraphRecordsCutToTheRegion() throws Exception {
		DataTrack t = new DataTrack(write("a.wig", BED_GRAPH).getPath());
		assertEquals("H3K4me3", t.getSampleName());
		// records cover 10-14 (value 2) and 21-30 (value 4); the region cuts both
		DataWindow w = t.getDataWindow("chr1", 0, 11, 25);
		assertArrayEquals(new float[] {2, 2, 0, 4, 4}, values(w, 5), 1e-6f);
		// the minus strand reverses the profile
		assertArrayEquals(new float[] {4, 4, 0, 2, 2}, values(t.getDataWindow("1", 1, 11, 25), 5), 1e-6f);
		// no data: zeros
		assertArrayEquals(new float[] {0, 0}, values(t.getDataWindow("chr5", 0, 1, 10), 2), 1e-6f);
	}

	@Test
	public void fixedStepSectionsCutInsideAStep() throws Exception {
		DataTrack t = new DataTrack(write("b.wig", FIXED).getPath());
		assertEquals("fixed", t.getSampleName());
		// whole steps
		assertArrayEquals(new float[] {3, 4}, values(t.getDataWindow("chr2", 0, 21, 40), 2), 1e-6f);
		// the region starts and ends inside steps of 10: 15-20 is 2, 21-30 is 3, 31-34 is 4
		assertArrayEquals(new float[] {2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4},
				values(t.getDataWindow("chr2", 0, 15, 34), 20), 1e-6f);
		// the section ends at 50: the region goes beyond it
		assertArrayEquals(new float[] {5, 0}, values(t.getDataWindow("chr2", 0, 41, 60), 2), 1e-6f);
		// a single position at the section's end
		assertArrayEquals(new float[] {5}, values(t.getDataWindow("chr2", 0, 50, 50), 1), 1e-6f);
		// a section longer than the read buffer, and one after it
		Field maxSize = IterableDataFileParser.class.getDeclaredField("maxSize");
		// maxSize is a static field of the parser, shrunk to 50 by reflection so that the 40-line
		// section overruns it; it is restored in finally because every parser shares it.
		maxSize.setAccessible(true);
		int old = maxSize.getInt(null);
		maxSize.setInt(null, 50);
		try {
			String text = "fixedStep chrom=chr3 start=1 step=1\n";
			float[] expected = new float[40];
			for (int i = 0; i < expected.length; i++) {
				expected[i] = i + 1;
				text += (i + 1) + "\n";
			}
			// The second section, after a gap, must still be found once the long one has been
			// read.
			t = new DataTrack(write("long.wig", text + "fixedStep chrom=chr3 start=101 step=1\n7\n").getPath());
			assertArrayEquals(expected, values(t.getDataWindow("chr3", 0, 1, 40), 40), 1e-6f);
			assertArrayEquals(new float[] {7}, values(t.getDataWindow("chr3", 0, 101, 101), 1), 1e-6f);
		} finally {
			maxSize.setInt(null, old);
		}
	}

	@Test
	public void compressedTracksReadAsPlainOnes() throws Exception {
		File gz = tmp.newFile("c.wig.gz");
		OutputStream out = new GZIPOutputStream(new FileOutputStream(gz));
		out.write(FIXED.getBytes());
		out.close();
		File zip = tmp.newFile("d.wig.zip");
		ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(zip));
		zout.putNextEntry(new ZipEntry("d.wig"));
		zout.write(BED_GRAPH.getBytes());
		zout.close();
		// The compressed files hold the same text as the plain tracks, so the expected values are
		// the same.
		assertArrayEquals(new float[] {3, 4}, values(new DataTrack(gz.getPath()).getDataWindow("chr2", 0, 21, 40), 2), 1e-6f);
		assertArrayEquals(new float[] {2, 2, 0, 4, 4}, values(new DataTrack(zip.getPath()).getDataWindow("chr1", 0, 11, 25), 5), 1e-6f);
	}

	@Test
	public void bigWigValuesFillTheWindow() throws Exception {
		File bw = new File(tmp.getRoot(), "e.bigWig");
		// Three values from 0-based 100, with step and span of 10, cover 100 to 130 on a chr3 of
		// length 1000. A window of 91 to 140 in five bins of 10 then reads empty, 1, 2, 3 and
		// empty again.
		FixedStepSection s = new FixedStepSection("chr3", 100, 10, 10, new TFloatArrayList(new float[] {1, 2, 3}));
		BigWigFile.write(Arrays.asList(s), Arrays.asList(new Pair<String, Integer>("chr3", 1000)), bw.toPath());
		DataTrack t = new DataTrack(bw.getPath());
		// Without a track line, the sample name is the file name without its extension.
		assertEquals("e", t.getSampleName());
		// 0-based 100-130 is 1-based 101-130
		assertArrayEquals(new float[] {0, 1, 2, 3, 0}, values(t.getDataWindow("3", 0, 91, 140), 5), 1e-6f);
	}

	@Test
	public void binningAndNormalisation() throws Exception {
		// A window of 13 to 15 over 6 bins gives each position two bins: 13 and 14 read 2, and 15
		// has no data.
		DataTrack t = new DataTrack(write("f.wig", BED_GRAPH).getPath());
		// more bins than positions repeats each value
		assertArrayEquals(new float[] {2, 2, 2, 2, 0, 0}, values(t.getDataWindow("chr1", 0, 13, 15), 6), 1e-6f);
		SampleStats stats = new SampleStats("H3K4me3");
		// Feeds the track's values into the statistics, whose maximum is the highest record, 4.
		t.addAllValues(stats);
		stats.calculateStats();
		assertEquals(4f, stats.getMax(), 1e-6f);
		DataWindow w = t.getDataWindow("chr1", 0, 11, 25);
		List<Float> exp = w.computeDataValues(5, false, "exp", stats).getValues();
		double median = stats.getMedian();
		double std = stats.getStdDev();
		// exp maps a value v to the logistic 1 / (1 + e^(-(v - median) / std)).
		assertEquals(1 / (1 + Math.exp(-(2 - median) / std)), exp.get(0), 1e-6);
		// A bin with no data stays 0 rather than taking the logistic of 0.
		assertEquals(0f, exp.get(2), 1e-6f);
		assertEquals(1 / (1 + Math.exp(-(4 - median) / std)), exp.get(4), 1e-6);
	}
}
