/*
 * Moves and draws projectiles. spawn sets the kind, which is held in tileCol and indexes every
 * per-kind table, along with the position (tileRow across, offsetY down), the type, the mode and
 * the per-tick steps. update cycles the animation and hides the bullet once it is off screen. It
 * then moves the bullet by frameIndex and speed and tests for hits against player views (type 0)
 * or the targeted hero (type 1). draw builds each frame from parts: frameIndices picks a frame id,
 * frameOffsets lists that frame's parts, and frameRects with the shared bulletImages supply the
 * pixels.
 */
package rpg;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Bullet extends Sprite2 {
    
    /**
     * One image slot per bullet kind, shared by all bullets and filled by the first spawn of that
     * kind.
     */
    static Image[] bulletImages = new Image[4];
	private byte bulletType;
	static final byte TYPE_0   = 0x00;
	static final byte TYPE_1   = 0x01;
	
	private byte bulletMode;
	static final byte MODE_0   = 0x00;
	static final byte MODE_1   = 0x01;
	
	/**
	 * Width and height pairs per kind: kind k uses entries 2k and 2k+1, so kind 2 is 20 wide and
	 * 10 high.
	 */
	private byte[] bulletSizes = {
        25, 25, 15, 15, 20, 10, 20, 20
	};
	private int targetId;
	
	/**
	 * Source rectangles {x, y, width, height} per kind, addressed by parts through a 1-based id
	 * (see getFrameRect).
	 */
	static short[][][] frameRects = {
	    { { 0, 0, 19, 20 }, { 19, 0, 19, 19 }, { 38, 0, 19, 19 },
	    { 32, 19, 17, 15 }, { 49, 19, 4, 20 }, { 53, 19, 4, 21 },
	    { 0, 20, 15, 18 }, { 15, 20, 17, 15 }, { 29, 35, 20, 4 },
	    { 18, 37, 6, 10 }, { 0, 38, 9, 10 }, { 10, 39, 5, 9 },
	    { 26, 39, 6, 9 }, { 44, 39, 9, 9 }, { 35, 40, 7, 8 } }, 
	    
	    { { 0, 0, 26, 10 }, { 26, 0, 21, 9 }, 
	    { 0, 10, 27, 11 }, { 27, 12, 20, 9 } },
	    
	    { { 0, 0, 24, 4 } },
	    
	    { { 0, 0, 33, 22 }, { 33, 0, 30, 21 },
	    { 63, 0, 33, 21 }, { 96, 0, 30, 20 } }
	};


	/**
	 * Per kind and frame id, parts of four shorts each: {image slot, rectangle id, dx, dy}. Kind
	 * 2's only frame, {2, 1, -11, -4}, draws rectangle (0, 0, 24, 4) of image 2 at 11 left of and
	 * 4 above the bullet's screen point.
	 */
	static short[][][] frameOffsets = { { { 0, 7, -18, -18, 0, 9, -3, -7 }, 
	{ 0, 8, -12, 2, 0, 5, -1, -18 },
	{ 0, 2, -2, 2, 0, 11, -1, -6, 0, 13, -7, -11 },
	{ 0, 3, 0, -15, 0, 15, -4, -4, 0, 14, -13, 1 },
	{ 0, 4, -3, -22, 0, 6, -1, -8 },
	{ 0, 1, -18, -21, 0, 12, -6, -4, 0, 10, -1, 1 } }, { 
	{ 1, 4, -8, -10 }, { 1, 2, -9, -10 }, { 1, 1, -9, -11 }, 
	{ 1, 3, -10, -11 } }, { { 2, 1, -11, -4 } }, 
	    { { 3, 1, -15, -22 }, { 3, 2, -14, -22 }, 
	    { 3, 3, -16, -22 }, { 3, 4, -15, -21 } } };
	
	/**
	 * Per kind and direction, the cycle of frame ids that update steps through; kind 0 loops six
	 * frames and kind 2 holds frame 0.
	 */
	static byte[][][] frameIndices = { { { 0, 1, 2, 3, 4, 5 } }, { { 0, 1, 2, 3 } }, 
	{ { 0 } }, { { 0, 1, 2, 3 } } };
	
	/**
	 * tileCol and bulletType must be set before initCase, the size lookup and the image load,
	 * which all read them. frameIndex and speed are zeroed first, so a case initCase skips, such
	 * as type 1 with kind 2, has no horizontal step. Vertical motion comes only from setByteValue.
	 */
	public void spawn(int tileCol, int tileRow, int offsetY, int type, int mode, int targetId) {
	    setVisible(true);
	    this.tileCol = tileCol;
	    this.tileRow = tileRow;
	    this.offsetY = offsetY;
	    this.frameIndex = 0;
        this.speed = 0;  
        
	    this.bulletType = (byte) type;
	    this.bulletMode = (byte) mode;
	    initCase();
	    this.stepDelay = 0;
	    direction = 0;
	    animTick = 0;
	    width = bulletSizes[this.tileCol * 2];
	    height = bulletSizes[this.tileCol * 2 + 1];
	    this.targetId = targetId;
	    loadBulletImage();
	}


  	public void loadBulletImage() {
		try {
			// On failure the slot stays null: draw skips those parts, and the next spawn of that
			// kind tries again.
			if (bulletImages[tileCol] == null)
				bulletImages[tileCol] = Image.createImage(GameData.getResource(12, "" + tileCol));
		} catch (Exception e) {
			System.out.println(" loadBulletImg er :" + e);
		}
	}
  	
  	
 
    void releaseImages() {
        for (int i = 0; i < bulletImages.length; i++) {
            bulletImages[i] = null;
        }
        System.gc();
    }
    
    public void draw(Graphics g) {
        try {
        	if (this.isVisible()) {
        	    // Each frame has length / 4 parts; 12 shorts give 3 parts.
        	    short frameData[] = getFrameOffsets(currentFrame());
        	    for (int i = 0; i < frameData.length >> 2; i++) {
        	        short frameClip[] = getFrameRect(frameData[(i << 2) + 1]);
        	        Image mImage = getBulletImage(frameData[i << 2]);
    	            if (mImage != null) {
    	                // animTick picks the orientation: 0 draws as stored, 1 mirrors about the
    	                // bullet's x, and any other value draws nothing.
    	                switch (animTick) {
    	                case 0:
    	                    GameData.drawRegion(
    	                        g,
    	                        frameClip[0],
    	                        frameClip[1],
    	                        frameClip[2],
    	                        frameClip[3],
    	                        GameData.toScreenX(tileRow) + frameData[i * 4 + 2],
    	                        GameData.toScreenY(offsetY) + frameData[i * 4 + 3],
    	                        quadrantOf(frameData[i << 2], frameData[(i << 2) + 1]),
    	                        mImage,
    	                        true);
    	                    break;

    	                // Mirrored placement puts a part's left edge at screenX - dx - width, so a
    	                // part 24 wide with dx -11 spans screenX-13 to screenX+11. The rectangle
    	                // id is also negated for quadrantOf.
    	                case 1:
    	                    GameData.drawRegion(g,
    	                        frameClip[0],
    	                        frameClip[1],
    	                        frameClip[2],
    	                        frameClip[3],
    	                        GameData.toScreenX(tileRow) - frameData[i * 4 + 2] - frameClip[2],
    	                        GameData.toScreenY(offsetY) + frameData[i * 4 + 3],
    	                        quadrantOf(frameData[i << 2], -frameData[(i << 2) + 1]),
    	                        mImage, 
    	                        true);
    	                    break;
    	                }
    	            }
                    else
                    {
                        System.out.println("pic not exit er : " + frameData[i << 2]);
                    }
        	    }
        	}
        } catch (Exception e) {
            System.out.println(" bullet drawFrame er : " + e);
        }
    }
    
    public int currentFrame() {
    	return frameIndices[this.tileCol][this.direction][this.stepDelay];
    }
    
    public short[] getFrameOffsets(int frameClip) {
        return frameOffsets[this.tileCol][frameClip];
    }
    
    /**
     * The absolute id minus one is the index, so ids 1 and -1 both select the first rectangle.
     */
    public short[] getFrameRect(int offsetData) {
        return frameRects[this.tileCol][Math.abs(offsetData) - 1];
    }
	
    /**
     * type here is the image slot taken from a part, not bulletType.
     */
    public Image getBulletImage(int type) {
         return bulletImages[type];
    }
    
    /**
     * Returns 0 when both values are non-negative, 1 when only y is negative, 2 when only x is
     * negative, and 3 when both are negative.
     */
    private static final int quadrantOf(int x, int y)
    {
        if(x >= 0 && y >= 0)
            return 0;
        if(x >= 0 && y < 0)
            return 1;
        if(x < 0 && y >= 0)
            return 2;
        return 3;
    }
    
	/**
	 * Fills the inherited bounds array and returns it, so each call overwrites the previous
	 * result. With isOffset, tileRow 100, frameIndex -12 and width 25 give x 88 and a left edge of
	 * 76.
	 */
	public int[] getBounds(boolean isOffset) {
		int x;
		int y;
		x = (isOffset) ? (tileRow + frameIndex) : tileRow;
		y = (isOffset) ? (offsetY + speed) : offsetY;
		bounds[0] = x - (width >> 1);
		bounds[1] = y - height;
		bounds[2] =  width;
		bounds[3] =  height;
		return bounds;
	}
	
	/**
	 * The screen test uses the position before the move. The hit tests run after the move and use
	 * getBounds(true), so they check one step beyond the new position.
	 */
	public void update() {
	    if(this.isVisible())
	    {
			stepDelay++;
			if (stepDelay >= frameIndices[this.tileCol][this.direction].length) {
			    stepDelay = 0;
			}
			if(!GameData.isOnScreen(tileRow,offsetY,width,height)) {
			    this.setVisible(false);
			    return;
			}
			tileRow += frameIndex;
			offsetY += speed;
			switch(this.bulletType) {
			case TYPE_0:
				if(GameCanvas.playerViews[BattleUnit.activeSlot].collidesWith(getBounds(true))) {
					GameCanvas.playerViews[BattleUnit.activeSlot].setState((byte)3);
					setVisible(false);
				}
				break;
			case TYPE_1:
			    if(GameCanvas.heroes[BattleUnit.currentTarget].collidesWith(getBounds(true)))
			    {
			        switch(this.bulletMode)
			        {
			        case MODE_0:
                        GameCanvas.heroes[BattleUnit.currentTarget].takeHit(targetId,true);
                        setVisible(false);
			            break;
			        // Mode 1 damages the hero but stays visible and switches to a horizontal step
			        // of +7.
			        case MODE_1:
                        GameCanvas.heroes[BattleUnit.currentTarget].takeHit(targetId,true);
                        setCase(7);
			            break;
			        }
			        
			    }
				// Any visible player view in the path removes a type 1 bullet, even after a mode 1
				// hit above.
				for(int i = 0 ; i < GameCanvas.playerViews.length ; i++) {
					if(GameCanvas.playerViews[i].isVisible() && this.isVisible() && GameCanvas.playerViews[i].collidesWith(getBounds(true))) {
						setVisible(false);
					}
				}
				break;
			}
	    }
	}
	
	void setCase(int index) {
	    this.frameIndex = index;
	}
	
	void setByteValue(int value) {
	    this.speed = value;
	}
	
	
	/**
	 * Sets the starting horizontal step: +14 for type 0. For type 1 it is -12 for kind 0 and -14
	 * for kinds 1 and 3. Other cases keep the current value.
	 */
	public void initCase() {
	    switch(this.bulletType) {
	    case TYPE_0:
	        frameIndex = 14;
	        break;
	    case TYPE_1:
	        switch(this.tileCol) {
	        case 0:
	            frameIndex = -12;
	            break;
	        case 1:
	            frameIndex = -14;
	            break;
	        case 3:
	            frameIndex = -14;
	            break;
	        }
	        break;
	}
	}
	
}
