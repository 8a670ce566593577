/*
 * Holds a partition of a DataTable's features into clusters; each Cluster carries an id, a
 * centroid and the indices of its member features. setData builds the clusters from flat arrays,
 * and getSubset wraps one cluster's members as a ClusterSubset with its own cluster count.
 * addSubset puts that subset's clusters in place of the original cluster. Every feature lookup
 * passes through getGlobalIndex, which returns its argument here and which ClusterSubset overrides
 * to map local positions to table rows.
 */
package cluster;

import dataLoader.DataTable;

import java.util.Arrays;

public class ClusterSet {

	protected DataTable m_DataTable;
	protected int m_NumClusters;
	/**
	 * Null until setClusters or setData runs; getCentroid checks for this, but the other accessors
	 * do not.
	 */
	protected Cluster[] m_Clusters;
	
	
	public ClusterSet( DataTable dt, int numClusters ) {
		m_DataTable = dt;
		m_NumClusters = numClusters;
	}
	
	/**
	 * This function replaces the target cluster with the specified clusters.
	 * @param cSubset
	 * @param targetIndex
	 */
	public void addSubset( ClusterSubset cSubset, int targetIndex ) {
		
		// Create a larger array for the clusters
		int newNumClusters = m_NumClusters + cSubset.getNumClusters() - 1;
		// Example: 5 clusters, with a 3-cluster subset replacing one of them, gives 5 + 3 - 1 = 7.
		Cluster[] newClusters = new Cluster[newNumClusters];
		
		int newClusterIndex = 0;
		for ( int cIndex = 0; cIndex < m_NumClusters; ++cIndex ) {
			// Only one cluster is replaced, so at the target newClusterIndex still equals cIndex,
			// and cIndex+i is the next free slot.
			if ( targetIndex == cIndex ) {
				// Instead of inserting the target cluster, insert the new clusters
				String rootId = m_Clusters[cIndex].getId();
				// Update the cluster ids
				Cluster[] clustersToInsert = cSubset.getClustersWithGlobalIndices();
				for ( int i = 0; i < clustersToInsert.length; ++i ) {
					// The inserted ids extend the replaced id: target "3" with three subclusters
					// gives "3.1", "3.2" and "3.3".
					clustersToInsert[i].setId( rootId + "." + Integer.toString(i+1) );
					newClusters[cIndex+i] = clustersToInsert[i];
				}
				newClusterIndex += clustersToInsert.length;
			} else {
				newClusters[newClusterIndex] = m_Clusters[cIndex];
				++newClusterIndex;
			}
		}
		
		m_Clusters = newClusters;
		m_NumClusters = newNumClusters;
		
		
	}
	
	public double[] getCentroid( int cIndex ) {
		if ( m_Clusters == null ) {
			return null;
		}
		return m_Clusters[cIndex].getCentroid();
	}
	
	public Cluster[] getClusters() {
		return m_Clusters;
	}
	
	public int getClusterSize( int cIndex ) {
		return m_Clusters[cIndex].getFeatureIndices().length;
	}
	
	public String getFeatureCoord( int cIndex, int fIndex ) {
		int gIndex = getGlobalIndex( m_Clusters[cIndex].getFeatureIndex( fIndex ) );
		return m_DataTable.getFeatureCoord( gIndex );
	}
	
	public String getFeatureName( int cIndex, int fIndex ) {
		int gIndex = getGlobalIndex( m_Clusters[cIndex].getFeatureIndex( fIndex ) );
		return m_DataTable.getFeatureName( gIndex );
	}
	
	public String[] getFeatureNames( int cIndex ) {
		int[] gIndices = m_Clusters[cIndex].getFeatureIndices();
		String[] cNames = new String[gIndices.length];
		int gIndex;
		int count = 0;
		for ( int i = 0; i < gIndices.length; ++i ) {
			gIndex = getGlobalIndex( gIndices[i] );
			cNames[i] = m_DataTable.getFeatureName( gIndex );
			if ( cNames[i] != null )
				count++;
		}
		// Returns null rather than an array of nulls when no member has a name; getFeatureIds does
		// the same for ids.
		if ( count == 0 ) cNames = null;
		return cNames;
	}
	
