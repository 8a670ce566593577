/*
 * Runs k-means on one cluster of the displayed clustering, as a Runnable, and notifies observers
 * with "clusteringComplete" when done. run builds a subset of the chosen cluster, clusters its
 * features in place, then notifies; getClusters returns null until run has assigned the subset.
 * cluster seeds centroids from shuffled features, then alternates assignment, empty-cluster refill
 * and mean update until no feature moves or MAX_ITERATIONS passes, and writes the results back
 * with setData.
 */
package kMeansClustering;

import cluster.ClusterSet;
import cluster.ClusterSubset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Random;

import parameters.DisplayData;

/**
 * Splits a cluster into k by k-means, then notifies its observers with "clusteringComplete"
 */
public class kMeansClusteringRun extends Observable implements Runnable {
	protected static int MAX_ITERATIONS = 100;

	protected DisplayData m_Data;
	protected int m_ClusterIndex;
	protected int m_K;
	protected int m_Seed;
	protected ClusterSubset m_Clusters;

	public kMeansClusteringRun(DisplayData data, int cIndex, int k, int seed) {
		m_Data = data;
		m_ClusterIndex = cIndex;
		m_K = k;
		m_Seed = seed;
	}

	@Override
	public void run() {
		// k is capped at the cluster's size, so seeding from order.get(c) has enough features; a
		// cluster of 3 with k 5 asks for 3.
		m_Clusters = m_Data.getClusterSet().getSubset(m_ClusterIndex, Math.min(m_K, m_Data.getClusterSize(m_ClusterIndex)));
		cluster(m_Clusters, m_Seed);
		setChanged();
		notifyObservers("clusteringComplete");
	}

	public ClusterSubset getClusters() {
		return m_Clusters;
	}

	/**
	 * Clusters the features of the set into its number of clusters by k-means, starting from
	 * features chosen at random with the seed; the clusters are sorted by size
	 */
	public static void cluster(ClusterSet set, int seed) {
		int n = set.getNumFeatures();
		int k = set.getNumClusters();
		double[][] points = new double[n][];
		for (int i = 0; i < n; i++) {
			points[i] = set.getFeatureValues(i);
		}
		List<Integer> order = new ArrayList<Integer>(n);
		for (int i = 0; i < n; i++) {
			order.add(i);
		}
		// The same seed gives the same starting centroids, so runs repeat.
		Collections.shuffle(order, new Random(seed));
		double[][] centroids = new double[k][];
		for (int c = 0; c < k; c++) {
			// Cloned, as the mean step zeroes each centroid.
			centroids[c] = points[order.get(c)].clone();
		}
		int[] cIndices = new int[n];
		// -1 matches no cluster, so the first pass always counts as a change.
		Arrays.fill(cIndices, -1);
		int[] cSizes = new int[k];
		boolean changed = true;
		for (int iter = 0; changed && iter < MAX_ITERATIONS; iter++) {
			changed = false;
			for (int i = 0; i < n; i++) {
				int nearest = 0;
				for (int c = 1; c < k; c++) {
					if (distance(points[i], centroids[c]) < distance(points[i], centroids[nearest])) {
						nearest = c;
					}
				}
				if (cIndices[i] != nearest) {
					cIndices[i] = nearest;
					changed = true;
				}
			}
			// an empty cluster takes the feature farthest from its centroid
			Arrays.fill(cSizes, 0);
			for (int i = 0; i < n; i++) {
				cSizes[cIndices[i]]++;
			}
			for (int c = 0; c < k; c++) {
				if (cSizes[c] == 0) {
					int farthest = -1;
					for (int i = 0; i < n; i++) {
						// Only clusters of two or more give up a member, so the donor never
						// empties.
						if (cSizes[cIndices[i]] > 1 && (farthest == -1 || distance(points[i], centroids[cIndices[i]])
								> distance(points[farthest], centroids[cIndices[farthest]]))) {
							farthest = i;
						}
					}
					cSizes[cIndices[farthest]]--;
					cIndices[farthest] = c;
					cSizes[c] = 1;
					changed = true;
				}
			}
			// centroids are the means of their members
			for (int c = 0; c < k; c++) {
				Arrays.fill(centroids[c], 0);
			}
			for (int i = 0; i < n; i++) {
				for (int j = 0; j < points[i].length; j++) {
					// Dividing each term by the size sums to the mean: values 4 and 6 in a cluster
					// of 2 give 2 + 3 = 5.
					centroids[cIndices[i]][j] += points[i][j] / cSizes[cIndices[i]];
				}
			}
		}
		set.setData(centroids, cSizes, cIndices, true);
	}

	/**
	 * Squared Euclidean distance; skipping the root keeps the nearest-centroid order.
	 */
	protected static double distance(double[] a, double[] b) {
		double d = 0;
		for (int j = 0; j < a.length; j++) {
			d += (a[j] - b[j]) * (a[j] - b[j]);
		}
		return d;
	}
}
