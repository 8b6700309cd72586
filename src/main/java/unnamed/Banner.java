package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Banner is the title strip at the top of every screen.

public final class Banner {

  private Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

  public int getHeight() {
    return titleFont.getHeight() + 4;
  }

  // Draws the strip across the whole clip, which is the screen when the canvas repaints.
  public void draw(Graphics g) {
    g.setColor(0x00, 0x33, 0x66);
    g.fillRect(0, 0, g.getClipX() + g.getClipWidth(), getHeight());
    g.setColor(0xFF, 0xFF, 0xFF);
    g.setFont(titleFont);
    g.drawString("DOF Calculator", 10, getHeight() - 2, Graphics.LEFT | Graphics.BOTTOM);
  }
}
