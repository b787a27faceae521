/*
 * With two languages the menu lists both and wraps between its first and last entries, and fire
 * picks French even after destroyApp ran while the menu was shown.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import org.junit.Test;

public class LanguageMenuTest {
   @Test
   public void languagesPropertyListsMovesWrapsAndSelects() throws Exception {
      start("en,fr", "OFF");
      LanguageMenu menu = (LanguageMenu)current();
      assertArrayEquals(new String[]{"VietNam", "Français"}, (String[])get(menu, "languageNames"));
      press(DOWN);
      // Down from the last entry wraps to the first, and up from the first wraps to the last.
      assertEquals(1, get(menu, "selectedIndex"));
      press(DOWN);
      assertEquals(0, get(menu, "selectedIndex"));
      press(UP);
      assertEquals(1, get(menu, "selectedIndex"));
      assertNull(LanguageMenu.langFileSuffix);
      // the MIDlet closes on the language menu, before there is a game screen
      jdev.CatMID.instance.destroyApp(true);

      press(FIRE);
      waitFor("the game screen", () -> current() instanceof GameScreen);
      assertEquals("_fr.txt", LanguageMenu.langFileSuffix);
      assertEquals("Nouvelle partie", game().getString(0, 1));
   }
}
