/*
 * Contract for parcelable objects that fill themselves from a database Cursor and export their
 * fields as ContentValues.
 */
package com.lorvadex.device.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcelable;

public interface IDataTableObject extends Parcelable
{
    public void populateFromCursor(Cursor cursor);
    public ContentValues toContentValues();
}
