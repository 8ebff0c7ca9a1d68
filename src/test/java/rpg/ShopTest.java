package rpg;

import static org.junit.Assert.assertEquals;
import static rpg.GameHarness.DOWN;
import static rpg.GameHarness.FIRE;
import static rpg.GameHarness.RIGHT;
import static rpg.GameHarness.RIGHT_SOFT;
import static rpg.GameHarness.UP;
import static rpg.GameHarness.get;
import static rpg.GameHarness.getInt;
import static rpg.GameHarness.intOf;
import static rpg.GameHarness.press;

import org.junit.Test;

/**
 * Job 15: fire beside a shop keeper opens the shop (gameState 3, ShopScreen2) on its buy / sell /
 * leave bar (nextScreen 7). The item shop (keeper 22) buys from one list, the equipment shop
 * (keeper 26) by category; an item costs its price, one too dear says so (screen 5), selling pays
 * half the price back, and the back key leaves. Prices are items.py's: 小还丹 50, 大还丹 150, 布帽 30.
 */
public class ShopTest {
  private static int gold() throws Exception {
    return getInt("GameData", "gold");
  }

  private static int screen() throws Exception {
    return getInt("GameCanvas", "nextScreen");
  }

  /** The item of a bag list entry: {category, index in it, stack count}. */
  private static int[] entry(String pool, String list, int row) throws Exception {
    int slot = ((byte[]) get("Enemy", list))[row];
    if (slot == -1) {
      return null;
    }
    Object item = ((Object[]) get("GameCanvas", pool))[slot];
    return new int[] {intOf(item, "originY"), intOf(item, "originX"), intOf(item, "state")};
  }

  @Test
  public void buyAndSellAtBothKeepers() throws Exception {
    GameHarness.newGame();
    assertEquals("a new game's purse", 200, gold());
    // The item shop keeper stands at (152, 96); walk up to him.
    GameHarness.walkUpTo(152, 150);
    press(FIRE);
    assertEquals("the shop opens", 3, getInt("GameCanvas", "gameState"));
    assertEquals("on its bar", 7, screen());
    press(FIRE);
    assertEquals("buy: the list", 1, screen());
    press(DOWN);
    press(FIRE);
    assertEquals("a confirmation", 3, screen());
    press(RIGHT_SOFT);
    assertEquals("back to the list from it", 1, screen());
    press(FIRE);
    press(FIRE);
    assertEquals("bought", 16, screen());
    assertEquals(50, gold());
    assertEquals("大还丹 in the bag", 1, entry("equipment", "ringSlots", 0)[1]);
    press(FIRE);
    press(UP);
    press(FIRE);
    press(FIRE);
    assertEquals("gold equal to the price buys", 0, gold());
    assertEquals("小还丹 in the bag", 0, entry("equipment", "ringSlots", 1)[1]);
    press(FIRE);
    press(FIRE);
    assertEquals("too little gold says so", 5, screen());
    assertEquals(0, gold());
    press(FIRE);
    assertEquals("back to the list", 1, screen());
    press(RIGHT_SOFT);
    assertEquals("left the shop", 0, getInt("GameCanvas", "gameState"));

    press(FIRE);
    press(RIGHT);
    press(FIRE);
    assertEquals("sell: the bag", 2, screen());
    press(FIRE);
    press(FIRE);
    assertEquals("half of 150 back", 75, gold());
    assertEquals("only 小还丹 left", 0, entry("equipment", "ringSlots", 0)[1]);
    assertEquals(null, entry("equipment", "ringSlots", 1));
    press(RIGHT_SOFT);
    assertEquals(0, getInt("GameCanvas", "gameState"));

    // The equipment shop keeper stands at (200, 96): its category menu, then hats.
    GameHarness.walkUpTo(200, 146);
    press(FIRE);
    press(FIRE);
    assertEquals("the category menu", 9, screen());
    press(DOWN);
    press(FIRE);
    assertEquals("the hat list", 13, screen());
    press(FIRE);
    press(FIRE);
    assertEquals(16, screen());
    assertEquals(45, gold());
    int[] hat = entry("units", "helmSlots", 0);
    assertEquals("a hat (category 4)", 4, hat[0]);
    assertEquals("布帽", 0, hat[1]);
    press(FIRE);
    press(RIGHT_SOFT);
    press(RIGHT_SOFT);
    assertEquals(0, getInt("GameCanvas", "gameState"));
  }
}
