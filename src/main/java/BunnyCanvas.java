/*
 * Runs a full-screen handheld game. The run() loop loads text, saved records, images and the
 * sprite table, then ticks one screen state machine and hands each frame to paint() through a flag
 * handshake. Most shared state lives in the static arrays state and flags, read by fixed slot:
 * state[10] names the screen whose logic runs, state[22] the screen being drawn, state[20] a
 * per-screen step that is 0 on a screen's first tick, and state[26] a pause or yes/no overlay that
 * takes over input while it is not negative. Each run* method reads keys through wasKeyPressed,
 * which consumes the held flags that KEYPRESSED sets, and the matching draw* method renders that
 * screen during paint. Settings, progress and one saved run are stored as decimal strings in
 * numbered records of one record store. Music is queued on a MidiPlayer and started after the next
 * frame is painted.
 */
import com.hellomoto.fullscreen.FullCn;

import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Extends the full-screen canvas base and implements Runnable so that run() can serve as a thread
 * body. The paint, showNotify and hideNotify callbacks share the static state with that loop.
 */
public final class BunnyCanvas extends FullCn implements Runnable {
    private boolean wasTicked = false;
    /**
     * Set to 1 by runGameScreen while level input is live, and cleared to 0 by every wasKeyPressed
     * call. hideNotify and showNotify read it to tell active play from menus, and run() uses it to
     * queue looping music again once it has ended.
     */
    private int gameActive = 0;
    /**
     * Scroll counter passed to TextRenderer.draw. drawTitleBar advances it on each call, and
     * screens set it to 0 when they open or change item, so scrolling text starts over.
     */
    private int scrollOffset = -50;
    private boolean resourcesLoaded = false;
    /**
     * Set to 1 by the pre-game, game-over and finish screens and to 0 by the title and game
     * screens. showNotify queues the remembered music again only while it is 1.
     */
    private int fadeState = 0;
    /**
     * Cursor on the language list, running from 0 to languageCount inclusive. That is five
     * entries, one per row of boot text, so languageCount holds the last valid index rather than
     * the number of entries.
     */
    private int languageIndex = 0;
    private int languageCount = 4;
    /**
     * Running cursors for drawBackground's tiling loop; both are left at 0 between calls.
     */
    private int backgroundY = 0;
    private int backgroundX = 0;
    private boolean gameOver = false;
    /**
     * Set to 1 when a track is queued. run() starts that track with playQueued after the next
     * painted frame and then clears the flag.
     */
    private int soundDelay = 0;
    /**
     * Read by drawGameScreen to switch the bottom bunny row to drawShowTimeBunnies. playSound
     * copies it into lastShowTime at the end of every call.
     */
    public int showTime = 0;
    /**
     * Current clip in screen pixels, written by setClipRect after doubling, so that drawClipImage
     * and drawLivesIcon can crop to it and restore it afterwards. Until setClipRect first runs it
     * holds 0, 0, 120, 120.
     */
    private static int clipX = 0;
    private static int clipY = 0;
    private static int clipWidth = 120;
    private static int clipHeight = 120;
    /**
     * Animation counter shared by drawBunnyJumping and drawGameBonusScreen (14-frame cycles) and
     * drawShowTimeBunnies (5-frame cycle); resetBonuses sets it to 0.
     */
    public int bunnyFrame = 0;
    private int aboutScrollX;
    /**
     * Set to 1 when playSound(1) starts level music, and to 0 on level intro and when track 5 is
     * chosen. playSound(2) starts track 1 only while it is 0.
     */
    private int musicTimer = 0;
    /**
     * Track byte of the last queued sound. playPendingSound and the end-of-music check in run()
     * queue it again.
     */
    private byte pendingSound = 0;
    /**
     * Cursor on the new-game confirmation. Entry 0 discards the save, and every exit sets the
     * cursor back to 1, so each visit starts on the entry that keeps the save.
     */
    private int clearCursor = 1;
    private int clearOptionCount = 2;
    /**
     * Loop flag remembered with pendingSound and passed to playQueued. It is true for music and
     * false for one-shot jingles.
     */
    private boolean loopSound = false;
    private int bottomLineY = 0;
    /**
     * Set when the pause menu resumes the level. drawGameScreen then queues the remembered music
     * once and clears it. While it is set, up and down do not move the pause cursor.
     */
    private boolean resumed = false;
    private int helpTextY = 0;
    private int layoutTemp = 0;
    /**
     * The Level being played, or null outside a level. runGameScreen ticks it, drawGameScreen
     * renders it, and it is dropped when the result, finish or game-over screen runs.
     */
    private Level currentStage;
    /**
     * Value of state[10] at the start of the current tick. run() compares it with state[10] at the
     * end of the tick to detect a screen change. Handlers that jump back into the game also set
     * it, to prevent that reset.
     */
    private int lastScreen = 0;
    /**
     * Cursor on the clear-data confirmation. 0 clears, and the cursor is reset to 1 on every exit.
     */
    private int clearMenuCursor = 1;
    private int clearMenuSize = 2;
    private boolean loadingDone = false;
    /**
     * Layout is fixed at 240 by 320 pixels. paint shows only a notice when the canvas is wider
     * than 240.
     */
    public int screenWidth = 240;
    public int screenHeight = 320;
    /**
     * RGB 0xA0A0A0, used for the unselected rows of drawMenu.
     */
    private int colorDark = 10526880;
    private int colorHighlight = 16711833;
    private int colorWhite = 16777215;
    /**
     * The gradient is 320 + 320/4 = 400 px tall, drawn as 8-px strips, which gives 50 steps.
     */
    private int gradientHeight = screenHeight + screenHeight / 4;
    private int gradientStripHeight = 8;
    private int gradientSteps = gradientHeight / gradientStripHeight;
    private int gradStartR = 233;
    private int gradStartG = 40;
    private int gradStartB = 126;
    private int gradEndR = 59;
    private int gradEndG = 23;
    private int gradEndB = 95;
    /**
     * Integer division truncates toward zero. Red changes by (59-233)/50 = -3 per strip, green by
     * -17/50 = 0 and blue by -31/50 = 0, so only red falls, from 233 to 83 over the 50 strips.
     */
    private int gradDeltaR = (gradEndR - gradStartR) / gradientSteps;
    private int gradDeltaG = (gradEndG - gradStartG) / gradientSteps;
    private int gradDeltaB = (gradEndB - gradStartB) / gradientSteps;
    /**
     * Colour of the strip being drawn; drawBackgroundGradient resets it to the start colour on
     * each call.
     */
    private int gradCurR = gradStartR;
    private int gradCurG = gradStartG;
    private int gradCurB = gradStartB;
    /**
     * One-shot held flags. KEYPRESSED sets them, and they are cleared by KEYRELEASED or by the
     * wasKeyPressed call that reports them.
     */
    private boolean keyStarHeld = false;
    private boolean keyLeftSoftHeld = false;
    private boolean keyRightSoftHeld = false;
    private boolean keyFireHeld = false;
    private boolean keyUpHeld = false;
    private boolean keyDownHeld = false;
    private boolean keyLeftHeld = false;
    private boolean keyRightHeld = false;
    /**
     * Debounced state of up to 64 keys, one bit per key. updateKeys advances it from the queues in
     * keyDebounce, and isKeyHeld tests it.
     */
    private static long keyState = 0L;
    private static long keyStateSnapshot = 0L;
    /**
     * Per-key transition queues: row 0 counts pending presses upward, row 1 counts pending
     * releases downward as negative numbers.
     */
    private static byte[][] keyDebounce = new byte[2][64];
    private boolean keyNineHeld = false;
    private int titleGlyphWidth = 0;
    private int titleGlyphHeight = 0;
    /**
     * Loading bar sizes: width starts at 240 - 120 = 120, height is 320/2/10 = 16 and barStep is
     * 120/24 = 5. paint later sets the width to 5*27 = 135.
     */
    private int barWidth = screenWidth - screenWidth / 2;
    private int barHeight = screenHeight / 2 / 10;
    private int loadingFrame = 0;
    private int barStep = barWidth / 24;
    private int barFill = 0;
    /**
     * True until paint has drawn the boot logo once.
     */
    private boolean showLogo = true;
    /**
     * Starts true. run() clears it when no language is stored, which keeps the boot language loop
     * and paint's language menu active until a language is picked.
     */
    private boolean languageChosen = true;
    /**
     * Five labels for the language list, refilled from the boot texts of the highlighted language
     * before each draw.
     */
    private String[] menuItems = new String[5];
    private int menuCount = 5;
    /**
     * Read from boot.txt. Each of the five rows belongs to one language: column 0 is the loading
     * caption, 1 to 3 the soft-key labels, 4 the menu title and 6 to 10 the five language names.
     */
    private String[] bootTitles;
    private String[][] bootTextsRows;
    private int titleOptionCount;
    /**
     * 1 when record 8 held a level above 0 at title setup, or once a run has been saved. It
     * selects which title menu and labels are used.
     */
    private int hasSavedGame = 0;
    /**
     * Screen ids in the same order as the title labels built in drawTitleScreen.
     */
    private int[] titleMenuIds = null;
    /**
     * Index of the first wrapped line shown on a help page. It is bounded by helpMaxScroll, which
     * drawWrappedText recomputes on each draw.
     */
    private int helpScroll = 0;
    private int helpMaxScroll = 0;
    /**
     * Last cursor index of the help section menu, giving three sections numbered 0 to 2.
     */
    private int helpSectionMax = 2;
    /**
     * 0 until the controls page has built helpLines; after that the fourteen lines are reused.
     */
    private int helpInitialized = 0;
    private String[] helpLines = new String[14];
    /**
     * Best score, kept in record 3 and updated only in normal play.
     */
    private int bestScore = 0;
    Random random = new Random();
    private int savedLanguage = 0;
    /**
     * State of the current run: the 0-based level (0 to 31), score, items, extra-life tier and
     * item goal, enemies shown in the HUD, and the level fields and lives that are saved in
     * records 9 to 14.
     */
    int currentLevel;
    int levelScore;
    int itemsCollected;
    int extraLifeTier;
    int itemsForExtraLife;
    int enemiesLeft;
    int defeatedMask;
    int rockPositions;
    int bunnyLives;
    private int startLives = 7;
    /**
     * Highest level index offered in level select, kept in record 6. It only grows, apart from
     * clear data, which resets it to 0.
     */
    private int maxUnlockedLevel;
    /**
     * Furthest level reached in normal play, kept in record 7.
     */
    private int bestLevelReached;
    /**
     * Level the result screen leads to. It stays equal to currentLevel after a lost life, and
     * becomes -1 after clearing level index 31.
     */
    private int nextLevel = 0;
    /**
     * Time taken on the cleared level in seconds, capped at 210.
     */
    private int timeBonus;
    /**
     * Index of the earned row in bonusTable, or -1 when there is no bonus.
     */
    private int bonusTier;
    /**
     * 1 when the last level was cleared in normal play; it sends the result screen to the finish
     * screen.
     */
    private int bonusAwarded = 0;
    /**
     * Level-select memory: the last level picked, and markers set by the result screen for a retry
     * of the same level (pendingLevel) or for the level after it (pendingLevelAlt).
     */
    private int savedLevelIndex = -1;
    private int pendingLevel = -1;
    private int pendingLevelAlt = -1;
    /**
     * 1 once the game screen has opened and 0 on the title. Screens use it to choose the tiled
     * backdrop over the gradient, and options uses it to hide clear data.
     */
    private int useBackdrop = 0;
    /**
     * Frames since the last score change, 0 when idle; drawGameScreen uses it for the bunny
     * bounce.
     */
    private int bounceTimer = 0;
    private int pauseTicks = 0;
    private int bottomMargin = 0;
    private int textMargin = 10;
    /**
     * Top of body text on the message screens: 320/4 = 80.
     */
    private int contentTop = 0;
    /**
     * Height of sprite entry 83, the title logo. drawMenu places its list in the space below it.
     */
    private int titleLogoHeight = 0;
    private String currentText = "";
    private String lineSeparator = "\n";
    /**
     * Overlay drawn by paint this frame: 0 none, 1 pause menu, 2 yes/no box.
     */
    private int drawAction = 0;
    /**
     * Half the default font height, used to size the yes/no box in half-scale units.
     */
    private int fontHalfHeight = 0;
    private String[] optionLabels = new String[4];
    /**
     * One language block of 104 strings from all.txt, loaded by loadStrings.
     */
    public String[] strings;
    private TextMeasure textMeasure;
    private String[] helpSectionLabels = new String[3];
    private String[] yesNoLabels = new String[2];
    /**
     * 1 right after construction or resetGame, 2 for exactly one tick after that (paint refetches
     * Graphics and font), and 3 while running. paint skips frames in any other state.
     */
    private static int appState;
    private static Image logoImage;
    private static Donpull midlet;
    /**
     * Shared slots: 0 and 1 screen size; 2 and 3 offsets that centre a Level.scale(120) area; 5
     * ticks per second; 7 paint handshake (1 requested, 2 painting, 0 done); 8 first-frame flag; 9
     * load percent; 10 screen whose logic runs; 12 sound setting from record 1; 14 its working
     * copy; 20 per-screen step; 21 ticks on the screen; 22 screen drawn; 23 frames drawn for it;
     * 24 paint counter; 25 title cursor; 26 overlay (-1 none, 0 to 4 pause cursor, 256 or 257
     * yes/no); 27 general cursor; 28 load steps.
     */
    private static int[] state;
    /**
     * Graphics of the frame being painted, used by the static drawing helpers.
     */
    public static Graphics graphics;
    private static Font font;
    /**
     * Slots 0 to 25 hold /0.png to /25.png; a slot whose image failed to load stays null.
     */
    private static Image[] sprites;
    static MidiPlayer sound;
    /**
     * Secondary slots: 4 the selection last drawn (-1 forces a redraw, 100 marks the bonus panel);
     * 5 the help cursor last drawn; 8 set while a level is in progress, so that menus opened from
     * pause return to it; 9 cleared with 8 on the title; 12 the overlay last drawn; 13 the help
     * page; 14 blocks level input while non-zero; 20 set to 1 when play started from level select.
     */
    private static int[] flags;
    private int fontIndex = 1;
    private TextRenderer textRenderer;
    private boolean wideScreenShown = false;
    /**
     * Screen whose logic ran last; hideNotify checks for 18, the level intro.
     */
    private int lastState;
    private int quitCursor = 1;
    private int quitOptionCount = 2;
    /**
     * Sound on or off, kept in record 1. It gates every MidiPlayer call in playSound, stopMusic
     * and playPendingSound.
     */
    private boolean soundEnabled = true;
    /**
     * Options cursor and layout. The clear-data and back indices depend on whether options was
     * opened from a level.
     */
    private int currentOption = 0;
    private int optionCount = 4;
    private int clearDataOptionIndex = 2;
    private int backOptionIndex = 3;
    /**
     * Options entry to select when options reopens: 1 after the language screen, 2 after clear
     * data, 0 for the default.
     */
    private int pendingSubState = 0;
    private static final byte[] trackTable;
    /**
     * Rows of {seconds limit, bonus points}, ordered from fastest to slowest.
     */
    private static final int[][] bonusTable;
    /**
     * Score at the last bounce check, and the size of the last change; together they choose how
     * many bunnies jump.
     */
    private int lastScoreSeen = 0;
    private int scoreDelta = 0;
    /**
     * Sound id to replay after pause or reset; -1 for none.
     */
    private static int pendingSoundId;
    /**
     * Track byte used as level music; ids 2 to 5 of playSound change it.
     */
    private byte ingameSound = 1;
    private int lastShowTime = 0;
    /**
     * Rows loaded from /RC.dat. Element 0 is an image index; an optional x, y, width and height in
     * half-scale units select a cell of that image.
     */
    private static short[][] spriteTable;
    /**
     * In-memory copy of the saved run as record id and value pairs. setSavedSlots fills it with
     * records 8 to 14, and writeSavedSlots writes it back.
     */
    private int savedSlot0 = 0;
    private int savedSlot0Value = 0;
    private int savedSlot1 = 0;
    private int savedSlot1Value = 0;
    private int savedSlot2 = 0;
    private int savedSlot2Value = 0;
    private int savedSlot3 = 0;
    /**
     * extraLifeTier is still 0 when this initializer runs.
     */
    private int savedSlot3Value = extraLifeTier;
    private int savedSlot4 = 0;
    private int savedSlot4Value = 0;
    private int savedSlot5 = 0;
    private int savedSlot5Value = 0;
    private int savedSlot6 = 0;
    private int savedSlot6Value = 0;

    static {
        trackTable = new byte[]{0, 0, 1, -3, 2, 0, 3, 4, 4, 9, 5, 16, 5, 22};
        // Example: finishing in 25 seconds falls within the 30-second limit, so the bonus is 30000
        // points.
        bonusTable = new int[][]{{10, 100000}, {20, 50000}, {30, 30000}, {40, 10000}, {50, 5000}, {60, 4000}, {70, 3000},
                {80, 2000}, {90, 1000}, {100, 500}, {110, 100}, {120, 50}, {150, 30}, {180, 10}, {210, 5}};
        // -1 means no music is waiting to be replayed.
        pendingSoundId = -1;
    }

    /**
     * Fixes the layout at 240 by 320 and seeds the shared arrays. Slot 10 starts at 1, the loading
     * screen. Slot 26 and flags[12] both start at -1, so paint sees no overlay and no change to
     * draw.
     */
    BunnyCanvas(Donpull midlet) {
        contentTop = screenHeight / 4;
        titleGlyphWidth = 12;
        titleGlyphHeight = 15;
        textMeasure = new TextMeasure();
        textRenderer = new TextRenderer();
        BunnyCanvas.midlet = midlet;
        this.setFullScreenMode(true);
        BunnyCanvas.state = new int[31];
        BunnyCanvas.flags = new int[26];
        BunnyCanvas.appState = 1;
        BunnyCanvas.state[0] = screenWidth;
        BunnyCanvas.state[1] = screenHeight;
        // Centres an area Level.scale(120) pixels wide and tall on the screen.
        BunnyCanvas.state[2] = (BunnyCanvas.state[0] - Level.scale(120)) / 2;
        BunnyCanvas.state[3] = (BunnyCanvas.state[1] - Level.scale(120)) / 2;
        // 15 ticks per second. Each tick lasts at least 1000/15 = 66 ms; the game screen lowers
        // the rate to 12 (83 ms).
        BunnyCanvas.state[5] = 15;
        BunnyCanvas.state[7] = 0;
        BunnyCanvas.state[8] = 1;
        BunnyCanvas.state[10] = 1;
        BunnyCanvas.state[26] = -1;
        BunnyCanvas.flags[12] = -1;
        currentStage = new Level(this, 0);
        currentStage = null;
        System.gc();
    }

    /**
     * Fallback loop, run when the record-store setup in run() throws. It keeps ticking and
     * repainting through the normal handshake until fire or 5 is pressed, then asks the MIDlet to
     * quit. Any throwable simply ends the loop.
     */
    private void runMainLoop() {
        try {
            BunnyCanvas.flushKeys();
            while (true) {
                BunnyCanvas.updateKeys();
                if (this.wasKeyPressed(-5, 53, -666, -666)) {
                    midlet.quit();
                    return;
                }
                BunnyCanvas.tickAppState();
                // Requests a frame by setting slot 7 to 1, then polls every 10 ms until paint sets
                // it back to 0, so logic never advances while a frame is being drawn.
                BunnyCanvas.state[7] = 1;
                this.repaint();
                while (BunnyCanvas.state[7] != 0) {
                    Thread.sleep(10L);
                }
            }
        } catch (Throwable ex) {
            return;
        }
    }

    /**
     * Loads the 26 images /0.png to /25.png into sprites and, on the 27th step, the sprite table
     * from /RC.dat. After every step it redraws the loading bar through the paint handshake. A
     * throwable that escapes the step loop discards the whole array and starts again after a
     * garbage collection.
     */
    private void loadImages() {
        while (true) {
            sprites = new Image[27];
            // Step count for the percentage. Slot 9 becomes index*100/26, so the last step (index
            // 26) reaches exactly 100.
            BunnyCanvas.state[28] = 27;
            int index = 0;
            try {
                for (; index < 27 && !resourcesLoaded; index++) {
                    if (index == 26) {
                        try {
                            while (true) {
                                try {
                                    // Layout of RC.dat: a short row count, then for each row a
                                    // byte length, a short image index and length-1 signed bytes
                                    // of cell geometry. drawClipImage doubles those bytes.
                                    DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/RC.dat"));
                                    short[][] table = new short[stream.readShort()][];
                                    for (int row = 0; row < table.length; row++) {
                                        table[row] = new short[stream.readByte()];
                                        // A zero-length row stores no image index. drawClipImage
                                        // then falls back to the image whose number equals the
                                        // sprite id.
                                        if (0 < table[row].length) {
                                            table[row][0] = stream.readShort();
                                        }
                                        for (int col = 1; col < table[row].length; col++) {
                                            table[row][col] = stream.readByte();
                                        }
                                    }
                                    BunnyCanvas.spriteTable = table;
                                    stream.close();
                                    break;
                                } catch (Throwable ex) {
                                    System.gc();
                                }
                            }
                        } catch (Throwable ex) {
                        }
                        BunnyCanvas.state[9] = index * 100 / (BunnyCanvas.state[28] - 1);
                        // Marks the table as loaded. The for condition also tests this flag, so a
                        // restarted pass ends at once.
                        resourcesLoaded = true;
                    } else {
                        try {
                            // Builds the path from the step number, so step 7 loads /7.png. A
                            // missing image is ignored and leaves its slot null.
                            BunnyCanvas.sprites[index] = Image.createImage(new StringBuffer().append("/").append(index).append(".png").toString());
                        } catch (Throwable ex) {
                        }
                        BunnyCanvas.state[9] = index * 100 / (BunnyCanvas.state[28] - 1);
                    }
                    Thread.sleep(10L);
                    // tickAppState moves appState from 1 to 2 to 3 over the first steps, so paint
                    // picks up its Graphics before drawing the bar.
                    BunnyCanvas.tickAppState();
                    BunnyCanvas.state[7] = 1;
                    this.repaint();
                    while (BunnyCanvas.state[7] != 0) {
                        Thread.sleep(1L);
                    }
                    System.gc();
                    Thread.sleep(10L);
                }
                return;
            } catch (Throwable ex) {
                // Releases every loaded image before the outer loop loads them again.
                BunnyCanvas.sprites = null;
                System.gc();
            }
        }
    }

