package rpg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 18: a cheat code typed on any screen (here the title menu), *code# then a number and #. */
public class CheatTest {
  private static void type(String keys) throws Exception {
    for (int i = 0; i < keys.length(); i++) {
      GameHarness.press(keys.charAt(i));
    }
  }

  @Test
  public void goldCodeAddsTheNumberTyped() throws Exception {
    GameHarness.start();
    GameHarness.title();
    int gold = GameHarness.getInt("GameData", "gold");
    // A wrong code is dropped at its '#', and the number after it does nothing.
    type("*1111#1379#");
    assertEquals(gold, GameHarness.getInt("GameData", "gold"));
    type("*66639#1379#");
    assertEquals(gold + 1379, GameHarness.getInt("GameData", "gold"));
    assertEquals(3, GameHarness.getInt("GameCanvas", "screenId"));
  }
}
