package rpg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

/**
 * The game's shared assets and helpers: the pictures that the screens draw and their loaders,
 * the drawing helpers, the map camera and tile map, random numbers and small maths, the menu
 * cursors, and the scene, cartoon and battle bookkeeping. Every member is static, so callers
 * reach them through GameCanvas.assets and Sprite2.stage too; an instance only runs the loading
 * thread behind loading screen 7.
 *
 * Every picture is /res/dir/name.png (getResource). The directories: 0 start-up pictures, 1 the
 * map and menu set and the item icon sheet (equip), 2 the battle set, 3 traps and effects, 4 hero
 * battle parts, 5 map object kinds, 6 scene objects, 7 map sprite kinds, 8 battle enemies, 9
 * dialog heads, 10 flashes, 11 scene tile sheets and scene pictures, 12 bullets.
 *
 * A scene's tile map is record type 3 of its Data4 script: columns, rows, a count n, n walkable
 * tile ids, then the ground layer and optionally the upper layer, row by row in runs of one id
 * (readLayer; Data4's fixed scene offsets leave no room for a cell a byte). Id 0 is an empty
 * cell, id k draws cell k - 1 of the scene's 16x16 tile sheet, and a negative id draws it
 * mirrored. The enemy rows and the fight lists are /res/data/Data9.
 *
 * It also holds the three save slots (record store "save"), the sound setting and the music,
 * /res/sound/0.wav on the title and /res/sound/1.wav on the map.
 */
public class GameData implements Runnable {

  // ---- pictures

  /** The set that the screen in use draws: the map and menu set, or the battle set. */
  static Image[] images = new Image[21];
  /** Splash picture shown first. */
  static Image titleImage;
  /** Second splash picture on screen 0; on the map, the party panel of the bottom bar. */
  static Image bgImage;
  /** Title menu pictures: [0] the page, [2] the highlight of the chosen save slot. */
  static Image[] backgrounds = new Image[3];
  /** Picture flashed by the intro. */
  static Image introImage;
  /** Loading screen: [0] the runner's frame, [1] the sliding bar, [2] the bar's track. */
  static Image[] logoImages = new Image[3];
  /** Face sheet of the loading screen's runner. */
  static Image[] faceImages = new Image[1];
  /** Save slot pictures of the load and save pages, drawn when set; none ship. */
  static Image[] portraits = new Image[3];
  /** Banner halves of the map messages; [2] is drawn. */
  static Image[] pillImages = new Image[3];
  /** Top strip of the dialog box. */
  static Image bottomBarImage;
  /** Warp arrows, three 16x16 cells. */
  static Image iconImage;
  /** The blinking marker above the player, two 15x14 frames. */
  static Image frameIndex;
  /** Damage digits on the map: 11 glyphs, 0 to 9 and minus. */
  static Image digitImage;
  /** Digit fonts by id; [19] is the 4x5 font of the battle HUD and the bottom bar. */
  static Image[] digitImages = new Image[20];
  /** Dialog heads by head id, loaded as walkers need them. */
  static Image[] headImages = new Image[12];
  /** Scene objects by type, loaded as the scene and its walkers need them. */
  static Image[] objectImages = new Image[50];
  /** Pictures of the map object kinds, by the image id of their frame parts. */
  static Image[] spriteImages = new Image[16];
  /** Pictures of the heroes' battle frames, by the image id of their frame parts. */
  static Image[] partImages = new Image[16];
  /** Battle backdrop 1: [0] still, [1] scrolls with its mirror. */
  static Image[] bgImages = new Image[2];
  /** Battle backdrop 2: [0] scrolls, [1] and [2] stacked below it. */
  static Image[] groundImages = new Image[3];
  /** Battle backdrop 3: [3] the sky, [2] a building, [0] and [1] the flashes. */
  static Image[] skylineImages = new Image[4];
  /** Battle backdrop 4: [1] the sky, [0] the ground. */
  static Image[] cloudImages = new Image[2];
  /** Battle backdrop 5: [0] to [2] animate, [3] below them. */
  static Image[] hillImages = new Image[4];
  /** The scrolling sky of cartoon 34's battle; [0] must be 240 wide. */
  static Image[] skyImages = new Image[6];
  /** Backdrop of cartoon 0, dropped when that cartoon ends. */
  static Image cartoonCache;

  private static Image tileImage;
  private static Image altMapImage;

  // ---- tables

  /** The item table of Data6: [0] index in its category, [1] category, [3] price. */
  static short[][] itemTable;
  /** Data1 table that no live class reads. */
  static short[][] partTable;
  /** Clips of the map object kinds, four per part (Data1). */
  static int[][] partValues;
  /**
   * Battle enemy rows: level, hp, target, power, armor, damage, charge, width, height, kind,
   * picture, gold.
   */
  static short[][] sceneTable;
  /** Enemy rows that each fight type draws from. */
  static byte[][] fightTables;

  // ---- camera and map

  /** Top left of the view in world pixels, on the map and in battle. */
  static int cameraX;
  static int cameraY;
  /** Size of the scene's map in pixels. */
  static int mapWidth = 240;
  static int mapHeight = 240;
  /** Ground layer, [row][column], 16x16 cells. */
  static byte[][] tileMap;
  /** Ids of the tiles one may walk on. */
  static short[] blockedTiles = new short[0];
  /** The scene's map record (type 3), read by loadTables. */
  static short[] cartoonTrack;
  /** The scene's objects (record type 4): type, x, y per object. */
  static short[] sequenceData;

  private static byte[][] upperMap;
  private static int[] dirtyRects = new int[4 * 32];
  private static int dirtyCount;

  // ---- random numbers and maths

