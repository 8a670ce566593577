/*
 * Keeps the panels by id and the current panel, and passes button texts and enabled states
 * straight on to listeners as property events through PropertyChangeSupport. It stores no button
 * state of its own, so a listener added late misses earlier values.
 */
package gui;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

/**
 * The state of the wizard: its panels and the one shown; it announces the texts and enabled
 * states of its buttons, and the wizard listens for these button properties.
 */
public class WizardModel {

	public static final String BACK_BUTTON_TEXT = "backButtonText";
	public static final String NEXT_BUTTON_TEXT = "nextButtonText";
	public static final String CANCEL_BUTTON_TEXT = "cancelButtonText";
	public static final String BACK_BUTTON_ENABLED = "backButtonEnabled";
	public static final String NEXT_BUTTON_ENABLED = "nextButtonEnabled";

	protected Map<String, WizardPanel> m_Panels = new HashMap<String, WizardPanel>();
	protected WizardPanel m_CurrentPanel;
	protected PropertyChangeSupport m_Support = new PropertyChangeSupport(this);

	public void registerPanel(String id, WizardPanel panel) {
		m_Panels.put(id, panel);
	}

	public WizardPanel getPanel(String id) {
		return m_Panels.get(id);
	}

	public WizardPanel getCurrentPanel() {
		return m_CurrentPanel;
	}

	public void setCurrentPanel(String id) {
		// An id that is not registered gives a null current panel.
		m_CurrentPanel = m_Panels.get(id);
	}

	protected void setButtonState(String property, Object value) {
		// The old value is always null, so each call fires, even when it repeats the last value;
		// PropertyChangeSupport skips an event only when the old and new values are equal and
		// non-null.
		m_Support.firePropertyChange(property, null, value);
	}

	public void setBackButtonText(String text) {
		setButtonState(BACK_BUTTON_TEXT, text);
	}

	public void setNextButtonText(String text) {
		setButtonState(NEXT_BUTTON_TEXT, text);
	}

	public void setCancelButtonText(String text) {
		setButtonState(CANCEL_BUTTON_TEXT, text);
	}

	/**
	 * The flag is passed as a Boolean because the listener in Wizard casts the new value to
	 * Boolean.
	 */
	public void setBackButtonEnabled(Boolean enabled) {
		setButtonState(BACK_BUTTON_ENABLED, enabled);
	}

	public void setNextButtonEnabled(Boolean enabled) {
		setButtonState(NEXT_BUTTON_ENABLED, enabled);
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		m_Support.addPropertyChangeListener(l);
	}
}
