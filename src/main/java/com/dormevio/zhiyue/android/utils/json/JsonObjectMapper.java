package com.dormevio.zhiyue.android.utils.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * The app's one Jackson mapper: unknown properties are ignored and fields of any visibility are read
 * and written, so beans without setters (and caches with private fields) round-trip.
 */
public class JsonObjectMapper {
    /**
     * Null fields are left out of the output. An object with no properties is written as {}
     * instead of failing.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    /**
     * Shared by every caller. A change to this configuration changes every parse and write in the
     * app.
     */
    public static ObjectMapper getObjectMapper() {
        return MAPPER;
    }
}
