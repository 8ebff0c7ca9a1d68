/*
 * Moves a key-controlled Walker over a 16-pixel tile map and keeps eight static 20-position lists
 * of indices into GameCanvas effect arrays. handleInput turns held direction keys into a facing (0
 * up, 1 down, 2 left, 3 right) and a walk or run state. setStatus turns that state into per-tick x
 * and y velocities. updateActor, then updateWalk, test hits on items, slots, actors, triggers and
 * dialog platforms before advance moves the actor and scrollCamera eases the camera after it. A
 * setTarget call followed by repeated updateChase2 calls pans the camera toward a point, holds,
 * fades and restores it; the add, use and remove methods keep each list entry's extra field equal
 * to its list position.
 */
package rpg;

import javax.microedition.lcdui.Image;

/**
 * Most state is static, so every instance shares the slot lists, the camera-pan fields and the
 * double-tap counters; only the Walker fields and idleTicks belong to each instance.
 */
public class Enemy extends Walker {
    
    /**
     * Rises by 2 on every updateChase2 call in game state 12 and is cleared by setTarget and on
     * each chase-state change; resetMove needs it at 50 or more, and the hold phase ends once it
     * passes 30.
     */
    static int waitTimer;
    /**
     * Each list holds up to 20 indices into an EffectSlot array (weaponSlots into effects2,
     * ringSlots into equipment, the six lists filled by updateSlotCount into units), with -1
     * marking a free position; inserts take the first -1 and removeSlot shifts later entries down,
     * so entries stay packed from the front.
     */
    static byte []ringSlots = new byte[20];
    static byte[] weaponSlots = new byte[20];
    static byte[] bootSlots = new byte[20];
    static byte[] amuletSlots = new byte[20];
    static byte[] shieldSlots = new byte[20];
    static byte[] helmSlots = new byte[20];
    static byte[] armorSlots = new byte[20];
    static byte[] gloveSlots = new byte[20];
    /**
     * A 3 by 4 grid that, in this class, only clearSlots touches, filling every cell with -1.
     */
    static byte[][] equipGrid = new byte[3][4];
    /**
     * Cached entry counts for the lists, refreshed from countSlots by useSlot and updateSlotCount.
     */
    static int ringCount;
    static int weaponCount;
    static int spareCount;
    static int bootCount;
    static int amuletCount;
    static int shieldCount;
    static int helmCount;
    static int armorCount;
    static int gloveCount;
    
    /**
     * Index into actorGroups[0] of the actor touched on the last walking update, or -1; updateWalk
     * clears it before its hit tests.
     */
    static int targetIndex = -1;
    int idleTicks;
    
    /**
     * Per-tick camera offset set by setTarget from the angle table and zeroed by resetMove once
     * the pan ends.
     */
    static int stepX;
    static int stepY;
    /**
     * 0 pans the camera, 1 holds, 2 fades and then restores; only updateChase2 and resetMove
     * advance it.
     */
    static int chaseState;
     
    /**
     * Camera position captured by setTarget; the pan distance is measured from it, and
     * updateChase2 writes it back into the camera when the fade completes.
     */
    static int homeX;
    static int homeY;
    /**
     * Screen position of this actor at setTarget time; updateChase2 zeroes it, along with prevX
     * and prevY, at the end of the sequence.
     */
    static int realX;
    static int realY;
    /**
     * Map point the camera pans toward; 120 is subtracted on each axis to get the matching camera
     * corner.
     */
    static int targetX;
    static int targetY;
    /**
     * Camera position before the latest pan step; a camera unchanged after the step and clamp
     * means the pan is stuck at a map edge or has a zero step.
     */
    static int prevX;
    static int prevY;
    /**
     * Pan length from homeX/homeY to the clamped camera position for the target, computed once by
     * computeDistance; phase 0 keeps stepping while the distance travelled is below it.
     */
    static int targetDistance;
    
    /**
     * Facing of the direction key currently held (0 up, 1 down, 2 left, 3 right), or -1 when none;
     * scrollCamera and checkWallAndTurn read it.
     */
    static int inputDir = -1;
    static boolean isPaused = false;
    static boolean isBusy = false;
    
    /**
     * Index of the GameCanvas.actionSlots entry the actor last walked into.
     */
    static byte pressedSlot = -1;
    /**
     * Nonzero only while checkWallAndTurn calls setStatus(3), which then sets stepDelay to 2
     * instead of 0; it is back to 0 when checkWallAndTurn returns.
     */
    static byte turnFlag;
    /* 走路和跑动 */
    /* 上 */
    static long lastTapTime0 = 0;
    /* 下 */
    static long lastTapTime1 = 0;
    /* 左 */
    static long lastTapTime2 = 0;
    /* 右 */
    static long lastTapTime3 = 0;
    /* 上 */
    static boolean doubleTap0;
    /* 下 */
    static boolean doubleTap1;
    /* 左 */
    static boolean doubleTap2;
    /* 右 */
    static boolean doubleTap3;
    /* 上 */
    static int tapCount0;
    /* 下 */
    static int tapCount1;
    /* 左 */
    static int tapCount2;
    /* 右 */
    static int tapCount3;
    
    /**
     * tileCol is the first index into Walker.frameFlags, frameTable and tileIds for the part
     * getters below.
     */
    public Enemy() {
        this.tileCol = 0;
    }
    
    /** 把角色放到指定地图坐标，并设置初始朝向。 */
    void setupAt(int mapX, int mapY, int startDir, int entryId) {
        GameMIDlet.showCanvas(GameMIDlet.canvas);
        // tileRow carries the x coordinate and offsetY the y coordinate, as advance adds the x
        // velocity frameIndex to tileRow and the y velocity speed to offsetY.
        this.tileRow = mapX;
        this.offsetY = mapY;
        GameData.entryId = entryId;
        this.width = 12;
        this.height = 12;
        this.hasTrack = true;
        setVisible(true);
        // animTick and frameCount both take startDir, so the actor faces that way both now and in
        // the facing the next setStatus copies.
        this.animTick = startDir;
        this.frameCount = startDir;
        // Direction 1 is the state updateActor treats as idle: it counts idleTimer there and does
        // not call updateWalk.
        this.direction = 1;
        this.nextState = 1;
        CartoonSprite.DEFAULT_KIND = 0;
        // Both velocities start at zero, so the actor stands still until input sets a walk or run.
        this.speed = 0;
        this.frameIndex = 0;
    }
    
    /**
     * Same as setupAt without moving the actor or changing its facing or state, but with a 10 by
     * 10 box instead of 12 by 12.
     */
    void reset() {
        GameMIDlet.showCanvas(GameMIDlet.canvas);
        this.width = 10;
        this.height = 10;
        this.hasTrack = true;
        setVisible(true);
        CartoonSprite.DEFAULT_KIND = 0;
        this.speed = 0;
        this.frameIndex = 0;
    }
    
