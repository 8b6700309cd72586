package DOF_Calculator;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Banner;
import unnamed.CameraSelectionCanvas;
import unnamed.Cameras;
import unnamed.DepthOfFieldCanvas;
import unnamed.Phone;
import unnamed.Settings;

// main is the MIDlet of the depth of field calculator. It creates the parts
// the screens share (phone, banner, cameras and settings) and the calculator,
// and switches between the calculator and the camera selection.

public class main extends MIDlet {

  private Phone phone;
  private Banner banner;
  private Cameras cameras;
  private Settings settings;

  private DepthOfFieldCanvas depthOfFieldCanvas;

  public void startApp() {
    // startApp is called again when the MIDlet resumes, so the parts are created only once
    if (depthOfFieldCanvas == null) {
      phone = new Phone();
      banner = new Banner();
      cameras = new Cameras();
      settings = new Settings();
      depthOfFieldCanvas = new DepthOfFieldCanvas(this);
      // the canvas computes no results of its own before the first key
      depthOfFieldCanvas.recalculate();
      Display.getDisplay(this).setCurrent(depthOfFieldCanvas);
    }
  }

  public void pauseApp() {
  }

  // Public, and without a throws clause, because the calculator calls it when the exit key is pressed.
  public void destroyApp(boolean unconditional) {
  }

  // Shows the camera selection, opened on the camera of the settings
  public void activateCameraSelectionCanvas() {
    Display.getDisplay(this).setCurrent(new CameraSelectionCanvas(this));
  }

  // Shows the calculator again, with its results for the camera of the settings
  public void activateDepthOfFieldCanvas() {
    depthOfFieldCanvas.recalculate();
    Display.getDisplay(this).setCurrent(depthOfFieldCanvas);
  }

  public Phone Phone() {
    return phone;
  }

  public Banner Banner() {
    return banner;
  }

  public Cameras Cameras() {
    return cameras;
  }

  public Settings Settings() {
    return settings;
  }
}
