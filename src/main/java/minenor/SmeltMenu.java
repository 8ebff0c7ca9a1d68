/*
 * Drives two static menu pages that share one result state: an upgrade page listing owned
 * GameCanvas.actors2 items of category above 4, and a crafting page over the first nine
 * recipeTable rows. An open method fills slotTable, sizes the visible five-row window and loads
 * the smelt image; the key handlers then move the cursor, check and consume materials in
 * GameCanvas.actorsB and set DONE, FAILED or NO_MATERIALS, which the draw methods show as a box
 * until the next nonzero key returns to IDLE. Key 1 moves up, 2 down, 16 or 4096 confirms, and
 * 8192 leaves by setting GameCanvas.gameState to 0.
 */
package minenor;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Every member is static, so the two pages share state, visibleSlots and slotTable; opening one
 * page rebuilds what the other left.
 */
public class SmeltMenu implements Constants {
    //页面状态
    private static int state;
    /**
     * state starts at IDLE as the int default; the key handlers set DONE, FAILED or NO_MATERIALS
     * after a confirm, and any nonzero key while one of these shows returns to IDLE without acting
     * on that key.
     */
    private static final int IDLE = 0;
    //装备已达最高阶
    private static final int NO_MATERIALS = 1;
    private static final int NOT_ENOUGH = 2;
    //打造/制作成功
    private static final int DONE = 3;
    //材料不足
    private static final int FAILED = 4;


    /**
     * Face 0, style 0 and size 8 are the MIDP system face, plain style and small size.
     */
    public static  final Font font = Font.getFont(0, 0, 8);
    /**
     * Pixel width of the single sample character in font.
     */
    public static final int symbolWidth = font.stringWidth("\u534b");
    //当前指针位置
    public static int weaponCursor;
    //制作指针位置
    public static int recipeCursor;
    public static int scratch;
    /**
     * cacheA to cacheC are only cleared, in releaseImages.
     */
    static byte[] cacheA = null;
    static byte[] cacheB = null;
    static byte[] cacheC = null;
    static short[][] shortTable = (short[][])null;
    //当前页可见的槽位
    static byte[] visibleSlots;
    /**
     * Kept equal to slotTable[0][40] by the collect methods; the down key uses it as the bound for
     * the last cursor position.
     */
    static byte weaponCount = 0;
    //
    static Image smeltImage;

    //用于存放物品，[0][40]存放数量
    static byte[][] slotTable = new byte[3][41];
    //制作页码
    static int recipePage = 0;

    //前9项：成品id、材料1、材料2
    //其余：材料id、所需数量
    static byte[][] recipeTable = new byte[][]{
            {0, 3, 3},
            {1, 3, 4},
            {2, 3, 6},
            {3, 6, 6},
            {4, 6, 7},
            {5, 4, 5},
            {6, 7, 8},
            {7, 4, 7},
            {8, 5, 8},
            {0, 1},
            {0, 2},
            {0, 3},
            {1, 1},
            {1, 2},
            {1, 3},
            {2, 1},
            {2, 2},
            {2, 3},
            {2, 4},
            {2, 5}, };

    /**
     * Items are collected first because rebuildWeaponWindow sizes the window from the count they
     * leave in slotTable[0][40]. state is left unchanged.
     */
    static void openWeaponPage() {
        collectWeapons();

        weaponCursor = 0;


        rebuildWeaponWindow(0, 5);

        loadSmeltImage();
    }


    static void openRecipePage() {
        // The crafting page draws from recipeTable, but the first window is still sized by
        // rebuildWeaponWindow from the actorsB count, up to 5 rows, until the first cursor key
        // calls rebuildRecipeWindow.
        collectAllItems();
        //指针指向制作第一个
        recipeCursor = 0;
        recipePage = 0;

        rebuildWeaponWindow(0, 5);
        loadSmeltImage();
    }

