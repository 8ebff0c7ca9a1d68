package rpg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 19: the last cartoon (33) leads to the ending screen (gameState 4); any key returns to the
 * title. Cartoon 33 follows the won fight of cartoon 32: the test starts it the way that fight's
 * end does (the pending action run when the closing circle of transition 8 is full).
 */
public class EndingTest {
  @Test
  public void lastCartoonShowsTheEndingThenTheTitle() throws Exception {
    GameHarness.newGame();
    GameHarness.set("Phase", "pendingAction", 33);
    GameHarness.set("Phase", "transitionProgress", 41);
    GameHarness.set("Phase", "transitionType", 8);
    GameHarness.waitFor("cartoon 33", () -> GameHarness.getInt("Walker", "cartoonIndex") == 33, 10000);
    // Its dialog turns with fire, page by page, until the ending shows.
    GameHarness.waitFor("the ending", () -> {
      if (GameHarness.getInt("GameCanvas", "gameState") == 11) {
        GameHarness.press(GameHarness.FIRE);
      }
      return GameHarness.getInt("GameCanvas", "gameState") == 4;
    }, 30000);
    assertEquals(4, GameHarness.getInt("GameCanvas", "screenId"));
    GameHarness.press(GameHarness.LEFT);
    GameHarness.waitForScreen(3, 10000);
  }
}
