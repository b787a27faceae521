/*
 * Text and resource helpers: split cuts a string at a separator, readResource and openResource
 * load a whole jar resource into memory, and wrapText breaks text into lines that fit a font
 * width. wrapText uses split twice, first for forced line breaks and then for words.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class StringSplitter {
   // the parts of text between the separators: n separators give n + 1 parts
   public static final String[] split(String text, char separator) {
      // Adjacent separators and separators at either end give empty parts: "a,,b" split at ','
      // gives a, an empty part and b, and an empty text gives one empty part.
      Vector parts = new Vector();
      int start = 0;
      int end;
      while ((end = text.indexOf(separator, start)) >= 0) {
         parts.addElement(text.substring(start, end));
         start = end + 1;
      }

      parts.addElement(text.substring(start));
      String[] result = new String[parts.size()];
      parts.copyInto(result);
      return result;
   }

   // a stream on the whole resource, read into memory
   public static final DataInputStream openResource(String path) throws IOException {
      return new DataInputStream(new ByteArrayInputStream(readResource(path)));
   }

   public static final byte[] readResource(String path) throws IOException {
      // A missing resource comes back as null here and is turned into an IOException whose message
      // is the path.
      InputStream input = StringSplitter.class.getResourceAsStream(path);
      if (input == null) {
         throw new IOException(path);
      }

      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int count;
      // read returns -1 at the end of the stream, which ends the loop.
      while ((count = input.read(buffer)) > 0) {
         bytes.write(buffer, 0, count);
      }

      input.close();
      return bytes.toByteArray();
   }

   // lines no wider than width: a new line at each '\' and, where a line is full, between words
   public static final String[] wrapText(String text, int width, Font font) {
      Vector lines = new Vector();
      String[] fields = split(text, '\\');
      for (int i = 0; i < fields.length; ++i) {
         String[] words = split(fields[i], ' ');
         StringBuffer line = new StringBuffer();
         for (int j = 0; j < words.length; ++j) {
            String word = words[j];
            // A word that won't fit after the current line closes that line first; an empty line
            // always takes the word, however wide.
            if (line.length() > 0 && font.stringWidth(line.toString() + " " + word) > width) {
               lines.addElement(line.toString());
               line.setLength(0);
            }

            // a word wider than the line is cut where it is full
            while (line.length() == 0 && word.length() > 1 && font.stringWidth(word) > width) {
               // Shortens the cut one character at a time, never below one, so each pass emits at
               // least one character and the loop ends; a single character wider than the line is
               // kept whole.
               int fit = word.length() - 1;
               while (fit > 1 && font.stringWidth(word.substring(0, fit)) > width) {
                  --fit;
               }

               lines.addElement(word.substring(0, fit));
               word = word.substring(fit);
            }

            if (line.length() > 0) {
               line.append(' ');
            }

            line.append(word);
         }

         // Each field ends its own line, so an empty field between two '\' gives an empty line.
         lines.addElement(line.toString());
      }

      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }
}
