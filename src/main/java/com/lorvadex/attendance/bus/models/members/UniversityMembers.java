/*
 * Names a serializable list type holding UniversityMember objects.
 */
package com.lorvadex.attendance.bus.models.members;

import java.io.Serializable;
import java.util.ArrayList;

public class UniversityMembers
    extends ArrayList<UniversityMember>
    implements Serializable {
}
