/*
 * Holds one game's state: the level index, the cat's cell and step, the collected items and the
 * MIDI player. GameScreen's loadLevel fills the level arrays, handleKey runs each frame of the
 * level, and drawLevel paints it. A move lasts STEP_FRAMES frames before the cat's cell changes,
 * and drawLevel shows it as a slide meanwhile. Progress lives in one RecordStore record, holding
 * the level index and then the four item counts. It is written whenever a level starts and deleted
 * after the last level.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

// the sound player, the game in progress and the level being played
public final class LevelData {
   public static boolean skipRender = false;
   private static final String SAVE_NAME = "catsave";
   private static final int HUD_FRAME = 10;
   private static final int STEP_FRAMES = 6;
   private GameScreen screen;
   private int levelCount;
   private int levelIndex = 0;
   private int catColumn;
   private int catRow;
   /**
    * Direction of the step under way, each -1, 0 or 1; both are zero while the cat stands still.
    */
   private int stepColumn = 0;
   private int stepRow = 0;
   /**
    * Frames left in the step, counting down from STEP_FRAMES; while it is above zero, keys are
    * ignored and isBusy is true.
    */
   private int stepTimer = 0;
   private Player player = null;
   private Random random = new Random();
   public Vector loadedFrames = new Vector();
   public Vector spriteFrames = new Vector();
   public Vector tileRows = new Vector();
   public Vector groupRows = new Vector();
   public Vector pendingFrames = new Vector();
   public Vector pendingTiles = new Vector();
   public Vector hudSprites = new Vector();
   public short[] levelTiles;
   public byte[] levelHeader;
   public int[] levelTimes;
   public short[] levelFlags;
   public byte[][] levelBlobs = new byte[2][];
   public String[][] levelStrings;
   public int[][] levelTables;
   public int[][] levelCells;
   public short[] levelBounds = new short[12];
   public short[][] bounds;
   public byte[] itemCounts = new byte[4];
   public boolean ready = false;
   public boolean noSavedGame;
   public boolean soundOn;
   public boolean showingText = false;
   public byte hudTimer = 0;

   public LevelData(GameScreen screen, int levelCount) {
      this.screen = screen;
      this.levelCount = levelCount;
      this.soundOn = screen.midlet.isSoundOn();
      // readSave turns a missing store or record into null, so this is how a saved game is
      // detected.
      this.noSavedGame = this.readSave() == null;
      screen.loadFrame(HUD_FRAME, this.hudSprites, true);
   }

   // plays sound n, looping as the player's loop count says, when the sound is on
   public final void playSound(int sound, int loops) {
      if (!this.soundOn) {
         return;
      }

      // Only one player lives at a time: the old one is stopped and closed first.
      this.stopSound();
      try {
         this.player = Manager.createPlayer(StringSplitter.openResource("/sound" + sound + ".mid"), "audio/midi");
         // Any failure while making or starting the player is swallowed, and the game goes on
         // without sound.
         this.player.setLoopCount(loops);
         this.player.start();
      } catch (Exception e) {
      }
   }

   public final void stopSound() {
      this.stop();
      this.release();
   }

   public final void stop() {
      try {
         if (this.player != null) {
            this.player.stop();
         }
      } catch (Exception e) {
      }
   }

   public final void release() {
      if (this.player != null) {
         this.player.close();
         this.player = null;
      }
   }

   // a new game at the first level, the collection emptied; says whether the level loaded
   public final boolean startNewGame() {
      this.itemCounts = new byte[4];
      return this.startLevel(0, true);
   }

   // the saved game's level, with its collection; says whether there was one
   public final boolean continueGame(boolean showIntro) {
      byte[] record = this.readSave();
      if (record == null) {
         return false;
      }

      try {
         DataInputStream input = new DataInputStream(new ByteArrayInputStream(record));
         // Reads back what writeSave wrote, in the same order; a short or corrupt record lands in
         // the catch and counts as no save.
         int[] index = (int[])this.screen.readArray(input, 0, 1);
         this.itemCounts = (byte[])this.screen.readArray(input, 0, 3);
         input.close();
         this.startLevel(index[0], showIntro);
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   public final boolean saveGame(boolean save) {
      // With save false, nothing is written and true comes back; otherwise the result is whether
      // the write succeeded.
      return !save || this.writeSave();
   }

   // the current level again from its start
   public final void restartLevel() {
      this.startLevel(this.levelIndex, false);
   }

   // a level starts saved: the save holds the level being played and the collection
   private boolean startLevel(int index, boolean showIntro) {
      this.levelIndex = index;
      // The save is written before the load, so Continue returns to this level even if loading it
      // fails.
      this.writeSave();
      this.stopSound();
      this.ready = false;
      if (!this.screen.loadLevel(index, this, true)) {
         return false;
      }

      this.catColumn = this.levelFlags[0];
      this.catRow = this.levelFlags[1];
      this.stepTimer = 0;
      this.ready = true;
      this.screen.runTransition(1);
      if (showIntro) {
         // levelStrings[0] holds the level's name at index 0, drawn by drawLevel, and its intro
         // text at index 1.
         this.showText(this.levelStrings[0][1], 0, 0, 2);
      }

      return true;
   }

   private boolean writeSave() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(bytes);
         this.screen.writeArray(output, new int[]{this.levelIndex}, 1);
         this.screen.writeArray(output, this.itemCounts, 3);
         byte[] record = bytes.toByteArray();
         RecordStore store = RecordStore.openRecordStore(SAVE_NAME, true);
         // The first record added to an RMS store gets ID 1, the ID that setRecord and readSave
         // use after it; after deleteSave the store starts fresh, so the next write adds it again.
         if (store.getNumRecords() == 0) {
            store.addRecord(record, 0, record.length);
         } else {
            store.setRecord(1, record, 0, record.length);
         }

         store.closeRecordStore();
         this.noSavedGame = false;
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   private byte[] readSave() {
      try {
         RecordStore store = RecordStore.openRecordStore(SAVE_NAME, false);
         byte[] record = store.getRecord(1);
         store.closeRecordStore();
         return record;
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * A failed delete still marks the game as having no save.
    */
   private void deleteSave() {
      try {
         RecordStore.deleteRecordStore(SAVE_NAME);
      } catch (Exception e) {
      }

      this.noSavedGame = true;
   }

   public final boolean isBusy() {
      return this.stepTimer > 0;
   }

   // the level's frame: draws it, then moves the cat; true when the game is over and the main menu comes back
   public final boolean handleKey(int key) {
      this.screen.refresh();
      // Each call during a step counts one frame: from 6 the timer falls to 5, 4, 3, 2, 1 with
      // keys ignored, and the sixth call reaches 0, moves the cat onto the target cell and handles
      // what lies there.
      if (this.stepTimer > 0) {
         if (--this.stepTimer > 0) {
            return false;
         }

         this.catColumn += this.stepColumn;
         this.catRow += this.stepRow;
         this.stepColumn = 0;
         this.stepRow = 0;
         return this.enterCell();
      }

      int column = this.catColumn;
      int row = this.catRow;
      switch (key) {
      // Arrow codes -1 to -4 and keypad '2', '8', '4', '6' (50, 56, 52, 54) move up, down, left
      // and right.
      case -1:
      case 50:
         --row;
         break;
      case -2:
      case 56:
         ++row;
         break;
      case -3:
      case 52:
         --column;
         break;
      case -4:
      case 54:
         ++column;
         break;
      default:
         return false;
      }

      // walls and the edge of the map stop the cat
      if (row >= 0 && row < this.levelCells.length && column >= 0 && column < this.levelCells[row].length && this.levelCells[row][column] != 1) {
         // Each row is checked against its own length. Only the step is set here: from (1,0), the
         // right key onto floor gives stepColumn 1, stepRow 0 and stepTimer 6, and the cat keeps
         // (1,0) until the timer runs out.
         this.stepColumn = column - this.catColumn;
         this.stepRow = row - this.catRow;
         this.stepTimer = STEP_FRAMES;
      }

      return false;
   }

   // cells: 0 floor, 1 wall, 2 exit, 3..6 an item of type 0..3
   private boolean enterCell() {
      int cell = this.levelCells[this.catRow][this.catColumn];
      if (cell >= 3 && cell <= 6) {
         ++this.itemCounts[cell - 3];
         // The cell becomes floor, so stepping back onto it counts nothing.
         this.levelCells[this.catRow][this.catColumn] = 0;
      } else if (cell == 2) {
         // With three levels, the exit of index 1 starts index 2, and the exit of index 2 ends the
         // game.
         if (this.levelIndex + 1 < this.levelCount) {
            this.screen.runTransition(-1);
            this.startLevel(this.levelIndex + 1, true);
         } else {
            this.showText(this.screen.getString(10, -1), 0, 0, 2);
            // Only the record store goes; itemCounts stays, so the collection still shows the
            // finished game.
            this.deleteSave();
            return true;
         }
      }

      return false;
   }

   public final void drawLevel(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      int[][] cells = this.levelCells;
      if (cells == null) {
         return;
      }

      for (int row = 0; row < cells.length; ++row) {
         for (int column = 0; column < cells[row].length; ++column) {
            this.screen.drawSprite(g, this.levelTables[0], this.cellX(column, row), this.cellY(column, row), cells[row][column], -1, null);
         }
      }

      // the cat, part of the way to the next cell while it steps
      int moved = STEP_FRAMES - this.stepTimer;
      int x = this.cellX(this.catColumn, this.catRow);
      int y = this.cellY(this.catColumn, this.catRow);
      // Linear slide: with stepTimer 3, moved is 3 and the cat sits 3/6 of the way, so a 20 px gap
      // gives 10 px. When the cat stands still, the step is zero and the target is its own cell.
      x += (this.cellX(this.catColumn + this.stepColumn, this.catRow + this.stepRow) - x) * moved / STEP_FRAMES;
      y += (this.cellY(this.catColumn + this.stepColumn, this.catRow + this.stepRow) - y) * moved / STEP_FRAMES;
      this.screen.drawSprite(g, (int[])this.hudSprites.elementAt(1), x, y, 0, -1, null);
      String name = this.levelStrings[0][0];
      GameScreen.drawShadowText(name, (GameScreen.screenWidth - GameScreen.font.stringWidth(name)) / 2, 4, g, 16777215, 0);
   }

   // the centre of a cell, the map centred on the screen
   private int cellX(int column, int row) {
      // With a 320-wide screen, levelBounds[8] of 200 and levelHeader[6] of 20, column 0 of row 0
      // lands at (320 - 200 + 20) / 2 = 70, and each column adds 20; levelHeader[9] shifts each
      // row sideways.
      return (GameScreen.screenWidth - this.levelBounds[8] + this.levelHeader[6]) / 2 + column * this.levelHeader[6] + row * this.levelHeader[9];
   }

   private int cellY(int column, int row) {
      return (GameScreen.screenHeight - this.levelBounds[9] + this.levelHeader[8]) / 2 + row * this.levelHeader[8] + column * this.levelHeader[7];
   }

   // shows the text in the game's dialog until it is closed; the fire key closes it meanwhile,
   // and the level is not ready, so the dialog is drawn where it stands (the art has no dialog icon)
   public final void showText(String text, int icon, int timeout, int flags) {
      // ready is put back as it was, so a dialog shown while a level starts or during play leaves
      // that state unchanged.
      boolean wasReady = this.ready;
      this.ready = false;
      this.showingText = true;
      this.screen.runTextDialog(text, flags, timeout, null, null);
      this.showingText = false;
      this.ready = wasReady;
   }

   public final int nextRandom(int bound) {
      return this.random.nextInt(bound);
   }
}
