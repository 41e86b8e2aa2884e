/*
 * Builds HTTP requests for the bus attendance web service, rooted at the base URL plus the /v2/bus
 * segment. Each prepare method resolves a relative path template and fills its route parameters.
 * It then adds its own query parameters and calls configureQueryParameters for the shared ones. It
 * returns the builder without running it. The two batch upload tasks differ: they split a source
 * iterable into batches, build one POST per batch with the matching stream request method, and
 * execute each on this client until the batches run out or the task is cancelled.
 */
package com.lorvadex.attendance.bus.web_services;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lorvadex.attendance.bus.models.attendance.InOut;
import com.lorvadex.attendance.bus.models.geolocations.Geolocation;
import com.lorvadex.attendance.bus.models.universities.Universities;
import com.lorvadex.attendance.bus.web_services.models.paging.PagingInfo;
import com.lorvadex.utilities.Collections;
import com.lorvadex.utilities.Dates;
import com.lorvadex.utilities.Objects;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.TypeToken;
import com.lorvadex.utilities.data.Resettable;
import com.lorvadex.utilities.data.collections.IterableBatchIterator;
import com.lorvadex.utilities.net.http.FormattedHttpResponse;
import com.lorvadex.utilities.net.http.HttpRequestBuilder;
import com.lorvadex.utilities.net.http.HttpRequestStatuses;
import com.lorvadex.utilities.net.http.tasks.HttpRequestProgress;
import com.lorvadex.utilities.net.http.tasks.HttpRequestStatus;
import com.lorvadex.utilities.tasks.BasicTaskListener;
import com.lorvadex.utilities.tasks.ITaskListener;
import com.lorvadex.utilities.tasks.Task;
import com.lorvadex.utilities.tasks.TaskStatusChangedEventArgs;

import org.joda.time.DateTime;

/**
 * Inherits URL building, authorization and request execution from AttendanceHttpClient. Each
 * constructor overwrites the inherited _tag after super returns, so whatever the parent set there
 * is replaced by this class's tag.
 */
public class BusHttpClient extends AttendanceHttpClient {
    private static final String TAG = "BusHttpClient";
    /**
     * Path segment appended to the base URL in initializeHttpClient, after the parent's own setup.
     */
    private static final String RELATIVE_PATH = "/v2/bus";

    /**
     * Token-based variant; the username/password constructor below differs only in the credentials
     * it hands to the parent.
     */
    public BusHttpClient(@NonNull String baseUrl, @NonNull String authorizationToken) {
        super(baseUrl, authorizationToken);
        _tag = TAG;
    }

    public BusHttpClient(@NonNull String baseUrl, @NonNull String username, @NonNull String password) {
        super(baseUrl, username, password);
        _tag = TAG;
    }

    /**
     * Applies the shared query parameters through RequestHelpers in a fixed order: ignore-null
     * flag, modified-since, paging, then university number. Every caller in this class passes true
     * for ignoreNullValues and most pass null for the rest, leaving it to the helpers to decide
     * what a null contributes.
     */
    protected void configureQueryParameters(HttpRequestBuilder requestBuilder, @Nullable String universityNumber, @Nullable DateTime modifiedSince, @Nullable PagingInfo pagingInfo, boolean ignoreNullValues) {
        RequestHelpers.addIgnoreNullValuesQueryParameter(requestBuilder, ignoreNullValues);
        RequestHelpers.addModifiedSinceQueryParameter(requestBuilder, modifiedSince);
        RequestHelpers.addPagingQueryParameters(requestBuilder, pagingInfo);
        RequestHelpers.addUniversityNumberQueryParameter(requestBuilder, universityNumber);
    }

    @Override
    protected void initializeHttpClient(@NonNull String baseUrl, @NonNull String authorizationToken1, @NonNull String authorizationToken2) {
        // The parent runs first and RELATIVE_PATH is appended afterwards, so the bus segment lands
        // after whatever base URL the parent established.
        super.initializeHttpClient(baseUrl, authorizationToken1, authorizationToken2);
        appendPathSegmentToBaseUrl(RELATIVE_PATH);
    }

