package rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/**
 * Job 6: fire beside the villager of the first map opens its dialog (gameState 6) with a
 * portrait and typewriter text; fire completes a page, turns to the next, and closes the last.
 */
public class DialogTest {
  @Test
  public void fireBesideTheNpcOpensItsDialogAndTurnsPages() throws Exception {
    GameHarness.newGame();
    GameHarness.walkUpTo(40, 150);
    GameHarness.press(GameHarness.FIRE);
    assertEquals(6, GameHarness.getInt("GameCanvas", "gameState"));
    assertEquals("村民：你好，我是青木村的村民。这是第一页。", GameHarness.get("GameCanvas", "dialogText"));
    // The portrait: head a of the script's header, its picture loaded with the walker.
    assertEquals(0, GameHarness.getInt("GameCanvas", "headIndex"));
    assertNotNull(((Object[]) GameHarness.get("GameData", "headImages"))[0]);
    // Typewriter: the caret walks through the page one character a frame.
    int caret = GameHarness.getInt("GameCanvas", "dialogCaretPos");
    GameHarness.waitFor("more text shows", () -> GameHarness.getInt("GameCanvas", "dialogCaretPos") > caret
        || (Boolean) GameHarness.get("GameCanvas", "dialogDone"), 3000);
    GameHarness.waitFor("the page is shown", () -> (Boolean) GameHarness.get("GameCanvas", "dialogDone"), 5000);
    GameHarness.press(GameHarness.FIRE);
    assertEquals("村民：这是第二页。祝你一路顺风！", GameHarness.get("GameCanvas", "dialogText"));
    GameHarness.waitFor("the page is shown", () -> (Boolean) GameHarness.get("GameCanvas", "dialogDone"), 5000);
    GameHarness.press(GameHarness.FIRE);
    assertEquals(0, GameHarness.getInt("GameCanvas", "gameState"));
  }
}
