/*
 * Drives one enemy unit in a turn-based battle: charging, picking a hero, moving, attacking or
 * casting, taking damage and dying. Each frame, update() calls updateAnimation(), which moves
 * stepDelay through the current state's frame row and switches states when a row ends. update()
 * then runs the per-state work for the new state: hits, effects or rewards. An action starts from
 * idle through checkTrigger() and isReady(), goes on through chooseNextAction() and
 * selectNextState(), and ends back at the origin. The statics currentTarget, pendingTargets, the
 * frame tables and GameCanvas.actionPending are shared by all units, so only one unit acts at a
 * time.
 */
package rpg;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The inherited field direction holds the current state code from the STATE_ constants, and
 * stepDelay holds the step within that state's frame row. tileRow and offsetY are the x and y
 * position in world coordinates; drawing subtracts GameData.cameraX and cameraY from them. The
 * code uses literal numbers for these states rather than the constant names.
 */
public class BattleUnit extends CartoonSprite {
    // Action state codes
    public static final byte STATE_IDLE = 0;
    public static final byte STATE_RUN = 1;
    public static final byte STATE_ATTACK = 2;
    public static final byte STATE_HURT = 3;
    public static final byte STATE_DEFEND = 4;
    public static final byte STATE_DODGE = 5;
    public static final byte STATE_MISS = 6;
    public static final byte STATE_DIE = 7;
    public static final byte STATE_VICTORY = 8;
    public static final byte STATE_READY = 9;
    public static final byte STATE_ITEM = 10;
    public static final byte STATE_WAIT = 11;
    public static final byte STATE_RETURN = 12;
    public static final byte STATE_CAST = 13;
    public static final byte STATE_ESCAPE = 14;
    public static final byte STATE_STUN = 15;
    public static final byte STATE_SLEEP = 16;
    public static final byte STATE_POISON = 17;
    public static final byte STATE_REVIVE = 18;
    public static final byte STATE_HURT_LIGHT = 19;
    public static final byte STATE_HURT_HEAVY = 20;
    public static final byte STATE_BURN = 21;
    public static final byte STATE_FREEZE = 22;
    public static final byte STATE_CONFUSE = 23;
    public static final byte STATE_SILENCE = 24;
    public static final byte STATE_SKILL = 25;
    public static final byte STATE_VANISH = 26;
    public static final byte STATE_SKILL_STRIKE = 27;
    public static final byte STATE_SKILL_MISSILE = 28;
    public static final byte STATE_SKILL_BOLT = 29;
    public static final byte STATE_DASH = 30;
    public static final byte STATE_SKILL_WAVE = 31;
    public static final byte STATE_KNOCK_UP = 32;
    public static final byte STATE_SKILL_BURST = 33;
    public static final byte STATE_HEAVY_ATTACK = 34;
    public static final byte STATE_STAGGER = 35;
    public static final byte STATE_LEAP = 36;
    public static final byte STATE_TAUNT = 37;
    public static final byte STATE_CHARGE = 38;
    public static final byte STATE_COMBO_1 = 40;
    public static final byte STATE_COMBO_2 = 41;
    public static final byte STATE_COMBO_3 = 42;
    public static final byte STATE_COMBO_4 = 43;
    public static final byte STATE_SUMMON = 50;
    public static final byte STATE_BUFF = 51;
    public static final byte STATE_DEBUFF = 52;
    public static final byte STATE_HEAL = 53;
    public static final byte STATE_ATTACK_ALT = 55;
    public static final byte STATE_SKILL_RAIN = 56;
    public static final byte STATE_SKILL_SHOT = 57;
    public static final byte STATE_SKILL_DRAIN = 58;
    public static final byte STATE_SKILL_BIND = 59;
    public static final byte STATE_SKILL_BEAM = 60;
    static final byte PHASE_A = 0;
    static final byte PHASE_B = 1;
    static final byte PHASE_C = 2;
    int level2;
    /**
     * Lowered only by performAttack in this class, by at least 1 for each hit that lands;
     * checkDeath() switches to state 7 once it reaches 0 or below.
     */
    int hp;
    int maxHp;
    int sceneId;
    int attackPower;
    int defense;
    int speed2;
    /**
     * Base damage of a plain attack: performAction adds a roll to it, and the tileCol 12 heavy
     * attack uses it as is.
     */
    int targetIndex;
    /**
     * Subtracted from incoming damage in performAttack when autoMode is not 1.
     */
    int armor;
    /**
     * Added, together with extraSpeed, to chargeTimer on each charging call in isReady() and
     * tickTimer().
     */
    int chargeRate;
    int baseDamage;
    /**
     * Attack value for skills; applySkillDamage reduces it by a third of the target's defence
     * terms before scaling.
     */
    int power;
    int skillId;
    int cooldown;
    int frameCounter;
    int frameLimit;
    int stepCount;
    int bonusDamage;
    int offsetX;
    /**
     * Charge toward the next action; init, the end of an attack and the end of a skill reset it to
     * 0.
     */
    int chargeTimer;
    /**
     * While true, checkTrigger never starts an action; init clears it.
     */
    boolean actionDone;
    /**
     * Start position in world coordinates, set once by init. Attacks, skills and returns restore
     * tileRow and offsetY to it.
     */
    int originX;
    int originY;
    /**
     * Passed to GameData.removeTarget on death instead of activeSlot while
     * GameCanvas.specialAction is set.
     */
    int fallbackUnit;
    static int globalTurn;
    /**
     * Shared index into GameCanvas.playerViews used as the run destination for tileCol 1 and 3,
     * and removed on death in the normal case.
     */
    static int activeSlot;
    static int battleCount;
    /**
     * Value 1 switches performAttack to fixed per-hero damage tables that ignore armor.
     */
    static byte autoMode;
    /**
     * Hero index shared by all units. checkTrigger sets it through pickRandomTarget, and every
     * later step of the action reads it, so it must not change while an action is in progress.
     */
    static int currentTarget;
    static int lastInput;
    /**
     * Scratch list reused by pickRandomTarget; it is cleared at the start of each call.
     */
    static Vector pendingTargets = new Vector();
    int hpLoss;
    int mpCost;
    int statusTurns;
    int extraSpeed;
    int critBonus;
    int evadeRate;
    int hitCount;
    int shield;
    int spawnDelay;
    static boolean frozen;
    /**
     * Shared by all units, so each init overwrites it with level2 * 20 of the unit set up last.
     */
    static int maxCharge;
    /**
     * Horizontal shift of the drawn shadow. Tile set 7 lowers it by 9 per step from step 8 to 18,
     * and it is reset at step 19. The shadow is drawn only while it is nonzero.
     */
    private int shakeOffset;
    /**
     * Per-task kill counters filled by recordItemUse; indices 0 to 4 are used there, index 5 is
     * not.
     */
    static byte[] itemUseCounts = new byte[6];
    /**
     * effectLayer carries this unit's attack and skill effects, damageLayer the damage numbers,
     * and auraLayer the hurt flashes. paint() draws all three; statusLayer is not drawn there.
     * Heroes' statusLayer is used from here for effects on them.
     */
    FlashEffect effectLayer = new FlashEffect();
    FlashEffect damageLayer = new FlashEffect();
    FlashEffect statusLayer = new FlashEffect();
    FlashEffect auraLayer = new FlashEffect();
    /**
     * Shared frame art. These tables are empty or null here and must be filled before any unit is
     * updated or painted, because every frame lookup indexes them by tileCol.
     */
    static final Image[] frameImages = new Image[19];
    static short[][] frameSprites = null;
    /**
     * Indexed as [tileCol][frame]; getFrameParts returns one row of it.
     */
    static short[][][] frameIndexTable = (short[][][]) null;
    /**
     * Indexed as [tileCol][getFrameIndex(state)][stepDelay]. The length of a row sets the length
     * of a state, and a negative entry marks a hit frame, where damage is applied.
     */
    static byte[][][] frameDataTable = (byte[][][]) null;

