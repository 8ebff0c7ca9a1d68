/*
 * Runs the game's top-level screens. These are a six-entry main menu and an equipment flow that
 * moves item indices between the per-kind slot lists in Enemy and each hero's equipGrid row. It
 * also holds the loaders that rebuild a scene or set up a fight. Nearly all state is static, so
 * the key handlers, the loaders and other screens share the same cursors, hero array and
 * EffectSlot pool. In the equipment flow, handleEquipKey picks a hero and a column, setSubMenu
 * turns them into ShopScreen2.shopMode, and the item, action and skill handlers then act on the
 * list and equipGrid column that shopMode selects. initGame must run before any of this, because
 * it creates the heroes and pools the handlers index.
 */
package rpg;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;

// Main game canvas: menu and equipment key handling, scene and fight loading,
// and helpers for those screens. Keys arrive as bit flags.
public class GameCanvas extends FullCanvas implements Runnable, GameFlags {

    /**
     * Reset to 0 by the main menu's 8192 branch, right after GameData.resetData.
     */
    static int gameState;

    /**
     * Starts at -1. loadFightResources treats values above 26 as a direct row of
     * GameData.sceneTable, and any other value as a signal to draw random maps from fightTables.
     */
    static int stageIndex2 = -1;
    /**
     * The handlers here only write this value and never read it: 13 after choosing an equipment
     * column, 10 after equipping or unequipping, 11 or 22 from the two-entry menus, and 0 on
     * leaving the hero list.
     */
    static int cameraY = 0;

    /**
     * Created once in initGame. loadSceneResources calls its reloadAssets, loadImages and
     * loadSounds.
     */
    static GameData assets;
    static Combat resources;

    /**
     * activeTab and tabIndex are both set to 0 on main menu confirm and back. Confirming entry 3
     * then raises tabIndex to 1.
     */
    static int activeTab;
    /**
     * handleEquipKey reacts only while this is 0.
     */
    static int tabIndex;

    /** Index of the player within the active-player list. */
    static int selectedBaseIndex;

    /**
     * Number of enemy views that loadFightResources initialises. It must stay at 3 or below, which
     * is both the length of playerViews and the number of origin pairs there.
     */
    static int partyCount;

    /**
     * turnCount and idleTimer are zeroed at the start of every fight load.
     */
    static int turnCount = 0;
    static int idleTimer;
    /**
     * skillMenuCursor, itemMenuCursor and actionMenuCursor each pick one of two entries and wrap
     * between 0 and 1.
     */
    static int skillMenuCursor;
    static int itemMenuCursor;
    static int actionMenuCursor;

    /** Selected column on the equipment screen (0..3). */
    static int selectedPlayer;

    /** Indices of the heroes that are active. */
    static byte[] activePlayers;
    /**
     * Each equipment list keeps its cursor in one of these fields: equipRow for boots, itemRow for
     * amulets, bootIndex for shields, bodyCursor for helms, gridRow for armor and armorCursor for
     * gloves. setSubMenu zeroes each cursor together with a partner field: equipCol, handIndex,
     * helmCursor, bodyIndex, gridCol or accessoryCursor.
     */
    static int equipRow;
    static int equipCol;
    static int itemRow;
    static int handIndex;
    static int bootIndex;

    static int helmCursor;
    static int bodyCursor;
    static int bodyIndex;
    static int gridRow;
    static int gridCol;
    static int armorCursor;
    static int accessoryCursor;
    static ShopScreen inputHandler;
    static ShopScreen2 playerData;

    /**
     * Pool of 15 slots, each filled by initObjects.
     */
    static EffectSlot[] equipment = new EffectSlot[15];

    /**
     * Always three heroes. The index 0..2 is the hero number stored in activePlayers and
     * playerSlotMap and used as the row of Enemy.equipGrid.
     */
    static Monster[] heroes = new Monster[3];
    /**
     * loadFightResources initialises the first partyCount entries for each fight.
     */
    static BattleUnit[] playerViews = new BattleUnit[3];
    static Walker[] currentRow = null;

    /**
     * For each hero, its own index if it was active at fight start, else -1.
     */
    static byte[] playerSlotMap = new byte[3];

    /**
     * Created in initGame.
     */
    static Enemy player;

    static boolean running = true;

    /**
     * Shared pool of 30 item slots. The Enemy slot lists and equipGrid hold indices into it, and
     * -1 means empty.
     */
    static EffectSlot[] units = new EffectSlot[30];
    /**
     * Pool of 20 slots, filled in initObjects.
     */
    static EffectSlot[] effects2 = new EffectSlot[20];

    static WeatherEffects hud = new WeatherEffects();
    /**
     * Three short-lived HUD effects. A stopped entry counts as free for findFreeHudSlot.
     */
    static FlashEffect[] hudSlots = new FlashEffect[3];
    /**
     * One flash per hero, placed beside that hero when a fight loads.
     */
    static FlashEffect[] playerHuds = new FlashEffect[3];

    /**
     * Row of GameData.fightTables from which fights at stage index 26 or below pick their maps.
     */
    static byte fightTypeIndex;