    /**
     * GET for one event's attendance on a route. The university number fills the {univnum} route
     * parameter and is also passed to configureQueryParameters, so it goes out as a query
     * parameter too; no paging is applied.
     */
    public HttpRequestBuilder prepareGetRouteEventAttendanceStreamRequest(String universityNumber, String routeId, String id, DateTime modifiedSince) {
        HttpRequestBuilder builder = HttpRequestBuilder.forGet(buildFullUrl("universities/{univnum}/routes/{routeId}/events/{eventId}/attendance"))
                .addRouteParameter("univnum", universityNumber)
                .addRouteParameter("routeId", routeId)
                .addRouteParameter("eventId", id);

        configureQueryParameters(builder, universityNumber, modifiedSince, null, true);

        return builder;
    }

    // region Geolocation Methods
    public HttpRequestBuilder prepareBatchGeolocationUploadStreamRequest(@NonNull final Iterable<Geolocation> geolocations) {
        // POSTs the whole given iterable as one body, turned into a list by
        // Collections.toListViaCast when the builder is made. When the request reports Retrying,
        // the listener calls Reset on the iterable if it implements Resettable; for any other
        // iterable a retry does nothing extra.
        HttpRequestBuilder builder = HttpRequestBuilder.forPost(buildFullUrl("geolocations/batch"))
                .setContent(Collections.toListViaCast(geolocations))
                .addTaskListener(new BasicTaskListener<HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse>() {
                    @Override
                    public void onTaskStatusChanged(Task<?, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse> task, TaskStatusChangedEventArgs<HttpRequestStatus> args) {
                        HttpRequestStatus status = args.getStatus();
                        if (status != null && status.Status != null) {
                            if (status.Status == HttpRequestStatuses.Retrying) {
                                Resettable resettable = Objects.as(geolocations, Resettable.class);
                                if (resettable != null) {
                                    resettable.Reset();
                                }
                            }
                        }
                    }
                });

        configureQueryParameters(builder, null, null, null, true);

        return builder;
    }

    /**
     * Returns an unstarted Task whose run walks the geolocations in batches and uploads each one
     * with prepareBatchGeolocationUploadStreamRequest. A maximumBatchSize of zero or below falls
     * back to 100, so 0 and -5 both give batches of 100.
     */
    public Task<Void, HttpRequestBuilder, Integer, Void> prepareBatchGeolocationUploadTask(@NonNull final Iterable<Geolocation> geolocations, int maximumBatchSize, @Nullable final ITaskListener<HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse> requestListener) {
        return new Task<Void, HttpRequestBuilder, Integer, Void>() {
            private int _index = 0;

            @Override
            protected Void run(Void... voids) throws Exception {
                IterableBatchIterator<Geolocation> values = new IterableBatchIterator<>(geolocations, maximumBatchSize <= 0 ? 100 : maximumBatchSize);
                // Cancellation is checked only between batches. A batch already passed to execute
                // is not stopped by this loop, though its request carries the task's cancellation
                // token.
                while (!isCanceled() && values.hasNextBatch()) {
                    setProgress(_index, true);

                    // The batch iterator itself is passed as the Iterable, so the stream request's
                    // own Retrying listener resets the batch if it is Resettable. The listener
                    // added next resets the whole source geolocations under the same condition.
                    HttpRequestBuilder requestBuilder = prepareBatchGeolocationUploadStreamRequest(values);
                    requestBuilder.addTaskListener(new BasicTaskListener<HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse>() {
                        @Override
                        public void onTaskStatusChanged(Task<?, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse> task, TaskStatusChangedEventArgs<HttpRequestStatus> args) {
                            HttpRequestStatus status = args.getStatus();
                            if (status != null && status.Status != null) {
                                if (status.Status == HttpRequestStatuses.Retrying) {
                                    Resettable resettable = Objects.as(geolocations, Resettable.class);
                                    if (resettable != null) {
                                        resettable.Reset();
                                    }
                                }
                            }
                        }
                    });
                    // The caller's listener is attached to every batch request, so it sees one
                    // request lifecycle per batch rather than one for the whole upload.
                    requestBuilder.addTaskListener(requestListener);
                    // Giving each request the task's cancellation token means it observes the same
                    // cancellation as this task.
                    requestBuilder.setCancellationToken(getCancellationToken());

                    // Publishes the current batch's builder as the task status before it runs, so
                    // observers can tell which request is active.
                    setStatus(requestBuilder, true);
                    // Qualified with BusHttpClient.this to name the enclosing client's execute
                    // explicitly from inside the anonymous Task.
                    BusHttpClient.this.execute(requestBuilder);
                }

                // Returns null both when every batch was sent and when the loop stopped on
                // cancellation; the result type is Void.
                return null;
            }
        };
    }

