/*
 * Abstract ContentProvider that forwards every query, insert, bulk insert, update, delete and type
 * request to a ProviderHelper. Subclasses supply only a provider tag and a metadata class, which
 * onCreate passes with the context to build that helper. Each delegating method needs onCreate to
 * have run first, since the helper field stays null until then.
 */
package com.lorvadex.device.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public abstract class ProviderBase extends ContentProvider
{
    /**
     * Created once in onCreate and used by all the delegating methods.
     */
    private ProviderHelper _providerHelper;

    public abstract String getProviderTag();
    public abstract Class<?> getMetaDataClass();

    @Override
    public int bulkInsert(Uri uri,
            ContentValues[] values)
    {
        return _providerHelper.bulkInsert( uri, values );
    }

    @Override
    public int delete(Uri uri,
            String selection,
            String[] selectionArgs)
    {
        return _providerHelper.delete( uri, selection, selectionArgs );
    }

    @Override
    public String getType(Uri uri)
    {
        return _providerHelper.getType( uri );
    }

    @Override
    public Uri insert(Uri uri,
            ContentValues values)
    {
        return _providerHelper.insert( uri, values );
    }

    @Override
    public boolean onCreate()
    {
        // getContext is available here, and returning true tells the framework the provider
        // loaded.
        _providerHelper = new ProviderHelper( getContext(), getProviderTag(), getMetaDataClass() );
        return true;
    }

    @Override
    public Cursor query(Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder)
    {
        return _providerHelper.query( uri, projection, selection, selectionArgs, sortOrder );
    }

    @Override
    public int update(Uri uri,
            ContentValues values,
            String selection,
            String[] selectionArgs)
    {
        return _providerHelper.update( uri, values, selection, selectionArgs );
    }
}
