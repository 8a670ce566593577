package overlay;

import gui.PatternBrowserGUI;

import java.io.File;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import parameters.DisplayData;
import parameters.Parameters;

/**
 * Computes data tracks over the clustered regions as a new clustering does, adds them as further
 * samples of each cluster and region, then hands their Parameters back to the display
 */
public class OverlayRun implements Runnable {
	protected static Logger logger = Logger.getLogger(OverlayRun.class.getName());

	protected PatternBrowserGUI m_Gui;
	protected DisplayData m_Data;
	protected File[] m_Files;

	public OverlayRun(PatternBrowserGUI gui, DisplayData data, File[] files) {
		m_Gui = gui;
		m_Data = data;
		m_Files = files;
	}

	@Override
	public void run() {
		// A fresh Parameters holding only the file names. Sample names and colours are filled from
		// the tracks by prepareNewAnalysis.
		Parameters param = new Parameters();
		String[] fns = new String[m_Files.length];
		for (int i = 0; i < fns.length; i++) {
			fns[i] = m_Files[i].getPath();
		}
		param.setDataFileNames(fns);
		try {
			// Tracks are read before any is added. A read failure reaches the catch before m_Data
			// changes.
			param.prepareNewAnalysis();
			m_Data.addTracks(param);
		} catch (Exception e) {
			logger.severe(e.getMessage());
			// nothing was added: the display carries on with its samples
			m_Gui.registerOverlaidData(null);
			JOptionPane.showMessageDialog(m_Gui, e.getMessage(), "Overlay data", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Passes back the Parameters whose tracks were just added.
		m_Gui.registerOverlaidData(param);
	}
}
