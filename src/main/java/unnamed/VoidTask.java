/*
 * TaskBase backed by a CompletionSource<Void>. addListener registers each listener, wrapped
 * together with this task, on ExecutorHolder.serialExecutor. setResult completes the source with
 * null.
 */
package unnamed;

public final class VoidTask extends TaskBase {
    public final CompletionSource<Void> taskSource = new CompletionSource<Void>();


    @Override
    public final TaskBase addListener(CompleteListener listener) {
        this.taskSource.addOnCompleteListener(ExecutorHolder.serialExecutor, new ListenerWrapper(this, listener));
        return this;
    }


    public final void setResult() {
        this.taskSource.setResult(null);
    }
}
