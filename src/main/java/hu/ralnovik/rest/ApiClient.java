/*
 * Lazily builds one Retrofit instance with a fixed base URL and a Jackson JSON converter. The
 * first getClient() call creates it, and later calls reuse the stored static instance.
 */
package hu.ralnovik.rest;

import retrofit2.converter.jackson.JacksonConverterFactory;

import retrofit2.Retrofit;

public class ApiClient {

    public static Retrofit getClient() {
        if (client == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl("https://cloud.example:3000/");
            builder.addConverterFactory(JacksonConverterFactory.create());
            client = builder.build();
        }
        return client;
    }

    public static Retrofit client;
}
