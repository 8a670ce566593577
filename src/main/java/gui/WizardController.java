package gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The wizard controller takes the user's button pushes and performs the actions
 * defined in the runtime wizard.
 * 
 */
public class WizardController implements ActionListener {

	protected Wizard wizard;

	/**
	 * Create a controller to work with a particular wizard.
	 * 
	 * @param wizard
	 *            the wizard to control
	 */
	public WizardController(Wizard wizard) {
		this.wizard = wizard;
	}

	/**
	 * Handles a button press.
	 */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getActionCommand().equals("CancelButtonAction")) {
			cancelButtonPressed();
		} else if (evt.getActionCommand().equals("BackButtonAction")) {
			backButtonPressed();
		} else if (evt.getActionCommand().equals("NextButtonAction")) {
			nextButtonPressed();
		}
	}

	/**
	 * Handles the back button.
	 */
	protected void backButtonPressed() {
		WizardModel model = wizard.getModel();
		WizardPanel cPanel = model.getCurrentPanel();
		String backPanelIdentifier = cPanel.getBackPanelIdentifier();
		if (backPanelIdentifier != null) {
			wizard.setCurrentPanel(backPanelIdentifier);
		}
	}

	/**
	 * Handles the next/finish button.
	 */
	protected void nextButtonPressed() {
		WizardModel model = wizard.getModel();
		WizardPanel cPanel = model.getCurrentPanel();
		cPanel.aboutToHidePanel();

		String nextPanelIdentifier = cPanel.getNextPanelIdentifier();
		if (nextPanelIdentifier == null) {
			wizard.close();
		} else {
			wizard.setCurrentPanel(nextPanelIdentifier);
			model.getCurrentPanel().aboutToDisplayPanel();
		}
	}

	/**
	 * Handles the cancel button.
	 */
	protected void cancelButtonPressed() {
		wizard.close();
	}

	/**
	 * Resets the buttons to match the current panel rules.
	 */
	void resetButtonsToPanelRules() {
		WizardModel model = wizard.getModel();

		WizardPanel panel = model.getCurrentPanel();

		model.setBackButtonText(Wizard.BACK_TEXT);
		model.setCancelButtonText(Wizard.CANCEL_TEXT);

		if (panel.getBackPanelIdentifier() == null) {
			model.setBackButtonEnabled(Boolean.FALSE);
		} else {
			model.setBackButtonEnabled(Boolean.TRUE);
		}

		if (panel.getNextPanelIdentifier() == null) {
			model.setNextButtonText(Wizard.FINISH_TEXT);
		} else {
			model.setNextButtonText(Wizard.NEXT_TEXT);
		}

		if (panel.isComplete()) {
			model.setNextButtonEnabled(true);
			wizard.setDefaultButton("NEXT_BUTTON");
		} else {
			model.setNextButtonEnabled(false);
		}
	}
}
