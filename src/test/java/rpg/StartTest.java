package rpg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 1 and 2: the splash gives way to the sound prompt, and a key goes on to the title menu. */
public class StartTest {
  @Test
  public void splashSoundPromptThenTitleMenu() throws Exception {
    GameHarness.start();
    GameHarness.waitForScreen(1, 20000);
    GameHarness.press(GameHarness.FIRE);
    GameHarness.waitForScreen(3, 10000);
    assertEquals(3, GameHarness.getInt("GameCanvas", "screenId"));
  }
}
