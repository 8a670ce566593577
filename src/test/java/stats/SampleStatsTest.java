package stats;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/*
 * The statistics a track's values are normalised with
 */
public class SampleStatsTest {

	@Test
	public void largeValuesKeepTheirOwnCounts() {
		SampleStats s = new SampleStats("counts");
		// 100 values, 1000 to 100000; mean (1000 + 100000) / 2 = 50500.
		for (int v = 1000; v <= 100000; v += 1000) {
			s.addData((float) v);
		}
		s.calculateStats();
		assertEquals(50500, s.getMean(), 1e-6);
		// The 50th sorted value, not the mean of the 50th and 51st.
		assertEquals(50000, s.getMedian(), 1e-6);
		// Sample deviation: the variance of 1..100 with n - 1 is 100 · 101 / 12 = 841.67.
		assertEquals(1000 * Math.sqrt(841.6666667), s.getStdDev(), 1e-3);
		// a point every 2 of the 100 values
		assertEquals(49, s.fCdf.size());
		assertEquals(3000, s.fCdf.get(0), 1e-6);
	}
}
