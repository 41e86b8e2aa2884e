package com.lorvadex.utilities.data;

import com.lorvadex.utilities.Objects;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.data.collections.DataColumnCollection;
import com.lorvadex.utilities.data.collections.PrimitiveCollectionAccessorsBase;
import com.lorvadex.utilities.data.collections.listeners.IListListener;
import com.lorvadex.utilities.data.types.FieldType;
import com.lorvadex.utilities.data.types.FieldValue;
import com.lorvadex.utilities.exceptions.InitializationException;
import com.lorvadex.utilities.exceptions.ObjectNotFoundException;
import com.lorvadex.utilities.exceptions.ParseException;
import com.lorvadex.utilities.exceptions.TypeMismatchException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Represents a row of data that belongs to a parent DataTable.
 */
public class DataRow extends PrimitiveCollectionAccessorsBase<Integer> {
	
	// Fields
	private static final String INVALID_FIELD_INDEX_EXCEPTION = "The column index specified is invalid";
	private static final String INVALID_FIELD_NAME_EXCEPTION = "The specified column name does not exist in the collection";
	private static final String NULL_FIELD_EXCEPTION = "Cannot add null fields to DataRow";
	private static final String NULL_PARENT_EXCEPTION = "Parent DataTable cannot be null";
	/**
	 * Keeps this row's fields in step with the table schema; every column add, remove or change on
	 * the schema is repeated here at the same position.
	 */
	private final IListListener<DataColumn> schemaListener = new IListListener<DataColumn>(){

		@Override
		public void onCollectionChanged() {
			rebuildRow();
		}

		@Override
		public void onItemAdded(DataColumn addedItem) {
			addField(addedItem);
		}

		@Override
		public void onItemAdded(int addedItemIndex, DataColumn addedItem) {
			addField(addedItemIndex, addedItem);
		}

		@Override
		public void onItemModified(DataColumn modifiedItem) {
			int modifiedItemIndex = indexOf(modifiedItem);
			if(modifiedItemIndex >= 0){
				// The existing value is kept even if the column's type changed, so the kept value
				// may not match the new type.
				final KeyValuePair<DataColumn, FieldValue> item = new KeyValuePair<DataColumn, FieldValue>(modifiedItem, _rowData.get(modifiedItemIndex).getValue());
				_rowData.set(modifiedItemIndex, item);
			}
			
		}

		@Override
		public void onItemModified(int modifiedItemIndex, DataColumn modifiedItem) {
			// The index comes from the collection event and is trusted as is; an index outside the
			// row throws IndexOutOfBoundsException.
			final KeyValuePair<DataColumn, FieldValue> item = new KeyValuePair<DataColumn, FieldValue>(modifiedItem, _rowData.get(modifiedItemIndex).getValue());
			_rowData.set(modifiedItemIndex, item);
		}

		@Override
		public void onItemRemoved(DataColumn removedItem) {
			removeField(removedItem);
		}

		@Override
		public void onItemRemoved(int removedItemIndex, DataColumn removedItem) {
			removeField(removedItemIndex);
		}
		
	};
	/**
	 * Entries are in schema order, one per column; every index-based accessor depends on this
	 * order matching the parent table's columns.
	 */
	private final List<KeyValuePair<DataColumn, FieldValue>> _rowData;
    private final DataTable _parent;
    private boolean _initialized;
    
    // Constructors
    /**
     * Initializes a new {@link DataRow} class using the specified parent table.
     * @param parent Parent {@link DataTable} object.
     */
    protected DataRow(final DataTable parent) throws NullPointerException{
    	if(parent == null) throw new NullPointerException(NULL_PARENT_EXCEPTION);
    	_rowData = new ArrayList<KeyValuePair<DataColumn, FieldValue>>();
    	_parent = parent;
    	_initialized = false;
    }
    
