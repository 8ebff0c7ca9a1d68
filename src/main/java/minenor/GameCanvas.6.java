/*
 * Draws parts of a 240 by 320 full-screen game canvas: a two-option choice bar, a main screen with
 * a marker that moves among six fixed positions plus an animated highlight, and a paged item list.
 * Every method draws into a Graphics it is given and reads shared static state rather than
 * instance fields. gameState changes the list's column layout, lastPage places the marker,
 * comboTimer and assignMode pick the highlighted option, and animFrame advances once per
 * main-screen draw. All labels come from textTable, with the first index picking a section and the
 * second an entry, and images come from Resources.images by fixed index. The list also reads
 * ShopScreen.screenMode to choose its name row and which detail columns appear.
 */
package minenor;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All screen state sits in static fields, so the instance draw methods and the static
 * drawPartyList read and change the same values.
 */
public class GameCanvas extends FullCanvas implements Runnable, Constants {
    /**
     * A value of 2 moves the list's name column to x 45 and its detail column to x 145, and hides
     * the x 180 stat column. Any other value uses x 28, x 97 and x 180.
     */
    static int gameState;
    /**
     * Index from 0 to 5 into the six coordinate pairs of anchorPositions. Larger values run past
     * the 12-entry table.
     */
    static int lastPage = 0;
    /**
     * Option (0 or 1) highlighted by drawChoiceRowNarrow. Its labels are textTable[76][72] and
     * [74].
     */
    static int assignMode;
    /**
     * Option (0 or 1) highlighted by drawChoiceRowWide. Its labels are textTable[76][72] and [75].
     */
    static int comboTimer;
    static Resources assets;
    /**
     * Starts null, so every method here throws NullPointerException until the table is filled.
     * Section 76 supplies shared labels: the title (64), option labels (72 to 75) and the list
     * prefixes (171 to 175). The section given by ShopScreen.screenMode supplies item names,
     * indexed by icon.
     */
    static String[][] textTable = (String[][]) null;
    /**
     * Six x,y pairs, with pair k at entries 2k and 2k+1. For example, lastPage 1 reads (156, 110),
     * and the highlight for that position is drawn at (138, 92).
     */
    final static int[] anchorPositions = {
            101, 72, 156, 110, 156, 172, 101, 212,
            44, 172, 44, 110 };
    /**
     * Runs from 0 to 20 and wraps. It advances once per drawMainScreen call, so the highlight
     * animates at the repaint rate.
     */
    static int animFrame = 0;

    /**
     * Draws a bar made of images[12] and its mirror image, then writes two option labels over it.
     * The option equal to comboTimer is drawn in white (16777215) and the other in 9730398.
     */
    private void drawChoiceRowWide(Graphics g) {
        // Left half of the bar: images[12] as stored, with its top at y 120.
        g.drawImage(Resources.images[12], 240 >> 1
                - Resources.images[12].getWidth(), 120, 20);
        // Transform 2 is the MIDP mirror transform. The flipped copy has its top-left corner at
        // (120, 120), the screen's centre column, which makes the bar symmetric.
        g.drawRegion(Resources.images[12], 0, 0, Resources.images[12].getWidth(),
                Resources.images[12].getHeight(), 2, 240 >> 1, 120, 20);
        // Resets the clip to the whole screen so the labels are not cut off by any earlier clip.
        g.setClip(0, 0, 240, 320);
        // The label index steps by 3, so option 0 reads entry 72 and option 1 reads entry 75. The
        // selected branch uses comboTimer, which equals i there, so both branches read the same
        // entry for a given row.
        for (int i = 0; i < 2; i++)
            if (i == comboTimer)
                Resources.drawText(g, textTable[76][72
                        + comboTimer * 3], 240 >> 1
                        - Resources.images[12].getWidth() + 30 + 50
                        * comboTimer, 135, 20, 16777215, 0);
            else
                Resources.drawText(g, textTable[76][72
                        + i * 3], 240 >> 1
                        - Resources.images[12].getWidth() + 30 + 50 * i, 135,
                        20, 9730398, 0);
    }

