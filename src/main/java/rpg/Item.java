/*
 * Holds one game entry's position and size, its numeric stats, a use counter with three per-stage
 * ingredient ids, a stock count and a free flag, plus a static lookup over three Game entry
 * arrays. Each init variant sets its own stat fields and then calls the shared private init, which
 * places the entry, records originX, sets stock to 1 and sets free to true. A true free flag marks
 * the slot as taken: findFreeSlot returns the first slot whose flag is false, and CraftMenu clears
 * the flag when a stock runs out.
 */
package rpg;

public final class Item {
    private int value;
    private int x;
    private int y;
    private int height;
    private int width;
    private int uses;
    private int originX;
    private int level;
    private int tier;
    int itemId;
    private boolean equipped;
    /**
     * Defaults to 3 and changes only through setMaxUses.
     */
    private int maxUses = 3;
    private int ingredient1;
    private int ingredient2;
    private int ingredient3;
    private int quality;
    private int bonus;
    int stock;
    /**
     * Starts false, so a new Item counts as an open slot until one of the init methods runs.
     */
    private boolean free = false;

    // spare and extra are accepted but not stored
    private void init(int x, int y, int spare, int width, int height, int extra) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.free = true;
        // Every init starts the stack at one unit.
        this.stock = 1;
        this.originX = x;
        this.equipped = false;
    }

    /**
     * Takes height before width, and passes each one to init under its own name.
     */
    final void initBasic(int x, int y, int spare, int height, int width, int extra) {
        init(x, y, spare, width, height, extra);
    }

    final void initWithValue(int x, int y, int spare, int height, int width, int extra, int level, int value) {
        this.level = level;
        this.value = value;
        init(x, y, spare, width, height, extra);
    }

    final void setTier(int x, int y, int spare, int height, int width, int extra, int level, int value, int tier) {
        this.tier = tier;
        this.level = level;
        this.value = value;
        init(x, y, spare, width, height, extra);
    }

    /**
     * Level and value both start at lv, and uses restarts at 0, so the forge begins at
     * ingredient1.
     */
    final void initWithIngredients(int x, int y, int spare, int height, int width, int extra, int lv, int in1, int in2, int in3) {
        this.level = lv;
        this.value = lv;
        init(x, y, spare, width, height, extra);
        this.ingredient1 = in1;
        this.ingredient2 = in2;
        this.ingredient3 = in3;
        this.uses = 0;
    }

    final void initWithBonus(int x, int y, int spare, int height, int width, int extra, int level, int value, int quality, int bonus) {
        this.level = level;
        this.value = value;
        this.quality = quality;
        this.bonus = bonus;
        init(x, y, spare, width, height, extra);
    }

    final void setEquipped(boolean eq) {
        this.equipped = eq;
    }

    final void setFree(boolean free) {
        this.free = free;
    }

    final void setLevel(int level) {
        this.level = level;
    }

    final int getLevel() {
        return this.level;
    }

    final void setY(int y) {
        this.y = y;
    }

    final boolean isEquipped() {
        return this.equipped;
    }

    final boolean isFree() {
        return this.free;
    }

    final void setX(int x) {
        this.x = x;
    }

    final int getY() {
        return this.y;
    }

    final void setHeight(int height) {
        this.height = height;
    }

    final int getX() {
        return this.x;
    }

    final void setWidth(int width) {
        this.width = width;
    }

    final int getHeight() {
        return this.height;
    }

    final void setUses(int i) {
        this.uses = i;
    }

    final int getWidth() {
        return this.width;
    }

    final void setMaxUses(int maxHp) {
        this.maxUses = maxHp;
    }

    final int getUses() {
        return this.uses;
    }

    /**
     * No upper bound here; CraftMenu stops forging once uses reaches 3.
     */
    final void incrementUses() {
        this.uses++;
    }

    final void setOriginX(int x) {
        this.originX = x;
    }

    final int getMaxUses() {
        return this.maxUses;
    }

    final int getOriginX() {
        return this.originX;
    }

    final void setQuality(int quality) {
        this.quality = quality;
    }

    final int getQuality() {
        return this.quality;
    }

    final int getTier() {
        return this.tier;
    }

    final void setValue(int value) {
        this.value = value;
    }

    final int getValue() {
        return this.value;
    }

    final void setBonus(int bonus) {
        this.bonus = bonus;
    }

    final int getBonus() {
        return this.bonus;
    }

    final void setIngredient1(int i) {
        this.ingredient1 = i;
    }

    final int getIngredient1() {
        return this.ingredient1;
    }

    final void setIngredient2(int i) {
        this.ingredient2 = i;
    }

    final int getIngredient2() {
        return this.ingredient2;
    }

    final void setIngredient3(int i) {
        this.ingredient3 = i;
    }

    final int getIngredient3() {
        return this.ingredient3;
    }

    // Returns the first unused slot of the given pool, or -1 if all are taken
    static int findFreeSlot(int pool) {
        // Pool 0 scans Game.allies, 1 scans Game.enemies and 2 scans Game.equipItems; any other
        // pool gives -1.
        switch (pool) {
            case 0:
                for (int slot = 0; slot < Game.allies.length; slot++) {
                    if (!Game.allies[slot].free) {
                        return slot;
                    }
                }
                return -1;
            case 1:
                for (int slot = 0; slot < Game.enemies.length; slot++) {
                    if (!Game.enemies[slot].free) {
                        return slot;
                    }
                }
                return -1;
            case 2:
                for (int slot = 0; slot < Game.equipItems.length; slot++) {
                    if (!Game.equipItems[slot].free) {
                        return slot;
                    }
                }
                return -1;
            default:
                return -1;
        }
    }
}