  static Random rng = new Random();
  /** 64 * sin of 9-degree steps; entry (i + 10) % 40 is the cosine. */
  static final byte[] sinTable = {0, 10, 20, 29, 38, 45, 52, 57, 61, 63, 64, 63, 61, 57, 52, 45, 38,
      29, 20, 10, 0, -10, -20, -29, -38, -45, -52, -57, -61, -63, -64, -63, -61, -57, -52, -45,
      -38, -29, -20, -10};

  private static final int[] FLIPS = {0, 2, 1, 3};

  // ---- cursors and menus

  /** Cursor of the title menus and the battle command menu. */
  static int cursor;
  /** Choice of the shop's buy, sell and leave bar. */
  static int selection;
  /** Cleared with the counters when the system menu returns to the title. */
  static int selected;
  static int pendingIndex;
  /** Cleared when a key reaches the revive offer. */
  static int pendingState;
  /** Cleared when the in-game menu opens. */
  static int goldAwarded;
  /** Cleared when a battle screen (5 or 9) is entered. */
  static int resetFlag;
  static int gold;

  // ---- battle

  /** Hero chosen to act on: the item user, the skill target. */
  static int activeActor;
  /** Enemy chosen as the target; always one of rowPositions. */
  static int positionValue;
  /** Chosen skill slot of the acting hero; -1 is the plain attack. */
  static int skillIndex = -1;
  /** Enemies still standing, in target order; the dead move to the end. */
  static byte[] rowPositions = {0, 1, 2};
  /** Reward of the enemies beaten in this fight. */
  static int totalDamage;
  /** Which battle backdrop drawBackground paints, 1 to 5. */
  static int bgType;
  /** The bag list of the battle's item phase. */
  static byte[] bagData;

  // ---- scenes and cartoons

  static int sceneId;
  /** Next cartoon of the one that ended; not above 0 enters it. */
  static int cartoonId;
  static int entryId;
  /** Set to 0 by a new game; no live code reads it. */
  static int bankIndex;
  /** Frames painted on the map. */
  static int frameCount;
  /** True while the loading thread runs. */
  static boolean busy;

  private static int loadScreen;

  /** Loads for screen loadScreen on the thread that startScreen starts. */
  public void run() {
    try {
      if (loadScreen == 4) {
        GameCanvas.loadSceneResources();
      } else {
        GameCanvas.loadFightResources();
      }
    } finally {
      busy = false;
    }
  }

  /** Starts loading screen 4 (a scene) or 5 and 9 (a fight); busy stays true until done. */
  static void startScreen(int id) {
    busy = true;
    loadScreen = id;
    new Thread(new GameData()).start();
  }

  // ---- paths and loaders

  static String getResource(int dir, String name) {
    return "/res/" + dir + "/" + name + ".png";
  }

  /** Picture id of directory dir, or null when it cannot be read. */
  static Image loadImage(int id, int dir) {
    return picture(dir, String.valueOf(id));
  }

  private static Image picture(int dir, String name) {
    try {
      return Image.createImage(getResource(dir, name));
    } catch (Exception e) {
      System.out.println("load image er : " + getResource(dir, name) + " " + e);
      return null;
    }
  }

  private static void loadSet(Image[] set, int count, int dir, String prefix) {
    for (int i = 0; i < set.length; i++) {
      set[i] = i < count ? picture(dir, prefix + i) : null;
    }
  }

  /** Start-up pictures: splash, title menu, intro, loading screen and digit fonts. */
  static void init() {
    if (titleImage == null) {
      titleImage = picture(0, "title");
      introImage = picture(0, "intro");
      loadSet(backgrounds, 3, 0, "menu");
      loadSet(logoImages, 3, 0, "logo");
      loadSet(faceImages, 1, 0, "face");
      digitImage = picture(0, "digits");
      digitImages[19] = picture(0, "font19");
    }
    bgImage = picture(0, "splash");
  }

  /** Title menu state: cursor and choice back to their first entry. */
  static void resetMenu() {
    cursor = 0;
    selection = 0;
  }

  /** The map and menu set, the map's HUD pictures and the scene's tile sheet. */
  static void loadImages() {
    loadSet(images, 16, 1, "");
    loadSet(pillImages, 3, 1, "pill");
    bottomBarImage = picture(1, "bar");
    bgImage = picture(1, "panel");
    iconImage = picture(1, "icon");
    frameIndex = picture(1, "tip");
    tileImage = picture(11, String.valueOf(sceneId));
  }

  /**
   * The scene's own pictures: its objects, the still picture of scenes 73 and 74 and cartoon
   * 34, and cartoon 0's backdrop. A scene without an object record keeps no objects.
   */
  static void reloadAssets() {
    if (sequenceData != null) {
      for (int i = 0; i < sequenceData.length / 3; i++) {
        int type = Math.abs(sequenceData[i * 3]);
        if (objectImages[type] == null) {
          objectImages[type] = picture(6, String.valueOf(type));
        }
      }
    }
    altMapImage = null;
    if (Walker.cartoonIndex == 34) {
      altMapImage = picture(11, "c34");
    } else if (sceneId == 73 || sceneId == 74) {
      altMapImage = picture(11, "a" + sceneId);
    }
    if (Walker.cartoonIndex == 0 && cartoonCache == null) {
      cartoonCache = picture(11, "c0");
    }
  }

  /**
   * Builds the scene's tile map from its map record (a scene without one has no tiles and is as
   * large as its still picture), reads the enemy tables once, and loads the pictures of the map
   * object kinds that Data1 has just described.
   */
  static void loadTables() {
    short[] map = cartoonTrack;
    tileMap = null;
    upperMap = null;
    dirtyCount = 0;
    if (map == null) {
      blockedTiles = new short[0];
      mapWidth = altMapImage != null ? altMapImage.getWidth() : 240;
      mapHeight = altMapImage != null ? altMapImage.getHeight() : 240;
    } else {
      int cols = map[0];
      int rows = map[1];
      blockedTiles = new short[map[2]];
      System.arraycopy(map, 3, blockedTiles, 0, blockedTiles.length);
      tileMap = new byte[rows][cols];
      int p = readLayer(map, 3 + blockedTiles.length, tileMap);
      if (p < map.length) {
        upperMap = new byte[rows][cols];
        readLayer(map, p, upperMap);
      }
      mapWidth = cols << 4;
      mapHeight = rows << 4;
    }
    if (sceneTable == null) {
      readFightTables();
    }
    if (Monster2.frameParts != null) {
      for (int kind = 0; kind < Monster2.frameParts.length; kind++) {
        loadSpriteImages(kind);
      }
    }
  }