    /**
     * Same bar and layout as drawChoiceRowWide, but assignMode picks the highlight and the label
     * index steps by 2, so the labels are entries 72 and 74.
     */
    private void drawChoiceRowNarrow(Graphics g) {
        g.drawImage(Resources.images[12], 240 >> 1
                - Resources.images[12].getWidth(), 120, 20);
        // The mirrored half starts at x 120, the centre column, with its top at y 120, the same as
        // the left half.
        g.drawRegion(Resources.images[12], 0, 0, Resources.images[12].getWidth(),
                Resources.images[12].getHeight(), 2, 240 >> 1, 120, 20);
        g.setClip(0, 0, 240, 320);
        // Option 0 shows textTable[76][72] and option 1 shows [74]. Only the one equal to
        // assignMode is drawn in white.
        for (int i = 0; i < 2; i++)
            if (i == assignMode)
                Resources.drawText(g, textTable[76][72
                        + assignMode * 2], 240 >> 1
                        - Resources.images[12].getWidth() + 30 + 50
                        * assignMode, 135, 20, 16777215, 0);
            else
                Resources.drawText(g, textTable[76][72
                        + i * 2], 240 >> 1
                        - Resources.images[12].getWidth() + 30 + 50 * i, 135,
                        20, 9730398, 0);
    }

    /**
     * Builds the main screen from back to front: background, title, panel, position marker,
     * animated highlight, gold amount and intro text. Each call also advances animFrame, so the
     * highlight animates only while this screen is redrawn.
     */
    private void drawMainScreen(Graphics g) {
        g.drawImage(Resources.images[0], 0, 0, 20);
        // The mirrored copy's left edge sits at the original's right edge, so the background is
        // the image and its mirror side by side.
        g.drawRegion(Resources.images[0], 0, 0, Resources.images[0].getWidth(),
                Resources.images[0].getHeight(), 2, Resources.images[0].getWidth(), 0, 20);
        // Anchor 17 is HCENTER plus TOP, so the title is centred on x 120 with its top at y 9.
        Resources.drawText(g, textTable[76][64],
                120, 9, 17, 16772794, 0);
        // With these tests animFrame goes 0, 1, …, 20 and then 0 again. Because the update happens
        // before drawing, the highlight frame for 20 and the one for 0 (both source 0/0) appear on
        // two draws in a row.
        if (animFrame >= 20)
            animFrame = 0;
        else
            animFrame++;
        // Resets the clip before the panel and sprites so nothing drawn earlier limits them.
        g.setClip(0, 0, 240, 320);
        g.drawImage(Resources.images[13], 44,
                73, 20);
        // drawSprite receives lastPage*40, 0, 40, 40 and the anchor pair for lastPage. For
        // example, lastPage 2 gives 80, 0 and (156, 172).
        Resources.drawSprite(g, lastPage * 40, 0, 40, 40,
                anchorPositions[lastPage * 2], anchorPositions[lastPage * 2 + 1],
                Resources.images[14]);
        // animFrame % 2 * 80 and animFrame % 4 / 2 * 80 give 0/0, 80/0, 0/80, 80/80 for animFrame
        // 0 to 3, then repeat every four frames. The 80-pixel highlight is placed 18 pixels up and
        // left of the marker's anchor.
        Resources.drawSprite(
                g,
                animFrame % 2 * 80,
                animFrame % 4 / 2 * 80,
                80,
                80,
                anchorPositions[lastPage * 2] - 18,
                anchorPositions[lastPage * 2 + 1] - 18, Resources.images[15]);
        // Resets the clip again, after the sprite calls and before the bottom row.
        g.setClip(0, 0, 240, 320);
        // images[1] sits at (100, 299), and the gold amount is written to its right at (125, 294).
        g.drawImage(Resources.images[1], 100, 299, 20);
        Resources.drawText(g, "" + Resources.gold, 125, 294, 20, 16432959, 0);
        // Drawn last, so its text lies over everything drawn above.
        drawIntroText(g, 2);
    }

