/*
 * Tracks two kinds of progress that other code polls: a chain of 13 story steps and 13 side tasks.
 * For the chain, update() first moves the current step's entry from 0 (not started) to 1
 * (running), or from 1 to 2 (complete). It does this by reading Walker.cartoonIndex and
 * Enemy.sumCountByType, then advances step when that entry is 2. Each task goes 0 → 1 in
 * startTask, 1 → 2 in checkTaskDone (driven by updateTasks) and 2 → 3 in claimReadyTask, which
 * pays a reward row from taskDefs through executeTask. These task calls leave the shared phase
 * field at 70, 71 or 72.
 */
package rpg;

public class QuestManager {
  /**
   * Index into progress of the story step being checked; advanceStep moves it forward one at a
   * time, while setStep can put it anywhere.
   */
  private static byte step;
  /**
   * One state per story step: 0 not started, 1 running, 2 complete.
   */
  static byte[] progress = new byte[13];
  /**
   * One-shot markers so each GameCanvas.applyOption call in checkStepComplete fires once; entries
   * 0 to 2 are the ones read here.
   */
  static byte[] flags = new byte[10];
  /**
   * Indices of tasks in state 1 or 2, rebuilt from scratch by collectActiveTasks.
   */
  static byte[] activeTasks;
  /**
   * Per-task state: 0 not started, 1 started, 2 done and waiting to be claimed, 3 claimed.
   */
  static byte[] taskStates = new byte[13];
  static byte[] keyTable = new byte[] { 76, 75, 73, 74, 77, 80, 81, 79, 78, 82, 83, 69, 84, 85, 110, 88, 89, 87, 89, 89, 87, 87, 95, 88, 94, 87, 95, 95, 95, 95, 95, 72 };
  /**
   * Left at 70, 71 or 72 by resetTaskStates, claimReadyTask, checkTaskDone and updateTasks.
   */
  static int phase;
  /**
   * Reward rows. claimReadyTask pays row i + 7 for task i, so rows 7 to 19 are the task rewards.
   * For example, task 0 uses row 7, {0, 300, -1, -1}, which adds 300 gold.
   */
  public static final short[][] taskDefs = { 
      {1, 1, 0, 0}, {1, 1, 0, 3}, {1, 1, 0, 1}, {1, 1, 0, 4}, {1, 1, 0, 2}, {1, 1, 0, 5}, {-1, 1, 0, 0}, {0, 300, -1, -1}, {2, 1, 2, 4}, {2, 1, 2, 22}, {0, 500, -1, -1}, {2, 1, 2, 6}, 
      {2, 1, 2, 20}, {2, 1, 2, 31}, {2, 1, 3, 3}, {2, 1, 4, 3}, {2, 1, 5, 5}, {2, 1, 4, 5}, {2, 1, 3, 5}, {2, 1, 2, 11}, {2, 1, 7, 7}, {2, 1, 6, 7}, {1, 1, 0, 6}, {1, 1, 0, 3}, {0, 200, -1, -1}, {1, 1, 8, 11},
      {1, 1, 8, 16}, {1, 1, 8, 12}, {1, 1, 8, 15} };

  static void resetProgress() {
    for (int i = 0; i < progress.length; i++)
      progress[i] = 0;

    // flags is not cleared here, so an applyOption call already made is not repeated after a
    // reset.
    step = 0;
  }

  private static void setProgress(byte value) {
    progress[step] = value;
  }

  static byte getProgress() {
    return progress[step];
  }

