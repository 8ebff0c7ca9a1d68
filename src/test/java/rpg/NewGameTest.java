package rpg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 3: the title's new game plays the intro (cartoon 39's message), the right soft key skips
 * the opening cartoon, and the player then walks the first map.
 */
public class NewGameTest {
  @Test
  public void introAndCartoon39ThenTheFirstMap() throws Exception {
    GameHarness.start();
    GameHarness.title();
    GameHarness.press(GameHarness.FIRE);
    GameHarness.waitFor("cartoon 39 shows its intro message", () -> GameHarness.getInt("GameCanvas", "screenId") == 4
        && GameHarness.getInt("GameCanvas", "gameState") == 10 && GameHarness.getInt("Walker", "cartoonIndex") == 39
        && GameHarness.getInt("GameCanvas", "overlayId") == 1, 15000);
    GameHarness.press(GameHarness.RIGHT_SOFT);
    // Skipped before its dialog: cartoon 36 follows at once.
    assertEquals(36, GameHarness.getInt("Walker", "cartoonIndex"));
    GameHarness.waitForMap();
    assertEquals(1, GameHarness.getInt("GameData", "sceneId"));
    assertEquals(120, GameHarness.player("tileRow"));
    assertEquals(208, GameHarness.player("offsetY"));
  }
}
