package com.lorvadex.utilities.security;

import com.lorvadex.utilities.Strings;

import java.util.UUID;

/**
 * The purpose of the ExpiringEncryptionKey is to provide a way to generate a random encryption key
 * that can expire for a given period of time.
 *
 */
public class ExpiringEncryptionKey {

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; the product fits in an int before it is
     * widened to long.
     */
    public static long DEFAULT_EXPIRATION_INTERVAL = (24 * 60 * 60 * 1000); //this should generate a new key once every 24 hours.

    private long _expirationInterval;
    /**
     * An absolute time in milliseconds since the epoch; getEncryptionkey compares it against
     * System.currentTimeMillis().
     */
    private long _nextExpirationDate;
    private String _encryptionKey;
    private String _internalEncryptionSeed;
    private String _publicEncryptionSeed;

    /**
     * Initializes an instance of the ExpiringEncryptionKey class with default settings.
     */
    public ExpiringEncryptionKey() {
        this.initialize(null, ExpiringEncryptionKey.DEFAULT_EXPIRATION_INTERVAL);
    }

    /**
     * Initializes an instance of the ExpiringEncryptionKey class with the given expiration interval.
     * @param expirationInterval - The interval, in milliseconds for which the encryption key should change.
     */
    public ExpiringEncryptionKey(long expirationInterval) {
        this.initialize(null, expirationInterval);
    }

    /**
     * Initializes an instance of the ExpiringEncryptionKey class with the given public encryption seed and a given expiration
     * interval.
     * @param publicEncryptionSeed - A public encryption seed that can be used to verify your internal one.
     * @param expirationInterval - The interval, in milliseconds for which the encryption key should change.
     */
    public ExpiringEncryptionKey(String publicEncryptionSeed, long expirationInterval) {
        this.initialize(publicEncryptionSeed, expirationInterval);
    }

    /**
     * Computes the next expiration date for the internal encryption key.
     * @param expirationInterval - The interval for which to expire the encryption key.
     * @return Returns the computed expiration date.
     */
    protected long computeNextExpirationDate(long expirationInterval) {
        // A zero or negative interval makes the key regenerate on every call to getEncryptionkey.
        return (System.currentTimeMillis() + expirationInterval);
    }

    /**
     * Returns the current encryption key, but generating a new one if the current one expires.
     * @return Returns a new encryption key.
     */
    public String getEncryptionkey() {
        // has the current key expired?
        if (System.currentTimeMillis() >= this._nextExpirationDate) {
            // regenerate our internal seed
            this._internalEncryptionSeed = UUID.randomUUID().toString();

            // generate a new encryption key from of the public and private encryption seeds.
            this._encryptionKey = SecurityCommon.encryptText(this._publicEncryptionSeed + this._internalEncryptionSeed);

            // compute our next expiration date
            this._nextExpirationDate = computeNextExpirationDate(this._expirationInterval);
        }

        // Until the first expiration this returns the key computed by initialize from the public
        // and internal seeds.
        return this._encryptionKey;
    }

    /**
     * Called internally by the constructor. Initializes this instance of the ExpiringEncryptionKey class with the given
     * public encryption seed and a given expiration interval.
     * @param publicEncryptionSeed - A public encryption seed that can be used to verify your internal one.
     * @param expirationInterval - The interval, in milliseconds for which the encryption key should change.
     */
    private void initialize(String publicEncryptionSeed, long expirationInterval) {
        // A null or empty seed is replaced with a random UUID, so the public seed is never empty.
        if (Strings.isNullOrEmpty(publicEncryptionSeed)) {
            publicEncryptionSeed = UUID.randomUUID().toString();
        }
        // This seed is combined with the public seed to form the initial key.
        this._internalEncryptionSeed = UUID.randomUUID().toString();

        // set our public encryption seed from the given
        this._publicEncryptionSeed = publicEncryptionSeed;

        // set our expiration interval
        this._expirationInterval = expirationInterval;

        // compute our next expiration date
        this._nextExpirationDate = computeNextExpirationDate(this._expirationInterval);

        // generate our encryption key from the public and internal encryption seeds
        this._encryptionKey = SecurityCommon.encryptText(publicEncryptionSeed + this._internalEncryptionSeed);
    }
}
