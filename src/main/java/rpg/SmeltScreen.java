/*
 * Runs two menu screens over shared static state: weapon enhancement (openWeaponPage,
 * handleMenuKey, drawWeaponScreen) and skill combination from materials (openMaterialPage,
 * handleRecipeKey, drawRecipeScreen). An open method fills weaponSlots and pageItems and loads
 * smeltImage. Key handlers move cursors, spend materials from GameCanvas.effects2 and set state,
 * and the draw methods read state to overlay a result box. Key 8192 sets GameCanvas.gameState to
 * 0, and clearCaches drops the loaded image.
 */
package rpg;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 炼化界面 - 武器强化与技能合成
 */
public class SmeltScreen implements GameFlags {

    /** 界面状态 */
    private static int state;
    /**
     * Values of state, which both screens share; the open methods do not reset it, and any nonzero
     * key returns a result state to MODE_MENU.
     */
    private static final int MODE_MENU = 0;
    private static final int MODE_NO_RECIPE = 1;
    private static final int MODE_WAITING = 2;
    private static final int MODE_SUCCESS = 3;
    private static final int MODE_FAILURE = 4;

    /** 字体与光标 */
    public static final Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
    /**
     * Pixel width of one character in the small font.
     */
    public static final int charWidth = font.stringWidth("\u534b");

    /**
     * Absolute position in weaponSlots[0]; the on-screen row is weaponCursor % 5 and the page is
     * weaponCursor / 5.
     */
    public static int weaponCursor;
    /**
     * Index of the selected row among the nine combination recipes, 0..8; its on-screen row is
     * recipeCursor % 5.
     */
    public static int recipeCursor;
    public static int recipeCount;

    static byte[] cacheA;
    static byte[] cacheB;
    static byte[] cacheC;
    static short[][] shortTable;
    /**
     * The current page of a list, at most five entries. For the weapon list it holds unit indices
     * copied from weaponSlots[0]; for the recipe list only its length is read.
     */
    static byte[] pageItems;
    
    static Image smeltImage;
    
    /** 筛选出的武器数量 */
    static byte weaponCount;
    /**
     * Row 0 lists the selected indices, and entry [0][40] carries their count, which
     * fillWeaponPage and drawWeaponList read instead of weaponCount.
     */
    static byte[][] weaponSlots = new byte[3][41];

    /**
     * Page of the recipe list, recipeCursor / 5; drawRecipeList uses it to pick the names of the
     * rows that are not selected.
     */
    static int recipePage;

    /** 配方表：前9项为合成配方 { 技能ID, 材料A, 材料B }；武器强化按 { 材料, 数量 } 读取 */
    static byte[][] recipes = {
        { 0, 3, 3 }, { 1, 3, 4 }, { 2, 3, 6 }, { 3, 6, 6 },
        { 4, 6, 7 }, { 5, 4, 5 }, { 6, 7, 8 }, { 7, 4, 7 },
        { 8, 5, 8 }, { 0, 1 }, { 0, 2 }, { 0, 3 },
        { 1, 1 }, { 1, 2 }, { 1, 3 }, { 2, 1 },
        { 2, 2 }, { 2, 3 }, { 2, 4 }, { 2, 5 }
    };

    /**
     * Sifting must come first, because fillWeaponPage sizes the page from the count written into
     * weaponSlots[0][40].
     */
    static void openWeaponPage() {
        siftWeapons();
        weaponCursor = 0;
        fillWeaponPage(weaponCursor, 5);
        loadSmeltImage();
    }

    /**
     * Lists every effects2 entry and pages it with fillWeaponPage, so pageItems starts out sized
     * by that count; the first up or down key resizes it through fillRecipePage for the nine
     * recipes.
     */
    static void openMaterialPage() {
        siftAllWeapons();
        recipeCursor = 0;
        recipePage = 0;
        fillWeaponPage(recipeCursor, 5);
        loadSmeltImage();
    }

    static void loadSmeltImage() {
        try {
			// Loaded once and kept until clearCaches. A failed load prints the error and leaves
			// the image null, so the next open tries again.
			if (smeltImage == null)
				smeltImage = Image.createImage("/res/gamemenu/smelt.png");
		} catch (Exception e) {
			System.out.println(" init smelt er:" + e);
		}
    }
    
