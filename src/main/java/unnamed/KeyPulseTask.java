/*
 * Simulates a quick tap on the current screen: action 1 presses key -6 and action 2 presses key
 * -7, each released after a 200 ms sleep. Any other action does nothing.
 */
package unnamed;

public final class KeyPulseTask implements Runnable {
   private int action;

   public KeyPulseTask(int action) {
      this.action = action;
   }

   public final void run() {
      BaseScreen screen = GameState.currentScreen;
      if(this.action == 1) {
         screen.pressKey(-6);

         try {
            // The sleep blocks whichever thread runs this task for the length of the press.
            Thread.sleep(200L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         screen.releaseKey(-6);
      } else if(this.action == 2) {
         screen.pressKey(-7);

         try {
            Thread.sleep(200L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         screen.releaseKey(-7);
      }

   }
}
