/*
 * Wraps an Android Parcel so callers can read and write it through one object. Nearly every method
 * forwards unchanged to the held _parcel. The last group adds encodings the Parcel API lacks:
 * booleans as one byte, Joda DateTime values as epoch milliseconds with -1 for null, and nullable
 * boxed numbers and booleans as strings with a null string for null. A Parcel carries no field
 * names, so reads must follow the write order and use the matching pair, such as writeDateTime
 * with readDateTimeUtc or writeNullableInteger with readNullableInteger.
 */
package com.lorvadex.device.parcels;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.util.Size;
import android.util.SizeF;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.lorvadex.utilities.Dates;

import java.io.FileDescriptor;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class ParcelWrapper {

    /**
     * The parcel every call acts on; writes through the wrapper and through getParcel() land in
     * the same object and share one read/write position.
     */
    protected Parcel _parcel;

    public ParcelWrapper(Parcel parcel) {
        _parcel = parcel;
    }

    public Parcel getParcel() {
        return _parcel;
    }

    /**
     * Returns the Parcel to the platform pool; the wrapper keeps its reference, so no method may
     * be called on it afterwards.
     */
    public void recycle() {
        _parcel.recycle();
    }

    public int dataSize() {
        return _parcel.dataSize();
    }

    public int dataAvail() {
        return _parcel.dataAvail();
    }

    public int dataPosition() {
        return _parcel.dataPosition();
    }

    public int dataCapacity() {
        return _parcel.dataCapacity();
    }

    public void setDataSize(int size) {
        _parcel.setDataSize(size);
    }

    /**
     * Reads start at the current position, so after writing into this parcel it must be rewound
     * with setDataPosition(0) before the same data can be read back.
     */
    public void setDataPosition(int position) {
        _parcel.setDataPosition(position);
    }

    public void setDataCapacity(int size) {
        _parcel.setDataCapacity(size);
    }

    public byte[] marshall() {
        return _parcel.marshall();
    }

    public void unmarshall(byte[] raw, int offset, int length) {
        _parcel.unmarshall(raw, offset, length);
    }

    public void appendFrom(Parcel parcel, int offset, int length) {
        _parcel.appendFrom(parcel, offset, length);
    }

    public boolean hasFileDescriptors() {
        return _parcel.hasFileDescriptors();
    }

    public void writeInterfaceToken(String name) {
        _parcel.writeInterfaceToken(name);
    }

    /**
     * Reads the token written by writeInterfaceToken on the sending side and throws a
     * SecurityException when it names a different interface, so the two calls must come first on
     * their sides.
     */
    public void enforceInterface(String name) {
        _parcel.enforceInterface(name);
    }

    public void writeByteArray(byte[] bytes) {
        _parcel.writeByteArray(bytes);
    }

    public void writeByteArray(byte[] bytes, int offset, int length) {
        _parcel.writeByteArray(bytes, offset, length);
    }

    public void writeInt(int value) {
        _parcel.writeInt(value);
    }

    public void writeLong(long value) {
        _parcel.writeLong(value);
    }

    public void writeFloat(float value) {
        _parcel.writeFloat(value);
    }

    public void writeDouble(double value) {
        _parcel.writeDouble(value);
    }

    public void writeString(String value) {
        _parcel.writeString(value);
    }

    public void writeStrongBinder(IBinder value) {
        _parcel.writeStrongBinder(value);
    }

    public void writeStrongInterface(IInterface value) {
        _parcel.writeStrongInterface(value);
    }

    public void writeFileDescriptor(FileDescriptor value) {
        _parcel.writeFileDescriptor(value);
    }

    public void writeByte(byte value) {
        _parcel.writeByte(value);
    }

    public void writeMap(Map value) {
        _parcel.writeMap(value);
    }

    public void writeBundle(Bundle value) {
        _parcel.writeBundle(value);
    }

    public void writePersistableBundle(PersistableBundle value) {
        _parcel.writePersistableBundle(value);
    }

    public void writeSize(Size value) {
        _parcel.writeSize(value);
    }

    public void writeSizeF(SizeF value) {
        _parcel.writeSizeF(value);
    }

    public void writeList(List value) {
        _parcel.writeList(value);
    }

    public void writeArray(Object[] value) {
        _parcel.writeArray(value);
    }

    public void writeSparseArray(SparseArray<Object> value) {
        _parcel.writeSparseArray(value);
    }

    public void writeSparseBooleanArray(SparseBooleanArray value) {
        _parcel.writeSparseBooleanArray(value);
    }

    public void writeBooleanArray(boolean[] value) {
        _parcel.writeBooleanArray(value);
    }

    /**
     * The create* methods allocate an array of the length stored in the parcel, while the read*
     * methods fill an array the caller passes and throw a RuntimeException when its length differs
     * from the stored one.
     */
    public boolean[] createBooleanArray() {
        return _parcel.createBooleanArray();
    }

    public void readBooleanArray(boolean[] value) {
        _parcel.readBooleanArray(value);
    }

    public void writeCharArray(char[] value) {
        _parcel.writeCharArray(value);
    }

    public char[] createCharArray() {
        return _parcel.createCharArray();
    }

    public void readCharArray(char[] value) {
        _parcel.readCharArray(value);
    }

    public void writeIntArray(int[] value) {
        _parcel.writeIntArray(value);
    }

    public int[] createIntArray() {
        return _parcel.createIntArray();
    }

    public void readIntArray(int[] value) {
        _parcel.readIntArray(value);
    }

    public void writeLongArray(long[] value) {
        _parcel.writeLongArray(value);
    }

    public long[] createLongArray() {
        return _parcel.createLongArray();
    }

    public void readLongArray(long[] value) {
        _parcel.readLongArray(value);
    }

    public void writeFloatArray(float[] value) {
        _parcel.writeFloatArray(value);
    }

    public float[] createFloatArray() {
        return _parcel.createFloatArray();
    }

    public void readFloatArray(float[] value) {
        _parcel.readFloatArray(value);
    }

    public void writeDoubleArray(double[] value) {
        _parcel.writeDoubleArray(value);
    }

    public double[] createDoubleArray() {
        return _parcel.createDoubleArray();
    }

    public void readDoubleArray(double[] value) {
        _parcel.readDoubleArray(value);
    }

    public void writeStringArray(String[] value) {
        _parcel.writeStringArray(value);
    }

    public String[] createStringArray() {
        return _parcel.createStringArray();
    }

    public void readStringArray(String[] value) {
        _parcel.readStringArray(value);
    }

    public void writeBinderArray(IBinder[] value) {
        _parcel.writeBinderArray(value);
    }

    public IBinder[] createBinderArray() {
        return _parcel.createBinderArray();
    }

    public void readBinderArray(IBinder[] value) {
        _parcel.readBinderArray(value);
    }

    public <T extends Parcelable> void writeTypedList(List<T> value) {
        _parcel.writeTypedList(value);
    }

    public void writeStringList(List<String> value) {
        _parcel.writeStringList(value);
    }

    public void writeBinderList(List<IBinder> value) {
        _parcel.writeBinderList(value);
    }

    public <T extends Parcelable> void writeTypedArray(T[] value, int parcelableFlags) {
        _parcel.writeTypedArray(value, parcelableFlags);
    }

    public <T extends Parcelable> void writeTypedObject(T value, int parcelableFlags) {
        _parcel.writeTypedObject(value, parcelableFlags);
    }

    public void writeValue(Object value) {
        _parcel.writeValue(value);
    }

    public void writeParcelable(Parcelable value, int parcelableFlags) {
        _parcel.writeParcelable(value, parcelableFlags);
    }

    public void writeSerializable(Serializable value) {
        _parcel.writeSerializable(value);
    }

    public void writeException(Exception ex) {
        _parcel.writeException(ex);
    }

    public void writeNoException() {
        _parcel.writeNoException();
    }

    /**
     * Rethrows an exception that the other side stored with writeException, and returns normally
     * when it stored writeNoException.
     */
    public void readException() {
        _parcel.readException();
    }

    public void readException(int code, String msg) {
        _parcel.readException(code, msg);
    }

    public int readInt() {
        return _parcel.readInt();
    }

    public long readLong() {
        return _parcel.readLong();
    }

    public float readFloat() {
        return _parcel.readFloat();
    }

    public double readDouble() {
        return _parcel.readDouble();
    }

    public String readString() {
        return _parcel.readString();
    }

    public IBinder readStrongBinder() {
        return _parcel.readStrongBinder();
    }

    public ParcelFileDescriptor readFileDescriptor() {
        return _parcel.readFileDescriptor();
    }

    public byte readByte() {
        return _parcel.readByte();
    }

    /**
     * The class loader resolves class names stored for Parcelable and other custom values; readMap
     * and readList add the entries to the collection the caller passes in.
     */
    public void readMap(Map outVal, ClassLoader loader) {
        _parcel.readMap(outVal, loader);
    }

    public void readList(List outVal, ClassLoader loader) {
        _parcel.readList(outVal, loader);
    }

    public HashMap readHashMap(ClassLoader loader) {
        return _parcel.readHashMap(loader);
    }

    public Bundle readBundle() {
        return _parcel.readBundle();
    }

    public Bundle readBundle(ClassLoader loader) {
        return _parcel.readBundle(loader);
    }

    public PersistableBundle readPersistableBundle() {
        return _parcel.readPersistableBundle();
    }

    public PersistableBundle readPersistableBundle(ClassLoader loader) {
        return _parcel.readPersistableBundle(loader);
    }

    public Size readSize() {
        return _parcel.readSize();
    }

    public SizeF readSizeF() {
        return _parcel.readSizeF();
    }

    public byte[] createByteArray() {
        return _parcel.createByteArray();
    }

    public void readByteArray(byte[] val) {
        _parcel.readByteArray(val);
    }

    public ArrayList readArrayList(ClassLoader loader) {
        return _parcel.readArrayList(loader);
    }

    public Object[] readArray(ClassLoader loader) {
        return _parcel.readArray(loader);
    }

    public SparseArray readSparseArray(ClassLoader loader) {
        return _parcel.readSparseArray(loader);
    }

    public SparseBooleanArray readSparseBooleanArray() {
        return _parcel.readSparseBooleanArray();
    }

    /**
     * Needs the Creator of the same element type the writer passed to writeTypedList, since typed
     * lists store no class names.
     */
    public <T> ArrayList<T> createTypedArrayList(Parcelable.Creator<T> c) {
        return _parcel.createTypedArrayList(c);
    }

    public <T> void readTypedList(List<T> list, Parcelable.Creator<T> c) {
        _parcel.readTypedList(list, c);
    }

    public ArrayList<String> createStringArrayList() {
        return _parcel.createStringArrayList();
    }

    public ArrayList<IBinder> createBinderArrayList() {
        return _parcel.createBinderArrayList();
    }

    public void readStringList(List<String> list) {
        _parcel.readStringList(list);
    }

    public void readBinderList(List<IBinder> list) {
        _parcel.readBinderList(list);
    }

    public <T> T[] createTypedArray(Parcelable.Creator<T> c) {
        return _parcel.createTypedArray(c);
    }

    public <T> void readTypedArray(T[] val, Parcelable.Creator<T> c) {
        _parcel.readTypedArray(val, c);
    }

    public <T extends Parcelable> void writeParcelableArray(T[] value, int parcelableFlags) {
        _parcel.writeParcelableArray(value, parcelableFlags);
    }

    public Object readValue(ClassLoader loader) {
        return _parcel.readValue(loader);
    }

    public <T extends Parcelable> T readParcelable(ClassLoader loader) {
        return _parcel.readParcelable(loader);
    }

    public Parcelable[] readParcelableArray(ClassLoader loader) {
        return _parcel.readParcelableArray(loader);
    }

    public Serializable readSerializable() {
        return _parcel.readSerializable();
    }

    /**
     * Counterpart of writeBoolean: any non-zero byte counts as true, so the 1 or 0 written there
     * round-trips, and a byte from writeByte reads back true unless it is 0.
     */
    public boolean readBoolean() {
        return _parcel.readByte() != 0;
    }

    /**
     * Only a positive millisecond count becomes a date, so the -1 that writeDateTime stores for
     * null reads back as null, and so does any instant at or before the epoch, e.g. 0 or -5000 ms;
     * a positive count goes to Dates.toLocalDateTime.
     */
    public DateTime readDateTimeLocal() {
        long data = _parcel.readLong();
        return data > 0 ? Dates.toLocalDateTime(data) : null;
    }

    /**
     * Same rule as readDateTimeLocal, but the count goes to Dates.toUtcDateTime; the writer stores
     * no zone, so the reader's choice of method decides it.
     */
    public DateTime readDateTimeUtc() {
        long data = _parcel.readLong();
        return data > 0 ? Dates.toUtcDateTime(data) : null;
    }

    /**
     * Boolean.valueOf gives true only for "true" in any letter case and false for every other
     * non-null string, so this read never throws.
     */
    public Boolean readNullableBoolean() {
        String data = _parcel.readString();
        return data != null ? Boolean.valueOf(data) : null;
    }

    /**
     * Parses the string stored by writeNullableDouble; String.valueOf(1.5) is "1.5", which
     * Double.valueOf turns back into exactly 1.5.
     */
    public Double readNullableDouble() {
        String data = _parcel.readString();
        return data != null ? Double.valueOf(data) : null;
    }

    public Float readNullableFloat() {
        String data = _parcel.readString();
        return data != null ? Float.valueOf(data) : null;
    }

    /**
     * Integer.valueOf throws NumberFormatException when the stored string is not a whole number in
     * int range, e.g. "3000000000" written by writeNullableLong.
     */
    public Integer readNullableInteger() {
        String data = _parcel.readString();
        return data != null ? Integer.valueOf(data) : null;
    }

    public Long readNullableLong() {
        String data = _parcel.readString();
        return data != null ? Long.valueOf(data) : null;
    }

    /**
     * Same scheme as readNullableInteger; a stored string outside -32768 to 32767 makes
     * Short.valueOf throw NumberFormatException.
     */
    public Short readNullableShort() {
        String data = _parcel.readString();
        return data != null ? Short.valueOf(data) : null;
    }

    public void writeBoolean(boolean value) {
        _parcel.writeByte(value ? (byte) 1 : (byte) 0);
    }

    /**
     * getMillis does not depend on the zone, so only the instant is stored; null becomes -1, which
     * both readDateTime methods map back to null.
     */
    public void writeDateTime(DateTime value) {
        _parcel.writeLong((value != null) ? value.getMillis() : -1);
    }

    /**
     * A null value is written as a null string, which readString returns as null, so the reader
     * can tell null apart from any real value such as false.
     */
    public void writeNullableBoolean(Boolean value) {
        _parcel.writeString(value != null ? String.valueOf(value) : null);
    }

    public void writeNullableDouble(Double value) {
        _parcel.writeString(value != null ? String.valueOf(value) : null);
    }

    public void writeNullableFloat(Float value) {
        _parcel.writeString(value != null ? String.valueOf(value) : null);
    }

    /**
     * For example, 42 is stored as the string "42" and parsed back by readNullableInteger; reading
     * it with readInt instead would misread the data and shift every later read.
     */
    public void writeNullableInteger(Integer value) {
        _parcel.writeString(value != null ? String.valueOf(value) : null);
    }

    public void writeNullableLong(Long value) {
        _parcel.writeString(value != null ? String.valueOf(value) : null);
    }

    public void writeNullableShort(Short value) {
        _parcel.writeString(value != null ? String.valueOf(value) : null);
    }
}
