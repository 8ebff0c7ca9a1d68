/*
 * Draws and drives the front-end menus and several in-game overlays on a 240 by 320 canvas,
 * keeping all shared state in static fields. handleMenuKey reads a key code for the page in
 * menuScreen and either moves Assets.menuIndex or starts a transition by setting
 * ScreenEffects.transitionType, zeroing transitionProgress and storing the target page in
 * nextScreen. drawMenuScreen renders whichever page menuScreen names, and paintGame picks a
 * renderer from gameState; both finish by drawing the transition overlay. The collect banner in
 * drawCollectBar clears its own state once its timer passes 60. Play time is measured by calling
 * recordStartTime and later accumulatePlayTime.
 */
package minenor;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Every field is static, so all instances and the static helpers below read and write the same
 * menu, battle and collect state.
 */
public class GameCanvas extends FullCanvas implements Runnable, Constants {

    /**
     * Used only for the unselected labels of the main menu.
     */
    static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Set to -1 when the sixth main-menu entry is confirmed, just after sound is stopped.
     */
    static int attackCooldown;
    /**
     * Page shown and handled by the menu code: 0 main menu, 2 save slot list, 3 sound on/off, 4
     * two-page text, 5 single text page; any other value draws only the transition overlay.
     */
    static int menuScreen;
    /**
     * Target page recorded whenever handleMenuKey starts a transition; it is read outside this
     * code.
     */
    static int nextScreen;
    /**
     * On the slot page, 1 shows the notice box, and any non-zero value blocks navigation until a
     * non-zero key code clears it; selectSlot sets 3 for a valid slot.
     */
    static int introTimer;
    /**
     * Chooses the renderer in paintGame; 11 also freezes the epilogue counter and 14 turns
     * drawCenteredText black.
     */
    static int gameState;
    /**
     * Reset to 0 by loadSlot together with battleRow.
     */
    static int battleScroll;
    /**
     * Row of GameData.rewardTable that drawRewardBox shows.
     */
    static int optionMax;
    /**
     * Set back to 0 each time the main-menu selection moves.
     */
    static int blinkToggle = 0;
    static int battleRow;
    /**
     * Passed to drawHeadLabel when gameState is 20.
     */
    static int sceneIndex2;
    static PlayerData player;
    static Assets assets;
    static ShopScreen shopView;
    /**
     * Two rows of 30; in row 0 the entry at PlayerData.activeIndex is the one whose collecting
     * flag drawCollectBar clears.
     */
    static Actor[][] actors = new Actor[2][30];
    /**
     * paintGame calls getState on all twelve entries in state 15, so each must be filled before
     * that state is painted, or the exception skips the rest of that frame.
     */
    static Item2[] bulletSlots = new Item2[12];

    /**
     * Its back is drawn before the bullets and its front after them and bottomLayer.
     */
    static Item2 battlePanel = new Item2();
    static Item2 bottomLayer = new Item2();

    static ScreenEffects audioHandle = new ScreenEffects();

    /**
     * Both stay null until filled elsewhere; the menus read textTable[76] at indexes 113 to 212
     * and the collect banner reads item names from textTable[8].
     */
    static String[] levelNames = null;
    static String[][] textTable = null;
    // item shown in the collect banner; negative when nothing was found
    static byte collectIndex;
    /**
     * Start and end of the span that accumulatePlayTime adds to Assets.playSeconds.
     */
    static long startMillis;
    static long nowMillis;
    /**
     * Fill width of the progress bar over the player, grown elsewhere and reset to 0 when the
     * banner closes.
     */
    static int collectBarWidth = 0;
    /**
     * False shows the progress bar, true shows the result banner.
     */
    static boolean collecting = false;
    /**
     * Counted elsewhere; once it passes 60 the banner closes and the timer returns to 0.
     */
    static int collectTimer = 0;
    /**
     * Frame counter of the epilogue timeline; it starts at 0 and nothing here resets it.
     */
    static int epilogueFrame;
    /**
     * Top edge of the falling epilogue image, stepped in jumps rather than moved smoothly.
     */
    static int epilogueImageY = -36;

