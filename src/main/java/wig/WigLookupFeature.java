package wig;

import indexing.FileWrapper;
import indexing.LookupFeature;

import java.io.IOException;
import java.util.List;

/*
 * A fixed-step wig section, or a part of one: one value a step, each covering step positions
 */
public class WigLookupFeature extends LookupFeature {

	/**
	 * Reported by getType for every wig feature.
	 */
	protected static String fType = "wig";

	/**
	 * Leaves the byte offsets unset, so computeValues has to find them by parsing.
	 */
	public WigLookupFeature(String sampleName, String chr, int start, int end, int step, FileWrapper fileWrapper) {
		setSampleName(sampleName);
		setChr(chr);
		setStart(start);
		setEnd(end);
		setStep(step);
		setFileWrapper(fileWrapper);
	}

	public WigLookupFeature(String sampleName, String chr, int start, int end, int step, FileWrapper fileWrapper,
			long sOffset, long eOffset) {
		this(sampleName, chr, start, end, step, fileWrapper);
		setStartOffset(sOffset);
		setEndOffset(eOffset);
	}

	@Override
	public String getType() {
		return fType;
	}

	@Override
	public synchronized List<Float> computeValues(int expectedSize) {
		IterableWigParser parser = new IterableWigParser(fFileWrapper);
		// a feature made without offsets finds them in the section that holds it
		while (fStartOffset == null && parser.hasNext()) {
			LookupFeature s = parser.next();
			// Only a section holding the whole range is used. Once offsets are set, the loop stops
			// at that first match.
			if (s.getChr().equals(fChr) && s.getStart() <= fStart && fEnd <= s.getEnd()) {
				WigBufferIndexCalculator c = new WigBufferIndexCalculator();
				try {
					setEndOffset(c.getBufferPosition(s, fEnd, false));
					setStartOffset(c.getBufferPosition(s, fStart, true));
				} catch (IOException e) {
					// A read failure gives null, the same as when no section holds the feature.
					return null;
				}
			}
		}
		if (fStartOffset == null) {
			return null;
		}
		return parser.getFeatureValues(fStartOffset, fEndOffset, expectedSize);
	}
}
