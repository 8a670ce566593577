package parser;

import indexing.FileWrapper;
import indexing.LookupFeature;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class IterableDataFileParser implements Iterator<LookupFeature> {
	protected static Logger logger = Logger.getLogger(IterableDataFileParser.class.getName());
	protected FileWrapper fFileWrapper;
	protected String fSampleName;
	protected String fFileType;
	protected static int maxSize = 100000000;
	protected static Charset charset = Charset.forName("ISO-8859-15");
    protected CharsetDecoder decoder = charset.newDecoder();
    protected long fFileBufferSize; //the total size of the file buffer
    protected int fCurrentBufferSize; //the size of fCurrentBuffer
    protected long fGlobalBufferStart; // start position for a MappedByteBuffer object
    protected int fLocalFeatureBufferStart;
    protected int fLocalFeatureBufferEnd;
    protected boolean isLastBuffer = false; //determines if the current buffer (maxSize or less) is the end of the entire file
    protected CharBuffer fCurrentBuffer;
    
    public IterableDataFileParser(File file) {
		fFileWrapper = new FileWrapper(file);
	}
	
	public IterableDataFileParser(FileWrapper fileWrapper) {
		fFileWrapper = fileWrapper;
	}

	protected abstract void initializeMatchers();	

	protected void closeBuffer() throws IOException {
		try {
			fFileWrapper.getFileChannel().close();
		} catch (IOException e) {
			logger.severe(IterableDataFileParser.class.getName() + " error: " + e.getMessage());
		}
	} 
	
	public abstract String getFileType();
	
	protected void initialize() {
		initialize(maxSize);
	}
	
	protected void initialize(int newMaxBufferSize) {
		initializeBuffer(newMaxBufferSize);
		initializeMatchers();			
	}
		
	protected void initializeBuffer(int newMaxBufferSize) {
		fLocalFeatureBufferStart = 0;
		fLocalFeatureBufferEnd = 0;
		isLastBuffer = false;
		try {
			int requestSize = 0;
			fFileBufferSize = fFileWrapper.getFileChannel().size();
			if(fFileBufferSize < newMaxBufferSize) {
				requestSize = (int)fFileBufferSize;
				isLastBuffer = true;
			}
			else {
				requestSize = newMaxBufferSize;
			}
			MappedByteBuffer bb = fFileWrapper.getFileChannel().map(FileChannel.MapMode.READ_ONLY, fGlobalBufferStart, requestSize);
			fCurrentBuffer = decoder.decode(bb);
			fCurrentBufferSize = requestSize;		
		} catch (IOException e) {
			logger.severe(IterableDataFileParser.class.getName() + " error: " + e.getMessage());
		}
	}

	protected void initializeSingleFeatureBuffer(long currentPosition, long newFeatureBufferPosition) {
		fLocalFeatureBufferStart = 0;
		fLocalFeatureBufferEnd = (int)(newFeatureBufferPosition - currentPosition);
		isLastBuffer = true;
		try {
			MappedByteBuffer bb = fFileWrapper.getFileChannel().map(FileChannel.MapMode.READ_ONLY, currentPosition, newFeatureBufferPosition-currentPosition);
			fCurrentBuffer = decoder.decode(bb);
		} catch (IOException e) {
			logger.severe(IterableDataFileParser.class.getName() + " error: " + e.getMessage());
		}
	}
	
	public int getBufferSize() {
		return fCurrentBufferSize;
	}
	
	/**
	 * Returns the file position at which the current buffer starts.
	 */
	public long getGlobalBufferStart() { 
		return fGlobalBufferStart;
	}
	
	/**
	 * Obtains an list of floating point feature values from a local buffer within a file
	 * @param newBufferStart
	 * @param newBufferEnd
	 * @param sampleIndex
	 */
	public abstract List<Float> getFeatureValues(long newBufferStart, long newBufferEnd, int sampleIndex);
	
	/**
	 * Returns the text between two file positions.
	 */
	protected String readText(long start, long end) throws IOException {
		ByteBuffer bb = ByteBuffer.allocate((int)(end - start));
		while (bb.hasRemaining() && fFileWrapper.getFileChannel().read(bb, start + bb.position()) > 0);
		bb.flip();
		return charset.decode(bb).toString();
	}
	
	/**
	 * Sets the sample name from the track line's name=, else from the file name without its ending.
	 */
	protected void initializeSampleName() {
		Matcher m = Pattern.compile("^track.*?name=(?:\"([^\"]*)\"|(\\S+))", Pattern.MULTILINE).matcher(fCurrentBuffer);
		if (m.find()) {
			fSampleName = m.group(1) != null ? m.group(1) : m.group(2);
		} else {
			fSampleName = new File(getFileName()).getName().replaceAll("\\..*$", "");
		}
	}
	
	public String getFileName() {
		if(fFileWrapper != null) {
			return fFileWrapper.getFileName();
		}
		else {
			return null;
		}
	}
	
	public FileWrapper getFileWrapper() {
		return fFileWrapper;
	}	
	
	/**
	 * Returns true if there are more records (LookupFeature objects) in the file buffer.
	 */
	@Override
	public abstract boolean hasNext();
	
	/**
	 * Returns the sample name.
	 */
	public abstract String getSampleName();
	
	
	/**
	 * Returns true if the current buffer reaches the end of the file.
	 */
	public boolean isLastBuffer() {
		return isLastBuffer;
	}
	
	/**
	 * Returns the next LookupFeature in the buffer.
	 */
	@Override
	public abstract LookupFeature next();
	 
	@Override
	public abstract void remove();
	
	public void setLocalFeatureBufferStart(int newPosition) {
		fLocalFeatureBufferStart = newPosition;
	}
	
	/**
	 * Maps a new buffer of up to maxSize bytes starting at the given file position.
	 * @param newSaveLocation
	 */
	public void updateBuffer(long newSaveLocation) {
		fGlobalBufferStart = newSaveLocation;
		int requestSize = 0;
		if(fGlobalBufferStart + maxSize < fFileBufferSize) {
			requestSize = maxSize;
		}
		else {
			requestSize =  (int) (fFileBufferSize - fGlobalBufferStart);
			isLastBuffer = true;
		}
		try {
			MappedByteBuffer bb = fFileWrapper.getFileChannel().map(FileChannel.MapMode.READ_ONLY, fGlobalBufferStart, requestSize);
			fCurrentBuffer = decoder.decode(bb);
			fCurrentBufferSize = requestSize;
			fLocalFeatureBufferStart = 0;
			fLocalFeatureBufferEnd = 0;
			initializeMatchers();
		} catch (IOException e) {
			logger.severe(IterableDataFileParser.class.getName() + " error: " + e.getMessage());
		}	
	}
}
