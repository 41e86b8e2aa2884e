/*
 * Declares the content provider for the web method arguments store. Its only additions to
 * ProviderBase are a tag and a pointer to the metadata class that describes the table.
 */
package com.lorvadex.device.providers.generic;

import com.lorvadex.device.providers.ProviderBase;
import com.lorvadex.device.providers.metadata.generic.WebMethodArgumentsMetaData;

public class WebMethodArgumentsProvider extends ProviderBase
{
	public static final String TAG = WebMethodArgumentsProvider.class.getSimpleName();

    @Override
    public Class<?> getMetaDataClass()
    {
        return WebMethodArgumentsMetaData.class;
    }

    @Override
    public String getProviderTag()
    {
        return TAG;
    }
}