    /**
     * Convenience overload that fixes the batch size at 100.
     */
    public Task<Void, HttpRequestBuilder, Integer, Void> prepareBatchGeolocationUploadTask(@NonNull final Iterable<Geolocation> geolocations, @Nullable final ITaskListener<HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse> requestListener) {
        return prepareBatchGeolocationUploadTask(geolocations, 100, requestListener);
    }
    // endregion

    // region InOut Methods
    public HttpRequestBuilder prepareBatchInOutUploadStreamRequest(@NonNull final Iterable<InOut> values) {
        // Same shape as the geolocation upload but posted to attendance/batch with InOut records,
        // including the Resettable reset on Retrying.
        HttpRequestBuilder builder = HttpRequestBuilder.forPost(buildFullUrl("attendance/batch"))
                .setContent(Collections.toListViaCast(values))
                .addTaskListener(new BasicTaskListener<HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse>() {
                    @Override
                    public void onTaskStatusChanged(Task<?, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse> task, TaskStatusChangedEventArgs<HttpRequestStatus> args) {
                        HttpRequestStatus status = args.getStatus();
                        if (status != null && status.Status != null) {
                            if (status.Status == HttpRequestStatuses.Retrying) {
                                Resettable resettable = Objects.as(values, Resettable.class);
                                if (resettable != null) {
                                    resettable.Reset();
                                }
                            }
                        }
                    }
                });

        configureQueryParameters(builder, null, null, null, true);

        return builder;
    }

    /**
     * Mirrors the geolocation batch task for InOut records. The batch size falls back to 100 when
     * non-positive, and cancellation is checked between batches. Each batch request gets a reset
     * listener for the source values, the caller's listener and the task's cancellation token.
     */
    public Task<Void, HttpRequestBuilder, Integer, Void> prepareBatchInOutUploadTask(@NonNull final Iterable<InOut> values, int maximumBatchSize, @Nullable final ITaskListener<HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse> requestListener) {
        return new Task<Void, HttpRequestBuilder, Integer, Void>() {
            private int _index = 0;

            @Override
            protected Void run(Void... voids) throws Exception {
                IterableBatchIterator<InOut> inOutValues = new IterableBatchIterator<>(values, maximumBatchSize <= 0 ? 100 : maximumBatchSize);
                while (!isCanceled() && inOutValues.hasNextBatch()) {
                    setProgress(_index, true);

                    HttpRequestBuilder requestBuilder = prepareBatchInOutUploadStreamRequest(inOutValues);
                    requestBuilder.addTaskListener(new BasicTaskListener<HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse>() {
                        @Override
                        public void onTaskStatusChanged(Task<?, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse> task, TaskStatusChangedEventArgs<HttpRequestStatus> args) {
                            HttpRequestStatus status = args.getStatus();
                            if (status != null && status.Status != null) {
                                if (status.Status == HttpRequestStatuses.Retrying) {
                                    Resettable resettable = Objects.as(values, Resettable.class);
                                    if (resettable != null) {
                                        resettable.Reset();
                                    }
                                }
                            }
                        }
                    });
                    requestBuilder.addTaskListener(requestListener);
                    requestBuilder.setCancellationToken(getCancellationToken());

                    setStatus(requestBuilder, true);
                    BusHttpClient.this.execute(requestBuilder);
                }

                return null;
            }
        };
    }