    static void loadSmeltImage() {
        try {
            if (smeltImage == null) {
                // Loaded once and kept until releaseImages; a failed load is only printed and
                // leaves the image null.
                smeltImage = Image.createImage("/res/gamemenu/smelt.png");
            }
        } catch (Exception er) {
            System.out.println(" init smelt er:" + er);
        }
    }

    static void collectWeapons() {
        try {
            weaponCount = 0;
            // A fresh table per call keeps earlier entries from lingering. Entries go into
            // positions 0 to 39 as byte indices of actors2, and position 40 holds the running
            // count.
            slotTable = new byte[3][41];

            for (int i = 0; i < GameCanvas.actors2.length; i++) {
                if ((GameCanvas.actors2[i].isOwned() == true) && (GameCanvas.actors2[i].getCategory() > 4)) {//已拥有且种类大于4
                    slotTable[0][weaponCount] = (byte) i;
                    weaponCount++;
                    // The count is written on every match, so it is current even if a later index
                    // throws.
                    slotTable[0][40] = weaponCount;
                }
            }
        } catch (Exception er) {
            System.out.println(" sift weapon er : " + er);
        }
    }

    static void collectAllItems() {
        try {
            weaponCount = 0;
            slotTable = new byte[3][41];
            for (int i = 0; i < GameCanvas.actorsB.length; i++) {
                // Lists every actorsB index with no ownership check.
                slotTable[0][weaponCount] = (byte) i;
                weaponCount++;
                slotTable[0][40] = weaponCount;
            }
        } catch (Exception er) {
            System.out.println(" sift weapon er : " + er);
        }
    }

    //打造按键操作
    static void handleWeaponKey(int key) {
        switch (state) {
            case IDLE: {
                //按键上
                if (key == 1) {
                    // Clamps at the top, then rebuilds the window for the page that now holds the
                    // cursor.
                    weaponCursor = (weaponCursor == 0) ? 0 : --weaponCursor;
                    rebuildWeaponWindow(weaponCursor, 5);
                }
                //按下键
                if (key == 2 && weaponCount > 0) {
                    // Clamps at the last entry; the weaponCount guard keeps an empty list from
                    // moving the cursor at all.
                    weaponCursor = (weaponCursor == (weaponCount - 1)) ? (weaponCount - 1) : ++weaponCursor;
                    rebuildWeaponWindow(weaponCursor, 5);
                }
                if (key == 16 || key == 4096) {
                    if (slotTable[0][40] > 0) {
                        // weaponCursor % 5 is the row within the current window: cursor 7 is row 2
                        // of page 1, which holds slotTable[0][7].
                        Item weapon = GameCanvas.actors2[visibleSlots[(int) (weaponCursor % 5)]];
                        // A maxed item switches to game state 21 and sets no result state.
                        if (weapon.isMaxed())
                            GameCanvas.gameState = 21;
                        else if (weapon.getTier() < 3) {

                            byte mat = 0, need = 0;
                            // i divides the current value to get the bonus: one fifth at tier 0,
                            // one third at tier 1, one half at tier 2, so a value of 90 at tier 1
                            // becomes 90 + 30 = 120.
                            int i = 5;
                            switch (weapon.getTier()) {
                                case 0:
                                    // Each tier's recipeIndex method selects a recipeTable row
                                    // whose two entries are the material index into actorsB and
                                    // the units required.
                                    mat = recipeTable[weapon.recipeIndexA()][0];
                                    need = recipeTable[weapon.recipeIndexA()][1];
                                    break;
                                case 1:
                                    i = 3;
                                    mat = recipeTable[weapon.recipeIndexB()][0];
                                    need = recipeTable[weapon.recipeIndexB()][1];
                                    break;
                                case 2:
                                    i = 2;
                                    mat = recipeTable[weapon.recipeIndexC()][0];
                                    need = recipeTable[weapon.recipeIndexC()][1];
                                    break;
                            }
                            //判断材料是否足够
                            if ((GameCanvas.actorsB[mat].isOwned()) && (GameCanvas.actorsB[mat].count >= need)) {
                                // Below rank 5 the lead member's rank is set from the table at
                                // rank - 1, so rank 1 becomes 5 and rank 2 becomes 7; rank must be
                                // at least 1 here.
                                if (GameCanvas.partyMembers[0].rank < 5) {
                                    byte[] ranks = {5, 7, 8, 9, 12};
                                    GameCanvas.partyMembers[0].setRank(ranks[GameCanvas.partyMembers[0].rank - 1]);
                                }

                                //升级
                                weapon.upgrade();
                                weapon.setValue(weapon.getValue() + (weapon.getValue() / i));
                                //扣除材料
                                for (int num = 0; num < need; num++) {
                                    // Inventory.removeItem is called once per required unit,
                                    // addressed by the material's slot.
                                    Inventory.removeItem(GameCanvas.actorsB, Inventory.slotMap, GameCanvas.actorsB[mat].slot, 0, 0);
                                }

                                state = DONE;

                            } else
                                state = FAILED;
                        } else
                            state = NO_MATERIALS;

                    }
                }


                // Leaving resets neither the cursor nor the window; openWeaponPage does that on
                // the next open.
                if (key == 8192)//取消
                    GameCanvas.gameState = 0;

                break;
            }


            // The dismissing key is consumed and not treated as a cursor or confirm press.
            case NO_MATERIALS:
                if (key != 0)
                    state = IDLE;
                break;
            case DONE:
            case FAILED:
                if (key != 0)
                    state = IDLE;
                break;
        }
    }

