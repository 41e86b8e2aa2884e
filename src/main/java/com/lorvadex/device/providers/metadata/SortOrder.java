/*
 * Sort direction for keys and indexes, with SQL-style text. Default renders as an empty string, so
 * parse("") yields Default. parse also accepts the constant name.
 */
package com.lorvadex.device.providers.metadata;

import com.lorvadex.utilities.data.collections.CaseInsensitiveMap;

public enum SortOrder
{
	Ascending("asc"),
	Descending("desc"),
	Default("");
	
	private String _sortOrder;
	private static CaseInsensitiveMap<SortOrder> _enumTypes;
	
	static
	{
		_enumTypes = new CaseInsensitiveMap<SortOrder>();
		
		for(SortOrder value : SortOrder.values())
		{
			_enumTypes.put(value._sortOrder, value);
			_enumTypes.put(value.name(), value);
		}
	}
	
	SortOrder(String sortOrder)
	{
		_sortOrder = sortOrder;
	}
	
	@Override
	public String toString()
	{
		return _sortOrder;
	}
	
	public static SortOrder parse(String sortOrder)
	{
		return _enumTypes.get(sortOrder);
	}
}
