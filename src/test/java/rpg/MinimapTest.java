package rpg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 11: the minimap on # (gameState 9) once it is unlocked. Its only unlock is the SMS shop's
 * minimap purchase (GameCanvas.dialogOpen2, kept in the "buy" record), so the test sets it.
 */
public class MinimapTest {
  @Test
  public void poundOpensAndClosesTheMinimapOnceUnlocked() throws Exception {
    GameHarness.newGame();
    GameHarness.press('#');
    assertEquals("the minimap is locked", 0, GameHarness.getInt("GameCanvas", "gameState"));
    GameHarness.set("GameCanvas", "dialogOpen2", true);
    GameHarness.press('#');
    assertEquals(9, GameHarness.getInt("GameCanvas", "gameState"));
    // Only # closes it.
    GameHarness.press(GameHarness.FIRE);
    assertEquals(9, GameHarness.getInt("GameCanvas", "gameState"));
    GameHarness.press('#');
    assertEquals(0, GameHarness.getInt("GameCanvas", "gameState"));
  }
}
