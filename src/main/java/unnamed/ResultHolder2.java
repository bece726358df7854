/*
 * Extends ChartDataSet2 over entries of type T and adds an integer status code.
 */
package unnamed;

public interface ResultHolder2<T extends ChartEntry> extends ChartDataSet2<T> {
    int getStatusCode();
}
