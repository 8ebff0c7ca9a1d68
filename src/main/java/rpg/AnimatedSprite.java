/*
 * Steps a sprite through one row of Monster2.animations chosen by tileCol: setData loads position
 * and size, update advances stepDelay, and the getters read the current step's parts and part
 * rectangles.
 */
package rpg;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite extends CartoonSprite
{
	public void setData (short [] data)
	{
		setVisible( true);
		stepDelay = 0;
    	tileCol = data[1];
    
    	this.tileRow= data[2];
    	this.offsetY= data[3];
    	
    
	    // With a negative tileCol, the size and spriteId come from data[4..6] and update never
	    // steps the sprite; otherwise the size is fixed at 16x16.
	    if( tileCol < 0)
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
        if( tileCol < 0)
        	return;
        
    	// stepDelay counts 0..frameCount() inclusive and then wraps, so a row of 4 entries gives
    	// 0,1,2,3,0.
    	if( stepDelay < frameCount ())
    		stepDelay++;
    	else
    		stepDelay = 0;
    }

    public int frameCount ()
    {   
        return (Monster2.animations[tileCol][getFrameIndex (direction)].length - 1);
    }
    
    void drawBounds(Graphics g)
    {
    	g.setColor( 0xfff);
    	g.setClip( 0, 0, 240, 240);
    	g.drawRect(GameData.toScreenX(tileRow), GameData.toScreenY( offsetY), width, height);
    }

    short getPart(int partPiece)
    {
        return (short)Monster2.animations[tileCol][partPiece][stepDelay];
    }
    
    
   
    short[] getFrameParts(int partPiece)
    {
        return Monster2.frameParts[tileCol][partPiece];
    }
    
    short[] getPartFrame(int partIndex, int partPiece)
    {
        // Part indices are 1-based and sign-free: 3 and -3 both read partValues entries 8..11.
        partIndex = Math.abs (partIndex);
        partIndex--;
        
        short temp[] = new short[4];
        for( int i = 0; i < temp.length; i++)
        	temp[i] = (short)GameData.partValues[tileCol][( partIndex << 2) + i];
        
        return temp;
    }

    Image getPartImage(int index)
    {
    	return GameData.spriteImages[index];
    }
    


	
	int getFrameIndex( int frameNo)
	{
		return frameNo ;
	}
	

}
