/*
 * Shows registered panels one at a time in a modal dialog, as cards of a CardLayout, with Back,
 * Next and Cancel buttons that all report to one WizardController. Button texts and enabled states
 * are not set here directly; they follow property events from WizardModel, so any code that
 * changes buttons does so through the model. setCurrentPanel keeps the model, the shown card and
 * the buttons in step.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * A modal dialog showing one registered panel at a time, with Back, Next (Finish on the last
 * panel) and Cancel buttons handled by a WizardController.
 */
public class Wizard {

	public static final String BACK_TEXT = "< Back";
	public static final String NEXT_TEXT = "Next >";
	public static final String FINISH_TEXT = "Finish";
	public static final String CANCEL_TEXT = "Cancel";

	protected JDialog m_Dialog;
	protected WizardModel m_Model = new WizardModel();
	protected WizardController m_Controller = new WizardController(this);
	protected CardLayout m_CardLayout = new CardLayout();
	protected JPanel m_CardPanel = new JPanel(m_CardLayout);
	protected JButton m_BackButton = new JButton(BACK_TEXT);
	protected JButton m_NextButton = new JButton(NEXT_TEXT);
	protected JButton m_CancelButton = new JButton(CANCEL_TEXT);

	public Wizard(JFrame owner) {
		// The dialog is modal, so showDialog blocks until it is disposed; the title is always "New
		// clustering".
		m_Dialog = new JDialog(owner, "New clustering", true);
		// All three buttons share one listener, m_Controller, and these command strings are what
		// each ActionEvent carries to tell them apart.
		m_BackButton.setActionCommand("BackButtonAction");
		m_NextButton.setActionCommand("NextButtonAction");
		m_CancelButton.setActionCommand("CancelButtonAction");
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		buttonPanel.add(Box.createHorizontalGlue());
		// A strut follows every button, the last one included, which leaves a right margin.
		for (JButton b : new JButton[] {m_BackButton, m_NextButton, m_CancelButton}) {
			b.addActionListener(m_Controller);
			buttonPanel.add(b);
			buttonPanel.add(Box.createHorizontalStrut(10));
		}
		JPanel south = new JPanel(new BorderLayout());
		south.add(new JSeparator(), BorderLayout.NORTH);
		south.add(buttonPanel, BorderLayout.CENTER);
		m_Dialog.getContentPane().add(m_CardPanel, BorderLayout.CENTER);
		m_Dialog.getContentPane().add(south, BorderLayout.SOUTH);
		// Until the model fires, the buttons keep the constant labels. Property names not listed
		// here are ignored, and values are cast to String or Boolean, so a value of another type
		// throws ClassCastException.
		m_Model.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				String p = e.getPropertyName();
				if (p.equals(WizardModel.BACK_BUTTON_TEXT)) {
					m_BackButton.setText((String) e.getNewValue());
				} else if (p.equals(WizardModel.NEXT_BUTTON_TEXT)) {
					m_NextButton.setText((String) e.getNewValue());
				} else if (p.equals(WizardModel.CANCEL_BUTTON_TEXT)) {
					m_CancelButton.setText((String) e.getNewValue());
				} else if (p.equals(WizardModel.BACK_BUTTON_ENABLED)) {
					m_BackButton.setEnabled((Boolean) e.getNewValue());
				} else if (p.equals(WizardModel.NEXT_BUTTON_ENABLED)) {
					m_NextButton.setEnabled((Boolean) e.getNewValue());
				}
			}
		});
	}

	public WizardModel getModel() {
		return m_Model;
	}

	public WizardController getController() {
		return m_Controller;
	}

	/**
	 * Adds a panel under its identifier and makes this its wizard
	 */
	public void registerWizardPanel(String id, WizardPanel panel) {
		// The same id names the card and the model entry; setCurrentPanel and the panels' back and
		// next identifiers refer to it. Registering an id twice replaces the model entry.
		m_CardPanel.add(panel, id);
		panel.setWizard(this);
		m_Model.registerPanel(id, panel);
	}

	/**
	 * Shows the panel and sets the buttons to its rules
	 */
	public void setCurrentPanel(String id) {
		// The model and the shown card are switched before the controller resets the buttons. An
		// id that was never registered makes the current panel null.
		m_Model.setCurrentPanel(id);
		m_CardLayout.show(m_CardPanel, id);
		m_Controller.resetButtonsToPanelRules();
	}

	public void setDefaultButton(String button) {
		// Only "NEXT_BUTTON" is recognised; any other value leaves the default button unchanged.
		if (button.equals("NEXT_BUTTON")) {
			m_Dialog.getRootPane().setDefaultButton(m_NextButton);
		}
	}

	public void close() {
		// Disposing the dialog ends the modal setVisible call in showDialog.
		m_Dialog.dispose();
	}

	/**
	 * Shows the dialog centred on the given area; returns when it is closed
	 */
	public void showDialog(Point location, int width, int height) {
		// The dialog is packed first, so centring uses its real size. For example, an area at x
		// 100 with width 1100 and a dialog 500 wide gives x 100 + 300 = 400; a dialog wider than
		// an area near the screen edge is clamped to 0.
		m_Dialog.pack();
		m_Dialog.setLocation(Math.max(0, location.x + (width - m_Dialog.getWidth()) / 2),
				Math.max(0, location.y + (height - m_Dialog.getHeight()) / 2));
		m_Dialog.setVisible(true);
	}
}
