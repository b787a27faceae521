/*
 * Plays one game from the first level to the end, each test starting where the one before left the
 * cat, which is why the methods run in name order. The steps are walls and edges, an item pickup,
 * the exit to level two, the last exit, and then the collection before and after a new game.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// one game, played in the order of the methods' names
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
   @BeforeClass
   public static void newGame() throws Exception {
      toMainMenu("OFF");
      play();
   }

   @Test
   public void a_edgesAndWallsStopTheCat() throws Exception {
      move(UP);
      move(LEFT);
      assertArrayEquals(new int[]{0, 0}, cat());
      // Keypad digits move like arrows: '6' right, '8' down, '4' left.
      move('6');
      assertArrayEquals(new int[]{1, 0}, cat());
      move('8');
      assertArrayEquals("a wall below", new int[]{1, 0}, cat());
      move('4');
      move('8');
      assertArrayEquals(new int[]{0, 1}, cat());
   }

   @Test
   public void b_anItemIsPickedUpOnce() throws Exception {
      walk(new int[]{DOWN, DOWN, DOWN, RIGHT, RIGHT});
      assertArrayEquals(new int[]{2, 4}, cat());
      assertEquals(1, level().itemCounts[1]);
      // The picked-up cell is floor now, so stepping off and back on leaves the count at one.
      assertEquals(0, level().levelCells[4][2]);
      move(LEFT);
      move(RIGHT);
      assertArrayEquals(new byte[]{0, 1, 0, 0}, level().itemCounts);
   }

   @Test
   public void c_theExitSavesAndStartsTheNextLevel() throws Exception {
      walk(new int[]{LEFT, LEFT, UP, UP, UP, UP, RIGHT, RIGHT, DOWN, DOWN, RIGHT, RIGHT, DOWN, DOWN, DOWN, RIGHT, RIGHT});
      // The last step enters the exit, which opens the next level's intro dialog, so the test
      // waits for the dialog and not for the step.
      press(RIGHT);
      waitForDialog();
      assertEquals("Nha kho", level().levelStrings[0][0]);
      assertArrayEquals(new int[]{0, 5}, cat());
      assertEquals(1, get(level(), "levelIndex"));
      press(FIRE);
      waitFor("the intro closed", () -> !level().showingText);
   }

   @Test
   public void d_afterTheLastLevelTheSaveIsDeleted() throws Exception {
      walk(new int[]{UP, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, DOWN, RIGHT, RIGHT, UP, UP, UP, LEFT, LEFT, UP, UP, RIGHT});
      press(RIGHT);
      waitForDialog();
      assertEquals("Mai nha", level().levelStrings[0][0]);
      press(FIRE);
      waitFor("the intro closed", () -> !level().showingText);
      walk(new int[]{UP, UP, UP, LEFT, UP, UP, LEFT});
      press(LEFT);
      waitForDialog();
      assertEquals(game().getString(10, -1), String.join(" ", (String[])get(game(), "dialogText")));
      press(FIRE);
      waitFor("the main menu", () -> state() == 100);
      assertTrue(level().noSavedGame);
      // Deleting the save leaves the collection in memory: one item of each type.
      assertArrayEquals(new byte[]{1, 1, 1, 1}, level().itemCounts);
   }

   // the collection of the finished game, then a new one's: empty again
   @Test
   public void e_aNewGameEmptiesTheCollection() throws Exception {
      // Without a save, Continue is hidden and the collection is two downs from the start; after
      // play there is a save again, so it is three.
      choose(2);
      waitFor("the collection", () -> state() == 3);
      assertFalse(game().collectionEmpty);
      press(RIGHT_SOFT);
      waitFor("the main menu", () -> state() == 100);
      play();
      assertArrayEquals(new byte[4], level().itemCounts);
      quitToMainMenu();
      choose(3);
      waitFor("the collection", () -> state() == 3);
      assertTrue(game().collectionEmpty);
   }
}
