/*
 * Connects the device's MIDlet lifecycle to a PickHoleCanvas built against this MIDlet's Display.
 * Starting shows the canvas only when its canResume flag allows it, and pausing pauses the game
 * before notifying the platform. Quitting saves records before tearing down.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Game extends MIDlet {
    Display display;
    PickHoleCanvas logic=null;

    public Game() {
        display = Display.getDisplay(this);
        logic = new PickHoleCanvas(this,display);
    }

    public void startApp() throws MIDletStateChangeException {
        if (logic.canResume)
            logic.showCanvas();
    }

    public void pauseApp() {
        logic.pauseGame();
        notifyPaused();
    }

    public void quit() {
        logic.saveRecords();
        // Records are saved first because destroyApp sets logic to null, so any later use of it
        // would fail.
        destroyApp(true);
        notifyDestroyed();
    }

    public void destroyApp(boolean unconditional) {
        display.setCurrent(null);
        logic = null;
    }
}
