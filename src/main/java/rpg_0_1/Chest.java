/*
 * Drives a world-map screen where one instance is a movable cursor and the entries of
 * GameCanvas.chests are named locations drawn by drawDoor. onKeyPressed reads held keys, picks one
 * of eight directions and sets a pending state. update advances a four-frame cycle, applies that
 * state through changeState, moves the cursor, eases the shared camera and tests the cursor
 * against every location with findHitIndex. State 0 is idle, 1 is moving and 2 is over a location;
 * a confirm key in state 2 stores the location index in pendingIndex, starts a fade and stops
 * input. All instances share the camera offset, the seven map images loaded by loadImages and the
 * interaction flags.
 */
package rpg_0_1;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final
class Chest
{

    private int x;

    private int y;

    /**
     * Row used in frameRects, frameSeqs and frameMap by drawFrame, and the image slot drawDoor
     * draws; the tables hold only row 0.
     */
    private int type;

    private int width;

    private int height;

    /**
     * Position within the current state's row of frameMap; lastFrameIndex gives its upper bound.
     */
    private int frame;

    /**
     * Collision box size; findHitIndex centres the cursor's box on x and raises it from y, while a
     * location's box extends right and down from its x, y.
     */
    private int boxWidth;

    private int boxHeight;

    private int group;

    private int textIndex;

    /**
     * Direction chosen by the latest key, 0 to 7, or -1 after reset; it is copied into facing only
     * when a state change happens.
     */
    private int direction;

    private int animIndex;

    /**
     * -1 until positioned, then 0 idle, 1 moving, 2 over a location.
     */
    private int state;

    /**
     * State applied when the current frame cycle ends.
     */
    private int nextState;

    private int facing;

    /**
     * Per-update step, set by changeState only for state 1.
     */
    private int dx;

    private int dy;

    private boolean reverse;

    /**
     * getBounds returns this same array on every call, so a caller that keeps values across calls
     * must copy them.
     */
    private int[] boundsBuf = new int[4];

    /**
     * World-to-screen offset shared by all instances, kept within 0..112 horizontally and 0..134
     * vertically.
     */
    private static int cameraX;
    private static int cameraY;

    /**
     * Gates onKeyPressed; reset sets it and it is cleared once a location is chosen.
     */
    private static boolean active;

    /**
     * Updates spent moving; from 7 on, changeState uses a step of 4 instead of 2, and it restarts
     * at 0 when no direction key is held outside state 2.
     */
    private static int moveTicks;

    /**
     * Slots filled from /res/wmap/<index>.png by loadImages.
     */
    private static Image [] images = new Image[7];

    /**
     * Index into GameCanvas.chests found when the cursor entered state 2; drawDoor compares it
     * with each entry's textIndex.
     */
    private static int targetIndex;

    private static boolean interacting = false;

    /**
     * Counts init calls; as a byte it wraps past 127.
     */
    static byte spawnCount;

    /**
     * Chosen location index, -1 until a confirm key selects one.
     */
    static byte pendingIndex = -1;

