/*
 * Wraps an environment-aware HTTP client for the attendance web service and exposes typed calls
 * for sign-in, token renewal, sign-out, user info, photo, log-file and geolocation uploads.
 * Construction builds the client and gives its JSON formatters the shared object mapper. It also
 * installs an authenticator that copies the session token from the application state machine onto
 * each request, and a global listener that logs every request's lifecycle and signs out on a 401.
 * Finally it appends "/api" to the base URL. Each prepare method builds a request builder against
 * a path resolved by buildFullUrl, and the matching public method runs it through execute or
 * executeForDeserializedResult. Those two log URI and I/O errors instead of throwing them.
 * Geolocations are uploaded in batches whose per-item results are merged into one
 * successful/failed set.
 */
package com.lorvadex.attendance.bus.web_services;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorvadex.attendance.bus.common.logging.LogTypes;
import com.lorvadex.attendance.bus.common.logging.LogUtility;
import com.lorvadex.attendance.bus.common.serialization.JsonUtility;
import com.lorvadex.attendance.bus.models.authentication.AuthToken;
import com.lorvadex.attendance.bus.models.entities.EntityIdentity;
import com.lorvadex.attendance.bus.models.geolocations.Geolocation;
import com.lorvadex.attendance.bus.models.users.SystemUser;
import com.lorvadex.attendance.bus.state_machines.ApplicationStateMachine;
import com.lorvadex.attendance.bus.web_services.models.authentication.AuthTokenRenewalRequestModel;
import com.lorvadex.attendance.bus.web_services.models.authentication.AuthTokenRequestModelBase;
import com.lorvadex.attendance.bus.web_services.models.authentication.SignOutRequestModel;
import com.lorvadex.attendance.bus.web_services.models.batches.BatchIterator;
import com.lorvadex.attendance.bus.web_services.models.batches.BatchList;
import com.lorvadex.attendance.bus.web_services.models.batches.BatchUploadEntityIterator;
import com.lorvadex.attendance.bus.web_services.models.batches.BatchUploadItem;
import com.lorvadex.attendance.bus.web_services.models.batches.BatchUploadResponseItem;
import com.lorvadex.attendance.bus.web_services.models.batches.BatchUploadResponseList;
import com.lorvadex.attendance.bus.web_services.models.batches.BatchUploadResponseSet;
import com.lorvadex.attendance.bus.web_services.models.photos.PhotoUploadResponseModel;
import com.lorvadex.utilities.Exceptions;
import com.lorvadex.utilities.Objects;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.TypeToken;
import com.lorvadex.utilities.media.MediaTypes;
import com.lorvadex.utilities.net.UriBuilder;
import com.lorvadex.utilities.net.http.EnvironmentedHttpClient;
import com.lorvadex.utilities.net.http.FormattedHttpResponse;
import com.lorvadex.utilities.net.http.HttpRequest;
import com.lorvadex.utilities.net.http.HttpRequestBuilder;
import com.lorvadex.utilities.net.http.HttpStatusCodes;
import com.lorvadex.utilities.net.http.IHttpRequestAuthenticator;
import com.lorvadex.utilities.net.http.IHttpRequestRetryHandler;
import com.lorvadex.utilities.net.http.content.FileContent;
import com.lorvadex.utilities.net.http.content.MultipartContent;
import com.lorvadex.utilities.net.http.formatting.JsonMediaTypeFormatter;
import com.lorvadex.utilities.net.http.formatting.MediaTypeFormatter;
import com.lorvadex.utilities.net.http.tasks.HttpRequestProgress;
import com.lorvadex.utilities.net.http.tasks.HttpRequestStatus;
import com.lorvadex.utilities.tasks.BasicTaskListener;
import com.lorvadex.utilities.tasks.Task;
import com.lorvadex.utilities.tasks.TaskCompletedEventArgs;
import com.lorvadex.utilities.tasks.TaskFailedEventArgs;
import com.lorvadex.utilities.tasks.TaskStatusChangedEventArgs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Holds one EnvironmentedHttpClient and one ObjectMapper for its lifetime; subclasses can override
 * initializeHttpClient or appendPathSegmentToBaseUrl and change _tag to alter how the client is
 * built and logged.
 */
