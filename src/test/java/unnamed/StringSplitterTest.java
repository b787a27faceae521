/*
 * Tests that splitting on a separator character keeps empty parts. It also tests that wrapping
 * breaks lines at each separator and between words, and never exceeds the given width.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class StringSplitterTest {
   @BeforeClass
   public static void device() throws Exception {
      // Runs once for the class, so every test shares one started emulator before GameScreen.font
      // is read.
      Emulator.start("en,fr", "OFF");
   }

   @Test
   public void splitKeepsEveryPart() {
      assertArrayEquals(new String[]{"en"}, StringSplitter.split("en", ','));
      // The literal is a, two backslashes, b, backslash: adjacent separators yield an empty part,
      // and the trailing one an empty last part.
      assertArrayEquals(new String[]{"a", "", "b", ""}, StringSplitter.split("a\\\\b\\", '\\'));
   }

   @Test
   public void wrapTextBreaksAtEachFieldAndBetweenWords() {
      Font font = GameScreen.font;
      String[] lines = StringSplitter.wrapText("Question?\\No\\Yes", 300, font);
      assertArrayEquals(new String[]{"Question?", "No", "Yes"}, lines);

      // Two pixels wider than "one two", so that pair fits but adding "three" does not; "#five"
      // follows a separator, so it starts its own line.
      int width = font.stringWidth("one two") + 2;
      lines = StringSplitter.wrapText("one two three four\\#five", width, font);
      assertArrayEquals(new String[]{"one two", "three", "four", "#five"}, lines);
   }

   @Test
   public void wrapTextIsNeverWiderThanTheWidth() {
      Font font = GameScreen.font;
      // Exactly six letters wide, so the 26-letter word cannot fit on any line.
      int width = font.stringWidth("abcdef");
      String[] lines = StringSplitter.wrapText("ab abcdefghijklmnopqrstuvwxyz ab", width, font);
      StringBuffer letters = new StringBuffer();
      for (int i = 0; i < lines.length; ++i) {
         assertTrue(lines[i], font.stringWidth(lines[i]) <= width);
         // Spaces are dropped so the joined text compares letters only.
         letters.append(lines[i].replace(" ", ""));
      }
      // the word wider than a line is cut, and no letter is lost
      assertEquals("ab", lines[0]);
      assertEquals("ababcdefghijklmnopqrstuvwxyzab", letters.toString());
   }
}
