package rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 7: cutscenes driven by the cartoon and script tables. The first map's shrine plays cartoon
 * 13 (a shake, a dialog) which leads to cartoon 14 and back to the map with synthesis learnt; on
 * the road a cutscene ends in a battle.
 */
public class CutsceneTest {
  private static void readDialogs(GameHarness.Condition until) throws Exception {
    GameHarness.waitFor("the cutscene ends", () -> {
      if (GameHarness.getInt("GameCanvas", "gameState") == 11) {
        GameHarness.press(GameHarness.FIRE);
      }
      return until.holds();
    }, 20000);
  }

  @Test
  public void aCutscenePlaysAndEndsAndOneStartsABattle() throws Exception {
    GameHarness.newGame();
    GameHarness.holdUntil(GameHarness.DOWN, "the shrine's cutscene", () -> GameHarness.getInt("GameCanvas", "gameState") == 10
        && GameHarness.getInt("Walker", "cartoonIndex") == 13, 5000);
    readDialogs(() -> GameHarness.getInt("GameCanvas", "gameState") == 0 && GameHarness.getInt("GameCanvas", "screenId") == 4
        && GameHarness.get("Walker", "demoParams") == null && !((Boolean) GameHarness.get("GameData", "busy")));
    assertEquals(14, GameHarness.getInt("Walker", "cartoonIndex"));
    assertTrue((Boolean) GameHarness.get("GameCanvas", "hasKeyItem"));
    assertEquals(1, GameHarness.getInt("GameData", "sceneId"));
    assertEquals(200, GameHarness.player("offsetY"));
    // The road's ambush: cartoon 18 ends in a fight (loading, then screen 5).
    GameHarness.placePlayer(120, 140);
    GameHarness.holdUntil(GameHarness.RIGHT, "the road", () -> GameHarness.getInt("GameData", "sceneId") == 2, 5000);
    GameHarness.waitForScreen(4, 10000);
    GameHarness.placePlayer(120, 40);
    GameHarness.holdUntil(GameHarness.UP, "the ambush", () -> GameHarness.getInt("Walker", "cartoonIndex") == 18, 5000);
    readDialogs(() -> GameHarness.getInt("GameCanvas", "screenId") == 5);
    assertEquals(28, GameHarness.getInt("GameCanvas", "stageIndex2"));
  }
}
