/*
 * Reads the packed binary files /res/data/Data0 to Data8 into static tables that other classes use
 * directly. loadActorData handles Data0 to Data6; each of these files holds nested arrays written
 * back to back, with every array and row prefixed by its length. loadStringTable reads Data7 and
 * Data8 as tables of UTF strings. Both skip parsing when the target table already exists, so
 * repeated calls fill nothing until that table is set back to null. Data4 holds one block per
 * level, and offsets lets the loader skip straight to the block for Renderer.levelIndex.
 */
package rpg;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceLoader {
    /**
     * Byte position of each level's block within Data4, indexed by level number minus 1. The
     * values must match the file exactly, because case 4 starts parsing wherever the skip lands.
     * For example, level 3 skips 752 bytes.
     */
    private static final short[] offsets = {
            0, 412, 752, 1074, 1274, 1520, 1670, 1888, 2046, 2278, 2434, 2554, 2858, 2988,
            3148, 3334, 3488, 3640, 3826, 3980, 4132, 4246, 4412, 4574, 4708, 4974, 5088, 5114,
            5264, 5362, 5488, 5656, 5764, 5878, 6008, 6154, 6268, 6398, 6512, 6618, 6652, 6814,
            6840, 6894, 6974, 7018, 7080, 7148, 7192, 7246, 7380, 7546, 7764, 7974, 8120, 8330,
            8356, 8382, 8426, 8470, 8514, 8558, 8656, 8880, 9116, 9246, 9438, 9564, 9698, 9870,
            10000, 10026, 10098};

    /**
     * index picks both the file and the tables it fills. An index outside 0 to 6 fails the loaded
     * check, opens the file and reads nothing from it.
     */
    static void loadActorData(int index) {
        try {
            boolean loaded = false;
            // Each case uses one table from the file as a sign that the whole file is loaded,
            // because all tables of a file are assigned in one pass.
            switch (index) {
                case 0:
                    loaded = Actor2.shortTable != null;
                    break;
                case 1:
                    // Either Effect.regions or Renderer.tileData counts as loaded, since Data1
                    // fills both, along with frameOps and frameSeq.
                    loaded = Effect.regions != null || Renderer.tileData != null;
                    break;
                case 2:
                    loaded = BattleActor.animTable != null;
                    break;
                case 3:
                    loaded = Npc.cartoonScript != null;
                    break;
                case 4:
                    // This check returns once sceneObjects is set, so a caller has to set it back
                    // to null before another level's block can be read.
                    loaded = GameCanvas.sceneObjects != null;
                    break;
                case 5:
                    loaded = CraftMenu.shortTable != null;
                    break;
                case 6:
                    loaded = Renderer.itemData != null;
                    break;
            }
            if (loaded) {
                return;
            }
            // The format has no markers, so each read below must use exactly the width the file
            // was written with; reading a byte-sized count as a short, or the reverse, shifts
            // every later value. readByte is signed, so byte-sized counts and lengths must stay at
            // or below 127.
            DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream("/res/data/Data" + index));
            switch (index) {
                case 0: {
                    Actor2.shortTable = null;
                    // Data0 starts with a byte count of rows; each row is a short length followed
                    // by that many shorts.
                    Actor2.shortTable = new short[dis.readByte()][];
                    int i;
                    for (i = 0; i < Actor2.shortTable.length; i++) {
                        Actor2.shortTable[i] = new short[dis.readShort()];
                        for (int index1 = 0; index1 < Actor2.shortTable[i].length; index1++) {
                            Actor2.shortTable[i][index1] = dis.readShort();
                        }
                    }

                    // Assigning null drops this class's reference to the old table before the new
                    // one is allocated.
                    Actor2.actionFlags = null;
                    // Byte rows are read whole with readFully, which fills exactly the requested
                    // length or throws EOFException, an IOException.
                    Actor2.actionFlags = new byte[dis.readByte()][][];
                    for (i = 0; i < Actor2.actionFlags.length; i++) {
                        Actor2.actionFlags[i] = new byte[dis.readByte()][];
                        for (int index1 = 0; index1 < Actor2.actionFlags[i].length; index1++) {
                            Actor2.actionFlags[i][index1] = new byte[dis.readByte()];
                            dis.readFully(Actor2.actionFlags[i][index1]);
                        }
                    }

                    // Three levels: a byte count of groups, a byte count of rows per group, then
                    // for each row a short length and that many shorts.
                    Actor2.pointTable = null;
                    Actor2.pointTable = new short[dis.readByte()][][];
                    for (i = 0; i < Actor2.pointTable.length; i++) {
                        Actor2.pointTable[i] = new short[dis.readByte()][];
                        for (int index1 = 0; index1 < Actor2.pointTable[i].length; index1++) {
                            Actor2.pointTable[i][index1] = new short[dis.readShort()];
                            for (int j = 0; j < Actor2.pointTable[i][index1].length; j++) {
                                Actor2.pointTable[i][index1][j] = dis.readShort();
                            }
                        }
                    }

                    break;
                }
                // Data1 holds four tables in this fixed order: regions, frameOps, frameSeq and
                // tileData. Effect.drawFrame needs the first three together.
                case 1: {
                    Effect.regions = null;
                    Effect.regions = new short[dis.readByte()][][];
                    for (int i = 0; i < Effect.regions.length; i++) {
                        // Region row counts are shorts here, while frameOps below uses a byte
                        // count at the same level.
                        Effect.regions[i] = new short[dis.readShort()][];
                        for (int index1 = 0; index1 < Effect.regions[i].length; index1++) {
                            Effect.regions[i][index1] = new short[dis.readShort()];
                            for (int j = 0; j < Effect.regions[i][index1].length; j++) {
                                Effect.regions[i][index1][j] = dis.readShort();
                            }
                        }
                    }

                    Effect.frameOps = null;
                    Effect.frameOps = new short[dis.readByte()][][];
                    for (int i = 0; i < Effect.frameOps.length; i++) {
                        Effect.frameOps[i] = new short[dis.readByte()][];
                        for (int index1 = 0; index1 < Effect.frameOps[i].length; index1++) {
                            Effect.frameOps[i][index1] = new short[dis.readShort()];
                            for (int j = 0; j < Effect.frameOps[i][index1].length; j++) {
                                Effect.frameOps[i][index1][j] = dis.readShort();
                            }
                        }
                    }

                    // Each byte in a frameSeq row is a frame number into frameOps for the same
                    // effect.
                    Effect.frameSeq = null;
                    Effect.frameSeq = new byte[dis.readByte()][][];
                    for (int i = 0; i < Effect.frameSeq.length; i++) {
                        Effect.frameSeq[i] = new byte[dis.readByte()][];
                        for (int index1 = 0; index1 < Effect.frameSeq[i].length; index1++) {
                            Effect.frameSeq[i][index1] = new byte[dis.readByte()];
                            dis.readFully(Effect.frameSeq[i][index1]);
                        }
                    }

                    Renderer.tileData = null;
                    Renderer.tileData = new short[dis.readByte()][];
                    for (int i = 0; i < Renderer.tileData.length; i++) {
                        Renderer.tileData[i] = new short[dis.readByte()];
                        for (int index1 = 0; index1 < Renderer.tileData[i].length; index1++) {
                            Renderer.tileData[i][index1] = dis.readShort();
                        }
                    }

                    break;
                }
                // Data2 fills the three BattleActor tables in order: animTable, frameMap and
                // frameTable.
                case 2: {
                    BattleActor.animTable = null;
                    BattleActor.animTable = new short[dis.readByte()][];
                    for (int i = 0; i < BattleActor.animTable.length; i++) {
                        BattleActor.animTable[i] = new short[dis.readShort()];
                        for (int j = 0; j < BattleActor.animTable[i].length; j++) {
                            BattleActor.animTable[i][j] = dis.readShort();
                        }
                    }

                    BattleActor.frameMap = null;
                    BattleActor.frameMap = new byte[dis.readByte()][][];
                    for (int i = 0; i < BattleActor.frameMap.length; i++) {
                        BattleActor.frameMap[i] = new byte[dis.readByte()][];
                        for (int j = 0; j < BattleActor.frameMap[i].length; j++) {
                            BattleActor.frameMap[i][j] = new byte[dis.readByte()];
                            dis.readFully(BattleActor.frameMap[i][j]);
                        }
                    }

                    BattleActor.frameTable = null;
                    BattleActor.frameTable = new short[dis.readByte()][][];
                    for (int i = 0; i < BattleActor.frameTable.length; i++) {
                        BattleActor.frameTable[i] = new short[dis.readByte()][];
                        for (int j = 0; j < BattleActor.frameTable[i].length; j++) {
                            BattleActor.frameTable[i][j] = new short[dis.readShort()];
                            for (int i1 = 0; i1 < BattleActor.frameTable[i][j].length; i1++) {
                                BattleActor.frameTable[i][j][i1] = dis.readShort();
                            }
                        }
                    }

                    break;
                }
                // Data3 fills Npc.cartoonScript, scriptTable and actionScripts in order;
                // scriptTable and actionScripts use a short count for their outer level, unlike
                // cartoonScript.
                case 3: {
                    Npc.cartoonScript = null;
                    Npc.cartoonScript = new short[dis.readByte()][];
                    for (int i = 0; i < Npc.cartoonScript.length; i++) {
                        Npc.cartoonScript[i] = new short[dis.readByte()];
                        for (int j = 0; j < Npc.cartoonScript[i].length; j++) {
                            Npc.cartoonScript[i][j] = dis.readShort();
                        }
                    }

                    Npc.scriptTable = null;
                    Npc.scriptTable = new short[dis.readShort()][];
                    for (int i = 0; i < Npc.scriptTable.length; i++) {
                        Npc.scriptTable[i] = new short[dis.readShort()];
                        // A zero-length row is stored as null, so code reading scriptTable has to
                        // test a row for null rather than for length 0.
                        if (Npc.scriptTable[i].length == 0) {
                            Npc.scriptTable[i] = null;
                        } else {
                            for (int j = 0; j < Npc.scriptTable[i].length; j++) {
                                Npc.scriptTable[i][j] = dis.readShort();
                            }
                        }
                    }

                    Npc.actionScripts = null;
                    Npc.actionScripts = new short[dis.readShort()][][];
                    for (int i = 0; i < Npc.actionScripts.length; i++) {
                        Npc.actionScripts[i] = new short[dis.readByte()][];
                        for (int j = 0; j < Npc.actionScripts[i].length; j++) {
                            Npc.actionScripts[i][j] = new short[dis.readByte()];
                            for (int i1 = 0; i1 < Npc.actionScripts[i][j].length; i1++) {
                                Npc.actionScripts[i][j][i1] = dis.readShort();
                            }
                        }
                    }

                    break;
                }
                case 4: {
                    GameCanvas.sceneObjects = null;
                    // jump to the block of the current level
                    dis.readFully(new byte[offsets[Renderer.levelIndex - 1]]);

                    // After the skip, a level block is a short count of objects, then each object
                    // as a short length and that many shorts. With levelIndex 2 the skip is
                    // offsets[1] = 412 bytes, so reading starts at byte 412; level 1 skips 0
                    // bytes.
                    GameCanvas.sceneObjects = new short[dis.readShort()][];
                    for (int i = 0; i < GameCanvas.sceneObjects.length; i++) {
                        GameCanvas.sceneObjects[i] = new short[dis.readShort()];
                        for (int j = 0; j < GameCanvas.sceneObjects[i].length; j++) {
                            GameCanvas.sceneObjects[i][j] = dis.readShort();
                        }
                    }
                    break;
                }
                // Data5 fills CraftMenu.shortTable and then three Npc tables in order: frameData,
                // frameRects and frameMasks.
                case 5: {
                    if (CraftMenu.shortTable != null) {
                        return;
                    }
                    CraftMenu.shortTable = null;
                    CraftMenu.shortTable = new short[dis.readShort()][];
                    int i;
                    for (i = 0; i < CraftMenu.shortTable.length; i++) {
                        CraftMenu.shortTable[i] = new short[dis.readByte()];
                        for (int index1 = 0; index1 < CraftMenu.shortTable[i].length; index1++) {
                            CraftMenu.shortTable[i][index1] = dis.readShort();
                        }
                    }

                    Npc.frameData = null;
                    Npc.frameData = new short[dis.readShort()][];
                    for (i = 0; i < Npc.frameData.length; i++) {
                        Npc.frameData[i] = new short[dis.readShort()];
                        for (int index1 = 0; index1 < Npc.frameData[i].length; index1++) {
                            Npc.frameData[i][index1] = dis.readShort();
                        }
                    }

                    // Three levels, like Actor2.pointTable: a byte count of groups, a byte count
                    // of rows, then a short length and that many shorts per row.
                    Npc.frameRects = null;
                    Npc.frameRects = new short[dis.readByte()][][];
                    for (i = 0; i < Npc.frameRects.length; i++) {
                        Npc.frameRects[i] = new short[dis.readByte()][];
                        for (int index1 = 0; index1 < Npc.frameRects[i].length; index1++) {
                            Npc.frameRects[i][index1] = new short[dis.readShort()];
                            for (int j = 0; j < Npc.frameRects[i][index1].length; j++) {
                                Npc.frameRects[i][index1][j] = dis.readShort();
                            }
                        }
                    }

                    // Rows of raw bytes, each read with readFully after its byte-sized length.
                    Npc.frameMasks = null;
                    Npc.frameMasks = new byte[dis.readByte()][][];
                    for (i = 0; i < Npc.frameMasks.length; i++) {
                        Npc.frameMasks[i] = new byte[dis.readByte()][];
                        for (int index1 = 0; index1 < Npc.frameMasks[i].length; index1++) {
                            Npc.frameMasks[i][index1] = new byte[dis.readByte()];
                            dis.readFully(Npc.frameMasks[i][index1]);
                        }
                    }

                    break;
                }
                // Data6 is the item table. Its rows are addressed by a category's starting index
                // from ShopScreen.categoryOffsets plus an offset, as QuestTracker.runAction does.
                case 6: {
                    Renderer.itemData = new short[dis.readShort()][];
                    for (int i = 0; i < Renderer.itemData.length; i++) {
                        Renderer.itemData[i] = new short[dis.readByte()];
                        for (int j = 0; j < Renderer.itemData[i].length; j++) {
                            Renderer.itemData[i][j] = dis.readShort();
                        }
                    }
                    break;
                }
            }
            dis.close();
            // Asks the VM to collect the replaced tables now, once per loaded file.
            System.gc();
        } catch (IOException e) {
            // A read error is printed and the method returns. Tables assigned before the error
            // keep their values, including any rows that still hold zeros.
            System.out.println(" read Actor frame er: " + e);
        }
    }

    /**
     * Reads Data7 or Data8 fully into memory, then parses it from a byte array. The file is read
     * before the null check below, so a repeated call still reads it but parses nothing.
     */
    static void loadStringTable(int index) {
        try {
            InputStream is = "".getClass().getResourceAsStream("/res/data/Data" + index);
            // Any other index keeps this empty buffer, so nothing is read and no table is filled.
            byte[] buffer = {};
            // each string table has a fixed file size
            switch (index) {
                case 7: {
                    // The sizes must equal the file sizes: a shorter file leaves zero bytes at the
                    // end of the buffer, and bytes beyond the size are never read.
                    buffer = new byte[29683];
                    break;
                }
                case 8: {
                    buffer = new byte[9022];
                    break;
                }
            }
            int off = 0;
            int n;
            // read may return fewer bytes than asked for, so the loop runs until the buffer is
            // full; read returning -1 at end of stream ends it early. Example: for Data8, reads of
            // 4096 and 4926 bytes fill the 9022-byte buffer in two passes.
            while (off < buffer.length && (n = is.read(buffer, off, buffer.length - off)) > 0) {
                off += n;
            }
            ByteArrayInputStream bais = null;
            bais = new ByteArrayInputStream(buffer);
            DataInputStream dis = new DataInputStream(bais);
            switch (index) {
                case 7: {
                    if (GameCanvas.messages == null) {
                        // Data7 is a short count followed by that many strings, each in readUTF
                        // form: a two-byte length, then modified UTF-8 bytes.
                        GameCanvas.messages = new String[dis.readShort()];
                        for (int i = 0; i < GameCanvas.messages.length; i++) {
                            GameCanvas.messages[i] = dis.readUTF();
                        }
                    }

                    break;
                }
                case 8: {
                    if (GameCanvas.texts == null) {
                        // Data8 is grouped: a short count of groups, then for each group a short
                        // count of strings followed by the strings.
                        GameCanvas.texts = new String[dis.readShort()][];
                        for (int i = 0; i < GameCanvas.texts.length; i++) {
                            GameCanvas.texts[i] = new String[dis.readShort()];
                            for (int j = 0; j < GameCanvas.texts[i].length; j++) {
                                GameCanvas.texts[i][j] = dis.readUTF();
                            }
                        }
                    }
                    break;
                }
            }
            dis.close();
            bais.close();
            is.close();
            System.gc();
        } catch (Exception e) {
            // A missing file makes getResourceAsStream return null; the resulting
            // NullPointerException is caught here like any other failure and printed.
            System.out.println("Read loadStringArray Error: " + e);
        }
    }
}
