/*
 * Holds the settings of a new analysis: the data files, the sample names and colours, the
 * reference genome, the regions file, the output folder, the bin count, k and the statistics type.
 * prepareNewAnalysis turns the file names into DataTrack objects and fills in any missing sample
 * names and colours. It must run after setDataFileNames and before getDataTracks, which returns
 * null until then. The catalogue lookups for atlas and encode are passed on to a ResourceData read
 * when the object is built. cleanDir is separate and works on any folder given.
 */
package parameters;

import gData.DataTrack;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import xml.ResourceData;

/**
 * The choices of a new analysis (data tracks, samples, colours, reference genome, regions,
 * output directory, bins, k, statistics) and the tracks read for it.
 */
public class Parameters {
	/**
	 * These start values seed the matching fields and are also what the getDefault methods return,
	 * so a caller can restore them after a setter has run.
	 */
	protected static int DEFAULT_K = 5;
	protected static int DEFAULT_NUM_BINS = 10;
	protected static String DEFAULT_STATS_TYPE = "regional";
	protected static String DEFAULT_COLOR = "blue";

	/**
	 * The ResourceData constructor parses /resources/tracks.xml right away and throws
	 * IllegalStateException if it cannot, so building a Parameters fails when the catalogue is
	 * missing.
	 */
	protected ResourceData resourceData = new ResourceData();
	protected String[] dataFileNames;
	/**
	 * sampleNames and colLabels run parallel to dataFileNames, entry for entry; an array passed in
	 * must be at least as long, because the loop indexes it up to dataFileNames.length - 1.
	 */
	protected String[] sampleNames;
	protected String[] colLabels;
	protected String org;
	protected File regionsFile;
	protected File analysisDir;
	protected int numBins = DEFAULT_NUM_BINS;
	protected int kValue = DEFAULT_K;
	protected String statsType = DEFAULT_STATS_TYPE;
	protected boolean includeZeros = false;
	protected List<DataTrack> dataTracks;

	/**
	 * Reads the data tracks, a URL track after downloading it to a local temporary file.
	 * Sample names and colours not given come from the tracks and the default colour.
	 * @throws IOException naming a data file that cannot be read
	 */
	public void prepareNewAnalysis() throws IOException {
		List<DataTrack> tracks = new ArrayList<DataTrack>(dataFileNames.length);
		// A missing array is created with every entry null, so every sample then takes its name
		// from the track and its colour from DEFAULT_COLOR.
		if (sampleNames == null) {
			sampleNames = new String[dataFileNames.length];
		}
		if (colLabels == null) {
			colLabels = new String[dataFileNames.length];
		}
		for (int i = 0; i < dataFileNames.length; i++) {
			String fn = dataFileNames[i];
			// Any name containing "://" is handled as a URL; any other name goes to DataTrack
			// unchanged as a local path.
			if (fn.contains("://")) {
				try (InputStream in = new URL(fn).openStream()) {
					Path dir = Files.createTempDirectory("track");
					Path local = dir.resolve(fn.substring(fn.lastIndexOf('/') + 1));
					Files.copy(in, local, StandardCopyOption.REPLACE_EXISTING);
					// deleted at exit in reverse order: the file, then its folder
					dir.toFile().deleteOnExit();
					local.toFile().deleteOnExit();
					fn = local.toString();
				} catch (IOException e) {
					// The message reports the name as given, such as the URL, rather than the
					// temporary path; the cause's own message is not carried over.
					throw new IOException("Cannot read file: " + dataFileNames[i]);
				}
			}
			DataTrack track = new DataTrack(fn);
			tracks.add(track);
			if (sampleNames[i] == null) {
				sampleNames[i] = track.getSampleName();
			}
			if (colLabels[i] == null) {
				colLabels[i] = DEFAULT_COLOR;
			}
		}
		// The list is only assigned once every track has been read, so an exception midway leaves
		// the earlier dataTracks in place, although some sample names and colours may already be
		// filled.
		dataTracks = tracks;
	}

	/**
	 * Empties the output directory
	 */
	public void cleanDir(File dir) {
		// listFiles returns null for a path that is not a readable folder, and then nothing is
		// deleted.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// A subfolder is emptied first because File.delete does not remove a folder that still
			// has entries; dir itself is kept.
			if (f.isDirectory()) {
				cleanDir(f);
			}
			f.delete();
		}
	}

	public DefaultMutableTreeNode getAtlasTree(String collection) {
		// The root node is named after the collection, and each child element becomes a child
		// node.
		return resourceData.getTree(collection);
	}

	public String getAtlasUrlRoot() {
		// A system property named "atlas.url" replaces the catalogue's URL root.
		return resourceData.getUrlRoot("atlas");
	}

	public String getEncodeUrlRoot() {
		return resourceData.getUrlRoot("encode");
	}

	public String getAtlasReference() {
		return resourceData.getReference("atlas");
	}

	public List<DataTrack> getDataTracks() {
		return dataTracks;
	}

	public int getDefaultK() {
		return DEFAULT_K;
	}

	public int getDefaultNumBins() {
		return DEFAULT_NUM_BINS;
	}

	public String getDefaultStatsType() {
		return DEFAULT_STATS_TYPE;
	}

	public void setDataFileNames(String[] fns) {
		dataFileNames = fns;
	}

	public String[] getSampleNames() {
		return sampleNames;
	}

	public void setSampleNames(String[] names) {
		sampleNames = names;
	}

	public String[] getColLabels() {
		return colLabels;
	}

	public void setColLabels(String[] labels) {
		colLabels = labels;
	}

	public String getOrg() {
		return org;
	}

	public void setOrg(String o) {
		org = o;
	}

	public File getRegionsFile() {
		return regionsFile;
	}

	public void setRegionsFile(File f) {
		regionsFile = f;
	}

	public File getAnalysisDir() {
		return analysisDir;
	}

	public void setAnalysisDir(File dir) {
		analysisDir = dir;
	}

	public int getNumBins() {
		return numBins;
	}

	public void setNumBins(int n) {
		numBins = n;
	}

	public int getKvalue() {
		return kValue;
	}

	public void setKvalue(int k) {
		kValue = k;
	}

	public String getStatsType() {
		return statsType;
	}

	public void setStatsType(String type) {
		statsType = type;
	}

	public boolean getIncludeZerosState() {
		return includeZeros;
	}
}
