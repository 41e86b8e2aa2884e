/*
 * A list of University records, made Serializable so the whole list can be stored or passed at
 * once.
 */
package com.lorvadex.attendance.bus.models.universities;

import java.io.Serializable;
import java.util.ArrayList;

public class Universities extends ArrayList<University> implements Serializable
{

}
