/*
 * Supplies a Route through its single method, getClient.
 */
package unnamed;

public interface ClientSupplier {
    Route getClient();
}
