package dataLoader;

import cluster.Cluster;
import cluster.ClusterFileParser;
import cluster.ClusterFileWriter;
import cluster.ClusterSet;
import collab.BioReader;
import collab.Feature;
import gData.DataSlice;
import gData.DataTrack;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kMeansClustering.kMeansClusteringRun;

import parameters.Parameters;

import stats.SampleStats;

/**
 * A clustering of regions by the profiles of data tracks over them: made from the Parameters of
 * a new analysis (and written to its output directory), or read from an analysis directory.
 * The directory holds the cluster members (GFF with cID) and values written by ClusterFileWriter,
 * each region's values in the members' order, and the settings needed to open it again.
 */
public class DataModel {
	public static String MEMBERS_FILE = "clusterMembers.gff";
	public static String VALUES_FILE = "clusterValues.txt";
	public static String REGION_VALUES_FILE = "regionValues.txt";
	public static String SETTINGS_FILE = "analysis.txt";

	protected Feature[] m_Features;
	protected DataTable m_DataTable;
	protected ClusterSet m_ClusterSet;
	protected String[] m_ColLabels;
	protected String m_Org;
	protected String m_StatsType;
	protected File m_AnalysisDir;

	/**
	 * A new clustering: regions x prepared tracks, binned and normalised, clustered by k-means
	 */
	public DataModel(Parameters param, int seed) throws IOException {
		if (param.getDataTracks() == null) {
			throw new IOException("The data tracks could not be read");
		}
		BioReader br = new BioReader();
		br.readGFF(param.getRegionsFile().getPath());
		m_Features = br.getFeatures();
		m_ColLabels = param.getColLabels();
		m_Org = param.getOrg();
		m_StatsType = param.getStatsType();
		m_AnalysisDir = param.getAnalysisDir();
		m_DataTable = new DataTable(m_Features, computeSlices(m_Features, param), param.getSampleNames(), param.getNumBins());
		m_ClusterSet = new ClusterSet(m_DataTable, Math.min(param.getKvalue(), m_Features.length));
		kMeansClusteringRun.cluster(m_ClusterSet, seed);
		write(m_AnalysisDir);
	}

	/**
	 * A clustering read from an analysis directory
	 */
	public DataModel(File dir) throws IOException {
		ClusterFileParser p = new ClusterFileParser();
		p.parseClusters(new File(dir, VALUES_FILE), new File(dir, MEMBERS_FILE));
		m_Features = p.getFeatures();
		for (String line : Files.readAllLines(new File(dir, SETTINGS_FILE).toPath())) {
			String[] kv = line.split("=", 2);
			if (kv[0].equals("org")) {
				m_Org = kv[1].isEmpty() ? null : kv[1];
			} else if (kv[0].equals("stats")) {
				m_StatsType = kv[1];
			} else if (kv[0].equals("colors")) {
				m_ColLabels = kv[1].split(",");
			}
		}
		List<String> lines = Files.readAllLines(new File(dir, REGION_VALUES_FILE).toPath());
		double[][] values = new double[lines.size()][];
		for (int i = 0; i < values.length; i++) {
			String[] fields = lines.get(i).split(",");
			values[i] = new double[fields.length];
			for (int j = 0; j < fields.length; j++) {
				values[i][j] = Double.parseDouble(fields[j]);
			}
		}
		m_AnalysisDir = dir;
		m_DataTable = new DataTable(m_Features, values, p.getSampleNames(), p.getNumBins());
		m_ClusterSet = new ClusterSet(m_DataTable, p.getKvalue());
		m_ClusterSet.setData(p.getClusterCentroids(), p.getClusterSizes(), p.getClusterIndices(), p.getClusterNames(), false);
	}

