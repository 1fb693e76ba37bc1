/*
 * Plays stages through key presses from the title screen, reading each stage through
 * currentStage.stats, whose row 1 is the player. The tests clear stage 1 by hand, continue or
 * restart a saved game, start from level select, pause, run out the time and clear the last stage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Stages played through the keys, from the title screen on. */
public class PlayTest {
    private Phone phone;

    /** From the title screen, the entry at the cursor into its first stage, played. */
    private void play() throws Exception {
        phone.go(Phone.FIRE, 18);
        phone.go(Phone.FIRE, 19);
        // Row 1 of stats stays null until the player is placed, so nothing is read before then.
        phone.waitFor("the stage", () -> phone.get("currentStage") != null && stats()[1] != null);
    }

    private int[][] stats() throws Exception {
        return (int[][]) phone.get("currentStage.stats");
    }

    private int[] player() throws Exception {
        return stats()[1];
    }

    /** Holds a key until the player has done what it asks, and is standing still again. */
    private void hold(int code, Phone.Condition done) throws Exception {
        phone.hold(code);
        phone.waitFor("the player to act on key " + code, done);
        phone.release(code);
        // Zero in player()[9] counts as standing; a nonzero stats()[0][3] also ends the wait so it
        // does not hang.
        phone.waitFor("the player to stand", () -> player()[9] == 0 || stats()[0][3] != 0);
    }

    /** From a first start to the result of stage 1, cleared by breaking its two blocks against the wall. */
    private void clearStageOne() throws Exception {
        phone = Phone.title();
        play();
        // stats()[0][7] counts the blocks left: the first kick takes it from two to one.
        hold(Phone.FIRE, () -> stats()[0][7] == 1);
        // Rows are 20 pixels high from an offset of 40, so 240 in player()[6] is row 10; LEFT
        // turns the player to direction 3.
        hold(Phone.UP, () -> player()[6] == 10 * 20 + 40);
        hold(Phone.LEFT, () -> player()[7] == 3);
        hold(Phone.FIRE, () -> stats()[0][7] == 0);
        phone.waitFor("the result", () -> phone.screenId() == 20);
    }

    @Test
    public void stageOneIsClearedWithKicksAndTheResultLeadsToTheNextStage() throws Exception {
        clearStageOne();
        assertTrue((Integer) phone.get("bonusTier") >= 0);
        int score = (Integer) phone.get("levelScore");
        phone.press(Phone.FIRE);
        phone.waitFor("the time bonus", () -> (Integer) phone.get("levelScore") > score);
        phone.go(Phone.FIRE, 18);
        assertEquals(1, phone.get("currentLevel"));
        phone.settle();
        // Once settled, records 8 and 6 both hold 1 for the stage now reached.
        assertEquals(1, phone.record(8));
        assertEquals(1, phone.record(6));
    }

    @Test
    public void theSavedGameContinuesFromTheTitleAndANewGameAsksFirst() throws Exception {
        clearStageOne();
        phone.press(Phone.FIRE);
        // state()[20] reaches 2 when the result asks between the main menu and continuing.
        phone.waitFor("the main menu or continue question", () -> phone.state()[20] == 2);
        phone.press(Phone.UP);
        phone.go(Phone.FIRE, 12);
        phone.go(Phone.FIRE, 18);
        assertEquals(1, phone.get("currentLevel"));
        assertTrue((Integer) phone.get("levelScore") > 0);

        phone.go(Phone.FIRE, 19);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor("the pause menu", () -> phone.screenId() == 33);
        // The fourth pause entry, then DOWN and FIRE, leave the stage for the title; UP and FIRE
        // there reach the new game question, 32.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN);
        phone.go(Phone.FIRE, 12);
        phone.press(Phone.UP);
        phone.go(Phone.FIRE, 32);
        phone.press(Phone.UP);
        phone.go(Phone.FIRE, 18);
        assertEquals(0, phone.get("currentLevel"));
        assertEquals(0, phone.get("levelScore"));
    }

    @Test
    public void levelSelectPlaysAnUnlockedStage() throws Exception {
        phone = Phone.levelSelect(4);
        assertEquals(4, phone.state()[27]);
        // levelSelect(4) starts on stage 4, so one LEFT plays stage 3.
        phone.press(Phone.LEFT);
        play();
        assertEquals(3, phone.get("currentLevel"));
        assertEquals(1, ((int[]) phone.get("flags"))[20]);
    }

    @Test
    public void thePauseMenuResumesTheStage() throws Exception {
        phone = Phone.title();
        play();
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor("the pause menu", () -> phone.screenId() == 33);
        phone.go(Phone.FIRE, 19);
        // UP turning the player to direction 0 shows that keys reach the stage again.
        hold(Phone.UP, () -> player()[7] == 0);
    }

    @Test
    public void theTimeLimitCostsALifeTheStageIsRetriedAndTheLastLifeEndsTheGame() throws Exception {
        phone = Phone.title();
        play();
        // 2520 elapsed ticks runs the time out: a life goes, 7 becoming 6, and stage 0 is tried
        // again.
        phone.set("currentStage.elapsedTicks", 2520);
        phone.waitFor("the result", () -> phone.screenId() == 20);
        assertEquals(6, phone.get("bunnyLives"));
        phone.go(Phone.FIRE, 18);
        assertEquals(0, phone.get("currentLevel"));
        // With one life left the next time out leads to game over, 22, instead.
        phone.set("bunnyLives", 1);
        phone.go(Phone.FIRE, 19);
        phone.waitFor("the stage", () -> phone.get("currentStage") != null && stats()[1] != null);
        phone.set("currentStage.elapsedTicks", 2520);
        phone.waitFor("game over", () -> phone.screenId() == 22);
        phone.go(Phone.FIRE, 12);
    }

    @Test
    public void clearingTheLastStageReachesTheEndingAndTheTitle() throws Exception {
        phone = Phone.levelSelect(31);
        play();
        assertEquals(31, phone.get("currentLevel"));
        // Writing 0 into the block count clears the last stage, index 31, at once.
        stats()[0][7] = 0;
        phone.waitFor("the ending", () -> phone.screenId() == 21);
        phone.go(Phone.FIRE, 12);
    }
}
