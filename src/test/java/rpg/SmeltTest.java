package rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 10: smelting (key *, gameState 7) and synthesis (key 0, gameState 16) on the map, once the
 * flags that cartoons 7 and 13 set are on. Cartoon 7 needs story step 2, so the test sets its flag.
 * Cartoon 13 plays at the shrine of the world map's place 4; before it, place 1 plays cartoon 2,
 * where 燕飞 (hero 2, whose rank synthesis raises) joins and a fight follows. The
 * player is handed the goods through the game's own Enemy.addEffect/addItem (as buying a sword and
 * gathering do), to skip the walks; placed near the exits, and the fight's foes have 1 HP left.
 */
public class SmeltTest {
  private static final int ORE = 0, HERB = 3, ICE = 18;

  private static short[] itemRow(int row) throws Exception {
    return ((short[][]) GameHarness.get("GameData", "itemTable"))[row];
  }

  private static Object slot(String pool, int i) throws Exception {
    return ((Object[]) GameHarness.get("GameCanvas", pool))[i];
  }

  private static int state() throws Exception {
    return GameHarness.getInt("GameCanvas", "gameState");
  }

  /** How many of consumable 0 the goods bag holds. */
  private static int consumableZero() throws Exception {
    for (Object e : (Object[]) GameHarness.get("GameCanvas", "equipment")) {
      if (GameHarness.intOf(e, "active") == 1 && GameHarness.intOf(e, "originY") == 0
          && GameHarness.intOf(e, "originX") == 0) {
        return GameHarness.intOf(e, "state");
      }
    }
    return 0;
  }

  /** Walking the map: no cartoon, dialog, fade or scene load under way. */
  private static boolean onTheMap() throws Exception {
    return GameHarness.onMap() && GameHarness.getInt("GameCanvas", "fadeState") == 0;
  }