    /**
     * State -1 keeps drawFrame from drawing until setPosition, reset or init assigns a state.
     */
    public Chest()
    {
        state = -1;
    }
    final void setPosition(int x, int y)
    {
        state = 0;
        this.x = x;
        this.y = y;
    }
    /**
     * Prepares this instance as the cursor: type 0, box 15 by 15, input enabled. Direction -1
     * leaves dx and dy at 0 if a move starts before a key sets a direction.
     */
    final void reset(int id, int x, int y)
    {
        state = 0;
        type = 0;
        this.x = x;
        this.y = y;
        frame = 0;
        facing = direction = -1;
        state = 0;
        dx = 0;
        dy = 0;
        // Offsets 64 and 80 are half of the 128 by 160 view, placing the cursor mid-screen; e.g. x
        // = 200 gives 136, clamped to 112, and y = 50 gives -30, clamped to 0.
        cameraX = this.x - 64;
        cameraY = this.y - 80;
        if(cameraX < 0)
        {
            cameraX = 0;
        } else
        if(cameraX > 112)
        {
            cameraX = 112;
        }
        if(cameraY < 0)
        {
            cameraY = 0;
        } else
        if(cameraY > 134)
        {
            cameraY = 134;
        }
        boxWidth = 15;
        boxHeight = 15;
        active = true;
    }
    /**
     * Configures a location entry from level values; a negative anim sets reverse, and each call
     * bumps the shared spawnCount.
     */
    public final void init(short x, short y, short boxWidth, short boxHeight, short group, short width, short height, short type, short textIndex , short direction , short anim)
    {
        frame = 0;
        state = 0;
        this.x = x;
        this.y = y;
        this.boxWidth = boxWidth;
        this.boxHeight = boxHeight;
        facing = 0;
        this.group = group;
        this.width = width;
        this.height =  height;
        this.type = type;
        this.textIndex = textIndex;
        this.direction = direction;
        if (anim < 0 )
        {
            reverse = true;
        }else{
            reverse = false;
        }
        this.animIndex = anim;

        spawnCount++;
    }

    final int getType()
    {
        return type;
    }

    final int getBoxWidth() {
        return boxWidth;
    }

    final int getBoxHeight() {
        return boxHeight;
    }

    final int getGroup()
    {
        return group;
    }

    final int getX()
    {
        return x;
    }

    final int getY()
    {
        return y;
    }

    final int getWidth()
    {
        return width;
    }

    final int getHeight()
    {
        return height;
    }

    final int getTextIndex()
    {
        return textIndex;
    }

    final int getDirection() {
        return direction;
    }

    final int getAnimIndex()
    {
        return animIndex;
    }

    final boolean isReverse() {return reverse;}

    final int getState() {
        return state;
    }

    final void setAnimIndex(int anim)
    {
        animIndex = anim;
    }

    final void setTextIndex(int textIndex)
    {
        this.textIndex = textIndex;
    }

    final void setType(int type)
    {
        this.type = type;
    }

    final void setWidth(int width)
    {
        this.width = width;
    }

    final void setHeight(int height)
    {
        this.height = height;
    }

    final void setBoxWidth(int boxWidth)
    {
        this.boxWidth = boxWidth;
    }

    final void setBoxHeight(int boxHeight)
    {
        this.boxHeight = boxHeight;
    }
    final void setReverse( boolean reverse)
    {
        this.reverse = reverse;
    }
    final void setFacing(int facing)
    {
        direction = this.facing = facing;
    }
    final void resetState(int state)
    {
        this.state = 0;
    }

    final void resetFrame(int frame)
    {
        this.frame = 0;
    }
    final void setX(int x)
    {
        this.x = x;
    }

    final void setY(int y)
    {
        this.y = y;
    }

    final void setGroup(int group) {
        this.group = group;
    }

    /**
     * Used only by drawBackground's fills; the 128 by 160 clip bounds what is actually painted.
     */
    private static int screenWidth = 240;
    private static int screenHeight = 320;

    /**
     * Loads only empty slots, so calling again retries after a failure; an IOException ends the
     * loop at the failing index, leaving that slot and later ones null.
     */
    static void loadImages()
    {
        try{
            for( int index = 0 ; index< images.length  ; index++ )
            {
                if ( images[index] == null )
                    images[index] = Image.createImage("/res/wmap/"+index+".png");
            }
        } catch( IOException ex) {
            System.out.println(" load word Map img err : "+ex);
        }

    }

    /**
     * Drops every reference so the images can be collected; loadImages refills them afterwards.
     */
    static void unloadImages()
    {
        for( int index = 0 ; index< images.length  ; index++ )
            images[index] = null;
        System.gc();
    }

