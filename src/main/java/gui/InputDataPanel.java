package gui;

import collab.BioReader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import parameters.Parameters;

public class InputDataPanel extends WizardPanel {

	/*
	 * GENERAL COMPONENTS
	 */

	// Setup values
	protected static int MIN_WIDTH = 600;
	protected static int MIN_HEIGHT = 800;
	protected static String DEFAULT_PATH = "/path/to/data/track/files";
	protected static String DEFAULT_REF_STRING = "e.g. hg19";
	protected static int BORDER_SIZE = 20;
	protected static Color DISABLED_TEXT_COLOR = new Color(100, 100, 100);
	protected static String DEFAULT_TRACK_COLOR_STRING = "blue";
	/**
	 * This limit is checked only when the sample name is inferred, that is, for files added
	 * through the text field or chooser.
	 */
	protected static int MAX_RECOMMENDED_FILE_COUNT = 25;
	protected static int MIN_SAMPLE_NAME_LEN = 11;
	// Indexes, names, etc.
	protected static int SAMPLE_NAME_COLUMN_INDEX = 0;
	protected static int FILE_NAME_COLUMN_INDEX = 1;
	protected static int COLOR_COLUMN_INDEX = 2;
	protected static int FILE_COLUMN_INDEX = 3;
	protected static int COLOR_NAME_COLUMN_INDEX = 4;
	protected static String ID = "Input Data Panel";

	// Root frame and parameter set
	protected JFrame m_RootFrame;
	protected Parameters m_Param;

	/*
	 * INSTANCE COMPONENTS ASSOCIATED WITH EPIGENOME ATLAS TRACKS
	 * (i.e. hosted files)
	 */

	// Tree view
	protected JTree m_AtlasTree;

	// Add button
	protected JButton m_AtlasAddButton;

	/*
	 * INSTANCE COMPONENTS ASSOCIATED WITH ENCODE TRACKS
	 * (i.e. hosted files)
	 */

	// Tree view
	protected JTree m_EncodeTree;

	// Add button
	protected JButton m_EncodeAddButton;

	/*
	 * INSTANCE COMPONENTS ASSOCIATED WITH INPUT FILES
	 */

	// Field for input files
	protected JTextField m_CustomFilesField;

	// Browse button
	protected JButton m_CustomBrowseButton;

	// Add button
	protected JButton m_CustomAddButton;

	// Current directory selection attribute
	protected File m_CurrentDirSelection;

	// Reference genome text field
	protected JTextField m_RefTextField;

	// Has atlas tracks been added? (if so, then there is a short warning
	// about changing the reference genome value)
	protected boolean m_RefTextFieldIsDefault = false;

	/*
	 * INSTANCE COMPONENTS ASSOCIATED WITH INPUT DATA TRACKS FIELDS
	 */

	// Input data table
	protected JTable m_DataTable;

	// Remove button
	protected JButton m_DataRemoveButton;

	// Popup menu
	protected JPopupMenu m_DataTableMenu;

	/*
	 * INSTANCE METHODS
	 */

	/*
	 * Constructor
	 */
	public InputDataPanel(JFrame frame, Parameters param) {
		super();
		m_Id = ID;
		m_RootFrame = frame;
		m_Param = param;

		// Set up the main panel
		this.setLayout(new java.awt.GridBagLayout());

		// Add sub-components
		addComponents();

		// Add listeners
		addListeners();

		// The panel is initially not complete
		setCompleteStatus(false);
	}

	/*
	 * Prepare to quit this panel and go on to the next. 
	 */
	public void aboutToHidePanel() {
		// Store the file names
		String[] fns = ((DataTableModel) m_DataTable.getModel()).getFileNames();
		// The file names, sample names and color labels are parallel arrays in table row order, so
		// index i in each describes the same track.
		m_Param.setDataFileNames(fns);

		// Store the sample names
		String[] sNames = ((DataTableModel) m_DataTable.getModel()).getSampleNames();
		m_Param.setSampleNames(sNames);

		// Store the color label names
		String[] cLabels = ((DataTableModel) m_DataTable.getModel()).getColLabels();
		m_Param.setColLabels(cLabels);

		// Update the reference
		m_Param.setOrg(getFilteredRefTextField());
	}