  @Test
  public void smeltAWeaponAndSynthesizeTwoHerbs() throws Exception {
    GameHarness.newGame();
    GameHarness.press('*');
    assertEquals("smelting is locked", 0, state());
    GameHarness.set("GameCanvas", "slot0Locked", true);

    // A spare sword of hero 0 (the shop's first), whose first smelt step asks for one ore 0.
    short[] sword = itemRow(((byte[][]) GameHarness.get("ShopScreen2", "itemRanges"))[5][0]);
    GameHarness.call("Enemy", "addEffect", sword, GameHarness.get("Enemy", "bootSlots"));
    byte[] recipe = ((byte[][]) GameHarness.get("SmeltScreen", "recipes"))[sword[7]];
    assertEquals(ORE, recipe[0]);

    GameHarness.press('*');
    assertEquals(7, state());
    // The equipped sword comes first: it cannot be smelted while worn.
    GameHarness.press(GameHarness.FIRE);
    assertEquals(21, state());
    GameHarness.press(GameHarness.FIRE);
    assertEquals(7, state());
    int count = GameHarness.getInt("SmeltScreen", "weaponCount");
    for (int i = 1; i < count; i++) {
      GameHarness.press(GameHarness.DOWN);
    }
    byte[][] listed = (byte[][]) GameHarness.get("SmeltScreen", "weaponSlots");
    Object spare = slot("units", listed[0][count - 1]);
    assertEquals(0, GameHarness.intOf(spare, "visible"));
    int attack = GameHarness.intOf(spare, "layer");

    GameHarness.press(GameHarness.FIRE);
    assertEquals("no ore: the upgrade fails", 4, GameHarness.getInt("SmeltScreen", "state"));
    assertEquals(0, GameHarness.intOf(spare, "ticks"));
    GameHarness.press(GameHarness.FIRE);
    for (int i = 0; i < recipe[1]; i++) {
      GameHarness.call("Enemy", "addItem", (Object) itemRow(107 + ORE));
    }
    GameHarness.press(GameHarness.FIRE);
    assertEquals("the upgrade succeeds", 3, GameHarness.getInt("SmeltScreen", "state"));
    assertEquals(1, GameHarness.intOf(spare, "ticks"));
    assertTrue(GameHarness.intOf(spare, "layer") > attack);
    assertFalse("the ore is spent", GameHarness.intOf(slot("effects2", ORE), "active") == 1);
    GameHarness.press(GameHarness.FIRE);
    GameHarness.press(GameHarness.RIGHT_SOFT);
    assertEquals(0, state());

    // Synthesis: recipe 0 makes consumable 0 of two herbs 3.
    GameHarness.press('0');
    assertEquals("synthesis is locked", 0, state());
    // 燕飞 (hero 2), whose rank synthesis raises, joins in cartoon 2, which the world map's place 1
    // plays the first time: from scene 1's left exit to the world map, then the marker to place 1.
    GameHarness.placePlayer(120, 140);
    GameHarness.holdUntil(GameHarness.LEFT, "the world map", () -> state() == 15, 5000);
    GameHarness.enterPlace(113, 75);
    GameHarness.waitFor("cartoon 2", () -> GameHarness.getInt("Walker", "cartoonIndex") == 2, 10000);
    // Its dialog (fire), then its fight: set directly, a shortcut, its three foes have 1 HP left,
    // so a plain attack (fire, fire) beats each.
    GameHarness.waitFor("cartoon 2's fight", () -> {
      if (state() == 11) {
        GameHarness.press(GameHarness.FIRE);
      }
      return GameHarness.getInt("GameCanvas", "screenId") == 5;
    }, 20000);
    for (Object foe : (Object[]) GameHarness.get("GameCanvas", "playerViews")) {
      GameHarness.setIntOf(foe, "hp", 1);
    }
    // The fight is won, its result pages read (fire), and cartoon 3 brings the party to the town.
    GameHarness.waitFor("the fight is won and the town is walked", () -> {
      int screen = GameHarness.getInt("GameCanvas", "screenId");
      int status = GameHarness.getInt("GameCanvas", "statusCode");
      if (screen == 4 && state() == 11 || screen == 5 && (status == 0 || status == 4 || status == 6)) {
        GameHarness.press(GameHarness.FIRE);
      }
      return GameHarness.getInt("Walker", "cartoonIndex") == 3
          && GameHarness.getInt("GameData", "sceneId") == 62 && onTheMap();
    }, 90000);
    assertEquals("燕飞 joined at rank 1", 1,
        GameHarness.intOf(((Object[]) GameHarness.get("GameCanvas", "heroes"))[2], "stageIndex"));
    // The shrine, in place 4's pocket of the road (story step 4, once ten 寒冰石 ended step 3),
    // above its arrival, plays cartoon 13: it takes ten 寒冰石, and its end unlocks synthesis.
    for (int i = 0; i < 11; i++) {
      GameHarness.call("Enemy", "addItem", (Object) itemRow(107 + ICE));
    }
    GameHarness.placePlayer(40, 90);
    GameHarness.holdUntil(GameHarness.LEFT, "the world map", () -> state() == 15, 5000);
    GameHarness.spawnPlaces();
    GameHarness.enterPlace(124, 147);
    GameHarness.waitFor("place 4", () -> GameHarness.getInt("GameData", "sceneId") == 2 && onTheMap(), 20000);
    GameHarness.holdUntil(GameHarness.UP, "cartoon 13",
        () -> GameHarness.getInt("Walker", "cartoonIndex") == 13, 10000);
    GameHarness.waitFor("synthesis unlocked, back on the map", () -> {
      if (state() == 11) {
        GameHarness.press(GameHarness.FIRE);
      }
      return (Boolean) GameHarness.get("GameCanvas", "hasKeyItem") && onTheMap();
    }, 30000);
    assertEquals("the shrine takes ten", 1, GameHarness.intOf(slot("effects2", ICE), "state"));
    GameHarness.press('0');
    assertEquals(16, state());
    GameHarness.press(GameHarness.FIRE);
    assertEquals("no herbs: it fails", 4, GameHarness.getInt("SmeltScreen", "state"));
    GameHarness.press(GameHarness.FIRE);
    GameHarness.call("Enemy", "addItem", (Object) itemRow(107 + HERB));
    GameHarness.call("Enemy", "addItem", (Object) itemRow(107 + HERB));
    GameHarness.call("Enemy", "addItem", (Object) itemRow(107 + ORE));
    // The fight may have left a material too, so the herbs' place is read, not assumed.
    int herbs = GameHarness.intOf(slot("effects2", HERB), "extra");
    int made = consumableZero();
    GameHarness.press(GameHarness.FIRE);
    assertEquals(3, GameHarness.getInt("SmeltScreen", "state"));
    assertEquals(made + 1, consumableZero());
    assertFalse("both herbs are spent", GameHarness.intOf(slot("effects2", HERB), "active") == 1);
    byte[] materials = (byte[]) GameHarness.get("Enemy", "weaponSlots");
    assertEquals("the ore, listed after the herbs, moves up", ORE, materials[herbs]);
    assertEquals(-1, materials[herbs + 1]);
    GameHarness.press(GameHarness.FIRE);
    GameHarness.press(GameHarness.RIGHT_SOFT);
    assertEquals(0, state());
  }
}
