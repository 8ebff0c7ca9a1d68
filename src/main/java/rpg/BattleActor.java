/*
 * Runs one enemy unit in a side-view battle as a frame-driven state machine keyed on the action
 * code. setup loads the unit's stats and home position. updateState calls tick first, then applies
 * the side effects of whatever action and frame tick left behind. These effects include
 * approaching, striking the targeted party member, taking the player's strike and dying.
 * chooseAction, reached from idle through setState(0) or tick, picks a live party member into the
 * shared activeUnitIndex and starts the next attack. All units share the static target, mode and
 * turn counters and the per-type frame tables.
 */
package rpg;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instance fields hold one unit's stats and animation state; static fields are shared by every
 * unit in the battle.
 */
public class BattleActor extends Sprite {
    int level;
    int hp;
    int maxHp;
    int cooldown;
    int evade;
    int hitCount;
    int gauge;
    int power;
    int armor;
    int moveSpeed;
    int maxMove;
    int attackPower;
    int stepCount;
    int resist;
    /**
     * Set to 3 by setup.
     */
    int waitTicks;
    int stamina;
    /**
     * Grows by moveSpeed in canAct until it reaches the threshold; it is reset to 0 whenever the
     * unit returns to its home spot.
     */
    int idleTimer;
    /**
     * While true, chooseAction never starts a new attack.
     */
    boolean isDone;
    /**
     * Spot the unit returns to after each attack; setup sets it to the spawn point plus the
     * renderer offset.
     */
    int homeX;
    int homeY;
    int deathSound;
    /**
     * Index into GameCanvas.fightSlots for types 1 and 3 in tick, and the scene passed to
     * Renderer.loadScene on death when GameCanvas.hasSave is false.
     */
    static int selectedTarget;
    /**
     * Counts units that have finished dying; setup clears it, so each setup call restarts the
     * count for every unit.
     */
    static int turnCount;
    /**
     * When 1, the player's strike damage comes from the role-and-terrain formulas in updateState
     * and armor is ignored.
     */
    static byte battleMode;
    /**
     * Index into GameCanvas.actors of the party member currently being attacked; chooseAction
     * writes it and all attack code reads it.
     */
    static int activeUnitIndex;
    /**
     * Scratch list that chooseAction rebuilds on every call.
     */
    private static Vector pendingUnits = new Vector();
    int xp;
    int mp;
    int rage;
    int luck;
    int agility;
    int defense;
    int defenseBonus;
    int staff;
    /**
     * Static, so the last unit to run setup decides it for all units.
     */
    static int hpScale;
    static byte[] damageTable = new byte[6];
    Effect spriteBody = new Effect();
    Effect popup = new Effect();
    Effect spriteHit = new Effect();
    Effect effects = new Effect();
    static final Image[] frameImages = new Image[6];
    /**
     * Per-type rows of source rectangles, four shorts per cell, read by getSpriteCells.
     */
    static short[][] animTable = (short[][])null;
    static short[][][] frameTable = (short[][][])null;
    /**
     * Indexed by type, then animation row from getIndex, then frame; a negative entry marks a
     * frame on which a hit lands.
     */
    static byte[][][] frameMap = (byte[][][])null;


    /**
     * unitStats layout as read here: 0 level, 1 max HP, 2 power, 3 attack power, 4 armor, 5 max
     * move, 6 move speed, 7 width, 8 height, 9 type. The array needs at least ten entries.
     */
    final void setup(short[] unitStats, int unitType, int x, int y, int unitId) {
        this.isDone = false;
		this.type = unitStats[9];
        this.id = unitId;
		// Position is stored in screen space by adding the renderer offset, and the same value
		// becomes the home spot.
		this.posX = x + Renderer.offsetX;
		this.homeX = this.posX;
		this.posY = y + Renderer.offsetY;
		this.homeY = this.posY;
        this.state = 0;
        this.lastState = 0;
		this.level = unitStats[0];
        this.maxHp = unitStats[1];
		this.hp = this.maxHp;
		this.power = unitStats[2];
		this.attackPower = unitStats[3];
        this.hpScale = this.level * 20;
		this.armor = unitStats[4];
		this.maxMove = unitStats[5];
		this.moveSpeed = unitStats[6];
		this.width = unitStats[7];
		this.height = unitStats[8];

        this.setActive(true);

		this.idleTimer = 0;
        this.action = 0;
        this.nextAction = 0;
        // Sprite's shared frame delay; with 2, idle frames advance every third tick, as traced in
        // tick.
        sharedTag = 2;
        this.frameIndex = 0;
        turnCount = 0;
        this.waitTicks = 3;
        this.spriteBody.stop();
        this.popup.stop();
        this.effects.stop();
    }

