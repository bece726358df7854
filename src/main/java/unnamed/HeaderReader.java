package unnamed;

import java.io.Closeable;

/**
 * Reader of a .dbf file's memo file, handed to each DbfRecord and closed with the DbfReader.
 */
public interface HeaderReader extends Closeable {
}
