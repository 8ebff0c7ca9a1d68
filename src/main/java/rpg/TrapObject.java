/*
 * A map trap whose tileCol value chooses one of three images, "water", "plate" or "sharp", loaded
 * through Sprite2.stage, and one of three drawing branches. Each init method copies record entries
 * 1 to 4 into inherited fields, sets the size, makes the trap visible and reloads the image;
 * initSized also reads a spike count from entry 5. Animation runs only inside draw, which counts
 * frameTick per call. The inherited direction field picks the idle or triggered look for plate and
 * sharp, and hides water.
 */
package rpg;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TrapObject extends Sprite2
{
    private Image image;
    /**
     * Draws since the last frame change; an animated frame changes at the draw where it is 8.
     */
    private int frameTick;
    /**
     * Number of spikes in a row; only initSized sets it.
     */
    private int trapCount;
    static byte[] stateBuf = new byte[3];

    public void setData(short[] trapData)
    {
        spriteId = trapData[1];
        tileCol = trapData[2];
        tileRow = trapData[3];
        offsetY = trapData[4];
        width = 32;
        height = 48;
        direction = 0;
        // stepDelay 0 starts the water cycle at its first cell.
        stepDelay = 0;
        frameTick = 0;
        setVisible(true);
        // loadImage only loads when image is null, so clearing it first makes each init load the
        // image for the new tileCol.
        image = null;
        loadImage();
    }

    void initSized(short[] trapData)
    {
        spriteId = trapData[1];
        tileCol = trapData[2];
        tileRow = trapData[3];
        offsetY = trapData[4];
        trapCount = trapData[5];
        // Spikes sit 18 pixels apart, so for example 3 spikes give a width of 54.
        width = trapCount * 18;
        height = 15;
        direction = 0;
        // 2 is the first cell of the triggered spike sequence in draw.
        stepDelay = 2;
        frameTick = 0;
        setVisible(true);
        image = null;
        loadImage();
    }

    void initSimple(short[] trapData)
    {
        spriteId = trapData[1];
        tileCol = trapData[2];
        tileRow = trapData[3];
        offsetY = trapData[4];
        // stepDelay and frameTick keep whatever values they had before.
        width = 5;
        height = 6;
        direction = 0;
        setVisible(true);
        image = null;
        loadImage();
    }

    /**
     * Nothing happens per update; all timing lives in draw.
     */
    public void update()
    {
    }

    private void loadImage()
    {
        try
        {
            // Any other tileCol leaves image null, and draw then only sets the clip.
            switch(tileCol)
            {
                case 0:
                    if(image == null)
                        image = Image.createImage(Sprite2.stage.getResource(3, "water"));
                    break;

                case 1:
                    if(image == null)
                        image = Image.createImage(Sprite2.stage.getResource(3, "plate"));
                    break;

                case 2:
                    if(image == null)
                        image = Image.createImage(Sprite2.stage.getResource(3, "sharp"));
                    break;
            }
        }
        catch(Exception e)
        {
            // A failed load is only printed; image stays null.
            System.out.println((new StringBuffer("loadTrapImage ==")).append(e).toString());
        }
    }

    public void draw(Graphics g)
    {
        // Sets the clip to the 240 by 240 area before any branch draws.
        g.setClip(0, 0, 240, 240);
        if(tileCol == 0)
        {
            // Water cycles cells at x 0, 32 and 64. frameTick goes up after each draw and resets
            // at the draw where it is 8, so the first cell shows for 9 draws and each later one
            // for 8.
            switch(stepDelay)
            {
                case 0:
                    GameData.drawRegion(g, 0, 0, 32, 48, GameData.toScreenX(tileRow), GameData.toScreenY(offsetY), image);
                    if(frameTick == 8)
                    {
                        stepDelay = 1;
                        frameTick = 0;
                    }
                    break;

                case 1:
                    GameData.drawRegion(g, 32, 0, 32, 48, GameData.toScreenX(tileRow), GameData.toScreenY(offsetY), image);
                    if(frameTick == 8)
                    {
                        stepDelay = 2;
                        frameTick = 0;
                    }
                    break;

                case 2:
                    GameData.drawRegion(g, 64, 0, 32, 48, GameData.toScreenX(tileRow), GameData.toScreenY(offsetY), image);
                    if(frameTick == 8)
                    {
                        stepDelay = 0;
                        frameTick = 0;
                    }
                    break;
            }
            frameTick++;
            // A triggered water trap hides after drawing its current cell.
            if(direction == 1)
                setVisible(false);
        } else
        if(tileCol == 1)
        {
            // The plate shows cell x 0 when direction is 0 and cell x 11 when it is 1, with no
            // animation.
            switch(direction)
            {
                case 0:
                    GameData.drawRegion(g, 0, 0, 11, 12, GameData.toScreenX(tileRow), GameData.toScreenY(offsetY), image);
                    break;

                case 1:
                    GameData.drawRegion(g, 11, 0, 11, 12, GameData.toScreenX(tileRow), GameData.toScreenY(offsetY), image);
                    break;
            }
        } else
        if(tileCol == 2)
        {
            switch(direction)
            {
                case 0:
                    // Untriggered spikes show the x 30 cell for each spike in the row.
                    for(int i = 0; i < trapCount; i++)
                        GameData.drawRegion(g, 30, 0, 15, 15, GameData.toScreenX(tileRow) + i * 18, GameData.toScreenY(offsetY), image);

                    break;

                case 1:
                    // Triggered spikes step back through frames 2 -> 1 -> 0, then hide.
                    switch(stepDelay)
                    {
                        case 0:
                            for(int i = 0; i < trapCount; i++)
                                GameData.drawRegion(g, 0, 0, 15, 15, GameData.toScreenX(tileRow) + i * 18, GameData.toScreenY(offsetY), image);

                            if(frameTick == 8)
                            {
                                frameTick = 0;
                                setVisible(false);
                            }
                            break;

                        case 1:
                            for(int i = 0; i < trapCount; i++)
                                GameData.drawRegion(g, 15, 0, 15, 15, GameData.toScreenX(tileRow) + i * 18, GameData.toScreenY(offsetY), image);

                            if(frameTick == 8)
                            {
                                frameTick = 0;
                                stepDelay = 0;
                            }
                            break;

                        case 2:
                            for(int i = 0; i < trapCount; i++)
                                GameData.drawRegion(g, 30, 0, 15, 15, GameData.toScreenX(tileRow) + i * 18, GameData.toScreenY(offsetY), image);

                            if(frameTick == 8)
                            {
                                frameTick = 0;
                                stepDelay = 1;
                            }
                            break;
                    }
                    // frameTick only advances on the triggered path, so a row set up by initSized
                    // starts its triggered sequence at tick 0.
                    frameTick++;
                    break;
            }
        }
    }
}