    /**
     * Cleared to 0 by initObjects.
     */
    static byte[] flags = new byte[16];

    /**
     * These scene references are set to null at the start of loadSceneResources, so the previous
     * scene can be collected before the next one loads.
     */
    static TrapTile mapLoader = null;
    static Monster2[] monsters = null;
    static PatrolEnemy[] dialogs = null;
    /**
     * Its 12 Door objects are created by initObjects and are not cleared on scene changes.
     */
    static Door[] effects = new Door[12];
    static Actor[] projectiles = null;
    static AnimatedSprite[] items = null;

    /**
     * Reset to 0 on main menu confirm and back.
     */
    static int animTick2 = 0;

    static boolean paused;
    /**
     * Main menu cursor, 0..5. It is set back to 0 after every confirm.
     */
    static int loadIndex2 = 0;

    /**
     * Built when main menu entry 0 is confirmed, as one array joining six equipment lists.
     */
    static byte[] itemIndexes;

    /**
     * Key handling for the six-entry main menu.
     */
    void handleMainMenuKey(int key) {
        // Key 4 steps back and key 8 forward. Keys 16 and 4096 share one confirm branch, and 8192
        // is handled separately.
        switch (key) {
            case 4:
                // Wrap around 0..5 (6 menu entries).
                if (loadIndex2 == 0) {
                    loadIndex2 = 5;
                } else {
                    loadIndex2--;
                }
                break;
            case 8:
                if (loadIndex2 < 5) {
                    loadIndex2++;
                } else {
                    loadIndex2 = 0;
                }
                break;
            // Before branching on the entry, confirm clears animTick2 and both tab indices, so
            // every entry starts with tabs at 0.
            case 16:
            case 4096: {
                animTick2 = 0;
                activeTab = 0;
                tabIndex = 0;
                switch (loadIndex2) {
                    case 0:
                        // The size is the sum of the six list counts. For example, 2 boots, 1
                        // amulet, 0 shields, 3 helms, 1 armor and 2 gloves give a 9-entry array.
                        itemIndexes = new byte[
                            Enemy.armorCount + Enemy.helmCount + Enemy.shieldCount +
                            Enemy.bootCount + Enemy.amuletCount + Enemy.gloveCount];
                        // Lists are copied back to back in the order boots, amulets, shields,
                        // helms, armor, gloves, and each offset is the sum of the counts copied
                        // before it. With the counts above: boots fill 0-1, the amulet 2, the
                        // helms 3-5, the armor 6 and the gloves 7-8.
                        System.arraycopy(Enemy.bootSlots, 0, itemIndexes, 0, Enemy.bootCount);
                        System.arraycopy(Enemy.amuletSlots, 0, itemIndexes,
                                Enemy.bootCount, Enemy.amuletCount);
                        System.arraycopy(Enemy.shieldSlots, 0, itemIndexes,
                                Enemy.bootCount + Enemy.amuletCount, Enemy.shieldCount);
                        System.arraycopy(Enemy.helmSlots, 0, itemIndexes,
                                Enemy.shieldCount + Enemy.bootCount + Enemy.amuletCount, Enemy.helmCount);
                        System.arraycopy(Enemy.armorSlots, 0, itemIndexes,
                                Enemy.helmCount + Enemy.shieldCount + Enemy.bootCount + Enemy.amuletCount,
                                Enemy.armorCount);
                        System.arraycopy(Enemy.gloveSlots, 0, itemIndexes,
                                Enemy.armorCount + Enemy.helmCount + Enemy.shieldCount + Enemy.bootCount +
                                Enemy.amuletCount, Enemy.gloveCount);
                        // weaponCount is counted from ringSlots, which is not one of the lists
                        // copied into itemIndexes.
                        Enemy.weaponCount = Enemy.countSlots(Enemy.ringSlots);
                        allocSlots(0, (byte) 6, itemIndexes.length);
                        setCursorRow(20);
                        break;
                    case 1:
                        setCursorRow(10);
                        break;
                    case 2:
                        setCursorRow(40);
                        break;
                    case 3:
                        // Only entry 3 leaves tabIndex at 1 rather than 0.
                        tabIndex = 1;
                        setCursorRow(30);
                        break;
                    case 4:
                        setCursorRow(50);
                        break;
                    case 5:
                        // Entry 5 flushes the store before its row is set.
                        GameData.flushStore();
                        setCursorRow(60);
                        break;
                }
                // After any confirm the cursor returns to entry 0, so the menu reopens at the top.
                loadIndex2 = 0;
                break;
            }
            // Back clears game data and sets gameState to 0, but unlike confirm it leaves
            // loadIndex2 where it was.
            case 8192:
                GameData.resetData();
                activeTab = 0;
                tabIndex = 0;
                animTick2 = 0;
                gameState = 0;
                break;
        }
    }

    // Opens the item list for one equipment slot.