public class AttendanceHttpClient {
    /**
     * Fallback base URL used by the two-argument constructor when the "attendance.baseUrl" system
     * property is not set.
     */
    private static final String BASE_URL = "https://api-host.example";
    /**
     * Appended as a path segment once the client exists, so every relative path passed to
     * buildFullUrl resolves below it.
     */
    private static final String RELATIVE_PATH = "/api";

    /**
     * Batch size used by the one-argument uploadGeolocationsBatch overload when it builds the
     * BatchIterator.
     */
    public static final int DEFAULT_BATCH_SIZE = 100;
    /**
     * Header name shared by addAuthenticationHeader and the default authenticator, so both place
     * the token under the same key.
     */
    public static final String SC_AUTH_TOKEN_HEADER = "SC-AuthToken";
    /**
     * Default log tag; each instance copies it into _tag.
     */
    public static final String TAG = "AttendanceHttpClient";

    /**
     * Assigned in initializeHttpClient; every delegating getter, setter and execute call goes
     * through this instance.
     */
    protected EnvironmentedHttpClient _httpClient;
    /**
     * Read by the formatter override each time getDefaultMediaTypeFormatters runs, and by
     * createResponseIterator for its parser factory.
     */
    protected ObjectMapper _objectMapper;
    /**
     * Used by logError and by every log line the global request listener writes, so a subclass can
     * change the tag for all of them at once.
     */
    protected String _tag = TAG;

    /**
     * Builds the whole client immediately; URL parsing errors during setup are logged rather than
     * thrown, so the constructor itself does not fail on them.
     */
    public AttendanceHttpClient(String baseUrl, String environment, String environmentModifier) {
        initialize(baseUrl, environment, environmentModifier);
    }

    public AttendanceHttpClient(String environment, String environmentModifier) {
        // The system property lets the host be changed without code changes; the environment
        // arguments are passed through unchanged.
        this(System.getProperty("attendance.baseUrl", BASE_URL), environment, environmentModifier);
    }

    /**
     * Use this for a request whose token is not the one in the current session; it returns the
     * same builder so calls can be chained.
     */
    public <TContent, TResponse> HttpRequestBuilder<TContent, TResponse> addAuthenticationHeader(
            HttpRequestBuilder<TContent, TResponse> requestBuilder, String authToken) {

        requestBuilder.addHeader(SC_AUTH_TOKEN_HEADER, authToken);
        return requestBuilder;
    }

    /**
     * Resolution against the base URL, which by now ends in "/api", happens inside
     * EnvironmentedHttpClient.
     */
    protected String buildFullUrl(String requestPath) {
        return _httpClient.buildFullUrl(requestPath);
    }

    public void cancelAllRequests() {
        _httpClient.cancelAllRequets();
    }

    /**
     * Creates a Jackson parser from the shared mapper's factory, so the parser is tied to that
     * mapper, and hands it with the target type to JsonResponseIterator; the caller keeps
     * ownership of the stream.
     */
    public <T> JsonResponseIterator<T> createResponseIterator(InputStream inputStream,
            TypeToken<T> targetType) throws IOException {

        return new JsonResponseIterator<>(
                _objectMapper.getFactory().createParser(inputStream),
                targetType);
    }

    /**
     * Same as the TypeToken overload, but takes a Jackson TypeReference so a generic element type
     * can be captured in an anonymous subclass.
     */
    public <T> JsonResponseIterator<T> createResponseIterator(InputStream inputStream,
            TypeReference<T> targetType) throws IOException {

        return new JsonResponseIterator<>(
                _objectMapper.getFactory().createParser(inputStream),
                targetType);
    }

    public int getConnectionTimeout() {
        return _httpClient.getConnectionTimeout();
    }

    public ObjectMapper getObjectMapper() {
        return _objectMapper;
    }

    public int getReadTimeout() {
        return _httpClient.getReadTimeout();
    }

    public IHttpRequestAuthenticator getRequestAuthenticator() {
        return _httpClient.getRequestAuthenticator();
    }

