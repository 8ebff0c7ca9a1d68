/*
 * Runs one party member in a side-view battle. setState2 picks an animation variant and the
 * variant to fall back to, tick steps the frame and changes variant when an animation ends, and
 * tick2 calls tick and then fires the variant's effects on chosen frames. The frame lists in
 * actionFlags mark effect frames with negative entries, and getIndex maps each variant to its row.
 * Targets, roles and the chosen skill come from static state in Game and GameData and from the
 * inherited selectedTarget and battleMode. The file also covers damage, the guard gauge, buff
 * timers and level-up stats.
 */
package rpg;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Actor2
extends BattleActor {
    /**
     * Extra armor used by applyDamage. A defended hit sets it to 30% of armor, and role 0's skill
     * 1 sets it to 60%. tickTimers clears it once mp has run out.
     */
    private int extraDamage;
    int hitCounter;
    private int stunTimer;
    private int incomingDamage;
    int lastLevel;
    int skillLevel;
    /**
     * Index into Game.partyRoles for the member whose role decides how attacks and skills are
     * handled.
     */
    static int playerIndex;
    private int knockback;
    private int regenTick;
    int recoilOffset;
    /**
     * Raised by one on every initActor call. Death handling compares it with
     * Game.countReadyRoles().
     */
    static byte spawnCount;
    private int hitStreak;
    /**
     * Set when a level-up raises skillLevel; quadrant clears it.
     */
    boolean canEvolve;
    /**
     * While true, idle ticks drain cooldown, setState2 falls back to the held variant 21, and
     * taking damage gives no gauge. tick2 ends guarding once cooldown reaches zero.
     */
    private boolean guarding;
    private byte weaponType;
    /**
     * Added to damage reduction in applyDamage; the other three equipment bytes are only stored
     * and returned.
     */
    private byte armorValue;
    private byte shieldType;
    private byte helmType;
    /**
     * Lowers the upper bound of the dodge roll in takeHit, so a larger value makes dodges more
     * likely.
     */
    private int attackSpeed;
    /**
     * Turns left on the recoilOffset that role 1's skill 2 sets. tickTimers clears recoilOffset
     * after the timer has reached zero.
     */
    private int knockbackTimer;
    /**
     * Counts from 1; stage - 1 indexes the threshold tables in the addLevelProgress methods.
     */
    int stage;
    int levelProgress;
    /**
     * Per type, a flat run of four-short records; getSpriteCells copies record |n| - 1.
     */
    static short[][] shortTable = null;
    // per type and action: frame list; a negative entry marks a frame that triggers the action's effect
    static byte[][][] actionFlags = null;
    /**
     * Per type and row; getHitboxes returns the row array itself.
     */
    static short[][][] pointTable = null;
    private static boolean ignoreInput;
    private static boolean paused;

    /**
     * Starts inactive until initActor activates it.
     */
    public Actor2() {
        this.setActive(false);
    }

    /**
     * Sets stats from the arguments: n is type, n3 and n4 are the home position before the
     * GameData offsets, then n5 hp, n6 maxHp, n7 power, n8 armor, n9 moveSpeed, n10 maxMove, n12
     * defense and n13 speed. n14 is waitTicks, later used as the Game.playerSlots index on death.
     * n15 is cooldown, n17 attackPower (experience needed for the next level), n18 skillLevel and
     * n19 attack. Level starts at 1 and the gauge maximum is fixed at 100.
     */
    final void initActor(int n, int n2, int n3, int n4, int n5, int n6, int n7, int n8, int n9, int n10, int n11, int n12, int n13, int n14, int n15, int n16, int n17, int n18, int n19) {
        this.isDone = true;
        this.setActive(true);
        this.type = n;
        this.level = 1;
        this.hp = n5;
        this.maxHp = n6;
        this.defense = n12;
        this.speed = n13;
        this.cooldown = n15;
        this.maxCooldown = 100;
        this.skillLevel = n18;
        this.power = n7;
        this.armor = n8;
        this.moveSpeed = n9;
        this.maxMove = n10;
        this.waitTicks = n14;
        this.hitCount = 0;
        this.attack = n19;
        this.homeX = this.posX = n3 + GameData.offsetX;
        this.homeY = this.posY = n4 + GameData.offsetY;
        this.lastLevel = this.level;
        this.state = 0;
        this.lastState = 0;
        this.variant = 0;
        this.spare2 = 0;
        this.width = 30;
        this.height = 20;
        SharedState.sharedTag = 0;
        this.frameIndex = 0;
        this.idleTimer = 0;
        this.stepCount = -1;
        this.agility = 0;
        this.knockback = 0;
        this.attackPower = n17;
        spawnCount = (byte)(spawnCount + 1);
        this.guarding = false;
        this.regenTick = 0;
        this.stage = 1;
        this.hitStreak = 0;
        ignoreInput = false;
        paused = false;
    }

    /**
     * Resets to fixed level 1 stats with full hp and defense equal to speed, and puts
     * GameData.screenX at 200. The type is not changed.
     */
    final void chooseAction() {
        this.level = 1;
        this.maxHp = 200;
        this.hp = this.maxHp;
        this.speed = 100;
        this.defense = this.speed;
        this.power = 25;
        this.armor = 15;
        this.moveSpeed = 4;
        this.maxMove = 8;
        this.attack = 10;
        this.hitCount = 0;
        this.skillLevel = 1;
        this.cooldown = 0;
        GameData.screenX = 200;
    }

    /**
     * Zeroes each buff value and its timer, so no skill effect carries over.
     */
    final void resetCounters() {
        this.xp = 0;
        this.mp = 0;
        this.status = 0;
        this.rage = 0;
        this.luck = 0;
        this.agility = 0;
        this.stunTimer = 0;
        this.hitCounter = 0;
        this.knockbackTimer = 0;
        this.recoilOffset = 0;
    }

    /**
     * Moves the actor to a new home (coordinates plus the GameData offsets). Resets animation,
     * guard and sprite state but keeps stats and level.
     */
    final void quadrant(int n, int n2) {
        this.variant = 0;
        this.spare2 = 0;
        this.homeX = this.posX = n + GameData.offsetX;
        this.homeY = this.posY = n2 + GameData.offsetY;
        this.lastLevel = this.level;
        this.canEvolve = false;
        SharedState.sharedTag = 0;
        this.frameIndex = 0;
        this.idleTimer = 0;
        this.stepCount = -1;
        this.agility = 0;
        this.knockback = 0;
        this.guarding = false;
        this.spriteBody.reset();
        this.spriteHit.reset();
        this.popup.reset();
        this.effects.reset();
    }

    final void updateFrame(boolean bl) {
        this.guarding = bl;
    }

    final void clearKnockback(int n) {
        this.knockback = -1;
    }

    final void clearHitStreak(int n) {
        this.hitStreak = 0;
    }

    final void addHitStreak(int n) {
        this.hitStreak += n;
    }

    final int getHitStreak() {
        return this.hitStreak;
    }

    final void setAttackSpeed(int n) {
        this.attackSpeed = n;
    }

    final void setWeaponType(byte by) {
        this.weaponType = by;
    }

    final void setArmorValue(byte by) {
        this.armorValue = by;
    }

    final void setShieldType(byte by) {
        this.shieldType = by;
    }

    final void setHelmType(byte by) {
        this.helmType = by;
    }

    final byte getWeaponType() {
        return this.weaponType;
    }

    final byte getArmorValue() {
        return this.armorValue;
    }

    final byte getShieldType() {
        return this.shieldType;
    }

    final byte getHelmType() {
        return this.helmType;
    }

    static void shiftScreenRight(int n) {
        GameData.screenX += n;
    }

    static void shiftScreenLeft(int n) {
        GameData.screenX -= n;
    }

    /**
     * Adds progress and moves up at most one stage per call, carrying the excess. The stage
     * thresholds are 15, 50, 72 and 92. Example: at stage 1 with 10, adding 8 gives 18 ≥ 15, so
     * progress becomes 3 and stage becomes 2. At stage 5 or higher the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    final void addLevelProgressSmall(int n) {
        this.levelProgress += n;
        byte[] byArray = new byte[]{15, 50, 72, 92};
        if (this.levelProgress >= byArray[this.stage - 1]) {
            this.levelProgress -= byArray[this.stage - 1];
            ++this.stage;
        }
    }

    /**
     * Works like the small table but has eight thresholds, so stage must stay between 1 and 8.
     */
    final void addLevelProgressLarge(int n) {
        this.levelProgress += n;
        short[] sArray = new short[]{20, 40, 70, 100, 130, 160, 190, 220};
        if (this.levelProgress >= sArray[this.stage - 1]) {
            this.levelProgress -= sArray[this.stage - 1];
            ++this.stage;
        }
    }

    /**
     * Draws the body first, then the popup and the two sprite layers on top. An exception is
     * printed instead of thrown, so one failing actor does not break the frame.
     */
    protected final void render(Graphics graphics) {
        try {
            this.paint(graphics);
            this.popup.drawPopup(graphics);
            this.spriteBody.draw(graphics);
            this.spriteHit.draw(graphics);
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append(" draw actor er : ").append(exception).toString());
        }
    }

    /**
     * Switches to variant by and sets spare2, the variant tick falls back to when this animation
     * ends. Attacks 2 and 14 fall back to a retreat: 18 for type 2's variant 2, 13 otherwise.
     * Other variants fall back to held guard 21 while guarding, stay in defend stance 5, or else
     * go to idle 0. Frame and velocity are reset; run-ins 1 and 15 move right at 5 and 3, and
     * retreats 13 and 18 move left at 5 and 3.
     */
    final void setState2(byte by) {
        this.variant = by;
        this.state = this.lastState;
        if (this.variant != 2 && this.variant != 14) {
            if (this.guarding) {
                this.spare2 = 21;
            } else if (this.variant == 5) {
                this.spare2 = 5;
            } else {
                this.spare2 = 0;
            }
        } else if (this.type == 2 && this.variant == 2) {
            this.spare2 = 18;
        } else {
            this.spare2 = 13;
        }
        this.frameIndex = 0;
        this.velocityX = 0;
        this.velocityY = 0;
        switch (this.variant) {
            case 1: {
                this.velocityX = 5;
                return;
            }
            case 7: {
                // Death keeps spare2 at 7, so the end of its animation re-enters variant 7 instead
                // of going idle.
                this.spare2 = 7;
                break;
            }
            case 13: {
                this.velocityX = -5;
                return;
            }
            case 15: {
                this.velocityX = 3;
                return;
            }
            case 18: {
                this.velocityX = -3;
                return;
            }
        }
    }

    /**
     * Moves frameIndex forward by one per call. Once it reaches getLastFrame, the variant's end
     * action runs; for most variants that is the setState2(spare2) after the switch.
     */
    public final void tick() {
        switch (this.variant) {
            case 0: {
                if (this.frameIndex < this.getLastFrame()) {
                    ++this.frameIndex;
                    return;
                }
                this.setState2(this.spare2);
                return;
            }
            case 1: {
                if (this.frameIndex < this.getLastFrame()) {
                    // A negative frame entry snaps the actor to 75 pixels left of the selected
                    // enemy, which ends the run-in.
                    if (this.actionFlags[this.type][this.getIndex(this.variant)][this.frameIndex] < 0) {
                        this.setPosition2(Game.enemies[Actor2.selectedTarget].posX - 75, Game.enemies[Actor2.selectedTarget].posY);
                    }
                    ++this.frameIndex;
                    return;
                }
                this.frameIndex = 0;
                // With battleMode 0 the actor makes a plain attack; otherwise chooseAction2 starts
                // the chosen skill.
                if (Actor2.battleMode == 0) {
                    this.setState2((byte)2);
                    return;
                }
                this.chooseAction2();
                return;
            }
            case 8: {
                if (this.frameIndex < this.getLastFrame()) {
                    ++this.frameIndex;
                    return;
                }
                this.setState2((byte)5);
                return;
            }
            case 9: {
                if (this.frameIndex < this.getLastFrame()) {
                    ++this.frameIndex;
                    return;
                }
                // At the end of variant 9 the actor moves to the selected enemy's right edge
                // before the fallback.
                int width = Game.enemies[Actor2.selectedTarget].width;
                this.setPosition2(Game.enemies[Actor2.selectedTarget].posX + width, Game.enemies[Actor2.selectedTarget].posY);
                break;
            }
            case 10: {
                if (this.frameIndex < this.getLastFrame()) {
                    ++this.frameIndex;
                    return;
                }
                // Stays on the last frame until every active party member's body sprite and popup
                // have finished, so the turn ends only after all feedback has been shown.
                for (int i = 0; i < Game.party.length; ++i) {
                    if (Game.party[i].isActive() && (!Game.party[i].spriteBody.isDone() || !Game.party[i].popup.isDone())) {
                        return;
                    }
                }
                // End of turn: the idle timer is reset, the buff timers step once, and
                // Game.battleOver is cleared.
                this.idleTimer = 0;
                this.tickTimers();
                Game.battleOver = false;
                break;
            }
            case 13: {
                if (this.frameIndex < this.getLastFrame()) {
                    if (this.actionFlags[this.type][this.getIndex(this.variant)][this.frameIndex] < 0) {
                        // A flagged frame jumps the actor to 50 right of home partway through the
                        // retreat; the end snaps it home and closes the turn.
                        this.setPosition2(this.homeX + 50, this.homeY);
                    }
                    ++this.frameIndex;
                    return;
                }
                this.frameIndex = 0;
                this.setPosition2(this.homeX, this.homeY);
                this.setState2((byte)0);
                this.idleTimer = 0;
                Game.battleOver = false;
                this.tickTimers();
                return;
            }
            case 15: {
                if (this.frameIndex < this.getLastFrame()) {
                    if (this.actionFlags[this.type][this.getIndex(this.variant)][this.frameIndex] < 0) {
                        // With Game.hasSave the run-in aims at enemy 0, otherwise at the selected
                        // enemy, 80 pixels to its left.
                        if (Game.hasSave) {
                            this.setPosition2(Game.enemies[0].posX - 80, Game.enemies[0].posY + 1);
                        } else {
                            this.setPosition2(Game.enemies[Actor2.selectedTarget].posX - 80, Game.enemies[Actor2.selectedTarget].posY + 1);
                        }
                    }
                    ++this.frameIndex;
                    return;
                }
                this.chooseAction2();
                return;
            }
            case 18: {
                if (this.frameIndex < this.getLastFrame()) {
                    if (this.actionFlags[this.type][this.getIndex(this.variant)][this.frameIndex] < 0) {
                        // Same as variant 13's retreat, but with a 12-pixel jump.
                        this.setPosition2(this.homeX + 12, this.homeY);
                    }
                    ++this.frameIndex;
                    return;
                }
                this.frameIndex = 0;
                this.setPosition2(this.homeX, this.homeY);
                this.setState2((byte)0);
                this.idleTimer = 0;
                Game.battleOver = false;
                this.tickTimers();
                return;
            }
            case 21: {
                // Variant 21 never advances. It holds until setState2 is called from elsewhere,
                // while tick2 drains the guard gauge.
                return;
            }
            case 23: 
            case 24: {
                if (this.frameIndex < this.getLastFrame()) {
                    ++this.frameIndex;
                    return;
                }
                // Same as variant 10, but members in variant 7 are skipped so dead allies don't
                // hold up the end of the turn.
                for (int i = 0; i < Game.party.length; ++i) {
                    if (!Game.party[i].isActive() || Game.party[i].variant == 7) continue;
                    if (!Game.party[i].popup.isDone()) {
                        return;
                    }
                    if (!Game.party[i].spriteBody.isDone()) {
                        return;
                    }
                }
                this.idleTimer = 0;
                this.tickTimers();
                Game.battleOver = false;
                break;
            }
            // Wind-ups: when they end, 37 goes to run-in 1, 38 to retreat 13 and 40 to retreat 18.
            case 37: {
                if (this.frameIndex < this.getLastFrame()) {
                    ++this.frameIndex;
                    return;
                }
                this.setState2((byte)1);
                return;
            }
            case 38: {
                if (this.frameIndex < this.getLastFrame()) {
                    ++this.frameIndex;
                    return;
                }
                this.setState2((byte)13);
                return;
            }
            case 40: {
                if (this.frameIndex < this.getLastFrame()) {
                    ++this.frameIndex;
                    return;
                }
                this.setState2((byte)18);
                return;
            }
            default: {
                if (this.frameIndex < this.getLastFrame()) {
                    ++this.frameIndex;
                    return;
                }
                break;
            }
        }
        this.setState2(this.spare2);
    }

    /**
     * Calls tick first, so the effects below see the advanced frameIndex; after a transition they
     * see frame 0 of the new variant. An inactive actor does nothing.
     */
    public final void tick2() {
        if (!this.isActive()) {
            return;
        }
        this.tick();
        switch (this.variant) {
            case 0: 
            case 21: {
                // Guard drain: every second idle tick while Game.battleOver is false takes one
                // from cooldown. For example, a gauge of 10 lasts 20 ticks.
                if (this.guarding && !Game.battleOver && ++this.regenTick >= 2) {
                    this.regenTick = 0;
                    --this.cooldown;
                }
                break;
            }
            case 1: 
            case 13: 
            case 15: 
            case 18: {
                this.advance();
                break;
            }
            case 2: {
                // The flags are cleared on every frame and set only on a frame that lands a hit.
                FightScene.setFlags(false, false);
                switch (Game.partyRoles[Actor2.playerIndex]) {
                    case 0: 
                    case 1: {
                        if (this.actionFlags[this.type][this.getIndex(this.variant)][this.frameIndex] < 0) {
                            // A roll of 0 sends the target to enemy state 6 instead of the hit.
                            int roll = GameData.randomRange(0, 10);
                            if (roll == 0) {
                                Game.enemies[Actor2.selectedTarget].setState((byte)6);
                            } else {
                                FightScene.setFlags(true, true);
                                Actor2.applyActionToTargets((byte)3);
                            }
                        }
                        break;
                    }
                    case 2: {
                        int slot;
                        // Role 2 attacks by starting an effect in a free FightScene slot. A
                        // negative slot means none is free, and the shot is skipped.
                        if (this.actionFlags[this.type][this.getIndex(this.variant)][this.frameIndex] < 0 && (slot = FightScene.findFreeEffect()) >= 0) {
                            FightScene.effects[slot].start(0, this.posX + 16, this.posY - 20, 0, 0, 0);
                        }
                        break;
                    }
                }
                // finishAttack runs on the last frame, before tick switches to the retreat on the
                // next call.
                if (this.frameIndex == this.getLastFrame()) {
                    Actor2.finishAttack();
                }
                break;
            }
            case 3: 
            case 8: {
                // Frame 1 starts the hit sprite and frame 2 applies damage. If hp is zero
                // afterwards, the actor switches to death 7 on the same tick.
                if (this.frameIndex == 1) {
                    this.spriteBody.start(0, this.posX, this.posY, 0, -5);
                }
                if (this.frameIndex == 2) {
                    this.applyDamage();
                }
                if (this.hp > 0) break;
                FightScene.setFlags(false, false);
                this.setState2((byte)7);
                break;
            }
            case 6: {
                if (this.frameIndex != 1) break;
                // On a dodge's first frame, a popup of kind 2 with value 0 appears above the
                // actor.
                this.popup.show(this.posX - 10, this.posY - 45, 0, 2);
                break;
            }
            case 7: {
                // waitTicks is this member's Game.playerSlots index, and setting it to -1 makes
                // this block run once per death. When Game.countReadyRoles() equals spawnCount,
                // encounter 34 moves to scene 8. Other encounters set fight state 7, fade and load
                // scene 0.
                if (this.frameIndex == this.getLastFrame() && Game.playerSlots[this.waitTicks] != -1) {
                    Game.playerSlots[this.waitTicks] = -1;
                    if (Game.countReadyRoles() == spawnCount) {
                        if (Encounter.encounterId == 34) {
                            Scene.sceneId = 8;
                            Scene.subScene = 0;
                            Game.borderHeight = 0;
                            break;
                        }
                        System.out.println(" quan ti zhen wang");
                        FightScene.setState(7);
                        Game.startFade(0, (byte)1, -2);
                        Scene.load(0);
                    }
                }
                break;
            }
            case 10: {
                // One frame before the end, a popup appears on the party entry indexed by the
                // ally's role. It shows that entry's knockback, the amount of its last heal or
                // restore.
                byte by = Game.partyRoles[GameData.allySlot];
                if (this.frameIndex != this.getLastFrame() - 1) break;
                Game.party[by].popup.show(Game.party[by].posX - 5, Game.party[by].posY - 60, Game.party[by].knockback, 0);
                break;
            }
            case 14: 
            case 23: 
            case 24: 
            case 37: 
            case 38: 
            case 40: {
                switch (this.variant) {
                    case 14: {
                        FightScene.setFlags(false, false);
                        // Variant 14 hits on each frame whose entry is negative with magnitude
                        // above 20, sending enemy state 19. For example, -25 hits and -5 does not.
                        if (this.actionFlags[this.type][this.getIndex(this.variant)][this.frameIndex] >= 0 || Math.abs(this.actionFlags[this.type][this.getIndex(this.variant)][this.frameIndex]) <= 20) break;
                        FightScene.setFlags(true, true);
                        Actor2.applyActionToTargets((byte)19);
                        break;
                    }
                    case 23: 
                    case 24: {
                        if (this.actionFlags[this.type][this.getIndex(this.variant)][this.frameIndex] >= 0) break;
                        // Skill effects land on negative frames, using the acting role and the
                        // role stored at GameData.allySlot.
                        this.applySkill(Game.partyRoles[Actor2.playerIndex], Game.partyRoles[GameData.allySlot]);
                        break;
                    }
                    case 38: {
                        FightScene.setFlags(false, false);
                        if (this.actionFlags[this.type][this.getIndex(this.variant)][this.frameIndex] >= 0) break;
                        // Variant 38's hit leaves the flags off.
                        Actor2.applyActionToTargets((byte)3);
                        break;
                    }
                    case 40: {
                        FightScene.setFlags(false, false);
                        // Variant 40 starts sprite 2 above the actor on frame 12.
                        if (this.frameIndex == 12) {
                            this.spriteBody.start(2, this.posX, this.posY - 10, 0, -5);
                        }
                        if (this.actionFlags[this.type][this.getIndex(this.variant)][this.frameIndex] >= 0) break;
                        FightScene.setFlags(true, true);
                        Actor2.applyActionToTargets((byte)3);
                        break;
                    }
                }
                // Every variant in this group, including 37 which has no frame effect, settles
                // enemies with finishAttack on its last frame.
                if (this.frameIndex == this.getLastFrame()) {
                    FightScene.setFlags(false, false);
                    Actor2.finishAttack();
                }
                break;
            }
            case 35: {
                // Variant 35 takes three fixed hits of 150, each one frame after its hit sprite
                // starts. On the last frame it returns home and goes idle; dropping to 0 hp
                // switches it to death.
                if (this.frameIndex == 1 || this.frameIndex == 7 || this.frameIndex == 23) {
                    this.spriteBody.start(0, this.posX, this.posY, 0, -5);
                }
                if (this.frameIndex == 2 || this.frameIndex == 8 || this.frameIndex == 24) {
                    this.incomingDamage = 150;
                    this.applyDamage();
                }
                if (this.frameIndex == this.getLastFrame()) {
                    this.frameIndex = 0;
                    this.setPosition2(this.homeX, this.homeY);
                    this.setState2((byte)0);
                    this.idleTimer = 0;
                    Game.battleOver = false;
                }
                if (this.hp > 0) break;
                this.setState2((byte)7);
                break;
            }
        }
        // Guarding ends once the gauge is spent.
        if (this.guarding && this.cooldown <= 0) {
            this.guarding = false;
        }
    }

    final boolean isGuarding() {
        return this.guarding;
    }

    /**
     * Variant 7 is the death variant.
     */
    final boolean isDead() {
        if (this.variant == 7) {
            return true;
        }
        return false;
    }

    /**
     * Takes the target from GameData.targetIndex, pays the skill cost out of defense and picks the
     * skill's variant. skillCosts holds three entries per role: role 0 uses selectedSkill, role 1
     * selectedSkill + 3 and role 2 selectedSkill + 6. Role 2 with a negative selectedSkill pays
     * nothing and makes plain attack 2.
     */
    private void chooseAction2() {
        Actor2.selectedTarget = GameData.targetIndex;
        switch (Game.partyRoles[Actor2.playerIndex]) {
            case 0: {
                this.defense -= Game.skillCosts[GameData.selectedSkill];
                this.stepCount = GameData.targetIndex;
                switch (GameData.selectedSkill) {
                    case 0: {
                        this.setState2((byte)14);
                        break;
                    }
                    case 1: {
                        this.setState2((byte)23);
                        break;
                    }
                    case 2: {
                        this.setState2((byte)24);
                    }
                }
                break;
            }
            case 1: {
                this.stepCount = GameData.targetIndex;
                this.defense -= Game.skillCosts[GameData.selectedSkill + 3];
                // Role 1 maps only skill 0, to variant 38.
                switch (GameData.selectedSkill) {
                    case 0: {
                        this.setState2((byte)38);
                    }
                }
                break;
            }
            case 2: {
                if (GameData.selectedSkill >= 0) {
                    this.stepCount = GameData.targetIndex;
                    this.defense -= Game.skillCosts[GameData.selectedSkill + 6];
                }
                switch (GameData.selectedSkill) {
                    case 0: {
                        this.setState2((byte)24);
                        break;
                    }
                    case 1: {
                        this.setState2((byte)40);
                        break;
                    }
                    case 2: {
                        this.setState2((byte)23);
                        break;
                    }
                    default: {
                        this.setState2((byte)2);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Four timer/value pairs: mp with extraDamage, status with xp, luck with rage, and
     * knockbackTimer with recoilOffset. Each call lowers a positive timer by one, and a timer
     * already at zero clears its value. So a value set with timer 5 lasts through six calls.
     */
    final void tickTimers() {
        if (this.mp > 0) {
            --this.mp;
        } else {
            this.extraDamage = 0;
        }
        if (this.status > 0) {
            --this.status;
        } else {
            this.xp = 0;
        }
        if (this.luck > 0) {
            --this.luck;
        } else {
            this.rage = 0;
        }
        if (this.knockbackTimer > 0) {
            --this.knockbackTimer;
        } else {
            this.recoilOffset = 0;
        }
    }

    /**
     * Adds n only while the gauge is below maxCooldown, then clamps it. Example: 95 + 12 gives
     * 100.
     */
    final void restoreGauge(int n) {
        if (this.cooldown < this.maxCooldown) {
            this.cooldown += n;
            if (this.cooldown > this.maxCooldown) {
                this.cooldown = this.maxCooldown;
            }
        }
    }

    /**
     * hp is capped at maxHp, but knockback keeps the full n rather than the amount actually
     * gained; the variant 10 popup shows it.
     */
    final void heal(int n) {
        this.hp += n;
        if (this.hp > this.maxHp) {
            this.hp = this.maxHp;
        }
        this.knockback = n;
    }

    /**
     * Restores defense, the pool that skill costs are paid from, up to speed. knockback keeps n
     * for the popup.
     */
    final void restoreMp(int n) {
        this.defense += n;
        if (this.defense > this.speed) {
            this.defense = this.speed;
        }
        this.knockback = n;
    }

    /**
     * Adds experience to hitCount. Reaching attackPower raises the level by one per call, with the
     * excess left in hitCount. It also refills hp and recomputes stats from per-type formulas with
     * random terms. Reaching level 3 or 6 raises skillLevel, up to 3, and sets canEvolve.
     */
    public final void gainExperience(int n) {
        this.hitCount += n;
        if (this.hitCount >= this.attackPower) {
            ++this.level;
            this.hitCount -= this.attackPower;
            switch (this.level) {
                case 3: 
                case 6: {
                    if (this.skillLevel < 3) {
                        ++this.skillLevel;
                        this.canEvolve = true;
                    }
                    break;
                }
            }
            switch (this.type) {
                case 0: {
                    // Example: type 0 reaching level 2 gets 222 plus randomRange(3,7) hp, and
                    // speed and defense of 106 plus randomRange(3,6). moveSpeed rises by one every
                    // 15 levels, at level 16, 31 and so on.
                    this.maxHp = this.hp = 200 + (this.level * 21 - 20) + GameData.randomRange(3, 7);
                    this.speed = this.defense = 100 + ((this.level << 3) - 10) + GameData.randomRange(3, 6);
                    this.power = 25 + this.level * 5 - 5 + GameData.randomRange(2, 4);
                    this.attack = 10 + this.level - 2 + GameData.randomRange(1, 2);
                    this.armor = 15 + this.level * 3 - 5 + GameData.randomRange(2, 4);
                    this.maxMove = 8 + (this.level << 1) - 2 + GameData.randomRange(1, 2);
                    this.moveSpeed = 4 + (this.level - 1) / 15;
                    // The item at Events.table[type][0] supplies the defense bonus; -1 keeps the
                    // current bonus.
                    if (Events.table[0][0] != -1) {
                        this.defenseBonus = Game.items[Events.table[0][0]].getDefenseBonus();
                    }
                    break;
                }
                case 1: {
                    this.maxHp = this.hp = 120 + (this.level * 20 - 20) + GameData.randomRange(3, 7);
                    this.speed = this.defense = 100 + this.level * 10 - 10 + GameData.randomRange(3, 6);
                    this.power = 17 + (this.level << 2) - 5 + GameData.randomRange(2, 4);
                    this.attack = 13 + (this.level << 1) - 2 + GameData.randomRange(1, 2);
                    this.armor = 18 + (this.level << 1) - 5 + GameData.randomRange(2, 4);
                    this.maxMove = 10 + (this.level << 1) - 2 + GameData.randomRange(1, 2);
                    this.moveSpeed = 4 + (this.level - 1) / 15;
                    if (Events.table[1][0] != -1) {
                        this.defenseBonus = Game.items[Events.table[1][0]].getDefenseBonus();
                    }
                    break;
                }
                case 2: {
                    this.maxHp = this.hp = 100 + (this.level * 15 - 20) + GameData.randomRange(3, 7);
                    this.speed = this.defense = 150 + this.level * 15 - 10 + GameData.randomRange(3, 6);
                    this.power = 12 + this.level * 3 - 5 + GameData.randomRange(2, 4);
                    this.attack = 25 + this.level * 3 - 2 + GameData.randomRange(1, 2);
                    this.armor = 12 + (this.level << 1) - 5 + GameData.randomRange(2, 4);
                    this.maxMove = 15 + this.level * 3 - 2 + GameData.randomRange(1, 2);
                    this.moveSpeed = 5 + (this.level - 1) / 15;
                    if (Events.table[2][0] != -1) {
                        this.defenseBonus = Game.items[Events.table[2][0]].getDefenseBonus();
                    }
                    break;
                }
            }
            switch (this.type) {
                case 0: {
                    // Next threshold: type 0 at level 2 needs 240 plus randomRange(2,9).
                    this.attackPower = 150 + (this.level + 1) * 30 + GameData.randomRange(2, 9);
                    break;
                }
                case 1: {
                    this.attackPower = 120 + ((this.level + 1) * 28 - 30) + GameData.randomRange(2, 9);
                    break;
                }
                case 2: {
                    this.attackPower = 90 + ((this.level + 1) * 20 - 10) + GameData.randomRange(2, 9);
                }
            }
        }
    }

    /**
     * Stores the damage in incomingDamage, and tick2 applies it on frame 2 of the hit animation.
     * Forced hits (bl true) and hits taken in stance 5 are never dodged. Hits in stance 5 or 8 use
     * defended hit 8; others use 3. A dodge leaves incomingDamage unchanged.
     */
    public final void takeHit(int n, boolean bl) {
        // outside the defend stance an unforced hit can be dodged
        if (this.variant != 5 && !bl && GameData.randomRange(0, 25 - this.attackSpeed) == 0) {
            this.setState2((byte)6);
        } else {
            if (this.variant == 5 || this.variant == 8) {
                this.setState2((byte)8);
            } else {
                this.setState2((byte)3);
            }
            this.incomingDamage = n;
        }
        if (this.agility != 0) {
            --this.agility;
        }
    }

    /**
     * Reduction is armor + extraDamage + armorBonus + armorValue; at or above the incoming damage,
     * only randomRange(3,5) chip damage lands. Example: armor 20 in variant 8 gives extra 6, and
     * with armorBonus 0 and armorValue 4 the reduction is 30, so 50 incoming deals 20. Only an
     * unguarded actor gains gauge.
     */
    private void applyDamage() {
        if (this.variant == 8) {
            this.extraDamage = this.armor * 3 / 10;
        }
        int n = this.armor + this.extraDamage + this.armorBonus + this.armorValue;
        if (n >= this.incomingDamage) {
            int n2 = GameData.randomRange(3, 5);
            this.hp -= n2;
            this.popup.show(this.posX - 5, this.posY - 45, n2, 1);
        } else {
            this.hp -= this.incomingDamage - n;
            this.popup.show(this.posX - 5, this.posY - 45, this.incomingDamage - n, 1);
        }
        if (this.hp < 0) {
            this.hp = 0;
        }
        if (!this.guarding) {
            this.restoreGauge(GameData.randomRange(8, 15));
        }
    }

    /**
     * With Game.hasSave, every active enemy gets state by and has deathSound set to its own index;
     * otherwise only the selected enemy does, if active.
     */
    private static void applyActionToTargets(byte by) {
        if (Game.hasSave) {
            int n = 0;
            while (n < Game.enemies.length) {
                if (Game.enemies[n].isActive()) {
                    Game.enemies[n].deathSound = n;
                    Game.enemies[n].setState(by);
                }
                ++n;
            }
        } else {
            if (Game.enemies[Actor2.selectedTarget].isActive()) {
                Game.enemies[Actor2.selectedTarget].setState(by);
            }
        }
    }

    /**
     * Uses the same targeting for checkDeath; exceptions are printed.
     */
    private static void finishAttack() {
        try {
            if (Game.hasSave) {
                int n = 0;
                while (n < Game.enemies.length) {
                    if (Game.enemies[n].isActive()) {
                        Game.enemies[n].checkDeath();
                    }
                    ++n;
                }
            } else if (Game.enemies[Actor2.selectedTarget].isActive()) {
                Game.enemies[Actor2.selectedTarget].checkDeath();
            }
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append(" enmeyIsDeath er : ").append(exception).toString());
        }
    }

    private static void showDamage(int n, int n2, int n3, int n4) {
        Game.party[n4].popup.show(n - 5, n2 - 45, n3, 0);
    }

    /**
     * n is the acting role and n2 the ally's party index. The cost is paid with the same per-role
     * offsets as in chooseAction2.
     */
    private void applySkill(int n, int n2) {
        int n3;
        int amount;
        if (n == 0) {
            this.defense -= Game.skillCosts[GameData.selectedSkill];
            switch (GameData.selectedSkill) {
                case 1: {
                    // Role 0's skill 1 gives this actor 60% of armor as extra reduction for 5 mp
                    // turns, but the popup shows the number over the ally.
                    this.mp = 5;
                    this.extraDamage = this.armor * 60 / 100;
                    Actor2.showDamage(Game.party[n2].posX, Game.party[n2].posY, this.extraDamage, n2);
                    break;
                }
                case 2: {
                    // Heals the ally by a third of maxHp; the popup shows the full third even when
                    // capped. Example: with maxHp 300 the heal is 100.
                    Game.party[n2].hp += Game.party[n2].maxHp / 3;
                    if (Game.party[n2].hp > Game.party[n2].maxHp) {
                        Game.party[n2].hp = Game.party[n2].maxHp;
                    }
                    amount = Game.party[n2].maxHp / 3;
                    Actor2.showDamage(Game.party[n2].posX, Game.party[n2].posY, amount, n2);
                }
            }
        } else if (n == 2) {
            this.defense -= Game.skillCosts[GameData.selectedSkill + 6];
            switch (GameData.selectedSkill) {
                case 0: {
                    // Heals 45 + 5 × level, e.g. 65 at level 4.
                    Game.party[n2].hp += 45 + Game.party[n2].level * 5;
                    if (Game.party[n2].hp > Game.party[n2].maxHp) {
                        Game.party[n2].hp = Game.party[n2].maxHp;
                    }
                    amount = 45 + Game.party[n2].level * 5;
                    Actor2.showDamage(Game.party[n2].posX, Game.party[n2].posY, amount, n2);
                    break;
                }
                case 2: {
                    for (n3 = 0; n3 < Game.party.length; ++n3) {
                        // Heals each member not in variant 7, whether active or not.
                        if (Game.party[n3].variant == 7) continue;
                        Game.party[n3].hp += 45 + Game.party[n3].level * 5;
                        if (Game.party[n3].hp > Game.party[n3].maxHp) {
                            Game.party[n3].hp = Game.party[n3].maxHp;
                        }
                        amount = 45 + Game.party[n3].level * 5;
                        Actor2.showDamage(Game.party[n3].posX, Game.party[n3].posY, amount, n3);
                    }
                }
            }
        } else {
            this.defense -= Game.skillCosts[GameData.selectedSkill + 3];
            switch (GameData.selectedSkill) {
                case 2: {
                    // Role 1's skill 2 sets the ally's recoilOffset to -7 for 5 knockbackTimer
                    // turns. Skill 1 gives the ally xp equal to 40% of power for 5 status turns.
                    Game.party[n2].recoilOffset = -7;
                    Game.party[n2].knockbackTimer = 5;
                    break;
                }
                case 1: {
                    Game.party[n2].xp = Game.party[n2].power * 4 / 10;
                    Game.party[n2].status = 5;
                }
            }
        }
    }

    /**
     * Last index of the current variant's frame list. A variant that getIndex maps to -1 makes
     * this throw ArrayIndexOutOfBoundsException.
     */
    public final int getLastFrame() {
        return this.actionFlags[this.type][this.getIndex(this.variant)].length - 1;
    }

    /**
     * n is a row from getIndex, not a variant.
     */
    final short getFrame(int n) {
        return (short)this.actionFlags[this.type][n][this.frameIndex];
    }

    final short[] getHitboxes(int n) {
        return this.pointTable[this.type][n];
    }

    /**
     * |n| - 1 picks the record, so n and -n give the same cells; for example n = -3 reads entries
     * 8 to 11. n = 0 gives index -4 and throws.
     */
    final short[] getSpriteCells(int n) {
        int n2 = Math.abs(n) - 1;
        short[] sArray = new short[4];
        for (int i = 0; i < sArray.length; ++i) {
            sArray[i] = this.shortTable[this.type][(n2 << 2) + i];
        }
        return sArray;
    }

    final Image getImage(int n) {
        return GameData.images[n];
    }

    /**
     * Maps variants to rows of actionFlags, and several variants share a row: 0, 10, 11 and 21; 5
     * and 8; 9 and 13; 14, 38 and 40; 23 and 24. Any unlisted variant gets -1.
     */
    final int getIndex(int n) {
        switch (n) {
            case 21: 
            case 11: 
            case 10: 
            case 0: {
                return 0;
            }
            case 5: 
            case 8: {
                return 1;
            }
            case 2: {
                return 2;
            }
            case 3: {
                return 3;
            }
            case 7: {
                return 4;
            }
            case 9: 
            case 13: {
                return 5;
            }
            case 1: {
                return 6;
            }
            case 6: {
                return 7;
            }
            case 40: 
            case 38: 
            case 14: {
                return 8;
            }
            case 15: {
                return 9;
            }
            case 18: {
                return 12;
            }
            case 37: {
                return 16;
            }
            case 35: {
                return 17;
            }
            case 24: 
            case 23: {
                return 15;
            }
        }
        return -1;
    }
}