    /**
     * Runs only while Actor.sceneId is 38 and advances one frame per call unless gameState is 11.
     * With offset 11 the timeline is: nothing drawn through frame 56, black screen from 57,
     * falling image with white flashes on frames 61 to 72, fades started on frames 73, 91 and 110,
     * wrapped text on frames 74 to 109, and the final line from frame 112 on.
     */
    static void drawEpilogue(Graphics g) {
        if (Actor.sceneId == 38) {
            if (gameState != 11) {
                epilogueFrame++;
            }
            // Shifts every threshold below by the same 11 frames, so the whole sequence can be
            // delayed by changing one number.
            int offset = 11;
            if (epilogueFrame > 45 + offset) {
                g.setColor(0);
                g.setClip(0, 0, 240, 320);
                g.fillRect(0, 0, 240, 320);
                // Strict bounds, so with offset 11 the image is drawn on frames 61 through 72.
                if (epilogueFrame > 49 + offset && epilogueFrame < 62 + offset) {
                    // flash white every other frame while the image drops down
                    if (epilogueFrame % 2 == 0) {
                        g.setColor(16777215);
                        g.setClip(0, 0, 240, 320);
                        g.fillRect(0, 0, 240, 320);
                    }
                    // Y changes only on frames 62, 64, 66, 68 and 70 and keeps its last value
                    // between them; the final 330 is below the 320-pixel screen.
                    if (epilogueFrame == 51 + offset) {
                        epilogueImageY = -6;
                    } else if (epilogueFrame == 53 + offset) {
                        epilogueImageY = 74;
                    } else if (epilogueFrame == 55 + offset) {
                        epilogueImageY = 165;
                    } else if (epilogueFrame == 57 + offset) {
                        epilogueImageY = 293;
                    } else if (epilogueFrame == 59 + offset) {
                        epilogueImageY = 330;
                    }
                    // Anchor 17 is HCENTER plus TOP, so the image is centred on x 120 with its top
                    // at epilogueImageY.
                    g.drawImage(Assets.epilogueImage, 120, epilogueImageY, 17);
                }
                // Each fade starts on one exact frame, so it fires once as long as epilogueFrame
                // moves by one per call.
                if (epilogueFrame == 62 + offset) {
                    startFade(170, (byte) 3, -1);
                    System.out.println(" fade");
                }
                if (epilogueFrame == 80 + offset) {
                    startFade(0, (byte) 1, -1);
                    System.out.println(" fade....");
                }
                if (epilogueFrame == 99 + offset) {
                    startFade(170, (byte) 3, -1);
                    System.out.println(" ......fade");
                }
                // Text fills the gap between the fade on frame 73 and the one on frame 110.
                if (epilogueFrame > 62 + offset && epilogueFrame <= 98 + offset) {
                    g.setClip(0, 0, 240, 320);
                    Assets.drawWrappedText(g, levelNames[134], 22, 100, -1, 16314520, 20, 20);
                }
                // Frames 110 and 111 show only the black fill before this line appears.
                if (epilogueFrame > 100 + offset) {
                    g.setClip(0, 0, 240, 320);
                    g.setColor(16777215);
                    g.drawString("\u4e00\u5e74\u540e......", 120, 160, 17);
                }
            }
        }
    }

