import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: builds the screen and the loop, and ends the game */
public class Game extends MIDlet {

    GameScreen screen;
    GameLoop loop;

    protected void startApp() {
        // startApp runs again after a pause; the game is built only once.
        if (loop != null) return;
        Display display = Display.getDisplay(this);
        screen = new GameScreen(display);
        loop = new GameLoop(screen, this);
        loop.rankingForm = new RankingForm(display, screen);
        // The screen calls into the loop for sound, the camera and the ranking form, so it is
        // wired before the loop starts.
        screen.loop = loop;
        screen.running = true;
        display.setCurrent(screen);
        loop.start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // screen is null when the MIDlet is destroyed before startApp has built the game.
        if (screen != null) screen.running = false;
    }

    public void exitApp() {
        destroyApp(true);
        notifyDestroyed();
    }
}
