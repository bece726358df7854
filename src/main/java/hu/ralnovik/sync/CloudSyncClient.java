package hu.ralnovik.sync;

import androidx.annotation.Keep;

import com.fasterxml.jackson.databind.ObjectMapper;

import hu.ralnovik.R;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.sync.daos.BoundaryDAO;
import hu.ralnovik.sync.daos.BoundaryLocationsDAO;
import hu.ralnovik.sync.daos.DAOEvent;
import hu.ralnovik.sync.daos.JobLocationsDAO;
import hu.ralnovik.sync.daos.JobsDAO;
import hu.ralnovik.sync.daos.ReferenceLinePointsDAO;
import hu.ralnovik.sync.daos.ReferenceLinesDAO;
import hu.ralnovik.sync.dtos.BoundaryDTO;
import hu.ralnovik.sync.dtos.BoundaryLocationsDTO;
import hu.ralnovik.sync.dtos.CheckSyncDTO;
import hu.ralnovik.sync.dtos.CheckSyncResponseDTO;
import hu.ralnovik.sync.dtos.JobLocationsDTO;
import hu.ralnovik.sync.dtos.JobsDTO;
import hu.ralnovik.sync.dtos.ReferenceLinePointsDTO;
import hu.ralnovik.sync.dtos.ReferenceLinesDTO;
import hu.ralnovik.sync.dtos.TransactionNameDTO;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;

import retrofit2.Call;
import retrofit2.Retrofit;

public class CloudSyncClient {

    public static final String TAG = CloudSyncClient.class.getSimpleName();
    public static CloudSyncEventListener listener;
    public static String tableName = "";
    public static String transactionName = "";
    public static Retrofit retrofit = null;
    public static CloudSyncClient instance;
    public static Long lastSyncTime;
    public static Long currentTime;
    public static boolean successful = false;
    public static CloudSyncAPIInterface cloudSyncAPIInterface = null;

    public final OkHttpClient okHttpClient;

