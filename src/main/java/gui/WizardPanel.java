package gui;

import javax.swing.JPanel;

/**
 * This is the super class for panels that are used in the runtime wizard.
 * 
 */
public class WizardPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	protected String m_Id;

	protected boolean m_isComplete = false;

	protected Wizard m_Wizard;

	protected String m_NextPanelId;

	protected String m_BackPanelId;

	/**
	 * Gets called when the panel is just about to be shown.
	 */
	public void aboutToDisplayPanel() {

	}

	/**
	 * Gets called on a panel when it is about to be taken out of view.
	 */
	public void aboutToHidePanel() {

	}

	/**
	 * Returns the panel's identifier.
	 * 
	 * @return the identifier of the panel
	 */
	public String getPanelIdentifier() {
		return m_Id;
	}

	/**
	 * Is the panel complete? When a panel is complete the next button will be
	 * enabled. When a panel is not complete the next button will be disabled.
	 * 
	 * @return true if the panel is complete
	 */
	public boolean isComplete() {
		return m_isComplete;
	}

	/**
	 * The panel's completed state changed.
	 * 
	 * @param complete
	 *            is the panel complete?
	 */
	public void setCompleteStatus(boolean complete) {
		m_isComplete = complete;
	}

	/**
	 * Returns the next panel identifier.
	 * 
	 * @return the identifier of the next panel
	 */
	public String getNextPanelIdentifier() {
		return m_NextPanelId;
	}

	/**
	 * Returns the back panel identifier.
	 * 
	 * @return the identifier of the back panel
	 */
	public String getBackPanelIdentifier() {
		return m_BackPanelId;
	}

	/**
	 * Returns a reference to the wizard that the panel is a part of.
	 * 
	 * @return the wizard that this wizard panel is a part of
	 */
	public Wizard getWizard() {
		return m_Wizard;
	}

	/**
	 * Sets the next panel identifier for this panel.
	 * 
	 * @param id
	 *            the identifier of the next panel
	 */
	public void setNextPanelIdentifier(String id) {
		m_NextPanelId = id;
	}

	/**
	 * Sets the back panel identifier for this panel.
	 * 
	 * @param id
	 *            the identifier of the back panel
	 */
	public void setBackPanelIdentifier(String id) {
		m_BackPanelId = id;
	}

	/**
	 * Sets the wizard reference.
	 * 
	 * @param wizard
	 *            the wizard that this wizard panel is a part of
	 */
	public void setWizard(Wizard wizard) {
		m_Wizard = wizard;
	}
}
