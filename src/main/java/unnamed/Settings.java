package unnamed;

// Settings holds what the user has chosen: the index of the camera in Cameras.

public final class Settings {

  private int cameraIndex = 0;

  public int getCameraIndex() {
    return cameraIndex;
  }

  public void setCameraIndex(int index) {
    cameraIndex = index;
  }
}
