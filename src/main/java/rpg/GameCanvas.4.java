/*
 * Runs the main play screen of a 240x240 full-screen canvas, with all game state kept in static
 * fields that the other game classes read and write. Each tick, updateGame advances the player,
 * walkers, monsters, projectiles and other actor sets. drawGameWorld then paints the map, rebuilds
 * and depth-sorts a draw list through buildSequence and sortSequence, and draws actors in that
 * order via drawActors before the HUD, weather and fade overlays. handleKey3 turns key codes into
 * menu selections, shop or dialog openings, or player movement, and the bottom-bar lock flags
 * decide which shortcut keys respond. drawSkillMenu separately draws a paged task list with an
 * optional confirmation strip.
 */
package rpg;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;

/**
 * All state is static, so every method here and every other class works on one shared copy of the
 * party, actors and menu variables.
 */
public class GameCanvas extends FullCanvas implements Runnable, GameFlags {

    static int cameraX;
    static int gameState;
    static int activeTab;
    static int menuCol;
    static int cameraY = 0;
    static int tabIndex;
    static int nextScreen;
    static int fadeHeight;
    static int drawCount;
    static int cursorCount;
    static int blinkCounter = 0;
    static int blinkFlag = 0;
    static int idleTimer;
    static int scrollOffset;
    static int maxSkillIndex = 0;
    static int dialogState;
    static int dialogChoice;
    static int cooldown = 0;
    static int helmCursor;
    static int bodyIndex;
    static Enemy player;
    static GameData assets;
    /**
     * Exactly three party slots; the status bars and bottom bar place slot i at a fixed offset (50
     * px rows, 80 px columns), and every slot must hold an object because isActive is called on
     * each one.
     */
    static Monster[] heroes = new Monster[3];
    /**
     * Two rows of 30 walkers that are always walked with one shared index, so both rows must keep
     * the same length and hold no null entries; row 0 becomes draw kind 2 and row 1 kind 3.
     */
    static Walker[][] actorGroups = new Walker[2][30];
    static Walker[] currentRow = null;
    /**
     * Eight slots that drawGameWorld draws unconditionally each frame, before the sorted actors,
     * so each slot must be filled.
     */
    static Sprite[] actionSlots = new Sprite[8];
    static WeatherEffects hud = new WeatherEffects();
    static Terrain dialogBox = new Terrain();
    static TrapTile mapLoader = null;
    static TrapObject activeBox = new TrapObject();
    static TrapObject nextBox = new TrapObject();
    static Monster2[] monsters = null;
    static PatrolEnemy[] dialogs = null;
    static Actor[] projectiles = null;
    /**
     * Indexed as [table][entry]; table 76 holds menu labels and tables 63 onward hold one task
     * each, with entry 0 as its title and entry 1 as its description.
     */
    static String[][] textTable = (String[][]) null;
    /**
     * While nonzero, handleKey3 ignores every key.
     */
    static byte fadeState;
    /**
     * Set by the interact key from one randomly chosen entry of a trackTable row before menu
     * selection 17 is requested.
     */
    static byte chosenTrack;
    static String statusText;

    /**
     * Draws HP, MP and energy bars for each active hero, each scaled so that a full stat fills
     * barWidth; for example barWidth 60, hp 30, maxHp 120 gives 60*30/120 = 15 px. Rows are 50 px
     * apart, and the three 6 px bars sit at baseY-18, baseY-3 and baseY+12. A zero maximum throws
     * ArithmeticException, which the catch below swallows, so no later hero is drawn.
     */
    static void drawPkStatusBar(Graphics g, int barWidth, int baseY) {
        int step = 0;
        try {
            // Flips blinkCounter between 0 and 1 on every call.
            blinkCounter = blinkCounter > 0 ? 0 : 1;
            for (int i = 0; i < GameCanvas.heroes.length; ++i) {
                if (GameCanvas.heroes[i].isActive()) {
                    int hpWidth = barWidth * heroes[i].hp / heroes[i].maxHp;
                    int mpWidth = barWidth * heroes[i].mp / heroes[i].maxMp;
                    int energyWidth = barWidth * heroes[i].energy / heroes[i].maxEnergy;
                    g.setClip(0, 0, 240, 240);
                    int barX = 112;
                    int rowHeight = 50;
                    int barHeight = 6;
                    // A zero or negative width skips the bar, because fillRect with such a width
                    // draws nothing useful.
                    if (hpWidth > 0) {
                        g.setColor(0xff2900);
                        g.fillRect(barX, i * rowHeight + (baseY - 18), hpWidth, barHeight);
                    }
                    if (mpWidth > 0) {
                        g.setColor(0x009eea);
                        g.fillRect(barX, i * rowHeight + (baseY - 3), mpWidth, barHeight);
                    }
                    if (energyWidth > 0) {
                        g.setColor(0x58c10b);
                        g.fillRect(barX, i * rowHeight + (baseY + 12), energyWidth, barHeight);
                    }
                }
            }
        } catch (Exception exception) {
            System.out.println(" drawPkStatusBar er : " + exception + "  bug :" + step);
        }
    }

