/*
 * Builds the last wizard step, where the user picks an output directory, a bin count, a cluster
 * count and a normalization scope, and on leaving the step copies these into the shared Parameters
 * object. The constructor lays out the widgets and then wires the mouse listeners. The panel
 * starts incomplete and becomes complete only once triggerChooser accepts a directory, which also
 * refreshes the wizard buttons through updateNextButton. aboutToHidePanel parses the numeric
 * fields, maps the combo label to a stats type and calls prepareNewAnalysis. It then cleans the
 * chosen directory if one was picked, and fires a "finished" property change only when every step
 * succeeded.
 */
package gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import parameters.Parameters;

public class SettingsPanel extends WizardPanel {
	
	protected static int BORDER_SIZE = 20;
	protected static Color DISABLED_TEXT_COLOR = new Color(100, 100, 100);
	/**
	 * Placeholder shown until a directory is chosen; the text field's click listener compares
	 * against this exact string.
	 */
	protected static String DEFAULT_PATH = "/path/to/output/directory";
	protected static String ID = "Settings Panel";
	
	protected JFrame m_RootFrame;
	protected Parameters m_Param;
	
	/**
	 * Set to true once triggerChooser accepts a directory; aboutToHidePanel then cleans that
	 * directory before finishing.
	 */
	protected boolean cleanDir = false;
	
	protected JTextField m_AnalysisDirTextField;
	protected JButton m_AnalysisDirBrowseButton;
	/**
	 * Parent of the last accepted directory, used as the chooser's starting folder; null until the
	 * first selection.
	 */
	protected File m_CurrentDirSelection;
	/**
	 * The accepted output directory itself; while it is null, isComplete reports false.
	 */
	protected File m_CurrentAnalysisDirSelection;
	
	protected JLabel binLabel;
	protected JTextField m_BinTextField;
	
	protected JTextField m_ClusterTextField;
	protected JComboBox m_StatsOptions;
	
	
	public SettingsPanel(JFrame frame, Parameters param) {
		
		m_Id = ID;
		
		m_RootFrame = frame;
		m_Param = param;
		
		setLayout(new GridBagLayout());
		// addListeners must run after addComponents, because it attaches to the text field and
		// button created there; reversed, it would hit null fields.
		addComponents();
		addListeners();
		
		// Incomplete at start because no output directory has been chosen yet.
		setCompleteStatus(false);
		
    } // SettingsPanel()
	
	
	@Override
	public void aboutToHidePanel() {
		
		// The directory is stored before parsing, so it is kept even if the number check below
		// fails.
		m_Param.setAnalysisDir(m_CurrentAnalysisDirSelection);
		
		try
		{
			// "10" parses to 10, but "10.5", "ten" or an empty field throw; if bins parse and
			// clusters fail, numBins is already updated when the dialog appears.
			m_Param.setNumBins(Integer.parseInt(m_BinTextField.getText()));
			
			m_Param.setKvalue(Integer.parseInt(m_ClusterTextField.getText()));
		}
		catch (NumberFormatException ex)
		{
			JOptionPane.showMessageDialog(m_RootFrame, "The numbers of bins and clusters must be whole numbers", "Settings", JOptionPane.ERROR_MESSAGE);
			// Returning here skips preparation, cleaning and the "finished" event, so the wizard
			// does not see this step as done.
			return;
		}
		
		String sType = m_StatsOptions.getSelectedItem().toString();
		// The combo offers only these two labels, so one branch always matches: "globally" maps to
		// "global" and "regionally" to "regional".
		if (sType.equals("globally"))
			m_Param.setStatsType("global");
		else if (sType.equals("regionally"))
			m_Param.setStatsType("regional");
		
		try
		{
			m_Param.prepareNewAnalysis();
		}
		catch (Exception ex)
		{
			// Any failure from prepareNewAnalysis is reported with its message, and again nothing
			// further runs.
			JOptionPane.showMessageDialog(m_RootFrame, ex.getMessage(), "File read error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// Cleaning happens only after preparation succeeded.
		if (cleanDir)
			m_Param.cleanDir(m_Param.getAnalysisDir());
		
		firePropertyChange("finished", false, true);
		
	} // aboutToHidePanel()
	

	protected void addComponents() {
		
		// Create and set up border
		setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEmptyBorder(20, 0, 0, 0),
				"Step 3 of 3: Settings",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				getFont().deriveFont(Font.BOLD)
				));
		
		// Create settings panel
		JPanel settingsPanel = getSettingsPanel();
		
		GridBagConstraints cSettingsPanel = new GridBagConstraints();
		cSettingsPanel.gridx = 0;
		cSettingsPanel.gridy = 0;
		cSettingsPanel.weightx = 1;
		cSettingsPanel.weighty = 1;
		cSettingsPanel.fill = GridBagConstraints.HORIZONTAL;
		// Weight 1 with horizontal fill and a PAGE_START anchor stretches the form across the
		// width but pins it to the top.
		cSettingsPanel.anchor = GridBagConstraints.PAGE_START;

		// Add to this panel
		add(settingsPanel, cSettingsPanel);
		
	} // addComponents()
	
