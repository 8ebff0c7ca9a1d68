package rpg;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs rpg.GameMIDlet in MicroEmulator headless at 320x240, in this JVM (each test
 * class gets its own JVM). MicroEmulator loads the MIDlet through its own class loader, as on the
 * phone, so the game's classes are reached by name through that loader: static fields are read
 * and set with get/set, and key codes go to the running GameCanvas.
 */
final class GameHarness {
  static final int FIRE = 53, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

  private static Object canvas;
  /** What the game has printed since start(). */
  static final StringBuffer log = new StringBuffer();

  private GameHarness() {}

  /** Starts the MIDlet (RMS in memory) and waits until its canvas is shown. */
  static void start() throws Exception {
    System.setProperty("java.awt.headless", "true");
    org.microemu.log.Logger.addAppender(e -> log.append(e.getMessage()).append('\n'));
    Headless.main(new String[] {"--resizableDevice", "320", "240", "rpg.GameMIDlet"});
    waitFor("the MIDlet starts", () -> MIDletBridge.getCurrentMIDlet() != null, 20000);
    waitFor("the canvas is shown", () -> (canvas = get("GameMIDlet", "canvas")) != null
        && ((javax.microedition.lcdui.Canvas) canvas).isShown(), 20000);
  }

  /**
   * Starts the MIDlet again in the same emulator, as a phone does after the game quit: a new
   * class loader (fresh statics), the same record stores.
   */
  static void restart() throws Exception {
    final Object old = MIDletBridge.getCurrentMIDlet();
    ((org.microemu.app.Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    waitFor("the MIDlet starts again", () -> MIDletBridge.getCurrentMIDlet() != old
        && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("rpg.GameMIDlet"), 20000);
    waitFor("the canvas is shown", () -> (canvas = get("GameMIDlet", "canvas")) != null
        && ((javax.microedition.lcdui.Canvas) canvas).isShown(), 20000);
  }

  private static Field field(String cls, String name) throws Exception {
    MIDlet m = MIDletBridge.getCurrentMIDlet();
    Field f = Class.forName("rpg." + cls, true, m.getClass().getClassLoader()).getDeclaredField(name);
    f.setAccessible(true);
    return f;
  }

  /** A static field of a game class. */
  static Object get(String cls, String name) throws Exception {
    return field(cls, name).get(null);
  }

  static int getInt(String cls, String name) throws Exception {
    return ((Number) get(cls, name)).intValue();
  }

  static void set(String cls, String name, Object value) throws Exception {
    field(cls, name).set(null, value);
  }

  /** Presses and releases a key, giving the game loop a few frames to read it. */
  static void press(int keyCode) throws Exception {
    key("keyPressed", keyCode);
    Thread.sleep(120);
    key("keyReleased", keyCode);
    Thread.sleep(80);
  }

  /**
   * Calls a key callback of the canvas through a method handle. After 15 calls Method.invoke
   * defines an accessor class in the MIDlet's class loader, which cannot load it.
   */
  private static void key(String name, int keyCode) throws Exception {
    try {
      java.lang.invoke.MethodHandles.publicLookup().findVirtual(canvas.getClass(), name,
          java.lang.invoke.MethodType.methodType(void.class, int.class)).invoke(canvas, keyCode);
    } catch (Exception | Error e) {
      throw e;
    } catch (Throwable t) {
      throw new Exception(t);
    }
  }

  interface Condition {
    boolean holds() throws Exception;
  }

  /** Waits until the condition holds; fails with its description after the timeout. */
  static void waitFor(String what, Condition c, long millis) throws Exception {
    long end = System.currentTimeMillis() + millis;
    while (!c.holds()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting until " + what);
      }
      Thread.sleep(20);
    }
  }

  /** Waits until GameCanvas.screenId has the given value. */
  static void waitForScreen(int id, long millis) throws Exception {
    waitFor("screen " + id, () -> getInt("GameCanvas", "screenId") == id, millis);
  }

  /** Holds a key down for millis, as a player walking does. */
  static void hold(int keyCode, long millis) throws Exception {
    key("keyPressed", keyCode);
    Thread.sleep(millis);
    key("keyReleased", keyCode);
    Thread.sleep(80);
  }

  /** Holds a key down until the condition holds (or fails after millis), then lets it go. */
  static void holdUntil(int keyCode, String what, Condition c, long millis) throws Exception {
    key("keyPressed", keyCode);
    try {
      waitFor(what, c, millis);
    } finally {
      key("keyReleased", keyCode);
      Thread.sleep(80);
    }
  }

  /** An int field of the player on the map (GameCanvas.player): tileRow is x, offsetY is y. */
  static int player(String name) throws Exception {
    return intOf(get("GameCanvas", "player"), name);
  }

  /** An int (or boolean, as 0/1) field of a game object, declared in its class or above. */
  static int intOf(Object o, String name) throws Exception {
    for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        Object v = f.get(o);
        return v instanceof Boolean ? (((Boolean) v) ? 1 : 0) : ((Number) v).intValue();
      } catch (NoSuchFieldException e) {
        // declared higher up
      }
    }
    throw new NoSuchFieldException(name);
  }

  /** Sets an int, short, byte or boolean (0/1) field of a game object, declared in its class or above. */
  static void setIntOf(Object o, String name, int value) throws Exception {
    for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        Class<?> t = f.getType();
        f.set(o, t == boolean.class ? (Object) (value != 0) : t == byte.class ? (Object) (byte) value
            : t == short.class ? (Object) (short) value : (Object) value);
        return;
      } catch (NoSuchFieldException e) {
        // declared higher up
      }
    }
    throw new NoSuchFieldException(name);
  }

  /**
   * Calls a method of the game: of the object target, or static when target is a class name of
   * package rpg. Int arguments are narrowed to the method's byte or short parameters.
   */
  static Object call(Object target, String name, Object... args) throws Exception {
    MIDlet m = MIDletBridge.getCurrentMIDlet();
    Class<?> cls = target instanceof String
        ? Class.forName("rpg." + target, true, m.getClass().getClassLoader()) : target.getClass();
    for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
      for (java.lang.reflect.Method method : c.getDeclaredMethods()) {
        Class<?>[] types = method.getParameterTypes();
        if (!method.getName().equals(name) || types.length != args.length) {
          continue;
        }
        java.util.List<Object> all = new java.util.ArrayList<Object>();
        if (!(target instanceof String)) {
          all.add(target);
        }
        for (int i = 0; i < args.length; i++) {
          all.add(types[i] == byte.class ? (Object) ((Number) args[i]).byteValue()
              : types[i] == short.class ? (Object) ((Number) args[i]).shortValue() : args[i]);
        }
        try {
          return java.lang.invoke.MethodHandles.privateLookupIn(c, java.lang.invoke.MethodHandles.lookup())
              .unreflect(method).invokeWithArguments(all);
        } catch (Exception | Error e) {
          throw e;
        } catch (Throwable t) {
          throw new Exception(t);
        }
      }
    }
    throw new NoSuchMethodException(name);
  }

  /** Puts the player at (x, y) of the scene, to skip a long walk; the keys then do the rest. */
  static void placePlayer(int x, int y) throws Exception {
    Object p = get("GameCanvas", "player");
    setIntOf(p, "tileRow", x);
    setIntOf(p, "offsetY", y);
  }

  /** From the sound prompt (sound on) to the title menu, once its opening transition is over. */
  static void title() throws Exception {
    waitForScreen(1, 20000);
    press(FIRE);
    waitForScreen(3, 10000);
    waitFor("the title takes keys", () -> getInt("Phase", "transitionType") == 0, 10000);
  }

  /** Walking the map: screen 4, gameState 0, no cartoon under way and no scene loading. */
  static boolean onMap() throws Exception {
    return getInt("GameCanvas", "screenId") == 4 && getInt("GameCanvas", "gameState") == 0
        && get("Walker", "demoParams") == null && !((Boolean) get("GameData", "busy"));
  }

  static void waitForMap() throws Exception {
    waitFor("the map is walked", GameHarness::onMap, 20000);
  }

  /**
   * From the start: the sound prompt, the title's new game, the right soft key that skips the
   * opening cartoon 39, then cartoons 36 and 0 play out and the first map (scene 1) is walked.
   */
  static void newGame() throws Exception {
    start();
    title();
    press(FIRE);
    waitFor("cartoon 39 plays", () -> getInt("GameCanvas", "screenId") == 4
        && getInt("GameCanvas", "gameState") == 10 && getInt("Walker", "cartoonIndex") == 39, 15000);
    press(RIGHT_SOFT);
    waitFor("the first map", () -> onMap() && getInt("Walker", "cartoonIndex") == 0, 20000);
  }

  /** Puts the player at (x, y) and walks up until someone or something stands in front. */
  static void walkUpTo(int x, int y) throws Exception {
    placePlayer(x, y);
    // Each step sets it anew; until the first, it still names whom the player last stopped at.
    set("Enemy", "targetIndex", -1);
    holdUntil(UP, "the player stops in front of it", () -> getInt("Enemy", "targetIndex") != -1, 5000);
  }

  /**
   * On the world map: moves the marker to (x, y), inside a place's box (Door.spawnTable; place 1's
   * is 93..133 x 46..87), and enters the place with fire.
   */
  static void enterPlace(int x, int y) throws Exception {
    boolean right = markerX() < x;
    holdUntil(right ? RIGHT : LEFT, "x of the place", () -> right == markerX() >= x, 5000);
    boolean down = markerY() < y;
    holdUntil(down ? DOWN : UP, "y of the place", () -> down == markerY() >= y, 5000);
    press(FIRE);
  }

  /** The world map marker's position (GameCanvas.effectPool). */
  static int markerX() throws Exception {
    return intOf(get("GameCanvas", "effectPool"), "posX");
  }

  static int markerY() throws Exception {
    return intOf(get("GameCanvas", "effectPool"), "posY");
  }

  /**
   * As if story steps 1, 3 (with the town's exit setting gameWon) and 4 were reached: the map
   * spawns their world map places 2, 3 and 4 (GameCanvas.moveFlags), one a step.
   */
  static void spawnPlaces() throws Exception {
    set("GameCanvas", "gameWon", true);
    for (int step : new int[] {1, 3, 4}) {
      int count = getInt("Door", "spawnCount");
      call("QuestManager", "setStep", step);
      waitFor("the place of step " + step, () -> getInt("Door", "spawnCount") == count + 1, 5000);
    }
  }

  /**
   * At a hero's command menu: escape (entry 5), which succeeds when GameData.randomInt(0, 6) gives
   * 3 (outside the story fights), so the roll is made sure for that one press.
   */
  static void escape() throws Exception {
    java.util.Random rng = (java.util.Random) get("GameData", "rng");
    set("GameData", "rng", new java.util.Random() {
      @Override
      public int nextInt() {
        return 6;
      }
    });
    set("GameCanvas", "battleState", -1);
    while (getInt("GameData", "cursor") != 5) {
      press(DOWN);
    }
    press(FIRE);
    set("GameData", "rng", rng);
  }

  /** Walks from the first map's start into the wolf on its left, which brings one enemy, until the loading screen. */
  static void touchTheWolf() throws Exception {
    setIntOf(((Object[][]) get("GameCanvas", "actorGroups"))[1][0], "speedLevel", 1);
    holdUntil(LEFT, "the wolf is touched", () -> getInt("GameCanvas", "screenId") == 7, 5000);
  }
}
