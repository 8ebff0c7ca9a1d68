/*
 * Runs the battle screen: handleKey turns menu input into actions, update advances units and
 * result timers once per frame, and draw paints the view for the current state. All three switch
 * on the shared GameCanvas.paused2 value, and setState writes it together with Renderer's menu
 * state, so a state chosen in one call is what the other two act on next. Party members are
 * reached through GameCanvas.activeRoles into GameCanvas.roles, and enemies are the first
 * GameCanvas.loadFlag entries of GameCanvas.fightSlots. Static fields hold the result-screen
 * counters, a sliding message banner and a pool of five floating effects.
 */
package rpg;

import javax.microedition.lcdui.Graphics;

// Fight scene renderer and input handler during battles
public final class FightScene {

    /**
     * Frame counter for the skill list's selection frame; draw counts it up to 50 and wraps it to
     * 0, and its parity picks the frame colour.
     */
    private static int blinkTimer = 0;

    // reward table, indexed by row and column
    static byte[][] quest = {{0, 1, 6, 0, 1, 6, 6, 1, 1, 1, 1, 6}, {2, 3, 6, 2, 6, 2, 2, 2, 3, 6, 6, 6}, {4, 6, 5, 6, 5, 6, 5, 6, 4, 5, 6, 5}};
    /**
     * Frames spent on the result state (6); draw reveals result lines once it passes 6, 12 and 18,
     * and update acts when it equals 80, 130 or 170.
     */
    static int timer;
    /**
     * Column into the quest table for the reward line; the value 27 is tested before indexing, and
     * the table rows hold only 12 entries.
     */
    static byte column;
    /**
     * Row into the quest table; -1 hides the reward line on the result screen.
     */
    static int row;
    /**
     * Offset added to 16 to pick the banner text in GameCanvas.texts[36]; -1 means no banner is
     * showing, and the banner block in draw clears it back to -1.
     */
    private static int message_state = -1;

    /**
     * Banner style; only 0 is drawn, and it is set to 0 by showMessage and -1 when the banner
     * ends.
     */
    private static int messageType;
    /**
     * Current x of the sliding banner; starts at 128, the right edge of the 128-pixel-wide screen.
     */
    private static int messageX;
    /**
     * Frames the banner has rested after sliding in; it is removed once this exceeds 15.
     */
    private static int messageTicks;
    /**
     * Chooses the banner suffix: 0 appends texts[36][189], any other value texts[36][190]; reset
     * to 0 when the banner ends.
     */
    static int winCounter;
    /**
     * Slide offset controlling the gap between the five result rows; grows by 10 per draw up to a
     * cap set by the icon width.
     */
    static int rowScroll = 0;
    /**
     * Slide offset controlling where the first result row sits; grows by 10 per draw up to its own
     * cap.
     */
    static int textScroll = 0;
    /**
     * True while the result screen may still advance pages or start the leaving transition;
     * cleared when Transition type 8 is started.
     */
    static boolean resultActive;
    private static GameCanvas su;
    /**
     * When false, drawBackground tiles Renderer.backgroundImage across the screen; when true it
     * paints plain black or white.
     */
    private static boolean usesTiles;
    /**
     * With usesTiles set, makes drawBackground fill the screen white instead of leaving it black.
     */
    private static boolean whiteFlash;
    // Floating text effects
    static Bullet[] effectPool = new Bullet[5];

    public FightScene() {
        su = su;
    }

    /**
     * Chooses how drawBackground paints the field before the units are drawn over it.
     */
    static void setFlags(boolean useTiles, boolean whiteBg) {
        usesTiles = useTiles;
        whiteFlash = whiteBg;
    }

    /**
     * Keeps GameCanvas.paused2 and Renderer's menu state in step; branches that write paused2
     * directly leave Renderer.setMenuState uncalled.
     */
    public static void setState(int state) {
        GameCanvas.paused2 = state;
        Renderer.setMenuState(state);
    }

