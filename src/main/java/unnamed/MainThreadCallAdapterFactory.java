/*
 * Retrofit call-adapter factory that wraps Call2 calls in a CallbackCall holding the executor
 * passed in. get returns null for any other raw return type, so Retrofit moves on to its next
 * factory; for Call2 it reports the response type taken from the type argument. CallbackCall
 * forwards execute to the wrapped call, and clone clones the wrapped call while keeping the same
 * executor.
 */
package unnamed;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Utils;

public final class MainThreadCallAdapterFactory extends CallAdapter.Factory
{
    public final Executor callbackExecutor;

    public MainThreadCallAdapterFactory(Executor executor)
    {
        callbackExecutor = executor;
    }

    @Override
    public CallAdapter<Call2<?>> get(Type type, Annotation[] annotations, Retrofit retrofit)
    {
        if (CallAdapter.Factory.getRawType(type) != Call2.class)
        {
            return null;
        }
        // For a return type of Call2<User> this yields User, which Retrofit uses to pick a body
        // converter.
        final Type responseType = Utils.getCallResponseType(type);
        return new CallAdapter<Call2<?>>()
        {
            @Override
            public Type responseType()
            {
                return responseType;
            }

            @Override
            public <R> Call2<R> adapt(Call2<R> call)
            {
                return new CallbackCall<>(callbackExecutor, call);
            }
        };
    }

    public static final class CallbackCall<T> implements Call2<T>
    {
        public final Executor callbackExecutor;
        public final Call2<T> delegate;

        public CallbackCall(Executor callbackExecutor, Call2<T> delegate)
        {
            this.callbackExecutor = callbackExecutor;
            this.delegate = delegate;
        }

        @Override
        public Response<T> execute() throws IOException
        {
            return delegate.execute();
        }

        @Override
        public Call2<T> clone()
        {
            return new CallbackCall<>(callbackExecutor, delegate.clone());
        }
    }
}