    public IHttpRequestRetryHandler getRetryHandler() {
        return _httpClient.getRetryHandler();
    }

    /**
     * Runs synchronously and returns the whole response, so the caller can inspect the status as
     * well as the body.
     */
    public FormattedHttpResponse<SystemUser> getUserInfo() {
        HttpRequestBuilder<?, SystemUser> requestBuilder = prepareGetUserInfoRequest();
        return execute(requestBuilder);
    }

    private void initialize(String baseUrl, String environment, String environmentModifier) {
        initializeHttpClient(baseUrl, environment, environmentModifier);
    }

    /**
     * Order matters here: the mapper is set first because the formatter override reads
     * _objectMapper, and the "/api" segment is appended last because appendPathSegmentToBaseUrl
     * reads the base URL back from the finished client.
     */
    protected void initializeHttpClient(String baseUrl, String environment, String environmentModifier) {
        try {
            _objectMapper = JsonUtility.getObjectMapper();

            // An anonymous subclass replaces two defaults of the client: its media type formatters
            // and its request authenticator.
            _httpClient = new EnvironmentedHttpClient(baseUrl, environment, environmentModifier) {
                @Override
                protected List<MediaTypeFormatter> getDefaultMediaTypeFormatters() {
                    // With no default formatters, a JSON formatter built on the shared mapper is
                    // added; otherwise every existing JSON formatter is handed that mapper, so
                    // request bodies and responses use one mapper either way.
                    List<MediaTypeFormatter> formatters = super.getDefaultMediaTypeFormatters();
                    if (formatters.size() <= 0)
                        formatters.add(new JsonMediaTypeFormatter(_objectMapper));
                    else {
                        for (MediaTypeFormatter formatter : formatters) {
                            if (formatter instanceof JsonMediaTypeFormatter)
                                ((JsonMediaTypeFormatter) formatter).setObjectMapper(_objectMapper);
                        }
                    }

                    return formatters;
                }

                @Override
                protected IHttpRequestAuthenticator getDefaultRequestAuthenticator() {
                    // The client calls this authenticator for each request; it reads the token at
                    // send time, so a renewed token is picked up without rebuilding requests.
                    return new IHttpRequestAuthenticator() {
                        @Override
                        public void authenticate(HttpRequest httpRequest) {
                            ApplicationStateMachine stateMachine = ApplicationStateMachine.getInstance();
                            // Holding the state machine's lock keeps the SignedIn check and the
                            // session read consistent, so a sign-out cannot change the session
                            // between them.
                            synchronized (stateMachine.Lock) {
                                if (stateMachine.isInState(ApplicationStateMachine.States.SignedIn)) {
                                    AuthToken authToken = stateMachine.getUserSession().getAuthToken();
                                    // A missing or blank token leaves the request without the
                                    // header rather than sending an empty value.
                                    if (authToken != null && Strings.isNotNullOrWhitespace(authToken.Token))
                                        httpRequest.getHeaders().set(SC_AUTH_TOKEN_HEADER, authToken.Token);
                                }
                            }
                        }
                    };
                }
            };

            // Registered once for all requests made through this client; it only logs and reacts
            // to 401 responses and never changes the request or its result.
            _httpClient.addGlobalRequestListener(new BasicTaskListener<HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse>() {
                @Override
                public void onTaskCompleted(Task<?, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse> task,
                        TaskCompletedEventArgs<FormattedHttpResponse> args) {

                    super.onTaskCompleted(task, args);

                    FormattedHttpResponse response = args.getResult();
                    // With no response object, the log falls back to the request id from the task
                    // status, or to the task's uid when no status or request is available.
                    if (response == null) {
                        String requestId = task.getUid();
                        HttpRequestStatus status = task.getStatus();
                        if (status != null) {
                            HttpRequest request =  status.Request;
                            if (request != null)
                                requestId = request.getId();
                        }

                        LogUtility.log(LogTypes.WebServices, _tag, String.format(
                                "%s: Request -> Completed",
                                requestId));
                    }
                    else {
                        LogUtility.log(LogTypes.WebServices, _tag, String.format(
                                "%s: Request -> Completed; %s %s",
                                response.getId(),
                                response.getStatusCodeSafe(),
                                response.getStatusMessageSafe()));

                        // A rejected token ends the current session
                        if (response.getStatusCodeSafe() == HttpStatusCodes.Unauthorized.getCode()) {
                            // getInstance(false) may return no instance, hence the null check;
                            // sign-out runs asynchronously from inside this callback.
                            ApplicationStateMachine stateMachine = ApplicationStateMachine.getInstance(false);
                            if (stateMachine != null)
                                stateMachine.signOutAsync();
                        }
                    }
                }

                @Override
                public void onTaskFailed(Task<?, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse> task,
                        TaskFailedEventArgs args) {

                    super.onTaskFailed(task, args);

                    // The response may be null when the failure happened before any response
                    // existed; that branch logs only the task exception and reason.
                    FormattedHttpResponse response = task.getResult();
                    Throwable ex = args.getException();
                    String reason = args.getReason();

                    if (response == null) {
                        String requestId = task.getUid();
                        HttpRequestStatus status = task.getStatus();
                        if (status != null) {
                            HttpRequest request =  status.Request;
                            if (request != null)
                                requestId = request.getId();
                        }

                        LogUtility.log(LogTypes.WebServices, _tag, String.format(
                                "%s: Request -> Failed; task_exception = %s; task_failure_reason = %s",
                                requestId, Exceptions.toString(ex), reason));
                    }
                    else
                        LogUtility.log(LogTypes.WebServices, _tag, String.format(
                                "%s: Request -> Failed; %s %s; request_exception = %s; task_exception = %s; task_failure_reason = %s",
                                response.getId(),
                                response.getStatusCodeSafe(),
                                response.getStatusMessageSafe(),
                                Exceptions.toString(response.getException()),
                                Exceptions.toString(ex),
                                reason));
                }

                @Override
                public void onTaskStatusChanged(Task<?, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse> task,
                        TaskStatusChangedEventArgs<HttpRequestStatus> args) {

                    super.onTaskStatusChanged(task, args);

                    // Initializing logs the method and URL, Retrying logs the attempt count, and
                    // the other listed states log only their name; any state not listed passes
                    // through the switch without a log line.
                    HttpRequestStatus status = args.getStatus();
                    HttpRequest request = status.Request;

                    switch (status.Status) {
                        case Authenticating:
                        case Connected:
                        case Connecting:
                        case Preparing:
                        case ReceivingData:
                        case SendingData:
                            LogUtility.log(LogTypes.WebServices, _tag, String.format(
                                    "%s: Request -> %s",
                                    request.getId(), status.Status.toString()));
                            break;

                        case Initializing:
                            LogUtility.log(LogTypes.WebServices, _tag, String.format(
                                    "%s: Request -> %s; %s %s",
                                    request.getId(), status.Status.toString(), request.getMethod(), request.getUrl()));
                            break;

                        case Retrying:
                            LogUtility.log(LogTypes.WebServices, _tag, String.format(
                                    "%s: Request -> %s; attempt %s",
                                    request.getId(), status.Status.toString(), request.getAttempts()));
                            break;
                    }
                }
            });

            // The client must already exist here, because the append reads the base URL,
            // environment and modifier from it and writes all three back.
            appendPathSegmentToBaseUrl(RELATIVE_PATH);
        } catch (URISyntaxException | MalformedURLException e) {
            // Logged only; construction continues with whatever state the client reached.
            logError(e);
        }
    }