    public void setSubMenu(int menu, int index) {
        // menu is the equipment column (0..3) and index is the hero number, and only column 0
        // depends on the hero. Column 0 for hero 1 gives shopMode 6, while column 2 gives shopMode
        // 3 for any hero. An unmatched menu or index leaves shopMode and every cursor unchanged.
        switch (menu) {
            case 0:
                switch (index) {
                    case 0:
                        // Hero 0 gets mode 5 (boot list), hero 1 mode 6 (amulet list) and hero 2
                        // mode 7 (shield list). Each case zeroes the cursor that its list is read
                        // with.
                        ShopScreen2.shopMode = 5;
                        equipCol = 0;
                        equipRow = 0;
                        break;
                    case 1:
                        ShopScreen2.shopMode = 6;
                        handIndex = 0;
                        itemRow = 0;
                        break;
                    case 2:
                        ShopScreen2.shopMode = 7;
                        helmCursor = 0;
                        bootIndex = 0;
                        break;
                }
                break;
            case 1:
                // Column 1 opens the helm list (mode 4), column 2 the armor list (mode 3) and
                // column 3 the glove list (mode 2).
                ShopScreen2.shopMode = 4;
                bodyIndex = 0;
                bodyCursor = 0;
                break;
            case 2:
                ShopScreen2.shopMode = 3;
                gridCol = 0;
                gridRow = 0;
                break;
            case 3:
                ShopScreen2.shopMode = 2;
                accessoryCursor = 0;
                armorCursor = 0;
                break;
        }
    }