    /**
     * Fills one draw-list row with kind, index into that kind's array, and depth key; an index
     * past 81 throws and aborts buildSequence.
     */
    static void setSequenceEntry(int index, int type, int id, int value) {
        drawList[index][0] = type;
        drawList[index][1] = id;
        drawList[index][2] = value;
    }

    /**
     * Bubble sort of the first count rows by ascending depth, so actors with smaller keys (further
     * up the screen) are drawn first and lower ones cover them. For depths [120, 80, 100], the
     * first pass swaps at i=0 to [80, 120, 100] and at i=1 to [80, 100, 120]. A row whose kind is
     * 0 is never moved forward. drawCount is set here, so drawActors only sees the count once
     * sorting has run.
     */
    static void sortSequence(int count) {
        drawCount = count;
        int last = count;
        while (--last >= 0) {
            for (int i = 0; i < last; ++i) {
                if (drawList[i][0] == 0 || drawList[i][2] <= drawList[i + 1][2]) continue;
                // The three columns are copied out first so the row can be swapped as a whole.
                int[] swap = new int[]{drawList[i][0], drawList[i][1], drawList[i][2]};
                drawList[i][0] = drawList[i + 1][0];
                drawList[i + 1][0] = swap[0];
                drawList[i][1] = drawList[i + 1][1];
                drawList[i + 1][1] = swap[1];
                drawList[i][2] = drawList[i + 1][2];
                drawList[i + 1][2] = swap[2];
            }
        }
    }

    // draw order entries: {kind, index, depth}
    static int[][] drawList = new int[82][3];

