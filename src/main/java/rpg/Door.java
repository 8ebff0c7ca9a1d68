/*
 * Runs a world-map cursor that walks over a set of door entries, scrolls a shared camera and lets
 * the player pick a door. Input comes through onKeyPressed, which records a pending direction and
 * state. update then steps a four-tick frame cycle and applies that pending state each time a
 * cycle ends. It also moves the cursor and detects overlap with the door entries held in
 * GameCanvas.effects. The static camera, image array and hover flags are shared by every instance,
 * so the door entries are drawn with the offset the cursor sets.
 */
package rpg;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Door implements GameFlags {

	/**
	 * -1 means the object is not set up yet, and drawFrame draws nothing; otherwise it is one of
	 * the STATE_ constants.
	 */
	private int state;

	/**
	 * State applied when the current frame cycle ends, in update or advanceCursor.
	 */
	private int nextState;

	/**
	 * Position inside the four-entry frameTimes row; index 3 ends the cycle.
	 */
	private int frameIndex;

	private int doorKind;

	private int posX;

	private int posY;

	private int moveX;

	private int moveY;

	private int frameY;

	private int frameW;

	private int currentDirection;

	private int direction;

	private int width;

	private int frameX;

	private int height;

	private int destination;

	private int extra;

	private int doorId;

	private boolean mirrored;

	/**
	 * Camera offset shared by all doors; camX always ends at 0, and camY is kept within 0..54.
	 */
	private static int camX;

	private static int camY;

	/**
	 * Gates onKeyPressed; init sets it and choosing a door clears it.
	 */
	private static boolean active;

	static byte spawnCount;

	/**
	 * Index into GameCanvas.effects of the chosen door, or -1 for none.
	 */
	static byte pendingAction = -1;

	/**
	 * getBounds fills and returns this same array on each call, so callers must read it before
	 * calling again.
	 */
	private int[] scratchRect = new int[4];
	/**
	 * Upper bounds on the cursor position used by canMove.
	 */
	private static final short MAX_W = 240;
	private static final short MAX_H = 294;

	/**
	 * Counts walking ticks since the last release of all direction keys and drives the speed-up in
	 * changeState.
	 */
	private static int walkTicks;

	private static final int STATE_IDLE = 0;

	private static final int STATE_WALK = 1;

	private static final int STATE_OPEN = 2;

	static Image[] mapImages = new Image[9];

	/**
	 * Index of the overlapped entry, recorded when hovering starts.
	 */
	static int hoverDoor;

	static boolean hovering = false;

	/**
	 * Cells as x, y, w, h in the source image; frameOffsets refers to them by 1-based index.
	 */
	private static final short frameRects[][][] = { { { 0, 0, 15, 15 },
			{ 15, 0, 15, 15 } } };

	/**
	 * Each row holds groups of four: image index, 1-based cell index, x offset, y offset. The -8,
	 * -15 offsets place the 15x15 cell with its bottom centre on the position.
	 */
	private static final short frameOffsets[][][] = { { { 0, 1, -8, -15 },
			{ 0, 2, -8, -15 } } };

	/**
	 * Rows are indexed by state, and values pick a frameOffsets row. In STATE_OPEN the 0,1,0,1
	 * pattern alternates the two cells each tick.
	 */
	private static final byte frameTimes[][][] = {
			{
					new byte[] { 0, 0, 0, 0 },
					new byte[] { 0, 0, 0, 0 },
					new byte[] { 0, 1, 0, 1 } } };

	/**
	 * Holds 132 values, which divide into twelve groups of eleven, the same count as spawn's
	 * parameters.
	 */
	static short[] spawnTable = {

			28, 27, 40, 28, 1, 251, 761, 4, 0, 0, -1, 93, 46, 40, 41, 62, 40,
			92, 5, 1, 3, 2, 23, 108, 40, 43, 12, 153, 716, 8, 2, 0, -1, 164,
			15, 40, 36, 67, 42, 513, 6, 3, 3, 11, 104, 133, 40, 28, 2, 312,
			345, 4, 4, 0, 12, 162, 76, 40, 46, 16, 351, 35, 8, 5, 1, 16, 199,
			127, 40, 43, 69, 215, 164, 7, 6, 1, 17, 172, 198, 40, 36, 21, 119,
			448, 6, 7, 1, 20, 66, 181, 40, 36, 33, 30, 303, 6, 8, 3, -1, 197,
			243, 40, 28, 3, 223, 447, 4, 9, 0, 28, 103, 234, 40, 46, 51, 168,
			470, 8, 10, 0, -1, 27, 217, 40, 43, 34, 391, 147, 7, 11, 1, 31 };

	static int screenWidth = 240;

	static int screenHeight = 320;

	public Door() {
		state = -1;
	}

	void setPosition(int x, int y) {
		state = STATE_IDLE;
		posX = x;
		posY = y;
	}

	void init(int doorKind, int posX, int posY) {
		state = STATE_IDLE;
		this.doorKind = doorKind;
		this.posX = posX;
		this.posY = posY;
		this.frameIndex = 0;
		currentDirection = direction = -1;

		state = STATE_IDLE;
		moveX = moveY = 0;
		clampCamera();

		width = 15;
		height = 15;
		active = true;
	}

	/**
	 * Fills in a door entry; the cursor itself is set up by init instead.
	 */
	public void spawn(short x, short y, short width, short height,
			short frameX, short frameY, short frameW, short type,
			short destination, short direction, short param5) {

		frameIndex = 0;
		state = STATE_IDLE;
		posX = x;
		posY = y;
		this.width = width;
		this.height = height;
		currentDirection = 0;
		this.frameX = frameX;
		this.frameY = frameY;
		this.frameW = frameW;
		this.doorKind = type;
		this.destination = destination;
		this.direction = direction;
		// A negative last argument marks the entry mirrored and is still kept as doorId.
		if (param5 < 0)
			mirrored = true;
		else
			mirrored = false;
		this.doorId = param5;
		// Counts spawn calls; nothing here resets it.
		spawnCount++;
	}

	/**
	 * Centres the camera on the cursor and then clamps it. Example: posY 200 gives 80, which
	 * clamps to 54, and posY 150 gives 30. Either branch leaves camX at 0.
	 */
	private void clampCamera() {
		camX = posX - 120;
		camY = posY - 120;

		if (camX < 0) {
			camX = 0;
		} else if (camX > 0) {
			camX = 0;
		}
		if (camY < 0) {
			camY = 0;
		} else if (camY > 54) {
			camY = 54;
		}
	}

	int getDoorKind() {
		return this.doorKind;
	}

	int getWidth() {
		return width;
	}

	int getHeight() {
		return height;
	}

	int getFrameX() {
		return frameX;
	}

	int getPosX() {
		return posX;
	}

	int getPosY() {
		return posY;
	}

	int getFrameY() {
		return frameY;
	}

	int getFrameW() {
		return frameW;
	}

	int getExtra() {
		return extra;
	}

	int getDestination() {
		return destination;
	}

	int getDirection() {
		return direction;
	}

	int getCurrentDirection() {
		return currentDirection;
	}

	int getDoorId() {
		return this.doorId;
	}

	boolean isMirrored() {
		return mirrored;
	}

	int getState() {
		return state;
	}

	void setDoorId(int doorId) {
		this.doorId = doorId;
	}

	void setDestination(int destination) {
		this.destination = destination;
	}

	void setDoorKind(int doorKind) {
		this.doorKind = doorKind;
	}

	void setFrameY(int frameY) {
		this.frameY = frameY;
	}

	void setFrameW(int frameW) {
		this.frameW = frameW;
	}

	void setWidth(int width) {
		this.width = width;
	}

	void setHeight(int height) {
		this.height = height;
	}

	void setMirrored(boolean mirrored) {
		this.mirrored = mirrored;
	}

	void setMoveX(int moveX) {
		this.moveX = moveX;
	}

	void setMoveY(int moveY) {
		this.moveY = moveY;
	}

	void setDirection(int curDirection) {
		this.currentDirection = curDirection;
		this.direction = currentDirection;
	}

	void setState(int state) {
		this.state = state;
	}

	void setFrameIndex(int frameIndex) {
		this.frameIndex = frameIndex;
	}

	void setPosX(int posX) {
		this.posX = posX;
	}

	void setPosY(int posY) {
		this.posY = posY;
	}

	void setFrameX(int frameX) {
		this.frameX = frameX;
	}

	/**
	 * Treats this door's box as bottom-centre anchored: posX ± width/2 across and
	 * posY-height..posY down. It reports overlap when the combined span on each axis is shorter
	 * than the sum of both sizes. Example: rect {100,50,20,20} against posX 110, posY 80, 15x15
	 * gives an x span of 17 and a y span of 30. Both are under 35, so the result is true.
	 */
	boolean intersects(int rect[]) {
		int x1;
		int y1;
		int x2;
		int y2;

		if (rect[0] < posX) {
			x1 = rect[0];
			x2 = posX + (width >> 1);
		} else {
			x1 = posX - (width >> 1);
			x2 = rect[0] + rect[2];
		}
		if (rect[1] < posY) {
			y1 = rect[1];
			y2 = posY;
		} else {
			y1 = posY - height;
			y2 = rect[1] + rect[3];
		}
		if (x2 - x1 < rect[2] + width && y2 - y1 < rect[3] + height)
			return true;
		return false;
	}

	/**
	 * Loads only empty slots; an IOException ends the loop and leaves the later slots null.
	 */
	static void prepare() {
		try {
			for (int i = 0; i < mapImages.length; i++) {
				if (mapImages[i] == null)
					mapImages[i] = Image.createImage("/res/wmap/" + i + ".png");
			}
		} catch (IOException e) {
			System.out.println(" load word Map img err : " + e);
		}
	}

	static void releaseImages() {
		for (int i = 0; i < mapImages.length; i++) {
			mapImages[i] = null;
		}
		System.gc();
	}

	/**
	 * Draws each four-value group of the offsets row chosen by the current frame time. The image
	 * index and the cell index together pick the transform passed to drawRegion.
	 */
	void drawFrame(Graphics g) {
		try {
			if (state == -1) {
				return;
			}

			// Indexed by doorKind, so any kind other than 0 throws; the catch below swallows it
			// and nothing is drawn.
			int time = getFrameTime();
			int spriteX = 0, spriteY = 0;
			int color = 0;
			short frameData[] = getFrameOffsets(time);
			for (int i = 0; i < frameData.length >> 2; i++) {
				short frameBox[] = getFrameRect(frameData[(i << 2) + 1]);
				Image spriteImage = getImage(frameData[i << 2]);

				switch (getFlipMode()) {
				case 0:
					color = quadrant(frameData[(i << 2)],
							frameData[(i << 2) + 1]);
					spriteX = posX - camX + frameData[i * 4 + 2];
					spriteY = posY - camY + frameData[i * 4 + 3];
					break;

				case 1:
					color = quadrant(frameData[(i << 2)],
							-frameData[(i << 2) + 1]);
					spriteX = (posX - camX - frameData[i * 4 + 2])
							- frameBox[2];
					spriteY = posY - camY + frameData[i * 4 + 3];
					break;
				}
				GameData.drawRegion(g, frameBox[0], frameBox[1], frameBox[2],
						frameBox[3], spriteX, spriteY, color, spriteImage, true);
				// While over a door, also prints the fixed prompt in a colour that changes every
				// frame.
				if (hovering) {
					g.setClip(0, 0, 240, 240);
					g.setColor(GameData.randomInt(200, 255), GameData
							.randomInt(0, 50), GameData.randomInt(150,
							250));
					g.drawString("进入", 0, 221, 20);
				}
			}
		} catch (Exception e) {
			System.out.println("draw frame er : " + e);
			;
		}
	}

	/**
	 * Image 2 is anchored at world origin, so it scrolls with the camera.
	 */
	public void drawMarker(Graphics g) {
		g.setClip(0, 0, 240, 240);
		g.drawImage(mapImages[2], 0 - camX, 0 - camY, 20);
	}

	public void drawIndicator(Graphics g) {
		g.setClip(0, 0, 240, 240);
		int y = 2;
		// The counter runs 1..10 and then 0. The icon sits 2 pixels lower except on the tick where
		// it is 0, so it bobs once every eleven ticks.
		GameCanvas.blinkCounter = GameCanvas.blinkCounter > 9 ? 0
				: ++GameCanvas.blinkCounter;
		if (GameCanvas.blinkCounter == 0) {
			y = 0;
		}
		g.drawImage(mapImages[1], getPosX() - 5 - camX, getPosY() - 20 + y
				- camY, 20);

	}

	/**
	 * Draws the entry's image at its top-left bounds, then its destination name from the text
	 * table roughly centred near the bottom. The name flashes only when hoverDoor equals this
	 * entry's destination.
	 */
	void drawDoorLabel(Graphics g) {
		try {
			g.setClip(0, 0, 240, 240);
			int[] rect = getBounds(true);
			int spriteX = rect[0] - camX;
			int spriteY = rect[1] - camY;

			if (this.doorKind < mapImages.length) {
				g.drawImage(mapImages[this.doorKind], spriteX, spriteY, 20);
			}

			g.setColor(0x4f3e20);
			if (hovering) {
				if (hoverDoor == this.getDestination()) {
					g.setColor(GameData.randomInt(200, 255), GameData
							.randomInt(0, 50), GameData.randomInt(150,
							250));
					g.drawString(GameCanvas.textTable[76][25
							+ this.getDestination()], spriteX + rect[2] / 2
							- 35, spriteY + rect[3] - 12, 20);
				} else {
					g.drawString(GameCanvas.textTable[76][25
							+ this.getDestination()], spriteX + rect[2] / 2
							- 35, spriteY + rect[3] - 12, 20);
				}
			} else {
				g.drawString(GameCanvas.textTable[76][25 + this.getDestination()], spriteX
						+ rect[2] / 2 - 35, spriteY + rect[3] - 12, 20);
			}
		} catch (Exception e) {
			System.out.println(" draw door er : " + e + " byg : " + doorKind);
		}
	}

	/**
	 * Direction keys are checked in a fixed priority order, so only the first held key counts.
	 * Bits 1, 2, 4 and 8 give directions 0..3, and 64..512 give the diagonals 4..7.
	 */
	protected void onKeyPressed(int key) {
		if (active) {
			if (state == STATE_IDLE || state == STATE_WALK || state == STATE_OPEN) {
				if (GameCanvas.isKeyHeld(1)) {
					nextState = STATE_WALK;
					direction = 0;
				} else if (GameCanvas.isKeyHeld(2)) {
					nextState = STATE_WALK;
					direction = 1;
				} else if (GameCanvas.isKeyHeld(4)) {
					nextState = STATE_WALK;
					direction = 2;
				} else if (GameCanvas.isKeyHeld(8)) {
					nextState = STATE_WALK;
					direction = 3;
				} else if (GameCanvas.isKeyHeld(64)) {
					nextState = STATE_WALK;
					direction = 4;
				} else if (GameCanvas.isKeyHeld(128)) {
					nextState = STATE_WALK;
					direction = 5;
				}

				else if (GameCanvas.isKeyHeld(256)) {
					nextState = STATE_WALK;
					direction = 6;
				} else if (GameCanvas.isKeyHeld(512)) {
					nextState = STATE_WALK;
					direction = 7;
				} else if (state != STATE_OPEN) {
					nextState = STATE_IDLE;
					frameIndex = lastFrameIndex();
					moveX = moveY = 0;
					walkTicks = 0;
				}
			}

			switch (key) {
			case 16:
			case 4096: {
				if (STATE_OPEN == state) {
					int touchIdx = findTouchedDoor();
					// The cast keeps -1; indexes stay intact only below 128.
					byte actionIdx = (byte) touchIdx;
					if (actionIdx == -1) {
						return;
					}
					Door.pendingAction = actionIdx;
					Phase hud = GameCanvas.hud;
					Phase.startFade(1);
					// Input stays blocked until init runs again.
					Door.active = false;
					return;
				}
			}
				break;
			}
		}
	}

	/**
	 * Always reads row 0, so every state's cycle is four ticks long.
	 */
	private int lastFrameIndex() {
		return frameTimes[0][state].length - 1;
	}

	/**
	 * Each tick either advances the frame or, on the last frame, applies nextState. The
	 * state-specific step then runs.
	 */
	protected void update() {
		if (frameIndex < lastFrameIndex()) {
			frameIndex++;
		} else {
			changeState(nextState);
		}

		switch (state) {
		case STATE_OPEN:
			// Leaving the door ends the open state when this cycle completes.
			if (findTouchedDoor() == -1)
				nextState = STATE_IDLE;
			break;

		case STATE_IDLE:
			// Overlap switches to STATE_OPEN immediately instead of waiting for the cycle to end.
			if (findTouchedDoor() != -1) {
				hoverDoor = findTouchedDoor();
				hovering = true;
				changeState(STATE_OPEN);
				break;
			}
			hovering = false;
			break;

		case STATE_WALK:
			// A step that would leave the bounds is skipped, but the tick is still counted.
			if (canMove(moveX, moveY))
				moveBy(moveX, moveY);
			walkTicks++;
			break;

		}
	}

	/**
	 * Steps frames like update but only swaps states, with no movement set-up and no door checks.
	 */
	protected void advanceCursor() {
		try {
			if (frameIndex < lastFrameIndex()) {
				frameIndex++;
			} else {
				// Switch to pending state.
				state = nextState;
				nextState = STATE_IDLE;

				currentDirection = direction;
				frameIndex = 0;
			}
		} catch (Exception e) {
			System.out.println(" update collid cursor er : " + e);
		}
	}

	/**
	 * nextState falls back to STATE_IDLE unless the new state is STATE_OPEN. Walking therefore
	 * continues only while onKeyPressed keeps setting STATE_WALK.
	 */
	private void changeState(int state) {
		this.state = state;
		if (this.state == STATE_OPEN) {
			nextState = STATE_OPEN;
		} else
			nextState = STATE_IDLE;

		currentDirection = direction;
		frameIndex = 0;
		moveY = moveX = 0;

		switch (state) {
		case (STATE_WALK):
			// Only checked when a cycle starts. walkTicks is 0 and then 4 at the first two walk
			// cycles, giving 2 pixels per tick, and 8 at the third, giving 4.
			int moveSpeed = walkTicks >= 7 ? 4 : 2;
			// Directions 0..3 are up, down, left and right; 4..7 are up-left, up-right, down-left
			// and down-right.
			switch (currentDirection) {
			case 0:
				moveY = -moveSpeed;
				break;
			case 1:
				moveY = moveSpeed;
				break;
			case 2:
				moveX = -moveSpeed;
				break;
			case 3:
				moveX = moveSpeed;
				break;
			case 4:
				moveY = -moveSpeed;
				moveX = -moveSpeed;
				break;
			case 5:
				moveY = -moveSpeed;
				moveX = moveSpeed;
				break;
			case 6:
				moveY = moveSpeed;
				moveX = -moveSpeed;
				break;
			case 7:
				moveY = moveSpeed;
				moveX = moveSpeed;
				break;
			default:
				break;
			}
		case STATE_IDLE:
			break;
		}
	}

	private void moveBy(int x, int y) {
		posX += x;
		posY += y;

		scrollCamera();
	}

	/**
	 * Picks a target from the walk direction and clamps it to the same ranges as clampCamera. It
	 * then moves the camera 2 pixels per call, snapping once within 4. Example: camY 0 toward 54
	 * takes 2, 4 and so on until 52 snaps to 54.
	 */
	private void scrollCamera() {
		int speed = 2;
		int destX = 0;
		int destY = 0;

		switch (currentDirection) {
		case 0:
		case 1:
			destY = (camY > MAX_H) ? (posY - 147)
					: (posY - 120);
			destX = camX;
			break;

		case 2:
		case 3:
			destX = posX - 120;
			destY = camY;
			break;

		case 4:
		case 5:
		case 6:
		case 7:
			int centerY = (posY - 120);
			destX = camX;
			destX = posX - 120;
			destY = centerY;
			break;
		}

		if (destX < 0) {
			destX = 0;
		} else if (destX > 0) {
			destX = 0;
		}
		if (destY < 0) {
			destY = 0;
		} else if (destY > 54) {
			destY = 54;
		}

		if (Math.abs(camX - destX) > (speed << 1)) {
			if (camX > destX)
				camX -= speed;
			else if (camX < destX)
				camX += speed;
		} else
			camX = (short) destX;

		if (Math.abs(camY - destY) > (speed << 1)) {
			if (camY > destY)
				camY -= speed;
			else if (camY < destY)
				camY += speed;
		} else
			camY = (short) destY;
	}

	private int getFrameTime() {
		return frameTimes[doorKind][state][frameIndex];
	}

	private short[] getFrameOffsets(int idx) {
		return frameOffsets[doorKind][idx];
	}

	/**
	 * Cell indexes are 1-based and may be signed, hence the abs and -1.
	 */
	private short[] getFrameRect(int idx) {
		return frameRects[doorKind][Math.abs(idx) - 1];
	}

	private Image getImage(int idx) {
		return mapImages[idx];
	}

	// Transform index from the signs of the two values.
	private static final int quadrant(int x, int y) {
		if (x >= 0 && y >= 0)
			return 0;
		else if (x >= 0 && y < 0)
			return 1;
		else if (x < 0 && y >= 0)
			return 2;
		else
			return 3;
	}

	private int getFlipMode() {
		return 0;
	}

	/**
	 * true returns the raw position as the top-left corner, which findTouchedDoor uses for door
	 * entries. false returns the bottom-centre anchored box.
	 */
	private int[] getBounds(boolean doTrim) {
		if (doTrim) {
			scratchRect[0] = posX;
			scratchRect[1] = posY;
		} else {
			scratchRect[0] = posX - (width >> 1);
			scratchRect[1] = posY - height;
		}
		scratchRect[2] = width;
		scratchRect[3] = height;
		return scratchRect;
	}

	/**
	 * Allows x in 0..240 and keeps the box top at or below 0 and the bottom at most 294.
	 */
	private boolean canMove(int x, int y) {
		if ((posX + x) >= 0 && (posY + y - height) >= 0
				&& (posX + x) <= MAX_W && (posY + y) <= MAX_H) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the first entry whose top-left anchored box overlaps the cursor's box, or -1 if none
	 * does or the array is empty.
	 */
	private int findTouchedDoor() {
		for (int i = 0; i < GameCanvas.effects.length; i++) {
			if (intersects(GameCanvas.effects[i].getBounds(true))) {
				return i;
			}

		}

		return -1;
	}
}
