/*
 * Serves as the game's canvas and main loop. It unpacks one packed resource into offset tables,
 * tile and sprite frame data, and reference-counted images that load on demand, then draws tiles
 * and multi-part sprites with clipping. The constructor reads everything, builds LevelData and
 * starts a thread running run(). That loop dispatches on screenState while paint() draws the same
 * state. The two share menuSelection, scrollRows, frameCounter and the dialog fields. Key events
 * only record a held key; the loop thread reads it through pollKey(). A sprite vector must be
 * filled by loadFrame() before drawVectorSprite() or computeFrameRect() can draw or measure it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import jdev.CatMID;

public final class GameScreen extends BaseScreen implements Runnable {
   /**
    * Packed resource read once in the constructor; every later section lookup reads from the
    * in-memory copy in resourceBytes.
    */
   private String resPath = "/res.bin";
   /**
    * Indexed by image id, with one slot per entry of section 3. A slot stays null until
    * adjustImageUse loads it, and drawTile skips tiles whose image is null.
    */
   public Image[] images;
   /**
    * One resource path per image id, taken from /lib/il.txt and passed to Image.createImage when
    * an image is first needed.
    */
   public String[] imagePaths = null;
   private boolean showProgress = true;
   /**
    * Per-image use counts, clamped to 0..100 by adjustImageUse; an image is kept in memory only
    * while its count is above zero.
    */
   private byte[] imageUseCount;
   /**
    * For each section, an int array of byte offsets counted from the start of resourceBytes.
    * Section 3's length sets the image count, section 4 is read by loadFrame and section 5 by
    * loadLevel.
    */
   private int[][] sectionTable;
   /**
    * Two ints per tile. The first packs the image index in bits 24-31 and the source x and y in 12
    * bits each, biased by 2048. The second packs the transform in bits 24-31 and the width and
    * height in 12 bits each.
    */
   private int[] tileData;
   /**
    * Part lists for composite frames; a frame value with bit 31 set indexes this array with its
    * low 31 bits.
    */
   public int[][] subFrames;
   /**
    * Filled in the constructor in step with groupIds, so groups[i] holds the entries read after
    * groupIds[i].
    */
   public int[][][] groups;
   public int[] groupIds;
   public String[] texts;
   public int[] spriteIndex;
   /**
    * Start at 128 and are overwritten with the canvas size at the end of the constructor; all
    * layout and clipping in this class uses these two values.
    */
   public static int screenWidth = 128;
   public static int screenHeight = 128;
   /**
    * Pairs of bytes (from, to); handleKeyInput replaces a key equal to an even entry with the byte
    * after it.
    */
   private byte[] keyMap = null;
   private Thread gameThread;
   /**
    * heldKey, repeatCounter, repeatDelay and pendingRelease are written by the key callbacks and
    * consumed by pollKey on the loop thread.
    */
   private int heldKey = 0;
   private byte repeatCounter = 0;
   private byte repeatDelay = 0;
   private int pendingRelease = 0;
   /**
    * Tick counter for animations and blinking; the loops in run, runMenu, runTextDialog and
    * waitForInput each advance it.
    */
   private int frameCounter = 0;
   /**
    * Highlighted item in menus, but also the first visible line of scrolling text boxes and
    * dialogs, because paint passes it to drawTextBox as firstLine.
    */
   private int menuSelection;
   /**
    * Number of scroll positions for the current text box; drawTextBox shows the down arrow while
    * firstLine + 1 is below it.
    */
   private int scrollRows;
   /**
    * Loading bar value: paint draws the bar only while it is above 0, and adjustImageUse sets it
    * to -1 when loading ends.
    */
   private byte progressPercent;
   public static Font font;
   public byte lineHeight;
   /**
    * Values used: 0 and 1 for loading, 3 for the collection screen, 4 for help, 5 for about, 100
    * for the main menu, plus STATE_PLAY and STATE_EXIT.
    */
   private byte screenState;
   /**
    * Each sprite vector holds, once loaded, element 0 as the short[] image ids and element 1 as
    * the int[] frames.
    */
   public Vector menuSprites;
   public Vector overlaySprites;
   public LevelData level;
   private String[] helpLines;
   private String[] aboutLines;
   private boolean stopped;
   private boolean paused;
   private final byte STATE_PLAY = 101;
   private final byte STATE_EXIT = 102;
   public String[] menuItems;
   /**
    * Whole resource file in memory. The first 4 bytes are left as zeros, because the header was
    * already consumed, so the offsets in sectionTable can count from the file start.
    */
   private byte[] resourceBytes;
   public CatMID midlet;
   public static boolean debugMode;
   public Vector debugLog;
   /**
    * dialogText through dialogIcon are set by runTextDialog and read by paint while the dialog is
    * open; a non-null dialogText is what makes paint draw the dialog.
    */
   private String[] dialogText;
   private String[] dialogOptions;
   private short dialogWidth;
   private short dialogHeight;
   private short dialogY;
   private byte dialogFlags;
   private byte dialogSelection;
   private int[] dialogIcon;
   public String[] endText;
   public boolean collectionEmpty;
   /**
    * -1 means no transition is running; 0-3 pick the stripe direction drawn by paint.
    */
   private byte transitionDir;
   private byte transitionPos;
   /**
    * While true, paint shows only modalLines plus two soft key labels; waitForSoftKey sets and
    * clears it.
    */
   public boolean modal;
   public String[] modalLines;
   /**
    * Static and rewritten on every loadTextLines call, so it only describes the most recent file
    * read.
    */
   private static boolean withoutBom;
   /**
    * Set while drawMainScreen has stopped the music over a paused game, so the music restarts only
    * once when leaving that screen.
    */
   public static boolean soundPaused = false;

   static {
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      debugMode = false;
   }

   public GameScreen(CatMID midlet) {
      // Two pixels of spacing added to the font height; every text row in this class advances by
      // this amount.
      this.lineHeight = (byte)(font.getHeight() + 2);
      this.menuSprites = new Vector();
      this.overlaySprites = new Vector();
      this.stopped = false;
      this.paused = false;
      this.menuItems = null;
      this.midlet = null;
      this.debugLog = new Vector();
      this.dialogText = null;
      this.dialogOptions = null;
      this.dialogIcon = null;
      this.endText = null;
      this.collectionEmpty = true;
      this.transitionDir = -1;
      this.modal = false;
      this.modalLines = null;

      try {
         this.midlet = midlet;
         // Language file chosen by LanguageMenu.langFileSuffix; fields within each line are
         // separated by backslashes and read through getString and splitField.
         this.texts = this.loadTextLines("/lib/0" + LanguageMenu.langFileSuffix);
         this.imagePaths = this.loadTextLines("/lib/il.txt");
         DataInputStream input = StringSplitter.openResource(this.resPath);
         // header: section count in the top byte, bit 23 marks screen info, low 23 bits hold the total size
         int header = input.readInt();
         // Worked example: header 0x06800400 gives 6 sections (top byte), screen info present (bit
         // 23) and a total size of 0x400 = 1024 bytes.
         boolean hasScreenInfo = (header >> 23 & 1) != 0;
         this.sectionTable = new int[header >> 24][];
         int size = header & 8388607;
         this.resourceBytes = new byte[size];
         // The rest of the file is copied to index 4 onward, so byte positions in resourceBytes
         // match positions in the file; with size 1024, 1020 bytes are read.
         input.readFully(this.resourceBytes, 4, size - 4);
         input.close();
         DataInputStream data = new DataInputStream(new ByteArrayInputStream(this.resourceBytes));
         // Skips the zeroed header slot so this second stream lines up with the bytes right after
         // the header.
         data.skip(4L);

         for(int i = 0; i < this.sectionTable.length; ++i) {
            // Each offset table is prefixed with a short count (count 0 makes readArray read it);
            // a count of 0 leaves the section null.
            this.sectionTable[i] = (int[])this.readArray(data, 0, 1);
         }

         this.images = new Image[this.sectionTable[3].length];
         this.imageUseCount = new byte[this.images.length];

         for(int i = 0; i < this.imageUseCount.length; ++i) {
            this.imageUseCount[i] = 0;
         }

         // The string and the string array are read only to move the stream past them; their
         // values are not kept.
         data.readUTF();
         this.readArray(data, 0, 0);
         this.spriteIndex = (int[])this.readArray(data, 0, 1);
         // The short holds the tile count, doubled for two ints per tile; e.g. 300 tiles give 600
         // ints. This array only supplies the length passed to readArray, which then reads exactly
         // that many ints.
         this.tileData = new int[data.readShort() << 1];
         this.tileData = (int[])this.readArray(data, this.tileData.length, 1);
         short subFrameCount = data.readShort();
         this.subFrames = new int[subFrameCount][];

         for(int i = 0; i < subFrameCount; ++i) {
            this.subFrames[i] = (int[])this.readArray(data, 0, 1);
         }

         // Group count and per-group entry counts are single bytes, so each group's int arrays
         // follow its 4-byte id directly.
         byte groupCount = data.readByte();
         this.groupIds = new int[groupCount];
         this.groups = new int[groupCount][][];

         for(int i = 0; i < groupCount; ++i) {
            this.groupIds[i] = data.readInt();
            short entryCount = data.readByte();
            this.groups[i] = new int[entryCount][];

            for(int j = 0; j < entryCount; ++j) {
               this.groups[i][j] = (int[])this.readArray(data, 0, 1);
            }
         }

         if (hasScreenInfo) {
            data.readByte();
            screenWidth = data.readShort();
            screenHeight = data.readShort();
            screenWidth = 240;
            screenHeight = 320;
            byte keyCount;
            // Key remapping is stored as keyCount byte pairs, so keyCount << 1 bytes are read;
            // e.g. 3 pairs need 6 bytes.
            if ((keyCount = data.readByte()) > 0) {
               this.keyMap = (byte[])this.readArray(data, keyCount << 1, 3);
            }
         }

         data.close();
         // The level count is the number of section 5 offsets, or 0 when that section is absent.
         this.level = new LevelData(this, this.sectionTable[5] == null ? 0 : this.sectionTable[5].length);
         // Preloading frame 1 into the overlay loads its images now, before the thread starts
         // drawing the loading screen.
         this.loadFrame(1, this.overlaySprites, true);
         this.gameThread = new Thread(this);
         // The thread starts only after all tables, texts and the level exist, because run() uses
         // them at once.
         this.gameThread.start();
      } catch (Exception e) {
      }

      // Runs even if loading threw, and replaces any size read from the resource with the canvas's
      // real size.
      screenWidth = this.getWidth();
      screenHeight = this.getHeight();
   }

   /**
    * Empties every per-level container and drops one use of each level tile image. Mode 0 only
    * decrements counts, so images are freed later, when some call passes bit 2 to adjustImageUse.
    */
   public final void clearLevel(LevelData target) {
      target.loadedFrames.removeAllElements();
      target.spriteFrames.removeAllElements();
      target.tileRows.removeAllElements();
      target.groupRows.removeAllElements();
      target.pendingFrames.removeAllElements();
      target.pendingTiles.removeAllElements();
      this.adjustImageUse(target.levelTiles, 0);
      target.levelTiles = null;
      target.levelHeader = null;
      target.levelTimes = null;
      target.levelFlags = null;
      target.levelStrings = null;
      target.levelTables = null;
      target.levelCells = null;
   }

   /**
    * Clears target first, then parses level index from section 5. Returns false only when there
    * are no levels or the index is out of range. A read error partway leaves target partly filled,
    * yet the method still returns true.
    */
   public final boolean loadLevel(int index, LevelData target, boolean preload) {
      this.clearLevel(target);
      if (this.sectionTable[5] != null && index >= 0 && index < this.sectionTable[5].length) {
         DataInputStream data = new DataInputStream(new ByteArrayInputStream(this.resourceBytes));

         try {
            try {
               // The stream is positioned by skipping to the level's offset from the start of
               // resourceBytes; the leading UTF name is read and not kept.
               data.skip(this.sectionTable[5][index]);
               data.readUTF();
               target.levelTiles = (short[])this.readArray(data, 0, 2);
               String[] firstStrings = (String[])this.readArray(data, 0, 0);
               int[] firstTable = (int[])this.readArray(data, 0, 1);
               target.levelHeader = new byte[12];
               data.read(target.levelHeader);
               // Times are a fixed 5 ints without a count prefix; flags follow as flagCount pairs
               // of shorts, so flagCount * 2 values are read.
               target.levelTimes = (int[])this.readArray(data, 5, 1);
               short flagCount;
               if ((flagCount = data.readShort()) > 0) {
                  target.levelFlags = (short[])this.readArray(data, flagCount * 2, 2);
               }

               for(int i = 0; i < 2; ++i) {
                  short blobSize = data.readShort();
                  target.levelBlobs[i] = new byte[blobSize];
                  data.read(target.levelBlobs[i]);
               }

               short tableCount = data.readShort();
               // One extra slot is reserved because slot 0 holds the string and int tables read
               // before the header.
               target.levelStrings = new String[tableCount + 1][];
               target.levelTables = new int[tableCount + 1][];
               target.levelStrings[0] = firstStrings;
               target.levelTables[0] = firstTable;
               // Optional per-level language file named by the level number from 1, e.g. index 0
               // reads "/lib/1" + suffix; when it is missing, loadTextLines returns null and no
               // overrides apply.
               String[] overrides = this.loadTextLines("/lib/" + (index + 1) + LanguageMenu.langFileSuffix);

               for(int i = 0; i < tableCount; ++i) {
                  target.levelStrings[i + 1] = (String[])this.readArray(data, 0, 0);
                  target.levelTables[i + 1] = (int[])this.readArray(data, 0, 1);
               }

               if (overrides != null) {
                  // each line is "slot\text\text...", replacing the strings of that slot
                  for(int i = 0; i < overrides.length; ++i) {
                     // The slot number is field 0 of the line, and the rest after the first
                     // backslash becomes the new string list. Slot 0 replaces firstStrings.
                     int slot = Integer.parseInt(this.splitField(overrides[i], 0));
                     int separator = overrides[i].indexOf('\\');
                     String rest = overrides[i].substring(separator + 1);
                     target.levelStrings[slot] = StringSplitter.split(rest, '\\');
                  }
               }

               byte columns = data.readByte();
               byte rows = data.readByte();
               target.levelCells = new int[rows][];

               for(int i = 0; i < rows; ++i) {
                  // Each row holds exactly columns ints, read without a count prefix.
                  target.levelCells[i] = (int[])this.readArray(data, columns, 1);
               }

               // Bounds mix both grid sizes with header bytes 6-9; e.g. 10 columns, 8 rows,
               // header[6] = 16 and header[9] = 8 give 10*16 + 8*8 = 224.
               target.levelBounds[8] = (short)(columns * target.levelHeader[6] + rows * target.levelHeader[9]);
               target.levelBounds[9] = (short)(rows * target.levelHeader[8] + columns * target.levelHeader[7]);
               target.levelBounds[10] = (short)columns;
               target.levelBounds[11] = (short)rows;
            } catch (Exception e) {
            }

            data.close();
            // The counts are adjusted even when parsing failed. With preload, mode 3 adds a use
            // and loads images now; otherwise mode 1 only adds the use.
            this.adjustImageUse(target.levelTiles, preload ? 3 : 1);
         } catch (Exception e) {
         }

         return true;
      } else {
         return false;
      }
   }

   // type: 0 = String[], 1 = int[], 2 = short[], 3 = byte[]; a count of 0 or less is read from the stream
   public final Object readArray(DataInputStream input, int count, int type) throws Exception {
      if (count <= 0) {
         count = input.readShort();
      }

      if (count <= 0) {
         return null;
      } else {
         int i;
         switch(type) {
         case 0:
            String[] stringValues = new String[count];

            for(i = 0; i < count; ++i) {
               stringValues[i] = input.readUTF();
            }

            return stringValues;
         case 1:
            int[] intValues = new int[count];

            for(i = 0; i < count; ++i) {
               intValues[i] = input.readInt();
            }

            return intValues;
         case 2:
            short[] shortValues = new short[count];

            for(i = 0; i < count; ++i) {
               shortValues[i] = input.readShort();
            }

            return shortValues;
         case 3:
            byte[] byteValues = new byte[count];
            // A single read call fills the byte array, unlike the other types, which read element
            // by element.
            input.read(byteValues);
            return byteValues;
         default:
            return null;
         }
      }
   }

   /**
    * Writes a short length and then the elements, the layout readArray expects when called with
    * count 0; a null value writes just a zero length.
    */
   public final void writeArray(DataOutputStream output, Object value, int type) throws Exception {
      if (value == null) {
         output.writeShort(0);
      } else {
         int i;
         switch(type) {
         case 0:
            String[] stringValues = (String[])value;
            output.writeShort(stringValues.length);

            for(i = 0; i < stringValues.length; ++i) {
               output.writeUTF(stringValues[i]);
            }
            break;
         case 1:
            int[] intValues = (int[])value;
            output.writeShort(intValues.length);

            for(i = 0; i < intValues.length; ++i) {
               output.writeInt(intValues[i]);
            }
            break;
         case 2:
            short[] shortValues = (short[])value;
            output.writeShort(shortValues.length);

            for(i = 0; i < shortValues.length; ++i) {
               output.writeShort(shortValues[i]);
            }
            break;
         case 3:
            byte[] byteValues = (byte[])value;
            output.writeShort(byteValues.length);
            output.write(byteValues);
         }
      }

   }

   // mode bit 1 adds a use (else removes one), bit 2 frees unused images and loads missing ones
   public final void adjustImageUse(short[] imageIds, int mode) {
      int i;
      if (imageIds != null) {
         for(i = 0; i < imageIds.length; ++i) {
            short id;
            if ((id = imageIds[i]) >= 0 && id < this.images.length) {
               if ((mode & 1) != 0) {
                  ++this.imageUseCount[id];
               } else {
                  --this.imageUseCount[id];
               }

               // Clamping keeps counts inside the byte range and stops extra releases from driving
               // a count below zero.
               if (this.imageUseCount[id] > 100) {
                  this.imageUseCount[id] = 100;
               } else if (this.imageUseCount[id] < 0) {
                  this.imageUseCount[id] = 0;
               }
            }
         }
      }

      if ((mode & 2) != 0) {
         int missing = 0;

         for(i = 0; i < this.imageUseCount.length; ++i) {
            if (this.imageUseCount[i] <= 0) {
               this.images[i] = null;
            } else if (this.images[i] == null) {
               ++missing;
            }
         }

         if (missing > 0) {
            // The loading bar is shown only once screenState is 1 or more, so the constructor's
            // first load draws no progress.
            if (this.screenState >= 1) {
               this.progressPercent = 10;
               this.refresh();
            }

            int loaded = 0;

            try {
               for(int j = 0; j < this.imageUseCount.length; ++j) {
                  if (this.imageUseCount[j] > 0 && this.images[j] == null) {
                     this.images[j] = Image.createImage(this.imagePaths[j]);
                     ++loaded;
                     if (this.screenState >= 1) {
                        // The bar moves from 10 to 100 as images load; e.g. loaded 2 of 4 missing
                        // gives 10 + 90*2/4 = 55.
                        this.progressPercent = (byte)(10 + 90 * loaded / missing);
                        this.refresh();
                     }
                  }
               }

               if (this.progressPercent >= 0) {
                  // -1 hides the bar again; paint draws it only for values above 0.
                  this.progressPercent = -1;
                  this.refresh();
               }
            } catch (Exception e) {
            }

         }
      }
   }

   /**
    * Element 0 of a filled frame vector is its image id list, so one use of each of those images
    * is dropped before the vector is emptied.
    */
   public final void releaseFrame(Vector frame) {
      if (frame.size() > 0) {
         this.adjustImageUse((short[])frame.elementAt(0), 0);
      }

      frame.removeAllElements();
   }

   /**
    * Replaces the vector's contents with frame index from section 4 and counts the new images, as
    * in loadLevel. It returns true even when reading fails, leaving the vector empty; drawing and
    * measuring skip vectors with fewer than 2 elements.
    */
   public final boolean loadFrame(int index, Vector frame, boolean preload) {
      this.releaseFrame(frame);
      DataInputStream data = new DataInputStream(new ByteArrayInputStream(this.resourceBytes));
      short[] imageIds = null;

      try {
         try {
            data.skip(this.sectionTable[4][index]);
            imageIds = (short[])this.readArray(data, 0, 2);
            int[] frames = (int[])this.readArray(data, 0, 1);
            frame.addElement(imageIds);
            frame.addElement(frames);
         } catch (Exception e) {
         }

         data.close();
         this.adjustImageUse(imageIds, preload ? 3 : 1);
      } catch (Exception e) {
      }

      return true;
   }

   // a frame with the top bit set refers to a list of parts: tile in bits 20-30, x and y offsets (+512) in 10 bits each
   public final void drawSprite(Graphics g, int[] frames, int x, int y, int frame, int part, short[] clip) {
      int frameIndex = frame % frames.length;
      int[] parts = new int[]{frames[frameIndex]};
      if (parts[0] >> 31 != 0) {
         parts = this.subFrames[parts[0] & 2147483647];
      }

      for(int i = 0; i < parts.length; ++i) {
         if (part < 0 || i == part) {
            this.drawTile(g, parts[i] >> 20 & 2047, x + ((parts[i] >> 10 & 1023) - 512), y + ((parts[i] & 1023) - 512), clip, 0);
         }
      }

   }

   /**
    * In the running game, positions are shifted by half the difference from a 176x208 layout; e.g.
    * on 240x320 that is x-32, y-56. Vectors not yet filled by loadFrame are silently skipped.
    */
   public final void drawVectorSprite(Graphics g, Vector frame, int x, int y, int frameIndex, int part) {
      if (this.screenState == STATE_PLAY && this.level.ready) {
         x -= (screenWidth - 176) / 2;
         y -= (screenHeight - 208) / 2;
      }

      if (frame.size() < 2) {
         return;
      }

      this.drawSprite(g, (int[])frame.elementAt(1), x, y, frameIndex, part, null);
   }

   /**
    * Draws tile centred on (x, y). The image is placed at left - srcX, top - srcY, and the clip
    * rectangle limits the output to the tile's width x height window. Only transform 0 is drawn;
    * transforms 1 and 3 only swap width and height for clipping. offsetX shifts the source x.
    */
   public final void drawTile(Graphics g, int tile, int x, int y, short[] clip, int offsetX) {
      int entry = tile << 1;
      int imageIndex = this.tileData[entry] >> 24 & 255;
      Image image = this.images[imageIndex];
      // Worked example: field values 2058 and 2048 give a source offset of (10, 0), so the image's
      // pixels from x 10 onward appear at left.
      int srcX = (this.tileData[entry] >> 12 & 4095) - 2048 + offsetX;
      int srcY = (this.tileData[entry] & 4095) - 2048;
      int transform = this.tileData[entry + 1] >> 24 & 255;
      int width = this.tileData[entry + 1] >> 12 & 4095;
      int height = this.tileData[entry + 1] & 4095;
      if (image == null) {
         return;
      }

      if (transform == 1 || transform == 3) {
         int swap = width;
         width = height;
         height = swap;
      }

      int left = x - (width >> 1);
      int top = y - (height >> 1);
      // Images 14 and 22 get fixed position nudges of 4 pixels down and 25 pixels left, applied
      // before clipping.
      if (imageIndex == 14) {
         top += 4;
      }

      if (imageIndex == 22) {
         left -= 25;
      }

      int clipLeft = left;
      int clipTop = top;
      int clipRight = width + clipLeft;
      int clipBottom = height + clipTop;
      // The optional clip is {left, top, right, bottom}; the tile rectangle is intersected with
      // it.
      if (clip != null) {
         if (clipLeft < clip[0]) {
            clipLeft = clip[0];
         }

         if (clipTop < clip[1]) {
            clipTop = clip[1];
         }

         if (clipRight > clip[2]) {
            clipRight = clip[2];
         }

         if (clipBottom > clip[3]) {
            clipBottom = clip[3];
         }
      }

      // Tiles are drawn only when the clipped rectangle is non-empty and lies within 16 pixels of
      // the screen.
      if (clipRight > clipLeft && clipBottom > clipTop) {
         if (clipLeft < screenWidth + 16 && clipTop < screenHeight + 16) {
            if (clipRight > -16 && clipBottom > -16) {
               // For image 17, a black rectangle is filled before drawing; the call fills 240x30
               // pixels starting at (176, 0).
               if (imageIndex == 17) {
                  g.setColor(0);
                  g.fillRect(176, 0, 240, 30);
               }

               if (imageIndex == 16) {
                  // For image 16, the clip grows right and up by how much the image exceeds 62x9
                  // pixels, and the image is drawn that much higher.
                  int extraWidth = image.getWidth() - 62;
                  int extraHeight = image.getHeight() - 9;
                  top -= extraHeight;
                  g.setClip(clipLeft, clipTop - extraHeight, clipRight - clipLeft + extraWidth, clipBottom - clipTop + extraHeight);
               } else if (imageIndex == 0) {
                  g.setClip(0, 0, screenWidth, screenHeight);
               } else {
                  g.setClip(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
               }

               switch(transform) {
               case 0:
                  if (debugMode) {
                     // Debug output lists the image, source position and clip, and each distinct
                     // message is printed only once because debugLog remembers it.
                     int debugX = g.getClipX() - (left - srcX);
                     int debugY = g.getClipY() - (top - srcY);
                     int clipWidth = g.getClipWidth();
                     int clipHeight = g.getClipHeight();
                     String message = "Img (" + imageIndex + ") (" + debugX + ", " + debugY + ") (" + clipWidth + ", " + clipHeight + ") (" + g.getClipX() + ", " + g.getClipY() + ")";
                     if (!this.debugLog.contains(message)) {
                        System.out.println(message);
                        this.debugLog.addElement(message);
                     }
                  }

                  if (imageIndex == 0) {
                     // Image 0 is drawn unclipped at the origin, but one draw is skipped whenever
                     // LevelData.skipRender is set, and the flag is cleared when it is used.
                     if (LevelData.skipRender) {
                        LevelData.skipRender = false;
                        return;
                     }

                     KeyMapper.drawImage(g, image, 0, 0, 20);
                     break;
                  }

                  KeyMapper.drawImage(g, image, left - srcX, top - srcY, 20);
                  break;
               default:
                  break;
               }

               // Restores the full-screen clip so later drawing is not confined to this tile.
               g.setClip(0, 0, screenWidth, screenHeight);
            }
         }
      }
   }

   /**
    * Bounding box of a whole frame from a loaded vector, written into rect; the vector is left
    * unchanged if it is not yet filled.
    */
   public final void computeFrameRect(int x, int y, Vector frame, int frameIndex, short[] rect) {
      if (frame.size() < 2) {
         return;
      }

      int[] frames = (int[])frame.elementAt(1);
      this.computeGroupRect(x, y, frames[frameIndex % frames.length], rect, -1);
   }

   /**
    * Same as the overload above, but measures only the given part, which is how menu item and
    * cursor positions are taken from single parts.
    */
   public final void computeFrameRect(int x, int y, Vector frame, int frameIndex, short[] rect, int part) {
      if (frame.size() < 2) {
         return;
      }

      int[] frames = (int[])frame.elementAt(1);
      this.computeGroupRect(x, y, frames[frameIndex % frames.length], rect, part);
   }

   /**
    * Centred rectangle {left, top, right, bottom}; e.g. a 20x10 tile at (50, 40) gives (40, 35,
    * 60, 45).
    */
   public final void computeRect(int x, int y, int tile, short[] rect) {
      int entry = tile << 1;
      int width = this.tileData[entry + 1] >> 12 & 4095;
      int height = this.tileData[entry + 1] & 4095;
      rect[0] = (short)(x - (width >> 1));
      rect[1] = (short)(y - (height >> 1));
      rect[2] = (short)(rect[0] + width);
      rect[3] = (short)(rect[1] + height);
   }

   /**
    * The first selected part sets rect, and each later part widens it to the union. If no part
    * matches, or the part list is empty, rect keeps its old values, which is why callers pass
    * fresh arrays.
    */
   public final void computeGroupRect(int x, int y, int frame, short[] rect, int part) {
      short[] partRect = new short[]{0, 0, 0, 0};
      int[] parts = new int[]{frame};
      boolean started = false;
      if (frame >> 31 != 0) {
         parts = this.subFrames[frame & 2147483647];
      }

      if (parts.length <= 0) {
         return;
      }

      for(int i = 0; i < parts.length; ++i) {
         if (part < 0 || i == part) {
            int tile = parts[i] >> 20 & 2047;
            int offsetX = (parts[i] >> 10 & 1023) - 512;
            int offsetY = (parts[i] & 1023) - 512;
            if (!started) {
               this.computeRect(x + offsetX, y + offsetY, tile, rect);
               started = true;
            } else {
               this.computeRect(x + offsetX, y + offsetY, tile, partRect);
               if (rect[0] > partRect[0]) {
                  rect[0] = partRect[0];
               }

               if (rect[1] > partRect[1]) {
                  rect[1] = partRect[1];
               }

               if (rect[2] < partRect[2]) {
                  rect[2] = partRect[2];
               }

               if (rect[3] < partRect[3]) {
                  rect[3] = partRect[3];
               }
            }
         }
      }

   }

   /**
    * Writes the intersection into second and returns whether it has area. If x does not overlap,
    * it returns early with second's y values untouched. Example: (0,0,10,10) and (5,5,20,20) leave
    * second as (5,5,10,10) and return true; rectangles that only touch edges return false.
    */
   public static final boolean rectsIntersect(short[] first, short[] second) {
      second[0] = (short)Math.max(first[0], second[0]);
      second[2] = (short)Math.min(first[2], second[2]);
      if (second[2] <= second[0]) {
         return false;
      } else {
         second[1] = (short)Math.max(first[1], second[1]);
         second[3] = (short)Math.min(first[3], second[3]);
         return second[3] > second[1];
      }
   }

   // replaces %0..%9 with the given arguments
   public final String formatString(String format, String[] args) {
      String result = "";

      for(int i = 0; i < format.length(); ++i) {
         char c;
         if ((c = format.charAt(i)) != '%') {
            result = result + c;
         } else {
            ++i;
            char next;
            if ((next = format.charAt(i)) >= '0' && next <= '9') {
               int argIndex;
               if ((argIndex = next - '0') < args.length && args[argIndex] != null) {
                  result = result + args[argIndex];
               }
            } else {
               format = format + next;
            }
         }
      }

      return result;
   }

   /**
    * serviceRepaints blocks until the pending paint has run, so each loop step is on screen before
    * the loop sleeps or changes state again.
    */
   public final void refresh() {
      this.repaint();
      this.serviceRepaints();
   }

   public final void pause(int millis) {
      try {
         Thread.sleep(millis);
      } catch (Exception e) {
      }
   }

   /**
    * A negative field returns the whole line; an index outside texts gives null.
    */
   public final String getString(int index, int field) {
      if (index >= 0 && index < this.texts.length) {
         return field < 0 ? this.texts[index] : this.splitField(this.texts[index], field);
      } else {
         return null;
      }
   }

   // returns the field-th part of a backslash separated string
   public final String splitField(String text, int field) {
      while(true) {
         if (text.length() > 0) {
            int separator;
            String part;
            if ((separator = text.indexOf('\\')) < 0) {
               part = text;
               text = "";
            } else {
               part = text.substring(0, separator);
               text = text.substring(separator + 1);
            }

            if (field <= 0) {
               return part;
            }

            --field;
            continue;
         }

         return "";
      }
   }

   /**
    * The shadow is drawn one pixel down and right first, so the main text covers it. Anchor 20 is
    * TOP|LEFT.
    */
   public static final void drawShadowText(String text, int x, int y, Graphics g, int color, int shadowColor) {
      g.setColor(shadowColor);
      g.drawString(text, x + 1, y + 1, 20);
      g.setColor(color);
      g.drawString(text, x, y, 20);
   }

   /**
    * Clears the whole screen, not just the box, then draws the icon at the top-left of the box
    * with the text shifted right by its width. It shows as many lines as fit; e.g. height 100 with
    * line height 14 gives 7, or 6 when a dialog needs a button row. Up and down arrows come from
    * parts 1 and 0 of overlay frame 1.
    */
   public final void drawTextBox(Graphics g, int x, int y, int width, int height, String[] lines, int firstLine, int[] icon) {
      if (this.screenState == STATE_PLAY && this.level.ready) {
         x -= (screenWidth - 176) / 2;
         y -= (screenHeight - 208) / 2;
      }

      g.setColor(189, 189, 197);
      g.fillRect(0, 0, screenWidth, screenHeight);
      int textOffset = 0;
      if (icon != null) {
         short[] iconRect = new short[]{0, 0, 0, 0};
         this.computeGroupRect(0, 0, icon[0], iconRect, -1);
         this.drawSprite(g, icon, x - iconRect[0], y - iconRect[1], this.frameCounter, -1, null);
         textOffset = iconRect[2] - iconRect[0];
      }

      g.setClip(x, y, width, height);
      int lineY = y + 1;
      int visibleLines = height / this.lineHeight;
      if (this.dialogText != null && (this.dialogFlags & 7) != 0) {
         --visibleLines;
      }

      int lineIndex;
      for(int row = 0; row < visibleLines && (lineIndex = row + firstLine) < lines.length; ++row) {
         // lines starting with '#' are headings
         if (lines[lineIndex].length() > 0 && lines[lineIndex].charAt(0) == '#') {
            ++lineY;
            drawShadowText(lines[lineIndex].substring(1), x + textOffset + 1, lineY, g, 127, 13619151);
            ++lineY;
         } else {
            drawShadowText(lines[lineIndex], textOffset + x + 1, lineY, g, 24320, 13619151);
         }

         lineY += this.lineHeight;
      }

      g.setClip(0, 0, screenWidth, screenHeight);
      int centerX = screenWidth / 2;
      int centerY = screenHeight / 2;
      // The layout offset is added back here because drawVectorSprite subtracts it again in the
      // running game.
      int arrowX = centerX + (screenWidth - 176) / 2;
      int arrowY = centerY + (screenHeight - 208) / 2;
      if (firstLine > 0) {
         this.drawVectorSprite(g, this.overlaySprites, arrowX, arrowY, 1, 1);
      }

      if (firstLine + 1 < this.scrollRows) {
         this.drawVectorSprite(g, this.overlaySprites, arrowX, arrowY, 1, 0);
      }

   }

   /**
    * Align 0 ends the string at x: e.g. "12" with spacing 6 and x 100 draws at 94 and 100. Align 1
    * starts at x. Align 2 stacks the glyphs upward, ending at y. Digits map to glyphs 0-9, '-' to
    * 10, '/' to 11 and '+' to 12, and other characters are skipped.
    */
   public final void drawNumber(Graphics g, int x, int y, String digits, int align, Vector glyphs, int spacing) {
      if (align == 0) {
         x -= (digits.length() - 1) * spacing;
      } else if (align == 2) {
         y += (digits.length() - 1) * spacing;
      }

      for(int i = 0; i < digits.length(); ++i) {
         char c;
         int glyph = (c = digits.charAt(i)) - '0';
         switch(c) {
         case '+':
            glyph = 12;
            break;
         case '-':
            glyph = 10;
            break;
         case '/':
            glyph = 11;
         }

         if (glyph >= 0 && glyph <= 12) {
            if (align < 2) {
               this.drawVectorSprite(g, glyphs, x + i * spacing, y, glyph, -1);
            } else {
               this.drawVectorSprite(g, glyphs, x, y - i * spacing, glyph, -1);
            }
         }
      }

   }

   // flags: bit 2 enables moving, bit 4 wraps around
   public final int navigate(int selection, int count, int key, int flags) {
      if (key == -2 && (flags & 2) != 0) {
         if (selection + 1 < count) {
            ++selection;
         } else if ((flags & 4) != 0) {
            selection = 0;
         }

         if (this.level.noSavedGame && this.screenState == 100 && selection == 0) {
            selection = 1;
         }
      }

      if (key == -1 && (flags & 2) != 0) {
         if (selection > 0) {
            --selection;
         } else if ((flags & 4) != 0) {
            selection = count - 1;
         }

         if (this.level.noSavedGame && this.screenState == 100 && selection == 0) {
            selection = count - 1;
         }
      }

      return selection;
   }

   /**
    * Blocks until a confirm key (-5, -6 or 53) returns menuSelection, or a cancel key (-7 or -8)
    * returns -1. There are 7 items on the main menu and 5 elsewhere, with wrap. paint draws the
    * menu from menuItems and menuSelection while this loops every 50 ms.
    */
   public final int runMenu(String[] items, int layout, int left, int top, boolean overlay) {
      this.menuItems = items;
      this.menuSelection = 0;
      if (this.level.noSavedGame) {
         this.menuSelection = 1;
      }

      this.frameCounter = 0;
      this.level.hudTimer = 127;
      this.resetInput();
      boolean running = true;

      while(running) {
         ++this.frameCounter;
         int key;
         if ((key = this.pollKey()) != 0) {
            if (this.screenState == 100) {
               this.menuSelection = this.navigate(this.menuSelection, 7, key, 7);
            } else {
               this.menuSelection = this.navigate(this.menuSelection, 5, key, 7);
            }

            switch(key) {
            case -8:
            case -7:
               running = false;
               this.menuSelection = -1;
               break;
            case -6:
            case -5:
            case 53:
               running = false;
            }

            // Clearing input after each handled key means a held key moves the selection once per
            // press instead of repeating.
            this.resetInput();
         }

         if (running) {
            this.refresh();
            this.pause(50);
         }
      }

      this.resetInput();
      this.level.hudTimer = 127;
      return this.menuSelection;
   }

   /**
    * Loads the menu frame with its images and measures the 7 item rectangles from parts of frame
    * 0; drawMainScreen writes each item's text at these positions.
    */
   public final void enterMainMenu() {
      this.menuItems = null;
      this.loadFrame(20, this.overlaySprites, false);
      this.loadFrame(8, this.menuSprites, true);
      this.level.bounds = new short[7][4];

      for(int i = 0; i < this.level.bounds.length; ++i) {
         this.computeFrameRect(screenWidth / 2, screenHeight / 2, this.menuSprites, 0, this.level.bounds[i], i);
      }

      this.level.playSound(0, -1);
      this.screenState = 100;
   }

   /**
    * Only args[0] is passed on, as 0 when args is null.
    */
   public final void showMessage(String text, int[] args) {
      this.level.showText(text, args == null ? 0 : args[0], 132, 2);
   }

   /**
    * Flags 11 give left and right buttons and a HUD redraw afterwards; only the left button,
    * result 1, counts as yes.
    */
   public final boolean confirm(String text) {
      return this.runTextDialog(text, 11, 0, null, null) == 1;
   }

   // flags: 1 = left button, 2 = right button, 4 = close button, 8 = redraw the hud afterwards
   public final int runTextDialog(String text, int flags, int timeout, String[] options, int[] icon) {
      this.dialogWidth = (short)(screenWidth - 8);
      this.dialogIcon = icon;
      int textWidth = this.dialogWidth - 8;
      int minHeight = this.lineHeight * 2;
      if (this.dialogIcon != null) {
         short[] iconRect = new short[]{0, 0, 0, 0};
         this.computeGroupRect(0, 0, this.dialogIcon[0], iconRect, -1);
         textWidth -= iconRect[2] - iconRect[0];
         minHeight = iconRect[3] - iconRect[1];
      }

      this.dialogFlags = (byte)flags;
      this.dialogText = StringSplitter.wrapText(text, textWidth, font);
      // Height example: 3 wrapped lines at line height 14 give 42; a button row adds 14 + 8, for
      // 64.
      this.dialogHeight = (short)Math.max(this.dialogText.length * this.lineHeight, minHeight);
      if ((this.dialogFlags & 7) != 0) {
         this.dialogHeight += this.lineHeight + 8;
      }

      if (options != null) {
         this.dialogOptions = options;
         this.dialogHeight += options.length * this.lineHeight;
      }

      if (this.dialogHeight > screenHeight - 24) {
         // Overflow becomes scroll rows; e.g. height 64 on a 60-pixel screen exceeds the 36-pixel
         // limit by 28, which gives 2 rows, plus 2 with buttons.
         this.scrollRows = (this.dialogHeight - screenHeight + 24) / this.lineHeight;
         this.dialogHeight = (short)(screenHeight - 24);
         if ((this.dialogFlags & 7) != 0) {
            this.scrollRows += 2;
         }
      } else {
         this.scrollRows = 0;
      }

      int result = 0;
      this.menuSelection = 0;
      this.dialogSelection = 0;
      int step = 4;
      this.dialogY = (short)screenHeight;
      int targetY = screenHeight - this.dialogHeight - 4;

      // slide the dialog in from the bottom
      while(this.dialogY > targetY) {
         this.dialogY = (short)(this.dialogY - step);
         if (this.dialogY < targetY) {
            this.dialogY = (short)targetY;
         }

         step += 4;
         this.refresh();
         this.pause(10);
      }

      int ticks = 0;
      this.resetInput();

      while(result == 0) {
         int key;
         if ((key = this.pollKey()) != 0) {
            if (options != null) {
               this.dialogSelection = (byte)this.navigate(this.dialogSelection, options.length, key, 6);
               // With options, the scroll position follows the selection once the remaining
               // options no longer fit in the remaining rows.
               if (this.scrollRows > 0 && options.length - this.dialogSelection > this.scrollRows - this.menuSelection) {
                  ++this.menuSelection;
               }
            } else if (this.scrollRows > 0) {
               this.menuSelection = this.navigate(this.menuSelection, this.scrollRows, key, 2);
            }

            switch(key) {
            case -8:
            case -7:
               if ((this.dialogFlags & 7) == 0) {
                  result = 4;
               }

               // Right takes precedence over close for keys -7 and -8, while on keys -5 and -6 the
               // close flag overrides left because it is checked last.
               if ((this.dialogFlags & 2) == 2) {
                  result = 2;
               } else if ((this.dialogFlags & 4) == 4) {
                  result = 4;
               }
               break;
            case -6:
            case -5:
               if ((this.dialogFlags & 7) == 0) {
                  result = 4;
               }

               if ((this.dialogFlags & 1) == 1) {
                  result = 1;
               }

               if ((this.dialogFlags & 4) == 4) {
                  result = 4;
               }
            }
         }

         this.refresh();
         this.pause(50);
         ++ticks;
         ++this.frameCounter;
         if (timeout > 0 && ticks > timeout && ((this.dialogFlags & 4) == 4 || this.dialogFlags == 0)) {
            result = 1;
         }
      }

      this.resetInput();
      this.dialogIcon = null;
      if (this.dialogOptions != null) {
         result |= this.dialogSelection << 8;
      }

      // Clearing dialogText is what stops paint from drawing the dialog.
      this.dialogText = null;
      this.dialogOptions = null;
      if ((flags & 8) != 0) {
         this.level.hudTimer = 127;
         this.refresh();
      }

      return result;
   }

   /**
    * Body of the thread started by the constructor: loading screen, then a wait for any key, then
    * the main menu and the per-state loop until stopped. Each state is handled by polling keys
    * here while paint() draws it.
    */
   public final void run() {
      this.frameCounter = 0;
      this.level.playSound(0, -1);

      for(this.screenState = 1; this.frameCounter > 0; this.refresh()) {
         --this.frameCounter;
         if (this.frameCounter <= 0) {
            this.loadFrame(1, this.overlaySprites, true);
            this.screenState = 1;
         }

         this.pause(500);
      }

      while(this.pollKey() == 0) {
         ++this.frameCounter;
         if (this.frameCounter > 100) {
            this.frameCounter = 0;
         }

         this.pause(120);
         this.refresh();
      }

      this.frameCounter = 0;
      this.screenState = 100;
      if (this.level.noSavedGame) {
         this.menuSelection = 1;
      }

      this.menuItems = StringSplitter.split(this.texts[0], '\\');
      this.loadFrame(8, this.menuSprites, false);
      this.level.bounds = new short[7][4];

      for(int i = 0; i < this.level.bounds.length; ++i) {
         this.computeFrameRect(screenWidth / 2, screenHeight / 2, this.menuSprites, 0, this.level.bounds[i], i);
      }

      this.loadFrame(20, this.overlaySprites, true);
      this.helpLines = StringSplitter.wrapText(this.texts[3], screenWidth - 45, font);
      // Help text is wrapped once here and the source line dropped, so helpLines is its only copy
      // from now on.
      this.texts[3] = null;

      try {
         long lastTime = System.currentTimeMillis();

         while(!this.stopped) {
            if (this.paused) {
               this.pause(50);
            } else {
               int key;
               switch(this.screenState) {
               case 3:
                  // On the collection screen only key -7 leaves, reloading the menu overlay.
                  if ((key = this.pollKey()) == -7) {
                     this.loadFrame(20, this.overlaySprites, true);
                     this.screenState = 100;
                  }

                  this.refresh();
                  break;
               case 100:
                  this.handleCommand(this.runMenu(StringSplitter.split(this.texts[0], '\\'), 3, -1, screenHeight - this.lineHeight * 3 - 10, false));
                  this.resetInput();
                  break;
               case STATE_PLAY:
                  key = this.pollKey();
                  // When the level reports it is finished (handleKey returns true), the menu
                  // sprites and item rectangles are rebuilt before returning to the main menu.
                  if (this.level.handleKey(key)) {
                     this.screenState = 100;
                     this.loadFrame(20, this.overlaySprites, false);
                     this.loadFrame(8, this.menuSprites, true);
                     this.level.playSound(0, -1);
                     this.level.bounds = new short[7][4];

                     for(int i = 0; i < this.level.bounds.length; ++i) {
                        this.computeFrameRect(screenWidth / 2, screenHeight / 2, this.menuSprites, 0, this.level.bounds[i], i);
                     }
                     break;
                  }

                  // Keys are ignored while the level is busy; -9 and -6 open the in-game menu with
                  // level.ready false, so paint draws the menu over the game.
                  if (key != 0 && !this.level.isBusy()) {
                     switch(key) {
                     case -9:
                     case -6:
                        this.level.ready = false;
                        this.loadFrame(20, this.overlaySprites, false);
                        this.loadFrame(9, this.menuSprites, true);
                        this.level.bounds = new short[5][4];

                        for(int i = 0; i < this.level.bounds.length; ++i) {
                           this.computeFrameRect(screenWidth / 2, screenHeight / 2, this.menuSprites, 0, this.level.bounds[i], i);
                        }

                        this.handleCommand(this.runMenu(StringSplitter.split(this.texts[1], '\\'), 0, -1, -1, true));
                        this.level.ready = true;
                     }
                  }
                  break;
               case STATE_EXIT:
                  key = this.pollKey();
                  // On the exit screen -7 returns to the main menu and -6 quits.
                  if (key == -7) {
                     this.screenState = 100;
                     if (this.level.noSavedGame) {
                        this.menuSelection = 1;
                     } else {
                        this.menuSelection = 0;
                     }
                  } else if (key == -6) {
                     this.stopped = true;
                     CatMID.quitGame();
                     break;
                  }

                  this.refresh();
               }
            }

            long now;
            // Frames are paced to about 50 ms; e.g. 15 ms of work leaves a sleep of 50 - 15 - 10 =
            // 25 ms.
            if ((now = System.currentTimeMillis()) - lastTime < 50L) {
               try {
                  Thread.sleep(50L - (now - lastTime) - 10L);
               } catch (Exception e) {
               }
            }

            lastTime = System.currentTimeMillis();
            ++this.frameCounter;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Blocks on a scrolling text screen, moving menuSelection through rows without wrap, until -8,
    * -7 or -5 restores returnState.
    */
   private void waitForInput(int rows, byte returnState) {
      this.scrollRows = rows;
      this.menuSelection = 0;
      this.frameCounter = 0;
      this.refresh();

      while(true) {
         int key;
         if ((key = this.pollKey()) != 0) {
            this.menuSelection = this.navigate(this.menuSelection, rows, key, 2);
            switch(key) {
            case -8:
            case -7:
            case -5:
               this.screenState = returnState;
               if (this.level.noSavedGame) {
                  this.menuSelection = 1;
               }

               this.resetInput();
               this.level.hudTimer = 127;
               return;
            default:
               this.refresh();
            }
         }

         ++this.frameCounter;
         this.pause(50);
      }
   }

   /**
    * Commands are item indices from runMenu, with -1 for cancel. Their meaning depends on
    * screenState: in the game, 3 is help and 4 is save and quit; on the main menu, 3 is the
    * collection screen and 4 is help.
    */
   private void handleCommand(int command) {
      switch(command) {
      case -1:
         if (this.screenState == 100) {
            this.screenState = STATE_EXIT;
            this.endText = StringSplitter.wrapText(this.getString(8, 0), screenWidth - 20, font);
            this.resetInput();
         } else {
            this.level.stopSound();
            this.level.ready = true;
         }
         break;
      case 0:
         if (this.screenState == STATE_PLAY) {
            this.level.stopSound();
            this.level.ready = true;
         } else {
            this.screenState = STATE_PLAY;
            this.level.ready = true;
            // If continueGame fails, a new game is started instead; if that also fails, the
            // loading overlay is reloaded.
            if (!this.level.continueGame(this.screenState == STATE_PLAY)) {
               this.loadFrame(1, this.overlaySprites, true);
               if (this.level.startNewGame()) {
                  this.screenState = STATE_PLAY;
                  return;
               }

               this.loadFrame(1, this.overlaySprites, true);
            }
         }
         break;
      case 1:
         if (this.screenState == STATE_PLAY) {
            this.level.ready = true;
            if (this.waitForSoftKey(13) == -7) {
               this.level.restartLevel();
            } else {
               this.showGameMenu();
            }
         } else if (!this.level.noSavedGame && this.waitForSoftKey(11) == -7) {
            this.screenState = STATE_PLAY;
            this.collectionEmpty = true;
            this.level.ready = true;
            if (this.level.startNewGame()) {
               this.screenState = STATE_PLAY;
            } else {
               this.showMessage(this.splitField(this.texts[4], 3), null);
            }
         } else if (this.level.noSavedGame) {
            this.screenState = STATE_PLAY;
            this.level.ready = true;
            if (this.level.startNewGame()) {
               this.screenState = STATE_PLAY;
            } else {
               this.showMessage(this.splitField(this.texts[4], 3), null);
            }
         }
         break;
      case 2:
         // Sound is toggled, and in the game the in-game menu is reopened so the changed label
         // shows.
         this.level.soundOn = !this.level.soundOn;
         if (!this.level.soundOn) {
            this.level.stopSound();
         } else {
            this.level.playSound(0, -1);
         }

         if (this.screenState == STATE_PLAY) {
            this.handleCommand(this.runMenu(StringSplitter.split(this.texts[1], '\\'), 0, -1, -1, true));
         }
         break;
      case 3:
         if (this.screenState == STATE_PLAY) {
            this.loadFrame(7, this.overlaySprites, true);
            byte previousState = this.screenState;
            this.screenState = 4;
            int rows;
            // Scroll rows are lines beyond what fits, plus 5; e.g. 40 lines, with 22 fitting on a
            // 320-pixel screen at line height 14, give 23.
            if ((rows = this.helpLines.length + 5 - screenHeight / this.lineHeight) < 0) {
               rows = 0;
            }

            this.waitForInput(rows, previousState);
            this.loadFrame(20, this.overlaySprites, true);
            // Pressing -6 again reopens the in-game menu when the help screen closes.
            this.keyPressed(-6);
         } else {
            this.screenState = 3;
            this.collectionEmpty = true;

            // The collection screen shows the empty message unless some item count is above zero.
            for(int i = 0; i < this.level.itemCounts.length; ++i) {
               if (this.level.itemCounts[i] > 0) {
                  this.collectionEmpty = false;
                  break;
               }
            }

            if (this.collectionEmpty) {
               this.endText = StringSplitter.wrapText(this.getString(9, 0), screenWidth - 20, font);
            }

            this.loadFrame(18, this.overlaySprites, true);
         }
         break;
      case 4:
         if (this.screenState == STATE_PLAY) {
            if (this.waitForSoftKey(12) == -7) {
               // Returns to the main menu only when saveGame succeeds; otherwise the game stays in
               // play.
               if (this.level.saveGame(true)) {
                  this.loadFrame(20, this.overlaySprites, false);
                  this.loadFrame(8, this.menuSprites, true);
                  this.level.bounds = new short[7][4];

                  for(int i = 0; i < this.level.bounds.length; ++i) {
                     this.computeFrameRect(screenWidth / 2, screenHeight / 2, this.menuSprites, 0, this.level.bounds[i], i);
                  }

                  this.level.playSound(0, -1);
                  this.screenState = 100;
               }
            } else {
               this.handleCommand(this.runMenu(StringSplitter.split(this.texts[1], '\\'), 0, -1, -1, true));
            }
         } else {
            byte previousState = this.screenState;
            this.screenState = 4;
            this.loadFrame(7, this.overlaySprites, true);
            int rows;
            if ((rows = this.helpLines.length + 5 - screenHeight / this.lineHeight) < 0) {
               rows = 0;
            }

            this.waitForInput(rows, previousState);
            this.loadFrame(20, this.overlaySprites, true);
         }
         break;
      case 5:
         byte previousState = this.screenState;
         this.screenState = 5;
         this.aboutLines = StringSplitter.wrapText(this.texts[2], screenWidth - 45, font);

         // a trailing '@' is replaced by the application version
         for(int i = 0; i < this.aboutLines.length; ++i) {
            this.aboutLines[i] = this.aboutLines[i].trim();
            if (this.aboutLines[i].endsWith("@")) {
               // The version comes from midlet.getVersion().
               this.aboutLines[i] = this.aboutLines[i].substring(0, this.aboutLines[i].length() - 1) + this.midlet.getVersion();
            }
         }

         this.loadFrame(7, this.overlaySprites, true);
         int rows;
         if ((rows = this.aboutLines.length + 5 - screenHeight / this.lineHeight) < 0) {
            rows = 0;
         }

         this.waitForInput(rows, previousState);
         this.loadFrame(20, this.overlaySprites, true);
         break;
      case 6:
         if (this.screenState == STATE_PLAY) {
            return;
         }

         // Command 6 is ignored in the game and opens the exit screen from menus.
         this.screenState = STATE_EXIT;
         this.endText = StringSplitter.wrapText(this.getString(8, 0), screenWidth - 20, font);
         this.resetInput();
      }

   }

   /**
    * Draws the menu background, the screen frame for the current selection and a cursor at part 0
    * of that frame, using frame 9 on the main menu and 7 otherwise. Item labels go at the
    * rectangles in level.bounds. With sound on, item 2 shows texts[7] instead, and item 0 is left
    * out when there is no saved game.
    */
   private void drawMainScreen(Graphics g) {
      short[] cursorRect = new short[4];
      g.setColor(189, 189, 197);
      g.fillRect(0, 0, screenWidth, screenHeight);
      this.computeFrameRect(screenWidth / 2, screenHeight / 2, this.menuSprites, 2 + this.menuSelection, cursorRect, 0);
      g.setColor(82, 90, 118);
      this.drawVectorSprite(g, this.overlaySprites, screenWidth / 2, screenHeight / 2, 0, -1);
      this.drawVectorSprite(g, this.menuSprites, screenWidth / 2, screenHeight / 2, 2 + this.menuSelection, -1);
      if (this.screenState == 100) {
         if (this.frameCounter / 4 % 2 == 0) {
            this.drawVectorSprite(g, this.menuSprites, cursorRect[0], cursorRect[1], 9, -1);
         } else {
            this.drawVectorSprite(g, this.menuSprites, cursorRect[0], cursorRect[1], 9, -1);
         }
      } else if (this.frameCounter / 4 % 2 == 0) {
         this.drawVectorSprite(g, this.menuSprites, cursorRect[0], cursorRect[1], 7, -1);
      } else {
         this.drawVectorSprite(g, this.menuSprites, cursorRect[0], cursorRect[1], 7, -1);
      }

      int first = 0;
      if (this.level.noSavedGame) {
         first = 1;
      }

      if (this.menuItems != null) {
         for(int i = first; i < this.level.bounds.length; ++i) {
            if (i == 2 && this.level.soundOn) {
               g.drawString(this.getString(7, 0), this.level.bounds[i][0], this.level.bounds[i][1], 20);
            } else {
               g.drawString(this.menuItems[i], this.level.bounds[i][0], this.level.bounds[i][1], 20);
            }
         }
      }

      g.setColor(134, 96, 93);
      // Over a paused game, the music is stopped while this screen draws; soundPaused makes it
      // restart only once when drawn elsewhere.
      if (this.screenState == STATE_PLAY) {
         g.drawString(this.getString(5, 2), 20, screenHeight - 30, 20);
         this.level.stopSound();
         soundPaused = true;
         g.drawString(this.getString(5, 3), screenWidth - 20, screenHeight - 30, 24);
      } else {
         g.drawString(this.getString(5, 0), 20, screenHeight - 30, 20);
         if (this.level.soundOn && soundPaused) {
            this.level.playSound(0, -1);
            soundPaused = false;
         }

         g.drawString(this.getString(5, 1), screenWidth - 20, screenHeight - 30, 24);
      }
   }

   /**
    * With a positive step, the stripes shrink from 9 pixels, e.g. step 3 gives 9, 6, 3, 0; the
    * transition then ends and the HUD is redrawn. With a negative step, they grow from 1 until
    * past 10 and transitionDir stays set. A step of 0 never ends the loop.
    */
   public final void runTransition(int step) {
      this.transitionDir = (byte)this.level.nextRandom(4);
      if (step > 0) {
         this.transitionPos = 9;

         while(this.transitionPos >= 0) {
            this.level.hudTimer = 127;
            this.refresh();
            this.pause(10);
            this.transitionPos -= step;
         }

         this.transitionDir = -1;
         this.level.hudTimer = 127;
         return;
      }

      this.transitionPos = 1;

      while(this.transitionPos <= 10) {
         this.refresh();
         this.pause(10);
         this.transitionPos -= step;
      }
   }

   public final void paint(Graphics g) {
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      // The modal screen replaces everything else. Anchor 17 centres lines horizontally, and
      // anchors 36 and 40 pin the labels to the bottom-left and bottom-right corners.
      if (this.modal) {
         g.setColor(189, 189, 197);
         g.fillRect(0, 0, screenWidth, screenHeight);
         g.setColor(24320);

         // the last two lines are the soft key labels
         for(int i = 0; i < this.modalLines.length - 2; ++i) {
            g.drawString(this.modalLines[i], screenWidth / 2, screenHeight / 2 - 10 + (font.getHeight() + 2) * i, 17);
         }

         g.setColor(134, 96, 93);
         g.drawString(this.modalLines[this.modalLines.length - 1], 4, screenHeight - 2, 36);
         g.drawString(this.modalLines[this.modalLines.length - 2], screenWidth - 4, screenHeight - 2, 40);
         return;
      }

      g.setFont(font);
      switch(this.screenState) {
      case 0:
      case 1:
      case 100:
         if (this.overlaySprites.size() > 0) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            this.drawVectorSprite(g, this.overlaySprites, screenWidth / 2, screenHeight / 2, this.frameCounter, -1);
         }

         if (this.screenState == 100) {
            this.drawMainScreen(g);
            break;
         }

         String status;
         if (this.screenState == 0) {
            // State 0 formats field 0 of texts[4] with the frame counter; state 1 blinks field 6
            // on every third frame.
            status = this.formatString(this.splitField(this.texts[4], 0), new String[]{"" + this.frameCounter});
         } else {
            status = this.splitField(this.texts[4], 6);
         }

         if (this.screenState == 1) {
            if (this.frameCounter % 3 == 0) {
               drawShadowText(status, screenWidth / 2 - font.stringWidth(status) / 2, screenHeight - this.lineHeight - 3, g, 3166256, 14737632);
            }
            break;
         }

         drawShadowText(status, 2, screenHeight - this.lineHeight, g, 3166256, 14737632);
         break;
      case 3:
         g.setColor(189, 189, 197);
         g.fillRect(0, 0, screenWidth, screenHeight);
         if (this.collectionEmpty) {
            g.setColor(24320);

            for(int i = 0; i < this.endText.length; ++i) {
               g.drawString(this.endText[i], screenWidth / 2, screenHeight / 2 - 10 + (font.getHeight() + 2) * i, 17);
            }
         } else {
            // Each collected item shows its own part of overlay frame 0.
            for(int i = 0; i < this.level.itemCounts.length; ++i) {
               if (this.level.itemCounts[i] > 0) {
                  this.drawVectorSprite(g, this.overlaySprites, screenWidth / 2, screenHeight / 2, 0, i);
               }
            }

            g.setColor(58, 23, 19);
            g.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
            g.setColor(88, 41, 35);
            g.drawRect(1, 1, screenWidth - 3, screenHeight - 3);
         }

         this.drawVectorSprite(g, this.level.hudSprites, screenWidth / 2 + 32, screenHeight / 2 + 52, 1, 0);
         break;
      case 4:
         this.drawTextBox(g, 25, 10, screenWidth - 20, screenHeight - 40, this.helpLines, this.menuSelection, null);
         this.drawVectorSprite(g, this.level.hudSprites, screenWidth / 2 + (screenWidth - 176) / 2, screenHeight / 2 + (screenHeight - 208) / 2, 1, -1);
         break;
      case 5:
         this.drawTextBox(g, 25, 25, screenWidth - 20, screenHeight - 40, this.aboutLines, this.menuSelection, null);
         this.drawVectorSprite(g, this.level.hudSprites, screenWidth / 2 + (screenWidth - 176) / 2, screenHeight / 2 + (screenHeight - 208) / 2, 1, -1);
         break;
      case STATE_PLAY:
         if (!this.level.ready) {
            this.drawMainScreen(g);
            break;
         }

         this.level.drawLevel(g);
         break;
      case STATE_EXIT:
         g.setColor(189, 189, 197);
         g.fillRect(0, 0, screenWidth, screenHeight);
         g.setColor(24320);

         for(int i = 0; i < this.endText.length; ++i) {
            g.drawString(this.endText[i], screenWidth / 2, screenHeight / 2 - 10 + (font.getHeight() + 2) * i, 17);
         }

         g.setColor(134, 96, 93);
         g.drawString(this.getString(8, 2), 4, screenHeight - 2, 36);
         g.drawString(this.getString(8, 1), screenWidth - 4, screenHeight - 2, 40);
         break;
      default:
         break;
      }

      // The loading bar hides everything drawn above; e.g. a 240-pixel screen at 55% fills (196 *
      // 55) / 100 = 107 pixels.
      if (this.progressPercent > 0 && this.showProgress) {
         int barWidth = screenWidth - 40;
         g.setColor(0);
         g.fillRect(0, 0, screenWidth, screenHeight);
         g.setColor(52, 19, 1);
         g.fillRect(20, screenHeight - 30, barWidth, 2);
         g.setColor(202, 86, 22);
         g.fillRect(22, screenHeight - 30, (barWidth - 4) * this.progressPercent / 100, 2);
      } else if (this.dialogText != null) {
         int dialogX = (screenWidth - this.dialogWidth) / 2;
         short top = this.dialogY;
         int bottom = top + this.dialogHeight;
         this.drawTextBox(g, dialogX, top, this.dialogWidth, this.dialogHeight, this.dialogText, this.menuSelection, this.dialogIcon);
         g.setClip(dialogX, top, this.dialogWidth, this.dialogHeight);
         if (this.dialogOptions != null) {
            // Options start below the wrapped text, and only those above the dialog's bottom edge
            // are drawn.
            int optionY = top + (this.dialogText.length * this.lineHeight + 2);
            int centerX = dialogX + this.dialogWidth / 2;

            for(int i = 0; i < this.dialogOptions.length && optionY < bottom; optionY += this.lineHeight, ++i) {
               int halfWidth = font.stringWidth(this.dialogOptions[i]) / 2;
               drawShadowText(this.dialogOptions[i], centerX - halfWidth, optionY, g, i == this.dialogSelection ? 9568433 : 7340168, 13619151);
               if (i == this.dialogSelection) {
                  this.drawVectorSprite(g, this.menuSprites, centerX - halfWidth - 2, optionY + this.lineHeight / 2, 2, 0);
                  this.drawVectorSprite(g, this.menuSprites, centerX + halfWidth + 2, optionY + this.lineHeight / 2, 2, 1);
               }
            }
         }

         int buttonY = bottom - 2;
         g.setClip(0, 0, screenWidth, screenHeight);
         // Button labels come from texts[5]: field 0 for left, 1 for right and 3 for close. Right
         // and close share the right corner.
         String[] labels = StringSplitter.split(this.texts[5], '\\');
         if ((this.dialogFlags & 7) == 0 && this.frameCounter / 3 % 3 != 0) {
            this.drawVectorSprite(g, this.menuSprites, screenWidth - 1, bottom + 2, 1, 3);
         }

         if ((this.dialogFlags & 4) == 4) {
            this.drawButton(screenWidth - 8, buttonY, g, labels[3], true, 14546333);
         }

         if ((this.dialogFlags & 2) == 2) {
            this.drawButton(screenWidth - 8, buttonY, g, labels[1], true, 14546333);
         }

         if ((this.dialogFlags & 1) == 1) {
            this.drawButton(8, buttonY, g, labels[0], false, 14546333);
         }
      }

      // Stripes repeat every 10 pixels with width transitionPos; e.g. direction 0 with position 6
      // fills x 0-5, 10-15, 20-25 and so on. Directions 2 and 3 start at the far edge.
      if (this.transitionDir >= 0) {
         boolean drawing = true;
         int offset = 0;

         // black stripes every 10 pixels, vertical for directions 0 and 2, horizontal for 1 and 3
         while(drawing) {
            int rectX;
            int rectY;
            int rectWidth;
            int rectHeight;
            switch(this.transitionDir) {
            case 1:
            case 3:
               if (offset + 10 >= screenHeight) {
                  drawing = false;
               }

               rectY = this.transitionDir == 1 ? offset : screenHeight - offset - this.transitionPos;
               rectX = 0;
               rectWidth = screenWidth;
               rectHeight = this.transitionPos;
               break;
            default:
               if (offset + 10 >= screenWidth) {
                  drawing = false;
               }

               rectX = this.transitionDir == 0 ? offset : screenWidth - offset - this.transitionPos;
               rectY = 0;
               rectWidth = this.transitionPos;
               rectHeight = screenHeight;
            }

            g.setColor(0);
            g.fillRect(rectX, rectY, rectWidth, rectHeight);
            offset += 10;
         }
      }
   }

   /**
    * x is the right edge when alignRight is set, else the left edge; the box is the label width
    * plus 8 by lineHeight plus 4, ending at bottom.
    */
   public final void drawButton(int x, int bottom, Graphics g, String label, boolean alignRight, int color) {
      int width = font.stringWidth(label) + 8;
      int height = this.lineHeight + 4;
      if (alignRight) {
         x -= width;
      }

      int top = bottom - height;
      this.drawFrame(x, top, width, height, g, 3, color);
      drawShadowText(label, x + 4, top + 3, g, 4144959, 16777215);
   }

   // sets the color brightened or darkened by delta on each channel
   public final void setColorShade(Graphics g, int color, int delta) {
      int[] channels = new int[]{0, 0, 0};

      for(int i = 0; i < 3; ++i) {
         channels[i] = color >> i * 8 & 255;
         channels[i] += delta;
         channels[i] = Math.min(255, Math.max(0, channels[i]));
      }

      g.setColor(channels[2], channels[1], channels[0]);
   }

   // style bit 1 draws a raised filled box, else a sunken one; bit 2 adds a dark outline
   public final void drawFrame(int x, int y, int width, int height, Graphics g, int style, int color) {
      if ((style & 1) != 0) {
         if ((style & 2) != 0) {
            this.setColorShade(g, color, -120);
            g.drawRect(x - 1, y - 1, width + 1, height + 1);
         }

         g.setColor(color);
         g.fillRect(x, y, width, height);
         this.setColorShade(g, color, 40);
         g.fillRect(x, y + 1, 1, height - 2);
         g.fillRect(x + 1, y, width - 2, 1);
         this.setColorShade(g, color, -60);
         g.fillRect(x + 1, y + height - 1, width - 2, 1);
         g.fillRect(x + width - 1, y + 1, 1, height - 2);
         return;
      }

      g.setColor(12079);
      g.fillRect(x + 1, y + 1, width - 2, height - 2);
      this.setColorShade(g, color, -60);
      g.fillRect(x, y + 1, 1, height - 2);
      g.fillRect(x + 1, y, width - 2, 1);
      this.setColorShade(g, color, 40);
      g.fillRect(x + 1, y + height - 1, width - 2, 1);
      g.fillRect(x + width - 1, y + 1, 1, height - 2);
   }

   /**
    * Clears the held key, repeat and release state, so the next poll returns 0 until a new key is
    * pressed.
    */
   public final void resetInput() {
      this.pendingRelease = 0;
      this.heldKey = 0;
      this.repeatCounter = 0;
      this.repeatDelay = 0;
   }

   // a fresh press is reported once, then the next four polls return -1000 before the key repeats
   public final int pollKey() {
      int key = 0;
      if (this.repeatDelay > 0) {
         --this.repeatDelay;
      }

      if (this.repeatCounter > 0) {
         --this.repeatCounter;
         key = -1000;
      } else if (this.heldKey != 0) {
         key = this.heldKey;
         if (this.repeatCounter < 0) {
            this.repeatCounter = 4;
         }
      }

      if (this.pendingRelease != 0) {
         this.pendingRelease = 0;
         this.heldKey = 0;
         this.repeatCounter = 0;
         this.repeatDelay = 16;
      }

      return key;
   }

   /**
    * Ignores which key was released and only marks the current held key for release, keeping at
    * least an 8-poll delay before a new press gets the first-press pause.
    */
   private void markKeyReleased(int key) {
      if (this.heldKey != 0) {
         this.pendingRelease = -1;
         if (this.repeatDelay <= 0) {
            this.repeatDelay = 8;
         }
      }

   }

   /**
    * Turns the fire key into a soft key by context, applies keyMap, and records the result as the
    * held key. A press during the first loading state only resets frameCounter to 1. Pressing the
    * key already held changes nothing.
    */
   private void handleKeyInput(int key) {
      if (key == -5) {
         key = 53;
      }

      // the fire key acts as a soft key depending on the screen
      if (key == 53 || key == -5) {
         if (this.screenState == STATE_PLAY && this.level.showingText && !this.modal) {
            key = -7;
         } else if (this.screenState != STATE_PLAY && this.level.ready && !this.modal && this.screenState != STATE_EXIT) {
            key = -6;
         } else if (this.screenState == STATE_PLAY && !this.level.ready && !this.modal) {
            key = -6;
         }
      }

      if (this.keyMap != null) {
         for(int i = 0; i < this.keyMap.length; i += 2) {
            if (key == this.keyMap[i]) {
               key = this.keyMap[i + 1];
               break;
            }
         }
      }

      if (this.screenState == 0 && this.frameCounter > 1) {
         this.frameCounter = 1;
         return;
      }

      if (this.heldKey != key) {
         // A new press after a quiet period gets the first-press pause (-1); a key pressed while
         // another is held, or right after a release, repeats at once.
         if (this.heldKey == 0 && this.repeatDelay <= 0) {
            this.repeatCounter = -1;
         } else {
            this.repeatCounter = 0;
         }

         this.heldKey = key;
         this.pendingRelease = 0;
      }
   }

   /**
    * Shows texts[textIndex] as a modal screen until a soft key is pressed, returning only -6 or -7
    * with the two swapped.
    */
   public final int waitForSoftKey(int textIndex) {
      this.modalLines = StringSplitter.wrapText(this.getString(textIndex, -1), screenWidth - 20, font);
      this.modal = true;

      int key;
      do {
         // the soft keys are swapped on this screen
         if ((key = this.pollKey()) == -6) {
            key = -7;
         } else if (key == -7) {
            key = -6;
         }

         this.pause(50);
         this.refresh();
      } while(key != -6 && key != -7);

      this.modal = false;
      return key;
   }

   /**
    * Pausing makes run() idle. In the running game, -6 is queued so the in-game menu is open when
    * the app returns.
    */
   public final void hideNotify() {
      this.paused = true;
      if (this.level != null) {
         this.level.stopSound();
      }

      if (this.screenState == STATE_PLAY && this.level.ready && !this.modal) {
         this.keyPressed(-6);
      }

   }

   public final void showNotify() {
      this.paused = false;
      // Music resumes only outside the loading state 0 and the game.
      if (this.level != null && this.screenState != 0 && this.screenState != STATE_PLAY) {
         this.level.playSound(0, -1);
      }

      if (this.level != null) {
         this.level.hudTimer = 127;
      }

   }

   /**
    * Returns null when the resource cannot be read. The bytes are decoded with the platform's
    * default encoding and split on '\n'. For example, a 10-byte _en.txt file gives a 7-byte string
    * starting at offset 3.
    */
   public final String[] loadTextLines(String path) {
      withoutBom = !path.endsWith("_en.txt") && !path.endsWith("il.txt");

      try {
         byte[] bytes = StringSplitter.readResource(path);
         // _en.txt and il.txt files start with a UTF-8 byte order mark that is skipped
         int length = bytes.length - 3;
         int offset = 3;
         if (withoutBom) {
            offset = 0;
            length += 3;
         }

         String content = new String(bytes, offset, length);
         return StringSplitter.split(content, '\n');
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Opens the in-game menu: level.ready false makes paint draw the menu, and 5 item rectangles
    * are measured from menuSprites frame 0.
    */
   public final void showGameMenu() {
      this.level.ready = false;
      this.stopped = false;
      this.menuSelection = 0;
      this.level.bounds = new short[5][4];

      for(int i = 0; i < this.level.bounds.length; ++i) {
         this.computeFrameRect(screenWidth / 2, screenHeight / 2, this.menuSprites, 0, this.level.bounds[i], i);
      }

      this.handleCommand(this.runMenu(StringSplitter.split(this.texts[1], '\\'), 0, -1, -1, false));
      this.stopped = false;
   }

   /**
    * GameState.inputLock is set only while the key is handled.
    */
   public final void keyPressed(int keyCode) {
      int key = this.translateKey(keyCode);
      GameState.inputLock = true;
      this.handleKeyInput(key);
      GameState.inputLock = false;
   }

   public final void keyReleased(int keyCode) {
      this.markKeyReleased(this.translateKey(keyCode));
   }

   /**
    * Repeats are produced by pollKey's own counter, so platform repeat events only toggle the
    * lock.
    */
   public final void keyRepeated(int keyCode) {
      GameState.inputLock = true;
      GameState.inputLock = false;
   }

   /**
    * Returns the code unchanged whether or not the lock is set.
    */
   public final int translateKey(int keyCode) {
      if (GameState.inputLock) {
         return keyCode;
      }

      return keyCode;
   }
}