    /**
     * Gathers every active drawable into drawList with a depth key, then sorts it. Most keys are a
     * foot position (posY or getValue), and some sets shift it by their offset so they sort as if
     * lower or higher on screen. If more than 82 rows are added, the exception skips sortSequence
     * and drawCount keeps its previous value.
     */
    static void buildSequence() {
        try {
            int count = 0;
            if (GameCanvas.player != null) {
                GameCanvas.setSequenceEntry(count, 1, 0, player.posY);
                ++count;
            }
            // Both walker rows share one loop, so actorGroups[1] must be at least as long as
            // actorGroups[0].
            for (int i = 0; i < actorGroups[0].length; ++i) {
                if (actorGroups[0][i].isActive()) {
                    GameCanvas.setSequenceEntry(count, 2, i, actorGroups[0][i].posY);
                    ++count;
                }
                if (actorGroups[1][i].isActive()) {
                    GameCanvas.setSequenceEntry(count, 3, i, actorGroups[1][i].posY);
                    ++count;
                }
            }
            if (GameCanvas.mapLoader != null && GameCanvas.mapLoader.isActive()) {
                GameCanvas.setSequenceEntry(count, 4, 0, mapLoader.getValue());
                ++count;
            }
            if (GameCanvas.activeBox != null && activeBox.isActive()) {
                GameCanvas.setSequenceEntry(count, 6, 0, activeBox.getValue());
                ++count;
            }
            if (GameCanvas.nextBox != null && nextBox.isActive()) {
                GameCanvas.setSequenceEntry(count, 7, 0, nextBox.getValue());
                ++count;
            }
            if (GameCanvas.monsters != null) {
                for (int i = 0; i < monsters.length; ++i) {
                    if (!monsters[i].isActive()) continue;
                    GameCanvas.setSequenceEntry(count, 8, i, monsters[i].getValue());
                    ++count;
                }
            }
            if (GameCanvas.dialogs != null) {
                for (int i = 0; i < dialogs.length; ++i) {
                    if (!dialogs[i].isActive()) continue;
                    // Variant 4 sorts by its raw value; every other variant sorts getOffset higher
                    // on screen.
                    if (dialogs[i].getVariant() == 4) {
                        GameCanvas.setSequenceEntry(count, 9, i, dialogs[i].getValue());
                        ++count;
                        continue;
                    }
                    GameCanvas.setSequenceEntry(count, 9, i, dialogs[i].getValue() - dialogs[i].getOffset());
                    ++count;
                }
            }
            if (GameCanvas.projectiles != null) {
                for (int i = 0; i < projectiles.length; ++i) {
                    if (!projectiles[i].isActive()) continue;
                    // Projectiles in state 0 sort by value minus offset; other states use the raw
                    // value.
                    if (projectiles[i].getState() == 0) {
                        GameCanvas.setSequenceEntry(count, 10, i, projectiles[i].getValue() - projectiles[i].getOffset());
                        ++count;
                        continue;
                    }
                    GameCanvas.setSequenceEntry(count, 10, i, projectiles[i].getValue());
                    ++count;
                }
            }
            if (currentRow != null) {
                for (int i = 0; i < currentRow.length; ++i) {
                    if (!currentRow[i].isActive()) continue;
                    // Row entries add their offset, so they sort lower and are drawn over actors
                    // at the same value.
                    GameCanvas.setSequenceEntry(count, 12, i, currentRow[i].getValue() + currentRow[i].getOffset());
                    ++count;
                }
            }
            // sequenceData is read as triplets whose first element is an object type and third a y
            // position; each one becomes a kind 5 row.
            if (GameData.sequenceData != null) {
                for (int i = 0; i < GameData.sequenceData.length / 3; ++i) {
                    switch (GameData.sequenceData[i * 3]) {
                        // Type 5 sorts 48 px below its y.
                        case 5:
                            GameCanvas.setSequenceEntry(count, 5, i, GameData.sequenceData[2 + i * 3] + 48);
                            break;
                        case 37:
                        case 38:
                        case 39:
                        case 43:
                        case 45:
                            // These types get depth 0, so they end up ahead of actors with
                            // positive keys and are drawn underneath them.
                            GameCanvas.setSequenceEntry(count, 5, i, 0);
                            break;
                        default:
                            // Other objects sort by their bottom edge, y plus the height of the
                            // image for that type; for example y 100 with a 32 px image gives 132.
                            // abs lets a negative type share the image of its positive value.
                            GameCanvas.setSequenceEntry(count, 5, i, GameData.sequenceData[2 + i * 3]
                                    + GameData.objectImages[Math.abs(GameData.sequenceData[i * 3])].getHeight());
                            break;
                    }
                    ++count;
                }
            }
            GameCanvas.sortSequence(count);
        } catch (Exception exception) {
            System.out.println("sequence  err " + exception);
        }
    }

