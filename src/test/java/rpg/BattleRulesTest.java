package rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The battle rules the fights rest on, called on the game's own code while the title menu waits:
 * damage both ways, the MP cost check and spend of skills, levelling up, and the escape rule.
 */
public class BattleRulesTest {
  private static Object[] heroes;

  @BeforeClass
  public static void startToTheTitle() throws Exception {
    GameHarness.start();
    GameHarness.title();
    heroes = (Object[]) GameHarness.get("GameCanvas", "heroes");
  }

  /** GameData.randomInt(min, max) gives min + (roll >> 1) % (max - min + 1) from this roll. */
  private static void rolls(final int roll) throws Exception {
    GameHarness.set("GameData", "rng", new Random() {
      @Override
      public int nextInt() {
        return roll;
      }
    });
  }

  /** Hero kind k at level 1, as new games and the joining cartoons make them; hp 200, MP 150. */
  private static Object hero(int k) throws Exception {
    GameHarness.call(heroes[k], "init", k, 1, 58, 155, 200, 200, 25, 15, 4, 8, 0, 150, 150, k, 0, 100, 150, 1, 10);
    return heroes[k];
  }

  private static int field(Object o, String name) throws Exception {
    return GameHarness.intOf(o, name);
  }

  @Test
  public void blowsOnAHero() throws Exception {
    Object h = hero(0);
    GameHarness.setIntOf(h, "spawnDelay", 2);
    // Above the defence (armor 15 + hat 2) the hero loses the excess.
    GameHarness.call(h, "takeHit", 40, true);
    assertEquals("hurt", 3, field(h, "direction"));
    GameHarness.call(h, "strikeBack");
    assertEquals(200 - 23, field(h, "hp"));
    // A blow the defence covers still costs 3 to 5.
    GameHarness.call(h, "takeHit", 10, true);
    GameHarness.call(h, "strikeBack");
    int chip = 177 - field(h, "hp");
    assertTrue("chip " + chip, chip >= 3 && chip <= 5);
    // Guarding (state 5) cannot dodge and adds 30% of the armor: 40 - (15 + 4 + 2) = 19.
    GameHarness.setIntOf(h, "hp", 200);
    GameHarness.call(h, "changeState", 5);
    GameHarness.call(h, "takeHit", 40, false);
    assertEquals("guarding a blow", 8, field(h, "direction"));
    GameHarness.call(h, "strikeBack");
    assertEquals(200 - 19, field(h, "hp"));
  }

  @Test
  public void aHeroesPlainAttack() throws Exception {
    Object h = hero(0);
    GameHarness.setIntOf(h, "shield", 5);
    GameHarness.set("GameCanvas", "activePlayers", new byte[] {0});
    GameHarness.set("Monster", "monsterIndex", 0);
    GameHarness.set("BattleUnit", "autoMode", (byte) 0);
    Object enemy = ((Object[]) GameHarness.get("GameCanvas", "playerViews"))[0];
    GameHarness.call(enemy, "init", new short[] {2, 32, 24, 24, 2, 2, 5, 24, 24, 0, 0, 12}, 0, 210, 157, 0);
    Random rng = (Random) GameHarness.get("GameData", "rng");
    try {
      rolls(6);  // the 0..5 bonus rolls 3; the 1-in-21 double does not come
      // attack 25 + weapon 5 + 3 against armor 2: 31.
      GameHarness.setIntOf(enemy, "stepDelay", 1);
      GameHarness.call(enemy, "performAttack");
      assertEquals(32 - 31, field(enemy, "hp"));
      // Armor above the blow still costs 1.
      GameHarness.setIntOf(enemy, "armor", 40);
      GameHarness.call(enemy, "performAttack");
      assertEquals(0, field(enemy, "hp"));
    } finally {
      GameHarness.set("GameData", "rng", rng);
    }
  }

  @Test
  public void aSkillChecksItsCostAndSpendsTheSame() throws Exception {
    GameHarness.set("GameCanvas", "activePlayers", new byte[] {0, 1, 2});
    short[] costs = (short[]) GameHarness.get("GameCanvas", "unitCosts");
    // Hero 1's skill 1 and hero 2's skill 2 help an ally: too little MP says so (phase 11),
    // enough opens the ally choice (phase 9), and the skill then spends what was checked.
    int[][] cases = {{1, 1}, {2, 2}};
    for (int[] c : cases) {
      int id = c[0];
      int cost = costs[id * 6 + c[1]];
      Object h = hero(id);
      GameHarness.set("Monster", "monsterIndex", id);
      GameHarness.set("GameData", "skillIndex", c[1]);
      GameHarness.setIntOf(h, "defense", cost - 1);
      GameHarness.call("GameCanvas", "checkStageProgress");
      assertEquals("too little MP", 11, GameHarness.getInt("GameCanvas", "statusCode"));
      GameHarness.setIntOf(h, "defense", cost);
      GameHarness.call("GameCanvas", "checkStageProgress");
      assertEquals("pick the ally", 9, GameHarness.getInt("GameCanvas", "statusCode"));
      GameHarness.call(h, "applySkill", id, 0);
      assertEquals("hero " + id + " spends the cost it was checked for", 0, field(h, "defense"));
    }
  }

