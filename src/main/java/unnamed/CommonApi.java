/*
 * Static wiring that binds the "Common.API" descriptor to its client key and CommonClientBuilder,
 * takes no options, and adds one shared GoogleApiCaller.
 */
package unnamed;

public final class CommonApi {

    public static final Api.ClientKey<CommonClient> clientKey = new Api.ClientKey<>();

    public static final Api.ClientBuilder<CommonClient, Api.ApiOptions.NoOptions> clientBuilder = new CommonClientBuilder();

    public static final Api<Api.ApiOptions.NoOptions> commonApi = new Api<>("Common.API", clientBuilder, clientKey);
    public static final GoogleApiCaller commonApiImpl = new GoogleApiCaller();



}