  /**
   * Fills layer from the map record's runs at p, row by row: a short a run, the count of its cells
   * in the high byte and their tile id in the low byte. Returns the index after the runs.
   */
  private static int readLayer(short[] map, int p, byte[][] layer) {
    int cols = layer[0].length;
    for (int cell = 0; cell < layer.length * cols; p++) {
      for (int n = map[p] >> 8 & 0xFF; n > 0; n--, cell++) {
        layer[cell / cols][cell % cols] = (byte) map[p];
      }
    }
    return p;
  }

  /** Data9: B rows of B shorts (sceneTable), then B lists of B bytes (fightTables). */
  private static void readFightTables() {
    try {
      DataInputStream is = new DataInputStream("".getClass().getResourceAsStream("/res/data/Data9"));
      sceneTable = new short[is.readByte()][];
      for (int i = 0; i < sceneTable.length; i++) {
        sceneTable[i] = new short[is.readByte()];
        for (int j = 0; j < sceneTable[i].length; j++) {
          sceneTable[i][j] = is.readShort();
        }
      }
      fightTables = new byte[is.readByte()][];
      for (int i = 0; i < fightTables.length; i++) {
        fightTables[i] = new byte[is.readByte()];
        is.readFully(fightTables[i]);
      }
      is.close();
    } catch (Exception e) {
      System.out.println("load fight tables er : " + e);
    }
  }

  /** Pictures the frames of map sprite kind kind use (kinds 26 to 33 draw scene objects). */
  static void loadKind(int kind) {
    if (kind >= 26 && kind <= 33) {
      return;
    }
    loadParts(Walker.frameTable[kind], Walker.frameImages, 7);
  }

  /**
   * Pictures the frames of map object kind kind use. The first scene places its objects before
   * Data1 is read; with no table yet this waits for loadTables, which loads every kind (map items
   * load none of their own).
   */
  static void loadSpriteImages(int kind) {
    if (Monster2.frameParts == null) {
      return;
    }
    loadParts(Monster2.frameParts[kind], spriteImages, 5);
  }

  /** The pictures of directory dir that frames name (four shorts a part, image id first). */
  private static void loadParts(short[][] frames, Image[] into, int dir) {
    for (int f = 0; f < frames.length; f++) {
      for (int p = 0; p + 3 < frames[f].length; p += 4) {
        int id = Math.abs(frames[f][p]);
        if (into[id] == null) {
          into[id] = picture(dir, String.valueOf(id));
        }
      }
    }
  }

  /** The picture that enemy row column 10 names, for the enemy kind of column 9. */
  static void setMapOrigin(int kind, int image) {
    if (BattleUnit.frameImages[image] == null) {
      BattleUnit.frameImages[image] = picture(8, String.valueOf(image));
    }
  }

  /**
   * Ends a fight's loading: the battle set, backdrops, hero parts, effect pictures and fresh
   * battle state, in phase 1 where the turn gauges fill (the phase the last fight ended in, 6
   * results, 7 defeat or 8 escape, has no way on).
   */
  static void finishLoad() {
    loadSet(images, 21, 2, "");
    loadSet(bgImages, 2, 2, "bg");
    loadSet(groundImages, 3, 2, "ground");
    loadSet(skylineImages, 4, 2, "skyline");
    loadSet(cloudImages, 2, 2, "cloud");
    loadSet(hillImages, 4, 2, "hill");
    loadSet(skyImages, 6, 2, "sky");
    loadSet(partImages, partImages.length, 4, "");
    FlashEffect.loadEffectImages();
    Combat.setPhase(1);
    cursor = 0;
    skillIndex = -1;
    activeActor = 0;
    positionValue = rowPositions[0];
    totalDamage = 0;
    bagData = null;
  }

  /** Keeps the battle phase's data at hand: the bag phase (5) lists Enemy.ringSlots, counted anew. */
  static void setMenuMode(int mode) {
    if (mode == 5) {
      bagData = Enemy.ringSlots;
      Enemy.weaponCount = Enemy.countSlots(Enemy.ringSlots);
    }
  }

  /** Lets the collector take what the previous scene or cartoon left. */
  static void clearCache() {
    System.gc();
  }

  /** Resets what a new game must not inherit from the last one. */
  static void resetTools() {
    resetMenu();
    gold = 0;
    skillIndex = -1;
    activeActor = 0;
    positionValue = 0;
    totalDamage = 0;
    cartoonId = 0;
    frameCount = 0;
    playTime = 0;
  }

  /** A new game's mode 3; no live code reads a mode. */
  static void setMode(int mode) {
  }

  /** Sets the game's counters (frames, battle reward) to value. */
  static void setSceneFlag(int value) {
    frameCount = value;
    totalDamage = value;
  }

  /**
   * A new game state starts its choice bar at the first entry; the smelting (7) and synthesis
   * (16) screens build their lists as they open.
   */
  static void selectMenu(int state) {
    selection = 0;
    if (state == 7) {
      SmeltScreen.openWeaponPage();
    } else if (state == 16) {
      SmeltScreen.openMaterialPage();
    }
  }

  /** A new menu page starts its choice bar at the first entry. */
  static void setSelection(int row) {
    selection = 0;
  }