  @Test
  public void aReviveItemRaisesAFallenHero() throws Exception {
    GameHarness.call("DataLoader", "loadData", 6);
    GameHarness.call("Enemy", "clearSlots");
    Object h = hero(1);
    GameHarness.set("GameCanvas", "activePlayers", new byte[] {0, 1});
    GameHarness.set("Monster", "monsterIndex", 0);
    // The bag holds a 还魂丹 (item row 4, effect -1); hero 1 has fallen.
    GameHarness.call("Enemy", "addConsumable", (Object) ((short[][]) GameHarness.get("GameData", "itemTable"))[4]);
    GameHarness.set("GameCanvas", "scrollIndex", 0);
    GameHarness.setIntOf(h, "hp", 0);
    GameHarness.call(h, "changeState", 7);
    ((byte[]) GameHarness.get("GameCanvas", "playerSlotMap"))[1] = -1;
    GameHarness.set("GameData", "activeActor", 1);
    GameHarness.set("GameCanvas", "statusCode", 12);
    GameHarness.call("Combat", "handleKey", 16);
    assertEquals("standing again", 0, field(h, "direction"));
    assertEquals("a quarter of its hp", 50, field(h, "hp"));
    assertEquals("counted among the living", 1, ((byte[]) GameHarness.get("GameCanvas", "playerSlotMap"))[1]);
    assertEquals("the item is used up", -1, ((byte[]) GameHarness.get("Enemy", "ringSlots"))[0]);
  }

  @Test
  public void aShieldAndADebuffLastFiveTurns() throws Exception {
    Object caster = hero(1);
    Object h = hero(0);
    // Group 2's skill 2 shields the hero, group 1's skill 3 debuffs it, each for five turns.
    GameHarness.set("GameData", "skillIndex", 2);
    GameHarness.call(caster, "applySkill", 2, 0);
    GameHarness.set("GameData", "skillIndex", 3);
    GameHarness.call(caster, "applySkill", 1, 0);
    int shield = field(h, "shieldAmount");
    assertTrue(shield > 0);
    for (int turn = 0; turn < 5; turn++) {
      GameHarness.call(h, "decayTimers");
      assertEquals("shield kept", shield, field(h, "shieldAmount"));
      assertEquals("debuff kept", -7, field(h, "debuffValue"));
    }
    GameHarness.call(h, "decayTimers");
    assertEquals("the shield ends", 0, field(h, "shieldAmount"));
    assertEquals("the debuff ends", 0, field(h, "debuffValue"));
  }

  @Test
  public void experienceLevelsUp() throws Exception {
    Object h = hero(0);
    GameHarness.call(h, "gainExperience", 149);
    assertEquals(1, field(h, "level2"));
    // The 150th point gives level 2; stats are recomputed and hp refilled.
    GameHarness.call(h, "gainExperience", 1);
    assertEquals(2, field(h, "level2"));
    assertEquals(0, field(h, "sceneId"));
    int next = field(h, "attackPower");
    assertTrue("next threshold " + next, next >= 242 && next <= 249);
    assertEquals(field(h, "maxHp"), field(h, "hp"));
    assertTrue(field(h, "maxHp") > 200);
    // Level 3 teaches the second skill; one call gives one level, the rest is carried.
    GameHarness.call(h, "gainExperience", next + 1000);
    assertEquals(3, field(h, "level2"));
    assertEquals(1000, field(h, "sceneId"));
    assertEquals(2, field(h, "skillLevel"));
    assertEquals(1, field(h, "levelUpFlag"));
  }

  @Test
  public void escapeSucceedsOnOneRollOutsideStoryFights() throws Exception {
    hero(0);
    GameHarness.set("GameCanvas", "activePlayers", new byte[] {0});
    GameHarness.set("Monster", "monsterIndex", 0);
    Object[][] groups = (Object[][]) GameHarness.get("GameCanvas", "actorGroups");
    Object wolf = groups.getClass().getComponentType().getComponentType().getDeclaredConstructor().newInstance();
    groups[1][0] = wolf;
    GameHarness.set("GameCanvas", "selectedIndex", 0);
    Random rng = (Random) GameHarness.get("GameData", "rng");
    // {roll, stageIndex2, cartoon, the outcome (battleState 0 fled, 1 not)}
    int[][] cases = {{6, 0, 0, 0}, {0, 0, 0, 1}, {6, 27, 0, 1}, {6, 0, 2, 1}};
    try {
      for (int[] c : cases) {
        GameHarness.set("GameCanvas", "statusCode", 0);
        GameHarness.set("GameData", "cursor", 5);
        GameHarness.set("GameCanvas", "battleState", -1);
        GameHarness.set("GameCanvas", "stageIndex2", c[1]);
        GameHarness.set("Walker", "cartoonIndex", c[2]);
        rolls(c[0]);
        GameHarness.call("Combat", "handleKey", 16);
        assertEquals("phase 8", 8, GameHarness.getInt("GameCanvas", "statusCode"));
        assertEquals("roll " + c[0] + ", fight " + c[1] + ", cartoon " + c[2], c[3],
            GameHarness.getInt("GameCanvas", "battleState"));
      }
    } finally {
      GameHarness.set("GameData", "rng", rng);
      GameHarness.set("Walker", "cartoonIndex", 0);
    }
    assertEquals("the fled-from enemy is back on the map", 1, field(wolf, "visible"));
  }
}
