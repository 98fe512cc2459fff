import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;
import org.microemu.*;
import org.microemu.app.Common;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.*;
import org.microemu.device.j2se.*;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs a MIDlet in MicroEmulator 2.0.4 with no window, as org.microemu.app.Headless does: 240x320 screen,
 * record stores in memory (kept across starts until resetRms()), platformRequest() URLs collected in requests.
 * The MIDlet's classes are the test's own (system class loader): their static fields outlive a restart.
 */
public final class Emulator {
    /**
     * A synchronized list, because platformRequest() adds from a MIDlet thread while the test
     * reads it.
     */
    public static final java.util.List<String> requests = new Vector<>();
    static final MemoryRecordStoreManager rms = new MemoryRecordStoreManager();
    static final NoUiDisplayComponent screen = new NoUiDisplayComponent();
    static MIDlet midlet;
    static DisplayAccess display;
    static ThreadGroup threads;
    static Throwable error;
    static { Message.addListener((level, title, text, t) -> { if (level == Message.ERROR && !(t instanceof ThreadDeath)) error = t != null ? t : new Error(text); }); } // ThreadDeath: stop() ending the last MIDlet

    /** Stops the last MIDlet, then constructs and starts c as the emulator does; rethrows what it threw. */
    public static <T extends MIDlet> T start(Class<T> c) throws Exception {
        stop();
        // Set before the emulator is built, so it makes no window while it creates its AWT images.
        System.setProperty("java.awt.headless", "true");
        error = null;
        threads = new ThreadGroup("midlet") { // every thread the MIDlet or its Display starts lands here
            public void uncaughtException(Thread t, Throwable e) { if (!(e instanceof ThreadDeath)) super.uncaughtException(t, error = e); }
        };
        // Started in the group so that the threads the MIDlet starts belong to the group too, and
        // stop() can end them all.
        Thread t = new Thread(threads, () -> {
            Common common = new Common(new EmulatorContext() {
                final InputMethod im = new J2SEInputMethod();
                final DeviceDisplay dd = new J2SEDeviceDisplay(this);
                final FontManager fm = new J2SEFontManager();
                public DisplayComponent getDisplayComponent() { return screen; }
                public InputMethod getDeviceInputMethod() { return im; }
                public DeviceDisplay getDeviceDisplay() { return dd; }
                public FontManager getDeviceFontManager() { return fm; }
                public InputStream getResourceAsStream(String name) { return c.getResourceAsStream(name); }
                public boolean platformRequest(String url) { requests.add(url); return false; }
            });
            common.setRecordStoreManager(rms);
            // The two numbers are the screen size, which screenshot() copies into an image of the
            // same size. The system class loader makes the MIDlet share static fields with the
            // test.
            common.initParams(new ArrayList<>(Arrays.asList("--usesystemclassloader", "--resizableDevice", "240", "320", c.getName())), null, J2SEDevice.class);
            common.initMIDlet(true);
        });
        t.start();
        // Waits until initMIDlet() has returned, so the MIDlet has already been constructed and
        // started.
        t.join();
        // The error comes from the Message listener or from uncaughtException() on any MIDlet
        // thread.
        if (error != null) throw new IllegalStateException("MIDlet did not start", error);
        midlet = MIDletBridge.getCurrentMIDlet();
        if (running()) {
            Display.getDisplay(midlet); // makes one if the MIDlet made none
            display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
            sync(); // Display.setCurrent() is asynchronous
        }
        return c.cast(midlet);
    }
    /** destroyApp(true) if the MIDlet still runs, then kills every thread it started (ThreadGroup.stop: Java 17-19 only). */
    @SuppressWarnings({"deprecation", "removal"})
    public static void stop() throws Exception {
        MIDletContext ctx = MIDletBridge.getMIDletContext(midlet);
        // Destroying the context makes running() false from then on.
        if (ctx != null) { ctx.getMIDletAccess().destroyApp(true); MIDletBridge.destroyMIDletContext(ctx); }
        if (threads != null) threads.stop();
        threads = null;
    }
    /** False once the MIDlet called notifyDestroyed() (which does not end the JVM) or was stopped. */
    public static boolean running() { return MIDletBridge.getMIDletContext(midlet) != null; }
    /** The Displayable on screen, or null once the MIDlet is gone. */
    public static Displayable current() { return running() ? display.getCurrent() : null; }
    /** Sends a key as the device does (GameCanvas key states too) and waits until it was handled. */
    public static void press(int key) { display.keyPressed(key); sync(); }
    public static void release(int key) { display.keyReleased(key); sync(); }
    public static void key(int key) { press(key); release(key); }
    /** Waits until the event thread has run every key/paint/callSerially event queued so far. */
    public static void sync() {
        for (int i = 0; i < 2; i++) { // twice: a setCurrent() made by a handler queues one more event
            CountDownLatch done = new CountDownLatch(1);
            display.getDisplay().callSerially(done::countDown);
            // This also ends if the MIDlet has quit, because the callback may then never run. It
            // throws whenever the 5 s pass.
            if (!waitFor(5000, () -> done.getCount() == 0 || !running())) check("event thread hung");
        }
    }
    /** Polls cond every 5 ms for up to ms milliseconds and returns it; throws if a MIDlet thread died. */
    public static boolean waitFor(long ms, BooleanSupplier cond) {
        // parkNanos(5000000) waits 5 ms between polls.
        for (long end = System.currentTimeMillis() + ms; !cond.getAsBoolean(); LockSupport.parkNanos(5000000)) {
            check(null);
            // Checks for a dead thread before the time limit, so a crash is reported rather than a
            // plain false.
            if (System.currentTimeMillis() > end) return false;
        }
        check(null);
        return true;
    }
    /**
     * With a hang message this always throws, with any thread error attached as the cause.
     */
    static void check(String hang) { if (error != null || hang != null) throw new IllegalStateException(hang != null ? hang : "a MIDlet thread died", error); }
    /** A copy of the last frame painted on the screen (black before the first paint). */
    public static BufferedImage screenshot() {
        // 240x320 matches the screen size that start() sets.
        BufferedImage copy = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        display.getDisplay().callSerially(() -> { // paints happen on the event thread too
            MutableImage img = screen.getDisplayImage();
            if (img != null) copy.getGraphics().drawImage(((J2SEMutableImage) img).getImage(), 0, 0, null);
        });
        sync();
        return copy;
    }
    /** The value of a field, private or not, declared by o's class or a superclass. */
    public static Object get(Object o, String name) throws Exception {
        // The field closest to o's class wins. NoSuchFieldException is rethrown only once the
        // search reaches a class with no superclass.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass())
            try { java.lang.reflect.Field f = c.getDeclaredField(name); f.setAccessible(true); return f.get(o); }
            catch (NoSuchFieldException e) { if (c.getSuperclass() == null) throw e; }
    }
    /** Deletes every record store. */
    public static void resetRms() { rms.deleteStores(); }
}