    /**
     * Environment and modifier are passed back unchanged, so only the path of the base URL grows
     * by the given segment.
     */
    protected void appendPathSegmentToBaseUrl(String pathToAppend) {
        try {
            String baseUrl = _httpClient.getBaseUrl();
            String environment = _httpClient.getEnvironment();
            String environmentModifier = _httpClient.getEnvironmentModifier();

            UriBuilder uriBuilder = new UriBuilder(baseUrl);
            // For example, a base URL whose path is empty ends with the path "/api" after this
            // call.
            uriBuilder.appendSegmentToPath(pathToAppend);

            baseUrl = uriBuilder.toString();

            _httpClient.setBaseUrl(baseUrl, environment, environmentModifier);
        } catch (URISyntaxException | MalformedURLException e) {
            logError(e);
        }
    }

    /**
     * Never throws for URI or I/O errors: it returns a response that wraps the exception, so
     * callers such as signOut and uploadLogFile can always call isSuccessful on the result.
     */
    public <TContent, TResponse> FormattedHttpResponse<TResponse> execute(
            HttpRequestBuilder<TContent, TResponse> requestBuilder) {

        try {
            return _httpClient.executeRequest(requestBuilder);
        } catch (URISyntaxException | IOException e) {
            logError(e);
            return new FormattedHttpResponse<>(null, e);
        }
    }