    //制作按键操作
    static void handleRecipeKey(int key) {
        switch (state) {
            case IDLE: {
                if (key == 1) {
                    // rebuildRecipeWindow also recomputes recipePage from the new cursor.
                    recipeCursor = (recipeCursor == 0) ? 0 : --recipeCursor;
                    rebuildRecipeWindow(recipeCursor, 5);
                }//上指针
                if (key == 2) {
                    // Clamps at 8 because only rows 0 to 8 of recipeTable are crafting recipes.
                    recipeCursor = (recipeCursor == 8) ? 8 : ++recipeCursor;
                    rebuildRecipeWindow(recipeCursor, 5);
                }//下
                if ((key == 16) || (key == 4096)) {


                    // Columns 1 and 2 of a crafting row are the two material indices into actorsB;
                    // column 0 indexes Assets.recipeResults.
                    byte recipe1 = recipeTable[recipeCursor][1];
                    byte recipe2 = recipeTable[recipeCursor][2];

                    // Using one material twice needs at least 2 units; otherwise FAILED is set
                    // before anything is taken.
                    if ((recipe1 == recipe2)) {
                        if ((GameCanvas.actorsB[recipe1].count < 2)) {
                            state = FAILED;
                            return;
                        }
                    }
                    //判断是否拥有
                    if ((GameCanvas.actorsB[recipe1].isOwned()) && (GameCanvas.actorsB[recipe2].isOwned())) {
                        //获得成品
                        boolean itemAwarded = Inventory.tryAddItem(Assets.recipeResults[recipeTable[recipeCursor][0]]);
                        // If the product cannot be added, FAILED is set before any material is
                        // taken.
                        if (!itemAwarded) {
                            state = FAILED;
                            return;
                        }
                        //两种材料各扣除1个
                        GameCanvas.actorsB[recipe1].count--;
                        // With the same material in both columns this takes 2 units from it.
                        GameCanvas.actorsB[recipe2].count--;
                        //判断数量
                        if (GameCanvas.actorsB[recipe1].count == 0) {
                            // A material that runs out has its inventory slot freed and is marked
                            // unowned.
                            int slot = GameCanvas.actorsB[recipe1].slot;
                            Inventory.slotMap[slot] = -1;
                            GameCanvas.actorsB[recipe1].setOwned(false);
                        }
                        if (GameCanvas.actorsB[recipe2].count == 0) {
                            int slot = GameCanvas.actorsB[recipe2].slot;
                            Inventory.slotMap[slot] = -1;
                            GameCanvas.actorsB[recipe2].setOwned(false);
                        }
                        // The guard and the table index use rank, but the value goes to
                        // setSkillRank: rank 1 gives 2, rank 4 gives 3.
                        if (GameCanvas.partyMembers[2].rank < 9) {
                            byte[] ranks = {2, 3, 3, 3, 4, 5, 5, 6, 7};
                            GameCanvas.partyMembers[2].setSkillRank(ranks[GameCanvas.partyMembers[2].rank - 1]);
                        }
                        // DONE is set only when tryAddItem returned true; otherwise FAILED was
                        // set above before any material was taken.
                        if (itemAwarded) {

                            state = DONE;
                        }
                    } else {
                        state = FAILED;
                    }
                }
                if (key == 8192) {//取消制作
                    // Cancelling resets the crafting cursor and page, unlike the upgrade page's
                    // cancel.
                    recipeCursor = 0;
                    recipePage = 0;
                    GameCanvas.gameState = 0;
                }
                break;
            }


            case DONE:
            case FAILED: {
                if (key != 0)
                    state = IDLE;

                break;
            }
        }

    }

