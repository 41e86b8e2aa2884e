package com.lorvadex.attendance.bus.common.serialization;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.joda.JodaModule;

/**
 * Helper class for working with JSON - singleton ObjectMapper pattern but with ability to register
 * a default mapper or set a different one.
 */

public final class JsonUtility {

    private static ObjectMapper _jsonObjectMapper;

    /**
     * The mapper is created lazily without synchronization, so two threads calling at the same
     * time might each build one.
     */
    public static ObjectMapper getObjectMapper() {

        if (_jsonObjectMapper == null) { initializeDefaultJsonMapper(); }

        return _jsonObjectMapper;
    }

    public static void initializeDefaultJsonMapper() {

        _jsonObjectMapper = new ObjectMapper();

        _jsonObjectMapper.registerModule(new JodaModule());
        _jsonObjectMapper.setPropertyNamingStrategy(new CaseInsensitiveNamingStrategy());
        // Unknown JSON properties are ignored, so payloads with extra fields still deserialize.
        _jsonObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * A mapper set here replaces the default one, and the default module and naming setup are not
     * applied to it.
     */
    public static void setJsonObjectMapper(ObjectMapper jsonObjectMapper) {

        _jsonObjectMapper = jsonObjectMapper;
    }
}
