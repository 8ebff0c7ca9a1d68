package rpg;

import org.junit.Test;

public class ShopScratch {
  static void p(String s) throws Exception {
    System.err.println("@@ " + s + " gs=" + GameHarness.getInt("GameCanvas", "gameState")
        + " ns=" + GameHarness.getInt("GameCanvas", "nextScreen") + " mode=" + GameHarness.getInt("ShopScreen2", "shopMode")
        + " sel=" + GameHarness.getInt("GameData", "selection") + " gold=" + GameHarness.getInt("GameData", "gold")
        + " wc=" + GameHarness.getInt("Enemy", "weaponCount") + " ring=" + java.util.Arrays.toString((byte[]) GameHarness.get("Enemy", "ringSlots"))
        + " boot=" + java.util.Arrays.toString((byte[]) GameHarness.get("Enemy", "bootSlots"))
        + " x=" + GameHarness.player("tileRow") + " y=" + GameHarness.player("offsetY") + " t=" + GameHarness.getInt("Enemy", "targetIndex"));
  }
  @Test
  public void explore() throws Exception {
    GameHarness.newGame();
    p("map");
    GameHarness.hold(GameHarness.RIGHT, 300); p("r");
    GameHarness.hold(GameHarness.UP, 1800); p("u");
    GameHarness.press(GameHarness.FIRE); Thread.sleep(200); p("fire");
    GameHarness.press(GameHarness.FIRE); Thread.sleep(200); p("buy");
    GameHarness.press(GameHarness.FIRE); Thread.sleep(200); p("item0");
    GameHarness.press(GameHarness.FIRE); Thread.sleep(200); p("confirm");
    GameHarness.press(GameHarness.FIRE); Thread.sleep(200); p("msg");
    GameHarness.press(GameHarness.RIGHT_SOFT); Thread.sleep(200); p("back");
    GameHarness.press(GameHarness.RIGHT_SOFT); Thread.sleep(200); p("back2");
  }
}
