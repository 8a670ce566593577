/*
 * Holds one sample's float values over a chromosome interval, split into a fixed number of
 * equal-width bins. Values are kept sparsely in a map keyed by nucleotide offset from the window
 * start, and are expanded into a dense, strand-ordered list when read. The computeDataValues
 * pipeline runs rebinning, then optional normalization, then optional thresholding, and each stage
 * returns a new window or this one. Errors print a message and end the process with System.exit
 * instead of throwing. Windows sort by chromosome and then by start.
 */
package gData;

import indexing.FileWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import stats.SampleStats;

public class DataWindow implements Comparable<DataWindow>, Cloneable {
	
	private FileWrapper fFileWrapper;
	private String fSampleName;
	private String fChr;
	/**
	 * When this is 1, getValues reverses the list and setValues reverses it back; any other value
	 * keeps genomic order.
	 */
	private int fStrand;
	/**
	 * Start and end are only copied into derived windows and used by compareTo; map keys are
	 * offsets from 0, not from fStart.
	 */
	private int fStart;
	private int fEnd;
	/**
	 * Copied into every derived window; normPadValue turns it into fNormPadValue.
	 */
	private float fPadValue;
	/**
	 * Stays null until normPadValue runs; getNormPadValue unboxes it, so it must be called after
	 * normPadValue.
	 */
	private Float fNormPadValue = null;
	
	// *** Setting up for optimal space using binning, not binLen
	private int fBinNum;	
	/**
	 * Width of a bin in nucleotides, and the spacing between map keys that getValuesFromHash
	 * expects.
	 */
	private int fBinSize;		
	
	/**
	 * Maps an offset (0, binSize, 2*binSize, ...) to a value; offsets with no entry read back as
	 * 0.
	 */
	private HashMap<Integer, Float> fValuesByPos;

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public DataWindow(FileWrapper fileWrapper, String sampleName, String chr, int start, int end, int binSize, int binNum) {
		// Constructors without a strand use 0, so no reversal; those without a pad value use 0.
		Init(fileWrapper, sampleName, chr, start, end, binSize, binNum);
		setStrand(0);	
		setPadValue(0);
	}
	
	public DataWindow(FileWrapper fileWrapper, String sampleName, String chr, int start, int end, int binSize, int binNum, float padValue) {
		Init(fileWrapper, sampleName, chr, start, end, binSize, binNum);
		setStrand(0);	
		setPadValue(padValue);
	}
	
	public DataWindow(FileWrapper fileWrapper, String sampleName, String chr, int strand, int start, int end, int binSize, int binNum) {
		Init(fileWrapper, sampleName, chr, start, end, binSize, binNum);
		setStrand(strand);	
		setPadValue(0);
	}		
	
