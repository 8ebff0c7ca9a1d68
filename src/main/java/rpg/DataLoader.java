/*
 * Reads the game's binary tables from the resources /res/data/Data0 to Data8 into static fields of
 * other classes. loadData parses groups 0 to 6 directly from the stream. Each table is nested
 * arrays whose lengths are prefixed in the file as signed bytes or big-endian shorts, so the read
 * order and prefix widths here must match the file exactly. hasData makes loadData skip a group
 * while a marker table of that group is set, so reloading needs that field nulled first. Group 4
 * holds one block per scene, found through dataOffsets, and loadStringArrays handles the string
 * groups 7 and 8.
 */
package rpg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DataLoader {
    
	/**
	 * Byte position of each scene's block inside Data4, indexed by sceneId - 1. Scene 1 starts
	 * at 0 and scene 2 at 992. The largest entry, 21278, still fits a short (at most 32767);
	 * larger offsets would need a wider type.
	 */
	private static final short[] dataOffsets = {
    	0,
        992,
        1668,
        2298,
        2628,
        3208,
        3758,
        4310,
        4628,
        5130,
        5520,
        5810,
        6432,
        6562,
        6854,
        7052,
        7206,
        7370,
        7568,
        7782,
        7946,
        8240,
        8594,
        9228,
        9640,
        10230,
        10572,
        10774,
        11174,
        11514,
        11930,
        12446,
        12752,
        13070,
        13272,
        13478,
        13640,
        13770,
        13896,
        14038,
        14072,
        14358,
        14450,
        14522,
        14608,
        14716,
        14868,
        15032,
        15174,
        15240,
        15514,
        15916,
        16266,
        16610,
        17018,
        17380,
        17476,
        17542,
        17676,
        17818,
        17952,
        18094,
        18472,
        19026,
        19550,
        19680,
        19872,
        20266,
        20570,
        20742,
        20872,
        20898,
        20984,
        21216,
        21236,
        21278,
};
	
	/**
	 * Any IOException, including an EOFException from a file shorter than this layout, is printed
	 * and swallowed. Tables already assigned stay filled, and the table being read may be only
	 * partly filled. Because that table is already assigned, hasData then reports the group as
	 * loaded.
	 */
	static void loadData(int index) {
        try {
            // The early return happens before the resource is opened, so an already loaded group
            // costs no I/O.
            if (hasData(index)) {
                return;
            }
            DataInputStream is;
            is = new DataInputStream("".getClass().getResourceAsStream("/res/data/Data" + index));
            try {
            // There is no default case, so an index outside 0 to 6 opens and closes the stream
            // without reading anything.
            switch (index) {
                case 0:
                    Monster.skillTable = null;
                    // Layout: a byte row count, then for each row a short length and that many
                    // shorts. Byte counts are signed, so at most 127 rows, and a negative count
                    // throws NegativeArraySizeException, which this method does not catch.
                    Monster.skillTable = new short[is.readByte()][];
                    for (int i = 0; i < Monster.skillTable.length; i++) {
                        Monster.skillTable[i] = new short[is.readShort()];
                        for (int j1 = 0; j1 < Monster.skillTable[i].length; j1++) {
                            Monster.skillTable[i][j1] = is.readShort();
                        }
                    }
                    
                    Monster.actionTable = (byte[][][]) null;
                    // Layout: a byte group count, per group a byte row count, and per row a byte
                    // length followed by raw bytes read in one readFully call.
                    Monster.actionTable = new byte[is.readByte()][][];
                    for (int i = 0; i < Monster.actionTable.length; i++) {
                        Monster.actionTable[i] = new byte[is.readByte()][];
                        for (int j1 = 0; j1 < Monster.actionTable[i].length; j1++) {
                            Monster.actionTable[i][j1] = new byte[is.readByte()];
                            is.readFully(Monster.actionTable[i][j1]);
                        }
                    }
                    
                    Monster.animTable = (short[][][]) null;
                    // Three levels of counts: byte, byte, then a short length before each run of
                    // shorts.
                    Monster.animTable = new short[is.readByte()][][];
                    for (int i = 0; i < Monster.animTable.length; i++) {
                        Monster.animTable[i] = new short[is.readByte()][];
                        for (int j1 = 0; j1 < Monster.animTable[i].length; j1++) {
                            Monster.animTable[i][j1] = new short[is.readShort()];
                            for (int k1 = 0; k1 < Monster.animTable[i][j1].length; k1++) {
                                Monster.animTable[i][j1][k1] = is.readShort();
                            }
                        }
                    }
                    
                    break;

                case 1:
                	FlashEffect.partShapes = (short[][][]) null;
                	// Here the middle count is a short, unlike in frameParts below, so an entry
                	// can hold more than 127 shapes.
                	FlashEffect.partShapes = new short[is.readByte()][][];
                    for (int i = 0; i < FlashEffect.partShapes.length; i++) {
                    	FlashEffect.partShapes[i] = new short[is.readShort()][];
                        for (int j1 = 0; j1 < FlashEffect.partShapes[i].length; j1++) {
                        	FlashEffect.partShapes[i][j1] = new short[is.readShort()];
                            for (int k1 = 0; k1 < FlashEffect.partShapes[i][j1].length; k1++) {
                            	FlashEffect.partShapes[i][j1][k1] = is.readShort();
                            }
                        }
                    }
                    
                    FlashEffect.frameParts = (short[][][]) null;
                    // Counts are byte, byte and then short, followed by the shorts themselves.
                    FlashEffect.frameParts = new short[is.readByte()][][];
                    for (int i = 0; i < FlashEffect.frameParts.length; i++) {
                    	FlashEffect.frameParts[i] = new short[is.readByte()][];
                        for (int j1 = 0; j1 < FlashEffect.frameParts[i].length; j1++) {
                        	FlashEffect.frameParts[i][j1] = new short[is.readShort()];
                            for (int k1 = 0; k1 < FlashEffect.frameParts[i][j1].length; k1++) {
                            	FlashEffect.frameParts[i][j1][k1] = is.readShort();
                            }
                        }
                    }
                    
                    FlashEffect.frameSequences = (byte[][][]) null;
                    // Same layout as Monster.actionTable: byte, byte, then a byte length and raw
                    // bytes.
                    FlashEffect.frameSequences = new byte[is.readByte()][][];
                    for (int i = 0; i < FlashEffect.frameSequences.length; i++) {
                    	FlashEffect.frameSequences[i] = new byte[is.readByte()][];
                        for (int j1 = 0; j1 < FlashEffect.frameSequences[i].length; j1++) {
                        	FlashEffect.frameSequences[i][j1] = new byte[is.readByte()];
                            is.readFully(FlashEffect.frameSequences[i][j1]);
                        }
                    }
                    
                    GameData.partTable = null;
                    // Rows have a byte length prefix but hold shorts.
                    GameData.partTable = new short[is.readByte()][];
                    for (int i = 0; i < GameData.partTable.length; i++) {
                        GameData.partTable[i] = new short[is.readByte()];
                        for (int j1 = 0; j1 < GameData.partTable[i].length; j1++) {
                            GameData.partTable[i][j1] = is.readShort();
                        }
                    }
                    
                    GameData.partValues = (int[][]) null;
                    // Values are 4-byte big-endian ints, the only readInt calls in this loader.
                    GameData.partValues = new int[is.readByte()][];
                    for (int i = 0; i < GameData.partValues.length; i++) {
                        GameData.partValues[i] = new int[is.readByte()];
                        for (int j1 = 0; j1 < GameData.partValues[i].length; j1++) {
                            GameData.partValues[i][j1] = is.readInt();
                        }
                    }
                    
                    // Frame parts and frame ids of the map-object kinds, in the layout of
                    // FlashEffect.frameParts and frameSequences.
                    Monster2.frameParts = (short[][][]) null;
                    Monster2.frameParts = new short[is.readByte()][][];
                    for (int i = 0; i < Monster2.frameParts.length; i++) {
                        Monster2.frameParts[i] = new short[is.readByte()][];
                        for (int j1 = 0; j1 < Monster2.frameParts[i].length; j1++) {
                            Monster2.frameParts[i][j1] = new short[is.readShort()];
                            for (int k1 = 0; k1 < Monster2.frameParts[i][j1].length; k1++) {
                                Monster2.frameParts[i][j1][k1] = is.readShort();
                            }
                        }
                    }
                    
                    Monster2.animations = (byte[][][]) null;
                    // hasData(1) checks neither Monster2 table, so both are loaded and reloaded
                    // only together with the rest of group 1.
                    Monster2.animations = new byte[is.readByte()][][];
                    for (int i = 0; i < Monster2.animations.length; i++) {
                        Monster2.animations[i] = new byte[is.readByte()][];
                        for (int j1 = 0; j1 < Monster2.animations[i].length; j1++) {
                            Monster2.animations[i][j1] = new byte[is.readByte()];
                            is.readFully(Monster2.animations[i][j1]);
                        }
                    }
                    
                    break;

                case 2:
                	BattleUnit.frameSprites = null;
                	// A byte row count, then short row lengths and the shorts.
                	BattleUnit.frameSprites = new short[is.readByte()][];
                    for (int i = 0; i < BattleUnit.frameSprites.length; i++) {
                    	BattleUnit.frameSprites[i] = new short[is.readShort()];
                        for (int j1 = 0; j1 < BattleUnit.frameSprites[i].length; j1++) {
                        	BattleUnit.frameSprites[i][j1] = is.readShort();
                        }
                    }
                    BattleUnit.frameDataTable = (byte[][][]) null;
                    // byte, byte, then a byte length and raw bytes per row.
                    BattleUnit.frameDataTable = new byte[is.readByte()][][];
                    for (int i = 0; i < BattleUnit.frameDataTable.length; i++) {
                    	BattleUnit.frameDataTable[i] = new byte[is.readByte()][];
                        for (int j1 = 0; j1 < BattleUnit.frameDataTable[i].length; j1++) {
                        	BattleUnit.frameDataTable[i][j1] = new byte[is.readByte()];
                            is.readFully(BattleUnit.frameDataTable[i][j1]);
                        }
                    }
                    
                    BattleUnit.frameIndexTable = (short[][][]) null;
                    // byte, byte, then a short length and shorts per row.
                    BattleUnit.frameIndexTable = new short[is.readByte()][][];
                    for (int i = 0; i < BattleUnit.frameIndexTable.length; i++) {
                    	BattleUnit.frameIndexTable[i] = new short[is.readByte()][];
                        for (int j1 = 0; j1 < BattleUnit.frameIndexTable[i].length; j1++) {
                        	BattleUnit.frameIndexTable[i][j1] = new short[is.readShort()];
                            for (int k1 = 0; k1 < BattleUnit.frameIndexTable[i][j1].length; k1++) {
                            	BattleUnit.frameIndexTable[i][j1][k1] = is.readShort();
                            }
                        }
                    }
                    
                    break;

                case 3:
                	Walker.cartoonTable = null;
                    // A byte row count, byte row lengths, then shorts.
                    Walker.cartoonTable = new short[is.readByte()][];
                    for (int i = 0; i < Walker.cartoonTable.length; i++) {
                    	Walker.cartoonTable[i] = new short[is.readByte()];
                        for (int j1 = 0; j1 < Walker.cartoonTable[i].length; j1++) {
                        	Walker.cartoonTable[i][j1] = is.readShort();
                        }
                    }
                    
                    Walker.mapTiles = null;
                    // The row count and every row length are shorts. A row of length 0 is stored
                    // as null rather than as an empty array, so readers must check for null. For
                    // example, lengths 3, 0 and 2 give a 3-short row, a null and a 2-short row,
                    // and no data is read for the null row.
                    Walker.mapTiles = new short[is.readShort()][];
                    for (int i = 0; i < Walker.mapTiles.length; i++) {
                    	Walker.mapTiles[i] = new short[is.readShort()];
                        if (Walker.mapTiles[i].length == 0) {
                        	Walker.mapTiles[i] = null;
                        } else {
                            for (int j1 = 0; j1 < Walker.mapTiles[i].length; j1++) {
                            	Walker.mapTiles[i][j1] = is.readShort();
                            }
                        }
                    }
                    
                    Walker.scriptTable = (short[][][]) null;
                    // The outer count is a short, and the two inner counts are bytes.
                    Walker.scriptTable = new short[is.readShort()][][];
                    for (int i = 0; i < Walker.scriptTable.length; i++) {
                    	Walker.scriptTable[i] = new short[is.readByte()][];
                        for (int j1 = 0; j1 < Walker.scriptTable[i].length; j1++) {
                        	Walker.scriptTable[i][j1] = new short[is.readByte()];
                            for (int k1 = 0; k1 < Walker.scriptTable[i][j1].length; k1++) {
                            	Walker.scriptTable[i][j1][k1] = is.readShort();
                            }
                        }
                    }
                    
                    break;

                case 4:
                    // sceneId is 1-based. Values outside 1 to 76 throw
                    // ArrayIndexOutOfBoundsException, which is not caught here.
                    GameCanvas.sceneScript = null;
                    // jump to the block of the current scene
                    is.readFully(new byte[dataOffsets[GameData.sceneId - 1]]);
                    // Only this scene's block is read: a short row count, then per row a short
                    // length and that many shorts. The rest of Data4 is left unread.
                    GameCanvas.sceneScript = new short[is.readShort()][];
                    for (int i = 0; i < GameCanvas.sceneScript.length; i++) {
                    	GameCanvas.sceneScript[i] = new short[is.readShort()];
                        for (int j1 = 0; j1 < GameCanvas.sceneScript[i].length; j1++) {
                        	GameCanvas.sceneScript[i][j1] = is.readShort();
                        }
                    }
                    break;
                    
                case 5:
                    // This repeats the hasData check. Returning here still runs the finally and
                    // closes the stream, but skips System.gc.
                    if (SmeltScreen.shortTable != null) {
                        return;
                    }
                    SmeltScreen.shortTable = null;
                    // A short row count, byte row lengths, then shorts.
                    SmeltScreen.shortTable = new short[is.readShort()][];
                    for (int i = 0; i < SmeltScreen.shortTable.length; i++) {
                    	SmeltScreen.shortTable[i] = new short[is.readByte()];
                        for (int j1 = 0; j1 < SmeltScreen.shortTable[i].length; j1++) {
                        	SmeltScreen.shortTable[i][j1] = is.readShort();
                        }
                    }
                    
                    Walker.tileIds = null;
                    // The count and row lengths are shorts. Unlike mapTiles, empty rows stay as
                    // zero-length arrays.
                    Walker.tileIds = new short[is.readShort()][];
                    for (int i = 0; i < Walker.tileIds.length; i++) {
                    	Walker.tileIds[i] = new short[is.readShort()];
                        for (int j1 = 0; j1 < Walker.tileIds[i].length; j1++) {
                        	Walker.tileIds[i][j1] = is.readShort();
                        }
                    }
                    
                    Walker.frameTable = (short[][][]) null;
                    // byte, byte, then a short length and shorts per row.
                    Walker.frameTable = new short[is.readByte()][][];
                    for (int i = 0; i < Walker.frameTable.length; i++) {
                    	Walker.frameTable[i] = new short[is.readByte()][];
                        for (int j1 = 0; j1 < Walker.frameTable[i].length; j1++) {
                        	Walker.frameTable[i][j1] = new short[is.readShort()];
                            for (int k1 = 0; k1 < Walker.frameTable[i][j1].length; k1++) {
                            	Walker.frameTable[i][j1][k1] = is.readShort();
                            }
                        }
                    }
                    
                    Walker.frameFlags = (byte[][][]) null;
                    // byte, byte, then a byte length and raw bytes per row.
                    Walker.frameFlags = new byte[is.readByte()][][];
                    for (int i = 0; i < Walker.frameFlags.length; i++) {
                    	Walker.frameFlags[i] = new byte[is.readByte()][];
                        for (int j1 = 0; j1 < Walker.frameFlags[i].length; j1++) {
                        	Walker.frameFlags[i][j1] = new byte[is.readByte()];
                            is.readFully(Walker.frameFlags[i][j1]);
                        }
                    }
                    
                    break;

                case 6:
                	// Unlike the other cases there is no null assignment first; hasData lets this
                	// run only while itemTable is null.
                	GameData.itemTable = new short[is.readShort()][];
                    for (int i = 0; i < GameData.itemTable.length; i++) {
                    	GameData.itemTable[i] = new short[is.readByte()];
                        for (int j1 = 0; j1 < GameData.itemTable[i].length; j1++) {
                        	GameData.itemTable[i][j1] = is.readShort();
                        }
                    }
            }
            } finally {
                // Closes the stream whether parsing finished, threw or returned early.
                is.close();
            }
            // Runs only after a load with no IOException.
            System.gc();
        } catch (IOException e) {
            System.out.println(" read Actor frame er: " + e);
        }
    }
    
    /**
     * Reports whether loadData may skip group i by checking a marker table per group. Group 1
     * counts as loaded if either partShapes or partTable is set, and any index outside 0 to 6
     * gives false.
     */
    static boolean hasData(int i) {
        switch (i) {
            case 0:
            	if(Monster.skillTable != null)
            		return true;
            	break;
                
            case 1:
            	if(FlashEffect.partShapes != null)
            		return true;
            	if(GameData.partTable != null)
                    return true;
            	break;
                   
            case 2:
            	if(BattleUnit.frameSprites != null)
                    return true;
            	break;
                    
            case 3:
            	if(Walker.cartoonTable != null)
                    return true;
            	break;
                
            case 4:
            	// Any loaded scene counts here, so after a scene change loadData(4) rereads only
            	// if sceneScript was set to null first.
            	if(GameCanvas.sceneScript != null)
                    return true;
            	break;
                
            case 5:
            	if(SmeltScreen.shortTable != null)
                    return true;
            	break;
                
            case 6:
                if(GameData.itemTable != null)
                	return true;
    	}
    return false;
    }
    
    /**
     * Loads text files 7 and 8, each only once. Unlike loadData, the whole resource is copied into
     * memory, read until its end, then parsed from that copy.
     */
    static void loadStringArrays(int i) {
        // Unlike loadData, this catches every Exception, so runtime errors while parsing are also
        // printed rather than thrown.
        try {
            InputStream is = "".getClass().getResourceAsStream("/res/data/Data" + i);
            // available() only sizes the read buffer: the loop reads until -1, so the whole
            // resource is copied even when fewer bytes are reported. The extra byte keeps the
            // buffer non-empty when available() returns 0, because a read into an empty array
            // returns 0 and the loop would never reach -1.
            int len = is.available();
            byte bytes[] = new byte[len + 1];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int j;
            try {
                while ((j = is.read(bytes)) != -1) {
                    baos.write(bytes, 0, j);
                }
            } finally {
                is.close();
            }
            // The resource is fully buffered before the null checks below, so asking again for a
            // loaded table still costs one full read.
            bytes = baos.toByteArray();
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            DataInputStream dis = new DataInputStream(bais);
            switch (i) {
                case 7:
                    if (GameCanvas.stringTable== null) {
                    	// A short count, then each string in DataInput's modified UTF-8 form with
                    	// its own 2-byte length.
                    	GameCanvas.stringTable = new String[dis.readShort()];
                        for (j = 0; j < GameCanvas.stringTable.length; j++) {
                        	GameCanvas.stringTable[j] = dis.readUTF();
                        }
                    }
                    break;
                case 8:
                    if (GameCanvas.textTable == null) {
                    	// A short row count, a short column count per row, then UTF strings; rows
                    	// can differ in length.
                    	GameCanvas.textTable = new String[dis.readShort()][];
                        for (j = 0; j < GameCanvas.textTable.length; j++) {
                        	GameCanvas.textTable[j] = new String[dis.readShort()];
                            for (int k = 0; k < GameCanvas.textTable[j].length; k++) {
                            	GameCanvas.textTable[j][k] = dis.readUTF();
                            }
                        }
                    }
                    break;
            }
            dis.close();
            bais.close();
            System.gc();
        } catch (Exception e) {
            System.out.println("Read loadStringArray Error: " + e);
        }
    }
}
