package unnamed;

/**
 * A container class to hold the callbacks used to perform (un)registration.
 */
public final class RegistrationHolder {

    /**
     * Set by the caller; all three fields start null.
     */
    public ApiTask<Api.AnyClient, ?> registrar;
    public TaskOperation<Api.AnyClient, ?> unregistrar;
    public Runnable task;

}
