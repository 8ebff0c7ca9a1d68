/*
 * Runs the game on a Nokia full-screen canvas using a fixed-rate loop on its own thread. Each
 * frame the loop reads keys, updates the active screen, repaints, and sleeps until about 50 ms
 * have passed. The static screenId chooses which handler pollInput, updateScreen and paint call.
 * setScreen2 sends some targets through loading screen 7, whose tick waits until gameData.busy
 * clears before switching to menuScreenArg. Key callbacks on the UI thread write bit masks into
 * keyState, and the loop reads them on its next frame. Nearly all state is held in static fields
 * shared with other classes.
 */
package rpg;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable, GameFlags {

	/**
	 * The thread starts before initGame, GameData.init and ShopScreen.loadProgress run, so the
	 * first frames on screen 0 can run while those calls are still working. setScreen2(0) already
	 * runs GameData.resetMenu and GameData.init through applyScreen.
	 */
	public GameCanvas() {
		Sprite2.bindGame(this);
		setFullScreenMode(true);
		setScreen2(0);
		gameThread.start();

		initGame();
		GameData.init();
		ShopScreen.loadProgress();
	}

	/**
	 * The id is stored as a byte, so only ids from -128 to 127 keep their value (98 fits). After
	 * storing the id, the screen's entry work in applyScreen runs.
	 */
	static void setScreen(int i) {
		screenId = (byte) i;
		applyScreen(i);
	}

	/**
	 * Entry work for each screen id; ids not listed need no setup. For screen 4 the scroll is set
	 * 120 pixels up and left of the player, which centres the player in the 240-pixel view. For
	 * example, a player at (300, 200) gives a scroll of (180, 80).
	 */
	protected static void applyScreen(int i) {
		switch (i) {
		case 9:
		case 5:
			GameData.resetFlag = 0;
			break;
		case 8:
		case 3:
			GameData.loadSave();
			GameData.playTitleMusic();
			break;
		case 1:
			DataLoader.loadData(3);
			DataLoader.loadData(5);
			break;
		case 0:
			GameData.resetMenu();
			GameData.init();
			break;
		case 4:
			GameData.cameraX = player.tileRow - 120;
			GameData.cameraY = player.offsetY - 120;
			Walker.setCameraPos(player.tileRow, player.offsetY);
			GameData.refreshCamera();
			break;
		}

	}

	/**
	 * Ids 4, 5 and 9 go through loading screen 7. Ids 0, 1, 3 and 8 switch at once. Any other id,
	 * such as 6, is ignored unless the current screen is already 7.
	 */
	public static void setScreen2(int i) {

		// tick calls this method while screenId is 7, so its call to menuScreenArg always takes
		// this direct branch.
		if (screenId == 7) {// already on the loading screen: switch directly
			setScreen(i);

		} else {
			switch (i) {
			case 4:
			case 5:
			case 9:
				menuScreenArg = i;
				screenId = 7;

				// The message index is later used as a column of textTable[76] in drawMenuScreen.
				messageIndex2 = gameData.randomInt(107, 112);
				menuScroll = -1;
				// If the loader is busy, no load starts here. tick then holds the progress bar
				// near full until busy clears.
				if (!gameData.busy)
					gameData.startScreen(i);
				break;
			case 0:
			case 1:
			case 3:
			case 8:
				setScreen(i);
			default:
				break;
			}
		}
	}

	/**
	 * Keeps the static gameState in step with the selection passed to gameData.
	 */
	public static void setMenuSelection(int i) {
		gameState = i;
		gameData.selectMenu(i);
	}

	/**
	 * The row is stored in cameraY and also passed on to gameData.
	 */
	public static void setCursorRow(int i) {
		cameraY = i;
		gameData.setSelection(i);
	}

	/**
	 * Standard MIDP constants: face 0 is system, 64 is proportional; style 0 is plain, 1 is bold;
	 * size 8 is small, 0 is medium.
	 */
	static final Font smallFont = Font.getFont(0, 0, 8);//小字体
	/**
	 * Bold font used by the confirm screen; gameState is read by updateBattle, handleKeyPress and
	 * drawTextLines to pick their branch.
	 */
	static final Font boldFont = Font.getFont(64, 1, 8);
	static final Font defaultFont = Font.getFont(0, 0, 0);//默认字体

	/**
	 * Width of one sample character in smallFont, kept as a fixed per-character width.
	 * Width of one character in the small font, which drawShadowText multiplies by the string
	 * length to size its clip.
	 */
	final static int chineseCharWidth = smallFont.stringWidth("\u534b");

	Thread gameThread = new Thread(this);

	static int screenId;
	/**
	 * Selects the menu page in both drawScreen and handleKey: 0 main menu, 2 load slots, 3
	 * settings, 4 help, 5 about.
	 */
	static int frameCounter;
	/**
	 * Page id handed to the hud transition; handleKey writes it together with hud.state and
	 * hud.step.
	 */
	static int savedScreenId;
	/**
	 * Used as a flag on the load page: 1 makes drawScreen show the message box and swallows the
	 * next key, 0 allows slot navigation, and selectSlot can also set it to 3.
	 * Sub-state of the system screen. 0 is browsing, 3 is a yes/no prompt, and 1 and 2 are result
	 * states that any nonzero key clears back to 0.
	 */
	static int cameraX;
	/**
	 * Chooses the branch in drawGame; it also freezes the intro animation while it equals 11.
	 * In drawPartyList, state 2 moves the name column from x 28 to 45 and the stat column from x
	 * 97 to 145, and it hides the price column at x 180.
	 * Reset to 0 by the main menu's 8192 branch, right after GameData.resetData.
	 */
	//游戏当前状态
	static int gameState;											// Indice de l'etat du jeu.
	static int statusCode;
	static int battleState;
	/**
	 * Tab or row selection that many handlers reuse. Each handler sets its own range, such as 0..1,
	 * 0..2, or a position in activePlayers.
	 * activeTab and tabIndex are both set to 0 on main menu confirm and back. Confirming entry 3
	 * then raises tabIndex to 1.
	 */
	static int activeTab;  // UI 当前活动 Tab
	/**
	 * Visible row of the current list, kept at most 5 where the list is paged six rows at a time.
	 * Selected row of the task list; handleKey2 keeps it between 0 and maxSkillIndex.
	 */
	static int menuCol;     // tab 内偏移量
	/**
	 * Absolute index into the current list. It is moved together with menuCol so the two stay in
	 * step.
	 */
	static int scrollIndex;   // 滚动偏移量
	static int selectedIndex;

	/**
	 * Screen selector read by paintMenu; values are grouped by tens, such as 10 to 13 for party
	 * and equipment, 20 to 23 for items and 60 for the system menu.
	 * Screen state read by dispatchKey. Each handler below ends its screen by writing a new value
	 * here, such as 0, 10, 12, 20, 21, 23 or 30.
	 * The handlers here only write this value and never read it: 13 after choosing an equipment
	 * column, 10 after equipping or unequipping, 11 or 22 from the two-entry menus, and 0 on
	 * leaving the hero list.
	 */
	static int cameraY = 0;
	/**
	 * Selects both the icon column in images[14] (loadIndex2 * 40) and the anchor pair in
	 * anchorPositions. With seven pairs, its valid range is 0..6.
	 * Main menu cursor, 0..5. It is set back to 0 after every confirm.
	 */
	static int loadIndex2 = 0;
	static int[] speedTable = { 10, 13, 23, 30, 40, 50, 60, 70 };

	/**
	 * handleEquipKey reacts only while this is 0.
	 */
	static int tabIndex;
	static int nextScreen;
	/**
	 * Tick counter for the splash: 0 to 25 shows the title image, and the switch happens after 50.
	 */
	static int fadeHeight;

	static int maxChoice;

	/**
	 * Number of enemy views that loadFightResources initialises. It must stay at 3 or below, which
	 * is both the length of playerViews and the number of origin pairs there.
	 */
	static int partyCount;
	/**
	 * Starts at -1. loadFightResources treats values above 26 as a direct row of
	 * GameData.sceneTable, and any other value as a signal to draw random maps from fightTables.
	 */
	static int stageIndex2 = -1;
	static int inputLocked;
	static int messageIndex;

	static int menuScroll;
	static int fadeTicks;
	static int fadeStep = 1;
	/**
	 * Number of leading drawList rows that drawCursors reads; it must not exceed the 82 rows of
	 * drawList.
	 */
	static int cursorCount;
	static int blinkTimer;
	static int turnTimer;
	/**
	 * Drives the blink of the selected main menu label and wraps from 17 back to 0.
	 */
	static int blinkCounter = 0;
	/**
	 * turnCount and idleTimer are zeroed at the start of every fight load.
	 */
	static int turnCount = 0;
	static int blinkFlag = 0;

	static int idleTimer;
	static int scrollOffset;
	static int confirmIndex;
	static int headIndex; //角色头像索引

	static int headFaceIndex; //角色头像 表情 索引
	/**
	 * Index 2 is the key mask pressed since the last poll, a one-shot value. Index 3 is the mask
	 * of keys held down. pollInput copies them into indexes 1 and 0 at the start of each frame.
	 */
	static int[] keyState = new int[4];
	static int menuScreenArg;
	/**
	 * Shake state written by setShake: effectCount is the vertical step, effectTimer the
	 * horizontal step, flashTimer and hitCount the vertical and horizontal reversals left,
	 * shakeInterval the calls between reversals, and shakeTimer the countdown both axes share.
	 */
	static int effectCount;
	static int effectTimer;
	static int flashTimer;
	static int hitCount;
	static int shakeInterval;
	static int shakeTimer;
	static int stageIndex;
	static int overlayId;
	static int sceneParam;
	/**
	 * skillMenuCursor, itemMenuCursor and actionMenuCursor each pick one of two entries and wrap
	 * between 0 and 1.
	 */
	static int skillMenuCursor;
	/**
	 * Highlighted option in drawPairChoices. The value 0 or 1 marks an option; any other value
	 * highlights none.
	 */
	static int itemMenuCursor;
	/**
	 * Two-option cursor for handleSubMenuKey. It only ever holds 0 or 1.
	 */
	static int menuCursor;
	/**
	 * When non-null, drawGameMenuGoods pages the goods tab by dialogPage and draws one row per
	 * entry of this array.
	 * Rows on the current page, sized by allocSlots.
	 */
	static int[] itemRows;
	/**
	 * Highlighted option in drawStepChoices, with the same 0 or 1 range.
	 */
	static int actionMenuCursor;
	/**
	 * Position in activePlayers of the hero shown on the equipment sheet, so the hero id is
	 * activePlayers[selectedBaseIndex].
	 */
	static int selectedBaseIndex;
	/**
	 * On the equipment sheet this is the highlighted equipment slot row, 0 to 3, and not a hero.
	 */
	static int selectedPlayer;
	static int maxSkillIndex = 0;
	/**
	 * In handleKey2, 0 means list navigation and 1 means a yes/no prompt whose answer is in
	 * dialogChoice. Any other value, such as 2, is a notice that the next nonzero key closes.
	 */
	static int dialogState; //对话框状态
	static int dialogChoice; //对话框 选择
	final static int dialogLimit = 10;
	static int[] gridPos = new int[2];
	static int damageTotal;
	/**
	 * Yes/no choice in the system prompt. 0 accepts and 1 cancels.
	 */
	static int confirmFlag;
	static int messageIndex2;

	static byte[] byteBuffer;
	/**
	 * checkHits sets this to 30 on each hit; while it is nonzero, checkHits applies no further
	 * damage.
	 */
	static int cooldown = 0;
	static int stepIndex = 0;


	static int[] fadeBitmap;
	static int fadeAlpha = 0;
	static int overlayArg;
	static boolean fadingOut;
	static boolean fadingIn;
	/**
	 * Each equipment list keeps its cursor in one of these fields: equipRow for boots, itemRow for
	 * amulets, bootIndex for shields, bodyCursor for helms, gridRow for armor and armorCursor for
	 * gloves. setSubMenu zeroes each cursor together with a partner field: equipCol, handIndex,
	 * helmCursor, bodyIndex, gridCol or accessoryCursor.
	 */
	static int equipRow;
	static int equipCol;
	static int bottomRow;
	static int handIndex;
	static int bootIndex;
	static int helmCursor;
	static int bodyCursor;
	static int bodyIndex;
	static int gridRow;
	static int gridCol;
	static int armorCursor;
	static int accessoryCursor;
	static int weaponIndex;
	static int pageIndex;

	/**
	 * Created in initGame.
	 */
	static Enemy player;
	static GameData gameData;
	/**
	 * Combat instance whose setPhase is the one way the battle helpers below advance the battle
	 * flow.
	 */
	static Combat resources;
	static ShopScreen2 playerData;
	/**
	 * Three party members indexed by hero slot; chooseUnitAction and checkStageProgress address
	 * them as 0, 1 and 2.
	 * Exactly three party slots; the status bars and bottom bar place slot i at a fixed offset (50
	 * px rows, 80 px columns), and every slot must hold an object because isActive is called on
	 * each one.
	 * Fixed three-entry party array, indexed directly by handleSellKey and through activePlayers
	 * elsewhere.
	 * Always three heroes. The index 0..2 is the hero number stored in activePlayers and
	 * playerSlotMap and used as the row of Enemy.equipGrid.
	 */
	static Monster[] heroes = new Monster[3];
	/**
	 * Two rows of up to 30 walkers; the minimap draws only row 1.
	 * Two rows of 30 walkers that are always walked with one shared index, so both rows must keep
	 * the same length and hold no null entries; row 0 becomes draw kind 2 and row 1 kind 3.
	 * Two groups of 30 actors; drawCursors frames group 0 with a 26-pixel-tall box and group 1
	 * with a 16-pixel-tall box.
	 * Two pools of 30 walkers, indexed by the type argument of findFreeActor and hitActor. Script
	 * records of type 0 fill row 0 and type 1 fill row 1, while restored records pick the row from
	 * their own first value.
	 */
	static Walker[][] actorGroups = new Walker[2][30];
	static BattleUnit[] battleUnits = new BattleUnit[3];
	/**
	 * Rebuilt by each type 14 record with one walker per three-short entry, and null until the
	 * first such record.
	 */
	static Walker[] currentRow = null;
	static ShopScreen inputHandler;
	/**
	 * Item table, addressed through itemIndexes and through the values stored in Enemy.equipGrid.
	 * Shared pool of 30 item slots. The Enemy slot lists and equipGrid hold indices into it, and
	 * -1 means empty.
	 */
	static EffectSlot[] units = new EffectSlot[30];
	/**
	 * Pool of 20 slots, filled in initObjects.
	 */
	static EffectSlot[] effects2 = new EffectSlot[20];
	/**
	 * Item slots. Enemy.ringSlots holds indexes into this array, with -1 marking an empty slot.
	 * Pool of 15 slots, each filled by initObjects.
	 */
	static EffectSlot[] equipment = new EffectSlot[15];

	/**
	 * Eight slots that drawGameWorld draws unconditionally each frame, before the sorted actors,
	 * so each slot must be filled.
	 * Eight slots filled by record types 2 and 5; a slot counts as free when isActive is false,
	 * not when it is hidden.
	 * Indexed by Enemy.pressedSlot in handleInput; each slot's getters supply either a cutscene id
	 * or the scene, position and cartoon arguments for onPointerEvent.
	 */
	static Sprite[] actionSlots = new Sprite[8];

	/**
	 * The loop in drawGame state 15 dereferences all 12 entries, so every slot must be filled
	 * before that state is drawn.
	 * Its 12 Door objects are created by initObjects and are not cleared on scene changes.
	 */
	/** 门 **/
	static Door[] effects = new Door[12];
	static Door effectPool = new Door();
	static Door bottomLayer = new Door();
	static Phase hud = new Phase();
	static Terrain dialogBox = new Terrain();

	/**
	 * Polled by isAnyUnitBusy; any one still animating keeps the battle busy.
	 * Three short-lived HUD effects. A stopped entry counts as free for findFreeHudSlot.
	 */
	static FlashEffect[] hudSlots = new FlashEffect[3];
	/**
	 * One flash per hero, placed beside that hero when a fight loads.
	 */
	static FlashEffect[] playerHuds = new FlashEffect[3];
	/**
	 * These scene references are set to null at the start of loadSceneResources, so the previous
	 * scene can be collected before the next one loads.
	 * Created by the first type 6 record and reused afterwards; hitTrigger treats null as no
	 * trigger.
	 */
	static TrapTile mapLoader = null;
	static TrapObject activeBox = new TrapObject();
	/**
	 * checkHits reacts when this box is touched, but marks activeBox's entry in
	 * TrapObject.stateBuf as used.
	 */
	static TrapObject nextBox = new TrapObject();
	/**
	 * Allocated with 10 slots by the first type 10 record and kept for later scenes.
	 */
	static Monster2[] monsters = null;
	/**
	 * Slot 0 is reserved for records whose second value is not 4; findFreeEnemy hands out slots 1
	 * to 3.
	 */
	static PatrolEnemy[] dialogs = null;
	static Actor[] projectiles = null;
	static AnimatedSprite[] items = null;

	static String[] stringTable = null;
	 /**
	  * Row 76 holds the interface strings used on these pages; row 8 holds the names shown by the
	  * collect panel.
	  * Indexed as [table][entry]; table 76 holds menu labels and tables 63 onward hold one task
	  * each, with entry 0 as its title and entry 1 as its description.
	  * Indexed as textTable[table][entry]; for an item at origin (x, y), textTable[y][x] is its
	  * name and textTable[9 + y][x] its description.
	  * Stays null until another part of the program fills it, and every method here indexes it. It
	  * must therefore hold at least row 76, and a row for each shop mode in use, before the first
	  * repaint.
	  * Rows are read as textTable[76][index] by drawHeaderText.
	  */
	 static String[][] textTable = (String[][])null; // 所有文本
	static byte byteFlag;
	/**
	 * For each hero, its own index if it was active at fight start, else -1.
	 */
	static byte[] playerSlotMap = new byte[3];
	/**
	 * Sixteen flag bytes. onSave sets one of them to 1, at the index returned by
	 * mapLoader.nextSlot().
	 * Cleared to 0 by initObjects.
	 */
	static byte[] flags = new byte[16];
	/**
	 * While nonzero, handleKey3 ignores every key.
	 */
	static byte fadeState;
	/**
	 * Index into textTable row 8 for the collected item; a negative value takes the
	 * failure-message path in drawCollectPanel.
	 * Set by the interact key from one randomly chosen entry of a trackTable row before menu
	 * selection 17 is requested.
	 */
	static byte chosenTrack;
	static byte[] moveFlags = new byte[13];
	/**
	 * Maps a list position in the goods tab to an index into units.
	 * Built when main menu entry 0 is confirmed, as one array joining six equipment lists.
	 */
	static byte[] itemIndexes;


	/**
	 * Cursor requests read by drawCursors: column 0 is the kind (1 player, 2 group 0 actor, 3
	 * group 1 actor) and column 1 is the actor index; only these two columns are read here.
	 */
	// draw order entries: {kind, index, depth}
	static int[][] drawList = new int[82][3];

	final static int LIST_HEIGHT = 108;

	static boolean gameWon;
	static boolean paused;
	static boolean confirmPending;
	static boolean actionPending;
	static boolean slot0Locked;
	static boolean dialogOpen2;
	static boolean hasKeyItem;
	static boolean skipResult;
	static boolean running = true;
	static boolean stopRequested = false;
	/**是否面向右*/
	static boolean facingRight = true; // 转向标志
	static boolean turnReady;
	static boolean specialAction;
	static boolean skipCartoon;
	static final short fadeLimit = 200;
	static long startTime;
	static long endTime;
	static short[] costTable = { 20, 30, 40, 60, 80, 100, 30, 45, 60, 90, 120,
			150, 30, 60, 80, 100, 150, 200 };

	/**
	 * Each row is one record whose first value selects its type; loadSceneObjects sets this to
	 * null after a load that throws nothing.
	 */
	static short[][] sceneScript = null;
	/**
	 * Fill width of the small progress bar above the player; drawCollectPanel clears it when a
	 * collection ends.
	 * Width of the state-17 bar, capped at 28 by updateBattle.
	 */
	static int barWidth = 0;
	/**
	 * Set once barWidth reaches its cap; nothing shown here clears it again.
	 */
	static boolean collecting = false;
	static int collectTimer = 0;

	final static byte[][] trackTable = {
			{ -1, -1, 0, 0, 0, 0, 0, 0, 1, 1 }, { -1, 0, 0, 0, 0, 1, 1, 1, 2 },
			{ 0, 0, 0, 0, 1, 1, 1, 1, 2, 2 }, { 0, 0, 0, 0, 1, 1, 1, 2, 2, 2 },
			{ 0, 0, 0, 1, 1, 1, 2, 2, 2, 2 }, { -1, 3, 3, 3 },
			{ -1, 3, 3, 3, 3, 4, 5 }, { -1, 3, 3, 3, 3, 4, 4, 5 },
			{ 3, 3, 3, 3, 4, 4, 5, 6 }, { 3, 3, 3, 4, 4, 5, 5, 6 },
			{ 3, 3, 3, 3, 4, 4, 4, 5, 5, 6, 6, 7 },
			{ 3, 3, 3, 3, 4, 4, 4, 5, 5, 6, 6, 7, 8 },
			{ 3, 3, 3, 4, 4, 5, 5, 6, 6, 7, 8 },
			{ 3, 3, 4, 5, 6, 7, 8 }, { 9, 9, 9, -1 }, { 18, 18, -1, 18 } };

	public static  int gameTickCount;

	static final int ORDER_FIRST = 0;
	static final int ORDER_SECOND = 1;
	static final int ORDER_THIRD = 2;
	static String promptText;
	static String promptTitle;
	static int promptX;
	static int promptY;
	static int listStart = 0;
	static int listEnd = 0;
	static boolean listDirty;
	static int lineCount;
	static String[] lines = new String[20];
	static boolean wrapPending;
	static int selectedLine = -1;
	static CheatInput menuHelper = new CheatInput();
	static int menuIndex;
	static int menuOffsetY = -36;
	String[] mainMenuItems = { "\u65b0\u6e38\u620f", "\u8bfb\u6863", "\u8bbe\u7f6e",
			"\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa" };
	static final int[] menuItemPositions = { 101, 36, 156, 74, 156, 136, 101, 176,
			44, 136, 44, 74, 101, 106 };
	static int menuAnimFrame = 0;
	static int menuX;
	static int menuY;
	static int menuTargetX;
	static int menuTargetY;
	static int menuTimer;
	static boolean menuMoving;
	static short[][] faceQuads = { { 0, 0, 99, 121, 99, 0, 32, 9 },
			{ 0, 0, 100, 121, 100, 0, 35, 14, 100, 14, 35, 14, 100, 28, 12, 5, 112, 28, 12, 5 },
			{ 0, 0, 89, 126, 89, 0, 33, 16, 89, 16, 33, 16 },
			{ 0, 0, 108, 111, 0, 111, 35, 13, 35, 111, 36, 11, 71, 111, 35, 13 } };
	static short[][][] faceFrames = {
			{ { 0, 1, -50, -121 }, { 0, 1, -50, -121, 0, 2, -7, -75 } },
			{ { 1, 1, -50, -121 }, { 1, 1, -50, -121, 1, 2, -14, -80, 1, 4, -1, -54 },
					{ 1, 1, -50, -121, 1, 3, -14, -80, 1, 5, -1, -54 } },
			{ { 2, 1, -51, -126 }, { 2, 1, -51, -126, 2, 2, -17, -79 },
					{ 2, 1, -51, -126, 2, 3, -17, -79 } },
			{ { 3, 1, -54, -120, 3, 2, 10, -14 }, { 3, 1, -54, -120, 3, 3, 4, -14 },
					{ 3, 1, -54, -120, 3, 4, 4, -18 } } };
	static int animFrame;
	static int portraitIndex = 0;

	/**
	 * Sets screenId directly instead of calling setScreen, so applyScreen's camera setup for
	 * screen 4 does not run.
	 */
	static void startCharacter(int posTarget, int stageIndex) {
		player.setTarget(posTarget, stageIndex);
		gameState = 12;
		screenId = 4;
	}


	/**
	 * The step grows by 1 each frame while the loader is idle, so fadeTicks goes 1, 3, 6, 10 and
	 * so on. After 19 frames it is 190, and frame 20 reaches 210, which is capped at 200. That is
	 * about one second at 50 ms per frame.
	 */
	void tick() {
		fadeTicks += fadeStep;
		if (!gameData.busy)
			fadeStep++;
		if (fadeTicks >= 200) {
			fadeTicks = 200;
			if (!gameData.busy) {
				// Paints the full bar and waits 100 ms so it stays visible before the screen
				// changes.
				repaint();
				serviceRepaints();
				try {
					Thread.sleep(100L);
				} catch (InterruptedException localInterruptedException) {
					localInterruptedException.printStackTrace();
				}

				setScreen2(menuScreenArg);
				fadeTicks = 0;
				fadeStep = 1;
				clearDialog();
			}

			else {
				// While the loader is busy, the value is pulled back below 200 each frame, so the
				// bar hovers at full until loading ends.
				fadeTicks -= fadeStep;
			}
		}
		// animFrame cycles 0, 1, 2.
		animFrame = ++animFrame % 3;
		if (animFrame > 100)
			animFrame = 0;
	}

	/**
	 * Scans for the first entry whose id is -1 and returns -1 when all 12 are in use. Every
	 * element of effects must be set before this runs.
	 */
	static int findFreeEffectSlot() {
		for (int i = 0; i < effects.length; i++) {
			if (effects[i].getState() == -1) {
				return i;
			}
		}
		return -1;
	}

	// spawns the effects queued for the current stage; run every frame of the map screen, so the
	// world map's places come as each stage begins, whether or not the world map is open then
	static void spawnStageEffects() {
		Door.prepare();
		// moveFlags holds, for each stage, how many effects to spawn once. Setting it to -1
		// afterwards stops them from spawning again. Stage 3 keeps its count until gameWon is set.
		if (moveFlags[QuestManager.getStep()] > 0) {
			if (QuestManager.getStep() == 3 && !gameWon) {
				return;
			}
			for (int i = 0; i < moveFlags[QuestManager.getStep()]; i++) {
				spawnEffect();
			}
			moveFlags[QuestManager.getStep()] = -1;
		}
		// Spawns one extra effect in stage 5 and moves stageIndex from 1 to 2 so it happens only
		// once.
		if (QuestManager.getStep() == 5 && stageIndex == 1) {
			stageIndex = 2;
			spawnEffect();
			return;
		}
	}

	/**
	 * spawnTable holds 11 values per slot, and the row is chosen by the free slot index. For
	 * example, slot 2 reads entries 22 to 32. When no slot is free, nothing is spawned.
	 */
	static void spawnEffect() {
		int slot = findFreeEffectSlot();
		if (slot != -1) {
			effects[slot].spawn(Door.spawnTable[slot * 11], Door.spawnTable[slot * 11 + 1],
					Door.spawnTable[slot * 11 + 2], Door.spawnTable[slot * 11 + 3],
					Door.spawnTable[slot * 11 + 4], Door.spawnTable[slot * 11 + 5],
					Door.spawnTable[slot * 11 + 6], Door.spawnTable[slot * 11 + 7],
					Door.spawnTable[slot * 11 + 8], Door.spawnTable[slot * 11 + 9],
					Door.spawnTable[slot * 11 + 10]);
		}
	}

	protected void pollInput() {
		// Copies the one-shot and held masks and clears the one-shot mask, so a press is handled
		// in only one frame. No screen gets keys while Enemy.pressedSlot is not -1.
		synchronized (keyState) {
			keyState[1] = keyState[2];
			keyState[0] = keyState[3];
			keyState[2] = 0;
		}
		try {
			if (Enemy.pressedSlot == -1) {
				switch (screenId) {
				case 98:

					inputHandler.handlePurchaseKey(keyState[1]);
					break;
				case 6:

					// Any key leaves pause screen 6 and returns to savedScreenId.
					if ((keyState[1] == 0) && (keyState[3] == 0))
						break;
					screenId = savedScreenId;
					gameData.resumeGame();
					keyState[2] = (keyState[1] = 0);
					// XOR with all ones is a bitwise NOT. The keys held at frame start are removed
					// from the held mask, so the key that resumed the game does not carry into the
					// resumed screen.
					keyState[3] &= (keyState[0] ^ 0xFFFFFFFF);
					break;

				case 5:
					Combat.handleKey(keyState[1]);
					break;

				case 4:
					handleKeyPress(keyState[1]);
					break;

				case 3:

					// Screen 3 ignores keys while a fade is running.
					if (fadeState != 0)
						break;
					handleKey(keyState[1]);
					break;

				case 1:
					handleTitleKey(keyState[1]);
					break;
				}
			}
		} catch (Exception localException) {
			System.out.println("input error , ex = " + localException);
		}
	}

	protected void updateScreen() {
		// The fade advances before the per-screen update. Exceptions are printed and swallowed so
		// one bad frame does not end the loop.
		try {
			updateFade();
			switch (screenId) {
			case 7:
				tick();
				break;
			case 0:
				onIdleTick();
				break;
			case 4:
				spawnStageEffects();
				updateBattle();
				break;
			case 5:
			case 9:
				Combat.update();
				break;
			case 3:
				onHide();
				break;
			case 1:
				onStop();
				break;
			}
		} catch (Exception localException) {
			System.out.println("update error , ex = " + localException);
		}
	}

	/**
	 * With left true, the bars are drawn in untranslated coordinates. With left false, the
	 * Graphics is assumed to be translated by 40 already.
	 */
	protected void drawSideBars(Graphics g2, boolean left) {
		final int sideBarWidth = 40;
		final int sideBarHeight = 320;
		final int canvasWidth = 240;
		if (left) {
			g2.setColor(0);
			g2.fillRect(0, 0, sideBarWidth, sideBarHeight);
			g2.fillRect(canvasWidth + sideBarWidth, 0, sideBarWidth,
					sideBarHeight);
		} else {
			g2.setColor(0);
			g2.fillRect(-sideBarWidth, 0, sideBarWidth, sideBarHeight);
			g2.fillRect(canvasWidth, 0, sideBarWidth, sideBarHeight);
		}
	}

	protected void paint(Graphics g2) {
		// The display is 320 wide: a 240-wide play area is centred with a 40-pixel black bar on
		// each side. The translate lets screen code draw from x 0 to 240.
		g2.setColor(0);
		g2.fillRect(0, 0, 40, 320);
		g2.fillRect(280, 0, 40, 320);
		g2.translate(40, 0);
		try {
			g2.setFont(smallFont);
			switch (screenId) {
			case 6:
				drawErrorScreen(g2);
				break;
			case 0:
				drawSplash(g2);
				break;
			case 9:
			case 5:
				Combat.drawScreen(g2);
				break;
			case 4:
				drawGame(g2);
				break;
			case 3:
				drawScreen(g2);
				break;
			case 1:
				drawTitleScreen(g2);
				break;
			case 7:
				drawMenuScreen(g2);
				break;
			case 8:
				renderIdle(g2);
				break;
			case 98:
				inputHandler.paintSendResult(g2);
				break;
			default:
				break;
			}
			menuHelper.draw(g2);

			drawFadeOverlay(g2);
			// Undoes the translate and redraws both bars inside clips, covering anything a screen
			// drew past the 240-pixel area.
			g2.translate(-40, 0);
			g2.setColor(0);
			g2.setClip(0, 0, 240, 240);
			g2.fillRect(0, 0, 40, 320);
			g2.translate(0, 0);

			g2.setClip(280, 0, 40, 240);
			g2.fillRect(280, 0, 40, 320);

		} catch (Exception ex) {
			System.out.println("paint error , ex = " + ex);
		}
		// The full clip is restored even when drawing throws, so the next paint starts unclipped.
		g2.setClip(0, 0, 320, 320);

	}

	// '<' and '{' switch to highlight colours, '>' and '}' switch back
	public static void drawColoredText(Graphics g2, String text, int x,
			int yBase, int normalColor, int highlightColor) {
		// Marker characters change the colour but take no width. Positions are advanced with
		// smallFont widths, so the Graphics font should be smallFont. Anchor 20 is TOP|LEFT.
		g2.setColor(normalColor);
		for (int i = 0; i < text.length(); i++) {
			char ch;
			if ((ch = text.charAt(i)) == '<') {
				g2.setColor(highlightColor);
			} else if ((ch = text.charAt(i)) == '{') {
				g2.setColor(851712);
			} else if (((text.charAt(i) == '>') || (text.charAt(i) == '}'))) {
				g2.setColor(normalColor);
			} else {
				g2.drawChar(ch, x, yBase, 20);
				x += smallFont.charWidth(ch);
			}
		}
	}


	static void drawErrorScreen(Graphics g2) {
		g2.setClip(0, 0, 240, 240);
		g2.setColor(0);
		g2.fillRect(0, 0, 240, 240);
		g2.setColor(16773120);
		// Anchor 17 is TOP|HCENTER, placed at x 120, the centre of the play area.
		g2.drawString(textTable[76][213], 240 >> 1,
				240 >> 1, 17);

	}


	/**
	 * Alpha moves 15 per frame, so 0 to 255 takes 17 frames. fadeState 2 marks a full fade unless
	 * the state is 3, which stays. A finished fade-out resets fadeState to 0. The pixel buffer is
	 * rebuilt every frame while fadeState is above 0.
	 */
	static void updateFade() {
		if (fadeState > 0) {
			if (fadingIn) { // Fade-in
				fadeAlpha += 15;
				if (fadeAlpha >= 255) {
					fadeAlpha = 255;
					if (fadeState != 3) {
			
						fadeState = 2;
					}
				}
			} else if (fadingOut) { // Fade-out
				fadeAlpha -= 15;
				if (fadeAlpha <= 0) {
					fadeAlpha = 0;
					fadingOut = false;
					fadeHeight = 0;
					fadeState = 0;
				}
			}

			fadeBitmap = createPixels(240, 240, fadeAlpha, 0);
		}

	}

	static void resetFade() {
		fadeState = 0;
		fadingIn = false;
		fadingOut = false;
		fadeAlpha = 0;
		fadeBitmap = null;
	}

	static void setOverlay(int overlayId, int overlayArg) {
		GameCanvas.overlayId = overlayId;
		GameCanvas.overlayArg = overlayArg;
	}

	static void drawOverlayMessage(Graphics g2, int overlayArg) {
		drawBox(g2, 35, 112, 160, 25);
		g2.setColor(16777215);
		// stringTable offset 99 (46 + 53) plus overlayArg, the same row rule drawFadeMessage uses.
		g2.drawString(stringTable[46 + 53 + overlayArg], 120, 120, 17);
	}

	/**
	 * A start alpha of 0 fades in toward 255, and any other value fades out toward 0. With
	 * fadeState 0, neither updateFade nor drawFadeOverlay does anything, so startFade(255, 0, -1)
	 * ends a fade.
	 */
	static void startFade(int fadeAlpha, byte fadeState, int overlayArg) {
		GameCanvas.fadeAlpha = fadeAlpha;
		GameCanvas.fadeState = fadeState;
		GameCanvas.overlayArg = overlayArg;

		// Set fadingIn or fadingOut based on fade direction
		if (fadeAlpha == 0) {
			fadingIn = true;
			fadingOut = false;
		} else {
			fadingIn = false;
			fadingOut = true;
		}
	}

	private static void drawFadeOverlay(Graphics g2) {
		// nothing is drawn over the loading screen
		if (screenId == 7)
			return;

		// At fadeState 2 the screen is solid black with an optional message. Any other active
		// state blends fadeBitmap over the screen. The overlay message is drawn last, after either
		// case.
		if (fadeState > 0) {

			g2.setClip(0, 0, 240, 240);

			try {

				if (fadingOut || fadingIn) {
					if (fadeState == 2) {
						g2.setColor(0);
						g2.fillRect(0, 0, 240, 240);

						// overlayArg -2 means no message is shown. Instead, menu 5 is selected,
						// the screen switches to 4 without applyScreen, and the fade is stopped.
						if (overlayArg > -1) {
							// Draw standard message
							drawFadeMessage(g2, overlayArg);
						} else if (overlayArg == -2) {
							// Special case

							setMenuSelection(5);
							screenId = 4;
							startFade(255, (byte) 0, -1);
						}
					} else {
						if (fadeBitmap != null) {
							clearDialog();

							// Scanlength 240 matches the buffer width, and true blends the
							// buffer's alpha over the screen. overlayArg 13 covers the blend with
							// solid black.
							g2.drawRGB(fadeBitmap, 0, 240, 0, 0, 240, 240, true);

							if (overlayArg == 13) {
								g2.setColor(0);
								g2.fillRect(0, 0, 240, 240);
							}
						}
					}
				}

			} catch (Exception exp) {
				System.out.println("drawFade  er: " + exp);
			}
		}
		if (overlayId > 0) {
			drawOverlayMessage(g2, overlayArg);
		}
	}

	static void drawFadeMessage(Graphics g2, int messageId) {

		g2.setColor(16777215);

		// Message 35 is drawn at y 60. All other messages are drawn at y 150.
		if (messageId == 35) {
			drawDialogText(g2, stringTable[46 + 53 + messageId], 10, 60, 4,
					220, 0,
					0, 16773120);
		} else {
			drawDialogText(g2, stringTable[46 + 53 + messageId], 10, 150, 2,
					220, 0,0,16773120);

		}
	}

	void idle() {
	}

	public void run() {
		// Loops until screenId is -1, then quits the MIDlet. stopRequested lets one more frame run
		// before running turns false.
		while (screenId != -1) {
			if (running) {

				if (stopRequested) {
					running = false;
				}
				try {
					long startTime2 = System.currentTimeMillis();

				
					// Frame order: pre-frame work, input, update, then a blocking repaint.
					// serviceRepaints waits until paint has finished.
					onIdle2();
					pollInput();
					updateScreen();

					repaint();
					serviceRepaints();

					long v2 = (System.currentTimeMillis() - startTime2);
		
					// The frame is padded to 50 ms. For example, 30 ms of work gives a 20 ms
					// sleep, and work over 50 ms still sleeps 1 ms. handleInput and
					// QuestManager.update run after the sleep.
					if (v2 < 50L) {
						Thread.yield();
						// keep a frame length of about 50 ms
						Thread.sleep((50L - v2));
					} else {
						Thread.sleep(1L);
					}
					handleInput();
					QuestManager.update();

				} catch (InterruptedException interruptedEx) {

					System.out.println("run thread exception: "
							+ interruptedEx);
				}
			}
		}
		GameMIDlet.quit();

	}

	public void hideNotify() {
       // Switches to pause screen 6 when the canvas is hidden. The guard stops a second hide from
       // overwriting savedScreenId with 6. showNotify does nothing, so the game stays paused until
       // a key is pressed.
       if (screenId!=6) {
	     GameData.pauseGame();
		    savedScreenId =screenId;
		screenId = 6;
	
	}

	}

	public void showNotify() {

	}


	public void  keyPressed(int keyCode){
		try {
				// Sets the one-shot mask and adds the key to the held mask. menuHelper receives
				// the raw key code, not the mask.
				int keyMask = mapKeyCode(keyCode);
			synchronized (keyState) {
				keyState[2] = keyMask;
				keyState[3] |= keyMask;
			}
			menuHelper.onKey(keyCode);
			return;
		} catch (Exception e) {

		}
	
	}

/**
 * Each bit is one logical key. Bits 0 to 3 are up, down, left and right; bit 4 is fire; bits 12
 * and 13 are the soft keys -6 and -7. Each branch also accepts a second code for the same bit.
 * Codes not listed fall back to getGameAction, and anything else maps to 0.
 */
public final int mapKeyCode(int keyCode) {
		if (keyCode == 53 || keyCode == 103) {
			return 1 << 4;
		} else if (keyCode == 48 || keyCode == 109) {
			return 1 << 5;
		} else if (keyCode == -6) {
			return 1 << 12;
		} else if (keyCode == -7) {
			return 1 << 13;
		} else if (keyCode == 116 || keyCode == -1) {
			return 1 << 0;
		} else if (keyCode == 98 || keyCode == -2) {
			return 1 << 1;
		} else if (keyCode == 102 || keyCode == -3) {
			return 1 << 2;
		} else if (keyCode == 104 || keyCode == -4) {
			return 1 << 3;
		} else if (keyCode == 49 || keyCode == 114) {
			return 1 << 6;
		} else if (keyCode == 51 || keyCode == 121) {
			return 1 << 7;
		} else if (keyCode == 55 || keyCode == 118) {
			return 1 << 8;
		} else if (keyCode == 57 || keyCode == 110) {
			return 1 << 9;
		} else if (keyCode == 42 || keyCode == 117) {
			return 1 << 10;
		} else if (keyCode == 35 || keyCode == 106) {
			return 1 << 11;
		} else {
			// 游戏动作映射 - 这会返回适当的游戏动作
			switch (getGameAction(keyCode)) {
			case UP:
				return 1 << 0;
			case DOWN:
				return 1 << 1;
			case LEFT:
				return 1 << 2;
			case RIGHT:
				return 1 << 3;
			case FIRE:
				return 1 << 4;
			}
			return 0;
		}
	}



	public void keyRepeated(int keyCode) {

	}

	public void keyReleased(int keyCode){
		try {
			  int keyMask = mapKeyCode(keyCode);
			      // Clears the released key's bit from the held mask. A pending one-shot press
			      // stays for the next frame, so a tap shorter than a frame is still handled.
			      keyState[3] &= keyMask ^ 0xFFFFFFFF;

		} catch (Exception e) {
		}


	}

	public static boolean consumeKeyPress(int keyCode) {
		// keyState[2] holds the key pressed in the current frame
		int keyMask = keyState[2];
		// The match is exact, so a one-shot mask with extra bits set does not match. A match
		// clears the mask, so only one caller sees the press.
		if (keyMask == keyCode) {
			keyState[2] = 0;
			return true;
		} else
			return false;
	}

	public static boolean isKeyHeld(int keyCode) {
		int keyMask = keyState[3];
		// True when any bit of the given mask is held.
		return ((keyMask & keyCode) != 0) ? true : false;
	}

	public void drawMenuScreen(Graphics g2) {
		// Target 5 shows a progress bar, a label and the message at y 100. Other targets show the
		// sliding logo scene with the message at y 60.
		if (menuScreenArg == 5) {
			drawLoadingBar(g2);
			drawOutlinedText(g2, textTable[76][214], 16777215, 16711680, 120, 222,
					17, boldFont);
		

			g2.setClip(0, 0, 240, 240);
			g2.setColor(65535);
	
			 drawDialogText(g2, textTable[76][messageIndex2], 15, 100, 3, 220, 0, 0,
					   16773120);
		} else {
			g2.setColor(16773120);
			drawScrollingBackground(g2);
		

			g2.setClip(0, 0, 240, 240);
			g2.setColor(65535);
			drawDialogText(g2, textTable[76][messageIndex2],10, 60, 3, 220, 0, 0,
					   16773120);
		}

	}
	
	static void drawOutlinedText(Graphics g2, String string, int color,
			int color2, int x, int y, int anchor, Font font) {

		// Draws the string at four 1-pixel offsets in color2 to form an outline, then draws it at
		// the exact position in color.
		g2.setFont(font);
		g2.setColor(color2);
		g2.drawString(string, x - 1, y, anchor); // 画描边
		g2.drawString(string, x + 1, y, anchor);
		g2.drawString(string, x, y - 1, anchor);
		g2.drawString(string, x, y + 1, anchor);

		g2.setColor(color); // 画中间文字
		g2.drawString(string, x, y, anchor);
	}
  void drawScrollingBackground(Graphics g2) {

		
		// Turns load progress 0 to 200 into a slide offset. For example, fadeTicks 100 gives
		// 24,000,000 / 200 / 10 / 101 = 118, minus 1 = 117; at 200 it gives 236. The largest
		// product is 48,000,000, which fits in an int.
		int x = (((fadeTicks * 1000 * 240 / 200) / 10) / 101) - 1;
		
		g2.setColor(0);
		g2.setClip(0, 0, 240, 240);
		g2.fillRect(0, 0, 240, 240);
		
		// Subtracting the image width makes the logo start off the left edge and slide right as
		// loading advances.
		drawFaceFrame(g2, -gameData.logoImages[0].getWidth() + x + 66 + 6, 240
				- gameData.logoImages[0].getHeight() + 116);
		g2.setClip(0, 0, 240, 240);
		g2.drawImage(gameData.logoImages[2], 0, 222, 20);
		g2.drawImage(gameData.logoImages[1], -gameData.logoImages[1].getWidth()
				+ x + 6, 222, 20);
	}

/*
 * Paints and steers the title-side screens and the in-game frame on a fixed 240x240 canvas: a
 * splash, a timed intro sequence, a main menu with load, settings, help and about pages, and a
 * per-state dispatch of the game view. Almost all state sits in static fields that the key handler
 * and the painters share. handleKey reads frameCounter and GameData.cursor, and while hud is idle it
 * starts a transition by setting hud.state, hud.step and savedScreenId. drawScreen paints the page
 * chosen by the same frameCounter and then overlays hud. Loading a slot resets the subsystems and
 * sets gameState to 0, so drawGame then paints the world. The collect panel finishes its own timed
 * sequence from inside its paint method.
 */
/**
 * Every field below is static, so all instances of this canvas read and write one shared set of
 * game state.
 */

    /**
     * Read by nothing: the screen id it stood for is screenId.
     */
    static int lastKey;
    /**
     * Created once in initGame. loadSceneResources calls its reloadAssets, loadImages and
     * playMapMusic.
     */
    static GameData assets; // 游戏资源加载器
    static int animTick;
    /**
     * Y position of the intro image; drawIntroFade steps it through fixed values, so the image
     * jumps across the screen instead of sliding.
     */
    static int initialOffset = -36;
    /**
     * Labels for new game, load, settings, help, about and exit, indexed by GameData.cursor in the
     * same order as the confirm cases of handleKey.
     */
    String[] menuLabels = {"新游戏", "读档", "设置", "帮助", "关于", "退出"};

    void drawLoadingBar(Graphics g) {
        // Works out to fadeTicks / 2 with integer truncation, e.g. fadeTicks 37 gives 37000 / 200
        // = 185, then 18 pixels; at 200 ticks the bar is 100 pixels and exactly fills the inner
        // track.
        int progress = (fadeTicks * 1000 / 200) / 10;

        int barX = 68;

        g.setColor(0x00000000);
        g.setClip(0, 0, 240, 240);
        g.fillRect(0, 0, 240, 240);

        // 背景
        g.setColor(0x0095750D);
        // The frame is 104 wide and the black track inside it is 102, leaving room for a 100-pixel
        // bar that starts 2 pixels in.
        g.fillRect(barX, 210, 104, 10);

        g.setColor(0x00000000);
        g.fillRect(barX + 1, 211, 102, 8);

        // 进度条
        g.setColor(0x00282828);
        // Three fills of height 6, 4 and 2, each centred one pixel lower, stack dark to light to
        // shade the bar.
        g.fillRect(barX + 2, 212, progress, 6);
        g.setColor(0x00666666);
        g.fillRect(barX + 2, 213, progress, 4);
        g.setColor(0x00999999);
        g.fillRect(barX + 2, 214, progress, 2);
    }

    public void onIdleTick() {
        // The post-increment compares the old value, so starting from 0 the switch fires on the
        // 52nd call, when the old value is 51; the counter then restarts for later use.
        if (fadeHeight++ > 50) {
            setScreen2(1);
            fadeHeight = 0;
        }
    }

    public void drawSplash(Graphics g) {
        g.setColor(0x00FFFFFF);
        g.fillRect(0, 0, 240, 240);
        if (fadeHeight <= 25) {
            // Shift binds more loosely than subtraction, so each coordinate is (240 - size) / 2
            // and the image is centred; anchor 20 is TOP|LEFT.
            g.drawImage(GameData.titleImage, 240 - GameData.titleImage.getWidth() >> 1, 240 - GameData.titleImage.getHeight() >> 1, 20);
        } else {
            g.drawImage(GameData.bgImage, 0, 0, 20);
        }
    }

    void clearPending() {
    }

    static void drawIntroFade(Graphics g) {
        // Runs only in scene mode 38, so the caller may invoke it every frame.
        if (Walker.cartoonIndex != 38) {
            return;
        }
        if (gameState != 11) {
            animTick++;
        }
        // With d = 11 the thresholds become: black screen from tick 57, flashes on ticks 61 to 72,
        // fades started on ticks 73, 91 and 110, caption shown on ticks 74 to 109, and the closing
        // line from tick 112.
        int d = 11;
        if (animTick > 45 + d) {
            g.setColor(0);
            g.setClip(0, 0, 240, 240);
            g.fillRect(0, 0, 240, 240);
            if (animTick > 45 + d + 4 && animTick < 45 + d + 17) {
                // Even ticks paint white over the black, which gives a strobe during the flash
                // window.
                if (animTick % 2 == 0) {
                    g.setColor(0x00FFFFFF);
                    g.setClip(0, 0, 240, 240);
                    g.fillRect(0, 0, 240, 240);
                }
                // The offset changes only on the even ticks 62 to 70 (to -6, 74, 165, 293 and
                // 330); ticks 61 and 72 draw with the value left from before.
                if (animTick == 45 + d + 6) {
                    initialOffset = -6;
                } else if (animTick == 45 + d + 8) {
                    initialOffset = 74;
                } else if (animTick == 45 + d + 10) {
                    initialOffset = 165;
                } else if (animTick == 45 + d + 12) {
                    initialOffset = 293;
                } else if (animTick == 45 + d + 14) {
                    initialOffset = 330;
                }
                g.drawImage(GameData.introImage, 120, initialOffset, 17);
            }
            // Equality checks make each fade start exactly once, since animTick passes each value
            // a single time.
            if (animTick == 62 + d) {
                startFade(170, (byte) 3, -1);
                System.out.println(" fade");
            }
            if (animTick == 80 + d) {
                startFade(0, (byte) 1, -1);
                System.out.println(" fade....");
            }
            if (animTick == 99 + d) {
                startFade(170, (byte) 3, -1);
                System.out.println(" ......fade");
            }
            if (animTick > 62 + d && animTick <= 98 + d) {
                g.setClip(0, 0, 240, 240);
                GameData.drawTextLine(g, stringTable[134], 42, 80, -1, 0xF8F098, 20, 20);
            }
            if (animTick > 100 + d) {
                g.setClip(0, 0, 240, 240);
                g.setColor(0x00FFFFFF);
                g.drawString("一年后......", 120, 120, 17);
            }
        }
    }

    public void drawScreen(Graphics g) {
        // Each branch paints a full page before hud.draw at the end overlays the transition layer
        // on top.
        switch (frameCounter) {
            case 0: {
                try {
                    g.setClip(0, 0, 240, 240);
                    g.setColor(0x000000);
                    g.fillRect(0, 0, 240, 240);
                    g.drawImage(GameData.backgrounds[0], 0, 0, 20);
                    g.setClip(0, 0, 240, 240);
                    // Labels are spaced horizontally: item 0 at x 0 and item i at 37 * i + 15,
                    // e.g. item 5 at 200; the 39 multiplier only ever meets i = 0.
                    for (int i = 0; i < 6; i++) {
                        int textY = 223;
                        if (i == GameData.cursor) {
                            g.setColor(0x00FFFFFF);
                            // The counter advances only while the selected label is drawn, which
                            // happens once per frame, so it cycles 0 to 17.
                            if (blinkCounter > 16) {
                                blinkCounter = 0;
                            } else {
                                blinkCounter++;
                            }
                            // At count 0 the small font is set; from 8 upward the default font is
                            // used and the text rises 3 pixels. For counts 1 to 7 no font is set,
                            // so the font last set stays in effect.
                            if (blinkCounter == 0) {
                                g.setFont(smallFont);
                            } else if (blinkCounter >= 8) {
                                g.setFont(defaultFont);
                                textY = 220;
                            }
                            if (GameData.cursor == 0) {
                                GameData.drawText(g, this.menuLabels[GameData.cursor], 39 * GameData.cursor, textY, 20, 0xFFFFFF, 0);
                            } else {
                                GameData.drawText(g, this.menuLabels[GameData.cursor], 37 * GameData.cursor + 15, textY, 20, 0xFFFFFF, 0);
                            }
                        } else {
                            g.setFont(smallFont);
                            if (i == 0) {
                                GameData.drawText(g, this.menuLabels[i], 39 * i, textY, 20, 0x999999, 0);
                            } else {
                                GameData.drawText(g, this.menuLabels[i], 37 * i + 15, textY, 20, 0x999999, 0);
                            }
                        }
                    }
                } catch (Exception ex) {
                    System.out.println("draw mainmenu err == " + ex);
                }
            }
            break;
            case 2: {
                int[] hms = new int[3];
                g.drawImage(GameData.backgrounds[0], 0, 0, 20);
                // timeSec stores two ints per slot: index i*2 is 1 when the slot holds a save, and
                // index i*2+1 is its play time in seconds.
                for (int i = 0; i < 3; i++) {
                    hms[0] = GameData.timeSec[i * 2 + 1] / 3600;
                    hms[1] = (GameData.timeSec[i * 2 + 1] - hms[0] * 3600) / 60;
                    // The split into hours, minutes and seconds: 3725 gives 1 h, (3725 - 3600) /
                    // 60 = 2 min and 5 s, printed as 01：02：05 with zero padding.
                    hms[2] = GameData.timeSec[i * 2 + 1] - hms[0] * 3600 - hms[1] * 60;
                    if (GameData.cursor == i) {
                        // Rows are 55 pixels apart and shifted up by 50, so slot 0 sits near the
                        // top of the list.
                        g.drawImage(GameData.backgrounds[2], 82, 101 + GameData.cursor * 55 - 50, 20);
                        g.setColor(GameData.randomInt(50, 100), GameData.randomInt(150, 200), GameData.randomInt(200, 250));
                    } else {
                        g.setColor(0x00FFFFFF);
                    }
                    if (GameData.portraits[i] != null) {
                        g.drawImage(GameData.portraits[i], 30, 97 + i * 55 - 50, 20);
                    }
                    if (GameData.timeSec[i * 2] == 1) {
                        g.drawString(new StringBuffer().append(hms[0] < 10 ? "0" : "").append(hms[0]).append("：").append(hms[1] < 10 ? "0" : "").append(hms[1]).append("：").append(hms[2] < 10 ? "0" : "").append(hms[2]).toString(), 95, 105 + i * 55 - 50, 20);
                    } else {
                        g.drawString(this.textTable[76][134], 120, 103 + i * 55 - 50, 20);
                    }
                }
                // Message box raised by loadSave when the chosen slot cannot be selected;
                // handleKey clears it on the next nonzero key.
                if (cameraX == 1) {
                    // drawBox leaves the colour white, and the string below relies on that.
                    drawBox(g, 70, 102, 100, 26);
                    g.drawString(this.textTable[76][135], 120, 108, 17);
                }
                drawButtons(g, 2);
            }
            break;
            case 3: {
                drawPanelBackground(g);
                // The two options sit at y 80 and 120, and the arrow is placed a few pixels below
                // the matching text row.
                drawCursorArrow(g, 65, GameData.cursor == 0 ? 82 : 123);
                drawShadowText(g, this.textTable[76][136], 120, 16, 12640373, 17);
                drawShadowText(g, this.textTable[76][137], 240 >> 1, 80, 9687194, 17);
                drawShadowText(g, this.textTable[76][138], 240 >> 1, 120, 211013786, 17);
                drawShadowText(g, this.textTable[76][139], 9, 240 - 25, 12640373, 20);
                drawShadowText(g, this.textTable[76][140], 240 - 42, 240 - 25, 12640373, 20);
            }
            break;
            case 4: {
                String string = "";
                int cols = 11;
                // Pages take 110 characters (cols * 10), but the test subtracts cursor * 121. For
                // a 200-character text: page 0 has 200 >= 121 and shows 0 to 110; page 1 has 200 -
                // 121 = 79 < 121 and shows 110 to the end.
                if (this.textTable[76][211].length() - GameData.cursor * cols * cols < 121) {
                    string = this.textTable[76][211].substring(GameData.cursor * cols * 10, this.textTable[76][211].length());
                } else {
                    string = this.textTable[76][211].substring(GameData.cursor * cols * 10, (GameData.cursor + 1) * cols * 10);
                }
                drawPanelBackground(g);
                drawShadowText(g, this.textTable[76][141], 240 >> 1, 16, 12640373, 17);
                g.setClip(0, 0, 240, 240);
                GameData.drawTextLine(g, string, 42, 38, 11, 0xF8F098, 17, 20);
                // The page count is fixed at 2, and the settings-style navigation in handleKey
                // keeps the cursor on those two pages.
                drawShadowText(g, new StringBuffer().append(GameData.cursor + 1).append(" / 2").toString(), 240 >> 1, 240 - 25, 16314520, 17);
                drawShadowText(g, this.textTable[76][140], 240 - 42, 240 - 25, 12640373, 20);
            }
            break;
            case 5: {
                drawPanelBackground(g);
                GameData.drawTextLine(g, this.textTable[76][212], 22, 38, -1, 0xF8F098, 20, 20);
                drawShadowText(g, this.textTable[76][142], 240 >> 1, 16, 12640373, 17);
                drawShadowText(g, this.textTable[76][140], 240 - 42, 240 - 25, 12640373, 20);
            }
            break;
        }
        hud.paintTransition(g);
    }

    static void drawBox(Graphics g, int x, int y, int width, int height) {
        g.setColor(0x00EB990B);
        // Three nested fills with 2-pixel borders give an outer frame of width+8 by height+8
        // around a width by height interior.
        g.fillRect(x, y, width + 8, height + 8);
        g.setColor(0x007B4208);
        g.fillRect(x + 2, y + 2, width + 4, height + 4);
        g.setColor(0x00576526);
        g.fillRect(x + 4, y + 4, width, height);
        g.setColor(0x00FFFFFF);
    }

    static void drawPanelBackground(Graphics g) {
        g.setClip(0, 0, 240, 240);
        g.setColor(0x007AB58A);
        g.fillRect(0, 0, 240, 240);
        g.setColor(0x00588070);
        // Leaves a border of 7 pixels on the left and right and 9 pixels on the top and bottom.
        g.fillRect(7, 9, 240 - 14, 240 - 18);
    }

    // Small right-pointing triangle used as a selection marker
    static void drawCursorArrow(Graphics g, int x, int y) {
        g.setColor(0x00C0E075);
        // Columns of height 8, 6, 4 and 2, each shifted down one pixel, form the tip.
        g.drawLine(x, y, x, y + 7);
        g.drawLine(x + 1, y + 1, x + 1, y + 6);
        g.drawLine(x + 2, y + 2, x + 2, y + 5);
        g.drawLine(x + 3, y + 3, x + 3, y + 4);
    }

    static void startTimer() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Must follow startTimer. Each pair adds only whole seconds, so a 2.9 s span adds 2 and the
     * fraction is lost.
     */
    static void stopTimer() {
        endTime = System.currentTimeMillis();
        GameData.playTime += (int) ((endTime - startTime) / 1000L);
    }

    public void handleKey(int keyCode) {
        // Keys are taken only while hud is idle; a transition in progress ignores input.
        if (hud.transitionType == 0) {
            switch (frameCounter) {
                case 0: {
                    switch (keyCode) {
                        // On the main menu codes 4 and 8 move the cursor across the six entries,
                        // and the blink restarts so the newly selected label begins its cycle.
                        case 4: {
                            GameData.navigate(0, 5);
                            blinkCounter = 0;
                        }
                        break;
                        case 8: {
                            GameData.navigateBack(5, 0);
                            blinkCounter = 0;
                        }
                        break;
                        // 16 and 4096 both confirm; 8192 acts as back on the sub-pages.
                        case 16:
                        case 4096: {
                            switch (GameData.cursor) {
                                case 0: {
                                    GameData.resetMenu();
                                    startGame();
                                }
                                break;
                                case 1: {
                                    // Each menu action starts a hud transition: state 2 or 4, step
                                    // reset to 0, and savedScreenId naming the target page.
                                    if (hud.transitionType == 0) {
                                        GameData.resetMenu();
                                        hud.transitionType = 2;
                                        hud.transitionProgress = 0;
                                        savedScreenId = 2;
                                        cameraX = 0;
                                    }
                                }
                                break;
                                case 2: {
                                    if (hud.transitionType == 0) {
                                        hud.transitionType = 4;
                                        hud.transitionProgress = 0;
                                        savedScreenId = 3;
                                    }
                                }
                                break;
                                case 3: {
                                    if (hud.transitionType == 0) {
                                        hud.transitionType = 4;
                                        hud.transitionProgress = 0;
                                        savedScreenId = 4;
                                    }
                                }
                                break;
                                case 4: {
                                    if (hud.transitionType == 0) {
                                        hud.transitionType = 2;
                                        hud.transitionProgress = 0;
                                        savedScreenId = 5;
                                    }
                                }
                                break;
                                case 5: {
                                    GameData.stopMusic();
                                    screenId = -1;
                                }
                                break;
                            }
                        }
                        break;
                    }
                    break;
                }
                case 2: {
                    // While the error box is up, any nonzero key only dismisses it, so that key
                    // does not also move the cursor or load a slot.
                    if (cameraX != 0) {
                        if (keyCode != 0) {
                            cameraX = 0;
                        }
                    } else {
                        switch (keyCode) {
                            case 1: {
                                GameData.navigate(0, 2);
                            }
                            break;
                            case 2: {
                                GameData.navigateBack(2, 0);
                            }
                            break;
                            case 16:
                            case 4096: {
                                loadSave(GameData.cursor);
                            }
                            break;
                            case 8192: {
                                if (hud.transitionType == 0) {
                                    hud.transitionType = 4;
                                    hud.transitionProgress = 0;
                                    savedScreenId = 0;
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
                case 3: {
                    switch (keyCode) {
                        case 1: {
                            GameData.navigate(0, 1);
                        }
                        break;
                        case 2: {
                            GameData.navigateBack(1, 0);
                        }
                        break;
                        case 16:
                        case 4096: {
                            // The break inside the if leaves the switch at once, so confirming
                            // option 0 never falls into the option 1 check.
                            if (GameData.cursor == 0 && !GameData.soundOn) {
                                GameData.soundOn = true;
                                GameData.startSound();
                                break;
                            }
                            if (GameData.cursor == 1 && GameData.soundOn) {
                                GameData.soundOn = false;
                                GameData.stopMusic();
                            }
                        }
                        break;
                        case 8192: {
                            if (hud.transitionType == 0) {
                                hud.transitionType = 2;
                                hud.transitionProgress = 0;
                                savedScreenId = 0;
                            }
                            GameData.cursor = 0;
                        }
                        break;
                    }
                    break;
                }
                case 4: {
                    switch (keyCode) {
                        case 1: {
                            GameData.navigate(0, 1);
                        }
                        break;
                        case 2: {
                            GameData.navigateBack(1, 0);
                        }
                        break;
                        case 8192: {
                            if (hud.transitionType == 0) {
                                hud.transitionType = 2;
                                hud.transitionProgress = 0;
                                savedScreenId = 0;
                            }
                            GameData.cursor = 0;
                        }
                        break;
                    }
                    break;
                }
                // The about page only reacts to back, and it returns to the main menu with the
                // cursor reset.
                case 5: {
                    switch (keyCode) {
                        case 8192: {
                            hud.transitionType = 4;
                            hud.transitionProgress = 0;
                            savedScreenId = 0;
                            GameData.cursor = 0;
                        }
                        break;
                    }
                    break;
                }
            }
        }
        // Runs on every call, even when input was ignored, so every key event also advances the
        // hud step.
        hud.transitionProgress += 2;
    }

    static void loadSave(int slotIndex) {
        // A slot that cannot be selected only raises the message flag and leaves all state
        // untouched.
        if (!GameData.canSelect(slotIndex)) {
            cameraX = 1;
            return;
        }
        hud.reset();
        resetState();
        DataLoader.loadData(3);
        DataLoader.loadData(5);
        DataLoader.loadData(6);
        GameData.clearSlot(0);
        GameData.clearSlot(1);
        GameData.clearSlot(2);
        GameData.clearSlot(3);
        GameData.resetTools();
        // The play time comes from the slot's seconds entry and is set after all the resets above.
        GameData.playTime = GameData.timeSec[slotIndex * 2 + 1];
        activeTab = 0;
        confirmIndex = 0;
        GameData.setMapIndex(0);
        player.reset();
        gameState = 0;
        // gameState 0 makes drawGame paint the world once the screen switch takes effect.
        setScreen2(4);
    }

    static void selectSlot(int slotIndex) {
        if (!GameData.canSelect(slotIndex)) {
            cameraX = 1;
        } else {
            cameraX = 3;
        }
    }

    public void drawGame(Graphics g) {
        try {
            // Overlay states paint the world first and then their own panel on top; full-screen
            // states paint only themselves.
            switch (gameState) {
                case 0:
                case 1:
                case 10:
                case 12:
                case 13: {
                    drawGameWorld(g);
                }
                break;
                case 2: {
                    paintMenu(g);
                }
                break;
                case 3: {
                    playerData.paint(g);
                }
                break;
                case 4: {
                    drawConfirmScreen(g);
                }
                break;
                case 5: {
                    drawGameOverScreen(g);
                }
                break;
                case 6:
                case 11: {
                    drawGameWorld(g);
                    drawDialog(g);
                }
                break;
                case 7: {
                    SmeltScreen.drawWeaponScreen(g);
                }
                break;
                case 9: {
                    drawGameWorld(g);
                    drawMinimap(g);
                }
                break;
                // Draw order builds the layers: marker, labels of entries in state 0, indicator,
                // frame, then the fade on top.
                case 15: {
                    effectPool.drawMarker(g);
                    int i = 0;
                    while (i < effects.length) {
                        if (effects[i].getState() == 0) {
                            effects[i].drawDoorLabel(g);
                        }
                        ++i;
                    }
                    bottomLayer.drawIndicator(g);
                    effectPool.drawFrame(g);
                    hud.paintFade(g);
                }
                break;
                case 16: {
                    SmeltScreen.drawRecipeScreen(g);
                }
                break;
                case 17: {
                    drawGameWorld(g);
                    drawCollectPanel(g);
                }
                break;
                case 18: {
                    drawTaskList(g);
                }
                break;
                case 19: {
                    drawGameWorld(g);
                    drawStatusMessage(g);
                }
                break;
                case 20: {
                    drawHeaderText(g, sceneParam);
                }
                break;
                case 21: {
                    SmeltScreen.drawHint(g);
                }
                break;
                case 99: {
                    inputHandler.drawScene(g);
                }
                break;
            }
            // Any exception in a branch skips this overlay for the frame and is only printed.
            hud.paintTransition(g);

        } catch (Exception ex) {
            System.out.println(" drawGame er : " + ex);
        }
    }

    public static void drawStatusMessage(Graphics g) {
        g.setClip(0, 0, 240, 240);
        // One pill image is drawn twice, plainly and then mirrored (transform 2) to its right,
        // which forms a centred banner 2*w wide: with w = 60 the halves start at x 60 and 120.
        g.drawImage(GameData.pillImages[2], (240 - GameData.pillImages[2].getWidth() * 2) / 2, 120, 20);
        g.drawRegion(GameData.pillImages[2], 0, 0, GameData.pillImages[2].getWidth(), GameData.pillImages[2].getHeight(), 2, (240 - GameData.pillImages[2].getWidth() * 2) / 2 + GameData.pillImages[2].getWidth(), 120, 20);
        g.setColor(0x00FFFF);
        // The row for messageIndex holds the type in [0]; type 0 appends the number in [1], types
        // 1 and 2 look up textTable at [2],[3], and any other type draws only the banner.
        switch (QuestManager.taskDefs[messageIndex][0]) {
            case 0: {
                g.drawString(new StringBuffer().append(textTable[76][143]).append(QuestManager.taskDefs[messageIndex][1]).toString(), 120, 126, 17);
            }
            break;
            case 1:
            case 2: {
                g.drawString(new StringBuffer().append(textTable[76][144]).append(textTable[QuestManager.taskDefs[messageIndex][2]][QuestManager.taskDefs[messageIndex][3]]).toString(), 120, 126, 17);
            }
            break;
        }
    }


    public static void drawCollectPanel(Graphics g) {
        try {
            // While not collecting, a 30x6 outline with a 3-pixel fill of barWidth is drawn 45
            // pixels above the player's screen position.
            if (collecting == false) {
                g.setClip(0, 0, 240, 240);
                g.setColor(0xF0E068);
                g.drawRect(GameData.toScreenX(player.tileRow) - 10, GameData.toScreenY(player.offsetY) - 45, 30, 6);
                g.setColor(0xF0E068);
                g.fillRect(GameData.toScreenX(player.tileRow) - 8, GameData.toScreenY(player.offsetY) - 43, barWidth, 3);
            } else {
                g.setClip(0, 0, 240, 240);
                g.drawImage(GameData.pillImages[2], (240 - GameData.pillImages[2].getWidth() * 2) / 2, 120, 20);
                g.drawRegion(GameData.pillImages[2], 0, 0, GameData.pillImages[2].getWidth(), GameData.pillImages[2].getHeight(), 2, (240 - GameData.pillImages[2].getWidth() * 2) / 2 + GameData.pillImages[2].getWidth(), 120, 20);
                g.setColor(0x00FFFFFF);
                if (chosenTrack >= 0) {
                    g.setClip(0, 0, 240, 240);
                    g.drawString(new StringBuffer().append(textTable[76][144]).append(textTable[8][chosenTrack]).toString(), 120, 126, 17);
                    // Completion is handled here in the paint path: once collectTimer passes 60,
                    // the counters and flag are cleared, the target actor is hidden, and on
                    // success the item code at 107 + chosenTrack is added.
                    if (collectTimer > 60) {
                        collectTimer = 0;
                        barWidth = 0;
                        collecting = false;
                        actorGroups[0][Enemy.targetIndex].setVisible(false);
                        Enemy.addItem(GameData.itemTable[107 + chosenTrack]);
                        setMenuSelection(0);
                    }
                } else {
                    // A negative chosenTrack shows the failure text and ends the same way, but
                    // adds no item.
                    g.setClip(0, 0, 240, 240);
                    g.drawString(textTable[76][145], 120, 126, 17);
                    if (collectTimer > 60) {
                        collectTimer = 0;
                        barWidth = 0;
                        collecting = false;
                        actorGroups[0][Enemy.targetIndex].setVisible(false);
                        setMenuSelection(0);
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("drawcollect : ").append(ex).toString());
        }
    }

/*
 * Runs a 240 by 240 full-screen game canvas whose static fields hold the shared state of the game:
 * party heroes, actor groups, effect pools, a text table, and a gameState number that picks the
 * active screen. Each frame, updateBattle routes the update to the handler for the current
 * gameState, and handleKeyPress routes key codes the same way, so both switches must cover a state
 * for it to animate or respond. startGame rebuilds a new game in a fixed order: reset subsystems,
 * load data set 6, configure the player and three heroes, equip slot 0 through assignSlot, then
 * enter cartoon 39. During battle, checkStageProgress and chooseUnitAction turn the selected hero
 * and GameData.skillIndex into a hero state change and a Combat phase. The drawing helpers read
 * textTable row 76 and the hero stats, so these must be filled before the helpers run.
 */

    /**
     * Clears the whole screen to colour 0, then draws textTable[76][146] and [76][147] centred at
     * x 120, at y 85 and 110 (120 minus 35 and minus 10), both in the bold font with two colours
     * passed to drawOutlinedText.
     */
    private void drawConfirmScreen(Graphics graphics) {
        graphics.setClip(0, 0, 240, 240);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 240);
        String yesText = textTable[76][146];
        drawOutlinedText(graphics, yesText, 16777215, 16711680, 120, (240 >> 1) - 35, 17, boldFont);
        String noText = textTable[76][147];
        drawOutlinedText(graphics, noText, 16777215, 16711680, 120, (240 >> 1) - 10, 17, boldFont);
    }

    /**
     * Draws the map at one tenth scale in the lower-left corner, with its bottom edge at y 212.
     * Example: a 1200 by 600 map gives a 120 by 60 box whose top is at 152. A 2-pixel border
     * surrounds a filled interior. Then it draws a pulsing player marker, a 2 by 2 dot for each
     * active walker in actorGroups[1], and every active action slot as a rectangle scaled by the
     * same factor of 10.
     */
    private void drawMinimap(Graphics graphics) {
        int mapW = GameData.mapWidth / 10;
        int mapH = GameData.mapHeight / 10;
        int left = 5;
        int top = 212 - mapH;
        graphics.setClip(0, 0, 240, 240);
        graphics.setColor(16777215);
        graphics.fillRect(left, top, mapW, mapH);
        graphics.setColor(4095);
        graphics.fillRect(left + 2, top + 2, mapW - 4, mapH - 4);
        graphics.setClip(0, 0, 240, 240);
        graphics.setColor(3211008);
        // toGridPos returns the shared gridPos array, so this result is consumed before the walker
        // loop calls toGridPos again and overwrites it.
        int[] playerGrid = toGridPos(player.tileRow, player.offsetY);
        // Alternates the marker size between 5 and 3 on each call. drawUnitBars resets
        // blinkCounter to 0 or 1, and after that this line always produces 5.
        blinkCounter = (byte) (blinkCounter <= 3 ? 5 : 3);
        // Subtracting half the size (5/2 = 2, 3/2 = 1) centres the marker on the player's scaled
        // position.
        graphics.fillRoundRect(left + playerGrid[0] - blinkCounter / 2, top + playerGrid[1] - blinkCounter / 2, blinkCounter, blinkCounter, 8, 8);
        graphics.setColor(16714752);
        for (int idx = 0; idx < actorGroups[1].length; idx++) {
            if (actorGroups[1][idx].isVisible()) {
                // Same shared array as the player marker; each walker's position is drawn before
                // the next call replaces it.
                int[] walkerGrid = toGridPos(actorGroups[1][idx].tileRow, actorGroups[1][idx].offsetY);
                graphics.fillRoundRect(left + walkerGrid[0], top + walkerGrid[1], 2, 2, 8, 8);
            }
        }
        graphics.setColor(0);
        for (int idx = 0; idx < actionSlots.length; idx++) {
            if (actionSlots[idx].isActive()) {
                // Position and size are all divided by 10, so a 35-pixel-wide slot draws 3 pixels
                // wide.
                graphics.fillRect(left + actionSlots[idx].getX() / 10, top + actionSlots[idx].getY() / 10, actionSlots[idx].getWidth() / 10, actionSlots[idx].getHeight() / 10);
            }
        }
    }

    static final int maxTicks = 108;

    /**
     * Splits text into at most 50 lines, breaking at each '&' (which is dropped) or after maxChars
     * characters. Each line is drawn 18 pixels below the previous one, first as a colour 0 shadow
     * offset by one pixel, then in the main colour. Example: "ABCDE" with maxChars 2 becomes "AB",
     * "CD", "E"; "AB&CD" becomes "AB" and "CD".
     */
    static void drawTextLines(Graphics graphics, String text, int x, int y, int maxChars, int anchor) {
        int textLength = text.length();
        String[] lines = new String[50];
        int charsInLine = 0;
        int lineIndex = 0;
        for (int charIndex = 0; charIndex < textLength; charIndex++) {
            // The break is checked before the current character is stored, so a wrap at maxChars
            // moves this character to the start of the next line.
            if (text.charAt(charIndex) == '&' || charsInLine == maxChars) {
                charsInLine = 0;
                lineIndex++;
            }
            if (text.charAt(charIndex) != '&') {
                if (lines[lineIndex] == null) {
                    lines[lineIndex] = text.substring(charIndex, charIndex + 1);
                } else {
                    // Appends one character at a time to the line being built; the first character
                    // of a line is taken as a substring so that the slot is never left null.
                    lines[lineIndex] = new StringBuffer().append(lines[lineIndex]).append(text.charAt(charIndex)).toString();
                }
                charsInLine++;
            }
        }
        // Counts the last line only if it holds characters. Text ending in '&' therefore draws no
        // empty trailing line, and empty text draws nothing.
        if (charsInLine > 0 && charsInLine <= maxChars) {
            lineIndex++;
        }

        graphics.setClip(0, 0, 240, 240);
        for (int lineNo = 0; lineNo < lineIndex; lineNo++) {
            graphics.setColor(0);
            graphics.drawString(lines[lineNo], x + 1, y + lineNo * 18 + 1, anchor);
            // In gameState 14 the main colour matches the shadow colour 0; every other state uses
            // 16314520.
            graphics.setColor(gameState == 14 ? 0 : 16314520);
            graphics.drawString(lines[lineNo], x, y + lineNo * 18, anchor);
        }
    }

    /**
     * Divides world coordinates by 10 into the single shared gridPos array and returns that same
     * array. Example: (150, 120) gives {15, 12}, and a later call overwrites it.
     */
    static final int[] toGridPos(int x, int y) {
        gridPos[0] = x / 10;
        gridPos[1] = y / 10;
        return gridPos;
    }

    /**
     * Per-frame update dispatched on gameState. States 0, 1, 10, 12 and 13 share updateGame, 6 and
     * 11 share drawCursors, and any unlisted state only advances the weather tick. An exception is
     * printed and swallowed so that the frame loop keeps running, though the tick is skipped for
     * that frame.
     */
    public void updateBattle() {
        try {
            switch (gameState) {
                case 0:
                case 1:
                case 10:
                case 12:
                case 13:
                    updateGame();
                    break;
                case 2:
                    resetFrame();
                    break;
                case 4:
                    onIdle();
                    break;
                case 6:
                case 11:
                    drawCursors();
                    break;
                case 7:
                    SmeltScreen.idle();
                    break;
                case 14:
                    idleTick();
                    break;
                case 15: {
                    Phase hud = GameCanvas.hud;
                    hud.updateFade();
                    effectPool.update();
                    // Every one of the 12 effects is polled each frame, and only those whose state
                    // is 0 move their cursor.
                    for (int i = 0; i < effects.length; i++) {
                        if (effects[i].getState() == 0) {
                            effects[i].advanceCursor();
                        }
                    }
                    break;
                }
                case 17:
                    // State 17 grows the bar one pixel per frame. Starting from 0, it reaches the
                    // cap of 28 on the 28th frame, and from then on collecting stays true while
                    // barWidth stays clamped.
                    collectTimer++;
                    barWidth += 1;
                    if (barWidth >= 28) {
                        barWidth = 28;
                        collecting = true;
                    }
                    break;
            }
            // Runs after every handled state, so weather animation advances by 2 per frame
            // whatever screen is shown.
            Phase.transitionProgress += 2;
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(" updateGame er : ").append(ex).toString());
        }
    }

    private void idleTick() {
    }

    private void onIdle() {
    }

    /**
     * Action costs in three rows of six, one row per hero slot, indexed as actionType + 6 * slot.
     * Example: slot 1 with actionType 2 reads index 8, which is 60. checkStageProgress compares
     * these against the hero's defense value.
     * Skill costs, six per hero for three heroes, read as unitCosts[id * 6 + skill].
     */
    static short unitCosts[] = {
        20, 30, 40, 60, 80, 100,
        30, 45, 60, 90, 120, 150,
        30, 60, 80, 100, 150, 200
    };
    /**
     * loadFightResources initialises the first partyCount entries for each fight.
     */
    static BattleUnit[] playerViews = new BattleUnit[3];
    static Walker[] row = null;
    /**
     * Raw script: records separated by newlines, each starting with three header characters that
     * nextDialogLine reads.
     */
    static String dialogScript;
    static int dialogCaretPos = 0;
    static int damageX;

    /**
     * Routes a key code by gameState. States 4 and 5 leave for screen 3 on any non-zero key and
     * restart frameCounter, while state 21 jumps straight to state 7. State 9 reacts only to key
     * 2048, and states without a case ignore keys entirely.
     */
    public void handleKeyPress(int keyCode) {
        switch (gameState) {
            case 0:
            case 1:
                handleKey3(keyCode);
                break;
            case 2:
                dispatchKey(keyCode);
                break;
            case 3:
                ShopScreen2.handleKey(keyCode);
                break;
            case 4:
                if (keyCode != 0) {
                    setScreen2(3);
                    frameCounter = 0;
                }
                break;
            case 5:
                if (keyCode != 0) {
                    setScreen2(3);
                    frameCounter = 0;
                }
                break;
            case 6:
            case 11:
                // The same mask goes to handleDialogKey and is then released as keyReleased
                // releases a key, so in dialog states a press is also handled as its release.
                handleDialogKey(keyCode);
                keyState[3] &= keyCode ^ 0xFFFFFFFF;
                break;
            case 7:
                SmeltScreen.handleMenuKey(keyCode);
                break;
            case 9:
                if (keyCode == 2048) {
                    setMenuSelection(0);
                }
                break;
            case 10:
            case 12:
            case 14:

                // Ignored while fadeState is 2. Otherwise only key 8192 matters, and only when the
                // current cartoon is 39, the one startGame enters, which then moves on to cartoon
                // 36.
                if (fadeState != 2 && keyCode == 8192) {
                    switch (Walker.cartoonIndex) {
                        case 39:
                            enterCartoon(36);
                            break;
                        default:
                            break;
                    }
                }


                break;
            case 15:
                effectPool.onKeyPressed(keyCode);
                break;
            case 16:
                SmeltScreen.handleRecipeKey(keyCode);
                break;
            case 18:
                handleKey2(keyCode);
                break;
            case 19:
                onSave(keyCode);
                break;
            case 20:
                handleKeyReleased(keyCode);
                break;
            case 21:
                if (keyCode != 0) {
                    // Sets gameState directly rather than through setScreen2 as states 4 and 5 do.
                    gameState = 7;
                }
                break;
            case 99:
                inputHandler.handleMainKey(keyCode);
                break;
        }

    }

    public void onHide() {
    }

    /**
     * Builds a new game. Subsystems are reset first (tools, objects, enemy slots, mode 3, the
     * shared state, HUD and fade), then data set 6 is loaded before the player and heroes are
     * configured. An exception here is only printed, so the game can continue partly set up.
     */
    void startGame() {
        try {
            GameData.resetTools();
            initObjects();
            Enemy.clearSlots();
            GameData.setMode(3);
            resetState();
            hud.reset();
            resetFade();
            DataLoader.loadData(6);
            // Player placed at world position (150, 120); the minimap would show it at grid (15,
            // 12).
            player.setupAt(150, 120, 1, 100);
            heroes[0].init(0, 1, 30, 216, 999, 999, 200, 100, 4, 5, 0, 500, 500, 0, 0, 100, 150, 6, 10);
            // Slots 1 and 2 get fresh Monster objects on every new game, whereas slot 0 keeps its
            // existing object and is reconfigured through setup.
            heroes[1]=  new Monster();
            heroes[2]=  new Monster();

            heroes[1].level2 = 1;
            heroes[1].skillLevel = 1;
            heroes[2].level2 = 1;
            heroes[2].skillLevel = 1;
            // Only hero slot 0 is equipped here; assignSlot must run after heroes are created
            // because it writes into heroes[slot].
            assignSlot(0);
            // The party list the menus and shop tabs read, built here as a fight load builds it.
            updateActivePlayers();
            // Entered last, so the game opens in cartoon 39, which handleKeyPress then advances to
            // 36.
            enterCartoon(39);

        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("gameStar er : ").append(ex).toString());
        }
    }

    /**
     * Equips a hero slot from three Enemy slot lists. First it adds the first item of ranges 4 and
     * 3, then a slot-specific item: range 5 for slot 0, 6 for slot 1, 7 for slot 2. For each list,
     * entry 0 is recorded into equipGrid[slot] before removeSlot shifts the list, so the read must
     * stay ahead of the removal. Column 0 feeds hero layer, column 1 spawnDelay and column 2
     * setAgility with the unit's kind.
     */
    static void assignSlot(int slot) {
        Enemy.addEffect(GameData.itemTable[ShopScreen2.itemRanges[4][0]], Enemy.helmSlots);
        Enemy.addEffect(GameData.itemTable[ShopScreen2.itemRanges[3][0]], Enemy.armorSlots);
        switch (slot) {
            case 0: {
                Enemy.addEffect(GameData.itemTable[ShopScreen2.itemRanges[5][0]], Enemy.bootSlots);
                Enemy.equipGrid[slot][0] = Enemy.bootSlots[0];
                heroes[0].shield = units[Enemy.equipGrid[slot][0]].getLayer();
                units[Enemy.bootSlots[0]].setVisible(true);
                // The list entry at the unit's own extra index is set to -1, then removeSlot is
                // applied at index 0; the same pair of steps closes each list below.
                Enemy.bootSlots[units[Enemy.bootSlots[0]].extra] = -1;
                Enemy.removeSlot(units, Enemy.bootSlots, 0);
                break;
            }
            case 1: {
                Enemy.addEffect(GameData.itemTable[ShopScreen2.itemRanges[6][0]], Enemy.amuletSlots);
                Enemy.equipGrid[slot][0] = Enemy.amuletSlots[0];
                heroes[1].shield = units[Enemy.equipGrid[slot][0]].getLayer();
                units[Enemy.amuletSlots[0]].setVisible(true);
                Enemy.amuletSlots[units[Enemy.amuletSlots[0]].extra] = -1;
                Enemy.removeSlot(units, Enemy.amuletSlots, 0);
                break;
            }
            case 2: {
                Enemy.addEffect(GameData.itemTable[ShopScreen2.itemRanges[7][0]], Enemy.shieldSlots);
                Enemy.equipGrid[slot][0] = Enemy.shieldSlots[0];
                heroes[2].shield = units[Enemy.equipGrid[slot][0]].getLayer();
                units[Enemy.shieldSlots[0]].setVisible(true);
                Enemy.shieldSlots[units[Enemy.shieldSlots[0]].extra] = -1;
                Enemy.removeSlot(units, Enemy.shieldSlots, 0);
                break;
            }
        }
        // The helm and armor steps run for every slot, after the slot-specific case.
        Enemy.equipGrid[slot][1] = Enemy.helmSlots[0];
        heroes[slot].spawnDelay = units[Enemy.equipGrid[slot][1]].getLayer();
        units[Enemy.helmSlots[0]].setVisible(true);
        Enemy.helmSlots[units[Enemy.helmSlots[0]].extra] = -1;
        Enemy.removeSlot(units, Enemy.helmSlots, 0);
        Enemy.equipGrid[slot][2] = Enemy.armorSlots[0];
        units[Enemy.armorSlots[0]].setVisible(true);
        heroes[slot].setAgility(units[Enemy.equipGrid[slot][2]].getKind());
        Enemy.armorSlots[units[Enemy.armorSlots[0]].extra] = -1;
        Enemy.removeSlot(units, Enemy.armorSlots, 0);
    }

    /**
     * Resets progress for a new game: timer, bank index, quest progress and tasks, scene flag, win
     * flag, spawn count and stage index. moveFlags and TrapObject.stateBuf are replaced with new
     * arrays, so a reference kept to the previous array no longer reflects the live state.
     */
    static void resetState() {
        startTimer();
        GameData.bankIndex = 0;
        QuestManager.resetProgress();
        QuestManager.resetTaskStates();
        GameData.setSceneFlag(0);
        gameWon = false;
        Monster.spawnCount = 0;
        moveFlags = new byte[]{2, 1, 0, 1, 1, 1, 1, 1, 0, 0, 1, 1, 1};
        stageIndex = 0;
        TrapObject.stateBuf = new byte[3];
    }

    void renderIdle(Graphics graphics) {
    }

    /**
     * Clears the screen, paints 15 five-pixel stripes from y 17 to 92 in a colour ramp that
     * mirrors around its middle, draws the selection marker, then centres menu texts 136 to 138 at
     * x 120.
     */
    public void drawTitleScreen(Graphics graphics) {
        int[] stripeColors = { 788488, 1379597, 1905170, 2627865, 3744547, 4861229, 4861229, 4861229, 4861229, 4861229, 3744547, 2627865, 1905170, 1379597, 788488 };
        graphics.setClip(0, 0, 240, 240);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 240);
        for (int idx = 0; idx < stripeColors.length; idx++) {
            graphics.setColor(stripeColors[idx]);
            graphics.fillRect(0, 17 + idx * 5, 240, 5);
        }


        // The marker sits 4 pixels above the chosen text line: y 131 beside the text at 135 when
        // soundChoice is 0, otherwise y 167 beside the text at 171.
        drawButton(graphics, (240 >> 1) - 17, GameData.soundChoice == 0 ? 131 : 167, 4861229);
        String menuText1 = textTable[76][136];
        drawShadowText(graphics, menuText1, 240 >> 1, 47, 12093833, 17);
        String menuText2 = textTable[76][137];
        drawShadowText(graphics, menuText2, 240 >> 1, 135, 12093833, 17);
        String menuText3 = textTable[76][138];
        drawShadowText(graphics, menuText3, 240 >> 1, 171, 12093833, 17);
    }
    /**
     * Fills a 34 by 20 box plus two 2-pixel rails. With x = 103 from the title screen, the top
     * rail spans 0 to 135 at y-1, and the bottom rail starts at 104 with width 136 and so reaches
     * the screen's right edge.
     */
    private void drawButton(Graphics graphics, int x, int y, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, 34, 20);
        graphics.fillRect(0, y - 1, x + 33, 2);
        graphics.fillRect(x + 1, y + 19, x + 33, 2);
    }


    public void onStop() {
    }

    /**
     * Keys 1 and 2 flip soundChoice between 0 and 1, turning any positive value into 0. Keys 16, 4096
     * and 8192 confirm: soundChoice 0 switches the sound on and starts the music, any other value
     * switches it off.
     * Snow and rain are then reinitialised and screen 3 is shown. Other keys do nothing.
     */
    public void handleTitleKey(int keyCode) {
        switch (keyCode) {
            case 1:
            case 2:
                GameData.soundChoice = GameData.soundChoice > 0 ? 0 : 1;
                break;
            case 16:
            case 4096:
            case 8192:
                if (GameData.soundChoice == 0) {

                    GameData.soundOn = true;
                    GameData.startSound();
                } else {
                    GameData.soundOn = false;
                }
                hud.initSnow();
                hud.initRain();
                setScreen2(3);
                break;
        }
    }

    static void resetCounters() {
        turnTimer = 0;
        blinkTimer = 0;
    }

    /**
     * Clears the screen and draws texts 148 and 149 centred at x 120, on y 140 and 160, in the
     * current default font.
     */
    void drawGameOverScreen(Graphics graphics) {
        graphics.setClip(0, 0, 240, 240);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 240);
        graphics.setColor(16711680);
        String gameOverLine1 = textTable[76][148];
        graphics.drawString(gameOverLine1, 240 >> 1, 140, 17);
        String gameOverLine2 = textTable[76][149];
        graphics.drawString(gameOverLine2, 240 >> 1, 160, 17);
    }


    /**
     * A hero for which both isAlive and isDead are true is put back to state 0 with 1 hp and
     * moveStep 0.
     */
    static void restartIdleUnits() {
        for (int idx = 0; idx < heroes.length; idx++) {
            if (heroes[idx].isVisible()) {
                if (heroes[idx].isDead()) {
                    heroes[idx].changeState((byte) 0);
                    heroes[idx].hp = 1;
                    heroes[idx].chargeTimer = 0;
                }
            }
        }
    }

    /**
     * Returns true only if some hero has levelUpFlag set, and never while battleState is 2.
     */
    static boolean hasMovingUnit() {
        for (int idx = 0; idx < heroes.length; idx++) {
            if (heroes[idx].levelUpFlag && battleState != 2) {
                return true;
            }
        }
        return false;
    }

    // True while any unit, effect or damage layer is still animating
    static boolean isAnyUnitBusy() {
        // Only the first partyCount player views are checked. For each living one, a non-zero
        // action code or an unfinished effect or damage layer means busy.
        for (int idx = 0; idx < partyCount; idx++) {
            if (playerViews[idx].isVisible()) {
                if (playerViews[idx].direction != 0) {
                    return true;
                }
                if (!playerViews[idx].effectLayer.isStopped()) {
                    return true;
                }
                if (!playerViews[idx].damageLayer.isStopped()) {
                    return true;
                }
            }
        }
        for (int idx = 0; idx < hudSlots.length; idx++) {
            if (!hudSlots[idx].isStopped()) {
                return true;
            }
        }
        for (int idx = 0; idx < heroes.length; idx++) {
            if (heroes[idx].isVisible()) {
                if (!heroes[idx].isDead()) {
                    // Living, non-dead heroes count as idle in action codes 0, 5 and 21; any other
                    // code keeps the battle busy.
                    if (heroes[idx].direction != 0 && heroes[idx].direction != 21 && heroes[idx].direction != 5) {
                        return true;
                    }
                    if (!heroes[idx].damageLayer.isStopped()) {
                        return true;
                    }
                    if (!heroes[idx].effectLayer.isStopped()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Searches only the first partyCount minus BattleUnit.battleCount entries of GameData.rowPositions.
     * Example: 3 and 1 check two entries; a count of zero or less always returns false.
     */
    static boolean isUnitListed(int unitId) {
        int listed = partyCount - BattleUnit.battleCount;
        for (int idx = 0; idx < listed; idx++) {
            if (unitId == GameData.rowPositions[idx]) {
                return true;
            }
        }
        return false;
    }
    static boolean dialogOpen;

    /**
     * Starts the chosen action of the hero named by activePlayers[Monster.monsterIndex]. The
     * target position is stored on both BattleUnit.activeSlot and that hero's stepCount. In auto
     * mode 1 the new state depends on actionType; otherwise heroes 0 and 1 go to state 1 and hero
     * 2 to state 15. Phase 1 is always set at the end, even when no state changed.
     */
    static void chooseUnitAction() {
        BattleUnit.activeSlot = GameData.positionValue;
        switch (activePlayers[Monster.monsterIndex]) {
            case 0:
                heroes[0].stepCount = GameData.positionValue;
                specialAction = false;
                if (BattleUnit.autoMode == 1) {
                    switch (GameData.skillIndex) {
                        case 0:
                        case 5:
                            heroes[0].changeState((byte) 15);
                            break;
                        case 2:
                            heroes[0].changeState((byte) 1);
                            break;
                        case 4:
                            specialAction = true;
                            heroes[0].changeState((byte) 15);
                            break;
                    }

                } else {
                    heroes[0].changeState((byte) 1);
                }
                break;
            case 1:
                heroes[1].stepCount = GameData.positionValue;
                specialAction = false;
                if (BattleUnit.autoMode == 1) {
                    switch (GameData.skillIndex) {
                        case 0:
                            heroes[1].changeState((byte) 37);
                            break;
                        case 1:
                            heroes[1].changeState((byte) 15);
                            break;
                        case 2:
                            heroes[1].changeState((byte) 15);
                            break;
                        case 4:
                            specialAction = true;
                            heroes[1].changeState((byte) 15);
                            break;
                        // Hero 1 with actionType 5 marks the action special without changing its
                        // state.
                        case 5:
                            specialAction = true;
                            break;
                    }

                } else {
                    heroes[1].changeState((byte) 1);
                }
                break;
            case 2:
                heroes[2].stepCount = GameData.positionValue;
                specialAction = false;
                if (BattleUnit.autoMode == 1) {
                    switch (GameData.skillIndex) {
                        case 1:
                            heroes[2].changeState((byte) 15);
                            break;
                        case 5:
                        case 3:
                            specialAction = true;
                            heroes[2].changeState((byte) 15);
                            break;
                    }

                } else {
                    heroes[2].changeState((byte) 15);
                }
                break;
        }
        resources.setPhase(1);
    }

    /**
     * Gate run before an action. The acting hero's defense must reach unitCosts[actionType + 6 *
     * slot]; if it does not, statusCode becomes 11 and no phase is set. Otherwise the action type
     * picks phase 4, phase 9, or an immediate state change with phase 1. Example: hero 2 with
     * actionType 4 needs index 16 (150), and defense 160 leads to state 43 and phase 1. Defense is
     * compared here but not reduced.
     */
    static void checkStageProgress() {
        GameData.activeActor = Monster.monsterIndex;
        confirmPending = false;
        switch (activePlayers[Monster.monsterIndex]) {
            case 0:
                // Hero 0 uses the first row of costs; its actionType 4 starts the action at once
                // instead of opening another phase.
                if (heroes[0].defense >= unitCosts[GameData.skillIndex]) {
                    switch (GameData.skillIndex) {
                        case 0:
                        case 2:
                        case 5:
                            resources.setPhase(4);
                            break;
                        case 3:
                            resources.setPhase(9);
                            break;
                        case 1:
                            resources.setPhase(9);
                            break;
                        case 4:
                            GameData.activeActor = Monster.monsterIndex;
                            confirmPending = false;
                            specialAction = true;
                            heroes[0].changeState((byte) 15);
                            resources.setPhase(1);
                            break;
                        default:
                            resources.setPhase(4);
                            break;
                    }
                } else {
                    statusCode = 11;
                }
                break;
            case 1:
                if (heroes[1].defense >= unitCosts[GameData.skillIndex + 6]) {
                    switch (GameData.skillIndex) {
                        case 3:
                            heroes[1].changeState((byte) 52);
                            resources.setPhase(1);
                            break;
                        case 1:
                            resources.setPhase(9);
                            break;
                        case 5:
                        case 4:
                            GameData.activeActor = Monster.monsterIndex;
                            confirmPending = false;
                            specialAction = true;
                            heroes[1].changeState((byte) 15);
                            resources.setPhase(1);
                            break;
                        default:
                            resources.setPhase(4);
                            break;
                    }
                } else {
                    statusCode = 11;
                }
                break;
            case 2:
                if (heroes[2].defense >= unitCosts[GameData.skillIndex + 12]) {
                    switch (GameData.skillIndex) {
                        case 0:
                        case 2:
                            resources.setPhase(9);
                            break;
                        case 3:
                        case 5:
                            GameData.activeActor = Monster.monsterIndex;
                            confirmPending = false;
                            specialAction = true;
                            heroes[2].changeState((byte) 15);
                            resources.setPhase(1);
                            break;

                        case 4:
                            heroes[2].changeState((byte) 43);
                            resources.setPhase(1);
                            break;

                        case 1:
                            resources.setPhase(4);
                            break;
                        default:
                            resources.setPhase(9);
                    }
                } else {
                    statusCode = 11;
                }
                break;
        }
    }

    /**
     * Maps Monster.monsterIndex to hero slot 0, 1 or 2; values outside that range make both battle
     * helpers skip the hero switch.
     * Party member ids; each id places that member's name at x 24 + id * 72 and indexes heroes, so
     * an id must stay below 3.
     * Hero ids in display order; each id indexes heroes and Enemy.equipGrid, picks the name label
     * textTable[76][16 + id], and fixes that hero's on-screen position.
     */
    /** Indices of the heroes that are active. */
    static byte activePlayers[];
    /**
     * For each living hero draws bars scaled to scale pixels: hp over maxHp, defense over speed2,
     * and in wide mode skillId over cooldown. Each ratio is followed by its two numbers. Heroes
     * sit 80 pixels apart. Wide mode uses thin 2-pixel bars starting at x 45; narrow mode uses
     * 5-pixel bars at x 25 and omits the third row. stage records how far drawing got, for the
     * error message.
     */
    static void drawUnitBars(Graphics graphics, int scale, boolean wide, int baseY, int baseNumY) {
        int stage = 0;
        try {
            int spare1 = 0;
            int spare2 = 0;
            int spare3 = 0;
            int spare4 = 0;
            int spare5 = 0;
            int spare6 = 0;
            int spare7 = 0;
            int secondColOffset = 18;
            // Flips between 0 and 1 on each call, which drives the blinking of a full third bar;
            // the minimap shares this counter.
            blinkCounter = blinkCounter > 0 ? 0 : 1;
            int spare8 = 0;
            int spare9 = 0;
            int spare10 = 0;
            stage = 1;
            for (int slot = 0; slot < heroes.length; slot++) {
                if (heroes[slot].isVisible()) {
                    int spare11 = 0;
                    int spare12 = 0;
                    int spare13 = 0;
                    // Integer ratios truncate. Example: scale 30 with hp 45 of maxHp 90 gives 15
                    // pixels, and a length of 0 skips the fill.
                    int hpLen = scale * heroes[slot].hp / heroes[slot].maxHp;
                    int defenseLen = scale * heroes[slot].defense / heroes[slot].speed2;
                    int cooldownLen = scale * heroes[slot].skillId / heroes[slot].cooldown;
                    stage = 2;
                    graphics.setClip(0, 0, 240, 240);
                    int barX, barStep, barY, numY, numBaseX, numStep, barH;
                    if (wide) {
                        barX = 45;
                        barStep = 80;
                        barY = baseY;
                        numY = baseNumY;
                        numBaseX = 61;
                        numStep = 80;
                        barH = 2;
                    } else {
                        barX = 25;
                        barStep = 80;
                        barY = baseY;
                        numY = baseNumY;
                        numBaseX = 37;
                        numStep = 80;
                        barH = 5;
                    }
                    stage = 3;
                    if (hpLen > 0) {
                        graphics.setColor(16722176);
                        graphics.fillRect(barX + slot * barStep, barY - 18, hpLen, barH);
                    }
                    stage = 4;
                    if (defenseLen > 0) {
                        graphics.setColor(40682);
                        graphics.fillRect(barX + slot * barStep, barY - 10, defenseLen, barH);
                    }
                    stage = 5;
                    if (wide && cooldownLen > 0) {
                        // A bar at full length alternates between two colours on each call to show
                        // it is full; a partial bar keeps one colour.
                        if (cooldownLen == scale) {
                            graphics.setColor(blinkCounter == 0 ? 5816587 : 16777215);
                            graphics.fillRect(barX + slot * barStep, barY, cooldownLen, 2);
                        } else {
                            graphics.setColor(5816587);
                            graphics.fillRect(barX + slot * barStep, barY, cooldownLen, 2);
                        }
                    }
                    stage = 6;
                    graphics.setClip(0, 0, 240, 240);
                    // Numbers are right-aligned by moving 4 pixels left per digit. Example in wide
                    // mode, slot 0: hp 120 has 3 digits, so x = 61 - 12 = 49. The maximum value
                    // sits 18 pixels further right.
                    GameData.drawDigits(graphics, heroes[slot].hp, numBaseX - (String.valueOf(heroes[slot].hp).length() << 2) + numStep * slot, numY - 18, 4, 5, GameData.digitImages[19]);
                    stage = 7;
                    GameData.drawDigits(graphics, heroes[slot].maxHp, numBaseX - (String.valueOf(heroes[slot].maxHp).length() << 2) + secondColOffset + numStep * slot, numY - 18, 4, 5, GameData.digitImages[19]);
                    stage = 8;
                    GameData.drawDigits(graphics, heroes[slot].defense, numBaseX - (String.valueOf(heroes[slot].defense).length() << 2) + numStep * slot, numY - 9, 4, 5, GameData.digitImages[19]);
                    stage = 9;
                    GameData.drawDigits(graphics, heroes[slot].speed2, numBaseX - (String.valueOf(heroes[slot].speed2).length() << 2) + secondColOffset + numStep * slot, numY - 9, 4, 5, GameData.digitImages[19]);
                    stage = 10;
                    if (wide) {
                        GameData.drawDigits(graphics, heroes[slot].skillId, numBaseX - (String.valueOf(heroes[slot].skillId).length() << 2) + numStep * slot, numY, 4, 5, GameData.digitImages[19]);
                        stage = 11;
                        GameData.drawDigits(graphics, heroes[slot].cooldown, numBaseX - (String.valueOf(heroes[slot].cooldown).length() << 2) + secondColOffset + numStep * slot, numY, 4, 5, GameData.digitImages[19]);
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception ends drawing for this frame; the printed stage shows which bar or
            // number was being drawn.
            System.out.println(new StringBuffer().append(" drawPkStatusBar er : ").append(ex).append("  bug :").append(stage).toString());
        }
    }
/*
 * Runs the main play screen of a 240x240 full-screen canvas, with all game state kept in static
 * fields that the other game classes read and write. Each tick, updateGame advances the player,
 * walkers, monsters, projectiles and other actor sets. drawGameWorld then paints the map, rebuilds
 * and depth-sorts a draw list through buildSequence and sortSequence, and draws actors in that
 * order via drawActors before the HUD, weather and fade overlays. handleKey3 turns key codes into
 * menu selections, shop or dialog openings, or player movement, and the bottom-bar lock flags
 * decide which shortcut keys respond. drawTaskList separately draws a paged task list with an
 * optional confirmation strip.
 */
/**
 * All state is static, so every method here and every other class works on one shared copy of the
 * party, actors and menu variables.
 */

    static int drawCount;
    static String statusText;

    /**
     * Draws HP, MP and energy bars for each active hero, each scaled so that a full stat fills
     * barWidth; for example barWidth 60, hp 30, maxHp 120 gives 60*30/120 = 15 px. Rows are 50 px
     * apart, and the three 6 px bars sit at baseY-18, baseY-3 and baseY+12. A zero maximum throws
     * ArithmeticException, which the catch below swallows, so no later hero is drawn.
     */
    static void drawPkStatusBar(Graphics g, int barWidth, int baseY) {
        int step = 0;
        try {
            // Flips blinkCounter between 0 and 1 on every call.
            blinkCounter = blinkCounter > 0 ? 0 : 1;
            for (int i = 0; i < GameCanvas.heroes.length; ++i) {
                if (GameCanvas.heroes[i].isVisible()) {
                    int hpWidth = barWidth * heroes[i].hp / heroes[i].maxHp;
                    int mpWidth = barWidth * heroes[i].defense / heroes[i].speed2;
                    int energyWidth = barWidth * heroes[i].skillId / heroes[i].cooldown;
                    g.setClip(0, 0, 240, 240);
                    int barX = 112;
                    int rowHeight = 50;
                    int barHeight = 6;
                    // A zero or negative width skips the bar, because fillRect with such a width
                    // draws nothing useful.
                    if (hpWidth > 0) {
                        g.setColor(0xff2900);
                        g.fillRect(barX, i * rowHeight + (baseY - 18), hpWidth, barHeight);
                    }
                    if (mpWidth > 0) {
                        g.setColor(0x009eea);
                        g.fillRect(barX, i * rowHeight + (baseY - 3), mpWidth, barHeight);
                    }
                    if (energyWidth > 0) {
                        g.setColor(0x58c10b);
                        g.fillRect(barX, i * rowHeight + (baseY + 12), energyWidth, barHeight);
                    }
                }
            }
        } catch (Exception exception) {
            System.out.println(" drawPkStatusBar er : " + exception + "  bug :" + step);
        }
    }

    /**
     * Fills one draw-list row with kind, index into that kind's array, and depth key; an index
     * past 81 throws and aborts buildSequence.
     */
    static void setSequenceEntry(int index, int type, int id, int value) {
        drawList[index][0] = type;
        drawList[index][1] = id;
        drawList[index][2] = value;
    }

    /**
     * Bubble sort of the first count rows by ascending depth, so actors with smaller keys (further
     * up the screen) are drawn first and lower ones cover them. For depths [120, 80, 100], the
     * first pass swaps at i=0 to [80, 120, 100] and at i=1 to [80, 100, 120]. A row whose kind is
     * 0 is never moved forward. drawCount is set here, so drawActors only sees the count once
     * sorting has run.
     */
    static void sortSequence(int count) {
        drawCount = count;
        int last = count;
        while (--last >= 0) {
            for (int i = 0; i < last; ++i) {
                if (drawList[i][0] == 0 || drawList[i][2] <= drawList[i + 1][2]) continue;
                // The three columns are copied out first so the row can be swapped as a whole.
                int[] swap = new int[]{drawList[i][0], drawList[i][1], drawList[i][2]};
                drawList[i][0] = drawList[i + 1][0];
                drawList[i + 1][0] = swap[0];
                drawList[i][1] = drawList[i + 1][1];
                drawList[i + 1][1] = swap[1];
                drawList[i][2] = drawList[i + 1][2];
                drawList[i + 1][2] = swap[2];
            }
        }
    }

    /**
     * Gathers every active drawable into drawList with a depth key, then sorts it. Most keys are a
     * foot position (posY or getValue), and some sets shift it by their offset so they sort as if
     * lower or higher on screen. If more than 82 rows are added, the exception skips sortSequence
     * and drawCount keeps its previous value.
     */
    static void buildSequence() {
        try {
            int count = 0;
            if (GameCanvas.player != null) {
                GameCanvas.setSequenceEntry(count, 1, 0, player.offsetY);
                ++count;
            }
            // Both walker rows share one loop, so actorGroups[1] must be at least as long as
            // actorGroups[0].
            for (int i = 0; i < actorGroups[0].length; ++i) {
                if (actorGroups[0][i].isVisible()) {
                    GameCanvas.setSequenceEntry(count, 2, i, actorGroups[0][i].offsetY);
                    ++count;
                }
                if (actorGroups[1][i].isVisible()) {
                    GameCanvas.setSequenceEntry(count, 3, i, actorGroups[1][i].offsetY);
                    ++count;
                }
            }
            if (GameCanvas.mapLoader != null && GameCanvas.mapLoader.isVisible()) {
                GameCanvas.setSequenceEntry(count, 4, 0, mapLoader.getOffsetY());
                ++count;
            }
            if (GameCanvas.activeBox != null && activeBox.isVisible()) {
                GameCanvas.setSequenceEntry(count, 6, 0, activeBox.getOffsetY());
                ++count;
            }
            if (GameCanvas.nextBox != null && nextBox.isVisible()) {
                GameCanvas.setSequenceEntry(count, 7, 0, nextBox.getOffsetY());
                ++count;
            }
            if (GameCanvas.monsters != null) {
                for (int i = 0; i < monsters.length; ++i) {
                    if (!monsters[i].isVisible()) continue;
                    GameCanvas.setSequenceEntry(count, 8, i, monsters[i].getOffsetY());
                    ++count;
                }
            }
            if (GameCanvas.dialogs != null) {
                for (int i = 0; i < dialogs.length; ++i) {
                    if (!dialogs[i].isVisible()) continue;
                    // Variant 4 sorts by its raw value; every other variant sorts getOffset higher
                    // on screen.
                    if (dialogs[i].getType() == 4) {
                        GameCanvas.setSequenceEntry(count, 9, i, dialogs[i].getOffsetY());
                        ++count;
                        continue;
                    }
                    GameCanvas.setSequenceEntry(count, 9, i, dialogs[i].getOffsetY() - dialogs[i].getHeight());
                    ++count;
                }
            }
            if (GameCanvas.projectiles != null) {
                for (int i = 0; i < projectiles.length; ++i) {
                    if (!projectiles[i].isVisible()) continue;
                    // Projectiles in state 0 sort by value minus offset; other states use the raw
                    // value.
                    if (projectiles[i].getDirection() == 0) {
                        GameCanvas.setSequenceEntry(count, 10, i, projectiles[i].getOffsetY() - projectiles[i].getHeight());
                        ++count;
                        continue;
                    }
                    GameCanvas.setSequenceEntry(count, 10, i, projectiles[i].getOffsetY());
                    ++count;
                }
            }
            if (currentRow != null) {
                for (int i = 0; i < currentRow.length; ++i) {
                    if (!currentRow[i].isVisible()) continue;
                    // Row entries add their offset, so they sort lower and are drawn over actors
                    // at the same value.
                    GameCanvas.setSequenceEntry(count, 12, i, currentRow[i].getOffsetY() + currentRow[i].getHeight());
                    ++count;
                }
            }
            // sequenceData is read as triplets whose first element is an object type and third a y
            // position; each one becomes a kind 5 row.
            if (GameData.sequenceData != null) {
                for (int i = 0; i < GameData.sequenceData.length / 3; ++i) {
                    switch (GameData.sequenceData[i * 3]) {
                        // Type 5 sorts 48 px below its y.
                        case 5:
                            GameCanvas.setSequenceEntry(count, 5, i, GameData.sequenceData[2 + i * 3] + 48);
                            break;
                        case 37:
                        case 38:
                        case 39:
                        case 43:
                        case 45:
                            // These types get depth 0, so they end up ahead of actors with
                            // positive keys and are drawn underneath them.
                            GameCanvas.setSequenceEntry(count, 5, i, 0);
                            break;
                        default:
                            // Other objects sort by their bottom edge, y plus the height of the
                            // image for that type; for example y 100 with a 32 px image gives 132.
                            // abs lets a negative type share the image of its positive value.
                            GameCanvas.setSequenceEntry(count, 5, i, GameData.sequenceData[2 + i * 3]
                                    + GameData.objectImages[Math.abs(GameData.sequenceData[i * 3])].getHeight());
                            break;
                    }
                    ++count;
                }
            }
            GameCanvas.sortSequence(count);
        } catch (Exception exception) {
            System.out.println("sequence  err " + exception);
        }
    }

    /**
     * Rebuilds the sorted list each call, then draws each row through the array that its kind
     * names, using column 1 as the index. Kinds with no case are skipped. Any exception stops the
     * rest of the frame's actors.
     */
    static void drawActors(Graphics g) {
        try {
            GameCanvas.buildSequence();
            for (int i = 0; i < GameCanvas.drawCount; ++i) {
                switch (GameCanvas.drawList[i][0]) {
                    case 1: {
                        player.drawWalker(g);
                        break;
                    }
                    case 2: {
                        actorGroups[0][GameCanvas.drawList[i][1]].drawWalker(g);
                        break;
                    }
                    case 3: {
                        actorGroups[1][GameCanvas.drawList[i][1]].drawWalker(g);
                        break;
                    }
                    case 4: {
                        mapLoader.draw(g);
                        break;
                    }
                    case 5: {
                        GameData.drawSequenceEntry(g, GameCanvas.drawList[i][1]);
                        break;
                    }
                    case 6: {
                        activeBox.draw(g);
                        break;
                    }
                    case 7: {
                        nextBox.draw(g);
                        break;
                    }
                    case 8: {
                        monsters[GameCanvas.drawList[i][1]].draw(g);
                        break;
                    }
                    case 9: {
                        dialogs[GameCanvas.drawList[i][1]].draw(g);
                        break;
                    }
                    case 10: {
                        projectiles[GameCanvas.drawList[i][1]].draw(g);
                        break;
                    }
                    case 12: {
                        currentRow[GameCanvas.drawList[i][1]].draw(g);
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Exception exception) {
            System.out.println("draw actor er : " + exception);
        }
    }

    /**
     * Draws the task menu. The background and the title frame are each drawn once normally and
     * once mirrored (transform 2 is the MIDP mirror, anchor 20 is top-left, 17 is top-centre) to
     * form one symmetric panel. Tasks are shown five per page, and the page is chosen by menuCol.
     */
    public void drawTaskList(Graphics g) {
        int col;
        g.drawImage(GameData.images[0], 0, 0, 20);
        g.drawRegion(GameData.images[0], 0, 0, GameData.images[0].getWidth(), GameData.images[0].getHeight(), 2, GameData.images[0].getWidth(), 0, 20);
        // Subtraction binds before the shift, so x = (240 - 2w)/2 = 120 - w; the mirrored copy
        // starts at 120, which centres the pair (w 100 gives 20..220).
        g.drawImage(GameData.images[7], 240 - 2 * GameData.images[7].getWidth() >> 1, 45, 20);
        g.drawRegion(GameData.images[7], 0, 0, GameData.images[7].getWidth(), GameData.images[7].getHeight(), 2, 120, 45, 20);
        g.drawImage(GameData.images[6], 120, 48, 17);
        g.setClip(0, 0, 240, 240);
        GameData.drawText(g, textTable[76][139], 17, 217, 20, 16772794, 0);
        GameData.drawText(g, textTable[76][140], 195, 217, 20, 16772794, 0);
        g.setColor(16160285);
        // The title comes from table 76 at sceneId-1, so sceneId must be at least 1.
        String string = textTable[76][GameData.sceneId - 1];
        g.drawString(string, 240 >> 1, 8, 17);
        g.drawString(textTable[76][77], 49, 50, 20);
        g.drawString(textTable[76][150], 148, 50, 20);
        int last = maxSkillIndex;
        // Pages cover rows 0-4, 5-9 and 10 onward. For example menuCol 7 with maxSkillIndex 12
        // gives col 5 and last 9, so rows 5..9 are drawn and row 7 lands at y 81+17*2 = 115. On
        // the last page, last stays maxSkillIndex.
        if (menuCol <= 4) {
            col = 0;
            if (last > 4) {
                last = 4;
            }
        } else if (menuCol <= 9 && menuCol >= 5) {
            col = 5;
            if (maxSkillIndex > 9) {
                last = 9;
            }
        } else {
            col = 10;
        }

        for (int row = col; row <= last; ++row) {
            if (row == menuCol) {
                g.setColor(16777215);
            } else {
                g.setColor(9600354);
            }
            g.setClip(33, 77, 177, 144);
            g.drawString(textTable[63 + row][0], 48, 81 + 17 * (row % 5), 20);
            // States 0 and 1 have their own labels, 2 and 3 share one, and any other state shows
            // no status.
            switch (QuestManager.taskStates[row]) {
                case 0: {
                    g.drawString(textTable[76][3], 138, 81 + 17 * (row % 5), 20);
                    break;
                }
                case 1: {
                    g.drawString(textTable[76][4], 138, 81 + 17 * (row % 5), 20);
                    break;
                }
                case 2:
                case 3: {
                    g.drawString(textTable[76][5], 138, 81 + 17 * (row % 5), 20);
                    break;
                }
                default:
                    break;
            }
            // Shows the description of the highlighted task, not of the row being drawn, so it is
            // the same on every pass.
            drawTextLines(g, textTable[63 + menuCol][1], 22, 180, 11, 20);
        }

        // Any nonzero dialogState adds a bottom strip. State 1 shows two choices with the chosen
        // one redrawn in a random blue-leaning colour that changes each frame; other states show
        // one centred prompt in that flickering colour.
        if (dialogState != 0) {
            g.setClip(0, 0, 240, 240);
            g.drawImage(GameData.images[8], 240 - 2 * GameData.images[8].getWidth() >> 1, 200, 20);
            g.drawRegion(GameData.images[8], 0, 0, GameData.images[8].getWidth(), GameData.images[8].getHeight(), 2, 120, 200, 20);
            if (dialogState == 1) {
                g.setColor(16777215);
                g.drawString(textTable[76][151], 50, 220, 20);
                g.drawString(textTable[76][152], 170, 220, 20);
                if (0 == dialogChoice) {
                    g.setColor(GameData.randomInt(50, 100), GameData.randomInt(100, 150), GameData.randomInt(200, 250));
                    g.drawString(textTable[76][151], 50, 220, 20);
                } else {
                    g.setColor(GameData.randomInt(50, 100), GameData.randomInt(100, 150), GameData.randomInt(200, 250));
                    g.drawString(textTable[76][152], 170, 220, 20);
                }
            } else {
                g.setColor(GameData.randomInt(50, 100), GameData.randomInt(100, 150), GameData.randomInt(200, 250));
                g.drawString(textTable[76][153], 120, 220, 17);
            }
        }
    }

    /**
     * Paints one frame in a fixed back-to-front order: map, backdrop, action slots, sorted actors,
     * layers, HUD, cursor, dialog box, bottom bar, intro fade, weather, cursors, curtain and the
     * screen and HUD fades. Because the fades come last, they cover everything else. step records
     * how far drawing got for the error message.
     */
    public void drawGameWorld(Graphics g) {
        int step = 0;
        try {
            // Scenes 73 and 74, and cartoon 34, use the alternate map renderer.
            if (GameData.sceneId == 73 || Walker.cartoonIndex == 34 || GameData.sceneId == 74) {
                GameData.drawAltMap(g);
            } else {
                GameData.drawMap(g);
            }
            GameData.drawBackdrop(g);
            for (int i = 0; i < GameCanvas.actionSlots.length; ++i) {
                GameCanvas.actionSlots[i].draw(g);
            }
            GameCanvas.drawActors(g);
            step = 4;
            GameData.drawLayers(g);
            GameData.drawHud(g);
            step = 5;
            // frameCount advances once per painted frame, and the skip label below uses it to
            // blink on even frames.
            ++GameData.frameCount;
            drawSelectionCursor(g);
            dialogBox.paint(g);
            drawBottomBar(g);
            GameCanvas.drawIntroFade(g);
            // While gameState is 10 during cartoon 39, a label blinks at the lower right every
            // other frame.
            if (GameCanvas.gameState == 10 && Walker.cartoonIndex == 39) {
                if (GameData.frameCount % 2 == 0) {
                    g.setClip(0, 0, 240, 240);
                    g.setColor(65535);
                    g.drawString("\u8df3\u8fc7", 190, 220, 20);
                }
            }
            // Snow falls in scenes 50 to 56; rain falls in scenes 5 to 7 and 14 to 19, and also
            // whenever the dialog box is running.
            if (GameData.sceneId > 49 && GameData.sceneId < 57) {
                GameCanvas.hud.paintSnow(g, 16777215, false);
            }
            if (GameData.sceneId >= 5 && GameData.sceneId <= 7 || GameData.sceneId > 13 && GameData.sceneId < 20 || GameCanvas.dialogBox.running) {
                GameCanvas.hud.paintRain(g);
            }
            drawDamage(g);
            Combat.drawCurtain(g);
            drawScreenFade(g);
            GameCanvas.hud.paintFade(g);
        } catch (Exception exception) {
            System.out.println(" game world draw err: " + exception + " bug :" + step);
        }
    }

    /**
     * Updates only the active entries of dialogs; a null array means there is nothing to update.
     */
    static void updateSpecialActors() {
        if (GameCanvas.dialogs != null) {
            for (int i = 0; i < dialogs.length; ++i) {
                if (!dialogs[i].isVisible()) continue;
                dialogs[i].update();
            }
        }
    }

    /**
     * Box-overlap test between the player and a box given by its horizontal centre x and bottom y.
     * The player box likewise runs from posX - width/2 and from posY - height down to posY.
     * withOffset shifts the player box by offsetX and offsetY. Edges that only touch count as a
     * hit: a player at posX 100 and width 20 spans 90..110, and a box at x 125 with width 30 spans
     * 110..140, so they meet at 110.
     */
    static boolean checkCollision(int x, int y, int width, int height, boolean withOffset) {
        int left = player.tileRow - (player.width >> 1);
        int top = player.offsetY - player.height;
        int playerWidth = player.width;
        int playerHeight = player.height;
        int boxLeft = x - (width >> 1);
        if (left + (withOffset ? player.frameIndex : 0) <= boxLeft + width && left + playerWidth + (withOffset ? player.frameIndex : 0) >= boxLeft && top + (withOffset ? player.speed : 0) <= y && top + playerHeight + (withOffset ? player.speed : 0) >= y - height) {
            return true;
        }
        return false;
    }

    /**
     * In state 12, two black bars of fadeHeight close in from the top and bottom; at 120 they
     * cover the whole 240 px screen.
     */
    static void drawScreenFade(Graphics g) {
        if (GameCanvas.gameState == 12) {
            g.setClip(0, 0, 240, 240);
            g.setColor(0);
            g.fillRect(0, 0, 240, GameCanvas.fadeHeight);
            g.fillRect(0, 240 - GameCanvas.fadeHeight, 240, GameCanvas.fadeHeight);
        }
    }

    /**
     * cursorCount cycles through 1..10: blinkFlag becomes 1 at count 5 and 0 at count 10, where
     * the count resets, giving a ten-frame blink. The marker is drawn 8 px left of and 55 px above
     * the player, converted to screen space by subtracting the camera offsets.
     */
    static void drawSelectionCursor(Graphics g) {
        if (checkBoxCollision(false) && GameCanvas.gameState != 10 && GameCanvas.gameState != 11) {
            ++cursorCount;
            if (cursorCount == 5) {
                GameCanvas.blinkFlag = 1;
            } else if (cursorCount == 10) {
                GameCanvas.blinkFlag = 0;
                cursorCount = 0;
            }
            if (GameCanvas.gameState != 17 && GameCanvas.actorGroups[0][Enemy.targetIndex].isVisible()) {
                int cursorX = player.tileRow - GameData.cameraX - 8;
                int cursorY = player.offsetY - GameData.cameraY - 55;
                GameData.drawFrame(g, cursorX, cursorY, 15, 14, GameCanvas.blinkFlag, GameData.frameIndex);
            }
        }
    }

    /**
     * Shown only in states 0 and 10. Once idleTimer reaches 40, scrollOffset falls one pixel per
     * frame down to minus the background height, so the bar (drawn at 240 + scrollOffset) rises
     * into view. Otherwise it climbs back to 0 and the bar sinks off screen. With a 28 px
     * background, the bar is fully shown after 28 frames at y 212.
     */
    static void drawBottomBar(Graphics g) {
        if (GameCanvas.gameState == 0 || GameCanvas.gameState == 10) {
            g.setClip(0, 0, 240, 240);
            if (idleTimer >= 40) {
                --GameCanvas.scrollOffset;
                if (GameCanvas.scrollOffset <= -GameData.bgImage.getHeight()) {
                    GameCanvas.scrollOffset = -GameData.bgImage.getHeight();
                }
            } else {
                GameCanvas.scrollOffset = GameCanvas.scrollOffset < 0 ? ++GameCanvas.scrollOffset : 0;
            }
            int drawY = 240 + GameCanvas.scrollOffset;
            for (int i = 0; i < 3; ++i) {
                if (!heroes[i].isVisible()) continue;
                GameData.drawFrame(g, 1 + i * 80, drawY + 1, 80, 25, i, GameData.bgImage);
            }
            g.setColor(0);
            g.setClip(0, 0, 240, 240);
            // Black squares cover a hero's shortcut icon while that slot's flag is false; the same
            // three flags gate keys 1024, 2048 and 32 in handleKey3.
            if (!GameCanvas.slot0Locked && GameCanvas.heroes[0].isVisible()) {
                g.fillRect(57, drawY + 3, 21, 22);
            }
            if (!dialogOpen2 && GameCanvas.heroes[1].isVisible()) {
                g.fillRect(137, drawY + 3, 21, 22);
            }
            if (!hasKeyItem && GameCanvas.heroes[2].isVisible()) {
                g.fillRect(217, drawY + 3, 21, 22);
            }
            g.setClip(0, 0, 240, 240);
            for (int i = 0; i < heroes.length; ++i) {
                if (!heroes[i].isVisible()) continue;
                // Numbers are right-aligned at 4 px per digit: hp 150 for hero 0 starts at 46 - 12
                // = 34, and each later hero moves 80 px right. HP, MP and energy sit at rows +3,
                // +11 and +19.
                GameData.drawDigits(g, heroes[i].hp, 46 - (String.valueOf(heroes[i].hp).length() << 2) + 80 * i, drawY + 3, 4, 5, GameData.digitImages[19]);
                GameData.drawDigits(g, heroes[i].defense, 46 - (String.valueOf(heroes[i].defense).length() << 2) + 80 * i, drawY + 11, 4, 5, GameData.digitImages[19]);
                GameData.drawDigits(g, heroes[i].skillId, 46 - (String.valueOf(heroes[i].skillId).length() << 2) + 80 * i, drawY + 19, 4, 5, GameData.digitImages[19]);
            }
        }
    }

    /**
     * Advances one game tick. The HUD fade always runs, but while Phase.mode is 1 the
     * rest of the world stands still. Projectiles are updated whether or not they are active.
     * Walkers pause in states 12 and 13. The cooldown counts down by one per tick and stops at 0.
     */
    static void updateGame() {
        try {
            GameCanvas.hud.updateFade();
            if (Phase.mode != 1) {
                if (GameCanvas.player != null) {
                    player.updateActor();
                }
                updateSpecialActors();
                if (GameCanvas.currentRow != null) {
                    for (int i = 0; i < GameCanvas.currentRow.length; ++i) {
                        if (!currentRow[i].isVisible()) continue;
                        currentRow[i].loopFrame();
                    }
                }
                if (GameCanvas.monsters != null) {
                    for (int i = 0; i < monsters.length; ++i) {
                        if (!monsters[i].isVisible()) continue;
                        monsters[i].update();
                    }
                }
                if (GameCanvas.projectiles != null) {
                    for (int i = 0; i < projectiles.length; ++i) {
                        projectiles[i].update();
                    }
                }
                if (GameCanvas.gameState != 13 && GameCanvas.gameState != 12) {
                    int i = 0;
                    while (i < actorGroups[0].length) {
                        if (actorGroups[0][i].isVisible() && actorGroups[0][i] != null) {
                            actorGroups[0][i].updateWalker();
                        }
                        if (actorGroups[1][i].isVisible()) {
                            actorGroups[1][i].updateWalker();
                        }
                        ++i;
                    }
                }
                drawCursors();
                Enemy.updateChase2();
                if (cooldown > 0) {
                    --cooldown;
                }
            }
        } catch (Exception exception) {
            System.out.println(" game word update er : " + exception);
        }
    }

    /**
     * Handles one key code, but only while fadeState is 0. Keys 1024, 2048 and 32 open menu
     * selections 7, 9 and 16 when their bar flags allow it. Key 4096 resets camera, tab and fade
     * values and opens selection 2, except in scene 73. Key 16 interacts with the targeted walker.
     * Every other key goes to the player.
     */
    public void handleKey3(int input) {
        if (fadeState == 0) {
            switch (input) {
                case 1024: {
                    if (!slot0Locked) break;
                    setMenuSelection(7);
                    break;
                }
                case 2048: {
                    if (!dialogOpen2) break;
                    setMenuSelection(9);
                    break;
                }
                case 32: {
                    if (!GameCanvas.hasKeyItem) break;
                    setMenuSelection(16);
                    break;
                }
                case 4096: {
                    if (GameData.sceneId == 73) break;
                    cameraY = 0;
                    GameData.goldAwarded = 0;
                    activeTab = 0;
                    fadeHeight = 1;
                    tabIndex = 0;
                    cameraX = 0;
                    setMenuSelection(2);
                    break;
                }
                case 16: {
                    // With no target, key 16 does nothing and is not passed to the player.
                    if (Enemy.targetIndex == -1) break;
                    Walker walker = actorGroups[0][Enemy.targetIndex];
                    // Walkers of action type 19 start an encounter when active. Group 0 draws from
                    // trackTable row stageIndex-1 of hero 0, group 1 from row stageIndex-1+5 of
                    // hero 2 (stageIndex 2 gives row 6), and any other group from the row equal to
                    // its group number.
                    if (walker.tileCol == 19) {
                        if (!walker.isVisible()) break;
                        switch (walker.spawnGroup) {
                            case 0: {
                                GameCanvas.chosenTrack = GameCanvas.trackTable[heroes[0].stageIndex - 1][GameData.randomInt(0, GameCanvas.trackTable[heroes[0].stageIndex - 1].length - 1)];
                                break;
                            }
                            case 1: {
                                GameCanvas.chosenTrack = GameCanvas.trackTable[heroes[2].stageIndex - 1 + 5][GameData.randomInt(0, GameCanvas.trackTable[heroes[2].stageIndex - 1 + 5].length - 1)];
                                break;
                            }
                            default: {
                                GameCanvas.chosenTrack = GameCanvas.trackTable[walker.spawnGroup][GameData.randomInt(0, GameCanvas.trackTable[walker.spawnGroup].length - 1)];
                            }
                        }
                        setMenuSelection(17);
                        break;
                    }
                    // Every non-encounter interaction restarts the walker's idle timer from its
                    // rest time.
                    walker.idleTimer = walker.frameCount;
                    // Key 31 refreshes the quest tasks first and then opens whatever dialog phase
                    // that leaves, but only when the player is touching the walker.
                    if (walker.spriteId == 31) {
                        QuestManager.updateTasks();
                        if (!checkBoxCollision(true)) break;
                        openDialog(QuestManager.phase);
                        setMenuSelection(6);
                        break;
                    }
                    // Shop walkers set the shop mode (5 for 26, 28 and 29; 0 for 22, 27 and 30)
                    // and open selection 3 with nextScreen 7, with no contact check.
                    if (walker.spriteId == 26 || walker.spriteId == 28 || walker.spriteId == 29) {
                        ShopScreen2.shopMode = 5;
                        ShopScreen2.itemPage = 0;
                        nextScreen = 7;
                        setMenuSelection(3);
                        break;
                    }
                    if (walker.spriteId == 22 || walker.spriteId == 27 || walker.spriteId == 30) {
                        ShopScreen2.shopMode = 0;
                        ShopScreen2.itemPage = 0;
                        nextScreen = 7;
                        setMenuSelection(3);
                        break;
                    }
                    // The phase and the Enemy.isPaused flag are set even if the contact check then
                    // fails and no dialog opens; walker 14 below works the same way with
                    // Enemy.isBusy.
                    if (walker.spriteId == 6) {
                        if (QuestManager.taskStates[3] == 1) {
                            QuestManager.phase = 109;
                            Enemy.isPaused = true;
                        } else {
                            QuestManager.phase = 81;
                        }
                        if (!checkBoxCollision(true)) break;
                        openDialog(QuestManager.phase);
                        setMenuSelection(6);
                        break;
                    }
                    if (walker.spriteId == 14) {
                        if (QuestManager.taskStates[10] == 1) {
                            QuestManager.phase = 111;
                            Enemy.isBusy = true;
                        } else {
                            QuestManager.phase = 110;
                        }
                        if (!checkBoxCollision(true)) break;
                        openDialog(QuestManager.phase);
                        setMenuSelection(6);
                        break;
                    }
                    int selection = -1;
                    int dialogId;
                    // Dialog ids depend on the quest step. For walker 24, step 0 gives 90, steps 1
                    // and 2 give 92, and other steps use keyTable. Walker 25 gives 93 after step
                    // 3. Walker 15 gives 96 at step 4 and 98 at step 8. Walker 50 always gives
                    // 137. Everyone else uses keyTable.
                    if (walker.spriteId == 24) {
                        dialogId = QuestManager.getStep() == 0 ? 90 : (QuestManager.getStep() == 1 ? 92 : (QuestManager.getStep() == 2 ? 92 : QuestManager.keyTable[walker.spriteId]));
                    } else if (walker.spriteId == 25) {
                        dialogId = QuestManager.getStep() > 3 ? 93 : QuestManager.keyTable[walker.spriteId];
                    } else if (walker.spriteId == 15) {
                        dialogId = QuestManager.getStep() == 4 ? 96 : (QuestManager.getStep() == 8 ? 98 : QuestManager.keyTable[walker.spriteId]);
                    } else if (walker.spriteId == 50) {
                        dialogId = 137;
                    } else {
                        dialogId = QuestManager.keyTable[walker.spriteId];
                    }
                    if (checkBoxCollision(true)) {
                        openDialog(dialogId);
                        setMenuSelection(6);
                    }
                    // The effect starts 40 px above the walker whether or not a dialog opened.
                    walker.effect.startBlink(walker.tileRow, walker.offsetY - 40, 3);
                    System.out.println("face...");
                    break;
                }
                default: {
                    player.handleInput(input);
                }
            }
        }
    }
/*
 * Draws the game's pause menus on a 240 by 240 canvas: paintMenu picks a screen from the shared
 * static cameraY, and each screen reads its cursor and tab fields from the other statics here.
 * Popups such as the equip, status and item boxes are drawn after their base screen in the same
 * pass, so they appear over it. Text comes from textTable, mostly row 76 for labels, and frames
 * from GameData.images. The input side is expected to set cameraY, the cursors and drawList
 * before a repaint. Every draw routine resets the clip to the full screen first, because helpers
 * like drawImageRegion narrow it.
 */

    static int itemRow;

    /**
     * Draws a selection frame 16 pixels wide, centred on each target's posX, with its bottom edge
     * at posY.
     */
    static void drawCursors()
    {
        // Rows of any kind other than 1, 2 or 3 draw nothing; for kinds 2 and 3 the index in
        // column 1 must point at a non-null actor or the access will fail.
        for(int i = 0; i < cursorCount; i++)
            switch(drawList[i][0])
            {
            case 1: 
                if(player != null)
                    GameData.drawFrame(player.tileRow - 8, player.offsetY - 26, player.tileRow + 8, player.offsetY);
                break;

            case 2: 
                if(actorGroups != null)
                    GameData.drawFrame(actorGroups[0][drawList[i][1]].tileRow - 8, actorGroups[0][drawList[i][1]].offsetY - 26, actorGroups[0][drawList[i][1]].tileRow + 8, actorGroups[0][drawList[i][1]].offsetY);
                break;

            case 3: 
                if(actorGroups != null)
                    GameData.drawFrame(actorGroups[1][drawList[i][1]].tileRow - 8, actorGroups[1][drawList[i][1]].offsetY - 16, actorGroups[1][drawList[i][1]].tileRow + 8, actorGroups[1][drawList[i][1]].offsetY);
                break;


            }

    }




    /**
     * Draws the soft-key labels: 0 puts label 139 at the left (x 15), 1 puts label 140 at the
     * right (x 195), 2 draws both, and any other value draws nothing.
     */
    static void drawButtons(Graphics graphics, int i) {
        graphics.setClip(0, 0, 240, 240);
        switch (i) {
            case 0:
                GameData.drawText(graphics, GameCanvas.textTable[76][139], 15, 218, 20, 16772794, 0);
                break;
            case 1:
                GameData.drawText(graphics, GameCanvas.textTable[76][140], 195, 218, 20, 16772794, 0);
                break;
            case 2:
                GameData.drawText(graphics, GameCanvas.textTable[76][139], 15, 218, 20, 16772794, 0);
                GameData.drawText(graphics, GameCanvas.textTable[76][140], 195, 218, 20, 16772794, 0);
                break;
        }
    }

    /**
     * Draws the menu screen chosen by cameraY; a value not listed draws nothing at all.
     */
    public void paintMenu(Graphics graphics)
    {
        try
        {
            switch(cameraY)
            {
            case 0: 
                drawMainScreen(graphics);
                break;

            case 10: 
                drawHeroEquipment(graphics);
                break;

            case 11: 
                drawEquipment(graphics);
                break;

            // The equip popup is drawn after the full equipment screen so that it overlays it;
            // states 13, 21 and 23 pair their screens with popups the same way.
            case 12: 
            {
                drawEquipment(graphics);
                drawPairChoices(graphics);
                break;
            }

            case 13: 
            {
                drawHeroEquipment(graphics);
                drawStepChoices(graphics);
                break;
            }

            case 20:
                drawGameMenuGoods(graphics);
                break;

            case 21: 
                drawGameMenuGoods(graphics);
                drawConfirmButtons(graphics);
                break;

            case 22: 
                drawYesNoDialog(graphics);
                break;

            case 23: 
                drawPartyScreen(graphics);
                drawEquipResult(graphics);
                break;

            case 30: 
                drawMainPanel(graphics);
                break;

            case 40: 
                drawSkillMenu(graphics);
                break;

            case 50: 
                drawTwoTabMenu(graphics);
                break;

            case 60: 
                drawSystemMenu(graphics);
                break;

            // The shop keeps its own painting, so this state just hands the Graphics to the shared
            // ShopScreen.
            case 70: 
                inputHandler.paintShop(graphics);
                break;
            }
        }
        catch(Exception err)
        {
            System.out.println(new StringBuffer().append(" draw game menu er: ").append(err).append(" , gameMenuState = ").append(cameraY).toString());
        }
    }


    /**
     * Draws a two-choice box: skillMenuCursor 0 or 1 picks which of texts 76/6 and 76/7 is white,
     * and the other is drawn in a dim colour.
     */
    private void drawYesNoDialog(Graphics graphics)
    {
        // left half, then the mirrored right half of the frame
        graphics.drawImage(GameData.images[12], (240 >> 1) - GameData.images[12].getWidth(), 120, 20);
        // Transform 2 mirrors the same image, so one half-frame asset forms a symmetric box joined
        // at x 120; anchor 20 is top-left.
        graphics.drawRegion(GameData.images[12], 0, 0, GameData.images[12].getWidth(), GameData.images[12].getHeight(), 2, 240 >> 1, 120, 20);
        graphics.setClip(0, 0, 240, 240);
        // Option i sits 50 pixels right of option 0, starting 30 pixels in from the box's left
        // edge.
        for(int i = 0; i < 2; i++)
            if(i == skillMenuCursor)
                GameData.drawText(graphics, textTable[76][6 + skillMenuCursor], (240 >> 1) - GameData.images[12].getWidth() + 30 + 50 * skillMenuCursor, 135, 20, 16777215, 0);
            else
                GameData.drawText(graphics, textTable[76][6 + i], (240 >> 1) - GameData.images[12].getWidth() + 30 + 50 * i, 135, 20, 9730398, 0);

    }

    /**
     * Draws the equipment screen: member names on top, then the item list and description for the
     * category in ShopScreen2.category.
     */
    private void drawEquipment(Graphics graphics)
    {
        drawMenuBackground(graphics);

        graphics.setClip(0, 0, 240, 240);
        graphics.drawImage(GameData.images[6], 120, 48, 17);
        graphics.setClip(0, 0, 240, 240);
        GameData.drawText(graphics, GameCanvas.textTable[76][139], 17, 217, 20, 16772794, 0);
        GameData.drawText(graphics, GameCanvas.textTable[76][140], 195, 217, 20, 16772794, 0);
        graphics.setColor(16160285);
        GameData.drawText(graphics, GameCanvas.textTable[76][77], 49, 50, 20, 16160285, 0);
        GameData.drawText(graphics, GameCanvas.textTable[76][79], 148, 50, 20, 16160285, 0);
        graphics.setClip(0, 0, 240, 240);
        for(int i = 0; i < activePlayers.length; i++)
        {
            // The selected member is named again through activePlayers[selectedBaseIndex], so the
            // highlight lands at that member's id-based x position.
            if(selectedBaseIndex == i)
                GameData.drawText(graphics, GameCanvas.textTable[76][16 + activePlayers[selectedBaseIndex]], 24 + activePlayers[selectedBaseIndex] * 72, 8, 20, 9109479, 0);
            else
                GameData.drawText(graphics, GameCanvas.textTable[76][16 + activePlayers[i]], 24 + activePlayers[i] * 72, 8, 20, 16739179, 0);
        }
        // Each category from 2 to 7 has its own slot list, count and pair of cursor fields; the
        // row cursor indexes the slot list, and that unit's getOriginX picks the description row
        // in textTable[9 + category]. Categories outside 2 to 7 show no list.
        switch(ShopScreen2.shopMode)
        {

        case 2: 
            // The count check keeps an empty category from indexing its slot list, so nothing is
            // drawn for it.
            if(Enemy.gloveCount > 0)
            {
                drawTextLines(graphics, textTable[9 + ShopScreen2.shopMode][units[Enemy.gloveSlots[armorCursor]].getOriginX()], 22, 180, 11, 20);
                drawPartyList(graphics, true, accessoryCursor, armorCursor, units, Enemy.gloveSlots, Enemy.gloveCount);
            }
            break;

        case 3: 
            if(Enemy.armorCount > 0)
            {
                drawTextLines(graphics, textTable[9 + ShopScreen2.shopMode][units[Enemy.armorSlots[gridRow]].getOriginX()], 22, 180, 11, 20);
                drawPartyList(graphics, true, gridCol, gridRow, units, Enemy.armorSlots, Enemy.armorCount);
            }
            break;

        case 4: 
            if(Enemy.helmCount > 0)
            {
                drawTextLines(graphics, textTable[9 + ShopScreen2.shopMode][units[Enemy.helmSlots[bodyCursor]].getOriginX()], 22, 180, 11, 20);
                drawPartyList(graphics, true, bodyIndex, bodyCursor, units, Enemy.helmSlots, Enemy.helmCount);
            }
            break;

        case 5:
            if(Enemy.bootCount > 0)
            {
                drawTextLines(graphics, textTable[9 + ShopScreen2.shopMode][units[Enemy.bootSlots[equipRow]].getOriginX()], 22, 180, 11, 20);
                drawPartyList(graphics, true, equipCol, equipRow, units, Enemy.bootSlots, Enemy.bootCount);
            }
            break;

        case 6: 
            if(Enemy.amuletCount > 0)
            {
                drawTextLines(graphics, textTable[9 + ShopScreen2.shopMode][units[Enemy.amuletSlots[itemRow]].getOriginX()], 22, 180, 11, 20);
                drawPartyList(graphics, true, handIndex, itemRow, units, Enemy.amuletSlots, Enemy.amuletCount);
            }
            break;

        case 7: 
            if(Enemy.shieldCount > 0)
            {
                drawTextLines(graphics, textTable[9 + ShopScreen2.shopMode][units[Enemy.shieldSlots[bootIndex]].getOriginX()], 22, 180, 11, 20);
                drawPartyList(graphics, true, helmCursor, bootIndex, units, Enemy.shieldSlots, Enemy.shieldCount);
            }
            break;


        }
    }

    /**
     * Shows the outcome message for the item at scrollIndex in Enemy.ringSlots, chosen by that
     * equipment entry's getLayer value.
     */
    private void drawEquipResult(Graphics graphics)
    {
        graphics.drawImage(GameData.images[12], (240 >> 1) - GameData.images[12].getWidth(), 120, 20);
        graphics.drawRegion(GameData.images[12], 0, 0, GameData.images[12].getWidth(), GameData.images[12].getHeight(), 2, 240 >> 1, 120, 20);
        switch(equipment[Enemy.ringSlots[scrollIndex]].getLayer())
        {
        // Layers -1 and 2 share message 157; any other layer value draws no message.
        case -1: 
        case 2: 
            GameData.drawText(graphics, GameCanvas.textTable[76][157], 120, 135, 17, 65535, 0);
            break;

        case 0: 
            GameData.drawText(graphics, GameCanvas.textTable[76][154], 120, 135, 17, 65535, 0);
            break;

        case 1: 
            GameData.drawText(graphics, GameCanvas.textTable[76][155], 120, 135, 17, 65535, 0);
            break;

        case 3:
            GameData.drawText(graphics, GameCanvas.textTable[76][156], 120, 135, 17, 65535, 0);
            break;
        }
    }

    /**
     * Draws three save slots: the portrait at y 74 + 52i and the play time or an empty-slot text
     * at y 79 + 53i; the slot matching activeTab gets the highlight colour.
     */
    static void drawTimers(Graphics graphics) {
        int i;
        graphics.setClip(0, 0, 240, 240);
        graphics.setClip(0, 0, 240, 240);
        graphics.setColor(16160285);
        GameData.drawText(graphics, GameCanvas.textTable[76][158], 45, 50, 20, 16160285, 0);
        GameData.drawText(graphics, GameCanvas.textTable[76][159], 142, 50, 20, 16160285, 0);
        for (i = 0; i < 3; i++) {
            if (GameData.portraits[i] != null) {
                graphics.drawImage(GameData.portraits[i], 40, 74 + i * 52, 20);
            }
        }
        // Reused buffer for the hours, minutes and seconds of each slot.
        int[] iArr = new int[3];
        graphics.setClip(0, 0, 240, 240);
        int i2 = 0;
        while (i2 < 3) {
            if (activeTab == i2) {
                graphics.setColor(16160285);
            } else {
                graphics.setColor(16777215);
            }
            // split the stored seconds into hours, minutes and seconds
            iArr[0] = GameData.timeSec[(i2 * 2) + 1] / 3600;
            // Worked example: a stored 3725 gives 1 hour, leaves 125, which gives 2 minutes and 5
            // seconds, shown as "01:02:05" because each part under 10 gets a leading zero.
            i = GameData.timeSec[(i2 * 2) + 1] - (iArr[0] * 3600);
            iArr[1] = i / 60;
            iArr[2] = i - (iArr[1] * 60);
            // The even entry of each timers pair flags the slot as used; when it is not 1, text
            // 134 is drawn in place of a time.
            if (GameData.timeSec[i2 * 2] == 1) {
                graphics.drawString(new StringBuffer().append(iArr[0] < 10 ? "0" : "").append(iArr[0]).append(":").append(iArr[1] < 10 ? "0" : "").append(iArr[1]).append(":").append(iArr[2] < 10 ? "0" : "").append(iArr[2]).toString(), 142, 79 + (i2 * 53), 20);
            } else {
                graphics.drawString(GameCanvas.textTable[76][134], 142, 79 + (i2 * 53), 20);
            }
            i2++;
        }
    }

    /**
     * Draws the system menu: four tab labels across the top, then the page for tabIndex.
     */
    private void drawSystemMenu(Graphics graphics)
    {
        drawMenuBackground(graphics);
        graphics.setClip(0, 0, 240, 240);
        // Tabs sit 50 pixels apart; tab 3 uses label 12, while tabs 0 to 2 use 8 + i.
        for(int i = 0; i < 4; i++)
            if(tabIndex == i)
                if(i == 3)
                    GameData.drawText(graphics, GameCanvas.textTable[76][12], 25 + i * 50, 8, 20, 9109479, 0);
                else
                    GameData.drawText(graphics, GameCanvas.textTable[76][8 + tabIndex], 25 + tabIndex * 50, 8, 20, 9109479, 0);
            else if(i == 3)
                GameData.drawText(graphics, GameCanvas.textTable[76][12], 25 + i * 50, 8, 20, 16739179, 0);
            else
                GameData.drawText(graphics, GameCanvas.textTable[76][8 + i], 25 + i * 50, 8, 20, 16739179, 0);

        switch(tabIndex)
        {
        case 0: 
            drawTimers(graphics);
	    graphics.setClip(0, 0, 240, 240);
            // In this page cameraX picks an overlay: 1 and 2 show a single message box, and 3 adds
            // a two-choice prompt whose choice comes from confirmFlag.
            if(cameraX == 1 || cameraX == 2 || cameraX == 3)
            {
                if(cameraX == 1)
                {
                    drawBox(graphics, 80, 96, 80, 26);
                    drawShadowText(graphics, GameCanvas.textTable[76][160], 120, 103, 16777215, 17);
                } else
                if(cameraX == 2)
                {
                    drawBox(graphics, 80, 96, 80, 26);
                    drawShadowText(graphics, GameCanvas.textTable[76][161], 120, 103, 16777215, 17);
                } else
                if(cameraX == 3)
                {
                    drawBox(graphics, 55, 96, 120, 26);
                    drawShadowText(graphics, GameCanvas.textTable[76][162], 120, 103, 16777215, 17);
		    graphics.setClip(0, 0, 240, 240);
                    graphics.setColor(16777215);
                    graphics.drawString(GameCanvas.textTable[76][139], 50, 220, 20);
                    graphics.drawString(GameCanvas.textTable[76][152], 170, 220, 20);
                    // Both choices are first drawn in white; the one picked by confirmFlag (0 for
                    // the left, any other value for the right) is then drawn over in a colour
                    // picked by GameData.randomInt.
                    if(0 == confirmFlag)
                    {
                        graphics.setColor(GameData.randomInt(50, 100), GameData.randomInt(100, 150), GameData.randomInt(200, 250));
                        graphics.drawString(GameCanvas.textTable[76][139], 50, 220, 20);
                    } else
                    {
                        graphics.setColor(GameData.randomInt(50, 100), GameData.randomInt(100, 150), GameData.randomInt(200, 250));
                        graphics.drawString(GameCanvas.textTable[76][152], 170, 220, 20);
                    }
                }
            }
            drawButtons(graphics, 2);
            break;

        // On this page cameraX 1 shows message 134 and cameraX 3 shows the choice prompt with
        // message 163; cameraX 2 shows no overlay here.
        case 1: 
            drawTimers(graphics);
	    graphics.setClip(0, 0, 240, 240);
            if(cameraX == 1)
            {
                drawBox(graphics, 80, 96, 80, 26);
                drawShadowText(graphics, GameCanvas.textTable[76][134], 120, 103, 16777215, 17);
            } else
            if(cameraX == 3)
            {
                drawBox(graphics, 40, 96, 140, 26);
                drawShadowText(graphics, GameCanvas.textTable[76][163], 120, 103, 16777215, 17);
		graphics.setClip(0, 0, 240, 240);
                graphics.setColor(16777215);
                graphics.drawString(GameCanvas.textTable[76][139], 50, 220, 20);
                graphics.drawString(GameCanvas.textTable[76][152], 170, 220, 20);
                if(0 == confirmFlag)
                {
                    graphics.setColor(GameData.randomInt(50, 100), GameData.randomInt(100, 150), GameData.randomInt(200, 250));
                    graphics.drawString(GameCanvas.textTable[76][139], 50, 220, 20);
                } else
                {
                    graphics.setColor(GameData.randomInt(50, 100), GameData.randomInt(100, 150), GameData.randomInt(200, 250));
                    graphics.drawString(GameCanvas.textTable[76][152], 170, 220, 20);
                }
            }
            drawButtons(graphics, 2);
            break;

        case 2: 
            graphics.setClip(0, 0, 240, 240);
            GameData.drawText(graphics, GameCanvas.textTable[76][136], 240 >> 1, 50, 17, 16160285, 0);
            // The sound page shows text 164 or 165 depending on GameData.soundOn.
            if(GameData.soundOn)
                GameData.drawText(graphics, GameCanvas.textTable[76][164], 120, 100, 17, 16772794, 0);
            else
                GameData.drawText(graphics, GameCanvas.textTable[76][165], 120, 100, 17, 16772794, 0);
            drawButtons(graphics, 2);
            break;

        // Three options 35 pixels apart; the one at activeTab gets the right half of images[4] as
        // a marker and white text, the others a dim colour.
        case 3: 
        {
            graphics.setClip(0, 0, 240, 240);
            int color = 9731168;
            for(int i = 0; i < 3; i++)
            {
                int j;
                if(activeTab == i)
                {
                    graphics.setColor(16777215);
                    j = 16777215;
		    GameData.drawRegion(graphics, GameData.images[4].getWidth() >> 1, 0, GameData.images[4].getWidth() >> 1, GameData.images[4].getHeight(), 70,95+35*i, GameData.images[4]);
                } else
                {
                    j = 9731168;
                }
                graphics.setClip(0, 0, 240, 240);
                GameData.drawText(graphics, GameCanvas.textTable[76][13 + i], 90, 90 + 35 * i, 20, j, 0);
            }

            // Only the left button label is drawn on this page.
            drawButtons(graphics, 0);
            break;
        }
        }
    }

    /**
     * tabIndex 0 draws the skill list of the member at activeTab; any other tabIndex draws the
     * member selection frame.
     */
    private void drawSkillMenu(Graphics graphics)
    {
        if(tabIndex == 0)
        {
	    graphics.setClip(0, 0, 240, 240);
            drawMenuBackground(graphics);
	    graphics.setClip(0, 0, 240, 240);
            int j = 72;
            graphics.setClip(0, 0, 240, 240);
            for(int i = 0; i < activePlayers.length; i++)
                if(activeTab == i)
                    GameData.drawText(graphics, GameCanvas.textTable[76][16 + activePlayers[activeTab]], 24 + activePlayers[activeTab] * j, 8, 20, 16777215, 0);
                else
                    GameData.drawText(graphics, GameCanvas.textTable[76][16 + activePlayers[i]], 24 + activePlayers[i] * j, 8, 20, 9599584, 0);

            // The two halves of images[4] frame the current member's name, offset by 72 pixels per
            // member id, the same spacing the names use.
            GameData.drawRegion(graphics, 0, 0, GameData.images[4].getWidth() >> 1, GameData.images[4].getHeight(), 16 + j * activePlayers[activeTab],12, GameData.images[4]);
            GameData.drawRegion(graphics, GameData.images[4].getWidth() >> 1, 0, GameData.images[4].getWidth() >> 1, GameData.images[4].getHeight(), 80 + j * activePlayers[activeTab], 12, GameData.images[4]);
            graphics.setClip(0, 0, 240, 240);
            GameData.drawText(graphics, GameCanvas.textTable[76][77], 40, 50, 20, 16160285, 0);
            GameData.drawText(graphics, GameCanvas.textTable[76][166], 160, 50, 20, 16160285, 0);
            // A hero's skillLevel rows are listed, so raising it shows more skills; the text row
            // is 18 + skill + 6 * id. For example, id 1 and skill 2 read textTable[26] and the
            // cost unitCosts[8], which is 60.
            for(int i = 0; i < heroes[activePlayers[activeTab]].skillLevel; i++)
            {
                // Only the skill at menuCol also gets its description, from column 1 of its text
                // row, drawn in the lower box.
                if(i == menuCol)
                {
                    graphics.setColor(16777215);
                    drawTextLines(graphics, textTable[18 + i + 6 * activePlayers[activeTab]][1], 22, 180, 11, 20);
                } else
                {
                    graphics.setColor(9599584);
                }
                graphics.drawString(textTable[18 + i + 6 * activePlayers[activeTab]][0], 33, 74 + 17 * i, 20);
                // Each row shows the skill's cost over the hero's maxCost.
                graphics.drawString(new StringBuffer().append(unitCosts[activePlayers[activeTab] * 6 + i]).append("/").append(heroes[activePlayers[activeTab]].defense).toString(),155, 74 + 17 * i, 20);
            }

            GameData.drawText(graphics, GameCanvas.textTable[76][139], 17, 217, 20, 16772794, 0);
            GameData.drawText(graphics, GameCanvas.textTable[76][140], 195, 217, 20, 16772794, 0);
        } else
        {
            graphics.setClip(0, 0, 240, 240);
            // The top and bottom frames are each an image plus its mirrored copy, meeting at the
            // screen centre x 120.
            graphics.drawImage(GameData.images[7], (240 - 2 * GameData.images[7].getWidth()) >> 1, 45, 20);
            graphics.drawRegion(GameData.images[7], 0, 0, GameData.images[7].getWidth(), GameData.images[7].getHeight(), 2, 120, 45, 20);
            graphics.drawImage(GameData.images[11], (240 - 2 * GameData.images[7].getWidth()) >> 1, 36+GameData.images[7].getHeight(), 20);
            graphics.drawImage(GameData.images[8], (240 - 2 * GameData.images[8].getWidth()) >> 1, 180, 20);
            graphics.drawRegion(GameData.images[8], 0, 0, GameData.images[8].getWidth(), GameData.images[8].getHeight(), 2, 120, 180, 20);
            for(int i = 0; i < activePlayers.length; i++)
            {
		GameData.drawRegion(graphics, 0, 0, GameData.images[9].getWidth(), GameData.images[9].getHeight(), 105, 55+i*50, GameData.images[9]);
                // menuCol highlights a member in the list; activeTab separately highlights the
                // header, so the two cursors can differ.
                if(menuCol == i)
                    graphics.setColor(16777215);
                else
                    graphics.setColor(9731168);
		graphics.setClip(0, 0, 240, 240);
                graphics.drawString(textTable[76][16 + i], 22, 60 + i * 45, 20);
                if(activeTab == i)
                    graphics.setColor(16777215);
                else
                    graphics.setColor(0);
                graphics.drawString(textTable[76][16 + activePlayers[i]], 24 + activePlayers[i] * 72, 6, 20);
		GameData.drawRegion(graphics, 0, 0, GameData.images[4].getWidth() >> 1, GameData.images[4].getHeight(), 16 + 72 * activePlayers[activeTab],12, GameData.images[4]);
                GameData.drawRegion(graphics, GameData.images[4].getWidth() >> 1, 0, GameData.images[4].getWidth() >> 1, GameData.images[4].getHeight(), 76 + 72 * activePlayers[activeTab], 12, GameData.images[4]);
            }
        }

        // These labels come after both branches, so every skill page shows both soft-key texts.
        GameData.drawText(graphics, GameCanvas.textTable[76][139], 17, 217, 20, 16772794, 0);
        GameData.drawText(graphics, GameCanvas.textTable[76][140], 195, 217, 20, 16772794, 0);
    }


/*
 * Renders the in-game menu screens on a 240-pixel-square canvas: a quest and task log, a party
 * overview, a per-hero status sheet, a three-tab goods menu, a hero equipment sheet and a
 * two-choice confirm box. Every screen reads the same static cursor fields and the shared tables
 * heroes, units, effects2, equipment and textTable. Whatever input code moves those cursors
 * therefore decides what the next repaint shows. Backgrounds are built by drawing an image, then
 * drawing it again mirrored (transform 2) right next to it. Most labels come from row 76 of
 * textTable.
 */
/**
 * Static state shared by every draw method; the methods here only read it, except
 * drawGameMenuGoods, which also sets ShopScreen2.shopMode.
 */

	/**
	 * Page of six goods rows; row i of the page shows itemIndexes[i + 6 * dialogPage].
	 */
	static int dialogPage;


	/**
	 * Draws the quest log (tab 0) or the task list (tab 1) over the shared frame; when
	 * GameData.sceneId is 73 only headers and buttons appear.
	 */
	private void drawTwoTabMenu(Graphics graphics) {
		graphics.setClip(0, 0, 240, 240);
		drawMenuBackground(graphics);
		graphics.setClip(0, 0, 240, 240);

		//tabString
		for (int j = 0; j < 2; j++) {
			// The active label is drawn in the highlight colour and the other in the plain one;
			// labels are textTable[76][23] and [24], 110 pixels apart.
			if (activeTab == j) {
				GameData.drawText(graphics, textTable[76][23 + activeTab], 35 + activeTab * 110, 8, 20, 9109479, 0);
			} else {
				GameData.drawText(graphics, textTable[76][23 + j], 35 + j * 110, 8, 20, 16739179, 0);
			}
		}
		//tab
		GameData.drawRegion(graphics, 0, 0, GameData.images[4].getWidth() >> 1, GameData.images[4].getHeight(), 27 + 110 * activeTab, 12, GameData.images[4]);
		// The tab marker is drawn as two halves, left at 27 + 110 * activeTab and right at 110 +
		// 110 * activeTab, so it frames the active label.
		GameData.drawRegion(graphics, GameData.images[4].getWidth() >> 1, 0, GameData.images[4].getWidth() >> 1, GameData.images[4].getHeight(), 110 + 110 * activeTab, 12, GameData.images[4]);

		graphics.setClip(0, 0, 240, 240);
		graphics.setColor(16160285);
		//OtherString
		GameData.drawText(graphics, textTable[76][77], 45, 50, 20, 16160285, 0);
		GameData.drawText(graphics, textTable[76][150], 165, 50, 20, 16160285, 0);

		if (GameData.sceneId != 73) {
			switch (activeTab) {
				case 0:
					{
						// Rows run from the page start up to the current step, so quests beyond
						// the player's progress are not listed.
						byte temp = QuestManager.getStep();
						int row;
						// Six rows per page: cursor 0-5 shows rows 0 up to at most 5, 6-11 shows 6
						// up to at most 11, higher shows 12 up to the step. For example,
						// scrollIndex 8 with step 14 draws rows 6 to 11, with row 8 at y = 81 + 17
						// * (8 % 6) = 115.
						if (scrollIndex <= 5) {
							row = 0;
							if (temp > 5) {
								temp = 5;
							}
						} else if (scrollIndex <= 11 && scrollIndex >= 6) {
							row = 6;
							if (QuestManager.getStep() > 11) {
								temp = 11;
							}
						} else {
							row = 12;
						}
						for (int i = row; i <= temp; i++) {
							if (i == scrollIndex) {
								graphics.setColor(14474201);//选择条目颜色
							} else {
								graphics.setColor(7431259); //条目颜色
							}
							graphics.setClip(33, 77, 177, 150);
							graphics.drawString(textTable[76][81 + i], 33, 81 + 17 * (i % 6), 20);
							// The status column is textTable[76][3 + progress[i]], so each quest's
							// progress value directly picks its label.
							graphics.drawString(textTable[76][3 + QuestManager.progress[i]], 156, 81 + 17 * (i % 6), 20);
							if (i == scrollIndex) {
								// Only the highlighted quest gets its description,
								// textTable[76][94 + i], at y 180.
								this.drawTextLines(graphics, textTable[76][94 + i], 22, 180, 11, 20);
							}
						}
						graphics.setClip(0, 0, 240, 240);
						graphics.setColor(65535);
						// A kill counter appears only while the step is 0 or 3: the summed count
						// of enemy type 0 out of 5, or of type 1 out of 10.
						switch (QuestManager.getStep()) {
							case 0:
								graphics.drawString(Enemy.sumCountByType(0) + "/5", 100, 220, 20);
								break;
							case 3:
								graphics.drawString(Enemy.sumCountByType(1) + "/10", 156, 220, 20);
								break;
							default:
								break;
						}
					}
					break;
				case 1:
					if (QuestManager.activeTasks != null) {
						int line;
						int temp = QuestManager.activeTasks.length;
						// Five tasks per page keyed on menuCol: 0-4 start at 0, 5-9 at 5, higher
						// at 10; rows sit at 81 + 17 * (i % 5).
						if (menuCol <= 4) {
							line = 0;
							if (temp > 5) {
								temp = 5;
							}
						} else if (menuCol <= 9 && menuCol >= 5) {
							line = 5;
							if (temp > 10) {
								temp = 10;
							}
						} else {
							line = 10;
						}
						for (int i = line; i < temp; i++) {
							if (i == menuCol) {
								graphics.setColor(14474201);//选择条目颜色
							} else {
								graphics.setColor(7431259); //条目颜色
							}
							graphics.setClip(33, 77, 177, 144);
							// Each task id owns text table 63 + id, whose entry 0 is its name and
							// entry 1 its description.
							graphics.drawString(textTable[63 + QuestManager.activeTasks[i]][0], 33, 81 + 17 * (i % 5), 20);
							// The status label is textTable[76][4 + state / 3] with integer
							// division, so states 0-2 share one label; for example, state 4 gives
							// entry 5.
							graphics.drawString(textTable[76][4 + QuestManager.taskStates[QuestManager.activeTasks[i]] / 3], 156, 81 + 17 * (i % 5), 20);
							if (i == menuCol) {
								this.drawTextLines(graphics, textTable[63 + QuestManager.activeTasks[i]][1], 22, 200, 11, 20);
							}
							// For the selected task in state 1, task ids 0, 1, 4, 7 and 11 get a progress line
							// built from textTable[76][167] and counter slots 0 to 4 of
							// BattleUnit.itemUseCounts, drawn centred (anchor 17) at (120, 180).
							if (i == menuCol && QuestManager.taskStates[QuestManager.activeTasks[menuCol]] == 1) {
								switch (QuestManager.activeTasks[menuCol]) {
									case 0:
										this.drawTextLines(graphics, textTable[76][167] + BattleUnit.itemUseCounts[0] + "个 " + "\u5431\u7259\u72d7", 120, 180, 11, 17);
										break;
									case 1:
										this.drawTextLines(graphics, textTable[76][167] + BattleUnit.itemUseCounts[1] + "个 " + "\u5f3a\u76d7", 120, 180, 11, 17);
										break;
									case 4:
										this.drawTextLines(graphics, textTable[76][167] + BattleUnit.itemUseCounts[2] + "个 " + "\u5c71 \u8d3c", 120, 180, 11, 17);
										break;
									case 7:
										this.drawTextLines(graphics, textTable[76][167] + BattleUnit.itemUseCounts[3] + "个 " + "\u7099\u9762\u9b3c\u5a03", 120, 180, 11, 17);
										break;
									case 11:
										this.drawTextLines(graphics, textTable[76][167] + BattleUnit.itemUseCounts[4] + "个 " + "\u6c8c\u571f\u9f9f", 120, 180, 11, 17);
										break;
									default:
										break;
								}
							}
						}
					}
			}
		}
		// Button bar style 1 is drawn on both tabs, including when the list body is skipped.
		drawButtons(graphics, 1);
	}


	/**
	 * tabIndex 0 shows the party overview; any other value shows the status sheet of one hero.
	 */
	private void drawMainPanel(Graphics graphics) {
		if (tabIndex == 0) {
			this.drawPartyScreen(graphics);
		} else {
			this.drawStatusScreen(graphics);
		}
	}


	/**
	 * Draws the stat sheet of hero activePlayers[activeTab]: hero tabs, two headers and eight stat
	 * rows.
	 */
	public void drawStatusScreen(Graphics graphics) {
		graphics.drawImage(GameData.images[0], 0, 0, 20);
		// The mirrored copy is placed at x = image width, so one half-screen asset covers the full
		// width.
		graphics.drawRegion(GameData.images[0], 0, 0, GameData.images[0].getWidth(), GameData.images[0].getHeight(), 2, GameData.images[0].getWidth(), 0, 20);
		graphics.setClip(0, 0, 240, 240);

		// (240 - 2 * w) >> 1 shifts after subtracting, which equals 120 - w. The plain half
		// therefore ends at the centre where the mirrored copy starts; for example, w = 100 places
		// the halves at 20 and 120.
		graphics.drawImage(GameData.images[7], 240 - 2 * GameData.images[7].getWidth() >> 1, 40, 20);
		graphics.drawRegion(GameData.images[7], 0, 0, GameData.images[7].getWidth(), GameData.images[7].getHeight(), 2, 120, 40, 20);

		graphics.drawImage(GameData.images[10], 240 - 2 * GameData.images[7].getWidth() >> 1, 31 + GameData.images[7].getHeight(), 20);
		graphics.drawImage(GameData.images[6], 120, 43, 17);

		byte player = activePlayers[activeTab];
		// Entries 5, 6 and 7 add a getter result to stored fields; the other entries are raw hero
		// fields.
		int[] col1Values = new int[]{heroes[player].level2, heroes[player].sceneId, heroes[player].hp, heroes[player].defense,
			heroes[player].skillId, (heroes[player].targetIndex + heroes[player].shield + heroes[player].getFacing()),
			(heroes[player].armor + heroes[player].spawnDelay + heroes[player].getMoveState()),
			heroes[player].baseDamage + heroes[player].getActionPhase(), heroes[player].chargeRate};
		// Maximums for rows 1 to 4: row i prints col1Values[i] / col2Values[i - 1].
		int[] col2Values = new int[]{heroes[player].attackPower, heroes[player].maxHp, heroes[player].speed2, heroes[player].cooldown};
		//tab
		int space = 72;
		graphics.setClip(0, 0, 240, 240);
		// Each tab is placed by hero id, not by j, so a hero keeps x = 24 + id * 72 whatever the
		// party size.
		for (int j = 0; j < activePlayers.length; j++) {
			if (activeTab == j) {
				GameData.drawText(graphics, textTable[76][16 + activePlayers[activeTab]], 24 + activePlayers[activeTab] * space, 8, 20, 9109479, 0);
			} else {
				GameData.drawText(graphics, textTable[76][16 + activePlayers[j]], 24 + activePlayers[j] * space, 8, 20, 16739179, 0);
			}
		}
		GameData.drawRegion(graphics, 0, 0, GameData.images[4].getWidth() >> 1, GameData.images[4].getHeight(), 16 + space * activePlayers[activeTab], 12, GameData.images[4]);
		GameData.drawRegion(graphics, GameData.images[4].getWidth() >> 1, 0, GameData.images[4].getWidth() >> 1, GameData.images[4].getHeight(), 80 + space * activePlayers[activeTab], 12, GameData.images[4]);

		graphics.setClip(0, 0, 240, 240);
		graphics.setColor(16160285);
		GameData.drawText(graphics, textTable[76][168], 45, 45, 20, 16160285, 0);
		GameData.drawText(graphics, textTable[76][169], 150, 45, 20, 16160285, 0);
		graphics.setColor(14075852);

		// Rows 1 to 4 show current / maximum and rows 0, 5, 6 and 7 show a single number; labels
		// are textTable[76][56 + i], spaced 17 pixels apart from y 80.
		for (int i = 0; i < 8; ++i) {
			if (i > 0 && i <= 4) {
				this.drawTextLines(graphics, new StringBuffer().append(col1Values[i]).append(" / ").append(col2Values[i - 1]).toString(), 150, 80 + i * 17, 11, 20);
			} else {
				this.drawTextLines(graphics, new StringBuffer().append(col1Values[i]).append("").toString(), 150, 80 + i * 17, 11, 20);
			}
			GameData.drawText(graphics, textTable[76][56 + i], 45, 80 + 17 * i, 20, 16772794, 0);
		}
		this.drawButtons(graphics, 1);
	}


	/**
	 * Draws the party overview: a framed row per hero, the selected name in a changing colour, the
	 * gold total and button bar style 2.
	 */
	void drawPartyScreen(Graphics graphics) {
		graphics.drawImage(GameData.images[0], 0, 0, 20);
		graphics.drawRegion(GameData.images[0], 0, 0, GameData.images[0].getWidth(), GameData.images[0].getHeight(), 2, GameData.images[0].getWidth(), 0, 20);
		graphics.setClip(0, 0, 240, 240);

		graphics.drawImage(GameData.images[7], 240 - 2 * GameData.images[7].getWidth() >> 1, 45, 20);
		graphics.drawRegion(GameData.images[7], 0, 0, GameData.images[7].getWidth(), GameData.images[7].getHeight(), 2, 120, 45, 20);

		graphics.drawImage(GameData.images[11], 240 - 2 * GameData.images[7].getWidth() >> 1, 36 + GameData.images[7].getHeight(), 20);

		graphics.drawImage(GameData.images[8], 240 - 2 * GameData.images[8].getWidth() >> 1, 240, 20);
		graphics.drawRegion(GameData.images[8], 0, 0, GameData.images[8].getWidth(), GameData.images[8].getHeight(), 2, 120, 240, 20);

		// Positions come from the hero id (frame at y 55 + id * 50, name at y 70 + id * 48), so
		// each hero has a fixed row.
		for (int i = 0; i < activePlayers.length; i++) {
			if (i != 3) {
				GameData.drawRegion(graphics, 0, 0, GameData.images[9].getWidth(), GameData.images[9].getHeight(), 105, 55 + activePlayers[i] * 50, GameData.images[9]);
			}
			if (activeTab == i) {
				// A new random colour is chosen on every repaint, so the selected name keeps
				// changing colour while the screen redraws.
				graphics.setColor(GameData.randomInt(0, 100), GameData.randomInt(50, 150), GameData.randomInt(100, 200));
			} else {
				graphics.setColor(9731168);
			}
			graphics.setClip(0, 0, 240, 240);
			graphics.drawString(textTable[76][16 + activePlayers[i]], 22, 70 + activePlayers[i] * 48, 20);
			drawPkStatusBar(graphics, 91, 76);
		}
		graphics.setClip(0, 0, 240, 240);
		graphics.drawString(textTable[76][76], 24, 8, 20);
		GameData.drawRegion(graphics, 0, 0, GameData.images[4].getWidth() >> 1, GameData.images[4].getHeight(), 16, 14, GameData.images[4]);
		GameData.drawRegion(graphics, GameData.images[4].getWidth() >> 1, 0, GameData.images[4].getWidth() >> 1, GameData.images[4].getHeight(), 60, 14, GameData.images[4]);
		graphics.setClip(0, 0, 240, 240);
		graphics.setColor(16160285);
		graphics.drawImage(GameData.images[1], 100, 219, 20);
		graphics.setColor(16432959);
		// Gold is turned into text through an empty StringBuffer and drawn next to the icon
		// images[1].
		graphics.drawString(new StringBuffer().append(GameData.gold).append("").toString(), 125, 214, 20);
		drawButtons(graphics, 2);
	}


	/**
	 * Draws a two-choice box centred on the screen; images[12] and its mirror meet at x 120.
	 */
	private void drawConfirmButtons(Graphics graphics) {
		graphics.drawImage(GameData.images[12], (240 >> 1) - GameData.images[12].getWidth(), 120, 20);
		graphics.drawRegion(GameData.images[12], 0, 0, GameData.images[12].getWidth(), GameData.images[12].getHeight(), 2, 240 >> 1, 120, 20);

		graphics.setClip(0, 0, 240, 240);
		// Choice i shows textTable[76][76 - 2 * i], i.e. entries 76 and 74, spaced 50 pixels
		// apart; menuCursor picks the highlighted one.
		for (int i = 0; i < 2; ++i) {
			if (i == menuCursor) {
				GameData.drawText(graphics, textTable[76][76 - menuCursor * 2], (240 >> 1) - GameData.images[12].getWidth() + 30 + 50 * menuCursor, 135, 20, 16777215, 0);
			} else {
				GameData.drawText(graphics, textTable[76][76 - i * 2], (240 >> 1) - GameData.images[12].getWidth() + 30 + 50 * i, 135, 20, 9730398, 0);
			}
		}
	}

	/**
	 * Draws count horizontal rules, each two pixels thick, spacing pixels apart.
	 */
	static void drawHorizontalLines(Graphics graphics, int x, int y, int length, int spacing, int count) {
		for (int i = 0; i < count; i++) {
			graphics.setColor(7885148);
			// For example, y 80, spacing 17 and count 3 fill pixel rows 79-80, 96-97 and 113-114.
			graphics.drawLine(x, y + i * spacing - 1, x + length, y + i * spacing - 1);
			graphics.drawLine(x, y + i * spacing, x + length, y + i * spacing);
		}
	}

	/**
	 * Draws the three-tab goods menu; any exception is printed and the rest of that frame's menu
	 * is skipped.
	 */
	private void drawGameMenuGoods(Graphics g) {
		try {
			g.setClip(0, 0, 240, 240);
			drawMenuBackground(g);
			g.setClip(0, 0, 240, 240);
			for (int i = 0; i < 3; ++i) {
				if (activeTab == i) {
					GameData.drawText(g, textTable[76][71 + activeTab], 24 + activeTab * 72, 9, 20, 9109479, 0);
				} else {
					GameData.drawText(g, textTable[76][71 + i], 24 + i * 72, 9, 20, 16739179, 0);
				}
			}
			//tab
			GameData.drawRegion(g, 0, 0, GameData.images[4].getWidth() >> 1, GameData.images[4].getHeight(), 16 + 72 * activeTab, 14, GameData.images[4]);
			GameData.drawRegion(g, GameData.images[4].getWidth() >> 1, 0, GameData.images[4].getWidth() >> 1, GameData.images[4].getHeight(), 65 + 72 * activeTab, 14, GameData.images[4]);
			g.setClip(0, 0, 240, 240);
			g.setColor(16160285);
			for (int i = 0; i < 2; ++i) {
				GameData.drawText(g, textTable[76][77 + i], 50 + 100 * i, 50, 20, 16160285, 0);
			}
			switch (activeTab) {
				case 0:
					// Tab 0 sets shop mode 0 and lists the equipment table against Enemy.ringSlots
					// and Enemy.weaponCount; the boolean passed depends on whether weaponCount is
					// above zero.
					ShopScreen2.shopMode = 0;
					if (Enemy.weaponCount > 0) {
						for (int i = 0; i < 6; ++i) {
							if (i == menuCol % 6) {
								g.setColor(0xffffff);
							} else {
								g.setColor(4162576);
							}
							drawItemList(g, true, menuCol, scrollIndex, equipment, Enemy.ringSlots, Enemy.weaponCount);
						}
					} else {
						drawItemList(g, false, menuCol, scrollIndex, equipment, Enemy.ringSlots, Enemy.weaponCount);
					}
					GameData.drawText(g, textTable[76][139], 17, 217, 20, 16772794, 0);
					GameData.drawText(g, textTable[76][140], 195, 217, 20, 16772794, 0);
					g.setClip(0, 0, 240, 240);
					g.setColor(16160285);
					break;
				case 1:
					// With itemRows set, the highlighted row is menuCol % 6 and reads its item
					// through menuCol, while other rows read itemIndexes[i + 6 * dialogPage]. For
					// example, dialogPage 1 and menuCol 8 highlight row 2 with item
					// itemIndexes[8].
					if (itemRows != null) {
						for (int i = 0; i < itemRows.length; ++i) {
							int nameY = menuCol % 6;
							if (i == nameY) {
								g.setColor(0xffffff);
								//游戏物品名
								g.drawString(textTable[units[itemIndexes[menuCol]].getOriginY()][units[itemIndexes[menuCol]].getOriginX()], 48, nameY * 17 + 74, 20);
								g.drawString(new StringBuffer().append("*       ").append(units[itemIndexes[menuCol]].state).toString(), 138, nameY * 17 + 74, 20);
								//游戏物品简介
								this.drawTextLines(g, textTable[9 + units[itemIndexes[menuCol]].getOriginY()][units[itemIndexes[menuCol]].getOriginX()], 30, 175, 11, 20);
							} else {
								g.setColor(9600354);
								g.drawString(textTable[units[itemIndexes[i + 6 * dialogPage]].getOriginY()][units[itemIndexes[i + 6 * dialogPage]].getOriginX()], 48, i * 17 + 74, 20);
								g.drawString(new StringBuffer().append("*       ").append(units[itemIndexes[i + 6 * dialogPage]].state).toString(), 138, i * 17 + 74, 20);
							}
						}
					} else {
						// Without itemRows only the first page is drawn, at most six rows, and the
						// cursor is compared to i directly.
						int stringCESL;
						if (itemIndexes.length > 6) {
							stringCESL = 6;
						} else {
							stringCESL = itemIndexes.length;
						}
						for (int i = 0; i < stringCESL; ++i) {
							if (i == menuCol) {
								g.setColor(0xffffff);
							} else {
								g.setColor(9600354);
							}
							g.drawString(textTable[units[itemIndexes[i]].getOriginY()][units[itemIndexes[i]].getOriginX()], 48, i * 17 + 74, 20);
							g.drawString(new StringBuffer().append("*       ").append(units[itemIndexes[i]].state).toString(), 138, i * 17 + 74, 20);
							// The description is always that of itemIndexes[0], redrawn at the
							// same spot on each row.
							this.drawTextLines(g, textTable[9 + units[itemIndexes[0]].getOriginY()][units[itemIndexes[0]].getOriginX()], 30, 175, 11, 20);
						}
					}
					drawButtons(g, 1);
					break;
				case 2:
					// Tab 2 sets shop mode 8 and lists effects2 against Enemy.weaponSlots and
					// Enemy.ringCount.
					ShopScreen2.shopMode = 8;
					drawItemList(g, true, menuCol, scrollIndex, effects2, Enemy.weaponSlots, Enemy.ringCount);
					drawButtons(g, 1);
					break;
			}
		} catch (Exception e) {
			System.out.println(" drawGameMenuGoods er: " + e);
		}
	}

	/**
	 * Draws the shared frame: the mirrored background, the mirrored panel images[7] at y 45,
	 * images[11] below it, the mirrored strip images[8] at y 240, and images[6] at (120, 48) with
	 * anchor 17. Callers set the clip themselves.
	 */
	static void drawMenuBackground(Graphics graphics) {
		graphics.drawImage(GameData.images[0], 0, 0, 20);
		graphics.drawRegion(GameData.images[0], 0, 0, GameData.images[0].getWidth(), GameData.images[0].getHeight(), 2, GameData.images[0].getWidth(), 0, Graphics.TOP | Graphics.LEFT);

		graphics.drawImage(GameData.images[7], 240 - 2 * GameData.images[7].getWidth() >> 1, 45, 20);
		graphics.drawRegion(GameData.images[7], 0, 0, GameData.images[7].getWidth(), GameData.images[7].getHeight(), 2, 120, 45, 20);
		graphics.drawImage(GameData.images[11], 240 - 2 * GameData.images[7].getWidth() >> 1, 36 + GameData.images[7].getHeight(), 20);
		graphics.drawImage(GameData.images[8], 240 - 2 * GameData.images[8].getWidth() >> 1, 240, 20);
		graphics.drawRegion(GameData.images[8], 0, 0, GameData.images[8].getWidth(), GameData.images[8].getHeight(), 2, 120, 240, 20);

		graphics.drawImage(GameData.images[6], 120, 48, 17);
	}

	/**
	 * Draws the equipment sheet of hero activePlayers[selectedBaseIndex]: hero tabs, four slot
	 * rows with their items, and the description of the highlighted slot's item.
	 */
	void drawHeroEquipment(Graphics g) {
		g.drawImage(GameData.images[0], 0, 0, 20);
		g.drawRegion(GameData.images[0], 0, 0, GameData.images[0].getWidth(), GameData.images[0].getHeight(), 2, GameData.images[0].getWidth(), 0, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 240, 240);

		g.drawImage(GameData.images[7], 240 - 2 * GameData.images[7].getWidth() >> 1, 45, 20);
		g.drawRegion(GameData.images[7], 0, 0, GameData.images[7].getWidth(), GameData.images[7].getHeight(), 2, 120, 45, 20);
		g.drawImage(GameData.images[11], 240 - 2 * GameData.images[7].getWidth() >> 1, 36 + GameData.images[7].getHeight(), 20);
		g.drawImage(GameData.images[8], 240 - 2 * GameData.images[8].getWidth() >> 1, 240, 20);
		g.drawRegion(GameData.images[8], 0, 0, GameData.images[8].getWidth(), GameData.images[8].getHeight(), 2, 120, 240, 20);
		GameData.drawText(g, textTable[76][139], 17, 217, 20, 16772794, 0);
		GameData.drawText(g, textTable[76][140], 195, 217, 20, 16772794, 0);
		for (int i = 0; i < activePlayers.length; i++) {
			// Tabs are placed by hero id at 24 + id * 72, with marker halves at 16 + 72 * id and
			// 80 + 72 * id.
			if (selectedBaseIndex == i) {
				GameData.drawText(g, textTable[76][16 + activePlayers[selectedBaseIndex]], 24 + activePlayers[selectedBaseIndex] * 72, 10, 20, 9109479, 0);
			} else {
				GameData.drawText(g, textTable[76][16 + activePlayers[i]], 24 + activePlayers[i] * 72, 10, 20, 16739179, 0);
			}
		}
		GameData.drawRegion(g, 0, 0, GameData.images[4].getWidth() >> 1, GameData.images[4].getHeight(), 16 + 72 * activePlayers[selectedBaseIndex], 13, GameData.images[4]);
		GameData.drawRegion(g, GameData.images[4].getWidth() >> 1, 0, GameData.images[4].getWidth() >> 1, GameData.images[4].getHeight(), 80 + 72 * activePlayers[selectedBaseIndex], 13, GameData.images[4]);
		g.setClip(0, 0, 240, 240);
		// Slot labels are textTable[76][19 + i], centred on x 49 and spaced 20 pixels apart from y
		// 77.
		for (int i = 0; i < 4; i++) {
			if (i == selectedPlayer) {
				GameData.drawText(g, textTable[76][19 + selectedPlayer], 49, 77 + 20 * selectedPlayer, 17, 9109479, 0);
			} else {
				GameData.drawText(g, textTable[76][19 + i], 49, 77 + 20 * i, 17, 16739179, 0);
			}
			// Enemy.equipGrid[hero][slot] holds an index into units, or -1 for an empty slot. A
			// description appears only for the highlighted slot, and only when that slot holds an
			// item.
			if (Enemy.equipGrid[activePlayers[selectedBaseIndex]][selectedPlayer] != -1 && selectedPlayer == i) {
				int equipIdx = Enemy.equipGrid[activePlayers[selectedBaseIndex]][selectedPlayer];
				EffectSlot item = units[equipIdx];
				this.drawTextLines(g, textTable[9 + item.getOriginY()][item.getOriginX()], 22, 180, 11, 20);
			}
		}
		// An empty slot shows textTable[76][170]; a filled one shows its item name through
		// drawShadowText at the same x 140.
		for (int i = 0; i < Enemy.equipGrid[activePlayers[selectedBaseIndex]].length; ++i) {
			if (Enemy.equipGrid[activePlayers[selectedBaseIndex]][i] == -1) {
				// The clip is widened to 240 by 320 for the empty-slot label and restored to 240
				// square after the loop.
				g.setClip(0, 0, 240, 320);
				g.setColor(16711680);
				g.drawString(textTable[76][170], 140, 77 + 20 * i, 20);
			} else {
				int equipIdx = Enemy.equipGrid[activePlayers[selectedBaseIndex]][i];
				EffectSlot item = units[equipIdx];
				this.drawShadowText(g, textTable[item.getOriginY()][item.getOriginX()], 140, 77 + 20 * i, 16711680, 20);
			}
		}
		g.setClip(0, 0, 240, 240);
		g.setColor(9730398);
	}


/*
 * Draws the game's menu screens on a fixed 240 by 240 area: a main menu whose icons sit on seven
 * fixed anchor points, two-option choice boxes, and a list of shop or party entries with a stat
 * and a price per row. All state lives in static fields that the rest of the program shares, such
 * as the cursors, the text table, the icon index and the animation tick. Callers must set those
 * fields before a repaint runs these methods. Text comes from textTable, indexed first by a row
 * (76 for fixed labels, or the current ShopScreen2.shopMode for entry names) and then by an entry
 * number.
 */
/**
 * Every coordinate and clip below assumes a 240 by 240 drawing area, and 240 >> 1 (120) is used as
 * the horizontal centre.
 */

    /**
     * Dessine la boite de choix a deux options (curseur actionMenuCursor).
     *
     * @param g
     */
    private void drawStepChoices(Graphics g) {

        // Dessin du fonds.
        g.drawImage(GameData.images[12], (240 >> 1) - GameData.images[12].getWidth(), 120, Graphics.TOP | Graphics.LEFT);
        // Transform 2 is Sprite.TRANS_MIRROR in MIDP 2.0, so the same half image is drawn flipped
        // into the right half. The box is then symmetric about x 120 and spans twice the image
        // width. For example, a width of 100 fills x 20 to 220.
        g.drawRegion(GameData.images[12], 0, 0, GameData.images[12].getWidth(), GameData.images[12].getHeight(), 2, (240 >> 1), 120, Graphics.TOP | Graphics.LEFT);

        // Dessine du texte.
        g.setClip(0, 0, 240, 240);

        // Draws two options from textTable[76] at indices 72 and 75 (72 + i * 3), 50 pixels apart.
        // The first starts 30 pixels inside the box's left edge.
        for (int i = 0; i < 2; i++) {
            // Only the option whose index equals actionMenuCursor is white; the other uses the
            // muted 0x94795E. A cursor outside 0..1 leaves both options muted.
            if (i == actionMenuCursor) {
                GameData.drawText(g,
                        textTable[76][72 + (i * 3)],
                        (240 >> 1) - GameData.images[12].getWidth() + 30 + (i * 50),
                        135, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 0);
            } else {
                GameData.drawText(g,
                        textTable[76][72 + (i * 3)],
                        (240 >> 1) - GameData.images[12].getWidth() + 30 + (i * 50),
                        135, Graphics.TOP | Graphics.LEFT, 0x94795E, 0);
            }
        }
    }
    /**
     * Animation counter for the main menu highlight. drawMainScreen keeps it in 0..20 and advances
     * it once per draw.
     * Reset to 0 on main menu confirm and back.
     */
    static int animTick2 = 0;
    // Positions (x, y) des icones du menu principal.
    static final int[] anchorPositions = {101, 36, 156, 74, 156, 136, 101, 176, 44, 136, 44, 74, 101, 106};

    /**
     * Draws the same mirrored box as drawStepChoices, but its two labels are textTable[76] entries
     * 72 and 74 (72 + i * 2), and it highlights according to itemMenuCursor.
     */
    private void drawPairChoices(Graphics g) {

        // Dessin du fonds.
        g.drawImage(GameData.images[12], (240 >> 1) - GameData.images[12].getWidth(), 120, Graphics.TOP | Graphics.LEFT);
        // Mirror transform 2 again. The flipped copy starts at x 120, so the two halves meet at
        // the screen centre.
        g.drawRegion(GameData.images[12],
                0, 0,
                GameData.images[12].getWidth(),
                GameData.images[12].getHeight(),
                2,
                (240 >> 1), 120, Graphics.TOP | Graphics.LEFT);

        // Dessine du texte.
        g.setClip(0, 0, 240, 240);

        // For the highlighted option, index and x are computed from itemMenuCursor instead of i.
        // The branch runs only when they are equal, so both give the same label and position.
        for (int i = 0; i < 2; i++) {
            if (i == itemMenuCursor) {
                GameData.drawText(g,
                        textTable[76][72 + (itemMenuCursor * 2)],
                        (240 >> 1) - GameData.images[12].getWidth() + 30 + (itemMenuCursor * 50),
                        135, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 0);
            } else {
                GameData.drawText(g,
                        textTable[76][72 + (i * 2)],
                        (240 >> 1) - GameData.images[12].getWidth() + 30 + (i * 50),
                        135, Graphics.TOP | Graphics.LEFT, 0x94795E, 0);
            }
        }
    }

    /**
     * Dessine le menu principal.
     *
     * @param g
     */
    private void drawMainScreen(Graphics g) {

        // Dessiner le fonds.
        g.drawImage(GameData.images[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        // The background image covers the left part and its mirrored copy is placed right after it
        // at x = width. This assumes the image is half the screen wide so the two halves fill the
        // 240 pixels.
        g.drawRegion(GameData.images[0], 0, 0, GameData.images[0].getWidth(), GameData.images[0].getHeight(), 2, GameData.images[0].getWidth(), 0, Graphics.TOP | Graphics.LEFT);

        // Dessiner le titre.
        GameData.drawText(g, textTable[76][64], 120, 9, Graphics.TOP | Graphics.HCENTER, 0xFFEEBA, 0);

        // animTick2 runs 0, 1, ... 20 and then wraps to 0. Since 20 and 0 both give frame 0 in the
        // modulo-4 cycle below, that frame shows for two draws at the wrap.
        if (animTick2 >= 20) {
            animTick2 = 0;
        } else {
            animTick2++;
        }

        g.setClip(0, 0, 240, 240);

        g.drawImage(GameData.images[13], 44, 37, Graphics.TOP | Graphics.LEFT);
        // Takes the 40 by 40 icon at column loadIndex2 from images[14] and draws it at anchor pair
        // loadIndex2. For example, loadIndex2 2 reads source x 80 and draws at (156, 136).
        GameData.drawRegion(g, loadIndex2 * 40, 0, 40, 40, anchorPositions[loadIndex2 * 2], anchorPositions[(loadIndex2 * 2) + 1], GameData.images[14]);
        // Picks one of four 80 by 80 frames in a 2 by 2 grid of images[15]. Tick 0 gives (0,0), 1
        // gives (80,0), 2 gives (0,80) and 3 gives (80,80). The frame is drawn 18 pixels up and
        // left of the icon's anchor so it surrounds the 40-pixel icon.
        GameData.drawRegion(g, (animTick2 % 2) * 80, (animTick2 % 4) / 2 * 80, 80, 80, anchorPositions[loadIndex2 * 2] - 18, anchorPositions[(loadIndex2 * 2) + 1] - 18, GameData.images[15]);

        // Restores the full-screen clip after GameData.drawRegion, so the money and buttons below
        // are not cut to the last region.
        g.setClip(0, 0, 240, 240);

        // Dessiner les informations (monnaie du joueur).

        g.drawImage(GameData.images[1], 80, 222, Graphics.TOP | Graphics.LEFT);
        // Appending to an empty string turns the integer money amount into text. It is drawn just
        // right of the coin image placed at x 80.
        GameData.drawText(g, new StringBuffer().append("").append(GameData.gold).toString(), 105, 220, Graphics.TOP | Graphics.LEFT, 0xFABF3F, 0);

        // Drawn last, so the buttons sit on top of everything above.
        drawButtons(g, 2);
    }

    /**
     * Draws up to six rows of entries, 17 pixels apart from y 82. Each row has a name, a stat that
     * depends on ShopScreen2.shopMode, and, unless gameState is 2, a price. listMemory maps list
     * positions to indices in list. value is the number of entries, listOrigX is the highlighted
     * row on screen (0..5), and listOrigY is the highlighted position in listMemory.
     */
    static void drawPartyList(Graphics g, boolean cursorVisible,
            int listOrigX, int listOrigY, EffectSlot[] list,
            byte[] listMemory, int value) {

        // When the cursor is hidden, the method draws nothing at all, not even the entry names.
        if (cursorVisible) {

            // With fewer than six entries, every entry fits, so row i shows listMemory[i] directly
            // and listOrigY is not used. With value 0, nothing is drawn.
            if (value < 6) {
                for (int i = 0; i < value; i++) {
                    g.setClip(0, 0, 240, 240);
                    // The highlighted row is drawn in red (0xFF0000) and the others in white. The
                    // name comes from the text row for the current shop mode at the entry's
                    // getOriginX index.
                    if (i == listOrigX) {
                        // gameState 2 uses the wider layout, with the name at x 45 instead of 28.
                        if (gameState == 2) {
                            drawShadowText(g,
                                    textTable[ShopScreen2.shopMode][list[listMemory[i]].getOriginX()],
                                    45, (i * 17) + 82, 0xFF0000, Graphics.TOP | Graphics.LEFT);
                        } else {
                            drawShadowText(g,
                                    textTable[ShopScreen2.shopMode][list[listMemory[i]].getOriginX()],
                                    28, (i * 17) + 82, 0xFF0000, Graphics.TOP | Graphics.LEFT);
                        }
                        // Sets the same colour as the name, so the stat and price strings drawn
                        // later with g.drawString match the row's highlight.
                        g.setColor(0xFF0000);
                    } else {
                        if (gameState == 2) {
                            drawShadowText(g,
                                    textTable[ShopScreen2.shopMode][list[listMemory[i]].getOriginX()],
                                    45, (i * 17) + 82, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
                        } else {
                            drawShadowText(g,
                                    textTable[ShopScreen2.shopMode][list[listMemory[i]].getOriginX()],
                                    28, (i * 17) + 82, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
                        }
                        g.setColor(0xFFFFFF);
                    }
                    // Resets the clip before the stat and price strings so a clip left by
                    // drawShadowText cannot cut them off.
                    g.setClip(0, 0, 240, 240);
                    // Stat column. Mode 2 chooses its label by the entry's layer. Modes 3, 4 and 5
                    // to 7 each use a fixed label. Modes 0, 1 and any others draw no stat.
                    switch (ShopScreen2.shopMode) {
                        case 2:
                            if (gameState == 2) {
                                // Layer 0 to 4 picks the label textTable[76] at 171, 172, 174, 175
                                // or 173, followed by getCellIndex. Any other layer leaves the
                                // stat blank.
                                switch (list[listMemory[i]].getLayer()) {
                                    case 0:
                                        g.drawString(new StringBuffer().append(textTable[76][171]).append(list[listMemory[i]].getCellIndex()).toString(), 145, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 1:
                                        g.drawString(new StringBuffer().append(textTable[76][172]).append(list[listMemory[i]].getCellIndex()).toString(), 145, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 2:
                                        g.drawString(new StringBuffer().append(textTable[76][174]).append(list[listMemory[i]].getCellIndex()).toString(), 145, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 3:
                                        g.drawString(new StringBuffer().append(textTable[76][175]).append(list[listMemory[i]].getCellIndex()).toString(), 145, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 4:
                                        // Only layer 4 adds a percent sign after the value.
                                        g.drawString(new StringBuffer().append(textTable[76][173]).append(list[listMemory[i]].getCellIndex()).append("%").toString(), 145, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                        break;
                                }
                            } else {
                                switch (list[listMemory[i]].getLayer()) {
                                    case 0:
                                        g.drawString(new StringBuffer().append(textTable[76][171]).append(list[listMemory[i]].getCellIndex()).toString(), 97, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 1:
                                        g.drawString(new StringBuffer().append(textTable[76][172]).append(list[listMemory[i]].getCellIndex()).toString(), 97, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 2:
                                        g.drawString(new StringBuffer().append(textTable[76][174]).append(list[listMemory[i]].getCellIndex()).toString(), 97, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 3:
                                        g.drawString(new StringBuffer().append(textTable[76][175]).append(list[listMemory[i]].getCellIndex()).toString(), 97, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 4:
                                        g.drawString(new StringBuffer().append(textTable[76][173]).append(list[listMemory[i]].getCellIndex()).append("%").toString(), 97, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                        break;
                                }
                            }

                            break;

                        // Mode 3 shows label 173, then getKind, then a percent sign.
                        case 3:
                            if (gameState == 2) {
                                g.drawString(new StringBuffer().append(textTable[76][173]).append(list[listMemory[i]].getKind()).append("%").toString(), 145, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawString(new StringBuffer().append(textTable[76][173]).append(list[listMemory[i]].getKind()).append("%").toString(), 97, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                            }

                            break;

                        // Mode 4 shows label 172 followed by the entry's layer number rather than
                        // its cell index.
                        case 4:
                            if (gameState == 2) {
                                g.drawString(new StringBuffer().append(textTable[76][172]).append(list[listMemory[i]].getLayer()).toString(), 145, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawString(new StringBuffer().append(textTable[76][172]).append(list[listMemory[i]].getLayer()).toString(), 97, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                            }

                            break;

                        // Modes 5, 6 and 7 share label 171 followed by the layer number.
                        case 5:
                        case 6:
                        case 7:
                            if (gameState == 2) {
                                g.drawString(new StringBuffer().append(textTable[76][171]).append(list[listMemory[i]].getLayer()).toString(), 145, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawString(new StringBuffer().append(textTable[76][171]).append(list[listMemory[i]].getLayer()).toString(), 97, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                            }

                            break;
                    }

                    // Price column. Mode 1 is missing here too, so in that mode rows show only the
                    // name.
                    switch (ShopScreen2.shopMode) {

                        case 0:
                        case 2:
                        case 3:
                        case 4:

                            // The price is half of getLimit, rounded down by integer division. For
                            // example, a limit of 75 shows 37.
                            if (gameState != 2) {
                                g.drawString(new StringBuffer().append("").append(list[listMemory[i]].getLimit() / 2).toString(), 180, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                            }

                            break;

                        case 5:
                        case 6:
                        case 7:

                            if (gameState != 2) {
                                // For modes 5 to 7, a positive tick count adds ticks * limit / 2.
                                // The multiplication runs before the division, from left to right.
                                if (list[listMemory[i]].getTicks() > 0) {
                                    // Worked example: limit 100 and ticks 2 give 50 + 200 / 2 =
                                    // 150, while limit 5 and ticks 1 give 2 + 5 / 2 = 4.
                                    g.drawString(new StringBuffer().append("").append(list[listMemory[i]].getLimit() / 2 + list[listMemory[i]].getTicks() * list[listMemory[i]].getLimit() / 2).toString(), 180, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                } else {
                                    g.drawString(new StringBuffer().append("").append(list[listMemory[i]].getLimit() / 2).toString(), 180, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                }
                            }

                            break;
                    }
                }
            } else {
                // Six or more entries: only a window of six is shown. Row i shows
                // listMemory[listOrigY - listOrigX + i], so the window starts at listOrigY -
                // listOrigX. This needs that start to be at least 0 and start + 5 to stay inside
                // listMemory.
                for (int i = 0; i < 6; i++) {

                    g.setClip(0, 0, 240, 240);

                    // For the highlighted row, i equals listOrigX, so listMemory[listOrigY] is the
                    // same entry that the general window formula would give.
                    if (i == listOrigX) {
                        if (gameState == 2) {
                            drawShadowText(g, textTable[ShopScreen2.shopMode][list[listMemory[listOrigY]].getOriginX()], 45, (i * 17) + 82, 0xFF0000, Graphics.TOP | Graphics.LEFT);
                        } else {
                            drawShadowText(g, textTable[ShopScreen2.shopMode][list[listMemory[listOrigY]].getOriginX()], 28, (i * 17) + 82, 0xFF0000, Graphics.TOP | Graphics.LEFT);
                        }

                        g.setColor(0xFF0000);
                    } else {
                        if (gameState == 2) {
                            // Example: listOrigY 8 and listOrigX 2 show positions 6 to 11, and row
                            // 0 shows position 6.
                            drawShadowText(g, textTable[ShopScreen2.shopMode][list[listMemory[listOrigY - listOrigX + i]].getOriginX()], 45, (i * 17) + 82, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
                        } else {
                            drawShadowText(g, textTable[ShopScreen2.shopMode][list[listMemory[listOrigY - listOrigX + i]].getOriginX()], 28, (i * 17) + 82, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
                        }

                        g.setColor(0xFFFFFF);
                    }

                    g.setClip(0, 0, 240, 240);

                    switch (ShopScreen2.shopMode) {

                        case 2:
                            if (gameState == 2) {
                                // The layer chosen here always comes from the window formula,
                                // while the value uses listOrigY on the highlighted row. Both name
                                // the same entry, so label and value stay consistent.
                                switch (list[listMemory[listOrigY - listOrigX + i]].getLayer()) {
                                    case 0:
                                        if (i == listOrigX) {
                                            g.drawString(new StringBuffer().append(textTable[76][171]).append(list[listMemory[listOrigY]].getCellIndex()).toString(), 145, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                        } else {
                                            g.drawString(new StringBuffer().append(textTable[76][171]).append(list[listMemory[listOrigY - listOrigX + i]].getCellIndex()).toString(), 145, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                        }

                                        break;

                                    case 1:
                                        if (i == listOrigX) {
                                            g.drawString(new StringBuffer().append(textTable[76][172]).append(list[listMemory[listOrigY]].getCellIndex()).toString(), 145, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                        } else {
                                            g.drawString(new StringBuffer().append(textTable[76][172]).append(list[listMemory[listOrigY - listOrigX + i]].getCellIndex()).toString(), 145, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                        }

                                        break;

                                    case 2:
                                        if (i == listOrigX) {
                                            g.drawString(new StringBuffer().append(textTable[76][174]).append(list[listMemory[listOrigY]].getCellIndex()).toString(), 145, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                        } else {
                                            g.drawString(new StringBuffer().append(textTable[76][174]).append(list[listMemory[listOrigY - listOrigX + i]].getCellIndex()).toString(), 145, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                        }

                                        break;

                                    case 3:
                                        if (i == listOrigX) {
                                            g.drawString(new StringBuffer().append(textTable[76][175]).append(list[listMemory[listOrigY]].getCellIndex()).toString(), 145, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                        } else {
                                            g.drawString(new StringBuffer().append(textTable[76][175]).append(list[listMemory[listOrigY - listOrigX + i]].getCellIndex()).toString(), 145, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                        }

                                        break;

                                    case 4:
                                        if (i == listOrigX) {
                                            // Percent sign for layer 4, as in the short-list
                                            // branch.
                                            g.drawString(new StringBuffer().append(textTable[76][173]).append(list[listMemory[listOrigY]].getCellIndex()).append("%").toString(), 145, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                        } else {
                                            g.drawString(new StringBuffer().append(textTable[76][173]).append(list[listMemory[listOrigY - listOrigX + i]].getCellIndex()).append("%").toString(), 145, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                        }

                                        break;
                                }
                            } else {
                                switch (list[listMemory[listOrigY - listOrigX + i]].getLayer()) {
                                    case 0:
                                        if (i == listOrigX) {
                                            g.drawString(new StringBuffer().append(textTable[76][171]).append(list[listMemory[listOrigY]].getCellIndex()).toString(), 97, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                        } else {
                                            g.drawString(new StringBuffer().append(textTable[76][171]).append(list[listMemory[listOrigY - listOrigX + i]].getCellIndex()).toString(), 97, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                        }

                                        break;

                                    case 1:
                                        if (i == listOrigX) {
                                            g.drawString(new StringBuffer().append(textTable[76][172]).append(list[listMemory[listOrigY]].getCellIndex()).toString(), 97, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                        } else {
                                            g.drawString(new StringBuffer().append(textTable[76][172]).append(list[listMemory[listOrigY - listOrigX + i]].getCellIndex()).toString(), 97, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                        }

                                        break;

                                    case 2:
                                        if (i == listOrigX) {
                                            g.drawString(new StringBuffer().append(textTable[76][174]).append(list[listMemory[listOrigY]].getCellIndex()).toString(), 97, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                        } else {
                                            g.drawString(new StringBuffer().append(textTable[76][174]).append(list[listMemory[listOrigY - listOrigX + i]].getCellIndex()).toString(), 97, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                        }

                                        break;

                                    case 3:
                                        if (i == listOrigX) {
                                            g.drawString(new StringBuffer().append(textTable[76][175]).append(list[listMemory[listOrigY]].getCellIndex()).toString(), 97, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                        } else {
                                            g.drawString(new StringBuffer().append(textTable[76][175]).append(list[listMemory[listOrigY - listOrigX + i]].getCellIndex()).toString(), 97, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                        }

                                        break;

                                    case 4:
                                        if (i == listOrigX) {
                                            g.drawString(new StringBuffer().append(textTable[76][173]).append(list[listMemory[listOrigY]].getCellIndex()).append("%").toString(), 97, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                        } else {
                                            g.drawString(new StringBuffer().append(textTable[76][173]).append(list[listMemory[listOrigY - listOrigX + i]].getCellIndex()).append("%").toString(), 97, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                        }

                                        break;
                                }
                            }

                            break;

                        // Mode 3 in the window, with label 173, getKind and a percent sign. The x
                        // is 145 or 97 depending on gameState.
                        case 3:
                            if (gameState == 2) {
                                if (i == listOrigX) {
                                    g.drawString(new StringBuffer().append(textTable[76][173]).append(list[listMemory[listOrigY]].getKind()).append("%").toString(), 145, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                } else {
                                    g.drawString(new StringBuffer().append(textTable[76][173]).append(list[listMemory[listOrigY - listOrigX + i]].getKind()).append("%").toString(), 145, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                }
                            } else {
                                if (i == listOrigX) {
                                    g.drawString(new StringBuffer().append(textTable[76][173]).append(list[listMemory[listOrigY]].getKind()).append("%").toString(), 97, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                } else {
                                    g.drawString(new StringBuffer().append(textTable[76][173]).append(list[listMemory[listOrigY - listOrigX + i]].getKind()).append("%").toString(), 97, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                }
                            }

                            break;

                        // Mode 4 in the window, with label 172 and the layer number.
                        case 4:
                            if (gameState == 2) {
                                if (i == listOrigX) {
                                    g.drawString(new StringBuffer().append(textTable[76][172]).append(list[listMemory[listOrigY]].getLayer()).toString(), 145, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                } else {
                                    g.drawString(new StringBuffer().append(textTable[76][172]).append(list[listMemory[listOrigY - listOrigX + i]].getLayer()).toString(), 145, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                }
                            } else {
                                if (i == listOrigX) {
                                    g.drawString(new StringBuffer().append(textTable[76][172]).append(list[listMemory[listOrigY]].getLayer()).toString(), 97, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                } else {
                                    g.drawString(new StringBuffer().append(textTable[76][172]).append(list[listMemory[listOrigY - listOrigX + i]].getLayer()).toString(), 97, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                }
                            }

                            break;

                        // Modes 5 to 7 in the window, with label 171 and the layer number.
                        case 5:
                        case 6:
                        case 7:

                            if (gameState == 2) {
                                if (i == listOrigX) {
                                    g.drawString(new StringBuffer().append(textTable[76][171]).append(list[listMemory[listOrigY]].getLayer()).toString(), 145, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                } else {
                                    g.drawString(new StringBuffer().append(textTable[76][171]).append(list[listMemory[listOrigY - listOrigX + i]].getLayer()).toString(), 145, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                }
                            } else {
                                if (i == listOrigX) {
                                    g.drawString(new StringBuffer().append(textTable[76][171]).append(list[listMemory[listOrigY]].getLayer()).toString(), 97, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                } else {
                                    g.drawString(new StringBuffer().append(textTable[76][171]).append(list[listMemory[listOrigY - listOrigX + i]].getLayer()).toString(), 97, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                }
                            }

                            break;
                    }
                    // Window version of the price column. Modes 0 and 2 to 4 show limit / 2, and
                    // modes 5 to 7 add the tick bonus.
                    switch (ShopScreen2.shopMode) {

                        case 0:
                        case 2:
                        case 3:
                        case 4:

                            if (gameState != 2) {
                                if (i == listOrigX) {
                                    g.drawString(new StringBuffer().append("").append(list[listMemory[listOrigY]].getLimit() / 2).toString(), 180, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                } else {
                                    g.drawString(new StringBuffer().append("").append(list[listMemory[listOrigY - listOrigX + i]].getLimit() / 2).toString(), 180, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                }
                            }

                            break;

                        case 5:
                        case 6:
                        case 7:

                            // Prices are hidden in gameState 2, matching the short-list branch.
                            if (gameState != 2) {
                                if (i == listOrigX) {
                                    // Same price formula as above: limit / 2, plus ticks * limit /
                                    // 2 only when ticks is positive. Zero or negative ticks fall
                                    // back to the base half-limit.
                                    if (list[listMemory[listOrigY]].getTicks() > 0) {
                                        g.drawString(new StringBuffer().append("").append(list[listMemory[listOrigY]].getLimit() / 2
                                                + list[listMemory[listOrigY]].getTicks() * list[listMemory[listOrigY]].getLimit() / 2).toString(), 180, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                    } else {
                                        g.drawString(new StringBuffer().append("").append(list[listMemory[listOrigY]].getLimit() / 2).toString(), 180, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                    }

                                } else {
                                    // Non-highlighted rows apply the same rule to the entry the
                                    // window formula selects.
                                    if (list[listMemory[listOrigY - listOrigX + i]].getTicks() > 0) {
                                        g.drawString(new StringBuffer().append("").append(list[listMemory[listOrigY - listOrigX + i]].getLimit() / 2
                                                + list[listMemory[listOrigY - listOrigX + i]].getTicks() * list[listMemory[listOrigY - listOrigX + i]].getLimit() / 2).toString(), 180, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                    } else {
                                        g.drawString(new StringBuffer().append("").append(list[listMemory[listOrigY - listOrigX + i]].getLimit() / 2).toString(), 180, (i * 17) + 82, Graphics.TOP | Graphics.LEFT);
                                    }
                                }
                            }

                            break;
                    }
                }
            }
        }
    }

/*
 * Routes each key press to a handler picked by the current screen state held in cameraY, and draws
 * a paged item list and a hero's gauges. cameraY is shared state: handlers move between screens by
 * assigning new values to it, and dispatchKey reads it on the next key. Most list handlers keep
 * two cursors in step, a visible row limited to six rows and an absolute index limited to the list
 * length. The system menu keeps a second level of state in cameraX, so a confirm prompt stays open
 * until the player accepts or backs out.
 */
// This file is one section of the GameCanvas class. It covers the key handling for the menus and the
// drawing of the item list and the gauges. Members declared in the other sections that this section uses:
//   public static void setScreen2(int)
//   public static void setMenuSelection(int)
//   public static void setCursorRow(int)
//   static void startTimer()
//   static void loadSave(int)
//   static void selectSlot(int)
//   static void drawTextLines(Graphics, String, int, int, int, int)
//   public static void drawShadowText(Graphics, String, int, int, int, int)
//   void handleMainMenuKey(int)
//   private void handleEquipKey(int)
//   private void handleSlotKey(int)
//   private void handleItemKey(int)
//   private void handleActionKey(int)
//   private void handleSkillKey(int)

   /**
    * Draws nothing unless drawUnusedList__ is true. selected__ is the highlighted on-screen row
    * and nMenuSel__ is the absolute index of the selected entry. Each row shows a name looked up
    * through getOriginX() in the text table of the current shop mode, plus "* " and the slot's
    * state at x 153. Rows are 17 pixels apart, starting at y 74.
    */
   static void drawItemList(Graphics graphics_, boolean drawUnusedList__, int selected__, int nMenuSel__, EffectSlot[] list_, byte[] nitemRows_, int nitemRows__) {
      if (drawUnusedList__) {
         // Short lists, with fewer than six entries, are drawn from entry 0 with no scrolling.
         if (nitemRows__ < 6) {
            for(int i = 0; i < nitemRows__; ++i) {
               // The clip is reset before every row, because drawShadowText may change it.
               graphics_.setClip(0, 0, 240, 240);
               // The highlighted row gets a different colour value from the other rows.
               if (i == selected__) {
                  drawShadowText(graphics_, textTable[ShopScreen2.shopMode][list_[nitemRows_[i]].getOriginX()], 48, i * 17 + 74, 16711680, 20);
                  drawShadowText(graphics_, "* " + list_[nitemRows_[i]].state, 153, i * 17 + 74, 16711680, 20);
               } else {
                  drawShadowText(graphics_, textTable[ShopScreen2.shopMode][list_[nitemRows_[i]].getOriginX()], 48, i * 17 + 74, 16777215, 20);
                  drawShadowText(graphics_, "* " + list_[nitemRows_[i]].state, 153, i * 17 + 74, 16777215, 20);
               }
            }

            // Only shop mode 0 shows the selected entry's description, taken from text table 9 +
            // mode and wrapped from y 175.
            if (ShopScreen2.shopMode == 0) {
               drawTextLines(graphics_, textTable[9 + ShopScreen2.shopMode][list_[nitemRows_[nMenuSel__]].getOriginX()], 40, 175, 11, 20);
            }
         } else {
            // Long lists show a six-row window that starts at nMenuSel__ - selected__. For
            // example, with nMenuSel__ 8 and selected__ 2, the rows show entries 6 through 11, and
            // row 2 is entry 8.
            for(int i = 0; i < 6; ++i) {
               graphics_.setClip(0, 0, 240, 240);
               if (i == selected__) {
                  // The selected row is drawn from nMenuSel__ directly. This gives the same entry
                  // as the window formula when i equals selected__.
                  drawShadowText(graphics_, textTable[ShopScreen2.shopMode][list_[nitemRows_[nMenuSel__]].getOriginX()], 48, i * 17 + 74, 16711680, 20);
                  drawShadowText(graphics_, "* " + list_[nitemRows_[nMenuSel__]].state, 153, i * 17 + 74, 16711680, 20);
               } else {
                  drawShadowText(graphics_, textTable[ShopScreen2.shopMode][list_[nitemRows_[nMenuSel__ - selected__ + i]].getOriginX()], 48, i * 17 + 74, 16777215, 20);
                  drawShadowText(graphics_, "* " + list_[nitemRows_[nMenuSel__ - selected__ + i]].state, 153, i * 17 + 74, 16777215, 20);
               }
            }

            if (ShopScreen2.shopMode == 0) {
               drawTextLines(graphics_, textTable[9 + ShopScreen2.shopMode][list_[nitemRows_[nMenuSel__]].getOriginX()], 40, 175, 11, 20);
            }
         }
      }

   }

   // Paints the empty part of the HP, MP and SP gauges of one hero.
   void drawGauges(Graphics graphics_, int adjustmentX_, int adjustmentY_, int nHeroIndex_, int hpMaxWidth_) {
      // The filled width scales with current over maximum, using integer division. For example,
      // with hpMaxWidth_ 40, hp 30 and maxHp 120 the width is 10, so the empty part starts at x +
      // 10 and is 30 wide.
      int hpWidth = hpMaxWidth_ * heroes[nHeroIndex_].hp / heroes[nHeroIndex_].maxHp;
      graphics_.setClip(0, 0, 240, 240);
      graphics_.setColor(3215629);
      // Each bar is 4 pixels high. The HP, MP and SP bars sit at y offsets 0, 8 and 16.
      graphics_.fillRect(adjustmentX_ + hpWidth, adjustmentY_, hpMaxWidth_ - hpWidth, 4);
      int mpWidth = hpMaxWidth_ * heroes[nHeroIndex_].defense / heroes[nHeroIndex_].speed2;
      graphics_.setColor(3215629);
      graphics_.fillRect(adjustmentX_ + mpWidth, adjustmentY_ + 8, hpMaxWidth_ - mpWidth, 4);
      graphics_.setColor(3215629);
      // The SP bar is skipped when maxSp is 0, so the division below never divides by zero.
      if (heroes[nHeroIndex_].cooldown != 0) {
         int spWidth = hpMaxWidth_ * heroes[nHeroIndex_].skillId / heroes[nHeroIndex_].cooldown;
         graphics_.fillRect(adjustmentX_ + spWidth, adjustmentY_ + 16, hpMaxWidth_ - spWidth, 4);
      }

   }

   public void resetFrame() {
   }

   /**
    * Works out which page of pageSize_ rows holds cursor_ and allocates itemRows for that page.
    * The array gets a full page, or only the rows left on the last page. For example, with cursor
    * 13, page size 6 and 15 entries, the page is 2 and 15 - 12 = 3 rows are allocated. With cursor
    * 4 the page is 0 and 6 rows are allocated.
    */
   private static void allocSlots(int cursor_, int pageSize_, int total_) {
      dialogPage = 0;
      // The old array is dropped before a new one is made, so itemRows always matches the page
      // just computed.
      itemRows = null;
      if (cursor_ < pageSize_) {
         dialogPage = 0;
      } else {
         dialogPage = cursor_ / pageSize_;
      }

      if (total_ - pageSize_ * dialogPage > pageSize_) {
         itemRows = new int[pageSize_];
      } else {
         itemRows = new int[total_ - pageSize_ * dialogPage];
      }

   }

   /**
    * Only a nonzero player_ does anything. It runs the quest task chosen by messageIndex, marks
    * the flag at the next slot, and resets the menu selection to 0.
    */
   public void onSave(int player_) {
      if (player_ != 0) {
         QuestManager.executeTask(messageIndex);
         flags[mapLoader.getType()] = 1;
         setMenuSelection(0);
      }

   }

   private void alignCameraY() {
      // Truncates to the start of the current group of ten. For example, 23 becomes 20. Java
      // integer division rounds toward zero, so any value from -9 to 9 becomes 0.
      cameraY = cameraY / 10 * 10;
   }

   /**
    * Passes the key to the handler for the current screen. Screens that are not listed with a
    * handler ignore keys.
    */
   public void dispatchKey(int key) {
      switch (cameraY) {
         case 0:
            // The two counts are refreshed from the slot arrays before the main-screen handler
            // runs. weaponCount is counted from ringSlots and ringCount from weaponSlots, and
            // handleOptionKey relies on this pairing.
            Enemy.ringCount = Enemy.countSlots(Enemy.weaponSlots);
            Enemy.weaponCount = Enemy.countSlots(Enemy.ringSlots);
            // After handleMainMenuKey, control falls through the empty cases to the shared break.
            handleMainMenuKey(key);
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 14:
         case 15:
         case 16:
         case 17:
         case 18:
         case 19:
         case 24:
         case 25:
         case 26:
         case 27:
         case 28:
         case 29:
         case 31:
         case 32:
         case 33:
         case 34:
         case 35:
         case 36:
         case 37:
         case 38:
         case 39:
         case 41:
         case 42:
         case 43:
         case 44:
         case 45:
         case 46:
         case 47:
         case 48:
         case 49:
         case 51:
         case 52:
         case 53:
         case 54:
         case 55:
         case 56:
         case 57:
         case 58:
         case 59:
         case 61:
         case 62:
         case 63:
         case 64:
         case 65:
         case 66:
         case 67:
         case 68:
         case 69:
         case 71:
         case 72:
         case 73:
         case 74:
         case 75:
         case 76:
         case 77:
         case 78:
         case 79:
         default:
            break;
         case 10:
            handleEquipKey(key);
            break;
         case 11:
            handleSlotKey(key);
            break;
         case 12:
            handleItemKey(key);
            break;
         case 13:
            handleActionKey(key);
            break;
         case 20:
            handleOptionKey(key);
            break;
         case 21:
            handleSubMenuKey(key);
            break;
         case 22:
            handleSkillKey(key);
            break;
         case 23:
            // Any nonzero key clears the message screen and returns to screen 30, from which
            // handleUseItemKey sent it here.
            if (key != 0) {
               cameraY = 30;
            }
            break;
         case 30:
            handleUseItemKey(key);
            break;
         case 40:
            handleSellKey(key);
            break;
         case 50:
            handleListKey(key);
            break;
         case 60:
            handleSystemKey(key);
            break;
         case 70:
            // The shop screen handles its own keys through the ShopScreen instance.
            inputHandler.handleShopKey(key);
      }

   }

   /**
    * Two-choice menu. Keys 4 and 8 both flip menuCursor between 0 and 1, so it never leaves that
    * range.
    */
   private void handleSubMenuKey(int key) {
      switch (key) {
         case 4:
            menuCursor = menuCursor != 0 ? --menuCursor : 1;
            break;
         case 8:
            menuCursor = menuCursor != 1 ? ++menuCursor : 0;
            break;
         case 16:
         case 4096:
            switch (menuCursor) {
               case 0:
                  // Choice 0 hands over to the row-setting routine with 30, the value of the
                  // use-item screen.
                  setCursorRow(30);
                  return;
               case 1:
                  // Choice 1 calls Enemy.useSlot on the ring slot at scrollIndex and returns to screen
                  // 20.
                  Enemy.useSlot(equipment, Enemy.ringSlots, scrollIndex, 1, 2);
                  cameraY = 20;
                  return;
               default:
                  return;
            }
         case 8192:
            cameraY = 0;
            break;
         default:
            return;
      }

   }

   /**
    * Keys 4 and 8 first move activeTab within 0..1. The same key is then passed to the tab switch,
    * which does not act on 4 or 8 itself.
    */
   private void handleListKey(int key) {
      switch (key) {
         case 4:
            activeTab = activeTab <= 0 ? 0 : --activeTab;
            break;
         case 8:
            activeTab = activeTab >= 1 ? 1 : ++activeTab;
      }

      switch (activeTab) {
         case 0:
            switch (key) {
               case 1:
                  scrollIndex = scrollIndex > 0 ? --scrollIndex : 0;
                  return;
               case 2:
                  // While QuestManager.getProgress() is 0, the index cannot move down. Otherwise
                  // it is capped at QuestManager.getStep().
                  if (QuestManager.getProgress() == 0) {
                     return;
                  } else {
                     scrollIndex = scrollIndex >= QuestManager.getStep() ? (int)QuestManager.getStep() : ++scrollIndex;
                     return;
                  }
               case 8192:
                  activeTab = 0;
                  menuCol = 0;
                  scrollIndex = 0;
                  cameraY = 0;
                  return;
               default:
                  return;
            }
         case 1:
            switch (key) {
               case 1:
                  menuCol = menuCol > 0 ? --menuCol : 0;
                  return;
               case 2:
                  // With no active task list, the key leaves the switch unchanged. With exactly
                  // one task, the cursor stays at 0.
                  if (QuestManager.activeTasks != null) {
                     int _MENU_MAX = QuestManager.activeTasks.length - 1;
                     if (_MENU_MAX == 0) {
                        return;
                     }

                     menuCol = menuCol >= _MENU_MAX ? _MENU_MAX : ++menuCol;
                     return;
                  }
                  break;
               case 8192:
                  activeTab = 0;
                  menuCol = 0;
                  scrollIndex = 0;
                  cameraY = 0;
                  return;
               default:
                  return;
            }
      }

   }

   /**
    * List handler with two cursors. The visible row stops at 5, or at MENU_MAX - 1 for lists
    * shorter than six, while the absolute index runs to MENU_MAX - 1. For example, with MENU_MAX 9
    * and key 2 pressed eight times, accessoryCursor stops at 5 and armorCursor reaches 8. Confirm
    * opens screen 12 only when Enemy.gloveCount is nonzero, and key 8192 resets both cursors and
    * returns to screen 10.
    */
   private void handleSlotKey(int key, int MENU_MAX) {
      switch (key) {
         case 1:
            accessoryCursor = accessoryCursor != 0 ? --accessoryCursor : 0;
            armorCursor = armorCursor != 0 ? --armorCursor : 0;
            break;
         case 2:
            if (MENU_MAX < 6) {
               accessoryCursor = accessoryCursor != MENU_MAX - 1 ? ++accessoryCursor : MENU_MAX - 1;
            } else {
               accessoryCursor = accessoryCursor != 5 ? ++accessoryCursor : 5;
            }

            armorCursor = armorCursor != MENU_MAX - 1 ? ++armorCursor : MENU_MAX - 1;
            break;
         case 16:
         case 4096:
            if (Enemy.gloveCount != 0) {
               cameraY = 12;
            }
            break;
         case 8192:
            accessoryCursor = 0;
            armorCursor = 0;
            cameraY = 10;
      }

   }

   /**
    * Same two-cursor scheme, using gridCol as the visible row and gridRow as the absolute index.
    * Confirm requires a nonzero Enemy.armorCount.
    */
   private void handleBattleKey(int key, int MENU_MAX) {
      switch (key) {
         case 1:
            gridCol = gridCol != 0 ? --gridCol : 0;
            gridRow = gridRow != 0 ? --gridRow : 0;
            break;
         case 2:
            if (MENU_MAX < 6) {
               gridCol = gridCol != MENU_MAX - 1 ? ++gridCol : MENU_MAX - 1;
            } else {
               gridCol = gridCol != 5 ? ++gridCol : 5;
            }

            gridRow = gridRow != MENU_MAX - 1 ? ++gridRow : MENU_MAX - 1;
            break;
         case 16:
         case 4096:
            if (Enemy.armorCount != 0) {
               cameraY = 12;
            }
            break;
         case 8192:
            gridCol = 0;
            gridRow = 0;
            cameraY = 10;
      }

   }

   /**
    * Same two-cursor scheme, using equipCol and equipRow. Confirm requires a nonzero
    * Enemy.bootCount.
    */
   private void handleBootListKey(int key, int MENU_MAX) {
      switch (key) {
         case 1:
            equipCol = equipCol != 0 ? --equipCol : 0;
            equipRow = equipRow != 0 ? --equipRow : 0;
            break;
         case 2:
            if (MENU_MAX < 6) {
               equipCol = equipCol != MENU_MAX - 1 ? ++equipCol : MENU_MAX - 1;
            } else {
               equipCol = equipCol != 5 ? ++equipCol : 5;
            }

            equipRow = equipRow != MENU_MAX - 1 ? ++equipRow : MENU_MAX - 1;
            break;
         case 16:
         case 4096:
            if (Enemy.bootCount != 0) {
               cameraY = 12;
            }
            break;
         case 8192:
            equipCol = 0;
            equipRow = 0;
            cameraY = 10;
      }

   }

   /**
    * Same two-cursor scheme, using handIndex as the visible row and itemRow as the absolute index.
    * Confirm requires a nonzero Enemy.amuletCount.
    */
   private void handleAmuletListKey(int key, int MENU_MAX) {
      switch (key) {
         case 1:
            handIndex = handIndex != 0 ? --handIndex : 0;
            itemRow = itemRow != 0 ? --itemRow : 0;
            break;
         case 2:
            if (MENU_MAX < 6) {
               handIndex = handIndex != MENU_MAX - 1 ? ++handIndex : MENU_MAX - 1;
            } else {
               handIndex = handIndex != 5 ? ++handIndex : 5;
            }

            itemRow = itemRow != MENU_MAX - 1 ? ++itemRow : MENU_MAX - 1;
            break;
         case 16:
         case 4096:
            if (Enemy.amuletCount != 0) {
               cameraY = 12;
            }
            break;
         case 8192:
            handIndex = 0;
            itemRow = 0;
            cameraY = 10;
      }

   }

   /**
    * Same two-cursor scheme, using helmCursor and bootIndex. Unlike the other list handlers,
    * confirm always opens screen 12 with no count check.
    */
   private void handleStatusKey(int key, int MENU_MAX) {
      switch (key) {
         case 1:
            helmCursor = helmCursor != 0 ? --helmCursor : 0;
            bootIndex = bootIndex != 0 ? --bootIndex : 0;
            break;
         case 2:
            if (MENU_MAX < 6) {
               helmCursor = helmCursor != MENU_MAX - 1 ? ++helmCursor : MENU_MAX - 1;
            } else {
               helmCursor = helmCursor != 5 ? ++helmCursor : 5;
            }

            bootIndex = bootIndex != MENU_MAX - 1 ? ++bootIndex : MENU_MAX - 1;
            break;
         case 16:
         case 4096:
            cameraY = 12;
            break;
         case 8192:
            helmCursor = 0;
            bootIndex = 0;
            cameraY = 10;
      }

   }

   /**
    * Same two-cursor scheme, using bodyIndex as the visible row and bodyCursor as the absolute
    * index. Confirm requires a nonzero Enemy.helmCount.
    */
   private void handleHelmListKey(int key, int MENU_MAX) {
      switch (key) {
         case 1:
            bodyIndex = bodyIndex != 0 ? --bodyIndex : 0;
            bodyCursor = bodyCursor != 0 ? --bodyCursor : 0;
            break;
         case 2:
            if (MENU_MAX < 6) {
               bodyIndex = bodyIndex != MENU_MAX - 1 ? ++bodyIndex : MENU_MAX - 1;
            } else {
               bodyIndex = bodyIndex != 5 ? ++bodyIndex : 5;
            }

            bodyCursor = bodyCursor != MENU_MAX - 1 ? ++bodyCursor : MENU_MAX - 1;
            break;
         case 16:
         case 4096:
            if (Enemy.helmCount != 0) {
               cameraY = 12;
            }
            break;
         case 8192:
            bodyIndex = 0;
            bodyCursor = 0;
            cameraY = 10;
      }

   }

   /**
    * Three tabs that wrap around. Key 4 on tab 0 goes to tab 2, and key 8 on tab 2 goes to tab 0.
    * Switching tabs resets both cursors, so a cursor from one tab's list never carries over to
    * another.
    */
   private void handleOptionKey(int layer_) {
      switch (layer_) {
         case 4:
            menuCol = 0;
            scrollIndex = 0;
            activeTab = activeTab > 0 ? --activeTab : 2;
            break;
         case 8:
            menuCol = 0;
            scrollIndex = 0;
            activeTab = activeTab >= 2 ? 0 : ++activeTab;
      }

      switch (activeTab) {
         case 0:
            switch (layer_) {
               case 1:
                  menuCol = menuCol != 0 ? --menuCol : 0;
                  scrollIndex = scrollIndex != 0 ? --scrollIndex : 0;
                  return;
               case 2:
                  if (Enemy.weaponCount == 0) {
                     return;
                  }
                  // Tab 0 lists ringSlots, whose entry count is held in weaponCount. The visible
                  // row stops at five while scrollIndex runs to the last entry.
                  if (Enemy.weaponCount < 6) {
                     menuCol = menuCol != Enemy.weaponCount - 1 ? ++menuCol : Enemy.weaponCount - 1;
                  } else {
                     menuCol = menuCol != 5 ? ++menuCol : 5;
                  }

                  scrollIndex = scrollIndex != Enemy.weaponCount - 1 ? ++scrollIndex : Enemy.weaponCount - 1;
                  return;
               case 4096:
               case 16:
                  menuCol = 0;
                  // Confirm opens screen 21 only when the selected ring slot holds an item,
                  // meaning it is not -1.
                  if (activeTab == 0 && Enemy.ringSlots[scrollIndex] != -1) {
                     cameraY = 21;
                  }
                  return;
               case 8192:
                  activeTab = 0;
                  menuCol = 0;
                  scrollIndex = 0;
                  cameraY = 0;
                  return;
               default:
                  return;
            }
         case 1:
            switch (layer_) {
               case 1:
                  menuCol = menuCol > 0 ? --menuCol : 0;
                  // Tab 1 pages through itemIndexes six rows at a time. After each move,
                  // allocSlots resizes itemRows for the new page. A list of one entry or fewer
                  // does not move.
                  if (itemIndexes.length > 1) {
                     allocSlots(menuCol, 6, itemIndexes.length);
                  }

                  return;
               case 2:
                  if (itemIndexes.length > 1) {
                     menuCol = menuCol != itemIndexes.length - 1 ? ++menuCol : itemIndexes.length - 1;
                     allocSlots(menuCol, 6, itemIndexes.length);
                  }

                  return;
               case 8192:
                  activeTab = 0;
                  menuCol = 0;
                  scrollIndex = 0;
                  cameraY = 0;
                  return;
               default:
                  return;
            }
         case 2:
            switch (layer_) {
               case 1:
                  menuCol = menuCol != 0 ? --menuCol : 0;
                  scrollIndex = scrollIndex != 0 ? --scrollIndex : 0;
                  return;
               case 2:
                  if (Enemy.ringCount == 0) {
                     return;
                  }
                  // Tab 2 uses the same two-cursor rule as tab 0, bounded by ringCount.
                  if (Enemy.ringCount < 6) {
                     menuCol = menuCol != Enemy.ringCount - 1 ? ++menuCol : Enemy.ringCount - 1;
                  } else {
                     menuCol = menuCol != 5 ? ++menuCol : 5;
                  }

                  scrollIndex = scrollIndex != Enemy.ringCount - 1 ? ++scrollIndex : Enemy.ringCount - 1;
                  return;
               case 8192:
                  activeTab = 0;
                  menuCol = 0;
                  scrollIndex = 0;
                  cameraY = 0;
                  return;
               default:
                  return;
            }
         default:
            return;
      }
   }

   private void handleSystemKey(int key) {
      // While a yes/no prompt is open (cameraX 3), keys 4 and 8 toggle the answer instead of
      // changing the top tab. The top tab moves within 0..3 and does not wrap.
      if (cameraX != 3) {
         switch (key) {
            case 4:
               activeTab = 0;
               tabIndex = tabIndex != 0 ? --tabIndex : 0;
               break;
            case 8:
               activeTab = 0;
               tabIndex = tabIndex != 3 ? ++tabIndex : 3;
         }
      }

      switch (tabIndex) {
         case 0:
            if (cameraX == 0) {
               switch (key) {
                  case 1:
                     activeTab = activeTab != 0 ? --activeTab : 0;
                     break;
                  case 2:
                     activeTab = activeTab != 2 ? ++activeTab : 2;
                     break;
                  case 16:
                  case 4096:
                     // Opens the prompt with "yes" preselected.
                     cameraX = 3;
                     confirmFlag = 0;
                     break;
                  case 8192:
                     tabIndex = 0;
                     activeTab = 0;
                     cameraX = 0;
                     setCursorRow(0);
               }
            } else if (cameraX == 3) {
               switch (key) {
                  case 4:
                  case 8:
                     confirmFlag = confirmFlag == 0 ? 1 : 0;
                     break;
                  case 16:
                  case 4096:
                     if (confirmFlag == 0) {
                        // The timer starts and state 1 is set only if GameData allows slot
                        // activeTab on both checks. When dialogs exists, this requires dialogs[0]
                        // to be not done. When dialogs is null, this requires nothing more. Every
                        // other case sets state 2.
                        if (dialogs == null || dialogs[0].isDone()) {
                           if (dialogs == null) {
                              if (GameData.canEquip(activeTab) && GameData.hasRoomFor(activeTab)) {
                                 startTimer();
                                 activeTab = 0;
                                 cameraX = 1;
                              } else {
                                 activeTab = 0;
                                 cameraX = 2;
                              }
                           } else {
                              activeTab = 0;
                              cameraX = 2;
                           }
                        } else if (GameData.canEquip(activeTab) && GameData.hasRoomFor(activeTab)) {
                           startTimer();
                           activeTab = 0;
                           cameraX = 1;
                        } else {
                           activeTab = 0;
                           cameraX = 2;
                        }

                        // The index is cleared after either outcome, but only when the prompt was
                        // accepted.
                        confirmIndex = 0;
                     } else {
                        cameraX = 0;
                     }
                     break;
                  case 8192:
                     cameraX = 0;
               }
            } else if (key != 0) {
               cameraX = 0;
            }
            break;
         case 1:
            if (cameraX == 0) {
               switch (key) {
                  case 1:
                     activeTab = activeTab != 0 ? --activeTab : 0;
                     break;
                  case 2:
                     activeTab = activeTab != 2 ? ++activeTab : 2;
                     break;
                  case 16:
                  case 4096:
                     // The row is passed to selectSlot. The load prompt below runs only once
                     // cameraX becomes 3.
                     selectSlot(activeTab);
                     confirmFlag = 0;
                     break;
                  case 8192:
                     tabIndex = 0;
                     activeTab = 0;
                     cameraX = 0;
                     setCursorRow(0);
               }
            } else if (cameraX == 3) {
               switch (key) {
                  case 4:
                  case 8:
                     confirmFlag = confirmFlag == 0 ? 1 : 0;
                     break;
                  case 16:
                  case 4096:
                     if (confirmFlag == 0) {
                        // The chosen slot is loaded through loadSave. Here cameraX is not changed
                        // by this code.
                        loadSave(activeTab);
                        activeTab = 0;
                     } else {
                        cameraX = 0;
                     }
                     break;
                  case 8192:
                     cameraX = 0;
               }
            } else if (key != 0) {
               cameraX = 0;
            }
            break;
         case 2:
            switch (key) {
               case 4096:
               case 16: {
                  // Confirm toggles GameData.soundOn: switching it off stops the music, switching
                  // it on starts it.
                  if (GameData.soundOn) {
                     GameData.soundOn = false;
                     GameData.stopMusic();
                     return;
                  } else {
                     GameData.soundOn = true;
                     GameData.startSound();
                     return;
                  }
               }
               // Back resets the tabs and row, then falls into the default return.
               case 8192:
                  tabIndex = 0;
                  activeTab = 0;
                  setCursorRow(0);
               default:
                  return;
            }
         case 3:
            switch (key) {
               case 1:
                  activeTab = activeTab != 0 ? --activeTab : 0;
                  break;
               case 2:
                  activeTab = activeTab != 2 ? ++activeTab : 2;
                  break;
               case 16:
               case 4096:
                  // Three actions. 0 stops the music and sets screenId to -1. 1 returns to
                  // screen 0. 2 clears the shared counters and the pending index, then switches to
                  // screen 3 through setScreen2.
                  if (activeTab == 0) {
                     GameData.stopMusic();
                     screenId = -1;
                  } else if (activeTab == 1) {
                     tabIndex = 0;
                     activeTab = 0;
                     cameraY = 0;
                  } else {
                     tabIndex = 0;
                     GameData.selected = 0;
                     confirmIndex = 0;
                     frameCounter = 0;
                     cameraY = 0;
                     GameData.pendingIndex = 0;
                     setScreen2(3);
                  }
            }
      }

   }

   /**
    * On tab 0, keys 1 and 2 move through the skill list of the hero chosen by activeTab in
    * activePlayers. Key 2 wraps back to 0 after skillLevel - 1, while key 1 stops at 0.
    */
   private void handleSellKey(int key) {
      if (tabIndex == 0) {
         switch (key) {
            case 1:
               menuCol = menuCol != 0 ? --menuCol : 0;
               break;
            case 2:
               menuCol = menuCol != heroes[activePlayers[activeTab]].skillLevel - 1 ? ++menuCol : 0;
               break;
            case 4:
               menuCol = 0;
               activeTab = activeTab <= 0 ? 0 : --activeTab;
               break;
            case 8:
               menuCol = 0;
               activeTab = activeTab >= activePlayers.length - 1 ? activePlayers.length - 1 : ++activeTab;
               break;
            case 8192:
               activeTab = 0;
               menuCol = 0;
               cameraY = 0;
         }
      } else {
         // Here heroes is indexed by activeTab directly, not through activePlayers. The range
         // includes skillLevel itself, so with skillLevel 3 the cursor cycles 0, 1, 2, 3, 0 with
         // wrapping in both directions.
         int[] MENU_MAX = new int[]{heroes[0].skillLevel, heroes[1].skillLevel, heroes[2].skillLevel};
         switch (key) {
            case 1:
               confirmIndex = confirmIndex != 0 ? --confirmIndex : MENU_MAX[activeTab];
               break;
            case 2:
               confirmIndex = confirmIndex != MENU_MAX[activeTab] ? ++confirmIndex : 0;
               break;
            case 8192:
               tabIndex = 0;
               confirmIndex = 0;
         }
      }

   }

   /**
    * On tab 0, keys 1 and 2 pick the target hero from activePlayers. Confirm applies the item in
    * the selected ring slot, and the item's getLayer() value decides the effect.
    */
   private void handleUseItemKey(int key) {
      if (tabIndex == 0) {
         switch (key) {
            case 1:
               activeTab = activeTab <= 0 ? 0 : --activeTab;
               break;
            case 2:
               activeTab = activeTab >= activePlayers.length - 1 ? activePlayers.length - 1 : ++activeTab;
               break;
            case 16:
            case 4096:
               if (Enemy.ringSlots[scrollIndex] != -1) {
                  switch (equipment[Enemy.ringSlots[scrollIndex]].getLayer()) {
                     // Layers -1 and 2 only show the message screen 23, and no item is used.
                     case -1:
                     case 2:
                        cameraY = 23;
                        return;
                     case 0:
                        // A hero already at full HP gets screen 23 instead. Otherwise HP rises by
                        // getCellIndex() and is capped at maxHp. For example, 80 of 100 plus 50
                        // gives 130, which is capped to 100. Then useSlot takes the item from the
                        // slot.
                        if (heroes[activePlayers[activeTab]].hp < heroes[activePlayers[activeTab]].maxHp) {
                           heroes[activePlayers[activeTab]].hp += equipment[Enemy.ringSlots[scrollIndex]].getCellIndex();
                           if (heroes[activePlayers[activeTab]].hp > heroes[activePlayers[activeTab]].maxHp) {
                              heroes[activePlayers[activeTab]].hp = heroes[activePlayers[activeTab]].maxHp;
                           }

                           Enemy.useSlot(equipment, Enemy.ringSlots, scrollIndex, 1, 2);
                        } else {
                           cameraY = 23;
                        }
                        return;
                     case 1:
                        // Same rule as HP, applied to MP and maxMp.
                        if (heroes[activePlayers[activeTab]].defense < heroes[activePlayers[activeTab]].speed2) {
                           heroes[activePlayers[activeTab]].defense += equipment[Enemy.ringSlots[scrollIndex]].getCellIndex();
                           if (heroes[activePlayers[activeTab]].defense > heroes[activePlayers[activeTab]].speed2) {
                              heroes[activePlayers[activeTab]].defense = heroes[activePlayers[activeTab]].speed2;
                           }

                           Enemy.useSlot(equipment, Enemy.ringSlots, scrollIndex, 1, 2);
                        } else {
                           cameraY = 23;
                        }
                        return;
                     case 3:
                        // Layer 3 restores both HP and MP to full. The item is refused only when
                        // both are already full.
                        if (heroes[activePlayers[activeTab]].hp >= heroes[activePlayers[activeTab]].maxHp && heroes[activePlayers[activeTab]].defense >= heroes[activePlayers[activeTab]].speed2) {
                           cameraY = 23;
                           return;
                        }

                        heroes[activePlayers[activeTab]].hp = heroes[activePlayers[activeTab]].maxHp;
                        heroes[activePlayers[activeTab]].defense = heroes[activePlayers[activeTab]].speed2;
                        Enemy.useSlot(equipment, Enemy.ringSlots, scrollIndex, 1, 2);
                        return;
                     default:
                        return;
                  }
               }
               break;
            // Back from tab 0 clears the cursors and returns to screen 20, not screen 0.
            case 8192:
               activeTab = 0;
               menuCol = 0;
               scrollIndex = 0;
               cameraY = 20;
         }
      } else {
         // On other tabs, keys 4 and 8 move the target hero, and back goes straight to screen 0.
         switch (key) {
            case 4:
               activeTab = activeTab <= 0 ? 0 : --activeTab;
               break;
            case 8:
               activeTab = activeTab >= activePlayers.length - 1 ? activePlayers.length - 1 : ++activeTab;
               break;
            case 8192:
               cameraY = 0;
         }
      }

   }

/*
 * Runs the game's top-level screens. These are a six-entry main menu and an equipment flow that
 * moves item indices between the per-kind slot lists in Enemy and each hero's equipGrid row. It
 * also holds the loaders that rebuild a scene or set up a fight. Nearly all state is static, so
 * the key handlers, the loaders and other screens share the same cursors, hero array and
 * EffectSlot pool. In the equipment flow, handleEquipKey picks a hero and a column, setSubMenu
 * turns them into ShopScreen2.shopMode, and the item, action and skill handlers then act on the
 * list and equipGrid column that shopMode selects. initGame must run before any of this, because
 * it creates the heroes and pools the handlers index.
 */
// Main game canvas: menu and equipment key handling, scene and fight loading,
// and helpers for those screens. Keys arrive as bit flags.

    /**
     * Row of GameData.fightTables from which fights at stage index 26 or below pick their maps.
     */
    static byte fightTypeIndex;

    /**
     * Key handling for the six-entry main menu.
     */
    void handleMainMenuKey(int key) {
        // Key 4 steps back and key 8 forward. Keys 16 and 4096 share one confirm branch, and 8192
        // is handled separately.
        switch (key) {
            case 4:
                // Wrap around 0..5 (6 menu entries).
                if (loadIndex2 == 0) {
                    loadIndex2 = 5;
                } else {
                    loadIndex2--;
                }
                break;
            case 8:
                if (loadIndex2 < 5) {
                    loadIndex2++;
                } else {
                    loadIndex2 = 0;
                }
                break;
            // Before branching on the entry, confirm clears animTick2 and both tab indices, so
            // every entry starts with tabs at 0.
            case 16:
            case 4096: {
                animTick2 = 0;
                activeTab = 0;
                tabIndex = 0;
                switch (loadIndex2) {
                    case 0:
                        // A purchase leaves the six counts behind, so they are counted afresh.
                        Enemy.bootCount = Enemy.countSlots(Enemy.bootSlots);
                        Enemy.amuletCount = Enemy.countSlots(Enemy.amuletSlots);
                        Enemy.shieldCount = Enemy.countSlots(Enemy.shieldSlots);
                        Enemy.helmCount = Enemy.countSlots(Enemy.helmSlots);
                        Enemy.armorCount = Enemy.countSlots(Enemy.armorSlots);
                        Enemy.gloveCount = Enemy.countSlots(Enemy.gloveSlots);
                        // The size is the sum of the six list counts. For example, 2 boots, 1
                        // amulet, 0 shields, 3 helms, 1 armor and 2 gloves give a 9-entry array.
                        itemIndexes = new byte[
                            Enemy.armorCount + Enemy.helmCount + Enemy.shieldCount +
                            Enemy.bootCount + Enemy.amuletCount + Enemy.gloveCount];
                        // Lists are copied back to back in the order boots, amulets, shields,
                        // helms, armor, gloves, and each offset is the sum of the counts copied
                        // before it. With the counts above: boots fill 0-1, the amulet 2, the
                        // helms 3-5, the armor 6 and the gloves 7-8.
                        System.arraycopy(Enemy.bootSlots, 0, itemIndexes, 0, Enemy.bootCount);
                        System.arraycopy(Enemy.amuletSlots, 0, itemIndexes,
                                Enemy.bootCount, Enemy.amuletCount);
                        System.arraycopy(Enemy.shieldSlots, 0, itemIndexes,
                                Enemy.bootCount + Enemy.amuletCount, Enemy.shieldCount);
                        System.arraycopy(Enemy.helmSlots, 0, itemIndexes,
                                Enemy.shieldCount + Enemy.bootCount + Enemy.amuletCount, Enemy.helmCount);
                        System.arraycopy(Enemy.armorSlots, 0, itemIndexes,
                                Enemy.helmCount + Enemy.shieldCount + Enemy.bootCount + Enemy.amuletCount,
                                Enemy.armorCount);
                        System.arraycopy(Enemy.gloveSlots, 0, itemIndexes,
                                Enemy.armorCount + Enemy.helmCount + Enemy.shieldCount + Enemy.bootCount +
                                Enemy.amuletCount, Enemy.gloveCount);
                        // weaponCount is counted from ringSlots, which is not one of the lists
                        // copied into itemIndexes.
                        Enemy.weaponCount = Enemy.countSlots(Enemy.ringSlots);
                        allocSlots(0, (byte) 6, itemIndexes.length);
                        setCursorRow(20);
                        break;
                    case 1:
                        setCursorRow(10);
                        break;
                    case 2:
                        setCursorRow(40);
                        break;
                    case 3:
                        // Only entry 3 leaves tabIndex at 1 rather than 0.
                        tabIndex = 1;
                        setCursorRow(30);
                        break;
                    case 4:
                        // The task tab lists the tasks taken or finished since the log last opened.
                        QuestManager.collectActiveTasks();
                        setCursorRow(50);
                        break;
                    case 5:
                        // Entry 5 reads the slot table from the store before its row is set.
                        GameData.loadSave();
                        setCursorRow(60);
                        break;
                }
                // After any confirm the cursor returns to entry 0, so the menu reopens at the top.
                loadIndex2 = 0;
                break;
            }
            // Back clears game data and sets gameState to 0, but unlike confirm it leaves
            // loadIndex2 where it was.
            case 8192:
                GameData.resetData();
                activeTab = 0;
                tabIndex = 0;
                animTick2 = 0;
                gameState = 0;
                break;
        }
    }

    // Opens the item list for one equipment slot.

    public void setSubMenu(int menu, int index) {
        // menu is the equipment column (0..3) and index is the hero number, and only column 0
        // depends on the hero. Column 0 for hero 1 gives shopMode 6, while column 2 gives shopMode
        // 3 for any hero. An unmatched menu or index leaves shopMode and every cursor unchanged.
        switch (menu) {
            case 0:
                switch (index) {
                    case 0:
                        // Hero 0 gets mode 5 (boot list), hero 1 mode 6 (amulet list) and hero 2
                        // mode 7 (shield list). Each case zeroes the cursor that its list is read
                        // with.
                        ShopScreen2.shopMode = 5;
                        equipCol = 0;
                        equipRow = 0;
                        break;
                    case 1:
                        ShopScreen2.shopMode = 6;
                        handIndex = 0;
                        itemRow = 0;
                        break;
                    case 2:
                        ShopScreen2.shopMode = 7;
                        helmCursor = 0;
                        bootIndex = 0;
                        break;
                }
                break;
            case 1:
                // Column 1 opens the helm list (mode 4), column 2 the armor list (mode 3) and
                // column 3 the glove list (mode 2).
                ShopScreen2.shopMode = 4;
                bodyIndex = 0;
                bodyCursor = 0;
                break;
            case 2:
                ShopScreen2.shopMode = 3;
                gridCol = 0;
                gridRow = 0;
                break;
            case 3:
                ShopScreen2.shopMode = 2;
                accessoryCursor = 0;
                armorCursor = 0;
                break;
        }
    }

    static void updateActivePlayers() {
        // Works in two passes. The first counts active heroes so the array can be allocated at its
        // exact size, and the second fills it with their indices in ascending order. With heroes 0
        // and 2 active the result is {0, 2}; with none active it is empty. Every heroes entry must
        // be non-null, and initObjects creates all three.
        int count = 0;
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i].isVisible()) {
                count++;
            }
        }
        activePlayers = new byte[count];
        int j = 0;
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i].isVisible()) {
                activePlayers[j] = (byte) i;
                j++;
            }
        }
    }

    // ---- menu input handlers ----

    private void handleEquipKey(int key) {
        // Only tabIndex 0 is handled; any other value ignores the key.
        switch (tabIndex) {
            case 0:
                switch (key) {
                    case 8:
                        // Keys 8 and 4 move through activePlayers and stop at the ends instead of
                        // wrapping, so with two active heroes selectedBaseIndex stays within 0..1.
                        selectedBaseIndex = (selectedBaseIndex == activePlayers.length - 1)
                                ? activePlayers.length - 1 : selectedBaseIndex + 1;
                        break;
                    case 4:
                        selectedBaseIndex = (selectedBaseIndex == 0) ? 0 : selectedBaseIndex - 1;
                        break;
                    // Keys 1 and 2 move the equipment column, clamped to 0..3.
                    case 1:
                        selectedPlayer = (selectedPlayer == 0) ? 0 : selectedPlayer - 1;
                        break;
                    case 2:
                        selectedPlayer = (selectedPlayer == 3) ? 3 : selectedPlayer + 1;
                        break;
                    case 16:
                    case 4096:
                        // The hero number, not the position in activePlayers, becomes setSubMenu's
                        // index. With heroes {0, 2} active, position 1 passes index 2.
                        switch (activePlayers[selectedBaseIndex]) {
                            case 0:
                                setSubMenu(selectedPlayer, 0);
                                break;
                            case 1:
                                setSubMenu(selectedPlayer, 1);
                                break;
                            case 2:
                                setSubMenu(selectedPlayer, 2);
                                break;
                        }
                        cameraY = 13;
                        break;
                    case 8192:
                        // Back returns hero selection to the first entry and sets cameraY to 0,
                        // but keeps selectedPlayer.
                        selectedBaseIndex = 0;
                        cameraY = 0;
                        break;
                }
                break;
        }
    }

    /** Resets to 0 the hero attribute that the hero's glove names by its layer (0..3). */
    private static void resetGloveBonus(int hero) {
        switch (units[Enemy.equipGrid[hero][3]].getLayer()) {
            case 0:
                heroes[hero].setFacing((byte) 0);
                break;
            case 1:
                heroes[hero].setMoveState((byte) 0);
                break;
            case 2:
                heroes[hero].setActionPhase((byte) 0);
                break;
            case 3:
                heroes[hero].setAnimPhase((byte) 0);
                break;
        }
    }

    private void handleActionKey(int key) {
        // A two-entry menu for one item slot: entry 0 only sets cameraY to 11, and entry 1 takes
        // off the selected hero's item for the current shopMode.
        switch (key) {
            case 4:
                // Both keys wrap across the two entries: key 4 from 0 gives 1, and key 8 from 1
                // gives 0.
                actionMenuCursor = actionMenuCursor == 0 ? 1 : actionMenuCursor - 1;
                break;
            case 8:
                actionMenuCursor = actionMenuCursor == 1 ? 0 : actionMenuCursor + 1;
                break;
            case 16:
            case 4096:
                switch (actionMenuCursor) {
                    case 0:
                        cameraY = 11;
                        break;
                    case 1:
                        // shopMode selects the equipGrid column: mode 2 uses column 3, mode 3
                        // column 2, mode 4 column 1, and modes 5, 6 and 7 share column 0. A value
                        // of -1 in a column means nothing is equipped there.
                        switch (ShopScreen2.shopMode) {
                            case 2:
                                // For the glove column, the item's layer (0..3) names the hero
                                // attribute it set when equipped, and that same attribute is reset
                                // to 0 here.
                                if (Enemy.equipGrid[activePlayers[selectedBaseIndex]][3] != -1) {
                                    resetGloveBonus(activePlayers[selectedBaseIndex]);
                                    // updateSlotCount runs before the column is cleared because it
                                    // needs the equipped unit index. The unit is then hidden and
                                    // the column set to -1.
                                    Enemy.updateSlotCount(ShopScreen2.shopMode,
                                            Enemy.equipGrid[activePlayers[selectedBaseIndex]][3]);
                                    units[Enemy.equipGrid[activePlayers[selectedBaseIndex]][3]].setVisible(false);
                                    Enemy.equipGrid[activePlayers[selectedBaseIndex]][3] = -1;
                                }
                                break;
                            case 3:
                                if (Enemy.equipGrid[activePlayers[selectedBaseIndex]][2] != -1) {
                                    Enemy.updateSlotCount(ShopScreen2.shopMode,
                                            Enemy.equipGrid[activePlayers[selectedBaseIndex]][2]);
                                    units[Enemy.equipGrid[activePlayers[selectedBaseIndex]][2]].setVisible(false);
                                    Enemy.equipGrid[activePlayers[selectedBaseIndex]][2] = -1;
                                }
                                // setAgility(0) runs even when no armor was equipped, so the stat
                                // is zeroed either way. attackBonus and defenseBonus below follow
                                // the same pattern.
                                heroes[activePlayers[selectedBaseIndex]].setAgility(0);
                                break;
                            case 4:
                                if (Enemy.equipGrid[activePlayers[selectedBaseIndex]][1] != -1) {
                                    Enemy.updateSlotCount(ShopScreen2.shopMode,
                                            Enemy.equipGrid[activePlayers[selectedBaseIndex]][1]);
                                    units[Enemy.equipGrid[activePlayers[selectedBaseIndex]][1]].setVisible(false);
                                    Enemy.equipGrid[activePlayers[selectedBaseIndex]][1] = -1;
                                }
                                heroes[activePlayers[selectedBaseIndex]].spawnDelay = 0;
                                break;
                            case 5:
                            case 6:
                            case 7:
                                if (Enemy.equipGrid[activePlayers[selectedBaseIndex]][0] != -1) {
                                    Enemy.updateSlotCount(ShopScreen2.shopMode,
                                            Enemy.equipGrid[activePlayers[selectedBaseIndex]][0]);
                                    units[Enemy.equipGrid[activePlayers[selectedBaseIndex]][0]].setVisible(false);
                                    Enemy.equipGrid[activePlayers[selectedBaseIndex]][0] = -1;
                                }
                                heroes[activePlayers[selectedBaseIndex]].shield = 0;
                                break;
                        }
                        // Any unequip attempt ends with cameraY at 10, even if the column was
                        // already empty.
                        cameraY = 10;
                        break;
                }
                // The cursor returns to entry 0 after any confirm.
                actionMenuCursor = 0;
                break;
            case 8192:
                // Back hands cleanup to alignCameraY and then clears the cursor.
                alignCameraY();
                actionMenuCursor = 0;
                break;
        }
    }

    private void handleSkillKey(int key) {
        // Another wrapping two-entry menu. Entry 0 passes the current list and its cursor to
        // Enemy.useSlot, together with a pair of numbers that is fixed for each mode.
        switch (key) {
            case 4:
                skillMenuCursor = skillMenuCursor == 0 ? 1 : skillMenuCursor - 1;
                break;
            case 8:
                skillMenuCursor = skillMenuCursor == 1 ? 0 : skillMenuCursor + 1;
                break;
            case 16:
            case 4096:
                switch (skillMenuCursor) {
                    case 0:
                        switch (ShopScreen2.shopMode) {
                            case 3:
                                // cameraY changes to 11 only when useSlot returns true. On false
                                // the screen is kept, but skillMenuCursor is still reset below.
                                if (Enemy.useSlot(units, Enemy.armorSlots, gridRow, 6, 13)) {
                                    cameraY = 11;
                                }
                                break;
                            case 4:
                                if (Enemy.useSlot(units, Enemy.helmSlots, bodyCursor, 5, 11)) {
                                    cameraY = 11;
                                }
                                break;
                            case 5:
                                if (Enemy.useSlot(units, Enemy.bootSlots, equipRow, 2, 5)) {
                                    cameraY = 11;
                                }
                                break;
                            case 6:
                                if (Enemy.useSlot(units, Enemy.amuletSlots, itemRow, 3, 7)) {
                                    cameraY = 11;
                                }
                                break;
                            case 7:
                                if (Enemy.useSlot(units, Enemy.shieldSlots, bootIndex, 4, 9)) {
                                    cameraY = 11;
                                }
                                break;
                            case 2:
                                if (Enemy.useSlot(units, Enemy.gloveSlots, armorCursor, 7, 15)) {
                                    cameraY = 11;
                                }
                                break;
                        }
                        break;
                    case 1:
                        // Entry 1 and the back key both only set cameraY to 11.
                        cameraY = 11;
                        break;
                }
                skillMenuCursor = 0;
                break;
            case 8192:
                cameraY = 11;
                skillMenuCursor = 0;
                break;
        }
    }

    private void handleItemKey(int key) {
        // Confirming entry 0 equips the highlighted list item on the selected hero, using the same
        // steps in every mode. If the list is non-empty: remember the unit, take off any item
        // already in the hero's column, store the new unit index, apply its stat, and show it.
        // Finally the item is removed from the list and the list is recounted.
        switch (key) {
            case 4:
                itemMenuCursor = itemMenuCursor == 0 ? 1 : itemMenuCursor - 1;
                break;
            case 8:
                itemMenuCursor = itemMenuCursor == 1 ? 0 : itemMenuCursor + 1;
                break;
            case 16:
            case 4096:
                switch (itemMenuCursor) {
                    case 0:
                        switch (ShopScreen2.shopMode) {
                            case 2:
                                if (Enemy.gloveCount != 0) {
                                    // The unit is fetched before its list entry is overwritten
                                    // with -1, because the index is gone after that.
                                    EffectSlot item = units[Enemy.gloveSlots[armorCursor]];
                                    // Replacing an item resets the attribute the old glove set, as
                                    // removing it does, then hides the old unit and returns it
                                    // through updateSlotCount before the column is reused.
                                    if (Enemy.equipGrid[activePlayers[selectedBaseIndex]][3] != -1) {
                                        resetGloveBonus(activePlayers[selectedBaseIndex]);
                                        units[Enemy.equipGrid[activePlayers[selectedBaseIndex]][3]
                                            ].setVisible(false);
                                        Enemy.updateSlotCount(2,
                                                Enemy.equipGrid[activePlayers[selectedBaseIndex]][3]);
                                        Enemy.equipGrid[activePlayers[selectedBaseIndex]][3] = -1;
                                    }
                                    Enemy.equipGrid[activePlayers[selectedBaseIndex]][3] =
                                            Enemy.gloveSlots[armorCursor];
                                    // The new glove's layer picks the attribute and its cell index
                                    // becomes the value. For example, layer 1 with cell index 4
                                    // calls setMoveState(4).
                                    switch (units[Enemy.equipGrid[
                                            activePlayers[selectedBaseIndex]][3]].getLayer()) {
                                        case 0:
                                            heroes[activePlayers[selectedBaseIndex]].setFacing((byte)
                                                    units[Enemy.equipGrid[
                                                        activePlayers[selectedBaseIndex]][3]].getCellIndex());
                                            break;
                                        case 1:
                                            heroes[activePlayers[selectedBaseIndex]].setMoveState((byte)
                                                    units[Enemy.equipGrid[
                                                        activePlayers[selectedBaseIndex]][3]].getCellIndex());
                                            break;
                                        case 2:
                                            heroes[activePlayers[selectedBaseIndex]].setActionPhase((byte)
                                                    units[Enemy.equipGrid[
                                                        activePlayers[selectedBaseIndex]][3]].getCellIndex());
                                            break;
                                        case 3:
                                            heroes[activePlayers[selectedBaseIndex]].setAnimPhase((byte)
                                                    units[Enemy.equipGrid[
                                                        activePlayers[selectedBaseIndex]][3]].getCellIndex());
                                            break;
                                    }
                                    // The unit is shown after the column is written. The list
                                    // entry is then set to -1, removeSlot is called on the list,
                                    // and the count is taken again so gloveCount matches the list.
                                    item.setVisible(true);
                                    Enemy.gloveSlots[armorCursor] = -1;
                                    Enemy.removeSlot(units, Enemy.gloveSlots, armorCursor);
                                    Enemy.gloveCount = Enemy.countSlots(Enemy.gloveSlots);
                                    cameraY = 10;
                                }
                                break;
                            case 3:
                                if (Enemy.armorCount != 0) {
                                    EffectSlot item = units[Enemy.armorSlots[gridRow]];
                                    if (Enemy.equipGrid[activePlayers[selectedBaseIndex]][2] != -1) {
                                        units[Enemy.equipGrid[activePlayers[selectedBaseIndex]][2]
                                            ].setVisible(false);
                                        Enemy.updateSlotCount(3,
                                                Enemy.equipGrid[activePlayers[selectedBaseIndex]][2]);
                                        Enemy.equipGrid[activePlayers[selectedBaseIndex]][2] = -1;
                                    }
                                    Enemy.equipGrid[activePlayers[selectedBaseIndex]][2] =
                                            Enemy.armorSlots[gridRow];
                                    // Armor stores its getKind value as the hero's agility,
                                    // replacing the old value rather than adding to it.
                                    heroes[activePlayers[selectedBaseIndex]].setAgility(
                                            units[Enemy.equipGrid[
                                                activePlayers[selectedBaseIndex]][2]].getKind());
                                    item.setVisible(true);
                                    Enemy.armorSlots[gridRow] = -1;
                                    Enemy.removeSlot(units, Enemy.armorSlots, gridRow);
                                    Enemy.armorCount = Enemy.countSlots(Enemy.armorSlots);
                                    cameraY = 10;
                                }
                                break;
                            case 4:
                                if (Enemy.helmCount != 0) {
                                    EffectSlot item = units[Enemy.helmSlots[bodyCursor]];
                                    if (Enemy.equipGrid[activePlayers[selectedBaseIndex]][1] != -1) {
                                        units[Enemy.equipGrid[activePlayers[selectedBaseIndex]][1]
                                            ].setVisible(false);
                                        // attackBonus is zeroed only when an old helm is replaced.
                                        // With an empty column the new helm's layer is added on
                                        // top of the existing bonus.
                                        heroes[activePlayers[selectedBaseIndex]].spawnDelay = 0;
                                        Enemy.updateSlotCount(4,
                                                Enemy.equipGrid[activePlayers[selectedBaseIndex]][1]);
                                        Enemy.equipGrid[activePlayers[selectedBaseIndex]][1] = -1;
                                    }
                                    Enemy.equipGrid[activePlayers[selectedBaseIndex]][1] =
                                            Enemy.helmSlots[bodyCursor];
                                    heroes[activePlayers[selectedBaseIndex]].spawnDelay +=
                                            units[Enemy.equipGrid[
                                                activePlayers[selectedBaseIndex]][1]].getLayer();
                                    item.setVisible(true);
                                    Enemy.helmSlots[bodyCursor] = -1;
                                    Enemy.removeSlot(units, Enemy.helmSlots, bodyCursor);
                                    Enemy.helmCount = Enemy.countSlots(Enemy.helmSlots);
                                    cameraY = 10;
                                }
                                break;
                            case 5:
                                if (Enemy.bootCount != 0) {
                                    EffectSlot item = units[Enemy.bootSlots[equipRow]];
                                    if (Enemy.equipGrid[activePlayers[selectedBaseIndex]][0] != -1) {
                                        units[Enemy.equipGrid[activePlayers[selectedBaseIndex]][0]
                                            ].setVisible(false);
                                        // Modes 5, 6 and 7 change heroes[0], heroes[1] and
                                        // heroes[2] directly. Through handleEquipKey these modes
                                        // are reached only for hero 0, 1 and 2 respectively, so in
                                        // that path this is the selected hero.
                                        heroes[0].shield = 0;
                                        Enemy.updateSlotCount(5,
                                                Enemy.equipGrid[activePlayers[selectedBaseIndex]][0]);
                                        Enemy.equipGrid[activePlayers[selectedBaseIndex]][0] = -1;
                                    }
                                    Enemy.equipGrid[activePlayers[selectedBaseIndex]][0] =
                                            Enemy.bootSlots[equipRow];
                                    heroes[0].shield +=
                                            units[Enemy.equipGrid[activePlayers[selectedBaseIndex]][0]
                                                    ].getLayer();
                                    item.setVisible(true);
                                    Enemy.bootSlots[equipRow] = -1;
                                    Enemy.removeSlot(units, Enemy.bootSlots, equipRow);
                                    Enemy.bootCount = Enemy.countSlots(Enemy.bootSlots);
                                    cameraY = 10;
                                }
                                break;
                            case 6:
                                if (Enemy.amuletCount != 0) {
                                    EffectSlot item = units[Enemy.amuletSlots[itemRow]];
                                    if (Enemy.equipGrid[activePlayers[selectedBaseIndex]][0] != -1) {
                                        units[Enemy.equipGrid[activePlayers[selectedBaseIndex]][0]
                                            ].setVisible(false);
                                        heroes[1].shield = 0;
                                        Enemy.updateSlotCount(6,
                                                Enemy.equipGrid[activePlayers[selectedBaseIndex]][0]);
                                        Enemy.equipGrid[activePlayers[selectedBaseIndex]][0] = -1;
                                    }
                                    Enemy.equipGrid[activePlayers[selectedBaseIndex]][0] =
                                            Enemy.amuletSlots[itemRow];
                                    heroes[1].shield +=
                                            units[Enemy.equipGrid[activePlayers[selectedBaseIndex]][0]
                                                    ].getLayer();
                                    item.setVisible(true);
                                    Enemy.amuletSlots[itemRow] = -1;
                                    Enemy.removeSlot(units, Enemy.amuletSlots, itemRow);
                                    Enemy.amuletCount = Enemy.countSlots(Enemy.amuletSlots);
                                    cameraY = 10;
                                }
                                break;
                            case 7:
                                if (Enemy.shieldCount != 0) {
                                    EffectSlot item = units[Enemy.shieldSlots[bootIndex]];
                                    if (Enemy.equipGrid[activePlayers[selectedBaseIndex]][0] != -1) {
                                        units[Enemy.equipGrid[activePlayers[selectedBaseIndex]][0]
                                            ].setVisible(false);
                                        heroes[2].shield = 0;
                                        Enemy.updateSlotCount(7,
                                                Enemy.equipGrid[activePlayers[selectedBaseIndex]][0]);
                                        Enemy.equipGrid[activePlayers[selectedBaseIndex]][0] = -1;
                                    }
                                    Enemy.equipGrid[activePlayers[selectedBaseIndex]][0] =
                                            Enemy.shieldSlots[bootIndex];
                                    heroes[2].shield +=
                                            units[Enemy.equipGrid[activePlayers[selectedBaseIndex]][0]
                                                    ].getLayer();
                                    item.setVisible(true);
                                    Enemy.shieldSlots[bootIndex] = -1;
                                    Enemy.removeSlot(units, Enemy.shieldSlots, bootIndex);
                                    Enemy.shieldCount = Enemy.countSlots(Enemy.shieldSlots);
                                    cameraY = 10;
                                }
                                break;
                        }
                        break;
                    // Entry 1 sets cameraY to 22. Unlike the other two-entry menus, itemMenuCursor
                    // is not reset after confirm.
                    case 1:
                        cameraY = 22;
                        break;
                }
                break;
            case 8192:
                // Back sets cameraY to 11 and keeps the cursor.
                cameraY = 11;
                break;
        }
    }

    /**
     * Recounts the item list of the open equipment slot and passes the key
     * to that list's handler.
     */
    private void handleSlotKey(int key) {
        // Counts are recomputed from their lists before dispatch, so the handler sees the current
        // length after an equip or unequip changed it. Mode 3 is paired with armor, 4 with helms,
        // 5 with boots, 6 with amulets, 7 with shields and 2 with gloves. Each list goes to a
        // two-argument handler that takes the key and that count.
        switch (ShopScreen2.shopMode) {
            case 3:
                Enemy.armorCount = Enemy.countSlots(Enemy.armorSlots);
                handleBattleKey(key, Enemy.armorCount);
                break;
            case 4:
                Enemy.helmCount = Enemy.countSlots(Enemy.helmSlots);
                handleHelmListKey(key, Enemy.helmCount);
                break;
            case 5:
                Enemy.bootCount = Enemy.countSlots(Enemy.bootSlots);
                handleBootListKey(key, Enemy.bootCount);
                break;
            case 6:
                Enemy.amuletCount = Enemy.countSlots(Enemy.amuletSlots);
                handleAmuletListKey(key, Enemy.amuletCount);
                break;
            case 7:
                Enemy.shieldCount = Enemy.countSlots(Enemy.shieldSlots);
                handleStatusKey(key, Enemy.shieldCount);
                break;
            case 2:
                Enemy.gloveCount = Enemy.countSlots(Enemy.gloveSlots);
                handleSlotKey(key, Enemy.gloveCount);
                break;
        }
    }
    /** Frees the old scene and loads the resources of the next one. */
    static void loadSceneResources() {
        // phase records how far loading got, and the catch prints it so a failure can be traced to
        // a step. The value 5 is written before both loadImages and playMapMusic.
        int phase = 0;
        try {
            // All scene references are dropped before System.gc, so the old scene's objects can be
            // reclaimed before new data arrives.
            monsters = null;
            dialogs = null;
            mapLoader = null;
            projectiles = null;
            items = null;
            currentRow = null;
            GameData.cartoonTrack = null;
            GameData.sequenceData = null;
            clearObjects();
            // Fresh action slots (a slot, once set, never turns inactive) where loadSceneObjects
            // sets them again: outside a cartoon.
            if (gameState != 10) {
                for (int i = 0; i < actionSlots.length; i++) {
                    actionSlots[i] = new Sprite();
                }
            }
            // The cache is cleared only for sceneType 73 or 74, or when Walker.cartoonIndex is 34.
            if (GameData.sceneId == 73 || Walker.cartoonIndex == 34 || GameData.sceneId == 74) {
                GameData.clearCache();
            }
            System.gc();
            // The steps run in a fixed order: data set 4, scene objects, asset reload, data sets 0
            // to 2, tables, images, sounds, then the HUD fade. An exception stops the sequence at
            // that step, and the remaining steps are skipped.
            DataLoader.loadData(4);
            phase = 1;
            loadSceneObjects();
            phase = 2;
            assets.reloadAssets();
            phase = 3;
            DataLoader.loadData(0);
            DataLoader.loadData(1);
            DataLoader.loadData(2);
            phase = 4;
            GameData.loadTables();
            phase = 5;
            assets.loadImages();
            phase = 5;
            assets.playMapMusic();
            phase = 6;
            // startFade(0) is reached only if every earlier step finished without an exception.
            hud.startFade(0);
        } catch (Exception e) {
            System.out.println(" load scene res : " + e + " bug :" + phase);
        }
    }
    static int countReadyPlayers() {
        // Counts heroes whose isDead returns true, so the result is between 0 and 3.
        int count = 0;
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i].isDead()) {
                count++;
            }
        }
        return count;
    }

    public static void initGame() {
        // Creates the shared singletons first, then the object pools, then loads string arrays 7
        // and 8. resetGameData runs last, after heroes and units already exist.
        player = new Enemy();
        assets = new GameData();
        playerData = new ShopScreen2();
        resources = new Combat();
        inputHandler = new ShopScreen();
        initObjects();
        DataLoader.loadStringArrays(7);
        DataLoader.loadStringArrays(8);
        paused = false;
        // Loading always starts from save slot 0.
        GameData.saveSlot = 0;
        GameData.resetGameData();
    }

    static void initObjects() {
        // A single loop over units fills every pool, and each guard stops at that array's own
        // length. units has 30 entries, the longest array here, so heroes gets 3 entries, effects2
        // 20, effects 12, equipment 15, flags 16 and both HUD arrays 3. An array longer than 30
        // would be left partly filled.
        for (int j = 0; j < units.length; j++) {
            if (j < heroes.length) {
                heroes[j] = new Monster();
                // Every hero starts at level 1 and skill level 1.
                heroes[j].level2 = 1;
                heroes[j].skillLevel = 1;
                System.out.println("newObjectInit player[" + j + "] = " +
                        heroes[j].level2 + " ma " + heroes[j].skillLevel);
                playerViews[j] = new BattleUnit();
            }
            units[j] = new EffectSlot();
            if (j < effects2.length) {
                effects2[j] = new EffectSlot();
            }
            if (j < effects.length) {
                effects[j] = new Door();
            }
            if (j < equipment.length) {
                equipment[j] = new EffectSlot();
            }
            if (j < hudSlots.length) {
                hudSlots[j] = new FlashEffect();
            }
            if (j < Sprite.buffer.length) {
                Sprite.buffer[j] = 0;
            }
            if (j < flags.length) {
                flags[j] = 0;
            }
            if (j < playerHuds.length) {
                playerHuds[j] = new FlashEffect();
            }
            if (j < actionSlots.length) {
                actionSlots[j] = new Sprite();
            }
            if (j < Combat.effects.length) {
                Combat.effects[j] = new Bullet();
            }
        }
    }
    static int findFreeHudSlot() {
        // Returns the first stopped slot, so lower indices are reused first; returns -1 while all
        // three are running.
        for (int i = 0; i < hudSlots.length; i++) {
            if (hudSlots[i].isStopped()) {
                return i;
            }
        }
        return -1;
    }

    static void paintHuds(Graphics g) {
        // Running effects are painted in index order, so a higher slot is drawn over a lower one.
        for (int i = 0; i < hudSlots.length; i++) {
            if (!hudSlots[i].isStopped()) {
                hudSlots[i].paintFrames(g);
            }
        }
    }

    /** Places the active heroes and sets up the enemies for a fight. */
    static void loadFightResources() {
        short[] origins;
        // These resets come before the try, so they take effect even if the rest of the load
        // fails.
        Combat.resetFloatText();
        resetCounters();
        turnCount = 0;
        idleTimer = 0;
        Combat.selectedSkill = -1;
        Combat.selectedCard = -1;
        try {
            // activePlayers is rebuilt first, so the fight's menus index the current party.
            updateActivePlayers();
            for (int i = 0; i < heroes.length; i++) {
                if (heroes[i].isVisible()) {
                    // Fixed start points: hero 0 at (58,155), hero 1 at (32,130) and hero 2 at
                    // (32,180).
                    if (i == 0) {
                        heroes[i].resetAt(58, 155);
                    } else if (i == 1) {
                        heroes[i].resetAt(32, 130);
                    } else {
                        heroes[i].resetAt(32, 180);
                    }
                    playerSlotMap[i] = (byte) i;
                    heroes[i].setEnergy(0);
                    heroes[i].clearEffects();
                    // The HUD is placed 35 left of and 26 above the hero position read after
                    // clampPosition. If hero 0 stays at (58,155), its HUD goes to (23,129).
                    playerHuds[i].initFlash(heroes[i].getTileRow() - 35, heroes[i].getOffsetY() - 26, i);
                } else {
                    // Inactive heroes are mapped to -1.
                    playerSlotMap[i] = -1;
                }
                // slotOrder is reset to 0, 1, 2 for all three heroes, active or not.
                GameData.rowPositions[i] = (byte) i;
            }
            // Flat x,y pairs, where view i reads indices i*2 and i*2+1: (210,157), (210,132) and
            // (210,182).
            origins = new short[]{210, 157, 210, 132, 210, 182};
            for (int i = 0; i < partyCount; i++) {
                // Stage indices above 26 use that stage's own scene row for every view. Otherwise
                // each view draws its own random map from fightTables[fightTypeIndex], so two
                // views can end up with different maps.
                if (stageIndex2 > 26) {
                    playerViews[i].init(GameData.sceneTable[stageIndex2], i, origins[i * 2], origins[i * 2 + 1], stageIndex2);
                    // Columns 9 and 10 of the scene row give the map origin. Because this runs
                    // once per view, the last view's row is the one that sticks.
                    GameData.setMapOrigin(GameData.sceneTable[stageIndex2][9], GameData.sceneTable[stageIndex2][10]);
                } else {
                    // randomIndex gets 0 and the row's last index as its bounds; a 4-entry row
                    // gives bounds 0 and 3.
                    byte mapIndex = GameData.fightTables[fightTypeIndex][
                            GameData.randomInt(0, GameData.fightTables[fightTypeIndex].length - 1)];
                    playerViews[i].init(GameData.sceneTable[mapIndex], i, origins[i * 2], origins[i * 2 + 1], mapIndex);
                    GameData.setMapOrigin(GameData.sceneTable[mapIndex][9], GameData.sceneTable[mapIndex][10]);
                }
            }
            // finishLoad runs only if every view initialised without an exception.
            GameData.finishLoad();
        } catch (Exception e) {
            System.out.println(" load fight res err : " + e);
        }
    }
/*
 * Builds each scene from a script, tests the player's rectangle against the scene's objects, and
 * draws the dialog, the floating damage numbers and the portrait frames. loadSceneObjects reads
 * sceneScript one record at a time and gives each record, chosen by its first value, to the first
 * free slot of a static pool, creating some pools on first use. The findFree* helpers supply those
 * slots, and the hit* and checkHits methods scan the same pools. enterCartoon clears the scene and
 * sets gameState to 10 before the next load, and that value limits which record types are
 * loaded. All fields are static, so every method shares one game state.
 */
/**
 * Every field and most methods are static, so all instances read and change the same state.
 */

    static int sceneTick;
    public static int currentMap;
    static String dialogText;
    /**
     * handleDialogKey uses this as the number of dialogLines entries shown per page, with
     * dialogLength as the total count and dialogLine as the entry reached.
     * Used as the number of wrapped lines shown per page, despite its name.
     */
    static int charsPerLine;
    /**
     * dialogLine indexes dialogLines for the line being revealed, and dialogCaretPos counts how
     * many of its characters are shown.
     */
    static int dialogLine = 0;
    static boolean dialogDone;
    /**
     * Count of wrapped lines; zero means the current text has not been wrapped yet.
     */
    static int dialogLength;
    /**
     * wrapText fills this from index 0 upward, with room for 20 lines.
     */
    static String[] dialogLines = new String[20];
    /**
     * damageStep advances once every four drawDamage calls, and the number stays on screen while
     * damageStep is below 5.
     */
    static int damageTick;
    static int damageStep;
    static int damageY;
    static int damageValue;
    static boolean showDamage;
    /** Set to 5 by Enemy when a hazard hurts the player on the map; no live code reads it. */
    static int battleAction;

    /**
     * sceneScript must be set first. In gameState 10 the record types 1, 2 and 5 to 9 are
     * skipped, and type 0 is skipped except for cartoonIndex 36. A full pool drops its record
     * without any error.
     */
    static void loadSceneObjects() {
        // Several branches set this marker so that the caught-exception message names the failing
        // record type; types 6 to 9 and 12 leave it unchanged.
        int step = 0;	// progress marker for the error log

        try {
            // Runs first, so that restored actors take the low slots of actorGroups before the
            // script's own actors are placed.
            loadCartoonActors();
            for (int i = 0; i < sceneScript.length; i++) {
                short[] obj = sceneScript[i];
                switch (obj[0]) {
                    case 0: {
                        step = 1;
                        // In state 10 the actors come from loadCartoonActors; script actors are
                        // added on top of them only for cartoon 36.
                        if (gameState == 10 && Walker.cartoonIndex != 36) {
                            break;
                        }
                        int index = findFreeActor(0);
                        // A record whose third value is 7 is placed only while cartoonIndex is 23
                        // or 24.
                        if (index > -1 && (obj[2] != 7 || (Walker.cartoonIndex >= 23 && Walker.cartoonIndex <= 24))) {
                            actorGroups[0][index].initFromData(obj);
                        }
                        break;
                    }
                    case 1:
                        step = 2;
                        if (gameState != 10) {
                            int index = findFreeActor(1);
                            if (index > -1) {
                                actorGroups[1][index].initFromSpawn(obj);
                            }
                        }
                        break;
                    case 2:
                        step = 3;
                        if (gameState != 10) {
                            int index = findFreeCartoonSlot();
                            if (index > -1) {
                                actionSlots[index].init(obj);
                            }
                        }
                        break;
                    case 3:
                        step = 4;
                        // The record is copied without its type value; for example, {3, 5, 9}
                        // becomes the track {5, 9}.
                        GameData.cartoonTrack = new short[obj.length - 1];
                        System.arraycopy(obj, 1, GameData.cartoonTrack, 0, obj.length - 1);
                        break;
                    case 4:
                        step = 5;
                        GameData.sequenceData = new short[obj.length - 1];
                        System.arraycopy(obj, 1, GameData.sequenceData, 0, obj.length - 1);
                        break;
                    case 5:
                        step = 6;
                        if (gameState != 10) {
                            int pos = findFreeCartoonSlot();
                            if (pos > -1) {
                                actionSlots[pos].reset(obj);
                            }
                        }
                        break;
                    case 6:
                        if (gameState != 10) {
                            if (mapLoader == null) {
                                mapLoader = new TrapTile();
                            }
                            mapLoader.setData(obj);
                        }
                        break;
                    case 7:
                        // A nonzero TrapObject.stateBuf entry, indexed by the record's second
                        // value, means checkHits has already used this box, so the box is not
                        // rebuilt when the scene loads again.
                        if (gameState != 10 && TrapObject.stateBuf[obj[1]] == 0) {
                            activeBox = new TrapObject();
                            activeBox.setData(obj);
                        }
                        break;
                    case 8:
                        // The follow-up box is built only while activeBox is non-null, because
                        // checkHits reads activeBox.id when nextBox is touched.
                        if (gameState != 10 && activeBox != null && TrapObject.stateBuf[obj[1]] == 0) {
                            nextBox = new TrapObject();
                            nextBox.initSimple(obj);
                        }
                        break;
                    case 9:
                        if (gameState != 10 && TrapObject.stateBuf[obj[1]] == 0) {
                            activeBox = new TrapObject();
                            activeBox.initSized(obj);
                        }
                        break;
                    case 10: {
                        step = 12;
                        if (monsters == null) {
                            monsters = new Monster2[10];
                            for (int idx = 0; idx < monsters.length; idx++) {
                                monsters[idx] = new Monster2();
                            }
                        }
                        int pos = findFreeTrap();
                        if (pos > -1) {
                            monsters[pos].setData(obj);
                        }
                        break;
                    }
                    case 11: {
                        step = 13;
                        if (dialogs == null) {
                            dialogs = new PatrolEnemy[4];
                            for (int index = 0; index < dialogs.length; index++) {
                                dialogs[index] = new PatrolEnemy();
                            }
                        }

                        // Any record whose second value is not 4 overwrites slot 0. Type 4 records
                        // take the first free slot from 1 upward, and checkHits treats these as
                        // entries that deal damage on contact.
                        if (obj[1] != 4) {
                            dialogs[0].setData(obj);
                            break;
                        }
                        int pos = findFreeEnemy();
                        if (pos > -1) {
                            dialogs[pos].setData(obj);
                        }
                        break;
                    }
                    case 12: {
                        if (items == null) {
                            items = new AnimatedSprite[5];
                            for (int idx = 0; idx < items.length; idx++) {
                                items[idx] = new AnimatedSprite();
                            }
                        }
                        int index = findFreeItem();
                        if (index != -1) {
                            // In scene 5, items are placed only while skipCartoon is false.
                            if (GameData.sceneId == 5) {
                                if (!skipCartoon) {
                                    items[index].setData(obj);
                                }
                            } else {
                                items[index].setData(obj);
                            }
                        }
                        break;
                    }
                    case 13: {
                        step = 20;
                        if (projectiles == null) {
                            projectiles = new Actor[2];
                            for (int idx = 0; idx < projectiles.length; idx++) {
                                projectiles[idx] = new Actor();
                            }
                        }
                        int idx = findFreeProjectile();
                        if (idx != -1) {
                            projectiles[idx].setData(obj);
                        }
                        break;
                    }
                    case 14: {
                        step = 20;
                        // The type value is dropped, and each following triple becomes
                        // initAt(second, third, first). For example, {14, a, b, c, d, e, f} gives
                        // initAt(b, c, a) and initAt(e, f, d).
                        short[] anim = new short[obj.length - 1];
                        System.arraycopy(obj, 1, anim, 0, anim.length);

                        // Replaces any earlier row with new walkers, one per complete triple; one
                        // or two leftover shorts are ignored by the integer division.
                        currentRow = new Walker[anim.length / 3];

                        for (int er = 0; er < anim.length / 3; er++) {
                            currentRow[er] = new Walker();
                        }

                        step = 21;
                        // each entry is three shorts
                        for (int idy = 0; idy < anim.length / 3; idy++) {
                            int idk = findFreeSceneEffect();
                            if (idk != -1) {
                                currentRow[idk].initAt(anim[3 * idy + 1], anim[3 * idy + 2], anim[3 * idy]);
                            }
                        }

                        anim = null;
                        System.gc();
                        break;
                    }
                    default:
                        break;
                }
            }
            // Reached only if no record threw; after a failure the loop stops at that record and
            // sceneScript stays set.
            sceneScript = null;
        } catch (Exception er) {
            System.out.println("loadSceneObj :" + er + "  bug :" + step);
        }
    }
    
    /**
     * Acts only in gameState 10. It restores actors from Walker.mapTiles[cartoonIndex], a flat
     * array read in groups of six shorts, so an 18-short row yields three actors.
     */
    static void loadCartoonActors() {
        try {
            if (gameState == 10) {
                short[] anim;
                if (Walker.mapTiles[Walker.cartoonIndex] != null) {
                    int lengthx = Walker.mapTiles[Walker.cartoonIndex].length / 6;
                    int pos = -1;
                    for (int idy = 0; idy < lengthx; idy++) {
                        anim = new short[6];
                        for (short idx = 0; idx < anim.length; idx++) {
                            anim[idx] = Walker.mapTiles[Walker.cartoonIndex][idx + idy * 6];
                        }
                        // The first value of each group selects the actorGroups row, so it must be
                        // 0 or 1. Any other value throws, and the catch below skips the remaining
                        // groups.
                        pos = findFreeActor(anim[0]);
                        if (pos != -1) {
                            actorGroups[anim[0]][pos].restoreState(anim);
                        }

                    }
                }
                // Cartoon 36 loads tracks 0, 1 and 2, and only then calls finishCartoonLoad.
                if (Walker.cartoonIndex == 36) {
                    GameData.loadKind(0);
                    GameData.loadKind(1);
                    GameData.loadKind(2);
                    GameData.clearCache();
                }
            }
            System.gc();
        } catch (Exception er) {
            System.out.println(" load cartoon actor er : " + er);
        }
    }

    /**
     * Hides every visible actor in both pools and zeroes its stepDelay, then clears the scene
     * counters and stops dialogBox.
     */
    static void resetScene() {
        for (int sz = 0; sz < actorGroups.length; sz++) {
            for (int idx = 0; idx < actorGroups[sz].length; idx++) {
                if (actorGroups[sz][idx] == null) {
                    return;
                }
                if (actorGroups[sz][idx].isVisible()) {
                    actorGroups[sz][idx].stepDelay = 0;
                    actorGroups[sz][idx].setVisible(false);
                }
            }
        }
        // When called from enterCartoon, this runs before cartoonIndex is updated, so the test
        // uses the index of the cartoon being left.
        if (Walker.cartoonIndex == 0) {
            GameData.cartoonCache = null;
        }
        Walker.camFollow = false;
        idleTimer = 0;
        effectCount = 0;
        effectTimer = 0;
        flashTimer = 0;
        hitCount = 0;
        fadeHeight = 0;
        dialogBox.stop();
        animTick = 0;
        initialOffset = -36;
        initialOffset = 0;
    }

    /**
     * Drops the walkers of the previous scene or cartoon (fresh ones in both actor groups) and the
     * screen fade. The action slots stay: handleInput reads the pressed one after enterCartoon.
     */
    static void clearObjects() {
        resetFade();
        for (int g = 0; g < actorGroups.length; g++) {
            for (int i = 0; i < actorGroups[g].length; i++) {
                actorGroups[g][i] = new Walker();
            }
        }
    }

    /**
     * Order matters: the scene is reset and cleared before cartoonIndex changes, and gameState
     * becomes 10 before setScreen2. The cartoonTable row supplies the scene id at [0], the
     * position at [1] and [2], the facing at [3] and the step delay at [8].
     */
    static void enterCartoon(int index) {
        int step = 0;
        try {
            resetScene();
            clearObjects();
            Walker.cartoonIndex = index;
            step = 1;
            if (index == 0) {
                // Cartoon 0 resets the first hero, and cartoon 36 disables the player before the
                // rest of the setup.
                heroes[0].setDefaults();
            } else if (index == 36) {
                player.hasTrack = false;
            }
            step = 2;
            GameData.sceneId = Walker.cartoonTable[index][0];
            step = 3;
            player.setPosition(Walker.cartoonTable[index][1], Walker.cartoonTable[index][2]);
            step = 4;
            player.setFacing(Walker.cartoonTable[index][3]);
            player.stepDelay = 0;
            player.direction = player.nextState = 1;
            step = 5;
            player.setStepDelay(Walker.cartoonTable[index][8]);
            gameState = 10;
            step = 6;
            setScreen2(4);
        } catch (Exception er) {
            System.out.println(" enter cartoon er : " + er + " bug :" + step);
        }
    }
 
    /**
     * Reads the cartoonTable row with a different layout from enterCartoon: position at [0] and
     * [1], facing at [2] and step delay at [3]. It clears neither the scene nor the objects, and
     * it sets screenId to 4.
     */
    static void enterSpeCartoon(int index) {
        Walker.cartoonIndex = index;
        player.setPosition(Walker.cartoonTable[index][0], Walker.cartoonTable[index][1]);
        player.setFacing(Walker.cartoonTable[index][2]);

        // The camera origin is placed 120 pixels left of and above the player before the player
        // takes a step.
        GameData.cameraX = player.tileRow - 120;
        GameData.cameraY = player.offsetY - 120;

        player.advance();

        short[] obj = {1720, 230, 2, 208};
        actorGroups[0][0].applyPose(obj);

        player.stepDelay = 0;
        player.direction = player.nextState = 1;
        player.setStepDelay(Walker.cartoonTable[index][3]);

        System.out.println("enter speCartoon");
        gameState = 10;
        screenId = 4;
    }

    /**
     * Each findFree helper returns the index of the first slot whose object is hidden, or -1 when
     * every slot is in use.
     */
    static int findFreeItem() {
        for (int idx = 0; idx < items.length; idx++) {
            if (!items[idx].isVisible()) {
                return idx;
            }
        }
        return -1;
    }

    static int findFreeProjectile() {
        for (int idx = 0; idx < projectiles.length; idx++) {
            if (!projectiles[idx].isVisible()) {
                return idx;
            }
        }
        return -1;
    }

    static int findFreeEnemy() {
        // Starts at 1 because slot 0 is kept for records whose second value is not 4.
        for (int idx = 1; idx < dialogs.length; idx++) {
            if (!dialogs[idx].isVisible()) {
                return idx;
            }
        }
        return -1;
    }

    static int findFreeTrap() {
        try {
            for (int idx = 0; idx < monsters.length; idx++) {
                if (!monsters[idx].isVisible()) {
                    return idx;
                }
            }
            return -1;
        } catch (Exception er) {
            System.out.println(" get Hurt trap obj er:" + er);
            return 0;
        }
    }

    static int findFreeActor(int type) {
        for (int idx = 0; idx < actorGroups[type].length; idx++) {
            if (!actorGroups[type][idx].isVisible()) {
                return idx;
            }
        }
        return -1;
    }

    static int findFreeSceneEffect() {
        // Returns -1 while no type 14 record has built currentRow.
        if (currentRow != null) {
            for (int idx = 0; idx < currentRow.length; idx++) {
                if (!currentRow[idx].isVisible()) {
                    return idx;
                }
            }
        }
        return -1;
    }

    static int findFreeCartoonSlot() {
        for (int idx = 0; idx < actionSlots.length; idx++) {
            if (!actionSlots[idx].isActive()) {
                return idx;
            }
        }
        return -1;
    }

    /**
     * Returns the slot object itself rather than its index, or null when none qualifies.
     */
    static CartoonSprite findFreeSlot(CartoonSprite[] obj) {
        for (int idx = 0; idx < obj.length; idx++) {
            if (!obj[idx].isVisible()) {
                return obj[idx];
            }
        }
        return null;
    }

    /**
     * Skips hidden actors and those whose direction is 2, and returns the first remaining actor
     * that overlaps the rectangle. Actors checked before the match that do not overlap get
     * inContact cleared; those after it keep their flag.
     */
    static int hitActor(int[] obj, int type) {
        for (int idx = 0; idx < actorGroups[type].length; idx++) {
            if (actorGroups[type][idx].isVisible() && actorGroups[type][idx].direction != 2) {
                if (actorGroups[type][idx].collidesWith(obj)) {
                    return idx;
                } else {
                    actorGroups[type][idx].demoMode = false;
                }
            }
        }
        return -1;
    }

    static int hitCartoonSlot(int[] obj) {
        for (int m = 0; m < actionSlots.length; m++) {
            if (actionSlots[m].isActive()) {
                if (actionSlots[m].collidesWith(obj)) {
                    return m;
                }
            }
        }
        return -1;
    }

    static int hitItem(int[] obj) {
        if (items == null) {
            return -1;
        }

        for (int m = 0; m < items.length; m++) {

            // Items with an owner of 0 or more are skipped, so only unowned items can be hit.
            if (items[m].isVisible() && items[m].getType() < 0) {
                if (items[m].overlaps(obj[0], obj[1], obj[2], obj[3])) {
                    return m;
                }
            }
        }
        return -1;
    }

    static boolean hitTrigger(int[] obj) {
        // Passes the first four values of obj to overlaps, as hitActiveBox and hitItem do.
        if (mapLoader != null && mapLoader.isVisible()) {
            if (mapLoader.overlaps(obj[0], obj[1], obj[2], obj[3])) {
                return true;
            }
        }
        return false;
    }

    static boolean hitActiveBox(int[] obj) {
        if (activeBox != null && activeBox.isVisible()) {
            if (activeBox.overlaps(obj[0], obj[1], obj[2], obj[3])) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Draws a number from a strip of 11 glyphs: the digits 0-9 followed by '-'.
     */
    public final static void drawNumber(Graphics g, Image digimg, String oword, int dstX, int dstY) {
        // Each glyph is one eleventh of the strip's width; for example, a 110-pixel strip gives
        // 10-pixel cells.
        final int w = (digimg.getWidth() / 11);
        final int h = digimg.getHeight();
        int chr;
        for (int i = 0; i < oword.length(); i++) {
            switch (oword.charAt(i)) {
                case '/':
                case '+':
                case '*':
                    // '/', '+' and '*' all draw the glyph in cell 0.
                    chr = 0;
                    break;
                case '-':
                    chr = 10;
                    break;
                default:
                    // Any other character uses its distance from '0' as the cell number.
                    chr = oword.charAt(i) - '0';
                    break;
            }
            // Clips to the character's cell and draws the whole strip shifted left by chr cells,
            // so only the wanted glyph shows. For example, with w 10, a '3' at i 1 clips from
            // dstX+10 and draws the strip at dstX-20.
            g.setClip(dstX + i * w, dstY, w, h);
            g.drawImage(digimg, dstX + i * w - chr * w, dstY, Graphics.TOP | Graphics.LEFT);
        }
        // Resets the clip to a fixed 240 by 240 area, not to the clip that was set before the
        // call.
        g.setClip(0, 0, 240, 240);
    }
    /** 伤害值战斗下在人物头上飘 */
    public static void drawDamage(Graphics g) {
        if (showDamage) {
            if (++damageTick % 4 == 0) {
                damageStep++;
            }

            if (damageStep < 5) {
                // The value is negated, so a positive damageValue is drawn starting with the '-'
                // glyph.
                String number = String.valueOf(-damageValue);
                // Half the width at 9 pixels per glyph, used to centre the number on damageX; for
                // example, "-12" gives 27 >> 1 = 13.
                int len = number.length() * 9 >> 1;
                // Starts 39 pixels above damageY and rises 14 pixels per step.
                drawNumber(g, GameData.digitImage, String.valueOf(-damageValue), damageX - len, damageY - 30 - damageStep * 7 * 2 - 9);
            } else {
                showDamage = false;
                damageTick = 0;
                damageStep = 0;
                damageValue = 0;
            }

        }
    }

    //检测碰撞
    static void checkHits(int[] obj) {

        if (nextBox != null && nextBox.isVisible()) {
            // Acts only while activeBox's stateBuf entry is 0. Setting that entry to 1 fires this
            // once and stops loadSceneObjects from rebuilding the box later.
            if (nextBox.overlaps(obj[0], obj[1], obj[2], obj[3]) && TrapObject.stateBuf[activeBox.spriteId] == 0) {
                player.setStatus((byte) 1);
                TrapObject.stateBuf[activeBox.spriteId] = 1;
                nextBox.setDirection((byte) 1);
                startCharacter(activeBox.getTileRow(), activeBox.getOffsetY());
            }
        }

        if (projectiles != null) {
            for (int idx = 0; idx < projectiles.length; idx++) {
                if (projectiles[idx].isVisible()) {

                    if (projectiles[idx].collidesWith(obj)) {
                        // In state 0 a touched projectile triggers an effect, moves 160 back along
                        // y, resets its step and switches to state 1. Only state 2 deals damage,
                        // and state 1 is harmless.
                        if (projectiles[idx].getDirection() == 0) {
                            setShake(0, 1, 0, 2, 2);
                            projectiles[idx].setOffsetY(projectiles[idx].getOffsetY() - 160);
                            projectiles[idx].setStepDelay(0);
                            projectiles[idx].setDirection((byte) 1);
                        } else if (projectiles[idx].getDirection() == 2 && cooldown == 0) {
                            Combat.curtainActive = true;
                            cooldown = 30;
                            damageValue = projectiles[idx].getLevel();
                            player.setStatus((byte) 6);

                        }
                    }
                }
            }
        }
        if (monsters != null) {
            for (int idx = 0; idx < monsters.length; idx++) {
                if (monsters[idx].isVisible()) {
                    if (monsters[idx].collidesWith(obj)) {
                        switch (monsters[idx].getType()) {
                            case 0:
                            case 1:
                            case 2:
                                // Monster types 0 to 2 hurt only when isReady is true; all other
                                // types hurt on any contact.
                                if (monsters[idx].isReady() && cooldown == 0) {
                                    Combat.curtainActive = true;
                                    cooldown = 30;
                                    damageValue = monsters[idx].getValue();
                                    player.setStatus((byte) 6);
                                }
                                break;
                            default:
                                if (cooldown == 0) {
                                    Combat.curtainActive = true;
                                    cooldown = 30;
                                    damageValue = monsters[idx].getValue();
                                    player.setStatus((byte) 6);
                                }
                                break;
                        }
                    }
                }
            }
        }
        if (dialogs != null) {
            for (int idx = 0; idx < dialogs.length; idx++) {
                // Only type 4 entries deal damage, under the same cooldown rule as monsters.
                if (dialogs[idx].getType() == 4) {
                    if (dialogs[idx].isVisible()) {
                        if (dialogs[idx].collidesWith(obj)) {
                            if (cooldown == 0) {
                                Combat.curtainActive = true;
                                cooldown = 30;
                                damageValue = dialogs[idx].getLevel();
                                player.setStatus((byte) 6);
                            }
                        }

                    }
                } else {
                    dialogs[0].setDone(checkCollision(dialogs[0].getTileRow(), dialogs[0].getOffsetY(),
                            dialogs[0].getWidth(), dialogs[0].getHeight(), false));
                }
            }
        }
    }

    /**
     * Tests whether the player is on the side of the target actor given by player.animTick (0 to
     * 3) and overlaps it along the other axis. With set true, it turns the actor by setting
     * frameCount and animTick to 1, 0, 3 or 2. When no case matches, the actor's idleTimer becomes
     * -1 and the result is false.
     */
    public static boolean checkBoxCollision(boolean set) {
        if (Enemy.targetIndex != -1) {
            Walker TileObj = actorGroups[0][Enemy.targetIndex];
            // Left edges come from the centre x minus half the width; for example, tileRow 100
            // with width 20 gives 90.
            int pleft = player.tileRow - (player.width >> 1);
            int tleft = TileObj.tileRow - (TileObj.width >> 1);
            switch (player.animTick) {
                case 0:
                    // Case 0 needs the player below the target, with offsetY greater, and the
                    // horizontal spans overlapping.
                    if (player.offsetY > TileObj.offsetY) {
                        if (pleft <= tleft + TileObj.width && pleft + player.width >= tleft) {
                            if (set) {
                                TileObj.frameCount = 1;
                                TileObj.animTick = 1;
                            }
                            return true;
                        }
                    }
                    break;
                case 1:
                    if (player.offsetY <= TileObj.offsetY - TileObj.height) {
                        if (pleft <= tleft + TileObj.width && pleft + player.width >= tleft) {
                            if (set) {
                                TileObj.frameCount = 0;
                                TileObj.animTick = 0;
                            }
                            return true;
                        }
                    }
                    break;
                case 2:
                    // Case 2 needs the player's left edge at or past the target's right edge, with
                    // the vertical spans overlapping.
                    if (pleft >= tleft + TileObj.width) {
                        if (player.offsetY >= TileObj.offsetY - TileObj.height && player.offsetY - player.height <= TileObj.offsetY) {
                            if (set) {
                                TileObj.frameCount = 3;
                                TileObj.animTick = 3;
                            }
                            return true;
                        }
                    }
                    break;
                case 3:
                    if (pleft <= tleft) {
                        if (player.offsetY >= TileObj.offsetY - TileObj.height && player.offsetY - player.height <= TileObj.offsetY) {
                            if (set) {
                                TileObj.frameCount = 2;
                                TileObj.animTick = 2;
                            }
                            return true;
                        }
                    }
                    break;
                default:
                    break;
            }
            TileObj.idleTimer = -1;
        }
        return false;
    }

    /**
     * stringTable must already be loaded. The id becomes currentMap and selects the script, and
     * the first text is taken from it immediately.
     */
    public static void openDialog(int id) {
        dialogOpen = true;
        currentMap = id;
        dialogScript = stringTable[currentMap];
        dialogText = nextDialogLine();
    }

    /** Key handling for the task list and its confirm prompt. */
    public void handleKey2(int keyCode) {

        if (dialogState == 0) {

            switch (keyCode) {

                case 1:
                    // Key 1 moves up and stops at 0; key 2 moves down and stops at maxSkillIndex.
                    menuCol = menuCol == 0 ? 0 : --menuCol;
                    break;
                case 2:
                    menuCol = menuCol == maxSkillIndex ? maxSkillIndex : ++menuCol;
                    break;
                case 16:
                case 4096:
                    // A task whose state is nonzero shows the notice (state 2); otherwise the
                    // confirm prompt opens with the first choice selected.
                    if (QuestManager.taskStates[menuCol] != 0) {
                        dialogState = 2;
                    } else {
                        dialogState = 1;
                    }
                    dialogChoice = 0;
                    break;
                case 8192:
                    // Key 8192 leaves the list, resets the selection to row 0 and returns
                    // gameState to 0.
                    menuCol = 0;
                    gameState = 0;
                    break;
                default:
                    break;
            }
        } else if (dialogState == 1) {

            switch (keyCode) {
                case 4:
                case 8:
                    // Keys 4 and 8 both toggle between choices 0 and 1.
                    dialogChoice = dialogChoice == 1 ? 0 : 1;
                    break;
                case 16:
                case 4096:
                    // Choice 0 sets QuestManager.phase before starting the selected task; both
                    // choices return to the list.
                    if (dialogChoice == 0) {
                        QuestManager.phase = 71;
                        QuestManager.startTask(menuCol);
                        dialogState = 0;
                    } else {
                        dialogState = 0;
                    }
                    break;
                case 8192:
                    dialogState = 0;
                    break;
                default:
                    break;
            }
        } else if (keyCode != 0) {
            dialogState = 0;
        }
    }

    public void handleKeyReleased(int keyCode) {
        // Any nonzero release resets the menu selection to 0.
        if (keyCode != 0) {
            setMenuSelection(0);
        }
    }

    /**
     * Acts only on keys 16 and 4096 while a dialog is open. The first press finishes the current
     * page at once; later presses turn the page or, on the last entry, move to the next script
     * text or close the dialog.
     */
    static void handleDialogKey(int keyCode) {
        try {
            if (keyCode == 16 || keyCode == 4096) {
                if (dialogOpen) {
                    if (dialogDone) {
                        // A page is turned only while dialogLength is not -1 and later pages
                        // exist.
                        if (dialogLength != -1 && dialogPage < dialogLength / charsPerLine) {
                            dialogPage++;
                            dialogDone = false;
                        }

                        if (dialogLine == dialogLength - 1) {
                            // When the script is used up, gameState 11 switches to menu 10; any
                            // other state closes the dialog and returns to state 0. If the target
                            // actor's spriteId is 31, it also opens menu 20 or 18, depending on
                            // whether a ready task was claimed.
                            if (isDialogEmpty()) {

                                if (gameState == 11) {
                                    setMenuSelection(10);
                                } else {
                                    dialogOpen = false;
                                    gameState = 0;
                                    if (Enemy.targetIndex != -1 && actorGroups[0][Enemy.targetIndex].spriteId == 31) {
                                        if (QuestManager.claimReadyTask()) {
                                            setMenuSelection(20);
                                        } else {
                                            setMenuSelection(18);
                                        }
                                    }
                                }
                            } else {
                                dialogText = nextDialogLine();
                            }

                            // Runs after both the closing path and the next-text path.
                            clearDialog();
                        }
                    } else {
                        // Jumps to the last entry of the current page and puts the caret at its
                        // end. For example, with 3 entries per page on page 0, a length of 7 gives
                        // entry 2 and a length of 2 gives entry 1.
                        if (dialogLength <= charsPerLine * (dialogPage + 1)) {
                            dialogLine = dialogLength - 1;
                        } else {
                            dialogLine = (dialogPage + 1) * charsPerLine - 1;
                        }
                        dialogCaretPos = dialogLines[dialogLine].length();
                    }
                }
            }
        } catch (Exception er) {
            System.out.println(" inputDialog er: " + er);
        }
    }

    public static void drawDialog(Graphics g) {

        try {
            if (dialogOpen) {
                // The background is drawn first so that the text appears on top of it.
                drawDialogFrame(g);
                drawDialogText(g, dialogText, 10, 190, 2, 210, 0, 0, 0xFFF000);
            }
        } catch (Exception er) {
            System.out.println(" drawDialog : " + er);
        }
    }

    /**
     * The face entry is a flat list of four-short parts: image index, 1-based quad number (whose
     * sign goes to quadrant), x offset and y offset. Parts with no loaded image are skipped.
     */
    public static void drawHeadFace(Graphics g, int x, int y) {
        try {
            int idx = 0, t = 0, tmp = 0, qu = 0;
            short[] emo = faceFrames[headIndex][headFaceIndex];
            Image myimg;
            short[] info = null;
            for (idx = 0; idx < emo.length >> 2; idx++) {
                info = getFaceQuad(emo[(idx << 2) + 1], emo[idx << 2]);
                t = emo[idx * 4 + 2];
                qu = emo[idx * 4 + 3];
                myimg = getImage(emo[idx << 2]);
                if (facingRight) {
                    tmp = quadrant(emo[idx << 2], emo[(idx << 2) + 1]);
                    t += x;
                    qu += y;
                } else {
                    // mirrored: negated transform and offset measured from the right
                    tmp = quadrant(emo[idx << 2], -emo[(idx << 2) + 1]);
                    t = x - t - info[2];
                    qu += y;
                }
                if (myimg != null) {
                    GameData.drawRegion(g, info[0], info[1], info[2], info[3], t, qu, tmp, myimg, false);
                }
            }
        } catch (Exception er) {
            System.out.println(" draw Head face : " + er + " headFaceIndex :" + headFaceIndex);
        }
    }

    /**
     * Uses row 3 of faceFrames, picked by animFrame, and always draws from GameData.faceImages[0]
     * without mirroring.
     */
    public static void drawFaceFrame(Graphics g, int x, int y) {
        try {
            int idx = 0, t = 0, tmp = 0, qu = 0;
            short[] emo = faceFrames[3][animFrame];
            Image myimg;
            short[] info = null;
            for (idx = 0; idx < emo.length >> 2; idx++) {
                info = getFaceQuad(emo[(idx << 2) + 1], emo[idx << 2]);
                myimg = GameData.faceImages[0];
                tmp = quadrant(emo[idx << 2], emo[(idx << 2) + 1]);
                t = x + emo[idx * 4 + 2];
                qu = y + emo[idx * 4 + 3];
                if (myimg != null) {
                    GameData.drawRegion(g, info[0], info[1], info[2], info[3], t, qu, tmp, myimg, true);
                }
            }
        } catch (Exception er) {
            System.out.println(" draw Head face : " + er + " headFaceIndex :" + headFaceIndex);
        }
    }

    /**
     * The quad number is 1-based and its sign is ignored, so -2 and 2 both copy shorts 4 to 7 of
     * faceQuads[group] into a new array.
     */
    static short[] getFaceQuad(int idx, int group) {
        idx = (Math.abs(idx)) - 1;
        short[] a = new short[4];
        for (int sz = 0; sz < a.length; sz++) {
            a[sz] = faceQuads[group][(idx << 2) + sz];
        }
        return a;
    }

    /**
     * Plain index into GameData.headImages; an index out of range throws, and the drawing methods catch
     * it.
     */
    public static Image getImage(int idx) {
        return GameData.headImages[idx];
    }
/*
 * Shared static state and drawing helpers for a 240×240 screen. They cover a dialog box with a
 * side portrait and a typewriter text reader, a camera shake, and dispatch of pending slot, door
 * and demo actions into scene changes or cutscenes. Dialog text flows from dialogScript through
 * nextDialogLine, which strips a three-character header per record. drawDialogText then wraps the
 * text once through wrapText into dialogLines and reveals one more character on each call.
 * clearDialog must run before the next text so wrapping happens again. setShake loads counters
 * that updateShake spends frame by frame on GameData.cameraX and cameraY.
 */

    static int headFrameTimer = 0; 

    /**
     * The box top, 240 − 64 = 176, so portraits placed at FACE_TOP_Y sit directly on the dialog
     * box.
     */
    final static int FACE_TOP_Y   = 176;
    final static int DIALOG_BOX_HEIGHT = 64;
    /**
     * Paints the box over the bottom 64 rows, then a portrait chosen by headIndex on the side
     * chosen by facingRight.
     */
    public static void drawDialogFrame(Graphics g) {
        int frameColor = 11044904;
        g.setClip(0, 0, 240, 240);
        g.setColor(frameColor);
        g.fillRect(0, 240 - DIALOG_BOX_HEIGHT, 240, DIALOG_BOX_HEIGHT);
        g.setColor(0);
        // Each later fill starts one row lower and ends one row higher than the one before,
        // alternating colors, so the stacked fills leave striped one-pixel borders around an inner
        // panel from y 183 to 232.
        g.fillRect(0, 240 - 63, 240, 62);
        g.setColor(11044904);
        g.fillRect(0, 240 - 62, 240, 60);
        g.setColor(1583168);
        g.fillRect(0, 240 - 61, 240, 58);
        g.setColor(0);
        g.fillRect(0, 240 - 60, 240, 56);
       
        g.setColor(1583168);
        g.fillRect(0, 240 - 59, 240, 54);
        
        g.setColor(0);
        g.fillRect(0, 240 - 58, 240, 52);

        g.setColor(1583168);
        g.fillRect(0, 240 - 57, 240, 50);
     
        // The bar image's top is placed twice its own height above the bottom edge.
        g.drawImage(GameData.bottomBarImage, 0, 240 - GameData.bottomBarImage.getHeight()*2, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 240, 240);
        try {
            // No portrait is drawn while nextScreen is 7 or for head indexes 12 and above.
            if (nextScreen == 7 || headIndex >= 12)
                return;
            if (facingRight) {
                if (headIndex < 6) {
                    switch (headIndex) {
                    case 0:
                        drawHeadFace(g, 0 + 41, FACE_TOP_Y);
						// Face 1 on head 0 falls back to face 0 after seven draws, counted by
						// headFrameTimer.
						if (headFaceIndex == 1) {
							++headFrameTimer;
							if (headFrameTimer >= 7) {
								headFaceIndex = 0;
								headFrameTimer = 0;
							}
						}
                        break;
                    case 1:
                    case 2:
                        drawHeadFace(g, 0 + 41, FACE_TOP_Y);
                        break;
                    default:
                        // Heads 3 to 5 are drawn at the left edge, bottom-aligned to the box top.
                        g.drawImage(GameData.headImages[headIndex], 0,
                                    240 - DIALOG_BOX_HEIGHT -
                                    GameData.headImages[headIndex].getHeight(), Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                } else {
                    GameData.drawRegion(g, 0, 0, GameData.headImages[headIndex].getWidth(), GameData.headImages[headIndex].getHeight(), 0, FACE_TOP_Y - GameData.headImages[headIndex].getHeight(), 1, GameData.headImages[headIndex], false);
                }
            } else {
                // Facing left puts portraits against the right edge at x = 240 − image width.
                if (headIndex < 6) {
                    switch (headIndex) {
                    case 0:
                    case 1:
                    case 2:
                        // For heads 0 to 2 on this side, the x offset is computed from the current
                        // head's image width plus 84.
                        drawHeadFace(g, 240 - GameData.headImages[headIndex].getWidth() + 84, 240 - DIALOG_BOX_HEIGHT);
                        break;
                    default:
                        GameData.drawRegion(g, 0, 0, GameData.headImages[headIndex].getWidth(), GameData.headImages[headIndex].getHeight(), 240 - GameData.headImages[headIndex].getWidth(), FACE_TOP_Y - GameData.headImages[headIndex].getHeight(), 1, GameData.headImages[headIndex], false);
                        break;
                    }
                } else {
                    g.drawImage(GameData.headImages[headIndex],
                                240 - GameData.headImages[headIndex].getWidth(),
                                FACE_TOP_Y - GameData.headImages[headIndex].getHeight(), Graphics.TOP | Graphics.LEFT);
                }
            }
        }catch (Exception e) {
            System.out.println(" drawDialogFrame : " + e + "  headIndex :" +headIndex );
        }

    }

    /**
     * Sign quadrant where zero counts as non-negative: (0,0)→0, (5,−1)→1, (−2,0)→2, (−1,−1)→3.
     */
    private static final int quadrant(int dx, int dy) {
        if (dx >= 0 && dy >= 0)
            return 0;
        if (dx >= 0 && dy < 0)
            return 1;
        if (dx < 0 && dy >= 0)
            return 2;
        return 3;
    }

    /***
     * 下一行对话
     */
    public static String nextDialogLine() {
        String dialogRecord = null;
        for (int i = 0; i < dialogScript.length(); ++i) {
            if (dialogScript.charAt(0) <= '9') {
                if (dialogScript.charAt(0) == '0') {
                    facingRight = true;
                } else {
                    facingRight = false;
                }
            }
            if (dialogScript.charAt(1) >= 'a' && dialogScript.charAt(1) <= 'n') {
                headIndex = (dialogScript.charAt(1) - 'a');
            }
			if (dialogScript.charAt(2) <= '9' && dialogScript.charAt(2) >= '0')
				headFaceIndex = (dialogScript.charAt(2) - '0');            
			if (dialogScript.charAt(i) == '\n') {
				dialogRecord = dialogScript.substring(3, i);
				dialogScript = dialogScript.substring(i + 1);
				return dialogRecord;
			}
			if (i == dialogScript.length() - 1) {
				dialogRecord = dialogScript.substring(3);
				dialogScript = "";
				return dialogRecord;
			}
		}
		return dialogScript;
	}

	/***
	 * 对话的内容
	 */
	public final static void drawDialogText(Graphics g, String s, int x, int y, int apostasisLine, int maxLIneWith,
			int perline, int keyCode, int color) {
		// From here on, apostasisLine is the number of lines per page, and maxLIneWith is the wrap
		// width in pixels.
		charsPerLine = apostasisLine;
		if (dialogLength == 0) {
			wrapText(s, smallFont, maxLIneWith);
		}
		if (keyCode == 1) {
			dialogCaretPos = dialogLines[dialogLine].length();
		} else if (keyCode == 2) {
			dialogLine = (charsPerLine - 1) + dialogPage * charsPerLine;
			if (dialogLine >= dialogLength) {
				dialogLine = dialogLength - 1;
				dialogCaretPos = dialogLines[dialogLine].length();
			} else {
				dialogCaretPos = dialogLines[dialogLine].length();
			}
		}

		// When the line is fully shown, move to the next line unless it is the page's last line,
		// in which case the page is done. dialogPage itself is never changed here.
		if (dialogCaretPos >= dialogLines[dialogLine].length()) {
			if (dialogLine < (charsPerLine - 1) + dialogPage * charsPerLine) {
				++dialogLine;
				dialogCaretPos = 0;
			} else {
				dialogDone = true;
			}

			// Stepping past the last wrapped line pins the caret at the end of that line and marks
			// the text done.
			if (dialogLine >= dialogLength) {
				dialogLine = dialogLength - 1;
				dialogCaretPos = dialogLines[dialogLine].length();
				dialogDone = true;
			}

		} else {
			++dialogCaretPos;
		}

		g.setClip(0, 0, 240, 240);
		s = dialogLines[dialogLine].substring(0, dialogCaretPos);

		int tem = dialogLine % charsPerLine;
		for (int i = 0; i < tem; i++) {
			drawColoredText(g, dialogLines[i + dialogPage * charsPerLine], x, y + i * (smallFont.getHeight() + perline), color, 0xff0000);
		}
		drawColoredText(g, s, x, y + tem * (smallFont.getHeight() + perline), color, 0xff0000);
	}
    /**
     * Greedy wrapper that appends lines to dialogLines and raises dialogLength for each. A newline
     * ends a line early when the text before it fits the width. Otherwise the search
     * starts at the previous line's length (1 at first) and steps one character at a time, up or
     * down. It stops where the prefix fits and one more character does not. At 12 px per character
     * and width 100, it settles on 8 characters (96 px), since 9 would be 108 px.
     */
    public static void wrapText(String s, final Font font, final int lineWidthPx) {
        String remaining = s;
        int lastEnd = 1;
        // Braces met while stepping raise bracketOffset, so later measurements use a prefix
        // shorter by that many characters. It resets at a newline or the end of the text.
        int bracketOffset = 0;
        while (!remaining.equals("")) {
            int bestEnd = remaining.indexOf("\n");
            if (bestEnd > 0 && font.stringWidth(remaining.substring(0, bestEnd)) > lineWidthPx) {
                bestEnd = -1;
            }
            if (bestEnd == -1) {
                // A remainder shorter than the previous line's length is taken whole as the final
                // line.
                if (lastEnd > remaining.length()) {
                    bestEnd = remaining.length();
                } else {
                    bestEnd = lastEnd;
                    final int direction = (font.stringWidth(remaining.substring(0, bestEnd - bracketOffset)) > lineWidthPx) ? -1 : 1;
                    if (bestEnd < remaining.length()) {
                        while (true) {
                            if (font.stringWidth(remaining.substring(0, bestEnd - bracketOffset)) <= lineWidthPx && font.stringWidth(remaining.substring(0, bestEnd + 1 - bracketOffset)) > lineWidthPx) {
                                break;
                            }
                            // braces are markup and take no width
                            if(remaining.charAt(bestEnd) == '{' || remaining.charAt(bestEnd) == '}'){
                            	bracketOffset ++;
                            }
                            bestEnd += direction;
                            if (bestEnd == remaining.length()) {
                            	bracketOffset = 0;
                                break;
                            }
                        }
                    }
                }
            }
            lastEnd = bestEnd;
            ++dialogLength;
            dialogLines[dialogLength - 1] = remaining.substring(0, bestEnd);
            if (bestEnd == remaining.length()) {
                remaining = "";
                bracketOffset = 0;
            } else {
                remaining = remaining.substring(bestEnd);
                // The newline that ended a line is dropped. A text that starts with a newline
                // yields an empty line first.
                if (remaining.substring(0, 1).equals("\n")) {
                	bracketOffset = 0;
                    remaining = remaining.substring(1);
                }
            }
        }
    }
    /**
     * True once nextDialogLine has consumed the last record.
     */
    static boolean isDialogEmpty() {
		if (dialogScript.equals("")) {
			return true;
		}
		return false;
	}
    
    /**
     * Draws a 180×25 box at y 96, horizontally centered. The title is two textTable entries
     * joined, drawn in cyan with anchor 17 (TOP | HCENTER) at the screen's center column.
     */
    static void drawHeaderText(Graphics g, int titleIndex) {
        g.setClip(0, 0, 240, 240);
        int TITLE_Y     = FACE_TOP_Y - 80;   // 标题顶部Y坐标
        drawBox(g, 30, TITLE_Y, 180, 25);
        g.setColor(65535);
        g.drawString(new StringBuffer().append(textTable[76][144]).append(textTable[76][42 + titleIndex]).toString(), 120, TITLE_Y+1 + 10, 17);
    }

	/**
	 * 清空对话文本
	 */
	static void clearDialog() {
		// Resets the reader so the next drawDialogText call wraps afresh, and swaps in an empty
		// 20-line array. When Enemy.targetIndex is set, that first-group walker's idleTimer is
		// copied into savedTimer.
		try {
			charsPerLine = 0;
			dialogPage = 0;
			dialogLine = 0;
			dialogCaretPos = 0;
			dialogDone = false;
			dialogLength = 0;
			dialogLines = null; // 设置为null
			dialogLines = new String[20];
			if (Enemy.targetIndex != -1) {
				actorGroups[0][Enemy.targetIndex].frameCount = actorGroups[0][Enemy.targetIndex].idleTimer;
			}
			System.gc(); // 调用GC
		} catch (Exception e) {
			System.out.println(" dialogClear : " + e);
		}
	}

    /**
     * Parameters map by position, not by name: the first is the vertical step, the second the
     * horizontal step, the third the vertical reversals, the fourth the horizontal reversals, and
     * the fifth the calls between reversals.
     */
    static void setShake(int interval_ct, int intervalY_ct, int count, int intervalX, int paramInterval) {
        effectCount = interval_ct;
        effectTimer = intervalY_ct;
        flashTimer = count;
        hitCount = intervalX;
        shakeInterval = paramInterval;
        shakeTimer = 0;
    }
    /**
     * 屏幕震动
     */
    static void updateShake() {
        if (hitCount > 0) {
            GameData.cameraX += effectTimer;
            --shakeTimer;
            if (shakeTimer <= 0) {
                effectTimer = -effectTimer;
                --hitCount;
                shakeTimer = shakeInterval;
            }
        }

        if (flashTimer > 0) {
            GameData.cameraY += effectCount;
            --shakeTimer;
            if (shakeTimer <= 0) {
                shakeTimer = shakeInterval;
                effectCount = -effectCount;
                --flashTimer;
            }
        }
    }
    
    public void onIdle2() {}

    /**
     * The clip is estimated as character count × chineseCharWidth. Only anchors 17 (centered) and
     * 20 (left) set it; any other anchor keeps the caller's clip. The black copy one pixel
     * down-right draws first, so it shows as a shadow under the text.
     */
    public static void drawShadowText(Graphics g, String str, int x, int y, int color, int anchor) {
    	int length = chineseCharWidth * str.length();
        switch (anchor) {
        case 17:
            g.setClip(-(length / 2) + x, y, length, smallFont.getHeight());
            break;
        case 20:
        	g.setClip(x, y, length, smallFont.getHeight());
            break;
        }
        g.setColor(0);
        g.drawString(str, x + 1, y + 1, anchor);
        g.setColor(color);
        g.drawString(str, x, y, anchor);
    }

    /**
     * Builds an ARGB buffer. opacity fills the top byte and rgb is ORed below it, so rgb should
     * stay within 24 bits; opacity 128 with rgb 0 gives 0x80000000 in every pixel.
     */
    public static int[] createPixels(int width, int height, int opacity, int rgb) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < width * height; ++i) {
            pixels[i] = ((opacity << 24) | rgb);
        }
        return pixels;
    }

    /**
     * Acts only when hud.mode is odd and its fade has finished. At most one pending source is
     * handled per call, in priority order: a pressed slot, then demo parameters, then a door
     * action; each is cleared once handled.
     */
    private void handleInput() {
    	if (hud.mode == -1) return;
        if (hud.mode % 2 != 1 || !hud.fadeDone) return;
        if (Enemy.pressedSlot != -1) {
        	// A slot with a non-negative offsetX whose Sprite.buffer flag is still at most zero
        	// gets one cutscene. If its lifetime id is unlocked, that cartoon plays and the flag
        	// is set to 1, so later presses travel via onPointerEvent instead.
        	if(actionSlots[Enemy.pressedSlot].getOffsetX() >= 0 && Sprite.buffer[actionSlots[Enemy.pressedSlot].getOffsetX()] <= 0){
        		if (isActionUnlocked(actionSlots[Enemy.pressedSlot].getLifetime())) {
        			enterCartoon(actionSlots[Enemy.pressedSlot].getLifetime());
        			Sprite.buffer[actionSlots[Enemy.pressedSlot].getOffsetX()] = 1;
        		} else {
                    onPointerEvent(actionSlots[Enemy.pressedSlot].getSpeed(), actionSlots[Enemy.pressedSlot].getRange(), actionSlots[Enemy.pressedSlot].getPower(), actionSlots[Enemy.pressedSlot].getPose());
                }				
			} else if(actionSlots[Enemy.pressedSlot].getSpeed() == 47){
				if (isActionUnlocked(7) && Sprite.buffer[10] == 0) {
					enterCartoon(7);
					Sprite.buffer[10] = 1;
				} else {
					onPointerEvent(actionSlots[Enemy.pressedSlot].getSpeed(), actionSlots[Enemy.pressedSlot].getRange(),
							actionSlots[Enemy.pressedSlot].getPower(), actionSlots[Enemy.pressedSlot].getPose());
				}
			} else if (actionSlots[Enemy.pressedSlot].getSpeed() == 41) {
				if (isActionUnlocked(25) && Sprite.buffer[25] == 0) {
					enterCartoon(25);
					Sprite.buffer[25] = 1;
				} else {
					onPointerEvent(actionSlots[Enemy.pressedSlot].getSpeed(), actionSlots[Enemy.pressedSlot].getRange(),
							actionSlots[Enemy.pressedSlot].getPower(), actionSlots[Enemy.pressedSlot].getPose());
				}
			} else if (actionSlots[Enemy.pressedSlot].getSpeed() == 27) {
				if (isActionUnlocked(26) && Sprite.buffer[26] == 0) {
					enterCartoon(26);
					Sprite.buffer[26] = 1;
				} else {
					onPointerEvent(actionSlots[Enemy.pressedSlot].getSpeed(), actionSlots[Enemy.pressedSlot].getRange(),
							actionSlots[Enemy.pressedSlot].getPower(), actionSlots[Enemy.pressedSlot].getPose());
				}
			} else {
				onPointerEvent(actionSlots[Enemy.pressedSlot].getSpeed(), actionSlots[Enemy.pressedSlot].getRange(),
						actionSlots[Enemy.pressedSlot].getPower(), actionSlots[Enemy.pressedSlot].getPose());
			}
            Enemy.pressedSlot = -1;
        } else if (Walker.demoParams != null) {
            // demoParams holds the scene id at 0, the position at 1 and 2, and the facing at 3;
            // the scene is rebuilt before it is cleared.
            player.setPosition(Walker.demoParams[1], Walker.demoParams[2]);
            player.setFacing(Walker.demoParams[3]);
            GameData.sceneId = Walker.demoParams[0];
            gameState = 0;
            resetScene();
            setScreen2(4);
            Walker.demoParams = null;
            hud.reset();
        } else if (Door.pendingAction != -1) {
            // A door plays its cutscene on the first trigger and sets the mirrored flag, so later
            // triggers move the player through onPointerEvent. fightTypeIndex takes the door's
            // destination in both cases.
            if (!effects[Door.pendingAction].isMirrored()) {
            	effects[Door.pendingAction].setMirrored(true);
                enterCartoon(effects[Door.pendingAction].getDoorId());
            } else {
                onPointerEvent(
                    effects[Door.pendingAction].getFrameX(),
                    effects[Door.pendingAction].getFrameY(),
                    effects[Door.pendingAction].getFrameW(),
                    effects[Door.pendingAction].getDirection());
            }
            fightTypeIndex = (byte)effects[Door.pendingAction].getDestination();
            Door.pendingAction = -1;
        }
    }

    /**
     * Stores the target as tileRow = actionId and offsetY = subAction. A different scene id either
     * enters scene −1, which starts effects, menu 15 and a fade, or loads the new scene with
     * cartoonId as its animation values. The same scene only recenters the camera: actionId 200
     * gives cameraX 80, since 120 is half the screen.
     */
    static void onPointerEvent(int sceneId, int actionId, int subAction, int cartoonId) {
        player.tileRow = actionId;
        player.offsetY = subAction;
        if (GameData.sceneId != sceneId) {
            GameData.sceneId = sceneId;
            if (GameData.sceneId == -1) {
            	 // This exact target at quest step 3 is the one path here that sets gameWon.
            	 if (actionId == 106 && subAction == 60 && QuestManager.getStep() == 3) {
					gameWon = true;
				}
				effectPool.init(0, actionId, subAction);
                bottomLayer.setPosition(actionId, subAction);
                setMenuSelection(15);
                hud.startFade(0);
            } else {
                player.frameCount = player.animTick = cartoonId;
                setScreen2(4);
                setMenuSelection(0);
                hud.reset();
            }
        } else {
        	player.frameCount = player.animTick = 1;
        	player.setStatus((byte) 1);
            GameData.cameraX = actionId - 120;
            GameData.cameraY = subAction - 120;
            GameData.refreshCamera();
            hud.startFade(0);
        }
    }
    
    /**
     * Ids 13, 18, 21 and 32 are always unlocked; other listed ids depend on quest flags, progress
     * or step. Unlisted ids return false.
     */
    static boolean isActionUnlocked(int x) {
    	switch(x){
        case 4:
            if (QuestManager.flags[0] == 1) {
                return true; 
            }
            break;
        case 5:
            if (QuestManager.getStep() == 1) {
                return true;
            }
            break;
        case 7:
            if (QuestManager.progress[2] == 1) {
                return true;
            }
            break;
        case 8:
            if (QuestManager.progress[3] == 1) {
                return true;
            }
            break;
        case 13:
            return true;
        case 15:
            if (QuestManager.progress[4] == 1 && hasKeyItem) {
                return true;
            }
            break;
        case 18:
            return true;
        case 21:
            return true;
        case 25:
            // When no type-2 count is found, control falls through into case 26 and unlocks at
            // quest step 9.
            if (Enemy.sumCountByType(2) >= 1) {
                return true;
            }
        case 26:
            if (QuestManager.getStep() == 9) {
                return true;
            }
            break;
        case 29:
            // Id 29 unlocks only at quest step 11.
            if (QuestManager.getStep() == 11) {
                return true;
            }
            break;
        case 32:
            return true;
    	}
        return false;
    }

	/**
	 * The dialog opens first, and menu selection 6 is set after it.
	 */
	public static void applyOption(int dialogId) {
		openDialog(dialogId);
		setMenuSelection(6);
	}

}
