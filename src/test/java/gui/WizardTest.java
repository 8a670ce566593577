/*
 * Builds the new-clustering wizard on a plain frame and steps through it from the test thread. It
 * checks which buttons are enabled at each step, what the panels record, and that Finish fills
 * Parameters and fires finished only when the input holds. click sends a synthetic click straight
 * to a component, closeMessageOf dismisses a message dialog that an action shows, and track writes
 * a small two-record track.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import parameters.Parameters;

/*
 * The new-clustering wizard as the program joins it (needs a display: xvfb-run)
 */
public class WizardTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static void click(Component c) {
		// Time 0, position 1,1, one click; dispatchEvent runs the listeners on the calling thread.
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
	}

	// runs the action on the event thread, closes the message it shows and waits for it to end
	static void closeMessageOf(Runnable action) throws Exception {
		// Queued because a message dialog does not return to its caller until it is closed.
		SwingUtilities.invokeLater(action);
		final JDialog[] message = new JDialog[1];
		PatternBrowserTest.waitFor(() -> {
			for (Window w : Window.getWindows()) {
				// Only dialogs holding a JOptionPane count, so no other showing dialog is taken.
				if (w instanceof JDialog && w.isShowing() && PatternBrowserTest.find(((JDialog) w).getContentPane(), JOptionPane.class) != null) {
					message[0] = (JDialog) w;
				}
			}
			return message[0] != null;
		});
		SwingUtilities.invokeAndWait(() -> message[0].dispose());
		// An empty task waits until everything queued before it has run, including the rest of the
		// action once its dialog has closed.
		SwingUtilities.invokeAndWait(() -> {});
	}

	File track(String name, String sample) throws Exception {
		File f = tmp.newFile(name);
		// Two chr1 records of 100 bp, with values 5 and 1, named by the track line.
		Files.write(f.toPath(), ("track name=\"" + sample + "\"\nchr1 0 100 5\nchr1 100 200 1\n").getBytes());
		return f;
	}

	@Test
	public void settingsStepAloneFinishesOnceADirectoryIsChosen() throws Exception {
		JFrame frame = new JFrame();
		Wizard wizard = new Wizard(frame);
		SettingsPanel sPanel = new SettingsPanel(frame, new Parameters());
		wizard.registerWizardPanel(sPanel.getPanelIdentifier(), sPanel);
		wizard.setCurrentPanel(sPanel.getPanelIdentifier());
		// A lone settings panel is the last step, so the button reads Finish and stays disabled
		// until a directory is chosen; Back is off on the first step.
		assertEquals(Wizard.FINISH_TEXT, wizard.m_NextButton.getText());
		assertFalse(wizard.m_NextButton.isEnabled());
		assertFalse(wizard.m_BackButton.isEnabled());
		sPanel.m_CurrentAnalysisDirSelection = tmp.newFolder("out");
		sPanel.updateNextButton();
		assertTrue(wizard.m_NextButton.isEnabled());
		frame.dispose();
	}

	@Test
	public void stepsJoinAndFinishPreparesTheAnalysis() throws Exception {
		JFrame frame = new JFrame();
		Parameters param = new Parameters();
		Wizard wizard = PatternBrowser.createWizard(frame, param);
		// createWizard opens on the data input step, with both buttons off until a track is added.
		InputDataPanel input = (InputDataPanel) wizard.getModel().getCurrentPanel();
		assertFalse(wizard.m_BackButton.isEnabled());
		assertFalse(wizard.m_NextButton.isEnabled());

		// step 1: typed local tracks, sample names from their track lines
		input.m_CustomFilesField.setText(track("a.wig", "first").getPath() + "," + track("b.wig", "second").getPath());
		click(input.m_CustomAddButton);
		assertTrue(wizard.m_NextButton.isEnabled());
		InputDataPanel.DataTableModel table = (InputDataPanel.DataTableModel) input.m_DataTable.getModel();
		assertEquals("first", table.getSampleNames()[0]);
		assertEquals("second", table.getSampleNames()[1]);
		// a file of no track format is not added
		File notes = tmp.newFile("notes.txt");
		input.m_CustomFilesField.setText(notes.getPath());
		// The rejected file brings up a message, and the table keeps its two rows.
		closeMessageOf(() -> click(input.m_CustomAddButton));
		assertEquals(2, table.getRowCount());
		// change a colour
		input.m_DataTable.setRowSelectionInterval(1, 1);
		JMenu colors = (JMenu) input.m_DataTableMenu.getComponent(0);
		((JMenuItem) colors.getMenuComponent(0)).doClick();
		// The first colour in the row's menu sets orange.
		assertEquals("orange", table.getColLabels()[1]);
		// a hosted track from each collection
		DefaultMutableTreeNode atlas = (DefaultMutableTreeNode) input.m_AtlasTree.getModel().getRoot();
		// Selects the first leaf of each hosted collection and adds it by its URL under that
		// collection's root.
		input.m_AtlasTree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) atlas.getFirstLeaf()).getPath()));
		click(input.m_AtlasAddButton);
		DefaultMutableTreeNode encode = (DefaultMutableTreeNode) input.m_EncodeTree.getModel().getRoot();
		input.m_EncodeTree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) encode.getFirstLeaf()).getPath()));
		click(input.m_EncodeAddButton);
		assertEquals(param.getAtlasUrlRoot() + "H1/H3K4me3/H1_H3K4me3.wig.gz", table.getFileNames()[2]);
		assertEquals(param.getEncodeUrlRoot() + "K562/K562_DNase.bigWig", table.getFileNames()[3]);
		// Adding these hosted tracks sets the reference to hg19.
		assertEquals("hg19", input.getFilteredRefTextField());
		// adding clears the selection: Add again adds nothing, and keeps the reference typed since
		input.m_RefTextField.setText("mm9");
		click(input.m_AtlasAddButton);
		click(input.m_EncodeAddButton);
		assertEquals(4, table.getRowCount());
		assertEquals("mm9", input.getFilteredRefTextField());
		input.m_RefTextField.setText("hg19");
		// remove them
		input.m_DataTable.setRowSelectionInterval(2, 3);
		click(input.m_DataRemoveButton);
		assertEquals(2, table.getRowCount());

		// step 2: Next needs a readable regions file; Back keeps step 1's rows
		wizard.m_NextButton.doClick();
		RegionsPanel regions = (RegionsPanel) wizard.getModel().getCurrentPanel();
		assertEquals(Wizard.NEXT_TEXT, wizard.m_NextButton.getText());
		assertFalse(wizard.m_NextButton.isEnabled());
		File gff = tmp.newFile("regions.gff");
		// Two 100 bp regions with Name attributes.
		Files.write(gff.toPath(), "chr1\tt\tr\t1\t100\t.\t+\t.\tName=r1\nchr1\tt\tr\t101\t200\t.\t+\t.\tName=r2\n".getBytes());
		regions.setRegionsFile(gff);
		assertTrue(wizard.m_NextButton.isEnabled());
		wizard.m_BackButton.doClick();
		// Back returns to the same input panel, with its rows intact.
		assertSame(input, wizard.getModel().getCurrentPanel());
		assertEquals(2, table.getRowCount());
		wizard.m_NextButton.doClick();
		// Next twice reaches the settings step again.
		wizard.m_NextButton.doClick();

		// step 3: Finish prepares the analysis and fires finished
		SettingsPanel settings = (SettingsPanel) wizard.getModel().getCurrentPanel();
		assertEquals(Wizard.FINISH_TEXT, wizard.m_NextButton.getText());
		settings.m_CurrentAnalysisDirSelection = tmp.newFolder("out");
		settings.updateNextButton();
		final boolean[] finished = new boolean[1];
		settings.addPropertyChangeListener("finished", e -> finished[0] = true);
		// a number of clusters that is no number, then a track that cannot be read: not finished, nothing cleaned
		settings.m_ClusterTextField.setText("two");
		closeMessageOf(() -> wizard.m_NextButton.doClick());
		settings.m_ClusterTextField.setText("2");
		// cleanDir is set and a file is placed in the directory, to show that a failed Finish
		// leaves the directory as it was.
		settings.cleanDir = true;
		File kept = new File(settings.m_CurrentAnalysisDirSelection, "kept");
		kept.createNewFile();
		File a = new File(tmp.getRoot(), "a.wig");
		File away = new File(tmp.getRoot(), "away.wig");
		// Moving a.wig away makes the first track unreadable.
		a.renameTo(away);
		closeMessageOf(() -> wizard.m_NextButton.doClick());
		assertFalse(finished[0]);
		assertTrue(kept.exists());
		away.renameTo(a);
		// With the file back in place, Finish succeeds.
		wizard.m_NextButton.doClick();
		assertTrue(finished[0]);
		assertEquals(gff, param.getRegionsFile());
		assertEquals(2, param.getKvalue());
		// regional is the statistics type when none is chosen.
		assertEquals("regional", param.getStatsType());
		assertEquals("orange", param.getColLabels()[1]);
		assertEquals("hg19", param.getOrg());
		// The tracks have been read.
		assertNotNull(param.getDataTracks());
		frame.dispose();
	}
}