    public CloudSyncClient() {
        OkHttpClient.Builder builder =
                new OkHttpClient.Builder();

        // timeouts: 10 s, 10 s and 30 min
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(30 * 60, TimeUnit.SECONDS);
        okHttpClient = builder.build();


        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(UserSettingsSingleton.getInstance().getCloudSyncServerUrl())
                    .addConverterFactory(JacksonConverterFactory.create())
                    .client(okHttpClient)
                    .build();

            cloudSyncAPIInterface = retrofit.create(CloudSyncAPIInterface.class);
        }
    }

    /**
     * Check which Jobs, JobLocations, Boundaries or BoundaryLocations
     * are missing from the tablet.
     *
     * @param token   The access token.
     * @param request The CheckSyncDTO.
     * @return The CheckSyncResponseDTO.
     */
    private CheckSyncResponseDTO checkSync(String token, CheckSyncDTO request) throws CloudSyncException {
        Call<CheckSyncResponseDTO> call = cloudSyncAPIInterface.checkSync(token, request);
        try {
            Response<CheckSyncResponseDTO> response = call.execute();
            if (!response.isSuccessful()) {
                throw new CloudSyncException(response.errorBody().string());
            }
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
            throw new CloudSyncException(true, e.getMessage());
        }
    }

    /**
     * Downloads the given chunk of data from the server depending on the
     * given TABLE_NAME.
     *
     * @param classType The type of the DTO.
     * @param token     The access token.
     * @param date      The timestamp (milliseconds from epoch) since which rows are downloaded.
     * @param TABLE_NAME    The TABLE_NAME whose data will be downloaded.
     * @param limit     The number of rows to be downloaded.
     * @param offset    The offset from which data will be downloaded.
     * @param <T>       The type of the DTO - the data will be turned into a
     *                  DTO.
     * @return The parsed DTO.
     * @throws CloudSyncException On any type of exception, including IOException
     *                            and other HTTP exceptions
     */
    private <T> T downloadChunk(Class<T> classType, String token, long date, String TABLE_NAME,
                                long limit, long offset) throws CloudSyncException {

        Call<ResponseBody> call = cloudSyncAPIInterface.downloadChunk(token, date, TABLE_NAME, limit, offset);

        try {
            Response<ResponseBody> response = call.execute();
            if (!response.isSuccessful()) {
                throw new CloudSyncException(response.errorBody().string());
            }

            return new ObjectMapper().readValue(response.body().string(), classType);
        } catch (IOException e) {
            throw new CloudSyncException(true, e.getMessage());
        }
    }

    /**
     * Creates a DTO for the check-sync API call.
     *
     * @return The CheckSyncDTO object
     */
    private CheckSyncDTO getCheckSyncDTO() {

        CheckSyncDTO checkSyncDTO = new CheckSyncDTO();
        JobsDAO jobsDAO = new JobsDAO(BaseApplication.getAppContext());
        ReferenceLinesDAO referenceLinesDAO = new ReferenceLinesDAO(BaseApplication.getAppContext());
        BoundaryDAO boundaryDAO = new BoundaryDAO(BaseApplication.getAppContext());

        checkSyncDTO.jobs = jobsDAO.getCheckSyncJobDTOs();
        checkSyncDTO.boundaries = boundaryDAO.getCheckSyncBoundaryDTOs();
        checkSyncDTO.referenceLine = referenceLinesDAO.getCheckSyncReferenceLineDTOs();

        return checkSyncDTO;
    }

    /**
     * Creates a singleton instance.
     *
     * @return The CloudSyncClient singleton instance
     */
    public static CloudSyncClient getInstance() {
        if (instance == null) {
            instance = new CloudSyncClient();
        }
        return instance;
    }

    /**
     * Gets the row number since a given time in a given TABLE_NAME.
     *
     * @param token     The access token.
     * @param date      The timestamp (milliseconds from epoch) since which
     *                  rows are counted.
     * @param TABLE_NAME    The TABLE_NAME name whose rows will be counted.
     * @return The row count.
     * @throws CloudSyncException On any type of exception, including IOException
     *                            and other HTTP exceptions
     */
    private long getRowNumberSince(String token, long date, String TABLE_NAME) throws CloudSyncException {

        String message = TABLE_NAME + " GET ROW NUMBER SINCE " + date;

        Call<Long> call = cloudSyncAPIInterface.getRowNumberSince(token, date, TABLE_NAME);

        try {
            Response<Long> response = call.execute();
            if (!response.isSuccessful()) {
                throw new CloudSyncException(response.errorBody().string());
            }
            String.valueOf(response.body());
            return response.body();
        } catch (IOException e) {
            throw new CloudSyncException(true, e.getMessage());
        }
    }

    /**
     * Pull an union set of Jobs and JobLocations, Boundaries and
     * BoundaryLocations, ReferenceLines and ReferenceLinePoints, and their
     * row count since the previous sync.
     * Each data will be downloaded into the tablet's local DB.
     *
     * @param token The access token.
     * @throws CloudSyncException On any type of exception
     */
    private void pull(String token) throws CloudSyncException {

        FileLog.i(TAG, "START PULL");




        JobsDAO jobsDAO = new JobsDAO(BaseApplication.getAppContext());

        long count = getRowNumberSince(token, lastSyncTime, "Jobs");
        long limit = 1000;

        for (long offset = 0; offset < count; offset += limit) {
            JobsDTO[] chunkDTO =
                    downloadChunk(JobsDTO[].class, token, lastSyncTime, "Jobs", limit, offset);
            jobsDAO.putJobs(chunkDTO, currentTime);

            String progressString = String.valueOf(((double) offset / count) * 100);
            updateListener("Download Jobs" + String.valueOf((int) ((offset / (float) count) * 100)) + "%");

        }
        FileLog.i(TAG, "Pull - Jobs pulled - count of rows: " + count);

        JobLocationsDAO jobLocationsDAO = new JobLocationsDAO(BaseApplication.getAppContext());
        count = getRowNumberSince(token, lastSyncTime, "JobLocations");
        limit = 1000;

        for (long offset = 0; offset < count; offset += limit) {
            JobLocationsDTO[] chunkDTO =
                    downloadChunk(JobLocationsDTO[].class, token, lastSyncTime, "JobLocations", limit, offset);
            jobLocationsDAO.putJobLocations(chunkDTO, currentTime);
            String progressString =
                    String.valueOf(((double) offset / count) * 100);
            updateListener("Download JobLocations" + String.valueOf((int) ((offset / (float) count) * 100)) + "%");

        }
        FileLog.i(TAG, "Pull - JobLocations pulled - count of rows: " + count);

        BoundaryDAO boundaryDAO = new BoundaryDAO(BaseApplication.getAppContext());
        count = getRowNumberSince(token, lastSyncTime, "Boundary");
        limit = 1000;

        for (long offset = 0; offset < count; offset += limit) {
            BoundaryDTO[] chunkDTO =
                    downloadChunk(BoundaryDTO[].class, token, lastSyncTime, "Boundary", limit, offset);

            boundaryDAO.putBoundaries(chunkDTO, currentTime);

            String progressString =
                    String.valueOf(((double) offset / count) * 100);
            updateListener("Download Boundaries" + String.valueOf((int) ((offset / (float) count) * 100)) + "%");

        }
        FileLog.i(TAG, "Pull - Boundaries pulled - count of rows: " + count);


        BoundaryLocationsDAO boundaryLocationsDAO = new BoundaryLocationsDAO(BaseApplication.getAppContext());
        count = getRowNumberSince(token, lastSyncTime, "BoundaryLocations");
        limit = 1000;

        for (long offset = 0; offset < count; offset += limit) {
            BoundaryLocationsDTO[] chunkDTO =
                    downloadChunk(BoundaryLocationsDTO[].class, token, lastSyncTime, "BoundaryLocations", limit, offset);
            boundaryLocationsDAO.putBoundaryLocations(chunkDTO, currentTime);

            String progressString =
                    String.valueOf(((double) offset / count) * 100);
            updateListener("Download BoundaryLocations" + String.valueOf((int) ((offset / (float) count) * 100)) + "%");

        }
        FileLog.i(TAG, "Pull - BoundaryLocations pulled - count of rows: " + count);


        ReferenceLinesDAO referenceLinesDAO = new ReferenceLinesDAO(BaseApplication.getAppContext());
        count = getRowNumberSince(token, lastSyncTime, "ReferenceLines");
        limit = 1000;

        for (long offset = 0; offset < count; offset += limit) {
            ReferenceLinesDTO[] chunkDTO =
                    downloadChunk(ReferenceLinesDTO[].class, token, lastSyncTime, "ReferenceLines", limit, offset);
            referenceLinesDAO.putReferenceLines(chunkDTO, currentTime);

            String progressString =
                    String.valueOf(((double) offset / count) * 100);
            updateListener("Download ReferenceLines" + String.valueOf((int) ((offset / (float) count) * 100)) + "%");

        }
        FileLog.i(TAG, "Pull - ReferenceLines pulled - count of rows: " + count);


        ReferenceLinePointsDAO referenceLinePointsDAO = new ReferenceLinePointsDAO(BaseApplication.getAppContext());
        count = getRowNumberSince(token, lastSyncTime, "ReferenceLinePoints");
        limit = 1000;

        for (long offset = 0; offset < count; offset += limit) {
            ReferenceLinePointsDTO[] chunkDTO =
                    downloadChunk(ReferenceLinePointsDTO[].class, token, lastSyncTime, "ReferenceLinePoints", limit, offset);
            referenceLinePointsDAO.putReferenceLinePoints(chunkDTO, currentTime);

            String progressString =
                    String.valueOf(((double) offset / count) * 100);
            updateListener("Download ReferenceLinePoints" + String.valueOf((int) ((offset / (float) count) * 100)) + "%");

        }
        FileLog.i(TAG, "Pull - ReferenceLinePoints pulled - count of rows: " + count);


        FileLog.i(TAG, "END PULL");
    }

    /**
     * Pushes all Jobs, JobLocations, Boundaries, BoundaryLocations,
     * ReferenceLines and ReferenceLinePoints from the tablet's local DB
     * to the server.
     *
     * @param token The access token.
     * @throws CloudSyncException On any type of exception
     */
    @Keep
    private void push(String token) throws CloudSyncException {

        final DAOEvent onDAOEvent = new DAOEvent() {
            @Override
            public void onEvent(List<?> list, double d) throws CloudSyncException {
                String progressMessage = "CURRENT " + String.valueOf(d * 100);
                updateListener("Upload " + tableName + " Processed: " + String.valueOf((int) (d * 100)) + "%");
                upload(token, transactionName, tableName, list);
            }
        };

        FileLog.d(TAG, "START PUSH");

        // Jobs and JobLocations are pushed in one transaction
        transactionName = "Jobs";
        JobsDAO jobsDAO = new JobsDAO(BaseApplication.getAppContext());
        JobLocationsDAO jobLocationsDAO = new JobLocationsDAO(BaseApplication.getAppContext());

        long jobsCount = jobsDAO.getCount(lastSyncTime, currentTime);
        long jobLocationsCount = jobLocationsDAO.getCount(lastSyncTime, currentTime);
        String jobsCountMessage = "LOCAL JOBS COUNT SINCE: " + lastSyncTime + " " + jobsCount;
        String jobLocationsCountMessage = "LOCAL JOBLOCATIONS COUNT SINCE: " + lastSyncTime + " " + jobLocationsCount;

        if ((jobsCount > 0) || (jobLocationsCount > 0)) {
            uploadStart(token, transactionName);

            tableName = "Jobs";
            jobsDAO.getAllJobsSince(lastSyncTime, currentTime, 1000, onDAOEvent);

            tableName = "JobLocations";
            jobLocationsDAO.getAllJobLocationsSince(lastSyncTime, currentTime, 1000, onDAOEvent);

            uploadEnd(token, transactionName);
            FileLog.i(TAG, "Push - Jobs and JobLocations pushed. Row count:" + jobsCount + ", " + jobLocationsCount);
        } else {
            FileLog.i(TAG, "Push - There are no Jobs to push.");
        }

        transactionName = "Boundaries";
        BoundaryDAO boundaryDAO = new BoundaryDAO(BaseApplication.getAppContext());
        BoundaryLocationsDAO boundaryLocationsDAO = new BoundaryLocationsDAO(BaseApplication.getAppContext());

        long boundaryCount = boundaryDAO.getCount(lastSyncTime, currentTime);
        long boundaryLocationsCount = boundaryLocationsDAO.getCount(lastSyncTime, currentTime);
        String boundaryCountMessage = "LOCAL BOUNDARIES COUNT SINCE: " + lastSyncTime + " " + boundaryCount;
        String boundaryLocationsCountMessage = "LOCAL BOUNDARYLOCATIONS COUNT SINCE: " + lastSyncTime + " " + boundaryLocationsCount;


        if ((boundaryCount > 0) || (boundaryLocationsCount > 0)) {
            uploadStart(token, transactionName);

            tableName = "Boundary";
            boundaryDAO.getAllBoundarySince(lastSyncTime, currentTime, 1000, onDAOEvent);

            tableName = "BoundaryLocations";
            boundaryLocationsDAO.getAllBoundaryLocationsSince(lastSyncTime, currentTime, 1000, onDAOEvent);

            uploadEnd(token, transactionName);
            FileLog.i(TAG, "Push - Boundaries and BoundaryLocations pushed. Row count:" + boundaryCount + ", " + boundaryLocationsCount);
        } else {
            FileLog.i(TAG, "Push - There are no Boundaries to push.");
        }


        transactionName = "ReferenceLines";
        ReferenceLinesDAO referenceLinesDAO = new ReferenceLinesDAO(BaseApplication.getAppContext());
        ReferenceLinePointsDAO referenceLinePointsDAO = new ReferenceLinePointsDAO(BaseApplication.getAppContext());

        long referenceLineCount = referenceLinesDAO.getCount(lastSyncTime, currentTime);
        long referenceLinePointsCount = referenceLinePointsDAO.getCount(lastSyncTime, currentTime);

        String referenceLineCountMessage = "LOCAL REFERENCELINES COUNT SINCE: " + lastSyncTime + " " + referenceLineCount;
        String referenceLinePointsCountMessage = "LOCAL REFERENCELINESLOCATIONS COUNT SINCE: " + lastSyncTime + " " + referenceLinePointsCount;


        if ((referenceLineCount > 0) || (referenceLinePointsCount > 0)) {
            uploadStart(token, transactionName);

            tableName = "ReferenceLines";
            referenceLinesDAO.getAllReferenceLineSince(lastSyncTime, currentTime, 1000, onDAOEvent);

            tableName = "ReferenceLinePoints";
            referenceLinePointsDAO.getAllReferenceLinePointsSince(lastSyncTime, currentTime, 1000, onDAOEvent);

            uploadEnd(token, transactionName);
            FileLog.i(TAG, "Push - Boundaries and BoundaryLocations pushed. Row count:" + referenceLineCount + ", " + referenceLinePointsCount);
        } else {
            FileLog.i(TAG, "Push - There are no Boundaries to push.");
        }




        FileLog.d(TAG, "PUSH END");
    }

    private void updateListener(String message) {
        if (listener != null)
            listener.onProgress(message);
    }

    /**
     * Uploads the given (the current chunk of) data from the tablet to
     * the server depending on the given TABLE_NAME (and transaction name).
     *
     * @param token           The access token.
     * @param transactionName The name of the transaction - it can only
     *                        have one of the following values:
     *                        Boundaries, Jobs, ReferenceLines.
     * @param TABLE_NAME          The TABLE_NAME name whose data will be uploaded to the
     *                        server.
     * @param data            The list of DTOs.
     * @return The response body of the server.
     * @throws CloudSyncException On any type of exception, including IOException
     *                            and other HTTP exceptions
     */
    private String upload(String token, String transactionName, String TABLE_NAME, Object data) throws CloudSyncException {

        Call<ResponseBody> call = cloudSyncAPIInterface.upload(token, transactionName, TABLE_NAME, data);

        try {
            Response<ResponseBody> response = call.execute();
            if (!response.isSuccessful()) {
                throw new CloudSyncException(response.errorBody().string());
            }
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            throw new CloudSyncException(true, e.getMessage());
        }
    }

    /**
     * Ends the upload transaction after finishing pushing.
     */
    @SuppressWarnings("all")
    private String uploadEnd(String token, String transactionName) throws CloudSyncException {
        updateListener("Upload finished");

        Call<ResponseBody> call = cloudSyncAPIInterface.uploadEnd(token, new TransactionNameDTO(transactionName));

        try {
            Response<ResponseBody> response = call.execute();

            if (!response.isSuccessful()) {
                throw new CloudSyncException(response.errorBody().string());
            }
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            throw new CloudSyncException(true, e.getMessage());
        }
    }

    /**
     * Starts an upload transaction.
     *
     * @param token The access token.
     * @throws CloudSyncException On any type of exception
     */
    private String uploadStart(String token, String transactionName) throws CloudSyncException {

        updateListener("Upload " + transactionName);

        Call<ResponseBody> call = cloudSyncAPIInterface.uploadStart(token, new TransactionNameDTO(transactionName));
        try {
            Response<ResponseBody> response = call.execute();

            if (!response.isSuccessful()) {
                throw new CloudSyncException(response.errorBody().string());
            }
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            throw new CloudSyncException(true, e.getMessage());
        }
    }

    /**
     * Verifies whether the Jobs, JobLocations, Boundaries and
     * BoundaryLocations have been pushed to the server successfully.
     * This is done by sync check. The locations and points of the entries
     * reported by the server are pushed again.
     *
     * @param token The access token.
     * @throws CloudSyncException On any type of exception
     */
    private void verify(String token) throws CloudSyncException {
        FileLog.i(TAG, "START VERIFY");
        final DAOEvent onDAOEvent = new DAOEvent() {
            @Override
            public void onEvent(List<?> list, double d) throws CloudSyncException {
                String progressMessage = "CURRENT " + String.valueOf(d * 100);
                updateListener("Upload " + tableName + " Processed: " + String.valueOf((int) (d * 100)) + "%");
                upload(token, transactionName, tableName, list);
            }
        };

        CheckSyncDTO request = getCheckSyncDTO();
        FileLog.d(TAG, "  CheckSync request: " + request.toString());

        CheckSyncResponseDTO response = checkSync(token, request);
        FileLog.d(TAG, "  CheckSync response: " + response.toString());

        int limit = 1000;

        if (response.jobs.size() > 0) {
            transactionName = "Jobs";

            JobLocationsDAO jobLocationsDAO = new JobLocationsDAO(BaseApplication.getAppContext());

            uploadStart(token, transactionName);

            tableName = "JobLocations";
            jobLocationsDAO.getRequestedJobLocationsByJobIDs(response.jobs, limit, onDAOEvent);

            uploadEnd(token, transactionName);
            FileLog.i(TAG, "Verify - JobLocations pushed.");
        }

        if (response.boundaries.size() > 0) {
            transactionName = "Boundaries";
            BoundaryLocationsDAO boundaryLocationsDAO = new BoundaryLocationsDAO(BaseApplication.getAppContext());
            uploadStart(token, transactionName);

            tableName = "BoundaryLocations";
            boundaryLocationsDAO.getRequestedBoundaryLocationsByBoundaryIDs(response.boundaries, limit, onDAOEvent);

            uploadEnd(token, transactionName);
            FileLog.i(TAG, "Verify - BoundaryLocations pushed. ");
        }

        if (response.referenceLines.size() > 0) {
            transactionName = "ReferenceLines";

            ReferenceLinePointsDAO referenceLinePointsDAO = new ReferenceLinePointsDAO(BaseApplication.getAppContext());
            uploadStart(token, transactionName);

            tableName = "ReferenceLinePoints";
            referenceLinePointsDAO.getRequestedReferenceLinePointsByLineIDs(response.referenceLines, limit, onDAOEvent);

            uploadEnd(token, transactionName);
            FileLog.i(TAG, "Verify - BoundaryLocations pushed. ");
        }

        FileLog.i(TAG, "VERIFY END");
    }

    /**
     * Returns the synchronization timestamp.
     *
     * @return The timestamp.
     */
    public String getSyncTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String dateText = sdf.format(new Date(CloudSyncHelper.getLocalDBTime()));

        if (!successful)
            return BaseApplication.getAppContext().getString(R.string.last_successful_sync_failed);

        return dateText;
    }

    public String login(String username, String password) throws CloudSyncException {

        Call<ResponseBody> authCall = cloudSyncAPIInterface.authenticate(username, password);

        try {
            Response<ResponseBody> response = authCall.execute();

            if (!response.isSuccessful()) {
                throw new CloudSyncException(response.errorBody().string());
            }
            FileLog.i(TAG, "Login successful.");

            return new JSONObject(response.body().string()).getString("token");
        } catch (IOException | JSONException e) {
            throw new CloudSyncException(true, e.getMessage());
        }
    }

    public String ping() throws CloudSyncException {
        Call<ResponseBody> call = cloudSyncAPIInterface.ping();
        try {
            Response<ResponseBody> response = call.execute();
            if (!response.isSuccessful()) {
                throw new CloudSyncException(response.errorBody().string());
            }
            return response.body().string();
        } catch (IOException e) {
            throw new CloudSyncException(true, e.getMessage());
        }
    }

    public void setListener(CloudSyncEventListener l) {
        listener = l;
    }

    /**
     * Starts the synchronization process:
     * <p>
     * 0. On successful synchronization, only the last timestamp
     * will be updated.
     * <p>
     * 1. Downloading and updating / adding all entries
     * that have been updated / created on the server side
     * <p>
     * 2. Uploading all locally created / modified entries to the server
     * <p>
     * 3. A check-sync call with the lists of Jobs, Boundaries and
     * ReferenceLines, then uploading the locations and points of the
     * entries the server reports
     *
     * @param token The access token.
     * @throws CloudSyncException On any type of exception
     */
    @Keep
    public void sync(String token) throws CloudSyncException {

        try {
            FileLog.i(TAG, "Cloud sync started.");
            successful = false;

            lastSyncTime = CloudSyncHelper.getLocalDBTime();
            currentTime = (new Date()).getTime();

            // 0
            // The timestamp will be updated if everything else
            // has been executed successfully.
            // The pushed data will be distinguished by timestamp as well -
            // only the updated values will be uploaded during the next
            // synchronization.

            // 1
            pull(token);
            // 2
            push(token);
            // 3
            verify(token);

            successful = true;
            // 0
            CloudSyncHelper.updateLocalDBTime(currentTime);
            FileLog.i(TAG, "Cloud sync ended.");
            FileLog.d(TAG, "UPDATED LOCAL DB TIME: " + currentTime);

            cloudSyncAPIInterface.releaseConnection(token).execute();
        } catch (Exception e) {
            if (e instanceof CloudSyncException) {
                try {
                    cloudSyncAPIInterface.releaseConnection(token).execute();
                } catch (IOException releaseException) {
                    releaseException.printStackTrace();
                }
                throw (CloudSyncException) e;
            }
            throw new CloudSyncException(true, e.getMessage());
        }
    }

    public interface CloudSyncEventListener {
        void onProgress(String message);
    }
}
