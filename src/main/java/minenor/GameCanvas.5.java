/*
 * Draws the menu screens of a game on a fixed 240x320 canvas, and marks screen areas for
 * redrawing. paintMenu dispatches on gameMenuState to one drawing routine, or to a base screen
 * plus an overlay drawn after it. Every routine reads static fields (cursors, selections,
 * save-slot data) and takes labels from textTable, mostly row 76, and images from Assets.
 * drawCursors walks the first cameraShift rows of commands and queues a dirty rectangle for each
 * player or actor they name.
 */
package minenor;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas whose static fields are shared with the rest of the game; none of them is
 * assigned by the code below except through initializers.
 */
public class GameCanvas extends FullCanvas implements Runnable, Constants {

    static int introTimer;
    static int frameCounter4;
    static int itemCursor;
    static int heroIndex;
    static int gameMenuState = 0;
    static int iconX;
    static int cameraShift;
    static int faceSetIndex;
    static int bossHp;
    static int recoilTimer;
    static int choiceIndex;
    static byte[] activeSlots;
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
    static PlayerData player;
    static Assets assets;
    /**
     * Indexed by a class number taken from activeSlots, read for skillCount and mp in the skill
     * screen.
     */
    static CartoonActor[] partyMembers = new CartoonActor[3];
    /**
     * Two actor rows; row 0 gets a 26-pixel-tall dirty box and row 1 a 16-pixel one in
     * drawCursors.
     */
    static Actor[][] actors = new Actor[2][30];
    static Item[] actors2 = new Item[30];
    static Item[] actorsC = new Item[15];
    static String[][] textTable = null;
    /**
     * Each row is a draw command: column 0 is the kind (1 player, 2 actor in row 0, 3 actor in row
     * 1) and column 1 the actor index; only the first cameraShift rows are read.
     */
    static int[][] commands = new int[82][3];
    /**
     * Eighteen skill costs read as costs[class * 6 + skill], so six per class for three classes;
     * for example class 1, skill 2 reads costs[8] = 60.
     */
    static short[] costs = {20, 30, 40, 60, 80, 100, 30, 45, 60, 90, 120, 150, 30, 60, 80, 100, 150, 200};

    // Marks the screen area around each listed player or actor for redrawing.
    static void drawCursors() {
        // cameraShift acts as the command count here and must not exceed 82, the number of rows in
        // commands.
        for (int i2 = 0; i2 < cameraShift; i2++) {
            switch (commands[i2][0]) {
            case 1:
                if (player != null) {
                    // x,y is taken as the bottom centre of the sprite, so the box spans 16 pixels
                    // across and 26 pixels up from the feet.
                    Assets.addDirtyRect(player.x - 8, player.y - 26, player.x + 8, player.y);
                }
                break;
            case 2:
                // Only the outer array is checked, so the indexed actor itself must be non-null or
                // the call throws.
                if (actors != null) {
                    Assets.addDirtyRect(actors[0][commands[i2][1]].x - 8, actors[0][commands[i2][1]].y - 26, actors[0][commands[i2][1]].x + 8, actors[0][commands[i2][1]].y);
                }
                break;
            case 3:
                if (actors != null) {
                    Assets.addDirtyRect(actors[1][commands[i2][1]].x - 8, actors[1][commands[i2][1]].y - 16, actors[1][commands[i2][1]].x + 8, actors[1][commands[i2][1]].y);
                }
                break;
            }
        }
    }

    /**
     * i picks the soft-key labels: 0 draws text 139 at the bottom left, 1 draws text 140 at the
     * bottom right, 2 draws both; any other value only resets the clip.
     */
    static void drawIntroText(Graphics g, int i) {
        g.setClip(0, 0, 240, 320);
        switch (i) {
        case 0:
            Assets.drawText(g, textTable[76][139], 7, 295, 20, 16772794, 0);
            break;
        case 1:
            Assets.drawText(g, textTable[76][140], 195, 295, 20, 16772794, 0);
            break;
        case 2:
            Assets.drawText(g, textTable[76][139], 7, 295, 20, 16772794, 0);
            Assets.drawText(g, textTable[76][140], 195, 295, 20, 16772794, 0);
            break;
        }
    }

