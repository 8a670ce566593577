package wig;

import indexing.LookupFeature;
import indexing.Overlap;

import java.io.IOException;

/**
 * Overlap for fixed-step features. It widens the overlap to whole steps and finds its byte
 * offsets.
 */
public class WigOverlap extends Overlap {
	protected WigBufferIndexCalculator IndexCalculator;
	
	/**
	 * The calculator is kept across calls, so lookups in increasing coordinate order resume where
	 * the last one started.
	 */
	public WigOverlap(WigBufferIndexCalculator c) {
		IndexCalculator = c;
	}
	
	@Override
	public LookupFeature getOverlap(LookupFeature f, String chr, int start, int end) throws IOException {
		// computes the intersection coordinates similar to the overlap function of fileWrapper
		// but also considering the step size of fixedWigStep
		computeCoord(f, chr, start, end);
		
		// if we are overlapping the complete feature f, then just return f
		if (getOverlapCoordStart() == f.getStart() && getOverlapCoordEnd() == f.getEnd()) {
			// Returning f itself keeps its offsets, so nothing is looked up.
			return f;
		}
		
		// if there is a single value, just unbuffer data
		if (getOverlapCoordStart() == getOverlapCoordEnd()) {
			// Binning makes a step above 1 span at least a full step, so this arises only with
			// step 1. The new feature has no offsets and finds them when its values are computed.
			return new WigLookupFeature(f.getSampleName(), f.getChr(), getOverlapCoordStart(), getOverlapCoordEnd(), f.getStep(), f.getFileWrapper());
		}
		
		// else buffer positions and create new lookupFeature
	    computeBufferPositions(f);
		return new WigLookupFeature(f.getSampleName(), f.getChr(), getOverlapCoordStart(), getOverlapCoordEnd(), f.getStep(), f.getFileWrapper(), getOverlapBufferStart(), getOverlapBufferEnd());
	}
	
	protected void computeBufferPositions(LookupFeature f) throws IOException  {
		// reuse the feature's own offsets where the overlap coincides with its bounds,
		// otherwise look up the buffer positions

		if (getOverlapCoordStart() == f.getStart()) {
			bStart = f.getStartOffset();
		} else {
			bStart = IndexCalculator.getBufferPosition(f, getOverlapCoordStart(), true);
		}
		if (getOverlapCoordEnd() == f.getEnd()) {
			bEnd = f.getEndOffset();
		} else {
			bEnd = IndexCalculator.getBufferPosition(f, getOverlapCoordEnd(), false);
		}
		// Remembers this overlap's start for the next call. A later call for a smaller coord falls
		// back to the section start.
		IndexCalculator.reset(bStart, getOverlapCoordStart());

	}	
	
	protected void computeBinnedOverlapCoord(LookupFeature f) {
		// when bins of a fixedWigStep feature are partially overlapping the specified start and end we want 
		// to extend the coordinates to the bounds of the bins
		
		// nothing to do when step=1
		if (f.getStep() == 1) {
			return;
		}
		
		// compute bin
		int bIndex = (int) Math.floor(((double) getOverlapCoordStart() - f.getStart()) / f.getStep());
		int binStart = f.getStart() + bIndex*f.getStep();
		int vCount = (getOverlapCoordEnd() - binStart) / f.getStep() + 1;
		// Keeps at least one bin.
		if (vCount==0) {
			vCount = 1;
		}
		int binEnd = binStart + vCount*f.getStep() - 1;
		
		// set new start and end coordinates
		setOverlapCoordStart(binStart);
		setOverlapCoordEnd(binEnd);
	}
	
	protected void computeCoord(LookupFeature f, String chr, int start, int end) {
		// compute overlap start/end coordinates as in the general function
		// then extend the start/end coordinates to the bins boundaries
		// when step size >1 and start/end do not coincide with bin boundaries
		computeOverlapCoord(f, chr, start, end); 	
		// Binning has to follow clipping, since it widens the clipped bounds.
		computeBinnedOverlapCoord(f);
	}
}
