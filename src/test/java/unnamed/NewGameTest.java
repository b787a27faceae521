package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import org.junit.Test;

public class NewGameTest {
   @Test
   public void newGameStartsLevelOneAndAsksFirstOverASave() throws Exception {
      GameScreen game = toMainMenu("OFF");
      press(FIRE);
      waitForDialog();
      // 101 is the level being played, with its intro shown over it.
      assertEquals(101, state());
      assertEquals("Vuon sau nha", level().levelStrings[0][0]);
      assertArrayEquals(new int[]{0, 0}, cat());
      // startLevel saves before the level loads.
      assertFalse("the level start is saved", level().noSavedGame);
      // the dialog paints its close button, labelled with line 5's field 1
      screenshot();
      press(FIRE);
      waitFor("the intro closed by fire", () -> !level().showingText);
      assertTrue(level().ready);

      move(RIGHT);
      quitToMainMenu();

      // over a saved game, New game asks (line 11): no keeps the menu, yes starts level 1 anew
      choose(1);
      waitFor("the new game question", () -> game.modal);
      assertEquals(game.getString(11, 0), game.modalLines[0]);
      assertEquals("Co", game.modalLines[game.modalLines.length - 1]);
      // The right soft key answers no.
      press(RIGHT_SOFT);
      waitFor("the question gone", () -> !game.modal);
      assertEquals(100, state());
      choose(1);
      waitFor("the new game question", () -> game.modal);
      // The left soft key answers yes, and level 1's intro opens.
      press(LEFT_SOFT);
      waitForDialog();
      assertArrayEquals(new int[]{0, 0}, cat());
      // The right soft key closes the intro as fire does.
      press(RIGHT_SOFT);
      waitFor("the intro closed by the right soft key", () -> !level().showingText);
   }
}
