/*
 * Holds the game's shared state as static fields and, in this part, handles menu keys for the
 * equipment screens, sets up scenes and fights, and fills the object pools. The key handlers form
 * a small state machine. gameMenuState (0, 10, 11, 13, 22) picks which handler gets the next key,
 * and ShopScreen.screenMode (2 to 7) picks which equipment list and which equippedItems column are
 * in use. Modes 5 to 7 use column 0 (weapons), 4 uses column 1 (shields), 3 uses column 2 (armor)
 * and 2 uses column 3 (accessories). initGame must run first, because it calls initArrays to fill
 * the pools. buildActiveSlots must run before any handler that reads activeSlots[recoilTimer].
 */
package minenor;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;

/**
 * Every field is static, so the instance key handlers and the static setup methods all read and
 * write one shared copy of the game state.
 */
public class GameCanvas extends FullCanvas implements Runnable, Constants
{
    /**
     * handleMainMenuKey sets it to 0 when key code 8192 closes the menu.
     */
    static int gameState;
    static int frameCounter4;
    /**
     * The handlers here set it to 0, 10, 11, 13 or 22, which chooses the sub-screen that handles
     * the next key.
     */
    static int gameMenuState = 0;
    /**
     * Main menu cursor. It stays in 0 to 5, wraps at both ends and goes back to 0 after a page is
     * opened.
     */
    static int lastPage = 0;
    /**
     * handleSlotKey reacts only while this is 0. Menu page 3 sets it to 1 before opening its
     * screen.
     */
    static int subState;
    /**
     * Number of enemy slots clearSaveData fills. Each slot reads one x/y pair from a six-entry
     * table, so it must not exceed 3.
     */
    static int partySize;
    /**
     * Starts at -1. When above 26, clearSaveData uses it directly as the enemy record for every
     * slot instead of drawing random stage enemies.
     */
    static int sceneIndex = -1;
    static int bulletCooldown = 0;
    static int bulletCount;
    /**
     * handleSelectKey uses it as a two-position cursor (0 or 1). It wraps either way and is reset
     * to 0 after any choice.
     */
    static int bossHp;
    /**
     * handleAssignKey uses it as a two-position cursor (0 or 1) that wraps either way.
     */
    static int assignMode;
    /**
     * handleFocusKey uses it as a two-position cursor (0 or 1) and resets it to 0 after a confirm
     * or a cancel.
     */
    static int comboTimer;
    /**
     * Index into activeSlots, clamped to 0..activeSlots.length-1 by handleSlotKey. It picks the
     * party member whose equipment the later handlers change.
     */
    static int recoilTimer;
    /**
     * Row cursor clamped to 0..3 by handleSlotKey and passed as the row to setRowState.
     */
    static int blinkTimer;
    /**
     * Party indices of the members currently in the party, in ascending order. buildActiveSlots
     * rebuilds it at exact length.
     */
    static byte[] activeSlots;
    /**
     * charIndex, cursor6, cursor7, cursor4, ammoCount and combo are the selected list positions
     * for screen modes 5, 6, 7, 4, 3 and 2. setRowState zeroes each one, together with a partner
     * field, when its mode opens.
     */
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
    /**
     * Set by initGame. The equipment logic here works mostly through PlayerData's static lists and
     * counts.
     */
    static PlayerData player;
    static Assets assets;
    static FightView eventHandler;
    static ShopScreen battleView;
    /**
     * Three party members indexed 0 to 2. They stay null until initArrays fills them, so every
     * method that loops over them needs initGame first.
     */
    static CartoonActor[] partyMembers = new CartoonActor[3];
    /**
     * clearSaveData initializes the first partySize entries from Assets.enemyData records at fixed
     * screen positions.
     */
    static Character[] allies = new Character[3];
    static Actor[] activeRegions = null;
    /**
     * Item records indexed by item id. The PlayerData id lists and the equippedItems columns store
     * indexes into this array. Its length of 30 also bounds the loop in initArrays.
     */
    static Item[] actors2 = new Item[30];
    static Item[] actorsB = new Item[20];
    static Item[] actorsC = new Item[15];
    /**
     * Twelve pooled entries created once by initArrays.
     */
    static Item2[] bulletSlots = new Item2[12];
    static ScreenEffects audioHandle = new ScreenEffects();
    /**
     * Pool of three panels. findFreeActor hands out a free one, and drawPanels draws only the
     * occupied ones.
     */
    static Panel[] barriers = new Panel[3];
    /**
     * One panel per party member, shown beside that member when a fight is set up.
     */
    static Panel[] imageSetsB = new Panel[3];
    static ToggleTrap boss = null;
    static SpriteData[] enemies = null;
    static Monster[] bgItems = null;
    static AnimSet[] animSets = null;
    static AnimatedSprite[] items = null;
    static byte stageIndex;
    /**
     * For each member, holds the member's own index when in the party, or -1 when absent, as set
     * by clearSaveData.
     */
    static byte[] saveFlags = new byte[3];
    /**
     * Sixteen flag bytes that initArrays clears to 0.
     */
    static byte[] flagBytes = new byte[16];
    /**
     * Every owned equipment id in one array, rebuilt each time main menu page 0 is opened.
     */
    static byte[] goodsIndices;
    static boolean gameOver;
    static int caretPos = 0;
    static int animFrame = 0;

    
    /**
     * Moves the main menu cursor with key codes 4 and 8, opens the chosen page with 16 or 4096,
     * and closes the menu with 8192. Each page sets its own gameMenuState value.
     */
    void handleMainMenuKey(int key)
    {
        switch (key)
        {
            case 4:
                // Wraps the cursor downward, for example 0 becomes 5. Key code 8 mirrors this, so
                // 5 becomes 0.
                if (lastPage == 0)
                {
                    lastPage = 5;
                    break;
                }
                
                lastPage--;
                break;
            
            case 8:
                if (lastPage < 5)
                {
                    lastPage++;
                    break;
                }
                
                lastPage = 0;
                break;
            
            case 16:
            case 4096:
                // Clears the shared frame counters and subState before the new page opens, so it
                // starts from its initial state. Page 3 then sets subState to 1.
                animFrame = 0;
                frameCounter4 = 0;
                subState = 0;
                
                switch (lastPage)
                {
                    case 0:
                        // gather every owned equipment list into one list
                        goodsIndices = new byte[PlayerData.armorCount + PlayerData.shieldCount + PlayerData.weaponCount2 + PlayerData.weaponCount0 + PlayerData.weaponCount1 + PlayerData.accessoryCount];
                        // The six lists are copied in a fixed order: weaponIds0, weaponIds1,
                        // weaponIds2, shieldIds, armorIds, accessoryIds. Each offset is the
                        // running sum of the counts before it. For example, with weaponCount0 = 2
                        // and weaponCount1 = 1, weaponIds2 starts at index 3. The array size above
                        // adds the same six counts, so the last copy ends exactly at its length.
                        System.arraycopy(PlayerData.weaponIds0, 0, goodsIndices, 0, PlayerData.weaponCount0);
                        System.arraycopy(PlayerData.weaponIds1, 0, goodsIndices, PlayerData.weaponCount0, PlayerData.weaponCount1);
                        System.arraycopy(PlayerData.weaponIds2, 0, goodsIndices, PlayerData.weaponCount0 + PlayerData.weaponCount1, PlayerData.weaponCount2);
                        System.arraycopy(PlayerData.shieldIds, 0, goodsIndices, PlayerData.weaponCount2 + PlayerData.weaponCount0 + PlayerData.weaponCount1, PlayerData.shieldCount);
                        System.arraycopy(PlayerData.armorIds, 0, goodsIndices, PlayerData.shieldCount + PlayerData.weaponCount2 + PlayerData.weaponCount0 + PlayerData.weaponCount1, PlayerData.armorCount);
                        System.arraycopy(PlayerData.accessoryIds, 0, goodsIndices, PlayerData.armorCount + PlayerData.shieldCount + PlayerData.weaponCount2 + PlayerData.weaponCount0 + PlayerData.weaponCount1, PlayerData.accessoryCount);
                        // Recounts the consumable list so its count is current when page 0 opens.
                        PlayerData.itemCount = PlayerData.countItems(PlayerData.itemIds);
                        // The combined list length goes to initList as the number of entries.
                        initList(0, 6, goodsIndices.length);
                        setMenuState(20);
                        break;
                    
                    case 1:
                        setMenuState(10);
                        break;
                    
                    case 2:
                        setMenuState(40);
                        break;
                    
                    case 3:
                        subState = 1;
                        setMenuState(30);
                        break;
                    
                    case 4:
                        setMenuState(50);
                        break;
                    
                    case 5:
                        // The settings page needs Assets.prepareSettings before gameMenuState 60
                        // takes over.
                        Assets.prepareSettings();
                        setMenuState(60);
                        break;
                }
                
                // Returns the cursor to the first page after any choice, so reopening the menu
                // always starts at page 0.
                lastPage = 0;
                break;
            
            case 8192:
                // Closing the menu also clears the same counters as opening a page, then hands
                // control back by setting gameState to 0.
                Assets.closeMenu();
                frameCounter4 = 0;
                subState = 0;
                animFrame = 0;
                gameState = 0;
                break;
        }
    }

    
    /**
     * Drops the current scene's objects and reloads images, scene, map, tiles and objects in a
     * fixed order, then starts audio. step records how far loading got.
     */
    static void initNewGame()
    {
        int step = 0;
        
        try
        {
            // Nulls the scene arrays so the System.gc call below can reclaim the old scene before
            // new images are loaded.
            enemies = null;
            bgItems = null;
            boss = null;
            animSets = null;
            items = null;
            activeRegions = null;
            
            // Only scenes 73 and 74, or area 34, release their scene resources here. Other scenes
            // keep theirs.
            if (Assets.sceneId == 73 || Actor.areaId == 34 || Assets.sceneId == 74)
            {
                Assets.releaseScene();
            }
            
            System.gc();
            Resources2.loadImages(4);
            step = 1;
            resetScene();
            step = 2;
            assets.loadScene();
            step = 3;
            Resources2.loadImages(0);
            Resources2.loadImages(1);
            Resources2.loadImages(2);
            step = 4;
            Assets.loadMap();
            step = 5;
            assets.loadTiles();
            step = 5;
            assets.loadObjects();
            step = 6;
            // Audio starts only after every loading stage succeeds. An exception skips the
            // remaining stages and this call.
            audioHandle.start(0);
            return;
        }
        catch (Exception ex)
        {
            // the step tells which loading stage failed
            System.out.println(" load scene res : " + ex + " bug :" + step);
        }
    }

    
    /**
     * Counts the party members whose isActive() is true, giving 0 to 3. partyMembers must already
     * be filled by initArrays.
     */
    static int countActiveUnits()
    {
        int count = 0;
        
        for (int index = 0; index < partyMembers.length; ++index)
        {
            if (partyMembers[index].isActive())
            {
                ++count;
            }
        }
        
        return count;
    }

    
    /**
     * Builds the core objects, fills the pools, loads data sets 7 and 8, clears gameOver and
     * Assets.loadStep, and calls Assets.init last, after everything it might touch exists.
     */
    public static void initGame()
    {
        player = new PlayerData();
        assets = new Assets();
        battleView = new ShopScreen();
        eventHandler = new FightView();
        initArrays();
        Resources2.loadData(7);
        Resources2.loadData(8);
        gameOver = false;
        Assets.loadStep = 0;
        Assets.init();
    }

    
    /**
     * One loop up to actors2.length (30) fills every pool. Each smaller array is filled only while
     * the index is within its length. ActorStats.values and FightView.particles are covered only
     * up to their first 30 entries.
     */
    static void initArrays()
    {
        for (int index = 0; index < actors2.length; ++index)
        {
            if (index < partyMembers.length)
            {
                partyMembers[index] = new CartoonActor();
                allies[index] = new Character();
            }
            
            actors2[index] = new Item();
            
            if (index < actorsB.length)
            {
                actorsB[index] = new Item();
            }
            
            if (index < bulletSlots.length)
            {
                bulletSlots[index] = new Item2();
            }
            
            if (index < actorsC.length)
            {
                actorsC[index] = new Item();
            }
            
            if (index < barriers.length)
            {
                barriers[index] = new Panel();
            }
            
            if (index < ActorStats.values.length)
            {
                ActorStats.values[index] = 0;
            }
            
            if (index < flagBytes.length)
            {
                flagBytes[index] = 0;
            }
            
            if (index < imageSetsB.length)
            {
                imageSetsB[index] = new Panel();
            }
            
            if (index < FightView.particles.length)
            {
                FightView.particles[index] = new Effect();
            }
        }
    }

    
    /**
     * Returns the lowest index (0 to 2) of a free panel, or -1 when all three are occupied.
     * Callers must check for -1 before indexing barriers.
     */
    static int findFreeActor()
    {
        for (int index = 0; index < barriers.length; ++index)
        {
            if (barriers[index].isFree())
            {
                return index;
            }
        }
        
        return -1;
    }

    
    /**
     * Draws occupied panels in index order, so a higher index is drawn over a lower one.
     */
    static void drawPanels(Graphics graphics)
    {
        for (int index = 0; index < barriers.length; ++index)
        {
            if (!barriers[index].isFree())
            {
                barriers[index].draw(graphics);
            }
        }
    }

    
    /**
     * Sets up a fight. It resets scroll, buffers, bullet counters and selections, places each
     * party member, fills partySize enemy slots and calls Assets.startFight. Any exception is
     * printed and not rethrown, and it skips the rest of the setup, including startFight.
     */
    static void clearSaveData()
    {
        FightView.resetScroll();
        resetBuffers();
        bulletCooldown = 0;
        bulletCount = 0;
        FightView.selectedLevel = -1;
        FightView.selectedSkill = -1;
        
        try
        {
            // Rebuilds activeSlots first, so the menu handlers index the same party that is placed
            // below.
            buildActiveSlots();
            
            for (int member = 0; member < partyMembers.length; ++member)
            {
                if (partyMembers[member].isInParty())
                {
                    // Fixed spawn points: member 0 at (30, 216), member 1 at (15, 185), member 2
                    // at (15, 247).
                    if (member == 0)
                    {
                        partyMembers[member].setPosition(30, 216);
                    }
                    else if (member == 1)
                    {
                        partyMembers[member].setPosition(15, 185);
                    }
                    else
                    {
                        partyMembers[member].setPosition(15, 247);
                    }
                    
                    saveFlags[member] = (byte) member;
                    
                    partyMembers[member].setAction(0);
                    partyMembers[member].resetState();
                    // The member's panel sits 35 left of and 26 above the member. For member 0 at
                    // (30, 216), that puts it at (-5, 190).
                    imageSetsB[member].show(partyMembers[member].getX() - 35, partyMembers[member].getY() - 26, member);
                }
                else
                {
                    saveFlags[member] = -1;
                }
                
                // Resets the fighter order to 0, 1, 2 for every member, whether in the party or
                // not.
                Assets.fighterOrder[member] = (byte) member;
            }
            
            // x/y pairs of the enemy positions
            short[] positions =
            {
                210, 218, 210, 183, 210, 245
            };
            
            // Slot s reads positions[2s] and positions[2s+1]. Slot 1, for example, gets (210,
            // 183).
            for (int slot = 0; slot < partySize; ++slot)
            {
                // Above 26, every slot gets the same enemy record, sceneIndex. Otherwise each slot
                // draws its own random enemy from the current stage's list.
                if (sceneIndex > 26)
                {
                    allies[slot].init(Assets.enemyData[sceneIndex], slot, positions[slot * 2], positions[slot * 2 + 1], sceneIndex);
                    // Columns 9 and 10 of an enemy record are passed to loadEnemyImage for that
                    // enemy's image.
                    Assets.loadEnemyImage(Assets.enemyData[sceneIndex][9], Assets.enemyData[sceneIndex][10]);
                }
                else
                {
                    byte enemyId = Assets.stageEnemies[stageIndex][Assets.randomRange(0, Assets.stageEnemies[stageIndex].length - 1)];
                    allies[slot].init(Assets.enemyData[enemyId], slot, positions[slot * 2], positions[slot * 2 + 1], enemyId);
                    Assets.loadEnemyImage(Assets.enemyData[enemyId][9], Assets.enemyData[enemyId][10]);
                }
            }
            
            // Runs only after every slot is filled without an exception.
            Assets.startFight();
        }
        catch (Exception ex)
        {
            System.out.println(" load fight res err : " + ex);
        }
    }

    
    /**
     * Maps a row and a party member to an equipment screen mode and zeroes that mode's cursor
     * pair. Row 0 gives member 0 mode 5, member 1 mode 6 and member 2 mode 7. Rows 1, 2 and 3 give
     * modes 4, 3 and 2 for any member. Rows outside 0 to 3 leave the mode unchanged.
     */
    public void setRowState(int row, int member)
    {
        switch (row)
        {
            case 0:
                switch (member)
                {
                    case 0:
                        ShopScreen.screenMode = 5;
                        cursorA = 0;
                        charIndex = 0;
                        return;
                    
                    case 1:
                        ShopScreen.screenMode = 6;
                        counter = 0;
                        cursor6 = 0;
                        return;
                    
                    case 2:
                        ShopScreen.screenMode = 7;
                        cursorE = 0;
                        cursor7 = 0;
                    
                    default:
                        return;
                }
            
            case 1:
                ShopScreen.screenMode = 4;
                cursorG = 0;
                cursor4 = 0;
                break;
            
            case 2:
                ShopScreen.screenMode = 3;
                cursorI = 0;
                ammoCount = 0;
                break;
            
            case 3:
                ShopScreen.screenMode = 2;
                bonusScore = 0;
                combo = 0;
                break;
        }
    }

    
    /**
     * Two passes over the party: the first counts the members with isInParty() true, and the
     * second writes their indices. For example, with only members 0 and 2 in the party the result
     * is [0, 2]. With nobody in the party it is a zero-length array.
     */
    static void buildActiveSlots()
    {
        int count = 0;
        
        for (int member = 0; member < partyMembers.length; ++member)
        {
            if (partyMembers[member].isInParty())
            {
                ++count;
            }
        }
        
        activeSlots = new byte[count];
        count = 0;
        
        for (int member = 0; member < partyMembers.length; ++member)
        {
            if (partyMembers[member].isInParty())
            {
                activeSlots[count] = (byte) member;
                ++count;
            }
        }
    }

    
    /**
     * Active only while subState is 0. Key codes 1 and 2 move the row within 0 to 3, and 4 and 8
     * move the member within activeSlots, each clamping rather than wrapping. Key code 8192 resets
     * the member cursor and returns to gameMenuState 0.
     */
    private void handleSlotKey(int key)
    {
        switch (subState)
        {
            case 0:
                switch (key)
                {
                    case 1:
                        blinkTimer = blinkTimer != 0 ? blinkTimer - 1 : 0;
                        break;
                    
                    case 2:
                        blinkTimer = blinkTimer != 3 ? blinkTimer + 1 : 3;
                        break;
                    
                    case 4:
                        recoilTimer = recoilTimer != 0 ? recoilTimer - 1 : 0;
                        break;
                    
                    case 8:
                        recoilTimer = recoilTimer != activeSlots.length - 1 ? recoilTimer + 1 : activeSlots.length - 1;
                        break;
                    
                    case 16:
                    case 4096:
                        // Passes the member's real party index, not the cursor position. With
                        // activeSlots [0, 2], recoilTimer 1 and blinkTimer 0, this calls
                        // setRowState(0, 2), which opens mode 7.
                        switch (activeSlots[recoilTimer])
                        {
                            case 0:
                                setRowState(blinkTimer, 0);
                                break;
                            
                            case 1:
                                setRowState(blinkTimer, 1);
                                break;
                            
                            case 2:
                                setRowState(blinkTimer, 2);
                                break;
                        }
                        
                        // Moves to screen 13 after the mode and cursors are set. This also happens
                        // when a row leaves the mode unchanged.
                        gameMenuState = 13;
                        break;
                    
                    case 8192:
                        recoilTimer = 0;
                        gameMenuState = 0;
                        break;
                }
        }
    }

    
    /** Clears the one stat bonus that the member's accessory raises, chosen by its value 0 to 3. */
    static void resetAccessoryBonus(int member)
    {
        // Reads the item in the member's slot 3, so that slot must not be -1 when this is called.
        // Both callers check this first and call it before clearing the slot.
        switch (actors2[PlayerData.equippedItems[member][3]].getValue())
        {
            case 0:
                partyMembers[member].setPowerBonus((byte) 0);
                break;
            
            case 1:
                partyMembers[member].setGuardBonus((byte) 0);
                break;
            
            case 2:
                partyMembers[member].setSpeedBonus((byte) 0);
                break;
            
            case 3:
                partyMembers[member].setSpiritBonus((byte) 0);
                break;
        }
    }
    
