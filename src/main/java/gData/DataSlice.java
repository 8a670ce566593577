/*
 * Holds the data windows of several samples for one genomic region (chromosome, strand, start,
 * end) and presents them as a point for clustering. The windows sit in a single list in sample
 * order, so one sample index addresses the same sample in the getters, setDataWindow and
 * computeDataValues. computeDataValues builds a separate slice by asking each window to compute
 * its own values, with optional per-sample stats and thresholds. The DataPoint methods treat each
 * window as one dimension, and compareTo orders slices by chromosome and then by start.
 */
package gData;

import clustering.DataPoint;

import indexing.FileWrapper;

import java.util.ArrayList;
import java.util.List;

import stats.SampleStats;

public class DataSlice implements Comparable<DataSlice>, DataPoint, Cloneable { 
	
	private String fChr;
	private int fStrand;
	private int fStart;
	private int fEnd;
	/**
	 * One window per sample, kept in sample order; the list index is the sample index.
	 */
	private List<DataWindow> fValues;
	
	private void Init(String chr, int start, int end) {
		fChr= chr;
		fStart = start;
		fEnd = end;
		fValues = new ArrayList<DataWindow>();
	}
	
	/**
	 * Strand defaults to 0 when none is given.
	 */
	public DataSlice(String chr, int start, int end) {
		Init(chr, start, end);
		this.setStrand(0);
	}
	
	public DataSlice(String chr, int strand, int start, int end) {
		Init(chr, start, end);
		this.setStrand(strand);
	}
	
	public String getChr() {
		return fChr;
	}

	public void setChr(String chr) {
		this.fChr = chr;
	}

	public int getStrand() {
		return fStrand;
	}

	public void setStrand(int strand) {
		fStrand = strand;
	}

	public int getStart() {
		return fStart;
	}

	public void setStart(int start) {
		this.fStart = start;
	}

	public int getEnd() {
		return fEnd;
	}

	public void setEnd(int end) {
		this.fEnd = end;
	}

	/**
	 * Returns the internal list itself, so changes through it alter this slice.
	 */
	public List<DataWindow> getValues() {
		return fValues;
	}

	/**
	 * Copies the windows into a new list, so later changes to the caller's list do not reach this
	 * slice.
	 */
	public void setValues(List<DataWindow> values) {
		this.fValues = new ArrayList<DataWindow>(values.size());
		for (DataWindow w : values) {
			addDataWindow(w);
		}
	}
	
	public void addDataWindow(DataWindow w) {
		fValues.add(w);
	}
	
	/**
	 * Returns null rather than an empty list when there are no samples; callers must check for
	 * this or first test getNumSamples.
	 */
	public List<FileWrapper> getFileWrappers() {
		if (getNumSamples() == 0) {
			return null;
		}
		List<FileWrapper> fileWrappers = new ArrayList<FileWrapper>(getNumSamples());
		for (DataWindow w : getValues()) {
			fileWrappers.add(w.getFileWrapper());
		}
		return fileWrappers;
	}
	
	public List<String> getSampleNames() {
		if (getNumSamples() == 0) {
			return null;
		}
		List<String> sNames = new ArrayList<String>(getNumSamples());
		for (DataWindow w : getValues()) {
			sNames.add(w.getSampleName());
		}
		return sNames;
	}
	
	public List<Integer> getBinSizes() {
		if (getNumSamples() == 0) {
			return null;
		}
		List<Integer> binSizes = new ArrayList<Integer>(getNumSamples());
		for (DataWindow w : getValues()) {
			binSizes.add(w.getBinSize());
		}
		return binSizes;
	}
	
	public int getNumSamples() {
		return fValues.size();
	}
	
	/**
	 * The sample index must lie between 0 and getNumSamples()-1; this replaces a window and cannot
	 * add one.
	 */
	public void setDataWindow(int sampleIndex, DataWindow w) throws ArrayIndexOutOfBoundsException {
		fValues.set(sampleIndex, w);
	}
	
	public DataWindow getDataWindow(int sampleIndex) throws ArrayIndexOutOfBoundsException  {
		return fValues.get(sampleIndex);
	}
	
	public String getFileNamesAsString() {
		// Returns an empty string before the loop is reached because getFileWrappers gives null,
		// not an empty list, for zero samples.
		String s = "";
		if (getNumSamples() == 0) return s;
		for (FileWrapper fw : getFileWrappers()) {
			s += fw.getFileName();
		}
		return s;
	}
	
	public String getSampleNamesAsString() {
		String s = "";
		if (getNumSamples() == 0) return s;
		for (String sn : getSampleNames()) {
			s += sn;
		}
		return s;
	}
	
	/**
	 * Values are joined with no separator, so bin sizes 10 and 200 give "10200".
	 */
	public String getBinSizesAsString() {
		String s = "";
		if (getNumSamples() == 0) return s;
		for (Integer b : getBinSizes()) {
			s += Integer.toString(b);
		}
		return s;
	}
	
	/**
	 * The shorter overloads fill in "none" as the normalization type and null for stats or
	 * thresholds.
	 */
	public DataSlice computeDataValues(Integer n, boolean absLen) {
		return computeDataValues(n, absLen, "none", null, null);
	}
	
	public DataSlice computeDataValues(String normType, List<SampleStats> stats) {
		return computeDataValues(null, true, normType, stats, null);
	}
	
	public DataSlice computeDataValues(ArrayList<Float> thresholds) {
		return computeDataValues(null, true, "none", null, thresholds);
	}
	
	public DataSlice computeDataValues(Integer n, boolean absLen, String normType, List<SampleStats> stats) {
		return computeDataValues(n, absLen, normType, stats, null);
	}
	