	/*
	 * Helper to add sub-components to the main panel.
	 * 
	 * row index 0: atlas
	 * row index 1: encode
	 * row index 2: custom
	 * row index 3: separator
	 * row index 4: data table
	 */
	protected void addComponents() {
		// The tree panels get weighty 1 and share any extra height. The rows below keep their
		// minimum height.
		int yi = 0;

		// Set up the main panel border
		this.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEmptyBorder(20, 0, 0, 0),
				"Step 1 of 3: Input Data Tracks", TitledBorder.LEADING,
				TitledBorder.TOP, this.getFont().deriveFont(Font.BOLD)));

		// Add the Epigenome Atlas panel
		JPanel atlasPanel = getAtlasPanel();
		GridBagConstraints cAtlasPanel = new GridBagConstraints();
		cAtlasPanel.gridx = 0;
		cAtlasPanel.gridy = yi;
		cAtlasPanel.weightx = 1;
		cAtlasPanel.weighty = 1;
		cAtlasPanel.fill = GridBagConstraints.BOTH;
		add(atlasPanel, cAtlasPanel);
		yi++;

		// Add the ENCODE panel
		JPanel encodePanel = getEncodePanel();
		GridBagConstraints cEncodePanel = new GridBagConstraints();
		cEncodePanel.gridx = 0;
		cEncodePanel.gridy = yi;
		cEncodePanel.weightx = 1;
		cEncodePanel.weighty = 1;
		cEncodePanel.fill = GridBagConstraints.BOTH;
		add(encodePanel, cEncodePanel);
		yi++;

		// Add the custom file panel (min height)
		JPanel customDataPanel = getCustomDataPanel();
		GridBagConstraints cCustomDataPanel = new GridBagConstraints();
		cCustomDataPanel.gridx = 0;
		cCustomDataPanel.gridy = yi;
		cCustomDataPanel.weightx = 1;
		cCustomDataPanel.weighty = 0;
		cCustomDataPanel.fill = GridBagConstraints.HORIZONTAL;
		add(customDataPanel, cCustomDataPanel);
		yi++;

		// Add a separator (min height)
		JPanel sPanel = new JPanel();
		sPanel.setBorder(BorderFactory.createEmptyBorder(20, 0, 20, 0));
		sPanel.setLayout(new BoxLayout(sPanel, BoxLayout.LINE_AXIS));
		JSeparator s = new JSeparator(JSeparator.HORIZONTAL);
		sPanel.add(s);
		GridBagConstraints cSeparatorPanel = new GridBagConstraints();
		cSeparatorPanel.gridx = 0;
		cSeparatorPanel.gridy = yi;
		cSeparatorPanel.weightx = 1;
		cSeparatorPanel.weighty = 0;
		cSeparatorPanel.fill = GridBagConstraints.BOTH;
		add(sPanel, cSeparatorPanel);
		yi++;

		// Add the data panel (min height)
		JPanel dataPanel = getDataPanel();
		GridBagConstraints cDataPanel = new GridBagConstraints();
		cDataPanel.gridx = 0;
		cDataPanel.gridy = yi;
		cDataPanel.weightx = 1;
		cDataPanel.weighty = 0;
		cDataPanel.fill = GridBagConstraints.HORIZONTAL;
		cDataPanel.anchor = GridBagConstraints.FIRST_LINE_START;
		add(dataPanel, cDataPanel);
	}

	/*
	 * Helper to add a row to the data table
	 * 
	 * @param f		the file name
	 */
	protected void addDataRow(String f) {
		addDataRow (f, null);
	}
	
	/*
	 * Helper to add a row to the data table
	 * 
	 * @param f				the file name
	 * @param sampleName	the sample name
	 * 
	 */
	protected void addDataRow(String f, String sampleName) {

		// Get the table model
		DataTableModel model = (DataTableModel) m_DataTable.getModel();

		// Get the file name
		String fileName = new File(f).getName();

		// Infer the sample name if possible
		if (sampleName == null) {
			try {
				// Check the number of files
				int fileCount = model.getRowCount();

				// If fileCount exceeds the 
				// maximum recommended file count...
				if (fileCount > MAX_RECOMMENDED_FILE_COUNT) {
					// This counts the rows already present, before the new one is added. With the
					// limit of 25, the 26th file is still accepted and the rejection starts when
					// the table already holds 26. The check runs only when no sample name is
					// given, so tracks added from the trees skip it.
					JOptionPane.showMessageDialog(m_RootFrame, 
							"Your current selection of " +
									fileCount + " input data files " + 
									"exceeds the recommended maximum of " +
									MAX_RECOMMENDED_FILE_COUNT + ". " +
							"Please select a subset.", 
							"Recommended input file maximum exceeded",
							JOptionPane.ERROR_MESSAGE);
					return;
				}

				// Else this is not in excess of the maximum, so proceed
				else {
					// If this is a WIG file format...
					if (f.endsWith(".wig") || f.endsWith(".wig.gz") || f.endsWith(".wig.zip")) {
						// A WIG file is read in full just to obtain its sample name. The bin count
						// and the include-zeros setting must therefore already be set on the
						// parameters before a WIG file is added.
						BioReader br = new BioReader();
						boolean doCheckRows = true;
						br.readWIG(f, m_Param.getNumBins(), 
								m_Param.getIncludeZerosState(), doCheckRows);
						sampleName = br.getSampleName();
					}
					// ...else if this is a BigWig file format...
					else if (f.endsWith(".bigWig")) {
						sampleName = fileName.replace(".bigWig", "");
					}
					// ...else if this is a BigWig (.bw) file format...
					else if (f.endsWith(".bw")) {
						sampleName = fileName.replace(".bw", "");
					}
					// ...else this is a bad file, throw an IOException
					else throw new IOException("Cannot read file:\n" +
							f);
				}
			}
			// Report a file that could not be read
			catch (IOException ex) { 
				JOptionPane.showMessageDialog(m_RootFrame, 
						"Cannot read file:\n" +
								f, "File read error",
								JOptionPane.ERROR_MESSAGE); 
				return;
			}
		}

		// Get the values for the new row
		Object[] rowValues = {sampleName, fileName,
				new ImageIcon(getClass().getResource("/resources/" + 
						DEFAULT_TRACK_COLOR_STRING + ".png")), 
						f, DEFAULT_TRACK_COLOR_STRING};

		// Finally, add the row to the table
		model.addRow(rowValues);
	}

	/*
	 * Helper to build the panel used for selecting tracks from the 
	 * Epigenome Atlas
	 */
	public JPanel getAtlasPanel() {
		int yi = 0;
		// Set up a panel
		JPanel atlasPanel = new JPanel();
		atlasPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEmptyBorder(0, BORDER_SIZE, 0, BORDER_SIZE),
				"Select from the Epigenome Atlas Tracks:"));
		atlasPanel.setLayout(new GridBagLayout());
		// Set up the folder structure for the tree view
		DefaultMutableTreeNode top = m_Param.getAtlasTree("atlas");
		// Build the tree view
		m_AtlasTree = new JTree(top);
		// Discontiguous selection lets several tracks or folders be added in one click.
		m_AtlasTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		JScrollPane treeView = new JScrollPane(m_AtlasTree);
		treeView.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		treeView.setMinimumSize(new Dimension(500, 100));
		treeView.setPreferredSize(new Dimension(500, 100));
		GridBagConstraints cTreeView = new GridBagConstraints();
		cTreeView.gridx = 0;
		cTreeView.gridy = yi;
		cTreeView.weightx = 1;
		cTreeView.weighty = 1;
		cTreeView.gridheight = 1;
		cTreeView.fill = GridBagConstraints.BOTH;
		atlasPanel.add(treeView, cTreeView);
		// Increment the yi
		yi++;
		// Set up a button panel
		JPanel atlasButtonPanel = new JPanel();
		atlasButtonPanel.setLayout(new BoxLayout(atlasButtonPanel, BoxLayout.LINE_AXIS));
		atlasButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		// Add glue to cram the button to the right of the panel
		atlasButtonPanel.add(Box.createHorizontalGlue());
		// Add the add button
		m_AtlasAddButton = new JButton("Add");
		// The button stays disabled until the first selection change in the tree.
		m_AtlasAddButton.setEnabled(false);
		atlasButtonPanel.add(m_AtlasAddButton);
		// GridBagConstraints for button panel
		GridBagConstraints cButtonPanel = new GridBagConstraints();
		cButtonPanel.gridx = 0;
		cButtonPanel.gridy = yi;
		cButtonPanel.weightx = 0;
		cButtonPanel.weighty = 0;
		cButtonPanel.fill = GridBagConstraints.HORIZONTAL;
		atlasPanel.add(atlasButtonPanel, cButtonPanel);
		// Return the panel
		return atlasPanel;
	}

	/*
	 * Helper to build the panel used for selecting tracks from the 
	 * ENCODE
	 */
	public JPanel getEncodePanel() {
		int yi = 0;

		// Set up a panel
		JPanel encodePanel = new JPanel();
		encodePanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEmptyBorder(0, BORDER_SIZE, 0, BORDER_SIZE),
				"Select from the ENCODE Tracks:"));
		encodePanel.setLayout(new GridBagLayout());

		// Set up the folder structure for the tree view
		DefaultMutableTreeNode top = m_Param.getAtlasTree("encode");
		// Build the tree view
		m_EncodeTree = new JTree(top);
		m_EncodeTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		JScrollPane treeView = new JScrollPane(m_EncodeTree);
		treeView.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		treeView.setMinimumSize(new Dimension(500, 100));
		treeView.setPreferredSize(new Dimension(500, 100));
		GridBagConstraints cTreeView = new GridBagConstraints();
		cTreeView.gridx = 0;
		cTreeView.gridy = yi;
		cTreeView.weightx = 1;
		cTreeView.weighty = 1;
		cTreeView.gridheight = 1;
		cTreeView.fill = GridBagConstraints.BOTH;
		encodePanel.add(treeView, cTreeView);
		// Increment the yi
		yi++;
		// Set up a button panel
		JPanel encodeButtonPanel = new JPanel();
		encodeButtonPanel.setLayout(new BoxLayout(encodeButtonPanel, BoxLayout.LINE_AXIS));
		encodeButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		// Add glue to cram the button to the right of the panel
		encodeButtonPanel.add(Box.createHorizontalGlue());
		// Add the add button
		m_EncodeAddButton = new JButton("Add");
		m_EncodeAddButton.setEnabled(false);
		encodeButtonPanel.add(m_EncodeAddButton);
		// GridBagConstraints for button panel
		GridBagConstraints cButtonPanel = new GridBagConstraints();
		cButtonPanel.gridx = 0;
		cButtonPanel.gridy = yi;
		cButtonPanel.weightx = 0;
		cButtonPanel.weighty = 0;
		cButtonPanel.fill = GridBagConstraints.HORIZONTAL;
		encodePanel.add(encodeButtonPanel, cButtonPanel);
		// Return the panel
		return encodePanel;
	}

	/*
	 * Helper to build the panel used for selecting input data files
	 */
	public JPanel getCustomDataPanel() {
		int yi = 0;
		// Set up a panel and parent layout format
		JPanel customDataPanel = new JPanel();
		customDataPanel.setLayout(new GridBagLayout());
		customDataPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEmptyBorder(0, BORDER_SIZE, 0, BORDER_SIZE),
				"Paste URLs or Browse for Local Data Tracks:"));
		// Add the input files text field
		m_CustomFilesField = new JTextField(DEFAULT_PATH);
		m_CustomFilesField.setForeground(DISABLED_TEXT_COLOR);
		GridBagConstraints cTextField = new GridBagConstraints();
		cTextField.gridx = 0;
		cTextField.gridy = yi;
		cTextField.weightx = 1;
		cTextField.weighty = 0;
		cTextField.fill = GridBagConstraints.HORIZONTAL;
		customDataPanel.add(m_CustomFilesField, cTextField);
		// Increment the yi
		yi++;
		// Set up a button panel
		JPanel customButtonPanel = new JPanel();
		customButtonPanel.setLayout(new BoxLayout(customButtonPanel, BoxLayout.LINE_AXIS));
		customButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		// Add glue to cram the buttons to the right of the panel
		customButtonPanel.add(Box.createHorizontalGlue());
		// Add the browse button
		m_CustomBrowseButton = new JButton("Browse...");
		m_CustomBrowseButton.setEnabled(true);
		customButtonPanel.add(m_CustomBrowseButton);
		// Add the add button
		m_CustomAddButton = new JButton("Add");
		m_CustomAddButton.setEnabled(false);
		customButtonPanel.add(m_CustomAddButton);
		// GridBagConstraints for button panel
		GridBagConstraints cButtonPanel = new GridBagConstraints();
		cButtonPanel.gridx = 0;
		cButtonPanel.gridy = yi;
		cButtonPanel.weightx = 1;
		cButtonPanel.weighty = 0;
		cButtonPanel.fill = GridBagConstraints.HORIZONTAL;
		customDataPanel.add(customButtonPanel, cButtonPanel);
		// Increment the yi
		yi++;
		// Add the reference genome panel
		JPanel refPanel = new JPanel();
		refPanel.setLayout(new BoxLayout(refPanel, BoxLayout.LINE_AXIS));
		refPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		String toolTipText = "e.g. hg19 - Used only for calls to the UCSC genome browser";
		JLabel refLabel = new JLabel("Specify the reference genome (optional): ");
		refLabel.setToolTipText(toolTipText);
		refPanel.add(refLabel);
		m_RefTextField = new JTextField(DEFAULT_REF_STRING);
		m_RefTextField.setForeground(DISABLED_TEXT_COLOR);
		m_RefTextField.setToolTipText(toolTipText);
		refPanel.add(m_RefTextField);
		GridBagConstraints cRefPanel = new GridBagConstraints();
		cRefPanel.gridx = 0;
		cRefPanel.gridy = yi;
		cRefPanel.weightx = 1;
		cRefPanel.weighty = 0;
		cRefPanel.fill = GridBagConstraints.HORIZONTAL;
		cRefPanel.anchor = GridBagConstraints.LINE_START;
		customDataPanel.add(refPanel, cRefPanel);
		// Increment the yi (probably not necessary)
		yi++;
		// Return the panel
		return customDataPanel;
	}

	/*
	 * Helper to return the filtered text field
	 * 
	 * Removes the default text and empty space
	 */
	public String getFilteredCustomFilesField() {
		if (m_CustomFilesField.getText().equals(DEFAULT_PATH)) return "";
		// Only space characters are removed, so " a.bw , b.bw " becomes "a.bw,b.bw". The
		// placeholder text counts as empty.
		return m_CustomFilesField.getText().replaceAll(" ", "");
	}

	/*
	 * Helper to return the filtered ref text field
	 * 
	 * Removes the default text and empty space
	 */
	public String getFilteredRefTextField() {
		if (m_RefTextField.getText().equals(DEFAULT_REF_STRING)) return "";
		// The placeholder counts as no reference, so aboutToHidePanel stores "" as the organism in
		// that case.
		return m_RefTextField.getText().replaceAll(" ", "");
	}

	/*
	 * Helper to build the panel for managing the data tracks
	 */
	public JPanel getDataPanel() {
		// Set up the panel
		JPanel dataPanel = new JPanel();
		dataPanel.setLayout(new BoxLayout(dataPanel, BoxLayout.PAGE_AXIS));
		dataPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEmptyBorder(0, BORDER_SIZE, 0, BORDER_SIZE),
				"Input Data Tracks:"));
		// Create the table
		m_DataTable = new JTable(new DataTableModel());
		TableColumn column = null;
		for (int i = 0; i < m_DataTable.getColumnCount(); i++) {
			column = m_DataTable.getColumnModel().getColumn(i);
			// Sample column
			if (i == SAMPLE_NAME_COLUMN_INDEX) {
				column.setPreferredWidth(125);
			}
			// File column
			else if (i == FILE_NAME_COLUMN_INDEX) {
				column.setPreferredWidth(275);
			}
			// Color column
			else if (i == COLOR_COLUMN_INDEX) {
				column.setPreferredWidth(100);
			}
		}
		addDataTableMenu();
		// Add the cell renderer
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		// The tooltip text is built once, when the panel is created. Later calls to
		// setMinSampleNameLen do not change it.
		renderer.setToolTipText("Double click to edit (max " + MIN_SAMPLE_NAME_LEN +
				" characters)");
		m_DataTable.getColumnModel().getColumn(SAMPLE_NAME_COLUMN_INDEX).setCellRenderer(renderer);
		// Set up the scrollpane
		JScrollPane scrollPane = new JScrollPane(m_DataTable);
		scrollPane.setMinimumSize(new Dimension(500, 125));
		scrollPane.setPreferredSize(new Dimension(500, 125));
		dataPanel.add(scrollPane);
		// Set up a button panel
		JPanel dataButtonPanel = new JPanel();
		dataButtonPanel.setLayout(new BoxLayout(dataButtonPanel, BoxLayout.LINE_AXIS));
		dataButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		// Add glue to cram the button to the right of the panel
		dataButtonPanel.add(Box.createHorizontalGlue());
		// Add the remove button
		m_DataRemoveButton = new JButton("Remove");
		m_DataRemoveButton.setEnabled(false);
		dataButtonPanel.add(m_DataRemoveButton);
		dataPanel.add(dataButtonPanel);
		// Return the panel
		return dataPanel;
	}

	/*
	 * Helper to add a context menu for changing record colors
	 */
	public void addDataTableMenu() {
		// Set up the popup menu
		m_DataTableMenu = new JPopupMenu();

		// Add a menu for changing the display color to the menu
		JMenu colorSubMenu = new JMenu("Change the color");
		String[] colors = {"orange", "green", "blue", "purple", "pink", "black"};
		for (String name : colors) {
			// Grab the image and set its description to the base name
			ImageIcon image = new ImageIcon(getClass().getResource("/resources/" + name + ".png"));
			// The description carries the color name. The menu action reads it back to store the
			// name alongside the icon.
			image.setDescription(name);
			// Add it
			JMenuItem mItem = new JMenuItem(image);
			mItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The chosen color is applied to every selected row, updating both the visible
					// icon and the stored name.
					int[] selectedRows = m_DataTable.getSelectedRows();
					for (int row : selectedRows) {
						// Derive the base name from the icon's description
						ImageIcon icon = (ImageIcon) ((JMenuItem) e.getSource()).getIcon();
						String cName = icon.getDescription();
						// In the current row of interest, change the model
						m_DataTable.getModel().setValueAt(icon, row, COLOR_COLUMN_INDEX);
						// Record the current color selection
						m_DataTable.getModel().setValueAt(cName, row, COLOR_NAME_COLUMN_INDEX);
					}
				}
			});
			colorSubMenu.add(mItem);
		}
		m_DataTableMenu.add(colorSubMenu);
	}

	/*
	 * Helper to add a couple of listeners for toggling the "add" buttons, etc
	 */
	public void addListeners() {
		/*
		 * TREE VIEW BUTTONS
		 */
		// When the atlas tree view "add" button is pressed, add the data tracks
		// associated with the selected cell types and assay types to the 
		// data table
		m_AtlasAddButton.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseClicked(java.awt.event.MouseEvent e) {
				// clearing the selection enables the button too: nothing to add
				if (m_AtlasTree.getSelectionCount() == 0) return;
				for (TreePath p : m_AtlasTree.getSelectionModel().getSelectionPaths()) {
					// the root names no track
					if (p.getPathCount() < 2) continue;
					// Grab the file name (last element)
					String fn = p.getLastPathComponent().toString();
					// Derive the url, the path defines the rest
					String url = m_Param.getAtlasUrlRoot();
					// The URL joins the path components after the root with "/". For root > "A" >
					// "B" > "x.wig.gz" it is the atlas root followed by "A/B/x.wig.gz". When only
					// the root and one child are selected, the loop does not run and i stays 1, so
					// the child name is appended directly.
					Object[] pathParts = p.getPath();
					int i = 1;
					for (; i < p.getPathCount()-1; i++) {
						Object part = pathParts[i];
						url += part.toString() + "/";
					}
					url += pathParts[i].toString();
					// Derive the sample name from the file name
					String sName = fn;
					// If the file name has a standard suffix, strip it
					if (fn.endsWith(".wig.gz")) sName = fn.replace(".wig.gz", "");
					else if (fn.endsWith(".wig")) sName = fn.replace(".wig", "");
					// Add the new row to the data table
					addDataRow(url, sName);
				}
				// Clear the tree selection
				m_AtlasTree.clearSelection();
				// Start tracking for a reference 
				m_RefTextField.setText(m_Param.getAtlasReference());
				m_RefTextField.setForeground(Color.BLACK);
				m_RefTextFieldIsDefault = true;
				// Update the action buttons
				updateNextButton();
			}
		});
		m_EncodeAddButton.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseClicked(java.awt.event.MouseEvent e) {
				// As with the atlas tree, clearing the selection also enables this button, so an
				// empty selection must be ignored here.
				if (m_EncodeTree.getSelectionCount() == 0) return;
				for (TreePath p : m_EncodeTree.getSelectionModel().getSelectionPaths()) {
					if (p.getPathCount() < 2) continue;
					// Grab the file name (last element)
					String fn = p.getLastPathComponent().toString();
					// Derive the url, the path defines the rest
					String url = m_Param.getEncodeUrlRoot();
					// The URL is built the same way as for the atlas tree, but from the ENCODE
					// root.
					Object[] pathParts = p.getPath();
					int i = 1;
					for (; i < p.getPathCount()-1; i++) {
						Object part = pathParts[i];
						url += part.toString() + "/";
					}
					url += pathParts[i].toString();
					// Derive the sample name
					String sName = fn;
					// Only ".bigWig" and ".wig.gz" are stripped here. A ".bw" name keeps its
					// suffix as the sample name.
					if (fn.endsWith(".bigWig")) sName = fn.replace(".bigWig", "");
					else if (fn.endsWith(".wig.gz")) sName = fn.replace(".wig.gz", "");
					addDataRow(url, sName);
				}
				// Clear the tree selection
				m_EncodeTree.clearSelection();
				// Start tracking for a reference 
				m_RefTextField.setText(m_Param.getAtlasReference());
				m_RefTextField.setForeground(Color.BLACK);
				m_RefTextFieldIsDefault = true;
				// Update the action buttons
				updateNextButton();
			}
		});
		m_AtlasTree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				// Enable the add button
				m_AtlasAddButton.setEnabled(true);
			}
		});
		m_EncodeTree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				// Enable the add button
				m_EncodeAddButton.setEnabled(true);
			}
		});
		/*
		 * DATA TABLE
		 */
		// Add a listener to the data table, enabling a context menu and other
		// actions
		m_DataTable.addMouseListener(new java.awt.event.MouseAdapter() {
			// The popup is checked on both press and release because platforms differ on which of
			// the two is the popup trigger.
			public void mousePressed(java.awt.event.MouseEvent e) {
				if (e.isPopupTrigger()) {
					m_DataTableMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
			public void mouseReleased(java.awt.event.MouseEvent e) {
				if (e.isPopupTrigger()) {
					m_DataTableMenu.show(e.getComponent(), e.getX(), e.getY());
				}
				// If a required table record has been selected
				if (m_DataTable.getSelectedRows().length > 0) {
					// Enable the remove button
					m_DataRemoveButton.setEnabled(true);
					// Update the action buttons
					updateNextButton();
				}
			}
		});
		m_CustomAddButton.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseClicked(java.awt.event.MouseEvent e) {
				// Get the text field
				String text = getFilteredCustomFilesField();
				// Tokenize
				String[] paths = text.split(",");
				// Add the rows
				for (String p : paths) addDataRow(p);
				// Finally, return the data files text field to 
				// its initial text
				resetCustomTextField();
				// Update the action buttons
				updateNextButton();
			}
		});
		/*
		 * FILE CHOOSER
		 */
		m_CustomBrowseButton.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseClicked(java.awt.event.MouseEvent e) {
				triggerChooser();
			}
		});
		m_CustomFilesField.addFocusListener(new java.awt.event.FocusAdapter() {
			@Override
			public void focusLost(java.awt.event.FocusEvent e) {
				// If the filtered text field is blank, reset to default text
				if (getFilteredCustomFilesField().equals("")) {
					resetCustomTextField();
				}
			}
			@Override
			public void focusGained(java.awt.event.FocusEvent e) {
				// If the text field is the default, clear the field
				if (m_CustomFilesField.getText().equals(DEFAULT_PATH)) {
					clearCustomFilesField();
				}
			}
		});
		m_CustomFilesField.addKeyListener(new java.awt.event.KeyAdapter() {
			@Override
			public void keyTyped(java.awt.event.KeyEvent e) {
				// Enable the add button when non-default and not null
				if (!m_CustomAddButton.isEnabled() &&
						!m_CustomFilesField.getText().equals(DEFAULT_PATH) && 
						!m_CustomFilesField.getText().equals("") &&
						!m_CustomFilesField.getText().equals(null)) {
					m_CustomAddButton.setEnabled(true);
				}
			}
		});
		/*
		 * DATA TABLE BUTTONS
		 */
		// When the "remove" button is pressed, remove the selected rows
		// from the data table
		m_DataRemoveButton.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseClicked(java.awt.event.MouseEvent e) {
				int[] selectedRows = m_DataTable.getSelectedRows();
				// The row arrays are collected before anything is removed. Removing by index one
				// at a time would shift the later indexes after each removal.
				List<Object[]> toRemove = new ArrayList<Object[]>(selectedRows.length);
				// Build a list of rows to remove (prevent index confusion in the model)
				for (int row : selectedRows) {
					toRemove.add(((DataTableModel) m_DataTable.getModel()).getRow(row));
				}
				// Remove the selected rows
				((DataTableModel) m_DataTable.getModel()).removeRows(toRemove);
				// Disable the remove button
				m_DataRemoveButton.setEnabled(false);
				// Update the action buttons
				updateNextButton();
			}
		});
		// When the reference genome text field is clicked on, clear the default
		m_RefTextField.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mousePressed(java.awt.event.MouseEvent e) {
				// If the text field is default, clear the field
				if (m_RefTextField.getText().equals(DEFAULT_REF_STRING)) {
					clearRefTextField();
				}
			}
			@Override
			public void mouseClicked(java.awt.event.MouseEvent e) {
				// If the text field is default, clear the field
				if (m_RefTextField.getText().equals(DEFAULT_REF_STRING)) {
					clearRefTextField();
				}
			}
		});
		// Restore or clear the default text on focus changes, and warn about
		// changing an atlas-derived reference
		m_RefTextField.addFocusListener(new java.awt.event.FocusAdapter() {
			@Override
			public void focusLost(java.awt.event.FocusEvent e) {
				// If the filtered text field is blank, reset to default text
				if (getFilteredRefTextField().equals("")) {
					resetRefTextField();
				}
			}
			@Override
			public void focusGained(java.awt.event.FocusEvent e) {
				// If the text field is the default
				if (m_RefTextField.getText().equals(DEFAULT_REF_STRING)) {
					// Clear the field
					clearRefTextField();
				}
				// If this is a warning for changing from default
				if (m_RefTextFieldIsDefault) {
					warnAboutChangingReference();
				}
			}
		});
		// Show typed text in black
		m_RefTextField.addKeyListener(new java.awt.event.KeyAdapter() {
			@Override
			public void keyTyped(java.awt.event.KeyEvent e) {
				m_RefTextField.setForeground(Color.BLACK);
			}
		});
	}

	/*
	 * Helper to reset the custom text field 
	 */
	public void resetCustomTextField() {
		m_CustomFilesField.setText(DEFAULT_PATH);
		m_CustomFilesField.setForeground(DISABLED_TEXT_COLOR);
		// The Add button is disabled together with the reset, so the placeholder path cannot be
		// added.
		m_CustomAddButton.setEnabled(false);
	}

	/*
	 * Helper to clear the custom text field 
	 */
	public void clearCustomFilesField() {
		m_CustomFilesField.setText("");
		m_CustomFilesField.setForeground(Color.BLACK);
	}

	/*
	 * Helper to clear the ref text field 
	 */
	public void clearRefTextField() {
		m_RefTextField.setText("");
		m_RefTextField.setForeground(Color.BLACK);
	}

	/*
	 * Helper to reset the ref text field 
	 */
	public void resetRefTextField() {
		m_RefTextField.setText(DEFAULT_REF_STRING);
		m_RefTextField.setForeground(DISABLED_TEXT_COLOR);
	}

	/*
	 * Setter for the minimum sample name length
	 */
	public void setMinSampleNameLen(int m) {
		// This changes a static field, so it affects every instance of this panel.
		MIN_SAMPLE_NAME_LEN = m;
	}

	/*
	 * Helper to trigger the file chooser
	 */
	public void triggerChooser() {
		// Choose the files, starting from the previous directory if there is one
		JFileChooser chooser;
		if (m_CurrentDirSelection == null) {
			chooser = new JFileChooser();
		}
		else {
			chooser = new JFileChooser(m_CurrentDirSelection);
		}
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(true);
		// A throwaway frame serves as the dialog's parent and is disposed as soon as the dialog
		// returns.
		JFrame frame = new JFrame();
		Integer returnVal = chooser.showOpenDialog(frame);
		frame.dispose();
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// Add the files...
			File[] selections = chooser.getSelectedFiles();
			String fieldText = "";
			int i = 0;
			// The selections are joined with commas to match the split in the Add handler. Three
			// files give "p1,p2,p3".
			for (; i < selections.length - 1; i++) {
				File f = selections[i];
				fieldText += f.getAbsolutePath() + ",";
			}
			File lastFile = selections[selections.length - 1];
			fieldText += lastFile.getAbsolutePath();
			// ...add the text to the data file text field
			m_CustomFilesField.setText(fieldText);
			m_CustomFilesField.setForeground(Color.BLACK);
			// Reset the current directory selection
			m_CurrentDirSelection = selections[0].getParentFile();
			// Enable the add button
			m_CustomAddButton.setEnabled(true);
			return;
		}
	}

	/*
	 * Helper to return the completion status of the panel,
	 * i.e. at least one of the data tracks has been populated
	 * 
	 * @return complete		true if at least input data track has been input
	 * 						otherwise false
	 */
	@Override
	public boolean isComplete() {
		// The panel is complete exactly when the table holds at least one row.
		if (m_DataTable.getModel().getRowCount() > 0) return true;
		return false;
	}

	/*
	 * Helper to update the next button
	 * 
	 */
	public void updateNextButton() {
		if (isComplete()) setCompleteStatus(true);
		else setCompleteStatus(false);
		// Reset
		getWizard().getController().resetButtonsToPanelRules();
	}

	/*
	 * Helper to warn about changing the reference genome
	 * 
	 */
	protected void warnAboutChangingReference() {
		JOptionPane.showMessageDialog(m_RootFrame, 
				"You have added at least one Epigenome Atlas Track to your input set.\n" + 
						"These tracks are mapped to " + m_Param.getAtlasReference() + ". We recommend not changing\n" +
				"this parameter.", 
				"Change from the default reference genome",
				JOptionPane.WARNING_MESSAGE);
		// Turn off the warning so the user doesn't get pummeled
		m_RefTextFieldIsDefault = false;
	}

	/*
	 * INNER CLASS HERE TO SET UP THE TABLE
	 * 
	 * Each row holds the sample name, the file name, the color icon, the
	 * data file (local or served) and the color name. Only the first three
	 * are shown as columns.
	 */
	protected class DataTableModel extends AbstractTableModel {

		/**
		 * Only three columns are shown, although each row array holds five values.
		 */
		private String[] colNames = {"Sample Name", "File Name", "Color"};
		private List<Object[]> data;

		
		// Constructor
		public DataTableModel() {
			super();
			data = new ArrayList<Object[]>();
		}

		// Helper to add a row
		public void addRow(Object[] rowValues) {
			// Add the row values
			data.add(rowValues);
			// Fire this event so the table updates
			fireTableDataChanged();
		}


		public String[] getColLabels() {
			// Collect the color names
			String[] cLabels = new String[data.size()];
			for (int i = 0; i < data.size(); i++) {
				Object[] row = data.get(i);
				cLabels[i] = (String) row[COLOR_NAME_COLUMN_INDEX];
			}
			// Return them
			return cLabels;
		}

		@Override
		public int getColumnCount() {
			return colNames.length;
		}

		public String[] getFileNames() {
			// Collect the file names
			String[] fns = new String[data.size()];
			for (int i = 0; i < data.size(); i++) {
				Object[] row = data.get(i);
				fns[i] = (String) row[FILE_COLUMN_INDEX];
			}
			// Return them
			return fns;
		}

		@Override
		public int getRowCount() {
			return data.size();
		}

		@Override
		public String getColumnName(int col) {
			return colNames[col];
		}

		@Override
		public Object getValueAt(int row, int col) {
			Object[] rowValues = data.get(row);
			// The table asks only for columns 0 to 2, because getColumnCount returns 3. The file
			// path and color name at indexes 3 and 4 are reached only through direct calls such as
			// getFileNames or setValueAt.
			return rowValues[col];
		}

		@Override
		public Class getColumnClass(int c) {
			// The column class comes from the first row's value. For the Color column this is
			// ImageIcon, so JTable's default icon renderer draws the image rather than its text.
			return getValueAt(0, c).getClass();
		}

		public Object[] getRow(int row) {
			return data.get(row);
		}

		public String[] getSampleNames() {
			// Collect the sample names
			String[] sNames = new String[data.size()];
			for (int i = 0; i < data.size(); i++) {
				Object[] row = data.get(i);
				sNames[i] = (String) row[SAMPLE_NAME_COLUMN_INDEX];
			}
			// Return them
			return sNames;
		}

		@Override
		// Only the sample name column is editable
		public boolean isCellEditable(int row, int col) {
			// Color changes go through the popup menu, which calls setValueAt directly, so keeping
			// the Color column non-editable does not block them.
			if (col == SAMPLE_NAME_COLUMN_INDEX) return true;
			return false;
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			Object[] rowValues = data.get(row);
			// This writes into the same array that getRow returns and that the name collectors
			// read. A color change from the popup menu therefore shows up in getColLabels without
			// any copying.
			rowValues[col] = value;
			// Fire this event so the table updates
			fireTableCellUpdated(row, col);
		}
		// Helper to remove rows
		public void removeRows(List<Object[]> toRemove) {
			// Removal matches rows by reference, since Object[] does not override equals. Only the
			// very arrays collected from getRow are removed, and a second row with the same values
			// added separately stays in the table.
			data.removeAll(toRemove);
			// Fire this event so the table updates
			fireTableDataChanged();
		}
	}
}
