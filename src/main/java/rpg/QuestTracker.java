/*
 * Tracks a chain of thirteen story stages, each in state 0 (not started), 1 (in progress) or 2
 * (done), and maps action rows to rewards or screen shifts. advanceStage works on the current
 * stage. It starts the stage once the previous one is done, finishes it when Npc.cartoonId or a
 * PlayerActor.moveX threshold matches, and moves stage forward after completion. The flags in
 * triggered keep each quest text from being shown twice. runAction turns a row of actionTable into
 * a call on Actor2 or PlayerActor, looking items up in Renderer.itemData through
 * ShopScreen.categoryOffsets.
 */
package rpg;

public final class QuestTracker {
    /**
     * One state byte per stage, indexed by stage; advanceStage writes only the values 1 and 2, and
     * resetStages writes 0.
     */
    static byte[] stageStates;
    /**
     * One-shot flags that stay 0 until the matching quest text has been shown; only indices 0 to 2
     * are used here.
     */
    static byte[] triggered = new byte[10];

    /**
     * Index into stageStates of the stage that advanceStage works on; setStage stores whatever
     * value it is given.
     */
    private static byte stage;

    static {
        stageStates = new byte[13];
    }

    static byte[] codeTable = {
            76, 75, 73, 74, 77, 80, 81, 79, 78, 82, 83, 69, 84, 85, 110, 88,
            89, 87, 89, 89, 87, 87, 95, 88, 94, 87, 95, 95, 95, 95, 95, 72
    };

    /**
     * Clears every stage state and returns to stage 0, so stage 0 can start again once
     * Npc.cartoonId is 0.
     */
    static void resetStages() {
        for (int i = 0; i < stageStates.length; i++) {
            stageStates[i] = 0;
        }
        stage = 0;
    }

    /**
     * Writes only the current stage's slot, so the stage has to be chosen first.
     */
    private static void setState(byte state) {
        stageStates[stage] = state;
    }

    static byte getState() {
        return stageStates[stage];
    }

    static void setStage(byte st) {
        stage = st;
    }

    static byte getStage() {
        return stage;
    }

    /**
     * Each call makes at most one start check or one completion check, because the two are joined
     * by if/else-if. A stage started on this call is checked for completion on the next. Example:
     * stage 1 in state 0 with stageStates[0] == 2 becomes 1. A later call with Npc.cartoonId == 5
     * sets it to 2 and moves stage to 2 in that same call. The call after that starts stage 2,
     * because stageStates[1] is now 2.
     */
    static void advanceStage() {
        boolean advance = false;

        if (stageStates != null) {
            if (stageStates[stage] == 0) {
                // Stage not started, check if it can start
                switch (stage) {
                    // Stage 0 has no predecessor, so it waits for Npc.cartoonId to be 0 instead.
                    case 0:
                        if (Npc.cartoonId == 0)
                            setState((byte) 1);
                        break;
                    // Every later stage starts only when the stage before it is in state 2.
                    case 1:
                        if (stageStates[0] == 2)
                            setState((byte) 1);
                        break;
                    case 2:
                        if (stageStates[1] == 2)
                            setState((byte) 1);
                        break;
                    case 3:
                        if (stageStates[2] == 2)
                            setState((byte) 1);
                        break;
                    case 4:
                        if (stageStates[3] == 2)
                            setState((byte) 1);
                        break;
                    case 5:
                        if (stageStates[4] == 2)
                            setState((byte) 1);
                        break;
                    case 6:
                        if (stageStates[5] == 2)
                            setState((byte) 1);
                        break;
                    case 7:
                        if (stageStates[6] == 2)
                            setState((byte) 1);
                        break;
                    case 8:
                        if (stageStates[7] == 2)
                            setState((byte) 1);
                        break;
                    case 9:
                        if (stageStates[8] == 2)
                            setState((byte) 1);
                        break;
                    case 10:
                        if (stageStates[9] == 2)
                            setState((byte) 1);
                        break;
                    case 11:
                        if (stageStates[10] == 2)
                            setState((byte) 1);
                        break;
                    case 12:
                        if (stageStates[11] == 2)
                            setState((byte) 1);
                        break;
                }
            } else if (stageStates[stage] == 1) {
                // Stage in progress, check if it should complete
                switch (stage) {
                    case 0:
                        // Shows quest text 91 once, when moveX(0) reaches 5; this does not affect
                        // completion, which waits for cartoonId 4.
                        if (triggered[0] == 0 && PlayerActor.moveX(0) >= 5) {
                            GameCanvas.showQuestText(91);
                            triggered[0] = 1;
                        }
                        if (Npc.cartoonId == 4)
                            advance = true;
                        break;
                    case 1:
                        if (Npc.cartoonId == 5)
                            advance = true;
                        break;
                    case 2:
                        if (Npc.cartoonId == 7)
                            advance = true;
                        break;
                    case 3:
                        // The first call with moveX(1) at least 10 sets the flag, which makes the
                        // next test true, so the stage completes on that same call.
                        if (triggered[1] == 0 && PlayerActor.moveX(1) >= 10) {
                            GameCanvas.showQuestText(21);
                            triggered[1] = 1;
                        }
                        if (triggered[1] == 1)
                            advance = true;
                        break;
                    case 4:
                        if (Npc.cartoonId == 15)
                            advance = true;
                        break;
                    case 5:
                        if (Npc.cartoonId == 18)
                            advance = true;
                        break;
                    case 6:
                        if (Npc.cartoonId == 21)
                            advance = true;
                        break;
                    case 7:
                        // Completes on the first call where moveX(2) is positive, together with
                        // showing quest text 47.
                        if (triggered[2] == 0 && PlayerActor.moveX(2) > 0) {
                            GameCanvas.showQuestText(47);
                            triggered[2] = 1;
                            advance = true;
                        }
                        break;
                    case 8:
                        if (Npc.cartoonId == 25)
                            advance = true;
                        break;
                    case 9:
                        if (Npc.cartoonId == 27)
                            advance = true;
                        break;
                    case 10:
                        if (Npc.cartoonId == 28)
                            advance = true;
                        break;
                    case 11:
                        if (Npc.cartoonId == 30)
                            advance = true;
                        break;
                }

                // A stage with no case above, such as 12, never sets advance and stays in state 1.
                if (advance)
                    setState((byte) 2);
            }
        }

        // Runs after the checks, so a stage finished on this call moves stage forward at once.
        if (stageStates != null && stageStates[stage] == 2) {
            stage++;
        }
    }

