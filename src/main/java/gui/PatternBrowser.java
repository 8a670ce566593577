/*
 * Builds the main window around a PatternBrowserGUI and wires the File menu, the intro-screen
 * icons and the search field to the same handlers. A new clustering comes from a three-panel
 * wizard that shares one Parameters object; when the settings panel fires "finished", a DataModel
 * is built from it and handed to the GUI. Opened clusterings are passed to the GUI by directory.
 * After either route, dataChanged relabels the search field, and handler errors are shown in
 * message dialogs instead of being thrown.
 */
package gui;

import dataLoader.DataModel;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import parameters.Parameters;

import xml.ResourceData;

/**
 * The program's start: a window holding the PatternBrowserGUI applet, with a File menu, the
 * intro icons' actions, a region search field, and the full name of a truncated sample name.
 */
public class PatternBrowser extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * The same seed is given to the GUI and to each new DataModel, so equal settings are clustered
	 * from the same start.
	 */
	protected static int SEED = 1;
	/**
	 * These are the four files an analysis directory holds; openExample copies each of them from
	 * the /example resource folder.
	 */
	protected static String[] EXAMPLE_FILES = {DataModel.MEMBERS_FILE, DataModel.VALUES_FILE, DataModel.REGION_VALUES_FILE, DataModel.SETTINGS_FILE};

	protected PatternBrowserGUI m_Gui;
	protected JLabel m_SearchLabel = new JLabel("Find region:");
	protected JTextField m_SearchField = new JTextField(15);
	protected JLabel m_SampleNameLabel = new JLabel(" ");

	public PatternBrowser() {
		super("PatternBrowser");
		m_Gui = new PatternBrowserGUI(SEED) {
			private static final long serialVersionUID = 1L;

			// with no desktop browser, the address goes to the platform's launcher (gnome-open, kde-open)
			@Override
			public void link(String url) {
				if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
					super.link(url);
				} else {
					open(url);
				}
			}
		};
		m_Gui.frame = this;
		m_Gui.setResourceData(new ResourceData());

		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu("File");
		// The third argument is the action key checked in addMenuItem; any key other than new,
		// open, save or overlay closes the shown data.
		addMenuItem(fileMenu, "New clustering...", "new");
		addMenuItem(fileMenu, "Open...", "open");
		addMenuItem(fileMenu, "Save...", "save");
		addMenuItem(fileMenu, "Overlay data tracks...", "overlay");
		addMenuItem(fileMenu, "Close", "close");
		menuBar.add(fileMenu);
		setJMenuBar(menuBar);

		JPanel searchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		searchPanel.add(m_SearchLabel);
		searchPanel.add(m_SearchField);
		m_SearchField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Fires when Enter is pressed; the text is trimmed before searching.
				findRegion(m_SearchField.getText().trim());
			}
		});

		// the intro icons, and the full name of a sample whose drawn name is truncated
		m_Gui.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Clicks act only while the intro screen is shown; once it is hidden, the icon
				// areas do nothing.
				if (!m_Gui.introScreenIsDisplayed()) {
					return;
				}
				if (m_Gui.overNewIcon(e)) {
					newClustering();
				} else if (m_Gui.overOpenIcon(e)) {
					open();
				} else if (m_Gui.overExampleIcon(e)) {
					openExample();
				} else if (m_Gui.overHelpIcon(e)) {
					openHelp();
				}
			}
		});
		m_Gui.addMouseMotionListener(new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				String name = m_Gui.getCurrentSampleName();
				// The full name is shown only when the pointer is over a sample whose drawn name
				// is truncated. Otherwise the text is a single space rather than empty, so the
				// label keeps the height of a text line.
				m_SampleNameLabel.setText(name != null && m_Gui.getSampleNameTruncationState() ? "Sample: " + name : " ");
			}
		});

		getContentPane().add(searchPanel, BorderLayout.NORTH);
		getContentPane().add(m_Gui, BorderLayout.CENTER);
		getContentPane().add(m_SampleNameLabel, BorderLayout.SOUTH);
		setSize(1100, 800);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		m_Gui.init();
	}

	protected void addMenuItem(JMenu menu, String text, final String action) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Every item shares this listener body, and the key captured for the item picks
				// the branch.
				if (action.equals("new")) {
					newClustering();
				} else if (action.equals("open")) {
					open();
				} else if (action.equals("save")) {
					save();
				} else if (action.equals("overlay")) {
					overlay();
				} else {
					m_Gui.close();
					m_Gui.redraw();
				}
			}
		});
		menu.add(item);
	}

	/**
	 * The new-clustering wizard: input tracks, regions, settings
	 */
	public static Wizard createWizard(JFrame frame, Parameters param) {
		Wizard wizard = new Wizard(frame);
		InputDataPanel inputPanel = new InputDataPanel(frame, param);
		RegionsPanel regionsPanel = new RegionsPanel(frame, param);
		SettingsPanel settingsPanel = new SettingsPanel(frame, param);
		inputPanel.setNextPanelIdentifier(RegionsPanel.ID);
		regionsPanel.setBackPanelIdentifier(InputDataPanel.ID);
		regionsPanel.setNextPanelIdentifier(SettingsPanel.ID);
		settingsPanel.setBackPanelIdentifier(RegionsPanel.ID);
		wizard.registerWizardPanel(InputDataPanel.ID, inputPanel);
		wizard.registerWizardPanel(RegionsPanel.ID, regionsPanel);
		wizard.registerWizardPanel(SettingsPanel.ID, settingsPanel);
		wizard.setCurrentPanel(InputDataPanel.ID);
		return wizard;
	}

	public void newClustering() {
		final Parameters param = new Parameters();
		Wizard wizard = createWizard(this, param);
		// The model is built only when the settings panel fires "finished", from the values the
		// panels wrote into param. If DataModel throws, for example because the tracks cannot be
		// read, the message is shown before the intro screen is hidden.
		wizard.getModel().getPanel(SettingsPanel.ID).addPropertyChangeListener("finished", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				try {
					DataModel model = new DataModel(param, SEED);
					m_Gui.hideIntroScreen();
					m_Gui.updateData(model);
					dataChanged();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(PatternBrowser.this, ex.getMessage(), "New clustering", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		// Blocks until the wizard is closed, because its dialog is modal.
		wizard.showDialog(getLocation(), getWidth(), getHeight());
	}

	public void open(File dir) throws IOException {
		// the intro screen does not take part in the drawing setAnalyses waits for
		m_Gui.hideIntroScreen();
		try {
			m_Gui.setAnalyses(dir);
		} catch (IOException ex) {
			// After a failed read, the GUI's data is closed and the exception is passed on, so
			// open() and openExample() report it in a dialog.
			m_Gui.close();
			throw ex;
		}
		// Reached only when setAnalyses succeeded.
		dataChanged();
	}

	protected void open() {
		JFileChooser chooser = new JFileChooser();
		// An analysis is a directory of files (see DataModel), so only directories can be chosen.
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			try {
				open(chooser.getSelectedFile());
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this, ex.getMessage(), "Open", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	protected void save() {
		// Save and overlay do nothing while no clustering is displayed.
		if (m_Gui.getDisplayData() == null) {
			return;
		}
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			try {
				m_Gui.saveCurrentClustering(chooser.getSelectedFile());
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(this, ex.getMessage(), "Save", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	protected void overlay() {
		if (m_Gui.getDisplayData() == null) {
			return;
		}
		JFileChooser chooser = new JFileChooser();
		// Several files may be picked, and all of them go to overlayData in one call.
		chooser.setMultiSelectionEnabled(true);
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			m_Gui.overlayData(chooser.getSelectedFiles());
		}
	}

	/**
	 * Opens the example clustering that ships with the program
	 */
	public void openExample() {
		try {
			// The example is copied from the classpath into a new temporary directory, because
			// open takes a directory on disk and resources may sit inside a jar. The files and the
			// folder are marked for deletion when the JVM exits.
			Path dir = Files.createTempDirectory("example");
			for (String fn : EXAMPLE_FILES) {
				InputStream in = PatternBrowser.class.getResourceAsStream("/example/" + fn);
				Files.copy(in, dir.resolve(fn), StandardCopyOption.REPLACE_EXISTING);
				in.close();
				dir.resolve(fn).toFile().deleteOnExit();
			}
			dir.toFile().deleteOnExit();
			open(dir.toFile());
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Example", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Opens the user guide (the README)
	 */
	protected void openHelp() {
		try {
			// The README is copied to a temporary file so that link gets a file: URI to open.
			Path readme = Files.createTempFile("PatternBrowser", ".md");
			InputStream in = PatternBrowser.class.getResourceAsStream("/README.md");
			Files.copy(in, readme, StandardCopyOption.REPLACE_EXISTING);
			in.close();
			m_Gui.link(readme.toUri().toString());
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Help", JOptionPane.ERROR_MESSAGE);
		}
	}

	protected void dataChanged() {
		String label = m_Gui.getRegionLabel();
		// With a region label "Name", the text reads "Find region by Name:"; a null label keeps
		// the plain text.
		m_SearchLabel.setText(label == null ? "Find region:" : "Find region by " + label + ":");
	}

	/**
	 * Selects the region of this name, or offers the names that start with it
	 */
	public void findRegion(String query) {
		// Nothing happens when there is no data or the query is empty.
		if (m_Gui.getDisplayData() == null || query.isEmpty()) {
			return;
		}
		List<String> names = m_Gui.getPossibleNames(query);
		// An exact match wins even when other names share the prefix, and a single candidate is
		// taken even when it is not exact. For example, query abc selects abc from [abc, abcd] and
		// abcd from [abcd], but [abcd, abce] opens the menu; with no candidates, the menu has no
		// items.
		if (names.contains(query) || names.size() == 1) {
			m_Gui.selectRegion(names.contains(query) ? query : names.get(0));
			return;
		}
		JPopupMenu menu = new JPopupMenu();
		for (final String name : names) {
			JMenuItem item = new JMenuItem(name);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The chosen full name is put in the field first, so the field shows what was
					// selected.
					m_SearchField.setText(name);
					m_Gui.selectRegion(name);
				}
			});
			menu.add(item);
		}
		menu.show(m_SearchField, 0, m_SearchField.getHeight());
	}

	public static void main(String[] args) {
		// The window is built on the event dispatch thread, as Swing requires.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new PatternBrowser().setVisible(true);
			}
		});
	}
}