	public DataWindow(FileWrapper fileWrapper, String sampleName, String chr, int strand, int start, int end, int binSize, int binNum, float padValue) {
		Init(fileWrapper, sampleName, chr, start, end, binSize, binNum);
		setStrand(strand);	
		setPadValue(padValue);
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public void Init(FileWrapper fileWrapper, String sampleName, String chr, int start, int end, int binSize, int binNum) {
		fFileWrapper = fileWrapper;
		fSampleName = sampleName;
		fChr = chr;
		fStart = start;
		fEnd = end;
		fBinSize = binSize;
		fBinNum = binNum;
		// A fresh map means calling Init on a filled window discards its values.
		fValuesByPos = new HashMap<Integer, Float>();
	}
	
	public FileWrapper getFileWrapper() {
		return fFileWrapper;
	}
	
	public void setFileWrapper(FileWrapper sampleWrapper) {
		fFileWrapper = sampleWrapper;
	}
	
	public String getSampleName() {
		return fSampleName;
	}

	public void setSampleName(String sampleName) {
		fSampleName = sampleName;
	}
	
	public String getChr() {
		return fChr;
	}

	public void setChr(String chr) {
		fChr = chr;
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
		fStart = start;
	}

	public int getEnd() {
		return fEnd;
	}

	public void setEnd(int end) {
		fEnd = end;
	}

	public float getPadValue() {
		return fPadValue;
	}

	public void setPadValue(float padValue) {
		fPadValue = padValue;
	}

	public float getNormPadValue() {
		return fNormPadValue;
	}
	
	public void normPadValue(String normType, SampleStats stats) {
		// Computed once; later calls with a different normType or stats keep the first result.
		if (fNormPadValue == null) {
			fNormPadValue = normalizeValue(normType, stats, fPadValue);
		}
	}

	public int getBinSize() {
		return fBinSize;
	}
	
	public int getBinNum() {
		return fBinNum;
	}
	
	public List<Float> getValues() {
		return getValues("verbose");
	}
	
	// mode is "verbose" or "sparse" 
	public List<Float> getValues(String mode) {
						
		// initialize the list; keep blank if in sparse mode
		List<Float> values = null;
		// An empty map gives binNum zeros in verbose mode, but null in sparse mode, so binValues
		// can skip the averaging.
		if (fValuesByPos.size() == 0) {
			if (mode.equals("verbose")) {
				values = new ArrayList<Float>(getBinNum());
				for (int j = 0; j < getBinNum(); j++) {
					values.add(0.0f);
				}
			} else if (mode.equals("sparse")) {
				return null;
			} else {
				System.err.println(this.getClass() + " Error: Unexpected mode " + mode);
				System.exit(1);
			}
		} else {
			values = getValuesFromHash();
		}

		// reverse values if this window is on strand 1
		if (fStrand==1) {
			// Reversal happens after the dense expansion, so for strand 1 index 0 is the last
			// genomic bin.
			Collections.reverse(values);
		} // End reversing the values
		
		// A key beyond the window's last bin makes getValuesFromHash return too many entries,
		// which ends the process here.
		if (values.size()!=getBinNum()) {
			System.err.println("DataWindow getValues() error:\nExpected " + getBinNum() + " values; found " + values.size());
			System.exit(1);
		}
		
		return values;
	}
	
	public void setValues(List<Float> values) {
		int expectedSize = getBinNum();
		if (values.size() != expectedSize) {
			System.err.println("DataWindow setValues() error:\nexpected " + expectedSize + " values; found " + values.size());
			System.exit(1);
		}
		fValuesByPos = new HashMap<Integer, Float>();
		int ntPos = 0;
		for (int i = 0; i < values.size(); i++) {
			// Reading from the end for strand 1 stores the values in genomic order. For example,
			// strand 1, binSize 10 and [a,b,c] give 0->c, 10->b, 20->a; getValues then builds
			// [c,b,a] and reverses it to [a,b,c].
			addValue(ntPos, values.get(fStrand == 1 ? values.size() - 1 - i : i));
			ntPos += getBinSize();
		}
	}
	
	public void addValue(int pos, float value) {
		fValuesByPos.put(pos, value);
	}
	
	public float getValue(int i) {
		// The key must be present, because unboxing an absent entry throws.
		return fValuesByPos.get(i);
	}
	
	public void addValues(int index, List<Float> values) {
		for (int i = 0; i < values.size(); i++) {
			// Keys are index, index+1, ... with no spacing by bin size, unlike setValues.
			addValue(index+i, values.get(i));
		}
	}
	
	// assumes that n is either a multiple of the existing bin size or
	// the new number of bins
	// TODO: thresholding assumes positive values
	public DataWindow computeDataValues(Integer n, boolean absLen) {
		return computeDataValues(n, absLen, "none", null, null);
	}
	
	public DataWindow computeDataValues(String normType, SampleStats stats) {
		return computeDataValues(null, true, normType, stats, null);
	}
	
	public DataWindow computeDataValues(Vector<Float> thresholds) {
		return computeDataValues(null, true, "none", null, thresholds);
	}
	
	public DataWindow computeDataValues(Integer n, boolean absLen, String normType, SampleStats stats) {
		return computeDataValues(n, absLen, normType, stats, null);
	}
	
	// bins, then normalizes, then thresholds the values
	public DataWindow computeDataValues(Integer n, boolean absLen, String normType, SampleStats stats, List<Float> thresholds) {
		// take bin size if none given
		if (n==null) {
			// With no n given, binValues keeps the bin size and returns this unchanged, so only
			// normalization and thresholding apply.
			n = getBinSize();
			absLen=true; 
		}
		
		DataWindow bDw = binValues(n, absLen);
		if (bDw == null) return null;
		DataWindow nDw = bDw;
		// Normalization runs only when stats is given, whatever normType says.
		if (stats!=null) {
			nDw = bDw.normalizeValues(normType, stats);
		}
		DataWindow tDw = nDw;
		if (thresholds!=null)  {
			tDw = nDw.thresholdValues(thresholds);
		}
		return tDw;
	}
	
	private Vector<Float> getValuesFromHash() {
		Vector<Float> values = new Vector<Float>(getBinNum());
		
		// get the known positions, sort them, and fill in!
		List<Integer> positions = new ArrayList<Integer>(fValuesByPos.keySet());
		// Sorting lets the loop fill gaps from left to right in one pass.
		Collections.sort(positions);
		
		int pIndex = 0; // keeps track of nt position of window 
		int binCount = 0;
		for (int p:positions) {
			
			// fill in the blanks
			while(pIndex < p) {
				values.add(0.0f);
				pIndex += fBinSize;
				binCount++;
			}
			
			// add the value
			if (pIndex == p) {
				values.add(fValuesByPos.get(p));
				pIndex += fBinSize;
				binCount++;
			}
			
		}
		
		// fill in the blanks to end
		while(binCount < getBinNum()) {
			values.add(0.0f);
			binCount++;
		}
		
		return values;	
	}
	
	/* Takes average of the values within each bin 
	 */
	private DataWindow binValues(int n, boolean absLen) {
		
		int newBinSize = -1;	// to make sure the bin size and bin number get set in each path
		int newBinNum = -1;
		int valPerBin = -1;
		int binPerVal = 1;
		
		// If absLen is set, n is the new bin width in nucleotides; otherwise n is the new number
		// of bins.
		if (absLen) {
			if (n < fBinSize) {
				System.err.println(this.getClass() + " binValues() error\n" + "Cannot bin by " + n + " nt as it is smaller than existing bin (" + fBinSize + " nt)");
				System.exit(1);
			} else if (n == fBinSize) {		// no need to do any work
				return this;
			} else if (n % fBinSize != 0) {
				System.err.println(this.getClass() + " binValues() error\n" + "Can only bin by a multiple of existing bin, " + fBinSize + "; found " + n);
				System.exit(1);
			} else {
				// For example, binSize 10, binNum 100 and n 50 give valPerBin 5, newBinSize 50 and
				// newBinNum 20.
				valPerBin = n/fBinSize;
				newBinSize = n;
				newBinNum = fBinNum / valPerBin;
			}
		} else {
			if (n > fBinNum) {
				// Upsampling repeats each value. binNum 10 and n 25 give binPerVal 2, so there are
				// 20 copies, then 5 zero bins are padded on. The bin size is halved but never
				// falls below 1.
				binPerVal = (int)Math.floor((double)n/fBinNum);
				valPerBin = 0;
				newBinSize = Math.max(1, fBinSize / binPerVal);
				newBinNum = n; 
			} else if (n == fBinNum) {		// no need to do any work
				return this;
			} else {
				// TODO: support for decimal bins (e.g., for Fourier Transform)
				valPerBin = fBinNum/n;
				newBinSize = valPerBin * fBinSize;
				newBinNum = n;
			}
		}
		
		if (valPerBin == -1) {
			System.err.println(this.getClass() + " binValues() error\n" + "Should not have valPerBin==-1");
			System.exit(1);
		}
		
		DataWindow bWindow = new DataWindow(fFileWrapper, fSampleName, fChr, fStrand, fStart, fEnd, newBinSize, newBinNum, fPadValue);
		// Sparse mode returns null for an empty window, which takes the all-zero branch. Otherwise
		// the list is in strand order, so on strand 1 grouping starts at the window's end.
		List<Float> values = getValues("sparse");
		List<Float> bValues = new ArrayList<Float>(newBinNum);
		
		if (values==null) {
			for (int i=0; i < newBinNum; i++) {
				bValues.add(0.0f);
			}
		} else {
			int bCount = 0;		// keeps track of the number of values in the current bin
			Float bAvg = 0.0f; 	
			int dataPoints = 0;
			
			if (valPerBin > 0) {
				for (int i = 0; i < values.size(); i++) {
					float v = values.get(i);
					// Only positive values count toward the mean: [0, 2, 4] averages to 3, and a
					// bin with no positive value becomes 0.
					if (v > 0.0f) {
						dataPoints++;
						bAvg += v;
					}
					bCount++;
					
					// reset for the next bin
					if (bCount == valPerBin) {
						if (dataPoints == 0) {
							bValues.add(0.0f);
						} else {
							bValues.add(bAvg/dataPoints);
						}
						dataPoints = 0;
						bAvg = 0.0f;
						bCount = 0;
					} 	

					// check if done
					if (bValues.size() == bWindow.getBinNum()) {
						break;
					}
					
				} // End looping through values
				while (bValues.size() < bWindow.getBinNum()) {
					bValues.add(0.0f);
				}	
			} else {
				for (int i = 0; i < values.size(); i++) {
					float v = values.get(i);
					for (int j = 0; j < binPerVal; j++) {
						bValues.add(v);
						
						// check if done
						if (bValues.size() == bWindow.getBinNum()) {
							break;
						}						
					}					
				} // End looping through binned values
				while (bValues.size() < bWindow.getBinNum()) {
					bValues.add(0.0f);
				}	
			}
		}
			
		// Error Checking 
		if (bValues.size() != bWindow.getBinNum()) {
			System.err.println("DataWindow:computeBinValues Error\nUnexpected number of window values for: " + fChr + " " + fStart + " " + fEnd + "\n" 
					+ "Expected " + bWindow.getBinNum() + " " + "; found " + bValues.size());
			System.exit(1);
		}	
		
		// This will 'fix' the indexing for the window
		bWindow.setValues(bValues);
		return bWindow;
	}
	
	// maps each value to the index of the first threshold it does not exceed, minus one
	private DataWindow thresholdValues(List<Float> thresholds) {
		List<Float> values = getValues();
		List<Float> tValues = new ArrayList<Float>(values.size());
		DataWindow tWindow = new DataWindow(fFileWrapper, fSampleName, fChr, fStrand, fStart, fEnd, fBinSize, fBinNum, fPadValue);
		
		for (int i=0; i < values.size(); i++) {
			Float v = values.get(i);
			// With thresholds [1, 5], values 0.5, 3 and 7 map to -1, 0 and 1. A value above every
			// threshold gets the threshold count minus one.
			Float baseValue = -1.0f;
			boolean added = false;
			for (Float t : thresholds) {
				if (v <= t) {
					tValues.add(baseValue);
					added = true;
					break;
				}
				baseValue = baseValue + 1;
			}
			if (!added) {
				tValues.add(baseValue);
			}
		}
		// tValues are in strand order, and setValues restores genomic order.
		tWindow.setValues(tValues);
		
		// Error Checking 
		if (values.size() != tValues.size()) {
			System.err.println("DataWindow:thresholdValues Error\nUnexpected number of window values: " + tWindow.getChr() + " " + tWindow.getStart() + " " + tWindow.getEnd() + " " 
							+ tWindow.getValues().size());
			System.exit(1);
		}
		return tWindow;
	}
	
	
	private float normalizeValue(String normType, SampleStats stats, float v) {
		
		float nV = 0.0f;
		if (normType.equals("none")) {
			nV = v;
		} else if (normType.equals("exp")) {
			if (stats == null) {
				System.err.println(this.getClass() + ":\n" + "normalizeValues(): Must provide a RegionStats object");
				System.exit(1);
			} else {
				double median = stats.getMedian();
				double std = stats.getStdDev();
				
				if (v != 0) {
					// A logistic of the z-score around the median: the median maps to 0.5, and
					// median + std maps to about 0.731. A raw 0 stays 0.
					double exponent = -(v-median)/std;
					Double temp = 1/(1 + Math.exp(exponent));
					nV = temp.floatValue();
				}
				
			}
		} else if (normType.equals("max")) {
			// Divides by the sample maximum, so values at the maximum become 1.
			nV = v/stats.getMax();
		} else {
			System.out.println("normalizeValue not yet implemented for normType = " + normType);
			System.exit(1);			
		}
		return nV;
	}

	private DataWindow normalizeValues(String normType, SampleStats stats) {
		
		// Returns this object itself, not a copy, when no normalization is asked for.
		if (normType.equals("none")) return this;
		
		List<Float> values = getValues();
		List<Float> nValues = new Vector<Float>(values.size());
		DataWindow nWindow = new DataWindow(fFileWrapper, fSampleName, fChr, fStrand, fStart, fEnd, fBinSize, fBinNum, fPadValue);

		if (normType.equals("max")) {
			if (stats != null) {
				for (int i = 0; i < values.size(); i++) {
					float v = values.get(i);
					nValues.add(v/stats.getMax());
				}
			} else {
				System.err.println(this.getClass() + ":\n" + "Must provide a RegionStats object");
				System.exit(1);
			}
		} else if (normType.equals("exp")) {
			if (stats != null) {
				for (int i = 0; i < values.size(); i++) {
					float v = values.get(i);
					float nV = normalizeValue(normType, stats, v);
					nValues.add(nV);
				}
			} else {
				System.err.println(this.getClass() + ":\n" + "Must provide a RegionStats object");
				System.exit(1);
			}
		} else { 
			System.err.println(this.getClass() + ":\n" + "No implementation yet to normalize values using normType " + normType);
			System.exit(1);
		}
		
		nWindow.setValues(nValues);
		
		// Error Checking 
		if (values.size() != nValues.size()) {
			System.err.println("DataWindow:normalizeValues Error\nUnexpected number of window values: " + nWindow.getChr() + " " + nWindow.getStart() + " " + nWindow.getEnd() + " " 
							+ nWindow.getValues().size());
			System.exit(1);
		}
		return nWindow;
	}
	
	
	@Override
	public int compareTo(DataWindow other) {
		// On the same chromosome only starts are compared, so windows with equal starts compare as
		// 0 whatever their ends are.
		if (this.fChr.compareTo(other.fChr) == 0) {
			if (this.fStart > other.fStart) {
				return 1;
			} else if (this.fStart == other.fStart) {
				return 0;
			} else {
				return -1;
			}
		} else {
			// Names that both parse as integers compare numerically, so "2" sorts before "10". If
			// either name is not numeric, plain string order is used.
			try {
				Integer c1 = Integer.parseInt(this.fChr);
				Integer c2 = Integer.parseInt(other.fChr);
				if (c1 <= c2) {
					return -1;
				} else {
					return 1;
				}
			} catch (NumberFormatException e) {
			   return this.fChr.compareTo(other.fChr);
			}	
		}
	}
	
	// TODO: Figure out if this is the correct way to clone
	@Override
	public DataWindow clone() {
		
		FileWrapper nFileWrapper = null;
		if (this.getFileWrapper()!=null) {
			// The clone gets a new FileWrapper built only from the file name.
			nFileWrapper = new FileWrapper(this.getFileWrapper().getFileName());
		}
		
		// need copies for values that are modifiable
		String nSampleName = null;
		if (this.getSampleName() != null) {
			nSampleName = new String(this.getSampleName());
		}
		String nChr = null;
		if (this.getChr() != null) {
			nChr = new String(this.getChr());
		}
		
		DataWindow cDw = new DataWindow(nFileWrapper, nSampleName, nChr, this.getStrand(), this.getStart(), this.getEnd(), this.getBinSize(), this.getBinNum(), this.getPadValue());
		// The dense copy stores an explicit entry for every bin, so a cloned empty window no
		// longer returns null from getValues("sparse"). Keys off the bin grid are not copied.
		cDw.setValues(new Vector<Float>(this.getValues()));

		return cDw;
	}
	
}