    /**
     * Starts a camera pan toward (dstX, dstY); call it once, then call updateChase2 every tick in
     * game state 12 until that method switches the game state.
     */
    void setTarget(int dstX, int dstY) {
        homeX = GameData.cameraX;
        homeY = GameData.cameraY;
        realX = GameData.toScreenX(this.tileRow);
        realY = GameData.toScreenY(this.offsetY);
        targetX = dstX;
        targetY = dstY;
        
        // The angle comes from the offset between the camera corner that would centre the target
        // (target minus 120) and the current camera.
        int index = GameData.angleIndex((int)(targetX - 120 - homeX),(int)(targetY - 120 - homeY));
        // Indices wrap modulo 40, so adding 10 reads the table a quarter of the way round for the
        // y component, and each product is scaled down by 64. If an entry were 32, the step would
        // be 12 * 32 >> 6 = 6 pixels.
        stepX = 12 * GameData.sinTable[index] >> 6;
        stepY = 12 * GameData.sinTable[(index + 10) % 40] >> 6;
        
        // Clearing fadeHeight, waitTimer and chaseState restarts the sequence in its pan phase;
        // computeDistance must run after homeX/homeY and targetX/targetY are set.
        GameCanvas.fadeHeight = 0;
        waitTimer = 0;
        chaseState = 0;
        
        computeDistance();
    }
    
    /**
     * Each axis offset is what the camera would travel to centre the target, clamped to the map. A
     * target within 120 of the low edge needs the camera at 0 (offset homeX), one within 120 of
     * the high edge needs map size minus 240, and any other needs |target - 120 - home|. Example,
     * on a large map with home (100, 50) and target (300, 200): offsets 80 and 30, so the result
     * is GameData.sqrt of power(80, 2) + power(30, 2).
     */
    static void computeDistance() {
        if (targetX < 120) {
            if (targetY < 120) {
                targetDistance = GameData.sqrt((int)(GameData.power(homeX, 2)+ GameData.power(homeY, 2)));
            }else if (targetY > GameData.mapHeight - 240 / 2) {
                targetDistance = GameData.sqrt((int)(GameData.power(homeX, 2)+ GameData.power((int)(GameData.mapHeight - 240 - homeY), 2)));
            }else {
                targetDistance = GameData.sqrt((int)(GameData.power(homeX, 2)+ GameData.power(Math.abs(targetY - 120 - homeY), 2)));
            }
        }else if (targetX > GameData.mapWidth - 240 / 2) {
            if (targetY < 240 / 2) {
                targetDistance = GameData.sqrt((int)(GameData.power((int)(GameData.mapWidth - 240 - homeX), 2)+ GameData.power(homeY, 2)));
            }else if (targetY > GameData.mapHeight - 240 / 2) {
                targetDistance = GameData.sqrt((int)(GameData.power((int)(GameData.mapWidth - 240 - homeX), 2)+ GameData.power((int)(GameData.mapHeight - 240 - homeY), 2)));
            }else {
                targetDistance = GameData.sqrt((int)(GameData.power((int)(GameData.mapWidth - 240 - homeX), 2)+GameData.power(Math.abs(targetY - 240 / 2 - homeY), 2)));
            }
        }else if (targetY < 240 / 2) {
            targetDistance = GameData.sqrt((int)(GameData.power(Math.abs(targetX - 240 / 2 - homeX), 2)+GameData.power(homeY, 2)));
        }else if (targetY > GameData.mapHeight - 240 / 2) {
            targetDistance = GameData.sqrt((int)(GameData.power(Math.abs(targetX - 240 / 2 - homeX), 2)+ GameData.power((int)(GameData.mapHeight - 240 - homeY), 2)));
        }else {
            targetDistance = GameData.sqrt((int)(GameData.power(Math.abs(targetX - 240 / 2 - homeX), 2)+GameData.power(Math.abs(targetY - 240 / 2 - homeY), 2)));
        }
    }
    
    /**
     * Stops the pan. The switch to the hold phase waits until waitTimer reaches 50, at least 25
     * updateChase2 calls after setTarget, so a pan that ends early still lingers.
     */
    static void resetMove() {
        stepY = 0;
        stepX = 0;
        
        if (waitTimer >= 50) {
            chaseState = 1;
            waitTimer = 0;
        }
    }
    
    static void updateChase2() {
        // Does nothing outside game state 12, which is also how the sequence ends itself.
        if (GameCanvas.gameState != 12) {
            return;
        }
        if (chaseState == 0) {
            // Steps only while the camera's distance from homeX/homeY is below targetDistance;
            // once it is reached or passed, the pan stops.
            if (GameData.sqrt((int)(GameData.power(Math.abs(GameData.cameraX - homeX), 2)+ GameData.power(Math.abs(GameData.cameraY - homeY), 2))) < targetDistance) {
                prevX = GameData.cameraX;
                prevY = GameData.cameraY;
                
                GameData.cameraX += stepX;
                GameData.cameraY += stepY;
                
                // Clamps to 0..mapWidth - 240 and 0..mapHeight - 240, the same range scrollCamera
                // uses.
                if (GameData.cameraX <= 0) {
                    GameData.cameraX = 0;
                }else if (GameData.cameraX >= GameData.mapWidth - 240) {
                    GameData.cameraX = (short) (GameData.mapWidth - 240);
                }
                if (GameData.cameraY <= 0) {
                    GameData.cameraY = 0;
                }else if (GameData.cameraY >= GameData.mapHeight - 240) {
                    GameData.cameraY = (short) (GameData.mapHeight - 240);
                }
                // If the step plus clamp left the camera where it was, the pan ends here instead
                // of retrying every tick.
                if (prevX == GameData.cameraX && prevY == GameData.cameraY) {
                    resetMove();
                }
            }else {
                resetMove();
            }
            // fadeHeight climbs by 3 from 0 and stops at 30 in this phase; the 25 or more calls
            // the phase lasts take it to 30.
            if (GameCanvas.fadeHeight < 30) {
                GameCanvas.fadeHeight += 3;
            }
        }else if (chaseState == 1) {
            // Hold phase: resetMove cleared waitTimer, so this lasts until the timer exceeds 30,
            // on the 17th call.
            GameCanvas.activeBox.setDirection((byte) 1);
            if (waitTimer > 30) {
                chaseState = 2;
            }
        }else if (chaseState == 2) {
            // Fade phase: fadeHeight grows by 3 per call. From 30 it reaches 120 after 30 calls,
            // and the following call restores the camera to homeX/homeY and hands over to screen 4
            // through transition type 5.
            if (GameCanvas.fadeHeight >= 120) {
                GameData.cameraX =(short) homeX;
                GameData.cameraY =(short) homeY;
                GameData.refreshCamera();

                GameCanvas.gameState = 0;
                GameCanvas.screenId = 4;
                Phase.transitionType = 5;
                Phase.transitionProgress = 0;
                prevY = 0;
                prevX = 0;
                realY = 0;
                realX = 0;
            }else {
                GameCanvas.fadeHeight += 3;
            }
        }
        // Runs on every call in state 12, including the one that ends the sequence.
        waitTimer += 2;
    }
    
