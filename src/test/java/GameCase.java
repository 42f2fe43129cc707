import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in the emulator without a window before each test and ends it after.
 * Input goes through Drive, loaded by the game's own class loader; state is read back by
 * reflection from the game's classes in that loader.
 */
public abstract class GameCase {

    protected ClassLoader game;

    @Before
    public void start() throws Exception {
        launch();
    }

    @After
    public void stop() throws Exception {
        if (running()) {
            // Exits only a MIDlet that is still this test's own.
            call("Midlet", "exit", value("Midlet", "instance"));
        }
        // A MIDlet ended by the other-games page leaves its loop running.
        set("GameCanvas2", "running", false);
    }

    /** Starts the MIDlet and waits for the title menu. */
    protected void launch(String... options) throws Exception {
        // Remembered so a MIDlet left from an earlier launch is not taken for the new one.
        Object before = MIDletBridge.getCurrentMIDlet();
        String[] args = new String[options.length + 1];
        System.arraycopy(options, 0, args, 0, options.length);
        args[options.length] = "Midlet";
        Headless.main(args);
        // Polls for up to 20 s, 400 × 50 ms.
        for (int i = 0; i < 400; i++) {
            Object midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null && midlet != before && midlet.getClass().getName().equals("Midlet")) {
                // The game's statics live in this loader; the test classpath's copies would be
                // separate.
                game = midlet.getClass().getClassLoader();
                // Only the title menu, screen 4, counts as started.
                if (screen() == 4) return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the title menu did not appear");
    }

    /** True while this test's MIDlet is the emulator's current one and its loop runs. */
    protected boolean running() throws Exception {
        Object midlet = MIDletBridge.getCurrentMIDlet();
        return midlet != null && midlet.getClass().getClassLoader() == game
                && (Boolean) value("GameCanvas2", "running");
    }

    protected void keys(String keys) throws Exception {
        call("Drive", "keys", keys);
    }

    protected void tap(int x, int y) throws Exception {
        call("Drive", "tap", x, y);
    }

    protected int screen() throws Exception {
        return (Integer) value("GameCanvas2", "screen");
    }

    /** Saves progress through the game, then reopens the title so that it is read again. */
    protected void unlock(int stages) throws Exception {
        call("Midlet", "saveLevel", stages);
        keys("RFB");
        assertEquals(4, screen());
        keys("L");
    }

    protected Object value(String cls, String name) throws Exception {
        Field f = game.loadClass(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    protected void set(String cls, String name, Object value) throws Exception {
        // No setAccessible here, so this only works on public fields.
        game.loadClass(cls).getDeclaredField(name).set(null, value);
    }

    protected static int field(Object object, String name) throws Exception {
        Class<?> c = object.getClass();
        while (true) {
            try {
                // Searches up the superclasses. A missing name ends with a NullPointerException
                // once the class becomes null.
                return c.getDeclaredField(name).getInt(object);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
    }

    /** Calls a static method (or, with the object first, an instance method) by name. */
    protected Object call(String cls, String name, Object... args) throws Exception {
        for (Method m : game.loadClass(cls).getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                // Takes the first method with this name. A matching argument count means a static
                // call; otherwise the first argument is the receiver.
                if (m.getParameterCount() == args.length) return m.invoke(null, args);
                Object[] rest = new Object[args.length - 1];
                System.arraycopy(args, 1, rest, 0, rest.length);
                return m.invoke(args[0], rest);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
