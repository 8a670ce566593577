package parameters;

import cluster.ClusterSubset;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to store information about what different types of data is currently being displayed in the visual application
 * such as overlay statuses (updated, selected, etc), feature and cluster information, mouseover status (for feature, samples and clusters),
 * the positions of the scroll bar, and components, icons, etc currently being mouseovered.
 */
public class DisplayState {
	protected int clusterInProgress = -1;
	protected Integer clusterToUpdate;
	protected int clusterSelected = -1;
	protected String currentCoord; // coordinate currently selected
	protected boolean dataInitialized = false;
	protected boolean drawInProgress = false;
	protected int featureIndexInCluster;
	protected int featureSelected;
	protected boolean hideClusterSizes = false;
	protected boolean leftScrollArrowPressed = false;
	protected boolean loadingInProgress = false;	
	protected int mouseoverCluster = -1;
	protected float mouseoverClusterSizePosition = -1;
	protected int mouseoverComponent = -1;
	protected String mouseoverCoordinate;
	protected int mouseoverFeature = -1;
	protected List<String> mouseoverFeatureNames = new ArrayList<String>(5);
	protected String mouseoverIcon;
	protected int mouseoverSample = -1;
	protected boolean mouseoverSampleTruncated = false;
	protected ClusterSubset newClusters;
	protected Parameters overlayDataToUpdate;
	protected float prevScroll_x;	
	protected int randomSeed;
	protected boolean rightScrollArrowPressed = false;
	protected float scrollCursorRelativeStart;
	protected boolean scrollCursorPressed = false;
	protected boolean showIntroScreen = true;	
	
	/**
	 * Adds a feature name for mouseover display
	 * @param featureName
	 */
	public void addMouseoverFeatureName(String featureName) {
		mouseoverFeatureNames.add(featureName);
	}
	
	/**
	 * Clears feature selection, cluster selection and mouseover info, and marks the data as not initialized
	 */
	public void clear() {
		clearFeatureSelection();
		clearClusterSelection();
		clearMouseoverInfo();
		setDataInitialized(false);
	}
	
	/**
	 * Clears information about what feature has been selected.
	 */
	public void clearFeatureSelection() {
		setFeatureSelected(-1);
		setFeatureIndexInCluster(0);
		setScrollCursorRelativeStart(0);
		setCurrentCoord(null);
	}
	
	/**
	 * Clears all information about what cluster has been selected.
	 */
	public void clearClusterSelection() {
		setClusterSelected(-1);
	}
	
	/**
	 * Clears all data about what samples, features, clusters, etc was previously mouseovered.
	 */
	public void clearMouseoverInfo() {
		mouseoverSample = -1;
		mouseoverFeature = -1;
		mouseoverComponent = -1;
		mouseoverCluster = -1;
		mouseoverClusterSizePosition = -1;
		mouseoverCoordinate = null;
		mouseoverIcon = null;
	}
	
	/**
	 * Clears all data about the cluster mouseovered
	 */
	public void clearClusterMouseoverInfo() {
		mouseoverCluster = -1;
		mouseoverClusterSizePosition = -1;
	}	
	
	/**
	 * Clears all names mouseovered
	 */
	public void clearFeatureMouseoverNames() {
		mouseoverFeatureNames.clear();
	}
	
	/**
	 * Clears all data about the feature mouseovered
	 */
	public void clearFeatureMouseoverInfo() {
		mouseoverFeature = -1;
		mouseoverCoordinate = null;
	}	
	
	/**
	 * Clears all data about the sample mouseovered
	 */
	public void clearSampleMouseoverInfo() {
		mouseoverSample = -1;
	}		
	
	/**
	 * Sets the following to null:<br />
	 * Integer clusterToUpdate 		(the id of the updated cluster)<br />
	 * ClusterSubset newClusters		(the updated clusters)
	 */
	public void clusterUpdateComplete() {
		clusterToUpdate = null;
		newClusters = null;
	}
	
	/**
	 * Used to determine if initialization has happened.
	 */
	public boolean dataInitializationComplete() {
		return dataInitialized;
	} 	
	
	/**
	 * Indicates whether the main visualization draw is in progress.
	 */
	public boolean drawInProgress() {
		return drawInProgress;
	}		
	
	/**
	 * Returns the id of the cluster currently in progress, otherwise -1
	 */
	public int getClusterInProgress() {
		return clusterInProgress;
	}
	
	/**
	 * Returns the index of the selected cluster, or -1 if none is selected
	 */
	public int getClusterSelected() {
		return clusterSelected;
	}
	
	/**
	 * Obtains the updated clusters
	 */
	public ClusterSubset getNewClusters() {
		return newClusters;
	}	
	
	public Integer getClusterToUpdate() {
		return clusterToUpdate;
	}	
	
	public String getCurrentCoord() {
		return currentCoord;
	}

	public int getFeatureIndexInCluster() {
		return featureIndexInCluster;
	}
	
	/**
	 * Indicates if cluster sizes should be hidden.
	 * @return true if cluster sizes are hidden
	 */
	public boolean hideClusterSizes() {
		return hideClusterSizes;
	}
	
