package rpg;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
  static GameMIDlet instance;
  private static GameCanvas gameCanvas;
  private static Display display;

  public GameMIDlet() {
    instance = this;
    gameCanvas = new GameCanvas();
  }

  public void startApp() {
    // startApp runs again on every resume, so the display is fetched and the canvas shown only the
    // first time.
    if (display == null) {
      display = Display.getDisplay(this);
      display.setCurrent(gameCanvas);
    }
  }

  public void pauseApp() {}

  public void destroyApp(boolean unconditional) {}

  public static void quit() {
    instance.destroyApp(true);
    instance.notifyDestroyed();
    instance = null;
  }
}