    static void onHide() {
    }


    static void tick() {
        switch (state) {
            default:
                return;
        }

    }

    static void drawFinishedBanner(Graphics g) {

        // Draws image 12 ending at x = 120 and a mirrored copy starting there, forming a banner
        // centred on the screen under the centred text.
        g.drawImage(Assets.images[12], 120 - Assets.images[12].getWidth(), 120, Graphics.LEFT | Graphics.TOP);
        g.drawRegion(Assets.images[12], 0, 0, Assets.images[12].getWidth(), Assets.images[12].getHeight(), Sprite.TRANS_MIRROR, 120, 120, Graphics.LEFT | Graphics.TOP);
        g.setColor(0xffff);
        g.drawString(GameCanvas.textTable[76][199], 120, 135, Graphics.HCENTER | Graphics.TOP);
    }

    //打造主界面
    static void drawWeaponPage(Graphics g) {
        drawBackground(g);
        //打造页头部信息
        drawHeaderStats(g);

        drawWeaponList(g);
        // Drawn after the list so the result box sits on top of it.
        switch (state) {


            case NO_MATERIALS:
                GameCanvas.drawBorderBox(g, 18, 98, 200, 26);
                g.setColor(0xffff);
                g.drawString(GameCanvas.textTable[76][202], 130, 103, Graphics.HCENTER | Graphics.TOP);
                break;
            //打造完成
            case DONE:
                GameCanvas.drawBorderBox(g, 80, 98, 80, 26);
                g.setColor(0xffff);
                g.drawString(GameCanvas.textTable[76][200], 120, 103, Graphics.HCENTER | Graphics.TOP);
                break;
            //失败
            case FAILED:
                GameCanvas.drawBorderBox(g, 80, 98, 80, 26);
                g.setColor(0xffff);
                g.drawString(GameCanvas.textTable[76][201], 130, 103, Graphics.HCENTER | Graphics.TOP);
                break;
        }
    }

    //制作主界面
    static void drawRecipePage(Graphics g) {
        drawBackground(g);
        drawRecipeHeader(g);
        drawRecipeDetails(g);

        switch (state) {
            case DONE:
                GameCanvas.drawBorderBox(g, 80, 98, 80, 26);
                g.setColor(0xffff);
                g.drawString(GameCanvas.textTable[76][203], 120, 103, Graphics.HCENTER | Graphics.TOP);
                break;
            case FAILED:
                GameCanvas.drawBorderBox(g, 80, 98, 80, 26);
                g.setColor(0xffff);
                g.drawString(GameCanvas.textTable[76][201], 120, 103, Graphics.HCENTER | Graphics.TOP);
                break;
        }
    }