    /**
     * data needs twelve entries: level2, hp and maxHp, targetIndex, power, armor, baseDamage,
     * chargeRate, width, height, tileCol, the picture and the gold this unit leaves. The position
     * is stored with the screen offsets added and kept as the origin to return to. statusLayer is
     * not stopped here.
     */
    void init(short[] data, int offsetX, int x, int y, int spriteId) {
        actionDone = false;
        tileCol = data[9];
        this.spriteId = spriteId;
        this.offsetX = offsetX;
        originX = tileRow = x + GameData.cameraX;
        originY = offsetY = y + GameData.cameraY;
        animTick = 0;
        frameCount = 0;
        level2 = data[0];
        maxHp = hp = data[1];
        targetIndex = data[2];
        power = data[3];
        maxCharge = level2 * 20;
        armor = data[4];
        baseDamage = data[5];
        chargeRate = data[6];
        width = data[7];
        height = data[8];
        bonusDamage = data[11];
        setVisible(true);
        chargeTimer = 0;
        direction = 0;
        nextState = 0;
        DEFAULT_KIND = 2;
        stepDelay = 0;
        battleCount = 0;
        frameLimit = 3;
        effectLayer.stop();
        damageLayer.stop();
        auraLayer.stop();
    }

    /**
     * Called with true for state 34 and with false for states 2 and 55. Because update() runs
     * updateAnimation first, stepDelay reaches the last frame here one call before the state ends:
     * the reset to the origin happens on that call, and the next call switches to idle.
     */
    void performAction(boolean immediate) {
        if (immediate) {
            // Heavy attack: on a hit frame, tile set 12 deals targetIndex without a roll, and
            // every other tile set puts the hero into state 35 without damage.
            if (frameDataTable[tileCol][getFrameIndex(direction)][stepDelay] < 0) {
                if (tileCol == 12) {
                    GameCanvas.heroes[currentTarget].takeHit(targetIndex, false);
                } else {
                    GameCanvas.heroes[currentTarget].setState((byte) 35);
                }
            }
        } else {
            this.applyEffects();
            int roll = GameData.randomInt(1, 3);
            // The flags are cleared on every call and set again only on hit frames, so they stay
            // on for just one frame per hit.
            Combat.setScreenFlags(false, false);
            if (frameDataTable[tileCol][this.getFrameIndex(direction)][stepDelay] < 0) {
                Combat.setScreenFlags(true, true);
                Combat.curtainActive = true;
                // For example, targetIndex 12 with a roll of 3 deals 15 to the hero.
                GameCanvas.heroes[currentTarget].takeHit(targetIndex + roll, false);
            }
        }

        if (stepDelay == this.getLastFrame()) {
            this.setPosition2(originX, originY);
            chargeTimer = 0;
        }
    }

    /**
     * Starts the attack effects of a normal attack. Tile set 4 plays effect 11 on hit frames and
     * then returns, which skips the step-based checks below on those frames.
     */
    private void applyEffects() {
        if (frameDataTable[tileCol][this.getFrameIndex(direction)][stepDelay] < 0) {
            switch (tileCol) {
                case 4:
                    effectLayer.startEffectWithState(11, tileRow, offsetY, 0);
                    return;
            }
        }

        if (tileCol == 6 && stepDelay == 2) {
            effectLayer.startEffectWithState(13, tileRow, offsetY + 1, 0);
        }

        if (tileCol == 7 && stepDelay == 4) {
            effectLayer.startEffectWithState(17, tileRow, offsetY, 0);
        }

        if ((tileCol == 16 || tileCol == 17) && stepDelay == 4) {
            effectLayer.startEffectWithState(26, tileRow, offsetY, 0);
        }

    }