    /**
     * Applies one input code to the current battle state: 1 and 2 step a selection, 16 and 4096
     * confirm, 8192 goes back. Most confirmations hand control back to state 1, where update runs
     * the battle until the next party member is ready.
     */
    static void handleKey(int input) {
        switch (GameCanvas.paused2) {
            // Command menu with six entries, indices 0 to 5 in the same order drawCommandMenu
            // paints them.
            case 0: {
                switch (input) {
                    case 1:
                        Renderer.moveCursor(0, 5);
                        break;
                    case 2:
                        Renderer.moveCursorReverse(5, 0);
                        break;

                    case 16:
                    case 4096: // conf
                    {
                        // The acting member's stored target; it is reused for attacks and skills
                        // only while GameCanvas.isSlotReserved accepts it, otherwise the first
                        // entry of Renderer.targetSlots becomes the default.
                        int currSlot = GameCanvas.roles[GameCanvas.activeRoles[Actor2.playerIndex]].targetSlot;
                        switch (Renderer.fightMenuIndex) {
                            case 0: // attack
                                // Attack goes straight to target picking in state 4, with no skill
                                // chosen (selectedTarget -1).
                                BattleActor.battleMode = 0;
                                Renderer.selectedTarget = -1;
                                FightScene.setState(4);
                                if (currSlot == -1) {
                                    Renderer.targetIndex = Renderer.targetSlots[0];
                                } else {
                                    if (GameCanvas.isSlotReserved(currSlot)) {
                                        Renderer.targetIndex = currSlot;
                                    } else {
                                        Renderer.targetIndex = Renderer.targetSlots[0];
                                    }
                                }
                                break;
                            case 1: // skill
                                // Skill opens the skill list in state 3 at its first entry; the
                                // target default is prepared now so state 4 can use it after a
                                // skill is chosen.
                                BattleActor.battleMode = 1;
                                GameCanvas.selectedIndex = 0;
                                FightScene.setState(3);
                                if (currSlot == -1) {
                                    Renderer.targetIndex = Renderer.targetSlots[0];
                                } else {
                                    if (GameCanvas.isSlotReserved(currSlot)) {
                                        Renderer.targetIndex = currSlot;
                                    } else {
                                        Renderer.targetIndex = Renderer.targetSlots[0];
                                    }
                                }
                                break;

                            case 2: // special, only when fully charged
                            {
                                int curIndex = GameCanvas.activeRoles[Actor2.playerIndex];
                                // The special is accepted only at exactly full charge; otherwise
                                // the key does nothing and the menu stays open, matching the grey
                                // label drawn for entry 2.
                                if (GameCanvas.roles[curIndex].cooldown == GameCanvas.roles[curIndex].maxCooldown) {
                                    GameCanvas.roles[curIndex].idleTimer = 0;
                                    GameCanvas.roles[curIndex].updateFrame(true);
                                    GameCanvas.roles[curIndex].setState2((byte) 21);
                                    GameCanvas.battleOver = false;
                                    FightScene.setState(1);
                                }
                            }
                            break;
                            case 3: // items
                                FightScene.setState(5);
                                break;
                            case 4: // defend
                            {
                                // Defend acts at once: the member's idle timer is restarted, its
                                // timers ticked and it is put in state 5 before the battle
                                // resumes.
                                int rIndex = GameCanvas.activeRoles[Actor2.playerIndex];
                                GameCanvas.roles[rIndex].idleTimer = 0;
                                GameCanvas.roles[rIndex].tickTimers();
                                GameCanvas.roles[rIndex].setState2((byte) 5);
                                GameCanvas.battleOver = false;
                                FightScene.setState(1);
                            }
                            break;
                            case 5: // escape
                            {
                                // Escape rolls once; only a roll of 3, before chapter 3 and
                                // outside cartoon 2, sets alliance 0, and every other case sets
                                // alliance 1. State 8 then counts borderHeight up and acts on the
                                // alliance value when it reaches 30.
                                int t = Renderer.randomRange(0, 6);

                                if (t == 3 && GameCanvas.chapter < 3 && Npc.cartoonId != 2) {
                                    GameCanvas.alliance = 0;
                                    // On the alliance 0 path, getBounds(true) is called on the map
                                    // tile selected by GameCanvas.animStep.
                                    GameCanvas.mapTiles[1][GameCanvas.animStep].getBounds(true);
                                } else {
                                    GameCanvas.alliance = 1;
                                }
                                GameCanvas.borderHeight = 0;
                                FightScene.setState(8);
                            }
                            break;
                        }
                    }
                    break;
                }
            }
            break;

            case 9:
            {
                // Picking which party member a skill applies to; the skill index chosen in state 3
                // is in Renderer.selectedTarget.
                switch (input) {

                    case 1:
                        Renderer.scrollUp(0, Actor2.spawnCount - 1);
                        break;
                    case 2:
                        Renderer.scrollDown(0, Actor2.spawnCount - 1);
                        break;

                    case 16:
                    case 4096:
                        byte roleIndex;
                        // Maps member and chosen skill to an action state: member 0 uses 24 for
                        // skill 0 and 23 otherwise, member 1 always 23, member 2 uses 24 for skill
                        // 0, 23 for skill 2 and no new state for any other skill.
                        if ((roleIndex = GameCanvas.activeRoles[Actor2.playerIndex]) == 0) {
                            if (Renderer.selectedTarget == 0) {
                                GameCanvas.roles[roleIndex].setState2((byte) 24);
                            } else {
                                GameCanvas.roles[roleIndex].setState2((byte) 23);
                            }
                        } else if (roleIndex == 1) {
                            GameCanvas.roles[roleIndex].setState2((byte) 23);
                        } else if (roleIndex == 2) {
                            if (Renderer.selectedTarget == 0) {
                                GameCanvas.roles[roleIndex].setState2((byte) 24);
                            } else if (Renderer.selectedTarget == 2) {
                                GameCanvas.roles[roleIndex].setState2((byte) 23);
                            }
                        }
                        // The battle resumes even when member 2 picked a skill that set no action
                        // state.
                        FightScene.setState(1);
                        break;

                    case 8192: // CANCEL
                        // Going back returns to the skill list at its first entry.
                        GameCanvas.selectedIndex = 0;
                        FightScene.setState(3);
                        break;

                }
            }
            break;

            case 3: // select
            {
                // Skill counts of the three party members, indexed by the acting member's role
                // number; the list holds entries 0 to count minus one.
                int[] ab = {
                        GameCanvas.roles[0].spellLevel, GameCanvas.roles[1].spellLevel,
                        GameCanvas.roles[2].spellLevel
                };

                switch (input) {
                    case 1:
                        // Moving up stops at entry 0.
                        GameCanvas.selectedIndex = (GameCanvas.selectedIndex != 0) ? --GameCanvas.selectedIndex
                                : 0;
                        break;
                    case 2:
                        // Moving down stops at the last skill; with three skills selectedIndex
                        // stays within 0 to 2.
                        GameCanvas.selectedIndex = (GameCanvas.selectedIndex != ab[GameCanvas.activeRoles[Actor2.playerIndex]] - 1)
                                ? ++GameCanvas.selectedIndex
                                : ab[GameCanvas.activeRoles[Actor2.playerIndex]] - 1;
                        break;

                    case 16: // FIRE
                    case 4096: // conf
                        // A member with no skills cannot confirm; the chosen index goes to
                        // Renderer.selectedTarget and GameCanvas.checkBattleState decides what
                        // comes next.
                        if (ab[GameCanvas.activeRoles[Actor2.playerIndex]] != 0) {
                            Renderer.selectedTarget = GameCanvas.selectedIndex;
                            GameCanvas.selectedIndex = 0;
                            GameCanvas.checkBattleState();
                        }
                        break;
                    case 8192: // CANCEL
                        // Written directly, so Renderer's menu state is not updated as setState
                        // would do.
                        GameCanvas.paused2 = 0;
                        GameCanvas.selectedIndex = 0;
                        break;
                }

            }
            break;
            case 11: // spell detail
            {
                // Any non-zero input closes the spell detail panel and returns to the skill list.
                if (input != 0) {
                    GameCanvas.paused2 = 3;
                }
            }
            break;
            case 10: // good detail
            {
                // Any non-zero input closes the item detail panel and returns to the command menu.
                if (input != 0) {
                    GameCanvas.paused2 = 0;
                }
            }
            break;

            case 4: {
                // Upper end of the target range; with loadFlag 4 and turnCount 1 this gives 2,
                // passed with 0 to the scroll calls.
                int currSlot = GameCanvas.loadFlag - BattleActor.turnCount - 1;
                switch (input) {

                    case 1:
                        Renderer.scrollLeft(currSlot, 0);
                        break;
                    case 2:
                        Renderer.scrollRight(currSlot, 0);
                        break;

                    case 4096: // conf
                    case 16:
                        // Confirming the target is handed to GameCanvas.updateUnitSlots, which
                        // decides how the attack proceeds.
                        GameCanvas.updateUnitSlots();
                        break;
                    case 8192: // back
                        FightScene.setState(0);
                        break;
                }
            }
            break;

            case 12:
            {
                switch (input) {
                    case 1:
                        Renderer.scrollUp(0, Actor2.spawnCount - 1);
                        break;
                    case 2:
                        Renderer.scrollDown(0, Actor2.spawnCount - 1);
                        break;

                    case 16: // FIRE
                    case 4096: // conf
                    {
                        // The item picked in state 5: GameCanvas.tick is its position in
                        // PlayerActor.slotItems, which maps to an entry of GameCanvas.equipItems.
                        Item good = GameCanvas.equipItems[PlayerActor.slotItems[GameCanvas.tick]];
                        // Renderer.activeActorIndex chooses the member who receives the item,
                        // while Actor2.playerIndex is the member who uses it; state 5 starts them
                        // equal.
                        GameCanvas.roles[GameCanvas.activeRoles[Renderer.activeActorIndex]]
                                .clearKnockback(-1);
                        // The item level selects the effect; level -1 is the same test state 5
                        // uses to set GameCanvas.reviveSelected.
                        switch (good.getLevel()) {
                            case -1:
                                // A revive only brings back a member that is active and dead,
                                // restoring its GameCanvas.playerSlots entry from its type and
                                // resetting it to state 0.
                                if (GameCanvas.roles[GameCanvas.activeRoles[Renderer.activeActorIndex]]
                                        .isActive()) {
                                    if (GameCanvas.roles[GameCanvas.activeRoles[Renderer.activeActorIndex]]
                                            .isDead()) {
                                        GameCanvas.playerSlots[GameCanvas.activeRoles[Renderer.activeActorIndex]] = (byte) GameCanvas.roles[GameCanvas.activeRoles[Renderer.activeActorIndex]].type;
                                        GameCanvas.roles[GameCanvas.activeRoles[Renderer.activeActorIndex]]
                                                .setState2((byte) 0);
                                    }
                                }

                                // After any revive the member gains a quarter of max HP in integer
                                // maths: maxHp 200 gives 200 * 25 / 100 = 50.
                                GameCanvas.roles[GameCanvas.activeRoles[Renderer.activeActorIndex]].heal(
                                        GameCanvas.roles[GameCanvas.activeRoles[Renderer.activeActorIndex]].maxHp * 25 / 100);
                                break;
                            case 0:
                                // Level 0 heals by the item's value and level 1 restores MP by it.
                                GameCanvas.roles[GameCanvas.activeRoles[Renderer.activeActorIndex]].heal(good.getValue());
                                break;
                            case 1:
                                GameCanvas.roles[GameCanvas.activeRoles[Renderer.activeActorIndex]].restoreMp(good.getValue());
                                break;
                            case 2:
                                GameCanvas.roles[GameCanvas.activeRoles[Renderer.activeActorIndex]].restoreGauge(100);
                                break;
                            case 3:
                                // Level 3 heals by the full max HP and restores MP by the member's
                                // speed value.
                                GameCanvas.roles[GameCanvas.activeRoles[Renderer.activeActorIndex]].heal(
                                        GameCanvas.roles[GameCanvas.activeRoles[Renderer.activeActorIndex]].maxHp);
                                GameCanvas.roles[GameCanvas.activeRoles[Renderer.activeActorIndex]].restoreMp(
                                        GameCanvas.roles[GameCanvas.activeRoles[Renderer.activeActorIndex]].speed);
                                break;
                        }
                        // The used item is removed from the bag through PlayerActor.useItemSlot
                        // before the user is put in state 10 and the battle resumes.
                        PlayerActor.useItemSlot(GameCanvas.equipItems, 15, GameCanvas.tick, 1, 2);
                        GameCanvas.roles[GameCanvas.activeRoles[Actor2.playerIndex]].idleTimer = 0;
                        GameCanvas.roles[GameCanvas.activeRoles[Actor2.playerIndex]].setState2((byte) 10);
                        FightScene.setState(1);
                    }
                    break;
                    case 8192: // CANCEL
                        // Going back returns to the bag list with the selection unchanged.
                        FightScene.setState(5);
                        break;
                }
            }
            break;
            case 5: // goods
            {
                switch (input) {
                    case 1:
                        // scrollOffset is the highlighted row on screen and tick is the position
                        // in the whole bag; moving up lowers both and stops them at 0.
                        GameCanvas.scrollOffset = (GameCanvas.scrollOffset != 0)
                                ? --GameCanvas.scrollOffset
                                : 0;
                        GameCanvas.tick = (GameCanvas.tick != 0)
                                ? --GameCanvas.tick
                                : 0;
                        break;
                    case 2:
                        if (PlayerActor.typeCount1 != 0) {
                            if (PlayerActor.typeCount1 < 4) {
                                // The on-screen row stops at the last item for short bags and at
                                // row 3 otherwise, since four rows are visible.
                                GameCanvas.scrollOffset = (GameCanvas.scrollOffset != PlayerActor.typeCount1 - 1)
                                        ? ++GameCanvas.scrollOffset
                                        : PlayerActor.typeCount1 - 1;
                            } else {
                                GameCanvas.scrollOffset = (GameCanvas.scrollOffset != 3)
                                        ? ++GameCanvas.scrollOffset
                                        : 3;
                            }

                            // The bag position stops at the last item; with 6 items tick reaches 5
                            // while scrollOffset stays at 3.
                            GameCanvas.tick = (GameCanvas.tick != PlayerActor.typeCount1 - 1)
                                    ? ++GameCanvas.tick
                                    : PlayerActor.typeCount1 - 1;

                        }
                        break;
                    case 16: // FIRE
                    case 4096: // conf
                        // An empty bag ignores confirmation.
                        if (PlayerActor.typeCount1 != 0) {
                            if (GameCanvas.equipItems[PlayerActor.slotItems[GameCanvas.tick]].getLevel() == -1) {
                                GameCanvas.reviveSelected = true;
                            } else {
                                GameCanvas.reviveSelected = false;
                            }

                            // The item's receiver starts as the user; state 12 lets it be changed
                            // before use.
                            Renderer.activeActorIndex = Actor2.playerIndex;
                            FightScene.setState(12);
                        }

                        break;
                    case 8192: // CANCEL
                        FightScene.setState(0);
                        break;
                }
            }
            break;

            // While the battle runs in states 1 and 2, input is ignored.
            case 1:
            {

            }
            break;
            case 2:
                // Nothing to respond
                break;
            case 6:
                switch (input) {
                    case 16:
                    case 4096:
                        // Confirming turns off the delayed reveal, so draw shows every result line
                        // at once.
                        GameCanvas.gameOver = false;
                        if (FightScene.resultActive) {
                            // Each confirmation moves the result screen on one page: rewards
                            // (alliance 0) to level-ups (1) when any member gained a level, then
                            // to alliance 2 when GameCanvas.anyUnitFlagged, otherwise the leaving
                            // transition starts.
                            if (GameCanvas.alliance == 0 && (GameCanvas.roles[0].level > GameCanvas.roles[0].lastLevel
                                    || GameCanvas.roles[1].level > GameCanvas.roles[1].lastLevel || GameCanvas.roles[2].level > GameCanvas.roles[2].lastLevel)) {
                                GameCanvas.alliance = 1;
                            } else if (GameCanvas.anyUnitFlagged()) {
                                GameCanvas.alliance = 2;
                            } else if (Transition.type == 0) {
                                FightScene.resultActive = false;
                                Transition.progress = 0;
                                GameCanvas.borderHeight = 0;
                                Transition.type = 8;
                            }
                        }
                        break;
                }
                break;

            case 7: // WAITING
                break;

            case 8:
                // Both handleKey and update raise borderHeight in state 8, so input speeds the
                // countdown; the check runs before the increment, so it fires once when the count
                // passes 30.
                if (GameCanvas.borderHeight == 30) {
                    // Alliance 0, set only by the escape roll, starts transition 12; otherwise the
                    // member returns to state 0 and the battle resumes.
                    if (GameCanvas.alliance == 0) {
                        Transition.progress = 0;
                        Transition.type = 12;
                    } else {
                        GameCanvas.roles[GameCanvas.activeRoles[Actor2.playerIndex]].idleTimer = 0;
                        GameCanvas.roles[GameCanvas.activeRoles[Actor2.playerIndex]].tickTimers();
                        GameCanvas.roles[GameCanvas.activeRoles[Actor2.playerIndex]].setState2((byte) 0);
                        GameCanvas.battleOver = false;
                        FightScene.setState(1);
                    }
                }
                GameCanvas.borderHeight++;
                break;

        }

    }

