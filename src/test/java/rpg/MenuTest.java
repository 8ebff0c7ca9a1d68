package rpg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static rpg.GameHarness.DOWN;
import static rpg.GameHarness.FIRE;
import static rpg.GameHarness.LEFT_SOFT;
import static rpg.GameHarness.RIGHT;
import static rpg.GameHarness.RIGHT_SOFT;
import static rpg.GameHarness.get;
import static rpg.GameHarness.getInt;
import static rpg.GameHarness.intOf;
import static rpg.GameHarness.press;

import org.junit.Test;

/**
 * Job 12: the left soft key on the map opens the in-game menu (gameState 2), whose pages are picked
 * by cameraY: goods (20) with its three tabs, use (30) and discard, equipment (10), skills (40),
 * status (30 with tabIndex 1) and the quest log (50).
 */
public class MenuTest {
  private static int hero(int i, String field) throws Exception {
    return intOf(((Object[]) get("GameCanvas", "heroes"))[i], field);
  }

  /** The bag entry at row of the consumable list (Enemy.ringSlots into GameCanvas.equipment). */
  private static int itemLayer(int row) throws Exception {
    return intOf(((Object[]) get("GameCanvas", "equipment"))[((byte[]) get("Enemy", "ringSlots"))[row]], "layer");
  }

