/*
 * Runs the field screen of the game and its quest log. Each frame updateWorld advances the player,
 * NPCs, regions, enemies, animations and actors, and paintWorld draws background, map, effects,
 * the depth-sorted objects, foreground, HUD and screen effects in that order. Depth sorting goes
 * through the shared drawQueue: buildDrawQueue writes one (type, index, depth) row per visible
 * object, sortDrawQueue orders the rows and stores their count in cameraShift, and drawActors
 * draws each row by its type. onKeyAction handles keys only while fadeState is 0, opening menus,
 * shops or dialogs through setMenuSelect and passing other keys to the player. All state sits in
 * static fields that the other classes read and write.
 */
package minenor;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable, Constants
{
    static int introTimer;
    static int gameState;
    static int frameCounter4;
    static int itemCursor;
    static int gameMenuState = 0;
    static int iconX;
    static int dialogMode2;
    static int barHeight;
    /**
     * Number of valid drawQueue rows: sortDrawQueue sets it and drawActors uses it as its loop
     * bound.
     */
    static int cameraShift;
    /**
     * Frame counter for the contact tip; drawBlinkCursor runs it from 1 to 10 and then resets it.
     */
    static int blinkTimer2;
    static int blinkToggle = 0;
    static int blinkOn = 0;
    /**
     * Once this reaches 40, drawPartyPanel starts moving bulletTimer toward minus the panel
     * height.
     */
    static int bulletCount;
    /**
     * Vertical offset of the party panel, kept between minus the panel image height and 0; destY =
     * 320 + bulletTimer.
     */
    static int bulletTimer;
    static int maxIndex = 0;
    static int dialogMode;
    static int dialogSide;
    static byte[] activeSlots;
    static int cooldown = 0;
    static int counter;
    static PlayerData player;
    static Resources assets;
    /**
     * One slot per party member; drawPartyPanel and drawPartyStatus skip inactive slots, and panel
     * column i belongs to member i.
     */
    static CartoonActor partyMembers[] = new CartoonActor[3];
    /**
     * Two actor layers of 30 slots. Layer 0 is queued as draw type 2 and layer 1 as type 3. Only
     * layer 0 holds the talk target that PlayerData.targetIndex points to.
     */
    static Actor actors[][] = new Actor[2][30];
    static Actor activeRegions[] = null;
    static ActorStats effects[] = new ActorStats[8];
    static ScreenEffects audioHandle = new ScreenEffects();
    static Camera camera = new Camera();
    static Panel barriers[] = new Panel[3];
    static ToggleTrap boss = null;
    static HazardSprite hero = new HazardSprite();
    static HazardSprite companion = new HazardSprite();
    static SpriteData enemies[] = null;
    static Monster bgItems[] = null;
    static AnimSet animSets[] = null;
    static String textTable[][] = (String[][])null;
    static byte fadeState;
    static byte collectIndex;
    /**
     * Rows of {type, index, depth}. The type picks the list drawActors reads from, the index is
     * the slot in that list, and depth is the sort key, mostly a y coordinate at the object's
     * base.
     */
    static int drawQueue[][] = new int[82][3];
    /**
     * This flag, slot1Locked and hasKey gate keys 1024, 2048 and 32 in onKeyAction. When a flag is
     * false, drawPartyPanel covers that member's icon with a black box.
     */
    static boolean paused;
    static boolean slot1Locked;
    static boolean hasKey;
    static short levelScripts[][] = (short[][])null;

    /**
     * Draws up to three horizontal bars per active member, each scaled to maxW. For example, maxW
     * 100, hp 30 and maxHp 120 give hpWidth = 3000 / 120 = 25 pixels. The hp, mp and sp bars start
     * at x 112, at yOffset - 18, yOffset - 3 and yOffset + 12, and each member sits 50 pixels
     * below the one before. A bar with zero width is not drawn.
     */
    static void drawPartyStatus(Graphics g, int maxW, int yOffset)
    {
        int bug = 0;
        try
        {
            int baseX = 0;
            int baseY = 0;
            int column = 0;
            int row = 0;
            // Flips blinkToggle between 0 and 1 each time the method is called.
            blinkToggle = blinkToggle <= 0 ? 1 : 0;
            int hpTotal = 0;
            int mpTotal = 0;
            int spTotal = 0;
            for(int i = 0; i < partyMembers.length; i++)
            {
                if(!partyMembers[i].isActive())
                    continue;
                int hpWidth = 0;
                int mpWidth = 0;
                int spWidth = 0;
                hpWidth = (maxW * partyMembers[i].hp) / partyMembers[i].maxHp;
                mpWidth = (maxW * partyMembers[i].mp) / partyMembers[i].maxMp;
                spWidth = (maxW * partyMembers[i].sp) / partyMembers[i].maxSp;
                g.setClip(0, 0, 240, 320);
                int x = 112;
                int deltaY = 50;
                int y0 = yOffset;
                // This local hides the static barHeight used by drawLetterbox, so the letterbox
                // height is not changed here.
                int barHeight = 6;
                if(hpWidth > 0)
                {
                    g.setColor(0xff2900);
                    g.fillRect(x, (y0 - 18) + (i * deltaY), hpWidth, barHeight);
                }
                if(mpWidth > 0)
                {
                    g.setColor(0x9eea);
                    g.fillRect(x, (y0 - 3) + (i * deltaY), mpWidth, barHeight);
                }
                if(spWidth > 0)
                {
                    g.setColor(0x58c10b);
                    g.fillRect(x, (y0 + 12) + (i * deltaY), spWidth, barHeight);
                }
            }

        }
        catch(Exception e)
        {
            System.out.println((new StringBuffer()).append(" drawPkStatusBar er : ").append(e).append("  bug :").append(bug).toString());
        }
    }

    /**
     * Callers pass a running count as index, so rows fill from 0 upward within the 82 rows of
     * drawQueue.
     */
    static void setDrawEntry(int index, int type, int actorIdx, int depth)
    {
        drawQueue[index][0] = type;
        drawQueue[index][1] = actorIdx;
        drawQueue[index][2] = depth;
    }

    // Bubble sort of the draw queue by depth, so entries further down are drawn later
    static void sortDrawQueue(int count)
    {
        // Rows at and after count keep data from earlier frames; only the first count rows are
        // sorted and drawn.
        cameraShift = count;
        int pass = count;
        for(pass--; pass >= 0; pass--)
        {
            for(int i = 0; i < pass; i++)
            {
                // Every type that buildDrawQueue writes is nonzero, so all filled rows are
                // compared. Because the test is a strict >, equal depths keep their insertion
                // order. Example: depths [50, 20, 30] become [20, 50, 30] and then [20, 30, 50] in
                // the first pass.
                if(drawQueue[i][0] != 0 && drawQueue[i][2] > drawQueue[i + 1][2])
                {
                    Object temp = null;
                    int tempEntry[] = new int[3];
                    tempEntry[0] = drawQueue[i][0];
                    tempEntry[1] = drawQueue[i][1];
                    tempEntry[2] = drawQueue[i][2];
                    drawQueue[i][0] = drawQueue[i + 1][0];
                    drawQueue[i + 1][0] = tempEntry[0];
                    drawQueue[i][1] = drawQueue[i + 1][1];
                    drawQueue[i + 1][1] = tempEntry[1];
                    drawQueue[i][2] = drawQueue[i + 1][2];
                    drawQueue[i + 1][2] = tempEntry[2];
                }
            }

        }

    }

    // Collects every visible object as (type, index, depth) and sorts the entries
    static void buildDrawQueue()
    {
        try
        {
            int count = 0;
            if(player != null)
            {
                // The player is type 1 with index 0 and uses its y as depth, so it sorts against
                // the other objects by its base line.
                setDrawEntry(count, 1, 0, player.y);
                count++;
            }
            // One loop covers both actor layers because each has 30 slots.
            for(int i = 0; i < actors[0].length; i++)
            {
                if(actors[0][i].isActive())
                {
                    setDrawEntry(count, 2, i, actors[0][i].y);
                    count++;
                }
                if(actors[1][i].isActive())
                {
                    setDrawEntry(count, 3, i, actors[1][i].y);
                    count++;
                }
            }

            if(boss != null && boss.isActive())
            {
                setDrawEntry(count, 4, 0, boss.getDepth());
                count++;
            }
            if(hero != null && hero.isActive())
            {
                setDrawEntry(count, 6, 0, hero.getDepth());
                count++;
            }
            if(companion != null && companion.isActive())
            {
                setDrawEntry(count, 7, 0, companion.getDepth());
                count++;
            }
            if(enemies != null)
            {
                for(int i = 0; i < enemies.length; i++)
                    if(enemies[i].isActive())
                    {
                        setDrawEntry(count, 8, i, enemies[i].getDepth());
                        count++;
                    }

            }
            if(bgItems != null)
            {
                // NPC items in state 4 sort by their plain depth. Any other state subtracts
                // getOffset, which moves the item earlier in the draw order, behind objects at the
                // same depth.
                for(int i = 0; i < bgItems.length; i++)
                    if(bgItems[i].isActive())
                        if(bgItems[i].getState() == 4)
                        {
                            setDrawEntry(count, 9, i, bgItems[i].getDepth());
                            count++;
                        } else
                        {
                            setDrawEntry(count, 9, i, bgItems[i].getDepth() - bgItems[i].getOffset());
                            count++;
                        }

            }
            if(animSets != null)
            {
                // Animation sets work the other way round from bgItems: mode 0 subtracts the
                // offset, and other modes use the plain depth.
                for(int i = 0; i < animSets.length; i++)
                    if(animSets[i].isActive())
                        if(animSets[i].getMode() == 0)
                        {
                            setDrawEntry(count, 10, i, animSets[i].getDepth() - animSets[i].getOffset());
                            count++;
                        } else
                        {
                            setDrawEntry(count, 10, i, animSets[i].getDepth());
                            count++;
                        }

            }
            if(activeRegions != null)
            {
                for(int i = 0; i < activeRegions.length; i++)
                    if(activeRegions[i].isActive())
                    {
                        // Regions add their offset to the depth, so they sort later and are drawn
                        // over objects near the same y.
                        setDrawEntry(count, 12, i, activeRegions[i].getDepth() + activeRegions[i].getOffset());
                        count++;
                    }

            }
            // sceneObjects is a flat array of triples. Element 0 is an id, whose absolute value
            // indexes sceneImages, and element 2 is a y position. Every triple gets a row whether
            // or not it is on screen, and the row index is the triple number, not the array
            // offset.
            if(Resources.sceneObjects != null)
            {
                for(int i = 0; i < Resources.sceneObjects.length / 3; i++)
                {
                    switch(Resources.sceneObjects[i * 3])
                    {
                    case 5: // '\005'
                        // Id 5 uses y + 48 as its depth instead of an image height.
                        setDrawEntry(count, 5, i, Resources.sceneObjects[2 + i * 3] + 48);
                        break;

                    case 39: // '\''
                    case 43: // '+'
                    case 45: // '-'
                    case 37: // '%'
                    case 38: // '&'
                        // These ids get depth 0, so after sorting they come first and are drawn
                        // beneath the other objects.
                        setDrawEntry(count, 5, i, 0);
                        break;

                    default:
                        // Default depth is y plus the image height, which is the object's bottom
                        // edge. For example, y 100 with a 32-pixel image gives depth 132.
                        setDrawEntry(count, 5, i, Resources.sceneObjects[2 + i * 3] + Resources.sceneImages[Math.abs(Resources.sceneObjects[i * 3])].getHeight());
                        break;
                    }
                    count++;
                }

            }
            sortDrawQueue(count);
        }
        catch(Exception e)
        {
            System.out.println((new StringBuffer()).append("sequence  err ").append(e).toString());
        }
    }

    static void drawActors(Graphics g)
    {
        try
        {
            // The queue is rebuilt every frame, so objects that move change their overlap order
            // right away.
            buildDrawQueue();
            for(int i = 0; i < cameraShift; i++)
            {
                switch(drawQueue[i][0])
                {
                case 1: // '\001'
                    player.draw(g);
                    break;

                case 2: // '\002'
                    actors[0][drawQueue[i][1]].draw(g);
                    break;

                case 3: // '\003'
                    actors[1][drawQueue[i][1]].draw(g);
                    break;

                case 4: // '\004'
                    boss.draw(g);
                    break;

                case 6: // '\006'
                    hero.draw(g);
                    break;

                case 7: // '\007'
                    companion.draw(g);
                    break;

                case 8: // '\b'
                    enemies[drawQueue[i][1]].draw(g);
                    break;

                case 9: // '\t'
                    bgItems[drawQueue[i][1]].draw(g);
                    break;

                case 10: // '\n'
                    animSets[drawQueue[i][1]].draw(g);
                    break;

                // The index here is a scene-object triple number, which Resources.drawSceneObject
                // resolves.
                case 5: // '\005'
                    Resources.drawSceneObject(g, drawQueue[i][1]);
                    break;

                case 12: // '\f'
                    activeRegions[drawQueue[i][1]].drawArea(g);
                    break;
                }
            }

        }
        catch(Exception e)
        {
            System.out.println((new StringBuffer()).append("draw actor er : ").append(e).toString());
        }
    }

    /**
     * Draws the quest log: a frame, a title for the current map, a page of up to five quest names
     * with their status, the selected quest's description, and an optional confirm prompt.
     */
    public void paintMenu2(Graphics g)
    {
        g.drawImage(Resources.uiImages[0], 0, 0, 0x14);
        // Transform 2 is the MIDP mirror transform. The top frame half is drawn again, flipped and
        // placed right after the original, to make a symmetric full-width frame.
        g.drawRegion(Resources.uiImages[0], 0, 0, Resources.uiImages[0].getWidth(), Resources.uiImages[0].getHeight(), 2, Resources.uiImages[0].getWidth(), 0, 0x14);
        // Shift binds looser than minus, so x = (240 - 2w) >> 1. For w = 100, x = 20 and the
        // mirrored half starts at 120, so together they span 20 to 220, centred on the screen.
        g.drawImage(Resources.uiImages[7], 240 - 2 * Resources.uiImages[7].getWidth() >> 1, 45, 0x14);
        g.drawRegion(Resources.uiImages[7], 0, 0, Resources.uiImages[7].getWidth(), Resources.uiImages[7].getHeight(), 2, 120, 45, 0x14);
        g.drawImage(Resources.uiImages[8], 240 - 2 * Resources.uiImages[8].getWidth() >> 1, 230, 0x14);
        g.drawRegion(Resources.uiImages[8], 0, 0, Resources.uiImages[8].getWidth(), Resources.uiImages[8].getHeight(), 2, 120, 230, 0x14);
        // Anchor 0x11 is TOP|HCENTER, so x 120 centres the image; 0x14 elsewhere is TOP|LEFT.
        g.drawImage(Resources.uiImages[6], 240 >> 1, 48, 0x11);
        Resources resources = assets;
        Resources resources1 = assets;
        g.setClip(0, 0, 240, 320);
        drawIntroText(g, 2);
        g.setColor(0xf6961d);
        g.drawString(textTable[76][Resources.mapId - 1], 240 >> 1, 8, 0x11);
        g.drawString(textTable[76][77], 49, 50, 0x14);
        g.drawString(textTable[76][150], 148, 50, 0x14);
        drawClippedSprite(g, 33, 103, 170, 25, 4);
        int i = 0;
        // j is the last index shown on the page, capped at the end of the page. Example: with
        // maxIndex 12 and itemCursor 7, the loop shows entries 5 to 9.
        int j = maxIndex;
        // The list shows five entries per page
        if(itemCursor <= 4)
        {
            i = 0;
            if(j > 4)
                j = 4;
        } else
        if(itemCursor <= 9 && itemCursor >= 5)
        {
            i = 5;
            if(maxIndex > 9)
                j = 9;
        } else
        {
            i = 10;
        }
        for(int k = i; k <= j; k++)
        {
            if(k == itemCursor)
                g.setColor(0xffffff);
            else
                g.setColor(0x927d62);
            g.setClip(33, 77, 177, 144);
            // k % 5 gives the row on the page, so entries 5 and 10 both land on the first row at y
            // 81, with 24 pixels between rows.
            g.drawString(textTable[63 + k][0], 48, 81 + 24 * (k % 5), 0x14);
            // Quest states 2 and 3 share one status text. A state outside 0 to 3 draws no status.
            switch(GameData.questStates[k])
            {
            case 0: // '\0'
                g.drawString(textTable[76][3], 138, 81 + 24 * (k % 5), 0x14);
                break;

            case 1: // '\001'
                g.drawString(textTable[76][4], 138, 81 + 24 * (k % 5), 0x14);
                break;

            case 2: // '\002'
            case 3: // '\003'
                g.drawString(textTable[76][5], 138, 81 + 24 * (k % 5), 0x14);
                break;
            }
            // The description of the selected entry, not of row k, goes into the bottom frame.
            drawCenteredText(g, textTable[63 + itemCursor][1], 22, 235, 11, 0x14);
        }

        if(dialogMode != 0)
        {
            g.setClip(0, 0, 240, 320);
            // The bottom frame is drawn again so the prompt covers the description text.
            g.drawImage(Resources.uiImages[8], 240 - 2 * Resources.uiImages[8].getWidth() >> 1, 230, 0x14);
            g.drawRegion(Resources.uiImages[8], 0, 0, Resources.uiImages[8].getWidth(), Resources.uiImages[8].getHeight(), 2, 120, 230, 0x14);
            // Mode 1 shows two choices, with dialogSide 0 highlighting the left one. Any other
            // nonzero mode shows a single centred prompt. The random colour is picked again every
            // frame, which makes the highlight shimmer.
            if(dialogMode == 1)
            {
                g.setColor(0xffffff);
                g.drawString(textTable[76][151], 50, 235, 0x14);
                g.drawString(textTable[76][152], 170, 235, 0x14);
                if(0 == dialogSide)
                {
                    g.setColor(Resources.randomRange(50, 100), Resources.randomRange(100, 150), Resources.randomRange(200, 250));
                    g.drawString(textTable[76][151], 50, 235, 0x14);
                } else
                {
                    g.setColor(Resources.randomRange(50, 100), Resources.randomRange(100, 150), Resources.randomRange(200, 250));
                    g.drawString(textTable[76][152], 170, 235, 0x14);
                }
            } else
            {
                g.setColor(Resources.randomRange(50, 100), Resources.randomRange(100, 150), Resources.randomRange(200, 250));
                g.drawString(textTable[76][153], 120, 235, 0x11);
            }
        }
    }

    public void paintWorld(Graphics g)
    {
        int bug = 0;
        try
        {
            // Maps 73 and 74, and event 34, use the static background instead of the normal one.
            if(Resources.mapId == 73 || Actor.eventId == 34 || Resources.mapId == 74)
                Resources.drawStaticBackground(g);
            else
                Resources.drawBackground(g);
            Resources.drawMapLayer(g);
            for(int i = 0; i < effects.length; i++)
                effects[i].draw(g);

            // Objects are drawn after the map layer and effects and before the foreground, so
            // foreground pieces can cover them.
            drawActors(g);
            bug = 4;
            Resources.drawForeground(g);
            Resources.drawOverlay(g);
            bug = 5;
            // Counts painted frames. The check below uses its parity to show the label only on
            // every other frame.
            Resources.frameCount++;
            drawBlinkCursor(g);
            camera.draw(g);
            drawPartyPanel(g);
            drawEpilogue(g);
            // In state 10 during event 39, a flashing label is shown near the bottom-right corner.
            if(gameState == 10 && Actor.eventId == 39)
            {
                if(Resources.frameCount % 2 == 0)
                {
                    g.setClip(0, 0, 240, 320);
                    g.setColor(65535);
                    g.drawString("\u8df3\u8FC7", 190, 300, 0x14);
                }
            }
            // Maps 50 to 56 get white snow. Maps 5 to 7 and 14 to 19 get rain, and so does any map
            // while camera.weatherOn is set.
            if(Resources.mapId > 49 && Resources.mapId < 57)
                audioHandle.drawSnow(g, 0xffffff, false);
            if(Resources.mapId >= 5 && Resources.mapId <= 7 || Resources.mapId > 13 && Resources.mapId < 20 || camera.weatherOn)
                audioHandle.drawRain(g);
            drawPopup(g);
            FightView.drawRipple(g);
            // The letterbox bars come after popups and the ripple so they stay on top of them.
            // Only the mosaic is drawn later.
            drawLetterbox(g);
            audioHandle.drawMosaic(g);
        }
        catch(Exception e)
        {
            // bug records how far drawing got (0, 4 or 5) so the log shows which stage failed.
            System.out.println((new StringBuffer()).append(" game world draw err: ").append(e).append(" bug :").append(bug).toString());
        }
    }

    static void updateNpcs()
    {
        if(bgItems != null)
        {
            for(int i = 0; i < bgItems.length; i++)
                if(bgItems[i].isActive())
                    bgItems[i].update();

        }
    }

    // Box overlap test between the player and an area centred on px with its bottom at py
    static boolean hitsPlayer(int px, int py, int pw, int ph, boolean bAtk)
    {
        int lx = player.x - (player.width >> 1);
        int ly = player.y - player.height;
        int lw = player.width;
        int lh = player.height;
        px -= pw >> 1;
        // When bAtk is set, all four player edges shift by the player's offsetX and offsetY, which
        // moves the test box away from the body.
        return lx + (bAtk ? player.offsetX : 0) <= px + pw && lx + lw + (bAtk ? player.offsetX : 0) >= px && ly + (bAtk ? player.offsetY : 0) <= py && ly + lh + (bAtk ? player.offsetY : 0) >= py - ph;
    }

    /**
     * Only in state 12, this draws black bars of barHeight pixels at the top and bottom of the
     * 240x320 screen.
     */
    static void drawLetterbox(Graphics g)
    {
        if(gameState == 12)
        {
            g.setClip(0, 0, 240, 320);
            g.setColor(0);
            g.fillRect(0, 0, 240, barHeight);
            g.fillRect(0, 320 - barHeight, 240, barHeight);
        }
    }

    static void drawBlinkCursor(Graphics g)
    {
        if(checkPlayerContact(false) && gameState != 10 && gameState != 11)
        {
            // blinkOn is 1 from count 5 to 9 and 0 from 10 (reset) to 4, so the tip blinks with a
            // 10-frame period.
            blinkTimer2++;
            if(blinkTimer2 == 5)
                blinkOn = 1;
            else
            if(blinkTimer2 == 10)
            {
                blinkOn = 0;
                blinkTimer2 = 0;
            }
            if(gameState != 17 && actors[0][PlayerData.targetIndex].isActive())
            {
                Resources resources = assets;
                // The tip frame (15x14) is placed in screen space: camera position is subtracted,
                // then it moves 8 pixels left and 55 above the player's base.
                int x = player.x;
                Resources resources1 = assets;
                x -= Resources.cameraX;
                x -= 8;
                int y = player.y;
                Resources resources2 = assets;
                y -= Resources.cameraY;
                y -= 55;
                int tip = blinkOn;
                Resources resources3 = assets;
                Resources.drawFrame(g, x, y, 15, 14, tip, Resources.tipImage);
            }
        }
    }

    static void drawPartyPanel(Graphics g)
    {
        // Runs only in states 0 and 10.
        if(gameState == 0 || gameState == 10)
        {
            g.setClip(0, 0, 240, 320);
            int destY;
            // Slide the panel out of view after a while, back in otherwise
            if(bulletCount >= 40)
            {
                // bulletTimer falls by one per frame toward minus the panel height, which raises
                // destY from 320 (the bottom edge of the screen) until the whole panel is visible.
                // Below 40 it climbs back toward 0, one step per frame.
                bulletTimer--;
                if(bulletTimer <= -Resources.partyPanelImage.getHeight())
                    bulletTimer = -Resources.partyPanelImage.getHeight();
            } else
            {
                bulletTimer = bulletTimer >= 0 ? 0 : bulletTimer + 1;
            }
            destY = 320 + bulletTimer;
            // Each member has an 80-pixel-wide cell, drawn one pixel in from the left.
            for(int i = 0; i < 3; i++)
                if(partyMembers[i].isActive())
                    Resources.drawPanelCell(g, 1 + i * 80, destY + 1, 80, 25, i, Resources.partyPanelImage);

            g.setColor(0);
            g.setClip(0, 0, 240, 320);
            // The black boxes at x 57, 137 and 217 cover the icon in each of the three cells.
            if(!paused && partyMembers[0].isActive())
                g.fillRect(57, destY + 3, 21, 22);
            if(!slot1Locked && partyMembers[1].isActive())
                g.fillRect(137, destY + 3, 21, 22);
            if(!hasKey && partyMembers[2].isActive())
                g.fillRect(217, destY + 3, 21, 22);
            g.setClip(0, 0, 240, 320);
            for(int i = 0; i < partyMembers.length; i++)
            {
                if(!partyMembers[i].isActive())
                    continue;
                // Right-aligns each value so it ends at x 46 within its cell, with 4-pixel digits.
                // Example: hp 125 for member 1 starts at 46 - 12 + 80 = 114. The hp, mp and sp
                // rows sit at destY + 3, + 11 and + 19.
                Resources.drawNumber(g, partyMembers[i].hp, 46 - (String.valueOf(partyMembers[i].hp).length() << 2) + 80 * i, destY + 3, 4, 5, Resources.digitImages[19]);
                Resources.drawNumber(g, partyMembers[i].mp, 46 - (String.valueOf(partyMembers[i].mp).length() << 2) + 80 * i, destY + 11, 4, 5, Resources.digitImages[19]);
                Resources.drawNumber(g, partyMembers[i].sp, 46 - (String.valueOf(partyMembers[i].sp).length() << 2) + 80 * i, destY + 19, 4, 5, Resources.digitImages[19]);
            }

        }
    }

    static void updateWorld()
    {
        try
        {
            // The screen effect advances first. While its mode is 1, everything else in the world
            // freezes, including the cooldown.
            audioHandle.advance();
            if(audioHandle.mode != 1)
            {
                if(player != null)
                    player.update();
                updateNpcs();
                if(activeRegions != null)
                {
                    for(int i = 0; i < activeRegions.length; i++)
                        if(activeRegions[i].isActive())
                            activeRegions[i].tick();

                }
                if(enemies != null)
                {
                    for(int i = 0; i < enemies.length; i++)
                        if(enemies[i].isActive())
                            enemies[i].update();

                }
                if(animSets != null)
                {
                    for(int i = 0; i < animSets.length; i++)
                        animSets[i].update();

                }
                // States 12 and 13 stop all actor updates while the player and the other objects
                // keep moving.
                if(gameState != 13 && gameState != 12)
                {
                    for(int i = 0; i < actors[0].length; i++)
                    {
                        if(actors[0][i].isActive() && actors[0][i] != null)
                            actors[0][i].update();
                        if(actors[1][i].isActive())
                            actors[1][i].update();
                    }

                }
                drawCursors();
                // The target is refreshed after all movement this frame, so it uses the new
                // positions.
                PlayerData.updateTarget();
                if(cooldown > 0)
                    cooldown--;
            }
        }
        catch(Exception e)
        {
            System.out.println((new StringBuffer()).append(" game word update er : ").append(e).toString());
        }
    }

    public void onKeyAction(int keyIndex)
    {
        // While a fade is running (fadeState not 0), every key is ignored.
        if(fadeState == 0)
        {
            switch(keyIndex)
            {
            // Keys 2048, 1024 and 32 open screens only when the flag that uncovers the matching
            // panel icon is set.
            case 2048: 
                if(slot1Locked)
                    setMenuSelect(9);
                break;

            case 1024: 
                if(paused)
                    setMenuSelect(7);
                break;

            case 32: 
                if(hasKey)
                    setMenuSelect(16);
                break;

            case 4096: 
                // On map 73 this key does nothing. Otherwise the menu counters and timers are
                // reset before menu screen 2 opens, so it starts from its first state.
                if(Resources.mapId != 73)
                {
                    gameMenuState = 0;
                    Resources.menuCursor = 0;
                    frameCounter4 = 0;
                    barHeight = 1;
                    iconX = 0;
                    introTimer = 0;
                    setMenuSelect(2);
                }
                break;

            case 16: // '\020'
                // -1 means there is no target actor, so the key does nothing.
                if(PlayerData.targetIndex == -1)
                    break;
                Actor actor = actors[0][PlayerData.targetIndex];
                // For an actor of kind 19, collectIndex is picked at random from a row of
                // moveTable, and screen 17 opens. If that actor is inactive, nothing happens.
                if(actor.kind == 19)
                {
                    if(actor.isActive())
                    {
                        switch(actor.moveGroup)
                        {
                        case 0: // '\0'
                            // Group 0 uses the row for member 0's level minus one. Group 1 uses
                            // member 2's level minus one plus 5; for example, level 3 gives row 7.
                            // Any other group uses its own number as the row.
                            collectIndex = moveTable[partyMembers[0].level - 1][Resources.randomRange(0, moveTable[partyMembers[0].level - 1].length - 1)];
                            break;

                        case 1: // '\001'
                            collectIndex = moveTable[partyMembers[2].level - 1 + 5][Resources.randomRange(0, moveTable[partyMembers[2].level - 1 + 5].length - 1)];
                            break;

                        default:
                            collectIndex = moveTable[actor.moveGroup][Resources.randomRange(0, moveTable[actor.moveGroup].length - 1)];
                            break;
                        }
                        setMenuSelect(17);
                    }
                    break;
                }
                // The actor's state is saved before a dialog or shop can change it.
                actor.lastState = actor.state;
                if(actor.npcId == 31)
                {
                    GameData.selectDialog();
                    if(checkPlayerContact(true))
                    {
                        openDialog(GameData.dialogId);
                        setMenuSelect(6);
                    }
                } else
                if(actor.npcId == 26 || actor.npcId == 28 || actor.npcId == 29)
                {
                    // NPCs 26, 28 and 29 open the shop screen in mode 5, and NPCs 22, 27 and 30
                    // open it in mode 0. Both paths reset the row offset and set dialogMode2 to 7
                    // before screen 3 opens.
                    ShopScreen.screenMode = 5;
                    ShopScreen.rowOffset = 0;
                    dialogMode2 = 7;
                    setMenuSelect(3);
                } else
                if(actor.npcId == 22 || actor.npcId == 27 || actor.npcId == 30)
                {
                    ShopScreen.screenMode = 0;
                    ShopScreen.rowOffset = 0;
                    dialogMode2 = 7;
                    setMenuSelect(3);
                } else
                if(actor.npcId == 6)
                {
                    // NPCs 6 and 14 switch dialog while quest 3 or quest 10 is in state 1. Those
                    // branches also set a visited flag in PlayerData.
                    if(GameData.questStates[3] == 1)
                    {
                        GameData.dialogId = 109;
                        PlayerData.visitedNpc6 = true;
                    } else
                    {
                        GameData.dialogId = 81;
                    }
                    if(checkPlayerContact(true))
                    {
                        openDialog(GameData.dialogId);
                        setMenuSelect(6);
                    }
                } else
                if(actor.npcId == 14)
                {
                    if(GameData.questStates[10] == 1)
                    {
                        GameData.dialogId = 111;
                        PlayerData.visitedNpc14 = true;
                    } else
                    {
                        GameData.dialogId = 110;
                    }
                    if(checkPlayerContact(true))
                    {
                        openDialog(GameData.dialogId);
                        setMenuSelect(6);
                    }
                } else
                {
                    int dialogId = -1;
                    if(actor.npcId == 24)
                    {
                        // Chapter-specific lines override the npcDialogs table: NPC 24 in chapter
                        // 0 gets 90 and in chapters 1 or 2 gets 92, NPC 25 after chapter 3 gets
                        // 93, NPC 15 in chapter 4 gets 96 and in chapter 8 gets 98, and NPC 50
                        // always gets 137.
                        if(GameData.getChapter() == 0)
                            dialogId = 90;
                        else
                        if(GameData.getChapter() == 1)
                            dialogId = 92;
                        else
                        if(GameData.getChapter() == 2)
                            dialogId = 92;
                        else
                            dialogId = GameData.npcDialogs[actor.npcId];
                    } else
                    if(actor.npcId == 25)
                    {
                        if(GameData.getChapter() > 3)
                            dialogId = 93;
                        else
                            dialogId = GameData.npcDialogs[actor.npcId];
                    } else
                    if(actor.npcId == 15)
                    {
                        if(GameData.getChapter() == 4)
                            dialogId = 96;
                        else
                        if(GameData.getChapter() == 8)
                            dialogId = 98;
                        else
                            dialogId = GameData.npcDialogs[actor.npcId];
                    } else
                    if(actor.npcId == 50)
                        dialogId = 137;
                    else
                        dialogId = GameData.npcDialogs[actor.npcId];
                    // The dialog opens only on contact, but the emote 40 pixels above the actor is
                    // shown either way.
                    if(checkPlayerContact(true))
                    {
                        openDialog(dialogId);
                        setMenuSelect(6);
                    }
                    actor.emote.show(actor.x, actor.y - 40, 3);
                    System.out.println("face...");
                }
                break;

            default:
                // Any other key goes to the player's own handling.
                player.handleKey(keyIndex);
                break;
            }
            return;
        } else
        {
            return;
        }
    }

}