	protected JPanel getSettingsPanel() {
		
		// Keeps track of y index for GridBagLayout.
		int y = 0;
		
		JPanel settingsPanel = new JPanel();
		
		settingsPanel.setLayout(new GridBagLayout());
		settingsPanel.setBorder(BorderFactory.createEmptyBorder(0, BORDER_SIZE, 0, BORDER_SIZE));
		
		// Add analysis directory choosing.
		JLabel aDirLabel = new JLabel("Specify the output directory:");
		GridBagConstraints cAnalysisDirLabel = new GridBagConstraints();
		cAnalysisDirLabel.gridx = 0;
		cAnalysisDirLabel.gridy = y;
		cAnalysisDirLabel.weightx = 0;
		cAnalysisDirLabel.weighty = 0;
		cAnalysisDirLabel.gridwidth = 1;
		cAnalysisDirLabel.ipady = 5;
		cAnalysisDirLabel.anchor = GridBagConstraints.LINE_END;
		
		settingsPanel.add(aDirLabel, cAnalysisDirLabel);
		y++;
		
		m_AnalysisDirTextField = new JTextField(DEFAULT_PATH);
		m_AnalysisDirTextField.setForeground(DISABLED_TEXT_COLOR);
		// Read-only, so a path can only be set through the chooser; the grey text marks the
		// placeholder.
		m_AnalysisDirTextField.setEditable(false);
		
		GridBagConstraints cAnalysisDirTextField = new GridBagConstraints();
		cAnalysisDirTextField.gridx = 0;
		cAnalysisDirTextField.gridy = y;
		cAnalysisDirTextField.weightx = 0;
		cAnalysisDirTextField.weighty = 0;
		cAnalysisDirTextField.gridwidth = 3;
		cAnalysisDirTextField.fill = GridBagConstraints.HORIZONTAL;
		
		settingsPanel.add(m_AnalysisDirTextField, cAnalysisDirTextField);
		y++;
		
		m_AnalysisDirBrowseButton = new JButton("Browse...");
		m_AnalysisDirBrowseButton.setEnabled(true);
		
		GridBagConstraints cBrowseButton = new GridBagConstraints();
		cBrowseButton.gridx = 2;
		cBrowseButton.gridy = y;
		cBrowseButton.weightx = 0;
		cBrowseButton.weighty = 0;
		cBrowseButton.fill = GridBagConstraints.HORIZONTAL;
		
		settingsPanel.add(m_AnalysisDirBrowseButton, cBrowseButton);
		y++;
		
		// Add bin selection
		
		binLabel = new JLabel("Number of bins:");
		
		GridBagConstraints cBinLabel = new GridBagConstraints();
		cBinLabel.gridx = 0;
		cBinLabel.gridy = y;
		cBinLabel.weightx = 0;
		cBinLabel.weighty = 0;
		cBinLabel.gridwidth = 1;
		// ipady adds vertical padding to the label, which spaces out the numeric rows.
		cBinLabel.ipady = 20;
		cBinLabel.anchor = GridBagConstraints.LINE_END;
		
		settingsPanel.add(binLabel, cBinLabel);
		
		
		m_BinTextField = new JTextField(String.valueOf(m_Param.getDefaultNumBins()));
		
		GridBagConstraints cBinTextField = new GridBagConstraints();
		cBinTextField.gridx = 1;
		cBinTextField.gridy = y;
		cBinTextField.weightx = 1;
		cBinTextField.weighty = 0;
		cBinTextField.gridwidth = 1;
		cBinTextField.fill = GridBagConstraints.HORIZONTAL;
		
		settingsPanel.add(m_BinTextField, cBinTextField);
		y++;
		
		
		JLabel clusterLabel = new JLabel("Number of clusters:");
		
		GridBagConstraints cClusterLabel = new GridBagConstraints();
		cClusterLabel.gridx = 0;
		cClusterLabel.gridy = y;
		cClusterLabel.weightx = 0;
		cClusterLabel.weighty = 0;
		cClusterLabel.gridwidth = 1;
		cClusterLabel.ipady = 20;
		cClusterLabel.anchor = GridBagConstraints.LINE_END;
		
		settingsPanel.add(clusterLabel, cClusterLabel);
		
		
		m_ClusterTextField = new JTextField(String.valueOf(m_Param.getDefaultK()));
		
		GridBagConstraints cClusterTextField = new GridBagConstraints();
		cClusterTextField.gridx = 1;
		cClusterTextField.gridy = y;
		cClusterTextField.weightx = 1;
		cClusterTextField.weighty = 0;
		cClusterTextField.gridwidth = 1;
		cClusterTextField.fill = GridBagConstraints.HORIZONTAL;
		
		settingsPanel.add(m_ClusterTextField, cClusterTextField);
		y++;
		
		
		JLabel statsLabel = new JLabel("Normalize values:");
		
		GridBagConstraints cStatsLabel = new GridBagConstraints();
		cStatsLabel.gridx = 0;
		cStatsLabel.gridy = y;
		cStatsLabel.weightx = 0;
		// Weight 1 on the last row absorbs spare height, keeping the rows above packed; the label
		// anchors to the top-right of that tall cell.
		cStatsLabel.weighty = 1;
		cStatsLabel.gridwidth = 1;
		cStatsLabel.ipady = 30;
		cStatsLabel.anchor = GridBagConstraints.FIRST_LINE_END;
		
		settingsPanel.add(statsLabel, cStatsLabel);
		
		
		// Index order matters: 0 is "regionally" and 1 is "globally", matching the
		// setSelectedIndex calls below.
		String[] options = { "regionally", "globally" };
		m_StatsOptions = new JComboBox(options);
		
		// Any default other than "global" selects "regionally".
		if (m_Param.getDefaultStatsType().equals("global"))
			m_StatsOptions.setSelectedIndex(1);
		else
			m_StatsOptions.setSelectedIndex(0);
		
		GridBagConstraints cStatsOptions = new GridBagConstraints();
		cStatsOptions.gridx = 1;
		cStatsOptions.gridy = y;
		cStatsOptions.weightx = 1;
		cStatsOptions.weighty = 0;
		cStatsOptions.gridwidth = 1;
		cStatsOptions.ipady = 20;
		cStatsOptions.fill = GridBagConstraints.HORIZONTAL;
		cStatsOptions.anchor = GridBagConstraints.PAGE_START;
		
		settingsPanel.add(m_StatsOptions, cStatsOptions);
		y++;
		
		return settingsPanel;
		
	} // getSettingsPanel()
	
