/*
 * Scans a buffered window of the file with a multiline pattern and turns each complete line into a
 * feature whose value is not parsed but located by byte offsets; getFeatureValues reads that text
 * later. hasNext moves from buffer to buffer and keeps one feature ahead in fNext, which next
 * hands out and clears.
 */
package bedGraph;

import indexing.FileWrapper;
import indexing.LookupFeature;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import parser.IterableDataFileParser;

/*
 * Iterates the lines 'chrN start end value' of a bedGraph file
 * (0-based half-open) as BedGraphLookupFeatures (1-based, inclusive)
 */
public class IterableBedGraphParser extends IterableDataFileParser {
	/**
	 * Group 1 holds the chromosome without any "chr" prefix, so features are keyed by bare names;
	 * group 4 is the value, and a trailing carriage return is allowed.
	 */
	protected static Pattern fLinePattern = Pattern.compile("^(?:chr)?(\\S+)[ \\t]+(\\d+)[ \\t]+(\\d+)[ \\t]+(\\S+?)[ \\t]*\\r?$", Pattern.MULTILINE);
	protected Matcher fLineMatcher;
	protected BedGraphLookupFeature fNext;

	public IterableBedGraphParser(FileWrapper fileWrapper) {
		super(fileWrapper);
		fFileType = "bedGraph";
	}

	@Override
	protected void initializeMatchers() {
		fLineMatcher = fLinePattern.matcher(fCurrentBuffer);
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
			Float v = Float.valueOf(readText(newBufferStart, newBufferEnd).trim());
			// The value text between the two offsets is parsed once, and the list holds
			// sampleIndex copies of it.
			return new ArrayList<Float>(Collections.nCopies(sampleIndex, v));
		} catch (IOException e) {
			logger.severe(IterableBedGraphParser.class.getName() + " error: " + e.getMessage());
			return null;
		}
	}

	@Override
	public boolean hasNext() {
		if (fCurrentBuffer == null) {
			initialize();
		}
		while (fNext == null) {
			// a line cut by the end of the buffer is read again from the next buffer
			if (fLineMatcher.find() && (isLastBuffer || fLineMatcher.end() < fCurrentBuffer.length())) {
				fLocalFeatureBufferEnd = fLineMatcher.end();
				// The 0-based start becomes 1-based, and the half-open end becomes inclusive:
				// "chr1 100 200 3" gives 101-200.
				int start = Integer.parseInt(fLineMatcher.group(2)) + 1;
				int end = Integer.parseInt(fLineMatcher.group(3));
				// A line whose end is not past its start gives no feature and is skipped.
				if (end >= start) {
					fNext = new BedGraphLookupFeature(fSampleName, fLineMatcher.group(1), start, end, fFileWrapper,
							fGlobalBufferStart + fLineMatcher.start(4), fGlobalBufferStart + fLineMatcher.end(4));
				}
			} else if (isLastBuffer) {
				return false;
			} else {
				// Reloads from just after the last matched line, so a cut line is read again
				// whole.
				updateBuffer(fGlobalBufferStart + fLocalFeatureBufferEnd);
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
		// At the end of the file hasNext leaves fNext null, so next then returns null.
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