    static void siftWeapons() {
        try {
            weaponCount = 0;
            weaponSlots = new byte[3][41];
            for (int i = 0; i < GameCanvas.units.length; i++) {
                // Keeps units that are active and whose getOriginY() is above 4; the count is
                // rewritten into slot 40 after each hit, so it holds the total when the loop ends.
                if (GameCanvas.units[i].isActive() && GameCanvas.units[i].getOriginY() > 4) {
                    weaponSlots[0][weaponCount] = (byte) i;
                    weaponCount++;
                    weaponSlots[0][40] = weaponCount;
                }
            }
        } catch (Exception e) {
            System.out.println(" sift weapon er : " + e);
        }
    }

    static void siftAllWeapons() {
        try {
            weaponCount = 0;
            weaponSlots = new byte[3][41];
            // No filter here: entry i of effects2 becomes list entry i.
            for (int i = 0; i < GameCanvas.effects2.length; i++) {
                weaponSlots[0][weaponCount] = (byte) i;
                weaponCount++;
                weaponSlots[0][40] = weaponCount;
            }
        } catch (Exception e) {
            System.out.println(" sift weapon er : " + e);
        }
    }

    /** 处理武器列表按键 */
    static void handleMenuKey(int key) {
        // Keys: 1 moves up, 2 moves down, 16 or 4096 confirms, and 8192 leaves to gameState 0. In
        // a result state, any nonzero key dismisses the result.
        switch (state) {
            case MODE_MENU: {
                switch (key) {
                    case 1:
                        weaponCursor = (weaponCursor != 0) ? --weaponCursor : 0;
                        fillWeaponPage(weaponCursor, 5);
                        break;
                    case 2:
                        weaponCursor = (weaponCursor != weaponCount - 1) ? ++weaponCursor : weaponCount - 1;
                        fillWeaponPage(weaponCursor, 5);
                        break;
                    case 16:
                    case 4096:
                        if (weaponSlots[0][40] > 0) {
                            // pageItems holds the page that contains weaponCursor, so weaponCursor
                            // % 5 is the selected unit's place in it.
                            EffectSlot item = GameCanvas.units[pageItems[weaponCursor % 5]];
                            if (item.isVisible()) {
                                GameCanvas.gameState = 21;
                            } else if (item.getTicks() < 3) {
                                byte ingredientA = 0, ingredientB = 0;
                                int divisor = 5;
                                switch (item.getTicks()) {
                                    case 0:
                                        ingredientA = recipes[item.getSpeed()][0];
                                        ingredientB = recipes[item.getSpeed()][1];
                                        break;
                                    case 1:
                                        divisor = 3;
                                        ingredientA = recipes[item.getPhase()][0];
                                        ingredientB = recipes[item.getPhase()][1];
                                        break;
                                    case 2:
                                        divisor = 2;
                                        ingredientA = recipes[item.getDuration()][0];
                                        ingredientB = recipes[item.getDuration()][1];
                                        break;
                                }
                                // Succeeds only when material A is active and its state count is
                                // at least the required amount B; otherwise nothing changes and
                                // MODE_FAILURE is shown.
                                if (GameCanvas.effects2[ingredientA].isActive()
                                        && GameCanvas.effects2[ingredientA].state >= ingredientB) {
                                    // While stageIndex is below 5, hero 0's progress gains
                                    // levelSteps[stageIndex - 1], so stageIndex must be at least 1
                                    // here; stage 3 adds 8.
                                    if (GameCanvas.heroes[0].stageIndex < 5) {
                                        byte[] levelSteps = { 5, 7, 8, 9, 12 };
                                        GameCanvas.heroes[0].addProgressBytes(levelSteps[GameCanvas.heroes[0].stageIndex - 1]);
                                    }
                                    item.advanceTicks();
                                    // The new layer is cell + cell / divisor with integer
                                    // division: cell 20 gives 24 at tick 0, 26 at tick 1 and 30 at
                                    // tick 2. Ticks have already advanced, but divisor was chosen
                                    // before that.
                                    item.setLayer(item.getCellIndex() + item.getCellIndex() / divisor);
                                    // 使用材料
                                    for (int j = 0; j < ingredientB; j++) {
                                        // useSlot is called once per required unit, B times in
                                        // all, with material A's extra as the slot.
                                        Enemy.useSlot(GameCanvas.effects2, Enemy.weaponSlots,
                                                GameCanvas.effects2[ingredientA].extra, 0, 0);
                                    }
                                    state = MODE_SUCCESS;
                                } else {
                                    state = MODE_FAILURE;
                                }
                            } else {
                                state = MODE_NO_RECIPE;
                            }
                        }
                        break;
                    case 8192:
                        GameCanvas.gameState = 0;
                        break;
                }
                break;
            }
            case MODE_NO_RECIPE:
                if (key != 0)
                    state = MODE_MENU;
                break;
            case MODE_SUCCESS:
            case MODE_FAILURE:
                if (key != 0)
                    state = MODE_MENU;
                break;
        }
    }

