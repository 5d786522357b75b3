/*
 * Runs a side-scrolling fighting game. A thread started by the constructor ticks timers every 65
 * ms and paints synchronously, paint draws the screen named by the static currentScreen code, and
 * keyPressed routes keys by that code and, in play, by inputMode. Each play frame (drawGameScreen)
 * draws the map, spawns waves (updateSpawns), runs enemy AI, hits and depth-ordered drawing
 * (drawMonsters), then the HUD, dialogs and stage transitions. The loop thread and the key
 * callbacks share fields and static flags without locking. RecordStores hold the save, an
 * activation count and a payment record, and the constructor needs two '|'-separated codes in
 * /sms.txt.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends MainCanvas implements Runnable {
    /**
     * Opened through platformRequest by main menu entry 6; the application is then destroyed
     * whether or not the request succeeds, because notifyDestroyed sits in a finally block.
     */
    private String siteUrl = "http://wap.portal.example/";
    /**
     * When false, drawGameScreen draws only the yes/no box of drawMessageBox instead of play.
     * drawMonsters clears it when the hero's lives reach 0 (menuMode 2), and drawEffects clears it
     * when the payment record shows nothing paid after a stage (menuMode 3).
     */
    private boolean inGame = true;
    /**
     * Selects the title and text of the yes/no boxes: 1 for the activation gate on screen 119, 2
     * after the last life is lost, 3 when a stage is not paid for.
     */
    private int menuMode;
    private int menuStep;
    /**
     * While true, main menu entries 0 and 1 both lead to the activation gate (screen 119) instead
     * of starting play or opening the purchase screen directly.
     */
    private boolean demoMode = true;
    public boolean locked;
    public ResourceLoader gameState;
    /**
     * Activation count read at construction from the first int of record 1 in store "jckb111", and
     * written back there by saveRoleRecord. Screen 119 lets play start once it reaches
     * requiredCount.
     */
    public int roleCount;
    /**
     * Threshold that screen 119 compares roleCount against; with the initial 2, counts 0 and 1
     * keep the gate shut and pick promptTextB and promptTextA respectively.
     */
    public int requiredCount = 2;
    /**
     * shortCode takes codeArray[1] and premiumCode takes codeArray[0] in the constructor,
     * replacing these initial values before anything reads them.
     */
    public String shortCode = "YOUR_SMS_NUMBER";
    public String premiumCode = "YOUR_SERVICE_ID";
    private int highlightLine;
    /**
     * The yes/no boxes lay out on this fixed 240 by 320 area whatever the real screen size is.
     * Their text wraps at 240 - 70 = 170 px, and the softkey labels sit at the bottom corners of
     * this area.
     */
    private int screenWidth2 = 240;
    private int screenHeight2 = 320;
    private String[] textLines;
    /**
     * Shown on screen 119 when roleCount is 1; promptTextB below is shown when it is 0. Both go
     * through wrapText, so a '&' or newline inside them would start a new line and '&' would also
     * move the red highlight.
     */
    private String promptTextA =
        "\u6fc0\u6d3b\u6e38\u620f\uff0c\u6536\u8d394\u5143\uff0c2\u5143/\u6761\uff0c\u51712\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff0c\u4ed8\u8d39\u540e\u7ec8\u8eab\u514d\u8d39\u3002\u5ba2\u670d\u7535\u8bdd02000000000";
    private String promptTextB =
        "\u6fc0\u6d3b\u6e38\u620f\uff0c\u6536\u8d394\u5143\uff0c2\u5143/\u6761\uff0c\u51712\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff0c\u4ed8\u8d39\u540e\u7ec8\u8eab\u514d\u8d39\u3002\u5ba2\u670d\u7535\u8bdd02000000000";
    /**
     * Text of the menuMode 2 yes/no box, which appears when the hero's last life is lost.
     */
    private String helpTextReactivate = "\u6536\u8d392\u5143\uff0c2\u5143/\u6761\uff0c\u51711\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u5ba2\u670d\u7535\u8bdd02000000000";
    /**
     * Text of the menuMode 3 yes/no box, which appears when drawEffects finds the stage unpaid
     * after the results screen.
     */
    private String stageHelpText = "\u6536\u8d392\u5143\uff0c2\u5143/\u6761\uff0c\u51711\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u5ba2\u670d\u7535\u8bdd02000000000";
    /**
     * Replaced in the constructor by the pieces of /sms.txt, so this two-element initial array is
     * discarded.
     */
    private String[] codeArray = new String[2];
    /**
     * Must be true for key 6 on screen 119 to start the activation task thread.
     */
    boolean sfxEnabled = true;
    /**
     * When set, the next drawMessageBox call gives the hero 3 lives, returns to play and drops the
     * cached box text, then clears the flag.
     */
    boolean resetScreen;
    /**
     * Font.getFont(64, 0, 8) is the MIDP proportional face, plain style, small size. wrapText
     * measures with this font, so it must stay the font the yes/no boxes draw in or lines would
     * overflow.
     */
    private static Font menuFont = Font.getFont(64, 0, 8);
    /**
     * Starts at 2 and is not lowered by drawMessageBox, so the box is drawn while play is off.
     */
    private int dialogState = 2;
    /**
     * When true, the next play frame loads any missing play images, restarts the hero for levelNo
     * and loads its sprites, then clears the flag. A new game and each stage clear set it again.
     */
    private boolean needInit = true;
    /**
     * Set when leaving play from screen 9 to the main menu. Entry 0 then shows the last
     * mainMenuItems string and, when chosen, returns to play without resetting the level; choosing
     * it clears the flag.
     */
    private boolean skipPending = false;
    private boolean scrolling = false;
    /**
     * Screen code shared by paint, run and keyPressed: -1 sound prompt, 0 logos, 1 main menu, 2
     * play, 4 and 5 help pages, 6 quit, 9 and 12 prompts with a progress bar, 13 music setting, 14
     * save, 15 splash, 16 intro dialog, 17 interrupted, 18 purchase, 119 activation gate.
     */
    public static byte currentScreen = 0;
    /**
     * Screen that a key on screen 17 returns to, and that screen 18 returns to after a successful
     * purchase.
     */
    public static byte previousScreen = 2;
    /**
     * Routes play-screen keys: 0 to reactToInput, 1 to the item bar handling, 2 to handleMenuKey
     * for the open list dialog, 3 to advanceMenu.
     */
    private int inputMode = 0;
    /**
     * Number of menuImages slots that clearMenuImages nulls; it must match that array's length of
     * 6.
     */
    private static byte imageCount = 6;
    /**
     * Main menu art: slot 0 the centred title, 1 the image drawn at full width, 2 the image
     * scrolled as two side-by-side copies, 3 a strip of 23 px cells, 4 and 5 animated strips.
     * initMenuImages reloads them whenever slot 0 is null.
     */
    private static Image[] menuImages = new Image[6];
    private Image logoImage1 = null;
    private Image logoImage2 = null;
    private Image logoImage3 = null;
    /**
     * sendOk and sendDone keep the last checkPurchase outcome on screen 18: result 1 sets both
     * true, result 2 sets sendDone true and sendOk false.
     */
    private boolean sendOk = false;
    private boolean sendDone = false;
    /**
     * smsPoints is the number of paid messages and smsNeeded the number required for purchaseType,
     * both loaded from the payment record by loadSmsRecord; drawSmsPrompt resets smsNeeded to 2, 1
     * or 1 for types 11, 12 and 13.
     */
    private int smsPoints = 0;
    private int smsNeeded = 0;
    /**
     * Purchase kind shown on screen 18 and checked after each stage: type 11 needs two paid
     * messages, 12 and 13 one each, and a completed 12 restores 3 hero lives.
     */
    private int purchaseType = 11;
    /**
     * Per-type paid counts that checkPurchase writes into bytes 1, 3 and 5 of the payment record.
     */
    private int purchase11 = 0;
    private int purchase12 = 0;
    private int purchase13 = 0;
    private boolean spareFlag = false;
    private static byte optionCount = 4;
    /**
     * Slot 0 holds the hero sheet /shengP1 passed to player.drawSprite; it is loaded on the first
     * play frame.
     */
    private static Image[] shengImages = new Image[4];
    private static byte uiCount = 4;
    /**
     * Play UI images: 0 the slash effect handed to hit checks, 1 the digit strip for
     * drawImageDigits, 2 the HUD sheet, 3 the icon drawn at both bottom corners of several
     * screens.
     */
    private static Image[] uiImages = new Image[4];
    private static byte entityCount = 2;
    /**
     * Slot 0 (/ex1) is drawn as the two drifting objects on level 1; slot 1 (/Entity) is the sheet
     * for npcType 11 sprites.
     */
    private static Image[] entityImages = new Image[2];
    private static byte cursorCount = 6;
    private boolean showMenu;
    private int menuAction;
    private int menuItemIndex;
    private int messageIndex;
    /**
     * Seven dialog portraits, /head0 to /head6, indexed by the portrait arrays below.
     */
    private Image[] headImages;
    /**
     * Portrait per intro dialog entry, indexed by menuItemIndex: -1 draws none, 0 draws at the
     * left edge, any other index at the right edge. Each portrait array must be at least as long
     * as its dialogue array, since both are indexed together.
     */
    private byte[] introPortraits = {5, 0, 5, 0, 5, -1, 0, 5, 0, -1, 0, -1};
    /**
     * All zero, so every stage-start dialog entry draws headImages[0] at the left edge.
     */
    private byte[] stageStartPortraits = new byte[3];
    private byte[] stageBossPortraits = {4, 0, 4, 0, 4, 0};
    private byte[] warriorChallengePortraits = {4, 0, 4, 0, 4, 4, 0};
    private byte[] airDemonPortraits = {2, 0, 2, 0};
    private byte[] airDemonEndPortraits = {2, 0, 2, 0};
    private byte[] seaDemonPortraits = {0, 1, 1, 0, 1};
    private byte[] dragonLordPortraits = {0, 2, 3, 1, 4, 3};
    private byte[] dragonKingPortraits = {3, 0, 3, 0, 3};
    private byte[] soulPortraits = {3, 0};
    /**
     * One flag per dialog page 0 to 9, set to 1 by advanceMenu when the page ends. drawGameScreen
     * and drawEffects trigger a page only while its flag is 0 or less, so a finished page is not
     * triggered again, and drawMenuPage hides a page whose flag is set.
     */
    private byte[] menuCounters = new byte[10];
    /**
     * Set once per level 1 to 3 when the map scroll state reaches 0 or above; handleMenuKey lets
     * the matching manual entry open only after this.
     */
    private boolean hasManual1;
    private boolean hasManual2;
    private boolean hasManual3;
    /**
     * Values 1 to 3 pick secretManualHints[helpKind - 1] for the manual text drawHud shows while
     * helpOpen is set.
     */
    private int helpKind;
    private boolean helpOpen;
    /**
     * Shows the obtained-manual panel in play; the next key passed to reactToInput clears it.
     */
    private boolean itemNotice;
    /**
     * Runs the bottom ticker of skillKeyControlHints in drawGameScreen. It stops after one pass of
     * a hint, and run starts it again after 500 idle ticks.
     */
    private boolean scrollNotice;
    /**
     * Ticker x position, moved left 3 px per frame from the right edge.
     */
    private int scrollX;
    private int scrollIndex;
    /**
     * Play ticks counted while the ticker is off; at 500 ticks, about 500 x 65 ms = 32.5 s, the
     * ticker starts again.
     */
    private int idleTicks;
    /**
     * True until the player advances past the first tutorial hint; while true, a play frame with
     * no fade running starts the tutorial.
     */
    private boolean firstRun;
    /**
     * While true, the hero is held in state 2 frame 0 each frame and drawMessageLine shows
     * basicKeyControlHints[messageIndex].
     */
    private boolean tutorialActive;
    private int tutorialTicks;
    /**
     * Background music shared by all screens; keyPressed starts it when music is on, and
     * hideNotify and the music screen stop it.
     */
    public static MidiPlayer bgm;
    /**
     * Selection marker image, loaded on first use by the item bar or the list menus.
     */
    private Image choPointImage = null;
    private Image menuToolImage = null;
    /**
     * Image /DiaImg used for the item bar's side pieces and handed to UiPainter.setupImages.
     */
    private Image dialogImage = null;
    /**
     * Sheet for the current enemy type, swapped by loadNpcImage when a wave starts.
     */
    private Image npcImage = null;
    /**
     * Open list dialog during play: 0 none, 1 pause list, 2 item list, 3 manual list.
     */
    private byte dialogKind = 0;
    /**
     * Current stage, 1 to 4; it selects the map image, the walk band, the spawn table, the stage
     * texts and the closing dialog page.
     */
    private int levelNo = 1;
    /**
     * Chosen on the sound prompt or the music screen; keyPressed starts bgm whenever a key leaves
     * it set.
     */
    private boolean musicOn = false;
    private boolean pauseMenu = false;
    /**
     * Logo sequence length: 1 shows /logo1 then goes to the sound prompt, 2 and 3 show two or
     * three logos and go straight to the splash, skipping the sound prompt.
     */
    private int logoStage = 1;
    /**
     * Vertical band the hero walks in, set by updateLayout from the screen height and level.
     * Enemies on the ground are clamped to it and item drops are kept inside it.
     */
    public static int heroMinY = 0;
    public static int heroMaxY = 0;
    /**
     * Continues left for screen 12, separate from the hero's own lives. Key 7 there spends one,
     * and at 0 it returns to the menu and refills to 2.
     */
    private int lives = 2;
    /**
     * First visible line on the help screens; it wraps to 0 past the end and to the last line
     * below 0.
     */
    private int helpScroll;
    /**
     * List window for handleMenuKey and the list menus: listTop is the first entry shown, listSize
     * how many show, listCursor the row within the window, and listEdge whether the cursor hit a
     * window edge so the window must scroll.
     */
    private int listTop;
    private int listSize = 4;
    private int listCursor;
    private boolean listEdge = false;
    /**
     * Shared generator for enemy wave layout and item drops.
     */
    private Random random;
    /**
     * Live enemies as Npc objects; coins holds dropped items as FrameInfo, using offsetX and
     * offsetY as the position and index as the item slot.
     */
    private Vector sprites;
    private Vector coins;
    /**
     * bigFont is the default face, plain, small. charWidthAvg is the width of one sample glyph in
     * it and serves as the unit for most text layout in this class.
     */
    public static Font bigFont;
    public static int charWidthAvg;
    private static int bigFontHeight;
    /**
     * Logo timer: run adds 2 per tick and a fire key adds 20; the logo stages compare it against
     * 20, 35, 40 and 60.
     */
    private int logoTicks;
    /**
     * Map scroll states at which a type-11 Npc enters from the right at heroMinY; spawnIndex is
     * the next one to wait for and is reset when a level loads.
     */
    private int[] spawnSteps = {-10, -50, -90, -140};
    private int spawnIndex = 0;
    private ScrollingMap levelView;
    private Hero player;
    private Animation splash;
    private Thread loopThread;
    /**
     * Scratch references reused in turn by the sprite loops of several methods.
     */
    private Npc currentSprite = new Npc();
    private Npc otherSprite = new Npc();
    /**
     * Holds 18 when play was interrupted on the purchase screen, else -1; it picks where screen 17
     * returns.
     */
    private int pendingScreen = -1;
    /**
     * Frame counter cycling 0 to 10 that tints the text on screens 9 and 12.
     */
    private int flashTicks = 0;
    /**
     * Number of sprites drawn before the hero, from the depth pass in drawMonsters.
     */
    private int heroDrawIndex = 0;
    /**
     * Two level-1 background objects: bgX1/bgY and bgX2/bgY2 drift left and bob in opposite
     * directions, and bgDown picks which way bgY moves.
     */
    private int bgX1 = 250;
    private int bgY = screenHeight - 50;
    private int bgX2 = 260;
    private int bgY2 = (screenHeight >> 1) - 46;
    private boolean bgDown = false;
    /**
     * Stage title card (fadeIn) and wipe (fadeOut) state, static so reactToInput, loadLevel and
     * paint read the same flags; fadeCount counts title-card frames.
     */
    private static int fadeCount = 0;
    private static boolean fadeIn;
    private static boolean fadeOut;
    /**
     * Wipe progress, 0 to 20 in steps of 4.
     */
    private int fadeOffset = 0;
    /**
     * Item bar layout and timing: panelTicks counts frames since the last key and closes the bar
     * at 80, and panelSlide slides it down 2 px per frame up to 18.
     */
    private int panelY = 0;
    private boolean panelOpen = false;
    private int panelTicks = 0;
    private byte panelSlide = 0;
    /**
     * Item slot 0 to 9 under the marker; it also picks the effect text shown after use.
     */
    private int selectedSlot = 0;
    /**
     * Speed of the first enemy when the slow effect began, given back to every enemy when it ends.
     */
    private int savedSpeed = 0;
    private int panelX = 0;
    private int panelTop = 0;
    private int panelWidth = 0;
    private int panelHeightMark = 0;
    /**
     * First item slot shown in the bar; it stays within 0 to 10 - visibleSlots.
     */
    private int slotOffset = 0;
    /**
     * Slots shown in the bar: 10, 8 or 5 depending on screen width.
     */
    private int visibleSlots = 10;
    /**
     * Stage-clear wipe, set by updateSpawns when the last wave is beaten; shakeOffset goes from 16
     * to 0 in steps of 2, so the wipe takes 8 frames.
     */
    private boolean shake = false;
    private int shakeOffset = 16;
    /**
     * Results screen after the stage-clear wipe; deathTicks counts its frames up to 200.
     */
    private boolean deathFade = false;
    private int deathTicks = 0;
    /**
     * Counters shown on the results screen, each rising by 1 per frame toward the hero's health,
     * energy and score.
     */
    private int shownHealth = 0;
    private int shownEnergy = 0;
    private int shownScore = 0;
    /**
     * endScroll scrolls the last stage's ending text; creditsY cycles from 80 down to -120.
     */
    private int endScroll = 0;
    private int creditsY = 80;
    /**
     * Stage progress for the bars on screens 9 and 12: |minOffset / 20|, drawn as hpBarLength x 10
     * px.
     */
    private int hpBarLength = 0;
    /**
     * Wave state: spawnReady allows the next wave when the map reaches minOffset, spawnPending
     * marks a wave in progress, and hasEnemies is recomputed each frame from live enemies below
     * type 10.
     */
    private boolean spawnPending = false;
    private boolean hasEnemies = false;
    private FrameInfo coinTemp = null;
    private boolean spawnReady = true;
    /**
     * HUD anchors; drawHud resets them every frame to 0, 0 and 140, 8.
     */
    private int hudX = 10;
    private int hudY = 5;
    private int hudStripX = 30;
    private int hudStripY = 10;
    /**
     * lastKey is the mapped code of the latest key; keyState hands a screen-18 key to run, which
     * clears it when acting so one press makes one attempt; keyRepeat counts frames the purchase
     * result has been shown.
     */
    private int lastKey = 0;
    private int keyState = 0;
    private int keyRepeat = 0;
    /**
     * Item effects from slots 3 to 9, each with a tick counter below that run advances and that
     * ends the effect at 200, 400 or 600 ticks; the public ones can be read from other classes.
     */
    private static boolean speedEffect = false;
    private static boolean strengthEffect = false;
    public static boolean invincibleEffect = false;
    public static boolean poisonEffect = false;
    public static boolean freezeEffect = false;
    private static boolean slowEffect = false;
    public static boolean sorrowEffect = false;
    private int speedEffectTicks = 0;
    private int strengthEffectTicks = 0;
    private int invincibleEffectTicks = 0;
    private int poisonEffectTicks = 0;
    private int freezeEffectTicks = 0;
    private int slowEffectTicks = 0;
    private int sorrowEffectTicks = 0;
    private boolean flagC = false;
    private int timerD = 0;
    /**
     * Frames the effect text has been shown after an item use, up to 10.
     */
    private int effectTextTicks = 0;
    /**
     * Set when an item is used; drawGameScreen then shows effectDescriptions[selectedSlot] for 11
     * frames.
     */
    private boolean coinFlash = false;
    /**
     * Path of the loaded enemy sheet, compared so that loadNpcImage skips reloading the same one.
     */
    private String npcName = "";
    /**
     * Strip of item icons, one 14 px cell per slot, used by the bar, the item list and dropped
     * items.
     */
    private Image itemImage = null;
    /**
     * Pickup notice: coinKind is the slot just picked up and coinTicks counts the 11 frames it is
     * shown.
     */
    private boolean coinShown = false;
    private byte coinKind;
    private int coinTicks = 0;
    /**
     * Main menu animation: cloudX1 and cloudX2 are the two copies of the scrolling image,
     * menuBaseY the vertical centre everything is placed from, and menuSelect the entry shown.
     */
    private int cloudX1;
    private int cloudX2;
    private int menuBaseY;
    private int menuSelect = 0;
    /**
     * Black curtains above menuSlideY and below menuSlideEnd; both start at mid-screen and open 8
     * px per frame, and selection waits until menuSlideY is 20 or less.
     */
    private int menuSlideY;
    private int menuSlideEnd;
    /**
     * Frame counters of the menu animations and the scroll bar colour.
     */
    private int cloudTick = 0;
    private int cloudFrame = 0;
    private int grassTick = 0;
    private int grassX = 10;
    private int barFrame = 0;
    private int barTick = 0;
    private int scrollFrame = 0;
    /**
     * Record store name for the saved game written by saveGame.
     */
    private String saveName = "\u90aa\u9f99\u4e4b\u604b\u5b58\u50a8";
    /**
     * Set by a successful saveGame; drawStageIntro shows the saved notice on frames 16 to 20 after
     * it.
     */
    private boolean saved = false;
    private int savedTicks = 0;
    /**
     * Name of the RecordStore holding the seven-byte payment record.
     */
    private String roleRecordName = "\u90aa\u9f99\u4e4b\u6012\u6536\u8d39";
    /**
     * Number of the last enemy sheet requested, passed to each new wave Npc.
     */
    private int stageNo = 1;
    /**
     * Frames since the extra intro portrait appeared; it moves the portrait 2 px right and 4 px up
     * per frame.
     */
    private int idleFrame = 0;
    /**
     * Lines of the dialog or hint drawn last. advanceMenu, reactToInput and handleMenuKey read its
     * length, so a dialog must be painted before keys act on it.
     */
    private String[] wrappedLines = null;
    private int lineScroll = 1;
    private int tutorialLineScroll = 1;

    /**
     * Reads /sms.txt byte by byte into a buffer and decodes it as UTF-8. Any exception, including
     * the one from a missing resource, is printed and the empty string is returned instead.
     */
    private String loadSmsText() {
        String smsText = "";
        try {
            InputStream in = this.getClass().getResourceAsStream("/sms.txt");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int ch;
            while ((ch = in.read()) != -1) {
                out.write(ch);
            }
            in.close();
            smsText = new String(out.toByteArray(), "UTF-8");
            out.close();
            return smsText;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return smsText;
    }

    /**
     * Stores roleCount and then a 0 as two ints in record 1 of store "jckb111", adding the record
     * when the store is empty. Failures are only logged.
     */
    public final void saveRoleRecord() {
        try {
            RecordStore rs = RecordStore.openRecordStore("jckb111", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(this.roleCount);
            dos.writeInt(0);
            byte[] data = baos.toByteArray();
            // Record IDs in a new store start at 1, so the first added record is the one that
            // setRecord(1, ...) here and getRecord(1) in the constructor use.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            baos.close();
            rs.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("Can't save Role RMS");
        }
    }

    // Splits text into lines; '&' marks the line to highlight.
    private String[] wrapText(String text, int maxWidth) {
        int start = 0;
        int w = 0;
        int counter = 0;
        Vector v = new Vector();
        // Appending a newline makes the final segment end with a break, so it is emitted like the
        // others.
        String temp = new StringBuffer(String.valueOf(text)).append('\n').toString();
        for (int i = 0; i < temp.length(); ++i) {
            // A break comes when the running width reaches maxWidth, or on a '&' or newline.
            // Example with 12 px glyphs and maxWidth 170: after 14 glyphs w is 168, the 15th
            // brings it to 180, so the line gets the first 14 glyphs and the 15th starts the next
            // line.
            if ((w += menuFont.charWidth(temp.charAt(i))) >= maxWidth || temp.charAt(i) == '&' || temp.charAt(i) == '\n') {
                v.addElement(temp.substring(start, i));
                // For a width break the breaking glyph starts the next line; for a marker the
                // start moves past it, so markers are never drawn.
                start = i;
                if (temp.charAt(i) == '\n') {
                    ++start;
                }
                if (temp.charAt(i) == '&') {
                    ++start;
                    // Records the index of the line just emitted, which is the text before the
                    // '&'.
                    this.highlightLine = counter;
                }
                ++counter;
                // The glyph at i is not counted into the new line's width.
                w = 0;
            }
        }
        String[] result = new String[v.size()];
        for (int i = 0; i < v.size(); ++i) {
            result[i] = (String) v.elementAt(i);
        }
        return result;
    }

    /**
     * Draws the yes/no box shown while inGame is false; keys 6 and 7 on screen 2 answer it. Title
     * and text follow menuMode 2 or 3; any other mode draws whatever textLines already holds.
     */
    private void drawMessageBox(Graphics graphics) {
        if (this.resetScreen) {
            this.player.lives = 3;
            this.inGame = true;
            this.textLines = null;
            this.resetScreen = false;
        }
        if (this.dialogState > 0) {
            graphics.setFont(menuFont);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(0xFFFFFF);
            // Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, placing the two softkey labels
            // in the bottom corners; 17 is TOP|HCENTER.
            graphics.drawString("\u662f", 2, this.screenHeight2 - 1, 36);
            graphics.drawString("\u5426", this.screenWidth2 - 1, this.screenHeight2 - 1, 40);
            graphics.setColor(65535);
            if (this.menuMode == 2) {
                graphics.drawString("\u590d\u6d3b(+3\u6761\u547d)", this.screenWidth2 / 2, 10, 17);
                // Rewrapped on each frame, and wrapText also updates highlightLine.
                this.textLines = this.wrapText(this.helpTextReactivate, this.screenWidth2 - 70);
            } else if (this.menuMode == 3) {
                graphics.drawString("\u6fc0\u6d3b\u5173\u5361", this.screenWidth2 / 2, 10, 17);
                this.textLines = this.wrapText(this.stageHelpText, this.screenWidth2 - 70);
            }
            graphics.setColor(0xFFFFFF);
            for (int i = 0; i < this.textLines.length; ++i) {
                // The colour is not set back afterwards, so every line from the highlighted one on
                // is red.
                if (i == this.highlightLine && i != 0) {
                    graphics.setColor(0xFF0000);
                }
                graphics.drawString(this.textLines[i], this.screenWidth2 >> 1, 50 + i * menuFont.getHeight(), 17);
            }
            graphics.setColor(0xFFFF00);
            // Each pass draws one row of two triangles centred at x = (240 - 16) / 2 = 112: rows
            // shrink from 8 px to 0, downward from y = 310 for the lower one and upward from y =
            // 305 for the upper one.
            for (int i = 0; i < 5; ++i) {
                graphics.drawLine((this.screenWidth2 - 16) / 2 + i, this.screenHeight2 - 10 + i, (this.screenWidth2 - 16) / 2 + 8 - i, this.screenHeight2 - 10 + i);
                graphics.drawLine((this.screenWidth2 - 16) / 2 + i, this.screenHeight2 - 15 - i, (this.screenWidth2 - 16) / 2 + 8 - i, this.screenHeight2 - 15 - i);
            }
        }
    }

    /**
     * Order matters: fonts and layout first, then the sprite lists, map and hero; the payment and
     * activation records and the /sms.txt codes are read before the images; the loop thread starts
     * last so run sees every field set.
     */
    public GameCanvas() {
        this.setFullScreenMode(true);
        this.updateLayout();
        bigFont = Font.getFont(0, 0, 8);
        // Width of one sample glyph, the unit most text layout in this class is measured in.
        charWidthAvg = bigFont.stringWidth("\u4e8e");
        bigFontHeight = bigFont.getHeight();
        this.sprites = new Vector();
        this.levelView = new ScrollingMap();
        this.player = new Hero();
        this.random = new Random();
        this.coins = new Vector();
        this.splash = new Animation(1, null);
        // Drops any menu art so initMenuImages reloads it when the menu is first drawn.
        clearMenuImages();
        this.showMenu = true;
        this.menuItemIndex = 0;
        // Seven slots for /head0 to /head6.
        this.headImages = new Image[7];
        this.scrolling = false;
        this.hasManual1 = false;
        this.hasManual2 = false;
        this.hasManual3 = false;
        this.helpOpen = false;
        this.itemNotice = false;
        this.firstRun = true;
        this.scrollNotice = false;
        this.tutorialActive = false;
        this.tutorialTicks = 0;
        // Loads smsPoints and smsNeeded for type 11, or 0 paid and 2 needed when no payment record
        // exists yet.
        this.loadSmsRecord(11);
        // sms.txt holds the service codes separated by '|'
        String smsText = this.loadSmsText();
        String separator = "|";
        String rest = smsText;
        String[] codes;
        if (smsText != null) {
            Vector parts = new Vector();
            // Splits on every '|': "A|B" gives A and then the remainder B; a trailing '|' leaves
            // an empty remainder, which is skipped, while "A||B" keeps an empty middle piece.
            for (; rest.indexOf(separator) != -1; rest = rest.substring(rest.indexOf(separator) + 1, rest.length())) {
                parts.addElement(rest.substring(0, rest.indexOf(separator)));
            }
            if (rest.length() > 0) {
                parts.addElement(rest);
            }
            // An empty file gives no pieces, so codes stays null.
            if (parts.size() == 0) {
                codes = null;
            } else {
                String[] found = new String[parts.size()];
                for (int i = 0; i < found.length; ++i) {
                    found[i] = (String) parts.elementAt(i);
                }
                codes = found;
            }
        } else {
            codes = null;
        }
        this.codeArray = codes;
        // premiumCode takes the first piece and shortCode the second.
        this.premiumCode = this.codeArray[0];
        this.shortCode = this.codeArray[1];
        this.loadSmsText();
        try {
            // Opens the activation store, creating it when missing, and reads roleCount from the
            // first int of record 1; the second int is not read. A failure leaves roleCount at 0.
            RecordStore rs = RecordStore.openRecordStore("jckb111", true);
            if (rs.getNumRecords() > 0) {
                ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
                DataInputStream dis = new DataInputStream(bais);
                this.roleCount = dis.readInt();
                dis.close();
                bais.close();
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("Can't load Role RMS");
        }
        // Image load failures are swallowed; the slot that failed stays null and the later loads
        // of the same block are not tried.
        try {
            if (this.dialogImage == null) {
                this.dialogImage = DrawUtil.loadPng("/DiaImg");
            }
            if (uiImages[3] == null) {
                uiImages[3] = DrawUtil.loadPng("/ok");
            }
            for (int i = 0; i < 7; ++i) {
                this.headImages[i] = DrawUtil.loadPng(new StringBuffer("/head").append(i).toString());
            }
            // UiPainter.setupImages receives the dialog background path and the dialog image just
            // loaded.
            UiPainter.setupImages("/DiaImgBack", this.dialogImage);
        } catch (Exception exception) {
        }
        // Created here but started only from key handlers while music is on.
        bgm = new MidiPlayer("/green.mid");
        this.loopThread = new Thread(this);
        // run works on this new thread, while paint and key events keep arriving on the system
        // thread alongside it.
        this.loopThread.start();
    }

    public final void showNotify() {
    }

    /**
     * Called when the canvas is hidden, for example by an incoming call. It moves to screen 17,
     * remembering where to return, and stops the music; screens 17 and 119 and the yes/no box
     * state (inGame false) are left as they are.
     */
    public final void hideNotify() {
        if (currentScreen != 17 && GameApp.instance.canvas != null && currentScreen != 119 && this.inGame) {
            // On the purchase screen previousScreen is kept as the screen the purchase returns to,
            // and pendingScreen = 18 makes screen 17 resume the purchase instead.
            if (currentScreen != 18) {
                previousScreen = currentScreen;
                this.pendingScreen = -1;
            } else {
                this.pendingScreen = currentScreen;
            }
            currentScreen = 17;
            bgm.stop();
        }
    }

    /**
     * Sets the hero's walk band heroMinY to heroMaxY for levelNo from the screen height band:
     * 201-259, 121-139, 151-169 or above 300. Example: height 320 on level 2 gives 205 to 280.
     * Heights outside these bands, and levels outside 1 to 4, keep the previous values.
     */
    private void updateLayout() {
        if (screenHeight > 200 && screenHeight < 260) {
            switch (this.levelNo) {
                case 1:
                    heroMinY = 135;
                    heroMaxY = screenHeight - 28;
                    break;
                case 2:
                    heroMinY = 105;
                    heroMaxY = screenHeight - 30;
                    break;
                case 3:
                    heroMinY = 105;
                    heroMaxY = screenHeight - 30;
                    break;
                case 4:
                    heroMinY = 105;
                    heroMaxY = screenHeight - 30;
                    break;
            }
        }
        if (screenHeight > 120 && screenHeight < 140) {
            switch (this.levelNo) {
                case 1:
                    heroMinY = 90;
                    heroMaxY = screenHeight - 5;
                    break;
                case 2:
                    heroMinY = 90;
                    heroMaxY = screenHeight - 5;
                    break;
                case 3:
                    heroMinY = 60;
                    heroMaxY = (screenHeight >> 1) + 20;
                    break;
                case 4:
                    heroMinY = 90;
                    heroMaxY = screenHeight - 5;
                    break;
            }
        }
        if (screenHeight > 300) {
            switch (this.levelNo) {
                case 1:
                    heroMinY = 245;
                    heroMaxY = screenHeight - 40;
                    break;
                case 2:
                    heroMinY = 205;
                    heroMaxY = screenHeight - 40;
                    break;
                case 3:
                    heroMinY = 215;
                    heroMaxY = screenHeight - 40;
                    break;
                case 4:
                    heroMinY = 195;
                    heroMaxY = screenHeight - 40;
                    break;
            }
        }
        if (screenHeight > 150 && screenHeight < 170) {
            switch (this.levelNo) {
                case 1:
                    heroMinY = 116;
                    heroMaxY = screenHeight - 15;
                    break;
                case 2:
                    heroMinY = 80;
                    heroMaxY = screenHeight - 25;
                    break;
                case 3:
                    heroMinY = 63;
                    heroMaxY = screenHeight - 60;
                    break;
                case 4:
                    heroMinY = 116;
                    heroMaxY = screenHeight - 15;
                    break;
            }
        }
    }

    /**
     * Switches to level n. The map is reloaded here only when one was loaded before; on a fresh
     * start mapImage is null and the needInit path of drawGameScreen loads it instead.
     */
    private void loadLevel(int level) {
        this.levelNo = level;
        // Unless both fade flags are set, levels after the first start the bottom hint ticker from
        // the right edge.
        if ((!fadeIn || !fadeOut) && this.levelNo != 1) {
            this.scrollNotice = true;
            this.scrollX = screenWidth;
        }
        this.scrollIndex = 0;
        if (this.levelView.mapImage != null) {
            this.levelView.mapImage = null;
            try {
                // startLevel runs before the new map loads; an exception anywhere in this block is
                // logged and leaves the remaining resets undone.
                this.player.startLevel(this.levelNo);
                this.levelView.mapImage = DrawUtil.loadPng(new StringBuffer("/map").append(this.levelNo).toString());
                // minOffset is the scroll position of the first wave, so updateSpawns spawns it
                // when the map gets there.
                ScrollingMap.minOffset = this.levelView.startX;
                ScrollingMap.scrollState = 0;
                this.spawnIndex = 0;
                this.levelView.offsetX = 0;
                this.levelView.offsetX2 = this.levelView.mapImage.getWidth();
                this.updateLayout();
                this.menuItemIndex = 0;
                // Enemies and dropped items of the old level are discarded.
                this.sprites.removeAllElements();
                this.coins.removeAllElements();
            } catch (Exception e) {
                System.out.println("reLevel Error!!");
            }
        }
    }

    /**
     * Draws the screen selected by currentScreen. Some cases also change currentScreen while
     * painting, so those switches show from the next frame.
     */
    public final void paint(Graphics g) {
        g.setFont(bigFont);
        switch (currentScreen) {
            case -1: {
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                UiPainter.drawFrame(g, 0, 0, screenWidth, screenHeight, false);
                g.setColor(0);
                g.setClip(0, 0, screenWidth, screenHeight);
                // Centres by glyph count: (screenWidth - length x charWidthAvg) >> 1, since
                // subtraction binds tighter than the shift. With width 240, six 12 px glyphs give
                // (240 - 72) >> 1 = 84.
                DrawUtil.drawShadowText(g, GameStrings.promptMessages[0], screenWidth - GameStrings.promptMessages[0].length() * charWidthAvg >> 1, screenHeight >> 1, 2792952, 3035808, 16777215);
                DrawUtil.drawShadowText(g, GameStrings.promptMessages[1], glyphWidth, screenHeight - lineHeight, 2792952, 3035808, 16777215);
                DrawUtil.drawShadowText(g, GameStrings.promptMessages[2], screenWidth - lineHeight, screenHeight - lineHeight, 2792952, 3035808, 16777215);
                return;
            }
            case 0: {
                // Loads the logos for logoStage once; they are dropped again when the sequence
                // ends.
                this.initLogoImages();
                g.setColor(-1);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.fillRect(0, 0, screenWidth, screenHeight);
                if (currentScreen == 0) {
                    int logoX;
                    int logoY;
                    switch (this.logoStage) {
                        case 0:
                            g.setColor(-1);
                            g.setClip(0, 0, screenWidth, screenHeight);
                            g.fillRect(0, 0, screenWidth, screenHeight);
                            currentScreen = 15;
                            return;
                        case 1:
                            g.setColor(0xFFFFFF);
                            // logoTicks rises by 2 per loop tick, so the first logo stays about 17
                            // ticks, a little over a second at 65 ms each, before the sound
                            // prompt.
                            if (this.logoTicks < 35 && this.logoTicks > 0) {
                                // Centres the image: half the screen minus half the image on each
                                // axis.
                                logoX = (screenWidth >> 1) - (this.logoImage1.getWidth() >> 1);
                                logoY = (screenHeight >> 1) - (this.logoImage1.getHeight() >> 1);
                                g.drawImage(this.logoImage1, logoX, logoY, 0);
                                return;
                            }
                            if (this.logoTicks >= 35) {
                                currentScreen = -1;
                                this.logoTicks = 0;
                                this.logoImage1 = null;
                                this.logoImage2 = null;
                                this.logoImage3 = null;
                                return;
                            }
                            break;
                        case 2:
                            // Stages 2 and 3 show each logo for 20 units of logoTicks and then go
                            // straight to the splash (screen 15).
                            if (this.logoTicks < 20 && this.logoTicks > 0) {
                                logoX = (screenWidth >> 1) - (this.logoImage1.getWidth() >> 1);
                                logoY = (screenHeight >> 1) - (this.logoImage1.getHeight() >> 1);
                                g.drawImage(this.logoImage1, logoX, logoY, 0);
                                return;
                            }
                            if (this.logoTicks > 20 && this.logoTicks < 40) {
                                logoX = (screenWidth >> 1) - (this.logoImage2.getWidth() >> 1);
                                logoY = (screenHeight >> 1) - (this.logoImage2.getHeight() >> 1);
                                g.drawImage(this.logoImage2, logoX, logoY, 0);
                                return;
                            }
                            if (this.logoTicks >= 40) {
                                currentScreen = 15;
                                this.logoTicks = 0;
                                this.logoImage1 = null;
                                this.logoImage2 = null;
                                this.logoImage3 = null;
                                return;
                            }
                            break;
                        case 3:
                            if (this.logoTicks < 20 && this.logoTicks > 0) {
                                logoX = (screenWidth >> 1) - (this.logoImage1.getWidth() >> 1);
                                logoY = (screenHeight >> 1) - (this.logoImage1.getHeight() >> 1);
                                g.drawImage(this.logoImage1, logoX, logoY, 0);
                                return;
                            }
                            if (this.logoTicks > 20 && this.logoTicks < 40) {
                                logoX = (screenWidth >> 1) - (this.logoImage2.getWidth() >> 1);
                                logoY = (screenHeight >> 1) - (this.logoImage2.getHeight() >> 1);
                                g.drawImage(this.logoImage2, logoX, logoY, 0);
                                return;
                            }
                            if (this.logoTicks > 40 && this.logoTicks < 60) {
                                logoX = (screenWidth >> 1) - (this.logoImage3.getWidth() >> 1);
                                logoY = (screenHeight >> 1) - (this.logoImage3.getHeight() >> 1);
                                g.drawImage(this.logoImage3, logoX, logoY, 0);
                                return;
                            }
                            if (this.logoTicks >= 60) {
                                currentScreen = 15;
                                this.logoTicks = 0;
                                this.logoImage1 = null;
                                this.logoImage2 = null;
                                this.logoImage3 = null;
                            }
                            break;
                        default:
                            break;
                    }
                }
                return;
            }
            case 1: {
                // Loads the menu art when slot 0 is null; that call also closes the curtains again
                // and puts the scrolling copies back at their start.
                this.initMenuImages();
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                int cloudW = menuImages[2].getWidth();
                int cloudH = menuImages[2].getHeight();
                // Two copies of the same image side by side; each moves left 1 px every second
                // frame and jumps to x = its width once it has left the screen on the left.
                g.setClip(this.cloudX1, this.menuBaseY - 86, cloudW, cloudH);
                g.drawImage(menuImages[2], this.cloudX1, this.menuBaseY - 86, 0);
                g.setClip(this.cloudX2, this.menuBaseY - 86, cloudW, cloudH);
                g.drawImage(menuImages[2], this.cloudX2, this.menuBaseY - 86, 0);
                if (this.cloudTick % 2 == 0) {
                    --this.cloudX1;
                    --this.cloudX2;
                    this.cloudTick = 0;
                }
                ++this.cloudTick;
                if (this.cloudX1 <= -cloudW) {
                    this.cloudX1 = cloudW;
                }
                if (this.cloudX2 < -cloudW) {
                    this.cloudX2 = cloudW;
                }
                int groundW = menuImages[1].getWidth();
                int groundH = menuImages[1].getHeight();
                g.setClip(0, this.menuBaseY - 47, groundW, groundH);
                g.drawImage(menuImages[1], 0, this.menuBaseY - 47, 0);
                // The grass strip holds 23 px cells; the clip shows one cell and the image is
                // shifted left by cloudFrame x 23 to pick it. Every 4 frames the cell toggles and
                // grassX steps, wrapping from 21 to -10.
                g.setClip(this.grassX, this.grassX + 40, 23, 5);
                g.drawImage(menuImages[3], this.grassX - this.cloudFrame * 23, this.grassX + 40, 0);
                g.setClip(this.grassX + 80, this.grassX + 90, 23, 5);
                g.drawImage(menuImages[3], this.grassX + 80 - this.cloudFrame * 23, this.grassX + 90, 0);
                if (this.grassTick % 4 == 0) {
                    ++this.cloudFrame;
                    if (this.cloudFrame > 1) {
                        this.cloudFrame = 0;
                    }
                    this.grassTick = 0;
                    ++this.grassX;
                    if (this.grassX > 20) {
                        this.grassX = -10;
                    }
                }
                ++this.grassTick;
                int titleX = (screenWidth >> 1) - (menuImages[0].getWidth() >> 1);
                g.setClip(titleX, this.menuBaseY - 70, menuImages[0].getWidth(), menuImages[0].getHeight());
                g.drawImage(menuImages[0], titleX, this.menuBaseY - 70, 0);
                g.setClip((screenWidth >> 1) - 60, this.menuBaseY + 47, 30, 11);
                g.drawImage(menuImages[4], (screenWidth >> 1) - 60, this.menuBaseY + 47, 0);
                g.setClip((screenWidth >> 1) + 30, this.menuBaseY + 47, 30, 11);
                g.drawImage(menuImages[4], (screenWidth >> 1) + 30 - 30, this.menuBaseY + 47, 0);
                g.setClip((screenWidth >> 1) - 52, this.menuBaseY + 44, 54, 15);
                // The same cell trick vertically: frames are 15 px tall and barFrame runs 0 to 2,
                // advancing every 3 frames.
                g.drawImage(menuImages[5], (screenWidth >> 1) - 52, this.menuBaseY + 44 - this.barFrame * 15, 0);
                g.setClip((screenWidth >> 1) - 1, this.menuBaseY + 44, 54, 15);
                g.drawImage(menuImages[5], (screenWidth >> 1) - 1 - 54, this.menuBaseY + 44 - this.barFrame * 15, 0);
                if (this.barTick % 3 == 0) {
                    ++this.barFrame;
                    this.barTick = 0;
                }
                if (this.barFrame >= 3) {
                    this.barFrame = 0;
                }
                ++this.barTick;
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setFont(bigFont);
                g.setColor(0xFFFF00 << (this.barTick << 20));
                // With a paused game waiting (skipPending), entry 0 is shown as the last
                // mainMenuItems string; otherwise menuSelect stays within 0 to length - 2.
                if (this.skipPending && this.menuSelect == 0) {
                    DrawUtil.drawShadowText(g, GameStrings.mainMenuItems[GameStrings.mainMenuItems.length - 1], screenWidth - bigFont.stringWidth(GameStrings.mainMenuItems[GameStrings.mainMenuItems.length - 1]) >> 1,
                            this.menuBaseY + 50 - (fontHeight >> 1), 5777432, 6834689, 16106496);
                } else {
                    DrawUtil.drawShadowText(g, GameStrings.mainMenuItems[this.menuSelect], screenWidth - bigFont.stringWidth(GameStrings.mainMenuItems[this.menuSelect]) >> 1, this.menuBaseY + 50 - (fontHeight >> 1),
                            5777432, 6834689, 16106496);
                }
                // The curtains open 8 px per frame from mid-screen; at height 320 they start at
                // 160, so 18 frames pass before menuSlideY is 20 or less and the selection key is
                // accepted.
                if (this.menuSlideY > 0) {
                    this.menuSlideY -= 8;
                }
                if (this.menuSlideEnd < screenHeight) {
                    this.menuSlideEnd += 8;
                }
                g.setColor(0);
                g.setClip(0, 0, screenWidth, this.menuSlideY);
                g.fillRect(0, 0, screenWidth, this.menuSlideY);
                g.setClip(0, this.menuSlideEnd, screenWidth, screenHeight >> 1);
                g.fillRect(0, this.menuSlideEnd, screenWidth, screenHeight >> 1);
                return;
            }
            case 2:
                this.drawGameScreen(g);
                return;
            case 3:
                return;
            case 4:
                this.drawHelpList(g);
                return;
            case 5:
                this.drawHelpScreen(g, GameStrings.supportPhone);
                return;
            case 6:
                // Painting screen 6 quits the application.
                GameApp.instance.quit();
                return;
            case 8:
                return;
            case 9: {
                g.setClip(0, 0, screenWidth, screenHeight);
                // flashTicks cycles 0 to 10 and varies the panel colour.
                ++this.flashTicks;
                if (this.flashTicks > 10) {
                    this.flashTicks = 0;
                }
                g.setColor(0xFF06 >> this.flashTicks);
                UiPainter.drawTextPanel(g, GameStrings.promptMessages[14], -1, -1, bigFont.stringWidth(GameStrings.promptMessages[14]) * glyphWidth, 0, 0);
                g.setColor(16620047);
                g.setClip(0, screenHeight - 30, screenWidth, 30);
                DrawUtil.drawShadowText(g, GameStrings.promptMessages[12], 5, screenHeight - 30, 16620047, 10686456, 0);
                DrawUtil.drawShadowText(g, GameStrings.promptMessages[13], screenWidth - (charWidthAvg << 1) - 5, screenHeight - 30, 16620047, 10686456, 0);
                g.setColor(0xFF00);
                g.setClip((screenWidth >> 1) - 50, screenHeight - 6, 101, 4);
                // Progress bar: hpBarLength x 10 px inside a 100 px frame; with minOffset -140 the
                // bar is 7 x 10 = 70 px.
                g.fillRect((screenWidth >> 1) - 50, screenHeight - 6, this.hpBarLength * 10, 4);
                g.setColor(0xFF0000);
                g.drawRect((screenWidth >> 1) - 50, screenHeight - 6, 100, 3);
                return;
            }
            case 12:
                this.drawLoadingScreen(g);
                return;
            case 13: {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(13993984);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(1648878);
                g.fillRect(5, 5, screenWidth - 10, screenHeight - 10);
                g.setColor(1648878);
                g.drawRect(3, 3, screenWidth - 6, screenHeight - 6);
                g.setColor(13993984);
                g.drawRect(7, 7, screenWidth - 14, screenHeight - 14);
                g.setColor(13993984);
                g.drawRect(9, 9, screenWidth - 18, screenHeight - 18);
                UiPainter.drawTiledBackground(g, 0, 0, screenWidth, screenHeight);
                int textX = screenWidth / 2 - charWidthAvg * 3;
                int textY = screenHeight >> 1;
                String text = GameStrings.musicOptions[0];
                g.setClip(textX, textY, bigFont.stringWidth(text), lineHeight);
                DrawUtil.drawShadowText(g, GameStrings.musicOptions[0], screenWidth / 2 - charWidthAvg * 3, screenHeight >> 1, 5777432, 6834689, 16106496);
                g.setClip(screenWidth / 2 + charWidthAvg + 3, screenHeight >> 1, glyphWidth + 10, lineHeight);
                if (this.musicOn) {
                    DrawUtil.drawOutlinedText(g, GameStrings.musicOptions[1], screenWidth / 2 + charWidthAvg + 3, screenHeight >> 1, 0, -1);
                    return;
                }
                DrawUtil.drawOutlinedText(g, GameStrings.musicOptions[2], screenWidth / 2 + charWidthAvg + 3, screenHeight >> 1, 0, -1);
                return;
            }
            case 14: {
                // Saving happens during paint; the confirmation is drawn for this one frame and
                // play resumes on the next.
                this.saveGame();
                int barWidth = bigFont.stringWidth("\u4fdd \u5b58 \u6210 \u529f\uff01") + (glyphWidth << 2);
                UiPainter.drawTextPanel(g, "\u4fdd \u5b58 \u6210 \u529f\uff01", screenWidth - barWidth >> 1, screenHeight >> 1, barWidth - 36, lineHeight, 0);
                currentScreen = 2;
                return;
            }
            case 15: {
                // The splash animation; once its state reaches 6 the frame is drawn over it. Keys
                // on this screen skip ahead, and run moves on to screen 16 when the splash is
                // done.
                this.splash.draw(g);
                if (this.splash.state >= 6) {
                    UiPainter.drawFrame(g, 0, 0, screenWidth, screenHeight, false);
                }
                UiPainter.drawTextPanel(g, "\u4efb\u610f\u952e\u8df3\u8fc7", screenWidth - 36 - glyphWidth * 5 - lineHeight >> 1, screenHeight - lineHeight - 20, glyphWidth * 5 + lineHeight, 0, 0);
                return;
            }
            case 16:
                this.drawMenuPage(g, 0);
                return;
            case 17: {
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(0xFFFFFF);
                String url = "wap.gamesite.example";
                // The interrupted screen; any key returns through keyPressed case 17.
                g.drawString(url, (screenWidth - bigFont.stringWidth(url)) / 2, screenHeight / 2, 0);
                return;
            }
            case 18: {
                // Paid messages needed per type: 2 for 11, 1 for 12 and 13; other types leave -1.
                int targetPoints = -1;
                switch (this.purchaseType) {
                    case 11:
                        targetPoints = 2;
                        break;
                    case 12:
                        targetPoints = 1;
                        break;
                    case 13:
                        targetPoints = 1;
                        break;
                }
                // State 0 when nothing is paid, 1 when part is paid, 2 when the target is met.
                // Example: type 11 with smsPoints 1 gives state 1 and the partial-payment text.
                int state = this.smsPoints <= 0 ? 0 : (this.smsPoints < targetPoints ? 1 : 2);
                switch (state) {
                    case 0:
                        this.drawSmsPrompt(g, 0);
                        return;
                    case 1:
                        this.drawSmsPrompt(g, 1);
                        return;
                    case 2:
                        // The result stays up for 3 frames while keyRepeat goes 0 to 2; on the
                        // next frame a successful send returns to previousScreen, giving 3 hero
                        // lives for type 12, and a failed one goes to screen 6, which quits.
                        if (this.smsPoints >= this.smsNeeded) {
                            if (this.keyRepeat > 2) {
                                this.keyRepeat = 0;
                                if (this.sendOk) {
                                    currentScreen = previousScreen;
                                    if (this.purchaseType == 12) {
                                        this.player.lives = 3;
                                    }
                                    return;
                                }
                                currentScreen = 6;
                                return;
                            }
                            ++this.keyRepeat;
                            if (this.sendOk) {
                                UiPainter.drawTextPanel(g, "wap.gamesite.example", screenWidth - bigFont.stringWidth("wap.gamesite.example") - (glyphWidth << 2) >> 1, screenHeight >> 1,
                                        bigFont.stringWidth("wap.gamesite.example") + (glyphWidth << 2) - 36, lineHeight << 1, -1);
                                return;
                            }
                            UiPainter.drawTextPanel(g, "\u53d1\u9001\u5931\u8d25\uff01", screenWidth - bigFont.stringWidth("\u53d1\u9001\u5931\u8d25\uff01") - (glyphWidth << 2) >> 1, screenHeight >> 1,
                                    bigFont.stringWidth("wap.gamesite.example") + (glyphWidth << 2) - 36, lineHeight << 1, -1);
                        }
                        return;
                }
                return;
            }
            case 119: {
                // Enough activations: starts play the same way as main menu entry 0 outside demo
                // mode, then releases the splash.
                if (this.roleCount >= this.requiredCount) {
                    currentScreen = 2;
                    if (this.skipPending) {
                        this.skipPending = false;
                    } else {
                        this.player.startLevel(this.levelNo);
                        clearMenuImages();
                        fadeIn = true;
                        this.levelNo = 1;
                        this.loadLevel(this.levelNo);
                        this.showMenu = true;
                        this.coins.removeAllElements();
                        ScrollingMap.scrollState = 0;
                        ScrollingMap.minOffset = -20;
                        ScrollingMap.frameIndex = 0;
                        this.needInit = true;
                        this.scrolling = false;
                        try {
                            if (this.dialogImage == null) {
                                this.dialogImage = DrawUtil.loadPng("/DiaImg");
                            }
                            for (int i = 0; i < 7; ++i) {
                                this.headImages[i] = DrawUtil.loadPng(new StringBuffer("/head").append(i).toString());
                            }
                        } catch (Exception exception) {
                        }
                    }
                    if (this.splash != null) {
                        this.splash.release();
                        this.splash = null;
                    }
                    this.textLines = null;
                }
                // Otherwise draws the yes/no activation box with the text chosen by menuMode and
                // roleCount; key 6 runs the activation task and key 7 quits.
                if (this.roleCount < this.requiredCount) {
                    g.setFont(menuFont);
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    g.setColor(0xFFFFFF);
                    g.drawString("\u662f", 2, this.screenHeight2 - 1, 36);
                    g.drawString("\u5426", this.screenWidth2 - 1, this.screenHeight2 - 1, 40);
                    g.setColor(65535);
                    if (this.menuMode == 1) {
                        g.drawString("\u6fc0\u6d3b\u6b63\u7248", this.screenWidth2 / 2, 10, 17);
                        if (this.roleCount == 0) {
                            // roleCount 0 shows promptTextB and 1 shows promptTextA; any other
                            // count below requiredCount keeps the previous text.
                            this.textLines = this.wrapText(this.promptTextB, this.screenWidth2 - 70);
                        }
                        if (this.roleCount == 1) {
                            this.textLines = this.wrapText(this.promptTextA, this.screenWidth2 - 70);
                        }
                    } else if (this.menuMode == 2) {
                        g.drawString("\u590d\u6d3b(+3\u6761\u547d)", this.screenWidth2 / 2, 10, 17);
                        this.textLines = this.wrapText(this.helpTextReactivate, this.screenWidth2 - 70);
                    } else if (this.menuMode == 3) {
                        g.drawString("\u6fc0\u6d3b\u5173\u5361", this.screenWidth2 / 2, 10, 17);
                        this.textLines = this.wrapText(this.stageHelpText, this.screenWidth2 - 70);
                    }
                    g.setColor(0xFFFFFF);
                    for (int i = 0; i < this.textLines.length; ++i) {
                        if (i == this.highlightLine && i != 0) {
                            g.setColor(0xFF0000);
                        }
                        g.drawString(this.textLines[i], this.screenWidth2 >> 1, 50 + i * menuFont.getHeight(), 17);
                    }
                    g.setColor(0xFFFF00);
                    for (int i = 0; i < 5; ++i) {
                        g.drawLine((this.screenWidth2 - 16) / 2 + i, this.screenHeight2 - 10 + i, (this.screenWidth2 - 16) / 2 + 8 - i, this.screenHeight2 - 10 + i);
                        g.drawLine((this.screenWidth2 - 16) / 2 + i, this.screenHeight2 - 15 - i, (this.screenWidth2 - 16) / 2 + 8 - i, this.screenHeight2 - 15 - i);
                    }
                }
                return;
            }
            default:
                break;
        }
    }

    /**
     * Draws a scroll bar with arrows at both ends and a thumb for position among itemCount
     * entries; the top is fixed at 30, the y both callers pass. Example: height 260 and 13 entries
     * give step (260 - 24) / 13 = 18, so position 12 puts the thumb at 40 + 216 + 2 = 258.
     */
    private void drawScrollBar(Graphics graphics, int x, int y, int width, int height, int itemCount, int position) {
        int step = (height - 20 - 4) / itemCount;
        graphics.setColor(0);
        graphics.setClip(x, 30, 8, height + 3);
        graphics.drawRect(x, 30, 6, height);
        graphics.fillTriangle(x, 40, x + 3, 30, x + 6, 40);
        graphics.fillTriangle(x, height + 30 - 10, x + 3, height + 30, x + 6, height + 30 - 10);
        graphics.setColor(4997295 >> this.scrollFrame >> 1);
        graphics.fillRect(x + 2, 40 + step * position + 2, 3, 10);
        ++this.scrollFrame;
        if (this.scrollFrame > 5) {
            this.scrollFrame = 0;
        }
    }

    /**
     * Draws the purchase prompt on screen 18 for purchaseType; displayState 0 is the first request
     * and 1 the text after a partial payment. smsNeeded is reset from the type here, and the
     * leading number of the message is smsNeeded - smsPoints.
     */
    private void drawSmsPrompt(Graphics graphics, int displayState) {
        UiPainter.drawTiledBackground(graphics, 0, 0, screenWidth, screenHeight);
        graphics.setClip(0, screenHeight - 16, 16, 16);
        graphics.drawImage(uiImages[3], 0, screenHeight - uiImages[3].getHeight(), 0);
        graphics.setClip(screenWidth - 16, screenHeight - 16, 16, 16);
        graphics.drawImage(uiImages[3], screenWidth - 32, screenHeight - uiImages[3].getHeight(), 0);
        String title = null;
        switch (this.purchaseType) {
            case 11:
                title = "\u6b63\u7248\u6fc0\u6d3b";
                this.smsNeeded = 2;
                break;
            case 12:
                title = "\u590d\u6d3b(+3\u6761\u547d)";
                this.smsNeeded = 1;
                break;
            case 13:
                title = "\u6536\u8d39\u5173\u5361";
                this.smsNeeded = 1;
                break;
        }
        String[] lines = null;
        String suffix = new StringBuffer(String.valueOf(this.smsNeeded - this.smsPoints)).append("\u5143\uff0c\u987b\u53d1\u9001").append(this.smsNeeded)
                .append("\u6761\u77ed\u4fe1\uff0c1\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c").append("\u5408\u8ba1").append(this.smsNeeded).append("\u5143").toString();
        switch (displayState) {
            case 0: {
                String message = new StringBuffer(suffix).append("\u5ba2\u670d\u7535\u8bdd80000000\uff0c\u662f\u5426\u786e\u5b9a\uff1f").toString();
                lines = DrawUtil.wrapText(message, screenWidth - (charWidthAvg << 2));
                break;
            }
            case 1: {
                String message = new StringBuffer("\u5df1\u6536\u8d39").append(this.smsPoints).append("\u5143,\u8fd8\u987b\u652f\u4ed8\u4fe1\u606f\u8d39").append(suffix)
                        .append("\u5ba2\u670d\u7535\u8bdd80000000\uff0c\u662f\u5426\u786e\u5b9a\uff1f").toString();
                lines = DrawUtil.wrapText(message, screenWidth - (charWidthAvg << 2));
                break;
            }
        }
        graphics.setClip(screenWidth / 2 - (charWidthAvg << 1), 8, bigFont.stringWidth(title), lineHeight);
        DrawUtil.drawShadowText(graphics, title, screenWidth / 2 - (charWidthAvg << 1), 8, 5777432, 6834689, 16106496);
        graphics.setClip(0, 8 + lineHeight, screenWidth, screenHeight);
        // Body lines start at y = 38 + lineHeight and are 20 px apart.
        for (int i = 0; i < lines.length; ++i) {
            DrawUtil.drawOutlinedText(graphics, lines[i], 9, 8 + lineHeight + i * 20 + 30, 0, -1);
        }
        // Debug output only; nothing is drawn for it.
        if (this.sendDone || this.smsNeeded == 0) {
            System.out.println(new StringBuffer("\u6536\u8d39\u65f6\u7684\u60c5\u51b5\u4e3a\uff1asmsPoint=").append(this.smsPoints).append("sms11Sun=").append(this.smsNeeded).toString());
        }
    }

    private void drawHelpScreen(Graphics graphics, String text) {
        UiPainter.drawTiledBackground(graphics, 0, 0, screenWidth, screenHeight);
        String[] lines = DrawUtil.wrapText(text, screenWidth - 30);
        int titleX = screenWidth / 2 - (charWidthAvg << 1);
        String titleText = GameStrings.promptMessages[36];
        graphics.setClip(titleX, 8, bigFont.stringWidth(titleText), lineHeight);
        DrawUtil.drawShadowText(graphics, GameStrings.promptMessages[36], screenWidth / 2 - (charWidthAvg << 1), 8, 5777432, 6834689, 16106496);
        graphics.setClip(0, 30, screenWidth, screenHeight - 60);
        if (this.helpScroll >= lines.length) {
            this.helpScroll = 0;
        } else if (this.helpScroll < 0) {
            this.helpScroll = lines.length - 1;
        }
        for (int i = this.helpScroll; i < lines.length; ++i) {
            DrawUtil.drawOutlinedText(graphics, lines[i], 9, i * 21 + 30 - this.helpScroll * 21, 0, -1);
        }
        graphics.setClip(0, screenHeight - 16, 16, 16);
        graphics.drawImage(uiImages[3], 0, screenHeight - uiImages[3].getHeight(), 0);
        graphics.setClip(screenWidth - 16, screenHeight - 16, 16, 16);
        graphics.drawImage(uiImages[3], screenWidth - 32, screenHeight - uiImages[3].getHeight(), 0);
        this.drawScrollBar(graphics, screenWidth - 13, 30, 6, screenHeight - 60, lines.length, this.helpScroll);
    }

    /**
     * The screen-12 prompt: a background striped on every other column, the flashing prompt, the
     * continues left, both softkey labels and the stage progress bar.
     */
    private void drawLoadingScreen(Graphics graphics) {
        graphics.setColor(14078926);
        for (int x = 0; x < screenWidth; ++x) {
            if (x % 2 == 0) {
                graphics.setClip(x, 0, 1, screenHeight);
                graphics.drawLine(x, 0, x, screenHeight);
            }
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        ++this.flashTicks;
        if (this.flashTicks > 10) {
            this.flashTicks = 0;
        }
        graphics.setColor(0xFF06 << this.flashTicks);
        graphics.drawString(GameStrings.promptMessages[33], (screenWidth >> 1) - charWidthAvg * 3, screenHeight >> 1, 0);
        graphics.drawString(new StringBuffer(String.valueOf(GameStrings.promptMessages[56])).append(" ").append(this.lives).toString(), (screenWidth >> 1) - (charWidthAvg << 1), (screenHeight >> 1) + 20, 0);
        graphics.setColor(58885);
        graphics.drawString(GameStrings.promptMessages[34], 5, screenHeight - 30, 0);
        graphics.drawString(GameStrings.promptMessages[3], screenWidth - (charWidthAvg << 2) - 5, screenHeight - 30, 0);
        graphics.setColor(65280);
        graphics.setClip((screenWidth >> 1) - 50, screenHeight - 6, 101, 4);
        graphics.fillRect((screenWidth >> 1) - 50, screenHeight - 6, this.hpBarLength * 10, 4);
        graphics.setColor(0xFF0000);
        graphics.drawRect((screenWidth >> 1) - 50, screenHeight - 6, 100, 3);
    }

    /**
     * Draws one play frame when inGame is set, else the yes/no box. Draw order sets the layering:
     * map, ticker, dropped items, enemies with the hero among them, dialog page, player.draw, item
     * bar, HUD, list dialogs, background objects, stage transitions, notices and tutorial box;
     * scroll propagation and enemy motion come last.
     */
    private void drawGameScreen(Graphics graphics) {
        if (this.inGame) {
            if (this.musicOn) {
                bgm.stop();
            }
            // First frame of a level: loads any missing play images, restarts the hero and loads
            // its sprites; a failed image load is logged and the hero still gets loadSprites.
            if (this.needInit) {
                fadeIn = true;
                this.playMusic();
                clearMenuImages();
                try {
                    this.helpOpen = false;
                    if (shengImages[0] == null) {
                        shengImages[0] = DrawUtil.loadPng("/shengP1");
                    }
                    if (this.menuToolImage == null) {
                        this.menuToolImage = DrawUtil.loadPng("/menuTool");
                    }
                    if (this.levelView.mapImage == null) {
                        this.levelView.mapImage = DrawUtil.loadPng(new StringBuffer("/map").append(this.levelNo).toString());
                    }
                    if (entityImages[0] == null) {
                        entityImages[0] = DrawUtil.loadPng("/ex1");
                    }
                    if (entityImages[1] == null) {
                        entityImages[1] = DrawUtil.loadPng("/Entity");
                    }
                    if (this.itemImage == null) {
                        this.itemImage = DrawUtil.loadPng("/hpmpexp");
                    }
                    if (uiImages[0] == null) {
                        uiImages[0] = DrawUtil.loadPng("/act");
                    }
                    if (uiImages[1] == null) {
                        uiImages[1] = DrawUtil.loadPng("/num");
                    }
                    if (uiImages[2] == null) {
                        uiImages[2] = DrawUtil.loadPng("/ui");
                    }
                    if (uiImages[3] == null) {
                        uiImages[3] = DrawUtil.loadPng("/ok");
                    }
                    // startLevel sits inside the try, so it is skipped when an earlier image fails
                    // to load.
                    this.player.startLevel(this.levelNo);
                } catch (Exception exception) {
                    System.out.println("InitImage001 Error!!");
                }
                this.player.loadSprites();
                this.needInit = false;
            }
            // The map draws from the hero's state and screen x.
            this.levelView.drawScrolling(graphics, this.levelNo, this.player.state, Hero.screenX);
            if (this.scrollNotice) {
                this.scrollX -= 3;
                // The ticker text is gone once x passes its width plus a line height to the left;
                // the next hint is then picked, wrapping to 0, and the ticker stops until run
                // restarts it.
                if (this.scrollX < -(GameStrings.skillKeyControlHints[this.scrollIndex].length() * glyphWidth + lineHeight)) {
                    this.scrollX = screenWidth;
                    this.scrollNotice = false;
                    ++this.scrollIndex;
                    if (this.scrollIndex > GameStrings.skillKeyControlHints.length - 1) {
                        this.scrollIndex = 0;
                    }
                }
                UiPainter.drawTiledBackground(graphics, 0, screenHeight - fontHeight - (fontHeight >> 1), screenWidth, fontHeight + (fontHeight >> 1));
                graphics.setClip(glyphWidth, screenHeight - fontHeight - (fontHeight >> 1), screenWidth - (glyphWidth << 1), fontHeight + (fontHeight >> 1));
                DrawUtil.drawOutlinedText(graphics, GameStrings.skillKeyControlHints[this.scrollIndex], this.scrollX, screenHeight - lineHeight, 0, -1);
            }
            this.drawCoins(graphics);
            this.updateSpawns();
            this.drawMonsters(graphics);
            // If this frame switched to the purchase screen, the rest of the frame is skipped.
            if (currentScreen == 18) {
                return;
            }
            if (this.showMenu) {
                this.drawMenuPage(graphics, this.menuAction);
            }
            this.player.draw(graphics);
            this.drawItemBar(graphics);
            this.drawHud(graphics);
            // story dialogs that have not been shown yet
            for (int i = 0; i < this.menuCounters.length; ++i) {
                if (this.menuCounters[i] <= 0) {
                    switch (i) {
                        case 1:
                            // Pages 1 and 7 fire at scrollState -1, the only integer between -2
                            // and 0; pages 2, 4 and 8 fire at -200. Each freezes the hero in state
                            // 2 frame 0 while the page shows.
                            if (this.levelNo == 1 && ScrollingMap.scrollState > -2 && ScrollingMap.scrollState < 0) {
                                this.player.setState(2);
                                this.player.frame = 0;
                                this.showMenu = true;
                                this.menuAction = 1;
                            }
                            break;
                        case 2:
                            if (this.levelNo == 1 && ScrollingMap.scrollState == -200) {
                                this.player.setState(2);
                                this.player.frame = 0;
                                this.showMenu = true;
                                this.menuAction = 2;
                            }
                            break;
                        case 4:
                            if (this.levelNo == 2 && ScrollingMap.scrollState == -200) {
                                this.player.setState(2);
                                this.player.frame = 0;
                                this.showMenu = true;
                                this.menuAction = 4;
                            }
                            break;
                        case 7:
                            if (this.levelNo == 4 && ScrollingMap.scrollState > -2 && ScrollingMap.scrollState < 0) {
                                this.player.setState(2);
                                this.player.frame = 0;
                                this.showMenu = true;
                                this.menuAction = 7;
                            }
                            break;
                        case 8:
                            if (this.levelNo == 4 && ScrollingMap.scrollState == -200) {
                                this.player.setState(2);
                                this.player.frame = 0;
                                this.showMenu = true;
                                this.menuAction = 8;
                            }
                            break;
                    }
                }
            }
            // The tutorial begins on the first frame after the title card and wipe end, while
            // firstRun is still set.
            if (!fadeIn && !fadeOut && this.firstRun) {
                this.tutorialActive = true;
            }
            if (this.tutorialActive) {
                this.player.setState(2);
                this.player.frame = 0;
            }
            if (this.dialogKind > 0) {
                switch (this.dialogKind) {
                    case 1:
                        // List dialogs open from the pause key; each is centred and at least half
                        // the screen wide.
                        this.drawOptionMenu(graphics, GameStrings.pauseMenuItems, screenWidth / 2, this.listSize, this.listTop, this.listCursor);
                        break;
                    case 2:
                        this.drawItemMenu(graphics, GameStrings.potionNames, screenWidth / 2, this.listSize, this.itemImage, this.listTop, this.listCursor);
                        break;
                    case 3:
                        this.drawOptionMenu(graphics, GameStrings.secretManualTitles, screenWidth / 2, this.listSize, this.listTop, this.listCursor);
                        break;
                }
            }
            // The two level-1 background objects move 1 px left per frame, reappear at the right
            // edge after passing -50, and bob: at height 320, bgY turns just under 100 and just
            // over 120 while bgY2 moves the other way. They stop during the clear wipe and
            // results.
            if (this.levelNo == 1 && !this.shake && !this.deathFade) {
                --this.bgX1;
                --this.bgX2;
                graphics.setClip(this.bgX1, this.bgY, 20, 20);
                graphics.drawImage(entityImages[0], this.bgX1, this.bgY, 0);
                graphics.setClip(this.bgX2, this.bgY2, 20, 20);
                graphics.drawImage(entityImages[0], this.bgX2, this.bgY2, 0);
                if (this.bgX1 < -50) {
                    this.bgX1 = screenWidth;
                }
                if (this.bgX2 < -50) {
                    this.bgX2 = screenWidth;
                }
                if (this.bgDown) {
                    --this.bgY;
                    ++this.bgY2;
                } else {
                    ++this.bgY;
                    --this.bgY2;
                }
                if (this.bgY < (screenHeight >> 1) - 60) {
                    this.bgDown = false;
                }
                if (this.bgY > (screenHeight >> 1) - 40) {
                    this.bgDown = true;
                }
            }
            // Stage title card, wipe and save notice first, then the stage-clear wipe and results
            // screen.
            this.drawStageIntro(graphics);
            this.drawEffects(graphics);
            // Pickup notice for the slot just collected, kept for 11 frames.
            if (this.coinShown) {
                UiPainter.drawTextPanel(graphics, GameStrings.potionDescriptions[this.coinKind], 0, screenHeight - lineHeight - 10, screenWidth - 38, lineHeight + 10, 69616);
                ++this.coinTicks;
                if (this.coinTicks > 10) {
                    this.coinTicks = 0;
                    this.coinShown = false;
                }
            }
            if (this.coinFlash) {
                graphics.setClip(Hero.screenX - 15, Hero.screenY - 50 - this.effectTextTicks, 100, 40);
                UiPainter.drawTextPanel(graphics, GameStrings.effectDescriptions[this.selectedSlot], 0, screenHeight - lineHeight - 10, screenWidth - 38, lineHeight + 10, 0);
                ++this.effectTextTicks;
                if (this.effectTextTicks > 10) {
                    this.effectTextTicks = 0;
                    this.coinFlash = false;
                }
            }
            // When the map scroll reaches 0 or above, levels 1 to 3 each grant their manual once,
            // and the notice stays until the next key.
            if (ScrollingMap.scrollState >= 0) {
                if (!this.hasManual1 && this.levelNo == 1) {
                    this.hasManual1 = true;
                    this.itemNotice = true;
                } else if (!this.hasManual2 && this.levelNo == 2) {
                    this.hasManual2 = true;
                    this.itemNotice = true;
                } else if (!this.hasManual3 && this.levelNo == 3) {
                    this.hasManual3 = true;
                    this.itemNotice = true;
                }
                if (this.itemNotice) {
                    UiPainter.drawTextPanel(graphics, new StringBuffer("\u83b7\u5f97\u79d8\u7c4d").append(this.levelNo).toString(), screenWidth - glyphWidth * 5 - lineHeight - 36 >> 1,
                            (screenHeight - lineHeight - 10 >> 1) + (fontHeight << 1), glyphWidth * 5 + lineHeight, 0, 0);
                }
            }
            if (this.tutorialActive) {
                this.drawMessageLine(graphics);
            }
            // Motion is skipped while the bar or a list pauses play or a story dialog shows.
            if (!this.pauseMenu && !this.showMenu) {
                // When the map scrolls, dropped items, the first background object and every enemy
                // shift by the same step so they stay fixed to the ground.
                if (this.levelView.movedLeft) {
                    for (int i = 0; i < this.coins.size(); ++i) {
                        this.coinTemp = (FrameInfo) this.coins.elementAt(i);
                        this.coinTemp.offsetX += this.levelView.stepSize;
                    }
                    this.bgX1 += this.levelView.stepSize;
                    for (int i = 0; i < this.sprites.size(); ++i) {
                        this.currentSprite = (Npc) this.sprites.elementAt(i);
                        this.currentSprite.posX += this.levelView.stepSize;
                    }
                }
                if (this.levelView.movedRight) {
                    for (int i = 0; i < this.coins.size(); ++i) {
                        this.coinTemp = (FrameInfo) this.coins.elementAt(i);
                        this.coinTemp.offsetX -= this.levelView.stepSize;
                    }
                    this.bgX1 -= this.levelView.stepSize;
                    for (int i = 0; i < this.sprites.size(); ++i) {
                        this.currentSprite = (Npc) this.sprites.elementAt(i);
                        this.currentSprite.posX -= this.levelView.stepSize;
                    }
                }
                for (int i = 0; i < this.sprites.size(); ++i) {
                    this.currentSprite = (Npc) this.sprites.elementAt(i);
                    // Idle enemies below type 10 turn to face the hero: flipped is set when the
                    // hero is to their right or level with them.
                    if (this.currentSprite.npcType < 10 && this.currentSprite.state == 1) {
                        if (this.currentSprite.posX > Hero.screenX) {
                            this.currentSprite.flipped = false;
                        } else {
                            this.currentSprite.flipped = true;
                        }
                    }
                    Npc npc = this.currentSprite;
                    switch (npc.state) {
                        // Hurt: on phase 1 the enemy is pushed 8 px away from the hero and its
                        // animation restarts; it then jitters 1 px up or down by phase parity.
                        case 4:
                            if (npc.phase == 1) {
                                if (npc.flipped) {
                                    npc.posX -= 8;
                                }
                                if (!npc.flipped) {
                                    npc.posX += 8;
                                }
                                npc.animating = true;
                                npc.animIndex = 0;
                            }
                            if (npc.phase % 2 == 0) {
                                --npc.posY;
                                break;
                            }
                            ++npc.posY;
                            break;
                        // Knocked up: rises 6 px in phases 0 to 4 (30 px), falls 30 over 5 to 9,
                        // then bounces 8 up and 8 down over 10 to 13, drifting 4 px away each
                        // phase, 56 px in all. hitOffsetY moves the opposite way, so posY +
                        // hitOffsetY, the ground line used for depth tests, stays put.
                        case 5:
                            if (npc.phase == 1) {
                                npc.animating = true;
                                npc.animIndex = 0;
                            }
                            if (npc.phase < 5) {
                                npc.posY -= 6;
                                npc.hitOffsetY += 6;
                            }
                            if (npc.phase >= 5 && npc.phase < 10) {
                                npc.posY += 6;
                                npc.hitOffsetY -= 6;
                            }
                            if (npc.phase >= 10 && npc.phase < 12) {
                                npc.posY -= 4;
                                npc.hitOffsetY += 4;
                            }
                            if (npc.phase >= 12 && npc.phase < 14) {
                                npc.posY += 4;
                                npc.hitOffsetY -= 4;
                            }
                            if (npc.flipped && npc.phase < 14) {
                                npc.posX -= 4;
                            }
                            if (!npc.flipped && npc.phase < 14) {
                                npc.posX += 4;
                            }
                            break;
                        // Dying follows the same arc as state 5 but keeps its current animation
                        // frame index.
                        case 6:
                            if (npc.phase == 1) {
                                npc.animating = true;
                            }
                            if (npc.phase < 5) {
                                npc.posY -= 6;
                                npc.hitOffsetY += 6;
                            }
                            if (npc.phase >= 5 && npc.phase < 10) {
                                npc.posY += 6;
                                npc.hitOffsetY -= 6;
                            }
                            if (npc.phase >= 10 && npc.phase < 12) {
                                npc.posY -= 4;
                                npc.hitOffsetY += 4;
                            }
                            if (npc.phase >= 12 && npc.phase < 14) {
                                npc.posY += 4;
                                npc.hitOffsetY -= 4;
                            }
                            if (npc.flipped && npc.phase < 14) {
                                npc.posX -= 4;
                            }
                            if (!npc.flipped && npc.phase < 14) {
                                npc.posX += 4;
                            }
                            break;
                    }
                    // Keeps enemies within 50 px beyond either edge, and within the walk band
                    // unless airborne (states 5 and 6).
                    if (npc.posX <= -50) {
                        npc.posX = -50;
                    }
                    if (npc.posX >= screenWidth + 50) {
                        npc.posX = screenWidth + 50;
                    }
                    if (npc.posY <= heroMinY && npc.state != 5 && npc.state != 6) {
                        npc.posY = heroMinY;
                    }
                    if (npc.posY >= heroMaxY && npc.state != 5 && npc.state != 6) {
                        npc.posY = heroMaxY;
                    }
                }
                return;
            }
            return;
        }
        // With inGame false the frame is only the yes/no box.
        this.drawMessageBox(graphics);
    }

    /**
     * Draws the stage title card for 11 frames, then a 5-frame wipe in 18 px columns; the end of
     * the wipe enables the first wave and autosaves. The card also zeroes the hero's score, and a
     * fire key after its fifth frame skips to the wipe (reactToInput).
     */
    private void drawStageIntro(Graphics graphics) {
        if (fadeIn) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            // Titles come from promptMessages[levelNo + 6] and stageTitles[levelNo - 1], so level
            // 1 uses promptMessages[7] and stageTitles[0].
            DrawUtil.drawShadowText(graphics, GameStrings.promptMessages[this.levelNo + 6], (screenWidth >> 1) - (charWidthAvg << 1), (screenHeight >> 1) - 30, 2792952, 3035808, 0);
            DrawUtil.drawShadowText(graphics, GameStrings.stageTitles[this.levelNo - 1], (screenWidth >> 1) - (charWidthAvg << 1), screenHeight >> 1, 2792952, 16777215, 0);
            if (++fadeCount > 10) {
                fadeIn = false;
                fadeOut = true;
                this.player.score = 0;
            }
        }
        if (fadeOut) {
            // Each column's clip is 18 px wide and its black fill starts fadeOffset px in, so the
            // black part narrows by 4 px per frame through offsets 0, 4, 8, 12 and 16, ending at
            // 20. screenWidth / 10 columns of 18 px cover 1.8 times the width.
            for (int i = 0; i < screenWidth / 10; ++i) {
                graphics.setClip(i * 18, 0, 18, screenHeight);
                graphics.setColor(0);
                graphics.fillRect(i * 18 + this.fadeOffset, 0, 18, screenHeight);
            }
            this.fadeOffset += 4;
            if (this.fadeOffset > 16) {
                fadeCount = 0;
                this.fadeOffset = 0;
                fadeOut = false;
                this.hpBarLength = 0;
                this.spawnReady = true;
                // Autosave at the start of every stage, right after the wipe.
                this.saveGame();
            }
        }
        // The save notice shows on frames 16 to 20 after a save, then clears.
        if (this.saved) {
            ++this.savedTicks;
            if (this.savedTicks > 15) {
                graphics.setClip((screenWidth >> 1) - charWidthAvg * 3, screenHeight - 25, 100, 20);
                UiPainter.drawTextPanel(graphics, GameStrings.promptMessages[35], -1, -1, GameStrings.promptMessages[35].length() * charWidthAvg, 0, 0);
            }
            if (this.savedTicks > 20) {
                this.savedTicks = 0;
                this.saved = false;
            }
        }
    }

    /**
     * Draws the item bar while panelOpen is set. It slides in from y 40 to 58, closes itself after
     * 80 frames without a key (about 5.2 s), shows visibleSlots of the 10 slots from slotOffset,
     * and fills the slots of active effects.
     */
    private void drawItemBar(Graphics graphics) {
        if (this.panelOpen) {
            ++this.panelTicks;
            this.panelSlide += 2;
            this.panelY = 56;
            // Layout by screen width: 240 or more shows 10 slots, 176 to 239 shows 8, narrower
            // shows 5.
            if (screenWidth >= 240) {
                this.panelX = (screenWidth >> 1) - 90;
                this.panelWidth = 207;
                this.visibleSlots = 10;
            } else if (screenWidth >= 176) {
                this.panelX = 6;
                this.panelWidth = 167;
                this.visibleSlots = 8;
            } else {
                this.panelX = (screenWidth >> 1) - 110;
                this.panelWidth = 107;
                this.visibleSlots = 5;
            }
            // panelTop is computed before panelSlide is capped, so it runs from 56 + 2 - 18 = 40
            // on the first frame to 56 + 20 - 18 = 58 once sliding ends.
            this.panelTop = this.panelY + this.panelSlide - 18;
            this.panelHeightMark = 26;
            if (this.panelTicks > 80) {
                this.panelTicks = 0;
                this.pauseMenu = false;
                this.panelOpen = false;
                this.inputMode = 0;
                this.panelSlide = 0;
                this.panelX = 0;
                this.panelTop = 0;
                return;
            }
            if (this.panelSlide > 18) {
                this.panelSlide = 18;
            }
            Image toolImage = this.menuToolImage;
            int left = this.panelX - 4;
            int top = this.panelTop - 4;
            int barW = this.panelWidth;
            int barH = this.panelHeightMark;
            graphics.setClip(left, top, barW, barH);
            // Tiles /menuTool over the bar area.
            for (int j = 0; j <= barH; j += toolImage.getHeight()) {
                for (int i = 0; i < barW; i += toolImage.getWidth()) {
                    graphics.drawImage(toolImage, left + i, top + j, 0);
                }
            }
            graphics.setClip(this.panelX - 6, this.panelTop + 19, 10, 100);
            graphics.drawImage(this.dialogImage, this.panelX - 6, this.panelTop + 19 - 12, 0);
            graphics.setClip(this.panelX - 5 + this.panelWidth - 1, this.panelTop + 19, 10, 100);
            graphics.drawImage(this.dialogImage, this.panelX - 5 + this.panelWidth - 1 - 50, this.panelTop + 19 - 12, 0);
            graphics.setClip(this.panelX - 4, this.panelTop - 4, this.panelWidth + 3, 28);
            graphics.setColor(16106496);
            graphics.drawRect(this.panelX - 4, this.panelTop - 4, this.panelWidth, 26);
            graphics.setColor(6834689);
            graphics.drawRect(this.panelX - 3, this.panelTop - 3, this.panelWidth - 2, 24);
            graphics.setColor(46281);
            graphics.drawRect(this.panelX - 2, this.panelTop - 2, this.panelWidth - 4, 22);
            graphics.setColor(5777432);
            graphics.drawRect(this.panelX - 1, this.panelTop - 1, this.panelWidth - 6, 20);
            if (this.choPointImage == null) {
                try {
                    this.choPointImage = DrawUtil.loadPng("/choPoint2");
                } catch (Exception exception) {
                }
            }
            // The marker sits over selectedSlot's place in the visible window, 20 px per slot.
            graphics.setClip(this.panelX + (this.selectedSlot - this.slotOffset) * 20, this.panelTop - 1, 24, 26);
            graphics.drawImage(this.choPointImage, this.panelX + (this.selectedSlot - this.slotOffset) * 20, this.panelTop - 1, 0);
            for (int i = 0; i < this.visibleSlots; ++i) {
                graphics.setClip(this.panelX + (i + 1) * 20, this.panelTop - 1, 20, 30);
                graphics.setColor(16106496);
                graphics.drawLine(this.panelX + (i + 1) * 20, this.panelTop - 1, this.panelX + (i + 1) * 20, this.panelTop + 19);
                // Empty slots draw no icon; the icon strip is indexed in 14 px cells.
                if (this.player.itemCounts[i + this.slotOffset] != 0) {
                    graphics.setClip(this.panelX + 1 + i * 20, this.panelTop, 14, 20);
                    graphics.drawImage(this.itemImage, this.panelX + 1 + i * 20 - (i + this.slotOffset) * 14, this.panelTop + 3, 0);
                }
            }
            graphics.setColor(6216660);
            // Active effects fill their slot (3 speed through 9 sorrow) while it is visible; the
            // clip top moves down by ticks / 18, so the fill shrinks as the effect ages. Example:
            // speed at 180 ticks clips 10 px off the top of its 20 px box.
            if (speedEffect && this.slotOffset < 3 && this.slotOffset + this.visibleSlots > 3) {
                graphics.setClip(this.panelX + 1 + (3 - this.slotOffset) * 20, this.panelTop + this.speedEffectTicks / 18, 18, 20);
                graphics.fillRect(this.panelX + 1 + (3 - this.slotOffset) * 20, this.panelTop, 18, 20);
            }
            if (strengthEffect && this.slotOffset < 4 && this.slotOffset + this.visibleSlots > 4) {
                graphics.setClip(this.panelX + 1 + (4 - this.slotOffset) * 20, this.panelTop + this.strengthEffectTicks / 18, 18, 20);
                graphics.fillRect(this.panelX + 1 + (4 - this.slotOffset) * 20, this.panelTop, 18, 20);
            }
            if (invincibleEffect && this.slotOffset < 5 && this.slotOffset + this.visibleSlots > 5) {
                graphics.setClip(this.panelX + 1 + (5 - this.slotOffset) * 20, this.panelTop + this.invincibleEffectTicks / 18, 18, 22);
                graphics.fillRect(this.panelX + 1 + (5 - this.slotOffset) * 20, this.panelTop, 18, 20);
            }
            if (poisonEffect && this.slotOffset < 6 && this.slotOffset + this.visibleSlots > 6) {
                graphics.setClip(this.panelX + 1 + (6 - this.slotOffset) * 20, this.panelTop + this.poisonEffectTicks / 18, 18, 22);
                graphics.fillRect(this.panelX + 1 + (6 - this.slotOffset) * 20, this.panelTop, 18, 20);
            }
            if (freezeEffect && this.slotOffset < 7 && this.slotOffset + this.visibleSlots > 7) {
                graphics.setClip(this.panelX + 1 + (7 - this.slotOffset) * 20, this.panelTop + this.freezeEffectTicks / 18, 18, 25);
                graphics.fillRect(this.panelX + 1 + (7 - this.slotOffset) * 20, this.panelTop, 18, 20);
            }
            if (slowEffect && this.slotOffset < 8 && this.slotOffset + this.visibleSlots > 8) {
                graphics.setClip(this.panelX + 1 + (8 - this.slotOffset) * 20, this.panelTop + this.slowEffectTicks / 18, 18, 25);
                graphics.fillRect(this.panelX + 1 + (8 - this.slotOffset) * 20, this.panelTop, 18, 20);
            }
            if (sorrowEffect && this.slotOffset < 9 && this.slotOffset + this.visibleSlots > 9) {
                graphics.setClip(this.panelX + 1 + (9 - this.slotOffset) * 20, this.panelTop + this.sorrowEffectTicks / 18, 18, 25);
                graphics.fillRect(this.panelX + 1 + (9 - this.slotOffset) * 20, this.panelTop, 18, 20);
            }
        }
    }

    // Stage-clear transition, results screen and move to the next stage.
    private void drawEffects(Graphics graphics) {
        // Stage clear first waits for the level's closing dialog page (3, 5, 6 or 9) to be shown,
        // then runs an 8-frame column wipe before the results screen.
        if (this.shake) {
            switch (this.levelNo) {
                case 1:
                    if (this.menuCounters[3] <= 0) {
                        this.showMenu = true;
                        this.menuAction = 3;
                    }
                    break;
                case 2:
                    if (this.menuCounters[5] <= 0) {
                        this.showMenu = true;
                        this.menuAction = 5;
                    }
                    break;
                case 3:
                    if (this.menuCounters[6] <= 0) {
                        this.showMenu = true;
                        this.menuAction = 6;
                    }
                    break;
                case 4:
                    if (this.menuCounters[9] <= 0) {
                        this.showMenu = true;
                        this.menuAction = 9;
                    }
                    break;
            }
            if (this.showMenu) {
                return;
            }
            // screenHeight / 20 columns of 18 px each; the black part widens by 2 px per frame as
            // shakeOffset falls.
            for (int i = 0; i < screenHeight / 20; ++i) {
                graphics.setClip(i * 18, 0, 18, screenHeight);
                graphics.setColor(0);
                graphics.fillRect(i * 18 + this.shakeOffset, 0, 18, screenHeight);
            }
            this.shakeOffset -= 2;
            // shakeOffset moves by 2 from 16, so it reaches exactly 0 and this equality ends the
            // wipe.
            if (this.shakeOffset == 0) {
                this.shakeOffset = 16;
                this.shake = false;
                this.deathFade = true;
                this.shownHealth = 0;
                this.shownEnergy = 0;
                this.shownScore = 0;
            }
        }
        // Results shown for 200 frames. Levels 1 to 3 count health, energy and score up by 1 per
        // frame and after 100 frames show the bonus health / 10 + energy / 10 + score, displayed
        // capped at 80; level 4 scrolls the ending text instead.
        if (this.deathFade) {
            ++this.deathTicks;
            if (this.levelNo != 4) {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                UiPainter.drawTiledBackground(graphics, 0, 0, screenWidth, screenHeight);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                DrawUtil.drawShadowText(graphics, GameStrings.promptMessages[11], (screenWidth >> 1) - 25, (screenHeight >> 1) - 50, 5777432, 6834689, 16106496);
                for (int i = 0; i < 3; ++i) {
                    graphics.clipRect(0, 0, screenWidth, screenHeight);
                    graphics.drawString(GameStrings.promptMessages[i + 23], (screenWidth >> 1) - (charWidthAvg << 1) - 8, (screenHeight >> 1) + i * 20, 0);
                }
                if (this.shownHealth < this.player.health) {
                    ++this.shownHealth;
                }
                if (this.shownEnergy < this.player.energy) {
                    ++this.shownEnergy;
                }
                if (this.shownScore < this.player.score) {
                    ++this.shownScore;
                }
                DrawUtil.drawOutlinedText(graphics, new StringBuffer().append(this.shownHealth).toString(), (screenWidth >> 1) + charWidthAvg + 5, screenHeight >> 1, 0, -1);
                DrawUtil.drawOutlinedText(graphics, new StringBuffer().append(this.shownEnergy).toString(), (screenWidth >> 1) + charWidthAvg + 5, (screenHeight >> 1) + 20, 0, -1);
                DrawUtil.drawOutlinedText(graphics, new StringBuffer().append(this.shownScore).toString(), (screenWidth >> 1) + charWidthAvg + 5, (screenHeight >> 1) + 40, 0, -1);
                if (this.deathTicks > 100) {
                    graphics.setColor(65280);
                    // Example: health 300, energy 150 and score 12 give 30 + 15 + 12 = 57; a sum
                    // of 80 or more shows 80.
                    if (this.player.health / 10 + this.player.energy / 10 + this.player.score < 80) {
                        graphics.drawString(new StringBuffer(String.valueOf(GameStrings.promptMessages[26])).append(this.player.health / 10 + this.player.energy / 10 + this.player.score).toString(),
                                (screenWidth >> 1) - 25, (screenHeight >> 1) - 20, 0);
                    } else {
                        graphics.drawString(new StringBuffer(String.valueOf(GameStrings.promptMessages[26])).append("80").toString(), (screenWidth >> 1) - 25, (screenHeight >> 1) - 20, 0);
                    }
                }
            } else {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(-1);
                String[] lines = DrawUtil.wrapText(GameStrings.endingText, screenWidth - (lineHeight << 1));
                graphics.setClip(lineHeight, (screenHeight >> 1) - lineHeight * 3, screenWidth, lineHeight * 6);
                this.endScroll += 2;
                // The ending restarts after scrolling twice its own height, lines x lineHeight x 2
                // px.
                if (this.endScroll > lines.length * lineHeight << 1) {
                    this.endScroll = 0;
                }
                for (int i = 0; i < lines.length; ++i) {
                    DrawUtil.drawShadowText(graphics, lines[i], lineHeight, (screenHeight >> 1) - lineHeight * 3 + lineHeight * i + lineHeight * 6 - this.endScroll, 5777432, 6834689, 16106496);
                }
                --this.creditsY;
                if (this.creditsY < -120) {
                    this.creditsY = 80;
                }
            }
            // After 200 frames, about 13 s, the next stage is set up: the uncapped bonus is added
            // to maxHealth, the hero is reset at x 50, and the payment record for purchaseType is
            // reloaded; with nothing paid, the yes/no box (menuMode 3) replaces play.
            if (this.deathTicks > 200) {
                this.deathTicks = 0;
                this.deathFade = false;
                fadeIn = true;
                this.needInit = true;
                this.hpBarLength = 0;
                ScrollingMap.minOffset = this.levelView.startX;
                this.player.reset();
                Hero.screenX = 50;
                Hero.screenY = (screenHeight >> 1) + 60;
                this.player.maxHealth += this.player.health / 10 + this.player.energy / 10 + this.player.score;
                this.loadSmsRecord(this.purchaseType);
                if (this.smsPoints < 1) {
                    this.inGame = false;
                    this.menuMode = 3;
                }
                // After level 4 the game returns to the main menu at level 1.
                ++this.levelNo;
                if (this.levelNo > 4) {
                    currentScreen = 1;
                    this.inGame = true;
                    this.cloudX2 = screenHeight >> 1;
                    this.levelNo = 1;
                }
                // loadLevel runs for the new level even when the yes/no box is shown.
                this.loadLevel(this.levelNo);
            }
        }
    }

    /**
     * Runs the enemy waves. When spawnReady is set and the map has scrolled exactly to minOffset,
     * it loads that wave's sheet and spawns it; once every enemy below type 10 is gone, minOffset
     * moves on by waveSpacing, or after the last wave (minOffset at or below endX) the stage-clear
     * wipe starts.
     */
    private void updateSpawns() {
        if (this.spawnReady && ScrollingMap.minOffset == ScrollingMap.scrollState) {
            // Progress is the wave number: minOffset -140 gives |-7| = 7, a 70 px bar on screens 9
            // and 12.
            this.hpBarLength = Math.abs(ScrollingMap.minOffset / 20);
            switch (this.levelNo) {
                case 1:
                    // Wave numbers -10 to -1 (minOffset / 20, integer division) pick the enemy
                    // sheet per level; other values keep the current sheet. Example: level 1 at
                    // minOffset -140 loads sheet 3.
                    switch (ScrollingMap.minOffset / 20) {
                        case -10:
                            this.loadNpcImage(4);
                            break;
                        case -9:
                            this.loadNpcImage(3);
                            break;
                        case -8:
                            this.loadNpcImage(1);
                            break;
                        case -7:
                            this.loadNpcImage(3);
                            break;
                        case -6:
                            this.loadNpcImage(1);
                            break;
                        case -5:
                            this.loadNpcImage(3);
                            break;
                        case -4:
                            this.loadNpcImage(1);
                            break;
                        case -3:
                            this.loadNpcImage(3);
                            break;
                        case -2:
                            this.loadNpcImage(1);
                            break;
                        case -1:
                            this.loadNpcImage(3);
                            break;
                    }
                    break;
                case 2:
                    switch (ScrollingMap.minOffset / 20) {
                        case -10:
                            this.loadNpcImage(5);
                            break;
                        case -9:
                            this.loadNpcImage(2);
                            break;
                        case -8:
                            this.loadNpcImage(3);
                            break;
                        case -7:
                            this.loadNpcImage(2);
                            break;
                        case -6:
                            this.loadNpcImage(3);
                            break;
                        case -5:
                            this.loadNpcImage(2);
                            break;
                        case -4:
                            this.loadNpcImage(3);
                            break;
                        case -3:
                            this.loadNpcImage(1);
                            break;
                        case -2:
                            this.loadNpcImage(3);
                            break;
                        case -1:
                            this.loadNpcImage(2);
                            break;
                    }
                    break;
                case 3:
                    switch (ScrollingMap.minOffset / 20) {
                        case -10:
                            this.loadNpcImage(1);
                            break;
                        case -9:
                            this.loadNpcImage(5);
                            break;
                        case -8:
                            this.loadNpcImage(4);
                            break;
                        case -7:
                            this.loadNpcImage(3);
                            break;
                        case -6:
                            this.loadNpcImage(5);
                            break;
                        case -5:
                            this.loadNpcImage(4);
                            break;
                        case -4:
                            this.loadNpcImage(2);
                            break;
                        case -3:
                            this.loadNpcImage(5);
                            break;
                        case -2:
                            this.loadNpcImage(4);
                            break;
                        case -1:
                            this.loadNpcImage(5);
                            break;
                    }
                    break;
                case 4:
                    switch (ScrollingMap.minOffset / 20) {
                        case -10:
                            this.loadNpcImage(6);
                            break;
                        case -9:
                            this.loadNpcImage(4);
                            break;
                        case -8:
                            this.loadNpcImage(4);
                            break;
                        case -7:
                            this.loadNpcImage(5);
                            break;
                        case -6:
                            this.loadNpcImage(5);
                            break;
                        case -5:
                            this.loadNpcImage(4);
                            break;
                        case -4:
                            this.loadNpcImage(4);
                            break;
                        case -3:
                            this.loadNpcImage(4);
                            break;
                        case -2:
                            this.loadNpcImage(5);
                            break;
                        case -1:
                            this.loadNpcImage(4);
                            break;
                    }
                    break;
            }
            if (ScrollingMap.minOffset > this.levelView.endX) {
                int branch;
                // nextInt() % 2 keeps the sign of the random int, so branch is -1, 0 or 1. Only 1
                // adds an extra enemy on the right; the right-hand enemy's y moves by -branch x
                // 10, 10 px lower for -1 and 10 px higher for 1.
                switch (branch = this.random.nextInt() % 2) {
                    case 1: {
                        Npc spawn = new Npc(screenWidth + 30, screenHeight - this.levelView.bumpDistance - 15, this.stageNo, this.levelNo);
                        this.sprites.addElement(spawn);
                        break;
                    }
                    default:
                        break;
                }
                // Every non-final wave also brings one enemy from the left edge at screenHeight -
                // bumpDistance + 15.
                Npc spawn = new Npc(-30, screenHeight - this.levelView.bumpDistance + 15, this.stageNo, this.levelNo);
                this.sprites.addElement(spawn);
                Npc spawn2 = new Npc(screenWidth + 30, screenHeight - this.levelView.bumpDistance - branch * 10, this.stageNo, this.levelNo);
                this.sprites.addElement(spawn2);
                this.spawnReady = false;
                this.spawnPending = true;
            }
            // The final wave is a single enemy from the right.
            if (ScrollingMap.minOffset <= this.levelView.endX) {
                Npc spawn = new Npc(screenWidth + 30, screenHeight - this.levelView.bumpDistance, this.stageNo, this.levelNo);
                this.sprites.addElement(spawn);
                this.spawnReady = false;
                this.spawnPending = true;
            }
        }
        // Scripted entrants: when the scroll state hits the next spawnSteps value, a type-11 Npc
        // enters at heroMinY.
        if (this.spawnIndex < this.spawnSteps.length && this.spawnSteps[this.spawnIndex] == ScrollingMap.scrollState) {
            Npc spawn = new Npc(screenWidth + 10, heroMinY, 11, this.levelNo);
            this.sprites.addElement(spawn);
            ++this.spawnIndex;
        }
        this.hasEnemies = false;
        for (int i = 0; i < this.sprites.size(); ++i) {
            this.currentSprite = (Npc) this.sprites.elementAt(i);
            // A sprite is finished when it is dying (state 6), or is a type 11 with health 0, and
            // its phase is the next-to-last entry of its frame list.
            if ((this.currentSprite.state == 6 || this.currentSprite.npcType == 11 && this.currentSprite.health == 0) && this.currentSprite.phase == this.currentSprite.phaseFrames.length - 2) {
                // a defeated enemy may drop an item
                this.coinTemp = new FrameInfo();
                this.coinTemp.offsetX = (short) this.currentSprite.posX;
                this.coinTemp.offsetY = (short) (this.currentSprite.posY - 30);
                // The drop is kept on screen and inside the walk band for an item 14 px wide and
                // 13 px tall.
                if (this.currentSprite.posX <= 0) {
                    this.coinTemp.offsetX = 0;
                }
                if (this.currentSprite.posX >= screenWidth - 14) {
                    this.coinTemp.offsetX = (short) (screenWidth - 14);
                }
                if (this.currentSprite.posY <= heroMinY) {
                    this.coinTemp.offsetY = (short) heroMinY;
                }
                if (this.currentSprite.posY >= heroMaxY - 13) {
                    this.coinTemp.offsetY = (short) (heroMaxY - 13);
                }
                // Drop roll: |nextInt % 10| is 0 to 9 and the item is kept only on 2, 5 or 8, 3
                // chances in 10; the rolled value is also the item slot given on pickup.
                this.coinTemp.index = (short) Math.abs(this.random.nextInt() % 10);
                if (this.coinTemp.index % 3 == 2) {
                    this.coins.addElement(this.coinTemp);
                }
                // Stepping i back keeps the next sprite from being skipped after the removal.
                this.sprites.removeElementAt(i);
                --i;
                this.coinTemp = null;
            }
            if (this.currentSprite.npcType < 10 && this.currentSprite.state != 6) {
                this.hasEnemies = true;
            }
        }
        // Once a wave is cleared, a non-final wave moves minOffset down by waveSpacing and re-arms
        // spawning; the last wave starts the stage-clear wipe.
        if (this.spawnPending && !this.hasEnemies) {
            if (ScrollingMap.minOffset > this.levelView.endX) {
                ScrollingMap.minOffset -= ScrollingMap.waveSpacing;
                this.spawnReady = true;
                this.spawnPending = false;
                return;
            }
            this.shake = true;
        }
    }

    /**
     * Runs enemy logic and draws enemies and the hero in depth order. Unless paused, it does one
     * ordering pass by posY and works out where the hero falls among the sprites, then for each
     * sprite runs hit tests, animation, AI and drawing. Nothing runs during the results screen.
     */
    private void drawMonsters(Graphics graphics) {
        if (this.deathFade) {
            return;
        }
        if (!this.pauseMenu) {
            // A single swap pass per frame; a list out of order settles over the following frames.
            for (int i = 0; i < this.sprites.size() - 1; ++i) {
                this.currentSprite = (Npc) this.sprites.elementAt(i);
                this.otherSprite = (Npc) this.sprites.elementAt(i + 1);
                if (this.currentSprite.posY > this.otherSprite.posY) {
                    this.sprites.setElementAt(this.otherSprite, i);
                    this.sprites.setElementAt(this.currentSprite, i + 1);
                }
            }
            int[] positions = new int[this.sprites.size() + 1];
            for (int i = 1; i < positions.length; ++i) {
                this.currentSprite = (Npc) this.sprites.elementAt(i - 1);
                positions[i] = this.currentSprite.posY;
            }
            // The hero's foot line is 10 px above screenY. heroDrawIndex counts sprites above it, so
            // the hero is drawn right after them.
            positions[0] = Hero.screenY - 10;
            this.heroDrawIndex = 0;
            for (int i = 0; i < positions.length - 1; ++i) {
                if (positions[0] > positions[i + 1]) {
                    ++this.heroDrawIndex;
                }
            }
        }
        for (int i = 0; i < this.sprites.size(); ++i) {
            this.currentSprite = (Npc) this.sprites.elementAt(i);
            if (!this.pauseMenu && !this.showMenu) {
                // The hero's attack is checked against this enemy first.
                this.player.checkAttackHit(graphics, this.currentSprite, this.musicOn, uiImages[0]);
                Npc npc = this.currentSprite;
                Hero hero = this.player;
                Image slashImage = uiImages[0];
                // active marks enemies on the hero's depth band: their ground line posY +
                // hitOffsetY within 10 px of the hero's, so a hero ground line of 200 accepts 191
                // to 209. Only active enemies can land hits.
                if (npc.posY + npc.hitOffsetY + 10 > Hero.screenY + hero.shadowY && npc.posY + npc.hitOffsetY < Hero.screenY + hero.shadowY + 10) {
                    npc.active = true;
                } else {
                    npc.active = false;
                }
                // Types 11 and up advance their phase here while attackable; types below 10
                // advance at the end of the AI step.
                if (npc.npcType >= 11 && npc.attackable) {
                    ++npc.phase;
                }
                // The frame list follows the enemy's state each frame: idleFrames, attackFrames,
                // grabFrames, hurtFrames, knockUpFrames and deathFrames for states 1 to 6.
                npc.phaseFrames = null;
                switch (npc.state) {
                    case 1:
                        npc.phaseFrames = NpcFrames.idleFrames(npc.npcType);
                        break;
                    case 2:
                        npc.phaseFrames = NpcFrames.attackFrames(npc.npcType);
                        break;
                    case 3:
                        npc.phaseFrames = NpcFrames.grabFrames(npc.npcType);
                        break;
                    case 4:
                        npc.phaseFrames = NpcFrames.hurtFrames(npc.npcType);
                        break;
                    case 5:
                        npc.phaseFrames = NpcFrames.knockUpFrames(npc.npcType);
                        break;
                    case 6:
                        npc.phaseFrames = NpcFrames.deathFrames(npc.npcType);
                        break;
                }
                // At the end of the list a dying sprite stops drawing and restarts its phase;
                // other enemies below type 11 go back to idle (state 1) with hitOffsetY reset to
                // -5.
                if (npc.phase >= npc.phaseFrames.length - 1) {
                    if (npc.state == 6) {
                        npc.skipDraw = true;
                        npc.phase = 0;
                    } else if (npc.state != 6 && npc.npcType < 11) {
                        npc.phase = 0;
                        npc.state = 1;
                        if (npc.hitOffsetY != -5) {
                            npc.hitOffsetY = -5;
                        }
                    }
                }
                // A -1 entry in the frame list means no frame is drawn for that phase.
                if (npc.phaseFrames[npc.phase] == -1) {
                    npc.skipDraw = true;
                } else {
                    npc.sprite = null;
                    npc.sprite = npc.sheet.frames[npc.phaseFrames[npc.phase]];
                }
                int hitY;
                short hitW;
                short hitH;
                int hitX;
                // The enemy's hit box comes from its frame's offsets and is mirrored about posX
                // when flipped. Without a frame on either side the box is zero, and hitX or hitY
                // of 0 rules the hit out below.
                if (npc.phaseFrames[npc.phase] != -1 && hero.animation[hero.frame] != -1) {
                    hitY = npc.frameInfos[npc.phaseFrames[npc.phase]].offsetY + npc.posY;
                    hitW = npc.frameInfos[npc.phaseFrames[npc.phase]].width;
                    hitH = npc.frameInfos[npc.phaseFrames[npc.phase]].height;
                    if (npc.flipped) {
                        // A flipped enemy mirrors its box: x = posX - offsetX - width.
                        hitX = -npc.frameInfos[npc.phaseFrames[npc.phase]].offsetX - hitW + npc.posX;
                    } else {
                        hitX = npc.frameInfos[npc.phaseFrames[npc.phase]].offsetX + npc.posX;
                    }
                } else {
                    hitY = 0;
                    hitW = 0;
                    hitH = 0;
                    hitX = 0;
                }
                ++npc.pauseTimer;
                // hitStreak resets every 4 frames, so knockdown needs more than 3 hits in a short
                // burst.
                if (npc.pauseTimer > 3) {
                    npc.pauseTimer = 0;
                    npc.hitStreak = 0;
                }
                // Hero box: spriteInfo columns 1 and 2 are offsets from the hero's screen
                // position, 3 and 4 the width and height.
                if (hero.animation[hero.frame] != -1) {
                    int rectX = hero.spriteInfo[hero.animation[hero.frame]][1] + Hero.screenX;
                    int rectY = hero.spriteInfo[hero.animation[hero.frame]][2] + Hero.screenY;
                    int rectW = hero.spriteInfo[hero.animation[hero.frame]][3];
                    int rectH = hero.spriteInfo[hero.animation[hero.frame]][4];
                    // An enemy hit lands only if the hero is in none of the listed states and
                    // invincibleEffect is off.
                    if (npc.npcType < 10 && hitX != 0 && hitY != 0 && npc.active && rectsOverlap(hitX, hitY, hitW, hitH, rectX, rectY, rectW, rectH) && hero.state != 6
                            && hero.state != 12 && hero.state != 8 && hero.state != 16 && hero.state != 5 && hero.state != 11 && hero.state != 9
                            && hero.state != 15 && hero.state != 20 && hero.state != 21 && hero.state != 19 && hero.state != 18 && !invincibleEffect) {
                        switch (npc.state) {
                            // An attacking enemy (state 2) staggers the hero (state 6), turns the
                            // hero toward it and deals its damage; its fourth hit within one
                            // hitStreak window knocks the hero down (state 12).
                            case 2:
                                if (npc.posX > Hero.screenX) {
                                    hero.facingRight = true;
                                } else {
                                    hero.facingRight = false;
                                }
                                hero.setState(6);
                                hero.frame = 0;
                                hero.attackBuffered = false;
                                hero.recoiling = true;
                                ++npc.hitStreak;
                                hero.health -= npc.damage;
                                if (npc.hitStreak > 3) {
                                    if (npc.posX <= Hero.screenX) {
                                        hero.facingRight = false;
                                    } else {
                                        hero.facingRight = true;
                                    }
                                    hero.setState(12);
                                    npc.hitStreak = 0;
                                }
                                hero.drawSlash(graphics, slashImage);
                                break;
                            // A grabbing enemy (state 3) deals damage + 8 and knocks the hero down
                            // at once.
                            case 3:
                                hero.health -= npc.damage + 8;
                                if (npc.posX <= Hero.screenX) {
                                    hero.facingRight = false;
                                } else {
                                    hero.facingRight = true;
                                }
                                hero.setState(12);
                                hero.frame = 0;
                                hero.attackBuffered = false;
                                hero.recoiling = true;
                                hero.drawSlash(graphics, slashImage);
                                break;
                        }
                        // Health is clamped at 0 and the hero enters state 15 once.
                        if (hero.health <= 0 && hero.state != 15) {
                            hero.health = 0;
                            hero.setState(15);
                        }
                    }
                }
                if (npc.state == 4 || npc.state == 5) {
                    graphics.setClip(npc.posX - 11, npc.posY - 35, 22, 4);
                    graphics.setColor(10031769);
                    graphics.fillRect(npc.posX - 10, npc.posY, 22 / (npc.maxHealth / 20), 1);
                }
                // Health bar: a 21 px frame filled health / (maxHealth / 20) px. Example:
                // maxHealth 200 gives a divisor of 10, so health 150 fills 15 px. A maxHealth
                // under 20 makes the divisor 0, and the catch then prints a message instead of
                // drawing the fill.
                if (npc.npcType < 10) {
                    if (npc.health > 0) {
                        graphics.setClip(npc.posX - 11, npc.posY - 3 - npc.offsetX, 23, 4);
                        if (poisonEffect) {
                            graphics.setColor(13981186);
                        } else if (sorrowEffect) {
                            graphics.setColor(1179903);
                        } else {
                            graphics.setColor(11513775);
                        }
                        graphics.drawRect(npc.posX - 11, npc.posY - 3 - npc.offsetX, 21, 2);
                        graphics.setColor(16711680);
                        try {
                            graphics.fillRect(npc.posX - 10, npc.posY - 2 - npc.offsetX, npc.health / (npc.maxHealth / 20), 1);
                        } catch (Exception e) {
                            System.out.println("\u6b64\u5904\u6709\u9519\u8bef\uff01");
                        }
                    } else if (npc.state != 6) {
                        npc.health = 0;
                        npc.state = 6;
                        npc.phase = 0;
                    }
                }
                if (npc.npcType < 10) {
                    // Every 10 ticks the enemy rolls a behaviour 0 to 9, kept until the next roll;
                    // the roll happens even while the enemy cannot act on it.
                    if (npc.tick % 10 == 0) {
                        npc.counter = Math.abs(npc.random.nextInt() % 10);
                        npc.tick = 0;
                    }
                    ++npc.tick;
                    // freezeEffect freezes enemy decisions while it lasts.
                    if (npc.state == 1 && !freezeEffect) {
                        switch (npc.counter) {
                            case 0:
                                // Behaviours 0 and 9 hand targeting to the Npc itself.
                                npc.handleTarget(hero);
                                break;
                            // Behaviour 1 closes in on a point 35 px above the hero's feet until
                            // collidesRect says it is near.
                            case 1: {
                                int tx = Hero.screenX;
                                int ty = Hero.screenY - 35;
                                if (!collidesRect(tx, ty, npc.posX, npc.posY)) {
                                    if (npc.posX < tx) {
                                        npc.posX += npc.speed;
                                    }
                                    if (npc.posX > tx) {
                                        npc.posX -= npc.speed;
                                    }
                                    if (npc.posY <= ty) {
                                        npc.posY += npc.speed;
                                    }
                                    if (npc.posY > ty) {
                                        npc.posY -= npc.speed;
                                    }
                                }
                                // Enemies farther right than range step back 1 px faster
                                // than speed toward the hero.
                                if (npc.posX - tx > npc.range) {
                                    npc.posX -= npc.speed + 1;
                                }
                                break;
                            }
                            // Behaviour 2 backs away from the hero on both axes, while the range
                            // checks pull its x toward range px to the right of the hero at speed
                            // + 1.
                            case 2: {
                                int tx = Hero.screenX;
                                int ty = Hero.screenY;
                                if (npc.posX < tx) {
                                    npc.posX -= npc.speed;
                                }
                                if (npc.posX > tx) {
                                    npc.posX += npc.speed;
                                }
                                if (npc.posX - tx > npc.range) {
                                    npc.posX -= npc.speed + 1;
                                }
                                if (npc.posX - tx < npc.range) {
                                    npc.posX += npc.speed + 1;
                                }
                                if (npc.posY <= ty) {
                                    npc.posY -= npc.speed;
                                }
                                if (npc.posY > ty) {
                                    npc.posY += npc.speed;
                                }
                                break;
                            }
                            // Behaviour 3 moves away from the hero vertically only.
                            case 3: {
                                int tx = Hero.screenX;
                                int ty = Hero.screenY;
                                if (npc.posY < ty) {
                                    npc.posY -= npc.speed;
                                }
                                if (npc.posY >= ty) {
                                    npc.posY += npc.speed;
                                }
                                if (npc.posX - tx > npc.range) {
                                    npc.posX -= npc.speed + 1;
                                }
                                break;
                            }
                            // Behaviour 4 moves away horizontally at twice its speed and away
                            // vertically at its speed.
                            case 4: {
                                int tx = Hero.screenX;
                                int ty = Hero.screenY;
                                if (npc.posX < tx) {
                                    npc.posX -= npc.speed;
                                }
                                if (npc.posX > tx) {
                                    npc.posX += npc.speed;
                                }
                                if (npc.posX < tx) {
                                    npc.posX -= npc.speed;
                                }
                                if (npc.posX > tx) {
                                    npc.posX += npc.speed;
                                }
                                if (npc.posX - tx > npc.range) {
                                    npc.posX -= npc.speed + 1;
                                }
                                if (npc.posY < ty) {
                                    npc.posY -= npc.speed;
                                }
                                if (npc.posY >= ty) {
                                    npc.posY += npc.speed;
                                }
                                break;
                            }
                            // Behaviour 5 keeps a middle distance: inside a 32 px box around the
                            // hero it backs off at twice its speed when collidesRect also agrees,
                            // otherwise it approaches on both axes.
                            case 5: {
                                int tx = Hero.screenX;
                                int ty = Hero.screenY - 35;
                                int nx = npc.posX;
                                int ny = npc.posY - 30;
                                int targetY = ty - 30;
                                if (nx + 32 >= tx + 5 && nx <= tx + 32 - 5 && ny + 40 - 20 >= targetY && ny + 10 <= targetY + 40 - 10) {
                                    if (collidesRect(npc.posX, npc.posY - 30, tx, ty - 30)) {
                                        if (npc.posX < tx) {
                                            npc.posX -= npc.speed;
                                        }
                                        if (npc.posX > tx) {
                                            npc.posX += npc.speed;
                                        }
                                        if (npc.posX < tx) {
                                            npc.posX -= npc.speed;
                                        }
                                        if (npc.posX > tx) {
                                            npc.posX += npc.speed;
                                        }
                                    }
                                } else {
                                    if (npc.posX < tx) {
                                        npc.posX += npc.speed;
                                    }
                                    if (npc.posX > tx) {
                                        npc.posX -= npc.speed;
                                    }
                                    if (npc.posY < ty) {
                                        npc.posY += npc.speed;
                                    }
                                    if (npc.posY > ty) {
                                        npc.posY -= npc.speed;
                                    }
                                }
                                if (npc.posX - tx > npc.range) {
                                    npc.posX -= npc.speed + 1;
                                }
                                break;
                            }
                            // Behaviour 6 tries a grab: when a 40 x 20 box around it overlaps one
                            // around the hero and the hero is in state 1, 2 or 13, it enters the
                            // grab state (3) and restarts the hero's animation; overlapping in
                            // other hero states it stands still, otherwise it walks toward the
                            // hero.
                            case 6: {
                                if (rectsOverlap(npc.posX - 20, npc.posY - 20, 40, 20, Hero.screenX - 15, Hero.screenY - 20, 40, 20)) {
                                    if (hero.state != 1 && hero.state != 2 && hero.state != 13 || npc.state == 3) {
                                        break;
                                    }
                                    npc.state = 3;
                                    hero.frame = 0;
                                    break;
                                }
                                if (npc.posX < Hero.screenX) {
                                    npc.posX += npc.speed;
                                }
                                if (npc.posX > Hero.screenX) {
                                    npc.posX -= npc.speed;
                                }
                                if (npc.posY < Hero.screenY) {
                                    npc.posY += npc.speed;
                                }
                                if (npc.posY > Hero.screenY) {
                                    npc.posY -= npc.speed;
                                }
                                break;
                            }
                            // Behaviours 7 and 8 delegate movement to moveToward the hero's
                            // position.
                            case 7:
                                npc.moveToward(Hero.screenX, Hero.screenY);
                                break;
                            case 8:
                                npc.moveToward(Hero.screenX, Hero.screenY);
                                break;
                            case 9:
                                npc.handleTarget(hero);
                                break;
                        }
                    }
                    ++npc.phase;
                } else if (npc.npcType < 15 && npc.phase > npc.phaseFrames.length - 1) {
                    npc.phase = npc.phaseFrames.length - 1;
                }
            }
            // Type-11 sprites use the /Entity sheet; others use the current wave sheet.
            if (this.currentSprite.npcType == 11) {
                this.currentSprite.draw(graphics, entityImages[1], uiImages[0]);
            } else {
                this.currentSprite.draw(graphics, this.npcImage, uiImages[0]);
            }
            // The hero is drawn right after sprite heroDrawIndex. If that draw takes the last
            // life, play gives way to the revive box (menuMode 2) and the remaining sprites are
            // not drawn this frame.
            if (this.heroDrawIndex == i) {
                int prevLives = this.player.lives;
                this.player.drawSprite(graphics, shengImages[0], this.pauseMenu);
                if (this.player.lives < prevLives && this.player.lives <= 0) {
                    this.inGame = false;
                    this.menuMode = 2;
                    this.menuStep = 0;
                    this.player.frame = 0;
                    return;
                }
            }
        }
        // When the hero is below every sprite, or there are none, it is drawn after the loop with
        // the same last-life check.
        if (this.sprites.isEmpty() || this.heroDrawIndex >= this.sprites.size()) {
            int prevLives = this.player.lives;
            this.player.drawSprite(graphics, shengImages[0], this.pauseMenu);
            if (this.player.lives < prevLives && this.player.lives <= 0) {
                this.inGame = false;
                this.menuMode = 2;
                this.menuStep = 0;
                this.player.frame = 0;
            }
        }
    }

    /**
     * Loose proximity test: the first 32 px box widened by 20 px on each side against the second
     * spanning x2 + 5 to x2 + 27 and y2 to y2 + 22. Example: x1 100 and x2 140 pass on x since 152
     * >= 145 and 80 <= 167; x2 160 fails since 152 < 165.
     */
    public static boolean collidesRect(int x1, int y1, int x2, int y2) {
        return x1 + 32 + 20 >= x2 + 5 && x1 - 20 <= (x2 + 32 - 5) && y1 + 32 + 20 >= y2 && y1 - 20 <= (y2 + 32 - 10);
    }

    /**
     * Axis-aligned overlap with inclusive edges, so boxes that only touch count: (0, 0, 10, 10)
     * and (10, 0, 5, 5) overlap.
     */
    public static boolean rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        return ax + aw >= bx && bx + bw >= ax && ay + ah >= by && by + bh >= ay;
    }

    /**
     * Draws the HUD at the top-left on each play frame, the two corner softkey icons, and the open
     * manual text when helpOpen is set.
     */
    private void drawHud(Graphics graphics) {
        this.hudX = 0;
        this.hudY = 0;
        this.hudStripX = this.hudX + 140;
        this.hudStripY = this.hudY + 8;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        try {
            DrawUtil.drawClippedRegion(graphics, uiImages[2], 0, 0, uiImages[2].getWidth(), 48, this.hudX, this.hudY, 0, true);
        } catch (Exception e) {
            if (uiImages[2] == null) {
                System.out.println("\u9519\u8bef\uff01");
            }
        }
        graphics.setColor(16277327);
        // Bars are scaled to 80 px: health 150 of 300 gives 150 x 80 / 300 = 40 px. Combo is drawn
        // in pixels directly, and item use caps it at 80.
        graphics.fillRect(this.hudX + 60, this.hudY + 20, this.player.health * 80 / this.player.maxHealth, 3);
        graphics.setColor(5159164);
        graphics.fillRect(this.hudX + 60, this.hudY + 16, this.player.energy * 80 / this.player.maxEnergy, 2);
        graphics.setColor(16181318);
        graphics.fillRect(this.hudX + 60, this.hudY + 25, this.player.combo, 2);
        // The strip is drawn 80 px further left once health is 0.
        if (this.player.health > 0) {
            DrawUtil.drawClippedRegion(graphics, uiImages[2], 0, 48, 163, 31, this.hudStripX, this.hudStripY, 0, true);
        } else {
            DrawUtil.drawClippedRegion(graphics, uiImages[2], 0, 48, 163, 31, this.hudStripX - 80, this.hudStripY, 0, true);
        }
        for (int i = 0; i < 2; ++i) {
            DrawUtil.drawClippedRegion(graphics, uiImages[2], 163 + i * 12, 48, 12, 12, this.hudX + 60 + i * 36, this.hudY + 36, 0, true);
        }
        DrawUtil.drawImageDigits(graphics, this.hudX + 85, this.hudY + 38, this.player.lives, 0, uiImages[1]);
        DrawUtil.drawImageDigits(graphics, this.hudX + 120, this.hudY + 38, this.player.level, 0, uiImages[1]);
        // The selected item's name shows only while the bar is open and the slot holds items.
        if (this.player.itemCounts[this.selectedSlot] != 0 && this.panelOpen) {
            graphics.setClip(this.hudStripX + 20, this.hudStripY + 31 - bigFontHeight >> 1, bigFont.stringWidth(GameStrings.potionNames[this.selectedSlot]), bigFontHeight + 3);
            DrawUtil.drawOutlinedText(graphics, GameStrings.potionNames[this.selectedSlot], this.hudStripX + 20, this.hudStripY + 31 - bigFontHeight >> 1, 0, -1);
        }
        graphics.setClip(0, screenHeight - 16, 16, 16);
        graphics.drawImage(uiImages[3], 0, screenHeight - uiImages[3].getHeight(), 0);
        graphics.setClip(screenWidth - 16, screenHeight - 16, 16, 16);
        graphics.drawImage(uiImages[3], screenWidth - 32, screenHeight - uiImages[3].getHeight(), 0);
        if (this.helpOpen) {
            String[] lines = null;
            UiPainter.drawTiledBackground(graphics, 0, screenHeight - lineHeight * 3 - 15, screenWidth, lineHeight * 3 + 15);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            switch (this.helpKind) {
                case 1:
                    lines = wrapTextWithChar(GameStrings.secretManualHints[0], screenWidth - 40, 't');
                    break;
                case 2:
                    lines = wrapTextWithChar(GameStrings.secretManualHints[1], screenWidth - 40, 't');
                    break;
                case 3:
                    lines = wrapTextWithChar(GameStrings.secretManualHints[2], screenWidth - 40, 't');
                    break;
            }
            graphics.setClip(0, screenHeight - lineHeight * 3 - 10, screenWidth, lineHeight * 3);
            DrawUtil.drawShadowText(graphics, lines[0], 20, screenHeight - lineHeight * 3 - 10, 5777432, 6834689, 16106496);
            graphics.setColor(0);
            for (int line = this.lineScroll; line < lines.length && line <= this.lineScroll + 1; ++line) {
                DrawUtil.drawOutlinedText(graphics, lines[line], 25, screenHeight - lineHeight * 3 - 10 + (line - this.lineScroll + 1) * lineHeight, 0, -1);
            }
        }
    }

    /**
     * Game loop: per tick it updates the current screen, paints synchronously through
     * serviceRepaints, then yields until 65 ms have passed since the tick began, about 15 ticks
     * per second; a slower tick starts the next at once. Exceptions from painting are swallowed so
     * the loop keeps running.
     */
    public final void run() {
        if (this.loopThread != null) {
            while (this.loopThread.isAlive()) {
                long passedTime = System.currentTimeMillis();
                switch (currentScreen) {
                    case 0:
                        // The logo timer wraps at 200.
                        this.logoTicks += 2;
                        if (this.logoTicks >= 200) {
                            this.logoTicks = 0;
                        }
                        break;
                    case 2:
                        if (!this.pauseMenu) {
                            // Play updates stop while the item bar or a list dialog pauses the
                            // game.
                            this.player.update();
                            // poisonEffect and sorrowEffect each deal 2 damage every 5 ticks to every enemy
                            // below type 10, for 200 ticks.
                            if (poisonEffect) {
                                ++this.poisonEffectTicks;
                                if (this.sprites.size() > 0 && this.poisonEffectTicks % 5 == 0) {
                                    for (int i = 0; i < this.sprites.size(); ++i) {
                                        this.currentSprite = (Npc) this.sprites.elementAt(i);
                                        if (this.currentSprite.npcType < 10) {
                                            this.currentSprite.health -= 2;
                                        }
                                    }
                                }
                                // Over 200 ticks that makes 40 hits, 80 damage per enemy.
                                if (this.poisonEffectTicks > 200) {
                                    this.poisonEffectTicks = 0;
                                    poisonEffect = false;
                                }
                            }
                            if (slowEffect) {
                                ++this.slowEffectTicks;
                                // slowEffect stores the first enemy's speed, sets all enemies to 1
                                // for 600 ticks, then restores that single stored speed to all of
                                // them.
                                if (this.sprites.size() > 0 && this.slowEffectTicks == 1) {
                                    this.currentSprite = (Npc) this.sprites.elementAt(0);
                                    this.savedSpeed = this.currentSprite.speed;
                                    for (int i = 0; i < this.sprites.size(); ++i) {
                                        this.currentSprite = (Npc) this.sprites.elementAt(i);
                                        this.currentSprite.speed = 1;
                                    }
                                }
                                // After 600 ticks, about 39 s, every enemy gets the saved speed,
                                // including those that arrived after the effect began.
                                if (this.slowEffectTicks > 600) {
                                    this.slowEffectTicks = 0;
                                    slowEffect = false;
                                    for (int i = 0; i < this.sprites.size(); ++i) {
                                        this.currentSprite = (Npc) this.sprites.elementAt(i);
                                        this.currentSprite.speed = this.savedSpeed;
                                    }
                                }
                            }
                            if (sorrowEffect) {
                                ++this.sorrowEffectTicks;
                                if (this.sprites.size() > 0 && this.sorrowEffectTicks % 5 == 0) {
                                    for (int i = 0; i < this.sprites.size(); ++i) {
                                        this.currentSprite = (Npc) this.sprites.elementAt(i);
                                        if (this.currentSprite.npcType < 10) {
                                            this.currentSprite.health -= 2;
                                        }
                                    }
                                }
                                if (this.sorrowEffectTicks > 200) {
                                    this.sorrowEffectTicks = 0;
                                    sorrowEffect = false;
                                }
                            }
                            if (invincibleEffect) {
                                ++this.invincibleEffectTicks;
                                // Invincibility and freeze last 200 ticks, about 13 s.
                                if (this.invincibleEffectTicks > 200) {
                                    this.invincibleEffectTicks = 0;
                                    invincibleEffect = false;
                                }
                            }
                            if (freezeEffect) {
                                ++this.freezeEffectTicks;
                                if (this.freezeEffectTicks > 200) {
                                    this.freezeEffectTicks = 0;
                                    freezeEffect = false;
                                }
                            }
                            if (speedEffect) {
                                ++this.speedEffectTicks;
                                // speedEffect and strengthEffect reapply the hero stat every tick while
                                // active.
                                this.player.speed = 8;
                                if (this.speedEffectTicks > 400) {
                                    this.speedEffectTicks = 0;
                                    speedEffect = false;
                                }
                            }
                            if (strengthEffect) {
                                ++this.strengthEffectTicks;
                                // Damage becomes 8 + levelNo x 12 each tick (32 on level 2),
                                // replacing the 30 + levelNo x 10 set on use, for 600 ticks.
                                this.player.damage = 8 + this.levelNo * 12;
                                if (this.strengthEffectTicks > 600) {
                                    this.strengthEffectTicks = 0;
                                    strengthEffect = false;
                                }
                            }
                            // Idle ticks count only while the ticker is off.
                            if (!this.scrollNotice) {
                                ++this.idleTicks;
                            }
                            if (this.idleTicks > 500) {
                                this.idleTicks = 0;
                                this.scrollNotice = true;
                            }
                        }
                        break;
                    case 15:
                        // Once a key has marked the splash done, the loop moves to the intro
                        // dialog.
                        if (this.splash.done) {
                            currentScreen = 16;
                            this.splash.done = false;
                        }
                        break;
                    case 18:
                        // Purchase keys are handled here on the loop thread. 5, 6 and 53 confirm
                        // and send one message through checkPurchase; 7 cancels, where type 11
                        // quits and 12 and 13 return to the main menu.
                        this.keyState = MainCanvas.mapKeyCode(this.keyState);
                        switch (this.keyState) {
                            case 5:
                            case 6:
                            case 53:
                                // Cleared before sending so the same stored key does not trigger a
                                // second attempt.
                                this.keyState = 0;
                                System.out.println("\u6309\u4e86\u4e00\u6b21");
                                switch (this.checkPurchase(this.purchaseType)) {
                                    case 1:
                                        this.sendOk = true;
                                        this.sendDone = true;
                                        break;
                                    case 2:
                                        this.sendOk = false;
                                        this.sendDone = true;
                                        break;
                                }
                                break;
                            case 7:
                                this.keyState = 0;
                                switch (this.purchaseType) {
                                    case 11:
                                        currentScreen = 6;
                                        break;
                                    case 12:
                                        currentScreen = 1;
                                        break;
                                    case 13:
                                        currentScreen = 1;
                                        break;
                                }
                                break;
                        }
                        break;
                    default:
                        break;
                }
                try {
                    this.repaint();
                    this.serviceRepaints();
                    // Busy wait with yields rather than a sleep, holding each tick to at least 65
                    // ms.
                    while (System.currentTimeMillis() - passedTime < 65L) {
                        Thread.yield();
                    }
                } catch (Exception exception) {
                }
            }
        }
        // Reached when the loop ends; the thread reference is dropped.
        this.loopThread = null;
    }

    private void playMusic() {
        if (this.musicOn) {
            try {
                switch (this.levelNo) {
                    case 1:
                        return;
                    case 2:
                        return;
                    case 3:
                        return;
                }
                return;
            } catch (Exception exception) {
                System.out.println("InitMusic Error!!");
                exception.printStackTrace();
                return;
            }
        }
    }

    /**
     * Key handler, called on the system event thread. Keys are first mapped by
     * MainCanvas.mapKeyCode; the code treats 1 like 50, 2 like 56, 3 like 52, 4 like 54 and 5 like
     * 53 (the characters '2', '8', '4', '6', '5'), while 6 answers yes and 7 no or back.
     */
    public final void keyPressed(int keyCode) {
        this.lastKey = MainCanvas.mapKeyCode(keyCode);
        switch (currentScreen) {
            case -1:
                switch (this.lastKey) {
                    // Any of these answers the sound prompt: 5, 53 and 6 turn music on, 7 off, and
                    // all go on to the splash.
                    case 5:
                    case 53:
                        this.musicOn = true;
                        currentScreen = 15;
                        break;
                    case 6:
                        this.musicOn = true;
                        currentScreen = 15;
                        break;
                    case 7:
                        this.musicOn = false;
                        currentScreen = 15;
                        break;
                }
                if (this.musicOn) {
                    bgm.start();
                    return;
                }
                break;
            case 0:
                if (this.lastKey != 5 && this.lastKey != 53) {
                    break;
                }
                // A fire key moves the logo timer 20 units ahead.
                this.logoTicks += 20;
                return;
            case 1:
                // Keys 1, 3, 50 and 52 step the selection back and 2, 4, 54 and 56 forward,
                // wrapping within 0 to length - 2; the last mainMenuItems string is shown only as
                // the resume label.
                if (this.lastKey == 50 || this.lastKey == 1 || this.lastKey == 3 || this.lastKey == 52) {
                    --this.menuSelect;
                    if (this.menuSelect < 0) {
                        this.menuSelect = GameStrings.mainMenuItems.length - 2;
                    }
                }
                if (this.lastKey == 56 || this.lastKey == 2 || this.lastKey == 54 || this.lastKey == 4) {
                    ++this.menuSelect;
                    if (this.menuSelect >= GameStrings.mainMenuItems.length - 1) {
                        this.menuSelect = 0;
                    }
                }
                // Selection is ignored until the curtains have opened to 20 px or less.
                if (this.lastKey != 5 && this.lastKey != 53 && this.lastKey != 6 || this.menuSlideY > 20) {
                    break;
                }
                // Entry 0 starts a new game, unless a paused game is waiting (skipPending), which
                // it resumes.
                switch (this.menuSelect) {
                    case 0:
                        if (this.demoMode) {
                            currentScreen = 119;
                            this.menuMode = 1;
                            this.menuStep = 0;
                            return;
                        }
                        currentScreen = 2;
                        if (this.skipPending) {
                            this.skipPending = false;
                        } else {
                            // Full reset: hero and level 1, map scroll state 0 with the first wave
                            // at -20, dialog page 0, portraits reloaded, title card on.
                            this.player.startLevel(this.levelNo);
                            clearMenuImages();
                            fadeIn = true;
                            this.levelNo = 1;
                            this.loadLevel(this.levelNo);
                            this.showMenu = true;
                            this.coins.removeAllElements();
                            ScrollingMap.scrollState = 0;
                            ScrollingMap.minOffset = -20;
                            ScrollingMap.frameIndex = 0;
                            this.needInit = true;
                            this.scrolling = false;
                            try {
                                if (this.dialogImage == null) {
                                    this.dialogImage = DrawUtil.loadPng("/DiaImg");
                                }
                                for (int i = 0; i < 7; ++i) {
                                    this.headImages[i] = DrawUtil.loadPng(new StringBuffer("/head").append(i).toString());
                                }
                            } catch (Exception exception) {
                            }
                        }
                        if (this.splash != null) {
                            this.splash.release();
                            this.splash = null;
                        }
                        return;
                    case 1:
                        // Entry 1 leads to the gate in demo mode, else to the purchase screen;
                        // either way current enemies are discarded.
                        if (this.demoMode) {
                            currentScreen = 119;
                            this.menuMode = 1;
                        } else {
                            currentScreen = 18;
                        }
                        this.sprites.removeAllElements();
                        return;
                    case 2:
                        currentScreen = 4;
                        return;
                    case 3:
                        currentScreen = 5;
                        return;
                    case 4:
                        currentScreen = 13;
                        return;
                    case 5:
                        currentScreen = 6;
                        return;
                    case 6:
                        // The finally block destroys the application whether or not the platform
                        // request succeeded.
                        try {
                            GameApp.instance.platformRequest(this.siteUrl);
                        } catch (ConnectionNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            GameApp.instance.notifyDestroyed();
                        }
                        break;
                }
                return;
            // Screen 8 has no break, so after its softkeys the key also goes through the play
            // handling below.
            case 8:
                if (this.lastKey == 6) {
                    currentScreen = 1;
                }
                if (this.lastKey == 7) {
                    currentScreen = 2;
                }
            case 2:
                // In the yes/no box, 6 starts a LoadTask thread and 7 quits.
                if (!this.inGame) {
                    if (this.lastKey == 6) {
                        new Thread(new LoadTask(this)).start();
                    }
                    if (this.lastKey == 7) {
                        GameApp.instance.quit();
                        return;
                    }
                } else if (!this.deathFade) {
                    // Keys are ignored during the results screen.
                    switch (this.inputMode) {
                        case 0:
                            this.reactToInput(this.lastKey);
                            return;
                        // Item bar open: any key restarts the 80-frame auto-close, left and right
                        // move the marker, fire uses the item and 57 closes the bar. Keys during a
                        // fade do nothing.
                        case 1:
                            if (!fadeIn && !fadeOut) {
                                this.panelTicks = 0;
                                this.panelOpen = true;
                                this.inputMode = 1;
                                switch (this.lastKey) {
                                    case 3:
                                    case 52:
                                        --this.selectedSlot;
                                        if (this.selectedSlot <= 0) {
                                            this.selectedSlot = 0;
                                        }
                                        // The window scrolls left when the marker reaches its
                                        // first slot, and right once the marker reaches
                                        // visibleSlots; with 8 visible, moving to slot 8 sets
                                        // slotOffset to 1, at most 2.
                                        if (this.selectedSlot <= this.slotOffset) {
                                            --this.slotOffset;
                                            if (this.slotOffset < 0) {
                                                this.slotOffset = 0;
                                            }
                                        }
                                        break;
                                    case 4:
                                    case 54:
                                        ++this.selectedSlot;
                                        if (this.selectedSlot > 9) {
                                            this.selectedSlot = 9;
                                        }
                                        if (this.selectedSlot >= this.visibleSlots) {
                                            ++this.slotOffset;
                                            if (this.slotOffset > 10 - this.visibleSlots) {
                                                this.slotOffset = 10 - this.visibleSlots;
                                            }
                                        }
                                        break;
                                    case 5:
                                    case 53:
                                        // An item is used only when some are held and the hero is
                                        // in state 2; the hero then plays state 22 and the effect
                                        // text appears. The bar closes either way.
                                        if (this.player.itemCounts[this.selectedSlot] > 0 && this.player.state != 22 && this.player.state == 2) {
                                            --this.player.itemCounts[this.selectedSlot];
                                            this.player.setState(22);
                                            this.player.frame = 0;
                                            this.coinFlash = true;
                                            switch (this.selectedSlot) {
                                                case 0:
                                                    // Slots 0 and 1 refill health and energy to their
                                                    // maximum, slot 2 adds 40 combo up to 80, and slots
                                                    // 3 to 9 start the matching timed effect with its
                                                    // counter at 0.
                                                    this.player.health += this.player.maxHealth;
                                                    if (this.player.health > this.player.maxHealth) {
                                                        this.player.health = this.player.maxHealth;
                                                    }
                                                    break;
                                                case 1:
                                                    this.player.energy += this.player.maxEnergy;
                                                    if (this.player.energy > this.player.maxEnergy) {
                                                        this.player.energy = this.player.maxEnergy;
                                                    }
                                                    break;
                                                case 2:
                                                    this.player.combo += 40;
                                                    if (this.player.combo > 80) {
                                                        this.player.combo = 80;
                                                    }
                                                    break;
                                                case 3:
                                                    this.player.speed = 10;
                                                    speedEffect = true;
                                                    this.speedEffectTicks = 0;
                                                    break;
                                                case 4:
                                                    this.player.damage = 30 + this.levelNo * 10;
                                                    strengthEffect = true;
                                                    this.strengthEffectTicks = 0;
                                                    break;
                                                case 5:
                                                    invincibleEffect = true;
                                                    this.invincibleEffectTicks = 0;
                                                    break;
                                                case 6:
                                                    poisonEffect = true;
                                                    this.poisonEffectTicks = 0;
                                                    break;
                                                case 7:
                                                    freezeEffect = true;
                                                    this.freezeEffectTicks = 0;
                                                    break;
                                                case 8:
                                                    slowEffect = true;
                                                    this.slowEffectTicks = 0;
                                                    break;
                                                case 9:
                                                    sorrowEffect = true;
                                                    this.sorrowEffectTicks = 0;
                                                    break;
                                            }
                                        }
                                        this.pauseMenu = false;
                                        this.panelOpen = false;
                                        this.inputMode = 0;
                                        break;
                                    case 57:
                                        this.pauseMenu = false;
                                        this.panelOpen = false;
                                        this.inputMode = 0;
                                        break;
                                }
                                return;
                            }
                            break;
                        // A list dialog is open, so the key goes to handleMenuKey with that
                        // dialog's entries.
                        case 2:
                            switch (this.dialogKind) {
                                case 1:
                                    this.handleMenuKey(this.lastKey, GameStrings.pauseMenuItems);
                                    return;
                                case 2:
                                    this.handleMenuKey(this.lastKey, GameStrings.potionNames);
                                    return;
                                case 3:
                                    this.handleMenuKey(this.lastKey, GameStrings.secretManualTitles);
                                    break;
                            }
                            return;
                        // Mode 3 steps the story dialog.
                        case 3:
                            this.advanceMenu();
                            return;
                        default:
                            return;
                    }
                }
                break;
            case 3:
                if (this.lastKey == 7) {
                    currentScreen = 1;
                    return;
                }
                break;
            case 4:
                if (this.lastKey == 7) {
                    currentScreen = 1;
                    return;
                }
                // Keys 1 and 50 scroll the list up, 2 and 56 down; 7 returns to the menu.
                if (this.lastKey != 1 && this.lastKey != 50) {
                    if (this.lastKey != 2 && this.lastKey != 56) {
                        break;
                    }
                    ++this.helpScroll;
                    return;
                }
                --this.helpScroll;
                return;
            case 5:
                if (this.lastKey == 7) {
                    currentScreen = 1;
                    return;
                }
                // The text page also scrolls with 3 and 52 (back) and 4 and 54 (forward).
                if (this.lastKey != 1 && this.lastKey != 50 && this.lastKey != 3 && this.lastKey != 52) {
                    if (this.lastKey != 4 && this.lastKey != 54 && this.lastKey != 2 && this.lastKey != 56) {
                        break;
                    }
                    ++this.helpScroll;
                    return;
                }
                --this.helpScroll;
                return;
            case 9:
                if (this.lastKey == 7) {
                    currentScreen = 2;
                    return;
                }
                // Key 6 leaves play for the main menu, keeping the game to resume (skipPending)
                // and closing the curtains for their opening slide.
                if (this.lastKey == 6) {
                    currentScreen = 1;
                    this.skipPending = true;
                    this.menuSlideY = screenHeight >> 1;
                    this.menuSlideEnd = screenHeight >> 1;
                }
                break;
            case 12:
                // Key 7 continues: with no continues left it returns to the menu at level 1 with 2
                // continues, otherwise it restarts the current level with the title card and
                // spends one.
                if (this.lastKey == 7) {
                    if (this.lives == 0) {
                        currentScreen = 1;
                        this.menuSlideY = screenHeight >> 1;
                        this.menuSlideEnd = screenHeight >> 1;
                        this.levelNo = 1;
                        this.lives = 2;
                        this.player.startLevel(this.levelNo);
                        this.loadLevel(this.levelNo);
                    } else {
                        currentScreen = 2;
                        this.player.startLevel(this.levelNo);
                        this.loadLevel(this.levelNo);
                        fadeIn = true;
                        --this.lives;
                    }
                }
                // Key 6 returns to the menu at level 1.
                if (this.lastKey == 6) {
                    currentScreen = 1;
                    this.menuSlideY = screenHeight >> 1;
                    this.menuSlideEnd = screenHeight >> 1;
                    this.levelNo = 1;
                    this.loadLevel(this.levelNo);
                    this.player.startLevel(this.levelNo);
                    return;
                }
                break;
            case 13:
                // Back keys turn music on, forward keys off, and bgm follows the setting after
                // every key.
                if (this.lastKey == 1 || this.lastKey == 3 || this.lastKey == 50 || this.lastKey == 52) {
                    this.musicOn = true;
                }
                if (this.lastKey == 4 || this.lastKey == 54 || this.lastKey == 2 || this.lastKey == 56) {
                    this.musicOn = false;
                }
                if (this.lastKey == 7) {
                    currentScreen = 1;
                }
                if (this.musicOn) {
                    bgm.start();
                    return;
                }
                bgm.stop();
                return;
            case 15: {
                Animation a = this.splash;
                // During the splash's first states a key jumps it to state 6; from state 7 on it
                // marks the splash done for run.
                if (a.state < 6 && a.state >= 0) {
                    a.scroll = 0;
                    a.state = 6;
                    break;
                }
                if (a.state >= 7) {
                    a.done = true;
                }
                return;
            }
            case 16:
                this.advanceMenu();
                return;
            case 17:
                // Any key resumes: the purchase screen if it was interrupted, else the remembered
                // screen, restarting music when on.
                if (this.pendingScreen != -1) {
                    currentScreen = 18;
                } else {
                    currentScreen = previousScreen;
                }
                if (this.musicOn) {
                    bgm.start();
                    return;
                }
                break;
            case 18:
                // Only stored here; run acts on it on the loop thread.
                this.keyState = this.lastKey;
                this.keyRepeat = 0;
                return;
            case 119:
                // Key 6 starts the activation task on its own thread; 7 quits.
                if (this.lastKey == 6 && this.sfxEnabled) {
                    new Thread(new ActivationTask(this)).start();
                }
                if (this.lastKey == 7) {
                    GameApp.instance.quit();
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Play keys with no bar or list open. A key first clears the manual notice, then steps a story
     * dialog if one shows, else a tutorial hint; otherwise it goes to the hero, and with no fade
     * running 6 opens the pause list and 57 the item bar.
     */
    private void reactToInput(int key) {
        key = MainCanvas.mapKeyCode(key);
        if (this.itemNotice) {
            this.itemNotice = false;
        }
        if (this.showMenu) {
            this.advanceMenu();
            return;
        }
        if (this.tutorialActive) {
            // The tutorial scrolls its body one line per key until the last shows, then moves to
            // the next hint, and the tutorial ends after the last hint. Moving to a later hint
            // clears firstRun.
            if (this.wrappedLines.length > this.tutorialLineScroll + 2) {
                ++this.tutorialLineScroll;
                return;
            }
            ++this.messageIndex;
            if (this.messageIndex > GameStrings.basicKeyControlHints.length - 1) {
                this.messageIndex = 0;
                this.tutorialActive = false;
                this.tutorialTicks = 0;
            } else {
                this.firstRun = false;
                this.tutorialTicks = 0;
            }
            this.tutorialLineScroll = 1;
        } else {
            // Fire during the title card, after 5 of its frames, jumps to the wipe.
            if (!this.player.paused && this.player.state != 13 && (key == 53 || key == 5) && fadeIn && fadeCount > 5) {
                fadeIn = false;
                fadeOut = true;
            }
            this.player.onKeyPressed(key);
            if (key == 6 && !fadeIn && !fadeOut) {
                this.dialogKind = 1;
                this.inputMode = 2;
                this.pauseMenu = true;
            }
            if (key == 57 && !fadeIn && !fadeOut) {
                this.pauseMenu = true;
                this.panelOpen = true;
                this.inputMode = 1;
                this.panelTicks = 0;
            }
        }
    }

    /**
     * Handles keys in the list dialogs. The list shows listSize entries from listTop with the
     * cursor moving inside them; pushing past an edge scrolls the window by one, clamped to 0 and
     * length - listSize. Fire acts on entry listTop + listCursor and 7 steps back. Nothing happens
     * during a fade.
     */
    private void handleMenuKey(int key, String[] menuData) {
        if (!fadeIn && !fadeOut) {
            switch (key) {
                case 1:
                case 50:
                    this.helpOpen = false;
                    this.listEdge = false;
                    --this.listCursor;
                    if (this.listCursor < 0) {
                        this.listCursor = 0;
                        this.listEdge = true;
                    } else if (this.listCursor > this.listSize - 1) {
                        this.listCursor = this.listSize - 1;
                        this.listEdge = true;
                    }
                    // Up from row 0 scrolls the window back by one instead of moving the cursor.
                    if (this.listEdge) {
                        --this.listTop;
                        if (this.listTop <= 0) {
                            this.listTop = 0;
                            this.listEdge = false;
                            return;
                        }
                        if (this.listTop > menuData.length - this.listSize) {
                            this.listTop = menuData.length - this.listSize;
                            this.listEdge = false;
                            return;
                        }
                    }
                    break;
                case 2:
                case 56:
                    this.helpOpen = false;
                    this.listEdge = false;
                    ++this.listCursor;
                    if (this.listCursor < 0) {
                        this.listCursor = 0;
                        this.listEdge = true;
                    } else if (this.listCursor > this.listSize - 1) {
                        this.listCursor = this.listSize - 1;
                        this.listEdge = true;
                    }
                    // Example: with listSize 4 and the cursor on row 3, down keeps the cursor at 3
                    // and moves listTop from 0 to 1, so entries 1 to 4 show.
                    if (this.listEdge) {
                        ++this.listTop;
                        if (this.listTop <= 0) {
                            this.listTop = 0;
                            this.listEdge = false;
                            return;
                        }
                        if (this.listTop > menuData.length - this.listSize) {
                            this.listTop = menuData.length - this.listSize;
                            this.listEdge = false;
                            return;
                        }
                    }
                    break;
                case 5:
                case 53:
                    switch (this.dialogKind) {
                        case 1:
                            // Pause list entries by absolute index: 0 resume, 1 screen 9, 2 save
                            // (screen 14), 3 item list of 5 rows, 4 manual list of 3 rows, 5 main
                            // menu, 6 quit.
                            switch (this.listTop + this.listCursor) {
                                case 0:
                                    this.dialogKind = 0;
                                    this.inputMode = 0;
                                    this.pauseMenu = false;
                                    return;
                                case 1:
                                    currentScreen = 9;
                                    this.inputMode = 0;
                                    this.dialogKind = 0;
                                    this.pauseMenu = false;
                                    return;
                                case 2:
                                    currentScreen = 14;
                                    this.inputMode = 0;
                                    this.pauseMenu = false;
                                    this.dialogKind = 0;
                                    return;
                                case 3:
                                    this.listTop = 0;
                                    this.listCursor = 0;
                                    this.listSize = 5;
                                    this.dialogKind = 2;
                                    return;
                                case 4:
                                    this.listTop = 0;
                                    this.listCursor = 0;
                                    this.listSize = 3;
                                    this.dialogKind = 3;
                                    return;
                                case 5:
                                    currentScreen = 1;
                                    this.dialogKind = 0;
                                    this.inputMode = 0;
                                    this.pauseMenu = false;
                                    return;
                                case 6:
                                    currentScreen = 6;
                                    return;
                                default:
                                    return;
                            }
                        // Fire in the item list only returns to the pause list; items are used
                        // from the item bar.
                        case 2:
                            this.listTop = 0;
                            this.listCursor = 0;
                            this.listSize = 4;
                            this.dialogKind = 1;
                            this.inputMode = 2;
                            return;
                        case 3:
                            // A manual entry opens only once obtained. If the shown lines fit,
                            // fire toggles the text box and resets its scroll; otherwise it
                            // scrolls one line.
                            switch (this.listTop + this.listCursor) {
                                case 0:
                                    if (this.hasManual1) {
                                        this.helpKind = 1;
                                        if (this.wrappedLines.length <= this.lineScroll + 2) {
                                            this.lineScroll = 1;
                                            if (!this.helpOpen) {
                                                this.helpOpen = true;
                                                return;
                                            }
                                            this.helpOpen = false;
                                            return;
                                        }
                                        ++this.lineScroll;
                                    }
                                    return;
                                case 1:
                                    if (this.hasManual2) {
                                        this.helpKind = 2;
                                        if (this.wrappedLines.length <= this.lineScroll + 2) {
                                            this.lineScroll = 1;
                                            if (!this.helpOpen) {
                                                this.helpOpen = true;
                                                return;
                                            }
                                            this.helpOpen = false;
                                            return;
                                        }
                                        ++this.lineScroll;
                                    }
                                    return;
                                case 2:
                                    if (this.hasManual3) {
                                        this.helpKind = 3;
                                        if (this.wrappedLines.length <= this.lineScroll + 2) {
                                            this.lineScroll = 1;
                                            if (!this.helpOpen) {
                                                this.helpOpen = true;
                                                return;
                                            }
                                            this.helpOpen = false;
                                            return;
                                        }
                                        ++this.lineScroll;
                                    }
                                    return;
                            }
                            return;
                    }
                    return;
                case 7:
                    // Back closes the pause list and resumes play, or returns from the item or
                    // manual list to the pause list at its top.
                    this.helpOpen = false;
                    switch (this.dialogKind) {
                        case 1:
                            this.dialogKind = 0;
                            this.pauseMenu = false;
                            this.inputMode = 0;
                            return;
                        case 2:
                            this.dialogKind = 1;
                            this.listTop = 0;
                            this.listCursor = 0;
                            this.listSize = 4;
                            return;
                        case 3:
                            this.dialogKind = 1;
                            this.listTop = 0;
                            this.listCursor = 0;
                            this.listSize = 4;
                            break;
                    }
                    return;
                default:
                    this.helpOpen = false;
                    break;
            }
        }
    }

    /**
     * Only play forwards key releases, passing the raw code to the hero without mapping it.
     */
    public final void keyReleased(int keyCode) {
        switch (currentScreen) {
            case 2:
                this.player.onKeyReleased(keyCode);
                break;
            default:
                break;
        }
    }

    /**
     * Draws dropped items that are on screen, removes those more than 20 px off the left edge, and
     * collects any the hero touches: that slot's count rises and the pickup notice shows. The hero
     * cannot collect in state 15 or 12.
     */
    private void drawCoins(Graphics graphics) {
        for (int i = 0; i < this.coins.size(); ++i) {
            this.coinTemp = (FrameInfo) this.coins.elementAt(i);
            if (this.coinTemp.offsetX < screenWidth && this.coinTemp.offsetX > 0) {
                graphics.setClip(this.coinTemp.offsetX, this.coinTemp.offsetY, 14, 16);
                // The icon strip is shifted left by index x 14 so the clip shows that slot's cell.
                graphics.drawImage(this.itemImage, this.coinTemp.offsetX - this.coinTemp.index * 14, this.coinTemp.offsetY, 0);
            } else if (this.coinTemp.offsetX < -20) {
                this.coins.removeElementAt(i);
                --i;
            }
            // The hero's pickup box is 11 x 15 px, starting 6 px left of and 20 px above the
            // hero's point; items are 14 x 13.
            if (this.player.state != 15 && this.player.state != 12 && rectsOverlap(Hero.screenX - 6, Hero.screenY - 20, 11, 15, this.coinTemp.offsetX, this.coinTemp.offsetY, 14, 13)) {
                this.player.itemCounts[this.coinTemp.index]++;
                this.coinKind = (byte) this.coinTemp.index;
                this.coinShown = true;
                this.coins.removeElementAt(i);
                --i;
            }
        }
    }

    /**
     * Draws the item list: centred, as wide as barWidth or its widest measured entry plus four
     * glyphs, rows bigFontHeight + 6 tall. Example: a 16 px font and 5 rows give 22 px rows, a 110
     * px block whose top on a 320 px screen is (320 - 110) >> 1 = 105. Each row shows name, icon,
     * held count and divider.
     */
    private void drawItemMenu(Graphics g, String[] menuItems, int barWidth, int visibleItems, Image icon, int scrollOffset, int highlightIndex) {
        try {
            if (this.menuToolImage == null) {
                this.menuToolImage = DrawUtil.loadPng("/menuTool");
            }
            if (this.choPointImage == null) {
                this.choPointImage = DrawUtil.loadPng("/choPoint2");
            }
        } catch (Exception exception) {
        }
        // This local lineHeight hides the inherited field; the count's x position uses
        // MainCanvas.lineHeight explicitly.
        int lineHeight = bigFontHeight + 6;
        for (int i = 0; i < visibleItems; ++i) {
            // Widths are measured over the first visibleItems entries, not the scrolled window.
            if (barWidth < bigFont.stringWidth(menuItems[i]) && i < menuItems.length) {
                barWidth = bigFont.stringWidth(menuItems[i]);
            }
        }
        int boxWidth = barWidth + (glyphWidth << 2);
        int menuLeft = screenWidth - boxWidth >> 1;
        int menuTop = screenHeight - visibleItems * lineHeight >> 1;
        g.setColor(0);
        g.setClip(menuLeft, menuTop - lineHeight, boxWidth, (visibleItems + 1) * lineHeight);
        for (int i = 0; i <= visibleItems * lineHeight; i += this.menuToolImage.getHeight()) {
            for (int j = 0; j < boxWidth; j += this.menuToolImage.getWidth()) {
                g.drawImage(this.menuToolImage, menuLeft + j, menuTop + i - 2, 0);
            }
        }
        g.setClip(menuLeft, menuTop + lineHeight * highlightIndex, boxWidth, lineHeight);
        for (int i = 0; i <= lineHeight; i += this.choPointImage.getHeight()) {
            for (int j = 0; j < boxWidth; j += this.choPointImage.getWidth()) {
                g.drawImage(this.choPointImage, menuLeft + j, menuTop + lineHeight * highlightIndex + i, 0);
            }
        }
        g.setClip(menuLeft, menuTop - lineHeight, boxWidth - 36, lineHeight);
        g.setColor(1046620);
        UiPainter.drawTextPanel(g, "\u6e38 \u620f \u9053 \u5177", menuLeft, menuTop - 35, boxWidth - 36, 0, 0);
        UiPainter.drawFrame(g, menuLeft, menuTop - 3, boxWidth, visibleItems * lineHeight + 6, true);
        for (int i = 0; i < visibleItems; ++i) {
            g.setClip(menuLeft, menuTop, boxWidth, visibleItems * lineHeight);
            g.setColor(16774912);
            DrawUtil.drawOutlinedText(g, menuItems[scrollOffset + i], menuLeft + (boxWidth - bigFont.stringWidth(menuItems[scrollOffset + i])) / 2, menuTop + lineHeight * i + 4, 0, -1);
            g.setClip(menuLeft + 4, menuTop + lineHeight * i + (lineHeight >> 1) - 8, 14, icon.getHeight());
            // Icon cell (scrollOffset + i) x 14 of the strip, matching the item slot.
            g.drawImage(icon, menuLeft + 4 - (scrollOffset + i) * 14, menuTop + lineHeight * i + (lineHeight >> 1) - 8, 0);
            DrawUtil.drawNumber(g, menuLeft + MainCanvas.lineHeight + (boxWidth + bigFont.stringWidth(menuItems[scrollOffset + i]) >> 1), menuTop + lineHeight * i + (lineHeight >> 1) - 8, 15,
                    this.player.itemCounts[scrollOffset + i]);
            g.setColor(46281);
            g.setClip(menuLeft, menuTop + lineHeight * (i + 1), boxWidth, visibleItems * lineHeight);
            g.drawLine(menuLeft + 4, menuTop + lineHeight * (i + 1), menuLeft + boxWidth - 6, menuTop + lineHeight * (i + 1));
        }
        g.setColor(43519);
        g.setClip(menuLeft, menuTop, boxWidth, lineHeight * visibleItems);
        // The selected entry is drawn again in the highlight style on top of its plain text.
        DrawUtil.drawShadowText(g, menuItems[scrollOffset + highlightIndex], menuLeft + (boxWidth - bigFont.stringWidth(menuItems[scrollOffset + highlightIndex])) / 2, menuTop + lineHeight * highlightIndex + 4,
                5777432, 6834689, 16106496);
    }

    /**
     * Draws a pause or manual list: centred, at least width wide, with a tiled background, the
     * selection band, a frame, centred entries and dividers, the last divider in a different
     * colour. It relies on menuToolImage, which the first play frame loads.
     */
    private void drawOptionMenu(Graphics graphics, String[] options, int width, int visibleCount, int startIndex, int currentIndex) {
        try {
            if (this.choPointImage == null) {
                this.choPointImage = DrawUtil.loadPng("/choPoint2");
            }
        } catch (Exception exception) {
        }
        int lineHeight = bigFontHeight + 6;
        for (int i = 0; i < visibleCount; ++i) {
            if (width < bigFont.stringWidth(options[i]) && i < options.length) {
                width = bigFont.stringWidth(options[i]);
            }
        }
        int menuLeft = screenWidth - width >> 1;
        int menuTop = screenHeight - visibleCount * lineHeight >> 1;
        graphics.setColor(0xFFFFFF);
        graphics.setClip(menuLeft, menuTop, width, visibleCount * lineHeight);
        graphics.fillRect(menuLeft, menuTop, width, visibleCount * lineHeight);
        for (int i = 0; i <= visibleCount * lineHeight; i += this.menuToolImage.getHeight()) {
            for (int j = 0; j < width; j += this.menuToolImage.getWidth()) {
                graphics.drawImage(this.menuToolImage, menuLeft + j, menuTop + i, 0);
            }
        }
        graphics.setClip(menuLeft, menuTop + lineHeight * currentIndex, width, lineHeight);
        for (int i = 0; i <= lineHeight; i += this.choPointImage.getHeight()) {
            for (int j = 0; j < width; j += this.choPointImage.getWidth()) {
                graphics.drawImage(this.choPointImage, menuLeft + j, menuTop + 1 + lineHeight * currentIndex + i, 0);
            }
        }
        graphics.setClip(menuLeft, menuTop - lineHeight, width - 36, lineHeight);
        UiPainter.drawFrame(graphics, menuLeft, menuTop, width, visibleCount * lineHeight + 4, false);
        for (int i = 0; i < visibleCount; ++i) {
            graphics.setClip(menuLeft, menuTop, width, visibleCount * lineHeight);
            DrawUtil.drawOutlinedText(graphics, options[startIndex + i], menuLeft + (width - bigFont.stringWidth(options[startIndex + i])) / 2, menuTop + lineHeight * i + 4, 0, -1);
            if (i < visibleCount - 1) {
                graphics.setColor(46281);
                graphics.setClip(menuLeft, menuTop + lineHeight * (i + 1), width, visibleCount * lineHeight);
                graphics.drawLine(menuLeft + 4, menuTop + lineHeight * (i + 1), menuLeft + width - 6, menuTop + lineHeight * (i + 1));
            } else {
                graphics.setColor(5777432);
                graphics.setClip(menuLeft, menuTop + lineHeight * (i + 1), width, visibleCount * lineHeight);
                graphics.drawLine(menuLeft + 4, menuTop + lineHeight * (i + 1), menuLeft + width - 6, menuTop + lineHeight * (i + 1));
            }
        }
        graphics.setColor(43519);
        graphics.setClip(menuLeft, menuTop, width, lineHeight * visibleCount);
        DrawUtil.drawShadowText(graphics, options[startIndex + currentIndex], menuLeft + (width - bigFont.stringWidth(options[startIndex + currentIndex])) / 2, menuTop + lineHeight * currentIndex + 4, 5777432,
                6834689, 16106496);
    }

    /**
     * Help page of 13 lines taken from promptMessages 37 to 49, drawn 20 px apart from helpScroll
     * on, with wrap-around scrolling and the scroll bar.
     */
    private void drawHelpList(Graphics graphics) {
        UiPainter.drawTiledBackground(graphics, 0, 0, screenWidth, screenHeight);
        String[] skills = new String[13];
        for (int index = 37; index < 50; ++index) {
            skills[index - 37] = GameStrings.promptMessages[index];
        }
        int titleX = screenWidth / 2 - (charWidthAvg << 1);
        String titleText = GameStrings.promptMessages[5];
        graphics.setClip(titleX, 8, bigFont.stringWidth(titleText), lineHeight);
        DrawUtil.drawShadowText(graphics, GameStrings.promptMessages[5], screenWidth / 2 - (charWidthAvg << 1), 8, 5777432, 6834689, 16106496);
        graphics.setClip(0, 30, screenWidth, screenHeight - 60);
        if (this.helpScroll >= skills.length) {
            this.helpScroll = 0;
        } else if (this.helpScroll < 0) {
            this.helpScroll = skills.length - 1;
        }
        for (int index = this.helpScroll; index < skills.length; ++index) {
            DrawUtil.drawOutlinedText(graphics, skills[index], 9, index * 20 + 30 - this.helpScroll * 20, 0, -1);
        }
        graphics.setClip(0, screenHeight - 16, 16, 16);
        if (uiImages[3] == null) {
            System.out.println("\u56fe\u7247\u4e3a\u7a7a");
        }
        graphics.drawImage(uiImages[3], 0, screenHeight - uiImages[3].getHeight(), 0);
        graphics.setClip(screenWidth - 16, screenHeight - 16, 16, 16);
        graphics.drawImage(uiImages[3], screenWidth - 32, screenHeight - uiImages[3].getHeight(), 0);
        this.drawScrollBar(graphics, screenWidth - 13, 30, 6, screenHeight - 60, skills.length, this.helpScroll);
    }

    /**
     * Saves play to record 1 of the saveName store: nine ints (hero x and y, health, energy,
     * combo, map scroll state, next wave offset, two map offsets), five bytes (hero level, hero
     * lives, stageNo, continues, levelNo), then one int per item slot. A reader must use this
     * order. Returns false on failure.
     */
    private boolean saveGame() {
        RecordStore store = null;
        try {
            if ((store = RecordStore.openRecordStore(this.saveName, true)) == null) {
                return false;
            }
            int[] values = new int[9];
            values[0] = Hero.screenX;
            values[1] = Hero.screenY;
            values[2] = this.player.health;
            values[3] = this.player.energy;
            values[4] = this.player.combo;
            values[5] = ScrollingMap.scrollState;
            values[6] = ScrollingMap.minOffset;
            values[7] = this.levelView.offsetX;
            values[8] = this.levelView.offsetX2;
            // Casting to byte keeps the low 8 bits, so values above 127 read back negative.
            byte[] byteArray = new byte[5];
            byteArray[0] = (byte) this.player.level;
            byteArray[1] = (byte) this.player.lives;
            byteArray[2] = (byte) this.stageNo;
            byteArray[3] = (byte) this.lives;
            byteArray[4] = (byte) this.levelNo;
            int[] itemCounts = this.player.itemCounts;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for (int i = 0; i < values.length; ++i) {
                dos.writeInt(values[i]);
            }
            for (int i = 0; i < byteArray.length; ++i) {
                dos.writeByte(byteArray[i]);
            }
            for (int i = 0; i < itemCounts.length; ++i) {
                dos.writeInt(itemCounts[i]);
            }
            byte[] data = baos.toByteArray();
            // Record 1 is replaced when present and added otherwise, so the save stays in record
            // 1.
            if (store.getNumRecords() <= 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            dos.close();
            baos.close();
            this.saved = true;
            return true;
        } catch (Exception e) {
            System.out.println("saveGame() Error!");
            // On failure the store is closed here so it is not left open.
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ignored) {
                }
            }
            return false;
        }
    }

    // Payment record: seven bytes holding paid and required message counts per purchase type.
    private int checkPurchase(int type) {
        // Sends one payment message and records it. Returns 1 when SmsSender.sendSms reports
        // success and 2 when it does not or anything throws. The record is rewritten whole as [0,
        // paid11, 2, paid12, 1, paid13, 1], the paid and needed pairs that loadSmsRecord reads.
        int result = -1;
        try {
            RecordStore rs = RecordStore.openRecordStore(this.roleRecordName, true);
            if (rs.getNumRecords() > 0) {
                byte[] data = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                // The seven existing bytes are read only to check they are there; a shorter record
                // throws and gives result 2 without sending.
                dis.readByte();
                dis.readByte();
                dis.readByte();
                dis.readByte();
                dis.readByte();
                dis.readByte();
                dis.readByte();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                if (SmsSender.sendSms()) {
                    // Counts on from the smsPoints already loaded. Example: with 1 of 2 paid for
                    // type 11, a success makes it 2 and the record becomes [0, 2, 2, ...], which
                    // loadSmsRecord then reports as paid.
                    ++this.smsPoints;
                    switch (type) {
                        case 11:
                            this.purchase11 = this.smsPoints;
                            break;
                        case 12:
                            this.purchase12 = this.smsPoints;
                            // A successful type-12 payment is stored back as 0 paid, so it can be
                            // bought again.
                            if (this.smsPoints >= 1) {
                                this.purchase12 = 0;
                            }
                            break;
                        case 13:
                            this.purchase13 = this.smsPoints;
                            break;
                    }
                    System.out.println(new StringBuffer("dd ").append(this.smsNeeded).toString());
                    dos.writeByte(0);
                    dos.writeByte(this.purchase11);
                    dos.writeByte(2);
                    dos.writeByte(this.purchase12);
                    dos.writeByte(1);
                    dos.writeByte(this.purchase13);
                    dos.writeByte(1);
                    rs.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
                    result = 1;
                } else {
                    result = 2;
                }
                rs.closeRecordStore();
                dos.close();
                baos.close();
            } else {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                if (SmsSender.sendSms()) {
                    // No record yet: the first success counts as 1 paid and creates the record.
                    this.smsPoints = 1;
                    switch (type) {
                        case 11:
                            this.purchase11 = this.smsPoints;
                            break;
                        case 12:
                            this.purchase12 = this.smsPoints;
                            break;
                        case 13:
                            this.purchase13 = this.smsPoints;
                            break;
                    }
                    dos.writeByte(0);
                    dos.writeByte(this.purchase11);
                    dos.writeByte(2);
                    dos.writeByte(this.purchase12);
                    dos.writeByte(1);
                    dos.writeByte(this.purchase13);
                    dos.writeByte(1);
                    byte[] data = baos.toByteArray();
                    rs.addRecord(data, 0, data.length);
                    result = 1;
                } else {
                    result = 2;
                }
                rs.closeRecordStore();
                dos.close();
                baos.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (result < 0) {
                result = 2;
            }
        }
        return result;
    }

    /**
     * Loads smsPoints and smsNeeded for one purchase type from the payment record; type 11 also
     * restores purchase11 and purchase13. Returns 1 when more is needed, 2 when paid, and 0 with
     * no record (0 paid, 2, 1 or 1 needed) or on error. Example: bytes [0, 1, 2, 0, 1, 0, 1] for
     * type 11 give 1 of 2 and return 1.
     */
    private int loadSmsRecord(int type) {
        try {
            RecordStore rs = RecordStore.openRecordStore(this.roleRecordName, true);
            if (rs.getNumRecords() > 0) {
                byte[] data = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                dis.readByte();
                byte activatePaid = dis.readByte();
                byte activateNeeded = dis.readByte();
                byte revivePaid = dis.readByte();
                byte reviveNeeded = dis.readByte();
                byte stagePaid = dis.readByte();
                byte stageNeeded = dis.readByte();
                switch (type) {
                    case 11:
                        this.smsPoints = activatePaid;
                        this.smsNeeded = activateNeeded;
                        this.purchase11 = activatePaid;
                        this.purchase13 = stagePaid;
                        break;
                    case 12:
                        this.smsPoints = revivePaid;
                        this.smsNeeded = reviveNeeded;
                        break;
                    case 13:
                        this.smsPoints = stagePaid;
                        this.smsNeeded = stageNeeded;
                        break;
                }
                rs.closeRecordStore();
                dis.close();
                bais.close();
                if (this.smsPoints < this.smsNeeded) {
                    return 1;
                }
                return 2;
            }
            switch (type) {
                case 11:
                    this.smsNeeded = 2;
                    break;
                case 12:
                    this.smsNeeded = 1;
                    break;
                case 13:
                    this.smsNeeded = 1;
                    break;
            }
            this.smsPoints = 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Loads the logos for logoStage on the first paint of screen 0: stages 1 to 3 load one to
     * three of /logo1 to /logo3, and a non-null logoImage1 skips reloading.
     */
    private void initLogoImages() {
        try {
            switch (this.logoStage) {
                case 0:
                    break;
                case 1:
                    if (this.logoImage1 != null) {
                        break;
                    }
                    this.logoImage1 = Image.createImage("/logo1.png");
                    this.logoImage2 = null;
                    this.logoImage3 = null;
                    break;
                case 2:
                    if (this.logoImage1 != null) {
                        break;
                    }
                    this.logoImage1 = Image.createImage("/logo1.png");
                    this.logoImage2 = Image.createImage("/logo2.png");
                    this.logoImage3 = null;
                    break;
                case 3:
                    if (this.logoImage1 != null) {
                        break;
                    }
                    this.logoImage1 = Image.createImage("/logo1.png");
                    this.logoImage2 = Image.createImage("/logo2.png");
                    this.logoImage3 = Image.createImage("/logo3.png");
                    break;
            }
        } catch (Exception e) {
            System.out.println("InitLogoImage() Error!");
        }
    }

    /**
     * Drops the logos, then, only when menuImages[0] is missing, loads the menu art and resets the
     * layout: scrolling copies at 0 and one image width, everything placed from mid-screen,
     * curtains closed at the centre.
     */
    private void initMenuImages() {
        try {
            this.logoImage1 = null;
            this.logoImage2 = null;
            this.logoImage3 = null;
            if (menuImages[0] != null) {
                return;
            }
            menuImages[0] = DrawUtil.loadPng("/title");
            if (menuImages[1] == null) {
                menuImages[1] = DrawUtil.loadPng("/menuBack1");
            }
            if (menuImages[2] == null) {
                menuImages[2] = DrawUtil.loadPng("/menuBack2");
            }
            if (menuImages[3] == null) {
                menuImages[3] = DrawUtil.loadPng("/menuBack3");
            }
            if (menuImages[4] == null) {
                menuImages[4] = DrawUtil.loadPng("/menuBack4");
            }
            if (menuImages[5] == null) {
                menuImages[5] = DrawUtil.loadPng("/menuBack5");
            }
            this.cloudX1 = 0;
            this.cloudX2 = menuImages[2].getWidth();
            this.menuBaseY = screenHeight >> 1;
            menuImages[1].getHeight();
            this.menuSlideY = screenHeight >> 1;
            this.menuSlideEnd = screenHeight >> 1;
        } catch (Exception e) {
            System.out.println("InitMenuImage() Error!");
        }
    }

    /**
     * Nulls the menu art so it can be reclaimed during play; initMenuImages reloads it later.
     */
    private static void clearMenuImages() {
        for (int i = 0; i < imageCount; ++i) {
            menuImages[i] = null;
        }
    }

    /**
     * Makes sheet /npc<stage> current. Stage 11 is ignored and the same path is not reloaded;
     * stageNo changes even if the load fails.
     */
    private void loadNpcImage(int stage) {
        if (stage == 11) {
            return;
        }
        this.stageNo = stage;
        String path = new StringBuffer("/npc").append(this.stageNo).toString();
        try {
            if (this.npcName.equals(path)) {
                return;
            }
            this.npcImage = null;
            this.npcName = null;
            this.npcImage = DrawUtil.loadPng(path);
            this.npcName = path;
        } catch (Exception e) {
            System.out.println("reInitNpc Error!!");
            System.out.println(new StringBuffer().append(path).toString());
        }
    }

    private void drawMenuPage(Graphics graphics, int pageNum) {
        this.wrappedLines = null;
        // menuAction, not pageNum, picks the counter that is checked.
        if (this.menuCounters[this.menuAction] > 0) {
            this.showMenu = false;
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        switch (pageNum) {
            case 0:
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                this.wrappedLines = wrapTextWithChar(GameStrings.introDialogue[this.menuItemIndex], screenWidth - 40, 't');
                UiPainter.drawTiledBackground(graphics, 0, screenHeight - lineHeight * 3 - 15, screenWidth, lineHeight * 3 + 15);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (this.introPortraits[this.menuItemIndex] != -1) {
                    if (this.introPortraits[this.menuItemIndex] == 0) {
                        graphics.drawImage(this.headImages[this.introPortraits[this.menuItemIndex]], 0, screenHeight - lineHeight * 3 - 15 - this.headImages[this.introPortraits[this.menuItemIndex]].getHeight(), 0);
                    } else {
                        graphics.drawImage(this.headImages[this.introPortraits[this.menuItemIndex]], screenWidth - this.headImages[this.introPortraits[this.menuItemIndex]].getWidth(),
                                screenHeight - lineHeight * 3 - 15 - this.headImages[this.introPortraits[this.menuItemIndex]].getHeight(), 0);
                    }
                }
                // From intro entry 9 on, portrait 6 is drawn as well, moving 2 px right and 4 px
                // up per frame.
                if (this.menuItemIndex >= 9) {
                    ++this.idleFrame;
                    graphics.drawImage(this.headImages[6], screenWidth - this.headImages[6].getWidth() + (this.idleFrame << 1), screenHeight - lineHeight * 3 - 15 - this.headImages[6].getHeight() - (this.idleFrame << 2), 0);
                }
                break;
            case 1:
                this.wrappedLines = wrapTextWithChar(GameStrings.stageStartDialogue[this.menuItemIndex], screenWidth - 40, 't');
                UiPainter.drawTiledBackground(graphics, 0, screenHeight - lineHeight * 3 - 15, screenWidth, lineHeight * 3 + 15);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (this.stageStartPortraits[this.menuItemIndex] == 0) {
                    graphics.drawImage(this.headImages[this.stageStartPortraits[this.menuItemIndex]], 0, screenHeight - lineHeight * 3 - 15 - this.headImages[this.stageStartPortraits[this.menuItemIndex]].getHeight(), 0);
                    break;
                }
                graphics.drawImage(this.headImages[this.stageStartPortraits[this.menuItemIndex]], screenWidth - this.headImages[this.stageStartPortraits[this.menuItemIndex]].getWidth(),
                        screenHeight - lineHeight * 3 - 15 - this.headImages[this.stageStartPortraits[this.menuItemIndex]].getHeight(), 0);
                break;
            case 2:
                this.wrappedLines = wrapTextWithChar(GameStrings.stageBossDialogue[this.menuItemIndex], screenWidth - 40, 't');
                UiPainter.drawTiledBackground(graphics, 0, screenHeight - lineHeight * 3 - 15, screenWidth, lineHeight * 3 + 15);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (this.stageBossPortraits[this.menuItemIndex] == 0) {
                    graphics.drawImage(this.headImages[this.stageBossPortraits[this.menuItemIndex]], 0, screenHeight - lineHeight * 3 - 15 - this.headImages[this.stageBossPortraits[this.menuItemIndex]].getHeight(), 0);
                    break;
                }
                graphics.drawImage(this.headImages[this.stageBossPortraits[this.menuItemIndex]], screenWidth - this.headImages[this.stageBossPortraits[this.menuItemIndex]].getWidth(),
                        screenHeight - lineHeight * 3 - 15 - this.headImages[this.stageBossPortraits[this.menuItemIndex]].getHeight(), 0);
                break;
            case 3:
                this.wrappedLines = wrapTextWithChar(GameStrings.warriorChallengeDialogue[this.menuItemIndex], screenWidth - 40, 't');
                UiPainter.drawTiledBackground(graphics, 0, screenHeight - lineHeight * 3 - 15, screenWidth, lineHeight * 3 + 15);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (this.warriorChallengePortraits[this.menuItemIndex] == 0) {
                    graphics.drawImage(this.headImages[this.warriorChallengePortraits[this.menuItemIndex]], 0, screenHeight - lineHeight * 3 - 15 - this.headImages[this.warriorChallengePortraits[this.menuItemIndex]].getHeight(), 0);
                    break;
                }
                graphics.drawImage(this.headImages[this.warriorChallengePortraits[this.menuItemIndex]], screenWidth - this.headImages[this.warriorChallengePortraits[this.menuItemIndex]].getWidth(),
                        screenHeight - lineHeight * 3 - 15 - this.headImages[this.warriorChallengePortraits[this.menuItemIndex]].getHeight(), 0);
                break;
            case 4:
                this.wrappedLines = wrapTextWithChar(GameStrings.airDemonDialogue[this.menuItemIndex], screenWidth - 40, 't');
                UiPainter.drawTiledBackground(graphics, 0, screenHeight - lineHeight * 3 - 15, screenWidth, lineHeight * 3 + 15);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (this.airDemonPortraits[this.menuItemIndex] == 0) {
                    graphics.drawImage(this.headImages[this.airDemonPortraits[this.menuItemIndex]], 0, screenHeight - lineHeight * 3 - 15 - this.headImages[this.airDemonPortraits[this.menuItemIndex]].getHeight(), 0);
                    break;
                }
                graphics.drawImage(this.headImages[this.airDemonPortraits[this.menuItemIndex]], screenWidth - this.headImages[this.airDemonPortraits[this.menuItemIndex]].getWidth(),
                        screenHeight - lineHeight * 3 - 15 - this.headImages[this.airDemonPortraits[this.menuItemIndex]].getHeight(), 0);
                break;
            case 5:
                this.wrappedLines = wrapTextWithChar(GameStrings.airDemonEndDialogue[this.menuItemIndex], screenWidth - 40, 't');
                UiPainter.drawTiledBackground(graphics, 0, screenHeight - lineHeight * 3 - 15, screenWidth, lineHeight * 3 + 15);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (this.airDemonEndPortraits[this.menuItemIndex] == 0) {
                    graphics.drawImage(this.headImages[this.airDemonEndPortraits[this.menuItemIndex]], 0, screenHeight - lineHeight * 3 - 15 - this.headImages[this.airDemonEndPortraits[this.menuItemIndex]].getHeight(), 0);
                    break;
                }
                graphics.drawImage(this.headImages[this.airDemonEndPortraits[this.menuItemIndex]], screenWidth - this.headImages[this.airDemonEndPortraits[this.menuItemIndex]].getWidth(),
                        screenHeight - lineHeight * 3 - 15 - this.headImages[this.airDemonEndPortraits[this.menuItemIndex]].getHeight(), 0);
                break;
            case 6:
                this.wrappedLines = wrapTextWithChar(GameStrings.seaDemonDialogue[this.menuItemIndex], screenWidth - 40, 't');
                UiPainter.drawTiledBackground(graphics, 0, screenHeight - lineHeight * 3 - 15, screenWidth, lineHeight * 3 + 15);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (this.seaDemonPortraits[this.menuItemIndex] == 0) {
                    graphics.drawImage(this.headImages[this.seaDemonPortraits[this.menuItemIndex]], 0, screenHeight - lineHeight * 3 - 15 - this.headImages[this.seaDemonPortraits[this.menuItemIndex]].getHeight(), 0);
                    break;
                }
                graphics.drawImage(this.headImages[this.seaDemonPortraits[this.menuItemIndex]], screenWidth - this.headImages[this.seaDemonPortraits[this.menuItemIndex]].getWidth(),
                        screenHeight - lineHeight * 3 - 15 - this.headImages[this.seaDemonPortraits[this.menuItemIndex]].getHeight(), 0);
                break;
            case 7:
                this.wrappedLines = wrapTextWithChar(GameStrings.dragonLordDialogue[this.menuItemIndex], screenWidth - 40, 't');
                UiPainter.drawTiledBackground(graphics, 0, screenHeight - lineHeight * 3 - 15, screenWidth, lineHeight * 3 + 15);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (this.dragonLordPortraits[this.menuItemIndex] == 0) {
                    graphics.drawImage(this.headImages[this.dragonLordPortraits[this.menuItemIndex]], 0, screenHeight - lineHeight * 3 - 15 - this.headImages[this.dragonLordPortraits[this.menuItemIndex]].getHeight(), 0);
                    break;
                }
                graphics.drawImage(this.headImages[this.dragonLordPortraits[this.menuItemIndex]], screenWidth - this.headImages[this.dragonLordPortraits[this.menuItemIndex]].getWidth(),
                        screenHeight - lineHeight * 3 - 15 - this.headImages[this.dragonLordPortraits[this.menuItemIndex]].getHeight(), 0);
                break;
            case 8:
                this.wrappedLines = wrapTextWithChar(GameStrings.dragonKingDialogue[this.menuItemIndex], screenWidth - 40, 't');
                UiPainter.drawTiledBackground(graphics, 0, screenHeight - lineHeight * 3 - 15, screenWidth, lineHeight * 3 + 15);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (this.dragonKingPortraits[this.menuItemIndex] == 0) {
                    graphics.drawImage(this.headImages[this.dragonKingPortraits[this.menuItemIndex]], 0, screenHeight - lineHeight * 3 - 15 - this.headImages[this.dragonKingPortraits[this.menuItemIndex]].getHeight(), 0);
                    break;
                }
                graphics.drawImage(this.headImages[this.dragonKingPortraits[this.menuItemIndex]], screenWidth - this.headImages[this.dragonKingPortraits[this.menuItemIndex]].getWidth(),
                        screenHeight - lineHeight * 3 - 15 - this.headImages[this.dragonKingPortraits[this.menuItemIndex]].getHeight(), 0);
                break;
            case 9:
                this.wrappedLines = wrapTextWithChar(GameStrings.soulDialogue[this.menuItemIndex], screenWidth - 40, 't');
                UiPainter.drawTiledBackground(graphics, 0, screenHeight - lineHeight * 3 - 15, screenWidth, lineHeight * 3 + 15);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (this.soulPortraits[this.menuItemIndex] == 0) {
                    graphics.drawImage(this.headImages[this.soulPortraits[this.menuItemIndex]], 0, screenHeight - lineHeight * 3 - 15 - this.headImages[this.soulPortraits[this.menuItemIndex]].getHeight(), 0);
                    break;
                }
                graphics.drawImage(this.headImages[this.soulPortraits[this.menuItemIndex]], screenWidth - this.headImages[this.soulPortraits[this.menuItemIndex]].getWidth(),
                        screenHeight - lineHeight * 3 - 15 - this.headImages[this.soulPortraits[this.menuItemIndex]].getHeight(), 0);
                break;
            default:
                break;
        }
        graphics.setClip(0, screenHeight - lineHeight * 3 - 10, screenWidth, lineHeight * 3);
        DrawUtil.drawShadowText(graphics, this.wrappedLines[0], 20, screenHeight - lineHeight * 3 - 10, 5777432, 6834689, 16106496);
        graphics.setColor(0);
        // A failing line is reported with its row number instead of stopping the draw.
        for (int y = this.lineScroll; y < this.wrappedLines.length && y <= this.lineScroll + 1; ++y) {
            try {
                DrawUtil.drawOutlinedText(graphics, this.wrappedLines[y], 25, screenHeight - lineHeight * 3 - 10 + (y - this.lineScroll + 1) * lineHeight, 0, -1);
            } catch (Exception e) {
                System.out.println(new StringBuffer("\u9519\u8bef\u7684\u63d0\u793a\uff1a").append(y - this.lineScroll + 1).toString());
            }
        }
    }

    /**
     * Draws the current tutorial hint across mid-screen: heading centred by glyph count, then two
     * body lines from tutorialLineScroll, spaced fontHeight + 5 apart.
     */
    private void drawMessageLine(Graphics graphics) {
        this.wrappedLines = null;
        UiPainter.drawTiledBackground(graphics, 0, (screenHeight >> 1) - lineHeight, screenWidth, lineHeight * 3);
        this.wrappedLines = wrapTextWithChar(GameStrings.basicKeyControlHints[this.messageIndex], screenWidth - (glyphWidth << 1), 't');
        graphics.setClip(glyphWidth, (screenHeight >> 1) - lineHeight, screenWidth - (lineHeight << 1), lineHeight);
        DrawUtil.drawShadowText(graphics, this.wrappedLines[0], screenWidth - this.wrappedLines[0].length() * glyphWidth >> 1, (screenHeight >> 1) - lineHeight + 2, 5777432, 6834689, 16106496);
        graphics.setClip(glyphWidth, (screenHeight >> 1) - lineHeight + fontHeight + 2, screenWidth - (glyphWidth << 1), this.wrappedLines.length * (fontHeight + 2));
        for (int line = this.tutorialLineScroll; line < this.wrappedLines.length && line <= this.tutorialLineScroll + 1; ++line) {
            DrawUtil.drawOutlinedText(graphics, this.wrappedLines[line], lineHeight, (screenHeight >> 1) - lineHeight - 4 + (line - this.tutorialLineScroll + 1) * (fontHeight + 5), 0, -1);
        }
    }

    /**
     * Steps the shown dialog. While more body lines remain it scrolls one line; otherwise it moves
     * to the next entry, or hides a page already shown, and resets the scroll. Example: 5 wrapped
     * lines show body 1-2, then 2-3, then 3-4, and the next key moves on since 5 <= 3 + 2.
     */
    private void advanceMenu() {
        if (this.wrappedLines.length <= this.lineScroll + 2) {
            if (this.menuCounters[this.menuAction] <= 0) {
                ++this.menuItemIndex;
            } else {
                this.showMenu = false;
                this.tutorialTicks = 0;
            }
            this.lineScroll = 1;
        } else {
            ++this.lineScroll;
        }
        // When a page runs out of entries it is hidden and marked done; the end of the intro also
        // goes to the main menu.
        switch (this.menuAction) {
            case 0:
                if (this.menuItemIndex > GameStrings.introDialogue.length - 1) {
                    this.menuItemIndex = 0;
                    this.showMenu = false;
                    currentScreen = 1;
                    this.menuCounters[0] = 1;
                    this.lineScroll = 1;
                    return;
                }
                break;
            case 1:
                if (this.menuItemIndex > GameStrings.stageStartDialogue.length - 1) {
                    this.menuItemIndex = 0;
                    this.showMenu = false;
                    this.menuCounters[1] = 1;
                    this.lineScroll = 1;
                    return;
                }
                break;
            case 2:
                if (this.menuItemIndex > GameStrings.stageBossDialogue.length - 1) {
                    this.menuItemIndex = 0;
                    this.showMenu = false;
                    this.menuCounters[2] = 1;
                    this.lineScroll = 1;
                    return;
                }
                break;
            case 3:
                if (this.menuItemIndex > GameStrings.warriorChallengeDialogue.length - 1) {
                    this.menuItemIndex = 0;
                    this.showMenu = false;
                    this.menuCounters[3] = 1;
                    this.lineScroll = 1;
                    return;
                }
                break;
            case 4:
                if (this.menuItemIndex > GameStrings.airDemonDialogue.length - 1) {
                    this.menuItemIndex = 0;
                    this.showMenu = false;
                    this.menuCounters[4] = 1;
                    this.lineScroll = 1;
                    return;
                }
                break;
            case 5:
                if (this.menuItemIndex > GameStrings.airDemonEndDialogue.length - 1) {
                    this.menuItemIndex = 0;
                    this.showMenu = false;
                    this.menuCounters[5] = 1;
                    this.lineScroll = 1;
                    return;
                }
                break;
            case 6:
                if (this.menuItemIndex > GameStrings.seaDemonDialogue.length - 1) {
                    this.menuItemIndex = 0;
                    this.showMenu = false;
                    this.menuCounters[6] = 1;
                    this.lineScroll = 1;
                    return;
                }
                break;
            case 7:
                if (this.menuItemIndex > GameStrings.dragonLordDialogue.length - 1) {
                    this.menuItemIndex = 0;
                    this.showMenu = false;
                    this.menuCounters[7] = 1;
                    this.lineScroll = 1;
                    return;
                }
                break;
            case 8:
                if (this.menuItemIndex > GameStrings.dragonKingDialogue.length - 1) {
                    this.menuItemIndex = 0;
                    this.showMenu = false;
                    this.menuCounters[8] = 1;
                    this.lineScroll = 1;
                    return;
                }
                break;
            case 9:
                if (this.menuItemIndex > GameStrings.soulDialogue.length - 1) {
                    this.menuItemIndex = 0;
                    this.showMenu = false;
                    this.menuCounters[9] = 1;
                    this.lineScroll = 1;
                }
                break;
            default:
                break;
        }
    }

    // Splits text at 't' markers or when the line gets too wide.
    private static String[] wrapTextWithChar(String text, int maxWidth, char splitChar) {
        // maxWidth -1 means practically no width limit (9999), and 0 means the screen width less
        // one glyph.
        if (maxWidth == -1) {
            maxWidth = 9999;
        }
        if (maxWidth == 0) {
            maxWidth = screenWidth - glyphWidth;
        }
        int startIdx = 0;
        int currentWidth = 0;
        Vector lines = new Vector();
        // Appending splitChar flushes the last segment: "AtBC" becomes "AtBCt" and yields "A" and
        // "BC".
        String processedText = new StringBuffer(String.valueOf(text)).append(splitChar).toString();
        for (int charIdx = 0; charIdx < processedText.length(); ++charIdx) {
            // Splits on splitChar as well as on width. Text must not contain a literal splitChar
            // it wants to keep.
            if ((currentWidth += font.charWidth(processedText.charAt(charIdx))) >= maxWidth || processedText.charAt(charIdx) == splitChar) {
                if (lines.size() <= 0 && processedText.charAt(charIdx) != splitChar) {
                    lines.addElement(" ");
                }
                lines.addElement(processedText.substring(startIdx, charIdx));
                startIdx = charIdx;
                if (processedText.charAt(charIdx) == splitChar) {
                    ++startIdx;
                }
                // The glyph at charIdx is not counted into the new line's width.
                currentWidth = 0;
            }
        }
        String[] resultArray = new String[lines.size()];
        for (int i = 0; i < lines.size(); ++i) {
            resultArray[i] = (String) lines.elementAt(i);
        }
        lines.removeAllElements();
        return resultArray;
    }
}
