/*
 * Models a battle combatant as a frame-counted state machine: direction holds the current state,
 * stepDelay counts frames up to the last entry of the actionTable row that getFrameIndex picks,
 * and changeState resets those counters and chooses nextState. On each tick updateActor first
 * calls updateAnimation, which advances stepDelay and handles transitions. It then runs the
 * routine for the current state, which fires effects, damage and skills on particular frames,
 * often on frames whose table entry is negative. Attacks begin in chooseAttack and hits begin in
 * takeHit; most action endings clear Sprite2.game.actionPending and call decayTimers, which ages
 * the timed buffs set by applySkill. Stats, experience, levels and gold are kept here too, partly
 * in statics shared by every instance and partly in GameData.
 */
package rpg;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instances stay hidden until init is called. tileCol selects the kind, 0, 1 or 2. The kind picks
 * the rows read from actionTable, animTable and skillTable, and the stat formulas used in
 * applyLevelUp.
 */
public class Monster extends BattleUnit {
    /**
     * Index into Sprite2.game.activePlayers. The value stored there (0, 1 or 2) selects the skill
     * group in chooseAttack, in updateStateTwo and in the applySkill calls of states 23 and 24. It
     * is static, so every instance reads the same index.
     */
    static int monsterIndex;
    /**
     * Incremented on every init call. updateStateSeven compares it with
     * GameCanvas.countReadyPlayers() to tell when the last dead unit has been cleared.
     */
    static byte spawnCount;
    static boolean paused;
    /**
     * Extra defense added in strikeBack. It is set from armor while guarding (state 8) or by
     * applySkill, and decayTimers zeroes it once mpCost has run out.
     */
    int bonusDefense;
    /**
     * Paired with shieldTimer. decayTimers counts the timer down and zeroes this amount on a call
     * that finds the timer already at 0.
     */
    int shieldAmount;
    int shieldTimer;
    /**
     * Damage waiting for strikeBack. takeHit stores it; the scripted states 35 and 32 put 150 and
     * 200 here just before each of their hits.
     */
    int incomingDamage;
    int baseLevel;
    int skillLevel;
    /**
     * Holds the last amount passed to restoreHp or restoreDefense. updateStateTen shows a hero's
     * copy of this field as a floating number.
     */
    int knockback;
    /**
     * Counts idle ticks during combat. Every second such tick lowers skillId by one (see
     * updateActor).
     */
    int attackCounter;
    int debuffValue;
    int energy;
    boolean levelUpFlag;
    /**
     * While true, states that would fall back to idle go to 21 instead of 0, and strikeBack skips
     * its skillId regeneration. updateActor clears it once skillId drops to 0 or below.
     */
    private boolean inCombat;
    /**
     * Ticks spent in states 23, 24 and 43. applySkill fires when the count reaches 17 or 18, and
     * updateAnimation zeroes it when those states finish, so the skill fires once per action.
     */
    private int animCounter;
    private byte facing2;
    private byte moveState;
    private byte actionPhase;
    private byte animPhase;
    /**
     * Shrinks the range of the dodge roll in takeHit.
     */
    private int agility;
    int debuffTimer;
    /**
     * The 1-based stage reached through addProgressBytes or addProgressShorts. init starts it at
     * 1, and each call advances it by at most one stage.
     */
    int stageIndex;
    int progress;
    private int burstCharge;
    private int rage;
    private int focus;
    /**
     * Static, so shared by every instance. init resets both flags to false, which means spawning
     * any unit switches off a bonus already set. While this flag is set, gainExperience adds twice
     * the amount.
     */
    private static boolean doubleSpeed;
    private static boolean doubleGold;
    /**
     * All three tables start null and must be filled before getLastFrame, getPart or any state
     * routine runs. Each is indexed first by tileCol.
     */
    static short[][] skillTable = (short[][])null;
    /**
     * Indexed as [kind][row][frame]. The length of a row sets how many frames an action lasts. A
     * negative entry marks a frame on which a state routine moves the unit, starts an effect or
     * hits the target.
     */
    static byte[][][] actionTable = (byte[][][])null;
    static short[][][] animTable = (short[][][])null;

    public Monster() {
        this.setVisible(false);
    }

    /**
     * Copies the given stats in and resets every per-action counter. The mapping is direct: kind
     * goes to tileCol, x to tileRow and level to level2. Screen positions become world positions
     * by adding the camera offset, and the result is also stored in originX and originY. That is
     * the home point that states 13, 18, 32 and 35 return to.
     */
    void init(int kind, int level, int x, int y, int hp, int maxHp, int targetIndex, int armor, int chargeRate, int baseDamage, int sceneId, int defense, int speed, int frameLimit, int skillId, int cooldown, int attackPower, int skillLevel, int power) {
        this.actionDone = true;
        this.setVisible(true);
        this.tileCol = kind;
        this.level2 = level;
        this.hp = hp;
        this.maxHp = maxHp;
        this.defense = defense;
        this.speed2 = speed;
        this.skillId = skillId;
        this.cooldown = cooldown;
        this.skillLevel = skillLevel;
        this.targetIndex = targetIndex;
        this.armor = armor;
        this.chargeRate = chargeRate;
        this.baseDamage = baseDamage;
        this.frameLimit = frameLimit;
        this.sceneId = sceneId;
        this.power = power;
        this.tileRow = x + GameData.cameraX;
        this.originX = this.tileRow;
        this.offsetY = y + GameData.cameraY;
        this.originY = this.offsetY;
        this.baseLevel = this.level2;
        this.animTick = 0;
        this.frameCount = 0;
        this.direction = 0;
        this.nextState = 0;
        this.width = 30;
        this.height = 20;
        // This writes a static field, so the reset applies across all sprites rather than to this
        // unit alone.
        CartoonSprite.DEFAULT_KIND = 0;
        this.stepDelay = 0;
        this.chargeTimer = 0;
        // Stays -1 until chooseAttack stores GameData.positionValue in it.
        this.stepCount = -1;
        this.evadeRate = 10;
        this.hitCount = 0;
        this.knockback = 0;
        this.attackPower = attackPower;
        // Counted per call, so running init twice on one instance counts it twice toward the total
        // that updateStateSeven compares against.
        ++spawnCount;
        this.inCombat = false;
        this.attackCounter = 0;
        this.stageIndex = 1;
        this.energy = 0;
        this.burstCharge = 0;
        this.rage = 0;
        this.focus = 0;
        doubleSpeed = false;
        doubleGold = false;
    }

    /**
     * Level-1 stats for a fresh unit. It also overwrites the shared GameData.gold with 200.
     */
    void setDefaults() {
        this.level2 = 1;
        this.maxHp  = 200;
        this.hp     = 200;
        this.speed2    = 100;
        this.defense     = 100;
        this.targetIndex   = 25;
        this.armor = 15;
        this.chargeRate = 4;
        this.baseDamage   = 8;
        this.power        = 10;
        this.sceneId    = 0;
        this.skillLevel = 1;
        this.skillId    = 0;
        GameData.gold = 200;
    }

    /**
     * Ends every timed buff and debuff at once by zeroing both each counter and its value;
     * decayTimers would otherwise clear them one step at a time. evadeRate goes back to 10 and
     * hitCount to 0.
     */
    void clearEffects() {
        this.hpLoss = 0;
        this.mpCost = 0;
        this.statusTurns = 0;
        this.extraSpeed = 0;
        this.critBonus = 0;
        this.evadeRate = 10;
        this.hitCount = 0;
        this.shieldTimer = 0;
        this.shieldAmount = 0;
        this.debuffTimer = 0;
        this.debuffValue = 0;
    }

    /**
     * Moves the unit to a new home point and returns it to state 0 without touching stats. Unlike
     * init, it keeps stageIndex, energy and attackCounter.
     */
    void resetAt(int x, int y) {
        this.direction = 0;
        this.nextState = 0;
        this.tileRow = x + GameData.cameraX;
        this.originX = this.tileRow;
        this.offsetY = y + GameData.cameraY;
        this.originY = this.offsetY;
        this.baseLevel = this.level2;
        this.levelUpFlag = false;
        CartoonSprite.DEFAULT_KIND = 0;
        this.stepDelay = 0;
        this.chargeTimer = 0;
        this.stepCount = -1;
        this.evadeRate = 10;
        this.hitCount = 0;
        this.knockback = 0;
        this.inCombat = false;
        // paint draws the effect, status and damage layers every frame whatever the state, so they
        // are stopped here to keep an earlier fight's effects from carrying over.
        this.effectLayer.stop();
        this.statusLayer.stop();
        this.damageLayer.stop();
        this.auraLayer.stop();
    }

