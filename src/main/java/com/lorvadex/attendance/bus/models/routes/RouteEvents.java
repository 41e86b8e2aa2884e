/*
 * Names a serializable list type holding RouteEvent objects.
 */
package com.lorvadex.attendance.bus.models.routes;

import java.io.Serializable;
import java.util.ArrayList;

public class RouteEvents
    extends ArrayList<RouteEvent>
    implements Serializable {
}
