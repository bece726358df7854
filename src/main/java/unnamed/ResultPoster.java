package unnamed;

/**
 * Calls the source CallableRunnable's callback with the stored result, on whichever thread runs
 * this object.
 */
public class ResultPoster implements Runnable {


	public final CallableRunnable source;


	public final Object result;

    @Override
    public void run() {
		source.callback.onResult(result);
    }

	public ResultPoster(CallableRunnable source, Object result) {
		this.source = source;
		this.result = result;
	}


	
	
}