    /**
     * Unknown states draw nothing. In the layered states (12, 13, 21, 23) the base screen is drawn
     * first so the overlay paints on top of it.
     */
    public void paintMenu(Graphics g) {
        try {
            switch (gameMenuState) {
            case 0:
                drawMainScreen(g);
                break;
            case 22:
                drawHelpScreen(g);
                break;
            case 10:
                drawCursor(g);
                break;
            case 11:
                drawClassSelect(g);
                break;
            case 12:
                drawClassSelect(g);
                drawChoiceRowNarrow(g);
                break;
            case 13:
                drawCursor(g);
                drawChoiceRowWide(g);
                break;
            case 20:
                drawBulletLayer(g);
                break;
            case 21:
                drawBulletLayer(g);
                drawConfirmButtons(g);
                break;
            case 23:
                drawPlayerLayer(g);
                drawHeroStatus(g);
                break;
            case 30:
                drawLabels(g);
                break;
            case 40:
                drawClassInfo(g);
                break;
            case 50:
                drawTabMenu(g);
                break;
            case 60:
                drawMenuTab(g);
                break;
            }
        } catch (Exception e) {
            // Any drawing failure is caught here and logged with the state, so a bad frame does
            // not throw out of the paint.
            System.out.println(new StringBuffer().append(" draw game menu er: ").append(e).append(" , gameMenuState = ").append(gameMenuState).toString());
        }
    }

    /**
     * Draws image 12 with a mirrored copy (transform 2) to its right, so the panel is centred on x
     * = 120, then two choices with the one at bossHp in white and the other dimmed.
     */
    private void drawHelpScreen(Graphics g) {
        int i2 = 240 >> 1;
        g.drawImage(Assets.images[12], (i2 - Assets.images[12].getWidth()), 120, 20);
        g.drawRegion(Assets.images[12], 0, 0, Assets.images[12].getWidth(), Assets.images[12].getHeight(), 2, i2, 120, 20);
        g.setClip(0, 0, 240, 320);
        for (int i3 = 0; i3 < 2; i3++) {
            if (i3 == bossHp) {
                // Each choice's x is the panel's left edge plus 30 plus 50 per index; with a
                // 60-pixel image the panel starts at 60, so choices sit at 90 and 140.
                Assets.drawText(g, textTable[76][6 + bossHp], 30 + (i2 - Assets.images[12].getWidth()) + 50 * bossHp, 135, 20, 16777215, 0);
            } else {
                Assets.drawText(g, textTable[76][6 + i3], 30 + (i2 - Assets.images[12].getWidth()) + 50 * i3, 135, 20, 9730398, 0);
            }
        }
    }