    /**
     * Draws a list backdrop and, when unicodeMode is true, one row per entry with up to three
     * columns: a name, a detail and a stat. Each row's entry is party[db[k]], so db maps list
     * positions to party indices, and being bytes its values must stay between 0 and party.length
     * - 1. Lists under six entries show every row, with selectedChar as both row and index and
     * startIdx unused. Longer lists show a six-row window, described in the scrolled branch.
     */
    static void drawPartyList(Graphics g, boolean unicodeMode, int selectedChar,
                              int startIdx, Item[] party, byte[] db, int partySize) {
        // Drawn before the unicodeMode test, so the backdrop appears even when no rows are drawn.
        drawClippedSprite(g, 33, 103, 170, 25, 5);
        if (unicodeMode) {
            // the whole list fits on one page
            if (partySize < 6) {
                // Row i sits at y 82 + 24i, so row 0 is at 82 and row 4 at 178.
                for (int i = 0; i < partySize; i++) {
                    g.setClip(0, 0, 240, 320);
                    // The selected row's name is red (16711680) and other names are white
                    // (16777215). The name's x depends on gameState: 45 when it is 2, 28
                    // otherwise.
                    if (i == selectedChar) {
                        if (gameState == 2) {
                            drawShadowedString(g, textTable[ShopScreen.screenMode][party[db[i]]
                                    .getIconIndex()], 45, i * 24 + 82,
                                    16711680, 20);
                        } else
                            drawShadowedString(g, textTable[ShopScreen.screenMode][party[db[i]]
                                    .getIconIndex()], 28, i * 24 + 82, 16711680, 20);
                        // Set after the name because the g.drawString calls that follow take no
                        // colour argument, so the detail and stat columns use the row's colour.
                        g.setColor(16711680);
                    } else {
                        if (gameState == 2)
                            drawShadowedString(g, textTable[ShopScreen.screenMode][party[db[i]].getIconIndex()],
                                    45, i * 24 + 82, 16777215, 20);
                        else
                            drawShadowedString(g, textTable[ShopScreen.screenMode][party[db[i]].getIconIndex()],
                                    28, i * 24 + 82, 16777215, 20);
                        g.setColor(16777215);
                    }
                    g.setClip(0, 0, 240, 320);
                    // Picks the detail column from screenMode. Modes 2 to 7 draw it at x 145 when
                    // gameState is 2 and at x 97 otherwise. Mode 0 and any other mode draw nothing
                    // here.
                    switch (ShopScreen.screenMode) {
                        default:
                            break;

                        case 2:
                            if (gameState == 2) {
                                // The status picks the prefix: 0 gives entry 171, 1 gives 172, 2
                                // gives 174, 3 gives 175, and 4 gives 173 with "%" added. Any
                                // other status draws no detail.
                                switch (party[db[i]].getStatus()) {
                                    case 0:
                                        g.drawString("" + textTable[76][171]
                                                + party[db[i]].getName(), 145, i * 24 + 82, 20);
                                        break;

                                    case 1:
                                        g.drawString("" + textTable[76][172]
                                                + party[db[i]].getName(), 145, i * 24 + 82, 20);
                                        break;

                                    case 2:
                                        g.drawString("" + textTable[76][174]
                                                + party[db[i]].getName(), 145, i * 24 + 82, 20);
                                        break;

                                    case 3:
                                        g.drawString("" + textTable[76][175]
                                                + party[db[i]].getName(), 145, i * 24 + 82, 20);
                                        break;

                                    case 4:
                                        g.drawString("" + textTable[76][173]
                                                + party[db[i]].getName() + "%", 145, i * 24 + 82, 20);
                                }
                            } else
                                switch (party[db[i]].getStatus()) {
                                    case 0:
                                        g.drawString(textTable[76][171]
                                                + party[db[i]].getName(), 97, i * 24 + 82, 20);
                                        break;

                                    case 1:
                                        g.drawString(textTable[76][172]
                                                + party[db[i]].getName(), 97, i * 24 + 82, 20);
                                        break;

                                    case 2:
                                        g.drawString(textTable[76][174]
                                                + party[db[i]].getName(), 97, i * 24 + 82, 20);
                                        break;

                                    case 3:
                                        g.drawString(textTable[76][175]
                                                + party[db[i]].getName(), 97, i * 24 + 82, 20);
                                        break;

                                    case 4:
                                        g.drawString(textTable[76][173]
                                                + party[db[i]].getName() + "%", 97,
                                                i * 24 + 82, 20);
                                        break;
                                }
                            break;

                        // Mode 3 shows the rate as a percentage after prefix 173.
                        case 3:
                            if (gameState == 2)
                                g.drawString(textTable[76][173]
                                        + party[db[i]].getRate() + "%", 145, i * 24 + 82, 20);
                            else
                                g.drawString(textTable[76][173]
                                        + party[db[i]].getRate() + "%", 97, i * 24 + 82, 20);
                            break;

                        // Mode 4 shows the status number after prefix 172.
                        case 4:
                            if (gameState == 2)
                                g.drawString(textTable[76][172] + party[db[i]].getStatus(), 145, i * 24 + 82, 20);
                            else
                                g.drawString(textTable[76][172] + party[db[i]].getStatus(), 97, i * 24 + 82, 20);
                            break;

                        // Modes 5, 6 and 7 share one format: prefix 171 followed by the status
                        // number.
                        case 5:
                        case 6:
                        case 7:
                            if (gameState == 2)
                                g.drawString(textTable[76][171] + party[db[i]].getStatus(), 145, i * 24 + 82, 20);
                            else
                                g.drawString(textTable[76][171] + party[db[i]].getStatus(), 97, i * 24 + 82, 20);
                            break;
                    }
                    // The stat column at x 180 appears only when gameState is not 2. Modes 0, 2, 3
                    // and 4 show half the base stat. Modes 5 to 7 add a bonus term. Mode 1 shows
                    // none.
                    switch (ShopScreen.screenMode) {
                        case 0:
                        case 2:
                        case 3:
                        case 4:
                            if (gameState != 2)
                                g.drawString("" + party[db[i]].getBaseStat() / 2, 180, i * 24 + 82, 20);
                            break;

                        case 5:
                        case 6:
                        case 7:
                            // Operators bind as baseStat / 2 + (bonus * baseStat) / 2. For base
                            // stat 7 and bonus 2 this gives 3 + 7 = 10. A bonus of 0 or less shows
                            // only the halved base.
                            if (gameState != 2)
                                if (party[db[i]].getBonus() > 0)
                                    g.drawString(""
                                            + (party[db[i]].getBaseStat() / 2 + party[db[i]].getBonus() * party[db[i]].getBaseStat() / 2),
                                            180, i * 24 + 82, 20);
                                else
                                    g.drawString("" + party[db[i]].getBaseStat() / 2, 180, i * 24 + 82, 20);
                            break;

                        default:
                            break;
                    }
                }
            } else {
                // scrolled list: six visible rows with up/down arrows
                if (startIdx - selectedChar > 0)
                    Resources.drawSprite(g, 0, 0, Resources.images[4].getWidth(),
                            Resources.images[4].getHeight() >> 1, 116,
                            75, Resources.images[4]);
                // Row i shows entry startIdx - selectedChar + i, so startIdx is the selected
                // entry's absolute index and selectedChar is its row on screen. The window must
                // keep startIdx - selectedChar at 0 or more and startIdx - selectedChar + 5 below
                // partySize. The top half of images[4], above the list, appears only when entries
                // above the first row are hidden. This lower half, below the list, appears unless the last entry is
                // selected.
                if (startIdx != partySize - 1)
                    Resources.drawSprite(g, 0, Resources.images[4].getHeight() >> 1,
                            Resources.images[4].getWidth(), Resources.images[4].getHeight() >> 1,
                            116, 225, Resources.images[4]);
                // Always six rows, so partySize must be at least 6 for the window to stay in
                // range. For example, startIdx 7 and selectedChar 2 show entries 5 to 10 in rows 0
                // to 5, which needs partySize of at least 11.
                for (int i = 0; i < 6; i++) {
                    g.setClip(0, 0, 240, 320);
                    // The selected row reads db[startIdx], which is the same entry as startIdx -
                    // selectedChar + i when i equals selectedChar.
                    if (i == selectedChar) {
                        if (gameState == 2) {
                            drawShadowedString(g, textTable[ShopScreen.screenMode][party[db[startIdx]].getIconIndex()],
                                    45, i * 24 + 82, 16711680, 20);
                        } else
                            drawShadowedString(g, textTable[ShopScreen.screenMode][party[db[startIdx]]
                                    .getIconIndex()], 28, i * 24 + 82, 16711680, 20);
                        // Sets red after the name for the same reason as in the short list: the
                        // detail and stat calls below take no colour.
                        g.setColor(16711680);
                    } else {
                        if (gameState == 2) {
                            drawShadowedString(g, textTable[ShopScreen.screenMode][party[db[startIdx
                                    - selectedChar + i]].getIconIndex()],
                                    45, i * 24 + 82, 16777215, 20);
                        } else
                            drawShadowedString(g, textTable[ShopScreen.screenMode][party[db[startIdx
                                    - selectedChar + i]].getIconIndex()],
                                    28, i * 24 + 82, 16777215, 20);
                        g.setColor(16777215);
                    }
                    g.setClip(0, 0, 240, 320);
                    // Same per-mode detail layout as in the short list, but indexed through the
                    // window.
                    switch (ShopScreen.screenMode) {
                        default:
                            break;

                        case 2:
                            if (gameState == 2)
                                switch (party[db[startIdx - selectedChar + i]].getStatus()) {
                                    case 0:
                                        if (i == selectedChar)
                                            g.drawString(""
                                                    + textTable[76][171]
                                                    + party[db[startIdx]].getName(),
                                                    145, i * 24 + 82, 20);
                                        else
                                            g.drawString(""
                                                    + textTable[76][171]
                                                    + party[db[startIdx - selectedChar + i]].getName(),
                                                    145, i * 24 + 82, 20);
                                        break;

                                    case 1:
                                        if (i == selectedChar)
                                            g.drawString(""
                                                    + textTable[76][172]
                                                    + party[db[startIdx]].getName(),
                                                    145, i * 24 + 82, 20);
                                        else
                                            g.drawString(""
                                                    + textTable[76][172]
                                                    + party[db[startIdx - selectedChar + i]].getName(),
                                                    145, i * 24 + 82, 20);
                                        break;

                                    case 2:
                                        if (i == selectedChar)
                                            g.drawString(""
                                                    + textTable[76][174]
                                                    + party[db[startIdx]].getName(),
                                                    145, i * 24 + 82, 20);
                                        else
                                            g.drawString(""
                                                    + textTable[76][174]
                                                    + party[db[startIdx - selectedChar + i]].getName(),
                                                    145, i * 24 + 82, 20);
                                        break;

                                    case 3:
                                        if (i == selectedChar)
                                            g.drawString(""
                                                    + textTable[76][175]
                                                    + party[db[startIdx]].getName(),
                                                    145, i * 24 + 82, 20);
                                        else
                                            g.drawString(""
                                                    + textTable[76][175]
                                                    + party[db[startIdx - selectedChar + i]].getName(),
                                                    145, i * 24 + 82, 20);
                                        break;

                                    case 4:
                                        if (i == selectedChar)
                                            g.drawString(""
                                                    + textTable[76][173]
                                                    + party[db[startIdx]].getName() + "%",
                                                    145, i * 24 + 82, 20);
                                        else
                                            g.drawString(""
                                                    + textTable[76][173]
                                                    + party[db[startIdx - selectedChar + i]].getName() + "%",
                                                    145, i * 24 + 82, 20);
                                }
                            else
                                switch (party[db[startIdx - selectedChar + i]].getStatus()) {
                                    case 0:
                                        if (i == selectedChar)
                                            g.drawString(""
                                                    + textTable[76][171]
                                                    + party[db[startIdx]].getName(),
                                                    97, i * 24 + 82, 20);
                                        else
                                            g.drawString(""
                                                    + textTable[76][171]
                                                    + party[db[startIdx - selectedChar + i]].getName(),
                                                    97, i * 24 + 82, 20);
                                        break;

                                    case 1:
                                        if (i == selectedChar)
                                            g.drawString(""
                                                    + textTable[76][172]
                                                    + party[db[startIdx]].getName(),
                                                    97, i * 24 + 82, 20);
                                        else
                                            g.drawString(""
                                                    + textTable[76][172]
                                                    + party[db[startIdx - selectedChar + i]].getName(),
                                                    97, i * 24 + 82, 20);
                                        break;

                                    case 2:
                                        if (i == selectedChar)
                                            g.drawString(""
                                                    + textTable[76][174]
                                                    + party[db[startIdx]].getName(),
                                                    97, i * 24 + 82, 20);
                                        else
                                            g.drawString(""
                                                    + textTable[76][174]
                                                    + party[db[startIdx - selectedChar + i]].getName(),
                                                    97, i * 24 + 82, 20);
                                        break;

                                    case 3:
                                        if (i == selectedChar)
                                            g.drawString(""
                                                    + textTable[76][175]
                                                    + party[db[startIdx]].getName(),
                                                    97, i * 24 + 82, 20);
                                        else
                                            g.drawString(""
                                                    + textTable[76][175]
                                                    + party[db[startIdx - selectedChar + i]].getName(),
                                                    97, i * 24 + 82, 20);
                                        break;

                                    case 4:
                                        if (i == selectedChar)
                                            g.drawString(""
                                                    + textTable[76][173]
                                                    + party[db[startIdx]].getName() + "%",
                                                    97, i * 24 + 82, 20);
                                        else
                                            g.drawString(""
                                                    + textTable[76][173]
                                                    + party[db[startIdx - selectedChar + i]].getName() + "%",
                                                    97, i * 24 + 82, 20);
                                        break;
                                }
                            break;

                        // Rate percentage for mode 3, at x 145 or x 97 depending on gameState.
                        case 3:
                            if (gameState == 2)
                                if (i == selectedChar)
                                    g.drawString(textTable[76][173]
                                            + party[db[startIdx]].getRate() + "%", 145, i * 24 + 82, 20);
                                else
                                    g.drawString(textTable[76][173]
                                            + party[db[startIdx - selectedChar + i]].getRate() + "%",
                                            145, i * 24 + 82, 20);
                            else if (i == selectedChar)
                                g.drawString(textTable[76][173]
                                        + party[db[startIdx]].getRate() + "%", 97, i * 24 + 82, 20);
                            else
                                g.drawString(textTable[76][173]
                                        + party[db[startIdx - selectedChar + i]].getRate() + "%",
                                        97, i * 24 + 82, 20);
                            break;

                        // Mode 4 status number, with the same x choice.
                        case 4:
                            if (gameState == 2)
                                if (i == selectedChar)
                                    g.drawString(textTable[76][172] + party[db[startIdx]].getStatus(), 145, i * 24 + 82, 20);
                                else
                                    g.drawString(textTable[76][172] + party[db[startIdx - selectedChar + i]].getStatus(), 145, i * 24 + 82, 20);
                            else if (i == selectedChar)
                                g.drawString(textTable[76][172] + party[db[startIdx]].getStatus(), 97, i * 24 + 82, 20);
                            else
                                g.drawString(textTable[76][172] + party[db[startIdx - selectedChar + i]].getStatus(), 97, i * 24 + 82, 20);
                            break;

                        // Modes 5 to 7 show prefix 171 and the status for each windowed entry.
                        case 5:
                        case 6:
                        case 7:
                            if (gameState == 2)
                                if (i == selectedChar)
                                    g.drawString(textTable[76][171]
                                            + party[db[startIdx]].getStatus(),
                                            145, i * 24 + 82, 20);
                                else
                                    g.drawString(textTable[76][171]
                                            + party[db[startIdx - selectedChar + i]].getStatus(),
                                            145, i * 24 + 82, 20);
                            else if (i == selectedChar)
                                g.drawString(textTable[76][171]
                                        + party[db[startIdx]].getStatus(),
                                        97, i * 24 + 82, 20);
                            else
                                g.drawString(textTable[76][171]
                                        + party[db[startIdx - selectedChar + i]].getStatus(),
                                        97, i * 24 + 82, 20);
                            break;
                    }
                    // Stat column at x 180, hidden when gameState is 2, with the same mode
                    // grouping as in the short list.
                    switch (ShopScreen.screenMode) {
                        case 0:
                        case 2:
                        case 3:
                        case 4:
                            if (gameState != 2)
                                if (i == selectedChar)
                                    g.drawString("" + party[db[startIdx]].getBaseStat()
                                            / 2, 180, i * 24 + 82, 20);
                                else
                                    g.drawString(""
                                            + party[db[startIdx - selectedChar + i]].getBaseStat()
                                            / 2, 180, i * 24 + 82, 20);
                            break;

                        case 5:
                        case 6:
                        case 7:
                            if (gameState != 2)
                                if (i == selectedChar) {
                                    // Same halved-base-plus-bonus sum as in the short list. For
                                    // example, base stat 9 and bonus 1 show 4 + 4 = 8.
                                    if (party[db[startIdx]].getBonus() > 0)
                                        g.drawString(""
                                                + (party[db[startIdx]].getBaseStat() / 2 + party[db[startIdx]]
                                                .getBonus()
                                                * party[db[startIdx]].getBaseStat()
                                                / 2), 180, i * 24 + 82, 20);
                                    else
                                        g.drawString(""
                                                + party[db[startIdx]].getBaseStat() / 2, 180,
                                                i * 24 + 82, 20);
                                } else if (party[db[startIdx - selectedChar + i]].getBonus() > 0)
                                    g.drawString(""
                                            + (party[db[startIdx - selectedChar + i]]
                                            .getBaseStat() / 2 + party[db[startIdx - selectedChar + i]]
                                            .getBonus()
                                            * party[db[startIdx - selectedChar + i]]
                                            .getBaseStat() / 2), 180, i * 24 + 82, 20);
                                else
                                    g.drawString(""
                                            + party[db[startIdx - selectedChar + i]]
                                            .getBaseStat() / 2, 180, i * 24 + 82, 20);
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

}
