package indexing;

import java.util.List;

/*
 * One record of a data track: sample, chromosome, strand, start, end (1-based, inclusive),
 * step, the file it comes from, and the start/end byte offsets of its values in that file
 */
public abstract class LookupFeature implements Cloneable {
	protected String fSampleName;
	protected String fChr;
	protected int fStart;
	protected int fEnd;
	protected int fStep;
	protected int fStrand;
	protected FileWrapper fFileWrapper;
	protected Long fStartOffset;
	protected Long fEndOffset;

	public abstract String getType();

	// the values of this feature, one per position
	public abstract List<Float> computeValues(int expectedSize);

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

	public int getStep() {
		return fStep;
	}

	public void setStep(int step) {
		fStep = step;
	}

	public FileWrapper getFileWrapper() {
		return fFileWrapper;
	}

	public void setFileWrapper(FileWrapper fileWrapper) {
		fFileWrapper = fileWrapper;
	}

	public Long getStartOffset() {
		return fStartOffset;
	}

	public void setStartOffset(Long startOffset) {
		fStartOffset = startOffset;
	}

	public Long getEndOffset() {
		return fEndOffset;
	}

	public void setEndOffset(Long endOffset) {
		fEndOffset = endOffset;
	}
}