    /**
     * Paints the view for the current state, then the sliding banner, the effects and the
     * transition on top in that order; any exception is printed rather than passed up.
     */
    static void draw(Graphics g) {
        try {
            switch (GameCanvas.paused2) {
                // The command menu is also the backdrop for the item detail panel, which
                // drawCommandMenu adds in state 10.
                case 10: // good detail, commad reset
                case 0: // command
                    drawCommandMenu(g);
                    break;

                case 7: // WAITING
                case 1: {
                    // The running battle shows the field and every pooled effect unless
                    // Renderer.screenHidden is set.
                    if (!Renderer.screenHidden) {
                        drawFightScreen(g);
                        Graphics gr = g;
                        for (int i = 0; i < effectPool.length; i++) {
                            effectPool[i].paint(gr);
                        }
                    }

                }
                break;

                case 3: // select
                case 11: { // spell detail
                    Graphics gr = g;
                    {// clear screen
                        // The skill list screen replaces the field with a dark red fill and a
                        // black strip for the selected skill's name and values.
                        g.setClip(0, 0, 128, 160);
                        gr.setColor(0x430000);
                        gr.fillRect(0, 0, 128, 160);
                    }
                    gr.setColor(0x430000);
                    gr.setColor(0);
                    gr.fillRect(0, 65, 128, 25);
                    g.setClip(0, 0, 128, 160);
                    gr.setColor(0xffff);
                    // Skill rows in GameCanvas.texts step by 6 per member (18, 24, 30) while
                    // GameCanvas.currentValues steps by 3 (0, 3, 6); member 1 with skill 2 reads
                    // texts[26] and currentValues[5].
                    switch (GameCanvas.activeRoles[Actor2.playerIndex]) {
                        case 0:
                            if (GameCanvas.roles[0].spellLevel != 0) {
                                // Name line shows the skill name with its current value over the
                                // member's defense value in brackets.
                                gr.drawString(
                                        GameCanvas.texts[18
                                                + GameCanvas.selectedIndex][0]
                                                + ""
                                                + "("
                                                + GameCanvas.currentValues[GameCanvas.selectedIndex]
                                                + "/"
                                                + GameCanvas.roles[0].defense + ")",
                                        64, 67, Graphics.TOP | Graphics.HCENTER);

                                GameCanvas.drawWrappedText(gr,
                                        GameCanvas.texts[18 + GameCanvas.selectedIndex][1],
                                        2, 95, 8, Graphics.TOP | Graphics.LEFT);
                            } else {
                                // A member with no skills sees a red notice instead of a
                                // description.
                                gr.setColor(0xff0000);
                                gr.drawString(GameCanvas.texts[36][176], 64, 95,
                                        Graphics.TOP | Graphics.HCENTER);
                            }
                            break;
                        case 1:
                            if (GameCanvas.roles[1].spellLevel != 0) {
                                gr.drawString(
                                        GameCanvas.texts[24
                                                + GameCanvas.selectedIndex][0]
                                                + ""
                                                + "("
                                                + GameCanvas.currentValues[3
                                                + GameCanvas.selectedIndex]
                                                + "/"
                                                + GameCanvas.roles[1].defense + ")",
                                        64, 67, Graphics.TOP | Graphics.HCENTER);
                                GameCanvas.drawWrappedText(gr,
                                        GameCanvas.texts[24 + GameCanvas.selectedIndex][1],
                                        2, 95, 8, Graphics.TOP | Graphics.LEFT);
                            } else {
                                gr.setColor(0xff0000);
                                gr.drawString(GameCanvas.texts[36][176], 64, 95,
                                        Graphics.TOP | Graphics.HCENTER);
                            }
                            break;
                        case 2:
                            if (GameCanvas.roles[2].spellLevel != 0) {
                                gr.drawString(
                                        GameCanvas.texts[30
                                                + GameCanvas.selectedIndex][0]
                                                + ""
                                                + "("
                                                + GameCanvas.currentValues[6
                                                + GameCanvas.selectedIndex]
                                                + "/"
                                                + GameCanvas.roles[2].defense + ")",
                                        64, 67, Graphics.TOP | Graphics.HCENTER);
                                GameCanvas.drawWrappedText(gr,
                                        GameCanvas.texts[30 + GameCanvas.selectedIndex][1],
                                        2, 95, 8, Graphics.TOP | Graphics.LEFT);
                            } else {
                                gr.setColor(0xff0000);
                                gr.drawString(GameCanvas.texts[36][176],
                                        64, 95, Graphics.TOP | Graphics.HCENTER);
                            }
                            break;
                    }
                    // blinkTimer counts 1 to 50 and then wraps to 0, changing parity every frame
                    // so the frame colour alternates each frame.
                    if (blinkTimer < 50) {
                        blinkTimer += 1;
                    }
                    if (blinkTimer >= 50) {
                        blinkTimer = 0;
                    }
                    g.setClip(0, 0, 128, 160);
                    // One row per skill of the acting member, 18 pixels apart from y 2.
                    for (int i = 0; i < GameCanvas.roles[GameCanvas.activeRoles[Actor2.playerIndex]].spellLevel; i++) {
                        gr.drawString(GameCanvas.texts[18 + GameCanvas.activeRoles[Actor2.playerIndex]
                                * 6 + i][0], 35, 2 + i * 18, 20);
                    }
                    if (GameCanvas.roles[GameCanvas.activeRoles[Actor2.playerIndex]].spellLevel != 0) {
                        // blinking selection frame
                        if (blinkTimer % 2 == 0) {
                            gr.setColor(0xff1621);
                        } else {
                            gr.setColor(0x77ff16);
                        }
                        // The frame encloses the selected row: selectedIndex 2 puts it at y 38.
                        gr.drawRect(34, 2 + GameCanvas.selectedIndex * 18, 60, 16);
                    }
                    if (GameCanvas.paused2 == 11) { // skill detail
                        g.setClip(0, 0, 128, 160);
                        // In state 11 a panel near the bottom adds the spell detail text over the
                        // list.
                        GameCanvas.drawPanel(g, -3, 128, 128, 22);
                        g.setColor(0xffff);
                        g.drawString(GameCanvas.texts[36][177], 64, 135,
                                Graphics.TOP | Graphics.HCENTER);
                    }
                }
                break;

                case 4: // select unit
                {
                    Graphics gr = g;
                    int step = 0;
                    try {
                        drawBackground(g);// draw background
                        drawTopBar(g);
                        step = 1;
                        // An arrow icon marks the current target, placed left of the slot by its
                        // width and above it by half its height plus 5, corrected for the camera
                        // offset.
                        Renderer.drawIconImage(gr, GameCanvas.fightSlots[Renderer.targetIndex].posX
                                        - GameCanvas.fightSlots[Renderer.targetIndex].width
                                        - Renderer.offsetX,
                                GameCanvas.fightSlots[Renderer.targetIndex].posY
                                        - (GameCanvas.fightSlots[Renderer.targetIndex].height >> 1) - 5 - Renderer.offsetY,
                                16, 16, 0, Renderer.icons[1]); // sanjiao
                    } catch (Exception
                            e) {
                        // step shows whether the failure came before or after the background was
                        // drawn, next to the target index.
                        System.out.println(" drawSelectEnemy er : " + e + "  bug :" + step
                                + " Tools.positionValue :" + Renderer.targetIndex);
                    }
                }
                break;

                case 5: // goods
                {
                    Graphics gr = g;
                    int step = 0;
                    try {
                        // The command menu is drawn first and then covered by a full-screen fill,
                        // so only the bag list is seen.
                        drawCommandMenu(g);
                        g.setClip(0, 0, 128, 160);
                        gr.setColor(0x430000);
                        gr.fillRect(0, 0, 128, 160);
                        step = 1;
                        if (Renderer.bagResource != null) {
                            if (PlayerActor.typeCount1 > 0) {
                                step = 2;
                                // The bag is drawn only when the bag resources exist and it holds
                                // at least one item; scrollOffset gives the highlighted row and
                                // tick the item.
                                drawFightBag(gr, true, GameCanvas.scrollOffset, GameCanvas.tick,
                                        GameCanvas.equipItems, PlayerActor.slotItems, PlayerActor.typeCount1);
                            }
                        }
                    } catch (Exception
                            e) {
                        System.out.println(" drawFightGoods er : " + e + " bug :" + step);
                    }
                }
                break;

                case 12: {
                    drawActiveUnit(g);
                }
                break;

                case 6: {
                    // The result screen draws the field underneath and the sliding result panel on
                    // top.
                    drawFightScreen(g); // Draw battle scene background
                    drawResult(g); // Render battle rewards and results

                }
                break;

                case 8: {
                    Graphics gc = g;
                    g.setClip(0, 0, 128, 160);
                    // The escape banner picks its text by alliance: 0 shows texts[36][187], any
                    // other value texts[36][188].
                    GameCanvas.drawPanel(gc, -3, 96, 150, 26);
                    if (GameCanvas.alliance == 0) {
                        gc.drawString(GameCanvas.texts[36][187], 64, 103,
                                Graphics.TOP | Graphics.HCENTER);
                    } else {
                        gc.drawString(GameCanvas.texts[36][188], 64, 103,
                                Graphics.TOP | Graphics.HCENTER);
                    }
                }
                break;
                case 9:
                {
                    // States 9 and 12 both show the field with the selector beside the receiving
                    // member.
                    drawActiveUnit(g);
                }
                break;
            }

            Graphics gr = g;

            // sliding message text
            if (message_state != -1) {
                // Each frame the banner slides 20 pixels left while its x is above 10: 128, 108,
                // 88, 68, 48, 28, 8. It then rests and counts ticks, and is cleared after 16
                // resting frames.
                if (messageX > 10) {
                    messageX -= 20;
                } else {
                    messageTicks++;
                }
                switch (messageType) {
                    case 0:
                        gr.setColor(0xffff);
                        g.setClip(0, 0, 128, 160);
                        if (winCounter == 0) {
                            gr.drawString(
                                    GameCanvas.texts[36][16 + FightScene.message_state]
                                            + GameCanvas.texts[36][189],
                                    messageX, 40, Graphics.TOP | Graphics.LEFT);
                        } else {
                            gr.drawString(
                                    GameCanvas.texts[36][16 + FightScene.message_state]
                                            + GameCanvas.texts[36][190],
                                    messageX, 40, Graphics.TOP | Graphics.LEFT);
                        }
                        if (messageTicks > 15) {
                            messageTicks = 0;
                            messageType = -1;
                            message_state = -1;
                            winCounter = 0;
                            messageX = 128;
                        }
                        break;
                }
            }
            // Effects and the transition are painted last in every state so they cover the scene.
            GameCanvas.drawEffects(g);
            Transition.draw(g);
        } catch (
                Exception e) {
            System.out.println(" drawGameFight er : " + e);
        }
    }