	/**
	 * Each region's DataSlice over the prepared tracks, binned and normalised ("exp") with the
	 * stats of each sample: its values inside the regions ("regional") or all its values ("global")
	 */
	public static List<DataSlice> computeSlices(Feature[] features, Parameters param) throws IOException {
		List<DataTrack> tracks = param.getDataTracks();
		List<DataSlice> slices = new ArrayList<DataSlice>(features.length);
		for (Feature f : features) {
			int strand = "-".equals(f.getStrand()) ? 1 : 0;
			DataSlice slice = new DataSlice(f.getSeqName(), strand, f.getStart(), f.getEnd());
			for (DataTrack t : tracks) {
				slice.addDataWindow(t.getDataWindow(f.getSeqName(), strand, f.getStart(), f.getEnd()));
			}
			slices.add(slice);
		}
		List<SampleStats> stats = new ArrayList<SampleStats>(tracks.size());
		for (int s = 0; s < tracks.size(); s++) {
			SampleStats sStats = new SampleStats(tracks.get(s).getSampleName());
			if (param.getStatsType().equals("global")) {
				tracks.get(s).addAllValues(sStats);
			} else {
				for (DataSlice slice : slices) {
					sStats.addData(slice.getDataWindow(s).getValues());
				}
			}
			sStats.calculateStats();
			stats.add(sStats);
		}
		List<DataSlice> nSlices = new ArrayList<DataSlice>(slices.size());
		for (DataSlice slice : slices) {
			nSlices.add(slice.computeDataValues(param.getNumBins(), false, "exp", stats));
		}
		return nSlices;
	}

	/**
	 * Adds the prepared tracks of param as further samples, computed over the clustered regions
	 * as the others were; the centroids get the means of their members' new values
	 */
	public void addTracks(Parameters param) throws IOException {
		param.setNumBins(getNumBins());
		param.setStatsType(m_StatsType);
		List<DataSlice> slices = computeSlices(m_Features, param);
		double[][] values = new double[slices.size()][];
		for (int i = 0; i < values.length; i++) {
			values[i] = DataTable.toArray(slices.get(i).getAllValues());
		}
		for (Cluster c : m_ClusterSet.getClusters()) {
			double[] old = c.getCentroid();
			double[] centroid = new double[old.length + values[0].length];
			System.arraycopy(old, 0, centroid, 0, old.length);
			for (int gIndex : c.getFeatureIndices()) {
				for (int j = 0; j < values[gIndex].length; j++) {
					centroid[old.length + j] += values[gIndex][j] / c.getClusterSize();
				}
			}
			c.setCentroid(centroid);
		}
		m_DataTable.addSamples(param.getSampleNames(), values);
		String[] labels = new String[m_ColLabels.length + param.getColLabels().length];
		System.arraycopy(m_ColLabels, 0, labels, 0, m_ColLabels.length);
		System.arraycopy(param.getColLabels(), 0, labels, m_ColLabels.length, param.getColLabels().length);
		m_ColLabels = labels;
	}

	/**
	 * Writes the clustering to dir
	 */
	public void write(File dir) throws IOException {
		dir.mkdirs();
		new ClusterFileWriter().writeClusters(m_Features, m_ClusterSet, new File(dir, MEMBERS_FILE).getPath(),
				new File(dir, VALUES_FILE).getPath());
		PrintWriter values = new PrintWriter(new File(dir, REGION_VALUES_FILE));
		for (Cluster c : m_ClusterSet.getClusters()) {
			for (int gIndex : c.getFeatureIndices()) {
				double[] v = m_DataTable.getFeatureValues(gIndex);
				for (int j = 0; j < v.length; j++) {
					values.print((j > 0 ? "," : "") + v[j]);
				}
				values.println();
			}
		}
		values.close();
		PrintWriter settings = new PrintWriter(new File(dir, SETTINGS_FILE));
		settings.println("org=" + (m_Org == null ? "" : m_Org));
		settings.println("stats=" + m_StatsType);
		settings.println("colors=" + String.join(",", m_ColLabels));
		settings.close();
	}

	public ClusterSet getClusterSet() {
		return m_ClusterSet;
	}

	public File getAnalysisDir() {
		return m_AnalysisDir;
	}

	public void setAnalysisDir(File dir) {
		m_AnalysisDir = dir;
	}

	public String[] getColLabels() {
		return m_ColLabels;
	}

	public String getOrg() {
		return m_Org;
	}

	public int getNumBins() {
		return m_DataTable.getNumBins();
	}
}
