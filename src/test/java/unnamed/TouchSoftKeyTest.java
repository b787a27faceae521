/*
 * Drives the running game through pointer presses on the collection screen. It checks that a
 * centre press holds no key, that a bottom-left press holds and then releases the left soft key,
 * and that a bottom-right press returns to the main menu.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import org.junit.Test;

public class TouchSoftKeyTest {
   // the collection screen leaves a held key alone until it is released
   @Test
   public void bottomLeftCornerPressesAndReleasesTheLeftSoftKey() throws Exception {
      toMainMenu("OFF");
      choose(2);
      waitFor("the collection", () -> state() == 3);

      display().pointerPressed(160, 120);
      // Gives the game time to react before checking that no key was held.
      Thread.sleep(100);
      assertEquals(0, get(game(), "heldKey"));

      display().pointerPressed(5, 235);
      waitFor("the left soft key held", () -> ((Integer)get(game(), "heldKey")).intValue() == LEFT_SOFT);
      waitFor("the left soft key released", () -> ((Integer)get(game(), "heldKey")).intValue() == 0);
      // Pressing and releasing the left soft key leaves the collection screen showing.
      assertEquals(3, state());

      display().pointerPressed(315, 235);
      waitFor("the main menu, by the right soft key", () -> state() == 100);
   }
}
