/*
 * Shows a depth-of-field calculator on a full-screen MIDP canvas: the user picks a focal length,
 * an f/stop and a focus distance from fixed tables, and the canvas shows the results for one of
 * three modes. Key handlers move the selection frame or step the selected index, call recalculate
 * to fill the result fields from the chosen camera's data, and then request a repaint. paint lays
 * out the rows once per instance from the phone model and screen size, then hands off to one panel
 * method per mode. Each panel draws the banner, its rows, the selection frame and the footer. The
 * soft keys highlight a footer button while pressed and act on release: the left one cycles the
 * mode and the right one opens the camera selection screen.
 */
package unnamed;

import DOF_Calculator.main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// DepthOfFieldCanvas shows the results of the Depth of Field,
// Hyperfocal and Field of View calculations for the camera of the
// current settings, one mode at a time (1 = DoF, 2 = HyF, 3 = FoV).
// The user moves between the rows Focal Length, F/stop and Focus Distance
// and changes the selected value with the left and right keys.
//
// All lengths used in the calculations are in millimetres.

public final class DepthOfFieldCanvas extends Canvas {

///////////////////////////////////////////////
// SPECIFICATIONS, LOCAL AND SUPPLEMENTAL ////
/////////////////////////////////////////////

  // selectable focal lengths (mm), f/stops and focus distances (m)
  private int[] focalLengths = { 10, 12, 14, 17, 20, 22, 28, 35, 55, 70, 85, 100, 135, 160, 200, 250, 300, 400 };
  /**
   * Stepping past either end wraps to the other end. Only the hyperfocal distance and the near and
   * far results use the f/stop; the field of view does not.
   */
  private double[] apertures = { 1.4, 1.8, 2.0, 2.5, 2.8, 3.5, 4.0, 4.5, 5.0, 5.6, 8.0, 11.0, 16.0, 22.0 };
  /**
   * Every distance is at least 0.1 m, which is 100 mm and above the smallest focal length of 10
   * mm. The largest, 500 m, exceeds every focal length, so the wrap-around loops in the key
   * handlers always stop inside the arrays.
   */
  private double[] distances  = { .1, .2, .3, .5, .7, 1.0, 2.0, 3.0, 5.0, 7.0, 10.0, 20.0, 50.0, 100.0, 200.0, 500.0 };

  // the various indices for the values selected in the above containers
  private int focalIndex;
  private int apertureIndex;
  private int distanceIndex;

  /**
   * Selects the panel that paint draws. Only keyReleased changes it, cycling 1, 2, 3, then back to
   * 1.
   */
  private int mode;

  // the hyperfocal distance is the distance beyond which everything is in focus
  private double hyperfocalDistance;
  // near/far are the near and far limits of the depth of field (DOF); a negative far limit means infinity
  private double nearLimit, farLimit;
  // the field of view parameters
  private double fovWidth, fovHeight;

  // precomputed parameters
  private boolean sizesComputed = false;
  /**
   * The size is read on the first paint only; sizesComputed then stays true, so the layout is not
   * recomputed if the size changes later.
   */
  private int width = 0, height = 0;

  // Draw fonts
  private Font labelFont;
  /**
   * Three of the fonts are the default font. The bold one is used for a highlighted footer label
   * and sets the footer height.
   */
  private Font valueFont;
  private Font plainFont;
  private Font boldFont;
  
  // Row positions
  private int focalRow;
  /**
   * Rows are the y of the text's bottom edge, measured from the bottom of the banner: every
   * drawString adds bannerHeight and anchors at BOTTOM.
   */
  private int fStopRow;
  private int focusRow;
  /**
   * Every layout gives hyperfocalRow the same y as focusRow. The third row shows the focus
   * distance in modes 1 and 3 and the hyperfocal distance in mode 2 at that same place.
   */
  private int hyperfocalRow;
  private int imageRow;
  private int fromRow;
  private int toRow;
  
  // General settings
  private int lineHeight;
  
  // Spacing related
  private static int valueColumnX;
  /**
   * Values are right-aligned at valueColumnX and units left-aligned at unitColumnX, 5 or 10 pixels
   * to its right. Both fields are static, so all instances share the layout computed last.
   */
  private static int unitColumnX;
  
  /**
   * Set while the left soft key or 1 is held, so the footer's mode button is drawn inverted.
   * Cleared on release and by any other key.
   */
  private boolean dofHighlighted;
  /**
   * Set while the right soft key or 3 is held, so the Camera button is drawn inverted.
   */
  private boolean cameraHighlighted;
  
  /**
   * The framed row: 1 is the focal length, 2 the f/stop and 3 the focus distance. Mode 2 reaches
   * only rows 1 and 2, and mode 3 only rows 1 and 3.
   */
  private int selectedRow;

/////////////////////////////////////
// SPECIFICATIONS, LOCAL AND PRIVATE
///////////////////////////////////

  private main app;

  /**
   * Starts in mode 1 on the focal row, with indices 7, 4 and 6 selecting 35 mm, f/2.8 and 2.0 m.
   * No results are computed here, so until recalculate first runs the result rows show the zero
   * defaults.
   */
  public DepthOfFieldCanvas(main cameraMidlet) {
    app = cameraMidlet;
    // In full-screen mode paint draws the whole display, including its own footer labels for the
    // soft keys.
    setFullScreenMode(true);
    mode = 1;
    focalIndex = 7;
    apertureIndex = 4;
    distanceIndex = 6;
    labelFont = Font.getDefaultFont();
    valueFont = Font.getDefaultFont();
    plainFont = Font.getDefaultFont();
    boldFont  = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    dofHighlighted = false;
    cameraHighlighted = false;
    selectedRow = 1;
  }

