/*
 * One pooled effect object with several drawing modes, each paired with its own starter.
 * startEffect, startSimpleEffect, restartEffect and startEffectWithState prepare paintFrames;
 * startEffectAt prepares paintStyled; initFlash prepares paintFlash; and startBlink prepares
 * paintBurst or paintPulse. sequence doubles as the stop flag: stop() sets it to -1, the
 * constructor stops the object, and paintFrames, paintStyled and paintBurst skip drawing while
 * stopped. Each paint call advances its own frame or timer, so animation speed follows how often
 * it is called. The static tables frameSequences, frameParts and partShapes are indexed by
 * effectId and must be filled before paintFrames runs.
 */
package rpg;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FlashEffect {

    // 图片
    static Image[] effectImages = new Image[33];
    // 动画
    static byte[][][] frameSequences = null; //动画

    // 坐标 x,y,y偏移,x偏移
    private int screenY, screenX, offsetY = 0, offsetX = 0;
    private int timer; // 计时
    private int sequence; //状态
    /**
     * The value sequence takes once stopped; isStopped compares against -1 directly.
     */
    private int stopped = -1; //停止标记
    private int frameIndex; //帧
    private int effectId;

    /**
     * Mirroring mode for paintFrames: 0 draws parts as stored, 1 mirrors them horizontally, and
     * other values draw no parts.
     */
    private int shape = 0;

    public void startEffect(int type, int x, int y, int range, int colorIndex) {
        // range becomes shape and colorIndex becomes offsetY, which setOffset later adds to y.
        // frameIndex and sequence restart at 0, so playback begins at the first frame of row 0.
        this.frameIndex = 0;
        this.sequence = 0;
        this.effectId = type;
        this.screenX = x;
        this.screenY = y;
        this.shape = range;

        this.offsetY = colorIndex;

    }

    public void startSimpleEffect(int type, int x, int y) {
        // Unlike startEffect, this leaves shape and offsetY as they were from the object's
        // previous use.
        this.frameIndex = 0;
        this.sequence = 0;
        this.effectId = type;
        this.screenX = x;
        this.screenY = y;
    }

    public void restartEffect(int type, int x, int y) {
        // Same steps as startSimpleEffect.
        this.frameIndex = 0;
        this.sequence = 0;
        this.effectId = type;
        this.screenX = x;
        this.screenY = y;
    }

    void startEffectWithState(int type, int x, int y, int state) {
        this.frameIndex = 0;

        // state picks which row of frameSequences[type] to play, and passing -1 leaves the effect
        // stopped. For type 5 with state 1 it also sets Combat.effectVariant to 1.
        this.sequence = state;
        this.effectId = type;

        this.screenX = x;
        this.screenY = y;

        if (type == 5) {
            if (state == 1) {
                Combat.effectVariant = 1;
            }
        }
    }

    // 设置提示（数字或文字）
    void startEffectAt(int x, int y, int index1, int index2) {
        this.sequence = 0;
        this.frameIndex = 0;

        this.screenX = x;
        this.screenY = y;
        // The timer starts at 16 and paintStyled subtracts 2 per call, so the drawn y offset
        // shrinks by 2 each call. index1 is the value drawn and index2 selects the style.
        this.timer = 0x10;
        this.drawX = index1;
        this.style = index2;
    }


    static void loadEffectImages() {
        // Only these indexes are loaded, and each only while its slot is still null, so repeated
        // calls do not reload.
        final byte images[] = {0, 1, 2, 3, 4, 5, 6, 8, 12, 18, 19, 20, 21, 22, 23, 27};
        for (int i = 0; i < images.length; i++) {
            if (effectImages[images[i]] == null) {
                effectImages[images[i]] = GameData.loadImage(images[i], 3);
            }
        }
    }

    private int drawX;
    private int style;

    // 画提示，随计时上移，计时结束后停止
    protected void paintStyled(Graphics g) {
        if (sequence != stopped) {
            // Styles 0 and 1 draw drawX as digits taken from GameData.images[17] or [18]. Style 2
            // draws a fixed outlined word after resetting the clip to 240 by 240. Other styles
            // draw nothing but still count down.
            switch (style) {
                case 0:
                    GameData.drawDigits(g, drawX, GameData.toScreenX(screenX),
                            GameData.toScreenY(screenY + timer), 12, 10
                            , GameData.images[17]);
                    break;
                case 1:
                    GameData.drawDigits(g, drawX, GameData.toScreenX(screenX),
                            GameData.toScreenY(screenY + timer), 12, 10
                            , GameData.images[18]);
                    break;
                case 2:
                    g.setClip(0, 0, 240, 240);
                    GameData.drawOutlinedString(g, "失误", GameData.toScreenX(screenX),
                            GameData.toScreenY(screenY + timer),
                            Graphics.TOP | Graphics.LEFT, 0xffffff, 0x00ffff
                    );
                    break;
            }
            // Tracing from startEffectAt, the text is drawn at timer offsets 16, 14, …, 2, and the
            // call that brings timer to 0 stops the effect, giving 8 drawn calls.
            if (timer > -1) {
                timer -= 2;
                if (timer <= 0) {
                    stop();
                }
            }
        }
    }

    void initFlash(int x, int y, int index) {
        screenX = x;
        screenY = y;
        sequence = 0;
        frameIndex = 0;
        timer = 0;
        effectId = index;
        try {
            // Slot 30 + effectId holds resource 29 + effectId from group 10, so effectId 1 uses
            // slot 31 and resource "30". An effectId above 2 runs past the 33 slots; that
            // exception is caught and printed like a load failure, and paintFlash then draws
            // nothing.
            if (effectImages[30 + effectId] == null) {
                effectImages[30 + effectId] = Image.createImage(
                        GameData.getResource(10, "" + (29 + effectId)));
            }
        } catch (Exception ex) {
            System.out.println("initFlashEffect er : " + ex);
        }
    }

    protected void paintFlash(Graphics g) {
        g.setClip(0, 0, 240, 240);
        if (effectImages[30 + effectId] != null) {
            // Three 71 by 42 cells are stacked at y 0, 42 and 84 and loop without stopping. timer
            // rises after each draw, and the cell changes on the call that sees 3, resetting timer
            // to 0 before the increment. After initFlash the first cell therefore shows for 4
            // calls and every later cell for 3.
            switch (frameIndex) {
                case 0:
                    GameData.drawRegion(g, 0, 0, 71, 42
                            , GameData.toScreenX(screenX),
                            GameData.toScreenY(screenY), effectImages[30 + effectId]);
                    if (timer == 3) {
                        frameIndex = 1;
                        timer = 0;
                    }
                    break;
                case 1:
                    GameData.drawRegion(g, 0, 42, 71, 42
                            , GameData.toScreenX(screenX),
                            GameData.toScreenY(screenY),
                            effectImages[30 + effectId]);
                    if (timer == 3) {
                        frameIndex = 2;
                        timer = 0;
                    }
                    break;
                case 2:
                    GameData.drawRegion(g, 0, 84, 71, 42
                            , GameData.toScreenX(screenX),
                            GameData.toScreenY(screenY),
                            effectImages[30 + effectId]);
                    if (timer == 3) {
                        frameIndex = 0;
                        timer = 0;
                    }
                    break;
            }
            timer++;
        }
    }

    void startBlink(int x, int y, int index) {
        screenX = x;
        screenY = y;
        sequence = 0;
        frameIndex = 0;
        shape = index;
        timer = 8;
    }

    void setPosition(int x, int y) {
        screenX = x;
        screenY = y;
    }

    protected void paintBurst(Graphics g) {
        if (effectImages[28] != null) {
            if (sequence != stopped) {
                // Cycles four cells of widths 14, 16, 16 and 15 at source x 0, 14, 30 and 46, one
                // cell per call, each shifted 7 to 9 pixels left and 10 up from the anchor.
                switch (frameIndex) {
                    case 0:
                        GameData.drawRegion(g, 0, 0, 14, 16
                                , GameData.toScreenX(screenX) - 7,
                                GameData.toScreenY(screenY) - 10, effectImages[28]);
                        frameIndex = 1;
                        break;
                    case 1:
                        GameData.drawRegion(g, 14, 0, 16, 16
                                , GameData.toScreenX(screenX) - 9,
                                GameData.toScreenY(screenY) - 10,
                                effectImages[28]);
                        frameIndex = 2;
                        break;
                    case 2:
                        GameData.drawRegion(g, 30, 0, 16, 16
                                , GameData.toScreenX(screenX) - 8,
                                GameData.toScreenY(screenY) - 10,
                                effectImages[28]);
                        frameIndex = 3;
                        break;
                    case 3:
                        GameData.drawRegion(g, 46, 0, 15, 16
                                , GameData.toScreenX(screenX) - 8,
                                GameData.toScreenY(screenY) - 10,
                                effectImages[28]);
                        frameIndex = 0;
                        break;
                }
                // With startBlink's timer of 8, the burst draws 8 cells (two full cycles) and
                // stops on the eighth; a timer already at 0 stops after a single cell.
                if (timer > 0) {
                    --timer;
                }
                if (timer <= 0) {
                    stop();
                }
            }
        }
    }

    protected void paintPulse(Graphics g) {
        if (effectImages[29] != null) {
            // Alternates between two 14 by 16 cells and never stops on its own. After startBlink
            // the first cell shows for 9 calls (timer 8 down to 0). Each switch then resets timer
            // to 8 and the decrement makes it 7, so later cells show for 8 calls. It ignores
            // sequence, so stop() does not halt it.
            switch (frameIndex) {
                case 0:
                    GameData.drawRegion(g, 0, 0, 14, 16
                            , GameData.toScreenX(screenX) - 7,
                            GameData.toScreenY(screenY) - 10,
                            effectImages[29]);
                    if (timer == 0) {
                        frameIndex = 1;
                        timer = 8;
                    }
                    break;
                case 1:
                    GameData.drawRegion(g, 14, 0, 14, 16
                            , GameData.toScreenX(screenX) - 7,
                            GameData.toScreenY(screenY) - 10,
                            effectImages[29]);
                    if (timer == 0) {
                        frameIndex = 0;
                        timer = 8;
                    }
                    break;
            }
            timer--;
        }
    }

    // 按当前帧的部件列表逐个绘制
    protected void paintFrames(Graphics g) {
        int i, quad = 0, pX = 0, pY = 0;
        try {
            if (sequence != stopped) {
                // Each part is four shorts as in CartoonSprite.draw: signed image index, signed
                // shape id, x offset, y offset.
                short[] frameParts = getFrameParts(getCurrentFrame());
                for (i = 0; i < frameParts.length >> 2; i++) {
                    short[] partShape = getPartShape(frameParts[(i << 2) + 1]);
                    Image effectImage = getEffectImage(frameParts[i << 2]);
                    if (effectImage == null) {
                        System.out.println("pic not exit er : " + frameParts[i * 4]);
                    } else {
                        switch (shape) {
                            case 0: {
                                quad = quadrant(frameParts[i << 2],
                                        frameParts[(i << 2) + 1]);
                                pX = GameData.toScreenX(screenX) + frameParts[i * 4 + 2];
                                pY = GameData.toScreenY(screenY) + frameParts[i * 4 + 3];
                                GameData.drawRegion(g, partShape[0], partShape[1],
                                        partShape[2], partShape[3]
                                        , pX, pY, quad,
                                        effectImage, true);
                            }
                            break;
                            case 1: {
                                quad = quadrant(frameParts[i << 2],
                                        -frameParts[(i << 2) + 1]);
                                // Horizontal mirroring subtracts the part width, as in
                                // CartoonSprite.draw mode 1.
                                pX = GameData.toScreenX(screenX) - frameParts[i * 4 + 2]
                                        - partShape[2];
                                pY = GameData.toScreenY(screenY) + frameParts[i * 4 + 3];
                                GameData.drawRegion(g, partShape[0], partShape[1],
                                        partShape[2], partShape[3]
                                        , pX, pY, quad,
                                        effectImage, true);
                            }
                            break;
                        }
                    }
                }
                // Advances once per call, even when shape matches neither case.
                advanceFrame();
            }
        } catch (Exception ex) {
            System.out.println(" effect drawFrame er : " + ex);
        }
    }

    // 推进一帧，播放到最后一帧时停止
    protected void advanceFrame() {
        // Clamps to the last frame and stops: in a 5-frame row, the call that moves past index 4
        // sets frameIndex back to 4 and stops, so the final frame is drawn once.
        if (++this.frameIndex >= FlashEffect.frameSequences[this.effectId][this.sequence].length) {
            this.frameIndex = FlashEffect.frameSequences[this.effectId][this.sequence].length - 1;
            this.stop();
        }
    }

    // 设置偏移位移
    public void setOffset(final int x, final int y) {
        // offsetX keeps its initial 0 throughout this class, so only offsetY shifts the position.
        this.screenX = x + this.offsetX;
        this.screenY = y + this.offsetY;
    }

    //停止
    void stop() {
        this.sequence = stopped;
    }

    int getState() {
        // Returns the row being played, or -1 once stopped.
        return sequence;
    }

    protected boolean isStopped() {
        return this.sequence == -1;
    }

    static short[][][] partShapes = (short[][][]) null;

    static short[][][] frameParts = (short[][][]) null;

    public static int getFrameCount(int type, int eff) {
        return FlashEffect.frameSequences[type][eff].length;
    }

    public int getCurrentFrame() {
        return FlashEffect.frameSequences[this.effectId][this.sequence][this.frameIndex];
    }

    public short[] getFrameParts(final int i) {
        return FlashEffect.frameParts[this.effectId][i];
    }

    public short[] getPartShape(final int i) {
        // Shape ids are 1-based and their sign is ignored, so ids -3 and 3 both read entry 2.
        return FlashEffect.partShapes[this.effectId][Math.abs(i) - 1];
    }

    public Image getEffectImage(final int i) {
        return FlashEffect.effectImages[i];
    }

    private static final int quadrant(final int x, final int y) {
        // Same sign-to-quadrant mapping as CartoonSprite's.
        return (x >= 0) ? ((y >= 0) ? 0 : 1) : ((y >= 0) ? 2 : 3);
    }

    public FlashEffect() {
        this.stop();
    }
}
