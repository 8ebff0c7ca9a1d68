package rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Job 4: when another screen hides the game (hideNotify, as a call does on a phone), the pause
 * screen (6) shows until a key resumes the game; between the map and a battle the loading screen
 * (7) shows a tip.
 */
public class PauseTest {
  @Test
  public void pauseOnHideThenLoadingScreenBeforeBattle() throws Exception {
    GameHarness.newGame();
    DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    Displayable game = display.getCurrent();
    display.setCurrent(new Form("call"));
    GameHarness.waitForScreen(6, 5000);
    assertEquals(true, GameHarness.get("GameCanvas", "paused"));
    display.setCurrent(game);
    Thread.sleep(500);
    assertEquals("shown again, still paused", 6, GameHarness.getInt("GameCanvas", "screenId"));
    GameHarness.press(GameHarness.FIRE);
    GameHarness.waitForScreen(4, 5000);
    assertEquals(false, GameHarness.get("GameCanvas", "paused"));

    GameHarness.touchTheWolf();
    assertEquals("loading a battle", 5, GameHarness.getInt("GameCanvas", "menuScreenArg"));
    int tip = GameHarness.getInt("GameCanvas", "messageIndex2");
    assertTrue("a tip of 107..112", tip >= 107 && tip <= 112);
    assertTrue(((String[][]) GameHarness.get("GameCanvas", "textTable"))[76][tip].startsWith("提示"));
    GameHarness.waitForScreen(5, 20000);
  }
}
