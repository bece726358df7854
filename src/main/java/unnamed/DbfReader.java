package unnamed;

import hu.ralnovik.shputils.Dbase.util.DbfMetadataUtils;
import hu.ralnovik.shputils.Dbase.util.IOUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class DbfReader implements Closeable {
    public InputStream stream;

    public HeaderReader headerReader;
    public byte[] recordBuffer;
    public int recordNumber = 0;
    public DbfHeader header;

    public DbfReader(InputStream in) throws IOException {
        // Buffered because readMetadata marks and later resets the stream, which the raw input may
        // not support.
        this.stream = new BufferedInputStream(in, 8192);
        readMetadata();

    }

    /**
     * Method to structure the raw data into a structured DbfRecord.
     */
    public final DbfRecord buildRecord() {
        // Record numbers start at 1, since the counter is incremented before use.
        return new DbfRecord(this.recordBuffer, this.header, this.headerReader,
                ++this.recordNumber);
    }

    /**
     * Rewinds the stream to the start of the record data.
     */
    public void rewindToData() throws IOException {
        // Depends on the mark from readMetadata; reset can fail after more than 1 MiB has been
        // read past it.
        resetAndSkip(this.stream, this.header.getHeaderLength());
    }

    /**
     * Get the header data (including field information and metadata).
     *
     * @return The header.
     */
    public DbfHeader getHeader() {
        return this.header;
    }

    @Override
    public void close() throws IOException {
        // A second close does nothing more, since each resource is nulled after closing.
        if (this.headerReader != null) {
            this.headerReader.close();
            this.headerReader = null;
        }
        if (this.stream != null) {
            this.stream.close();
            this.stream = null;
        }
        this.header = null;
        this.recordNumber = 0;
    }

    /**
     * Get the next record.
     *
     * @return A structured DbfRecord or null if no complete record is left
     * @throws IOException if error happens during read.
     */
    public DbfRecord readRecord() throws IOException {
        // Cleared first so no bytes of the previous record remain in the buffer.
        Arrays.fill(this.recordBuffer, (byte) 0);
        int bytesRead = IOUtils.readFully(this.stream, this.recordBuffer);
        // A partial trailing record is dropped and reported as end of data.
        if (bytesRead < header.getRecordLength()) {
            return null;
        }
        return buildRecord();
    }

    public final void readFileHeader() throws IOException {
        // Start by reading the basic header
        byte[] basicHeader = new byte[16];

        // The first 32 bytes are read as two 16-byte blocks; only the first is parsed, the second
        // is consumed so the stream sits at the field descriptors.
        int readCnt = IOUtils.readFully(this.stream, basicHeader);

        if (readCnt != 16) {
            throw new IOException("The file is corrupted or is not a dbf file");
        }

        DbfMetadataUtils.fillHeaderFields(this.header, basicHeader);

        readCnt = IOUtils.readFully(this.stream, basicHeader);

        if (readCnt != 16) {
            throw new IOException("The file is corrupted or is not a dbf file");
        }

    }

    public final void readMetadata() throws IOException {
        // Marks offset 0 so rewindToData can reset and skip the header length; 1 MiB is how far
        // reads may go before the mark can be lost.
        this.stream.mark(1024 * 1024);

        // Read the file header (offset=0)
        this.header = new DbfHeader();
        readFileHeader();

        // Read the fields in the file header
        DbfMetadataUtils.readFields(this.header, this.stream);



        // Allocate the buffer for reading records
        this.recordBuffer = new byte[this.header.getRecordLength()];

        // Move to the first record
        rewindToData();

    }

    public final void resetAndSkip(InputStream inputStream, int offset)
            throws IOException {
        inputStream.reset();
        inputStream.skip(offset);

    }
}