    static int countSlots(byte[] weaponSlots2) {
        // Works on any slot list and counts the positions that are not -1, so it depends on
        // clearSlots having set free positions to -1.
        int n = 0;
        for (int i = 0; i < weaponSlots2.length; i++) {
            if (weaponSlots2[i] != -1) {
                n++;
            }
        }
        return n;
    }
    
    // 按类型累计装备栏中物品的数量
    static int sumCountByType(int type) {
        // Only weaponSlots is read. Each type selects effects2 entries by origin X (type 0 → 0, 1
        // → 18, 2 → 9, 3 → 3, 4 → 12) and adds their state, the stack size that addItem
        // increments; any other type returns 0.
        int count = 0;
        for (int i = 0; i < weaponSlots.length; i++) {
            if (weaponSlots[i] != -1) {
                if (type == 0 && GameCanvas.effects2[weaponSlots[i]].getOriginX() == 0) {
                    count += GameCanvas.effects2[weaponSlots[i]].state;
                }else if (type == 1 && GameCanvas.effects2[weaponSlots[i]].getOriginX() == 18) {
                    count += GameCanvas.effects2[weaponSlots[i]].state;
                }else if (type == 2 && GameCanvas.effects2[weaponSlots[i]].getOriginX() == 9) {
                    count += GameCanvas.effects2[weaponSlots[i]].state;
                }else if (type == 3 && GameCanvas.effects2[weaponSlots[i]].getOriginX() == 3) {
                    count += GameCanvas.effects2[weaponSlots[i]].state;
                }else if (type == 4 && GameCanvas.effects2[weaponSlots[i]].getOriginX() == 12) {
                    count += GameCanvas.effects2[weaponSlots[i]].state;
                }
            }
        }
        return count;
    }
    
    /**
     * Consumes one unit from the list entry at index. The parameters shadow the static lists, so
     * the caller passes both the EffectSlot array and the byte list. Returns false only when that
     * position is -1.
     */
    static boolean useSlot(EffectSlot[] weaponSlots, byte[] weaponSlots2, int index, int type, int menuSel) {
        if (weaponSlots2[index] != -1) {
            // A stack larger than 1 just loses one; the last unit deactivates the entry and
            // removes it from the list.
            if (weaponSlots[weaponSlots2[index]].state > 1) {
                weaponSlots[weaponSlots2[index]].state--;
            }else {
                weaponSlots[weaponSlots2[index]].setActive(false);
                removeSlot(weaponSlots, weaponSlots2, index);
                // type chooses which count field gets the new total: 0 ring, 1 weapon, 2 boot, 3
                // amulet, 4 shield, 5 helm, 6 armor, 7 glove; other values update none.
                int count = countSlots(weaponSlots2);
                switch (type) {
                    case 0: {
                        ringCount = count;
                        break;
                    }
                    case 1: {
                        weaponCount = count;
                        break;
                    }
                    case 2: {
                        bootCount = count;
                        break;
                    }
                    case 3: {
                        amuletCount = count;
                        break;
                    }
                    case 4: {
                        shieldCount = count;
                        break;
                    }
                    case 5: {
                        helmCount = count;
                        break;
                    }
                    case 6: {
                        armorCount = count;
                        break;
                    }
                    case 7: {
                        gloveCount = count;
                        break;
                    }
                    default:
                        break;
                }
                // menuSel picks the one menu whose cursor and scroll pair returns to 0, which
                // keeps that menu from pointing at the removed entry; values outside 0 to 15 reset
                // nothing.
                switch (menuSel) {
                    case 0: {
                        ShopScreen2.materialCursor = 0;
                        ShopScreen2.materialScroll = 0;
                        break;
                    }
                    case 1: {
                        ShopScreen2.ingredientCursor = 0;
                        ShopScreen2.ingredientIndex = 0;
                        break;
                    }
                    case 2: {
                        ShopScreen2.potionScroll = 0;
                        ShopScreen2.potionCursor = 0;
                        break;
                    }
                    case 3: {
                        ShopScreen2.spellScroll = 0;
                        ShopScreen2.spellCursor = 0;
                        break;
                    }
                    case 4: {
                        ShopScreen2.gemScroll = 0;
                        ShopScreen2.gemCursor = 0;
                        break;
                    }
                    case 5: {
                        GameCanvas.equipRow = 0;
                        GameCanvas.equipCol = 0;
                        break;
                    }
                    case 6: {
                        ShopScreen2.mapScroll = 0;
                        ShopScreen2.mapCursor = 0;
                        break;
                    }
                    case 7: {
                        GameCanvas.itemRow = 0;
                        GameCanvas.handIndex = 0;
                        break;
                    }
                    case 8: {
                        ShopScreen2.accessoryScroll = 0;
                        ShopScreen2.accessoryCursor = 0;
                        break;
                    }
                    case 9: {
                        GameCanvas.bootIndex = 0;
                        GameCanvas.helmCursor = 0;
                        break;
                    }
                    case 10: {
                        ShopScreen2.shieldScroll = 0;
                        ShopScreen2.shieldCursor = 0;
                        break;
                    }
                    case 11: {
                        GameCanvas.bodyCursor = 0;
                        GameCanvas.bodyIndex = 0;
                        break;
                    }
                    case 12: {
                        ShopScreen2.bootsScroll = 0;
                        ShopScreen2.bootsCursor = 0;
                        break;
                    }
                    case 13: {
                        GameCanvas.gridRow = 0;
                        GameCanvas.gridCol = 0;
                        break;
                    }
                    case 14: {
                        ShopScreen2.herbScroll = 0;
                        ShopScreen2.herbCursor = 0;
                        break;
                    }
                    case 15: {
                        GameCanvas.armorCursor = 0;
                        GameCanvas.accessoryCursor = 0;
                        break;
                    }
                    default:
                        break;
                }
            }
            return true;
        }
        return false;
    }
    