  /////////////////////////////////////////////
  // paint(Graphics g) -- painting the canvas
  ////////////////////////
  public final void paint(Graphics g) {

    // The layout code runs on the first paint only. app.Phone() gets the screen size before its
    // model number picks one of the fixed layouts.
    if (!sizesComputed) {
      // Compute the sizes and positions of everything on the screen,
      // only once, depending on the phone model
      width = getWidth();
      height = getHeight();
      
      app.Phone().setScreenSize(width, height);
      
      // Models 1 to 8 have fixed pixel rows. Any other model gets one of two layouts, chosen by
      // whether the screen is under 250 pixels high; a 220-pixel screen, for example, gets the
      // compact rows 25 to 126.
      switch (app.Phone().model) {
	  case 1:
	  case 2:
	  case 3:
	      // The value text ends 70 pixels from the right edge, and the unit starts 5 pixels after
	      // it with 65 pixels to spare.
	      valueColumnX = width - 70;
	      unitColumnX = width - 65;
	      
	      focalRow = 25;
	      fStopRow = 45;
	      hyperfocalRow = 65;
	      focusRow = 65;
	      imageRow = 90;
	      fromRow = 108;
	      toRow = 126;
	      
	      lineHeight = valueFont.getHeight();
	      
	      break;
	  case 4:
	      valueColumnX = width - 70;
	      unitColumnX = width - 65;
	      
	      focalRow = 30;
	      fStopRow = 60;
	      hyperfocalRow = 90;
	      focusRow = 90;
	      imageRow = 150;
	      fromRow = 180;
	      toRow = 210;
	      
	      lineHeight = valueFont.getHeight();
	      
	      break;
	  case 5:
	      valueColumnX = width - 100;
	      unitColumnX = width - 90;
	      
	      focalRow = 60;
	      fStopRow = 100;
	      hyperfocalRow = 140;
	      focusRow = 140;
	      imageRow = 200;
	      fromRow = 240;
	      toRow = 280;
	      
	      lineHeight = valueFont.getHeight();
	      
	      break;
	  case 6:
	      valueColumnX = width - 70;
	      unitColumnX = width - 65;
	      
	      focalRow = 20;
	      fStopRow = 36;
	      hyperfocalRow = 52;
	      focusRow = 52;
	      imageRow = 70;
	      fromRow = 86;
	      toRow = 102;
	      
	      lineHeight = valueFont.getHeight();
	      // This layout's rows are 16 pixels apart, so the line height is capped at 16.
	      // drawSelector still raises the frame height to 22.
	      if(lineHeight > 16) {
		  lineHeight = 16;
	      }
	      
	      break;
	  case 7:
	      valueColumnX = width - 70;
	      unitColumnX = width - 65;
	      
	      focalRow = 27;
	      fStopRow = 52;
	      hyperfocalRow = 77;
	      focusRow = 77;
	      imageRow = 110;
	      fromRow = 135;
	      toRow = 160;
	      
	      lineHeight = valueFont.getHeight();
	      
	      break;
	  case 8:
	      valueColumnX = width - 100;
	      unitColumnX = width - 90;
	      
	      focalRow = 50;
	      fStopRow = 85;
	      hyperfocalRow = 120;
	      focusRow = 120;
	      imageRow = 180;
	      fromRow = 215;
	      toRow = 250;
	      
	      lineHeight = valueFont.getHeight();
	      
	      break;
	  default:
	      if (height < 250) {
		  valueColumnX = width - 70;
		  unitColumnX = width - 65;
		  
		  focalRow = 25;
		  fStopRow = 45;
		  hyperfocalRow = 65;
		  focusRow = 65;
		  imageRow = 90;
		  fromRow = 108;
		  toRow = 126;
		  
		  lineHeight = valueFont.getHeight();
	      } else {
		  valueColumnX = width - 70;
		  unitColumnX = width - 65;
		  
		  focalRow = 30;
		  fStopRow = 55;
		  hyperfocalRow = 80;
		  focusRow = 80;
		  imageRow = 130;
		  fromRow = 150;
		  toRow = 170;
		  
		  lineHeight = valueFont.getHeight();
	      }
      }
      sizesComputed = true;
    }
	
	// The banner height is read on every paint and added to every row, so all content sits below
	// the banner.
	int bannerHeight = app.Banner().getHeight();  

    // footer height, at least 24 pixels
    int footerHeight = boldFont.getHeight() + 4;
    // footerCenter, passed on as half this height, is the vertical centre of the footer measured from
    // the bottom edge.
    if (footerHeight < 24) footerHeight = 24;
    
	// A mode outside 1 to 3 draws nothing at all, not even the background.
	switch (mode) {
	case 1:
	    drawFocusPanel(g, bannerHeight, footerHeight, footerHeight/2);
	    break;
	case 2:
	    drawHyperfocalPanel(g, bannerHeight, footerHeight, footerHeight/2);
	    break;
	case 3:
	    drawFieldOfViewPanel(g, bannerHeight, footerHeight, footerHeight/2);
	    break;
	}
  }

