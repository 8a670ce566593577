/*
 * A ClusterSet over chosen table rows: local feature index i stands for table row
 * m_SubsetIndices[i], and the overrides apply that mapping and count only these rows.
 */
package cluster;

import dataLoader.DataTable;

public class ClusterSubset extends ClusterSet {

	protected int[] m_SubsetIndices;
	
	public ClusterSubset( DataTable dt, int[] subsetIndices, int K ) {
		super( dt, K );
		m_SubsetIndices = subsetIndices;
	}
	
	/**
	 * Copies each cluster, replacing local member indices with table rows, so addSubset can place
	 * the copies in the parent set. Example: rows {4,9,12} with local member 2 gives row 12.
	 */
	public Cluster[] getClustersWithGlobalIndices() {
		
		Cluster[] gClusters = new Cluster[m_NumClusters];
		Cluster[] clusters = getClusters();
		Cluster c;
		
		for ( int cIndex = 0; cIndex < clusters.length; ++cIndex ) {
			c = clusters[cIndex];
			gClusters[cIndex] = new Cluster( c.getClusterSize() );
			gClusters[cIndex].setId( c.getId() );
			gClusters[cIndex].setCentroid( c.getCentroid() );
			
			for ( int fIndex = 0; fIndex < c.getClusterSize(); ++fIndex ) {
				gClusters[cIndex].addFeatureIndex( fIndex, m_SubsetIndices[c.getFeatureIndex(fIndex)] );
			}
			
		}
		
		return gClusters;
	}
	
	@Override
	public double[] getFeatureValues( int index ) {
		// Get global feature index
		int globalIndex = getGlobalIndex(index);
		// Fetch feature values from the feature table
		return m_DataTable.getFeatureValues(globalIndex);
	}
	
	@Override
	protected int getGlobalIndex( int index ) {
		return m_SubsetIndices[index];
	}
	
	@Override
	public int getNumFeatures() {
		return m_SubsetIndices.length;
	}
		
}
