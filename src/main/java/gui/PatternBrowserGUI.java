/*
 * Draws an interactive clustering browser with Processing and handles its mouse input. Until data
 * is loaded it shows an intro screen of four icons. Once loaded it shows a colour legend, a step
 * chart of cluster sizes, a heatmap of each cluster's centroid and, for the selected cluster, a
 * scrollable strip of region heatmaps. Drawing runs only on demand, so each mouse handler first
 * records what changed in the shared DisplayState and then calls redraw(). Cluster splits and data
 * overlays run on background threads; their results come back through update() and
 * registerOverlaidData(), and the next draw() applies a pending split. setAnalyses() waits on this
 * object's monitor until draw() clears its drawing flag before it replaces the data.
 */
package gui;

import dataLoader.DataModel;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import kMeansClustering.kMeansClusteringRun;

import overlay.OverlayRun;

import parameters.DisplayData;
import parameters.DisplayParameters;
import parameters.DisplayState;
import parameters.Parameters;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;

import xml.ResourceData;

/**
 * Observer so that each kMeansClusteringRun started from the cluster menu can report back to this
 * applet through update().
 */
public class PatternBrowserGUI extends PApplet implements Observer {

	/**
	 * Grey levels (0 to 255) used by fill() for dark text, light text and the cleared background.
	 */
	private static Logger logger = Logger.getLogger(PatternBrowserGUI.class.getName());
	private static int fontColDark = 50;
	private static int fontColLight = 100;
	private static int bkgdCol = 255;

	/**
	 * Static, so every instance shares the same fonts; the constructor reloads them and
	 * setFontSize() picks among them.
	 */
	protected static PFont font_10;
	protected static PFont font_12;
	protected static PFont font_14;
	protected static PFont font_16;
	protected static PFont font_18;
	protected static PFont font_28;
	protected static PFont font_36;
	/**
	 * Current font; recordMouseoverState() measures cluster-size labels with it, so changing it
	 * changes when sizes get hidden.
	 */
	protected PFont textFont;
	/**
	 * Handed to every DisplayData built by dataSetup(); it stays null until setResourceData() is
	 * called.
	 */
	protected ResourceData dResourceData;
	
	/**
	 * dParam holds layout geometry, dState holds selection, hover and loading flags, and dData
	 * holds the loaded clustering; dData is null before loading and after close().
	 */
	protected DisplayParameters dParam;
	protected DisplayState dState;
	protected DisplayData dData;
	
	/**
	 * Built once in addPopUpMenus(); the mouse handlers show them when a press or release is a
	 * popup trigger.
	 */
	protected JPopupMenu clusterMenu;
	protected JPopupMenu featureMenu;
	
	/**
	 * Loaded in setup(); the hit tests and drawIntroScreen() read their width and height, so they
	 * must be loaded before either runs.
	 */
	protected PImage exampleIcon;
	protected PImage helpIcon;
	protected PImage newIcon;
	protected PImage openIcon;

	protected Runtime r = Runtime.getRuntime();

	//constructor
	public PatternBrowserGUI(int seed) {
		// The seed goes into the state and is passed to every k-means split, so splits made with
		// the same seed repeat.
		dState = new DisplayState();
		dState.setRandomSeed(seed);
		dParam = new DisplayParameters();
		
		//load in some fonts
		font_10 = loadFont("data/ArialMT-10.vlw");
		font_12 = loadFont("data/ArialMT-12.vlw");
		font_14 = loadFont("data/ArialMT-14.vlw");
		font_16 = loadFont("data/ArialMT-16.vlw");
		font_18 = loadFont("data/ArialMT-18.vlw");
		font_28 = loadFont("data/ArialMT-28.vlw");
		font_36 = loadFont("data/ArialMT-36.vlw");
		textFont = font_14;
	}
	
	public DisplayData getDisplayData(){
		return dData;
	}
	
	/**
	 * Returns to the intro screen: the state is cleared first, then the intro flag is set, so the
	 * clear cannot undo it. Data-view drawing is skipped while the intro shows, so the null dData
	 * is never read there.
	 */
	public void close(){
		dState.clear();
		dState.setShowIntroScreen(true);
		dData = null;
	}
	
	/**
	 * Processing calls this once before the first draw(). The icons must load first because the
	 * intro icon size in dParam comes from the example icon's pixel size.
	 */
	public void setup() {
	    //Load in the image files    
		exampleIcon = loadImage("resources/exampleIcon.png");
		helpIcon = loadImage("resources/helpIcon.png");
		newIcon = loadImage("resources/newIcon.png");
		openIcon = loadImage("resources/openIcon.png");
		
		dParam.setIntroIconWidth(exampleIcon.width);
		dParam.setIntroIconHeight(exampleIcon.height);
		addPopUpMenus();
		// On each resize the new size goes into dParam and the decision to hide cluster sizes is
		// recomputed before redrawing, because that decision depends on the cluster column width.
		addComponentListener(new ComponentAdapter() {
               public void componentResized(ComponentEvent e) {
                 setDimension(getWidth(),getHeight());
         		 recordMouseoverState();
                 redraw();
               }
             }
		);
	    // Records the starting size here, because the resize listener fires only on later size
	    // changes.
	    setDimension(getWidth(),getHeight());
	
		// only draw on demand (see the redraw() calls in the mouse handlers)
		noLoop();
	}


	/**
	 * Decides whether cluster counts fit inside a cluster column. The text width of cluster 0's
	 * count is compared with the column width minus 10 pixels. For example, a 30-pixel label in a
	 * 35-pixel column gives 30 > 25, so sizes are hidden and drawMouseOverLabels() shows them only
	 * on hover. With no data nothing changes.
	 */
	protected void recordMouseoverState(){
    	
    	textFont(textFont);    	
        //first check to see whether there is enough space to draw cluster sizes
        if (dData != null){
        	int maxClusterSize = dData.getClusterSize(0);
        	float maxClusterSizeWidth = textWidth(Integer.toString(maxClusterSize));
        	if (maxClusterSizeWidth > dParam.getClusterWidth() - 10)
        		dState.setHideClusterSizes(true);
        	else
        		dState.setHideClusterSizes(false);
        }        
	}
	
	/**
	 * Synchronized so that draw() and setAnalyses() share this object's monitor; setAnalyses()
	 * releases it in wait() and is woken by the notifyAll() at the end of the data branch.
	 */
	public synchronized void draw() {
		
		dState.setDrawInProgress(true);
		
		// Clear the screen each time to redraw
		background(bkgdCol);
		smooth();
		noStroke();
		
		if (dState.showIntroScreen()){
			drawIntroScreen();
		}else{
			
			

			/**************************************************************
			 * Display of data
			 **************************************************************/

			//check to see if a cluster update has been initiated
			if (dState.getClusterToUpdate() != null){
				// Applies a split that update() left pending: the new clusters take the place of
				// the one being updated, and the layout is resized to the new K.
				dData.addClusterSubset(dState.getNewClusters(), dState.getClusterToUpdate());
				dParam.updateK(dData.getKvalue());
				// The selection index is shifted by one when it lies after the split cluster,
				// which assumes the split adds exactly one cluster. For example, splitting cluster
				// 2 while cluster 4 is selected moves the selection to 5.
				int sCluster = dState.getClusterSelected();
				if (sCluster > dState.getClusterToUpdate())
					recordClusterSelection(sCluster + 1);
				
				// Marks the pending split as consumed, so the next frame does not insert it again.
				dState.clusterUpdateComplete();
			}
			
			// Nothing from the data is drawn until a load has marked the data as initialized.
			if (dState.dataInitializationComplete())
				renderDisplay();
			
	        //When data is being reloaded, show a message indicating 
			//this is being done
			if (dState.loadingInProgress()){
				// A translucent panel drawn after the display, so it sits on top of it while
				// loading runs.
				noStroke();
				fill(240,240,240,200);
				rect(0, 0, dParam.getWidth(), dParam.getHeight());
				textAlign(LEFT);
				textFont(font_18);
				String progress = "Loading data...";
				fill(50);
				text(progress, dParam.getWidth()/2f - textWidth(progress)/2, dParam.getHeight()/2f );
			}		

			// Clearing the flag and waking waiters lets a blocked setAnalyses() go on; this
			// happens only in the data branch, not on the intro screen.
			dState.setDrawInProgress(false);
			this.notifyAll();
		}
	}

