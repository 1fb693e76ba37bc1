/*
 * Runs one stage of a grid game. loadLevel unpacks a stage record from the ST.dat resource into a
 * 14-by-12 tile grid and a pool of up to 50 int-array actors, and picks a command script from
 * SD.dat. Each tick call dispatches every actor to an update method chosen by the type code in
 * slot 0. Those methods work together by reading and rewriting tiles through touchCell, by sharing
 * the counters and flags in stats[0], and by changing score, lives and the defeat mask on the
 * BunnyCanvas. render draws the grid row by row with each row's actors sorted by depth, adds
 * overlays, the ring flash and message bubbles, and keeps a bitmap of cells through setCellFlag.
 * loadLevel must run before tick or render, because it allocates the arrays both use, and tick
 * returns nonzero only after the end-of-stage countdown has run out.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

final class Level
{
    // op < 0 reads the redraw bit of a cell, 0 clears it, 1 sets it
    private boolean setCellFlag(int row, int col, int op)
    {
        // Cells are numbered row*22+col and packed 32 per int. Callers offset tile coordinates by
        // 5, so the grid sits inside a virtual area 22 cells wide and 24 rows high. That is 528
        // cells, which fits in the 17 words (544 bits) that loadLevel allocates. Example: row 6,
        // col 6 gives cell 138, which is word 4, bit 10.
        int word = (row * 22 + col) / 32;
        int bit = 1 << (row * 22 + col) % 32;
        if (op < 0) {
            if ((occupancyBits[word] & bit) != 0) {
                return true;
            }
            return false;
        }
        if (op == 0) {
            // Clearing ANDs the word with the complement of the bit. Both write ops return true,
            // and so do op values other than 0 and 1, which change nothing.
            occupancyBits[word] &= bit ^ 0xFFFFFFFF;
        } else if (op == 1) {
            occupancyBits[word] |= bit;
        }
        return true;
    }
    /**
     * Canvas that supplies the current level number, the random source, sounds and drawing. It
     * also holds the score, lives, item counters, defeat mask and saved rock positions that this
     * class updates.
     */
    private BunnyCanvas game;
    /**
     * Tile codes per cell. loadLevel fills rows 1 to 12 and columns 1 to 10, so the outer ring
     * stays 0, because touchCell never overwrites codes 0 or 1. The player cannot step onto code 0
     * and pushes codes 5 to 9. Codes above 2 draw an extra icon from spriteFrames.
     */
    private byte[][] tiles = new byte[14][12];

    // each actor: [0] type, [1] variant, [2] frame, [3] layer, [4] sort key, [5]/[6] position, [7] direction
    private int[][] actors;

    /**
     * Redraw bitmap, read and written only through setCellFlag. render clears the bits of cells
     * that sprites, messages or the ring covered. For a cleared cell it may draw the icon of the
     * tile below again and then sets the bit. touchCell clears the bits of the cells it writes.
     */
    private int[] occupancyBits;
    /**
     * Number of actors collected for each draw row during one render, indexed by foot row plus 5.
     * It is reset at the start of every render.
     */
    private byte[] rowCounts;
    /**
     * Per-row draw lists of at most 50 actor arrays each. render fills them, sorts them by key [4]
     * and draws them between tile rows.
     */
    private int[][][] rowActors;

    /**
     * Shared stage state. stats[0] holds 45 counters and flags used across the update methods,
     * stats[1] is the player actor found by loadLevel, and stats[2] holds flags render uses to
     * remember that a bubble was drawn last time. In stats[0], [3] is the end state tick returns,
     * [6] counts enemies and eggs, [7] counts the tile-5 cells left, [10] counts the live walkers
     * and chasers, and [23] is the countdown of a running command script.
     */
    private int[][] stats;
    /**
     * Starts at -1, so the first tick that reaches the actor pass sees 0. It does not advance
     * while tick returns early for a pause or for the star animation, and many timing checks use
     * it modulo small periods.
     */
    private int frameTick = -1;
    /**
     * Counts ticks that run with no command script active. It drives the warnings render shows
     * from 2160. Above 2520, tick hits the player with the same 65548 value that enemy contact
     * uses. updateRoamer derives its speed from it.
     */
    int elapsedTicks = -1;

    /**
     * updatePlayer counts this down once per actor pass after stats[0][3] becomes nonzero. tick
     * returns that end state only when this reaches 0, so the end sequence lasts 12 passes. At the
     * value 6, end-of-stage bonus popups are paid.
     */
    private int endTicks = 12;

    /**
     * Input for the current tick, copied from the tick argument. Values 0 to 3 are DIRECTIONS
     * indexes and 4 pushes. Values 5 to 8 name a direction plus 5: updatePlayer turns one into a
     * push when the player already faces a pushable tile that way, and otherwise into a plain
     * move.
     */
    private int heroDirection;
    /**
     * Track number currently playing. tick calls playSound only when the chosen track differs, so
     * setting -1 forces the next choice to play again. The 4096 that loadLevel stores matches no
     * track.
     */
    private int phase = -1;

    /**
     * Track tick picks when no special state applies. loadLevel sets it to 2 plus the level modulo
     * 4, so 2 to 5.
     */
    private int moveDelay = 2;
    /**
     * Track used while a command script runs. loadLevel sets it to 6 plus the level modulo 8, so 6
     * to 13.
     */
    private int moveDelayAlt = 6;

    /**
     * Index of the slot the main actor pass is visiting, or 0 outside that pass. spawnActor queues
     * any actor it places in a slot at or below this index, because the pass has already gone by
     * it. updateEgg uses a nonzero value to defer itself to the queue pass.
     */
    private int maxQueueIndex;

    /**
     * Actors that still need an update this tick after the main pass. It has 50 entries, like the
     * actor pool, and is refilled from zero each tick.
     */
    private int[][] activeQueue = new int[50][];
    private int queueSize = 0;

    /**
     * Ring flash state for render: 1 while a positive stats[0][26] counts down, -1 while a
     * negative one counts up, and 0 otherwise. A nonzero value left after the count ends makes
     * render draw the ring once more and mark the whole grid. While it is nonzero, tick does not
     * count down the stats[0][42] pause.
     */
    private int flashState;

    /**
     * Unit steps for direction indexes 0 up, 1 right, 2 down and 3 left. Callers scale them by the
     * cell size of 24 by 20 pixels, and (d+2)%4 is always the reverse direction.
     */
    private static final byte[][] DIRECTIONS = { { 0, -1 }, { 1, 0 }, { 0, 1 }, { -1, 0 } };

    /**
     * Top-left cell of the 2-by-2 free area that updateBlock last picked for a bonus, in the pixel
     * form that touchCell maps back to that cell.
     */
    private int spawnX, spawnY;

    private boolean flagged = false;
    private int lastTargetY = 0;
    private int counter = 0;
    /**
     * Shot frame sequences per shot variant. A shot lives one tick longer than its sequence, so
     * variant 0 is removed when its counter reaches 6 and variant 1 when it reaches 7.
     */
    private static final int[][] frameIds = { { 278, 280, 280, 280, 282 }, { 278, 280, 280, 280, 280, 282 } };

    /**
     * Increasing ticket that updateEgg hands to each egg whose countdown reaches 36. tick releases
     * waiting eggs in ticket order.
     */
    private int sequenceId;

    /**
     * Command bytes read from SD.dat for this level, walked by waveIndex while stats[0][23] counts
     * down. A new script sets waveIndex to 0 and tick pre-increments it, so entry 0 is read only
     * after a command 17 loops back.
     */
    private int[] waveScript = { 0 };
    /**
     * Ticks between script commands. It is static, so it keeps its last value when SD.dat cannot
     * be read. It is 720 divided by a PACE_TABLE entry, rounded to nearest. Example: pace 170
     * gives (720 + 85) / 170 = 4, and pace 110 gives 775 / 110 = 7.
     */
    private static int pacing = 1;
    /**
     * Pace entries, chosen by the script index modulo 8. Larger entries give fewer ticks between
     * commands.
     */
    private static final int[] PACE_TABLE = { 170, 158, 250, 170, 156, 110, 158, 132 };

    private int waveIndex;

    /**
     * Command for the current tick only. tick sets it to 0 on every tick a script runs, and to the
     * next script byte on ticks divisible by pacing. decideMove turns it into a move for walkers
     * and chasers.
     */
    private int pendingCommand;
    /**
     * Reward level of the last line of three rocks, read by finishPhase. It is 2 for a vertical
     * line and 1 for a horizontal one, but 0 when a rock of the line borders a cell coded 0 or 1.
     * finishPhase does nothing at 0 and turns eggs into prizes only at 2.
     */
    private int mode;

    /**
     * Base image ids indexed by actor type, and by tile code for tiles above 2. Update methods add
     * a per-state frame offset to the entry for their type. loadLevel overwrites entries 1, 2 and
     * 5 from the stage theme, and because the array is static those values stay until the next
     * load.
     */
    private static short[] spriteFrames = { 105, 105, 104, 295, 296, 99, 93, 86, 87, 88, 327, 304, 304, 305, 306, 307, 308, 309, 310, 311, 312, 313, 312, 314, 315, 316, 317, 318, 319, 320, 321, 322, 323, 324, 325, 326, 340, 340, 336, 332, 328, 127, 152, 171, 190, 209, 228, 253, 290, 278, 90, 90, 90, 86, 304 };

    /**
     * Per-direction first frames in DIRECTIONS order: walkFramesA for the player, walkFramesB for
     * walkers and turnFrames for chasers. runFrames and climbFrames are used for walkers and
     * chasers with a [13] above 65535 other than 65540. Step animations add 1 or 2 to them.
     */
    private static short[] walkFramesA = { 13, 17, 0, 21 };
    private static short[] walkFramesB = { 12, 14, 0, 17 };
    private static short[] runFrames = { 2, 16, 2, 16 };
    private static short[] turnFrames = { 10, 13, 0, 19 };
    private static short[] climbFrames = { 3, 18, 3, 18 };
    /**
     * Points for item kinds 11 to 35, read by applyEvent at index kind minus 11. Kind 12 pays
     * 100000 and kind 11 pays nothing.
     */
    private static int[] SCORE_TABLE = { 0, 100000, 90000, 80000, 70000, 60000, 50000, 45000, 40000, 35000, 30000, 25000, 20000, 15000, 10000, 9000, 8000, 7000, 6000, 5000, 4000, 3000, 2000, 1000, 500, 0, 6000, 5000, 1000, 500 };

    /**
     * Points for bonus types 37 to 40. The row is the type minus 37 and the column is how many
     * times that bonus was already collected (0 to 3), so every row pays more on each later
     * collection. Example: type 38 on its second collection pays 6000.
     */
    private static int[][] BONUS_TABLE = { { 6000, 7000, 8000, 10000 }, { 5000, 6000, 7000, 8000 }, { 1000, 2000, 3000, 4000 }, { 500, 1000, 2000, 3000 } };

    // quarter sine wave scaled to 4096
    private static final short[] SINE_TABLE = { 0, 100, 200, 301, 401, 501, 601, 700, 799, 897, 995, 1092, 1189, 1284, 1379, 1474, 1567, 1659, 1751, 1841, 1930, 2018, 2105, 2191, 2275, 2358, 2439, 2519, 2598, 2675, 2750, 2824, 2896, 2966, 3034, 3101, 3166, 3229, 3289, 3348, 3405, 3460, 3513, 3563, 3612, 3658, 3702, 3744, 3784, 3821, 3856, 3889, 3919, 3947, 3973, 3996, 4017, 4035, 4051, 4065, 4076, 4084, 4091, 4094, 4096 };

    /**
     * Keeps only the canvas. loadLevel allocates every array the other methods use.
     */
    Level(BunnyCanvas canvas, int option)
    {
        game = canvas;
    }

    /**
     * Loads the stage for game.currentLevel. Reading ST.dat is retried after System.gc for as long
     * as any Throwable escapes. Then the tiles, theme and actors are unpacked, the script is read,
     * the counters are seeded, and phase is set so the first tick plays a track.
     */
    final void loadLevel()
    {
        stats = new int[3][];
        stats[0] = new int[45];
        stats[2] = new int[5];
        actors = new int[50][];
        occupancyBits = new int[17];
        rowCounts = new byte[24];
        rowActors = new int[rowCounts.length][50][];
        for(;;) {
            byte[] data;
            try {
                // ST.dat holds a leading short, then one record per level stored as a short byte
                // count followed by that many bytes. The loop skips the records of earlier levels.
                DataInputStream in;
                (in = new DataInputStream(getClass().getResourceAsStream("/ST.dat"))).readShort();
                for(int lv=0; lv<game.currentLevel; lv++)
                    in.skip(in.readShort());
                short length;
                // Record layout: 60 bytes of tiles, one theme byte, then 5-byte actor entries of
                // type, variant, column, row and direction.
                data = new byte[length = in.readShort()];
                in.read(data, 0, length);
                in.close();
            } catch(Throwable t) {
                System.gc();
                continue;
            }
            stats[1] = null;
            stats[0][6] = 0;
            int pos = 0;
            // Each byte holds two tiles, with the low nibble for the left cell, over rows 1 to 12
            // and columns 1 to 10. Example: byte 0x52 stores tile 2 then tile 5, and the 5 is
            // counted in stats[0][7]; tick treats the stage as cleared when that count falls to 0.
            for(int row=1; row<13; row++)
                for(int col=1; col<11; col+=2) {
                    byte packed = data[pos++];
                    int low = packed & 0xF;
                    tiles[row][col] = (byte)low;
                    if (low == 5)
                        stats[0][7]++;
                    int high = packed >> 4 & 0xF;
                    tiles[row][col + 1] = (byte)high;
                    if (high == 5)
                        stats[0][7]++;
                }
            // The theme byte, 0 to 3, picks the frames for plain floor (spriteFrames[2]), tile-1
            // floor (spriteFrames[1]), and tile-5 icons and actors (spriteFrames[5]).
            short[][] themes = { { 104, 105, 99 }, { 111, 112, 106 }, { 118, 119, 113 }, { 125, 126, 120 } };
            byte theme = data[pos++];
            spriteFrames[2] = themes[theme][0];
            spriteFrames[1] = themes[theme][1];
            spriteFrames[5] = themes[theme][2];
            // Index of the next byte of game.rockPositions to place a rock at. Only rock entries
            // use it.
            int savedRock = 0;
            // Serial numbers 1, 2, ... given in file order to eggs and to types 42 to 47. Each
            // serial is a bit of game.defeatedMask, so actors defeated earlier are left out when
            // the stage is loaded again.
            int serial = 1;
            for(; pos<data.length; pos+=5) {
                int slot;
                // Levels 0 to 2 skip entries whose type or variant is 46 or more, and levels 0 to
                // 4 skip 48 or more. Positions become pixels that touchCell maps to the file cell
                // plus one. Example: column 0, row 0 gives x 48, y 40, which is tiles[1][1].
                if ((game.currentLevel >= 3 || data[pos] < 46 && data[pos + 1] < 46) && (game.currentLevel >= 5 || data[pos] < 48 && data[pos + 1] < 48)
                        && (slot = spawnActor(data[pos], data[pos + 1], 3, data[pos + 2] * 24 + 48, data[pos + 3] * 20 + 40, data[pos + 4])) >= 0)
                {
                    int[] actor;
                    // The player draws on layer 4 and is kept in stats[1], where every enemy and
                    // item looks it up.
                    if ((actor = actors[slot])[0] == 41)
                    {
                        actor[3] = 4;
                        stats[1] = actor;
                    }
                    else if (actor[0] == 48)
                    actor[2] = spriteFrames[actor[0]];
                    else if (actor[0] == 3)
                    {
                        int previous;
                        // An egg marks its cell as tile 3 when the cell held 2 or less, faces
                        // down, and starts its countdown at 42. It keeps the entry's direction
                        // byte in [14], which updateEgg later uses as the variant of the actor it
                        // hatches into.
                        if ((previous = touchCell(actor[5], actor[6], 0)) <= 2)
                        touchCell(actor[5], actor[6], actor[0]);
                        actor[3] = 2;
                        actor[9] = 42;
                        int dir = actor[7];
                        actor[7] = 2;
                        actor[14] = dir;
                        actor[18] = serial++;
                        // An egg that was already defeated puts back the cell's old tile and frees
                        // its slot. continue skips the enemy serial block below.
                        if ((game.defeatedMask & 1 << actor[18]) != 0) {
                            touchCell(actor[5], actor[6], previous);
                            actor[0] = 0;
                            continue;
                        }
                        // stats[0][6] counts eggs and enemies together. tick subtracts the ones
                        // gone to get the enemies left.
                        stats[0][6]++;
                    }
                    else if (actor[0] == 7)
                    {
                        // A rock never stays an actor: it only writes tile 7 and frees its slot.
                        // When game.rockPositions is positive, saved cells replace the file
                        // positions in order, one byte each, with the column minus 1 in the low
                        // nibble and the row minus 1 in the high one. Example: byte 0x32 places
                        // the rock at x 96, y 100, which is tiles[4][3].
                        if (game.rockPositions > 0) {
                            int col = game.rockPositions >> (savedRock << 3) & 0xF;
                            int row = game.rockPositions >> (savedRock << 3) + 4 & 0xF;
                            actor[5] = col * 24 + 48;
                            actor[6] = row * 20 + 40;
                            savedRock++;
                        }
                        touchCell(actor[5], actor[6], 7);
                        actor[0] = 0;
                    }
                    // Types 42 to 47 get serials like eggs. The ones still alive are counted in
                    // both stats[0][6] and stats[0][10].
                    if (actor[0] > 41 && actor[0] < 48)
                    {
                        actor[18] = serial++;
                        if ((game.defeatedMask & 1 << actor[18]) != 0) {
                            actor[0] = 0;
                        }
                        else
                        {
                            stats[0][6]++;
                            stats[0][10]++;
                        }
                    }
                }
            }
            // Bit 24 of the saved rock positions records that a line of three rocks was already
            // made. With it set, updateRock looks for no new line and resetBlinkingRocks does
            // nothing.
            if ((game.rockPositions >> 24 & 1) != 0)
            stats[0][24] = 1;
            // stats[0][13] keeps the starting count for the half-way check in tick.
            stats[0][13] = stats[0][6];
            game.enemiesLeft = stats[0][6];
            try
            {
                DataInputStream in;
                // SD.dat holds a short count, then scripts each stored as a length byte and that
                // many command bytes. The script index is the level modulo 8, modulo the count.
                // Example: level 10 with 5 scripts uses script 2.
                short count = (in = new DataInputStream(getClass().getResourceAsStream("/SD.dat"))).readShort();
                int script = game.currentLevel % 8 % count;
                for(int k=0; k<script; k++)
                in.skip(in.readByte());
                int[] commands = new int[in.readByte()];
                for(int k=0; k<commands.length; k++)
                commands[k] = in.readByte();
                in.close();
                waveScript = commands;
                // The pace entry comes from the same script index as the commands.
                int pace = PACE_TABLE[script % PACE_TABLE.length];
                pacing = (720 + pace / 2) / pace;
            } catch(Throwable t) { }
            moveDelay = 2 + game.currentLevel % 4;
            moveDelayAlt = 6 + game.currentLevel % 8;
            // Marks the rocks that already touch another rock, so they start alternating between
            // tiles 7 and 8.
            resetBlinkingRocks();
            System.gc();
            phase = 4096;
            return;
        }
    }

    /**
     * Advances the stage by one step. It returns 0, or stats[0][3] once endTicks has run out. In
     * order, it picks the music, serves the pause and star-animation freezes, and updates the
     * timers and the command script. It then releases eggs, runs every actor once, runs the queued
     * ones, and recomputes the enemies left and the end state.
     */
    final int tick(int keyFlags)
    {
        heroDirection = keyFlags;

        // An extra life (applyEvent sets stats[0][43]) starts a 24-tick pause in stats[0][42] and
        // stops the music, but only after any star animation has ended.
        if (stats[0][41] == 0 && stats[0][43] > 0)
        {
            stats[0][42] = 24;
            game.stopMusic();
            stats[0][43] = 0;
        }
        if (stats[0][42] == 0)
        {
            // Tracks are chosen in priority order. Track 16 plays while the player's [13] is 65535
            // or above. During a script the script track plays, or 18 while waveIndex is 0 or less
            // or a star runs. Otherwise 0 plays while stats[0][29] is set, 1 while stats[0][20] is
            // set, and moveDelay in all other cases.
            int track = moveDelay;
            if (stats[1][13] >= 65535) {
                track = 16;
            } else if (stats[0][23] != 0)
            {
                track = moveDelayAlt;
                if (waveIndex <= 0 || stats[0][41] != 0)
                track = 18;
            }
            else if (stats[0][29] != 0) {
                track = 0;
            }
            else if (stats[0][20] != 0)
            {
                track = 1;
                // stats[0][20] is cleared only when the player is off tile 1 and the 48-tick count
                // started on entering tile 1 has run out.
                if (stats[0][21] > 0)
                stats[0][21]--;
                if (stats[0][22] == 0 && stats[0][21] == 0)
                stats[0][20] = 0;
            }
            if (phase != track)
            {
                phase = track;
                // Tracks 0 and 2 to 5 use the second playSound argument 2, and all other tracks
                // use 3.
                if (phase <= 5 && phase != 1) {
                    game.playSound(phase, 2);
                } else {
                    game.playSound(phase, 3);
                }
                System.gc();
            }
        }
        // While the pause counts down and no ring flash is running, nothing moves. On the pause's
        // last tick phase is reset so the music is chosen again, unless track 18 is playing.
        if (stats[0][26] == 0 && flashState == 0 && stats[0][42] > 0)
        {
            stats[0][42]--;
            if (stats[0][42] == 0 && phase != 18)
            phase = -1;
            return 0;
        }
        // While a star animation holds stats[0][41], only stars move and every other actor is
        // frozen.
        if (stats[0][41] != 0)
        {
            int[] actor;
            for(int i=0; i<actors.length && (actor = actors[i]) != null; i++)
            {
                switch (actor[0])
                {
                    case 53:
                    updateSineFloat(actor);
                    break;
                    default:
                    break;
                }
            }
            return 0;
        }
        frameTick++;
        // With exactly one walker or chaser left and no script, a count sets stats[0][29] after
        // 121 ticks. That flag sends the remaining enemies walking off, to the left when their x
        // is below 120 and to the right otherwise.
        if (stats[0][10] == 1)
        {
            if (stats[0][23] == 0 && ++stats[0][28] > 120) {
                stats[0][29] = 1;
            }
        } else {
            stats[0][28] = 0;
        }
        // Each enemy defeat adds 1000, 2000, 4000 and so on to stats[0][35] and restarts a 2-tick
        // delay. When the delay runs out, one popup shows the whole sum at the last defeat point
        // and the doubling restarts. Example: three defeats on successive ticks pay 7000 in one
        // popup.
        if (stats[0][36] > 0 && --stats[0][36] <= 0)
        {
            spawnScorePopup(stats[0][35], stats[0][38], stats[0][39]);
            stats[0][35] = 0;
            stats[0][37] = 0;
        }
        // Time runs only outside scripts. Past 2520 ticks the player is hit, unless already in
        // that state.
        if (stats[0][23] == 0)
        {
            int[] player;
            if (++elapsedTicks > 2520 && (player = stats[1])[13] < 65535)
            player[13] = 65548;
        }
        else
        {
            // During a script the countdown runs every tick, and every pacing ticks the next
            // command is read. Command 16, or the end of the script, stops it through finishPhase.
            // Command 17 loops back to entry 0, and any other value becomes pendingCommand. No
            // command is read while a star or a ring flash runs.
            stats[0][23]--;
            pendingCommand = 0;
            if (stats[0][41] == 0 && stats[0][26] == 0 && stats[0][23] % pacing == 0)
            {
                if (++waveIndex >= waveScript.length)
                {
                    stats[0][23] = 0;
                    finishPhase();
                }
                else
                {
                    int command;
                    if ((command = waveScript[waveIndex]) == 16)
                    {
                        stats[0][23] = 0;
                        finishPhase();
                    }
                    else if (command == 17)
                    {
                        waveIndex = -1;
                    }
                    else
                    {
                        pendingCommand = command;
                    }
                }
            }
        }
        // stats[0][25] is the freeze set by applyEvent. stats[0][31] is a one-tick pulse every 360
        // counted ticks when no freeze, exit or script is active. stats[0][30] is its rising edge,
        // which puts walkers and chasers into states 8 and 9.
        if (stats[0][25] > 0)
        stats[0][25]--;
        stats[0][31] = 0;
        stats[0][30] = 0;
        if (stats[0][25] == 0 && stats[0][29] == 0 && stats[0][23] == 0 && elapsedTicks % 360 == 359)
        stats[0][31] = 1;
        if (stats[0][32] == 0 && stats[0][31] != 0)
        stats[0][30] = 1;
        stats[0][32] = stats[0][31];

        // Every 7 ticks, while eggs counting down, live walkers and chasers, and prizes number
        // fewer than 4, waiting eggs are released. Tickets 1 to 3 are released at once, otherwise
        // only the egg with the lowest ticket. A released egg gets [16] = -1 and resumes its
        // countdown.
        if (frameTick % 7 == 4 && stats[0][11] + stats[0][10] + stats[0][12] < 4)
        {
            int best = 100000;
            int bestIndex = -1;
            int[] egg;
            for(int i=0; i<actors.length && (egg = actors[i]) != null; i++)
            {
                if (egg[0] == 3)
                {
                    if (egg[16] > 0 && egg[16] < 4)
                    {
                        egg[16] = -1;
                    }
                    else if (egg[16] > 0 && egg[16] < best)
                    {
                        best = egg[16];
                        bestIndex = i;
                    }
                }
            }
            if (bestIndex >= 0)
            {
                actors[bestIndex][16] = -1;
            }
        }
        // updateEgg and updatePlayer recount stats[0][16] and [17] during the pass. Their sum is
        // taken off stats[0][6] to give game.enemiesLeft below.
        stats[0][16] = 0;
        stats[0][17] = 0;
        queueSize = 0;
        int[] current;
        // Slots are only ever allocated in order and never set back to null, so the first null
        // slot ends the used part of the pool. Types 42 to 48 stop moving once stats[0][3] is set.
        for(int i=0; i<actors.length && (current = actors[i]) != null; i++)
        {
            if (current[0] > 0)
            {
                maxQueueIndex = i;
                switch (current[0])
                {
                    case 3:
                    updateEgg(current);
                    break;
                    case 5:
                    updateBlock(current);
                    break;
                    case 6:
                    updateChest(current);
                    break;
                    case 7:
                    updateRock(current);
                    break;
                    case 8:
                    updateBlinkingRock(current);
                    break;
                    case 9:
                    updateBomb(current);
                    break;
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                    updatePickup(current);
                    break;
                    case 41:
                    updatePlayer(current);
                    break;
                    case 42:
                    case 43:
                    case 44:
                    case 45:
                    if (stats[0][3] == 0)
                    updateWalker(current);
                    break;
                    case 46:
                    case 47:
                    if (stats[0][3] == 0)
                    updateChaser(current);
                    break;
                    case 48:
                    if (stats[0][3] == 0)
                    updateRoamer(current);
                    break;
                    case 49:
                    updateShot(current);
                    break;
                    case 50:
                    updateTimer(current);
                    break;
                    case 51:
                    updateDebris(current);
                    break;
                    case 52:
                    updateSmoke(current);
                    break;
                    case 53:
                    updateSineFloat(current);
                    break;
                    case 54:
                    updatePrize(current);
                    break;
                    default:
                    break;
                }
            }
        }
        // With this at zero, only a spawn into slot 0 is queued during the queue pass, and eggs no
        // longer defer themselves. The loop reads queueSize afresh each time, so entries added
        // meanwhile still run.
        maxQueueIndex = 0;
        // actors spawned into already visited slots during this pass
        for(int i=0; i<queueSize; i++)
        {
            int[] queued;
            if ((queued = activeQueue[i])[0] > 0)
            {
                switch (queued[0])
                {
                    case 3:
                    updateEgg(queued);
                    break;
                    case 5:
                    updateBlock(queued);
                    break;
                    case 6:
                    updateChest(queued);
                    break;
                    case 7:
                    updateRock(queued);
                    break;
                    case 8:
                    updateBlinkingRock(queued);
                    break;
                    case 9:
                    updateBomb(queued);
                    break;
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                    updatePickup(queued);
                    break;
                    case 41:
                    updatePlayer(queued);
                    break;
                    case 42:
                    case 43:
                    case 44:
                    case 45:
                    if (stats[0][3] == 0)
                    updateWalker(queued);
                    break;
                    case 46:
                    case 47:
                    if (stats[0][3] == 0)
                    updateChaser(queued);
                    break;
                    case 48:
                    if (stats[0][3] == 0)
                    updateRoamer(queued);
                    break;
                    case 49:
                    updateShot(queued);
                    break;
                    case 50:
                    updateTimer(queued);
                    break;
                    case 51:
                    updateDebris(queued);
                    break;
                    case 52:
                    updateSmoke(queued);
                    break;
                    case 53:
                    updateSineFloat(queued);
                    break;
                    case 54:
                    updatePrize(queued);
                    break;
                    default:
                    break;
                }
            }
        }
        stats[0][14] = stats[0][16] + stats[0][17];
        stats[0][15] = stats[0][17];
        game.enemiesLeft = stats[0][6] - stats[0][14];
        // Once per stage, when the enemies left are at most half the starting count, a
        // stats[0][30] pulse is forced. Example: with 7 at the start it triggers at 3 left, since
        // 6 is at most 7.
        if (game.enemiesLeft << 1 <= stats[0][13] && stats[0][33] == 0)
        {
            stats[0][30] = 1;
            stats[0][33] = 1;
        }
        // The stage is cleared (state 2) when no enemies are left or no tile-5 cells remain. State
        // 1 is set only by updatePlayer, when a life is lost.
        if ((game.enemiesLeft <= 0 || stats[0][7] <= 0) && stats[0][3] == 0)
        stats[0][3] = 2;
        if (endTicks <= 0) {
            return stats[0][3];
        }
        return 0;
    }

    /**
     * Places an actor in the first slot whose type is 0, allocating a 19-int array for a null
     * slot, and returns the index. It returns -1 when all 50 slots are in use. The frame starts at
     * -1, so the actor stays hidden until its update sets one. Fields 4 and 18 keep whatever the
     * slot held, so callers that need a serial set [18] themselves.
     */
    private int spawnActor(int type, int variant, int layer, int x, int y, int dir)
    {
        for(int i=0; i<actors.length; i++)
        {
            int[] actor;
            if ((actor = actors[i]) == null)
            actors[i] = actor = new int[19];
            if (actor[0] == 0)
            {
                // A slot at or below maxQueueIndex has already been passed this tick, so the new
                // actor is queued to still get its update.
                if (i <= maxQueueIndex)
                activeQueue[queueSize++] = actor;
                actor[0] = type;
                actor[1] = variant;
                actor[2] = -1;
                actor[3] = layer;
                actor[5] = x;
                actor[6] = y;
                actor[7] = dir;
                actor[8] = 0;
                actor[9] = 0;
                actor[10] = 0;
                actor[11] = 0;
                actor[12] = 0;
                actor[13] = 0;
                actor[14] = 0;
                actor[15] = 0;
                actor[16] = 0;
                actor[17] = 0;
                return i;
            }
        }
        return -1;
    }

    /**
     * Spawns a type-50 actor that only shows a frame; updateTimer frees it after duration ticks. A
     * duration of -1 never reaches 0, so such an actor lasts until its owner frees it.
     */
    private int spawnActorWithData(int x, int y, int frame, int layer, int duration)
    {
        int slot;
        if ((slot = spawnActor(50, 0, layer, x, y, 0)) >= 0)
        {
            int[] actor;
            (actor = actors[slot])[2] = frame;
            actor[9] = duration;
        }
        return slot;
    }

    /**
     * Sets the clip to half the given width and height, under the same 12-pixel downward shift
     * that every drawing helper here applies and then undoes.
     */
    private void drawPanel(int x, int y, int width, int height)
    {
        BunnyCanvas.graphics.translate(0, 12);
        BunnyCanvas.setClipRect(0, 0, width / 2, height / 2);
        BunnyCanvas.graphics.translate(0, -12);
    }

    private void drawIcon(int frame, int x, int y)
    {
        BunnyCanvas.graphics.translate(0, 12);
        BunnyCanvas.drawImageBottom(frame, x, y);
        BunnyCanvas.graphics.translate(0, -12);
    }

    /**
     * Draws frame 344 right-aligned at (120, 100) of the shifted area.
     */
    private void drawMarker(int frame, int x, int y)
    {
        BunnyCanvas.graphics.translate(0, 12);
        BunnyCanvas.drawImageRight(344, 120, 100);
        BunnyCanvas.graphics.translate(0, -12);
    }

    /**
     * Fills a box from halved coordinates, 1 wider and 8 taller than the halved size.
     */
    private void drawRing(int x, int y, int width, int height)
    {
        BunnyCanvas.graphics.translate(0, 12);
        BunnyCanvas.fillBox(x / 2, y / 2, width / 2 + 1, height / 2 + 8);
        BunnyCanvas.graphics.translate(0, -12);
    }
    /**
     * Draws the stage. Pass 0 first clears the bitmap for the whole grid. Actors below layer 6
     * that have a frame are bucketed by foot row, sorted, and drawn after the tiles of their row;
     * the last two loop rows draw only actors. Then come actors on layer 6 and above, the ring
     * flash and the message bubbles, each of which also clears the bitmap cells it covered.
     */
    final void render(Graphics graphics, int pass)
    {
        drawPanel(0, 0, game.screenWidth + 20, game.screenHeight);
        if (pass == 0)
        {
            for(int row=1; row<tiles.length - 1; row++)
            for(int col=1; col<tiles[row].length - 1; col++)
            setCellFlag(row + 5, col + 5, 0);
        }
        for(int i=0; i<rowCounts.length; i++)
        rowCounts[i] = 0;
        int[] listed;
        for(int i=0; i<actors.length && (listed = actors[i]) != null; i++)
        {
            if (listed[0] > 0 && listed[2] >= 0 && listed[3] < 6)
            {
                // The draw row is the foot position (y plus offset [12], minus 2) divided by 20,
                // stored 5 higher to match the bitmap rows, and each bucket takes at most 50
                // actors. The sort key is the foot y plus 10 per layer. Example: y 100, [12] -2
                // and layer 3 give bucket 9 and key 128.
                int row = (listed[6] + listed[12] - 2) / 20;
                if (rowCounts[row + 5] < rowActors[0].length)
                rowActors[row + 5][rowCounts[row + 5]++] = listed;
                listed[4] = listed[6] + listed[12] + listed[3] * 20 / 2;
            }
        }
        // insertion sort of each row by sort key
        for(int row=0; row<rowCounts.length; row++)
        {
            // Lower keys move to the front, so within a row, actors further up or on a lower layer
            // are drawn first and end up behind.
            for(int k=0; k<rowCounts[row]; k++)
            {
                int[] entry = rowActors[row][k];
                int pos = 0;
                while (pos < k) {
                    if (rowActors[row][pos][4] < entry[4]) {
                        pos++;
                        continue;
                    }
                    for(int m=k; m>pos; m--)
                    rowActors[row][m] = rowActors[row][m - 1];
                    rowActors[row][pos] = entry;
                    break;
                }
            }
        }
        for(int row=1; row<tiles.length - 1 + 2; row++)
        {
            // Tile row r is drawn from y 12 + (r-1)*20 and column c from x (c-1)*24. Each cell
            // draws a floor image, or the tile-1 image for code 1. A code above 2 then adds its
            // spriteFrames icon, bottom-centred on the cell.
            int rowY = 12 + (row - 1) * 20;
            drawPanel(0, 0, game.screenWidth + 20, game.screenHeight);
            if (row < tiles.length - 1) {
                for(int col=1; col<tiles[row].length - 1; col++) {
                    byte tile = tiles[row][col];
                    short floor = spriteFrames[2];
                    if (tile == 1)
                    floor = spriteFrames[1];
                    int tileX = (col - 1) * 24;
                    BunnyCanvas.graphics.translate(0, 12);
                    BunnyCanvas.drawImage(floor, tileX, rowY);
                    BunnyCanvas.graphics.translate(0, -12);
                    if (tile > 2)
                    drawIcon(spriteFrames[tile], tileX + 12, rowY + 20 - 1);
                }
            }
            for(int k=0; k<rowCounts[row + 5]; k++) {
                int[] sprite = rowActors[row + 5][k];
                // Actor x and y are offset by 36 and 21 from cell pixels. Example: an actor at x
                // 48, y 40 draws bottom-centred at (12, 31), the same point as the icon of
                // tiles[1][1].
                int drawX = sprite[5] + sprite[11] - 12 - 24;
                int drawY = 12 + sprite[6] + sprite[12] - 20 - 1;
                drawIcon(sprite[2], drawX, drawY);
                if (row < tiles.length - 1) {
                    int centerX = sprite[5] + sprite[11] - 12;
                    // The cells spanned by the sprite's width, twice getSpriteCenterX, get their
                    // bits cleared in this row.
                    int width = BunnyCanvas.getSpriteCenterX(sprite[2]) << 1;
                    for(int col=(centerX - width / 2) / 24; col<(centerX + 24 - 1 + width / 2) / 24; col++)
                    setCellFlag(row + 5, col + 5, 0);
                }
            }

            if (row < tiles.length - 1) {
                for(int col=1; col<tiles[row].length - 1; col++) {
                    // A cleared cell whose lower neighbour's bit is still set, and whose lower
                    // tile has an icon, gets that icon drawn again over this row's actors. The
                    // cell's bit is then set.
                    if (!setCellFlag(row + 5, col + 5, -1)) {
                        byte below;
                        if (setCellFlag(row + 5 + 1, col + 5, -1) && (below = tiles[row + 1][col]) > 2)
                        drawIcon(spriteFrames[below], (col - 1) * 24 + 12, rowY + 20 + 20 - 1);
                        setCellFlag(row + 5, col + 5, 1);
                    }
                }
            }
        }
        int[] overlay;
        for(int i=0; i<actors.length && (overlay = actors[i]) != null; i++) {
            if (overlay[0] > 0 && overlay[3] >= 6 && overlay[2] >= 0) {
                int drawX = overlay[5] + overlay[11] - 12 - 24;
                int drawY = 12 + overlay[6] + overlay[12] - 20 - 1;
                // Frame 42 marks a score popup. Its points in [1] are drawn as text in a bubble 6
                // units per digit plus 2 wide, doubled and centred. Example: 1000 gives 26, so the
                // bubble starts 26 left of the actor's draw x.
                if (overlay[2] == 42) {
                    BunnyCanvas.setColor(16777215);
                    int textWidth = new StringBuffer().append("").append(overlay[1]).toString().length() * 6 + 2;
                    game.drawBubbleText(new StringBuffer().append("").append(overlay[1]).toString(), drawX - (textWidth << 1) / 2, drawY - 16 + 2 + (TextRenderer.lineHeight / 3 << 1));
                } else {
                    drawIcon(overlay[2], drawX, drawY);
                }
            }
        }
        // A positive stats[0][26] counts down by one per render, drawing the ring on odd values
        // and marking the grid for redraw. A negative one, set by a star, counts up toward 0 and
        // draws on every render. Example: applyEvent's 3 draws at 3 and 1, skips 2, and then the
        // branch below draws once more and resets flashState.
        if (stats[0][26] != 0) {
            if (stats[0][26] < 0 || (stats[0][26] & 1) != 0) {
                BunnyCanvas.setColor(16777215);
                int radius = stats[0][27];
                drawRing(120 - radius, 120 - radius, radius << 1, radius << 1);
                if (stats[0][26] > 0) {
                    for(int row=1; row<tiles.length - 1; row++)
                    for(int col=1; col<tiles[row].length - 1; col++)
                    setCellFlag(row + 5, col + 5, 0);
                }
            }
            flashState = 1;
            if (stats[0][26] > 0)
            stats[0][26]--;
            else {
                stats[0][26]++;
                flashState = -1;
            }
        } else if (flashState != 0) {
            BunnyCanvas.setColor(16777215);
            int radius = stats[0][27];
            drawRing(120 - radius, 120 - radius, radius << 1, radius << 1);
            for(int row=1; row<tiles.length - 1; row++)
            for(int col=1; col<tiles[row].length - 1; col++)
            setCellFlag(row + 5, col + 5, 0);
            flashState = 0;
        }
        // The script banner and its bonus show while a script runs after a star-triggered flash.
        // stats[2][1] remembers the banner was drawn, so the render after it ends draws it once
        // more, marks its cells and clears the bonus.
        if (stats[0][23] > 0 && flashState < 0) {
            game.drawCenteredBubble(game.strings[73], 100 + TextRenderer.lineHeight + TextRenderer.lineHeight);
            if (stats[0][40] > 0)
            game.drawCenteredBubble(new StringBuffer().append("").append(stats[0][40]).toString(), 100 + TextRenderer.lineHeight + (20 << 1));
            stats[2][1] = 1;
        } else if (stats[2][1] != 0) {
            game.drawCenteredBubble(game.strings[73], 100 + TextRenderer.lineHeight + TextRenderer.lineHeight);
            if (stats[0][40] > 0)
            game.drawCenteredBubble(new StringBuffer().append("").append(stats[0][40]).toString(), 100 + TextRenderer.lineHeight + (20 << 1));
            // Message bubbles cover bitmap rows 10 and 11, which are tile rows 5 and 6.
            for(int row=0; row<2; row++)
            for(int col=0; col<9; col++)
            setCellFlag(row + 5 + 5, col + 5 + 1, 0);
            stats[0][40] = 0;
            stats[2][1] = 0;
        }
        // The exit message for stats[0][29] blinks: it shows when the counted ticks modulo 12
        // exceed 4, and only while no script runs and the stage has not ended.
        if (stats[0][29] != 0 && stats[0][23] == 0 && elapsedTicks % 12 > 4 && stats[0][3] == 0) {
            game.drawCenteredBubble(game.strings[68], 100 + TextRenderer.lineHeight);
            stats[2][2] = 1;
        } else if (stats[2][2] != 0) {
            game.drawCenteredBubble(game.strings[68], 100 + TextRenderer.lineHeight);
            for(int row=0; row<2; row++)
            for(int col=0; col<9; col++)
            setCellFlag(row + 5 + 5, col + 5 + 1, 0);
            stats[2][2] = 0;
        }
        // Time warnings start after 2160 counted ticks: strings[76] up to 2220, a seconds count up
        // to 2400, frame 344 up to 2520, then strings[71]. Between 2220 and 2520 they blink,
        // showing only when the tick count modulo 12 is 8 or more. Example: at tick 2221 the count
        // reads 210 - 2232 / 12 = 24 SEC.
        if (elapsedTicks > 2160 && stats[2][2] == 0 && stats[0][23] == 0 && (elapsedTicks < 2220 || elapsedTicks > 2520 || elapsedTicks % 12 >= 8) && elapsedTicks != 2520 && endTicks > 0) {
            if (elapsedTicks > 2520) {
                game.drawCenteredBubble(game.strings[71], 100 + TextRenderer.lineHeight);
            } else if (elapsedTicks > 2400) {
                drawMarker(344, 120, 100);
            } else if (elapsedTicks > 2220) {
                int seconds = 210 - (elapsedTicks + 12 - 1) / 12;
                game.drawCenteredBubble(new StringBuffer().append("").append(seconds).append("SEC").toString(), 100 + TextRenderer.lineHeight);
            } else {
                game.drawCenteredBubble(game.strings[76], 100 + TextRenderer.lineHeight);
            }
            stats[2][3] = 1;
        } else if (stats[2][3] != 0) {
            if (elapsedTicks > 2520) {
                game.drawCenteredBubble(game.strings[71], 100 + TextRenderer.lineHeight);
            } else if (elapsedTicks > 2400) {
                drawMarker(344, 120, 100);
            } else if (elapsedTicks > 2220) {
                int seconds = 210 - (elapsedTicks + 12 - 1) / 12;
                game.drawCenteredBubble(new StringBuffer().append("").append(seconds).append("SEC").toString(), 100 + TextRenderer.lineHeight);
            } else {
                game.drawCenteredBubble(game.strings[76], 100 + TextRenderer.lineHeight);
            }
            for(int row=0; row<2; row++)
            for(int col=0; col<=10; col++)
            setCellFlag(row + 5 + 5, col + 5, 0);
            stats[2][3] = 0;
        }
        // The pause message and its sound repeat on every render while stats[0][42] runs. At the
        // pause's last tick the covered cells are marked.
        if (stats[0][42] > 0) {
            game.drawCenteredBubble(game.strings[78], 100 + TextRenderer.lineHeight);
            game.playSound(18, 3);
            if (stats[0][42] == 1) {
                for(int row=0; row<2; row++)
                for(int col=0; col<=10; col++)
                setCellFlag(row + 5 + 5, col + 5, 0);
            }
        }
        // mark the cells under every visible actor for redraw
        int[] dirty;
        for(int i=0; i<actors.length && (dirty = actors[i]) != null; i++) {
            if (dirty[0] > 0 && dirty[2] >= 0) {
                int centerX = dirty[5] + dirty[11] - 12;
                int bottomY = dirty[6] + dirty[12] - 1;
                int halfWidth = BunnyCanvas.getSpriteCenterX(dirty[2]);
                int height = BunnyCanvas.getSpriteCenterY(dirty[2]);
                if (dirty[2] == 42) {
                    // For a popup, the half width is scaled by its digit count, plus 2. The rows
                    // marked run from the foot upward by twice the sprite's centre height.
                    halfWidth = halfWidth * new StringBuffer().append("").append(dirty[1]).toString().length() + 2;
                    height += 2;
                }
                int width = halfWidth << 1;
                for(int row=(bottomY - (height << 1)) / 20; row<=bottomY / 20; row++) {
                    for(int col=(centerX - width / 2) / 24; col<(centerX + 24 - 1 + width / 2) / 24; col++)
                    setCellFlag(row + 5, col + 5, 0);
                }
            }
        }
    }


    /**
     * Maps a pixel position to a cell, row (y-1)/20 and column (x-12)/24, and returns the old tile
     * code. When the new code is above 0 and the old one above 1, it writes the new code and
     * clears the bitmap bit of that cell, and also of the cell above if either code is 5 or more.
     * A tile argument of 0 only reads. Out-of-range cells read as 0. Java division truncates
     * toward zero, so x from -11 to 35 all land in column 0.
     */
    private int touchCell(int x, int y, int tile)
    {
        int row = (y - 1) / 20;
        int col = (x - 12) / 24;
        try {
            byte old;
            if ((old = tiles[row][col]) > 1 && tile > 0)
            {
                tiles[row][col] = (byte)tile;
                if (old >= 5 || tile >= 5)
                setCellFlag(row + 5 - 1, col + 5, 0);
                setCellFlag(row + 5, col + 5, 0);
            }
            return old;
        }
        catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }


    /**
     * Updates the player once per tick. The logical frame lives in [17], and [2] gets it plus 127
     * at the end. [13] is a state timer, [9] counts the ticks of a step, [10] holds the step
     * direction, [7] the facing and [8] the step kind.
     */
    private void updatePlayer(int[] player)
    {
        player[2] = player[17];
        // After the stage ends the player no longer walks. Egg tiles under it are crushed, a
        // cleared stage plays a 6-tick hop with an effect at its third tick, and endTicks runs
        // down.
        if (stats[0][3] != 0)
        {
            if (touchCell(player[5], player[6], 0) == 3)
            {
                touchCell(player[5], player[6], 2);
                stats[0][17]++;
            }
            if (stats[0][3] == 2)
            {
                player[16]++;
                if (player[16] <= 1) {
                    player[12] = -1 << 1;
                    player[2] = 10;
                } else if (player[16] == 3) {
                    spawnActorWithData(player[5], player[6] - (4 << 1), 139, 2, 4);
                    player[12] = -5 << 1;
                    player[2] = 11;
                } else if (player[16] == 6)
                player[16] = 0;
            }
            player[17] = player[2];
            player[2] = player[17] + 127;
            if (endTicks == 6 && stats[0][3] == 2 && stats[0][15] > 0)
            spawnScorePopup(5000, player[5], player[6]);
            // When the countdown runs out, every tile coded 7 or 8 is packed into
            // game.rockPositions, one byte per rock in the loadLevel format, shifting earlier ones
            // up. Bit 24 records that a line was made.
            endTicks--;
            if (endTicks <= 0) {
                // remember the rock positions for the retry
                game.rockPositions = 0;
                for(int row=0; row<tiles.length; row++)
                {
                    for(int col=0; col<tiles[row].length; col++)
                    {
                        if (tiles[row][col] == 7 || tiles[row][col] == 8)
                        {
                            game.rockPositions <<= 8;
                            game.rockPositions |= (col - 1 & 0xF) + ((row - 1 & 0xF) << 4);
                        }
                    }
                }
                if (stats[0][24] != 0)
                game.rockPositions |= 0x1000000;
            }
            return;
        }
        // A [13] of 327680 or more counts down while the player still moves, and the player blinks
        // at the end of this method. Once the value drops below 327680 it becomes 0.
        if (player[13] >= 327680)
        {
            player[13]--;
            if (player[13] < 327680)
            player[13] = 0;
        }
        else if (player[13] != 0)
        {
            // A [13] equal to 65535 costs a life and ends the stage with state 1. Above 65535 the
            // value counts down by one per tick and picks a hurt pose from stage = (value - 65535)
            // / 3, at most 2. Example: 65548 from an enemy touch holds stage 2 for eight ticks,
            // reaches 65535 after 13 ticks, and the life is lost on the 14th.
            if (player[13] == 65535)
            {
                game.bunnyLives--;
                stats[0][3] = 1;
            }
            else
            {
                if (player[13] > 65535)
                {
                    int stage;
                    if ((stage = (player[13] - 65535) / 3) > 2)
                    stage = 2;
                    if (player[2] >= 7 && player[2] <= 9) {
                        player[2] = 9 - stage;
                    } else {
                        player[2] = 6 - stage;
                    }
                    if (stage == 0)
                    player[3] = 5;
                }
                player[13]--;
            }
            player[17] = player[2];
            player[2] = player[17] + 127;
            return;
        }
        movement:
        {
            if (player[9] == 0)
            {
                stats[0][22] = 0;
                // At rest, the cell under the player is used up. A kind applyEvent accepts turns
                // it to floor 2. Tile 1 sets stats[0][22] and may start the tile-1 track. An egg
                // tile 3 is crushed to 2 and counted in stats[0][17].
                int under = touchCell(player[5], player[6], 0);
                if (applyEvent(under, player))
                {
                    touchCell(player[5], player[6], 2);
                }
                else if (under == 1)
                {
                    stats[0][22] = 1;
                    if (stats[0][23] == 0 && stats[0][20] == 0)
                    {
                        stats[0][20] = 1;
                        stats[0][21] = 48;
                    }
                }
                else if (under == 3)
                {
                    touchCell(player[5], player[6], 2);
                    stats[0][17]++;
                }
                // Inputs 5 to 8 become a push when the player already faces that way and a code 5
                // to 9 is ahead; otherwise they become a plain move in that direction.
                if (heroDirection > 4)
                {
                    int pushDir = heroDirection - 4 - 1;
                    int ahead = touchCell(player[5] + DIRECTIONS[player[7]][0] * 24, player[6] + DIRECTIONS[player[7]][1] * 20, 0);
                    if (player[7] == pushDir && ahead >= 5 && ahead <= 9)
                    heroDirection = 4;
                    else
                    heroDirection = pushDir;
                }
                // A direction different from the last one only turns the player on this tick,
                // leaving the rest pose.
                if (heroDirection >= 0 && heroDirection < 4 && player[10] != heroDirection)
                {
                    player[10] = heroDirection;
                    player[7] = player[10];
                }
                else
                {
                    if (heroDirection >= 0 && heroDirection < 4)
                    {
                        int target;
                        // Every code except 0 and 5 to 9 can be walked onto. A step takes 3 ticks,
                        // and [8] alternates between 1 and 2 from step to step.
                        if ((target = touchCell(player[5] + DIRECTIONS[heroDirection][0] * 24, player[6] + DIRECTIONS[heroDirection][1] * 20, 0)) >= 1 && target <= 4
                                || target == 10 || target >= 11)
                        {
                            player[10] = heroDirection;
                            player[9] = 3;
                            player[7] = player[10];
                            if (player[8] == 1)
                            {
                                player[8] = 2;
                                break movement;
                            }
                            player[8] = 1;
                            break movement;
                        }
                        // A blocked direction turns the player to face it without stepping.
                        player[7] = heroDirection;
                        player[8] = 0;
                        break movement;
                    }
                    // Input 4 pushes. A code 5 to 9 ahead is lifted off the grid as a moving actor
                    // of that type, with tile 8 becoming a type-7 rock, and the player starts a
                    // lunge. Otherwise only the push pose shows.
                    if (heroDirection == 4)
                    {
                        int targetX = player[5] + DIRECTIONS[player[7]][0] * 24;
                        int targetY = player[6] + DIRECTIONS[player[7]][1] * 20;
                        int target;
                        if ((target = touchCell(targetX, targetY, 0)) >= 5 && target <= 9)
                        {
                            if (target == 8)
                            target = 7;
                            touchCell(targetX, targetY, 2);
                            spawnActor(target, 0, 3, targetX, targetY, player[7]);
                            player[10] = player[7];
                            player[9] = 3;
                        }
                        else
                        {
                            player[2] = walkFramesA[player[7]] + 3;
                        }
                        player[8] = 8;
                        break movement;
                    }
                }
                // With no input, or after a turn, the player stands in the rest pose at offset -2.
                player[8] = 0;
                player[12] = -1 << 1;
                player[2] = walkFramesA[player[7]];
            }
        }
        // On the second tick of a lunge the player steps back by the 8 and 7 pixels moved on the
        // first tick and ends the step, so a push moves the player only briefly.
        if (player[9] == 2 && player[8] == 8)
        {
            player[9]++;
            int step = (player[9] - 1 + 20) / 3;
            player[5] -= DIRECTIONS[player[10]][0] << 3;
            player[6] -= DIRECTIONS[player[10]][1] * step;
            player[9] = 0;
        }
        if (player[9] != 0)
        {
            // Each step tick moves 8 pixels across and (ticks left + 19) / 3 down, so three ticks
            // cover 24 by 7 + 7 + 6 = 20, one cell.
            int step = (player[9] - 1 + 20) / 3;
            player[5] += DIRECTIONS[player[10]][0] << 3;
            player[6] += DIRECTIONS[player[10]][1] * step;
            if (player[8] == 8)
            {
                player[2] = walkFramesA[player[7]] + 3;
            }
            else
            {
                int frame = walkFramesA[player[7]] + 1;
                if (player[17] == frame)
                frame++;
                player[2] = frame;
            }
            player[9]--;
        }
        player[17] = player[2];
        // During the long [13] state the player is hidden on every other tick.
        if (player[13] >= 327680 && (frameTick & 1) == 0)
        {
            player[2] = -1;
            return;
        }
        player[2] = player[17] + 127;
    }

    /**
     * Updates a walker (types 42 to 45). [14] holds one plus the slot of its shadow actor, [15]
     * one plus the tile code it last chose, and [16] a speed term. [13] holds hit states and [8]
     * the special states 8 to 10.
     */
    private void updateWalker(int[] walker)
    {
        int useWalkFrame = 1;
        int idleStep = 0;
        int hop = 0;
        // The shadow is a type-50 actor with duration -1, so it never expires. It is hidden every
        // tick and shown again only during a hop. If no slot is free, [14] stays 0 and the next
        // tick tries again.
        if (walker[14] == 0)
        {
            walker[14] = 1 + spawnActorWithData(walker[5], walker[6], -1, 1, -1);
        }
        else
        {
            actors[walker[14] - 1][2] = -1;
        }
        walker[2] = walker[17];
        walker[3] = 3;
        // State 10, set on hatching, lifts the walker 2 pixels per tick from offset 0 down to -10,
        // and then it resumes. Example: 0, -2, ..., -10 takes five ticks.
        if (walker[8] == 10)
        {
            walker[2] = 0;
            walker[12] -= 2;
            if (walker[12] <= -5 << 1)
            {
                walker[12] = -1 << 1;
                walker[8] = 0;
            }
            walker[17] = walker[2];
            walker[2] = walker[17] + spriteFrames[walker[0]];
            return;
        }
        // A nonzero [13] replaces normal movement. The value 65535 defeats the walker: its serial
        // goes into the defeat mask, the counts drop, the chained score grows and its shadow is
        // freed. Above 65535 it shows a hit pose, with frame 0 for 65540. Below 65535 it lies
        // stunned, lifted when on a code 5 to 9. The value counts down only while stats[0][3] is
        // not 1.
        if (walker[13] != 0)
        {
            if (walker[8] == 9)
            {
                walker[8] = 0;
                walker[9] = 0;
            }
            if (stats[0][3] != 1)
            {
                if (walker[13] == 65535)
                {
                    game.defeatedMask |= 1 << walker[18];
                    stats[0][6]--;
                    stats[0][10]--;
                    stats[0][35] += (1 << stats[0][37]) * 1000;
                    stats[0][37]++;
                    stats[0][36] = 2;
                    stats[0][38] = walker[5];
                    stats[0][39] = walker[6];
                    if (walker[14] > 0)
                    actors[walker[14] - 1][0] = 0;
                    walker[0] = 0;
                    return;
                }
                if (walker[13] > 65535)
                {
                    if (walker[13] == 65540)
                    walker[2] = 0;
                    else
                    walker[2] = runFrames[walker[7]];
                    if (walker[12] < -3 << 1)
                    walker[12] = -3 << 1;
                }
                else
                {
                    int under;
                    if ((under = touchCell(walker[5], walker[6], 0)) >= 5 && under <= 9)
                    {
                        walker[12] = -5 << 1;
                        walker[3] = 6;
                    }
                    else if (walker[12] < -3 << 1)
                    {
                        walker[12] = -3 << 1;
                    }
                }
                walker[13]--;
            }
            walker[17] = walker[2];
            // Below 65535 the frame shows the stunned state: 3, then 6 under 72, flicking to 7
            // while above 24. In the last 24 ticks the walker is hidden on half the ticks.
            // Example: a bomb's 120 lasts 120 ticks.
            if (walker[13] < 65535)
            {
                walker[2] = 3;
                if (walker[13] < 72)
                {
                    walker[2] = 6;
                    if (walker[13] > 24 && walker[13] % 6 < 3)
                    walker[2] = 7;
                }
                walker[17] = walker[2];
                if (walker[13] <= 24 && (frameTick & 2) == 0)
                {
                    walker[2] = -1;
                    return;
                }
            }
            walker[2] = walker[17] + spriteFrames[walker[0]];
            return;
        }
        // State 9, started by the stats[0][30] pulse once the walker is between steps, lasts 19
        // ticks. It spawns an effect every 4 ticks, and at tick 12 the type rises by one, up to
        // 45, which changes the walker's frames and its speed term.
        if (walker[8] == 9)
        {
            if (++walker[9] % 4 == 1)
            spawnActorWithData(walker[5], walker[6] - 20, 293, 6, 4);
            if (walker[9] < 12)
            {
                walker[2] = 4;
                if (walker[9] > 6)
                walker[2] = 5;
            }
            else
            {
                if (walker[9] == 12 && walker[0] < 45)
                walker[0]++;
                walker[2] = 4;
            }
            if (walker[9] > 18)
            {
                walker[9] = 0;
                walker[8] = 0;
            }
            walker[17] = walker[2];
            walker[2] = walker[17] + spriteFrames[walker[0]];
            int[] player;
            int dx = (player = stats[1])[5] - walker[5];
            int dy = player[6] - walker[6];
            if (dx <= 12 && dx >= -12 && dy <= 10 && dy >= -10 && stats[0][23] == 0 && player[13] < 65535)
            player[13] = 65548;
            return;
        }
        // While a script runs, decideMove steers. A direction 0 to 3 starts a step, reversed when
        // the target cell reads 0. A result of 4 shows pose 8, and 1000 makes an idle tread.
        if (stats[0][23] > 0)
        {
            int move;
            if ((move = decideMove(walker)) >= 0 && move < 4 && walker[9] == 0)
            {
                if (touchCell(walker[5] + DIRECTIONS[move][0] * 24, walker[6] + DIRECTIONS[move][1] * 20, 0) == 0)
                move = (move + 2) % 4;
                walker[9] = 3;
                walker[10] = move;
                walker[7] = walker[10];
            }
            if (move == 4)
            {
                useWalkFrame = 0;
                walker[2] = 8;
            }
            if (move == 1000)
            {
                idleStep = 1;
            }
        }
        else if (stats[0][25] > 0)
        {
            // During a freeze from stats[0][25] the walker stands in pose 3 and is hidden on even
            // freeze values.
            walker[2] = 3;
            walker[17] = walker[2];
            walker[2] = walker[17] + spriteFrames[walker[0]];
            if ((stats[0][25] & 1) == 0)
            walker[2] = -1;
            return;
        }
        if (stats[0][30] != 0 && walker[8] < 8)
        walker[8] = 8;
        if (walker[9] == 0 && walker[8] == 8)
        walker[8] = 9;
        // With stats[0][29] set, the walker heads left when its x is below 120 and right
        // otherwise, and is removed as defeated once it stands on a code-0 cell. It steps every
        // fourth tick, but into a code-0 cell only during one 4-tick window in every 48.
        if (stats[0][29] != 0)
        {
            if (walker[9] == 0 && stats[0][23] == 0 && walker[8] != 9)
            {
                int dir = walker[7] = walker[5] < 120 ? 3 : 1;
                int aheadX = walker[5] + DIRECTIONS[dir][0] * 24;
                int aheadY = walker[6] + DIRECTIONS[dir][1] * 20;
                if (touchCell(walker[5], walker[6], 0) == 0)
                {
                    game.defeatedMask |= 1 << walker[18];
                    stats[0][6]--;
                    stats[0][10]--;
                    if (walker[14] > 0)
                    actors[walker[14] - 1][0] = 0;
                    walker[0] = 0;
                    return;
                }
                if (touchCell(aheadX, aheadY, 0) == 0 && frameTick / 4 % 12 != 6)
                {
                    useWalkFrame = 0;
                    walker[2] = 8;
                }
                else if (frameTick % 4 == 1)
                {
                    walker[9] = 3;
                }
            }
        }
        else if (walker[9] == 0 && stats[0][23] == 0 && walker[8] != 9)
        {
            // Wandering acts when frameTick modulo (14 - [16]) is 1, with [16] = 3 + 2 * (type -
            // 42) + stats[0][20]. Example: type 44 with no tile-1 track gives 7, so it may step
            // every 7 ticks.
            if (frameTick % (14 - walker[16]) == 1)
            {
                int[] turnOrder = { 0, 1, 3, 2 };
                int bestTile = -1;
                if (frameTick / (14 - walker[16]) % 23 == 6)
                walker[15] = 6;
                // Directions are tried ahead, right, left, then back. A cell qualifies with code 2
                // or 3, with the code the walker last chose ([15] - 1), or with 1 while the player
                // stands on tile 1. Otherwise a match on 1 only stands in until a later direction
                // finds a higher code. At cycle 6 of every 23, [15] is set to 6, which lets code 5
                // qualify.
                for(int t=0; t<4; t++)
                {
                    int dir = (walker[7] + turnOrder[t]) % 4;
                    int tile;
                    if (((tile = touchCell(walker[5] + DIRECTIONS[dir][0] * 24, walker[6] + DIRECTIONS[dir][1] * 20, 0)) == 2 || tile == 3 || tile == walker[15] - 1 || stats[0][22] != 0 && tile == 1) && tile > bestTile)
                    {
                        walker[9] = 3;
                        walker[7] = dir;
                        walker[15] = tile + 1;
                        if (tile != 1 || stats[0][22] != 0)
                        break;
                        bestTile = tile;
                    }
                }
                // With no step found, the walker may face a random direction. It plays the
                // look-around frames over the first 7 of every 23 cycles and otherwise treads in
                // place.
                if (walker[9] == 0) {
                    if (frameTick / (14 - walker[16]) % 10 == 6)
                    walker[7] = (game.random.nextInt() & 0xFFFF) % 4;
                    int[] lookFrames = { 0, 9, 9, 10, 11, 10, 11 };
                    if (frameTick / (14 - walker[16]) % 23 < lookFrames.length)
                    {
                        useWalkFrame = 0;
                        walker[2] = lookFrames[frameTick / (14 - walker[16]) % lookFrames.length];
                    }
                    else
                    {
                        if (walker[2] == 9 || walker[2] == 10 || walker[2] == 11)
                        walker[2] = 0;
                        idleStep = 1;
                    }
                } else if (walker[2] == 9 || walker[2] == 10 || walker[2] == 11)
                walker[2] = 0;
                walker[16] = 3 + (walker[0] - 42 << 1) + stats[0][20];
            } else if (frameTick % (14 - walker[16]) == 5)
            {
                // Four ticks into each cycle the walker only re-faces, without stepping. It uses
                // an order rotated every 32 ticks and by type, or at times a random one.
                int[][] orders = new int[][] { { 0, 1, 3, 2 }, { 0, 3, 1, 2 }, { 1, 0, 3, 2 }, { 3, 0, 1, 2 } };
                int[] order = orders[(frameTick >> 5) + walker[0] & 3];
                if (frameTick / 14 % 10 == 9)
                order = orders[game.random.nextInt() & 3];
                int bestTile = -1;
                for(int t=0; t<4; t++)
                {
                    int dir = (walker[7] + order[t]) % 4;
                    int tile;
                    if (((tile = touchCell(walker[5] + DIRECTIONS[dir][0] * 24, walker[6] + DIRECTIONS[dir][1] * 20, 0)) == 2 || tile == 3 || tile == walker[15] - 1 || stats[0][22] != 0 && tile == 1) && tile > bestTile)
                    {
                        walker[7] = dir;
                        if (tile != 1 || stats[0][22] != 0)
                        break;
                        bestTile = tile;
                    }
                }
            }
        }
        // Contact means within 12 pixels across and 10 down in either direction, with no script
        // running. The player then gets [13] = 65548, unless already at 65535 or above. Contact is
        // checked before and after the move.
        int[] player;
        int dx = (player = stats[1])[5] - walker[5];
        int dy = player[6] - walker[6];
        if (dx <= 12 && dx >= -12 && dy <= 10 && dy >= -10 && stats[0][23] == 0 && player[13] < 65535)
        player[13] = 65548;
        if (walker[2] != 9 && walker[2] != 10 && walker[2] != 11 && useWalkFrame != 0)
        walker[2] = walkFramesB[walker[7]];
        if (walker[9] > 0)
        {
            // A step takes 3 ticks with the same 8-pixel and 7, 7, 6-pixel moves as the player,
            // hopping on its first two ticks.
            int step = (walker[9] - 1 + 20) / 3;
            walker[5] += DIRECTIONS[walker[7]][0] << 3;
            walker[6] += DIRECTIONS[walker[7]][1] * step;
            if (walker[9] > 1)
            {
                walker[2] = walkFramesB[walker[7]] + 1;
                hop = 1;
            }
            walker[9]--;
            dx = player[5] - walker[5];
            dy = player[6] - walker[6];
            if (dx <= 12 && dx >= -12 && dy <= 10 && dy >= -10 && stats[0][23] == 0 && player[13] < 65535)
            player[13] = 65548;
        }
        else if (idleStep > 0)
        {
            int frame = walkFramesB[walker[7]] + 1;
            hop = 1;
            if (walker[17] == frame)
            {
                frame = walkFramesB[walker[7]];
                hop = 0;
            }
            walker[2] = frame;
        }
        int under;
        // Standing on a code 5 to 9 lifts the walker 10 pixels and puts it on layer 6, so render
        // draws it in the overlay pass above the grid.
        if ((under = touchCell(walker[5], walker[6], 0)) >= 5 && under <= 9)
        {
            walker[12] = -5 << 1;
            walker[3] = 6;
        }
        else
        {
            walker[12] = -1 << 1;
        }
        if (hop != 0)
        {
            // show the shadow under the hopping walker
            if (walker[14] > 0 && walker[12] >= -1 << 1)
            {
                actors[walker[14] - 1][2] = 292;
                actors[walker[14] - 1][5] = walker[5];
                actors[walker[14] - 1][6] = walker[6];
            }
            // A hop raises the sprite a further 4 pixels when treading in place, and 12 mid-step.
            if (walker[9] == 0)
            walker[12] -= 2 << 1;
            else if (walker[9] > 0)
            walker[12] -= 6 << 1;
        }
        walker[17] = walker[2];
        walker[2] = walker[17] + spriteFrames[walker[0]];
    }

    /**
     * Updates a chaser (types 46 and 47) much as updateWalker does, but with no shadow, 4-tick
     * steps and moves biased toward the player. Here [14] is a firing countdown.
     */
    private void updateChaser(int[] chaser)
    {
        int useTurnFrame = 1;
        int idleStep = 0;
        chaser[2] = chaser[17];
        chaser[3] = 3;
        if (chaser[8] == 10)
        {
            chaser[2] = 24;
            chaser[12] -= 2;
            if (chaser[12] <= -5 << 1)
            {
                chaser[12] = -1 << 1;
                chaser[8] = 0;
            }
            chaser[17] = chaser[2];
            chaser[2] = chaser[17] + spriteFrames[chaser[0]];
            return;
        }
        if (chaser[13] != 0)
        {
            if (chaser[8] == 9)
            {
                chaser[8] = 0;
                chaser[9] = 0;
            }
            // Hit handling follows updateWalker, with stunned frames one higher and climbFrames
            // for poses above 65535.
            if (stats[0][3] != 1)
            {
                if (chaser[13] == 65535)
                {
                    game.defeatedMask |= 1 << chaser[18];
                    stats[0][6]--;
                    stats[0][10]--;
                    stats[0][35] += (1 << stats[0][37]) * 1000;
                    stats[0][37]++;
                    stats[0][36] = 2;
                    stats[0][38] = chaser[5];
                    stats[0][39] = chaser[6];
                    chaser[0] = 0;
                    return;
                }
                if (chaser[13] > 65535)
                {
                    if (chaser[13] == 65540)
                    chaser[2] = 0;
                    else
                    chaser[2] = climbFrames[chaser[7]];
                    if (chaser[12] < -3 << 1)
                    chaser[12] = -3 << 1;
                }
                else
                {
                    int under;
                    if ((under = touchCell(chaser[5], chaser[6], 0)) >= 5 && under <= 9)
                    {
                        chaser[12] = -5 << 1;
                        chaser[3] = 6;
                    }
                    else if (chaser[12] < -3 << 1)
                    {
                        chaser[12] = -3 << 1;
                    }
                }
                chaser[13]--;
            }
            chaser[17] = chaser[2];
            if (chaser[13] < 65535)
            {
                chaser[2] = 4;
                if (chaser[13] < 72)
                {
                    chaser[2] = 7;
                    if (chaser[13] > 24 && chaser[13] % 6 < 3)
                    chaser[2] = 8;
                }
                chaser[17] = chaser[2];
                if (chaser[13] <= 24 && (frameTick & 2) == 0)
                {
                    chaser[2] = -1;
                    return;
                }
            }
            chaser[2] = chaser[17] + spriteFrames[chaser[0]];
            return;
        }
        if (chaser[8] == 9)
        {
            if (++chaser[9] % 4 == 1)
            spawnActorWithData(chaser[5], chaser[6] - 20 - 10, 293, 6, 4);
            if (chaser[9] < 12)
            {
                chaser[2] = 5;
                if (chaser[9] > 6)
                chaser[2] = 6;
            }
            else
            {
                // The type rises here up to 47.
                if (chaser[9] == 12 && chaser[0] < 47)
                chaser[0]++;
                chaser[2] = 5;
            }
            if (chaser[9] > 18)
            {
                chaser[9] = 0;
                chaser[8] = 0;
            }
            chaser[17] = chaser[2];
            chaser[2] = chaser[17] + spriteFrames[chaser[0]];
            int[] player;
            int dx = (player = stats[1])[5] - chaser[5];
            int dy = player[6] - chaser[6];
            if (dx <= 12 && dx >= -12 && dy <= 10 && dy >= -10 && stats[0][23] == 0 && player[13] < 65535)
            player[13] = 65548;
            return;
        }
        if (stats[0][23] > 0)
        {
            int move;
            if ((move = decideMove(chaser)) >= 0 && move < 4 && chaser[9] == 0)
            {
                if (touchCell(chaser[5] + DIRECTIONS[move][0] * 24, chaser[6] + DIRECTIONS[move][1] * 20, 0) == 0)
                move = (move + 2) % 4;
                // Script steps take 4 ticks for chasers.
                chaser[9] = 4;
                chaser[10] = move;
                chaser[7] = chaser[10];
            }
            if (move == 4)
            {
                useTurnFrame = 0;
                chaser[2] = 9;
            }
            if (move == 1000)
            {
                idleStep = 1;
            }
            // A script cancels any firing countdown.
            chaser[14] = 0;
        }
        else if (stats[0][25] > 0)
        {
            chaser[2] = 4;
            chaser[17] = chaser[2];
            chaser[2] = chaser[17] + spriteFrames[chaser[0]];
            if ((stats[0][25] & 1) == 0)
            chaser[2] = -1;
            return;
        }
        if (stats[0][30] != 0 && chaser[8] < 8)
        chaser[8] = 8;
        if (chaser[9] == 0 && chaser[8] == 8)
        chaser[8] = 9;
        if (stats[0][29] != 0)
        {
            if (chaser[9] == 0 && stats[0][23] == 0 && chaser[8] != 9)
            {
                int dir = chaser[5] < 120 ? 3 : 1;
                chaser[10] = dir;
                chaser[7] = dir;
                int aheadX = chaser[5] + DIRECTIONS[dir][0] * 24;
                int aheadY = chaser[6] + DIRECTIONS[dir][1] * 20;
                if (touchCell(chaser[5], chaser[6], 0) == 0)
                {
                    game.defeatedMask |= 1 << chaser[18];
                    stats[0][6]--;
                    stats[0][10]--;
                    chaser[0] = 0;
                    return;
                }
                if (touchCell(aheadX, aheadY, 0) == 0 && frameTick / 4 % 12 != 11)
                {
                    useTurnFrame = 0;
                    chaser[2] = 9;
                }
                else if (frameTick % 4 == 2)
                {
                    chaser[9] = 4;
                }
            }
        }
        else if (chaser[9] == 0 && stats[0][23] == 0 && chaser[8] != 9 && (chaser[14] == 0 || chaser[15] > 3) && frameTick % (14 - chaser[16]) == 2)
        {
            // Targeted wandering runs when frameTick modulo (14 - [16]) is 2, only between steps,
            // and only while not firing or after firing with [15] above 3. The player's direction
            // is taken along the axis with the larger distance, with ties going horizontal.
            int[] player = stats[1];
            int dx = player[5] - chaser[5];
            int dy = player[6] - chaser[6];
            int distX = dx;
            int distY = dy;
            if (distX < 0)
            distX = -distX;
            if (distY < 0)
            distY = -distY;
            int towardPlayer;
            if (distX >= distY)
            towardPlayer = dx >= 0 ? 1 : 3;
            else
            towardPlayer = dy >= 0 ? 2 : 0;
            int[][] orders = new int[][] { { -1, 0, 1, 3, 2 }, { -1, 0, 3, 1, 2 }, { 1, 0, 3, 2 }, { 3, 0, 1, 2 } };
            // the first two orders try the direction of the player first
            orders[0][0] = towardPlayer - chaser[7];
            orders[1][0] = towardPlayer - chaser[7];
            // Orders 0 and 1 start with the offset that turns the chaser toward the player, so
            // (facing + offset) % 4 equals that direction and is never negative. The order in use
            // changes every 16 ticks and with the type, or is random at times.
            int[] order = orders[(frameTick >> 4) + chaser[0] & 3];
            if (frameTick / 14 % 10 == 6)
            order = orders[game.random.nextInt() & 3];
            int bestTile = -1;
            // The same tile rules as updateWalker choose the step. At cycle 1 of every 23, [15] is
            // set to 6.
            if (frameTick / (14 - chaser[16]) % 23 == 1)
            chaser[15] = 6;
            for(int t=0; t<order.length; t++)
            {
                int dir = (chaser[7] + order[t]) % 4;
                int tile;
                if (((tile = touchCell(chaser[5] + DIRECTIONS[dir][0] * 24, chaser[6] + DIRECTIONS[dir][1] * 20, 0)) == 2 || tile == 3 || tile == chaser[15] - 1 || stats[0][22] != 0 && tile == 1) && tile > bestTile)
                {
                    chaser[9] = 4;
                    chaser[10] = dir;
                    chaser[7] = chaser[10];
                    chaser[15] = tile + 1;
                    if (tile != 1 || stats[0][22] != 0)
                    break;
                    bestTile = tile;
                }
            }
            if (chaser[9] == 0)
            {
                if (frameTick / (14 - chaser[16]) % 10 == 6)
                chaser[7] = (game.random.nextInt() & 0xFFFF) % 4;
                idleStep = 1;
            }
            // Period term: 3 + 2 * (type - 46) + stats[0][20]. Example: type 47 on the tile-1
            // track gives 6, so it acts every 8 ticks.
            chaser[16] = 3 + (chaser[0] - 46 << 1) + stats[0][20];
        }
        int[] player;
        int dx = (player = stats[1])[5] - chaser[5];
        int dy = player[6] - chaser[6];
        if (dx <= 12 && dx >= -12 && dy <= 10 && dy >= -10 && stats[0][23] == 0 && player[13] < 65535)
        player[13] = 65548;
        int shotSlot = -1;
        if (useTurnFrame != 0)
        chaser[2] = turnFrames[chaser[7]];
        // Firing: every 192 ticks, at 108, with no script or exit active, [14] is set to 48. While
        // standing with [15] at most 3, the chaser counts it down and turns to face right or left
        // (up becomes right, down becomes left). It shows wind-up frames above 44, spawns a shot
        // on each tick from 44 down to 2, and ends at 1.
        if (chaser[14] > 0)
        {
            if (chaser[9] == 0 && chaser[15] <= 3)
            {
                chaser[14]--;
                chaser[7] |= 1;
                if (chaser[14] <= 1)
                chaser[2] = chaser[7] == 1 ? 13 : 19;
                else if (chaser[14] > 44)
                chaser[2] = chaser[7] == 1 ? 16 : 22;
                else
                {
                    int slot;
                    if ((slot = spawnActor(49, chaser[0] - 46, 4, chaser[5], chaser[6], chaser[7])) >= 0)
                    {
                        // A shot starts at -1, so it waits one tick before moving.
                        actors[slot][9] = -1;
                        shotSlot = slot;
                    }
                    chaser[2] = chaser[7] == 1 ? 17 : 23;
                }
            }
        }
        else if (frameTick % 192 == 108 && stats[0][23] == 0 && stats[0][29] == 0)
        chaser[14] = 48;
        if (chaser[9] > 0)
        {
            int odd = chaser[9] - 1 & 1;
            // A step takes 4 ticks of 6 pixels across and 5 down, since (odd + 12) / 2 and (odd +
            // 10) / 2 are 6 and 5 for odd 0 or 1. That covers 24 by 20.
            int stepX = (odd + 12) / 2;
            int stepY = (odd + 10) / 2;
            chaser[5] += DIRECTIONS[chaser[10]][0] * stepX;
            chaser[6] += DIRECTIONS[chaser[10]][1] * stepY;
            int frame = turnFrames[chaser[7]] + 1;
            if (chaser[17] == frame)
            frame++;
            chaser[2] = frame;
            chaser[9]--;
            dx = player[5] - chaser[5];
            dy = player[6] - chaser[6];
            if (dx <= 12 && dx >= -12 && dy <= 10 && dy >= -10 && stats[0][23] == 0 && player[13] < 65535)
            player[13] = 65548;
        }
        else if (idleStep > 0)
        {
            int frame = turnFrames[chaser[7]] + 1;
            if (chaser[17] == frame)
            frame++;
            chaser[2] = frame;
        }
        int under;
        if ((under = touchCell(chaser[5], chaser[6], 0)) >= 5 && under <= 9)
        {
            chaser[12] = -5 << 1;
            chaser[3] = 6;
        }
        else
        {
            chaser[12] = -1 << 1;
        }
        // A shot fired this tick takes the chaser's height offset less 2.
        if (shotSlot >= 0)
        {
            actors[shotSlot][12] = chaser[12] - 2;
            lastTargetY = chaser[6];
        }
        chaser[17] = chaser[2];
        chaser[2] = chaser[17] + spriteFrames[chaser[0]];
    }

    /**
     * Updates a roamer (type 48), which moves only onto tile-1 cells and gets faster with counted
     * time. It stops on touching the player, and it shoves enemies and destroys prizes in its
     * path, turning back after each.
     */
    private void updateRoamer(int[] roamer)
    {
        // A roamer stopped by contact waits until the player's [13] is back to 0.
        if (roamer[9] == -1 && stats[1][13] == 0)
        roamer[9] = 0;
        // During a script it only alternates between two frames.
        if (stats[0][23] > 0)
        {
            short frame;
            if (roamer[2] == (frame = spriteFrames[roamer[0]]))
            {
                roamer[2]++;
                return;
            }
            roamer[2] = frame;
            return;
        }
        // [16] holds 1 plus a reversed direction after a collision. It is applied once the current
        // step ends, and variants 1 and 2 swap, so their turn preference mirrors.
        if (roamer[9] == 0 && roamer[16] > 0)
        {
            roamer[7] = roamer[16] - 1;
            roamer[16] = 0;
            if (roamer[1] != 0)
            roamer[1] ^= 3;
        }
        if (roamer[9] == 0 && stats[0][23] == 0)
        {
            // Turn preference by variant: 0 tries ahead first, 1 right first, 2 left first, then
            // the rest. For variants 1 and 2 the first choice is taken only when the cell
            // diagonally behind it, one step back along the current heading, is not tile 1.
            byte[][] orders = { { 0, 1, 3, 2 }, { 1, 0, 3, 2 }, { 3, 0, 1, 2 } };
            byte[] order = orders[roamer[1]];
            int back = (roamer[7] + 2) % 4;
            int backX = DIRECTIONS[back][0] * 24;
            int backY = DIRECTIONS[back][1] * 20;
            for(int t=0; t<4; t++)
            {
                int dir = (roamer[7] + order[t]) % 4;
                int aheadX = roamer[5] + DIRECTIONS[dir][0] * 24;
                int aheadY = roamer[6] + DIRECTIONS[dir][1] * 20;
                if (touchCell(aheadX, aheadY, 0) == 1 && (roamer[1] == 0 || t > 0 || touchCell(aheadX + backX, aheadY + backY, 0) != 1))
                {
                    // Speed is counted ticks / 600 + 1, at most 5. A step takes 6 - speed ticks,
                    // and [14] picks the step table rows. Example: 1300 ticks give speed 3, so a
                    // step is 3 ticks of 8, 8, 8 by 7, 7, 6 pixels.
                    int speed = elapsedTicks / 600;
                    if (++speed > 5)
                    speed = 5;
                    roamer[9] = 6 - speed;
                    roamer[14] = speed;
                    roamer[15] = 0;
                    roamer[7] = dir;
                    break;
                }
            }
        }
        int[] player;
        int dx = (player = stats[1])[5] - roamer[5];
        int dy = player[6] - roamer[6];
        // The contact range is 12 pixels across and 10 down, exclusive on the positive side.
        // Contact also stops the roamer by setting [9] to -1.
        if (dx < 12 && dx >= -12 && dy < 10 && dy >= -10)
        {
            if (player[13] < 65535)
            player[13] = 65548;
            roamer[9] = -1;
        }
        if (roamer[9] > 0)
        {
            // Rows 2 * speed and 2 * speed + 1 give per-tick x and y moves that sum to 24 and 20,
            // one cell per step. [15] indexes the tick within the step.
            byte[][] steps = { { 4, 4, 4, 4, 4, 4 }, { 4, 3, 3, 4, 3, 3 }, { 5, 5, 5, 5, 4 }, { 4, 4, 4, 4, 4 }, { 6, 6, 6, 6 }, { 5, 5, 5, 5 }, { 8, 8, 8 }, { 7, 7, 6 }, { 12, 12 }, { 10, 10 }, { 24 }, { 20 } };
            byte[][] halfSteps = { { 2, 2, 2, 2, 2, 2 }, { 2, 2, 1, 2, 2, 1 }, { 3, 2, 3, 2, 2 }, { 2, 2, 2, 2, 2 }, { 3, 3, 3, 3 }, { 3, 2, 3, 2 }, { 4, 4, 4 }, { 4, 3, 3 }, { 6, 6 }, { 5, 5 }, { 12 }, { 10 } };
            byte[][] threeQuarterSteps = { { 3, 3, 3, 3, 3, 3 }, { 2, 3, 2, 3, 3, 1 }, { 5, 3, 4, 3, 3 }, { 3, 3, 3, 3, 3 }, { 5, 4, 5, 4 }, { 5, 3, 4, 3 }, { 6, 6, 6 }, { 6, 5, 4 }, { 9, 9 }, { 8, 7 }, { 18 }, { 15 } };
            byte stepX = steps[roamer[14] << 1][roamer[15]];
            byte stepY = steps[(roamer[14] << 1) + 1][roamer[15]++];
            roamer[5] += DIRECTIONS[roamer[7]][0] * stepX;
            roamer[6] += DIRECTIONS[roamer[7]][1] * stepY;
            roamer[9]--;
            dx = player[5] - roamer[5];
            dy = player[6] - roamer[6];
            if (dx < 12 && dx >= -12 && dy < 10 && dy >= -10)
            {
                if (player[13] < 65535)
                player[13] = 65548;
                roamer[9] = -1;
            }
            short frame;
            if (roamer[2] == (frame = spriteFrames[roamer[0]]))
            roamer[2]++;
            else roamer[2] = frame;
            int[] other;
            for(int i=0; i<actors.length && (other = actors[i]) != null; i++)
            {
                if (other[0] > 41 && other[0] < 48)
                {
                    int ox = other[5] - roamer[5];
                    int oy = other[6] - roamer[6];
                    // A walker or chaser overlapping the roamer on its heading side is pushed
                    // along by the same amount, given [13] = 65540 and turned the same way. The
                    // roamer then turns back.
                    if (ox < 12 && ox >= -12 && oy < 10 && oy >= -10 && ox * DIRECTIONS[roamer[7]][0] >= 0 && oy * DIRECTIONS[roamer[7]][1] >= 0)
                    {
                        other[13] = 65540;
                        other[5] += DIRECTIONS[roamer[7]][0] * stepX;
                        other[6] += DIRECTIONS[roamer[7]][1] * stepY;
                        other[7] = roamer[7];
                        roamer[16] = (roamer[7] + 2) % 4 + 1;
                    }
                }
                else if (other[0] == 54)
                {
                    int ox = other[5] - roamer[5];
                    int oy = other[6] - roamer[6];
                    // A prize from a defeated enemy or egg is destroyed outright and counted as
                    // defeated, with no applyEvent, and the roamer turns back.
                    if (ox < 12 && ox >= -12 && oy < 10 && oy >= -10 && other[14] > 0)
                    {
                        if (other[14] > 0)
                        {
                            game.defeatedMask |= 1 << other[18];
                            stats[0][6]--;
                            if (other[14] < 800)
                            stats[0][12]--;
                        }
                        other[0] = 0;
                        roamer[16] = (roamer[7] + 2) % 4 + 1;
                    }
                }
            }
        }
    }

    /**
     * Moves a shot 16 pixels per tick across in its facing. It hits the player only on the same y
     * within 16 pixels, and a hit also forces the player's frame to 7.
     */
    private void updateShot(int[] shot)
    {
        if (++shot[9] >= 1 + frameIds[shot[1]].length)
        {
            shot[0] = 0;
            return;
        }
        // On the first tick after spawning, with [9] going from -1 to 0, nothing happens, so a
        // shot first moves on the tick after it was fired.
        if (shot[9] <= 0)
        return;
        int[] player;
        int dx = (player = stats[1])[5] - shot[5];
        if (player[6] == shot[6] && dx <= 16 && dx >= -16 && player[13] < 65535)
        {
            player[13] = 65548;
            player[17] = 7;
        }
        int frameIndex = shot[9] - 1;
        shot[5] += DIRECTIONS[shot[7]][0] << 4;
        if (shot[9] > 1)
        {
            // From its second moving tick the shot sinks 4 pixels per tick toward offset -4 and
            // stays there.
            shot[12] += 2 << 1;
            if (shot[12] > -2 << 1)
            shot[12] = -2 << 1;
        }
        // Frames come from frameIds. Facing left adds 6, and bit 1 of frameTick adds 1 for
        // flicker.
        shot[2] = frameIds[shot[1]][frameIndex];
        if (shot[7] == 3)
        shot[2] += 6;
        if ((frameTick & 2) != 0)
        shot[2]++;
    }

    /**
     * Updates a pushed tile-5 block. When its slide cannot start, it shatters into four debris
     * actors, scores 10 points and lowers stats[0][7] by one. Otherwise it slides half a cell per
     * tick until blocked, then writes tile 5 back where it stopped. Pushes are counted in
     * stats[0][9], and at 15 they drop one bonus per stage.
     */
    private void updateBlock(int[] block)
    {
        boolean remove = false;
        boolean pushed = false;
        if (block[9] == 0)
        {
            if (stats[0][3] != 0)
            block[14] = 1;
            int ahead;
            if ((ahead = touchCell(block[5] + DIRECTIONS[block[7]][0] * 24, block[6] + DIRECTIONS[block[7]][1] * 20, 0)) >= 2 && ahead <= 4 && stats[0][3] == 0)
            {
                // [14] marks a block that has moved, so only its first cell counts as a push.
                if (block[14] == 0)
                {
                    stats[0][9]++;
                    pushed = true;
                }
                block[9] = 2;
                block[14] = 1;
                block[2] = spriteFrames[block[0]];
                stats[0][8]++;
            }
            else if (block[14] != 0)
            {
                touchCell(block[5], block[6], block[0]);
                remove = true;
            }
            else
            {
                // A block pushed straight against an obstacle breaks instead of moving.
                stats[0][9]++;
                pushed = true;
                stats[0][7]--;
                game.levelScore += 10;
                block[2] = spriteFrames[block[0]];
                spawnActor(51, 5, 5, block[5], block[6], 0);
                spawnActor(51, 5, 5, block[5], block[6], 1);
                spawnActor(51, 5, 5, block[5], block[6], 2);
                spawnActor(51, 5, 5, block[5], block[6], 3);
                remove = true;
            }
        }
        // Each moving tick first calls updateNearby, which shoves the enemies the block overlaps
        // and, once it has moved, collects prizes. The block then moves 12 by 10 pixels, and an
        // egg tile it crosses is reset to 2.
        if (block[9] != 0)
        {
            updateNearby(block, 0);
            block[5] += DIRECTIONS[block[7]][0] * 12;
            block[6] += DIRECTIONS[block[7]][1] * 10;
            block[9]--;
            if (touchCell(block[5], block[6], 0) == 3)
            touchCell(block[5], block[6], 2);
        }
        if (block[14] != 0)
        updateNearby(block, 1);
        // after enough pushes drop one bonus on a random free 2x2 area
        if (stats[0][34] == 0 && pushed && stats[0][9] >= 15)
        {
            // The bonus is type 37 to 40 at random, placed in a random 2-by-2 area of plain floor
            // scanned from row 1, column 1. Its position is offset so render draws it across the
            // area's two columns with its base on the line between its two rows. Setting row =
            // 1000 ends the outer loop.
            int bonusType = 37 + (game.random.nextInt() & 0xFFFFF) % 4;
            int spots = 0;
            for(int row=1; row<tiles.length - 2; row++)
            {
                for(int col=1; col<tiles[row].length - 2; col++)
                {
                    if (tiles[row][col] == 2 && tiles[row][col + 1] == 2 && tiles[row + 1][col] == 2 && tiles[row + 1][col + 1] == 2)
                    spots++;
                }
            }
            // When no area qualifies, nothing is placed, but the bonus is still used up.
            if (spots > 0)
            spots = (game.random.nextInt() & 0xFFFFF) % spots;
            for(int row=1; row<tiles.length - 2; row++)
            {
                for(int col=1; col<tiles[row].length - 2; col++)
                {
                    if (tiles[row][col] == 2 && tiles[row][col + 1] == 2 && tiles[row + 1][col] == 2 && tiles[row + 1][col + 1] == 2 && --spots < 0)
                    {
                        spawnX = col * 24 + 12;
                        spawnY = row * 20 + 1;
                        int slot;
                        if ((slot = spawnActor(bonusType, 0, 2, spawnX + 24, spawnY + 20, 0)) >= 0)
                        {
                            int[] bonus;
                            (bonus = actors[slot])[2] = spriteFrames[bonus[0]];
                        }
                        row = 1000;
                        break;
                    }
                }
            }
            stats[0][34] = 1;
        }
        if (remove)
        block[0] = 0;
    }

    /**
     * Updates an egg. Its countdown in [9] starts at 42. At 36 the egg takes a ticket and waits
     * until tick releases it, at 35 it becomes visible and counts in stats[0][11], and at 12 it
     * hatches into the actor of type [1] and variant [14]. Eggs defer themselves to the queue
     * pass, so they run after the main pass.
     */
    private void updateEgg(int[] egg)
    {
        if (egg[8] != 0)
        {
            // On hatching, the new actor takes the egg's serial and rises in state 10, while the
            // egg hides and leaves tile 4. Three ticks later, when the countdown reaches 8, the
            // cell returns to 2 and the slot is freed.
            if (egg[8] == 1)
            {
                int slot;
                if ((slot = spawnActor(egg[1], egg[14], 3, egg[5], egg[6], egg[7])) >= 0)
                {
                    int[] hatched;
                    (hatched = actors[slot])[8] = 10;
                    hatched[18] = egg[18];
                    stats[0][10]++;
                }
                egg[8] = 2;
                egg[2] = -1;
                touchCell(egg[5], egg[6], 4);
            }
            if (--egg[9] <= 8)
            {
                if (touchCell(egg[5], egg[6], 0) == 4)
                touchCell(egg[5], egg[6], 2);
                if (egg[17] > 0)
                {
                    egg[17] = 0;
                    stats[0][11]--;
                }
                egg[16] = 0;
                egg[0] = 0;
            }
            return;
        }
        if (maxQueueIndex > 0)
        {
            activeQueue[queueSize++] = egg;
            return;
        }
        int under;
        // A cell reset to 2, as when the player crushes it, is marked 3 again. The egg then hides,
        // restarts from at least 120, and loses any ticket and its place in stats[0][11].
        if ((under = touchCell(egg[5], egg[6], 0)) == 2)
        {
            touchCell(egg[5], egg[6], 3);
            if (egg[9] < 120)
            egg[9] = 120;
            if (egg[17] > 0)
            {
                egg[17] = 0;
                stats[0][11]--;
            }
            egg[16] = 0;
            egg[2] = -1;
        }
        else if (under != 3)
        {
            // Any code other than 2 or 3 puts the countdown back to at least 60 and counts the egg
            // in stats[0][16] this tick, so it counts as gone in the enemies left.
            if (egg[9] < 60)
            egg[9] = 60;
            if (egg[17] > 0)
            {
                egg[17] = 0;
                stats[0][11]--;
            }
            stats[0][16]++;
            if (endTicks == 6 && stats[0][3] == 2)
            spawnScorePopup(1000, egg[5], egg[6]);
            egg[16] = 0;
            egg[2] = -1;
        }
        // The countdown runs only while the egg holds no ticket. After the stage has ended, the
        // egg skips the ticket and visibility steps and is freed at 12 instead of hatching.
        if (egg[16] <= 0)
        {
            if (--egg[9] == 12)
            {
                if (stats[0][3] != 0)
                {
                    egg[0] = 0;
                    return;
                }
                egg[8] = 1;
            }
            else if (egg[9] == 36)
            {
                if (stats[0][3] != 0)
                return;
                egg[16] = ++sequenceId;
                egg[2] = -1;
            }
            else if (egg[9] == 35)
            {
                if (stats[0][3] != 0)
                return;
                if (egg[17] == 0)
                egg[17] = ++stats[0][11];
                // The visible frame depends on the type the egg will hatch into: 298 plus type -
                // 42.
                egg[2] = egg[1] - 42 + 298;
            }
        }
    }

    /**
     * Updates a pushed chest. It slides half a cell per tick like a block, and as soon as it
     * cannot move it opens, spawning four debris actors and a smoke puff that later turns into a
     * prize. A chest at rest does nothing once the stage has ended.
     */
    private void updateChest(int[] chest)
    {
        if (chest[9] == 0)
        {
            if (stats[0][3] != 0)
            return;
            int ahead;
            if ((ahead = touchCell(chest[5] + DIRECTIONS[chest[7]][0] * 24, chest[6] + DIRECTIONS[chest[7]][1] * 20, 0)) >= 2 && ahead <= 4)
            {
                chest[9] = 2;
                chest[14] = 1;
                chest[2] = spriteFrames[chest[0]];
            }
            else
            {
                chest[2] = spriteFrames[chest[0]];
                // The prize kind is random. A roll of 0 out of 25 gives kind 10 (applyEvent's
                // freeze and flash), and 1 to 24 give kinds 12 to 35, scored from SCORE_TABLE.
                // Example: a roll of 1 gives kind 12, worth 100000.
                int prize = (game.random.nextInt() & 0xFFFFFF) % 25;
                spawnActor(52, prize == 0 ? 10 : prize + 11, 2, chest[5], chest[6], 0);
                spawnActor(51, 6, 5, chest[5], chest[6], 0);
                spawnActor(51, 6, 5, chest[5], chest[6], 1);
                spawnActor(51, 6, 5, chest[5], chest[6], 2);
                spawnActor(51, 6, 5, chest[5], chest[6], 3);
                chest[0] = 0;
            }
        }
        if (chest[9] != 0)
        {
            updateNearby(chest, 0);
            chest[5] += DIRECTIONS[chest[7]][0] * 12;
            chest[6] += DIRECTIONS[chest[7]][1] * 10;
            chest[9]--;
            if (touchCell(chest[5], chest[6], 0) == 3)
            touchCell(chest[5], chest[6], 2);
        }
        if (chest[14] != 0)
        updateNearby(chest, 1);
    }

    /**
     * Updates a pushed rock, which starts to move only while neither pause flag is set. When it
     * stops it writes tile 7 back. Unless the stage has ended or a line was already made, it then
     * looks for three rocks in a row. A line starts a command script; otherwise the adjacent-rock
     * markers are rebuilt.
     */
    private void updateRock(int[] rock)
    {
        if (stats[0][42] == 0 && stats[0][43] == 0 && rock[9] == 0)
        {
            int ahead;
            if ((ahead = touchCell(rock[5] + DIRECTIONS[rock[7]][0] * 24, rock[6] + DIRECTIONS[rock[7]][1] * 20, 0)) >= 2 && ahead <= 4 && stats[0][3] == 0)
            {
                rock[9] = 2;
                rock[14] = 1;
                rock[2] = spriteFrames[rock[0]];
            }
            else
            {
                touchCell(rock[5], rock[6], rock[0]);
                if (stats[0][3] == 0 && stats[0][24] == 0)
                {
                    boolean lined = false;
                    // offsets of the two other rocks of a line of three, whether the rock is in the middle, whether the line is vertical
                    byte[][] lines = { { 24, 0, -24, 0, -1, 0 }, { 0, 20, 0, -20, -1, 1 }, { 24, 0, 48, 0, 0, 0 }, { -24, 0, -48, 0, 0, 0 }, { 0, 20, 0, 40, 0, 1 }, { 0, -20, 0, -40, 0, 1 } };
                    for(int k=0; k<lines.length; k++)
                    {
                        int first = touchCell(rock[5] + lines[k][0], rock[6] + lines[k][1], 0);
                        int second = touchCell(rock[5] + lines[k][2], rock[6] + lines[k][3], 0);
                        if (first != 7 && first != 8 || second != 7 && second != 8)
                        continue;
                        // A star appears at the middle rock of the line: this rock when it is the
                        // middle, otherwise the rock at the first offset.
                        if (lines[k][4] < 0) {
                            spawnActor(53, 1, 7, rock[5], rock[6], 0);
                        } else {
                            spawnActor(53, 1, 7, rock[5] + lines[k][0], rock[6] + lines[k][1], 0);
                        }
                        // The line locks out further lines, starts a 360-tick script from its
                        // beginning, ends the tile-1 track and forces a new track choice.
                        stats[0][24] = 1;
                        stats[0][23] = 360;
                        waveIndex = 0;
                        pendingCommand = 0;
                        mode = 2;
                        lined = true;
                        stats[0][20] = 0;
                        stats[0][21] = 0;
                        phase = -1;
                        // Payment is 10000 with mode 2 for a vertical line and 5000 with mode 1
                        // for a horizontal one. It drops to 2000 with mode 0 when any of the three
                        // rocks has a neighbour coded 0 or 1. render's banner shows the amount
                        // through stats[0][40].
                        int bonus = 10000;
                        if (lines[k][5] == 0) {
                            bonus = 5000;
                            mode = 1;
                        }
                        for(int d=0; d<4; d++)
                        {
                            int dx = DIRECTIONS[d][0] * 24;
                            int dy = DIRECTIONS[d][1] * 20;
                            if (touchCell(rock[5] + dx, rock[6] + dy, 0) <= 1
                                    || touchCell(rock[5] + lines[k][0] + dx, rock[6] + lines[k][1] + dy, 0) <= 1
                                    || touchCell(rock[5] + lines[k][2] + dx, rock[6] + lines[k][3] + dy, 0) <= 1)
                            {
                                bonus = 2000;
                                mode = 0;
                                break;
                            }
                        }
                        stats[0][40] = bonus;
                        game.levelScore += bonus;
                        break;
                    }
                    if (!lined)
                    resetBlinkingRocks();
                }
                rock[0] = 0;
            }
        }
        if (rock[9] != 0)
        {
            updateNearby(rock, 0);
            rock[5] += DIRECTIONS[rock[7]][0] * 12;
            rock[6] += DIRECTIONS[rock[7]][1] * 10;
            rock[9]--;
            if (touchCell(rock[5], rock[6], 0) == 3)
            touchCell(rock[5], rock[6], 2);
        }
        if (rock[14] != 0)
        updateNearby(rock, 1);
    }

    /**
     * Updates a marker on a rock that touches another rock, alternating the cell between tiles 7
     * and 8 every 2 ticks. A script ends the marker with the cell set back to 7. When its cell no
     * longer holds a rock, every marker is removed and its cell restored.
     */
    private void updateBlinkingRock(int[] marker)
    {
        int tile = touchCell(marker[5], marker[6], 0);
        if (stats[0][23] > 0)
        {
            if (tile == 8)
            touchCell(marker[5], marker[6], 7);
            marker[0] = 0;
            return;
        }
        if (tile != 7 && tile != 8)
        {
            int[] other;
            for(int i=0; i<actors.length && (other = actors[i]) != null; i++)
            {
                if (other[0] == 8)
                {
                    if (touchCell(other[5], other[6], 0) == 8)
                    touchCell(other[5], other[6], 7);
                    other[0] = 0;
                }
            }
            marker[0] = 0;
            return;
        }
        touchCell(marker[5], marker[6], 7 + (frameTick >> 1 & 1));
    }

    /**
     * Updates a star, which spirals out from where it was spawned. The radius grows 2 pixels per
     * tick of age in [9], and the angle 12 steps per tick out of 256 per turn, using the quarter
     * table. [14] and [15] keep the centre. A star spawned by a rock line (variant above 0) also
     * freezes other actors through stats[0][41] and, after age 24, drives the ring flash.
     */
    private void updateSineFloat(int[] star)
    {
        if (star[9] == 0)
        {
            star[14] = star[5];
            star[15] = star[6];
        }
        if (star[1] > 0)
        {
            stats[0][41] = 1;
            if (star[9] > 24)
            {
                stats[0][26] = -2;
                int radius;
                // The ring radius grows 8 pixels per tick from age 25, capped at 120. stats[0][26]
                // = -2 keeps render drawing it.
                if ((radius = star[9] - 24 << 3) > 120)
                radius = 120;
                stats[0][27] = radius;
            }
        }
        // Once the age reaches 36 and the ring is full, the variant counts down by one per tick to
        // -4. The freeze is then lifted and the star removed; from variant 1 that is five waiting
        // ticks.
        if (++star[9] >= 36 && stats[0][27] >= 120)
        {
            if (star[1] > -4)
            {
                star[1]--;
                return;
            }
            stats[0][41] = 0;
            star[0] = 0;
        }
        else
        {
            int radius = star[9] << 1;
            int angle = star[9] * 12 & 0xFF;
            int sinIndex;
            // The angle, 0 to 255, is folded into -64 to 64 so the quarter table gives the sine:
            // 64 to 191 map to 128 - angle, and 192 and up map to angle - 256. Example: angle 96
            // folds to 32, and SINE_TABLE[32] = 2896 is 0.707 of 4096.
            if ((sinIndex = angle & 0xFF) >= 64)
            {
                if (sinIndex >= 192)
                sinIndex -= 256;
                else
                sinIndex = 128 - sinIndex;
            }
            int x = star[5] = star[14] + ((sinIndex >= 0 ? SINE_TABLE[sinIndex] : -SINE_TABLE[-sinIndex]) * radius >> 12);
            int cosIndex;
            // The cosine reads the table from the other end, and the y offset is its negative, so
            // angle 0 points up. Example: age 8 gives radius 16 and angle 96, which moves the star
            // 11 pixels right and 11 down.
            if ((cosIndex = angle & 0xFF) > 128)
            cosIndex = 256 - cosIndex;
            int y = star[6] = star[15] + (-(cosIndex <= 64 ? SINE_TABLE[64 - cosIndex] : -SINE_TABLE[cosIndex - 64]) * radius >> 12);
            // Outside 0 < x < 264 and 0 < y < 240 the star is hidden but keeps moving.
            if (x <= 0 || x >= 264 || y <= 0 || y >= 240)
            {
                star[2] = -1;
                return;
            }
            star[2] = 294;
        }
    }

    /**
     * Updates a pushed bomb. It slides like a block and, once it cannot move, explodes for 11
     * ticks on layer 6. The explosion stuns every walker or chaser within 72 pixels, raising its
     * [13] to at least 120.
     */
    private void updateBomb(int[] bomb)
    {
        if (bomb[8] == 1)
        {
            if (++bomb[9] < 12)
            {
                int frame;
                // The frame is 90 + [9] / 3 for the first 8 ticks, then frame 91 again. From tick
                // 3 on, the sprite is drawn 30 pixels lower.
                if ((frame = bomb[9] / 3) > 0)
                bomb[12] = 15 << 1;
                if (frame >= 3)
                frame = 1;
                bomb[3] = 6;
                bomb[2] = frame + 90;
                int[] other;
                for(int i=0; i<actors.length && (other = actors[i]) != null; i++)
                {
                    if (other[0] > 41 && other[0] < 48)
                    {
                        int dx = other[5] - bomb[5];
                        int dy = other[6] - bomb[6];
                        if (dx * dx + dy * dy < 5184 && other[13] < 120)
                        other[13] = 120;
                    }
                }
                return;
            }
            bomb[0] = 0;
            return;
        }
        if (bomb[9] == 0)
        {
            if (stats[0][3] != 0)
            return;
            int ahead;
            if ((ahead = touchCell(bomb[5] + DIRECTIONS[bomb[7]][0] * 24, bomb[6] + DIRECTIONS[bomb[7]][1] * 20, 0)) >= 2 && ahead <= 4)
            {
                bomb[9] = 2;
                bomb[14] = 1;
                bomb[2] = spriteFrames[bomb[0]];
            }
            else
            {
                bomb[8] = 1;
            }
        }
        if (bomb[9] != 0)
        {
            updateNearby(bomb, 0);
            bomb[5] += DIRECTIONS[bomb[7]][0] * 12;
            bomb[6] += DIRECTIONS[bomb[7]][1] * 10;
            bomb[9]--;
            if (touchCell(bomb[5], bomb[6], 0) == 3)
            touchCell(bomb[5], bomb[6], 2);
        }
        if (bomb[14] != 0)
        updateNearby(bomb, 1);
    }

    /**
     * Updates a bonus actor. Each time the player moves into a new zone around it, it pays the
     * next BONUS_TABLE amount and counts as an item. After four payments it is gone. It blinks
     * after 96 ticks and expires after 144.
     */
    private void updatePickup(int[] item)
    {
        int side = 0;
        int[] player;
        int dx = (player = stats[1])[5] - item[5];
        int dy = player[6] - item[6];
        // The zones reach 24 pixels to either side and from 40 above to 10 below. More than 10
        // pixels up is side 1 to the left or 2 to the right; otherwise it is 4 to the left or 8 to
        // the right. The last zone is kept in [14], so staying in one zone pays only once.
        if (dx < 24 && dx > -24 && dy < 10 && dy >= -40)
        {
            if (dy < -10)
            {
                if (dx < 0)
                side = 1;
                else
                side = 2;
            }
            else if (dx < 0)
            {
                side = 4;
            }
            else
            {
                side = 8;
            }
        }
        if (side != 0 && item[14] != side && item[15] < 4)
        {
            spawnScorePopup(BONUS_TABLE[item[0] - 36 - 1][item[15]], item[5], item[6]);
            // applyEvent counts these kinds toward an extra life but adds no second popup, which
            // it gives only below 36.
            applyEvent(item[0], item);
            if (++item[15] >= 4)
            {
                item[0] = 0;
                return;
            }
            item[2] = spriteFrames[item[0]] + item[15];
        }
        item[14] = side;
        if (++item[9] > 144)
        {
            item[0] = 0;
            return;
        }
        if (item[9] > 96)
        {
            if ((item[9] & 2) == 0)
            {
                item[2] = -1;
                return;
            }
            item[2] = spriteFrames[item[0]] + item[15];
        }
    }

    /**
     * Updates a prize (type 54). Its [1] is the kind that applyEvent receives, and its [14] names
     * the source: 0 for a chest, an enemy type, or 800 plus the hatch type for an egg. Touching it
     * applies the kind and, for enemy or egg prizes, marks the source defeated.
     */
    private void updatePrize(int[] prize)
    {
        prize[3] = 2;
        int[] player;
        int dx = (player = stats[1])[5] - prize[5];
        int dy = player[6] - prize[6];
        if (dx < 12 && dx > -12 && dy < 10 && dy > -10)
        {
            applyEvent(prize[1], prize);
            if (prize[14] > 0)
            {
                game.defeatedMask |= 1 << prize[18];
                stats[0][6]--;
                if (prize[14] < 800)
                stats[0][12]--;
            }
            prize[0] = 0;
            return;
        }
        prize[2] = spriteFrames[prize[1]];
        // After 144 ticks, an enemy or egg prize returns as its source at the nearest grid point,
        // while a chest prize just vanishes. It blinks from tick 96.
        if (++prize[9] > 144)
        {
            if (prize[14] > 0)
            {
                // snap to the grid and turn back into the enemy or egg it came from
                prize[5] = ((prize[5] + 240 + 12) / 24 - 10) * 24;
                // Adding 240 or 200 keeps the dividend positive, and the extra half cell rounds to
                // the nearest multiple of 24 or 20. Example: x 100 gives (352 / 24 - 10) * 24 =
                // 96.
                prize[6] = ((prize[6] + 200 + 10) / 20 - 10) * 20;
                if (prize[14] >= 800)
                {
                    int slot;
                    if ((slot = spawnActor(3, prize[14] - 800, 3, prize[5], prize[6], 2)) >= 0)
                    {
                        stats[0][6]++;
                        int[] egg;
                        (egg = actors[slot])[14] = prize[1];
                        egg[18] = prize[18];
                        egg[9] = 60;
                    }
                    // The increment on success and this decrement cancel, so stats[0][6] drops
                    // only when no slot was free.
                    stats[0][6]--;
                }
                else
                {
                    int slot;
                    if ((slot = spawnActor(prize[14], prize[1], 3, prize[5], prize[6], 2)) >= 0)
                    {
                        stats[0][6]++;
                        stats[0][10]++;
                        stats[0][12]--;
                        actors[slot][18] = prize[18];
                    }
                    stats[0][6]--;
                }
            }
            prize[0] = 0;
            return;
        }
        if (prize[9] > 96 && (prize[9] & 2) == 0)
        prize[2] = -1;
        int under;
        // On a code 5 to 9 the prize is lifted and drawn in the overlay pass. [15] keeps it lifted
        // for one more tick after it leaves the cell.
        if ((under = touchCell(prize[5], prize[6], 0)) >= 5 && under <= 9 || prize[15] > 0)
        {
            prize[12] = -5 << 1;
            prize[3] = 6;
        }
        else
        {
            prize[12] = -1 << 1;
        }
        if (under >= 5 && under <= 9)
        {
            prize[15] = 1;
            return;
        }
        prize[15] = 0;
    }

    /**
     * Counts a plain-frame actor down and frees it at 0. Negative durations never expire.
     */
    private static void updateTimer(int[] effect)
    {
        if (effect[9] > 0)
        effect[9]--;
        if (effect[9] == 0)
        effect[0] = 0;
    }

    /**
     * Updates one of four debris chips, one per direction index 0 to 3, each flying diagonally.
     * Chip 0 also spawns a small effect on its third tick. Chips last 7 ticks.
     */
    private void updateDebris(int[] chip)
    {
        int dir;
        if ((dir = chip[7]) == 0 && chip[9] == 2)
        spawnActorWithData(chip[5], chip[6] - (2 << 1), 98, 3, 5);
        int[][] offsets = { { -1, -1 }, { 1, -1 }, { 1, 1 }, { -1, 1 } };
        // On the first tick the offsets are 6 pixels across and 23/4 = 5 down or up, plus 8 up.
        // The second tick adds 2 more each way, and after that the chip stays put. Example: chip 0
        // sits at (-6, -13), then at (-8, -15).
        if (chip[9] == 0)
        {
            chip[11] = offsets[dir][0] * 24 / 4;
            chip[12] = offsets[dir][1] * 23 / 4;
            chip[12] += -4 << 1;
        }
        else if (chip[9] < 2)
        {
            chip[11] += offsets[dir][0] << 1;
            chip[12] += offsets[dir][1] << 1;
        }
        if (++chip[9] > 6)
        chip[0] = 0;
        // The frame is the variant's base plus 1 plus the direction; the variant is the broken
        // actor's type, 5 or 6.
        chip[2] = spriteFrames[chip[1]] + 1 + dir;
    }

    /**
     * Updates a puff. It rises 2 pixels at once, then 2 more per tick from its 4th to its 7th
     * tick, and sinks 2 per tick back to offset 0. It is visible from tick 4, and on its 14th tick
     * it is replaced by a prize of the same kind.
     */
    private void updateSmoke(int[] puff)
    {
        if (puff[9] == 0)
        puff[12] += -1 << 1;
        if (puff[9] > 12)
        {
            spawnActor(54, puff[1], 2, puff[5], puff[6], 0);
            puff[0] = 0;
            return;
        }
        int rise;
        if ((rise = ++puff[9] - 4) >= 0)
        {
            int delta = rise - 4 < 0 ? -1 : 1;
            puff[12] += delta << 1;
            if (puff[12] > 0)
            puff[12] = 0;
            puff[2] = spriteFrames[puff[1]];
        }
    }

    /**
     * Shoves walkers and chasers out of a mover's way. One that overlaps the mover, or that is
     * mid-step with a point half a cell ahead overlapping it, moves half a cell in the mover's
     * direction, turns that way and gets [13] = 65540. Its own update then counts that down to the
     * defeat value 65535. Enemies already at 65540 or lifted to layer 6 are skipped. With collect
     * nonzero it also collects the prizes it overlaps, as updatePrize does on touch.
     */
    private void updateNearby(int[] mover, int collect)
    {
        int[] other;
        for(int i=0; i<actors.length && (other = actors[i]) != null; i++)
        {
            if (other[0] > 41 && other[0] < 48)
            {
                int dx = other[5] - mover[5];
                int dy = other[6] - mover[6];
                if (other[13] != 65540 && other[3] < 6 && dx < 12 && dx > -12 && dy < 10 && dy > -10)
                {
                    other[13] = 65540;
                    other[5] += DIRECTIONS[mover[7]][0] * 12;
                    other[6] += DIRECTIONS[mover[7]][1] * 10;
                    other[7] = mover[7];
                }
                if (other[13] != 65540 && other[9] != 0)
                {
                    int aheadX = dx + DIRECTIONS[other[7]][0] * 24 / 2;
                    int aheadY = dy + DIRECTIONS[other[7]][1] * 20 / 2;
                    if (other[3] < 6 && aheadX < 12 && aheadX > -12 && aheadY < 10 && aheadY > -10)
                    {
                        other[13] = 65540;
                        other[5] += DIRECTIONS[mover[7]][0] * 12;
                        other[6] += DIRECTIONS[mover[7]][1] * 10;
                        other[7] = mover[7];
                    }
                }
            }
            else if (other[0] == 54 && collect != 0)
            {
                int dx = other[5] - mover[5];
                int dy = other[6] - mover[6];
                if (dx < 12 && dx > -12 && dy < 10 && dy > -10)
                {
                    applyEvent(other[1], other);
                    if (other[14] > 0)
                    {
                        game.defeatedMask |= 1 << other[18];
                        stats[0][6]--;
                        if (other[14] < 800)
                        stats[0][12]--;
                    }
                    other[0] = 0;
                }
            }
        }
    }

    /**
     * Applies a collected kind and reports whether it was one. Kind 10 freezes walkers and chasers
     * for 60 ticks and starts a 3-step ring flash at full radius. Kinds 11 to 40 count toward an
     * extra life, and kinds below 36 also pay from SCORE_TABLE. Any other kind returns false, so
     * updatePlayer leaves the tile in place.
     */
    private boolean applyEvent(int kind, int[] source)
    {
        if (kind == 10)
        {
            stats[0][25] = 60;
            stats[0][26] = 3;
            stats[0][27] = 120;
            return true;
        }
        if (kind >= 11 && kind < 41)
        {
            game.itemsCollected++;
            if (kind < 36)
            spawnScorePopup(SCORE_TABLE[kind - 11], source[5], source[6]);
            if (game.itemsCollected >= game.itemsForExtraLife)
            {
                game.bunnyLives++;
                game.itemsCollected = 0;
                game.extraLifeTier++;
                stats[0][43] = 1;
                // Each extra life raises the next threshold by 10, capped at 99, and sets
                // stats[0][43], which makes tick pause the stage. Example: tier 1 needs 20 items,
                // and tier 9 needs 99.
                game.itemsForExtraLife = game.extraLifeTier * 10 + 10;
                if (game.itemsForExtraLife > 99)
                game.itemsForExtraLife = 99;
            }
            return true;
        }
        return false;
    }

    /**
     * Turns pendingCommand into a move for one walker or chaser and sets game.showTime. Results 0
     * to 3 are steps, 4 a pose, 1000 an idle tread, and -1 no action.
     */
    private int decideMove(int[] enemy)
    {
        game.showTime = 1;
        int dir = -1;
        switch (pendingCommand)
        {
            case 0:
            dir = 1000;
            break;
            // Command 2 sends actors right of x 192 further right and those left of it further
            // left. Command 3 does the reverse. At exactly 192, neither moves.
            case 2:
            if (enemy[5] > 192)
            {
                dir = 1;
                break;
            }
            if (enemy[5] < 192)
            dir = 3;
            break;
            case 3:
            if (enemy[5] > 192)
            {
                dir = 3;
                break;
            }
            if (enemy[5] < 192)
            dir = 1;
            break;
            // Commands 4 and 5 compare the x position with 100, and answer with the vertical
            // directions 2 and 0.
            case 4:
            if (enemy[5] > 100)
            {
                dir = 2;
                break;
            }
            if (enemy[5] < 100)
            dir = 0;
            break;
            case 5:
            if (enemy[5] > 100)
            {
                dir = 0;
                break;
            }
            if (enemy[5] < 100)
            dir = 2;
            break;
            // Commands 6 to 9 step in directions 0 to 3, and 10 to 13 only set the facing. Command
            // 14 picks a random direction.
            case 6:
            case 7:
            case 8:
            case 9:
            dir = -6 + pendingCommand;
            break;
            case 10:
            case 11:
            case 12:
            case 13:
            enemy[7] = -10 + pendingCommand;
            break;
            case 14:
            dir = (game.random.nextInt() & 0xFFFFFF) % 4;
            break;
            case 15:
            dir = 4;
            break;
            default:
            break;
        }
        return dir;
    }
    /**
     * Ends a command script. In mode 0 the actors stay as they are. Otherwise every walker and
     * chaser becomes a prize that carries its variant as the kind, its type in [14], and its
     * serial and height. In mode 2 only, every egg still resting on its tile also becomes a prize,
     * with 800 plus its hatch type in [14].
     */
    private void finishPhase()
    {
        game.showTime = 0;
        game.bunnyFrame = 0;
        if (mode == 0)
        return;
        int[] actor;
        for(int i=0; i<actors.length && (actor = actors[i]) != null; i++)
        {
            if (actor[0] > 41 && actor[0] < 48)
            {
                int slot;
                if ((slot = spawnActor(54, actor[1], 2, actor[5], actor[6], 0)) >= 0)
                {
                    int[] prize;
                    (prize = actors[slot])[14] = actor[0];
                    prize[18] = actor[18];
                    prize[12] = actor[12];
                    stats[0][12]++;
                }
                else
                {
                    // When no slot is free, the enemy is dropped and counted as gone.
                    stats[0][6]--;
                }
                stats[0][10]--;
                // A walker's [14] is its shadow's slot plus one, and the shadow is freed with it.
                if (actor[0] >= 42 && actor[0] <= 45 && actor[14] > 0)
                actors[actor[14] - 1][0] = 0;
                actor[0] = 0;
            }
            else if (actor[0] == 3 && mode >= 2)
            {
                boolean cleared;
                // Only an egg that is not hatching and whose cell still reads 3 is converted; it
                // leaves tile 2 behind.
                if (actor[8] == 0 && touchCell(actor[5], actor[6], 0) == 3)
                {
                    if (actor[17] > 0)
                    {
                        actor[17] = 0;
                        stats[0][11]--;
                    }
                    touchCell(actor[5], actor[6], 2);
                    cleared = true;
                }
                else
                {
                    cleared = false;
                }
                if (cleared)
                {
                    int slot;
                    if ((slot = spawnActor(54, actor[14], 2, actor[5], actor[6], 0)) >= 0)
                    {
                        int[] prize;
                        (prize = actors[slot])[14] = 800 + actor[1];
                        prize[18] = actor[18];
                    }
                    actor[0] = 0;
                }
            }
        }
        mode = 0;
    }

    /**
     * Adds points to game.levelScore and shows them in a popup on the overlay layer for 12 ticks.
     * The popup is moved so the bubble stays between x 36 and 276 and y 40 to 250. Example: 10000
     * has 5 digits, so the width is (5 * 6 + 2) * 2 = 64 and x is kept between 68 and 244.
     */
    private void spawnScorePopup(int points, int x, int y)
    {
        game.levelScore += points;
        int textWidth = new StringBuffer().append("").append(points).toString().length() * 6 + 2;
        int width = textWidth << 1;
        if (x - width / 2 < 36)
        x = 36 + width / 2;
        if (x + width / 2 > 276)
        x = 276 - width / 2;
        if (y < 40)
        y = 40;
        else if (y > 250)
        y = 250;
        int slot;
        if ((slot = spawnActorWithData(x, y, 42, 6, 12)) >= 0)
        actors[slot][1] = points;
    }

    /**
     * Rebuilds the markers for rocks that touch another rock, unless a line was already made. Old
     * markers are removed with their cells set back to 7, then each rock gets one marker per
     * neighbouring rock.
     */
    private void resetBlinkingRocks()
    {
        if (stats[0][24] != 0)
        return;
        int[] marker;
        for(int i=0; i<actors.length && (marker = actors[i]) != null; i++)
        {
            if (marker[0] == 8)
            {
                if (touchCell(marker[5], marker[6], 0) == 8)
                touchCell(marker[5], marker[6], 7);
                marker[0] = 0;
            }
        }
        // Pixel (24k, 20k) lands on cell k - 1, and pixel 0 on cell 0, so this scan reaches rows 0
        // to 12 and columns 0 to 10.
        for(int y=0; y<280; y += 20)
        for(int x=0; x<288; x += 24)
        {
            int tile;
            if ((tile = touchCell(x, y, 0)) == 7 || tile == 8)
            {
                for(int d=0; d<4; d++)
                {
                    int next;
                    if ((next = touchCell(x + DIRECTIONS[d][0] * 24, y + DIRECTIONS[d][1] * 20, 0)) == 7 || next == 8)
                    spawnActor(8, 0, 1, x, y, 0);
                }
            }
        }
    }

    public static int scale(int value)
    {
        return value << 1;
    }
}
