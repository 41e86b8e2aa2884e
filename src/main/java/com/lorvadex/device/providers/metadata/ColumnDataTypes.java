/*
 * Maps each Java-side column type to the storage type label that is written into table
 * definitions. parse accepts either the constant's name or its storage label.
 */
package com.lorvadex.device.providers.metadata;

import com.lorvadex.utilities.data.collections.CaseInsensitiveMap;

public enum ColumnDataTypes
{
	Boolean("Boolean"),
	Character("Character"),
	String("Text"),
	Short("Integer"),
	Integer("Integer"),
	Long("Integer"),
	Float("Float"),
	Double("Double"),
	Byte("Blob"),
	ByteArray("Blob");


	private String _columnDataType;
	private static CaseInsensitiveMap<ColumnDataTypes> _enumTypes;

	/**
	 * Each constant is put under both its label and its name. Short, Integer and Long all share
	 * the label "Integer", and Byte and ByteArray share "Blob", so those label keys are put
	 * several times, in declaration order.
	 */
	static
	{
		_enumTypes = new CaseInsensitiveMap<ColumnDataTypes>();

		for(ColumnDataTypes value : ColumnDataTypes.values())
		{
			_enumTypes.put(value._columnDataType, value);
			_enumTypes.put(value.name(), value);
		}
	}

	ColumnDataTypes(String columnDataType)
	{
		_columnDataType = columnDataType;
	}

	@Override
	public String toString()
	{
		return _columnDataType;
	}

	public static ColumnDataTypes parse(String columnDataType)
	{
		return _enumTypes.get(columnDataType);
	}
}
