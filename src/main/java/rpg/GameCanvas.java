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
			GameData.loadDefaults();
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
			GameData.scrollX = player.posX - 120;
			GameData.scrollY = player.posY - 120;
			Walker.setCameraPos(player.posX, player.posY);
			GameData.startRoll();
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
				messageIndex2 = gameData.pickMessage(107, 112);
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
	static final Font smallFont = Font.getFont(0, 0, 8);
	static final Font boldFont = Font.getFont(64, 1, 8);
	static final Font defaultFont = Font.getFont(0, 0, 0);

	/**
	 * Width of one sample character in smallFont, kept as a fixed per-character width.
	 */
	final static int chineseCharWidth = smallFont.stringWidth("\u534b");

	Thread gameThread = new Thread(this);

	static int screenId;
	static int frameCounter;
	static int savedScreenId;
	static int cameraX;
	static int gameState;
	static int statusCode;
	static int battleState;
	static int activeTab;
	static int menuCol;
	static int scrollIndex;
	static int selectedIndex;

	static int cameraY = 0;
	static int loadIndex = 0;
	static int[] speedTable = { 10, 13, 23, 30, 40, 50, 60, 70 };

	static int tabIndex;
	static int nextScreen;
	static int fadeHeight;

	static int tickCounter;

	static int partyCount;
	static int stageIndex2 = -1;
	static int inputLocked;
	static int messageIndex;

	static int menuScroll;
	static int fadeTicks;
	static int fadeStep = 1;
	static int cursorCount;
	static int blinkTimer;
	static int turnTimer;
	static int blinkCounter = 0;
	static int turnCount = 0;
	static int blinkFlag = 0;

	static int idleTimer;
	static int scrollOffset;
	static int confirmIndex;
	static int headIndex;

	static int headFaceIndex;
	/**
	 * Index 2 is the key mask pressed since the last poll, a one-shot value. Index 3 is the mask
	 * of keys held down. pollInput copies them into indexes 1 and 0 at the start of each frame.
	 */
	static int[] keyState = new int[4];
	static int menuScreenArg;
	static int effectCount;
	static int effectTimer;
	static int flashTimer;
	static int hitCount;
	static int shakeInterval;
	static int shakeTimer;
	static int stageIndex;
	static int overlayId;
	static int sceneParam;
	static int skillMenuCursor;
	static int itemMenuCursor;
	static int menuCursor;
	static int[] itemRows;
	static int actionMenuCursor;
	static int selectedBaseIndex;
	static int selectedPlayer;
	static int maxSkillIndex = 0;
	static int dialogState;
	static int dialogChoice;
	final static int dialogLimit = 10;
	static int[] gridPos = new int[2];
	static int damageTotal;
	static int confirmFlag;
	static int messageIndex2;

	static byte[] byteBuffer;
	static int cooldown = 0;
	static int stepIndex = 0;


	static int[] fadeBitmap;
	static int fadeAlpha = 0;
	static int overlayArg;
	static boolean fadingOut;
	static boolean fadingIn;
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

	static Enemy player;
	static GameData gameData;
	static Combat resources;
	static ShopScreen2 playerData;
	static Monster[] heroes = new Monster[3];
	static Walker[][] actorGroups = new Walker[2][30];
	static BattleUnit[] battleUnits = new BattleUnit[3];
	static Walker[] currentRow = null;
	static ShopScreen inputHandler;
	static EffectSlot[] units = new EffectSlot[30];
	static EffectSlot[] effects2 = new EffectSlot[20];
	static EffectSlot[] equipment = new EffectSlot[15];

	static Sprite[] actionSlots = new Sprite[8];

	static Door[] effects = new Door[12];
	static Door effectPool = new Door();
	static Door bottomLayer = new Door();
	static WeatherEffects hud = new WeatherEffects();
	static Terrain dialogBox = new Terrain();

	static FlashEffect[] hudSlots = new FlashEffect[3];
	static FlashEffect[] playerHuds = new FlashEffect[3];
	static TrapTile mapLoader = null;
	static TrapObject activeBox = new TrapObject();
	static TrapObject nextBox = new TrapObject();
	static Monster2[] monsters = null;
	static PatrolEnemy[] dialogs = null;
	static Actor[] projectiles = null;
	static AnimatedSprite[] items = null;

	static String[] stringTable = null;
	 static String[][]  textTable = (String[][]) null;
	static byte byteFlag;
	static byte[] playerSlotMap = new byte[3];
	static byte[] flags = new byte[16];
	static byte fadeState;
	static byte chosenTrack;
	static byte[] moveFlags = new byte[13];
	static byte[] itemIndexes;


	static int[][] drawList = new int[82][3];

	final static int LIST_HEIGHT = 108;

	static boolean gameWon;
	static boolean paused;
	static boolean confirmPending;
	static boolean loaded;
	static boolean slot0Locked;
	static boolean dialogOpen2;
	static boolean hasKeyItem;
	static boolean cheatEnabled;
	static boolean running = true;
	static boolean stopRequested = false;
	static boolean facingRight = true;
	static boolean turnReady;
	static boolean specialAction;
	static boolean skipCartoon;
	static final short fadeLimit = 200;
	static long startTime;
	static long endTime;
	static short[] costTable = { 20, 30, 40, 60, 80, 100, 30, 45, 60, 90, 120,
			150, 30, 60, 80, 100, 150, 200 };

	static short[][] sceneScript = (short[][]) null;
	static int barWidth = 0;
	static boolean collecting = false;
	static int collectTimer = 0;

	final static byte[][] offsetTable = {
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
	static MenuHelper menuHelper = new MenuHelper();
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
	static short[][] portraitFrames = { { 0, 0, 99, 121, 99, 0, 32, 9 },
			{ 0, 0, 100, 121, 100, 0, 35, 14, 100, 14, 35, 14, 100, 28, 12, 5, 112, 28, 12, 5 },
			{ 0, 0, 89, 126, 89, 0, 33, 16, 89, 16, 33, 16 },
			{ 0, 0, 108, 111, 0, 111, 35, 13, 35, 111, 36, 11, 71, 111, 35, 13 } };
	static short[][][] portraitParts = {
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
			if (effects[i].getId() == -1) {
				return i;
			}
		}
		return -1;
	}

	// spawns the effects queued for the current stage
	static void spawnStageEffects() {
		Door.prepare();
		// moveFlags holds, for each stage, how many effects to spawn once. Setting it to -1
		// afterwards stops them from spawning again. Stage 3 keeps its count until gameWon is set.
		if (moveFlags[QuestManager.currentStage()] > 0) {
			if (QuestManager.currentStage() == 3 && !gameWon) {
				return;
			}
			for (int i = 0; i < moveFlags[QuestManager.currentStage()]; i++) {
				spawnEffect();
			}
			moveFlags[QuestManager.currentStage()] = -1;
		}
		// Spawns one extra effect in stage 5 and moves stageIndex from 1 to 2 so it happens only
		// once.
		if (QuestManager.currentStage() == 5 && stageIndex == 1) {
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
		keyState[1] = keyState[2];
		keyState[0] = keyState[3];
		keyState[2] = 0;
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
					gameData.resetLayout();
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
				onCreate();
				break;
			case 4:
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
	     GameData.clearState();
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
			keyState[2] = keyMask;
			keyState[3] |= keyMask;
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
		} else if (keyCode == 117) {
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
			      // Clears the released key's bit from the held mask and drops any pending
			      // one-shot press.
			      keyState[3] &= keyMask ^ 0xFFFFFFFF;
            keyState[2] = 0;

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

}