    /**
     * Draws the class tabs, highlighting the one at recoilTimer, then the item list for the
     * current screen mode together with the description of the selected item.
     */
    private void drawClassSelect(Graphics g) {
        drawBackground3(g);
        g.setClip(0, 0, 240, 320);
        g.drawImage(Assets.images[6], 120, 48, 17);
        g.setClip(0, 0, 240, 320);
        drawIntroText(g, 2);
        g.setColor(16160285);
        Assets.drawText(g, textTable[76][77], 49, 50, 20, 16160285, 0);
        Assets.drawText(g, textTable[76][79], 148, 50, 20, 16160285, 0);
        g.setClip(0, 0, 240, 320);
        for (int i2 = 0; i2 < activeSlots.length; i2++) {
            if (recoilTimer == i2) {
                // Tab x is 24 + 72 * class number, so classes 0, 1 and 2 sit at 24, 96 and 168
                // regardless of slot order.
                Assets.drawText(g, textTable[76][16 + activeSlots[recoilTimer]], 24 + activeSlots[recoilTimer] * 72, 8, 20, 9109479, 0);
            } else {
                Assets.drawText(g, textTable[76][16 + activeSlots[i2]], 24 + activeSlots[i2] * 72, 8, 20, 16739179, 0);
            }
        }
        // Modes 2 to 7 each have their own item array, count and pair of cursor fields; the
        // description row is 9 + mode, so mode 3 reads row 12 with ammoCount as the selected
        // index. A zero count draws no list or description, and other modes draw nothing more.
        switch (GameState.screenMode) {
        case 2:
            if (PlayerData.mode2Count > 0) {
                drawCenteredText(g, textTable[9 + GameState.screenMode][actors2[PlayerData.mode2Items[combo]].getDescIndex()], 22, 245, 11, 20);
                drawPartyList(g, true, bonusScore, combo, actors2, PlayerData.mode2Items, PlayerData.mode2Count);
                return;
            }
            return;
        case 3:
            if (PlayerData.mode3Count > 0) {
                drawCenteredText(g, textTable[9 + GameState.screenMode][actors2[PlayerData.mode3Items[ammoCount]].getDescIndex()], 22, 245, 11, 20);
                drawPartyList(g, true, cursorI, ammoCount, actors2, PlayerData.mode3Items, PlayerData.mode3Count);
                return;
            }
            return;
        case 4:
            if (PlayerData.mode4Count > 0) {
                drawCenteredText(g, textTable[9 + GameState.screenMode][actors2[PlayerData.mode4Items[cursor4]].getDescIndex()], 22, 245, 11, 20);
                drawPartyList(g, true, cursorG, cursor4, actors2, PlayerData.mode4Items, PlayerData.mode4Count);
                return;
            }
            return;
        case 5:
            if (PlayerData.mode5Count > 0) {
                drawCenteredText(g, textTable[9 + GameState.screenMode][actors2[PlayerData.mode5Items[charIndex]].getDescIndex()], 22, 245, 11, 20);
                drawPartyList(g, true, cursorA, charIndex, actors2, PlayerData.mode5Items, PlayerData.mode5Count);
                return;
            }
            return;
        case 6:
            if (PlayerData.mode6Count > 0) {
                drawCenteredText(g, textTable[9 + GameState.screenMode][actors2[PlayerData.mode6Items[cursor6]].getDescIndex()], 22, 245, 11, 20);
                drawPartyList(g, true, counter, cursor6, actors2, PlayerData.mode6Items, PlayerData.mode6Count);
                return;
            }
            return;
        case 7:
            if (PlayerData.mode7Count > 0) {
                drawCenteredText(g, textTable[9 + GameState.screenMode][actors2[PlayerData.mode7Items[cursor7]].getDescIndex()], 22, 245, 11, 20);
                drawPartyList(g, true, cursorE, cursor7, actors2, PlayerData.mode7Items, PlayerData.mode7Count);
                return;
            }
            return;
        default:
            return;
        }
    }

    /**
     * Looks up the hero item through heroSlotIds[heroIndex] and writes a centred status line on
     * the mirrored image-12 panel chosen by its state.
     */
    private void drawHeroStatus(Graphics g) {
        int i2 = 240 >> 1;
        g.drawImage(Assets.images[12], (i2 - Assets.images[12].getWidth()), 120, 20);
        g.drawRegion(Assets.images[12], 0, 0, Assets.images[12].getWidth(), Assets.images[12].getHeight(), 2, i2, 120, 20);
        switch (actorsC[PlayerData.heroSlotIds[heroIndex]].getState()) {
        // States -1 and 2 share text 157; 0, 1 and 3 map to 154, 155 and 156; any other state
        // leaves only the panel.
        case -1:
        case 2:
            Assets.drawText(g, textTable[76][157], 120, 135, 17, 65535, 0);
            return;
        case 0:
            Assets.drawText(g, textTable[76][154], 120, 135, 17, 65535, 0);
            return;
        case 1:
            Assets.drawText(g, textTable[76][155], 120, 135, 17, 65535, 0);
            return;
        case 3:
            Assets.drawText(g, textTable[76][156], 120, 135, 17, 65535, 0);
            return;
        default:
            return;
        }
    }

