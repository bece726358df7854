/*
 * Narrows ResultBase to results that carry an EntryDataSet, returned by getResult.
 */
package unnamed;

public interface ResultProvider extends ResultBase
{
    EntryDataSet getResult();
}
