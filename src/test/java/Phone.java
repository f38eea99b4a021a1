/*
 * Starts GameMIDlet in MicroEmulator's headless mode and gives tests one handle on it: keys and
 * commands go through the emulator's display access and then wait 100 ms for its event thread;
 * waitFor polls a condition every 20 ms for up to 10 s; and reflection helpers read, set and call
 * private members of the game. toMenu, play and playing build on each other to reach the menu or
 * running play from a fresh start.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * GameMIDlet started in MicroEmulator's headless mode, in this JVM, with its keys and commands
 * sent the way the emulator's keypad sends them.
 */
class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    final GameMIDlet midlet;

    Phone() {
        Headless.main(new String[] {"--appclassloader", "system", "GameMIDlet"});
        // Taken as whatever MIDlet the emulator has current once Headless.main returns.
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    /** The phone's "Reg" record, as a bought code leaves it. */
    void register() throws Exception {
        RecordStore store = RecordStore.openRecordStore("Reg", true);
        // Seven bytes, the whole of Success, as one record; opening with create true makes the
        // store if it is missing.
        store.addRecord("Success".getBytes(), 0, 7);
        store.closeRecordStore();
    }

    Displayable current() {
        return midlet.display.getCurrent();
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    void key(int keyCode) {
        DisplayAccess display = display();
        // Press then release, as one tap; the event is handled on the emulator's thread, hence
        // settle.
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        settle();
    }

    void command(Command command) {
        display().commandAction(command, current());
        settle();
    }

    /** Lets the emulator's event thread deliver what was sent. */
    static void settle() {
        sleep(100);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition condition) throws Exception {
        // Checks before each sleep, so a condition that already holds returns at once; past 10 s
        // it fails the test, naming what it waited for.
        for (long end = System.currentTimeMillis() + 10000; !condition.holds(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    /** The opening menu, with the splash skipped by a key if it is still up. */
    MenuCanvas toMenu() throws Exception {
        waitFor("the splash", () -> current() instanceof SplashCanvas || current() instanceof MenuCanvas);
        if (current() instanceof SplashCanvas) {
            key(FIRE);
        }
        waitFor("the opening menu", () -> current() instanceof MenuCanvas);
        return (MenuCanvas) current();
    }

    /** Start game on a registered phone, up to level 1's play. */
    GameScreen play() throws Exception {
        register();
        toMenu();
        key(FIRE);
        return playing();
    }

    /** The game screen that Start game showed, once its loading screen has led to play. */
    GameScreen playing() throws Exception {
        waitFor("the game screen", () -> current() instanceof GameScreen);
        GameScreen game = (GameScreen) current();
        waitFor("play", () -> getInt(game, "state") == GameScreen.STATE_RUN);
        return game;
    }

    /** The host's pause, and the game thread's end: the game then moves only when a test says. */
    void halt(GameScreen game) throws Exception {
        Thread thread = (Thread) get(game, "thread");
        // pauseApp ends the game thread; joining for up to 5 s makes sure no tick runs after this
        // returns, unless the join times out.
        midlet.pauseApp();
        thread.join(5000);
    }

    /** The colour at (x, y) of what the game screen last drew. */
    static int shown(GameScreen game, int x, int y) throws Exception {
        // The buffer keeps the last frame drawn, even after the menu replaces the game screen.
        return pixel((Image) get(game, "offscreenBuffer"), x, y);
    }

    /** The flat colour of a placeholder image. */
    static int colour(String resource) throws Exception {
        return pixel(Image.createImage(resource), 0, 0);
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so results compare with plain 0xRRGGBB values.
        return rgb[0] & 0xffffff;
    }

    static Object get(Object owner, String name) throws Exception {
        return field(owner.getClass(), name).get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner.getClass(), name).set(owner, value);
    }

    static int getInt(Object owner, String name) throws Exception {
        return ((Number) get(owner, name)).intValue();
    }

    /** Runs the owner's own method of that name. */
    static Object call(Object owner, String name, Object... args) throws Exception {
        // Matches on name and argument count only, and only among methods the owner's own class
        // declares, not inherited ones; the first match of an overload runs.
        for (Method method : owner.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                method.setAccessible(true);
                return method.invoke(owner, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // Walks up the superclasses so inherited fields are found too; the nearest declaration
        // wins.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