    /**
     * Draws three save slots: a thumbnail for each loaded image and, beside it, either the play
     * time or the empty-slot text, with the slot at frameCounter4 in orange and the rest in white.
     */
    static void drawSlotTimers(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setClip(0, 0, 240, 320);
        g.setColor(16160285);
        Assets.drawText(g, textTable[76][158], 45, 50, 20, 16160285, 0);
        Assets.drawText(g, textTable[76][159], 142, 50, 20, 16160285, 0);
        for (int i2 = 0; i2 < 3; i2++) {
            if (Assets.slotImages[i2] != null) {
                g.drawImage(Assets.slotImages[i2], 40, 74 + 52 * i2, 20);
            }
        }
        int[] i3 = new int[3];
        g.setClip(0, 0, 240, 320);
        for (int i4 = 0; i4 < 3; i4++) {
            if (frameCounter4 == i4) {
                g.setColor(16160285);
            } else {
                g.setColor(16777215);
            }
            // Each slot holds a used flag followed by a time in seconds, shown as hh:mm:ss.
            i3[0] = Assets.saveSlots[(i4 * 2) + 1] / 3600;
            i3[1] = (Assets.saveSlots[(i4 * 2) + 1] - (i3[0] * 3600)) / 60;
            i3[2] = (Assets.saveSlots[(i4 * 2) + 1] - (i3[0] * 3600)) - (i3[1] * 60);
            // A flag of 1 marks a used slot; any other value shows text 134 instead of a time.
            if (Assets.saveSlots[i4 * 2] == 1) {
                g.drawString(new StringBuffer().append(i3[0] < 10 ? "0" : "").append(i3[0]).append(":").append(i3[1] < 10 ? "0" : "").append(i3[1]).append(":").append(i3[2] < 10 ? "0" : "").append(i3[2]).toString(), 142, 79 + (i4 * 53), 20);
            } else {
                g.drawString(textTable[76][134], 142, 79 + (i4 * 53), 20);
            }
        }
    }

    /**
     * Draws four top tabs with the one at iconX highlighted, then the body for that tab; tab 3
     * uses text 12 rather than 8 + 3.
     */
    private void drawMenuTab(Graphics g) {
        drawBackground3(g);
        g.setClip(0, 0, 240, 320);
        for (int i2 = 0; i2 < 4; i2++) {
            if (iconX == i2) {
                if (i2 == 3) {
                    Assets.drawText(g, textTable[76][12], 25 + (i2 * 50), 8, 20, 9109479, 0);
                } else {
                    Assets.drawText(g, textTable[76][8 + iconX], 25 + (iconX * 50), 8, 20, 9109479, 0);
                }
            } else if (i2 == 3) {
                Assets.drawText(g, textTable[76][12], 25 + (i2 * 50), 8, 20, 16739179, 0);
            } else {
                Assets.drawText(g, textTable[76][8 + i2], 25 + (i2 * 50), 8, 20, 16739179, 0);
            }
        }
        switch (iconX) {
        case 0:
            drawSlotTimers(g);
            g.setClip(0, 0, 240, 320);
            // introTimer chooses a popup over the slot list: 1 and 2 show a short message and 3
            // shows a wider message followed by a two-way prompt.
            if (introTimer == 1 || introTimer == 2 || introTimer == 3) {
                if (introTimer == 1) {
                    drawBorderBox(g, 80, 96, 80, 26);
                    drawShadowedString(g, textTable[76][160], 120, 103, 16777215, 17);
                } else if (introTimer == 2) {
                    drawBorderBox(g, 80, 96, 80, 26);
                    drawShadowedString(g, textTable[76][161], 120, 103, 16777215, 17);
                } else if (introTimer == 3) {
                    drawBorderBox(g, 55, 96, 120, 26);
                    drawShadowedString(g, textTable[76][162], 120, 103, 16777215, 17);
                    g.setClip(0, 0, 240, 320);
                    g.setColor(16777215);
                    g.drawString(textTable[76][139], 50, 250, 20);
                    g.drawString(textTable[76][152], 170, 250, 20);
                    // Both choices are drawn in white first; the one at choiceIndex is then drawn
                    // again in a random blue tone, so its colour changes on every repaint.
                    if (0 == choiceIndex) {
                        g.setColor(Assets.randomBetween(50, 100), Assets.randomBetween(100, 150), Assets.randomBetween(200, 250));
                        g.drawString(textTable[76][139], 50, 250, 20);
                    } else {
                        g.setColor(Assets.randomBetween(50, 100), Assets.randomBetween(100, 150), Assets.randomBetween(200, 250));
                        g.drawString(textTable[76][152], 170, 250, 20);
                    }
                }
            }
            drawIntroText(g, 2);
            return;
        case 1:
            drawSlotTimers(g);
            g.setClip(0, 0, 240, 320);
            // This tab has only popups 1 and 3; popup 1 reuses the empty-slot text 134.
            if (introTimer == 1) {
                drawBorderBox(g, 80, 96, 80, 26);
                drawShadowedString(g, textTable[76][134], 120, 103, 16777215, 17);
            } else if (introTimer == 3) {
                drawBorderBox(g, 40, 96, 140, 26);
                drawShadowedString(g, textTable[76][163], 120, 103, 16777215, 17);
                g.setClip(0, 0, 240, 320);
                g.setColor(16777215);
                g.drawString(textTable[76][139], 50, 250, 20);
                g.drawString(textTable[76][152], 170, 250, 20);
                if (0 == choiceIndex) {
                    g.setColor(Assets.randomBetween(50, 100), Assets.randomBetween(100, 150), Assets.randomBetween(200, 250));
                    g.drawString(textTable[76][139], 50, 250, 20);
                } else {
                    g.setColor(Assets.randomBetween(50, 100), Assets.randomBetween(100, 150), Assets.randomBetween(200, 250));
                    g.drawString(textTable[76][152], 170, 250, 20);
                }
            }
            drawIntroText(g, 2);
            return;
        case 2:
            g.setClip(0, 0, 240, 320);
            Assets.drawText(g, textTable[76][136], 240 >> 1, 50, 17, 16160285, 0);
            // The wording shown depends on the optionOn flag, text 164 when it is set and 165 when
            // it is clear.
            if (Assets.optionOn) {
                Assets.drawText(g, textTable[76][164], 120, 140, 17, 16772794, 0);
            } else {
                Assets.drawText(g, textTable[76][165], 120, 140, 17, 16772794, 0);
            }
            drawIntroText(g, 2);
            return;
        case 3:
            g.setClip(0, 0, 240, 320);
            // The colour resets to the dim value after each row, so only the row at frameCounter4
            // is white and gets the marker from the right half of image 4.
            int i3 = 9731168;
            for (int i4 = 0; i4 < 3; i4++) {
                if (frameCounter4 == i4) {
                    g.setColor(16777215);
                    i3 = 16777215;
                    Assets.drawImagePart(g, Assets.images[4].getWidth() >> 1, 0, Assets.images[4].getWidth() >> 1, Assets.images[4].getHeight(), 70, 95 + (i4 * 35), Assets.images[4]);
                }
                g.setClip(0, 0, 240, 320);
                Assets.drawText(g, textTable[76][13 + i4], 90, 90 + (i4 * 35), 20, i3, 0);
                i3 = 9731168;
            }
            // Only the left soft-key label is shown on this tab.
            drawIntroText(g, 0);
            return;
        default:
            return;
        }
    }

