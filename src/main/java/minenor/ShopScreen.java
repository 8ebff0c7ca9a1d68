/*
 * Runs the shop screen as a static state machine driven by two values: GameCanvas.dialogMode2
 * picks the dialog step, and screenMode picks which item group is shown. paint draws the current
 * state and handleInput sends each key code to the handler for that state. Shop lists read names,
 * prices and stats from Assets.itemTable, using categoryRanges for each mode's first row and
 * getRowCount for a length that grows with party size. Inventory pages read PlayerData id arrays
 * and their counts. Each list keeps its own cursor and window-row pair in static fields that
 * drawing and input code share, and buying or selling passes through a yes/no confirm step that
 * changes gold through CartoonActor.
 */
package minenor;

import javax.microedition.lcdui.Graphics;

/**
 * Every field is static, so the instance drawing methods and the static input handlers read and
 * write the same cursors, modes and choices without passing them to each other.
 */
public class ShopScreen
        implements Constants
{
    /**
     * Party size, capped at 7 by setScreenMode. getRowCount uses it to index eight-entry tables,
     * so it has to stay within 0..7 or those lookups throw.
     */
    static int visibleCount = 0;
    /**
     * Index into GameCanvas.activeSlots for the category tab strip shown in modes 5 to 7. The left
     * and right keys move it, and setScreenMode turns the slot value at this index into a
     * screenMode.
     */
    static int categoryIndex;
    /**
     * Item index of the shop list in dialog state 10, used for modes 5 to 7. handleCraftInput also
     * reads it to find the item being bought in those modes.
     */
    static int cursorRow;
    /**
     * Row on screen (0..5) where the cursorRow item is drawn in state 10. It moves together with
     * cursorRow.
     */
    static int cursorCol;
    /**
     * Selects the item group. Modes 0 and 8 are the two category modes that isCategoryMode
     * reports, and modes 2 to 7 are the shop and inventory groups. The value also indexes
     * categoryRanges and picks the name table GameCanvas.texts[screenMode].
     */
    static int screenMode;
    /**
     * Column read from each categoryRanges entry. Every assignment in this class sets it to 0, so
     * lookups use the first start row of the entry.
     */
    static int rowOffset;
    /**
     * Highlighted button in the four-tab menu, kept within 0..3.
     */
    static int tabIndex;
    /**
     * Cursor and window row moved only by handleUseInput.
     */
    static int pageCursor;
    static int pageScroll;
    /**
     * Cursor and window row over PlayerData.gemIds on the mode 7 inventory page.
     */
    static int elseCursor;
    static int elseScroll;
    /**
     * Cursor and window row of the shop list in dialog state 13, which is mode 4.
     */
    static int weaponCursor;
    static int weaponScroll;
    /**
     * Cursor and window row over PlayerData.relicIds on the mode 4 inventory page.
     */
    static int ifCursor;
    static int ifScroll;
    /**
     * Window row and item index of the mode 0 buy list in dialog state 1. handleBuyInput caps the
     * window row at 5 regardless of the list length.
     */
    static int newScroll;
    static int newCursor;
    /**
     * Cursor and window row over PlayerData.stockIds on the mode 0 inventory page.
     */
    static int menuCursor;
    static int menuScroll;
    /**
     * Cursor and window row of the shop list in dialog state 14, which is mode 3.
     */
    static int accCursor;
    static int accScroll;
    /**
     * Cursor and window row over PlayerData.armorIds on the mode 3 inventory page.
     */
    static int armorCursor;
    static int armorScroll;
    /**
     * Cursor and window row moved only by handleSkillInput.
     */
    static int longCursor;
    static int longScroll;
    /**
     * Cursor and window row over PlayerData.accIds on the mode 5 inventory page.
     */
    static int slotCursor;
    static int slotScroll;
    /**
     * Cursor and window row of the shop list in dialog state 15, which is mode 2.
     */
    static int relicCursor;
    static int relicScroll;
    /**
     * Cursor and window row over PlayerData.weaponIds on the mode 2 inventory page.
     */
    static int gemCursor;
    static int gemScroll;
    /**
     * Cursor and window row moved only by handleEquipInput.
     */
    static int intCursor;
    static int intScroll;
    /**
     * Cursor and window row over PlayerData.bagIds on the mode 6 inventory page.
     */
    static int bagCursor;
    static int bagScroll;
    /**
     * Window row and item index moved by handleDetailInput and drawn by drawRows. handleCraftInput
     * reads rowIndex for a mode 8 purchase.
     */
    static int rowSelect;
    static int rowIndex;
    /**
     * Choice in the two-button confirm panels: 0 is the left button and 1 the right one. Left and
     * right keys clamp it to that range, and the cancel paths set it back to 0.
     */
    static int confirmChoice;
    /**
     * Cursor and window row over PlayerData.sellIds on the mode 8 inventory page.
     */
    static int stockCursor;
    static int stockRow;
    // first row in the item table for each shop mode
    static byte[][] categoryRanges = {
            {
                    0,
                    8
            },
            {
                    9
            },
            {
                    17
            },
            {
                    62
            },
            {
                    71
            },
            {
                    80
            },
            {
                    89
            },
            {
                    98
            },
            {
                    107,
                    117
            }
    };

    /**
     * Draws one frame. screenMode 0 is drawn by drawByState and screenMode 8 draws nothing here;
     * every other mode chooses its picture by GameCanvas.dialogMode2. Any exception thrown while
     * drawing, such as an out-of-range table index, is caught and printed, so paint itself always
     * returns normally.
     */
    public void paint(Graphics g)
    {
        try
        {
            switch (screenMode)
            {
                default:
                    // States 10, 13, 14 and 15 all draw the same shop list but pass different
                    // cursor pairs. Each pair must match the one its input handler moves:
                    // cursorRow/cursorCol for state 10, weaponCursor for 13, accCursor for 14 and
                    // relicCursor for 15. Otherwise the highlight and the item being bought drift
                    // apart.
                    switch (GameCanvas.dialogMode2)
                    {
                        default:
                            break;

                        case 2: // '\002'
                            // State 2 is the inventory page, with header, description and list.
                            drawDetail(g);
                            break;

                        case 3: // '\003'
                            drawConfirmDialog(g);
                            break;

                        case 5: // '\005'
                            drawNoItemsNotice(g);
                            break;

                        case 6: // '\006'
                            // State 6 redraws only the list, then adds the sell confirm panel
                            // through drawFooter.
                            drawDetailItems(g);
                            break;

                        case 7: // '\007'
                            drawChoices(g);
                            break;

                        case 16: // '\020'
                            drawSoldOutNotice(g);
                            break;

                        case 9: // '\t'
                            drawTabs(g);
                            break;

                        case 10: // '\n'
                            drawItemList(g, getRowCount(), cursorRow, cursorCol);
                            break;

                        case 13: // '\r'
                            drawItemList(g, getRowCount(), weaponCursor, weaponScroll);
                            break;

                        case 14: // '\016'
                            drawItemList(g, getRowCount(), accCursor, accScroll);
                            break;

                        case 15: // '\017'
                            drawItemList(g, getRowCount(), relicCursor, relicScroll);
                            break;
                    }
                    break;

                case 0: // '\0'
                    drawByState(g);
                    break;

                case 8: // '\b'
                    break;
            }
        }
        catch (Exception e)
        {
            System.out.println((new StringBuffer()).append("draw shop er : ").append(e).toString());
        }
    }

    /**
     * Draws the four-tab menu: a backdrop from images[0], a centred title, one button per tab
     * stacked 44 pixels apart from y 60, and the gold readout at the bottom. In MIDP Graphics,
     * anchor 20 is TOP|LEFT and 17 is TOP|HCENTER.
     */
    void drawTabs(Graphics g)
    {
        g.drawImage(Assets.images[0], 0, 0, 20);
        // The first copy covers x 0 up to the image width. drawFramedImage places a second piece
        // straight after it with transform argument 0, so the backdrop is twice the image width.
        Assets.drawFramedImage(g, Assets.images[0].getWidth(), 0, Assets.images[0].getWidth(), Assets.images[0].getHeight(), 0, Assets.images[0]);
        // Resets the clip to the full 240x320 screen before the text is drawn.
        g.setClip(0, 0, 240, 320);
        g.setColor(0xffeeba);
        g.drawString(GameCanvas.texts[76][197], 120, 7, 17);
        // Each button is a piece ending at x 120 plus a framed piece starting at x 120, so it is
        // centred on the screen. The selected tab uses images[2] and the others images[3]. For
        // example, tab 2 sits at y 60 + 2 * 44 = 148.
        for (int i = 0; i < 4; i++)
            if (i == tabIndex)
            {
                g.drawImage(Assets.images[2], 120 - Assets.images[2].getWidth(), 60 + 44 * tabIndex, 20);
                Assets.drawFramedImage(g, 120, 60 + 44 * tabIndex, Assets.images[2].getWidth(), Assets.images[2].getHeight(), 0, Assets.images[2]);
            } else
            {
                g.drawImage(Assets.images[3], 120 - Assets.images[3].getWidth(), 60 + 44 * i, 20);
                Assets.drawFramedImage(g, 120, 60 + 44 * i, Assets.images[3].getWidth(), Assets.images[3].getHeight(), 0, Assets.images[3]);
            }

        // Labels come from texts[76][19..22] and sit 6 pixels below their button. The selected
        // tab's label is white and the others are tan.
        for (int i = 0; i < 4; i++)
            if (i == tabIndex)
            {
                g.setColor(0xffffff);
                g.drawString(GameCanvas.texts[76][19 + tabIndex], 120, 66 + 44 * tabIndex, 17);
            } else
            {
                g.setColor(0xdfc89c);
                g.drawString(GameCanvas.texts[76][19 + i], 120, 66 + 44 * i, 17);
            }

        g.drawImage(Assets.images[1], 80, 299, 20);
        g.setClip(0, 0, 240, 320);
        g.setColor(0xf9bb42);
        // Appending to an empty string turns the int gold amount into text. The header methods
        // below repeat the same readout at the same position, next to the images[1] icon at x 80.
        g.drawString((new StringBuffer()).append("").append(Assets.gold).toString(), 105, 297, 20);
        GameCanvas.drawIntroText(g, 2);
    }

    /**
     * Draws a three-button prompt over GameCanvas.drawBackdrop. Assets.choiceIndex 0, 1 or 2 picks
     * which label is white, and the rest are pale blue. handleOptionInput reads the same index
     * when the choice is confirmed.
     */
    void drawChoices(Graphics g)
    {
        GameCanvas.drawBackdrop(g);
        g.setColor(0xfff000);
        g.drawString(GameCanvas.texts[76][191], 120, 265, 17);
        GameCanvas.drawShadowedString(g, GameCanvas.texts[76][192], 30, 295, Assets.choiceIndex != 0 ? 0x75a4ef : 0xffffff, 17);
        GameCanvas.drawShadowedString(g, GameCanvas.texts[76][193], 100, 295, Assets.choiceIndex != 1 ? 0x75a4ef : 0xffffff, 17);
        GameCanvas.drawShadowedString(g, GameCanvas.texts[76][194], 170, 295, Assets.choiceIndex != 2 ? 0x75a4ef : 0xffffff, 17);
    }

    /**
     * Draws the images[12] panel centred at y 160 with red text texts[76][195]. paint shows it in
     * dialog state 16, which handleCraftInput sets right after calling spendGold.
     */
    void drawSoldOutNotice(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        g.drawImage(Assets.images[12], 120 - Assets.images[12].getWidth(), 160, 20);
        Assets.drawFramedImage(g, 120, 160, Assets.images[12].getWidth(), Assets.images[12].getHeight(), 0, Assets.images[12]);
        g.setColor(0xff0000);
        g.drawString(GameCanvas.texts[76][195], 120, 175, 17);
    }

    /**
     * Draws an inventory page for modes 2 to 7: the shared header, then the description of the
     * selected entry and the list, but only if the matching PlayerData count is above zero. With a
     * count of zero only the header appears, so the cursor is never used to index an empty array
     * here.
     */
    void drawDetail(Graphics g)
    {
        drawHeader(g);
        switch (screenMode)
        {
            case 2: // '\002'
                if (PlayerData.weaponCount > 0)
                {
                    // The description comes from text table 9 + screenMode at the selected actor's
                    // getNameIndex value; mode 2 reads texts[11]. Each case pairs an id array with
                    // the cursor that handleCategoryInput's handler for that mode moves, for
                    // example weaponIds with gemCursor.
                    GameCanvas.drawCenteredText(g, GameCanvas.texts[9 + screenMode][GameCanvas.actors2[PlayerData.weaponIds[gemCursor]].getNameIndex()], 22, 245, 11, 20);
                    GameCanvas.drawPartyList(g, true, gemScroll, gemCursor, GameCanvas.actors2, PlayerData.weaponIds, PlayerData.weaponCount);
                }
                break;

            case 3: // '\003'
                if (PlayerData.armorCount > 0)
                {
                    GameCanvas.drawCenteredText(g, GameCanvas.texts[9 + screenMode][GameCanvas.actors2[PlayerData.armorIds[armorCursor]].getNameIndex()], 22, 245, 11, 20);
                    GameCanvas.drawPartyList(g, true, armorScroll, armorCursor, GameCanvas.actors2, PlayerData.armorIds, PlayerData.armorCount);
                }
                break;

            case 4: // '\004'
                if (PlayerData.relicCount > 0)
                {
                    GameCanvas.drawCenteredText(g, GameCanvas.texts[9 + screenMode][GameCanvas.actors2[PlayerData.relicIds[ifCursor]].getNameIndex()], 22, 245, 11, 20);
                    GameCanvas.drawPartyList(g, true, ifScroll, ifCursor, GameCanvas.actors2, PlayerData.relicIds, PlayerData.relicCount);
                }
                break;

            case 5: // '\005'
                if (PlayerData.accCount > 0)
                {
                    GameCanvas.drawCenteredText(g, GameCanvas.texts[9 + screenMode][GameCanvas.actors2[PlayerData.accIds[slotCursor]].getNameIndex()], 22, 245, 11, 20);
                    GameCanvas.drawPartyList(g, true, slotScroll, slotCursor, GameCanvas.actors2, PlayerData.accIds, PlayerData.accCount);
                }
                break;

            case 6: // '\006'
                if (PlayerData.bagCount > 0)
                {
                    GameCanvas.drawCenteredText(g, GameCanvas.texts[9 + screenMode][GameCanvas.actors2[PlayerData.bagIds[bagCursor]].getNameIndex()], 22, 245, 11, 20);
                    GameCanvas.drawPartyList(g, true, bagScroll, bagCursor, GameCanvas.actors2, PlayerData.bagIds, PlayerData.bagCount);
                }
                break;

            case 7: // '\007'
                if (PlayerData.gemCount > 0)
                {
                    GameCanvas.drawCenteredText(g, GameCanvas.texts[9 + screenMode][GameCanvas.actors2[PlayerData.gemIds[elseCursor]].getNameIndex()], 22, 245, 11, 20);
                    GameCanvas.drawPartyList(g, true, elseScroll, elseCursor, GameCanvas.actors2, PlayerData.gemIds, PlayerData.gemCount);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Redraws only the inventory list for the current mode, without the header or description,
     * then calls drawFooter. paint uses this in state 6, so the sell confirm panel from drawFooter
     * lies on top of a list that is already on screen.
     */
    void drawDetailItems(Graphics g)
    {
        switch (screenMode)
        {
            case 2: // '\002'
                if (PlayerData.weaponCount > 0)
                    GameCanvas.drawPartyList(g, true, gemScroll, gemCursor, GameCanvas.actors2, PlayerData.weaponIds, PlayerData.weaponCount);
                break;

            case 3: // '\003'
                if (PlayerData.armorCount > 0)
                    GameCanvas.drawPartyList(g, true, armorScroll, armorCursor, GameCanvas.actors2, PlayerData.armorIds, PlayerData.armorCount);
                break;

            case 4: // '\004'
                if (PlayerData.relicCount > 0)
                    GameCanvas.drawPartyList(g, true, ifScroll, ifCursor, GameCanvas.actors2, PlayerData.relicIds, PlayerData.relicCount);
                break;

            case 5: // '\005'
                if (PlayerData.accCount > 0)
                    GameCanvas.drawPartyList(g, true, slotScroll, slotCursor, GameCanvas.actors2, PlayerData.accIds, PlayerData.accCount);
                break;

            case 6: // '\006'
                if (PlayerData.bagCount > 0)
                    GameCanvas.drawPartyList(g, true, bagScroll, bagCursor, GameCanvas.actors2, PlayerData.bagIds, PlayerData.bagCount);
                break;

            case 7: // '\007'
                if (PlayerData.gemCount > 0)
                    GameCanvas.drawPartyList(g, true, elseScroll, elseCursor, GameCanvas.actors2, PlayerData.gemIds, PlayerData.gemCount);
                break;

            default:
                break;
        }
        drawFooter(g);
    }

    /**
     * Uses the same panel as drawSoldOutNotice but with texts[76][196]. paint shows it in dialog
     * state 5, which the shop-list handlers set when Assets.gold is below the item's price.
     */
    void drawNoItemsNotice(Graphics g)
    {
        g.drawImage(Assets.images[12], 120 - Assets.images[12].getWidth(), 160, 20);
        Assets.drawFramedImage(g, 120, 160, Assets.images[12].getWidth(), Assets.images[12].getHeight(), 0, Assets.images[12]);
        g.setColor(0xff0000);
        g.drawString(GameCanvas.texts[76][196], 120, 175, 17);
    }

    /**
     * Draws the frame shared by shop and inventory pages: background, then a title line or a
     * category tab strip, the column labels, and the gold readout. The full-screen clip comes
     * first because the drawing before it may have left a narrower clip.
     */
    void drawHeader(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        GameCanvas.drawBackground3(g);
        // Modes other than 5 to 7 get a single title: mode 4 uses texts[76][20], mode 3 uses
        // texts[76][21], and every other mode, including 2, uses texts[76][22].
        if (screenMode != 5 && screenMode != 6 && screenMode != 7)
        {
            if (screenMode == 4)
            {
                g.setColor(0xf5951d);
                g.drawString(GameCanvas.texts[76][20], 120, 8, 17);
            } else
            if (screenMode == 3)
            {
                g.setColor(0xf5951d);
                g.drawString(GameCanvas.texts[76][21], 120, 8, 17);
            } else
            {
                g.setColor(0xf5951d);
                g.drawString(GameCanvas.texts[76][22], 120, 8, 17);
            }
        } else
        {
            // Draws one tab per GameCanvas.activeSlots entry, with a slot value s placed 65 * s
            // pixels to the right. An unselected slot 2 puts its label at x 30 + 130 = 160. The
            // label for categoryIndex is white and the others are grey.
            for (int i = 0; i < GameCanvas.activeSlots.length; i++)
            {
            	Assets.drawRegion(g, 0, 0, Assets.images[4].getWidth() / 2, Assets.images[4].getHeight(), 25+65*GameCanvas.activeSlots[categoryIndex], 10, Assets.images[4]);
            	Assets.drawRegion(g, Assets.images[4].getWidth() / 2, 0, Assets.images[4].getWidth() / 2, Assets.images[4].getHeight(), 92+65*GameCanvas.activeSlots[categoryIndex], 10, Assets.images[4]);
                if (i == categoryIndex)
                {
                    g.setColor(0xFFFFFF);
                    g.setClip(0, 0, 240, 320);
                    g.drawString(GameCanvas.texts[76][16 + GameCanvas.activeSlots[categoryIndex]], 32 + 65 * GameCanvas.activeSlots[categoryIndex], 8, 20);
                } else
                {
                    g.setColor(0x6f6559);
                    g.setClip(0, 0, 240, 320);
                    g.drawString(GameCanvas.texts[76][16 + GameCanvas.activeSlots[i]], 30 + 65 * GameCanvas.activeSlots[i], 8, 20);
                }
            }

        }
        // Column labels. Modes other than 2 show three: texts[76][77] at x 22, [79] at x 102 and
        // [80] at x 182. Mode 2 shows two, because i * 3 steps from 77 to 80 and x steps 35 + 147
        // = 182.
        if (screenMode != 2)
        {
            for (int i = 0; i < 2; i++)
            {
                g.setColor(0xf5951d);
                g.drawString(GameCanvas.texts[76][77 + i * 2], 22 + 80 * i, 49, 20);
            }

            g.drawString(GameCanvas.texts[76][80], 182, 49, 20);
        } else
        {
            for (int i = 0; i < 2; i++)
            {
                g.setColor(0xf5951d);
                g.drawString(GameCanvas.texts[76][77 + i * 3], 35 + 147 * i, 49, 20);
            }

        }
        g.drawImage(Assets.images[1], 80, 299, 20);
        g.setClip(0, 0, 240, 320);
        g.setColor(0xf9bb42);
        g.drawString((new StringBuffer()).append("").append(Assets.gold).toString(), 105, 297, 20);
        GameCanvas.drawIntroText(g, 2);
    }

    /**
     * Draws a scrolling shop list for screenMode. count is the number of items, cursor the
     * selected item and scroll the screen row it sits on. Screen row r shows table row
     * categoryRanges[screenMode][0] + cursor - scroll + r, so the cursor item always lands on row
     * scroll. Each row gives the name (column 0 through texts[screenMode]), the price (column 3 at
     * x 185) and a mode-specific stat at x 100.
     */
    void drawItemList(Graphics g, int count, int cursor, int scroll)
    {
        drawHeader(g);
        // Lists of more than five items always draw a six-row window. For example, mode 5 starts
        // at table row 80; with cursor 7 and scroll 5 the rows show entries 82 to 87, and entry 87
        // is highlighted on row 5.
        if (count > 5)
        {
            for (int row = 0; row < 6; row++)
            {
                if (row == scroll)
                {
                    GameCanvas.drawShadowedString(g, GameCanvas.texts[screenMode][Assets.itemTable[categoryRanges[screenMode][0] + cursor][0]], 31, scroll * 26 + 75, 0xffffff, 20);
                    g.setClip(0, 0, 240, 320);
                    g.setColor(0xffffff);
                    g.drawString((new StringBuffer()).append("").append(Assets.itemTable[(categoryRanges[screenMode][0] + cursor)-scroll + row][3]).toString(), 185, row * 26 + 75, 20);
                } else
                {
                    GameCanvas.drawShadowedString(g, GameCanvas.texts[screenMode][Assets.itemTable[categoryRanges[screenMode][rowOffset] + (cursor - scroll + row)][0]], 31, row * 26 + 75, 0xdfc89c, 20);
                    g.setClip(0, 0, 240, 320);
                    g.setColor(0xdfc89c);
                    g.drawString((new StringBuffer()).append("").append(Assets.itemTable[(categoryRanges[screenMode][0] + cursor)-scroll + row][3]).toString(), 185, row * 26 + 75, 20);
                }
                // Stat column. Mode 3 shows column 8 with a percent sign after label
                // texts[76][173]. Mode 4 shows column 6 after texts[76][172]. Modes 5 to 7 show
                // column 6 after texts[76][171]. Mode 2 has no stat column.
                switch (screenMode)
                {
                    default:
                        break;

                    case 3: // '\003'
                        if (row == scroll)
                        {
                            g.setClip(0, 0, 240, 320);
                            g.setColor(0xffffff);
                            g.drawString((new StringBuffer()).append(GameCanvas.texts[76][173]).append(Assets.itemTable[(categoryRanges[screenMode][0] + cursor)-scroll + row][8]).append("%").toString(), 100, row * 26 + 75, 20);
                        } else
                        {
                            g.setClip(0, 0, 240, 320);
                            g.setColor(0xdfc89c);
                            g.drawString((new StringBuffer()).append(GameCanvas.texts[76][173]).append(Assets.itemTable[(categoryRanges[screenMode][0] + cursor)-scroll + row][8]).append("%").toString(), 100, row * 26 + 75, 20);
                        }
                        break;

                    case 4: // '\004'
                        if (row == scroll)
                        {
                            g.setClip(0, 0, 240, 320);
                            g.setColor(0xffffff);
                            g.drawString((new StringBuffer()).append(GameCanvas.texts[76][172]).append(Assets.itemTable[(categoryRanges[screenMode][0] + cursor)-scroll + row][6]).toString(), 100, row * 26 + 75, 20);
                        } else
                        {
                            g.setClip(0, 0, 240, 320);
                            g.setColor(0xdfc89c);
                            g.drawString((new StringBuffer()).append(GameCanvas.texts[76][172]).append(Assets.itemTable[(categoryRanges[screenMode][0] + cursor)-scroll + row][6]).toString(), 100, row * 26 + 75, 20);
                        }
                        break;

                    case 5: // '\005'
                    case 6: // '\006'
                    case 7: // '\007'
                        if (row == scroll)
                        {
                            g.setClip(0, 0, 240, 320);
                            g.setColor(0xffffff);
                            g.drawString((new StringBuffer()).append(GameCanvas.texts[76][171]).append(Assets.itemTable[(categoryRanges[screenMode][0] + cursor)-scroll + row][6]).toString(), 100, row * 26 + 75, 20);
                        } else
                        {
                            g.setClip(0, 0, 240, 320);
                            g.setColor(0xdfc89c);
                            g.drawString((new StringBuffer()).append(GameCanvas.texts[76][171]).append(Assets.itemTable[(categoryRanges[screenMode][0] + cursor)-scroll + row][6]).toString(), 100, row * 26 + 75, 20);
                        }
                        break;
                }
                g.setClip(0, 0, 240, 320);
                g.setColor(0xffff);
                // Description of the selected item, from text table 9 + screenMode at index
                // cursor. In mode 5 with cursor 3 this reads texts[14][3].
                GameCanvas.drawCenteredText(g, GameCanvas.texts[9 + screenMode][cursor], 22, 245, 11, 20);
            }

        } else
        {

            // Short lists draw exactly count rows. The handlers step cursor and scroll together
            // and clamp both at count - 1 when the list fits, so the two stay equal. cursor -
            // scroll + row then reduces to row, and the name lookup by plain row hits the same
            // entry as the price lookup.
            for (int row = 0; row < count; row++)
            {
                if (row == scroll)
                {
                    GameCanvas.drawShadowedString(g, GameCanvas.texts[screenMode][Assets.itemTable[categoryRanges[screenMode][rowOffset] + cursor][0]], 31, scroll * 26 + 75, 0xffffff, 20);
                    g.setClip(0, 0, 240, 320);
                    g.setColor(0xffffff);
                    g.drawString((new StringBuffer()).append("").append(Assets.itemTable[(categoryRanges[screenMode][0] + cursor)-scroll + row][3]).toString(), 185, row * 26 + 75, 20);
                } else
                {
                    GameCanvas.drawShadowedString(g, GameCanvas.texts[screenMode][Assets.itemTable[categoryRanges[screenMode][rowOffset] + row][0]], 31, row * 26 + 75, 0xdfc89c, 20);
                    g.setClip(0, 0, 240, 320);
                    g.setColor(0xdfc89c);
                    g.drawString((new StringBuffer()).append("").append(Assets.itemTable[(categoryRanges[screenMode][0] + cursor)-scroll + row][3]).toString(), 185, row * 26 + 75, 20);
                }
                switch (screenMode)
                {
                    default:
                        break;

                    case 3: // '\003'
                        if (row == scroll)
                        {
                            g.setClip(0, 0, 240, 320);
                            g.setColor(0xffffff);
                            g.drawString((new StringBuffer()).append(GameCanvas.texts[76][173]).append(Assets.itemTable[(categoryRanges[screenMode][0] + cursor)-scroll + row][8]).append("%").toString(), 100, row * 26 + 75, 20);
                        } else
                        {
                            g.setClip(0, 0, 240, 320);
                            g.setColor(0xdfc89c);
                            g.drawString((new StringBuffer()).append(GameCanvas.texts[76][173]).append(Assets.itemTable[(categoryRanges[screenMode][0] + cursor)-scroll + row][8]).append("%").toString(), 100, row * 26 + 75, 20);
                        }
                        break;

                    case 4: // '\004'
                        if (row == scroll)
                        {
                            g.setClip(0, 0, 240, 320);
                            g.setColor(0xffffff);
                            g.drawString((new StringBuffer()).append(GameCanvas.texts[76][172]).append(Assets.itemTable[(categoryRanges[screenMode][0] + cursor)-scroll + row][6]).toString(), 100, row * 26 + 75, 20);
                        } else
                        {
                            g.setClip(0, 0, 240, 320);
                            g.setColor(0xdfc89c);
                            g.drawString((new StringBuffer()).append(GameCanvas.texts[76][172]).append(Assets.itemTable[(categoryRanges[screenMode][0] + cursor)-scroll + row][6]).toString(), 100, row * 26 + 75, 20);
                        }
                        break;

                    case 5: // '\005'
                    case 6: // '\006'
                    case 7: // '\007'
                        if (row == scroll)
                        {
                            g.setClip(0, 0, 240, 320);
                            g.setColor(0xffffff);
                            g.drawString((new StringBuffer()).append(GameCanvas.texts[76][171]).append(Assets.itemTable[(categoryRanges[screenMode][0] + cursor)-scroll + row][6]).toString(), 100, row * 26 + 75, 20);
                        } else
                        {
                            g.setClip(0, 0, 240, 320);
                            g.setColor(0xdfc89c);
                            g.drawString((new StringBuffer()).append(GameCanvas.texts[76][171]).append(Assets.itemTable[(categoryRanges[screenMode][0] + cursor)-scroll + row][6]).toString(), 100, row * 26 + 75, 20);
                        }
                        break;
                }
                g.setClip(0, 0, 240, 320);
                g.setColor(0xffff);
                GameCanvas.drawCenteredText(g, GameCanvas.texts[9 + screenMode][cursor], 22, 245, 11, 20);
            }
        }
    }

    /**
     * Header for category mode 0. It draws the background, the given title centred at the top, two
     * column labels (texts[76][77] at x 42 and [80] at x 162) and the gold readout, but no
     * category tabs.
     */
    void drawTitledHeader(Graphics g, String s)
    {
        g.setClip(0, 0, 240, 320);
        GameCanvas.drawBackground3(g);
        g.setColor(0xf5951d);
        g.drawString(s, 120, 8, 17);
        for (int i = 0; i < 2; i++)
        {
            g.setColor(0xf5951d);
            g.drawString(GameCanvas.texts[76][77 + i * 3], 42 + i * 120, 51, 20);
        }

        g.drawImage(Assets.images[1], 80, 299, 20);
        g.setClip(0, 0, 240, 320);
        g.setColor(0xf9bb42);
        g.drawString((new StringBuffer()).append("").append(Assets.gold).toString(), 105, 297, 20);
        GameCanvas.drawIntroText(g, 2);
    }

    /**
     * Draws category mode 0. The first switch handles states that fill the screen and return: 2, 6
     * and 8 show the stock inventory list, 7 the three-button prompt, and 5 and 16 the notice
     * panels. Any other state falls through to a filled bar and the gold amount. After that, state
     * 1 or 3 adds the buy list and confirm panel, and state 4 adds a one-line message.
     */
    void drawByState(Graphics g)
    {
        switch (GameCanvas.dialogMode2)
        {
            case 2: // '\002'
            case 6: // '\006'
            case 8: // '\b'
                drawTitledHeader(g, "\u9053\u5177\u5e97");
                // drawPartyList gets true only when the stock list has entries. An empty stock
                // list still goes through the same call, with false and a count of 0.
                if (PlayerData.stockCount > 0)
                    GameCanvas.drawPartyList(g, true, menuScroll, menuCursor, GameCanvas.actorsC, PlayerData.stockIds, PlayerData.stockCount);
                else
                    GameCanvas.drawPartyList(g, false, menuScroll, menuCursor, GameCanvas.actorsC, PlayerData.stockIds, PlayerData.stockCount);
                // In state 6 the footer adds the sell confirm panel, and in state 8 a bottom
                // message line.
                drawFooter(g);
                return;

            case 7: // '\007'
                GameCanvas.drawBackdrop(g);
                g.setColor(0xfff000);
                g.drawString(GameCanvas.texts[76][191], 120, 265, 17);
                GameCanvas.drawShadowedString(g, GameCanvas.texts[76][192], 30, 295, Assets.choiceIndex != 0 ? 0x75a4ef : 0xffffff, 17);
                GameCanvas.drawShadowedString(g, GameCanvas.texts[76][193], 100, 295, Assets.choiceIndex != 1 ? 0x75a4ef : 0xffffff, 17);
                GameCanvas.drawShadowedString(g, GameCanvas.texts[76][194], 170, 295, Assets.choiceIndex != 2 ? 0x75a4ef : 0xffffff, 17);
                return;

            case 5: // '\005'
                g.drawImage(Assets.images[12], 120 - Assets.images[12].getWidth(), 160, 20);
                Assets.drawFramedImage(g, 120, 160, Assets.images[12].getWidth(), Assets.images[12].getHeight(), 0, Assets.images[12]);
                g.setColor(0xff0000);
                g.drawString(GameCanvas.texts[76][196], 120, 175, 17);
                return;

            case 16: // '\020'
                g.setClip(0, 0, 240, 320);
                g.drawImage(Assets.images[12], 120 - Assets.images[12].getWidth(), 160, 20);
                Assets.drawFramedImage(g, 120, 160, Assets.images[12].getWidth(), Assets.images[12].getHeight(), 0, Assets.images[12]);
                g.setColor(0xff0000);
                g.drawString(GameCanvas.texts[76][195], 120, 175, 17);
                return;
        }
        g.setClip(0, 0, 240, 320);
        g.setColor(0x08b0b0);
        // Draws a 143x15 bar at (17, 142) in colour 0x08b0b0 and the gold amount at (128, 126),
        // before any layer for a particular state.
        g.fillRect(17, 142, 143, 15);
        GameCanvas.drawShadowedString(g, (new StringBuffer()).append("").append(Assets.gold).toString(), 128, 126, 0xffff00, 17);
        switch (GameCanvas.dialogMode2)
        {
            default:
                return;

            case 1: // '\001'
            case 3: // '\003'
            case 5: // '\005'
                drawTitledHeader(g, "\u9053\u5177\u5e97");
                // Draws six rows of the mode 0 buy list, driven by newCursor and newScroll, then
                // the confirm panel. drawConfirmDialog draws that panel only in state 3, so state
                // 1 shows the list alone.
                drawRowLabels(g, 6);
                g.setClip(0, 0, 240, 320);
                drawConfirmDialog(g);
                return;

            case 4: // '\004'
                g.setClip(0, 0, 240, 320);
                // State 4 is the one handleCraftInput sets when the PlayerData check rejects a
                // purchase. It shows texts[76][182] near the bottom.
                GameCanvas.drawShadowedString(g, GameCanvas.texts[76][182], 120, 300, 0xf8f098, 17);
                return;
        }
    }

    /**
     * Draws the purchase yes/no panel, but only in dialog state 3, the state handled by
     * handleCraftInput. texts[76][192] at x 70 is choice 0 and texts[76][152] at x 120 is choice
     * 1; whichever is selected is white.
     */
    void drawConfirmDialog(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        if (GameCanvas.dialogMode2 == 3)
        {
            g.setClip(0, 0, 240, 320);
            g.drawImage(Assets.images[12], 120 - Assets.images[12].getWidth(), 160, 20);
            Assets.drawFramedImage(g, 120, 160, Assets.images[12].getWidth(), Assets.images[12].getHeight(), 0, Assets.images[12]);
            g.setColor(0xff0000);
            GameCanvas.drawShadowedString(g, GameCanvas.texts[76][192], 70, 175, confirmChoice != 0 ? 0x75a4ef : 0xffffff, 20);
            GameCanvas.drawShadowedString(g, GameCanvas.texts[76][152], 120, 175, confirmChoice != 1 ? 0x75a4ef : 0xffffff, 20);
        }
    }

    /**
     * Overlay drawn after inventory lists. State 6 adds the sale yes/no panel that
     * handlePurchaseInput reads: texts[76][193] for choice 0 and [152] for choice 1. State 8 adds
     * one line of texts[76][198] at y 300. Other states add nothing.
     */
    void drawFooter(Graphics graphics)
    {
        if (GameCanvas.dialogMode2 == 6)
        {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(Assets.images[12], 120 - Assets.images[12].getWidth(), 160, 20);
            Assets.drawFramedImage(graphics, 120, 160, Assets.images[12].getWidth(), Assets.images[12].getHeight(), 0, Assets.images[12]);
            graphics.setColor(0xff0000);
            GameCanvas.drawShadowedString(graphics, GameCanvas.texts[76][193], 70, 175, confirmChoice != 0 ? 0x75a4ef : 0xffffff, 20);
            GameCanvas.drawShadowedString(graphics, GameCanvas.texts[76][152], 110, 175, confirmChoice != 1 ? 0x75a4ef : 0xffffff, 20);
        } else
        if (GameCanvas.dialogMode2 == 8)
        {
            graphics.setClip(0, 0, 240, 320);
            GameCanvas.drawShadowedString(graphics, GameCanvas.texts[76][198], 120, 300, 0xffffff, 17);
        }
    }

    /**
     * Returns true only for modes 0 and 8. Back-key handlers use it to decide whether to return to
     * the three-button prompt (state 7) or the tab menu (state 9), and handleOptionInput uses it
     * to pick the next state.
     */
    static boolean isCategoryMode(int mode)
    {
        switch (mode)
        {
            default:
                return false;

            case 0: // '\0'
            case 8: // '\b'
                return true;
        }
    }

    /**
     * Draws count item names with the same window formula as drawItemList, but using rowSelect as
     * the window row and rowIndex as the item. Rows are 25 pixels apart from y 72, and the
     * selected row is pale blue. These are the fields handleDetailInput moves.
     */
    void drawRows(Graphics g, int count)
    {
        for (int j = 0; j < count; j++)
            if (j == rowSelect)
                GameCanvas.drawShadowedString(g, GameCanvas.texts[screenMode][Assets.itemTable[categoryRanges[screenMode][rowOffset] + rowIndex][0]], 31, rowSelect * 25 + 72, 0x75a4ef, 20);
            else
                GameCanvas.drawShadowedString(g, GameCanvas.texts[screenMode][Assets.itemTable[categoryRanges[screenMode][rowOffset] + (rowIndex - rowSelect + j)][0]], 31, j * 25 + 72, 0xffffff, 20);

    }

    /**
     * Draws the mode 0 buy list from newCursor and newScroll. Each of count rows shows the name,
     * and the price at x 170, 25 pixels apart from y 76. The selected item's description is
     * centred at y 250. For example, with newCursor 7 and newScroll 5 the rows show table entries
     * 2 to 7, because mode 0 starts at row 0.
     */
    void drawRowLabels(Graphics g, int count)
    {
        for (int j = 0; j < count; j++)
        {
            if (j == newScroll)
            {
                GameCanvas.drawShadowedString(g, GameCanvas.texts[screenMode][Assets.itemTable[categoryRanges[screenMode][rowOffset] + newCursor][0]], 31, newScroll * 25 + 76, 0x75a4ef, 20);
                g.setClip(0, 0, 240, 320);
                g.setColor(0x75a4ef);
                g.drawString((new StringBuffer()).append("").append(Assets.itemTable[(categoryRanges[screenMode][0] + newCursor) - newScroll + j][3]).toString(), 170, j * 25 + 76, 20);
            } else
            {
                GameCanvas.drawShadowedString(g, GameCanvas.texts[screenMode][Assets.itemTable[categoryRanges[screenMode][rowOffset] + (newCursor - newScroll + j)][0]], 31, j * 25 + 76, 0xffffff, 20);
                g.setClip(0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString((new StringBuffer()).append("").append(Assets.itemTable[(categoryRanges[screenMode][0] + newCursor) - newScroll + j][3]).toString(), 170, j * 25 + 76, 20);
            }
            g.setClip(0, 0, 240, 320);
            g.setColor(0x75a4ef);
            g.drawString(GameCanvas.texts[9 + screenMode][newCursor], 120, 250, 17);
        }
    }

    /**
     * Maps a category value to a screenMode (0→5, 1→6, 2→7, 3→3, 4→4, 5→2) and sets rowOffset to
     * 0. Any other value leaves screenMode unchanged. visibleCount is refreshed first in every
     * case, so getRowCount follows the current party size even when the category is not
     * recognised.
     */
    static void setScreenMode(int category)
    {
        // Caps the value at 7 because getRowCount's tables have eight entries, indices 0 to 7. A
        // party of 9 gives 7 and a party of 4 gives 4.
        if (GameData.getPartySize() <= 7)
            visibleCount = GameData.getPartySize();
        else
            visibleCount = 7;
        switch (category)
        {
            case 0: // '\0'
                screenMode = 5;
                rowOffset = 0;
                return;

            case 1: // '\001'
                screenMode = 6;
                rowOffset = 0;
                return;

            case 2: // '\002'
                screenMode = 7;
                rowOffset = 0;
                return;

            case 3: // '\003'
                screenMode = 3;
                rowOffset = 0;
                return;

            case 4: // '\004'
                screenMode = 4;
                rowOffset = 0;
                return;

            case 5: // '\005'
                screenMode = 2;
                rowOffset = 0;
                return;
        }
    }

    /**
     * Returns the number of items a shop list has in the current screenMode. Mode 0 has a fixed 9.
     * Modes 2 to 7 read a table indexed by visibleCount. Every other mode, mode 8 included, gets
     * 0, which makes checks such as newCursor < getRowCount() fail, so nothing can be bought
     * there.
     */
    static int getRowCount()
    {
        int count = 0;
        switch (screenMode)
        {
            case 0: // '\0'
                count = 9;
                break;

            default:
                count = 0;
                break;

            case 2: // '\002'
            {
                // Mode 2 offers 10 + 5 * visibleCount items: a party of 3 gives 25, and 7 gives
                // 45. That maximum matches the 45 table rows between mode 2's start row (17) and
                // mode 3's (62).
                byte counts[] = {
                        10, 15, 20, 25,
                        30, 35, 40, 45
                };
                count = counts[visibleCount];
                break;
            }

            case 3: // '\003'
            {
                // Modes 3 to 7 offer visibleCount + 2 items, at most 9. That matches the spacing
                // of 9 between their start rows in categoryRanges: 62, 71, 80, 89, 98.
                byte counts[] = {
                        2, 3, 4, 5,
                        6, 7, 8, 9
                };
                count = counts[visibleCount];
                break;
            }

            case 4: // '\004'
            {
                byte counts[] = {
                        2, 3, 4, 5,
                        6, 7, 8, 9
                };
                count = counts[visibleCount];
                break;
            }

            case 5: // '\005'
            {
                byte counts[] = {
                        2, 3, 4, 5,
                        6, 7, 8, 9
                };
                count = counts[visibleCount];
                break;
            }

            case 6: // '\006'
            {
                byte counts[] = {
                        2, 3, 4, 5,
                        6, 7, 8, 9
                };
                count = counts[visibleCount];
                break;
            }

            case 7: // '\007'
            {
                byte counts[] = {
                        2, 3, 4, 5,
                        6, 7, 8, 9
                };
                count = counts[visibleCount];
                break;
            }
        }
        return count;
    }

    /**
     * Sends a key code to the handler for the current GameCanvas.dialogMode2. States 4, 5 and 16
     * all go to resetConfirm, so any non-zero key closes those notices. A state with no case here,
     * such as 0 or 12, ignores input.
     */
    static void handleInput(int key)
    {
        switch (GameCanvas.dialogMode2)
        {
            default:
                break;

            case 1: // '\001'
                handleBuyInput(key);
                break;

            case 2: // '\002'
                handleCategoryInput(key);
                break;

            case 3: // '\003'
                handleCraftInput(key);
                break;

            case 5: // '\005'
            case 16: // '\020'
                resetConfirm(key);
                break;

            case 6: // '\006'
                handlePurchaseInput(key);
                break;

            case 7: // '\007'
                handleOptionInput(key);
                break;

            case 8: // '\b'
                handleConfirmInput(key);
                break;

            case 9: // '\t'
                handleTabInput(key);
                break;

            case 10: // '\n'
                handleSpecialInput(key);
                break;

            case 11: // '\013'
                handleListInput(key);
                break;

            case 13: // '\r'
                handleWeaponInput(key);
                break;

            case 14: // '\016'
                handleAccInput(key);
                break;

            case 15: // '\017'
                handleRelicInput(key);
                break;

            case 4: // '\004'
                resetConfirm(key);
                break;
        }
    }

    /**
     * Handles the three-button prompt (state 7). Confirming first recounts the current mode's
     * PlayerData list with countEntries, so the page opened next uses a count that includes any
     * purchase or sale made since the last count.
     */
    static void handleOptionInput(int key)
    {
        switch (key)
        {
            case 16: // '\020'
            case 4096:
                switch (screenMode)
                {
                    default:
                        break;

                    case 0: // '\0'
                        PlayerData.stockCount = PlayerData.countEntries(PlayerData.stockIds);
                        break;

                    case 2: // '\002'
                        PlayerData.weaponCount = PlayerData.countEntries(PlayerData.weaponIds);
                        break;

                    case 3: // '\003'
                        PlayerData.armorCount = PlayerData.countEntries(PlayerData.armorIds);
                        break;

                    case 4: // '\004'
                        PlayerData.relicCount = PlayerData.countEntries(PlayerData.relicIds);
                        break;

                    case 5: // '\005'
                        PlayerData.accCount = PlayerData.countEntries(PlayerData.accIds);
                        break;

                    case 6: // '\006'
                        PlayerData.bagCount = PlayerData.countEntries(PlayerData.bagIds);
                        break;

                    case 7: // '\007'
                        PlayerData.gemCount = PlayerData.countEntries(PlayerData.gemIds);
                        break;

                    case 8: // '\b'
                        PlayerData.sellCount = PlayerData.countEntries(PlayerData.sellIds);
                        break;
                }
                // choiceIndex 0 opens the buy list (state 1) and choiceIndex 1 the inventory page
                // (state 2), but only in category modes; outside them both go to the tab menu (9).
                // Any other choice sets the index back to 0 and calls setMenuSelect(0).
                if (Assets.choiceIndex == 0)
                {
                    if (isCategoryMode(screenMode))
                        GameCanvas.dialogMode2 = 1;
                    else
                        GameCanvas.dialogMode2 = 9;
                } else
                if (Assets.choiceIndex == 1)
                {
                    if (isCategoryMode(screenMode))
                        GameCanvas.dialogMode2 = 2;
                    else
                        GameCanvas.dialogMode2 = 9;
                } else
                {
                    Assets.choiceIndex = 0;
                    GameCanvas.setMenuSelect(0);
                }
                GameCanvas.keyBuffer[3] = 0;
                break;

            case 8: // '\b'
                // Key 8 in this state only plays sound effect 2, and key 4 only starts fade 0;
                // neither one moves choiceIndex.
                Assets.playEffect(2);
                break;

            case 4: // '\004'
                Assets.startFade(0);
                break;

            // Back key: calls setMenuSelect(0) and sets tabIndex and choiceIndex to 0, so the next
            // visit starts at the first entry.
            case 8192:
                GameCanvas.setMenuSelect(0);
                tabIndex = 0;
                Assets.choiceIndex = 0;
                break;
        }
    }

    /**
     * Recounts one PlayerData list: kind 1 recounts relicIds, kind 2 recounts armorIds, and any
     * other kind does nothing.
     */
    static void refreshStock(int kind)
    {
        switch (kind)
        {
            default:
                break;

            case 1: // '\001'
                PlayerData.relicCount = PlayerData.countEntries(PlayerData.relicIds);
                break;

            case 2: // '\002'
                PlayerData.armorCount = PlayerData.countEntries(PlayerData.armorIds);
                break;
        }
    }

    /**
     * Moves a cursor over a shop list, with rowSelect as the window row (0..5) and rowIndex as the
     * item. Confirm checks Assets.choiceIndex against the list size, then the selected item's
     * price (column 3) against gold. Too little gold opens notice 5; otherwise choice 0 opens the
     * purchase confirm (3) and choice 1 the inventory page (2).
     */
    static void handleDetailInput(int key)
    {
        int rowCount = getRowCount();
        switch (key)
        {
            case 16: // '\020'
            case 4096:
                if (Assets.choiceIndex < getRowCount())
                {
                    if (Assets.gold >= Assets.itemTable[categoryRanges[screenMode][rowOffset] + rowIndex][3])
                        switch (Assets.choiceIndex)
                        {
                            default:
                                break;

                            case 0: // '\0'
                                confirmChoice = 0;
                                GameCanvas.dialogMode2 = 3;
                                break;

                            case 1: // '\001'
                                confirmChoice = 0;
                                GameCanvas.dialogMode2 = 2;
                                break;
                        }
                    else
                        GameCanvas.dialogMode2 = 5;
                }
                break;

            case 1: // '\001'
                rowSelect = rowSelect != 0 ? --rowSelect : 0;
                rowIndex = rowIndex != 0 ? --rowIndex : 0;
                break;

            case 2: // '\002'
                // Down: the window row stops at 5, since six rows are visible, while the item
                // index stops at rowCount - 1.
                rowSelect = rowSelect != 5 ? ++rowSelect : 5;
                rowIndex = rowIndex != rowCount - 1 ? ++rowIndex : rowCount - 1;
                break;

            // Back: sets both to 0, then goes to the prompt (7) in category modes and to state 0
            // otherwise.
            case 8192:
                rowSelect = 0;
                rowIndex = 0;
                if (isCategoryMode(screenMode))
                {
                    GameCanvas.dialogMode2 = 7;
                    break;
                }
                GameCanvas.dialogMode2 = 0;
                break;
        }
    }

    /**
     * Inventory page for category mode 8 over PlayerData.sellIds. Left and right move
     * Assets.choiceIndex between 0 and GameCanvas.iconFrame - 1: an iconFrame of 3 allows 0..2,
     * and an iconFrame of 0 holds it at 0.
     */
    static void handleStockInput(int key)
    {
        switch (key)
        {
            case 4: // '\004'
                Assets.choiceIndex = Assets.choiceIndex > 0 ? --Assets.choiceIndex : 0;
                break;

            case 8: // '\b'
            {
                int last = GameCanvas.iconFrame != 0 ? (GameCanvas.iconFrame - 1) : 0;
                Assets.choiceIndex = Assets.choiceIndex < last ? ++Assets.choiceIndex : last;
                break;
            }

            case 1: // '\001'
                stockRow = stockRow != 0 ? --stockRow : 0;
                stockCursor = stockCursor != 0 ? --stockCursor : 0;
                break;

            // Down does nothing on an empty list, so stockCursor cannot reach -1. Otherwise the
            // window row stops at the last entry when there are fewer than six entries, else at
            // row 5, and the cursor stops at sellCount - 1. With 4 entries both reach 3; with 10
            // the cursor reaches 9 while the window row stays at 5.
            case 2: // '\002'
                if (PlayerData.sellCount == 0)
                    break;
                if (PlayerData.sellCount < 6)
                    stockRow = stockRow != PlayerData.sellCount - 1 ? ++stockRow : PlayerData.sellCount - 1;
                else
                    stockRow = stockRow != 5 ? ++stockRow : 5;
                stockCursor = stockCursor != PlayerData.sellCount - 1 ? ++stockCursor : PlayerData.sellCount - 1;
                break;

            // An id of -1 marks an empty entry. Only a real id opens the sale confirm (state 6).
            case 16: // '\020'
            case 4096:
                if (PlayerData.sellIds[stockCursor] != -1)
                    GameCanvas.dialogMode2 = 6;
                break;

            // Back sets the choice and both cursors to 0 and goes to the prompt (7).
            case 8192:
                Assets.choiceIndex = 0;
                stockCursor = 0;
                stockRow = 0;
                GameCanvas.dialogMode2 = 7;
                break;
        }
    }

    /**
     * Dialog state 11 splits by screenMode. Modes 5, 6 and 7 each move their own cursor pair
     * (long, int, page), and other modes ignore the key.
     */
    static void handleListInput(int key)
    {
        switch (screenMode)
        {
            default:
                break;

            case 5: // '\005'
                handleSkillInput(key);
                break;

            case 6: // '\006'
                handleEquipInput(key);
                break;

            case 7: // '\007'
                handleUseInput(key);
                break;
        }
    }

    /**
     * Shop list in state 10 for modes 5 to 7. setScreenMode runs before the key is handled, so
     * screenMode matches the tab at categoryIndex. rowCount is read before that call, under the
     * previous screenMode and visibleCount.
     */
    static void handleSpecialInput(int key)
    {
        int rowCount = getRowCount();
        setScreenMode(GameCanvas.activeSlots[categoryIndex]);
        switch (key)
        {
            case 16: // '\020'
            case 4096:
                if (cursorRow < getRowCount())
                {
                    // Buying: if gold is at least the item's price (column 3 of its table row),
                    // the purchase confirm (3) opens; otherwise notice 5 opens.
                    if (Assets.gold >= Assets.itemTable[categoryRanges[screenMode][0] + cursorRow][3])
                        GameCanvas.dialogMode2 = 3;
                    else
                        GameCanvas.dialogMode2 = 5;
                }
                break;

            case 1: // '\001'
                cursorRow = cursorRow != 0 ? --cursorRow : 0;
                cursorCol = cursorCol != 0 ? --cursorCol : 0;
                break;

            case 2: // '\002'
                // Down: cursorRow stops at the last item. cursorCol, the window row, stops at 5
                // for lists longer than six and at the last item otherwise, which keeps the two
                // equal on short lists as drawItemList expects.
                cursorRow = cursorRow != rowCount - 1 ? ++cursorRow : rowCount - 1;
                if (rowCount > 6)
                    cursorCol = cursorCol != 5 ? ++cursorCol : 5;
                else
                    cursorCol = cursorCol != rowCount - 1 ? ++cursorCol : rowCount - 1;
                break;

            // Left and right step through GameCanvas.activeSlots, switch to that slot's mode and
            // restart the list at the top. A cursor kept from a longer list could point past the
            // end of the new one.
            case 4: // '\004'
                categoryIndex = categoryIndex != 0 ? --categoryIndex : 0;
                setScreenMode(GameCanvas.activeSlots[categoryIndex]);
                cursorRow = 0;
                cursorCol = 0;
                break;

            case 8: // '\b'
                categoryIndex = categoryIndex != GameCanvas.activeSlots.length - 1 ? ++categoryIndex : GameCanvas.activeSlots.length - 1;
                setScreenMode(GameCanvas.activeSlots[categoryIndex]);
                cursorRow = 0;
                cursorCol = 0;
                break;

            // Back: returns to the tab menu with the first category selected.
            case 8192:
                categoryIndex = 0;
                GameCanvas.dialogMode2 = 9;
                break;
        }
    }

    /**
     * Tab menu (state 9). Up and down move tabIndex within 0..3 and call setScreenMode(tabIndex),
     * so while browsing, tabs 0 to 3 map to modes 5, 6, 7 and 3. On confirm each tab sets its mode
     * directly: tab 0 → 5, 1 → 4, 2 → 3, 3 → 2.
     */
    static void handleTabInput(int key)
    {
        switch (key)
        {
            case 1: // '\001'
                tabIndex = tabIndex != 0 ? --tabIndex : 0;
                setScreenMode(tabIndex);
                break;

            case 2: // '\002'
                tabIndex = tabIndex != 3 ? ++tabIndex : 3;
                setScreenMode(tabIndex);
                break;

            case 16: // '\020'
            case 4096:
                // On confirm with choiceIndex 0, each tab opens its shop list state: tab 0 → 10, 1
                // → 13, 2 → 14, 3 → 15. With choiceIndex 1 it recounts the matching PlayerData
                // lists and opens the inventory page (2). Tab 0 recounts accIds, bagIds and gemIds
                // together because its page can switch between modes 5, 6 and 7 with the left and
                // right keys.
                switch (tabIndex)
                {
                    default:
                        break;

                    case 0: // '\0'
                        screenMode = 5;
                        switch (Assets.choiceIndex)
                        {
                            case 0: // '\0'
                                GameCanvas.dialogMode2 = 10;
                                break;

                            case 1: // '\001'
                                PlayerData.accCount = PlayerData.countEntries(PlayerData.accIds);
                                PlayerData.bagCount = PlayerData.countEntries(PlayerData.bagIds);
                                PlayerData.gemCount = PlayerData.countEntries(PlayerData.gemIds);
                                GameCanvas.dialogMode2 = 2;
                                break;
                        }
                        break;

                    case 1: // '\001'
                        screenMode = 4;
                        switch (Assets.choiceIndex)
                        {
                            case 0: // '\0'
                                GameCanvas.dialogMode2 = 13;
                                break;

                            case 1: // '\001'
                                PlayerData.relicCount = PlayerData.countEntries(PlayerData.relicIds);
                                GameCanvas.dialogMode2 = 2;
                                break;
                        }
                        break;

                    case 2: // '\002'
                        screenMode = 3;
                        switch (Assets.choiceIndex)
                        {
                            case 0: // '\0'
                                GameCanvas.dialogMode2 = 14;
                                break;

                            case 1: // '\001'
                                PlayerData.armorCount = PlayerData.countEntries(PlayerData.armorIds);
                                GameCanvas.dialogMode2 = 2;
                                break;
                        }
                        break;

                    case 3: // '\003'
                        screenMode = 2;
                        switch (Assets.choiceIndex)
                        {
                            case 0: // '\0'
                                GameCanvas.dialogMode2 = 15;
                                break;

                            case 1: // '\001'
                                PlayerData.weaponCount = PlayerData.countEntries(PlayerData.weaponIds);
                                GameCanvas.dialogMode2 = 2;
                                break;
                        }
                        break;
                }
                break;

            // Back: calls setMenuSelect(0) and returns tabIndex to the first tab.
            case 8192:
                GameCanvas.setMenuSelect(0);
                tabIndex = 0;
                break;
        }
    }

    /**
     * Sale confirm (state 6) for the entry under the current inventory cursor. Choice 0 first adds
     * gold, then calls PlayerData.applyItemEffect with the actor table, the id array, the cursor
     * and two numbers that depend on the mode. Only a true result returns to the inventory page
     * (2). Choice 1 or the back key sets the choice to 0 and returns without selling.
     */
    static void handlePurchaseInput(int key)
    {
        switch (key)
        {
            case 4: // '\004'
                confirmChoice = confirmChoice != 0 ? --confirmChoice : 0;
                break;

            case 8: // '\b'
                confirmChoice = confirmChoice != 1 ? ++confirmChoice : 1;
                break;

            case 16: // '\020'
            case 4096:
                if (confirmChoice == 0)
                    switch (screenMode)
                    {
                        case 0:
                            // Modes 0, 2, 3, 4 and 8 pay half the price, rounded down by the
                            // shift: a price of 101 pays 50.
                            CartoonActor.addGold(GameCanvas.actorsC[PlayerData.stockIds[menuCursor]].getPrice() >> 1);
                            if (PlayerData.applyItemEffect(GameCanvas.actorsC, PlayerData.stockIds, menuCursor, 1, 2))
                                GameCanvas.dialogMode2 = 2;
                            break;

                        case 2:
                            CartoonActor.addGold(GameCanvas.actors2[PlayerData.weaponIds[gemCursor]].getPrice() >> 1);
                            if (PlayerData.applyItemEffect(GameCanvas.actors2, PlayerData.weaponIds, gemCursor, 7, 14))
                                GameCanvas.dialogMode2 = 2;
                            break;

                        case 3:
                            CartoonActor.addGold(GameCanvas.actors2[PlayerData.armorIds[armorCursor]].getPrice() >> 1);
                            if (PlayerData.applyItemEffect(GameCanvas.actors2, PlayerData.armorIds, armorCursor, 6, 12))
                                GameCanvas.dialogMode2 = 2;
                            break;

                        case 4:
                            CartoonActor.addGold(GameCanvas.actors2[PlayerData.relicIds[ifCursor]].getPrice() >> 1);
                            if (PlayerData.applyItemEffect(GameCanvas.actors2, PlayerData.relicIds, ifCursor, 5, 10))
                                GameCanvas.dialogMode2 = 2;
                            break;

                        case 5:
                            // Modes 5 to 7 add the quality times the half price: a price of 100
                            // with quality 2 pays 50 + 2 * 50 = 150, and quality 0 pays just the
                            // half price.
                            CartoonActor.addGold((GameCanvas.actors2[PlayerData.accIds[slotCursor]].getPrice() >> 1) + GameCanvas.actors2[PlayerData.accIds[slotCursor]].getQuality() * (GameCanvas.actors2[PlayerData.accIds[slotCursor]].getPrice() >> 1));
                            if (PlayerData.applyItemEffect(GameCanvas.actors2, PlayerData.accIds, slotCursor, 2, 4))
                                GameCanvas.dialogMode2 = 2;
                            break;

                        case 6:
                            CartoonActor.addGold((GameCanvas.actors2[PlayerData.bagIds[bagCursor]].getPrice() >> 1) + GameCanvas.actors2[PlayerData.bagIds[bagCursor]].getQuality() * (GameCanvas.actors2[PlayerData.bagIds[bagCursor]].getPrice() >> 1));
                            if (PlayerData.applyItemEffect(GameCanvas.actors2, PlayerData.bagIds, bagCursor, 3, 6))
                                GameCanvas.dialogMode2 = 2;
                            break;

                        case 7:
                            CartoonActor.addGold((GameCanvas.actors2[PlayerData.gemIds[elseCursor]].getPrice() >> 1) + GameCanvas.actors2[PlayerData.gemIds[elseCursor]].getQuality() * (GameCanvas.actors2[PlayerData.gemIds[elseCursor]].getPrice() >> 1));
                            if (PlayerData.applyItemEffect(GameCanvas.actors2, PlayerData.gemIds, elseCursor, 4, 8))
                                GameCanvas.dialogMode2 = 2;
                            break;

                        case 8:
                            CartoonActor.addGold(GameCanvas.actorsB[PlayerData.sellIds[stockCursor]].getPrice() >> 1);
                            if (PlayerData.applyItemEffect(GameCanvas.actorsB, PlayerData.sellIds, stockCursor, 0, 0))
                                GameCanvas.dialogMode2 = 2;
                            break;
                    }
                else
                {
                    confirmChoice = 0;
                    GameCanvas.dialogMode2 = 2;
                }
                break;

            case 8192:
                confirmChoice = 0;
                GameCanvas.dialogMode2 = 2;
                break;
        }
    }

    /**
     * Purchase confirm (state 3). Choice 0 takes the item under the cursor that feeds the current
     * mode's list and asks PlayerData whether it can be added. On success the state becomes notice
     * 16 and gold drops by the price in column 3; otherwise the state becomes 4. The cursor used
     * per mode is newCursor for 0, relicCursor for 2, accCursor for 3, weaponCursor for 4,
     * cursorRow for 5 to 7 and rowIndex for 8.
     */
    static void handleCraftInput(int key)
    {
        switch (key)
        {
            case 4: // '\004'
                confirmChoice = confirmChoice != 0 ? --confirmChoice : 0;
                break;

            case 8: // '\b'
                confirmChoice = confirmChoice != 1 ? ++confirmChoice : 1;
                break;

            case 16: // '\020'
            case 4096:
                if (confirmChoice == 0)
                    switch (screenMode)
                    {
                        default:
                            break;

                        case 0: // '\0'
                            // An index at or beyond getRowCount leaves the state unchanged, so no
                            // table row outside the mode's range is read.
                            if (newCursor < getRowCount() && screenMode != -1)
                            {
                                short item[] = Assets.itemTable[categoryRanges[screenMode][rowOffset] + newCursor];
                                // Mode 0 items are checked with isUsable, modes 2 to 7 with
                                // canEquipTo against the id array that matches the mode, and mode
                                // 8 with isSellable.
                                if (PlayerData.isUsable(item))
                                {
                                    GameCanvas.dialogMode2 = 16;
                                    CartoonActor.spendGold(item[3]);
                                } else
                                {
                                    GameCanvas.dialogMode2 = 4;
                                }
                            }
                            break;

                        case 2: // '\002'
                            if (relicCursor < getRowCount() && screenMode != -1)
                            {
                                short item[] = Assets.itemTable[categoryRanges[screenMode][rowOffset] + relicCursor];
                                if (PlayerData.canEquipTo(item, PlayerData.weaponIds))
                                {
                                    GameCanvas.dialogMode2 = 16;
                                    CartoonActor.spendGold(item[3]);
                                } else
                                {
                                    GameCanvas.dialogMode2 = 4;
                                }
                            }
                            break;

                        case 3: // '\003'
                            if (accCursor < getRowCount() && screenMode != -1)
                            {
                                short item[] = Assets.itemTable[categoryRanges[screenMode][rowOffset] + accCursor];
                                if (PlayerData.canEquipTo(item, PlayerData.armorIds))
                                {
                                    GameCanvas.dialogMode2 = 16;
                                    CartoonActor.spendGold(item[3]);
                                } else
                                {
                                    GameCanvas.dialogMode2 = 4;
                                }
                            }
                            break;

                        case 4: // '\004'
                            if (weaponCursor < getRowCount() && screenMode != -1)
                            {
                                short item[] = Assets.itemTable[categoryRanges[screenMode][rowOffset] + weaponCursor];
                                if (PlayerData.canEquipTo(item, PlayerData.relicIds))
                                {
                                    GameCanvas.dialogMode2 = 16;
                                    CartoonActor.spendGold(item[3]);
                                } else
                                {
                                    GameCanvas.dialogMode2 = 4;
                                }
                            }
                            break;

                        case 5: // '\005'
                            if (cursorRow < getRowCount() && screenMode != -1)
                            {
                                // Modes 5 to 7 index categoryRanges with 0 directly. That gives
                                // the same row as [rowOffset] because rowOffset is always 0 here.
                                short item[] = Assets.itemTable[categoryRanges[screenMode][0] + cursorRow];
                                if (PlayerData.canEquipTo(item, PlayerData.accIds))
                                {
                                    GameCanvas.dialogMode2 = 16;
                                    CartoonActor.spendGold(item[3]);
                                } else
                                {
                                    GameCanvas.dialogMode2 = 4;
                                }
                            }
                            break;

                        case 6: // '\006'
                            if (cursorRow < getRowCount() && screenMode != -1)
                            {
                                short item[] = Assets.itemTable[categoryRanges[screenMode][0] + cursorRow];
                                if (PlayerData.canEquipTo(item, PlayerData.bagIds))
                                {
                                    GameCanvas.dialogMode2 = 16;
                                    CartoonActor.spendGold(item[3]);
                                } else
                                {
                                    GameCanvas.dialogMode2 = 4;
                                }
                            }
                            break;

                        case 7: // '\007'
                            if (cursorRow < getRowCount() && screenMode != -1)
                            {
                                short item[] = Assets.itemTable[categoryRanges[screenMode][0] + cursorRow];
                                if (PlayerData.canEquipTo(item, PlayerData.gemIds))
                                {
                                    GameCanvas.dialogMode2 = 16;
                                    CartoonActor.spendGold(item[3]);
                                } else
                                {
                                    GameCanvas.dialogMode2 = 4;
                                }
                            }
                            break;

                        case 8: // '\b'
                            if (rowIndex < getRowCount() && screenMode != -1)
                            {
                                short item[] = Assets.itemTable[categoryRanges[screenMode][rowOffset] + rowIndex];
                                if (PlayerData.isSellable(item))
                                {
                                    GameCanvas.dialogMode2 = 16;
                                    CartoonActor.spendGold(item[3]);
                                } else
                                {
                                    GameCanvas.dialogMode2 = 4;
                                }
                            }
                            break;
                    }
                else
                {
                    // Choice 1 returns to the list the purchase came from: state 1 for modes 0 and
                    // 8, 15 for mode 2, 14 for 3, 13 for 4, and 10 for 5 to 7. The back key below
                    // and resetConfirm use the same map, so a change to one must be made to all
                    // three.
                    confirmChoice = 0;
                    switch (screenMode)
                    {
                        case 0: // '\0'
                        case 8: // '\b'
                            GameCanvas.dialogMode2 = 1;
                            break;

                        case 2: // '\002'
                            GameCanvas.dialogMode2 = 15;
                            break;

                        case 3: // '\003'
                            GameCanvas.dialogMode2 = 14;
                            break;

                        case 4: // '\004'
                            GameCanvas.dialogMode2 = 13;
                            break;

                        case 5: // '\005'
                            GameCanvas.dialogMode2 = 10;
                            break;

                        case 6: // '\006'
                            GameCanvas.dialogMode2 = 10;
                            break;

                        case 7: // '\007'
                            GameCanvas.dialogMode2 = 10;
                            break;
                    }
                }
                break;

            case 8192:
                confirmChoice = 0;
                switch (screenMode)
                {
                    default:
                        break;

                    case 0: // '\0'
                    case 8: // '\b'
                        GameCanvas.dialogMode2 = 1;
                        break;

                    case 2: // '\002'
                        GameCanvas.dialogMode2 = 15;
                        break;

                    case 3: // '\003'
                        GameCanvas.dialogMode2 = 14;
                        break;

                    case 4: // '\004'
                        GameCanvas.dialogMode2 = 13;
                        break;

                    case 5: // '\005'
                        GameCanvas.dialogMode2 = 10;
                        break;

                    case 6: // '\006'
                        GameCanvas.dialogMode2 = 10;
                        break;

                    case 7: // '\007'
                        GameCanvas.dialogMode2 = 10;
                        break;
                }
                break;
        }
    }

    /**
     * Closes a notice (state 4, 5 or 16). It sets confirmChoice to 0 and, unless key is 0, returns
     * to the list state for the current mode, using the same map as handleCraftInput. A key of 0
     * only clears the choice and leaves the notice open.
     */
    static void resetConfirm(int key)
    {
        confirmChoice = 0;
        if (key == 0)
            return;
        switch (screenMode)
        {
            case 0: // '\0'
            case 8: // '\b'
                GameCanvas.dialogMode2 = 1;
                return;

            case 2: // '\002'
                GameCanvas.dialogMode2 = 15;
                return;

            case 3: // '\003'
                GameCanvas.dialogMode2 = 14;
                return;

            case 4: // '\004'
                GameCanvas.dialogMode2 = 13;
                return;

            case 5: // '\005'
                GameCanvas.dialogMode2 = 10;
                return;

            case 6: // '\006'
                GameCanvas.dialogMode2 = 10;
                return;

            case 7: // '\007'
                GameCanvas.dialogMode2 = 10;
                break;

            default:
                return;
        }
    }

    /**
     * Inventory page (state 2), split by screenMode. Mode 0 is stockIds, 2 weaponIds, 3 armorIds,
     * 4 relicIds, 5 accIds, 6 bagIds, 7 gemIds and 8 sellIds. Each handler moves the cursor pair
     * that drawDetail and handlePurchaseInput read for that mode.
     */
    static void handleCategoryInput(int key)
    {
        switch (screenMode)
        {
            default:
                break;

            case 0: // '\0'
                handleMenuInput(key);
                break;

            case 2: // '\002'
                handleGemInput(key);
                break;

            case 3: // '\003'
                handleArmorInput(key);
                break;

            case 4: // '\004'
                handleItemPick(key);
                break;

            case 5: // '\005'
                handleFilterInput(key);
                break;

            case 6: // '\006'
                handleSlotInput(key);
                break;

            case 7: // '\007'
                handleBagInput(key);
                break;

            case 8: // '\b'
                handleStockInput(key);
                break;
        }
    }

    /**
     * Buy list for category mode 0 (state 1), using newCursor and newScroll. Confirm checks the
     * price against gold and then Assets.choiceIndex, as handleDetailInput does. Back sets both to
     * 0, then calls setMenuSelect(0) in category modes or returns to state 0. Exceptions from bad
     * indices are caught and printed.
     */
    static void handleBuyInput(int key)
    {
        try
        {
            int rowCount = getRowCount();
            switch (key)
            {
                case 1: // '\001'
                    newCursor = newCursor != 0 ? --newCursor : 0;
                    newScroll = newScroll != 0 ? --newScroll : 0;
                    break;

                case 2: // '\002'
                    // Mode 0 has 9 items, so newCursor runs 0..8 while newScroll stops at 5.
                    // drawRowLabels then shows entries newCursor - 5 to newCursor.
                    newCursor = newCursor != rowCount - 1 ? ++newCursor : rowCount - 1;
                    newScroll = newScroll != 5 ? ++newScroll : 5;
                    break;

                case 16: // '\020'
                case 4096:
                    // A screenMode other than 0 or 2..7 gives getRowCount 0, so this check rejects
                    // every selection there.
                    if (newCursor < getRowCount())
                    {
                        if (Assets.gold >= Assets.itemTable[categoryRanges[screenMode][rowOffset] + newCursor][3])
                            switch (Assets.choiceIndex)
                            {
                                default:
                                    break;

                                case 0: // '\0'
                                    confirmChoice = 0;
                                    GameCanvas.dialogMode2 = 3;
                                    break;

                                case 1: // '\001'
                                    confirmChoice = 0;
                                    GameCanvas.dialogMode2 = 2;
                                    break;
                            }
                        else
                            GameCanvas.dialogMode2 = 5;
                    }
                    break;

                case 8192:
                    newCursor = 0;
                    newScroll = 0;
                    if (isCategoryMode(screenMode))
                    {
                        GameCanvas.setMenuSelect(0);
                        break;
                    }
                    GameCanvas.dialogMode2 = 0;
                    break;
                default:
                    return;
            }
        }
        catch (Exception e)
        {
            System.out.println((new StringBuffer()).append(" inputGoodShop er: ").append(e).toString());
        }
    }

    /**
     * Inventory page for category mode 0 over PlayerData.stockIds, using menuCursor and
     * menuScroll. The keys work as in handleStockInput, except that back calls setMenuSelect(0)
     * instead of opening the prompt.
     */
    static void handleMenuInput(int key)
    {
        switch (key)
        {
            case 4: // '\004'
                Assets.choiceIndex = Assets.choiceIndex > 0 ? --Assets.choiceIndex : 0;
                break;

            case 8: // '\b'
            {
                int last = GameCanvas.iconFrame != 0 ? (GameCanvas.iconFrame - 1) : 0;
                Assets.choiceIndex = Assets.choiceIndex < last ? ++Assets.choiceIndex : last;
                break;
            }

            case 1: // '\001'
                menuScroll = menuScroll != 0 ? --menuScroll : 0;
                menuCursor = menuCursor != 0 ? --menuCursor : 0;
                break;

            case 2: // '\002'
                // Down does nothing on an empty stock list. Otherwise menuScroll stops at the last
                // entry for fewer than six entries, else at 5, and menuCursor stops at stockCount
                // - 1.
                if (PlayerData.stockCount == 0)
                    break;
                if (PlayerData.stockCount < 6)
                    menuScroll = menuScroll != PlayerData.stockCount - 1 ? ++menuScroll : PlayerData.stockCount - 1;
                else
                    menuScroll = menuScroll != 5 ? ++menuScroll : 5;
                menuCursor = menuCursor != PlayerData.stockCount - 1 ? ++menuCursor : PlayerData.stockCount - 1;
                break;

            case 16: // '\020'
            case 4096:
                // Only a real id opens the sale confirm (state 6); -1 marks an empty slot.
                if (PlayerData.stockIds[menuCursor] != -1)
                    GameCanvas.dialogMode2 = 6;
                break;

            case 8192:
                Assets.choiceIndex = 0;
                menuCursor = 0;
                menuScroll = 0;
                GameCanvas.setMenuSelect(0);
                break;
        }
    }

    /**
     * Shop list in state 11 for mode 6, using intCursor and intScroll. It works like
     * handleSkillInput: confirm compares gold with the price, down keeps the window row equal to
     * the cursor on short lists, and back goes to the prompt or to state 10.
     */
    static void handleEquipInput(int key)
    {
        int rowCount = getRowCount();
        switch (key)
        {
            case 16: // '\020'
            case 4096:
                if (intCursor < getRowCount())
                {
                    if (Assets.gold >= Assets.itemTable[categoryRanges[screenMode][rowOffset] + intCursor][3])
                        GameCanvas.dialogMode2 = 3;
                    else
                        GameCanvas.dialogMode2 = 5;
                }
                break;

            case 1: // '\001'
                intCursor = intCursor != 0 ? --intCursor : 0;
                intScroll = intScroll != 0 ? --intScroll : 0;
                break;

            case 2: // '\002'
                intCursor = intCursor != rowCount - 1 ? ++intCursor : rowCount - 1;
                if (rowCount > 6)
                    intScroll = intScroll != 5 ? ++intScroll : 5;
                else
                    intScroll = intScroll != rowCount - 1 ? ++intScroll : rowCount - 1;
                break;

            case 8192:
                intScroll = 0;
                intCursor = 0;
                if (isCategoryMode(screenMode))
                {
                    GameCanvas.dialogMode2 = 7;
                    break;
                }
                GameCanvas.dialogMode2 = 10;
                break;
        }
    }

    /**
     * Shop list in state 11 for mode 7, using pageCursor and pageScroll, with the same rules as
     * handleSkillInput.
     */
    static void handleUseInput(int key)
    {
        int rowCount = getRowCount();
        switch (key)
        {
            case 1: // '\001'
                pageCursor = pageCursor != 0 ? --pageCursor : 0;
                pageScroll = pageScroll != 0 ? --pageScroll : 0;
                break;

            case 2: // '\002'
                pageCursor = pageCursor != rowCount - 1 ? ++pageCursor : rowCount - 1;
                if (rowCount > 6)
                    pageScroll = pageScroll != 5 ? ++pageScroll : 5;
                else
                    pageScroll = pageScroll != rowCount - 1 ? ++pageScroll : rowCount - 1;
                break;

            case 16: // '\020'
            case 4096:
                if (pageCursor < getRowCount())
                {
                    if (Assets.gold >= Assets.itemTable[categoryRanges[screenMode][rowOffset] + pageCursor][3])
                        GameCanvas.dialogMode2 = 3;
                    else
                        GameCanvas.dialogMode2 = 5;
                }
                break;

            case 8192:
                pageScroll = 0;
                pageCursor = 0;
                if (isCategoryMode(screenMode))
                {
                    GameCanvas.dialogMode2 = 7;
                    break;
                }
                GameCanvas.dialogMode2 = 10;
                break;
        }
    }

    /**
     * Shop list in state 11 for mode 5, using longCursor and longScroll. Confirm opens the
     * purchase confirm (3) if gold covers the price, else notice 5.
     */
    static void handleSkillInput(int key)
    {
        int rowCount = getRowCount();
        switch (key)
        {
            case 16: // '\020'
            case 4096:
                if (longCursor < getRowCount())
                {
                    if (Assets.gold >= Assets.itemTable[categoryRanges[screenMode][rowOffset] + longCursor][3])
                        GameCanvas.dialogMode2 = 3;
                    else
                        GameCanvas.dialogMode2 = 5;
                }
                break;

            case 1: // '\001'
                longCursor = longCursor != 0 ? --longCursor : 0;
                longScroll = longScroll != 0 ? --longScroll : 0;
                break;

            case 2: // '\002'
                // Down: the window row stops at 5 on lists longer than six and at the last item
                // otherwise. On short lists it therefore stays equal to the cursor.
                longCursor = longCursor != rowCount - 1 ? ++longCursor : rowCount - 1;
                if (rowCount > 6)
                    longScroll = longScroll != 5 ? ++longScroll : 5;
                else
                    longScroll = longScroll != rowCount - 1 ? ++longScroll : rowCount - 1;
                break;

            // Back: sets both to 0, then goes to the prompt (7) in category modes and to state 10
            // otherwise.
            case 8192:
                longScroll = 0;
                longCursor = 0;
                if (isCategoryMode(screenMode))
                {
                    GameCanvas.dialogMode2 = 7;
                    break;
                }
                GameCanvas.dialogMode2 = 10;
                break;
        }
    }

    /**
     * Inventory page for mode 5 over PlayerData.accIds, using slotCursor and slotScroll. Left and
     * right move categoryIndex through GameCanvas.activeSlots and call setScreenMode, so the page
     * can switch to mode 6 or 7. slotCursor is not reset when that happens.
     */
    static void handleFilterInput(int key)
    {
        switch (key)
        {
            case 1: // '\001'
                slotCursor = slotCursor != 0 ? --slotCursor : 0;
                slotScroll = slotScroll != 0 ? --slotScroll : 0;
                break;

            case 2: // '\002'
                // Down does nothing with no entries. Otherwise the window row stops at 5 for more
                // than six entries and at the last entry otherwise, and the cursor stops at
                // accCount - 1.
                if (PlayerData.accCount == 0)
                    break;
                slotCursor = slotCursor != PlayerData.accCount - 1 ? ++slotCursor : PlayerData.accCount - 1;
                if (PlayerData.accCount > 6)
                    slotScroll = slotScroll != 5 ? ++slotScroll : 5;
                else
                    slotScroll = slotScroll != PlayerData.accCount - 1 ? ++slotScroll : PlayerData.accCount - 1;
                break;

            case 4: // '\004'
                categoryIndex = categoryIndex != 0 ? --categoryIndex : 0;
                setScreenMode(GameCanvas.activeSlots[categoryIndex]);
                break;

            case 8: // '\b'
                categoryIndex = categoryIndex != GameCanvas.activeSlots.length - 1 ? ++categoryIndex : GameCanvas.activeSlots.length - 1;
                setScreenMode(GameCanvas.activeSlots[categoryIndex]);
                break;

            case 16: // '\020'
            case 4096:
                // Only an entry whose id is not -1 opens the sale confirm (state 6).
                if (PlayerData.accIds[slotCursor] != -1)
                    GameCanvas.dialogMode2 = 6;
                break;

            // Back goes to the prompt (7) in category modes, else to the tab menu (9), then sets
            // the category and this cursor pair back to 0.
            case 8192:
                if (isCategoryMode(screenMode))
                    GameCanvas.dialogMode2 = 7;
                else
                    GameCanvas.dialogMode2 = 9;
                categoryIndex = 0;
                slotCursor = 0;
                slotScroll = 0;
                break;
        }
    }

    /**
     * Same as handleFilterInput, for mode 6 over PlayerData.bagIds with bagCursor and bagScroll.
     * Left and right can move on to another mode through setScreenMode.
     */
    static void handleSlotInput(int key)
    {
        switch (key)
        {
            case 1: // '\001'
                bagCursor = bagCursor != 0 ? --bagCursor : 0;
                bagScroll = bagScroll != 0 ? --bagScroll : 0;
                break;

            case 2: // '\002'
                if (PlayerData.bagCount == 0)
                    break;
                bagCursor = bagCursor != PlayerData.bagCount - 1 ? ++bagCursor : PlayerData.bagCount - 1;
                if (PlayerData.bagCount > 6)
                    bagScroll = bagScroll != 5 ? ++bagScroll : 5;
                else
                    bagScroll = bagScroll != PlayerData.bagCount - 1 ? ++bagScroll : PlayerData.bagCount - 1;
                break;

            case 4: // '\004'
                categoryIndex = categoryIndex != 0 ? --categoryIndex : 0;
                setScreenMode(GameCanvas.activeSlots[categoryIndex]);
                break;

            case 8: // '\b'
                categoryIndex = categoryIndex != GameCanvas.activeSlots.length - 1 ? ++categoryIndex : GameCanvas.activeSlots.length - 1;
                setScreenMode(GameCanvas.activeSlots[categoryIndex]);
                break;

            case 16: // '\020'
            case 4096:
                if (PlayerData.bagIds[bagCursor] != -1)
                    GameCanvas.dialogMode2 = 6;
                break;

            case 8192:
                if (isCategoryMode(screenMode))
                    GameCanvas.dialogMode2 = 7;
                else
                    GameCanvas.dialogMode2 = 9;
                categoryIndex = 0;
                bagCursor = 0;
                bagScroll = 0;
                break;
        }
    }

    /**
     * Same as handleFilterInput, for mode 7 over PlayerData.gemIds with elseCursor and elseScroll.
     */
    static void handleBagInput(int key)
    {
        switch (key)
        {
            case 1: // '\001'
                elseCursor = elseCursor != 0 ? --elseCursor : 0;
                elseScroll = elseScroll != 0 ? --elseScroll : 0;
                break;

            case 2: // '\002'
                if (PlayerData.gemCount == 0)
                    break;
                elseCursor = elseCursor != PlayerData.gemCount - 1 ? ++elseCursor : PlayerData.gemCount - 1;
                if (PlayerData.gemCount > 6)
                    elseScroll = elseScroll != 5 ? ++elseScroll : 5;
                else
                    elseScroll = elseScroll != PlayerData.gemCount - 1 ? ++elseScroll : PlayerData.gemCount - 1;
                break;

            case 4: // '\004'
                categoryIndex = categoryIndex != 0 ? --categoryIndex : 0;
                setScreenMode(GameCanvas.activeSlots[categoryIndex]);
                break;

            case 8: // '\b'
                categoryIndex = categoryIndex != GameCanvas.activeSlots.length - 1 ? ++categoryIndex : GameCanvas.activeSlots.length - 1;
                setScreenMode(GameCanvas.activeSlots[categoryIndex]);
                break;

            case 16: // '\020'
            case 4096:
                if (PlayerData.gemIds[elseCursor] != -1)
                    GameCanvas.dialogMode2 = 6;
                break;

            case 8192:
                if (isCategoryMode(screenMode))
                    GameCanvas.dialogMode2 = 7;
                else
                    GameCanvas.dialogMode2 = 9;
                categoryIndex = 0;
                elseCursor = 0;
                elseScroll = 0;
                break;
        }
    }

    /**
     * Inventory page for mode 4 over PlayerData.relicIds, using ifCursor and ifScroll. Left and
     * right keep categoryIndex within 0..2 but do not call setScreenMode, so the page stays in
     * mode 4. Back sets the cursor pair to 0 but leaves categoryIndex as it is.
     */
    static void handleItemPick(int key)
    {
        switch (key)
        {
            case 1: // '\001'
                ifCursor = ifCursor != 0 ? --ifCursor : 0;
                ifScroll = ifScroll != 0 ? --ifScroll : 0;
                break;

            case 2: // '\002'
                // Down does nothing on an empty list. Otherwise the window row stops at 5 for more
                // than six entries and at the last entry otherwise.
                if (PlayerData.relicCount == 0)
                    break;
                ifCursor = ifCursor != PlayerData.relicCount - 1 ? ++ifCursor : PlayerData.relicCount - 1;
                if (PlayerData.relicCount > 6)
                    ifScroll = ifScroll != 5 ? ++ifScroll : 5;
                else
                    ifScroll = ifScroll != PlayerData.relicCount - 1 ? ++ifScroll : PlayerData.relicCount - 1;
                break;

            case 4: // '\004'
                categoryIndex = categoryIndex != 0 ? --categoryIndex : 0;
                break;

            case 8: // '\b'
                categoryIndex = categoryIndex != 2 ? ++categoryIndex : 2;
                break;

            case 16: // '\020'
            case 4096:
                if (PlayerData.relicIds[ifCursor] != -1)
                    GameCanvas.dialogMode2 = 6;
                break;

            case 8192:
                if (isCategoryMode(screenMode))
                    GameCanvas.dialogMode2 = 7;
                else
                    GameCanvas.dialogMode2 = 9;
                ifCursor = 0;
                ifScroll = 0;
                break;
        }
    }

    /**
     * Inventory page for mode 3 over PlayerData.armorIds, using armorCursor and armorScroll. It
     * follows the same rules as handleItemPick, and left and right do not switch the mode.
     */
    static void handleArmorInput(int key)
    {
        switch (key)
        {
            case 1: // '\001'
                armorCursor = armorCursor != 0 ? --armorCursor : 0;
                armorScroll = armorScroll != 0 ? --armorScroll : 0;
                break;

            case 2: // '\002'
                if (PlayerData.armorCount == 0)
                    break;
                armorCursor = armorCursor != PlayerData.armorCount - 1 ? ++armorCursor : PlayerData.armorCount - 1;
                if (PlayerData.armorCount > 6)
                    armorScroll = armorScroll != 5 ? ++armorScroll : 5;
                else
                    armorScroll = armorScroll != PlayerData.armorCount - 1 ? ++armorScroll : PlayerData.armorCount - 1;
                break;

            case 4: // '\004'
                categoryIndex = categoryIndex != 0 ? --categoryIndex : 0;
                break;

            case 8: // '\b'
                categoryIndex = categoryIndex != 2 ? ++categoryIndex : 2;
                break;

            case 16: // '\020'
            case 4096:
                if (PlayerData.armorIds[armorCursor] != -1)
                    GameCanvas.dialogMode2 = 6;
                break;

            case 8192:
                if (isCategoryMode(screenMode))
                    GameCanvas.dialogMode2 = 7;
                else
                    GameCanvas.dialogMode2 = 9;
                armorCursor = 0;
                armorScroll = 0;
                break;
        }
    }

    /**
     * Shop list in state 14 for mode 3, using accCursor and accScroll. handleCraftInput buys the
     * item under accCursor in mode 3 and returns here on cancel.
     */
    static void handleAccInput(int key)
    {
        int rowCount = getRowCount();
        switch (key)
        {
            case 16: // '\020'
            case 4096:
                // Confirm opens the purchase confirm (3) if gold covers the price of table row
                // categoryRanges[3][0] + accCursor, else notice 5.
                if (accCursor < getRowCount())
                {
                    if (Assets.gold >= Assets.itemTable[categoryRanges[screenMode][rowOffset] + accCursor][3])
                        GameCanvas.dialogMode2 = 3;
                    else
                        GameCanvas.dialogMode2 = 5;
                }
                break;

            case 1: // '\001'
                accCursor = accCursor != 0 ? --accCursor : 0;
                accScroll = accScroll != 0 ? --accScroll : 0;
                break;

            case 2: // '\002'
                accCursor = accCursor != rowCount - 1 ? ++accCursor : rowCount - 1;
                if (rowCount > 6)
                    accScroll = accScroll != 5 ? ++accScroll : 5;
                else
                    accScroll = accScroll != rowCount - 1 ? ++accScroll : rowCount - 1;
                break;

            // Back: sets both to 0, then goes to the prompt (7) in category modes and to the tab
            // menu (9) otherwise.
            case 8192:
                accScroll = 0;
                accCursor = 0;
                if (isCategoryMode(screenMode))
                {
                    GameCanvas.dialogMode2 = 7;
                    break;
                }
                GameCanvas.dialogMode2 = 9;
                break;
        }
    }

    /**
     * Shop list in state 15 for mode 2, using relicCursor and relicScroll. Mode 2 can list up to
     * 45 items, so the window row stays at 5 while the cursor keeps moving down.
     */
    static void handleRelicInput(int key)
    {
        int rowCount = getRowCount();
        switch (key)
        {
            case 16: // '\020'
            case 4096:
                if (relicCursor < getRowCount())
                {
                    if (Assets.gold >= Assets.itemTable[categoryRanges[screenMode][rowOffset] + relicCursor][3])
                        GameCanvas.dialogMode2 = 3;
                    else
                        GameCanvas.dialogMode2 = 5;
                }
                break;

            case 1: // '\001'
                relicCursor = relicCursor != 0 ? --relicCursor : 0;
                relicScroll = relicScroll != 0 ? --relicScroll : 0;
                break;

            case 2: // '\002'
                relicCursor = relicCursor != rowCount - 1 ? ++relicCursor : rowCount - 1;
                if (rowCount > 6)
                    relicScroll = relicScroll != 5 ? ++relicScroll : 5;
                else
                    relicScroll = relicScroll != rowCount - 1 ? ++relicScroll : rowCount - 1;
                break;

            case 8192:
                relicScroll = 0;
                relicCursor = 0;
                if (isCategoryMode(screenMode))
                {
                    GameCanvas.dialogMode2 = 7;
                    break;
                }
                GameCanvas.dialogMode2 = 9;
                break;
        }
    }

    /**
     * Shop list in state 13 for mode 4, using weaponCursor and weaponScroll, with the same key
     * rules as handleAccInput.
     */
    static void handleWeaponInput(int key)
    {
        int rowCount = getRowCount();
        switch (key)
        {
            case 16: // '\020'
            case 4096:
                if (weaponCursor < getRowCount())
                {
                    if (Assets.gold >= Assets.itemTable[categoryRanges[screenMode][rowOffset] + weaponCursor][3])
                        GameCanvas.dialogMode2 = 3;
                    else
                        GameCanvas.dialogMode2 = 5;
                }
                break;

            case 1: // '\001'
                weaponCursor = weaponCursor != 0 ? --weaponCursor : 0;
                weaponScroll = weaponScroll != 0 ? --weaponScroll : 0;
                break;

            case 2: // '\002'
                weaponCursor = weaponCursor != rowCount - 1 ? ++weaponCursor : rowCount - 1;
                if (rowCount > 6)
                    weaponScroll = weaponScroll != 5 ? ++weaponScroll : 5;
                else
                    weaponScroll = weaponScroll != rowCount - 1 ? ++weaponScroll : rowCount - 1;
                break;

            case 8192:
                weaponScroll = 0;
                weaponCursor = 0;
                if (isCategoryMode(screenMode))
                {
                    GameCanvas.dialogMode2 = 7;
                    break;
                }
                GameCanvas.dialogMode2 = 9;
                break;
        }
    }

    /**
     * Inventory page for mode 2 over PlayerData.weaponIds, using gemCursor and gemScroll.
     * drawDetail and handlePurchaseInput read this same pair in mode 2.
     */
    static void handleGemInput(int key)
    {
        switch (key)
        {
            case 1: // '\001'
                gemCursor = gemCursor != 0 ? --gemCursor : 0;
                gemScroll = gemScroll != 0 ? --gemScroll : 0;
                break;

            case 2: // '\002'
                // Down does nothing when weaponCount is 0. Otherwise the window row stops at 5 for
                // more than six entries and at the last entry otherwise.
                if (PlayerData.weaponCount == 0)
                    break;
                gemCursor = gemCursor != PlayerData.weaponCount - 1 ? ++gemCursor : PlayerData.weaponCount - 1;
                if (PlayerData.weaponCount > 6)
                    gemScroll = gemScroll != 5 ? ++gemScroll : 5;
                else
                    gemScroll = gemScroll != PlayerData.weaponCount - 1 ? ++gemScroll : PlayerData.weaponCount - 1;
                break;

            case 4: // '\004'
                categoryIndex = categoryIndex != 0 ? --categoryIndex : 0;
                break;

            case 8: // '\b'
                categoryIndex = categoryIndex != 2 ? ++categoryIndex : 2;
                break;

            case 16: // '\020'
            case 4096:
                if (PlayerData.weaponIds[gemCursor] != -1)
                    GameCanvas.dialogMode2 = 6;
                break;

            case 8192:
                if (isCategoryMode(screenMode))
                    GameCanvas.dialogMode2 = 7;
                else
                    GameCanvas.dialogMode2 = 9;
                gemCursor = 0;
                gemScroll = 0;
                break;
        }
    }

    static void decrementClamped(int value, int limit)
    {
        int clamped = value != limit ? --value : limit;
    }

    static void incrementClamped(int value, int limit)
    {
        int clamped = value != limit ? ++value : limit;
    }

    /**
     * State 8: key 16, 4096 or 8192 sets confirmChoice to 0 and returns to the inventory page (2).
     * Any other key is ignored.
     */
    static void handleConfirmInput(int key)
    {
        if (key == 16 || key == 8192 || key == 4096)
        {
            confirmChoice = 0;
            GameCanvas.dialogMode2 = 2;
        }
    }

}
