package com.lorvadex.utilities.data;

import com.lorvadex.utilities.Objects;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.data.collections.DataColumnCollection;
import com.lorvadex.utilities.data.types.FieldType;
import com.lorvadex.utilities.exceptions.DuplicateObjectException;
import com.lorvadex.utilities.exceptions.InitializationException;
import com.lorvadex.utilities.exceptions.ObjectNotFoundException;

/**
 * Represents a single column in a DataTable and how it should be treated.
 */
public class DataColumn {

	// Fields
	/**
	 * Used to programmatically assign default names to fields when none are specified
	 */
	public static final String BASE_FIELD_NAME_FORMAT_STRING = "FIELD%d";
	/**
	 * Messages used for the exceptions thrown by the constructors and setters below.
	 */
	private static final String NULL_FIELD_SOURCE_EXCEPTION = "The source DataColumn cannot be null";
	private static final String NULL_FIELD_TYPE_EXCEPTION = "Field type cannot be null";
	private static final String PARENT_CONTAINS_FIELD_NAME_EXCEPTION = "A field with the same name already exists in the parent collection";
	private static final String TYPE_NOT_MODIFIABLE_EXCEPTION = "Field has been linked to a DataTable and cannot be modified";
	private String _fieldName;
    private FieldType _fieldType;
    private DataColumnCollection _parent;

    // Constructors
    /**
     * Default constructor used for creating an empty field with no name or type. This constructor is protected and should only be invoked by DataColumnCollection during the process of updating the collection.
     */
    protected DataColumn(){
    	_fieldName = "";
    	_fieldType = null;
    	_parent = null;
    }
	/**
	 * Creates a new DataColumn from the specified source DataColumn. This is an initialization method and should only be used to cast from one DataColumn subtype to another
	 * @param sourceColumn The DataColumn to be cast or copied
	 * @param parent The parent DataColumnCollection to which the new field should pertain
	 * @throws DuplicateObjectException
	 */
    protected DataColumn(final DataColumn sourceColumn, final DataColumnCollection parent) throws DuplicateObjectException {
    	if (sourceColumn == null) throw new IllegalArgumentException(NULL_FIELD_SOURCE_EXCEPTION);
    	_parent = parent;
    	_fieldType = sourceColumn.getFieldType();
    	setName(sourceColumn.getName());
    }
    /**
     * Creates a new column reference using the supplied name and supported FieldType. This constructor is protected and should only be invoked by <see cref="DataColumnCollection">DataColumnCollection</see> during the process of updating the collection
     * @param name
     * @param type
     */
    protected DataColumn(String name, final FieldType type) {
    	// Names are always stored in lower case, so lookups by name depend on the collection
    	// matching names the same way.
    	if (name == null) name = "";
    	if (type == null) throw new IllegalArgumentException(NULL_FIELD_TYPE_EXCEPTION);
    	_fieldName = name.toLowerCase();
    	_fieldType = type;
    	_parent = null;
    }
    /**
     * Creates a new column reference using the supplied name, FieldType and parent. This constructor is protected and should only be invoked by <see cref="DataColumnCollection">DataColumnCollection</see> during the process of updating the collection
     * @param name
     * @param type
     * @param parent
     */
    protected DataColumn(final String name, final FieldType type, final DataColumnCollection parent) {
    	this(name, type);
    	_parent = parent;
    }
	/**
	 * Equality uses the field type and the lower-cased name only; the parent is ignored, so equal
	 * columns from different collections compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		DataColumn other = (DataColumn) obj;
		if (_fieldType != other._fieldType) {
			return false;
		}
		if (_fieldName == null) {
			if (other._fieldName != null) {
				return false;
			}
		} else if (!_fieldName.equals(other._fieldName)) {
			return false;
		}
		return true;
	}
	/**
	 * Gets the FieldType of this column
	 * @return {@link FieldType} of this column
	 */
    public FieldType getFieldType() { return _fieldType; }
    /**
     * Gets the name of this column
     * @return {@link String} name of this column
     */
    public String getName() { return _fieldName; }
    /**
     * Gets the ordinal position of this column in its parent data table
     * @return {@link Integer} ordinal position of this column in its parent data table
     * @throws ObjectNotFoundException
     */
    public int getOrdinal() throws ObjectNotFoundException { return ((_parent != null) && (_parent.contains(this))) ? _parent.indexOf(this) : -1; }
    /**
     * Gets the parent DataColumnCollection to which this column belongs
     * @return {@link DataColumnCollection} to which this column belongs
     */
    public DataColumnCollection getParentCollection() { return _parent; }
    /**
     * Gets a reference to the DataTable object that contains a collection to which this column belongs (indirectly via the DataColumnCollection)
     * @return {@link DataTable} object that contains a collection to which this column belongs
     */
	public DataTable getParentTable() {
		if (_parent != null) {
			return _parent.getParentTable();
		}
		return null;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_fieldType == null) ? 0 : _fieldType.hashCode());
		result = prime * result + ((_fieldName == null) ? 0 : _fieldName.hashCode());
		return result;
	}
	/////////////////////////////////////////////////////////////
	/**
	 * Ascertains a match for the specified field name exists in the parent collection
	 * @param value field name to evaluate
	 * @return {@link Boolean} value indicating whether a match for the specified field name exists in the parent collection
	 */
    public boolean parentContainsFieldName(final String value) {
    	if(_parent != null) {
    		return _parent.contains(value);
    	}
    	return false;
    }
    protected void setFieldType(final FieldType type) throws InitializationException, IllegalArgumentException{
    	// The type is frozen once the parent collection is linked to a table, because existing
    	// rows hold values created from the old type.
    	if((_parent != null) && (_parent.getParentTable() != null)){
    		throw new InitializationException(TYPE_NOT_MODIFIABLE_EXCEPTION);
    	}
    	if(type == null){
    		throw new IllegalArgumentException(NULL_FIELD_TYPE_EXCEPTION);
    	}
    	_fieldType = type;
    }
    /**
     * Set the name of this DataColumn
     * @param name new name of this DataColumn
     * @throws DuplicateObjectException 
     */
    public void setName(final String name) throws DuplicateObjectException{
    	if(_parent != null){
    		String newName;
    		if(Strings.isNullOrEmpty(name)){
    			newName = String.format(BASE_FIELD_NAME_FORMAT_STRING, _parent.size());
    		}else{
    			newName = name.toLowerCase();
    		}
    		// This check runs against the parent even when the new name equals the column's
    		// current name, so renaming a column to its own name throws.
    		if(parentContainsFieldName(newName)){
    			throw new DuplicateObjectException(PARENT_CONTAINS_FIELD_NAME_EXCEPTION);
    		}
    		_fieldName = newName;
    	}else{
    		// Without a parent, a null name is ignored and an empty name is stored as is.
    		if(name != null){
    			_fieldName = name.toLowerCase();
    		} 
    	}
    }
    protected void setParentCollection(final DataColumnCollection newParent){
    	_parent = newParent;
    }
    /////////////////////////////////////////////////////////////
    /**
     * Gets a {@link BasicColumn} object representing the structure of this column.
     * @return A {@link BasicColumn} object representing the structure of this column.
     */
    public BasicColumn toBasicColumn(){
    	// Throws NullPointerException if the column has no type, which is the case after the
    	// protected no-argument constructor.
    	return new BasicColumn(_fieldName, _fieldType.name());
    }
    /////////////////////////////////////////////////////////////
    @Override
	public String toString () {
		return String.format("Name = %s, Type = %s", Objects.safeToString(_fieldName), Objects.safeToString(_fieldType.name()));
	}
}