    // Methods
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
		DataRow other = (DataRow) obj;
		if (_rowData == null) {
			if (other._rowData != null) {
				return false;
			}
		} else if (!_rowData.equals(other._rowData)) {
			return false;
		}
		return true;
	}
    /**
     * Gets the byte array value of the field by the specified name.
     * @param columnName Column name of the field whose value will be returned.
     * @return Byte array value of the field with the specified name.
     * @throws IllegalArgumentException
     * @throws ParseException
     * @throws IOException 
     */
	public byte[] getBlob(String columnName) throws IllegalArgumentException, ParseException, IOException {
		// A missing column name gives -1, and the index overload decides how that fails.
		return getBlob(indexOf(columnName));
	}
	/**
     * Gets the boolean value of the field by the specified name.
     * @param columnName Column name of the field whose value will be returned.
     * @return {@link Boolean} value of the field with the specified name.
	 * @throws IOException 
     */
	public boolean getBoolean(String columnName) throws IllegalArgumentException, ParseException, IOException {
		return getBoolean(indexOf(columnName));
	}
	/**
     * Gets the byte value of the field by the specified name.
     * @param columnName Column name of the field whose value will be returned.
     * @return {@link Byte} value of the field with the specified name.
     * @throws IllegalArgumentException
     * @throws ParseException
	 * @throws IOException 
     */
	public byte getByte(String columnName) throws IllegalArgumentException, ParseException, IOException {
		return getByte(indexOf(columnName));
	}
	/**
     * Gets the Character value of the field by the specified name.
     * @param columnName Column name of the field whose value will be returned.
     * @return {@link Character} value of the field with the specified name.
     * @throws IllegalArgumentException
     * @throws ParseException
	 * @throws IOException 
     */
	public char getCharacter(String columnName) throws IllegalArgumentException, ParseException, IOException {
		return getCharacter(indexOf(columnName));
	}
	/**
     * Gets the date time value of the field by the specified name.
     * @param columnName Column name of the field whose value will be returned.
     * @return {@link DateTime} value of the field with the specified name.
     * @throws IllegalArgumentException
     * @throws ParseException
	 * @throws IOException 
     */
	public DateTime getDateTime(String columnName) throws IllegalArgumentException, ParseException, IOException {
		return getDateTime(indexOf(columnName));
	}
	/**
     * Gets the double value of the field by the specified name.
     * @param columnName Column name of the field whose value will be returned.
     * @return {@link Double} value of the field with the specified name.
     * @throws IllegalArgumentException
     * @throws ParseException
	 * @throws IOException 
     */
	public double getDouble(String columnName) throws IllegalArgumentException, ParseException, IOException {
		return getDouble(indexOf(columnName));
	}
	/**
     * Gets the count of fields for the current rows
     * @return {@link Integer} count of fields in this row
     */
	public int getFieldCount(){
		return _rowData.size();
	}
	/**
     * Gets the float value of the field by the specified name.
     * @param columnName Column name of the field whose value will be returned.
     * @return {@link Float} value of the field with the specified name.
     * @throws IllegalArgumentException
     * @throws ParseException
	 * @throws IOException 
     */
	public float getFloat(String columnName) throws IllegalArgumentException, ParseException, IOException {
		return getFloat(indexOf(columnName));
	}
	/**
     * Gets the integer value of the field by the specified name.
     * @param columnName Column name of the field whose value will be returned.
     * @return {@link Integer} value of the field with the specified name.
     * @throws IllegalArgumentException
     * @throws ParseException
	 * @throws IOException 
     */
	public int getInteger(String columnName) throws IllegalArgumentException, ParseException, IOException {
		return getInteger(indexOf(columnName));
	}
	/**
     * Gets the long value of the field by the specified name.
     * @param columnName Column name of the field whose value will be returned.
     * @return {@link Long} value of the field with the specified name.
     * @throws IllegalArgumentException
     * @throws ParseException
	 * @throws IOException 
     */
	public long getLong(String columnName) throws IllegalArgumentException, ParseException, IOException {
		return getLong(indexOf(columnName));
	}
	/**
     * Gets the number value of the field by the specified name.
     * @param columnName Column name of the field whose value will be returned.
     * @return {@link Number} value of the field with the specified name.
     * @throws IllegalArgumentException
     * @throws ParseException
	 * @throws IOException 
     */
	public Number getNumber(String columnName) throws IllegalArgumentException, ParseException, IOException {
		return getNumber(indexOf(columnName));
	}
	/**
     * Gets the parent DataTable object that contains this DataRow.
     * @return Parent {@link DataTable} object that contatins this DataRow.
     */
	public DataTable getParentTable() {
		return _parent;
	}
	/**
     * Gets the short value of the field by the specified name.
     * @param columnName Column name of the field whose value will be returned.
     * @return {@link Short} value of the field with the specified name.
     * @throws IllegalArgumentException
     * @throws ParseException
	 * @throws IOException 
     */
	public short getShort(String columnName) throws IllegalArgumentException, ParseException, IOException {
		return getShort(indexOf(columnName));
	}
	/**
     * Gets the String value of the field by the specified name.
     * @param columnName Column name of the field whose value will be returned.
     * @return {@link String} value of the field with the specified name.
     * @throws IllegalArgumentException
     * @throws ParseException
	 * @throws IOException 
     */
	public String getString(String columnName) throws IllegalArgumentException, ParseException, IOException {
		return getString(indexOf(columnName));
	}
	/**
     * Gets the type of the field by the specified ordinal.
     * @param columnIndex Zero-based index of the field whose type will be returned.
     * @return {@link FieldType} value representing the type of the field specified by the passed in ordinal.
     * @throws IndexOutOfBoundsException
     */
	public FieldType getType(final int columnIndex) throws IndexOutOfBoundsException{
		// A negative or too-large index throws IndexOutOfBoundsException from the list.
		return _rowData.get(columnIndex).getKey().getFieldType();
	}
	/**
     * Gets the type of the field with the specified name.
     * @param columnName Column name of the field whose type will be returned.
     * @return {@link FieldType} value representing the type of the field specified by the passed in column name.
     * @throws IndexOutOfBoundsException
     */
	public FieldType getType(final String columnName){
		// Returns null for a null or empty name; an unknown non-empty name gives index -1 and
		// throws.
		if(!Strings.isNullOrEmpty(columnName)){
			return getType(indexOf(columnName));
		}
		return null;
	}
	/**
     * Gets the object value of the field by the specified ordinal.
     * @param columnIndex Zero-based index of the field whose value will be returned.
     * @return Object value of the field at the specified ordinal, or null if the field is null.
     * @throws IllegalArgumentException
     * @throws NullPointerException
     */
	public Object getValue(final int columnIndex) throws IllegalArgumentException, NullPointerException {
		// Only negative indexes are checked here; an index past the end throws
		// IndexOutOfBoundsException from the list.
		if(columnIndex < 0) {
			throw new IllegalArgumentException(INVALID_FIELD_INDEX_EXCEPTION);
		}
		FieldValue fval = _rowData.get(columnIndex).getValue();
		// A missing FieldValue and a FieldValue flagged null both come back as null.
		return (fval != null && !fval.isNull() ? fval.getValue() : null);
	}
	/**
	 * Gets the value of the field by the specified ordinal.
	 * @param columnIndex Zero-based index of the field whose value will be returned.
	 * @param cls Class instance describing the field's desired type.
	 * @return Object with the value of the field at the specified ordinal.
	 * @throws IllegalArgumentException
	 * @throws ParseException
	 * @throws IOException 
	 */
	public <T> T getValue(final int columnIndex, final Class<T> cls) throws IllegalArgumentException, ParseException, ParseException, IOException{
		return getValue(columnIndex, cls, false);
	}
	/**
	 * Gets the value of the field by the specified ordinal.
	 * @param columnIndex Zero-based index of the field whose value will be returned.
	 * @param cls Class instance describing the field's desired type.
	 * @param safeParse {@link Boolean} indicating whether to fail parse operations and return a default value or allow parsing to result in an unsuccessful operation.
	 * @return Object with the value of the field at the specified ordinal.
	 * @throws IllegalArgumentException
	 * @throws ParseException
	 * @throws IOException 
	 */
	public <T> T getValue(final int columnIndex, final Class<T> cls, final boolean safeParse) throws IllegalArgumentException, ParseException, ParseException, IOException{
		return getValue(columnIndex, cls, safeParse, null);
	}
	/**
	 * Gets the value of the field by the specified ordinal.
	 * @param columnIndex Zero-based index of the field whose value will be returned.
	 * @param cls Class instance describing the field's desired type.
	 * @param safeParse {@link Boolean} indicating whether to fail parse operations and return a default value or allow parsing to result in an unsuccessful operation.
	 * @param lenient allow lenient cast operations if necessary
	 * @param defaultValue Default value to be used when the field is null or in event that safeParse is true and the cast fails
	 * @return Object with the value of the field at the specified ordinal.
	 * @throws IllegalArgumentException
	 * @throws ParseException
	 * @throws IOException 
	 */
	@SuppressWarnings("unchecked")
	public <T> T getValue(final int columnIndex, final Class<T> cls, final boolean safeParse, final boolean lenient, final T defaultValue) throws IllegalArgumentException, ParseException, ParseException, IOException{
		T retVal = defaultValue;
		KeyValuePair<DataColumn, FieldValue> fieldKVP = _rowData.get(columnIndex);
		if(fieldKVP != null){
			FieldValue fval = fieldKVP.getValue();
			// Reads the value again from the pair, so a null FieldValue throws
			// NullPointerException here; it does not fall back to the default.
			if(!fieldKVP.getValue().isNull()){
				Object orig = fval.getValue();
				if(fval.getType().getUnderlyingType() != cls){
					if(safeParse){
						retVal = Objects.safeCastTo(orig, cls, lenient, defaultValue);
					}else{
						retVal = Objects.castTo(orig, cls, lenient);
					}
				}else{
					retVal = (T)orig;
				}
			}
		}
		return retVal;
	}
	/**
	 * Gets the value of the field by the specified ordinal.
	 * @param columnIndex Zero-based index of the field whose value will be returned.
	 * @param cls Class instance describing the field's desired type.
	 * @param safeParse {@link Boolean} indicating whether to fail parse operations and return a default value or allow parsing to result in an unsuccessful operation.
	 * @param defaultValue Default value to be used when the field is null or in event that safeParse is true and the cast fails
	 * @return Object with the value of the field at the specified ordinal.
	 * @throws IllegalArgumentException
	 * @throws ParseException
	 * @throws IOException 
	 */
	public <T> T getValue(final int columnIndex, final Class<T> cls, final boolean safeParse, final T defaultValue) throws IllegalArgumentException, ParseException, ParseException, IOException{
		return getValue(columnIndex, cls, safeParse, false, defaultValue);
	}
	/**
	 * Lets the base accessor class reach fields by position, with the same bounds and null rules
	 * as the int overload.
	 */
	@Override
	protected Object getValue(final Integer key){
		return getValue(key.intValue());
	}
	/**
     * Gets the object value of the field with the specified name.
     * @param columnName Column name of the field whose value will be returned.
     * @return Object value of the field with the specified name, or null if the field is null.
     * @throws IllegalArgumentException
     * @throws NullPointerException
     */
	public Object getValue(final String columnName){
		// Unlike the typed getters, an unknown name is rejected here with a clear message; it does
		// not pass -1 on to the index lookup.
		int index;
		if((index = indexOf(columnName)) < 0){
			throw new IllegalArgumentException(INVALID_FIELD_NAME_EXCEPTION);
		}
		return getValue(index);
    }
	/**
	 * Gets the value of the field with the specified name.
	 * @param columnName Name of the field whose value should be returned.
	 * @param cls Class instance describing the field's desired type.
	 * @return Object with the value of the field having the specified name.
	 * @throws IllegalArgumentException
	 * @throws ParseException
	 * @throws IOException 
	 */
	public <T> T getValue(final String columnName, final Class<T> cls) throws IllegalArgumentException, ParseException, ParseException, IOException{
		return getValue(columnName, cls, false);
	}
	/**
	 * Gets the value of the field with the specified name.
	 * @param columnName Name of the field whose value should be returned.
	 * @param cls Class instance describing the field's desired type.
	 * @param safeParse {@link Boolean} indicating whether to fail parse operations and return a default value or allow parsing to result in an unsuccessful operation.
	 * @return Object with the value of the field having the specified name.
	 * @throws IllegalArgumentException
	 * @throws ParseException
	 * @throws IOException 
	 */
	public <T> T getValue(final String columnName, final Class<T> cls, final boolean safeParse) throws IllegalArgumentException, ParseException, ParseException, IOException{
		return getValue(columnName, cls, safeParse, null);
	}
	/**
	 * Gets the value of the field with the specified name.
	 * @param columnName Name of the field whose value should be returned.
	 * @param cls Class instance describing the field's desired type.
	 * @param safeParse {@link Boolean} indicating whether to fail parse operations and return a default value or allow parsing to result in an unsuccessful operation.
	 * @param lenient allow lenient cast operations if necessary
	 * @param defaultValue Default value to be used when the field is null or in event that safeParse is true and the cast fails
	 * @return Object with the value of the field having the specified name.
	 * @throws IllegalArgumentException
	 * @throws ParseException
	 * @throws IOException 
	 */
	public <T> T getValue(final String columnName, final Class<T> cls, final boolean safeParse, final boolean lenient, final T defaultValue) throws IllegalArgumentException, ParseException, ParseException, IOException{
		// An unknown name passes -1 to the list lookup and throws IndexOutOfBoundsException; it
		// does not return defaultValue.
		return getValue(indexOf(columnName), cls, safeParse, lenient, defaultValue);
	}
	/**
	 * Gets the value of the field with the specified name.
	 * @param columnName Name of the field whose value should be returned.
	 * @param cls Class instance describing the field's desired type.
	 * @param safeParse {@link Boolean} indicating whether to fail parse operations and return a default value or allow parsing to result in an unsuccessful operation.
	 * @param defaultValue Default value to be used when the field is null or in event that safeParse is true and the cast fails
	 * @return Object with the value of the field having the specified name.
	 * @throws IllegalArgumentException
	 * @throws ParseException
	 * @throws IOException 
	 */
	public <T> T getValue(final String columnName, final Class<T> cls, final boolean safeParse, final T defaultValue) throws IllegalArgumentException, ParseException, ParseException, IOException{
		return getValue(columnName, cls, safeParse, false, defaultValue);
	}
	/**
	 * Retrieves a list containing all the values of the current row
	 * @return {@link ArrayList} of {@link Object} containing all of the values of the current row.
	 */
	public ArrayList<Object> getValues(){
		ArrayList<Object> retVal = new ArrayList<Object>();
		for(KeyValuePair<DataColumn, FieldValue> cur: _rowData){
			// Returns the raw FieldValue contents without the null-flag check that getValue(int)
			// makes, so a field flagged null may show its stored object.
			retVal.add(cur.getValue().getValue());
		}
		return retVal;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_rowData == null) ? 0 : _rowData.hashCode());
		return result;
	}
	/**
	 * Computes the ordinal position of the specified DataColumn object 
	 * @param matchedColumn DataColumn whose position in this row is being queried
	 * @return {@link Integer} value indicating the ordinal position of the matched DataColumn
	 */
	public int indexOf(final DataColumn matchedColumn) {
		// Positions come from the parent schema and not from this row's own list, so they are
		// valid only while the row is in step with the schema.
		return _parent.getColumns().indexOf(matchedColumn);
	}
	/**
	 * Computes the ordinal position of the field with the supplied column name
	 * @param columnName Name of the DataColumn whose position in this row is being queried
	 * @return {@link Integer} value indicating the ordinal position of the DataColumn with the supplied name
	 */
	public int indexOf(final String columnName) {
		return _parent.getColumns().indexOf(columnName);
	}
	/**
     * Sets the value of a field by specifying the field ordinal.
     * @param columnIndex Zero-based index of the field whose value will be changed.
     * @param value Object containing the changed value of the field.
	 * @return The previous value of the field, or null if it had none.
	 * @throws TypeMismatchException
     * @throws IndexOutOfBoundsException 
	 * @throws IllegalArgumentException 
	 * @throws IOException 
     */
	@SuppressWarnings("unchecked")
	public <T> T setValue(final int columnIndex, final T value) throws TypeMismatchException, IndexOutOfBoundsException, IllegalArgumentException, ParseException, IOException{
		if(columnIndex < 0) {
			throw new IllegalArgumentException(INVALID_FIELD_INDEX_EXCEPTION);
		}
		KeyValuePair<DataColumn, FieldValue> matchedField = _rowData.get(columnIndex);
		FieldType colType = matchedField.getKey().getFieldType();
		FieldValue origFVal = matchedField.setValue(colType.createFieldValue(value));
		// A previous value of null comes back as null. The unchecked cast assumes the old value
		// has the same type T as the new one; a mismatch fails later at the caller.
		if(origFVal != null && origFVal.getValue() != null){ 
			return (T)origFVal.getValue();
		}else{
			return null;
		}
	}
	/**
     * Sets the value of the field with the specified name.
     * @param columnName Column name of the field whose value will be changed.
     * @param value Object containing the changed value of the field.
	 * @return The previous value of the field, or null if it had none.
	 * @throws TypeMismatchException
	 * @throws ObjectNotFoundException
     * @throws IndexOutOfBoundsException 
	 * @throws IllegalArgumentException 
	 * @throws ParseException 
	 * @throws IOException 
     */
	public <T> T setValue(final String columnName, final T value) throws TypeMismatchException, ObjectNotFoundException, IndexOutOfBoundsException, IllegalArgumentException, ParseException, ParseException, IOException{
		int index;
		if((index = indexOf(columnName)) < 0){
			throw new IllegalArgumentException(INVALID_FIELD_NAME_EXCEPTION);
		}
		return setValue(index, value);
	}

	// Event Listeners
	private boolean addField(final DataColumn column) throws IllegalArgumentException {
		// Appends at the end; used when the schema reports an add with no position.
		return addField(_rowData.size(), column);
	}
	private boolean addField(final int columnIndex, final DataColumn column) throws IllegalArgumentException {
		final int sizeBeforeAdd = _rowData.size();
		if(column != null) {
			// New fields start with the type's default value, the same way buildRow fills a fresh
			// row.
			KeyValuePair<DataColumn, FieldValue> kvp = new KeyValuePair<DataColumn, FieldValue>(column, FieldType.getDefaultValue(column.getFieldType()));
			_rowData.add(columnIndex, kvp);
		} else {
			throw new IllegalArgumentException(NULL_FIELD_EXCEPTION);
		}
		return _rowData.size() > sizeBeforeAdd;
	}
	// Internal Methods
	/**
	 * Method used to build the DataRow fields internally
	 * @throws InitializationException
	 * @throws IllegalArgumentException
	 * @throws TypeMismatchException
	 * @throws ParseException
	 * @throws IOException 
	 */
	protected void buildRow() throws InitializationException, IllegalArgumentException, TypeMismatchException, ParseException, IOException{
		// Can run only once per row. Filling the fields before registering the listener means
		// schema events never reach a half-built row.
		final DataColumnCollection schema = _parent.getColumns();
		if(_initialized) throw new InitializationException("Row has already been initialized");
		for(DataColumn col: schema){
			KeyValuePair<DataColumn, FieldValue> kvp = new KeyValuePair<DataColumn, FieldValue>(col, FieldType.getDefaultValue(col.getFieldType()));
			_rowData.add(kvp);
		}
		schema.addCollectionListener(schemaListener);
		_initialized = true;
	}
	private boolean contains(final DataColumn column) {
		return _parent.getColumns().contains(column);
	}
	private boolean contains(final String columnName) {
		return _parent.getColumns().contains(columnName);
	}
	private int rowIndexOf(final DataColumn column) {
		for(int i = 0; i < _rowData.size(); ++i) {
			if(_rowData.get(i).getKey().equals(column)) {
				return i;
			}
		}
		return -1;
	}
	private void rebuildRow() {
		final DataColumnCollection schema = _parent.getColumns();
		final int requiredColumnCount = schema.size();
		// Drops fields whose column left the schema, then inserts missing columns at their schema
		// positions. The order matters, because the insert positions assume the extra fields are
		// already gone.
		retainAll(schema);
		for(int i = 0; i < requiredColumnCount; ++i) {
			final DataColumn col = schema.get(i);
			// The check asks this row's own list, so only columns missing from the row are added.
			if(rowIndexOf(col) < 0) {
				addField(i, col);
			}
		}
	}
	private boolean removeAll(final Collection<? extends DataColumn> keyCollection){
		boolean modified = false;
		final int sizeBeforeRemoveAll = _rowData.size();
		if(!Objects.isNullOrEmpty(keyCollection)){
			for(DataColumn key: keyCollection){
				// Removal looks up the index in this row's own list, so a column already gone
				// from the schema is still found and removed.
				final int rowIndex = rowIndexOf(key);
				if(rowIndex >= 0) {
					removeField(rowIndex);
				}
			}
			// The result reports only whether the row shrank, not whether every key was removed.
			if(_rowData.size() < sizeBeforeRemoveAll){
				modified = true;
			}
		}
		return modified;
	}
	private boolean removeField(final DataColumn field) {
		if(field != null){
			return removeField(field.getName());
		}
		return false;
	}
	private KeyValuePair<DataColumn, FieldValue> removeField(final int index) {
		return _rowData.remove(index);
	}
	private boolean removeField(final String fieldName) {
		int index = indexOf(fieldName);
		if(index >= 0){
			return removeField(index) != null;
		}
		return false;
	}
	private boolean retainAll(final Collection<? extends DataColumn> keyCollection){
		boolean modified;
		if(keyCollection != null){
			// Keys are queued and removed after the loop, because removing from _rowData while
			// iterating it would throw ConcurrentModificationException.
			List<DataColumn> removeQueue = new ArrayList<DataColumn>();
			for(KeyValuePair<DataColumn, FieldValue> kvp: _rowData){
				DataColumn key = kvp.getKey();
				if(!keyCollection.contains(key)){
					removeQueue.add(key);
				}
			}
			modified = removeAll(removeQueue);
		}else{
			modified = false;
		}
		return modified;
	}
	////////////////////////////////////////////////////////////////////////
	/**
	 * Creates a <see cref="BasicRow">BasicRow</see> object representing this instance of a <see cref="DataRow">DataRow</see>
	 * @return {@link BasicRow} object that represents this instance of a {@link DataRow} object.
	 */
	public BasicRow toBasicRow(){
		BasicRow retVal = new BasicRow();
		retVal.Values.addAll(this.getValues());
		return retVal;
	}
	//////////////////////////////
	@Override
	public String toString() {
		return toString(", ");
	}
	/**
	 * Generates a delimited list of the values of this DataRow.
	 * @return {@link String} version of this DataRow whose values are arranged in a delimited list.
	 */
	public String toString(String delimiter) {
		int fieldCount = _rowData.size();
		StringBuilder retText = new StringBuilder();
		if(fieldCount > 0){
			int i;
			// Puts the delimiter only between values, with no trailing delimiter; an empty row
			// gives an empty string, and null values print through safeToString.
			for(i = 0; i < fieldCount - 1; ++i){
				retText.append(Objects.safeToString(getValue(i)));
				retText.append(delimiter);
			}
			retText.append(Objects.safeToString(getValue(i)));
		}
		return retText.toString();
	}
}
