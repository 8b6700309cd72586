package unnamed;

import DOF_Calculator.main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// CameraSelectionCanvas lists the cameras of Cameras, the one of the current
// settings selected. Up and down move the selection; fire or the left soft
// key chooses it and returns to the calculator.

public final class CameraSelectionCanvas extends Canvas {

  private main app;

  private int selectedIndex;

  private Font plainFont = Font.getDefaultFont();
  private Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

  public CameraSelectionCanvas(main cameraMidlet) {
    app = cameraMidlet;
    setFullScreenMode(true);
    selectedIndex = app.Settings().getCameraIndex();
  }

  /////////////////////////////////////////////
  // paint(Graphics g) -- painting the canvas
  ////////////////////////
  public final void paint(Graphics g) {

    int width = getWidth(), height = getHeight();
    int bannerHeight = app.Banner().getHeight();
    int lineHeight = plainFont.getHeight() + 6;
    // footer height, at least 24 pixels, as in the calculator
    int footerHeight = boldFont.getHeight() + 4;
    if (footerHeight < 24) footerHeight = 24;

    g.setColor(0x0F, 0x0F, 0x0F);
    g.fillRect(0, 0, width, height);

    app.Banner().draw(g);

    // the camera names, the selected one framed
    g.setColor(0xFF, 0xFF, 0xFF);
    g.setFont(plainFont);
    for (int i = 0; i < app.Cameras().getCount(); i++) {
      int rowTop = bannerHeight + 4 + i * lineHeight;
      g.drawString(app.Cameras().getName(i), 10, rowTop + lineHeight - 3, Graphics.LEFT | Graphics.BOTTOM);
      if (i == selectedIndex) g.drawRect(5, rowTop, width - 10, lineHeight);
    }

    // the footer with the label of the left soft key
    g.drawLine(0, height - footerHeight, width, height - footerHeight);
    g.drawString("Select", (width-24)/4, height - 2, Graphics.BOTTOM | Graphics.HCENTER);
  }

  //////////////////////////////////////////////
  // keyPressed(int keyCode) -- pressing a key
  ////////////////////////
  public final void keyPressed(int keyCode) {

    // the selection stops at either end of the list
    if (getGameAction(keyCode) == Canvas.DOWN) {
      if (selectedIndex < app.Cameras().getCount() - 1) selectedIndex++;
    } else if (getGameAction(keyCode) == Canvas.UP) {
      if (selectedIndex > 0) selectedIndex--;
    }

    repaint();
  }

  //////////////////////////////////////////////
  // keyReleased(int keyCode) -- releasing a key
  ////////////////////////
  public final void keyReleased(int keyCode) {

    // The choice is made on release, like the calculator's soft keys, so that the release does not
    // reach the calculator.
    if ((getGameAction(keyCode) == Canvas.FIRE) || (keyCode == app.Phone().leftSoftKey)) {
      app.Settings().setCameraIndex(selectedIndex);
      app.activateDepthOfFieldCanvas();
    }
  }
}