    /**
     * Runs once per frame during skill states. It computes one damage value, power1, and then
     * applies it, starts effects or spawns projectiles at set steps, depending on direction (the
     * skill) and tileCol (the art set). Damage is usually dealt on frames whose entry in
     * frameDataTable is negative, and some skills also hit at fixed steps.
     */
    private void applySkillDamage() {
        Monster hero = GameCanvas.heroes[currentTarget];
        int power1 = 0;
        int i;

        // Damage grows with the level gap to the target
        if (this.spriteId == 34) {
            power1 = 150;
        } else if (this.level2 >= hero.level2) {
            if (this.level2 == hero.level2) {
                // The target's defence is a third of baseDamage + shieldAmount + getActionPhase().
                // Example: power 60 and a sum of 90 give (60 - 30) * 12 / 10 = 36 at equal level.
                // Integer division truncates each stage.
                power1 = (this.power - (hero.baseDamage + hero.shieldAmount + hero.getActionPhase()) / 3) * 12 / 10;
            } else if (this.level2 > hero.level2) {
                // Levels above the target raise the scale from 12/10 to 15/10 for a gap of one and
                // to 18/10 for a gap of two or more. The same 30 base gives 45 or 54.
                i = this.level2 - hero.level2;
                if (i < 2) {
                    power1 = (this.power - (hero.baseDamage + hero.shieldAmount + hero.getActionPhase()) / 3) * 15 / 10;
                } else {
                    power1 = (this.power - (hero.baseDamage + hero.shieldAmount + hero.getActionPhase()) / 3) * 18 / 10;
                }
            }
        } else {
            power1 = (this.power - (hero.baseDamage + hero.shieldAmount + hero.getActionPhase()) / 3) * 12 / 10;
        }

        // A negative or zero result from strong defence is raised to 1, so every hit deals at
        // least 1.
        if (power1 <= 0) {
            power1 = 1;
        }

        switch (direction) {
            case 25:
                // Tile sets 8 and 9 hit each visible hero among the first three on a hit frame,
                // and the others hit only currentTarget.
                if (tileCol != 8 && tileCol != 9) {
                    if (frameDataTable[tileCol][this.getFrameIndex(direction)][stepDelay] < 0) {
                        GameCanvas.heroes[currentTarget].takeHit(power1, true);
                    }
                } else if (frameDataTable[tileCol][this.getFrameIndex(direction)][stepDelay] < 0) {
                    for (i = 0; i < 3; ++i) {
                        if (GameCanvas.heroes[i].isVisible()) {
                            GameCanvas.heroes[i].takeHit(power1, true);
                        }
                    }
                }

                switch (tileCol) {
                    case 6:
                        switch (spriteId) {
                            case 2:
                            case 14:
                                if (stepDelay == 14) {
                                    effectLayer.startEffectWithState(5, hero.tileRow, hero.offsetY, 1);
                                    hero.statusTurns = 3;
                                    // Shifts bind looser than plus, so this is hpLoss -= (hpLoss +
                                    // shield + getFacing()) >> 1. Example: hpLoss 20, shield 10
                                    // and getFacing() 0 give 20 - 15 = 5.
                                    hero.hpLoss -= hero.hpLoss + hero.shield + hero.getFacing() >> 1;
                                }
                                break;
                            case 20:
                            case 23:
                                // Five effects placed around the hero on odd steps from 7 to 15.
                                // The hero takes extra fixed hits at steps 9 and 15.
                                if (stepDelay == 7) {
                                    effectLayer.startEffectWithState(1, hero.tileRow, hero.offsetY - 20, 2);
                                } else if (stepDelay == 9) {
                                    effectLayer.startEffectWithState(1, hero.tileRow - 20, hero.offsetY, 2);
                                    hero.takeHit(power1, true);
                                } else if (stepDelay == 11) {
                                    effectLayer.startEffectWithState(1, hero.tileRow - 20, hero.offsetY + 10, 2);
                                } else if (stepDelay == 13) {
                                    effectLayer.startEffectWithState(1, hero.tileRow, hero.offsetY + 10, 2);
                                } else if (stepDelay == 15) {
                                    effectLayer.startEffectWithState(1, hero.tileRow + 20, hero.offsetY, 2);
                                    hero.takeHit(power1, true);
                                }
                        }
                        break;
                    case 7:
                        if (stepDelay == 1) {
                            effectLayer.startEffect(2, tileRow - 10, offsetY - 20, 0, 0);
                        }

                        if (stepDelay == 8) {
                            GameCanvas.heroes[currentTarget].changeState((byte) 32);
                        }

                        // Eleven steps of -9 move the shadow to -99 by step 18, and step 19 sets
                        // it back to 0.
                        if (stepDelay >= 8 && stepDelay <= 18) {
                            shakeOffset -= 9;
                        }

                        if (stepDelay == 19) {
                            shakeOffset = 0;
                        }
                        break;
                    case 8:
                        if (stepDelay == 5) {
                            for (i = 0; i < 3; ++i) {
                                // The status effect starts only on heroes whose statusLayer has
                                // stopped, so a running effect is not restarted.
                                if (GameCanvas.heroes[i].isVisible() && GameCanvas.heroes[i].statusLayer.isStopped()) {
                                    GameCanvas.heroes[i].statusLayer.startEffectWithState(1, GameCanvas.heroes[i].tileRow, GameCanvas.heroes[i].offsetY, 1);
                                }
                            }
                        }

                        if (stepDelay == 6) {
                            GameCanvas.setShake(0, 1, 0, 2, 2);
                        }
                        break;
                    case 9:
                        if (stepDelay == 28) {
                            for (i = 0; i < 3; ++i) {
                                if (GameCanvas.heroes[i].isVisible() && GameCanvas.heroes[i].statusLayer.isStopped()) {
                                    GameCanvas.heroes[i].statusLayer.startEffectWithState(8, GameCanvas.heroes[i].tileRow, GameCanvas.heroes[i].offsetY, 0);
                                }
                            }
                        }

                        if (stepDelay == 12 || stepDelay == 25) {
                            GameCanvas.setShake(0, 1, 0, 2, 2);
                        }
                        break;
                    case 11:
                        if (frameDataTable[tileCol][this.getFrameIndex(direction)][stepDelay] < 0) {
                            GameCanvas.heroes[currentTarget].takeHit(power1, true);
                        }

                        if (stepDelay == 5) {
                            effectLayer.startEffectWithState(7, tileRow - 91, offsetY + 14, 1);
                        }
                        break;
                    default:
                        if (stepDelay == 4) {
                            if (spriteId == 28) {
                                effectLayer.startEffectWithState(7, tileRow - getEffectOffset(), offsetY + 6, 1);
                            } else {
                                effectLayer.startEffectWithState(7, tileRow - getEffectOffset(), offsetY, 0);
                            }
                        }
                }
                break;
            case 27:
                if (frameDataTable[tileCol][this.getFrameIndex(direction)][stepDelay] < 0) {
                    // On hit frames, step 4 starts the impact effect instead of dealing damage;
                    // every other hit frame deals power1.
                    if (stepDelay == 4) {
                        effectLayer.startEffectWithState(8, hero.tileRow, hero.offsetY, 0);
                    } else {
                        hero.takeHit(power1, true);
                    }
                }
                break;
            case 28:
                if (stepDelay == 4) {
                    // The projectile carries power1 and starts 100 to the right of the hero and 18
                    // above. If no effect slot is free, the index is negative and the projectile
                    // is skipped without any other effect.
                    i = Combat.findFreeEffectSlot();
                    System.out.println("id =========== " + i);
                    if (i >= 0) {
                        System.out.println("init .............");
                        Combat.effects[i].spawn(1, hero.tileRow + 100, hero.offsetY - 18, 1, 0, power1);
                    }
                }
                break;
            case 29:
                if (stepDelay == 4) {
                    i = Combat.findFreeEffectSlot();
                    if (i >= 0) {
                        Combat.effects[i].spawn(3, hero.tileRow + 100, hero.offsetY - 18, 1, 1, power1);
                    }
                }
                break;
            case 31:
                if (stepDelay == 2) {
                    effectLayer.startEffectWithState(12, hero.tileRow, hero.offsetY, 0);
                }

                // Each visible hero among the first three takes power1 on a hit frame, and effect
                // 12 is restarted on its statusLayer.
                if (frameDataTable[tileCol][this.getFrameIndex(direction)][stepDelay] < 0) {
                    for (i = 0; i < 3; ++i) {
                        if (GameCanvas.heroes[i].isVisible()) {
                            GameCanvas.heroes[i].statusLayer.startEffectWithState(12, GameCanvas.heroes[i].tileRow, GameCanvas.heroes[i].offsetY, 0);
                            GameCanvas.heroes[i].takeHit(power1, true);
                        }
                    }
                }
                break;
            case 33:
                switch (tileCol) {
                    case 2:
                        if (stepDelay == 3) {
                            effectLayer.startEffectWithState(16, tileRow - 40, offsetY, 1);
                        }

                        if (frameDataTable[tileCol][this.getFrameIndex(direction)][stepDelay] < 0) {
                            GameCanvas.heroes[currentTarget].takeHit(power1, true);
                        }
                        break;
                    case 7:
                        if (frameDataTable[tileCol][this.getFrameIndex(direction)][stepDelay] < 0) {
                            for (i = 0; i < 3; ++i) {
                                if (GameCanvas.heroes[i].isVisible()) {
                                    if (GameCanvas.heroes[i].statusLayer.isStopped()) {
                                        GameCanvas.heroes[i].statusLayer.startEffectWithState(16, GameCanvas.heroes[i].tileRow, GameCanvas.heroes[i].offsetY, 0);
                                    }

                                    GameCanvas.heroes[i].takeHit(power1, true);
                                }
                            }
                        }
                }
                break;
            case 36:
                // frameIndex is set again on each step before advance() runs. Steps 3 to 9 give
                // -21, -29, -37, -21, -5, -3 and -1, and every other step gives 0.
                frameIndex = 0;
                if (stepDelay == 3) {
                    frameIndex = -21;
                } else if (stepDelay == 4) {
                    frameIndex = -29;
                } else if (stepDelay == 5) {
                    frameIndex = -37;
                } else if (stepDelay == 6) {
                    frameIndex = -21;
                } else if (stepDelay == 7) {
                    frameIndex = -5;
                }

                if (stepDelay == 8) {
                    frameIndex = -3;
                }

                if (stepDelay == 9) {
                    frameIndex = -1;
                }

                this.advance();
                if (frameDataTable[tileCol][this.getFrameIndex(direction)][stepDelay] < 0) {
                    GameCanvas.heroes[currentTarget].takeHit(power1, true);
                }

                // Same reset as at the end of a plain attack; it runs on the call where stepDelay
                // first reaches the last frame.
                if (stepDelay == this.getLastFrame()) {
                    this.setPosition2(originX, originY);
                    chargeTimer = 0;
                }
                break;
            case 56:
                for (i = 0; i < 3; ++i) {
                    if (GameCanvas.heroes[i].isVisible()) {
                        // The effect starts in turn on hero 2 at step 4, hero 0 at step 5 and hero
                        // 1 at step 6, then on all visible heroes at step 18.
                        if (stepDelay == 4 && i == 2) {
                            GameCanvas.heroes[i].statusLayer.startEffectWithState(1, GameCanvas.heroes[i].tileRow, GameCanvas.heroes[i].offsetY, 2);
                        } else if (stepDelay == 5 && i == 0) {
                            GameCanvas.heroes[i].statusLayer.startEffectWithState(1, GameCanvas.heroes[i].tileRow, GameCanvas.heroes[i].offsetY, 1);
                        } else if (stepDelay == 6 && i == 1) {
                            GameCanvas.heroes[i].statusLayer.startEffectWithState(1, GameCanvas.heroes[i].tileRow, GameCanvas.heroes[i].offsetY, 1);
                        } else if (stepDelay == 18) {
                            GameCanvas.heroes[i].statusLayer.startEffectWithState(1, GameCanvas.heroes[i].tileRow, GameCanvas.heroes[i].offsetY, 1);
                        }

                        if (frameDataTable[tileCol][this.getFrameIndex(direction)][stepDelay] < 0) {
                            GameCanvas.heroes[i].takeHit(power1, true);
                        }
                    }
                }
                break;
            case 57:
                System.out.println("type == " + tileCol);
                switch (tileCol) {
                    case 13:
                        if (stepDelay == 1) {
                            i = Combat.findFreeEffectSlot();
                            if (i >= 0) {
                                // Tile set 13 launches its projectile from this unit, 40 to the
                                // left and 15 up, and the projectile carries power1. Tile set 14
                                // deals damage directly on hit frames.
                                Combat.effects[i].spawn(0, tileRow - 40, offsetY - 15, 1, 0, power1);
                            }
                        }
                        break;
                    case 14:
                        if (frameDataTable[tileCol][this.getFrameIndex(direction)][stepDelay] < 0) {
                            GameCanvas.heroes[currentTarget].takeHit(power1, true);
                        }
                }
                break;
            case 58:
                switch (tileCol) {
                    case 16:
                        if (stepDelay == 1) {
                            effectLayer.startEffectWithState(25, tileRow, offsetY - 20, 0);
                        }

                        if (stepDelay == 14) {
                            effectLayer.startEffectWithState(5, hero.tileRow, hero.offsetY, 1);
                            hero.statusTurns = 3;
                            hero.hpLoss -= hero.hpLoss + hero.shield + hero.getFacing() >> 1;
                        }
                        break;
                    case 17:
                        if (stepDelay == 1) {
                            effectLayer.startEffectWithState(25, tileRow, offsetY - 20, 0);
                        } else if (stepDelay == 6) {
                            effectLayer.startEffectWithState(8, hero.tileRow, hero.offsetY, 0);
                        }

                        if (frameDataTable[tileCol][this.getFrameIndex(direction)][stepDelay] < 0) {
                            GameCanvas.heroes[currentTarget].takeHit(power1, true);
                        }
                    default:
                }
                break;
            // Plays only an effect on the hero at step 3 and deals no damage.
            case 59:
                if (stepDelay == 3) {
                    effectLayer.startEffectWithState(5, hero.tileRow, hero.offsetY, 1);
                }
                break;
            case 60:
                if (stepDelay == 3) {
                    // The beam effect starts 140 to the left of this unit, and damage is dealt on
                    // hit frames as usual.
                    effectLayer.startEffectWithState(1, tileRow - 140, offsetY, 3);
                }

                if (frameDataTable[tileCol][this.getFrameIndex(direction)][stepDelay] < 0) {
                    GameCanvas.heroes[currentTarget].takeHit(power1, true);
                }
        }

    }