    /**
     * Convenience overload that fixes the batch size at 100.
     */
    public Task<Void, HttpRequestBuilder, Integer, Void> prepareBatchInOutUploadTask(@NonNull final Iterable<InOut> values, @Nullable final ITaskListener<HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse> requestListener) {
        return prepareBatchInOutUploadTask(values, 100, requestListener);
    }
    // endregion

    public HttpRequestBuilder prepareGetMemberPhotosStreamRequest(@NonNull String universityNumber, @Nullable DateTime modifiedSince, @Nullable Boolean includePhotoBytes, @Nullable Integer width, @Nullable Integer height, @Nullable Boolean maintainAspectRatio) {
        // Each optional flag or dimension becomes a query parameter only when non-null, written
        // with String.valueOf. For example, width 200 and includePhotoBytes false give width=200
        // and includePhotoBytes=false, while a null height sends no height parameter at all.
        HttpRequestBuilder builder = HttpRequestBuilder.forGet(buildFullUrl("universities/{univnum}/members/photos"))
                .addRouteParameter("univnum", universityNumber);

        if (includePhotoBytes != null) {
            builder.addQueryParameter("includePhotoBytes", String.valueOf(includePhotoBytes));
        }

        if (maintainAspectRatio != null) {
            builder.addQueryParameter("maintainAspectRatio", String.valueOf(maintainAspectRatio));
        }

        if (width != null) {
            builder.addQueryParameter("width", String.valueOf(width));
        }

        if (height != null) {
            builder.addQueryParameter("height", String.valueOf(height));
        }

        // modifiedSince is the only shared value set here; no university query parameter and no
        // paging are added.
        configureQueryParameters(builder, null, modifiedSince, null, true);

        return builder;
    }

    /**
     * Targets the same members/photos path as prepareGetMemberPhotosStreamRequest but asks for an
     * archive, with paging passed through the shared parameters.
     */
    public HttpRequestBuilder prepareGetPhotosZipRequest(String universityNumber, @Nullable DateTime modifiedSince, @Nullable PagingInfo pagingInfo) {
        HttpRequestBuilder builder = HttpRequestBuilder.forGet(buildFullUrl("universities/{univnum}/members/photos"))
                .addRouteParameter("univnum", universityNumber);

        configureQueryParameters(builder, null, modifiedSince, pagingInfo, true);

        // Without modifiedSince it sends zipped=true; with one, RequestHelpers adds the
        // page-and-zip parameter instead. infoOnly=false follows in both cases.
        if (modifiedSince == null) {
            builder.addQueryParameter("zipped", "true");
        } else {
            RequestHelpers.addPageAndZipQueryParameter(builder, true);
        }

        builder.addQueryParameter("infoOnly", "false");

        return builder;
    }

    // region Members
    public HttpRequestBuilder prepareGetMemberTokensStreamRequest(@NonNull String universityNumber, @Nullable DateTime modifiedSince) {
        // GET for member tokens, with only the optional modifiedSince passed through the shared
        // parameters.
        HttpRequestBuilder builder = HttpRequestBuilder.forGet(buildFullUrl("universities/{univnum}/members/tokens"))
                .addRouteParameter("univnum", universityNumber);

        configureQueryParameters(builder, null, modifiedSince, null, true);

        return builder;
    }
    // endregion

    // region Routes and Stops
    public HttpRequestBuilder prepareGetRouteEventMembersStreamRequest(@NonNull String universityNumber, @NonNull String routeId, @Nullable String eventId) {
        HttpRequestBuilder routeBuilder;

        // A null, empty or whitespace-only eventId selects the route-wide members path. Any other
        // value selects the per-event path and fills {eventId}.
        if (Strings.isNullOrWhitespace(eventId)) {
            routeBuilder = HttpRequestBuilder.forGet(buildFullUrl("universities/{univnum}/routes/{routeId}/members"));
        } else {
            routeBuilder = HttpRequestBuilder.forGet(buildFullUrl("universities/{univnum}/routes/{routeId}/events/{eventId}/members"))
                    .addRouteParameter("eventId", eventId);
        }

        // Parameters common to both paths are added after the branch. attendanceDate is always the
        // current date from Dates.getCurrentDate, rendered with toString, so the result depends on
        // when the request is built.
        routeBuilder
                .addRouteParameter("univnum", universityNumber)
                .addRouteParameter("routeId", routeId)
                .addQueryParameter("attendanceDate", Dates.getCurrentDate().toString());

        configureQueryParameters(routeBuilder, null, null, null, true);

        return routeBuilder;
    }

