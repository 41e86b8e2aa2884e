/*
 * Signs a user in with basic or card credentials in three steps: it requests an auth token,
 * fetches the user's info with that token, then hands both to ApplicationStateMachine.signInAsync
 * and blocks until a state listener reports back. run builds a SignInResult whose ResultType
 * explains the outcome, mapping failed HTTP responses through getResultTypeFromHttpResponse and
 * any thrown exception to ApplicationError. Cancellation is checked between steps and ends the
 * task with the default Unknown result. The constructors record whether this is a card sign-in and
 * whether a PIN was supplied, so callers can query them afterward.
 */
package com.lorvadex.attendance.bus.tasks;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.R;
import com.lorvadex.attendance.bus.common.logging.LogTypes;
import com.lorvadex.attendance.bus.common.logging.LogUtility;
import com.lorvadex.attendance.bus.common.networking.NetworkUtility;
import com.lorvadex.attendance.bus.common.serialization.JsonUtility;
import com.lorvadex.attendance.bus.models.authentication.AuthToken;
import com.lorvadex.attendance.bus.models.session.UserSession;
import com.lorvadex.attendance.bus.models.users.SystemUser;
import com.lorvadex.attendance.bus.state_machines.ApplicationStateMachine;
import com.lorvadex.attendance.bus.web_services.AttendanceHttpClient;
import com.lorvadex.attendance.bus.web_services.models.authentication.AuthTokenRequestModelBase;
import com.lorvadex.attendance.bus.web_services.models.authentication.BasicCredentialsAuthTokenRequestModel;
import com.lorvadex.attendance.bus.web_services.models.authentication.CardCredentialsAuthTokenRequestModel;
import com.lorvadex.device.tasks.BackgroundTask;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.data.Value;
import com.lorvadex.utilities.net.http.FormattedHttpResponse;
import com.lorvadex.utilities.net.http.HttpResponse;
import com.lorvadex.utilities.net.http.HttpStatusCodes;

import java.io.IOException;

/**
 * Attempts to execute the user sign-in operation.
 */
public class SignInTask extends BackgroundTask<Void, Void, Void, SignInTask.SignInResult> {

    /**
     * PROPERTIES
     */
    public final static String TAG = "SignInTask";
    /**
     * Passed to prepareSignInRequest for the token request; its concrete type is what decided
     * which public constructor was used.
     */
    private AuthTokenRequestModelBase _requestModel;
    private boolean _isCardSignIn;
    private boolean _usingCardPin;


    /**
     * CONSTRUCTORS
     */
    private SignInTask(AuthTokenRequestModelBase requestModel) {
        // The cancellation token comes from the application state machine rather than being
        // created per task, so this sign-in is tied to the app-wide token.
        super(ApplicationStateMachine.getInstance().getAppCancellationToken());
        _requestModel = requestModel;
    }

    public SignInTask(BasicCredentialsAuthTokenRequestModel requestModel) {
        this((AuthTokenRequestModelBase)requestModel);
    }

    public SignInTask(CardCredentialsAuthTokenRequestModel requestModel) {
        this((AuthTokenRequestModelBase) requestModel);
        _isCardSignIn = true;
        // Counts a PIN as supplied only when it contains a character other than whitespace; null,
        // empty or blank leaves this false.
        _usingCardPin = Strings.isNotNullOrWhitespace(requestModel.CardPin);
    }


    /**
     * METHODS
     */
    public boolean getIsCardSignIn() {
        return _isCardSignIn;
    }


    public boolean getIsUsingCardPin() {
        return _usingCardPin;
    }

    /**
     * Maps a failed response to a result type by status code, and for 403 and 401 also by the
     * status message, compared ignoring case. For example, 401 with message "invalid token" gives
     * NotLicensed, 401 with any other unmatched message gives InvalidCredentials, and 403 without
     * the version message gives WebServiceError like 500. A recognized code outside the four
     * listed gives Unknown, while a code parse cannot match returns null and is reported as
     * UnableToContactServer.
     */
    private SignInResultTypes getResultTypeFromHttpResponse(HttpResponse httpResponse) throws IOException {
        SignInResultTypes resultType;
        HttpStatusCodes statusCode = HttpStatusCodes.parse(httpResponse.getStatusCode());

        if (statusCode != null) {
            switch (statusCode) {
                case Forbidden:
                    if ("Unsupported application version".equalsIgnoreCase(httpResponse.getStatusMessage())) {
                        resultType = SignInResultTypes.UnsupportedApplicationVersion;
                    } else {
                        resultType = SignInResultTypes.WebServiceError;
                    }
                    break;
                case ServiceUnavailable:
                    resultType = SignInResultTypes.WebServiceUnavailable;
                    break;
                case Unauthorized:
                    if ("PIN required for authentication".equalsIgnoreCase(httpResponse.getStatusMessage())) {
                        resultType = SignInResultTypes.CardPinRequired;
                    } else if ("Invalid token".equalsIgnoreCase(httpResponse.getStatusMessage())) {
                        resultType = SignInResultTypes.NotLicensed;
                    } else {
                        resultType = SignInResultTypes.InvalidCredentials;
                    }
                    break;
                case InternalServerError:
                    resultType = SignInResultTypes.WebServiceError;
                    break;
                default:
                    resultType = SignInResultTypes.Unknown;
                    break;
            }
        } else {
            resultType = SignInResultTypes.UnableToContactServer;
        }

        return resultType;
    }