	/**
	 * The left half holds the example and help icons, the right half the new and open icons, split
	 * by a vertical line at mid-width. A hovered icon, named by updateMouseOverInfo(), gets a
	 * caption three text lines below it and a grey circle 1.5 times its size. The circle is drawn
	 * before the icon, so the icon stays on top.
	 */
	public void drawIntroScreen(){
		
		//draw a separator
		strokeWeight(1.5f);
		stroke(230);
		line(getWidth()/2, 0, getWidth()/2, getHeight());
		ellipseMode(CENTER);
		String mouseoverIcon = dState.getMouseoverIcon();
		noStroke();
		
		//Draw button to show Pattern Browser example
		textAlign(RIGHT);
		textFont(font_28);
		fill(fontColLight);
		float x = dParam.getIntroText_x();
		float y = dParam.getIntroText_y();
		text("Getting Started", x, y);
		
		x = dParam.getExampleIcon_x();
		y = dParam.getExampleIcon_y();
		fill(240);
		if (mouseoverIcon != null && mouseoverIcon.equals("example")){
			textAlign(CENTER);
			textFont(font_16);
			fill(fontColLight);
			float textHeight = textAscent() + textDescent();			
			text("View an example clustering", x + exampleIcon.width/2, y + exampleIcon.height + textHeight*3);
			fill(240);
			ellipse(x + exampleIcon.width/2, y + exampleIcon.height/2, exampleIcon.width * 1.5f, exampleIcon.height * 1.5f);
		}
		image(exampleIcon, x, y);
		
		//Draw button to show tutorial
		x = dParam.getHelpIcon_x();
		y = dParam.getHelpIcon_y();
		if (mouseoverIcon != null && mouseoverIcon.equals("help")){
			textAlign(CENTER);
			textFont(font_16);
			fill(fontColLight);
			float textHeight = textAscent() + textDescent();			
			text("Open the User Guide", x + helpIcon.width/2, y + helpIcon.height + textHeight*3);
			fill(240);
			ellipse(x + helpIcon.width/2, y + helpIcon.height/2, helpIcon.width * 1.5f, helpIcon.height * 1.5f);
		}
		image(helpIcon, x, y);

		
		//Draw button to create new data file
		textAlign(LEFT);
		textFont(font_28);
		fill(fontColLight);
		// The "Shortcuts" heading is placed from the window centre and the new icon's size rather
		// than from dParam, so it follows the window even when the icon positions do not.
		x = getWidth()/2 + newIcon.width ;
		y = getHeight()/2 - newIcon.height * 1.5f;
		text("Shortcuts", x, y);
		
		x = dParam.getNewIcon_x();
		y = dParam.getNewIcon_y();
		if (mouseoverIcon != null && mouseoverIcon.equals("new")){
			textAlign(CENTER);
			textFont(font_16);
			float textHeight = textAscent() + textDescent();
			fill(fontColLight);
			text("Create a new clustering", x + newIcon.width/2, y + newIcon.height + textHeight*3);
			fill(240);
			ellipse(x + newIcon.width/2, y + newIcon.height/2, newIcon.width * 1.5f, newIcon.height * 1.5f);
		}
		image(newIcon, x, y);
		
		//Draw buttons to open existing data file		
		x = dParam.getOpenIcon_x();
		y = dParam.getOpenIcon_y();
		if (mouseoverIcon != null && mouseoverIcon.equals("open")){
			textAlign(CENTER);
			textFont(font_16);
			float textHeight = textAscent() + textDescent();
			fill(fontColLight);
			text("Open an existing clustering", x + openIcon.width/2, y + openIcon.height + textHeight*3);
			fill(240);
			ellipse(x + openIcon.width/2, y + openIcon.height/2, openIcon.width * 1.5f, openIcon.height * 1.5f);
		}
		image(openIcon, x, y);
	}
	
	public void hideIntroScreen() {
		dState.setShowIntroScreen(false);
	}
	
	public boolean introScreenIsDisplayed() {
		return dState.showIntroScreen();
	}
	
	/**
	 * Draws in layers: legend, size chart and cluster heatmaps first, then the overlays for the
	 * selected cluster. If the selected cluster is the one being split, the method returns early,
	 * so hover labels and component labels are also skipped for that frame.
	 */
	protected void renderDisplay(){

		//first draw the legend
		drawLegend();
		
		//draw information about the total number of regions in each cluster
		drawClusterSizeViewer();
		
		//then draw all the clusters
		drawClusters();
		
		//draw additional information for the selected cluster
		int cSelection = dState.getClusterSelected();
		int cInProgress = dState.getClusterInProgress();
		if (cSelection != -1){
			if (cInProgress != -1 && cInProgress == cSelection){
				//don't bother to draw anything
				return;
			}
			drawConnection(cSelection);
			drawClusterSelection(cSelection);
			drawScrollBar(cSelection);
			drawFeatures(cSelection);
		}

		//draw anything new for mouse-over information
		drawMouseOverLabels();
		
		//add labels to each of the components
		drawComponentLabels();

	}

	/**
	 * Completion callback for an overlay computation started by overlayData(). It stores the
	 * overlay parameters, reads the sample count from the current data again so the layout matches
	 * it, clears the loading overlay and redraws.
	 */
	public void registerOverlaidData(Parameters overlayParameters){
		dState.setOverlayDataToUpdate(overlayParameters);
		dParam.updateSampleCount(dData.getNumSamples());
		dState.setLoadingInProgress(false);
		redraw();
	}