    /**
     * Renders the page in menuScreen; pages without a case draw nothing but still get the
     * transition overlay at the end.
     */
    public void drawMenuScreen(Graphics g) {
        switch (menuScreen) {
            case 0:
                try {
                    g.setClip(0, 0, 240, 320);
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    g.drawImage(Assets.menuImages[0], 0, 0, 20);
                    g.setClip(0, 0, 240, 320);
                    // Six labels across the bottom at y 298: entry i sits at x 17 + 38 * i, e.g.
                    // 131 for i 3, except entry 0 at x 1. The selected label is white and sets no
                    // font, so it uses whatever font is current; the others are grey in smallFont.
                    for (int i = 0; i < 6; i++) {
                        int gap = 5;
                        int y = 298;
                        if (i == Assets.menuIndex) {
                            if (i != 0) {
                                Assets.drawOutlinedString(g, textTable[76][113 + Assets.menuIndex],
                                        38 * Assets.menuIndex + 17, y, 20, 16777215, 0);
                            } else {
                                Assets.drawOutlinedString(g, textTable[76][113 + Assets.menuIndex],
                                        1 + 39 * Assets.menuIndex, y, 20, 16777215, 0);
                            }
                        } else {
                            g.setFont(smallFont);
                            if (i != 0) {
                                Assets.drawOutlinedString(g, textTable[76][113 + i], 17 + 38 * i, y, 20, 10066329, 0);
                            } else {
                                Assets.drawOutlinedString(g, textTable[76][113 + i], 1 + 39 * i, y, 20, 10066329, 0);
                            }
                        }
                    }
                    break;
                } catch (Exception e) {
                    System.out.println("draw mainmenu err == " + e);
                    break;
                }
            case 2: {
                // hours, minutes, seconds of the slot's play time
                int[] time = new int[3];
                g.drawImage(Assets.menuImages[0], 0, 0, 20);
                for (int i = 0; i < 3; i++) {
                    // saveSlotData holds a pair per slot: even index 1 when the slot is used, odd
                    // index its play seconds. For 3725 seconds the parts are 1, 2 and 5, each
                    // padded to two digits when drawn.
                    time[0] = Assets.saveSlotData[i * 2 + 1] / 3600;
                    time[1] = (Assets.saveSlotData[i * 2 + 1] - time[0] * 3600) / 60;
                    time[2] = Assets.saveSlotData[i * 2 + 1] - time[0] * 3600 - time[1] * 60;
                    // The selected slot gets the highlight image and a new random colour on each
                    // frame, so its text flickers.
                    if (Assets.menuIndex == i) {
                        g.drawImage(Assets.menuImages[2], 82, 101 + Assets.menuIndex * 55, 20);
                        g.setColor(Assets.randomBetween(50, 100), Assets.randomBetween(150, 200),
                                Assets.randomBetween(200, 250));
                    } else {
                        g.setColor(16777215);
                    }
                    // Thumbnails are optional; a null one is skipped.
                    if (Assets.slotThumbnails[i] != null) {
                        g.drawImage(Assets.slotThumbnails[i], 30, 97 + i * 55, 20);
                    }
                    if (Assets.saveSlotData[i * 2] == 1) {
                        g.drawString((time[0] < 10 ? "0" : "") + time[0] + "\uff1a" + (time[1] < 10 ? "0" : "")
                                + time[1] + "\uff1a" + (time[2] < 10 ? "0" : "") + time[2], 95, 105 + i * 55, 20);
                    } else {
                        g.drawString(textTable[76][134], 120, 103 + i * 55, 20);
                    }
                }
                // The notice set by loadSlot and selectSlot for an empty slot is drawn over the
                // first row, in the white that drawFramedBox leaves set.
                if (introTimer == 1) {
                    drawFramedBox(g, 70, 102, 100, 26);
                    g.drawString(textTable[76][135], 120, 108, 17);
                }
                drawSoftKeyBar(g, 2);
                break;
            }
            case 3:
                drawMenuBackground(g);
                // Cursor sits beside the first entry (y 80) for index 0, otherwise beside the
                // second (y 120).
                drawArrowCursor(g, 65, Assets.menuIndex == 0 ? 82 : 123);
                drawTitleText(g, textTable[76][136], 120, 16, 12640373, 17);
                drawTitleText(g, textTable[76][137], 240 >> 1, 80, 9687194, 17);
                drawTitleText(g, textTable[76][138], 240 >> 1, 120, 211013786, 17);
                drawTitleText(g, textTable[76][139], 9, 320 - 25, 12640373, 20);
                drawTitleText(g, textTable[76][140], 240 - 42, 320 - 25, 12640373, 20);
                break;
            case 4: {
                String text = "";
                String page;
                // the text is shown in pages of 11 * 11 characters
                if (textTable[76][211].length() - Assets.menuIndex * 11 * 11 < 121) {
                    page = textTable[76][211].substring(Assets.menuIndex * 11 * 11, textTable[76][211].length());
                } else {
                    page = textTable[76][211].substring(Assets.menuIndex * 11 * 11, (Assets.menuIndex + 1) * 11 * 11);
                }
                drawMenuBackground(g);
                drawTitleText(g, textTable[76][141], 240 >> 1, 16, 12640373, 17);
                g.setClip(0, 0, 240, 320);
                Assets.drawWrappedText(g, page, 22, 38, 11, 16314520, 20, 20);
                // The page counter always shows a total of 2.
                drawTitleText(g, (Assets.menuIndex + 1) + " / 2", 240 >> 1, 320 - 25, 16314520, 17);
                drawTitleText(g, textTable[76][140], 240 - 42, 320 - 25, 12640373, 20);
                break;
            }
            case 5:
                drawMenuBackground(g);
                Assets.drawWrappedText(g, textTable[76][212], 22, 38, -1, 16314520, 20, 20);
                drawTitleText(g, textTable[76][142], 240 >> 1, 16, 12640373, 17);
                drawTitleText(g, textTable[76][140], 240 - 42, 320 - 25, 12640373, 20);
                break;
            default:
                break;
        }
        // Drawn after every page so a running transition covers whichever page is shown.
        ScreenEffects.drawTransition(g);
    }

