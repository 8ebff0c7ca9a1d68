/*
 * Base for map objects that have a position, size, state and kind, used through the Drawable
 * interface. setData, update and draw do nothing here, and subclasses supply them. tileCol holds
 * the kind, tileRow the x and offsetY the y, and several generically named getters expose those
 * same fields. bindGame must run before any subclass uses the static stage.
 */
package rpg;

import javax.microedition.lcdui.Graphics;

public class Sprite2 implements Drawable {
  static GameCanvas game;
  static GameData stage;
  static final int STATE_IDLE = 0;
  static final int STATE_WALK = 1;
  static final int STATE_ATTACK = 2;
  static final int STATE_HURT = 3;


  int stepDelay;
 int spriteId;
  int tileCol;
  int tileRow;
  int offsetY;
  int level;
  int width;
  int height;
 byte nextState;
  int frameIndex;
  int speed;
  int animTick;
  int frameCount;

  /**
   * Stores the canvas and its assets in statics shared by all sprites, so it must be called before
   * TrapTile.setData or draw use stage.
   */
  static void bindGame(GameCanvas g) {
    game = g;
    stage = g.assets;
  }

  public void setData(short[] slotData) { }
  public void update(){}
  void setVisible(boolean v) {
    this.visible = v;
  }
  boolean isVisible() {
    return visible;
  }
  public void draw(Graphics g) {}

  public int  getType() { return tileCol; }
  public void setTileRow(int v) { tileRow = v; }
  public void setOffsetY(int col) { offsetY = col; }
  public int  getTileRow() { return tileRow; }
  public int  getOffsetY() { return offsetY; }
  public int  getWidth() { return width; }
  public int getHeight(){return height;}

  private boolean visible;

  byte direction;
  public void setDirection(byte d){
    direction =d;
  }
  int[] bounds = new int[4];

  /**
   * Refills and returns the same array on every call, so a caller holding it sees later values;
   * the world flag is not read.
   */
  public int[] getBounds(boolean world) {
    bounds[0] = tileRow;
    bounds[1] = offsetY;
    bounds[2] = width;
    bounds[3] = height;
    return bounds;
  }

  public int getFrameIndex() {
    return frameIndex;
  }

  public int getSpeed() {
    return speed;
  }

  public int getAnimTick() {return animTick;}

  public int getLevel(){return level;}
  private boolean done;
  public void setDone(boolean b){
    done = b;
  }
  public boolean isDone() {
    return done;
  }
 public void setStepDelay(int d){
      stepDelay = d;
  }
 public int getStepDelay(){
   return stepDelay;
 }
  public int getDirection(){return direction;}

  /** The kind (tileCol); items and the map trap read -1 or a flag index through it. */
  public int getIfValue() { return tileCol; }

  /** The state (direction); the map trap fires while it is 0. */
  public int getForValue() { return direction; }

  /** The x position (tileRow). */
  public int getByteValue() { return tileRow; }

  /** The y position (offsetY). */
  public int getNewValue() { return offsetY; }

  /** Sets the y position (offsetY). */
  public void setValue(int value) { offsetY = value; }

  /**
   * Takes the span from the leftmost left edge to the other box's right edge and overlaps only
   * when it is strictly below the summed sizes on both axes. With x 0 width 10 against x 8 width
   * 5, the span is 13, which is under 15, so the boxes overlap. Touching at x 10 gives 15, which
   * is not under 15, so they do not.
   */
  public boolean overlaps (int px, int py, int pw, int ph){
    int l1x, r1x, l2x, r2x,
        l1y, r1y, l2y, r2y;
    if (px < this.tileRow){
      l1x = px;
      r1x = this.tileRow + this.width;
    }
    else{
      l1x = this.tileRow;
      r1x = px + pw;
    }
    if(py < this.offsetY){
      l1y = py;
      r1y = this.offsetY + this.height;
    }
    else {
      l1y = this.offsetY;
      r1y = py + ph;
    }
    if ((r1x-l1x) < pw+this.width &&
        (r1y-l1y)<ph+this.height
        )
      return true;
    else return false;
  }


}
