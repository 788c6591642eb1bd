import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs target/ghost-sensor.jar in MicroEmulator without a window, as the phone would, and reaches into it by reflection.
 * Record stores are kept in files under a fresh home folder, so a new start finds what the last one saved.
 */
final class Phone {
    /**
     * These are the key codes MicroEmulator sends for the arrows, fire and soft keys. The state
     * numbers must match the game's state field.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int SPLASH = 1, MENU = 2, GAME = 10, SETTINGS = 11, HELP = 12, ABOUT = 20, LANGUAGE = 23;

    static Object canvas;

    static {
        try {
            // A fresh home for each JVM keeps out record stores from earlier runs, while starts
            // within one run share them.
            System.setProperty("user.home", Files.createTempDirectory("ghost").toString());
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Starts the game from a .jar or a .jad and waits until it shows its first screen after the splash. */
    static void start(String file) throws Exception {
        // At most three starts. If the third also stays on the splash, the waitFor below fails by
        // timing out.
        for (int tries = 1; ; tries++) {
            Headless.main(new String[] {"--appclassloader", "relaxed", "--rms", "file", file});
            waitFor(() -> MIDletBridge.getCurrentMIDlet() != null
                    && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("MainMidlet"));
            canvas = get(MIDletBridge.getCurrentMIDlet(), "canvas");
            // The splash gets ten seconds to pass before this start counts as stuck.
            long end = System.currentTimeMillis() + 10000;
            while (state() <= SPLASH && System.currentTimeMillis() < end) {
                sleep(20);
            }
            if (state() > SPLASH || tries == 3) {
                break;
            }
            // MicroEmulator at times looks the splash up before it knows the MIDlet, and the game stays on a
            // black splash (seen about once in fifty starts): end that run and start again
            set(canvas, "state", -1);
            waitFor(Phone::ended);
        }
        // A stored language leads straight to the menu, while an empty store asks for a language
        // first.
        waitFor(() -> state() == MENU || state() == LANGUAGE);
    }

    /** Starts the game on an empty record store, chooses English and opens the menu's row, which leads to state. */
    static void open(int row, int state) throws Exception {
        start("target/ghost-sensor.jar");
        press(FIRE, MENU);
        keys(DOWN, row);
        press(FIRE, state);
    }

    /** Writes a descriptor for the jar with MIDlet-Get-More_URL set to url. */
    static String jad(String url) throws Exception {
        // The file is named by the URL's hash, so each URL gets its own file. It sits beside the
        // jar because MIDlet-Jar-URL names the jar relatively.
        File jad = new File("target/more-" + url.hashCode() + ".jad");
        Files.write(jad.toPath(), ("MIDlet-1: Ghost Sensor, , MainMidlet\nMIDlet-Jar-URL: ghost-sensor.jar\n"
                + "MIDlet-Name: Ghost Sensor\nMIDlet-Vendor: Ghost Sensor\nMIDlet-Version: 1.0\n"
                + "MIDlet-Get-More_URL: " + url + "\n").getBytes("UTF-8"));
        return jad.getPath();
    }

    /** The MIDlet has ended and all its threads with it, so that a new start can't race its clean-up. */
    static boolean ended() {
        return !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("MainMidlet")
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("MIDletThread"));
    }

    static void key(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        // Gives the game loop time to handle the key before the next one arrives.
        sleep(250);
    }

    static void keys(int code, int times) {
        for (int i = 0; i < times; i++) {
            key(code);
        }
    }

    static int state() {
        return (Integer) get(canvas, "state");
    }

    /** Goes to the state the key leads to. */
    static void press(int code, int state) throws Exception {
        key(code);
        waitFor(() -> state() == state);
    }

    static int number(String field) {
        return ((Number) get(canvas, field)).intValue();
    }

    static String[] menu() {
        return (String[]) get(canvas, "menuItems");
    }

    static Object get(Object owner, String name) {
        try {
            // A Class as owner means a static field is read.
            return field(owner, name).get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner instanceof Class ? null : owner, value);
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        // Walks up the superclasses, so fields declared in a parent class are found. Only the
        // lookup on Object throws.
        for (Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    static Object call(Object owner, String name, Object... args) throws Throwable {
        // Only public methods, inherited ones included, are searched. The first one with the right
        // argument count wins, whatever its parameter types.
        for (Method m : (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                // a method handle: reflection's generated accessors can't be defined in the phone's class loader
                MethodHandle handle = MethodHandles.publicLookup().unreflect(m);
                return owner instanceof Class ? handle.invokeWithArguments(args) : handle.bindTo(owner).invokeWithArguments(args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** A class of the game, as the phone loaded it. */
    static Class<?> type(String name) throws ClassNotFoundException {
        // Uses the phone's class loader, because loading from the test's loader would give a
        // separate class with its own statics.
        return Class.forName(name, true, canvas.getClass().getClassLoader());
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Sixty seconds. A condition that throws fails the wait at once.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(20);
        }
        sleep(200); // a key pressed in the tick that changed the state would be lost, as on the phone
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
