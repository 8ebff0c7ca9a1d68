/*
 * Draws the game's menu screens on a 240 by 320 full-screen canvas: a task list with main and side
 * tabs, a party list and per-member status page, a goods screen with three item tabs, a two-option
 * confirmation box, and an equipment slot screen. The static fields hold the tab, cursor and page
 * state that each draw method reads to choose what to highlight and which slice of a list to show.
 * The goods screen also writes Inventory.typeOffset before it lists items. All visible text is
 * looked up in the shared page table, so it must be filled before any of these methods run. Most
 * backgrounds are built from half-width images drawn once as-is and once mirrored with drawRegion
 * transform 2, which meet at x 120.
 */
package rpg_0_1;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainCanvas extends FullCanvas implements Runnable, Constants {
    /**
     * Selected tab. On the task and goods screens it picks the tab. On the status detail it
     * indexes partyOrder to pick the member shown.
     */
    static int tabIndex;
    /**
     * Selected side task on the task screen. On the goods screen it is the selected list entry,
     * and cursor % 6 gives its row on the current page.
     */
    static int cursor;
    /**
     * Selected main task on the task screen. On the goods screen it is the list position used for
     * the scroll arrows.
     */
    static int itemCursor;
    /**
     * Zero shows the party list. Any other value shows the status detail of the selected member.
     */
    static int statusPage;
    /**
     * Selected option of the confirmation box, 0 or 1.
     */
    static int confirmIndex;
    /**
     * When not null, the goods screen's middle tab draws a page of pageList.length rows starting
     * at 6 * pageIndex. When null, it draws only the first six owned entries.
     */
    static int[] pageList;
    /**
     * Position in partyOrder of the member shown on the equipment screen.
     */
    static int memberIndex;
    /**
     * Selected equipment slot, 0 to 3.
     */
    static int slotIndex;
    /**
     * Member ids in display order. Each entry indexes partyMembers and PlayerData.equipBar,
     * offsets the name label at page[76][16 + id], and sets the member's tab x position.
     */
    static byte[] partyOrder;
    static Assets assets;
    /**
     * Party member data, indexed by the ids held in partyOrder.
     */
    static CartoonActor[] partyMembers = new CartoonActor[3];
    /**
     * Item records looked up by id through ownedIds and PlayerData.equipBar. Each record's
     * category() and index() locate its name at page[category][index] and its description at
     * page[9 + category][index].
     */
    static Hero[] actors2 = new Hero[30];
    // 用来存放当前 装备列表的数据.
    static Hero[] actorsB = new Hero[20];
    // 用来存放当前 物品列表的数据
    static Hero[] actorsC = new Hero[15];
    /**
     * Text table: row 76 holds menu labels, rows from 63 hold side task titles and descriptions,
     * and rows from 9 hold item descriptions. It stays null until loaded, so every draw method
     * here needs it filled first.
     */
    static String[][] page = (String[][]) null;
    /**
     * Ids of owned items, each an index into actors2, listed by the goods screen's middle tab.
     */
    static byte[] ownedIds;
    /**
     * Page number for the paged middle goods tab. Row r on that page reads ownedIds[r + 6 *
     * pageIndex].
     */
    static int pageIndex;

    /**
     * Draws the task screen over the shared background with five row separators. The header shows
     * two tabs; the selected one gets the highlight color and is framed by the two halves of image
     * 4. The left half goes at 27 + 110 * tabIndex and the right half at 110 + 110 * tabIndex. The
     * list body is skipped while Assets.currentScreen is 73.
     */
    private void drawTaskMenu(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        drawPage(graphics);
        drawRowLines(graphics, 33, 103, 170, 25, 5);
        graphics.setClip(0, 0, 240, 320);
        for (int tab = 0; tab < 2; tab++) {
            if (tabIndex == tab) {
                Assets.drawText(graphics, page[76][23 + tabIndex], 35 + tabIndex * 110, 8, 20, 9109479, 0);
            } else {
                Assets.drawText(graphics, page[76][23 + tab], 35 + tab * 110, 8, 20, 16739179, 0);
            }
        }
        Assets.drawImageRegion(graphics, 0, 0, Assets.images[4].getWidth() >> 1, Assets.images[4].getHeight(),
                27 + 110 * tabIndex, 12, Assets.images[4]);
        Assets.drawImageRegion(graphics, Assets.images[4].getWidth() >> 1, 0, Assets.images[4].getWidth() >> 1,
                Assets.images[4].getHeight(), 110 + 110 * tabIndex, 12, Assets.images[4]);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(16160285);
        Assets.drawText(graphics, page[76][77], 45, 50, 20, 16160285, 0);
        Assets.drawText(graphics, page[76][150], 165, 50, 20, 16160285, 0);
        if (Assets.currentScreen != 73) {
            switch (tabIndex) {
                case 0:
                    {
                        // For main tasks, mainTaskProgress is the highest index drawn. The view
                        // shows at most six rows starting at 0, 6 or 12, chosen by itemCursor. For
                        // example, itemCursor 7 with progress 9 draws indexes 6 to 9 at y 81, 106,
                        // 131 and 156.
                        int drawn = 0;
                        byte lastIndex = TaskData.mainTaskProgress();
                        int firstIndex;
                        // main tasks are shown six to a page
                        if (itemCursor <= 5) {
                            firstIndex = 0;
                            if (lastIndex > 5) {
                                lastIndex = 5;
                            }
                        } else if (itemCursor <= 11 && itemCursor >= 6) {
                            firstIndex = 6;
                            if (TaskData.mainTaskProgress() > 11) {
                                lastIndex = 11;
                            }
                        } else {
                            // From index 12 on, lastIndex is the unclamped progress value.
                            firstIndex = 12;
                        }
                        for (int index = firstIndex; index <= lastIndex; index++) {
                            if (index == itemCursor) {
                                graphics.setColor(14474201);
                            } else {
                                graphics.setColor(7431259);
                            }
                            // The clip keeps task names and state labels inside the list area.
                            // Only the selected task's description is drawn, below the list.
                            graphics.setClip(33, 77, 177, 150);
                            graphics.drawString(page[76][81 + index], 33, 81 + 25 * (index % 6), 20);
                            // The state label is page[76][3 + state], indexed directly by the
                            // task's state value.
                            graphics.drawString(page[76][3 + TaskData.mainTaskStates[index]], 156,
                                    81 + 25 * (index % 6), 20);
                            if (index == itemCursor) {
                                drawWrappedText(graphics, page[76][94 + index], 22, 245, 11, 20);
                            }
                        }
                        // Reset the clip so the counter text below the list is not cut off.
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(65535);
                        // Only progress 0 and progress 3 show a counter. They read
                        // PlayerData.taskCounter(0) out of 5 and taskCounter(1) out of 10, at
                        // different x positions.
                        switch (TaskData.mainTaskProgress()) {
                            case 0:
                                graphics.drawString(new StringBuffer().append(PlayerData.taskCounter(0)).append("/5")
                                        .toString(), 100, 264, 20);
                                break;
                            case 3:
                                graphics.drawString(new StringBuffer().append(PlayerData.taskCounter(1)).append("/10")
                                        .toString(), 156, 264, 20);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                case 1:
                    // With no side task list the tab body stays empty.
                    if (TaskData.sideTaskIds != null) {
                        // Side tasks page five at a time from 0, 5 or 10, chosen by cursor, and
                        // length is clamped to the page end. For example, 7 side tasks with cursor
                        // 6 draw indexes 5 and 6 at y 81 and 105.
                        int drawn = 0;
                        int length = TaskData.sideTaskIds.length;
                        int firstIndex;
                        // side tasks are shown five to a page
                        if (cursor <= 4) {
                            firstIndex = 0;
                            if (length > 5) {
                                length = 5;
                            }
                        } else if (cursor <= 9 && cursor >= 5) {
                            firstIndex = 5;
                            if (length > 10) {
                                length = 10;
                            }
                        } else {
                            firstIndex = 10;
                        }
                        for (int index = firstIndex; index < length; index++) {
                            if (index == cursor) {
                                graphics.setColor(14474201);
                            } else {
                                graphics.setColor(7431259);
                            }
                            graphics.setClip(33, 77, 177, 144);
                            // Each side task has its own text row, 63 + id. Column 0 is the title
                            // and column 1 the description.
                            graphics.drawString(page[63 + TaskData.sideTaskIds[index]][0], 33, 81 + 24 * (index % 5),
                                    20);
                            // The state label index is 4 + state / 3 with integer division. States
                            // 0 to 2 map to label 4, and states 3 to 5 map to label 5.
                            graphics.drawString(page[76][4 + TaskData.sideTaskStates[TaskData.sideTaskIds[index]] / 3],
                                    156, 81 + 24 * (index % 5), 20);
                            if (index == cursor) {
                                drawWrappedText(graphics, page[63 + TaskData.sideTaskIds[index]][1], 22, 245, 11, 20);
                            }
                            // Only for a selected side task in state 1, and only for ids 0, 1, 4,
                            // 7 and 12, a progress line is drawn centered at x 120 (anchor 17). It
                            // shows label 167, one Battle.killCounts entry (indexes 0 to 4 in that
                            // order), and a fixed suffix.
                            if (index == cursor && TaskData.sideTaskStates[TaskData.sideTaskIds[cursor]] == 1) {
                                switch (TaskData.sideTaskIds[cursor]) {
                                    case 0:
                                        drawWrappedText(graphics,
                                                new StringBuffer().append(page[76][167]).append(Battle.killCounts[0])
                                                .append("\u4e2a \u5431\u7259\u72d7").toString(), 120, 211, 11, 17);
                                        break;
                                    case 1:
                                        drawWrappedText(graphics,
                                                new StringBuffer().append(page[76][167]).append(Battle.killCounts[1])
                                                .append("\u4e2a \u5f3a\u76d7").toString(), 120, 211, 11, 17);
                                        break;
                                    case 4:
                                        drawWrappedText(graphics,
                                                new StringBuffer().append(page[76][167]).append(Battle.killCounts[2])
                                                .append("\u4e2a \u5c71 \u8d3c").toString(), 120, 211, 11, 17);
                                        break;
                                    case 7:
                                        drawWrappedText(graphics,
                                                new StringBuffer().append(page[76][167]).append(Battle.killCounts[3])
                                                .append("\u4e2a \u7099\u9762\u9b3c\u5a03").toString(), 120, 211, 11, 17);
                                        break;
                                    case 12:
                                        drawWrappedText(graphics,
                                                new StringBuffer().append(page[76][167]).append(Battle.killCounts[4])
                                                .append("\u4e2a \u6c8c\u571f\u9f9f").toString(), 120, 211, 11, 17);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Mode 1 soft keys are used here. The party list, goods tab 0 and the equipment screen use
        // mode 2.
        drawSoftKeys(graphics, 1);
    }

    /**
     * Switches between the party list and the status detail using statusPage, with the same
     * Graphics passed through.
     */
    private void drawStatusMenu(Graphics graphics) {
        if (statusPage == 0) {
            drawPartyList(graphics);
        } else {
            drawStatusDetail(graphics);
        }
    }

    /**
     * Draws one member's stats, with the member chosen by partyOrder[tabIndex]. The background's
     * left half sits at (240 - 2w) >> 1, which is 120 - w because shift binds looser than
     * subtraction. With w = 100 that is x 20, and the mirrored half starts at x 120.
     */
    public void drawStatusDetail(Graphics graphics) {
        graphics.drawImage(Assets.images[0], 0, 0, 20);
        graphics.drawRegion(Assets.images[0], 0, 0, Assets.images[0].getWidth(), Assets.images[0].getHeight(), 2,
                Assets.images[0].getWidth(), 0, 20);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(Assets.images[7], 240 - 2 * Assets.images[7].getWidth() >> 1, 40, 20);
        graphics.drawRegion(Assets.images[7], 0, 0, Assets.images[7].getWidth(), Assets.images[7].getHeight(), 2, 120,
                40, 20);
        graphics.drawImage(Assets.images[10], 240 - 2 * Assets.images[7].getWidth() >> 1,
                31 + Assets.images[7].getHeight(), 20);
        graphics.drawImage(Assets.images[6], 120, 43, 17);
        drawRowLines(graphics, 33, 103, 170, 24, 7);
        byte member = partyOrder[tabIndex];
        // Attack is base plus bonus plus the equipment value, defense is built the same way, and
        // agility adds only the equipment value. Rows 1 to 4 pair with maxStats by row - 1: hp,
        // mp, sp, then exp.
        int[] stats = {partyMembers[member].level, partyMembers[member].hp, partyMembers[member].mp,
                partyMembers[member].sp, partyMembers[member].exp,
                partyMembers[member].baseAttack + partyMembers[member].attackBonus + partyMembers[member].equipAttack(),
                partyMembers[member].baseDefense + partyMembers[member].defenseBonus
                        + partyMembers[member].equipDefense(),
                partyMembers[member].baseAgility + partyMembers[member].equipAgility(), partyMembers[member].luck};
        int[] maxStats = {partyMembers[member].maxHp, partyMembers[member].maxMp, partyMembers[member].maxSp,
                partyMembers[member].maxExp};
        int tabWidth = 72;
        graphics.setClip(0, 0, 240, 320);
        // Tab x positions come from the member id, 24 + id * 72, not from the loop position. The
        // highlighted tab is the one whose index equals tabIndex.
        for (int tab = 0; tab < partyOrder.length; tab++) {
            if (tabIndex == tab) {
                Assets.drawText(graphics, page[76][16 + partyOrder[tabIndex]], 24 + partyOrder[tabIndex] * tabWidth,
                        8, 20, 9109479, 0);
            } else {
                Assets.drawText(graphics, page[76][16 + partyOrder[tab]], 24 + partyOrder[tab] * tabWidth, 8, 20,
                        16739179, 0);
            }
        }
        // The frame halves of image 4 are placed from the selected member's id: 16 + 72 * id on
        // the left and 80 + 72 * id on the right.
        Assets.drawImageRegion(graphics, 0, 0, Assets.images[4].getWidth() >> 1, Assets.images[4].getHeight(),
                16 + tabWidth * partyOrder[tabIndex], 12, Assets.images[4]);
        Assets.drawImageRegion(graphics, Assets.images[4].getWidth() >> 1, 0, Assets.images[4].getWidth() >> 1,
                Assets.images[4].getHeight(), 80 + tabWidth * partyOrder[tabIndex], 12, Assets.images[4]);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(16160285);
        Assets.drawText(graphics, page[76][168], 45, 45, 20, 16160285, 0);
        Assets.drawText(graphics, page[76][169], 150, 45, 20, 16160285, 0);
        graphics.setColor(14075852);
        // Eight rows are drawn at y 80 + 24 * row, each with its label at page[76][56 + row] and
        // its value at x 150. For example, row 2 draws "mp / maxMp" at y 128.
        for (int row = 0; row < 8; row++) {
            // rows 1 to 4 show current / maximum values
            if (row > 0 && row <= 4) {
                drawWrappedText(graphics, new StringBuffer().append(stats[row]).append(" / ")
                        .append(maxStats[row - 1]).toString(), 150, 80 + row * 24, 11, 20);
            } else {
                drawWrappedText(graphics, new StringBuffer().append(stats[row]).append("").toString(), 150,
                        80 + row * 24, 11, 20);
            }
            Assets.drawText(graphics, page[76][56 + row], 45, 80 + 24 * row, 20, 16772794, 0);
        }
        drawSoftKeys(graphics, 1);
    }

    /**
     * Draws the party list. For each entry in partyOrder it draws image 9 at y 55 + id * 50
     * (skipped when the loop index is 3) and the member name at y 60 + id * 45. It then adds a
     * header, a frame and the current money.
     */
    void drawPartyList(Graphics graphics) {
        graphics.drawImage(Assets.images[0], 0, 0, 20);
        graphics.drawRegion(Assets.images[0], 0, 0, Assets.images[0].getWidth(), Assets.images[0].getHeight(), 2,
                Assets.images[0].getWidth(), 0, 20);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(Assets.images[7], 240 - 2 * Assets.images[7].getWidth() >> 1, 45, 20);
        graphics.drawRegion(Assets.images[7], 0, 0, Assets.images[7].getWidth(), Assets.images[7].getHeight(), 2, 120,
                45, 20);
        graphics.drawImage(Assets.images[11], 240 - 2 * Assets.images[7].getWidth() >> 1,
                36 + Assets.images[7].getHeight(), 20);
        graphics.drawImage(Assets.images[8], 240 - 2 * Assets.images[8].getWidth() >> 1, 240, 20);
        graphics.drawRegion(Assets.images[8], 0, 0, Assets.images[8].getWidth(), Assets.images[8].getHeight(), 2, 120,
                240, 20);
        for (int index = 0; index < partyOrder.length; index++) {
            if (index != 3) {
                Assets assets = MainCanvas.assets;
                Assets.drawImageRegion(graphics, 0, 0, Assets.images[9].getWidth(), Assets.images[9].getHeight(), 105,
                        55 + partyOrder[index] * 50, Assets.images[9]);
            }
            // The selected entry's color components come from three Assets.randomBetween calls on
            // every draw, with ranges 0 to 100, 50 to 150 and 100 to 200.
            if (tabIndex == index) {
                graphics.setColor(Assets.randomBetween(0, 100), Assets.randomBetween(50, 150),
                        Assets.randomBetween(100, 200));
            } else {
                graphics.setColor(9731168);
            }
            graphics.setClip(0, 0, 240, 320);
            graphics.drawString(page[76][16 + partyOrder[index]], 22, 60 + partyOrder[index] * 45, 20);
            drawMarker(graphics, 91, 76);
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.drawString(page[76][76], 24, 8, 20);
        Assets.drawImageRegion(graphics, 0, 0, Assets.images[4].getWidth() >> 1, Assets.images[4].getHeight(), 16, 14,
                Assets.images[4]);
        Assets.drawImageRegion(graphics, Assets.images[4].getWidth() >> 1, 0, Assets.images[4].getWidth() >> 1,
                Assets.images[4].getHeight(), 60, 14, Assets.images[4]);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(16160285);
        Assets assets = MainCanvas.assets;
        // Money is drawn as a plain decimal string beside image 1 at the bottom of the screen.
        graphics.drawImage(Assets.images[1], 100, 299, 20);
        graphics.setColor(16432959);
        graphics.drawString(new StringBuffer().append("").append(Assets.money).toString(), 125, 294, 20);
        drawSoftKeys(graphics, 2);
    }

    /**
     * Draws the two-option box at y 120. Image 12 spans 120 - w to 120 and its mirror spans 120 to
     * 120 + w.
     */
    private void drawConfirm(Graphics graphics) {
        Image image = Assets.images[12];
        Assets assets = MainCanvas.assets;
        graphics.drawImage(image, (240 >> 1) - Assets.images[12].getWidth(), 120, 20);
        Image mirrored = Assets.images[12];
        int width = Assets.images[12].getWidth();
        int height = Assets.images[12].getHeight();
        Assets assets1 = MainCanvas.assets;
        graphics.drawRegion(mirrored, 0, 0, width, height, 2, 240 >> 1, 120, 20);
        Assets assets2 = MainCanvas.assets;
        Assets assets3 = MainCanvas.assets;
        graphics.setClip(0, 0, 240, 320);
        // Option labels come from page[76][76 - 2 * option], so option 0 uses label 76 and option
        // 1 uses label 74. Each label sits at x 120 - w + 30 + 50 * option. The selected one is
        // drawn in white and the other in the dim color.
        for (int option = 0; option < 2; option++) {
            if (option == confirmIndex) {
                String label = page[76][76 - confirmIndex * 2];
                Assets assets4 = MainCanvas.assets;
                Assets.drawText(graphics, label, (240 >> 1) - Assets.images[12].getWidth() + 30 + 50 * confirmIndex,
                        135, 20, 16777215, 0);
            } else {
                String label = page[76][76 - option * 2];
                Assets assets4 = MainCanvas.assets;
                Assets.drawText(graphics, label, (240 >> 1) - Assets.images[12].getWidth() + 30 + 50 * option, 135,
                        20, 9730398, 0);
            }
        }
    }

    // Draws a double separator line under each of the given rows.
    static void drawRowLines(Graphics graphics, int x, int y, int width, int rowHeight, int rows) {
        // Each row gets two adjacent one-pixel lines at y + row * rowHeight - 1 and y + row *
        // rowHeight. With y 103, height 25 and 5 rows, the pairs are at 102/103, 127/128, 152/153,
        // 177/178 and 202/203.
        for (int row = 0; row < rows; row++) {
            graphics.setColor(7885148);
            graphics.drawLine(x, y + row * rowHeight - 1, x + width, y + row * rowHeight - 1);
            graphics.drawLine(x, y + row * rowHeight, x + width, y + row * rowHeight);
        }
    }

    /**
     * Draws the goods screen with three tabs labelled page[76][71 + tab] at x 24 + 72 * tab. The
     * whole body runs inside a catch that prints the exception. A failed lookup, such as a null
     * page, therefore leaves a partly drawn frame instead of ending the paint.
     */
    private void drawGameMenuGoods(Graphics graphics) {
        try {
            graphics.setClip(0, 0, 240, 320);
            drawPage(graphics);
            drawRowLines(graphics, 33, 103, 170, 25, 5);
            graphics.setClip(0, 0, 240, 320);
            for (int tab = 0; tab < 3; tab++) {
                if (tabIndex == tab) {
                    Assets.drawText(graphics, page[76][71 + tabIndex], 24 + tabIndex * 72, 9, 20, 9109479, 0);
                } else {
                    Assets.drawText(graphics, page[76][71 + tab], 24 + tab * 72, 9, 20, 16739179, 0);
                }
            }
            Assets.drawImageRegion(graphics, 0, 0, Assets.images[4].getWidth() >> 1, Assets.images[4].getHeight(),
                    16 + 72 * tabIndex, 14, Assets.images[4]);
            Assets.drawImageRegion(graphics, Assets.images[4].getWidth() >> 1, 0, Assets.images[4].getWidth() >> 1,
                    Assets.images[4].getHeight(), 65 + 72 * tabIndex, 14, Assets.images[4]);
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(16160285);
            for (int column = 0; column < 2; column++) {
                Assets.drawText(graphics, page[76][77 + column], 50 + 100 * column, 50, 20, 16160285, 0);
            }
            switch (tabIndex) {
                case 0:
                    // Tab 0 lists goods from PlayerData.goodsIds into actorsC. typeOffset is set
                    // to 0 before the list is drawn, while tab 2 sets it to 8.
                    Inventory.typeOffset = 0;
                    if (PlayerData.goodsCount > 0) {
                        for (int row = 0; row < 6; row++) {
                            if (row == cursor % 6) {
                                graphics.setColor(16777215);
                            } else {
                                graphics.setColor(4162576);
                            }
                            drawItemList(graphics, true, cursor, itemCursor, actorsC, PlayerData.goodsIds,
                                    PlayerData.goodsCount);
                        }
                    } else {
                        drawItemList(graphics, false, cursor, itemCursor, actorsC, PlayerData.goodsIds,
                                PlayerData.goodsCount);
                    }
                    drawSoftKeys(graphics, 2);
                    // scroll arrows above and below the list
                    if (itemCursor > 4) {
                        Assets.drawImageRegion(graphics, 0, 0, Assets.images[4].getWidth(),
                                Assets.images[4].getHeight() >> 1, 116, 75, Assets.images[4]);
                    }
                    if (PlayerData.goodsCount - 1 > 4 && PlayerData.goodsCount - 1 != itemCursor) {
                        Assets.drawImageRegion(graphics, 0, Assets.images[4].getHeight() >> 1,
                                Assets.images[4].getWidth(), Assets.images[4].getHeight() >> 1, 116, 225,
                                Assets.images[4]);
                    }
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(16160285);
                    break;
                case 1:
                    if (pageList != null) {
                        // In paged mode the highlighted row is cursor % 6 and reads
                        // ownedIds[cursor]. Every other row reads ownedIds[row + 6 * pageIndex].
                        // For example, cursor 8 and pageIndex 1 highlight row 2, which is
                        // ownedIds[8], and row 0 shows ownedIds[6].
                        for (int row = 0; row < pageList.length; row++) {
                            int selectedRow = cursor % 6;
                            if (row == selectedRow) {
                                graphics.setColor(16777215);
                                graphics.drawString(page[actors2[ownedIds[cursor]].category()][actors2[ownedIds[cursor]]
                                        .index()], 48, selectedRow * 24 + 82, 20);
                                graphics.drawString(new StringBuffer().append("*       ")
                                        .append(actors2[ownedIds[cursor]].count).toString(), 138,
                                        selectedRow * 24 + 82, 20);
                                // Only the highlighted entry's description is drawn, at y 250,
                                // from the description row 9 + category.
                                drawWrappedText(graphics, page[9 + actors2[ownedIds[cursor]].category()][actors2[ownedIds[cursor]]
                                        .index()], 30, 250, 11, 20);
                            } else {
                                graphics.setColor(9600354);
                                graphics.drawString(page[actors2[ownedIds[row + 6 * pageIndex]].category()][actors2[ownedIds[row
                                        + 6 * pageIndex]].index()], 48, row * 24 + 82, 20);
                                graphics.drawString(new StringBuffer().append("*       ")
                                        .append(actors2[ownedIds[row + 6 * pageIndex]].count).toString(), 138,
                                        row * 24 + 82, 20);
                            }
                        }
                    } else {
                        int rows;
                        // Without paging, at most the first six owned entries are drawn. The
                        // description always comes from ownedIds[0], at y 260, and is redrawn once
                        // per row.
                        if (ownedIds.length > 6) {
                            rows = 6;
                        } else {
                            rows = ownedIds.length;
                        }
                        for (int row = 0; row < rows; row++) {
                            if (row == cursor) {
                                graphics.setColor(16777215);
                            } else {
                                graphics.setColor(9600354);
                            }
                            graphics.drawString(page[actors2[ownedIds[row]].category()][actors2[ownedIds[row]].index()],
                                    48, row * 24 + 82, 20);
                            graphics.drawString(new StringBuffer().append("*       ")
                                    .append(actors2[ownedIds[row]].count).toString(), 138, row * 24 + 82, 20);
                            drawWrappedText(graphics, page[9 + actors2[ownedIds[0]].category()][actors2[ownedIds[0]]
                                    .index()], 30, 260, 11, 20);
                        }
                    }
                    drawSoftKeys(graphics, 1);
                    break;
                case 2:
                    // The equipment tab lists PlayerData.equipIds into actorsB, with typeOffset
                    // set to 8 first.
                    Inventory.typeOffset = 8;
                    drawItemList(graphics, true, cursor, itemCursor, actorsB, PlayerData.equipIds,
                            PlayerData.equipCount);
                    drawSoftKeys(graphics, 1);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(" drawGameMenuGoods er: ").append(ex).toString());
        }
    }

    /**
     * Draws the shared menu background used by the task and goods screens. It consists of mirrored
     * image 0 halves across the screen, mirrored image 7 halves at y 45 with image 11 below them,
     * mirrored image 8 halves at y 240, and image 6 centered at x 120, y 48.
     */
    static void drawPage(Graphics graphics) {
        graphics.drawImage(Assets.images[0], 0, 0, 20);
        graphics.drawRegion(Assets.images[0], 0, 0, Assets.images[0].getWidth(), Assets.images[0].getHeight(), 2,
                Assets.images[0].getWidth(), 0, 20);
        graphics.drawImage(Assets.images[7], 240 - 2 * Assets.images[7].getWidth() >> 1, 45, 20);
        graphics.drawRegion(Assets.images[7], 0, 0, Assets.images[7].getWidth(), Assets.images[7].getHeight(), 2, 120,
                45, 20);
        graphics.drawImage(Assets.images[11], 240 - 2 * Assets.images[7].getWidth() >> 1,
                36 + Assets.images[7].getHeight(), 20);
        graphics.drawImage(Assets.images[8], 240 - 2 * Assets.images[8].getWidth() >> 1, 240, 20);
        graphics.drawRegion(Assets.images[8], 0, 0, Assets.images[8].getWidth(), Assets.images[8].getHeight(), 2, 120,
                240, 20);
        graphics.drawImage(Assets.images[6], 120, 48, 17);
    }

    /**
     * Draws the equipment screen for the member at partyOrder[memberIndex]. It builds the same
     * background as drawPage without image 6, then adds member tabs and four slots spaced 40
     * pixels apart from y 77.
     */
    void drawEquipMenu(Graphics graphics) {
        graphics.drawImage(Assets.images[0], 0, 0, 20);
        graphics.drawRegion(Assets.images[0], 0, 0, Assets.images[0].getWidth(), Assets.images[0].getHeight(), 2,
                Assets.images[0].getWidth(), 0, 20);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(Assets.images[7], 240 - 2 * Assets.images[7].getWidth() >> 1, 45, 20);
        graphics.drawRegion(Assets.images[7], 0, 0, Assets.images[7].getWidth(), Assets.images[7].getHeight(), 2, 120,
                45, 20);
        graphics.drawImage(Assets.images[11], 240 - 2 * Assets.images[7].getWidth() >> 1,
                36 + Assets.images[7].getHeight(), 20);
        graphics.drawImage(Assets.images[8], 240 - 2 * Assets.images[8].getWidth() >> 1, 240, 20);
        graphics.drawRegion(Assets.images[8], 0, 0, Assets.images[8].getWidth(), Assets.images[8].getHeight(), 2, 120,
                240, 20);
        drawSoftKeys(graphics, 2);
        for (int tab = 0; tab < partyOrder.length; tab++) {
            if (memberIndex == tab) {
                Assets.drawText(graphics, page[76][16 + partyOrder[memberIndex]], 24 + partyOrder[memberIndex] * 72,
                        10, 20, 9109479, 0);
            } else {
                Assets.drawText(graphics, page[76][16 + partyOrder[tab]], 24 + partyOrder[tab] * 72, 10, 20,
                        16739179, 0);
            }
        }
        Assets.drawImageRegion(graphics, 0, 0, Assets.images[4].getWidth() >> 1, Assets.images[4].getHeight(),
                16 + 72 * partyOrder[memberIndex], 13, Assets.images[4]);
        Assets.drawImageRegion(graphics, Assets.images[4].getWidth() >> 1, 0, Assets.images[4].getWidth() >> 1,
                Assets.images[4].getHeight(), 80 + 72 * partyOrder[memberIndex], 13, Assets.images[4]);
        Assets assets = MainCanvas.assets;
        Assets assets1 = MainCanvas.assets;
        graphics.setClip(0, 0, 240, 320);
        // Slot names at page[76][19 + slot] are centered at x 49 (anchor 17). The description is
        // drawn only for the selected slot, and only when that slot holds an item.
        for (int slot = 0; slot < 4; slot++) {
            if (slot == slotIndex) {
                Assets.drawText(graphics, page[76][19 + slotIndex], 49, 77 + 40 * slotIndex, 17, 9109479, 0);
            } else {
                Assets.drawText(graphics, page[76][19 + slot], 49, 77 + 40 * slot, 17, 16739179, 0);
            }
            // PlayerData.equipBar[member][slot] holds an actors2 index, or -1 when the slot is
            // empty.
            if (PlayerData.equipBar[partyOrder[memberIndex]][slotIndex] != -1 && slotIndex == slot) {
                Hero item = actors2[PlayerData.equipBar[partyOrder[memberIndex]][slotIndex]];
                drawWrappedText(graphics, page[9 + item.category()][item.index()], 22, 245, 11, 20);
            }
        }
        // Each slot's right column shows either the empty-slot label page[76][170] or the item
        // name from page[category][index], drawn with drawColorText at x 140.
        for (int slot = 0; slot < PlayerData.equipBar[partyOrder[memberIndex]].length; slot++) {
            // -1 marks an empty slot
            if (PlayerData.equipBar[partyOrder[memberIndex]][slot] == -1) {
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(16711680);
                graphics.drawString(page[76][170], 140, 77 + 40 * slot, 20);
            } else {
                Hero item = actors2[PlayerData.equipBar[partyOrder[memberIndex]][slot]];
                drawColorText(graphics, page[item.category()][item.index()], 140, 77 + 40 * slot, 16711680, 20);
            }
        }
        Assets assets2 = MainCanvas.assets;
        Assets assets3 = MainCanvas.assets;
        // The clip and color are left reset for whatever draws after this screen.
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(9730398);
    }
}
