/*
 * Sets up a stage by writing into its tile and actor arrays, then kicks and checks the outcome: a
 * block crushing a walker, a chest opening into a prize, and three rocks in a line starting show
 * time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules a stage is played by: what a kick does to blocks, chests, rocks and enemies. */
public class RuleTest {
    private Phone phone;

    private void play(int level) throws Exception {
        phone = Phone.levelSelect(level);
        phone.go(Phone.FIRE, 18);
        phone.go(Phone.FIRE, 19);
        phone.waitFor("the stage", () -> phone.get("currentStage") != null && stats()[1] != null);
    }

    private int[][] stats() throws Exception {
        return (int[][]) phone.get("currentStage.stats");
    }

    /**
     * Finds the first actor whose slot 0 holds the type, or null; a crushed walker has 0 there.
     */
    private int[] actor(int type) throws Exception {
        for (int[] actor : (int[][]) phone.get("currentStage.actors")) {
            if (actor != null && actor[0] == type) {
                return actor;
            }
        }
        return null;
    }

    /** Puts the player on a cell, facing a way, and kicks. */
    private void kickFrom(int col, int row, int dir) throws Exception {
        int[] player = stats()[1];
        // Cells are 24 by 20 pixels from an offset of 48, 40, so cell (1, 11) is 72, 260; the
        // direction goes into both slots 7 and 10.
        player[5] = col * 24 + 48;
        player[6] = row * 20 + 40;
        player[7] = dir;
        player[10] = dir;
        // FIRE stays held so each test can wait for the outcome before releasing it.
        phone.hold(Phone.FIRE);
    }

    @Test
    public void aKickedBlockSlidesAndCrushesTheEnemyInItsWay() throws Exception {
        play(0);
        byte[][] tiles = (byte[][]) phone.get("currentStage.tiles");
        int[] walker = actor(42);
        stats()[0][25] = 60; // the clock's freeze holds the walker where it is put
        walker[5] = 4 * 24 + 48;
        walker[6] = 11 * 20 + 40;
        // Tile 5 is the block the kick slides towards the walker.
        tiles[12][3] = 5;
        kickFrom(1, 11, 1);
        phone.waitFor("the walker to be crushed", () -> walker[0] == 0);
        phone.release(Phone.FIRE);
        assertEquals(2, stats()[0][7]);
        phone.waitFor("the stage to be cleared", () -> phone.screenId() == 20);
        assertTrue((Integer) phone.get("levelScore") >= 1000);
    }

    @Test
    public void aChestKickedAgainstAWallOpensIntoAPrize() throws Exception {
        play(0);
        byte[][] tiles = (byte[][]) phone.get("currentStage.tiles");
        tiles[12][1] = 6;
        kickFrom(1, 11, 3);
        phone.waitFor("the prize", () -> actor(54) != null);
        phone.release(Phone.FIRE);
        // The chest tile, 6, becomes 2 once opened.
        assertEquals(2, tiles[12][1]);
        assertEquals(2, stats()[0][7]);
    }

    @Test
    public void threeRocksKickedIntoALineStartShowTime() throws Exception {
        play(1);
        kickFrom(2, 10, 0);
        phone.waitFor("show time", () -> stats()[0][23] > 0);
        phone.release(Phone.FIRE);
        byte[][] tiles = (byte[][]) phone.get("currentStage.tiles");
        for (int col = 2; col <= 4; col++) {
            assertTrue("a rock, still or blinking, at column " + (col - 1), tiles[8][col] == 7 || tiles[8][col] == 8);
        }
        // stats()[0][40] holds 5000 once show time starts.
        assertEquals(5000, stats()[0][40]);
    }
}