    static void updateActivePlayers() {
        // Works in two passes. The first counts active heroes so the array can be allocated at its
        // exact size, and the second fills it with their indices in ascending order. With heroes 0
        // and 2 active the result is {0, 2}; with none active it is empty. Every heroes entry must
        // be non-null, and initObjects creates all three.
        int count = 0;
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i].isActive()) {
                count++;
            }
        }
        activePlayers = new byte[count];
        int j = 0;
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i].isActive()) {
                activePlayers[j] = (byte) i;
                j++;
            }
        }
    }

    // ---- menu input handlers ----

    private void handleEquipKey(int key) {
        // Only tabIndex 0 is handled; any other value ignores the key.
        switch (tabIndex) {
            case 0:
                switch (key) {
                    case 8:
                        // Keys 8 and 4 move through activePlayers and stop at the ends instead of
                        // wrapping, so with two active heroes selectedBaseIndex stays within 0..1.
                        selectedBaseIndex = (selectedBaseIndex == activePlayers.length - 1)
                                ? activePlayers.length - 1 : selectedBaseIndex + 1;
                        break;
                    case 4:
                        selectedBaseIndex = (selectedBaseIndex == 0) ? 0 : selectedBaseIndex - 1;
                        break;
                    // Keys 1 and 2 move the equipment column, clamped to 0..3.
                    case 1:
                        selectedPlayer = (selectedPlayer == 0) ? 0 : selectedPlayer - 1;
                        break;
                    case 2:
                        selectedPlayer = (selectedPlayer == 3) ? 3 : selectedPlayer + 1;
                        break;
                    case 16:
                    case 4096:
                        // The hero number, not the position in activePlayers, becomes setSubMenu's
                        // index. With heroes {0, 2} active, position 1 passes index 2.
                        switch (activePlayers[selectedBaseIndex]) {
                            case 0:
                                setSubMenu(selectedPlayer, 0);
                                break;
                            case 1:
                                setSubMenu(selectedPlayer, 1);
                                break;
                            case 2:
                                setSubMenu(selectedPlayer, 2);
                                break;
                        }
                        cameraY = 13;
                        break;
                    case 8192:
                        // Back returns hero selection to the first entry and sets cameraY to 0,
                        // but keeps selectedPlayer.
                        selectedBaseIndex = 0;
                        cameraY = 0;
                        break;
                }
                break;
        }
    }

    private void handleActionKey(int key) {
        // A two-entry menu for one item slot: entry 0 only sets cameraY to 11, and entry 1 takes
        // off the selected hero's item for the current shopMode.
        switch (key) {
            case 4:
                // Both keys wrap across the two entries: key 4 from 0 gives 1, and key 8 from 1
                // gives 0.
                actionMenuCursor = actionMenuCursor == 0 ? 1 : actionMenuCursor - 1;
                break;
            case 8:
                actionMenuCursor = actionMenuCursor == 1 ? 0 : actionMenuCursor + 1;
                break;
            case 16:
            case 4096:
                switch (actionMenuCursor) {
                    case 0:
                        cameraY = 11;
                        break;
                    case 1:
                        // shopMode selects the equipGrid column: mode 2 uses column 3, mode 3
                        // column 2, mode 4 column 1, and modes 5, 6 and 7 share column 0. A value
                        // of -1 in a column means nothing is equipped there.
                        switch (ShopScreen2.shopMode) {
                            case 2:
                                // For the glove column, the item's layer (0..3) names the hero
                                // attribute it set when equipped, and that same attribute is reset
                                // to 0 here.
                                if (Enemy.equipGrid[activePlayers[selectedBaseIndex]][3] != -1) {
                                    switch (units[Enemy.equipGrid[
                                            activePlayers[selectedBaseIndex]][3]].getLayer()) {
                                        case 0:
                                            heroes[activePlayers[selectedBaseIndex]].setFacing((byte) 0);
                                            break;
                                        case 1:
                                            heroes[activePlayers[selectedBaseIndex]].setMoveState((byte) 0);
                                            break;
                                        case 2:
                                            heroes[activePlayers[selectedBaseIndex]].setActionPhase((byte) 0);
                                            break;
                                        case 3:
                                            heroes[activePlayers[selectedBaseIndex]].setAnimPhase((byte) 0);
                                            break;
                                    }
                                    // updateSlotCount runs before the column is cleared because it
                                    // needs the equipped unit index. The unit is then hidden and
                                    // the column set to -1.
                                    Enemy.updateSlotCount(ShopScreen2.shopMode,
                                            Enemy.equipGrid[activePlayers[selectedBaseIndex]][3]);
                                    units[Enemy.equipGrid[activePlayers[selectedBaseIndex]][3]].setVisible(false);
                                    Enemy.equipGrid[activePlayers[selectedBaseIndex]][3] = -1;
                                }
                                break;
                            case 3:
                                if (Enemy.equipGrid[activePlayers[selectedBaseIndex]][2] != -1) {
                                    Enemy.updateSlotCount(ShopScreen2.shopMode,
                                            Enemy.equipGrid[activePlayers[selectedBaseIndex]][2]);
                                    units[Enemy.equipGrid[activePlayers[selectedBaseIndex]][2]].setVisible(false);
                                    Enemy.equipGrid[activePlayers[selectedBaseIndex]][2] = -1;
                                }
                                // setAgility(0) runs even when no armor was equipped, so the stat
                                // is zeroed either way. attackBonus and defenseBonus below follow
                                // the same pattern.
                                heroes[activePlayers[selectedBaseIndex]].setAgility(0);
                                break;
                            case 4:
                                if (Enemy.equipGrid[activePlayers[selectedBaseIndex]][1] != -1) {
                                    Enemy.updateSlotCount(ShopScreen2.shopMode,
                                            Enemy.equipGrid[activePlayers[selectedBaseIndex]][1]);
                                    units[Enemy.equipGrid[activePlayers[selectedBaseIndex]][1]].setVisible(false);
                                    Enemy.equipGrid[activePlayers[selectedBaseIndex]][1] = -1;
                                }
                                heroes[activePlayers[selectedBaseIndex]].attackBonus = 0;
                                break;
                            case 5:
                            case 6:
                            case 7:
                                if (Enemy.equipGrid[activePlayers[selectedBaseIndex]][0] != -1) {
                                    Enemy.updateSlotCount(ShopScreen2.shopMode,
                                            Enemy.equipGrid[activePlayers[selectedBaseIndex]][0]);
                                    units[Enemy.equipGrid[activePlayers[selectedBaseIndex]][0]].setVisible(false);
                                    Enemy.equipGrid[activePlayers[selectedBaseIndex]][0] = -1;
                                }
                                heroes[activePlayers[selectedBaseIndex]].defenseBonus = 0;
                                break;
                        }
                        // Any unequip attempt ends with cameraY at 10, even if the column was
                        // already empty.
                        cameraY = 10;
                        break;
                }
                // The cursor returns to entry 0 after any confirm.
                actionMenuCursor = 0;
                break;
            case 8192:
                // Back hands cleanup to resetActionMenuState and then clears the cursor.
                resetActionMenuState();
                actionMenuCursor = 0;
                break;
        }
    }

    private void handleSkillKey(int key) {
        // Another wrapping two-entry menu. Entry 0 passes the current list and its cursor to
        // Enemy.useSlot, together with a pair of numbers that is fixed for each mode.
        switch (key) {
            case 4:
                skillMenuCursor = skillMenuCursor == 0 ? 1 : skillMenuCursor - 1;
                break;
            case 8:
                skillMenuCursor = skillMenuCursor == 1 ? 0 : skillMenuCursor + 1;
                break;
            case 16:
            case 4096:
                switch (skillMenuCursor) {
                    case 0:
                        switch (ShopScreen2.shopMode) {
                            case 3:
                                // cameraY changes to 11 only when useSlot returns true. On false
                                // the screen is kept, but skillMenuCursor is still reset below.
                                if (Enemy.useSlot(units, Enemy.armorSlots, gridRow, 6, 13)) {
                                    cameraY = 11;
                                }
                                break;
                            case 4:
                                if (Enemy.useSlot(units, Enemy.helmSlots, bodyCursor, 5, 11)) {
                                    cameraY = 11;
                                }
                                break;
                            case 5:
                                if (Enemy.useSlot(units, Enemy.bootSlots, equipRow, 2, 5)) {
                                    cameraY = 11;
                                }
                                break;
                            case 6:
                                if (Enemy.useSlot(units, Enemy.amuletSlots, itemRow, 3, 7)) {
                                    cameraY = 11;
                                }
                                break;
                            case 7:
                                if (Enemy.useSlot(units, Enemy.shieldSlots, bootIndex, 4, 9)) {
                                    cameraY = 11;
                                }
                                break;
                            case 2:
                                if (Enemy.useSlot(units, Enemy.gloveSlots, armorCursor, 7, 15)) {
                                    cameraY = 11;
                                }
                                break;
                        }
                        break;
                    case 1:
                        // Entry 1 and the back key both only set cameraY to 11.
                        cameraY = 11;
                        break;
                }
                skillMenuCursor = 0;
                break;
            case 8192:
                cameraY = 11;
                skillMenuCursor = 0;
                break;
        }
    }

    private void handleItemKey(int key) {
        // Confirming entry 0 equips the highlighted list item on the selected hero, using the same
        // steps in every mode. If the list is non-empty: remember the unit, take off any item
        // already in the hero's column, store the new unit index, apply its stat, and show it.
        // Finally the item is removed from the list and the list is recounted.
        switch (key) {
            case 4:
                itemMenuCursor = itemMenuCursor == 0 ? 1 : itemMenuCursor - 1;
                break;
            case 8:
                itemMenuCursor = itemMenuCursor == 1 ? 0 : itemMenuCursor + 1;
                break;
            case 16:
            case 4096:
                switch (itemMenuCursor) {
                    case 0:
                        switch (ShopScreen2.shopMode) {
                            case 2:
                                if (Enemy.gloveCount != 0) {
                                    // The unit is fetched before its list entry is overwritten
                                    // with -1, because the index is gone after that.
                                    EffectSlot item = units[Enemy.gloveSlots[armorCursor]];
                                    // Replacing an item hides the old unit and returns it through
                                    // updateSlotCount before the column is reused.
                                    if (Enemy.equipGrid[activePlayers[selectedBaseIndex]][3] != -1) {
                                        units[Enemy.equipGrid[activePlayers[selectedBaseIndex]][3]
                                            ].setVisible(false);
                                        Enemy.updateSlotCount(2,
                                                Enemy.equipGrid[activePlayers[selectedBaseIndex]][3]);
                                        Enemy.equipGrid[activePlayers[selectedBaseIndex]][3] = -1;
                                    }
                                    Enemy.equipGrid[activePlayers[selectedBaseIndex]][3] =
                                            Enemy.gloveSlots[armorCursor];
                                    // The new glove's layer picks the attribute and its cell index
                                    // becomes the value. For example, layer 1 with cell index 4
                                    // calls setMoveState(4).
                                    switch (units[Enemy.equipGrid[
                                            activePlayers[selectedBaseIndex]][3]].getLayer()) {
                                        case 0:
                                            heroes[activePlayers[selectedBaseIndex]].setFacing((byte)
                                                    units[Enemy.equipGrid[
                                                        activePlayers[selectedBaseIndex]][3]].getCellIndex());
                                            break;
                                        case 1:
                                            heroes[activePlayers[selectedBaseIndex]].setMoveState((byte)
                                                    units[Enemy.equipGrid[
                                                        activePlayers[selectedBaseIndex]][3]].getCellIndex());
                                            break;
                                        case 2:
                                            heroes[activePlayers[selectedBaseIndex]].setActionPhase((byte)
                                                    units[Enemy.equipGrid[
                                                        activePlayers[selectedBaseIndex]][3]].getCellIndex());
                                            break;
                                        case 3:
                                            heroes[activePlayers[selectedBaseIndex]].setAnimPhase((byte)
                                                    units[Enemy.equipGrid[
                                                        activePlayers[selectedBaseIndex]][3]].getCellIndex());
                                            break;
                                    }
                                    // The unit is shown after the column is written. The list
                                    // entry is then set to -1, removeSlot is called on the list,
                                    // and the count is taken again so gloveCount matches the list.
                                    item.setVisible(true);
                                    Enemy.gloveSlots[armorCursor] = -1;
                                    Enemy.removeSlot(units, Enemy.gloveSlots, armorCursor);
                                    Enemy.gloveCount = Enemy.countSlots(Enemy.gloveSlots);
                                    cameraY = 10;
                                }
                                break;
                            case 3:
                                if (Enemy.armorCount != 0) {
                                    EffectSlot item = units[Enemy.armorSlots[gridRow]];
                                    if (Enemy.equipGrid[activePlayers[selectedBaseIndex]][2] != -1) {
                                        units[Enemy.equipGrid[activePlayers[selectedBaseIndex]][2]
                                            ].setVisible(false);
                                        Enemy.updateSlotCount(3,
                                                Enemy.equipGrid[activePlayers[selectedBaseIndex]][2]);
                                        Enemy.equipGrid[activePlayers[selectedBaseIndex]][2] = -1;
                                    }
                                    Enemy.equipGrid[activePlayers[selectedBaseIndex]][2] =
                                            Enemy.armorSlots[gridRow];
                                    // Armor stores its getKind value as the hero's agility,
                                    // replacing the old value rather than adding to it.
                                    heroes[activePlayers[selectedBaseIndex]].setAgility(
                                            units[Enemy.equipGrid[
                                                activePlayers[selectedBaseIndex]][2]].getKind());
                                    item.setVisible(true);
                                    Enemy.armorSlots[gridRow] = -1;
                                    Enemy.removeSlot(units, Enemy.armorSlots, gridRow);
                                    Enemy.armorCount = Enemy.countSlots(Enemy.armorSlots);
                                    cameraY = 10;
                                }
                                break;
                            case 4:
                                if (Enemy.helmCount != 0) {
                                    EffectSlot item = units[Enemy.helmSlots[bodyCursor]];
                                    if (Enemy.equipGrid[activePlayers[selectedBaseIndex]][1] != -1) {
                                        units[Enemy.equipGrid[activePlayers[selectedBaseIndex]][1]
                                            ].setVisible(false);
                                        // attackBonus is zeroed only when an old helm is replaced.
                                        // With an empty column the new helm's layer is added on
                                        // top of the existing bonus.
                                        heroes[activePlayers[selectedBaseIndex]].attackBonus = 0;
                                        Enemy.updateSlotCount(4,
                                                Enemy.equipGrid[activePlayers[selectedBaseIndex]][1]);
                                        Enemy.equipGrid[activePlayers[selectedBaseIndex]][1] = -1;
                                    }
                                    Enemy.equipGrid[activePlayers[selectedBaseIndex]][1] =
                                            Enemy.helmSlots[bodyCursor];
                                    heroes[activePlayers[selectedBaseIndex]].attackBonus +=
                                            units[Enemy.equipGrid[
                                                activePlayers[selectedBaseIndex]][1]].getLayer();
                                    item.setVisible(true);
                                    Enemy.helmSlots[bodyCursor] = -1;
                                    Enemy.removeSlot(units, Enemy.helmSlots, bodyCursor);
                                    Enemy.helmCount = Enemy.countSlots(Enemy.helmSlots);
                                    cameraY = 10;
                                }
                                break;
                            case 5:
                                if (Enemy.bootCount != 0) {
                                    EffectSlot item = units[Enemy.bootSlots[equipRow]];
                                    if (Enemy.equipGrid[activePlayers[selectedBaseIndex]][0] != -1) {
                                        units[Enemy.equipGrid[activePlayers[selectedBaseIndex]][0]
                                            ].setVisible(false);
                                        // Modes 5, 6 and 7 change heroes[0], heroes[1] and
                                        // heroes[2] directly. Through handleEquipKey these modes
                                        // are reached only for hero 0, 1 and 2 respectively, so in
                                        // that path this is the selected hero.
                                        heroes[0].defenseBonus = 0;
                                        Enemy.updateSlotCount(5,
                                                Enemy.equipGrid[activePlayers[selectedBaseIndex]][0]);
                                        Enemy.equipGrid[activePlayers[selectedBaseIndex]][0] = -1;
                                    }
                                    Enemy.equipGrid[activePlayers[selectedBaseIndex]][0] =
                                            Enemy.bootSlots[equipRow];
                                    heroes[0].defenseBonus +=
                                            units[Enemy.equipGrid[activePlayers[selectedBaseIndex]][0]
                                                    ].getLayer();
                                    item.setVisible(true);
                                    Enemy.bootSlots[equipRow] = -1;
                                    Enemy.removeSlot(units, Enemy.bootSlots, equipRow);
                                    Enemy.bootCount = Enemy.countSlots(Enemy.bootSlots);
                                    cameraY = 10;
                                }
                                break;
                            case 6:
                                if (Enemy.amuletCount != 0) {
                                    EffectSlot item = units[Enemy.amuletSlots[itemRow]];
                                    if (Enemy.equipGrid[activePlayers[selectedBaseIndex]][0] != -1) {
                                        units[Enemy.equipGrid[activePlayers[selectedBaseIndex]][0]
                                            ].setVisible(false);
                                        heroes[1].defenseBonus = 0;
                                        Enemy.updateSlotCount(6,
                                                Enemy.equipGrid[activePlayers[selectedBaseIndex]][0]);
                                        Enemy.equipGrid[activePlayers[selectedBaseIndex]][0] = -1;
                                    }
                                    Enemy.equipGrid[activePlayers[selectedBaseIndex]][0] =
                                            Enemy.amuletSlots[itemRow];
                                    heroes[1].defenseBonus +=
                                            units[Enemy.equipGrid[activePlayers[selectedBaseIndex]][0]
                                                    ].getLayer();
                                    item.setVisible(true);
                                    Enemy.amuletSlots[itemRow] = -1;
                                    Enemy.removeSlot(units, Enemy.amuletSlots, itemRow);
                                    Enemy.amuletCount = Enemy.countSlots(Enemy.amuletSlots);
                                    cameraY = 10;
                                }
                                break;
                            case 7:
                                if (Enemy.shieldCount != 0) {
                                    EffectSlot item = units[Enemy.shieldSlots[bootIndex]];
                                    if (Enemy.equipGrid[activePlayers[selectedBaseIndex]][0] != -1) {
                                        units[Enemy.equipGrid[activePlayers[selectedBaseIndex]][0]
                                            ].setVisible(false);
                                        heroes[2].defenseBonus = 0;
                                        Enemy.updateSlotCount(7,
                                                Enemy.equipGrid[activePlayers[selectedBaseIndex]][0]);
                                        Enemy.equipGrid[activePlayers[selectedBaseIndex]][0] = -1;
                                    }
                                    Enemy.equipGrid[activePlayers[selectedBaseIndex]][0] =
                                            Enemy.shieldSlots[bootIndex];
                                    heroes[2].defenseBonus +=
                                            units[Enemy.equipGrid[activePlayers[selectedBaseIndex]][0]
                                                    ].getLayer();
                                    item.setVisible(true);
                                    Enemy.shieldSlots[bootIndex] = -1;
                                    Enemy.removeSlot(units, Enemy.shieldSlots, bootIndex);
                                    Enemy.shieldCount = Enemy.countSlots(Enemy.shieldSlots);
                                    cameraY = 10;
                                }
                                break;
                        }
                        break;
                    // Entry 1 sets cameraY to 22. Unlike the other two-entry menus, itemMenuCursor
                    // is not reset after confirm.
                    case 1:
                        cameraY = 22;
                        break;
                }
                break;
            case 8192:
                // Back sets cameraY to 11 and keeps the cursor.
                cameraY = 11;
                break;
        }
    }

    /**
     * Recounts the item list of the open equipment slot and passes the key
     * to that list's handler.
     */
    private void handleSlotKey(int key) {
        // Counts are recomputed from their lists before dispatch, so the handler sees the current
        // length after an equip or unequip changed it. Mode 3 is paired with armor, 4 with helms,
        // 5 with boots, 6 with amulets, 7 with shields and 2 with gloves. Each list goes to a
        // two-argument handler that takes the key and that count.
        switch (ShopScreen2.shopMode) {
            case 3:
                Enemy.armorCount = Enemy.countSlots(Enemy.armorSlots);
                handleBattleKey(key, Enemy.armorCount);
                break;
            case 4:
                Enemy.helmCount = Enemy.countSlots(Enemy.helmSlots);
                handleShopKey(key, Enemy.helmCount);
                break;
            case 5:
                Enemy.bootCount = Enemy.countSlots(Enemy.bootSlots);
                handleEquipKey(key, Enemy.bootCount);
                break;
            case 6:
                Enemy.amuletCount = Enemy.countSlots(Enemy.amuletSlots);
                handleItemKey(key, Enemy.amuletCount);
                break;
            case 7:
                Enemy.shieldCount = Enemy.countSlots(Enemy.shieldSlots);
                handleStatusKey(key, Enemy.shieldCount);
                break;
            case 2:
                Enemy.gloveCount = Enemy.countSlots(Enemy.gloveSlots);
                handleSlotKey(key, Enemy.gloveCount);
                break;
        }
    }
    /** Frees the old scene and loads the resources of the next one. */
    static void loadSceneResources() {
        // phase records how far loading got, and the catch prints it so a failure can be traced to
        // a step. The value 5 is written before both loadImages and loadSounds.
        int phase = 0;
        try {
            // All scene references are dropped before System.gc, so the old scene's objects can be
            // reclaimed before new data arrives.
            monsters = null;
            dialogs = null;
            mapLoader = null;
            projectiles = null;
            items = null;
            currentRow = null;
            // The cache is cleared only for sceneType 73 or 74, or when Walker.cartoonIndex is 34.
            if (GameData.sceneType == 73 || Walker.cartoonIndex == 34 || GameData.sceneType == 74) {
                GameData.clearCache();
            }
            System.gc();
            // The steps run in a fixed order: data set 4, scene objects, asset reload, data sets 0
            // to 2, tables, images, sounds, then the HUD fade. An exception stops the sequence at
            // that step, and the remaining steps are skipped.
            DataLoader.loadData(4);
            phase = 1;
            loadSceneObjects();
            phase = 2;
            assets.reloadAssets();
            phase = 3;
            DataLoader.loadData(0);
            DataLoader.loadData(1);
            DataLoader.loadData(2);
            phase = 4;
            GameData.loadTables();
            phase = 5;
            assets.loadImages();
            phase = 5;
            assets.loadSounds();
            phase = 6;
            // startFade(0) is reached only if every earlier step finished without an exception.
            hud.startFade(0);
        } catch (Exception e) {
            System.out.println(" load scene res : " + e + " bug :" + phase);
        }
    }
    static int countReadyPlayers() {
        // Counts heroes whose isDead returns true, so the result is between 0 and 3.
        int count = 0;
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i].isDead()) {
                count++;
            }
        }
        return count;
    }

    public static void initGame() {
        // Creates the shared singletons first, then the object pools, then loads string arrays 7
        // and 8. resetGameData runs last, after heroes and units already exist.
        player = new Enemy();
        assets = new GameData();
        playerData = new ShopScreen2();
        resources = new Combat();
        inputHandler = new ShopScreen();
        initObjects();
        DataLoader.loadStringArrays(7);
        DataLoader.loadStringArrays(8);
        paused = false;
        // Loading always starts from save slot 0.
        GameData.saveSlot = 0;
        GameData.resetGameData();
    }

    static void initObjects() {
        // A single loop over units fills every pool, and each guard stops at that array's own
        // length. units has 30 entries, the longest array here, so heroes gets 3 entries, effects2
        // 20, effects 12, equipment 15, flags 16 and both HUD arrays 3. An array longer than 30
        // would be left partly filled.
        for (int j = 0; j < units.length; j++) {
            if (j < heroes.length) {
                heroes[j] = new Monster();
                // Every hero starts at level 1 and skill level 1.
                heroes[j].level = 1;
                heroes[j].skillLevel = 1;
                System.out.println("newObjectInit player[" + j + "] = " +
                        heroes[j].level + " ma " + heroes[j].skillLevel);
                playerViews[j] = new BattleUnit();
            }
            units[j] = new EffectSlot();
            if (j < effects2.length) {
                effects2[j] = new EffectSlot();
            }
            if (j < effects.length) {
                effects[j] = new Door();
            }
            if (j < equipment.length) {
                equipment[j] = new EffectSlot();
            }
            if (j < hudSlots.length) {
                hudSlots[j] = new FlashEffect();
            }
            if (j < Sprite.buffer.length) {
                Sprite.buffer[j] = 0;
            }
            if (j < flags.length) {
                flags[j] = 0;
            }
            if (j < playerHuds.length) {
                playerHuds[j] = new FlashEffect();
            }
            if (j < Combat.effects.length) {
                Combat.effects[j] = new Bullet();
            }
        }
    }
    static int findFreeHudSlot() {
        // Returns the first stopped slot, so lower indices are reused first; returns -1 while all
        // three are running.
        for (int i = 0; i < hudSlots.length; i++) {
            if (hudSlots[i].isStopped()) {
                return i;
            }
        }
        return -1;
    }

    static void paintHuds(Graphics g) {
        // Running effects are painted in index order, so a higher slot is drawn over a lower one.
        for (int i = 0; i < hudSlots.length; i++) {
            if (!hudSlots[i].isStopped()) {
                hudSlots[i].paintFrames(g);
            }
        }
    }

    /** Places the active heroes and sets up the enemies for a fight. */
    static void loadFightResources() {
        short[] origins;
        // These resets come before the try, so they take effect even if the rest of the load
        // fails.
        Combat.resetFloatText();
        resetCounters();
        turnCount = 0;
        idleTimer = 0;
        Combat.selectedSkill = -1;
        Combat.selectedCard = -1;
        try {
            // activePlayers is rebuilt first, so the fight's menus index the current party.
            updateActivePlayers();
            for (int i = 0; i < heroes.length; i++) {
                if (heroes[i].isActive()) {
                    // Fixed start points: hero 0 at (58,155), hero 1 at (32,130) and hero 2 at
                    // (32,180).
                    if (i == 0) {
                        heroes[i].setPos(58, 155);
                    } else if (i == 1) {
                        heroes[i].setPos(32, 130);
                    } else {
                        heroes[i].setPos(32, 180);
                    }
                    playerSlotMap[i] = (byte) i;
                    heroes[i].setEnergy(0);
                    heroes[i].clampPosition();
                    // The HUD is placed 35 left of and 26 above the hero position read after
                    // clampPosition. If hero 0 stays at (58,155), its HUD goes to (23,129).
                    playerHuds[i].initFlash(heroes[i].getX() - 35, heroes[i].getY() - 26, i);
                } else {
                    // Inactive heroes are mapped to -1.
                    playerSlotMap[i] = -1;
                }
                // slotOrder is reset to 0, 1, 2 for all three heroes, active or not.
                GameData.slotOrder[i] = (byte) i;
            }
            // Flat x,y pairs, where view i reads indices i*2 and i*2+1: (210,157), (210,132) and
            // (210,182).
            origins = new short[]{210, 157, 210, 132, 210, 182};
            for (int i = 0; i < partyCount; i++) {
                // Stage indices above 26 use that stage's own scene row for every view. Otherwise
                // each view draws its own random map from fightTables[fightTypeIndex], so two
                // views can end up with different maps.
                if (stageIndex2 > 26) {
                    playerViews[i].init(GameData.sceneTable[stageIndex2], i, origins[i * 2], origins[i * 2 + 1], stageIndex2);
                    // Columns 9 and 10 of the scene row give the map origin. Because this runs
                    // once per view, the last view's row is the one that sticks.
                    GameData.setMapOrigin(GameData.sceneTable[stageIndex2][9], GameData.sceneTable[stageIndex2][10]);
                } else {
                    // randomIndex gets 0 and the row's last index as its bounds; a 4-entry row
                    // gives bounds 0 and 3.
                    byte mapIndex = GameData.fightTables[fightTypeIndex][
                            GameData.randomIndex(0, GameData.fightTables[fightTypeIndex].length - 1)];
                    playerViews[i].init(GameData.sceneTable[mapIndex], i, origins[i * 2], origins[i * 2 + 1], mapIndex);
                    GameData.setMapOrigin(GameData.sceneTable[mapIndex][9], GameData.sceneTable[mapIndex][10]);
                }
            }
            // finishLoad runs only if every view initialised without an exception.
            GameData.finishLoad();
        } catch (Exception e) {
            System.out.println(" load fight res err : " + e);
        }
    }
}
