package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ContinueTest {
   @Test
   public void collectionThenContinueAtTheSavedLevel() throws Exception {
      GameScreen game = toMainMenu("OFF");
      play();
      // Four down and two right from (0, 0) reach the type-1 item at (2, 4).
      walk(new int[]{DOWN, DOWN, DOWN, DOWN, RIGHT, RIGHT});
      assertEquals(1, level().itemCounts[1]);
      // Quitting saves the picked-up item together with the level.
      quitToMainMenu();

      // the collection pictures the item of type 1, and not type 0's
      choose(3);
      waitFor("the collection", () -> state() == 3);
      assertFalse(game.collectionEmpty);
      Image screen = screenshot();
      assertEquals(0xf0d21e, pixel(screen, 140, 110));
      assertEquals(0xbdbdc5, pixel(screen, 100, 110));
      press(RIGHT_SOFT);
      waitFor("the main menu", () -> state() == 100);

      // Continue: the saved level from its start, with the saved collection
      level().itemCounts = new byte[4]; // as after a restart, only the save holds them
      press(FIRE);
      waitForDialog();
      assertEquals("Vuon sau nha", level().levelStrings[0][0]);
      assertArrayEquals(new int[]{0, 0}, cat());
      // These come only from the save, since they were cleared above.
      assertArrayEquals(new byte[]{0, 1, 0, 0}, level().itemCounts);
   }
}