    void setInCombat(boolean inCombat) {
        this.inCombat = inCombat;
    }

    void setKnockback(int knockback) {
        this.knockback = knockback;
    }

    void setEnergy(int energy) {
        this.energy = energy;
    }

    void addEnergy(int amount) {
        this.energy += amount;
    }

    int getEnergy() {
        return this.energy;
    }

    void setAgility(int agility) {
        this.agility = agility;
    }

    int getAgility() {
        return this.agility;
    }

    void setFacing(byte facing) {
        this.facing2 = facing;
    }

    void setMoveState(byte moveState) {
        this.moveState = moveState;
    }

    void setActionPhase(byte actionPhase) {
        this.actionPhase = actionPhase;
    }

    void setAnimPhase(byte animPhase) {
        this.animPhase = animPhase;
    }

    byte getFacing() {
        return this.facing2;
    }

    byte getMoveState() {
        return this.moveState;
    }

    byte getActionPhase() {
        return this.actionPhase;
    }

    byte getAnimPhase() {
        return this.animPhase;
    }

    /**
     * Writes the static flag, so it changes addGold for every instance, not only this one.
     */
    void setDoubleGold(boolean doubleGold) {
        Monster.doubleGold = doubleGold;
    }

    void setDoubleSpeed(boolean doubleSpeed) {
        Monster.doubleSpeed = doubleSpeed;
    }

    boolean isDoubleSpeed() {
        return doubleSpeed;
    }

    void addFocus(int amount) {
        this.focus += amount;
    }

    void addRage(int amount) {
        this.rage += amount;
    }

    void addBurstCharge(int amount) {
        this.burstCharge += amount;
    }

    /**
     * Shifting left by one doubles the amount: 35 becomes 70 while doubleGold is set. A negative
     * amount lowers gold, and no upper bound is applied.
     */
    static void addGold(int amount) {
        if (doubleGold) {
            GameData.gold += amount << 1;
        } else {
            GameData.gold += amount;
        }

    }

    /**
     * The balance is not checked here.
     */
    static void spendGold(int amount) {
        GameData.gold -= amount;
    }

    /**
     * Adds to progress and advances at most one stage per call: the current stage's threshold is
     * subtracted and stageIndex rises. At stage 1 with progress 10, adding 8 gives 18, which meets
     * 15, so progress becomes 3 at stage 2. Adding 60 from 0 at stage 1 still reaches only stage
     * 2, with 45 left over. The table has four entries, so stageIndex must be between 1 and 4 when
     * this runs.
     */
    void addProgressBytes(int amount) {
        this.progress += amount;
        byte[] thresholds = new byte[]{15, 50, 72, 92};
        if (this.progress >= thresholds[this.stageIndex - 1]) {
            this.progress -= thresholds[this.stageIndex - 1];
            ++this.stageIndex;
        }

    }

    /**
     * Same one-stage-per-call rule with eight thresholds, so stageIndex must be between 1 and 8.
     * At stage 3 (threshold 70), progress 65 plus 10 becomes 75, which leaves 5 at stage 4.
     */
    void addProgressShorts(int amount) {
        this.progress += amount;
        short[] thresholds = new short[]{20, 40, 70, 100, 130, 160, 190, 220};
        if (this.progress >= thresholds[this.stageIndex - 1]) {
            this.progress -= thresholds[this.stageIndex - 1];
            ++this.stageIndex;
        }

    }

    /**
     * Recomputes every stat from level2 and tileCol instead of adding increments, so calling it
     * twice at the same level only re-rolls the random parts. hp is set equal to maxHp and defense
     * equal to speed2, so a level-up also refills both.
     */
    void applyLevelUp() {
        // Levels 3, 6, 9, 12 and 16 each raise skillLevel by one, up to 6, and set levelUpFlag.
        // The flag stays set until resetAt clears it.
        switch (this.level2) {
            case 3:
            case 6:
            case 9:
            case 12:
            case 16:
                if (this.skillLevel < 6) {
                    ++this.skillLevel;
                    this.levelUpFlag = true;
                }
                break;
            default:
                break;
        }
        int roll;
        // Each stat is a base value, plus a slope per level, plus a GameData.randomInt roll. For
        // kind 0 at level 5, maxHp = 200 + (105 - 20) + roll = 285 + roll. chargeRate = 4 + 4 / 15
        // = 4 by integer division and first reaches 5 at level 16. A tileCol outside 0 to 2
        // matches no case, so the unit keeps its old stats.
        switch (this.tileCol) {
            case 0:
                roll = GameData.randomInt(3, 7);
                this.maxHp = this.hp = 200 + (this.level2 * 21 - 20) + roll;
                roll = GameData.randomInt(3, 6);
                this.speed2 = this.defense = 100 + (this.level2 * 8 - 10) + roll;
                roll = GameData.randomInt(2, 4);
                this.targetIndex = 25 + this.level2 * 5 - 5 + roll;
                roll = GameData.randomInt(1, 2);
                this.power = 10 + this.level2 * 1 - 2 + roll;
                roll = GameData.randomInt(2, 4);
                this.armor = 15 + this.level2 * 3 - 5 + roll;
                roll = GameData.randomInt(1, 2);
                this.baseDamage = 8 + this.level2 * 2 - 2 + roll;
                this.chargeRate = 4 + (this.level2 - 1) / 15;
                // equipGrid has one row per kind; column 0 is read here. A value of -1 leaves
                // shield at its previous value rather than clearing it.
                if (Enemy.equipGrid[0][0] != -1) {
                    this.shield = Sprite2.game.units[Enemy.equipGrid[0][0]].getLayer();
                }
                break;
            case 1:
                roll = GameData.randomInt(3, 7);
                this.maxHp = this.hp = 120 + (this.level2 * 20 - 20) + roll;
                roll = GameData.randomInt(3, 6);
                this.speed2 = this.defense = 100 + this.level2 * 10 - 10 + roll;
                roll = GameData.randomInt(2, 4);
                this.targetIndex = 17 + this.level2 * 4 - 5 + roll;
                roll = GameData.randomInt(1, 2);
                this.power = 13 + this.level2 * 2 - 2 + roll;
                roll = GameData.randomInt(2, 4);
                this.armor = 18 + this.level2 * 2 - 5 + roll;
                roll = GameData.randomInt(1, 2);
                this.baseDamage = 10 + this.level2 * 2 - 2 + roll;
                this.chargeRate = 4 + (this.level2 - 1) / 15;
                if (Enemy.equipGrid[1][0] != -1) {
                    this.shield = Sprite2.game.units[Enemy.equipGrid[1][0]].getLayer();
                }
                break;
            case 2:
                roll = GameData.randomInt(3, 7);
                this.maxHp = this.hp = 100 + (this.level2 * 15 - 20) + roll;
                roll = GameData.randomInt(3, 6);
                this.speed2 = this.defense = 150 + this.level2 * 15 - 10 + roll;
                roll = GameData.randomInt(2, 4);
                this.targetIndex = 12 + this.level2 * 3 - 5 + roll;
                roll = GameData.randomInt(1, 2);
                this.power = 25 + this.level2 * 3 - 2 + roll;
                roll = GameData.randomInt(2, 4);
                this.armor = 12 + this.level2 * 2 - 5 + roll;
                roll = GameData.randomInt(1, 2);
                this.baseDamage = 15 + this.level2 * 3 - 2 + roll;
                this.chargeRate = 5 + (this.level2 - 1) / 15;
                if (Enemy.equipGrid[2][0] != -1) {
                    this.shield = Sprite2.game.units[Enemy.equipGrid[2][0]].getLayer();
                }
        }

        // attackPower is the experience needed for the next level, since gainExperience compares
        // sceneId against it. For kind 1 at level 4: 120 + (5 * 28 - 30) + roll = 230 + roll.
        switch (this.tileCol) {
            case 0:
                roll = GameData.randomInt(2, 9);
                this.attackPower = 150 + (this.level2 + 1) * 30 + roll;
                break;
            case 1:
                roll = GameData.randomInt(2, 9);
                this.attackPower = 120 + ((this.level2 + 1) * 28 - 30) + roll;
                break;
            case 2:
                roll = GameData.randomInt(2, 9);
                this.attackPower = 90 + ((this.level2 + 1) * 20 - 10) + roll;
        }

    }

