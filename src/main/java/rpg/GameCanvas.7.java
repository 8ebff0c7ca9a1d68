/*
 * Draws the game's menu screens on a fixed 240 by 240 area: a main menu whose icons sit on seven
 * fixed anchor points, two-option choice boxes, and a list of shop or party entries with a stat
 * and a price per row. All state lives in static fields that the rest of the program shares, such
 * as the cursors, the text table, the icon index and the animation tick. Callers must set those
 * fields before a repaint runs these methods. Text comes from textTable, indexed first by a row
 * (76 for fixed labels, or the current ShopMenu.shopMode for entry names) and then by an entry
 * number.
 */
package rpg;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;

/**
 * Every coordinate and clip below assumes a 240 by 240 drawing area, and 240 >> 1 (120) is used as
 * the horizontal centre.
 */
public class GameCanvas extends FullCanvas
        implements Runnable, Screen {

    /**
     * In drawPartyList, state 2 moves the name column from x 28 to 45 and the stat column from x
     * 97 to 145, and it hides the price column at x 180.
     */
    static int gameState;											// Indice de l'etat du jeu.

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
     * Stays null until another part of the program fills it, and every method here indexes it. It
     * must therefore hold at least row 76, and a row for each shop mode in use, before the first
     * repaint.
     */
    static String[][] textTable = null;
    /**
     * Animation counter for the main menu highlight. drawMainScreen keeps it in 0..20 and advances
     * it once per draw.
     */
    static int animTick2 = 0;
    /**
     * Selects both the icon column in images[14] (loadIndex * 40) and the anchor pair in
     * anchorPositions. With seven pairs, its valid range is 0..6.
     */
    static int loadIndex = 0;
    /**
     * Highlighted option in drawPairChoices. The value 0 or 1 marks an option; any other value
     * highlights none.
     */
    static int itemMenuCursor;
    /**
     * Highlighted option in drawStepChoices, with the same 0 or 1 range.
     */
    static int actionMenuCursor;
    static GameData gameData;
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
        // Takes the 40 by 40 icon at column loadIndex from images[14] and draws it at anchor pair
        // loadIndex. For example, loadIndex 2 reads source x 80 and draws at (156, 136).
        GameData.drawRegion(g, loadIndex * 40, 0, 40, 40, anchorPositions[loadIndex * 2], anchorPositions[(loadIndex * 2) + 1], GameData.images[14]);
        // Picks one of four 80 by 80 frames in a 2 by 2 grid of images[15]. Tick 0 gives (0,0), 1
        // gives (80,0), 2 gives (0,80) and 3 gives (80,80). The frame is drawn 18 pixels up and
        // left of the icon's anchor so it surrounds the 40-pixel icon.
        GameData.drawRegion(g, (animTick2 % 2) * 80, (animTick2 % 4) / 2 * 80, 80, 80, anchorPositions[loadIndex * 2] - 18, anchorPositions[(loadIndex * 2) + 1] - 18, GameData.images[15]);

        // Restores the full-screen clip after GameData.drawRegion, so the money and buttons below
        // are not cut to the last region.
        g.setClip(0, 0, 240, 240);

        // Dessiner les informations (monnaie du joueur).

        g.drawImage(GameData.images[1], 80, 222, Graphics.TOP | Graphics.LEFT);
        // Appending to an empty string turns the integer money amount into text. It is drawn just
        // right of the coin image placed at x 80.
        GameData.drawText(g, new StringBuffer().append("").append(GameData.carriedMoney).toString(), 105, 220, Graphics.TOP | Graphics.LEFT, 0xFABF3F, 0);

        // Drawn last, so the buttons sit on top of everything above.
        drawButtons(g, 2);
    }

    /**
     * Draws up to six rows of entries, 17 pixels apart from y 82. Each row has a name, a stat that
     * depends on ShopMenu.shopMode, and, unless gameState is 2, a price. listMemory maps list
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
                                    textTable[ShopMenu.shopMode][list[listMemory[i]].getOriginX()],
                                    45, (i * 17) + 82, 0xFF0000, Graphics.TOP | Graphics.LEFT);
                        } else {
                            drawShadowText(g,
                                    textTable[ShopMenu.shopMode][list[listMemory[i]].getOriginX()],
                                    28, (i * 17) + 82, 0xFF0000, Graphics.TOP | Graphics.LEFT);
                        }
                        // Sets the same colour as the name, so the stat and price strings drawn
                        // later with g.drawString match the row's highlight.
                        g.setColor(0xFF0000);
                    } else {
                        if (gameState == 2) {
                            drawShadowText(g,
                                    textTable[ShopMenu.shopMode][list[listMemory[i]].getOriginX()],
                                    45, (i * 17) + 82, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
                        } else {
                            drawShadowText(g,
                                    textTable[ShopMenu.shopMode][list[listMemory[i]].getOriginX()],
                                    28, (i * 17) + 82, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
                        }
                        g.setColor(0xFFFFFF);
                    }
                    // Resets the clip before the stat and price strings so a clip left by
                    // drawShadowText cannot cut them off.
                    g.setClip(0, 0, 240, 240);
                    // Stat column. Mode 2 chooses its label by the entry's layer. Modes 3, 4 and 5
                    // to 7 each use a fixed label. Modes 0, 1 and any others draw no stat.
                    switch (ShopMenu.shopMode) {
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
                    switch (ShopMenu.shopMode) {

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
                            drawShadowText(g, textTable[ShopMenu.shopMode][list[listMemory[listOrigY]].getOriginX()], 45, (i * 17) + 82, 0xFF0000, Graphics.TOP | Graphics.LEFT);
                        } else {
                            drawShadowText(g, textTable[ShopMenu.shopMode][list[listMemory[listOrigY]].getOriginX()], 28, (i * 17) + 82, 0xFF0000, Graphics.TOP | Graphics.LEFT);
                        }

                        g.setColor(0xFF0000);
                    } else {
                        if (gameState == 2) {
                            // Example: listOrigY 8 and listOrigX 2 show positions 6 to 11, and row
                            // 0 shows position 6.
                            drawShadowText(g, textTable[ShopMenu.shopMode][list[listMemory[listOrigY - listOrigX + i]].getOriginX()], 45, (i * 17) + 82, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
                        } else {
                            drawShadowText(g, textTable[ShopMenu.shopMode][list[listMemory[listOrigY - listOrigX + i]].getOriginX()], 28, (i * 17) + 82, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
                        }

                        g.setColor(0xFFFFFF);
                    }

                    g.setClip(0, 0, 240, 240);

                    switch (ShopMenu.shopMode) {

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
                    switch (ShopMenu.shopMode) {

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

}