	public String[] getFeatureIds( int cIndex ) {
		int[] gIndices = m_Clusters[cIndex].getFeatureIndices();
		String[] cIds = new String[gIndices.length];
		int gIndex;
		int count = 0;
		for ( int i = 0; i < gIndices.length; ++i ) {
			gIndex = getGlobalIndex( gIndices[i] );
			cIds[i] = m_DataTable.getFeatureId( gIndex );
			if ( cIds[i] != null )
				count++;
		}
		if ( count == 0 ) cIds = null;
		return cIds;
	}
	
	public double[] getFeatureValues( int gIndex ) {
		return m_DataTable.getFeatureValues( gIndex );
	}
	
	public double[] getFeatureValues( int cIndex, int fIndex ) {
		int gIndex = getGlobalIndex( m_Clusters[cIndex].getFeatureIndex( fIndex ) );
		return m_DataTable.getFeatureValues( gIndex );
	}
	
	// the index in the data table of the feature at index in this set
	protected int getGlobalIndex( int index ) {
		return index;
	}
	
	public int getNumBins() {
		return m_DataTable.getNumBins();
	}
	
	public int getNumClusters() {
		return m_NumClusters;
	}
	
	public int getNumFeatures() {
		return m_DataTable.getNumFeatures();
	}
	
	public int getNumSamples() {
		return m_DataTable.getNumSamples();
	}

	public String[] getSampleNames() {
		return m_DataTable.getSampleNames();
	}
	
	public ClusterSubset getSubset( int cIndex, int subsetK ) {
		// The subset receives this cluster's member index array, so its local index i stands for
		// table row featureIndices[i].
		ClusterSubset cSubset = new ClusterSubset( m_DataTable, m_Clusters[cIndex].getFeatureIndices(), subsetK );
		return cSubset;
	}
	
	public void setClusters( Cluster[] c ) {
		// Only an array of exactly m_NumClusters clusters is accepted.
		if ( c.length != m_NumClusters )
			throw new IllegalArgumentException( "ClusterSet: Unexpected number of clusters: "+c.length);
		m_Clusters = c;
	}
	
	public void setData( double[][] centroids, int[] cSizes, int[] cIndices, boolean toSort ) {
		setData( centroids, cSizes, cIndices, null, toSort );
	}
	
	/**
	 * cIndices[g] is the cluster of table row g. Each cluster is created at its first member with
	 * capacity cSizes[c], and counter[c] is its next free slot. Example: cIndices {1,0,1} and
	 * cSizes {1,2} give cluster 0 = [1] and cluster 1 = [0,2]. Any exception is rethrown as
	 * IllegalArgumentException.
	 */
	public void setData( double[][] centroids, int[] cSizes, int[] cIndices, String[] cNames, boolean toSort ) {
		if ( centroids.length != m_NumClusters )
			throw new IllegalArgumentException( "ClusterSet: Unexpected number of centroids: "+centroids.length);
		try {
			m_Clusters = new Cluster[m_NumClusters];
			int cIndex;
			int gIndex;
			int[] counter = new int[cSizes.length];
			Arrays.fill( counter, 0 );
			for ( gIndex = 0; gIndex < cIndices.length; ++gIndex ) {
				cIndex = cIndices[gIndex];
				if ( m_Clusters[cIndex] == null ) {
					m_Clusters[cIndex] = new Cluster( cSizes[cIndex] );
					// Set centroid
					m_Clusters[cIndex].setCentroid( centroids[cIndex] );
					// Set id
					if ( cNames != null )
						m_Clusters[cIndex].setId( cNames[cIndex] );
					else
						m_Clusters[cIndex].setId( Integer.toString(cIndex+1) );
				}
				m_Clusters[cIndex].addFeatureIndex( counter[cIndex], gIndex );
				++counter[cIndex];
			}
			if ( toSort ) {
				// Sorting uses Cluster's natural ordering. The ids are then renumbered 1..k, which
				// replaces any cNames that were given.
				Arrays.sort( m_Clusters );
				// Rename the clusters
				for ( int i = 0; i < m_Clusters.length; ++i ) {
					m_Clusters[i].setId( Integer.toString(i+1) );
				}
			}
		} catch( Exception e ) {
			throw new IllegalArgumentException( "ClusterSet: Unexpected cluster data", e );
		}
	}
	
}