  // A step becomes available once the previous step is complete (state 2).
  static void checkStepStart() {
    // Step 0 has no previous step and starts while Walker.cartoonIndex is 0; each later case tests
    // the entry just before it.
    switch (step) {
      case 0:
        if (Walker.cartoonIndex == 0) {
          setProgress((byte) 1);
        }
        break;
      case 1:
        if (progress[0] == 2) {
          setProgress((byte) 1);
        }
        break;
      case 2:
        if (progress[1] == 2) {
          setProgress((byte) 1);
        }
        break;
      case 3:
        if (progress[2] == 2) {
          setProgress((byte) 1);
        }
        break;
      case 4:
        if (progress[3] == 2) {
          setProgress((byte) 1);
        }
        break;
      case 5:
        if (progress[4] == 2) {
          setProgress((byte) 1);
        }
        break;
      case 6:
        if (progress[5] == 2) {
          setProgress((byte) 1);
        }
        break;
      case 7:
        if (progress[6] == 2) {
          setProgress((byte) 1);
        }
        break;
      case 8:
        if (progress[7] == 2) {
          setProgress((byte) 1);
        }
        break;
      case 9:
        if (progress[8] == 2) {
          setProgress((byte) 1);
        }
        break;
      case 10:
        if (progress[9] == 2) {
          setProgress((byte) 1);
        }
        break;
      case 11:
        if (progress[10] == 2) {
          setProgress((byte) 1);
        }
        break;
      case 12:
        if (progress[11] == 2) {
          setProgress((byte) 1);
        }
    }
  }

  static void checkStepComplete() {
    boolean complete = false;
    // Most steps complete when Walker.cartoonIndex reaches a set value. Steps 0, 3 and 7 also
    // compare an Enemy.sumCountByType count with a threshold and call applyOption once, guarded by
    // a flags entry. There is no case for step 12, so this method never marks it complete.
    switch (step) {
      case 0:
        // At step 0 the reward and completion are independent: the flag only keeps applyOption(91)
        // from repeating, while completion waits for cartoonIndex 4.
        if (flags[0] == 0 && Enemy.sumCountByType(0) >= 5) {
          GameCanvas.applyOption(91);
          flags[0] = 1;
        }
        if (Walker.cartoonIndex == 4) {
          complete = true;
        }
        break;
      case 1:
        if (Walker.cartoonIndex == 5) {
          complete = true;
        }
        break;
      case 2:
        if (Walker.cartoonIndex == 7) {
          complete = true;
        }
        break;
      case 3:
        if (flags[1] == 0 && Enemy.sumCountByType(1) >= 10) {
          GameCanvas.applyOption(21);
          flags[1] = 1;
        }
        // Completion follows the flag, so step 3 completes as soon as flags[1] is 1, which the
        // block above sets when the count first reaches 10.
        if (flags[1] == 1) {
          complete = true;
        }
        break;
      case 4:
        if (Walker.cartoonIndex == 15) {
          complete = true;
        }
        break;
      case 5:
        if (Walker.cartoonIndex == 18) {
          complete = true;
        }
        break;
      case 6:
        if (Walker.cartoonIndex == 21) {
          complete = true;
        }
        break;
      case 7:
        // Here reward and completion happen together, in the call that first sees a count of 1 or
        // more.
        if (flags[2] == 0 && Enemy.sumCountByType(2) >= 1) {
          GameCanvas.applyOption(47);
          flags[2] = 1;
          complete = true;
        }
        break;
      case 8:
        if (Walker.cartoonIndex == 25) {
          complete = true;
        }
        break;
      case 9:
        if (Walker.cartoonIndex == 27) {
          complete = true;
        }
        break;
      case 10:
        if (Walker.cartoonIndex == 28) {
          complete = true;
        }
        break;
      case 11:
        if (Walker.cartoonIndex == 30)
          complete = true;
    }

    if (complete) {
      setProgress((byte) 2);
    }
  }

  private static void updateProgress() {
    if (progress == null)
      return;

    // Makes only one transition per call: a step that starts now is checked for completion on a
    // later call.
    if (getProgress() == 0)
      checkStepStart();
    else if (getProgress() == 1)
      checkStepComplete();
  }

  static void setStep(byte step) {
    QuestManager.step = step;
  }

  static byte getStep() {
    return step;
  }

  private static void advanceStep() {
    if (progress == null)
      return;

    // Moves on at most one step per call.
    if (progress[step] == 2)
      step += 1;
  }

  static void update() {
    // Completion and advance happen in the same call, so afterwards step already points at the
    // next step, whose start is checked next time.
    updateProgress();
    advanceStep();
  }

  static void stop() {
  }

