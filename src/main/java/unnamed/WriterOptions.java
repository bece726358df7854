/*
 * Holds writer output settings on top of FlagOptions: the flag bits select the encoding and output
 * modes, while separate fields store indent text, newline text, an indent size, extra encoding
 * flags and a ready marker. Setters return this so calls can be chained, and clone copies the
 * flags and stored fields into a new instance.
 */
package unnamed;

public final class WriterOptions extends FlagOptions
{
    public int encodingFlags;
    public String indent;
    public int indentSize;
    public String newLine;
    public boolean ready;
    
    /**
     * Both constructors set the same defaults: two-space indent, a single newline, zero encoding
     * flags and not ready.
     */
    public WriterOptions() {
        this.indentSize = 2048;
        this.newLine = "\n";
        this.indent = "  ";
        this.encodingFlags = 0;
        this.ready = false;
    }
    
    /**
     * Passes the flag bits to FlagOptions, which may reject them with OptionsException.
     */
    public WriterOptions(final int n) throws OptionsException {
        super(n);
        this.indentSize = 2048;
        this.newLine = "\n";
        this.indent = "  ";
        this.encodingFlags = 0;
        this.ready = false;
    }
    
    public WriterOptions setIndent(final String indent) {
        this.indent = indent;
        return this;
    }
    
    public WriterOptions setNewLine(final String newLine) {
        this.newLine = newLine;
        return this;
    }
    
    public WriterOptions setIndentSize(final int indentSize) {
        this.indentSize = indentSize;
        return this;
    }
    
    /**
     * Copies the flags and the four settings fields; ready is not copied, so the copy starts not
     * ready. Returns null if the flags are rejected on construction.
     */
    @Override
    public Object clone() {
        try {
            final WriterOptions writerOptions = new WriterOptions(this.getFlags());
            writerOptions.setEncodingFlags(this.encodingFlags);
            writerOptions.setIndent(this.indent);
            writerOptions.setNewLine(this.newLine);
            writerOptions.setIndentSize(this.indentSize);
            return writerOptions;
        }
        catch (OptionsException ex) {
            return null;
        }
    }
    
    @Override
    public int getTypeCode() {
        return 13168;
    }
    
    public int getEncodingFlags() {
        return this.encodingFlags;
    }
    
    /**
     * Reads the two low flag bits as an encoding selector: 2 means UTF-16BE, 3 means UTF-16LE, and
     * 0 or 1 fall through to UTF-8; flags 0x1002 give 2, so UTF-16BE.
     */
    public boolean isUtf16BE() {
        return (this.getFlags() & 0x3) == 0x2;
    }
    
    public boolean isUtf16LE() {
        return (this.getFlags() & 0x3) == 0x3;
    }
    
    public String getEncodingName() {
        if (this.isUtf16BE()) {
            return "UTF-16BE";
        }
        if (this.isUtf16LE()) {
            return "UTF-16LE";
        }
        return "UTF-8";
    }
    
    /**
     * This and the other boolean mode getters each test one flag bit through hasFlag.
     */
    public boolean isStrict() {
        return this.hasFlag(512);
    }
    
    public boolean isCompact() {
        return this.hasFlag(256);
    }
    
    public String getIndent() {
        return this.indent;
    }
    
    public String getNewLine() {
        return this.newLine;
    }
    
    public boolean isOmitDeclaration() {
        return this.hasFlag(16);
    }
    
    public boolean isReady() {
        return this.ready;
    }
    
    public boolean isPretty() {
        return this.hasFlag(4096);
    }
    
    public int getIndentSize() {
        return this.indentSize;
    }
    
    public boolean isEscaped() {
        return this.hasFlag(32);
    }
    
    public boolean isNamespaced() {
        return this.hasFlag(8192);
    }
    
    public boolean isAligned() {
        return this.hasFlag(128);
    }
    
    public WriterOptions setEncodingFlags(final int encodingFlags) {
        this.encodingFlags = encodingFlags;
        return this;
    }
    
    public WriterOptions setUtf16BE(final boolean b) {
        this.setFlag(3, false);
        this.setFlag(2, b);
        return this;
    }
    
    public WriterOptions setUtf16LE(final boolean b) {
        this.setFlag(3, false);
        this.setFlag(3, b);
        return this;
    }
}