    /**
     * A two-choice prompt. Choice 0 goes to screen 11. Choice 1 removes the item in the current
     * mode's slot for the selected member and goes to screen 10. Key code 8192 calls clampState
     * and closes the prompt.
     */
    private void handleFocusKey(int key)
    {
        switch (key)
        {
            case 4:
                // Both directions wrap between 0 and 1, so either key toggles the choice.
                comboTimer = comboTimer != 0 ? comboTimer - 1 : 1;
                break;
            
            case 8:
                comboTimer = comboTimer != 1 ? comboTimer + 1 : 0;
                break;
            
            case 16:
            case 4096:
                switch (comboTimer)
                {
                    case 0:
                        gameMenuState = 11;
                        break;
                    
                    case 1:
                        // take off the item in the slot that belongs to the current list
                        switch (ShopScreen.screenMode)
                        {
                            case 2:
                                if (PlayerData.equippedItems[activeSlots[recoilTimer]][3] != -1)
                                {
                                    // The bonus is cleared before the slot is emptied, because
                                    // resetAccessoryBonus looks up the item through slot 3.
                                    resetAccessoryBonus(activeSlots[recoilTimer]);
                                    
                                    // Order: return the id to the mode's list, mark the item
                                    // unequipped, then mark the slot empty with -1.
                                    PlayerData.returnItem(ShopScreen.screenMode, PlayerData.equippedItems[activeSlots[recoilTimer]][3]);
                                    actors2[PlayerData.equippedItems[activeSlots[recoilTimer]][3]].setEquipped(false);
                                    PlayerData.equippedItems[activeSlots[recoilTimer]][3] = -1;
                                }
                                
                                break;
                            
                            case 3:
                                if (PlayerData.equippedItems[activeSlots[recoilTimer]][2] != -1)
                                {
                                    PlayerData.returnItem(ShopScreen.screenMode, PlayerData.equippedItems[activeSlots[recoilTimer]][2]);
                                    actors2[PlayerData.equippedItems[activeSlots[recoilTimer]][2]].setEquipped(false);
                                    PlayerData.equippedItems[activeSlots[recoilTimer]][2] = -1;
                                }
                                
                                // The armor bonus is zeroed even when no armor was equipped,
                                // leaving the member with no armor bonus either way.
                                partyMembers[activeSlots[recoilTimer]].setArmorBonus(0);
                                break;
                            
                            case 4:
                                if (PlayerData.equippedItems[activeSlots[recoilTimer]][1] != -1)
                                {
                                    PlayerData.returnItem(ShopScreen.screenMode, PlayerData.equippedItems[activeSlots[recoilTimer]][1]);
                                    actors2[PlayerData.equippedItems[activeSlots[recoilTimer]][1]].setEquipped(false);
                                    PlayerData.equippedItems[activeSlots[recoilTimer]][1] = -1;
                                }
                                
                                partyMembers[activeSlots[recoilTimer]].shieldBonus = 0;
                                break;
                            
                            case 5:
                            case 6:
                            case 7:
                                if (PlayerData.equippedItems[activeSlots[recoilTimer]][0] != -1)
                                {
                                    PlayerData.returnItem(ShopScreen.screenMode, PlayerData.equippedItems[activeSlots[recoilTimer]][0]);
                                    actors2[PlayerData.equippedItems[activeSlots[recoilTimer]][0]].setEquipped(false);
                                    PlayerData.equippedItems[activeSlots[recoilTimer]][0] = -1;
                                }
                                
                                partyMembers[activeSlots[recoilTimer]].weaponBonus = 0;
                        }
                        
                        gameMenuState = 10;
                }
                
                // After any confirm, the prompt cursor goes back to the first choice.
                comboTimer = 0;
                break;
            
            case 8192:
                clampState();
                comboTimer = 0;
        }
    }

    
    /**
     * A two-choice prompt. Choice 0 passes the current mode's list, its cursor and two
     * mode-specific numbers to PlayerData.processItem. Choice 1 and key code 8192 both go to
     * screen 11.
     */
    private void handleSelectKey(int key)
    {
        switch (key)
        {
            case 4:
                bossHp = bossHp != 0 ? bossHp - 1 : 1;
                break;
            
            case 8:
                bossHp = bossHp != 1 ? bossHp + 1 : 0;
                break;
            
            case 16:
            case 4096:
                switch (bossHp)
                {
                    case 0:
                        switch (ShopScreen.screenMode)
                        {
                            case 2:
                                // Leaves the prompt for screen 11 only when processItem returns
                                // true. On false, gameMenuState stays the same and only the cursor
                                // resets below.
                                if (PlayerData.processItem(actors2, PlayerData.accessoryIds, combo, 7, 15))
                                {
                                    gameMenuState = 11;
                                }
                                
                                break;
                            
                            case 3:
                                if (PlayerData.processItem(actors2, PlayerData.armorIds, ammoCount, 6, 13))
                                {
                                    gameMenuState = 11;
                                }
                                
                                break;
                            
                            case 4:
                                if (PlayerData.processItem(actors2, PlayerData.shieldIds, cursor4, 5, 11))
                                {
                                    gameMenuState = 11;
                                }
                                
                                break;
                            
                            case 5:
                                if (PlayerData.processItem(actors2, PlayerData.weaponIds0, charIndex, 2, 5))
                                {
                                    gameMenuState = 11;
                                }
                                
                                break;
                            
                            case 6:
                                if (PlayerData.processItem(actors2, PlayerData.weaponIds1, cursor6, 3, 7))
                                {
                                    gameMenuState = 11;
                                }
                                
                                break;
                            
                            case 7:
                                if (PlayerData.processItem(actors2, PlayerData.weaponIds2, cursor7, 4, 9))
                                {
                                    gameMenuState = 11;
                                }
                        }
                        
                        break;
                    
                    case 1:
                        gameMenuState = 11;
                }
                
                // The cursor resets after every confirm, whatever the outcome.
                bossHp = 0;
                break;
            
            case 8192:
                gameMenuState = 11;
                bossHp = 0;
                break;
        }
    }

    
    /**
     * A two-choice prompt. Choice 0 equips the item under the current list's cursor onto the
     * selected member. Choice 1 goes to screen 22, and key code 8192 to screen 11. Each equip case
     * swaps out any item already in the slot and then removes the new item from its list.
     */
    private void handleAssignKey(int key)
    {
        switch (key)
        {
            case 4:
                assignMode = assignMode != 0 ? assignMode - 1 : 1;
                break;
            
            case 8:
                assignMode = assignMode != 1 ? assignMode + 1 : 0;
                break;
            
            case 16:
            case 4096:
                switch (assignMode)
                {
                    case 0:
                        switch (ShopScreen.screenMode)
                        {
                            case 2:
                                // An empty list makes the confirm do nothing, so the cursor never
                                // indexes a list with no entries.
                                if (PlayerData.accessoryCount != 0)
                                {
                                    // Takes the item reference now, because the list entry at the
                                    // cursor is set to -1 and compacted further down.
                                    Item selected = actors2[PlayerData.accessoryIds[combo]];
                                    
                                    if (PlayerData.equippedItems[activeSlots[recoilTimer]][3] != -1)
                                    {
                                        resetAccessoryBonus(activeSlots[recoilTimer]);
                                        
                                        actors2[PlayerData.equippedItems[activeSlots[recoilTimer]][3]].setEquipped(false);
                                        // Returns the old accessory to list mode 2 after its bonus
                                        // has been cleared and the item marked unequipped.
                                        PlayerData.returnItem(2, PlayerData.equippedItems[activeSlots[recoilTimer]][3]);
                                        PlayerData.equippedItems[activeSlots[recoilTimer]][3] = -1;
                                    }
                                    
                                    PlayerData.equippedItems[activeSlots[recoilTimer]][3] = PlayerData.accessoryIds[combo];
                                    
                                    // The accessory's value (0 to 3) picks which stat bonus to
                                    // set, and getBonus supplies the amount. The cast keeps only
                                    // the low byte.
                                    switch (actors2[PlayerData.equippedItems[activeSlots[recoilTimer]][3]].getValue())
                                    {
                                        case 0:
                                            partyMembers[activeSlots[recoilTimer]].setPowerBonus((byte) actors2[PlayerData.equippedItems[activeSlots[recoilTimer]][3]].getBonus());
                                            break;
                                        
                                        case 1:
                                            partyMembers[activeSlots[recoilTimer]].setGuardBonus((byte) actors2[PlayerData.equippedItems[activeSlots[recoilTimer]][3]].getBonus());
                                            break;
                                        
                                        case 2:
                                            partyMembers[activeSlots[recoilTimer]].setSpeedBonus((byte) actors2[PlayerData.equippedItems[activeSlots[recoilTimer]][3]].getBonus());
                                            break;
                                        
                                        case 3:
                                            partyMembers[activeSlots[recoilTimer]].setSpiritBonus((byte) actors2[PlayerData.equippedItems[activeSlots[recoilTimer]][3]].getBonus());
                                    }
                                    
                                    selected.setEquipped(true);
                                    // The cursor entry is marked -1 before compactList runs, so
                                    // the gap can be closed. The count is then recomputed from the
                                    // list.
                                    PlayerData.accessoryIds[combo] = -1;
                                    PlayerData.compactList(actors2, PlayerData.accessoryIds, combo);
                                    PlayerData.accessoryCount = PlayerData.countItems(PlayerData.accessoryIds);
                                    gameMenuState = 10;
                                }
                                
                                break;
                            
                            case 3:
                                if (PlayerData.armorCount != 0)
                                {
                                    Item selected = actors2[PlayerData.armorIds[ammoCount]];
                                    
                                    if (PlayerData.equippedItems[activeSlots[recoilTimer]][2] != -1)
                                    {
                                        actors2[PlayerData.equippedItems[activeSlots[recoilTimer]][2]].setEquipped(false);
                                        PlayerData.returnItem(3, PlayerData.equippedItems[activeSlots[recoilTimer]][2]);
                                        PlayerData.equippedItems[activeSlots[recoilTimer]][2] = -1;
                                    }
                                    
                                    PlayerData.equippedItems[activeSlots[recoilTimer]][2] = PlayerData.armorIds[ammoCount];
                                    // The armor bonus is replaced by the new armor's defense, not
                                    // added to it.
                                    partyMembers[activeSlots[recoilTimer]].setArmorBonus(actors2[PlayerData.equippedItems[activeSlots[recoilTimer]][2]].getDefense());
                                    selected.setEquipped(true);
                                    PlayerData.armorIds[ammoCount] = -1;
                                    PlayerData.compactList(actors2, PlayerData.armorIds, ammoCount);
                                    PlayerData.armorCount = PlayerData.countItems(PlayerData.armorIds);
                                    gameMenuState = 10;
                                }
                                
                                break;
                            
                            case 4:
                                if (PlayerData.shieldCount != 0)
                                {
                                    Item selected = actors2[PlayerData.shieldIds[cursor4]];
                                    
                                    if (PlayerData.equippedItems[activeSlots[recoilTimer]][1] != -1)
                                    {
                                        actors2[PlayerData.equippedItems[activeSlots[recoilTimer]][1]].setEquipped(false);
                                        partyMembers[activeSlots[recoilTimer]].shieldBonus = 0;
                                        PlayerData.returnItem(4, PlayerData.equippedItems[activeSlots[recoilTimer]][1]);
                                        PlayerData.equippedItems[activeSlots[recoilTimer]][1] = -1;
                                    }
                                    
                                    PlayerData.equippedItems[activeSlots[recoilTimer]][1] = PlayerData.shieldIds[cursor4];
                                    // The shield bonus is zeroed only when a shield was already
                                    // equipped, and the new shield's value is then added to it.
                                    partyMembers[activeSlots[recoilTimer]].shieldBonus += actors2[PlayerData.equippedItems[activeSlots[recoilTimer]][1]].getValue();
                                    selected.setEquipped(true);
                                    PlayerData.shieldIds[cursor4] = -1;
                                    PlayerData.compactList(actors2, PlayerData.shieldIds, cursor4);
                                    PlayerData.shieldCount = PlayerData.countItems(PlayerData.shieldIds);
                                    gameMenuState = 10;
                                }
                                
                                break;
                            
                            case 5:
                                if (PlayerData.weaponCount0 != 0)
                                {
                                    Item selected = actors2[PlayerData.weaponIds0[charIndex]];
                                    
                                    if (PlayerData.equippedItems[activeSlots[recoilTimer]][0] != -1)
                                    {
                                        actors2[PlayerData.equippedItems[activeSlots[recoilTimer]][0]].setEquipped(false);
                                        // Mode 5 changes party member 0's weaponBonus, matching
                                        // setRowState, which opens mode 5 only for member 0. Modes
                                        // 6 and 7 likewise change members 1 and 2.
                                        partyMembers[0].weaponBonus = 0;
                                        PlayerData.returnItem(5, PlayerData.equippedItems[activeSlots[recoilTimer]][0]);
                                        PlayerData.equippedItems[activeSlots[recoilTimer]][0] = -1;
                                    }
                                    
                                    PlayerData.equippedItems[activeSlots[recoilTimer]][0] = PlayerData.weaponIds0[charIndex];
                                    partyMembers[0].weaponBonus += actors2[PlayerData.equippedItems[activeSlots[recoilTimer]][0]].getValue();
                                    selected.setEquipped(true);
                                    PlayerData.weaponIds0[charIndex] = -1;
                                    PlayerData.compactList(actors2, PlayerData.weaponIds0, charIndex);
                                    PlayerData.weaponCount0 = PlayerData.countItems(PlayerData.weaponIds0);
                                    gameMenuState = 10;
                                }
                                
                                break;
                            
                            case 6:
                                if (PlayerData.weaponCount1 != 0)
                                {
                                    Item selected = actors2[PlayerData.weaponIds1[cursor6]];
                                    
                                    if (PlayerData.equippedItems[activeSlots[recoilTimer]][0] != -1)
                                    {
                                        actors2[PlayerData.equippedItems[activeSlots[recoilTimer]][0]].setEquipped(false);
                                        partyMembers[1].weaponBonus = 0;
                                        PlayerData.returnItem(6, PlayerData.equippedItems[activeSlots[recoilTimer]][0]);
                                        PlayerData.equippedItems[activeSlots[recoilTimer]][0] = -1;
                                    }
                                    
                                    PlayerData.equippedItems[activeSlots[recoilTimer]][0] = PlayerData.weaponIds1[cursor6];
                                    partyMembers[1].weaponBonus += actors2[PlayerData.equippedItems[activeSlots[recoilTimer]][0]].getValue();
                                    selected.setEquipped(true);
                                    PlayerData.weaponIds1[cursor6] = -1;
                                    PlayerData.compactList(actors2, PlayerData.weaponIds1, cursor6);
                                    PlayerData.weaponCount1 = PlayerData.countItems(PlayerData.weaponIds1);
                                    gameMenuState = 10;
                                }
                                
                                break;
                            
                            case 7:
                                if (PlayerData.weaponCount2 != 0)
                                {
                                    Item selected = actors2[PlayerData.weaponIds2[cursor7]];
                                    
                                    if (PlayerData.equippedItems[activeSlots[recoilTimer]][0] != -1)
                                    {
                                        actors2[PlayerData.equippedItems[activeSlots[recoilTimer]][0]].setEquipped(false);
                                        partyMembers[2].weaponBonus = 0;
                                        PlayerData.returnItem(7, PlayerData.equippedItems[activeSlots[recoilTimer]][0]);
                                        PlayerData.equippedItems[activeSlots[recoilTimer]][0] = -1;
                                    }
                                    
                                    PlayerData.equippedItems[activeSlots[recoilTimer]][0] = PlayerData.weaponIds2[cursor7];
                                    partyMembers[2].weaponBonus += actors2[PlayerData.equippedItems[activeSlots[recoilTimer]][0]].getValue();
                                    selected.setEquipped(true);
                                    PlayerData.weaponIds2[cursor7] = -1;
                                    PlayerData.compactList(actors2, PlayerData.weaponIds2, cursor7);
                                    PlayerData.weaponCount2 = PlayerData.countItems(PlayerData.weaponIds2);
                                    gameMenuState = 10;
                                }
                        }
                        
                        break;
                    
                    case 1:
                        gameMenuState = 22;
                }
                
                break;
            
            case 8192:
                gameMenuState = 11;
        }
    }

    
    /**
     * Recounts the current mode's list and passes that count with the key to the row handler for
     * that mode. The count then reflects any equip or unequip since the last key. Modes outside 2
     * to 7 ignore the key.
     */
    private void handleRowKey(int key)
    {
        switch (ShopScreen.screenMode)
        {
            case 2:
                PlayerData.accessoryCount = PlayerData.countItems(PlayerData.accessoryIds);
                handleRowKeyA(key, PlayerData.accessoryCount);
                break;
            
            case 3:
                PlayerData.armorCount = PlayerData.countItems(PlayerData.armorIds);
                handleRowKeyB(key, PlayerData.armorCount);
                break;
            
            case 4:
                PlayerData.shieldCount = PlayerData.countItems(PlayerData.shieldIds);
                handleRowKeyF(key, PlayerData.shieldCount);
                break;
            
            case 5:
                PlayerData.weaponCount0 = PlayerData.countItems(PlayerData.weaponIds0);
                handleRowKeyC(key, PlayerData.weaponCount0);
                break;
            
            case 6:
                PlayerData.weaponCount1 = PlayerData.countItems(PlayerData.weaponIds1);
                handleRowKeyD(key, PlayerData.weaponCount1);
                break;
            
            case 7:
                PlayerData.weaponCount2 = PlayerData.countItems(PlayerData.weaponIds2);
                handleRowKeyE(key, PlayerData.weaponCount2);
        }
    }

}