  /** Leaving the in-game menu: its choice bar and cursor start at the top next time. */
  static void resetData() {
    resetMenu();
  }

  // ---- cursors

  /** Previous entry of the cursor, from min round to max. */
  static void navigate(int min, int max) {
    cursor = cursor > min ? cursor - 1 : max;
  }

  /** Next entry of the cursor, from max round to min. */
  static void navigateBack(int max, int min) {
    cursor = cursor < max ? cursor + 1 : min;
  }

  /** Previous standing enemy of rowPositions[min..max] as the target. */
  static void stepUp(int max, int min) {
    int k = targetRow(max);
    cursor = k > min ? k - 1 : max;
    positionValue = rowPositions[cursor];
  }

  /** Next standing enemy of rowPositions[min..max] as the target. */
  static void stepDown(int max, int min) {
    int k = targetRow(max);
    cursor = k < max ? k + 1 : min;
    positionValue = rowPositions[cursor];
  }

  private static int targetRow(int max) {
    for (int k = 0; k <= max && k < rowPositions.length; k++) {
      if (rowPositions[k] == positionValue) {
        return k;
      }
    }
    return 0;
  }

  /** Next hero as activeActor, from max round to min. */
  static void incCursor(int min, int max) {
    activeActor = activeActor < max ? activeActor + 1 : min;
  }

  /** Previous hero as activeActor, from min round to max. */
  static void decCursor(int min, int max) {
    activeActor = activeActor > min ? activeActor - 1 : max;
  }

  /** Shop bar one entry left, stopping at min. */
  static void setBackMode(int min) {
    selection = selection > min ? selection - 1 : min;
  }

  /** Shop bar one entry right, stopping at max. */
  static void setForwardMode(int max) {
    selection = selection < max ? selection + 1 : max;
  }

  /** Takes a beaten enemy out of the standing ones; it moves to the end of rowPositions. */
  static void removeTarget(int unit) {
    for (int k = 0; k < rowPositions.length; k++) {
      if (rowPositions[k] == unit) {
        System.arraycopy(rowPositions, k + 1, rowPositions, k, rowPositions.length - k - 1);
        rowPositions[rowPositions.length - 1] = (byte) unit;
        return;
      }
    }
  }

  // ---- random numbers and maths

  /** Random number from min to max, both included. */
  static int randomInt(int min, int max) {
    return min + (rng.nextInt() >>> 1) % (max - min + 1);
  }

  static int sqrt(int n) {
    if (n <= 0) {
      return 0;
    }
    int x = n;
    int y = (x + 1) >> 1;
    while (y < x) {
      x = y;
      y = (x + n / x) >> 1;
    }
    return x;
  }

  static long power(int base, int exponent) {
    long result = 1;
    for (int i = 0; i < exponent; i++) {
      result *= base;
    }
    return result;
  }

  /** sinTable index whose sine and cosine point the most along (dx, dy). */
  static int angleIndex(int dx, int dy) {
    int best = 0;
    int bestDot = Integer.MIN_VALUE;
    for (int i = 0; i < sinTable.length; i++) {
      int dot = dx * sinTable[i] + dy * sinTable[(i + 10) % 40];
      if (dot > bestDot) {
        bestDot = dot;
        best = i;
      }
    }
    return best;
  }

  // ---- camera and map

  static int toScreenX(int x) {
    return x - cameraX;
  }

  static int toScreenY(int y) {
    return y - cameraY;
  }

  /** Keeps the view inside the map. */
  static void refreshCamera() {
    cameraX = Math.max(0, Math.min(cameraX, mapWidth - 240));
    cameraY = Math.max(0, Math.min(cameraY, mapHeight - 240));
  }

  /** True when a box centred on x with its bottom at y, w by h, reaches into the view. */
  static boolean isOnScreen(int x, int y, int w, int h) {
    int left = toScreenX(x) - (w >> 1);
    int top = toScreenY(y) - h;
    return left < 240 && left + w > 0 && top < 240 && top + h > 0;
  }

  /** True when every tile under box (x, y, w, h) is walkable; with no tile map nothing blocks. */
  static boolean collides(int[] box) {
    if (tileMap == null) {
      return true;
    }
    if (box[0] < 0 || box[1] < 0) {
      return false;
    }
    int lastRow = (box[1] + box[3] - 1) >> 4;
    int lastCol = (box[0] + box[2] - 1) >> 4;
    for (int r = box[1] >> 4; r <= lastRow; r++) {
      for (int c = box[0] >> 4; c <= lastCol; c++) {
        if (r >= tileMap.length || c >= tileMap[r].length || !isWalkable(tileMap[r][c])) {
          return false;
        }
      }
    }
    return true;
  }

  private static boolean isWalkable(byte tile) {
    int id = Math.abs(tile);
    for (int i = 0; i < blockedTiles.length; i++) {
      if (blockedTiles[i] == id) {
        return true;
      }
    }
    return false;
  }

  /** True when box (x, y, w, h) meets the bottom 16 pixels of a standing scene object. */
  static boolean blocksBox(int[] box) {
    if (sequenceData == null) {
      return false;
    }
    for (int i = 0; i < sequenceData.length / 3; i++) {
      int type = sequenceData[i * 3];
      Image img = objectImages[Math.abs(type)];
      if (img == null || type == 37 || type == 38 || type == 39 || type == 43 || type == 45) {
        continue;
      }
      int x = sequenceData[i * 3 + 1];
      int bottom = sequenceData[i * 3 + 2] + img.getHeight();
      if (box[0] < x + img.getWidth() && box[0] + box[2] > x && box[1] < bottom
          && box[1] + box[3] > bottom - 16) {
        return true;
      }
    }
    return false;
  }

