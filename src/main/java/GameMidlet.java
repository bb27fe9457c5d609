/*
 * Hooks the game into the MIDlet lifecycle. The constructor gets the display and builds
 * GameScreen, and startApp and pauseApp set or clear the static GameScreen.running flag.
 * destroyApp and exitGame save scores and drop the screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
    Display display = null;
    GameScreen gameScreen = null;

    public GameMidlet() {
        try {
            this.display = Display.getDisplay(this);
            this.gameScreen = new GameScreen(this);
        } catch (Exception e) {
            System.out.println("error in cons " + e);
        }

    }

    public final void startApp() {
        try {
            GameScreen.running = true;
            this.display.setCurrent(this.gameScreen);
        } catch (Exception e) {
            System.out.println("error in startapp " + e);
        }

    }

    public final void pauseApp() {
        GameScreen.running = false;
    }

    public final void destroyApp(boolean unconditional) {
        this.releaseResources();
    }

    /**
     * A second call finds gameScreen null, and the resulting exception is swallowed.
     */
    final void releaseResources() {
        try {
            this.gameScreen.saveScores();
            this.display.setCurrent(null);
            this.gameScreen.thread = null;
            this.gameScreen = null;
        } catch (Exception e) {
        }

    }

    final void exitGame() {
        this.releaseResources();
        // Resources are released first because the platform does not call destroyApp after
        // notifyDestroyed.
        this.notifyDestroyed();
    }
}
