import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/** Donpull started as the phone starts it, in MicroEmulator's headless runner, with keys and a look inside. */
final class Phone {
    /**
     * Negative key codes as the emulator's display hands them to the canvas; heldField maps each
     * to the flag the game sets while the key is held.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private static File home;

    /** Starts the game as a first start on a new phone, with no records kept. */
    static Phone start() throws Exception {
        // Done once per JVM: user.home points at a temporary folder, so the file record store
        // never touches the real home, and the folder is removed at exit.
        if (home == null) {
            home = Files.createTempDirectory("donpull").toFile();
            System.setProperty("user.home", home.getPath());
            File folder = home;
            Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(folder)));
        }
        // Removing the emulator's folder drops the records of earlier runs, so start is a first
        // start while restart keeps them.
        delete(new File(home, ".microemulator"));
        return restart();
    }

    /** Starts the game again, on the records the game before it kept. */
    static Phone restart() throws Exception {
        // A file record store, so records outlive a restart, on a 240x320 screen, which StartTest
        // checks.
        Headless.main(new String[] {"--logCallLocation", "false", "--rms", "file", "--resizableDevice", "240", "320", "--propertiesjad", "Donpull.jad", "Donpull"});
        Phone phone = new Phone();
        phone.waitFor("the canvas to be current", () -> phone.canvas() != null);
        return phone;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Starts the game and picks the first language, up to the title screen. */
    static Phone title() throws Exception {
        Phone phone = start();
        phone.waitFor("the language screen", () -> !(Boolean) phone.get("languageChosen"));
        phone.press(FIRE);
        phone.waitFor("the title screen", () -> phone.screenId() == 12);
        phone.settle();
        return phone;
    }

    /** Up to the options screen from the title screen. */
    static Phone options() throws Exception {
        Phone phone = title();
        phone.press(DOWN, DOWN);
        phone.go(FIRE, 15);
        return phone;
    }

    /** Up to level select from the title screen, with the stages up to index highest unlocked. */
    static Phone levelSelect(int highest) throws Exception {
        Phone phone = title();
        // Set before entering level select, so the screen sees it when it sets itself up.
        phone.set("maxUnlockedLevel", highest);
        phone.press(DOWN);
        phone.go(FIRE, 17);
        return phone;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    void waitFor(String what, Condition condition) throws Exception {
        // Polled every 5 ms for at most 20 seconds; the timeout names the current screen to show
        // where the game stopped.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " on screen " + (canvas() == null ? "none" : "" + screenId()));
            }
            Thread.sleep(5);
        }
    }

    DisplayAccess display() {
        MIDletAccess access = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
        return access == null ? null : access.getDisplayAccess();
    }

    Displayable canvas() {
        DisplayAccess display = display();
        Displayable current = display == null ? null : display.getCurrent();
        // Only the game's BunnyCanvas counts; any other current screen gives null, on which get
        // throws a NullPointerException.
        return current != null && current.getClass().getName().equals("BunnyCanvas") ? current : null;
    }

    /** The screen as the phone last showed it, or null before the first paint. */
    BufferedImage screen() {
        J2SEDeviceDisplay deviceDisplay = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        J2SEMutableImage image = (J2SEMutableImage) deviceDisplay.getDisplayImage();
        return image == null ? null : (BufferedImage) image.getImage();
    }

    /** A field of the game's canvas (static or not), or of the object named by a path such as "currentStage.stats". */
    Object get(String path) throws Exception {
        Object target = canvas();
        for (String name : path.split("\\.")) {
            // getDeclaredField finds only fields declared on the object's own class, not inherited
            // ones.
            Field field = field(target.getClass(), name);
            target = field.get(target);
        }
        return target;
    }

    /** Waits until the game loop has gone round twice more, so that what a key started is done. */
    void settle() throws Exception {
        // state[24] counts frames. The mask keeps the count right when it wraps at 16 bits: from
        // 65535 to 1 gives (1 - 65535) & 0xffff = 2.
        int paints = state()[24];
        waitFor("two more frames", () -> ended() || ((state()[24] - paints) & 0xffff) >= 2);
    }

    /** A record of the game's record store, read and written through the game's own methods (the store is not for two threads at once: settle first). */
    int record(int slot) throws Exception {
        // readRecordInt is static, so it is invoked with no instance.
        Method read = canvas().getClass().getDeclaredMethod("readRecordInt", int.class);
        read.setAccessible(true);
        return (Integer) read.invoke(null, slot);
    }

    void setRecord(int slot, int value) throws Exception {
        Method write = canvas().getClass().getDeclaredMethod("writeRecord", int.class, int.class);
        write.setAccessible(true);
        write.invoke(null, slot, value);
    }

    String text(int index) throws Exception {
        return ((String[]) get("strings"))[index];
    }

    /** Presses a key and waits for the screen it leads to, and for that screen to have set itself up. */
    void go(int code, int screen) throws Exception {
        press(code);
        waitFor("screen " + screen, () -> screenId() == screen);
        settle();
    }

    /** A static field of the game's MidiPlayer. */
    Object music(String name) throws Exception {
        // Loaded through the canvas's class loader so the fields read are those of the MidiPlayer
        // class the game runs.
        return field(canvas().getClass().getClassLoader().loadClass("MidiPlayer"), name).get(null);
    }

    /** Sets a field named as get names it. */
    void set(String path, Object value) throws Exception {
        int dot = path.lastIndexOf('.');
        // With no dot, dot is -1, the owner is the canvas and substring(0) below names the whole
        // path as the field.
        Object owner = dot < 0 ? canvas() : get(path.substring(0, dot));
        field(owner.getClass(), path.substring(dot + 1)).set(owner, value);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private String heldField(int code) {
        switch (code) {
            case FIRE: return "keyFireHeld";
            case LEFT_SOFT: return "keyLeftSoftHeld";
            case RIGHT_SOFT: return "keyRightSoftHeld";
            case UP: return "keyUpHeld";
            case DOWN: return "keyDownHeld";
            case LEFT: return "keyLeftHeld";
            // RIGHT and any code not listed fall here.
            default: return "keyRightHeld";
        }
    }

    /** Waits until the phone has handed the game every key event sent so far. */
    void sync() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events queued before it, so its run means they have reached
        // the game.
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(done::countDown);
        done.await(2, TimeUnit.SECONDS); // a MIDlet that has ended runs nothing more
    }

    void hold(int code) throws Exception {
        display().keyPressed(code);
        sync();
    }

    void release(int code) throws Exception {
        // Once the game has ended there is no canvas to take the release.
        if (canvas() != null) {
            display().keyReleased(code);
            sync();
        }
    }

    boolean ended() {
        return MIDletBridge.getCurrentMIDlet() == null || canvas() == null;
    }

    /** Presses and releases each key in turn, each once the game has taken the one before. */
    void press(int... codes) throws Exception {
        for (int code : codes) {
            String held = heldField(code);
            hold(code);
            // The game clears the held flag when it takes the key, so releasing only after that
            // keeps a short press from being missed; a vanished canvas also ends the wait.
            waitFor("the game to take key " + code, () -> canvas() == null || !(Boolean) get(held));
            release(code);
        }
    }

    int[] state() throws Exception {
        return (int[]) get("state");
    }

    int screenId() throws Exception {
        return state()[10];
    }

    int pixel(int x, int y) {
        BufferedImage screen = screen();
        // -1 before the first paint; the alpha byte is masked off so colours compare as 0xRRGGBB.
        return screen == null ? -1 : screen.getRGB(x, y) & 0xffffff;
    }
}