  /** Marks the world box from (left, top) to (right, bottom) where an actor stands. */
  static void drawFrame(int left, int top, int right, int bottom) {
    if (dirtyCount < dirtyRects.length >> 2) {
      dirtyRects[dirtyCount * 4] = left;
      dirtyRects[dirtyCount * 4 + 1] = top;
      dirtyRects[dirtyCount * 4 + 2] = right;
      dirtyRects[dirtyCount * 4 + 3] = bottom;
      dirtyCount++;
    }
  }

  /** Both tile layers of the view. */
  static void drawMap(Graphics g) {
    g.setClip(0, 0, 240, 240);
    g.setColor(0);
    g.fillRect(0, 0, 240, 240);
    drawTiles(g, tileMap, cameraX, cameraY, cameraX + 239, cameraY + 239);
    drawTiles(g, upperMap, cameraX, cameraY, cameraX + 239, cameraY + 239);
  }

  /** The still picture of scenes 73 and 74 and cartoon 34. */
  static void drawAltMap(Graphics g) {
    g.setClip(0, 0, 240, 240);
    g.setColor(0);
    g.fillRect(0, 0, 240, 240);
    if (altMapImage != null) {
      g.drawImage(altMapImage, -cameraX, -cameraY, 20);
    }
  }

  /** Cartoon 0's backdrop, while it is loaded. */
  static void drawBackdrop(Graphics g) {
    if (cartoonCache != null) {
      g.setClip(0, 0, 240, 240);
      g.drawImage(cartoonCache, -cameraX, -cameraY, 20);
    }
  }

  /** The upper layer again over the boxes that drawFrame marked, so actors stand behind it. */
  static void drawLayers(Graphics g) {
    g.setClip(0, 0, 240, 240);
    for (int i = 0; i < dirtyCount; i++) {
      drawTiles(g, upperMap, dirtyRects[i * 4], dirtyRects[i * 4 + 1], dirtyRects[i * 4 + 2],
          dirtyRects[i * 4 + 3]);
    }
    dirtyCount = 0;
  }

  /** The map has no overlay of GameData's own; no build shows one. */
  static void drawHud(Graphics g) {
  }

  private static void drawTiles(Graphics g, byte[][] layer, int left, int top, int right, int bottom) {
    if (layer == null || tileImage == null) {
      return;
    }
    int perRow = tileImage.getWidth() >> 4;
    for (int r = Math.max(0, top >> 4); r <= (bottom >> 4) && r < layer.length; r++) {
      for (int c = Math.max(0, left >> 4); c <= (right >> 4) && c < layer[r].length; c++) {
        int id = layer[r][c];
        if (id != 0) {
          int cell = Math.abs(id) - 1;
          g.drawRegion(tileImage, (cell % perRow) << 4, (cell / perRow) << 4, 16, 16,
              id < 0 ? 2 : 0, (c << 4) - cameraX, (r << 4) - cameraY, 20);
        }
      }
    }
  }

  /** Scene object i of sequenceData, its top left at (x, y); a negative type is mirrored. */
  static void drawSequenceEntry(Graphics g, int i) {
    int type = sequenceData[i * 3];
    Image img = objectImages[Math.abs(type)];
    if (img != null) {
      drawRegion(g, 0, 0, img.getWidth(), img.getHeight(), toScreenX(sequenceData[i * 3 + 1]),
          toScreenY(sequenceData[i * 3 + 2]), type < 0 ? 1 : 0, img, true);
    }
  }

  // ---- drawing helpers

  /** Region (sx, sy, w, h) of img with its top left at (x, y). */
  static void drawRegion(Graphics g, int sx, int sy, int w, int h, int x, int y, Image img) {
    g.drawRegion(img, sx, sy, w, h, 0, x, y, 20);
  }

  /**
   * Region (sx, sy, w, h) of img at (x, y), flip 0 none, 1 mirrored, 2 upside down, 3 both;
   * clip first resets the clip to the play area.
   */
  static void drawRegion(Graphics g, int sx, int sy, int w, int h, int x, int y, int flip,
      Image img, boolean clip) {
    if (clip) {
      g.setClip(0, 0, 240, 240);
    }
    g.drawRegion(img, sx, sy, w, h, FLIPS[flip & 3], x, y, 20);
  }

  /** Frame frame of a strip of w by h frames, at (x, y). */
  static void drawFrame(Graphics g, int x, int y, int w, int h, int frame, Image img) {
    g.drawRegion(img, frame * w, 0, w, h, 0, x, y, 20);
  }

  /** Region (0, 0, w, h) of img mirrored, at (x, y); the right half of a symmetric panel. */
  static void drawTiled(Graphics g, int x, int y, int w, int h, int anchor, Image img) {
    g.drawRegion(img, 0, 0, w, h, 2, x, y, anchor);
  }

  /** The battle pointer, pointing left at (x, y). */
  static void drawAt(Graphics g, int x, int y) {
    drawRegion(g, 0, 0, 16, 16, x, y, 1, images[6], true);
  }