  /**
   * Draws mode 1: the three input rows, then the near and far limits of sharpness from the last
   * recalculate. With 35 mm, f/2.8, 2.0 m and a circle of confusion of 0.02 mm, the limits are
   * about 1835 and 2197 mm; both are shown in metres because the near limit is at least 1000.
   */
  private void drawFocusPanel(Graphics g, int bannerHeight, int footerHeight, int footerCenter) {
	  	
	  	// Draw a dark background
	    g.setColor(0x0F, 0x0F, 0x0F);
	    // The full-screen fill erases the previous frame; every panel redraws everything each
	    // time.
	    g.fillRect(0, 0, width, height);
	    
	    // Draw the banner
	    app.Banner().draw(g);
	    
	    g.setColor(0xFF, 0xFF, 0xFF);
	    
	    // 1) Draw the focal selector
	    g.setFont(labelFont);
	    g.drawString("Focal", 10, bannerHeight + focalRow, Graphics.LEFT | Graphics.BOTTOM);
	    g.drawString("mm", unitColumnX, bannerHeight + focalRow, Graphics.LEFT | Graphics.BOTTOM);
	    
	    g.setFont(valueFont);
	    g.drawString(String.valueOf(focalLengths[focalIndex]), valueColumnX, bannerHeight + focalRow, Graphics.RIGHT | Graphics.BOTTOM);
	    
	    // 2) Draw the aperture selector
	    g.setFont(labelFont);
	    g.drawString("F/stop", 10, bannerHeight + fStopRow, Graphics.LEFT | Graphics.BOTTOM);
	    
	    g.setFont(valueFont);
	    g.drawString(String.valueOf(apertures[apertureIndex]), valueColumnX, bannerHeight + fStopRow, Graphics.RIGHT | Graphics.BOTTOM);
	    
	    // 3) Draw the focus selector
	    g.setFont(labelFont);
	    g.drawString("Focus", 10, bannerHeight + focusRow, Graphics.LEFT | Graphics.BOTTOM);

	    // Distances of 1 m and more are shown in metres. Shorter ones are multiplied by 100 and
	    // shown in centimetres, so 0.5 becomes 50.0 cm.
	    if (distances[distanceIndex] >= 1.0)
	      g.drawString("m", unitColumnX, bannerHeight + focusRow, Graphics.LEFT | Graphics.BOTTOM);
	    else
	      g.drawString("cm", unitColumnX, bannerHeight + focusRow, Graphics.LEFT | Graphics.BOTTOM);

	    g.setFont(valueFont);
	    if (distances[distanceIndex] >= 1.0)
	      g.drawString(String.valueOf(distances[distanceIndex]), valueColumnX, bannerHeight + focusRow, Graphics.RIGHT | Graphics.BOTTOM);
	    else
	      g.drawString(String.valueOf(distances[distanceIndex]*100), valueColumnX, bannerHeight + focusRow, Graphics.RIGHT | Graphics.BOTTOM);

	    // 4) Draw the Depth of Field results
	    g.setFont(labelFont);
	    g.drawString("Image will be sharp...", 10, bannerHeight + imageRow, Graphics.LEFT | Graphics.BOTTOM);
	    g.drawString("from :", 10, bannerHeight + fromRow, Graphics.LEFT | Graphics.BOTTOM);
	    g.drawString("to :", 10, bannerHeight + toRow, Graphics.LEFT | Graphics.BOTTOM);

	    g.setFont(valueFont);
	    // The unit for both limits follows the near limit alone, so the far value uses the same
	    // unit as the near one even when it is much larger.
	    if (nearLimit >= 1000)
	      g.drawString("m", unitColumnX, bannerHeight + fromRow, Graphics.LEFT | Graphics.BOTTOM);
	    else
	      g.drawString("cm", unitColumnX, bannerHeight + fromRow, Graphics.LEFT | Graphics.BOTTOM);

	    // A negative far limit stands for infinity and gets no unit.
	    if ((farLimit >= 0.0) && (nearLimit >= 1000))
	      g.drawString("m", unitColumnX, bannerHeight + toRow, Graphics.LEFT | Graphics.BOTTOM);
	    else if (farLimit >= 0.0)
	      g.drawString("cm", unitColumnX, bannerHeight + toRow, Graphics.LEFT | Graphics.BOTTOM);

	    g.setFont(valueFont);
	    if (nearLimit >= 1000) g.drawString(DistanceFormat.toMeters(nearLimit), valueColumnX, bannerHeight + fromRow, Graphics.RIGHT | Graphics.BOTTOM);
	    else g.drawString(DistanceFormat.toCentimeters(nearLimit), valueColumnX, bannerHeight + fromRow, Graphics.RIGHT | Graphics.BOTTOM);

	    // The infinity test comes first, so the -1.0 marker is never formatted as a distance.
	    if (farLimit < 0.0)
	      g.drawString("infinity", valueColumnX, bannerHeight + toRow, Graphics.RIGHT | Graphics.BOTTOM);
	    else if (nearLimit >= 1000) g.drawString(DistanceFormat.toMeters(farLimit), valueColumnX, bannerHeight + toRow, Graphics.RIGHT | Graphics.BOTTOM);
	    else g.drawString(DistanceFormat.toCentimeters(farLimit), valueColumnX, bannerHeight + toRow, Graphics.RIGHT | Graphics.BOTTOM);

	    // 5) Draw the selected value
	    drawSelector(g, bannerHeight);
	    
	    // 6) Draw the menu
	    drawFooter(g, mode, footerHeight, footerCenter);
  }

