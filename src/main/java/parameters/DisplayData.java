package parameters;

import cluster.ClusterSet;
import cluster.ClusterSubset;
import dataLoader.DataModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import xml.ResourceData;

/**
 * The clustering on display: its clusters, regions, samples and colours, and where it is saved
 */
public class DisplayData {
	protected DataModel model;
	protected ResourceData resourceData;

	public void load(File dir) throws IOException {
		model = new DataModel(dir);
	}

	public void setDataModel(DataModel m) {
		model = m;
	}

	public void setResourceData(ResourceData rData) {
		resourceData = rData;
	}

	/**
	 * Saves the clustering to its own directory
	 */
	public void updateOutput() throws IOException {
		model.write(model.getAnalysisDir());
	}

	/**
	 * Saves the clustering to dir, which becomes its directory
	 */
	public void updateOutput(File dir) throws IOException {
		model.write(dir);
		model.setAnalysisDir(dir);
	}

	public void addClusterSubset(ClusterSubset subset, int cIndex) {
		// a cluster of one region is not split: it stays as it is
		if (subset.getNumClusters() > 1) {
			model.getClusterSet().addSubset(subset, cIndex);
		}
	}

	public void addTracks(Parameters param) throws IOException {
		model.addTracks(param);
	}

	public ClusterSet getClusterSet() {
		return model.getClusterSet();
	}

	public File getAnalysisDir() {
		return model.getAnalysisDir();
	}

	public int getKvalue() {
		return getClusterSet().getNumClusters();
	}

	public int getClusterSize(int cIndex) {
		return getClusterSet().getClusterSize(cIndex);
	}

	public double[] getCentroid(int cIndex) {
		return getClusterSet().getCentroid(cIndex);
	}

	public String getFeatureCoord(int cIndex, int fIndex) {
		return getClusterSet().getFeatureCoord(cIndex, fIndex);
	}

	public String getFeatureName(int cIndex, int fIndex) {
		return getClusterSet().getFeatureName(cIndex, fIndex);
	}

	public double[] getFeatureValues(int cIndex, int fIndex) {
		return getClusterSet().getFeatureValues(cIndex, fIndex);
	}

	public String[] getFeatureIds(int cIndex) {
		return getClusterSet().getFeatureIds(cIndex);
	}

	public int getNumBins() {
		return getClusterSet().getNumBins();
	}

	public int getNumFeatures() {
		return getClusterSet().getNumFeatures();
	}

	public int getNumSamples() {
		return getClusterSet().getNumSamples();
	}

	public String[] getSampleNames() {
		return getClusterSet().getSampleNames();
	}

	public String getSampleName(int sIndex) {
		return getSampleNames()[sIndex];
	}

	public String[] getColLabels() {
		return model.getColLabels();
	}

	public List<String> getUniqueColLabels() {
		List<String> labels = new ArrayList<String>();
		for (String label : getColLabels()) {
			if (!labels.contains(label)) {
				labels.add(label);
			}
		}
		return labels;
	}

	public String getOrg() {
		return model.getOrg();
	}

	/**
	 * What regions are searched by: "Name" where they have names, else "ID", else null
	 */
	public String getRegionLabel() {
		for (int c = 0; c < getKvalue(); c++) {
			if (getClusterSet().getFeatureNames(c) != null) {
				return "Name";
			}
		}
		for (int c = 0; c < getKvalue(); c++) {
			if (getClusterSet().getFeatureIds(c) != null) {
				return "ID";
			}
		}
		return null;
	}

	protected String[] getRegionNames(int cIndex) {
		if ("Name".equals(getRegionLabel())) {
			return getClusterSet().getFeatureNames(cIndex);
		}
		return getClusterSet().getFeatureIds(cIndex);
	}

	/**
	 * The region names (or ids) that start with query, ignoring case
	 */
	public List<String> getPossibleNames(String query) {
		List<String> names = new ArrayList<String>();
		for (int c = 0; c < getKvalue(); c++) {
			String[] cNames = getRegionNames(c);
			for (int i = 0; cNames != null && i < cNames.length; i++) {
				if (cNames[i] != null && cNames[i].toLowerCase().startsWith(query.toLowerCase())) {
					names.add(cNames[i]);
				}
			}
		}
		return names;
	}

	/**
	 * The index of the cluster holding the region of this name (or id), or -1
	 */
	public int getClusterIndex(String name) {
		for (int c = 0; c < getKvalue(); c++) {
			if (getIndexInCluster(c, name) != -1) {
				return c;
			}
		}
		return -1;
	}

	/**
	 * The index of the region of this name (or id) in its cluster, or -1
	 */
	public int getIndexInCluster(String name) {
		int c = getClusterIndex(name);
		return c == -1 ? -1 : getIndexInCluster(c, name);
	}

	protected int getIndexInCluster(int cIndex, String name) {
		String[] cNames = getRegionNames(cIndex);
		for (int i = 0; cNames != null && i < cNames.length; i++) {
			if (name.equals(cNames[i])) {
				return i;
			}
		}
		return -1;
	}
}
