import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the MIDP host starts. It shows the game's Screen.
 */
public class Game extends MIDlet {
    private Screen screen;

    public void startApp() {
        // startApp runs again after pauseApp, so the screen is made only once
        if (screen == null) {
            screen = new Screen(this);
        }
        Display.getDisplay(this).setCurrent(screen);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
