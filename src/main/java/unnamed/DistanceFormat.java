package unnamed;

// DistanceFormat writes a length given in millimetres as the text of a
// number, rounded to the nearest: metres with two decimals, centimetres
// with one. The caller draws the unit beside it.

public final class DistanceFormat {

  public static String toMeters(double mm) {
    long hundredths = (long) (mm / 10 + 0.5);
    StringBuffer text = new StringBuffer();
    text.append(hundredths / 100).append('.');
    if (hundredths % 100 < 10) text.append('0');
    text.append(hundredths % 100);
    return text.toString();
  }

  public static String toCentimeters(double mm) {
    long tenths = (long) (mm + 0.5);
    return (tenths / 10) + "." + (tenths % 10);
  }

  // metres from 1000 mm up, centimetres below
  public static String format(double mm) {
    if (mm >= 1000) return toMeters(mm);
    return toCentimeters(mm);
  }
}
