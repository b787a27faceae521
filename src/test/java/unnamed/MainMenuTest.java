package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MainMenuTest {
   // no saved game: Continue is hidden, the menu starts on New game and up/down wrap past Continue
   @Test
   public void splashThenMainMenuWithoutContinue() throws Exception {
      GameScreen game = toMainMenu("OFF");
      // Seven items even while Continue is hidden.
      assertEquals(7, game.menuItems.length);
      assertTrue(level().noSavedGame);
      assertFalse("sound as Default-Sound says", level().soundOn);
      assertEquals(1, get(game, "menuSelection"));
      press(UP);
      // Up from New game wraps to the last item, 6.
      assertEquals(6, get(game, "menuSelection"));
      press(DOWN);
      assertEquals(1, get(game, "menuSelection"));
      press(DOWN);
      assertEquals(2, get(game, "menuSelection"));

      // the menu's background covers the whole 320x240 screen
      Image screen = screenshot();
      assertEquals(pixel(screen, 10, 10), pixel(screen, 310, 230));
   }
}
