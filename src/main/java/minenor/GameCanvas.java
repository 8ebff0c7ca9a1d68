/*
 * Drives a full-screen game. A background thread, started by the constructor, runs about twenty
 * frames a second: each frame polls buffered key input, updates the current screen and repaints
 * it. The static attackCooldown holds the current screen number, and pollInput, updateScene and
 * paint all switch on it so they stay in step. setScene changes that number either at once or by
 * way of screen 7, which shows a loading bar until Assets has finished and then applies the stored
 * target. Key events fill keyBuffer, which pollInput copies under a lock at the start of each
 * frame. A fade layer (fadeState, fadeAlpha, fadeBuffer) is advanced before every update and
 * painted over every screen except 7.
 */
package minenor;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable, Constants  {
	Thread gameThread;
	static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	static final Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	/**
	 * Pixel width of one wide character in the small font, computed once when the class loads.
	 */
	static final int chineseCharWidth = smallFont.stringWidth("\u534b");
	/**
	 * Despite its name, this is the screen number every dispatch switch reads: 0 title, 1 menu, 4
	 * game, 5 and 9 fight view, 6 paused, 7 transition. Setting it to -1 ends the run loop and
	 * exits the game.
	 */
	static int attackCooldown;
	static int lastScene;
	/**
	 * Screen to return to after the pause screen 6; hideNotify stores it and pollInput restores
	 * it.
	 */
	static int nextScreen;
	static int introTimer;
	static int gameState;
	static int idleTimer;
	static int unitsInPlay = 0;
	static int frameCounter4 = 0;
	static int itemCursor;
	static int heroIndex = 0;
	static int sceneTick;
	static int gameMenuState = 0;
	static int lastPage = 0;
	static int[] gaugeWidths = { 10, 13, 23, 30, 40, 50, 60 };
	static int iconX;
	static int dialogMode2;
	/**
	 * On the title screen this counts frames; drawTitleScene and tickIdle read it, and the end of
	 * a fade-out resets it to 0.
	 */
	static int barHeight;
	static int iconFrame;
	static int iconFlag;
	static int sceneIndex = -1;
	static int optionCount;
	static int optionMax;
	static int hudTimer;
	/**
	 * Loading-bar progress from 0 to 200, advanced by transitionStep each frame while the screen
	 * is 7.
	 */
	static int transitionTimer;
	static int transitionStep = 1;
	static int cameraShift;
	static int blinkTimer2;
	static int cameraY;
	static int blinkToggle = 0;
	static int bulletCooldown = 0;
	static int blinkOn = 0;
	static int bulletCount;
	static int bulletTimer;
	static int frameCounter;
	static int faceSetIndex;
	static int headFaceIndex;
	/**
	 * Key slots: [2] is the latest press written by keyPressed, [3] the bit mask of keys held now,
	 * [1] the press taken for this frame and [0] the held mask captured at the start of this
	 * frame.
	 */
	static int[] keyBuffer = new int[4];
	/**
	 * Target screen kept while the transition screen 7 is showing; updateTransition passes it to
	 * setScene.
	 */
	static int selectedIndex;
	static int fadeTimer;
	static int flashTimer2;
	static int pauseTimer;
	static int delayTimer;
	static int rewardTotal;
	static int dropTimer;
	static int bonusState;
	static int pendingMessage;
	static int sceneIndex2;
	static int bossHp;
	static int assignMode;
	static int selectedButton;
	static int[] enemyPositions;
	static int comboTimer;
	static int recoilTimer;
	static int blinkTimer;
	static int maxIndex = 0;
	static int dialogMode;
	static int dialogSide;
	static final int MAX_COUNT = 10;
	static int[] cursorAnim = new int[2];
	static int hudX;
	static int choiceIndex;
	static int messageIndex;
	static byte[] byteBuffer;
	static int cooldown = 0;
	static int spawnTimer = 0;
	static int[] fadeBuffer;
	static int fadeAlpha = 0;
	static int fadeArgument;
	static boolean fadingOut;
	static boolean fadingIn;
	static int charIndex;
	static int cursorA;
	static int cursor6;
	static int counter;
	static int cursor7;
	static int cursorE;
	static int cursor4;
	static int cursorG;
	static int ammoCount;
	static int cursorI;
	static int combo;
	static int bonusScore;
	static int shakeTimer;
	static int flashTimer;
	static PlayerData player;
	static Assets assets;
	static FightView eventHandler;
	static ShopScreen battleView;
	static CartoonActor[] cartoonActors = new CartoonActor[3];
	static Actor[][] actors = new Actor[2][30];
	static AllyUnit[] allies = new AllyUnit[3];
	static Actor[] activeRegions = null;
	static Item[] actors2 = new Item[30];
	static Item[] actorsB = new Item[20];
	static Item[] actorsC = new Item[15];
	static ActorStats[] effects = new ActorStats[8];
	static Item2[] bulletSlots = new Item2[12];
	static Item2 battlePanel = new Item2();
	static Item2 bottomLayer = new Item2();
	static ScreenEffects audioHandle = new ScreenEffects();
	static Camera camera = new Camera();
	static Panel[] barriers = new Panel[3];
	static Panel[] imageSetsB = new Panel[3];
	static ToggleTrap boss = null;
	static HazardSprite hero = new HazardSprite();
	static HazardSprite companion = new HazardSprite();
	static SpriteData[] enemies = null;
	static Monster[] bgItems = null;
	static AnimSet[] animSets = null;
	static AnimatedSprite[] items = null;
	static String[] levelNames = null;
	static String[][] textTable = (String[][]) null;
	static byte modeFlag;
	static byte[] saveFlags = new byte[3];
	static byte[] flagBytes = new byte[16];
	/**
	 * 0 means no fade; updateFade sets 2 once alpha reaches 255, unless it is 3; drawFadeOverlay
	 * reads 2 as fully covered.
	 */
	static byte fadeState;
	static byte collectIndex;
	static byte[] cardFlags = new byte[13];
	static byte[] goodsIndices;
	static int[][] recordTable = new int[82][3];
	static final int screenHeightConst = 108;
	static boolean gameWon;
	static boolean gameOver;
	static boolean karmaInitialized;
	static boolean hasLaser;
	static boolean paused;
	static boolean slot1Locked;
	static boolean stateFlag;
	static boolean musicOn;
	static boolean started = true;
	static boolean debugFlag = false;
	static boolean dialogOnLeft = true;
	static boolean isBoss;
	static boolean isClear;
	static boolean isOver;
	static final short maxHealth = 200;
	static long startMillis;
	static long nowMillis;
	static short[] costs = { 20, 30, 40, 60, 80, 100, 30, 45, 60, 90, 120, 150, 30, 60, 80, 100, 150, 200 };
	static short[][] levelScripts = (short[][]) null;
	static int collectBarWidth = 0;
	static boolean collecting = false;
	static int collectTimer = 0;
	static final byte[][] levelGroups = { { -1, -1, 0, 0, 0, 0, 0, 0, 1, 1 }, { -1, 0, 0, 0, 0, 1, 1, 1, 2 },
			{ 0, 0, 0, 0, 1, 1, 1, 1, 2, 2 }, { 0, 0, 0, 0, 1, 1, 1, 2, 2, 2 }, { 0, 0, 0, 1, 1, 1, 2, 2, 2, 2 },
			{ -1, 3, 3, 3 }, { -1, 3, 3, 3, 3, 4, 5 }, { -1, 3, 3, 3, 3, 4, 4, 5 }, { 3, 3, 3, 3, 4, 4, 5, 6 },
			{ 3, 3, 3, 4, 4, 5, 5, 6 }, { 3, 3, 3, 3, 4, 4, 4, 5, 5, 6, 6, 7 }, { 3, 3, 3, 3, 4, 4, 4, 5, 5, 6, 6, 7, 8 },
			{ 3, 3, 3, 4, 4, 5, 5, 6, 6, 7, 8 }, { 3, 3, 4, 5, 6, 7, 8 }, { 9, 9, 9, -1 }, { 18, 18, -1, 18 } };
	public static int sharedIndex;
	static final int sceneStart = 0;
	static final int sceneRunning = 1;
	static final int sceneOver = 2;
	static String tempString;
	static String dialogText;

	static int charsPerPage;
	static int pageIndex;
	static int caretPos = 0;
	static int caretOffset = 0;
	static boolean pageBreak;
	static int lineCount;
	static String dialogPages[] = new String[20];
	static boolean dialogOpen;
	static int lastKey = -1;
	static CheatCodeInput touchOverlay = new CheatCodeInput();

	static int fadeTimer2;
	static int offsetY = -36;
	final static int[] anchorPositions = { 101, 72, 156, 110, 156, 172,
			101, 212, 44, 172, 44, 110 };

	static int animFrame = 0;
	static int sceneTimer;
	static int popupTimer;
	static int popupX;
	static int lives;
	static int bombs;

	static boolean gameFlagOn;

	static short[][] spawnTable = { { 0, 0, 99, 121, 99, 0, 32, 9 },
			{ 0, 0, 100, 121, 100, 0, 35, 14, 100, 14, 35, 14, 100, 28, 12, 5, 112, 28, 12, 5 },
			{ 0, 0, 89, 126, 89, 0, 33, 16, 89, 16, 33, 16 },
			{ 0, 0, 108, 111, 0, 111, 35, 13, 35, 111, 36, 11, 71, 111, 35, 13 } };

	static short[][][] pathTable = { { { 0, 1, -50, -121 }, { 0, 1, -50, -121, 0, 2, -7, -75 } },
			{ { 1, 1, -50, -121 }, { 1, 1, -50, -121, 1, 2, -14, -80, 1, 4, -1, -54 },
					{ 1, 1, -50, -121, 1, 3, -14, -80, 1, 5, -1, -54 } },
			{ { 2, 1, -51, -126 }, { 2, 1, -51, -126, 2, 2, -17, -79 }, { 2, 1, -51, -126, 2, 3, -17, -79 } },
			{ { 3, 1, -54, -120, 3, 2, 10, -14 }, { 3, 1, -54, -120, 3, 3, 4, -14 },
					{ 3, 1, -54, -120, 3, 4, 4, -18 } } };

	static int frameCounter2;
	static int frameCounter3 = 0;

	public GameCanvas() {
		// The loop thread is started before initResources and loadTitleImages, so the first frames
		// can run while those are still loading.
		gameThread = new Thread(this);
		Sprite.setGame(this);
		this.setFullScreenMode(true);
		setScene(0);
		this.gameThread.start();
		initResources();
		Assets.loadTitleImages();
	}

	public static void setScene(int p) {
		
		// While the transition screen is up, the target has already been loaded, so it is applied
		// straight away; updateTransition relies on this when it calls setScene(selectedIndex).
		if (attackCooldown == 7)
		{
			applySceneState(p);
			return;
		}

		switch (p) {
	       case 0:
	       case 1:
	       case 3:
	       case 8:
	       {
	          applySceneState(p);
	          GameMIDlet.loadBuffer = null;
	          return;
	       }
	       case 4:
	       case 5:
	       case 9:
          {
        	  // Switch through the transition screen first
        	  selectedIndex = p;
        	  // For scenes 4, 5 and 9, control goes through screen 7 first; the new scene takes
        	  // effect only when updateTransition finishes the bar.
        	  attackCooldown = 7;
        	  messageIndex = Assets.randomRange(107, 112);
        	  hudTimer = -1;
        	  if (!Assets.isLoading) {
   	             // Loading starts only if none is already running; updateTransition holds the bar
   	             // until Assets.isLoading clears.
   	             assets.loadScene(p);
        	  }
          return;
          }

	       // Any other scene number leaves the state unchanged.
	       default:
	          return;
		}

	}

	public static void setMenuSelect(int state) {
		gameState = state;
		Assets.setMenuState(state);
	}

	public static void setLastSelection(int p) {
		gameMenuState = p;
		Assets.setSelection(p);
	}

	/**
	 * Switches directly to the game screen 4 without a transition, so onSceneChanged and its level
	 * setup do not run here.
	 */
	static void startCharAction(int charIndex, int action) {
		player.startAction(charIndex, action);
		gameState = 12;
		attackCooldown = 4;
	}

	void updateTransition() {
		// The step grows by one each frame once loading is done, so the bar speeds up. From a step
		// of 1 the timer reads 1, 3, 6 … n(n+1)/2, reaches 210 on frame 20 and is clamped to 200,
		// which is about one second at 50 ms a frame.
		transitionTimer += transitionStep;
		if (!Assets.isLoading) {
			transitionStep++;
		}
		if (transitionTimer >= 200) {
			transitionTimer = 200;
			if (!Assets.isLoading) {
				this.repaint();
				this.serviceRepaints();
				// Shows the full bar for one more frame before the scene switch.
				try {
					Thread.sleep(100L);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				setScene(selectedIndex);
				transitionTimer = 0;
				transitionStep = 1;
				clearDialog();
			}
			else{
				// Hold the bar at full until loading has finished
				this.transitionTimer-=this.transitionStep;
			}
		}
		// Cycles 0, 1, 2.
		this.frameCounter2 = ++this.frameCounter2 % 3;
		if (this.frameCounter2 > 100) {
			this.frameCounter2 = 0;
		}
	}

	static void applySceneState(int state) {
		// Scene numbers in use fit in a byte, so the cast leaves them unchanged.
		attackCooldown = (byte) state;
		onSceneChanged(state);
	}

	protected static void onSceneChanged(int p) {
		switch (p) {
		case 0:
			Assets.initTitle();
			Assets.loadTitleImages();
			break;
		case 1:
			Resources2.load(3);
			Resources2.load(5);
			break;
		case 3:
			Assets.initMenu();
			Assets.loadMenuImages();
			break;

		case 8:
			Assets.initMenu();
			Assets.loadMenuImages();
			break;
		case 4:
			// Places the camera so the player sits at (120, 160), the middle of the 240x320
			// screen.
			Assets.cameraX = player.posX - 120;
			Assets.cameraY = player.posY - 160;
			Actor.setViewCenter(player.posX, player.posY);
			Assets.prepareLevel();
			break;
		case 5:
			Assets.loadStep=0;
			break;
		case 9:
			Assets.loadStep=0;
				break;
		}
	}

	/**
	 * Returns the lowest slot whose state is -1, or -1 when all 12 are in use. Every element of
	 * bulletSlots must already be filled, because the loop calls getState on each one.
	 */
	static int findFreeSlot() {
		for (int i = 0; i < bulletSlots.length; i++) {
			if (bulletSlots[i].getState() == -1) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Spawns the current level's queued count once, then marks it -1 so later calls skip it. On
	 * level 3, nothing happens until gameWon is set, and the early return also skips the bonus
	 * check. On level 5, a bonusState of 1 spawns one extra item and moves bonusState to 2.
	 */
	static void processPending() {
		Item2.prepareSpawns();
		if (cardFlags[GameData.getLevel()] > 0) {
			if ((GameData.getLevel() != 3 || gameWon)) {
				for (int i = 0; i < cardFlags[GameData.getLevel()]; i++) {
					spawnPending();
				}
				cardFlags[GameData.getLevel()] = -1;
			} else {
				return;
			}
		}
		if ((GameData.getLevel() != 5 || bonusState != 1)) {
			return;
		}
		bonusState = 2;
		spawnPending();
	}

	static void spawnPending() {
		// The slot index also picks the record: each slot reads its own 11 values, so slot 2 takes
		// spawnData[22] through spawnData[32]. Nothing is spawned when no slot is free.
		int slotIndex = findFreeSlot();
		if (slotIndex != -1) {
			bulletSlots[slotIndex].init(Item2.spawnData[slotIndex * 11], Item2.spawnData[slotIndex * 11 + 1], Item2.spawnData[slotIndex * 11 + 2],
					Item2.spawnData[slotIndex * 11 + 3], Item2.spawnData[slotIndex * 11 + 4], Item2.spawnData[slotIndex * 11 + 5], Item2.spawnData[slotIndex * 11 + 6],
					Item2.spawnData[slotIndex * 11 + 7], Item2.spawnData[slotIndex * 11 + 8], Item2.spawnData[slotIndex * 11 + 9],
					Item2.spawnData[slotIndex * 11 + 10]);
		}
	}

	protected void pollInput() {

		// Done under the same lock as keyPressed so a press arriving mid-frame is either taken
		// this frame or kept for the next. Clearing [2] makes each press count for only one frame.
		synchronized (keyBuffer) {
			keyBuffer[1] = keyBuffer[2];
			keyBuffer[0] = keyBuffer[3];
			keyBuffer[2] = 0;
		}

		try {
			
			// Input is ignored while the player has an action pending.
			if (PlayerData.pendingAction == -1) {
				switch (attackCooldown) {
				case 1:
					handleMenuKey(keyBuffer[1]);
					break;

				case 3:

					// Screen 3 takes keys only when no fade is running.
					if (fadeState == 0) {
						onKeyPressed(keyBuffer[1]);
					}

					break;
				case 4:
					handleGameKey(keyBuffer[1]);
					break;

				case 5:
					FightView.handleKey(keyBuffer[1]);
					break;

				case 6:

					// On the pause screen, any new press or any held key resumes the saved screen.
					if (keyBuffer[1] == 0 && keyBuffer[3] == 0) {
						break;
					}
					attackCooldown = nextScreen;
					Assets.resume();
					keyBuffer[1] = keyBuffer[2] = 0;
					// Drops held bits that were already down at the frame start, so the key that
					// resumed play is not also read as held.
					keyBuffer[3] = keyBuffer[3] & ~keyBuffer[0];

					break;
				}
			}
		} catch (Exception ex) {
			System.out.println("input error , ex = " + ex);
		}

	}

	protected void updateScene() {

		try {

			// The fade advances before the screen update on every screen, including pause.
			updateFade();

			switch (attackCooldown) {

			case 0:
				tickIdle();
				return;
			case 1:
				advanceStage();
				return;

			case 3:
				onPaused();
				return;
			case 4:
				updateBoss();
				return;

			case 9:
			case 5:
				FightView.update();
				return;
				
			case 6:
				return;
				
			case 7:
				updateTransition();
				// Screen 8 has no per-frame update; screen 6 stops here while paused.
				break;
			case 8:
				
				break;
			}
			
		} catch (Exception ex) {
			System.out.println("update error , ex = " + ex);
		}

	}

	protected void paint(Graphics g) {

		try {
			g.setFont(smallFont);

			switch (attackCooldown) {
			case 0:
				drawTitleScene(g);
				break;
			case 1:
				drawMainMenu(g);
				break;

			case 3:
				drawEnemyLayer(g);
				break;

			case 4:
				paintGame(g);
				break;
			case 9:
			case 5:
				FightView.paint(g);
				break;
			case 6:
				drawLoadingScreen(g);
				break;
			case 7:
				drawSelectScene(g);
				break;
			case 8:
				drawBossLayer(g);
				break;
			}

			// The touch overlay and then the fade are drawn after the screen, so the fade covers
			// everything else.
			touchOverlay.render(g);

			drawFadeOverlay(g);

		} catch (Exception ex) {
			System.out.println("paint error , ex = " + ex);
		}

	}

	/**
	 * Draws text char by char: '<' switches to the highlight color, '{' to green,
	 * '>' and '}' back to the normal color.
	 */
	public static void drawColoredText(Graphics g, String text, int x, int y,
			int charColor, int highlightColor) {
		// Only x advances, so text stays on one line with no wrapping. For "a<b>c", a and c are
		// drawn in charColor and b in highlightColor; the marker characters are neither drawn nor
		// counted in width.
		int cursorX = x;
		int cursorY = y;
		g.setColor(charColor);
		for (int i = 0; i < text.length(); i++) {
			char c;
			if ((c = text.charAt(i)) == '<') {
				g.setColor(highlightColor);
			} else if ((c = text.charAt(i)) == '{') {
				g.setColor(851712);
			} else if (text.charAt(i) == '>' || text.charAt(i) == '}') {
				g.setColor(charColor);
			} else {
				g.drawChar(c, cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
				// The advance always uses smallFont widths.
				cursorX += smallFont.charWidth(c);
			}
		}
	}

	/**
	 * Painted while the screen number is 6, after hideNotify.
	 */
	static void drawLoadingScreen(Graphics g) {
		int hw = 240 >> 1;
		int hh = 320 >> 1;
		
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		
		g.setColor(16773120);
		g.drawString(textTable[76][213], hw, hh, Graphics.TOP | Graphics.HCENTER);
	}

	static void updateFade() {
		if (fadeState > 0) {
			// Alpha rises or falls by 15 a frame, so a full fade takes 17 frames (17 × 15 = 255).
			// After reaching 255, fadingIn stays set and the state becomes 2; a fade-out ending at
			// 0 clears every fade flag.
			if (fadingIn) {
				fadeAlpha += 15;
				if (fadeAlpha >= 255) {
					fadeAlpha = 255;
					if (fadeState != 3) {
						fadeState = 2;
					}
				}
			} else if (fadingOut) {
				fadeAlpha -= 15;
				if (fadeAlpha <= 0) {
					fadeAlpha = 0;
					fadingOut = false;
					barHeight = 0;
					fadeState = 0;
				}
			}

			// The buffer is rebuilt each frame with the current alpha while a fade is active.
			fadeBuffer = buildFadeBuffer(240, 320, fadeAlpha, 0);
		}
	}

	static void resetFade() {
		fadeState = 0;
		fadingIn = false;
		fadingOut = false;
		fadeAlpha = 0;
		fadeBuffer = null;
	}

	static void setPendingMessage(int message, int p) {
		pendingMessage = message;
		fadeArgument = p;
	}

	static void drawMessageBox(Graphics g, int p) {
		drawFrame(g, 35, 155, 160, 25);
		g.setColor(16777215);
		g.drawString(levelNames[p + 99], 120, 160, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * A start alpha of 0 begins a rising fade; any other value begins a falling one.
	 */
	static void startFade(int alpha, byte state, int arg) {
		fadeAlpha = alpha;
		fadeState = state;
		fadeArgument = arg;
		if (alpha == 0) {
			fadingIn = true;
			fadingOut = false;
		} else {
			fadingIn = false;
			fadingOut = true;
		}
	}

	private static void drawFadeOverlay(Graphics g){
		// No fade or message box is drawn over the transition screen.
		if (attackCooldown != 7) {
			if (fadeState > 0) {
				g.setClip(0, 0, 240, 320);
				try {
					if (fadingOut || fadingIn) {
						// When fully covered, the screen is painted solid black. A non-negative
						// argument shows its message, and -2 switches to the game screen with menu
						// state 5 and starts fading back from 255.
						if (fadeState == 2) {
							g.setColor(0);
							g.fillRect(0, 0, 240, 320);
							if (fadeArgument > -1) {
								drawMessageText(g, fadeArgument);
							} else if (fadeArgument == -2) {
								setMenuSelect(5);
								attackCooldown = 4;
								startFade(255, (byte) 0, -1);
							}
						} else if (fadeBuffer != null) {
							// The dialog is cleared on every frame of a partial fade.
							clearDialog();
							g.drawRGB(fadeBuffer, 0, 240, 0, 0, 240, 320, true);
							if (fadeArgument == 13) {
								g.setColor(0);
								g.fillRect(0, 0, 240, 320);
							}
						}

					}
				} catch (Exception e) {
					System.out.println("drawFade  er: " + e);
				}

			}
			// The message box is drawn whenever a message is pending, even with no fade, and uses
			// fadeArgument as its text index.
			if (pendingMessage > 0) {
				drawMessageBox(g, fadeArgument);
			}
		}

	}

	static void drawMessageText(Graphics g, int p)  {
		g.setColor(16777215);
		// Message 35 is drawn higher on the screen than the others.
		if (p == 35) {
			drawTypewriterText(g, levelNames[99 + p], 10, 60, 4, 220, 0, 0, 16773120);
		} else {
			drawTypewriterText(g, levelNames[99 + p], 10, 150, 2, 220, 0, 0, 16773120);
		}
	}

	void clearOverlay() {
				
	}

	public void run() {
		while (true) {
			// A screen number of -1 is the only exit; the game is closed after the loop ends.
			if (attackCooldown == -1) {
				break;
			}
			
			if (started) {
				// With debugFlag set, started is cleared, so the frame in progress is the last one
				// run until started is set again.
				if (debugFlag) {

					started = false;
				}

				try {

					long lastFrameTime = System.currentTimeMillis();

					pollInput();
					updateScene();

					repaint();
					serviceRepaints();

					// Keep a frame at roughly 50 ms
					long currentTime = System.currentTimeMillis() - lastFrameTime;
					// Pads each frame to 50 ms. If the work took 30 ms, the thread sleeps 20 ms; a
					// frame over budget still sleeps 1 ms so other threads can run.
					if (currentTime < 50L) {
						Thread.yield();
						Thread.sleep(50L - currentTime);

					} else {
						Thread.sleep(1L);
					}
					afterFrame();
					GameData.tick();

				} catch (InterruptedException e) {
					System.out.println("run thread exception: " + e);
				}
			}
		}
		GameMIDlet.exitGame();

	}

	public void hideNotify() {
		// The check keeps a second hide from overwriting nextScreen with 6, which would leave the
		// game stuck on the pause screen.
		if (attackCooldown != 6) {
			Assets.pause();
			nextScreen = attackCooldown;
			attackCooldown = 6;
		}
	}

	public void showNotify() {
	}

	public void keyPressed(int keyCode) {
		try {
			synchronized (keyBuffer) {
				// The latest press replaces any unread one, and its bit is also added to the held
				// mask until keyReleased clears it.
				this.keyBuffer[2] = this.mapKeyCode(keyCode);
				this.keyBuffer[3] |= this.keyBuffer[2];
			}
			touchOverlay.onKey(keyCode);
		} catch(Exception e)
		{
			
		}	
	}

	/**
	 * Maps a key code to the game's key bit mask.
	 */
	public final int mapKeyCode(int rs) {
		// Keypad digits are tested first, so 2, 8, 4, 6 and 5 give the same bits as the up, down,
		// left, right and fire game actions. Any code matching neither set maps to 0.
		if (rs == KEY_NUM5) {
			return 16;
		} else if (rs == KEY_NUM0) {
			return 32;
		} else if (rs == KEY_SOFTKEY1) {
			return 4096;
		} else if (rs == KEY_SOFTKEY2) {
			return 8192;
		} else if (rs == KEY_NUM2) {
			return 1;
		} else if (rs == KEY_NUM8) {
			return 2;
		} else if (rs == KEY_NUM4) {
			return 4;
		} else if (rs == KEY_NUM6) {
			return 8;
		}else if (rs == KEY_NUM1) {
			return 64;
		}else if (rs == KEY_NUM3) {
			return 128;
		}else if (rs == KEY_NUM7) {
			return 256;
		}else if (rs == KEY_NUM9) {
			return 512;
		}else if (rs == KEY_STAR) {
			return 1024;
		} else if (rs == KEY_POUND) {
			return 2048;
		}
		switch(getGameAction(rs))
		{
		case Canvas.UP:
			return 1;
		case Canvas.DOWN:
			return 2;
		case Canvas.LEFT:
			return 4;
		case Canvas.RIGHT:
			return 8;
		case Canvas.FIRE:
			return 16;
		default:
			return 0;
		}
	}

	public void keyRepeated(int code) {

	}

	public void keyReleased(int keyCode) {
		try {
			// Clears only this key's bit; other held keys stay set.
			this.keyBuffer[3] &= ~this.mapKeyCode(keyCode);
		}catch(Exception e)
		{
			
		}
		
	}

	/**
	 * Tests the slot keyPressed writes and clears it on a match, so one press is taken at most
	 * once.
	 */
	public static boolean consumeKey(int code) {
		if (keyBuffer[2] == code) {
			keyBuffer[2] = 0;
			return true;
		}

		return false;
	}

	public static boolean isKeyHeld(int code) {
		// True if any bit of code is held, so several keys can be tested in one mask.
		if ((keyBuffer[3] & code) != 0) {
			return true;
		}
		return false;
	}

	public void drawSelectScene(Graphics g) {
		// The transition to scene 5 shows the bar panel and a title; other targets show the
		// sliding loading background. Both show the message chosen in setScene.
		if (selectedIndex == 5) {
			drawPanel(g);
			drawOutlinedText(g, textTable[76][214], 16777215, 16711680, 120, 215,
					Graphics.TOP | Graphics.HCENTER, boldFont);
			
			g.setClip(0, 0, 240, 320);
			g.setColor(65535);

				drawTypewriterText(g, textTable[76][messageIndex], 15, 100, 3, 220, 0, 0, 16773120);
			
		} else {
			
			g.setColor(16773120);
			drawBackground2(g);
			g.setClip(0, 0, 240, 320);
			g.setColor(65535);
			drawTypewriterText(g, textTable[76][messageIndex], 10, 60, 3, 220, 0, 0, 16773120);

		}

	}

	static void drawOutlinedText(Graphics g, String txt, int mainColor, int outlineColor, int x, int y, int anchor,
			Font font) {
		// Four copies offset by one pixel form the outline before the main text is drawn on top;
		// the font stays set on g afterwards.
		g.setFont(font);
		g.setColor(outlineColor);
		g.drawString(txt, x - 1, y, anchor);
		g.drawString(txt, x + 1, y, anchor);
		g.drawString(txt, x, y - 1, anchor);
		g.drawString(txt, x, y + 1, anchor);
		g.setColor(mainColor);
		g.drawString(txt, x, y, anchor);
	}

	void drawBackground2(Graphics g) {
		// Maps the timer 0–200 onto about a screen width: at 200, 48,000,000 / 200 / 10 / 101
		// gives 237, and subtracting 1 gives 236; at 0 it is -1. Image 1's right edge then ends at
		// progress + 6, that is 242 when the bar is full.
		int progress = transitionTimer * 1000 * 240 / 200 / 10 / 101 - 1;
		g.setColor(0);
		g.setClip(0, 0, 240, 320);
		g.fillRect(0, 0, 240, 320);
		drawLoadingAnim(g, -Assets.loadingImages[0].getWidth() + progress + 66 + 6, 320 - Assets.loadingImages[0].getHeight() + 116);
		g.setClip(0, 0, 240, 320);
		g.drawImage(Assets.loadingImages[2], 0, 302, Graphics.TOP | Graphics.LEFT);
		g.drawImage(Assets.loadingImages[1], -Assets.loadingImages[1].getWidth() + progress + 6, 302,
				Graphics.TOP | Graphics.LEFT);
	}

	void drawPanel(Graphics g) {
		// Bar fill width grows to 100 pixels as the transition timer reaches 200.
		int progress = transitionTimer * 1000 / 200 / 10;
		int barX = 68; // X start of the progress bar
		g.setColor(0);
		g.setClip(0, 0, 240, 320);
		g.fillRect(0, 0, 240, 320);
		g.setColor(9794829); // brownish frame of the bar
		g.fillRect(barX, 290, 104, 10);
		g.setColor(0); // black border
		g.fillRect(barX + 1, 291, 102, 8);
		g.setColor(2631720); // dark gray fill
		g.fillRect(barX + 2, 292, progress, 6);
		g.setColor(6710886); // gray middle
		g.fillRect(barX + 2, 293, progress, 4);
		g.setColor(10066329);
		g.fillRect(barX + 2, 294, progress, 2); // light gray center line
	}

	public void tickIdle() {
		// The post-increment reads the old value, so the switch to the menu happens on the 52nd
		// call, about 2.6 s at 50 ms a frame.
		if (barHeight++ > 50) {
			setScene(1);
			barHeight = 0;
		}
	}



	public void drawTitleScene(Graphics g) {
		g.setColor(16777215);
		g.fillRect(0, 0, 240, 320);
		// The second logo image replaces the first once more than 25 frames have passed.
		if (barHeight > 25) {
			g.drawImage(Assets.logoImages[1], 120, 160,
					Graphics.VCENTER | Graphics.HCENTER);
		} else {
			g.drawImage(Assets.logoImages[0], 120, 160,
					Graphics.VCENTER | Graphics.HCENTER);
		}
	}

	void onPause() {
	}


}
