/*
 * Drives non-player characters: it loads one from a spawn record, animates it through per-type
 * frame tables, moves it, and plays scripted action sequences. Each updateWalker call first runs
 * updateFrame, which steps the animation and hands control to setStatus when a sequence ends. In
 * scenes 10 and 11 updateFrame also advances the script with checkAction and nextDemoAction and
 * pans the shared camera. Outside scene 10, status 3 moves the character along a waypoint track,
 * in its facing direction, or after the hero via quadrant, while setStatus picks the next
 * behaviour and speed each time it is called. Static tables, the camera-scroll fields and
 * cartoonId are shared by every instance, and a script's end action acts on GameCanvas,
 * PlayerActor and ScreenEffects.
 */
package rpg;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Npc extends Sprite {
    /**
     * Holds the fade that initNpc starts for spawn type 31, at a point 40 pixels above the spawn
     * position.
     */
    Effect effects = new Effect();
    /**
     * Coordinates of the current waypoint, reread from the track row on each waypoint update.
     */
    private int targetX = 0;
    private int targetY = 0;
    /**
     * Copied from entry 7 of the spawn record by initNpc; this class only writes it.
     */
    int mode;
    int lastTick;
    /**
     * Index in the track row of the waypoint's x value, with y at the next index. It starts at 2,
     * so the first target is the second pair, and it wraps to 0 after the last pair.
     */
    int waypointIndex = 2;
    /**
     * Waypoint state: 0 waiting at the last reached point, 1 walking to targetX/targetY, 2 chasing
     * the hero, -1 after a chase ended and the track was dropped.
     */
    private int moveMode;
    /**
     * Last waypoint reached; a target that differs from it is what starts a new walk.
     */
    private int lastX;
    private int lastY;
    /**
     * Set by moveX and moveY once the axis coordinate equals the target; both true ends a waypoint
     * walk, and quadrant clears one of them to pick the next chase axis.
     */
    private boolean xReached;
    private boolean yReached;
    /**
     * When set, setStatus(1) chooses no next move, so the character keeps standing.
     */
    boolean paused;
    /**
     * Idle cycles to wait at a waypoint: set to a random 10 to 30 on arrival and decremented each
     * time setStatus(1) runs for a tracked character, which walks again once it reaches zero.
     */
    private int pauseTimer;
    /**
     * True until the character first spots the hero, so the chase set-up in updateWalker runs only
     * on that transition; it is set again when a chase is abandoned.
     */
    private boolean idle = true;
    /**
     * False only when the spawn record's track entry is -1.
     */
    public boolean hasTrack;
    /**
     * Drawn from a pick table holding three 3s, two 2s and one 1.
     */
    int stepLength;
    /**
     * Scratch array filled and returned by getHitBox, so a returned box is overwritten by the next
     * call.
     */
    private int[] hitBox = new int[4];
    /**
     * Sight-box sizes: 64 by 48 ahead of the character while patrolling (48 by 64 when facing
     * sideways), and 240 by 240 while chasing.
     */
    private static short[] boxSize = { 64, 48, 240, 240 };
    /**
     * Velocity magnitudes: 5 for type 0 walking, 4 as the base for other walkers and for
     * startMove, and 2 for the probe step in chooseRandomMove; entry 2 is not read in this class.
     */
    static final byte[] moveSteps = { 5, 4, 7, 2 };
    /**
     * Sprite images, indexed directly by getImage.
     */
    static Image[] images = new Image[13];
    /**
     * Per type, a flat list of sprite cells of four shorts each; getSpriteCells reads cell k from
     * offset 4*k.
     */
    static short[][] frameData = null;
    /**
     * Per type and row, the rectangles returned by getHitboxes.
     */
    static short[][][] frameRects = null;
    static short[][] scriptTable;
    /**
     * Animation sequences as [type][row][frame], where the row is getIndex(status) plus
     * facingIndex().
     */
    static byte[][][] frameSeqTable = null;
    /**
     * Index into actionScripts of the running script, or -1 for none, in which case updateFrame
     * skips all script handling.
     */
    private short scriptId = -1;
    /**
     * Position of the current action; -1 before the first, equal to the script length while the
     * end action runs, and past that the script is finished.
     */
    private short actionIndex = -1;
    private short[] currentAction;
    /**
     * Timer for timed actions: 1 when started, incremented in updateFrame after the completion
     * check, and reset to 0 once it passes waitLimit, so 0 means no timer is running.
     */
    private short waitCount;
    private short waitLimit;
    /**
     * Axis checked by a walk action: 0 compares posX with alignValue, any other value compares
     * posY.
     */
    private byte alignAxis;
    private short alignValue = 0;
    /**
     * Set when a walk action's entry 4 is -1; velocity is then negated, so the character moves
     * opposite to the way it faces.
     */
    private boolean mirrored;
    /**
     * Running cartoon, shared by all instances; selects the cartoonScript row and the special case
     * taken when a script ends.
     */
    static int cartoonId = -1;
    /**
     * -1 for no track, -2 for random wandering, otherwise the row of CraftMenu.shortTable that
     * holds the waypoint pairs.
     */
    private int trackType;
    /**
     * Set when an axis target is reached; in quadrant it triggers one re-choice of which axis to
     * close next.
     */
    private boolean walking;
    /**
     * Chase mode from chooseDirection: 1 on screen, steering on both axes; 2 off screen, closing
     * on x; 3 off screen, closing on y.
     */
    private int moveState;
    /**
     * Scroll position used by updateFrame: cameraTargetX, less 80, feeds Renderer.cameraY, and
     * cameraTargetY, less 64, feeds Renderer.cameraX.
     */
    private static int cameraTargetY;
    private static int cameraTargetX;
    /**
     * Values where the scroll stops, set from entries 2 and 3 of action 108.
     */
    private static int scrollEndY;
    private static int scrollEndX;
    /**
     * 0 decreases and 1 increases cameraTargetX toward scrollEndX; 2 and 3 do the same for
     * cameraTargetY toward scrollEndY.
     */
    private static int scrollAxis;
    /**
     * True while action 108 runs; checkAction clears it when that action's timer ends.
     */
    static boolean cameraScrolling;
    /**
     * Copy of entries 4 to 7 of the finished cartoon's row, made before the fade that follows a
     * script end.
     */
    static short[] savedScript = null;
    /**
     * Per cartoon row; entry 4 is the follow-up target read when a script ends.
     */
    static short[][] cartoonScript;
    /**
     * Scripts as [script][action][entry]; entry 0 is the action code and the rest are its
     * arguments.
     */
    static short[][][] actionScripts;
    /**
     * Countdown that holds the first frame of status 2; reset to 35 at every sequence end.
     */
    private int idleFrames;
    /**
     * When set, drawNpc draws nothing; actions 101 and 102 set it, and action 1 clears it.
     */
    boolean hidden;
    
    public Npc() {
        // Stays disabled until one of the init methods enables it.
        setEnabled(false);
    }
    
    /**
     * Record layout: [1] spawn type, [2] sprite type, [3] x, [4] y, [5] facing, [6] track, [7]
     * mode; entry 0 is not read. Any exception, such as one from a record that is too short, is
     * printed and leaves the fields set so far in place.
     */
    final void initNpc(final short[] array) {
        try {
            this.spawnType = array[1];
            this.type = array[2];
            this.posX = array[3];
            this.posY = array[4];
            this.nextDirection = (this.direction = array[5]);
            this.trackType = array[6];
            this.mode = array[7];
            if (this.trackType == -1) {
                this.hasTrack = false;
            }
            else {
                this.hasTrack = true;
            }
            this.setEnabled(true);
            this.status = 1;
            this.nextStatus = 1;
            // The spawn point counts as the last reached waypoint.
            this.lastX = this.posX;
            this.lastY = this.posY;
            this.moveMode = 0;
            this.frameIndex = 0;
            this.hidden = false;
            // Spawn type -1 gets an 8 by 12 box; other spawn types keep whatever size they already
            // had.
            if (this.spawnType == -1) {
                this.width = 8;
                this.height = 12;
            }
            Renderer.setSpriteType(this.type);
            if (this.spawnType == 31) {
                this.effects.startFade(this.posX, this.posY - 40, 3);
            }
            // Clears any script, so updateFrame does no script work for this character.
            this.setScript(-1);
        }
        catch (Exception e) {
            System.out.println(" init npc er : " + e);
        }
    }
    
    /**
     * Same record layout as initNpc without the mode entry, with a fixed 8 by 11 box and no
     * exception guard.
     */
    final void initFromSpawn(final short[] array) {
        this.spawnType = array[1];
        this.type = array[2];
        this.posX = array[3];
        this.posY = array[4];
        this.nextDirection = (this.direction = array[5]);
        this.trackType = array[6];
        if (this.trackType == -1) {
            this.hasTrack = false;
        }
        else {
            this.hasTrack = true;
        }
        this.width = 8;
        this.height = 11;
        this.setEnabled(true);
        this.status = 1;
        this.nextStatus = 1;
        this.lastX = this.posX;
        this.lastY = this.posY;
        this.moveMode = 0;
        this.frameIndex = 0;
        this.hidden = false;
        // Full hold time for the first frame of status 2; see updateFrame.
        this.idleFrames = 35;
        // Index 0 to 5 into a six-entry table, so 3 turns up three times as often as 1.
        this.stepLength = new byte[] { 1, 2, 2, 3, 3, 3 }[Renderer.randomRange(0, 5)];
        Renderer.setSpriteType(this.type);
        this.setScript(-1);
    }
    
    /**
     * Shorter layout for a scripted actor: [1] sprite type, [2] x, [3] y, [4] facing, [5] script
     * id. The script starts at once, so its first action is set up before the method returns.
     */
    final void resetState(final short[] array) {
        this.type = array[1];
        this.posX = array[2];
        this.posY = array[3];
        this.nextDirection = (this.direction = array[4]);
        this.status = 1;
        this.nextStatus = 1;
        this.frameIndex = 0;
        this.width = 8;
        this.height = 11;
        this.setEnabled(true);
        this.hidden = false;
        this.setScript(array[5]);
        Renderer.setSpriteType(array[1]);
    }
    
    /**
     * Returns 1 only for facing 2, which startMove and setStatus pair with negative x velocity.
     */
    final int getMode() {
        if (this.direction == 2) {
            return 1;
        }
        return 0;
    }
    
    /**
     * Frame number at frameIndex in sequence row n of this type.
     */
    short getFrame(final int n) {
        return (short)Npc.frameSeqTable[this.type][n][this.frameIndex];
    }
    
    short[] getHitboxes(final int n) {
        return Npc.frameRects[this.type][n];
    }
    
    /**
     * Copies cell |n|-1 out of the flat frameData list, ignoring the sign of n: for n = -3 the
     * cell index is 2 and entries 8 to 11 are copied. n = 0 gives offset -4, which throws.
     */
    short[] getSpriteCells(final int n) {
        final int n2 = Math.abs(n) - 1;
        final short[] array = new short[4];
        for (int i = 0; i < array.length; ++i) {
            array[i] = Npc.frameData[this.type][(n2 << 2) + i];
        }
        return array;
    }
    
    Image getImage(final int n) {
        return Npc.images[n];
    }
    
    /**
     * Maps a status to its base sequence row: statuses 0 to 2 share row 0, 3 and 4 use row 3, any
     * other status gives -1.
     */
    int getIndex(final int n) {
        switch (n) {
            case 0:
            case 1:
            case 2: {
                return 0;
            }
            case 3:
            case 4: {
                return 3;
            }
            default: {
                return -1;
            }
        }
    }
    
    /**
     * Last frame index of the current sequence; for example, status 3 with facingIndex() 1 reads
     * row 4.
     */
    public final int getLastFrame() {
        return Npc.frameSeqTable[this.type][this.getIndex(this.status) + this.facingIndex()].length - 1;
    }
    
    /**
     * Steps the animation and, in scenes 10 and 11, the script. Exceptions are printed and
     * swallowed, so a bad table entry only loses the rest of that call.
     */
    final void updateFrame() {
        try {
            // Type 0 advances every call and hands over to nextStatus at the last frame.
            if (this.type == 0) {
                if (this.frameIndex < this.getLastFrame()) {
                    ++this.frameIndex;
                }
                else {
                    // nextStatus is 1 unless setStatus set another value, so most sequences fall
                    // back to standing.
                    this.setStatus((byte)this.nextStatus);
                }
            }
            else if (this.frameIndex < this.getLastFrame()) {
                // Status 2 holds the first frame: idleFrames is tested before it is decremented,
                // so from 35 it blocks 36 calls, the frame advances on the 37th, and then on every
                // call until the sequence ends.
                if (this.status != 2) {
                    ++this.frameIndex;
                }
                else if (this.idleFrames-- < 0) {
                    ++this.frameIndex;
                }
            }
            else {
                // Refilled at the sequence end, ready for the next status-2 hold.
                this.idleFrames = 35;
                this.setStatus((byte)this.nextStatus);
            }
            // Script and camera handling below run only in scenes 10 and 11.
            if (GameCanvas.sceneId != 10 && GameCanvas.sceneId != 11) {
                return;
            }
            final Npc npc = this;
            // No script work while GameCanvas.busyFlag is 1 or 3, or when no script is loaded.
            if (GameCanvas.busyFlag != 1 && GameCanvas.busyFlag != 3 && npc.scriptId != -1) {
                // n records how far the step got and is printed if it throws.
                int n = 0;
                try {
                    // A finished action is replaced at once, and the new one is first checked on
                    // the next call.
                    if (npc.checkAction()) {
                        n = 1;
                        npc.nextDemoAction();
                    }
                    n = 2;
                    final int scrollAxis = Npc.scrollAxis;
                    // scripted camera pan toward the scroll target
                    if (Npc.cameraScrolling && npc.type == 0) {
                        final int mapWidth = Renderer.mapWidth;
                        final int mapHeight = Renderer.mapHeight;
                        // The target steps 8 per call while still short of the end, then is set to
                        // the end value, so it can overshoot for one call: from 100 toward 80 it
                        // goes 92, 84, 76, then 80.
                        switch (scrollAxis) {
                            case 0: {
                                if (Npc.cameraTargetX > Npc.scrollEndX) {
                                    Npc.cameraTargetX -= 8;
                                    break;
                                }
                                Npc.cameraTargetX = Npc.scrollEndX;
                                break;
                            }
                            case 1: {
                                if (Npc.cameraTargetX < Npc.scrollEndX) {
                                    Npc.cameraTargetX += 8;
                                    break;
                                }
                                Npc.cameraTargetX = Npc.scrollEndX;
                                break;
                            }
                            case 2: {
                                if (Npc.cameraTargetY > Npc.scrollEndY) {
                                    Npc.cameraTargetY -= 8;
                                    break;
                                }
                                Npc.cameraTargetY = Npc.scrollEndY;
                                break;
                            }
                            case 3: {
                                if (Npc.cameraTargetY < Npc.scrollEndY) {
                                    Npc.cameraTargetY += 8;
                                    break;
                                }
                                Npc.cameraTargetY = Npc.scrollEndY;
                                break;
                            }
                        }
                        // Axes 0 and 1 aim the vertical camera at cameraTargetX less 80 and leave
                        // the horizontal goal at the current Renderer.cameraX; axes 2 and 3 aim
                        // the horizontal camera at cameraTargetY less 64. The local cameraY holds
                        // the horizontal goal and cameraX the vertical one.
                        int cameraY = 0;
                        int cameraX = 0;
                        switch (scrollAxis) {
                            case 0:
                            case 1: {
                                cameraX = Npc.cameraTargetX - 80;
                                cameraY = Renderer.cameraX;
                                break;
                            }
                            case 2:
                            case 3: {
                                cameraY = Npc.cameraTargetY - 64;
                                cameraX = Renderer.cameraY;
                                break;
                            }
                        }
                        // Goals are clamped to the map: horizontal within 0 to mapWidth-128,
                        // vertical within 0 to mapHeight-160.
                        if (cameraY < 0) {
                            cameraY = 0;
                        }
                        else if (cameraY > mapWidth - 128) {
                            cameraY = mapWidth - 128;
                        }
                        if (cameraX < 0) {
                            cameraX = 0;
                        }
                        else if (cameraX > mapHeight - 160) {
                            cameraX = mapHeight - 160;
                        }
                        // The camera eases 4 per call and snaps once within 8: from 100 toward a
                        // goal of 120 it goes 104, 108, 112, then 120.
                        if (Math.abs(Renderer.cameraX - cameraY) > 8) {
                            if (Renderer.cameraX > cameraY) {
                                Renderer.cameraX -= 4;
                            }
                            else if (Renderer.cameraX < cameraY) {
                                Renderer.cameraX += 4;
                            }
                        }
                        else {
                            Renderer.cameraX = (short)cameraY;
                        }
                        if (Math.abs(Renderer.cameraY - cameraX) > 8) {
                            if (Renderer.cameraY > cameraX) {
                                Renderer.cameraY -= 4;
                            }
                            else if (Renderer.cameraY < cameraX) {
                                Renderer.cameraY += 4;
                            }
                        }
                        else {
                            Renderer.cameraY = (short)cameraX;
                        }
                    }
                    // Advances a running timer after the completion check; once it has passed the
                    // limit both fields return to 0. With waitLimit 3 and the timer started at 1,
                    // checkAction sees 1, 2, then 3 and finishes on the third call.
                    if (npc.waitCount != 0 && npc.waitCount++ >= npc.waitLimit) {
                        npc.waitLimit = 0;
                        npc.waitCount = 0;
                    }
                }
                catch (Exception ex) {
                    System.out.println(" updte demo er : " + ex + " bug :" + n);
                }
            }
        }
        catch (Exception ex) {
            System.out.println(" frame update er : " + ex + " type : " + this.type + " frame:" + this.frameIndex + "  status :" + this.status);
        }
    }
    
    /**
     * Update for a walking character: animation first, then, in any scene but 10, movement for
     * status 3 and the hero-sight check. Exceptions are printed and swallowed.
     */
    final void updateWalker() {
        try {
            if (this.isActive()) {
                this.updateFrame();
                if (GameCanvas.sceneId != 10) {
                    switch (this.status) {
                        case 3: {
                            switch (this.trackType) {
                                // No waypoint track: chase if the hero was spotted, otherwise keep
                                // moving in the current direction until isPathClear fails or
                                // Renderer.isBlocked reports the bounds, then stand.
                                case -2:
                                case -1: {
                                    final Npc npc = this;
                                    switch (npc.moveMode) {
                                        case 2: {
                                            npc.quadrant(GameCanvas.hero.posX, GameCanvas.hero.posY);
                                            break;
                                        }
                                        default: {
                                            if (!npc.isPathClear() || Renderer.isBlocked(npc.bounds(true))) {
                                                npc.setStatus((byte)1);
                                                break;
                                            }
                                            npc.advance();
                                            break;
                                        }
                                    }
                                    break;
                                }
                                default: {
                                    // follow the waypoint track
                                    final Npc npc3 = this;
                                    int n = 0;
                                    try {
                                        // Each track row holds x,y pairs; the current pair is
                                        // reread on every call.
                                        npc3.targetX = CraftMenu.shortTable[npc3.trackType][npc3.waypointIndex];
                                        npc3.targetY = CraftMenu.shortTable[npc3.trackType][npc3.waypointIndex + 1];
                                        n = 1;
                                        // A target that differs from the last reached point starts
                                        // a walk unless a chase is under way.
                                        if ((npc3.lastX != npc3.targetX || npc3.lastY != npc3.targetY) && npc3.moveMode != 2) {
                                            npc3.moveMode = 1;
                                        }
                                        n = 2;
                                        // Both axes take a step in the same call, so diagonal
                                        // offsets close on x and y together.
                                        if (npc3.moveMode == 1) {
                                            npc3.moveX(npc3.targetX);
                                            npc3.moveY(npc3.targetY);
                                            if (npc3.xReached && npc3.yReached) {
                                                npc3.moveMode = 0;
                                                npc3.xReached = false;
                                                npc3.yReached = false;
                                                // Arrival starts a random pause, which setStatus(1)
                                                // counts down.
                                                npc3.pauseTimer = (byte)Renderer.randomRange(10, 30);
                                            }
                                        }
                                        n = 3;
                                        // While waiting, the index moves on only once the pause
                                        // has run out, wrapping to 0 after the last pair; a row of
                                        // length 8 visits indices 2, 4, 6, 0.
                                        if (npc3.moveMode == 0) {
                                            npc3.lastX = npc3.targetX;
                                            npc3.lastY = npc3.targetY;
                                            if (npc3.pauseTimer <= 0) {
                                                if (npc3.waypointIndex < CraftMenu.shortTable[npc3.trackType].length - 2) {
                                                    npc3.waypointIndex += 2;
                                                }
                                                else {
                                                    npc3.waypointIndex = 0;
                                                }
                                            }
                                        }
                                        n = 4;
                                        // Chasing: once the hero leaves the 240 by 240 chase box,
                                        // the track is dropped for good, and setStatus(1) then
                                        // picks random moves for type 10.
                                        if (npc3.moveMode == 2) {
                                            npc3.quadrant(GameCanvas.hero.posX, GameCanvas.hero.posY);
                                            n = 5;
                                            if (!inEyesArea(npc3.getHitBox())) {
                                                npc3.trackType = -1;
                                                npc3.moveMode = -1;
                                                npc3.xReached = false;
                                                npc3.yReached = false;
                                                npc3.idle = true;
                                            }
                                        }
                                    }
                                    catch (Exception ex) {
                                        System.out.println(" trackUpdate  er : " + ex + "  bug :" + n);
                                        break;
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    // start chasing once the hero enters the sight area
                    final Npc npc4 = this;
                    // Only type 10 spots the hero; the directional sight box is used until the
                    // chase starts, and the wider box after that.
                    if (GameCanvas.sceneId != 10 && (npc4.isActive() && npc4.type == 10) && inEyesArea(npc4.getHitBox())) {
                        npc4.moveMode = 2;
                        // The set-up runs only on the first sighting: both axes are marked reached
                        // and walking is set, so quadrant's first on-screen call re-opens one axis
                        // toward the hero.
                        if (npc4.idle) {
                            npc4.idle = false;
                            npc4.xReached = true;
                            npc4.yReached = true;
                            npc4.walking = true;
                            npc4.moveState = 1;
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            System.out.println(" updateWalker  er : " + ex);
        }
    }
    
    /**
     * Hidden characters are skipped, and type 0 is drawn only when GameCanvas.gameMode is even.
     */
    final void drawNpc(final Graphics graphics) {
        if (!this.hidden) {
            if (this.type == 0) {
                if (GameCanvas.gameMode % 2 == 0) {
                    this.paint(graphics);
                }
            }
            else {
                // Type 19 gets a black 8 by 6 ellipse centred on posX, from 4 above posY to 2
                // below, adjusted by the camera. The clip is first reset to the 128 by 160 view,
                // and the ellipse is drawn before the sprite so the sprite covers it.
                if (this.type == 19) {
                    final int n = 8;
                    final Graphics graphics2 = graphics;
                    final Actor actor = this;
                    graphics2.setClip(0, 0, 128, 160);
                    graphics2.setColor(0);
                    graphics2.fillArc(actor.posX - 4 - Renderer.cameraX, actor.posY - 4 - Renderer.cameraY, n, 6, 0, 360);
                }
                this.paint(graphics);
            }
        }
    }
    
    /**
     * Enters status b: nextStatus falls back to 1, velocity is cleared, and the status branch may
     * choose the next move, sometimes by calling setStatus(3) again. Facing follows nextDirection
     * only in scene 10, for type 0, or when the track entry is not 0.
     */
    public void setStatus(final byte b) {
        if (GameCanvas.sceneId == 10 || this.trackType != 0 || this.type == 0) {
            this.direction = this.nextDirection;
        }
        this.status = b;
        this.nextStatus = 1;
        // Walking starts at frame 2 while PlayerActor.blockedFlag is non-zero.
        if (this.status == 3 && PlayerActor.blockedFlag != 0) {
            this.frameIndex = 2;
        }
        else {
            this.frameIndex = 0;
        }
        this.velocityX = 0;
        this.velocityY = 0;
        switch (this.status) {
            case 1: {
                if (this.paused) {
                    break;
                }
                // In scene 10 the script decides what comes next, so nothing is chosen here.
                if (GameCanvas.sceneId == 10) {
                    return;
                }
                switch (this.type) {
                    // Track -2 rolls for a random move; positive tracks count the waypoint pause
                    // down by one per setStatus(1) call and walk once it is spent; track 0 does
                    // nothing here.
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 7:
                    case 8:
                    case 9:
                    case 12: {
                        if (this.hasTrack) {
                            if (this.trackType == -2) {
                                this.chooseRandomMove();
                                break;
                            }
                            if (this.trackType > 0) {
                                if (this.pauseTimer <= 0) {
                                    this.setStatus((byte)3);
                                    break;
                                }
                                --this.pauseTimer;
                                break;
                            }
                        }
                        break;
                    }
                    // Type 10 always walks while chasing; otherwise track -2 rolls random moves,
                    // track -1 does so only after a chase was dropped (moveMode -1), and any other
                    // track counts the pause down.
                    case 10: {
                        switch (this.trackType) {
                            case -2: {
                                switch (this.moveMode) {
                                    case 2: {
                                        this.setStatus((byte)3);
                                        break;
                                    }
                                    default: {
                                        this.chooseRandomMove();
                                        break;
                                    }
                                }
                                break;
                            }
                            case -1: {
                                if (this.moveMode == 2) {
                                    this.setStatus((byte)3);
                                    break;
                                }
                                if (this.moveMode == -1) {
                                    this.chooseRandomMove();
                                    break;
                                }
                                break;
                            }
                            default: {
                                if (this.pauseTimer <= 0) {
                                    this.setStatus((byte)3);
                                    break;
                                }
                                --this.pauseTimer;
                                break;
                            }
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return;
            }
            case 2: {
                return;
            }
            case 3:
            case 4: {
                // In scene 10 velocity stays 0 because checkAction sets it, and nextStatus 3 keeps
                // the walk animation looping.
                if (GameCanvas.sceneId == 10) {
                    this.nextStatus = 3;
                    return;
                }
                // Type 0 moves at 5, others at 4 plus a random offset from Renderer.randomRange(0,
                // 3), drawn anew on every entry into status 3 or 4.
                final int randomRange = Renderer.randomRange(0, 3);
                final int n3 = (this.type == 0) ? Npc.moveSteps[0] : (Npc.moveSteps[1] + randomRange);
                final int n4 = (this.type == 0) ? Npc.moveSteps[0] : (Npc.moveSteps[1] + randomRange);
                // Facings 0 and 1 give negative and positive y velocity, 2 and 3 negative and
                // positive x velocity.
                switch (this.direction) {
                    case 0: {
                        this.velocityY = -n4;
                        return;
                    }
                    case 1: {
                        this.velocityY = n4;
                        return;
                    }
                    case 2: {
                        this.velocityX = -n3;
                        return;
                    }
                    case 3: {
                        this.velocityX = n3;
                        break;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Chases the point (n, n2), the hero's position. While touching the hero nothing moves; if
     * GameCanvas.tryTileAction also finds a tile, its stepLength and spawnType go to loadFlag and
     * encounterIndex, both characters stop, this one is disabled and key 5 is dispatched.
     */
    private void quadrant(final int n, final int n2) {
        if (GameCanvas.hero.collidesWith(this.bounds(true)) && this.status != 2) {
            final int tryTileAction;
            if ((tryTileAction = GameCanvas.tryTileAction(this.bounds(true), 1)) != -1) {
                GameCanvas.loadFlag = GameCanvas.mapTiles[1][tryTileAction].stepLength;
                GameCanvas.animStep = tryTileAction;
                GameCanvas.encounterIndex = GameCanvas.mapTiles[1][tryTileAction].spawnType;
                this.setStatus((byte)1);
                this.setEnabled(false);
                GameCanvas.hero.setStatus((byte)1);
                GameCanvas.handleKey(5);
            }
            return;
        }
        final int n3 = n2;
        final int n4 = n;
        final Npc npc = this;
        // On screen (moveState 1), once an axis is reached the walking flag lets one axis re-open:
        // x if the x distance is at least the y distance and y is done, otherwise y if x is done.
        if (Renderer.inView(npc.bounds(true))) {
            if (npc.moveState == 1) {
                if (npc.walking) {
                    npc.walking = false;
                    if (Math.abs(npc.posX - n4) >= Math.abs(npc.posY - n3) && npc.yReached) {
                        npc.xReached = false;
                    }
                    else if (npc.xReached) {
                        npc.yReached = false;
                    }
                }
                if (!npc.xReached) {
                    npc.moveX(n4);
                }
                if (!npc.yReached) {
                    npc.moveY(n3);
                }
            }
        }
        else {
            npc.moveState = npc.chooseDirection();
        }
        // State 2 steps on x and snaps once the next step would come within 2 of the target: at
        // posX 100 toward 90 with velocityX -4, 96 is at least 92, so it steps; at 93, 89 is not,
        // so posX becomes 90 and the state is re-chosen.
        if (npc.moveState == 2) {
            if (npc.posX >= n4) {
                if (npc.posX + npc.velocityX >= n4 + 2 && npc.posX + npc.velocityX >= n4 - 2) {
                    npc.startMove(2);
                    return;
                }
                npc.posX = n4;
                npc.moveState = npc.chooseDirection();
                return;
            }
            else {
                if (npc.posX + npc.velocityX <= n4 + 2 && npc.posX + npc.velocityX <= n4 - 2) {
                    npc.startMove(3);
                    return;
                }
                npc.posX = n4;
                npc.moveState = npc.chooseDirection();
            }
        }
        else if (npc.moveState == 3) {
            if (npc.posY >= n3) {
                if (npc.posY + npc.velocityY >= n3 + 2 && npc.posY + npc.velocityY >= n3 - 2) {
                    npc.startMove(0);
                    return;
                }
                npc.posY = n3;
                npc.moveState = npc.chooseDirection();
                return;
            }
            else {
                if (npc.posY + npc.velocityY > n3 + 2 || npc.posY + npc.velocityY > n3 - 2) {
                    npc.posY = n3;
                    npc.moveState = npc.chooseDirection();
                    return;
                }
                npc.startMove(1);
            }
        }
    }
    
    /**
     * 1 while on screen; off screen, 2 when facing 0 or 1, 3 when facing 2 or 3, and -1 for any
     * other facing.
     */
    private int chooseDirection() {
        if (Renderer.inView(this.bounds(true))) {
            return 1;
        }
        if (this.direction == 0 || this.direction == 1) {
            return 2;
        }
        if (this.direction == 2 || this.direction == 3) {
            return 3;
        }
        return -1;
    }
    
    /**
     * Faces direction n with speed 4 along it and advances only when isPathClear holds; otherwise
     * it stands via setStatus(1), which also zeroes velocity. isPathClear needs the character on
     * screen, so an off-screen character never advances here.
     */
    private void startMove(final int n) {
        this.velocityY = 0;
        this.velocityX = 0;
        this.direction = n;
        this.nextDirection = n;
        switch (n) {
            case 0: {
                this.velocityY = -Npc.moveSteps[1];
                break;
            }
            case 1: {
                this.velocityY = Npc.moveSteps[1];
                break;
            }
            case 2: {
                this.velocityX = -Npc.moveSteps[1];
                break;
            }
            case 3: {
                this.velocityX = Npc.moveSteps[1];
                break;
            }
        }
        if (this.isPathClear()) {
            this.advance();
        }
        else {
            this.setStatus((byte)1);
        }
    }
    
    /**
     * Takes one startMove step toward n. When that step reaches or passes n, or posX already
     * equals n, posX is set to n and x is marked reached. If the way is not clear, the character
     * stands and x stays unreached.
     */
    private void moveX(final int n) {
        if (this.posX < n) {
            this.startMove(3);
            if (this.posX < n) {
                return;
            }
        }
        else if (this.posX > n) {
            this.startMove(2);
            if (this.posX > n) {
                return;
            }
        }
        this.posX = n;
        this.xReached = true;
        this.walking = true;
    }
    
    /**
     * Same as moveX on y, using facing 1 to increase posY and facing 0 to decrease it.
     */
    private void moveY(final int n) {
        if (this.posY < n) {
            this.startMove(1);
            if (this.posY < n) {
                return;
            }
        }
        else if (this.posY > n) {
            this.startMove(0);
            if (this.posY > n) {
                return;
            }
        }
        this.posY = n;
        this.yReached = true;
        this.walking = true;
    }
    
    /**
     * Builds the sight box as top-left x, y, width, height in the shared hitBox array: ahead of
     * the facing while patrolling, centred on the position while chasing. Facing 0 at (100, 200)
     * gives [68, 128, 64, 48]. Any other facing returns null, which inEyesArea turns into false.
     */
    private int[] getHitBox() {
        if (this.moveMode != 2) {
            switch (this.direction) {
                case 0: {
                    this.hitBox[0] = this.posX - (Npc.boxSize[0] >> 1);
                    this.hitBox[1] = this.posY - Npc.boxSize[1] - (Npc.boxSize[1] >> 1);
                    this.hitBox[2] = Npc.boxSize[0];
                    this.hitBox[3] = Npc.boxSize[1];
                    return this.hitBox;
                }
                case 1: {
                    this.hitBox[0] = this.posX - (Npc.boxSize[0] >> 1);
                    this.hitBox[1] = this.posY - (Npc.boxSize[1] >> 1);
                    this.hitBox[2] = Npc.boxSize[0];
                    this.hitBox[3] = Npc.boxSize[1];
                    return this.hitBox;
                }
                case 2: {
                    this.hitBox[0] = this.posX - Npc.boxSize[1];
                    this.hitBox[1] = this.posY - Npc.boxSize[0] + (Npc.boxSize[0] >> 2);
                    this.hitBox[2] = Npc.boxSize[1];
                    this.hitBox[3] = Npc.boxSize[0];
                    return this.hitBox;
                }
                case 3: {
                    this.hitBox[0] = this.posX;
                    this.hitBox[1] = this.posY - Npc.boxSize[0] + (Npc.boxSize[0] >> 2);
                    this.hitBox[2] = Npc.boxSize[1];
                    this.hitBox[3] = Npc.boxSize[0];
                    return this.hitBox;
                }
            }
        }
        else {
            this.hitBox[0] = this.posX - (Npc.boxSize[2] >> 1);
            this.hitBox[1] = this.posY - (Npc.boxSize[3] >> 1);
            this.hitBox[2] = Npc.boxSize[2];
            this.hitBox[3] = Npc.boxSize[3];
            return this.hitBox;
        }
        return null;
    }
    
    /**
     * Converts the box to centre-x, bottom-y form, the same convention overlaps uses for posX and
     * posY, before calling GameCanvas.isOverlapping; [68, 128, 64, 48] becomes (100, 176, 64, 48).
     * Any exception, including one from a null box, is printed and counts as not overlapping.
     */
    private static boolean inEyesArea(final int[] array) {
        try {
            if (!GameCanvas.isOverlapping(array[0] + (array[2] >> 1), array[1] + array[3], array[2], array[3], false)) {
                return false;
            }
            return true;
        }
        catch (Exception ex) {
            System.out.println("enterEyesArea er : " + ex);
            return false;
        }
    }
    
    /**
     * Moves only on a roll of 35 or more from Renderer.randomRange(0, 40); otherwise nothing
     * changes and the character stands until the next setStatus(1).
     */
    private void chooseRandomMove() {
        final int roll = Renderer.randomRange(0, 40);
        byte nextDirection = -1;
        // A 2-unit probe in the current direction tests whether the next step would take a 24 by
        // 32 footprint outside the 128 by 160 area; setStatus(3) discards these velocities
        // afterwards.
        if (roll >= 35) {
            switch (this.direction) {
                case 0: {
                    this.velocityY = -Npc.moveSteps[3];
                    break;
                }
                case 1: {
                    this.velocityY = Npc.moveSteps[3];
                    break;
                }
                case 2: {
                    this.velocityX = -Npc.moveSteps[3];
                    break;
                }
                case 3: {
                    this.velocityX = Npc.moveSteps[3];
                    break;
                }
            }
            final int velocityX = this.velocityX;
            final int velocityY = this.velocityY;
            final int n = velocityX;
            final Actor actor = this;
            // the next step would leave the screen: pick another direction
            if (!(actor.posX + n >= 0 && actor.posY + velocityY >= 0 && actor.posX + n + 24 <= 128 && actor.posY + velocityY + 32 <= 160)) {
                // Draws until the result differs from the current facing; nextDirection starts at
                // -1, so at least one draw is made.
                while (true) {
                    if (nextDirection != this.direction && nextDirection != -1) {
                        this.nextDirection = nextDirection;
                        break;
                    }
                    nextDirection = (byte)Renderer.randomRange(0, 3);
                }
            }
            else {
                // Inside the area any of the four directions may come up, including the current
                // one.
                this.nextDirection = (byte)Renderer.randomRange(0, 3);
            }
            this.direction = this.nextDirection;
            this.setStatus((byte)3);
        }
    }
    
    /**
     * The argument is ignored: -4 for facing 0, 4 otherwise; used for vertical walk actions.
     */
    private int getStepBack(final int n) {
        return this.nextDirection == 0 ? -4 : 4;
    }
    
    /**
     * The argument is ignored: -4 for facing 2, 4 otherwise; used for horizontal walk actions.
     */
    private int getStepForward(final int n) {
        return this.nextDirection == 2 ? -4 : 4;
    }
    
    /**
     * Takes y first, then x.
     */
    static void setCameraTarget(final int cameraTargetY, final int cameraTargetX) {
        Npc.cameraTargetY = cameraTargetY;
        Npc.cameraTargetX = cameraTargetX;
    }
    
    /**
     * Runs the current action for one call and reports whether it has finished, which makes
     * updateFrame load the next one. Any exception is printed and counts as not finished, so the
     * same action is tried again.
     */
    private boolean checkAction() {
        try {
            switch (this.currentAction[0]) {
                case 3:
                case 102: {
                    if (this.currentAction[0] == 102) {
                        this.status = 3;
                    }
                    else {
                        this.status = (byte)this.currentAction[0];
                    }
                    short n = 0;
                    // Entry 4 adds speed unless it is 0 or -1: facing 1 with entry 4 = 2 and no
                    // mirroring gives velocityY 4 + 2 = 6, and mirrored with entry 4 = -1 gives
                    // -4.
                    if (this.currentAction[4] != 0 && this.currentAction[4] != -1) {
                        n = this.currentAction[4];
                    }
                    switch (this.nextDirection) {
                        case 0:
                        case 1: {
                            this.velocityX = 0;
                            if (this.mirrored) {
                                this.velocityY = -(this.getStepBack(4) + n);
                                break;
                            }
                            this.velocityY = this.getStepBack(4) + n;
                            break;
                        }
                        case 2:
                        case 3: {
                            if (this.mirrored) {
                                this.velocityX = -(this.getStepForward(4) + n);
                            }
                            else {
                                this.velocityX = this.getStepForward(4) + n;
                            }
                            this.velocityY = 0;
                            break;
                        }
                    }
                    // Action 102 keeps moving but hides while touching the hero; action 3 disables
                    // a character that is not type 0 when it touches the hero, instead of moving
                    // it.
                    if (this.currentAction[0] == 102) {
                        if (GameCanvas.hero.collidesWith(this.bounds(true))) {
                            this.hidden = true;
                        }
                        else {
                            this.hidden = false;
                        }
                        this.advance();
                    }
                    else if (this.type != 0 && this.currentAction[0] != 101 && GameCanvas.hero.collidesWith(this.bounds(true))) {
                        this.setEnabled(false);
                    }
                    else {
                        this.advance();
                    }
                    // done once the aligned coordinate has been reached
                    if (this.alignAxis == 0) {
                        if (this.mirrored) {
                            if ((this.posX >= this.alignValue && this.nextDirection == 2) || (this.posX <= this.alignValue && this.nextDirection == 3)) {
                                return true;
                            }
                            return false;
                        }
                        if ((this.posX >= this.alignValue && this.nextDirection == 3) || (this.posX <= this.alignValue && this.nextDirection == 2)) {
                            return true;
                        }
                        return false;
                    }
                    if (this.mirrored) {
                        if ((this.posY >= this.alignValue && this.nextDirection == 0) || (this.posY <= this.alignValue && this.nextDirection == 1)) {
                            return true;
                        }
                        return false;
                    }
                    if ((this.posY >= this.alignValue && this.nextDirection == 1) || (this.posY <= this.alignValue && this.nextDirection == 0)) {
                        return true;
                    }
                    return false;
                }
                // Timed actions finish when waitCount reaches waitLimit; 106 also resets
                // GameCanvas.mapX to 0, and 108 stops the camera scroll.
                case 100:
                case 101:
                case 105:
                case 107:
                case 109: {
                    if (this.waitCount >= this.waitLimit) {
                        return true;
                    }
                    return false;
                }
                case 104: {
                    if (this.waitCount >= this.waitLimit) {
                        return true;
                    }
                    return false;
                }
                case 106: {
                    if (this.waitCount >= this.waitLimit) {
                        GameCanvas.mapX = 0;
                        return true;
                    }
                    return false;
                }
                case 108: {
                    if (this.waitCount >= this.waitLimit) {
                        Npc.cameraScrolling = false;
                        return true;
                    }
                    return false;
                }
                default: {
                    // Negative codes count as finished at once; any other code, such as 1, waits
                    // until the animation reaches its last frame.
                    if (this.currentAction[0] < 0) {
                        return true;
                    }
                    if (this.frameIndex < this.getLastFrame()) {
                        return false;
                    }
                    return true;
                }
            }
        }
        catch (Exception ex) {
            System.out.println(" demo update0000 : " + ex + "  type :" + this.type + "  frame:" + this.frameIndex);
            return false;
        }
    }
    
    /**
     * -1 clears the script; any other id starts at its first action immediately.
     */
    final void setScript(final int n) {
        this.scriptId = (short)n;
        this.actionIndex = -1;
        if (this.scriptId != -1) {
            this.nextDemoAction();
        }
    }
    
    /**
     * Loads the next action or, one step past the last, runs the end action; n marks progress for
     * the error print.
     */
    private void nextDemoAction() {
        int n = 0;
        try {
            ++this.actionIndex;
            // Calls after the end action return here, so the end action runs only once.
            if (this.actionIndex > Npc.actionScripts[this.scriptId].length) {
                return;
            }
            n = 1;
            if (this.actionIndex >= Npc.actionScripts[this.scriptId].length) {
                // script finished: run the cartoon's end action
                GameCanvas.clearDialog();
                GameCanvas.loadFlag = -1;
                PlayerActor.walkTargetIndex = -1;
                // Entry 4 of the cartoon row decides what follows. A positive value runs the
                // per-cartoon case and then, unless that case returns, saves the row tail and
                // starts a fade; zero or a negative value enters cartoon |value| directly.
                Renderer.cartoonTarget = Npc.cartoonScript[Npc.cartoonId][4];
                if (Renderer.cartoonTarget > 0) {
                    n = 10;
                    // default is taken for any id without its own case, wherever it sits in the
                    // switch; only id 10 does work there.
                    switch (Npc.cartoonId) {
                        default: {
                            if (Npc.cartoonId == 10) {
                                GameCanvas.actorTable[1].initActor(1, 1, 15, 185, 120, 120, 17, 18, 3, 10, 0, 100, 100, 1, 0, 100, 120, 1, 13);
                                GameCanvas.setupSlots(1);
                                GameCanvas.continueEnabled = true;
                                break;
                            }
                            break;
                        }
                        // Ids 2, 5, 9, 18, 21, 26, 29, 32, 33, 34 and 35 return after setting up
                        // their transition and skip the save and fade below; ids 4, 23, 25 and the
                        // default go on to them.
                        case 2: {
                            GameCanvas.actorTable[2].initActor(2, 1, 15, 247, 100, 100, 12, 12, 5, 15, 0, 150, 150, 2, 0, 100, 90, 1, 25);
                            GameCanvas.setupSlots(2);
                            GameCanvas.loadFlag = 3;
                            GameCanvas.encounterIndex = 0;
                            ScreenEffects.setPendingValue(3);
                            GameCanvas.hero.setStatus((byte)1);
                            ScreenEffects.transitionProgress = 0;
                            ScreenEffects.transitionType = 9;
                            return;
                        }
                        case 4: {
                            // Finds the first ally listed in slots 15 to 30 whose state is 0 and
                            // uses slot 30 five times at 15 to the left of that ally; the
                            // scriptData[87] item is added either way.
                            int n2 = -1;
                            for (int i = 15; i <= 30; ++i) {
                                if (PlayerActor.slotItems[i] != -1 && GameCanvas.allies[PlayerActor.slotItems[i]].getState() == 0) {
                                    n2 = PlayerActor.slotItems[i];
                                    break;
                                }
                            }
                            final byte b = (byte)n2;
                            if (b != -1) {
                                for (int j = 0; j < 5; ++j) {
                                    PlayerActor.useItemSlot(GameCanvas.allies, 30, GameCanvas.allies[b].posX - 15, 0, 0);
                                }
                            }
                            PlayerActor.addItem(Renderer.scriptData[87]);
                            break;
                        }
                        case 5: {
                            GameCanvas.loadFlag = 1;
                            GameCanvas.encounterIndex = 3;
                            ScreenEffects.setPendingValue(6);
                            GameCanvas.hero.setStatus((byte)1);
                            ScreenEffects.transitionProgress = 0;
                            ScreenEffects.transitionType = 9;
                            PlayerActor.useItemSlot(GameCanvas.allies, 30, GameCanvas.allies[10].posX - 15, 0, 0);
                            return;
                        }
                        case 9: {
                            GameCanvas.loadFlag = 1;
                            GameCanvas.encounterIndex = 7;
                            ScreenEffects.setPendingValue(10);
                            GameCanvas.hero.setStatus((byte)1);
                            ScreenEffects.transitionProgress = 0;
                            ScreenEffects.transitionType = 9;
                            return;
                        }
                        case 18: {
                            GameCanvas.loadFlag = 1;
                            GameCanvas.encounterIndex = 4;
                            ScreenEffects.setPendingValue(19);
                            GameCanvas.hero.setStatus((byte)1);
                            ScreenEffects.transitionProgress = 0;
                            ScreenEffects.transitionType = 9;
                            return;
                        }
                        case 21: {
                            GameCanvas.loadFlag = 1;
                            GameCanvas.encounterIndex = 10;
                            GameCanvas.hero.setStatus((byte)1);
                            ScreenEffects.transitionProgress = 0;
                            ScreenEffects.transitionType = 9;
                            return;
                        }
                        case 23: {
                            // Ids 23 and 25 deactivate or reactivate actorTable[2] and adjust
                            // Actor2.spawnCount to match.
                            GameCanvas.actorTable[2].setActive(false);
                            --Actor2.spawnCount;
                            break;
                        }
                        case 25: {
                            PlayerActor.useItemSlot(GameCanvas.allies, 30, GameCanvas.allies[9].posX, 0, 0);
                            GameCanvas.actorTable[2].setActive(true);
                            ++Actor2.spawnCount;
                            break;
                        }
                        case 26: {
                            GameCanvas.loadFlag = 1;
                            GameCanvas.encounterIndex = 5;
                            ScreenEffects.setPendingValue(27);
                            GameCanvas.hero.setStatus((byte)1);
                            ScreenEffects.transitionProgress = 0;
                            ScreenEffects.transitionType = 9;
                            return;
                        }
                        case 29: {
                            GameCanvas.loadFlag = 1;
                            GameCanvas.encounterIndex = 6;
                            ScreenEffects.setPendingValue(30);
                            GameCanvas.hero.setStatus((byte)1);
                            ScreenEffects.transitionProgress = 0;
                            ScreenEffects.transitionType = 9;
                            return;
                        }
                        case 32: {
                            GameCanvas.loadFlag = 1;
                            GameCanvas.encounterIndex = 8;
                            ScreenEffects.setPendingValue(33);
                            GameCanvas.hero.setStatus((byte)1);
                            ScreenEffects.transitionProgress = 0;
                            ScreenEffects.transitionType = 9;
                            return;
                        }
                        case 33: {
                            ScreenEffects.transitionProgress = 0;
                            ScreenEffects.transitionType = 13;
                            return;
                        }
                        case 34: {
                            GameCanvas.loadFlag = 1;
                            GameCanvas.encounterIndex = 9;
                            ScreenEffects.setPendingValue(35);
                            GameCanvas.hero.setStatus((byte)1);
                            ScreenEffects.transitionProgress = 0;
                            ScreenEffects.transitionType = 9;
                            return;
                        }
                        case 35: {
                            GameCanvas.sceneId = 0;
                            GameCanvas.screenState = 4;
                            return;
                        }
                    }
                    Npc.savedScript = new short[4];
                    // Copies entries 4 to 7, so the cartoon row needs at least 8 entries.
                    System.arraycopy(Npc.cartoonScript[Npc.cartoonId], 4, Npc.savedScript, 0, 4);
                    ScreenEffects.startFade(1);
                }
                else {
                    // Non-positive target: ids 35, 7 and 13 act first, then memory is collected
                    // and cartoon |target| is entered, so -12 enters 12 and 0 enters 0.
                    n = 13;
                    if (Npc.cartoonId == 35) {
                        GameCanvas.resetFade();
                    }
                    else if (Npc.cartoonId == 7) {
                        GameCanvas.shopOpen = true;
                    }
                    else if (Npc.cartoonId == 13) {
                        GameCanvas.bonusUnlocked = true;
                        for (int k = 0; k < 10; ++k) {
                            PlayerActor.useItemSlot(GameCanvas.allies, 30, GameCanvas.allies[18].posX, 0, 0);
                        }
                    }
                    System.gc();
                    System.out.println("cartoon add cartoon fr: " + Runtime.getRuntime().freeMemory());
                    GameCanvas.enterCartoon(Math.abs(Renderer.cartoonTarget));
                }
            }
            else {
                n = 3;
                this.currentAction = Npc.actionScripts[this.scriptId][this.actionIndex];
                // non-positive codes are dialog lines
                if (this.currentAction[0] <= 0) {
                    // Code -3 opens dialog 2 and code 0 passes -1; menu 11 is selected and no
                    // other set-up is done for dialog lines.
                    GameCanvas.startDialog(Math.abs(this.currentAction[0]) - 1);
                    GameCanvas.selectMenu(11);
                    return;
                }
                // Unlisted positive codes load no settings and finish when the animation reaches
                // its last frame.
                switch (this.currentAction[0]) {
                    // Shows the character standing and facing entry 1; status is assigned
                    // directly, so setStatus effects such as clearing velocity do not happen.
                    case 1: {
                        this.frameIndex = 0;
                        this.hidden = false;
                        this.status = (byte)this.currentAction[0];
                        this.nextDirection = (byte)this.currentAction[1];
                        break;
                    }
                    // Walk: entry 1 is the facing, entry 2 the axis, entry 3 the arrival
                    // coordinate, and entry 4 extra speed, or -1 for mirrored; checkAction moves
                    // the character on each call.
                    case 3: {
                        this.status = (byte)this.currentAction[0];
                        this.alignAxis = (byte)this.currentAction[2];
                        this.nextDirection = (byte)this.currentAction[1];
                        this.alignValue = this.currentAction[3];
                        this.mirrored = this.currentAction[4] == -1;
                        break;
                    }
                    // Timed actions start the timer at 1 with entry 1 as the limit; the ones below
                    // add their own side effect.
                    case 100: {
                        n = 4;
                        this.waitCount = 1;
                        this.waitLimit = this.currentAction[1];
                        break;
                    }
                    // Hides and stands for entry 1 calls, facing entry 2 afterwards.
                    case 101: {
                        this.hidden = true;
                        this.frameIndex = 0;
                        this.status = 1;
                        this.waitCount = 1;
                        this.waitLimit = this.currentAction[1];
                        this.nextDirection = (byte)this.currentAction[2];
                        break;
                    }
                    // Walks like action 3, but mirrored keeps its previous value, and hiding
                    // follows contact with the hero.
                    case 102: {
                        this.status = 3;
                        this.alignAxis = (byte)this.currentAction[2];
                        this.nextDirection = (byte)this.currentAction[1];
                        this.alignValue = this.currentAction[3];
                        break;
                    }
                    case 104: {
                        this.waitCount = 1;
                        this.waitLimit = this.currentAction[1];
                        // Jumps to (entry 2, entry 3) and sets state entry 4.
                        this.setPosition(this.currentAction[2], this.currentAction[3]);
                        this.setState(this.currentAction[4]);
                        break;
                    }
                    case 105: {
                        this.waitCount = 1;
                        this.waitLimit = this.currentAction[1];
                        GameCanvas.startFade(this.currentAction[2], (byte)this.currentAction[3], this.currentAction[4]);
                        break;
                    }
                    case 106: {
                        this.waitCount = 1;
                        this.waitLimit = this.currentAction[1];
                        GameCanvas.showMessage(1, this.currentAction[2]);
                        break;
                    }
                    case 107: {
                        this.waitCount = 1;
                        this.waitLimit = this.currentAction[1];
                        GameCanvas.initScroll(1, 2, 40, 40, 0);
                        break;
                    }
                    // Starts a camera scroll: entry 2 goes to scrollEndY, entry 3 to scrollEndX
                    // and entry 4 to the axis; checkAction stops it when the timer ends.
                    case 108: {
                        this.waitCount = 1;
                        this.waitLimit = this.currentAction[1];
                        final short n2 = this.currentAction[2];
                        final short n3 = this.currentAction[3];
                        final short n4 = this.currentAction[4];
                        Npc.scrollEndY = n2;
                        Npc.scrollEndX = n3;
                        Npc.scrollAxis = n4;
                        Npc.cameraScrolling = true;
                        break;
                    }
                    case 109: {
                        this.waitCount = 1;
                        this.waitLimit = this.currentAction[1];
                        break;
                    }
                }
                n = 5;
            }
        }
        catch (Exception ex) {
            System.out.println(" nextDemoAction er : " + ex + " bug : " + n);
        }
    }
    
    /**
     * True only when the character is on screen and not touching the hero; startMove and status-3
     * walking without a track rely on it.
     */
    private boolean isPathClear() {
        if (Renderer.inView(this.bounds(true)) && !GameCanvas.hero.collidesWith(this.bounds(true))) {
            return true;
        }
        return false;
    }
    
    /**
     * Box test against [x, y, w, h] with a top-left origin, treating this character as posX centre
     * and posY bottom. The span runs from the earlier start to the other box's end, and the boxes
     * overlap when both spans are shorter than the summed sizes, so touching edges do not count.
     */
    final boolean overlaps(final int[] array) {
        int n;
        int n2;
        if (array[0] < this.posX - (this.width >> 1)) {
            n = array[0];
            n2 = this.posX + (this.width >> 1);
        }
        else {
            n = this.posX - (this.width >> 1);
            n2 = array[0] + array[2];
        }
        int n3;
        int n4;
        if (array[1] < this.posY - this.height) {
            n3 = array[1];
            n4 = this.posY;
        }
        else {
            n3 = this.posY - this.height;
            n4 = array[1] + array[3];
        }
        // For posX 50, posY 100 and an 8 by 11 box against [40, 90, 10, 10], the x span 40 to 54
        // is 14 < 18 and the y span 89 to 100 is 11 < 21, so the result is true. With the box at x
        // 36 the x span is 18, not below 18, so the result is false.
        if (n2 - n < array[2] + this.width && n4 - n3 < array[3] + this.height) {
            return true;
        }
        return false;
    }
}
