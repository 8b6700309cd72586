/*
 * Starts the calculator MIDlet headless in MicroEmulator, sends key events through its
 * DisplayAccess and paints the current screen into Screen, a Graphics that only records what is
 * drawn. Each test calls start, then alternates press, to send keys, with screen, to read labels,
 * values, colours and the selection frame. start sets the shared midlet and display fields, so a
 * test that starts again talks only to the new MIDlet. settle, run by both helpers, makes each
 * reading follow every event sent before it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the MIDlet in MicroEmulator, hands it the keys of its default phone and reads what it draws.
public class DepthOfFieldCalculatorTest {

  /**
   * Device arguments for the emulator's default device descriptor.
   */
  static final String[] DEFAULT_PHONE = { "--device", "org/microemu/device/default/device.xml" };
  /**
   * The soft key and clear codes equal leftSoftKey, rightSoftKey and exitKey in Phone.
   */
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;
  /**
   * The character codes of '1' and '3', which MIDP uses as KEY_NUM1 and KEY_NUM3.
   */
  static final int KEY_1 = 49, KEY_3 = 51;

  MIDlet midlet;
  DisplayAccess display;

  void start(String... device) throws Exception {
    List<String> args = new ArrayList<String>(Arrays.asList(device));
    // The device options come first, then the shared options and the MIDlet class to run.
    args.addAll(Arrays.asList("--rms", "memory", "--appclassloader", "system", "DOF_Calculator.main"));
    Headless.main(args.toArray(new String[0]));
    // Read after Headless.main returns, so the fields refer to the MIDlet just started.
    midlet = MIDletBridge.getCurrentMIDlet();
    display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    // Lets startApp set the calculator as the current screen before the test paints it.
    settle();
  }

  // waits until the emulator has handled every event sent so far
  void settle() throws Exception {
    final CountDownLatch done = new CountDownLatch(1);
    // callSerially runs the runnable after the events queued before it, so the countdown marks
    // that point.
    Display.getDisplay(midlet).callSerially(new Runnable() {
      public void run() { done.countDown(); }
    });
    // A stuck event thread fails the test after 10 seconds instead of hanging it.
    assertTrue(done.await(10, TimeUnit.SECONDS));
  }

  void press(int... keys) throws Exception {
    for (int key : keys) {
      // Each key is pressed and released: the canvases act on arrows at press and on fire and soft
      // keys at release, so a test needing the held state calls keyPressed alone.
      display.keyPressed(key);
      display.keyReleased(key);
    }
    settle();
  }

  Screen screen() throws Exception {
    settle();
    Screen screen = new Screen();
    // Paints into a fresh Screen, so each call reflects only the state at that moment.
    display.paint(screen);
    return screen;
  }

  @Test
  public void startShowsDepthOfFieldForTheDefaultCamera() throws Exception {
    start(DEFAULT_PHONE);
    Screen screen = screen();
    assertTrue(screen.drawn("DOF Calculator"));
    assertTrue(screen.drawn("<DoF>"));
    assertEquals("35 mm", screen.row("Focal"));
    assertEquals("2.8", screen.row("F/stop"));
    assertEquals("2.0 m", screen.row("Focus"));
    // 1.76 m fits hyperfocal H = 35² / (2.8 × 0.03) + 35 ≈ 14618 mm and near = 2000 × (14618 − 35)
    // / (14618 + 2000 − 70) ≈ 1762 mm.
    assertEquals("1.76 m", screen.row("from :"));
    assertEquals("2.31 m", screen.row("to :"));
  }

  @Test
  public void screenSizePicksTheLayout() throws Exception {
    start(DEFAULT_PHONE);
    // Computed as Banner.getHeight does, so each expected row position is an offset below the
    // banner.
    int banner = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM).getHeight() + 4;
    assertEquals(banner + 45, screen().y("F/stop"));
    // 240 × 320 is the fourth size in Phone's table, so model 4.
    start("--resizableDevice", "240", "320");
    assertEquals(banner + 60, screen().y("F/stop"));
    // sizes no model has: the default layout, by height
    start("--resizableDevice", "200", "300");
    // Neither size is in Phone's table, so model stays 0.
    assertEquals(banner + 55, screen().y("F/stop"));
    start("--resizableDevice", "200", "200");
    assertEquals(banner + 45, screen().y("F/stop"));
  }

  @Test
  public void arrowsChangeTheValuesAndTheLimitsFollow() throws Exception {
    start(DEFAULT_PHONE);
    press(DOWN, DOWN, RIGHT);
    Screen screen = screen();
    assertEquals("3.0 m", screen.row("Focus"));
    assertEquals("2.49 m", screen.row("from :"));
    assertEquals("3.77 m", screen.row("to :"));
    // holding the key repeats the step
    display.keyRepeated(RIGHT);
    assertEquals("5.0 m", screen().row("Focus"));
    press(UP, RIGHT);
    assertEquals("3.5", screen().row("F/stop"));
  }

  @Test
  public void distancesBelowOneMetreAreInCentimetresAndTheFarLimitFollowsTheNearOne() throws Exception {
    start(DEFAULT_PHONE);
    press(DOWN, DOWN, LEFT);
    Screen screen = screen();
    assertEquals("1.0 m", screen.row("Focus"));
    assertEquals("93.8 cm", screen.row("from :"));
    assertEquals("107.1 cm", screen.row("to :"));
    press(LEFT, LEFT);
    screen = screen();
    assertEquals("50.0 cm", screen.row("Focus"));
    assertEquals("48.5 cm", screen.row("from :"));
    assertEquals("51.6 cm", screen.row("to :"));
  }

  @Test
  public void farLimitIsInfinityFromTheHyperfocalDistanceOn() throws Exception {
    start(DEFAULT_PHONE);
    press(DOWN, DOWN, RIGHT, RIGHT, RIGHT, RIGHT);
    assertEquals("31.58 m", screen().row("to :"));
    press(RIGHT);
    assertEquals("20.0 m", screen().row("Focus"));
    // 20 m lies beyond the 14.62 m hyperfocal distance, so no far limit exists.
    assertEquals("infinity", screen().row("to :"));
  }

  @Test
  public void focalLengthStaysBelowTheFocusDistanceAndWraps() throws Exception {
    start(DEFAULT_PHONE);
    // focus 0.1 m
    press(DOWN, DOWN, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, UP, UP);
    press(RIGHT, RIGHT, RIGHT, RIGHT);
    assertEquals("85 mm", screen().row("Focal"));
    // No further step stays below the 100 mm focus, so 85 mm remains.
    press(RIGHT);
    assertEquals("85 mm", screen().row("Focal"));
    for (int i = 0; i < 10; i++) press(LEFT);
    assertEquals("10 mm", screen().row("Focal"));
    press(LEFT);
    // Below 10 mm the value wraps to 85 mm, the largest below the focus.
    assertEquals("85 mm", screen().row("Focal"));
  }

  @Test
  public void focusDistanceStaysAboveTheFocalLengthAndWraps() throws Exception {
    start(DEFAULT_PHONE);
    // 135 mm
    press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, DOWN, DOWN);
    press(LEFT, LEFT, LEFT, LEFT, LEFT, LEFT);
    // Six LEFT steps end at 20 cm, the lowest distance above 135 mm.
    assertEquals("20.0 cm", screen().row("Focus"));
    for (int i = 0; i < 14; i++) press(RIGHT);
    assertEquals("500.0 m", screen().row("Focus"));
    press(RIGHT);
    assertEquals("20.0 cm", screen().row("Focus"));
    // 35 mm: 0.1 m and 500 m wrap into each other
    press(UP, UP, LEFT, LEFT, LEFT, LEFT, LEFT, DOWN, DOWN, LEFT, LEFT);
    assertEquals("500.0 m", screen().row("Focus"));
    press(RIGHT);
    assertEquals("10.0 cm", screen().row("Focus"));
  }

  @Test
  public void fStopWrapsAround() throws Exception {
    start(DEFAULT_PHONE);
    press(DOWN, LEFT, LEFT, LEFT, LEFT, LEFT);
    assertEquals("22.0", screen().row("F/stop"));
    press(RIGHT);
    // RIGHT past 22.0 wraps to the first f-stop.
    assertEquals("1.4", screen().row("F/stop"));
  }

  @Test
  public void leftSoftKeyMovesToHyperfocal() throws Exception {
    start(DEFAULT_PHONE);
    // Pressed without release, so the screen while the key is held can be checked.
    display.keyPressed(LEFT_SOFT);
    Screen held = screen();
    assertEquals(0x000000, held.color("<DoF>"));
    assertEquals(0xFFFFFF, held.color("Camera"));
    display.keyReleased(LEFT_SOFT);
    Screen screen = screen();
    assertTrue(screen.drawn("<HyF>"));
    assertEquals(0xFFFFFF, screen.color("<HyF>"));
    // 35² / (2.8 × 0.03) + 35 = 14618 mm, and the near limit 7.31 m is half of it.
    assertEquals("14.62 m", screen.row("Hyperfocal"));
    assertEquals("7.31 m", screen.row("from :"));
    assertEquals("infinity", screen.row("to :"));
    assertTrue(!screen.drawn("Focus"));
    press(DOWN, RIGHT);
    // DOWN selects the F/stop row and RIGHT gives f/3.5: 1225 / (3.5 × 0.03) + 35 ≈ 11702 mm.
    assertEquals("11.70 m", screen().row("Hyperfocal"));
  }

  @Test
  public void hyperfocalBelowOneMetreIsInCentimetres() throws Exception {
    start(DEFAULT_PHONE);
    // 10 mm at f/22
    press(LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, DOWN, LEFT, LEFT, LEFT, LEFT, LEFT, KEY_1);
    Screen screen = screen();
    // 10² / (22 × 0.03) + 10 ≈ 161.5 mm; toCentimeters adds 0.5 and truncates to 162 tenths,
    // "16.2"; the near limit 80.75 mm becomes "8.1".
    assertEquals("16.2 cm", screen.row("Hyperfocal"));
    assertEquals("8.1 cm", screen.row("from :"));
  }

  @Test
  public void eachModeOffersItsOwnRows() throws Exception {
    start(DEFAULT_PHONE);
    press(DOWN, DOWN, DOWN);
    assertEquals("Focus", screen().framed());
    // HyF has no focus row
    press(KEY_1);
    assertEquals("F/stop", screen().framed());
    press(UP, DOWN, DOWN);
    assertEquals("F/stop", screen().framed());
    // FoV skips the F/stop row
    press(KEY_1);
    assertEquals("Focal", screen().framed());
    press(DOWN);
    assertEquals("Focus", screen().framed());
    press(UP);
    assertEquals("Focal", screen().framed());
  }

  @Test
  public void nextReleaseMovesToFieldOfViewThenBackToDepthOfField() throws Exception {
    start(DEFAULT_PHONE);
    // KEY_1 selects the FoV mode and the soft key's release shows it.
    press(KEY_1, LEFT_SOFT);
    Screen screen = screen();
    assertTrue(screen.drawn("<FoV>"));
    // Fits 24 × (2000 − 35) / 35 ≈ 1347 mm, and the width 36 × 1965 / 35 ≈ 2021 mm.
    assertEquals("1.35 m", screen.row("height :"));
    assertEquals("2.02 m", screen.row("width :"));
    assertEquals(0x808080, screen.color("F/stop"));
    press(LEFT_SOFT);
    assertTrue(screen().drawn("<DoF>"));
  }

  @Test
  public void chosenCameraChangesTheResults() throws Exception {
    start(DEFAULT_PHONE);
    press(RIGHT_SOFT);
    Screen list = screen();
    assertTrue(list.drawn("Select"));
    assertEquals("35 mm film", list.framed());
    // DOWN frames APS-C and FIRE chooses it, with its 0.02 mm circle of confusion.
    press(DOWN, FIRE);
    Screen screen = screen();
    assertEquals("1.84 m", screen.row("from :"));
    assertEquals("2.20 m", screen.row("to :"));
    press(KEY_1, KEY_1);
    // 15.7 × 1965 / 35 ≈ 881.4 mm and 23.6 × 1965 / 35 ≈ 1324.9 mm, shown in centimetres as both
    // are below 1000 mm.
    assertEquals("88.1 cm", screen().row("height :"));
    assertEquals("132.5 cm", screen().row("width :"));
    // the list opens on the chosen camera, and stops at its ends
    press(KEY_3);
    assertEquals("APS-C", screen().framed());
    press(UP, UP);
    assertEquals("35 mm film", screen().framed());
    // Six DOWN steps from the first of five cameras stop at the last.
    press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
    assertEquals("1/3.2\" phone", screen().framed());
    press(LEFT_SOFT);
    assertTrue(screen().drawn("<FoV>"));
    // 3.42 × 1965 / 35 ≈ 192.0 mm for the phone sensor.
    assertEquals("19.2 cm", screen().row("height :"));
  }

  @Test
  public void exitKeyEndsTheMIDlet() throws Exception {
    start(DEFAULT_PHONE);
    display.keyPressed(CLEAR);
    // Polls up to 500 × 10 ms, five seconds, for the emulator to drop the MIDlet.
    for (int i = 0; i < 500 && MIDletBridge.getCurrentMIDlet() == midlet; i++) Thread.sleep(10);
    assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
  }

  // Records the strings, frames and colours the screen draws.
  static class Screen extends Graphics {
    /**
     * Each entry is { text, x, y, colour at the time of drawing }; the anchor is not kept.
     */
    List<Object[]> strings = new ArrayList<Object[]>();
    /**
     * Each entry is { top, height } of a rectangle outline.
     */
    List<int[]> frames = new ArrayList<int[]>();
    int color;
    Font font;

    public void drawString(String text, int x, int y, int anchor) { strings.add(new Object[] { text, x, y, color }); }
    public void drawRect(int x, int y, int width, int height) { frames.add(new int[] { y, height }); }
    public void setColor(int rgb) { color = rgb; }
    public int getColor() { return color; }
    public void setFont(Font f) { font = f; }
    public Font getFont() { return font; }
    public void fillRect(int x, int y, int width, int height) { }
    public void drawLine(int x1, int y1, int x2, int y2) { }
    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) { }
    /**
     * A fixed clip gives Banner's width, clip x plus clip width, a defined value of 1000.
     */
    public int getClipX() { return 0; }
    public int getClipY() { return 0; }
    public int getClipWidth() { return 1000; }
    public int getClipHeight() { return 1000; }

    Object[] find(String text) {
      for (Object[] s : strings) if (s[0].equals(text)) return s;
      // The message lists every recorded string through toString.
      throw new AssertionError(text + " not drawn in " + this);
    }

    boolean drawn(String text) {
      for (Object[] s : strings) if (s[0].equals(text)) return true;
      return false;
    }

    /**
     * The y passed to drawString, which is the anchor point, not the top of the text.
     */
    int y(String label) { return (Integer) find(label)[2]; }

    int color(String text) { return (Integer) find(text)[3]; }

    // the value and unit drawn right of a label, on its line
    String row(String label) {
      Object[] left = find(label);
      List<Object[]> line = new ArrayList<Object[]>();
      // Strings sharing the label's y and drawn right of x 10 are its value and unit; labels drawn
      // at x 10 are left out.
      for (Object[] s : strings) if (s != left && s[2].equals(left[2]) && (Integer) s[1] > 10) line.add(s);
      // Sorting by x puts the value before the unit whatever order they were drawn in.
      line.sort((a, b) -> (Integer) a[1] - (Integer) b[1]);
      StringBuilder text = new StringBuilder();
      for (Object[] s : line) text.append(text.length() > 0 ? " " : "").append(s[0]);
      return text.toString();
    }

    // the lowest label inside the selection frame
    String framed() {
      // Only the first rectangle drawn is taken as the selection frame.
      int[] frame = frames.get(0);
      String label = null;
      for (Object[] s : strings) {
        int y = (Integer) s[2];
        // A later match replaces an earlier one, so the last label drawn at x 10 whose baseline
        // lies within the frame wins.
        if ((Integer) s[1] == 10 && y > frame[0] && y <= frame[0] + frame[1]) label = (String) s[0];
      }
      return label;
    }

    public String toString() {
      StringBuilder text = new StringBuilder();
      for (Object[] s : strings) text.append(Arrays.toString(s));
      return text.toString();
    }
  }
}
