/*
 * A Retrofit call-adapter factory that claims only return types whose raw type is Call2, and
 * adapts them by returning the call unchanged.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Utils;

public final class ResponseCallAdapterFactory extends CallAdapter.Factory {
    public static final CallAdapter.Factory INSTANCE = new ResponseCallAdapterFactory();

    @Override
    public CallAdapter<?> a(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null lets Retrofit try the next registered factory.
        if (getRawType(returnType) != Call2.class) {
            return null;
        }
        // e.g. for Call2<User> the response type is User.
        final Type callResponseType = Utils.getCallResponseType(returnType);
        return new CallAdapter<Object>() {
            @Override
            public Type a() {
                return callResponseType;
            }

            @Override
            public Object b(Call2 call) {
                // No wrapping takes place: the adapted object is the same call.
                return identity(call);
            }

            public <R> Call2<R> identity(Call2<R> call) {
                return call;
            }
        };
    }
}
