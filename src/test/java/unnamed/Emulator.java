package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import jdev.CatMID;

// Runs the game on MicroEmulator's headless 320x240 device, one MIDlet a JVM (Surefire forks one
// for each test class), and plays it with the keys and touches the device hands to the screen shown.
public final class Emulator {
   /**
    * Key codes as MicroEmulator's device sends them for the arrows, fire and the soft keys.
    */
   public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

   public interface Condition {
      boolean holds() throws Exception;
   }

   // starts jdev.CatMID with these app properties, as the JAD hands them
   public static void start(String languages, String sound) throws Exception {
      // Headless reads app properties only from a JAD, hence the temporary file.
      File jad = File.createTempFile("catmid", ".jad");
      jad.deleteOnExit();
      FileOutputStream out = new FileOutputStream(jad);
      out.write(("MIDlet-Name: CatMID\nMIDlet-Version: 1.0.0\nMIDlet-Vendor: jdev\nMIDlet-1: CatMID,,jdev.CatMID\n"
         + "Languages: " + languages + "\nDefault-Sound: " + sound + "\n").getBytes("UTF-8"));
      out.close();
      // The system class loader makes the MIDlet's classes the same ones the tests read, such as
      // CatMID.gameScreen.
      Headless.main(new String[]{"--appclassloader", "system", "--resizableDevice", "320", "240", "jdev.CatMID", "--propertiesjad", jad.getPath()});
      // The first screen appears after main returns, so it is waited for.
      waitFor("the MIDlet's first screen", () -> current() != null);
   }

   // one language skips the language menu; any key leaves the splash screen
   public static GameScreen toMainMenu(String sound) throws Exception {
      start("en", sound);
      waitFor("the splash screen", () -> current() instanceof GameScreen && state() == 1);
      press(FIRE);
      waitFor("the main menu", () -> state() == 100);
      return game();
   }

   // New game or Continue, whichever the main menu stands on, then its level's intro closed by fire
   public static void play() throws Exception {
      press(FIRE);
      waitForDialog();
      press(FIRE);
      waitFor("the intro closed", () -> !level().showingText);
   }

   // the in-game menu's Main menu item, answered yes
   public static void quitToMainMenu() throws Exception {
      press(LEFT_SOFT);
      choose(4);
      waitFor("the quit question", () -> game().modal);
      press(LEFT_SOFT);
      waitFor("the main menu", () -> state() == 100);
   }

   public static Displayable current() {
      return MIDletBridge.getMIDletAccess() == null ? null : display().getCurrent();
   }

   public static DisplayAccess display() {
      return MIDletBridge.getMIDletAccess().getDisplayAccess();
   }

   public static GameScreen game() {
      return CatMID.gameScreen;
   }

   public static LevelData level() {
      return CatMID.gameScreen.level;
   }

   // a tap, released before the game's next frame polls the keys
   public static void press(int key) throws Exception {
      display().keyPressed(key);
      display().keyReleased(key);
      // 150 ms gives the game's frames time to act on the key before the next press.
      Thread.sleep(150);
   }

   // a menu item: down from where the menu starts, then fire
   public static void choose(int downs) throws Exception {
      for (int i = 0; i < downs; ++i) {
         press(DOWN);
      }
      press(FIRE);
   }

   // one cell: the step begins at the next frame and ends some frames later
   public static void move(int key) throws Exception {
      press(key);
      // A move into a wall never makes the cat busy, so this returns at once.
      waitFor("the step to end", () -> !level().isBusy());
   }

   public static void walk(int[] keys) throws Exception {
      for (int i = 0; i < keys.length; ++i) {
         move(keys[i]);
      }
   }

   // the text dialog that LevelData.showText opens, once it has slid in and takes keys
   public static void waitForDialog() throws Exception {
      waitFor("a text dialog", () -> level().showingText
         && ((Short)get(game(), "dialogY")).intValue() == 240 - ((Short)get(game(), "dialogHeight")).intValue() - 4);
      Thread.sleep(150);
   }

   public static int state() throws Exception {
      return ((Byte)get(game(), "screenState")).intValue();
   }

   public static int[] cat() throws Exception {
      return new int[]{((Integer)get(level(), "catColumn")).intValue(), ((Integer)get(level(), "catRow")).intValue()};
   }

   public static Object get(Object target, String name) throws Exception {
      // getDeclaredField sees only fields declared by the object's own class, not inherited ones.
      Field field = target.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return field.get(target);
   }

   public static void waitFor(String what, Condition condition) throws Exception {
      // 400 tries 20 ms apart make about 8 seconds; after that the test fails, naming what it
      // waited for.
      for (int i = 0; i < 400; ++i) {
         if (condition.holds()) {
            return;
         }
         Thread.sleep(20);
      }
      Assert.fail("timed out waiting for " + what);
   }

   // the game screen as paint draws it now
   public static Image screenshot() {
      Image image = Image.createImage(320, 240);
      // paint draws into an image the size of the screen, not onto the display.
      game().paint(image.getGraphics());
      return image;
   }

   public static int pixel(Image image, int x, int y) {
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
      // Alpha is dropped, so colours compare as 0xRRGGBB.
      return rgb[0] & 0xffffff;
   }
}
