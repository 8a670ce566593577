/*
 * Loads a clustering result from two files: a values file with k, then each cluster's name, size
 * and per-sample centroid bins, and a GFF members file whose cID attribute assigns each feature to
 * a cluster. parseClusters runs the values parse before the members parse. That order is required,
 * because the members parse turns cID names into indices through m_ClusterNames2Indices, which
 * only the values parse fills. The parsed arrays are kept in fields and returned by the getters.
 */
package cluster;

import collab.BioReader;
import collab.Feature;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class ClusterFileParser {

	protected static Charset charset = Charset.forName("ISO-8859-15");
	protected static CharsetDecoder decoder = charset.newDecoder();
	
	protected int m_K;
	protected String[] m_SampleNames;
	protected int m_NumBins;
	protected int m_NumFeatures;
	/**
	 * One row per cluster, laid out sample-major: the value for sample i, bin j is at column
	 * i*m_NumBins + j.
	 */
	protected double[][] m_ClusterCentroids;
	protected int[] m_ClusterSizes;
	protected int[] m_ClusterIndices;
	protected String[] m_ClusterNames;
	protected Feature[] m_Features;
	protected String[] m_FeatureCoords;
	protected String[] m_FeatureNames;
	protected String[] m_FeatureIds;
	/**
	 * Filled from the cid= lines; a repeated cluster name keeps the later index.
	 */
	protected Map<String,Integer> m_ClusterNames2Indices = new HashMap<String,Integer>();
	
	
	
	public void parseClusters( 	File cValuesFile, File cMembersFile ) throws IOException {
		
		parseClusterValues(cValuesFile);
		
		parseClusterMembers(cMembersFile);
		
	}
	
	public void parseClusterValues( File cValuesFile ) throws IOException {
		FileInputStream fis = new FileInputStream( cValuesFile );
		FileChannel iFc = fis.getChannel();
		// The whole file is mapped and decoded to characters before the stream is closed, so the
		// scanner works on memory only.
		MappedByteBuffer bb = iFc.map(FileChannel.MapMode.READ_ONLY, 0, iFc.size());
		CharBuffer iCb = decoder.decode(bb);
		fis.close();
		Scanner s = new Scanner( iCb ).useDelimiter("\n");
		
		int cIndex = 0;
		while( s.hasNext() ) {
			String line = s.next();
			// The k= line sizes the name and size arrays, so it must come before every cid= line.
			// If there are more cid= lines than k, the index runs past these arrays.
			if ( line.startsWith("k=") ) {
				// Expected format: (e.g.)  k=5
				m_K = Integer.parseInt( line.split("=")[1] );
				m_ClusterNames = new String[m_K];
				m_ClusterSizes = new int[m_K];
			}
			else if ( line.startsWith("cid=") ) {
				// Example line: cid=2;n=40;samples=(A/1.0,2.0:B/3.0,4.0) gives name "2", size 40,
				// and samples A and B with two bins each.
				String[] fields = line.split(";");
				if ( fields.length != 3 ) throw new IOException("Unexpected file format for storing cluster summary values");
				// Parse cluster name and size
				String name = fields[0].split("=")[1];
				m_ClusterNames[cIndex] = name;
				m_ClusterNames2Indices.put(m_ClusterNames[cIndex], cIndex);
				m_ClusterSizes[cIndex] = Integer.parseInt( fields[1].split("=")[1] );
				// Parse sample names and values
				String sampleString = fields[2].split("=")[1].replace("(", "").replace(")", "");
				String[] samples = sampleString.split(":");
				// The first cid= line fixes the sample count and names; later lines must list the
				// same samples in the same order.
				if ( m_SampleNames == null ) {
					m_SampleNames = new String[samples.length];
				} else if ( m_SampleNames.length != samples.length ) {
					throw new IOException( "Different number of samples found in clusters: "+m_SampleNames.length+" "+samples.length );
				}				
				for ( int i = 0; i < samples.length; ++i ) {
					String sample = samples[i];
					String[] sFields = sample.split("/");
					if ( m_SampleNames[i] == null ) {
						m_SampleNames[i] = sFields[0];
					} else if ( !m_SampleNames[i].equals(sFields[0]) ) {
						throw new IOException( "Inconsistent sample names across clusters" );
					}
					String[] values = sFields[1].split(",");
					int binCount = values.length;
					// Zero means "not yet set"; a split always yields at least one value, so the
					// first sample fixes the bin count.
					if ( m_NumBins == 0 )
						m_NumBins = binCount;
					else if ( binCount != m_NumBins ) {
						throw new IOException( "Inconsistent number of bins across clusters" );
					}
					if ( m_ClusterCentroids == null ) {
						if ( m_K == 0 )
							throw new IOException( "No k value found in cluster values file" );
						m_ClusterCentroids = new double[m_K][values.length*samples.length];
					}
					for ( int j = 0; j < values.length; ++j ) {
						// Example with 2 bins: sample i=1, bin j=0 lands in column 1*2+0 = 2.
						// Float.parseFloat trims spaces, so bins written as "1.0, 2.0" still
						// parse.
						m_ClusterCentroids[cIndex][i*values.length+j] = Float.parseFloat(values[j]);
					}
				}				
				
				cIndex++;
			}
		}		
	}
	
	protected void parseClusterMembers( File cMembersFile ) throws IOException {
		BioReader br = new BioReader();
		br.readGFF( cMembersFile.getAbsolutePath() );
		m_Features = br.getFeatures();
		m_NumFeatures = m_Features.length;
		// Parse features by reading the first feature
		// First parse the group attribute
		String cId = null;
		// The first feature is handled on its own: it must carry a cID, and a Name or ID attribute
		// on it creates the matching array. An empty GFF fails here on index 0.
		String[] attributes = m_Features[0].getGroup().split(";");
		String[] parts;
		for ( String attr: attributes ) {
			// Spaces are removed before splitting, so "cID = 3" and "cID=3" both give key cID and
			// value 3.
			parts = attr.replace(" ", "").split( "=" );
			if ( parts[0].equals("cID") ) {
				cId = parts[1];
			} else if ( parts[0].equals("Name") || parts[0].equals("name") ) {
				m_FeatureNames = new String[m_Features.length];
				m_FeatureNames[0] = parts[1];
			} else if ( parts[0].equals("ID") || parts[0].equals("id") || parts[0].equals("Id") ) {
				m_FeatureIds = new String[m_Features.length];
				m_FeatureIds[0] = parts[1];
			}
		}
		if ( cId == null )
			throw new IOException( "No cluster ids found in the cluster members file: "+cMembersFile.getName() );
		m_ClusterIndices = new int[m_Features.length];
		// A cID that no cid= line defined maps to null, and unboxing it throws
		// NullPointerException.
		m_ClusterIndices[0] = m_ClusterNames2Indices.get(cId);
		m_FeatureCoords = new String[m_Features.length];
		// Coordinates are formatted as, for example, "chr1 : 100 - 200".
		m_FeatureCoords[0] = m_Features[0].getSeqName()+" : "+m_Features[0].getStart()+" - "+m_Features[0].getEnd();
		// Loop through other features
		for ( int i = 1; i < m_Features.length; ++i ) {
			attributes = m_Features[i].getGroup().split(";");
			for ( String attr: attributes ) {
				parts = attr.replace(" ", "").split( "=" );
				if ( parts[0].equals("cID") ) {
					cId = parts[1];
					m_ClusterIndices[i] = m_ClusterNames2Indices.get(cId);
				} else if ( parts[0].equals("Name") || parts[0].equals("name") ) {
					// Names or IDs that first appear on a later feature create the array then;
					// earlier entries stay null.
					if ( m_FeatureNames == null ) m_FeatureNames = new String[m_Features.length];
					m_FeatureNames[i] = parts[1];
				} else if ( parts[0].equals("ID") || parts[0].equals("id") || parts[0].equals("Id") ) {
					if ( m_FeatureIds == null ) m_FeatureIds = new String[m_Features.length];
					m_FeatureIds[i] = parts[1];
				}
			}	
			m_FeatureCoords[i] = m_Features[i].getSeqName()+" : "+m_Features[i].getStart()+" - "+m_Features[i].getEnd();
		}
	}
	
	/**
	 * The getters return the stored arrays themselves, not copies.
	 */
	public double[][] getClusterCentroids(){
		return m_ClusterCentroids;
	}
	
	public int[] getClusterIndices() {
		return m_ClusterIndices;
	}
	
	public String[] getClusterNames(){
		return m_ClusterNames;
	}
	
	public int[] getClusterSizes(){
		return m_ClusterSizes;
	}
	
	public Feature[] getFeatures(){
		return m_Features;
	}
	
	public String[] getFeatureCoords() {
		return m_FeatureCoords;
	}
	
	public String[] getFeatureIds() {
		return m_FeatureIds;
	}
	
	public String[] getFeatureNames() {
		return m_FeatureNames;
	}
	
	public int getKvalue(){
		return m_K;
	}
	
	public int getNumBins() {
		return m_NumBins;
	}
	
	public int getNumFeatures() {
		return m_NumFeatures;
	}
	
	public String[] getSampleNames(){
		return m_SampleNames;
	}
			
}
