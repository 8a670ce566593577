/*
 * Builds a small analysis in a temporary folder and checks what Parameters, DataModel,
 * DisplayData, ClusterSet and kMeansClusteringRun make of it. The analysis has eighteen GFF
 * regions, a bedGraph track and a fixed-step track. The checks cover clusters that follow the
 * track profiles, output files that reload to the same clustering, a split that keeps its ids when
 * saved, search by region name, the two statistics types, error messages and a track read over
 * HTTP. parameters() writes the inputs and calls prepareNewAnalysis before any DataModel is built
 * from its Parameters; newClustering() wraps that model in a DisplayData.
 */
package dataLoader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import cluster.ClusterSet;

import kMeansClustering.kMeansClusteringRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import parameters.DisplayData;
import parameters.Parameters;

public class AnalysisTest {

	/**
	 * Gives each test an empty folder that is deleted afterwards; newFile refuses a name already
	 * in it, so parameters() can run only once per folder unless the folder is recreated.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/*
	 * 18 regions of 100 bp on chr1, in three groups by i % 3: the bedGraph track is high on the first
	 * half of group 0 and the second half of group 1; the fixed-step track is high over group 2
	 */
	protected Parameters parameters(String statsType) throws Exception {
		StringBuilder gff = new StringBuilder("##gff-version 3\n");
		StringBuilder bedGraph = new StringBuilder("track name=\"marks\" type=bedGraph\n");
		StringBuilder fixed = new StringBuilder("track name=\"signal\"\n");
		for (int i = 0; i < 18; i++) {
			// GFF coordinates are 1-based and inclusive: for i = 1 the region is 1001 to 1100, 100
			// bp, and regions sit 1000 bp apart.
			int start = 1000 * i + 1;
			gff.append("chr1\ttest\tregion\t" + start + "\t" + (start + 99) + "\t.\t+\t.\tID=NM_" + i + ";Name=gene" + i + "\n");
			if (i % 3 == 0) {
				// bedGraph records are 0-based and half-open, so for i = 0 the record 0 50 with
				// value 5 covers positions 1 to 50, the first half of the region.
				bedGraph.append("chr1 " + (start - 1) + " " + (start + 49) + " " + (5 + i) + "\n");
			} else if (i % 3 == 1) {
				// For i = 1 the record 1050 1100 with value 6 covers positions 1051 to 1100, the
				// second half.
				bedGraph.append("chr1 " + (start + 49) + " " + (start + 99) + " " + (5 + i) + "\n");
			} else {
				// Ten values, 1 to 10, at steps of 10 bp, so the signal rises across the whole
				// region.
				fixed.append("fixedStep chrom=chr1 start=" + start + " step=10\n");
				for (int j = 0; j < 10; j++) {
					fixed.append(j + 1).append("\n");
				}
			}
		}
		// This chr2 section lies outside every region; globalAndRegionalStatisticsDiffer depends
		// on it.
		fixed.append("fixedStep chrom=chr2 start=1 step=10\n100\n100\n");
		Parameters p = new Parameters();
		// The order of the files sets the order of the samples; their names come from the track
		// lines, marks and signal.
		p.setDataFileNames(new String[] {write("marks.wig", bedGraph), write("signal.wig", fixed)});
		p.setColLabels(new String[] {"blue", "orange"});
		p.setOrg("hg19");
		p.setRegionsFile(new File(write("regions.gff", gff)));
		p.setAnalysisDir(new File(tmp.getRoot(), "analysis"));
		// Ten bins for each of the two tracks gives 20 values per region, the length the tests use
		// for centroids.
		p.setNumBins(10);
		p.setKvalue(3);
		p.setStatsType(statsType);
		// Reads the tracks; a data file it cannot read makes it throw an IOException naming that
		// file, as unreadableDataFileIsNamed checks.
		p.prepareNewAnalysis();
		return p;
	}

