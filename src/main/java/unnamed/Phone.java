package unnamed;

// Phone describes the phone the MIDlet runs on: the key codes of its soft
// keys and exit key, and the layout model that DepthOfFieldCanvas picks
// from the screen size.

public final class Phone {

  // key codes of the left and right soft keys and of the clear key, which ends the MIDlet
  public final int leftSoftKey = -6;
  public final int rightSoftKey = -7;
  public final int exitKey = -8;

  // the layout model (1 to 8), 0 for a screen size no model has
  public int model = 0;

  // the screen size { width, height } of each model, model 1 first
  private int[][] screenSizes = { { 176, 208 }, { 176, 220 }, { 208, 208 }, { 240, 320 },
                                  { 352, 416 }, { 128, 160 }, { 320, 240 }, { 360, 640 } };

  // Picks the model whose screen has this size.
  public void setScreenSize(int width, int height) {
    model = 0;
    for (int i = 0; i < screenSizes.length; i++) {
      if ((screenSizes[i][0] == width) && (screenSizes[i][1] == height)) model = i + 1;
    }
  }
}
