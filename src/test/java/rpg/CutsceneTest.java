package rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 7: cutscenes driven by the cartoon and script tables. The opening, left unskipped, plays
 * cartoon 39 (a message, the elder's walk, a dialog) into 36 and 0 and ends on the first map; on
 * the road a cutscene ends in a battle.
 */
public class CutsceneTest {
  /** Waits, reading every dialog page with fire, until the condition holds. */
  private static void play(GameHarness.Condition until) throws Exception {
    GameHarness.waitFor("the cutscene ends", () -> {
      if (GameHarness.getInt("GameCanvas", "gameState") == 11) {
        GameHarness.press(GameHarness.FIRE);
      }
      return until.holds();
    }, 30000);
  }

  @Test
  public void cutscenesPlayAndEndAndOneStartsABattle() throws Exception {
    GameHarness.start();
    GameHarness.title();
    GameHarness.press(GameHarness.FIRE);
    // Cartoon 39's elder walks down (script opcode 3) before its dialog opens (gameState 11).
    GameHarness.waitFor("the intro dialog", () -> GameHarness.getInt("GameCanvas", "gameState") == 11, 20000);
    assertEquals(39, GameHarness.getInt("Walker", "cartoonIndex"));
    Object elder = ((Object[]) ((Object[]) GameHarness.get("GameCanvas", "actorGroups"))[0])[0];
    // It stops at the first step past y 170 (4 px a step from y 120).
    assertEquals(172, GameHarness.intOf(elder, "offsetY"));
    play(GameHarness::onMap);
    assertEquals(0, GameHarness.getInt("Walker", "cartoonIndex"));
    assertEquals(1, GameHarness.getInt("GameData", "sceneId"));
    // The road's ambush: cartoon 18 ends in a fight (loading, then screen 5).
    GameHarness.placePlayer(120, 140);
    GameHarness.holdUntil(GameHarness.RIGHT, "the road", () -> GameHarness.getInt("GameData", "sceneId") == 2, 5000);
    GameHarness.waitForMap();
    GameHarness.placePlayer(120, 40);
    GameHarness.holdUntil(GameHarness.UP, "the ambush", () -> GameHarness.getInt("Walker", "cartoonIndex") == 18, 5000);
    play(() -> GameHarness.getInt("GameCanvas", "screenId") == 5);
    assertEquals(28, GameHarness.getInt("GameCanvas", "stageIndex2"));
    // Won (one blow an enemy), cartoon 19 plays; a second step on the slot plays 18 no more.
    for (Object enemy : (Object[]) GameHarness.get("GameCanvas", "playerViews")) {
      GameHarness.setIntOf(enemy, "hp", 1);
    }
    for (int i = 0; !GameHarness.onMap(); i++) {
      assertTrue("won and back on the road", i < 200);
      GameHarness.press(GameHarness.FIRE);
    }
    assertEquals(19, GameHarness.getInt("Walker", "cartoonIndex"));
    GameHarness.placePlayer(120, 40);
    GameHarness.holdUntil(GameHarness.UP, "the slot again", () -> GameHarness.getInt("Enemy", "pressedSlot") != -1, 5000);
    GameHarness.waitFor("the step is taken", () -> GameHarness.getInt("Enemy", "pressedSlot") == -1, 5000);
    assertEquals("the ambush played once", 19, GameHarness.getInt("Walker", "cartoonIndex"));
  }
}
