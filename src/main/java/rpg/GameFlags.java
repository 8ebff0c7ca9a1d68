/*
 * Holds shared constants. The FLAG values are single bits that can be OR-ed into one int mask. The
 * CODE values are byte codes grouped in runs that restart at zero, so equal values occur under
 * different names.
 */
package rpg;

public interface GameFlags {
    /**
     * Bits 0x01 to 0x80, mostly in name order, with 0x10 assigned to FLAG_10.
     */
    public static final int FLAG_1 = 0x01;
    public static final int FLAG_2 = 0x02;
    public static final int FLAG_3 = 0x04;
    public static final int FLAG_4 = 0x08;
    public static final int FLAG_5 = 0x20;
    public static final int FLAG_6 = 0x40;
    /**
     * FLAG_7, FLAG_9, FLAG_11 and FLAG_13 share the bits of FLAG_1, FLAG_3, FLAG_4 and FLAG_2, so
     * a mask containing one of a pair also reports the other as set.
     */
    public static final int FLAG_7 = 0x01;
    public static final int FLAG_8 = 0x80;
    public static final int FLAG_9 = 0x04;
    public static final int FLAG_10 = 0x10;
    public static final int FLAG_11 = 0x08;
    
    /**
     * These bits exceed 0xFF, so masks using them need an int rather than a byte.
     */
    public static final int FLAG_12 = 0x100;
    public static final int FLAG_13 = 0x02;
    public static final int FLAG_14 = 0x200;
    public static final int FLAG_15 = 0x400;
    public static final int FLAG_16 = 0x800;
    public static final int FLAG_17 = 0x1000;
    public static final int FLAG_18 = 0x2000;
    
    public static final byte CODE_1 = 0x00;
    public static final byte CODE_2 = 0x01;
    public static final byte CODE_3 = 0x02;
    public static final byte CODE_4 = 0x03;
    public static final byte CODE_5 = 0x04;
    public static final byte CODE_6 = 0x05;
    public static final byte CODE_7 = 0x06;
    public static final byte CODE_8 = 0x07;
    public static final byte CODE_9 = 0x08;
    public static final byte CODE_10 = 0x09;
    /**
     * The second run restarts at 0 and ends at 5, so CODE_11 equals CODE_1, and a value alone
     * cannot tell which run it belongs to.
     */
    public static final byte CODE_11 = 0x00;
    public static final byte CODE_12 = 0x01;
    public static final byte CODE_13 = 0x02;
    public static final byte CODE_14 = 0x03;
    public static final byte CODE_15 = 0x04;
    public static final byte CODE_16 = 0x05;
    /**
     * The third run counts up from 0, but CODE_36 and CODE_37 are 0x14 and 0x13, the reverse of
     * their name order.
     */
    public static final byte CODE_17 = 0x00;
    public static final byte CODE_18 = 0x01;
    public static final byte CODE_19 = 0x02;
    public static final byte CODE_20 = 0x03;
    public static final byte CODE_21 = 0x04;
    public static final byte CODE_22 = 0x05;
    public static final byte CODE_23 = 0x06;
    public static final byte CODE_24 = 0x07;
    public static final byte CODE_25 = 0x08;
    public static final byte CODE_26 = 0x09;
    public static final byte CODE_27 = 0x0a;
    public static final byte CODE_28 = 0x0b;
    public static final byte CODE_29 = 0x0c;
    public static final byte CODE_30 = 0x0d;
    public static final byte CODE_31 = 0x0e;
    public static final byte CODE_32 = 0x0f;
    public static final byte CODE_33 = 0x10;
    public static final byte CODE_34 = 0x11;
    public static final byte CODE_35 = 0x12;
    public static final byte CODE_36 = 0x14;
    public static final byte CODE_37 = 0x13;
    public static final byte CODE_38 = 0x15;
    /**
     * CODE_39 and CODE_40 are 0x63 and 0x62, far above the rest of the run.
     */
    public static final byte CODE_39 = 0x63;
    public static final byte CODE_40 = 0x62;
    /**
     * The fourth run covers 0 to 0x0d in order, except that CODE_48 is 0x47.
     */
    public static final byte CODE_41 = 0x00;
    public static final byte CODE_42 = 0x01;
    public static final byte CODE_43 = 0x02;
    public static final byte CODE_44 = 0x03;
    public static final byte CODE_45 = 0x04;
    public static final byte CODE_46 = 0x05;
    public static final byte CODE_47 = 0x06;
    public static final byte CODE_48 = 0x47;
    public static final byte CODE_49 = 0x07;
    public static final byte CODE_50 = 0x08;
    public static final byte CODE_51 = 0x09;
    public static final byte CODE_52 = 0x0a;
    public static final byte CODE_53 = 0x0b;
    public static final byte CODE_54 = 0x0c;
    public static final byte CODE_55 = 0x0d;
    /**
     * The fifth run is 0, then 10 to 13, 20 to 23, and 30 to 70 in steps of ten.
     */
    public static final byte CODE_56 = 0x00;
    public static final byte CODE_57 = 0x0a;
    public static final byte CODE_58 = 0x0b;
    public static final byte CODE_59 = 0x0c;
    public static final byte CODE_60 = 0x0d;
    public static final byte CODE_61 = 0x14;
    public static final byte CODE_62 = 0x15;
    public static final byte CODE_63 = 0x16;
    public static final byte CODE_64 = 0x17;
    public static final byte CODE_65 = 0x1e;
    public static final byte CODE_66 = 0x28;
    public static final byte CODE_67 = 0x32;
    public static final byte CODE_68 = 0x3c;
    public static final byte CODE_69 = 0x46;
    /**
     * The last run counts 1 to 16 with no gaps.
     */
    public static final byte CODE_70 = 0x01;
    public static final byte CODE_71 = 0x02;
    public static final byte CODE_72 = 0x03;
    public static final byte CODE_73 = 0x04;
    public static final byte CODE_74 = 0x05;
    public static final byte CODE_75 = 0x06;
    public static final byte CODE_76 = 0x07;
    public static final byte CODE_77 = 0x08;
    
    public static final byte CODE_78 = 0x09;
    public static final byte CODE_79 = 0x0a;
    public static final byte CODE_80 = 0x0b;
    public static final byte CODE_81 = 0x0c;
    public static final byte CODE_82 = 0x0d;
    public static final byte CODE_83 = 0x0e;
    public static final byte CODE_84 = 0x0f;
    public static final byte CODE_85 = 0x10;
}
