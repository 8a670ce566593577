/*
 * Checks that a DisplayParameters layout fits the window for each of 18 combinations (three window
 * sizes, three k values, two sample counts), with 64-pixel intro icons. Each combination is a
 * fresh object: it sets width, height, k, sample count and icon size, then reads the derived
 * positions. Its assertions check that the parts stack from top to bottom without overlap, that
 * the legend and boxes fit left to right, that clusters, features and arrows fit inside their
 * boxes, and where the intro icons sit.
 */
package parameters;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DisplayParametersTest {

	@Test
	public void everythingFitsTheWindow() {
		for (int[] size : new int[][] {{800, 600}, {1100, 740}, {1600, 1000}}) {
			for (int k : new int[] {1, 3, 12}) {
				for (int samples : new int[] {1, 5}) {
					DisplayParameters p = new DisplayParameters();
					p.setWidth(size[0]);
					p.setHeight(size[1]);
					p.updateK(k);
					p.updateSampleCount(samples);
					p.setIntroIconWidth(64);
					p.setIntroIconHeight(64);
					// Names the failing combination in each assertion message, for example
					// "800x600 k=3 samples=5".
					String at = size[0] + "x" + size[1] + " k=" + k + " samples=" + samples;
					// top to bottom: size bar, clusters, the connection, region profiles, scroll bar, coordinates
					assertTrue(at, p.getSizeBarLabel_y() >= 0 && p.getSizeBarLabel_y() < p.getSizeBar_y());
					assertTrue(at, p.getSizeBar_y() + p.getSizeBarHeight() < p.getClusterBoxOffset_y());
					assertTrue(at, p.getClusterBoxOffset_y() + p.getClusterBoxHeight() < p.getBrowserBoxOffset_y());
					assertTrue(at, p.getBrowserBoxOffset_y() + p.getBrowserBoxHeight() <= p.getScrollBar_y());
					assertTrue(at, p.getCoordText_y() <= size[1]);
					// left to right: legend with its labels, size bar labels, boxes, the last label
					float legendEnd = p.getLegendOffset_x() + 4 * (p.getLegendSeparator() + p.getLegendColourBoxWidth()) + 30;
					assertTrue(at, legendEnd < p.getSizeBar_x() - 40);
					assertTrue(at, p.getClusterBoxOffset_x() + p.getClusterBoxWidth() + 40 <= size[0]);
					// The 0.01 slack absorbs float rounding in the derived widths and heights.
					assertTrue(at, p.getClusterWidth() * p.getDisplayClusterCount() <= p.getClusterBoxWidth() + 0.01);
					assertTrue(at, p.getClusterSampleHeight() * samples <= p.getClusterBoxHeight() + 0.01);
					assertTrue(at, p.getFeatureWidth() * p.getDisplayFeatureCount() <= p.getBrowserBoxWidth() + 0.01);
					assertTrue(at, p.getBrowserSampleHeight() * samples <= p.getBrowserBoxHeight() + 0.01);
					assertTrue(at, p.getLeftArrow_x() - p.getArrowWidth() >= p.getBrowserBoxOffset_x());
					assertTrue(at, p.getRightArrow_x() + p.getArrowWidth() <= p.getBrowserBoxOffset_x() + p.getBrowserBoxWidth() + 0.01);
					// intro icons either side of the middle line, inside the window
					assertTrue(at, p.getExampleIcon_x() >= 0 && p.getHelpIcon_x() + 64 * 1.25 < size[0] / 2);
					// Mirrors the left side: a quarter-icon gap after the middle, and the open
					// icon ends inside the window.
					assertTrue(at, p.getNewIcon_x() - 64 * 0.25 > size[0] / 2 && p.getOpenIcon_x() + 64 <= size[0]);
					assertTrue(at, p.getExampleIcon_x() + 64 < p.getHelpIcon_x() && p.getNewIcon_x() + 64 < p.getOpenIcon_x());
				}
			}
		}
	}
}
