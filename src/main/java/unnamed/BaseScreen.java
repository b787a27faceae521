package unnamed;

public abstract class BaseScreen extends ScreenCanvas {
   public BaseScreen() {
      this.setFullScreenMode(true);
   }

   public final void pressKey(int key) {
      this.keyPressed(key);
   }

   public final void releaseKey(int key) {
      this.keyReleased(key);
   }

   // a touch on the bottom-left or bottom-right corner, where the soft key labels are drawn, acts as that soft key
   public final void pointerPressed(int x, int y) {
      if (y < this.getHeight() - 40) {
         return;
      }

      int action = 0;
      if (x < this.getWidth() / 4) {
         action = 1;
      } else if (x >= this.getWidth() - this.getWidth() / 4) {
         action = 2;
      }

      if (action != 0) {
         GameState.currentScreen = this;
         new Thread(new KeyPulseTask(action)).start();
      }
   }
}
