package rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Job 8: an exit changes scene; the world map opens from another, its marker moves in eight
 * directions (arrows and 1/3/7/9), and fire on a place enters it, again and again.
 */
public class ExitTest {
  @Test
  public void exitsAndTheWorldMap() throws Exception {
    GameHarness.newGame();
    GameHarness.placePlayer(120, 140);
    GameHarness.holdUntil(GameHarness.RIGHT, "scene 2", () -> GameHarness.getInt("GameData", "sceneId") == 2, 5000);
    GameHarness.waitForMap();
    assertEquals(40, GameHarness.player("tileRow"));
    assertEquals(136, GameHarness.player("offsetY"));
    GameHarness.holdUntil(GameHarness.LEFT, "back in scene 1", () -> GameHarness.getInt("GameData", "sceneId") == 1, 5000);
    GameHarness.waitForMap();
    // The arrival is free: Up walks.
    GameHarness.holdUntil(GameHarness.UP, "a walk up", () -> GameHarness.player("offsetY") < 130, 3000);
    // As if the chief's steps (story step 3) were played before the world map opened:
    // the places spawned at step 0 are there.
    GameHarness.call("QuestManager", "setStep", 3);
    GameHarness.placePlayer(120, 140);
    GameHarness.holdUntil(GameHarness.LEFT, "the world map", () -> GameHarness.getInt("GameCanvas", "gameState") == 15, 5000);
    assertEquals(-1, GameHarness.getInt("GameData", "sceneId"));
    // Place 0, the village, sets the player at (251, 761) of its corridor; the walk there reads
    // no tile outside the map. Then back to the world map.
    GameHarness.holdUntil(GameHarness.UP, "y of place 0", () -> GameHarness.markerY() <= 45, 5000);
    GameHarness.press(GameHarness.FIRE);
    GameHarness.waitFor("the village", () -> GameHarness.onMap() && GameHarness.player("offsetY") == 761, 10000);
    GameHarness.hold(GameHarness.RIGHT, 300);
    GameHarness.hold(GameHarness.DOWN, 300);
    assertFalse("walked inside the map", GameHarness.log.toString().contains("updateWalk er"));
    GameHarness.placePlayer(120, 140);
    GameHarness.holdUntil(GameHarness.LEFT, "the world map", () -> GameHarness.getInt("GameCanvas", "gameState") == 15, 5000);
    // Eight directions: {key, sign of dx, sign of dy}.
    int[][] moves = {{GameHarness.UP, 0, -1}, {GameHarness.DOWN, 0, 1}, {GameHarness.LEFT, -1, 0},
        {GameHarness.RIGHT, 1, 0}, {49, -1, -1}, {51, 1, -1}, {55, -1, 1}, {57, 1, 1}};
    for (int[] m : moves) {
      int x = GameHarness.markerX();
      int y = GameHarness.markerY();
      GameHarness.hold(m[0], 300);
      assertEquals("dx of key " + m[0], m[1], Integer.signum(GameHarness.markerX() - x));
      assertEquals("dy of key " + m[0], m[2], Integer.signum(GameHarness.markerY() - y));
    }
    // Places 2, 3 and 4, each entered twice: the first entry of 3 and 4 plays a door cartoon
    // (11, 12) that ends on the map. Each arrival is walked, and left for the world map; from
    // place 4's pocket of the road, the way back leads into the road, then to the village.
    GameHarness.spawnPlaces();
    int[][] places = {{43, 130, 12, 153, 716, -1}, {184, 33, 67, 42, 513, 11}, {124, 147, 2, 312, 345, 12}};
    for (int[] p : places) {
      for (int visit = 0; visit < 2; visit++) {
        GameHarness.enterPlace(p[0], p[1]);
        GameHarness.waitFor("place " + p[2] + " is walked", () -> GameHarness.onMap()
            && GameHarness.getInt("GameData", "sceneId") == p[2] && GameHarness.player("offsetY") == p[4], 20000);
        assertEquals(p[3], GameHarness.player("tileRow"));
        if (p[5] != -1) {
          assertEquals(p[5], GameHarness.getInt("Walker", "cartoonIndex"));
        }
        GameHarness.holdUntil(GameHarness.UP, "a walk up", () -> GameHarness.player("offsetY") < p[4], 3000);
        if (p[2] == 2) {
          GameHarness.placePlayer(p[3], 300);
          GameHarness.holdUntil(GameHarness.LEFT, "the road", () -> GameHarness.player("tileRow") < 240, 5000);
          GameHarness.placePlayer(120, 140);
          GameHarness.holdUntil(GameHarness.LEFT, "the village", () -> GameHarness.getInt("GameData", "sceneId") == 1, 5000);
          GameHarness.waitForMap();
          GameHarness.placePlayer(120, 140);
        } else {
          GameHarness.placePlayer(p[3], p[4]);
        }
        GameHarness.holdUntil(GameHarness.LEFT, "the world map", () -> GameHarness.getInt("GameCanvas", "gameState") == 15, 5000);
      }
    }
    assertFalse("walked inside the maps", GameHarness.log.toString().contains("updateWalk er"));
    GameHarness.enterPlace(113, 75);
    GameHarness.waitFor("place 1 is entered", () -> GameHarness.getInt("Walker", "cartoonIndex") == 2
        && GameHarness.getInt("GameCanvas", "screenId") == 4, 10000);
    assertEquals(62, GameHarness.getInt("GameData", "sceneId"));
  }
}