    /**
     * Only a successful response is deserialized, synchronously and awaited; a failed status or
     * any caught exception falls through to the default value for the builder's response type.
     */
    public <TResponse> TResponse executeForDeserializedResult(HttpRequestBuilder<?, TResponse> requestBuilder) {
        try {
            FormattedHttpResponse<TResponse> response = _httpClient.executeRequest(requestBuilder);
            if (response.isSuccessful())
                return response.getDeserializedResponseTask().executeSynchronously().awaitResult();
        } catch (URISyntaxException | IOException | InterruptedException | ExecutionException e) {
            logError(e);
        }

        // The default comes from Objects.getDefaultValue, applied to the type captured by the
        // builder's TypeToken.
        return Objects.getDefaultValue(requestBuilder.getResponseTypeToken().getType());
    }

    /**
     * On a malformed URL it returns a task already failed with the exception, carrying a response
     * that wraps it, so the caller gets a task in every case.
     */
    public <TResponse > Task<Void, HttpRequestStatus, HttpRequestProgress,
            FormattedHttpResponse<TResponse>> getRequestTask(
                HttpRequestBuilder<?, TResponse> httpRequestBuilder) {

        try {
            return _httpClient.getRequestTask(httpRequestBuilder);
        } catch (MalformedURLException | URISyntaxException e) {
            logError(e);
            return Task.<Void, HttpRequestStatus, HttpRequestProgress,
                    FormattedHttpResponse<TResponse>>fromException(e,
                        new FormattedHttpResponse<TResponse>(null, e));
        }
    }

    /**
     * toString keeps the exception's class name along with its message.
     */
    protected void logError(Exception ex) {
        logError(ex.toString());
    }

    protected void logError(String message) {
        LogUtility.logError(_tag, message);
    }

    public HttpRequestBuilder<BatchList<BatchUploadItem<Geolocation>>, BatchUploadResponseList<Geolocation>>
            prepareBatchGeolocationUploadRequest(
                BatchList<BatchUploadItem<Geolocation>> geolocationBatch) {

        // POSTs one batch to "geolocations/batch"; the response is read as a list of per-item
        // upload results.
        return HttpRequestBuilder
                .forPost(buildFullUrl("geolocations/batch"))
                .setContent(geolocationBatch)
                .setResponseTypeToken(new TypeToken<BatchUploadResponseList<Geolocation>>(){});
    }

    public HttpRequestBuilder<Void, SystemUser> prepareGetUserInfoRequest() {
        return HttpRequestBuilder.forGet(buildFullUrl("userInfo"))
                .setResponseTypeToken(new TypeToken<SystemUser>(){});
    }

    /**
     * The multipart form holds one file part, and the builder is raw because no response type is
     * set.
     */
    public HttpRequestBuilder prepareLogFileUploadRequest(final String logFilePath, boolean deleteOnSuccess) {
        MultipartContent multipartContent = new MultipartContent(MediaTypes.MultipartFormData.getSubType());
        multipartContent.addContent(new FileContent(logFilePath));

        HttpRequestBuilder requestBuilder = HttpRequestBuilder
                .forPost(buildFullUrl("logFiles"))
                .setContent(multipartContent);

        // The response body is not retrieved; callers only check whether the upload succeeded.
        requestBuilder.setDoesRetrieveResponseData(false);

        // The file is deleted only after a successful response; on failure or with no response it
        // stays on disk for a later attempt, and the result of delete is ignored.
        if (deleteOnSuccess) {
            requestBuilder.addTaskListener(new BasicTaskListener<HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse>() {
                @Override
                public void onTaskCompleted(Task<?, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse> task,
                        TaskCompletedEventArgs<FormattedHttpResponse> args) {

                    FormattedHttpResponse response = args.getResult();

                    if (response != null && response.isSuccessful())
                        (new File(logFilePath)).delete();
                }
            });
        }

        return requestBuilder;
    }

