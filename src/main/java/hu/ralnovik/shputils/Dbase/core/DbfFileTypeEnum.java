package hu.ralnovik.shputils.Dbase.core;

/**
 * dBASE file types, by the version byte at offset 0 of a .dbf file.
 */
public enum DbfFileTypeEnum {
    /**
     * FoxBASE+ / dBASE III PLUS without memo.
     */
    FoxBASEPlus1(0x03);

    public final int type;

    DbfFileTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