  /**
   * Draws mode 2: focal length and f/stop, the hyperfocal distance in the third row, and the range
   * that is sharp when focused there. The focus distance is not shown, so only rows 1 and 2 can be
   * selected.
   */
  private void drawHyperfocalPanel(Graphics g, int bannerHeight, int footerHeight, int footerCenter) {
	  	  	
	    g.setColor(0x0F, 0x0F, 0x0F);
	    g.fillRect(0, 0, width, height);
	    
	    app.Banner().draw(g);
	    
	    g.setColor(0xFF, 0xFF, 0xFF);

	    // 1) Draw the focal selector
	    g.setFont(labelFont);
	    g.drawString("Focal", 10, bannerHeight + focalRow, Graphics.LEFT | Graphics.BOTTOM);
	    g.drawString("mm", unitColumnX, bannerHeight + focalRow, Graphics.LEFT | Graphics.BOTTOM);

	    g.setFont(valueFont);		    	
	    g.drawString(String.valueOf(focalLengths[focalIndex]), valueColumnX, bannerHeight + focalRow, Graphics.RIGHT | Graphics.BOTTOM);

	    // 2) Draw the aperture selector
	    g.setFont(labelFont);
	    g.drawString("F/stop", 10, bannerHeight + fStopRow, Graphics.LEFT | Graphics.BOTTOM);

	    g.setFont(valueFont);
	    g.drawString(String.valueOf(apertures[apertureIndex]), valueColumnX, bannerHeight + fStopRow, Graphics.RIGHT | Graphics.BOTTOM);

	    // 3) Draw the hyperfocal distance
	    g.setFont(labelFont);
	    g.drawString("Hyperfocal", 10, bannerHeight + hyperfocalRow, Graphics.LEFT | Graphics.BOTTOM);

	    // Hyperfocal distances of 1000 mm or more get metres and shorter ones centimetres; the
	    // number itself goes through DistanceFormat.format.
	    if (hyperfocalDistance >= 1000)
	      g.drawString("m", unitColumnX, bannerHeight + hyperfocalRow, Graphics.LEFT | Graphics.BOTTOM);
	    else
	      g.drawString("cm", unitColumnX, bannerHeight + hyperfocalRow, Graphics.LEFT | Graphics.BOTTOM);

	    g.setFont(valueFont);
	    g.drawString(DistanceFormat.format(hyperfocalDistance), valueColumnX, bannerHeight + hyperfocalRow, Graphics.RIGHT | Graphics.BOTTOM);
	    
	    // 4) Draw the depth of field (DOF) legend
	    g.setFont(labelFont);
	    g.drawString("Image will be sharp...", 10, bannerHeight + imageRow, Graphics.LEFT | Graphics.BOTTOM);
	    g.drawString("from :", 10, bannerHeight + fromRow, Graphics.LEFT | Graphics.BOTTOM);
	    g.drawString("to :", 10, bannerHeight + toRow, Graphics.LEFT | Graphics.BOTTOM);
	    
	    // Focused at the hyperfocal distance H, recalculate's near formula becomes H(H-f)/(2H-2f),
	    // which is H/2. So the near limit is drawn as half of H and the far limit as infinity,
	    // without reading nearLimit or farLimit.
	    if (hyperfocalDistance/2 >= 1000)
	    	g.drawString("m", unitColumnX, bannerHeight + fromRow, Graphics.LEFT | Graphics.BOTTOM);
	    else
	    	g.drawString("cm", unitColumnX, bannerHeight + fromRow, Graphics.LEFT | Graphics.BOTTOM);	    

	    g.setFont(valueFont);
	    g.drawString(DistanceFormat.format(hyperfocalDistance/2), valueColumnX, bannerHeight + fromRow, Graphics.RIGHT | Graphics.BOTTOM);
	    g.drawString("infinity", valueColumnX, bannerHeight + toRow, Graphics.RIGHT | Graphics.BOTTOM);

	    // 5) Draw the selected value
	    drawSelector(g, bannerHeight);

	    // 6) Draw the menu
	    drawFooter(g, mode, footerHeight, footerCenter);
}

  /**
   * Draws mode 3: focal length, a greyed f/stop, the focus distance, and the height and width of
   * the area covered at that distance.
   */
  private void drawFieldOfViewPanel(Graphics g, int bannerHeight, int footerHeight, int footerCenter) {
	  	
	    g.setColor(0x0F, 0x0F, 0x0F);
	    g.fillRect(0, 0, width, height);
	    
	    app.Banner().draw(g);
	    
	    g.setColor(0xFF, 0xFF, 0xFF);
	    
	    // 1) Draw the focal selector
	    g.setFont(labelFont);
	    g.drawString("Focal", 10, bannerHeight + focalRow, Graphics.LEFT | Graphics.BOTTOM);
	    g.drawString("mm", unitColumnX, bannerHeight + focalRow, Graphics.LEFT | Graphics.BOTTOM);

	    g.setFont(valueFont);
	    g.drawString(String.valueOf(focalLengths[focalIndex]), valueColumnX, bannerHeight + focalRow, Graphics.RIGHT | Graphics.BOTTOM);

	    // 2) Draw the aperture selector (has no effect on this mode, so we'll gray it)
	    g.setColor(0x80, 0x80, 0x80);
	    g.setFont(labelFont);
	    g.drawString("F/stop", 10, bannerHeight + fStopRow, Graphics.LEFT | Graphics.BOTTOM);

	    g.setFont(valueFont);
	    g.drawString(String.valueOf(apertures[apertureIndex]), valueColumnX, bannerHeight + fStopRow, Graphics.RIGHT | Graphics.BOTTOM);

	    // 3) Draw the focus selector
	    g.setColor(0xFF, 0xFF, 0xFF);
	    g.setFont(labelFont);
	    g.drawString("Focus", 10, bannerHeight + focusRow, Graphics.LEFT | Graphics.BOTTOM);

	    if (distances[distanceIndex] >= 1.0)
	      g.drawString("m", unitColumnX, bannerHeight + focusRow, Graphics.LEFT | Graphics.BOTTOM);
	    else
	      g.drawString("cm", unitColumnX, bannerHeight + focusRow, Graphics.LEFT | Graphics.BOTTOM);

	    g.setFont(valueFont);
	    if (distances[distanceIndex] >= 1.0)
	      g.drawString(String.valueOf(distances[distanceIndex]), valueColumnX, bannerHeight + focusRow, Graphics.RIGHT | Graphics.BOTTOM);
	    else
	      g.drawString(String.valueOf(distances[distanceIndex]*100), valueColumnX, bannerHeight + focusRow, Graphics.RIGHT | Graphics.BOTTOM);

	    // 4) Draw the FoV legend
	    g.setFont(labelFont);
	    g.drawString("Field of View", 10, bannerHeight + imageRow, Graphics.LEFT | Graphics.BOTTOM);
	    g.drawString("height :", 10, bannerHeight + fromRow, Graphics.LEFT | Graphics.BOTTOM);
	    g.drawString("width :", 10, bannerHeight + toRow, Graphics.LEFT | Graphics.BOTTOM);

	    g.setFont(valueFont);
	    // Both dimensions share the unit chosen by the height alone. A height of 900 mm, for
	    // example, puts the width in centimetres too, even if the width is 1350 mm.
	    if (fovHeight >= 1000) {
	      g.drawString("m", unitColumnX, bannerHeight + fromRow, Graphics.LEFT | Graphics.BOTTOM);
	      g.drawString("m", unitColumnX, bannerHeight + toRow, Graphics.LEFT | Graphics.BOTTOM);
	    }
	    else {
	      g.drawString("cm", unitColumnX, bannerHeight + fromRow, Graphics.LEFT | Graphics.BOTTOM);
	      g.drawString("cm", unitColumnX, bannerHeight + toRow, Graphics.LEFT | Graphics.BOTTOM);
	    }

	    if (fovHeight >= 1000) {
	      g.drawString(DistanceFormat.toMeters(fovHeight), valueColumnX, bannerHeight + fromRow, Graphics.RIGHT | Graphics.BOTTOM);
	      g.drawString(DistanceFormat.toMeters(fovWidth), valueColumnX, bannerHeight + toRow, Graphics.RIGHT | Graphics.BOTTOM);
	    }
	    else {
	      g.drawString(DistanceFormat.toCentimeters(fovHeight), valueColumnX, bannerHeight + fromRow, Graphics.RIGHT | Graphics.BOTTOM);
	      g.drawString(DistanceFormat.toCentimeters(fovWidth), valueColumnX, bannerHeight + toRow, Graphics.RIGHT | Graphics.BOTTOM);
	    }

	    // 5) Draw the selected value
	    drawSelector(g, bannerHeight);

	    // 6) Draw the menu
	    drawFooter(g, mode, footerHeight, footerCenter);
  }
  
