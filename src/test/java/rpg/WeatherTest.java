package rpg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 5: rain falls on scene 5 and snow on scene 52, reached by the exits east of the village. */
public class WeatherTest {
  private static void east(int scene) throws Exception {
    GameHarness.placePlayer(120, 140);
    GameHarness.holdUntil(GameHarness.RIGHT, "scene " + scene, () -> GameHarness.getInt("GameData", "sceneId") == scene, 6000);
    GameHarness.waitForMap();
  }

  /** True when the weather of the array moves from one frame to the next. */
  private static boolean falls(String drops) throws Exception {
    int before = ((int[]) GameHarness.get("Phase", drops))[0];
    Thread.sleep(150);
    return ((int[]) GameHarness.get("Phase", drops))[0] != before;
  }

  @Test
  public void rainAndSnowScenes() throws Exception {
    GameHarness.newGame();
    east(2);
    east(5);
    GameHarness.waitFor("rain falls", () -> falls("rainY"), 3000);
    assertEquals(false, falls("snowY"));
    east(52);
    GameHarness.waitFor("snow falls", () -> falls("snowY"), 3000);
    assertEquals(false, falls("rainY"));
  }
}
