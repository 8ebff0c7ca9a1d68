package rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Job 2: the title menu moves round its six entries; settings turns the sound on and off; help
 * shows its two pages and turns them; about shows its text; the right soft key goes back from each.
 */
public class TitleMenuTest {
  /** Frames of the title menu's pages (GameCanvas.frameCounter). */
  private static final int MENU = 0, SETTINGS = 3, HELP = 4, ABOUT = 5;

  /** Waits until the page change (a Phase transition) is over and the menu takes keys again. */
  private static void waitForPage(int page) throws Exception {
    GameHarness.waitFor("page " + page, () -> GameHarness.getInt("Phase", "transitionType") == 0
        && GameHarness.getInt("GameCanvas", "frameCounter") == page, 10000);
  }

  /** Picks title entry i with the right key from entry 0, and opens it. */
  private static void open(int entry, int page) throws Exception {
    assertEquals(0, GameHarness.getInt("GameData", "cursor"));
    for (int i = 0; i < entry; i++) {
      GameHarness.press(GameHarness.RIGHT);
    }
    assertEquals(entry, GameHarness.getInt("GameData", "cursor"));
    GameHarness.press(GameHarness.FIRE);
    waitForPage(page);
  }

  private static void back() throws Exception {
    GameHarness.press(GameHarness.RIGHT_SOFT);
    waitForPage(MENU);
  }

  /** The pixels of the 240x240 play area as the canvas paints it now. */
  private static int[] screen() throws Throwable {
    Object canvas = GameHarness.get("GameMIDlet", "canvas");
    Method paint = canvas.getClass().getDeclaredMethod("paint", Graphics.class);
    paint.setAccessible(true);
    MethodHandle handle = MethodHandles.lookup().unreflect(paint);
    Image image = Image.createImage(320, 240);
    handle.invoke(canvas, image.getGraphics());
    int[] pixels = new int[240 * 240];
    image.getRGB(pixels, 0, 240, 40, 0, 240, 240);
    return pixels;
  }

  /**
   * How many pixels of the text box (rows 36 to 207, below the title and above the soft key
   * labels) are drawn in the pale text colour; the page background is dark green.
   */
  private static int textPixels(int[] pixels) {
    int n = 0;
    for (int i = 36 * 240; i < 208 * 240; i++) {
      n += (pixels[i] >> 16 & 0xFF) >= 0xB0 ? 1 : 0;
    }
    return n;
  }

  @Test
  public void entriesSettingsHelpAboutAndBack() throws Throwable {
    GameHarness.start();
    GameHarness.waitForScreen(1, 20000);
    GameHarness.press(GameHarness.DOWN);
    GameHarness.press(GameHarness.FIRE);
    GameHarness.waitForScreen(3, 10000);
    waitForPage(MENU);
    assertEquals("sound off", false, GameHarness.get("GameData", "soundOn"));
    // Left from the first entry wraps to the last (exit), right from there back to the first.
    GameHarness.press(GameHarness.LEFT);
    assertEquals(5, GameHarness.getInt("GameData", "cursor"));
    GameHarness.press(GameHarness.RIGHT);
    assertEquals(0, GameHarness.getInt("GameData", "cursor"));
    // A tap released within the frame it was pressed in is still read.
    GameHarness.hold(GameHarness.RIGHT, 0);
    assertEquals(1, GameHarness.getInt("GameData", "cursor"));
    GameHarness.hold(GameHarness.LEFT, 0);
    assertEquals(0, GameHarness.getInt("GameData", "cursor"));

    open(2, SETTINGS);
    assertEquals("the page opens on its first option", 0, GameHarness.getInt("GameData", "cursor"));
    GameHarness.press(GameHarness.FIRE);
    assertEquals("sound on", true, GameHarness.get("GameData", "soundOn"));
    GameHarness.press(GameHarness.DOWN);
    GameHarness.press(GameHarness.FIRE);
    assertEquals("sound off", false, GameHarness.get("GameData", "soundOn"));
    back();

    open(3, HELP);
    int[] page1 = screen();
    GameHarness.press(GameHarness.DOWN);
    assertEquals("page 2", 1, GameHarness.getInt("GameData", "cursor"));
    int[] page2 = screen();
    assertTrue("page 1 shows text", textPixels(page1) > 500);
    assertTrue("page 2 shows text", textPixels(page2) > 500);
    assertFalse("the pages differ", Arrays.equals(page1, page2));
    GameHarness.press(GameHarness.DOWN);
    assertEquals("back to page 1", 0, GameHarness.getInt("GameData", "cursor"));
    back();

    open(4, ABOUT);
    assertTrue("about shows text", textPixels(screen()) > 300);
    back();
    assertEquals(3, GameHarness.getInt("GameCanvas", "screenId"));
  }
}