  // taskDefs row: {kind, amount, item group, item offset}; kind 0 = gold, 1 = item or skill, 2 = equipment.
  public static void executeTask(int taskId) {
    // Kind 0 adds column 1 as gold; the amount column is read only in this case. Row 6 has kind
    // -1, which matches no case, so nothing happens.
    switch (taskDefs[taskId][0]) {
      case 0:
        Monster.addGold(taskDefs[taskId][1]);
        break;
      case 1:
        // Rows 25 to 28 go to addItem and other kind-1 rows go to addConsumable. The entry is the start
        // of the group's range plus the offset, e.g. row {1, 1, 8, 11} gives
        // itemTable[itemRanges[8][0] + 11].
        if (taskId == 25 || taskId == 26 || taskId == 27 || taskId == 28)
          Enemy.addItem(GameData.itemTable[ShopScreen2.itemRanges[taskDefs[taskId][2]][0] + taskDefs[taskId][3]]);
        else
          Enemy.addConsumable(GameData.itemTable[ShopScreen2.itemRanges[taskDefs[taskId][2]][0] + taskDefs[taskId][3]]);
        break;
      case 2:
        // Groups 2 to 7 pick the slot array that receives the entry; any other group reads the
        // entry but adds nothing.
        short[] data = GameData.itemTable[ShopScreen2.itemRanges[taskDefs[taskId][2]][0] + taskDefs[taskId][3]];

        switch (taskDefs[taskId][2]) {
          case 2:
            Enemy.addEffect(data, Enemy.gloveSlots);
            break;
          
          case 3:
            Enemy.addEffect(data, Enemy.armorSlots);
            break;
          
          case 4:
            Enemy.addEffect(data, Enemy.helmSlots);
            break;
          
          case 5:
            Enemy.addEffect(data, Enemy.bootSlots);
            break;
          
          case 6:
            Enemy.addEffect(data, Enemy.amuletSlots);
            break;
          
          case 7:
            Enemy.addEffect(data, Enemy.shieldSlots);
        }
    }
  }

  static void resetTaskStates() {
    for (int j = 0; j < taskStates.length; j++)
      taskStates[j] = 0;

    // This is the same value updateTasks ends on when no task finished.
    phase = 70;
  }

  static boolean claimReadyTask() {
    // Claims at most one task per call, the lowest index in state 2. Breaking to the label only
    // leaves the switch, and the loop goes on to the next index.
    for (int i = 0; i < taskStates.length; i++) {
      label108: switch (i) {
        case 0:
          if (taskStates[0] != 2)
            break label108;

          // Task i pays row i + 7, here row 7: addGold(300). Setting state 3 keeps the task from
          // being paid twice, and sceneParam records which task was claimed.
          executeTask(7);
          taskStates[0] = 3;
          GameCanvas.maxSkillIndex++;
          GameCanvas.sceneParam = 0;
          phase = 71;

          return true;
        case 1:
          if (taskStates[1] != 2)
            break label108;

          // Row 8 is {2, 1, 2, 4}: group 2, so the entry at itemRanges[2][0] + 4 goes into
          // Enemy.gloveSlots.
          executeTask(8);
          taskStates[1] = 3;
          GameCanvas.maxSkillIndex++;
          GameCanvas.sceneParam = 1;
          phase = 71;

          return true;
        case 2:
          if (taskStates[2] != 2)
            break label108;

          executeTask(9);
          taskStates[2] = 3;
          GameCanvas.maxSkillIndex++;
          GameCanvas.sceneParam = 2;
          phase = 71;

          return true;
        case 3:
          if (taskStates[3] != 2)
            break label108;

          // Row 10 is another gold row, paying 500.
          executeTask(10);
          taskStates[3] = 3;
          GameCanvas.maxSkillIndex++;
          GameCanvas.sceneParam = 3;
          phase = 71;

          return true;
        case 4:
          if (taskStates[4] != 2)
            break label108;

          executeTask(11);
          taskStates[4] = 3;
          GameCanvas.maxSkillIndex++;
          GameCanvas.sceneParam = 4;
          phase = 71;

          return true;
        case 5:
          if (taskStates[5] != 2)
            break label108;

          executeTask(12);
          taskStates[5] = 3;
          GameCanvas.maxSkillIndex++;
          GameCanvas.sceneParam = 5;
          phase = 71;

          return true;
        case 6:
          if (taskStates[6] != 2)
            break label108;

          executeTask(13);
          taskStates[6] = 3;
          GameCanvas.maxSkillIndex++;
          GameCanvas.sceneParam = 6;
          phase = 71;

          return true;
        case 7:
          if (taskStates[7] != 2)
            break label108;

          executeTask(14);
          taskStates[7] = 3;
          GameCanvas.maxSkillIndex++;
          GameCanvas.sceneParam = 7;
          phase = 71;

          return true;
        case 8:
          if (taskStates[8] != 2)
            break label108;

          executeTask(15);
          taskStates[8] = 3;
          GameCanvas.maxSkillIndex++;
          GameCanvas.sceneParam = 8;
          phase = 71;

          return true;
        case 9:
          if (taskStates[9] != 2)
            break label108;

          executeTask(16);
          taskStates[9] = 3;
          GameCanvas.maxSkillIndex++;
          GameCanvas.sceneParam = 9;
          phase = 71;

          return true;
        case 10:
          if (taskStates[10] != 2)
            break label108;

          executeTask(17);
          taskStates[10] = 3;
          GameCanvas.maxSkillIndex++;
          GameCanvas.sceneParam = 10;
          phase = 71;

          return true;
        case 11:
          if (taskStates[11] != 2)
            break label108;

          executeTask(18);
          taskStates[11] = 3;
          GameCanvas.maxSkillIndex++;
          GameCanvas.sceneParam = 11;
          phase = 71;

          return true;
        case 12:
          if (taskStates[12] != 2)
            break label108;

          executeTask(19);
          taskStates[12] = 3;
          GameCanvas.maxSkillIndex++;
          GameCanvas.sceneParam = 12;
          phase = 71;

          return true;
      }

    }

    // No task was in state 2.
    return false;
  }

