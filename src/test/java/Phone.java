import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * One phone: MicroEmulator's headless device running GameMidlet from target/classes through the
 * emulator's own MIDlet class loader, as a phone runs it. The game's classes live in that loader,
 * so the tests reach what the game holds by reflection.
 */
final class Phone {
    /**
     * The digit and star keys are MIDP Canvas key codes, the characters '2', '4', '5', '6', '8'
     * and '*'.
     */
    static final int UP = 50, LEFT = 52, FIRE = 53, RIGHT = 54, DOWN = 56, STAR = 42, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    final MIDlet midlet;
    final DisplayAccess display;
    final Object screen;
    /**
     * frames() paints into this off-screen image; what it paints is never read.
     */
    final Graphics graphics = Image.createImage(176, 220).getGraphics();
    /**
     * Set by hold(). tap() then skips its wait, because no loop runs to take the key.
     */
    boolean held;

    private Phone(MIDlet midlet) throws Exception {
        this.midlet = midlet;
        this.display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // The screen is read once, so a restarted game needs a new Phone.
        this.screen = get(midlet, "gameScreen");
    }

    /** Starts the game with a record store in memory, or in files that outlive the phone. */
    static Phone start(String rms) throws Exception {
        Headless.main(new String[] {"--rms", rms, "--appclasspath", "target/classes", "GameMidlet"});
        // getCurrentMIDlet is read straight after the start, so only one phone can run at a time.
        return new Phone(MIDletBridge.getCurrentMIDlet());
    }

    /** Starts a game and plays to the menu, skipping both logos with a key. */
    static Phone atMenu(String rms) throws Exception {
        Phone phone = start(rms);
        phone.tapUntil(5, 6);
        phone.tapUntil(6, 7);
        // Loading cannot be skipped, so it is waited out.
        phone.waitState(8);
        phone.tapUntil(8, 15);
        return phone;
    }

    /** Picks New game and plays through the world and level intros to the board. */
    static Phone inGame() throws Exception {
        Phone phone = atMenu("memory");
        phone.tap(FIRE);
        phone.waitState(36);
        phone.tapUntil(36, 40);
        phone.tapUntil(40, 45);
        return phone;
    }

    Class<?> type(String name) throws Exception {
        // The game's classes must come from the MIDlet's loader. Loaded by the tests' own loader
        // they would be other classes, with other statics.
        return this.midlet.getClass().getClassLoader().loadClass(name);
    }

    static Field field(Object target, String name) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        // getDeclaredField sees only the fields the class itself declares, not inherited ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** A field of an object, or a static field when the target is a class. */
    static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target instanceof Class ? null : target);
    }

    static int num(Object target, String name) throws Exception {
        return ((Number) get(target, name)).intValue();
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof Class ? null : target, value);
    }

    /** Calls the game's own method by name and argument count. */
    static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        // The first declared method with that name and argument count is taken, so overloads with
        // the same count cannot be told apart. invoke unboxes the boxed arguments.
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                method.setAccessible(true);
                return method.invoke(target instanceof Class ? null : target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    Object screen(String name) throws Exception {
        return get(this.screen, name);
    }

    int state() throws Exception {
        return num(this.screen, "state");
    }

    Object paddle() throws Exception {
        return get(type("GameScreen"), "paddle");
    }

    Object ball(int index) throws Exception {
        return ((Object[]) get(type("GameScreen"), "balls"))[index];
    }

    /** Delivers a key as the host does and waits until its event queue has handed it on. */
    void press(int key) throws Exception {
        this.display.keyPressed(key);
        this.settle();
    }

    void release(int key) throws Exception {
        this.display.keyReleased(key);
        this.settle();
    }

    /** Presses and lets go of a key; while the game's loop runs, waits for a frame to take it. */
    void tap(int key) throws Exception {
        this.press(key);
        this.release(key);
        long end = System.currentTimeMillis() + 1000;
        // The wait ends when lastKeyCode reads -555 or after one second.
        while (!this.held && num(this.screen, "lastKeyCode") != -555 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
    }

    void settle() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events already queued for the display, so when the latch
        // falls they have been handled.
        this.display.getDisplay().callSerially(done::countDown);
        // Returns after five seconds at most, whether or not the latch has fallen.
        done.await(5, TimeUnit.SECONDS);
    }

    /** Taps 5 in state from until the game leaves it for state to. */
    void tapUntil(int from, int to) throws Exception {
        this.waitState(from);
        this.tap(FIRE);
        this.waitState(to);
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /** Waits up to ten seconds of the game's own frames for the check to hold. */
    static void waitFor(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The check runs before the time test, so a check that holds on the last poll still
        // passes.
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited for " + what);
            }
            Thread.sleep(10);
        }
    }

    void waitState(int wanted) throws Exception {
        // The message names the state at the start of the wait.
        waitFor("state " + wanted + " in state " + this.state(), () -> this.state() == wanted);
    }

    /** Stops the game's loop, as pauseApp and hideNotify do; frames are then the test's. */
    void hold() throws Exception {
        set(type("GameScreen"), "running", false);
        this.held = true;
        // Gives the loop time to see the flag before the test paints its own frames.
        Thread.sleep(150);
    }

    /** The game's loop goes on, as startApp and showNotify let it. */
    void resume() throws Exception {
        set(type("GameScreen"), "running", true);
        this.held = false;
    }

    /** Paints n frames, as the game's loop would while the host shows it. */
    void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            call(this.screen, "paint", this.graphics);
        }
    }

    /** The phone closes the game. */
    void close() throws Exception {
        MIDletBridge.getMIDletAccess(this.midlet).destroyApp(true);
    }
}
