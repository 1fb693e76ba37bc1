/*
 * Walks the menus with real key presses through Phone, which waits on the screen id and reads the
 * canvas fields and record store by reflection. Each test begins from a first start, some go on
 * after a restart on the records kept, and they check the language choice, the title entries, the
 * options, the help pages and the exit question.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class MenuTest {
    @Test
    public void theFirstRunLanguageIsLoadedKeptAndNotAskedAgain() throws Exception {
        Phone phone = Phone.start();
        phone.waitFor("the language screen", () -> !(Boolean) phone.get("languageChosen"));
        // Two DOWNs put the cursor on the third language; the title's first string and record 2
        // then show what was picked.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        phone.waitFor("the title screen", () -> phone.screenId() == 12);
        // The record store is not for two threads at once, so the game is let settle before record
        // reads it.
        phone.settle();
        assertEquals("Neues Spiel", phone.text(0));
        assertEquals(3, phone.record(2));
        phone.go(Phone.RIGHT_SOFT, 27);
        phone.press(Phone.UP, Phone.FIRE);
        phone.waitFor("the game to end", phone::ended);

        // The restart keeps the same user.home, so the records written above are read again and
        // the language screen is skipped.
        Phone again = Phone.restart();
        again.waitFor("the title screen", () -> again.screenId() == 12);
        assertTrue((Boolean) again.get("languageChosen"));
        assertEquals("Neues Spiel", again.text(0));
    }

    @Test
    public void eachTitleEntryReachesItsScreenAndBackReturns() throws Exception {
        Phone phone = Phone.title();
        // Each DOWN moves to the next title entry, and every screen reached must lead back to the
        // title, 12, on the right soft key.
        int[] screens = {17, 15, 14, 26, 27};
        for (int screen : screens) {
            phone.press(Phone.DOWN);
            phone.go(Phone.FIRE, screen);
            phone.go(Phone.RIGHT_SOFT, 12);
        }
        assertEquals("Donpull", ((MIDlet) phone.get("midlet")).getAppProperty("MIDlet-Name"));
        assertEquals("1.0.0", ((MIDlet) phone.get("midlet")).getAppProperty("MIDlet-Version"));
        // One more DOWN after the five entries reaches one that opens screen 18 with the lives at
        // 7.
        phone.press(Phone.DOWN);
        phone.go(Phone.FIRE, 18);
        assertEquals(7, phone.get("bunnyLives"));
    }

    @Test
    public void optionsSwitchSoundChangeLanguageAndClearDataAfterYes() throws Exception {
        Phone phone = Phone.options();
        // The second options entry flips the sound, and record 1 follows it as 0 or 1.
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.settle();
        assertEquals(false, phone.get("soundEnabled"));
        assertEquals(0, phone.record(1));
        phone.press(Phone.FIRE);
        phone.settle();
        assertEquals(true, phone.get("soundEnabled"));
        assertEquals(1, phone.record(1));

        phone.press(Phone.DOWN);
        // Screen 29 lists the languages; one DOWN picks the second, and the strings and record 2
        // change with it.
        phone.go(Phone.FIRE, 29);
        phone.press(Phone.DOWN);
        phone.go(Phone.FIRE, 15);
        phone.settle();
        assertEquals("Nouvelle partie", phone.text(0));
        assertEquals(2, phone.record(2));

        // A value goes in slot 3 first so the clear can be seen: FIRE on the question at 31 with
        // its cursor unmoved leaves 500, UP then FIRE clears it to 0.
        phone.setRecord(3, 500);
        phone.press(Phone.DOWN);
        phone.go(Phone.FIRE, 31);
        phone.go(Phone.FIRE, 15);
        phone.settle();
        assertEquals(500, phone.record(3));
        phone.go(Phone.FIRE, 31);
        phone.press(Phone.UP);
        phone.go(Phone.FIRE, 15);
        phone.settle();
        assertEquals(0, phone.record(3));
    }

    @Test
    public void helpHasThreeSectionsWithPagesThatTurnAndScroll() throws Exception {
        Phone phone = Phone.title();
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN);
        phone.go(Phone.FIRE, 14);
        int[] flags = (int[]) phone.get("flags");
        phone.press(Phone.FIRE);
        phone.waitFor("page 1", () -> flags[13] == 1);
        // LEFT from page 1 wraps to 10, the section's last page; five RIGHTs then wrap through 1
        // to page 5.
        phone.press(Phone.LEFT);
        phone.waitFor("the last page of the section", () -> flags[13] == 10);
        phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        phone.waitFor("page 5, the show time page", () -> flags[13] == 5);
        phone.waitFor("the page to be laid out", () -> (Integer) phone.get("helpMaxScroll") > 0);
        phone.press(Phone.DOWN);
        phone.waitFor("the page to scroll", () -> (Integer) phone.get("helpScroll") == 1);
        phone.press(Phone.RIGHT);
        phone.waitFor("page 6", () -> flags[13] == 6);
        assertEquals(0, phone.get("helpScroll"));
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor("the sections", () -> flags[13] == 0);
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitFor("the objects pages", () -> flags[13] == 15);
        phone.press(Phone.RIGHT);
        phone.waitFor("the first objects page", () -> flags[13] == 12);
        phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.FIRE);
        phone.waitFor("the controls page", () -> flags[13] == 21);
        phone.press(Phone.RIGHT_SOFT);
        phone.go(Phone.RIGHT_SOFT, 12);
    }

    @Test
    public void exitAsksAndEndsTheMidletOnlyOnYes() throws Exception {
        Phone phone = Phone.title();
        phone.go(Phone.RIGHT_SOFT, 27);
        // FIRE with the question's cursor unmoved returns to the title; only UP then FIRE ends the
        // MIDlet.
        phone.go(Phone.FIRE, 12);
        phone.go(Phone.RIGHT_SOFT, 27);
        phone.press(Phone.UP, Phone.FIRE);
        phone.waitFor("the game to end", phone::ended);
    }

    @Test
    public void afterClearDataLevelSelectOffersStageOneAtTheNextStart() throws Exception {
        Phone phone = Phone.options();
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN);
        phone.go(Phone.FIRE, 31);
        phone.press(Phone.UP);
        phone.go(Phone.FIRE, 15);
        phone.go(Phone.RIGHT_SOFT, 12);
        phone.go(Phone.RIGHT_SOFT, 27);
        phone.press(Phone.UP, Phone.FIRE);
        phone.waitFor("the game to end", phone::ended);

        Phone again = Phone.restart();
        again.waitFor("the title screen", () -> again.screenId() == 12);
        again.settle();
        again.press(Phone.DOWN);
        again.go(Phone.FIRE, 17);
        // Both the highest unlocked stage and state()[27] are back to 0 after the clear.
        assertEquals(0, again.get("maxUnlockedLevel"));
        assertEquals(0, again.state()[27]);
    }
}