    /**
     * A black copy one pixel down and right is drawn first, then the text in color over it, giving
     * a drop shadow.
     */
    public static void drawOutlinedString
            (Graphics g, String text,
             int x, int y, int color,
             int anchor) {
        g.setColor(0x0);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    //绘制背景
    private static void drawBackground(Graphics g) {
        // The clip is reset to the full 240x320 screen so earlier clipping does not cut off the
        // background.
        g.setClip(0, 0, 240, 320);
        //菜单背景
        g.drawImage(Assets.images[0], 0, 0, Graphics.LEFT | Graphics.TOP);
        g.drawRegion(Assets.images[0], 0, 0, Assets.images[0].getWidth(), Assets.images[0].getHeight(), Sprite.TRANS_MIRROR, Assets.images[0].getWidth(), 0, Graphics.LEFT | Graphics.TOP);
        // Each mirrored pair is centred: with an image 100 wide, the left copy goes at (240 - 200)
        // >> 1 = 20 and ends at 120, where the mirrored copy starts. Shift binds looser than
        // minus, so this is (240 - 2w) >> 1.
        g.drawImage(Assets.images[7], ((240 - 2 * Assets.images[7].getWidth() >> 1)), 36, Graphics.LEFT | Graphics.TOP);
        g.drawRegion(Assets.images[7], 0, 0, Assets.images[7].getWidth(), Assets.images[7].getHeight(), Sprite.TRANS_MIRROR, 240 / 2, 36, Graphics.LEFT | Graphics.TOP);
        g.drawImage(smeltImage, 14, 261, Graphics.LEFT | Graphics.TOP);

        // Anchor 20 is LEFT | TOP (4 | 16).
        g.drawImage(Assets.images[8], ((240 - 2 * Assets.images[8].getWidth() >> 1)), 210, 20);
        g.drawRegion(Assets.images[8], 0, 0, Assets.images[8].getWidth(), Assets.images[8].getHeight(), Sprite.TRANS_MIRROR, 240 / 2, 210, 20);
        g.drawImage(Assets.images[6], 240 / 2, 40, Graphics.HCENTER | Graphics.TOP);
        GameCanvas.drawIntroText(g, 2);
    }

    //打造页头部：称号、等级进度条、材料数量
    private static void drawHeaderStats(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0xf7910c);
        // Title text starts at entry 37 for rank 1.
        g.drawString(GameCanvas.textTable[76][37 + GameCanvas.partyMembers[0].rank - 1], 240 / 2, 5, Graphics.HCENTER | Graphics.TOP);

        //等级进度条
        g.setColor(0x906d4d);
        g.drawRect(91, 23, 64, 5);
        g.setColor(0x77e15d);
        // Fill width is rank * 12 + 3, so rank 1 gives 15 and rank 5 gives 63, filling the 64-wide
        // outline.
        g.fillRect(92, 24, (GameCanvas.partyMembers[0].rank * 12) + 3, 4);

        g.setColor(0xf5951d);
        g.drawString(GameCanvas.textTable[76][77], 30, 40, Graphics.LEFT | Graphics.TOP);
        g.drawString(GameCanvas.textTable[76][79], 95, 40, Graphics.LEFT | Graphics.TOP);
        g.drawString(GameCanvas.textTable[76][204], 180, 40, Graphics.LEFT | Graphics.TOP);
        // Counts for the three materials at actorsB 0 to 2 are appended only when owned; otherwise
        // just the label is drawn.
        if (GameCanvas.actorsB[0].isOwned()) {
            g.drawString(GameCanvas.textTable[76][205] + GameCanvas.actorsB[0].count, 29, 264, Graphics.LEFT | Graphics.TOP);
        } else
            g.drawString(GameCanvas.textTable[76][205], 29, 264, Graphics.LEFT | Graphics.TOP);
        if (GameCanvas.actorsB[1].isOwned()) {
            g.drawString(GameCanvas.textTable[76][206] + GameCanvas.actorsB[1].count, 92, 264, Graphics.LEFT | Graphics.TOP);
        } else
            g.drawString(GameCanvas.textTable[76][206], 92, 264, Graphics.LEFT | Graphics.TOP);
        if (GameCanvas.actorsB[2].isOwned()) {
            g.drawString(GameCanvas.textTable[76][207] + GameCanvas.actorsB[2].count, 160, 264, Graphics.LEFT | Graphics.TOP);
        } else
            g.drawString(GameCanvas.textTable[76][207], 160, 264, Graphics.LEFT | Graphics.TOP);


    }

