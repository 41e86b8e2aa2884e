/*
 * Declares the content provider for the web methods store. It gives ProviderBase a tag and the
 * metadata class that describes the web_methods table.
 */
package com.lorvadex.device.providers.generic;

import com.lorvadex.device.providers.ProviderBase;
import com.lorvadex.device.providers.metadata.generic.WebMethodsMetaData;

public class WebMethodsProvider extends ProviderBase
{
	public static final String TAG = WebMethodsProvider.class.getSimpleName();

    @Override
    public Class<?> getMetaDataClass()
    {
        return WebMethodsMetaData.class;
    }

    @Override
    public String getProviderTag()
    {
        return TAG;
    }
}
