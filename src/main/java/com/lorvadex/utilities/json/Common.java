/*
 * Holds shared static ObjectMappers and helpers that read JSON from strings or from buffered
 * streams. The helpers detect ASMX-style envelopes of the form {"d":...} and unwrap the payload
 * held under "d". They can also decode that payload as Base64 bytes, serialize objects, and wrap a
 * string in the envelope. Stream readers call Streams.resetStream before each read, so isAsmxJson
 * can peek at the prefix and the later parse still starts from the same point.
 */
package com.lorvadex.utilities.json;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.lorvadex.utilities.Streams;
import com.lorvadex.utilities.Strings;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public final class Common {
    // region Constants
    public static final String ASMX_JSON_TAG = "{\"d\":";

    /**
     * The envelope is first read as a string-to-string map, so "d" must hold JSON text inside a
     * string, which is then parsed again; a "d" holding an object fails at this first read.
     */
    public static final TypeReference<Map<String, String>> ASMX_JSON_TYPE_REFERENCE =
            new TypeReference<Map<String, String>>() {
            };
    // endregion

    // region Variables
    public static ObjectMapper ADVANCED_JSON_OBJECT_MAPPER = buildAdvancedObjectMapper();
    /**
     * Both mappers are public, non-final and built when the class loads. The advanced one carries
     * JodaModule and the custom date module, while this one keeps Jackson's defaults.
     */
    public static ObjectMapper JSON_OBJECT_MAPPER = buildObjectMapper();
    // endregion

    // region Methods
    public static ObjectMapper buildAdvancedObjectMapper() {
        // Iso8601 is the default output style.
        return buildAdvancedObjectMapper(DateSerializationTypes.Iso8601);
    }

    public static ObjectMapper buildAdvancedObjectMapper(DateSerializationTypes serializationType) {
        ObjectMapper mapper = null;

        try {
            mapper = new ObjectMapper();
            mapper.registerModule(new JodaModule());
            // Registered after JodaModule, so Jackson consults these serializers and deserializers
            // first for the date types both modules handle.
            mapper.registerModule(new AdvancedDateTimeModule(serializationType));
        } catch (Exception ex) {
            // On failure, the stack trace is printed and whatever was built so far is returned:
            // null if construction failed, or a partly configured mapper if a registration failed.
            ex.printStackTrace();
        }

        return mapper;
    }

    public static ObjectMapper buildObjectMapper() {
        ObjectMapper mapper = null;

        try {
            mapper = new ObjectMapper();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return mapper;
    }

    public static <T> T deserializeAsmxJson(BufferedInputStream stream, Class<T> resultClass)
            throws JsonParseException, JsonMappingException, IOException {
        if (stream != null) {
            // Resets the stream so that the prefix already consumed by isAsmxJson is read again.
            Streams.resetStream(stream);
            Map<String, String> value = ADVANCED_JSON_OBJECT_MAPPER.readValue(stream, ASMX_JSON_TYPE_REFERENCE);
            // The "d" string is parsed a second time; for example, {"d":"{\"a\":1}"} yields the
            // text {"a":1}, which is then mapped to resultClass.
            return ADVANCED_JSON_OBJECT_MAPPER.readValue(value.get("d"), resultClass);
        }
        // A null stream gives null rather than an exception.
        return null;
    }

    /**
     * Same as the Class overload, but takes a TypeReference so generic targets such as lists keep
     * their element type.
     */
    public static <T> T deserializeAsmxJson(BufferedInputStream stream, TypeReference<T> typeReference)
            throws JsonParseException, JsonMappingException, IOException {
        if (stream != null) {
            Streams.resetStream(stream);
            Map<String, String> value = ADVANCED_JSON_OBJECT_MAPPER.readValue(stream, ASMX_JSON_TYPE_REFERENCE);
            return ADVANCED_JSON_OBJECT_MAPPER.readValue(value.get("d"), typeReference);
        }
        return null;
    }

    public static <T> T deserializeAsmxJson(String json, Class<T> resultClass) throws JsonParseException,
            JsonMappingException, IOException {
        // Null or empty text gives null instead of a parse error.
        if (!Strings.isNullOrEmpty(json)) {
            Map<String, String> value = ADVANCED_JSON_OBJECT_MAPPER.readValue(json, ASMX_JSON_TYPE_REFERENCE);
            return ADVANCED_JSON_OBJECT_MAPPER.readValue(value.get("d"), resultClass);
        }
        return null;
    }

    public static <T> T deserializeAsmxJson(String json, TypeReference<T> typeReference) throws JsonParseException,
            JsonMappingException, IOException {
        if (!Strings.isNullOrEmpty(json)) {
            Map<String, String> value = ADVANCED_JSON_OBJECT_MAPPER.readValue(json, ASMX_JSON_TYPE_REFERENCE);
            return ADVANCED_JSON_OBJECT_MAPPER.readValue(value.get("d"), typeReference);
        }
        return null;
    }

    public static byte[] deserializeAsmxJsonAsBase64Binary(BufferedInputStream stream) throws JsonParseException,
            JsonMappingException, IOException {
        byte[] binaryData = null;

        if (stream != null) {
            Streams.resetStream(stream);

            // A streaming parser decodes the bytes directly, without first building a map of
            // strings.
            JsonParser jp = ADVANCED_JSON_OBJECT_MAPPER.getFactory().createParser(stream);
            // The first token is the opening brace; nextValue then moves past the field name to
            // its value.
            jp.nextToken();
            // The field's name is never checked, so the first value is decoded whatever it is
            // called.
            jp.nextValue();

            // Decodes the current string token using Jackson's default Base64 variant.
            binaryData = jp.getBinaryValue();
        }

        return binaryData;
    }

    public static void deserializeAsmxJsonAsBase64Binary(BufferedInputStream stream, OutputStream output)
            throws JsonParseException, JsonMappingException, IOException {
        // The stream must not be null: a null stream makes bytes null, and OutputStream.write then
        // throws NullPointerException.
        byte[] bytes = deserializeAsmxJsonAsBase64Binary(stream);
        output.write(bytes);
        // Flushes so that callers see the bytes without closing the output themselves.
        output.flush();
    }

    public static byte[] deserializeAsmxJsonAsBase64Binary(String json) throws JsonParseException,
            JsonMappingException, IOException {
        if (!Strings.isNullOrEmpty(json)) {
            // This maps to AsmxJsonBase64Data, so the property must be named "d"; with default
            // mapper settings, any extra property makes the read fail.
            AsmxJsonBase64Data base64Data = ADVANCED_JSON_OBJECT_MAPPER.readValue(json, AsmxJsonBase64Data.class);
            return base64Data.getDecodedResponse();
        }
        return null;
    }

    public static <T> T deserializeJson(BufferedInputStream stream, Class<T> resultClass) throws JsonParseException,
            JsonMappingException, IOException {
        // isAsmxJson resets the stream after peeking, so either branch reads from the start.
        if (isAsmxJson(stream)) {
            return deserializeAsmxJson(stream, resultClass);
        }
        return ADVANCED_JSON_OBJECT_MAPPER.readValue(stream, resultClass);
    }

    public static <T> T deserializeJson(BufferedInputStream stream, TypeReference<T> typeReference)
            throws JsonParseException, JsonMappingException, IOException {
        if (isAsmxJson(stream)) {
            return deserializeAsmxJson(stream, typeReference);
        }
        return ADVANCED_JSON_OBJECT_MAPPER.readValue(stream, typeReference);
    }

    public static <T> T deserializeJson(String json, Class<T> resultClass) throws JsonParseException,
            JsonMappingException, IOException {
        // Detection needs the exact prefix, compared without regard to case; text such as { "d":
        // with a space is not detected and is parsed as plain JSON.
        if (isAsmxJson(json)) {
            return deserializeAsmxJson(json, resultClass);
        }
        return ADVANCED_JSON_OBJECT_MAPPER.readValue(json, resultClass);
    }

    public static <T> T deserializeJson(String json, TypeReference<T> typeReference) throws JsonParseException,
            JsonMappingException, IOException {
        if (isAsmxJson(json)) {
            return deserializeAsmxJson(json, typeReference);
        }
        return ADVANCED_JSON_OBJECT_MAPPER.readValue(json, typeReference);
    }

    public static boolean isAsmxJson(BufferedInputStream stream) {
        if (stream != null) {
            // The tag is 5 characters long, so exactly 5 bytes are peeked.
            int maxCount = ASMX_JSON_TAG.length();
            byte[] bytes = new byte[maxCount];
            String value = "";

            try {
                Streams.resetStream(stream);

                // A single read may return fewer bytes than asked for even when more data follows;
                // value then stays empty and the method returns false.
                int readCount = stream.read(bytes, 0, maxCount);
                if (readCount == maxCount) {
                    // The bytes are decoded with the platform charset; the tag itself is plain
                    // ASCII.
                    value = new String(bytes);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    // Resetting in finally leaves the stream at its start for the caller, even
                    // after an error.
                    Streams.resetStream(stream);
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                }
            }

            // An empty value means the read came up short or failed.
            if (!Strings.isNullOrEmpty(value)) {
                return value.equalsIgnoreCase(ASMX_JSON_TAG);
            }
        }
        return false;
    }

    public static boolean isAsmxJson(String json) {
        // The length check keeps substring from throwing on text shorter than the tag.
        if (!Strings.isNullOrEmpty(json) && json.length() >= ASMX_JSON_TAG.length()) {
            String value = json.substring(0, ASMX_JSON_TAG.length());
            return value.equalsIgnoreCase(ASMX_JSON_TAG);
        }

        return false;
    }

    public static String serializeToJson(Object value) throws JsonGenerationException, JsonMappingException,
            IOException {
        if (value != null) {
            return ADVANCED_JSON_OBJECT_MAPPER.writeValueAsString(value);
        }

        // A null value gives an empty string rather than the JSON literal null.
        return "";
    }

    public static String toAsmxJson(String value) {
        // Wraps the value as a JSON string, escaping quotes, backslashes and control characters.
        // Null becomes "".
        String escaped = new String(JsonStringEncoder.getInstance().quoteAsString(value == null ? "" : value));
        // For example, the input a"b becomes {"d":"a\"b"}, which isAsmxJson recognises and the
        // deserializers unwrap.
        return String.format("%s\"%s\"}", ASMX_JSON_TAG, escaped);
    }
    // endregion
}
