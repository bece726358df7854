package hu.ralnovik.autosteering;

/**
 * Encoder impulses per revolution
 */
public enum EncoderType {
    TYPE_360 (0),
    TYPE_1000 (1);

    /**
     * The code argument is not stored, so constants are told apart only by identity.
     */
    private EncoderType(int i) {
    }
}
