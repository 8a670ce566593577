/*
 * Holds a cluster's id, centroid vector and a fixed-size table from local feature positions to
 * global indices, and orders clusters by that table's length, largest first.
 */
package cluster;

public class Cluster implements Comparable<Cluster> {

	protected String m_Id;
	protected double[] m_Centroid;
	protected int[] m_FeatureIndices;
	
	/**
	 * The table's length is fixed here, and getClusterSize reports it even for slots never filled.
	 */
	public Cluster( int numFeatures ) {
		m_FeatureIndices = new int[numFeatures];
	}
	
	/**
	 * fIndex must lie in 0..numFeatures-1, or the store throws ArrayIndexOutOfBoundsException.
	 */
	public void addFeatureIndex( int fIndex, int gIndex ) {
		m_FeatureIndices[fIndex] = gIndex;
	}
	
	public double[] getCentroid() {
		return m_Centroid;
	}
	
	public int getClusterSize() {
		return getFeatureIndices().length;
	}
	
	public int getFeatureIndex( int fIndex ) {
		return m_FeatureIndices[fIndex];
	}
	
	public int[] getFeatureIndices() {
		return m_FeatureIndices;
	}
	
	public String getId() {
		return m_Id;
	}
	
	public void setCentroid( double[] c ) {
		m_Centroid = c;
	}
	
	public void setId( String id ) {
		m_Id = id;
	}
	
	@Override
	public int compareTo( Cluster other ){
		
		try {
			assert( !other.equals(null) );
		} catch ( AssertionError e ) {
			System.out.println("Cluster object cannot be null");
		}
	
		// For example, sizes 5 and 3 give -1, so a sort puts the size-5 cluster first.
		if ( this.getClusterSize() == other.getClusterSize() ) {
			// Equal
			return 0;
		} else if ( this.getClusterSize() > other.getClusterSize() ) {
			// Larger size, meaning earlier in the list (sort in reversed order)
			return -1;
		} else {
			// Shorter, meaning later in the list
			return 1;
		}		

	}

}
