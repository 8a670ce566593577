/*
 * Reads a fixed-step wig file buffer by buffer and yields one WigLookupFeature for each section
 * header that is followed by at least one value line. hasNext finds the next header with a regex,
 * counts the value lines after it, reading further buffers when a line reaches the end of the
 * current one, and stores the result in fNext, which next hands out and clears. Each feature
 * records the global byte offsets of its first and last value. getFeatureValues later reads the
 * text between two such offsets.
 */
package wig;

import indexing.FileWrapper;
import indexing.LookupFeature;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import parser.IterableDataFileParser;

/*
 * Iterates the sections 'fixedStep chrom= start= step= [span=]' of a fixed-step wig file,
 * each followed by one value a line, as WigLookupFeatures
 */
public class IterableWigParser extends IterableDataFileParser {
	/**
	 * MULTILINE lets ^ match at the start of any line in the buffer. The match takes in the line
	 * break, so end() is where the first value line begins, and an optional "chr" prefix is
	 * dropped from the chromosome.
	 */
	protected static Pattern fHeaderPattern = Pattern.compile("^fixedStep[ \\t]+chrom=(?:chr)?(\\S+)[ \\t]+start=(\\d+)[ \\t]+step=(\\d+).*\\r?\\n", Pattern.MULTILINE);
	protected Matcher fHeaderMatcher;
	protected WigLookupFeature fNext;

	public IterableWigParser(FileWrapper fileWrapper) {
		super(fileWrapper);
		fFileType = "wig";
	}

	@Override
	protected void initializeMatchers() {
		fHeaderMatcher = fHeaderPattern.matcher(fCurrentBuffer);
		if (fSampleName == null) {
			initializeSampleName();
		}
	}

	@Override
	public String getFileType() {
		return fFileType;
	}

	@Override
	public List<Float> getFeatureValues(long newBufferStart, long newBufferEnd, int sampleIndex) {
		try {
			String[] fields = readText(newBufferStart, newBufferEnd).trim().split("\\s+");
			// sampleIndex is used here as the number of values wanted. Fields are picked evenly
			// spaced: with 10 fields and 4 wanted, i*10/4 picks the indexes 0, 2, 5 and 7; with 2
			// fields and 4 wanted, indexes 0, 0, 1 and 1 repeat values.
			List<Float> values = new ArrayList<Float>(sampleIndex);
			// spread the values over the expected positions
			for (int i = 0; i < sampleIndex; i++) {
				values.add(Float.valueOf(fields[(int) ((long) i * fields.length / sampleIndex)]));
			}
			return values;
		} catch (IOException e) {
			logger.severe(IterableWigParser.class.getName() + " error: " + e.getMessage());
			return null;
		}
	}

	@Override
	public boolean hasNext() {
		if (fCurrentBuffer == null) {
			initialize();
		}
		while (fNext == null) {
			// When the buffer has no further header, reading continues with a new buffer that
			// starts where the last section ended, until the last buffer is reached.
			if (!fHeaderMatcher.find(fLocalFeatureBufferEnd)) {
				if (isLastBuffer) {
					return false;
				}
				updateBuffer(fGlobalBufferStart + fLocalFeatureBufferEnd);
				continue;
			}
			String chr = fHeaderMatcher.group(1);
			int start = Integer.parseInt(fHeaderMatcher.group(2));
			int step = Integer.parseInt(fHeaderMatcher.group(3));
			long valuesStart = fGlobalBufferStart + fHeaderMatcher.end();
			long valuesEnd = valuesStart;
			// count the value lines of the section, on across buffers
			int pos = fHeaderMatcher.end();
			int count = 0;
			while (true) {
				int eol = pos;
				while (eol < fCurrentBuffer.length() && fCurrentBuffer.charAt(eol) != '\n') {
					eol++;
				}
				// A line that touches the buffer's end may be cut off, so a new buffer is read
				// that starts at that line and the line is scanned again from position 0.
				if (eol >= fCurrentBuffer.length() - 1 && !isLastBuffer) {
					// the line ends the buffer, or is cut by it: read on from its start
					updateBuffer(fGlobalBufferStart + pos);
					pos = 0;
				} else if (pos < fCurrentBuffer.length() && "+-.0123456789".indexOf(fCurrentBuffer.charAt(pos)) >= 0) {
					// The end offset stops before a trailing '\r', so text read up to valuesEnd
					// has no line-break characters.
					valuesEnd = fGlobalBufferStart + (fCurrentBuffer.charAt(eol - 1) == '\r' ? eol - 1 : eol);
					count++;
					pos = eol + 1;
				} else {
					break;
				}
			}
			fLocalFeatureBufferEnd = Math.min(pos, fCurrentBuffer.length());
			// A header with no value lines produces no feature, and the loop looks for the next
			// header. For count 3, start 100 and step 10, the end is 100 + 30 - 1 = 129.
			if (count > 0) {
				fNext = new WigLookupFeature(fSampleName, chr, start, start + count * step - 1, step,
						fFileWrapper, valuesStart, valuesEnd);
			}
		}
		return true;
	}

	@Override
	public String getSampleName() {
		if (fCurrentBuffer == null) {
			initialize();
		}
		return fSampleName;
	}

	@Override
	public LookupFeature next() {
		// next calls hasNext itself, so it works without a prior hasNext call; once the file is
		// used up it returns null.
		hasNext();
		LookupFeature f = fNext;
		fNext = null;
		return f;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