    /** 处理配方列表按键 */
    static void handleRecipeKey(int key) {
        switch (state) {
            case MODE_MENU: {
                // Keys match handleMenuKey; up and down stop at recipes 0 and 8, the nine
                // combination rows.
                switch (key) {
                    case 1:
                        recipeCursor = (recipeCursor != 0) ? --recipeCursor : 0;
                        fillRecipePage(recipeCursor, 5);
                        break;
                    case 2:
                        recipeCursor = (recipeCursor != 8) ? ++recipeCursor : 8;
                        fillRecipePage(recipeCursor, 5);
                        break;
                    case 16:
                    case 4096: {
                        // Rows 0..8 read as { product, material A, material B }, and the cursor
                        // keys keep recipeCursor within that range.
                        byte ingredientA = recipes[recipeCursor][1];
                        byte ingredientB = recipes[recipeCursor][2];
                        // A recipe that uses one material twice needs a count of at least 2. These
                        // first two checks run before anything is spent, so a failure at either
                        // one changes nothing.
                        if (ingredientA == ingredientB && GameCanvas.effects2[ingredientA].state < 2) {
                            state = MODE_FAILURE;
                            return;
                        }
                        if (!GameCanvas.effects2[ingredientA].isActive() || !GameCanvas.effects2[ingredientB].isActive()) {
                            state = MODE_FAILURE;
                            return;
                        }
                        // The product goes into the bag first; a full bag fails before any
                        // material is taken.
                        if (!Enemy.addConsumable(GameData.itemTable[recipes[recipeCursor][0]])) {
                            state = MODE_FAILURE;
                            return;
                        }
                   
                        // A count that reaches 0 removes its Enemy.weaponSlots entry, closing the
                        // gap, and deactivates the material; B is taken after A's check, so a
                        // material used twice is removed once.
                        GameCanvas.effects2[ingredientA].state--;
                        if (GameCanvas.effects2[ingredientA].state == 0) {
                            int slot = GameCanvas.effects2[ingredientA].extra;
                            Enemy.removeSlot(GameCanvas.effects2, Enemy.weaponSlots, slot);
                            GameCanvas.effects2[ingredientA].setActive(false);
                        }
                        GameCanvas.effects2[ingredientB].state--;
                        if (GameCanvas.effects2[ingredientB].state == 0) {
                            int slot = GameCanvas.effects2[ingredientB].extra;
                            Enemy.removeSlot(GameCanvas.effects2, Enemy.weaponSlots, slot);
                            GameCanvas.effects2[ingredientB].setActive(false);
                        }
                        // While stageIndex is below 9, hero 2's progress gains
                        // spellLevels[stageIndex - 1]; stage 5 adds 4.
                        if (GameCanvas.heroes[2].stageIndex < 9) {
                            byte[] spellLevels = { 2, 3, 3, 3, 4, 5, 5, 6, 7 };
                            GameCanvas.heroes[2].addProgressShorts(spellLevels[GameCanvas.heroes[2].stageIndex - 1]);
                        }
                        state = MODE_SUCCESS;
                        break;
                    }
                    case 8192:
                        // Leaving resets the recipe cursor and page, while the weapon screen's
                        // exit keeps weaponCursor; openWeaponPage resets it anyway.
                        recipeCursor = 0;
                        recipePage = 0;
                        GameCanvas.gameState = 0;
                        break;
                }
                break;
            }
            case MODE_SUCCESS:
            case MODE_FAILURE:
                if (key != 0)
                    state = MODE_MENU;
                break;
        }
    }

    static void idle() {}

