package unnamed;

// what the screens share: the screen a soft key touch goes to, and the flags set while a key event runs
public final class GameState {
   public static BaseScreen currentScreen = null;
   public static boolean inKeyEvent = false;
   public static boolean inputLock = false;
}
