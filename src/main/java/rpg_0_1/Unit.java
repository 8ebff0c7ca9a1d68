/*
 * Implements a battle projectile built on Actor's position, velocity, size and bounds fields.
 * launch places it, sets a horizontal speed from its target kind and reloads the shared image.
 * update steps it each tick, drops it once it is off screen and tests collisions one step ahead,
 * while paint draws its single frame, mirrored when state is 1. Kind 0 travels right and marks the
 * selected fight slot; kind 1 travels left and hits the active battle unit.
 */
package rpg_0_1;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final
class Unit extends Actor
{
    /**
     * 0 targets GameCanvas.fightSlots and 1 targets the active battle unit; other values fly
     * without collision checks.
     */
    private byte targetKind;
    /**
     * Hit behaviour for kind 1: 0 removes the projectile on contact, 1 keeps it flying; launch
     * sets 0.
     */
    private byte mode;
    /**
     * Read as width and height pairs indexed by type * 2; type 0 gives a 20 by 10 box.
     */
    private static byte[] speeds = {
        20, 10
    };

    /**
     * Damage passed to takeHit; launch sets it to 0.
     */
    private int hitPower;

    /**
     * Single-frame animation: action 0 draws rect 1, a 24 by 4 strip, offset 11 left and 4 up.
     */
    private static short [][][] frameRects = {
        {
            {
                0, 0, 24, 4
            }
        }
    };
    private static short [][][] frameSeqs = {
        {
            {
                0, 1, -11, -4
            }
        }
    };
    private static byte [][][] frameMap = {
        {
            {
                0
            }
        }
    };

    public Unit()
    {

    }

    /**
     * Shared by every projectile and reloaded on each launch; if loading fails, the earlier image
     * stays.
     */
    private static Image bulletImage;

    /**
     * Resets position and motion; both velocities start at 0 and only velocityX is then set by
     * kind. type is fixed at 0 before the inner switch, so kind 1 always takes the -12 case.
     */
    public final void launch(int kind, int targetIndex, int x, int y, int velX, int velY)
    {
        setActive(true);
        type = 0;
        posX = x;
        posY = y;
        velocityX = 0;
        velocityY = 0;

        targetKind = (byte)kind;
        mode = 0;
        switch(targetKind)
        {
            default:
                break;

            case 0: // '\0'
                velocityX = 14;
                break;

            case 1: // '\001'
                switch(type)
                {
                    case 0: // '\0'
                        velocityX = -12;
                        break;

                    case 1: // '\001'
                        velocityX = -14;
                        break;

                    case 3: // '\003'

                        velocityX = -14;
                        break;
                }
                break;
        }
        frameIndex = 0;
        variant = 0;
        state = 0;
        width = speeds[type << 1];
        height = speeds[(type << 1) + 1];

        hitPower = 0;

        try
        {
            bulletImage = Image.createImage(Renderer.imagePath(12, "0"));
        }
        catch (Exception exception)
        {
            System.out.println(" loadBulletImg er :" + exception);
        }
    }

    /**
     * Example for state 0: group {0, 1, -11, -4} picks rect {0, 0, 24, 4}, transform quadrantOf(0,
     * 1) = 0, drawn at screen x - 11, y - 4. State 1 negates the rect number, giving transform 1,
     * and mirrors the x offset: screen x + 11 - 24, i.e. x - 13.
     */
    public final void paint(Graphics g)
    {
        try
        {
            if(isActive())
            {
                byte actionIndex = frameMap[type][variant][frameIndex];

                short seq[] = frameSeqs[type][actionIndex];

                for (int index = 0; index < seq.length >> 2; ++index)
                {
                    byte flip = 0;

                    short frameIndex = seq[(index << 2) + 1];

                    short rect[] = frameRects[type][Math.abs(frameIndex) - 1];

                    Image img = bulletImage;

                    if(img != null)
                    {
                        switch(state)
                        {
                            default:
                                break;
                            case 0: // '\0'

                                flip = (byte)quadrantOf(seq[index << 2], seq[(index << 2) + 1]);

                                int tx = Renderer.toScreenX(posX) + seq[(index << 2) + 2];

                                int ty = Renderer.toScreenY(posY) + seq[(index << 2) + 3];

                                Renderer.drawRegion(g, rect[0], rect[1], rect[2], rect[3], tx, ty, flip, img, true);
                                break;
                            case 1: // '\001'

                                flip = (byte)quadrantOf(seq[index << 2], -seq[(index << 2) + 1]);

                                tx = Renderer.toScreenX(posX) - seq[(index << 2) + 2] - rect[2];

                                ty = Renderer.toScreenY(posY) + seq[(index << 2) + 3];

                                Renderer.drawRegion(g, rect[0], rect[1], rect[2], rect[3], tx, ty, flip, img, true);
                                break;
                        }
                    }
                    else
                    {
                        System.out.println("pic not exit er : " + seq[index << 2]);
                    }
                }

            }
        }
        catch (Exception exception1)
        {
            System.out.println(" bullet drawFrame er : " + exception1);
        }
    }

