package com.lorvadex.attendance.bus.models.members;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A named list type for members, usable wherever a concrete Serializable list class is needed.
 */
public class EventMembers extends ArrayList<EventMember> implements Serializable {

}
