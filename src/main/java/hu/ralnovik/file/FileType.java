package hu.ralnovik.file;

/**
 * Enum for exportable file types
 * TODO: add autosteering line type, boundary type
 */
public enum FileType {
    /**
     * Constant order fixes each ordinal(); reordering changes those values.
     */
    NONE,
    PDF,
    KML,
    SHP
}