    public HttpRequestBuilder<MultipartContent, PhotoUploadResponseModel> prepareMemberPhotoUploadRequest(
            String memberId, String photoFilePath) {

        MultipartContent multipartContent = new MultipartContent(MediaTypes.MultipartFormData.getSubType());

        FileContent fileContent = new FileContent(photoFilePath);
        // The part is marked as JPEG explicitly instead of relying on how FileContent picks a
        // content type.
        fileContent.setContentType(MediaTypes.ImageJpeg.toString());

        multipartContent.addContent(fileContent);

        // memberId fills the {memberId} route placeholder, and includeEntityInResponse=true is
        // sent so the photo response can include the entity.
        return HttpRequestBuilder
                .forPost(buildFullUrl("members/{memberId}/photos"))
                .addRouteParameter("memberId", memberId)
                .addQueryParameter("includeEntityInResponse", "true")
                .setContent(multipartContent)
                .setResponseTypeToken(new TypeToken<PhotoUploadResponseModel>(){});
    }

    /**
     * Uses the same endpoint as sign-in; only the request model differs.
     */
    public HttpRequestBuilder<AuthTokenRenewalRequestModel, AuthToken> prepareRenewAuthTokenRequest(
            AuthTokenRenewalRequestModel renewAuthTokenRequestModel) {

        return HttpRequestBuilder
                .forPost(buildFullUrl("authTokens"))
                .setContent(renewAuthTokenRequestModel)
                .setResponseTypeToken(new TypeToken<AuthToken>(){});
    }

    public HttpRequestBuilder<AuthTokenRequestModelBase, AuthToken> prepareSignInRequest(
            AuthTokenRequestModelBase signInRequestModel) {

        return HttpRequestBuilder
                .forPost(buildFullUrl("authTokens"))
                .setContent(signInRequestModel)
                .setResponseTypeToken(new TypeToken<AuthToken>(){});
    }

    /**
     * Raw builder with no response type token, so the response is never deserialized; callers use
     * only its success flag.
     */
    public HttpRequestBuilder prepareSignOutRequest(SignOutRequestModel signOutRequestModel) {
        return HttpRequestBuilder
                .forPost(buildFullUrl("logout"))
                .setContent(signOutRequestModel);
    }

    /**
     * Returns the default value from executeForDeserializedResult instead of throwing when renewal
     * fails.
     */
    public AuthToken renewAuthToken(AuthTokenRenewalRequestModel renewAuthTokenRequestModel) {
        HttpRequestBuilder<AuthTokenRenewalRequestModel, AuthToken> requestBuilder = prepareRenewAuthTokenRequest(
                renewAuthTokenRequestModel);

        return executeForDeserializedResult(requestBuilder);
    }

    /**
     * Returns the full response so the caller can tell a rejected sign-in from a transport error.
     */
    public FormattedHttpResponse<AuthToken> signIn(AuthTokenRequestModelBase signInRequestModel) {
        HttpRequestBuilder<AuthTokenRequestModelBase, AuthToken> requestBuilder = prepareSignInRequest(
                signInRequestModel);

        return execute(requestBuilder);
    }

    public boolean signOut(SignOutRequestModel signOutRequestModel) {
        HttpRequestBuilder<?, Void> requestBuilder = prepareSignOutRequest(signOutRequestModel);
        FormattedHttpResponse<Void> response = execute(requestBuilder);

        return response.isSuccessful();
    }

    public void setConnectionTimeout(int connectionTimeout) {
        _httpClient.setConnectionTimeout(connectionTimeout);
    }

    /**
     * Replaces only the field: formatters already created keep the mapper they were given, and the
     * new one is used for formatters built later and for response iterators.
     */
    public void setObjectMapper(ObjectMapper objectMapper) {
        _objectMapper = objectMapper;
    }

