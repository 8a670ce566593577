package wig;

import indexing.LookupFeature;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/*
 * Finds the byte offset of the value line of a fixed-step section that holds a coordinate,
 * going on from the last known position when it lies in the same section
 */
public class WigBufferIndexCalculator {
	protected long fKnownOffset = -1;
	protected int fKnownCoord;

	/*
	 * The offset where the value line of coord starts (isStart), or where it ends
	 */
	public long getBufferPosition(LookupFeature f, int coord, boolean isStart) throws IOException {
		long pos = f.getStartOffset();
		int baseCoord = f.getStart();
		// Resume from the last known position only when it lies inside this feature's bytes and is
		// not past coord; otherwise count from the section start. The initial -1 never resumes.
		if (fKnownOffset >= f.getStartOffset() && fKnownOffset <= f.getEndOffset() && fKnownCoord <= coord) {
			pos = fKnownOffset;
			baseCoord = fKnownCoord;
		}
		FileChannel ch = f.getFileWrapper().getFileChannel();
		ByteBuffer bb = ByteBuffer.allocate(65536);
		// skip a line for each value before coord
		int lines = (coord - baseCoord) / f.getStep();
		while (lines > 0 && pos < f.getEndOffset()) {
			bb.clear();
			ch.read(bb, pos);
			bb.flip();
			while (bb.hasRemaining() && lines > 0) {
				pos++;
				if (bb.get() == '\n') {
					lines--;
				}
			}
		}
		if (isStart) {
			return pos;
		}
		// go on to the end of the line
		while (pos < f.getEndOffset()) {
			bb.clear();
			ch.read(bb, pos);
			bb.flip();
			while (bb.hasRemaining()) {
				byte b = bb.get();
				// Stopping at '\r' as well keeps a CRLF line end out of the value.
				if (b == '\n' || b == '\r') {
					return pos;
				}
				pos++;
			}
		}
		return f.getEndOffset();
	}

	public void reset(long offset, int coord) {
		fKnownOffset = offset;
		fKnownCoord = coord;
	}
}