  static boolean startTask(int i) {
    // Only a task that was never started can start; a started, done or claimed task returns false
    // and nothing changes.
    if (taskStates[i] == 0) {
      taskStates[i] = 1;

      if (i == 9) {
        // Starting task 9 also hands over itemTable[120] at once.
        Enemy.addItem(GameData.itemTable[120]);
      }
      return true;
    }

    return false;
  }

  static boolean checkTaskDone(int taskIdx) {
    // Only started tasks are checked; any other state returns false.
    if (taskStates[taskIdx] == 1) {
      switch (taskIdx) {
        case 0:
          // Done when BattleUnit.itemUseCounts[0] reaches 10; tasks 1, 4, 7 and 11 follow the same
          // pattern with their own counter and target.
          if (BattleUnit.itemUseCounts[0] >= 10) {
            taskStates[taskIdx] = 2;
            phase = 72;
            return true;
          }
          break;
        case 1:
          if (BattleUnit.itemUseCounts[1] >= 5) {
            taskStates[taskIdx] = 2;
            phase = 72;
            return true;
          }
          break;
        case 2:
          if (Enemy.sumCountByType(3) >= 5) {
            taskStates[taskIdx] = 2;
            phase = 72;
            // Once the count passes, Enemy.useSlot is called five times, matching the target of 5,
            // with effects2[3].extra.
            for (int i = 0; i < 5; i++) {
              Enemy.useSlot(GameCanvas.effects2, Enemy.weaponSlots, GameCanvas.effects2[3].extra, 0, 0);
            }
            return true;
          }
          break;
        case 3:
          // Done as soon as Enemy.isPaused is true while the task is started; task 9 does the same
          // with Enemy.isBusy.
          if (Enemy.isPaused) {
            taskStates[taskIdx] = 2;
            phase = 72;
            return true;
          }
          break;
        case 4:
          if (BattleUnit.itemUseCounts[2] >= 10) {
            taskStates[taskIdx] = 2;
            phase = 72;
            return true;
          }
          break;
        case 5:
          // Scans effects2 for an active entry with getOriginX() 11 and state at least 8. The
          // first match completes the task, and useSlot is then called 8 times with
          // effects2[11].extra; tasks 10 and 12 repeat this with their own origin, target and
          // index.
          for (int i = 0; i < GameCanvas.effects2.length; i++) {
            if (GameCanvas.effects2[i].isActive() && GameCanvas.effects2[i].getOriginX() == 11 && GameCanvas.effects2[i].state >= 8) {
              taskStates[taskIdx] = 2;
              phase = 72;
              for (int j = 0; j < 8; j++) {
                Enemy.useSlot(GameCanvas.effects2, Enemy.weaponSlots, GameCanvas.effects2[11].extra, 0, 0);
              }
              return true;
            }
          }
          break;
        case 6:
          if (Enemy.sumCountByType(4) >= 1) {
            taskStates[taskIdx] = 2;
            phase = 72;
            return true;
          }
          break;
        case 7:
          if (BattleUnit.itemUseCounts[3] >= 10) {
            taskStates[taskIdx] = 2;
            phase = 72;
            return true;
          }
          break;
        case 8:
          // Same scan over GameCanvas.equipment with origin 2 and state 10, calling useSlot with
          // ringSlots and arguments 1 and 2.
          for (int i = 0; i < GameCanvas.equipment.length; i++) {
            if (GameCanvas.equipment[i].isActive() && GameCanvas.equipment[i].getOriginX() == 2 && GameCanvas.equipment[i].state >= 10) {
              taskStates[taskIdx] = 2;
              phase = 72;
              for (int j = 0; j < 10; j++) {
                Enemy.useSlot(GameCanvas.equipment, Enemy.ringSlots, GameCanvas.equipment[2].extra, 1, 2);
              }
              return true;
            }
          }
          break;
        case 9:
          if (Enemy.isBusy) {
            taskStates[taskIdx] = 2;
            phase = 72;
            return true;
          }
          break;
        case 10:
          for (int i = 0; i < GameCanvas.effects2.length; i++) {
            if (GameCanvas.effects2[i].isActive() && GameCanvas.effects2[i].getOriginX() == 16 && GameCanvas.effects2[i].state >= 10) {
              taskStates[taskIdx] = 2;
              phase = 72;
              for (int j = 0; j < 10; j++) {
                Enemy.useSlot(GameCanvas.effects2, Enemy.weaponSlots, GameCanvas.effects2[16].extra, 0, 0);
              }
              return true;
            }
          }
          break;
        case 11:
          if (BattleUnit.itemUseCounts[4] >= 10) {
            taskStates[taskIdx] = 2;
            phase = 72;
            return true;
          }
          break;
        case 12:
          for (int i = 0; i < GameCanvas.effects2.length; i++) {
            if (GameCanvas.effects2[i].isActive() && GameCanvas.effects2[i].getOriginX() == 15 && GameCanvas.effects2[i].state >= 5) {
              taskStates[taskIdx] = 2;
              phase = 72;
              for (int j = 0; j < 5; j++) {
                Enemy.useSlot(GameCanvas.effects2, Enemy.weaponSlots, GameCanvas.effects2[15].extra, 0, 0);
              }
              return true;
            }
          }
      }
    }

    return false;
  }

  static void collectActiveTasks() {
    // Two passes over taskStates: the first sizes activeTasks exactly, the second fills it with
    // indices in ascending order. With no open task the array has length 0. For example, states 1,
    // 0, 2, 3 followed by all 0 give {0, 2}.
    int count = 0;

    for (byte i = 0; i < taskStates.length; i++) {
      if (taskStates[i] == 1 || taskStates[i] == 2)
        count++;
    }

    activeTasks = new byte[count];

    int idx = 0;

    for (byte i = 0; i < taskStates.length; i++) {
      if (taskStates[i] == 1 || taskStates[i] == 2) {
        activeTasks[idx] = i;
        idx++;
      }
    }
  }

  static void updateTasks() {
    // Checks started tasks in index order and stops at the first that finishes, which leaves phase
    // at 72 from checkTaskDone; otherwise phase ends at 70. The 71 set inside the loop is
    // overwritten before the method returns in both cases.
    for (int i = 0; i < taskStates.length; i++) {
      if (taskStates[i] == 1) {
        phase = 71;
        if (checkTaskDone(i))
          return;
      }
    }

    phase = 70;
  }
}