  // Draws the footer menu: mode button, up/down arrows and camera button
  private void drawFooter(Graphics g, int mode, int footerHeight, int footerCenter) {

	    g.setColor(0xFF, 0xFF, 0xFF);

	    g.drawLine(0, height - footerHeight, width, height - footerHeight);
	    g.drawLine(width/2 - 12, height - footerHeight, width/2 - 12, height);
	    g.drawLine(width/2 + 12, height - footerHeight, width/2 + 12, height);

	    // The up arrow is grey on row 1, where UP cannot move further, and white otherwise.
	    if (selectedRow != 1) g.setColor(0xFF, 0xFF, 0xFF);
	    else g.setColor(0x80, 0x80, 0x80);
	    g.fillTriangle(width/2, height - footerCenter - 9, width/2 - 7, height - footerCenter - 2, width/2 + 7, height - footerCenter - 2);

	    // The down arrow is white while DOWN can still move: on row 1 in any mode, and on row 2 in
	    // mode 1. It is grey on row 2 in mode 2 and on row 3.
	    if (selectedRow == 1) g.setColor(0xFF, 0xFF, 0xFF);
	    else if ((selectedRow == 2) && (mode == 1)) g.setColor(0xFF, 0xFF, 0xFF);
	    else if ((selectedRow == 2) && (mode == 2)) g.setColor(0x80, 0x80, 0x80);
	    else if (selectedRow == 3) g.setColor(0x80, 0x80, 0x80);
	    g.fillTriangle(width/2, height - footerCenter + 9, width/2 - 6, height - footerCenter + 3, width/2 + 6, height - footerCenter + 3);

	    g.setFont(plainFont);
	    if (mode == 1) {
	      if (dofHighlighted) {
		  g.setColor(0xFF, 0xFF, 0xFF);
		  // The highlight fills the left cell from x 1 to 2 pixels short of the left divider, then
		  // the label is drawn on it in black bold.
		  g.fillRect(1, height - footerHeight + 2, width/2 - 14, footerHeight - 3);
		  g.setColor(0x0, 0x0, 0x0);
		  g.setFont(boldFont);
		  // (width-24)/4 is the centre of the left cell. On a 176-pixel screen it is 38, halfway
		  // across 0 to 76.
		  g.drawString("<DoF>", (width-24)/4, height - 2, Graphics.BOTTOM | Graphics.HCENTER);
	      } else {
		  g.setColor(0xFF, 0xFF, 0xFF);
		  g.setFont(plainFont);
		  g.drawString("<DoF>", (width-24)/4, height - 2, Graphics.BOTTOM | Graphics.HCENTER);
	      }
	      
	      if (cameraHighlighted) {
		  g.setColor(0xFF, 0xFF, 0xFF);
		  // The right highlight starts 2 pixels past the right divider and spans width/2 - 15,
		  // ending one pixel before the screen edge.
		  g.fillRect(width/2 + 14, height - footerHeight + 2, width/2 - 15, footerHeight - 3); 
		  g.setColor(0x0, 0x0, 0x0); 
		  g.setFont(boldFont);
		  // (width-24)/4*3 + 24 is the centre of the right cell. On a 176-pixel screen it is 138,
		  // halfway across 100 to 176.
		  g.drawString("Camera", (width-24)/4*3 + 24, height - 2, Graphics.BOTTOM | Graphics.HCENTER);
	      } else {
		  g.setColor(0xFF, 0xFF, 0xFF);
		  g.setFont(plainFont);
		  g.drawString("Camera", (width-24)/4*3 + 24, height - 2, Graphics.BOTTOM | Graphics.HCENTER);
	      }
	      
	      
	    } else if (mode == 2) {
	      // Same layout and highlight logic as mode 1; only the left label differs.
	      if (dofHighlighted) {
		  g.setColor(0xFF, 0xFF, 0xFF);
		  g.fillRect(1, height - footerHeight + 2, width/2 - 14, footerHeight - 3);
		  g.setColor(0x0, 0x0, 0x0);
		  g.setFont(boldFont);
		  g.drawString("<HyF>", (width-24)/4, height - 2, Graphics.BOTTOM | Graphics.HCENTER);
	      } else {
		  g.setColor(0xFF, 0xFF, 0xFF);
		  g.setFont(plainFont);
		  g.drawString("<HyF>", (width-24)/4, height - 2, Graphics.BOTTOM | Graphics.HCENTER);
	      }
	      
	      if (cameraHighlighted) {
		  g.setColor(0xFF, 0xFF, 0xFF);
		  g.fillRect(width/2 + 14, height - footerHeight + 2, width/2 - 15, footerHeight - 3); 
		  g.setColor(0x0, 0x0, 0x0); 
		  g.setFont(boldFont);
		  g.drawString("Camera", (width-24)/4*3 + 24, height - 2, Graphics.BOTTOM | Graphics.HCENTER);
	      } else {
		  g.setColor(0xFF, 0xFF, 0xFF);
		  g.setFont(plainFont);
		  g.drawString("Camera", (width-24)/4*3 + 24, height - 2, Graphics.BOTTOM | Graphics.HCENTER);
	      }
	      
	      
	    } else if(mode == 3) {
	      // Same layout and highlight logic as mode 1, with the <FoV> label.
	      if (dofHighlighted) {
		  g.setColor(0xFF, 0xFF, 0xFF);
		  g.fillRect(1, height - footerHeight + 2, width/2 - 14, footerHeight - 3);
		  g.setColor(0x0, 0x0, 0x0);
		  g.setFont(boldFont);
		  g.drawString("<FoV>", (width-24)/4, height - 2, Graphics.BOTTOM | Graphics.HCENTER);
	      } else {
		  g.setColor(0xFF, 0xFF, 0xFF);
		  g.setFont(plainFont);
		  g.drawString("<FoV>", (width-24)/4, height - 2, Graphics.BOTTOM | Graphics.HCENTER);
	      }
	      
	      if (cameraHighlighted) {
		  g.setColor(0xFF, 0xFF, 0xFF);
		  g.fillRect(width/2 + 14, height - footerHeight + 2, width/2 - 15, footerHeight - 3); 
		  g.setColor(0x0, 0x0, 0x0); 
		  g.setFont(boldFont);
		  g.drawString("Camera", (width-24)/4*3 + 24, height - 2, Graphics.BOTTOM | Graphics.HCENTER);
	      } else {
		  g.setColor(0xFF, 0xFF, 0xFF);
		  g.setFont(plainFont);
		  g.drawString("Camera", (width-24)/4*3 + 24, height - 2, Graphics.BOTTOM | Graphics.HCENTER);
	      }
	      
	      
	    }
  }
  