    // goods
    private static void drawFightBag(
            Graphics g,
            boolean isbattle,
            int index,
            int percentHp,
            Item[] goods,
            byte[] bag,
            int listCount) {
        // step records how far drawing got, for the error log.
        int step = 0;
        try {
            // The highlight corner follows the on-screen row: index 3 puts it at y 59.
            GameCanvas.drawCorner(g, 15, 5 + index * 18);
            // With fewer than four items the list is drawn from the start of the bag, otherwise
            // from tick minus the highlighted row.
            if (listCount < 4) {
                for (int i = 0; i < listCount; i++) {
                    g.setClip(0, 0, 128, 160);
                    step = 1;
                    GameCanvas.drawOutlinedText(g,
                            GameCanvas.texts[0][goods[bag[i]].getX()]
                                    + "    " + goods[bag[i]].stock,
                            22, i * 18 + 2, 0xc8c098, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                step = 2;
                for (int i = 0; i < 4; i++) {
                    g.setClip(0, 0, 128, 160);
                    step = 3;
                    // With tick 5 and the highlight on row 3 the first visible item is bag[2], so
                    // rows show bag[2] to bag[5] and the selected item stays under the highlight.
                    GameCanvas.drawOutlinedText(g,
                            GameCanvas.texts[0][goods[bag[percentHp - index + i]].getX()]
                                    + "    " + goods[bag[percentHp - index + i]].stock,
                            22, i * 18 + 2, 0xc8c098, Graphics.TOP | Graphics.LEFT);
                }
            }
            step = 5;
            // The selected item's description is wrapped at y 120, below the list.
            GameCanvas.drawWrappedText(g,
                    GameCanvas.texts[9][goods[bag[percentHp]].getX()],
                    2, 120, 9, Graphics.TOP | Graphics.LEFT);
        } catch (Exception
                e) {
            System.out.println(" drawFightbag er : " + e + " bug :" + step + " count :" + listCount
                    + " point : " + percentHp);
        }
    }

    /**
     * Draws the field with a selector to the right of the receiving member
     * (Renderer.activeActorIndex), corrected for the camera offset.
     */
    private static void drawActiveUnit(Graphics g) {
        drawBackground(g);// draw background
        drawTopBar(g);
        // draw selectUnit
        Actor selectedUnit = GameCanvas.roles[GameCanvas.activeRoles[Renderer.activeActorIndex]];
        Renderer.drawSelectorAt(g, selectedUnit.posX + selectedUnit.width + 8 - Renderer.offsetX,
                selectedUnit.posY - selectedUnit.height - Renderer.offsetY);
    }

    // command
    private static void drawCommandMenu(Graphics g) {

        // The six command boxes are 20 pixels apart starting at y 34; the selected one is filled
        // light blue and the rest dark blue.
        drawBackground(g);// draw background
        drawTopBar(g);

        g.setColor(0);
        g.fillRect(0, 24, 128, 30);
        g.setClip(0, 0, 128, 160);

        for (int i = 0; i < 6; i++) {
            if (Renderer.fightMenuIndex == i) {
                g.setColor(0xd8b040);
                g.drawRect(41, 34 + i * 20, 44, 19);
                g.setColor(0x55cdf8);
                g.fillRect(42, 35 + i * 20, 43, 18);
            } else {
                g.setColor(0xd8b040);
                g.drawRect(41, 34 + i * 20, 44, 19);
                g.setColor(0x103050);
                g.fillRect(42, 35 + i * 20, 43, 18);
            }
        }
        g.setClip(0, 0, 128, 160);
        for (int i = 0; i < 6; i++) {
            // The special's label at y 78 matches the other labels' 38 + i * 20 for i 2; it is
            // grey unless the acting member is at full charge.
            if (i == 2) {// crisi
                if (GameCanvas.roles[GameCanvas.activeRoles[Actor2.playerIndex]].cooldown == GameCanvas.roles[GameCanvas.activeRoles[Actor2.playerIndex]].maxCooldown) {
                    g.setColor(0xffffff);
                    g.drawString(GameCanvas.texts[36][121], 64, 78,
                            Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.setColor(0xa7a5a1);
                }
                g.drawString(GameCanvas.texts[36][121], 64, 78,
                        Graphics.TOP | Graphics.HCENTER);
            } else {
                g.setColor(0xffffff);
                g.drawString(GameCanvas.texts[36][i + 119], 64, 38 + i * 20,
                        Graphics.TOP | Graphics.HCENTER);
            }
        }
        // The selector is drawn only in states that reuse this menu as a backdrop (5 and 10),
        // shifted 20 pixels left of where drawActiveUnit places it.
        Actor selectedUnit = GameCanvas.roles[GameCanvas.activeRoles[Actor2.playerIndex]];
        if (GameCanvas.paused2 != 3 && GameCanvas.paused2 != 0) {
            Renderer.drawSelectorAt(g, selectedUnit.posX + selectedUnit.width + 8 - Renderer.offsetX - 20,
                    selectedUnit.posY - selectedUnit.height - Renderer.offsetY);
        }
        if (GameCanvas.paused2 == 10) {// good detail
            g.setClip(0, 0, 128, 160);
            GameCanvas.drawPanel(g, -3, 96, 130, 26);
            g.drawString(GameCanvas.texts[36][178], 64, 108,
                    Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * The shared base of every battle view: the field with its units and status bars, then the top
     * turn bar.
     */
    private static void drawFightScreen(Graphics g) {
        drawBackground(g);// draw background
        drawTopBar(g);
    }

    /**
     * Draws the top turn bar, where party icons move right from x 0 with their idle timers and
     * enemy icons move left from the right edge, stopping at the centre box.
     */
    private static void drawTopBar(Graphics g) {
        g.setClip(0, 0, 128, 160);
        g.setColor(0x400000);
        g.fillRect(0, 1, 128, 30);

        g.setColor(0xd4c89e);
        g.drawLine(0, 0, 128, 0);
        g.drawLine(0, 31, 128, 31);
        g.drawLine(0, 15, 128, 15);

        g.setColor(0xe8003e);
        g.fillRect(61, 6, 21, 18);
        g.setColor(0xd4c89e);
        g.drawRect(60, 5, 22, 19);

        g.drawString("\u51b3", 71, 8, Graphics.TOP | Graphics.HCENTER);

        // Icons are hidden on the result screen and in the waiting state.
        if (GameCanvas.paused2 != 6 && GameCanvas.paused2 != 7) {
            for (int i = 0; i < GameCanvas.loadFlag; i++) {
                if (GameCanvas.fightSlots[i].isActive()) {
                    // While picking a target, the slot at the menu index in Renderer.targetSlots
                    // gets a flickering marker above its icon.
                    if (GameCanvas.paused2 == 4 && i == Renderer.targetSlots[Renderer.fightMenuIndex]) {
                        if (GameCanvas.fightSlots[i].idleTimer >= 51) {
                            drawTurnMarker(g, 65);
                        } else {
                            drawTurnMarker(g, 128 - GameCanvas.fightSlots[i].idleTimer);
                        }
                    }
                    // An enemy icon sits at 128 - idleTimer - 3, so idleTimer 20 gives x 105; from
                    // 51 on it is held at 63 beside the centre box.
                    if (GameCanvas.fightSlots[i].idleTimer >= 51) {
                        BattleActor.drawIcon(g, 63, 9, GameCanvas.fightSlots[i].waitTicks, Renderer.icons[0]);
                    } else {
                        BattleActor.drawIcon(g, 128 - GameCanvas.fightSlots[i].idleTimer - 3, 9,
                                GameCanvas.fightSlots[i].waitTicks, Renderer.icons[0]);
                    }
                }
            }

            // Members with variant 7 have no icon; the rest sit at x equal to their idle timer and
            // are held at 63 from 40 on.
            for (int i = 0; i < GameCanvas.roles.length; i++) {
                if (GameCanvas.roles[i].isActive() && GameCanvas.roles[i].variant != 7) {
                    if (GameCanvas.roles[i].idleTimer >= 40) {
                        BattleActor.drawIcon(g, 63, 9, GameCanvas.roles[i].waitTicks, Renderer.icons[0]);
                    } else {
                        BattleActor.drawIcon(g, GameCanvas.roles[i].idleTimer, 9, GameCanvas.roles[i].waitTicks, Renderer.icons[0]);
                    }
                }
            }
        }
    }

    /**
     * The marker's colour is drawn at random each frame, so it flickers; it is a downward triangle
     * 10 pixels wide from y 1 to y 8 starting at x.
     */
    private static void drawTurnMarker(Graphics g, int x) {
        g.setColor(Renderer.randomRange(100, 200),
                Renderer.randomRange(50, 150), Renderer.randomRange(200, 250));
        g.setClip(0, 0, 128, 160);
        g.fillTriangle(x, 1, x + 10, 1, x + 5, 8);
    }

    // draw fight background
    private static void drawBackground(Graphics g) {
        // a records progress for the error log: 0 until the units are drawn, 4 after.
        int a = 0;
        try {
            g.setColor(0x000000);
            g.fillRect(0, 0, 128, 160);
            if (!usesTiles) {
                g.setClip(0, 0, 128, 160);
                int backgroundType = Renderer.backgroundType;
                Graphics gr = g;
                // Six tiles 32 pixels apart (x 0 to 160) at y 32, drawn only for background types
                // 1 to 5; even tiles use drawImage and odd ones Renderer.drawImageRegion with its
                // flag set.
                for (int i = 0; i < 6; i++) {
                    gr.setClip(0, 0, 128, 160);
                    switch (backgroundType) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            if (i % 2 == 0) {
                                gr.drawImage(Renderer.backgroundImage, i << 5, 32,
                                        Graphics.TOP | Graphics.LEFT);
                            } else {
                                Renderer.drawImageRegion(gr, 0, 0, Renderer.backgroundImage.getWidth(),
                                        Renderer.backgroundImage.getHeight(), i << 5, 32,
                                        1, Renderer.backgroundImage, true);
                            }
                            break;
                    }
                }

            } else {
                if (whiteFlash) {
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, 128, 160);
                }
            }
            g.setClip(0, 0, 128, 160);
            // sort draw order
            Graphics gr = g;
            // w counts entries added to the shared draw-order table; party members are tagged 1
            // and enemies 2, each keyed by its posY for sortDrawOrder.
            int w = 0;
            for (int i = 0; i < GameCanvas.roles.length; i++) {
                if (GameCanvas.roles[i].isActive()) {
                    GameCanvas.setDrawOrderEntry(w, 1, i, GameCanvas.roles[i].posY);
                    w++;
                }
            }

            // attack enemy
            for (int i = 0; i < GameCanvas.loadFlag; i++) {
                if (GameCanvas.fightSlots == null) {
                    System.out.println(" attack enemy null");
                } else if (GameCanvas.fightSlots[i].isActive()) {
                    GameCanvas.setDrawOrderEntry(w, 2, i, GameCanvas.fightSlots[i].posY);
                    w++;
                }
            }
            GameCanvas.sortDrawOrder(w);
            // Entries are drawn in table order by their tag, party members through
            // GameCanvas.roles and enemies through GameCanvas.fightSlots.
            for (int i = 0; i < GameCanvas.cooldown; i++) {
                switch (GameCanvas.drawOrder[i][0]) {
                    case 1:// actor
                        GameCanvas.roles[GameCanvas.drawOrder[i][1]].render(gr);
                        break;
                    case 2:// enemy
                        GameCanvas.fightSlots[GameCanvas.drawOrder[i][1]].render(gr);
                        break;
                }
            }
            a = 4;
            g.setClip(0, 0, 128, 160);
            // A portrait frame for each of the three party slots that is active, 40 pixels apart
            // from x 5.
            for (int j = 0; j < 3; j++) {
                if (GameCanvas.roles[j].isActive()) {
                    g.drawImage(Renderer.icons[2], 5 + j * 40, 125,
                            Graphics.TOP | Graphics.LEFT);
                }
            }
            // draw Status bar
            for (int i = 0; i < 3; i++) {
                // Each active member's status icon is 44 pixels apart at y 150, with icons[9]
                // replacing the member's own icon (icons[6 + i]) while guarding.
                if (GameCanvas.roles[i].isActive()) {
                    g.setClip(0, 0, 128, 160);
                    if (GameCanvas.roles[i].isGuarding()) {
                        g.setColor(0xe0d897);
                        g.drawImage(Renderer.icons[9], 10 + i * 44, 150,
                                Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawImage(Renderer.icons[(i + 6)], 10 + i * 44, 150,
                                Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
            GameCanvas.drawStatusBars(g,35, true, 148, 142);
        } catch (Exception
                e) {
            System.out.println(" draw fight backGround er : " + e + "  bug :" + a);
        }
    }

    /**
     * Draws the result panel: five frames slide up into place, then the alliance value picks the
     * page of rewards, level-ups or alliance 2 unit lines.
     */
    private static void drawResult(Graphics g) {
        try {
            g.setClip(0, 0, 128, 160);

            int xy = 10;
            Graphics gr = g;
            // Both offsets grow 10 per frame up to their caps. With a 30-pixel icon the caps are
            // 98 and 108, so row i sits at 130 - 98 + i * (130 - 108) = 32 + 22i; on the first
            // frame (both 10) rows are 120 pixels apart and slide together.
            FightScene.textScroll += xy;
            FightScene.rowScroll += xy;
            if (FightScene.textScroll > 160 - Renderer.icons[2].getWidth() - 32) {
                FightScene.textScroll = 160 - Renderer.icons[2].getWidth() - 32;
            }

            if (FightScene.rowScroll > 160 - Renderer.icons[2].getWidth() - 22) {
                FightScene.rowScroll =
                        160 - Renderer.icons[2].getWidth() - 22;
            }

            for (int i = 0; i < 5; i++) {
                gr.setColor(0xa87028);
                gr.drawRect(
                        0,
                        160 - Renderer.icons[2].getWidth() - FightScene.textScroll
                                + i
                                * (160 - Renderer.icons[2].getWidth() - FightScene.rowScroll),
                        240, 22);
                gr.setColor(0);
                gr.fillRect(
                        1,
                        160 - Renderer.icons[2].getWidth() - FightScene.textScroll
                                + i
                                * (160 - Renderer.icons[2].getWidth() - FightScene.rowScroll) + (1), 239, 21);
            }

            if (GameCanvas.borderHeight > 2) {
                g.setColor(0xfff6);
            } else {
                g.setColor(0xffe900);
            }
            g.setClip(0, 0, 128, 160);
            g.setColor(0x400000);
            g.fillRect(0, 1, 240, 30);
            g.setColor(0xd4c89e);
            g.drawLine(0, 0, 240, 0);
            g.drawLine(0, 31, 240, 31);
            g.setClip(0, 0, 128, 160);
            g.drawString(GameCanvas.texts[36][179], 64, 5, Graphics.TOP | Graphics.HCENTER);
        } catch (Exception
                e) {
            System.out.println("drawFightWin : " + e);
        }

        // While gameOver is set, lines appear one after another as timer passes 6, 12 and 18; once
        // handleKey clears gameOver all show at once.
        if (GameCanvas.alliance == 0) {
            if (FightScene.timer > 6 || !GameCanvas.gameOver) {
                g.drawString(GameCanvas.texts[36][180], 1, 36, 20);
                // One label per party member, in role order; member 0 is drawn top right and
                // members 1 and 2 side by side below.
                String[] speedlabel = {
                        "\u884c:", "\u6cea:", "\u71d5:"
                };
                for (int i = 0; i < 3; i++) {
                    if (GameCanvas.roles[i].isActive() && !GameCanvas.roles[i].isDead()) {
                        if (i == 0) {
                            g.drawString(speedlabel[i] + GameCanvas.roles[i].getHitStreak(), 70, 36, 20);
                        } else {
                            g.drawString(speedlabel[i] + GameCanvas.roles[i].getHitStreak(), 15 + (i - 1) * 60,
                                    55, 20);
                        }
                    }

                }
            }
            if (FightScene.timer > 12 || !GameCanvas.gameOver) {
                g.drawString(GameCanvas.texts[36][181], 1, 80, 20);
                g.drawString("" + Renderer.rewardAmount, 70, 80, 20);
            }
            if (FightScene.timer > 18 || !GameCanvas.gameOver) {
                if (FightScene.row != -1) {
                    g.drawString(GameCanvas.texts[36][183], 35, 100, 20);
                    // Column 27 shows a fixed text instead of a table reward; other columns go
                    // through the quest table into QuestTracker.actionTable.
                    if (FightScene.column == 27) {
                        g.drawString(GameCanvas.texts[36][184], 84, 100, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        if (QuestTracker.actionTable[FightScene.quest[FightScene.row][FightScene.column]][0] > 0) {
                            // The action entry gives the text table in element 2, the text index
                            // in element 3 and the amount shown after the plus sign in element 1;
                            // only entries with a positive element 0 are shown.
                            g.drawString(
                                    GameCanvas.texts[QuestTracker.actionTable[FightScene.quest[FightScene.row][FightScene.column]][2]][QuestTracker.actionTable[FightScene.quest[FightScene.row][FightScene.column]][3]]
                                            + "+" + QuestTracker.actionTable[FightScene.quest[FightScene.row][FightScene.column]][1],
                                    64, 123, Graphics.TOP | Graphics.HCENTER);
                        }
                    }
                }
            }
        } else if (GameCanvas.alliance == 1) {
            // Each member whose level exceeds its stored last level gets a line with its new
            // level.
            if (GameCanvas.roles[0].lastLevel < GameCanvas.roles[0].level && GameCanvas.roles[0].isActive()) {
                g.drawString(
                        GameCanvas.texts[36][16] + GameCanvas.roles[0].level + GameCanvas.texts[36][185],
                        99, 34, Graphics.TOP | Graphics.HCENTER);

            }
            if (GameCanvas.roles[1].lastLevel < GameCanvas.roles[1].level && GameCanvas.roles[1].isActive()) {
                g.drawString(
                        GameCanvas.texts[36][17] + GameCanvas.roles[1].level + GameCanvas.texts[36][185],
                        99, 58, Graphics.TOP | Graphics.HCENTER);

            }
            if (GameCanvas.roles[2].lastLevel < GameCanvas.roles[2].level && GameCanvas.roles[2].isActive()) {
                g.drawString(
                        GameCanvas.texts[36][18] + GameCanvas.roles[2].level + GameCanvas.texts[36][185],
                        99, 77, Graphics.TOP | Graphics.HCENTER);

            }

        } else if (GameCanvas.alliance == 2) {
            // Each active member with canEvolve gets its name and the name of its highest skill,
            // taken from its text block (18, 24 or 30) at spellLevel minus one.
            if (GameCanvas.roles[0].canEvolve && GameCanvas.roles[0].isActive()) {
                g.drawString(GameCanvas.texts[36][16], 20, 33, 20);
                g.drawString(
                        GameCanvas.texts[36][186]
                                + GameCanvas.texts[18 + GameCanvas.roles[0].spellLevel - 1][0],
                        99, 34, Graphics.TOP | Graphics.HCENTER);

            }
            if (GameCanvas.roles[1].canEvolve && GameCanvas.roles[1].isActive()) {
                g.drawString(GameCanvas.texts[36][17], 20, 57, 20);
                g.drawString(
                        GameCanvas.texts[36][186]
                                + GameCanvas.texts[24 + GameCanvas.roles[1].spellLevel - 1][0],
                        99, 58, Graphics.TOP | Graphics.HCENTER);

            }
            if (GameCanvas.roles[2].canEvolve && GameCanvas.roles[2].isActive()) {
                g.drawString(GameCanvas.texts[36][18], 20, 76, 20);
                g.drawString(
                        GameCanvas.texts[36][186]
                                + GameCanvas.texts[30 + GameCanvas.roles[2].spellLevel - 1][0],
                        99, 77, Graphics.TOP | Graphics.HCENTER);

            }
        }

    }

    /**
     * Starts the banner off the right edge with no resting time; cartoon_id picks its text, and
     * result is not read here.
     */
    static void showMessage(int result, int cartoon_id) {
        FightScene.messageType = 0;
        FightScene.message_state = cartoon_id;
        FightScene.messageTicks = 0;
        FightScene.messageX = 128;
    }

    // update state of fight

    static void update() {
        // Advances the battle one frame for the current state; Transition.progress is raised by 2
        // after every call whatever the state.
        switch (GameCanvas.paused2) {
            case 0:
                updateUnits();
                break;
            case 1:
            {
                // The battle is held still while any transition is running.
                if (Transition.type == 0) {

                    int step = 0;
                    try {
                        step = 1;
                        for (int i = 0; i < effectPool.length; i++) {
                            effectPool[i].update();
                        }
                        // Every active member is ticked each frame. A member in variant 0, 21 or 5
                        // that passes canAct(37) while enemies remain opens the command menu; the
                        // loop does not stop there, so the last such member in the loop becomes
                        // Actor2.playerIndex.
                        for (int i = 0; i < GameCanvas.activeRoles.length; i++) {
                            if (GameCanvas.roles[GameCanvas.activeRoles[i]].isActive()) {
                                // player
                                if (GameCanvas.roles[GameCanvas.activeRoles[i]].variant == 0 || GameCanvas.roles[GameCanvas.activeRoles[i]].variant == 21 || GameCanvas.roles[GameCanvas.activeRoles[i]].variant == 5) {
                                    // When turnCount equals loadFlag no member is offered a turn,
                                    // since no enemy remains.
                                    if (BattleActor.turnCount != GameCanvas.loadFlag) {
                                        if (GameCanvas.roles[GameCanvas.activeRoles[i]].canAct(37)) {
                                            // The frame is set to the member's last frame before
                                            // control passes to the menu.
                                            GameCanvas.roles[GameCanvas.activeRoles[i]].frameIndex
                                                    = GameCanvas.roles[GameCanvas.activeRoles[i]].getLastFrame();
                                            step = 2;
                                            GameCanvas.battleOver = true;
                                            Actor2.playerIndex = i;
                                            step = 3;
                                            GameCanvas.resetCounter();
                                            step = 4;
                                            FightScene.setState(0);
                                        }
                                    }
                                }
                                step = 5;
                                GameCanvas.roles[GameCanvas.activeRoles[i]].tick2();
                            }
                        }

                        // Results start only once the acting member is back in variant 0, so its
                        // action finishes before the screen changes.
                        if (BattleActor.turnCount == GameCanvas.loadFlag) {// all enemies are dead
                            if (GameCanvas.roles[GameCanvas.activeRoles[Actor2.playerIndex]].variant == 0) {
                                step = 6;
                                GameCanvas.gameOver = true;
                                step = 7;
                                FightScene.setState(6);
                            }
                        }
                        // Enemy slots are updated with their own index, after the party.
                        for (int i = 0; i < GameCanvas.loadFlag; i++) {
                            if (GameCanvas.fightSlots[i].isActive()) {
                                step = 8;
                                GameCanvas.fightSlots[i].updateState(i);
                            }
                        }
                        step = 0;
                        // step is set to 0 before the last call, so a failure inside
                        // GameCanvas.updateScroll is logged as 0.
                        GameCanvas.updateScroll();
                    } catch (Exception
                            e) {
                        System.out.println(" updateGameFight er : " + e + "  bug ===" + step);
                    }
                }
            }
            break;
            case 4:
            case 9:
            case 12:
                // Menus and target pickers keep every unit animating while the battle waits for
                // input.
                updateUnits();
                break;

            case 6:
                // On the result screen units keep animating while timer counts frames.
                for (int i = 0; i < GameCanvas.roles.length; i++) {
                    if (GameCanvas.roles[i].isActive()) {
                        GameCanvas.roles[i].tick2();
                    }
                }
                // At frame 80 a level-up moves the rewards page to level-ups; with no level-up the
                // leaving transition starts if none is running.
                if (++FightScene.timer == 80) {
                    if (GameCanvas.roles[0].level > GameCanvas.roles[0].lastLevel || GameCanvas.roles[1].level > GameCanvas.roles[1].lastLevel
                            || GameCanvas.roles[2].level > GameCanvas.roles[2].lastLevel) {
                        if (GameCanvas.alliance == 0) {
                            GameCanvas.alliance = 1;
                        }
                    } else if (Transition.type == 0) {
                        FightScene.resultActive = false;
                        Transition.type = 8;
                        Transition.progress = 0;
                        GameCanvas.borderHeight = 0;
                    }
                }

                // On the alliance 2 page the screen leaves by itself at frame 170.
                if (GameCanvas.alliance == 2) {
                    if (FightScene.resultActive && FightScene.timer == 170) {
                        if (Transition.type == 0) {
                            FightScene.resultActive = false;
                            Transition.type = 8;
                            Transition.progress = 0;
                            GameCanvas.borderHeight = 0;
                        }
                    }

                } else {
                    // Otherwise at frame 130 the screen moves to alliance 2 when
                    // GameCanvas.anyUnitFlagged, or else leaves if no transition is running.
                    if (FightScene.resultActive && FightScene.timer == 130) {
                        if (GameCanvas.anyUnitFlagged()) {
                            if (GameCanvas.alliance != 2) {
                                GameCanvas.alliance = 2;
                            }
                        } else if (Transition.type == 0) {
                            FightScene.resultActive = false;
                            Transition.type = 8;
                            Transition.progress = 0;
                            GameCanvas.borderHeight = 0;
                        }
                    }
                }

                break;

            case 8:
            {
                // The same countdown as handleKey's state 8, so each frame here also raises
                // borderHeight toward 30.
                if (GameCanvas.borderHeight == 30) {
                    if (GameCanvas.alliance == 0) {
                        Transition.progress = 0;
                        Transition.type = 12;
                    } else {
                        GameCanvas.roles[GameCanvas.activeRoles[Actor2.playerIndex]].idleTimer = 0;
                        GameCanvas.roles[GameCanvas.activeRoles[Actor2.playerIndex]].tickTimers();
                        GameCanvas.roles[GameCanvas.activeRoles[Actor2.playerIndex]].setState2((byte) 0);
                        GameCanvas.battleOver = false;
                        FightScene.setState(1);
                    }
                }
                GameCanvas.borderHeight++;
            }
            break;

        }
        Transition.progress += 2;
    }

    /**
     * Ticks every active party member and updates every active enemy slot, without offering turns
     * or checking for victory.
     */
    private static void updateUnits() {
        for (int i = 0; i < GameCanvas.roles.length; i++) {
            if (GameCanvas.roles[i].isActive()) {
                GameCanvas.roles[i].tick2();
            }
        }
        for (int i = 0; i < GameCanvas.loadFlag; i++) {
            if (GameCanvas.fightSlots[i].isActive()) {
                GameCanvas.fightSlots[i].updateState(i);
            }
        }

    }

    // idle effect
    static int findFreeEffect() {
        // Returns the first effect slot whose effect is not active, or -1 when all five are in
        // use, so callers must check for -1 before indexing.
        for (int i = 0; i < effectPool.length; i++) {
            if (!effectPool[i].isActive()) {
                return i;
            }
        }
        return -1;
    }

}
