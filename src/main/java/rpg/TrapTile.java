/*
 * Trap map object, 19 by 25 pixels, drawn as one of two frames from a shared sheet. The frame is
 * picked by whether its GameCanvas flag is set.
 */
package rpg;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TrapTile extends Sprite2{

  static final byte FRAME_UP = 0, FRAME_DOWN = 1;
   static Image trapImage;

   /**
    * Slot layout: [1] flag index (GameCanvas.flags), [2] x, [3] y, [4] sprite id; [0] is not read
    * here.
    */
   public void setData(short[] slotData) {
       tileCol = slotData[1];
       tileRow = slotData[2];
       offsetY = slotData[3];
       spriteId  = slotData[4];
       width = 19;height = 25;
       // Decided once at load; later flag changes show only if setDirection is called.
       if(GameCanvas.flags[tileCol] == 1)direction = FRAME_DOWN;
       else direction = FRAME_UP;
       setVisible(true);
       loadTrapImage();
   }
    /**
     * One image shared by all traps; if loading fails it stays null and is tried again on the next
     * setData.
     */
    public void loadTrapImage(){
        try{
            if(trapImage == null)
                trapImage = Image.createImage(stage.getResource(3,"t3"));
           
        }catch(Exception e){
            System.out.println("loadTrapImage =="+e);
        }
    }
   /**
    * FRAME_UP uses the sheet's left 19 pixels and FRAME_DOWN the next 19, at the world position
    * converted to screen coordinates. Any other direction value draws nothing.
    */
   public void draw(Graphics g) {
     g.setClip(0, 0, 240, 240);
     switch (direction) {
     case FRAME_UP:
       stage.drawRegion(g, 0, 0, 19, 25,
                     stage.toScreenX(tileRow),
                     stage.toScreenY(offsetY), trapImage);
       break;
     case FRAME_DOWN:
       stage.drawRegion(g, 19, 0, 19, 25,
                     stage.toScreenX(tileRow),
                     stage.toScreenY(offsetY), trapImage);
       break;
     }
   }
}