    @Override
    protected SignInResult run(Void... params) throws Exception {
        // Starts as a failure with Unknown, which is exactly what every early return on
        // cancellation hands back.
        SignInResult result = new SignInResult();
        result.Successful = false;
        result.ResultType = SignInResultTypes.Unknown;

        try {
            // Checked before any request so an offline device reports NetworkUnavailable instead
            // of a failed request.
            if (NetworkUtility.isNetworkAvailable()) {
                // Check task status
                if (isCancellationPending()) {
                    return result;
                }

                // Get ApplicationStateMachine singleton instance
                final ApplicationStateMachine applicationStateMachine = ApplicationStateMachine.getInstance();

                // Get AttendanceHttpClient instance
                final AttendanceHttpClient attendanceHttpClient = applicationStateMachine.getAttendanceHttpClient();

                // Execute request for auth token
                FormattedHttpResponse response;
                // The token request and the later user-info request share this variable, so a
                // failure at either step goes through the same status mapping.
                response = attendanceHttpClient.execute(attendanceHttpClient.prepareSignInRequest(_requestModel)
                        .setCancellationToken(_cancellationToken));

                if (response.isSuccessful()) {
                    // Check task status
                    if (isCancellationPending()) {
                        return result;
                    }

                    // Read auth token from response
                    AuthToken authToken = (AuthToken) response.getDeserializedResponse();

                    // A successful token response that deserializes to null or fails isValid is
                    // reported as InvalidResponseData, since the HTTP request itself succeeded.
                    if (authToken != null && authToken.isValid()) {
                        LogUtility.log(LogTypes.Debug, TAG, "Auth token acquired");

                        // Check task status
                        if (isCancellationPending()) {
                            return result;
                        }

                        // Execute request for user info
                        response = attendanceHttpClient.execute(attendanceHttpClient.addAuthenticationHeader(
                                attendanceHttpClient.prepareGetUserInfoRequest(), authToken.Token)
                                .setCancellationToken(_cancellationToken));

                        // This response comes from the user-info request, built with the new token
                        // in its authentication header.
                        if (response.isSuccessful()) {
                            // Check task status
                            if (isCancellationPending()) {
                                return result;
                            }

                            // Read user info from response
                            SystemUser userInfo = (SystemUser) response.getDeserializedResponse();

                            if (userInfo != null) {
                                // writeValueAsString on the shared mapper can throw; the outer
                                // catch then turns that into ApplicationError even though the user
                                // info was read.
                                LogUtility.log(LogTypes.Debug, TAG, "User info acquired; user_info = " + JsonUtility.getObjectMapper().writeValueAsString(userInfo));

                                // Attempt to sign in the user
                                final Object signInSemaphore = new Object();
                                final Value<Boolean> signInResult = new Value<>();
                                signInResult.setValue(false);
                                // Set only inside notifySemaphore while holding the lock and read
                                // under the same lock by the wait loop.
                                final Value<Boolean> signInSignalled = new Value<>();
                                signInSignalled.setValue(false);

                                // Every callback except onSigningIn ends the wait, and only
                                // onSignedIn also marks success. So if, say,
                                // onInitializationStatusChanged or onSignedOut fires first, the
                                // wait ends with signInResult still false and the task reports
                                // ApplicationError. The listener is attached before signInAsync is
                                // called so that no event raised by the sign-in can be missed.
                                ApplicationStateMachine.IStateListener applicationStateListener = new ApplicationStateMachine.IStateListener() {
                                    // Setting the flag and calling notify under the lock pairs
                                    // with the wait loop below; only this task waits on this local
                                    // object, so notify is enough.
                                    private void notifySemaphore() {
                                        synchronized (signInSemaphore) {
                                            signInSignalled.setValue(true);
                                            signInSemaphore.notify();
                                        }
                                    }

                                    @Override
                                    public void onInitialized() {
                                        notifySemaphore();
                                    }

                                    @Override
                                    public void onInitializationStatusChanged(String message) {
                                        notifySemaphore();
                                    }

                                    @Override
                                    public void onInitializing() {
                                        notifySemaphore();
                                    }

                                    @Override
                                    public void onNotInitialized() {
                                        notifySemaphore();
                                    }

                                    @Override
                                    public void onSignedIn(UserSession userSession) {
                                        signInResult.setValue(true);
                                        notifySemaphore();
                                    }

                                    @Override
                                    public void onSignedOut() {
                                        notifySemaphore();
                                    }

                                    @Override
                                    public void onSigningIn() {
                                        // No notification required
                                    }

                                    @Override
                                    public void onSigningOut() {
                                        notifySemaphore();
                                    }

                                    @Override
                                    public void onReinitializingForEnvironmentChange(String currentEnvironmentTitle, String newEnvironmentTitle) {
                                        notifySemaphore();
                                    }

                                    @Override
                                    public void onTerminating() {
                                        notifySemaphore();
                                    }
                                };

                                // Attach (without initializing the state machine)
                                applicationStateMachine.attach(applicationStateListener, false);

                                // Attempt to sign-in this user
                                applicationStateMachine.signInAsync(authToken, userInfo);

                                // Now that the sign-in is in progress, wait for a signal from the event listener
                                synchronized (signInSemaphore) {
                                    // A signal that fires before this wait starts is kept in the
                                    // flag, so the wait is skipped; an interrupt throws and is
                                    // reported as ApplicationError.
                                    while (!signInSignalled.getValue()) {
                                        // Loops instead of waiting once so a wake-up that arrives
                                        // without the flag set goes back to waiting.
                                        signInSemaphore.wait();
                                    }
                                }

                                // Now detach the listener
                                applicationStateMachine.detach(applicationStateListener);

                                // Determine sign-in result
                                if (signInResult.getValue()) {
                                    // Successful is set true on this path alone, so it is true
                                    // exactly when ResultType is Successful.
                                    LogUtility.log(LogTypes.Debug, TAG, "Session sign-in successful");
                                    result.ResultType = SignInResultTypes.Successful;
                                    result.Successful = true;
                                } else {
                                    LogUtility.log(LogTypes.Debug, TAG, "Session sign-in failed; application error");
                                    result.ResultType = SignInResultTypes.ApplicationError;
                                }
                            } else {
                                LogUtility.log(LogTypes.Debug, TAG, "User info could not be acquired; invalid response data");
                                result.ResultType = SignInResultTypes.InvalidResponseData;
                            }
                        } else {
                            LogUtility.log(LogTypes.Debug, TAG, "User info could not be acquired; request failed");
                            // A failed user-info request after a good token maps like the token
                            // request; for example, a 503 gives WebServiceUnavailable.
                            result.ResultType = getResultTypeFromHttpResponse(response);
                        }
                    } else {
                        LogUtility.log(LogTypes.Debug, TAG, "Auth token could not be acquired; invalid response data");
                        result.ResultType = SignInResultTypes.InvalidResponseData;
                    }
                } else {
                    LogUtility.log(LogTypes.Debug, TAG, "Auth token could not be acquired; request failed");
                    result.ResultType = getResultTypeFromHttpResponse(response);
                }
            } else {
                // Network unavailable
                result.ResultType = SignInResultTypes.NetworkUnavailable;
            }
        } catch (Exception ex) {
            // Any exception in the flow, including IOException from the status mapping, is logged
            // and becomes ApplicationError rather than propagating out of run.
            LogUtility.logError(TAG, ex);
            result.ResultType = SignInResultTypes.ApplicationError;
        }

        return result;
    }


