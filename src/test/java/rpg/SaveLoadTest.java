package rpg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static rpg.GameHarness.DOWN;
import static rpg.GameHarness.FIRE;
import static rpg.GameHarness.LEFT;
import static rpg.GameHarness.LEFT_SOFT;
import static rpg.GameHarness.RIGHT;
import static rpg.GameHarness.RIGHT_SOFT;
import static rpg.GameHarness.get;
import static rpg.GameHarness.getInt;
import static rpg.GameHarness.intOf;
import static rpg.GameHarness.player;
import static rpg.GameHarness.press;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Job 13: the system menu (menu entry 5, cameraY 60) saves to a chosen slot and loads
 * it back, switches the sound, and returns to the title; a game saved in slot 2 loads again from
 * the title's load page after the MIDlet has quit and started again with the same record stores.
 */
public class SaveLoadTest {
  /** Scene, position, gold and hero 0 (in party, level, HP, max HP), as a save must keep them. */
  private static int[] game() throws Exception {
    Object hero = ((Object[]) get("GameCanvas", "heroes"))[0];
    return new int[] {getInt("GameData", "sceneId"), player("tileRow"), player("offsetY"),
        getInt("GameData", "gold"), intOf(hero, "visible"), intOf(hero, "level2"), intOf(hero, "hp"),
        intOf(hero, "maxHp")};
  }

  private static void systemMenu() throws Exception {
    press(LEFT_SOFT);
    press(LEFT);
    press(FIRE);
    assertEquals("system menu", 60, getInt("GameCanvas", "cameraY"));
  }

  @Test
  public void saveLoadSoundTitleAndLoadAfterARestart() throws Exception {
    GameHarness.newGame();
    // Somewhere else than a new game puts things: hurt by the hazard, other gold.
    GameHarness.holdUntil(RIGHT, "the hazard hurts", () -> intOf(((Object[]) get("GameCanvas", "heroes"))[0], "hp")
        < intOf(((Object[]) get("GameCanvas", "heroes"))[0], "maxHp"), 8000);
    GameHarness.set("GameData", "gold", 345);
    int[] saved = game();

    // Save to slot 2: pick the slot, yes to the prompt, "saved".
    systemMenu();
    press(DOWN);
    press(DOWN);
    press(FIRE);
    assertEquals("the prompt", 3, getInt("GameCanvas", "cameraX"));
    press(FIRE);
    assertEquals("saved", 1, getInt("GameCanvas", "cameraX"));
    assertEquals("slot 2 in use", 1, ((int[]) get("GameData", "timeSec"))[4]);
    press(FIRE);
    press(RIGHT_SOFT);
    press(RIGHT_SOFT);
    assertEquals(0, getInt("GameCanvas", "gameState"));

    // Walk off and spend, then load slot 2 from the load tab: the game goes on where it was saved.
    GameHarness.hold(LEFT, 600);
    GameHarness.set("GameData", "gold", 5);
    assertNotEquals(saved[1], player("tileRow"));
    systemMenu();
    press(RIGHT);
    press(DOWN);
    press(DOWN);
    press(FIRE);
    assertEquals("the load prompt", 3, getInt("GameCanvas", "cameraX"));
    press(FIRE);
    GameHarness.waitForMap();
    assertArrayEquals("as saved", saved, game());

    // Sound off and on again.
    systemMenu();
    press(RIGHT);
    press(RIGHT);
    boolean on = (Boolean) get("GameData", "soundOn");
    press(FIRE);
    assertEquals("switched", !on, get("GameData", "soundOn"));
    press(FIRE);
    assertEquals("switched back", on, get("GameData", "soundOn"));

    // Quit (tab 3, row 0), and start the MIDlet again with the same record stores.
    press(RIGHT);
    press(FIRE);
    GameHarness.waitFor("the game quits", () -> !MIDletBridge.getCurrentMIDlet().getClass().getName()
        .equals("rpg.GameMIDlet"), 10000);
    GameHarness.restart();
    GameHarness.title();
    press(RIGHT);
    press(FIRE);
    GameHarness.waitFor("the load page", () -> getInt("GameCanvas", "frameCounter") == 2
        && getInt("Phase", "transitionType") == 0, 10000);
    press(DOWN);
    press(DOWN);
    press(FIRE);
    GameHarness.waitForMap();
    assertArrayEquals("as saved, after the restart", saved, game());
    short[] part = ((short[][][]) get("Walker", "frameTable"))[0][0];
    assertNotNull("the player is drawn", ((Object[]) get("Walker", "frameImages"))[Math.abs(part[0])]);

    // Back to the title (tab 3, row 2).
    systemMenu();
    for (int i = 0; i < 3; i++) {
      press(RIGHT);
    }
    press(DOWN);
    press(DOWN);
    press(FIRE);
    GameHarness.waitForScreen(3, 10000);
  }
}
