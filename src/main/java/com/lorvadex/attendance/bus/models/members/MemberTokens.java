/*
 * Serializable list type that groups MemberToken entries.
 */
package com.lorvadex.attendance.bus.models.members;

import java.io.Serializable;
import java.util.ArrayList;

public class MemberTokens extends ArrayList<MemberToken> implements Serializable {

}