	protected void addListeners() {
		
		// Listener for clicking analysisDirTextField
		m_AnalysisDirTextField.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Clicking the field opens the chooser only while it still shows the placeholder;
				// after that, only Browse reopens it.
				if (m_AnalysisDirTextField.getText().equals(DEFAULT_PATH))
					triggerChooser();
			}
		});
		
		// Listener for clicking analysisDirBrowseButton
		m_AnalysisDirBrowseButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				triggerChooser();
			}
		});

		
	} // addListeners()
	
	
	public Parameters getParam() {
		
		return m_Param;
		
	} // getParam()
	
	
	public void triggerChooser() {
		
		JFileChooser chooser;
		
		// With no earlier selection, the chooser opens at its default location.
		if (m_CurrentDirSelection == null)
			chooser = new JFileChooser();
		else
			chooser = new JFileChooser(m_CurrentDirSelection);
		
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		// A throwaway frame parents both dialogs and is disposed at the end whatever the outcome.
		JFrame frame = new JFrame();
		
		Integer returnVal = chooser.showSaveDialog(frame);
	
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File f = chooser.getSelectedFile();
			
			boolean useFile = false;
			// If the selected directory exists, prompt the user to confirm overwrite.
			if (f.exists()) {
				
				Object[] options = {"OK", "Cancel"};
				// The buttons are OK then Cancel, with Cancel focused by default; OK returns index
				// 0, which equals YES_OPTION, while Cancel (1) or closing the dialog (-1) leaves
				// useFile false.
				int n = JOptionPane.showOptionDialog(frame,
				    "Are you sure you want to overwrite\nthe contents of '" + f.getName() + "'?",
				    "Warning",
				    JOptionPane.YES_NO_OPTION,
				    JOptionPane.QUESTION_MESSAGE,
				    null,
				    options,
				    options[1]);
				
				if (n == JOptionPane.YES_OPTION) {
					useFile = true;
				}
			}
			else
				useFile = true;
			
			if (useFile) {
				String fieldText = f.getAbsolutePath();
				m_CurrentAnalysisDirSelection = f;
				
				m_AnalysisDirTextField.setText(fieldText);
				m_AnalysisDirTextField.setForeground(Color.BLACK);
				
				// For example, choosing /data/run1 makes the next chooser open in /data.
				m_CurrentDirSelection = f.getParentFile();
				
				// Refreshes the Next button now that isComplete is true.
				updateNextButton();
				cleanDir = true;
			}
		}
		frame.dispose();
		
	} // triggerChooser()
	
	
	@Override
	public boolean isComplete() {
		
		if (m_CurrentAnalysisDirSelection == null)
			return false;
		else
			return true;
		
	} // isComplete()
	
	
	/**
	 * Sets the complete status from the current selection and refreshes the wizard buttons.
	 */
	public void updateNextButton() {
		
		if (isComplete()) {
			setCompleteStatus(true);
		}
		else {
			setCompleteStatus(false);
		}
		
		getWizard().getController().resetButtonsToPanelRules();
		
	} // updateNextButton()
	
	
	// Shows this panel on its own in a wizard
	public static void main(String[] args) {

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {

				// This frame is never made visible; its location and size serve only to place the
				// wizard dialog.
				JFrame frame = new JFrame();

				Wizard wizard = new Wizard(frame);
				Parameters param = new Parameters();
				
				SettingsPanel sPanel = new SettingsPanel(frame, param);
				
				wizard.registerWizardPanel(sPanel.getPanelIdentifier(), sPanel);
				wizard.setCurrentPanel(sPanel.getPanelIdentifier());

				wizard.showDialog(frame.getLocation(), frame.getWidth(), frame.getHeight());

			}
		});

	}

}