    static void update() {
        switch (state) {
            case MODE_MENU:
                break;
        }
    }

    /** 绘制提示 */
    static void drawHint(Graphics g) {
        // images[12] is drawn ending at x=120 and its mirror starting there, forming a symmetric
        // pair around x=120 with the hint text below it.
        g.drawImage(GameData.images[12], 120
				- GameData.images[12].getWidth(),
				120, Graphics.LEFT | Graphics.TOP);

		g.drawRegion(GameData.images[12], 0, 0, GameData.images[12]
				.getWidth(), GameData.images[12].getHeight(),
				Sprite.TRANS_MIRROR, 120, 120,
				Graphics.LEFT | Graphics.TOP);
		g.setColor(65535);
		g.drawString(GameCanvas.textTable[76][199], 120, 135, Graphics.HCENTER | Graphics.TOP);
    }

    /** 绘制炼化界面 */
    static void drawWeaponScreen(Graphics g) {
        // Draw order matters: the background comes first, then the status bar and list, and the
        // result box last so it lies on top.
        drawBackground(g);
        drawStatusBar(g);
        drawWeaponList(g);
        switch (state) {
            case MODE_NO_RECIPE:
                GameCanvas.drawBox(g, 18, 98, 200, 26);
                g.setColor(65535);
                g.drawString(GameCanvas.textTable[76][202], 130, 103, Graphics.HCENTER | Graphics.TOP);
                break;
            case MODE_SUCCESS:
                GameCanvas.drawBox(g, 80, 98, 80, 26);
                g.setColor(65535);
                g.drawString(GameCanvas.textTable[76][200], 120, 103, Graphics.HCENTER | Graphics.TOP);
                break;
            case MODE_FAILURE:
                GameCanvas.drawBox(g, 80, 98, 80, 26);
                g.setColor(65535);
                g.drawString(GameCanvas.textTable[76][201], 130, 103, Graphics.HCENTER | Graphics.TOP);
                break;
        }
    }

    /** 绘制合成界面 */
    static void drawRecipeScreen(Graphics g) {
        drawBackground(g);
        drawRecipeHeader(g);
        drawRecipeList(g);
        switch (state) {
            case MODE_SUCCESS:
                GameCanvas.drawBox(g, 80, 98, 80, 26);
                g.setColor(65535);
                g.drawString(GameCanvas.textTable[76][203], 120, 103, Graphics.HCENTER | Graphics.TOP);
                break;
            case MODE_FAILURE:
                GameCanvas.drawBox(g, 80, 98, 80, 26);
                g.setColor(65535);
                g.drawString(GameCanvas.textTable[76][201], 120, 103, Graphics.HCENTER | Graphics.TOP);
                break;
        }
    }

