/*
 * Single-method callback that receives a ResultWrapper through onResult.
 */
package unnamed;

public interface ResultCallback4
{
	void onResult(ResultWrapper result);
}
