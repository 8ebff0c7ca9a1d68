/*
 * Paints and steers the title-side screens and the in-game frame on a fixed 240x240 canvas: a
 * splash, a timed intro sequence, a main menu with load, settings, help and about pages, and a
 * per-state dispatch of the game view. Almost all state sits in static fields that the key handler
 * and the painters share. handleKey reads frameCounter and Tools.cursor, and while hud is idle it
 * starts a transition by setting hud.state, hud.step and savedScreenId. drawScreen paints the page
 * chosen by the same frameCounter and then overlays hud. Loading a slot resets the subsystems and
 * sets gameState to 0, so drawGame then paints the world. The collect panel finishes its own timed
 * sequence from inside its paint method.
 */
package rpg;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Every field below is static, so all instances of this canvas read and write one shared set of
 * game state.
 */
public class GameCanvas extends FullCanvas implements Runnable, Screen {

    static final Font smallFont = Font.getFont(0, 0, 8);//小字体
    static final Font defaultFont = Font.getFont(0, 0, 0);//默认字体
    /**
     * Set to -1 when the exit entry of the main menu is confirmed.
     */
    static int lastKey;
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
     */
    static int cameraX;
    /**
     * Chooses the branch in drawGame; it also freezes the intro animation while it equals 11.
     */
    static int gameState;
    static int activeTab;
    /**
     * Tick counter for the splash: 0 to 25 shows the title image, and the switch happens after 50.
     */
    static int fadeHeight;
    static int messageIndex;
    static int fadeTicks;
    /**
     * Drives the blink of the selected main menu label and wraps from 17 back to 0.
     */
    static int blinkCounter = 0;
    static int confirmIndex;
    static int sceneParam;
    static Enemy player;
    static Tools assets;
    static GameState2 playerData;
    static ScreenMode[][] actorGroups = new ScreenMode[2][30];
    static MenuPanel inputHandler;
    /**
     * The loop in drawGame state 15 dereferences all 12 entries, so every slot must be filled
     * before that state is drawn.
     */
    static Door[] effects = new Door[12];
    static Door effectPool = new Door();
    static Door bottomLayer = new Door();
    static Phase hud = new Phase();
    static String[] stringTable = null;
    /**
     * Row 76 holds the interface strings used on these pages; row 8 holds the names shown by the
     * collect panel.
     */
    static String[][] textTable = (String[][]) null;
    /**
     * Index into textTable row 8 for the collected item; a negative value takes the
     * failure-message path in drawCollectPanel.
     */
    static byte chosenTrack;
    static long startTime;
    static long endTime;
    /**
     * Fill width of the small progress bar above the player; drawCollectPanel clears it when a
     * collection ends.
     */
    static int barWidth = 0;
    static boolean collecting = false;
    static int collectTimer = 0;
    static int animTick;
    /**
     * Y position of the intro image; drawIntroFade steps it through fixed values, so the image
     * jumps across the screen instead of sliding.
     */
    static int initialOffset = -36;
    /**
     * Labels for new game, load, settings, help, about and exit, indexed by Tools.cursor in the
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
            g.drawImage(Tools.titleImage, 240 - Tools.titleImage.getWidth() >> 1, 240 - Tools.titleImage.getHeight() >> 1, 20);
        } else {
            g.drawImage(Tools.bgImage, 0, 0, 20);
        }
    }

    void clearPending() {
    }

    static void drawIntroFade(Graphics g) {
        // Runs only in scene mode 38, so the caller may invoke it every frame.
        if (ScreenMode.mode != 38) {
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
                g.drawImage(Tools.introImage, 120, initialOffset, 17);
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
                Tools.drawTextLine(g, stringTable[134], 42, 80, -1, 0xF8F098, 20, 20);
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
                    g.drawImage(Tools.backgrounds[0], 0, 0, 20);
                    g.setClip(0, 0, 240, 240);
                    // Labels are spaced horizontally: item 0 at x 0 and item i at 37 * i + 15,
                    // e.g. item 5 at 200; the 39 multiplier only ever meets i = 0.
                    for (int i = 0; i < 6; i++) {
                        int textY = 223;
                        if (i == Tools.cursor) {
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
                            if (Tools.cursor == 0) {
                                Tools.drawTextLine(g, this.menuLabels[Tools.cursor], 39 * Tools.cursor, textY, 20, 0xFFFFFF, 0);
                            } else {
                                Tools.drawTextLine(g, this.menuLabels[Tools.cursor], 37 * Tools.cursor + 15, textY, 20, 0xFFFFFF, 0);
                            }
                        } else {
                            g.setFont(smallFont);
                            if (i == 0) {
                                Tools.drawTextLine(g, this.menuLabels[i], 39 * i, textY, 20, 0x999999, 0);
                            } else {
                                Tools.drawTextLine(g, this.menuLabels[i], 37 * i + 15, textY, 20, 0x999999, 0);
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
                g.drawImage(Tools.backgrounds[0], 0, 0, 20);
                // timeSec stores two ints per slot: index i*2 is 1 when the slot holds a save, and
                // index i*2+1 is its play time in seconds.
                for (int i = 0; i < 3; i++) {
                    hms[0] = Tools.timeSec[i * 2 + 1] / 3600;
                    hms[1] = (Tools.timeSec[i * 2 + 1] - hms[0] * 3600) / 60;
                    // The split into hours, minutes and seconds: 3725 gives 1 h, (3725 - 3600) /
                    // 60 = 2 min and 5 s, printed as 01：02：05 with zero padding.
                    hms[2] = Tools.timeSec[i * 2 + 1] - hms[0] * 3600 - hms[1] * 60;
                    if (Tools.cursor == i) {
                        // Rows are 55 pixels apart and shifted up by 50, so slot 0 sits near the
                        // top of the list.
                        g.drawImage(Tools.backgrounds[2], 82, 101 + Tools.cursor * 55 - 50, 20);
                        g.setColor(Tools.colorRange(50, 100), Tools.colorRange(150, 200), Tools.colorRange(200, 250));
                    } else {
                        g.setColor(0x00FFFFFF);
                    }
                    if (Tools.portraits[i] != null) {
                        g.drawImage(Tools.portraits[i], 30, 97 + i * 55 - 50, 20);
                    }
                    if (Tools.timeSec[i * 2] == 1) {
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
                drawBottomBar(g, 2);
            }
            break;
            case 3: {
                drawPanelBackground(g);
                // The two options sit at y 80 and 120, and the arrow is placed a few pixels below
                // the matching text row.
                drawCursorArrow(g, 65, Tools.cursor == 0 ? 82 : 123);
                drawColoredString(g, this.textTable[76][136], 120, 16, 12640373, 17);
                drawColoredString(g, this.textTable[76][137], 240 >> 1, 80, 9687194, 17);
                drawColoredString(g, this.textTable[76][138], 240 >> 1, 120, 211013786, 17);
                drawColoredString(g, this.textTable[76][139], 9, 240 - 25, 12640373, 20);
                drawColoredString(g, this.textTable[76][140], 240 - 42, 240 - 25, 12640373, 20);
            }
            break;
            case 4: {
                String string = "";
                int cols = 11;
                // Pages take 110 characters (cols * 10), but the test subtracts cursor * 121. For
                // a 200-character text: page 0 has 200 >= 121 and shows 0 to 110; page 1 has 200 -
                // 121 = 79 < 121 and shows 110 to the end.
                if (this.textTable[76][211].length() - Tools.cursor * cols * cols < 121) {
                    string = this.textTable[76][211].substring(Tools.cursor * cols * 10, this.textTable[76][211].length());
                } else {
                    string = this.textTable[76][211].substring(Tools.cursor * cols * 10, (Tools.cursor + 1) * cols * 10);
                }
                drawPanelBackground(g);
                drawColoredString(g, this.textTable[76][141], 240 >> 1, 16, 12640373, 17);
                g.setClip(0, 0, 240, 240);
                Tools.drawTextLine(g, string, 42, 38, 11, 0xF8F098, 17, 20);
                // The page count is fixed at 2, and the settings-style navigation in handleKey
                // keeps the cursor on those two pages.
                drawColoredString(g, new StringBuffer().append(Tools.cursor + 1).append(" / 2").toString(), 240 >> 1, 240 - 25, 16314520, 17);
                drawColoredString(g, this.textTable[76][140], 240 - 42, 240 - 25, 12640373, 20);
            }
            break;
            case 5: {
                drawPanelBackground(g);
                Tools.drawTextLine(g, this.textTable[76][212], 22, 38, -1, 0xF8F098, 20, 20);
                drawColoredString(g, this.textTable[76][142], 240 >> 1, 16, 12640373, 17);
                drawColoredString(g, this.textTable[76][140], 240 - 42, 240 - 25, 12640373, 20);
            }
            break;
        }
        hud.draw(g);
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
        Tools.playTime += (int) ((endTime - startTime) / 1000L);
    }

    public void handleKey(int keyCode) {
        // Keys are taken only while hud is idle; a transition in progress ignores input.
        if (hud.state == 0) {
            switch (frameCounter) {
                case 0: {
                    switch (keyCode) {
                        // On the main menu codes 4 and 8 move the cursor across the six entries,
                        // and the blink restarts so the newly selected label begins its cycle.
                        case 4: {
                            Tools.navigate(0, 5);
                            blinkCounter = 0;
                        }
                        break;
                        case 8: {
                            Tools.navigateBack(5, 0);
                            blinkCounter = 0;
                        }
                        break;
                        // 16 and 4096 both confirm; 8192 acts as back on the sub-pages.
                        case 16:
                        case 4096: {
                            switch (Tools.cursor) {
                                case 0: {
                                    Tools.confirmChoice();
                                    startNewGame();
                                }
                                break;
                                case 1: {
                                    // Each menu action starts a hud transition: state 2 or 4, step
                                    // reset to 0, and savedScreenId naming the target page.
                                    if (hud.state == 0) {
                                        Tools.openMenu();
                                        hud.state = 2;
                                        hud.step = 0;
                                        savedScreenId = 2;
                                        cameraX = 0;
                                    }
                                }
                                break;
                                case 2: {
                                    if (hud.state == 0) {
                                        hud.state = 4;
                                        hud.step = 0;
                                        savedScreenId = 3;
                                    }
                                }
                                break;
                                case 3: {
                                    if (hud.state == 0) {
                                        hud.state = 4;
                                        hud.step = 0;
                                        savedScreenId = 4;
                                    }
                                }
                                break;
                                case 4: {
                                    if (hud.state == 0) {
                                        hud.state = 2;
                                        hud.step = 0;
                                        savedScreenId = 5;
                                    }
                                }
                                break;
                                case 5: {
                                    Tools.closeMenu();
                                    lastKey = -1;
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
                                Tools.navigate(0, 2);
                            }
                            break;
                            case 2: {
                                Tools.navigateBack(2, 0);
                            }
                            break;
                            case 16:
                            case 4096: {
                                loadSave(Tools.cursor);
                            }
                            break;
                            case 8192: {
                                if (hud.state == 0) {
                                    hud.state = 4;
                                    hud.step = 0;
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
                            Tools.navigate(0, 1);
                        }
                        break;
                        case 2: {
                            Tools.navigateBack(1, 0);
                        }
                        break;
                        case 16:
                        case 4096: {
                            // The break inside the if leaves the switch at once, so confirming
                            // option 0 never falls into the option 1 check.
                            if (Tools.cursor == 0 && !Tools.paused) {
                                Tools.paused = true;
                                Tools.startSound();
                                break;
                            }
                            if (Tools.cursor == 1 && Tools.paused) {
                                Tools.paused = false;
                                Tools.closeMenu();
                            }
                        }
                        break;
                        case 8192: {
                            if (hud.state == 0) {
                                hud.state = 2;
                                hud.step = 0;
                                savedScreenId = 0;
                            }
                            Tools.cursor = 0;
                        }
                        break;
                    }
                    break;
                }
                case 4: {
                    switch (keyCode) {
                        case 1: {
                            Tools.navigate(0, 1);
                        }
                        break;
                        case 2: {
                            Tools.navigateBack(1, 0);
                        }
                        break;
                        case 8192: {
                            if (hud.state == 0) {
                                hud.state = 2;
                                hud.step = 0;
                                savedScreenId = 0;
                            }
                            Tools.cursor = 0;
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
                            hud.state = 4;
                            hud.step = 0;
                            savedScreenId = 0;
                            Tools.cursor = 0;
                        }
                        break;
                    }
                    break;
                }
            }
        }
        // Runs on every call, even when input was ignored, so every key event also advances the
        // hud step.
        hud.step += 2;
    }

    static void loadSave(int slotIndex) {
        // A slot that cannot be selected only raises the message flag and leaves all state
        // untouched.
        if (!Tools.canSelect(slotIndex)) {
            cameraX = 1;
            return;
        }
        hud.reset();
        resetState();
        MathFactory.init(3);
        MathFactory.init(5);
        MathFactory.init(6);
        Tools.clearSlot(0);
        Tools.clearSlot(1);
        Tools.clearSlot(2);
        Tools.clearSlot(3);
        Tools.resetSave();
        // The play time comes from the slot's seconds entry and is set after all the resets above.
        Tools.playTime = Tools.timeSec[slotIndex * 2 + 1];
        activeTab = 0;
        confirmIndex = 0;
        Tools.setMapIndex(0);
        player.reset();
        gameState = 0;
        // gameState 0 makes drawGame paint the world once the screen switch takes effect.
        setScreen2(4);
    }

    static void selectSlot(int slotIndex) {
        if (!Tools.canSelect(slotIndex)) {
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
                    hud.drawFade(g);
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
                    drawSkillMenu(g);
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
            hud.draw(g);

        } catch (Exception ex) {
            System.out.println(" drawGame er : " + ex);
        }
    }

    public static void drawStatusMessage(Graphics g) {
        g.setClip(0, 0, 240, 240);
        // One pill image is drawn twice, plainly and then mirrored (transform 2) to its right,
        // which forms a centred banner 2*w wide: with w = 60 the halves start at x 60 and 120.
        g.drawImage(Tools.pillImages[2], (240 - Tools.pillImages[2].getWidth() * 2) / 2, 120, 20);
        g.drawRegion(Tools.pillImages[2], 0, 0, Tools.pillImages[2].getWidth(), Tools.pillImages[2].getHeight(), 2, (240 - Tools.pillImages[2].getWidth() * 2) / 2 + Tools.pillImages[2].getWidth(), 120, 20);
        g.setColor(0x00FFFF);
        // The row for messageIndex holds the type in [0]; type 0 appends the number in [1], types
        // 1 and 2 look up textTable at [2],[3], and any other type draws only the banner.
        switch (Walker.statusInfo[messageIndex][0]) {
            case 0: {
                g.drawString(new StringBuffer().append(textTable[76][143]).append(Walker.statusInfo[messageIndex][1]).toString(), 120, 126, 17);
            }
            break;
            case 1:
            case 2: {
                g.drawString(new StringBuffer().append(textTable[76][144]).append(textTable[Walker.statusInfo[messageIndex][2]][Walker.statusInfo[messageIndex][3]]).toString(), 120, 126, 17);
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
                g.drawRect(Tools.toScreenX(player.posX) - 10, Tools.toScreenY(player.posY) - 45, 30, 6);
                g.setColor(0xF0E068);
                g.fillRect(Tools.toScreenX(player.posX) - 8, Tools.toScreenY(player.posY) - 43, barWidth, 3);
            } else {
                g.setClip(0, 0, 240, 240);
                g.drawImage(Tools.pillImages[2], (240 - Tools.pillImages[2].getWidth() * 2) / 2, 120, 20);
                g.drawRegion(Tools.pillImages[2], 0, 0, Tools.pillImages[2].getWidth(), Tools.pillImages[2].getHeight(), 2, (240 - Tools.pillImages[2].getWidth() * 2) / 2 + Tools.pillImages[2].getWidth(), 120, 20);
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
                        Enemy.tryAdd(Tools.codes[107 + chosenTrack]);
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

}
