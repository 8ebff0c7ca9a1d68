/*
 * Draws full-screen overlays on a 240x320 screen, all kept in static fields so one effect of each
 * family runs at a time. A mosaic fade is driven by start and advance, which move step between 0
 * and 10, and drawn by drawMosaic. Striped and circular wipes are chosen by transitionType and
 * sized by transitionProgress, which this class only resets, so the caller must raise it each
 * frame; when a closing wipe finishes it updates GameCanvas and switches to an opening type. Snow
 * and rain keep particle arrays that initSnow and initRain must create before drawSnow or drawRain
 * runs.
 */
package minenor;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScreenEffects {
    /**
     * mode -1 turns the mosaic off; odd modes grow step from 0 to 10, even modes shrink it from 10
     * to 0.
     */
    static int mode;
    static int step;
    static boolean running;
    static boolean finished;
    static int transitionType = 0;
    static int transitionProgress = 0;
    /**
     * Counts drawRain calls; rain moves and draws only while it is at most 1000.
     */
    static int tick;
    private static int acceleration = 1;
    private static int[] rainX = null;
    private static int[] rainY = null;
    private static int[] rainSpeed = null;
    private static int snowCount = 60;
    /**
     * Horizontal drift shared by all flakes and also added to their drawn y; chosen anew whenever
     * windTimer runs out.
     */
    private static int wind = 0;
    private static Image snowImage;
    private static int windTimer = 0;
    private static int[] snowX = null;
    private static int[] snowY = null;
    private static byte[] snowSpeed = null;
    private static byte[] snowDrift = null;
    private static int[] snowSize = null;
    private static final Random random = new Random();
    /**
     * Value handed to GameCanvas.enterCartoon by flushPending; only positive values count.
     */
    private static int pendingValue;

    static void reset(){
        mode = -1;
        step = 0;
        running = true;
        finished = false;
    }

    static void start(int newMode){
        mode = newMode;
        step = 10;
        // An odd mode fades in from step 0, an even one fades out from step 10.
        if (newMode % 2 == 1) {
            step = 0;
        }
        running = true;
        finished = false;
    }

    /**
     * Moves step one unit toward the end of the mode and stops there: mode 1 finishes after 10
     * calls, an even mode after 11, because step must pass below 0 before it is clamped back to 0.
     */
    static void advance(){
        if (running) {
            if (mode % 2 == 1) {
                ++step;
                if (step >= 10) {
                    finished = true;
                    running = false;
                    step = 10;
                }
            } else {
                --step;
                if (step < 0) {
                    finished = true;
                    running = false;
                    step = 0;
                }
            }
        }
    }

    static void drawMosaic(Graphics g){
        if (mode == -1) {
            return;
        }
        int screenW = 240;
        int screenH = 320;
        g.setClip(0, 0, screenW, screenH);
        g.setColor(0);
        int columns = 20;
        int rows = 15;
        // Scale is 16.16 fixed point: step 5 gives 32768, half a cell.
        int scale = Math.min(step * 65536 / 10, 65536);
        if (!finished) {
            for (int row = 0; row < rows; ++row) {
                for (int col = 0; col < columns; ++col) {
                    // Cells come from integer division, so widths are 12 and heights 21 or 22, yet
                    // neighbouring cells always meet without gaps.
                    int cellX = col * screenW / columns;
                    int cellY = row * screenH / rows;
                    int cellW = (col + 1) * screenW / columns - cellX;
                    int cellH = (row + 1) * screenH / rows - cellY;
                    // Cells further right and down grow faster: at step 5, row 8 column 8 gets
                    // 32768 + 2*32768*64/64 = 98304, clamped to a full cell, while row 0 and
                    // column 0 stay at half size.
                    int cellScale = Math.min(scale + 2 * scale * (row * col) / 64, 65536);
                    cellW = cellW * cellScale / 65536;
                    cellH = cellH * cellScale / 65536;
                    g.fillRect(cellX + 0, cellY + 0, cellW, cellH);
                }
            }
        } else if (mode % 2 == 1) {
            // After the fade ends an odd mode keeps the screen black and an even mode draws
            // nothing.
            g.fillRect(0, 0, screenW, screenH);
        }
    }

    // Draws the striped wipe selected by transitionType; the stripe step alternates between 1 and 2.
    static final void drawTransition(Graphics g){
        // Each later stripe is offset further by the alternating step, which staggers the wipe; 14
        // rows of 24 pixels and 11 columns of 22 cover the screen with a little overflow.
        int progress = transitionProgress;
        boolean thin = true;
        byte rows = 14;
        byte columns = 11;
        int x = 0;
        int y = 0;
        int w = 240;
        int h = 320;
        g.setClip(x, y, w, h);
        g.setColor(0);
        switch(transitionType) {
            case 0:
            case 7:
            case 11:
            // Types 0, 7, 11 and unknown values draw nothing.
            default:
                break;
            case 1:
                x = 0;
                // Opening wipe from the bottom row upward; each stripe's top moves down and its
                // height shrinks as progress grows, so upper stripes, with larger offsets, clear
                // first.
                y = (rows - 1) * 24;
                w = 240;

                for(int i = 0; i < rows; ++i) {
                    g.fillRect(x, y + progress - 20, w, 38 - progress);
                    progress += thin ? 1 : 2;
                    thin = !thin;
                    if (progress < 0) {
                        progress = 0;
                    }

                    y -= 24;
                }

                // After 14 increments progress is transitionProgress + 21, so this ends once
                // transitionProgress reaches 29.
                if (progress >= 50) {
                    transitionType = 0;
                }
                break;
            case 2:
                x = 0;
                y = 0;
                w = 240;

                // Closing wipe from the top: each stripe's height is transitionProgress minus its
                // offset, clamped at 0.
                for(int i = 0; i < rows; ++i) {
                    g.fillRect(x, y, w, progress);
                    progress -= thin ? 1 : 2;
                    thin = !thin;
                    if (progress < 0) {
                        progress = 0;
                    }

                    y += 24;
                }

                // Progress here is transitionProgress - 21, so the test passes at 45, when even
                // the last stripe, offset 19, is 26 tall and the screen is covered; the new scene
                // is then recorded and opening type 1 takes over.
                if (progress >= 24) {
                    GameCanvas.lastScene = GameCanvas.nextScreen;
                    transitionType = 1;
                    transitionProgress = 0;
                    Resources.loadProgress = 0;
                }
                break;
            case 3:
                x = (columns - 1) * 22;
                y = 0;
                h = 320;

                // Column form of type 1 starting at the right edge; 11 steps add 16, so it ends at
                // transitionProgress 34.
                for(int i = 0; i < columns; ++i) {
                    g.fillRect(x + progress - 10, y, 30 - progress, h);
                    progress += thin ? 1 : 2;
                    thin = !thin;
                    if (progress < 0) {
                        progress = 0;
                    }

                    x -= 22;
                }

                if (progress >= 50) {
                    transitionType = 0;
                }
                break;
            case 4:
                x = 0;
                y = 0;
                h = 320;

                // Column form of type 2: 11 steps remove 16, so it completes at transitionProgress
                // 38 and hands over to opening type 3.
                for(int i = 0; i < columns; ++i) {
                    g.fillRect(x, y, progress, h);
                    progress -= thin ? 1 : 2;
                    thin = !thin;
                    if (progress < 0) {
                        progress = 0;
                    }

                    x += 22;
                }

                if (progress >= 22) {
                    GameCanvas.lastScene = GameCanvas.nextScreen;
                    transitionType = 3;
                    transitionProgress = 0;
                    Resources.loadProgress = 0;
                }
                break;
            case 5:
                x = 0;
                y = (rows - 1) * 24;
                w = 240;

                for(int i = 0; i < rows; ++i) {
                    // At transitionProgress 0 every row is solid; as it grows the rows open from
                    // the bottom up, and this ends at 45.
                    g.fillRect(x, y, w, 24 - progress);
                    progress -= thin ? 1 : 2;
                    thin = !thin;
                    if (progress < 0) {
                        progress = 0;
                    }

                    y -= 24;
                }

                if (progress >= 24) {
                    transitionType = 0;
                }
                break;
            case 6:
                x = (columns - 1) * 22;
                y = 0;
                h = 320;

                for(int i = 0; i < columns; ++i) {
                    // Column counterpart of type 5 walking from the right; it ends at
                    // transitionProgress 38.
                    g.fillRect(x, y, 22 - progress, h);
                    progress -= thin ? 1 : 2;
                    thin = !thin;
                    if (progress < 0) {
                        progress = 0;
                    }

                    x -= 22;
                }

                if (progress >= 22) {
                    transitionType = 0;
                }
                break;
            case 8:
                g.setColor(0);
                int screenW = 240;
                int screenH = 320;
                // Black circle centred on the screen with diameter transitionProgress * 10.
                progress = transitionProgress * 10;
                y = progress;
                x = progress;
                x = (screenW - x) >> 1;
                y = (screenH - y) >> 1;
                g.fillArc(x, y, progress, progress, 0, 360);
                // At 41 the diameter is 410, more than the 400-pixel screen diagonal, so the
                // circle covers everything before the reset.
                if (transitionProgress >= 41) {
                    GameCanvas.hasLaser = false;
                    Resources.clearCache();
                    // If flushPending starts a cartoon, gameState and attackCooldown are left
                    // alone.
                    if (!flushPending()) {
                        GameCanvas.gameState = 0;
                        GameCanvas.attackCooldown = 4;
                    }
                    transitionType = 0;
                    transitionProgress = 0;
                    GameCanvas.barHeight = 0;
                }
                break;
            case 9:
                x = 0;
                y = 0;
                h = 320;

                for(int i = 0; i < columns; ++i) {
                    g.fillRect(x, y, progress, h);
                    progress -= thin ? 1 : 2;
                    thin = !thin;
                    if (progress < 0) {
                        progress = 0;
                    }

                    x += 22;
                }

                // Same closing wipe as type 4, but goes straight to scene 5 instead of copying
                // nextScreen.
                if (progress >= 22) {
                    GameCanvas.setScene(5);
                    transitionType = 3;
                    transitionProgress = 0;
                }
                break;
            case 10:
                x = 0;
                y = 0;
                w = 240;

                for(int i = 0; i < rows; ++i) {
                    g.fillRect(x, y, w, progress);
                    progress -= thin ? 1 : 2;
                    thin = !thin;
                    if (progress < 0) {
                        progress = 0;
                    }

                    y += 24;
                }

                // Same as type 2 except that Resources.loadProgress is not reset.
                if (progress >= 24) {
                    GameCanvas.lastScene = GameCanvas.nextScreen;
                    transitionType = 1;
                    transitionProgress = 0;
                }
                break;
            case 12:
                x = 0;
                y = 0;
                h = 320;

                for(int i = 0; i < columns; ++i) {
                    g.fillRect(x, y, progress, h);
                    progress -= thin ? 1 : 2;
                    thin = !thin;
                    if (progress < 0) {
                        progress = 0;
                    }

                    x += 22;
                }

                if (progress >= 22) {
                    GameCanvas.releaseIdleUnits();
                    Resources.clearCache();
                    GameCanvas.hasLaser = false;
                    // optionCount indexes the second actor row here, so it must be within that
                    // row's length.
                    GameCanvas.actors[1][GameCanvas.optionCount].setVisible(true);
                    GameCanvas.actors[1][GameCanvas.optionCount].setPose((byte)2);
                    GameCanvas.setMenuSelect(0);
                    GameCanvas.attackCooldown = 4;
                    transitionType = 3;
                    transitionProgress = 0;
                }
                break;
            case 13:
                x = 0;
                y = 0;
                h = 320;

                for(int i = 0; i < columns; ++i) {
                    g.fillRect(x, y, progress, h);
                    progress -= thin ? 1 : 2;
                    thin = !thin;
                    if (progress < 0) {
                        progress = 0;
                    }

                    x += 22;
                }

                // Closes to black and stops without chaining an opening wipe.
                if (progress >= 22) {
                    transitionType = 0;
                    transitionProgress = 0;
                    GameCanvas.setMenuSelect(4);
                }
        }

    }

    /**
     * A positive pending value is used once and cleared; zero or negative leaves it unchanged and
     * returns false.
     */
    static boolean flushPending(){
        int value;
        if ((value = pendingValue) > 0) {
            GameCanvas.enterCartoon(value);
            pendingValue = 0;
            return true;
        } else {
            return false;
        }
    }

    static void setPending(int value){
        pendingValue = value;
    }

    public static void initSnow(){
        try {
            wind = 0;
            windTimer = 0;
            snowX = new int[snowCount];

            snowY = new int[snowCount];

            snowSpeed = new byte[snowCount];

            snowDrift = new byte[snowCount];

            snowSize = new int[snowCount];

            int i = 0;
            while (true) {
                if (i >= snowCount) {
                    break;
                }
                // nextInt() % 100 ranges over -99..99, so x falls in -237..237 and y in -316..316;
                // drawSnow wraps negative x, and flakes with negative y fall into view.
                snowX[i] = (random.nextInt() % 100) * 240 / 100;

                snowY[i] = (random.nextInt() % 100) * 320 / 100;

                // Speed is 1 to 11 and drift -1 to 7 after integer truncation, for example
                // -99*6/100 = -5 gives 6 - 5 = 1.
                snowSpeed[i] = (byte) (6 + ((random.nextInt() % 100) * 6) / 100);

                snowDrift[i] = (byte) (3 + ((random.nextInt() % 100) * 5) / 100);

                // Size is 0 or 1, used only by the rectangle drawing mode.
                snowSize[i] = (byte) Math.abs(random.nextInt() % 2);
                i++;
            }
            // A failed load is only logged; the rectangle mode does not need the image.
            snowImage = Image.createImage("/res/snow.png");
        } catch (Exception e) {
            System.out.println(" load snow er:" + e);
        }

    }

    public static void drawSnow(Graphics g, int color, boolean useImage){
        int noise = 0;
        int origin = 0;
        int screenW = 240;
        int screenH = 320;
        g.setClip(origin, origin, screenW, screenH);
        g.setColor(color);
        if (windTimer > 1) {
            --windTimer;
        } else {

            // New wind lasts 121 to 279 calls and lies in -9..9.
            windTimer = 200 + ((random.nextInt() % 100) * 80) / 100;

            wind = (random.nextInt() % 100) * 10 / 100;
        }

        for(int i = 0; i < snowCount; ++i) {
            // One random int feeds nine flakes, one decimal digit each, since an int has ten
            // digits.
            if (i % 9 == 0) {

                noise = random.nextInt();
            }

            // A negative noise value gives digits -9..0, which can only lower drift.
            int digit = noise % 10;
            noise /= 10;
            snowY[i] = snowY[i] + snowSpeed[i];
            // Flakes leaving the bottom restart at y 0, and x wraps across the 240-pixel width in
            // both directions.
            if (snowY[i] > 320) {
                snowY[i] = 0;
            }

            snowX[i] = snowX[i] + (snowDrift[i] + wind);
            if (snowX[i] > 240) {
                snowX[i] = 0;
            }

            if (snowX[i] < 0) {
                snowX[i] += 240;
            }

            if (digit > 8) {
                ++snowDrift[i];
            }

            if (digit < 2) {
                --snowDrift[i];
            }

            // Drift is kept within 0..5; a value above 5 drops back to 4.
            if (snowDrift[i] < 0) {
                snowDrift[i] = 0;
            }

            if (snowDrift[i] > 5) {
                snowDrift[i] = (byte) 4;
            }

            if (useImage) {
                Graphics target = g;
                Image image = snowImage;
                int flakeX = snowX[i];
                int flakeY = snowY[i];
                // Anchor 20 is TOP | LEFT, so the image's top-left corner sits at the flake
                // position.
                target.drawImage(image, flakeX, flakeY + wind, 20);
            } else {
                Graphics target = g;
                int flakeX = snowX[i];
                int flakeY = snowY[i] + wind;
                int flakeW = snowSize[i];
                int flakeH = snowSize[i];
                // Size 0 or 1 gives a 1x1 or 2x2 outline in the colour passed in, which only this
                // mode uses.
                target.drawRect(flakeX, flakeY, flakeW, flakeH);
            }
        }

    }

    static void initRain(){
        try {
            rainX = new int[40];
            rainY = new int[40];
            rainSpeed = new int[40];
            int count = 40;

            for(int i = 0; i < count; ++i) {
                // Positions span -232..232 horizontally and -309..309 vertically, so drops above
                // the screen enter later.
                rainX[i] = (random.nextInt() % 30) * 240 / 30;
                rainY[i] = (random.nextInt() % 30) * 320 / 30;
                // Initial speed is what a drop would reach accelerating from rest down to its y;
                // drops starting at or above the top edge get 0.
                rainSpeed[i] = accumulate(acceleration, rainY[i]);
            }
        } catch (Exception e) {
            System.out.println(" initRain er : " + e);
        }

    }

    // Speed reached when accelerating by increment until the covered distance reaches distance.
    static int accumulate(int increment, int distance){
        try {
            int speed = 0;

            // Example: increment 1 and distance 10 pass travelled 0, 1, 3, 6, 10 and return 4; a
            // distance of 0 or less returns 0.
            for(int travelled = 0; travelled < distance; travelled += speed) {
                speed += increment;
            }

            return speed;
        } catch (Exception e) {
            System.out.println(" setAcceler er : " + e);
            return 0;
        }
    }

    public static void drawRain(Graphics g){
        byte originX = 0;
        byte originY = 0;
        int screenW = 240;
        int screenH = 320;
        g.setClip(originX, originY, screenW, screenH);
        // Rain runs for 1000 calls, then pauses until a random restart.
        if (tick <= 1000) {
            int count = 40;

            for(int i = 0; i < count; ++i) {
                // Drops speed up above y 170 and slow down below it.
                if (rainY[i] > 170) {
                    rainSpeed[i] -= acceleration;
                } else {
                    rainSpeed[i] += acceleration;
                }

                rainY[i] += rainSpeed[i];
                if (rainY[i] > 320) {
                    // A drop past the bottom restarts 30 pixels above the top with speed 4 at a
                    // new x from 0 to 232.
                    rainY[i] = -30;
                    rainX[i] = Math.abs(random.nextInt()) % 30 * 240 / 30;
                    rainSpeed[i] = 4;
                }

                // The >>> 1 makes the random value non-negative, so streaks is 6 to 10.
                int streaks = 6 + (Resources.random.nextInt() >>> 1) % 5;

                // Every pass draws the same line, so the last grey, 140 to 220, is the one that
                // shows; j stays below 10, keeping each channel within 255.
                for(int j = 0; j < streaks; ++j) {
                    int red = 40 + j * 20;
                    int green = 40 + j * 20;
                    g.setColor(red, green, 40 + j * 20);
                    g.drawLine(rainX[i], rainY[i], rainX[i] - 2, rainY[i] + 15);
                }
            }
        } else if (tick % 200 == 0) {
            // During the pause, every 200th call may restart rain by zeroing tick and, less often,
            // also reset the camera.
            if (Resources.randomRange(0, 10) == 5) {
                tick = 0;
                if (Resources.randomRange(0, 6) == 3) {
                    GameCanvas.camera.reset();
                }
            }
        }

        ++tick;
    }

    static void drawBackgroundLines(Graphics g){
        // A 35-pixel grid gives 7 columns and 10 rows, each cell getting one stripe at a random
        // offset of 0 to 34.
        for(int y = 0; y < 320; y += 35) {
            for(int x = 0; x < 240; x += 35) {
                int length = 6 + (Resources.random.nextInt() >>> 1) % 5;
                int offsetX = (Resources.random.nextInt() >>> 1) % 35;
                int offsetY = (Resources.random.nextInt() >>> 1) % 35;
                drawStripes(g, x + offsetX, y + offsetY, length);
            }
        }

    }

    /**
     * Each segment is a 2-pixel vertical dash one pixel left and two down from the last, 20
     * brighter each time; length must stay at most 11 so that 40 + 20*(length-1) does not pass
     * 255, which setColor rejects.
     */
    static void drawStripes(Graphics g, int x, int y, int length){
        for(int i = 0; i < length; ++i) {
            int red = 40 + i * 20;
            int green = 40 + i * 20;
            int blue = 40 + i * 20;
            g.setColor(red, green, blue);
            g.drawLine(x - i, y + (i << 1), x - i, y + (i << 1) + 1);
        }

    }
}
