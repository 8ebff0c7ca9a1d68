package rpg;

import static org.junit.Assert.assertEquals;
import static rpg.GameHarness.FIRE;
import static rpg.GameHarness.RIGHT_SOFT;
import static rpg.GameHarness.get;
import static rpg.GameHarness.getInt;
import static rpg.GameHarness.press;

import org.junit.Test;

/**
 * Job 14: the task giver (spriteId 31) talks, then shows the task board (gameState 18); a task is
 * taken there (QuestManager.startTask of the chosen row); once it is done the giver pays its reward
 * (gameState 20) and the board lists the next task.
 */
public class TaskBoardTest {
  private static byte[] tasks() throws Exception {
    return (byte[]) get("QuestManager", "taskStates");
  }

  /** Fire beside the giver, then fire through its dialog until the board or the reward shows. */
  private static void talkToGiver() throws Exception {
    press(FIRE);
    assertEquals("the giver talks", 6, getInt("GameCanvas", "gameState"));
    GameHarness.waitFor("the dialog ends", () -> {
      press(FIRE);
      return getInt("GameCanvas", "gameState") != 6;
    }, 10000);
  }

  @Test
  public void takeATaskAndClaimItsReward() throws Exception {
    GameHarness.newGame();
    GameHarness.walkUpTo(88, 150);
    talkToGiver();
    assertEquals("the board", 18, getInt("GameCanvas", "gameState"));
    assertEquals("one task on offer", 0, getInt("GameCanvas", "maxSkillIndex"));
    press(FIRE);
    assertEquals("take it?", 1, getInt("GameCanvas", "dialogState"));
    press(FIRE);
    assertEquals("task 0 taken", 1, tasks()[0]);
    press(FIRE);
    assertEquals("already taken, says the board", 2, getInt("GameCanvas", "dialogState"));
    press(FIRE);
    press(RIGHT_SOFT);
    assertEquals(0, getInt("GameCanvas", "gameState"));

    // Ten wolves beaten (BattleUnit.recordItemUse counts them while the task is active).
    ((byte[]) get("BattleUnit", "itemUseCounts"))[0] = 10;
    int gold = getInt("GameData", "gold");
    talkToGiver();
    assertEquals("the reward", 20, getInt("GameCanvas", "gameState"));
    assertEquals("paid once", 3, tasks()[0]);
    assertEquals("300 gold (taskDefs row 7)", gold + 300, getInt("GameData", "gold"));
    press(FIRE);
    assertEquals(0, getInt("GameCanvas", "gameState"));

    talkToGiver();
    assertEquals("the board again", 18, getInt("GameCanvas", "gameState"));
    assertEquals("the next task on offer", 1, getInt("GameCanvas", "maxSkillIndex"));

    // Task 5 asks for 8 of material 11 (item row 118) and takes those 8, not the two herbs
    // (material 3, row 110) listed after them.
    short[][] items = (short[][]) get("GameData", "itemTable");
    for (int i = 0; i < 8; i++) {
      GameHarness.call("Enemy", "addItem", (Object) items[118]);
    }
    GameHarness.call("Enemy", "addItem", (Object) items[110]);
    GameHarness.call("Enemy", "addItem", (Object) items[110]);
    tasks()[5] = 1;
    GameHarness.call("QuestManager", "checkTaskDone", 5);
    Object[] materials = (Object[]) get("GameCanvas", "effects2");
    assertEquals("the eight are taken", 0, GameHarness.intOf(materials[11], "active"));
    assertEquals("the herbs stay", 2, GameHarness.intOf(materials[3], "state"));
  }
}