    /**
     * Animation tables per type: frameMap[type][state] lists an action index per frame,
     * frameSeqs[type][action] holds groups of four values (image slot, signed 1-based rect number,
     * x offset, y offset), and frameRects[type] holds source rectangles {x, y, w, h}.
     */
    private static final short [][][] frameRects;
    private static final short [][][] frameSeqs;
    private static final byte [][][] frameMap;
    static short[] levelData = {28, 27, 40, 28, 1, 251, 761, 2, 0, 0, -1, 93, 46, 40, 41, 62, 40, 92, 3, 1, 3, 2, 23, 108, 40, 43, 12, 153, 716, 6, 2, 0, -1, 164, 15, 40, 36, 67, 42, 513, 4, 3, 3, 11, 104, 133, 40, 28, 2, 312, 345, 2, 4, 0, 12, 162, 76, 40, 46, 16, 351, 35, 6, 5, 1, 16, 199, 127, 40, 43, 69, 215, 164, 5, 6, 1, 17, 172, 198, 40, 36, 21, 119, 448, 4, 7, 1, 20, 66, 181, 40, 36, 33, 30, 303, 4, 8, 3, -1, 197, 243, 40, 28, 3, 223, 447, 2, 9, 0, 28, 103, 234, 40, 46, 51, 168, 470, 6, 10, 0, -1, 27, 217, 40, 43, 34, 391, 147, 5, 11, 1, 31};

    static
    {

        frameRects = (short [][][]) (short [][][])(
                new short[][][] {
                        new short [][]
                                {
                                        new short []{0, 0, 15, 15},
                                        new short []{15, 0, 15, 15}
                                }
                }
        );
        frameSeqs = (short [][][]) (short [][][])(
                new short[][][]{
                        new short[][]
                                {
                                        new short []{0, 1, -8, -15},
                                        new short []{0, 2, -8, -15}
                                }
                }
        );
        // States 0 and 1 stay on action 0 for all four frames; state 2 alternates actions 0 and 1,
        // switching between the two 15 by 15 source rectangles.
        frameMap = (new byte [][][]   {
                {
                        {0, 0, 0, 0}
                        ,
                        {0, 0, 0, 0}
                        ,
                        {0, 1, 0, 1}
                }
        });
    }

