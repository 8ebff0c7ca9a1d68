/*
 * Runs two menu screens over the shared Game item arrays. The forge screen upgrades entries of
 * Game.enemies by spending materials from Game.allies, and the craft screen combines two materials
 * into a new equipment item. Calling siftWeapons or siftMaterials builds the index list in
 * lists[0] and resets the cursor; forgeKey or craftKey then handles input, and drawForge or
 * drawCraft renders. Both screens share the static state field: 0 browses, and 3 and 4 show a
 * success or failure panel until any nonzero key returns to 0. The forge also uses state 1 for a
 * fully used entry, and the key handlers write Game.sceneId to leave the screen.
 */
package rpg;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CraftMenu {
    private static int state;
    private static Font font = Font.getFont(0, 0, 8);
    /**
     * Absolute position in lists[0] of the selected forge entry, kept within 0..count-1 by
     * forgeKey; weaponIndex % 3 is its slot inside visible.
     */
    private static int weaponIndex;
    /**
     * Selected craft recipe, a row of recipes from 0 to 8.
     */
    private static int recipeIndex;
    static short[][] table = null;
    /**
     * For the forge, the current page copied from lists[0] by paginate. For the craft screen,
     * selectRecipe only sets it to a one-element array, which drawCraft checks for null.
     */
    private static byte[] visible;
    /**
     * Number of entries gathered by the last sift; forgeKey clamps the cursor to count - 1.
     */
    private static byte count;
    // lists[0][40] holds the number of entries in lists[0]
    private static byte[][] lists = new byte[3][41];
    /**
     * Set to the recipe index by selectRecipe, and cleared when the craft screen opens or closes.
     */
    private static int page;
    // rows 0-8: {result, first material, second material}; rows 9-19: {material, amount}
    private static byte[][] recipes = {new byte[]{0, 3, 3}, new byte[]{1, 3, 4}, new byte[]{2, 3, 6}, new byte[]{3, 6, 6}, new byte[]{4, 6, 7}, new byte[]{5, 4, 5}, new byte[]{6, 7, 8}, new byte[]{7, 4, 7}, new byte[]{8, 5, 8}, new byte[]{0, 1}, new byte[]{0, 2}, new byte[]{0, 3}, new byte[]{1, 1}, new byte[]{1, 2}, new byte[]{1, 3}, new byte[]{2, 1}, new byte[]{2, 2}, new byte[]{2, 3}, new byte[]{2, 4}, new byte[]{2, 5}};

    /**
     * Rebuilds lists[0] with the indices of Game.enemies entries that are free and have getY()
     * above 4, rewriting lists[0][40] after each add. It then puts the cursor on the first entry
     * and fills visible from it.
     */
    static void siftWeapons() {
        try {
            count = 0;
            // A fresh array each time drops entries from any earlier sift.
            lists = new byte[3][41];
            int i = 0;
            while (i < Game.enemies.length) {
                if (Game.enemies[i].isFree() && Game.enemies[i].getY() > 4) {
                    lists[0][count] = (byte) i;
                    count = (byte) (count + 1);
                    lists[0][40] = count;
                }
                i++;
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(" sift weapon er : ").append(ex).toString());
        }
        weaponIndex = 0;
        // Page size 5 here copies up to five entries, but drawWeaponList shows at most three, and
        // forgeKey repaginates in threes on the first move.
        paginate(weaponIndex, 5);
    }

    /**
     * Lists every index of Game.allies with no filter, updating the same count slot at
     * lists[0][40], and resets the recipe cursor and page.
     */
    static void siftMaterials() {
        try {
            count = 0;
            lists = new byte[3][41];
            int i = 0;
            while (i < Game.allies.length) {
                lists[0][count] = (byte) i;
                count = (byte) (count + 1);
                lists[0][40] = count;
                i++;
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(" sift weapon er : ").append(ex).toString());
        }
        recipeIndex = 0;
        page = 0;
        // Gives visible a non-null page so drawCraft shows the first recipe; the first craftKey
        // move replaces it through selectRecipe.
        paginate(recipeIndex, 5);
    }

    /**
     * Handles a key on the forge screen. In state 0, keys 1 and 2 move the cursor, 8192 leaves,
     * and 4096 or 16 tries to forge the selected entry. In states 1, 3 and 4 any nonzero key
     * dismisses the panel back to state 0, and state 2 ignores input.
     */
    static void forgeKey(int key) {
        switch (state) {
            case 0:
                switch (key) {
                    case 1:
                        if (weaponIndex != 0) {
                            weaponIndex--;
                        } else {
                            weaponIndex = 0;
                        }
                        // Repaginating in threes keeps visible aligned with weaponIndex % 3. For
                        // example, count 7 and weaponIndex 4 give page 1, holding lists[0][3..5],
                        // with slot 1 selected.
                        paginate(weaponIndex, 3);
                        return;
                    case 2:
                        if (weaponIndex != count - 1) {
                            weaponIndex++;
                        } else {
                            weaponIndex = count - 1;
                        }
                        paginate(weaponIndex, 3);
                        return;
                    case 8192:
                        Game.sceneId = 0;
                        return;
                    case 4096:
                    case 16:
                        byte ingredientIndex = 0;
                        byte ingredientAmount = 0;
                        // Divisor for the level gain: 5 for the first forging, lowered to 3 and 2
                        // for the second and third, so each later step gains more.
                        int valueDivisor = 5;
                        // Nothing to forge when the list is empty.
                        if (lists[0][40] <= 0) {
                            return;
                        }
                        // An equipped entry is not forged; the scene switches to 21 instead.
                        if (Game.enemies[visible[weaponIndex % 3]].isEquipped()) {
                            Game.sceneId = 21;
                            return;
                        } else if (Game.enemies[visible[weaponIndex % 3]].getUses() < 3) {
                            // The use count picks this stage's ingredient id, which is used as a
                            // recipes row giving the material index and the amount needed.
                            switch (Game.enemies[visible[weaponIndex % 3]].getUses()) {
                                case 0:
                                    ingredientIndex = recipes[Game.enemies[visible[weaponIndex % 3]].getIngredient1()][0];
                                    ingredientAmount = recipes[Game.enemies[visible[weaponIndex % 3]].getIngredient1()][1];
                                    break;
                                case 1:
                                    valueDivisor = 3;
                                    ingredientIndex = recipes[Game.enemies[visible[weaponIndex % 3]].getIngredient2()][0];
                                    ingredientAmount = recipes[Game.enemies[visible[weaponIndex % 3]].getIngredient2()][1];
                                    break;
                                case 2:
                                    valueDivisor = 2;
                                    ingredientIndex = recipes[Game.enemies[visible[weaponIndex % 3]].getIngredient3()][0];
                                    ingredientAmount = recipes[Game.enemies[visible[weaponIndex % 3]].getIngredient3()][1];
                                    break;
                            }
                            // Fails with state 4 unless the material slot is in use and holds at
                            // least the amount. This check runs before anything changes, so a
                            // failure spends nothing.
                            if (!Game.allies[ingredientIndex].isFree() || Game.allies[ingredientIndex].stock < ingredientAmount) {
                                state = 4;
                                return;
                            }
                            // Role 0 gains progress only below stage 5. The table is indexed by
                            // stage - 1, so stage is expected to be at least 1 here.
                            if (Game.roles[0].stage < 5) {
                                byte[] stageRequirements = {5, 7, 8, 9, 12};
                                Game.roles[0].addLevelProgressSmall(stageRequirements[Game.roles[0].stage - 1]);
                            }
                            Game.enemies[visible[weaponIndex % 3]].incrementUses();
                            // Level is recomputed from the unchanged value, not from the previous
                            // level: with value 40 the three forgings give 48, 53 and 60.
                            // drawWeaponList previews the same formula.
                            Game.enemies[visible[weaponIndex % 3]].setLevel(Game.enemies[visible[weaponIndex % 3]].getValue() + (Game.enemies[visible[weaponIndex % 3]].getValue() / valueDivisor));
                            int i = 0;
                            // consumeItem is called once per unit of the required amount.
                            while (i < ingredientAmount) {
                                PlayerActor.consumeItem(Game.allies, 30, Game.allies[ingredientIndex].itemId - 15, 0, 0);
                                i++;
                            }
                            state = 3;
                            return;
                        } else {
                            // After three forgings the entry takes no more; state 1 shows the
                            // matching panel.
                            state = 1;
                            return;
                        }
                    default:
                        return;
                }
            case 1:
                if (key != 0) {
                    state = 0;
                    return;
                }
                return;
            case 2:
            default:
                return;
            case 3:
            case 4:
                if (key != 0) {
                    state = 0;
                    return;
                }
                return;
        }
    }

    /**
     * Handles a key on the craft screen. Keys 1 and 2 step recipeIndex within 0..8, 8192 resets
     * the cursor and leaves, and 4096 or 16 tries to craft the selected recipe. States 1 and 2
     * ignore input, and states 3 and 4 return to 0 on any nonzero key.
     */
    static void craftKey(int key) {
        switch (state) {
            case 0:
                switch (key) {
                    case 1:
                        if (recipeIndex != 0) {
                            recipeIndex--;
                        } else {
                            recipeIndex = 0;
                        }
                        selectRecipe(recipeIndex, 1);
                        return;
                    case 2:
                        if (recipeIndex != 8) {
                            recipeIndex++;
                        } else {
                            recipeIndex = 8;
                        }
                        selectRecipe(recipeIndex, 1);
                        return;
                    case 8192:
                        recipeIndex = 0;
                        page = 0;
                        Game.sceneId = 0;
                        return;
                    case 4096:
                    case 16:
                        byte t1 = recipes[recipeIndex][1];
                        byte t2 = recipes[recipeIndex][2];
                        // A recipe that uses one material twice needs two of it; row 3 {3, 6, 6}
                        // needs allies[6].stock of at least 2.
                        if (t1 == t2 && Game.allies[t1].stock < 2) {
                            state = 4;
                            return;
                        } else if (Game.allies[t1].isFree() && Game.allies[t2].isFree()) {
                            short[] itemRow = Renderer.itemData[recipes[recipeIndex][0]];
                            if (!PlayerActor.addEquipItem(itemRow)) {
                                state = 4;
                                return;
                            }
                            // For a same-material recipe, both decrements hit one slot, taking two
                            // units.
                            Game.allies[t1].stock--;
                            Game.allies[t2].stock--;
                            // A slot emptied to zero is released: its slotItems entry becomes -1
                            // and it is marked not free, so findFreeSlot can hand it out again.
                            if (Game.allies[t1].stock == 0) {
                                PlayerActor.slotItems[Game.allies[t1].itemId] = -1;
                                Game.allies[t1].setFree(false);
                            }
                            if (Game.allies[t2].stock == 0) {
                                PlayerActor.slotItems[Game.allies[t2].itemId] = -1;
                                Game.allies[t2].setFree(false);
                            }
                            // Role 2 gains progress only below stage 9, reading bStage at stage -
                            // 1.
                            if (Game.roles[2].stage < 9) {
                                byte[] bStage = {2, 3, 3, 3, 4, 5, 5, 6, 7};
                                Game.roles[2].addLevelProgressLarge(bStage[Game.roles[2].stage - 1]);
                            }
                            state = 3;
                            return;
                        } else {
                            state = 4;
                            return;
                        }
                    default:
                        return;
                }
            case 1:
            default:
                return;
            case 2:
                return;
            case 3:
            case 4:
                if (key != 0) {
                    state = 0;
                    return;
                }
                return;
        }
    }

    /**
     * Draws a hint text inside a panel along the bottom edge of the 128x160 screen.
     */
    static void drawHint(Graphics g) {
        Game.drawPanel(g, -10, 128, 200, 23);
        g.setColor(65535);
        g.drawString(Game.texts[36][199], 64, 135, 17);
    }

    /**
     * Draws the forge screen in layers: role 0's stage title and progress bar, the labels and the
     * three material stocks, the weapon list, and finally the panel for the current state on top.
     */
    static void drawForge(Graphics g) {
        clearScreen(g);
        g.setClip(0, 0, 128, 160);
        g.setColor(16224524);
        g.drawString(Game.texts[36][37 + Game.roles[0].stage - 1], 64, 5, 17);
        g.setColor(9465165);
        g.drawRect(32, 23, 64, 5);
        g.setColor(7856477);
        // Bar width grows 12 px per stage from a base of 3, so stage 5 fills 63 of the 64-wide
        // outline.
        g.fillRect(33, 24, Game.roles[0].stage * 12 + 3, 4);
        g.setClip(0, 0, 128, 160);
        g.setColor(16777215);
        g.fillRect(0, 30, 128, 1);
        g.setColor(16094493);
        g.drawString(Game.texts[36][77], 2, 40, 20);
        g.drawString(Game.texts[36][79], 2, 140, 20);
        g.drawString(Game.texts[36][204], 74, 40, 20);
        // A material's count is appended only while its slot is in use.
        if (Game.allies[0].isFree()) {
            g.drawString(new StringBuffer().append(Game.texts[36][205]).append(Game.allies[0].stock).toString(), 29, 264, 20);
        } else {
            g.drawString(Game.texts[36][205], 29, 264, 20);
        }
        if (Game.allies[1].isFree()) {
            g.drawString(new StringBuffer().append(Game.texts[36][206]).append(Game.allies[1].stock).toString(), 92, 264, 20);
        } else {
            g.drawString(Game.texts[36][206], 92, 264, 20);
        }
        if (Game.allies[2].isFree()) {
            g.drawString(new StringBuffer().append(Game.texts[36][207]).append(Game.allies[2].stock).toString(), 160, 264, 20);
        } else {
            g.drawString(Game.texts[36][207], 160, 264, 20);
        }
        drawWeaponList(g);
        // States 1, 3 and 4 each overlay a panel with their own message; state 0 draws none.
        switch (state) {
            case 1:
                Game.drawPanel(g, -10, 98, 200, 26);
                g.setColor(65535);
                g.drawString(Game.texts[36][202], 64, 103, 17);
                return;
            case 2:
            default:
                return;
            case 3:
                Game.drawPanel(g, -10, 98, 200, 26);
                g.setColor(65535);
                g.drawString(Game.texts[36][200], 64, 103, 17);
                return;
            case 4:
                Game.drawPanel(g, -10, 98, 200, 26);
                g.setColor(65535);
                g.drawString(Game.texts[36][201], 64, 103, 17);
                return;
        }
    }

    /**
     * Draws the craft screen from role 2's stage and the selected recipe: the result name with its
     * wrapped description, the two material names, and their stocks.
     */
    static void drawCraft(Graphics g) {
        clearScreen(g);
        g.setColor(16224524);
        g.drawString(Game.texts[36][125 + Game.roles[2].stage], 64, 4, 17);
        g.drawString(Game.texts[36][77], 64, 40, 17);
        g.drawString(Game.texts[36][210], 64, 80, 17);
        g.setColor(9465165);
        g.drawRect(32, 22, 64, 5);
        g.setColor(7856477);
        // Bar width is 7 px per stage plus one, so stage 8 gives 63 inside the 64-wide outline.
        g.fillRect(33, 23, (Game.roles[2].stage + 1) * 7, 4);
        g.setColor(16777215);
        g.fillRect(0, 30, 128, 1);
        // siftMaterials sets visible on entry and selectRecipe keeps it non-null, so recipe
        // details draw once the screen is open.
        if (visible != null) {
            for (int j = 0; j <= 0; j++) {
                // With row fixed at 0, the single pass always takes the first branch and draws the
                // selected result at y 60.
                int row = 0;
                if (row == 0) {
                    g.setColor(16777215);
                    g.drawString(Game.texts[0][recipes[recipeIndex][0]], 64, ((row * 26) + 70) - 10, 17);
                } else {
                    g.setColor(9600354);
                    g.drawString(Game.texts[0][recipes[5 * page][0]], 64, 60, 17);
                }
                Game.drawWrappedText(g, Game.texts[9][recipes[recipeIndex][0]], 64, 140, 11, 17);
            }
            Item tempItem = Game.allies[recipes[recipeIndex][1]];
            Item jItem = Game.allies[recipes[recipeIndex][2]];
            g.setColor(16777215);
            // Each material name is white (16777215) when in stock, otherwise colour 9600354.
            if (tempItem.stock > 0) {
                g.setColor(16777215);
            } else {
                g.setColor(9600354);
            }
            g.drawString(new StringBuffer().append(Game.texts[8][recipes[recipeIndex][1]]).append(" + ").toString(), 7, 100 + (0 * 26), 20);
            if (jItem.stock > 0) {
                g.setColor(16777215);
            } else {
                g.setColor(9600354);
            }
            // When both materials are the same, the second name needs at least two in stock to be
            // white.
            if (recipes[recipeIndex][1] == recipes[recipeIndex][2]) {
                if (tempItem.stock > 1) {
                    g.setColor(16777215);
                } else {
                    g.setColor(9600354);
                }
            }
            g.drawString(Game.texts[8][recipes[recipeIndex][2]], 77, 100 + (0 * 26), 20);
            g.setColor(16777215);
            // Stock counts are padded to two digits, and a slot not in use shows 00 whatever its
            // stock field holds.
            if (tempItem.isFree()) {
                g.setColor(16290589);
                g.drawString(new StringBuffer().append(Game.texts[8][recipes[recipeIndex][1]]).append(twoDigits(tempItem.stock)).toString(), 2, 120, 20);
            } else {
                g.setColor(16290589);
                g.drawString(new StringBuffer().append(Game.texts[8][recipes[recipeIndex][1]]).append("00").toString(), 2, 120, 20);
            }
            if (jItem.isFree()) {
                g.setColor(16290589);
                g.drawString(new StringBuffer().append(Game.texts[8][recipes[recipeIndex][2]]).append(twoDigits(jItem.stock)).toString(), 67, 120, 20);
            } else {
                g.setColor(16290589);
                g.drawString(new StringBuffer().append(Game.texts[8][recipes[recipeIndex][2]]).append("00").toString(), 67, 120, 20);
            }
        }
        switch (state) {
            case 1:
            default:
                return;
            case 2:
                return;
            case 3:
                Game.drawPanel(g, -10, 98, 200, 26);
                g.setColor(65535);
                g.drawString(Game.texts[36][203], 64, 103, 17);
                return;
            case 4:
                Game.drawPanel(g, -10, 98, 200, 26);
                g.setColor(65535);
                g.drawString(Game.texts[36][201], 64, 103, 17);
                return;
        }
    }

    /**
     * Resets the clip to the full 128x160 screen and fills it black.
     */
    private static void clearScreen(Graphics g) {
        g.setClip(0, 0, 128, 160);
        g.setColor(0);
        g.fillRect(0, 0, 128, 160);
    }

    /**
     * Draws up to three names from visible. The selected one is white and followed by its next
     * ingredient's name and amount; the others use colour 9600354. Below the list it previews the
     * level the next forging would give.
     */
    private static void drawWeaponList(Graphics g) {
        try {
            if (visible != null && lists[0][40] > 0) {
                byte j = 0;
                g.setColor(16777215);
                // k mirrors forgeKey's divisor: 5, 3 or 2 for use counts 0, 1 and 2.
                int k = 5;
                int jP = 0;
                while (j < 3 && j < visible.length) {
                    // The entry's getY picks the text table and getOriginX the string within it.
                    int sIdx = Game.enemies[visible[j]].getOriginX();
                    // Rows are 25 px apart from y 67, so slots 0, 1 and 2 land at 67, 92 and 117.
                    if (j == weaponIndex % 3) {
                        g.setColor(16777215);
                        g.drawString(Game.texts[Game.enemies[visible[weaponIndex % 3]].getY()][sIdx], 2, ((weaponIndex % 3) * 25) + 67, 20);
                        switch (Game.enemies[visible[weaponIndex % 3]].getUses()) {
                            case 0:
                                jP = Game.enemies[visible[weaponIndex % 3]].getIngredient1();
                                break;
                            case 1:
                                jP = Game.enemies[visible[weaponIndex % 3]].getIngredient2();
                                k = 3;
                                break;
                            case 2:
                                k = 2;
                                jP = Game.enemies[visible[weaponIndex % 3]].getIngredient3();
                                break;
                        }
                        System.out.println(new StringBuffer().append("duan zao cai liao id  -------------------------->>>>>>>").append(jP).toString());
                        // Red (16711680) marks an ingredient whose required amount exceeds the
                        // material's stock.
                        if (recipes[jP][1] > Game.allies[recipes[jP][0]].stock) {
                            g.setColor(16711680);
                        }
                        if (Game.enemies[visible[weaponIndex % 3]].getUses() < 3) {
                            g.drawString(Game.texts[8][recipes[jP][0]], 53, ((weaponIndex % 3) * 25) + 67, 20);
                            g.drawString(new StringBuffer().append("*").append(recipes[jP][1]).toString(), 105, ((weaponIndex % 3) * 25) + 67, 20);
                        }
                    } else {
                        g.setColor(9600354);
                        g.drawString(Game.texts[Game.enemies[visible[j]].getY()][sIdx], 2, (j * 25) + 67, 20);
                    }
                    j = (byte) (j + 1);
                }
                // The preview uses value + value / k, the same rule forgeKey applies; value 40
                // with k 3 shows 53.
                Item nowEnemy = Game.enemies[visible[weaponIndex % 3]];
                g.setColor(7532555);
                if (nowEnemy.getUses() < 3) {
                    g.drawString(new StringBuffer().append(Game.texts[36][208]).append((nowEnemy.getValue() + (nowEnemy.getValue() / k))).toString(), 70, 140, 20);
                } else {
                    g.drawString(Game.texts[36][209], 70, 140, 20);
                }
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(" draw weapon er : ").append(ex).toString());
        }
    }

    /**
     * Left-pads with one zero for values up to 9: 7 gives 07, and 12 stays 12.
     */
    private static String twoDigits(int intV) {
        StringBuffer buffer = new StringBuffer();
        if (intV <= 9) {
            buffer.append("0");
        }
        buffer.append(intV);
        return buffer.toString();
    }

    // Copies the page of lists[0] that contains index into visible
    private static void paginate(int index, int pageSize) {
        visible = null;
        int pageNumber;
        // Both branches give index / pageSize, since that is 0 for any index below pageSize.
        if (index < pageSize) {
            pageNumber = 0;
        } else {
            pageNumber = index / pageSize;
        }
        // The page holds pageSize entries or whatever remains: with count 7 and size 3, index 6
        // starts at 6 and gets length 1.
        if (lists[0][40] - (pageSize * pageNumber) > pageSize) {
            visible = new byte[pageSize];
        } else {
            visible = new byte[lists[0][40] - (pageSize * pageNumber)];
        }
        System.arraycopy(lists[0], pageSize * pageNumber, visible, 0, visible.length);
    }

    /**
     * Sets page to the index, clamped at 0, and makes visible a one-element array for every index
     * from 0 to 8 (9 - 8 = 1 also gives length 1). The pageSize argument is not read.
     */
    private static void selectRecipe(int index, int pageSize) {
        page = 0;
        visible = null;
        if (index <= 0) {
            page = 0;
        } else {
            page = index;
        }
        if (9 - (1 * page) > 1) {
            visible = new byte[1];
        } else {
            visible = new byte[9 - (1 * page)];
        }
    }

    static {
        // Measures a string once when the class loads; the width is discarded.
        font.stringWidth("?");
    }
}
