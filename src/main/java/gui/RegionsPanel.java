/*
 * The second wizard step, where the user picks the GFF file of regions to cluster, either typed
 * into a text field or chosen with a Browse button. The field starts with a grey placeholder path,
 * and clicking it clears that text. Every edit of the field checks again whether it names a
 * readable file, marks the panel complete or not, and refreshes the wizard buttons while this
 * panel is showing. When the panel is hidden, the path is stored in the Parameters.
 */
package gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.border.TitledBorder;

import parameters.Parameters;

public class RegionsPanel extends WizardPanel {

	/**
	 * Left and right padding of the inner panel, in pixels.
	 */
	protected static int BORDER_SIZE = 20;
	protected static Color DISABLED_TEXT_COLOR = new Color(100, 100, 100);
	/**
	 * Compared by value to tell the placeholder from a typed path.
	 */
	protected static String DEFAULT_PATH = "/path/to/regions/file.gff";
	protected static String ID = "Regions Panel";

	protected JFrame m_RootFrame;
	protected Parameters m_Param;

	protected JTextField m_RegionsTextField;
	protected JButton m_RegionsBrowseButton;
	protected File m_CurrentDirSelection;


	public RegionsPanel(JFrame frame, Parameters param) {

		m_Id = ID;

		m_RootFrame = frame;
		m_Param = param;

		setLayout(new GridBagLayout());
		addComponents();
		addListeners();

		// Starts incomplete, since the placeholder is not a usable path; the first edit of the
		// field checks the state again.
		setCompleteStatus(false);

	} // RegionsPanel()


	@Override
	public void aboutToHidePanel() {

		// Stored on every hide, complete or not, trimmed by getRegionsFile.
		m_Param.setRegionsFile(getRegionsFile());

	} // aboutToHidePanel()


	protected void addComponents() {

		setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEmptyBorder(20, 0, 0, 0),
				"Step 2 of 3: Regions",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				getFont().deriveFont(Font.BOLD)
				));

		JPanel regionsPanel = new JPanel();
		regionsPanel.setLayout(new GridBagLayout());
		regionsPanel.setBorder(BorderFactory.createEmptyBorder(0, BORDER_SIZE, 0, BORDER_SIZE));

		JLabel regionsLabel = new JLabel("Specify the GFF file of regions to cluster:");
		GridBagConstraints cRegionsLabel = new GridBagConstraints();
		cRegionsLabel.gridx = 0;
		cRegionsLabel.gridy = 0;
		// Adds 5 pixels to the label's height.
		cRegionsLabel.ipady = 5;
		cRegionsLabel.anchor = GridBagConstraints.LINE_START;
		regionsPanel.add(regionsLabel, cRegionsLabel);

		m_RegionsTextField = new JTextField(DEFAULT_PATH);
		m_RegionsTextField.setForeground(DISABLED_TEXT_COLOR);
		GridBagConstraints cRegionsTextField = new GridBagConstraints();
		cRegionsTextField.gridx = 0;
		cRegionsTextField.gridy = 1;
		// Weight 1 with horizontal fill lets the field stretch with the panel's width.
		cRegionsTextField.weightx = 1;
		cRegionsTextField.fill = GridBagConstraints.HORIZONTAL;
		regionsPanel.add(m_RegionsTextField, cRegionsTextField);

		m_RegionsBrowseButton = new JButton("Browse...");
		GridBagConstraints cBrowseButton = new GridBagConstraints();
		cBrowseButton.gridx = 0;
		cBrowseButton.gridy = 2;
		cBrowseButton.anchor = GridBagConstraints.LINE_END;
		regionsPanel.add(m_RegionsBrowseButton, cBrowseButton);

		GridBagConstraints cPanel = new GridBagConstraints();
		cPanel.gridx = 0;
		cPanel.gridy = 0;
		cPanel.weightx = 1;
		// Weighty 1 with the PAGE_START anchor keeps the inner panel at the top, leaving spare
		// height below it.
		cPanel.weighty = 1;
		cPanel.fill = GridBagConstraints.HORIZONTAL;
		cPanel.anchor = GridBagConstraints.PAGE_START;
		add(regionsPanel, cPanel);

	} // addComponents()


	protected void addListeners() {

		// Clear the default text when the field is clicked
		m_RegionsTextField.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Only the placeholder is cleared, so a path already typed survives a click.
				if (m_RegionsTextField.getText().equals(DEFAULT_PATH)) {
					m_RegionsTextField.setText("");
					m_RegionsTextField.setForeground(Color.BLACK);
				}
			}
		});

		// A typed or chosen file completes the panel once it can be read
		m_RegionsTextField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				updateNextButton();
			}
			public void removeUpdate(DocumentEvent e) {
				updateNextButton();
			}
			public void changedUpdate(DocumentEvent e) {
				updateNextButton();
			}
		});

		m_RegionsBrowseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				triggerChooser();
			}
		});

	} // addListeners()


	public void triggerChooser() {

		JFileChooser chooser;

		// After the first choice, the chooser reopens in the folder of the last file picked.
		if (m_CurrentDirSelection == null)
			chooser = new JFileChooser();
		else
			chooser = new JFileChooser(m_CurrentDirSelection);

		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		if (chooser.showOpenDialog(m_RootFrame) == JFileChooser.APPROVE_OPTION) {
			File f = chooser.getSelectedFile();
			m_CurrentDirSelection = f.getParentFile();
			// Setting the text fires the document listener, so the completion check and the
			// buttons follow a chosen file as they do typed text.
			setRegionsFile(f);
		}

	} // triggerChooser()


	public void setRegionsFile(File f) {

		m_RegionsTextField.setText(f.getAbsolutePath());
		m_RegionsTextField.setForeground(Color.BLACK);

	} // setRegionsFile()


	public File getRegionsFile() {

		// Surrounding spaces are dropped; empty text gives a File that is not a file, so the panel
		// stays incomplete.
		return new File(m_RegionsTextField.getText().trim());

	} // getRegionsFile()


	@Override
	public boolean isComplete() {

		// isFile is false for a directory, so a folder never completes the panel.
		return getRegionsFile().isFile() && getRegionsFile().canRead();

	} // isComplete()


	public void updateNextButton() {

		setCompleteStatus(isComplete());

		// The wizard's buttons are reset only when this panel is the current one, and only if a
		// wizard is set.
		if (getWizard() != null && getWizard().getModel().getCurrentPanel() == this)
			getWizard().getController().resetButtonsToPanelRules();

	} // updateNextButton()

}
