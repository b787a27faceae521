package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import org.junit.Test;

import jdev.CatMID;

public class ScreensTest {
   @Test
   public void collectionHelpAboutAndExit() throws Exception {
      GameScreen game = toMainMenu("OFF");
      // collection with nothing picked up: line 9
      choose(2);
      waitFor("the collection", () -> state() == 3);
      assertTrue(game.collectionEmpty);
      assertEquals(game.getString(9, 0), String.join(" ", game.endText));
      press(RIGHT_SOFT);
      waitFor("the main menu", () -> state() == 100);

      // help: wrapped, scrolls down and stops at its end
      choose(3);
      waitFor("the help", () -> state() == 4);
      String[] help = (String[])get(game, "helpLines");
      assertTrue(help[0].startsWith("#"));
      // The help scrolls through its lines plus 5, less the lines that fit in 240 pixels: for
      // example, 30 lines of 16 pixels give 30 + 5 - 15 = 20.
      int rows = help.length + 5 - 240 / game.lineHeight;
      for (int i = 0; i < rows + 2; ++i) {
         // Two presses past the end show that it stops.
         press(DOWN);
      }
      assertEquals(rows - 1, get(game, "menuSelection"));
      press(UP);
      assertEquals(rows - 2, get(game, "menuSelection"));
      press(RIGHT_SOFT);
      waitFor("the main menu", () -> state() == 100);

      // about: the version in place of '@'
      choose(4);
      waitFor("the about screen", () -> state() == 5);
      String[] about = (String[])get(game, "aboutLines");
      // The about text shows MIDlet-Version from the JAD, 1.0.0, in place of '@'.
      assertEquals("Phien ban 1.0.0", about[about.length - 1]);
      press(RIGHT_SOFT);
      waitFor("the main menu", () -> state() == 100);

      // exit: the right soft key asks, the right soft key goes back, the Exit item asks, the left soft key quits
      press(RIGHT_SOFT);
      waitFor("the exit screen", () -> state() == 102);
      press(RIGHT_SOFT);
      waitFor("the main menu", () -> state() == 100);
      choose(5);
      waitFor("the exit screen", () -> state() == 102);
      press(LEFT_SOFT);
      // Leaving clears CatMID.instance.
      waitFor("the MIDlet to end", () -> CatMID.instance == null);
   }
}
