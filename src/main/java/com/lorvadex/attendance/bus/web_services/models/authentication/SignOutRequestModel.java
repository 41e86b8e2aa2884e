/*
 * Sign-out payload that pairs a token string with a registration identifier.
 */
package com.lorvadex.attendance.bus.web_services.models.authentication;

public class SignOutRequestModel {
    public String Token;
    public String RegistrationId;
}
