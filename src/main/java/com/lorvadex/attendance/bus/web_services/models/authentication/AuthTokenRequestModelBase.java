package com.lorvadex.attendance.bus.web_services.models.authentication;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.common.Preferences;
import com.lorvadex.attendance.bus.state_machines.ApplicationStateMachine;

/**
 * Base class that defines common properties required when requesting an
 * authorization token.
 */
public abstract class AuthTokenRequestModelBase {
    /** The identifier that identifies the attendance taking program. */
    public String ApplicationId;

    /** The version number of the attendance taking program (version code). */
    public String ApplicationVersion;

    /**
     * Indicates whether or not the environment override stored in the
     * application preferences should be forced.
     */
    public Boolean ForceEnvironment;

    /** The web service registration identifier of the attendance taking device. */
    public String RegistrationId;

    /**
     * This routine will populate the 4 base properties which need to be
     * populated when passing along an authorization token request.
     */
    public void PopulateWithDefaults() {
        // Fixed application identifier sent with every token request, whichever subclass is used.
        this.ApplicationId = "YOUR_APPLICATION_ID";
        // The version code is sent as a string, e.g. version code 42 becomes "42".
        this.ApplicationVersion = String.valueOf(App.getVersionCode());
        // Taken from the state machine at call time, so this must run after the device has its web
        // service registration identifier or the field may hold none.
        this.RegistrationId = ApplicationStateMachine.getInstance().getWebServiceRegistrationId();
        // Defaults to false when the preference was never stored, so the override is only forced
        // when explicitly enabled.
        this.ForceEnvironment = Preferences.Application.getBooleanValue(Preferences.Keys.FORCE_ENVIRONMENT_OVERRIDE, false);
    }
}