  /** value in a strip of w by h digit glyphs (0 to 9, then minus), from (x, y). */
  static void drawDigits(Graphics g, int value, int x, int y, int w, int h, Image img) {
    String s = String.valueOf(value);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      drawRegion(g, (c == '-' ? 10 : c - '0') * w, 0, w, h, x + i * w, y, img);
    }
  }

  /** s in color over a shadow one pixel down and right. */
  static void drawText(Graphics g, String s, int x, int y, int anchor, int color, int shadow) {
    g.setColor(shadow);
    g.drawString(s, x + 1, y + 1, anchor);
    g.setColor(color);
    g.drawString(s, x, y, anchor);
  }

  /** s in color, outlined on four sides. */
  static void drawOutlinedString(Graphics g, String s, int x, int y, int anchor, int color,
      int outline) {
    GameCanvas.drawOutlinedText(g, s, color, outline, x, y, anchor, g.getFont());
  }

  /**
   * s in lines lineHeight apart: broken at '\n' and every cols characters, or where the play
   * area ends when cols is not above 0.
   */
  static void drawTextLine(Graphics g, String s, int x, int y, int cols, int color,
      int lineHeight, int anchor) {
    Font font = g.getFont();
    g.setColor(color);
    int start = 0;
    for (int i = 0; i <= s.length(); i++) {
      boolean end = i == s.length() || s.charAt(i) == '\n';
      boolean full = !end && (cols > 0 ? i - start == cols
          : i > start && font.substringWidth(s, start, i - start + 1) > 240 - x);
      if (end || full) {
        g.drawString(s.substring(start, i), x, y, anchor);
        y += lineHeight;
        start = end ? i + 1 : i;
      }
    }
  }

  // ---- save slots

  /** Record store of the saves: record 1 is the slot table, records 2 to 4 hold slots 0 to 2. */
  private static final String SAVE_STORE = "save";

  /** The slot table: [slot * 2] is 1 when the slot holds a game, [slot * 2 + 1] its seconds. */
  static int[] timeSec = new int[6];
  /** Seconds played in the game in progress; GameCanvas.stopTimer adds to it. */
  static int playTime;
  /** Set to 0 by GameCanvas at start-up; no live code reads it. */
  static int saveSlot;
  /** The slot record that canSelect read and setMapIndex puts back. */
  private static byte[] saveData;

  /** A fresh start: no play time, no record read, and the slot table as the store holds it. */
  static void resetGameData() {
    playTime = 0;
    saveData = null;
    loadSave();
  }

  /** Reads the slot table; with no store yet every slot is empty. */
  static void loadSave() {
    for (int i = 0; i < timeSec.length; i++) {
      timeSec[i] = 0;
    }
    byte[] data = readRecord(1);
    if (data != null) {
      try {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        for (int i = 0; i < timeSec.length; i++) {
          timeSec[i] = in.readInt();
        }
        in.close();
      } catch (Exception e) {
        System.out.println("load slot table er : " + e);
      }
    }
  }

  /** True when slot holds a game; its record is kept for setMapIndex. */
  static boolean canSelect(int slot) {
    saveData = timeSec[slot * 2] == 1 ? readRecord(slot + 2) : null;
    return saveData != null;
  }

  /**
   * Clears one part of the game before a loaded record is put back: 0 the heroes, 1 the items
   * and the lists that hold them, 2 the quest latches and task counters, 3 the map flags and the
   * world map's places.
   */
  static void clearSlot(int part) {
    switch (part) {
      case 0:
        for (int i = 0; i < GameCanvas.heroes.length; i++) {
          GameCanvas.heroes[i] = new Monster();
          GameCanvas.heroes[i].level2 = 1;
          GameCanvas.heroes[i].skillLevel = 1;
        }
        break;
      case 1:
        clearItems(GameCanvas.units);
        clearItems(GameCanvas.effects2);
        clearItems(GameCanvas.equipment);
        Enemy.clearSlots();
        Enemy.ringCount = Enemy.weaponCount = Enemy.spareCount = Enemy.bootCount = 0;
        Enemy.amuletCount = Enemy.shieldCount = Enemy.helmCount = Enemy.armorCount = 0;
        Enemy.gloveCount = 0;
        break;
      case 2:
        clearBytes(QuestManager.flags);
        clearBytes(BattleUnit.itemUseCounts);
        GameCanvas.maxSkillIndex = 0;
        break;
      case 3:
        clearBytes(GameCanvas.flags);
        clearBytes(Sprite.buffer);
        for (int i = 0; i < GameCanvas.effects.length; i++) {
          GameCanvas.effects[i] = new Door();
        }
        break;
    }
  }

  private static void clearItems(EffectSlot[] pool) {
    for (int i = 0; i < pool.length; i++) {
      pool[i] = new EffectSlot();
    }
  }

  private static void clearBytes(byte[] a) {
    for (int i = 0; i < a.length; i++) {
      a[i] = 0;
    }
  }

  /**
   * Puts back the game of the record that canSelect read: scene and position, party, items,
   * gold, quests and flags, and the player's pictures (map sprite kind 0), which a new game loads
   * in cartoon 36. entry becomes entryId (0: entered from a save, not a door).
   */
  static void setMapIndex(int entry) {
    entryId = entry;
    if (saveData == null) {
      return;
    }
    try {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(saveData));
      readGame(in);
      in.close();
    } catch (Exception e) {
      System.out.println("load game er : " + e);
    }
    loadKind(0);
    saveData = null;
  }

  /** Writes the game in progress into slot's record; false when the store refuses it. */
  static boolean canEquip(int slot) {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      writeGame(out);
      out.close();
      return writeRecord(slot + 2, bytes.toByteArray());
    } catch (Exception e) {
      System.out.println("save game er : " + e);
    }
    return false;
  }

  /**
   * Marks slot used with the play time so far (the caller restarts the timer) and writes the
   * slot table; false when the store refuses it.
   */
  static boolean hasRoomFor(int slot) {
    GameCanvas.stopTimer();
    timeSec[slot * 2] = 1;
    timeSec[slot * 2 + 1] = playTime;
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      for (int i = 0; i < timeSec.length; i++) {
        out.writeInt(timeSec[i]);
      }
      out.close();
      return writeRecord(1, bytes.toByteArray());
    } catch (Exception e) {
      System.out.println("save slot table er : " + e);
    }
    return false;
  }

  /** Record id of the save store, or null when the store or the record cannot be read. */
  private static byte[] readRecord(int id) {
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore(SAVE_STORE, false);
      return id <= store.getNumRecords() ? store.getRecord(id) : null;
    } catch (Exception e) {
      return null;
    } finally {
      closeStore(store);
    }
  }

  /** Stores data as record id; a new store first gets its four records, empty. */
  private static boolean writeRecord(int id, byte[] data) {
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore(SAVE_STORE, true);
      while (store.getNumRecords() < 4) {
        store.addRecord(new byte[0], 0, 0);
      }
      store.setRecord(id, data, 0, data.length);
      return true;
    } catch (Exception e) {
      System.out.println("save er : " + e);
      return false;
    } finally {
      closeStore(store);
    }
  }

  private static void closeStore(RecordStore store) {
    if (store != null) {
      try {
        store.closeRecordStore();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Record layout: scene (scene id, cartoon id, cartoon index, player x, y, facing, gold); three
   * heroes; the items of units, effects2 and equipment; the item lists, equipGrid and counts; the
   * quests; the flags and the world map.
   */
  private static void writeGame(DataOutputStream out) throws IOException {
    Enemy p = GameCanvas.player;
    int[] scene = {sceneId, cartoonId, Walker.cartoonIndex, p.tileRow, p.offsetY, p.frameCount,
        gold};
    writeInts(out, scene);
    for (int i = 0; i < GameCanvas.heroes.length; i++) {
      Monster h = GameCanvas.heroes[i];
      out.writeBoolean(h.isVisible());
      writeInts(out, new int[] {h.tileCol, h.level2, h.hp, h.maxHp, h.targetIndex, h.armor,
          h.chargeRate, h.baseDamage, h.sceneId, h.defense, h.speed2, h.frameLimit, h.skillId,
          h.cooldown, h.attackPower, h.skillLevel, h.power, h.shield, h.spawnDelay, h.baseLevel,
          h.stageIndex, h.progress, h.getEnergy(), h.getAgility(), h.getFacing(),
          h.getMoveState(), h.getActionPhase(), h.getAnimPhase()});
    }
    writeItems(out, GameCanvas.units);
    writeItems(out, GameCanvas.effects2);
    writeItems(out, GameCanvas.equipment);
    byte[][] lists = itemLists();
    for (int i = 0; i < lists.length; i++) {
      out.write(lists[i]);
    }
    for (int i = 0; i < Enemy.equipGrid.length; i++) {
      out.write(Enemy.equipGrid[i]);
    }
    writeInts(out, new int[] {Enemy.ringCount, Enemy.weaponCount, Enemy.spareCount,
        Enemy.bootCount, Enemy.amuletCount, Enemy.shieldCount, Enemy.helmCount, Enemy.armorCount,
        Enemy.gloveCount});
    out.writeByte(QuestManager.getStep());
    out.write(QuestManager.progress);
    out.write(QuestManager.flags);
    out.write(QuestManager.taskStates);
    out.writeInt(QuestManager.phase);
    out.write(BattleUnit.itemUseCounts);
    out.writeInt(GameCanvas.maxSkillIndex);
    out.write(GameCanvas.moveFlags);
    out.write(GameCanvas.flags);
    out.write(Sprite.buffer);
    out.write(TrapObject.stateBuf);
    out.writeInt(GameCanvas.stageIndex);
    out.writeBoolean(GameCanvas.gameWon);
    out.writeBoolean(GameCanvas.slot0Locked);
    out.writeBoolean(GameCanvas.hasKeyItem);
    out.writeByte(Monster.spawnCount);
    for (int i = 0; i < GameCanvas.effects.length; i++) {
      out.writeBoolean(GameCanvas.effects[i].getState() != -1);
      out.writeBoolean(GameCanvas.effects[i].isMirrored());
    }
  }

  /** Reads what writeGame wrote, in the same order. */
  private static void readGame(DataInputStream in) throws IOException {
    int[] scene = readInts(in);
    sceneId = scene[0];
    cartoonId = scene[1];
    Walker.cartoonIndex = scene[2];
    GameCanvas.player.setPosition(scene[3], scene[4]);
    GameCanvas.player.setFacing(scene[5]);
    gold = scene[6];
    for (int i = 0; i < GameCanvas.heroes.length; i++) {
      Monster h = GameCanvas.heroes[i];
      boolean inParty = in.readBoolean();
      int[] v = readInts(in);
      if (inParty) {
        boolean fast = h.isDoubleSpeed();
        h.init(v[0], v[1], 0, 0, v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11],
            v[12], v[13], v[14], v[15], v[16]);
        h.setDoubleSpeed(fast);
      }
      h.tileCol = v[0];
      h.level2 = v[1];
      h.hp = v[2];
      h.maxHp = v[3];
      h.targetIndex = v[4];
      h.armor = v[5];
      h.chargeRate = v[6];
      h.baseDamage = v[7];
      h.sceneId = v[8];
      h.defense = v[9];
      h.speed2 = v[10];
      h.frameLimit = v[11];
      h.skillId = v[12];
      h.cooldown = v[13];
      h.attackPower = v[14];
      h.skillLevel = v[15];
      h.power = v[16];
      h.shield = v[17];
      h.spawnDelay = v[18];
      h.baseLevel = v[19];
      h.stageIndex = v[20];
      h.progress = v[21];
      h.setEnergy(v[22]);
      h.setAgility(v[23]);
      h.setFacing((byte) v[24]);
      h.setMoveState((byte) v[25]);
      h.setActionPhase((byte) v[26]);
      h.setAnimPhase((byte) v[27]);
    }
    GameCanvas.updateActivePlayers();
    readItems(in, GameCanvas.units);
    readItems(in, GameCanvas.effects2);
    readItems(in, GameCanvas.equipment);
    byte[][] lists = itemLists();
    for (int i = 0; i < lists.length; i++) {
      in.readFully(lists[i]);
    }
    for (int i = 0; i < Enemy.equipGrid.length; i++) {
      in.readFully(Enemy.equipGrid[i]);
    }
    int[] counts = readInts(in);
    Enemy.ringCount = counts[0];
    Enemy.weaponCount = counts[1];
    Enemy.spareCount = counts[2];
    Enemy.bootCount = counts[3];
    Enemy.amuletCount = counts[4];
    Enemy.shieldCount = counts[5];
    Enemy.helmCount = counts[6];
    Enemy.armorCount = counts[7];
    Enemy.gloveCount = counts[8];
    QuestManager.setStep(in.readByte());
    in.readFully(QuestManager.progress);
    in.readFully(QuestManager.flags);
    in.readFully(QuestManager.taskStates);
    QuestManager.phase = in.readInt();
    QuestManager.collectActiveTasks();
    in.readFully(BattleUnit.itemUseCounts);
    GameCanvas.maxSkillIndex = in.readInt();
    in.readFully(GameCanvas.moveFlags);
    in.readFully(GameCanvas.flags);
    in.readFully(Sprite.buffer);
    in.readFully(TrapObject.stateBuf);
    GameCanvas.stageIndex = in.readInt();
    GameCanvas.gameWon = in.readBoolean();
    GameCanvas.slot0Locked = in.readBoolean();
    GameCanvas.hasKeyItem = in.readBoolean();
    byte spawned = in.readByte();
    for (int i = 0; i < GameCanvas.effects.length; i++) {
      boolean placed = in.readBoolean();
      boolean mirrored = in.readBoolean();
      if (placed) {
        short[] t = Door.spawnTable;
        int k = i * 11;
        GameCanvas.effects[i].spawn(t[k], t[k + 1], t[k + 2], t[k + 3], t[k + 4], t[k + 5],
            t[k + 6], t[k + 7], t[k + 8], t[k + 9], t[k + 10]);
        GameCanvas.effects[i].setMirrored(mirrored);
      }
    }
    Monster.spawnCount = spawned;
  }

  /** The eight item lists of Enemy, in save order. */
  private static byte[][] itemLists() {
    return new byte[][] {Enemy.ringSlots, Enemy.weaponSlots, Enemy.bootSlots, Enemy.amuletSlots,
        Enemy.shieldSlots, Enemy.helmSlots, Enemy.armorSlots, Enemy.gloveSlots};
  }

  /** Per item: active, then (when active) its values and flags. */
  private static void writeItems(DataOutputStream out, EffectSlot[] pool) throws IOException {
    for (int i = 0; i < pool.length; i++) {
      EffectSlot s = pool[i];
      out.writeBoolean(s.isActive());
      if (s.isActive()) {
        writeInts(out, new int[] {s.getOriginX(), s.getOriginY(), s.getFrame(), s.getLimit(),
            s.getOffsetY(), s.getLayer(), s.getCellIndex(), s.getKind(), s.getTargetX(),
            s.getTargetY(), s.getTicks(), s.getStepIndex(), s.getRepeatCount(), s.getSpeed(),
            s.getPhase(), s.getDuration(), s.extra, s.state});
        out.writeBoolean(s.isVisible());
      }
    }
  }

  private static void readItems(DataInputStream in, EffectSlot[] pool) throws IOException {
    for (int i = 0; i < pool.length; i++) {
      if (in.readBoolean()) {
        int[] v = readInts(in);
        EffectSlot s = pool[i];
        s.startWithKind(v[0], v[1], v[2], v[3], v[4], 0, v[5], v[6], v[7]);
        s.setTargetX(v[8]);
        s.setTargetY(v[9]);
        s.setTicks(v[10]);
        s.setStepIndex(v[11]);
        s.setRepeatCount(v[12]);
        s.setSpeed(v[13]);
        s.setPhase(v[14]);
        s.setDuration(v[15]);
        s.extra = v[16];
        s.state = v[17];
        s.setVisible(in.readBoolean());
      }
    }
  }

  private static void writeInts(DataOutputStream out, int[] a) throws IOException {
    out.writeByte(a.length);
    for (int i = 0; i < a.length; i++) {
      out.writeInt(a[i]);
    }
  }

  private static int[] readInts(DataInputStream in) throws IOException {
    int[] a = new int[in.readByte()];
    for (int i = 0; i < a.length; i++) {
      a[i] = in.readInt();
    }
    return a;
  }

  // ---- settings and sound

  /** Sound on; the settings page and the system menu switch it. */
  static boolean soundOn;
  /** Choice of the sound prompt at start: 0 on, 1 off. */
  static int soundChoice;

  /** Track in use: 0 the title's, 1 the map's; /res/sound/<track>.wav. */
  private static int track;
  private static javax.microedition.media.Player music;

  /** The title menu: its music in place of the map's. */
  static void playTitleMusic() {
    playTrack(0);
  }

  /** A scene has loaded: the map's music. */
  static void playMapMusic() {
    playTrack(1);
  }

  private static void playTrack(int id) {
    if (track != id || music == null) {
      stopMusic();
      track = id;
      startSound();
    }
  }

  /**
   * Plays the track in use over and over while sound is on. A phone without sound, or a track
   * that cannot be read, leaves the game silent.
   */
  static void startSound() {
    if (!soundOn || music != null) {
      return;
    }
    InputStream is = null;
    try {
      is = "".getClass().getResourceAsStream("/res/sound/" + track + ".wav");
      music = Manager.createPlayer(is, "audio/x-wav");
      music.realize();
      music.prefetch();
      music.setLoopCount(-1);
      music.start();
    } catch (Throwable e) {
      System.out.println("sound er : " + e);
      stopMusic();
      if (is != null) {
        try {
          is.close();
        } catch (IOException ce) {
        }
      }
    }
  }

  /** Stops the music and frees its player. */
  static void stopMusic() {
    if (music != null) {
      try {
        music.close();
      } catch (Throwable e) {
      }
      music = null;
    }
  }

  /** The canvas is hidden: the game pauses and the music stops. */
  static void pauseGame() {
    GameCanvas.paused = true;
    stopMusic();
  }

  /** Back from the pause screen: the game goes on, and the music too while sound is on. */
  static void resumeGame() {
    GameCanvas.paused = false;
    startSound();
  }
}
