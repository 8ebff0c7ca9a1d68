/*
 * Runs a 240 by 240 full-screen game canvas whose static fields hold the shared state of the game:
 * party heroes, actor groups, effect pools, a text table, and a gameState number that picks the
 * active screen. Each frame, updateBattle routes the update to the handler for the current
 * gameState, and handleKeyPress routes key codes the same way, so both switches must cover a state
 * for it to animate or respond. startGame rebuilds a new game in a fixed order: reset subsystems,
 * load data set 6, configure the player and three heroes, equip slot 0 through assignSlot, then
 * enter cartoon 39. During battle, checkStageProgress and chooseUnitAction turn the selected hero
 * and Tools.actionType into a hero state change and a Combat phase. The drawing helpers read
 * textTable row 76 and the hero stats, so these must be filled before the helpers run.
 */
package rpg;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable, Screen {
    /**
     * Bold font used by the confirm screen; gameState is read by updateBattle, handleKeyPress and
     * drawTextLines to pick their branch.
     */
    static final Font boldFont = Font.getFont(64, 1, 8);     static int gameState;
    /**
     * Combat instance whose setPhase is the one way the battle helpers below advance the battle
     * flow.
     */
    static Combat resources;
    /**
     * Clears the whole screen to colour 0, then draws textTable[76][146] and [76][147] centred at
     * x 120, at y 85 and 110 (120 minus 35 and minus 10), both in the bold font with two colours
     * passed to drawOutlinedText.
     */
    private void drawConfirmScreen(Graphics graphics) {
        Tools assets = GameCanvas.assets;
        Tools assets2 = GameCanvas.assets;
        graphics.setClip(0, 0, 240, 240);
        graphics.setColor(0);
        Tools assets3 = GameCanvas.assets;
        Tools assets4 = GameCanvas.assets;
        graphics.fillRect(0, 0, 240, 240);
        String yesText = textTable[76][146];
        Tools assets5 = GameCanvas.assets;
        drawOutlinedText(graphics, yesText, 16777215, 16711680, 120, (240 >> 1) - 35, 17, boldFont);
        String noText = textTable[76][147];
        Tools assets6 = GameCanvas.assets;
        drawOutlinedText(graphics, noText, 16777215, 16711680, 120, (240 >> 1) - 10, 17, boldFont);
    }

    /**
     * Draws the map at one tenth scale in the lower-left corner, with its bottom edge at y 212.
     * Example: a 1200 by 600 map gives a 120 by 60 box whose top is at 152. A 2-pixel border
     * surrounds a filled interior. Then it draws a pulsing player marker, a 2 by 2 dot for each
     * active walker in actorGroups[1], and every active action slot as a rectangle scaled by the
     * same factor of 10.
     */
    private void drawMinimap(Graphics graphics) {
        int mapW = Tools.mapWidth / 10;
        int mapH = Tools.mapHeight / 10;
        int left = 5;
        int top = 212 - mapH;
        graphics.setClip(0, 0, 240, 240);
        graphics.setColor(16777215);
        graphics.fillRect(left, top, mapW, mapH);
        graphics.setColor(4095);
        graphics.fillRect(left + 2, top + 2, mapW - 4, mapH - 4);
        graphics.setClip(0, 0, 240, 240);
        graphics.setColor(3211008);
        // toGridPos returns the shared gridPos array, so this result is consumed before the walker
        // loop calls toGridPos again and overwrites it.
        int[] playerGrid = toGridPos(player.posX, player.posY);
        // Alternates the marker size between 5 and 3 on each call. drawUnitBars resets
        // blinkCounter to 0 or 1, and after that this line always produces 5.
        blinkCounter = (byte) (blinkCounter <= 3 ? 5 : 3);
        // Subtracting half the size (5/2 = 2, 3/2 = 1) centres the marker on the player's scaled
        // position.
        graphics.fillRoundRect(left + playerGrid[0] - blinkCounter / 2, top + playerGrid[1] - blinkCounter / 2, blinkCounter, blinkCounter, 8, 8);
        graphics.setColor(16714752);
        for (int idx = 0; idx < actorGroups[1].length; idx++) {
            if (actorGroups[1][idx].isActive()) {
                // Same shared array as the player marker; each walker's position is drawn before
                // the next call replaces it.
                int[] walkerGrid = toGridPos(actorGroups[1][idx].posX, actorGroups[1][idx].posY);
                graphics.fillRoundRect(left + walkerGrid[0], top + walkerGrid[1], 2, 2, 8, 8);
            }
        }
        graphics.setColor(0);
        for (int idx = 0; idx < actionSlots.length; idx++) {
            if (actionSlots[idx].isActive()) {
                // Position and size are all divided by 10, so a 35-pixel-wide slot draws 3 pixels
                // wide.
                graphics.fillRect(left + actionSlots[idx].getX() / 10, top + actionSlots[idx].getY() / 10, actionSlots[idx].getWidth() / 10, actionSlots[idx].getHeight() / 10);
            }
        }
    }

    /**
     * Three party members indexed by hero slot; chooseUnitAction and checkStageProgress address
     * them as 0, 1 and 2.
     */
    static Monster[] heroes = new Monster[3];
    /**
     * Two rows of up to 30 walkers; the minimap draws only row 1.
     */
    static Walker[][] actorGroups = new Walker[2][30];
    static ShopScreen inputHandler;
    static int selectedBaseIndex;
    static Door effectPool = new Door();
    static Enemy player;
    /**
     * Polled by isAnyUnitBusy; any one still animating keeps the battle busy.
     */
    static FlashEffect[] hudSlots = new FlashEffect[3];
    static final int maxTicks = 108;

    /**
     * Splits text into at most 50 lines, breaking at each '&' (which is dropped) or after maxChars
     * characters. Each line is drawn 18 pixels below the previous one, first as a colour 0 shadow
     * offset by one pixel, then in the main colour. Example: "ABCDE" with maxChars 2 becomes "AB",
     * "CD", "E"; "AB&CD" becomes "AB" and "CD".
     */
    static void drawTextLines(Graphics graphics, String text, int x, int y, int maxChars, int anchor) {
        int textLength = text.length();
        String[] lines = new String[50];
        int charsInLine = 0;
        int lineIndex = 0;
        for (int charIndex = 0; charIndex < textLength; charIndex++) {
            // The break is checked before the current character is stored, so a wrap at maxChars
            // moves this character to the start of the next line.
            if (text.charAt(charIndex) == '&' || charsInLine == maxChars) {
                charsInLine = 0;
                lineIndex++;
            }
            if (text.charAt(charIndex) != '&') {
                if (lines[lineIndex] == null) {
                    lines[lineIndex] = text.substring(charIndex, charIndex + 1);
                } else {
                    // Appends one character at a time to the line being built; the first character
                    // of a line is taken as a substring so that the slot is never left null.
                    lines[lineIndex] = new StringBuffer().append(lines[lineIndex]).append(text.charAt(charIndex)).toString();
                }
                charsInLine++;
            }
        }
        // Counts the last line only if it holds characters. Text ending in '&' therefore draws no
        // empty trailing line, and empty text draws nothing.
        if (charsInLine > 0 && charsInLine <= maxChars) {
            lineIndex++;
        }
        Tools assets = GameCanvas.assets;
        Tools assets2 = GameCanvas.assets;

        graphics.setClip(0, 0, 240, 240);
        for (int lineNo = 0; lineNo < lineIndex; lineNo++) {
            graphics.setColor(0);
            graphics.drawString(lines[lineNo], x + 1, y + lineNo * 18 + 1, anchor);
            // In gameState 14 the main colour matches the shadow colour 0; every other state uses
            // 16314520.
            graphics.setColor(gameState == 14 ? 0 : 16314520);
            graphics.drawString(lines[lineNo], x, y + lineNo * 18, anchor);
        }
    }

    static WeatherEffects hud = new WeatherEffects();
    static EffectSlot[] effects2 = new EffectSlot[20];
    static boolean gameWon;

    /**
     * Divides world coordinates by 10 into the single shared gridPos array and returns that same
     * array. Example: (150, 120) gives {15, 12}, and a later call overwrites it.
     */
    static final int[] toGridPos(int x, int y) {
        gridPos[0] = x / 10;
        gridPos[1] = y / 10;
        return gridPos;
    }

    static EffectSlot[] units = new EffectSlot[30];
    static int frameCounter;
    static int gridPos[] = new int[2];

    /**
     * Per-frame update dispatched on gameState. States 0, 1, 10, 12 and 13 share updateGame, 6 and
     * 11 share drawCursors, and any unlisted state only advances the weather tick. An exception is
     * printed and swallowed so that the frame loop keeps running, though the tick is skipped for
     * that frame.
     */
    public void updateBattle() {
        try {
            switch (gameState) {
                case 0:
                case 1:
                case 10:
                case 12:
                case 13:
                    updateGame();
                    break;
                case 2:
                    resetFrame();
                    break;
                case 4:
                    onIdle();
                    break;
                case 6:
                case 11:
                    drawCursors();
                    break;
                case 7:
                    SmeltScreen.idle();
                    break;
                case 14:
                    idleTick();
                    break;
                case 15: {
                    WeatherEffects hud = GameCanvas.hud;
                    hud.updateFade();
                    effectPool.update();
                    // Every one of the 12 effects is polled each frame, and only those whose state
                    // is 0 move their cursor.
                    for (int i = 0; i < effects.length; i++) {
                        if (effects[i].getState() == 0) {
                            effects[i].advanceCursor();
                        }
                    }
                    break;
                }
                case 17:
                    // State 17 grows the bar one pixel per frame. Starting from 0, it reaches the
                    // cap of 28 on the 28th frame, and from then on collecting stays true while
                    // barWidth stays clamped.
                    collectTimer++;
                    barWidth += 1;
                    if (barWidth >= 28) {
                        barWidth = 28;
                        collecting = true;
                    }
                    break;
            }
            // Runs after every handled state, so weather animation advances by 2 per frame
            // whatever screen is shown.
            WeatherEffects.tick += 2;
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(" updateGame er : ").append(ex).toString());
        }
    }

    private void idleTick() {
    }

    private void onIdle() {
    }

    /**
     * Action costs in three rows of six, one row per hero slot, indexed as actionType + 6 * slot.
     * Example: slot 1 with actionType 2 reads index 8, which is 60. checkStageProgress compares
     * these against the hero's defense value.
     */
    static short unitCosts[] = {
        20, 30, 40, 60, 80, 100,
        30, 45, 60, 90, 120, 150,
        30, 60, 80, 100, 150, 200
    };
    static int stageIndex;
    static int battleState;
    /**
     * Width of the state-17 bar, capped at 28 by updateBattle.
     */
    static int barWidth = 0;
    static Door[] effects = new Door[12];
    /**
     * Set once barWidth reaches its cap; nothing shown here clears it again.
     */
    static boolean collecting = false;
    static int collectTimer = 0;
    static BattleUnit[] playerViews = new BattleUnit[3];
    static Walker[] row = null;
    static String dialogScript;
    static int dialogCaretPos = 0;
    static byte fadeState;
    static CheatInput menuHelper = new CheatInput();
    static int partyCount;
    static int damageX;

    /**
     * Routes a key code by gameState. States 4 and 5 leave for screen 3 on any non-zero key and
     * restart frameCounter, while state 21 jumps straight to state 7. State 9 reacts only to key
     * 2048, and states without a case ignore keys entirely.
     */
    public void handleKeyPress(int keyCode) {
        switch (gameState) {
            case 0:
            case 1:
                handleKey3(keyCode);
                break;
            case 2:
                dispatchKey(keyCode);
                break;
            case 3:
                ShopScreen2.handleKey(keyCode);
                break;
            case 4:
                if (keyCode != 0) {
                    setScreen2(3);
                    frameCounter = 0;
                }
                break;
            case 5:
                if (keyCode != 0) {
                    setScreen2(3);
                    frameCounter = 0;
                }
                break;
            case 6:
            case 11:
                // The same code goes to handleDialogKey and then straight to keyReleased, so in
                // dialog states a press is also handled as its release.
                handleDialogKey(keyCode);
                keyReleased(keyCode);
                break;
            case 7:
                SmeltScreen.handleMenuKey(keyCode);
                break;
            case 9:
                if (keyCode == 2048) {
                    setMenuSelection(0);
                }
                break;
            case 10:
            case 12:
            case 14:

                // Ignored while fadeState is 2. Otherwise only key 8192 matters, and only when the
                // current cartoon is 39, the one startGame enters, which then moves on to cartoon
                // 36.
                if (fadeState != 2 && keyCode == 8192) {
                    switch (Walker.cartoonIndex) {
                        case 39:
                            enterCartoon(36);
                            break;
                        default:
                            break;
                    }
                }


                break;
            case 15:
                effectPool.onKeyPressed(keyCode);
                break;
            case 16:
                SmeltScreen.handleRecipeKey(keyCode);
                break;
            case 18:
                handleKey2(keyCode);
                break;
            case 19:
                onSave(keyCode);
                break;
            case 20:
                handleKeyReleased(keyCode);
                break;
            case 21:
                if (keyCode != 0) {
                    // Sets gameState directly rather than through setScreen2 as states 4 and 5 do.
                    gameState = 7;
                }
                break;
            case 99:
                inputHandler.handleMainKey(keyCode);
                break;
        }

    }

    public void onHide() {
    }

    static byte moveFlags[] = new byte[13];
    static Tools assets;

    /**
     * Builds a new game. Subsystems are reset first (tools, objects, enemy slots, mode 3, the
     * shared state, HUD and fade), then data set 6 is loaded before the player and heroes are
     * configured. An exception here is only printed, so the game can continue partly set up.
     */
    void startGame() {
        try {
            Tools.resetTools();
            initObjects();
            Enemy.clearSlots();
            Tools.setMode(3);
            resetState();
            hud.reset();
            resetFade();
            DataLoader.loadData(6);
            // Player placed at world position (150, 120); the minimap would show it at grid (15,
            // 12).
            player.setupAt(150, 120, 1, 100);
            heroes[0].setup(0, 1, 30, 216, 999, 999, 200, 100, 4, 5, 0, 500, 500, 0, 0, 100, 150, 6, 10);
            // Slots 1 and 2 get fresh Monster objects on every new game, whereas slot 0 keeps its
            // existing object and is reconfigured through setup.
            heroes[1]=  new Monster();
            heroes[2]=  new Monster();

            heroes[1].level2 = 1;
            heroes[1].skillLevel = 1;
            heroes[2].level2 = 1;
            heroes[2].skillLevel = 1;
            // Only hero slot 0 is equipped here; assignSlot must run after heroes are created
            // because it writes into heroes[slot].
            assignSlot(0);
            // Entered last, so the game opens in cartoon 39, which handleKeyPress then advances to
            // 36.
            enterCartoon(39);

        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("gameStar er : ").append(ex).toString());
        }
    }

    /**
     * Equips a hero slot from three Enemy slot lists. First it adds the first item of ranges 4 and
     * 3, then a slot-specific item: range 5 for slot 0, 6 for slot 1, 7 for slot 2. For each list,
     * entry 0 is recorded into equipGrid[slot] before removeSlot shifts the list, so the read must
     * stay ahead of the removal. Column 0 feeds hero layer, column 1 spawnDelay and column 2
     * setAgility with the unit's kind.
     */
    static void assignSlot(int slot) {
        Enemy.addEffect(Tools.itemLists[ShopScreen2.itemRanges[4][0]], Enemy.helmSlots);
        Enemy.addEffect(Tools.itemLists[ShopScreen2.itemRanges[3][0]], Enemy.armorSlots);
        switch (slot) {
            case 0: {
                Enemy.addEffect(Tools.itemLists[ShopScreen2.itemRanges[5][0]], Enemy.bootSlots);
                Enemy.equipGrid[slot][0] = Enemy.bootSlots[0];
                heroes[0].layer = units[Enemy.equipGrid[slot][0]].getLayer();
                units[Enemy.bootSlots[0]].setVisible(true);
                // The list entry at the unit's own extra index is set to -1, then removeSlot is
                // applied at index 0; the same pair of steps closes each list below.
                Enemy.bootSlots[units[Enemy.bootSlots[0]].extra] = -1;
                Enemy.removeSlot(units, Enemy.bootSlots, 0);
                break;
            }
            case 1: {
                Enemy.addEffect(Tools.itemLists[ShopScreen2.itemRanges[6][0]], Enemy.amuletSlots);
                Enemy.equipGrid[slot][0] = Enemy.amuletSlots[0];
                heroes[1].layer = units[Enemy.equipGrid[slot][0]].getLayer();
                units[Enemy.amuletSlots[0]].setVisible(true);
                Enemy.amuletSlots[units[Enemy.amuletSlots[0]].extra] = -1;
                Enemy.removeSlot(units, Enemy.amuletSlots, 0);
                break;
            }
            case 2: {
                Enemy.addEffect(Tools.itemLists[ShopScreen2.itemRanges[7][0]], Enemy.shieldSlots);
                Enemy.equipGrid[slot][0] = Enemy.shieldSlots[0];
                heroes[2].layer = units[Enemy.equipGrid[slot][0]].getLayer();
                units[Enemy.shieldSlots[0]].setVisible(true);
                Enemy.shieldSlots[units[Enemy.shieldSlots[0]].extra] = -1;
                Enemy.removeSlot(units, Enemy.shieldSlots, 0);
                break;
            }
        }
        // The helm and armor steps run for every slot, after the slot-specific case.
        Enemy.equipGrid[slot][1] = Enemy.helmSlots[0];
        heroes[slot].spawnDelay = units[Enemy.equipGrid[slot][1]].getLayer();
        units[Enemy.helmSlots[0]].setVisible(true);
        Enemy.helmSlots[units[Enemy.helmSlots[0]].extra] = -1;
        Enemy.removeSlot(units, Enemy.helmSlots, 0);
        Enemy.equipGrid[slot][2] = Enemy.armorSlots[0];
        units[Enemy.armorSlots[0]].setVisible(true);
        heroes[slot].setAgility(units[Enemy.equipGrid[slot][2]].getKind());
        Enemy.armorSlots[units[Enemy.armorSlots[0]].extra] = -1;
        Enemy.removeSlot(units, Enemy.armorSlots, 0);
    }

    static Sprite[] actionSlots = new Sprite[8];

    /**
     * Resets progress for a new game: timer, bank index, quest progress and tasks, scene flag, win
     * flag, spawn count and stage index. moveFlags and TrapObject.stateBuf are replaced with new
     * arrays, so a reference kept to the previous array no longer reflects the live state.
     */
    static void resetState() {
        startTimer();
        Tools assets = GameCanvas.assets;
        Tools.bankIndex = 0;
        QuestManager.resetProgress();
        QuestManager.resetTaskStates();
        Tools.setSceneFlag(0);
        gameWon = false;
        Monster.spawnCount = 0;
        moveFlags = new byte[]{2, 1, 0, 1, 1, 1, 1, 1, 0, 0, 1, 1, 1};
        stageIndex = 0;
        TrapObject.stateBuf = new byte[3];
    }

    void renderIdle(Graphics graphics) {
    }

    /**
     * Clears the screen, paints 15 five-pixel stripes from y 17 to 92 in a colour ramp that
     * mirrors around its middle, draws the selection marker, then centres menu texts 136 to 138 at
     * x 120.
     */
    public void drawTitleScreen(Graphics graphics) {
        int[] stripeColors = { 788488, 1379597, 1905170, 2627865, 3744547, 4861229, 4861229, 4861229, 4861229, 4861229, 3744547, 2627865, 1905170, 1379597, 788488 };
        Tools assets = GameCanvas.assets;
        Tools assets2 = GameCanvas.assets;
        graphics.setClip(0, 0, 240, 240);
        graphics.setColor(0);
        Tools assets3 = GameCanvas.assets;
        Tools assets4 = GameCanvas.assets;
        graphics.fillRect(0, 0, 240, 240);
        for (int idx = 0; idx < stripeColors.length; idx++) {
            graphics.setColor(stripeColors[idx]);
            Tools assets5 = GameCanvas.assets;
            graphics.fillRect(0, 17 + idx * 5, 240, 5);
        }

        Tools assets6 = GameCanvas.assets;
        Tools assets7 = GameCanvas.assets;

        // The marker sits 4 pixels above the chosen text line: y 131 beside the text at 135 when
        // musicOn is 0, otherwise y 167 beside the text at 171.
        drawButton(graphics, (240 >> 1) - 17, Tools.musicOn == 0 ? 131 : 167, 4861229);
        String menuText1 = textTable[76][136];
        Tools assets8 = GameCanvas.assets;
        drawShadowText(graphics, menuText1, 240 >> 1, 47, 12093833, 17);
        String menuText2 = textTable[76][137];
        Tools assets9 = GameCanvas.assets;
        drawShadowText(graphics, menuText2, 240 >> 1, 135, 12093833, 17);
        String menuText3 = textTable[76][138];
        Tools assets10 = GameCanvas.assets;
        drawShadowText(graphics, menuText3, 240 >> 1, 171, 12093833, 17);
    }
    /**
     * Fills a 34 by 20 box plus two 2-pixel rails. With x = 103 from the title screen, the top
     * rail spans 0 to 135 at y-1, and the bottom rail starts at 104 with width 136 and so reaches
     * the screen's right edge.
     */
    private void drawButton(Graphics graphics, int x, int y, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, 34, 20);
        graphics.fillRect(0, y - 1, x + 33, 2);
        graphics.fillRect(x + 1, y + 19, x + 33, 2);
    }


    static int statusCode;
    static int blinkTimer;
    static int turnTimer;
    static int blinkCounter = 0;
    static boolean specialAction;
    static boolean confirmPending;
    static String[][] textTable = (String[][]) null;


    public void onStop() {
    }

    /**
     * Keys 1 and 2 flip musicOn between 0 and 1, turning any positive value into 0. Keys 16, 4096
     * and 8192 confirm: musicOn 0 sets sfxOn and applies the option, any other value clears sfxOn.
     * Snow and rain are then reinitialised and screen 3 is shown. Other keys do nothing.
     */
    public void handleOptionKey(int keyCode) {
        switch (keyCode) {
            case 1:
            case 2:
                Tools.musicOn = Tools.musicOn > 0 ? 0 : 1;
                break;
            case 16:
            case 4096:
            case 8192:
                if (Tools.musicOn == 0) {

                    Tools.sfxOn = true;
                    Tools.applyOption();
                } else {
                    Tools.sfxOn = false;
                }
                hud.initSnow();
                hud.initRain();
                setScreen2(3);
                break;
        }
    }

    static void resetCounters() {
        turnTimer = 0;
        blinkTimer = 0;
    }

    /**
     * Clears the screen and draws texts 148 and 149 centred at x 120, on y 140 and 160, in the
     * current default font.
     */
    void drawGameOverScreen(Graphics graphics) {
        Tools assets = GameCanvas.assets;
        Tools assets2 = GameCanvas.assets;
        graphics.setClip(0, 0, 240, 240);
        graphics.setColor(0);
        Tools assets3 = GameCanvas.assets;
        Tools assets4 = GameCanvas.assets;
        graphics.fillRect(0, 0, 240, 240);
        graphics.setColor(16711680);
        String gameOverLine1 = textTable[76][148];
        Tools assets5 = GameCanvas.assets;
        graphics.drawString(gameOverLine1, 240 >> 1, 140, 17);
        String gameOverLine2 = textTable[76][149];
        Tools assets6 = GameCanvas.assets;
        graphics.drawString(gameOverLine2, 240 >> 1, 160, 17);
    }


    /**
     * A hero for which both isAlive and isDead are true is put back to state 0 with 1 hp and
     * moveStep 0.
     */
    static void restartIdleUnits() {
        for (int idx = 0; idx < heroes.length; idx++) {
            if (heroes[idx].isAlive()) {
                if (heroes[idx].isDead()) {
                    heroes[idx].changeState((byte) 0);
                    heroes[idx].hp = 1;
                    heroes[idx].moveStep = 0;
                }
            }
        }
    }

    /**
     * Returns true only if some hero has levelUpFlag set, and never while battleState is 2.
     */
    static boolean hasMovingUnit() {
        for (int idx = 0; idx < heroes.length; idx++) {
            if (heroes[idx].levelUpFlag && battleState != 2) {
                return true;
            }
        }
        return false;
    }

    // True while any unit, effect or damage layer is still animating
    static boolean isAnyUnitBusy() {
        // Only the first partyCount player views are checked. For each living one, a non-zero
        // action code or an unfinished effect or damage layer means busy.
        for (int idx = 0; idx < partyCount; idx++) {
            if (playerViews[idx].isAlive()) {
                if (playerViews[idx].actionCode != 0) {
                    return true;
                }
                if (!playerViews[idx].effectLayer.isStopped()) {
                    return true;
                }
                if (!playerViews[idx].damageLayer.isStopped()) {
                    return true;
                }
            }
        }
        for (int idx = 0; idx < hudSlots.length; idx++) {
            if (!hudSlots[idx].isStopped()) {
                return true;
            }
        }
        for (int idx = 0; idx < heroes.length; idx++) {
            if (heroes[idx].isAlive()) {
                if (!heroes[idx].isDead()) {
                    // Living, non-dead heroes count as idle in action codes 0, 5 and 21; any other
                    // code keeps the battle busy.
                    if (heroes[idx].actionCode != 0 && heroes[idx].actionCode != 21 && heroes[idx].actionCode != 5) {
                        return true;
                    }
                    if (!heroes[idx].damageLayer.isStopped()) {
                        return true;
                    }
                    if (!heroes[idx].effectLayer.isStopped()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Searches only the first partyCount minus BattleUnit.battleCount entries of Tools.unitIds.
     * Example: 3 and 1 check two entries; a count of zero or less always returns false.
     */
    static boolean isUnitListed(int unitId) {
        int listed = partyCount - BattleUnit.battleCount;
        for (int idx = 0; idx < listed; idx++) {
            if (unitId == Tools.unitIds[idx]) {
                return true;
            }
        }
        return false;
    }
    static boolean dialogOpen;

    /**
     * Starts the chosen action of the hero named by activePlayers[Monster.monsterIndex]. The
     * target position is stored on both BattleUnit.activeSlot and that hero's stepCount. In auto
     * mode 1 the new state depends on actionType; otherwise heroes 0 and 1 go to state 1 and hero
     * 2 to state 15. Phase 1 is always set at the end, even when no state changed.
     */
    static void chooseUnitAction() {
        BattleUnit.activeSlot = Tools.targetPos;
        switch (activePlayers[Monster.monsterIndex]) {
            case 0:
                heroes[0].stepCount = Tools.targetPos;
                specialAction = false;
                if (BattleUnit.autoMode == 1) {
                    switch (Tools.actionType) {
                        case 0:
                        case 5:
                            heroes[0].changeState((byte) 15);
                            break;
                        case 2:
                            heroes[0].changeState((byte) 1);
                            break;
                        case 4:
                            specialAction = true;
                            heroes[0].changeState((byte) 15);
                            break;
                    }

                } else {
                    heroes[0].changeState((byte) 1);
                }
                break;
            case 1:
                heroes[1].stepCount = Tools.targetPos;
                specialAction = false;
                if (BattleUnit.autoMode == 1) {
                    switch (Tools.actionType) {
                        case 0:
                            heroes[1].changeState((byte) 37);
                            break;
                        case 1:
                            heroes[1].changeState((byte) 15);
                            break;
                        case 2:
                            heroes[1].changeState((byte) 15);
                            break;
                        case 4:
                            specialAction = true;
                            heroes[1].changeState((byte) 15);
                            break;
                        // Hero 1 with actionType 5 marks the action special without changing its
                        // state.
                        case 5:
                            specialAction = true;
                            break;
                    }

                } else {
                    heroes[1].changeState((byte) 1);
                }
                break;
            case 2:
                heroes[2].stepCount = Tools.targetPos;
                specialAction = false;
                if (BattleUnit.autoMode == 1) {
                    switch (Tools.actionType) {
                        case 1:
                            heroes[2].changeState((byte) 15);
                            break;
                        case 5:
                        case 3:
                            specialAction = true;
                            heroes[2].changeState((byte) 15);
                            break;
                    }

                } else {
                    heroes[2].changeState((byte) 15);
                }
                break;
        }
        resources.setPhase(1);
    }

    /**
     * Gate run before an action. The acting hero's defense must reach unitCosts[actionType + 6 *
     * slot]; if it does not, statusCode becomes 11 and no phase is set. Otherwise the action type
     * picks phase 4, phase 9, or an immediate state change with phase 1. Example: hero 2 with
     * actionType 4 needs index 16 (150), and defense 160 leads to state 43 and phase 1. Defense is
     * compared here but not reduced.
     */
    static void checkStageProgress() {
        Tools.selectedUnit = Monster.monsterIndex;
        confirmPending = false;
        switch (activePlayers[Monster.monsterIndex]) {
            case 0:
                // Hero 0 uses the first row of costs; its actionType 4 starts the action at once
                // instead of opening another phase.
                if (heroes[0].defense >= unitCosts[Tools.actionType]) {
                    switch (Tools.actionType) {
                        case 0:
                        case 2:
                        case 5:
                            resources.setPhase(4);
                            break;
                        case 3:
                            resources.setPhase(9);
                            break;
                        case 1:
                            resources.setPhase(9);
                            break;
                        case 4:
                            Tools.selectedUnit = Monster.monsterIndex;
                            confirmPending = false;
                            specialAction = true;
                            heroes[0].changeState((byte) 15);
                            resources.setPhase(1);
                            break;
                        default:
                            resources.setPhase(4);
                            break;
                    }
                } else {
                    statusCode = 11;
                }
                break;
            case 1:
                if (heroes[1].defense >= unitCosts[Tools.actionType + 6]) {
                    switch (Tools.actionType) {
                        case 3:
                            heroes[1].changeState((byte) 52);
                            resources.setPhase(1);
                            break;
                        case 1:
                            resources.setPhase(9);
                            break;
                        case 5:
                        case 4:
                            Tools.selectedUnit = Monster.monsterIndex;
                            confirmPending = false;
                            specialAction = true;
                            heroes[1].changeState((byte) 15);
                            resources.setPhase(1);
                            break;
                        default:
                            resources.setPhase(4);
                            break;
                    }
                } else {
                    statusCode = 11;
                }
                break;
            case 2:
                if (heroes[2].defense >= unitCosts[Tools.actionType + 12]) {
                    switch (Tools.actionType) {
                        case 0:
                        case 2:
                            resources.setPhase(9);
                            break;
                        case 3:
                        case 5:
                            Tools.selectedUnit = Monster.monsterIndex;
                            confirmPending = false;
                            specialAction = true;
                            heroes[2].changeState((byte) 15);
                            resources.setPhase(1);
                            break;

                        case 4:
                            heroes[2].changeState((byte) 43);
                            resources.setPhase(1);
                            break;

                        case 1:
                            resources.setPhase(4);
                            break;
                        default:
                            resources.setPhase(9);
                    }
                } else {
                    statusCode = 11;
                }
                break;
        }
    }

    /**
     * Maps Monster.monsterIndex to hero slot 0, 1 or 2; values outside that range make both battle
     * helpers skip the hero switch.
     */
    static byte activePlayers[];
    /**
     * For each living hero draws bars scaled to scale pixels: hp over maxHp, defense over speed2,
     * and in wide mode skillId over cooldown. Each ratio is followed by its two numbers. Heroes
     * sit 80 pixels apart. Wide mode uses thin 2-pixel bars starting at x 45; narrow mode uses
     * 5-pixel bars at x 25 and omits the third row. stage records how far drawing got, for the
     * error message.
     */
    static void drawUnitBars(Graphics graphics, int scale, boolean wide, int baseY, int baseNumY) {
        int stage = 0;
        try {
            int spare1 = 0;
            int spare2 = 0;
            int spare3 = 0;
            int spare4 = 0;
            int spare5 = 0;
            int spare6 = 0;
            int spare7 = 0;
            int secondColOffset = 18;
            // Flips between 0 and 1 on each call, which drives the blinking of a full third bar;
            // the minimap shares this counter.
            blinkCounter = blinkCounter > 0 ? 0 : 1;
            int spare8 = 0;
            int spare9 = 0;
            int spare10 = 0;
            stage = 1;
            for (int slot = 0; slot < heroes.length; slot++) {
                if (heroes[slot].isAlive()) {
                    int spare11 = 0;
                    int spare12 = 0;
                    int spare13 = 0;
                    // Integer ratios truncate. Example: scale 30 with hp 45 of maxHp 90 gives 15
                    // pixels, and a length of 0 skips the fill.
                    int hpLen = scale * heroes[slot].hp / heroes[slot].maxHp;
                    int defenseLen = scale * heroes[slot].defense / heroes[slot].speed2;
                    int cooldownLen = scale * heroes[slot].skillId / heroes[slot].cooldown;
                    stage = 2;
                    graphics.setClip(0, 0, 240, 240);
                    int barX, barStep, barY, numY, numBaseX, numStep, barH;
                    if (wide) {
                        barX = 45;
                        barStep = 80;
                        barY = baseY;
                        numY = baseNumY;
                        numBaseX = 61;
                        numStep = 80;
                        barH = 2;
                    } else {
                        barX = 25;
                        barStep = 80;
                        barY = baseY;
                        numY = baseNumY;
                        numBaseX = 37;
                        numStep = 80;
                        barH = 5;
                    }
                    stage = 3;
                    if (hpLen > 0) {
                        graphics.setColor(16722176);
                        graphics.fillRect(barX + slot * barStep, barY - 18, hpLen, barH);
                    }
                    stage = 4;
                    if (defenseLen > 0) {
                        graphics.setColor(40682);
                        graphics.fillRect(barX + slot * barStep, barY - 10, defenseLen, barH);
                    }
                    stage = 5;
                    if (wide && cooldownLen > 0) {
                        // A bar at full length alternates between two colours on each call to show
                        // it is full; a partial bar keeps one colour.
                        if (cooldownLen == scale) {
                            graphics.setColor(blinkCounter == 0 ? 5816587 : 16777215);
                            graphics.fillRect(barX + slot * barStep, barY, cooldownLen, 2);
                        } else {
                            graphics.setColor(5816587);
                            graphics.fillRect(barX + slot * barStep, barY, cooldownLen, 2);
                        }
                    }
                    stage = 6;
                    graphics.setClip(0, 0, 240, 240);
                    // Numbers are right-aligned by moving 4 pixels left per digit. Example in wide
                    // mode, slot 0: hp 120 has 3 digits, so x = 61 - 12 = 49. The maximum value
                    // sits 18 pixels further right.
                    Tools.drawDigits(graphics, heroes[slot].hp, numBaseX - (String.valueOf(heroes[slot].hp).length() << 2) + numStep * slot, numY - 18, 4, 5, Tools.digitImages[19]);
                    stage = 7;
                    Tools.drawDigits(graphics, heroes[slot].maxHp, numBaseX - (String.valueOf(heroes[slot].maxHp).length() << 2) + secondColOffset + numStep * slot, numY - 18, 4, 5, Tools.digitImages[19]);
                    stage = 8;
                    Tools.drawDigits(graphics, heroes[slot].defense, numBaseX - (String.valueOf(heroes[slot].defense).length() << 2) + numStep * slot, numY - 9, 4, 5, Tools.digitImages[19]);
                    stage = 9;
                    Tools.drawDigits(graphics, heroes[slot].speed2, numBaseX - (String.valueOf(heroes[slot].speed2).length() << 2) + secondColOffset + numStep * slot, numY - 9, 4, 5, Tools.digitImages[19]);
                    stage = 10;
                    if (wide) {
                        Tools.drawDigits(graphics, heroes[slot].skillId, numBaseX - (String.valueOf(heroes[slot].skillId).length() << 2) + numStep * slot, numY, 4, 5, Tools.digitImages[19]);
                        stage = 11;
                        Tools.drawDigits(graphics, heroes[slot].cooldown, numBaseX - (String.valueOf(heroes[slot].cooldown).length() << 2) + secondColOffset + numStep * slot, numY, 4, 5, Tools.digitImages[19]);
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception ends drawing for this frame; the printed stage shows which bar or
            // number was being drawn.
            System.out.println(new StringBuffer().append(" drawPkStatusBar er : ").append(ex).append("  bug :").append(stage).toString());
        }
    }
}