    /**
     * Returns a hero index chosen at random among the active players whose state is not 7. At
     * least one such hero must exist, because elementAt on an empty Vector throws. The stored
     * Integer is unboxed to the returned int.
     */
    static int pickRandomTarget() {
        int i = 0;

        // Collect the active heroes that are not dying
        for (pendingTargets.removeAllElements(); i < GameCanvas.activePlayers.length; ++i) {
            if (GameCanvas.heroes[GameCanvas.activePlayers[i]].direction != 7) {
                pendingTargets.addElement(new Integer(GameCanvas.activePlayers[i]));
            }
        }

        int roll = GameData.randomInt(0, pendingTargets.size() - 1);
        return (Integer) pendingTargets.elementAt(roll);
    }

    /**
     * Horizontal distance subtracted from tileRow when the default tile set in the first skill
     * starts its effect at step 4.
     */
    private int getEffectOffset() {
        switch (spriteId) {
            case 17:
            case 18:
                return 87;
            case 28:
                return 106;
            default:
                return 0;
        }
    }

    void onFinish() {
    }

    /**
     * Moves the unit without any animation change or bounds check.
     */
    public void setPosition2(int tileRow, int offsetY) {
        this.tileRow = tileRow;
        this.offsetY = offsetY;
    }

    public void tickTimer() {
        if (GameCanvas.statusCode == 13) {
            chargeTimer += chargeRate + extraSpeed;
            // The charge counts only while statusCode is 13. For example, chargeRate 10 plus
            // extraSpeed 4 reaches 224 after 16 calls. The charge then restarts at 0, and
            // actionPending stops checkTrigger until a skill ends.
            if (chargeTimer >= 224) {
                chargeTimer = 0;
                GameCanvas.actionPending = true;
            }
        }

    }

