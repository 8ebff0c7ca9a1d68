package rpg;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
  static GameMIDlet instance;
  static GameCanvas canvas;
  private static Display display;

  public GameMIDlet() {
    instance = this;
    canvas = new GameCanvas();
  }

  public void startApp() {
    // startApp runs again on every resume, so the display is fetched and the canvas shown only the
    // first time.
    if (display == null) {
      display = Display.getDisplay(this);
      display.setCurrent(canvas);
    }
  }

  public void pauseApp() {}

  public void destroyApp(boolean unconditional) {}

  /**
   * Makes d the current screen. Enemy calls it with canvas each time the player is placed on a
   * map, which brings the game back in front of any other screen; when d is already in front
   * nothing changes, so the canvas is not hidden and shown again (hideNotify would pause the
   * game, and the battle draws nothing while paused).
   */
  static void showCanvas(Displayable d) {
    if (display.getCurrent() != d) {
      display.setCurrent(d);
    }
  }

  public static void quit() {
    instance.destroyApp(true);
    instance.notifyDestroyed();
    instance = null;
  }
}
