package unnamed;

// Cameras is the table of camera formats: a name, the sensor width and
// height and the circle of confusion of each, all lengths in millimetres.

public final class Cameras {

  private String[] names = { "35 mm film", "APS-C", "Four Thirds", "1/1.8\" compact", "1/3.2\" phone" };
  private double[] sensorWidths = { 36.0, 23.6, 17.3, 7.18, 4.54 };
  private double[] sensorHeights = { 24.0, 15.7, 13.0, 5.32, 3.42 };
  // about the sensor diagonal / 1500
  private double[] circlesOfConfusion = { 0.03, 0.02, 0.015, 0.006, 0.004 };

  public int getCount() {
    return names.length;
  }

  public String getName(int index) {
    return names[index];
  }

  public double getSensorWidth(int index) {
    return sensorWidths[index];
  }

  public double getSensorHeight(int index) {
    return sensorHeights[index];
  }

  public double getCircleOfConfusion(int index) {
    return circlesOfConfusion[index];
  }
}
