/*
 * Builds a histogram of positive float samples, keyed by each value times 1,000,000 truncated to a
 * long, and tracks min and max as values arrive. Count, mean, standard deviation, quartiles and a
 * 50-point CDF are then derived from that histogram. The derived fields start at -1 to mark "not
 * computed". Each calculate method computes the count first if it is still -1, and calculateStdDev
 * also computes the mean first if it is -1. toString writes the ten-field line that
 * RegionStatsParser reads back by position.
 */
package stats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SampleStats {
	protected String fSampleName;
	protected float fPadValue;
	protected static int fScale = 1000000; // Scale factor for integer value keys

	/**
	 * Boxed so that null means no positive value has been seen yet; getMax and getMin unbox and
	 * throw NullPointerException in that state.
	 */
	protected Float fMax;
	protected Float fMin;
	protected double fMean;
	protected double fFirstQuartile;
	protected double fMedian;
	protected double fThirdQuartile;
	protected double fStdDev;
	protected long fCount;

	/**
	 * Filled only by calculateCdf, which appends without clearing.
	 */
	protected List<Float> fCdf;				 // Percentile map	
	/**
	 * Each key is a value at 1e-6 resolution, so values closer together than that share one count.
	 */
	protected Map<Long, Integer> fCountMap;  // Value => count map

	public SampleStats(String sampleName) {
		fSampleName = sampleName;
		fPadValue = 0;
		Init();
	}
	
	public SampleStats(String sampleName, float padValue) {
		fSampleName = sampleName;
		fPadValue = padValue;
		Init();
	}

	/**
	 * Leaves fMax and fMin untouched, so they stay null after construction until data arrives.
	 */
	public void Init() {
		fMean = -1;
		fFirstQuartile = -1;
		fMedian = -1;
		fThirdQuartile = -1;
		fStdDev = -1;
		fCount = -1;
		fCountMap = new HashMap<Long, Integer>();
		fCdf = new ArrayList<Float>(100);
	}

	/**
	 * Copies the scalar stats and builds a new count map. The copy's CDF is the empty list created
	 * by Init.
	 */
	public SampleStats clone() {
		SampleStats s = new SampleStats(new String(fSampleName), new Float(fPadValue));
		s.fMax = fMax;
		s.fMin = fMin;
		s.setMean(new Double(fMean));
		s.setFirstQuartile(new Double(fFirstQuartile));
		s.setMedian(new Double(fMedian));
		s.setThirdQuartile(new Double(fThirdQuartile));
		s.setStdDev(new Double(fStdDev));
		s.setCount(new Long(fCount));
		
		Map<Long, Integer> nMap = new HashMap<Long, Integer>(fCountMap.size());
		for (Long c: fCountMap.keySet()) {
			nMap.put(new Long(c), new Integer(fCountMap.get(c)));
		}
		s.setCountMap(nMap);
		return s;
	}
	
	public float getMax() {
		return fMax;
	}

	public void setMax(float max) {
		fMax = max;
	}

	public float getMin() {
		return fMin;
	}

	public void setMin(float min) {
		fMin = min;
	}

	public double getMean() {
		return fMean;
	}

	public void setMean(double mean) {
		fMean = mean;
	}
	
	public double getMedian() {
		return fMedian;
	}

	public void setMedian(double median) {
		fMedian = median;
	}

	public double getFirstQuartile() {
		return fFirstQuartile;
	}

	public void setFirstQuartile(double fq) {
		fFirstQuartile = fq;
	}

	public double getThirdQuartile() {
		return fThirdQuartile;
	}

	public void setThirdQuartile(double tq) {
		fThirdQuartile = tq;
	}

	public double getStdDev() {
		return fStdDev;
	}

	public void setStdDev(double stds) {
		fStdDev = stds;
	}

	public void setCount(long count) {
		fCount = count;
	}

	public long getCount() {
		return fCount;
	}

	public void setCountMap(Map<Long, Integer> m ) {
		fCountMap = m;
	}

	public String getSampleName() {
		return fSampleName;
	}

	public void setSampleName(String sampleName) {
		fSampleName = sampleName;
	}

	/**
	 * Number of distinct scaled values, not the total sample count.
	 */
	public int getSize() {
		return fCountMap.size();
	}

	/**
	 * Quartiles run first and set fCount, so the mean and std dev reuse it, and std dev uses the
	 * mean computed just before it.
	 */
	public void calculateStats() {
		if (fCountMap.size() == 0) {
			throw new IllegalStateException("RegionStats calculateStats() error:\n"
					+ "No data values found for " + fSampleName);
		}
		calculateQuartiles();
		calculateMean();
		calculateStdDev();
		calculateCdf();
	}

	public void addData(Number v) {
		addData(v.floatValue());
	}
	
	public void addData(List<? extends Number> values) {
		for (Number v : values) {
			addData(v.floatValue());
		}
	}
		
	public void addData(float v) {
		// NaN also fails this test, so it is ignored along with zero and negatives, and none of
		// these affect min or max.
		if (v > 0) { // skip non-positive values
			// max
			if (fMax == null) {
				fMax = v;
			} else {
				if (v > fMax) {
					fMax = v;
				}
			}
			// min
			if (fMin == null) {
				fMin = v;
			} else {
				if (v < fMin) {
					fMin = v;
				}
			}

			// count value
			long key = (long) ((double) v * fScale);
			if (fCountMap.containsKey(key)) {
				int count = fCountMap.get(key);
				count++;
				fCountMap.put(key, count);

			} else {
				fCountMap.put(key, 1);
			}
		}
	}

	public void computeCount() {
		if (fCountMap.size() == 0) {
			System.err.println("DataMatrixStats:calculateCount() Error:\n"
					+ "Hash counts must first be computed\n");
			System.exit(0);
		}
		// Overwrites any count set earlier, for example by the parser through setCount.
		fCount = 0;
		for (long key : fCountMap.keySet()) {
			fCount += fCountMap.get(key);
		}
	}

	public void calculateMean() {
		if (fCountMap.size() == 0) {
			System.err.println("DataMatrixStats:calculateMean() Error:\n"
					+ "Hash counts must first be computed\n");
			System.exit(0);
		}
		if (fCount == -1) {
			computeCount();
		}
		double mean = 0;
		double sum = 0;
		int count = 0;

		for (long key : fCountMap.keySet()) {
			int n = fCountMap.get(key);
			// key / fScale rebuilds the value at 1e-6 resolution, weighted by its count.
			sum += (double) key / (double) fScale * n;
			count += n;
		}
		mean = sum / count;
		// A count loaded with setCount that differs from the histogram total ends the process.
		if (count != fCount) {
			System.err
					.println("RegionStats calculateMean() error: Inconsistent total value count");
			System.exit(0);
		}
		fMean = mean;
	}

	public void calculateMedian() {
		if (fCountMap.size() == 0) {
			System.err.println("DataMatrixStats:calculateMedian() Error:\n"
					+ "Hash counts must first be computed\n");
			System.exit(0);
		}
		if (fCount == -1) {
			computeCount();
		}
		double median = -1;
		// Takes the first sorted key whose running count reaches fCount / 2. For the values 1 to 5
		// once each, mid is 2, so the median is 2.
		long mid = fCount / 2;

		long countSoFar = 0;
		Long values[] = new Long[fCountMap.size()];
		fCountMap.keySet().toArray(values);
		// HashMap keys are unordered, so they are sorted ascending before the running counts are
		// accumulated.
		Arrays.sort(values);
		for (long key: values) {
			int n = fCountMap.get(key);
			countSoFar += n;
			if (countSoFar >= mid) {
				median = (double) key/fScale;
				break;
			}
		}
		if (median == -1) {
			System.err.println("Warning: -1 median calculated");
		}
		fMedian = median;
	}

	public void calculateCdf() {
		int nPoints = 50;
		if (fCountMap.size() == 0) {
			System.err.println("DataMatrixStats:calculateQuartiles() Error:\n"
					+ "Hash counts must first be computed\n");
			System.exit(0);
		}
		if (fCount == -1) {
			computeCount();
		}

		Long values[] = new Long[fCountMap.size()];
		fCountMap.keySet().toArray(values);
		Arrays.sort(values);
		
		// With fCount = 200 the step is 4, so a point is recorded each time the running count
		// first exceeds 4, 8, 12 and so on. A key whose count spans several steps adds only one
		// point, so the list can hold fewer than 50.
		float step = (float) fCount / nPoints;
		float thres = step;

		int n = 0;
		int countSoFar = 0;
		for (long key : values) {
			if (fCountMap.size() == 0) {
				fCdf.add(((float) key) / fScale);
			}
			n = fCountMap.get(key);
			countSoFar += n;

			if (countSoFar > thres) {
				fCdf.add(((float) key) / fScale);
				thres += step;
			}
		}
	}

	public void calculateQuartiles() {
		if (fCountMap.size() == 0) {
			System.err.println("DataMatrixStats:calculateQuartiles() Error:\n"
					+ "Hash counts must first be computed\n");
			System.exit(0);
		}
		if (fCount == -1) {
			computeCount();
		}
		long median = -1;
		long fQuartile = -1;
		long tQuartile = -1;
		// For fCount = 10 with the values 1 to 10 once each, fQ = 2, mid = 5 and tQ = 7, giving
		// quartiles 2, 5 and 7. Because fQ <= mid <= tQ, breaking at tQ leaves all three set.
		long mid = fCount / 2;
		long fQ = fCount / 4;
		long tQ = (fCount * 3) / 4;

		long countSoFar = 0;
		Long values[] = new Long[fCountMap.size()];
		fCountMap.keySet().toArray(values);
		Arrays.sort(values);
		int n = 0;
		for (long key : values) {
			n = fCountMap.get(key);
			countSoFar += n;
			if (countSoFar >= fQ && fQuartile == -1) {
				fQuartile = key;
			}
			if (countSoFar >= mid && median == -1) {
				median = key;
			}
			if (countSoFar >= tQ && tQuartile == -1) {
				tQuartile = key;
				break;
			}
		}
		if (median == -1 || fQuartile == -1 || tQuartile == -1) {
			System.err.println("Warning: -1 quaritles calculated");
		}
		// Converts the scaled keys back to values.
		fMedian = ((double) median) / fScale;
		fFirstQuartile = (double) fQuartile / fScale;
		fThirdQuartile = (double) tQuartile / fScale;
	}

	public void calculateStdDev() {
		if (fCountMap.size() == 0) {
			System.err.println("DataMatrixStats:calculateStdDev() Error:\n"
					+ "Hash counts must first be computed\n");
			System.exit(0);
		}
		if (fCount == -1) {
			computeCount();
		}
		if (fMean == -1) {
			calculateMean();
		}
		double std = 0;
		int count = 0;

		for (long key : fCountMap.keySet()) {
			int n = fCountMap.get(key);
			double s = Math.pow((double) key / fScale - fMean, 2);
			std += s * n;
			count += n;
		}
		// Divides by count - 1 (sample standard deviation). With a single value this is 0/0, which
		// gives NaN.
		std = Math.sqrt(std / (count - 1));
		if (count != fCount) {
			System.err
					.println("RegionStats calculateStdDev() error: Inconsistent total value count");
			System.exit(0);
		}
		fStdDev = std;
	}

	/**
	 * Writes the fields in the positional order RegionStatsParser expects. Min and max print as
	 * "null" when no positive value was added.
	 */
	public String toString() {
		String s = "";
		s += "sample=" + fSampleName + ",";
		s += "padValue=" + fPadValue + ",";
		s += "count=" + fCount + ",";
		s += "min=" + fMin + ",";
		s += "max=" + fMax + ",";
		s += "mean=" + fMean + ",";
		s += "std=" + fStdDev + ",";
		s += "firstQuartile=" + fFirstQuartile + ",";
		s += "median=" + fMedian + ",";
		s += "thirdQuartile=" + fThirdQuartile + "\n";
		return s;
	}
}
