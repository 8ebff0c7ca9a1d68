/*
 * Draws the game's pause menus on a 240 by 240 canvas: paintMenu picks a screen from the shared
 * static gameState, and each screen reads its cursor and tab fields from the other statics here.
 * Popups such as the equip, status and item boxes are drawn after their base screen in the same
 * pass, so they appear over it. Text comes from textTable, mostly row 76 for labels, and frames
 * from GameData.images. The input side is expected to set gameState, the cursors and drawList
 * before a repaint. Every draw routine resets the clip to the full screen first, because helpers
 * like drawImageRegion narrow it.
 */
package rpg;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable, Screen
{
    static int cameraX;
    static int activeTab;
    static int menuCol;
    static int scrollIndex;
    /**
     * Screen selector read by paintMenu; values are grouped by tens, such as 10 to 13 for party
     * and equipment, 20 to 23 for items and 60 for the system menu.
     */
    static int gameState = 0;
    
    static int tabIndex;
    /**
     * Number of leading drawList rows that drawCursors reads; it must not exceed the 82 rows of
     * drawList.
     */
    static int cursorCount;
    static int skillMenuCursor;
    static int selectedBaseIndex;
    static int confirmFlag;
    /**
     * Party member ids; each id places that member's name at x 24 + id * 72 and indexes heroes, so
     * an id must stay below 3.
     */
    static byte activePlayers[] ;
    static int equipRow;
    static int equipCol;
    static int itemRow;
    static int handIndex;
    static int bootIndex;
    static int helmCursor;
    static int bodyCursor;
    static int bodyIndex;
    static int gridRow;
    static int gridCol;
    static int armorCursor;
    static int accessoryCursor;

    
    static Enemy player;
    static GameData assets;

    static Monster heroes[] = new Monster[3];
    /**
     * Two groups of 30 actors; drawCursors frames group 0 with a 26-pixel-tall box and group 1
     * with a 16-pixel-tall box.
     */
    static Walker actorGroups[][] = new Walker[2][30];

    static ShopScreen inputHandler;
    static EffectSlot[] units = new EffectSlot[30];
    static EffectSlot equipment[] = new EffectSlot[15];
    static String[][] textTable;
    /**
     * Cursor requests read by drawCursors: column 0 is the kind (1 player, 2 group 0 actor, 3
     * group 1 actor) and column 1 is the actor index; only these two columns are read here.
     */
    static int[][] drawList = new int[82][3];
    static boolean dialogOpen2;
    /**
     * Skill costs, six per hero for three heroes, read as unitCosts[id * 6 + skill].
     */
    static short[] unitCosts = new short[]{20,30,40,60,80,100,30,45,60, 90,120, 150, 30,60,80,100,150,200};

    static String dialogScript;
    static boolean dialogOpen;

    
    
    /**
     * Draws a selection frame 16 pixels wide, centred on each target's posX, with its bottom edge
     * at posY.
     */
    static void drawCursors()
    {
        // Rows of any kind other than 1, 2 or 3 draw nothing; for kinds 2 and 3 the index in
        // column 1 must point at a non-null actor or the access will fail.
        for(int i = 0; i < cursorCount; i++)
            switch(drawList[i][0])
            {
            case 1: 
                if(player != null)
                    GameData.drawFrame(player.posX - 8, player.posY - 26, player.posX + 8, player.posY);
                break;

            case 2: 
                if(actorGroups != null)
                    GameData.drawFrame(actorGroups[0][drawList[i][1]].posX - 8, actorGroups[0][drawList[i][1]].posY - 26, actorGroups[0][drawList[i][1]].posX + 8, actorGroups[0][drawList[i][1]].posY);
                break;

            case 3: 
                if(actorGroups != null)
                    GameData.drawFrame(actorGroups[1][drawList[i][1]].posX - 8, actorGroups[1][drawList[i][1]].posY - 16, actorGroups[1][drawList[i][1]].posX + 8, actorGroups[1][drawList[i][1]].posY);
                break;


            }

    }




    /**
     * Draws the soft-key labels: 0 puts label 139 at the left (x 15), 1 puts label 140 at the
     * right (x 195), 2 draws both, and any other value draws nothing.
     */
    static void drawButtons(Graphics graphics, int i) {
        graphics.setClip(0, 0, 240, 240);
        switch (i) {
            case 0:
                GameData.drawText(graphics, GameCanvas.textTable[76][139], (int) 15, 218, 20, 16772794, 0);
                break;
            case 1:
                GameData.drawText(graphics, GameCanvas.textTable[76][140], 195, 218, 20, 16772794, 0);
                break;
            case 2:
                GameData.drawText(graphics, GameCanvas.textTable[76][139], (int) 15, 218, 20, 16772794, 0);
                GameData.drawText(graphics, GameCanvas.textTable[76][140], 195, 218, 20, 16772794, 0);
                break;
        }
    }

    /**
     * Draws the menu screen chosen by gameState; a value not listed draws nothing at all.
     */
    public void paintMenu(Graphics graphics)
    {
        try
        {
            switch(gameState)
            {
            case 0: 
                drawMainMenu(graphics);
                break;

            case 10: 
                drawPartyStatus(graphics);
                break;

            case 11: 
                drawEquipment(graphics);
                break;

            // The equip popup is drawn after the full equipment screen so that it overlays it;
            // states 13, 21 and 23 pair their screens with popups the same way.
            case 12: 
            {
                drawEquipment(graphics);
                drawEquipPopup(graphics);
                break;
            }

            case 13: 
            {
                drawPartyStatus(graphics);
                drawStatusPopup(graphics);
                break;
            }

            case 20:
                drawItemScreen(graphics);
                break;

            case 21: 
                drawItemScreen(graphics);
                drawItemPopup(graphics);
                break;

            case 22: 
                drawYesNoDialog(graphics);
                break;

            case 23: 
                drawUseScreen(graphics);
                drawEquipResult(graphics);
                break;

            case 30: 
                drawMapScreen(graphics);
                break;

            case 40: 
                drawSkillMenu(graphics);
                break;

            case 50: 
                drawInfoScreen(graphics);
                break;

            case 60: 
                drawSystemMenu(graphics);
                break;

            // The shop keeps its own painting, so this state just hands the Graphics to the shared
            // ShopScreen.
            case 70: 
                inputHandler.paintShop(graphics);
                break;
            }
        }
        catch(Exception err)
        {
            System.out.println(new StringBuffer().append(" draw game menu er: ").append(err).append(" , gameMenuState = ").append(gameState).toString());
        }
    }


    /**
     * Draws a two-choice box: skillMenuCursor 0 or 1 picks which of texts 76/6 and 76/7 is white,
     * and the other is drawn in a dim colour.
     */
    private void drawYesNoDialog(Graphics graphics)
    {
        // left half, then the mirrored right half of the frame
        graphics.drawImage(GameData.images[12], (240 >> 1) - GameData.images[12].getWidth(), 120, 20);
        // Transform 2 mirrors the same image, so one half-frame asset forms a symmetric box joined
        // at x 120; anchor 20 is top-left.
        graphics.drawRegion(GameData.images[12], 0, 0, GameData.images[12].getWidth(), GameData.images[12].getHeight(), 2, 240 >> 1, 120, 20);
        graphics.setClip(0, 0, 240, 240);
        // Option i sits 50 pixels right of option 0, starting 30 pixels in from the box's left
        // edge.
        for(int i = 0; i < 2; i++)
            if(i == skillMenuCursor)
                GameData.drawText(graphics, textTable[76][6 + skillMenuCursor], (240 >> 1) - GameData.images[12].getWidth() + 30 + 50 * skillMenuCursor, 135, 20, 16777215, 0);
            else
                GameData.drawText(graphics, textTable[76][6 + i], (240 >> 1) - GameData.images[12].getWidth() + 30 + 50 * i, 135, 20, 9730398, 0);

    }

    /**
     * Draws the equipment screen: member names on top, then the item list and description for the
     * category in ItemMenu.category.
     */
    private void drawEquipment(Graphics graphics)
    {
        drawMenuBackground(graphics);

        graphics.setClip(0, 0, 240, 240);
        graphics.drawImage(GameData.images[6], 120, 48, 17);
        graphics.setClip(0, 0, 240, 240);
        GameData.drawText(graphics, GameCanvas.textTable[76][139], (int) 17, 217, 20, 16772794, 0);
        GameData.drawText(graphics, GameCanvas.textTable[76][140], 195, 217, 20, 16772794, 0);
        graphics.setColor(16160285);
        GameData.drawText(graphics, GameCanvas.textTable[76][77], 49, 50, 20, 16160285, 0);
        GameData.drawText(graphics, GameCanvas.textTable[76][79], 148, 50, 20, 16160285, 0);
        graphics.setClip(0, 0, 240, 240);
        for(int i = 0; i < activePlayers.length; i++)
        {
            // The selected member is named again through activePlayers[selectedBaseIndex], so the
            // highlight lands at that member's id-based x position.
            if(selectedBaseIndex == i)
                GameData.drawText(graphics, GameCanvas.textTable[76][16 + activePlayers[selectedBaseIndex]], 24 + activePlayers[selectedBaseIndex] * 72, (int) 8, 20, 9109479, 0);
            else
                GameData.drawText(graphics, GameCanvas.textTable[76][16 + activePlayers[i]], 24 + activePlayers[i] * 72, (int) 8, 20, 16739179, 0);
        }
        // Each category from 2 to 7 has its own slot list, count and pair of cursor fields; the
        // row cursor indexes the slot list, and that unit's getOriginX picks the description row
        // in textTable[9 + category]. Categories outside 2 to 7 show no list.
        switch(ItemMenu.category)
        {

        case 2: 
            // The count check keeps an empty category from indexing its slot list, so nothing is
            // drawn for it.
            if(Enemy.gloveCount > 0)
            {
                drawTextLines(graphics, textTable[9 + ItemMenu.category][units[Enemy.gloveSlots[armorCursor]].getOriginX()], 22, 180, 11, 20);
                drawPartyList(graphics, true, accessoryCursor, armorCursor, units, Enemy.gloveSlots, Enemy.gloveCount);
            }
            break;

        case 3: 
            if(Enemy.armorCount > 0)
            {
                drawTextLines(graphics, textTable[9 + ItemMenu.category][units[Enemy.armorSlots[gridRow]].getOriginX()], 22, 180, 11, 20);
                drawPartyList(graphics, true, gridCol, gridRow, units, Enemy.armorSlots, Enemy.armorCount);
            }
            break;

        case 4: 
            if(Enemy.helmCount > 0)
            {
                drawTextLines(graphics, textTable[9 + ItemMenu.category][units[Enemy.helmSlots[bodyCursor]].getOriginX()], 22, 180, 11, 20);
                drawPartyList(graphics, true, bodyIndex, bodyCursor, units, Enemy.helmSlots, Enemy.helmCount);
            }
            break;

        case 5:
            if(Enemy.bootCount > 0)
            {
                drawTextLines(graphics, textTable[9 + ItemMenu.category][units[Enemy.bootSlots[equipRow]].getOriginX()], 22, 180, 11, 20);
                drawPartyList(graphics, true, equipCol, equipRow, units, Enemy.bootSlots, Enemy.bootCount);
            }
            break;

        case 6: 
            if(Enemy.amuletCount > 0)
            {
                drawTextLines(graphics, textTable[9 + ItemMenu.category][units[Enemy.amuletSlots[itemRow]].getOriginX()], 22, 180, 11, 20);
                drawPartyList(graphics, true, handIndex, itemRow, units, Enemy.amuletSlots, Enemy.amuletCount);
            }
            break;

        case 7: 
            if(Enemy.shieldCount > 0)
            {
                drawTextLines(graphics, textTable[9 + ItemMenu.category][units[Enemy.shieldSlots[bootIndex]].getOriginX()], 22, 180, 11, 20);
                drawPartyList(graphics, true, helmCursor, bootIndex, units, Enemy.shieldSlots, Enemy.shieldCount);
            }
            break;


        }
    }

    /**
     * Shows the outcome message for the item at scrollIndex in Enemy.ringSlots, chosen by that
     * equipment entry's getLayer value.
     */
    private void drawEquipResult(Graphics graphics)
    {
        graphics.drawImage(GameData.images[12], (240 >> 1) - GameData.images[12].getWidth(), 120, 20);
        graphics.drawRegion(GameData.images[12], 0, 0, GameData.images[12].getWidth(), GameData.images[12].getHeight(), 2, 240 >> 1, 120, 20);
        switch(equipment[Enemy.ringSlots[scrollIndex]].getLayer())
        {
        // Layers -1 and 2 share message 157; any other layer value draws no message.
        case -1: 
        case 2: 
            GameData.drawText(graphics, GameCanvas.textTable[76][157], 120, 135, 17, 65535, 0);
            break;

        case 0: 
            GameData.drawText(graphics, GameCanvas.textTable[76][154], 120, 135, 17, 65535, 0);
            break;

        case 1: 
            GameData.drawText(graphics, GameCanvas.textTable[76][155], 120, 135, 17, 65535, 0);
            break;

        case 3:
            GameData.drawText(graphics, GameCanvas.textTable[76][156], 120, 135, 17, 65535, 0);
            break;
        }
    }

    /**
     * Draws three save slots: the portrait at y 74 + 52i and the play time or an empty-slot text
     * at y 79 + 53i; the slot matching activeTab gets the highlight colour.
     */
    static void drawTimers(Graphics graphics) {
        int i;
        graphics.setClip(0, 0, 240, 240);
        graphics.setClip(0, 0, 240, 240);
        graphics.setColor(16160285);
        GameData.drawText(graphics, GameCanvas.textTable[76][158], (int) 45, 50, 20, 16160285, 0);
        GameData.drawText(graphics, GameCanvas.textTable[76][159], 142, 50, 20, 16160285, 0);
        for (i = 0; i < 3; i++) {
            if (GameData.portraits[i] != null) {
                graphics.drawImage(GameData.portraits[i], (int) 40, 74 + i * 52, 20);
            }
        }
        // Reused buffer for the hours, minutes and seconds of each slot.
        int[] iArr = new int[3];
        graphics.setClip(0, 0, 240, 240);
        int i2 = 0;
        while (i2 < 3) {
            if (activeTab == i2) {
                graphics.setColor(16160285);
            } else {
                graphics.setColor(16777215);
            }
            // split the stored seconds into hours, minutes and seconds
            iArr[0] = GameData.timers[(i2 * 2) + 1] / 3600;
            // Worked example: a stored 3725 gives 1 hour, leaves 125, which gives 2 minutes and 5
            // seconds, shown as "01:02:05" because each part under 10 gets a leading zero.
            i = GameData.timers[(i2 * 2) + 1] - (iArr[0] * 3600);
            iArr[1] = i / 60;
            iArr[2] = i - (iArr[1] * 60);
            // The even entry of each timers pair flags the slot as used; when it is not 1, text
            // 134 is drawn in place of a time.
            if (GameData.timers[i2 * 2] == 1) {
                graphics.drawString(new StringBuffer().append(iArr[0] < 10 ? "0" : "").append(iArr[0]).append(":").append(iArr[1] < 10 ? "0" : "").append(iArr[1]).append(":").append(iArr[2] < 10 ? "0" : "").append(iArr[2]).toString(), 142, 79 + (i2 * 53), 20);
            } else {
                graphics.drawString(GameCanvas.textTable[76][134], 142, 79 + (i2 * 53), 20);
            }
            i2++;
        }
    }

    /**
     * Draws the system menu: four tab labels across the top, then the page for tabIndex.
     */
    private void drawSystemMenu(Graphics graphics)
    {
        drawMenuBackground(graphics);
        graphics.setClip(0, 0, 240, 240);
        // Tabs sit 50 pixels apart; tab 3 uses label 12, while tabs 0 to 2 use 8 + i.
        for(int i = 0; i < 4; i++)
            if(tabIndex == i)
                if(i == 3)
                    GameData.drawText(graphics, GameCanvas.textTable[76][12], 25 + i * 50, (int) 8, 20, 9109479, 0);
                else
                    GameData.drawText(graphics, GameCanvas.textTable[76][8 + tabIndex], 25 + tabIndex * 50, (int) 8, 20, 9109479, 0);
            else if(i == 3)
                GameData.drawText(graphics, GameCanvas.textTable[76][12], 25 + i * 50, (int) 8, 20, 16739179, 0);
            else
                GameData.drawText(graphics, GameCanvas.textTable[76][8 + i], 25 + i * 50, (int) 8, 20, 16739179, 0);

        switch(tabIndex)
        {
        case 0: 
            drawTimers(graphics);
	    graphics.setClip(0, 0, 240, 240);
            // In this page cameraX picks an overlay: 1 and 2 show a single message box, and 3 adds
            // a two-choice prompt whose choice comes from confirmFlag.
            if(cameraX == 1 || cameraX == 2 || cameraX == 3)
            {
                if(cameraX == 1)
                {
                    drawBox(graphics, 80, 96, 80, 26);
                    drawShadowText(graphics, GameCanvas.textTable[76][160], 120, 103, 16777215, 17);
                } else
                if(cameraX == 2)
                {
                    drawBox(graphics, 80, 96, 80, 26);
                    drawShadowText(graphics, GameCanvas.textTable[76][161], 120, 103, 16777215, 17);
                } else
                if(cameraX == 3)
                {
                    drawBox(graphics, 55, 96, 120, 26);
                    drawShadowText(graphics, GameCanvas.textTable[76][162], 120, 103, 16777215, 17);
		    graphics.setClip(0, 0, 240, 240);
                    graphics.setColor(16777215);
                    graphics.drawString(GameCanvas.textTable[76][139], 50, 250, 20);
                    graphics.drawString(GameCanvas.textTable[76][152], 170, 250, 20);
                    // Both choices are first drawn in white; the one picked by confirmFlag (0 for
                    // the left, any other value for the right) is then drawn over in a colour
                    // built from GameData.colorRange.
                    if(0 == confirmFlag)
                    {
                        graphics.setColor(GameData.colorRange(50, 100), GameData.colorRange(100, 150), GameData.colorRange(200, 250));
                        graphics.drawString(GameCanvas.textTable[76][139], 50, 250, 20);
                    } else
                    {
                        graphics.setColor(GameData.colorRange(50, 100), GameData.colorRange(100, 150), GameData.colorRange(200, 250));
                        graphics.drawString(GameCanvas.textTable[76][152], 170, 250, 20);
                    }
                }
            }
            drawButtons(graphics, 2);
            break;

        // On this page cameraX 1 shows message 134 and cameraX 3 shows the choice prompt with
        // message 163; cameraX 2 shows no overlay here.
        case 1: 
            drawTimers(graphics);
	    graphics.setClip(0, 0, 240, 240);
            if(cameraX == 1)
            {
                drawBox(graphics, 80, 96, 80, 26);
                drawShadowText(graphics, GameCanvas.textTable[76][134], 120, 103, 16777215, 17);
            } else
            if(cameraX == 3)
            {
                drawBox(graphics, 40, 96, 140, 26);
                drawShadowText(graphics, GameCanvas.textTable[76][163], 120, 103, 16777215, 17);
		graphics.setClip(0, 0, 240, 240);
                graphics.setColor(16777215);
                graphics.drawString(GameCanvas.textTable[76][139], 50, 250, 20);
                graphics.drawString(GameCanvas.textTable[76][152], 170, 250, 20);
                if(0 == confirmFlag)
                {
                    graphics.setColor(GameData.colorRange(50, 100), GameData.colorRange(100, 150), GameData.colorRange(200, 250));
                    graphics.drawString(GameCanvas.textTable[76][139], 50, 250, 20);
                } else
                {
                    graphics.setColor(GameData.colorRange(50, 100), GameData.colorRange(100, 150), GameData.colorRange(200, 250));
                    graphics.drawString(GameCanvas.textTable[76][152], 170, 250, 20);
                }
            }
            drawButtons(graphics, 2);
            break;

        case 2: 
            graphics.setClip(0, 0, 240, 240);
            GameData.drawText(graphics, GameCanvas.textTable[76][136], (int) (240 >> 1), 50, 17, 16160285, 0);
            // The sound page shows text 164 or 165 depending on GameData.soundOn.
            if(GameData.soundOn)
                GameData.drawText(graphics, GameCanvas.textTable[76][164], (int) 120, 100, 17, 16772794, 0);
            else
                GameData.drawText(graphics, GameCanvas.textTable[76][165], (int) 120, 100, 17, 16772794, 0);
            drawButtons(graphics, 2);
            break;

        // Three options 35 pixels apart; the one at activeTab gets the right half of images[4] as
        // a marker and white text, the others a dim colour.
        case 3: 
        {
            graphics.setClip(0, 0, 240, 240);
            int color = 9731168;
            for(int i = 0; i < 3; i++)
            {
                int j;
                if(activeTab == i)
                {
                    graphics.setColor(16777215);
                    j = 16777215;
		    GameData.drawImageRegion(graphics, GameData.images[4].getWidth() >> 1, 0, GameData.images[4].getWidth() >> 1, GameData.images[4].getHeight(), (int) 70,95+35*i, GameData.images[4]);
                } else
                {
                    j = 9731168;
                }
                graphics.setClip(0, 0, 240, 240);
                GameData.drawText(graphics, GameCanvas.textTable[76][13 + i], 90, 90 + 35 * i, 20, j, 0);
            }

            // Only the left button label is drawn on this page.
            drawButtons(graphics, 0);
            break;
        }
        }
    }

    /**
     * tabIndex 0 draws the skill list of the member at activeTab; any other tabIndex draws the
     * member selection frame.
     */
    private void drawSkillMenu(Graphics graphics)
    {
        if(tabIndex == 0)
        {
	    graphics.setClip(0, 0, 240, 240);
            drawMenuBackground(graphics);
	    graphics.setClip(0, 0, 240, 240);
            int j = 72;
            graphics.setClip(0, 0, 240, 240);
            for(int i = 0; i < activePlayers.length; i++)
                if(activeTab == i)
                    GameData.drawText(graphics, GameCanvas.textTable[76][16 + activePlayers[activeTab]], 24 + activePlayers[activeTab] * j, (int) 8, 20, 16777215, 0);
                else
                    GameData.drawText(graphics, GameCanvas.textTable[76][16 + activePlayers[i]], 24 + activePlayers[i] * j, (int) 8, 20, 9599584, 0);

            // The two halves of images[4] frame the current member's name, offset by 72 pixels per
            // member id, the same spacing the names use.
            GameData.drawImageRegion(graphics, 0, 0, GameData.images[4].getWidth() >> 1, GameData.images[4].getHeight(), 16 + j * activePlayers[activeTab],12, GameData.images[4]);
            GameData.drawImageRegion(graphics, GameData.images[4].getWidth() >> 1, 0, GameData.images[4].getWidth() >> 1, GameData.images[4].getHeight(), 80 + j * activePlayers[activeTab], 12, GameData.images[4]);
            graphics.setClip(0, 0, 240, 240);
            GameData.drawText(graphics, GameCanvas.textTable[76][77], (int) 40, 50, 20, 16160285, 0);
            GameData.drawText(graphics, GameCanvas.textTable[76][166], (int) 160, 50, 20, 16160285, 0);
            // A hero's skillLevel rows are listed, so raising it shows more skills; the text row
            // is 18 + skill + 6 * id. For example, id 1 and skill 2 read textTable[26] and the
            // cost unitCosts[8], which is 60.
            for(int i = 0; i < heroes[activePlayers[activeTab]].skillLevel; i++)
            {
                // Only the skill at menuCol also gets its description, from column 1 of its text
                // row, drawn in the lower box.
                if(i == menuCol)
                {
                    graphics.setColor(16777215);
                    drawTextLines(graphics, textTable[18 + i + 6 * activePlayers[activeTab]][1], 22, 180, 11, 20);
                } else
                {
                    graphics.setColor(9599584);
                }
                graphics.drawString(textTable[18 + i + 6 * activePlayers[activeTab]][0], (int) 33, 74 + 17 * i, 20);
                // Each row shows the skill's cost over the hero's maxCost.
                graphics.drawString(new StringBuffer().append(unitCosts[activePlayers[activeTab] * 6 + i]).append("/").append(heroes[activePlayers[activeTab]].maxCost).toString(),(int) 155, 74 + 17 * i, 20);
            }

            GameData.drawText(graphics, GameCanvas.textTable[76][139], (int) 17, 217, 20, 16772794, 0);
            GameData.drawText(graphics, GameCanvas.textTable[76][140], 195, 217, 20, 16772794, 0);
        } else
        {
            graphics.setClip(0, 0, 240, 240);
            // The top and bottom frames are each an image plus its mirrored copy, meeting at the
            // screen centre x 120.
            graphics.drawImage(GameData.images[7], (240 - 2 * GameData.images[7].getWidth()) >> 1, 45, 20);
            graphics.drawRegion(GameData.images[7], 0, 0, GameData.images[7].getWidth(), GameData.images[7].getHeight(), 2, 120, 45, 20);
            graphics.drawImage(GameData.images[11], (240 - 2 * GameData.images[7].getWidth()) >> 1, 36+GameData.images[7].getHeight(), 20);
            graphics.drawImage(GameData.images[8], (240 - 2 * GameData.images[8].getWidth()) >> 1, 180, 20);
            graphics.drawRegion(GameData.images[8], 0, 0, GameData.images[8].getWidth(), GameData.images[8].getHeight(), 2, 120, 180, 20);
            for(int i = 0; i < activePlayers.length; i++)
            {
		GameData.drawImageRegion(graphics, 0, 0, GameData.images[9].getWidth(), GameData.images[9].getHeight(), (int) 105, 55+i*50, GameData.images[9]);
                // menuCol highlights a member in the list; activeTab separately highlights the
                // header, so the two cursors can differ.
                if(menuCol == i)
                    graphics.setColor(16777215);
                else
                    graphics.setColor(9731168);
		graphics.setClip(0, 0, 240, 240);
                graphics.drawString(textTable[76][16 + i], (int) 22, 60 + i * 45, 20);
                if(activeTab == i)
                    graphics.setColor(16777215);
                else
                    graphics.setColor(0);
                graphics.drawString(textTable[76][16], (int) 24 + i * 72, 6, 20);
		GameData.drawImageRegion(graphics, 0, 0, GameData.images[4].getWidth() >> 1, GameData.images[4].getHeight(), 16 + 72 * activePlayers[activeTab],12, GameData.images[4]);
                GameData.drawImageRegion(graphics, GameData.images[4].getWidth() >> 1, 0, GameData.images[4].getWidth() >> 1, GameData.images[4].getHeight(), 76 + 72 * activePlayers[activeTab], 12, GameData.images[4]);
            }
        }

        // These labels come after both branches, so every skill page shows both soft-key texts.
        GameData.drawText(graphics, GameCanvas.textTable[76][139], (int) 17, 217, 20, 16772794, 0);
        GameData.drawText(graphics, GameCanvas.textTable[76][140], 195, 217, 20, 16772794, 0);
    }


}
