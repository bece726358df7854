/*
 * Declares the Retrofit endpoints of the sync server as Calls that the caller runs; all but
 * authenticate and ping send the access token in the x-access-token header. Uploads run in order:
 * upload-start opens a named transaction, upload sends one table's chunk under it, and upload-end
 * closes it. Downloads ask get-row-number-since for a row count, then page through download-chunk
 * by limit and offset.
 */
package hu.ralnovik.sync;

import hu.ralnovik.sync.dtos.CheckSyncDTO;
import hu.ralnovik.sync.dtos.CheckSyncResponseDTO;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CloudSyncAPIInterface {

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("check-sync")
    Call<CheckSyncResponseDTO> checkSync(@Header("x-access-token") String token,
                                         @Body CheckSyncDTO checkSyncDTO);

    @POST("release-connection")
    Call<ResponseBody> releaseConnection(@Header("x-access-token") String token);

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("upload-start")
    Call<ResponseBody> uploadStart(@Header("x-access-token") String token,
                                   @Body Object transactionNameDTO);

    /**
     * transactionName must match the one passed to upload-start, and the body holds the rows for
     * tableName.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("upload")
    Call<ResponseBody> upload(@Header("x-access-token") String token,
                              @Query("transactionName") String transactionName,
                              @Query("tableName") String tableName,
                              @Body Object transactionNameDTO);

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("upload-end")
    Call<ResponseBody> uploadEnd(@Header("x-access-token") String token,
                                 @Body Object transactionNameDTO);

    /**
     * date is a millisecond epoch timestamp, and the returned count sets how many chunks are
     * requested.
     */
    @GET("get-row-number-since")
    Call<Long> getRowNumberSince(@Header("x-access-token") String token,
                                              @Query("date") Long date,
                                              @Query("tableName") String TABLE_NAME);

    /**
     * For example, a count of 2500 with limit 1000 requests offsets 0, 1000 and 2000.
     */
    @GET("download-chunk")
    Call<ResponseBody> downloadChunk(@Header("x-access-token") String token,
                                              @Query("timestamp") Long timestamp,
                                              @Query("tableName") String TABLE_NAME,
                                              @Query("limit") Long limit,
                                              @Query("offset") Long offset);

    /**
     * Sent form-encoded; the JSON reply holds the token that the other calls send.
     */
    @FormUrlEncoded
    @POST("authenticate")
    Call<ResponseBody> authenticate(@Field("email_addr") String email,
                                    @Field("activation_code") String password);
    @GET("ping")
    Call<ResponseBody> ping();
}
