/*
 * Draws black fades, banded screen wipes, and falling snow and rain on a 128x160 clip, all through
 * static state. A fade is armed by startFade or resetFade, stepped once per tick by updateFade and
 * painted by drawFade from the same step counter. A wipe is chosen by setting transitionType and
 * transitionProgress; drawTransition paints its current phase, and several closing wipes chain
 * into an opening wipe or call into Game and Renderer when they finish. Snow and rain each need
 * their init method before their draw method, which moves every particle one step per call.
 */
package rpg;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenEffects {

    /**
     * Odd modes fade towards black (step counts up), other modes fade back out (step counts down);
     * -1 means no fade is drawn.
     */
    static int fadeMode;
    /**
     * Fade progress in tenths, kept within 0..10 once a fade finishes.
     */
    private static int fadeStep;
    private static boolean fadeActive;
    /**
     * Set when the step reaches its end; drawFade then stops drawing cells.
     */
    static boolean fadeDone;

    static int transitionType = 0;
    /**
     * drawTransition only reads this, apart from resetting it to 0 when a wipe ends or chains, so
     * it must be advanced by the caller.
     */
    static int transitionProgress = 0;
    /**
     * Frames since rain restarted; rain draws only while this is at most 1000.
     */
    private static int rainFrame;
    /**
     * Private and never written here, so every rain step uses 1.
     */
    private static int rainSpeed = 1;

    private static int[] rainX = null;
    private static int[] rainY = null;
    private static int[] rainVelocity = null;
    private static int snowCount = 60;
    /**
     * Shared sideways push for all flakes, re-rolled when windTimer runs out.
     */
    private static int windOffset = 0;
    private static Image snowImage;
    private static int windTimer = 0;
    private static int[] snowX = null;
    private static int[] snowY = null;
    private static byte[] snowSpeed = null;
    private static byte[] snowDrift = null;
    private static int[] snowSize = null;

    private static final Random random = new Random();

    /**
     * Mode -1 is even under Java's signed remainder, so the next updateFade decrements to -1,
     * clamps to 0 and marks the fade done at once.
     */
    static void resetFade() {
        fadeMode = -1;
        fadeStep = 0;
        fadeActive = true;
        fadeDone = false;
    }

    /**
     * Odd modes start at 0 and climb to 10; even modes start at 10 and fall to 0.
     */
    static void startFade(int mode) {
        fadeMode = mode;
        fadeStep = 10;
        if (mode % 2 == 1) {
            fadeStep = 0;
        }
        fadeActive = true;
        fadeDone = false;
    }

    /**
     * Does nothing once a fade is done, so extra calls are harmless.
     */
    static void updateFade() {
        if (fadeActive) {
            if (fadeMode % 2 == 1) {
                fadeStep++;
                if (fadeStep >= 10) {
                    fadeDone = true;
                    fadeActive = false;
                    fadeStep = 10;
                    return;
                }
                return;
            }
            fadeStep--;
            if (fadeStep < 0) {
                fadeDone = true;
                fadeActive = false;
                fadeStep = 0;
            }
        }
    }

    /**
     * Covers a 20x15 grid of cells spanning 240x320, though the clip limits output to the top-left
     * 128x160; each cell is a black rect anchored at its top-left corner and scaled by the fade
     * level.
     */
    static void drawFade(Graphics graphics) {
        if (fadeMode == -1) {
            return;
        }
        graphics.setClip(0, 0, 128, 160);
        graphics.setColor(0);
        // Maps step 0..10 to 16.16 fixed point, e.g. step 5 gives 32768, half size.
        int level = Math.min((fadeStep << 16) / 10, 65536);
        if (!fadeDone) {
            int row;
            int col;
            for (row = 0; row < 15; row++) {
                for (col = 0; col < 20; col++) {
                    int x0 = col * 240 / 20;
                    int y0 = row * 320 / 15;
                    int w = (col + 1) * 240 / 20 - x0;
                    int h = (row + 1) * 320 / 15 - y0;
                    // Cells further right and down grow faster, e.g. at level 32768 cell row 2 col
                    // 2 gets 32768 + 65536*4/64 = 36864, capped at full size 65536.
                    int scaled = Math.min(level + (level << 1) * (row * col) / 64, 65536);
                    graphics.fillRect(x0, y0, w * scaled / 65536, h * scaled / 65536);
                }
            }
            return;
        }
        // After an odd fade ends the screen is filled solid; after an even one nothing is drawn.
        if (fadeMode % 2 == 1) {
            graphics.fillRect(0, 0, 240, 320);
        }
    }

    /**
     * Each case draws seven 24-pixel rows or six 22-pixel columns whose local progress shifts by
     * alternately 1 and 2 from one band to the next, so the bands move out of step; a wipe ends
     * when the last band's progress passes a threshold.
     */
    static final void drawTransition(Graphics graphics) {
        // A local copy, so the per-band shifts never change the shared value.
        int progress = transitionProgress;
        int flip = 1;
        graphics.setClip(0, 0, 128, 160);
        graphics.setColor(0);
        switch (transitionType) {
            case 1:
                int y = 144;
                // Opening wipe: bands shrink (height 38 - progress) and slide down; after seven
                // bands progress has risen by 10, so it ends once transitionProgress reaches 40.
                for (int step = 0; step < 7; step++) {
                    graphics.fillRect(0, y + progress - 20, 128, 38 - progress);
                    progress += flip != 0 ? 1 : 2;
                    flip = flip == 0 ? 1 : 0;
                    if (progress < 0) {
                        progress = 0;
                    }
                    y -= 24;
                }
                if (progress >= 50) {
                    transitionType = 0;
                }
                return;
            // Closing wipe growing from the top; progress falls by 10 across the bands (clamped at
            // 0), so it finishes at transitionProgress 34 and chains into opening wipe 1.
            case 2:
                y = 0;
                for (int step = 0; step < 7; step++) {
                    graphics.fillRect(0, y, 128, progress);
                    progress -= flip != 0 ? 1 : 2;
                    flip = flip == 0 ? 1 : 0;
                    if (progress < 0) {
                        progress = 0;
                    }
                    y += 24;
                }
                if (progress >= 24) {
                    Game.cursorY = Game.cartoonFrame;
                    transitionType = 1;
                    transitionProgress = 0;
                    Renderer.transitionTimer = 0;
                }
                return;
            // Column version of case 1 moving right to left; six columns add 9, so it ends at
            // transitionProgress 41.
            case 3:
                int x = 110;
                for (int step = 0; step < 6; step++) {
                    graphics.fillRect(x + progress - 10, 0, 30 - progress, 160);
                    progress += flip != 0 ? 1 : 2;
                    flip = flip == 0 ? 1 : 0;
                    if (progress < 0) {
                        progress = 0;
                    }
                    x -= 22;
                }
                if (progress >= 50) {
                    transitionType = 0;
                }
                return;
            // Column closing wipe; six columns subtract 9, so it finishes at 31 and chains into
            // opening wipe 3.
            case 4:
                x = 0;
                for (int step = 0; step < 6; step++) {
                    graphics.fillRect(x, 0, progress, 160);
                    progress -= flip != 0 ? 1 : 2;
                    flip = flip == 0 ? 1 : 0;
                    if (progress < 0) {
                        progress = 0;
                    }
                    x += 22;
                }
                if (progress >= 22) {
                    Game.cursorY = Game.cartoonFrame;
                    transitionType = 3;
                    transitionProgress = 0;
                    Renderer.transitionTimer = 0;
                }
                return;
            // Bands start full height 24 and shrink, bottom band first; ends at transitionProgress
            // 34.
            case 5:
                y = 144;
                for (int step = 0; step < 7; step++) {
                    graphics.fillRect(0, y, 128, 24 - progress);
                    progress -= flip != 0 ? 1 : 2;
                    flip = flip == 0 ? 1 : 0;
                    if (progress < 0) {
                        progress = 0;
                    }
                    y -= 24;
                }
                if (progress >= 24) {
                    transitionType = 0;
                }
                return;
            // Column form of case 5, starting from x = 110; ends at transitionProgress 31.
            case 6:
                x = 110;
                for (int step = 0; step < 6; step++) {
                    graphics.fillRect(x, 0, 22 - progress, 160);
                    progress -= flip != 0 ? 1 : 2;
                    flip = flip == 0 ? 1 : 0;
                    if (progress < 0) {
                        progress = 0;
                    }
                    x -= 22;
                }
                if (progress >= 22) {
                    transitionType = 0;
                }
                return;
            // These types and any unlisted value draw nothing beyond the clip and colour already
            // set.
            case 7:
            case 11:
            default:
                return;
            // Black disc centred on (64, 80) with diameter transitionProgress * 10; at 41 the
            // diameter is 410, larger than the screen diagonal.
            case 8:
                graphics.setColor(0);
                graphics.fillArc((128 - transitionProgress * 10) >> 1, (160 - transitionProgress * 10) >> 1, transitionProgress * 10, transitionProgress * 10, 0, 360);
                if (transitionProgress >= 41) {
                    Game.battleOver = false;
                    Renderer.clearFrame();
                    Renderer.clearBuffer();
                    boolean enteredCartoon = false;
                    // A positive pending value enters that cartoon and is consumed; otherwise
                    // control goes to scene 0 with screen state 4.
                    if (pendingValue > 0) {
                        Game.enterCartoon(pendingValue);
                        pendingValue = 0;
                        enteredCartoon = true;
                    }
                    if (enteredCartoon == false) {
                        Game.sceneId = 0;
                        Game.screenState = 4;
                    }
                    transitionType = 0;
                    transitionProgress = 0;
                    Game.borderHeight = 0;
                }
                return;
            // Same closing columns as case 4, but on finish it sends key 5 to Game and does not
            // reset Renderer.transitionTimer.
            case 9:
                x = 0;
                for (int step = 0; step < 6; step++) {
                    graphics.fillRect(x, 0, progress, 160);
                    progress -= flip != 0 ? 1 : 2;
                    flip = flip == 0 ? 1 : 0;
                    if (progress < 0) {
                        progress = 0;
                    }
                    x += 22;
                }
                if (progress >= 22) {
                    Game.handleKey(5);
                    transitionType = 3;
                    transitionProgress = 0;
                }
                return;
            // Same as case 2 except Renderer.transitionTimer is left as it is.
            case 10:
                y = 0;
                for (int step = 0; step < 7; step++) {
                    graphics.fillRect(0, y, 128, progress);
                    progress -= flip != 0 ? 1 : 2;
                    flip = flip == 0 ? 1 : 0;
                    if (progress < 0) {
                        progress = 0;
                    }
                    y += 24;
                }
                if (progress >= 24) {
                    Game.cursorY = Game.cartoonFrame;
                    transitionType = 1;
                    transitionProgress = 0;
                }
                return;
            // Closing columns that, once covered, rebuild the battle state behind the black and
            // then open with wipe 3.
            case 12:
                x = 0;
                for (int step = 0; step < 6; step++) {
                    graphics.fillRect(x, 0, progress, 160);
                    progress -= flip != 0 ? 1 : 2;
                    flip = flip == 0 ? 1 : 0;
                    if (progress < 0) {
                        progress = 0;
                    }
                    x += 22;
                }
                if (progress >= 22) {
                    Game.resetUnits();
                    Renderer.clearFrame();
                    Game.battleOver = false;
                    Game.mapTiles[1][Game.animStep].setActive(true);
                    Game.mapTiles[1][Game.animStep].setWeaponType((byte) 2);
                    Game.selectMenu(0);
                    Game.screenState = 4;
                    transitionType = 3;
                    transitionProgress = 0;
                }
                return;
            // Closing columns that stop with no opening wipe and select menu 4.
            case 13:
                x = 0;
                for (int step = 0; step < 6; step++) {
                    graphics.fillRect(x, 0, progress, 160);
                    progress -= flip != 0 ? 1 : 2;
                    flip = flip == 0 ? 1 : 0;
                    if (progress < 0) {
                        progress = 0;
                    }
                    x += 22;
                }
                if (progress >= 22) {
                    transitionType = 0;
                    transitionProgress = 0;
                    Game.selectMenu(4);
                }
                return;
        }
    }

    /**
     * Read only by transition 8, which clears it after use.
     */
    private static int pendingValue;

    static void setPendingValue(int value) {
        pendingValue = value;
    }

    /**
     * Must run before drawSnow, which indexes these arrays.
     */
    public static void initSnow() {
        windTimer = 0;
        windOffset = 0;
        snowX = new int[snowCount];
        snowY = new int[snowCount];
        snowSpeed = new byte[snowCount];
        snowDrift = new byte[snowCount];
        snowSize = new int[snowCount];
        for (int idx = 0; idx < snowCount; idx++) {
            // nextInt() % 100 keeps the sign, so x falls in -126..126 and y in -158..158; speeds
            // come out 1..11 and drifts -1..7.
            snowX[idx] = (random.nextInt() % 100 << 7) / 100;
            snowY[idx] = (random.nextInt() % 100) * 160 / 100;
            snowSpeed[idx] = (byte) (6 + (random.nextInt() % 100) * 6 / 100);
            snowDrift[idx] = (byte) (3 + (random.nextInt() % 100) * 5 / 100);
            snowSize[idx] = (byte) Math.abs(random.nextInt() % 2);
        }
        // A load failure is only printed and leaves snowImage as it was.
        try {
            snowImage = Image.createImage("/res/snow.png");
        } catch (Exception e) {
            System.out.println(" load snow er:" + e);
        }
    }

    public static void drawSnow(Graphics graphics, int frame, boolean flag) {
        int rnd = 0;
        graphics.setClip(0, 0, 128, 160);
        graphics.setColor(0xffffff);
        // When the timer runs out it restarts at 121..279 frames with a new wind offset of -9..9.
        if (windTimer > 1) {
            windTimer--;
        } else {
            windTimer = 200 + (random.nextInt() % 100) * 80 / 100;
            windOffset = (random.nextInt() % 100) * 10 / 100;
        }
        for (int idx = 0; idx < snowCount; idx++) {
            // One random int feeds nine flakes, one decimal digit each.
            if (idx % 9 == 0) {
                rnd = random.nextInt();
            }
            snowY[idx] += snowSpeed[idx];
            if (snowY[idx] > 160) {
                snowY[idx] = 0;
            }
            snowX[idx] = snowX[idx] + (snowDrift[idx] + windOffset);
            if (snowX[idx] > 128) {
                snowX[idx] = 0;
            }
            if (snowX[idx] < 0) {
                snowX[idx] += 128;
            }
            // The digit keeps the sign of rnd, so drift grows only on 9 and shrinks on 0, 1 and
            // every negative digit.
            int digit = rnd % 10;
            rnd /= 10;
            if (digit > 8) {
                snowDrift[idx]++;
            }
            if (digit < 2) {
                snowDrift[idx]--;
            }
            if (snowDrift[idx] < 0) {
                snowDrift[idx] = 0;
            }
            // Drift above 5 drops to 4, keeping it within 0..5.
            if (snowDrift[idx] > 5) {
                snowDrift[idx] = 4;
            }
            // The wind offset also shifts the drawn y without changing the stored position.
            graphics.drawRect(snowX[idx], snowY[idx] + windOffset, snowSize[idx], snowSize[idx]);
        }
    }

    /**
     * Must run before drawRain, since the rain arrays start null.
     */
    static void initRain() {
        try {
            rainX = new int[40];
            rainY = new int[40];
            rainVelocity = new int[40];
            for (int idx = 0; idx < 40; idx++) {
                rainX[idx] = (random.nextInt() % 30 << 7) / 30;
                rainY[idx] = (random.nextInt() % 30) * 160 / 30;
                // Starting speed grows with height, e.g. y = 10 gives 4; drops with y at or below
                // 0 start at 0.
                rainVelocity[idx] = multiply(rainSpeed, rainY[idx]);
            }
        } catch (Exception e) {
            System.out.println(" initRain er : " + e);
        }
    }

    // Grows the step by x until the accumulated distance reaches y; returns the final step
    private static int multiply(int x, int y) {
        int result = 0;
        for (int i = 0; i < y; i += result) {
            result += x;
        }
        return result;
    }

    /**
     * Drops speed up while at or above y = 90 and slow below it, then respawn above the screen.
     */
    public static void drawRain(Graphics graphics) {
        graphics.setClip(0, 0, 128, 160);
        if (rainFrame <= 1000) {
            for (int idx = 0; idx < 40; idx++) {
                if (rainY[idx] > 90) {
                    rainVelocity[idx] -= rainSpeed;
                } else {
                    rainVelocity[idx] += rainSpeed;
                }
                rainY[idx] += rainVelocity[idx];
                if (rainY[idx] > 160) {
                    // Respawns 30 pixels above the top with a fresh column and speed 4.
                    rainY[idx] = -30;
                    rainX[idx] = (Math.abs(random.nextInt()) % 30 << 7) / 30;
                    rainVelocity[idx] = 4;
                }
                // The same line is redrawn 6..10 times in brightening grey, so only the last
                // colour shows, e.g. 10 passes leave grey 220.
                int count = 6 + (((Renderer.random.nextInt() >>> 1) % 5));
                for (int step = 0; step < count; step++) {
                    graphics.setColor(40 + step * 20, 40 + step * 20, 40 + step * 20);
                    graphics.drawLine(rainX[idx], rainY[idx], rainX[idx] - 2, rainY[idx] + 15);
                }
            }
        } else if (rainFrame % 200 == 0 && Renderer.randomInRange(0, 10) == 5) {
            rainFrame = 0;
        }
        rainFrame++;
    }
}