    //武器列表及所需材料
    private static void drawWeaponList(Graphics g) {
        try {
            // Nothing is drawn before a page has built the window or when the list is empty.
            if (visibleSlots != null) {
                if ((slotTable[0][40] > 0)) {
                    g.setColor(0xffffff);
                    // Mirrors the i divisor in handleWeaponKey so the preview below matches the
                    // real upgrade; it changes only while drawing the highlighted row.
                    int divisor = 5;
                    for (int i = 0; i < visibleSlots.length; i++) {
                        //获得名称下标
                        int id = GameCanvas.actors2[visibleSlots[i]].getNameIndex();

                        // Only the highlighted row draws its description and material cost; other
                        // rows draw just the name in a dim colour.
                        if (i == (int) (weaponCursor % 5)) {
                            g.setColor(0xffffff);
                            //武器打造名字
                            g.drawString(GameCanvas.textTable[GameCanvas.actors2[visibleSlots[(int) (weaponCursor % 5)]].getCategory()][id], 23, (int) (weaponCursor % 5) * 25 + 67, 20);
                            // Stays 0 for tier 3 and above; row 0 is then read for the colour
                            // test, but its cost is not drawn.
                            int recipeIndex = 0;
                            switch (GameCanvas.actors2[visibleSlots[(int) (weaponCursor % 5)]].getTier()) {
                                case 0:
                                    recipeIndex = GameCanvas.actors2[visibleSlots[(int) (weaponCursor % 5)]].recipeIndexA();
                                    break;
                                case 1:
                                    recipeIndex = GameCanvas.actors2[visibleSlots[(int) (weaponCursor % 5)]].recipeIndexB();
                                    divisor = 3;
                                    break;
                                case 2:
                                    divisor = 2;
                                    recipeIndex = GameCanvas.actors2[visibleSlots[(int) (weaponCursor % 5)]].recipeIndexC();
                                    break;
                            }
                            System.out.println("duan zao cai liao id  -------------------------->>>>>>>" + recipeIndex);

                            GameCanvas.drawCenteredText(g, GameCanvas.textTable[9 + GameCanvas.actors2[visibleSlots[i]].getCategory()][id], 23, 215, 11, Graphics.LEFT | Graphics.TOP);
                            // Turns the cost red when the units required exceed the material's
                            // count; the colour carries on to both cost strings.
                            if (recipeTable[recipeIndex][1] > GameCanvas.actorsB[recipeTable[recipeIndex][0]].count) {
                                g.setColor(0xff0000);
                            }
                            if (GameCanvas.actors2[visibleSlots[(int) (weaponCursor % 5)]].getTier() < 3) {
                                g.drawString(GameCanvas.textTable[8][recipeTable[recipeIndex][0]], 140, (int) (weaponCursor % 5) * 25 + 67, Graphics.LEFT | Graphics.TOP);
                                g.drawString(" * " + recipeTable[recipeIndex][1], 200, (int) (weaponCursor % 5) * 25 + 67, Graphics.LEFT | Graphics.TOP);
                            }
                        } else {
                            g.setColor(0x927d62);
                            g.drawString(GameCanvas.textTable[GameCanvas.actors2[visibleSlots[i]].getCategory()][id], 23, i * 25 + 67, Graphics.LEFT | Graphics.TOP);
                        }

                    }
                    // Preview of the upgraded value, e.g. 90 at tier 2 shows 90 + 45 = 135; tier 3
                    // and above shows a fixed text instead.
                    Item weapon = GameCanvas.actors2[visibleSlots[(int) (weaponCursor % 5)]];
                    g.setColor(0x72f00b);
                    if (weapon.getTier() < 3) {
                        //升级后的数值
                        int num = weapon.getValue() + (weapon.getValue() / divisor);
                        g.drawString(GameCanvas.textTable[76][208] + num, 85, (int) (weaponCursor % 5) * 25 + 69, Graphics.LEFT | Graphics.TOP);
                    } else
                        g.drawString(GameCanvas.textTable[76][209], 85, (int) (weaponCursor % 5) * 25 + 69, Graphics.LEFT | Graphics.TOP);

                }
            }
        } catch (Exception er) {
            // Any exception ends drawing of the list for this frame and is only printed.
            System.out.println(" draw weapon er : " + er);
        }
    }

