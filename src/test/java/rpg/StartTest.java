package rpg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 1: the splash gives way to the sound prompt, whose choice (up/down, then confirm) sets the
 * sound, and the prompt goes on to the title menu.
 */
public class StartTest {
  @Test
  public void splashSoundPromptThenTitleMenu() throws Exception {
    GameHarness.start();
    assertEquals("the splash comes first", 0, GameHarness.getInt("GameCanvas", "screenId"));
    GameHarness.waitForScreen(1, 20000);
    // The prompt starts on "on" (soundChoice 0); down picks "off" and up "on" again.
    assertEquals(0, GameHarness.getInt("GameData", "soundChoice"));
    GameHarness.press(GameHarness.DOWN);
    assertEquals(1, GameHarness.getInt("GameData", "soundChoice"));
    GameHarness.press(GameHarness.UP);
    assertEquals(0, GameHarness.getInt("GameData", "soundChoice"));
    GameHarness.press(GameHarness.FIRE);
    GameHarness.waitForScreen(3, 10000);
    assertEquals("sound on", true, GameHarness.get("GameData", "soundOn"));
  }
}