    /**
     * TYPES
     */
    public enum SignInResultTypes {
        /**
         * Unknown is the result for cancelled runs and for recognized status codes outside the
         * mapped set.
         */
        Unknown(R.string.error_unknown_error),
        ApplicationError(R.string.error_unknown_application_error),
        CardPinRequired(R.string.error_card_pin_required),
        InvalidCredentials(R.string.error_invalid_credentials),
        InvalidResponseData(R.string.error_processing_response_data),
        NetworkError(R.string.error_network_error),
        NetworkUnavailable(R.string.error_network_unavailable),
        NotLicensed(R.string.error_not_licensed),
        Successful(R.string.sign_in_successful),
        WebServiceError(R.string.error_webservice_error),
        WebServiceUnavailable(R.string.error_webservice_unavailable),
        UnableToContactServer(R.string.error_unable_to_contact_server),
        UnsupportedApplicationVersion(R.string.dialog_message_update_required);

        private final String _description;

        SignInResultTypes(int descriptionId) {
            // Resolved once, when the enum is first used, through App.getContext(); the context
            // must therefore exist before any constant is touched, and the cached text does not
            // follow later changes to the string resources' locale.
            _description = App.getContext().getString(descriptionId);
        }

        public String getDescription() {
            return _description;
        }
    }

    public static class SignInResult {
        public SignInResultTypes ResultType;
        public boolean Successful;
    }

}
