package parameters;

/**
 * The layout of the display, computed from the window size, k and the number of samples:
 * from the top, the cluster-size bar (with the legend to its left), a row of cluster boxes,
 * and under it the region profiles with a scroll bar and its arrows; the intro screen's icons
 * either side of its middle line.
 */
public class DisplayParameters {
	public static final int CLUSTER_VIEW = 0;
	public static final int FEATURE_VIEW = 1;

	protected static float MARGIN = 20;
	protected static float LEFT_MARGIN = 160; // sample names and the legend
	protected static float RIGHT_MARGIN = 50; // the last size bar label
	protected static float LABEL_SPACE = 30; // above a component, for its label
	protected static float CONNECTION_SPACE = 60; // between the clusters and the region profiles
	protected static float SCROLL_BAR_HEIGHT = 15;
	protected static float COORD_SPACE = 40; // under the scroll bar, for the coordinates
	protected static float MIN_FEATURE_WIDTH = 80;

	protected float width;
	protected float height;
	protected int k = 1;
	protected int sampleCount = 1;
	protected float introIconWidth;
	protected float introIconHeight;

	protected float clusterBoxOffset_x;
	protected float clusterBoxOffset_y;
	protected float clusterBoxWidth;
	protected float clusterBoxHeight;
	protected float sizeBar_y;
	protected float sizeBarHeight;
	protected float browserBoxOffset_y;
	protected float browserBoxHeight;
	protected float scrollBar_y;
	protected int displayFeatureCount;

	protected void compute() {
		clusterBoxOffset_x = Math.max(LEFT_MARGIN, width * 0.12f);
		clusterBoxWidth = Math.max(1, width - clusterBoxOffset_x - RIGHT_MARGIN);
		// the height left after the fixed spaces goes 1:2:2 to the size bar, clusters and regions
		float free = Math.max(3, height - (MARGIN + LABEL_SPACE * 2 + CONNECTION_SPACE + SCROLL_BAR_HEIGHT + COORD_SPACE + MARGIN));
		sizeBarHeight = free * 0.2f;
		clusterBoxHeight = free * 0.4f;
		browserBoxHeight = free * 0.4f;
		sizeBar_y = MARGIN + LABEL_SPACE;
		clusterBoxOffset_y = sizeBar_y + sizeBarHeight + LABEL_SPACE;
		browserBoxOffset_y = clusterBoxOffset_y + clusterBoxHeight + CONNECTION_SPACE;
		scrollBar_y = browserBoxOffset_y + browserBoxHeight;
		displayFeatureCount = Math.max(1, (int) (clusterBoxWidth / MIN_FEATURE_WIDTH));
	}

	public void setWidth(int w) {
		width = w;
		compute();
	}

	public void setHeight(int h) {
		height = h;
		compute();
	}

	public void updateK(int newK) {
		k = newK;
		compute();
	}

	public void updateSampleCount(int count) {
		sampleCount = count;
		compute();
	}

	public void setIntroIconWidth(int w) {
		introIconWidth = w;
	}

	public void setIntroIconHeight(int h) {
		introIconHeight = h;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	// intro screen: "Getting Started" and its icons left of the middle line, the shortcuts right of it
	public float getIntroText_x() {
		return width / 2 - introIconWidth;
	}

	public float getIntroText_y() {
		return height / 2 - introIconHeight * 1.5f;
	}

	public float getExampleIcon_x() {
		return width / 2 - introIconWidth * 4;
	}

	public float getExampleIcon_y() {
		return height / 2 - introIconHeight / 2;
	}

	public float getHelpIcon_x() {
		return width / 2 - introIconWidth * 2;
	}

	public float getHelpIcon_y() {
		return getExampleIcon_y();
	}

	public float getNewIcon_x() {
		return width / 2 + introIconWidth;
	}

	public float getNewIcon_y() {
		return getExampleIcon_y();
	}

	public float getOpenIcon_x() {
		return width / 2 + introIconWidth * 3;
	}

	public float getOpenIcon_y() {
		return getExampleIcon_y();
	}

	// the labels' bar left of the components
	public float getComponentBoxOffset_x() {
		return MARGIN / 2;
	}

	// the legend, left of the size bar
	public float getLegendOffset_x() {
		return MARGIN;
	}

	public float getLegendOffset_y() {
		return sizeBar_y;
	}

	public float getLegendSeparator() {
		return 5;
	}

	public float getLegendColourBoxWidth() {
		return 10;
	}

	public float getLegendColourBoxHeight() {
		return sizeBarHeight;
	}

	public float getSizeBarLabel_y() {
		return MARGIN;
	}

	public float getSizeBar_x() {
		return clusterBoxOffset_x;
	}

	public float getSizeBar_y() {
		return sizeBar_y;
	}

	public float getSizeBarHeight() {
		return sizeBarHeight;
	}

	// the clusters, all in one row
	public int getDisplayClusterCount() {
		return k;
	}

	public float getClusterBoxOffset() {
		return 0;
	}

	public float getClusterBoxOffset_x() {
		return clusterBoxOffset_x;
	}

	public float getClusterBoxOffset_y() {
		return clusterBoxOffset_y;
	}

	public float getClusterBoxWidth() {
		return clusterBoxWidth;
	}

	public float getClusterBoxHeight() {
		return clusterBoxHeight;
	}

	public float getClusterWidth() {
		return clusterBoxWidth / k;
	}

	public float getClusterSampleHeight() {
		return clusterBoxHeight / sampleCount;
	}

	// the region profiles
	public int getDisplayFeatureCount() {
		return displayFeatureCount;
	}

	public float getBrowserBoxOffset_x() {
		return clusterBoxOffset_x;
	}

	public float getBrowserBoxOffset_y() {
		return browserBoxOffset_y;
	}

	public float getBrowserBoxWidth() {
		return clusterBoxWidth;
	}

	public float getBrowserBoxHeight() {
		return browserBoxHeight;
	}

	public float getBrowserSampleHeight() {
		return browserBoxHeight / sampleCount;
	}

	public float getFeatureWidth() {
		return clusterBoxWidth / displayFeatureCount;
	}

	// the scroll bar between its arrows, under the region profiles
	public float getArrowWidth() {
		return SCROLL_BAR_HEIGHT;
	}

	public float getArrowHeight() {
		return SCROLL_BAR_HEIGHT;
	}

	public float getScrollBar_x() {
		return clusterBoxOffset_x + getArrowWidth();
	}

	public float getScrollBar_y() {
		return scrollBar_y;
	}

	public float getScrollBarWidth() {
		return clusterBoxWidth - 2 * getArrowWidth();
	}

	public float getScrollBarHeight() {
		return SCROLL_BAR_HEIGHT;
	}

	public float getScrollBoxWidth() {
		return 30;
	}

	public float getLeftArrow_x() {
		return getScrollBar_x();
	}

	public float getLeftArrow_y() {
		return scrollBar_y;
	}

	public float getRightArrow_x() {
		return getScrollBar_x() + getScrollBarWidth();
	}

	public float getRightArrow_y() {
		return scrollBar_y;
	}

	public float getCoordText_y() {
		return scrollBar_y + SCROLL_BAR_HEIGHT + COORD_SPACE;
	}
}
