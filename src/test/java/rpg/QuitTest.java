package rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Job 20: the title menu's exit entry, and the system menu's quit, end the game loop and destroy
 * the MIDlet.
 */
public class QuitTest {
  /** Confirms the selected exit, then waits until GameMIDlet.quit has run for this MIDlet. */
  private static void confirmAndWaitForQuit() throws Exception {
    // The game's statics stay readable through its class after the emulator drops the MIDlet.
    MIDlet game = MIDletBridge.getCurrentMIDlet();
    Field instance = game.getClass().getDeclaredField("instance");
    instance.setAccessible(true);
    GameHarness.press(GameHarness.FIRE);
    // quit runs once the run loop has ended: notifyDestroyed, then instance = null.
    GameHarness.waitFor("the MIDlet quits", () -> instance.get(null) == null, 10000);
    assertNotSame("the emulator no longer runs the game", game, MIDletBridge.getCurrentMIDlet());
  }

  private static void toTitleMenu() throws Exception {
    GameHarness.waitForScreen(1, 20000);
    GameHarness.press(GameHarness.FIRE);
    GameHarness.waitForScreen(3, 10000);
    GameHarness.waitFor("the menu takes keys", () -> GameHarness.getInt("Phase", "transitionType") == 0, 10000);
  }

  @Test
  public void titleExitAndSystemMenuQuit() throws Exception {
    GameHarness.start();
    toTitleMenu();
    GameHarness.press(GameHarness.LEFT);
    assertEquals("exit", 5, GameHarness.getInt("GameData", "cursor"));
    confirmAndWaitForQuit();

    // Started again, as after a quit on the phone: new game, skip the opening, open the menu.
    GameHarness.restart();
    toTitleMenu();
    GameHarness.press(GameHarness.FIRE);
    GameHarness.waitFor("cartoon 39 plays", () -> GameHarness.getInt("GameCanvas", "screenId") == 4
        && GameHarness.getInt("GameCanvas", "gameState") == 10
        && GameHarness.getInt("Walker", "cartoonIndex") == 39, 15000);
    GameHarness.press(GameHarness.RIGHT_SOFT);
    GameHarness.waitFor("the first map", () -> GameHarness.getInt("GameCanvas", "screenId") == 4
        && GameHarness.getInt("GameCanvas", "gameState") == 0
        && !((Boolean) GameHarness.get("GameData", "busy")), 20000);
    GameHarness.press(GameHarness.LEFT_SOFT);
    GameHarness.waitFor("the menu", () -> GameHarness.getInt("GameCanvas", "gameState") == 2, 5000);
    GameHarness.press(GameHarness.LEFT);
    GameHarness.press(GameHarness.FIRE);
    assertEquals("system menu", 60, GameHarness.getInt("GameCanvas", "cameraY"));
    for (int i = 0; i < 3; i++) {
      GameHarness.press(GameHarness.RIGHT);
    }
    assertEquals("quit tab", 3, GameHarness.getInt("GameCanvas", "tabIndex"));
    assertEquals("quit game", 0, GameHarness.getInt("GameCanvas", "activeTab"));
    confirmAndWaitForQuit();
  }
}
