/*
 * Runs the battle screen as a small state machine whose current state is the number in
 * GameCanvas.idleTimer, set mainly through changeState. updateFight advances one frame of logic,
 * drawGameFight paints the screen for the same state, and onKeyPressed turns key codes into menu
 * moves and commands for the party member chosen by CartoonActor.currentMember. State 1 is the
 * running fight: when a party member can act, updateFight opens the command menu (state 0), and
 * keys from there lead to enemy choice (4), the skill grid (3), the bag (5), an item target (12),
 * the escape bar (8) and back to 1. Defeating every enemy moves to the results screen (6), which
 * pages through rewards, level-ups and new skills on timers or keys. All state is static and
 * shared directly with GameCanvas, Assets, Character and ScreenEffects.
 */
package minenor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every field and method here is static, so the class works as one global battle controller whose
 * fields are read and written by other classes as well as by its own methods.
 */
public class FightView implements Constants {

    /**
     * Column of skillTable used on the results screen; the value 27 is handled apart and prints
     * fixed text 184 without reading the table.
     */
    static byte selectedLevel;
    /**
     * Row of skillTable, 0 to 2, for the reward line on the results screen; -1 leaves that line
     * out.
     */
    static int selectedSkill;
    /**
     * When true, the third results line shows text 182 and the skill reward is not drawn.
     */
    static boolean surrendered;

    //fight
    static byte skillTable[][] = {// 技能表
        {0, 1, 6, 0, 1, 6,
            6, 1, 1, 1,
            1, 6, 25, 25,
            25, 25, 25},
        {2, 3, 6, 2,
            6, 2, 2, 2,
            3, 6, 6, 6,
            28, 28, 28, 28, 28},
        {4, 6, 5, 6, 5,
            6, 5, 6, 4,
            5, 6, 5, 26, 26,
            26, 26, 26}
    };
    /**
     * Five effect slots; drawParticles and updateParticles call every slot without a null check,
     * so all five must hold an Effect before state 1 is drawn or updated.
     */
    static Effect particles[] = new Effect[5];

    /**
     * Only type 0 is drawn by drawMessage, and only that branch clears the message when its time
     * is up.
     */
    static int messageType;
    /**
     * Current left x of the sliding message; showMessage starts it at 240, the right edge of the
     * 240-pixel-wide screen.
     */
    static int messageX;
    /**
     * -1 means no message, and drawMessage returns at once; otherwise it is added to 16 to pick
     * the text, the same rows 16 to 18 drawFightWin prints for party members 0 to 2.
     */
    static int messageIndex = -1;
    /**
     * Frames counted once the message has stopped sliding.
     */
    static int messageTimer;

    public FightView() {
        setGame(game); //调用
    }

    /**
     * idleTimer is the battle state despite its name; this sets it and lets Assets load what the
     * new state needs. Some branches assign idleTimer directly and so skip the asset load.
     */
    public static void changeState(int value) {
        GameCanvas.idleTimer = value;
        Assets.loadForState(value);
    }