    /**
     * Draws the body first, then the damage, effect and status layers on top, in that order. An
     * exception while drawing is printed and not rethrown, so it never reaches the caller.
     * auraLayer is not drawn here.
     */
    protected void paint(Graphics graphics) {
        try {
            this.draw(graphics);
            this.damageLayer.paintStyled(graphics);
            this.effectLayer.paintFrames(graphics);
            this.statusLayer.paintFrames(graphics);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" draw actor er : ").append(e).toString());
        }

    }

    /**
     * Enters a new state and restarts stepDelay, frameIndex and speed at 0. nextState is where
     * updateAnimation goes when this state's frames run out. Attack states 2, 14, 16 and 22 lead
     * to 13, except that a kind-2 unit's state 2 leads to 18. State 17 leads to 18. Both 13 and 18
     * are return-home states. Otherwise a unit in combat idles in 21, state 5 repeats itself, and
     * every other state falls back to 0.
     */
    void changeState(byte state) {
        this.direction = state;
        this.animTick = this.frameCount;
        if (this.direction == 2 || this.direction == 14 || this.direction == 16 || this.direction == 22) {
            if (this.tileCol == 2 && this.direction == 2) {
                this.nextState = 18;
            } else {
                this.nextState = 13;
            }
        } else if (this.direction == 17) {
            this.nextState = 18;
        } else if (this.inCombat) {
            this.nextState = 21;
        } else if (this.direction == 5) {
            this.nextState = 5;
        } else {
            this.nextState = 0;
        }

        this.stepDelay = 0;
        this.frameIndex = 0;
        this.speed = 0;
        // Some states start with a non-zero frameIndex. State 7 overrides nextState to 7 after the
        // branches above, so a dead unit keeps re-entering state 7 instead of dropping back to
        // idle.
        switch (this.direction) {
            case 1:
                this.frameIndex = 5;
                break;
            case 7:
                this.nextState = 7;
                break;
            case 13:
                this.frameIndex = -5;
                break;
            case 15:
                this.frameIndex = 3;
                break;
            case 16:
                this.frameIndex = 30;
                break;
            case 18:
                this.frameIndex = -3;
                break;
            case 22:
                this.frameIndex = 20;
        }

    }

    /**
     * Runs first in each updateActor tick. Every state counts stepDelay up to getLastFrame(), the
     * last index of its action row, and only then transitions. Most states move to a fixed state
     * or to nextState; the movement states also reposition the unit on frames whose table entry is
     * negative.
     */
    public void updateAnimation() {
        switch (this.direction) {
            case 0:
                if (this.stepDelay < this.getLastFrame()) {
                    ++this.stepDelay;
                } else {
                    this.changeState(this.nextState);
                }
                break;
            case 1:
                if (this.stepDelay < this.getLastFrame()) {
                    // On a marked frame the unit jumps to 75 left of the active target, where the
                    // attack plays.
                    if (actionTable[this.tileCol][this.getFrameIndex(this.direction)][this.stepDelay] < 0) {
                        this.setPosition2(Sprite2.game.playerViews[BattleUnit.activeSlot].tileRow - 75, Sprite2.game.playerViews[BattleUnit.activeSlot].offsetY);
                    }

                    ++this.stepDelay;
                } else {
                    this.stepDelay = 0;
                    // autoMode 0 goes straight to the plain attack in state 2. Any other value
                    // lets chooseAttack pick a skill state from GameData.
                    if (BattleUnit.autoMode == 0) {
                        this.changeState((byte)2);
                    } else {
                        this.chooseAttack();
                    }
                }
                break;
            case 8:
                if (this.stepDelay < this.getLastFrame()) {
                    ++this.stepDelay;
                } else {
                    this.changeState((byte)5);
                }
                break;
            case 9:
                if (this.stepDelay < this.getLastFrame()) {
                    ++this.stepDelay;
                } else {
                    // Places the unit at the target's x plus the target's width.
                    int dir = Sprite2.game.playerViews[BattleUnit.activeSlot].width;
                    this.setPosition2(Sprite2.game.playerViews[BattleUnit.activeSlot].tileRow + dir, Sprite2.game.playerViews[BattleUnit.activeSlot].offsetY);
                    this.changeState(this.nextState);
                }
                break;
            case 10:
                if (this.stepDelay < this.getLastFrame()) {
                    ++this.stepDelay;
                } else {
                    // wait until every living hero's effects have finished
                    for(int i = 0; i < Sprite2.game.heroes.length; ++i) {
                        // Returning leaves stepDelay on the last frame. The same check therefore
                        // repeats on every later tick until the effect and damage layers of all
                        // visible heroes have stopped.
                        if (Sprite2.game.heroes[i].isVisible() && (!Sprite2.game.heroes[i].effectLayer.isStopped() || !Sprite2.game.heroes[i].damageLayer.isStopped())) {
                            return;
                        }
                    }

                    // The action is over: the charge restarts, timed effects age by one step, and
                    // clearing actionPending lets idle units in combat count ticks again.
                    this.chargeTimer = 0;
                    this.decayTimers();
                    Sprite2.game.actionPending = false;
                    this.changeState(this.nextState);
                }
                break;
            case 13:
                if (this.stepDelay < this.getLastFrame()) {
                    // Marked frames place the unit 50 right of its home point; it snaps back home
                    // once the frames run out.
                    if (actionTable[this.tileCol][this.getFrameIndex(this.direction)][this.stepDelay] < 0) {
                        this.setPosition2(this.originX + 50, this.originY);
                    }

                    ++this.stepDelay;
                } else {
                    this.stepDelay = 0;
                    // The unit returns home before the state change. actionPending is cleared here,
                    // and idle counting in updateActor waits on that flag.
                    this.setPosition2(this.originX, this.originY);
                    this.changeState((byte)0);
                    this.chargeTimer = 0;
                    Sprite2.game.actionPending = false;
                    this.decayTimers();
                }
                break;
            case 15:
                if (this.stepDelay < this.getLastFrame()) {
                    if (actionTable[this.tileCol][this.getFrameIndex(this.direction)][this.stepDelay] < 0) {
                        // With specialAction set, the reference is player view 0 instead of the
                        // active slot. The unit stops 160 to its left, offset by 1 vertically.
                        if (GameCanvas.specialAction) {
                            this.setPosition2(Sprite2.game.playerViews[0].tileRow - 160, Sprite2.game.playerViews[0].offsetY + 1);
                        } else {
                            this.setPosition2(Sprite2.game.playerViews[BattleUnit.activeSlot].tileRow - 160, Sprite2.game.playerViews[BattleUnit.activeSlot].offsetY + 1);
                        }
                    }

                    ++this.stepDelay;
                } else {
                    // State 15 does not return to idle. It hands over to chooseAttack, which picks
                    // the skill state.
                    this.chooseAttack();
                }
                break;
            case 18:
                if (this.stepDelay < this.getLastFrame()) {
                    if (actionTable[this.tileCol][this.getFrameIndex(this.direction)][this.stepDelay] < 0) {
                        // Marked frames place the unit 12 right of home. At the end it returns
                        // home and closes the action the same way state 13 does.
                        this.setPosition2(this.originX + 12, this.originY);
                    }

                    ++this.stepDelay;
                } else {
                    this.stepDelay = 0;
                    this.setPosition2(this.originX, this.originY);
                    this.changeState((byte)0);
                    this.chargeTimer = 0;
                    Sprite2.game.actionPending = false;
                    this.decayTimers();
                }
                break;
            case 21:
                // Combat idle loops on itself. Only an outside changeState, such as the one in
                // takeHit, leaves it.
                if (this.stepDelay < this.getLastFrame()) {
                    ++this.stepDelay;
                } else {
                    this.stepDelay = 0;
                    this.changeState((byte)21);
                }
                break;
            case 23:
            case 24:
            case 43:
            case 52:
                if (this.stepDelay < this.getLastFrame()) {
                    ++this.stepDelay;
                } else {
                    // Like state 10, except that heroes already in state 7 are skipped, so a dead
                    // hero's lingering effects cannot hold the action open.
                    for(int i = 0; i < Sprite2.game.heroes.length; ++i) {
                        if (Sprite2.game.heroes[i].isVisible() && Sprite2.game.heroes[i].direction != 7 && (!Sprite2.game.heroes[i].damageLayer.isStopped() || !Sprite2.game.heroes[i].effectLayer.isStopped())) {
                            return;
                        }
                    }

                    // Zeroing animCounter here lets the next skill in these states reach its
                    // trigger count again.
                    this.animCounter = 0;
                    this.chargeTimer = 0;
                    this.decayTimers();
                    Sprite2.game.actionPending = false;
                    this.changeState(this.nextState);
                }
                break;
            case 37:
                if (this.stepDelay < this.getLastFrame()) {
                    ++this.stepDelay;
                } else {
                    // State 37 is a lead-in to the approach state 1; state 38 below leads straight
                    // to the return state 13.
                    this.changeState((byte)1);
                }
                break;
            case 38:
                if (this.stepDelay < this.getLastFrame()) {
                    ++this.stepDelay;
                } else {
                    this.changeState((byte)13);
                }
                break;
            case 40:
            case 41:
            case 42:
            case 50:
            case 51:
            case 53:
                if (this.stepDelay < this.getLastFrame()) {
                    ++this.stepDelay;
                } else {
                    // These skill states finish through the short return in state 18, whose own
                    // ending clears actionPending.
                    this.changeState((byte)18);
                }
                break;
            default:
                if (this.stepDelay < this.getLastFrame()) {
                    ++this.stepDelay;
                } else {
                    this.changeState(this.nextState);
                }
        }

    }

    /**
     * Per-tick driver; hidden units do nothing. updateAnimation runs first, so the routines below
     * see stepDelay already incremented. After a transition they see the new state at frame 0.
     */
    public void updateActor() {
        if (this.isVisible()) {
            this.updateAnimation();
            switch (this.direction) {
                case 0:
                case 21:
                    // In combat, idle, with no action pending: every second such tick lowers
                    // skillId by one. Starting from skillId 3, it reaches 0 after six ticks, and
                    // the check after the switch then ends combat.
                    if (this.inCombat && !Sprite2.game.actionPending && ++this.attackCounter >= 2) {
                        this.attackCounter = 0;
                        --this.skillId;
                    }
                    break;
                case 1:
                case 13:
                case 15:
                case 18:
                    this.advance();
                    break;
                case 2:
                    this.updateStateTwo();
                    break;
                case 3:
                case 8:
                    this.updateStateThree();
                    break;
                case 6:
                    // Fires only on the first frame of state 6, so a value of 0 is shown once
                    // above the unit, in mode 2.
                    if (this.stepDelay == 1) {
                        this.damageLayer.startEffectAt(this.tileRow - 10, this.offsetY - 45, 0, 2);
                    }
                    break;
                case 7:
                    this.updateStateSeven();
                    break;
                case 10:
                    this.updateStateTen();
                    break;
                case 14:
                case 16:
                case 17:
                case 22:
                case 23:
                case 24:
                case 37:
                case 38:
                case 40:
                case 41:
                case 42:
                case 43:
                case 50:
                case 51:
                case 52:
                case 53:
                    this.updateStateGeneric();
                    break;
                case 32:
                    this.updateStateThirtyTwo();
                    // The scripted states 32 and 35 apply their own hits, so their death check
                    // follows the routine. States 3 and 8 check inside updateStateThree instead.
                    if (this.hp <= 0) {
                        this.changeState((byte)7);
                    }
                    break;
                case 35:
                    this.updateStateTwentyOne();
                    if (this.hp <= 0) {
                        this.changeState((byte)7);
                    }
                    break;
                default:
                    break;
            }

            // Placed after the switch so combat ends on the same tick that skillId runs out.
            if (this.inCombat && this.skillId <= 0) {
                this.inCombat = false;
            }

        }
    }

    boolean isInCombat() {
        return this.inCombat;
    }

    boolean isDead() {
        return this.direction == 7;
    }

    /**
     * Unlike changeState, this only writes the state: nextState, stepDelay, frameIndex and speed
     * keep their old values. The byte cast keeps only the low eight bits of the int.
     */
    void setState(int state) {
        this.direction = (byte)state;
    }

    /**
     * Acts on the hero chosen by GameData.activeActor. It starts effect 6 on that hero on the
     * first frame, and one frame before the end it shows that hero's knockback field as a number
     * in mode 0.
     */
    private void updateStateTen() {
        byte heroIndex = Sprite2.game.activePlayers[GameData.activeActor];
        if (this.stepDelay == 1) {
            Sprite2.game.heroes[heroIndex].effectLayer.startEffectWithState(6, Sprite2.game.heroes[heroIndex].tileRow, Sprite2.game.heroes[heroIndex].offsetY, 0);
        }

        if (this.stepDelay == this.getLastFrame() - 1) {
            Sprite2.game.heroes[heroIndex].damageLayer.startEffectAt(Sprite2.game.heroes[heroIndex].tileRow - 5, Sprite2.game.heroes[heroIndex].offsetY - 60, Sprite2.game.heroes[heroIndex].knockback, 0);
        }

    }

    /**
     * Scripted three-hit sequence for state 35. An effect starts on frames 1, 7 and 23, and a
     * 150-damage hit lands one frame later, on 2, 8 and 24. Each hit goes through strikeBack
     * against this unit's own defenses.
     */
    private void updateStateTwentyOne() {
        if (this.stepDelay == 1 || this.stepDelay == 7 || this.stepDelay == 23) {
            this.effectLayer.startEffect(0, this.tileRow, this.offsetY, 0, -5);
        }

        if (this.stepDelay == 2 || this.stepDelay == 8 || this.stepDelay == 24) {
            this.incomingDamage = 150;
            this.strikeBack();
        }

        // updateAnimation has already incremented stepDelay, so the last frame is reached here
        // before its default branch can transition. This branch ends the action itself: the unit
        // returns home, goes idle and clears actionPending, without calling decayTimers.
        if (this.stepDelay == this.getLastFrame()) {
            this.stepDelay = 0;
            this.setPosition2(this.originX, this.originY);
            this.changeState((byte)0);
            this.chargeTimer = 0;
            Sprite2.game.actionPending = false;
        }

    }

    /**
     * Frame script for state 32. It reads row 16 of actionTable directly, which is the row
     * getFrameIndex gives for state 32. Effects and screen flags fire on fixed frames, speed is
     * set on a few frames, and a 200-damage hit lands on frame 59.
     */
    private void updateStateThirtyTwo() {
        if (this.stepDelay == 1) {
            this.frameIndex = 4;
        }

        if (this.stepDelay == 11) {
            this.frameIndex = 0;
            this.effectLayer.startEffect(14, this.tileRow - 4, this.offsetY + 2, 0, 0);
        }

        if (this.stepDelay == 12) {
            Combat.setScreenFlags(true, false);
        }

        // speed is zeroed every tick, so each value set below holds for that one tick only. Frames
        // 19, 21, 23 and 25 get -18, -14, -12 and -6.
        this.speed = 0;
        if (this.stepDelay == 19) {
            this.speed = -18;
        } else if (this.stepDelay == 21) {
            this.speed = -14;
        } else if (this.stepDelay == 23) {
            this.speed = -12;
        } else if (this.stepDelay == 25) {
            this.speed = -6;
        }

        if (this.stepDelay == 32) {
            this.statusLayer.startEffect(15, this.tileRow, this.offsetY + 2, 0, 0);
        }

        if (actionTable[this.tileCol][16][this.stepDelay] < 0) {
            this.effectLayer.startEffect(0, this.tileRow, this.offsetY, 0, -5);
        }

        if (this.stepDelay == 56) {
            this.speed = 6;
        } else if (this.stepDelay == 57) {
            this.speed = 12;
        } else if (this.stepDelay == 58) {
            this.speed = 32;
        } else if (this.stepDelay == 59) {
            this.speed = 0;
            this.incomingDamage = 200;
            this.strikeBack();
        }

        // Frames 34, 43 and 51 set both flags, and frames 36, 45 and 53 turn the second one off
        // again, giving three short (true, true) windows. Frame 68 clears both.
        if (this.stepDelay != 34 && this.stepDelay != 43 && this.stepDelay != 51) {
            if (this.stepDelay == 36 || this.stepDelay == 45 || this.stepDelay == 53) {
                Combat.setScreenFlags(true, false);
            }
        } else {
            Combat.setScreenFlags(true, true);
        }

        if (this.stepDelay == 68) {
            Combat.setScreenFlags(false, false);
        }

        // The ending works as in updateStateTwentyOne, and advance still runs after it on this
        // tick.
        if (this.stepDelay == this.getLastFrame()) {
            this.stepDelay = 0;
            this.setPosition2(this.originX, this.originY);
            this.changeState((byte)0);
            this.chargeTimer = 0;
            Sprite2.game.actionPending = false;
        }

        this.advance();
    }

    /**
     * Hit reaction shared by states 3 and 8. Frame 1 starts the hit effect, and frame 2 applies
     * the damage that takeHit stored, through strikeBack. The death check runs on every tick of
     * the reaction.
     */
    void updateStateThree() {
        if (this.stepDelay == 1) {
            System.out.println("0000000000000");
            this.effectLayer.startEffect(0, this.tileRow, this.offsetY, 0, -5);
        }

        if (this.stepDelay == 2) {
            System.out.println(" re blood");
            this.strikeBack();
        }

        if (this.hp <= 0) {
            this.changeState((byte)7);
        }

    }

    /**
     * Runs on every tick of the death state but acts only on the last frame, and only while this
     * unit's slot is still set. frameLimit is this unit's index in GameCanvas.playerSlotMap;
     * setting that slot to -1 records the death and stops the rest from repeating on later ticks.
     * When countReadyPlayers() equals spawnCount, a cartoonIndex of 34 starts transition 8, and
     * any other value sets combat phase 7, starts a fade and queues pending action 0.
     */
    void updateStateSeven() {
        try {
            if (this.stepDelay == this.getLastFrame() && GameCanvas.playerSlotMap[this.frameLimit] != -1) {
                GameCanvas.playerSlotMap[this.frameLimit] = -1;
                if (GameCanvas.countReadyPlayers() == spawnCount) {
                    if (Walker.cartoonIndex == 34) {
                        Phase.transitionType = 8;
                        Phase.transitionProgress = 0;
                        Sprite2.game.fadeHeight = 0;
                    } else {
                        System.out.println(" quan ti zhen wang");
                        Combat.setPhase(7);
                        GameCanvas.startFade(0, (byte)1, -2);
                        Phase.setPendingAction(0);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("444444444444444");
        }

    }

    /**
     * Plain attack for state 2. It is called only for that state, so the outer switch always takes
     * case 2. The screen flags are cleared every tick and set again only on marked frames.
     */
    void updateStateTwo() {
        switch (this.direction) {
            case 2:
                Combat.setScreenFlags(false, false);
                // Groups 0 and 1 strike on marked frames. When Sprite2.stage.randomInt(0, 10)
                // returns 0, the active player view enters state 6. Otherwise the flags go on and
                // the targets get state 3 through broadcastState.
                switch (Sprite2.game.activePlayers[monsterIndex]) {
                    case 0:
                    case 1:
                        if (actionTable[this.tileCol][this.getFrameIndex(this.direction)][this.stepDelay] < 0) {
                            if (Sprite2.stage.randomInt(0, 10) == 0) {
                                Sprite2.game.playerViews[BattleUnit.activeSlot].setState((byte)6);
                            } else {
                                Combat.setScreenFlags(true, true);
                                broadcastState((byte)3);
                            }
                        }
                        break;
                    case 2:
                        // Group 2 spawns effect 2 in a free Combat.effects slot, at offset (16,
                        // -20) from the unit. A negative slot means none is free, and nothing
                        // spawns on that frame.
                        if (actionTable[this.tileCol][this.getFrameIndex(this.direction)][this.stepDelay] < 0) {
                            int slot = Combat.findFreeEffectSlot();
                            if (slot >= 0) {
                                Combat.effects[slot].spawn(2, this.tileRow + 16, this.offsetY - 20, 0, 0, 0);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        // On the last frame, the targets are checked for death.
        if (this.stepDelay == this.getLastFrame()) {
            updateEnemies();
        }
    }

    /**
     * Picks the skill state for this unit's group, activePlayers[monsterIndex], from
     * GameData.skillIndex, and charges the skill's cost from defense. Here defense acts as a skill
     * pool, which restoreDefense refills up to speed2. Costs sit in GameCanvas.unitCosts at offset
     * 0, 6 or 12 depending on the group: for group 1 with skillIndex 2, the cost is unitCosts[8]
     * and the state is 53. stepCount takes the same positionValue just stored in activeSlot.
     */
    void chooseAttack() {
        BattleUnit.activeSlot = GameData.positionValue;
        switch (Sprite2.game.activePlayers[monsterIndex]) {
            case 0:
                this.defense -= GameCanvas.unitCosts[GameData.skillIndex];
                this.stepCount = GameData.positionValue;

                switch (GameData.skillIndex) {
                    case 0:
                        this.changeState((byte)17);
                        return;
                    case 1:
                        this.changeState((byte)24);
                        return;
                    case 2:
                        this.changeState((byte)14);
                        return;
                    case 3:
                        this.changeState((byte)23);
                        return;
                    case 4:
                        this.changeState((byte)16);
                        return;
                    case 5:
                        this.changeState((byte)22);
                    default:
                        return;
                }
            case 1:
                this.stepCount = GameData.positionValue;
                this.defense -= GameCanvas.unitCosts[GameData.skillIndex + 6];
                switch (GameData.skillIndex) {
                    case 0:
                        this.changeState((byte)38);
                        return;
                    case 1:
                    default:
                        return;
                    case 2:
                        this.changeState((byte)53);
                        return;
                    case 3:
                        this.changeState((byte)52);
                        return;
                    case 4:
                        this.changeState((byte)51);
                        return;
                    case 5:
                        this.changeState((byte)50);
                        return;
                }
            case 2:
                // For group 2, a negative skillIndex pays nothing. Like any other unmatched index,
                // it falls through to the plain attack, state 2.
                if (GameData.skillIndex >= 0) {
                    this.stepCount = GameData.positionValue;
                    this.defense -= GameCanvas.unitCosts[GameData.skillIndex + 12];
                }

                switch (GameData.skillIndex) {
                    case 0:
                        this.changeState((byte)24);
                        return;
                    case 1:
                        this.changeState((byte)40);
                        return;
                    case 2:
                        this.changeState((byte)23);
                        return;
                    case 3:
                        this.changeState((byte)41);
                        return;
                    case 4:
                        this.changeState((byte)43);
                        return;
                    case 5:
                        this.changeState((byte)42);
                        return;
                    default:
                        this.changeState((byte)2);
                        return;
                }
        }
    }

    /**
     * Ages five timed effects by one step. Each is a counter paired with a value: mpCost with
     * bonusDefense, statusTurns with hpLoss, critBonus with extraSpeed, shieldTimer with
     * shieldAmount, and debuffTimer with debuffValue. A value is zeroed only on a call that finds
     * its counter already at 0, so an effect set with counter 5 survives five calls and is cleared
     * on the sixth.
     */
    void decayTimers() {
        if (this.mpCost > 0) {
            --this.mpCost;
        } else {
            this.bonusDefense = 0;
        }

        if (this.statusTurns > 0) {
            --this.statusTurns;
        } else {
            this.hpLoss = 0;
        }

        if (this.critBonus > 0) {
            --this.critBonus;
        } else {
            this.extraSpeed = 0;
        }

        if (this.shieldTimer > 0) {
            --this.shieldTimer;
        } else {
            this.shieldAmount = 0;
        }

        if (this.debuffTimer > 0) {
            --this.debuffTimer;
        } else {
            this.debuffValue = 0;
        }

    }

    /**
     * Raises skillId, not hp, capped at cooldown, and does nothing once skillId has reached the
     * cap. For example, skillId 8 with cooldown 10 and amount 5 ends at 10.
     */
    void healHp(int amount) {
        if (this.skillId < this.cooldown) {
            this.skillId += amount;
            if (this.skillId > this.cooldown) {
                this.skillId = this.cooldown;
            }
        }

    }

    /**
     * knockback records the requested amount, not the amount actually restored: hp 190 of 200 plus
     * 30 ends at 200, with knockback 30.
     */
    void restoreHp(int amount) {
        this.hp += amount;
        if (this.hp > this.maxHp) {
            this.hp = this.maxHp;
        }

        this.knockback = amount;
    }

    /**
     * Same pattern for the defense pool, capped at speed2, which applyLevelUp sets equal to
     * defense.
     */
    void restoreDefense(int amount) {
        this.defense += amount;
        if (this.defense > this.speed2) {
            this.defense = this.speed2;
        }

        this.knockback = amount;
    }

    /**
     * sceneId holds the experience gathered toward attackPower, and gains count double while
     * doubleSpeed is set. At most one level is gained per call and the surplus carries over. With
     * attackPower 240 and sceneId 230, gaining 20 raises the level and leaves sceneId at 10, and
     * applyLevelUp then sets a new attackPower. Any surplus above the new threshold waits for the
     * next call.
     */
    public void gainExperience(int amount) {
        if (doubleSpeed) {
            this.sceneId += amount << 1;
        } else {
            this.sceneId += amount;
        }

        if (this.sceneId >= this.attackPower) {
            ++this.level2;
            this.sceneId -= this.attackPower;
            this.applyLevelUp();
        }

    }

    /**
     * Either dodges or queues damage for strikeBack, which updateStateThree applies on frame 2 of
     * the hit reaction. The dodge roll is skipped while guarding (state 5) or when unavoidable is
     * true. Otherwise the unit dodges when Sprite2.stage.randomInt(0, 25 - agility) returns 0, so
     * higher agility narrows the range the roll is drawn from. A dodge enters state 6 and stores
     * no damage.
     */
    public void takeHit(int incomingDamage, boolean unavoidable) {
        if (this.direction != 5 && !unavoidable && Sprite2.stage.randomInt(0, 25 - this.getAgility()) == 0) {
            this.changeState((byte)6);
        } else {
            // A unit that is guarding (5) or already in its guarded reaction (8) reacts in state
            // 8, where strikeBack adds guard defense. Any other state reacts in state 3.
            if (this.direction == 5 || this.direction == 8) {
                this.changeState((byte)8);
            } else {
                this.changeState((byte)3);
            }

            System.out.println("+++++++");
            this.incomingDamage = incomingDamage;
        }

        // Each hit, dodged or not, uses up one hitCount. When none remain, evadeRate returns to
        // 10.
        if (this.hitCount != 0) {
            --this.hitCount;
        } else {
            this.evadeRate = 10;
        }

    }

    /**
     * Applies incomingDamage to this unit's own hp. Total defense is armor + bonusDefense +
     * spawnDelay + moveState. Damage at or below that total only chips off randomInt(3, 5);
     * otherwise the difference is taken. In guard state 8, with armor 20, bonusDefense becomes 6,
     * so with spawnDelay and moveState at 0 a hit of 150 does 150 - 26 = 124.
     */
    void strikeBack() {
        if (this.direction == 8) {
            // Integer division rounds down: armor 25 gives 75 / 10 = 7.
            this.bonusDefense = this.armor * 3 / 10;
        }

        int totalDefense = this.armor + this.bonusDefense + this.spawnDelay + this.getMoveState();
        if (totalDefense >= this.incomingDamage) {
            int damage = Sprite2.stage.randomInt(3, 5);
            this.hp -= damage;
            this.damageLayer.startEffectAt(this.tileRow - 5, this.offsetY - 45, damage, 1);
        } else {
            this.hp -= this.incomingDamage - totalDefense;
            this.damageLayer.startEffectAt(this.tileRow - 5, this.offsetY - 45, this.incomingDamage - totalDefense, 1);
        }

        // hp is clamped at 0, so the hp <= 0 death checks see exactly 0.
        if (this.hp < 0) {
            this.hp = 0;
        }

        // Outside combat, each hit also raises skillId by randomInt(8, 15) through healHp, up to
        // cooldown.
        if (!this.inCombat) {
            int regen = Sprite2.stage.randomInt(8, 15);
            this.healHp(regen);
        }

    }

    /**
     * Frame script for the skill states. On marked (negative) frames, each case either starts an
     * effect on this unit or sends a state to the targets through broadcastState. The size of the
     * negative entry decides which: above 20 in state 14 and above 30 in state 16, the targets get
     * state 19 or 3. Every skill state ends with the updateEnemies death check on its last frame.
     */
    private void updateStateGeneric() {
        switch (this.direction) {
            case 14:
                // The flags are cleared every tick, so they stay on only for the tick of a marked
                // hit frame.
                Combat.setScreenFlags(false, false);
                if (actionTable[this.tileCol][this.getFrameIndex(this.direction)][this.stepDelay] < 0) {
                    if (Math.abs(actionTable[this.tileCol][this.getFrameIndex(this.direction)][this.stepDelay]) > 20) {
                        Combat.setScreenFlags(true, true);
                        broadcastState((byte)19);
                    } else {
                        this.effectLayer.startEffect(2, this.tileRow, this.offsetY, 0, -5);
                    }
                }
                break;
            case 16:
                Combat.setScreenFlags(false, false);
                if (actionTable[this.tileCol][this.getFrameIndex(this.direction)][this.stepDelay] < 0) {
                    if (Math.abs(actionTable[this.tileCol][this.getFrameIndex(this.direction)][this.stepDelay]) > 30) {
                        Combat.setScreenFlags(true, true);
                        broadcastState((byte)3);
                    } else {
                        this.effectLayer.startEffect(2, this.tileRow, this.offsetY, 0, -5);
                    }
                }

                // State 16 moves only after frame 11. On its last frame the unit is placed 75 left
                // of the target, and the return state 13 starts from there.
                if (this.stepDelay > 11) {
                    this.advance();
                }

                if (this.stepDelay == this.getLastFrame()) {
                    this.setPosition2(Sprite2.game.playerViews[BattleUnit.activeSlot].tileRow - 75, Sprite2.game.playerViews[BattleUnit.activeSlot].offsetY);
                }
                break;
            case 17:
                Combat.setScreenFlags(false, false);
                if (actionTable[this.tileCol][this.getFrameIndex(this.direction)][this.stepDelay] < 0) {
                    // Marker values 39 and 41 start effects; 41 puts one on statusLayer 60 ahead
                    // of the unit. Any other marked frame is a hit on the targets.
                    if (Math.abs(actionTable[this.tileCol][this.getFrameIndex(this.direction)][this.stepDelay]) == 39) {
                        this.effectLayer.startEffect(2, this.tileRow, this.offsetY, 0, -5);
                    } else if (Math.abs(actionTable[this.tileCol][this.getFrameIndex(this.direction)][this.stepDelay]) == 41) {
                        this.statusLayer.startSimpleEffect(1, this.tileRow + 60, this.offsetY);
                    } else {
                        Combat.setScreenFlags(true, true);
                        broadcastState((byte)3);
                    }
                }
                break;
            case 22:
                Combat.setScreenFlags(false, false);
                if (actionTable[this.tileCol][this.getFrameIndex(this.direction)][this.stepDelay] < 0) {
                    if (Math.abs(actionTable[this.tileCol][this.getFrameIndex(this.direction)][this.stepDelay]) == 39) {
                        this.effectLayer.startEffect(2, this.tileRow, this.offsetY, 0, -5);
                    } else if (Math.abs(actionTable[this.tileCol][this.getFrameIndex(this.direction)][this.stepDelay]) == 41) {
                        this.statusLayer.startSimpleEffect(1, this.tileRow + 60, this.offsetY);
                    } else if (Math.abs(actionTable[this.tileCol][this.getFrameIndex(this.direction)][this.stepDelay]) == 76) {
                        broadcastState((byte)20);
                        Combat.setScreenFlags(true, true);
                    } else {
                        Combat.setScreenFlags(true, true);
                        broadcastState((byte)3);
                    }
                }

                // frameIndex takes fixed values on frames 56, 60, 63 and 71. It keeps each one
                // until the next change, or until the last frame resets it to 0.
                switch (this.stepDelay) {
                    case 56:
                        this.frameIndex = -15;
                        break;
                    case 60:
                        this.frameIndex = 25;
                        break;
                    case 63:
                        this.frameIndex = 15;
                        break;
                    case 71:
                        this.frameIndex = 60;
                        break;
                    default:
                        break;
                }

                // The unit moves only on frames 23 to 27, 57, 58, 61, 64, 67 and 70, and on every
                // frame from 71 onward.
                if (this.stepDelay > 22 && this.stepDelay < 28 || this.stepDelay == 61 || this.stepDelay == 64 || this.stepDelay == 67 || this.stepDelay == 70 || this.stepDelay >= 71 || this.stepDelay == 57 || this.stepDelay == 58) {
                    this.advance();
                }

                if (this.stepDelay == this.getLastFrame()) {
                    this.frameIndex = 0;
                    this.setPosition2(Sprite2.game.playerViews[BattleUnit.activeSlot].tileRow - 75, Sprite2.game.playerViews[BattleUnit.activeSlot].offsetY);
                    Combat.setScreenFlags(false, false);
                }
                break;
            case 23:
                // Marked frames start effect 5 on the hero chosen by GameData.activeActor. The
                // skill itself lands on the 17th tick of the state, counted by animCounter, for
                // this unit's group and that hero.
                if (actionTable[this.tileCol][this.getFrameIndex(this.direction)][this.stepDelay] < 0) {
                    int heroIndex = Sprite2.game.activePlayers[GameData.activeActor];
                    Sprite2.game.heroes[heroIndex].effectLayer.startEffectWithState(5, Sprite2.game.heroes[heroIndex].tileRow, Sprite2.game.heroes[heroIndex].offsetY, 0);
                }

                ++this.animCounter;
                if (this.animCounter == 17) {
                    this.applySkill(Sprite2.game.activePlayers[monsterIndex], Sprite2.game.activePlayers[GameData.activeActor]);
                }
                break;
            case 24:
                // Same as state 23, but with effect 6, and the skill lands on the 18th tick.
                if (actionTable[this.tileCol][this.getFrameIndex(this.direction)][this.stepDelay] < 0) {
                    Sprite2.game.heroes[Sprite2.game.activePlayers[GameData.activeActor]].effectLayer.startEffectWithState(6, Sprite2.game.heroes[Sprite2.game.activePlayers[GameData.activeActor]].tileRow, Sprite2.game.heroes[Sprite2.game.activePlayers[GameData.activeActor]].offsetY, 0);
                }

                ++this.animCounter;
                if (this.animCounter == 18) {
                    this.applySkill(Sprite2.game.activePlayers[monsterIndex], Sprite2.game.activePlayers[GameData.activeActor]);
                }
                break;
            case 37:
                if (actionTable[this.tileCol][this.getFrameIndex(this.direction)][this.stepDelay] < 0) {
                    this.effectLayer.startEffect(2, this.tileRow, this.offsetY, 0, -5);
                }
                break;
            case 38:
                Combat.setScreenFlags(false, false);
                if (actionTable[this.tileCol][this.getFrameIndex(this.direction)][this.stepDelay] < 0) {
                    broadcastState((byte)3);
                }
                break;
            case 40:
                Combat.setScreenFlags(false, false);
                if (this.stepDelay == 4) {
                    this.effectLayer.startEffect(2, this.tileRow, this.offsetY, 0, -5);
                } else if (this.stepDelay == 12) {
                    this.effectLayer.startEffect(20, this.tileRow, this.offsetY - 10, 0, -5);
                }

                if (actionTable[this.tileCol][this.getFrameIndex(this.direction)][this.stepDelay] < 0) {
                    Combat.setScreenFlags(true, true);
                    broadcastState((byte)3);
                }
                break;
            case 41:
                Combat.setScreenFlags(false, false);
                if (this.stepDelay == 4) {
                    this.effectLayer.startEffect(2, this.tileRow, this.offsetY, 0, -5);
                } else if (this.stepDelay == 12) {
                    this.effectLayer.startEffect(21, this.tileRow + 40, this.offsetY, 0, -5);
                }

                if (actionTable[this.tileCol][this.getFrameIndex(this.direction)][this.stepDelay] < 0) {
                    Combat.setScreenFlags(true, true);
                    broadcastState((byte)3);
                }
                break;
            case 42:
                // A fixed timeline from frame 4 to 28 toggles the flags and fires effect 12
                // between 110 and 160 ahead of the unit. Frame 28 clears the flags.
                if (this.stepDelay == 4) {
                    Combat.setScreenFlags(true, false);
                    this.effectLayer.startEffect(2, this.tileRow, this.offsetY, 0, -5);
                } else if (this.stepDelay == 6) {
                    Combat.setScreenFlags(true, true);
                } else if (this.stepDelay == 7) {
                    Combat.setScreenFlags(true, false);
                } else if (this.stepDelay == 9) {
                    Combat.setScreenFlags(true, true);
                } else if (this.stepDelay == 10) {
                    Combat.setScreenFlags(true, false);
                } else if (this.stepDelay == 12) {
                    this.effectLayer.startEffect(12, this.tileRow + 149, this.offsetY - 20, 0, -5);
                    Combat.setScreenFlags(true, true);
                } else if (this.stepDelay == 13) {
                    Combat.setScreenFlags(true, false);
                } else if (this.stepDelay == 14) {
                    this.auraLayer.startEffect(12, this.tileRow + 157, this.offsetY, 0, -5);
                    this.statusLayer.startEffect(12, this.tileRow + 110, this.offsetY + 30, 0, -5);
                } else if (this.stepDelay == 15) {
                    Combat.setScreenFlags(true, true);
                } else if (this.stepDelay == 16) {
                    Combat.setScreenFlags(true, false);
                } else if (this.stepDelay == 17) {
                    this.effectLayer.startEffect(12, this.tileRow + 159, this.offsetY - 10, 0, -5);
                } else if (this.stepDelay == 18) {
                    Combat.setScreenFlags(true, true);
                } else if (this.stepDelay == 19) {
                    this.auraLayer.startEffect(12, this.tileRow + 160, this.offsetY + 29, 0, -5);
                    this.statusLayer.startEffect(12, this.tileRow + 130, this.offsetY - 26, 0, -5);
                    Combat.setScreenFlags(true, false);
                } else if (this.stepDelay == 21) {
                    Combat.setScreenFlags(true, true);
                } else if (this.stepDelay == 22) {
                    Combat.setScreenFlags(true, false);
                } else if (this.stepDelay == 23) {
                    this.effectLayer.startEffect(12, this.tileRow + 135, this.offsetY + 10, 0, -5);
                } else if (this.stepDelay == 24) {
                    Combat.setScreenFlags(true, true);
                } else if (this.stepDelay == 25) {
                    this.auraLayer.startEffect(12, this.tileRow + 148, this.offsetY - 20, 0, -5);
                    this.statusLayer.startEffect(12, this.tileRow + 135, this.offsetY + 20, 0, -5);
                    Combat.setScreenFlags(true, false);
                } else if (this.stepDelay == 28) {
                    Combat.setScreenFlags(false, false);
                }

                if (actionTable[this.tileCol][this.getFrameIndex(this.direction)][this.stepDelay] < 0) {
                    broadcastState((byte)3);
                }
                break;
            case 43:
                if (actionTable[this.tileCol][this.getFrameIndex(this.direction)][this.stepDelay] < 0) {
                    // The loop assumes three heroes, so heroes must hold at least three entries;
                    // hidden heroes get no effect.
                    for(int i = 0; i < 3; ++i) {
                        if (Sprite2.game.heroes[i].isVisible()) {
                            Sprite2.game.heroes[i].effectLayer.startEffectWithState(6, Sprite2.game.heroes[i].tileRow, Sprite2.game.heroes[i].offsetY, 0);
                        }
                    }
                }

                ++this.animCounter;
                if (this.animCounter == 17) {
                    // target is -1, so only group 2's skillIndex 4 branch, which loops over the
                    // heroes, can run without reading heroes[-1]. chooseAttack enters state 43
                    // only with that skill.
                    this.applySkill(2, -1);
                }
                break;
            case 50:
                // Frames 2 to 8 and 45 to 94 alternate the second flag each tick, off on even
                // frames and on on odd ones. The flags are cleared once the frame passes 115.
                // Effects start on frames 1 and 13.
                if (this.stepDelay == 1) {
                    this.effectLayer.startEffect(2, this.tileRow, this.offsetY, 0, -5);
                } else if (this.stepDelay < 9) {
                    if (this.stepDelay % 2 == 0) {
                        Combat.setScreenFlags(true, false);
                    } else {
                        Combat.setScreenFlags(true, true);
                    }
                } else if (this.stepDelay == 13) {
                    this.effectLayer.startEffectWithState(18, this.tileRow + 20, this.offsetY, 0);
                } else if (this.stepDelay > 44 && this.stepDelay < 95) {
                    if (this.stepDelay % 2 == 0) {
                        Combat.setScreenFlags(true, false);
                    } else {
                        Combat.setScreenFlags(true, true);
                    }
                } else if (this.stepDelay > 115) {
                    Combat.setScreenFlags(false, false);
                }

                if (actionTable[this.tileCol][this.getFrameIndex(this.direction)][this.stepDelay] < 0) {
                    broadcastState((byte)3);
                }
                break;
            case 51:
                Combat.setScreenFlags(false, false);
                if (this.stepDelay == 1) {
                    this.effectLayer.startEffect(2, this.tileRow, this.offsetY, 0, -5);
                } else if (this.stepDelay == 13) {
                    this.effectLayer.startEffectWithState(22, this.tileRow + 20, this.offsetY, 0);
                }

                if (actionTable[this.tileCol][this.getFrameIndex(this.direction)][this.stepDelay] < 0) {
                    Combat.setScreenFlags(true, true);
                    broadcastState((byte)3);
                }
                break;
            case 53:
                Combat.setScreenFlags(false, false);
                if (this.stepDelay == 1) {
                    this.effectLayer.startEffect(2, this.tileRow, this.offsetY, 0, -5);
                } else if (this.stepDelay == 13) {
                    this.effectLayer.startEffectWithState(23, this.tileRow + 140, this.offsetY, 0);
                }

                if (actionTable[this.tileCol][this.getFrameIndex(this.direction)][this.stepDelay] < 0) {
                    Combat.setScreenFlags(true, true);
                    broadcastState((byte)3);
                }
                break;
            default:
                break;
        }

        // Targets are checked for death on the last frame of every skill state. The transition
        // itself happens in updateAnimation.
        if (this.stepDelay == this.getLastFrame()) {
            updateEnemies();
        }

    }

    // Puts every living player view (or only the targeted one) into the given state.
    static void broadcastState(byte state) {
        // With specialAction set, each visible view also gets its own index in fallbackUnit.
        // Otherwise only the view at activeSlot is set, and Combat.curtainActive is raised with
        // it.
        if (GameCanvas.specialAction) {
            for(int i = 0; i < Sprite2.game.playerViews.length; ++i) {
                if (Sprite2.game.playerViews[i].isVisible()) {
                    Sprite2.game.playerViews[i].fallbackUnit = i;
                    Sprite2.game.playerViews[i].setState(state);
                }
            }
        } else if (Sprite2.game.playerViews[BattleUnit.activeSlot].isVisible()) {
            Combat.curtainActive = true;
            Sprite2.game.playerViews[BattleUnit.activeSlot].setState(state);
        }

    }

    /**
     * Checks the same target set as broadcastState, calling checkDeath on each visible view. Any
     * exception is printed and swallowed.
     */
    static void updateEnemies() {
        try {
            if (GameCanvas.specialAction) {
                for(int i = 0; i < Sprite2.game.playerViews.length; ++i) {
                    if (Sprite2.game.playerViews[i].isVisible()) {
                        Sprite2.game.playerViews[i].checkDeath();
                    }
                }
            } else if (Sprite2.game.playerViews[BattleUnit.activeSlot].isVisible()) {
                Sprite2.game.playerViews[BattleUnit.activeSlot].checkDeath();
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" enmeyIsDeath er : ").append(e).toString());
        }

    }

    /**
     * Shows a number on the hero's damageLayer, in mode 0, at the same (-5, -45) offset that
     * strikeBack uses. applySkill uses it for heal and buff values as well.
     */
    void damageTarget(int x, int y, int damage, int target) {
        Sprite2.game.heroes[target].damageLayer.startEffectAt(x - 5, y - 45, damage, 0);
    }

    /**
     * Applies the effect of GameData.skillIndex for a group to the hero at index target. Any group
     * other than 0 and 2 is treated as group 1. It first charges the same unitCosts entry that
     * chooseAttack uses.
     */
    void applySkill(int group, int target) {
        int amount;
        if (group == 0) {
            this.defense -= GameCanvas.unitCosts[GameData.skillIndex];
            switch (GameData.skillIndex) {
                case 1:
                    amount = 0;
                    // Heals a third of maxHp, capped at maxHp. The number shown is always the full
                    // third: a hero with maxHp 300 at hp 250 ends at 300 but shows 100.
                    Sprite2.game.heroes[target].hp = Sprite2.game.heroes[target].hp + Sprite2.game.heroes[target].maxHp / 3;
                    if (Sprite2.game.heroes[target].hp > Sprite2.game.heroes[target].maxHp) {
                        Sprite2.game.heroes[target].hp = Sprite2.game.heroes[target].maxHp;
                    }

                    amount = Sprite2.game.heroes[target].maxHp / 3;
                    this.damageTarget(Sprite2.game.heroes[target].tileRow, Sprite2.game.heroes[target].offsetY, amount, target);
                    break;
                case 3:
                    // This buffs the casting unit, not the target: bonusDefense becomes 60% of
                    // armor for 5 decays of mpCost, while the number appears over the target hero.
                    // Armor 25 gives 1500 / 100 = 15.
                    this.mpCost = 5;
                    this.bonusDefense = this.armor * 60 / 100;
                    this.damageTarget(Sprite2.game.heroes[target].tileRow, Sprite2.game.heroes[target].offsetY, this.bonusDefense, target);
            }
        } else if (group == 2) {
            this.defense -= GameCanvas.unitCosts[GameData.skillIndex + 12];
            switch (GameData.skillIndex) {
                case 0:
                    amount = 0;
                    // Heals 45 plus 5 per hero level, capped at maxHp, so a level-3 hero gains up
                    // to 60.
                    Sprite2.game.heroes[target].hp = Sprite2.game.heroes[target].hp + (45 + Sprite2.game.heroes[target].level2 * 5);
                    if (Sprite2.game.heroes[target].hp > Sprite2.game.heroes[target].maxHp) {
                        Sprite2.game.heroes[target].hp = Sprite2.game.heroes[target].maxHp;
                    }

                    amount = 45 + Sprite2.game.heroes[target].level2 * 5;
                    this.damageTarget(Sprite2.game.heroes[target].tileRow, Sprite2.game.heroes[target].offsetY, amount, target);
                    break;
                case 1:
                default:
                    break;
                case 2:
                    // A shield of 40% of the hero's baseDamage, lasting 5 decays. Integer division
                    // means baseDamage 12 gives 48 / 10 = 4.
                    Sprite2.game.heroes[target].shieldAmount = Sprite2.game.heroes[target].baseDamage * 4 / 10;
                    Sprite2.game.heroes[target].shieldTimer = 5;
                    break;
                case 4:
                    for(int i = 0; i < Sprite2.game.heroes.length; ++i) {
                        // Heals every hero not in state 7, using the same formula as skill 0.
                        if (Sprite2.game.heroes[i].direction != 7) {
                            int healAmount = 0;
                            Sprite2.game.heroes[i].hp = Sprite2.game.heroes[i].hp + (45 + Sprite2.game.heroes[i].level2 * 5);
                            if (Sprite2.game.heroes[i].hp > Sprite2.game.heroes[i].maxHp) {
                                Sprite2.game.heroes[i].hp = Sprite2.game.heroes[i].maxHp;
                            }

                            healAmount = 45 + Sprite2.game.heroes[i].level2 * 5;
                            this.damageTarget(Sprite2.game.heroes[i].tileRow, Sprite2.game.heroes[i].offsetY, healAmount, i);
                        }
                    }
            }
        } else {
            this.defense -= GameCanvas.unitCosts[GameData.skillIndex + 6];
            switch (GameData.skillIndex) {
                case 1:
                    // Skill 1 sets the hero's hpLoss to 40% of its targetIndex for 5 statusTurns,
                    // so targetIndex 33 gives 13. Skill 3 sets debuffValue to -7 for 5 decays.
                    Sprite2.game.heroes[target].hpLoss = Sprite2.game.heroes[target].targetIndex * 4 / 10;
                    Sprite2.game.heroes[target].statusTurns = 5;
                    break;
                case 3:
                    Sprite2.game.heroes[target].debuffValue = -7;
                    Sprite2.game.heroes[target].debuffTimer = 5;
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Index of the last frame in the current state's action row; every state's length comes from
     * here. An unmapped state makes getFrameIndex return -1, and indexing row -1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getLastFrame() {
        return actionTable[this.tileCol][this.getFrameIndex(this.direction)].length - 1;
    }

    /**
     * The current frame's entry for the given row, widened from byte to short with its marker sign
     * kept.
     */
    short getPart(int index) {
        return (short)actionTable[this.tileCol][index][this.stepDelay];
    }

    short[] getFrameParts(int index) {
        return animTable[this.tileCol][index];
    }

    /**
     * Copies four consecutive shorts from block (|skillIndex| - 1) of this kind's skillTable row:
     * skillIndex 3 or -3 reads entries 8 to 11. A skillIndex of 0 would start at -4 and throw.
     */
    short[] getPartFrame(int skillIndex, int level) {
        int partIndex = Math.abs(skillIndex) - 1;
        short[] parts = new short[4];

        for(int i = 0; i < parts.length; ++i) {
            parts[i] = skillTable[this.tileCol][(partIndex << 2) + i];
        }

        return parts;
    }

    Image getPartImage(int index) {
        return GameData.partImages[index];
    }

    // Maps a state to its row in the action table; -1 if the state has none.
    int getFrameIndex(int state) {
        // Several states share a row, and with it the frame count and markers: 9 and 13 both use
        // row 5; 23, 24 and 50 use 15; and 14, 38 and 40 use 8.
        switch (state) {
            case 0:
            case 10:
            case 11:
                return 0;
            case 1:
                return 6;
            case 2:
                return 2;
            case 3:
                return 3;
            case 5:
            case 8:
                return 1;
            case 6:
                return 7;
            case 7:
                return 4;
            case 9:
                return 5;
            case 13:
                return 5;
            case 14:
                return 8;
            case 15:
                return 9;
            case 16:
                return 10;
            case 17:
                return 11;
            case 18:
                return 12;
            case 21:
                return 13;
            case 22:
                return 14;
            case 23:
            case 24:
            case 50:
                return 15;
            case 32:
                return 16;
            case 35:
                return 17;
            case 37:
                return 16;
            case 38:
                return 8;
            case 40:
                return 8;
            case 41:
                return 10;
            case 42:
                return 11;
            case 43:
                return 14;
            case 51:
                return 14;
            case 52:
                return 10;
            case 53:
                return 11;
            default:
                return -1;
        }
    }
}