	protected String write(String name, CharSequence text) throws IOException {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.toString().getBytes());
		return f.getPath();
	}

	protected DisplayData newClustering() throws Exception {
		DisplayData data = new DisplayData();
		data.setDataModel(new DataModel(parameters("regional"), 7));
		return data;
	}

	@Test
	public void newClusteringGroupsRegionsOfTheSameProfile() throws Exception {
		DisplayData data = newClustering();
		assertEquals(3, data.getKvalue());
		assertArrayEquals(new String[] {"marks", "signal"}, data.getSampleNames());
		Set<String> seen = new HashSet<String>();
		for (int c = 0; c < 3; c++) {
			// Each cluster must hold exactly the six regions of one group.
			assertEquals(6, data.getClusterSize(c));
			String[] names = data.getClusterSet().getFeatureNames(c);
			// Names are gene followed by the index, so gene14 gives 14 and group 2.
			int group = Integer.parseInt(names[0].substring(4)) % 3;
			double[] mean = new double[20];
			for (int f = 0; f < 6; f++) {
				assertEquals(group, Integer.parseInt(names[f].substring(4)) % 3);
				// add returns false for a name already seen, so no region sits in two clusters;
				// with 18 names at the end, every region is placed.
				assertTrue(seen.add(names[f]));
				double[] v = data.getFeatureValues(c, f);
				for (int j = 0; j < 20; j++) {
					// Running per-bin mean of the six members, compared below with the stored
					// centroid.
					mean[j] += v[j] / 6;
				}
			}
			assertArrayEquals(mean, data.getCentroid(c), 1e-9);
		}
		assertEquals(18, seen.size());
		File dir = new File(tmp.getRoot(), "analysis");
		// A new clustering must have written all four output files, each of them non-empty.
		for (String f : new String[] {DataModel.MEMBERS_FILE, DataModel.VALUES_FILE, DataModel.REGION_VALUES_FILE, DataModel.SETTINGS_FILE}) {
			assertTrue(f, new File(dir, f).length() > 0);
		}
	}

	@Test
	public void openedClusteringEqualsTheSavedOne() throws Exception {
		// a decimal comma would run into the commas between the bins
		Locale locale = Locale.getDefault();
		// The default locale is global to the JVM, so it is set only around the saving and
		// restored in finally.
		Locale.setDefault(Locale.GERMANY);
		DisplayData data;
		try {
			data = newClustering();
		} finally {
			Locale.setDefault(locale);
		}
		DisplayData opened = new DisplayData();
		opened.load(new File(tmp.getRoot(), "analysis"));
		assertEquals(data.getKvalue(), opened.getKvalue());
		assertEquals("hg19", opened.getOrg());
		assertArrayEquals(new String[] {"blue", "orange"}, opened.getColLabels());
		assertArrayEquals(data.getSampleNames(), opened.getSampleNames());
		for (int c = 0; c < data.getKvalue(); c++) {
			assertEquals(data.getClusterSize(c), opened.getClusterSize(c));
			// Reloaded centroids are allowed more rounding than region values.
			assertArrayEquals(data.getCentroid(c), opened.getCentroid(c), 1e-4);
			for (int f = 0; f < data.getClusterSize(c); f++) {
				assertEquals(data.getFeatureName(c, f), opened.getFeatureName(c, f));
				assertEquals(data.getFeatureCoord(c, f), opened.getFeatureCoord(c, f));
				assertArrayEquals(data.getFeatureValues(c, f), opened.getFeatureValues(c, f), 1e-9);
			}
			assertArrayEquals(data.getFeatureIds(c), opened.getFeatureIds(c));
		}
		// The coordinate text is built from the GFF start and end: gene0 spans 1 to 100.
		assertEquals("chr1 : 1 - 100", opened.getFeatureCoord(opened.getClusterIndex("gene0"), opened.getIndexInCluster("gene0")));
	}

	@Test
	public void splitKeepsItsIdsThroughSaving() throws Exception {
		DisplayData data = newClustering();
		// The assertions below show that this run splits the cluster at index 1 into two
		// sub-clusters.
		kMeansClusteringRun run = new kMeansClusteringRun(data, 1, 2, 3);
		final String[] notified = new String[1];
		// The observer keeps the last argument it is notified with; the run must end by sending
		// clusteringComplete.
		run.addObserver((o, arg) -> notified[0] = (String) arg);
		run.run();
		assertEquals("clusteringComplete", notified[0]);
		kMeansClusteringRun again = new kMeansClusteringRun(data, 1, 2, 3);
		again.run();
		// A second run on the same data must give the same first sub-cluster.
		assertArrayEquals(run.getClusters().getClusters()[0].getFeatureIndices(), again.getClusters().getClusters()[0].getFeatureIndices());
		// the split's regions are those of the cluster
		Set<String> names = new HashSet<String>();
		for (int c = 0; c < 2; c++) {
			names.addAll(Arrays.asList(run.getClusters().getFeatureNames(c)));
		}
		assertEquals(new HashSet<String>(Arrays.asList(data.getClusterSet().getFeatureNames(1))), names);
		// Replaces cluster 1 by the two sub-clusters, so k goes from 3 to 4 and the cluster after
		// it moves up one index.
		data.addClusterSubset(run.getClusters(), 1);
		assertEquals(4, data.getKvalue());
		assertEquals(6, data.getClusterSize(1) + data.getClusterSize(2));
		String[] ids = new String[4];
		for (int c = 0; c < 4; c++) {
			ids[c] = data.getClusterSet().getClusters()[c].getId();
		}
		// Ids count from 1, so splitting the cluster with id 2 gives 2.1 and 2.2, and the last
		// cluster keeps 3.
		assertArrayEquals(new String[] {"1", "2.1", "2.2", "3"}, ids);
		// the same directory and another
		data.updateOutput();
		File copy = new File(tmp.getRoot(), "copy");
		// Writing to another directory also makes it the analysis directory.
		data.updateOutput(copy);
		assertEquals(copy, data.getAnalysisDir());
		// Both directories must load with the split in place.
		for (File dir : new File[] {new File(tmp.getRoot(), "analysis"), copy}) {
			DisplayData opened = new DisplayData();
			opened.load(dir);
			assertEquals(4, opened.getKvalue());
			assertEquals("2.2", opened.getClusterSet().getClusters()[2].getId());
			assertEquals(data.getClusterSize(2), opened.getClusterSize(2));
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void clusterWithoutRegionsIsRefused() {
		ClusterSet set = new ClusterSet(null, 2);
		// The data given here would leave a cluster without regions, and the test expects
		// IllegalArgumentException.
		set.setData(new double[2][1], new int[] {2, 0}, new int[] {0, 0}, true);
	}

	@Test
	public void regionsAreFoundByName() throws Exception {
		DisplayData data = newClustering();
		// The GFF carries both ID and Name; regions are labelled and searched by Name.
		assertEquals("Name", data.getRegionLabel());
		// The match ignores case and takes the names that start with the text: gene1 and gene10 to
		// gene17, nine in all. The result is sorted so the comparison does not depend on the order
		// returned.
		assertEquals(Arrays.asList("gene1", "gene10", "gene11", "gene12", "gene13", "gene14", "gene15", "gene16", "gene17"),
				data.getPossibleNames("Gene1").stream().sorted().collect(java.util.stream.Collectors.toList()));
		int c = data.getClusterIndex("gene4");
		int i = data.getIndexInCluster("gene4");
		assertEquals("gene4", data.getFeatureName(c, i));
		// An unknown name gives -1 from both lookups.
		assertEquals(-1, data.getClusterIndex("nothing"));
		assertEquals(-1, data.getIndexInCluster("nothing"));
	}

	@Test
	public void globalAndRegionalStatisticsDiffer() throws Exception {
		DataModel regional = new DataModel(parameters("regional"), 7);
		// Recreating the folder lets parameters() write the same file names again for the second
		// model.
		tmp.delete();
		tmp.create();
		DataModel global = new DataModel(parameters("global"), 7);
		// the fixed-step track's values on chr2 (outside the regions) count only globally
		int g = 2;
		// With 10 bins per sample, index 15 is a bin of the second track, signal, which has the
		// chr2 data; index 0 is a bin of the first track, marks, which has none.
		assertNotEquals(regional.getClusterSet().getFeatureValues(g)[15], global.getClusterSet().getFeatureValues(g)[15], 1e-3);
		assertEquals(regional.getClusterSet().getFeatureValues(g)[0], global.getClusterSet().getFeatureValues(g)[0], 1e-9);
	}

	@Test
	public void unreadableDataFileIsNamed() throws Exception {
		// Only a data file that does not exist is set; prepareNewAnalysis must throw an
		// IOException whose message names it, and fail() covers the case where it returns.
		Parameters p = new Parameters();
		p.setDataFileNames(new String[] {"/no/such/track.wig"});
		try {
			p.prepareNewAnalysis();
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("/no/such/track.wig"));
		}
	}

	@Test
	public void hostedTrackReadsLikeALocalFile() throws Exception {
		File root = new File("stubs/tracks");
		// Port 0 lets the system choose a free port on the loopback address; the handler serves
		// the file under stubs/tracks that matches the request path.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			byte[] b = Files.readAllBytes(new File(root, x.getRequestURI().getPath()).toPath());
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		server.start();
		// Points the hosted collection at this server before Parameters is created; the property
		// is cleared in finally so other tests keep the default.
		System.setProperty("atlas.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/atlas/");
		try {
			Parameters p = new Parameters();
			// With the property set, the tree's first child must be H1.
			assertEquals("H1", p.getAtlasTree("atlas").getChildAt(0).toString());
			String path = "H1/H3K4me3/H1_H3K4me3.wig.gz";
			p.setDataFileNames(new String[] {p.getAtlasUrlRoot() + path});
			p.prepareNewAnalysis();
			// The same file opened from disk is the reference for the values read over HTTP.
			gData.DataTrack local = new gData.DataTrack(new File(root, "atlas/" + path).getPath());
			// The sample name is the file name without .wig.gz.
			assertEquals("H1_H3K4me3", p.getSampleNames()[0]);
			// Compares the raw window values of chr1 4001 to 6000 from both sources.
			assertEquals(local.getDataWindow("chr1", 0, 4001, 6000).getValues(), p.getDataTracks().get(0).getDataWindow("chr1", 0, 4001, 6000).getValues());
		} finally {
			System.clearProperty("atlas.url");
			server.stop(0);
		}
	}
}
