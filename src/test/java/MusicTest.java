/*
 * Checks that the pre-game screen, 18, starts track 0 while sound is on, and that no player is
 * made once the options have switched sound off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest {
    @Test
    public void thePreGameScreenStartsItsTrack() throws Exception {
        Phone phone = Phone.title();
        phone.go(Phone.FIRE, 18);
        phone.waitFor("track 0 to start", () -> phone.music("player") != null
                && ((Player) phone.music("player")).getState() == Player.STARTED);
        assertEquals((byte) 0, phone.get("sound.currentTrack"));
    }

    @Test
    public void soundSwitchedOffKeepsTheTrackFromStarting() throws Exception {
        Phone phone = Phone.options();
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.go(Phone.RIGHT_SOFT, 12);
        // Two UPs bring the title cursor back from the options entry to the first one.
        phone.press(Phone.UP, Phone.UP);
        phone.go(Phone.FIRE, 18);
        phone.settle();
        assertNull(phone.music("player"));
    }
}
