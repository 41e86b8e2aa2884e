/*
 * Serializable list type that groups MemberPhoto entries.
 */
package com.lorvadex.attendance.bus.models.members;

import java.io.Serializable;
import java.util.ArrayList;

public class MemberPhotos extends ArrayList<MemberPhoto> implements Serializable {

}
