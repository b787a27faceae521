/*
 * Static helpers that delegate directly to MIDP: a key code becomes the canvas's game action, and
 * an image is drawn at an anchor.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class KeyMapper {
   /**
    * Returns 0 when the device maps no game action to this key code.
    */
   public static final int toAction(Canvas canvas, int key) {
      return canvas.getGameAction(key);
   }

   public static final void drawImage(Graphics g, Image image, int x, int y, int anchor) {
      g.drawImage(image, x, y, anchor);
   }
}
