/*
 * Plain mutable holder pairing a member, route and stop with two validation flags.
 */
package com.lorvadex.attendance.bus.models.members;

public class MemberRouteStopValidationResult {

    public boolean InRoute;
    public boolean IsValidStop;
    public String MemberId;
    public String MemberType;
    public String RouteId;
    public String StopId;
}