    /**
     * Steps of a state run from 0 to this value, so a row of 8 entries ends at 7.
     */
    public int getLastFrame() {
        return frameDataTable[tileCol][this.getFrameIndex(direction)].length - 1;
    }

    /**
     * Run destination used by updateAnimation's state 1. Tile sets 1 and 3 stop 20 short of the
     * left edge of playerViews[activeSlot], and the others go to the target hero's right edge.
     */
    public int getTargetX() {
        switch (tileCol) {
            case 1:
            case 3:
                return GameCanvas.playerViews[activeSlot].tileRow - GameCanvas.playerViews[activeSlot].width - 20;
            default:
                return GameCanvas.heroes[currentTarget].tileRow + GameCanvas.heroes[currentTarget].width;
        }
    }

    /**
     * Draws one frame cut from img in 16 by 16 cells.
     */
    public void drawImage(Graphics g, int x, int y, int frame, Image img) {
        GameData.drawFrame(g, x, y, 16, 16, frame, img);
    }

    /**
     * Advances stepDelay for the current state and switches state at the end of each frame row.
     * update() then runs the per-state work for the state left here, so a new state runs its
     * step-0 work in the same call.
     */
    public void updateAnimation() {
        switch (direction) {
            case 0:
                this.checkTrigger();
                if (stepDelay < this.getLastFrame()) {
                    // The idle row steps once every DEFAULT_KIND + 1 calls. With DEFAULT_KIND 2,
                    // mode counts 2, 1, 0 and the step advances on the call that finds 0.
                    if (mode-- <= 0) {
                        mode = DEFAULT_KIND;
                        ++stepDelay;
                    }
                } else {
                    this.setState((byte) nextState);
                }
                break;
            case 1:
                // The run loops its frames until tileRow passes getTargetX(); setState(1) has
                // already set nextState to 2, so the unit then attacks.
                if (tileRow > this.getTargetX()) {
                    this.setState((byte) nextState);
                } else if (stepDelay < this.getLastFrame()) {
                    ++stepDelay;
                } else {
                    stepDelay = 0;
                }
                break;
            case 7:
                if (stepDelay < this.getLastFrame()) {
                    ++stepDelay;
                } else if (effectLayer.isStopped()) {
                    this.setState((byte) nextState);
                } else {
                    stepDelay = this.getLastFrame() - 1;
                }
                break;
            case 9:
                if (stepDelay < this.getLastFrame()) {
                    ++stepDelay;
                } else {
                    // After the ready pose, the unit moves next to its target. Tile set 8 goes 10
                    // past the hero's right edge and picks the heavy attack 34 when randomInt(0,
                    // 3) returns 2, otherwise a normal attack. Tile set 11 always uses 55, and
                    // tile set 12 chooses 2 or 34 at random.
                    if (tileCol == 8) {
                        int targetX = GameCanvas.heroes[currentTarget].tileRow + GameCanvas.heroes[currentTarget].width + 10;
                        this.setPosition2(targetX, GameCanvas.heroes[currentTarget].offsetY);
                        if (GameData.randomInt(0, 3) == 2) {
                            this.setState((byte) 34);
                        } else {
                            this.setState((byte) 2);
                        }
                    } else if (tileCol == 11) {
                        int targetX = GameCanvas.heroes[currentTarget].tileRow + GameCanvas.heroes[currentTarget].width + 10;
                        this.setPosition2(targetX, GameCanvas.heroes[currentTarget].offsetY);
                        this.setState((byte) 55);
                    } else if (tileCol == 12) {
                        int targetX = GameCanvas.heroes[currentTarget].tileRow + GameCanvas.heroes[currentTarget].width + 10;
                        this.setPosition2(targetX, GameCanvas.heroes[currentTarget].offsetY);
                        if (GameData.randomInt(0, 1) == 0) {
                            this.setState((byte) 2);
                        } else {
                            this.setState((byte) 34);
                        }
                    } else {
                        int targetX = GameCanvas.heroes[currentTarget].tileRow + GameCanvas.heroes[currentTarget].width;
                        this.setPosition2(targetX, GameCanvas.heroes[currentTarget].offsetY);
                        this.setState((byte) 2);
                    }
                }
                break;
            case 12:
                if (stepDelay < this.getLastFrame()) {
                    ++stepDelay;
                } else {
                    this.setPosition2(originX, originY);
                    this.setState((byte) 0);
                }
                break;
            case 25:
            case 27:
            case 28:
            case 29:
            case 31:
            case 33:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
                // Skills end by going back to the origin, zeroing the charge and clearing
                // actionPending, which tickTimer set. Other units can then act again.
                if (stepDelay < this.getLastFrame()) {
                    ++stepDelay;
                } else {
                    this.setPosition2(originX, originY);
                    chargeTimer = 0;
                    GameCanvas.actionPending = false;
                    this.setState((byte) 0);
                }
                break;
            case 26:
                if (stepDelay < this.getLastFrame()) {
                    ++stepDelay;
                } else {
                    // The unit reappears 142 to the right of the target, and selectNextState then
                    // picks a skill by spriteId. Ids with no case there, such as 31, end the
                    // action as a skill does and go back to idle.
                    int targetX = GameCanvas.heroes[currentTarget].tileRow + 142;
                    this.setPosition2(targetX, GameCanvas.heroes[currentTarget].offsetY);
                    Combat.showFloatText(0, currentTarget);
                    this.selectNextState();
                }
                break;
            case 30:
                if (stepDelay < this.getLastFrame()) {
                    ++stepDelay;
                } else {
                    int targetX = GameCanvas.heroes[currentTarget].tileRow + 142;
                    this.setPosition2(targetX, GameCanvas.heroes[currentTarget].offsetY);
                    this.setState((byte) 2);
                }
                break;
            default:
                if (stepDelay < this.getLastFrame()) {
                    ++stepDelay;
                } else {
                    this.setState((byte) nextState);
                }
        }

    }

