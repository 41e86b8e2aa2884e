/*
 * Holds an object whose "d" property carries Base64 text, and decodes that text to bytes on
 * request.
 */
package com.lorvadex.utilities.json;

import com.lorvadex.utilities.Base64;

import java.io.IOException;

public class AsmxJsonBase64Data {
    // region Variables
    public String d;
    // endregion

    // region Properties
    public byte[] getDecodedResponse() throws IOException {
        return Base64.decode(d);
    }
    // endregion
}
