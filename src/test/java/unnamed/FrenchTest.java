/*
 * With only fr in Languages the game opens straight on its screen and loads the _fr.txt strings,
 * so the main menu and the first level's name and intro come out in French.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import org.junit.Test;

public class FrenchTest {
   @Test
   public void oneLanguageSkipsTheMenuAndLevelOneSpeaksFrench() throws Exception {
      start("fr", "OFF");
      assertTrue(current() instanceof GameScreen);
      assertEquals("_fr.txt", LanguageMenu.langFileSuffix);
      press(FIRE);
      waitFor("the main menu", () -> state() == 100);
      assertEquals("À propos", game().menuItems[5]);

      press(FIRE);
      waitForDialog();
      assertArrayEquals(new String[]{"Le jardin", "Le chaton s'est perdu dans le jardin. Trouve la sortie !"}, level().levelStrings[0]);
   }
}