    /**
     * With iconX 0 shows the skill list of the class selected by frameCounter4; otherwise shows a
     * class overview with the panel and tab artwork.
     */
    private void drawClassInfo(Graphics g) {
        if (iconX == 0) {
            g.setClip(0, 0, 240, 320);
            drawBackground3(g);
            drawClippedSprite(g, 33, 103, 170, 25, 5);
            g.setClip(0, 0, 240, 320);
            int i2 = 72;
            g.setClip(0, 0, 240, 320);
            for (int i3 = 0; i3 < activeSlots.length; i3++) {
                // frameCounter4 indexes activeSlots, and the class number stored there fixes both
                // the tab position and the skill data used below.
                if (frameCounter4 == i3) {
                    Assets.drawText(g, textTable[76][16 + activeSlots[frameCounter4]], 24 + activeSlots[frameCounter4] * i2, 8, 20, 16777215, 0);
                } else {
                    Assets.drawText(g, textTable[76][16 + activeSlots[i3]], 24 + activeSlots[i3] * i2, 8, 20, 9599584, 0);
                }
            }
            // Image 4 is split in halves that bracket the chosen tab: the left half at 16 + 72 *
            // class and the right half at 80 + 72 * class, so class 1 gives 88 and 152.
            Assets.drawImagePart(g, 0, 0, Assets.images[4].getWidth() >> 1, Assets.images[4].getHeight(), 16 + (i2 * activeSlots[frameCounter4]), 12, Assets.images[4]);
            Assets.drawImagePart(g, Assets.images[4].getWidth() >> 1, 0, Assets.images[4].getWidth() >> 1, Assets.images[4].getHeight(), 80 + (i2 * activeSlots[frameCounter4]), 12, Assets.images[4]);
            g.setClip(0, 0, 240, 320);
            Assets.drawText(g, textTable[76][77], 40, 50, 20, 16160285, 0);
            Assets.drawText(g, textTable[76][166], 160, 50, 20, 16160285, 0);
            // Skill rows come from textTable row 18 + skill + class * 6, column 0 the name and
            // column 1 the description; for class 1, skill 2 that is row 26. Keeping skillCount at
            // six or less keeps these rows and the cost index inside the class's own block.
            for (int i4 = 0; i4 < partyMembers[activeSlots[frameCounter4]].skillCount; i4++) {
                if (i4 == itemCursor) {
                    g.setColor(16777215);
                    drawCenteredText(g, textTable[18 + i4 + (activeSlots[frameCounter4] * 6)][1], 22, 245, 11, 20);
                } else {
                    g.setColor(9599584);
                }
                g.drawString(textTable[18 + i4 + (activeSlots[frameCounter4] * 6)][0], 33, 83 + (i4 * 24), 20);
                // Shows cost over the class's current mp, for example 60/ followed by the mp
                // value.
                g.drawString(new StringBuffer().append(costs[(activeSlots[frameCounter4] * 6) + i4]).append("/").append(partyMembers[activeSlots[frameCounter4]].mp).toString(), 155, 83 + (i4 * 24), 20);
            }
            drawIntroText(g, 2);
        } else {
            g.setClip(0, 0, 240, 320);
            // (240 - 2 * width) >> 1 centres the image and its mirrored copy as a pair; with width
            // 100 the original starts at 20 and the mirror at 120, ending at 220.
            g.drawImage(Assets.images[7], (240 - Assets.images[7].getWidth() * 2) >> 1, 45, 20);
            g.drawRegion(Assets.images[7], 0, 0, Assets.images[7].getWidth(), Assets.images[7].getHeight(), 2, 120, 45, 20);
            g.drawImage(Assets.images[11], (240 - Assets.images[7].getWidth() * 2) >> 1, 36 + Assets.images[7].getHeight(), 20);
            g.drawImage(Assets.images[8], (240 - Assets.images[8].getWidth() * 2) >> 1, 250, 20);
            g.drawRegion(Assets.images[8], 0, 0, Assets.images[8].getWidth(), Assets.images[8].getHeight(), 2, 120, 250, 20);
            // One row per active slot: a panel image, a name white only at itemCursor, and the tab
            // name white only at frameCounter4 and black otherwise.
            for (int i5 = 0; i5 < activeSlots.length; i5++) {
                Assets.drawImagePart(g, 0, 0, Assets.images[9].getWidth(), Assets.images[9].getHeight(), 105, 55 + (i5 * 50), Assets.images[9]);
                if (itemCursor == i5) {
                    g.setColor(16777215);
                } else {
                    g.setColor(9731168);
                }
                g.setClip(0, 0, 240, 320);
                g.drawString(textTable[76][16 + i5], 22, 60 + (i5 * 45), 20);
                if (frameCounter4 == i5) {
                    g.setColor(16777215);
                } else {
                    g.setColor(0);
                }
                g.drawString(textTable[76][16 + i5], 24 + (i5 * 72), 6, 20);
                // The bracket halves here sit 4 pixels closer together than on the skill screen,
                // at 16 and 76 plus 72 * class.
                Assets.drawImagePart(g, 0, 0, Assets.images[4].getWidth() >> 1, Assets.images[4].getHeight(), 16 + (72 * activeSlots[frameCounter4]), 12, Assets.images[4]);
                Assets.drawImagePart(g, Assets.images[4].getWidth() >> 1, 0, Assets.images[4].getWidth() >> 1, Assets.images[4].getHeight(), 76 + (72 * activeSlots[frameCounter4]), 12, Assets.images[4]);
            }
        }
        // Runs after either branch, so both screens end with both soft-key labels.
        drawIntroText(g, 2);
    }
}