	// computes data values from the initial data stored in Datawindow objects
	public DataSlice computeDataValues(Integer n, boolean absLen, String normType, List<SampleStats> stats, List<Float> thresholds) {
		DataSlice slice = new DataSlice(new String(fChr), new Integer(fStrand), new Integer(fStart), new Integer(fEnd));
		// Stats are matched to samples by position, so a count mismatch stops the whole process
		// instead of pairing the wrong stats with a sample.
		if (stats != null && getNumSamples() != stats.size()) {
			System.err.println(this.getClass() + ":\n" + "stats for normalization has different number of samples than the LookupDataSlice");
			System.exit(1);
		}
		for (int sampleIndex = 0; sampleIndex < fValues.size(); sampleIndex++) {
			SampleStats s = null;
			if (stats != null) {
				s = stats.get(sampleIndex);
			}
			DataWindow dw = getDataWindow(sampleIndex).computeDataValues(n, absLen, normType, s, thresholds);
			// If any window fails, the whole result is null and the windows built so far are
			// dropped.
			if (dw == null) {
				return null;
			}
			slice.addDataWindow(dw);
		}
		return slice;
	}
	
	
	@Override
	// compare slices first by chromosome, then by start
	public int compareTo(DataSlice other) {
		if (fChr.compareTo(other.fChr) == 0) {
			if (fStart > other.fStart) {
				return 1;
			} else if (fStart == other.fStart) {
				return 0;
			} else {
				return -1;
			}
		} else {
			// numeric chr sorting
			try {
				// Numeric chromosome names compare as numbers, so "2" sorts before "10". If either
				// name is not a number, the code falls back to string order.
				Integer c1 = Integer.parseInt(fChr); 
				Integer c2 = Integer.parseInt(other.fChr);
				if (c1 <= c2) {
					return -1;
				} else {
					return 1;
				}
			} catch (java.lang.NumberFormatException e) {
				return fChr.compareTo(other.fChr);
			}
		}
	}
	
	// checks if two gData slices have the same data values
	// return: same (0) and not the same (1)
	public int compareValues(DataSlice other) {
		// The result is 0 when both slices have the same number of windows and every window holds
		// the same number of values with each pair equal; any difference gives 1.
		int same = 0; 
		if (fValues.size() == other.getValues().size()) {
			for (int i=0; i<fValues.size(); i++) {
				DataWindow dw = this.fValues.get(i);
				DataWindow odw = other.getValues().get(i);
				if (dw.getValues().size() != odw.getValues().size()) {
					same = 1; break;
				}
				for (int j=0; j<dw.getValues().size(); j++) {
					if (dw.getValue(j) != odw.getValue(j)) {
						same = 1; break;
					}
				}
				if (same == 1) {
					break;
				}
			}
		} else {
			same = 1;
		}
		return same;
	}

	// -------------------------------------
	// DataPoint interface methods
	// -------------------------------------
	@Override
	public int getNumDimensions() {
		// Each sample window counts as one dimension.
		int d = 0;
		if (fValues != null) {
			d = fValues.size();
		}
		return d;
	}

	@Override
	public int getNumValues() {
		// Uses the sparse value count of the first window that has one and assumes every window
		// has that many. For example, 3 windows whose first sparse list holds 10 values give 30.
		int n = 0;
		if (fValues != null) {
			// take the value count of the first window that has sparse values
			for (DataWindow w : fValues) {
				List<Float> values = w.getValues("sparse");
				if (values != null) {
					n = values.size();
					break;
				}
			}
		}
		return n*getNumDimensions();
	}
	
	@Override
	public int getNumValuesPerDimension() {
		int dn = 0;
		int d = getNumDimensions();
		if (d!=0) {
			int n = getNumValues();
			if (n != 0)  {
				// Continuing the example, 30 values over 3 dimensions give 10 per dimension.
				dn = n / d;
			}
		}
		return dn;
	}
	
	@Override
	public List<Float> getAllValues() {
		List<Float> values = null;
		if (fValues != null) {
			// Windows are joined in sample order, and windows with no values are skipped.
			values = new ArrayList<Float>();
			for (DataWindow w : fValues) {
				List<Float> wValues = w.getValues();
				if (wValues != null) {
					values.addAll(wValues);
				}
			}			
		}
		return values;
	}
	// -------------------------------------
	// END DataPoint interface methods
	// -------------------------------------
	
	@Override
	public String toString() {
		String s = "";
		// Prints one header line, then one line per window with values to two decimals separated
		// by tabs, or "none" when a window has no values.
		s += "chr"+this.getChr()+" "+this.getStrand()+" "+this.getStart()+" "+this.getEnd()+"\n";
		if (fValues != null) {
			for (DataWindow w : fValues) {
				List<Float> wValues = w.getValues();
				if (wValues!=null) {
					for (float f : wValues) {
						s += String.format("%.2f\t",  f);
					}
				} else {
					s += "none";
				}
				s += "\n";
			}
		} else {
			s += "none\n";
		}
		return s;
	}
	
	/**
	 * This method makes deep copies of objects of this class.
	 * 
	 * @return a new DataSlice instance which has the same properties and values but references new objects
	 */
	@Override
	public DataSlice clone() {
		String newChrom = null;
		if (fChr != null) {
			newChrom = new String(fChr);
		}
		
		DataSlice newSlice = new DataSlice(newChrom, fStrand, fStart, fEnd);   		
		
		// The new slice gets a fresh list of window clones, so adding or replacing windows in
		// either slice does not affect the other.
		List<DataWindow> newValues = new ArrayList<DataWindow>(fValues.size());
		for (DataWindow dw : fValues) {
			newValues.add(dw.clone());
		}
		newSlice.setValues(newValues);
		
		return newSlice;
	}
}