    /**
     * Draws each four-value group of the current action relative to the camera. Example: state 2,
     * frame 2 picks action 1, {0, 2, -8, -15}: image 0, rect {15, 0, 15, 15}, transform 0, placed
     * at x - cameraX - 8, y - cameraY - 15, so the sprite sits centred above the point. Any
     * exception is logged and drawing stops.
     */
    final void drawFrame(Graphics graphics)
    {
        try{
            byte actionIndex;
            short seq[];
            Image image;
            if(state != -1)
            {
                actionIndex = frameMap[type][state][frame];
                short[] current = frameSeqs[type][actionIndex];
                seq = current;

                for(int index = 0; index < seq.length >> 2; index++)
                {
                    byte transform = 0;
                    short flip = seq[(index << 2) + 1];
                    short rect[] = frameRects[type][Math.abs(flip) - 1];
                    image = images[seq[(index << 2)]];
                    short imageId = seq[(index << 2)];
                    short flipId = seq[(index << 2) + 1];
                    short i = imageId;
                    // The signs of the image slot and the rect number choose transform 0 to 3; the
                    // absolute rect number picks the rectangle.
                    if(i >= 0 && flipId >= 0)
                    {
                        transform = 0;
                    } else
                    if(i >= 0 && flipId < 0)
                    {
                        transform = 1;
                    } else
                    if(i < 0 && flipId >= 0)
                    {
                        transform = 2;
                    } else
                    {
                        transform = 3;
                    }
                    int translateX = x - cameraX + seq[(index << 2) + 2];
                    int translateY = this.y - cameraY + seq[(index << 2) + 3];

                    Renderer.drawRegion(graphics, rect[0], rect[1], rect[2], rect[3], translateX, translateY, transform, image, true);
                    // While over a location, a label is drawn in the bottom row of the view in a
                    // new random colour each call, so it flickers.
                    if(interacting)
                    {
                        graphics.setClip(0, 0, 128, 160);
                        graphics.setColor(Renderer.randomInRange(200, 255), Renderer.randomInRange(0, 50), Renderer.randomInRange(150, 250));
                        graphics.drawString("进入", 0, 141, 20);
                    }
                }

            }
        }
        catch(Exception e)

        {
            System.out.println("draw frame er : "+ e);
        }

    }
    /**
     * Fills the upper area with one colour and a 26-pixel strip at the bottom with another; the
     * clip limits both fills to the 128 by 160 view.
     */
    public static void drawBackground(Graphics graphics) {
        graphics.setClip(0, 0, 128, 160);
        graphics.setColor(0xccba84);
        graphics.fillRect( 0 , 0, screenWidth, screenHeight-26);
        graphics.setColor(0x0e3b27);
        graphics.fillRect(0, screenHeight-26, screenWidth, 26);

    }
    /**
     * Draws images[1] 5 pixels left of and 20 above the cursor point, anchored top-left (20 is TOP
     * | LEFT).
     */
    public final void drawArrow(Graphics graphics)
    {
        graphics.setClip(0, 0, 128, 160);
        // the arrow bobs by 2 pixels except on the frame the blink counter wraps to 0
        int dis = 0;
        // blinkPhase runs 0 to 10 and then wraps, so the offset applies on 10 of every 11 calls.
        dis = (GameCanvas.blinkPhase = GameCanvas.blinkPhase > 9 ? 0 : GameCanvas.blinkPhase + 1) != 0 ? 2 : 0;
        graphics.drawImage( images[1], this.x - 5  - cameraX, this.y -20 + dis - cameraY, 20);

    }
    /**
     * Draws the location image at its top-left, skipping types with no image slot. It then draws
     * the name from GameCanvas.texts[36][25 + textIndex], 35 pixels left of the box's horizontal
     * middle and 12 above its bottom.
     */
    final void drawDoor(Graphics SGraphics)
    {
        try{
            SGraphics.setClip(0, 0, 128, 160);
            int[] bounds = getBounds(true);
            // draw door
            int translateX = bounds[0] - cameraX;
            int translateY = bounds[1] - cameraY;
            if (type < images.length )
                SGraphics.drawImage(images[type], translateX, translateY, 0x14);

            // draw name
            SGraphics.setColor(0x4f3e20);
            String []texts = GameCanvas.texts[36];
            // The highlighted entry gets a random colour on each call, making its name flicker;
            // the others keep the fixed colour set above.
            if ( interacting && targetIndex == textIndex)
            {
                SGraphics.setColor(Renderer.randomInRange(200, 255), Renderer.randomInRange(0, 50), Renderer.randomInRange(150, 250));
                SGraphics.drawString(texts[25 + textIndex ], translateX + bounds[2]/2 -35 ,  translateY + bounds[3] -12 , 0x14);
            }else{
                SGraphics.drawString(texts[25 + textIndex ], translateX + bounds[2]/2 - 35  , translateY + bounds[3] -12, 0x14);
            }

        }catch(Exception e){
            System.out.println(" draw door er : "+ e+" byg : "+type);
        }

    }