    /**
     * Paints the unit, then its three effect layers in order, and the shadow last, only while
     * shakeOffset is nonzero.
     */
    void paint(Graphics g) {
        this.draw(g);
        effectLayer.paintFrames(g);
        damageLayer.paintStyled(g);
        auraLayer.paintFrames(g);
        if (shakeOffset != 0) {
            this.drawShadow(g, 40);
        }

    }

    protected void drawShadow(Graphics g, int size) {
        // Sets a 240 by 240 clip on g, which stays in force for any drawing after this call. The
        // ellipse is size wide and 6 high, centred on tileRow and 4 above offsetY. For size 40 its
        // left edge is tileRow - 20 - cameraX + shakeOffset.
        g.setClip(0, 0, 240, 240);
        g.setColor(0);
        g.fillArc(tileRow - size / 2 - GameData.cameraX + shakeOffset, offsetY - 4 - GameData.cameraY, size, 6, 0, 360);
    }

    /**
     * Picks the skill state that follows a vanish, by spriteId. Some ids choose between two skills
     * at random; ids 30 and 33 pick 25 only when randomInt(0, 6) returns 3 and otherwise 56.
     */
    private void selectNextState() {
        System.out.println("id ==== " + spriteId);
        switch (spriteId) {
            case 0:
            case 3:
            case 4:
            case 6:
                this.setState((byte) 28);
                return;
            case 1:
            case 5:
            case 7:
            case 11:
                this.setState((byte) 57);
                return;
            case 2:
            case 14:
            case 20:
            case 23:
                this.setState((byte) 25);
                return;
            case 8:
            case 13:
                this.setState((byte) 59);
                return;
            case 9:
            case 12:
                this.setState((byte) 27);
                return;
            case 10:
            case 16:
            case 22:
            case 25:
                this.setState((byte) 58);
                return;
            case 15:
            case 19:
                this.setState((byte) 33);
                return;
            case 17:
            case 18:
                this.setState((byte) 25);
                return;
            case 21:
                this.setState((byte) 60);
                return;
            case 24:
                this.setState((byte) 31);
                return;
            case 26:
                this.setState((byte) 29);
                return;
            case 27:
                if (GameData.randomInt(0, 1) == 0) {
                    this.setState((byte) 36);
                } else {
                    this.setState((byte) 25);
                }

                return;
            case 28:
                if (GameData.randomInt(0, 1) == 0) {
                    this.setState((byte) 25);
                } else {
                    this.setState((byte) 31);
                }

                return;
            case 29:
            case 34:
                this.setState((byte) 25);
                return;
            case 30:
            case 33:
                if (GameData.randomInt(0, 6) == 3) {
                    this.setState((byte) 25);
                } else {
                    this.setState((byte) 56);
                }

                return;
            case 32:
                if (GameData.randomInt(0, 1) == 0) {
                    this.setState((byte) 33);
                } else {
                    this.setState((byte) 25);
                }

                return;
            case 31:
            default:
                this.setPosition2(originX, originY);
                chargeTimer = 0;
                GameCanvas.actionPending = false;
                this.setState((byte) 0);
        }
    }

    /**
     * Per-frame entry point: input is stored in the shared lastInput. Animation advances first,
     * then the work for the resulting state runs.
     */
    void update(int input) {
        lastInput = input;
        this.updateAnimation();
        switch (direction) {
            case 1:
                this.advance();
                break;
            case 2:
            case 55:
                this.performAction(false);
                break;
            case 3:
            case 19:
            case 20:
                this.performAttack();
                break;
            case 6:
                if (stepDelay == 1) {
                    // A miss shows a 0 in style 2 above the unit, once, at step 1.
                    damageLayer.startEffectAt(tileRow - 18, offsetY - 45, 0, 2);
                }
                break;
            case 7:
                // The isVisible guard makes the rewards and the kill count run once: the unit
                // becomes invisible at its last frame, while updateAnimation may keep moving
                // stepDelay between the last two frames.
                if (isVisible()) {
                    if (stepDelay == 1) {
                        int i = 0;

                        // Reward every living hero, then record the kill
                        while (true) {
                            if (i >= GameCanvas.heroes.length) {
                                // After the loop, bonusDamage is added once to
                                // GameData.totalDamage. A HUD effect starts only if a free slot
                                // exists, and the kill is then counted for side tasks.
                                GameData.totalDamage += bonusDamage;
                                i = GameCanvas.findFreeHudSlot();
                                if (i != -1) {
                                    GameCanvas.hudSlots[i].startEffect(27, tileRow, offsetY, 0, 0);
                                }

                                recordItemUse(spriteId);
                                break;
                            }

                            if (!GameCanvas.heroes[i].isVisible() || GameCanvas.heroes[i].isDead()) {
                                ++i;
                                continue;
                            }

                            // Ids 30 to 34 give fixed energy to each living hero. Id 35 falls in
                            // the range but has no case, so it gives nothing.
                            if (spriteId > 29 && spriteId < 36) {
                                switch (spriteId) {
                                    case 30:
                                        GameCanvas.heroes[i].addEnergy(130);
                                        break;
                                    case 31:
                                        GameCanvas.heroes[i].addEnergy(200);
                                        break;
                                    case 32:
                                        GameCanvas.heroes[i].addEnergy(230);
                                        break;
                                    case 33:
                                        GameCanvas.heroes[i].addEnergy(260);
                                        break;
                                    case 34:
                                        GameCanvas.heroes[i].addEnergy(50);
                                }
                            } else if (GameCanvas.heroes[i].level2 < level2 + 2) {
                                GameCanvas.heroes[i].addEnergy((level2 * 3 - GameCanvas.heroes[i].level2) * 3 + Math.abs(GameCanvas.heroes[i].level2 - level2) * 3);
                            } else {
                                GameCanvas.heroes[i].addEnergy(3);
                            }

                            ++i;
                        }
                    }

                    if (stepDelay == this.getLastFrame()) {
                        ++battleCount;
                        this.setVisible(false);
                        // spriteId -1 marks the slot as cleared; battleCount counts the units that
                        // have died since the last init.
                        spriteId = -1;
                    }
                }
                break;
            case 25:
            case 27:
            case 28:
            case 29:
            case 31:
            case 33:
            case 36:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
                // State 36 also passes through applySkillDamage, which moves the unit and ends the
                // leap itself.
                this.applySkillDamage();
                break;
            case 34:
                this.performAction(true);
        }

    }

