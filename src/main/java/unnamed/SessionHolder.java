/*
 * Gives access to a Session through getSession and declares a close operation.
 */
package unnamed;

public interface SessionHolder {
    Session getSession();
    void close();
}
