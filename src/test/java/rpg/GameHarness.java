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

  private GameHarness() {}

  /** Starts the MIDlet (RMS in memory) and waits until its canvas is shown. */
  static void start() throws Exception {
    System.setProperty("java.awt.headless", "true");
    Headless.main(new String[] {"--resizableDevice", "320", "240", "rpg.GameMIDlet"});
    waitFor("the MIDlet starts", () -> MIDletBridge.getCurrentMIDlet() != null, 20000);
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
    canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, keyCode);
    Thread.sleep(120);
    canvas.getClass().getMethod("keyReleased", int.class).invoke(canvas, keyCode);
    Thread.sleep(80);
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
}
