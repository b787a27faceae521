/*
 * Sound is on from Default-Sound, so the menu music's player exists. The menu item one down from
 * the start turns sound off and back on, and hiding the game screen behind another displayable
 * closes the player until the screen is shown again.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class SoundTest {
   // no sound device here: the player is made and closed all the same, and nothing escapes
   @Test
   public void soundItemSwitchesTheMenuMusicAndHidingStopsIt() throws Exception {
      GameScreen game = toMainMenu("ON");
      assertTrue("sound as Default-Sound says", level().soundOn);
      waitFor("the menu music", () -> get(level(), "player") != null);

      choose(1);
      waitFor("the music stopped", () -> get(level(), "player") == null);
      assertFalse(level().soundOn);
      assertEquals(100, state());

      choose(1);
      waitFor("the music again", () -> get(level(), "player") != null);
      assertTrue(level().soundOn);

      display().setCurrent(new Form("other"));
      waitFor("the music stopped by hiding", () -> get(level(), "player") == null);
      display().setCurrent(game);
      waitFor("the music when shown", () -> get(level(), "player") != null);
   }
}