    /** 绘制带阴影的文字 */
    public static void drawShadowText(Graphics g, String text, int x, int y, int color, int anchor) {
        g.setColor(0);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /** 绘制界面背景 */
    private static void drawBackground(Graphics g) {
        // Each wide element is one image plus its mirror. images[7] starts at (240 - 2w) >> 1 and
        // its mirror at 120, so for w = 100 the pair spans 20..220.
        g.setClip(0, 0, 240, 240);
        // 背景
        g.drawImage(GameData.images[0], 0, 0, Graphics.LEFT | Graphics.TOP);
        g.drawRegion(GameData.images[0], 0, 0, GameData.images[0].getWidth(),
                GameData.images[0].getHeight(), Sprite.TRANS_MIRROR,
                GameData.images[0].getWidth(), 0, Graphics.LEFT | Graphics.TOP);
        g.drawImage(GameData.images[7], (240 - GameData.images[7].getWidth() * 2) >> 1, 36, Graphics.LEFT | Graphics.TOP);
		g
				.drawRegion(GameData.images[7], 0, 0, GameData.images[7]
						.getWidth(), GameData.images[7].getHeight(), Sprite.TRANS_MIRROR,
						120, 36, Graphics.LEFT | Graphics.TOP);
        g.drawImage(smeltImage, 14, 261, Graphics.LEFT | Graphics.TOP);
        // 底部背景
        g.drawImage(GameData.images[8], (240 - GameData.images[8].getWidth() * 2) >> 1, 240
				- GameData.images[8].getWidth() + 20 + 10, Graphics.LEFT | Graphics.TOP);
		// The bottom strip repeats that pair layout; its y is 240 - width + 30, using the image's
		// width.
		g.drawRegion(GameData.images[8], 0, 0, GameData.images[8]
				.getWidth(), GameData.images[8].getHeight(), Sprite.TRANS_MIRROR,
				120, 240 - GameData.images[8].getWidth() + 20
						+ 10, Graphics.LEFT | Graphics.TOP);
        GameCanvas.drawButtons(g, 2);
    }

    /** 绘制属性栏 */
    private static void drawStatusBar(Graphics g) {
        g.setClip(0, 0, 240, 240);
        g.setColor(16224524);
        // The title text index 37 + stageIndex - 1 depends on hero 0's stage, starting at 37 for
        // stage 1.
        g.drawString(GameCanvas.textTable[76][37 + GameCanvas.heroes[0].stageIndex - 1], 120, 6, Graphics.HCENTER | Graphics.TOP);
        // 等级条
        g.setColor(9465165);
        g.drawRect(91, 23, 64, 5);
        g.setColor(7856477);
        // The bar fill is stageIndex * 12 + 3 px: stage 1 gives 15 and stage 5 gives 63, filling
        // the inside of the 64 px outline drawn from x=91.
        g.fillRect(92, 24, GameCanvas.heroes[0].stageIndex * 12 + 3, 4);
        g.setColor(16094493);
        g.drawString(GameCanvas.textTable[76][77], 30, 40, Graphics.LEFT | Graphics.TOP);
        g.drawString(GameCanvas.textTable[76][79], 95, 40, Graphics.LEFT | Graphics.TOP);
        g.drawString(GameCanvas.textTable[76][204], 180, 40, Graphics.LEFT | Graphics.TOP);
        // 材料计数
        if (GameCanvas.effects2[0].isActive()) {
            g.drawString(GameCanvas.textTable[76][205] + (GameCanvas.effects2[0].state), 29, 170,
                    Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawString(GameCanvas.textTable[76][205], 29, 170, Graphics.LEFT | Graphics.TOP);
        }
        if (GameCanvas.effects2[1].isActive()) {
            g.drawString(GameCanvas.textTable[76][206] + (GameCanvas.effects2[1].state), 92, 170,
                    Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawString(GameCanvas.textTable[76][206], 92, 170, Graphics.LEFT | Graphics.TOP);
        }
        if (GameCanvas.effects2[2].isActive()) {
            g.drawString(GameCanvas.textTable[76][207] + (GameCanvas.effects2[2].state), 160, 170,
                    Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawString(GameCanvas.textTable[76][207], 160, 170, Graphics.LEFT | Graphics.TOP);
        }
    }

    /** 绘制武器列表 */
    private static void drawWeaponList(Graphics g) {
        try {
            // Nothing is drawn for an empty list or before a page has been filled.
            if (pageItems == null || weaponSlots[0][40] <= 0)
                return;
            g.setColor(16777215);
            int shiftDivisor = 5;
            // Only the cursor row gets the bright name, the description, the material line and the
            // divisor; the other rows show just the name in the dim colour.
            for (int i = 0; i < pageItems.length; i++) {
                int nameIndex = GameCanvas.units[pageItems[i]].getStepIndex();
                if (i == weaponCursor % 5) {
                    g.setColor(16777215);
                    g.drawString(GameCanvas.textTable[GameCanvas.units[pageItems[weaponCursor % 5]].getOriginY()][nameIndex], 23,
                            weaponCursor % 5 * 17 + 67, Graphics.LEFT | Graphics.TOP);
                    int recipeIndex = 0;
                    switch (GameCanvas.units[pageItems[weaponCursor % 5]].getTicks()) {
                        case 0:
                            recipeIndex = GameCanvas.units[pageItems[weaponCursor % 5]].getSpeed();
                            break;
                        case 1:
                            recipeIndex = GameCanvas.units[pageItems[weaponCursor % 5]].getPhase();
                            shiftDivisor = 3;
                            break;
                        case 2:
                            shiftDivisor = 2;
                            recipeIndex = GameCanvas.units[pageItems[weaponCursor % 5]].getDuration();
                            break;
                    }
                    GameCanvas.drawTextLines(g, GameCanvas.textTable[9 + GameCanvas.units[pageItems[i]].getOriginY()][nameIndex],
                            120, 190, 14, 17);
                    // The material name and '*' amount turn red (0xFF0000) when the held count is
                    // below the amount, for example '*3' with 2 held.
                    if (recipes[recipeIndex][1] > GameCanvas.effects2[recipes[recipeIndex][0]].state) {
                        g.setColor(16711680);
                    }
                    // From tick 3 on no material line is drawn, which matches MODE_NO_RECIPE in
                    // handleMenuKey.
                    if (GameCanvas.units[pageItems[weaponCursor % 5]].getTicks() < 3) {
                        g.drawString(GameCanvas.textTable[8][recipes[recipeIndex][0]], 150, weaponCursor % 5 * 17 + 67,
                                Graphics.LEFT | Graphics.TOP);
                        g.drawString("*" + recipes[recipeIndex][1], 195, weaponCursor % 5 * 17 + 67,
                                Graphics.LEFT | Graphics.TOP);
                    }
                } else {
                    g.setColor(9600354);
                    g.drawString(GameCanvas.textTable[GameCanvas.units[pageItems[i]].getOriginY()][nameIndex], 23, i * 17 + 67,
                            Graphics.LEFT | Graphics.TOP);
                }
            }
            EffectSlot selected = GameCanvas.units[pageItems[weaponCursor % 5]];
            g.setColor(7532555);
            if (selected.getTicks() < 3) {
                // This is the same formula handleMenuKey applies on success, so the line previews
                // the resulting layer value; shiftDivisor comes from the cursor row's ticks in the
                // loop.
                int cellCost = selected.getCellIndex() + selected.getCellIndex() / shiftDivisor;
                g.drawString(GameCanvas.textTable[76][208] + cellCost, 85, weaponCursor % 5 * 17 + 69,
                        Graphics.LEFT | Graphics.TOP);
            } else {
                g.drawString(GameCanvas.textTable[76][209], 85, weaponCursor % 5 * 17 + 69, Graphics.LEFT | Graphics.TOP);
            }
        } catch (Exception e) {
            System.out.println(" draw weapon er : " + e);
        }
    }

    /** 绘制配方列表 */
    static void drawRecipeList(Graphics g) {
        if (pageItems == null) return;
        // Unselected rows read recipes[i + 5 * recipePage], and the selected row reads
        // recipes[recipeCursor]; these are the same row when recipePage matches the cursor.
        for (int i = 0; i < pageItems.length; i++) {
            int cursorRow = recipeCursor % 5;
            if (i == cursorRow) {
                g.setColor(16777215);
                g.drawString(GameCanvas.textTable[0][recipes[recipeCursor][0]], 23, cursorRow * 17 + 70, Graphics.LEFT | Graphics.TOP);
            } else {
                g.setColor(9600354);
                g.drawString(GameCanvas.textTable[0][recipes[i + 5 * recipePage][0]], 23, i * 17 + 70, Graphics.LEFT | Graphics.TOP);
            }
            GameCanvas.drawTextLines(g, GameCanvas.textTable[9][recipes[recipeCursor][0]], 120, 190, 14, 17);
        }
        // Material names beside the selected row are white when enough is held and dim otherwise;
        // when A and B are the same material, B needs a count above 1 to be white.
        EffectSlot slotA = GameCanvas.effects2[recipes[recipeCursor][1]];
        EffectSlot slotB = GameCanvas.effects2[recipes[recipeCursor][2]];
        g.setColor(16777215);
        if (slotA.state > 0) {
            g.setColor(16777215);
        } else {
            g.setColor(9600354);
        }
        g.drawString(GameCanvas.textTable[8][recipes[recipeCursor][1]] + " + ", 106, 70 + recipeCursor % 5 * 17,
                Graphics.LEFT | Graphics.TOP);
        if (slotB.state > 0) {
            g.setColor(16777215);
        } else {
            g.setColor(9600354);
        }
        if (recipes[recipeCursor][1] == recipes[recipeCursor][2]) {
            if (slotA.state > 1) {
                g.setColor(16777215);
            } else {
                g.setColor(9600354);
            }
        }
        g.drawString(GameCanvas.textTable[8][recipes[recipeCursor][2]], 171, 70 + recipeCursor % 5 * 17,
                Graphics.LEFT | Graphics.TOP);
        g.setColor(16777215);
        // The bottom counts use twoDigits, so 7 shows as 07, and an inactive material shows 00.
        if (slotA.isActive()) {
            g.setColor(16290589);
            g.drawString(GameCanvas.textTable[8][recipes[recipeCursor][1]] + twoDigits(slotA.state), 32, 170,
                    Graphics.LEFT | Graphics.TOP);
        } else {
            g.setColor(16290589);
            g.drawString(GameCanvas.textTable[8][recipes[recipeCursor][1]] + "00", 32, 170, Graphics.LEFT | Graphics.TOP);
        }
        if (slotB.isActive()) {
            g.setColor(16290589);
            g.drawString(GameCanvas.textTable[8][recipes[recipeCursor][2]] + twoDigits(slotB.state), 141, 170,
                    Graphics.LEFT | Graphics.TOP);
        } else {
            g.setColor(16290589);
            g.drawString(GameCanvas.textTable[8][recipes[recipeCursor][2]] + "00", 141, 170, Graphics.LEFT | Graphics.TOP);
        }
    }

    /** 绘制合成界面顶部栏 */
    static void drawRecipeHeader(Graphics g) {
        g.setColor(16224524);
        // The title index is 125 + stageIndex of hero 2, without the -1 used for the weapon
        // screen's title.
        g.drawString(GameCanvas.textTable[76][125 + GameCanvas.heroes[2].stageIndex], 120, 6, Graphics.HCENTER | Graphics.TOP);
        g.drawString(GameCanvas.textTable[76][77], 30, 40, Graphics.LEFT | Graphics.TOP);
        g.drawString(GameCanvas.textTable[76][210], 148, 40, Graphics.LEFT | Graphics.TOP);
        // 等级条
        g.setColor(9465165);
        g.drawRect(91, 22, 64, 5);
        g.setColor(7856477);
        // The bar fill is (stageIndex + 1) * 7 px: stage 8 gives 63, the inside of the 64 px
        // outline.
        g.fillRect(92, 23, (GameCanvas.heroes[2].stageIndex + 1) * 7, 4);
    }

    /** 格式化两位数字 */
    static String twoDigits(int value) {
        StringBuffer sb = new StringBuffer();
        if (value <= 9) sb.append("0");
        sb.append(value);
        return sb.toString();
    }

    /** 连接字符串 */
    static String concat(String a, String b) {
        StringBuffer sb = new StringBuffer();
        sb.append(a).append(b);
        return sb.toString();
    }

    /** 填充武器列表页 */
    private static void fillWeaponPage(int cursor, int pageSize) {
        // The page is cursor / pageSize; the first branch gives the same 0. The page holds
        // min(pageSize, count - page * pageSize) entries: with 12 listed and cursor 11, page 2
        // copies weaponSlots[0][10..11] into a 2-entry pageItems. An empty list yields a 0-length
        // array.
        int page = 0;
        pageItems = null;
        if (cursor < pageSize) {
            page = 0;
        } else {
            page = cursor / pageSize;
        }
        if (weaponSlots[0][40] - pageSize * page > pageSize) {
            pageItems = new byte[pageSize];
        } else {
            pageItems = new byte[weaponSlots[0][40] - pageSize * page];
        }
        System.arraycopy(weaponSlots[0], pageSize * page, pageItems, 0, pageItems.length);
    }

    /** 填充配方列表页 */
    private static void fillRecipePage(int cursor, int pageSize) {
        // Same paging over the fixed nine recipes, but without copying: cursor 6 gives recipePage
        // 1 and four zero entries, which is enough for drawRecipeList because it reads only the
        // length.
        recipePage = 0;
        pageItems = null;
        if (cursor < pageSize) {
            recipePage = 0;
        } else {
            recipePage = cursor / pageSize;
        }
        if (9 - pageSize * recipePage > pageSize) {
            pageItems = new byte[pageSize];
        } else {
            pageItems = new byte[9 - pageSize * recipePage];
        }
    }

    /** 清理缓存 */
    static void clearCaches() {
        // Nulls the caches and smeltImage, so the next open reloads the image, then asks the VM to
        // collect.
        cacheA = null;
        cacheB = null;
        cacheC = null;
        smeltImage = null;
        System.gc();
    }
}
