/*
 * Keeps a sprite's id, position, size and current frame, and reads its frame values, extents and
 * boxes from the SpriteData tables indexed by that id. advanceFrame steps through the frame list
 * chosen by stateIndex and wraps to 0; a negative id takes its size from the data array and never
 * animates.
 */
package minenor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite extends Collidable
{
 
  /**
   * Negative ids read entries 4 to 6; others get a fixed 16x16 box and keep their earlier pivotY.
   * Visibility and frame index reset on every call.
   */
  public void setFrameData(short[] data)
  {
    /* [0]>ignored
       [1]>spriteID
       [2]>posX
       [3]>posY
       [4]>width
       [5]>height
       [6]>pivotY*/
    setVisible(true);
    frameIndex = 0;
    spriteId = data[1];
    posX = data[2];
    posY = data[3];
    if(spriteId < 0){
      this.width = data[4];
      this.height = data[5];
      this.pivotY = data[6];
    }else{
      this.width = 16;
      this.height = 16;
    }
  }
  
  public void advanceFrame(){
    
    if(spriteId < 0)return;
    // frameIndex runs 0..getFrameCount() inclusive, because getFrameCount is length - 1. A negative
    // sprite id never advances.
    if(frameIndex < getFrameCount()){
      frameIndex++;  //next frame
    }else frameIndex = 0;   //or reset frame
  }
    
  void drawOutline(Graphics g){
    g.setColor(0x00000fff);
    g.setClip(0,0,240,320);
    g.drawRect(Assets.toScreenX(posX), Assets.toScreenY(posY), width, height);
  }

  public int getFrameCount(){
    // Returns the last valid index, not the length: a list of 4 frames gives 3.
    return SpriteData.frameValues[spriteId][toIndex(stateIndex)].length-1;
  }
  
  short getFrameValue(int offsetIndex){
    return (short)SpriteData.frameValues[spriteId][offsetIndex][frameIndex];
  }
  
  short[] getFrameExtents(int offsetIndex){
    return SpriteData.frameExtents[spriteId][offsetIndex];
  }
  
  Image getImage(int value){
    return Assets.spriteImages[value];
  }
  
  short[] getSpriteBox(int offsetIndex, int spriteIndex)
  {
     short[] result = new short[4];
     // Offsets 2 and -2 both give box 1, which reads entries 4 to 7 of the sprite's row.
     int boxIndex = Math.abs(offsetIndex)-1;  //1-based index, sign ignored
     //pick-based on spriteID                                                                     
     for(int i=0;i<result.length;i++)result[i] = (short)(SpriteData.spriteBoxes[spriteId][(boxIndex<<2)+i]);
     return result;
  }

  int toIndex(int spriteId){
    return spriteId;
  }
}
