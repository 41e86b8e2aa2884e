package com.lorvadex.attendance.bus.web_services.models.authentication;

/**
 * Username/password variant of the token request; the constructors do not call
 * PopulateWithDefaults, so callers must fill the base properties themselves.
 */
public class BasicCredentialsAuthTokenRequestModel extends AuthTokenRequestModelBase {
    /** The unique username (login) for this attendance taking program. */
    public String Username;

    /** The password associated with this attendance taking program. */
    public String Password;

    /** Constructor not accepting any parameters. */
    public BasicCredentialsAuthTokenRequestModel() { }

    /** Constructor accepting the minimum required parameters. */
    public BasicCredentialsAuthTokenRequestModel(String username, String password) {
        // Values are stored as given; no null or empty check is made here.
        this.Username = username;
        this.Password = password;
    }
}
