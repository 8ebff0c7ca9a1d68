/*
 * Runs the battle screen as a set of phases kept in GameCanvas.statusCode: handleKey applies one
 * key to the current phase, update advances one tick, and drawScreen paints the matching view, all
 * through the shared gameState that setGameState must supply first. Phase 1 is the running
 * timeline, where heroes and enemies charge up. When a hero's charge is ready, update opens the
 * command menu (phase 0), which leads to target choice (4), the skill grid (3), the item list (5),
 * hero choice (9 and 12) or the fade of phase 8. Once BattleUnit.battleCount reaches partyCount,
 * winFight grants the rewards and phase 6 pages through the results on a frame timeline until
 * transition 8 starts. The class also owns the scenery scrolling, an edge curtain, a translucent
 * overlay, five effect slots and a sliding float text, all kept in static fields.
 */
package rpg;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Combat implements GameFlags {
   /**
    * Shared game instance that every method here dereferences; setGameState must run before any
    * key, tick or paint reaches this class.
    */
   static GameCanvas gameState;

   static int spareCounter = 0;
   /**
    * Row (selectedCard) and column (selectedSkill) of skillTable picked by winFight;
    * drawFightResult reads both, and selectedCard -1 hides the drop line.
    */
   static byte selectedSkill;
   static int selectedCard;
   /**
    * Ticks since winFight, advanced by checkFightEnd in phase 6; it paces the result lines at 6,
    * 12 and 18 and the automatic page changes and close at 80, 130 and 170.
    */
   static int frameCounter;
   /**
    * When set, the result page shows a fixed line in place of the drop.
    */
   static boolean finalRound;
   /**
    * Set by winFight and cleared when the closing transition 8 starts, so the 130 and 170 checks
    * and the confirm key start that transition at most once per win.
    */
   static boolean fightPending;
   /**
    * Set through setScreenFlags; when true, drawFightBackground skips the scenery and leaves the
    * screen black, or white if invertWhite is also set.
    */
   private static boolean hideBackground;
   private static boolean invertWhite;
   /**
    * Five effect slots that are drawn and updated on every call without a null check, so each
    * entry must hold a Bullet; findFreeEffectSlot treats an invisible one as free.
    */
   static Bullet[] effects = new Bullet[5];
   /**
    * Picks which of two suffixes the type 0 float text shows; drawFloatText puts it back to 0 when
    * the text expires.
    */
   static int effectVariant;
   /**
    * ARGB buffer from createOverlay whose row length is the width it was built with; null means
    * drawOverlay paints nothing.
    */
   static int[] overlayPixels;
   /**
    * Horizontal offset of the sky layers in the cartoonIndex 34 scene, cycled from 0 down to -240
    * by updateBackground.
    */
   static int backX = 0;

   /**
    * Scroll position of the moving background layer; the range it cycles through depends on the
    * scene, as set in updateBackground.
    */
   static int scrollOffset = 240;
   /**
    * Frame counter of the animated backgrounds: it cycles 0 to 11 for type 3 and 0 to 12 for type
    * 5.
    */
   static int animFrame = 0;
   /**
    * Gradient strip built by the first drawCurtain call and reused afterwards.
    */
   private static Image curtainImage = null;
   /**
    * Counts down from 20 while the curtain runs; it positions the four edge strips and is reset to
    * curtainWidth when it reaches 0.
    */
   private static int curtainY = 20;
   /**
    * Strip width in pixels; drawCurtain's pixel buffer uses a fixed row stride of 20, so the two
    * must agree.
    */
   private static int curtainWidth = 20;
   /**
    * Starts the curtain when set; drawCurtain clears it once curtainY reaches 0.
    */
   static boolean curtainActive = false;
   /**
    * Per-paint counter of drawItemMenu that wraps before 50; its parity picks the skill cursor
    * frame.
    */
   static int blinkTimer = 0;
   /**
    * Float text state: floatX is its x position, floatFrame counts the paints it has been held
    * still, floatType selects the style and floatIndex the hero name, with -1 meaning no text is
    * showing.
    */
   static int floatX;
    static int floatFrame;
    /**
     * Offsets grown by scrollBackground on each call, each clamped at its own limit.
     */
    static int scrollY = 0;
    static int scrollX = 0;
    static int floatType;
    static int floatIndex = -1;

    /**
     * Stores the shared instance all other methods read; call it once before the class is used.
     */
    static final void setGameState(GameCanvas m) {
      gameState = m;
   }

   public Combat() {
      setGameState(gameState);
   }

   /**
    * bg hides the scenery in drawFightBackground; wb then fills the screen white instead of
    * leaving it black. Both stay in force until the next call.
    */
   static void setScreenFlags(boolean bg, boolean wb) {
      hideBackground = bg;
      invertWhite = wb;
   }

    /**
     * Changes the battle phase and keeps GameData's menu mode in step with it; the few direct
     * writes to statusCode in handleKey skip the second step.
     */
    public static void setPhase(int mode) {
        GameCanvas.statusCode = mode;
        GameData.setMenuMode(mode);
    }

    // Reward row in TaskTable.taskDefs, indexed by [selectedCard][selectedSkill]
    static byte[][] skillTable = new byte[][]{{0, 1, 6, 0, 1, 6, 6, 1, 1, 1, 1, 6, 25, 25, 25, 25, 25}, {2, 3, 6, 2, 6, 2, 2, 2, 3, 6, 6, 6, 28, 28, 28, 28, 28}, {4, 6, 5, 6, 5, 6, 5, 6, 4, 5, 6, 5, 26, 26, 26, 26, 26}};

    /**
     * Applies one key to the current phase. Keys 16 and 4096 share every confirm branch, and 8192
     * returns to the menu the phase was entered from. Any exception is swallowed, so steps taken
     * before it stay applied and the rest of that branch is skipped without a report.
     */
    static void handleKey(int key) {
        try {
            switch (GameCanvas.statusCode) {
                case 0:
                    switch (key) {
                        case 1:
                            GameData.navigate(0, 5);
                            break;
                        case 2:
                            GameData.navigateBack(5, 0);
                            break;
                        case 16:
                        case 4096:
                            // The acting hero's stepCount, when not -1 and still listed by
                            // isUnitListed, becomes the preselected target; otherwise the first
                            // entry of rowPositions is used.
                            int lv = gameState.heroes[gameState.activePlayers[Monster.monsterIndex]].stepCount;
                            switch (GameData.cursor) {
                                // Choice 0 goes straight to target selection with no skill, marked
                                // by skillIndex -1.
                                case 0:
                                    BattleUnit.autoMode = 0;
                                    GameData.skillIndex = -1;
                                    setPhase(4);
                                    if (lv == -1) {
                                        GameData.positionValue = GameData.rowPositions[0];
                                    } else if (!gameState.isUnitListed(lv)) {
                                        GameData.positionValue = GameData.rowPositions[0];
                                    } else {
                                        GameData.positionValue = lv;
                                    }
                                    return;
                                // Choice 1 opens the skill grid at its first cell; the target
                                // preset is done here as well, so it is ready when a skill is
                                // confirmed.
                                case 1:
                                    BattleUnit.autoMode = 1;
                                    gameState.activeTab = 0;
                                    setPhase(3);
                                    if (lv == -1) {
                                        GameData.positionValue = GameData.rowPositions[0];
                                    } else if (!gameState.isUnitListed(lv)) {
                                        GameData.positionValue = GameData.rowPositions[0];
                                    } else {
                                        GameData.positionValue = lv;
                                    }
                                    return;
                                case 2:
                                    byte unitId = gameState.activePlayers[Monster.monsterIndex];
                                    // Choice 2 is allowed only when skillId equals cooldown, the
                                    // same test that draws its label bright in drawMainMenu;
                                    // otherwise the key does nothing.
                                    if (gameState.heroes[unitId].skillId == gameState.heroes[unitId].cooldown) {
                                        gameState.heroes[unitId].chargeTimer = 0;
                                        gameState.heroes[unitId].setInCombat(true);
                                        gameState.heroes[unitId].changeState((byte) 21);
                                        // Clearing actionPending and returning to phase 1 hands
                                        // control back to the timeline, with the hero continuing
                                        // in state 21.
                                        GameCanvas.actionPending = false;
                                        setPhase(1);
                                    }
                                    return;
                                // Choice 3 opens the item list.
                                case 3:
                                    setPhase(5);
                                    return;
                                case 4:
                                    // Choice 4 spends the turn: the charge restarts from 0, the
                                    // hero's timers decay and it enters state 5.
                                    byte id = gameState.activePlayers[Monster.monsterIndex];
                                    gameState.heroes[id].chargeTimer = 0;
                                    gameState.heroes[id].decayTimers();
                                    gameState.heroes[id].changeState((byte) 5);
                                    GameCanvas.actionPending = false;
                                    setPhase(1);
                                    return;
                                case 5:
                                    // Choice 5 compares randomInt(0, 6) with 3; only a match,
                                    // before stage 27 and outside cartoonIndex 2, yields
                                    // battleState 0 and makes the actor at
                                    // actorGroups[1][selectedIndex] visible. Phase 8 then counts
                                    // fadeHeight up from 0 and acts when it reaches 30.
                                    if (GameData.randomInt(0, 6) == 3 && gameState.stageIndex2 < 27 && Walker.cartoonIndex != 2) {
                                        gameState.battleState = 0;
                                        gameState.actorGroups[1][gameState.selectedIndex].setVisible(true);
                                    } else {
                                        gameState.battleState = 1;
                                    }
                                    gameState.fadeHeight = 0;
                                    setPhase(8);
                                    return;
                                default:
                                    return;
                            }
                        default:
                            return;
                    }
                case 3:
                    // Skill counts indexed by hero id. The grid has three cells per row, so keys 1
                    // and 2 move by a row (3 cells) and act only when count % 7 is above 3, that
                    // is for counts from 4 to 6, where a second row exists.
                    int[] itemCount = new int[]{gameState.heroes[0].skillLevel, gameState.heroes[1].skillLevel, gameState.heroes[2].skillLevel};
                    switch (key) {
                        case 1:
                            if (itemCount[gameState.activePlayers[Monster.monsterIndex]] != 0 && itemCount[gameState.activePlayers[Monster.monsterIndex]] % 7 > 3) {
                                if (gameState.activeTab > 2) {
                                    gameState.activeTab -= 3;
                                } else {
                                    gameState.activeTab = 0;
                                }
                            }
                            break;
                        case 2:
                            if (itemCount[gameState.activePlayers[Monster.monsterIndex]] != 0 && itemCount[gameState.activePlayers[Monster.monsterIndex]] % 7 > 3) {
                                // With 5 skills on cell 1, 5 - 1 = 4 > 3 so the cell becomes 4; on
                                // cell 2, 5 - 2 = 3, so it falls back to the last cell, 5 % 7 - 1
                                // = 4.
                                if (gameState.activeTab <= 2) {
                                    if (itemCount[gameState.activePlayers[Monster.monsterIndex]] - gameState.activeTab > 3) {
                                        gameState.activeTab += 3;
                                    } else {
                                        gameState.activeTab = itemCount[gameState.activePlayers[Monster.monsterIndex]] % 7 - 1;
                                    }
                                }
                            }
                            break;
                        case 4:
                            // Keys 4 and 8 step one cell, held between 0 and the last skill.
                            gameState.activeTab = gameState.activeTab != 0 ? --gameState.activeTab : 0;
                            break;
                        case 8:
                            gameState.activeTab = gameState.activeTab != itemCount[gameState.activePlayers[Monster.monsterIndex]] - 1 ? ++gameState.activeTab : itemCount[gameState.activePlayers[Monster.monsterIndex]] - 1;
                            break;
                        case 16:
                        case 4096:
                            // Confirm needs at least one skill: the chosen cell becomes
                            // skillIndex, the grid resets, and checkStageProgress takes over from
                            // there.
                            if (itemCount[gameState.activePlayers[Monster.monsterIndex]] != 0) {
                                GameData.skillIndex = gameState.activeTab;
                                gameState.activeTab = 0;
                                gameState.checkStageProgress();
                            }
                            break;
                        case 8192:
                            // Writes the phase directly, so GameData.setMenuMode is not called
                            // here, unlike setPhase.
                            gameState.statusCode = 0;
                            gameState.activeTab = 0;
                    }
                    return;
                case 4:
                    // Upper bound passed to stepUp and stepDown; it shrinks as
                    // BattleUnit.battleCount grows, the same count update compares with partyCount
                    // to end the fight.
                    int pointValue = gameState.partyCount - BattleUnit.battleCount - 1;
                    switch (key) {
                        case 1:
                            GameData.stepUp(pointValue, 0);
                            break;
                        case 2:
                            GameData.stepDown(pointValue, 0);
                            break;
                        case 16:
                        case 4096:
                            gameState.chooseUnitAction();
                            break;
                        case 8192:
                            setPhase(0);
                    }
                    return;
                case 5:
                    switch (key) {
                        case 1:
                            // menuCol is the highlighted row on screen (0 to 5) and scrollIndex
                            // the item index; both step down together and stop at 0.
                            GameCanvas.menuCol = GameCanvas.menuCol != 0 ? --GameCanvas.menuCol : 0;
                            GameCanvas.scrollIndex = GameCanvas.scrollIndex != 0 ? --GameCanvas.scrollIndex : 0;
                            break;
                        case 2:
                            // Key 2 moves the row down to the last visible one, capped at 5 for
                            // six or more items, and the index to the last item. Example: with 9
                            // items, seven presses give menuCol 5 and scrollIndex 7, so
                            // drawBagList shows items 2 to 7.
                            if (Enemy.weaponCount != 0) {
                                if (Enemy.weaponCount < 6) {
                                    GameCanvas.menuCol = GameCanvas.menuCol != Enemy.weaponCount - 1 ? ++GameCanvas.menuCol : Enemy.weaponCount - 1;
                                } else {
                                    GameCanvas.menuCol = GameCanvas.menuCol != 5 ? ++GameCanvas.menuCol : 5;
                                }
                                GameCanvas.scrollIndex = GameCanvas.scrollIndex != Enemy.weaponCount - 1 ? ++GameCanvas.scrollIndex : Enemy.weaponCount - 1;
                            }
                            break;
                        case 16:
                        case 4096:
                            if (Enemy.weaponCount != 0) {
                                // confirmPending records whether the chosen item has layer -1, the
                                // kind that phase 12 can use to stand up a dead hero; the hero
                                // choice there starts from the hero whose turn it is.
                                if (gameState.equipment[Enemy.ringSlots[GameCanvas.scrollIndex]].getLayer() == -1) {
                                    gameState.confirmPending = true;
                                } else {
                                    gameState.confirmPending = false;
                                }

                                GameData.activeActor = Monster.monsterIndex;
                                setPhase(12);
                            }
                            break;
                        case 8192:
                            setPhase(0);
                    }
                    return;
                case 6:
                    switch (key) {
                        case 16:
                        case 4096:
                            // Confirm shows every result line at once and, while the win is
                            // unresolved, steps the pages by hand: page 0 goes to page 1 if any
                            // hero's level2 passed its baseLevel; otherwise hasMovingUnit leads to
                            // page 2, and failing that the closing transition 8 starts when
                            // Phase.transitionType is 0.
                            gameState.skipResult = false;
                            if (fightPending) {
                                if (gameState.battleState == 0) {
                                    if (gameState.heroes[0].level2 > gameState.heroes[0].baseLevel) {
                                        gameState.battleState = 1;
                                        return;
                                    }

                                    if (gameState.heroes[1].level2 > gameState.heroes[1].baseLevel) {
                                        gameState.battleState = 1;
                                        return;
                                    }

                                    if (gameState.heroes[2].level2 > gameState.heroes[2].baseLevel) {
                                        gameState.battleState = 1;
                                        return;
                                    }
                                }

                                if (gameState.hasMovingUnit()) {
                                    gameState.battleState = 2;
                                } else if (Phase.transitionType == 0) {
                                    fightPending = false;
                                    gameState.hud.transitionProgress = 0;
                                    gameState.fadeHeight = 0;
                                    gameState.hud.transitionType = 8;
                                }
                            }
                    }
                    return;
                case 8:
                    // Same fade step as in update, so a key press in this phase also advances
                    // fadeHeight. The == 30 test acts once because fadeHeight keeps rising past
                    // it.
                    if (gameState.fadeHeight == 30) {
                        // battleState 0, from the matching roll in menu choice 5, starts
                        // transition 12; otherwise the hero's turn ends in state 0 and the
                        // timeline resumes.
                        if (gameState.battleState == 0) {
                            gameState.hud.transitionProgress = 0;
                            gameState.hud.transitionType = 12;
                        } else {
                            gameState.heroes[gameState.activePlayers[Monster.monsterIndex]].chargeTimer = 0;
                            gameState.heroes[gameState.activePlayers[Monster.monsterIndex]].decayTimers();
                            gameState.heroes[gameState.activePlayers[Monster.monsterIndex]].changeState((byte) 0);
                            GameCanvas.actionPending = false;
                            setPhase(1);
                        }
                    }

                    ++gameState.fadeHeight;
                    break;
                case 9:
                    switch (key) {
                        case 1:
                            // Keys 1 and 2 move the cursor over the spawnCount entries.
                            GameData.incCursor(0, Monster.spawnCount - 1);
                            break;
                        case 2:
                            GameData.decCursor(0, Monster.spawnCount - 1);
                            break;
                        case 16:
                        case 4096:
                            // The state depends on hero id and skillIndex: hero 0 takes 24 for
                            // skill 1 and 23 otherwise, hero 1 always 23, hero 2 takes 24 for
                            // skills 0 and 4 and 23 for skill 2; any other pair keeps the current
                            // state when phase 1 resumes.
                            int unit = gameState.activePlayers[Monster.monsterIndex];
                            if (unit == 0) {
                                if (GameData.skillIndex == 1) {
                                    gameState.heroes[unit].changeState((byte) 24);
                                } else {
                                    gameState.heroes[unit].changeState((byte) 23);
                                }
                            } else if (unit == 1) {
                                gameState.heroes[unit].changeState((byte) 23);
                            } else if (unit == 2) {
                                if (GameData.skillIndex == 0) {
                                    gameState.heroes[unit].changeState((byte) 24);
                                } else if (GameData.skillIndex == 2) {
                                    gameState.heroes[unit].changeState((byte) 23);
                                } else if (GameData.skillIndex == 4) {
                                    gameState.heroes[unit].changeState((byte) 24);
                                }
                            }

                            setPhase(1);
                            break;
                        case 8192:
                            // Back returns to the skill grid at its first cell.
                            gameState.activeTab = 0;
                            setPhase(3);
                            break;
                        default:
                    }
                    return;
                case 10:
                    // Phases 10 and 11 are message boxes over the command menu and the skill grid;
                    // any nonzero key closes them by writing the phase directly.
                    if (key != 0) {
                        gameState.statusCode = 0;
                    }
                    break;
                case 11:
                    if (key != 0) {
                        gameState.statusCode = 3;
                    }
                case 7:
                default:
                    break;
                case 12:
                    switch (key) {
                        case 1:
                            GameData.incCursor(0, Monster.spawnCount - 1);
                            break;
                        case 2:
                            GameData.decCursor(0, Monster.spawnCount - 1);
                            break;
                        case 16:
                        case 4096:
                            // The item under the list cursor; its layer selects the effect, which
                            // goes to the hero picked by activeActor, while the hero whose turn it
                            // is (monsterIndex) spends the turn.
                            EffectSlot vo = gameState.equipment[Enemy.ringSlots[GameCanvas.scrollIndex]];
                            gameState.heroes[gameState.activePlayers[GameData.activeActor]].setKnockback(-1);
                            switch (vo.getLayer()) {
                                case -1:
                                    // Layer -1 stands up a visible dead hero: its playerSlotMap
                                    // entry is refilled from tileCol and its state reset to 0. It
                                    // then gets restoreHp with a quarter of maxHp in any case;
                                    // maxHp 480 gives 480 * 25 / 100 = 120.
                                    if (gameState.heroes[gameState.activePlayers[GameData.activeActor]].isVisible() && gameState.heroes[gameState.activePlayers[GameData.activeActor]].isDead()) {
                                        gameState.playerSlotMap[gameState.activePlayers[GameData.activeActor]] = (byte) gameState.heroes[gameState.activePlayers[GameData.activeActor]].tileCol;
                                        gameState.heroes[gameState.activePlayers[GameData.activeActor]].changeState((byte) 0);
                                    }

                                    gameState.heroes[gameState.activePlayers[GameData.activeActor]].restoreHp(gameState.heroes[gameState.activePlayers[GameData.activeActor]].maxHp * 25 / 100);
                                    break;
                                case 0:
                                    // Layers 0 and 1 restore by the amount the slot holds as its
                                    // cell index, layer 2 calls healHp(100), layer 3 fills HP to
                                    // maxHp and restores defense by speed2. Any other layer
                                    // applies nothing but is still consumed.
                                    gameState.heroes[gameState.activePlayers[GameData.activeActor]].restoreHp(vo.getCellIndex());
                                    break;
                                case 1:
                                    gameState.heroes[gameState.activePlayers[GameData.activeActor]].restoreDefense(vo.getCellIndex());
                                    break;
                                case 2:
                                    gameState.heroes[gameState.activePlayers[GameData.activeActor]].healHp(100);
                                    break;
                                case 3:
                                    gameState.heroes[gameState.activePlayers[GameData.activeActor]].restoreHp(gameState.heroes[gameState.activePlayers[GameData.activeActor]].maxHp);
                                    gameState.heroes[gameState.activePlayers[GameData.activeActor]].restoreDefense(gameState.heroes[gameState.activePlayers[GameData.activeActor]].speed2);
                            }

                            // The slot at scrollIndex is consumed through Enemy.useSlot, then the
                            // acting hero's charge restarts and it enters state 10 before the
                            // timeline resumes.
                            Enemy.useSlot(gameState.equipment, Enemy.ringSlots, GameCanvas.scrollIndex, 1, 2);
                            gameState.heroes[gameState.activePlayers[Monster.monsterIndex]].chargeTimer = 0;
                            gameState.heroes[gameState.activePlayers[Monster.monsterIndex]].changeState((byte) 10);
                            setPhase(1);
                            break;
                        case 8192:
                            setPhase(5);
                    }
                    return;
                case 71:
                    gameState.inputHandler.handleReviveKey(key);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Builds a w by h block of translucent black: the mutable image is filled with opaque black,
     * read back as ARGB, and each pixel ANDed with alpha, so alpha works as a mask. Example:
     * 0x80000000 turns 0xFF000000 into 0x80000000, half-transparent black. Any earlier buffer is
     * replaced.
     */
    public static void createOverlay(int w, int h, int alpha) {
        overlayPixels = new int[w * h];
        Image img = Image.createImage(w, h);
        Graphics gg = img.getGraphics();
        gg.setColor(0);
        gg.fillRect(0, 0, w, h);
        img.getRGB(overlayPixels, 0, w, 0, 0, w, h);

        for(int i = 0; i < overlayPixels.length; ++i) {
            overlayPixels[i] = overlayPixels[i] & alpha;
        }

    }

    /**
     * w must be the width the buffer was built with, because it is used as the row length; px and
     * py place the top-left corner, and the alpha channel is honoured.
     */
    public static void drawOverlay(Graphics g, int w, int h, int px, int py) {
        if (overlayPixels != null) {
            g.drawRGB(overlayPixels, 0, w, px, py, w, h, true);
        }

    }

    /**
     * Drops the buffer and requests a collection; drawOverlay paints nothing until the next
     * createOverlay.
     */
    public static void clearOverlay() {
        overlayPixels = null;
        System.gc();
    }

    /**
     * Puts the background scroll and animation counters back to their starting values, with
     * scrollOffset at 240.
     */
    public static void resetFloatText() {
        backX = 0;
        scrollOffset = 240;
        animFrame = 0;
    }

    /**
     * Draws the five slots in order; a null slot throws, and drawScreen's catch then skips the
     * rest of that frame's painting.
     */
    static void drawEffects(Graphics g) {
        for(int i = 0; i < effects.length; ++i) {
            effects[i].draw(g);
        }

    }

    /**
     * Paints the current phase, then float text, HUDs and the transition on top in every phase.
     * Phases 1 and 7 draw nothing of their own while GameCanvas.paused is set.
     */
    static void drawScreen(Graphics g) {
        int bug = 0;

        try {
            // Phases 0 and 10 share the command menu, 3 and 11 the skill grid, 9 and 12 the hero
            // pointer view; the 10 and 11 variants add a message box. An exception in any painter
            // also skips the overlays painted after the switch for that frame.
            switch (gameState.statusCode) {
                case 0:
                case 10:
                    drawMainMenu(g);
                    break;
                case 1:
                case 7:
                    if (!GameCanvas.paused) {
                        drawBattleScene(g);
                        drawCurtain(g);
                        drawEffects(g);
                    }
                    break;
                case 3:
                case 11:
                    drawItemMenu(g);
                    break;
                case 4:
                    drawSelectEnemy(g);
                    break;
                case 5:
                    drawFightItems(g);
                    break;
                case 6:
                    drawBattleScene(g);
                    drawFightResult(g);
                    break;
                case 8:
                    drawGameOver(g);
                    break;
                case 9:
                    drawActorStatus(g);
                    break;
                case 12:
                    drawActorStatus(g);
                    break;
                case 71:
                    gameState.inputHandler.paintReviveInfo(g);
            }

            drawFloatText(g);
            gameState.paintHuds(g);
            gameState.hud.paintTransition(g);
        } catch (Exception e) {
            System.out.println(" drawGameFight er : " + e + " bug = " + bug);
        }

    }

    /**
     * Draws a red glow that slides off all four screen edges, one pixel per call, and switches
     * itself off after curtainWidth calls.
     */
    public static void drawCurtain(Graphics g) {
        if (curtainActive) {
            if (curtainY > 0) {
                if (curtainImage == null) {
                    // One fading column strip, copied down to fill all rows
                    int[] rgb = new int[6400];

                    // Only row 0 is computed and every later row copies it, so all rows share one
                    // gradient: alpha is 255 at x 0, 128 at x 10 (255 - 127) and 13 at x 19 (255 -
                    // 242), with red fixed at 197.
                    for(int y = 0; y < 240; ++y) {
                        if (y == 0) {
                            for(int x = 0; x < curtainWidth; ++x) {
                                int A = 255 - 255 * x / curtainWidth & 255;
                                int R = 197 - 0 * x / curtainWidth & 255;
                                int G = 0 - 0 * x / curtainWidth & 255;
                                int B = 0 - 0 * x / curtainWidth & 255;
                                rgb[x + y * 20] = (A << 24) + (R << 16) + (G << 8) + B;
                            }
                        } else {
                            System.arraycopy(rgb, 0, rgb, y * curtainWidth, 20);
                        }
                    }

                    // Cached for later runs; a changed curtainWidth does not rebuild it.
                    curtainImage = Image.createRGBImage(rgb, curtainWidth, 240, true);
                }

                // Transforms 0, 2, 5 and 7 (none, mirror, rotate 90, mirror and rotate 90) lay the
                // strip along the left, right, top and bottom edges; anchor 0 counts as top-left.
                // As curtainY falls from 20 to 1, the left strip moves from x 0 to x -19, sliding
                // off screen.
                g.setClip(0, 0, 240, 240);
                g.drawRegion(curtainImage, 0, 0, curtainWidth, 240, 0, curtainY - curtainWidth, 0, 0);
                g.drawRegion(curtainImage, 0, 0, curtainWidth, 240, 2, 240 - curtainY, 0, 0);
                g.drawRegion(curtainImage, 0, 0, curtainWidth, 240, 5, 0, curtainY - curtainWidth, 0);
                g.drawRegion(curtainImage, 0, 0, curtainWidth, 240, 7, 0, 240 - curtainY, 0);
                --curtainY;
            } else {
                // At 0 the effect ends and curtainY is rearmed for the next run.
                curtainActive = false;
                curtainY = curtainWidth;
            }
        }

    }

    /**
     * Item list over the command menu: a translucent overlay under the top bar, a panel whose
     * right half is the mirrored left, then the list when items exist. If images[11] is 91 wide,
     * as the 91 by 204 region assumes, the halves start at x 29 and 120.
     */
    static void drawFightItems(Graphics g) {
        int bug = 0;

        try {
            drawMainMenu(g);
            bug = 3;
            g.setClip(0, 0, 240, 240);
            g.setClip(0, 0, 240, 240);
            bug = 4;
            drawOverlay(g, 240, 240, 0, GameData.images[2].getHeight());
            bug = 5;
            g.drawImage(GameData.images[11], (240 - GameData.images[11].getWidth() * 2) / 2, 32, 20);
            bug = 6;
            g.drawRegion(GameData.images[11], 0, 0, 91, 204, 2, (240 - GameData.images[11].getWidth() * 2) / 2 + GameData.images[11].getWidth(), 32, 20);
            bug = 1;
            if (GameData.bagData != null && Enemy.weaponCount > 0) {
                bug = 2;
                drawBagList(g, true, GameCanvas.menuCol, GameCanvas.scrollIndex, gameState.equipment, Enemy.ringSlots, Enemy.weaponCount);
            }
        } catch (Exception e) {
            System.out.println(" drawFightGoods er : " + e + " bug :" + bug);
        }

    }

    /**
     * max is the highlighted row and point the selected item, so a long list shows the six items
     * from point - max onward, each reached through index into data. flag false skips the list and
     * draws only the highlight and the selected item's description at the bottom.
     */
    static void drawBagList(Graphics g, boolean flag, int max, int point, EffectSlot[] data, byte[] index, int count) {
        int bug = 0;

        try {
            g.drawImage(GameData.images[12], (240 - GameData.images[11].getWidth() * 2) / 2 + 7, 42 + max * 24, 20);
            int n;
            if (flag) {
                if (count < 6) {
                    for(n = 0; n < count; ++n) {
                        g.setClip(0, 0, 240, 240);
                        bug = 1;
                        gameState.drawShadowText(g, gameState.textTable[0][data[index[n]].getOriginX()] + "       " + data[index[n]].state, 53, n * 25 + 40, 13156504, 20);
                    }
                } else {
                    bug = 2;

                    for(n = 0; n < 6; ++n) {
                        g.setClip(0, 0, 240, 240);
                        bug = 3;
                        gameState.drawShadowText(g, gameState.textTable[0][data[index[point - max + n]].getOriginX()] + "       " + data[index[point - max + n]].state, 53, n * 25 + 40, 13156504, 20);
                    }
                }
            }

            bug = 5;
            gameState.drawTextLines(g, gameState.textTable[9][data[index[point]].getOriginX()], 40, 190, 12, 20);
        } catch (Exception e) {
            System.out.println(" drawFightbag er : " + e + " bug :" + bug + " count :" + count + " point : " + point);
        }

    }

    /**
     * Scene of phases 9 and 12 with a pointer 8 pixels past tileRow + width of the hero chosen by
     * activeActor and its height above offsetY, shifted into screen space by the camera.
     */
    static void drawActorStatus(Graphics g) {
        drawFightBackground(g);
        drawHud(g);
        Sprite2 gp = gameState.heroes[gameState.activePlayers[GameData.activeActor]];
        GameData.drawAt(g, gp.tileRow + gp.width + 8 - GameData.cameraX, gp.offsetY - gp.height - GameData.cameraY);
    }

    /**
     * Marks the target at positionValue with a 16 by 16 frame from images[6], 15 pixels left of
     * tileRow - width and 5 above half its height; an out-of-range positionValue is caught and
     * printed with its value.
     */
    static void drawSelectEnemy(Graphics g) {
        int bug = 0;

        try {
            drawFightBackground(g);
            drawHud(g);
            bug = 1;
            GameData.drawFrame(g, gameState.playerViews[GameData.positionValue].tileRow - gameState.playerViews[GameData.positionValue].width - 15 - GameData.cameraX, gameState.playerViews[GameData.positionValue].offsetY - (gameState.playerViews[GameData.positionValue].height >> 1) - 5 - GameData.cameraY, 16, 16, 0, GameData.images[6]);
        } catch (Exception e) {
            System.out.println(" drawSelectEnemy er : " + e + "  bug :" + bug + " GameData.positionValue :" + GameData.positionValue);
        }

    }

    /**
     * Skill grid of the hero whose turn it is. Each hero's names start at textTable rows 18, 24
     * and 30 and its costs at unitCosts offsets 0, 6 and 12, with the cell added; the cost is
     * shown over the hero's defense. A hero with no skills gets a red notice instead.
     */
    static void drawItemMenu(Graphics g) {
        drawMainMenu(g);
        g.setClip(0, 0, 240, 240);
        drawOverlay(g, 240, 240, 0, GameData.images[2].getHeight());
        g.setClip(0, 0, 240, 240);
        g.drawImage(GameData.images[5], (240 - GameData.images[5].getWidth() * 2) / 2, 32, 20);
        g.drawRegion(GameData.images[5], 0, 0, 91, 204, 2, (240 - GameData.images[5].getWidth() * 2) / 2 + GameData.images[5].getWidth(), 32, 20);
        g.drawImage(GameData.images[20], 120, 40, 17);
        g.setClip(0, 0, 240, 240);
        g.setColor(65535);
        switch (gameState.activePlayers[Monster.monsterIndex]) {
            case 0:
                if (gameState.heroes[0].skillLevel != 0) {
                    g.drawString(gameState.textTable[18 + gameState.activeTab][0] + " " + "(" + gameState.unitCosts[gameState.activeTab] + "/" + gameState.heroes[0].defense + ")", 120, 140, 17);
                    gameState.drawTextLines(g, gameState.textTable[18 + gameState.activeTab][1], 45, 170, 9, 20);
                } else {
                    g.setColor(16711680);
                    g.drawString(gameState.textTable[76][176], 120, 180, 17);
                }
                break;
            case 1:
                if (gameState.heroes[1].skillLevel != 0) {
                    g.drawString(gameState.textTable[24 + gameState.activeTab][0] + " " + "(" + gameState.unitCosts[6 + gameState.activeTab] + "/" + gameState.heroes[1].defense + ")", 120, 140, 17);
                    gameState.drawTextLines(g, gameState.textTable[24 + gameState.activeTab][1], 45, 170, 9, 20);
                } else {
                    g.setColor(16711680);
                    g.drawString(gameState.textTable[76][176], 120, 180, 17);
                }
                break;
            case 2:
                if (gameState.heroes[2].skillLevel != 0) {
                    g.drawString(gameState.textTable[30 + gameState.activeTab][0] + " " + "(" + gameState.unitCosts[12 + gameState.activeTab] + "/" + gameState.heroes[2].defense + ")", 120, 140, 17);
                    gameState.drawTextLines(g, gameState.textTable[30 + gameState.activeTab][1], 45, 170, 9, 20);
                } else {
                    g.setColor(16711680);
                    g.drawString(gameState.textTable[76][176], 120, 180, 17);
                }
        }

        // Icons come from a 3 by 2 sheet per hero (images[8 + id]) and land on a 3-column grid 50
        // px across and 45 px down; cell 4 takes sheet column 1, row 1 and is drawn at (104, 85).
        for(int i = 0; i < gameState.heroes[gameState.activePlayers[Monster.monsterIndex]].skillLevel; ++i) {
            GameData.drawRegion(g, i % 3 * GameData.images[8 + gameState.activePlayers[Monster.monsterIndex]].getWidth() / 3, i / 3 * GameData.images[8 + gameState.activePlayers[Monster.monsterIndex]].getHeight() / 2, GameData.images[8].getWidth() / 3, GameData.images[8 + gameState.activePlayers[Monster.monsterIndex]].getHeight() / 2, 54 + i % 3 * 50, 40 + i / 3 * 45, GameData.images[8 + gameState.activePlayers[Monster.monsterIndex]]);
        }

        // blinkTimer runs 1 to 49 then 0, changing parity on every paint, so the cursor alternates
        // between the two halves of images[7] each frame.
        if (blinkTimer < 50) {
            ++blinkTimer;
        }

        if (blinkTimer >= 50) {
            blinkTimer = 0;
        }

        g.setClip(0, 0, 240, 240);
        if (gameState.heroes[gameState.activePlayers[Monster.monsterIndex]].skillLevel != 0) {
            GameData.drawRegion(g, blinkTimer % 2 * GameData.images[7].getWidth() / 2, 0, GameData.images[7].getWidth() / 2, GameData.images[7].getHeight(), 54 + gameState.activeTab % 3 * 50, 40 + gameState.activeTab / 3 * 45, GameData.images[7]);
        }

        if (gameState.statusCode == 11) {
            g.setClip(0, 0, 240, 240);
            gameState.drawBox(g, 50, 130, 132, 26);
            g.setColor(65535);
            g.drawString(gameState.textTable[76][177], 120, 135, 17);
        }

    }

    /**
     * Six menu bars 24 px apart from y 50, each a left half plus its mirror; the bar at
     * GameData.cursor uses images[1]. Label 2 is bright only when skillId equals cooldown, the
     * test handleKey applies to that choice, and dimmed otherwise. A pointer marks the acting
     * hero, and phase 10 adds a message box.
     */
    static void drawMainMenu(Graphics g) {
        drawFightBackground(g);
        drawHud(g);
        g.setColor(0);
        g.fillRect(0, 24, 240, 30);
        g.setClip(0, 0, 240, 240);

        int i;
        for(i = 0; i < 6; ++i) {
            if (GameData.cursor == i) {
                g.drawImage(GameData.images[1], (240 - GameData.images[1].getWidth() * 2) / 2, 50 + GameData.cursor * 24, 20);
                g.drawRegion(GameData.images[1], 0, 0, GameData.images[1].getWidth(), GameData.images[1].getHeight(), 2, (240 - GameData.images[1].getWidth() * 2) / 2 + GameData.images[1].getWidth(), 50 + GameData.cursor * 24, 20);
            } else {
                g.drawImage(GameData.images[0], (240 - GameData.images[0].getWidth() * 2) / 2, 50 + i * 24, 20);
                g.drawRegion(GameData.images[0], 0, 0, GameData.images[0].getWidth(), GameData.images[0].getHeight(), 2, (240 - GameData.images[0].getWidth() * 2) / 2 + GameData.images[0].getWidth(), 50 + i * 24, 20);
            }
        }

        for(i = 0; i < 6; ++i) {
            if (i == 2) {
                if (gameState.heroes[gameState.activePlayers[Monster.monsterIndex]].skillId == gameState.heroes[gameState.activePlayers[Monster.monsterIndex]].cooldown) {
                    g.setColor(16777215);
                    g.drawString(gameState.textTable[76][121], 120, 101, 17);
                } else {
                    g.setColor(10986913);
                }

                g.drawString(gameState.textTable[76][121], 120, 101, 17);
            } else {
                g.setColor(16777215);
                g.drawString(gameState.textTable[76][119 + i], 120, 53 + i * 24, 17);
            }
        }

        Sprite2 gp = gameState.heroes[gameState.activePlayers[Monster.monsterIndex]];
        GameData.drawAt(g, gp.tileRow + gp.width + 8 - GameData.cameraX, gp.offsetY - gp.height - GameData.cameraY);
        if (gameState.statusCode == 10) {
            g.setClip(0, 0, 240, 240);
            gameState.drawBox(g, 46, 96, 76, 26);
            g.drawString(gameState.textTable[76][178], 120, 108, 17);
        }

    }

    static void drawBattleScene(Graphics g) {
        drawFightBackground(g);
        drawHud(g);
    }

    /**
     * Top bar and turn timeline; phases 6 and 7 show the bar only. Enemy markers start at x 240
     * and move left as chargeTimer grows, jumping to 112 from 108 on; hero markers start at x 0
     * and move right, held at 112 from 93, the value update passes to isReady. Heroes with
     * direction 7 get no marker.
     */
    static void drawHud(Graphics g) {
        g.setClip(0, 0, 240, 240);
        g.drawImage(GameData.images[2], 0, 0, 20);
        g.drawRegion(GameData.images[2], 0, 0, GameData.images[2].getWidth(), GameData.images[2].getHeight(), 2, GameData.images[2].getWidth(), 0, 20);
        g.drawImage(GameData.images[3], 113, 10, 20);
        if (gameState.statusCode != 6 && gameState.statusCode != 7) {
            int i;
            for(i = 0; i < gameState.partyCount; ++i) {
                if (gameState.playerViews[i].isVisible()) {
                    // In phase 4 a triangle sits above the marker of the enemy at
                    // rowPositions[cursor], 3 px right of its left edge.
                    if (gameState.statusCode == 4 && i == GameData.rowPositions[GameData.cursor]) {
                        if (gameState.playerViews[i].chargeTimer >= 108) {
                            drawCursor(g, 115);
                        } else {
                            drawCursor(g, 240 - gameState.playerViews[i].chargeTimer + 3);
                        }
                    }

                    if (gameState.playerViews[i].chargeTimer >= 108) {
                        gameState.playerViews[i].drawImage(g, 112, 9, gameState.playerViews[i].frameLimit, GameData.images[4]);
                    } else {
                        gameState.playerViews[i].drawImage(g, 240 - gameState.playerViews[i].chargeTimer, 9, gameState.playerViews[i].frameLimit, GameData.images[4]);
                    }
                }
            }

            for(i = 0; i < gameState.heroes.length; ++i) {
                if (gameState.heroes[i].isVisible() && gameState.heroes[i].direction != 7) {
                    if (gameState.heroes[i].chargeTimer >= 93) {
                        gameState.heroes[i].drawImage(g, 112, 9, gameState.heroes[i].frameLimit, GameData.images[4]);
                    } else {
                        gameState.heroes[i].drawImage(g, gameState.heroes[i].chargeTimer, 9, gameState.heroes[i].frameLimit, GameData.images[4]);
                    }
                }
            }

        }
    }

    /**
     * Down-pointing triangle 10 px wide at x px, from y 1 to 8, in a random colour picked on each
     * call, so it flickers.
     */
    static void drawCursor(Graphics g, int px) {
        g.setColor(GameData.randomInt(100, 200), GameData.randomInt(50, 150), GameData.randomInt(200, 250));
        g.setClip(0, 0, 240, 240);
        g.fillTriangle(px, 1, px + 10, 1, px + 5, 8);
    }

    /**
     * Scenery under the top bar: every layer starts at the height of images[2].
     */
    static void drawBackground(Graphics g, int type) {
        switch (type) {
            // Type 1 draws bgImages[1] three times one width apart: mirrored at scrollOffset - 2w,
            // plain at scrollOffset - w and mirrored at scrollOffset; bgImages[0] and the rain are
            // painted over them. The case falls through to the break below.
            case 1:
                g.drawImage(GameData.bgImages[1], -GameData.bgImages[1].getWidth() + scrollOffset, GameData.images[2].getHeight(), 20);
                g.drawRegion(GameData.bgImages[1], 0, 0, GameData.bgImages[1].getWidth(), GameData.bgImages[1].getHeight(), 2, scrollOffset, GameData.images[2].getHeight(), 20);
                g.drawRegion(GameData.bgImages[1], 0, 0, GameData.bgImages[1].getWidth(), GameData.bgImages[1].getHeight(), 2, -GameData.bgImages[1].getWidth() * 2 + scrollOffset, GameData.images[2].getHeight(), 20);
                g.drawImage(GameData.bgImages[0], 0, GameData.images[2].getHeight(), 20);
                gameState.hud.paintRain(g);
            default:
                break;
            // Type 2 draws groundImages[0] at scrollOffset and one width to its left, with two
            // fixed layers stacked below; the third overlaps the second by 17 px.
            case 2:
                g.drawImage(GameData.groundImages[0], scrollOffset, GameData.images[2].getHeight(), 20);
                g.drawImage(GameData.groundImages[0], -GameData.groundImages[0].getWidth() + scrollOffset, GameData.images[2].getHeight(), 20);
                g.drawImage(GameData.groundImages[1], 0, GameData.groundImages[0].getHeight() + GameData.images[2].getHeight(), 20);
                g.drawImage(GameData.groundImages[2], 0, GameData.images[2].getHeight() + GameData.groundImages[0].getHeight() + GameData.groundImages[1].getHeight() - 17, 20);
                break;
            // Over animFrame 0 to 11, skylineImages[0] shows for 4 to 6 and for 9,
            // skylineImages[1] for 7 and 8, and nothing extra otherwise; frame 8 is caught by the
            // second test before the third.
            case 3:
                g.drawImage(GameData.skylineImages[3], 0, GameData.images[2].getHeight(), 20);
                g.drawImage(GameData.skylineImages[2], 110, GameData.images[2].getHeight() + GameData.skylineImages[3].getHeight() - GameData.skylineImages[2].getHeight(), 20);
                if (animFrame >= 4 && animFrame <= 6) {
                    g.drawImage(GameData.skylineImages[0], 120, GameData.images[2].getHeight() + GameData.skylineImages[3].getHeight() - GameData.skylineImages[0].getHeight(), 17);
                } else if (animFrame > 6 && animFrame <= 8) {
                    g.drawImage(GameData.skylineImages[1], 120, GameData.images[2].getHeight() + GameData.skylineImages[3].getHeight() - GameData.skylineImages[1].getHeight(), 17);
                } else if (animFrame >= 8 && animFrame < 10) {
                    g.drawImage(GameData.skylineImages[0], 120, GameData.images[2].getHeight() + GameData.skylineImages[3].getHeight() - GameData.skylineImages[0].getHeight(), 17);
                }
                break;
            // Type 4 shows still clouds with white snow.
            case 4:
                g.drawImage(GameData.cloudImages[1], 0, GameData.images[2].getHeight(), 20);
                g.drawImage(GameData.cloudImages[0], 0, GameData.images[2].getHeight() + GameData.cloudImages[1].getHeight() - GameData.cloudImages[0].getHeight(), 20);
                gameState.hud.paintSnow(g, 16777215, true);
                break;
            // Type 5 picks hillImages 0, 1 and 2 for animFrame 0-4, 5-8 and 9-12, with
            // hillImages[3] below.
            case 5:
                if (animFrame >= 0 && animFrame <= 4) {
                    g.drawImage(GameData.hillImages[0], 0, GameData.images[2].getHeight(), 20);
                } else if (animFrame > 4 && animFrame <= 8) {
                    g.drawImage(GameData.hillImages[1], 0, GameData.images[2].getHeight(), 20);
                } else if (animFrame > 8 && animFrame <= 12) {
                    g.drawImage(GameData.hillImages[2], 0, GameData.images[2].getHeight(), 20);
                }

                g.drawImage(GameData.hillImages[3], 0, GameData.images[2].getHeight() + GameData.hillImages[0].getHeight(), 20);
        }

    }

    /**
     * Full battle scene under the HUD: black clear, scenery (a scrolling sky for cartoonIndex 34,
     * else drawBackground by bgType), hero flash effects, depth-sorted sprites, the bottom panel
     * with its per-hero slots and the unit bars. A hidden background leaves plain black, or white
     * when invertWhite is set.
     */
    static void drawFightBackground(Graphics g) {
        int bug = 0;

        try {
            g.setColor(0);
            g.fillRect(0, 0, 240, 240);
            if (!hideBackground) {
                if (Walker.cartoonIndex == 34) {
                    g.setClip(0, 0, 240, 240);
                    g.setColor(6796031);
                    g.fillRect(0, 0, 240, 150);
                    g.drawImage(GameData.skyImages[0], backX, GameData.images[2].getHeight(), 20);
                    g.drawImage(GameData.skyImages[5], backX + 50, GameData.images[2].getHeight() + GameData.skyImages[0].getHeight() + 10, 20);
                    g.drawImage(GameData.skyImages[0], backX + GameData.skyImages[0].getWidth(), GameData.images[2].getHeight(), 20);
                    g.drawImage(GameData.skyImages[5], backX + 290, GameData.images[2].getHeight() + GameData.skyImages[0].getHeight() + 10, 20);
                    g.drawImage(GameData.skyImages[1], 0, GameData.images[2].getHeight() + 44, 20);
                    g.drawImage(GameData.skyImages[2], 0, GameData.images[2].getHeight(), 20);
                    g.drawImage(GameData.skyImages[3], GameData.skyImages[2].getWidth() - GameData.skyImages[3].getWidth(), GameData.images[2].getHeight() + GameData.skyImages[2].getHeight() - GameData.skyImages[3].getHeight(), 20);
                    g.drawImage(GameData.skyImages[4], 0, GameData.images[2].getHeight() + GameData.skyImages[2].getHeight() - GameData.skyImages[4].getHeight(), 20);
                } else {
                    g.setClip(0, 0, 240, 240);
                    drawBackground(g, GameData.bgType);
                }
            } else {
                System.out.println(" whiteScreen :" + invertWhite);
                if (invertWhite) {
                    g.setColor(16777215);
                    g.fillRect(0, 0, 240, 240);
                }
            }

            // playerHuds[i] follows heroes[i], 35 px left and 26 px up of its position, so
            // playerHuds may not be longer than heroes; state -1 skips it.
            for(int i = 0; i < gameState.playerHuds.length; ++i) {
                if (gameState.playerHuds[i].getState() != -1) {
                    gameState.playerHuds[i].setPosition(gameState.heroes[i].getByteValue() - 35, gameState.heroes[i].getNewValue() - 26);
                    gameState.playerHuds[i].paintFlash(g);
                }
            }

            drawSprites(g);
            bug = 4;
            g.setClip(0, 0, 240, 240);
            g.drawImage(GameData.images[15], 2, 193, 20);

            // Each of the three 80 px slots of the bottom panel: a hidden hero's slot is covered
            // with an 80 by 48 piece of images[14], and a hero in combat gets the images[16]
            // marker.
            for(int i = 0; i < 3; ++i) {
                if (!gameState.heroes[i].isVisible()) {
                    GameData.drawRegion(g, 0, 0, 80, 48, i * 80, 240 - GameData.images[14].getHeight() + 1, GameData.images[14]);
                } else if (gameState.heroes[i].isInCombat()) {
                    g.setClip(0, 0, 240, 240);
                    g.drawImage(GameData.images[16], 4 + i * 80, 240 - GameData.images[14].getHeight() + 6, 20);
                }
            }

            bug = 5;
            gameState.drawUnitBars(g, 35, true, 234, 228);
        } catch (Exception e) {
            System.out.println(" draw fight backGround er : " + e + "  bug :" + bug);
        }

    }

    /**
     * Grows both offsets by speed until their limits, then draws images[13] three times: the first
     * copy rises as scrollX grows and the gap between copies shrinks as scrollY grows, so repeated
     * calls slide the copies together.
     */
    static void scrollBackground(Graphics g, int speed) {
        scrollX += speed;
        scrollY += speed;
        if (scrollX > 240 - GameData.images[15].getWidth() - (GameData.images[14].getHeight() - 16)) {
            scrollX = 240 - GameData.images[15].getWidth() - (GameData.images[14].getHeight() - 16);
        }

        if (scrollY > 240 - GameData.images[15].getWidth() - GameData.images[13].getHeight()) {
            scrollY = 240 - GameData.images[15].getWidth() - GameData.images[13].getHeight();
        }

        for(int i = 0; i < 3; ++i) {
            g.drawImage(GameData.images[13], 0, 240 - GameData.images[15].getWidth() - scrollX + i * (240 - GameData.images[15].getWidth() - scrollY), 20);
        }

    }

    /**
     * Result page chosen by battleState: 0 shows totals and drop, 1 level-ups, 2 new skills. The
     * header strip repeats a 60 by 32 piece of images[14] four times across the 240 px width.
     */
    static void drawFightResult(Graphics g) {
        try {
            g.setClip(0, 0, 240, 240);
            scrollBackground(g, 10);
            if (gameState.fadeHeight > 2) {
                g.setColor(65526);
            } else {
                g.setColor(16771328);
            }

            for(int i = 0; i < 4; ++i) {
                GameData.drawRegion(g, 80, 0, 60, 32, i * 60, 0, GameData.images[14]);
            }

            g.setClip(0, 0, 240, 240);
            g.drawString(gameState.textTable[76][179], 120, 5, 17);
        } catch (Exception e) {
            System.out.println("drawFightWin : " + e);
        }

        if (gameState.battleState == 0) {
            // While skipResult is set, lines appear one after another as frameCounter grows
            if (frameCounter > 6 || !gameState.skipResult) {
                g.drawString(gameState.textTable[76][180], 10, 36, 20);
                // One fixed label per hero, in hero order, followed by the energy winFight turned
                // into that hero's experience.
                String[] orders = new String[]{"行:", "泪:", "燕:"};

                for(int i = 0; i < 3; ++i) {
                    if (gameState.heroes[i].isVisible() && !gameState.heroes[i].isDead()) {
                        g.drawString(orders[i] + gameState.heroes[i].getEnergy(), 98 + i * 44, 37, 20);
                    }
                }
            }

            if (frameCounter > 12 || !gameState.skipResult) {
                g.drawString(gameState.textTable[76][181], 10, 58, 20);
                g.drawString("" + GameData.totalDamage, 120, 59, 20);
            }

            if (frameCounter > 18 || !gameState.skipResult) {
                // finalRound replaces the drop line. Otherwise the taskDefs row gives the amount
                // in column 1 and the textTable row and column of its name in columns 2 and 3,
                // shown only for kinds above 0. Example: selectedCard 2, selectedSkill 0 reads
                // skillTable[2][0] = 4, so row 4 of taskDefs.
                if (finalRound) {
                    g.drawString(gameState.textTable[76][182], 120, 77, 17);
                } else if (selectedCard != -1) {
                    g.drawString(gameState.textTable[76][183], 10, 77, 20);
                    if (selectedSkill == 27) {
                        g.drawString(gameState.textTable[76][184], 140, 76, 17);
                    } else if (QuestManager.taskDefs[skillTable[selectedCard][selectedSkill]][0] > 0) {
                        g.drawString(gameState.textTable[QuestManager.taskDefs[skillTable[selectedCard][selectedSkill]][2]][QuestManager.taskDefs[skillTable[selectedCard][selectedSkill]][3]] + "+" + QuestManager.taskDefs[skillTable[selectedCard][selectedSkill]][1], 140, 76, 17);
                    }
                }
            }
        } else if (gameState.battleState == 1) {
            // Page 1 lists each visible hero whose level2 passed baseLevel, as its name, the new
            // level and a suffix.
            if (gameState.heroes[0].baseLevel < gameState.heroes[0].level2 && gameState.heroes[0].isVisible()) {
                g.drawString(gameState.textTable[76][16] + gameState.heroes[0].level2 + gameState.textTable[76][185], 155, 34, 17);
            }

            if (gameState.heroes[1].baseLevel < gameState.heroes[1].level2 && gameState.heroes[1].isVisible()) {
                g.drawString(gameState.textTable[76][17] + gameState.heroes[1].level2 + gameState.textTable[76][185], 155, 58, 17);
            }

            if (gameState.heroes[2].baseLevel < gameState.heroes[2].level2 && gameState.heroes[2].isVisible()) {
                g.drawString(gameState.textTable[76][18] + gameState.heroes[2].level2 + gameState.textTable[76][185], 155, 77, 17);
            }
        } else if (gameState.battleState == 2) {
            // Page 2 names the newest skill of each visible hero with levelUpFlag: the row is the
            // hero's base row plus skillLevel - 1, so hero 1 with skillLevel 3 reads
            // textTable[26][0].
            if (gameState.heroes[0].levelUpFlag && gameState.heroes[0].isVisible()) {
                g.drawString(gameState.textTable[76][16], 20, 33, 20);
                g.drawString(gameState.textTable[76][186] + gameState.textTable[18 + gameState.heroes[0].skillLevel - 1][0], 155, 34, 17);
            }

            if (gameState.heroes[1].levelUpFlag && gameState.heroes[1].isVisible()) {
                g.drawString(gameState.textTable[76][17], 20, 57, 20);
                g.drawString(gameState.textTable[76][186] + gameState.textTable[24 + gameState.heroes[1].skillLevel - 1][0], 155, 58, 17);
            }

            if (gameState.heroes[2].levelUpFlag && gameState.heroes[2].isVisible()) {
                g.drawString(gameState.textTable[76][18], 20, 76, 20);
                g.drawString(gameState.textTable[76][186] + gameState.textTable[30 + gameState.heroes[2].skillLevel - 1][0], 155, 77, 17);
            }
        }

    }

    /**
     * Message of phase 8: text 187 when battleState is 0, the branch that leads to transition 12,
     * else text 188.
     */
    static void drawGameOver(Graphics g) {
        g.setClip(0, 0, 240, 240);
        gameState.drawBox(g, 77, 96, 76, 26);
        if (gameState.battleState == 0) {
            g.drawString(gameState.textTable[76][187], 120, 103, 17);
        } else {
            g.drawString(gameState.textTable[76][188], 120, 103, 17);
        }

    }

    /**
     * Starts a float text of the given type for hero index btl, entering from the right edge; a
     * new call replaces any text still showing.
     */
    static void showFloatText(int type, int btl) {
        floatType = type;
        floatIndex = btl;
        floatFrame = 0;
        floatX = 240;
    }

    /**
     * Moves the text 20 px left per paint until x is 60, nine paints after 240, then holds it
     * there. Only type 0 is drawn, and once its floatFrame passes 15 all float state is reset.
     */
    static void drawFloatText(Graphics g) {
        if (floatIndex != -1) {
            if (floatX > 60) {
                floatX -= 20;
            } else {
                ++floatFrame;
            }

            switch (floatType) {
                case 0:
                    g.setColor(65535);
                    g.setClip(0, 0, 240, 240);
                    if (effectVariant == 0) {
                        g.drawString(gameState.textTable[76][16 + floatIndex] + gameState.textTable[76][189], floatX, 40, 20);
                    } else {
                        g.drawString(gameState.textTable[76][16 + floatIndex] + gameState.textTable[76][190], floatX, 40, 20);
                    }

                    if (floatFrame > 15) {
                        floatFrame = 0;
                        floatType = -1;
                        floatIndex = -1;
                        effectVariant = 0;
                        floatX = 240;
                    }
            }
        }

    }

    /**
     * Per-tick scenery motion. In the cartoonIndex 34 scene backX and scrollOffset count down and
     * go back to 0 on the tick after reaching -240; scrollOffset first runs down from its 240
     * start.
     */
    static void updateBackground() {
        if (Walker.cartoonIndex == 34) {
            backX = 0 - backX != 240 ? --backX : 0;
            scrollOffset = 0 - scrollOffset != 240 ? --scrollOffset : 0;
        } else {
            switch (GameData.bgType) {
                case 1:
                    // Type 1 wraps scrollOffset at twice the width of bgImages[1]; type 2 wraps it
                    // at one width of groundImages[0].
                    scrollOffset = scrollOffset != GameData.bgImages[1].getWidth() * 2 ? ++scrollOffset : 0;
                    break;
                case 2:
                    scrollOffset = scrollOffset != GameData.groundImages[0].getWidth() ? ++scrollOffset : 0;
                    break;
                case 3:
                    // animFrame rises while at most the limit, so type 3 (limit 10) cycles 0 to 11
                    // and type 5 (limit 11) cycles 0 to 12.
                    if (animFrame <= 10) {
                        ++animFrame;
                    } else {
                        animFrame = 0;
                    }
                    break;
                case 4:
                default:
                    break;
                case 5:
                    if (animFrame <= 11) {
                        ++animFrame;
                    } else {
                        animFrame = 0;
                    }
            }
        }

    }

    /**
     * Advances every slot, with the same non-null requirement as drawEffects.
     */
    static void updateEffects() {
        for(int i = 0; i < effects.length; ++i) {
            effects[i].update();
        }

    }

    /**
     * One game tick: the scenery moves in every phase, the phase does its own work, and the
     * transition progress grows by 2 at the end whatever the phase.
     */
    static void update() {
        updateBackground();
        phaseSwitch:
        switch (gameState.statusCode) {
            case 0:
                updateUnits();
                break;
            case 1:
                // Phase 1 works only while no transition plays; during one it falls through to the
                // break below.
                if (gameState.hud.transitionType == 0) {
                    try {
                        updateEffects();

                        int k;
                        // An active hero at direction 0, 21 or 5 whose isReady(93) holds while
                        // enemies remain takes the turn, which opens the command menu. If several
                        // qualify in one tick, the last one in activePlayers order ends up in
                        // monsterIndex.
                        for(k = 0; k < gameState.activePlayers.length; ++k) {
                            if (gameState.heroes[gameState.activePlayers[k]].isVisible()) {
                                if (gameState.heroes[gameState.activePlayers[k]].direction == 0 || gameState.heroes[gameState.activePlayers[k]].direction == 21 || gameState.heroes[gameState.activePlayers[k]].direction == 5) {
                                    if (BattleUnit.battleCount != gameState.partyCount && gameState.heroes[gameState.activePlayers[k]].isReady(93)) {
                                        gameState.heroes[gameState.activePlayers[k]].stepDelay = gameState.heroes[gameState.activePlayers[k]].getLastFrame();
                                        GameCanvas.actionPending = true;
                                        Monster.monsterIndex = k;
                                        gameState.resetCounters();
                                        setPhase(0);
                                    }
                                }

                                gameState.heroes[gameState.activePlayers[k]].updateActor();
                            }
                        }

                        // The fight is won once battleCount reaches partyCount and the acting hero
                        // is back at direction 0; skipResult makes the result lines appear one by
                        // one.
                        if (BattleUnit.battleCount == gameState.partyCount && gameState.heroes[gameState.activePlayers[Monster.monsterIndex]].direction == 0) {
                            gameState.skipResult = true;
                            winFight();
                            setPhase(6);
                        }

                        for(k = 0; k < gameState.partyCount; ++k) {
                            if (gameState.playerViews[k].isVisible()) {
                                gameState.playerViews[k].update(k);
                            }
                        }

                        gameState.updateShake();
                        break;
                    } catch (Exception e) {
                        System.out.println(" updateGameFight er : " + e);
                        break;
                    }
                }
            case 2:
            case 3:
            case 5:
            case 7:
            case 10:
            case 11:
            default:
                break;
            case 4:
            case 9:
            case 12:
                updateUnits();
                break;
            case 6:
                // Phase 6 updates every visible hero and then advances the result timeline; the
                // labelled break leaves the whole switch, so phase 8's code is not reached.
                int j = 0;

                while(true) {
                    if (j >= gameState.heroes.length) {
                        checkFightEnd();
                        break phaseSwitch;
                    }

                    if (gameState.heroes[j].isVisible()) {
                        gameState.heroes[j].updateActor();
                    }

                    ++j;
                }
            case 8:
                if (gameState.fadeHeight == 30) {
                    if (gameState.battleState == 0) {
                        gameState.hud.transitionProgress = 0;
                        gameState.hud.transitionType = 12;
                    } else {
                        gameState.heroes[gameState.activePlayers[Monster.monsterIndex]].chargeTimer = 0;
                        gameState.heroes[gameState.activePlayers[Monster.monsterIndex]].decayTimers();
                        gameState.heroes[gameState.activePlayers[Monster.monsterIndex]].changeState((byte) 0);
                        GameCanvas.actionPending = false;
                        setPhase(1);
                    }
                }

                ++gameState.fadeHeight;
        }

        gameState.hud.transitionProgress += 2;
    }

    /**
     * The fight is won: each standing hero gains the experience its kills gave it, the party the
     * gold of the beaten enemies, and a drop is drawn from skillTable (a row of
     * QuestManager.taskDefs; a kind -1 row gives nothing, and selectedCard -1 then hides the drop
     * line). The result pages then start from page 0 with a fresh timeline.
     */
    static void winFight() {
        // Experience equals getEnergy, the same figure the result page shows for each hero.
        for (int i = 0; i < gameState.heroes.length; ++i) {
            if (gameState.heroes[i].isVisible() && !gameState.heroes[i].isDead()) {
                gameState.heroes[i].gainExperience(gameState.heroes[i].getEnergy());
            }
        }

        Monster.addGold(GameData.totalDamage);
        // Row, then column, drawn at random; the second range comes from the chosen row, which is
        // 17 entries long for every row here.
        selectedCard = GameData.randomInt(0, skillTable.length - 1);
        selectedSkill = (byte) GameData.randomInt(0, skillTable[selectedCard].length - 1);
        int drop = skillTable[selectedCard][selectedSkill];
        // The reward is applied at once, before the result page shows it.
        QuestManager.executeTask(drop);
        if (QuestManager.taskDefs[drop][0] < 0) {
            selectedCard = -1;
        }
        gameState.battleState = 0;
        frameCounter = 0;
        fightPending = true;
    }

    /**
     * Timeline of the result screen, one step per phase 6 tick. Without level-ups, the closing
     * transition 8 starts at frame 80. With level-ups, page 1 opens at 80; at 130 page 2 opens if
     * hasMovingUnit holds, else the fight closes; from page 2 it closes at 170. A close starts
     * only if no transition runs at that exact frame, otherwise the confirm key must end it.
     */
    static void checkFightEnd() {
        ++frameCounter;
        if (frameCounter == 80) {
            if (gameState.heroes[0].level2 > gameState.heroes[0].baseLevel || gameState.heroes[1].level2 > gameState.heroes[1].baseLevel || gameState.heroes[2].level2 > gameState.heroes[2].baseLevel) {
                if (gameState.battleState == 0) {
                    gameState.battleState = 1;
                }
            } else if (gameState.hud.transitionType == 0) {
                fightPending = false;
                gameState.hud.transitionType = 8;
                gameState.hud.transitionProgress = 0;
                gameState.fadeHeight = 0;
            }
        }

        if (gameState.battleState == 2) {
            if (fightPending && frameCounter == 170) {
                if (gameState.hud.transitionType == 0) {
                    fightPending = false;
                    gameState.hud.transitionType = 8;
                    gameState.hud.transitionProgress = 0;
                    gameState.fadeHeight = 0;
                }
            }
        } else if (fightPending && frameCounter == 130) {
            if (gameState.hasMovingUnit()) {
                if (gameState.battleState != 2) {
                    gameState.battleState = 2;
                }
            } else if (gameState.hud.transitionType == 0) {
                fightPending = false;
                gameState.hud.transitionType = 8;
                gameState.hud.transitionProgress = 0;
                gameState.fadeHeight = 0;
            }
        }

    }

    /**
     * Animates heroes and enemies without any turn logic; phases 0, 4, 9 and 12 use it so the
     * scene keeps moving while the player chooses.
     */
    static void updateUnits() {
        int k;
        for(k = 0; k < gameState.heroes.length; ++k) {
            if (gameState.heroes[k].isVisible()) {
                gameState.heroes[k].updateActor();
            }
        }

        for(k = 0; k < gameState.partyCount; ++k) {
            if (gameState.playerViews[k].isVisible()) {
                gameState.playerViews[k].update(k);
            }
        }

    }

    // Collects visible heroes and enemies into the draw sequence, then sorts it
    static void refreshTargets() {
        int count = 0;
        int k;
        // Heroes are tagged 1 and enemies 2, each with its offsetY as the value handed to
        // sortSequence together with the entry count.
        for(k = 0; k < gameState.heroes.length; ++k) {
            if (gameState.heroes[k].isVisible()) {
                gameState.setSequenceEntry(count, 1, k, gameState.heroes[k].offsetY);
                ++count;
            }
        }

        for(k = 0; k < gameState.partyCount; ++k) {
            if (gameState.playerViews == null) {
                System.out.println(" attack enemy null");
            } else if (gameState.playerViews[k].isVisible()) {
                gameState.setSequenceEntry(count, 2, k, gameState.playerViews[k].offsetY);
                ++count;
            }
        }

        gameState.sortSequence(count);
    }

    /**
     * Rebuilds the draw list on every paint; column 0 of each entry picks heroes or playerViews
     * and column 1 the index.
     */
    static void drawSprites(Graphics g) {
        refreshTargets();

        for(int i = 0; i < gameState.drawCount; ++i) {
            switch (gameState.drawList[i][0]) {
                case 1:
                    gameState.heroes[gameState.drawList[i][1]].paint(g);
                    break;
                case 2:
                    gameState.playerViews[gameState.drawList[i][1]].paint(g);
            }
        }

    }

    /**
     * Returns the first slot whose effect is not visible, or -1 when all five are busy, so callers
     * must test for -1 before indexing effects.
     */
    static int findFreeEffectSlot() {
        for(int i = 0; i < effects.length; ++i) {
            if (!effects[i].isVisible()) {
                return i;
            }
        }

        return -1;
    }
}
