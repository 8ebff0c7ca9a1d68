package rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 16, a won fight: touching the map's enemy starts a battle through the loading screen, the
 * hero's gauge fills and opens the command menu, attack picks an enemy and lands damage, and the
 * won fight shows experience, gold and the level-up before the map comes back.
 */
public class BattleTest {
  private static int status() throws Exception {
    return GameHarness.getInt("GameCanvas", "statusCode");
  }

  @Test
  public void touchTheEnemyAttackWinAndBackToTheMap() throws Exception {
    GameHarness.newGame();
    Object hero = ((Object[]) GameHarness.get("GameCanvas", "heroes"))[0];
    Object wolf = ((Object[][]) GameHarness.get("GameCanvas", "actorGroups"))[1][0];
    // Shortcuts: the wolf brings one enemy (not one to three), and the hero lacks one point of
    // experience for level 2.
    GameHarness.setIntOf(hero, "sceneId", GameHarness.intOf(hero, "attackPower") - 1);
    int gold = GameHarness.getInt("GameData", "gold");

    GameHarness.touchTheWolf();
    GameHarness.waitForScreen(5, 10000);
    assertEquals("the gauges fill", 1, status());
    GameHarness.waitFor("the gauge opens the command menu", () -> status() == 0, 10000);

    Object enemy = ((Object[]) GameHarness.get("GameCanvas", "playerViews"))[0];
    boolean landed = false;
    for (int turn = 0; status() == 0; turn++) {
      assertTrue("beaten in four attacks", turn < 4);
      int hp = GameHarness.intOf(enemy, "hp");
      GameHarness.press(GameHarness.FIRE);
      assertEquals("attack: pick the enemy", 4, status());
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the next turn or the result", () -> status() == 0 || status() == 6, 10000);
      landed |= GameHarness.intOf(enemy, "hp") < hp;
    }
    assertTrue("the attack lands damage", landed);
    assertTrue(GameHarness.intOf(enemy, "hp") <= 0);

    assertEquals("won: the result page", 6, status());
    int reward = GameHarness.getInt("GameData", "totalDamage");
    assertTrue("the enemy leaves gold", reward > 0);
    assertEquals(gold + reward, GameHarness.getInt("GameData", "gold"));
    assertTrue("experience", GameHarness.intOf(hero, "energy") > 0);
    assertEquals("level up", 2, GameHarness.intOf(hero, "level2"));
    GameHarness.press(GameHarness.FIRE);
    assertEquals("the level-up page", 1, GameHarness.getInt("GameCanvas", "battleState"));
    GameHarness.press(GameHarness.FIRE);
    GameHarness.waitFor("back on the map", () -> GameHarness.getInt("GameCanvas", "screenId") == 4
        && GameHarness.getInt("GameCanvas", "gameState") == 0, 10000);
    assertFalse("the beaten wolf is gone", GameHarness.intOf(wolf, "visible") == 1);
  }
}