    //制作列表及所需材料
    static void drawRecipeDetails(Graphics g) {
        if (visibleSlots != null) {
            for (int i = 0; i < visibleSlots.length; i++) {
                // The highlighted row shows the recipe at recipeCursor; other rows show i + 5 *
                // recipePage. Cursor 7 means page 1, a window of 4 rows and row 2 highlighted, so
                // the rows show recipes 5, 6, 7 and 8.
                int itemIndex = recipeCursor % 5;
                //当指针指向该位置，颜色为白色
                //否则为暗色
                if (i == itemIndex) {
                    g.setColor(0xffffff);
                    g.drawString(GameCanvas.textTable[0][recipeTable[recipeCursor][0]], 23, (itemIndex * 26) + 70, Graphics.LEFT | Graphics.TOP);
                } else {
                    g.setColor(0x927d62);
                    g.drawString(GameCanvas.textTable[0][recipeTable[i + (5 * recipePage)][0]], 23, (i * 26) + 70, Graphics.LEFT | Graphics.TOP);
                }
                // Called on each pass with the same text, so the selected recipe's description is
                // drawn once per row.
                GameCanvas.drawCenteredText(g, GameCanvas.textTable[9 + 0][recipeTable[recipeCursor][0]], 20, 216, 11, Graphics.LEFT | Graphics.TOP);
            }

            Item itemA = GameCanvas.actorsB[recipeTable[recipeCursor][1]];
            Item itemB = GameCanvas.actorsB[recipeTable[recipeCursor][2]];
            g.setColor(0xffffff);
            //材料不足时显示暗色
            if (itemA.count > 0) g.setColor(0xffffff);
            else g.setColor(0x927d62);
            g.drawString(GameCanvas.textTable[8][recipeTable[recipeCursor][1]] + " + ", 106, 70 + (recipeCursor % 5) * 26, Graphics.LEFT | Graphics.TOP);

            //判断  颜色
            if (itemB.count > 0) g.setColor(0xffffff);
            else g.setColor(0x927d62);
            //两种材料相同时需要至少2个
            if (recipeTable[recipeCursor][1] == recipeTable[recipeCursor][2]) {
                // Matches the crafting check: a doubled material stays dim until at least 2 are
                // held.
                if (itemA.count > 1) g.setColor(0xffffff);
                else g.setColor(0x927d62);
            }
            g.drawString(GameCanvas.textTable[8][recipeTable[recipeCursor][2]], 171, 70 + (recipeCursor % 5) * 26, Graphics.LEFT | Graphics.TOP);

            //修改颜色为白色
            g.setColor(0xffffff);
            if (itemA.isOwned()) {
                g.setColor(0xf8931d);
                // twoDigits pads the count; an unowned material shows 00.
                g.drawString(GameCanvas.textTable[8][recipeTable[recipeCursor][1]] + twoDigits(itemA.count), 32, 263, Graphics.LEFT | Graphics.TOP);
            } else {
                g.setColor(0xf8931d);
                g.drawString(GameCanvas.textTable[8][recipeTable[recipeCursor][1]] + "00", 32, 263, Graphics.LEFT | Graphics.TOP);
            }
            if (itemB.isOwned()) {
                g.setColor(0xf8931d);

                g.drawString(GameCanvas.textTable[8][recipeTable[recipeCursor][2]] + twoDigits(itemB.count), 141, 263, Graphics.LEFT | Graphics.TOP);

            } else {
                g.setColor(0xf8931d);
                g.drawString(GameCanvas.textTable[8][recipeTable[recipeCursor][2]] + "00", 141, 263, Graphics.LEFT | Graphics.TOP);
            }

        }


    }