    public void setReadTimeout(int readTimeout) {
        _httpClient.setReadTimeout(readTimeout);
    }

    public void setRequestAuthenticator(IHttpRequestAuthenticator requestAuthenticator) {
        _httpClient.setRequestAuthenticator(requestAuthenticator);
    }

    public void setRetryHandler(IHttpRequestRetryHandler retryHandler) {
        _httpClient.setRetryHandler(retryHandler);
    }

    /**
     * Each response entry wraps a result whose Successful flag decides whether its Item goes into
     * Successful or Failed; if the whole request fails, responses is the default value, and when
     * that is null the set comes back empty.
     */
    public <TItem extends EntityIdentity, TResponse extends BatchUploadResponseList<TItem>>
            BatchUploadResponseSet<TItem> uploadBatch(
                HttpRequestBuilder<BatchList<BatchUploadItem<TItem>>, TResponse> httpRequestBuilder) {

        BatchUploadResponseSet<TItem> batchUploadResponseSet = new BatchUploadResponseSet<>();

        TResponse responses = executeForDeserializedResult(httpRequestBuilder);
        if (responses != null) {
            for (BatchUploadItem<BatchUploadResponseItem<TItem>> batchUploadItem : responses) {
                BatchUploadResponseItem<TItem> batchUploadResponseItem = batchUploadItem.Value;
                if (batchUploadResponseItem.Successful)
                    batchUploadResponseSet.Successful.add(batchUploadResponseItem.Item);
                else
                    batchUploadResponseSet.Failed.add(batchUploadResponseItem.Item);
            }
        }

        return batchUploadResponseSet;
    }

    public BatchUploadResponseSet<Geolocation> uploadGeolocationsBatch(Iterable<Geolocation> geolocations) {
        return uploadGeolocationsBatch(geolocations, DEFAULT_BATCH_SIZE);
    }

    /**
     * BatchIterator groups the wrapped items by batchSize, and each group is sent as a separate
     * request whose results are merged in order; a group whose request fails contributes to
     * neither list.
     */
    public BatchUploadResponseSet<Geolocation> uploadGeolocationsBatch(Iterable<Geolocation> geolocations, int batchSize) {
        BatchUploadEntityIterator<Geolocation> uploadItemIterator =
                new BatchUploadEntityIterator<>(geolocations);

        BatchIterator<BatchUploadItem<Geolocation>> batchIterator =
                new BatchIterator<>(uploadItemIterator, batchSize);

        BatchUploadResponseSet<Geolocation> batchUploadResponseSet = new BatchUploadResponseSet<>();

        while (batchIterator.hasNext()) {
            HttpRequestBuilder<BatchList<BatchUploadItem<Geolocation>>, BatchUploadResponseList<Geolocation>> requestBuilder =
                    prepareBatchGeolocationUploadRequest(batchIterator.next());

            BatchUploadResponseSet<Geolocation> responseSet = uploadBatch(requestBuilder);
            batchUploadResponseSet.Successful.addAll(responseSet.Successful);
            batchUploadResponseSet.Failed.addAll(responseSet.Failed);
        }

        return batchUploadResponseSet;
    }

    /**
     * Returns only the success flag; with deleteOnSuccess the local file is removed by the
     * listener attached in prepareLogFileUploadRequest.
     */
    public boolean uploadLogFile(String logFilePath, boolean deleteOnSuccess) {
        HttpRequestBuilder<?, Void> requestBuilder = prepareLogFileUploadRequest(logFilePath, deleteOnSuccess);
        FormattedHttpResponse<Void> response = execute(requestBuilder);

        return response.isSuccessful();
    }

    /**
     * Returns only the success flag; the photo response model is discarded here.
     */
    public boolean uploadMemberPhoto(String memberId, String photoFilePath) {
        HttpRequestBuilder<?, PhotoUploadResponseModel> requestBuilder = prepareMemberPhotoUploadRequest(
                memberId, photoFilePath);

        FormattedHttpResponse<PhotoUploadResponseModel> response = execute(requestBuilder);

        return response.isSuccessful();
    }
}