  // Draws the frame and the left/right arrows around the selected row
  private void drawSelector(Graphics g, int bannerHeight) {
	  
    // The frame spans from x 5 to width-5. The initial zero in selectorCenter is overwritten
    // below.
    int selectorWidth = width - 10, selectorHeight, selectorTop, selectorCenter = 0;
    
    selectorHeight = lineHeight;
    // The height is at least 22 pixels, which leaves room for the arrows reaching 7 pixels above
    // and below the centre. A 16-pixel line height, for example, becomes 22.
    if(selectorHeight < 22) {
	    selectorHeight = 22;
    }
    selectorCenter = selectorHeight / 2;

    // The frame's bottom lands one pixel below the row's text baseline: with focalRow 25 and
    // height 22, its top is 4 pixels below the banner. Any other row value draws no frame.
    if (selectedRow == 1) selectorTop = focalRow - selectorHeight + 1; 
    else if (selectedRow == 2) selectorTop = fStopRow - selectorHeight + 1; 
    else if (selectedRow == 3) selectorTop = focusRow - selectorHeight + 1;
    else return;
    
    g.drawRect(5, bannerHeight + selectorTop, selectorWidth, selectorHeight);
    // A left-pointing arrow with its tip at width-27 and a right-pointing one with its tip at
    // width-9, both centred vertically in the frame, matching the LEFT and RIGHT keys that change
    // the value.
    g.fillTriangle(width - 27, bannerHeight + selectorTop + selectorCenter, width - 20, bannerHeight + selectorTop + selectorCenter - 7, width - 20, bannerHeight + selectorTop + selectorCenter + 7);
    g.fillTriangle(width - 9, bannerHeight + selectorTop + selectorCenter, width - 16, bannerHeight + selectorTop + selectorCenter - 7, width - 16, bannerHeight + selectorTop + selectorCenter + 7);
  }


  //////////////////////////////////////////////
  // keyPressed(int keyCode) -- pressing a key
  ////////////////////////

