/*
 * Sprite for a fixed world object. init takes its type, position and variant from a layout record
 * and activates it, update steps a wrapping frame counter, and the getters give the renderer
 * hitboxes, cell rectangles and the shared sheet.
 */
package rpg;

import javax.microedition.lcdui.Image;

public final class StaticObject extends Sprite
{
	static byte spriteCells[][] = {
	    {
	        0, 0, 16, 32
	    }
	};
	static short hitboxes[][][] = {
	    {
	        {
	            0, 1, -16, -32, 0, -1, 0, -32
	        }
	    }
	};

	static byte frameTable[][][] = {
	    {
	        {
	            0, 0
	        }, {
	            0, 0
	        }, {
	            0, 0
	        }
	    }
	};

	public StaticObject()
	{
		setActive(false);
	}

	public final void init(short worldLayout[])
	{
		setActive(true);
		// Layout slot 4 equal to -2 picks variant 1; any other value picks 0.
		if(worldLayout[4] == -2)
			variant = 1;
		else
			variant = 0;
		type = worldLayout[1];
		posX = worldLayout[2];
		posY = worldLayout[3];
		Renderer.refresh();
	}

	public final void update()
	{
		// Each row here has two entries, so the index alternates 0, 1, 0.
		if(frameIndex < frameTable[type][variant].length - 1)
			frameIndex++;
		else
			frameIndex = 0;
	}

	final short getFrame(int offset)
	{
		return (short)frameTable[type][offset][frameIndex];
	}

	final short[] getHitboxes(int index)
	{
		return hitboxes[type][index];
	}

	final short[] getSpriteCells(int index)
	{
		// The index is 1-based with its sign ignored: 1 or -1 both read elements 0 to 3 of the
		// type's cell row.
		int cellIndex = Math.abs(index) - 1;
		short renderFrame[] = new short[4];
		for(int i = 0; i < renderFrame.length; i++)
			renderFrame[i] = (short)spriteCells[type][(cellIndex << 2) + i];

		return renderFrame;
	}

	final Image getImage(int index)
	{
		return Renderer.sheet;
	}

	final int getIndex(int index)
	{
		return index;
	}
}
