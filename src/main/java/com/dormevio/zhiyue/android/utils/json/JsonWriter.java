/*
 * Turns any object into JSON text with the app's shared mapper, so null fields are left out, and
 * wraps any failure in JsonFormaterException naming the value.
 */
package com.dormevio.zhiyue.android.utils.json;

import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;

public class JsonWriter {

    public static String writeValue(Object value) throws JsonFormaterException {
        try {
            return JsonObjectMapper.getObjectMapper().writeValueAsString(value);
        } catch (Exception e) {
            throw new JsonFormaterException("can't write " + value, e);
        }
    }
}
