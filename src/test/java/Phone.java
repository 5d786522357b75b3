import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

/**
 * Starts the MIDlet in MicroEmulator with no window and reaches the running game by reflection,
 * through the class loader that MicroEmulator loaded it with.
 */
final class Phone {
    /**
     * Raw key codes as the display gets them, before the game's mapKeyCode turns them into its
     * own; on a 240 by 320 screen -1 gives 1 and -5 gives 5.
     */
    static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, YES = -6, NO = -7;
    final MIDlet midlet;
    final ClassLoader loader;
    final Object canvas;
    final Class<?> gameCanvas;

    private Phone(MIDlet midlet, Object canvas) throws Exception {
        this.midlet = midlet;
        this.loader = midlet.getClass().getClassLoader();
        this.canvas = canvas;
        // Loaded through the MIDlet's loader, since a GameCanvas loaded by the test's own loader
        // would be a different class.
        this.gameCanvas = this.loader.loadClass("GameCanvas");
    }

    static Phone start() throws Exception {
        return start(240, 320);
    }

    static Phone start(int width, int height) throws Exception {
        return start(width, height, "memory");
    }

    /** rms is "memory", or "file" for record stores that outlast the start. */
    static Phone start(int width, int height, String rms) throws Exception {
        Problems.watch();
        // The MIDlet of an earlier start may still be current, so the wait below only accepts a
        // new one.
        final MIDlet before = MIDletBridge.getCurrentMIDlet();
        final String[] args = {"--rms", rms, "--resizableDevice", "" + width, "" + height, "GameApp"};
        // Runs on a thread of its own so that this method can go on to poll for the MIDlet.
        new Thread(() -> org.microemu.app.Headless.main(args)).start();
        waitFor("the MIDlet to start", () -> {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            // The canvas field is waited for too, as every other call here reads through it.
            return m != null && m != before && m.getClass().getName().equals("GameApp") && field(m, "canvas") != null;
        });
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        return new Phone(midlet, field(midlet, "canvas"));
    }

    /**
     * Ends the game loop, so that a finished test leaves no thread spinning, and fails if the game
     * printed an exception or an error since it started.
     */
    void stop() throws Exception {
        set("loopThread", new Thread());
        Problems.check();
    }

    /** From the start to the main menu, with the music off, once the menu takes a select. */
    void toMenu() throws Exception {
        toMenuOpening();
        menuOpen();
    }

    /** Waits until the main menu's bars are open, so that it takes a select. */
    void menuOpen() throws Exception {
        waitFor("the menu bars to open", () -> intField(this.canvas, "menuSlideY") <= 20);
    }

    /** From the start to the main menu, as soon as its bars start to open. */
    void toMenuOpening() throws Exception {
        waitScreen(-1);
        // NO answers the sound prompt, which leaves the music off.
        key(NO);
        waitScreen(15);
        // The first FIRE skips the cartoon; the one after the story text ends it.
        key(FIRE);
        Object splash = get("splash");
        waitFor("the story text", () -> intField(splash, "state") >= 7);
        key(FIRE);
        waitScreen(16);
        while (screen() == 16) {
            // Each FIRE pages the dialogue until it hands over to the menu, screen 1.
            key(FIRE);
        }
        waitScreen(1);
        waitFor("the menu bars", () -> intField(this.canvas, "menuSlideEnd") != 0);
    }

    /** From the start into level 1, paid for, past the title card and the key hints. */
    void toLevel() throws Exception {
        toMenu();
        // Paid, so that the activation messages asked for on the way in go through.
        paid(true);
        key(FIRE);
        waitScreen(119);
        key(YES);
        waitFor("the first activation message", () -> intField(this.canvas, "roleCount") == 1);
        key(YES);
        waitScreen(2);
        // Back to unpaid once in the level, so later purchases fail unless a test pays.
        paid(false);
        waitFor("the key hints", () -> (Boolean) get("tutorialActive"));
        while ((Boolean) get("tutorialActive")) {
            key(FIRE);
        }
    }

    /** The enemies and props on the field. */
    Object[] sprites() throws Exception {
        return ((java.util.Vector) get("sprites")).toArray();
    }

    /** A hero field, or a static one of Hero. */
    int hero(String name) throws Exception {
        return intField(hero(), name);
    }

    void setHero(String name, Object value) throws Exception {
        setField(hero(), name, value);
    }

    int map(String name) throws Exception {
        return intField(type("ScrollingMap"), name);
    }

