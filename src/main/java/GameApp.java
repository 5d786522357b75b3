/*
 * MIDlet entry point that keeps a static reference to itself, creates the GameCanvas once on first
 * start and shows it, and parks the game on screen 17 when paused.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameApp extends MIDlet {
    public static GameApp instance;
    GameCanvas canvas;

    public GameApp() {
        instance = this;
    }

    public void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp() {
        // Skipping when already on screen 17 keeps repeated pauses from overwriting previousScreen
        // with 17.
        if (GameCanvas.currentScreen != 17 && instance.canvas != null) {
            GameCanvas.previousScreen = GameCanvas.currentScreen;
            GameCanvas.currentScreen = 17;
            GameCanvas.bgm.stop();
        }
    }

    public void destroyApp(boolean callerUnconditional) {
    }

    public final void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        notifyDestroyed();
        canvas = null;
    }
}