  public final void keyPressed(int keyCode) {

    // Any key press clears both footer highlights first; only the soft-key branches set one again.
    dofHighlighted = false;
    cameraHighlighted = false;
    
    // Move down one line by incrementing selectedRow:
     if (getGameAction(keyCode) == Canvas.DOWN) {
	 // DOWN stops at the last row the mode offers: row 3 in mode 1 and row 2 in mode 2. In mode 3
	 // it jumps from row 1 straight to row 3, skipping the f/stop.
	 if (mode == 1) {
	     if (selectedRow < 3) selectedRow++;
	 } else if (mode == 2) {
	     if (selectedRow < 2) selectedRow++;
	 } else if (mode == 3) {
	     if (selectedRow == 1) selectedRow = 3;
	 }
     }
     
     // Move up one line by decrementing selectedRow:
     else if (getGameAction(keyCode) == Canvas.UP) {
	 // UP stops at row 1. In mode 3 it jumps from row 3 back to row 1.
	 if ((mode == 1) || (mode == 2)) {
	     if (selectedRow > 1) selectedRow--;
	 } else if(mode == 3) {
	     if (selectedRow == 3) selectedRow = 1;
	 }
     }
     
     // Change the selected value, decrement:
     else if (getGameAction(keyCode) == Canvas.LEFT) {
	 
	 // LEFT steps the selected value down. The focal length and focus distance change only if the
	 // focus distance in millimetres stays above the focal length, which keeps s - f positive in
	 // recalculate.
	 switch (selectedRow) {
	 case 1:
	     // the focal length must stay below the focus distance
	     if (focalIndex > 0)  {
		 int nextFocalIndex = focalIndex - 1;
		 // Stepping down makes the focal length smaller, so this test passes whenever the focus
		 // distance is already above the current focal length.
		 if (distances[distanceIndex] * 1000 > focalLengths[nextFocalIndex])
		     focalIndex = nextFocalIndex;
		 
	     } else {
		 // wrap around to the largest focal length below the focus distance
		 focalIndex = focalLengths.length - 1;
		 // Wrapping from 10 mm starts at 400 mm and walks down past every focal length not below
		 // the focus distance; with 0.2 m focus it stops at 160 mm. It cannot pass index 0,
		 // because every distance is at least 100 mm.
		 while (focalLengths[focalIndex] >= distances[distanceIndex] * 1000) {
		     focalIndex--;
		 }
	     }
	     break;
	 case 2:
		 // The f/stop has no constraint and wraps from f/1.4 to f/22.
		 apertureIndex--; 
	     if (apertureIndex < 0) {
		 apertureIndex = apertures.length - 1;
	     }
	     break;
	 case 3:
	     // the focus distance must stay above the focal length
	     if (distanceIndex > 0)  {
		 int nextDistanceIndex = distanceIndex - 1;
		 // A shorter distance is taken only if it still exceeds the focal length. At 400 mm, for
		 // example, the step from 0.5 m to 0.3 m is refused and the distance stays put.
		 if (distances[nextDistanceIndex] * 1000 > focalLengths[focalIndex])
		     distanceIndex = nextDistanceIndex;	
	     } else {
		 // Wrapping from 0.1 m goes to 500 m, which exceeds every focal length, so no check is
		 // needed.
		 distanceIndex = distances.length - 1;
	     }
	     break; 
	 } 
	 
	 // Every LEFT press recalculates, even when a guard left the index unchanged.
	 recalculate();
	 
     }
     
     // Increment the selected line
     else if (getGameAction(keyCode) == Canvas.RIGHT) {
	 switch(selectedRow) {  
	 case 1: 
	     int nextFocalIndex = focalIndex + 1;
	     
	     // Past 400 mm the focal length wraps to 10 mm, which is below every distance. Otherwise
	     // it steps up only while it stays below the focus distance: with 0.3 m focus it goes from
	     // 200 to 250 mm, but not from 250 to 300.
	     if (nextFocalIndex >= focalLengths.length) {
		 // wrap around to the smallest focal length
		 focalIndex = 0;
		 
	     } else if(focalLengths[nextFocalIndex] < (distances[distanceIndex] * 1000 ) ) {
		 focalIndex = nextFocalIndex; 
	     }
	     break; 
	 case 2:
		 apertureIndex++; 
	     if (apertureIndex >= apertures.length) { 
		 apertureIndex = 0;
	     }
	     break;
	 case 3:
	     // Stepping the distance up needs no check, since a longer distance stays above the focal
	     // length.
	     distanceIndex = distanceIndex + 1;
	     
	     if (distanceIndex < distances.length) {	
		 // still within the array
	     } else {
		 // wrap around to the smallest distance above the focal length
		 distanceIndex = 0;
		 // Wrapping past 500 m restarts at the shortest distance above the focal length. At 400 mm
		 // it skips 0.1, 0.2 and 0.3 m and lands on 0.5 m.
		 while (distances[distanceIndex] * 1000 <= (focalLengths[focalIndex])) {
		     distanceIndex++; 
		 }
	     }
	     break;
	 }

	 recalculate();

     }

     else if (keyCode == app.Phone().exitKey) {
	// destroyApp followed by notifyDestroyed ends the MIDlet; the return skips the repaint.
	app.destroyApp(false);
	app.notifyDestroyed();
	return;
    } else if ((keyCode == app.Phone().leftSoftKey) || (keyCode == Canvas.KEY_NUM1)) {
	// The left soft key or 1 only highlights the mode button here; the mode itself changes in
	// keyReleased.
	dofHighlighted = true;
	cameraHighlighted = false;
    } else if ((keyCode == app.Phone().rightSoftKey) || (keyCode == Canvas.KEY_NUM3)) {
	// The right soft key or 3 highlights the Camera button; the screen switch happens on release.
	dofHighlighted = false;
	cameraHighlighted = true;
    }

    // Every branch except exit ends in a repaint, including keys that changed nothing.
    repaint();

}

  //////////////////////////////////////////////
  // keyReleased(int keyCode) -- releasing a key
  ////////////////////////

  public final void keyReleased(int keyCode) {

    // Releasing any key clears the highlights, so a soft-key button stays inverted only while it
    // is held.
    dofHighlighted = false;
    cameraHighlighted = false;

    if ((keyCode == app.Phone().leftSoftKey) || (keyCode == Canvas.KEY_NUM1)) {
	// switch to the next mode
	if (mode == 1) mode = 2;
	else if (mode == 2) mode = 3;
	else if (mode == 3) mode = 1;

	// keep the selection on a row the new mode offers
	if ((mode == 2) && (selectedRow == 3)) selectedRow = 2;
	// Leaving mode 1 on row 3 lands on row 2 in mode 2, and leaving mode 2 on row 2 lands on row 1
	// in mode 3.
	if ((mode == 3) && (selectedRow == 2)) selectedRow = 1;

	// While the key handlers keep the distance above the focal length, this loop runs zero times.
	// It cannot pass the last index, since 500 m exceeds every focal length. No recalculate
	// follows a mode change, so the new panel shows the results of the last recalculate.
	while (distances[distanceIndex] * 1000 <= focalLengths[focalIndex]) {
	    distanceIndex++;
	}
    } else if ((keyCode == app.Phone().rightSoftKey) || (keyCode == Canvas.KEY_NUM3)) {
	// The app object opens the camera selection screen; this canvas keeps its mode, row and
	// indices.
	app.activateCameraSelectionCanvas();
    }

    repaint();
  }