    void setMap(String name, int value) throws Exception {
        setField(type("ScrollingMap"), name, value);
    }

    boolean flag(String name) throws Exception {
        return (Boolean) get(name);
    }

    /** Whether the MIDlet is still the phone's current one, that is, not destroyed. */
    boolean running() {
        return MIDletBridge.getCurrentMIDlet() == this.midlet;
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // An exception from the condition ends the wait at once and is passed on.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    void waitScreen(int screen) throws Exception {
        // The screen in the message is read once, when the wait starts.
        waitFor("screen " + screen + " (now " + screen() + ")", () -> screen() == screen);
    }

    int screen() throws Exception {
        return ((Number) get("currentScreen")).intValue();
    }

    void key(int code) throws Exception {
        press(code);
        // The press may have destroyed the MIDlet, and then there is no display to release on.
        if (running()) {
            release(code);
        }
    }

    /** A key goes through the phone's event queue, as a real press does, and is handled on return. */
    void press(int code) throws Exception {
        MIDletBridge.getMIDletAccess(this.midlet).getDisplayAccess().keyPressed(code);
        settle();
    }

    void release(int code) throws Exception {
        MIDletBridge.getMIDletAccess(this.midlet).getDisplayAccess().keyReleased(code);
        settle();
    }

    /** Waits until the event queue has handled what was put on it so far. */
    void settle() throws Exception {
        final boolean[] ran = {false};
        if (running()) {
            try {
                // callSerially runs after the events already queued, so its callback marks that
                // they were handled.
                Display.getDisplay(this.midlet).callSerially(() -> ran[0] = true);
            } catch (NullPointerException e) {
                // destroyed by the key just handled
            }
        }
        // Also ends once the MIDlet is gone, as the callback may then never run.
        waitFor("the event queue", () -> ran[0] || !running());
    }

    Object get(String name) throws Exception {
        return field(this.canvas, name);
    }

    void set(String name, Object value) throws Exception {
        setField(this.canvas, name, value);
    }

    Object hero() throws Exception {
        return get("player");
    }

    Class<?> type(String name) throws Exception {
        return this.loader.loadClass(name);
    }

    /** Calls a method of the game on the phone's event thread, between two frames, as the phone does. */
    Object serially(final String method, final Object... args) throws Exception {
        // Slot 0 holds the return value, which is null for a void method, so slot 1 marks
        // completion: the exception, or TRUE.
        final Object[] result = new Object[2];
        Display.getDisplay(this.midlet).callSerially(() -> {
            try {
                // An exception thrown by the game arrives wrapped in an InvocationTargetException.
                result[0] = call(this.canvas, method, args);
            } catch (Exception e) {
                result[1] = e;
            }
            result[1] = result[1] == null ? Boolean.TRUE : result[1];
        });
        waitFor(method, () -> result[1] != null);
        if (result[1] instanceof Exception) {
            throw (Exception) result[1];
        }
        return result[0];
    }

    /** Waits for n more frames of the game loop. */
    void frames(int n) throws Exception {
        final int[] count = {0};
        for (int i = 0; i < n; i++) {
            final int before = count[0];
            Display.getDisplay(this.midlet).callSerially(() -> count[0]++);
            // At least 65 ms per round, so n frames take n times 65 ms or more.
            waitFor("a frame", () -> count[0] > before);
            Thread.sleep(65);
        }
    }

    /** Sets the billing stand-in's answer. */
    void paid(boolean paid) throws Exception {
        setField(type("ResourceLoader"), "paid", paid);
    }

    /** A field of an object, or a static field when target is a Class. */
    static Object field(Object target, String name) throws Exception {
        Field f = find(target, name);
        // A static field is read with a null receiver.
        return f.get(Modifier.isStatic(f.getModifiers()) ? null : target);
    }

    static void setField(Object target, String name, Object value) throws Exception {
        Field f = find(target, name);
        f.set(Modifier.isStatic(f.getModifiers()) ? null : target, value);
    }

    static int intField(Object target, String name) throws Exception {
        return ((Number) field(target, name)).intValue();
    }

    private static Field find(Object target, String name) throws Exception {
        // getDeclaredField sees one class only, so the search walks up through the superclasses.
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                // Lets private fields be read and set.
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Matched by name and argument count only; where two overloads have the same
                // count, the first returned wins, and that order is not fixed.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    // Boxed arguments are unboxed by invoke, so an Integer fits an int parameter.
                    return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }
}
