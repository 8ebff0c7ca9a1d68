/*
 * Draws full-screen effects on a 240-pixel-wide MIDP canvas from shared static state: a cell-grid
 * fade, banded and circular screen transitions, snow, rain and a streak pattern. startFade or
 * reset sets up a fade, after which updateFade steps fadeProgress once per frame and paintFade
 * draws it. paintTransition reads transitionType and transitionProgress but never advances the
 * progress itself. Closing patterns switch the game screen through GameCanvas and GameData once
 * fully shut, then hand over to an opening pattern, which resets transitionType to 0 when done.
 * initSnow and initRain must run before paintSnow and paintRain, which index their arrays.
 */
package rpg;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Phase {

	/**
	 * -1 makes paintFade draw nothing; odd values fade to black and leave the screen black, even
	 * values uncover it.
	 */
	static int mode;
	static int fadeProgress;
	static boolean fading;
	static boolean fadeDone;
	/**
	 * 0 is idle; values with no case below, such as 7 or 11, draw nothing.
	 */
	static int transitionType = 0;
	static int transitionProgress = 0;
	/**
	 * Frames since rain last restarted; above 1000 paintRain stops drawing drops.
	 */
	static int frameCount = 0;
	private static int rainAccel = 1;
	private static final int RAIN_DROPS = 40;
	private static int[] rainX = null;
	private static int[] rainY = null;
	private static int[] rainVelocity = null;
	private static int snowCount = 60;
	private static int wind = 0;
	private static Image snowImage;
	private static int windTimer = 0;
	private static int[] snowX = null;
	private static int[] snowY = null;
	private static byte[] snowFallSpeed = null;
	private static byte[] snowSwaySpeed = null;
	private static int[] snowSize = null;
	private static final Random random = new Random();
	/**
	 * A positive value is handed once to GameCanvas.enterCartoon by runPendingAction.
	 */
	private static int pendingAction;

	static void reset() {
		mode = -1;
		fadeProgress = 0;
		fading = true;
		fadeDone = false;
	}

	static void startFade(int mode) {
		Phase.mode = mode;
		fadeProgress = 10;
		if (mode % 2 == 1) {
			fadeProgress = 0;
		}
		fading = true;
		fadeDone = false;
	}

	/**
	 * Counting down stops only once the value drops below 0, so an even fade takes 11 calls from
	 * 10 against 10 calls for an odd fade from 0; both then clamp and set fadeDone.
	 */
	static void updateFade() {
		if (!fading) {
			return;
		}
		if (mode % 2 == 1) {
			fadeProgress++;
			if (fadeProgress >= 10) {
				fadeDone = true;
				fading = false;
				fadeProgress = 10;
			}
		} else {
			fadeProgress--;
			if (fadeProgress < 0) {
				fadeDone = true;
				fading = false;
				fadeProgress = 0;
			}
		}
	}

	static void paintFade(Graphics g) {
		if (mode == -1) {
			return;
		}
		g.setClip(0, 0, 240, 240);
		g.setColor(0);
		// Scales fadeProgress 0..10 to fixed point 0..0x10000.
		int progress = Math.min((fadeProgress * 0x10000) / 10, 0x10000);
		if (!fadeDone) {
			for (int row = 0; row < 15; row++) {
				for (int col = 0; col < 20; col++) {
					int x0 = col * 240 / 20;
					int y0 = row * 320 / 15;
					int w = (col + 1) * 240 / 20 - x0;
					int h = (row + 1) * 320 / 15 - y0;
					// Cells further right and down grow faster, each from its top-left corner: at
					// fadeProgress 5 progress is 0x8000, so cell row 4, col 4 gets 0x8000 +
					// 0x10000*16/64 = 0xC000, three quarters of its size, and any cell with
					// row*col of 32 or more is already full.
					int cellProgress = Math.min(progress + (2 * progress) * (row * col) / 0x40, 0x10000);
					g.fillRect(x0, y0, w * cellProgress / 0x10000, h * cellProgress / 0x10000);
				}
			}
			return;
		}
		// Once finished, only an odd fade keeps the screen covered; an even fade draws nothing.
		if (mode % 2 == 1) {
			g.fillRect(0x00, 0x00, 240, 320);
		}
	}

	final static void paintTransition(Graphics g) {
		int n = Phase.transitionProgress;
		boolean flag = true;
		g.setClip(0, 0, 240, 240);
		int j1 = 11;
		int k1 = 10;
		g.setColor(0);
		int k = 0;
		int point = 0;
		// bands alternate between steps of 1 and 2 so they open or close unevenly
		switch (transitionType) {
		case 1:
			k = (k1 - 1) * 24;
			for (int i2 = 0; i2 < k1; i2++) {
				// Ten 24-pixel bands drawn bottom up; the ten steps add 15 to n, so the pattern
				// ends at transitionProgress 35, and a band whose height 38 - n is zero or less
				// draws nothing.
				g.fillRect(0, k + n - 20, 240, 38 - n);
				n += flag ? 1 : 2;
				flag = !flag;
				if (n < 0) {
					n = 0;
				}
				k -= 24;
			}

			if (n >= 50) {
				transitionType = 0;
			}
			break;

		case 2:
			point = 0;
			for (int j2 = 0; j2 < k1; j2++) {
				// Bands drawn top down with n shrinking, so upper bands close first; barring the
				// clamp the loop takes 15 from n, and the check below passes at transitionProgress
				// 39.
				g.fillRect(0, point, 240, n);
				n -= flag ? 1 : 2;
				flag = !flag;
				if (n < 0) {
					n = 0;
				}
				point += 24;
			}

			// Closing bands hand over to the opening pattern of case 1. transitionProgress
			// restarts for the opening, and the new page starts with its cursor on entry 0.
			if (n >= 24) {
				GameCanvas.frameCounter = GameCanvas.savedScreenId;
				transitionType = 1;
				transitionProgress = 0;
				GameData.cursor = 0;
			}
			break;

		case 3:
			k = (j1 - 1) * 22;
			for (int k2 = 0; k2 < j1; k2++) {
				// Eleven 22-pixel columns drawn right to left; eleven steps add 16 to n, so this
				// opening ends at transitionProgress 34.
				g.fillRect(k + n - 10, 0, 30 - n, 240);
				n += flag ? 1 : 2;
				flag = !flag;
				if (n < 0) {
					n = 0;
				}
				k -= 22;
			}

			if (n >= 50) {
				transitionType = 0;
			}
			break;

		case 4:
			point = 0;
			for (int l2 = 0; l2 < j1; l2++) {
				g.fillRect(point, 0, n, 240);
				n -= flag ? 1 : 2;
				flag = !flag;
				if (n < 0) {
					n = 0;
				}
				point += 22;
			}

			// After eleven steps n is transitionProgress minus 16, so the hand-over comes at 38.
			if (n >= 22) {
				GameCanvas.frameCounter = GameCanvas.savedScreenId;
				transitionType = 3;
				transitionProgress = 0;
				GameData.cursor = 0;
			}
			break;

		case 5:
			k = (k1 - 1) * 24;
			for (int i2 = 0; i2 < k1; i2++) {
				// The bottom band, drawn first with the largest n, opens first; upper bands get
				// smaller n and stay covered longer.
				g.fillRect(0, k, 240, 24 - n);
				n -= flag ? 1 : 2;
				flag = !flag;
				if (n < 0) {
					n = 0;
				}
				k -= 24;
			}

			if (n >= 24) {
				transitionType = 0;
			}
			break;

		case 6:
			k = (j1 - 1) * 22;
			for (int k2 = 0; k2 < j1; k2++) {
				g.fillRect(k, 0, 22 - n, 240);
				n -= flag ? 1 : 2;
				flag = !flag;
				if (n < 0) {
					n = 0;
				}
				k -= 22;
			}

			if (n >= 22) {
				transitionType = 0;
			}
			break;

		case 8:
			g.setColor(0x00);
			// Black disc of diameter 10 * transitionProgress centred on the 240 square; at 41 it
			// is 410 wide, beyond the square's diagonal, so the area is black when the state
			// switches.
			g.fillArc((240 - 10 * transitionProgress) / 2, (240 - 10 * transitionProgress) / 2, 10 * transitionProgress,
					10 * transitionProgress, 0, 360);
			if (transitionProgress >= 41) {
				GameCanvas.actionPending = false;
				GameData.loadImages();
				if (!runPendingAction()) {
					GameCanvas.gameState = 0;
					GameCanvas.screenId = 4;
				}
				transitionType = 0;
				transitionProgress = 0;
				GameCanvas.fadeHeight = 0;
			}
			break;

		case 9:
			point = 0;
			for (int i3 = 0; i3 < j1; i3++) {
				g.fillRect(point, 0, n, 240);
				n -= flag ? 1 : 2;
				flag = !flag;
				if (n < 0) {
					n = 0;
				}
				point += 22;
			}

			if (n >= 22) {
				// Same closing as case 4, but the new screen comes from setScreen2(5) and no
				// cursor reset.
				GameCanvas.setScreen2(5);
				transitionType = 3;
				transitionProgress = 0;
			}
			break;

		case 10:
			point = 0;
			for (int j3 = 0; j3 < k1; j3++) {
				g.fillRect(0, point, 240, n);
				n -= flag ? 1 : 2;
				flag = !flag;
				if (n < 0) {
					n = 0;
				}
				point += 24;
			}

			// Same as case 2 except GameData.cursor keeps its value.
			if (n >= 24) {
				GameCanvas.frameCounter = GameCanvas.savedScreenId;
				transitionType = 1;
				transitionProgress = 0;
			}
			break;

		case 12:
			k = 0;
			for (int k3 = 0; k3 < j1; k3++) {
				g.fillRect(k, 0, n, 240);
				n -= flag ? 1 : 2;
				flag = !flag;
				if (n < 0) {
					n = 0;
				}
				k += 22;
			}

			if (n >= 22) {
				// Once shut, idle units restart and the selected group-1 actor is shown again with
				// status 2 before the columns reopen.
				GameCanvas.restartIdleUnits();
				GameData.loadImages();
				GameCanvas.actionPending = false;
				GameCanvas.actorGroups[1][GameCanvas.selectedIndex].setVisible(true);
				GameCanvas.actorGroups[1][GameCanvas.selectedIndex].setStatus((byte) 2);
				GameCanvas.setMenuSelection(0);
				GameCanvas.screenId = 4;
				transitionType = 3;
				transitionProgress = 0;
			}
			break;

		case 13:
			point = 0;
			for (int l3 = 0; l3 < j1; l3++) {
				g.fillRect(point, 0, n, 240);
				n -= flag ? 1 : 2;
				flag = !flag;
				if (n < 0) {
					n = 0;
				}
				point += 22;
			}

			// Ends idle rather than reopening, selecting menu entry 4.
			if (n >= 22) {
				transitionType = 0;
				transitionProgress = 0;
				GameCanvas.setMenuSelection(4);
			}
			break;

		default:
			break;
		}
	}

	static boolean runPendingAction() {
		// Zero or negative values are ignored; a positive one is cleared after use so it runs only
		// once.
		if (pendingAction > 0) {
			GameCanvas.enterCartoon(pendingAction);
			pendingAction = 0;
			return true;
		}
		return false;
	}

	static void setPendingAction(int i) {
		pendingAction = i;
	}

	public static void initSnow() {
		windTimer = 0;
		wind = 0;
		snowX = new int[snowCount];
		snowY = new int[snowCount];
		snowFallSpeed = new byte[snowCount];
		snowSwaySpeed = new byte[snowCount];
		snowSize = new int[snowCount];
		for (int i = 0; i < snowCount; i++) {
			// nextInt() % 100 lies in -99..99, so starting positions may be negative. Fall speed
			// lies in 1..11, sway speed in -1..7 and size in 0..1.
			snowX[i] = random.nextInt() % 100 * 240 / 100;
			snowY[i] = random.nextInt() % 100 * 240 / 100;
			snowFallSpeed[i] = (byte) (6 + random.nextInt() % 100 * 6 / 100);
			snowSwaySpeed[i] = (byte) (3 + random.nextInt() % 100 * 5 / 100);
			snowSize[i] = (byte) Math.abs(random.nextInt() % 2);
		}

		try {
			snowImage = Image.createImage("/res/snow.png");
		} catch (Exception e) {
			System.out.println((new StringBuffer(" load snow er:")).append(e).toString());
		}
	}

	public static void paintSnow(Graphics g, int color, boolean useImg) {
		int rnd = 0;
		g.setClip(0, 0, 240, 240);
		g.setColor(color);
		if (windTimer > 1) {
			windTimer--;
		} else {
			// New period of 121..279 frames and wind of -9..9, since each remainder can be
			// negative.
			windTimer = 200 + random.nextInt() % 100 * 80 / 100;
			wind = random.nextInt() % 100 * 10 / 100;
		}
		for (int i = 0; i < snowCount; i++) {
			int tmp1;
			if (i % 9 == 0) {
				// One random int feeds nine flakes, one decimal digit each; the digit keeps the
				// int's sign, so negative digits also slow a flake.
				rnd = random.nextInt();
			}
			snowY[i] += snowFallSpeed[i];
			if (snowY[i] > 240) {
				snowY[i] = 0;
			}
			snowX[i] += snowSwaySpeed[i] + wind;
			if (snowX[i] > 240) {
				snowX[i] = 0;
			}
			if (snowX[i] < 0) {
				snowX[i] += 240;
			}
			tmp1 = rnd % 10;
			rnd /= 10;
			if (tmp1 > 8) {
				snowSwaySpeed[i]++;
			}
			if (tmp1 < 2) {
				snowSwaySpeed[i]--;
			}
			if (snowSwaySpeed[i] < 0) {
				snowSwaySpeed[i] = 0;
			}
			// Keeps sway in 0..5, values above 5 dropping to 4; initial values up to 7 are pulled
			// in on the first frame.
			if (snowSwaySpeed[i] > 5) {
				snowSwaySpeed[i] = 4;
			}
			if (useImg) {
				// Anchor 20 is TOP|LEFT; this path needs snowImage loaded by initSnow.
				g.drawImage(snowImage, snowX[i], snowY[i] + wind, 20);
			} else {
				g.drawRect(snowX[i], snowY[i] + wind, snowSize[i], snowSize[i]);
			}
		}

	}

	static void initRain() {
		try {
			rainX = new int[RAIN_DROPS];
			rainY = new int[RAIN_DROPS];
			rainVelocity = new int[RAIN_DROPS];

			for (int i = 0; i < RAIN_DROPS; i++) {
				rainX[i] = random.nextInt() % 30 * 240 / 30;
				rainY[i] = random.nextInt() % 30 * 240 / 30;
				// A start at or above 0 height gives 0, so drops above the top begin at rest.
				rainVelocity[i] = computeFallDistance(rainAccel, rainY[i]);
			}

		} catch (Exception e) {
			System.out.println((new StringBuffer(" initRain er : ")).append(e).toString());
		}
	}

	// speed reached when accelerating by the given step until the distance is covered
	static int computeFallDistance(int velocity, int distance) {
		int fallDistance = 0;

		try {
			int accumulated = 0;
			// Step 1, distance 10: speeds 1, 2, 3, 4 give sums 1, 3, 6, 10, returning 4; distance
			// 0 or less returns 0.
			while (accumulated < distance) {
				fallDistance += velocity;
				accumulated += fallDistance;
			}
		} catch (Exception e) {
			System.out.println((new StringBuffer(" setAcceler er : ")).append(e).toString());
			return 0;
		}
		return fallDistance;
	}

	public static void paintRain(Graphics g) {
		g.setClip(0, 0, 240, 240);
		if (frameCount > 1000) {
			// Only on every 200th frame, with random hits, does the counter restart and sometimes
			// start the dialog box.
			if (frameCount % 200 == 0 && GameData.randomInt(0, 10) == 5) {
				frameCount = 0;
				if (GameData.randomInt(0, 6) == 3) {
					GameCanvas.dialogBox.start();
				}
			}
		} else {
			for (int i = 0; i < RAIN_DROPS; i++) {
				// Drops below y 130 slow each frame and can reverse upward.
				if (rainY[i] > 130) {
					rainVelocity[i] -= rainAccel;
				} else {
					rainVelocity[i] += rainAccel;
				}
				rainY[i] += rainVelocity[i];
				if (rainY[i] > 240) {
					rainY[i] = -30;
					// A recycled drop restarts above the top at speed 4; abs keeps x in 0..232.
					rainX[i] = Math.abs(random.nextInt()) % 30 * 240 / 30;
					rainVelocity[i] = 4;
				}
				// The unsigned shift clears the sign bit, so the remainder is 0..4 and length
				// 6..10.
				int dropLength = 6 + (GameData.rng.nextInt() >>> 1) % 5;
				for (int j = 0; j < dropLength; j++) {
					g.setColor(40 + j * 20, 40 + j * 20, 40 + j * 20);
					// Coordinates do not depend on j, so the last shade set shows: 40 +
					// (dropLength - 1) * 20, from 140 to 220.
					g.drawLine(rainX[i], rainY[i], rainX[i] - 2, rainY[i] + 15);
				}
			}
		}
		frameCount++;
	}

	static void paintPattern(Graphics g) {
		int i = 0;
		// 35-pixel grid over 240x320 with a random 0..34 offset per cell; no clip is set here.
		for (int y = 0; y < 320; y += 35) {
			for (int x = 0; x < 240; x += 35) {
				i = 6 + (GameData.rng.nextInt() >>> 1) % 5;
				paintShape(g, x + (GameData.rng.nextInt() >>> 1) % 35, y + (GameData.rng.nextInt() >>> 1) % 35, i);
			}

		}
	}

	static void paintShape(Graphics g, int x, int y, int size) {
		for (int i = 0; i < size; i++) {
			g.setColor(40 + i * 20, 40 + i * 20, 40 + i * 20);
			// Each step moves 1 left and 2 down with a 2-pixel segment, brightening; size 6 ends
			// at x - 5, y + 10..11 in gray 140.
			g.drawLine(x - i, y + (i << 1), x - i, y + (i << 1) + 1);
		}

	}
}
