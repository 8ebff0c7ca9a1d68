package rpg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 9: the treasure trigger shows its message (gameState 19) and fire pays its reward; the
 * gathering point fills its bar (gameState 17) and gives an item.
 */
public class TreasureTest {
  /** Items held in a pool of the game (units of every active entry). */
  private static int stock(String pool) throws Exception {
    int n = 0;
    for (Object slot : (Object[]) GameHarness.get("GameCanvas", pool)) {
      if (GameHarness.intOf(slot, "active") == 1) {
        n += GameHarness.intOf(slot, "state");
      }
    }
    return n;
  }

  @Test
  public void treasureAndGathering() throws Exception {
    GameHarness.newGame();
    int goods = stock("equipment");
    GameHarness.placePlayer(120, 170);
    GameHarness.holdUntil(GameHarness.RIGHT, "the treasure's message",
        () -> GameHarness.getInt("GameCanvas", "gameState") == 19, 5000);
    assertEquals(0, GameHarness.getInt("GameCanvas", "messageIndex"));
    GameHarness.press(GameHarness.FIRE);
    assertEquals(0, GameHarness.getInt("GameCanvas", "gameState"));
    assertEquals(goods + 1, stock("equipment"));
    assertEquals(1, ((byte[]) GameHarness.get("GameCanvas", "flags"))[0]);
    // The gathering point straight up from the start.
    int bag = stock("effects2");
    GameHarness.walkUpTo(120, 120);
    GameHarness.press(GameHarness.FIRE);
    assertEquals(17, GameHarness.getInt("GameCanvas", "gameState"));
    GameHarness.waitFor("the bar fills", () -> GameHarness.getInt("GameCanvas", "barWidth") == 28, 5000);
    GameHarness.waitFor("gathering ends", () -> GameHarness.getInt("GameCanvas", "gameState") == 0, 8000);
    assertEquals(bag + 1, stock("effects2"));
  }
}