    /**
     * A kill counts only while its side task is active. The counters are bytes, so past 127
     * they wrap to negative values.
     */
    void recordItemUse(int id) {
        // Ids map in pairs to counters 0 to 4, each one gated by its own entry in
        // QuestManager.taskStates (0, 1, 4, 7 and 11).
        switch (id) {
            case 0:
            case 4:
                if (QuestManager.taskStates[0] == 1) {
                    ++itemUseCounts[0];
                }
                break;
            case 1:
            case 5:
                if (QuestManager.taskStates[1] == 1) {
                    ++itemUseCounts[1];
                }
                break;
            case 7:
            case 11:
                if (QuestManager.taskStates[4] == 1) {
                    ++itemUseCounts[2];
                }
                break;
            case 20:
            case 23:
                if (QuestManager.taskStates[7] == 1) {
                    ++itemUseCounts[3];
                }
                break;
            case 26:
            case 28:
                if (QuestManager.taskStates[11] == 1) {
                    ++itemUseCounts[4];
                }
        }

    }

    /**
     * Called from setState(0) and from each idle animation call. An action can start only when
     * this unit is not marked done, no other action is pending, and the charge has reached 107.
     */
    void checkTrigger() {
        if (!actionDone) {
            if (!GameCanvas.actionPending) {
                if (this.isReady(108 - 1)) {
                    // Jumping to the last frame ends the idle loop. If the chosen hero is not
                    // visible, no action is picked and idle restarts through setState(nextState).
                    stepDelay = this.getLastFrame();
                    currentTarget = pickRandomTarget();
                    if (GameCanvas.heroes[currentTarget].isVisible()) {
                        this.chooseNextAction();
                    }
                }
            }
        }

    }

    /**
     * Chooses how the chosen action opens, by tileCol: 26 vanishes then casts, 30 dashes then
     * attacks, and 9 readies then attacks. Chances come from randomInt, for example 1 in 7 for
     * vanish in the default case when the range is inclusive.
     */
    private void chooseNextAction() {
        switch (tileCol) {
            case 3:
            case 7:
                if (GameData.randomInt(0, 5) == 2) {
                    this.setState((byte) 26);
                    break;
                }

                this.setState((byte) 30);
                break;
            case 8:
                // For tile set 8, the first time hp falls below 25000 while not paused, a cartoon
                // is shown instead of an action. No state is set on that call, and paused stays
                // true, so later calls use only the random choice.
                if (!GameCanvas.paused) {
                    if (hp < 25000) {
                        GameCanvas.enterCartoon(22);
                        GameCanvas.paused = true;
                        break;
                    }

                    if (GameData.randomInt(0, 6) == 3) {
                        this.setState((byte) 26);
                        break;
                    }

                    this.setState((byte) 9);
                    break;
                }

                if (GameData.randomInt(0, 6) == 3) {
                    this.setState((byte) 26);
                    break;
                }

                this.setState((byte) 9);
                break;
            case 11:
                if (GameData.randomInt(0, 2) == 0) {
                    this.setState((byte) 26);
                    break;
                }

                this.setState((byte) 9);
                break;
            case 12:
                this.setState((byte) 9);
                break;
            default:
                if (GameData.randomInt(0, 6) == 3) {
                    this.setState((byte) 26);
                    break;
                }

                this.setState((byte) 9);
                break;
        }

    }

    /**
     * isReady both tests the charge and feeds it. Each call below the threshold adds chargeRate +
     * extraSpeed. With chargeRate 10 and threshold 107, calls 1 to 11 raise the charge to 110, and
     * call 12 returns true. No charge is added while isAnyUnitBusy() holds.
     */
    public boolean isReady(int threshold) {
        if (GameCanvas.isAnyUnitBusy()) {
            return false;
        } else if (chargeTimer < threshold) {
            chargeTimer += chargeRate + extraSpeed;
            return false;
        } else {
            return true;
        }
    }

    /**
     * Starts the hurt effect for the current state: 3 on effectLayer, and 19 or 20 on auraLayer at
     * different heights.
     */
    private void playStateEffect() {
        switch (direction) {
            case 3:
                effectLayer.startEffect(0, tileRow, offsetY, 0, -5);
                break;
            case 19:
                auraLayer.restartEffect(3, tileRow, offsetY - 5);
                break;
            case 20:
                auraLayer.restartEffect(4, tileRow, offsetY - 15);
        }

    }

