/*
 * Decides whether a signed-in identity is usable: a user with a non-blank UserId paired with a
 * token whose own isValid check passes. The identity can come from cached preferences, from an
 * explicit pair or from a session.
 */
package com.lorvadex.attendance.bus.common.authentication;

import com.lorvadex.attendance.bus.common.Preferences;
import com.lorvadex.attendance.bus.models.authentication.AuthToken;
import com.lorvadex.attendance.bus.models.session.UserSession;
import com.lorvadex.attendance.bus.models.users.SystemUser;
import com.lorvadex.utilities.Strings;

public final class AuthenticationUtility {

    public static boolean areCachedCredentialsValid() {
        SystemUser authUser = Preferences.Application.getAuthenticatedUser();
        AuthToken authToken = Preferences.Application.getWebServiceAuthToken();

        return areCredentialsValid(authUser, authToken);
    }

    public static boolean areCredentialsValid(SystemUser authUser, AuthToken authToken) {
        // Token checks run first and short-circuit, so isValid is never called on null. A null
        // user or a blank UserId fails regardless of the token.
        return (    null != authToken
                &&  authToken.isValid()
                &&  null != authUser
                &&  Strings.isNotNullOrWhitespace(authUser.UserId));
    }

    public static boolean isUserSessionValid(UserSession session) {

        if (null == session)
            return false;

        return areCredentialsValid(session.getUser(), session.getAuthToken());
    }
}
