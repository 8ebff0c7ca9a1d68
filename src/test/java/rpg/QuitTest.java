package rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Job 20: the title menu's exit entry ends the game loop and destroys the MIDlet. (The system
 * menu's quit takes the same way out; SaveLoadTest quits there and starts the game again.)
 */
public class QuitTest {
  @Test
  public void titleExitEndsTheMidlet() throws Exception {
    GameHarness.start();
    GameHarness.title();
    GameHarness.press(GameHarness.LEFT);
    assertEquals("exit", 5, GameHarness.getInt("GameData", "cursor"));
    // The game's statics stay readable through its class after the emulator drops the MIDlet.
    MIDlet game = MIDletBridge.getCurrentMIDlet();
    Field instance = game.getClass().getDeclaredField("instance");
    instance.setAccessible(true);
    GameHarness.press(GameHarness.FIRE);
    // quit runs once the run loop has ended: notifyDestroyed, then instance = null.
    GameHarness.waitFor("the MIDlet quits", () -> instance.get(null) == null, 10000);
    assertNotSame("the emulator no longer runs the game", game, MIDletBridge.getCurrentMIDlet());
  }
}
