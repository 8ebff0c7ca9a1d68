/*
 * Turns keypad presses into cheat actions in two phases: a sequence of '*', code digits and '#'
 * whose middle matches a cheatCodes entry arms that entry, and while armed, digits up to the next
 * '#' are read as a decimal number and applied to the active party members or to gold.
 * matchedIndex stays set after use, so render keeps drawing the panel for entries 0 and 1, while
 * the top bar is drawn only while armed. '*' clears any partial input at any point.
 */
package minenor;

import javax.microedition.lcdui.Graphics;

/**
 * 作弊码的输入与显示
 */
public class CheatCodeInput {
    /**
     * An entry's position is the matchedIndex tested by applyCheat (3 to 6) and render (0 and 1),
     * so reordering the array changes what each code does.
     */
    private  final String[] cheatCodes = {"4357", "636", "377", "53835", "25663", "66639", "288225", "5433"};

    private String inputBuffer = "";//输入内容
    private boolean armed;//作弊码已激活，等待输入数值
    // 当前被触发的作弊代码索引，如果没有触发，值为-1
    private int matchedIndex = -1;

    //最大长度为15
    private final int maxLength=15;

    private  StringBuffer keyBuffer;
    public CheatCodeInput () {
        keyBuffer=new StringBuffer();
    }

    public void onKey(int keyCode) {
        // '*' empties everything and then, because armed is now false, falls through to
        // matchCheatCode, which appends it as the first character a code must start with.
        if(keyCode == '*'){
            inputBuffer = "";
            clearBuffer();
            armed = false;
        }
        if (armed) {
            if (keyCode == '#') {
                char[] cs = keyBuffer.toString().toCharArray();
                int value = 0;
                for (int i = 0; i < cs.length; i++) {
                    // Subtracting 48 turns each digit character into its value: '1','2','3' gives
                    // 100 + 20 + 3 = 123. Ten or more digits can exceed int range and wrap,
                    // possibly to a negative that applyCheat clamps to 0.
                    value += (cs[i] - 48) * power(10, cs.length - i - 1);
                }
                applyCheat(value);
                inputBuffer = "";
                clearBuffer();
                armed = false;
            } else {
                keyBuffer.append((char) keyCode);
                // Input past 15 characters is discarded, not truncated.
                if (keyBuffer.length() > maxLength) {
                    clearBuffer();
                }
               inputBuffer = keyBuffer.toString();
            }
        } else {
            matchCheatCode(keyCode);
        }
    }

    private void matchCheatCode(int keyCode) {
        keyBuffer.append((char) keyCode);
        // Clearing on overflow happens before the '#' test, so an over-long entry loses its
        // leading '*' and cannot match.
        if (keyBuffer.length() > maxLength) {
            clearBuffer();
        }
        if (keyCode == '#') {
            if (keyBuffer.length() > 0 && keyBuffer.charAt(0) == '*') {
                // Strips the leading '*' and trailing '#': "*123#" becomes "123".
                inputBuffer = keyBuffer.toString().substring(1, keyBuffer.length()-1);
                for (int i = 0; i < cheatCodes.length; i++) {
                    String code = cheatCodes[i];
                    if (inputBuffer.equals(code)) {
                        armed = true;
                        matchedIndex = i;
                        inputBuffer = "输入数字或按#键";
                        clearBuffer();
                        return;

                    }

                }
            }
            // Any '#' that does not complete a known code resets the input.
            inputBuffer = "";
            clearBuffer();
        }

    }

    private void clearBuffer() {
        keyBuffer.delete(0, keyBuffer.length());
        keyBuffer.ensureCapacity(0);
    }

    private static int power(int n, int m) {
        int i = n;
        // power(10, 3) starts at 10 and multiplies twice to give 1000; m of 0 returns 1.
        if (m == 0)
            return 1;
        for (int k = 1; k < m; k++) {
            i = i * n;
        }
        return i;
    }

    private void applyCheat(int value) {
        // Negative values, such as an overflowed sum, become 0.
        if (value < 0) {
            value = 0;
        }
        switch (matchedIndex) {
            case 3: { // 人物升级
                // Adds experience one point at a time, up to 10, calling checkLevelUp after each
                // point so every threshold crossed is checked.
                int ivalue = value > 10 ? 10 : value;
                for (int i = 0; i < GameCanvas.partyMembers.length; i++) {
                    if (GameCanvas.partyMembers[i].isActive()) {
                        for (int j = 0; j < ivalue; j++) {
                            GameCanvas.partyMembers[i].exp++;//增加经验
                            GameCanvas.partyMembers[i].checkLevelUp();
                        }
                    }
                }
                break;
            }
            case 4: { // HP设置 不能超过1000
                int ivalue = value > 1000 ? 1000 : value;
                for (int i = 0; i < GameCanvas.partyMembers.length; i++) {
                    if (GameCanvas.partyMembers[i].isActive()){
                        GameCanvas.partyMembers[i].hp=ivalue;
                        // HP and max HP both take the capped value, so each active member ends at
                        // full health.
                        GameCanvas.partyMembers[i].maxHp=ivalue;
                    }
                }
                break;
            }
            case 5: { // 金币设置
                int ivalue = value > 9999 ? 9999 : value;
                // Gold is added rather than set, at most 9999 per entry.
                Assets.gold += ivalue;
                break;
            }
            case 6: { // 修改运气值，最大值100
                int ivalue = value > 100 ? 100 : value;
                for (int i = 0; i < GameCanvas.partyMembers.length; i++) {
                    if (GameCanvas.partyMembers[i].isActive()) {
                        GameCanvas.partyMembers[i].luck = ivalue;
                    }
                }
                break;
            }
        }
    }

    public void render(Graphics g) {
        // 当前被触发的作弊代码索引
        switch (matchedIndex) {
            case 0://显示作弊码列表
                g.setColor(0x0);
                g.fillRect(3, 3, 234, 314);
                g.setColor(0xfff000);
                g.drawString("功能键列表", 120, 20, Graphics.HCENTER | Graphics.TOP);
                for (int i = 0; i < cheatCodes.length; i++) {
                    g.drawString(cheatCodes[i], 6, 30 + i * 20, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 1://显示堆信息
                g.setColor(0xfff000);
                g.drawString(new StringBuffer().
                		append("totalMemory:").
                		append(Runtime.getRuntime().totalMemory()).
                		toString(), 5, 160, Graphics.TOP | Graphics.LEFT);
                g.drawString(new StringBuffer().
                		append("freeMemory").
                		append(Runtime.getRuntime().freeMemory()).
                		toString(), 5, 180, Graphics.LEFT | Graphics.TOP);
                // A collection is requested on each frame that shows this panel.
                System.gc();
                break;
        }

        if (armed) {
            final StringBuffer showMsg=new StringBuffer();
            // armed is only set together with matchedIndex, so the index is valid here.
            showMsg.append("[").append(cheatCodes[matchedIndex]).append("] ").append(inputBuffer);

            final int screenWidth  = 240;
            final int screenHeight = 320;
            g.setClip(0, 0, screenWidth, screenHeight);

            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, screenWidth, 20);
            g.setColor(0x000000);
            g.fillRect(1, 1, screenWidth - 2, 18);
            g.setColor(0xfff000);
            g.drawString(showMsg.toString(), 5, 5, Graphics.TOP | Graphics.LEFT);
        }
    }
}