	public boolean getLeftScrollArrowPressed() {
		return leftScrollArrowPressed;
	}
	
	public int getMouseoverCluster() {
		return mouseoverCluster;
	}
	
	public int getMouseoverComponent() {
		return mouseoverComponent;
	}
	
	public float getMouseoverClusterSizePosition() {
		return mouseoverClusterSizePosition;
	}
	
	public String getMouseoverCoordinate() {
		return mouseoverCoordinate;
	}
	
	public int getMouseoverFeature() {
		return mouseoverFeature;
	}
	
	public String getMouseoverFeatureName(int index) {
		if(index>=0 && index<mouseoverFeatureNames.size()) {
			return mouseoverFeatureNames.get(index);
		}
		else {
			return null;
		}
	}	
	
	public String getMouseoverIcon() {
		return mouseoverIcon;
	}
	
	public int getMouseoverSample() {
		return mouseoverSample;
	}
	
	public boolean getMouseoverSampleTruncated() {
		return mouseoverSampleTruncated;
	}
	
	public int getRandomSeed() {
		return randomSeed;
	}	
	
	public boolean getRightScrollArrowPressed() {
		return rightScrollArrowPressed;
	}
	
	public float getScrollCursorRelativeStart() {
		return scrollCursorRelativeStart;
	}
	
	public boolean getScrollCursorPressed() {
		return scrollCursorPressed;
	}
	
	/**
	 * Determines if the cluster with the given index is the one currently in progress.
	 * @param index
	 */
	public boolean isClusterInProgress(int index) {
		if(clusterInProgress==-1) {
			return false;
		}
		else if(clusterInProgress==index) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Indicates whether loading is in progress.
	 */
	public boolean loadingInProgress() {
		return loadingInProgress;
	}	
	
	/**
	 * Returns the Parameters object with data that needs to be rendered
	 */
	public Parameters overlayDataToUpdate() {
		return overlayDataToUpdate;
	}

	public void setClusterInProgress(int index) {
		clusterInProgress = index;
	}
	
	public void setClusterSelected(int index) {
		clusterSelected = index;
	}
	
	public void setClusterToUpdate(Integer cluster) {
		clusterToUpdate = cluster;
	}
	
	public void setCurrentCoord(String coord) {
		currentCoord = coord;
	}	
	
	/**
	 * Sets whether data initialization is complete.
	 * @param b
	 */
	public void setDataInitialized(boolean b) {
		dataInitialized = b;
	} 	
	
	/**
	 * Sets whether the main visualization draw is in progress.
	 * @param b
	 */
	public void setDrawInProgress(boolean b) {
		drawInProgress = b;
	} 	

	public void setFeatureIndexInCluster(int index) {
		featureIndexInCluster = index;
	}
	
	public void setFeatureSelected(int index) {
		featureSelected = index;
	}
	
	public void setHideClusterSizes(boolean b) {
		hideClusterSizes = b;
	}	
	
	public void setLeftScrollArrowPressed(boolean pressed) {
		leftScrollArrowPressed = pressed;
	}
	
	public void setLoadingInProgress(boolean b) {
		loadingInProgress = b;
	}
	
	public void setMouseoverCluster(int cluster) {
		mouseoverCluster = cluster;
	}	
	
	public void setMouseoverClusterSizePosition(float pos) {
		mouseoverClusterSizePosition = pos;
	}	
	
	public void setMouseoverComponent(int component) {
		mouseoverComponent = component;
	}
	
	public void setMouseoverCoordinate(String coord) {
		mouseoverCoordinate = coord;
	}
	
	public void setMouseoverFeature(int index) {
		mouseoverFeature = index;
	}	
	
	public void setMouseoverIcon(String icon) {
		mouseoverIcon = icon;
	}
	
	public void setMouseoverSample(int index) {
		mouseoverSample = index;
	}
	
	public void setMouseoverSampleTruncated(boolean truncated) {
		mouseoverSampleTruncated = truncated;
	}	
	
	/**
	 * Stores the updated clusters
	 * @param clusters
	 */
	public void setNewClusters(ClusterSubset clusters) {
		newClusters = clusters;
	}		
	
	public void setOverlayDataToUpdate(Parameters parameters) {
		overlayDataToUpdate = parameters;
	}	
	
	/**
	 * Stores the random seed so it can be recalled later
	 * @param seed
	 */
	public void setRandomSeed(int seed) {
		randomSeed = seed;
	}
	
	public void setRightScrollArrowPressed(boolean pressed) {
		rightScrollArrowPressed = pressed;
	}
	
	public void setScrollCursorPressed(boolean pressed) {
		scrollCursorPressed = pressed;
	}
	
	public void setScrollCursorRelativeStart(float start) {
		scrollCursorRelativeStart = start;
	}	
	
	public void setShowIntroScreen(boolean b) {
		showIntroScreen = b;
	}
	
	/**
	 * Indicates if the display should show the intro screen instead of the main visualization
	 */
	public boolean showIntroScreen() {
		return showIntroScreen;
	}	
}
