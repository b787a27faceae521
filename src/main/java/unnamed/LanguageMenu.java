/*
 * Full-screen language picker. `loadLanguages` reads the comma-separated "Languages" application
 * property, using six codes by default. One code is selected at once. Otherwise three label arrays
 * are filled, one entry per code at the same index. Keys move `selectedIndex` with wraparound, and
 * a select key passes the chosen code to `selectLanguage`. That method records the language file
 * suffix once, creates the `GameScreen` if needed and makes it current.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import jdev.CatMID;

public final class LanguageMenu extends BaseScreen {
   /**
    * Holds "_" + code + ".txt", for example "_de.txt" for "de". A non-null value means a language
    * is chosen, and `selectLanguage` then ignores further calls.
    */
   public static String langFileSuffix = null;
   private String[] languageCodes = null;
   /**
    * `languageNames`, `menuTitles` and `selectPrompts` are filled only by `fillLabels`, so they
    * stay null when a single code is auto-selected and the menu is never painted.
    */
   private String[] languageNames = null;
   private String[] menuTitles = null;
   private String[] selectPrompts = null;
   private int startY = 8;
   private int barPadding = 2;
   private int itemGap = 5;
   private int backColor = 0;
   private int textColor = 16777215;
   private int highlightColor = 6697728;
   private int selectedColor = 16776960;
   private int titleOutlineColor = 255;
   private int titleColor = 16777215;
   /**
    * Kept in the range [0, `languageCodes.length`) by the modulo step in `handleKey`.
    */
   private int selectedIndex = 0;

   private void handleKey(int key) {
      // Key codes -10, 50 and 56 are ignored. Key -7 also returns before it can select anything.
      if(key != -10 && key != 50 && key != 56) {
         if(key == -7) {
            return;
         }

         int action = -1;

         // If mapping fails, `action` stays -1, so only raw keys -6 and -5 can select and no
         // movement happens.
         try {
            action = KeyMapper.toAction(this, key);
         } catch (Exception e) {
         }

         boolean select = key == -6 || key == -7 || key == -5 || action == Canvas.FIRE;
         if(select) {
            this.selectLanguage(this.languageCodes[this.selectedIndex]);
            return;
         }

         switch(action) {
         case Canvas.UP:
            --this.selectedIndex;
            break;
         case Canvas.DOWN:
            ++this.selectedIndex;
         }

         // Wraps the index in both directions: with 6 codes, UP from 0 gives (-1+6)%6 = 5, and
         // DOWN from 5 gives (6+6)%6 = 0.
         this.selectedIndex = (this.selectedIndex + this.languageCodes.length) % this.languageCodes.length;
         this.repaint();
      }

   }

   public final void keyPressed(int key) {
      key = this.translateKey(key);
      // The flag is raised only while the key is handled. `translateKey` returns the key unchanged
      // in both cases.
      GameState.inKeyEvent = true;
      this.handleKey(key);
      GameState.inKeyEvent = false;
   }

   public final void keyRepeated(int key) {
      GameState.inKeyEvent = true;
      GameState.inKeyEvent = false;
   }

   public final int translateKey(int key) {
      if(GameState.inKeyEvent) {
         return key;
      } else {
         return key;
      }
   }

   public final void paint(Graphics g) {
      if(GameScreen.font == null) {
         GameScreen.font = Font.getDefaultFont();
      }

      g.setFont(GameScreen.font);
      g.setColor(this.backColor);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
      g.setColor(this.textColor);
      int top = this.startY;
      int centerX = this.getWidth() / 2;
      // The title comes from the selected language's entry, so the heading changes as the
      // selection moves. Anchor 17 is TOP|HCENTER.
      drawOutlinedText(g, this.titleOutlineColor, this.titleColor, this.menuTitles[this.selectedIndex], centerX, top + 15, 17);
      // List rows start one font height plus `itemGap` below `startY`, and each row is then drawn
      // a further 35 px down.
      int itemY = top + GameScreen.font.getHeight() + this.itemGap;

      for(int i = 0; i < this.languageNames.length; ++i) {
         String name = this.languageNames[i];
         if(this.selectedIndex == i) {
            // Drawn one pixel higher because `drawOutlinedText` puts the fill at y+1, which lines
            // the selected name up with unselected rows.
            drawOutlinedText(g, this.highlightColor, this.selectedColor, name, centerX, itemY - 1 + 35, 17);
         } else {
            g.setColor(this.textColor);
            g.drawString(name, centerX, itemY + 35, 17);
         }

         itemY += GameScreen.font.getHeight();
      }

      g.setColor(this.textColor);
      // The bottom bar sits one pixel above the lower edge and extends `barPadding` above and
      // below the text. The prompt is drawn on it in the background color with anchor 20
      // (TOP|LEFT).
      int barY = this.getHeight() - GameScreen.font.getHeight() - 1;
      g.fillRect(0, barY - this.barPadding, this.getWidth(), GameScreen.font.getHeight() + 2 * this.barPadding);
      g.setColor(this.backColor);
      g.drawString(this.selectPrompts[this.selectedIndex], 0, barY, 20);
   }

   public final void loadLanguages() {
      String languages;
      if((languages = CatMID.instance.getAppProperty("Languages")) == null) {
         languages = "en,fr,it,de,es,pt";
      }

      this.languageCodes = StringSplitter.split(languages, ',');
      // With a single code there is nothing to choose, so the menu labels are never built.
      if(this.languageCodes.length == 1) {
         this.selectLanguage(this.languageCodes[0]);
      } else {
         this.fillLabels(this.languageCodes);
      }
   }

   public final void selectLanguage(String code) {
      if(langFileSuffix != null) {
         return;
      } else {
         langFileSuffix = new StringBuffer().append("_").append(code).append(".txt").toString();
         // The `GameScreen` is created only once and reused afterwards.
         if(CatMID.gameScreen == null) {
            CatMID.gameScreen = new GameScreen(CatMID.instance);
         }

         Display.getDisplay(CatMID.instance).setCurrent(CatMID.gameScreen);
      }
   }

   private void fillLabels(String[] codes) {
      this.languageNames = new String[codes.length];
      this.menuTitles = new String[codes.length];
      this.selectPrompts = new String[codes.length];

      for(int i = 0; i < codes.length; ++i) {
         String code = codes[i];
         String name;
         String title;
         String prompt;
         // Each code needs one of six fixed label sets. Any other code throws `RuntimeException`,
         // so the "Languages" property must list only these codes.
         if(code.equals("en")) {
            name = "VietNam";
            title = "Ngon ngu";
            prompt = " Chon ";
         } else if(code.equals("fr")) {
            name = "Français";
            title = "Langue";
            prompt = "Choisir";
         } else if(code.equals("it")) {
            name = "Italiano";
            title = "Lingua";
            prompt = "Seleziona";
         } else if(code.equals("de")) {
            name = "Deutsch";
            title = "Sprache";
            prompt = "Wählen";
         } else if(code.equals("es")) {
            name = "Español";
            title = "Idioma";
            prompt = "Elegir";
         } else {
            if(!code.equals("pt")) {
               throw new RuntimeException("Bad lang code");
            }

            name = "Português";
            title = "Língua";
            prompt = "Seleccionar";
         }

         this.languageNames[i] = name;
         this.menuTitles[i] = title;
         this.selectPrompts[i] = prompt;
      }

   }

   public final void keyReleased(int key) {
   }

   // Draws the text in the first color offset around its position, then in the second color on top.
   public static final void drawOutlinedText(Graphics g, int outerColor, int innerColor, String text, int x, int y, int anchor) {
      g.setColor(outerColor);
      g.drawString(text, x + 1, y, anchor);
      g.drawString(text, x + 1, y + 1, anchor);
      g.drawString(text, x + 1, y + 2, anchor);
      g.drawString(text, x, y + 2, anchor);
      g.drawString(text, x, y, anchor);
      g.drawString(text, x - 1, y, anchor);
      g.drawString(text, x - 1, y + 1, anchor);
      g.drawString(text, x - 1, y + 2, anchor);
      g.setColor(innerColor);
      // The fill goes at the middle of the three outline rows (y to y+2), leaving a one-pixel ring
      // on every side.
      g.drawString(text, x, y + 1, anchor);
   }
}
