/*
 * Base for callbacks that receive a single result of type R through deliver.
 */
package unnamed;

public abstract class ResultCallback<R extends Result> {

    public abstract void deliver(R res);

}