    /**
     * Clears position index and shifts each later entry down one position, lowering its extra by
     * one so extra keeps matching the list position. Example: [5, 7, 9, -1] with index 0 becomes
     * [7, 9, -1, -1]. This assumes the list is packed from the front, and it leaves the removed
     * entry's own fields alone.
     */
    static void removeSlot(EffectSlot[] weaponSlots, byte[] weaponSlots2, int index) {
        weaponSlots2[index] = -1;
        for (int i = index + 1; i < weaponSlots2.length; i++) {
            if (weaponSlots2[i] != -1) {
                weaponSlots[weaponSlots2[i]].extra--;
                weaponSlots2[i - 1] = weaponSlots2[i];
                
                // The old position is cleared only when the next one is free or this is the last
                // position; otherwise the next iteration overwrites it anyway.
                if (i < weaponSlots2.length - 1) {
                    if (weaponSlots2[i + 1] == -1) {
                        weaponSlots2[i] = -1;
                    }
                }else if (i == weaponSlots2.length - 1) {
                    weaponSlots2[i] = -1;
                }
            }
        }
    }
    
    /**
     * array[0] is both the origin X to match and the effects2 index to start; array[1] is the
     * origin Y, and array[2..5] go to startSimple.
     */
    static boolean addItem(short[] array) {
        // 已有相同物品时只增加数量
        int n2;
        // An active effects2 entry with the same origin X and Y stacks: its state count rises by
        // one and no list position is used.
        for (n2 = 0; n2 < GameCanvas.effects2.length; n2++) {
            if (GameCanvas.effects2[n2].isActive() && GameCanvas.effects2[n2].getOriginY() == array[1] && GameCanvas.effects2[n2].getOriginX() == array[0]) {
                GameCanvas.effects2[n2].state++;
                return true;
            }
        }
        // startSimple runs before a free list position is searched for, and that position is
        // written to extra so removeSlot can keep it current. The method returns false only when
        // all 20 weaponSlots positions are taken.
        GameCanvas.effects2[array[0]].startSimple(array[0],array[1],array[2], array[3],array[4],array[5]);
        for (int i = 0; i < weaponSlots.length; ++i) {
            if (weaponSlots[i] == -1) {
                weaponSlots[i] = (byte)array[0];
                GameCanvas.effects2[array[0]].extra = i;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Works like addItem but for consumables (category 0), with ten values per entry. The slot
     * comes from findFreeSlotOf(2) and is listed in ringSlots. Returns false when there is no free
     * slot or no empty ringSlots entry.
     */
    static boolean addConsumable(short[] array) {
        int n2 = -1;
        int i;
        // Same stacking rule as addItem, but over GameCanvas.equipment.
        for (i = 0; i < GameCanvas.equipment.length; i++) {
            if (GameCanvas.equipment[i].isActive() && GameCanvas.equipment[i].getOriginY() == array[1] && GameCanvas.equipment[i].getOriginX() == array[0]) {
                GameCanvas.equipment[i].state++;
                return true;
            }
        }
        
        // i is reused for the free equipment index; startWithLayer takes array[0..9].
        if ((i = EffectSlot.findFreeSlotOf(2)) != -1) {
            GameCanvas.equipment[i].startWithLayer(array[0],array[1],array[2], array[3],array[4],array[5],array[6],array[7],array[8],array[9]);
            for (int j = 0; j < ringSlots.length; ++j) {
                if (ringSlots[j] == -1) {
                    ringSlots[j] = (byte)i;
                    GameCanvas.equipment[i].extra = j;
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Takes a free units entry from findFreeSlotOf(1) and starts it by the kind in array[1]: kind
     * 2 uses eight values, 3 or 4 use nine, and 5 to 7 use ten. Any other kind starts nothing but
     * is still listed. The entry index goes into the first free position of slotArray and that
     * position into extra. Returns false if no units entry or no list position is free; unlike
     * addItem, this method never stacks.
     */
    static boolean addEffect(short[] array, byte[] slotArray) {
        int n2 = -1;
        
        if ((n2 = EffectSlot.findFreeSlotOf(1)) != -1) {
            switch (array[1]) {
                case 2: {
                    GameCanvas.units[n2].startWithFrame(array[0],array[1],array[2], array[3],array[4],array[5],array[6],array[7]);
                    break;
                }
                case 3:
                case 4: {
                    GameCanvas.units[n2].startWithKind(array[0],array[1],array[2], array[3],array[4],array[5],array[6],array[7],array[8]);
                    break;
                }
                case 5:
                case 6:
                case 7: {
                    GameCanvas.units[n2].startWithTimer(array[0],array[1],array[2], array[3],array[4],array[5],array[6],array[7],array[8],array[9]);
                    break;
                }
                default:
                    break;
            }
            for (int j = 0; j < slotArray.length; ++j) {
                if (slotArray[j] == -1) {
                    slotArray[j] = (byte)n2;
                    GameCanvas.units[n2].extra = j;
                    return true;
                }
            }
        }
        return false;
    }
    
    // 把槽位放入对应栏的第一个空位并更新该栏数量
    static void updateSlotCount(int type, int slot) {
        // The type numbers map to lists differently from useSlot: 2 gloves, 3 armor, 4 helm, 5
        // boots, 6 amulet, 7 shield, and any other type does nothing. When the chosen list has no
        // free position, the list and its count stay unchanged and the units entry gets no new
        // extra.
        switch (type) {
            case 2: {
                for (int i = 0; i < gloveSlots.length; ++i) {
                    if (gloveSlots[i] == -1) {
                        gloveSlots[i] = (byte)slot;
                        GameCanvas.units[slot].extra = i;
                        gloveCount = countSlots(gloveSlots);
                        break;
                    }
                }
                break;
            }
            case 3: {
                for (int i = 0; i < armorSlots.length; ++i) {
                    if (armorSlots[i] == -1) {
                        armorSlots[i] = (byte)slot;
                        GameCanvas.units[slot].extra = i;
                        armorCount = countSlots(armorSlots);
                        break;
                    }
                }
                break;
            }
            case 4: {
                for (int i = 0; i < helmSlots.length; ++i) {
                    if (helmSlots[i] == -1) {
                        helmSlots[i] = (byte)slot;
                        GameCanvas.units[slot].extra = i;
                        helmCount = countSlots(helmSlots);
                        break;
                    }
                }
                break;
            }
            case 5: {
                for (int i = 0; i < bootSlots.length; ++i) {
                    if (bootSlots[i] == -1) {
                        bootSlots[i] = (byte)slot;
                        GameCanvas.units[slot].extra = i;
                        bootCount = countSlots(bootSlots);
                        break;
                    }
                }
                break;
            }
            case 6: {
                for (int i = 0; i < amuletSlots.length; ++i) {
                    if (amuletSlots[i] == -1) {
                        amuletSlots[i] = (byte)slot;
                        GameCanvas.units[slot].extra = i;
                        amuletCount = countSlots(amuletSlots);
                        break;
                    }
                }
                break;
            }
            case 7: {
                for (int i = 0; i < shieldSlots.length; ++i) {
                    if (shieldSlots[i] == -1) {
                        shieldSlots[i] = (byte)slot;
                        GameCanvas.units[slot].extra = i;
                        shieldCount = countSlots(shieldSlots);
                        break;
                    }
                }
                break;
            }
            default:
                break;
        }
    }
    
    // 切换状态
    public void setStatus(byte next) {
        // animTick takes the facing last chosen by handleInput or checkWallAndTurn (frameCount),
        // so a state change also commits the facing.
        this.direction = next;
        this.animTick = this.frameCount;
        this.nextState = 1;
        // The stepDelay of 2 applies only to walking entered through checkWallAndTurn's turn,
        // which is marked by turnFlag.
        if (this.direction == 3) {
            if (Enemy.turnFlag != 0) {
                this.stepDelay = 2;
            }else {
                this.stepDelay = 0;
            }
        }else {
            this.stepDelay = 0;
        }
        // frameIndex is the x velocity and speed the y velocity per tick (see advance); clearing
        // both here means any state other than 3 or 4 stands still.
        this.frameIndex = 0;
        this.speed = 0;
        switch (this.direction) {
            case 3:
            case 4: {
                // In game state 10, walking and running only set nextState to 3 and leave the
                // velocity at zero.
                if (GameCanvas.gameState == 10) {
                    this.nextState = 3;
                    break;
                }
                // Running (4) uses dirSteps[2] and walking (3) uses dirSteps[0]; b and b2 hold the
                // same value. Facing 0 moves up (negative y), 1 moves down, 2 moves left and 3
                // moves right.
                final byte b = (this.direction == 4) ? Walker.dirSteps[2] : Walker.dirSteps[0];
                final byte b2 = (this.direction == 4) ? Walker.dirSteps[2] : Walker.dirSteps[0];
                switch (this.animTick) {
                    case 0: {
                        this.speed = -b2;
                        break;
                    }
                    case 1: {
                        this.speed = b2;
                        break;
                    }
                    case 2: {
                        this.frameIndex = -b;
                        break;
                    }
                    case 3: {
                        this.frameIndex = b;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 6: {
                // State 6 applies damageValue to heroes[0] once, at the state change, and shows it
                // at this actor's screen position. hp is floored at 1, so this never brings it to
                // 0: hp 5 with damage 8 gives -3, which is set to 1.
                GameCanvas.battleAction = 5;
                GameCanvas.showDamage = true;
                GameCanvas.damageX = GameData.toScreenX(this.tileRow);
                GameCanvas.damageY = GameData.toScreenY(this.offsetY);
                GameCanvas.heroes[0].hp -= GameCanvas.damageValue;
                if (GameCanvas.heroes[0].hp <= 0) {
                    GameCanvas.heroes[0].hp = 1;
                    break;
                }
                break;
            }
            default:
                break;
        }
    }
    
    void updateActor() {
        // Exceptions are printed and swallowed, so a failure ends only this update.
        try {
            advanceFrame();
            if (GameCanvas.gameState != 10) {
                switch (direction) {
                    case 1: {
                        // In idle state 1, idleTimer counts ticks while scrollOffset is 0;
                        // updateWalk resets it.
                        if (GameCanvas.scrollOffset == 0) {
                            GameCanvas.idleTimer++;
                        }
                        /* 存在对话 */
                        if (GameCanvas.dialogs != null) {
                            // When dialogs[0] is at its current point, or is ready and done while
                            // collides does not report this actor's box, GameCanvas.player is
                            // carried by that point's offsets. The dialog's own animTick sets the
                            // camera facing unless it is -1.
                            if (GameCanvas.dialogs[0].isAt(GameCanvas.dialogs[0].getX((GameCanvas.dialogs[0])
                                    .currentIndex()), GameCanvas.dialogs[0].getY((GameCanvas.dialogs[0]).currentIndex()))) {
                                GameCanvas.player.moveBy(GameCanvas.dialogs[0]
                                        .getX(GameCanvas.dialogs[0]
                                                .currentIndex()), GameCanvas.dialogs[0].getY(GameCanvas.dialogs[0].currentIndex()),
                                        (GameCanvas.dialogs[0].getAnimTick() == -1) ? animTick : GameCanvas.dialogs[0].getAnimTick());
                            } else if (GameCanvas.dialogs[0].isReady() && 
                                    !GameData.collides(getBounds(false)) &&
                                    GameCanvas.dialogs[0].isDone() ) {

                                GameCanvas.player.moveBy(GameCanvas.dialogs[0]
                                        .getX(GameCanvas.dialogs[0]
                                                .currentIndex()), GameCanvas.dialogs[0].getY(GameCanvas.dialogs[0].currentIndex()),
                                        (GameCanvas.dialogs[0].getAnimTick() == -1) ? animTick : GameCanvas.dialogs[0].getAnimTick());
                            }
                            
                        }
                        break;
                    }
                    case 3:
                    case 4: {
                        updateWalk();
                        break;
                    }
                    default:
                        break;
                }
                // checkHits gets the plain box, while the item test below uses the extended one
                // from getBounds(true).
                GameCanvas.checkHits(getBounds(false));
                int object = -1;

                // Touching an item stops the actor. An item whose getIfValue is -1 opens the
                // dialog for its spriteId (0x8a also sets skipCartoon) and selects menu 6; any
                // other item starts enterSpeCartoon. The item is then hidden, so it fires once.
                if (( object = GameCanvas.hitItem(getBounds(true))) != -1) {
                    setStatus((byte) 1);
                    
                    if (GameCanvas.items[object].getIfValue() == -1) {
                        if (GameCanvas.items[object].spriteId == 0x8a) {
                            GameCanvas.skipCartoon = true;
                        }
                        GameCanvas.openDialog(GameCanvas.items[object].spriteId);
                        GameCanvas.setMenuSelection(6);
                    }else {
                        System.out.println(" GameScreen.pressTrap[object].id : " + GameCanvas.items[object].spriteId);
                        GameCanvas.enterSpeCartoon(GameCanvas.items[object].spriteId);
                    }
                    GameCanvas.items[object].setVisible(false);
                }
            }
        }
        catch (Exception ex) {
            System.out.println(" updateActor : " + ex);
        }
    }
    
    // 执行行走时
    void updateWalk() {
        // Tests run in priority order and the first match handles this tick: riding dialogs[0], an
        // action slot, a group 1 actor, a group 0 actor, a trigger, a ready dialog, and only then
        // a move or a wall turn.
        try {
            if (GameCanvas.dialogs != null && GameCanvas.dialogs[0].isVisible() && GameCanvas.dialogs[0].isAt(frameIndex, speed)) {
                // The carried player moves by the dialog point's offset plus this actor's own
                // velocity.
                GameCanvas.player.moveBy((int)(GameCanvas.dialogs[0].getX(GameCanvas.dialogs[0].currentIndex()) + frameIndex), GameCanvas.dialogs[0].getY(GameCanvas.dialogs[0].currentIndex()) + speed,
                        (GameCanvas.dialogs[0].getAnimTick() == -1) ? animTick : GameCanvas.dialogs[0].getAnimTick());
            } else {
                
                // Leaving the ride resets idleTimer and forgets the last group 0 actor.
                GameCanvas.idleTimer = 0;
                int object = -1;
                targetIndex = -1;
                // Walking into an action slot stops the actor, stores it in pressedSlot and starts
                // fade 1; a slot whose getStepDelay is 0xb6 also moves stageIndex from 0 to 1.
                if ((object = GameCanvas.hitCartoonSlot((getBounds(true)))) != -1) {
                    this.setStatus((byte) 1);
                    pressedSlot = (byte) object;
                    if (GameCanvas.actionSlots[pressedSlot].getStepDelay() == 0xb6) {
                        if (GameCanvas.stageIndex == 0) {
                            GameCanvas.stageIndex = 1;
                        }
                    }

                    Phase.startFade(1);
                    
                }else {
                    // A group 1 actor in any direction other than 2 stops the walk, copies its
                    // speedLevel into partyCount and its spriteId into stageIndex2, hides it and
                    // switches to screen 5; the return skips the rest of the tick. A group 1 actor
                    // in direction 2 is passed over, and the group 0 test still runs.
                    if ((object = GameCanvas.hitActor(getBounds(true), 1)) != -1) {
                        if (GameCanvas.actorGroups[1][object].direction != 2) {
                            this.setStatus((byte) 1);

                            GameCanvas.partyCount = GameCanvas.actorGroups[1][object].speedLevel;
                            GameCanvas.selectedIndex = object;
                            GameCanvas.stageIndex2 = GameCanvas.actorGroups[1][object].spriteId;
                            
                            GameCanvas.actorGroups[1][GameCanvas.selectedIndex].setVisible(false);
                            GameCanvas.setScreen2(5);
                            return;
                        }
                    }
                    // A group 0 actor is stopped along with this one, put in demoMode and recorded
                    // in targetIndex.
                    if (( object = GameCanvas.hitActor(getBounds(true), 0)) != -1) {
                        
                        this.setStatus((byte) 1);
                        GameCanvas.actorGroups[0][object].demoMode = true;
                        GameCanvas.actorGroups[0][object].setStatus((byte) 1);
                        targetIndex = object;
                    }
                    else if (GameCanvas.hitTrigger(getBounds(true))) {
                        // A trigger acts only when mapLoader's getForValue is 0 and the flag at
                        // its getIfValue is still 0; it then shows message spriteId through menu
                        // 19 and sets mapLoader's direction to 1.
                        if (GameCanvas.mapLoader.getForValue() == 0) {
                            if (GameCanvas.flags[GameCanvas.mapLoader.getIfValue()] == 0) {
                                GameCanvas.messageIndex = GameCanvas.mapLoader.spriteId;
                                GameCanvas.mapLoader.setDirection((byte) 1);
                                GameCanvas.setMenuSelection(19);
                            }
                        }
                    }else if (GameCanvas.dialogs != null && GameCanvas.dialogs[0].isVisible() && GameCanvas.dialogs[0].isReady() &&
                            GameCanvas.dialogs[0].isDone() && !GameData.collides(getBounds(false))) {
                        GameCanvas.player.moveBy(GameCanvas.dialogs[0]
                                .getX(GameCanvas.dialogs[0]
                                        .currentIndex()), GameCanvas.dialogs[0].getY(GameCanvas.dialogs[0].currentIndex()), 
                                (GameCanvas.dialogs[0].getAnimTick() == -1) ? animTick : GameCanvas.dialogs[0].getAnimTick());
                    }else if (!GameData.blocksBox(getBounds(true)) 
                            && !GameCanvas.hitActiveBox(getBounds(true))) {
                        if (GameData.collides(getBounds(true))) {
                            advance();
                        }else if(!GameData.collides(getBounds(true))){
                            checkWallAndTurn();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("updateWalk er: " + ex);
        }
    }
    
    
    /**
     * Applies one tick of velocity, eases the camera for the current facing, then passes the new
     * position to Walker.setCameraPos.
     */
    public void advance() {
        tileRow += frameIndex;
        offsetY += speed;
        scrollCamera(this.animTick);
        Walker.setCameraPos(tileRow, offsetY);
    }
    
    
    /**
     * Moves by an outside offset, such as a dialog platform's, and eases the camera with moveStage
     * as the facing; unlike advance, it does not call Walker.setCameraPos.
     */
    public void moveBy(int x, int y, int moveStage) {
        tileRow += x;
        offsetY += y;
        scrollCamera(moveStage);
    }
    
    /**
     * Aims the camera so the actor sits 120 in from its corner on the axis of motion and keeps the
     * other axis. The facing seeds the vertical (0/1) or horizontal (2/3) target, and a held key
     * in inputDir then decides which axis follows the actor.
     */
    private void scrollCamera(int facing) {
        int camSpeed = 2;
        final int walkWidth = GameData.mapWidth;
        final int walkHeight = GameData.mapHeight;
        int desiredX = 0;
        int desiredY = 0;
        int worldX = 0;
        int worldY = 0;
        switch (facing) {
            case 0:
            case 1: {
                int n3 = this.offsetY - 120;
                worldX = GameData.cameraX;
                worldY = n3;
                break;
            }
            case 2:
            case 3: {
                int n5 = this.tileRow - 120;
                int n6 = GameData.cameraY;
                worldX = n5;
                worldY = n6;
                break;
            }
            default:
                break;
        }
        switch (inputDir) {
            case 0:
            case 1: {
                desiredX = worldX;
                desiredY = this.offsetY - 120;
                break;
            }
            case 2:
            case 3: {
                desiredX = this.tileRow - 120;
                desiredY = worldY;
                break;
            }
            default: {
                desiredX = worldX;
                desiredY = worldY;
                break;
            }
        }
        // Clamped to 0..mapWidth - 240 and 0..mapHeight - 240, the same range updateChase2 uses.
        if (desiredX < 0) {
            desiredX = 0;
        }else if (desiredX > walkWidth - 240) {
            desiredX = walkWidth - 240;
        }
        if (desiredY < 0) {
            desiredY = 0;
        }else if (desiredY > walkHeight - 240) {
            desiredY = walkHeight - 240;
        }
        // Moves 2 pixels per call while the gap is more than 8, then snaps. Example: cameraX 100
        // with desiredX 120 goes 102, 104 … 112, and at a gap of 8 jumps to 120.
        if (Math.abs(GameData.cameraX - desiredX) > 8) {
            if (GameData.cameraX > desiredX) {
                GameData.cameraX -= camSpeed;
            }else if (GameData.cameraX < desiredX) {
                GameData.cameraX += camSpeed;
            }
        }else {
            GameData.cameraX =(short) desiredX;
        }
        if (Math.abs(GameData.cameraY - desiredY) > 8) {
            if (GameData.cameraY > desiredY) {
                GameData.cameraY -= camSpeed;
            }else if (GameData.cameraY < desiredY) {
                GameData.cameraY += camSpeed;
            }
        }else {
            GameData.cameraY =(short) desiredY;
        }
    }

    // 600 毫秒内连按两次同一方向键切换为跑动
    void handleInput(int key) {
        
        try {
            // Keys 1, 2, 4 and 8 are up, down, left and right (facings 0 to 3). Each press records
            // the time while its tap count is below 2, and a count of 2 turns on running.
            long n2 = System.currentTimeMillis();
            switch (key) {
            case 1:
                if (tapCount0 < 2) {
                    lastTapTime0 = n2;
                    tapCount0++;
                }
                // When the count goes from 1 to 2, lastTapTime0 has just been set, so the time
                // test passes at once; the 600 ms window is enforced by the default branch.
                // Example: tap at 1000 ms, another-key call at 1400 keeps the count, and a tap at
                // 1500 runs; with the other-key call at 1700 instead, the count is reset and the
                // tap only walks. Already running (direction 4) keeps doubleTap set.
                if (((tapCount0 == 2 && n2 - lastTapTime0 < 600) || this.direction == 4)) {
                    doubleTap0 = true;
                }else {
                    doubleTap0 = false;
                }
                break;
            case 2:
                if (tapCount1 < 2) {
                    lastTapTime1 = n2;
                    tapCount1++;
                }
                if ((tapCount1 == 2 && n2 - lastTapTime1 < 600) || this.direction == 4) {
                    doubleTap1 = true;
                }else {
                    doubleTap1 = false;
                }
                break;
            case 4:
                if (tapCount2 < 2) {
                    lastTapTime2 = n2;
                    tapCount2++;
                }
                if ((tapCount2 == 2 && n2 - lastTapTime2 < 600) || this.direction == 4) {
                    doubleTap2 = true;
                }else {
                    doubleTap2 = false;
                }
                break;
            case 8:
                if (tapCount3 < 2) {
                    lastTapTime3 = n2;
                    tapCount3++;
                }
                if ((tapCount3 == 2 && n2 - lastTapTime3 < 600)
                        || this.direction == 4) {
                    doubleTap3 = true;
                }else {
                    doubleTap3 = false;
                }
                break;
            default: {
                // On any other key value, a count whose last tap is 600 ms or more old is cleared,
                // but nothing is cleared while running (direction 4).
                if (this.direction != 4 && n2 - lastTapTime0 >= 600) {
                    tapCount0 = 0;
                    doubleTap0 = false;
                }
                if (this.direction != 4 && n2 - lastTapTime1 >= 600) {
                    tapCount1 = 0;
                    doubleTap1 = false;
                }
                if (this.direction != 4 && n2 - lastTapTime2 >= 600) {
                    tapCount2 = 0;
                    doubleTap2 = false;
                }
                if (this.direction != 4 && n2 - lastTapTime3 >= 600) {
                    tapCount3 = 0;
                    doubleTap3 = false;
                    break;
                }
                break;
            }
            }
            // Held keys are checked up, down, left, right, so only the first held direction
            // counts; frameCount and inputDir take its facing.
            if (GameCanvas.isKeyHeld(1)) {
                if (!doubleTap0) {
                    startWalk();
                }else {
                    startRun();
                }

                frameCount = 0;
                inputDir = 0;

            }else if (GameCanvas.isKeyHeld(2)) {
                if (!doubleTap1) {
                    startWalk();
                }else {
                    startRun();
                }
                frameCount = 1;
                inputDir = 1;

            }else if (GameCanvas.isKeyHeld(4)) {
                if (!doubleTap2) {
                    startWalk();
                }else {
                    startRun();
                }
                frameCount = 2;
                inputDir = 2;
            }else if (GameCanvas.isKeyHeld(8)) {
                if (!doubleTap3) {
                    startWalk();
                }else {
                    startRun();
                }
                frameCount = 3;
                inputDir = 3;
            }else {
                // With no direction held, the velocity is cleared and, unless the actor is already
                // idle, the next state becomes 1 with a fresh stepDelay from frameCount().
                if (this.direction != 1) {
                    this.nextState = 1;
                    this.stepDelay = frameCount();
                }
                this.frameIndex = 0;
                this.speed = 0;
                inputDir = -1;
            }
        }catch (Exception ex) {
            System.out.println(" player input er : " + ex);
        }
    }
    
    /**
     * stepDelay restarts from frameCount() only when entering walking from another state, so
     * holding the key does not restart it every tick.
     */
    void startWalk() {
        if (this.direction != 3) {
            this.stepDelay = frameCount();
            this.nextState = 3;
        }else {
            this.nextState = 3;
        }
    }
    
    /**
     * Running counterpart of startWalk: stepDelay restarts only when entering state 4.
     */
    void startRun() {
        if (this.direction != 4) {
            this.stepDelay = frameCount();
            this.nextState = 4;
        }else {
            this.nextState = 4;
        }
    }

    /**
     * Circle test around (x, y - height/2), inclusive at the edge. Example: x 50, y 100, height 20
     * give the centre (50, 90); an actor at (53, 94) gives 9 + 16 = 25, within radius 5.
     */
    public boolean isInRange(int x, int y, int height, int radius) {
        int dx = this.tileRow - x;
        int dy = this.offsetY - (y - (height / 2));
        if (dx * dx + dy * dy <= radius * radius) {
            return true;
        }
        return false;
    }

    /**
     * Reads frameFlags for part n at the current stepDelay, in the table row selected by tileCol.
     */
    short getPart(final int n) {
        return (short) Walker.frameFlags[this.tileCol][n][this.stepDelay];
    }
    
    short[] getFrameParts(final int n) {
        return Walker.frameTable[this.tileCol][n];
    }
    
    /**
     * Returns a new four-value array from tileIds starting at (|n| - 1) * 4, so n and -n give the
     * same values, and n2 is not read. Example: n = -3 reads indices 8 to 11.
     */
    short[] getPartFrame(final int n, final int n2) {
        final int tileIndex = Math.abs(n) - 1;
        final short[] array = new short[4];
        for (int i = 0; i < array.length; ++i) {
            array[i] = Walker.tileIds[this.tileCol][(tileIndex << 2) + i];
        }
        return array;
    }
    
    Image getPartImage(final int n) {
        return Walker.frameImages[n];
    }
    
    /**
     * Walking and running (3 and 4) share one value, and any state not listed returns -1.
     */
    int getFrameIndex(final int n) {
        switch (n) {
            case 0:
            case 1:
            case 2:
            case 6: {
                return 0;
            }
            case 3:
            case 4: {
                return 3;
            }
            case 7: {
                return 6;
            }
            case 8: {
                return 9;
            }
            default: {
                return -1;
            }
        }
    }
    
    /**
     * Must run before any add or count method, because new byte arrays hold 0, which countSlots
     * and the add methods would read as an occupied entry 0. One loop serves all eight lists
     * because each has 20 positions.
     */
    static void clearSlots() {
        for (int i = 0; i < weaponSlots.length; ++i) {
            Enemy.ringSlots[i] = -1;
            Enemy.weaponSlots[i] = -1;
            Enemy.bootSlots[i] = -1;
            Enemy.amuletSlots[i] = -1;
            Enemy.shieldSlots[i] = -1;
            Enemy.helmSlots[i] = -1;
            Enemy.armorSlots[i] = -1;
            Enemy.gloveSlots[i] = -1;
        }
        for (int i = 0; i < Enemy.equipGrid.length; ++i) {
            for (int j = 0; j < Enemy.equipGrid[i].length; ++j) {
                Enemy.equipGrid[i][j] = -1;
            }
        }
    }
    
    // 前方两个探测格只有一个被挡住时，转向侧面绕行
    void checkWallAndTurn() {
        // n and n2 are the tile row and column under the actor (16-pixel tiles), and n3 is the row
        // at half its height above offsetY.
        final int n = this.offsetY / 16;
        final int n2 = this.tileRow / 16;
        final byte[] array = new byte[2];
        final int n3 = (this.offsetY - this.height / 2) / 16;
        // Probing is skipped when either index is 0, which leaves both probes at 0.
        if (n != 0 && n2 != 0) {
            // Moving up or down, the probes are the tiles past the box's left and right edges in
            // the next row; moving left or right, they are the tiles beside its top and bottom in
            // the next column. The shift applies after the subtraction: tileRow 36 with width 12
            // gives columns (36 - 6) >> 4 = 1 and (36 + 6) >> 4 = 2.
            switch (inputDir) {
                case 0: {
                    array[0] = GameData.tileMap[n3 - 1][this.tileRow - (this.width >> 1) >> 4];
                    array[1] = GameData.tileMap[n3 - 1][this.tileRow + (this.width >> 1) >> 4];
                    break;
                }
                case 1: {
                    array[0] = GameData.tileMap[n3 + 1][this.tileRow - (this.width >> 1) >> 4];
                    array[1] = GameData.tileMap[n3 + 1][this.tileRow + (this.width >> 1) >> 4];
                    break;
                }
                case 2: {
                    array[0] = GameData.tileMap[this.offsetY - this.height >> 4][n2 - 1];
                    array[1] = GameData.tileMap[n][n2 - 1];
                    break;
                }
                case 3: {
                    array[0] = GameData.tileMap[this.offsetY - this.height >> 4][n2 + 1];
                    array[1] = GameData.tileMap[n][n2 + 1];
                    break;
                }
                default:
                    break;
            }
        }
        // A turn happens only when isBlockedTile reports exactly one probe, and the actor then
        // sidesteps away from that side. Moving up or down, a reported left probe faces it 3
        // (right) and a right probe faces it 2 (left). Moving left or right, an upper probe faces
        // it 1 (down) and a lower probe 0 (up).
        if ((isBlockedTile(array[0]) && !isBlockedTile(array[1]))
                || (!isBlockedTile(array[0]) && isBlockedTile(array[1]))) {

            if (inputDir == 0 && isBlockedTile(GameData.tileMap[n3 - 1][this.tileRow - (this.width >> 1) >> 4])) {
                // The turn always enters walking (state 3), even from a run, and changes the
                // facing but not inputDir.
                frameCount = 3;
                turnFlag = (byte) 1;
                setStatus((byte) 3);

            }else if (inputDir == 1 && isBlockedTile(GameData.tileMap[n3 + 1][this.tileRow - (this.width >> 1) >> 4])) {
                frameCount = 3;
                turnFlag = (byte) 1;
                setStatus((byte) 3);

            }else if (inputDir == 0 && isBlockedTile(GameData.tileMap[n3 - 1][this.tileRow + (this.width >> 1) >> 4])) {
                frameCount = 2;
                turnFlag = (byte) 1;
                setStatus((byte) 3);

            }else if (inputDir == 1 && isBlockedTile(GameData.tileMap[n3 + 1][this.tileRow + (this.width >> 1) >> 4])) {
                frameCount = 2;
                turnFlag = (byte) 1;
                setStatus((byte) 3);

            }else if (inputDir == 2 && isBlockedTile(GameData.tileMap[this.offsetY - this.height >> 4][n2 - 1])) {
                frameCount = 1;
                turnFlag = (byte) 1;
                setStatus((byte) 3);

            }else if (inputDir == 3 && isBlockedTile(GameData.tileMap[this.offsetY - this.height >> 4][n2 + 1])) {
                frameCount = 1;
                turnFlag = (byte) 1;
                setStatus((byte) 3);

            }else if (inputDir == 2 && isBlockedTile(GameData.tileMap[n][n2 - 1])) {
                frameCount = 0;
                turnFlag = (byte) 1;
                setStatus((byte) 3);

            }else if (inputDir == 3 && isBlockedTile(GameData.tileMap[n][n2 + 1])) {
                frameCount = 0;
                turnFlag = (byte) 1;
                setStatus((byte) 3);

            }
        }
        // Cleared on every path, so setStatus calls from anywhere else get stepDelay 0.
        turnFlag = 0;
    }
    
    // 图块编号的绝对值不在 blockedTiles 中时返回 true
    boolean isBlockedTile(byte n) {
        // The sign of n is ignored. With an empty blockedTiles list the loop never runs and the
        // result is false; otherwise true comes only after the last entry is checked without a
        // match.
        int abs = Math.abs(n);
        int n2 = 0;
        for (int i = 0; i < GameData.blockedTiles.length; ++i) {
            if (abs == GameData.blockedTiles[i]) {
                return false;
            }
            if (n2 >= GameData.blockedTiles.length - 1) {
                return true;
            }
            ++n2;
        }
        return false;
    }
    
}
