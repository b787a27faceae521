package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ContinueTest {
   @Test
   public void continueResumesTheSavedLevelWithTheCollection() throws Exception {
      GameScreen game = toMainMenu("OFF");
      press(FIRE);
      waitForDialog();
      press(FIRE);
      waitFor("the intro closed", () -> !level().keyEnabled);
      move(DOWN);
      move(DOWN);
      move(DOWN);
      move(DOWN);
      move(RIGHT);
      move(RIGHT);
      assertEquals(1, level().itemCounts[1]);
      press(LEFT_SOFT);
      choose(4);
      waitFor("the quit question", () -> game.modal);
      press(LEFT_SOFT);
      waitFor("the main menu", () -> state() == 100);

      press(FIRE);
      waitForDialog();
      assertEquals("Vuon sau nha", level().levelStrings[0][0]);
      assertArrayEquals(new int[]{0, 0}, cat());
      assertArrayEquals(new byte[]{0, 1, 0, 0}, level().itemCounts);
      press(FIRE);
      waitFor("the intro closed", () -> !level().keyEnabled);

      // the collection pictures the item of type 1
      press(LEFT_SOFT);
      choose(4);
      waitFor("the quit question", () -> game.modal);
      press(LEFT_SOFT);
      waitFor("the main menu", () -> state() == 100);
      choose(3);
      waitFor("the collection", () -> state() == 3);
      assertFalse(game.showTitle);
      Image screen = screenshot();
      assertEquals(0xf0d21e, pixel(screen, 140, 110));
      assertEquals(0xbdbdc5, pixel(screen, 100, 110));
   }
}
