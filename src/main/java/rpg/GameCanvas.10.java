/*
 * Builds each scene from a script, tests the player's rectangle against the scene's objects, and
 * draws the dialog, the floating damage numbers and the portrait frames. loadSceneObjects reads
 * sceneScript one record at a time and gives each record, chosen by its first value, to the first
 * free slot of a static pool, creating some pools on first use. The findFree* helpers supply those
 * slots, and the hit* and checkHits methods scan the same pools. enterCartoon clears the scene and
 * sets screenState to 10 before the next load, and that value limits which record types are
 * loaded. All fields are static, so every method shares one game state.
 */
package rpg;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every field and most methods are static, so all instances read and change the same state.
 */
public class GameCanvas extends FullCanvas implements Runnable,
        Screen {

    static int lastKey;
    //游戏当前状态
    static int screenState;
    /**
     * Selected row of the task list; handleKey2 keeps it between 0 and maxSkillIndex.
     */
    static int menuCol;
    static int sceneTick;
    static int idleTimer;
    static int headIndex; //角色头像索引
    static int headFaceIndex; //角色头像 表情 索引
    static int effectCount;
    static int effectTimer;
    static int flashTimer;
    static int hitCount;
    static int maxSkillIndex = 0;
    /**
     * In handleKey2, 0 means list navigation and 1 means a yes/no prompt whose answer is in
     * dialogChoice. Any other value, such as 2, is a notice that the next nonzero key closes.
     */
    static int dialogState; //对话框状态
    static int dialogChoice; //对话框 选择
    /**
     * checkHits sets this to 30 on each hit; while it is nonzero, checkHits applies no further
     * damage.
     */
    static int cooldown = 0;
    static Enemy player;
    static Monster[] heroes = new Monster[3];
    /**
     * Two pools of 30 walkers, indexed by the type argument of findFreeActor and hitActor. Script
     * records of type 0 fill row 0 and type 1 fill row 1, while restored records pick the row from
     * their own first value.
     */
    static Walker[][] actorGroups = new Walker[2][30];
    /**
     * Rebuilt by each type 14 record with one walker per three-short entry, and null until the
     * first such record.
     */
    static Walker[] currentRow = null;
    /**
     * Eight slots filled by record types 2 and 5; a slot counts as free when isActive is false,
     * not when it is hidden.
     */
    static Sprite[] actionSlots = new Sprite[8];
    static DialogBox dialogBox = new DialogBox();
    /**
     * Created by the first type 6 record and reused afterwards; hitTrigger treats null as no
     * trigger.
     */
    static TrapTile mapLoader = null;
    static TrapObject activeBox = new TrapObject();
    /**
     * checkHits reacts when this box is touched, but marks activeBox's entry in
     * TrapObject.stateBuf as used.
     */
    static TrapObject nextBox = new TrapObject();
    /**
     * Allocated with 10 slots by the first type 10 record and kept for later scenes.
     */
    static Monster2[] monsters = null;
    /**
     * Slot 0 is reserved for records whose second value is not 4; findFreeEnemy hands out slots 1
     * to 3.
     */
    static PatrolEnemy[] dialogs = null;
    static Actor[] projectiles = null;
    static AnimatedSprite[] items = null;
    static String[] stringTable = null;
    /**是否面向右*/
    static boolean facingRight = true;
    static boolean skipCartoon;
    /**
     * Each row is one record whose first value selects its type; loadSceneObjects sets this to
     * null after a load that throws nothing.
     */
    static short[][] sceneScript = null;
    public static int currentMap;
    static String dialogScript;
    static String dialogText;
    /**
     * handleDialogKey uses this as the number of dialogLines entries shown per page, with
     * dialogLength as the total count and dialogLine as the entry reached.
     */
    static int charsPerLine;
    static int dialogPage;
    static int dialogLine = 0;
    static int dialogCaretPos = 0;
    static boolean dialogDone;
    static int dialogLength;
    static String[] dialogLines = new String[20];
    static boolean dialogOpen;
    static SceneTimer sceneTimer = new SceneTimer();
    static int animTick;
    static int initialOffset = -36;
    /**
     * damageStep advances once every four drawDamage calls, and the number stays on screen while
     * damageStep is below 5.
     */
    static int damageTick;
    static int damageStep;
    static int damageX;
    static int damageY;
    static int damageValue;
    static boolean showDamage;
    static int animFrame;

    /**
     * sceneScript must be set first. In screenState 10 the record types 1, 2 and 5 to 9 are
     * skipped, and type 0 is skipped except for cartoonIndex 36. A full pool drops its record
     * without any error.
     */
    static void loadSceneObjects() {
        // Several branches set this marker so that the caught-exception message names the failing
        // record type; types 6 to 9 and 12 leave it unchanged.
        int step = 0;	// progress marker for the error log

        try {
            // Runs first, so that restored actors take the low slots of actorGroups before the
            // script's own actors are placed.
            loadCartoonActors();
            for (int i = 0; i < sceneScript.length; i++) {
                short[] obj = sceneScript[i];
                switch (obj[0]) {
                    case 0: {
                        step = 1;
                        // In state 10 the actors come from loadCartoonActors; script actors are
                        // added on top of them only for cartoon 36.
                        if (screenState == 10 && Walker.cartoonIndex != 36) {
                            break;
                        }
                        int index = findFreeActor(0);
                        // A record whose third value is 7 is placed only while cartoonIndex is 23
                        // or 24.
                        if (index > -1 && (obj[2] != 7 || (Walker.cartoonIndex >= 23 && Walker.cartoonIndex <= 24))) {
                            actorGroups[0][index].initFromData(obj);
                        }
                        break;
                    }
                    case 1:
                        step = 2;
                        if (screenState != 10) {
                            int index = findFreeActor(1);
                            if (index > -1) {
                                actorGroups[1][index].initFromSpawn(obj);
                            }
                        }
                        break;
                    case 2:
                        step = 3;
                        if (screenState != 10) {
                            int index = findFreeCartoonSlot();
                            if (index > -1) {
                                actionSlots[index].init(obj);
                            }
                        }
                        break;
                    case 3:
                        step = 4;
                        // The record is copied without its type value; for example, {3, 5, 9}
                        // becomes the track {5, 9}.
                        Tools.cartoonTrack = new short[obj.length - 1];
                        System.arraycopy(obj, 1, Tools.cartoonTrack, 0, obj.length - 1);
                        break;
                    case 4:
                        step = 5;
                        Tools.cartoonTrack2 = new short[obj.length - 1];
                        System.arraycopy(obj, 1, Tools.cartoonTrack2, 0, obj.length - 1);
                        break;
                    case 5:
                        step = 6;
                        if (screenState != 10) {
                            int pos = findFreeCartoonSlot();
                            if (pos > -1) {
                                actionSlots[pos].reset(obj);
                            }
                        }
                        break;
                    case 6:
                        if (screenState != 10) {
                            if (mapLoader == null) {
                                mapLoader = new TrapTile();
                            }
                            mapLoader.setData(obj);
                        }
                        break;
                    case 7:
                        // A nonzero TrapObject.stateBuf entry, indexed by the record's second
                        // value, means checkHits has already used this box, so the box is not
                        // rebuilt when the scene loads again.
                        if (screenState != 10 && TrapObject.stateBuf[obj[1]] == 0) {
                            activeBox = new TrapObject();
                            activeBox.setData(obj);
                        }
                        break;
                    case 8:
                        // The follow-up box is built only while activeBox is non-null, because
                        // checkHits reads activeBox.id when nextBox is touched.
                        if (screenState != 10 && activeBox != null && TrapObject.stateBuf[obj[1]] == 0) {
                            nextBox = new TrapObject();
                            nextBox.initSimple(obj);
                        }
                        break;
                    case 9:
                        if (screenState != 10 && TrapObject.stateBuf[obj[1]] == 0) {
                            activeBox = new TrapObject();
                            activeBox.initSized(obj);
                        }
                        break;
                    case 10: {
                        step = 12;
                        if (monsters == null) {
                            monsters = new Monster2[10];
                            for (int idx = 0; idx < monsters.length; idx++) {
                                monsters[idx] = new Monster2();
                            }
                        }
                        int pos = findFreeTrap();
                        if (pos > -1) {
                            monsters[pos].setData(obj);
                        }
                        break;
                    }
                    case 11: {
                        step = 13;
                        if (dialogs == null) {
                            dialogs = new PatrolEnemy[4];
                            for (int index = 0; index < dialogs.length; index++) {
                                dialogs[index] = new PatrolEnemy();
                            }
                        }

                        // Any record whose second value is not 4 overwrites slot 0. Type 4 records
                        // take the first free slot from 1 upward, and checkHits treats these as
                        // entries that deal damage on contact.
                        if (obj[1] != 4) {
                            dialogs[0].setData(obj);
                            break;
                        }
                        int pos = findFreeEnemy();
                        if (pos > -1) {
                            dialogs[pos].setData(obj);
                        }
                        break;
                    }
                    case 12: {
                        if (items == null) {
                            items = new AnimatedSprite[5];
                            for (int idx = 0; idx < items.length; idx++) {
                                items[idx] = new AnimatedSprite();
                            }
                        }
                        int index = findFreeItem();
                        if (index != -1) {
                            // In scene mode 5, items are placed only while skipCartoon is false.
                            if (Tools.sceneMode == 5) {
                                if (!skipCartoon) {
                                    items[index].setData(obj);
                                }
                            } else {
                                items[index].setData(obj);
                            }
                        }
                        break;
                    }
                    case 13: {
                        step = 20;
                        if (projectiles == null) {
                            projectiles = new Actor[2];
                            for (int idx = 0; idx < projectiles.length; idx++) {
                                projectiles[idx] = new Actor();
                            }
                        }
                        int idx = findFreeProjectile();
                        if (idx != -1) {
                            projectiles[idx].setData(obj);
                        }
                        break;
                    }
                    case 14: {
                        step = 20;
                        // The type value is dropped, and each following triple becomes
                        // initAt(second, third, first). For example, {14, a, b, c, d, e, f} gives
                        // initAt(b, c, a) and initAt(e, f, d).
                        short[] anim = new short[obj.length - 1];
                        System.arraycopy(obj, 1, anim, 0, anim.length);

                        // Replaces any earlier row with new walkers, one per complete triple; one
                        // or two leftover shorts are ignored by the integer division.
                        currentRow = new Walker[anim.length / 3];

                        for (int er = 0; er < anim.length / 3; er++) {
                            currentRow[er] = new Walker();
                        }

                        step = 21;
                        // each entry is three shorts
                        for (int idy = 0; idy < anim.length / 3; idy++) {
                            int idk = findFreeSceneEffect();
                            if (idk != -1) {
                                currentRow[idk].initAt(anim[3 * idy + 1], anim[3 * idy + 2], anim[3 * idy]);
                            }
                        }

                        anim = null;
                        System.gc();
                        break;
                    }
                    default:
                        break;
                }
            }
            // Reached only if no record threw; after a failure the loop stops at that record and
            // sceneScript stays set.
            sceneScript = null;
        } catch (Exception er) {
            System.out.println("loadSceneObj :" + er + "  bug :" + step);
        }
    }
    
    /**
     * Acts only in screenState 10. It restores actors from Walker.mapTiles[cartoonIndex], a flat
     * array read in groups of six shorts, so an 18-short row yields three actors.
     */
    static void loadCartoonActors() {
        try {
            if (screenState == 10) {
                short[] anim;
                if (Walker.mapTiles[Walker.cartoonIndex] != null) {
                    int lengthx = Walker.mapTiles[Walker.cartoonIndex].length / 6;
                    int pos = -1;
                    for (int idy = 0; idy < lengthx; idy++) {
                        anim = new short[6];
                        for (short idx = 0; idx < anim.length; idx++) {
                            anim[idx] = Walker.mapTiles[Walker.cartoonIndex][idx + idy * 6];
                        }
                        // The first value of each group selects the actorGroups row, so it must be
                        // 0 or 1. Any other value throws, and the catch below skips the remaining
                        // groups.
                        pos = findFreeActor(anim[0]);
                        if (pos != -1) {
                            actorGroups[anim[0]][pos].restoreState(anim);
                        }

                    }
                }
                // Cartoon 36 loads tracks 0, 1 and 2, and only then calls finishCartoonLoad.
                if (Walker.cartoonIndex == 36) {
                    Tools.loadCartoonTrack(0);
                    Tools.loadCartoonTrack(1);
                    Tools.loadCartoonTrack(2);
                    Tools.finishCartoonLoad();
                }
            }
            System.gc();
        } catch (Exception er) {
            System.out.println(" load cartoon actor er : " + er);
        }
    }

    /**
     * Hides every visible actor in both pools and zeroes its stepDelay, then clears the scene
     * counters and stops dialogBox.
     */
    static void resetScene() {
        for (int sz = 0; sz < actorGroups.length; sz++) {
            for (int idx = 0; idx < actorGroups[sz].length; idx++) {
                if (actorGroups[sz][idx] == null) {
                    return;
                }
                if (actorGroups[sz][idx].isVisible()) {
                    actorGroups[sz][idx].stepDelay = 0;
                    actorGroups[sz][idx].setVisible(false);
                }
            }
        }
        // When called from enterCartoon, this runs before cartoonIndex is updated, so the test
        // uses the index of the cartoon being left.
        if (Walker.cartoonIndex == 0) {
            Tools.cartoonCache = null;
        }
        Walker.demoMode = false;
        idleTimer = 0;
        effectCount = 0;
        effectTimer = 0;
        flashTimer = 0;
        hitCount = 0;
        sceneTick = 0;
        dialogBox.stop();
        animTick = 0;
        initialOffset = -36;
        initialOffset = 0;
    }

    /**
     * Order matters: the scene is reset and cleared before cartoonIndex changes, and screenState
     * becomes 10 before startTransition. The cartoonTable row supplies the scene mode at [0], the
     * position at [1] and [2], the facing at [3] and the step delay at [8].
     */
    static void enterCartoon(int index) {
        int step = 0;
        try {
            resetScene();
            clearObjects();
            Walker.cartoonIndex = index;
            step = 1;
            if (index == 0) {
                // Cartoon 0 resets the first hero, and cartoon 36 disables the player before the
                // rest of the setup.
                heroes[0].reset();
            } else if (index == 36) {
                player.enabled = false;
            }
            step = 2;
            Tools.sceneMode = Walker.cartoonTable[index][0];
            step = 3;
            player.setPosition(Walker.cartoonTable[index][1], Walker.cartoonTable[index][2]);
            step = 4;
            player.setFacing(Walker.cartoonTable[index][3]);
            player.stepDelay = 0;
            player.direction = player.facing = 1;
            step = 5;
            player.setStepDelay(Walker.cartoonTable[index][8]);
            screenState = 10;
            step = 6;
            startTransition(4);
        } catch (Exception er) {
            System.out.println(" enter cartoon er : " + er + " bug :" + step);
        }
    }
 
    /**
     * Reads the cartoonTable row with a different layout from enterCartoon: position at [0] and
     * [1], facing at [2] and step delay at [3]. It clears neither the scene nor the objects, and
     * it sets lastKey to 4.
     */
    static void enterSpeCartoon(int index) {
        Walker.cartoonIndex = index;
        player.setPosition(Walker.cartoonTable[index][0], Walker.cartoonTable[index][1]);
        player.setFacing(Walker.cartoonTable[index][2]);

        // The camera origin is placed 120 pixels left of and above the player before the player
        // takes a step.
        Tools.cameraX = player.tileRow - 120;
        Tools.cameraY = player.offsetY - 120;

        player.advance();

        short[] obj = {1720, 230, 2, 208};
        actorGroups[0][0].applyPose(obj);

        player.stepDelay = 0;
        player.direction = player.facing = 1;
        player.setStepDelay(Walker.cartoonTable[index][3]);

        System.out.println("enter speCartoon");
        screenState = 10;
        lastKey = 4;
    }

    /**
     * Each findFree helper returns the index of the first slot whose object is hidden, or -1 when
     * every slot is in use.
     */
    static int findFreeItem() {
        for (int idx = 0; idx < items.length; idx++) {
            if (!items[idx].isVisible()) {
                return idx;
            }
        }
        return -1;
    }

    static int findFreeProjectile() {
        for (int idx = 0; idx < projectiles.length; idx++) {
            if (!projectiles[idx].isVisible()) {
                return idx;
            }
        }
        return -1;
    }

    static int findFreeEnemy() {
        // Starts at 1 because slot 0 is kept for records whose second value is not 4.
        for (int idx = 1; idx < dialogs.length; idx++) {
            if (!dialogs[idx].isVisible()) {
                return idx;
            }
        }
        return -1;
    }

    static int findFreeTrap() {
        try {
            for (int idx = 0; idx < monsters.length; idx++) {
                if (!monsters[idx].isVisible()) {
                    return idx;
                }
            }
            return -1;
        } catch (Exception er) {
            System.out.println(" get Hurt trap obj er:" + er);
            return 0;
        }
    }

    static int findFreeActor(int type) {
        for (int idx = 0; idx < actorGroups[type].length; idx++) {
            if (!actorGroups[type][idx].isVisible()) {
                return idx;
            }
        }
        return -1;
    }

    static int findFreeSceneEffect() {
        // Returns -1 while no type 14 record has built currentRow.
        if (currentRow != null) {
            for (int idx = 0; idx < currentRow.length; idx++) {
                if (!currentRow[idx].isVisible()) {
                    return idx;
                }
            }
        }
        return -1;
    }

    static int findFreeCartoonSlot() {
        for (int idx = 0; idx < actionSlots.length; idx++) {
            if (!actionSlots[idx].isActive()) {
                return idx;
            }
        }
        return -1;
    }

    /**
     * Returns the slot object itself rather than its index, or null when none qualifies.
     */
    static CartoonSprite findFreeSlot(CartoonSprite[] obj) {
        for (int idx = 0; idx < obj.length - 1; idx++) {
            if (!obj[idx].isVisible()) {
                return obj[idx];
            }
        }
        return null;
    }

    /**
     * Skips hidden actors and those whose direction is 2, and returns the first remaining actor
     * that overlaps the rectangle. Actors checked before the match that do not overlap get
     * inContact cleared; those after it keep their flag.
     */
    static int hitActor(int[] obj, int type) {
        for (int idx = 0; idx < actorGroups[type].length; idx++) {
            if (actorGroups[type][idx].isVisible() && actorGroups[type][idx].direction != 2) {
                if (actorGroups[type][idx].overlaps(obj)) {
                    return idx;
                } else {
                    actorGroups[type][idx].inContact = false;
                }
            }
        }
        return -1;
    }

    static int hitCartoonSlot(int[] obj) {
        for (int m = 0; m < actionSlots.length; m++) {
            if (actionSlots[m].isActive()) {
                if (actionSlots[m].collidesWith(obj)) {
                    return m;
                }
            }
        }
        return -1;
    }

    static int hitItem(int[] obj) {
        if (items == null) {
            return -1;
        }

        for (int m = 0; m < items.length; m++) {

            // Items with an owner of 0 or more are skipped, so only unowned items can be hit.
            if (items[m].isVisible() && items[m].getOwner() < 0) {
                if (items[m].overlaps(obj[0], obj[1], obj[2], obj[3])) {
                    return m;
                }
            }
        }
        return -1;
    }

    static boolean hitTrigger(int[] obj) {
        // Passes the first four values of obj to overlaps, as hitActiveBox and hitItem do.
        if (mapLoader != null && mapLoader.isVisible()) {
            if (mapLoader.overlaps(obj[0], obj[1], obj[2], obj[3])) {
                return true;
            }
        }
        return false;
    }

    static boolean hitActiveBox(int[] obj) {
        if (activeBox != null && activeBox.isVisible()) {
            if (activeBox.overlaps(obj[0], obj[1], obj[2], obj[3])) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Draws a number from a strip of 11 glyphs: the digits 0-9 followed by '-'.
     */
    public final static void drawNumber(Graphics g, Image digimg, String oword, int dstX, int dstY) {
        // Each glyph is one eleventh of the strip's width; for example, a 110-pixel strip gives
        // 10-pixel cells.
        final int w = (digimg.getWidth() / 11);
        final int h = digimg.getHeight();
        int chr;
        for (int i = 0; i < oword.length(); i++) {
            switch ((int) oword.charAt(i)) {
                case '/':
                case '+':
                case '*':
                    // '/', '+' and '*' all draw the glyph in cell 0.
                    chr = 0;
                    break;
                case '-':
                    chr = 10;
                    break;
                default:
                    // Any other character uses its distance from '0' as the cell number.
                    chr = (int) oword.charAt(i) - (int) '0';
                    break;
            }
            // Clips to the character's cell and draws the whole strip shifted left by chr cells,
            // so only the wanted glyph shows. For example, with w 10, a '3' at i 1 clips from
            // dstX+10 and draws the strip at dstX-20.
            g.setClip(dstX + i * w, dstY, w, h);
            g.drawImage(digimg, dstX + i * w - chr * w, dstY, Graphics.TOP | Graphics.LEFT);
        }
        // Resets the clip to a fixed 240 by 240 area, not to the clip that was set before the
        // call.
        g.setClip(0, 0, 240, 240);
    }
    /** 伤害值战斗下在人物头上飘 */
    public static void drawDamage(Graphics g) {
        if (showDamage) {
            if (++damageTick % 4 == 0) {
                damageStep++;
            }

            if (damageStep < 5) {
                // The value is negated, so a positive damageValue is drawn starting with the '-'
                // glyph.
                String number = String.valueOf(-damageValue);
                // Half the width at 9 pixels per glyph, used to centre the number on damageX; for
                // example, "-12" gives 27 >> 1 = 13.
                int len = number.length() * 9 >> 1;
                // Starts 39 pixels above damageY and rises 14 pixels per step.
                drawNumber(g, Tools.digitImage, String.valueOf(-damageValue), damageX - len, damageY - 30 - damageStep * 7 * 2 - 9);
            } else {
                showDamage = false;
                damageTick = 0;
                damageStep = 0;
                damageValue = 0;
            }

        }
    }

    //检测碰撞
    static void checkHits(int[] obj) {

        if (nextBox != null && nextBox.isVisible()) {
            // Acts only while activeBox's stateBuf entry is 0. Setting that entry to 1 fires this
            // once and stops loadSceneObjects from rebuilding the box later.
            if (nextBox.overlaps(obj[0], obj[1], obj[2], obj[3]) && TrapObject.stateBuf[activeBox.id] == 0) {
                player.setStatus((byte) 1);
                TrapObject.stateBuf[activeBox.id] = 1;
                nextBox.setState((byte) 1);
                startCharacter(activeBox.getX(), activeBox.getY());
            }
        }

        if (projectiles != null) {
            for (int idx = 0; idx < projectiles.length; idx++) {
                if (projectiles[idx].isVisible()) {

                    if (projectiles[idx].collidesWith(obj)) {
                        // In state 0 a touched projectile triggers an effect, moves 160 back along
                        // x, resets its step and switches to state 1. Only state 2 deals damage,
                        // and state 1 is harmless.
                        if (projectiles[idx].getState() == 0) {
                            triggerEffect(0, 1, 0, 2, 2);
                            projectiles[idx].setX(projectiles[idx].getX() - 160);
                            projectiles[idx].setStep(0);
                            projectiles[idx].setState((byte) 1);
                        } else if (projectiles[idx].getState() == 2 && cooldown == 0) {
                            Combat.curtainActive = true;
                            cooldown = 30;
                            damageValue = projectiles[idx].getValue();
                            player.setStatus((byte) 6);

                        }
                    }
                }
            }
        }
        if (monsters != null) {
            for (int idx = 0; idx < monsters.length; idx++) {
                if (monsters[idx].isVisible()) {
                    if (monsters[idx].collidesWith(obj)) {
                        switch (monsters[idx].getType()) {
                            case 0:
                            case 1:
                            case 2:
                                // Monster types 0 to 2 hurt only when isReady is true; all other
                                // types hurt on any contact.
                                if (monsters[idx].isReady() && cooldown == 0) {
                                    Combat.curtainActive = true;
                                    cooldown = 30;
                                    damageValue = monsters[idx].getValue();
                                    player.setStatus((byte) 6);
                                }
                                break;
                            default:
                                if (cooldown == 0) {
                                    Combat.curtainActive = true;
                                    cooldown = 30;
                                    damageValue = monsters[idx].getValue();
                                    player.setStatus((byte) 6);
                                }
                                break;
                        }
                    }
                }
            }
        }
        if (dialogs != null) {
            for (int idx = 0; idx < dialogs.length; idx++) {
                // Only type 4 entries deal damage, under the same cooldown rule as monsters.
                if (dialogs[idx].getType() == 4) {
                    if (dialogs[idx].isVisible()) {
                        if (dialogs[idx].collidesWith(obj)) {
                            if (cooldown == 0) {
                                Combat.curtainActive = true;
                                cooldown = 30;
                                damageValue = dialogs[idx].getValue();
                                player.setStatus((byte) 6);
                            }
                        }

                    }
                } else {
                    dialogs[0].setHit(checkCollision(dialogs[0].getX(), dialogs[0].getY(),
                            dialogs[0].getWidth(), dialogs[0].getHeight(), false));
                }
            }
        }
    }

    /**
     * Tests whether the player is on the side of the target actor given by player.animTick (0 to
     * 3) and overlaps it along the other axis. With set true, it turns the actor by setting
     * frameCount and animTick to 1, 0, 3 or 2. When no case matches, the actor's idleTimer becomes
     * -1 and the result is false.
     */
    public static boolean checkBoxCollision(boolean set) {
        if (Enemy.targetIndex != -1) {
            Walker TileObj = actorGroups[0][Enemy.targetIndex];
            // Left edges come from the centre x minus half the width; for example, tileRow 100
            // with width 20 gives 90.
            int pleft = player.tileRow - (player.width >> 1);
            int tleft = TileObj.tileRow - (TileObj.width >> 1);
            switch (player.animTick) {
                case 0:
                    // Case 0 needs the player below the target, with offsetY greater, and the
                    // horizontal spans overlapping.
                    if (player.offsetY > TileObj.offsetY) {
                        if (pleft <= tleft + TileObj.width && pleft + player.width >= tleft) {
                            if (set) {
                                TileObj.frameCount = 1;
                                TileObj.animTick = 1;
                            }
                            return true;
                        }
                    }
                    break;
                case 1:
                    if (player.offsetY <= TileObj.offsetY - TileObj.height) {
                        if (pleft <= tleft + TileObj.width && pleft + player.width >= tleft) {
                            if (set) {
                                TileObj.frameCount = 0;
                                TileObj.animTick = 0;
                            }
                            return true;
                        }
                    }
                    break;
                case 2:
                    // Case 2 needs the player's left edge at or past the target's right edge, with
                    // the vertical spans overlapping.
                    if (pleft >= tleft + TileObj.width) {
                        if (player.offsetY >= TileObj.offsetY - TileObj.height && player.offsetY - player.height <= TileObj.offsetY) {
                            if (set) {
                                TileObj.frameCount = 3;
                                TileObj.animTick = 3;
                            }
                            return true;
                        }
                    }
                    break;
                case 3:
                    if (pleft <= tleft) {
                        if (player.offsetY >= TileObj.offsetY - TileObj.height && player.offsetY - player.height <= TileObj.offsetY) {
                            if (set) {
                                TileObj.frameCount = 2;
                                TileObj.animTick = 2;
                            }
                            return true;
                        }
                    }
                    break;
                default:
                    break;
            }
            TileObj.idleTimer = -1;
        }
        return false;
    }

    /**
     * stringTable must already be loaded. The id becomes currentMap and selects the script, and
     * the first text is taken from it immediately.
     */
    public static void openDialog(int id) {
        dialogOpen = true;
        currentMap = id;
        dialogScript = stringTable[currentMap];
        dialogText = nextDialogLine();
    }

    /** Key handling for the task list and its confirm prompt. */
    public void handleKey2(int keyCode) {

        if (dialogState == 0) {

            switch (keyCode) {

                case 1:
                    // Key 1 moves up and stops at 0; key 2 moves down and stops at maxSkillIndex.
                    menuCol = menuCol == 0 ? 0 : --menuCol;
                    break;
                case 2:
                    menuCol = menuCol == maxSkillIndex ? maxSkillIndex : ++menuCol;
                    break;
                case 16:
                case 4096:
                    // A task whose state is nonzero shows the notice (state 2); otherwise the
                    // confirm prompt opens with the first choice selected.
                    if (QuestManager.taskStates[menuCol] != 0) {
                        dialogState = 2;
                    } else {
                        dialogState = 1;
                    }
                    dialogChoice = 0;
                    break;
                case 8192:
                    // Key 8192 leaves the list, resets the selection to row 0 and returns
                    // screenState to 0.
                    menuCol = 0;
                    screenState = 0;
                    break;
                default:
                    break;
            }
        } else if (dialogState == 1) {

            switch (keyCode) {
                case 4:
                case 8:
                    // Keys 4 and 8 both toggle between choices 0 and 1.
                    dialogChoice = dialogChoice == 1 ? 0 : 1;
                    break;
                case 16:
                case 4096:
                    // Choice 0 sets QuestManager.phase before starting the selected task; both
                    // choices return to the list.
                    if (dialogChoice == 0) {
                        QuestManager.phase = 71;
                        QuestManager.startTask(menuCol);
                        dialogState = 0;
                    } else {
                        dialogState = 0;
                    }
                    break;
                case 8192:
                    dialogState = 0;
                    break;
                default:
                    break;
            }
        } else if (keyCode != 0) {
            dialogState = 0;
        }
    }

    public void handleKeyReleased(int keyCode) {
        // Any nonzero release resets the menu selection to 0.
        if (keyCode != 0) {
            setMenuSelection(0);
        }
    }

    /**
     * Acts only on keys 16 and 4096 while a dialog is open. The first press finishes the current
     * page at once; later presses turn the page or, on the last entry, move to the next script
     * text or close the dialog.
     */
    static void handleDialogKey(int keyCode) {
        try {
            if (keyCode == 16 || keyCode == 4096) {
                if (dialogOpen) {
                    if (dialogDone) {
                        // A page is turned only while dialogLength is not -1 and later pages
                        // exist.
                        if (dialogLength != -1 && dialogPage < dialogLength / charsPerLine) {
                            dialogPage++;
                            dialogDone = false;
                        }

                        if (dialogLine == dialogLength - 1) {
                            // When the script is used up, screenState 11 switches to menu 10; any
                            // other state closes the dialog and returns to state 0. If the target
                            // actor's spriteId is 31, it also opens menu 20 or 18, depending on
                            // whether a ready task was claimed.
                            if (isDialogEmpty()) {

                                if (screenState == 11) {
                                    setMenuSelection(10);
                                } else {
                                    dialogOpen = false;
                                    screenState = 0;
                                    if (Enemy.targetIndex != -1 && actorGroups[0][Enemy.targetIndex].spriteId == 31) {
                                        if (QuestManager.claimReadyTask()) {
                                            setMenuSelection(20);
                                        } else {
                                            setMenuSelection(18);
                                        }
                                    }
                                }
                            } else {
                                dialogText = nextDialogLine();
                            }

                            // Runs after both the closing path and the next-text path.
                            clearDialog();
                        }
                    } else {
                        // Jumps to the last entry of the current page and puts the caret at its
                        // end. For example, with 3 entries per page on page 0, a length of 7 gives
                        // entry 2 and a length of 2 gives entry 1.
                        if (dialogLength <= charsPerLine * (dialogPage + 1)) {
                            dialogLine = dialogLength - 1;
                        } else {
                            dialogLine = (dialogPage + 1) * charsPerLine - 1;
                        }
                        dialogCaretPos = dialogLines[dialogLine].length();
                    }
                }
            }
        } catch (Exception er) {
            System.out.println(" inputDialog er: " + er);
        }
    }

    public static void drawDialog(Graphics g) {

        try {
            if (dialogOpen) {
                // The background is drawn first so that the text appears on top of it.
                drawDialogBackground(g);
                drawDialogText(g, dialogText, 10, 190, 2, 210, 0, 0, 0xFFF000);
            }
        } catch (Exception er) {
            System.out.println(" drawDialog : " + er);
        }
    }

    /**
     * The face entry is a flat list of four-short parts: image index, 1-based quad number (whose
     * sign goes to quadrant), x offset and y offset. Parts with no loaded image are skipped.
     */
    public static void drawHeadFace(Graphics g, int x, int y) {
        try {
            int idx = 0, t = 0, tmp = 0, qu = 0;
            short[] emo = faceFrames[headIndex][headFaceIndex];
            Image myimg;
            short[] info = null;
            for (idx = 0; idx < emo.length >> 2; idx++) {
                info = getFaceQuad(emo[(idx << 2) + 1], emo[idx << 2]);
                t = emo[idx * 4 + 2];
                qu = emo[idx * 4 + 3];
                myimg = getImage(emo[idx << 2]);
                if (facingRight) {
                    tmp = quadrant(emo[idx << 2], emo[(idx << 2) + 1]);
                    t += x;
                    qu += y;
                } else {
                    // mirrored: negated transform and offset measured from the right
                    tmp = quadrant(emo[idx << 2], -emo[(idx << 2) + 1]);
                    t = x - t - info[2];
                    qu += y;
                }
                if (myimg != null) {
                    Tools.drawClipped(g, info[0], info[1], info[2], info[3], t, qu, tmp, myimg, false);
                }
            }
        } catch (Exception er) {
            System.out.println(" draw Head face : " + er + " headFaceIndex :" + headFaceIndex);
        }
    }

    /**
     * Uses row 3 of faceFrames, picked by animFrame, and always draws from Tools.faceImages[0]
     * without mirroring.
     */
    public static void drawFaceFrame(Graphics g, int x, int y) {
        try {
            int idx = 0, t = 0, tmp = 0, qu = 0;
            short[] emo = faceFrames[3][animFrame];
            Image myimg;
            short[] info = null;
            for (idx = 0; idx < emo.length >> 2; idx++) {
                info = getFaceQuad(emo[(idx << 2) + 1], emo[idx << 2]);
                myimg = Tools.faceImages[0];
                tmp = quadrant(emo[idx << 2], emo[(idx << 2) + 1]);
                t = x + emo[idx * 4 + 2];
                qu = y + emo[idx * 4 + 3];
                if (myimg != null) {
                    Tools.drawClipped(g, info[0], info[1], info[2], info[3], t, qu, tmp, myimg, true);
                }
            }
        } catch (Exception er) {
            System.out.println(" draw Head face : " + er + " headFaceIndex :" + headFaceIndex);
        }
    }

    /**
     * The quad number is 1-based and its sign is ignored, so -2 and 2 both copy shorts 4 to 7 of
     * faceQuads[group] into a new array.
     */
    static short[] getFaceQuad(int idx, int group) {
        idx = (Math.abs(idx)) - 1;
        short[] a = new short[4];
        for (int sz = 0; sz < a.length; sz++) {
            a[sz] = faceQuads[group][(idx << 2) + sz];
        }
        return a;
    }

    /**
     * Plain index into Tools.images; an index out of range throws, and the drawing methods catch
     * it.
     */
    public static Image getImage(int idx) {
        return Tools.images[idx];
    }
}