    //制作页头部：称号、等级进度条
    static void drawRecipeHeader(Graphics g) {
        g.setColor(0xf7910c);
        // Unlike the upgrade title, this index adds rank directly, with no - 1.
        g.drawString(GameCanvas.textTable[76][125 + GameCanvas.partyMembers[2].rank], 240 / 2, 4, Graphics.HCENTER | Graphics.TOP);

        g.drawString(GameCanvas.textTable[76][77], 30, 40, Graphics.LEFT | Graphics.TOP);
        g.drawString(GameCanvas.textTable[76][210], 148, 40, Graphics.LEFT | Graphics.TOP);
        g.setColor(0x906d4d);
        g.drawRect(91, 22, 64, 5);
        g.setColor(0x77e15d);
        // Fill width is (rank + 1) * 7, so rank 8 gives 63 in the 64-wide outline.
        g.fillRect(92, 23, (GameCanvas.partyMembers[2].rank + 1) * 7, 4);
    }

    //补足两位数字
    static String twoDigits(int count) {
        // Pads single digits: 5 becomes "05", 12 stays "12".
        StringBuffer sb = new StringBuffer();
        if ((count <= 9)) sb.append("0");
        sb.append(count);
        return (sb.toString());
    }

    static String concat(String s1, String s2) {
        StringBuffer sb = new StringBuffer();
        sb.append(s1);
        sb.append(s2);
        return (sb.toString());
    }

    private static void rebuildWeaponWindow(int cursor, int cols) {
        // cursor 指针位置, cols 每页行数
        int page = 0;
        visibleSlots = null;
        // Both branches give cursor / cols, since that is 0 when cursor < cols.
        if (cursor < cols)
            page = 0;
        else
            page = cursor / cols;

        //当前页可见数量
        if (slotTable[0][40] - (cols * page) > cols)
            visibleSlots = new byte[cols];
        else
            visibleSlots = new byte[slotTable[0][40] - (cols * page)];

        // The window holds the entries left from the page start, capped at cols: with 7 items and
        // cursor 6, page 1 copies slotTable[0][5] and [6].
        System.arraycopy(slotTable[0], cols * page, visibleSlots, 0, visibleSlots.length);
    }

    /**
     * Sizes the window over the 9 crafting recipes and sets recipePage; the array stays zeroed
     * because drawRecipeDetails uses only its length. Cursor 7 gives page 1 and 4 rows.
     */
    private static void rebuildRecipeWindow(int cursor, int cols) {

        recipePage = 0;
        visibleSlots = null;
        if (cursor < cols)
            recipePage = 0;
        else
            recipePage = cursor / cols;

        if (9 - (cols * recipePage) > cols)
            visibleSlots = new byte[cols];
        else
            visibleSlots = new byte[9 - (cols * recipePage)];

    }

    /**
     * Drops the references and requests a collection; the next open reloads smeltImage because
     * loadSmeltImage checks for null.
     */
    static void releaseImages() {
        cacheA = null;
        cacheB = null;
        cacheC = null;
        smeltImage = null;
        System.gc();
    }
}
