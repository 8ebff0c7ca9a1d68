package rpg;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite extends CartoonSprite
{
	public void setData (short [] data)
	{
		setVisible( true);
		frame = 0;
    	animId = data[1];
    
    	this.posX= data[2];
    	this.posY= data[3];
    	
    
	    // A negative animId takes size and sprite id from data[4..6], so data then needs at least
	    // 7 entries. Otherwise the box is 16 by 16.
	    if( animId < 0)
	    {
	    	width = data[4];
	    	height= data[5];
	    	spriteId = data[6];
	    }
	    else
	    {
	    	width = 16;
	    	height=16;
	    }	
	}

    public void update ()
    {
        if( animId == -1)
        	return;
        
    	// The frame runs from 0 to frameCount() inclusive, then wraps to 0.
    	if( frame < frameCount ())
    		frame++;
    	else
    		frame = 0;
    }

    public int frameCount ()
    {   
        return (Monster2.frameSeqs[animId][getFrameIndex (frameNo)].length - 1);
    }
    
    void drawBounds(Graphics g)
    {
    	g.setColor( 0xfff);
    	g.setClip( 0, 0, 240, 240);
    	g.drawRect(GameData.toScreenX(posX), GameData.toScreenY( posY), width, height);
    }

    short getPart(int partPiece)
    {
        return (short)Monster2.frameSeqs[animId][partPiece][frame];
    }
    
    
   
    short[] getFrameParts(int partPiece)
    {
        return Monster2.frameParts[animId][partPiece];
    }
    
    short[] getPartFrame(int partIndex, int partPiece)
    {
        // partIndex is 1-based and its sign is ignored. Each part has four values, so -3 reads
        // entries 8 to 11.
        partIndex = Math.abs (partIndex);
        partIndex--;
        
        short temp[] = new short[4];
        for( int i = 0; i < temp.length; i++)
        	temp[i] = (short)Monster2.partFrames[animId][( partIndex << 2) + i];
        
        return temp;
    }

    Image getPartImage(int index)
    {
    	return GameData.partImages[index];
    }
    


	
	int getFrameIndex( int frameNo)
	{
		return frameNo ;
	}
	

}
