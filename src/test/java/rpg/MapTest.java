package rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 5: walking the first map with the arrows, running on a double tap, the HUD, a hazard. */
public class MapTest {
  private static int hp() throws Exception {
    return GameHarness.intOf(((Object[]) GameHarness.get("GameCanvas", "heroes"))[0], "hp");
  }

  @Test
  public void walkRunHudAndHazard() throws Exception {
    GameHarness.newGame();
    // Walk: an arrow held moves the player 5 px a frame, on its axis only.
    GameHarness.placePlayer(60, 116);
    GameHarness.holdUntil(GameHarness.RIGHT, "a walk to x 100", () -> GameHarness.player("tileRow") >= 100, 5000);
    assertEquals(116, GameHarness.player("offsetY"));
    assertEquals(3, GameHarness.player("animTick"));
    // Run: a second tap of the same arrow within 600 ms runs (state 4), 7 px a frame.
    GameHarness.press(GameHarness.RIGHT);
    GameHarness.holdUntil(GameHarness.RIGHT, "a run", () -> GameHarness.player("direction") == 4
        && GameHarness.player("frameIndex") == 7, 3000);
    // HUD: standing still, the party bar slides up from the bottom edge.
    GameHarness.waitFor("the bottom bar", () -> GameHarness.getInt("GameCanvas", "scrollOffset") <= -20, 8000);
    // Hazard: touching it costs hero 0 ten HP.
    int before = hp();
    GameHarness.placePlayer(160, 208);
    GameHarness.holdUntil(GameHarness.RIGHT, "the hazard hurts", () -> hp() < before, 5000);
    assertEquals(before - 10, hp());
    assertTrue(GameHarness.getInt("GameCanvas", "cooldown") > 0);
  }
}
