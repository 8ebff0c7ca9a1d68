package rpg;

import static org.junit.Assert.assertEquals;
import static rpg.GameHarness.FIRE;
import static rpg.GameHarness.RIGHT;
import static rpg.GameHarness.RIGHT_SOFT;
import static rpg.GameHarness.get;
import static rpg.GameHarness.getInt;
import static rpg.GameHarness.press;

import java.util.Arrays;

import org.junit.Test;

/**
 * The rules under the equipment shop (job 15): a weapon sells for half its price plus half its
 * price for each smelting step it had (ShopScreen2.handleBuyKey, EffectSlot limit and ticks), and
 * a purchase that does not fit the bag keeps the gold (screen 4). 木剑 costs 50 (items.py).
 */
public class ShopRulesTest {
  /** At the equipment shop keeper: its buy / sell / leave bar. */
  private static void openShop() throws Exception {
    press(FIRE);
    assertEquals(3, getInt("GameCanvas", "gameState"));
  }

  @Test
  public void smeltedWeaponSellsForMoreAndAFullBagKeepsTheGold() throws Exception {
    GameHarness.newGame();
    GameHarness.walkUpTo(200, 146);
    openShop();
    press(FIRE);
    press(FIRE);
    assertEquals("the first hero's weapons", 10, getInt("GameCanvas", "nextScreen"));
    press(FIRE);
    press(FIRE);
    assertEquals(150, getInt("GameData", "gold"));
    byte[] weapons = (byte[]) get("Enemy", "bootSlots");
    // As if smelted twice (SmeltScreen advances ticks once a step).
    Object sword = ((Object[]) get("GameCanvas", "units"))[weapons[0]];
    GameHarness.setIntOf(sword, "ticks", 2);
    press(FIRE);
    press(RIGHT_SOFT);
    press(RIGHT_SOFT);

    openShop();
    press(RIGHT);
    press(FIRE);
    press(FIRE);
    assertEquals("the weapons to sell", 2, getInt("GameCanvas", "nextScreen"));
    press(FIRE);
    press(FIRE);
    assertEquals("25 + 2 * 25 back", 225, getInt("GameData", "gold"));
    assertEquals("sold", -1, weapons[0]);
    press(RIGHT_SOFT);
    press(RIGHT_SOFT);

    Arrays.fill(weapons, (byte) 0);
    openShop();
    press(FIRE);
    press(FIRE);
    press(FIRE);
    press(FIRE);
    assertEquals("no room says so", 4, getInt("GameCanvas", "nextScreen"));
    assertEquals("and costs nothing", 225, getInt("GameData", "gold"));
  }
}
