/*
 * Declares no members; it only ties a subclass to one Result type.
 */
package unnamed;

public abstract class ResultHolder<R extends Result> {

}