    /**
     * Held keys are checked in a fixed order, so with several held the first match wins. Values 1,
     * 2, 4, 8, 64, 128, 256 and 512 map to directions 0 to 7; changeState turns these into up,
     * down, left, right, then the four diagonals. The choice only sets nextState, which is applied
     * when the current frame cycle ends.
     */
    protected final void onKeyPressed(int key)
    {
        if(active)
        {
            if(state == 0 || state == 1 || state == 2)
                if(GameCanvas.isKeyHeld(1))
                {
                    nextState = 1;
                    direction = 0;
                } else
                if(GameCanvas.isKeyHeld(2))
                {
                    nextState = 1;
                    direction = 1;
                } else
                if(GameCanvas.isKeyHeld(4))
                {
                    nextState = 1;
                    direction = 2;
                } else
                if(GameCanvas.isKeyHeld(8))
                {
                    nextState = 1;
                    direction = 3;
                } else
                if(GameCanvas.isKeyHeld(64))
                {
                    nextState = 1;
                    direction = 4;
                } else
                if(GameCanvas.isKeyHeld(128))
                {
                    nextState = 1;
                    direction = 5;
                } else
                if(GameCanvas.isKeyHeld(256))
                {
                    nextState = 1;
                    direction = 6;
                } else
                if(GameCanvas.isKeyHeld(512))
                {
                    nextState = 1;
                    direction = 7;
                } else
                if(state != 2)
                {
                    nextState = 0;
                    frame = lastFrameIndex();
                    dx = 0;
                    dy = 0;
                    moveTicks = 0;
                }
            switch(key)
            {
                // Confirm keys act only over a location; the index found is stored, a fade starts
                // and input stays off until reset.
                case 16: // '\020'
                case 4096:
                    if ( 2 == state ){
                        byte var = (byte)findHitIndex();
                        if ( var != -1)
                        {
                            pendingIndex = var;
                            ScreenEffects.startFade(1);
                            active = false;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Always reads type 0's row; each row in frameMap has four entries, so the result is 3.
     */
    private int lastFrameIndex() {
        return frameMap[0][state].length - 1;
    }

    /**
     * Advances one frame and applies nextState at the end of each cycle, so state changes land on
     * four-frame boundaries; the switch from idle to over a location is the exception and happens
     * at once.
     */
    protected final void update()
    {
        if(frame < lastFrameIndex())
        {
            frame++;
        } else
        {
            changeState(nextState);
        }
        switch(state)
        {

            case 1: // '\001'
                // Moves only if the next point stays within 0..240 horizontally, its box top stays
                // at 0 or more and its y at most 294; otherwise the cursor holds still while the
                // state stays 1.
                if(this.dx + this.x >= 0
                        && this.dy + this.y - boxHeight >= 0
                        && this.dx + this.x <= 240
                        && this.dy + this.y <= 294)
                {
                    x += this.dx;
                    y += this.dy;
                    int _x = 0;
                    int _y = 0;
                    // The camera target follows the cursor only along the axes of movement:
                    // vertical facings keep cameraX, horizontal ones keep cameraY, and diagonals
                    // update both.
                    switch(facing)
                    {
                        case 0: // '\0'
                        case 1: // '\001'
                            if(cameraY > 294)
                                _y = y - 147;
                            else
                                _y = y - 80;
                            _x = cameraX;
                            break;
                        case 2: // '\002'
                        case 3: // '\003'
                            _x = x - 64;
                            _y = cameraY;
                            break;
                        case 4: // '\004'
                        case 5: // '\005'
                        case 6: // '\006'
                        case 7: // '\007'
                            _x = x - 64;
                            _y = y - 80;
                            break;

                    }
                    if(_x < 0)
                    {
                        _x = 0;
                    } else
                    if(_x > 112)
                    {
                        _x = 112;
                    }
                    if(_y < 0)
                    {
                        _y = 0;
                    } else
                    if(_y > 134)
                    {
                        _y = 134;
                    }
                    // Eases toward the clamped target at 2 pixels per update and snaps once within
                    // 4; e.g. cameraX 100 heading for 112 goes 102, 104, 106, 108, then snaps to
                    // 112.
                    if(Math.abs(cameraX - _x) > 4)
                    {
                        if(cameraX > _x)
                            cameraX -= 2;
                        else
                        if(cameraX < _x)
                            cameraX += 2;
                    }else cameraX = (short)_x;
                    if(Math.abs(cameraY - _y) > 4)
                    {
                        if(cameraY > _y)
                            cameraY -= 2;
                        else
                        if(cameraY < _y)
                            cameraY += 2;
                    }else cameraY = (short)_y;
                }

                moveTicks++;
                break;
            case 0: // '\0'
            {
                // Over a location, switch to state 2 immediately and remember which entry was hit;
                // otherwise clear the highlight flag.
                if(findHitIndex()  != -1){
                    interacting = true;
                    changeState(2);
                    targetIndex = findHitIndex();
                }else{
                    interacting = false;
                }
                break;
            }
            case 2:// '\002'
                // Leaving the location makes the cycle end fall back to idle; otherwise
                // changeState keeps nextState at 2.
                if(findHitIndex() == -1 )
                {
                    nextState = 0;
                }


        }
    }

    /**
     * Applies nextState directly at cycle end, resets nextState to 0 and copies direction into
     * facing. It does not call changeState, so dx and dy keep their previous values.
     */
    protected final void advanceFrame()
    {
        try{
            if(frame < lastFrameIndex())
                frame++;
            else
            {
                state = nextState;
                nextState = 0;
                facing = direction;
                frame = 0;
            }
        }catch(Exception e)
        {
            System.out.println(" update collid cursor er : "+e);
        }

    }

    /**
     * Resets the frame and step and keeps state 2 as its own successor, so it lasts until update
     * or a key sets otherwise. For state 1 it derives the step from facing; e.g. facing 5 after 8
     * moving ticks gives v = 4, so dx = 4 and dy = -4.
     */
    private void changeState(int state)
    {
        this.state = state;
        if ( this.state == 2)
        {
            this.nextState = 2;
        }else{
            this.nextState = 0;
        }

        facing = direction;
        frame = 0;
        dy = 0;
        dx = 0;
        switch(state)
        {
            case 0: // '\0'
                break;
            case 1: // '\001'
                // The step starts at 2 and becomes 4 once moveTicks reaches 7.
                byte v = (byte)(moveTicks < 7 ? 2 : 4);
                switch(facing)
                {
                    case 0: // '\0'
                        dy = -v;
                        break;
                    case 1: // '\001'
                        dy = v;
                        break;
                    case 2: // '\002'
                        dx = -v;
                        break;
                    case 3: // '\003'
                        dx = v;
                        break;
                    case 4: // '\004'
                        dy = -v;
                        dx = -v;
                        break;
                    case 5: // '\005'
                        dy = -v;
                        dx = v;
                        break;
                    case 6: // '\006'
                        dy = v;
                        dx = -v;
                        break;
                    case 7: // '\007'
                        dy = v;
                        dx = v;
                        break;
                }
                break;
            case 2: // '\002'
                break;
        }
    }
    /**
     * Ignores its flag and fills the shared buffer with x, y, boxWidth and boxHeight.
     */
    private int[] getBounds(boolean flag)
    {
        boundsBuf[0] = this.x ;
        boundsBuf[1] = this.y ;
        boundsBuf[2] = this.boxWidth ;
        boundsBuf[3] = this.boxHeight ;
        return boundsBuf;
    }

    /**
     * Scans GameCanvas.chests in order and returns the first entry whose box overlaps this one, or
     * -1. On each axis it measures the span covering both boxes and reports overlap when that span
     * is shorter than the two sizes added. Example: cursor at 50, 60 with box 15 against entry
     * {40, 30, 40, 28}: x span 57 - 40 = 17 < 55 and y span 60 - 30 = 30 < 43, so it hits.
     */
    private int findHitIndex()
    {
        for(int index = 0; index < GameCanvas.chests.length ; index++)
        {
            int cur[] = GameCanvas.chests[index].getBounds(true);
            int x2=0;
            int x3;
            if(cur[0] < this.x)
            {
                x3 = cur[0];
                x2 = this.x + (this.boxWidth >> 1);
            } else
            {
                x3 = this.x - (this.boxWidth >> 1);
                x2 = cur[0] + cur[2];
            }
            int y2 = 0;
            int y3 = 0;
            if(cur[1] < this.y)
            {
                y3 = cur[1];
                y2 = this.y;
            } else
            {
                y3 = this.y - this.boxHeight;
                y2 = cur[1] + cur[3];
            }
            if((x2 - x3 < cur[2] + boxWidth && y2 - y3 < cur[3] + boxHeight) != false)
            {
                return index;
            }
        }
        return -1;
    }

}
