package hu.ralnovik.shputils.Dbase.core;

/**
 * One column of a .dbf table: name, dBASE type letter, length in bytes, decimal count, and its
 * offset inside a record (the deletion flag takes byte 0).
 */
public class DbfField {
    public String name;
    public char type;
    public int length;
    public int numberOfDecimalPlaces;
    public int offset;

    /**
     * Parses "name,type,length,decimals", e.g. "AREA,N,32,0".
     */
    public static DbfField fromStringRepresentation(String s) {
        String[] parts = s.split(",");
        DbfField field = new DbfField();
        field.name = parts[0];
        field.type = parts[1].charAt(0);
        field.length = Integer.parseInt(parts[2]);
        field.numberOfDecimalPlaces = Integer.parseInt(parts[3]);
        return field;
    }

    public String getName() {
        return name;
    }
}
