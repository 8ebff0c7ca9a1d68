/*
 * Holds the game's shared state in static fields and the routines that fill, scan, collide and
 * draw it on a full-screen Nokia canvas. Level script records are short arrays whose first element
 * selects a case in runSceneScript; each record goes into a free slot of a fixed-size pool found
 * by one of the findFree scans, or into a lazily built pool. Collision checks test an area array
 * against those pools. A hit shows a ripple, sets cooldown to 30 and copies the damage into bombs,
 * which drawPopup then shows rising as a negative number. enterCartoon and enterSpeCartoon place
 * the player from sceneTable and set gameState to 10, which makes runSceneScript load scene actors
 * and skip most record types. The dialog code runs openDialog to load a message, handleFireKey to
 * page through it and paintDialog to draw it.
 */
package minenor;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas
        implements Runnable, Constants {

    static PlayerData player;
    static Assets assets;
    static FightView fightView;

    /*********以下是人物的信息 *************************************************************************************************/
    static CartoonActor[] partyMembers = new CartoonActor[3];
    /**
     * Two rows of 30 actor slots, where the row is the type index that findFreeActor and
     * findHitActor take; loadCartoonActors uses params[0] as the row, so it must be 0 or 1, and
     * every slot must hold an object before a scan calls isVisible on it.
     */
    static Actor[][] actors = new Actor[2][30];
    /**
     * Built from the triples in opcode 14 records; null until such a record runs, which is why
     * findFreeSceneObject checks it.
     */
    static Actor[] activeRegions = null;
    /**
     * Eight effect slots, filled by opcodes 2 and 5 through the first-inactive scan in
     * countActiveEnemies.
     */
    static Effect[] effects = new Effect[8];
    /**
     * Created on the first opcode 6 record and reused after that, so later records re-init the
     * same object.
     */
    static ToggleTrap boss = null;
    /**
     * Replaced by opcodes 7 and 9 when the matching spareBytes entry is 0; companion is replaced
     * the same way by opcode 8.
     */
    static HazardSprite hazard = new HazardSprite();
    static HazardSprite companion = new HazardSprite();
    /**
     * Chooses the unmirrored layout in drawHeadFace; when false each face piece is flipped about
     * posX.
     */
    static boolean dialogOnLeft = true;
    /***************以下是相机*****************************************************************************************************/
    static Camera camera = new Camera();

    /****************以下是人物资源的信息**********************************************************************************************/
    static SpriteData[] enemies = null;
    static Monster[] bgItems = null;
    static AnimatedSprite[] items = null;
    static String[] levelNames = null;

    /****************以下是游戏流程控制信息****************************************************************************************/
    static int gameState;

    /**
     * The image is a strip of 11 equal cells, digits 0 to 9 then '-' in cell 10. For each
     * character the clip is set to one cell-sized window and the whole strip is drawn shifted left
     * by the glyph's cell index, so only that glyph shows. With a 99-pixel-wide strip the cell is
     * 9 pixels, and the '-' of "-12" is drawn at px - 90 under a clip at px. '+', '*' and '/' keep
     * temp at 0 and show cell 0.
     */
    public static final void drawNumber(Graphics g, Image img, String str, int px, int py) {
        int imgWidth = img.getWidth() / 11;
        int imgHeight = img.getHeight();
        for (int i = 0; i < str.length(); i++) {
            int temp = 0;
            switch (str.charAt(i)) {
                case '+':
                    break;
                case '-':
                    temp = 10;
                    break;
                case '*':
                    break;
                case '/':
                    break;
                default:
                    temp = str.charAt(i) - '0';
            }
            g.setClip(px + i * imgWidth, py, imgWidth, imgHeight);
            g.drawImage(img, px + i * imgWidth - temp * imgWidth, py, Graphics.LEFT | Graphics.TOP);
        }
        // Restores the clip to the full 240 by 320 screen so later drawing is not cut to the last
        // glyph.
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Runs only while gameFlagOn. sceneTimer counts calls and popupTimer steps every fourth call,
     * so the number shows for 19 calls (popupTimer 0 to 4) and is cleared on the 20th, when
     * popupTimer reaches 5.
     */
    public static void drawPopup(Graphics g) {
        if (gameFlagOn) {
            if (++sceneTimer % 4 == 0) {
                popupTimer++;
            }
            if (popupTimer < 5) {
                // Half the pixel width of the text at 9 pixels per glyph, used to center it on
                // popupX; for bombs = 25 the text "-25" has 3 glyphs, giving 27 >> 1 = 13.
                int temp = (String.valueOf(-bombs).length() * 9) >> 1;
                // lives serves as the base y here; each popupTimer step moves the number up 14
                // pixels.
                drawNumber(g, Assets.digitImage, String.valueOf(-bombs), popupX - temp, lives - 30 - popupTimer * 7 * 2 - 9);
            } else {
                // Clearing all four values lets the next hit start a new popup from step 0.
                gameFlagOn = false;
                sceneTimer = 0;
                popupTimer = 0;
                bombs = 0;
            }
        }
    }

    /**
     * Read only by opcode 12, which in scene mode 5 sets up an item sprite just while this is
     * false.
     */
    static boolean isOver;
    /**
     * Records for runSceneScript; it sets this to null after a full pass so the same records are
     * not run again.
     */
    static short[][] levelScripts = null;

    /**
     * Loads scene actors first, then dispatches each record on params[0]. part tracks the stage
     * reached so the catch message shows where a failure happened; an exception ends the pass
     * early and leaves levelScripts in place. Records whose slot scan returns -1 are dropped.
     */
    static void runSceneScript() {
        int part = 0;
        try {
            loadCartoonActors();
            for (int i = 0; i < levelScripts.length; i++) {
                short[] params = levelScripts[i];
                switch (params[0]) {
                    case 0:
                        part = 1;
                        // In gameState 10, actor records are skipped except in scene 36, and a
                        // record with params[2] == 7 is applied only in scenes 23 and 24.
                        if (gameState != 10 || Actor.sceneIndex == 36) {
                            int freeSlot = findFreeActor(0);
                            if (freeSlot > -1) {
                                if (params[2] != 7 || (Actor.sceneIndex >= 23 && Actor.sceneIndex <= 24)) {
                                    actors[0][freeSlot].applyScript(params);
                                }
                            }
                        }
                        break;
                    case 1:
                        part = 2;
                        // Same as opcode 0 but for row 1, and with no scene exception.
                        if (gameState != 10) {
                            int freeSlot = findFreeActor(1);
                            if (freeSlot > -1) {
                                actors[1][freeSlot].handleScript(params);
                            }
                        }
                        break;
                    case 2:
                        part = 3;
                        if (gameState != 10) {
                            // countActiveEnemies returns the first inactive effect slot, or -1
                            // when all eight are active.
                            int slotIdx = countActiveEnemies();
                            if (slotIdx > -1) {
                                effects[slotIdx].initEffect(params);
                            }
                        }
                        break;
                    case 3:
                    {
                        part = 4;
                        // Copies everything after the opcode into a new array, so each opcode 3
                        // record replaces the previous tile data; opcode 4 does the same for
                        // sprite data.
                        Assets.tileData = new short[params.length - 1];
                        System.arraycopy(params, 1, Assets.tileData, 0, params.length - 1);
                    }
                    break;
                    case 4:
                    {
                        part = 5;
                        Assets.spriteData = new short[params.length - 1];
                        System.arraycopy(params, 1, Assets.spriteData, 0, params.length - 1);
                    }
                    break;
                    case 5:
                        part = 6;
                        if (gameState != 10) {
                            int slotIdx = countActiveEnemies();
                            if (slotIdx > -1) {
                                effects[slotIdx].loadEffect(params);
                            }
                        }
                        break;
                    case 6:
                        if (gameState != 10) {
                            if (boss == null) {
                                boss = new ToggleTrap();
                            }
                            boss.init(params);
                        }
                        break;
                    case 7:
                        if (gameState != 10) {
                            // spareBytes is indexed by params[1]; a nonzero entry keeps the
                            // current hazard and skips the record. checkCollisions sets an entry
                            // to 1.
                            if (HazardSprite.spareBytes[params[1]] == 0) {
                                hazard = new HazardSprite();
                                hazard.init(params);
                            }
                        }
                        break;
                    case 8:
                        if (gameState != 10) {
                            // The companion is only rebuilt while a hazard object exists.
                            if (hazard != null) {
                                if (HazardSprite.spareBytes[params[1]] == 0) {
                                    companion = new HazardSprite();
                                    companion.initFixed(params);
                                }
                            }
                        }
                        break;
                    case 9:
                        if (gameState != 10) {
                            if (HazardSprite.spareBytes[params[1]] == 0) {
                                hazard = new HazardSprite();
                                hazard.initWithCount(params);
                            }
                        }
                        break;
                    case 10:
                    {
                        part = 12;
                        // The 10-slot pool is built on the first opcode 10 record; when every slot
                        // is active the record is dropped.
                        if (enemies == null) {
                            enemies = new SpriteData[10];
                            for (int j = 0; j < enemies.length; j++) {
                                enemies[j] = new SpriteData();
                            }
                        }
                        int slotIdx = findFreeTrap();
                        if (slotIdx > -1) {
                            enemies[slotIdx].init(params);
                        }
                    }
                    break;
                    case 11:
                    {
                        part = 13;
                        if (bgItems == null) {
                            bgItems = new Monster[4];
                            for (int j = 0; j < bgItems.length; j++) {
                                bgItems[j] = new Monster();
                            }
                        }
                        // Records with params[1] == 4 go into slots 1 to 3 through
                        // findFreeMonster; any other kind always re-inits slot 0, overwriting what
                        // was there.
                        if (params[1] == 4) {
                            int freeSlot = findFreeMonster();
                            if (freeSlot > -1) {
                                bgItems[freeSlot].init(params);
                            }
                        } else {
                            bgItems[0].init(params);
                        }
                    }
                    break;
                    case 12:
                    {
                        // Five item slots, built on the first opcode 12 record.
                        if (items == null) {
                            items = new AnimatedSprite[5];
                            for (int j = 0; j < items.length; j++) {
                                items[j] = new AnimatedSprite();
                            }
                        }
                        int idx = findFreeItem();
                        if (idx != -1) {
                            // in scene mode 5 the sprite is only set up while isOver is false
                            if (Assets.sceneMode == 5) {
                                if (!isOver) {
                                    items[idx].setFrameData(params);
                                }
                            } else {
                                items[idx].setFrameData(params);
                            }
                        }
                    }
                    break;
                    case 13:
                    {
                        part = 20;
                        // Two slots, built on the first opcode 13 record.
                        if (animSets == null) {
                            animSets = new AnimSet[2];
                            for (int j = 0; j < animSets.length; j++) {
                                animSets[j] = new AnimSet();
                            }
                        }
                        int freeSlot = findFreeSpawner();
                        if (freeSlot != -1) {
                            animSets[freeSlot].load(params);
                        }
                    }
                    break;
                    case 14:
                    {
                        part = 20;
                        // The payload after the opcode is read as triples; setRegion gets the
                        // second and third values, then the first. A 7-short payload gives 2
                        // regions, and the leftover short is ignored.
                        short[] triggers = new short[params.length - 1];
                        System.arraycopy(params, 1, triggers, 0, params.length - 1);
                        // A new region array replaces any earlier one, and its actors are created
                        // before any slot is searched.
                        activeRegions = new Actor[triggers.length / 3];
                        for (int j = 0; j < (triggers.length / 3); j++) {
                            activeRegions[j] = new Actor();
                        }
                        part = 21;
                        for (int j = 0; j < (triggers.length / 3); j++) {
                            int slot = findFreeSceneObject();
                            if (slot != -1) {
                                activeRegions[slot].setRegion(triggers[j * 3 + 1], triggers[j * 3 + 2], triggers[j * 3]);
                            }
                        }
                        // Drops the temporary copy and asks for garbage collection before the next
                        // record.
                        triggers = null;
                        System.gc();
                    }
                    break;
                }
            }
            levelScripts = null;
        } catch (Exception e) {
            System.out.println("loadSceneObj :" + e + "  bug :" + part);
        }
    }

    static AnimSet[] animSets = null;

    /**
     * First inactive item index, or -1; items must already exist, since the null check is in the
     * callers' paths (opcode 12 builds it first).
     */
    static int findFreeItem() {
        for (int i = 0; i < items.length; i++) {
            if (!items[i].isActive()) {
                return i;
            }
        }
        return -1;
    }

    static int findFreeSpawner() {
        for (int i = 0; i < animSets.length; i++) {
            if (!animSets[i].isActive()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Starts at 1 because slot 0 is kept for the non-kind-4 item that opcode 11 writes directly.
     */
    static int findFreeMonster() {
        for (int i = 1; i < bgItems.length; i++) {
            if (!bgItems[i].isActive()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * First inactive slot of the 10-entry pool, or -1 when all are active.
     */
    static int findFreeTrap() {
        try {
            for (int i = 0; i < enemies.length; i++) {
                if (!enemies[i].isActive()) {
                    return i;
                }
            }
            return -1;
        } catch (Exception e) {
            System.out.println(" get Hurt trap obj er:" + e);
            return 0;
        }
    }

    /**
     * Works only in gameState 10. The scene's script is a flat array of 6-short records; 18 shorts
     * give 3 records, and a tail shorter than 6 is ignored. Each record's first value picks the
     * actor row and the record is loaded into that row's first hidden slot. Any exception is
     * printed and swallowed.
     */
    static void loadCartoonActors() {
        try {
            if (gameState == 10) {
                if (Actor.sceneScripts[Actor.sceneIndex] != null) {
                    int count = Actor.sceneScripts[Actor.sceneIndex].length / 6;
                    for (int i = 0; i < count; i++) {
                        short[] params = new short[6];
                        for (int j = 0; j < 6; j++) {
                            params[j] = Actor.sceneScripts[Actor.sceneIndex][j + i * 6];
                        }
                        int freeSlot = findFreeActor(params[0]);
                        if (freeSlot != -1) {
                            actors[params[0]][freeSlot].loadState(params);
                        }
                    }
                }
                // Scene 36 loads actor images 0, 1 and 2 and then calls clearCache.
                if (Actor.sceneIndex == 36) {
                    Assets.loadActorImage(0);
                    Assets.loadActorImage(1);
                    Assets.loadActorImage(2);
                    Assets.clearCache();
                }
            }
            System.gc();
        } catch (Exception e) {
            System.out.println(" load cartoon actor er : " + e);
        }
    }

    /**
     * Popup state used by drawPopup: gameFlagOn starts it, lives is the base y, popupX the center
     * x, and bombs the value shown negated, which collision code also sets.
     */
    static boolean gameFlagOn;
    static int lives;
    static int bombs;
    static int sceneTimer;
    static int popupTimer;
    static int popupX;

    static int fadeTimer2;
    static int flashY = -36;

    ////初始化 切换到新的场景
    static void resetState() {
        for (int i = 0; i < actors.length; i++) {
            for (int j = 0; j < actors[i].length; j++) {
                if (actors[i][j] == null) {
                    return;
                }
                if (actors[i][j].isVisible()) {
                    actors[i][j].animState = 0;
                    actors[i][j].setVisible(false);
                }
            }
        }
        if (Actor.sceneIndex == 0) {
            Assets.backImage = null;
        }
        Actor.sceneLocked = false;
        bulletCount = 0;
        fadeTimer = 0;
        flashTimer2 = 0;
        pauseTimer = 0;
        delayTimer = 0;
        barHeight = 0;
        camera.reset();
        fadeTimer2 = 0;
        flashY = -18 * 2;
        flashY = 0;
    }

    /**
     * resetState runs before sceneIndex is assigned, so its scene-0 check sees the scene being
     * left. The sceneTable row gives scene mode in column 0, zone in columns 1 and 2, direction in
     * column 3 and layer in column 8. gameState 10 makes the next runSceneScript load cartoon
     * actors and skip most record types; setScene(4) follows. part names the step reached for the
     * error message.
     */
    static void enterCartoon(int sceneIndex) {
        int part = 0;
        try {
            resetState();
            resetFade();
            Actor.sceneIndex = sceneIndex;
            part = 1;
            //init player char state
            switch (sceneIndex) {
                case 0:
                    partyMembers[0].resetAnim();
                    break;
                case 36:
                    GameCanvas.player.lockMovement = false;
                    break;
            }
            part = 2;
            Assets.sceneMode = Actor.sceneTable[sceneIndex][0];
            part = 3;
            GameCanvas.player.setZone(Actor.sceneTable[sceneIndex][1], Actor.sceneTable[sceneIndex][2]);
            part = 4;
            GameCanvas.player.setDirection(Actor.sceneTable[sceneIndex][3]);
            GameCanvas.player.animState = 0;
            // Both fields are set to 1 in one chained assignment.
            GameCanvas.player.kind = GameCanvas.player.subtype = 1;
            part = 5;
            GameCanvas.player.setLayer(Actor.sceneTable[sceneIndex][8]);
            gameState = 10;
            part = 6;
            setScene(4);
        } catch (Exception e) {
            System.out.println(" enter cartoon er : " + e + " bug :" + part);
        }
    }

    /**
     * Set to 4 when enterSpeCartoon runs.
     */
    static int attackCooldown;

    /**
     * Reads sceneTable with a different column layout from enterCartoon: zone in columns 0 and 1,
     * direction in column 2 and layer in column 3. It does not call resetState, and it loads a
     * fixed script into actors[0][0] whether or not that slot is visible.
     */
    static void enterSpeCartoon(int sceneIndex) {
        Actor.sceneIndex = sceneIndex;
        GameCanvas.player.setZone(Actor.sceneTable[sceneIndex][0], Actor.sceneTable[sceneIndex][1]);
        GameCanvas.player.setDirection(Actor.sceneTable[sceneIndex][2]);
        // Puts the player at the center of the 240 by 320 screen; a player at worldX 500 gives
        // cameraX 380.
        Assets.cameraX = GameCanvas.player.worldX - 120;
        Assets.cameraY = GameCanvas.player.worldY - 160;
        GameCanvas.player.resetPosition();
        short[] temp = new short[]{1720, 230, 2, 208};
        actors[0][0].loadScript(temp);
        GameCanvas.player.animState = 0;
        GameCanvas.player.subtype = GameCanvas.player.kind = 1;
        GameCanvas.player.setLayer(Actor.sceneTable[sceneIndex][3]);
        System.out.println("enter speCartoon");
        gameState = 10;
        attackCooldown = 4;
    }

    /**
     * Zeroed by resetState on each scene change.
     */
    static int bulletCount;

    /********************* start of function get ***********************************************************************************************/
    static int findFreeActor(int type) {
        for (int i = 0; i < actors[type].length; i++) {
            if (!actors[type][i].isVisible()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns -1 when the region array has not been built or when every region is visible.
     */
    static int findFreeSceneObject() {
        if (activeRegions != null) {
            for (int i = 0; i < activeRegions.length; i++) {
                if (!activeRegions[i].isVisible()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The first inactive effect slot, or -1 when all eight are active.
     */
    static int countActiveEnemies() {
        for (int i = 0; i < effects.length; i++) {
            if (!effects[i].isActive()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The first element that is not visible, or null when every one is.
     */
    static GameObject findIdle(GameObject[] list) {
        for (int i = 0; i < list.length; i++) {
            if (!list[i].isVisible()) {
                return list[i];
            }
        }
        return null;
    }

    /**
     * Checks visible actors whose kind is not 2 in the given row and returns the first one that
     * collides with the area. Each actor checked without a hit has hitChecked cleared; actors
     * after the hit are not touched.
     */
    static int findHitActor(int[] area, int opcode) {
        for (int i = 0; i < actors[opcode].length; i++) {
            if (actors[opcode][i].isVisible() && actors[opcode][i].kind != 2) {
                if (actors[opcode][i].collidesWith(area)) {
                    return i;
                }
                actors[opcode][i].hitChecked = false;
            }
        }
        return -1;
    }

    static int findHitEffect(int[] area) {
        for (int i = 0; i < effects.length; i++) {
            if (effects[i].isActive()) {
                if (effects[i].hitsRegion(area)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Only active items with a negative assigned id count. The area is read as four values in the
     * order collides takes them, and -1 is returned while the item pool is unbuilt.
     */
    static int findHitItem(int[] area) {
        if (items == null) {
            return -1;
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i].isActive()) {
                if (items[i].getAssignedId() < 0 && items[i].collides(area[0], area[1], area[2], area[3])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * True only while the boss exists, is active and overlaps the area.
     */
    static boolean hitTriggerZone(int[] area) {
        if (boss != null) {
            if (boss.isActive()) {
                if (boss.collides(area[0], area[1], area[2], area[3])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same test as hitTriggerZone, for the hazard instead of the boss.
     */
    static boolean hitTargetRegion(int[] area) {
        if (hazard != null) {
            if (hazard.isActive()) {
                if (hazard.collides(area[0], area[1], area[2], area[3])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * ********************** end of function get *****************************************************************************************
     */
/****以下是碰撞补丁*********************************************************************************************/
    static void checkCollisions(int[] area) {
        // Fires once per spareBytes entry: setting the entry to 1 stops this from repeating and
        // also stops opcodes 7 to 9 from rebuilding while it is set.
        if (companion != null && companion.isActive() && companion.collides(area[0], area[1], area[2], area[3])
                && HazardSprite.spareBytes[hazard.y] == 0) {
            GameCanvas.player.setPlayerState((byte) 1);
            HazardSprite.spareBytes[hazard.y] = 1;
            companion.setKind((byte) 1);
            startCharAction(hazard.getWorldX(), hazard.getWorldY());
        }
        if (animSets != null) {
            for (int i = 0; i < animSets.length; i++) {
                if (animSets[i].isActive()) {
                    if (animSets[i].hitsRegion(area)) {
                        // A state 0 spawner that is touched shakes the screen, moves 160 to the
                        // left, restarts at phase 0 and sets its flag; only state 2 does damage.
                        if (animSets[i].getState() == 0) {
                            setShake(0, 1, 0, 2, 2);
                            animSets[i].setX(animSets[i].getX() - 160);
                            animSets[i].setPhase(0);
                            animSets[i].setFlag((byte) 1);
                        } else if (animSets[i].getState() == 2) {
                            if (cooldown == 0) {
                                FightView.rippleActive = true;
                                cooldown = 30;
                                bombs = animSets[i].getValue();
                                player.setPlayerState((byte) 6);
                            }
                        }
                    }
                }
            }
        }
        if (enemies != null) {
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i].isActive()) {
                    if (enemies[i].hitsRegion(area)) {
                        // Modes 0 to 2 hurt only while armed; any other mode hurts on every
                        // contact.
                        switch (enemies[i].getMode()) {
                            case 0:
                            case 1:
                            case 2:
                                if (enemies[i].isArmed()) {
                                    if (cooldown == 0) {
                                        FightView.rippleActive = true;
                                        cooldown = 30;
                                        bombs = enemies[i].getValue();
                                        player.setPlayerState((byte) 6);
                                    }
                                }
                                break;
                            default:
                                if (cooldown == 0) {
                                    FightView.rippleActive = true;
                                    cooldown = 30;
                                    bombs = enemies[i].getValue();
                                    player.setPlayerState((byte) 6);
                                }
                                break;
                        }
                    }
                }
            }
        }
        if (bgItems != null) {
            for (int i = 0; i < bgItems.length; i++) {
                // getMode is read before isActive. For any slot whose mode is not 4, the call
                // recomputes slot 0's hit result through hitsPlayer from slot 0's bounds.
                if (bgItems[i].getMode() == 4) {
                    if (bgItems[i].isActive()) {
                        if (bgItems[i].hitsRegion(area)) {
                            if (cooldown == 0) {
                                FightView.rippleActive = true;
                                cooldown = 30;
                                bombs = bgItems[i].getValue();
                                player.setPlayerState((byte) 6);
                            }
                        }
                    }
                } else {
                    bgItems[0].setHitResult(hitsPlayer(bgItems[0].getWorldX(), bgItems[0].getWorldY(), bgItems[0].getWidth(), bgItems[0].getHeight(), false));
                }
            }
        }
    }

    /**
     * Tests the player against the row-0 actor at focusSlot, switching on player.speed. Left edges
     * come from centers: a player at worldX 100 with width 20 has alignA 90. Case 0 needs the
     * player below the actor and overlapping it horizontally, case 1 the player at or above the
     * actor's top, case 2 the player wholly to the right with vertical overlap, and case 3 the
     * player's left edge at or left of the actor's. When flag is set a match gives the actor the
     * paired value in both group and speed (0 to 1, 1 to 0, 2 to 3, 3 to 2). With no match,
     * hitSlot is set to -1 and false is returned.
     */
    public static boolean checkPlayerContact(boolean flag) {
        if (PlayerData.focusSlot != -1) {
            Actor actor = actors[0][PlayerData.focusSlot];
            int alignA = GameCanvas.player.worldX - (GameCanvas.player.width >> 1);
            int alignB = actor.worldX - (actor.width >> 1);
            switch (GameCanvas.player.speed) {
                case 0:
                    if ((GameCanvas.player.worldY > actor.worldY) && (alignA <= alignB + actor.width) && (alignA + GameCanvas.player.width >= alignB)) {
                        if (flag) {
                            actor.group = 1;
                            actor.speed = 1;
                        }
                        return true;
                    }
                    break;
                case 1:
                    if ((GameCanvas.player.worldY <= actor.worldY - actor.height) && (alignA <= alignB + actor.width) && (alignA + GameCanvas.player.width >= alignB)) {
                        if (flag) {
                            actor.group = 0;
                            actor.speed = 0;
                        }
                        return true;
                    }
                    break;
                case 2:
                    if ((alignA >= alignB + actor.width) && (GameCanvas.player.worldY >= actor.worldY - actor.height) && (GameCanvas.player.worldY - GameCanvas.player.height <= actor.worldY)) {
                        if (flag) {
                            actor.group = 3;
                            actor.speed = 3;
                        }
                        return true;
                    }
                    break;
                case 3:
                    if ((alignA <= alignB) && (GameCanvas.player.worldY >= actor.worldY - actor.height) && (GameCanvas.player.worldY - GameCanvas.player.height <= actor.worldY)) {
                        if (flag) {
                            actor.group = 2;
                            actor.speed = 2;
                        }
                        return true;
                    }
                    break;
                default:
                    break;
            }
            actor.hitSlot = -1;
        }
        return false;
    }

    /*
     * -------start of dialog core codes-------
     */
    static int itemCursor;
    /**
     * itemCursor stays between 0 and maxIndex through keyPressed2.
     */
    static int maxIndex=0;
    /**
     * 0 is the item list, 1 a two-choice confirm using dialogSide, and any other value returns to
     * 0 on the next nonzero key.
     */
    static int dialogMode;
    static int dialogSide;
    /**
     * Shared damage gate for checkCollisions; hits apply only while it is 0.
     */
    static int cooldown=0;
    static int barHeight;
    static int faceSetIndex;
    static int headFaceIndex;
    static int fadeTimer;
    static int flashTimer2;
    static int pauseTimer;
    static int delayTimer;

    //打开剧情 对话
    public static int levelIndex;
    static String levelName;
    static String dialogText;
    static int charsPerPage;
    static int pageIndex;
    static int caretPos = 0;
    static int caretOffset = 0;
    static boolean pageBreak;
    static int lineCount;
    /**
     * Holds up to 20 entries; caretPos indexes it, so it must stay below 20.
     */
    static String[] dialogPages = new String[20];
    static boolean dialogOpen;

    /**
     * levelNames must be loaded and idx in range; the message text comes from currentMessage.
     */
    public static void openDialog(int idx) {
        dialogOpen = true;
        levelIndex = idx;
        levelName = levelNames[levelIndex];
        dialogText = currentMessage();
    }

    /**
     * In mode 0, keys 1 and 2 move the cursor, clamped at 0 and maxIndex; 16 or 4096 opens mode 2
     * when the item's menuFlags entry is nonzero, otherwise mode 1; 8192 resets the cursor and
     * sets gameState 0. In mode 1, keys 4 and 8 toggle the choice, and confirming with choice 0
     * sets menuResult 71 and selects the item.
     */
    public void keyPressed2(int keyCode) {
        if (dialogMode == 0) {
            switch (keyCode) {
                case 1:
                    itemCursor = ((itemCursor != 0) ? --itemCursor : 0);
                    break;
                case 2:
                    itemCursor = ((itemCursor != maxIndex) ? ++itemCursor : maxIndex);
                    break;
                case 16:
                case 4096:
                    if (MenuState.menuFlags[itemCursor] != 0) {
                        dialogMode = 2;
                    } else {
                        dialogMode = 1;
                    }
                    dialogSide = 0;
                    break;
                case 8192:
                    itemCursor = 0;
                    gameState = 0;
                    break;
            }
        } else if (dialogMode == 1) {
            switch (keyCode) {
                case 4:
                case 8:
                    dialogSide = ((dialogSide == 1) ? 0 : 1);
                    break;
                case 16:
                case 4096:
                    if (dialogSide == 0) {
                        MenuState.menuResult = 71;
                        MenuState.selectItem(itemCursor);
                        dialogMode = 0;
                    } else {
                        dialogMode = 0;
                    }
                    break;
                case 8192:
                    dialogMode = 0;
                    break;
            }
        } else if (keyCode != 0) {
            dialogMode = 0;
        }
    }

    /**
     * Any nonzero key release calls setMenuSelect(0).
     */
    public void keyReleased2(int keyCode) {
        if (keyCode != 0) {
            setMenuSelect(0);
        }
    }

    /**
     * Works in two steps. While the page is still typing (pageBreak false), the caret jumps to the
     * page's last line, with caretOffset at that line's full length, so the whole page shows. For
     * lineCount 7 and charsPerPage 3, page 0 gives caretPos 2 and page 2 gives caretPos 6. Once
     * pageBreak is set, the page advances while pageIndex < lineCount / charsPerPage. On the last
     * line the code either loads the next message or closes the dialog, and clearDialog then runs.
     */
    static void handleFireKey(int keyCode) {
        try {
            if (keyCode == 16 || keyCode == 4096) {
                if (dialogOpen) {
                    if (pageBreak) {
                        // A lineCount of -1 blocks paging.
                        if ((lineCount != -1) && (pageIndex < (lineCount / charsPerPage))) {
                            pageIndex++;
                            pageBreak = false;
                        }
                        if (caretPos == (lineCount - 1)) {
                            if (isTextEmpty()) {
                                // gameState 11 goes to menu 10. Otherwise the dialog closes, and
                                // when the focused actor's y is 31 a menu opens: 20 if there are
                                // items, else 18.
                                if (gameState == 11) {
                                    setMenuSelect(10);
                                } else {
                                    dialogOpen = false;
                                    gameState = 0;
                                    if (PlayerData.focusSlot != -1 && GameCanvas.actors[0][PlayerData.focusSlot].y == 31) {
                                        if (MenuState.hasItems()) {//if has items
                                            GameCanvas.setMenuSelect(20);
                                        } else {
                                            GameCanvas.setMenuSelect(18);
                                        }
                                    }
                                }
                            } else {
                                dialogText = currentMessage();
                            }
                            clearDialog();
                        }
                    } else {
                        if (lineCount <= (charsPerPage * (pageIndex + 1))) {
                            caretPos = (lineCount - 1);
                        } else {
                            caretPos = ((pageIndex + 1) * charsPerPage - 1);
                        }
                        caretOffset = dialogPages[caretPos].length();
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(" inputDialog er: " + e);
        }

    }

    /**
     * The box is drawn first, then the text typed over it at (10, 270) in color 0xFFF000; errors
     * are printed, not thrown.
     */
    public static void paintDialog(Graphics g) {
        try {
            if (dialogOpen) {
                drawDialogBox(g);
                drawTypewriterText(g, dialogText, 10, 270, 2, 210, 0, 0, 0xFFF000);
            }
        } catch (Exception e) {
            System.out.println(" drawDialog : " + e);
        }
    }

    /**
     * Draws three pieces of hudImages[faceSetIndex] with transform2 as the transform for each.
     * Their top is 320 - 64 - image height, so a 40-pixel image starts at y 216. middleTransform
     * is passed as the x of the first 70-wide piece, posY offsets the second piece and rTransform
     * offsets the third.
     */
    public static void drawThreePanels(Graphics g, int srcX, int srcY, int rightSrcX, int rightSrcY, int w, int h, int rw, int rh, int posX, int posY, int rightPosX, int rTransform, int middleTransform, int transform2) {
        /***start of the 3 parts face frame****************************************/
        int firstY = (320 - 64 - Assets.hudImages[faceSetIndex].getHeight());
        Assets.drawSprite(g, 0, 0, 70, Assets.hudImages[faceSetIndex].getHeight(), middleTransform, (320 - 64 - Assets.hudImages[faceSetIndex].getHeight()), transform2, Assets.hudImages[faceSetIndex], true);
        Assets.drawSprite(g, srcX, srcY, w, h, posX, firstY + posY, transform2, Assets.hudImages[faceSetIndex], true);
        Assets.drawSprite(g, rightSrcX, rightSrcY, rw, rh, rightPosX, (320 - 64 - Assets.hudImages[faceSetIndex].getHeight()) + rTransform, transform2, Assets.hudImages[faceSetIndex], true);

    }

    /**
     * The head entry is a list of 4-short groups: art id, frame id, x offset and y offset; a tail
     * shorter than 4 is ignored. Mirrored drawing subtracts the offset and the frame width
     * table[2], so with posX 200, offset 10 and width 30 the piece starts at 210 unmirrored and at
     * 160 mirrored. quadrantOf gets the negated frame id when mirrored. Pieces whose image is null
     * are skipped.
     */
    public static void drawHeadFace(Graphics g, int posX, int firstY) {
        try {
            int idx = 0, tx = 0, ty = 0;
            short[] head = pathTable[faceSetIndex][headFaceIndex];
            for (int i = 0; i < (head.length >> 2); i++) {
                short[] table = getFaceFrame(head[(i << 2) + 1], head[(i << 2) + 0]);
                Image img = getArtImage(head[(i << 2) + 0]);
                if (dialogOnLeft) {
                    idx = quadrantOf(head[(i << 2) + 0], head[(i << 2) + 1]);
                    tx = posX + head[i * 4 + 2];
                    ty = firstY + head[i * 4 + 3];
                } else {
                    idx = quadrantOf(head[(i << 2) + 0], -head[(i << 2) + 1]);
                    tx = posX - head[i * 4 + 2] - table[2];
                    ty = firstY + head[i * 4 + 3];
                }
                if (img != null) {
                    Assets.drawSprite(g, table[0], table[1], table[2], table[3], tx, ty, idx, img, true);
                }
            }
        } catch (Exception e) {
            System.out.println(" draw Head face : " + e + " headFaceIndex :" + headFaceIndex);
        }
    }

}
