/*
 * Adds no members; it only restricts ApiCallArg's type argument to Result subtypes.
 */
package unnamed;

public abstract class ResultBase<R extends Result> extends ApiCallArg<R> {
}