	/**
	 * Builds the two popup menus; each action reads the current selection or hover from dState
	 * when it fires, not when the menu is built.
	 */
	public void addPopUpMenus(){
		
		//create a popup menu that appears when a cluster needs to be split
		clusterMenu = new JPopupMenu();
		JMenuItem splitClusterItem = new JMenuItem("Split cluster");
		splitClusterItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Marks the selected cluster as in progress and redraws first, so drawClusters()
				// shows a grey block while the split runs.
				int cIndex = dState.getClusterSelected();
				dState.setClusterInProgress(cIndex);
				redraw();
				// Splits the cluster into two with k-means on a new thread; this applet observes
				// the run and receives "clusteringComplete" in update().
				kMeansClusteringRun r = new kMeansClusteringRun(dData, cIndex, 2, dState.getRandomSeed());
				r.addObserver(PatternBrowserGUI.this);
				new Thread(r).start();
			}
		});
		
		clusterMenu.add(splitClusterItem);
		
		JMenuItem goAnalysisItem = new JMenuItem("Launch GO analysis");
		goAnalysisItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){

				//build the query from the ids of the selected cluster
				String url = "http://david.abcc.ncifcrf.gov/api.jsp?type=REFSEQ_MRNA&ids=";
				String id_string = "";
				String [] ids = dData.getFeatureIds(dState.getClusterSelected());
				if (ids == null){
					logger.warning("No 'ID' attribute found in regions file. Cannot launch a GO analysis without region ids.");
					return;
				}
				
				for (int i = 0; i < ids.length; i++){
					String id = ids[i];
					url += id;
					if (i != ids.length-1)
						url += ",";
					id_string += id + "\n";
				}
				url += "&tool=summary";
				
				/* 
				 * If the URL is longer than 2048 characters, ask the user
				 * whether to launch the DAVID website instead and 
				 * copy the ID's to the clipboard.
				 */
				if (url.length() <= 2048){
					link(url);			
				}else{
					Object[] options = {"Copy and Launch", "Cancel"};
					// showOptionDialog returns the index of the chosen button, so index 0, "Copy
					// and Launch", equals YES_OPTION. Cancel or closing the dialog does nothing.
					int n = JOptionPane.showOptionDialog(frame,
						"Too many IDs to query in a single URL.\n" 
						+ "Click 'Copy and Launch' to copy these IDs to the clipboard and\n"
						+ "launch the DAVID website. Once loaded, paste your ID list into\n"
						+ "the 'Upload Tab'.",
						"Warning",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE,
						null,
						options,
						options[0]);
					
					if (n == JOptionPane.YES_OPTION){
						StringSelection idSelection = new StringSelection(id_string);
						Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
						// The ids are copied to the system clipboard before the site opens, so
						// they are ready to paste there.
						clipboard.setContents(idSelection, null);
						
						//load the david website
						url = "http://david.abcc.ncifcrf.gov/summary.jsp";
						link(url);
						
					}
				}
			}
		});
		
		clusterMenu.add(goAnalysisItem);
		
        
        //create another popup menu that is called when the features are right clicked on
        featureMenu = new JPopupMenu();
        
        JMenuItem gBrowserItem = new JMenuItem("View in UCSC Genome Browser");
        gBrowserItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // Only reference names starting with "hg" (mapped to Human) or "mm" (mapped to
                // Mouse) are handled; a null or any other name is logged and no page opens.
                String org = dData.getOrg();
                String orgName = "";
                if (org == null){
                	logger.warning("No reference genome specified");
                	return;
                }
                	
                if (org.startsWith("hg")){
                	orgName = "Human";                
                }else if (org.startsWith("mm")){
                	orgName = "Mouse";
                }else{
                	logger.warning("Unknown reference organism: \"" + org + "\"");
                	return;
                }
                    
                String url = "http://genome.ucsc.edu/cgi-bin/hgTracks?";
                // Spaces are removed from the hovered coordinate so that it fits in the URL; for
                // example "chr1: 100 - 200" becomes "chr1:100-200".
                url += "org=" + orgName + "&db=" + org + "&position="
                    + dState.getMouseoverCoordinate().replace(" ", "");
                link(url);
                redraw();
            }
        });

        featureMenu.add(gBrowserItem);
	}

	/**
	 * Loads an analysis directory on the caller's thread. It first shows the loading overlay and
	 * clears the selection, then raises the drawing flag and requests a frame. It then waits until
	 * draw() lowers the flag, so data is not replaced while a frame may still be reading it. An
	 * InterruptedException is ignored and the loop checks the flag again. IOException and
	 * IllegalArgumentException from the load reach the caller.
	 */
	public synchronized void setAnalyses(File analysisDir) 
	throws IOException, IllegalArgumentException {

			
		//set clusters to display initially disabled
		dState.setLoadingInProgress(true);
		dState.clearClusterSelection();

		//wait for any drawing to complete before refreshing
		dState.setDrawInProgress(true);
		redraw();
		while (dState.drawInProgress()){
			try{
				wait();
			}catch (InterruptedException e){
				
			}
		}
		// The flags are cleared and the size-label check rerun only after a successful load,
		// because recordMouseoverState() reads the new cluster sizes.
		dataSetup(analysisDir);
		dState.setLoadingInProgress(false);
		dState.setDataInitialized(true);
		recordMouseoverState();
		redraw();
	}

    /**
     * Only records the size; callers redraw themselves, so a resize alone does not repaint.
     */
    public void setDimension(int w, int h) {
        //keep track of the width and height in case resizing is required
            
    	dParam.setWidth(w);
    	dParam.setHeight(h);
    }

	// Save the current analysis
	public boolean saveCurrentClustering(File analysisDir)
			throws IOException, IllegalArgumentException {

		boolean clusteringSaved = false;
		// if the analysis directory is the same as the original, then ask
		// the user
		if (analysisDir.equals(dData.getAnalysisDir())) {

			Object[] options = { "No", "Yes" };
			int n = JOptionPane.showOptionDialog(
					this.frame,
					"'" + analysisDir.getName()
							+ "' is the original analysis directory. "
							+ "Do you want to overwrite it?", "Warning",
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
					null, options, options[0]);

			// option 1 is "Yes"
			if (n == 1){
				try {
					dData.updateOutput();
					clusteringSaved = true;
				} catch (IOException ex) {
					logger.severe(this.getName() + " " + ex.getMessage());
				}
			}
				
		} else {
			try {
				dData.updateOutput(analysisDir);
				clusteringSaved = true;
			} catch (IOException ex) {
				logger.severe(this.getName() + " " + ex.getMessage());

			}
		}
		return clusteringSaved;
	}

	/**
	 * The order matters: the directory must load before K and the sample count are read for the
	 * layout. A failure in load() leaves dData as the new, partly filled object.
	 */
	protected void dataSetup(File aDir) throws IOException,
			IllegalArgumentException {
		dData = new DisplayData();
		dData.load(aDir);
		dData.setResourceData(dResourceData);
		dParam.updateK(dData.getKvalue());
		dParam.updateSampleCount(dData.getNumSamples());		
	}
	
	/**
	 * Shows the loading overlay, then runs OverlayRun on its own thread with this applet and the
	 * current data; the run reports back through registerOverlaidData(), which clears the overlay.
	 */
	protected void overlayData(File[] dataFiles){

		// set clusters to display initially disabled
		dState.setLoadingInProgress(true);
		dState.clearClusterSelection();
		redraw();
		
		System.out.println("running overlay data computation...");
		OverlayRun r = new OverlayRun(this, dData, dataFiles);
		Thread oThread = new Thread(r);
		oThread.start();		
	}


	/**
	 * Draws at most four legends side by side, one per distinct colour label. Each is a vertical
	 * gradient of 50 strips from value 1 at the top to 0 at the bottom. The value scale is written
	 * once, to the right of the last legend.
	 */
	protected void drawLegend() {
		
		int maxNumLegends = 4; // draw only up to this many legends, so as not
								// to overfill the display
		
		textAlign(LEFT);
		textFont(font_14);		
		float prev_x = dParam.getLegendOffset_x();
		List<String> uniqColLabels = dData.getUniqueColLabels();
		float xOffset = 0;
		float yOffset = 0;
		float xSize = 0;
		float ySize = 0;

		for (int i = 0; i < uniqColLabels.size() && i < maxNumLegends; i++) {

			String colLabel = uniqColLabels.get(i);

			yOffset = dParam.getLegendOffset_y();
			ySize = dParam.getLegendColourBoxHeight();

			
			// draw the legend box
			xOffset = prev_x + dParam.getLegendSeparator();
			xSize = dParam.getLegendColourBoxWidth();

			// draw the colour gradient using rectangles
			Integer steps = 50;
			float step = ySize / steps;

			stroke(0);
			strokeWeight(1);
			for (Integer j = 0; j < steps; j++) {
				// Strip j takes value 1 - (j+1)/50, so strip 0 gets 0.98 and strip 49 gets 0.0.
				float frac = (j + 1F) / steps;
				int col = convertCol(colLabel, 1-frac);
				stroke(col);
				fill(col);
				rect(xOffset, yOffset, xSize, step);
				yOffset = yOffset + step;
			}
			stroke(50);
			noFill();
			// Reset to the legend's top so that the outline and the "1.0/0.5/0.0" labels line up
			// with the gradient and not with its end. With no labels, xOffset and xSize stay 0 and
			// the scale is drawn near x = 10.
			yOffset = dParam.getLegendOffset_y();
			rect(xOffset, yOffset, xSize, ySize);
			fill(fontColLight);
			// place the new legend offset to start here
			prev_x = xOffset + xSize;
		}

		text("1.0", xOffset + xSize + 10, yOffset);
		text("0.5", xOffset + xSize + 10, yOffset + ySize/2);
		text("0.0", xOffset + xSize + 10, yOffset + ySize);
	}
	
	/**
	 * Draws a 2-pixel grey bar and a heading beside each section: sizes (with the total region
	 * count), cluster profiles, and region profiles only while a cluster is selected.
	 */
	protected void drawComponentLabels(){
		//cluster size label
		textFont(font_14);
		textAlign(LEFT);
		float textHeight = textAscent() + textDescent();
		
		float text_offset = 5;		
		float box_thickness = 2;
		
		float x_boxOffset = dParam.getComponentBoxOffset_x();
		
		noStroke();
		
		float y_boxOffset = dParam.getSizeBarLabel_y();
		float height = dParam.getSizeBar_y() + dParam.getSizeBarHeight() - y_boxOffset;
		
		fill(225);
		rect(x_boxOffset, y_boxOffset, 
				box_thickness, height);

		fill(fontColLight);
		text("Cluster sizes (" + dData.getNumFeatures() + " regions clustered)", 
				x_boxOffset + text_offset, y_boxOffset + textHeight);
		
		
		//cluster display label
		y_boxOffset = dParam.getClusterBoxOffset_y() - textHeight * 1.5f;
		
		fill(225);
		rect(x_boxOffset, y_boxOffset, 
				box_thickness, dParam.getClusterBoxHeight() + textHeight);

		fill(fontColLight);
		text("Cluster profiles", x_boxOffset + text_offset, dParam.getClusterBoxOffset_y() - textHeight*0.5f);
		

		//region display label
		if (dState.getClusterSelected() != -1){

			y_boxOffset = dParam.getBrowserBoxOffset_y() - textHeight * 1.5f;
			fill(225);
			rect(x_boxOffset, y_boxOffset, 
					box_thickness, dParam.getBrowserBoxHeight() 
					+ dParam.getScrollBarHeight()
					+ textHeight);

			fill(fontColLight);
			text("Region profiles", x_boxOffset + text_offset, dParam.getBrowserBoxOffset_y() - textHeight*0.5f);
		}
	}
	
	/**
	 * Draws cluster sizes as a step chart: each cluster is a horizontal segment whose height is
	 * its size scaled between the smallest and largest size, and neighbours are joined by vertical
	 * lines. Only clusters below the display count are drawn.
	 */
	protected void drawClusterSizeViewer(){
		int K = dData.getKvalue();
		int minCount = dData.getClusterSize(0);
		int maxCount = dData.getClusterSize(0);
		// Min and max both start at cluster 0, so a single pass with else-if still finds both.
		for (int cIndex = 1; cIndex < K; cIndex++){
			int n = dData.getClusterSize(cIndex);
			if (n < minCount)
				minCount = n;
			
			else if (n > maxCount)
				maxCount = n;
		}

		int numFeatures = dData.getNumFeatures();
		
		strokeWeight(2F);
		stroke(100);
		textFont(font_14);
		textAlign(LEFT);
		fill(fontColDark);
		
		float xStart = dParam.getSizeBar_x();
		float xEnd = dParam.getSizeBar_x() + dParam.getClusterWidth();
		float y = dParam.getSizeBar_y();
		float prev_y = y;
		float temp;
		float text_y = 0;
		float percent;

		for (int cIndex = 0; cIndex < K; cIndex++){
			if (cIndex < dParam.getDisplayClusterCount()) {

				int n = dData.getClusterSize(cIndex);
				percent = n *1F / numFeatures;
				Float p = percent*100;
				// Scaled position of n between min and max. For example, min 10, max 110 and n 60
				// give ((50*100)/100)/100 = 0.5, so the segment sits halfway down the bar. When
				// all sizes are equal every segment is drawn at the top.
				float frac = maxCount == minCount ? 1 : ((n - minCount) * 100F / (maxCount - minCount)) / 100;
				
				//the scaled fraction is the height ranging between 0 and 1 (low to high)
				//but because we are plotting in the y-axis from top (small) to bottom (large)
				//we need to subtract this value from 1
				temp = (1 - frac) * dParam.getSizeBarHeight();
				y =  dParam.getSizeBar_y()+temp;
				
				//label the first segment
				if (cIndex == 0){
					String msg = "(n=" + numFeatures + ") ";
					// Only the first and last displayed clusters get a percentage of all regions;
					// a share that truncates to 0 shows as "<1%".
					if (p.intValue() == 0)
						text("<1%", xStart - 38, y + 5);
					else
						text(p.intValue() + "%", xStart - 35, y + 5);				
				}else{
					//join with the previous segment
					line(xStart, y, xStart, prev_y);
				}
				
				//add a label displaying the cluster size
				text_y = y - 5;
				// When counts don't fit, no number is drawn here; instead the label height of the
				// hovered cluster is recorded so that drawMouseOverLabels() can place its count
				// there.
				if (dState.hideClusterSizes()){
					if (cIndex == dState.getMouseoverCluster())
						dState.setMouseoverClusterSizePosition(text_y);
				}else{
					float w = textWidth(Integer.toString(n));
					text(n, xStart + dParam.getClusterWidth()/2f - w/2, text_y);				
				}
				
				//draw the top line
				line(xStart, y, xEnd, y);
				
				//label the bottom
				if (cIndex == K - 1){
					if (p.intValue() == 0)
						text("<1%", xEnd + 5, y + 5);
					else
						text(p.intValue() + "%", xEnd + 5, y + 5);
				}else{
					//configure the next iteration
					xStart += dParam.getClusterWidth();
					xEnd += dParam.getClusterWidth();
					prev_y = y;
				}
			}
		}
	}
	
	
	/**
	 * Draws each displayed cluster as a heatmap with one row per sample and one column per bin,
	 * placed left to right with a gap of getClusterBoxOffset() between clusters. A cluster that is
	 * being split is drawn as a grey block instead. Indexes at or beyond K are skipped.
	 */
	protected void drawClusters(){
		
        strokeWeight(1);
        stroke(50);
        fill(0,0,0,0);
        rect(dParam.getClusterBoxOffset_x(), dParam.getClusterBoxOffset_y(), 
        		dParam.getClusterBoxWidth(), dParam.getClusterBoxHeight());
		
		//then draw all the clusters
		for (int cIndex = 0; cIndex < dParam.getDisplayClusterCount(); cIndex++){
		
			boolean inProgress = dState.isClusterInProgress(cIndex);
			
			float yOffset = 0;
			String [] colLabels = dData.getColLabels();
			int K = dData.getKvalue();
			if (cIndex < K){
				if (! inProgress){
					
					double [] centroid = dData.getCentroid(cIndex);
					int numSamples = dData.getNumSamples();
					int numBins = dData.getNumBins();
					
					//draw all the samples
					for (int sIndex = 0; sIndex < numSamples; sIndex++){
						
						//draw each bin for this sample
						for (int nIndex = 0; nIndex < numBins; nIndex++){
							// Centroid values are stored sample by sample: with 10 bins, sample 2
							// bin 3 is element 2*10+3 = 23. Each value is coloured with that
							// sample's colour label.
							double value = centroid[sIndex * numBins + nIndex];
							int col = convertCol(colLabels[sIndex], (float)value);
							strokeWeight(1);
							fill(col);
							stroke(col);
							
							int binCount = cIndex * numBins + nIndex;
							float clusterBinWidth = dParam.getClusterWidth() / numBins;
							// binCount*clusterBinWidth equals cIndex*clusterWidth plus
							// nIndex*binWidth; the extra cIndex*gap adds the space between
							// clusters.
							float x1 = dParam.getClusterBoxOffset_x() + binCount * clusterBinWidth 
		        				+ cIndex *dParam.getClusterBoxOffset();
							float x2 = clusterBinWidth;
							float y1 = yOffset + dParam.getClusterBoxOffset_y() + sIndex * dParam.getClusterSampleHeight();
							float y2 = dParam.getClusterSampleHeight();							
							rect(x1 ,y1,x2,y2);
						}
					}
					
					//update the offsets
	        		yOffset += numSamples * dParam.getClusterSampleHeight();
	        		
				}else{
					//draw a grey box or some sort of identifier signalling the 
					//cluster computation

					float x1 = dParam.getClusterBoxOffset_x() + cIndex * dParam.getClusterWidth() + cIndex *dParam.getClusterBoxOffset();
					float x2 = dParam.getClusterWidth();
					float y1 = dParam.getClusterBoxOffset_y();
					float y2 = dParam.getClusterBoxHeight();
					fill(200);
					noStroke();
					rect(x1, y1, x2, y2);
					
				}

				 // draw a good thick border around each cluster
				strokeWeight(3);
				stroke(50);
				noFill();
				rect(dParam.getClusterBoxOffset_x() + cIndex * dParam.getClusterBoxOffset() + cIndex * dParam.getClusterWidth(),
				    		dParam.getClusterBoxOffset_y(),
				    		dParam.getClusterWidth(),
				    		dParam.getClusterBoxHeight());
			}
		}
	}
	
	/**
	 * Picks the largest loaded font below a pixel height: under 12 gives 10, under 14 gives 12,
	 * under 16 gives 14, anything else gives 18. For example, 15 gives the 14-point font.
	 */
	protected void setFontSize(float height){
		if (height < 12)
			textFont(font_10);
		else if (height < 14)
			textFont(font_12);
		else if (height < 16)
			textFont(font_14);
		else
			textFont(font_18);
	}
	
	/**
	 * A 5-pixel border drawn over the 3-pixel one from drawClusters(), with the same cluster
	 * position formula.
	 */
	protected void drawClusterSelection(int cIndex){
		if (cIndex != -1){
			// draw a good thick border around the selected cluster
			strokeWeight(5);
			stroke(50);
			noFill();
			rect(dParam.getClusterBoxOffset_x() + cIndex * (dParam.getClusterWidth() + dParam.getClusterBoxOffset()), 
	    		dParam.getClusterBoxOffset_y(), 
	    		dParam.getClusterWidth(),
	    		dParam.getClusterBoxHeight());
		}
	}
	
	/**
	 * Converts a range of values into a colour
	 * 
	 * @param colLabel -
	 *            the name of the colour scheme to use
	 * @param value -
	 *            the value to be converted into a colour
	 * @return a colour to be displayed
	 */
	protected int convertCol(String colLabel, float value) {
		// The colour runs from c1 at value 0 to c2 at value 1. Black and blue have two ranges:
		// values up to 0.5 are rescaled to 0..1 between white and a middle colour, and higher
		// values run from the middle colour to a dark one. For example, blue at 0.75 becomes
		// (0.75-0.5)/0.5 = 0.5, halfway between the two blues. The other named labels go from
		// white to one colour. An unknown label keeps c2's default and logs a warning on every
		// call.
		int c1 = color(255, 255, 255);
		int c2 = color(255, 255, 217);

		if (colLabel.equals("black")) {
			if (value <= 0.5) {
				value = value / 0.5f;
				c2 = color(189, 189, 189);
			} else {
				value = (value - 0.5f) / 0.5f;
				c1 = color(189, 189, 189);
				c2 = color(82, 82, 82);
			}
		} else if (colLabel.equals("blue")) {
			if (value <= 0.5) {
				value = value / 0.5f;
				c2 = color(29, 145, 192);
			} else {
				value = (value - 0.5f) / 0.5f;
				c1 = color(29, 145, 192);
				c2 = color(8, 29, 88);
			}
		} else if (colLabel.equals("green")) {
			c2 = color(0, 68, 27);
		} else if (colLabel.equals("orange")) {
			c2 = color(217, 95, 14);
		} else if (colLabel.equals("pink")) {
			c2 = color(221, 52, 151);
		} else if (colLabel.equals("purple")) {
			c2 = color(84, 39, 143);
		} else {
			// drawn in the default colours
			logger.warning("Unknown colour mode: '" + colLabel + "'");
		}
		return lerpColor(c1, c2, value);
	}
	
	/**
	 * Joins the bottom edge of the selected cluster to the region strip with a grey four-sided
	 * shape. The lower edge spans only the regions shown, capped at the display count; a 3-region
	 * cluster with 10 slots spans 3 feature widths.
	 */
	protected void drawConnection(int cIndex){
		int cSize = dData.getClusterSize(cIndex);
		float q_x1 =  dParam.getClusterBoxOffset_x() + cIndex * (dParam.getClusterWidth() + dParam.getClusterBoxOffset()); 
        float q_y1 = dParam.getClusterBoxOffset_y() + dParam.getClusterBoxHeight();
        float q_x2 = q_x1 + dParam.getClusterWidth();
        float q_y2 = q_y1;
        int featureCount = 0;
        if (cSize > dParam.getDisplayFeatureCount())
        	featureCount = dParam.getDisplayFeatureCount();
        else
        	featureCount = cSize;
        
        float q_x3 = dParam.getBrowserBoxOffset_x() + featureCount * dParam.getFeatureWidth();
        float q_y3 = dParam.getBrowserBoxOffset_y();
        float q_x4 = dParam.getBrowserBoxOffset_x();
        float q_y4 = q_y3;
        noStroke();
        fill(220);
        quad(q_x1, q_y1, q_x2, q_y2, q_x3, q_y3, q_x4, q_y4);
	}
	
	protected void drawScrollBar(int cIndex){

		int cSize = dData.getClusterSize(cIndex);
        // The bar is hidden only when the cluster has fewer regions than slots; with exactly as
        // many it is still drawn.
        if (cSize < dParam.getDisplayFeatureCount())
        	return;
		
        float cursorStart = dState.getScrollCursorRelativeStart();
        // Maps the 0..1 cursor position onto the track minus the cursor width. For example, track
        // x 100, width 200, cursor 20 and position 0.5 give 100 + 0.5*180 = 190.
        cursorStart = cursorStart * (dParam.getScrollBarWidth() - dParam.getScrollBoxWidth()) + dParam.getScrollBar_x();
 
        //draw the scroll bar        
		strokeWeight(1);
		stroke(200);
	    fill(220);
	    rect(dParam.getScrollBar_x(), dParam.getScrollBar_y(), dParam.getScrollBarWidth(), dParam.getScrollBarHeight());
	    
	    //draw the left arrow
	    strokeWeight(1);
	    stroke(200);
	    fill(220);
	    rect(dParam.getScrollBar_x() - dParam.getArrowWidth(), dParam.getScrollBar_y(), dParam.getArrowWidth(), 
	    		dParam.getScrollBarHeight());
	    noStroke();
	    fill(100);
	    triangle(dParam.getLeftArrow_x(), 
	    		dParam.getLeftArrow_y(), 
	    		dParam.getLeftArrow_x() - dParam.getArrowWidth(), 
	    		dParam.getLeftArrow_y() + dParam.getArrowHeight()/2f, 
	    		dParam.getLeftArrow_x(), 
	    		dParam.getLeftArrow_y() + dParam.getArrowHeight());
	    
	    //draw the right arrow
	    strokeWeight(1);
	    stroke(200);
	    fill(220);
	    rect(dParam.getScrollBar_x() + dParam.getScrollBarWidth(), dParam.getScrollBar_y(), dParam.getArrowWidth(), dParam.getScrollBarHeight());
	    noStroke();
	    fill(100);
	    triangle(dParam.getRightArrow_x(), 
	    		dParam.getRightArrow_y(), 
	    		dParam.getRightArrow_x() + dParam.getArrowWidth(), 
	    		dParam.getRightArrow_y() + dParam.getArrowHeight()/2f,
	    		dParam.getRightArrow_x(),
	    		dParam.getRightArrow_y() + dParam.getArrowHeight());   

	    strokeWeight(1);
	    stroke(125);
	    fill(100);
	    rect(cursorStart, dParam.getScrollBar_y(), dParam.getScrollBoxWidth(), dParam.getScrollBarHeight());
	    
	    //check to see if the right or left arrow is pressed
	    if (dState.getLeftScrollArrowPressed()){
	    	int fIndex = dState.getFeatureIndexInCluster();
	    	if (fIndex > 0){	    		
	    		fIndex = fIndex - 1;
	    		dState.setFeatureIndexInCluster(fIndex);
	    		float rPos = featureIndexInClusterToCursorStart(fIndex);
	    		dState.setScrollCursorRelativeStart(rPos); 
	    		recordFeatureMouseoverInfo(0, fIndex);
	    	}
	    }else if (dState.getRightScrollArrowPressed()){
 	    	int fIndex = dState.getFeatureIndexInCluster();
 	    	int n = dData.getClusterSize(dState.getClusterSelected());
	    	if (fIndex < n - dParam.getDisplayFeatureCount()){	    		
	    		fIndex = fIndex + 1;
	    		dState.setFeatureIndexInCluster(fIndex);
	    		float rPos = featureIndexInClusterToCursorStart(fIndex);
	    		dState.setScrollCursorRelativeStart(rPos); 
	    		recordFeatureMouseoverInfo(dParam.getDisplayFeatureCount()-1, fIndex);
	     	}
	    }	    
	}
	

	/**
	 * Draws the window of regions starting at the scroll index, one slot per region, with rows by
	 * sample and columns by bin like the cluster heatmaps. Region names are collected in dState
	 * while drawing. The loop stops early at the end of a small cluster.
	 */
	protected void drawFeatures(int cIndex){

		dState.clearFeatureMouseoverNames();
		boolean useMouseoverNames = false;
		
	    strokeWeight(1);
        
        int dFeatureIndex = 0;           
        int gFeatureIndex = dState.getFeatureIndexInCluster();

        String [] colLabels = dData.getColLabels();
        float yOffset = 0;
        String [] sampleNames = dData.getSampleNames();

        //draw information for all the Regions
        textFont(font_14);
		textAlign(LEFT);
		float textHeight = textAscent() + textDescent();
        for (int fIndex = gFeatureIndex; fIndex < gFeatureIndex + dParam.getDisplayFeatureCount(); fIndex++){

        	yOffset = 0;
        	if (fIndex >= dData.getClusterSize(cIndex))
        		break;

        	// If any name is wider than one slot, the names are not written above every slot; they
        	// stay in the state for drawMouseOverLabels() to show one at a time.
        	if (dData.getFeatureName(cIndex, fIndex) != null){
        		String name = dData.getFeatureName(cIndex, fIndex);
        		if (textWidth(name)> dParam.getFeatureWidth()){
        			useMouseoverNames = true;
        		}
        		dState.addMouseoverFeatureName(name);
        	}
			
			//extract the bin values for each sample
			float x1 = 0, x2 = 0, y1 = 0, y2 = 0;
			double [] values = dData.getFeatureValues(cIndex, fIndex);
			int numBins = dData.getNumBins();
			float binWidth = dParam.getFeatureWidth() / numBins;
			
			for (int sIndex = 0; sIndex < sampleNames.length; sIndex++){
				
				for (int bIndex = 0; bIndex < numBins; bIndex++){
					// Values use the same sample-by-sample layout as the centroids, and
					// dFeatureIndex is the slot (0 up to display count - 1), not the region's
					// index in the cluster.
					int col = convertCol(colLabels[sIndex], (float)values[sIndex * numBins + bIndex]);
					strokeWeight(1);
                    stroke(col);
                    fill(col);
					int bin = dFeatureIndex * numBins + bIndex;
					
               		x1 = dParam.getBrowserBoxOffset_x() + bin * binWidth;
               		x2 = binWidth;
               		y1 = yOffset + dParam.getBrowserBoxOffset_y() + sIndex * dParam.getBrowserSampleHeight();
               		y2 = dParam.getBrowserSampleHeight();
               		rect(x1,y1,x2,y2);
				}
			}
           	
      
            yOffset += sampleNames.length * dParam.getBrowserSampleHeight();

            // draw a good thick border around each feature
            strokeWeight(3);
            stroke(50);
            noFill();
            rect(dParam.getBrowserBoxOffset_x() + dFeatureIndex * dParam.getFeatureWidth(), dParam.getBrowserBoxOffset_y(), dParam.getFeatureWidth(), dParam.getBrowserBoxHeight());
            
            dFeatureIndex++;
        	
        }
        
        //if it wasn't determined that we had to draw mouseover names, then
        //draw all the features now
        if (! useMouseoverNames){
    	
        	// All names fit, so each is centred over its slot; the stored list is then cleared
        	// after drawing.
        	fill(fontColDark);
    		for (int i = 0; i < dParam.getDisplayFeatureCount(); i++){
    			String name = dState.getMouseoverFeatureName(i);
    			if (name != null){
    		
    				float frac = i * 1F / dParam.getDisplayFeatureCount();
    				float x = dParam.getBrowserBoxOffset_x() + frac * dParam.getBrowserBoxWidth() + dParam.getFeatureWidth()/2f - textWidth(name)/2;
    				float y = dParam.getBrowserBoxOffset_y()- textHeight * 0.5f;
    				text(name, x, y);    			
    			}
    		}
    		dState.clearFeatureMouseoverNames();
    	}
	}
	
	/**
	 * Draws labels for what the mouse is over: the hovered cluster's count at the height recorded
	 * by drawClusterSizeViewer(), the hovered sample's name beside its row, and the hovered
	 * region's coordinate and name.
	 */
	protected void drawMouseOverLabels(){
		fill(fontColDark);

		textFont(font_14);
		float textHeight = textAscent() + textDescent();
        int spacer = 10;
		
		//mouse-over the clusters
		int cIndex = dState.getMouseoverCluster();
		textAlign(CENTER);
		if (cIndex != -1){
			int cSize = dData.getClusterSize(cIndex);
			float x = dParam.getClusterBoxOffset_x() + cIndex * dParam.getClusterWidth() + dParam.getClusterWidth()/2f;
			float y = dState.getMouseoverClusterSizePosition();
			text(cSize, x, y);			
		}
        
		//mouse over the sample names
        int sIndex = dState.getMouseoverSample();
        if (sIndex != -1){
        	float x_offset = 0;
        	float y_offset = 0;
        	float sampleHeight = 0;
        	// The sample label is aligned to whichever view reported the hover, because cluster
        	// and region rows have different offsets and heights.
        	if (dState.getMouseoverComponent() == DisplayParameters.CLUSTER_VIEW){
        		x_offset = dParam.getClusterBoxOffset_x();
        		y_offset = dParam.getClusterBoxOffset_y();
        		sampleHeight = dParam.getClusterSampleHeight();
        	}else if (dState.getMouseoverComponent() == DisplayParameters.FEATURE_VIEW){
        		x_offset = dParam.getBrowserBoxOffset_x();
        		y_offset = dParam.getBrowserBoxOffset_y();
        		sampleHeight = dParam.getBrowserSampleHeight();
        	}
        	
        	textAlign(RIGHT);
        	String sName = dData.getSampleName(sIndex);
        	float x = x_offset - spacer;
        	float y = y_offset + sIndex * sampleHeight;
            y += (sampleHeight/2) + (textHeight/2);
            
            //check to see if the sample name is too long
            float textWidth = textWidth(sName);
            float boxWidth = x_offset - spacer - dParam.getComponentBoxOffset_x();
            // Names wider than the space left of the view are cut in proportion and end in "...".
            // For example, a 20-character name 200 pixels wide with 100 pixels of room gives 0.5,
            // so 10 - 4 = 6 characters are kept plus "...". The flag lets
            // getSampleNameTruncationState() report it.
            if (textWidth > boxWidth){
            	//truncate the text and add ...
            	double percent = boxWidth/textWidth;
            	int i = (int) Math.floor(sName.length() * percent);
            	sName = sName.substring(0, Math.max(0, i - 4));
            	sName = sName + "...";
            	dState.setMouseoverSampleTruncated(true);
            }else{
            	dState.setMouseoverSampleTruncated(false);
            }
            
            text(sName, x, y);
        }
        
        //mouse over the selected features
        int dIndex = dState.getMouseoverFeature();
        if (dIndex != -1){
        	String coord = dState.getMouseoverCoordinate();
            float x = dParam.getBrowserBoxOffset_x() + dIndex * dParam.getFeatureWidth() + dParam.getFeatureWidth()/2f;
            // The coordinate goes one text line plus 10 pixels below the scroll bar, centred on
            // the hovered slot.
            float y = dParam.getScrollBar_y() + dParam.getScrollBarHeight() + textHeight + spacer;
            
            //Update the coordinates label            
            if (coord != null){
	            textAlign(CENTER);
	            text(coord, x, y);
            }
            
            //Update the feature label if it exists
            textAlign(LEFT);
	        String name = dState.getMouseoverFeatureName(dIndex);
	        if (name != null){
	        	float frac = dIndex * 1F / dParam.getDisplayFeatureCount();
	        	x = dParam.getBrowserBoxOffset_x() + frac * dParam.getBrowserBoxWidth() + dParam.getFeatureWidth()/2f - textWidth(name)/2;
	        	y = dParam.getBrowserBoxOffset_y() - textHeight * 0.5f;
	            text(name, x, y);           
	        }
        }
	}

	/**
	 * Single place where a new selection is written; draw(), mousePressed() and selectRegion() all
	 * go through it.
	 */
	protected void recordClusterSelection(int cSelection) {
		dState.setClusterSelected(cSelection);
	}
	
    /**
     * Each hit test copies the event position into Processing's mouseX and mouseY, then checks a
     * rectangle from dParam. Box tests include the edges; the arrow and cursor tests exclude them.
     */
    public boolean overCluster(MouseEvent e) {
    	mouseX = e.getX();
    	mouseY = e.getY();
  	
        if (mouseX >= dParam.getClusterBoxOffset_x()
            && mouseX <= dParam.getClusterBoxOffset_x() + dParam.getClusterBoxWidth()
            && mouseY >= dParam.getClusterBoxOffset_y()
            && mouseY <= dParam.getClusterBoxOffset_y() + dParam.getClusterBoxHeight())
        {
            return true;
        } else {
            return false;
        }
    }
    
    public boolean overScrollBar(MouseEvent e) {
    	mouseX = e.getX();
    	mouseY = e.getY();
    
        if (mouseX >= dParam.getScrollBar_x()
            && mouseX <= dParam.getScrollBar_x() + dParam.getScrollBarWidth()
            && mouseY >= dParam.getScrollBar_y()
            && mouseY <= dParam.getScrollBar_y() + dParam.getScrollBarHeight())
        {
            return true;
        } else {
            return false;
        }
    }
 
    public boolean overFeature(MouseEvent e) {
    	mouseX = e.getX();
    	mouseY = e.getY();
 	
        if (mouseX >= dParam.getBrowserBoxOffset_x()
            && mouseX <= dParam.getBrowserBoxOffset_x() + dParam.getBrowserBoxWidth()
            && mouseY >= dParam.getBrowserBoxOffset_y()
            && mouseY <= dParam.getBrowserBoxOffset_y() + dParam.getBrowserBoxHeight())
        {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * The region is centred on the window's middle, as wide as the current coordinate text, from
     * 50 pixels above to 10 pixels below its baseline; with no current coordinate it is never hit.
     */
    public boolean overCoord(MouseEvent e) {
    	mouseX = e.getX();
    	mouseY = e.getY();
 	
	    if (dState.getCurrentCoord() != null &&
	    		mouseX < getWidth()/2 + textWidth(dState.getCurrentCoord())/2
	        && mouseX > getWidth()/2 - textWidth(dState.getCurrentCoord())/2
	        && mouseY < dParam.getCoordText_y() + 10
	        && mouseY > dParam.getCoordText_y() - 50)
	    {
	        return true;
	    } else {
	        return false;
	    }
    }
    
    public boolean overRightArrow(MouseEvent e) {
    	mouseX = e.getX();
    	mouseY = e.getY();
 	
        if (mouseX > dParam.getRightArrow_x()
            && mouseX < dParam.getRightArrow_x() + dParam.getArrowWidth()
            && mouseY > dParam.getRightArrow_y()
            && mouseY < dParam.getRightArrow_y() + dParam.getArrowHeight())
        {
            return true;
        } else {
            return false;
        }
    }
    
    public boolean overLeftArrow(MouseEvent e) {
    	mouseX = e.getX();
    	mouseY = e.getY();   
        
        if (mouseX > dParam.getLeftArrow_x() - dParam.getArrowWidth()
            && mouseX < dParam.getLeftArrow_x()
            && mouseY > dParam.getLeftArrow_y()
            && mouseY < dParam.getLeftArrow_y() + dParam.getArrowHeight())
        {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Uses the same position formula as drawScrollBar(), so the hit area matches the drawn cursor.
     */
    public boolean overScrollBarCursor(MouseEvent e) {
    	mouseX = e.getX();
    	mouseY = e.getY(); 
    	
        float s = dState.getScrollCursorRelativeStart() * (dParam.getScrollBarWidth() - dParam.getScrollBoxWidth()) + dParam.getScrollBar_x();
        if (mouseX > s
            && mouseX < s + dParam.getScrollBoxWidth()
            && mouseY > dParam.getScrollBar_y()
            && mouseY < dParam.getScrollBar_y() + dParam.getScrollBarHeight())
        {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Outside means left of the left arrow, right of the right arrow's end, above the cluster box
     * or below the coordinate text; mouseClicked() clears the selection for such clicks.
     */
    public boolean outsideDisplay(MouseEvent e) {
    	mouseX = e.getX();
    	mouseY = e.getY();
    	
    	if (mouseX < dParam.getLeftArrow_x()
    			|| mouseX > dParam.getRightArrow_x() + dParam.getArrowWidth()
    			|| mouseY < dParam.getClusterBoxOffset_y()
    			|| mouseY > dParam.getCoordText_y()){
    		return true;
    	}else{
    		return false;
    	}
    }
    
    /**
     * Icon hit tests use the loaded image sizes, the same sizes drawIntroScreen() draws, and
     * include the edges.
     */
    public boolean overExampleIcon(MouseEvent e){
    	mouseX = e.getX();
    	mouseY = e.getY();    	
    	float icon_x = dParam.getExampleIcon_x();
    	float icon_y = dParam.getExampleIcon_y();
    	if (mouseX < icon_x
    			|| mouseX > icon_x + exampleIcon.width
    			|| mouseY < icon_y
    			|| mouseY > icon_y + exampleIcon.height){
    		return false;
    	}else{
    		return true;
    	}
    }
    
    public boolean overHelpIcon(MouseEvent e){
    	mouseX = e.getX();
    	mouseY = e.getY();    	
    	float icon_x = dParam.getHelpIcon_x();
    	float icon_y = dParam.getHelpIcon_y();
    	if (mouseX < icon_x
    			|| mouseX > icon_x + helpIcon.width
    			|| mouseY < icon_y
    			|| mouseY > icon_y + helpIcon.height){
    		return false;
    	}else{
    		return true;
    	}
    }
    
    public boolean overNewIcon(MouseEvent e){
    	mouseX = e.getX();
    	mouseY = e.getY();    	
    	float icon_x = dParam.getNewIcon_x();
    	float icon_y = dParam.getNewIcon_y();
    	if (mouseX < icon_x
    			|| mouseX > icon_x + newIcon.width
    			|| mouseY < icon_y
    			|| mouseY > icon_y + newIcon.height){
    		return false;
    	}else{
    		return true;
    	}
    }
    
    public boolean overOpenIcon(MouseEvent e){
    	mouseX = e.getX();
    	mouseY = e.getY();    	
    	float icon_x = dParam.getOpenIcon_x();
    	float icon_y = dParam.getOpenIcon_y();
    	if (mouseX < icon_x
    			|| mouseX > icon_x + openIcon.width
    			|| mouseY < icon_y
    			|| mouseY > icon_y + openIcon.height){
    		return false;
    	}else{
    		return true;
    	}
    }
    
    /**
     * Moves the cursor to the pointer and picks the first visible region. A pointer already on the
     * cursor changes nothing. Otherwise the cursor is centred on the pointer, snapped to the start
     * within half a cursor width of the left end and to the end within 1.5 widths of the right
     * end. For example, track x 100, width 200, cursor 20 and mouseX 200 give start 190, position
     * 90/180 = 0.5.
     */
    public void registerUpdatedScrollCursor(MouseEvent e) {
        if (overScrollBarCursor(e)) {
            return;
        } else {   
        	mouseX = e.getX();
        	mouseY = e.getY();
            float cursorStart = mouseX - dParam.getScrollBoxWidth()/2f;
            if (cursorStart < dParam.getScrollBar_x() + dParam.getScrollBoxWidth()/2f)
            	cursorStart = dParam.getScrollBar_x();
            else if (cursorStart > dParam.getScrollBar_x() 
            		+ dParam.getScrollBarWidth() 
            		- (dParam.getScrollBoxWidth()*1.5))
            	cursorStart = dParam.getScrollBar_x() + dParam.getScrollBarWidth() - dParam.getScrollBoxWidth();
            	
            float nCursorStart = (cursorStart - dParam.getScrollBar_x()) / (dParam.getScrollBarWidth() - dParam.getScrollBoxWidth());
            dState.setScrollCursorRelativeStart(nCursorStart);

            int fIndex = cursorStartToFeatureIndexInCluster(dState.getScrollCursorRelativeStart());
            dState.setFeatureIndexInCluster(fIndex);
        }
    }
    
    /**
     * Turns a 0..1 position into the first visible index, from 0 to size minus display count. For
     * example, 0.5 with 50 regions and 10 slots gives floor(0.5*40) = 20.
     */
    protected int cursorStartToFeatureIndexInCluster(float rCursorStart){
        int cSize = dData.getClusterSize(dState.getClusterSelected());
        int n = cSize - dParam.getDisplayFeatureCount();
        int fIndex = floor(rCursorStart * n);
        return fIndex;
    }

    /**
     * Inverse of the method above: index 20 with 50 regions and 10 slots gives 20/40 = 0.5.
     */
    protected float featureIndexInClusterToCursorStart(int fIndex){
        int cSize = dData.getClusterSize(dState.getClusterSelected());
        int n = cSize - dParam.getDisplayFeatureCount();
        float pAsPercent = (float) fIndex / n;
        return pAsPercent;
    }

	/**
	 * Checks targets in order (cluster box, region strip, scroll bar or arrows) and clears all
	 * hover state when none match. The regions and scrollbar count only while a cluster is
	 * selected. On the intro screen it records the hovered icon with the same names
	 * drawIntroScreen() compares.
	 */
	public void updateMouseOverInfo(MouseEvent e) {
		
		if (! dState.showIntroScreen()){
			
			if (overCluster(e)) {
				recordClusterMouseover(e);
			} else if (dState.getClusterSelected() != -1 && overFeature(e)) {
				recordFeatureMouseover(e);
				recordFeatureSampleMouseover(e);
			} else if (dState.getClusterSelected() != -1 && (overScrollBar(e) || overLeftArrow(e) || overRightArrow(e))){
				recordFeatureMouseover(e);
				dState.clearSampleMouseoverInfo();
			} else {
				dState.clearMouseoverInfo();
			}
		}else{

			if (overExampleIcon(e)){
				dState.setMouseoverIcon("example");
			}else if (overHelpIcon(e)){
				dState.setMouseoverIcon("help");
			}else if (overNewIcon(e)){
				dState.setMouseoverIcon("new");
			}else if (overOpenIcon(e)){
				dState.setMouseoverIcon("open");
			}else{
				dState.setMouseoverIcon(null);
			}
		}
	}

    /**
     * Drawing is on demand, so every move records the hover and then asks for a frame.
     */
    public void mouseMoved(MouseEvent e) {
    	updateMouseOverInfo(e);
        redraw();
    }

    public void mousePressed(MouseEvent e) {
    	mouseX = e.getX();
    	mouseY = e.getY();

    	if (! dState.showIntroScreen()){
	    	if (overCluster(e)) {
		        // floor() is applied to the pixel distance before dividing by column plus gap, and
		        // intValue() truncates the result. For example, offset 50, width 40, gap 10 and
		        // mouseX 175 give 125/50 = 2.5, so cluster 2.
		        Float i = floor(mouseX - dParam.getClusterBoxOffset_x())
		            / (dParam.getClusterWidth() + dParam.getClusterBoxOffset());
		        int cSelection = i.intValue();
		        recordClusterSelection(cSelection);
		        dState.clearFeatureSelection();
		        redraw();
		        
		        // Popup triggers are checked on both press and release because platforms differ on
		        // which mouse event carries the trigger.
		        if (e.isPopupTrigger()){
		        	//check to see if the example is visible
		        	if (! dState.showIntroScreen())
		        		clusterMenu.show(e.getComponent(), e.getX(), e.getY());
		        }
		        	
		    } else if (overFeature(e)) {
		        if (e.isPopupTrigger())
		        	featureMenu.show(e.getComponent(),e.getX(), e.getY());            	
		    } else if (overScrollBar(e)) {
		        dState.setScrollCursorPressed(true);
		        registerUpdatedScrollCursor(e);
		        recordFeatureMouseover(e);
		        redraw();
		    } else if (overLeftArrow(e) ){
		        // Holding an arrow sets its flag, pauses 150 ms and turns on continuous drawing;
		        // drawScrollBar() steps each frame until mouseReleased() calls noLoop().
		        dState.setLeftScrollArrowPressed(true);
		        delay(150);
		        loop();
		    } else if (overRightArrow(e) ){
		        dState.setRightScrollArrowPressed(true);
		        delay(150);
		        loop();
		    } 
    	}
    }

    public void mouseReleased(MouseEvent e) {
    	if (! dState.showIntroScreen()){
    		if(overCluster(e)){
				if (e.isPopupTrigger())
					clusterMenu.show(e.getComponent(),e.getX(), e.getY());            	    			
    		}else if (overFeature(e)) {
    		    if (e.isPopupTrigger())
    		    	featureMenu.show(e.getComponent(),e.getX(), e.getY());
    		}
	
		    // Every pressed flag is cleared and on-demand drawing is restored, wherever the
		    // release happens.
		    dState.setScrollCursorPressed(false);
		    dState.setLeftScrollArrowPressed(false);
		    dState.setRightScrollArrowPressed(false);
		    noLoop();
		    
		    updateMouseOverInfo(e);
		    redraw();
    	}
     }

    public void mouseDragged(MouseEvent e) {
    	if (! dState.showIntroScreen()){
	    	mouseX = e.getX();
	    	mouseY = e.getY();
	
    		if (dState.getScrollCursorPressed()) {
	            registerUpdatedScrollCursor(e);
	            recordFeatureMouseover(e);
	            redraw();
	        }
    	}
    }
    
    public void mouseClicked(MouseEvent e){
    	
    	if (! dState.showIntroScreen()){
	    	if (overRightArrow(e)) {
                // i is the last visible index. If it is not the cluster's last region, the window
                // moves forward by one: i - (slots - 1) + 1 is the old start plus one. For
                // example, start 5, 10 slots and size 20 give i = 14 < 19, so the new start is 6.
                int i = dState.getFeatureIndexInCluster() + dParam.getDisplayFeatureCount() - 1;
                int cSize = dData.getClusterSize(dState.getClusterSelected());
                if (i < cSize - 1) {
                    int newi = i - (dParam.getDisplayFeatureCount() - 1) + 1;
                    dState.setFeatureIndexInCluster(newi);
                }

    			updateMouseOverInfo(e);
                redraw();
            } else if (overLeftArrow(e)) {
                int i = dState.getFeatureIndexInCluster();
                if (i != 0)
                    dState.setFeatureIndexInCluster(i - 1);
                
    			updateMouseOverInfo(e);
                redraw();
            
                //clear the selected cluster if the user clicks outside the display
            }else if (outsideDisplay(e)){

            	dState.clearClusterSelection();
            	redraw();
            }
    	}
    }

    
    /**
     * The sample row comes from floor(distance / row height) and the cluster from floor(distance /
     * (width + gap)), the same column rule as mousePressed().
     */
    protected void recordClusterMouseover(MouseEvent e){
    	float relY = (e.getY() - dParam.getClusterBoxOffset_y());
        int index = (int) Math.floor(relY  / dParam.getClusterSampleHeight());
        dState.setMouseoverSample(index);
        float relX = (e.getX() - dParam.getClusterBoxOffset_x());
        index = (int) Math.floor(relX / (dParam.getClusterWidth() + dParam.getClusterBoxOffset()));
        dState.setMouseoverCluster(index);
        dState.setMouseoverComponent(DisplayParameters.CLUSTER_VIEW);
        
        //clear any feature mouse over information
        dState.clearFeatureMouseoverInfo();
    }
    
    protected void recordFeatureMouseover(MouseEvent e){
        float relX = (e.getX() - dParam.getBrowserBoxOffset_x());
        // The slot is clamped to 0..slots-1, so positions over the scroll bar or arrows beyond the
        // strip count as the nearest edge slot. The cluster index is the window start plus that
        // slot.
        int dIndex = (int) Math.floor(relX / dParam.getFeatureWidth());
        int min = 0;
        int max = dParam.getDisplayFeatureCount() - 1;
            
        if (dIndex < min)
            dIndex = min;
        else if (dIndex > max)
            dIndex = max;

        int cIndex = dState.getFeatureIndexInCluster() + dIndex;
        recordFeatureMouseoverInfo(dIndex, cIndex);
        dState.clearClusterMouseoverInfo();
    }
    
    /**
     * dIndex is the on-screen slot and cIndex the region's index within the selected cluster; the
     * coordinate is looked up with the latter.
     */
    protected void recordFeatureMouseoverInfo(int dIndex, int cIndex){
        dState.setMouseoverFeature(dIndex);
        String coord = dData.getFeatureCoord(dState.getClusterSelected(),cIndex);
        dState.setMouseoverCoordinate(coord);
        dState.setMouseoverComponent(DisplayParameters.FEATURE_VIEW);
    }
    
    protected void recordFeatureSampleMouseover(MouseEvent e){
    	float relY = (e.getY() - dParam.getBrowserBoxOffset_y());
        int index = (int) Math.floor(relY / dParam.getBrowserSampleHeight());
        // Clamped to the last sample, so the strip's lower edge still maps to a real row.
        if (index >= dData.getNumSamples())
        	index = (dData.getNumSamples() - 1);
        dState.setMouseoverSample(index);
    }
    
	public String getRegionLabel(){
		return dData.getRegionLabel();
	}	
	
	public List<String> getPossibleNames(String query){
		return dData.getPossibleNames(query);
	}
	
	/**
	 * Returns null when no data is loaded or no sample is hovered.
	 */
	public String getCurrentSampleName(){
		String sName = null;
		int sIndex = dState.getMouseoverSample();
		if (dData != null && sIndex != -1)
			sName = dData.getSampleName(sIndex);
		return sName;
	}
	
	public boolean getSampleNameTruncationState(){
		return dState.getMouseoverSampleTruncated();
	}

	public void setResourceData(ResourceData rData) {
		dResourceData = rData;
	}
	
	/**
	 * Selects the region's cluster and scrolls so the region is visible. The window normally
	 * starts at the region; past the last full window it starts there and the region is marked by
	 * slot. For example, with size 50 and 10 slots, index 45 gives start 40 and slot 5, and index
	 * 12 gives start 12 and slot 0. An unknown name only redraws.
	 */
	public void selectRegion(String name) {
		int cluster = dData.getClusterIndex(name);
		int index = dData.getIndexInCluster(name);
		if (cluster != -1 && index != -1) {
			this.recordClusterSelection(cluster);
			int max = dData.getClusterSize(dState.getClusterSelected());
			int last = Math.max(0, max - dParam.getDisplayFeatureCount());
			if (index > last) {
				dState.setFeatureIndexInCluster(last);
				dState.setFeatureSelected(index - last);
			} else {
				dState.setFeatureIndexInCluster(index);
				dState.setFeatureSelected(0);
			}
		}
		redraw();
	}

	/**
	 * Only "clusteringComplete" is handled; the split cluster and its new clusters are stored, and
	 * draw() inserts them on the next frame. The cast assumes the observable is the
	 * kMeansClusteringRun that addPopUpMenus() registered.
	 */
	public void update(Observable observable, Object arg) {
		if (arg.equals("clusteringComplete")){

			//and update the cluster being updated
			dState.setClusterToUpdate(dState.getClusterInProgress());
			dState.setNewClusters(((kMeansClusteringRun) observable).getClusters());
			dState.setClusterInProgress(-1);
			dParam.updateK(dData.getKvalue());
			redraw();			
		}
	}
	
	/**
	 * Builds the display from a model already in memory instead of a directory. Selection is reset
	 * and the data marked ready at once; unlike setAnalyses() it does not wait for a frame in
	 * progress.
	 */
	public void updateData(DataModel model) {
		dData = new DisplayData();
		dData.setDataModel(model);
		dParam.updateK(dData.getKvalue());
		dParam.updateSampleCount(dData.getNumSamples());		
		dState.clearClusterSelection();
		dState.clearFeatureSelection();
		dState.setDataInitialized(true);
		redraw();
	}
}
