package com.dormevio.zhiyue.android.utils.json;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonParser {

    /** Parses with the given mapper; blank or malformed text fails, the text "null" gives null. */
    public static <T> T getValue(ObjectMapper mapper, String json, Class<T> type) throws DataParserException {
        try {
            // Every failure, checked or unchecked, becomes a DataParserException that names the
            // target type.
            return mapper.readValue(json, type);
        } catch (Exception e) {
            throw new DataParserException("can't parse " + type.getSimpleName() + ": " + e.getMessage(), e);
        }
    }

    /** Parses with the app's mapper; blank text (nothing stored yet) gives null. */
    public static <T> T getValueEx(String json, Class<T> type) throws DataParserException {
        // Null, empty and whitespace-only text all give null without reaching Jackson.
        return json == null || json.trim().isEmpty() ? null : getValue(JsonObjectMapper.getObjectMapper(), json, type);
    }

    public JSONArray toJsonArray(String json) throws JSONException {
        return new JSONArray(json);
    }
}
