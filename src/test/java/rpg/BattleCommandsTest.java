package rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 16, the commands of the three heroes: a skill checks its MP cost (too little says so) and
 * spends it, hitting the enemy or healing an ally; an item heals; escape leaves for the map.
 */
public class BattleCommandsTest {
  private static Object[] heroes;

  private static int status() throws Exception {
    return GameHarness.getInt("GameCanvas", "statusCode");
  }

  /** Waits for the next command menu and returns the id of the hero it is for. */
  private static int nextTurn() throws Exception {
    GameHarness.waitFor("a hero's command menu", () -> status() == 0, 15000);
    byte[] active = (byte[]) GameHarness.get("GameCanvas", "activePlayers");
    return active[GameHarness.getInt("Monster", "monsterIndex")];
  }

  /** Moves the command cursor to entry i (0 attack, 1 skill, 3 item, 5 escape) and confirms it. */
  private static void command(int i) throws Exception {
    while (GameHarness.getInt("GameData", "cursor") != i) {
      GameHarness.press(GameHarness.DOWN);
    }
    GameHarness.press(GameHarness.FIRE);
  }

  private static int hp(int hero) throws Exception {
    return GameHarness.intOf(heroes[hero], "hp");
  }

  private static int mp(int hero) throws Exception {
    return GameHarness.intOf(heroes[hero], "defense");
  }

  @Test
  public void skillsAnItemAndEscape() throws Exception {
    GameHarness.newGame();
    heroes = (Object[]) GameHarness.get("GameCanvas", "heroes");
    // Shortcuts: heroes 1 and 2 join as their cartoons make them (Walker), with more hp; a 小还丹
    // (HP +100, item row 0) is gained on the map as the shop gives it, and the fight's bag lists it.
    GameHarness.call(heroes[1], "init", 1, 1, 15, 185, 300, 300, 17, 18, 3, 10, 0, 100, 100, 1, 0, 100, 120, 1, 13);
    GameHarness.call(heroes[2], "init", 2, 1, 15, 247, 300, 300, 12, 12, 5, 15, 0, 150, 150, 2, 0, 100, 90, 1, 25);
    GameHarness.call("Enemy", "addConsumable", (Object) ((short[][]) GameHarness.get("GameData", "itemTable"))[0]);
    GameHarness.touchTheWolf();
    GameHarness.waitForScreen(5, 10000);
    Object enemy = ((Object[]) GameHarness.get("GameCanvas", "playerViews"))[0];
    GameHarness.setIntOf(enemy, "hp", 900);

    boolean healed = false, struck = false, itemUsed = false;
    while (!(healed && struck && itemUsed)) {
      int id = nextTurn();
      if (id == 2 && !healed) {
        // 燕's skill 0 heals an ally for 30 MP; with 29 MP the skill page says it is too little.
        GameHarness.setIntOf(heroes[2], "defense", 29);
        command(1);
        GameHarness.press(GameHarness.FIRE);
        assertEquals("too little MP", 11, status());
        GameHarness.press(GameHarness.FIRE);
        assertEquals("back on the skill page", 3, status());
        GameHarness.setIntOf(heroes[2], "defense", 150);
        GameHarness.setIntOf(heroes[0], "hp", 50);
        GameHarness.press(GameHarness.FIRE);
        assertEquals("pick the ally", 9, status());
        GameHarness.press(GameHarness.UP);
        assertEquals("hero 0", 0, GameHarness.getInt("GameData", "activeActor"));
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor("the heal", () -> hp(0) > 50, 5000);
        assertEquals("heals 45 + 5 a level", 100, hp(0));
        assertEquals("spends its 30 MP", 120, mp(2));
        healed = true;
      } else if (id == 0 && !struck) {
        // 行天's skill 0 strikes the enemy for 20 MP: 30 + 2/3 of his attack, armor ignored.
        int before = GameHarness.intOf(enemy, "hp");
        command(1);
        GameHarness.press(GameHarness.FIRE);
        assertEquals("pick the enemy", 4, status());
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor("the strike", () -> GameHarness.intOf(enemy, "hp") < before, 8000);
        int damage = 30 + GameHarness.intOf(heroes[0], "targetIndex") * 2 / 3;
        int dealt = before - GameHarness.intOf(enemy, "hp");
        assertTrue(dealt + " dealt, " + damage + " or a double one expected", dealt == damage || dealt == 2 * damage);
        assertEquals("spends its 20 MP", 80, mp(0));
        struck = true;
      } else if (!itemUsed) {
        GameHarness.setIntOf(heroes[id], "hp", 20);
        command(3);
        assertEquals("the bag", 5, status());
        GameHarness.press(GameHarness.FIRE);
        assertEquals("pick the hero", 12, status());
        GameHarness.press(GameHarness.FIRE);
        assertEquals("小还丹: HP +100", 100, GameHarness.intOf(heroes[id], "knockback"));
        assertTrue(hp(id) > 20);
        assertEquals("used up", 0, GameHarness.getInt("Enemy", "weaponCount"));
        itemUsed = true;
      } else {
        command(0);
        GameHarness.press(GameHarness.FIRE);
      }
    }

    nextTurn();
    GameHarness.escape();
    assertEquals("escaped", 0, GameHarness.getInt("GameCanvas", "battleState"));
    GameHarness.waitFor("back on the map", () -> GameHarness.getInt("GameCanvas", "screenId") == 4
        && GameHarness.getInt("GameCanvas", "gameState") == 0, 10000);
    assertEquals("the wolf is still there", 1,
        GameHarness.intOf(((Object[][]) GameHarness.get("GameCanvas", "actorGroups"))[1][0], "visible"));
  }
}