    /**
     * Three nested fills with 2-pixel borders; the inner area is exactly width by height at (x +
     * 4, y + 4), and the whole box is width + 8 wide. It ends with white set for the text the
     * caller draws next.
     */
    static void drawFramedBox(Graphics g, int x, int y, int width, int height) {
        g.setColor(15440139);
        g.fillRect(x, y, width + 8, height + 8);
        g.setColor(8077832);
        g.fillRect(x + 2, y + 2, width + 4, height + 4);
        g.setColor(5727526);
        g.fillRect(x + 4, y + 4, width, height);
        g.setColor(16777215);
    }

    /**
     * Outer fill, then an inner panel inset 7 pixels at the sides and 9 at top and bottom.
     */
    static void drawMenuBackground(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(8041866);
        g.fillRect(0, 0, 240, 320);
        g.setColor(5800048);
        g.fillRect(7, 9, 240 - 14, 320 - 18);
    }

    /**
     * Four vertical lines, each one pixel shorter at both ends, form a triangle pointing right, 4
     * pixels wide and 8 tall.
     */
    static void drawArrowCursor(Graphics g, int x, int y) {
        g.setColor(12640373);
        g.drawLine(x, y, x, y + 7);
        g.drawLine(x + 1, y + 1, x + 1, y + 6);
        g.drawLine(x + 2, y + 2, x + 2, y + 5);
        g.drawLine(x + 3, y + 3, x + 3, y + 4);
    }

    static void recordStartTime() {
        startMillis = System.currentTimeMillis();
    }

    /**
     * startMillis is not updated, so each call adds the whole time since the last recordStartTime;
     * fractions are dropped, so 2999 ms adds 2 seconds.
     */
    static void accumulatePlayTime() {
        nowMillis = System.currentTimeMillis();
        Assets.playSeconds += (int) ((nowMillis - startMillis) / 1000L);
    }

