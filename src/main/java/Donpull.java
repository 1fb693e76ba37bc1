/*
 * Shows a single canvas driven by its own thread, built on the first startApp; quitting stops MIDI
 * playback, then reports the MIDlet destroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Donpull extends MIDlet {
    private BunnyCanvas canvas;

    protected void startApp() {
        // startApp also runs on each resume, so this keeps one canvas and one thread.
        if (canvas == null) {
            canvas = new BunnyCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        MidiPlayer.stopPlayback();
    }

    final void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
