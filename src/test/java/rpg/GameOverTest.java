package rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 16, a lost fight: when the whole party falls, the game is over (gameState 5), then the title. */
public class GameOverTest {
  private static int status() throws Exception {
    return GameHarness.getInt("GameCanvas", "statusCode");
  }

  @Test
  public void thePartyFallsGameOverThenTheTitle() throws Exception {
    GameHarness.newGame();
    Object hero = ((Object[]) GameHarness.get("GameCanvas", "heroes"))[0];
    // Shortcuts: one enemy, and the hero comes to it with 1 hp.
    GameHarness.setIntOf(hero, "hp", 1);
    GameHarness.touchTheWolf();
    GameHarness.waitForScreen(5, 10000);

    // Defend (the fifth command) each turn until the enemy's blow fells the hero.
    for (int turn = 0; GameHarness.getInt("GameCanvas", "screenId") == 5; turn++) {
      assertTrue("felled within five turns", turn < 5);
      GameHarness.waitFor("a turn or the defeat", () -> status() == 0 || status() == 7, 10000);
      if (status() == 7) {
        break;
      }
      while (GameHarness.getInt("GameData", "cursor") != 4) {
        GameHarness.press(GameHarness.DOWN);
      }
      GameHarness.press(GameHarness.FIRE);
      int state = GameHarness.intOf(hero, "direction");
      assertTrue("guarding (5), guarding a blow (8) or felled (7)", state == 5 || state == 8 || state == 7);
    }
    assertEquals(0, GameHarness.intOf(hero, "hp"));
    GameHarness.waitFor("game over", () -> GameHarness.getInt("GameCanvas", "screenId") == 4
        && GameHarness.getInt("GameCanvas", "gameState") == 5, 10000);
    GameHarness.press(GameHarness.FIRE);
    GameHarness.waitForScreen(3, 10000);
  }
}
