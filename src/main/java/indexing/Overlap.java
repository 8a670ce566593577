package indexing;

import java.io.IOException;

/*
 * The part of a feature that lies inside chr:start-end, with the byte offsets of that part
 */
public abstract class Overlap {
	protected int fOverlapCoordStart;
	protected int fOverlapCoordEnd;
	protected long bStart;
	protected long bEnd;

	public abstract LookupFeature getOverlap(LookupFeature f, String chr, int start, int end) throws IOException;

	// the intersection of the feature with start-end
	public void computeOverlapCoord(LookupFeature f, String chr, int start, int end) {
		setOverlapCoordStart(Math.max(f.getStart(), start));
		setOverlapCoordEnd(Math.min(f.getEnd(), end));
	}

	public int getOverlapCoordStart() {
		return fOverlapCoordStart;
	}

	public void setOverlapCoordStart(int start) {
		fOverlapCoordStart = start;
	}

	public int getOverlapCoordEnd() {
		return fOverlapCoordEnd;
	}

	public void setOverlapCoordEnd(int end) {
		fOverlapCoordEnd = end;
	}

	public long getOverlapBufferStart() {
		return bStart;
	}

	public long getOverlapBufferEnd() {
		return bEnd;
	}
}
