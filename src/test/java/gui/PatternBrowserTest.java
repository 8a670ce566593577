/*
 * Drives the program's main window and its drawing panel from the test thread, then checks
 * DisplayData and the display state. Mostly it builds mouse events at positions read from
 * DisplayParameters and passes them to the panel's handlers, or it clicks menu items. start()
 * creates the window on the event thread and waits until a frame is drawn and the layout has
 * settled, so those positions hold; stop() disposes of the windows. waitFor polls a condition
 * within a time limit, and settle gives a running draw time to end before the display is reloaded.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dataLoader.DataModel;

import parameters.DisplayParameters;

/*
 * The program's window and its actions (needs a display: xvfb-run)
 */
public class PatternBrowserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Created in start(); gui is its drawing panel, and frame is set only by linkRecordingGui,
	 * which is why stop() checks for null.
	 */
	protected PatternBrowser browser;
	protected PatternBrowserGUI gui;
	protected JFrame frame;

	@Before
	public void start() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			browser = new PatternBrowser();
			browser.setVisible(true);
		});
		gui = browser.m_Gui;
		// Events are sent at positions taken from dParam, so the test waits until a frame is drawn
		// and dParam has the panel's final size.
		waitFor(() -> gui.frameCount > 0 && gui.getWidth() > 200 && gui.dParam.getWidth() == gui.getWidth() && gui.dParam.getHeight() == gui.getHeight());
	}

	@After
	public void stop() throws Exception {
		for (JFrame f : new JFrame[] {browser, frame}) {
			if (f != null) {
				f.dispose();
			}
		}
	}

	// lets a draw in progress end: setAnalyses waits for a draw that it asks for
	static void settle() throws InterruptedException {
		Thread.sleep(300);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 200 tries 25 ms apart, about 5 seconds; the assertion calls the condition once
		// more, so a timeout fails the test.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(25);
		}
		assertTrue(condition.call());
	}

	MouseEvent event(PatternBrowserGUI g, int id, float x, float y, boolean popup) {
		// Modifiers 0 and one click; a popup event uses the third button. Positions are cut to
		// whole pixels.
		return new MouseEvent(g, id, System.currentTimeMillis(), 0, (int) x, (int) y, 1, popup, popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1);
	}

	// the GUI in a window of its own, its links recorded
	PatternBrowserGUI linkRecordingGui(final List<String> links) throws Exception {
		final PatternBrowserGUI[] g = new PatternBrowserGUI[1];
		SwingUtilities.invokeAndWait(() -> {
			// link is overridden to record each URL instead of opening it.
			g[0] = new PatternBrowserGUI(1) {
				private static final long serialVersionUID = 1L;

				@Override
				public void link(String url) {
					links.add(url);
				}
			};
			frame = new JFrame();
			frame.add(g[0]);
			frame.setSize(1100, 800);
			// init runs once the panel is in the frame and before the frame is shown.
			g[0].init();
			frame.setVisible(true);
		});
		// The same wait as in start(), for this panel.
		waitFor(() -> g[0].frameCount > 0 && g[0].getWidth() > 200 && g[0].dParam.getWidth() == g[0].getWidth());
		return g[0];
	}

	@Test
	public void introIconsHoverAndOpenTheExample() throws Exception {
		assertTrue(gui.introScreenIsDisplayed());
		DisplayParameters p = gui.dParam;
		// Five pixels inside the icon, so the hover state names it.
		gui.mouseMoved(event(gui, MouseEvent.MOUSE_MOVED, p.getNewIcon_x() + 5, p.getNewIcon_y() + 5, false));
		assertEquals("new", gui.dState.getMouseoverIcon());
		settle();
		// Clicking the example icon loads the bundled example: 3 clusters of 20 regions in all,
		// searched by Name.
		gui.dispatchEvent(event(gui, MouseEvent.MOUSE_CLICKED, p.getExampleIcon_x() + 5, p.getExampleIcon_y() + 5, false));
		assertFalse(gui.introScreenIsDisplayed());
		assertEquals(3, gui.getDisplayData().getKvalue());
		assertEquals(20, gui.getDisplayData().getNumFeatures());
		assertEquals("Find region by Name:", browser.m_SearchLabel.getText());
	}

	static <T> T find(Container c, Class<T> type) {
		// Depth-first in component order; the first match wins, and null means none.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			} else if (child instanceof Container && find((Container) child, type) != null) {
				return find((Container) child, type);
			}
		}
		return null;
	}

	@Test
	public void newClusteringThroughTheWizardIsDrawn() throws Exception {
		// Queued rather than waited on, so this thread can look for the wizard dialog while the
		// call is still going.
		SwingUtilities.invokeLater(() -> browser.newClustering());
		final JDialog[] dialog = new JDialog[1];
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					// The last showing dialog in the window list is taken.
					dialog[0] = (JDialog) w;
				}
			}
			return dialog[0] != null;
		});
		InputDataPanel input = find(dialog[0].getContentPane(), InputDataPanel.class);
		RegionsPanel regions = find(dialog[0].getContentPane(), RegionsPanel.class);
		SettingsPanel settings = find(dialog[0].getContentPane(), SettingsPanel.class);
		JButton next = input.getWizard().m_NextButton;
		// three regions, fewer than the default number of clusters
		File gff = tmp.newFile("regions.gff");
		Files.write(gff.toPath(), Files.readAllLines(new File("stubs/tracks/regions.gff").toPath()).subList(0, 4));
		// All wizard steps run in one block on the event thread: two tracks, Next, the regions
		// file, Next, then the output directory.
		SwingUtilities.invokeAndWait(() -> {
			input.addDataRow("stubs/tracks/atlas/H1/H3K4me3/H1_H3K4me3.wig.gz");
			input.addDataRow("stubs/tracks/encode/K562/K562_DNase.bigWig");
			input.updateNextButton();
			next.doClick();
			regions.setRegionsFile(gff);
			next.doClick();
			settings.m_CurrentAnalysisDirSelection = new File(tmp.getRoot(), "new");
			settings.updateNextButton();
		});
		settle();
		// Finish is queued too, and the test waits until the panel has data.
		SwingUtilities.invokeLater(() -> next.doClick());
		waitFor(() -> gui.getDisplayData() != null);
		assertFalse(dialog[0].isShowing());
		assertFalse(gui.introScreenIsDisplayed());
		// Three regions in three clusters, so each cluster holds one region.
		assertEquals(3, gui.getDisplayData().getKvalue());
		assertEquals(2, gui.getDisplayData().getNumSamples());
		assertEquals(3, gui.getDisplayData().getNumFeatures());
		assertTrue(new File(tmp.getRoot(), "new/" + DataModel.MEMBERS_FILE).exists());
		// clusters of equal size: their sizes are drawn on one level line
		settle();
		DisplayParameters p = gui.dParam;
		// x lies one and a half cluster widths past the start of the size bar, at the bar's top;
		// the test expects this colour value there.
		assertEquals(0xff646464, gui.get((int) (p.getSizeBar_x() + p.getClusterWidth() * 1.5f), (int) p.getSizeBar_y()));
	}

	@Test
	public void clusterRegionsScrollingAndSplitting() throws Exception {
		settle();
		browser.openExample();
		DisplayParameters p = gui.dParam;
		float y = p.getClusterBoxOffset_y() + 5;
		// Pressing five pixels inside the first cluster box selects cluster 0.
		gui.mousePressed(event(gui, MouseEvent.MOUSE_PRESSED, p.getClusterBoxOffset_x() + 5, y, false));
		assertEquals(0, gui.dState.getClusterSelected());
		// hovering a region gives its coordinates and sample
		gui.mouseMoved(event(gui, MouseEvent.MOUSE_MOVED, p.getBrowserBoxOffset_x() + p.getFeatureWidth() * 1.5f,
				p.getBrowserBoxOffset_y() + p.getBrowserSampleHeight() * 1.5f, false));
		// The hover point sits one and a half region widths and sample heights into the browser
		// box: the middle of the second region column and the second sample row, so region 1 of
		// cluster 0 and sample 1.
		assertEquals(gui.getDisplayData().getFeatureCoord(0, 1), gui.dState.getMouseoverCoordinate());
		assertEquals(gui.getDisplayData().getSampleName(1), gui.getCurrentSampleName());
		// the arrows and the bar scroll
		gui.mouseClicked(event(gui, MouseEvent.MOUSE_CLICKED, p.getRightArrow_x() + 2, p.getRightArrow_y() + 2, false));
		// A click just inside the right arrow moves the first shown region on by one.
		assertEquals(1, gui.dState.getFeatureIndexInCluster());
		// The left arrow moves it back to 0.
		gui.mouseClicked(event(gui, MouseEvent.MOUSE_CLICKED, p.getLeftArrow_x() - 2, p.getLeftArrow_y() + 2, false));
		assertEquals(0, gui.dState.getFeatureIndexInCluster());
		// Pressing at the bar's right end scrolls to the last page, whose first index is the
		// cluster size less the number of regions shown.
		gui.mousePressed(event(gui, MouseEvent.MOUSE_PRESSED, p.getScrollBar_x() + p.getScrollBarWidth() - 1, p.getScrollBar_y() + 2, false));
		assertEquals(gui.getDisplayData().getClusterSize(0) - p.getDisplayFeatureCount(), gui.dState.getFeatureIndexInCluster());
		gui.mouseReleased(event(gui, MouseEvent.MOUSE_RELEASED, p.getScrollBar_x() + p.getScrollBarWidth() - 1, p.getScrollBar_y() + 2, false));
		// split the selected cluster
		int size = gui.getDisplayData().getClusterSize(0);
		((JMenuItem) gui.clusterMenu.getComponent(0)).doClick();
		// The first cluster menu item splits the selected cluster; the test waits because k
		// reaches 4 only after the click returns.
		waitFor(() -> gui.getDisplayData().getKvalue() == 4);
		assertEquals(size, gui.getDisplayData().getClusterSize(0) + gui.getDisplayData().getClusterSize(1));
		// Cluster 1 splits into 1.1 and 1.2, which take indices 0 and 1.
		assertEquals("1.2", gui.getDisplayData().getClusterSet().getClusters()[1].getId());
		// a cluster of one region stays as it is, and the display carries on
		gui.recordClusterSelection(3);
		((JMenuItem) gui.clusterMenu.getComponent(0)).doClick();
		// Waits until no update is pending and cluster 3 is no longer in progress; the ids are now
		// 1.1, 1.2, 2 and 3, so index 3 holds id 3.
		waitFor(() -> gui.dState.getClusterToUpdate() == null && !gui.dState.isClusterInProgress(3));
		assertEquals(4, gui.getDisplayData().getKvalue());
		assertEquals("3", gui.getDisplayData().getClusterSet().getClusters()[3].getId());
	}

	@Test
	public void goAnalysisAndGenomeBrowserLinks() throws Exception {
		List<String> links = new ArrayList<String>();
		PatternBrowserGUI g = linkRecordingGui(links);
		File example = tmp.newFolder("example");
		// Copies the bundled example into a folder of its own, so that its files can be edited
		// below.
		for (String fn : PatternBrowser.EXAMPLE_FILES) {
			String text = new String(PatternBrowser.class.getResourceAsStream("/example/" + fn).readAllBytes());
			Files.write(new File(example, fn).toPath(), text.getBytes());
		}
		g.hideIntroScreen();
		settle();
		g.setAnalyses(example);
		g.recordClusterSelection(2);
		((JMenuItem) g.clusterMenu.getComponent(1)).doClick();
		String[] ids = g.getDisplayData().getFeatureIds(2);
		// The second cluster menu item, clicked above, must have built the link from cluster 2's
		// region ids joined by commas.
		assertEquals("http://david.abcc.ncifcrf.gov/api.jsp?type=REFSEQ_MRNA&ids=" + String.join(",", ids) + "&tool=summary", links.get(0));
		g.dState.setMouseoverCoordinate(g.getDisplayData().getFeatureCoord(2, 0));
		((JMenuItem) g.featureMenu.getComponent(0)).doClick();
		// The first region menu item opens the genome browser at the hovered coordinate with
		// spaces removed, using the org from the settings.
		assertEquals("http://genome.ucsc.edu/cgi-bin/hgTracks?org=Human&db=hg19&position="
				+ g.getDisplayData().getFeatureCoord(2, 0).replace(" ", ""), links.get(1));
		// no reference genome: nothing opens, and the program carries on
		File settings = new File(example, DataModel.SETTINGS_FILE);
		// Blanks the org in the saved settings before reloading.
		Files.write(settings.toPath(), new String(Files.readAllBytes(settings.toPath())).replace("org=hg19", "org=").getBytes());
		settle();
		g.setAnalyses(example);
		((JMenuItem) g.featureMenu.getComponent(0)).doClick();
		assertEquals(2, links.size());
		// regions without ids: nothing opens
		File members = new File(example, "clusterMembers.gff");
		// Strips every ID attribute from the members file, so no region has an id.
		Files.write(members.toPath(), new String(Files.readAllBytes(members.toPath())).replaceAll("ID=NM_\\d+ ; ", "").getBytes());
		settle();
		g.setAnalyses(example);
		g.recordClusterSelection(0);
		((JMenuItem) g.clusterMenu.getComponent(1)).doClick();
		assertEquals(2, links.size());
	}

	@Test
	public void saveOverlaySearchAndClose() throws Exception {
		settle();
		browser.openExample();
		File copy = new File(tmp.getRoot(), "copy");
		// Saving to a new directory returns true, and the copy can be opened as an analysis.
		assertTrue(gui.saveCurrentClustering(copy));
		settle();
		browser.open(copy);
		assertEquals(copy, gui.getDisplayData().getAnalysisDir());
		assertEquals(3, gui.getDisplayData().getKvalue());
		// a track that cannot be read is not overlaid, and the display carries on
		WizardTest.closeMessageOf(() -> gui.overlayData(new File[] {new File(tmp.getRoot(), "none.wig")}));
		waitFor(() -> !gui.dState.loadingInProgress());
		assertEquals(3, gui.getDisplayData().getNumSamples());
		// No overlay is left pending after the failure.
		assertNull(gui.dState.overlayDataToUpdate());
		// overlay a track: a further sample row
		gui.overlayData(new File[] {new File("stubs/tracks/atlas/H1/H3K4me3/H1_H3K4me3.wig.gz")});
		waitFor(() -> gui.getDisplayData().getNumSamples() == 4 && !gui.dState.loadingInProgress());
		// Each sample adds numBins values to a centroid, so the overlay brings it to 4 samples.
		assertEquals(4, gui.getDisplayData().getCentroid(0).length / gui.getDisplayData().getNumBins());
		// Each of the four sample rows takes a quarter of the cluster box height.
		assertEquals(gui.dParam.getClusterBoxHeight() / 4, gui.dParam.getClusterSampleHeight(), 1e-3);
		// search a region by name
		browser.findRegion("Gene4");
		int c = gui.getDisplayData().getClusterIndex("Gene4");
		assertEquals(c, gui.dState.getClusterSelected());
		int i = gui.getDisplayData().getIndexInCluster("Gene4");
		// The found region must fall inside the regions shown.
		assertTrue(i >= gui.dState.getFeatureIndexInCluster() && i < gui.dState.getFeatureIndexInCluster() + gui.dParam.getDisplayFeatureCount());
		// a region of a cluster smaller than the regions shown is marked, and drawing carries on
		browser.findRegion("Gene3");
		// Gene3 lies in cluster 2, which is shown from its first region.
		assertEquals(2, gui.dState.getClusterSelected());
		assertEquals(0, gui.dState.getFeatureIndexInCluster());
		settle();
		int frames = gui.frameCount;
		// A redraw must produce at least one new frame.
		gui.redraw();
		waitFor(() -> gui.frameCount > frames);
		// close
		((JMenuItem) browser.getJMenuBar().getMenu(0).getMenuComponent(4)).doClick();
		assertTrue(gui.introScreenIsDisplayed());
		assertNull(gui.getDisplayData());
	}
}
