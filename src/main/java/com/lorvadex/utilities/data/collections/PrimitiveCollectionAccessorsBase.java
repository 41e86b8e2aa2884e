/*
 * Gives every typed getter the same shape: read the stored value through the abstract getValue,
 * then convert it to the requested class with the project's Objects.castTo or Objects.safeCastTo.
 * The getters without a default go through get, which declares IllegalArgumentException,
 * ParseException and IOException. Those with a default go through safeGet, which declares no
 * checked exceptions. A subclass only has to supply getValue for its key type.
 */
package com.lorvadex.utilities.data.collections;

import com.lorvadex.utilities.Objects;
import com.lorvadex.utilities.exceptions.ParseException;

import java.io.IOException;

import org.joda.time.DateTime;

/**
 * Class containing JDBC style type safety accessor methods used for data item
 * retrieval from collections
 *
 * @param <TKey>
 */
public abstract class PrimitiveCollectionAccessorsBase<TKey> implements IPrimitiveCollectionAccessors<TKey>
{
    public <T> T get(final TKey key, Class<T> target) throws IllegalArgumentException, ParseException, IOException
    {
        // Converts whatever getValue returns, null included, with no default and no parser flag.
        return Objects.castTo(this.getValue(key), target);
    }

    public <T> T get(final TKey key,
            Class<T> target,
            boolean useParsers,
            T defaultValue) throws IllegalArgumentException, ParseException, IOException
    {
        // A null stored value returns defaultValue at once, without conversion. Any other value
        // goes to castTo with useParsers, so a value that cannot be converted is left to castTo
        // and not replaced by the default.
        Object internalRepresentation = this.getValue(key);

        if (internalRepresentation == null)
        {
            return defaultValue;
        }

        return Objects.castTo(internalRepresentation, target, useParsers);
    }

    public <T> T get(final TKey key, Class<T> target, T defaultValue) throws IllegalArgumentException, ParseException, IOException
    {
        // Fixes useParsers to false.
        return this.get(key, target, false, defaultValue);
    }

    @Override
    public byte[] getBlob(final TKey key) throws IllegalArgumentException, ParseException, IOException
    {
        return this.get(key, byte[].class);
    }

    @Override
    public byte[] getBlob(final TKey key, byte[] defaultValue)
    {
        // Reads through safeGet with the default, so this overload and the other typed getters
        // with defaults declare no checked exceptions.
        return this.safeGet(key, byte[].class, defaultValue);
    }

    @Override
    public boolean getBoolean(final TKey key) throws IllegalArgumentException, ParseException, IOException
    {
        return this.get(key, boolean.class);
    }

    @Override
    public boolean getBoolean(final TKey key, boolean defaultValue)
    {
        return this.safeGet(key, boolean.class, defaultValue);
    }

    @Override
    public byte getByte(final TKey key) throws IllegalArgumentException, ParseException, IOException
    {
        return this.get(key, byte.class);
    }

    @Override
    public byte getByte(final TKey key, byte defaultValue)
    {
        return this.safeGet(key, byte.class, defaultValue);
    }

    @Override
    public char getCharacter(final TKey key) throws IllegalArgumentException, ParseException, IOException
    {
        return this.get(key, char.class);
    }

    @Override
    public char getCharacter(final TKey key, char defaultValue)
    {
        return this.safeGet(key, char.class, defaultValue);
    }

    @Override
    public CharSequence getCharSequence(final TKey key) throws IllegalArgumentException, ParseException, IOException
    {
        // Asks for the CharSequence interface rather than a concrete class.
        return this.get(key, CharSequence.class);
    }

    @Override
    public CharSequence getCharSequence(final TKey key, CharSequence defaultValue)
    {
        return this.safeGet(key, CharSequence.class, defaultValue);
    }

    @Override
    public DateTime getDateTime(final TKey key) throws IllegalArgumentException, ParseException, IOException
    {
        return this.get(key, DateTime.class);
    }

    @Override
    public DateTime getDateTime(final TKey key, DateTime defaultValue)
    {
        return this.safeGet(key, DateTime.class, defaultValue);
    }

    @Override
    public double getDouble(final TKey key) throws IllegalArgumentException, ParseException, IOException
    {
        return this.get(key, double.class);
    }

    @Override
    public double getDouble(final TKey key, double defaultValue)
    {
        return this.safeGet(key, double.class, defaultValue);
    }

    @Override
    public float getFloat(final TKey key) throws IllegalArgumentException, ParseException, IOException
    {
        return this.get(key, float.class);
    }

    @Override
    public float getFloat(final TKey key, float defaultValue)
    {
        return this.safeGet(key, float.class, defaultValue);
    }

    @Override
    public int getInteger(final TKey key) throws IllegalArgumentException, ParseException, IOException
    {
        // The primitive class int.class is requested, and the result is unboxed to int on return.
        // The other primitive getters work the same way with their own classes.
        return this.get(key, int.class);
    }

    @Override
    public int getInteger(final TKey key, int defaultValue)
    {
        return this.safeGet(key, int.class, defaultValue);
    }

    @Override
    public long getLong(final TKey key) throws IllegalArgumentException, ParseException, IOException
    {
        return this.get(key, long.class);
    }

    @Override
    public long getLong(final TKey key, long defaultValue)
    {
        return this.safeGet(key, long.class, defaultValue);
    }

    @Override
    public Number getNumber(final TKey key) throws IllegalArgumentException, ParseException, IOException
    {
        // Asks for the abstract Number type, so any numeric form the conversion yields can be
        // returned as is.
        return this.get(key, Number.class);
    }

    @Override
    public Number getNumber(final TKey key, Number defaultValue)
    {
        return this.safeGet(key, Number.class, defaultValue);
    }

    @Override
    public short getShort(final TKey key) throws IllegalArgumentException, ParseException, IOException
    {
        return this.get(key, short.class);
    }

    @Override
    public short getShort(final TKey key, short defaultValue)
    {
        return this.safeGet(key, short.class, defaultValue);
    }

    @Override
    public String getString(final TKey key) throws IllegalArgumentException, ParseException, IOException
    {
        return this.get(key, String.class);
    }

    @Override
    public String getString(final TKey key, String defaultValue)
    {
        return this.safeGet(key, String.class, defaultValue);
    }

    public <T> T safeGet(final TKey key, Class<T> target)
    {
        // Conversion of the stored value is left to Objects.safeCastTo. An exception thrown by
        // getValue itself still reaches the caller, because getValue runs before the conversion.
        return Objects.safeCastTo(this.getValue(key), target);
    }

    public <T> T safeGet(final TKey key,
            Class<T> target,
            boolean useParsers,
            T defaultValue)
    {
        // Only this overload passes a parser flag. The typed getters with defaults use the
        // three-argument form below.
        return Objects.safeCastTo(this.getValue(key), target, useParsers, defaultValue);
    }

    public <T> T safeGet(final TKey key, Class<T> target, T defaultValue)
    {
        return Objects.safeCastTo(this.getValue(key), target, defaultValue);
    }

    /**
     * Gets the internal dataToRead formatted value of the provided field
     *
     * @param key
     * @return Returns the internally formatted value of the field
     */
    protected abstract Object getValue(final TKey key);
}