  //////////////////////////////////////////////
  // keyRepeated(int keyCode) -- holding a key
  ////////////////////////

  public final void keyRepeated(int keyCode) {

    // Held keys act only when the platform reports repeat events. LEFT and RIGHT then step values
    // with the same guards and wrap-arounds as in keyPressed; UP, DOWN and the soft keys do not
    // repeat.
    if (hasRepeatEvents()) {

     // Change the selected value, decrement:
     if (getGameAction(keyCode) == Canvas.LEFT) {

	 switch (selectedRow) {
	 case 1:
	     if (focalIndex > 0)  {
		 int nextFocalIndex = focalIndex - 1;
		 if (distances[distanceIndex] * 1000 > focalLengths[nextFocalIndex])
		     focalIndex = nextFocalIndex;

	     } else {
		 focalIndex = focalLengths.length - 1;
		 while (focalLengths[focalIndex] >= distances[distanceIndex] * 1000) {
		     focalIndex--;
		 }
	     }
	     break;
	 case 2:
		 apertureIndex--; 
	     if (apertureIndex < 0) {
		 apertureIndex = apertures.length - 1;
	     }
	     break;
	 case 3:
	     if (distanceIndex > 0)  {
		 int nextDistanceIndex = distanceIndex - 1;
		 if (distances[nextDistanceIndex] * 1000 > focalLengths[focalIndex])
		     distanceIndex = nextDistanceIndex;	
	     } else {
		 distanceIndex = distances.length - 1;
	     }
	     break; 
	 } 

	 // recalculate also clears the footer highlights, as it does after a pressed key.
	 recalculate();

     }

     // Increment the selected line
     else if (getGameAction(keyCode) == Canvas.RIGHT) {
	 switch(selectedRow) {  
	 case 1: 
	     int nextFocalIndex = focalIndex + 1;

	     if (nextFocalIndex >= focalLengths.length) {
		 focalIndex = 0;

	     } else if(focalLengths[nextFocalIndex] < (distances[distanceIndex] * 1000 ) ) {
		 focalIndex = nextFocalIndex; 
	     }
	     break; 
	 case 2:
		 apertureIndex++; 
	     if (apertureIndex >= apertures.length) { 
		 apertureIndex = 0;
	     }
	     break;
	 case 3:
	     distanceIndex = distanceIndex + 1;

	     if (distanceIndex < distances.length) {	
		 // still within the array
	     } else {
		 distanceIndex = 0;
		 while (distances[distanceIndex] * 1000 <= (focalLengths[focalIndex])) {
		     distanceIndex++; 
		 }
	     }
	     break;
	 }

	 recalculate();

     }

     // Without repeat events this method neither changes state nor repaints.
     repaint();
    }
  }

  // Computes the hyperfocal distance, the depth of field limits and the
  // field of view for the selected focal length, f/stop and focus distance.
  public final void recalculate() {

		// The circle of confusion for the camera picked in the settings sets the hyperfocal
		// distance: halving it roughly doubles H.
		double circleOfConfusion = app.Cameras().getCircleOfConfusion(app.Settings().getCameraIndex());
		
		double focalLength = focalLengths[focalIndex];
		// H = f*f/(N*c) + f. With 35 mm, f/2.8 and c = 0.02 mm, 1225 / 2.8 / 0.02 = 21875, plus 35
		// gives 21910 mm.
		hyperfocalDistance = focalLength*focalLength/apertures[apertureIndex]/circleOfConfusion + focalLength;
		
		// focus distance in millimetres
		double focusDistance = distances[distanceIndex] * 1000;
		// Near limit s(H-f)/(H+s-2f): at s = 2000 mm this is 2000*21875/23840, about 1835 mm. The
		// denominator stays positive because H exceeds f and the key handlers keep s above f.
		nearLimit = focusDistance * (hyperfocalDistance - focalLength) / (hyperfocalDistance + focusDistance - focalLength - focalLength);
		
		// Far limit s(H-f)/(H-s): here 43750000/19910, about 2197 mm. When s reaches H the
		// denominator is zero or negative, and the check below replaces the result.
		farLimit = focusDistance * (hyperfocalDistance - focalLength) / (hyperfocalDistance - focusDistance);
		
		// focused at or beyond the hyperfocal distance, the far limit is infinity
		if (focusDistance >= hyperfocalDistance) {
	    // -1.0 is the infinity marker that the focus panel detects with farLimit < 0.
	    farLimit = -1.0;
		}
		
		// The sensor size is scaled by (s-f)/f. A 36 mm sensor width at 2000 mm and 35 mm gives
		// 36*1965/35, about 2021 mm; keeping s above f keeps the result positive.
		fovWidth = app.Cameras().getSensorWidth(app.Settings().getCameraIndex()) * ((distances[distanceIndex] * 1000) - focalLengths[focalIndex]) / focalLengths[focalIndex];
		
		fovHeight = app.Cameras().getSensorHeight(app.Settings().getCameraIndex()) * ((distances[distanceIndex] * 1000) - focalLengths[focalIndex]) / focalLengths[focalIndex];
		
		// Because recalculate clears the highlights, any value change also drops a footer
		// highlight.
		dofHighlighted = false;
		cameraHighlighted = false;
  }
}