    /**
     * Dispatches on the battle state first, then on the key code; across states codes 16 and 4096
     * both confirm and 8192 backs out, while 1, 2, 4 and 8 move selections. Any state not listed
     * ignores keys.
     */
    static void onKeyPressed(int keyCode) {
        switch (GameCanvas.idleTimer) {
            case 0: {//选择
                switch (keyCode) {
                    case 1: {
                        // Codes 1 and 2 step through the six entries 0 to 5 that drawFightMenu
                        // draws; the two helpers take the bounds in opposite orders.
                        Assets.selectInRange(0, 5);
                    }
                    break;
                    case 2: {
                        Assets.selectInRangeDesc(5, 0);
                    }
                    break;
                    case 16:
                    case 4096: {
                        // The last enemy this member aimed at, reused below as the starting target
                        // when it is still present.
                        int targetId = GameCanvas.partyMembers[GameCanvas.activeSlots[CartoonActor.currentMember]].attackTarget;
                        switch (Assets.menuIndex) {
                            case 0: {//攻击
                                // Attack: menuMode 0 and lastChoice -1 mark a plain attack with no
                                // skill chosen.
                                Character.menuMode = 0;
                                Assets.lastChoice = -1;
                                changeState(4);
                                // With no stored target, or one that containsUnit no longer finds,
                                // the cursor starts on the first entry of slotOrder.
                                if (targetId == -1 || !GameCanvas.containsUnit(targetId)) {
                                    Assets.targetIndex = Assets.slotOrder[0];
                                } else {
                                    Assets.targetIndex = targetId;
                                }
                            }
                            break;
                            case 1: {//技能

                                // Skill: frameCounter4 is reused as the skill-grid cursor, so it
                                // is zeroed before the grid opens on the first skill.
                                Character.menuMode = 1;
                                GameCanvas.frameCounter4 = 0;
                                changeState(3);
                                if (targetId == -1 || !GameCanvas.containsUnit(targetId)) {
                                    Assets.targetIndex = Assets.slotOrder[0];
                                } else {
                                    Assets.targetIndex = targetId;
                                }
                            }
                            break;
                            case 2: {
                                // This option only works at full HP; otherwise the key is ignored,
                                // matching drawFightMenu, which greys this entry unless currentHp
                                // equals maxHp.
                                int v = GameCanvas.partyMembers[GameCanvas.activeSlots[CartoonActor.currentMember]].currentHp;
                                if (v != GameCanvas.partyMembers[GameCanvas.activeSlots[CartoonActor.currentMember]].maxHp) {
                                    return;
                                }
                                // Zeroing slideX puts the member's marker back at the left end of
                                // the top bar, where drawFightField draws party markers at x =
                                // slideX, so the member has to wait for its next turn.
                                GameCanvas.partyMembers[GameCanvas.activeSlots[CartoonActor.currentMember]].slideX = 0;
                                GameCanvas.partyMembers[GameCanvas.activeSlots[CartoonActor.currentMember]].setDefending(true);
                                GameCanvas.partyMembers[GameCanvas.activeSlots[CartoonActor.currentMember]].setStance((byte) 21);
                                // updateFight sets hasLaser when a member opens this menu; each
                                // action that hands control back to state 1 clears it.
                                GameCanvas.hasLaser = false;
                                changeState(1);
                            }
                            break;
                            case 3:
                                // Opens the bag in state 5.
                                changeState(5);
                                break;
                            case 4: {
                                // Like the full-HP option but always allowed, it calls
                                // resetCounters instead of setDefending and uses stance 5 before
                                // returning to the running fight.
                                GameCanvas.partyMembers[GameCanvas.activeSlots[CartoonActor.currentMember]].slideX = 0;
                                GameCanvas.partyMembers[GameCanvas.activeSlots[CartoonActor.currentMember]].resetCounters();
                                GameCanvas.partyMembers[GameCanvas.activeSlots[CartoonActor.currentMember]].setStance((byte) 5);
                                GameCanvas.hasLaser = false;
                                changeState(1);
                            }
                            break;
                            case 5: {
                                // Escape: only one roll value of randomRange(0, 6), and only
                                // before scene 27 and off map 2, counts as success. unitsInPlay is
                                // reused as the outcome, 0 for success and 1 for failure, which
                                // state 8 and drawFightLose read.
                                if (Assets.randomRange(0, 6) == 3 && GameCanvas.sceneIndex < 27 && Actor.mapId != 2) {
                                    GameCanvas.unitsInPlay = 0;
                                    GameCanvas.actors[1][GameCanvas.optionCount].setActive(true);
                                } else {
                                    GameCanvas.unitsInPlay = 1;
                                }
                                // barHeight counts up in state 8 and the outcome is applied when
                                // it reaches 30.
                                GameCanvas.barHeight = 0;
                                changeState(8);
                            }
                            break;
                        }
                    }
                    break;
                }
            }
            break;
            case 3: {
                // Skill counts of the three party members, indexed below by party slot through
                // activeSlots.
                int[] skillCounts = {GameCanvas.partyMembers[0].skillPoints, GameCanvas.partyMembers[1].skillPoints, GameCanvas.partyMembers[2].skillPoints};
                switch (keyCode) {
                    case 1: {
                        // Code 1 moves up a row in the three-column grid, only when the count mod
                        // 7 is above 3, which for counts under 7 means four to six skills and a
                        // second row. Example: cursor 4 becomes 1; cursor 1, already on the top
                        // row, becomes 0.
                        if (skillCounts[GameCanvas.activeSlots[CartoonActor.currentMember]] != 0
                                && skillCounts[GameCanvas.activeSlots[CartoonActor.currentMember]] % 7 > 3) {
                            if (GameCanvas.frameCounter4 > 2) {
                                GameCanvas.frameCounter4 -= 3;
                            } else {
                                GameCanvas.frameCounter4 = 0;
                            }
                        }
                    }
                    break;
                    case 2: {
                        // Code 2 moves down a row from the top row only when a skill sits directly
                        // below, that is cursor + 3 is below the count. Example with 5 skills:
                        // cursor 1 gives 5 - 1 = 4 > 3, so it becomes 4.
                        if (skillCounts[GameCanvas.activeSlots[CartoonActor.currentMember]] != 0
                                && skillCounts[GameCanvas.activeSlots[CartoonActor.currentMember]] % 7 > 3
                                && GameCanvas.frameCounter4 <= 2 && skillCounts[GameCanvas.activeSlots[CartoonActor.currentMember]] - GameCanvas.frameCounter4 > 3) {
                            GameCanvas.frameCounter4 += 3;
                            break;
                        }
                        // When nothing is directly below, the cursor jumps to the last skill
                        // instead. Example with 5 skills: cursor 2 gives 5 - 2 = 3, not above 3,
                        // so it becomes 5 % 7 - 1 = 4.
                        if (skillCounts[GameCanvas.activeSlots[CartoonActor.currentMember]] != 0
                                && skillCounts[GameCanvas.activeSlots[CartoonActor.currentMember]] % 7 > 3
                                && GameCanvas.frameCounter4 <= 2) {
                            GameCanvas.frameCounter4 = skillCounts[GameCanvas.activeSlots[CartoonActor.currentMember]] % 7 - 1;
                        }
                    }
                    break;
                    case 4: {
                        // Code 4 steps back one skill and stops at 0.
                        GameCanvas.frameCounter4 = GameCanvas.frameCounter4 != 0 ? --GameCanvas.frameCounter4 : 0;
                    }
                    break;
                    case 8: {
                        // Code 8 steps forward one skill and stops at skillPoints - 1.
                        GameCanvas.frameCounter4 = GameCanvas.frameCounter4 != skillCounts[GameCanvas.activeSlots[CartoonActor.currentMember]] - 1 ? ++GameCanvas.frameCounter4 : skillCounts[GameCanvas.activeSlots[CartoonActor.currentMember]] - 1;
                    }
                    break;
                    case 16:
                    case 4096: {
                        // Confirm only with at least one skill: the chosen index is kept in
                        // lastChoice, which state 9 reads to pick the stance, and the cursor is
                        // cleared before GameCanvas.onHide runs.
                        if (skillCounts[GameCanvas.activeSlots[CartoonActor.currentMember]] != 0) {
                            Assets.lastChoice = GameCanvas.frameCounter4;
                            GameCanvas.frameCounter4 = 0;
                            GameCanvas.onHide();
                        }
                    }
                    break;
                    case 8192: {
                        // Back to the command menu by setting idleTimer directly, so loadForState
                        // is not called.
                        GameCanvas.idleTimer = 0;
                        GameCanvas.frameCounter4 = 0;
                    }
                    break;
                }
            }
            break;
            case 4: {
                // Highest selectable position among the enemies still standing. Example: iconFlag
                // 3 with one defeated gives limit 1, so positions 0 and 1.
                int limit = GameCanvas.iconFlag - Character.defeatedCount - 1;
                switch (keyCode) {
                    case 1:
                        Assets.moveSelection(limit, 0);
                        break;
                    case 2:
                        Assets.clampSelection(limit, 0);
                        break;
                    case 16:
                    case 4096: {
                        // Confirming the target hands over to GameCanvas.issueOrders, which
                        // decides the next state.
                        GameCanvas.issueOrders();
                        break;
                    }
                    case 8192:
                        changeState(0);
                }
            }
            break;
            case 5: {//道具
                switch (keyCode) {
                    case 1: {
                        // itemCursor is the highlighted row on screen (0 to 5) and heroIndex the
                        // position in bagSlots; code 1 moves both back and floors each at 0, so
                        // once the row reaches 0 the list scrolls.
                        GameCanvas.itemCursor = GameCanvas.itemCursor != 0 ? --GameCanvas.itemCursor : 0;
                        GameCanvas.heroIndex = GameCanvas.heroIndex != 0 ? --GameCanvas.heroIndex : 0;
                    }
                    break;
                    case 2: {
                        // Code 2 does nothing on an empty bag. The on-screen row stops at 5, or at
                        // bagCount - 1 for fewer than six items, while heroIndex runs to bagCount
                        // - 1, so past row 5 the window scrolls.
                        if (PlayerData.bagCount != 0) {
                            if (PlayerData.bagCount < 6) {
                                GameCanvas.itemCursor = GameCanvas.itemCursor != PlayerData.bagCount - 1 ? ++GameCanvas.itemCursor : PlayerData.bagCount - 1;
                            } else {
                                GameCanvas.itemCursor = GameCanvas.itemCursor != 5 ? ++GameCanvas.itemCursor : 5;
                            }
                            GameCanvas.heroIndex = GameCanvas.heroIndex != PlayerData.bagCount - 1 ? ++GameCanvas.heroIndex : PlayerData.bagCount - 1;
                        }
                    }
                    break;
                    case 16:
                    case 4096: {
                        if (PlayerData.bagCount != 0) {
                            // Items of kind -1 raise hasMissile; every other kind clears it.
                            if (GameCanvas.actorsC[PlayerData.bagSlots[GameCanvas.heroIndex]].getKindCode() == -1) {
                                GameCanvas.hasMissile = true;
                            } else {
                                GameCanvas.hasMissile = false;
                            }
                            // The acting member is the default target while choosing in state 12.
                            Assets.actionActor = CartoonActor.currentMember;
                            changeState(12);
                        }
                    }
                    break;
                    case 8192: {
                        changeState(0);
                    }
                    break;
                }
            }
            break;
            case 6: {//结果
                switch (keyCode) {
                    case 16:
                    case 4096: {
                        // Clearing musicOn makes drawFightWin show every results line at once
                        // instead of waiting on fightTimer.
                        GameCanvas.musicOn = false;

                        // Paging is only allowed while battleEnding is set; otherwise confirm just
                        // reveals the lines.
                        if (!battleEnding) {
                            return;
                        }
                        // From page 0 the first confirm goes to page 1 if any of the three members
                        // has currentLevel above previousLevel.
                        if (GameCanvas.unitsInPlay == 0) {
                            if (GameCanvas.partyMembers[0].currentLevel > GameCanvas.partyMembers[0].previousLevel) {
                                GameCanvas.unitsInPlay = 1;
                                return;
                            }
                            if (GameCanvas.partyMembers[1].currentLevel > GameCanvas.partyMembers[1].previousLevel) {
                                GameCanvas.unitsInPlay = 1;
                                return;
                            }
                            if (GameCanvas.partyMembers[2].currentLevel > GameCanvas.partyMembers[2].previousLevel) {
                                GameCanvas.unitsInPlay = 1;
                                return;
                            }
                        }
                        // When hasActiveUnits reports true, the next page is 2, where drawFightWin
                        // lists new skills.
                        if (GameCanvas.hasActiveUnits()) {
                            GameCanvas.unitsInPlay = 2;
                            return;
                        }
                        // The closing transition starts only when no other transition is running;
                        // battleEnding is cleared so later keys and timers cannot start it twice.
                        if (GameCanvas.audioHandle.transitionType == 0) {
                            battleEnding = false;
                            GameCanvas.audioHandle.transitionProgress = 0;
                            GameCanvas.barHeight = 0;
                            GameCanvas.audioHandle.transitionType = 8;
                        }
                    }
                }
            }
            break;
            case 8: {
                // Same escape handling as updateFight state 8, and since barHeight is also bumped
                // on every call here, each key event moves the bar one extra step.
                if (GameCanvas.barHeight == 30) {
                    if (GameCanvas.unitsInPlay == 0) {
                        GameCanvas.audioHandle.transitionProgress = 0;
                        GameCanvas.audioHandle.transitionType = 12;
                    } else {
                        // Failed escape: the current member's marker goes back to the start and
                        // the fight resumes in state 1.
                        GameCanvas.partyMembers[GameCanvas.activeSlots[CartoonActor.currentMember]].slideX = 0;
                        GameCanvas.partyMembers[GameCanvas.activeSlots[CartoonActor.currentMember]].resetCounters();
                        GameCanvas.partyMembers[GameCanvas.activeSlots[CartoonActor.currentMember]].setStance((byte) 0);
                        GameCanvas.hasLaser = false;
                        changeState(1);
                    }
                }
                GameCanvas.barHeight++;
            }
            break;
            case 10: {
                // State 10 is a prompt drawn over the command menu; any nonzero code dismisses it
                // and returns to state 0.
                if (keyCode != 0) {
                    GameCanvas.idleTimer = 0;
                }
            }
            break;
            case 11: {
                // State 11 is a prompt over the skill grid; any nonzero code returns to state 3.
                if (keyCode != 0) {
                    GameCanvas.idleTimer = 3;
                }
            }
            break;
            case 12: {
                switch (keyCode) {
                    case 1: {
                        // Codes 1 and 2 move the choice through 0 to menuSize - 1.
                        Assets.adjustRange(0, CartoonActor.menuSize - 1);
                    }
                    break;
                    case 2: {
                        Assets.clampSelect(0, CartoonActor.menuSize - 1);
                    }
                    break;
                    case 16:
                    case 4096: {
                        // The item under the bag cursor and the member picked by actionActor are
                        // the inputs; the effect depends on the item's kind code.
                        Item item = GameCanvas.actorsC[PlayerData.bagSlots[GameCanvas.heroIndex]];
                        // The target's pending command is cleared before the item acts.
                        GameCanvas.partyMembers[GameCanvas.activeSlots[Assets.actionActor]].setCommand(-1);
                        switch (item.getKindCode()) {
                            // Kind -1: a visible member for which isDead is true first has its
                            // stance stored in saveFlags and is set to stance 0, then healed by a
                            // quarter of attackPower. Example: attackPower 120 heals 120 * 25 /
                            // 100 = 30.
                            case -1: {
                                if (GameCanvas.partyMembers[GameCanvas.activeSlots[Assets.actionActor]].isVisible() && GameCanvas.partyMembers[GameCanvas.activeSlots[Assets.actionActor]].isDead()) {
                                    GameCanvas.saveFlags[GameCanvas.activeSlots[Assets.actionActor]] = (byte) GameCanvas.partyMembers[GameCanvas.activeSlots[Assets.actionActor]].stance;
                                    GameCanvas.partyMembers[GameCanvas.activeSlots[Assets.actionActor]].setStance((byte) 0);
                                }
                                GameCanvas.partyMembers[GameCanvas.activeSlots[Assets.actionActor]].heal(GameCanvas.partyMembers[GameCanvas.activeSlots[Assets.actionActor]].attackPower * 25 / 100);
                            }
                            break;
                            case 0: {
                                // Kind 0 heals by the item's value and kind 1 passes the value to
                                // revive.
                                GameCanvas.partyMembers[GameCanvas.activeSlots[Assets.actionActor]].heal(item.getValue());
                            }
                            break;
                            case 1: {
                                GameCanvas.partyMembers[GameCanvas.activeSlots[Assets.actionActor]].revive(item.getValue());
                            }
                            break;
                            case 2: {
                                // Kind 2 sets HP to 100 percent; kind 3 heals by attackPower, then
                                // calls revive with selectedCommand.
                                GameCanvas.partyMembers[GameCanvas.activeSlots[Assets.actionActor]].setHpPercent(100);
                            }
                            break;
                            case 3: {
                                GameCanvas.partyMembers[GameCanvas.activeSlots[Assets.actionActor]].heal(GameCanvas.partyMembers[GameCanvas.activeSlots[Assets.actionActor]].attackPower);
                                GameCanvas.partyMembers[GameCanvas.activeSlots[Assets.actionActor]].revive(GameCanvas.partyMembers[GameCanvas.activeSlots[Assets.actionActor]].selectedCommand);
                            }
                            break;
                        }
                        // One unit is removed from the bag only after the effect has been applied,
                        // since item still refers to the bag entry.
                        PlayerData.useItem(GameCanvas.actorsC, PlayerData.bagSlots, GameCanvas.heroIndex, 1, 2);
                        // The turn ends for the current member, who used the item, not for the
                        // target: its marker restarts and it takes stance 10.
                        GameCanvas.partyMembers[GameCanvas.activeSlots[CartoonActor.currentMember]].slideX = 0;
                        GameCanvas.partyMembers[GameCanvas.activeSlots[CartoonActor.currentMember]].setStance((byte) 10);
                        changeState(1);
                    }
                    break;
                    case 8192: {
                        changeState(5);
                    }
                    break;
                }
            }
            break;
            case 9: {//攻击
                int type;
                switch (keyCode) {
                    case 1:
                        Assets.adjustRange(0, CartoonActor.menuSize - 1);
                        break;
                    case 2:
                        Assets.clampSelect(0, CartoonActor.menuSize - 1);
                        break;
                    case 16:
                    case 4096:
                        {
                            // type is the party slot (0 to 2) of the acting member, and lastChoice
                            // is the skill index kept when the grid was confirmed.
                            type = GameCanvas.activeSlots[CartoonActor.currentMember];
                            if (type == 0) {
                                // Member 0 gets stance 24 for skill 1 and 23 for every other
                                // choice.
                                if (Assets.lastChoice == 1) {
                                    GameCanvas.partyMembers[type].setStance((byte) 24);
                                } else {
                                    GameCanvas.partyMembers[type].setStance((byte) 23);
                                }
                            } else if (type == 1) {
                                GameCanvas.partyMembers[type].setStance((byte) 23);
                            } else if (type == 2) {
                                // Member 2 gets 24 for skills 0 and 4 and 23 for skill 2; any
                                // other choice leaves its stance unchanged before the fight
                                // resumes.
                                if (Assets.lastChoice == 0) {
                                    GameCanvas.partyMembers[type].setStance((byte) 24);
                                } else if (Assets.lastChoice == 2) {
                                    GameCanvas.partyMembers[type].setStance((byte) 23);
                                } else if (Assets.lastChoice == 4) {
                                    GameCanvas.partyMembers[type].setStance((byte) 24);
                                }
                            }
                            changeState(1);
                        }
                        break;
                    case 8192: {
                        // Back reopens the skill grid with the cursor on the first skill.
                        GameCanvas.frameCounter4 = 0;
                        changeState(3);
                    }
                    break;
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Picks the suffix of the type 0 message, text 189 for 0 and 190 otherwise; drawMessage sets
     * it back to 0 when the message ends.
     */
    static int resultType;
    /**
     * Grow in scrollBackground and are clamped there; they set where the results banner copies are
     * drawn.
     */
    static int scrollX = 0;
    static int scrollY = 0;

    /**
     * Starts a message off the right edge with its timer cleared; drawMessage slides it in and
     * clears it.
     */
    static void showMessage(int type, int msgId) {
        messageType = type;
        messageIndex = msgId;
        messageTimer = 0;
        messageX = 240;
    }
    static GameCanvas game;
    /**
     * When set, drawFightBackground skips the scenery and leaves the screen black, or white when
     * whiteFlash is also set.
     */
    private static boolean blankScreen;
    private static boolean whiteFlash;

    static void setWhiteScreen(boolean offscreen, boolean flag) {
        blankScreen = offscreen;
        whiteFlash = flag;
    }

    static final void setGame(GameCanvas gameCanvas) {
        game = gameCanvas;
    }

    /**
     * Counts 1 to 50 in drawFightSkill and wraps to 0; its parity picks which half of the
     * selection frame to draw.
     */
    static int flashFrame = 0;
    static int frameCounter = 0;
    /**
     * Horizontal offset of the sky layers on map 34, moved by updateBackground from 0 down to -240
     * before it wraps.
     */
    static int bgOffsetX = 0;
    /**
     * Scroll position of the moving backdrop layers; resetScroll puts it back to 240.
     */
    static int bgScrollX = 240;

    /**
     * Builds a flat overlay colour in pixels. The mutable image starts opaque and is filled black,
     * so getRGB returns 0xFF000000 for every pixel; ANDing with colour leaves only its alpha byte.
     * Example: colour 0x99FFFFFF gives 0x99000000, a partly see-through black used to dim the
     * screen.
     */
    public static void makeAlphaBuffer(int buff_width, int buff_height, int colour) {
        pixels = new int[buff_width * buff_height];
        Image buff = null;
        Graphics gBuff = null;

        buff = Image.createImage(buff_width, buff_height);
        gBuff = buff.getGraphics();

        gBuff.setColor(0x000000);
        gBuff.fillRect(0, 0, buff_width, buff_height);

        buff.getRGB(pixels, 0, buff_width, 0, 0, buff_width, buff_height);

        for (int i = 0; i < pixels.length; i++) {
            pixels[i] &= colour;
        }
    }

    /**
     * Overlay pixels shared by makeAlphaBuffer, drawPixels and releasePixels; null until the first
     * build and after a release.
     */
    static int[] pixels;

    /**
     * w is used as the scan length, so it must equal the width the buffer was built with, and w *
     * h must not exceed its size; drawFightGoods and drawFightSkill ask for 240 by 242.
     */
    public static void drawPixels(Graphics g, int w, int h, int x, int y) {
        if (pixels != null) {
            g.drawRGB(pixels, 0, w, x, y, w, h, true);
        }
    }

    /**
     * Drops the overlay and asks for a collection; drawPixels then draws nothing until
     * makeAlphaBuffer runs again.
     */
    public static void releasePixels() {
        pixels = null;
        System.gc();
    }

    /**
     * Puts the backdrop scroll and animation frame back to their starting values.
     */
    public static void resetScroll() {
        bgOffsetX = 0;
        bgScrollX = 240;

        animFrame = 0;
    }

    /**
     * Draws all five effect slots in order, active or not, leaving it to each Effect to decide
     * what to show.
     */
    static void drawParticles(Graphics g) {
        for (int i = 0; i < particles.length; i++) {
            particles[i].render(g);
        }
    }

    /**
     * Paints the current battle state, then the message, the panels and the screen transition on
     * top in that order. Any exception is printed and the frame is left as far as it got, so a
     * paint error does not escape.
     */
    static void drawGameFight(Graphics g) {
        try {
            switch (GameCanvas.idleTimer) {
                // The empty cases fall through: 0 shares the drawing of 10, 1 shares 7 and 3
                // shares 11.
                case 0: {//选择
                }
                case 10: {
                    drawFightMenu(g);
                }
                break;
                case 1: {
                }
                case 7: {
                    // While paused the running fight is not redrawn at all, so the previous frame
                    // stays visible beneath the layers drawn after the switch.
                    if (!Assets.paused) {
                        drawFightScreen(g);
                        drawRipple(g);
                        drawParticles(g);
                    }
                }
                break;
                case 3: {//技能
                }
                case 11: {
                    drawFightSkill(g);
                }
                break;
                case 4: {
                    drawSelectEnemy(g);
                }
                break;
                case 5: {//道具
                    drawFightGoods(g);
                }
                break;
                case 6: {//结果
                    drawFightScreen(g);
                    drawFightWin(g);
                }
                break;
                case 8: {
                    drawFightLose(g);
                }
                break;
                case 9: {
                    drawFightActor(g);
                }
                break;
                case 12: {
                    drawFightActor(g);
                }
                break;
            }
            drawMessage(g);
            GameCanvas.drawPanels(g);
            ScreenEffects.drawTransition(g);
        } catch (Exception e) {
            System.out.println(" drawGameFight er : " + e);
        }
    }

    /**
     * Cached gradient strip, built on the first active frame and kept afterwards.
     */
    private static Image rippleImage = null;
    /**
     * Pixels the edge glow still reaches into the screen; it counts down from rippleWidth by one
     * per frame.
     */
    private static int rippleRadius = 20;
    private static int rippleWidth = 20;
    /**
     * Set elsewhere to start the glow; drawRipple clears it when the countdown ends.
     */
    static boolean rippleActive = false;
    /**
     * Frame counter for the animated backdrops 3 and 5, advanced by updateBackground.
     */
    static int animFrame = 0;

    /**
     * Draws a red glow along all four screen edges that recedes by one pixel per frame. With
     * rippleWidth 20 it is drawn for 20 frames (rippleRadius 20 down to 1), and on the next frame
     * it stops and resets the radius for the next use.
     */
    public static void drawRipple(Graphics g) {
        if (rippleActive) {
            if (rippleRadius > 0) {
                if (rippleImage == null) {

                    // A rippleWidth by 320 ARGB strip; only row 0 is computed and the other 319
                    // rows copy it.
                    int[] buf = new int[rippleWidth * 320];
                    for (int i = 0; i < 320; i++) {
                        if (i == 0) {
                            for (int j = 0; j < rippleWidth; j++) {
                                //ff c5 00 00
                                int a = 255 - 255 * j / rippleWidth;
                                // Alpha falls across the columns while red stays at 197 with no
                                // green or blue. Example with width 20: column 0 has alpha 255,
                                // column 10 has 128 and column 19 has 13.
                                int r = 197 - 0 * j / rippleWidth;
                                int gr = 0 - 0 * j / rippleWidth;
                                int b = 0 - 0 * j / rippleWidth;
                                a = (a & 0xff);
                                r = (r & 0xff);
                                gr = (gr & 0xff);
                                b = (b & 0xff);

                                buf[j + i * rippleWidth] = (a << 24) | (r << 16) | (gr << 8) | b;
                            }
                        } else {
                            // Each later row is a copy of row 0, so the strip is the same from top
                            // to bottom.
                            System.arraycopy(buf, 0, buf, i * rippleWidth, rippleWidth);
                        }
                    }

                    rippleImage = Image.createRGBImage(buf, rippleWidth, 320, true);
                }
                g.setClip(0, 0, 240, 320);
                // The strip is drawn as is (transform 0) at the left edge, mirrored (2) at the
                // right, rotated by 90 (5) at the top and mirrored then rotated (7) at the bottom;
                // each starts flush with its edge when the radius equals the width and slides
                // outward as the radius shrinks.
                g.drawRegion(rippleImage, 0, 0, rippleWidth, 320, 0, rippleRadius - rippleWidth, 0, 0);
                g.drawRegion(rippleImage, 0, 0, rippleWidth, 320, 2, 240 - rippleRadius, 0, 0);
                g.drawRegion(rippleImage, 0, 0, rippleWidth, 320, 5, 0, rippleRadius - rippleWidth, 0);
                g.drawRegion(rippleImage, 0, 0, rippleWidth, 320, 7, 0, 320 - rippleRadius, 0);
                rippleRadius--;
            } else {
                rippleActive = false;
                rippleRadius = rippleWidth;
            }
        }
    }

    /**
     * Bag screen: the command menu under a dimming overlay that starts below the top bar, a panel
     * built from one half image and its mirror, then the item list. bug records how far drawing
     * got for the error print.
     */
    static void drawFightGoods(Graphics g) {
        int bug = 0;
        try {
            drawFightMenu(g);
            g.setClip(0, 0, 240, 320);
            g.setClip(0, 0, 240, 320);
            drawPixels(g, 240, 242, 0, Assets.images[2].getHeight());
            // The half image and its mirror, placed side by side, are centred together. Example: a
            // half 91 pixels wide starts at (240 - 182) / 2 = 29 and the mirror at 120.
            g.drawImage(Assets.images[11], (240 - Assets.images[11].getWidth() * 2) / 2, 53, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(Assets.images[11], 0, 0, 91, 204, 2, (240 - Assets.images[11].getWidth() * 2) / 2 + Assets.images[11].getWidth(), 53, Graphics.TOP | Graphics.LEFT);
            bug = 1;
            // With no HUD image or an empty bag only the empty panel is drawn.
            if (Assets.hudImage == null || PlayerData.bagCount <= 0) {
                return;
            }
            bug = 2;
            drawFightBag(g, true, GameCanvas.itemCursor, GameCanvas.heroIndex, GameCanvas.actorsC, PlayerData.bagSlots, PlayerData.bagCount);
        } catch (Exception e) {
            System.out.println(" drawFightGoods er : " + e + " bug :" + bug);
        }
    }

    /**
     * Draws the highlight, the item rows and the description of the item at heroIndex; drawAll
     * false skips the rows. list is indexed through slots, so slots holds positions into list.
     */
    static void drawFightBag(Graphics g, boolean drawAll, int itemCursor, int heroIndex, Item[] list, byte[] slots, int count) {
        int bug = 0;
        try {
            // Highlight rows are 24 pixels apart starting at y 65.
            g.drawImage(Assets.images[12], (240 - Assets.images[11].getWidth() * 2) / 2 + 7, 65 + itemCursor * 24, Graphics.TOP | Graphics.LEFT);
            if (drawAll) {
                if (count < 6) {
                    for (int i = 0; i < count; i++) {
                        g.setClip(0, 0, 240, 320);
                        bug = 1;
                        GameCanvas.drawShadowedString(g, GameCanvas.textTable[0][list[slots[i]].getNameId()]
                                + "       "
                                + (list[slots[i]].quantity),
                                53, 60 + i * 25, 0xC8C098, Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    bug = 2;
                    // With six or more items a six-row window is shown whose first entry is
                    // heroIndex - itemCursor, so the highlighted row always holds heroIndex.
                    // Example: heroIndex 7 on row 5 shows entries 2 to 7.
                    for (int i = 0; i < 6; i++) {
                        g.setClip(0, 0, 240, 320);
                        bug = 3;
                        GameCanvas.drawShadowedString(g,
                                GameCanvas.textTable[0][list[slots[heroIndex - itemCursor + i]].getNameId()]
                                + "       "
                                + (list[slots[heroIndex - itemCursor + i]].quantity),
                                53, 60 + i * 25, 0xC8C098, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
            bug = 5;
            // The description comes from text row 9 at the item's name id, wrapped in a block
            // starting at 35, 213.
            GameCanvas.drawCenteredText(g, GameCanvas.textTable[9][list[slots[heroIndex]].getNameId()], 35, 213, 10, 20);
        } catch (Exception e) {
            System.out.println(" drawFightbag er : " + e + " bug :" + bug + " count :" + count + " point : " + heroIndex);
        }
    }

    /**
     * Scene plus the pointer over the member picked by actionActor, used while choosing a target
     * for an item or a skill.
     */
    static void drawFightActor(Graphics g) {
        drawFightBackground(g);
        drawFightField(g);
        Sprite actor = GameCanvas.partyMembers[GameCanvas.activeSlots[Assets.actionActor]];
        Assets.drawPointer(g, actor.worldX + actor.width + 8 - Assets.cameraX, actor.worldY - actor.height - Assets.cameraY);
    }

    static void drawFightScreen(Graphics g) {
        drawFightBackground(g);
        drawFightField(g);
    }

    /**
     * Scene plus an icon to the left of the enemy at targetIndex, placed half its height up from
     * its base and corrected for the camera.
     */
    static void drawSelectEnemy(Graphics g) {
        int l = 0;
        try {
            drawFightBackground(g);
            drawFightField(g);
            l = 1;
            Assets.drawIcon(g, GameCanvas.allies[Assets.targetIndex].worldX - GameCanvas.allies[Assets.targetIndex].width - 15 - Assets.cameraX, GameCanvas.allies[Assets.targetIndex].worldY - (GameCanvas.allies[Assets.targetIndex].height >> 1) - 5 - Assets.cameraY, 16, 16, 0, Assets.images[6]);
        } catch (Exception e) {
            System.out.println(" drawSelectEnemy er : " + e + "  bug :" + l + " Tools.positionValue :" + Assets.targetIndex);

        }
    }

    /**
     * Skill grid: the command menu dimmed, a mirrored panel, the name, cost and description of the
     * skill under the cursor, an icon for each learned skill and a blinking frame on the chosen
     * one.
     */
    static void drawFightSkill(Graphics g) {
        drawFightMenu(g);
        g.setClip(0, 0, 240, 320);
        drawPixels(g, 240, 242, 0, Assets.images[2].getHeight());
        g.setClip(0, 0, 240, 320);
        g.drawImage(Assets.images[5], (240 - Assets.images[5].getWidth() * 2) / 2, 53, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(Assets.images[5], 0, 0, 91, 204, 2, (240 - Assets.images[5].getWidth() * 2) / 2 + Assets.images[5].getWidth(), 53, Graphics.TOP | Graphics.LEFT);
        g.drawImage(Assets.images[20], 120, 70, Graphics.TOP | Graphics.HCENTER);
        {
            g.setClip(0, 0, 240, 320);
            g.setColor(0x00FFFF);
            // Each member has six skill entries: text rows start at 18, 24 and 30 and costs at 0,
            // 6 and 12 for members 0, 1 and 2. The line reads name (cost/hpValue); with no skills
            // text 176 is shown in red instead.
            switch (GameCanvas.activeSlots[CartoonActor.currentMember]) {
                case 0: {
                    if (GameCanvas.partyMembers[0].skillPoints != 0) {
                        {
                            g.drawString(GameCanvas.textTable[18 + GameCanvas.frameCounter4][0] + " " + "(" + GameCanvas.costs[GameCanvas.frameCounter4] + "/" + GameCanvas.partyMembers[0].hpValue + ")", 120, 160, Graphics.TOP | Graphics.HCENTER);
                            GameCanvas.drawCenteredText(g, GameCanvas.textTable[18 + GameCanvas.frameCounter4][1], 45, 192, 9, 20);
                        }
                    } else {
                        g.setColor(0xff0000);
                        g.drawString(GameCanvas.textTable[76][176], 120, 200, Graphics.TOP | Graphics.HCENTER);
                    }
                }
                break;
                case 1: {
                    if (GameCanvas.partyMembers[1].skillPoints != 0) {
                        {
                            g.drawString(GameCanvas.textTable[24 + GameCanvas.frameCounter4][0] + " " + "(" + GameCanvas.costs[6 + GameCanvas.frameCounter4] + "/" + GameCanvas.partyMembers[1].hpValue + ")", 120, 160, Graphics.TOP | Graphics.HCENTER);
                            GameCanvas.drawCenteredText(g, GameCanvas.textTable[24 + GameCanvas.frameCounter4][1], 45, 192, 9, 20);
                        }
                    } else {
                        g.setColor(0xff0000);
                        g.drawString(GameCanvas.textTable[76][176], 120, 200, Graphics.TOP | Graphics.HCENTER);
                    }
                }
                break;
                case 2: {
                    if (GameCanvas.partyMembers[2].skillPoints != 0) {
                        {
                            g.drawString(GameCanvas.textTable[30 + GameCanvas.frameCounter4][0] + " " + "(" + GameCanvas.costs[12 + GameCanvas.frameCounter4] + "/" + GameCanvas.partyMembers[2].hpValue + ")", 120, 160, Graphics.TOP | Graphics.HCENTER);
                            GameCanvas.drawCenteredText(g, GameCanvas.textTable[30 + GameCanvas.frameCounter4][1], 45, 192, 9, 20);
                        }
                    } else {
                        g.setColor(0xff0000);
                        g.drawString(GameCanvas.textTable[76][176], 120, 200, Graphics.TOP | Graphics.HCENTER);
                    }
                }
                break;
            }
            // Icons come from the member's sheet, images[8] to images[10], split into three
            // columns and two rows, and are laid out on the screen 50 pixels apart across and 45
            // down. Example: skill 4 takes sheet cell column 1, row 1 and is drawn at 104, 115.
            for (int u = 0; u < GameCanvas.partyMembers[GameCanvas.activeSlots[CartoonActor.currentMember]].skillPoints; u++) {
                int x1 = u % 3 * Assets.images[8 + GameCanvas.activeSlots[CartoonActor.currentMember]].getWidth() / 3;
                int y1 = u / 3 * Assets.images[8 + GameCanvas.activeSlots[CartoonActor.currentMember]].getHeight() / 2 ;
                Assets.drawCropped(g, x1, y1, Assets.images[8].getWidth() / 3, Assets.images[8 + GameCanvas.activeSlots[CartoonActor.currentMember]].getHeight() / 2, 54 + u % 3 * 50, 70 + u / 3 * 45 , Assets.images[8 + GameCanvas.activeSlots[CartoonActor.currentMember]]);
            }
            // 50 is even, so wrapping to 0 after 49 keeps the frames alternating.
            if (flashFrame < 50) {
                flashFrame++;
            }
            if (flashFrame >= 50) {
                flashFrame = 0;
            }
            g.setClip(0, 0, 240, 320);
            if (GameCanvas.partyMembers[GameCanvas.activeSlots[CartoonActor.currentMember]].skillPoints != 0) {
                // The frame is drawn at the same grid spot as the icon under the cursor.
                Assets.drawCropped(g, flashFrame % 2 * Assets.images[7].getWidth() / 2, 0, Assets.images[7].getWidth() / 2, Assets.images[7].getHeight(), 54 + GameCanvas.frameCounter4 % 3 * 50, 70 + GameCanvas.frameCounter4 / 3 * 45, Assets.images[7]);
            }
        }
        // State 11 adds a prompt box with text 177 over the grid.
        if (GameCanvas.idleTimer == 11) {
            g.setClip(0, 0, 240, 320);
            GameCanvas.drawBorderBox(g, 50, 130, 132, 26);
            g.setColor(0x00ffff);
            g.drawString(GameCanvas.textTable[76][177], 120, 135, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Command menu: the scene, a black strip under the top bar, six rows with the selected one
     * lit, their labels, the pointer over the acting member and, in state 10, a prompt box.
     */
    static void drawFightMenu(Graphics g) {
        drawFightBackground(g);
        drawFightField(g);
        g.setColor(0x000000);
        g.fillRect(0, 24, 240, 30);
        g.setClip(0, 0, 240, 320);
        int i;
        for (i = 0; i < 6; i++) {
            if (Assets.menuIndex == i) {
                {
                    // Each row is one half image and its mirror, 24 pixels apart from y 50;
                    // images[1] marks the selected row and images[0] the rest.
                    g.drawImage(Assets.images[1], (240 - Assets.images[1].getWidth() * 2) / 2, 50 + Assets.menuIndex * 24, Graphics.TOP | Graphics.LEFT);
                    g.drawRegion(Assets.images[1], 0, 0, Assets.images[1].getWidth(), Assets.images[1].getHeight(), 2, (240 - Assets.images[1].getWidth() * 2) / 2 + Assets.images[1].getWidth(), 50 + Assets.menuIndex * 24, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                {
                    g.drawImage(Assets.images[0], (240 - Assets.images[0].getWidth() * 2) / 2, 50 + i * 24, Graphics.TOP | Graphics.LEFT);
                    g.drawRegion(Assets.images[0], 0, 0, Assets.images[0].getWidth(), Assets.images[0].getHeight(), 2, (240 - Assets.images[0].getWidth() * 2) / 2 + Assets.images[0].getWidth(), 50 + i * 24, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        for (i = 0; i < 6; i++) {
            // Row 2 is white when HP is full and grey otherwise, the same condition onKeyPressed
            // uses to allow that option.
            if (i == 2) {
                {
                    int v = GameCanvas.partyMembers[GameCanvas.activeSlots[CartoonActor.currentMember]].currentHp;
                    if (v == GameCanvas.partyMembers[GameCanvas.activeSlots[CartoonActor.currentMember]].maxHp) {
                        g.setColor(0xffffff);
                        g.drawString(GameCanvas.textTable[76][121], 120, 101, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        g.setColor(0xa7a5a1);
                    }
                    g.drawString(GameCanvas.textTable[76][121], 120, 101, Graphics.TOP | Graphics.HCENTER);
                }
            } else {
                {
                    g.setColor(0xffffff);
                    g.drawString(GameCanvas.textTable[76][119 + i], 120, 53 + i * 24, Graphics.TOP | Graphics.HCENTER);
                }
            }
        }
        Sprite actor = GameCanvas.partyMembers[GameCanvas.activeSlots[CartoonActor.currentMember]];
        Assets.drawPointer(g, actor.worldX + actor.width + 8 - Assets.cameraX, actor.worldY - actor.height - Assets.cameraY);
        if (GameCanvas.idleTimer == 10) {
            g.setClip(0, 0, 240, 320);
            GameCanvas.drawBorderBox(g, 46, 96, 76, 26);
            g.drawString(((GameCanvas.textTable[76][178])), 120, 108, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Draws the top bar from a half image and its mirror, then in every state but 6 and 7 the turn
     * markers: enemies move in from the right at 240 - slideX and party members from the left at
     * slideX.
     */
    static void drawFightField(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(Assets.images[2], 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(Assets.images[2], 0, 0, Assets.images[2].getWidth(), Assets.images[2].getHeight(), 2, Assets.images[2].getWidth(), 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(Assets.images[3], 113, 10, Graphics.TOP | Graphics.LEFT);
        if (GameCanvas.idleTimer != 6 && GameCanvas.idleTimer != 7) {
            int i;
            for (i = 0; i < GameCanvas.iconFlag; i++) {
                if (GameCanvas.allies[i].isVisible()) {
                    // In state 4 a flickering cursor marks the enemy at slotOrder[menuIndex], 3
                    // pixels right of its marker.
                    if (GameCanvas.idleTimer == 4 && i == Assets.slotOrder[Assets.menuIndex]) {
                        if (GameCanvas.allies[i].slideX >= 108) {
                            drawCursor(g, 115);
                        } else {
                            drawCursor(g, 240 - GameCanvas.allies[i].slideX + 3);
                        }
                    }
                    // An enemy marker is pinned at 112 once slideX reaches 108. Example: slideX 60
                    // is drawn at 180.
                    if (GameCanvas.allies[i].slideX >= 108) {
                        GameCanvas.allies[i].drawCharacter(g, 112, 9, GameCanvas.allies[i].gaugeWidth, Assets.images[4]);
                    } else {
                        GameCanvas.allies[i].drawCharacter(g, 240 - GameCanvas.allies[i].slideX, 9, GameCanvas.allies[i].gaugeWidth, Assets.images[4]);
                    }
                }
            }
            for (i = 0; i < GameCanvas.partyMembers.length; i++) {
                // Members of kind 7 get no marker; a party marker is pinned at 112 once slideX
                // reaches 93, the same threshold updateFight passes to canAct as 108 - 15.
                if (GameCanvas.partyMembers[i].isVisible() && GameCanvas.partyMembers[i].kind != 7) {
                    if (GameCanvas.partyMembers[i].slideX >= 93) {
                        GameCanvas.partyMembers[i].drawCharacter(g, 112, 9, GameCanvas.partyMembers[i].gaugeWidth, Assets.images[4]);
                    } else {
                        GameCanvas.partyMembers[i].drawCharacter(g, GameCanvas.partyMembers[i].slideX, 9, GameCanvas.partyMembers[i].gaugeWidth, Assets.images[4]);
                    }
                }
            }
        }
    }

    /**
     * A new random colour on each call makes the cursor flicker; the triangle is 10 pixels wide
     * and points down from y 1 to 8.
     */
    static void drawCursor(Graphics g, int x) {
        g.setColor(Assets.randomRange(100, 200), Assets.randomRange(50, 150), Assets.randomRange(200, 250));
        g.setClip(0, 0, 240, 320);
        g.fillTriangle(x, 1, x + 10, 1, x + 5, 8);
    }

    /**
     * Draws the scenery chosen by bgType below the top bar, whose height is the y origin of every
     * layer; other values draw nothing.
     */
    static void drawSceneBackground(Graphics g, int bgType) {
        switch (bgType) {
            case 1: {
                // Type 1 lays a normal copy and two mirrored copies so that a pair spans 2 widths
                // and joins seamlessly; updateBackground wraps bgScrollX at twice the width, so
                // the pattern repeats. Rain is drawn over the front layer.
                g.drawImage(Assets.bgImages[1], -Assets.bgImages[1].getWidth() + bgScrollX, Assets.images[2].getHeight(), Graphics.TOP | Graphics.LEFT);
                g.drawRegion(Assets.bgImages[1], 0, 0, Assets.bgImages[1].getWidth(), Assets.bgImages[1].getHeight(), 2, bgScrollX, Assets.images[2].getHeight(), Graphics.TOP | Graphics.LEFT);
                g.drawRegion(Assets.bgImages[1], 0, 0, Assets.bgImages[1].getWidth(), Assets.bgImages[1].getHeight(), 2, -Assets.bgImages[1].getWidth() * 2 + bgScrollX, Assets.images[2].getHeight(), Graphics.TOP | Graphics.LEFT);
                g.drawImage(Assets.bgImages[0], 0, Assets.images[2].getHeight(), Graphics.TOP | Graphics.LEFT);
                ScreenEffects.drawRain(g);
            }
            break;
            case 2: {
                // Type 2 scrolls two plain copies of one layer a width apart and stacks two fixed
                // layers below, the lowest overlapping the one above by 17 pixels.
                g.drawImage(Assets.tileImages[0], bgScrollX, Assets.images[2].getHeight(), Graphics.TOP | Graphics.LEFT);
                g.drawImage(Assets.tileImages[0], -Assets.tileImages[0].getWidth() + bgScrollX, Assets.images[2].getHeight(), Graphics.TOP | Graphics.LEFT);
                g.drawImage(Assets.tileImages[1], 0, Assets.tileImages[0].getHeight() + Assets.images[2].getHeight(), Graphics.TOP | Graphics.LEFT);
                g.drawImage(Assets.tileImages[2], 0, Assets.images[2].getHeight() + Assets.tileImages[0].getHeight() + Assets.tileImages[1].getHeight() - 17, Graphics.TOP | Graphics.LEFT);
            }
            break;
            case 3: {
                g.drawImage(Assets.mountainImages[3], 0, Assets.images[2].getHeight(), Graphics.TOP | Graphics.LEFT);
                g.drawImage(Assets.mountainImages[2], 110, Assets.images[2].getHeight() + Assets.mountainImages[3].getHeight() - Assets.mountainImages[2].getHeight(), Graphics.TOP | Graphics.LEFT);
                // Type 3 shows the overlay for animFrame 4 to 6 and 9 and the other image for 7
                // and 8; frame 8 is caught by the second test, which breaks out first, and nothing
                // is drawn for the other frames.
                if (animFrame >= 4 && animFrame <= 6) {
                    g.drawImage(Assets.mountainImages[0], 120, Assets.images[2].getHeight() + Assets.mountainImages[3].getHeight() - Assets.mountainImages[0].getHeight(), Graphics.TOP | Graphics.HCENTER);
                    break;
                }
                if (animFrame > 6 && animFrame <= 8) {
                    g.drawImage(Assets.mountainImages[1], 120, Assets.images[2].getHeight() + Assets.mountainImages[3].getHeight() - Assets.mountainImages[1].getHeight(), Graphics.TOP | Graphics.HCENTER);
                    break;
                }
                if (animFrame >= 8 && animFrame < 10) {
                    g.drawImage(Assets.mountainImages[0], 120, Assets.images[2].getHeight() + Assets.mountainImages[3].getHeight() - Assets.mountainImages[0].getHeight(), Graphics.TOP | Graphics.HCENTER);
                }
            }
            break;
            case 4: {
                g.drawImage(Assets.dawnImages[1], 0, Assets.images[2].getHeight(), Graphics.TOP | Graphics.LEFT);
                g.drawImage(Assets.dawnImages[0], 0, Assets.images[2].getHeight() + Assets.dawnImages[1].getHeight() - Assets.dawnImages[0].getHeight(), Graphics.TOP | Graphics.LEFT);
                // Type 4 is two fixed layers with white snow over them.
                ScreenEffects.drawSnow(g, 0xffffff, true);
            }
            break;
            case 5: {
                // Type 5 cycles three images over animFrame 0 to 12, each for four or five frames,
                // with a fixed layer under the first image.
                if (animFrame >= 0 && animFrame <= 4) {
                    g.drawImage(Assets.weatherImages[0], 0, Assets.images[2].getHeight(), Graphics.TOP | Graphics.LEFT);
                } else if (animFrame > 4 && animFrame <= 8) {
                    g.drawImage(Assets.weatherImages[1], 0, Assets.images[2].getHeight(), Graphics.TOP | Graphics.LEFT);
                } else if (animFrame > 8 && animFrame <= 12) {
                    g.drawImage(Assets.weatherImages[2], 0, Assets.images[2].getHeight(), Graphics.TOP | Graphics.LEFT);
                }
                g.drawImage(Assets.weatherImages[3], 0, Assets.images[2].getHeight() + Assets.weatherImages[0].getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            break;
        }
    }

    /**
     * Clears to black, draws scenery (the special sky of map 34 or the backdrop type), the extra
     * images tied to party members, the sorted units and then the HUD at the bottom. bug records
     * the last step reached for the error print.
     */
    static void drawFightBackground(Graphics g) {
        int bug = 0;
        try {
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320);
            if (!blankScreen) {
                // Map 34 has its own sky: a blue fill over the top 150 pixels and two copies each
                // of two cloud layers moved by bgOffsetX, then fixed layers.
                if (Actor.mapId == 34) {
                    g.setClip(0, 0, 240, 320);
                    g.setColor(0x67b2ff);
                    g.fillRect(0, 0, 240, 150);
                    g.drawImage(Assets.skyImages[0], bgOffsetX, Assets.images[2].getHeight(), Graphics.TOP | Graphics.LEFT);
                    g.drawImage(Assets.skyImages[5], bgOffsetX + 50, Assets.images[2].getHeight() + Assets.skyImages[0].getHeight() + 10, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(Assets.skyImages[0], bgOffsetX + Assets.skyImages[0].getWidth(), Assets.images[2].getHeight(), Graphics.TOP | Graphics.LEFT);
                    g.drawImage(Assets.skyImages[5], bgOffsetX + 290, Assets.images[2].getHeight() + Assets.skyImages[0].getHeight() + 10, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(Assets.skyImages[1], 0, Assets.images[2].getHeight() + 44, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(Assets.skyImages[2], 0, Assets.images[2].getHeight(), Graphics.TOP | Graphics.LEFT);
                    g.drawImage(Assets.skyImages[3], Assets.skyImages[2].getWidth() - Assets.skyImages[3].getWidth(), Assets.images[2].getHeight() + Assets.skyImages[2].getHeight() - Assets.skyImages[3].getHeight(), Graphics.TOP | Graphics.LEFT);
                    g.drawImage(Assets.skyImages[4], 0, Assets.images[2].getHeight() + Assets.skyImages[2].getHeight() - Assets.skyImages[4].getHeight(), Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setClip(0, 0, 240, 320);
                    drawSceneBackground(g, Assets.backdropType);
                }
            } else {
                System.out.println(" whiteScreen :" + whiteFlash);
                if (whiteFlash) {
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, 240, 320);
                }
            }
            int i;
            // Each imageSetsB entry is tied to the party member of the same index and is shown
            // only while its draw y is not -1, placed 35 left of and 26 above that member; the
            // array must be no longer than partyMembers.
            for (i = 0; i < GameCanvas.imageSetsB.length; i++) {
                if (GameCanvas.imageSetsB[i].getDrawY() != -1) {
                    GameCanvas.imageSetsB[i].setDrawPos(GameCanvas.partyMembers[i].getPosX() - 35, GameCanvas.partyMembers[i].getPosY() - 26);
                    GameCanvas.imageSetsB[i].draw(g);
                }
            }
            drawUnits(g);
            bug = 4;
            g.setClip(0, 0, 240, 320);
            g.drawImage(Assets.images[15], 2, 273, Graphics.TOP | Graphics.LEFT);
            // For each of the three slots, a hidden member gets a covering crop from images[14]
            // and a member with a missile gets the images[16] icon.
            for (i = 0; i < 3; i++) {
                if (!GameCanvas.partyMembers[i].isVisible()) {
                    Assets.drawCropped(g, 0, 0, 80, 48, i * 80, 320 - Assets.images[14].getHeight() + 1, Assets.images[14]);
                } else if (GameCanvas.partyMembers[i].hasMissile()) {
                    g.setClip(0, 0, 240, 320);
                    g.drawImage(Assets.images[16], 4 + i * 80, 320 - Assets.images[14].getHeight() + 6, Graphics.TOP | Graphics.LEFT);
                }
            }
            bug = 5;
            GameCanvas.drawPkStatusBars(g, 35, true, 314, 308);
        } catch (Exception e) {
            System.out.println(" draw fight backGround er : " + e + "  bug :" + bug);
        }
    }

    /**
     * Moves the results banner by speed on each call until it reaches its clamp; scrollX sets
     * where the first of three copies sits and scrollY the gap between copies, which shrinks as it
     * grows.
     */
    static void scrollBackground(Graphics g, int speed) {
        scrollX += speed;
        scrollY += speed;
        if (scrollX > 320 - Assets.images[15].getWidth() - (Assets.images[14].getHeight() - 16)) {
            scrollX = 320 - Assets.images[15].getWidth() - (Assets.images[14].getHeight() - 16);
        }
        if (scrollY > 320 - Assets.images[15].getWidth() - Assets.images[13].getHeight()) {
            scrollY = 320 - Assets.images[15].getWidth() - Assets.images[13].getHeight();
        }
        for (int i = 0; i < 3; i++) {
            g.drawImage(Assets.images[13], 0, 320 - Assets.images[15].getWidth() - scrollX + i * (320 - Assets.images[15].getWidth() - scrollY), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Results screen: moving banner, title and then one of three pages picked by unitsInPlay, 0
     * rewards, 1 level-ups and 2 new skills.
     */
    static void drawFightWin(Graphics g) {
        //胜利
        try {
            g.setClip(0, 0, 240, 320);

            scrollBackground(g, 10);
            // Colour for the text drawn after the title strips, chosen by barHeight.
            if (GameCanvas.barHeight > 2) {
                g.setColor(0xFFF6);
            } else {
                g.setColor(0xFFE900);
            }
            for (int i = 0; i < 4; i++) {
                Assets.drawCropped(g, 80, 0, 60, 32, i * 60, 0, Assets.images[14]);
            }
            g.setClip(0, 0, 240, 320);
            g.drawString(GameCanvas.textTable[76][179], 120, 5, Graphics.TOP | Graphics.HCENTER);
        } catch (Exception e) {
            System.out.println("drawFightWin : " + e);
        }
        if (GameCanvas.unitsInPlay == 0) {
            {
                // Page 0 reveals its lines after fightTimer passes 6, 12 and 18, or all at once
                // when musicOn is false. The first line shows the stat of each visible living
                // member after a one-character label.
                if (fightTimer > 6 || !GameCanvas.musicOn) {
                    g.drawString(GameCanvas.textTable[76][180], 10, 36, Graphics.TOP | Graphics.LEFT);
                    String[] s = {"\u884c:", "\u6cea:", "\u71d5:"};
                    for (int i = 0; i < 3; i++) {
                        if (GameCanvas.partyMembers[i].isVisible() && !GameCanvas.partyMembers[i].isDead()) {
                            {
                                g.drawString(s[i] + GameCanvas.partyMembers[i].getStat(), 98 + i * 44, 37, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    }
                }
                if (fightTimer > 12 || !GameCanvas.musicOn) {
                    g.drawString(GameCanvas.textTable[76][181], 10, 58, Graphics.TOP | Graphics.LEFT);
                    g.drawString("" + (Assets.displayValue), 120, 59, Graphics.TOP | Graphics.LEFT);
                }
                if (fightTimer > 18 || !GameCanvas.musicOn) {
                    if (surrendered) {
                        {
                            g.drawString(GameCanvas.textTable[76][182], 120, 77, Graphics.TOP | Graphics.HCENTER);
                        }
                    } else if (selectedSkill != -1) {
                        {
                            g.drawString(GameCanvas.textTable[76][183], 10, 77, Graphics.TOP | Graphics.LEFT);
                            if (selectedLevel == 27) {
                                g.drawString(GameCanvas.textTable[76][184], 140, 76, Graphics.TOP | Graphics.HCENTER);
                            } else if (GameData.skillData[skillTable[selectedSkill][selectedLevel]][0] > 0) {
                                g.drawString(GameCanvas.textTable[GameData.skillData[skillTable[selectedSkill][selectedLevel]][2]][GameData.skillData[skillTable[selectedSkill][selectedLevel]][3]] + "+" + GameData.skillData[skillTable[selectedSkill][selectedLevel]][1], 140, 76, Graphics.TOP | Graphics.HCENTER);
                            }
                        }
                    }
                }
            }
        } else if (GameCanvas.unitsInPlay == 1) {
            {
                // Page 1 lists, for each visible member that gained a level, the name, the new
                // level and text 185.
                if (GameCanvas.partyMembers[0].previousLevel < GameCanvas.partyMembers[0].currentLevel && GameCanvas.partyMembers[0].isVisible()) {
                    g.drawString(GameCanvas.textTable[76][16] + GameCanvas.partyMembers[0].currentLevel + GameCanvas.textTable[76][185], 155, 34, Graphics.TOP | Graphics.HCENTER);
                }
                if (GameCanvas.partyMembers[1].previousLevel < GameCanvas.partyMembers[1].currentLevel && GameCanvas.partyMembers[1].isVisible()) {
                    g.drawString(GameCanvas.textTable[76][17] + GameCanvas.partyMembers[1].currentLevel + GameCanvas.textTable[76][185], 155, 58, Graphics.TOP | Graphics.HCENTER);
                }
                if (GameCanvas.partyMembers[2].previousLevel < GameCanvas.partyMembers[2].currentLevel && GameCanvas.partyMembers[2].isVisible()) {
                    g.drawString(GameCanvas.textTable[76][18] + GameCanvas.partyMembers[2].currentLevel + GameCanvas.textTable[76][185], 155, 77, Graphics.TOP | Graphics.HCENTER);
                }
            }
        } else if (GameCanvas.unitsInPlay == 2) {
            {
                if (GameCanvas.partyMembers[0].wasHit && GameCanvas.partyMembers[0].isVisible()) {
                    g.drawString(GameCanvas.textTable[76][16], 20, 33, Graphics.TOP | Graphics.LEFT);
                    // Page 2 names the newest skill, the last of the member's skillPoints in that
                    // member's text block, for each visible member with wasHit set.
                    g.drawString(GameCanvas.textTable[76][186] + GameCanvas.textTable[18 + GameCanvas.partyMembers[0].skillPoints - 1][0], 155, 34, Graphics.TOP | Graphics.HCENTER);
                }
                if (GameCanvas.partyMembers[1].wasHit && GameCanvas.partyMembers[1].isVisible()) {
                    g.drawString(GameCanvas.textTable[76][17], 20, 57, Graphics.TOP | Graphics.LEFT);
                    g.drawString(GameCanvas.textTable[76][186] + GameCanvas.textTable[24 + GameCanvas.partyMembers[1].skillPoints - 1][0], 155, 58, Graphics.TOP | Graphics.HCENTER);
                }
                if (GameCanvas.partyMembers[2].wasHit && GameCanvas.partyMembers[2].isVisible()) {
                    g.drawString(GameCanvas.textTable[76][18], 20, 76, Graphics.TOP | Graphics.LEFT);
                    g.drawString(GameCanvas.textTable[76][186] + GameCanvas.textTable[30 + GameCanvas.partyMembers[2].skillPoints - 1][0], 155, 77, Graphics.TOP | Graphics.HCENTER);
                }
            }
        }
    }

    /**
     * Escape result box: text 187 when unitsInPlay is 0 (escape worked) and 188 otherwise.
     */
    static void drawFightLose(Graphics g) {
        g.setClip(0, 0, 240, 320);
        GameCanvas.drawBorderBox(g, 77, 96, 76, 26);
        if (GameCanvas.unitsInPlay == 0) {
            {
                g.drawString(GameCanvas.textTable[76][187], 120, 103, Graphics.TOP | Graphics.HCENTER);
            }
        } else {
            {
                g.drawString(GameCanvas.textTable[76][188], 120, 103, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * Slides the message in by 20 pixels a frame, then holds it. Example: from 240 it reaches 60
     * after 9 frames, then the timer counts and the message clears once the timer passes 15, after
     * 16 more frames.
     */
    static void drawMessage(Graphics g) {
        if (messageIndex == -1) {
            return;
        }
        if (messageX > 60) {
            messageX -= 20;
        } else {
            messageTimer++;
        }
        switch (messageType) {
            case 0: {
                g.setColor(0x00ffff);
                g.setClip(0, 0, 240, 320);
                if (resultType == 0) {
                    g.drawString(GameCanvas.textTable[76][16 + messageIndex] + GameCanvas.textTable[76][189], messageX, 40, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawString(GameCanvas.textTable[76][16 + messageIndex] + GameCanvas.textTable[76][190], messageX, 40, Graphics.TOP | Graphics.LEFT);
                }
                if (messageTimer > 15) {
                    messageTimer = 0;
                    messageType = -1;
                    messageIndex = -1;
                    resultType = 0;
                    messageX = 240;
                }
            }
            return;
            default:
                break;
        }
    }

    /**
     * Advances the scenery by one frame; backdrop types other than 1, 2, 3 and 5 have nothing to
     * advance.
     */
    static void updateBackground() {
        if (Actor.mapId == 34) {
            // Counts down to -240 and then wraps to 0, so after 241 frames the sky layers are back
            // where they started.
            bgOffsetX = bgOffsetX != -240 ? --bgOffsetX : 0;
            bgScrollX = bgScrollX != -240 ? --bgScrollX : 0;
        } else {
            switch (Assets.backdropType) {
                case 1: {
                    // Type 1 wraps at twice the image width, matching its mirrored pair; type 2
                    // wraps at one width.
                    bgScrollX = bgScrollX != Assets.bgImages[1].getWidth() * 2 ? ++bgScrollX : 0;
                }
                break;
                case 2: {
                    bgScrollX = bgScrollX != Assets.tileImages[0].getWidth() ? ++bgScrollX : 0;
                }
                break;
                case 3: {
                    // animFrame runs 0 to 11 for type 3 and 0 to 12 for type 5, matching the frame
                    // ranges drawSceneBackground tests.
                    if (animFrame <= 10) {
                        ++animFrame;
                    } else {
                        animFrame = 0;
                    }
                }
                break;
                case 5: {
                    if (animFrame <= 11) {
                        ++animFrame;
                    } else {
                        animFrame = 0;
                    }
                }
                break;
            }
        }
    }

    /**
     * Advances all five effect slots once.
     */
    static void updateParticles() {
        for (int i = 0; i < particles.length; i++) {
            particles[i].update();
        }
    }

    /**
     * One logic frame: scenery always moves, units keep animating while menus are open, and only
     * state 1 lets time and turns advance. transitionProgress grows by 2 on every frame, whatever
     * the state.
     */
    static void updateFight() {
        updateBackground();
        switch (GameCanvas.idleTimer) {
            case 0: //选择
                updateUnits();
                break;
            case 1: {
                // The running fight pauses while a screen transition is in progress.
                if (ScreenEffects.transitionType == 0) {
                    try {
                        updateParticles();
                        for (int i = 0; i < GameCanvas.activeSlots.length; i++) {
                            if (GameCanvas.partyMembers[GameCanvas.activeSlots[i]].isVisible()) {
                                if (GameCanvas.partyMembers[GameCanvas.activeSlots[i]].kind == 0
                                        || GameCanvas.partyMembers[GameCanvas.activeSlots[i]].kind == 21
                                        || GameCanvas.partyMembers[GameCanvas.activeSlots[i]].kind == 5) {
                                    // A member of kind 0, 21 or 5 whose canAct(93) holds opens the
                                    // command menu while enemies remain. The loop goes on after
                                    // changeState, so if several qualify in one frame the last one
                                    // in activeSlots order ends up as currentMember.
                                    if (Character.defeatedCount != GameCanvas.iconFlag && GameCanvas.partyMembers[GameCanvas.activeSlots[i]].canAct(108 - 15)) {
                                        GameCanvas.partyMembers[GameCanvas.activeSlots[i]].animState = GameCanvas.partyMembers[GameCanvas.activeSlots[i]].chooseAction();
                                        GameCanvas.hasLaser = true;
                                        CartoonActor.currentMember = i;
                                        GameCanvas.resetBuffers();
                                        changeState(0);
                                    }
                                }
                                // Every visible member ticks, including one that has just opened
                                // the menu.
                                GameCanvas.partyMembers[GameCanvas.activeSlots[i]].tick();
                            }
                        }
                        // All enemies defeated while the current member is of kind 0 starts the
                        // results screen with staged reveal enabled.
                        if (Character.defeatedCount == GameCanvas.iconFlag && GameCanvas.partyMembers[GameCanvas.activeSlots[CartoonActor.currentMember]].kind == 0) {
                            GameCanvas.musicOn = true;
                            changeState(6);
                        }
                        for (int i = 0; i < GameCanvas.iconFlag; i++) {
                            if (GameCanvas.allies[i].isVisible()) {
                                GameCanvas.allies[i].think(i);
                            }
                        }
                        GameCanvas.resetScene();
                    } catch (Exception e) {
                        System.out.println(" updateGameFight er : " + e);
                    }
                }
            }
            break;
            case 4:
            case 9://攻击
            case 12:
                updateUnits();
                break;
            case 6: {
                for (int i = 0; i < GameCanvas.partyMembers.length; i++) {
                    if (GameCanvas.partyMembers[i].isVisible()) {
                        GameCanvas.partyMembers[i].tick();
                    }
                }
                updateFightResult();
            }
            break;
            case 8: {
                if (GameCanvas.barHeight == 30) {
                    if (GameCanvas.unitsInPlay == 0) {
                        {
                            ScreenEffects.transitionProgress = 0;
                            ScreenEffects.transitionType = 12;
                        }
                    } else {
                        {
                            GameCanvas.partyMembers[GameCanvas.activeSlots[CartoonActor.currentMember]].slideX = 0;
                            GameCanvas.partyMembers[GameCanvas.activeSlots[CartoonActor.currentMember]].resetCounters();
                            GameCanvas.partyMembers[GameCanvas.activeSlots[CartoonActor.currentMember]].setStance((byte) 0);
                            GameCanvas.hasLaser = false;
                            changeState(1);
                        }
                    }
                }
                GameCanvas.barHeight++;
            }
            break;
            default:
                break;
        }
        // Advanced here rather than inside a state so every screen's transition keeps running.
        ScreenEffects.transitionProgress += 2;
    }

    /**
     * Set elsewhere when a battle ends; while true the results screen may page or close, and it is
     * cleared at the moment the closing transition starts.
     */
    static boolean battleEnding;
    //------------------------------------------------------------------------------
    static int fightTimer;

    /**
     * Pages the results on a timer. At frame 80 a level-up moves page 0 to page 1, and with no
     * level-ups the closing transition starts at once. At 130 the screen moves to page 2 when
     * hasActiveUnits holds, or closes; page 2 closes at 170. Each close waits for no other
     * transition to be running.
     */
    static void updateFightResult() {
        fightTimer++;
        if (fightTimer == 80) {
            {
                if (GameCanvas.partyMembers[0].currentLevel > GameCanvas.partyMembers[0].previousLevel
                        || GameCanvas.partyMembers[1].currentLevel > GameCanvas.partyMembers[1].previousLevel
                        || GameCanvas.partyMembers[2].currentLevel > GameCanvas.partyMembers[2].previousLevel) {
                    if (GameCanvas.unitsInPlay == 0) {
                        GameCanvas.unitsInPlay = 1;
                    }
                } else {
                    if (ScreenEffects.transitionType == 0) {
                        battleEnding = false;
                        ScreenEffects.transitionType = 8;
                        ScreenEffects.transitionProgress = 0;
                        GameCanvas.barHeight = 0;
                    }
                }
            }
        }
        if (GameCanvas.unitsInPlay == 2) {
            {
                if (battleEnding) {
                    if (fightTimer == 170 && ScreenEffects.transitionType == 0) {
                        battleEnding = false;
                        ScreenEffects.transitionType = 8;
                        ScreenEffects.transitionProgress = 0;
                        GameCanvas.barHeight = 0;
                    }
                }
            }
        } else if (battleEnding && fightTimer == 130) {
            {
                if (GameCanvas.hasActiveUnits()) {
                    if (GameCanvas.unitsInPlay != 2) {
                        GameCanvas.unitsInPlay = 2;
                    }
                } else if (ScreenEffects.transitionType == 0) {
                    battleEnding = false;
                    ScreenEffects.transitionType = 8;
                    ScreenEffects.transitionProgress = 0;
                    GameCanvas.barHeight = 0;
                }
            }
        }
    }

    /**
     * Ticks every visible party member, then lets every visible enemy think, passing its index.
     */
    static void updateUnits() {
        for (int i = 0; i < GameCanvas.partyMembers.length; i++) {
            if (GameCanvas.partyMembers[i].isVisible()) {
                GameCanvas.partyMembers[i].tick();
            }
        }
        for (int i = 0; i < GameCanvas.iconFlag; i++) {
            if (GameCanvas.allies[i].isVisible()) {
                GameCanvas.allies[i].think(i);
            }
        }
    }

    /**
     * Fills the GameCanvas draw list with a tag (1 party, 2 enemy), the index and worldY for every
     * visible unit, then passes the total to setDrawEntry2.
     */
    static void collectTargets() {
        int count = 0;
        for (int i = 0; i < GameCanvas.partyMembers.length; i++) {
            if (GameCanvas.partyMembers[i].isVisible()) {
                GameCanvas.setDrawEntry(count, 1, i, GameCanvas.partyMembers[i].worldY);
                count++;
            }
        }
        for (int i = 0; i < GameCanvas.iconFlag; i++) {
            // The null check sits inside the loop, so a missing array prints once for each of the
            // iconFlag positions.
            if (GameCanvas.allies == null) {
                System.out.println(" attack enemy null");
            } else if (GameCanvas.allies[i].isVisible()) {
                GameCanvas.setDrawEntry(count, 2, i, GameCanvas.allies[i].worldY);
                count++;
            }
        }
        GameCanvas.setDrawEntry2(count);
    }

    /**
     * Rebuilds the list, then draws the units from GameCanvas.commands, where column 0 holds the
     * same tags 1 and 2 and column 1 the index; the first cameraShift rows are drawn.
     */
    static void drawUnits(Graphics g) {
        collectTargets();
        for (int i = 0; i < GameCanvas.cameraShift; i++) {
            switch (GameCanvas.commands[i][0]) {
                case 1:
                    GameCanvas.partyMembers[GameCanvas.commands[i][1]].drawOverlay(g);
                    break;
                case 2:
                    GameCanvas.allies[GameCanvas.commands[i][1]].drawOverlay(g);
                    break;
            }
        }
    }

    /**
     * First inactive effect slot, or -1 when all five are busy, which callers must check before
     * indexing particles.
     */
    static int findFreeParticle() {
        for (int i = 0; i < particles.length; i++) {
            if (!particles[i].isActive()) {
                return i;
            }
        }
        return -1;
    }
}
