package com.lorvadex.utilities.data.collections;

import org.joda.time.DateTime;

/**
 * Interface for accessor method providing JDBC style type safety for data item
 * retrieval from key value collections.
 *
 * @param <TKey>
 */
public interface IPrimitiveCollectionAccessors<TKey>
{
    /**
     * Employs type-safe cast to convert the internal dataToRead formatted
     * value of the provided field to a byte[]
     *
     * @param key
     * @return
     */
    public byte[] getBlob(TKey key)
            throws Exception;

    /**
     * Returns defaultValue in place of throwing when the value can't be read or converted.
     */
    public byte[] getBlob(TKey key, byte[] defaultValue);

    /**
     * Employs type-safe cast to convert the internal dataToRead formatted
     * value of the provided field to a boolean
     *
     * @param key
     * @return
     */
    public boolean getBoolean(TKey key)
            throws Exception;

    /**
     * Returns defaultValue in place of throwing when the value can't be converted.
     */
    public boolean getBoolean(TKey key, boolean defaultValue);

    /**
     * Employs type-safe cast to convert the internal dataToRead formatted
     * value of the provided field to a byte
     *
     * @param key
     * @return
     */
    public byte getByte(TKey key)
            throws Exception;

    /**
     * Returns defaultValue in place of throwing when the value can't be converted.
     */
    public byte getByte(TKey key, byte defaultValue);

    /**
     * Employs type-safe cast to convert the internal dataToRead formatted
     * value of the provided field to a char
     *
     * @param key
     * @return
     */
    public char getCharacter(TKey key)
            throws Exception;

    /**
     * Returns defaultValue in place of throwing when the value can't be converted.
     */
    public char getCharacter(TKey key, char defaultValue);

    /**
     * Employs type-safe cast to convert the internal dataToRead formatted
     * value of the provided field to a CharSequence
     *
     * @param key
     * @return
     */
    public CharSequence getCharSequence(TKey key)
            throws Exception;

    /**
     * Returns defaultValue in place of throwing when the value can't be converted.
     */
    public CharSequence getCharSequence(TKey key,
            CharSequence defaultValue);

    /**
     * Employs type-safe cast to convert the internal dataToRead formatted
     * value of the provided field to a DateTime
     *
     * @param key
     * @return
     */
    public DateTime getDateTime(TKey key)
            throws Exception;

    /**
     * Returns defaultValue in place of throwing when the value can't be converted.
     */
    public DateTime getDateTime(TKey key, DateTime defaultValue);

    /**
     * Employs type-safe cast to convert the internal dataToRead formatted
     * value of the provided field to a double
     *
     * @param key
     * @return
     */
    public double getDouble(TKey key)
            throws Exception;

    /**
     * Returns defaultValue in place of throwing when the value can't be converted.
     */
    public double getDouble(TKey key, double defaultValue);

    /**
     * Employs type-safe cast to convert the internal dataToRead formatted
     * value of the provided field to a float
     *
     * @param key
     * @return
     */
    public float getFloat(TKey key)
            throws Exception;

    /**
     * Returns defaultValue in place of throwing when the value can't be converted.
     */
    public float getFloat(TKey key, float defaultValue);

    /**
     * Employs type-safe cast to convert the internal dataToRead formatted
     * value of the provided field to an int
     *
     * @param key
     * @return
     */
    public int getInteger(TKey key)
            throws Exception;

    /**
     * Returns defaultValue in place of throwing when the value can't be converted.
     */
    public int getInteger(TKey key, int defaultValue);

    /**
     * Employs type-safe cast to convert the internal dataToRead formatted
     * value of the provided field to a long
     *
     * @param key
     * @return
     */
    public long getLong(TKey key)
            throws Exception;

    /**
     * Returns defaultValue in place of throwing when the value can't be converted.
     */
    public long getLong(TKey key, long defaultValue);

    /**
     * Employs type-safe cast to convert the internal dataToRead formatted
     * value of the provided field to a Number
     *
     * @param key
     * @return
     */
    public Number getNumber(TKey key)
            throws Exception;

    /**
     * Returns defaultValue in place of throwing when the value can't be converted.
     */
    public Number getNumber(TKey key, Number defaultValue);

    /**
     * Employs type-safe cast to convert the internal dataToRead formatted
     * value of the provided field to a short
     *
     * @param key
     * @return
     */
    public short getShort(TKey key)
            throws Exception;

    /**
     * Returns defaultValue in place of throwing when the value can't be converted.
     */
    public short getShort(TKey key, short defaultValue);

    /**
     * Employs type-safe cast to convert the internal dataToRead formatted
     * value of the provided field to a String
     *
     * @param key
     * @return
     */
    public String getString(TKey key)
            throws Exception;

    /**
     * Returns defaultValue in place of throwing when the value can't be converted.
     */
    public String getString(TKey key, String defaultValue);
}