    /**
     * Thread body. It boots the game, then runs the tick loop until the screen id becomes 2 or an
     * error escapes.
     */
    public final void run() {
        try {
            try {
                DataInputStream stream = null;
                // boot.txt holds modified-UTF strings: five titles, then five rows of eleven
                // texts. It is read before any language is known, so the loading caption and
                // language menu can use every language. A failed read leaves the remaining entries
                // null.
                bootTitles = new String[5];
                bootTextsRows = new String[5][11];
                try {
                    stream = new DataInputStream(getClass().getResourceAsStream("/boot.txt"));
                    for (int row = 0; row < 5; row++) {
                        bootTitles[row] = stream.readUTF();
                    }
                    for (int row = 0; row < 5; row++) {
                        for (int col = 0; col < 11; col++) {
                            bootTextsRows[row][col] = stream.readUTF();
                        }
                    }
                } catch (Exception ex) {
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Exception ex) {
                        }
                    }
                }
                // Prepares the bitmap text renderer with 12 by 15 glyph cells. The repaint that
                // follows lets paint show the boot logo, which stays on screen during the
                // two-second sleep.
                textRenderer.init(titleGlyphWidth, titleGlyphHeight);
                repaint();
                try {
                    Thread.sleep(2000);
                } catch (Exception ex) {
                }
                showLogo = false;
                try {
                    // Record 2 holds the language index plus one. Both -1 (no store yet, as on
                    // first launch) and 0 mean no language was chosen, which keeps the language
                    // menu below active.
                    int langRecord = BunnyCanvas.readRecordInt(2);
                    if (langRecord < 1) {
                        languageChosen = false;
                        savedLanguage = 0;
                        languageIndex = savedLanguage;
                    } else {
                        languageChosen = true;
                        savedLanguage = langRecord - 1;
                        languageIndex = savedLanguage;
                        // Index 1 loads string block 2 and index 2 loads block 1, so for those two
                        // the menu order and the block order in all.txt differ. Other indices load
                        // their own block. The same swap is repeated wherever strings are loaded.
                        if (languageIndex == 1) {
                            loadStrings(2);
                        } else if (languageIndex == 2) {
                            loadStrings(1);
                        } else {
                            loadStrings(languageIndex);
                        }
                    }
                } catch (Exception ex) {
                }
                // Boot language menu. It polls keys in a tight loop and repaints, while paint
                // draws the menu itself on every paint while languageChosen is false, outside the
                // frame handshake.
                while (!languageChosen) {
                    try {
                        // The first pass only restarts the scrolling title and marks the menu as
                        // started in slot 20.
                        if (BunnyCanvas.state[20] == 0) {
                            scrollOffset = 0;
                            BunnyCanvas.state[20]++;
                        } else if (wasKeyPressed(-7, -666, -666, -666)) {
                            midlet.quit();
                        } else if (wasKeyPressed(-5, 53, -6, -666)) {
                            // Confirming keeps the highlighted index. It is written to record 2
                            // once the store exists, further down.
                            savedLanguage = languageIndex;
                            languageChosen = true;
                            if (languageIndex == 1) {
                                loadStrings(2);
                            } else if (languageIndex == 2) {
                                loadStrings(1);
                            } else {
                                loadStrings(languageIndex);
                            }
                        } else if (wasKeyPressed(-7, -666, -666, -666)) {
                            BunnyCanvas.state[10] = 15;
                        } else if (wasKeyPressed(-1, 50, -666, -666)) {
                            scrollOffset = 0;
                            languageIndex--;
                            if (languageIndex == -1) {
                                languageCount = 4;
                                languageIndex = 4;
                            }
                        } else if (wasKeyPressed(-2, 56, -666, -666)) {
                            scrollOffset = 0;
                            languageIndex++;
                            if (languageIndex == languageCount + 1) {
                                languageIndex = 0;
                            }
                        }
                    } catch (Exception ex) {
                    }
                    repaint();
                }
                try {
                    try {
                        int month = Calendar.getInstance().get(Calendar.MONTH);
                        // On first launch, creates the store with 14 records. MIDP numbers the
                        // records of a new store from 1, so the ids read later are: 1 sound on, 2
                        // language (seeded with the month, then overwritten below), 3 best score,
                        // 4 and 5 not read in this class, 6 highest unlocked level, 7 best level,
                        // 8 saved level (-1 for none), and 9 to 14 saved score, items, extra-life
                        // tier, defeated mask, rock positions and lives.
                        RecordStore store = RecordStore.openRecordStore("RS_EZJ_SKELETON", true);
                        if (store.getNumRecords() == 0) {
                            BunnyCanvas.state[12] = 1;
                            BunnyCanvas.addRecordInt(store, 1);
                            BunnyCanvas.addRecordInt(store, month);
                            BunnyCanvas.addRecordInt(store, 0);
                            BunnyCanvas.addRecordInt(store, 0);
                            BunnyCanvas.addRecordInt(store, 0);
                            BunnyCanvas.addRecordInt(store, 0);
                            BunnyCanvas.addRecordInt(store, 0);
                            BunnyCanvas.addRecordInt(store, -1);
                            BunnyCanvas.addRecordInt(store, 0);
                            BunnyCanvas.addRecordInt(store, 0);
                            BunnyCanvas.addRecordInt(store, 0);
                            BunnyCanvas.addRecordInt(store, 0);
                            BunnyCanvas.addRecordInt(store, 0);
                            BunnyCanvas.addRecordInt(store, 0);
                            store.closeRecordStore();
                        } else {
                            store.closeRecordStore();
                        }
                    } catch (Throwable ex) {
                    }
                    System.gc();
                    Thread.sleep(10L);
                } catch (Throwable ex) {
                    // Reached only when the garbage collection or sleep throws. The fallback loop
                    // then runs, and loading continues once it returns.
                    runMainLoop();
                }
                // Screen 1 selects the loading bar in paint. Slot 22 is set to match, so the draw
                // counter is not reset on the next tick.
                BunnyCanvas.state[10] = 1;
                BunnyCanvas.state[22] = 1;
                BunnyCanvas.state[23] = 0;
                loadImages();
                try {
                    BunnyCanvas.sound = new MidiPlayer();
                } catch (Throwable ex) {
                    // A player that cannot be built aborts the rest of the setup through the catch
                    // below, and the tick loop still starts.
                    throw new Exception();
                }
                // Slot 12 mirrors record 1: 0 means sound off. A missing store reads as -1 and
                // therefore counts as on.
                BunnyCanvas.state[12] = BunnyCanvas.readRecordInt(1);
                if (BunnyCanvas.state[12] == 0) {
                    soundEnabled = false;
                } else {
                    soundEnabled = true;
                }
                // Slot 14 starts equal to slot 12. The pause handlers flip it back into line with
                // slot 12 on resume.
                BunnyCanvas.state[14] = BunnyCanvas.state[12];
                BunnyCanvas.flushKeys();
                // Switches to the title screen with fresh step and tick counters.
                BunnyCanvas.state[10] = 12;
                BunnyCanvas.state[20] = 0;
                BunnyCanvas.state[21] = 0;
                BunnyCanvas.state[22] = BunnyCanvas.state[10];
                BunnyCanvas.state[23] = 0;
                bestScore = BunnyCanvas.readRecordInt(3);
                maxUnlockedLevel = BunnyCanvas.readRecordInt(6);
                bestLevelReached = BunnyCanvas.readRecordInt(7);
                // The logo height sets where drawMenu places the title list.
                titleLogoHeight = BunnyCanvas.getSpriteHeight(83);
                // Stores the chosen language, so later launches skip the boot menu.
                BunnyCanvas.writeRecord(2, savedLanguage + 1);
            } catch (Exception ex) {
            }
            // Tick loop: advance appState, sample keys, run either the overlay or the current
            // screen's logic, hand the frame to paint, start queued music, then sleep out the rest
            // of 1000/slot5 ms.
            while (true) {
                long startMillis = System.currentTimeMillis();
                BunnyCanvas.tickAppState();
                BunnyCanvas.updateKeys();
                // Remembers which screen's logic started this tick. A different slot 10 at the end
                // of the tick counts as a screen change.
                lastScreen = BunnyCanvas.state[10];
                // A new screen id clears the draw counter, so paint redraws that screen in full.
                if (BunnyCanvas.state[22] != BunnyCanvas.state[10]) {
                    BunnyCanvas.state[22] = BunnyCanvas.state[10];
                    BunnyCanvas.state[23] = 0;
                }
                // appState is 2 only on the tick after a reset. The remembered music id is
                // replayed then, followed by a 100 ms sleep.
                if (BunnyCanvas.appState == 2 && pendingSoundId >= 0) {
                    playSound(pendingSoundId, 2);
                    try {
                        Thread.sleep(100L);
                    } catch (Throwable ex) {
                    }
                }
                // Slot 26 at 256 or above is the yes/no box over the pause menu: 256 has the first
                // entry selected and 257 the second.
                if (BunnyCanvas.state[26] >= 256) {
                    // The outer call consumes fire if it is held, otherwise the left soft key. The
                    // inner check therefore sees the left soft key only when fire was pressed in
                    // the same tick. That combination, like a confirm on 257, goes back to the
                    // pause menu at item 3.
                    if (wasKeyPressed(53, -5, -6, -666)) {
                        if (!wasKeyPressed(-6, -666, -666, -666) && BunnyCanvas.state[26] == 256) {
                            // Confirmed: the level is left for the title, or for level select when
                            // play started there. In that case currentLevel is kept as the
                            // selection and neither marker is set, so the run restarts.
                            BunnyCanvas.state[10] = 12;
                            BunnyCanvas.state[26] = -1;
                            BunnyCanvas.state[22] = -1;
                            if (BunnyCanvas.flags[20] == 1) {
                                BunnyCanvas.state[10] = 17;
                                pendingLevel = -1;
                                savedLevelIndex = currentLevel;
                            }
                            // Brings slot 14 into line with slot 12 by flipping its low bit, so
                            // that both are zero or both non-zero for 0/1 values.
                            if (BunnyCanvas.state[12] == 0) {
                                if (BunnyCanvas.state[14] != 0) {
                                    BunnyCanvas.state[14] ^= 1;
                                }
                            } else if (BunnyCanvas.state[12] != 0 && BunnyCanvas.state[14] == 0) {
                                BunnyCanvas.state[14] ^= 1;
                            }
                            pendingSoundId = -1;
                        } else {
                            BunnyCanvas.state[26] = 3;
                            BunnyCanvas.state[22] = -1;
                        }
                    } else if (wasKeyPressed(-2, 56, -1, 50)) {
                        // Up or down toggles the low bit, switching between 256 and 257.
                        BunnyCanvas.state[26] ^= 1;
                    } else if (wasKeyPressed(-7, -666, -666, -666)) {
                        BunnyCanvas.state[26] = 3;
                        BunnyCanvas.state[22] = -1;
                    }
                } else if (BunnyCanvas.state[26] >= 0) {
                    // The right soft key resumes. The overlay closes, the rate returns to 12 if a
                    // level exists, sound is restarted when it is on, and screen 19 takes over
                    // with resumed set.
                    if (wasKeyPressed(-7, -666, -666, -666)) {
                        pauseTicks = 0;
                        BunnyCanvas.state[26] = -1;
                        BunnyCanvas.state[22] = -1;
                        if (currentStage != null) {
                            BunnyCanvas.state[5] = 12;
                        }
                        if (BunnyCanvas.state[12] == 0) {
                            if (BunnyCanvas.state[14] != 0) {
                                BunnyCanvas.state[14] ^= 1;
                            }
                        } else if (BunnyCanvas.state[12] != 0 && BunnyCanvas.state[14] == 0) {
                            BunnyCanvas.state[14] ^= 1;
                            if (pendingSoundId >= 0) {
                                playSound(pendingSoundId, 2);
                            }
                        }
                        BunnyCanvas.flags[14] = 0;
                        resumed = true;
                        BunnyCanvas.state[10] = 19;
                    }
                    if (wasKeyPressed(53, -5, -6, -666)) {
                        // Screens for pause items 0 to 4. Only item 2 (help, screen 14) reaches
                        // this table, because items 0, 1, 3 and 4 are handled separately below.
                        int[] targets = {12, 15, 14, 26, 12};
                        pauseTicks = 0;
                        if (BunnyCanvas.state[26] == 0) {
                            pauseTicks = 0;
                            BunnyCanvas.state[26] = -1;
                            BunnyCanvas.state[22] = -1;
                            if (currentStage != null) {
                                BunnyCanvas.state[5] = 12;
                            }
                            if (BunnyCanvas.state[12] == 0) {
                                if (BunnyCanvas.state[14] != 0) {
                                    BunnyCanvas.state[14] ^= 1;
                                }
                            } else if (BunnyCanvas.state[12] != 0 && BunnyCanvas.state[14] == 0) {
                                BunnyCanvas.state[14] ^= 1;
                                if (pendingSoundId >= 0) {
                                    playSound(pendingSoundId, 2);
                                }
                            }
                            BunnyCanvas.flags[14] = 0;
                            resumed = true;
                            BunnyCanvas.state[10] = 19;
                        } else if (BunnyCanvas.state[26] != 7) {
                            if (BunnyCanvas.state[26] == 4) {
                                BunnyCanvas.state[10] = 27;
                                BunnyCanvas.state[26] = -1;
                                BunnyCanvas.state[22] = -1;
                            } else if (BunnyCanvas.state[26] == 1) {
                                BunnyCanvas.state[10] = 15;
                                BunnyCanvas.state[26] = -1;
                                BunnyCanvas.state[22] = -1;
                            } else if (BunnyCanvas.state[26] == 3) {
                                // Item 3 opens the yes/no box with the second entry selected. In
                                // normal play the saved-run mirror is written first when its score
                                // is above zero.
                                BunnyCanvas.state[26] = 257;
                                BunnyCanvas.state[22] = -1;
                                if (BunnyCanvas.flags[20] == 0) {
                                    if (savedSlot1Value > 0) {
                                        writeSavedSlots();
                                        BunnyCanvas.state[25] = 0;
                                        hasSavedGame = 1;
                                    } else {
                                        hasSavedGame = 0;
                                        BunnyCanvas.state[25] = 0;
                                    }
                                }
                            } else {
                                BunnyCanvas.state[10] = targets[BunnyCanvas.state[26]];
                                BunnyCanvas.state[26] = -1;
                                BunnyCanvas.state[22] = -1;
                            }
                        }
                    } else if (wasKeyPressed(-2, 56, -666, -666)) {
                        // The cursor wraps through the menuCount (5) items. It does not move while
                        // resumed is still set.
                        if (!resumed && ++BunnyCanvas.state[26] > menuCount - 1) {
                            BunnyCanvas.state[26] = 0;
                        }
                    } else if (wasKeyPressed(-1, 50, -666, -666) && !resumed && --BunnyCanvas.state[26] < 0) {
                        BunnyCanvas.state[26] = menuCount - 1;
                    }
                } else {
                    // Runs the current screen's logic. Ids without a case, such as 1 while loading
                    // or 33 under the pause menu, do nothing.
                    switch (BunnyCanvas.state[10]) {
                        case 12:
                            runTitleScreen();
                            lastState = 12;
                            break;
                        case 14:
                            runHelpScreen();
                            lastState = 14;
                            break;
                        case 15:
                            runOptionsScreen();
                            lastState = 15;
                            break;
                        case 16:
                            runContinueGame();
                            lastState = 16;
                            break;
                        case 17:
                            runLevelSelectScreen();
                            lastState = 17;
                            break;
                        case 18:
                            runPreGameScreen();
                            lastState = 18;
                            break;
                        case 19:
                            runGameScreen();
                            lastState = 19;
                            break;
                        case 20:
                            runResultScreen();
                            lastState = 20;
                            break;
                        case 21:
                            runGameFinishScreen();
                            lastState = 21;
                            break;
                        case 22:
                            runGameOverScreen();
                            lastState = 22;
                            break;
                        case 26:
                            runAboutScreen();
                            lastState = 26;
                            break;
                        case 27:
                            runQuitScreen();
                            lastState = 27;
                            break;
                        case 29:
                            runLanguageScreen();
                            lastState = 29;
                            break;
                        case 30:
                            runPreGameScreen();
                            lastState = 30;
                            break;
                        case 31:
                            runClearSavedDataScreen();
                            lastState = 31;
                            break;
                        case 32:
                            runNewGameClearScreen();
                            lastState = 32;
                            break;
                        case 34:
                            runGetMoreGamesScreen();
                            lastState = 34;
                            break;
                        default:
                            break;
                    }
                }
                // Ticks spent on the current screen. If it passes 16777215 it restarts at 256,
                // which is above the small tick thresholds that screens compare against.
                if (++BunnyCanvas.state[21] > 16777215) {
                    BunnyCanvas.state[21] = 256;
                }
                // The screen changed during this tick. Its step, tick count and drawn id are
                // reset, so the new screen runs its first-tick setup when slot 20 is 0.
                if (BunnyCanvas.state[10] != lastScreen) {
                    BunnyCanvas.state[20] = 0;
                    BunnyCanvas.state[21] = 0;
                    BunnyCanvas.state[22] = -1;
                }
                // Screen id 2 is treated as a request to quit.
                if (BunnyCanvas.state[10] == 2) {
                    midlet.quit();
                    return;
                }
                // Hands the frame to paint and waits in 1 ms steps until paint has finished
                // drawing it.
                BunnyCanvas.state[7] = 1;
                this.repaint();
                while (BunnyCanvas.state[7] != 0) {
                    Thread.sleep(1L);
                }
                // After the first frame the first-frame flag is cleared, so paint stops forcing
                // full redraws.
                BunnyCanvas.state[8] = 0;
                // Music queued during the tick starts only now, after the frame is on screen.
                if (soundDelay == 1) {
                    BunnyCanvas.sound.playQueued(loopSound);
                    soundDelay = 0;
                }
                // During play, looping music that has finished is queued again from pendingSound.
                if (gameActive == 1 && !MidiPlayer.isPlaying() && loopSound) {
                    playPendingSound();
                }
                long nowMillis;
                // Frame pacing. With slot 5 at 15, a tick that took 20 ms sleeps 66 - 20 = 46 ms;
                // a tick that took longer does not sleep.
                if ((nowMillis = System.currentTimeMillis()) - startMillis < 1000 / BunnyCanvas.state[5]) {
                    Thread.sleep(1000 / BunnyCanvas.state[5] - (nowMillis - startMillis));
                }
            }
        } catch (Throwable ex) {
            // Any uncaught error ends the thread and shows its text in an alert that stays until
            // dismissed.
            Alert alert = new Alert("?G???[", ex.toString(), null, AlertType.INFO);
            alert.setTimeout(Alert.FOREVER);
            Display.getDisplay(midlet).setCurrent(alert);
            return;
        }
    }

    /**
     * Moves appState one step per call, from 1 to 2 to 3; state 3 is left as it is. Entering state
     * 2 also sets the first-frame flag, so paint refetches Graphics and font and redraws fully.
     */
    private static void tickAppState() {
        if (BunnyCanvas.appState == 1) {
            BunnyCanvas.appState = 2;
            BunnyCanvas.state[8] = 1;
            return;
        }
        if (BunnyCanvas.appState == 2) {
            BunnyCanvas.appState = 3;
        }
    }

    /**
     * Title menu logic. The first tick rebuilds the menu from record 8, reloads the logo and stops
     * any music left from a level. Later ticks move the slot 25 cursor and map the choice to a
     * screen id through titleMenuIds.
     */
    private void runTitleScreen() {
        try {
            if (BunnyCanvas.state[20] == 0) {
                showTime = 0;
                gameOver = false;
                scrollOffset = 0;
                resetBonuses();
                fadeState = 0;
                useBackdrop = 0;
                // A saved level above 0 in record 8 enables the continue entry; 0 or -1 gives the
                // shorter menu.
                if (BunnyCanvas.readRecordInt(8) > 0) {
                    hasSavedGame = 1;
                } else {
                    hasSavedGame = 0;
                }
                titleOptionCount = 8;
                int[] ids;
                if (hasSavedGame == 1) {
                    // With a save the ids are continue (16), level select, options, help, about,
                    // quit and new game (30). Without one the list has six entries and starts with
                    // the new-game label.
                    int[] idsSaved = {16, 17, 15, 14, 26, 27, 30};
                    titleOptionCount = 7;
                    ids = idsSaved;
                } else if (hasSavedGame == 0) {
                    int[] idsNew = {30, 17, 15, 14, 26, 27};
                    titleOptionCount = 6;
                    ids = idsNew;
                } else {
                    ids = null;
                }
                titleMenuIds = ids;
                currentStage = null;
                // Coming back from a level (flags 8 or 9 set) stops the music.
                if (BunnyCanvas.flags[8] != 0 || BunnyCanvas.flags[9] != 0) {
                    playSound(-1, 2);
                }
                // The logo image is freed by clearSprite when a level starts. It is reloaded here,
                // retrying after a garbage collection until creation succeeds.
                short imageId = BunnyCanvas.spriteTable[83][0];
                if (BunnyCanvas.sprites[imageId] == null) {
                    while (true) {
                        try {
                            BunnyCanvas.sprites[imageId] = Image.createImage(new StringBuffer().append("/").append(imageId).append(".png").toString());
                            break;
                        } catch (Throwable ex) {
                            BunnyCanvas.sprites[imageId] = null;
                            System.gc();
                        }
                    }
                }
                BunnyCanvas.flags[8] = 0;
                BunnyCanvas.flags[9] = 0;
                pendingLevel = -1;
                pendingLevelAlt = -1;
                BunnyCanvas.state[20]++;
                return;
            }
            if (wasKeyPressed(-7, -666, -666, -666)) {
                BunnyCanvas.state[10] = 27;
                return;
            }
            // Step 10 is a three-way choice on slot 25: 0 continues, 1 sets record 8 to -1 and
            // then continues, and 2 returns to the main menu at step 1.
            if (BunnyCanvas.state[20] == 10) {
                if (wasKeyPressed(-5, 53, -6, -666)) {
                    if (BunnyCanvas.state[25] != 2) {
                        if (BunnyCanvas.state[25] == 1) {
                            BunnyCanvas.writeRecord(8, -1);
                        }
                        BunnyCanvas.state[10] = 16;
                        BunnyCanvas.state[25] = 0;
                        return;
                    }
                    BunnyCanvas.state[20] = 1;
                    BunnyCanvas.state[25] = 0;
                    return;
                }
                if (wasKeyPressed(-2, 56, -666, -666)) {
                    if (++BunnyCanvas.state[25] > 2) {
                        BunnyCanvas.state[25] = 0;
                        return;
                    }
                } else if (wasKeyPressed(-1, 50, -666, -666) && --BunnyCanvas.state[25] < 0) {
                    BunnyCanvas.state[25] = 2;
                    return;
                }
            } else if (wasKeyPressed(-5, 53, -6, -666)) {
                // First entry with a save. Records 8 to 14 are copied into the saved-slot mirror
                // so the run can be rewritten later, and the game goes on to the continue screen,
                // titleMenuIds[0] = 16.
                if (BunnyCanvas.state[25] == 0 && BunnyCanvas.readRecordInt(8) > 0) {
                    if (hasSavedGame == 1) {
                        BunnyCanvas.state[20] = 10;
                        BunnyCanvas.state[25] = 0;
                        BunnyCanvas.flags[4] = -1;
                        setSavedSlots(8, BunnyCanvas.readRecordInt(8), 9, BunnyCanvas.readRecordInt(9), 10, BunnyCanvas.readRecordInt(10), 11, BunnyCanvas.readRecordInt(11), 12, BunnyCanvas.readRecordInt(12), 13, BunnyCanvas.readRecordInt(13), 14, BunnyCanvas.readRecordInt(14));
                        BunnyCanvas.state[10] = titleMenuIds[BunnyCanvas.state[25]];
                        return;
                    }
                    BunnyCanvas.state[10] = 32;
                    return;
                }
                if (BunnyCanvas.state[25] == 0) {
                    // First entry without a save goes to screen 16 as well. There a negative
                    // record 8 starts a fresh run, and 0 reloads records 9 to 14.
                    if (hasSavedGame == 0) {
                        BunnyCanvas.state[10] = 16;
                        return;
                    }
                    BunnyCanvas.state[10] = titleMenuIds[BunnyCanvas.state[25]];
                    return;
                }
                // Last entry with a save (new game) asks for confirmation on screen 32 before the
                // save is discarded.
                if (BunnyCanvas.state[25] == 6) {
                    if (hasSavedGame == 1) {
                        BunnyCanvas.state[10] = 32;
                        return;
                    }
                    BunnyCanvas.state[10] = titleMenuIds[BunnyCanvas.state[25]];
                    return;
                }
                if (BunnyCanvas.state[25] != 7) {
                    BunnyCanvas.state[10] = titleMenuIds[BunnyCanvas.state[25]];
                    return;
                }
            } else if (!wasKeyPressed(54, -666, -666, -666) && !wasKeyPressed(57, -666, -666, -666)) {
                if (wasKeyPressed(-2, 56, -666, -666)) {
                    if (++BunnyCanvas.state[25] > titleOptionCount - 1) {
                        BunnyCanvas.state[25] = 0;
                        return;
                    }
                } else if (wasKeyPressed(-1, 50, -666, -666) && --BunnyCanvas.state[25] < 0) {
                    BunnyCanvas.state[25] = titleOptionCount - 1;
                }
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Help logic. flags[13] is 0 on the section menu (cursor in slot 27, 0 to helpSectionMax);
     * otherwise it holds a page coded as group*11 + item. Left and right page within a group, and
     * up and down scroll the page between 0 and helpMaxScroll.
     */
    private void runHelpScreen() {
        try {
            // Pages per group: group 0 has items 1 to 10 and group 1 has items 1 to 4. The other
            // entries are never reached from the page codes set below.
            int[] counts = {10, 4, 1, 1};
            if (BunnyCanvas.state[20] == 0) {
                helpInitialized = 0;
                scrollOffset = 0;
                BunnyCanvas.flags[13] = 0;
                BunnyCanvas.state[27] = 0;
                BunnyCanvas.state[20]++;
                return;
            }
            if (wasKeyPressed(-7, -666, -666, -666)) {
                helpScroll = 0;
                // On a page the right soft key returns to the section menu; on the menu it leaves
                // help.
                if (BunnyCanvas.flags[13] > 0) {
                    BunnyCanvas.flags[13] = 0;
                    return;
                }
                // Opened from pause: the game resumes with the overlay at item 2. Setting
                // lastScreen to 19 too stops the end-of-tick change check from clearing slot 20,
                // so the -1 written here survives.
                if (BunnyCanvas.flags[8] != 0) {
                    BunnyCanvas.state[10] = 19;
                    lastScreen = 19;
                    BunnyCanvas.state[20] = -1;
                    BunnyCanvas.state[22] = -1;
                    BunnyCanvas.state[26] = 2;
                    return;
                }
                BunnyCanvas.state[10] = 12;
                return;
            }
            if (BunnyCanvas.flags[13] == 0) {
                if (wasKeyPressed(-5, 53, -6, -666)) {
                    // Section 0 opens page 1 (group 0, item 1). Section 1 would give 1*10 + 1 = 11
                    // and is moved to page 15 (group 1, item 4). Section 2 gives 21, which has no
                    // paging.
                    BunnyCanvas.flags[13] = BunnyCanvas.state[27] * 10 + 1;
                    if (BunnyCanvas.state[27] != 1) {
                        return;
                    }
                    BunnyCanvas.flags[13] = 15;
                } else {
                    if (!wasKeyPressed(-2, 56, -666, -666)) {
                        if (wasKeyPressed(-1, 50, -666, -666) && --BunnyCanvas.state[27] < 0) {
                            BunnyCanvas.state[27] = helpSectionMax;
                            return;
                        }
                        return;
                    }
                    if (++BunnyCanvas.state[27] <= helpSectionMax) {
                        return;
                    }
                    BunnyCanvas.state[27] = 0;
                }
            } else {
                // Example: page 15 gives group 1, item 4. Right makes item 5, which exceeds
                // counts[1] = 4, so it wraps to 1 and the page becomes 12.
                int group = BunnyCanvas.flags[13] / 11;
                int item = BunnyCanvas.flags[13] % 11;
                // Right also answers to the left soft key and to fire. On page 21 neither the item
                // nor the scroll changes.
                if (wasKeyPressed(-4, 54, -6, -5)) {
                    scrollOffset = 0;
                    if (BunnyCanvas.flags[13] != 21) {
                        helpScroll = 0;
                    }
                    if (BunnyCanvas.flags[13] != 21) {
                        item++;
                        if (item > counts[group]) {
                            item = 1;
                        }
                    }
                } else if (wasKeyPressed(-3, 52, -666, -666)) {
                    scrollOffset = 0;
                    if (BunnyCanvas.flags[13] != 21) {
                        helpScroll = 0;
                    }
                    if (BunnyCanvas.flags[13] != 21 && --item < 1) {
                        item = counts[group];
                        helpScroll = 0;
                    }
                } else if (wasKeyPressed(-1, 50, -666, -666)) {
                    // Up and down scroll the text one wrapped line at a time, between 0 and the
                    // limit set by the last draw.
                    if (helpScroll > 0) {
                        helpScroll--;
                    }
                } else if (wasKeyPressed(-2, 56, -666, -666) && helpScroll < helpMaxScroll) {
                    helpScroll++;
                }
                // Re-encodes the page. Example: group 1 with item 2 gives 13.
                BunnyCanvas.flags[13] = group * 11 + item;
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * About logic. The right soft key leaves: to the game with the overlay at item 2 when opened
     * from pause, otherwise to the title. Left and right only set or clear flags[14].
     */
    private void runAboutScreen() {
        try {
            if (BunnyCanvas.state[20] == 0) {
                scrollOffset = 0;
                BunnyCanvas.state[20]++;
                return;
            }
            if (wasKeyPressed(-7, -666, -666, -666)) {
                aboutScrollX = 0;
                if (BunnyCanvas.flags[8] != 0) {
                    BunnyCanvas.state[10] = 19;
                    lastScreen = 19;
                    BunnyCanvas.state[20] = -1;
                    BunnyCanvas.state[22] = -1;
                    BunnyCanvas.state[26] = 2;
                    return;
                }
                BunnyCanvas.state[10] = 12;
                return;
            }
            if (wasKeyPressed(-4, 54, -666, -666)) {
                BunnyCanvas.flags[14] = 1;
                return;
            }
            if (wasKeyPressed(-3, 52, -666, -666)) {
                BunnyCanvas.flags[14] = 0;
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Quit confirmation. Cursor 0 writes the saved-slot mirror to the records and quits. Cursor 1,
     * the default, goes back: to the game with the pause cursor on item 4 when a level is in
     * progress, otherwise to the title.
     */
    private void runQuitScreen() {
        try {
            if (BunnyCanvas.state[20] == 0) {
                scrollOffset = 0;
                BunnyCanvas.state[20]++;
                return;
            }
            if (wasKeyPressed(-7, -666, -666, -666)) {
                if (BunnyCanvas.flags[8] != 0) {
                    BunnyCanvas.state[10] = 19;
                    lastScreen = 19;
                    BunnyCanvas.state[20] = -1;
                    BunnyCanvas.state[22] = -1;
                    quitCursor = 1;
                    BunnyCanvas.state[26] = 4;
                    return;
                }
                quitCursor = 1;
                BunnyCanvas.state[10] = 12;
                return;
            }
            if (wasKeyPressed(-6, -5, 53, -666)) {
                if (quitCursor == 0) {
                    writeSavedSlots();
                    midlet.quit();
                }
                // After quit() is called the cursor is still 0, so this back branch is skipped.
                if (quitCursor == 1) {
                    if (BunnyCanvas.flags[8] != 0) {
                        BunnyCanvas.state[10] = 19;
                        lastScreen = 19;
                        BunnyCanvas.state[20] = -1;
                        BunnyCanvas.state[22] = -1;
                        BunnyCanvas.state[26] = 4;
                        return;
                    }
                    BunnyCanvas.state[20]++;
                    quitCursor = 1;
                    BunnyCanvas.state[10] = 12;
                    return;
                }
            } else if (wasKeyPressed(-1, 50, -666, -666)) {
                // Both directions step a two-entry cursor with wraparound, so either one toggles
                // it.
                BunnyCanvas.flags[14] = 1;
                quitCursor++;
                if (quitCursor == quitOptionCount) {
                    quitCursor = 0;
                    return;
                }
            } else if (wasKeyPressed(-2, 56, -666, -666)) {
                BunnyCanvas.flags[14] = 0;
                quitCursor--;
                if (quitCursor == -1) {
                    quitCursor = quitOptionCount - 1;
                }
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Only the right soft key acts here, returning to the title. Fire, up and down are polled in
     * that order, so the first of them that is held is consumed.
     */
    private void runGetMoreGamesScreen() {
        try {
            if (BunnyCanvas.state[20] == 0) {
                scrollOffset = 0;
                BunnyCanvas.state[20]++;
                return;
            }
            if (wasKeyPressed(-7, -666, -666, -666)) {
                quitCursor = 1;
                BunnyCanvas.state[10] = 12;
                return;
            }
            if (!wasKeyPressed(-6, -5, 53, -666) && !wasKeyPressed(-1, 50, -666, -666)) {
                wasKeyPressed(-2, 56, -666, -666);
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Language choice opened from options. Fire stores the index in record 2, loads the strings
     * with the same 1/2 swap used at boot, and returns to options. pendingSubState 1 makes options
     * reopen on the language entry.
     */
    private void runLanguageScreen() {
        try {
            if (BunnyCanvas.state[20] == 0) {
                scrollOffset = 0;
                languageIndex = savedLanguage;
                pendingSubState = 1;
                BunnyCanvas.state[20]++;
                return;
            }
            if (wasKeyPressed(-5, 53, -6, -666)) {
                BunnyCanvas.writeRecord(2, languageIndex + 1);
                languageChosen = true;
                if (languageIndex == 1) {
                    loadStrings(2);
                } else if (languageIndex == 2) {
                    loadStrings(1);
                } else {
                    loadStrings(languageIndex);
                }
                savedLanguage = languageIndex;
                BunnyCanvas.state[10] = 15;
                return;
            }
            if (wasKeyPressed(-7, -666, -666, -666)) {
                scrollOffset = 0;
                BunnyCanvas.state[10] = 15;
                return;
            }
            if (wasKeyPressed(-1, 50, -666, -666)) {
                scrollOffset = 0;
                languageIndex--;
                if (languageIndex == -1) {
                    languageIndex = languageCount;
                    return;
                }
            } else if (wasKeyPressed(-2, 56, -666, -666)) {
                scrollOffset = 0;
                languageIndex++;
                if (languageIndex == languageCount + 1) {
                    languageIndex = 0;
                }
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Resets the saved run. Record 8 becomes 0, records 9, 10, 12 and 13 become 0, record 11 takes
     * the current extraLifeTier and record 14 the starting lives. The in-memory mirror and
     * hasSavedGame are cleared to match.
     */
    private void clearSavedGame() {
        BunnyCanvas.writeRecord(8, 0);
        BunnyCanvas.writeRecord(9, 0);
        BunnyCanvas.writeRecord(10, 0);
        BunnyCanvas.writeRecord(11, extraLifeTier);
        BunnyCanvas.writeRecord(12, 0);
        BunnyCanvas.writeRecord(13, 0);
        BunnyCanvas.writeRecord(14, startLives);
        savedSlot0 = 0;
        savedSlot0Value = 0;
        savedSlot1 = 0;
        savedSlot1Value = 0;
        savedSlot2 = 0;
        savedSlot2Value = 0;
        savedSlot3 = 0;
        savedSlot3Value = extraLifeTier;
        savedSlot4 = 0;
        savedSlot4Value = 0;
        savedSlot5 = 0;
        savedSlot5Value = 0;
        savedSlot6 = 0;
        savedSlot6Value = 0;
        hasSavedGame = 0;
        hasSavedGame = 0;
    }

    /**
     * Clear-data confirmation. Entry 0 clears the saved run, the unlocked-level record 6 and the
     * best-score record 3. Every exit resets the cursor to 1, and pendingSubState 2 makes options
     * reopen on the clear-data entry.
     */
    private void runClearSavedDataScreen() {
        try {
            if (BunnyCanvas.state[20] == 0) {
                scrollOffset = 0;
                BunnyCanvas.state[20]++;
                pendingSubState = 2;
                return;
            }
            if (wasKeyPressed(-5, 53, -6, -666)) {
                if (clearMenuCursor == 0) {
                    clearSavedGame();
                    BunnyCanvas.writeRecord(6, 0);
                    maxUnlockedLevel = 0;
                    BunnyCanvas.writeRecord(3, 0);
                }
                BunnyCanvas.state[10] = 15;
                clearMenuCursor = 1;
                return;
            }
            if (wasKeyPressed(-7, -666, -666, -666)) {
                BunnyCanvas.state[10] = 15;
                clearMenuCursor = 1;
                return;
            }
            if (wasKeyPressed(-1, 50, -666, -666)) {
                clearMenuCursor--;
                if (clearMenuCursor == -1) {
                    clearMenuCursor = clearMenuSize - 1;
                    return;
                }
            } else if (wasKeyPressed(-2, 56, -666, -666)) {
                clearMenuCursor++;
                if (clearMenuCursor == clearMenuSize) {
                    clearMenuCursor = 0;
                }
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Confirmation before a new game discards the save. Entry 0 clears the saved run and goes to
     * screen 16, where record 8 = 0 reloads the reset records 9 to 14; anything else returns to
     * the title.
     */
    private void runNewGameClearScreen() {
        try {
            if (BunnyCanvas.state[20] == 0) {
                scrollOffset = 0;
                BunnyCanvas.state[20]++;
                return;
            }
            if (wasKeyPressed(-5, 53, -6, -666)) {
                if (clearCursor == 0) {
                    clearSavedGame();
                    clearCursor = 1;
                    BunnyCanvas.state[10] = 16;
                    return;
                }
                clearCursor = 1;
                BunnyCanvas.state[10] = 12;
                return;
            }
            if (wasKeyPressed(-7, -666, -666, -666)) {
                clearCursor = 1;
                BunnyCanvas.state[10] = 12;
                return;
            }
            if (wasKeyPressed(-1, 50, -666, -666)) {
                clearCursor--;
                if (clearCursor == -1) {
                    clearCursor = clearOptionCount - 1;
                    return;
                }
            } else if (wasKeyPressed(-2, 56, -666, -666)) {
                clearCursor++;
                if (clearCursor == clearOptionCount) {
                    clearCursor = 0;
                }
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Options logic. Opened from a level (useBackdrop 1), the menu has three entries and
     * clearDataOptionIndex is 50, a value the cursor never reaches, so clear data cannot be
     * chosen. From the title it has four entries. The cursor starts on the entry named by
     * pendingSubState, or otherwise on back.
     */
    private void runOptionsScreen() {
        try {
            if (BunnyCanvas.state[20] == 0) {
                if (useBackdrop == 1) {
                    scrollOffset = 0;
                    optionCount = 3;
                    clearDataOptionIndex = 50;
                    backOptionIndex = 2;
                    if (pendingSubState != 0) {
                        currentOption = pendingSubState;
                        pendingSubState = 0;
                    } else {
                        currentOption = backOptionIndex;
                    }
                } else {
                    currentOption = 0;
                    optionCount = 4;
                    clearDataOptionIndex = 2;
                    backOptionIndex = 3;
                    if (pendingSubState != 0) {
                        currentOption = pendingSubState;
                        pendingSubState = 0;
                    } else {
                        currentOption = backOptionIndex;
                    }
                }
                BunnyCanvas.state[20]++;
                return;
            }
            if (wasKeyPressed(-5, 53, -6, -666)) {
                // Back returns to the game with the pause cursor on item 1 while a level is in
                // progress, otherwise to the title.
                if (currentOption == backOptionIndex) {
                    if (BunnyCanvas.flags[8] != 0) {
                        BunnyCanvas.state[10] = 19;
                        lastScreen = 19;
                        BunnyCanvas.state[20] = -1;
                        BunnyCanvas.state[22] = -1;
                        BunnyCanvas.state[26] = 1;
                    } else {
                        BunnyCanvas.state[10] = 12;
                    }
                }
                // Entry 0 toggles sound and stores the setting in record 1. Switching on stops any
                // playback and plays sound 20 at once.
                if (currentOption == 0) {
                    if (soundEnabled) {
                        BunnyCanvas.writeRecord(1, 0);
                        soundEnabled = false;
                    } else {
                        soundEnabled = true;
                        MidiPlayer.stopPlayback();
                        playSound(20, 1);
                        BunnyCanvas.writeRecord(1, 1);
                    }
                }
                // Entry 1 opens the language screen (29).
                if (currentOption == 1) {
                    BunnyCanvas.state[10] = 29;
                }
                if (currentOption == clearDataOptionIndex) {
                    BunnyCanvas.state[10] = 31;
                    return;
                }
            } else {
                if (wasKeyPressed(-7, -666, -666, -666)) {
                    if (BunnyCanvas.flags[8] != 0) {
                        BunnyCanvas.state[10] = 19;
                        lastScreen = 19;
                        BunnyCanvas.state[20] = -1;
                        BunnyCanvas.state[22] = -1;
                        BunnyCanvas.state[26] = 1;
                        return;
                    }
                    BunnyCanvas.state[10] = 12;
                    return;
                }
                if (wasKeyPressed(-1, 50, -666, -666)) {
                    currentOption--;
                    if (currentOption == -1) {
                        currentOption = optionCount - 1;
                        return;
                    }
                } else if (wasKeyPressed(-2, 56, -666, -666)) {
                    currentOption++;
                    if (currentOption == optionCount) {
                        currentOption = 0;
                    }
                }
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Level select. The slot 27 cursor runs from 0 to maxUnlockedLevel inclusive and wraps both
     * ways. flags[20] = 1 marks level-select play, which later skips the best-level, best-score
     * and save writes.
     */
    private void runLevelSelectScreen() {
        try {
            int levelCount = this.maxUnlockedLevel;
            if (BunnyCanvas.state[20] == 0) {
                scrollOffset = 0;
                // Reopens on the last chosen level when it is below the highest unlocked one,
                // otherwise on the highest.
                if (savedLevelIndex >= 0 && savedLevelIndex < levelCount) {
                    BunnyCanvas.state[27] = savedLevelIndex;
                } else {
                    BunnyCanvas.state[27] = levelCount;
                }
                BunnyCanvas.flags[20] = 1;
                BunnyCanvas.state[20]++;
                return;
            }
            if (wasKeyPressed(-7, -666, -666, -666)) {
                BunnyCanvas.state[10] = 12;
                return;
            }
            if (wasKeyPressed(-5, 53, -6, -666)) {
                // Run state is compared with the markers the result screen leaves. The same level
                // as pendingLevel (a retry) keeps everything. pendingLevelAlt (the level after the
                // one just cleared) keeps score, items and lives but clears the level fields. Any
                // other choice starts from scratch with startLives lives.
                if (pendingLevel != BunnyCanvas.state[27]) {
                    if (pendingLevelAlt != BunnyCanvas.state[27]) {
                        levelScore = 0;
                        itemsCollected = 0;
                        extraLifeTier = 0;
                        defeatedMask = 0;
                        rockPositions = 0;
                        bunnyLives = startLives;
                    } else {
                        defeatedMask = 0;
                        rockPositions = 0;
                    }
                }
                savedLevelIndex = currentLevel = BunnyCanvas.state[27];
                // Items needed for the next extra life: 10 per tier plus 10, capped at 99. Tier 3
                // needs 40; tier 9 would need 100 and is capped to 99.
                itemsForExtraLife = extraLifeTier * 10 + 10;
                if (itemsForExtraLife > 99) {
                    itemsForExtraLife = 99;
                }
                // Frees the title logo image before the level loads; runTitleScreen reloads it.
                BunnyCanvas.clearSprite(83);
                pendingLevel = -1;
                pendingLevelAlt = -1;
                BunnyCanvas.state[10] = 18;
                return;
            }
            if (wasKeyPressed(-4, 54, -666, -666)) {
                if (++BunnyCanvas.state[27] > levelCount) {
                    BunnyCanvas.state[27] = 0;
                    return;
                }
            } else if (wasKeyPressed(-3, 52, -666, -666) && --BunnyCanvas.state[27] < 0) {
                BunnyCanvas.state[27] = levelCount;
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Runs in a single tick. It restores the run from records 8 to 14, or starts fresh when record
     * 8 is negative, then moves to the level intro. flags[20] = 0 marks normal play, so progress
     * and scores are saved.
     */
    private void runContinueGame() {
        try {
            int savedIndex = BunnyCanvas.readRecordInt(8);
            BunnyCanvas.state[27] = 0;
            scrollOffset = 0;
            if (savedIndex >= 0) {
                BunnyCanvas.state[27] = savedIndex;
            }
            BunnyCanvas.flags[20] = 0;
            int slotLevel;
            if ((slotLevel = BunnyCanvas.readRecordInt(8)) < 0) {
                currentLevel = 0;
                levelScore = 0;
                itemsCollected = 0;
                extraLifeTier = 0;
                defeatedMask = 0;
                rockPositions = 0;
                bunnyLives = startLives;
            } else {
                currentLevel = slotLevel;
                levelScore = BunnyCanvas.readRecordInt(9);
                itemsCollected = BunnyCanvas.readRecordInt(10);
                extraLifeTier = BunnyCanvas.readRecordInt(11);
                defeatedMask = BunnyCanvas.readRecordInt(12);
                rockPositions = BunnyCanvas.readRecordInt(13);
                bunnyLives = BunnyCanvas.readRecordInt(14);
            }
            itemsForExtraLife = extraLifeTier * 10 + 10;
            if (itemsForExtraLife > 99) {
                itemsForExtraLife = 99;
            }
            BunnyCanvas.clearSprite(83);
            BunnyCanvas.state[10] = 18;
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Level intro. Sound 14 plays once. The level starts on fire, or after slot5*4 ticks (4
     * seconds, 60 ticks at 15), or after slot5*2 ticks when slot 12 says sound is off.
     */
    private void runPreGameScreen() {
        try {
            if (BunnyCanvas.state[20] == 0) {
                musicTimer = 0;
                fadeState = 1;
                scrollOffset = 0;
                playSound(14, 1);
                BunnyCanvas.state[20]++;
                return;
            }
            if (wasKeyPressed(-5, 53, -6, -666) || BunnyCanvas.state[21] > BunnyCanvas.state[5] << 2 || BunnyCanvas.state[12] == 0 && BunnyCanvas.state[21] > BunnyCanvas.state[5] << 1) {
                stopMusic();
                BunnyCanvas.state[10] = 19;
                pauseTicks = 0;
                // A new Level is built for every start, given flags[20], and loaded before the
                // game screen takes over.
                currentStage = new Level(this, BunnyCanvas.flags[20]);
                currentStage.loadLevel();
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Level logic. Slot 20 = -1 (returned from a menu) continues without setup. The first tick
     * otherwise sets the game rate of 12 and marks a level as in progress. Each later tick turns
     * the held keys into an action code and passes it to currentStage.tick; a non-zero result ends
     * the level.
     */
    private void runGameScreen() {
        try {
            if (BunnyCanvas.state[20] == -1) {
                BunnyCanvas.flags[8] = 1;
                BunnyCanvas.state[20] = 1;
                BunnyCanvas.state[5] = 12;
            }
            if (BunnyCanvas.state[20] == 0) {
                BunnyCanvas.flags[14] = 0;
                fadeState = 0;
                scrollOffset = 0;
                BunnyCanvas.flags[8] = 1;
                useBackdrop = 1;
                resetBonuses();
                BunnyCanvas.state[5] = 12;
                BunnyCanvas.state[20]++;
                return;
            }
            // The right soft key opens the pause menu at item 0 and stops the music. The rate of
            // 15 applies to the menus.
            if (wasKeyPressed(-7, -666, -666, -666)) {
                BunnyCanvas.state[26] = 0;
                MidiPlayer.stopPlayback();
                BunnyCanvas.state[5] = 15;
                return;
            }
            // Star and the left soft key are consumed and skip the level update for this tick.
            if (!wasKeyPressed(42, -666, -666, -666) && !wasKeyPressed(-6, -666, -666, -666)) {
                int key = -1;
                if (BunnyCanvas.flags[14] == 0) {
                    gameActive = 1;
                    // Action codes: 0 up, 1 right, 2 down, 3 left, 4 fire, -1 none. The one-shot
                    // held flags are checked first, in the order shown, and only then the keyState
                    // bits.
                    key = keyFireHeld ? 4
                            : keyLeftHeld ? 3
                            : keyRightHeld ? 1
                            : keyUpHeld ? 0
                            : keyDownHeld ? 2
                            : BunnyCanvas.isKeyHeld(1125899906842624L) ? 0
                            : BunnyCanvas.isKeyHeld(72057594037927936L) ? 2 : BunnyCanvas.isKeyHeld(18014398509481984L) ? 1 : BunnyCanvas.isKeyHeld(4503599627370496L) ? 3 : -1;
                }
                // While any bit of this mask is held, a direction gets 5 added (right, 1, becomes
                // 6), and no direction becomes 4, the same as fire.
                if (BunnyCanvas.isKeyHeld(864691162814873600L)) {
                    if (key >= 0) {
                        key += 5;
                    } else {
                        key = 4;
                    }
                }
                int result;
                // A result of 2 means the level was cleared. Any other non-zero result also ends
                // the level but keeps nextLevel at the current level.
                if ((result = currentStage.tick(key)) != 0) {
                    nextLevel = currentLevel;
                    bonusAwarded = 0;
                    if (result == 2) {
                        defeatedMask = 0;
                        rockPositions = 0;
                        nextLevel = currentLevel + 1;
                        // Beyond the last level, index 31, nextLevel becomes -1; in normal play
                        // that also sets the finish bonus.
                        if (nextLevel > 31) {
                            nextLevel = -1;
                            if (BunnyCanvas.flags[20] == 0) {
                                bonusAwarded = 1;
                            }
                        }
                        // The records only grow: record 7 is updated in normal play only, record 6
                        // in both modes.
                        if (BunnyCanvas.flags[20] == 0 && bestLevelReached < nextLevel) {
                            bestLevelReached = nextLevel;
                            BunnyCanvas.writeRecord(7, bestLevelReached);
                        }
                        if (maxUnlockedLevel < nextLevel) {
                            maxUnlockedLevel = nextLevel;
                            BunnyCanvas.writeRecord(6, maxUnlockedLevel);
                        }
                    }
                    bonusTier = -1;
                    // No lives left leads to game over (22). Otherwise the result screen (20)
                    // follows, with a time bonus only for a cleared level.
                    if (bunnyLives <= 0) {
                        BunnyCanvas.flags[8] = 0;
                        BunnyCanvas.state[10] = 22;
                    } else {
                        BunnyCanvas.state[10] = 20;
                        if (result == 2) {
                            stopMusic();
                            playSound(15, 1);
                            // elapsedTicks at 12 ticks per second gives whole seconds, capped at
                            // 210, the slowest limit in bonusTable.
                            timeBonus = currentStage.elapsedTicks / 12;
                            if (timeBonus > 210) {
                                timeBonus = 210;
                            }
                            bonusTier = -1;
                            // Walks from the slowest tier toward the fastest while the time is
                            // still within each limit, so bonusTier ends on the fastest tier
                            // reached. Example: 25 seconds passes limits 210 down to 30 (tier 2)
                            // and stops at tier 1 (limit 20), giving 30000 points; 5 seconds
                            // reaches tier 0 and 100000.
                            for (int tier = bonusTable.length - 1; tier >= 0 && timeBonus <= bonusTable[tier][0]; tier--) {
                                bonusTier = tier;
                            }
                        }
                    }
                    if (BunnyCanvas.flags[20] == 0 && bestScore < levelScore) {
                        bestScore = levelScore;
                        BunnyCanvas.writeRecord(3, bestScore);
                    }
                    // Back to 15 ticks per second for the screens that follow.
                    BunnyCanvas.state[5] = 15;
                }
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Result screen, driven by slot 20. Step 0 sets the continue cursor in slot 27 (1, or -1 when
     * no prompt is wanted) and skips step 1 when no bonus was earned. Step 1 waits, adds the bonus
     * and saves the run. Step 2 leads to the finish screen or handles the prompt that
     * drawGameScreen shows.
     */
    private void runResultScreen() {
        try {
            if (BunnyCanvas.state[20] == 0) {
                BunnyCanvas.flags[8] = 0;
                scrollOffset = 0;
                BunnyCanvas.state[27] = 1;
                if (BunnyCanvas.flags[20] == 1 || bonusAwarded != 0) {
                    BunnyCanvas.state[27] = -1;
                }
                BunnyCanvas.state[20]++;
                if (bonusTier >= 0) {
                    return;
                }
                BunnyCanvas.state[20]++;
            } else if (BunnyCanvas.state[20] == 1) {
                // Waits for fire or for slot5*5 ticks (75 at 15 ticks per second).
                if (!wasKeyPressed(53, -5, -6, -666) && BunnyCanvas.state[21] <= BunnyCanvas.state[5] * 5) {
                    return;
                }
                if (bonusTier >= 0) {
                    levelScore += bonusTable[bonusTier][1];
                    if (BunnyCanvas.flags[20] == 0 && bestScore < levelScore) {
                        bestScore = levelScore;
                        BunnyCanvas.writeRecord(3, bestScore);
                    }
                }
                BunnyCanvas.state[20]++;
                if (BunnyCanvas.flags[20] != 0) {
                    return;
                }
                // Normal play only. The save points at nextLevel, so continuing resumes after the
                // cleared level, and the mirror takes the same values for writeSavedSlots.
                BunnyCanvas.writeRecord(8, nextLevel);
                setSavedSlots(8, nextLevel, 9, levelScore, 10, itemsCollected, 11, extraLifeTier, 12, defeatedMask, 13, rockPositions, 14, bunnyLives);
                BunnyCanvas.writeRecord(9, levelScore);
                BunnyCanvas.writeRecord(10, itemsCollected);
                BunnyCanvas.writeRecord(11, extraLifeTier);
                BunnyCanvas.writeRecord(12, defeatedMask);
                BunnyCanvas.writeRecord(13, rockPositions);
                BunnyCanvas.writeRecord(14, bunnyLives);
                hasSavedGame = 1;
            } else if (nextLevel < 0 && bonusAwarded == 0) {
                BunnyCanvas.state[10] = 21;
            } else if (bonusAwarded != 0) {
                BunnyCanvas.state[10] = 21;
            } else {
                // In level-select play the prompt is skipped. The code below runs at once with
                // slot 27 at -1, which takes the continue branch.
                if (!wasKeyPressed(53, -5, -6, -666) && BunnyCanvas.flags[20] != 1) {
                    if (wasKeyPressed(-2, 56, -1, 50)) {
                        BunnyCanvas.state[27] ^= 1;
                    }
                    return;
                }
                // Entry 0 returns to the title, writing the saved run first when its score is
                // above zero. The other entry starts nextLevel; in level-select play it returns to
                // level select with pendingLevel (retry) or pendingLevelAlt (next level) set, so
                // runLevelSelectScreen keeps the run.
                if (BunnyCanvas.state[27] == 0) {
                    if (BunnyCanvas.flags[20] == 0) {
                        if (savedSlot1Value > 0) {
                            writeSavedSlots();
                            BunnyCanvas.state[25] = 0;
                            hasSavedGame = 1;
                        } else {
                            hasSavedGame = 0;
                            BunnyCanvas.state[25] = 0;
                        }
                    }
                    BunnyCanvas.flags[8] = 0;
                    playSound(-1, 2);
                    BunnyCanvas.state[10] = 12;
                } else {
                    playSound(-1, 2);
                    BunnyCanvas.state[10] = 18;
                    int previousLevel = this.currentLevel;
                    this.currentLevel = nextLevel;
                    if (BunnyCanvas.flags[20] == 1) {
                        BunnyCanvas.state[10] = 17;
                        if (previousLevel == this.currentLevel) {
                            pendingLevel = this.currentLevel;
                        } else {
                            pendingLevelAlt = this.currentLevel;
                        }
                        savedLevelIndex = this.currentLevel;
                    }
                    // The finished Level is released before the next one is built.
                    currentStage = null;
                    System.gc();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Finish screen. It adds 1,000,000 plus 100,000 per remaining life (3 lives give 1,300,000)
     * and updates the best score in normal play. Fire clears the saved run and returns to the
     * title.
     */
    private void runGameFinishScreen() {
        try {
            if (BunnyCanvas.state[20] == 0) {
                fadeState = 1;
                BunnyCanvas.flags[8] = 0;
                scrollOffset = 0;
                currentStage = null;
                playSound(19, 1);
                levelScore += 1000000 + bunnyLives * 100000;
                if (BunnyCanvas.flags[20] == 0 && bestScore < levelScore) {
                    bestScore = levelScore;
                    BunnyCanvas.writeRecord(3, bestScore);
                }
                BunnyCanvas.state[20]++;
                return;
            }
            if (wasKeyPressed(-5, 53, -6, -666)) {
                BunnyCanvas.flags[8] = 0;
                playSound(-1, 2);
                clearSavedGame();
                BunnyCanvas.state[25] = 0;
                BunnyCanvas.state[10] = 12;
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Game over. The first tick drops the level and stops the music. Later ticks play sounds on a
     * timeline. Fire writes the saved run when its score is above zero and returns to the title.
     */
    private void runGameOverScreen() {
        try {
            if (BunnyCanvas.state[20] == 0) {
                fadeState = 1;
                BunnyCanvas.flags[8] = 0;
                scrollOffset = 0;
                currentStage = null;
                stopMusic();
                gameOver = true;
                BunnyCanvas.state[20]++;
                return;
            }
            if (wasKeyPressed(-5, 53, -6, -666)) {
                if (BunnyCanvas.flags[20] == 0) {
                    if (savedSlot1Value > 0) {
                        writeSavedSlots();
                        BunnyCanvas.state[25] = 0;
                    } else {
                        hasSavedGame = 0;
                        BunnyCanvas.state[25] = 0;
                    }
                }
                BunnyCanvas.flags[8] = 0;
                playSound(-1, 2);
                BunnyCanvas.state[10] = 12;
                return;
            }
            int ticks = BunnyCanvas.state[21] << 1;
            // Sound 1 plays on the second tick of this screen.
            if (BunnyCanvas.state[21] == 2) {
                playSound(1, 1);
            }
            // The shift binds after the addition: with slot 5 at 15 the right side is (7 + 1) << 1
            // = 16, so sound 16 plays when ticks is 76, which is tick 38.
            if (ticks > 60 && ticks - 60 == BunnyCanvas.state[5] / 2 + 1 << 1) {
                playSound(16, 1);
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Draws one frame. Before the handshake it may show the wide-screen notice, the boot logo or
     * the boot language menu. After it, only a frame requested with slot 7 = 1 is drawn: the
     * screen chosen by slot 22 plus any pause or yes/no overlay. Slot 7 then returns to 0 so run()
     * can continue.
     */
    public final void paint(Graphics g) {
        // Canvases wider than 240 show only a centred notice from strings[103], wrapped with the
        // default font. The first such paint after the logo also runs hideNotify, which pauses or
        // stops the game.
        if (getWidth() > 240) {
            if (!wideScreenShown) {
                wideScreenShown = true;
                if (!showLogo) {
                    hideNotify();
                }
            }
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(255, 255, 255);
            BunnyCanvas.font = Font.getDefaultFont();
            String[] lines = strings == null ? new String[0] : wrapText(strings[103], getWidth() - 12, -1);
            int y = 0;
            for (int line = 0; line < lines.length; line++) {
                // Anchor 17 is TOP|HCENTER. Lines are placed 20 px apart, starting at the middle
                // of the screen.
                g.drawString(lines[line], getWidth() / 2, getHeight() / 2 + y, 17);
                y += 20;
            }
            return;
        }
        if (wideScreenShown) {
            wideScreenShown = false;
        }
        BunnyCanvas.graphics = g;
        // On the first paint only, the logo is loaded, drawn centred with a top-left anchor and
        // then released.
        if (showLogo) {
            try {
                BunnyCanvas.logoImage = Image.createImage("/capcom_logo.png");
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(BunnyCanvas.logoImage, screenWidth / 2 - BunnyCanvas.logoImage.getWidth() / 2, screenHeight / 2 - BunnyCanvas.logoImage.getHeight() / 2, 20);
                BunnyCanvas.logoImage = null;
                showLogo = false;
            } catch (Exception ex) {
            }
        }
        // Boot language menu, drawn on every paint while no language is set, independent of the
        // handshake.
        if (!languageChosen) {
            try {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                drawBackgroundGradient(graphics);
                drawTitleBar(graphics, bootTextsRows[languageIndex][4]);
                menuItems[0] = bootTextsRows[languageIndex][6];
                menuItems[1] = bootTextsRows[languageIndex][7];
                menuItems[2] = bootTextsRows[languageIndex][8];
                menuItems[3] = bootTextsRows[languageIndex][9];
                menuItems[4] = bootTextsRows[languageIndex][10];
                drawVerticalMenu(graphics, menuItems, languageIndex, 2);
                drawSoftKeys(graphics, bootTextsRows[languageIndex][3], bootTextsRows[languageIndex][2]);
            } catch (Exception ex) {
            }
        }
        // Frames the logic thread did not request return here without drawing.
        if (BunnyCanvas.state[7] != 1) {
            return;
        }
        BunnyCanvas.state[7] = 2;
        // appState 2 is the first tick after a reset, when Graphics and font are refetched. Any
        // state other than 2 or 3 releases the handshake and skips the frame.
        if (BunnyCanvas.appState == 2) {
            BunnyCanvas.graphics = g;
            BunnyCanvas.font = Font.getDefaultFont();
        } else if (BunnyCanvas.appState != 3) {
            BunnyCanvas.state[7] = 0;
            return;
        }
        // Loading screen: the bar is 5*27 = 135 px wide and 16 px tall and fills 5 px per painted
        // frame. Its caption and outline are drawn while the first-frame flag is set.
        if (BunnyCanvas.state[10] == 1) {
            try {
                barWidth = barStep * 27;
                loadingFrame++;
                graphics.setClip(0, 0, screenWidth, screenHeight);
                drawBackgroundGradient(graphics);
                if (BunnyCanvas.state[8] == 1) {
                    BunnyCanvas.graphics.setColor(16777215);
                    drawText(graphics, bootTextsRows[languageIndex][0], screenWidth / 2 - measureText(bootTextsRows[languageIndex][0]) / 2, screenHeight / 2 - (TextMeasure.fontHeight(fontIndex) << 1), colorWhite);
                    graphics.setColor(247, 221, 102);
                    graphics.drawRect(screenWidth / 2 - barWidth / 2 - 1, screenHeight / 2 - 1, barWidth + 1, barHeight + 1);
                }
                barFill = barWidth / 27 * loadingFrame;
                graphics.setColor(233, 40, 126);
                graphics.fillRect(screenWidth / 2 - barWidth / 2, screenHeight / 2, barFill, barHeight);
            } catch (Exception ex) {
            }
        }
        // 16-bit paint counter.
        BunnyCanvas.state[24]++;
        BunnyCanvas.state[24] &= 0xffff;
        // Resets the shared clip to 240 by 240 pixels (120 doubled) for the sprite helpers.
        BunnyCanvas.setClipRect(0, 0, 120, 120);
        this.fontHalfHeight = BunnyCanvas.font.getHeight();
        this.fontHalfHeight /= 2;
        if (BunnyCanvas.state[8] != 0) {
            BunnyCanvas.state[23] = 0;
        }
        // The overlay is chosen again only when slot 26 differs from what was last drawn or on a
        // full redraw: 1 for the pause menu (0 to 255), 2 for the yes/no box (256 and above).
        // flags[12] remembers the overlay that was drawn.
        this.drawAction = 0;
        if (BunnyCanvas.flags[12] != BunnyCanvas.state[26] || BunnyCanvas.state[23] == 0) {
            if (BunnyCanvas.state[26] >= 256) {
                this.drawAction = 2;
            } else if (BunnyCanvas.state[26] >= 0) {
                this.drawAction = 1;
            }
            BunnyCanvas.flags[12] = BunnyCanvas.state[26];
        }
        // The screen underneath is drawn on a full redraw, and on every frame when no overlay is
        // open.
        if (BunnyCanvas.state[23] == 0 || BunnyCanvas.state[26] < 0) {
            switch (BunnyCanvas.state[22]) {
                case 12:
                    drawTitleScreen(graphics);
                    break;
                case 14:
                    drawHelpScreen(graphics);
                    break;
                case 15:
                    drawOptionsScreen(graphics);
                    break;
                case 16:
                case 17:
                    drawLevelSelectScreen(graphics);
                    break;
                case 18:
                    drawPreGameScreen(graphics);
                    break;
                case 19:
                case 20:
                    drawGameScreen(graphics);
                    break;
                case 21:
                    drawGameFinishScreen(graphics);
                    break;
                case 22:
                    drawGameOverScreen(graphics);
                    break;
                case 26:
                    drawAboutScreen(graphics);
                    break;
                case 27:
                    drawQuitScreen(graphics);
                    break;
                case 29:
                    drawLanguageScreen(graphics);
                    break;
                case 30:
                    drawPreGameScreen(graphics);
                    drawPreGameScreen(graphics);
                    break;
                case 31:
                    drawClearSavedDataScreen(graphics);
                    break;
                case 32:
                    drawNewGameClearScreen(graphics);
                    break;
                case 33:
                    drawPauseScreen(graphics);
                    break;
                case 34:
                    drawGetMoreGamesScreen(graphics);
                    break;
                default:
                    break;
            }
        }
        // Drawing the pause menu also moves the logic to screen 33, which has no case in run(), so
        // the level stays frozen until the overlay resumes it.
        if (this.drawAction == 1) {
            MidiPlayer.stopPlayback();
            this.drawPauseScreen(BunnyCanvas.graphics);
            BunnyCanvas.state[10] = 33;
        }
        if (this.drawAction == 2) {
            this.drawYesNoScreen(BunnyCanvas.graphics);
        }
        // Releases the logic thread that is waiting in run().
        BunnyCanvas.state[7] = 0;
    }

    /**
     * Title frame: gradient, logo sprite 3 at top centre, the rotating menu (five visible rows
     * when the screen is at least 320 tall), a footer from strings[8] and the soft keys. The
     * labels must stay in the same order as titleMenuIds in runTitleScreen.
     */
    private void drawTitleScreen(Graphics graphics) {
        try {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            BunnyCanvas.graphics.setColor(16777215);
            this.drawBackgroundGradient(graphics);
            graphics.drawImage(BunnyCanvas.sprites[3], screenWidth / 2 - BunnyCanvas.sprites[3].getWidth() / 2, 0, 20);
            BunnyCanvas.graphics.setColor(16373013);
            BunnyCanvas.flags[4] = -1;
            BunnyCanvas.state[23]++;
            String[] titleLabels;
            if (hasSavedGame == 1) {
                // With a save, the first label is strings[1] (continue) and the last strings[0].
                // Without one, strings[0] comes first.
                titleLabels = new String[]{strings[1], strings[9], strings[3], strings[5], strings[6], strings[7], strings[0]};
            } else if (hasSavedGame == 0) {
                titleLabels = new String[]{strings[0], strings[9], strings[3], strings[5], strings[6], strings[7]};
            } else {
                titleLabels = null;
            }
            BunnyCanvas.graphics.setColor(0);
            boolean wide = true;
            if (screenHeight < 320) {
                wide = false;
            }
            this.drawMenu(graphics, titleLabels, BunnyCanvas.state[25], wide, 0);
            BunnyCanvas.flags[4] = BunnyCanvas.state[25];
            drawText(graphics, strings[8], centerX(strings[8]), screenHeight - TextMeasure.fontHeight(fontIndex) * 3, colorWhite);
            this.drawSoftKeys(graphics, this.strings[89], this.strings[85]);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Shows the level number (cursor + 1) in the middle with arrow sprites on both sides. flags[4]
     * keeps the number last drawn, and a different cursor forces a full redraw through slot 23.
     */
    private void drawLevelSelectScreen(Graphics graphics) {
        try {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (BunnyCanvas.flags[4] != BunnyCanvas.state[27]) {
                BunnyCanvas.state[23] = 0;
            }
            this.drawBackground(graphics);
            this.drawTitleBar(graphics, this.strings[89]);
            this.textRenderer.draw(graphics, new StringBuffer().append(this.strings[69]).append(" ").append(BunnyCanvas.state[27] + 1).toString(), 0, screenHeight / 2 - TextRenderer.lineHeight / 2, screenWidth, 1, 0, this.scrollOffset);
            BunnyCanvas.drawClipImage(84, 0 + BunnyCanvas.getSpriteWidth(84), screenHeight / 2 - BunnyCanvas.getSpriteHeight(84), 1);
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.drawImage(BunnyCanvas.sprites[1], this.screenWidth - BunnyCanvas.sprites[1].getWidth(), this.screenHeight / 2 - BunnyCanvas.sprites[1].getHeight() / 2, 20);
            BunnyCanvas.flags[4] = BunnyCanvas.state[27];
            BunnyCanvas.state[23]++;
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            this.drawSoftKeys(graphics, this.strings[89], this.strings[87]);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Intro for the level about to start: level number, score padded to eight digits, lives, a
     * jumping bunny, and the counts of items collected and items still needed for an extra life.
     */
    private void drawPreGameScreen(Graphics graphics) {
        try {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            this.drawBackground(graphics);
            this.drawTitleBar(graphics, new StringBuffer().append(this.strings[69]).append(" ").append(this.currentLevel + 1).toString());
            graphics.setColor(247, 221, 102);
            this.textRenderer.draw(graphics, BunnyCanvas.padNumber(this.levelScore, 8), 0, this.screenHeight / 5, this.screenWidth, 1, 0, this.scrollOffset);
            this.drawLivesIcon(127, this.screenWidth / 5 - BunnyCanvas.getSpriteWidth(127) / 2, 0, 1, (this.screenHeight / 5 << 2) - BunnyCanvas.getSpriteHeight(127));
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            this.textRenderer.draw(graphics, new StringBuffer().append(this.strings[65]).append(this.bunnyLives).toString(), this.screenWidth / 5 + BunnyCanvas.getSpriteWidth(127) / 2, this.screenHeight / 5 << 2, this.screenWidth - 4, 4, 0, this.scrollOffset);
            this.drawBunnyJumping(graphics, this.screenWidth / 2 - BunnyCanvas.sprites[21].getWidth() / 2, this.screenHeight / 2 - BunnyCanvas.sprites[21].getHeight() - BunnyCanvas.sprites[21].getHeight() / 2);
            this.textRenderer.draw(graphics, new StringBuffer().append(this.strings[70]).append(" ").append(this.itemsCollected).toString(), 0, this.screenHeight / 2, this.screenWidth - 4, 1, 0, this.scrollOffset);
            this.textRenderer.draw(graphics, new StringBuffer().append(this.strings[91]).append(" ").append(this.itemsForExtraLife).toString(), 0, this.screenHeight / 2 + (TextRenderer.lineHeight << 1), this.screenWidth - 4, 1, 0, this.scrollOffset);
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            this.drawSoftKeys(graphics, this.strings[88], "");
            if (BunnyCanvas.state[23] == 0) {
                BunnyCanvas.flags[4] = 0;
                BunnyCanvas.state[23]++;
            }
            BunnyCanvas.graphics.setColor(16777215);
            BunnyCanvas.flags[4]++;
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * In-level frame: backdrop, the Level's own rendering (skipped while an overlay is drawn), HUD
     * sprites, lives, score, enemies left and the animated bunny row. On the result screen (slot
     * 22 = 20) the same frame adds the bonus panel at step 1 and the continue prompt at step 2.
     */
    private void drawGameScreen(Graphics graphics) {
        try {
            // The first frame after leaving pause queues the remembered music once.
            if (this.resumed) {
                playPendingSound();
                this.resumed = false;
            }
            // Fixed y of the playfield's bottom edge. The lives row is drawn only when sprite 0
            // fits in the 320 - 264 = 56 px below it.
            this.bottomLineY = 264;
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(245, 61, 247);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(93, 40, 126);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(247, 221, 102);
            graphics.drawRect(0, bottomLineY, screenWidth, 0);
            if (this.currentStage != null && this.drawAction == 0) {
                this.currentStage.render(graphics, BunnyCanvas.state[23]);
            }
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.drawImage(BunnyCanvas.sprites[24], this.screenWidth / 2 - BunnyCanvas.sprites[24].getWidth() / 2, 0, 20);
            int bottomY = this.bottomLineY;
            try {
                bottomMargin = screenHeight - bottomY;
                if (BunnyCanvas.sprites[0].getHeight() <= bottomMargin) {
                    drawLivesIcon(127, 0 + BunnyCanvas.getSpriteWidth(127), 0, 1, bottomY);
                    BunnyCanvas.graphics.setClip(0, 0, screenWidth, screenHeight);
                    textRenderer.draw(BunnyCanvas.graphics, new StringBuffer().append(strings[65]).append(bunnyLives).toString(), 0 + BunnyCanvas.getSpriteWidth(127) + BunnyCanvas.getSpriteWidth(127), bottomY - TextRenderer.lineHeight + (BunnyCanvas.getSpriteHeight(127) << 1), screenWidth - 4, 4, 0, scrollOffset);
                }
            } catch (Exception ex) {
            }
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            int bottomY2 = this.bottomLineY;
            try {
                bottomMargin = screenHeight - bottomY2;
                if (screenHeight >= 320) {
                    if (showTime == 0) {
                        // A score change starts a bounce. scoreDelta sets how many of the three
                        // bunnies jump: below 500 the middle one, 501 to 1004 the two outer ones,
                        // anything else (including exactly 500) all three. The timer runs from 2
                        // to 7 before resetting, so a bounce lasts six frames; on other frames the
                        // idle row is drawn.
                        if (lastScoreSeen != levelScore) {
                            bounceTimer = 1;
                            scoreDelta = levelScore - lastScoreSeen;
                            lastScoreSeen = levelScore;
                        }
                        if (bounceTimer > 0) {
                            bounceTimer++;
                            if (bounceTimer == 8) {
                                bounceTimer = 0;
                            } else if (scoreDelta < 500) {
                                graphics.drawImage(BunnyCanvas.sprites[0], screenWidth / 2 - BunnyCanvas.sprites[0].getWidth() / 2, screenHeight - BunnyCanvas.sprites[0].getHeight() - BunnyCanvas.sprites[0].getHeight() / 4, 20);
                                graphics.drawImage(BunnyCanvas.sprites[21], screenWidth / 2 - BunnyCanvas.sprites[21].getWidth() / 2 - BunnyCanvas.sprites[21].getWidth() - BunnyCanvas.sprites[21].getWidth() / 2, screenHeight - BunnyCanvas.sprites[21].getHeight(), 20);
                                graphics.drawImage(BunnyCanvas.sprites[21], screenWidth / 2 - BunnyCanvas.sprites[21].getWidth() / 2 + BunnyCanvas.sprites[21].getWidth() + BunnyCanvas.sprites[21].getWidth() / 2, screenHeight - BunnyCanvas.sprites[21].getHeight(), 20);
                            } else if (scoreDelta > 500 && scoreDelta < 1005) {
                                graphics.drawImage(BunnyCanvas.sprites[0], screenWidth / 2 - BunnyCanvas.sprites[0].getWidth() / 2 + BunnyCanvas.sprites[21].getWidth() + BunnyCanvas.sprites[21].getWidth() / 2, screenHeight - BunnyCanvas.sprites[0].getHeight() - BunnyCanvas.sprites[0].getHeight() / 4, 20);
                                graphics.drawImage(BunnyCanvas.sprites[0], screenWidth / 2 - BunnyCanvas.sprites[0].getWidth() / 2 - BunnyCanvas.sprites[0].getWidth() - BunnyCanvas.sprites[0].getWidth() / 2, screenHeight - BunnyCanvas.sprites[0].getHeight() - BunnyCanvas.sprites[0].getHeight() / 4, 20);
                                graphics.drawImage(BunnyCanvas.sprites[21], screenWidth / 2 - BunnyCanvas.sprites[21].getWidth() / 2, screenHeight - BunnyCanvas.sprites[21].getHeight(), 20);
                            } else {
                                graphics.drawImage(BunnyCanvas.sprites[0], screenWidth / 2 - BunnyCanvas.sprites[0].getWidth() / 2 - BunnyCanvas.sprites[0].getWidth() - BunnyCanvas.sprites[0].getWidth() / 2, screenHeight - BunnyCanvas.sprites[0].getHeight() - BunnyCanvas.sprites[0].getHeight() / 4, 20);
                                graphics.drawImage(BunnyCanvas.sprites[0], screenWidth / 2 - BunnyCanvas.sprites[0].getWidth() / 2, screenHeight - BunnyCanvas.sprites[0].getHeight() - BunnyCanvas.sprites[0].getHeight() / 4, 20);
                                graphics.drawImage(BunnyCanvas.sprites[0], screenWidth / 2 - BunnyCanvas.sprites[0].getWidth() / 2 + BunnyCanvas.sprites[0].getWidth() + BunnyCanvas.sprites[0].getWidth() / 2, screenHeight - BunnyCanvas.sprites[0].getHeight() - BunnyCanvas.sprites[0].getHeight() / 4, 20);
                            }
                        }
                        if (bounceTimer == 0) {
                            graphics.drawImage(BunnyCanvas.sprites[21], screenWidth / 2 - BunnyCanvas.sprites[21].getWidth() / 2 - BunnyCanvas.sprites[21].getWidth() - BunnyCanvas.sprites[21].getWidth() / 2, screenHeight - BunnyCanvas.sprites[21].getHeight(), 20);
                            graphics.drawImage(BunnyCanvas.sprites[21], screenWidth / 2 - BunnyCanvas.sprites[21].getWidth() / 2, screenHeight - BunnyCanvas.sprites[21].getHeight(), 20);
                            graphics.drawImage(BunnyCanvas.sprites[21], screenWidth / 2 - BunnyCanvas.sprites[21].getWidth() / 2 + BunnyCanvas.sprites[21].getWidth() + BunnyCanvas.sprites[21].getWidth() / 2, screenHeight - BunnyCanvas.sprites[21].getHeight(), 20);
                        }
                    } else {
                        // While showTime is non-zero, the row cycles through drawShowTimeBunnies
                        // instead.
                        drawShowTimeBunnies(graphics);
                    }
                }
            } catch (Exception ex) {
            }
            // Score at x 30 and enemies left at x 189 on the top strip, zero-padded to 8 and 2
            // digits.
            textRenderer.draw(BunnyCanvas.graphics, BunnyCanvas.padNumber(levelScore, 8), 30, 4, screenWidth, 4, 0, scrollOffset);
            textRenderer.draw(BunnyCanvas.graphics, BunnyCanvas.padNumber(enemiesLeft, 2), 189, 4, screenWidth, 4, 0, scrollOffset);
            graphics.drawImage(BunnyCanvas.sprites[25], this.screenWidth - BunnyCanvas.sprites[25].getWidth(), this.screenHeight - BunnyCanvas.sprites[25].getHeight(), 20);
            if (BunnyCanvas.state[22] == 20) {
                // The bonus panel is drawn on step 1 and on the first step-2 frame after it;
                // flags[4] = 100 marks that it was shown. That step-2 frame then clears the draw
                // counter and flags[4], so the next frame draws the continue prompt when slot 27
                // is not negative.
                if (BunnyCanvas.state[20] == 1 || BunnyCanvas.state[20] == 2 && BunnyCanvas.flags[4] == 100) {
                    BunnyCanvas.graphics.setColor(8437888);
                    BunnyCanvas.fillBox(0, 18, 120, 84);
                    BunnyCanvas.graphics.setColor(255);
                    this.showTime = 0;
                    this.fadeState = 1;
                    // Passes 38 as the starting row counter and 16 as its step, which limits
                    // drawGameBonusScreen to four rows.
                    this.drawGameBonusScreen(graphics, 38, 16);
                    BunnyCanvas.flags[4] = 100;
                }
                if (BunnyCanvas.state[20] == 2 && BunnyCanvas.flags[4] == 100) {
                    BunnyCanvas.state[23] = 0;
                    BunnyCanvas.flags[4] = -1;
                    return;
                }
                if (BunnyCanvas.state[20] == 2 && BunnyCanvas.state[27] >= 0) {
                    this.fadeState = 0;
                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    if (this.useBackdrop == 1) {
                        this.drawBackground(graphics);
                    }
                    if (this.useBackdrop == 0) {
                        this.drawBackgroundGradient(graphics);
                    }
                    this.drawTitleBar(graphics, this.strings[1]);
                    this.yesNoLabels[0] = this.strings[79];
                    this.yesNoLabels[1] = this.strings[1];
                    // Continue prompt: entry 0 uses strings[79] and entry 1 strings[1]; the cursor
                    // is slot 27, which runResultScreen toggles.
                    this.drawYesNoOption(graphics, this.yesNoLabels, BunnyCanvas.state[27]);
                    BunnyCanvas.flags[4] = BunnyCanvas.state[27];
                    this.drawSoftKeys(graphics, this.strings[89], "");
                }
            }
            if (BunnyCanvas.state[23] == 0) {
                BunnyCanvas.state[23]++;
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Restarts the bunny animation and the score bounce. lastScoreSeen takes the current score, so
     * a score carried over does not start a bounce.
     */
    private void resetBonuses() {
        bunnyFrame = 0;
        bounceTimer = 0;
        lastScoreSeen = levelScore;
    }

    /**
     * Three-bunny cheer on a five-frame cycle: frames 0 to 2 on the ground (sprite 21), frames 3
     * and 4 raised by a quarter of sprite 0's height.
     */
    private void drawShowTimeBunnies(Graphics graphics) {
        try {
            int groundY = screenHeight - sprites[21].getHeight();
            if (bunnyFrame > 2) {
                graphics.drawImage(sprites[0], screenWidth / 2 - sprites[0].getWidth() / 2 - sprites[0].getWidth() - sprites[0].getWidth() / 2, groundY - sprites[0].getHeight() / 4, 20);
                graphics.drawImage(sprites[0], screenWidth / 2 - sprites[0].getWidth() / 2, groundY - sprites[0].getHeight() / 4, 20);
                graphics.drawImage(sprites[0], screenWidth / 2 - sprites[0].getWidth() / 2 + sprites[0].getWidth() + sprites[0].getWidth() / 2, groundY - sprites[0].getHeight() / 4, 20);
            }
            if (bunnyFrame < 3) {
                graphics.drawImage(sprites[21], screenWidth / 2 - sprites[21].getWidth() / 2 - sprites[21].getWidth() - sprites[21].getWidth() / 2, groundY, 20);
                graphics.drawImage(sprites[21], screenWidth / 2 - sprites[21].getWidth() / 2, groundY, 20);
                graphics.drawImage(sprites[21], screenWidth / 2 - sprites[21].getWidth() / 2 + sprites[21].getWidth() + sprites[21].getWidth() / 2, groundY, 20);
            }
            bunnyFrame++;
            if (bunnyFrame == 5) {
                bunnyFrame = 0;
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Tiles sprite 2 in 13 rows of 10, starting 1.5 bitmap text lines down, below the title bar.
     */
    private void drawBackground(Graphics graphics) {
        backgroundY = TextRenderer.lineHeight + TextRenderer.lineHeight / 2;
        for (int row = 0; row < 13; row++) {
            for (int col = 0; col < 10; col++) {
                graphics.drawImage(sprites[2], backgroundX, backgroundY, 20);
                backgroundX += sprites[2].getWidth();
            }
            backgroundX = 0;
            backgroundY += sprites[2].getHeight();
        }
        backgroundY = 0;
    }

    /**
     * One bunny on a 14-frame cycle: frames 0 to 7 standing, 8 to 13 raised by a quarter of sprite
     * 0's height. It shares bunnyFrame with the other animations.
     */
    private void drawBunnyJumping(Graphics graphics, int x, int y) {
        try {
            if (bunnyFrame > 7) {
                graphics.drawImage(sprites[0], x, y - sprites[0].getHeight() / 4, 20);
            }
            if (bunnyFrame < 8) {
                graphics.drawImage(sprites[21], x, y, 20);
            }
            bunnyFrame++;
            if (bunnyFrame == 14) {
                bunnyFrame = 0;
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Bonus panel: three cheering bunnies and up to four rows of bonusTable, starting two tiers
     * above the earned one and highlighting it. The score argument is a row counter: rows are
     * drawn only while it is between 30 and 99, and each drawn row adds ticks, so 38, 54, 70 and
     * 86 draw and 102 stops.
     */
    private void drawGameBonusScreen(Graphics graphics, int score, int ticks) {
        try {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            this.drawBackground(graphics);
            this.drawTitleBar(graphics, this.strings[31]);
            this.drawSoftKeys(graphics, this.strings[89], "");
            int groundY = screenHeight - TextMeasure.fontHeight(fontIndex) - sprites[21].getHeight() - sprites[21].getHeight() / 2;
            try {
                if (bunnyFrame > 7) {
                    graphics.drawImage(sprites[0], screenWidth / 2 - sprites[0].getWidth() / 2 - sprites[0].getWidth() - sprites[0].getWidth() / 2, groundY - sprites[0].getHeight() / 4, 20);
                    graphics.drawImage(sprites[0], screenWidth / 2 - sprites[0].getWidth() / 2, groundY - sprites[0].getHeight() / 4, 20);
                    graphics.drawImage(sprites[0], screenWidth / 2 - sprites[0].getWidth() / 2 + sprites[0].getWidth() + sprites[0].getWidth() / 2, groundY - sprites[0].getHeight() / 4, 20);
                }
                if (bunnyFrame < 8) {
                    graphics.drawImage(sprites[21], screenWidth / 2 - sprites[21].getWidth() / 2 - sprites[21].getWidth() - sprites[21].getWidth() / 2, groundY, 20);
                    graphics.drawImage(sprites[21], screenWidth / 2 - sprites[21].getWidth() / 2, groundY, 20);
                    graphics.drawImage(sprites[21], screenWidth / 2 - sprites[21].getWidth() / 2 + sprites[21].getWidth() + sprites[21].getWidth() / 2, groundY, 20);
                }
                bunnyFrame++;
                if (bunnyFrame == 14) {
                    bunnyFrame = 0;
                }
            } catch (Exception ex) {
            }
            int listY = screenHeight / 5;
            this.textRenderer.draw(graphics, this.strings[71], 0, listY, screenWidth, 1, 0, this.scrollOffset);
            int row = 0;
            int rowGap = TextRenderer.lineHeight + TextRenderer.lineHeight;
            int rowA = screenHeight / 2 - (rowGap + rowGap / 2);
            int rowB = screenHeight / 2 - rowGap / 2;
            int rowC = screenHeight / 2 + rowGap / 2;
            int rowD = screenHeight / 2 + (rowGap + rowGap / 2);
            int[] rows = {rowA, rowB, rowC, rowD};
            // Tiers below 0 are skipped without using a row, so for bonusTier 0 the first row
            // shows tier 0 itself.
            for (int tier = this.bonusTier - 2; tier < bonusTable.length; tier++) {
                if (tier >= 0 && tier < bonusTable.length && score >= 30 && score < 100) {
                    // Limits are seconds shown as two two-digit fields, minutes then seconds: 90
                    // becomes 01 and 30, joined by an empty string.
                    String timeText = new StringBuffer().append(BunnyCanvas.padNumber(bonusTable[tier][0] / 60, 2)).append("").append(BunnyCanvas.padNumber(bonusTable[tier][0] % 60, 2)).toString();
                    String valueText = new StringBuffer().append(" - ").append(bonusTable[tier][1]).toString();
                    String rowText = new StringBuffer().append("").append(timeText).append(valueText).toString();
                    if (tier == this.bonusTier) {
                        graphics.setColor(247, 221, 102);
                        // Highlight bar behind the earned tier, with the lives sprite as a marker
                        // to the left of its text.
                        graphics.fillRect(-1, rows[row] + TextRenderer.lineHeight / 2 - BunnyCanvas.getSpriteHeight(127), this.screenWidth + 1, BunnyCanvas.getSpriteHeight(127) << 1);
                        this.drawLivesIcon(127, this.screenWidth / 2 - TextRenderer.measureTextWidth(rowText, 0) / 2 - (BunnyCanvas.getSpriteWidth(127) << 1), 0, 1, rows[row] + TextRenderer.lineHeight / 2 - BunnyCanvas.getSpriteHeight(127));
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        this.textRenderer.draw(graphics, rowText, 0, rows[row], this.screenWidth - 4, 1, 0, this.scrollOffset);
                    } else {
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        this.textRenderer.draw(graphics, rowText, 0, rows[row], this.screenWidth, 1, 0, this.scrollOffset);
                    }
                    score += 16;
                    row++;
                }
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Ending scene: score and a wrapped message, while a sprite slides in from x = width/2 + width
     * - width/4 - tick = 300 - tick. It stops at 120 after tick 180; until then it blinks between
     * sprites 149 and 150, and afterwards the bunny jumps beside it.
     */
    private void drawGameFinishScreen(Graphics graphics) {
        try {
            int width = this.screenWidth;
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            this.drawBackground(graphics);
            this.drawSoftKeys(graphics, this.strings[91], "");
            if (BunnyCanvas.state[23] == 0) {
                BunnyCanvas.graphics.setColor(0);
                BunnyCanvas.state[23]++;
            }
            if (BunnyCanvas.state[23] < 0) {
                return;
            }
            int arrived = 0;
            int slideX;
            if ((slideX = width / 2 + width - width / 4 - BunnyCanvas.state[21]) < width / 2) {
                slideX = width / 2;
                arrived = 1;
            }
            this.drawTitleBar(graphics, this.strings[74]);
            this.textRenderer.draw(graphics, BunnyCanvas.padNumber(this.levelScore, 8), 0, this.screenHeight / 5 - TextRenderer.lineHeight, this.screenWidth, 1, 0, this.scrollOffset);
            int textY = this.screenHeight / 5 + TextRenderer.lineHeight;
            String[] lines = this.wrapText(this.strings[75], this.screenWidth - this.textMargin, this.fontIndex);
            for (int line = 0; line < lines.length; line++) {
                this.drawText(graphics, lines[line], this.centerX(lines[line]), textY, this.colorWhite);
                textY += TextMeasure.fontHeight(this.fontIndex) + TextMeasure.fontHeight(this.fontIndex);
            }
            if (arrived != 0) {
                BunnyCanvas.graphics.setColor(16777215);
                this.drawBunnyJumping(graphics, this.screenWidth / 2 - BunnyCanvas.sprites[21].getWidth(), Level.scale(100));
                BunnyCanvas.setClipRect(0, 0, this.screenWidth, this.screenHeight);
                BunnyCanvas.drawClipImage(86, this.screenWidth / 2, Level.scale(100) - (BunnyCanvas.getSpriteHeight(86) << 2), 1);
                BunnyCanvas.setClipRect(0, 0, this.screenWidth, this.screenHeight);
                BunnyCanvas.drawClipImage(127, slideX, Level.scale(100), 0);
                BunnyCanvas.graphics.setColor(16776960);
                return;
            }
            // Blink phase: at 15 ticks per second the tick is divided by 15/5 + 1 = 4, so the
            // frame switches every 4 ticks.
            if ((BunnyCanvas.state[21] / (BunnyCanvas.state[5] / 5 + 1) & 1) == 0) {
                BunnyCanvas.setClipRect(0, 0, this.screenWidth, this.screenHeight);
                BunnyCanvas.drawClipImage(149, slideX, Level.scale(100), 0);
            } else {
                BunnyCanvas.setClipRect(0, 0, this.screenWidth, this.screenHeight);
                BunnyCanvas.drawClipImage(150, slideX, Level.scale(100), 0);
            }
            graphics.drawImage(BunnyCanvas.sprites[21], this.screenWidth / 2 - BunnyCanvas.sprites[21].getWidth(), Level.scale(100), 20);
        } catch (Exception ex) {
        }
    }

    /**
     * Lists the MIDlet name and version from the application properties plus further strings, each
     * entry upper-cased and wrapped. The last line scrolls left one pixel per frame when it does
     * not fit, and jumps back to the right edge once it has fully left the screen.
     */
    private void drawAboutScreen(Graphics graphics) {
        try {
            int lineGap = TextMeasure.fontHeight(this.fontIndex) + TextMeasure.fontHeight(this.fontIndex);
            int titleBottom = TextRenderer.lineHeight / 2 + TextRenderer.lineHeight + TextRenderer.lineHeight / 2;
            int textTop = titleBottom + lineGap;
            int markA = textTop;
            int markB = textTop;
            int textY = textTop + lineGap;
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            this.drawBackgroundGradient(graphics);
            this.drawTitleBar(graphics, this.strings[6]);
            String[] appInfo = new String[3];
            appInfo[0] = midlet.getAppProperty("MIDlet-Name");
            appInfo[1] = new StringBuffer().append(this.strings[94]).append(" ").append(midlet.getAppProperty("MIDlet-Version")).toString();
            appInfo[2] = this.strings[95];
            for (int entry = 0; entry < appInfo.length; entry++) {
                String upper = appInfo[entry].toUpperCase();
                String[] wrapped;
                if ((wrapped = this.wrapText(upper, this.screenWidth - this.textMargin, this.fontIndex)).length == 1) {
                    this.drawText(graphics, upper, this.centerX(upper), textY, this.colorWhite);
                    textY += lineGap;
                } else {
                    for (int part = 0; part < wrapped.length; part++) {
                        this.drawText(graphics, wrapped[part], this.centerX(wrapped[part]), textY, this.colorWhite);
                        textY += lineGap;
                    }
                }
            }
            int infoY = textY + lineGap;
            this.drawText(graphics, this.strings[96], this.centerX(this.strings[96]), infoY, this.colorWhite);
            int linkY = infoY + lineGap;
            String linkText = new StringBuffer().append("").append(this.strings[97]).append(this.strings[98]).toString();
            if (this.wrapText(linkText, this.screenWidth - this.textMargin, this.fontIndex).length < 2) {
                this.drawText(graphics, linkText, this.centerX(linkText), linkY, this.colorWhite);
            } else {
                // too long for one line: scroll it horizontally
                this.drawText(graphics, linkText, this.aboutScrollX, linkY, this.colorWhite);
                this.aboutScrollX--;
                if (this.aboutScrollX == 0 - this.measureText(linkText)) {
                    this.aboutScrollX = this.screenWidth;
                }
            }
            this.drawSoftKeys(graphics, "", this.strings[87]);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Same five-entry language list as the boot menu, over the backdrop that matches where options
     * was opened from.
     */
    private void drawLanguageScreen(Graphics graphics) {
        try {
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            if (this.useBackdrop == 1) {
                this.drawBackground(graphics);
            }
            if (this.useBackdrop == 0) {
                this.drawBackgroundGradient(graphics);
            }
            this.drawTitleBar(graphics, this.bootTextsRows[this.languageIndex][4]);
            this.menuItems[0] = this.bootTextsRows[this.languageIndex][6];
            this.menuItems[1] = this.bootTextsRows[this.languageIndex][7];
            this.menuItems[2] = this.bootTextsRows[this.languageIndex][8];
            this.menuItems[3] = this.bootTextsRows[this.languageIndex][9];
            this.menuItems[4] = this.bootTextsRows[this.languageIndex][10];
            this.drawVerticalMenu(graphics, this.menuItems, this.languageIndex, 2);
            this.drawSoftKeys(graphics, this.bootTextsRows[this.languageIndex][3], this.bootTextsRows[this.languageIndex][1]);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Quit confirmation: the wrapped strings[100] message, then the two entries with quitCursor
     * highlighted.
     */
    private void drawQuitScreen(Graphics graphics) {
        try {
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            if (this.useBackdrop == 1) {
                this.drawBackground(graphics);
            }
            if (this.useBackdrop == 0) {
                this.drawBackgroundGradient(graphics);
            }
            this.drawTitleBar(graphics, this.strings[7]);
            int textY = this.contentTop;
            String[] lines = this.wrapText(this.strings[100], this.screenWidth - this.textMargin, this.fontIndex);
            for (int line = 0; line < lines.length; line++) {
                this.drawText(graphics, lines[line], this.centerX(lines[line]), textY, this.colorWhite);
                textY += TextMeasure.fontHeight(this.fontIndex) + TextMeasure.fontHeight(this.fontIndex);
            }
            this.drawYesNoOption(graphics, new String[]{this.strings[92], this.strings[93]}, this.quitCursor);
            this.drawSoftKeys(graphics, this.strings[89], this.strings[87]);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Message screen whose only action, in runGetMoreGamesScreen, is going back.
     */
    private void drawGetMoreGamesScreen(Graphics graphics) {
        try {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (useBackdrop == 1) {
                drawBackground(graphics);
            }
            if (useBackdrop == 0) {
                drawBackgroundGradient(graphics);
            }
            drawTitleBar(graphics, strings[2]);
            int textY = contentTop;
            String[] lines = wrapText("Go to the video games section of the portal".toUpperCase(), screenWidth - textMargin, fontIndex);
            for (int line = 0; line < lines.length; line++) {
                drawText(graphics, lines[line], centerX(lines[line]), textY, colorWhite);
                textY += TextMeasure.fontHeight(fontIndex) + TextMeasure.fontHeight(fontIndex);
            }
            drawSoftKeys(graphics, "", strings[87]);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Clear-data confirmation: the wrapped strings[102] message and the two entries with
     * clearMenuCursor highlighted.
     */
    private void drawClearSavedDataScreen(Graphics graphics) {
        try {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            drawBackgroundGradient(graphics);
            drawTitleBar(graphics, strings[14]);
            int textY = contentTop;
            String[] lines = wrapText(strings[102], screenWidth - textMargin, fontIndex);
            for (int line = 0; line < lines.length; line++) {
                drawText(graphics, lines[line], centerX(lines[line]), textY, colorWhite);
                textY += TextMeasure.fontHeight(fontIndex) + TextMeasure.fontHeight(fontIndex);
            }
            drawYesNoOption(graphics, new String[]{strings[92], strings[93]}, clearMenuCursor);
            drawSoftKeys(graphics, strings[89], strings[87]);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * New-game confirmation over the tiled backdrop, with clearCursor highlighted.
     */
    private void drawNewGameClearScreen(Graphics graphics) {
        try {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            drawBackground(graphics);
            drawTitleBar(graphics, strings[0]);
            int textY = contentTop;
            String[] lines = wrapText(strings[101], screenWidth - textMargin, fontIndex);
            for (int line = 0; line < lines.length; line++) {
                drawText(graphics, lines[line], centerX(lines[line]), textY, colorWhite);
                textY += TextMeasure.fontHeight(fontIndex) + TextMeasure.fontHeight(fontIndex);
            }
            drawYesNoOption(graphics, new String[]{strings[92], strings[93]}, clearCursor);
            drawSoftKeys(graphics, strings[89], strings[87]);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Animation timeline from slot 21. For the first 30 ticks x moves right by 2 per tick up to 60
     * (half-scale, doubled when drawn) with two blinking frames; after that shiftX counts on. With
     * slot 5 at 15: shiftX below 5 holds still, 5 to 14 animates, 15 and above shows the final
     * pose, and the score appears once shiftX exceeds 35.
     */
    private void drawGameOverScreen(Graphics graphics) {
        try {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            drawBackground(graphics);
            drawTitleBar(graphics, strings[67]);
            drawSoftKeys(graphics, strings[91], "");
            if (BunnyCanvas.state[23] == 0) {
                BunnyCanvas.state[23]++;
            }
            if (BunnyCanvas.state[23] < 0) {
                return;
            }
            int shiftX = 0;
            int scrollX;
            if ((scrollX = BunnyCanvas.state[21] << 1) > 60) {
                shiftX = scrollX - 60;
                scrollX = 60;
            }
            if (shiftX == 0) {
                if ((BunnyCanvas.state[21] / (BunnyCanvas.state[5] / 5 + 1) & 1) == 0) {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    BunnyCanvas.drawScaledImage(145, scrollX, 88);
                    BunnyCanvas.drawScaledImage(242, scrollX - 20, 88);
                } else {
                    BunnyCanvas.drawScaledImage(146, scrollX, 88);
                    BunnyCanvas.drawScaledImage(243, scrollX - 20, 88);
                }
            } else if (shiftX < BunnyCanvas.state[5] / 3) {
                BunnyCanvas.drawScaledImage(145, 60, 88);
                BunnyCanvas.drawScaledImage(242, 40, 88);
            } else {
                if (shiftX >= BunnyCanvas.state[5]) {
                    BunnyCanvas.drawScaledImage(136, 65, 92);
                    BunnyCanvas.drawScaledImage(241, 40, 88);
                    if (shiftX > (BunnyCanvas.state[5] << 1) + BunnyCanvas.state[5] / 3) {
                        BunnyCanvas.graphics.setColor(16777215);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        textRenderer.draw(graphics, BunnyCanvas.padNumber(levelScore, 8), 0, screenHeight / 5, screenWidth, 1, 0, scrollOffset);
                    }
                    return;
                }
                if (shiftX < BunnyCanvas.state[5] / 2) {
                    BunnyCanvas.drawScaledImage(145, 60, 88);
                } else {
                    BunnyCanvas.drawScaledImage(134, 65, 88);
                }
                if ((BunnyCanvas.state[21] / (BunnyCanvas.state[5] / 5 + 1) & 1) == 0) {
                    BunnyCanvas.drawScaledImage(244, 40, 88);
                    if (shiftX <= BunnyCanvas.state[5] / 3) {
                        return;
                    }
                    BunnyCanvas.drawScaledImage(278, 48, 92);
                    BunnyCanvas.drawScaledImage(280, 56, 92);
                    BunnyCanvas.drawScaledImage(282, 64, 92);
                } else {
                    BunnyCanvas.drawScaledImage(245, 40, 88);
                    if (shiftX <= BunnyCanvas.state[5] / 3) {
                        return;
                    }
                    BunnyCanvas.drawScaledImage(279, 48, 92);
                    BunnyCanvas.drawScaledImage(281, 56, 92);
                    BunnyCanvas.drawScaledImage(283, 64, 92);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Draws the help page named by flags[13]: the section menu at 0, text pages with an optional
     * picture, the notice pages 11 and 15, and the joined controls list at 21. Pages other than 21
     * also get paging arrows. The page and cursor drawn are stored in flags[4] and flags[5].
     */
    private void drawHelpScreen(Graphics graphics) {
        try {
            int lineHeight2 = TextMeasure.fontHeight(fontIndex);
            // Top of the text area: 2.5 bitmap lines for the title bar plus two font lines.
            // Pictures and paging arrows are placed at this y.
            helpTextY = TextRenderer.lineHeight / 2 + TextRenderer.lineHeight + TextRenderer.lineHeight / 2 + lineHeight2 + lineHeight2;
            if (BunnyCanvas.state[23] == 0) {
                BunnyCanvas.flags[4] = -1;
                BunnyCanvas.state[23]++;
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
            BunnyCanvas.fillBox(0, 4, 120, 17);
            BunnyCanvas.graphics.setColor(16777215);
            if (useBackdrop == 1) {
                drawBackground(graphics);
            }
            if (useBackdrop == 0) {
                drawBackgroundGradient(graphics);
            }
            if (BunnyCanvas.flags[13] == 0) {
                Graphics helpGraphics = graphics;
                BunnyCanvas canvas = this;
                helpSectionLabels[0] = canvas.strings[17];
                canvas.helpSectionLabels[1] = canvas.strings[19];
                canvas.helpSectionLabels[2] = canvas.strings[16];
                canvas.drawTitleBar(helpGraphics, canvas.strings[5]);
                canvas.drawMenu(helpGraphics, canvas.helpSectionLabels, BunnyCanvas.state[27], false, 2);
                canvas.drawSoftKeys(helpGraphics, canvas.strings[89], canvas.strings[87]);
            }
            if (BunnyCanvas.flags[13] == 1) {
                Graphics helpGraphics = graphics;
                BunnyCanvas canvas = this;
                if (useBackdrop == 1) {
                    canvas.drawBackground(helpGraphics);
                }
                if (canvas.useBackdrop == 0) {
                    canvas.drawBackgroundGradient(helpGraphics);
                }
                canvas.drawTitleBar(helpGraphics, canvas.strings[0]);
                canvas.currentText = canvas.strings[38];
                canvas.drawWrappedText(helpGraphics, canvas.currentText, canvas.helpScroll, 5, 1);
                BunnyCanvas.setClipRect(0, 0, canvas.screenWidth, canvas.screenHeight);
                canvas.drawSoftKeys(helpGraphics, canvas.strings[91], canvas.strings[87]);
            }
            if (BunnyCanvas.flags[13] == 2) {
                Graphics helpGraphics = graphics;
                BunnyCanvas canvas = this;
                if (useBackdrop == 1) {
                    canvas.drawBackground(helpGraphics);
                }
                if (canvas.useBackdrop == 0) {
                    canvas.drawBackgroundGradient(helpGraphics);
                }
                canvas.drawTitleBar(helpGraphics, canvas.strings[39]);
                canvas.currentText = canvas.strings[40];
                canvas.drawWrappedText(helpGraphics, canvas.currentText, canvas.helpScroll, 5, 1);
                BunnyCanvas.setClipRect(0, 0, canvas.screenWidth, canvas.screenHeight);
                canvas.drawSoftKeys(helpGraphics, canvas.strings[91], canvas.strings[87]);
            }
            if (BunnyCanvas.flags[13] == 3) {
                Graphics helpGraphics = graphics;
                BunnyCanvas canvas = this;
                if (useBackdrop == 1) {
                    canvas.drawBackground(helpGraphics);
                }
                if (canvas.useBackdrop == 0) {
                    canvas.drawBackgroundGradient(helpGraphics);
                }
                canvas.drawTitleBar(helpGraphics, canvas.strings[17]);
                canvas.currentText = canvas.strings[22];
                // align 0 leaves room for a picture of sprite 99's height above the text;
                // drawClipImage centres the picture at helpTextY.
                canvas.drawWrappedText(helpGraphics, canvas.currentText, canvas.helpScroll, 5, 0);
                BunnyCanvas.drawClipImage(99, canvas.screenWidth / 2, canvas.helpTextY, 1);
                BunnyCanvas.setClipRect(0, 0, canvas.screenWidth, canvas.screenHeight);
                canvas.drawSoftKeys(helpGraphics, canvas.strings[91], canvas.strings[87]);
            }
            if (BunnyCanvas.flags[13] == 4) {
                Graphics helpGraphics = graphics;
                BunnyCanvas canvas = this;
                if (useBackdrop == 1) {
                    canvas.drawBackground(helpGraphics);
                }
                if (canvas.useBackdrop == 0) {
                    canvas.drawBackgroundGradient(helpGraphics);
                }
                canvas.drawTitleBar(helpGraphics, canvas.strings[23]);
                canvas.currentText = canvas.strings[24];
                canvas.drawWrappedText(helpGraphics, canvas.currentText, canvas.helpScroll, 5, 1);
                BunnyCanvas.setClipRect(0, 0, canvas.screenWidth, canvas.screenHeight);
                canvas.drawSoftKeys(helpGraphics, canvas.strings[91], canvas.strings[87]);
            }
            if (BunnyCanvas.flags[13] == 5) {
                Graphics helpGraphics = graphics;
                BunnyCanvas canvas = this;
                if (useBackdrop == 1) {
                    canvas.drawBackground(helpGraphics);
                }
                if (canvas.useBackdrop == 0) {
                    canvas.drawBackgroundGradient(helpGraphics);
                }
                canvas.drawTitleBar(helpGraphics, canvas.strings[73]);
                canvas.currentText = canvas.strings[26];
                canvas.drawWrappedText(helpGraphics, canvas.currentText, canvas.helpScroll, 5, 0);
                BunnyCanvas.drawClipImage(86, canvas.screenWidth / 2, canvas.helpTextY, 1);
                BunnyCanvas.setClipRect(0, 0, canvas.screenWidth, canvas.screenHeight);
                canvas.drawSoftKeys(helpGraphics, canvas.strings[91], canvas.strings[87]);
            }
            if (BunnyCanvas.flags[13] == 6) {
                Graphics helpGraphics = graphics;
                BunnyCanvas canvas = this;
                if (useBackdrop == 1) {
                    canvas.drawBackground(helpGraphics);
                }
                if (canvas.useBackdrop == 0) {
                    canvas.drawBackgroundGradient(helpGraphics);
                }
                canvas.drawTitleBar(helpGraphics, canvas.strings[27]);
                canvas.currentText = canvas.strings[28];
                canvas.drawWrappedText(helpGraphics, canvas.currentText, canvas.helpScroll, 5, 1);
                BunnyCanvas.setClipRect(0, 0, canvas.screenWidth, canvas.screenHeight);
                canvas.drawSoftKeys(helpGraphics, canvas.strings[91], canvas.strings[87]);
            }
            if (BunnyCanvas.flags[13] == 7) {
                Graphics helpGraphics = graphics;
                BunnyCanvas canvas = this;
                if (useBackdrop == 1) {
                    canvas.drawBackground(helpGraphics);
                }
                if (canvas.useBackdrop == 0) {
                    canvas.drawBackgroundGradient(helpGraphics);
                }
                canvas.drawTitleBar(helpGraphics, canvas.strings[29]);
                canvas.currentText = canvas.strings[30];
                canvas.drawWrappedText(helpGraphics, canvas.currentText, canvas.helpScroll, 5, 1);
                BunnyCanvas.setClipRect(0, 0, canvas.screenWidth, canvas.screenHeight);
                canvas.drawSoftKeys(helpGraphics, canvas.strings[91], canvas.strings[87]);
            }
            if (BunnyCanvas.flags[13] == 8) {
                Graphics helpGraphics = graphics;
                BunnyCanvas canvas = this;
                if (useBackdrop == 1) {
                    canvas.drawBackground(helpGraphics);
                }
                if (canvas.useBackdrop == 0) {
                    canvas.drawBackgroundGradient(helpGraphics);
                }
                canvas.drawTitleBar(helpGraphics, canvas.strings[31]);
                canvas.currentText = canvas.strings[32];
                canvas.drawWrappedText(helpGraphics, canvas.currentText, canvas.helpScroll, 5, 1);
                BunnyCanvas.setClipRect(0, 0, canvas.screenWidth, canvas.screenHeight);
                canvas.drawSoftKeys(helpGraphics, canvas.strings[91], canvas.strings[87]);
            }
            if (BunnyCanvas.flags[13] == 9) {
                Graphics helpGraphics = graphics;
                BunnyCanvas canvas = this;
                if (useBackdrop == 1) {
                    canvas.drawBackground(helpGraphics);
                }
                if (canvas.useBackdrop == 0) {
                    canvas.drawBackgroundGradient(helpGraphics);
                }
                canvas.drawTitleBar(helpGraphics, canvas.strings[33]);
                canvas.currentText = canvas.strings[34];
                canvas.drawWrappedText(helpGraphics, canvas.currentText, canvas.helpScroll, 5, 1);
                BunnyCanvas.setClipRect(0, 0, canvas.screenWidth, canvas.screenHeight);
                canvas.drawSoftKeys(helpGraphics, canvas.strings[91], canvas.strings[87]);
            }
            if (BunnyCanvas.flags[13] == 10) {
                Graphics helpGraphics = graphics;
                BunnyCanvas canvas = this;
                if (useBackdrop == 1) {
                    canvas.drawBackground(helpGraphics);
                }
                if (canvas.useBackdrop == 0) {
                    canvas.drawBackgroundGradient(helpGraphics);
                }
                canvas.drawTitleBar(helpGraphics, canvas.strings[35]);
                canvas.currentText = canvas.strings[36];
                canvas.drawWrappedText(helpGraphics, canvas.currentText, canvas.helpScroll, 5, 1);
                BunnyCanvas.setClipRect(0, 0, canvas.screenWidth, canvas.screenHeight);
                canvas.drawSoftKeys(helpGraphics, canvas.strings[91], canvas.strings[87]);
            }
            if (BunnyCanvas.flags[13] == 11) {
                drawNoticeScreen(graphics);
            }
            if (BunnyCanvas.flags[13] == 12) {
                Graphics helpGraphics = graphics;
                BunnyCanvas canvas = this;
                if (useBackdrop == 1) {
                    canvas.drawBackground(helpGraphics);
                }
                if (canvas.useBackdrop == 0) {
                    canvas.drawBackgroundGradient(helpGraphics);
                }
                canvas.drawTitleBar(helpGraphics, canvas.strings[59]);
                canvas.currentText = canvas.strings[60];
                canvas.drawWrappedText(helpGraphics, canvas.currentText, canvas.helpScroll, 5, 0);
                BunnyCanvas.drawClipImage(88, canvas.screenWidth / 2, canvas.helpTextY, 1);
                BunnyCanvas.setClipRect(0, 0, canvas.screenWidth, canvas.screenHeight);
                canvas.drawSoftKeys(helpGraphics, canvas.strings[91], canvas.strings[87]);
            }
            if (BunnyCanvas.flags[13] == 13) {
                Graphics helpGraphics = graphics;
                BunnyCanvas canvas = this;
                if (useBackdrop == 1) {
                    canvas.drawBackground(helpGraphics);
                }
                if (canvas.useBackdrop == 0) {
                    canvas.drawBackgroundGradient(helpGraphics);
                }
                canvas.drawTitleBar(helpGraphics, canvas.strings[61]);
                canvas.currentText = canvas.strings[62];
                canvas.drawWrappedText(helpGraphics, canvas.currentText, canvas.helpScroll, 5, 0);
                BunnyCanvas.drawClipImage(93, canvas.screenWidth / 2, canvas.helpTextY, 1);
                BunnyCanvas.setClipRect(0, 0, canvas.screenWidth, canvas.screenHeight);
                canvas.drawSoftKeys(helpGraphics, canvas.strings[91], canvas.strings[87]);
            }
            if (BunnyCanvas.flags[13] == 14) {
                Graphics helpGraphics = graphics;
                BunnyCanvas canvas = this;
                if (useBackdrop == 1) {
                    canvas.drawBackground(helpGraphics);
                }
                if (canvas.useBackdrop == 0) {
                    canvas.drawBackgroundGradient(helpGraphics);
                }
                canvas.drawTitleBar(helpGraphics, canvas.strings[63]);
                canvas.currentText = canvas.strings[64];
                canvas.drawWrappedText(helpGraphics, canvas.currentText, canvas.helpScroll, 5, 0);
                BunnyCanvas.drawClipImage(86, canvas.screenWidth / 2, canvas.helpTextY, 1);
                BunnyCanvas.setClipRect(0, 0, canvas.screenWidth, canvas.screenHeight);
                canvas.drawSoftKeys(helpGraphics, canvas.strings[91], canvas.strings[87]);
            }
            if (BunnyCanvas.flags[13] == 15) {
                drawNoticeScreen(graphics);
            }
            if (BunnyCanvas.flags[13] == 21) {
                Graphics helpGraphics = graphics;
                BunnyCanvas canvas = this;
                try {
                    BunnyCanvas canvas1 = canvas;
                    // The controls list is built once: each heading is followed by its key
                    // description, and groups are separated by empty entries.
                    if (canvas.helpInitialized == 0) {
                        canvas1.helpLines[0] = canvas1.strings[50];
                        canvas1.helpLines[1] = new StringBuffer().append(canvas1.strings[42]).append(canvas1.strings[56]).append(canvas1.strings[52]).toString();
                        canvas1.helpLines[2] = "";
                        canvas1.helpLines[3] = canvas1.strings[51];
                        canvas1.helpLines[4] = new StringBuffer().append(canvas1.strings[43]).append(canvas1.strings[56]).append(canvas1.strings[53]).toString();
                        canvas1.helpLines[5] = "";
                        canvas1.helpLines[6] = canvas1.strings[48];
                        canvas1.helpLines[7] = new StringBuffer().append(canvas1.strings[44]).append(canvas1.strings[56]).append(canvas1.strings[54]).toString();
                        canvas1.helpLines[8] = "";
                        canvas1.helpLines[9] = canvas1.strings[49];
                        canvas1.helpLines[10] = new StringBuffer().append(canvas1.strings[45]).append(canvas1.strings[56]).append(canvas1.strings[55]).toString();
                        canvas1.helpLines[11] = "";
                        canvas1.helpLines[12] = canvas1.strings[47];
                        canvas1.helpLines[13] = new StringBuffer().append(canvas1.strings[46]).append(canvas1.strings[56]).append(canvas1.strings[89]).toString();
                        canvas1.helpInitialized = 1;
                    }
                    String joined = "";
                    helpGraphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
                    if (canvas.useBackdrop == 1) {
                        canvas.drawBackground(helpGraphics);
                    }
                    if (canvas.useBackdrop == 0) {
                        canvas.drawBackgroundGradient(helpGraphics);
                    }
                    canvas.drawTitleBar(helpGraphics, canvas.strings[16]);
                    // Joins the lines with the separator. A non-empty line is followed by one
                    // unless it is the last, and an empty line adds one more, giving a blank line.
                    // Example: A, B and an empty entry give A, newline, B, newline, newline.
                    for (int line = 0; line < canvas.helpLines.length; line++) {
                        if (canvas.helpLines[line].equals("")) {
                            joined = new StringBuffer().append(joined).append(canvas.lineSeparator).toString();
                        } else {
                            joined = new StringBuffer().append(joined).append(canvas.helpLines[line]).toString();
                        }
                        if (line != canvas.helpLines.length - 1 && !canvas.helpLines[line].equals("")) {
                            joined = new StringBuffer().append(joined).append(canvas.lineSeparator).toString();
                        }
                    }
                    // align 2 starts the text right under the title, since this page has no
                    // picture.
                    canvas.drawWrappedText(helpGraphics, joined, canvas.helpScroll, 5, 2);
                    canvas.drawSoftKeys(helpGraphics, "", canvas.strings[87]);
                } catch (Exception ex) {
                }
            }
            // Paging arrows on both sides of the picture row, for every page except the controls
            // list.
            if (BunnyCanvas.flags[13] > 0 && BunnyCanvas.flags[13] != 21) {
                BunnyCanvas canvas = this;
                BunnyCanvas.drawClipImage(84, 0 + BunnyCanvas.getSpriteWidth(84), canvas.helpTextY + BunnyCanvas.getSpriteHeight(86) / 2 - BunnyCanvas.getSpriteHeight(84) / 2, 1);
                BunnyCanvas.drawClipImage(85, canvas.screenWidth - BunnyCanvas.getSpriteWidth(85), canvas.helpTextY + BunnyCanvas.getSpriteHeight(86) / 2 - BunnyCanvas.getSpriteHeight(85) / 2, 1);
            }
            BunnyCanvas.flags[4] = BunnyCanvas.flags[13];
            BunnyCanvas.flags[5] = BunnyCanvas.state[27];
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Notice page, reached at codes 11 and 15: the title strings[57], the text strings[58] and
     * picture 99.
     */
    private void drawNoticeScreen(Graphics graphics) {
        if (useBackdrop == 1) {
            drawBackground(graphics);
        }
        if (useBackdrop == 0) {
            drawBackgroundGradient(graphics);
        }
        drawTitleBar(graphics, strings[57]);
        currentText = strings[58];
        drawWrappedText(graphics, currentText, helpScroll, 5, 0);
        BunnyCanvas.drawClipImage(99, screenWidth / 2, helpTextY, 1);
        BunnyCanvas.setClipRect(0, 0, screenWidth, screenHeight);
        drawSoftKeys(graphics, strings[91], strings[87]);
    }

    /**
     * The sound entry reads strings[11] while sound is on and strings[10] while off. The in-level
     * variant leaves out strings[14], matching the three-entry menu in runOptionsScreen.
     */
    private void drawOptionsScreen(Graphics graphics) {
        try {
            if (useBackdrop == 1) {
                optionLabels = new String[3];
                optionLabels[0] = strings[10];
                optionLabels[1] = strings[13];
                optionLabels[2] = strings[15];
            } else {
                optionLabels = new String[4];
                optionLabels[0] = strings[10];
                optionLabels[1] = strings[13];
                optionLabels[2] = strings[14];
                optionLabels[3] = strings[15];
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (useBackdrop == 1) {
                drawBackground(graphics);
            }
            if (useBackdrop == 0) {
                drawBackgroundGradient(graphics);
            }
            drawTitleBar(graphics, strings[3]);
            if (soundEnabled) {
                optionLabels[0] = strings[11];
            } else {
                optionLabels[0] = strings[10];
            }
            drawMenu(graphics, optionLabels, currentOption, false, 2);
            drawSoftKeys(graphics, strings[89], strings[87]);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Pause menu: level number, score, lives and the five entries, with the cursor in slot 26. In
     * level-select play entry 3 reads strings[9] instead of strings[79].
     */
    private void drawPauseScreen(Graphics graphics) {
        try {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            String[] pauseItems = {strings[83], strings[3], strings[5], strings[79], strings[85]};
            if (BunnyCanvas.flags[20] == 1) {
                pauseItems[3] = strings[9];
            }
            BunnyCanvas.graphics.setColor(16777215);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            drawBackground(graphics);
            drawTitleBar(graphics, strings[72]);
            textRenderer.draw(graphics, new StringBuffer().append(strings[69]).append(" ").append(currentLevel + 1).toString(), 0, screenHeight / 5 - TextRenderer.lineHeight, screenWidth, 1, 0, scrollOffset);
            textRenderer.draw(graphics, BunnyCanvas.padNumber(levelScore, 8), 0, screenHeight / 5 + TextRenderer.lineHeight, screenWidth, 1, 0, scrollOffset);
            drawLivesIcon(127, screenWidth / 5 - BunnyCanvas.getSpriteWidth(127) / 2, 0, 1, (screenHeight / 5 << 2) - BunnyCanvas.getSpriteHeight(127));
            graphics.setClip(0, 0, screenWidth, screenHeight);
            textRenderer.draw(graphics, new StringBuffer().append(strings[65]).append(bunnyLives).toString(), screenWidth / 5 + BunnyCanvas.getSpriteWidth(127) / 2, screenHeight / 5 << 2, screenWidth - 4, 4, 0, scrollOffset);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            drawMenu(graphics, pauseItems, BunnyCanvas.state[26], false, 2);
            drawSoftKeys(graphics, strings[89], strings[83]);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Yes/no box over the pause menu. A framed box is computed in half-scale units and doubled.
     * The backdrop, title and message, strings[80] in level-select play and strings[81] otherwise,
     * follow, and the entry matching slot 26 - 256 is drawn highlighted.
     */
    private void drawYesNoScreen(Graphics graphics) {
        try {
            String[] yesNo = {strings[92], strings[93]};
            // Example: with a 16-px font, fontHalfHeight is 8, so top = (120 - 16)/2 = 52
            // half-scale units.
            int top = (120 - fontHalfHeight * yesNo.length) / 2;
            BunnyCanvas.graphics.setColor(8437888);
            BunnyCanvas.fillBox(0, top - 1 - fontHalfHeight - 1, 120, fontHalfHeight * yesNo.length + fontHalfHeight + 1 + 2 + 2);
            BunnyCanvas.graphics.setColor(16777215);
            int frameY = top - 1 - fontHalfHeight - 1;
            int frameH = fontHalfHeight * yesNo.length + fontHalfHeight + 1 + 2 + 2;
            int frameTop = frameY;
            if (frameH > 0) {
                int y2 = frameTop << 1;
                int h2 = frameH << 1;
                // Double border in screen pixels across x 0 to 239: an outer line and an inner
                // line one pixel inside it.
                BunnyCanvas.graphics.drawLine(1, y2 + 1, 238, y2 + 1);
                BunnyCanvas.graphics.drawLine(1, y2 + h2 - 2, 238, y2 + h2 - 2);
                BunnyCanvas.graphics.drawLine(1, y2 + 1, 1, y2 + h2 - 2);
                BunnyCanvas.graphics.drawLine(238, y2 + 1, 238, y2 + h2 - 2);
                BunnyCanvas.graphics.drawLine(0, y2, 239, y2);
                BunnyCanvas.graphics.drawLine(0, y2 + h2 - 1, 239, y2 + h2 - 1);
                BunnyCanvas.graphics.drawLine(0, y2, 0, y2 + h2 - 1);
                BunnyCanvas.graphics.drawLine(239, y2, 239, y2 + h2 - 1);
            }
            BunnyCanvas.graphics.setColor(4210943);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (useBackdrop == 1) {
                drawBackground(graphics);
            }
            if (useBackdrop == 0) {
                drawBackgroundGradient(graphics);
            }
            drawSoftKeys(graphics, strings[89], strings[87]);
            if (BunnyCanvas.flags[20] == 1) {
                drawTitleBar(graphics, strings[87]);
                int textY = contentTop;
                String[] lines = wrapText(strings[80], screenWidth - textMargin, fontIndex);
                for (int line = 0; line < lines.length; line++) {
                    drawText(graphics, lines[line], centerX(lines[line]), textY, colorWhite);
                    textY += TextMeasure.fontHeight(fontIndex) + TextMeasure.fontHeight(fontIndex);
                }
            } else {
                drawTitleBar(graphics, strings[87]);
                int textY = contentTop;
                String[] lines = wrapText(strings[81], screenWidth - textMargin, fontIndex);
                for (int line = 0; line < lines.length; line++) {
                    drawText(graphics, lines[line], centerX(lines[line]), textY, colorWhite);
                    textY += TextMeasure.fontHeight(fontIndex) + TextMeasure.fontHeight(fontIndex);
                }
            }
            for (int item = 0; item < yesNo.length; item++) {
                // Only the selected entry is passed on; drawYesNoOption draws both labels and
                // highlights that one.
                if (item != BunnyCanvas.state[26] - 256) {
                    BunnyCanvas.graphics.setColor(0);
                } else {
                    BunnyCanvas.graphics.setColor(16711680);
                    drawYesNoOption(graphics, yesNo, item);
                }
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * True when any bit of the mask is set in the debounced keyState.
     */
    private static boolean isKeyHeld(long mask) {
        if ((keyState & mask) != 0L) {
            return true;
        }
        return false;
    }

    /**
     * Reports whether one of up to four key codes was pressed, with -666 marking an unused slot,
     * and consumes the held flag it finds, so each press counts once. Codes come in pairs: -1/50
     * up, -2/56 down, -3/52 left, -4/54 right, -5/53 fire, plus -6, -7, 42 and 57. Every call also
     * clears gameActive.
     */
    private boolean wasKeyPressed(int key1, int key2, int key3, int key4) {
        gameActive = 0;
        int key = key1;
        for (int slot = 0; slot < 4; slot++) {
            if (slot == 1) {
                key = key2;
            }
            if (slot == 2) {
                key = key3;
            }
            if (slot == 3) {
                key = key4;
            }
            if (key != -666) {
                if (key == -7 && this.keyRightSoftHeld) {
                    this.keyRightSoftHeld = false;
                    return true;
                }
                if (key == -6 && keyLeftSoftHeld) {
                    keyLeftSoftHeld = false;
                    return true;
                }
                if ((key == -5 || key == 53) && keyFireHeld) {
                    keyFireHeld = false;
                    return true;
                }
                if (key == 57 && keyNineHeld) {
                    keyNineHeld = false;
                    return true;
                }
                if (key == 42 && keyStarHeld) {
                    keyStarHeld = false;
                    return true;
                }
                if ((key == -1 || key == 50) && keyUpHeld) {
                    keyUpHeld = false;
                    return true;
                }
                if ((key == -2 || key == 56) && keyDownHeld) {
                    keyDownHeld = false;
                    return true;
                }
                if ((key == -3 || key == 52) && keyLeftHeld) {
                    keyLeftHeld = false;
                    return true;
                }
                if ((key == -4 || key == 54) && keyRightHeld) {
                    keyRightHeld = false;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Zero-pads by prefixing twelve zeros and keeping the last width characters: 345 with width 8
     * gives 00000345. Longer values keep only their low digits: 123456789 with width 8 gives
     * 23456789.
     */
    private static String padNumber(int value, int width) {
        String text = new StringBuffer().append("000000000000").append(value).toString();
        return text.substring(text.length() - width, text.length());
    }

    public static final void setColor(int color) {
        BunnyCanvas.graphics.setColor(color);
    }

    /**
     * Fills a rectangle given in half-scale units (every value doubled), always in RGB 233, 40,
     * 126 whatever colour was set before. Zero or negative sizes draw nothing.
     */
    public static final void fillBox(int x, int y, int w, int h) {
        if (w > 0 && h > 0) {
            BunnyCanvas.graphics.setColor(233, 40, 126);
            BunnyCanvas.graphics.fillRect(x << 1, y << 1, w << 1, h << 1);
            return;
        }
    }

    /**
     * Align codes for drawClipImage: 0 top-left, 1 centred on x, 33 centred with the bottom on y
     * (bits 1 and 0x20).
     */
    public static final void drawImage(int spriteId, int x, int y) {
        BunnyCanvas.drawClipImage(spriteId, x, y, 0);
    }

    public static final void drawImageCentered(int spriteId, int x, int y) {
        BunnyCanvas.drawClipImage(spriteId, x, y, 1);
    }

    public static final void drawImageBottom(int spriteId, int x, int y) {
        BunnyCanvas.drawClipImage(spriteId, x, y, 33);
    }

    public static final void drawImageRight(int spriteId, int x, int y) {
        BunnyCanvas.drawClipImage(spriteId, x, y, 8);
    }

    /**
     * Doubles half-scale coordinates and draws with top-left alignment.
     */
    private static void drawScaledImage(int spriteId, int x, int y) {
        BunnyCanvas.drawClipImage(spriteId, x << 1, y << 1, 0);
    }

    /**
     * Stops playback and forgets the remembered id, but only while sound is on.
     */
    final void stopMusic() {
        if (soundEnabled) {
            MidiPlayer.stopPlayback();
            pendingSoundId = -1;
        }
    }

    /**
     * Queues the last remembered track on the player again. run() starts it after the next frame,
     * using the remembered loop flag.
     */
    private void playPendingSound() {
        if (soundEnabled) {
            BunnyCanvas.sound.setQueuedTrack(pendingSound);
            soundDelay = 1;
        }
    }

    /**
     * Maps a sound id to a player track and schedules it. Mode 2 remembers the id in
     * pendingSoundId for replay after pause or reset, ids 6 to 13 are always remembered, and any
     * other call forgets it. Most ids set the queued track and soundDelay while sound is on, so
     * run() starts the track after the next frame, and always store the track and loop flag
     * through queueSound.
     */
    final void playSound(int soundId, int mode) {
        // Trace lines printed to standard output.
        System.out.println(new StringBuffer().append("PLAYING SND------------------------ ").append(soundId).toString());
        System.out.println(new StringBuffer().append("PLAYING dummyShowTime------------------------ ").append(lastShowTime).toString());
        System.out.println(new StringBuffer().append("sndIngame------------------------ ").append(ingameSound).toString());
        BunnyCanvas.pendingSoundId = mode == 2 ? soundId : -1;
        if (soundId >= 6 && soundId < 14) {
            BunnyCanvas.pendingSoundId = soundId;
        }
        // Id 0: looping track 12.
        if (soundId == 0) {
            if (soundEnabled) {
                BunnyCanvas.sound.setQueuedTrack((byte) 12);
            }
            if (soundEnabled) {
                soundDelay = 1;
            }
            queueSound((byte) 12, true);
        } else if (soundId == -1) {
            if (soundEnabled) {
                MidiPlayer.stopPlayback();
            }
        } else if (soundId == 1) {
            if (currentLevel + 1 < 5 && !gameOver) {
                musicTimer = 1;
                System.out.println(new StringBuffer().append("TRYING TO PLAY MUSIC ").append(ingameSound).toString());
                System.out.println(new StringBuffer().append("dummyShowTimedummyShowTime ").append(lastShowTime).toString());
                if (lastShowTime == 1) {
                    if (soundEnabled) {
                        MidiPlayer.stopPlayback();
                    }
                    if (soundEnabled) {
                        BunnyCanvas.sound.setQueuedTrack(ingameSound);
                    }
                    if (soundEnabled) {
                        soundDelay = 1;
                    }
                    queueSound(ingameSound, true);
                }
            } else {
                if (soundEnabled) {
                    BunnyCanvas.sound.setQueuedTrack((byte) 5);
                }
                if (soundEnabled) {
                    soundDelay = 1;
                }
                queueSound((byte) 5, true);
                musicTimer = 0;
            }
        } else if (soundId == 2) {
            System.out.println("SOUND_INGAME1 1");
            ingameSound = 1;
            if (musicTimer == 0) {
                if (soundEnabled) {
                    MidiPlayer.stopPlayback();
                }
                if (soundEnabled) {
                    BunnyCanvas.sound.setQueuedTrack((byte) 1);
                }
                if (soundEnabled) {
                    soundDelay = 1;
                }
                queueSound((byte) 1, true);
            }
        } else if (soundId == 3) {
            ingameSound = 6;
            if (soundEnabled) {
                BunnyCanvas.sound.setQueuedTrack((byte) 6);
            }
            if (soundEnabled) {
                soundDelay = 1;
            }
            queueSound((byte) 6, true);
        } else if (soundId == 4) {
            ingameSound = 7;
            if (soundEnabled) {
                BunnyCanvas.sound.setQueuedTrack((byte) 7);
            }
            if (soundEnabled) {
                soundDelay = 1;
            }
            queueSound((byte) 7, true);
        } else if (soundId == 5) {
            ingameSound = 8;
            if (soundEnabled) {
                BunnyCanvas.sound.setQueuedTrack((byte) 8);
            }
            if (soundEnabled) {
                soundDelay = 1;
            }
            queueSound((byte) 8, true);
        } else if (soundId == 6) {
            if (soundEnabled) {
                BunnyCanvas.sound.setQueuedTrack((byte) 9);
            }
            if (soundEnabled) {
                soundDelay = 1;
            }
            queueSound((byte) 9, true);
        } else if (soundId == 7) {
            if (soundEnabled) {
                BunnyCanvas.sound.setQueuedTrack((byte) 10);
            }
            if (soundEnabled) {
                soundDelay = 1;
            }
            queueSound((byte) 10, true);
        } else if (soundId == 8) {
            if (soundEnabled) {
                BunnyCanvas.sound.setQueuedTrack((byte) 15);
            }
            if (soundEnabled) {
                soundDelay = 1;
            }
            queueSound((byte) 15, true);
        } else if (soundId == 9) {
            if (soundEnabled) {
                BunnyCanvas.sound.setQueuedTrack((byte) 13);
            }
            if (soundEnabled) {
                soundDelay = 1;
            }
            queueSound((byte) 13, true);
        } else if (soundId == 10) {
            if (soundEnabled) {
                BunnyCanvas.sound.setQueuedTrack((byte) 14);
            }
            if (soundEnabled) {
                soundDelay = 1;
            }
            queueSound((byte) 14, true);
        } else if (soundId == 11) {
            if (soundEnabled) {
                BunnyCanvas.sound.setQueuedTrack((byte) 16);
            }
            if (soundEnabled) {
                soundDelay = 1;
            }
            queueSound((byte) 16, true);
        } else if (soundId == 12) {
            if (soundEnabled) {
                BunnyCanvas.sound.setQueuedTrack((byte) 17);
            }
            if (soundEnabled) {
                soundDelay = 1;
            }
            queueSound((byte) 17, true);
        } else if (soundId == 13) {
            if (soundEnabled) {
                BunnyCanvas.sound.setQueuedTrack((byte) 18);
            }
            if (soundEnabled) {
                soundDelay = 1;
            }
            queueSound((byte) 18, true);
        } else if (soundId == 14) {
            if (soundEnabled) {
                BunnyCanvas.sound.setQueuedTrack((byte) 0);
            }
            if (soundEnabled) {
                soundDelay = 1;
            }
            queueSound((byte) 0, false);
        } else if (soundId == 15) {
            if (soundEnabled) {
                BunnyCanvas.sound.setQueuedTrack((byte) 2);
            }
            if (soundEnabled) {
                soundDelay = 1;
            }
            queueSound((byte) 2, false);
        } else if (soundId == 16) {
            if (soundEnabled) {
                BunnyCanvas.sound.setQueuedTrack((byte) 4);
            }
            if (soundEnabled) {
                soundDelay = 1;
            }
            queueSound((byte) 4, false);
        } else if (soundId == 18) {
            if (soundEnabled) {
                BunnyCanvas.sound.setQueuedTrack((byte) 11);
            }
            if (soundEnabled) {
                soundDelay = 1;
            }
            queueSound((byte) 11, false);
        } else if (soundId == 19) {
            if (soundEnabled) {
                BunnyCanvas.sound.setQueuedTrack((byte) 3);
            }
            if (soundEnabled) {
                soundDelay = 1;
            }
            queueSound((byte) 3, true);
        } else if (soundId == 20) {
            if (soundEnabled) {
                BunnyCanvas.sound.setQueuedTrack((byte) 19);
            }
            if (soundEnabled) {
                BunnyCanvas.sound.playQueued(false);
            }
        } else {
            if (soundEnabled) {
                MidiPlayer.stopPlayback();
            }
            if (soundEnabled) {
                BunnyCanvas.sound.setQueuedTrack((byte) 4);
            }
            if (soundEnabled) {
                soundDelay = 1;
            }
            queueSound((byte) 4, false);
        }
        // Stored last, so the next id 1 call sees this call's showTime.
        lastShowTime = showTime;
    }

    /**
     * Remembers a track and its loop flag for playPendingSound and for the end-of-music check in
     * run().
     */
    private void queueSound(byte soundByte, boolean loop) {
        this.loopSound = loop;
        this.pendingSound = soundByte;
    }

    /**
     * Sets the clip from half-scale units by doubling each value, and stores it so drawClipImage
     * and drawLivesIcon can restore it after their own clipping. Example: 0, 0, 120, 120 becomes
     * 0, 0, 240, 240.
     */
    public static void setClipRect(int x, int y, int w, int h) {
        int x1 = x << 1;
        int y1 = y << 1;
        int w1 = w << 1;
        int h1 = h << 1;
        clipX = x1;
        clipY = y1;
        clipWidth = w1;
        clipHeight = h1;
        BunnyCanvas.graphics.setClip(x1, y1, w1, h1);
    }

    /**
     * Draws the cell of sprite entry 127 centred on x, with clipTop as the top edge of the cell.
     * The stored clip is restored afterwards.
     */
    private void drawLivesIcon(int spriteId, int x, int y, int align, int clipTop) {
        try {
            if (BunnyCanvas.spriteTable[127].length > 0) {
                short spriteKey = BunnyCanvas.spriteTable[127][0];
                int offX = 0;
                int offY = 0;
                int cropX = 0;
                int cropY = 0;
                int w;
                int h;
                if (BunnyCanvas.spriteTable[127].length > 1) {
                    short s1 = BunnyCanvas.spriteTable[127][1];
                    short s2 = BunnyCanvas.spriteTable[127][2];
                    short s3 = BunnyCanvas.spriteTable[127][3];
                    short s4 = BunnyCanvas.spriteTable[127][4];
                    // Table values are half-scale; offsets and size are doubled to screen pixels.
                    offX = s1 << 1;
                    offY = s2 << 1;
                    w = s3 << 1;
                    h = s4 << 1;
                } else {
                    w = BunnyCanvas.sprites[spriteKey].getWidth();
                    h = BunnyCanvas.sprites[spriteKey].getHeight();
                }
                int drawX;
                int startX = drawX = x - w / 2;
                int startY = 0;
                int cx = clipX;
                int cy = clipY;
                int cw = clipWidth;
                int ch = clipHeight;
                // Trims the cell's width to the stored clip on the left and right.
                if (startX < cx) {
                    w -= cx - startX;
                    startX = cx;
                }
                if (cx + cw < startX + w) {
                    w = cx + cw - startX;
                }
                if (0 < cy) {
                    h -= cy;
                    startY = cy;
                }
                if (cy + ch < startY + h) {
                    h = cy + ch - startY;
                }
                // While slot 13 is non-zero, the height loses one pixel when the cell ends above
                // the bottom of its image.
                if (BunnyCanvas.state[13] != 0 && startY + h < startY - offY + BunnyCanvas.sprites[spriteKey].getHeight()) {
                    h--;
                }
                if (w <= 0) {
                    return;
                }
                if (h <= 0) {
                    return;
                }
                // The clip covers the cell, and the whole image is drawn shifted by the cell's
                // offset, so only that cell appears, with its top at clipTop.
                BunnyCanvas.graphics.setClip(startX, startY, w, h + clipTop);
                BunnyCanvas.graphics.drawImage(BunnyCanvas.sprites[spriteKey], drawX - offX, 0 - offY + clipTop, 20);
                BunnyCanvas.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                return;
            }
            // Without a table row the whole image 127 is drawn at the top of the screen, centred
            // on x.
            int width = BunnyCanvas.sprites[127].getWidth();
            int drawLeft = x - width / 2;
            BunnyCanvas.graphics.setClip(0, 0, screenWidth, screenHeight);
            BunnyCanvas.graphics.drawImage(BunnyCanvas.sprites[127], drawLeft, 0, 20);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Draws sprite entry spriteId. A table row of length 1 names a whole image; a longer row names
     * a cell (image, x, y, width, height in half-scale units). The drawing is aligned, cropped to
     * the stored clip, clipped to the cell with the image shifted by the cell offset, and the
     * stored clip is then restored.
     */
    private static void drawClipImage(int spriteId, int x, int y, int align) {
        try {
            if (spriteId >= 0 && BunnyCanvas.spriteTable[spriteId].length > 0) {
                short spriteKey = BunnyCanvas.spriteTable[spriteId][0];
                int offX = 0;
                int offY = 0;
                int cropX = 0;
                int cropY = 0;
                int w;
                int h;
                if (BunnyCanvas.spriteTable[spriteId].length > 1) {
                    short s1 = BunnyCanvas.spriteTable[spriteId][1];
                    short s2 = BunnyCanvas.spriteTable[spriteId][2];
                    short s3 = BunnyCanvas.spriteTable[spriteId][3];
                    short s4 = BunnyCanvas.spriteTable[spriteId][4];
                    offX = s1 << 1;
                    offY = s2 << 1;
                    w = s3 << 1;
                    h = s4 << 1;
                } else {
                    w = BunnyCanvas.sprites[spriteKey].getWidth();
                    h = BunnyCanvas.sprites[spriteKey].getHeight();
                }
                // Bit 1 centres on x: a cell 40 px wide drawn at x = 120 starts at 100. Bit 0x20
                // moves the bottom edge up to y.
                if ((align & 1) != 0) {
                    x -= w / 2;
                }
                if ((align & 0x20) != 0) {
                    y -= h - 1;
                }
                int startX = x;
                int startY = y;
                int cx = clipX;
                int cy = clipY;
                int cw = clipWidth;
                int ch = clipHeight;
                // Cropping changes only the clip. Example: with the clip starting at x 0, a cell
                // starting at -10 loses 10 px of width, but the image is still drawn from the
                // unclipped x, so the picture does not shift.
                if (startX < cx) {
                    w -= cx - startX;
                    startX = cx;
                }
                if (cx + cw < startX + w) {
                    w = cx + cw - startX;
                }
                if (startY < cy) {
                    h -= cy - startY;
                    startY = cy;
                }
                if (cy + ch < startY + h) {
                    h = cy + ch - startY;
                }
                if (BunnyCanvas.state[13] != 0 && startY + h < startY - offY + BunnyCanvas.sprites[spriteKey].getHeight()) {
                    h--;
                }
                if (w <= 0) {
                    return;
                }
                if (h <= 0) {
                    return;
                }
                BunnyCanvas.graphics.setClip(startX, startY, w, h);
                BunnyCanvas.graphics.drawImage(BunnyCanvas.sprites[spriteKey], x - offX, y - offY, 20);
                BunnyCanvas.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                return;
            }
            // A sprite id without a table row falls back to the image with that number, aligned by
            // the same bits.
            int width = BunnyCanvas.sprites[spriteId].getWidth();
            int height = BunnyCanvas.sprites[spriteId].getHeight();
            if ((align & 1) != 0) {
                x -= width / 2;
            }
            if ((align & 0x20) != 0) {
                y -= height + 1;
            }
            BunnyCanvas.graphics.drawImage(BunnyCanvas.sprites[spriteId], x, y, 20);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Half the drawn width: for a whole image its width / 2, for a cell the table width, which
     * drawClipImage doubles.
     */
    static int getSpriteCenterX(int spriteId) {
        if (BunnyCanvas.spriteTable[spriteId].length <= 1) {
            short spriteKey = BunnyCanvas.spriteTable[spriteId][0];
            return BunnyCanvas.sprites[spriteKey].getWidth() / 2;
        }
        return BunnyCanvas.spriteTable[spriteId][3];
    }

    /**
     * Full width for a whole image. For a cell it returns the table value, which is half the width
     * drawClipImage clips to.
     */
    private static int getSpriteWidth(int spriteId) {
        if (BunnyCanvas.spriteTable[spriteId].length <= 1) {
            short spriteKey = BunnyCanvas.spriteTable[spriteId][0];
            return BunnyCanvas.sprites[spriteKey].getWidth();
        }
        return BunnyCanvas.spriteTable[spriteId][3];
    }

    /**
     * Half the drawn height, worked out the same way as getSpriteCenterX.
     */
    static int getSpriteCenterY(int spriteId) {
        if (BunnyCanvas.spriteTable[spriteId].length <= 1) {
            short spriteKey = BunnyCanvas.spriteTable[spriteId][0];
            return BunnyCanvas.sprites[spriteKey].getHeight() / 2;
        }
        return BunnyCanvas.spriteTable[spriteId][4];
    }

    private static int getSpriteHeight(int spriteId) {
        if (BunnyCanvas.spriteTable[spriteId].length <= 1) {
            short spriteKey = BunnyCanvas.spriteTable[spriteId][0];
            return BunnyCanvas.sprites[spriteKey].getHeight();
        }
        return BunnyCanvas.spriteTable[spriteId][4];
    }

    /**
     * Frees the image behind sprite entry 83, the title logo; runTitleScreen reloads it when the
     * title opens.
     */
    private static void clearSprite(int spriteId) {
        short spriteKey = BunnyCanvas.spriteTable[83][0];
        BunnyCanvas.sprites[spriteKey] = null;
    }

    /**
     * Key-down handler: sets the held flag for each recognised code. The left soft key also queues
     * one press and one release for bit 60 of keyState, which updateKeys turns into a one-tick
     * pulse.
     */
    protected final void KEYPRESSED(int keyCode) {
        if (keyCode == -6) {
            keyLeftSoftHeld = true;
        }
        if (keyCode == 57) {
            keyNineHeld = true;
        }
        if (keyCode == 42) {
            keyStarHeld = true;
        }
        if (keyCode == -7) {
            keyRightSoftHeld = true;
        }
        if (keyCode == -5 || keyCode == 53) {
            keyFireHeld = true;
        }
        if (keyCode == -1 || keyCode == 50) {
            keyUpHeld = true;
        }
        if (keyCode == -2 || keyCode == 56) {
            keyDownHeld = true;
        }
        if (keyCode == -4 || keyCode == 54) {
            keyRightHeld = true;
        }
        if (keyCode == -3 || keyCode == 52) {
            keyLeftHeld = true;
        }
        if (keyCode == -6) {
            keyDebounce[0][60]++;
            keyDebounce[1][60]--;
        }
    }

    /**
     * Clears the held flag of each released code. A press is therefore reported only if
     * wasKeyPressed runs before the key is let go.
     */
    protected final void KEYRELEASED(int keyCode) {
        if (keyCode == -5 || keyCode == 53) {
            keyFireHeld = false;
        }
        if (keyCode == -6) {
            keyLeftSoftHeld = false;
        }
        if (keyCode == 57) {
            keyNineHeld = false;
        }
        if (keyCode == 42) {
            keyStarHeld = false;
        }
        if (keyCode == -7) {
            keyRightSoftHeld = false;
        }
        if (keyCode == -1 || keyCode == 50) {
            keyUpHeld = false;
        }
        if (keyCode == -2 || keyCode == 56) {
            keyDownHeld = false;
        }
        if (keyCode == -4 || keyCode == 54) {
            keyRightHeld = false;
        }
        if (keyCode == -3 || keyCode == 52) {
            keyLeftHeld = false;
        }
    }

    /**
     * Applies at most one queued transition per key per call: a clear bit takes a queued press,
     * and a set bit takes a queued release. Afterwards, when the smaller of the two queues exceeds
     * 3, both are cut by the excess; for example 5 presses against 6 releases become 3 and 4.
     */
    private static void updateKeys() {
        for (int key = 0; key < 64; key++) {
            if ((BunnyCanvas.keyState & 1L << key) == 0L) {
                if (BunnyCanvas.keyDebounce[0][key] > 0) {
                    BunnyCanvas.keyDebounce[0][key]--;
                    BunnyCanvas.keyState |= 1L << key;
                }
            } else if (BunnyCanvas.keyDebounce[1][key] < 0) {
                BunnyCanvas.keyDebounce[1][key]++;
                BunnyCanvas.keyState &= ~(1L << key);
            }
            int pressCount = BunnyCanvas.keyDebounce[0][key];
            int releaseCount = -BunnyCanvas.keyDebounce[1][key];
            if (pressCount > releaseCount) {
                pressCount = releaseCount;
            }
            if (pressCount > 3) {
                BunnyCanvas.keyDebounce[0][key] -= pressCount - 3;
                BunnyCanvas.keyDebounce[1][key] += pressCount - 3;
            }
        }
        BunnyCanvas.keyStateSnapshot = BunnyCanvas.keyState;
    }

    /**
     * Runs eight update passes to drain queued transitions before a loop starts; each pass applies
     * at most one transition per key.
     */
    private static void flushKeys() {
        BunnyCanvas.updateKeys();
        BunnyCanvas.updateKeys();
        BunnyCanvas.updateKeys();
        BunnyCanvas.updateKeys();
        BunnyCanvas.updateKeys();
        BunnyCanvas.updateKeys();
        BunnyCanvas.updateKeys();
        BunnyCanvas.updateKeys();
    }

    /**
     * Appends value as its decimal string. Failures are ignored, so the record ids used later hold
     * only if every add in the setup succeeds.
     */
    private static void addRecordInt(RecordStore store, int value) {
        try {
            byte[] bytes = Integer.toString(value).getBytes();
            store.addRecord(bytes, 0, bytes.length);
            return;
        } catch (RecordStoreException ex) {
            return;
        }
    }

    /**
     * Writes the seven mirrored pairs back to the records and marks a save present. The slot ids
     * stay 0 until setSavedSlots runs; MIDP has no record 0, so such writes throw inside
     * writeRecord and are ignored there.
     */
    private void writeSavedSlots() {
        BunnyCanvas.writeRecord(savedSlot0, savedSlot0Value);
        BunnyCanvas.writeRecord(savedSlot1, savedSlot1Value);
        BunnyCanvas.writeRecord(savedSlot2, savedSlot2Value);
        BunnyCanvas.writeRecord(savedSlot3, savedSlot3Value);
        BunnyCanvas.writeRecord(savedSlot4, savedSlot4Value);
        BunnyCanvas.writeRecord(savedSlot5, savedSlot5Value);
        BunnyCanvas.writeRecord(savedSlot6, savedSlot6Value);
        hasSavedGame = 1;
    }

    /**
     * Stores the seven values as the mirror of records 8 to 14; the record ids are fixed here.
     */
    private void setSavedSlots(int slot0, int slot0Value, int slot1, int slot1Value, int slot2, int slot2Value, int slot3, int slot3Value, int slot4, int slot4Value, int slot5, int slot5Value,
            int slot6, int slot6Value) {
        savedSlot0 = 8;
        this.savedSlot0Value = slot0Value;
        savedSlot1 = 9;
        this.savedSlot1Value = slot1Value;
        savedSlot2 = 10;
        this.savedSlot2Value = slot2Value;
        savedSlot3 = 11;
        this.savedSlot3Value = slot3Value;
        savedSlot4 = 12;
        this.savedSlot4Value = slot4Value;
        savedSlot5 = 13;
        this.savedSlot5Value = slot5Value;
        savedSlot6 = 14;
        this.savedSlot6Value = slot6Value;
    }

    /**
     * Overwrites an existing record with value's decimal string. The store must already exist
     * (run() creates it), and any store error leaves the record unchanged.
     */
    private static void writeRecord(int slot, int value) {
        try {
            RecordStore store = RecordStore.openRecordStore("RS_EZJ_SKELETON", false);
            byte[] bytes = Integer.toString(value).getBytes();
            try {
                store.setRecord(slot, bytes, 0, bytes.length);
            } finally {
                store.closeRecordStore();
            }
            return;
        } catch (RecordStoreException ex) {
            return;
        }
    }

    /**
     * Reads a record as a decimal int. It returns -1 when the store or the record is missing,
     * which callers treat as none, or as sound on for slot 12.
     */
    private static int readRecordInt(int slot) {
        try {
            RecordStore store = RecordStore.openRecordStore("RS_EZJ_SKELETON", false);
            byte[] record = store.getRecord(slot);
            int parsed = Integer.parseInt(new String(record));
            store.closeRecordStore();
            return parsed;
        } catch (RecordStoreException ex) {
            return -1;
        }
    }

    /**
     * Puts appState back to 1, so the next ticks refetch Graphics and force a full redraw, and
     * drops all debounced key state.
     */
    public static final void resetGame() {
        BunnyCanvas.appState = 1;
        BunnyCanvas.flushKeys();
        BunnyCanvas.keyState = 0L;
    }

    /**
     * Width of text in the TextMeasure font, measured with anchor 20 (TOP|LEFT).
     */
    private int measureText(String text) {
        return textMeasure.measureWidth(text, fontIndex, 20);
    }

    /**
     * Soft-key labels on the bottom line: the left one at x 3, the right one ending 2 px from the
     * right edge.
     */
    private void drawSoftKeys(Graphics graphics, String left, String right) {
        this.drawText(graphics, left, 3, this.screenHeight - TextMeasure.fontHeight(this.fontIndex) - 1, this.colorWhite);
        this.drawText(graphics, right, this.screenWidth - this.measureText(right) - 2, this.screenHeight - TextMeasure.fontHeight(this.fontIndex) - 1, this.colorWhite);
    }

    private void drawText(Graphics graphics, String text, int x, int y, int color) {
        graphics.setColor(color);
        textMeasure.draw(graphics, text, x, y, fontIndex, 20);
    }

    /**
     * Loads one 104-string block from all.txt, a relative resource name. It skips the five header
     * strings and all earlier blocks (language 2 skips 2*104 + 5 = 213), then reads until the
     * stream ends or the array is full; either case raises an exception, which closes the stream.
     */
    private final void loadStrings(int language) {
        DataInputStream stream = null;
        int count = 0;
        strings = new String[104];
        int skip = language * 104 + 5;
        try {
            stream = new DataInputStream(getClass().getResourceAsStream("all.txt"));
            for (int row = 0; row < skip; row++) {
                stream.readUTF();
            }
            String text;
            while ((text = stream.readUTF()) != null) {
                strings[count] = text;
                count++;
            }
        } catch (Throwable ex) {
            if (stream != null) {
                try {
                    stream.close();
                    return;
                } catch (Exception ex2) {
                    return;
                }
            }
            return;
        }
        try {
            stream.close();
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * x that centres text on the 240-px screen.
     */
    private final int centerX(String text) {
        return screenWidth / 2 - measureText(text) / 2;
    }

    /**
     * Rotating menu: the selected item sits in a highlighted bar at startY, with its neighbours
     * above and below, wrapping around the list; wide adds a second row each way. Example: six
     * items with item 0 selected show items 4 and 5 above and 1 and 2 below. layout 2 centres the
     * bar on the screen, 1 uses a block near the bottom, and 0 the space below the title logo.
     */
    private final void drawMenu(Graphics graphics, String[] items, int selected, boolean wide, int layout) {
        try {
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            int rowGap = TextMeasure.fontHeight(this.fontIndex) + TextMeasure.fontHeight(this.fontIndex);
            graphics.setColor(0, 0, 0);
            int lineH = TextMeasure.fontHeight(this.fontIndex);
            int bottomArea = this.screenHeight - this.titleLogoHeight - TextMeasure.fontHeight(this.fontIndex) - rowGap;
            int blockH = TextMeasure.fontHeight(this.fontIndex) / 2 + TextMeasure.fontHeight(this.fontIndex) + TextMeasure.fontHeight(this.fontIndex) / 2 + TextMeasure.fontHeight(this.fontIndex) + TextMeasure.fontHeight(this.fontIndex) / 2;
            int blockTop = this.screenHeight - blockH - TextMeasure.fontHeight(this.fontIndex);
            int startY = this.titleLogoHeight + bottomArea / 2 - lineH / 2;
            if (layout == 1) {
                startY = blockH + blockTop / 2 - lineH / 2;
            }
            if (layout == 2) {
                startY = this.screenHeight / 2;
            }
            int yPrev = startY - rowGap;
            int yNext = startY + rowGap;
            int yNext2 = startY + rowGap + rowGap;
            int yNext3 = startY + rowGap + rowGap + rowGap;
            int yPrev2 = startY - rowGap - rowGap;
            int yPrev3 = startY - rowGap - rowGap - rowGap;
            int yPrevLine = yPrev2 - lineH;
            // Scroll arrows above and below the list. In wide mode they move out one more row to
            // clear the extra items.
            int yNextLine = yNext2 + (lineH + lineH) - BunnyCanvas.sprites[23].getHeight();
            if (wide) {
                yNextLine = yNext3;
                yPrevLine = yPrev3 + lineH - BunnyCanvas.sprites[23].getHeight();
            }
            graphics.drawImage(BunnyCanvas.sprites[22], this.screenWidth / 2 - BunnyCanvas.sprites[22].getWidth() / 2, yPrevLine, 20);
            graphics.drawImage(BunnyCanvas.sprites[23], this.screenWidth / 2 - BunnyCanvas.sprites[23].getWidth() / 2, yNextLine, 20);
            graphics.setColor(233, 40, 126);
            graphics.fillRect(-1, startY - 2, this.screenWidth + 1, lineH + 3);
            graphics.setColor(247, 221, 102);
            graphics.drawRect(-1, startY - 2, this.screenWidth + 1, lineH + 3);
            if (wide) {
                if (selected == 0) {
                    this.drawText(graphics, items[items.length - 2], this.centerX(items[items.length - 2]), yPrev2, this.colorDark);
                } else if (selected == 1) {
                    this.drawText(graphics, items[items.length - 1], this.centerX(items[items.length - 1]), yPrev2, this.colorDark);
                } else {
                    this.drawText(graphics, items[selected - 2], this.centerX(items[selected - 2]), yPrev2, this.colorDark);
                }
                if (selected == items.length - 1) {
                    this.drawText(graphics, items[1], this.centerX(items[1]), yNext2, this.colorDark);
                } else if (selected == items.length - 2) {
                    this.drawText(graphics, items[0], this.centerX(items[0]), yNext2, this.colorDark);
                } else {
                    this.drawText(graphics, items[selected + 2], this.centerX(items[selected + 2]), yNext2, this.colorDark);
                }
            }
            if (selected == 0) {
                this.drawText(graphics, items[items.length - 1], this.centerX(items[items.length - 1]), yPrev, this.colorDark);
            } else {
                this.drawText(graphics, items[selected - 1], this.centerX(items[selected - 1]), yPrev, this.colorDark);
            }
            graphics.setColor(255, 0, 255);
            this.drawText(graphics, items[selected], this.centerX(items[selected]), startY, this.colorWhite);
            if (selected == items.length - 1) {
                this.drawText(graphics, items[0], this.centerX(items[0]), yNext, this.colorDark);
                return;
            }
            this.drawText(graphics, items[selected + 1], this.centerX(items[selected + 1]), yNext, this.colorDark);
            return;
        } catch (Throwable ex) {
            return;
        }
    }

    /**
     * Draws the items at five fixed rows, two font lines apart around the screen middle, one row
     * per item, and highlights the selected one.
     */
    private final void drawVerticalMenu(Graphics graphics, String[] items, int selected, int layout) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        int rowGap = TextMeasure.fontHeight(this.fontIndex) + TextMeasure.fontHeight(this.fontIndex);
        int lineH = TextMeasure.fontHeight(this.fontIndex);
        int midY;
        int spacing = (midY = this.screenHeight / 2) - rowGap;
        int[] rows = {midY - rowGap - rowGap, spacing, midY, midY + rowGap, midY + rowGap + rowGap};
        for (int item = 0; item < items.length; item++) {
            String label = items[item];
            if (selected == item) {
                graphics.setColor(233, 40, 126);
                graphics.fillRect(-1, rows[item] - 2, this.screenWidth + 1, lineH + 3);
                graphics.setColor(247, 221, 102);
                graphics.drawRect(-1, rows[item] - 2, this.screenWidth + 1, lineH + 3);
            }
            this.drawText(graphics, label, this.centerX(label), rows[item], this.colorWhite);
        }
    }

    /**
     * Two entries at three fifths of the screen height, one font line above and below that point,
     * with the selected one on a highlight bar.
     */
    private final void drawYesNoOption(Graphics graphics, String[] items, int selected) {
        try {
            int midY;
            int topY = (midY = this.screenHeight / 5 * 3 - TextMeasure.fontHeight(this.fontIndex) / 2) - TextMeasure.fontHeight(this.fontIndex);
            int bottomY = midY + TextMeasure.fontHeight(this.fontIndex);
            String first = items[0];
            if (selected == 0) {
                graphics.setColor(233, 40, 126);
                graphics.fillRect(-1, topY - 2, this.screenWidth + 1, TextMeasure.fontHeight(this.fontIndex) + 3);
                graphics.setColor(247, 221, 102);
                graphics.drawRect(-1, topY - 2, this.screenWidth + 1, TextMeasure.fontHeight(this.fontIndex) + 3);
                this.drawText(graphics, first, this.centerX(first), topY, this.colorWhite);
                String second = items[1];
                this.drawText(graphics, second, this.centerX(second), bottomY, this.colorWhite);
                return;
            }
            if (selected == 1) {
                String second = items[1];
                graphics.setColor(233, 40, 126);
                graphics.fillRect(-1, bottomY - 2, this.screenWidth + 1, TextMeasure.fontHeight(this.fontIndex) + 3);
                graphics.setColor(247, 221, 102);
                graphics.drawRect(-1, bottomY - 2, this.screenWidth + 1, TextMeasure.fontHeight(this.fontIndex) + 3);
                this.drawText(graphics, second, this.centerX(second), bottomY, this.colorWhite);
                String firstAgain = items[0];
                this.drawText(graphics, firstAgain, this.centerX(firstAgain), topY, this.colorWhite);
            }
            return;
        } catch (Throwable ex) {
            return;
        }
    }

    /**
     * Draws the part of a wrapped text that fits, starting at line scroll, with arrows when more
     * lines lie above or below. It also sets helpMaxScroll, which runHelpScreen uses to limit
     * scrolling. align sets the top: 0 leaves room for sprite 99's picture, 1 one extra line, 2
     * none.
     */
    private final void drawWrappedText(Graphics graphics, String text, int scroll, int lines, int align) {
        try {
            int lineH = TextMeasure.fontHeight(this.fontIndex) + TextMeasure.fontHeight(this.fontIndex);
            int extra = 0;
            int halfGap = TextRenderer.lineHeight / 2 + TextRenderer.lineHeight + TextRenderer.lineHeight / 2;
            int top = 0;
            if (align == 0) {
                top = halfGap + TextMeasure.fontHeight(this.fontIndex) + BunnyCanvas.getSpriteHeight(99) + TextMeasure.fontHeight(this.fontIndex) + lineH;
            }
            if (align == 1) {
                top = halfGap + TextMeasure.fontHeight(this.fontIndex) + TextMeasure.fontHeight(this.fontIndex) + lineH;
            }
            if (align == 2) {
                top = halfGap + TextMeasure.fontHeight(this.fontIndex) + TextMeasure.fontHeight(this.fontIndex);
            }
            int startY = top;
            int bottomY = this.screenHeight - (TextMeasure.fontHeight(this.fontIndex) << 1) - top;
            int rowY = startY + lineH;
            String[] wrapped = this.wrapText(text, this.screenWidth - this.textMargin, this.fontIndex);
            for (int i = 0; i < wrapped.length; i++) {
                extra += lineH;
            }
            int fit = BunnyCanvas.countVisibleLines(lineH, wrapped, extra + lineH + lineH, bottomY);
            int listHeight = lineH + lineH;
            int endLine = scroll + fit;
            helpMaxScroll = wrapped.length - fit;
            for (int i = scroll; i < endLine; i++) {
                listHeight += lineH;
            }
            if (scroll > 0) {
                graphics.drawImage(BunnyCanvas.sprites[22], this.screenWidth / 2 - BunnyCanvas.sprites[22].getWidth() / 2, startY - TextMeasure.fontHeight(this.fontIndex), 20);
            }
            if (scroll < helpMaxScroll) {
                graphics.drawImage(BunnyCanvas.sprites[23], this.screenWidth / 2 - BunnyCanvas.sprites[23].getWidth() / 2, startY + listHeight - BunnyCanvas.sprites[23].getHeight(), 20);
            }
            for (int i = scroll; i < endLine; i++) {
                this.drawText(graphics, wrapped[i], this.centerX(wrapped[i]), rowY, this.colorWhite);
                rowY += lineH;
            }
            return;
        } catch (Throwable ex) {
            return;
        }
    }

    /**
     * Removes one line at a time while the running height is still at or above the limit. It can
     * return 0 when even the first reduction leaves the height too large.
     */
    private static int countVisibleLines(int lineStep, String[] lines, int height, int limit) {
        int count = lines.length;
        for (int index = 0; index < lines.length && height >= limit; index++) {
            count--;
            height -= lineStep;
        }
        return count;
    }

    /**
     * Greedy word wrap. At each space or newline, if the text since the line start has reached
     * maxWidth, the line is cut at the previous space; a newline also ends the line. fontId -1
     * measures with the default Font, other ids with TextMeasure. Null text gives null, and at
     * most 256 lines are returned.
     */
    private String[] wrapText(String text, int maxWidth, int fontId) {
        if (text == null) {
            return null;
        }
        int lastSpace = 0;
        int lineStart = 0;
        int lineCount = 0;
        String[] out = new String[256];
        if (fontId != -1) {
            for (int pos = 0; pos < text.length(); pos++) {
                if (text.charAt(pos) == ' ' || text.charAt(pos) == '\n') {
                    if (text.charAt(pos) == '\n') {
                        if (textMeasure.measureWidth(text.substring(lineStart, pos), fontId, 20) >= maxWidth) {
                            out[lineCount++] = text.substring(lineStart, lastSpace);
                            lineStart = lastSpace + 1;
                        }
                        out[lineCount++] = text.substring(lineStart, pos);
                        lineStart = pos + 1;
                    } else if (textMeasure.measureWidth(text.substring(lineStart, pos), fontId, 20) >= maxWidth) {
                        out[lineCount++] = text.substring(lineStart, lastSpace);
                        lineStart = lastSpace + 1;
                    }
                    lastSpace = pos;
                }
            }
            // The final check measures the tail without its last character. Example: if ONE TW
            // already reaches maxWidth, ONE is cut at the space and TWO becomes the last line.
            if (textMeasure.measureWidth(text.substring(lineStart, text.length() - 1), fontId, 20) >= maxWidth) {
                out[lineCount++] = text.substring(lineStart, lastSpace);
                lineStart = lastSpace + 1;
            }
        } else {
            for (int pos = 0; pos < text.length(); pos++) {
                if (text.charAt(pos) == ' ' || text.charAt(pos) == '\n') {
                    if (BunnyCanvas.font.stringWidth(text.substring(lineStart, pos)) >= maxWidth) {
                        out[lineCount++] = text.substring(lineStart, lastSpace);
                        lineStart = lastSpace + 1;
                    } else if (text.charAt(pos) == '\n') {
                        out[lineCount++] = text.substring(lineStart, pos);
                        lineStart = pos + 1;
                    }
                    lastSpace = pos;
                }
            }
            if (BunnyCanvas.font.stringWidth(text.substring(lineStart, text.length() - 1)) >= maxWidth) {
                out[lineCount++] = text.substring(lineStart, lastSpace);
                lineStart = lastSpace + 1;
            }
        }
        // Whatever remains after the last cut becomes the final line, even when it is empty.
        out[lineCount++] = text.substring(lineStart);
        String[] result = new String[lineCount];
        System.arraycopy(out, 0, result, 0, result.length);
        return result;
    }

    /**
     * Title strip 1.5 bitmap lines tall, filled and outlined. Each call advances scrollOffset so a
     * long title scrolls, and the clip is reset afterwards.
     */
    private void drawTitleBar(Graphics graphics, String text) {
        try {
            graphics.setColor(245, 61, 147);
            graphics.fillRect(0, 0, this.screenWidth - 1, TextRenderer.lineHeight + TextRenderer.lineHeight / 2);
            graphics.setColor(247, 221, 102);
            graphics.drawRect(0, 0, this.screenWidth - 1, TextRenderer.lineHeight + TextRenderer.lineHeight / 2);
            this.scrollOffset++;
            this.textRenderer.draw(graphics, text, 2, TextRenderer.lineHeight / 4 + 1, this.screenWidth - 4, 1, 0, this.scrollOffset);
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Draws text centred across the screen on the current frame's Graphics.
     */
    public final void drawCenteredBubble(String text, int y) {
        try {
            this.textRenderer.draw(BunnyCanvas.graphics, text, 0, y, this.screenWidth, 1, 0, this.scrollOffset);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Draws text starting at x, using alignment code 4 of the renderer.
     */
    public final void drawBubbleText(String text, int x, int y) {
        try {
            this.textRenderer.draw(BunnyCanvas.graphics, text, x, y, this.screenWidth, 4, 0, this.scrollOffset);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Fills 50 horizontal strips of 8 px, starting from the start colour and adding the per-strip
     * deltas; with those deltas only red changes, from 233 to 83.
     */
    private void drawBackgroundGradient(Graphics graphics) {
        this.gradCurR = this.gradStartR;
        this.gradCurG = this.gradStartG;
        this.gradCurB = this.gradStartB;
        int row = 0;
        try {
            for (; row < this.gradientSteps; row++) {
                graphics.setColor(this.gradCurR, this.gradCurG, this.gradCurB);
                graphics.fillRect(0, row * this.gradientStripHeight, this.screenWidth, this.gradientStripHeight);
                this.gradCurR += this.gradDeltaR;
                this.gradCurG += this.gradDeltaG;
                this.gradCurB += this.gradDeltaB;
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Runs when the canvas is hidden, and from paint when a wide screen is first seen. During play
     * it opens the pause menu at item 0. On the level intro it skips ahead and starts the level.
     * Otherwise it only stops playback.
     */
    protected final void hideNotify() {
        if (gameActive == 1) {
            MidiPlayer.stopPlayback();
            BunnyCanvas.state[26] = 0;
            BunnyCanvas.state[5] = 15;
            return;
        }
        if (lastState == 18) {
            stopMusic();
            BunnyCanvas.state[10] = 19;
            pauseTicks = 0;
            currentStage = new Level(this, BunnyCanvas.flags[20]);
            currentStage.loadLevel();
            return;
        }
        MidiPlayer.stopPlayback();
    }

    /**
     * When the canvas is shown again during play, stops music and clears every held key flag, so
     * presses from before are not reported. On screens with fadeState 1 the remembered music is
     * queued again.
     */
    protected final void showNotify() {
        if (gameActive == 1) {
            MidiPlayer.stopPlayback();
            keyFireHeld = false;
            keyLeftSoftHeld = false;
            keyNineHeld = false;
            keyStarHeld = false;
            keyRightSoftHeld = false;
            keyUpHeld = false;
            keyDownHeld = false;
            keyRightHeld = false;
            keyLeftHeld = false;
            return;
        }
        if (fadeState == 1) {
            playPendingSound();
        }
    }
}
