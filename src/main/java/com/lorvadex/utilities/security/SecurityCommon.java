package com.lorvadex.utilities.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.jasypt.digest.StandardStringDigester;
import org.jasypt.exceptions.EncryptionOperationNotPossibleException;
import org.jasypt.salt.RandomSaltGenerator;
import org.jasypt.util.text.BasicTextEncryptor;

/**
 * Static helpers for digests and password-based text encryption; the class holds no instance
 * state.
 */
public class SecurityCommon {

    public static final String DEFAULT_ALGORITHM = "SHA-256";

    /**
     * Every getPasswordEncryptor overload passes this count through, so callers cannot change it.
     */
    public static final int DEFAULT_ITERATIONS = 500;
    public static final int DEFAULT_SALT_SIZE = 16;              // 128 bits
    /**
     * One shared digester backs encryptText(String) and verifyPlaintext(String, String). It is
     * built during static initialization, after the constants above.
     */
    public static final StandardStringDigester TEXT_ENCRYPTOR = getPasswordEncryptor();

    /**
     * Decrypts text using the specified password.
     *
     * @param text String text to decrypt.
     * @param password String password (key) to use.
     * @return Returns the decrypted text.
     */
    public static String decryptText(String text, String password) {
        // A new encryptor is made for each call, so only the password links encryption to
        // decryption.
        BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
        textEncryptor.setPassword(password);
        return textEncryptor.decrypt(text);
    }

    /**
     * Encrypts plaintext using the standard encryptor.
     *
     * @param text String text value to encrypt.
     * @return Returns the encrypted text.
     */
    public static String encryptText(String text) {
        // This is a salted one-way digest and cannot be decrypted. The random salt gives a
        // different result each call, so compare with verifyPlaintext(text, digest), never with
        // equals.
        return TEXT_ENCRYPTOR.digest(text);
    }

    /**
     * Reversible, unlike encryptText(String). The matching call is decryptText with the same
     * password.
     */
    public static String encryptText(String text, String password) {
        // Since a new encryptor is generated, the string returned will vary for the same content.
        BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
        textEncryptor.setPassword(password);
        return textEncryptor.encrypt(text);
    }

    /**
     * Generates a random salt with default byte size.
     *
     * @return Returns the generated random salt.
     */
    public static byte[] generateRandomSalt() {
        return generateRandomSalt(DEFAULT_SALT_SIZE);
    }

    /**
     * Generates a random salt with the specified size.
     *
     * @param size int the size of the salt to generate.
     * @return Returns the generated random salt.
     */
    public static byte[] generateRandomSalt(int size) {
        return new RandomSaltGenerator().generateSalt(size);
    }

    /**
     * A null input throws NullPointerException. If MD5 is unavailable, this returns an empty
     * string.
     */
    public static String getMd5(String input) {
        String md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input can hash
            // differently across machines.
            md.update(input.getBytes());

            byte[] digest = md.digest();
            int digestSize = digest.length;
            StringBuffer hexString = new StringBuffer();

            for (int i=0;i<digestSize;i++) {
                // Each byte gives two hex digits, so the result is always 32 characters; 0x0A
                // becomes "0a".
                hexString.append(String.format("%02x", 0xFF & digest[i]));
            }

            md5 = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }


        return md5;
    }

    public static StandardStringDigester getPasswordEncryptor() {
        return getPasswordEncryptor(DEFAULT_SALT_SIZE);
    }

    public static StandardStringDigester getPasswordEncryptor(int saltSize) {
        return getPasswordEncryptor(DEFAULT_ITERATIONS, saltSize);
    }

    /**
     * numIterations is accepted but ignored; DEFAULT_ITERATIONS is always used.
     */
    public static StandardStringDigester getPasswordEncryptor(int numIterations, int saltSize) {
        // the iteration count is always the default
        return getPasswordEncryptor(DEFAULT_ALGORITHM, DEFAULT_ITERATIONS, saltSize);
    }

    public static StandardStringDigester getPasswordEncryptor(String algorithm, int numIterations, int saltSize) {
        StandardStringDigester digester = new StandardStringDigester();
        digester.setAlgorithm(algorithm);
        digester.setIterations(numIterations);
        digester.setSaltSizeBytes(saltSize);

        return digester;
    }

    /**
     * Verifies a given plaintext matches a given encrypted ("Digested") password using a randomly
     * generated salt parameter.
     *
     * @param plaintext String the plaintext attempting to match.
     * @param encryptedValue String encrypted text to compare.
     * @return True, if the given plaintext matches the given encrypted value.
     */
    public static boolean verifyPlaintext(String plaintext, String encryptedValue) {
        // Works with digests from encryptText(String), because the salt is stored in the digest.
        return TEXT_ENCRYPTOR.matches(plaintext, encryptedValue);
    }

    /**
     * Pairs with encryptText(String, String). A wrong key or malformed input returns false instead
     * of throwing.
     */
    public static boolean verifyPlaintext(String plaintext, String encryptedValue, String encryptionKey) {
        // Since a new encryptor is generated, the string returned will vary for the same content.
        // Therefore, we must compare it's un-encrypted (decrypted) contents.
        String decryptedText;
        try {
            decryptedText = decryptText(encryptedValue, encryptionKey);
        }
        catch (EncryptionOperationNotPossibleException e) {
            decryptedText = null;
        }

        // A null plaintext always gives false here.
        return (decryptedText != null) && (decryptedText.equals(plaintext));
    }
}