  @Test
  public void goodsEquipmentSkillsStatusAndQuestLog() throws Exception {
    GameHarness.newGame();
    // A fight first, left by escape: the menu's pictures must come back with the map.
    GameHarness.touchTheWolf();
    GameHarness.waitFor("the command menu", () -> getInt("GameCanvas", "statusCode") == 0, 15000);
    GameHarness.escape();
    GameHarness.waitForMap();
    // Hero 0 hurt, so a potion has something to heal.
    GameHarness.setIntOf(((Object[]) get("GameCanvas", "heroes"))[0], "hp", hero(0, "maxHp") - 50);
    // Into the bag as the item shop puts them (Enemy.addConsumable): an item that only works in
    // battle (row 5), then a potion.
    short[][] items = (short[][]) get("GameData", "itemTable");
    GameHarness.call("Enemy", "addConsumable", (Object) items[5]);
    GameHarness.call("Enemy", "addConsumable", (Object) items[0]);
    // The party as after the opening fights: activePlayers is built when a fight loads.
    GameHarness.set("GameCanvas", "activePlayers", new byte[] {0, 2});

    press(LEFT_SOFT);
    assertEquals("the in-game menu", 2, getInt("GameCanvas", "gameState"));
    assertEquals(0, getInt("GameCanvas", "cameraY"));
    assertFalse("the menu draws", GameHarness.log.toString().contains("draw game menu er"));

    // Goods: three tabs that wrap around.
    press(FIRE);
    assertEquals("goods", 20, getInt("GameCanvas", "cameraY"));
    assertEquals("two consumables in the bag", 2, getInt("Enemy", "weaponCount"));
    for (int tab : new int[] {1, 2, 0}) {
      press(RIGHT);
      assertEquals(tab, getInt("GameCanvas", "activeTab"));
    }
    int layer = itemLayer(0);
    assertTrue("row 0 works only in battle", layer == 2 || layer == -1);
    press(FIRE);
    assertEquals("use / discard", 21, getInt("GameCanvas", "cameraY"));
    press(FIRE);
    assertEquals("pick a hero", 30, getInt("GameCanvas", "cameraY"));
    press(FIRE);
    assertEquals("says it works only in battle", 23, getInt("GameCanvas", "cameraY"));
    assertEquals("and keeps it", 2, getInt("Enemy", "weaponCount"));
    press(FIRE);
    press(RIGHT_SOFT);
    assertEquals(20, getInt("GameCanvas", "cameraY"));
    // The potion (row 1) on hero 0: HP goes up, the potion is used up.
    press(DOWN);
    assertEquals("a potion", 0, itemLayer(1));
    int hp = hero(0, "hp");
    press(FIRE);
    press(FIRE);
    press(FIRE);
    assertTrue("HP goes up", hero(0, "hp") > hp);
    assertEquals(1, getInt("Enemy", "weaponCount"));
    press(RIGHT_SOFT);
    // Discard the other one.
    press(FIRE);
    press(RIGHT);
    press(FIRE);
    assertEquals(20, getInt("GameCanvas", "cameraY"));
    assertEquals("discarded", 0, getInt("Enemy", "weaponCount"));
    // With two in the bag, discarding the lower one keeps the upper one.
    GameHarness.call("Enemy", "addConsumable", (Object) items[5]);
    GameHarness.call("Enemy", "addConsumable", (Object) items[0]);
    press(RIGHT_SOFT);
    press(FIRE);
    press(DOWN);
    press(FIRE);
    assertEquals("discard still chosen", 1, getInt("GameCanvas", "menuCursor"));
    press(FIRE);
    assertEquals(1, getInt("Enemy", "weaponCount"));
    assertEquals("the upper one stays", layer, itemLayer(0));
    press(RIGHT_SOFT);

    // Equipment: hero 0's helm (column 1) comes off and goes on again, and its defence with it.
    byte[][] grid = (byte[][]) get("Enemy", "equipGrid");
    int helm = grid[0][1];
    int defence = hero(0, "spawnDelay");
    assertTrue("the starting helm adds defence", helm != -1 && defence > 0);
    press(RIGHT);
    press(FIRE);
    assertEquals("equipment", 10, getInt("GameCanvas", "cameraY"));
    press(DOWN);
    press(FIRE);
    press(RIGHT);
    press(FIRE);
    assertEquals("removed", -1, grid[0][1]);
    assertEquals(0, hero(0, "spawnDelay"));
    assertEquals("into the bag", 1, getInt("Enemy", "helmCount"));
    press(FIRE);
    press(FIRE);
    assertEquals("the helm list", 11, getInt("GameCanvas", "cameraY"));
    press(FIRE);
    press(FIRE);
    assertEquals("equipped", helm, grid[0][1]);
    assertEquals(defence, hero(0, "spawnDelay"));
    assertEquals(0, getInt("Enemy", "helmCount"));
    press(RIGHT_SOFT);
    assertEquals(0, getInt("GameCanvas", "cameraY"));

    // Skills: each hero's list, a hero at a time.
    press(RIGHT);
    press(RIGHT);
    press(FIRE);
    assertEquals("skills", 40, getInt("GameCanvas", "cameraY"));
    press(RIGHT);
    assertEquals("the next hero's skills", 1, getInt("GameCanvas", "activeTab"));
    press(RIGHT_SOFT);

    // Status: the stat sheet, and the next hero's.
    for (int i = 0; i < 3; i++) {
      press(RIGHT);
    }
    press(FIRE);
    assertEquals("status", 30, getInt("GameCanvas", "cameraY"));
    assertEquals(1, getInt("GameCanvas", "tabIndex"));
    press(RIGHT);
    assertEquals("the next hero's stats", 1, getInt("GameCanvas", "activeTab"));
    press(RIGHT_SOFT);

    // Quest log: story steps, then the side tasks (task 0 as taken at the board, 3 of 10 kills).
    ((byte[]) get("QuestManager", "taskStates"))[0] = 1;
    ((byte[]) get("BattleUnit", "itemUseCounts"))[0] = 3;
    for (int i = 0; i < 4; i++) {
      press(RIGHT);
    }
    press(FIRE);
    assertEquals("quest log", 50, getInt("GameCanvas", "cameraY"));
    assertEquals("story step 0 under way", 1, ((byte[]) get("QuestManager", "progress"))[0]);
    press(RIGHT);
    assertEquals("side tasks", 1, getInt("GameCanvas", "activeTab"));
    assertArrayEquals("the task taken is listed", new byte[] {0}, (byte[]) get("QuestManager", "activeTasks"));
    press(RIGHT_SOFT);
    press(RIGHT_SOFT);
    assertEquals("back on the map", 0, getInt("GameCanvas", "gameState"));
  }
}