    /**
     * flag true serves action 34 and flag false serves actions 2 and 55. A strike lands only on
     * frames whose frameMap entry is negative. On the last frame the unit snaps back home, so the
     * attacker teleports back rather than walking.
     */
    private void updateFrame(boolean flag) {

        if(flag) {
            // The hit frame for type 5 deals plain power damage, while other types put the target
            // into action 35 and deal no damage here.
            if(frameMap[this.type][this.getIndex(this.action)][this.frameIndex] < 0 ) {
                if (this.type == 5) {
                    GameCanvas.actors[activeUnitIndex].takeHit(this.power, false);
                } else {
                    byte b2 = 35;
                    GameCanvas.actors[activeUnitIndex].setAction(b2);
                }
            }
             } else {
            if(this.type == 3 && this.frameIndex == 2) {
                // Type 3 launches its body effect one pixel below its position on frame 2 of this
                // attack.
                this.spriteBody.startAnim(1, this.posX, this.posY + 1,0 );
            }
            int r1 = Renderer.randomInRange(1,3);
            // Flags are cleared on every non-hit frame and raised only on the hit frame, so
            // FightScene sees them set for exactly that frame.
            FightScene.setFlags(false, false);
            if(frameMap[this.type][this.getIndex(this.action)][this.frameIndex] < 0 ) {
                FightScene.setFlags(true, true);
                // Damage is power plus the random bonus from randomInRange(1, 3), so a unit with
                // power 10 deals from 11 upward.
                GameCanvas.actors[activeUnitIndex].takeHit(this.power + r1, false );
                }
             }
        if (this.frameIndex == this.getLastFrame() ){
            FightScene.setFlags(false, false);
            this.setPosition2(this.homeX, this.homeY);
            this.idleTimer = 0;
            }
    }

