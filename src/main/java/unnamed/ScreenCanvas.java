/*
 * `Canvas` base that reports a fixed width of 320. It reports a height of 240 in full-screen mode
 * and the platform height otherwise. `setFullScreenMode` stores the flag before passing it on, so
 * `getHeight` follows the mode. The other overrides only delegate to `Canvas`.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ScreenCanvas extends Canvas {
   public boolean fullScreen = false;

   public void paint(Graphics g) {
   }

   public int getWidth() {
      return 320;
   }

   public void hideNotify() {
      super.hideNotify();
   }

   public void keyPressed(int keyCode) {
      super.keyPressed(keyCode);
   }

   public void keyReleased(int keyCode) {
      super.keyReleased(keyCode);
   }

   public void keyRepeated(int keyCode) {
      super.keyRepeated(keyCode);
   }

   public void showNotify() {
      super.showNotify();
   }

   public void setFullScreenMode(boolean fullScreen) {
      this.fullScreen = fullScreen;
      super.setFullScreenMode(fullScreen);
   }

   public int getHeight() {
      return this.fullScreen?240:super.getHeight();
   }
}
