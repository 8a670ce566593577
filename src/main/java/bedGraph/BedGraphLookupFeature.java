/*
 * Describes one interval (chromosome, start, end) of a sample's bedGraph file, with optional byte
 * offsets into that file, and reads its values on demand. Each constructor passes its arguments
 * through Init, which fixes the step at 1 and rejects intervals that end before they start. The
 * constructor then sets the strand: 0, or the value it was given. computeValues hands the stored
 * file wrapper and offsets to a new IterableBedGraphParser, which returns the values.
 */
package bedGraph;

import indexing.FileWrapper;
import indexing.LookupFeature;

import java.util.List;

public class BedGraphLookupFeature extends LookupFeature {

	protected static String fType = "bedGraph";
	
	
	
	/**
	 * The length check reads fEnd and fStart after the setters have written them, so it has to
	 * come last. A zero-length interval (start == end) passes, and a negative one prints the
	 * fields and ends the whole JVM.
	 */
	private void Init(String sampleName,
            		  String chr,
            		  int start, 
            		  int end, 
            	      FileWrapper fileWrapper, 
            	      Long sOffset, 
            	      Long eOffset){
		setSampleName(sampleName);
		setChr(chr);
		setStart(start);
		setEnd(end);
		setStep(1);
		setFileWrapper(fileWrapper);
		setStartOffset(sOffset);
		setEndOffset(eOffset);
		if ( fEnd < fStart ){
            System.err.println("BedGraphLookupFeature Error:\nNegative length feature: "+fChr+" "+fStart+" "+fEnd+" "+fStep);
            System.exit(0);
		}
	}
	public BedGraphLookupFeature(String sampleName,
            String chr,
            int start, 
            int end, 
            FileWrapper fileWrapper){
		// This constructor leaves both offsets null, so computeValues passes nulls to the parser.
		Init(sampleName, chr, start, end, fileWrapper, null, null);
		fStrand = 0;
	}

	
	public BedGraphLookupFeature(String sampleName,
            String chr,
            int start,
            int end, 
            FileWrapper fileWrapper,
            final long sOffset, 
            final long eOffset){
		Init(sampleName, chr, start, end, fileWrapper, sOffset, eOffset);
		fStrand = 0;
	}

	public BedGraphLookupFeature(String sampleName,
            String chr,
            int strand,
            int start,
            int end, 
            FileWrapper fileWrapper,
            final long sOffset, 
            final long eOffset){
		Init(sampleName, chr, start, end, fileWrapper, sOffset, eOffset);
		fStrand = strand;
	}
	
	@Override
	public BedGraphLookupFeature clone(){
		String nSampleName = null;
		if ( fSampleName != null ){
			nSampleName = new String(fSampleName);
		}
		String nChr = null;
		if ( fChr != null ){
			nChr = new String(fChr);
		}
		FileWrapper nFileWrapper = null;
		if ( fFileWrapper != null ){
			nFileWrapper = new FileWrapper(fFileWrapper.getFileName());
		}
		Long nStartOffset = null;
		if ( fStartOffset != null ){
			nStartOffset = new Long(fStartOffset.longValue());
		}
		Long nEndOffset = null;
		if ( fEndOffset != null ){
			nEndOffset = new Long(fEndOffset.longValue());
		}
		// The constructor takes primitive longs, so it gets 0 and 0 here and the real offsets are
		// set afterwards; a null offset stays null in the copy. The file wrapper is rebuilt from
		// its file name alone.
		BedGraphLookupFeature nF = new BedGraphLookupFeature(nSampleName, nChr, fStrand, fStart, fEnd, nFileWrapper, 0, 0);
		nF.setStartOffset(nStartOffset);
		nF.setEndOffset(nEndOffset);
		return nF;
	}

	@Override
	public String getType(){
		return fType;
	}
	
	@Override
	public synchronized List<Float> computeValues( int expectedSize ){
		IterableBedGraphParser parser = new IterableBedGraphParser (fFileWrapper);
		List<Float> featureValues = parser.getFeatureValues(fStartOffset, fEndOffset, expectedSize);
		return featureValues;
	
	}
	
}
