/*
 * Contract for game objects that are updated, drawn and tested by bounding box, plus accessors for
 * integer values.
 */
package rpg;

import javax.microedition.lcdui.Graphics;

public interface Drawable {
    
 
	public void setData(short values[]);
	
	public void update();
	
	public void draw(Graphics g);
	
	public int[] getBounds(boolean flag);
	
	public int getIfValue();
	
	public void setValue(int value);
	
	public int getByteValue();
	
	public int getNewValue();
	
	public int getForValue();
}
