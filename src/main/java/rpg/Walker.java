/*
 * Drives one map actor: kind 0 (tileCol 0), which several methods treat specially, object sprites
 * that initAt maps onto tileCol 26..33, and NPC kinds. One of the init methods places the actor
 * and picks its box, facing and script. Each tick updateWalker calls advanceFrame, which plays the
 * current animation row and calls setStatus(nextState) when the row ends; outside game state 10,
 * an actor in status 3 then follows waypoints or chases, and the eye-area check runs. In game
 * states 10 and 11, advanceFrame also runs updateDemo, which steps through scriptTable rows via
 * nextDemoAction and isDemoDone. tileRow is the x position and offsetY the y position; speed holds
 * the y step and frameIndex the x step.
 */
package rpg;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Walker extends CartoonSprite{
	/**
	 * Status codes stored in direction; setStatus copies its argument there, and script rows reuse
	 * the same numbers.
	 */
	public static final byte STATE_NONE = 0;          //无
	public static final byte STATE_WANDER = 1;        //左右移动
	public static final byte STATE_FOLLOW = 2;        //跟随移动
	public static final byte STATE_PAUSE = 3;         //原地等待
	public static final byte STATE_RETURN = 4;        //返回初始化位置
	public static final byte STATE_SEARCH = 5;        //搜索目标
	public static final byte STATE_FLEE = 6;          //逃跑
	public static final byte STATE_GUARD = 7;         //警戒
	public static final byte STATE_SLEEP = 8;         //沉睡
	
	int spareValue;
	int spareCount;
	int idleTimer;
	/**
	 * When true, entering status 1 skips updateIdle.
	 */
	boolean demoMode;
	public boolean hasTrack;
	/**
	 * Skips drawing; set by script rows 101 and 102 and cleared by the init methods and by status
	 * rows.
	 */
	boolean hidden;
	int holdTimer;
	public int walkMode;
	/**
	 * -1 clears hasTrack, -2 selects random turning, and any other value is used by trackTarget as
	 * a row of SmeltScreen.shortTable holding x,y waypoint pairs. Losing sight of the player
	 * during a chase sets it to -1.
	 */
	public int trackId;
	/**
	 * Drawn at random by initFromSpawn; chaseOrTalk copies the touched actor's value into
	 * GameCanvas.partyCount.
	 */
	int speedLevel;
	int delay;
	int spawnGroup;
	
	/**
	 * Shared by every Walker; getPartImage indexes it for all kinds outside the 26..33 object
	 * range.
	 */
	static Image[] frameImages = new Image[27];
	/**
	 * These tables start null and are indexed by tileCol first, so they must be filled before a
	 * Walker of that kind animates or draws.
	 */
	static short[][] tileIds = null;
	static short[][][] frameTable = null;
	static byte[][][] frameFlags = null;
	/**
	 * Filled with entries 4..7 of the finishing cartoonTable row by several script finales.
	 */
	static short[] demoParams = null;
	
	/**
	 * Set when walkX or walkY finishes an axis; moveToward reads it to decide which axis to
	 * reopen.
	 */
	boolean axisReached;
	/**
	 * 1 walks both axes toward the target, 2 steps along x and 3 along y until the target
	 * coordinate is met; set by checkEnter and pickMoveMode.
	 */
	int chaseMode;
	FlashEffect effect = new FlashEffect();
	int targetX = 0;
	int targetY = 0;
	/**
	 * Index of the x entry of the current waypoint pair. Because it starts at 2, the pair at index
	 * 0 is first visited only after the track wraps.
	 */
	int trackPos = 2;
	/**
	 * 0 waiting at a reached waypoint, 1 walking to it, 2 chasing the player, -1 after losing
	 * sight of the player.
	 */
	int trackState;
	/**
	 * Waypoint last reached; a target that differs from it starts a new walk.
	 */
	int lastX;
	int lastY;
	/**
	 * Per-axis arrival flags for the current waypoint or chase leg.
	 */
	boolean reachedX;
	boolean reachedY;
	/**
	 * Names for trackState 0, 1 and 2; trackTarget compares the literal values.
	 */
	static final byte TRACK_IDLE = 0;
	static final byte TRACK_MOVING = 1;
	static final byte TRACK_CHASING = 2;
	/**
	 * Pause at a reached waypoint; updateIdle counts it down, and it must reach 0 before
	 * trackTarget moves on.
	 */
	int waitTicks;
	/**
	 * Lets checkEnter reset the axis flags only on the first sighting; restored when the player
	 * leaves the chase view.
	 */
	boolean canSpot = true;
	
	/**
	 * Starts invisible; an init method makes it visible.
	 */
	public Walker(){
		super();
		setVisible(false);
	}
    /**
     * Places an object sprite at (posX, posY) with the given type, loads its image into the shared
     * GameData.objectImages and derives its height from it.
     */
    void initAt(int posX, int posY, int type)  {
        setVisible(true);
        this.tileRow = posX;
        this.offsetY = posY;
        spriteId = type;
        stepDelay = 0;
        direction = 0;
        animTick = DIR_LEFT;
        // Only the eight listed types set tileCol; any other type leaves tileCol as it was.
        switch (spriteId) {
	        case 0:
	          tileCol = 26;
	          break;
	        case 36:
	          tileCol = 33;
	          break;
	        case 35:
	          tileCol = 32;
	          break;
	        case 33:
	          tileCol = 30;
	          break;
	        case 34:
	          tileCol = 31;
	          break;
	        case 9:
	          tileCol = 27;
	          break;
	        case 32:
	          tileCol = 29;
	          break;
	        case 10:
	          tileCol = 28;
            break;
    	}
        // Loaded on first use per type and kept in the shared array; the absolute value makes a
        // negative type share the image of its positive counterpart. A failed load is only
        // printed.
        try  {
          if (GameData.objectImages[Math.abs(spriteId)] == null)
        	  GameData.objectImages[Math.abs(spriteId)] =
        		  Image.createImage(GameData.getResource(6, String.valueOf(Math.abs(spriteId))));
        }catch (IOException e) {
        	System.out.println(" init buildobj er : " + e);
        }
        // Type 32 uses a fixed 55, types 34 and 36 use 0, and the rest take the image height,
        // which needs the load above to have succeeded.
        if (spriteId == 32) {
        	height = 55;
        }else if ((spriteId == 34) || (spriteId == 36)) {
        	height = 0;
        }else{
        	height = GameData.objectImages[Math.abs(spriteId)].getHeight();
        }
    }
    
    /**
     * Sets up a map NPC from a record laid out as [index 0 not read here, spriteId, tileCol, x, y,
     * facing, trackId, spawnGroup]; the facing goes to both the frameCount field and animTick.
     */
    void initFromData(short[] data)  {
        try{
        	spriteId = data[1];
        	tileCol = data[2];
        	tileRow = data[3];
        	offsetY = data[4];
        	frameCount = data[5];
        	animTick = data[5];
        	trackId = data[6];
        	spawnGroup = data[7];

        	if(trackId == -1)
        		hasTrack = false;
        	else
        		hasTrack = true;
        	
        	// Box sizes used by collidesWith. It subtracts height from offsetY, so the kinds with
        	// negative heights get their second edge below offsetY instead of above.
        	switch(spriteId){
	        	case 30:
	        		width = 8;
	        		height = -25;
	        		break;
	        	case 27:
	        		width = 8;
	        		height = -25;
	        		break;
	        	case 26:
	        		width = 8;
	        		height = -30;
	        		break;
	        	case 28:
	        	case 29:
	        		width = 8;
	        		height = -20;
	        		break;
	        	case -1:
	        		width = 8;
	        		height = 12;
	        		break;
	        	case 22:
	        		width = 8;
	        		height = -25;
	        		break;
        		default:
        		width = 12;
        		height = 12;
	        }
        	
        	setVisible(true);
            // Starts in status 1 with status 1 queued, so the first time the animation row ends,
            // setStatus(1) runs updateIdle.
            direction = Walker.STATE_WANDER;
            nextState = 1;
            // Marks the start point as the last waypoint reached, so trackTarget begins walking
            // only when the current pair differs from it.
            lastX = tileRow;
            lastY = offsetY;
            trackState = 0;
            stepDelay = 0;
            hidden = false;
            delay = 20;
            loadIcon(tileCol);
            GameData.loadKind(tileCol);

            // Sprite 31 starts a blink effect 40 pixels above its position; drawWalker paints it
            // with paintPulse for this sprite only.
            if (spriteId == 31) {
              effect.startBlink(tileRow, offsetY - 40, 3);
            }
            // Clears any script: scriptId becomes -1 and no row is loaded.
            setScript(-1);
          }catch (Exception e) {
        	  System.out.println(" init npc er : " + e);
          }
      }
    /**
     * Same record layout as initFromData without spawnGroup, but with a fixed 8x11 box, no head
     * image, a 35-tick hold for status 2 and a random speed level.
     */
    void initFromSpawn(short[] data)  {
        spriteId = data[1];
        tileCol = data[2];
        tileRow = data[3];
        offsetY = data[4];
        frameCount = data[5];
        animTick = data[5];
        trackId = data[6];

        if (trackId == -1)
          hasTrack = false;
        else {
          hasTrack = true;
        }
        width = 8;
        height = 11;
        setVisible(true);
        direction = 1;
        nextState = 1;
        lastX = tileRow;
        lastY = offsetY;
        trackState = 0;
        stepDelay = 0;
        hidden = false;
        holdTimer = 35;
        // If randomInt(0, 5) is uniform over 0..5, levels 1, 2 and 3 come up in a 1:2:3 ratio.
        byte[] speeds = new byte[6];
        speeds[0] = 1;
        speeds[1] = 2;
        speeds[2] = 2;
        speeds[3] = 3;
        speeds[4] = 3;
        speeds[5] = 3;
        speedLevel = speeds[GameData.randomInt(0, 5)];
        GameData.loadKind(tileCol);
        setScript(-1);
  }
    /**
     * Maps a kind to a head image index (unlisted kinds use 0) and loads "h" plus that index from
     * resource group 9 once. Failures are swallowed, leaving the slot null so a later call tries
     * again.
     */
    private void loadIcon(int iconKind)  {
        int i = 0;
        switch (iconKind) {
	        case 12:
	          i = 4;
	          break;
	        case 11:
	          i = 10;
	          break;
	        case 5:
	          i = 6;
	          break;
	        case 13:
	          i = 5;
	          break;
	        case 20:
	          i = 11;
	          break;
	        case 15:
	          i = 7;
	          break;
	        case 16:
	          i = 8;
	          break;
	        case 17:
	          i = 9;
	          break;
	        case 9:
	          i = 3;
        }
        try {
          if (GameData.headImages[i] == null)
            GameData.headImages[i] = Image.createImage(GameData.getResource(9, "h" + i));
        } catch (Exception e) {
        }
    }
    /**
     * Re-creates an actor from a saved record [index 0 not read here, tileCol, x, y, facing,
     * scriptId]. setScript loads and applies the first script row before loadIcon and loadKind
     * run.
     */
    void restoreState(short[] data)  {
        tileCol = data[1];
        tileRow = data[2];
        offsetY = data[3];
        frameCount = data[4];
        animTick = data[4];
        direction = 1;
        nextState = 1;
        stepDelay = 0;
        width = 8;
        height = 11;
        setVisible(true);
        hidden = false;
        setScript(data[5]);
        loadIcon(tileCol);
        GameData.loadKind(data[1]);
    }
    /**
     * Repositions an already loaded actor from [x, y, facing, scriptId] and restarts its script;
     * box, kind and visibility stay as they are.
     */
    void applyPose(short[] data)  {
        tileRow = data[0];
        offsetY = data[1];
        frameCount = data[2];
        animTick = data[2];
        direction = 1;
        nextState = 1;
        stepDelay = 0;
        hidden = false;
        setScript(data[3]);
       }
       
    /**
     * Reports 1 when the current facing animTick is DIR_UP (2), otherwise 0.
     */
    public int getMode()  {
        int i = 0;
        if (animTick == DIR_UP)
        	i = 1;
        else
        	i = 0;

        return i;
    }
  
    /**
     * Flag of animation row i at the current frame stepDelay for this kind.
     */
    short getPart(int i)  {
      return (short)frameFlags[tileCol][i][stepDelay];
    }
    
    short[] getFrameParts(int part)  {
        return frameTable[tileCol][part];
    }
    
    /**
     * Copies four consecutive tileIds of this kind starting at (|part| - 1) * 4, so part 3 or -3
     * yields entries 8..11; the second argument is ignored.
     */
    short[] getPartFrame(int part, int unused)  {
        int i = Math.abs(part) - 1;
        short[] frame = new short[4];
        for (int j = 0; j < frame.length; j++) {
        	frame[j] = tileIds[tileCol][(i << 2) + j];
        }
        return frame;
    }

    /**
     * Object kinds 26..33 draw the single image initAt loaded for their spriteId; other kinds take
     * the shared frame image at index.
     */
    Image getPartImage(int index)  {
      if ((tileCol >= 26) && (tileCol <= 33)) {
          return GameData.objectImages[spriteId];
        }

      return frameImages[index];
    }
    
    /**
     * Base animation row for a status: 0, 1, 2 and 6 share row 0, 3 and 4 use row 3, 7 uses row 6
     * and 8 uses row 9. frameCount() adds the facing index to it, and any other status gives -1.
     */
    int getFrameIndex(int status)  {
      switch (status) {
        case 0:
        case 1:
        case 2:
        case 6:
          return 0;
        case 3:
        case 4:
          return 3;
        case 7:
          return 6;
        case 8:
          return 9;
      }
      return -1;
    }

    /**
     * Picks the next idle behaviour when status 1 is entered and does nothing in game state 10;
     * calling setStatus with status 3 makes the actor step in its facing.
     */
    public void updateIdle()  {
        if (GameCanvas.gameState == 10) {
        	return;
        }
        // Kinds 1..4, 7, 8, 9 and 12 act only when they have a track. Track -2 turns at random,
        // and a positive track counts down the waypoint wait and then steps; tracks 0 and -1 stay
        // idle.
        switch (tileCol) {
        case 12:
        case 9:
        case 8:
        case 7:
        case 4:
        case 3:
        case 2:
        case 1:
	        if (hasTrack) {
	          if (trackId == -2){
	        	  pickRandomDir();
	          }
	          else if (trackId > 0) {
	            if (waitTicks > 0)
	            	waitTicks -= 1;
	            else {
	            	setStatus(STATE_PAUSE);
	            }
	          }
	        }
	        break;
        // For kind 10, chase state 2 keeps it stepping on tracks -2 and -1. On track -1 it turns
        // at random only after losing sight (-1); other tracks wait out waitTicks and then step.
        case 10:
          switch (trackId) {
	          case -2:
	            switch (trackState) {
		            case 2:
		              setStatus(STATE_PAUSE);
		              break;
		            default:
		              pickRandomDir();
		              break;
		          }
	            break;
	          case -1:
	            if (trackState == 2){
	            	setStatus(STATE_PAUSE);
	            }else if (trackState == -1)
	              pickRandomDir();
	            break;
	          default:
	            if (waitTicks > 0)
	              waitTicks -= 1;
	            else
	              setStatus(STATE_PAUSE);
	          }
	        break;
	        }
        }

    /**
     * Last frame index of the row picked by status and facing; a row of five frames gives 4.
     */
    public int frameCount()  {
        return frameFlags [tileCol][getFrameIndex(direction) + getFacingIndex()].length - 1;
    }

    /**
     * Steps stepDelay through the current row and, at its last frame, switches to nextState. For
     * kinds other than 0, status 2 is slowed by holdTimer, and holdTimer is reset when the row
     * ends.
     */
    void advanceFrame()  {
        try{
	        if (tileCol == 0) {
	        	if (stepDelay < frameCount())
	        		stepDelay++;
	        	else
	        		setStatus(nextState);
	        }else if (stepDelay < frameCount()) {
	        	// holdTimer is tested before it is decremented, so from 35 the first frame step
	        	// happens on the 37th call and then on every call until the row ends.
	        	if(direction == 2){
	        		if(holdTimer-- < 0)
	        			stepDelay++;
	        	}else{
	        		stepDelay++;
	        	}
	        }else{
	        	holdTimer = 35;
	        	setStatus(nextState);
	      }
	
	        // Script playback runs only in game states 10 and 11, after the frame step.
	        if ((GameCanvas.gameState == 10) || (GameCanvas.gameState == 11))
	          	updateDemo();
        }catch (Exception e) {
        	System.out.println(" frame update er : " + e + " type : " + tileCol + " frame:" + stepDelay + "  status :" + direction);
    }}

    /**
     * Cycles the current row, wrapping from the last frame back to 0 instead of changing status.
     */
    void loopFrame()  {
        if (stepDelay < frameCount())
        	stepDelay++;
        else
        	stepDelay = 0;
    }
    
    /**
     * Skipped while invisible. The frame step always runs; the status 3 movement and the eye-area
     * check run only outside game state 10.
     */
    void updateWalker()  {

        try {
        	if (!isVisible())
          	return;
	        advanceFrame();
	        if(GameCanvas.gameState != 10) {
	        // In status 3, tracks -1 and -2 chase or idle-walk through updateChase, and any other
	        // track follows waypoints.
	        switch (direction) {
	          case 3:
	            switch (trackId) {
	              case -2:
	              case -1:
	                updateChase();
	                break;
	              default:
	            	  trackTarget();
	                break;
	            }
	        }
	        checkEnter();
	      }
      }catch (Exception e) {
    	  System.out.println(" updateWalker  er : " + e);
      }
    }
  
  
    /**
     * Draws nothing while hidden; tileCol 19 gets a ground shadow under it first.
     */
    void drawWalker(Graphics graphics)  {
    if (hidden)
      return;
    if (tileCol != 0) {
    	if (tileCol == 19)
    		drawShadow(graphics, 8);
    	draw(graphics);
    	if (spriteId == 31) {
    		effect.paintPulse(graphics);
    	} else {
    		effect.paintBurst(graphics);
    	}
    } else if (GameCanvas.cooldown % 2 == 0) {
    	// the player sprite blinks on alternate ticks
    	draw(graphics);
    	effect.paintBurst(graphics);
    }

  }
    
    /**
     * Draws a black ellipse len wide and 6 high, centred on x with its top 4 pixels above offsetY,
     * in screen coordinates after the camera offset; the clip is first reset to the full 240x240
     * screen.
     */
    protected void drawShadow(Graphics graphics, int len)  {
        graphics.setClip(0, 0, 240, 240);
        graphics.setColor(0x000000);
        graphics.fillArc(this.tileRow - len / 2 - GameData.cameraX, this.offsetY - 4 - GameData.cameraY, len, 6, 0, 360);
  }
    
    /**
     * Switches the status and, for status 3 and 4, derives the step from the facing. In game state
     * 10 the scripted facing held in frameCount always replaces animTick; elsewhere only actors
     * with a nonzero trackId and kind 0 take it over.
     */
    public void setStatus(byte status)  {

    if (GameCanvas.gameState == 10)
      this.animTick = this.frameCount;
    else if ((this.trackId != 0) || (this.tileCol == 0)){
    	this.animTick = this.frameCount;
    }
    
    // nextState becomes 1, except for an actor already in status 7 during game state 10, which
    // ignores the new status and keeps looping 7.
    if (GameCanvas.gameState == 10) {
	    	if(this.direction == STATE_GUARD) {
	    		this.nextState = STATE_GUARD;
      }else {
    	  this.direction = status;
    	  this.nextState = STATE_WANDER;
      }
    }else {
    	this.direction = status;
    	this.nextState = STATE_WANDER;
    }

    // Status 3 starts at frame 2 when Enemy.turnFlag is nonzero; every other case starts at frame
    // 0.
    if (this.direction == 3) {   
      if (Enemy.turnFlag != 0)
    	  this.stepDelay = 2;
      else {
    	  this.stepDelay = 0;
      }
    }else{
    	this.stepDelay = 0;
    }
    
    this.frameIndex = 0;
    this.speed = 0;
    // Both steps are cleared first, so a step survives only for status 3 or 4 outside game state
    // 10, including when updateIdle itself calls setStatus(3).
    switch (this.direction) {
	    case  STATE_WANDER:
	      if (demoMode)
	    	  break;
		  updateIdle();
	      break;
	    case  STATE_PAUSE:
	    case  STATE_RETURN:
	    {
	    	if (GameCanvas.gameState == 10) {
	    		nextState = 3;
	    		break;
	    	}
	
	    	// Kind 0 steps 5 pixels; others step 4 plus randomInt(0, 3), e.g. 6 when it returns 2.
	    	// Facings 0 and 1 move along y (negative and positive), facings 2 and 3 along x.
	    	int j = GameData.randomInt(0, 3);
	    	int k = tileCol == 0 ? dirSteps[0] : dirSteps[1] + j;
	    	int m = tileCol == 0 ? dirSteps[0] : dirSteps[1] + j;
	    	switch (this.animTick) {
		    	case DIR_LEFT:
		    		this.speed = -m;
		    		break;
		    	case DIR_RIGHT:
		    		this.speed = m;
		    		break;
		    	case DIR_UP:
		    		this.frameIndex = -k;
		    		break;
		    	case DIR_DOWN:
		    		this.frameIndex = k;
	    	}
	    	break;
	    }
    }
  }
    
    /**
     * Only a visible kind-10 actor outside game state 10 checks its eye area, and a hit switches
     * it to chase state 2. canSpot limits the reset of the axis flags and chaseMode 1 to the first
     * sighting.
     */
    void checkEnter()  {
	      if ((GameCanvas.gameState != 10) && (getEnterState() == 0)) {
	        if (isInView(getEyeArea())) {
	          trackState = 2;
	          if (canSpot) {
	        	  canSpot = false;
	        	  reachedX = true;
	        	  reachedY = true;
	        	  axisReached = true;
	        	  chaseMode = 1;
	          }
	        }
	      }
    }
    
    /**
     * Reads the target pair at trackPos, walks one step per axis per call, waits a random pause
     * and then moves to the next pair; in chase state it pursues the player instead. The step
     * counter only labels the failure message.
     */
    private void trackTarget()  {
        int step = 0;

        try {
            targetX = SmeltScreen.shortTable[trackId][trackPos];
          	targetY = SmeltScreen.shortTable[trackId][(trackPos + 1)];
          	step = 1;
            // A target different from the last reached one starts a walk, unless the actor is
            // chasing.
            if (((lastX != targetX) || (lastY != targetY)) && (trackState != 2)){
            	trackState = 1;
            }
            step = 2;
            if (trackState == 1) {
              walkX(targetX);
              walkY(targetY);

              // Both axes must report reached before the waypoint counts; the flags are then
              // cleared for the next leg.
              if (reachedX && reachedY) {
            	  trackState = 0;
            	  reachedX = false;
            	  reachedY = false;
            	  waitTicks = randomWait();
              }
            }
            step = 3;
            if (trackState == 0) {
            	lastX = targetX;
            	lastY = targetY;

              // Once the wait is over, trackPos moves by one pair and wraps to 0 at the end: with
              // 8 entries it visits 2, 4, 6 and then 0. Until then the target equals the last
              // point, so no walk starts.
              if (waitTicks <= 0){
            	  if (trackPos < SmeltScreen.shortTable[trackId].length -2)
            		  trackPos += 2;
            	  else
            		  trackPos = 0;
              }
            }
            step = 4;
            if (trackState == 2) {
              chaseOrTalk(GameCanvas.player.tileRow, GameCanvas.player.offsetY);
              step = 5;
              // When the player leaves the 240x240 chase view, the actor drops to track -1, which
              // sends later updates to updateChase, and it can be spotted again.
              if (!isInView(getEyeArea())) {
                trackId = -1;
            	trackState = -1;
            	reachedX = false;
            	reachedY = false;
            	canSpot = true;
            }
          }
        }catch (Exception e) {
        	System.out.println(" trackUpdate  er : " + e + "  bug :" + step);
      }
    }
    
    /**
     * When the player overlaps this actor (not in status 2) and GameCanvas.hitActor finds a group
     * 1 actor there, that actor's speedLevel, index and spriteId go to GameCanvas, this actor is
     * reset and hidden, and screen 5 opens. If hitActor finds none, nothing moves this tick.
     */
    void chaseOrTalk(int destX, int destY)  {
        int actorIndex = -1;
	        if (GameCanvas.player.collidesWith(getBounds(true)) && (direction != 2)){
	          if ((actorIndex = GameCanvas.hitActor(getBounds(true), 1)) != -1) {
			        	GameCanvas.partyCount = GameCanvas.actorGroups[1][actorIndex].speedLevel;
			        	GameCanvas.selectedIndex = actorIndex;
			        	GameCanvas.stageIndex2 = GameCanvas.actorGroups[1][actorIndex].spriteId;
			        	setStatus(Walker.STATE_WANDER);
			        	setVisible(false);
			        	GameCanvas.player.setStatus(Walker.STATE_WANDER);
			            GameCanvas.setScreen2(5);
	          }
        }else
        	moveToward(destX, destY);
  	}
    
    
    /**
     * In mode 1, while GameData.collides reports true for its own box, the actor walks both axes
     * toward the target; once collides reports false, it picks a single-axis mode from its facing.
     */
    void moveToward(int destX, int destY)  {
      if (GameData.collides(getBounds(true))) {
        if (chaseMode == 1) {
          if (axisReached) {
        	axisReached = false;
            // After an axis finishes, the axis with the larger gap is reopened: with a gap of 30
            // on x and 10 on y and y reached, x is walked again; otherwise, if x is reached, y is.
            if ((Math.abs(this.tileRow - destX) >= Math.abs(this.offsetY - destY)) && reachedY) {
            	reachedX = false;
            }else if (reachedX) {
            	reachedY = false;
            }
          }
          if (!reachedX){ walkX(destX);}
          if (!reachedY){ walkY(destY); }
        }
      }else{
    	  chaseMode = pickMoveMode();
      }

      // Mode 2 steps along x until the next position would come within 2 of destX, then snaps onto
      // destX and picks a mode again. For example, at x 42 with frameIndex -4 the next x would be
      // 38, below 42, so x snaps to 40. Mode 3 does the same on y using speed.
      if (chaseMode == 2) {
    	   if (tileRow >= destX) {
        	if ((tileRow + frameIndex >= destX + 2) && (tileRow + frameIndex >= destX - 2))
        	 statusFun(2);
            else {
          	   tileRow = destX;
          	   chaseMode = pickMoveMode();
            }
          }else if ((tileRow + frameIndex <= destX + 2) && (tileRow + frameIndex <= destX - 2))
    	    statusFun(3);
          else {
        	tileRow = destX;
        	chaseMode = pickMoveMode();
          }

      }else if (chaseMode == 3) {
    	  if (offsetY >= destY) {
    		  if ((offsetY + speed >= destY + 2) && (offsetY + speed >= destY - 2))
    		  statusFun(0);
    		  else {
    			  offsetY = destY;
    			  chaseMode = pickMoveMode();
    		  }
    	  }else{
    		  if ((offsetY + speed <= destY + 2) && (offsetY + speed <= destY - 2))
    			  statusFun(1);
    			  else {
    				  offsetY = destY;
    				  chaseMode = pickMoveMode();
    			  }
       		}
    	  }
      }
  
    /**
     * Returns 1 when GameData.collides reports true for its own box; otherwise 2 for facings 0 and
     * 1, 3 for facings 2 and 3, and -1 for any other facing.
     */
    int pickMoveMode()  {
    	  if(GameData.collides(getBounds(true)))
    		  return 1;
	      if ((animTick == 0) || (animTick == 1))
	        	return 2;

	      if ((animTick == 2) || (animTick == 3))
	    	return 3;

          return -1;
    	}
    
    /**
     * Turns to dir, sets a 4-pixel step on its axis and takes it via advance() only when
     * isBlocked() reports true. Otherwise it falls back to status 1, which may start a new idle
     * action.
     */
    void statusFun(int dir)  {
        speed = 0;
        frameIndex = 0;
        animTick = dir;
        frameCount = dir;
        switch (dir) {
	        case DIR_LEFT:
	          speed = -dirSteps[1];
	          break;
	        case DIR_RIGHT:
	          speed = dirSteps[1];
	          break;
	        case DIR_UP:
	          frameIndex = -dirSteps[1];
	          break;
	        case DIR_DOWN:
	          frameIndex = dirSteps[1];
	        }
        if (isBlocked()){
        	advance();
        }else
        	setStatus((byte)1);
    }

    /**
     * Takes one step toward destX, with statusFun(3) for +x and statusFun(2) for -x. An overshoot
     * snaps onto destX, and reaching destX or already being on it sets reachedX and axisReached.
     */
    private void walkX(int destX)  {
        if (tileRow < destX) {
        	statusFun(3);
        	if (tileRow >= destX) {
        		tileRow = destX;
        		reachedX = true;
        		axisReached = true;
        	}
        }else if (tileRow > destX) {
        	statusFun(2);
        	if (tileRow <= destX) {
        		tileRow = destX;
        		reachedX = true;
        		axisReached = true;
        	}
        }else{
        	tileRow = destX;
        	reachedX = true;
        	axisReached = true;
        }
    }

    /**
     * Same as walkX on y, with facing 1 for +y and facing 0 for -y.
     */
    private void walkY(int destY)  {
        if (offsetY < destY) {
        	statusFun(1);   
        	if (offsetY >= destY) {
        		offsetY = destY;
        		reachedY = true;
        		axisReached = true;
        	}
        }else if (offsetY > destY) {
        	statusFun(0);
        	if (offsetY <= destY) {
        		offsetY = destY;
        		reachedY = true;
        		axisReached = true;
        	}
        }else{
        	offsetY = destY;
        	reachedY = true;
        	axisReached = true;
        }
    }
    /**
     * Pause length of randomInt(10, 30) ticks; values in that range survive the byte cast
     * unchanged.
     */
    int randomWait()  {
    	return (byte)GameData.randomInt(10, 30);
    }
    /**
     * True for any nonzero trackId, including -1 and -2.
     */
    public boolean hasTargetId()  {
    	return trackId != 0;
    }
    /**
     * Reused buffer: every getEyeArea call overwrites and returns this same array.
     */
    int[] eyeArea = new int[4];
    /**
     * [0] and [1] size the facing view (64 by 48, turned to 48 by 64 for facings 2 and 3); [2] and
     * [3] size the 240x240 chase view.
     */
    static final short[] viewSize = { 64, 48, 240, 240 };

    /**
     * Returns [x, y, width, height] of the watched area: a 240x240 square centred on the actor
     * while chasing, otherwise a box in the facing direction. Facings outside 0..3 return null,
     * which isInView treats as not seen.
     */
    public int[] getEyeArea()  {
    if (trackState == 2) {
      this.eyeArea[0] = (tileRow - (viewSize[2] >> 1));
      this.eyeArea[1] = (offsetY - (viewSize[3] >> 1));
      this.eyeArea[2] = viewSize[2];
      this.eyeArea[3] = viewSize[3];
    } else {
      // At (100, 80), facing 0 gives 68,8 at 64x48 (above), facing 1 gives 68,56 (around it),
      // facing 3 gives 100,32 at 48x64 (to the +x side) and facing 2 gives 52,32 at 48x64.
      switch (animTick) {
        case 0:
          this.eyeArea[0] = (tileRow - (viewSize[0] >> 1));
          this.eyeArea[1] = (offsetY - viewSize[1] - (viewSize[1] >> 1));
          this.eyeArea[2] = viewSize[0];
          this.eyeArea[3] = viewSize[1];
          break;
        case 1:
          this.eyeArea[0] = (tileRow - (viewSize[0] >> 1));
          this.eyeArea[1] = (offsetY - (viewSize[1] >> 1));
          this.eyeArea[2] = viewSize[0];
          this.eyeArea[3] = viewSize[1];
          break;
        case 3:
          this.eyeArea[0] = tileRow;
          this.eyeArea[1] = (offsetY - viewSize[0] + (viewSize[0] >> 2));
          this.eyeArea[2] = viewSize[1];
          this.eyeArea[3] = viewSize[0];
          break;
        case 2:
          this.eyeArea[0] = (tileRow - viewSize[1]);
          this.eyeArea[1] = (offsetY - viewSize[0] + (viewSize[0] >> 2));
          this.eyeArea[2] = viewSize[1];
          this.eyeArea[3] = viewSize[0];
          break;
        default:
          return null;
        }
      }
    return eyeArea;
    }
    
    /**
     * True when a 24x32 box at the position shifted by (offsetX, offsetY) lies within 0..240 on
     * both axes, in map coordinates without the camera. For example, x 220 with offset 4 fails
     * because 224 + 24 = 248.
     */
    public boolean fitsInScreen(int offsetX, int offsetY)  {
    if ((tileRow + offsetX >= 0) && (this.offsetY + offsetY >= 0) && (tileRow + offsetX + 24 <= 240) && (this.offsetY + offsetY + 32 <= 240)){
    	return true;
    }
    return false;
    }
    
    /**
     * True only when GameData.collides reports true for its own box and the player does not
     * overlap it; statusFun and updateChase advance only in that case.
     */
    public boolean isBlocked()  {
    	if(GameData.collides(getBounds(true))){
    		if(!GameCanvas.player.collidesWith(getBounds(true)))
    			return true;
    	}
    	return false;
    }
    /**
     * Box overlap against [x, y, w, h]. The actor spans tileRow ± width/2 on x and offsetY -
     * height to offsetY on y, and the span from the leftmost start to the other box's far end must
     * be shorter than both sizes added. Example: width 8 at x 100 (96..104) and a box at 90 of
     * width 4 give a span of 14, not below 12, so there is no hit.
     */
    boolean collidesWith(int[] box)  {
        int i;
        int j;
        if (box[0] < tileRow - (width >> 1)) {
          i = box[0];
          j = tileRow + (width >> 1);
        } else {
          i = tileRow - (width >> 1);
          j = box[0] + box[2];
        }
        int k;
        int m;
        if (box[1] < this.offsetY - height) {
          k = box[1];
          m = this.offsetY;
        } else {
          k = this.offsetY - height;
          m = box[1] + box[3];
        }
        if ((j - i < box[2] + width) && (m - k < box[3] + height))
          return true;
        return false;
    }
    
    /**
     * Strict circle test on squared distance: a point 3 across and 4 down with radius 5 gives 25,
     * which is not below 25, so the result is false.
     */
    boolean inRadius(int pointX, int pointY, int radius)  {
    	int i = pointX - tileRow;
    	int j = pointY - offsetY;
    	int k = radius;
    	if (i * i + j * j < k * k)
    		return true;
    	return false;
    }

    /**
     * Negates the value for scripted facing 0, and signedY negates it for facing 2; isDemoDone
     * uses them to turn the 4-pixel script step into a signed one.
     */
    int signedX(int value)  {
        return frameCount == 0 ? -value : value;
    }    
    int signedY(int value)  {
        return frameCount == 2 ? -value : value;
    }
    
    /**
     * Facing codes; as setStatus and statusFun apply them, 0 and 1 move along y (negative and
     * positive) and 2 and 3 along x.
     */
    public static final byte DIR_LEFT = 0;
    public static final byte DIR_RIGHT = 1;
    public static final byte DIR_UP = 2;
    public static final byte DIR_DOWN = 3;
    /**
     * [0] is the kind-0 step and [1] the NPC base step in setStatus, [1] is also the statusFun
     * step, and [3] is the probe step in pickRandomDir.
     */
    static final byte[] dirSteps = { 5, 4, 7, 2 };
    
    static short[][] mapTiles;
    static short[][] cartoonTable;
    static short[][][] scriptTable;
    /**
     * Script cursor: scriptId is the scriptTable entry (-1 for none), scriptPos the current row
     * and scriptLine that row; elapsed and waitLimit time the rows that wait.
     */
    short scriptId = -1;
    short scriptPos = -1;
    short[] scriptLine;
    short elapsed;
    short waitLimit;
    
/**
 * Shared by all walkers: camX and camY are the eased camera focus and the camTarget fields its
 * goal, moved only by kind 0's moveCamera while camFollow is on.
 */
private static int camY;
private static int camX;
private static int camTargetY;
private static int camTargetX;
private static int camDir;
static boolean camFollow;
    /**
     * Parameters come y first, then x.
     */
    static void setCameraPos(int posY, int posX)  {
    camY = posY;
    camX = posX;
  }

static void setCameraFollow(boolean follow)  {
    camFollow = follow;
  }

/**
 * Also y first; dir picks which focus axis moveCamera eases.
 */
static void setCameraTarget(int targetY, int targetX, int dir)  {
    camTargetY = targetY;
    camTargetX = targetX;
    camDir = dir;
  }

  /**
   * Runs only for kind 0 while camFollow is on. It moves the focus 8 pixels per call toward its
   * target (dir 0 lowers camX, 1 raises it, 2 and 3 do the same for camY) and sets it onto the
   * target once it is no longer on the far side. It then eases GameData.cameraX and cameraY toward
   * goals built from the focus.
   */
  void moveCamera(int dir)  {
    if ((camFollow) && (this.tileCol == 0)) {
      int i = 4;
      int j = GameData.mapWidth;
      int k = GameData.mapHeight;
      int m = 8;
      switch (dir) {
      case 0:
        if (camX > camTargetX) {
          camX -= m;
        } else camX = camTargetX;
        break;
      case 1:
        if (camX < camTargetX) {
          camX += m;
        } else camX = camTargetX;
        break;
      case 2:
        if (camY > camTargetY)
          camY -= m;
        else
          camY = camTargetY;
        break;
      case 3:
        if (camY < camTargetY)
          camY += m;
        else
          camY = camTargetY;
      }

      int n = 0;
      int i1 = 0;
      switch (dir)  {
        case 0:
        case 1:
          n = camX - 120;
          i1 = GameData.cameraX;
          break;
        case 2:
        case 3:
          i1 = camY - 120;
          n = GameData.cameraY;
      }
      // Goals are clamped so a 240-pixel view stays inside the map: with mapWidth 480, a goal of
      // 380 becomes 240, and a negative goal becomes 0.
      if (i1 < 0)
        i1 = 0;
      else if (i1 > j - 240)
        i1 = j - 240;
      if (n < 0)
        n = 0;
      else if (n > k - 240) {
        n = k - 240;
      }
      // The camera moves 4 pixels per call while it is more than 8 away, then jumps onto the goal:
      // from 100 toward 240 it goes 104, 108, ..., 232 and then 240.
      if (Math.abs(GameData.cameraX - i1) > 8) {
        if (GameData.cameraX > i1) {
          GameData.cameraX -= i;
        }
        else if (GameData.cameraX < i1) {
          GameData.cameraX += i;
        }
      } else {
        GameData.cameraX = (short)i1;
      }
      if (Math.abs(GameData.cameraY - n) > 8) {
        if (GameData.cameraY > n) {
          GameData.cameraY -= i;
        }
        else if (GameData.cameraY < n) {
          GameData.cameraY += i;
        }
      } else {
        GameData.cameraY = (short)n;
      }
    }
  }
  
  /**
   * Codes in scriptLine[0] from 100 up; nextDemoAction and isDemoDone switch on the literal
   * values. Codes 1, 3, 7 and 8 are status rows, and codes of 0 or below are dialog rows.
   */
  static final byte ACTION_SAY = 100;
  static final byte ACTION_WAIT = 101;
  static final byte ACTION_WALK_TO = 102;
  static final byte ACTION_FACE = 104;
  static final byte ACTION_EFFECT = 105;
  static final byte ACTION_SOUND = 106;
  static final byte ACTION_SHAKE = 107;
  static final byte ACTION_CAMERA = 108;
  static final byte ACTION_MUSIC = 109;
  static final byte FLAG_OFF = 0;
  static final byte FLAG_ON = 1;
  /**
   * For move rows, moveDir 0 tests the threshold on tileRow and any other value tests it on
   * offsetY. reverseMove is set by code 3 rows whose fifth entry is -1 and negates the step.
   */
  byte moveDir;
  short moveThreshold = 0;
  boolean reverseMove;
  
  /**
   * Runs one script tick unless the fade state is 1 or 3 or no script is set: when the current row
   * is done it loads the next one, then eases the camera and advances the wait timer.
   */
  void updateDemo()  {
        if ((GameCanvas.fadeState != 1) && (GameCanvas.fadeState != 3) && (this.scriptId != -1))  {
          int step = 0;
          try
          {
            if (isDemoDone()) {
              step = 1;
              nextDemoAction();
            }
            step = 2;
            updateCamera(this.scriptId, this.scriptPos);

            // elapsed counts up from 1 while a timed row runs, and both fields reset to 0 once it
            // reaches waitLimit, which isDemoDone also reads as done. A row with waitLimit 3
            // loaded during this call is bumped to 2 here and is done two calls later.
            if (this.elapsed != 0 && this.elapsed++ >= this.waitLimit) {
              this.waitLimit = 0;
              this.elapsed = 0;
            }
          } catch (Exception e) {
              System.out.println(" updte demo er : " + e + " bug :" + step);
          }
        }
    }
  
  /**
   * Tells whether the current row has finished. For move rows it also takes the step, so it must
   * run once per tick; failures are printed and count as not done.
   */
  boolean isDemoDone()  {
    try
    {
      switch (this.scriptLine[0]) {
      case 3:
      case 102:
      {
        if (this.scriptLine[0] == 102)
          this.direction = Walker.STATE_PAUSE;
        else
          this.direction = (byte)this.scriptLine[0];
        // Move rows (codes 3 and 102, both run in status 3) step 4 pixels along the scripted
        // facing plus an extra value from scriptLine[4], which is ignored when it is 0 or -1.
        short s = 0;
        if ((this.scriptLine[4] != 0) && (this.scriptLine[4] != -1))
          s = this.scriptLine[4];
        switch (this.frameCount) {
        case 0:
        case 1:
          this.frameIndex = 0;
          // The y step is signedX(4) + s. Facing 0 with s = 2 gives -4 + 2 = -2, so the extra
          // value slows upward movement, and reversing turns it into +2.
          if (this.reverseMove)
            this.speed = (-(signedX(4) + s));
          else
            this.speed = (signedX(4) + s);
          break;
        case 2:
        case 3:
        	if (this.reverseMove)
        		this.frameIndex = (-(signedY(4) + s));
        	else
        		this.frameIndex = (signedY(4) + s);
        	this.speed = 0;
        	break;
        }

        // Code 102 hides the actor while it overlaps the player but keeps moving it. For code 3,
        // kind 0 always moves, and any other actor that overlaps the player is made invisible
        // instead of moving.
        if (this.scriptLine[0] == 102) {
          if (GameCanvas.player.collidesWith(getBounds(true))) {
        	  this.hidden = true;
          }else{
        	  this.hidden = false;
          }
          advance();
        }
        else if ((this.tileCol == 0) || (this.scriptLine[0] == 101)) {
          advance();
        }
        else
        {
          if (GameCanvas.player.collidesWith(getBounds(true))) {
            setVisible(false);
          }
          else {
            advance();
          }
        }

        // The row ends once the moved coordinate reaches moveThreshold in the direction of travel:
        // with moveDir 0, facing 3 and threshold 120, it ends when tileRow is 120 or more. With
        // reverseMove the facing checks swap, because the step is negated.
        if (this.moveDir == 0) {
        	if (this.reverseMove) {
        		if (((this.tileRow >= this.moveThreshold) && (this.frameCount == 2)) || ((this.tileRow <= this.moveThreshold) && (this.frameCount == 3)))
        			return true;
        		return false;
        	}
        	if (((this.tileRow >= this.moveThreshold) && (this.frameCount == 3)) || ((this.tileRow <= this.moveThreshold) && (this.frameCount == 2)))
        		return true;
        	return false;
        }
        if (this.reverseMove) {
        	if (((this.offsetY >= this.moveThreshold) && (this.frameCount == 0)) || ((this.offsetY <= this.moveThreshold) && (this.frameCount == 1)))
        		return true;
        	return false;
        }
        if (((this.offsetY >= this.moveThreshold) && (this.frameCount == 1)) || ((this.offsetY <= this.moveThreshold) && (this.frameCount == 0)))
        	return true;
        return false;
      }
      case 7:
      case 8:
      case 100:
      case 101:
      case 105:
      case 107:
      case 109:
        // Timed rows end once elapsed has reached waitLimit.
        if (this.elapsed >= this.waitLimit) {
          return true;
        }
        return false;
      case 104:
        if (this.elapsed >= this.waitLimit) {
          return true;
        }
        return false;
      // Ending a code 106 row clears the overlay it set; ending a code 108 row turns camera follow
      // off.
      case 106:
        if (this.elapsed >= this.waitLimit) {
          GameCanvas.overlayId = 0;
          return true;
        }
        return false;
      case 108:
        if (this.elapsed >= this.waitLimit) {
          setCameraFollow(false);
          return true;
        }
        return false;
      // Dialog rows (negative codes) end at once; status rows such as code 1 end when the
      // animation reaches its last frame.
      default:
        if (this.scriptLine[0] < 0) {
          return true;
        }
        if (this.stepDelay < frameCount())
          return false;
        break;
      }
      return true;
    }
    catch (Exception e) {
      System.out.println(" demo update0000 : " + e + "  type :" + this.tileCol + "  frame:" + this.stepDelay);
      return false;
    }
  }
  
  
  /**
   * Both arguments are ignored; the camera always eases along the axis stored by the last code 108
   * row.
   */
  void updateCamera(int script, int pos)  {
    moveCamera(camDir);
  }

  /**
   * Resets the cursor to -1 and, when the new id is not -1, loads row 0 at once.
   */
  void setScript(int script)  {
    this.scriptId = (short)script;
    this.scriptPos = -1;
    if (this.scriptId != -1)
      nextDemoAction();
  }

  /**
   * Moves the cursor one row on. One step past the last row it runs the finale for the static
   * cartoonIndex; later calls return without effect. Otherwise it loads the row and applies its
   * code, and the step counter only labels the failure message.
   */
  void nextDemoAction()  {
      int step = 0;
      try
      {
        this.scriptPos = (short)(this.scriptPos + 1);
        if (this.scriptPos > scriptTable[this.scriptId].length) {
          return;
        }
        step = 1;

        //final act
        if (this.scriptPos >= scriptTable[this.scriptId].length) {
          // Finale: clears the dialog and the party and target selections, then reads
          // cartoonTable[cartoonIndex][4]. A positive value runs the case for cartoonIndex;
          // otherwise the cartoon numbered by its absolute value is entered.
          GameCanvas.clearDialog();
          GameCanvas.partyCount = -1;
          Enemy.targetIndex = -1;

          GameData.cartoonId = cartoonTable[cartoonIndex][4];
          System.out.println(" cartoonIndex :" + cartoonIndex);
          if (GameData.cartoonId > 0)  {
            step = 10;
            switch (cartoonIndex) {
            // Several cases share one pattern: a partyCount (3 here, 1 elsewhere), a stageIndex2
            // and pending Phase action, the player reset to status 1, and Phase transition 9
            // started from progress 0.
            case 2:
              // Rebuilds hero 2 with fixed stats, keeping its level2 and skillLevel, then applies
              // its level-up and assigns slot 2.
              GameCanvas.heroes[2].init(2, GameCanvas.heroes[2].level2, 15, 247, 100, 100, 12, 12, 5, 15, 0, 150, 150, 2, 0, 100, 90, GameCanvas.heroes[2].skillLevel, 25);

              GameCanvas.heroes[2].applyLevelUp();
              GameCanvas.assignSlot(2);
              GameCanvas.partyCount = 3;
              GameCanvas.stageIndex2 = 0;
              Phase.setPendingAction(3);
              GameCanvas.player.setStatus(Walker.STATE_WANDER);
              Phase.transitionProgress = 0;
              Phase.transitionType = 9;
              break;
            case 4:
            {
              // Uses the first free weapon slot, if there is one, for five useSlot calls. The
              // arraycopy below needs the cartoonTable row to hold at least eight entries.
              int slot = findFreeSlot();
              if (slot != -1)
              {
                for (int n = 0; n < 5; n++) {
                  Enemy.useSlot(GameCanvas.effects2, Enemy.weaponSlots, GameCanvas.effects2[slot].extra, 0, 0);
                }
              }

              Enemy.addItem(GameData.itemTable[117]);
              demoParams = new short[4];
              System.arraycopy(cartoonTable[cartoonIndex], 4, demoParams, 0, demoParams.length);
              GameCanvas.hud.startFade(1);
              break;
            }
            case 5:
              GameCanvas.partyCount = 1;
              GameCanvas.stageIndex2 = 27;
              Phase.setPendingAction(6);
              GameCanvas.player.setStatus(Walker.STATE_WANDER);
              Phase.transitionProgress = 0;
              Phase.transitionType = 9;
              Enemy.useSlot(GameCanvas.effects2, Enemy.weaponSlots, GameCanvas.effects2[10].extra, 0, 0);
              break;
            case 23:
              GameCanvas.heroes[2].setVisible(false);
              Monster.spawnCount -= 1;
              demoParams = new short[4];
              System.arraycopy(cartoonTable[cartoonIndex], 4, demoParams, 0, demoParams.length);
              GameCanvas.hud.startFade(1);
              break;
            case 36:
              GameCanvas.gameState = 0;
              GameCanvas.screenId = 4;
              break;
            case 34:
              GameCanvas.partyCount = 1;
              GameCanvas.stageIndex2 = 33;
              Phase.setPendingAction(38);
              GameCanvas.player.setStatus(Walker.STATE_WANDER);
              Phase.transitionProgress = 0;
              Phase.transitionType = 9;
              System.out.println("enter fight cartoonIndex : " + cartoonIndex);
              break;
            case 33:
              Phase.transitionProgress = 0;
              Phase.transitionType = 13;
              break;
            case 21:
              GameCanvas.partyCount = 1;
              GameCanvas.stageIndex2 = 34;
              GameCanvas.player.setStatus(Walker.STATE_WANDER);
              Phase.transitionProgress = 0;
              Phase.transitionType = 9;
              break;
            case 29:
              GameCanvas.partyCount = 1;
              GameCanvas.stageIndex2 = 30;
              Phase.setPendingAction(30);
              GameCanvas.player.setStatus(Walker.STATE_WANDER);
              Phase.transitionProgress = 0;
              Phase.transitionType = 9;
              break;

            case 9:
              GameCanvas.partyCount = 1;
              GameCanvas.stageIndex2 = 31;
              Phase.setPendingAction(10);
              GameCanvas.player.setStatus(Walker.STATE_WANDER);
              Phase.transitionProgress = 0;
              Phase.transitionType = 9;
              break;
            case 32:
              GameCanvas.partyCount = 1;
              GameCanvas.stageIndex2 = 32;
              Phase.setPendingAction(33);
              GameCanvas.player.setStatus(Walker.STATE_WANDER);
              Phase.transitionProgress = 0;
              Phase.transitionType = 9;
              break;
            case 26:
              GameCanvas.partyCount = 1;
              GameCanvas.stageIndex2 = 29;
              Phase.setPendingAction(27);
              GameCanvas.player.setStatus(Walker.STATE_WANDER);
              Phase.transitionProgress = 0;
              Phase.transitionType = 9;
              break;
            case 25:
              Enemy.useSlot(GameCanvas.effects2, Enemy.weaponSlots, GameCanvas.effects2[9].extra, 0, 0);
              GameCanvas.heroes[2].setVisible(true);
              Monster.spawnCount += 1;
              demoParams = new short[4];
              System.arraycopy(cartoonTable[cartoonIndex], 4, demoParams, 0, demoParams.length);
              GameCanvas.hud.startFade(1);
              break;
            case 18:
              GameCanvas.partyCount = 1;
              GameCanvas.stageIndex2 = 28;
              Phase.setPendingAction(19);
              GameCanvas.player.setStatus(Walker.STATE_WANDER);
              Phase.transitionProgress = 0;
              Phase.transitionType = 9;
              break;
            // Any other index copies entries 4..7 of its row into demoParams and starts a fade;
            // index 10 first rebuilds hero 1 the way case 2 rebuilds hero 2.
            default:
              if (cartoonIndex == 10) {
                GameCanvas.heroes[1].init(1, GameCanvas.heroes[1].level2, 15, 185, 120, 120, 17, 18, 3, 10, 0, 100, 100, 1, 0, 100, 120, GameCanvas.heroes[1].skillLevel, 13);

                GameCanvas.heroes[1].applyLevelUp();
                GameCanvas.assignSlot(1);
              }
              demoParams = new short[4];
              System.arraycopy(cartoonTable[cartoonIndex], 4, demoParams, 0, demoParams.length);
              GameCanvas.hud.startFade(1);
            }
          }
          else {
            // Non-positive value: indexes 35, 7 and 13 apply their side effects before the cartoon
            // is entered.
            step = 13;
            if (cartoonIndex == 35)
              GameCanvas.resetFade();
            else if (cartoonIndex == 7) {
              GameCanvas.slot0Locked = true;
            } else if (cartoonIndex == 13) {
              GameCanvas.hasKeyItem = true;
              for (int n = 0; n < 10; n++) {
                Enemy.useSlot(GameCanvas.effects2, Enemy.weaponSlots, GameCanvas.effects2[18].extra, 0, 0);
              }
            }

            GameCanvas.enterCartoon(Math.abs(GameData.cartoonId));
          }
        } else {
          step = 3;
          // Positive codes set up a status, move or timed row; zero and negative codes are dialog
          // rows.
          this.scriptLine = scriptTable[this.scriptId][this.scriptPos];
          if (this.scriptLine[0] > 0) {
            switch (this.scriptLine[0]) {
            // Status 7 row [7, facing, wait], timed by waitLimit, unlike status 1 rows, which end
            // with their animation.
            case 7:
              this.stepDelay = 0;
              this.hidden = false;
              this.direction = (byte)this.scriptLine[0];
              this.frameCount = (byte)this.scriptLine[1];
              this.elapsed = 1;
              this.waitLimit = (short)this.scriptLine[2];
              break;
            // Move row [3, facing, moveDir, threshold, extra]: an extra of -1 reverses the step,
            // and other nonzero values add to it in isDemoDone.
            case 3:
              this.direction = (byte)this.scriptLine[0];
              this.moveDir = (byte)this.scriptLine[2];
              this.frameCount = (byte)this.scriptLine[1];
              this.moveThreshold = (short)this.scriptLine[3];
              this.reverseMove = (this.scriptLine[4] == -1);
              break;
            case 1:
              this.stepDelay = 0;
              this.hidden = false;
              this.direction = (byte)this.scriptLine[0];
              this.frameCount = (byte)this.scriptLine[1];
              break;
            case 100:
              step = 4;
              this.elapsed = 1;
              this.waitLimit = (short)this.scriptLine[1];
              break;
            // Hidden wait row [101, wait, facing]: the actor stays hidden in status 1 until the
            // wait ends.
            case 101:
              this.hidden = true;
              this.stepDelay = 0;
              this.direction = 1;
              this.elapsed = 1;
              this.waitLimit = (short)this.scriptLine[1];
              this.frameCount = (byte)this.scriptLine[2];

              break;
            // Like code 7, but the actor is first placed at (scriptLine[3], scriptLine[4]).
            case 8:
              this.stepDelay = 0;
              this.hidden = false;
              this.direction = (byte)this.scriptLine[0];
              this.frameCount = (byte)this.scriptLine[1];

              setPosition(this.scriptLine[3], this.scriptLine[4]);

              this.elapsed = 1;
              this.waitLimit = (short)this.scriptLine[2];
              break;
            // Like code 3, but reverseMove is not touched here, so it keeps the value from an
            // earlier code 3 row.
            case 102:
              this.direction = 3;
              this.moveDir = (byte)this.scriptLine[2];
              this.frameCount = (byte)this.scriptLine[1];

              this.moveThreshold = (short)this.scriptLine[3];
              break;
            // Timed placement row [104, wait, x, y, facing]. For kind 0 in cartoons 36 and 34, the
            // camera is centred on GameCanvas.player, 120 being half the 240-pixel screen.
            case 104:
              this.elapsed = 1;
              this.waitLimit = (short)this.scriptLine[1];

              setPosition(this.scriptLine[2], this.scriptLine[3]);

              setFacing(this.scriptLine[4]);

              if ((this.tileCol == 0) && (cartoonIndex == 36)) {
                GameData.cameraX = (GameCanvas.player.tileRow - 120);
                GameData.cameraY = (GameCanvas.player.offsetY - 120);

                GameCanvas.player.advance();
              }
              else if ((this.tileCol == 0) && (cartoonIndex == 34)) {
                GameData.cameraX = (GameCanvas.player.tileRow - 120);
                GameData.cameraY = (GameCanvas.player.offsetY - 120);

                GameData.refreshCamera();
              }

              break;
            case 105:
              this.elapsed = 1;
              this.waitLimit = (short)this.scriptLine[1];

              GameCanvas.startFade(this.scriptLine[2], (byte)this.scriptLine[3], this.scriptLine[4]);
              break;
            case 106:
              this.elapsed = 1;
              this.waitLimit = (short)this.scriptLine[1];

              GameCanvas.setOverlay(1, this.scriptLine[2]);
              break;
            case 107:
              this.elapsed = 1;
              this.waitLimit = (short)this.scriptLine[1];

              GameCanvas.setShake(1, 2, 40, 40, 0);
              break;
            // Camera row [108, wait, targetY, targetX, dir]; follow stays on until the row ends.
            case 108:
              this.elapsed = 1;
              this.waitLimit = (short)this.scriptLine[1];

              setCameraTarget(this.scriptLine[2], this.scriptLine[3], this.scriptLine[4]);
              setCameraFollow(true);
              break;
            case 109:
              this.elapsed = 1;
              this.waitLimit = (short)this.scriptLine[1];
              GameCanvas.dialogBox.start();
              break;
            }
            step = 5;
          }
          else
          {
            // Dialog row: code -n opens dialog n - 1, e.g. -5 opens dialog 4, and -70 also starts
            // the dialog box first.
            if (Math.abs(this.scriptLine[0]) == 70)
            	GameCanvas.dialogBox.start();
            GameCanvas.openDialog(Math.abs(this.scriptLine[0]) - 1);
	        	GameCanvas.setMenuSelection(11);
          }
        }
      } catch (Exception e) {
    	  System.out.println(" nextDemoAction er : " + e + " bug : " + step);
      }
    }
  
  /**
   * Returns the first weaponSlots entry that is not -1 and whose effect in GameCanvas.effects2 has
   * origin x 0, or -1 when there is none.
   */
  static int findFreeSlot() {
    for (int i = 0; i < Enemy.weaponSlots.length; i++) {
      if (Enemy.weaponSlots[i] != -1) {
        if (GameCanvas.effects2[Enemy.weaponSlots[i]].getOriginX() == 0)
        {
          return Enemy.weaponSlots[i];
        }
      }
    }
    return -1;
  }
	/**
	 * Selects the cartoonTable row whose finale nextDemoAction runs; shared by all walkers and -1
	 * until set.
	 */
	static int cartoonIndex = -1;
    /**
     * Passes the eye area's bottom centre and size to GameCanvas.checkCollision: for [68, 56, 64,
     * 48] that point is (100, 104). A null or short array lands in the catch and counts as not
     * seen.
     */
    public boolean isInView(int[] area)  {
      try {
    	  int i = area[0] + (area[2] >> 1);
    	  int j = area[1] + area[3];
          if (GameCanvas.checkCollision(i, j, area[2], area[3], false)) {
        	  return true;
          }
          return false;
      } catch (Exception e) {
    	  System.out.println("enterEyesArea er : " + e);
    	  return false;
      }

    }
    
    /**
     * Turns only when randomInt(0, 40) returns 35 or more; on other calls nothing changes.
     */
    void pickRandomDir()  {
        int j = GameData.randomInt(0, 40);
        byte status = -1;
        if (j >= 35){
	        switch (animTick) {
	        case DIR_LEFT:
	          speed = -dirSteps[3];
	          break;
	        case DIR_RIGHT:
	            speed = dirSteps[3];
		          break;
	        case DIR_UP:
	          frameIndex = -dirSteps[3];
	          break;
	        case DIR_DOWN:
	          frameIndex = dirSteps[3];
	        }
	        // The 2-pixel step only feeds the fit test. When the probe would leave the 240x240
	        // area, a facing other than the current one is drawn; otherwise randomInt(0, 3) picks
	        // any facing. setStatus(3) then clears the probe and sets the real step.
	        if (!fitsInScreen(frameIndex, speed)) {
	        	while ((status == getMoveMode()) || (status == -1)){
	              status = (byte)GameData.randomInt(0, 3);
	        	}
	          frameCount = status;
	        }else
	        	frameCount = (byte)GameData.randomInt(0, 3);
	        
	        animTick = frameCount;
	        setStatus((byte)3);
	        }
    }


    /**
     * While chasing it pursues the player. Otherwise it keeps walking while isBlocked() reports
     * true and GameData.blocksBox reports false for its box, and falls back to status 1 once
     * either check fails.
     */
    void updateChase()  {
    	switch (trackState) {
    	case 2:
    	  chaseOrTalk(GameCanvas.player.tileRow, GameCanvas.player.offsetY);
    	  break;
    	default:
    	  if ((isBlocked()) && (!GameData.blocksBox(getBounds(true))))
    	    advance();
    	  else
    	    setStatus((byte)1);
    	}
    }
  
  
    /**
     * 0 marks a visible kind-10 actor, the only kind checkEnter lets spot the player; everything
     * else gets -1.
     */
    int getEnterState()  {
    	if ((isVisible()) && (tileCol == 10)) 
    		return 0;
	return -1;
    }
    
    /**
     * Current facing, the same value animTick holds.
     */
    public int getMoveMode()  {
    	return animTick;
    	}
    
}
