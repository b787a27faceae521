/*
 * Plays one level with sound on and works through the in-game menu opened by the left soft key.
 * The right soft key and fire both resume, and the sound item turns sound off without closing the
 * menu. Help returns to the menu, and restart and Main menu each ask first.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import org.junit.Test;

public class InGameMenuTest {
   private static void openMenu() throws Exception {
      press(LEFT_SOFT);
      // The in-game menu shows as five items while the level is not ready.
      waitFor("the in-game menu", () -> !level().ready && game().menuItems.length == 5);
   }

   @Test
   public void resumeRestartSoundHelpAndMainMenu() throws Exception {
      GameScreen game = toMainMenu("ON");
      play();
      move(RIGHT);

      openMenu();
      press(RIGHT_SOFT);
      waitFor("the level again", () -> level().ready);
      openMenu();
      press(FIRE);
      waitFor("the level again", () -> level().ready);

      openMenu();
      choose(2);
      waitFor("the sound off", () -> !level().soundOn);
      Thread.sleep(200);
      assertFalse("the menu stays", level().ready);

      choose(3);
      waitFor("the help", () -> state() == 4);
      press(RIGHT_SOFT);
      Thread.sleep(300);
      waitFor("back in the in-game menu", () -> state() == 101 && !level().ready);

      // restart: asks (line 13), then the cat is back at the start
      choose(1);
      waitFor("the restart question", () -> game.modal);
      assertEquals(game.getString(13, 0), game.modalLines[0]);
      press(LEFT_SOFT);
      waitFor("the level again", () -> level().ready && !game.modal);
      assertArrayEquals(new int[]{0, 0}, cat());

      // main menu: asks (line 12), saves, and the main menu offers Continue
      openMenu();
      choose(4);
      waitFor("the quit question", () -> game.modal);
      assertEquals(game.getString(12, 0), game.modalLines[0]);
      press(LEFT_SOFT);
      waitFor("the main menu", () -> state() == 100);
      assertFalse(level().noSavedGame);
      // After quitting, a save exists, so the main menu starts on Continue at index 0 rather than
      // New game at 1.
      assertEquals(0, get(game, "menuSelection"));
   }
}