    /**
     * Maps the signs of two values to 0..3: both non-negative gives 0, only the second negative 1,
     * only the first negative 2, both negative 3.
     */
    private static final int quadrantOf(int dx, int dy)
    {
        return dx >= 0 && dy >= 0 ? 0 : (dx >= 0 && dy < 0 ? 1: (dx < 0 && dy >= 0 ? 2: 3));
    }

    /**
     * With flag true the box is taken at the next position; e.g. posX 100, velocityX 14, width 20
     * gives left 104. The box rises height pixels above y, and the shared boundsBuffer is
     * returned, so later calls overwrite it.
     */
    public final int[] bounds(boolean flag)
    {
        int actionNum = 0;

        int nextY_ = 0;

        if(flag)
        {
            actionNum = posX + velocityX;
            nextY_ = posY + velocityY;
        }
        else
        {
            actionNum = posX;
            nextY_ = posY;
        }
        boundsBuffer[0] = actionNum - (width >> 1);
        boundsBuffer[1] = nextY_ - height;
        boundsBuffer[2] = width;
        boundsBuffer[3] = height;

        return boundsBuffer;
    }

    /**
     * Checks the screen before moving, so a projectile is removed on the update after it leaves;
     * collisions use bounds(true), one step past the new position.
     */
    public final void update()
    {
        if(!this.isActive())
            return;


        if(++frameIndex >= frameMap[type][variant].length)
            frameIndex = 0;

        if(!Renderer.inScreen(posX, posY, width, height))
        {
            setActive(false);
            return;
        }

        posX += velocityX;
        posY += velocityY;
        switch(targetKind)
        {
            case 1: // '\001'
                if(GameCanvas.battleUnits[BattleActor.activeUnitIndex].overlaps(bounds(true)))
                {
                    int speedExtra = 0;

                    switch(mode)
                    {
                        case 0: // '\0'
                            GameCanvas.battleUnits[BattleActor.activeUnitIndex].takeHit(hitPower, true);
                            setActive(false);
                            break;

                        case 1: // '\001'

                            GameCanvas.battleUnits[BattleActor.activeUnitIndex].takeHit(hitPower, true);

                            // speedExtra starts at 0 on each call, so mode 1 always sets velocityX
                            // to 7.
                            int targetMissile = ++speedExtra;

                            velocityX = targetMissile * 7;
                            break;
                    }

                }

                for (int index = 0; index < GameCanvas.fightSlots.length; index++)
                {
                    if (GameCanvas.fightSlots[index].isActive())
                    {
                        // isActive is rechecked so a projectile already removed by the hit above
                        // makes no further tests.
                        if (isActive())
                        {
                            if (GameCanvas.fightSlots[index].overlaps(bounds(true)))
                            {
                                setActive(false);
                            }
                        }
                    }
                }
                break;

            case 0: // '\0'
                // Only the selected slot is tested; a hit sets its state to 3 and removes the
                // projectile.
                if(GameCanvas.fightSlots[BattleActor.selectedTarget].overlaps(bounds(true)))
                {
                    GameCanvas.fightSlots[BattleActor.selectedTarget].setState((byte)3);
                    setActive(false);
                }
                return;
        }
    }
}