    /**
     * Rebuilds the sorted list each call, then draws each row through the array that its kind
     * names, using column 1 as the index. Kinds with no case are skipped. Any exception stops the
     * rest of the frame's actors.
     */
    static void drawActors(Graphics g) {
        try {
            GameCanvas.buildSequence();
            for (int i = 0; i < GameCanvas.drawCount; ++i) {
                switch (GameCanvas.drawList[i][0]) {
                    case 1: {
                        player.drawPlayer(g);
                        break;
                    }
                    case 2: {
                        actorGroups[0][GameCanvas.drawList[i][1]].drawWalker(g);
                        break;
                    }
                    case 3: {
                        actorGroups[1][GameCanvas.drawList[i][1]].drawWalker(g);
                        break;
                    }
                    case 4: {
                        mapLoader.draw(g);
                        break;
                    }
                    case 5: {
                        GameData.drawSequenceEntry(g, GameCanvas.drawList[i][1]);
                        break;
                    }
                    case 6: {
                        activeBox.draw(g);
                        break;
                    }
                    case 7: {
                        nextBox.draw(g);
                        break;
                    }
                    case 8: {
                        monsters[GameCanvas.drawList[i][1]].draw(g);
                        break;
                    }
                    case 9: {
                        dialogs[GameCanvas.drawList[i][1]].draw(g);
                        break;
                    }
                    case 10: {
                        projectiles[GameCanvas.drawList[i][1]].draw(g);
                        break;
                    }
                    case 12: {
                        currentRow[GameCanvas.drawList[i][1]].draw(g);
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Exception exception) {
            System.out.println("draw actor er : " + exception);
        }
    }

    static boolean slot0Locked;
    static boolean dialogOpen2;
    static boolean hasKeyItem;

    /**
     * Draws the task menu. The background and the title frame are each drawn once normally and
     * once mirrored (transform 2 is the MIDP mirror, anchor 20 is top-left, 17 is top-centre) to
     * form one symmetric panel. Tasks are shown five per page, and the page is chosen by menuCol.
     */
    public void drawSkillMenu(Graphics g) {
        int col;
        g.drawImage(GameData.images[0], 0, 0, 20);
        g.drawRegion(GameData.images[0], 0, 0, GameData.images[0].getWidth(), GameData.images[0].getHeight(), 2, GameData.images[0].getWidth(), 0, 20);
        // Subtraction binds before the shift, so x = (240 - 2w)/2 = 120 - w; the mirrored copy
        // starts at 120, which centres the pair (w 100 gives 20..220).
        g.drawImage(GameData.images[7], 240 - 2 * GameData.images[7].getWidth() >> 1, 45, 20);
        g.drawRegion(GameData.images[7], 0, 0, GameData.images[7].getWidth(), GameData.images[7].getHeight(), 2, 120, 45, 20);
        g.drawImage(GameData.images[6], 120, 48, 17);
        GameData assets = GameCanvas.assets;
        GameData assets2 = GameCanvas.assets;
        g.setClip(0, 0, 240, 240);
        GameData.drawButton(g, textTable[76][139], 17, 217, 20, 16772794, 0);
        GameData.drawButton(g, textTable[76][140], 195, 217, 20, 16772794, 0);
        g.setColor(16160285);
        // The title comes from table 76 at sceneId-1, so sceneId must be at least 1.
        String string = textTable[76][GameData.sceneId - 1];
        GameData assets3 = GameCanvas.assets;
        g.drawString(string, 240 >> 1, 8, 17);
        g.drawString(textTable[76][77], 49, 50, 20);
        g.drawString(textTable[76][150], 148, 50, 20);
        int last = maxSkillIndex;
        // Pages cover rows 0-4, 5-9 and 10 onward. For example menuCol 7 with maxSkillIndex 12
        // gives col 5 and last 9, so rows 5..9 are drawn and row 7 lands at y 81+17*2 = 115. On
        // the last page, last stays maxSkillIndex.
        if (menuCol <= 4) {
            col = 0;
            if (last > 4) {
                last = 4;
            }
        } else if (menuCol <= 9 && menuCol >= 5) {
            col = 5;
            if (maxSkillIndex > 9) {
                last = 9;
            }
        } else {
            col = 10;
        }

        for (int row = col; row <= last; ++row) {
            if (row == menuCol) {
                g.setColor(16777215);
            } else {
                g.setColor(9600354);
            }
            g.setClip(33, 77, 177, 144);
            g.drawString(textTable[63 + row][0], 48, 81 + 17 * (row % 5), 20);
            // States 0 and 1 have their own labels, 2 and 3 share one, and any other state shows
            // no status.
            switch (QuestManager.taskStates[row]) {
                case 0: {
                    g.drawString(textTable[76][3], 138, 81 + 17 * (row % 5), 20);
                    break;
                }
                case 1: {
                    g.drawString(textTable[76][4], 138, 81 + 17 * (row % 5), 20);
                    break;
                }
                case 2:
                case 3: {
                    g.drawString(textTable[76][5], 138, 81 + 17 * (row % 5), 20);
                    break;
                }
                default:
                    break;
            }
            // Shows the description of the highlighted task, not of the row being drawn, so it is
            // the same on every pass.
            drawTextLines(g, textTable[63 + menuCol][1], 22, 180, 11, 20);
        }

        // Any nonzero dialogState adds a bottom strip. State 1 shows two choices with the chosen
        // one redrawn in a random blue-leaning colour that changes each frame; other states show
        // one centred prompt in that flickering colour.
        if (dialogState != 0) {
            g.setClip(0, 0, 240, 240);
            g.drawImage(GameData.images[8], 240 - 2 * GameData.images[8].getWidth() >> 1, 200, 20);
            g.drawRegion(GameData.images[8], 0, 0, GameData.images[8].getWidth(), GameData.images[8].getHeight(), 2, 120, 200, 20);
            if (dialogState == 1) {
                g.setColor(16777215);
                g.drawString(textTable[76][151], 50, 220, 20);
                g.drawString(textTable[76][152], 170, 220, 20);
                if (0 == dialogChoice) {
                    g.setColor(GameData.randomInt(50, 100), GameData.randomInt(100, 150), GameData.randomInt(200, 250));
                    g.drawString(textTable[76][151], 50, 220, 20);
                } else {
                    g.setColor(GameData.randomInt(50, 100), GameData.randomInt(100, 150), GameData.randomInt(200, 250));
                    g.drawString(textTable[76][152], 170, 220, 20);
                }
            } else {
                g.setColor(GameData.randomInt(50, 100), GameData.randomInt(100, 150), GameData.randomInt(200, 250));
                g.drawString(textTable[76][153], 120, 220, 17);
            }
        }
    }

    /**
     * Paints one frame in a fixed back-to-front order: map, backdrop, action slots, sorted actors,
     * layers, HUD, cursor, dialog box, bottom bar, intro fade, weather, cursors, curtain and the
     * screen and HUD fades. Because the fades come last, they cover everything else. step records
     * how far drawing got for the error message.
     */
    public void drawGameWorld(Graphics g) {
        int step = 0;
        try {
            // Scenes 73 and 74, and cartoon 34, use the alternate map renderer.
            if (GameData.sceneId == 73 || Walker.cartoonIndex == 34 || GameData.sceneId == 74) {
                GameData.drawAltMap(g);
            } else {
                GameData.drawMap(g);
            }
            GameData.drawBackdrop(g);
            for (int i = 0; i < GameCanvas.actionSlots.length; ++i) {
                GameCanvas.actionSlots[i].draw(g);
            }
            GameCanvas.drawActors(g);
            step = 4;
            GameData.drawLayers(g);
            GameData.drawHud(g);
            step = 5;
            // frameCount advances once per painted frame, and the skip label below uses it to
            // blink on even frames.
            ++GameData.frameCount;
            drawSelectionCursor(g);
            dialogBox.paint(g);
            drawBottomBar(g);
            GameCanvas.drawIntroFade(g);
            // While gameState is 10 during cartoon 39, a label blinks at the lower right every
            // other frame.
            if (GameCanvas.gameState == 10 && Walker.cartoonIndex == 39) {
                if (GameData.frameCount % 2 == 0) {
                    g.setClip(0, 0, 240, 240);
                    g.setColor(65535);
                    g.drawString("\u8df3\u8fc7", 190, 220, 20);
                }
            }
            // Snow falls in scenes 50 to 56; rain falls in scenes 5 to 7 and 14 to 19, and also
            // whenever the dialog box is running.
            if (GameData.sceneId > 49 && GameData.sceneId < 57) {
                GameCanvas.hud.paintSnow(g, 16777215, false);
            }
            if (GameData.sceneId >= 5 && GameData.sceneId <= 7 || GameData.sceneId > 13 && GameData.sceneId < 20 || GameCanvas.dialogBox.running) {
                GameCanvas.hud.paintRain(g);
            }
            drawCursors(g);
            Combat.drawCurtain(g);
            drawScreenFade(g);
            GameCanvas.hud.paintFade(g);
        } catch (Exception exception) {
            System.out.println(" game world draw err: " + exception + " bug :" + step);
        }
    }

    /**
     * Updates only the active entries of dialogs; a null array means there is nothing to update.
     */
    static void updateSpecialActors() {
        if (GameCanvas.dialogs != null) {
            for (int i = 0; i < dialogs.length; ++i) {
                if (!dialogs[i].isActive()) continue;
                dialogs[i].update();
            }
        }
    }

    /**
     * Box-overlap test between the player and a box given by its horizontal centre x and bottom y.
     * The player box likewise runs from posX - width/2 and from posY - height down to posY.
     * withOffset shifts the player box by offsetX and offsetY. Edges that only touch count as a
     * hit: a player at posX 100 and width 20 spans 90..110, and a box at x 125 with width 30 spans
     * 110..140, so they meet at 110.
     */
    static boolean checkCollision(int x, int y, int width, int height, boolean withOffset) {
        int left = player.posX - (player.width >> 1);
        int top = player.posY - player.height;
        int playerWidth = player.width;
        int playerHeight = player.height;
        int boxLeft = x - (width >> 1);
        if (left + (withOffset ? player.offsetX : 0) <= boxLeft + width && left + playerWidth + (withOffset ? player.offsetX : 0) >= boxLeft && top + (withOffset ? player.offsetY : 0) <= y && top + playerHeight + (withOffset ? player.offsetY : 0) >= y - height) {
            return true;
        }
        return false;
    }

    /**
     * In state 12, two black bars of fadeHeight close in from the top and bottom; at 120 they
     * cover the whole 240 px screen.
     */
    static void drawScreenFade(Graphics g) {
        if (GameCanvas.gameState == 12) {
            g.setClip(0, 0, 240, 240);
            g.setColor(0);
            g.fillRect(0, 0, 240, GameCanvas.fadeHeight);
            g.fillRect(0, 240 - GameCanvas.fadeHeight, 240, GameCanvas.fadeHeight);
        }
    }

    /**
     * cursorCount cycles through 1..10: blinkFlag becomes 1 at count 5 and 0 at count 10, where
     * the count resets, giving a ten-frame blink. The marker is drawn 8 px left of and 55 px above
     * the player, converted to screen space by subtracting the camera offsets.
     */
    static void drawSelectionCursor(Graphics g) {
        if (checkBoxCollision(false) && GameCanvas.gameState != 10 && GameCanvas.gameState != 11) {
            ++cursorCount;
            if (cursorCount == 5) {
                GameCanvas.blinkFlag = 1;
            } else if (cursorCount == 10) {
                GameCanvas.blinkFlag = 0;
                cursorCount = 0;
            }
            if (GameCanvas.gameState != 17 && GameCanvas.actorGroups[0][Enemy.targetIndex].isActive()) {
                int cursorX = player.posX - GameData.cameraOffsetX - 8;
                int cursorY = player.posY - GameData.cameraOffsetY - 55;
                GameData.drawFrame(g, cursorX, cursorY, 15, 14, GameCanvas.blinkFlag, GameData.frameIndex);
            }
        }
    }

    /**
     * Shown only in states 0 and 10. Once idleTimer reaches 40, scrollOffset falls one pixel per
     * frame down to minus the background height, so the bar (drawn at 240 + scrollOffset) rises
     * into view. Otherwise it climbs back to 0 and the bar sinks off screen. With a 28 px
     * background, the bar is fully shown after 28 frames at y 212.
     */
    static void drawBottomBar(Graphics g) {
        if (GameCanvas.gameState == 0 || GameCanvas.gameState == 10) {
            g.setClip(0, 0, 240, 240);
            if (idleTimer >= 40) {
                --GameCanvas.scrollOffset;
                if (GameCanvas.scrollOffset <= -GameData.bgImage.getHeight()) {
                    GameCanvas.scrollOffset = -GameData.bgImage.getHeight();
                }
            } else {
                GameCanvas.scrollOffset = GameCanvas.scrollOffset < 0 ? ++GameCanvas.scrollOffset : 0;
            }
            int drawY = 240 + GameCanvas.scrollOffset;
            for (int i = 0; i < 3; ++i) {
                if (!heroes[i].isActive()) continue;
                GameData.drawPartyFrame(g, 1 + i * 80, drawY + 1, 80, 25, i, GameData.bgImage);
            }
            g.setColor(0);
            g.setClip(0, 0, 240, 240);
            // Black squares cover a hero's shortcut icon while that slot's flag is false; the same
            // three flags gate keys 1024, 2048 and 32 in handleKey3.
            if (!GameCanvas.slot0Locked && GameCanvas.heroes[0].isActive()) {
                g.fillRect(57, drawY + 3, 21, 22);
            }
            if (!dialogOpen2 && GameCanvas.heroes[1].isActive()) {
                g.fillRect(137, drawY + 3, 21, 22);
            }
            if (!hasKeyItem && GameCanvas.heroes[2].isActive()) {
                g.fillRect(217, drawY + 3, 21, 22);
            }
            g.setClip(0, 0, 240, 240);
            for (int i = 0; i < heroes.length; ++i) {
                if (!heroes[i].isActive()) continue;
                // Numbers are right-aligned at 4 px per digit: hp 150 for hero 0 starts at 46 - 12
                // = 34, and each later hero moves 80 px right. HP, MP and energy sit at rows +3,
                // +11 and +19.
                GameData.drawNumberText(g, heroes[i].hp, 46 - (String.valueOf(heroes[i].hp).length() << 2) + 80 * i, drawY + 3, 4, 5, GameData.fonts[19]);
                GameData.drawNumberText(g, heroes[i].mp, 46 - (String.valueOf(heroes[i].mp).length() << 2) + 80 * i, drawY + 11, 4, 5, GameData.fonts[19]);
                GameData.drawNumberText(g, heroes[i].energy, 46 - (String.valueOf(heroes[i].energy).length() << 2) + 80 * i, drawY + 19, 4, 5, GameData.fonts[19]);
            }
        }
    }

    /**
     * Advances one game tick. The HUD fade always runs, but while WeatherEffects.mode is 1 the
     * rest of the world stands still. Projectiles are updated whether or not they are active.
     * Walkers pause in states 12 and 13. The cooldown counts down by one per tick and stops at 0.
     */
    static void updateGame() {
        try {
            GameCanvas.hud.updateFade();
            if (WeatherEffects.mode != 1) {
                if (GameCanvas.player != null) {
                    player.updateActor();
                }
                updateSpecialActors();
                if (GameCanvas.currentRow != null) {
                    for (int i = 0; i < GameCanvas.currentRow.length; ++i) {
                        if (!currentRow[i].isActive()) continue;
                        currentRow[i].loopFrame();
                    }
                }
                if (GameCanvas.monsters != null) {
                    for (int i = 0; i < monsters.length; ++i) {
                        if (!monsters[i].isActive()) continue;
                        monsters[i].update();
                    }
                }
                if (GameCanvas.projectiles != null) {
                    for (int i = 0; i < projectiles.length; ++i) {
                        projectiles[i].update();
                    }
                }
                if (GameCanvas.gameState != 13 && GameCanvas.gameState != 12) {
                    int i = 0;
                    while (i < actorGroups[0].length) {
                        if (actorGroups[0][i].isActive() && actorGroups[0][i] != null) {
                            actorGroups[0][i].updateWalker();
                        }
                        if (actorGroups[1][i].isActive()) {
                            actorGroups[1][i].updateWalker();
                        }
                        ++i;
                    }
                }
                updateCursors();
                Enemy.updateChase();
                if (cooldown > 0) {
                    --cooldown;
                }
            }
        } catch (Exception exception) {
            System.out.println(" game word update er : " + exception);
        }
    }

    /**
     * Handles one key code, but only while fadeState is 0. Keys 1024, 2048 and 32 open menu
     * selections 7, 9 and 16 when their bar flags allow it. Key 4096 resets camera, tab and fade
     * values and opens selection 2, except in scene 73. Key 16 interacts with the targeted walker.
     * Every other key goes to the player.
     */
    public void handleKey3(int input) {
        if (fadeState == 0) {
            switch (input) {
                case 1024: {
                    if (!slot0Locked) break;
                    setMenuSelection(7);
                    break;
                }
                case 2048: {
                    if (!dialogOpen2) break;
                    setMenuSelection(9);
                    break;
                }
                case 32: {
                    if (!GameCanvas.hasKeyItem) break;
                    setMenuSelection(16);
                    break;
                }
                case 4096: {
                    if (GameData.sceneId == 73) break;
                    cameraY = 0;
                    GameData.goldAwarded = 0;
                    activeTab = 0;
                    fadeHeight = 1;
                    tabIndex = 0;
                    cameraX = 0;
                    setMenuSelection(2);
                    break;
                }
                case 16: {
                    // With no target, key 16 does nothing and is not passed to the player.
                    if (Enemy.targetIndex == -1) break;
                    Walker walker = actorGroups[0][Enemy.targetIndex];
                    // Walkers of action type 19 start an encounter when active. Group 0 draws from
                    // trackTable row stageIndex-1 of hero 0, group 1 from row stageIndex-1+5 of
                    // hero 2 (stageIndex 2 gives row 6), and any other group from the row equal to
                    // its group number.
                    if (walker.actionType == 19) {
                        if (!walker.isActive()) break;
                        switch (walker.spawnGroup) {
                            case 0: {
                                GameCanvas.chosenTrack = GameCanvas.trackTable[heroes[0].stageIndex - 1][GameData.randomInt(0, GameCanvas.trackTable[heroes[0].stageIndex - 1].length - 1)];
                                break;
                            }
                            case 1: {
                                GameCanvas.chosenTrack = GameCanvas.trackTable[heroes[2].stageIndex - 1 + 5][GameData.randomInt(0, GameCanvas.trackTable[heroes[2].stageIndex - 1 + 5].length - 1)];
                                break;
                            }
                            default: {
                                GameCanvas.chosenTrack = GameCanvas.trackTable[walker.spawnGroup][GameData.randomInt(0, GameCanvas.trackTable[walker.spawnGroup].length - 1)];
                            }
                        }
                        setMenuSelection(17);
                        break;
                    }
                    // Every non-encounter interaction restarts the walker's idle timer from its
                    // rest time.
                    walker.idleTimer = walker.restTime;
                    // Key 31 refreshes the quest tasks first and then opens whatever dialog phase
                    // that leaves, but only when the player is touching the walker.
                    if (walker.keyIndex == 31) {
                        QuestManager.updateTasks();
                        if (!checkBoxCollision(true)) break;
                        openDialog(QuestManager.phase);
                        setMenuSelection(6);
                        break;
                    }
                    // Shop walkers set the shop mode (5 for 26, 28 and 29; 0 for 22, 27 and 30)
                    // and open selection 3 with nextScreen 7, with no contact check.
                    if (walker.keyIndex == 26 || walker.keyIndex == 28 || walker.keyIndex == 29) {
                        ShopScreen2.shopMode = 5;
                        ShopScreen2.itemPage = 0;
                        nextScreen = 7;
                        setMenuSelection(3);
                        break;
                    }
                    if (walker.keyIndex == 22 || walker.keyIndex == 27 || walker.keyIndex == 30) {
                        ShopScreen2.shopMode = 0;
                        ShopScreen2.itemPage = 0;
                        nextScreen = 7;
                        setMenuSelection(3);
                        break;
                    }
                    // The phase and the Enemy.isPaused flag are set even if the contact check then
                    // fails and no dialog opens; walker 14 below works the same way with
                    // Enemy.isBusy.
                    if (walker.keyIndex == 6) {
                        if (QuestManager.taskStates[3] == 1) {
                            QuestManager.phase = 109;
                            Enemy.isPaused = true;
                        } else {
                            QuestManager.phase = 81;
                        }
                        if (!checkBoxCollision(true)) break;
                        openDialog(QuestManager.phase);
                        setMenuSelection(6);
                        break;
                    }
                    if (walker.keyIndex == 14) {
                        if (QuestManager.taskStates[10] == 1) {
                            QuestManager.phase = 111;
                            Enemy.isBusy = true;
                        } else {
                            QuestManager.phase = 110;
                        }
                        if (!checkBoxCollision(true)) break;
                        openDialog(QuestManager.phase);
                        setMenuSelection(6);
                        break;
                    }
                    int selection = -1;
                    int dialogId;
                    // Dialog ids depend on the quest step. For walker 24, step 0 gives 90, steps 1
                    // and 2 give 92, and other steps use keyTable. Walker 25 gives 93 after step
                    // 3. Walker 15 gives 96 at step 4 and 98 at step 8. Walker 50 always gives
                    // 137. Everyone else uses keyTable.
                    if (walker.keyIndex == 24) {
                        dialogId = QuestManager.getStep() == 0 ? 90 : (QuestManager.getStep() == 1 ? 92 : (QuestManager.getStep() == 2 ? 92 : QuestManager.keyTable[walker.keyIndex]));
                    } else if (walker.keyIndex == 25) {
                        dialogId = QuestManager.getStep() > 3 ? 93 : QuestManager.keyTable[walker.keyIndex];
                    } else if (walker.keyIndex == 15) {
                        dialogId = QuestManager.getStep() == 4 ? 96 : (QuestManager.getStep() == 8 ? 98 : QuestManager.keyTable[walker.keyIndex]);
                    } else if (walker.keyIndex == 50) {
                        dialogId = 137;
                    } else {
                        dialogId = QuestManager.keyTable[walker.keyIndex];
                    }
                    if (checkBoxCollision(true)) {
                        openDialog(dialogId);
                        setMenuSelection(6);
                    }
                    // The effect starts 40 px above the walker whether or not a dialog opened.
                    walker.effects.startEffect(walker.posX, walker.posY - 40, 3);
                    System.out.println("face...");
                    break;
                }
                default: {
                    player.handleInput(input);
                }
            }
        }
    }
}