    /**
     * Each row is {action type, argument, item category, item offset within category}. The type -1
     * in the last row matches no case in runAction, so that row does nothing.
     */
    public static final short[][] actionTable = {
            {1, 1, 0, 0},
            {1, 1, 0, 3},
            {1, 1, 0, 1},
            {1, 1, 0, 4},
            {1, 1, 0, 2},
            {1, 1, 0, 5},
            {-1, 1, 0, 0}
    };

    /**
     * mapIndex selects the row. Example: row 1, {1, 1, 0, 3}, is type 1, so it fetches
     * itemData[categoryOffsets[0][0] + 3] and, since 1 is not 25 to 28, adds it through
     * addEquipItem.
     */
    public static void runAction(int mapIndex) {
        switch (actionTable[mapIndex][0]) {
            case 0:
                Actor2.shiftScreenRight(actionTable[mapIndex][1]);
                break;

            case 1: {
                short[] equip;
                // Indices 25 to 28 add the item through addItem instead of addEquipItem; both
                // branches look up the item the same way.
                if (mapIndex == 25 || mapIndex == 26 || mapIndex == 27 ||
                        mapIndex == 28) {
                    equip = Renderer.itemData[ShopScreen.categoryOffsets[actionTable[mapIndex][2]][0] +
                            actionTable[mapIndex][3]];
                    PlayerActor.addItem(equip);
                } else {
                    equip = Renderer.itemData[ShopScreen.categoryOffsets[actionTable[mapIndex][2]][0] +
                            actionTable[mapIndex][3]];
                    PlayerActor.addEquipItem(equip);
                }
                break;
            }

            case 2: {
                // The category in column 2 both locates the item and chooses the second argument
                // passed to addSpell; categories outside 2 to 7 add nothing.
                short[] spell = Renderer.itemData[ShopScreen.categoryOffsets[actionTable[mapIndex][2]][0] +
                        actionTable[mapIndex][3]];

                switch (actionTable[mapIndex][2]) {
                    case 2:
                        PlayerActor.addSpell(spell, 120);
                        break;

                    case 3:
                        PlayerActor.addSpell(spell, 105);
                        break;

                    case 4:
                        PlayerActor.addSpell(spell, 90);
                        break;

                    case 5:
                        PlayerActor.addSpell(spell, 45);
                        break;

                    case 6:
                        PlayerActor.addSpell(spell, 60);
                        break;

                    case 7:
                        PlayerActor.addSpell(spell, 75);
                        break;
                }

                break;
            }
        }
    }
}