    public final void setPosition2(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * Requires the current action to be one that getIndex maps; its -1 for any other code would
     * index frameMap out of range.
     */
    public int getLastFrame() {
        return frameMap[this.type][this.getIndex(this.action)].length - 1;
    }

    public static void drawIcon(Graphics graphics, int x, int y, int index, Image image) {
        Renderer.drawImageCell(graphics, x, y, 16,  16, index, image);
    }

    /**
     * Advances frameIndex for the current action and, when an animation ends, picks the follow-up
     * state. Cases that break instead of returning fall through to setState(nextAction) at the
     * bottom.
     */
    public void tick() {
        switch(this.action) {
            case 0: {
                // chooseAction may call setState, which changes action and resets frameIndex
                // before the checks below run.
                this.chooseAction();
                if(this.frameIndex < this.getLastFrame() ) {
                    // Post-decrement delay: with sharedTag 2 the tag goes 2→1, 1→0, then 0→-1 and
                    // reloads, so the frame advances once every three ticks.
                    if (this.instanceTag-- <= 0) {
                        this.instanceTag = sharedTag;
                        this.frameIndex++;
                    }
                }else {
                    // Reached when chooseAction found nothing to do, since it leaves frameIndex on
                    // the last frame; setState then normally goes back to 0 and tries again.
                    this.setState((byte)this.nextAction);
                }
                return ;
            }
            case 1: {
                int x = this.posX;
                int n;
                // n is the x the unit must walk past: for types 1 and 3 it is 20 pixels beyond the
                // fight slot's width, for others the target actor's right edge. Movement itself
                // happens in advance from updateState.
                switch (this.type) {
                    case 3:
                    case 1:
                        n = GameCanvas.fightSlots[selectedTarget].posX - GameCanvas.fightSlots[selectedTarget].width - 20;
                        break;
                    default:
                        n = GameCanvas.actors[activeUnitIndex].posX + GameCanvas.actors[activeUnitIndex].width ;
                }
                if (x <= n) {
                    // The walk cycle loops frames until the position passes n.
                    if (this.frameIndex < this.getLastFrame() ) {
                        this.frameIndex++;
                    }else {
                            this.frameIndex = 0;
                    }
                }else {
                    this.setState((byte)this.nextAction);
                }
                return ;
                } case 7: {
                    if (this.frameIndex < this.getLastFrame()) {
                        this.frameIndex++;
                    } else if (!this.spriteBody.isDone()) {
                        this.frameIndex = this.getLastFrame() - 1;
                    } else {
                        break;
                        }
                    return ;


                }
           case 26: {
               if(this.frameIndex < this.getLastFrame() ) {
                   this.frameIndex++;
               } else {
                   // Places the unit 142 pixels right of the target before the follow-up move.
                   this.setPosition2(GameCanvas.actors[activeUnitIndex].posX + 142, GameCanvas.actors[activeUnitIndex].posY );
                   FightScene.showMessage(0,activeUnitIndex);
                   System.out.println("id ==== " + this.id );
                   // Ids 4 and 8 follow with action 27 and ids 0–2 with action 59. Any other id
                   // ends the attack at once, going home and clearing battleOver.
                   switch (this.id) {
                       case 4, 8:
                        this.setState((byte)27);
                        break;
                       case 0, 1, 2:
                        this.setState((byte)59);
                        break;
                       default:
                        this.setPosition2(this.homeX, this.homeY);
                        this.idleTimer = 0;
                        GameCanvas.battleOver = false;
                        this.setState((byte)0);
                        break;
                       }
						return ;
               }
                return ;
               }
            // Shared ending for both special attacks, with damage applied each frame in
            // updateState.
            case 27: case 59: {
                if(this.frameIndex < this.getLastFrame() ) {
                    this.frameIndex++;
                } else {
                    this.setPosition2(this.homeX, this.homeY);
                    this.idleTimer = 0;
                    GameCanvas.battleOver = false;
                    this.setState((byte)0);
                }
                return ;
            }
            case 9: {
                if (this.frameIndex < this.getLastFrame()) {
                    this.frameIndex++;
                }
                else {
                    // Each type ends its wind-up beside the target, 10 pixels past its right edge
                    // for types 0, 4 and 5. Type 0 uses action 34 when randomInRange(0, 3) returns
                    // 2, type 4 always uses 55, and type 5 splits between 2 and 34 on
                    // randomInRange(0, 1).
                    if (this.type == 0) {
                        this.setPosition2(GameCanvas.actors[activeUnitIndex].posX + GameCanvas.actors[activeUnitIndex].width + 10, GameCanvas.actors[activeUnitIndex].posY);
                        if (Renderer.randomInRange(0, 3) == 2) {
                            this.setState((byte)34);
                        }
                        else {
                            this.setState((byte)2);
                        }
                    }
                    else if (this.type == 4) {
                        this.setPosition2(GameCanvas.actors[activeUnitIndex].posX + GameCanvas.actors[activeUnitIndex].width + 10, GameCanvas.actors[activeUnitIndex].posY);
                        this.setState((byte)55);
                    }
                    else if (this.type == 5) {
                        this.setPosition2(GameCanvas.actors[activeUnitIndex].posX + GameCanvas.actors[activeUnitIndex].width + 10, GameCanvas.actors[activeUnitIndex].posY);
                        if (Renderer.randomInRange(0, 1) == 0) {
                            this.setState((byte)2);
                        }
                        else {
                            this.setState((byte)34);
                        }
                    }
                    else {
                        this.setPosition2(GameCanvas.actors[activeUnitIndex].posX + GameCanvas.actors[activeUnitIndex].width, GameCanvas.actors[activeUnitIndex].posY);
                        this.setState((byte)2);
                    }
                }
                return ;
            }
            case 30: {
                if(this.frameIndex < this.getLastFrame() ) {
                    this.frameIndex++;
                } else {
                    // Same 142-pixel placement as action 26, then straight into the basic attack.
                    this.setPosition2(GameCanvas.actors[activeUnitIndex].posX + 142, GameCanvas.actors[activeUnitIndex].posY );
						this.setState((byte)2);
						return ;
                        }
                return ;
            }
            case 12: {
                if(this.frameIndex < this.getLastFrame() ) {
                    this.frameIndex++;
                }else {
                        this.setPosition2(this.homeX, this.homeY);
						this.setState((byte)0);
						return ;
					 }
                    return ;
                } default: {
                    if(this.frameIndex < this.getLastFrame() ) {
                        this.frameIndex++;
                        return ;
			}
		}
                break;
		}
        this.setState((byte)this.nextAction);

	}

    /**
     * Draw order sets layering: the sprite first, then its body effect, the damage label and the
     * effects overlay on top.
     */
    void render(Graphics graphics) {
                this.paint(graphics);
                this.spriteBody.drawFrame(graphics);
                this.popup.drawLabel(graphics);
                this.effects.drawFrame(graphics);
    }

    /**
     * Per-frame update: tick runs first, so the checks below see the frame tick just produced.
     */
    final void updateState(int i) {
                this.tick();
                switch (this.action) {

                    case 0:

						return ;
                     case 1:
                        this.advance();
						return ;
                     case 2: case 55: {
                         updateFrame(false) ;
                         return;
                        }
                     case 34: {
                         updateFrame(true);
                         return;
                     }
                    case 7: {
                        if (this.isActive()) {
                            if (this.frameIndex == 1) {
                                // Frame 1 of the death animation hands out hit-streak points to
                                // every active, living actor.
                                for (int j = 0; j < GameCanvas.actors.length; ++j) {
                                    if (GameCanvas.actors[j].isActive() && !GameCanvas.actors[j].isDead()) {
                                        // Ids 30–34 award fixed amounts and id 35 awards nothing.
                                        // Each fixed case uses continue to skip to the next actor.
                                        if (this.id > 29 && this.id < 36) {
                                            switch (this.id) {
                                                case 30:{
                                                    GameCanvas.actors[j].addHitStreak(130);
                                                    continue;
                                                }
                                                case 31:{
                                                    GameCanvas.actors[j].addHitStreak(200);
                                                    continue;
                                                }
                                                case 32: {
                                                    GameCanvas.actors[j].addHitStreak(230);
                                                    continue;
                                                }
                                                case 33: {
                                                    GameCanvas.actors[j].addHitStreak(260);
                                                    continue;
                                                }
                                                case 34: {
                                                    GameCanvas.actors[j].addHitStreak(50);
                                                }
                                            }
                                        } else if (GameCanvas.actors[j].level < this.level + 2) {
                                            // Actors under this unit's level + 2 get (3·level −
                                            // theirs)·3 + |difference|·3; with this level 5 and
                                            // theirs 4 that is 33 + 3 = 36. Higher-level actors
                                            // get 3.
                                            GameCanvas.actors[j].addHitStreak((this.level * 3 - GameCanvas.actors[j].level) * 3 + Math.abs(GameCanvas.actors[j].level - this.level) * 3);
                                        }
                                        else {
                                            GameCanvas.actors[j].addHitStreak(3);
                                        }
                                    }
                                }
                                Renderer.terrain2 = Renderer.terrain2;
                                final int findIdleEffect;
                                // The death burst plays only if GameCanvas has a free effect slot;
                                // otherwise it is skipped.
                                if ((findIdleEffect = GameCanvas.findIdleEffect()) != -1) {
                                    GameCanvas.effects2[findIdleEffect].startEffect(0, this.posX, this.posY, 0, 0);
                                }
                            }
                            // Clearing id stops the reward code from running for this unit again
                            // once it is inactive.
                            if (this.frameIndex == this.getLastFrame()) {
                                ++BattleActor.turnCount;
                                this.setActive(false);
                                this.id = -1;

                            }
                            return ;
                        }
                        break;

                    }
                    // Actions 3, 19 and 20 are this unit receiving the current player's strike,
                    // computed and applied once, on frame 1. hp is only lowered here; checkDeath
                    // handles reaching zero.
                    case 19: case 20: case 3: {
                        // the active party member's strike lands on this enemy
                        if (this.frameIndex == 1) {
                            FightScene.setFlags(true, true);
                            switch (this.action) {
                                case 3: {
                                    this.spriteBody.startAnim(0, this.posX, this.posY, 0, -5);
                                    break;
                                }
                                case 19: {
                                    this.effects.startAt(0, this.posX, this.posY - 5);
                                    break;
                                }
                                case 20: {
                                    this.effects.startAt(0, this.posX, this.posY - 15);
                                    break;
                                }
                            }
                            final Actor2 actor2;
                            // Base damage is strength + baseHp + guardBonus + weapon type +
                            // randomInRange(0, 5).
                            int n = (actor2 = GameCanvas.actors[GameCanvas.activeRoles[Actor2.playerIndex]]).strength + actor2.baseHp + actor2.guardBonus + actor2.getWeaponType()
                                    + Renderer.randomInRange(0, 5);
                            // In mode 1 the party role and terrain can replace the base. For
                            // example, role 0 on terrain 4 with strength 30 gives 105 + 60/3 =
                            // 125, and the division is integer. Unlisted role/terrain pairs keep
                            // the base value.
                            if (BattleActor.battleMode == 1) {
                                switch (GameCanvas.activeRoles[Actor2.playerIndex]) {
                                    case 0: {
                                        switch (Renderer.terrain) {
                                            case 4: {
                                                n = 105 + (actor2.strength << 1) / 3;
                                                break;
                                            }
                                            case 2: {
                                                n = 25 + (actor2.strength << 1) / 3;
                                                break;
                                            }
                                            case 0: {
                                                n = 30 + (actor2.strength << 1) / 3;
                                                break;
                                            }
                                            case 5: {
                                                n = 10 + (actor2.strength << 1) / 3;
                                            }
                                        }
                                        break;
                                    }
                                    case 1: {
                                        switch (Renderer.terrain) {
                                            case 4: {
                                                n = 4 + (actor2.strength << 1) / 5;
                                                break;
                                            }
                                            case 2: {
                                                n = 190 + (actor2.strength << 1) / 3;
                                                break;
                                            }
                                            case 0: {
                                                n = 65 + (actor2.strength << 1) / 3;
                                                break;
                                            }
                                            case 5: {
                                                n = 5 + (actor2.strength << 1) / 5;
                                            }
                                        }
                                        break;
                                    }
                                    case 2: {
                                        switch (Renderer.terrain) {
                                            case 1: {
                                                n = 46 + (actor2.strength << 1) / 3;
                                                break;
                                            }
                                            case 3: {
                                                n = 18 + (actor2.strength << 1) / 3;
                                                break;
                                            }
                                            case 5: {
                                                n = 58 + (actor2.strength << 1) / 3;
                                            }
                                        }
                                        break;
                                    }
                                }
                                // Guarding doubles the damage, and a roll against a range widened
                                // by spriteCells can double it again, up to four times the base.
                                if (actor2.isGuarding()) {
                                    n += n;
                                }
                                if (Renderer.randomInRange(0, 20 + actor2.spriteCells) == 5) {
                                    n += n;
                                }
                                int n2 = n;
                                // Zero or negative damage still costs 1 HP and shows 1.
                                if (n > 0) {
                                    this.hp -= n;
                                }
                                else {
                                    n2 = 1;
                                    --this.hp;
                                }
                                this.popup.startLabel(this.posX - 10, this.posY - 45, n2, 1);
                            }
                            else {
                                if (actor2.isGuarding()) {
                                    n += n;
                                }
                                if (Renderer.randomInRange(0, 20 + actor2.spriteCells) == 5) {
                                    n += n;
                                }
                                // Outside mode 1 armor is subtracted. With damage 40 and armor 15
                                // the unit loses 25, while armor above the damage costs only 1.
                                // Equal values give 0.
                                if (this.armor > n) {
                                    --this.hp;
                                    this.popup.startLabel(this.posX - 10, this.posY - 45, 1, 1);
                                }
                                else {
                                    n -= this.armor;
                                    this.hp -= n;
                                    this.popup.startLabel(this.posX - 10, this.posY - 45, n, 1);
                                }
                            }
                        }
                        return ;

                    }

                    case 6: {
						if (this.frameIndex == 1) {
							// Action 6 shows a 0 label of style 2 on its first frame.
							this.popup.startLabel(this.posX - 18, this.posY - 45, 0, 2);
						}
						break;

                    }
                    // Special attacks 27 and 59 against the targeted party member. The target's
                    // maxHp, hitCounter and shield type act as its defense here.
                    case 27: case 59: {
                        int n;
                        final BattleActor actor3 = this;
                                Actor2 actor = GameCanvas.actors[activeUnitIndex];
                                if (actor3.id == 10) {
                                    n = 150;
                                }
                                else if (actor3.level < actor.level) {
                                    // With attack power 60 against a defense sum of 90: 60 − 30 =
                                    // 30, scaled ×12/10 to 36 at equal or lower level. The same
                                    // base becomes 45 one level above the target and 54 at two or
                                    // more levels above.
                                    n = (actor3.attackPower - (actor.maxHp + actor.hitCounter + actor.getShieldType()) / 3) * 12 / 10;
                                }
                                else if (actor3.level == actor.level) {
                                    n = (actor3.attackPower - (actor.maxHp + actor.hitCounter + actor.getShieldType()) / 3) * 12 / 10;
                                }
                                else if (actor3.level > actor.level && actor3.level - actor.level < 2) {
                                    n = (actor3.attackPower - (actor.maxHp + actor.hitCounter + actor.getShieldType()) / 3) * 15 / 10;
                                }
                                else {
                                    n = (actor3.attackPower - (actor.maxHp + actor.hitCounter + actor.getShieldType()) / 3) * 18 / 10;
                                }
                                // Damage is floored at 1; id 10 always deals 150.
                                if (n <= 0) {
                                    n = 1;
                                }
                                switch (actor3.action) {
                                    case 27: {
                                        if (actor3.frameIndex == 4) {
                                            actor3.spriteBody.startAnim(3, actor.posX, actor.posY, 0);
                                        }
                                        // Action 27 applies damage on every negative frame, with
                                        // its effect launched on frame 4.
                                        if (BattleActor.frameMap[actor3.type][actor3.getIndex(actor3.action)][actor3.frameIndex] < 0) {
                                            actor.takeHit(n, true);
                                            return ;
                                        }
                                        return ;
                                    }
                                    case 59: {
                                        switch (actor3.type) {
                                            case 3: {

                                                // Only type 3 does anything on action 59: on frame
                                                // 14 it sets the target's status to 3 and halves its
                                                // baseHp + guardBonus + weapon total out of baseHp.
                                                // With 40 + 10 + 2, 26 is taken, leaving baseHp 14.
                                                if (actor3.frameIndex == 14) {
                                                    actor3.spriteBody.startAnim(0, actor.posX, actor.posY, 0);
                                                    actor.status = 3;
                                                    actor.baseHp -= (actor.baseHp + actor.guardBonus + actor.getWeaponType()) >> 1;
                                                }
                                                return ;
                                            }
                                            default: {
                                                return ;
                                            }
                                        }

                                    }
                                }

                    }

                }
    }

    /**
     * Decides the next attack once the unit has waited long enough. Its frameIndex setting makes
     * tick fall back to nextAction if no attack starts.
     */
    private void chooseAction() {
        if (!this.isDone && !GameCanvas.battleOver && this.canAct(51)) {
              this.frameIndex = this.getLastFrame();
            // pick a random party member that is not in its dying state
            pendingUnits.removeAllElements();
            // Candidates are party members not in action 7. The vector must end up non-empty,
            // because elementAt throws on an empty Vector.
            for (int i = 0; i < GameCanvas.activeRoles.length; i++ ) {
                    if(GameCanvas.actors[GameCanvas.activeRoles[i]].action != 7) {
                    pendingUnits.addElement(new Integer(GameCanvas.activeRoles[i]));
                }
            }
            int n =Renderer.randomInRange(0, pendingUnits.size() - 1);
            activeUnitIndex = (int)pendingUnits.elementAt(n);
            // If the chosen member is inactive, no action is set and the next idle tick tries
            // again.
            if (GameCanvas.actors[activeUnitIndex].isActive()) {
                final BattleActor actor = this;
                        switch (actor.type) {
                            case 0: {
                                // Type 0 plays cartoon 22 once, when its hp is under 25000, the
                                // screen isn't already marked dirty and cartoonId isn't 5. Setting
                                // screenDirty stops it repeating, and every other path starts the
                                // wind-up, action 9.
                                if(Npc.cartoonId != 5) {
                                    if (!GameCanvas.screenDirty) {
                                        if (actor.hp < 25000) {
                                            GameCanvas.enterCartoon(22);
                                            GameCanvas.screenDirty = true;
                                        }
                                        else {
                                            actor.setState((byte)9);
                                        }
                                    }
                                    else {
                                        actor.setState((byte)9);
                                    }
                                }else {
                                    actor.setState((byte)9) ;
                                }
                                break;
                            }
                            case 2:{
                                // Types 2 and 3 use special action 26 on one of randomInRange(0,
                                // 6)'s results and otherwise use the wind-up; other types not
                                // listed start nothing.
                                if(Renderer.randomInRange(0, 6) == 3) {
                                    actor.setState((byte)26);
                                } else {
                                            actor.setState((byte)9);
                                }
                                break;

                            }
                            case 3: {
                                if(Renderer.randomInRange(0, 6) == 3) {
                                    actor.setState((byte)26);
                                } else {
                                    actor.setState((byte)9);
                                }
                                break;
                            }

                            case 5: {
                                actor.setState((byte)9);
                                break;
                            }
                            case 4: {
                                    actor.setState((byte)9);

                            break;
                            }
                        }
            }
        }
    }


    /**
     * Returns false while the canvas has pending actions and while the idle timer is still
     * building. With moveSpeed 10 and n 51 the timer passes 10…60, so the seventh call is the
     * first to return true. A moveSpeed of 0 never acts.
     */
    public final boolean canAct(int n) {
        if (GameCanvas.hasPendingActions()) {
            return false;
        }
        if (this.idleTimer < n) {
            this.idleTimer += this.moveSpeed;
            return false;
        }
        return true;
    }



    /**
     * On zero or negative hp, loads the unit's death scene, or selectedTarget's when there is no
     * save, and starts the dying action 7.
     */
    protected final void checkDeath() {
        if (this.hp <= 0) {

            if (GameCanvas.hasSave) {
                Renderer.loadScene(this.deathSound);
            }
            else {
                Renderer.loadScene(BattleActor.selectedTarget);
            }
            this.setState((byte)7);
        }
    }

    /**
     * Every state change restarts the animation and pause counters. Only action 1 chains into the
     * attack, action 2; everything else returns to idle.
     */
    final void setState(byte action) {
        this.action = action;
        this.state = lastState;
        if(this.action == 1) {
            nextAction = 2;
        } else {
            nextAction = 0;
        }
        this.frameIndex = 0;
        this.pauseTicks = 0;
        this.pauseIndex = 0;
            switch (this.action) {
                case 0:
                    // Entering idle immediately tries to choose a new attack, so setState(0) may
                    // itself call setState again with a non-zero action.
                    this.chooseAction();
                    break;
                case 1: {
                    this.pauseTicks = 8;
                    this.pauseIndex = 0;
                }

		}
	}


    final int getMode() {
        if (this.state == 2) {
            return 1;
        }
        return 0;
    }

    /**
     * n is an animation row from getIndex; the result is the current frame's entry, negative on
     * hit frames.
     */
    short getFrame(int n) {
        return (short)frameMap[this.type][n][this.frameIndex];
    }

    short[] getHitboxes(int n) {
        return frameTable[this.type][n];
    }

    /**
     * The sign of n is dropped and |n| − 1 selects a block of four shorts. For example, −3 and 3
     * both read entries 8 to 11. Types 4 and 5 take their cells from Actor2's tables, others from
     * animTable.
     */
    short[] getSpriteCells(final int n) {
        final int n2 = Math.abs(n) - 1;
        final short[] array = new short[4];
        for (int i = 0; i < array.length; ++i) {
            if (this.type == 4) {
                array[i] = Actor2.shortTable[0][(n2 << 2) + i];
            }
            else if (this.type == 5) {
                array[i] = Actor2.shortTable[1][(n2 << 2) + i];
            }
            else {
                array[i] = BattleActor.animTable[this.type][(n2 << 2) + i];
            }
        }
        return array;
    }

    /**
     * Types 4 and 5 draw from the renderer's image set, all other types from frameImages.
     */
    Image getImage(int n) {
        if (this.type == 4 || this.type == 5) {
            return Renderer.images[n];
        }
        return frameImages[n];
    }

    /**
     * Maps action codes to animation rows in frameMap, and several actions share a row, such as 27
     * and 34 on row 5. Any unlisted code returns -1.
     */
    int getIndex(int n) {
        switch (n) {
            case 1:
            case 7:
                return 1;
            case 0:
            case 11:
            case 12:
            case 26:
            case 30:
                return 0;
            case 19:
                return 1;
            case 2:
            case 55:
                return 2;
            case 20:
                return 4;
            case 3:
                return 1;
            case 27:
                return 5;
            case 59:
                return 3;
            case 6:
                return 0;
            case 9:
                return 0;
            case 34: {
                return 5;
            }

            default: {

                break;
            }
        }
        return -1;
    }

}
