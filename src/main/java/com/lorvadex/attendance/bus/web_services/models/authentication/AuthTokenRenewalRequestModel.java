/*
 * Renewal request that adds an existing Token to the base class's identifying fields.
 */
package com.lorvadex.attendance.bus.web_services.models.authentication;

public class AuthTokenRenewalRequestModel extends AuthTokenRequestModelBase {
    public String Token;
}
