/*
 * Entry point for the MIDlet. The first `startApp` builds a `LanguageMenu` and shows it only when
 * no language is chosen yet. Choosing a language creates the shared `GameScreen` and displays it.
 * `instance` and `gameScreen` are static so other classes and `quitGame` can reach them.
 */
package jdev;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;
import unnamed.LanguageMenu;

public class CatMID extends MIDlet {
   /**
    * Set by the constructor, read by `LanguageMenu` and `quitGame`, and cleared to null once
    * `quitGame` has notified the platform.
    */
   public static CatMID instance = null;
   public static GameScreen gameScreen = null;
   public boolean started = false;

   public CatMID() {
      instance = this;
   }

   public final void startApp() {
      // `startApp` runs again after each resume from `pauseApp`, and this flag stops the menu from
      // being rebuilt.
      if(this.started) {
         return;
      } else {
         this.started = true;
         LanguageMenu menu = new LanguageMenu();
         menu.loadLanguages();
         // With exactly one code, `loadLanguages` has already selected it and made the game screen
         // current, so the menu is shown only for two or more codes.
         if(LanguageMenu.langFileSuffix == null) {
            Display.getDisplay(this).setCurrent(menu);
         }
      }
   }

   public final void pauseApp() {
   }

   public final boolean isSoundOn() {
      String sound = this.getAppProperty("Default-Sound");
      // Only the exact, case-sensitive value "ON" turns sound on, and a missing property means
      // off.
      return sound != null && sound.compareTo("ON") == 0;
   }

   public final boolean isDemoMode() {
      return false;
   }

   public final String getVersion() {
      return this.getAppProperty("MIDlet-Version");
   }

   public final void destroyApp(boolean unconditional) {
      if(gameScreen != null && gameScreen.level != null) {
         gameScreen.level.stop();
         gameScreen.level.release();
      }

   }

   public static final void quitGame() {
      try {
         // Any exception, such as `gameScreen` still being null before a language is chosen, is
         // caught and ends the method before `notifyDestroyed` is reached.
         if(gameScreen.level != null) {
            gameScreen.level.stop();
            gameScreen.level.release();
         }

         instance.destroyApp(true);
         instance.notifyDestroyed();
         instance = null;
      } catch (Exception e) {
         return;
      }
   }
}
