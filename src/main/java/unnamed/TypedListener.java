/*
 * Interface that fixes ChartDataSet2's type parameter to Item and adds no members.
 */
package unnamed;

public interface TypedListener extends ChartDataSet2<Item> {
}