    /**
     * Applies the damage that the attacking hero deals to this unit, once, at step 1 of a hurt
     * state (3, 19 or 20). The hero is heroes[activePlayers[Monster.monsterIndex]].
     */
    void performAttack() {
        if (stepDelay == 1) {
            Combat.setScreenFlags(true, true);
            this.playStateEffect();
            Monster hero = GameCanvas.heroes[GameCanvas.activePlayers[Monster.monsterIndex]];
            // The base is the hero's targetIndex + hpLoss + shield + getFacing() plus a roll from
            // randomInt(0, 5). The autoMode tables below replace it only for the listed hero slots
            // and skillIndex values.
            int damage = hero.targetIndex + hero.hpLoss + hero.shield + hero.getFacing() + GameData.randomInt(0, 5);
            if (autoMode == 1) {
                // Fixed damage per hero and stage
                switch (GameCanvas.activePlayers[Monster.monsterIndex]) {
                    case 0:
                        switch (GameData.skillIndex) {
                            case 0:
                                // With hero targetIndex 30, 30 * 2 / 3 = 20, so this case gives
                                // 50. The 2 / 5 cases give 12.
                                damage = 30 + hero.targetIndex * 2 / 3;
                                break;
                            case 2:
                                damage = 25 + hero.targetIndex * 2 / 3;
                                break;
                            case 4:
                                damage = 105 + hero.targetIndex * 2 / 3;
                                break;
                            case 5:
                                damage = 10 + hero.targetIndex * 2 / 3;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        switch (GameData.skillIndex) {
                            case 0:
                                damage = 65 + hero.targetIndex * 2 / 3;
                                break;
                            case 2:
                                damage = 190 + hero.targetIndex * 2 / 3;
                                break;
                            case 4:
                                damage = 4 + hero.targetIndex * 2 / 5;
                                break;
                            case 5:
                                damage = 5 + hero.targetIndex * 2 / 5;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (GameData.skillIndex) {
                            case 1:
                                damage = 46 + hero.targetIndex * 2 / 3;
                                break;
                            case 3:
                                damage = 18 + hero.targetIndex * 2 / 3;
                                break;
                            case 5:
                                damage = 58 + hero.targetIndex * 2 / 3;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }

                // Each doubling applies on its own, so damage can reach four times the base. The
                // second doubling happens when randomInt(0, 20 + debuffValue) returns 5.
                if (hero.isInCombat()) {
                    damage += damage;
                }

                if (GameData.randomInt(0, 20 + hero.debuffValue) == 5) {
                    damage += damage;
                }

                int shownDamage = damage;
                if (damage > 0) {
                    hp -= damage;
                } else {
                    shownDamage = 1;
                    --hp;
                }

                damageLayer.startEffectAt(tileRow - 10, offsetY - 45, shownDamage, 1);
            } else {
                if (hero.isInCombat()) {
                    damage += damage;
                }

                if (GameData.randomInt(0, 20 + hero.debuffValue) == 5) {
                    damage += damage;
                }

                // Armor is subtracted. If armor exceeds the damage, the hit still takes 1 hp and
                // shows 1. Example: 40 against armor 15 shows and deals 25.
                if (armor > damage) {
                    --hp;
                    damageLayer.startEffectAt(tileRow - 10, offsetY - 45, 1, 1);
                } else {
                    int dealt = damage - armor;
                    hp -= dealt;
                    damageLayer.startEffectAt(tileRow - 10, offsetY - 45, dealt, 1);
                }
            }
        }

    }

    /**
     * Once hp is 0 or below, removes this unit from targeting, using fallbackUnit or activeSlot
     * depending on GameCanvas.specialAction, and starts the death state.
     */
    protected void checkDeath() {
        if (hp <= 0) {
            if (GameCanvas.specialAction) {
                GameData.removeTarget(fallbackUnit);
            } else {
                GameData.removeTarget(activeSlot);
            }

            this.setState((byte) 7);
        }

    }

    /**
     * Every state change restarts its row at step 0 and clears frameIndex and speed. animTick
     * takes frameCount, which getMode() then tests.
     */
    void setState(byte state) {
        direction = state;
        animTick = frameCount;
        // nextState is the state that a default animation falls back to when it ends. A run leads to
        // attack (2), and every other state leads to idle (0).
        if (direction == 1) {
            nextState = 2;
        } else {
            nextState = 0;
        }

        stepDelay = 0;
        frameIndex = 0;
        speed = 0;
        switch (direction) {
            case 0:
                // Entering idle checks the trigger at once, so a unit that is already charged can
                // start its next action within the same call.
                this.checkTrigger();
                break;
            case 1:
                frameIndex = 8;
                speed = 0;
                System.out.println("speedX : " + frameIndex + "  y :" + speed);
                break;
            case 2:
                // onFinish does nothing in this class.
                this.onFinish();
        }

    }

    /**
     * Returns 1 when animTick is 2, otherwise 0.
     */
    int getMode() {
        return animTick == 2 ? 1 : 0;
    }

    /**
     * Reads the frame data entry for the given row at the current step; negative values mark hit
     * frames.
     */
    short getPart(int part) {
        return frameDataTable[tileCol][part][stepDelay];
    }

    short[] getFrameParts(int frame) {
        return frameIndexTable[tileCol][frame];
    }

    short[] getPartFrame(int part, int frame) {
        // The sign of part is dropped, and each part takes four shorts. Both -3 and 3 give index
        // 2, which reads entries 8 to 11.
        int index = Math.abs(part) - 1;
        short[] parts = new short[4];

        for (int k = 0; k < parts.length; ++k) {
            // Frame sets 11 and 12 read from Monster.skillTable and draw with GameData.partImages.
            // getPartImage must follow the same split.
            if (tileCol == 11) {
                parts[k] = Monster.skillTable[0][(index << 2) + k];
            } else if (tileCol == 12) {
                parts[k] = Monster.skillTable[1][(index << 2) + k];
            } else {
                parts[k] = frameSprites[tileCol][(index << 2) + k];
            }
        }

        return parts;
    }

    /**
     * Must follow the same tileCol split as getPartFrame, so that part data and images come from
     * matching sources.
     */
    Image getPartImage(int index) {
        return tileCol != 11 && tileCol != 12 ? frameImages[index] : GameData.partImages[index];
    }

    /**
     * Maps a state code to its row in frameDataTable. Idle, wait, dash, ready, return and vanish
     * share row 0. Any code not listed returns -1, which is not a valid row, so only the states
     * listed here can be animated.
     */
    int getFrameIndex(int action) {
        switch (action) {
            case 0:
            case 11:
            case 30:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
            case 7:
            case 19:
                return 1;
            case 6:
                return 0;
            case 9:
            case 12:
            case 26:
                return 0;
            case 20:
                return 4;
            case 25:
            case 29:
                return 3;
            case 27:
            case 31:
            case 33:
            case 36:
                return 5;
            case 28:
                return 6;
            case 34:
            case 59:
            case 60:
                return 5;
            case 55:
                return 2;
            case 56:
                return 5;
            case 57:
            case 58:
                return 3;
            default:
                return -1;
        }
    }
}