    /**
     * Lists route events for the current date, sent as attendanceDate.
     */
    public HttpRequestBuilder prepareGetRouteEventsStreamRequest(@NonNull String universityNumber) {
        HttpRequestBuilder builder = HttpRequestBuilder.forGet(buildFullUrl("universities/{univnum}/routes/events"))
                .addRouteParameter("univnum", universityNumber)
                .addQueryParameter("attendanceDate", Dates.getCurrentDate().toString());

        configureQueryParameters(builder, null, null, null, true);

        return builder;
    }

    public HttpRequestBuilder prepareGetRouteStopMembersStreamRequest(@NonNull String universityNumber, @NonNull String routeId, @Nullable String stopId) {
        HttpRequestBuilder routeBuilder;

        // Same branching as the event members request: a blank stopId uses the stops/members path,
        // and any other value uses the per-stop path with {stopId} filled.
        if (Strings.isNullOrWhitespace(stopId)) {
            routeBuilder = HttpRequestBuilder.forGet(buildFullUrl("universities/{univnum}/routes/{routeId}/stops/members"));
        } else {
            routeBuilder = HttpRequestBuilder.forGet(buildFullUrl("universities/{univnum}/routes/{routeId}/stops/{stopId}/members"))
                    .addRouteParameter("stopId", stopId);
        }

        routeBuilder
                .addRouteParameter("univnum", universityNumber)
                .addRouteParameter("routeId", routeId)
                .addQueryParameter("attendanceDate", Dates.getCurrentDate().toString());

        configureQueryParameters(routeBuilder, null, null, null, true);

        return routeBuilder;
    }

    public HttpRequestBuilder prepareGetRouteStopsStreamRequest(@NonNull String universityNumber, @NonNull String routeId) {
        // Lists a route's stops, with the current date sent as attendanceDate.
        HttpRequestBuilder builder = HttpRequestBuilder.forGet(buildFullUrl("universities/{univnum}/routes/{routeId}/stops"))
                .addRouteParameter("univnum", universityNumber)
                .addRouteParameter("routeId", routeId)
                .addQueryParameter("attendanceDate", Dates.getCurrentDate().toString());

        configureQueryParameters(builder, null, null, null, true);

        return builder;
    }
    // endregion

    // region Universities
    public HttpRequestBuilder prepareGetUniversityMembersStreamRequest(@NonNull String universityNumber, @Nullable DateTime modifiedSince) {
        // includeMemberInfo=true is always sent, and modifiedSince is passed through the shared
        // parameters.
        HttpRequestBuilder builder = HttpRequestBuilder.forGet(buildFullUrl("universities/{univnum}/members"))
                .addRouteParameter("univnum", universityNumber)
                .addQueryParameter("includeMemberInfo", "true");

        configureQueryParameters(builder, null, modifiedSince, null, true);

        return builder;
    }

    public HttpRequestBuilder<Void, Universities> prepareGetUniversitiesRequest() {
        // Unlike prepareGetUniversitiesStreamRequest, this builder carries a response type token
        // so the response can be read as a Universities object. The anonymous TypeToken subclass
        // keeps the generic type available at runtime.
        HttpRequestBuilder<Void, Universities> builder = HttpRequestBuilder.forGet(buildFullUrl("universities"))
                .setResponseTypeToken(new TypeToken<Universities>() {});

        configureQueryParameters(builder, null, null, null, true);

        return builder;
    }

    public HttpRequestBuilder prepareGetUniversitiesStreamRequest() {
        // Untyped variant of the universities request, with no response type token set.
        HttpRequestBuilder builder = HttpRequestBuilder.forGet(buildFullUrl("universities"));

        configureQueryParameters(builder, null, null, null, true);

        return builder;
    }
    // endregion
}