    /**
     * Keys count only while no transition runs. Main menu uses codes 4 and 8 to move, the vertical
     * lists use 1 and 2; 16 or 4096 confirms and 8192 goes back. Each call, even one whose key was
     * ignored, adds 2 to transitionProgress.
     */
    public void handleMenuKey(int code) {
        if (ScreenEffects.transitionType == 0) {
            switch (menuScreen) {
                case 0:
                    switch (code) {
                        case 4:
                            Assets.moveSelection(0, 5);
                            blinkToggle = 0;
                            break;
                        case 8:
                            Assets.moveSelectionBack(5, 0);
                            blinkToggle = 0;
                            break;
                        case 16:
                        case 4096:
                            switch (Assets.menuIndex) {
                                case 0:
                                    // A new game is prepared first, then started.
                                    Assets.prepareNewGame();
                                    startGame();
                                    break;
                                case 1:
                                    if (ScreenEffects.transitionType == 0) {
                                        // The slot list is loaded before the transition starts,
                                        // and introTimer is cleared so the page opens without the
                                        // notice.
                                        Assets.initLoadScreen();
                                        ScreenEffects.transitionType = 2;
                                        ScreenEffects.transitionProgress = 0;
                                        nextScreen = 2;
                                        introTimer = 0;
                                    }
                                    break;
                                case 2:
                                    if (ScreenEffects.transitionType == 0) {
                                        ScreenEffects.transitionType = 4;
                                        ScreenEffects.transitionProgress = 0;
                                        nextScreen = 3;
                                    }
                                    break;
                                case 3:
                                    if (ScreenEffects.transitionType == 0) {
                                        ScreenEffects.transitionType = 4;
                                        ScreenEffects.transitionProgress = 0;
                                        nextScreen = 4;
                                    }
                                    break;
                                case 4:
                                    if (ScreenEffects.transitionType == 0) {
                                        ScreenEffects.transitionType = 2;
                                        ScreenEffects.transitionProgress = 0;
                                        nextScreen = 5;
                                    }
                                    break;
                                case 5:
                                    Assets.stopSound();
                                    attackCooldown = -1;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    // save slot list
                    if (introTimer == 0) {
                        switch (code) {
                            case 1:
                                Assets.moveSelection(0, 2);
                                break;
                            case 2:
                                Assets.moveSelectionBack(2, 0);
                                break;
                            case 16:
                            case 4096:
                                // Confirm loads at once through loadSlot; an empty slot only
                                // raises the notice.
                                loadSlot(Assets.menuIndex);
                                break;
                            case 8192:
                                if (ScreenEffects.transitionType == 0) {
                                    ScreenEffects.transitionType = 4;
                                    ScreenEffects.transitionProgress = 0;
                                    nextScreen = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    // any key closes the notice
                    if (code != 0) {
                        introTimer = 0;
                    }
                    break;
                case 3:
                    // sound on / off
                    switch (code) {
                        case 1:
                            Assets.moveSelection(0, 1);
                            break;
                        case 2:
                            Assets.moveSelectionBack(1, 0);
                            break;
                        case 16:
                        case 4096:
                            // Confirm acts only when it changes the setting, so confirming the
                            // current choice again does nothing.
                            if (Assets.menuIndex == 0 && !Assets.soundOn) {
                                Assets.soundOn = true;
                                Assets.startSound();
                                break;
                            }
                            if (Assets.menuIndex == 1 && Assets.soundOn) {
                                Assets.soundOn = false;
                                Assets.stopSound();
                            }
                            break;
                        case 8192:
                            if (ScreenEffects.transitionType == 0) {
                                ScreenEffects.transitionType = 2;
                                ScreenEffects.transitionProgress = 0;
                                nextScreen = 0;
                            }
                            // The selection is reset for the main menu, which is the target here.
                            Assets.menuIndex = 0;
                            break;
                        default:
                            break;
                    }
                    break;
                case 4:
                    switch (code) {
                        case 1:
                            Assets.moveSelection(0, 1);
                            break;
                        case 2:
                            Assets.moveSelectionBack(1, 0);
                            break;
                        case 8192:
                            if (ScreenEffects.transitionType == 0) {
                                ScreenEffects.transitionType = 2;
                                ScreenEffects.transitionProgress = 0;
                                nextScreen = 0;
                            }
                            Assets.menuIndex = 0;
                            break;
                        default:
                            break;
                    }
                    break;
                case 5:
                    switch (code) {
                        case 8192:
                            // No inner check here; the outer test already ensures no transition is
                            // running.
                            ScreenEffects.transitionType = 4;
                            ScreenEffects.transitionProgress = 0;
                            nextScreen = 0;
                            Assets.menuIndex = 0;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        ScreenEffects.transitionProgress += 2;
    }

    // Shows a notice for an empty slot, otherwise restores the saved game.
    static void loadSlot(int slot) {
        if (!Assets.isSlotValid(slot)) {
            introTimer = 1;
            return;
        }
        // Effects, world, flags 3, 5 and 6, tables 0 to 3 and general state are reset before
        // anything from the slot is applied.
        ScreenEffects.resetEffects();
        resetWorld();
        GameFlags.reset(3);
        GameFlags.reset(5);
        GameFlags.reset(6);
        Assets.resetTable(0);
        Assets.resetTable(1);
        Assets.resetTable(2);
        Assets.resetTable(3);
        Assets.resetState();
        // Play seconds come from the slot's odd entry and are set after the resets, before level 0
        // loads and the player is reset.
        Assets.playSeconds = Assets.saveSlotData[slot * 2 + 1];
        battleScroll = 0;
        battleRow = 0;
        Assets.loadLevel(0);
        player.resetPlayer();
        // State 0 makes paintGame draw the world once the screen changes to 4.
        gameState = 0;
        changeScreen(4);
    }

    /**
     * Only flags the result: 1 raises the empty-slot notice, 3 marks a valid slot; neither loads
     * anything.
     */
    static void selectSlot(int slot) {
        if (!Assets.isSlotValid(slot)) {
            introTimer = 1;
        } else {
            introTimer = 3;
        }
    }

    /**
     * Dispatches on gameState; states with no case, such as 8 or 14, draw only the transition
     * overlay. An exception is logged and skips the rest of that frame, overlay included.
     */
    public void paintGame(Graphics g) {
        try {
            switch (gameState) {
                case 0:
                case 1:
                case 10:
                case 12:
                case 13:
                    paintWorld(g);
                    break;
                case 2:
                    paintMenu(g);
                    break;
                case 3:
                    shopView.paint(g);
                    break;
                case 4:
                    drawDialog(g);
                    break;
                case 5:
                    drawMessageScreen(g);
                    break;
                case 6:
                // The dialog is drawn over the world; state 11 also freezes the epilogue counter.
                case 11:
                    paintWorld(g);
                    paintDialog(g);
                    break;
                case 7:
                    SmeltMenu.drawWeaponPage(g);
                    break;
                case 9:
                    paintWorld(g);
                    drawMiniMap(g);
                    break;
                case 15:
                    // Layer order: panel back, bullets whose state is 0, bottom layer, panel
                    // front, mosaic effect.
                    battlePanel.drawBack(g);
                    for (int i = 0; i < bulletSlots.length; i++) {
                        if (bulletSlots[i].getState() == 0) {
                            bulletSlots[i].drawItem(g);
                        }
                    }
                    bottomLayer.drawLayer(g);
                    battlePanel.drawFront(g);
                    ScreenEffects.drawMosaic(g);
                    break;
                case 16:
                    SmeltMenu.drawRecipePage(g);
                    break;
                case 17:
                    paintWorld(g);
                    drawCollectBar(g);
                    break;
                case 18:
                    paintMenu2(g);
                    break;
                case 19:
                    paintWorld(g);
                    drawRewardBox(g);
                    break;
                case 20:
                    drawHeadLabel(g, sceneIndex2);
                    break;
                case 21:
                    SmeltMenu.drawFinishedBanner(g);
                    break;
                default:
                    break;
            }
            ScreenEffects.drawTransition(g);
        } catch (Exception e) {
            System.out.println(" drawGame er : " + e);
        }
    }

    /**
     * The panel image is drawn, then its mirror image to its right, forming one box centred on the
     * screen; for a 100-pixel image the halves start at x 20 and 120. Column 0 of the reward row
     * picks the text: 0 adds the number in column 1, 1 and 2 add the string at textTable[column
     * 2][column 3], any other kind draws no text.
     */
    public static void drawRewardBox(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(Assets.panelImages[2], (240 - Assets.panelImages[2].getWidth() * 2) / 2, 160,
                Graphics.LEFT | Graphics.TOP);
        g.drawRegion(Assets.panelImages[2], 0, 0, Assets.panelImages[2].getWidth(), Assets.panelImages[2].getHeight(),
                Sprite.TRANS_MIRROR,
                (240 - Assets.panelImages[2].getWidth() * 2) / 2 + Assets.panelImages[2].getWidth(), 160,
                Graphics.LEFT | Graphics.TOP);
        g.setColor(65535);
        switch (GameData.rewardTable[optionMax][0]) {
            case 0:
                g.drawString(textTable[76][143] + GameData.rewardTable[optionMax][1], 120, 166,
                        Graphics.HCENTER | Graphics.TOP);
                break;
            case 1:
                g.drawString(
                        textTable[76][144] + textTable[GameData.rewardTable[optionMax][2]][GameData.rewardTable[optionMax][3]],
                        120, 166, Graphics.HCENTER | Graphics.TOP);
                break;
            case 2:
                g.drawString(
                        textTable[76][144] + textTable[GameData.rewardTable[optionMax][2]][GameData.rewardTable[optionMax][3]],
                        120, 166, Graphics.HCENTER | Graphics.TOP);
                break;
        }
    }

    /**
     * While collecting is false a 30 by 6 outline is drawn above the player, filled
     * collectBarWidth pixels from a 2-pixel inset. Once it is true, a mirrored banner shows the
     * found item or a nothing-found line; after collectTimer passes 60, both paths reset the
     * timer, bar and flags and call setMenuSelect(0).
     */
    public static void drawCollectBar(Graphics g) {
        try {
            if (!collecting) {
                g.setClip(0, 0, 240, 320);
                g.setColor(15786088);
                g.drawRect(Assets.toScreenX(player.posX) - 10, Assets.toScreenY(player.posY) - 45, 30, 6);
                g.setColor(15786088);
                g.fillRect(Assets.toScreenX(player.posX) - 8, Assets.toScreenY(player.posY) - 43, collectBarWidth, 3);
            } else {
                g.setClip(0, 0, 240, 320);
                g.drawImage(Assets.panelImages[2], (240 - Assets.panelImages[2].getWidth() * 2) / 2, 160,
                        Graphics.LEFT | Graphics.TOP);
                g.drawRegion(Assets.panelImages[2], 0, 0, Assets.panelImages[2].getWidth(),
                        Assets.panelImages[2].getHeight(), Sprite.TRANS_MIRROR,
                        (240 - Assets.panelImages[2].getWidth() * 2) / 2 + Assets.panelImages[2].getWidth(), 160,
                        Graphics.LEFT | Graphics.TOP);
                g.setColor(16777215);
                if (collectIndex >= 0) {
                    g.setClip(0, 0, 240, 320);
                    g.drawString(textTable[76][144] + textTable[8][collectIndex], 120, 166,
                            Graphics.HCENTER | Graphics.TOP);
                    if (collectTimer > 60) {
                        collectTimer = 0;
                        collectBarWidth = 0;
                        collecting = false;
                        actors[0][PlayerData.activeIndex].setCollecting(false);
                        // Only a found item is applied: collectIndex 2 uses Assets.itemIds[109],
                        // since item ids for this banner start at index 107.
                        PlayerData.useItem(Assets.itemIds[107 + collectIndex]);
                        setMenuSelect(0);
                    }
                } else {
                    g.setClip(0, 0, 240, 320);
                    g.drawString(textTable[76][145], 120, 166, Graphics.HCENTER | Graphics.TOP);
                    if (collectTimer > 60) {
                        collectTimer = 0;
                        collectBarWidth = 0;
                        collecting = false;
                        actors[0][PlayerData.activeIndex].setCollecting(false);
                        setMenuSelect(0);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("drawcollect : " + e);
        }
    }

    static void drawCenteredText(Graphics g, String str, int startX, int startY, int maxCharsPerLine, int align) {
        int strLen = str.length();
        String[] lines = new String[50];
        int col = 0;
        int line = 0;
        int pos = 0;
        // '&' forces a line break, long lines wrap after maxCharsPerLine characters
        while (pos < strLen) {
            if (str.charAt(pos) == '&' || col == maxCharsPerLine) {
                col = 0;
                line++;
            }
            if (str.charAt(pos) != '&') {
                if (lines[line] == null) {
                    lines[line] = str.substring(pos, pos + 1);
                } else {
                    lines[line] = new StringBuffer().append(lines[line]).append(str.charAt(pos)).toString();
                }
                col++;
            }
            pos++;
        }
        // Counts the last line when it holds any characters; a text ending in '&' leaves that line
        // empty and it is not counted.
        if (col > 0 && col <= maxCharsPerLine) {
            line++;
        }
        g.setClip(0, 0, 240, 320);
        for (int i = 0; i < line; i++) {
            // draw shadow
            g.setColor(0);
            g.drawString(lines[i], startX + 1, startY + i * 18 + 1, align);
            // draw text
            g.setColor(gameState == 14 ? 0 : 16314520);
            g.drawString(lines[i], startX, startY + i * 18, align);
        }
    }

}
