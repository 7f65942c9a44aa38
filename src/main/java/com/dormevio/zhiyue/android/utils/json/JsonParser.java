package com.dormevio.zhiyue.android.utils.json;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonParser {

    public JsonParser() {
    }

    /**
     * Parses with the given mapper. Blank text is not a value and fails like malformed text.
     */
    public static <T> T getValue(ObjectMapper mapper, String json, Class<T> type) throws DataParserException {
        if (json == null || json.trim().length() == 0) {
            throw new DataParserException("empty json for " + type.getSimpleName());
        }
        try {
            return mapper.readValue(json, type);
        } catch (Exception e) {
            throw new DataParserException("can't parse " + type.getSimpleName() + ": " + e.getMessage(), e);
        }
    }

    /**
     * Parses with the app's mapper. Blank text (nothing stored yet) gives null.
     */
    public static <T> T getValueEx(String json, Class<T> type) throws DataParserException {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        return getValue(JsonObjectMapper.getObjectMapper(), json, type);
    }

    /** For generic answers such as lists and maps. Blank text gives null. */
    public static <T> T getValueEx(String json, TypeReference<T> type) throws DataParserException {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return JsonObjectMapper.getObjectMapper().readValue(json, type);
        } catch (Exception e) {
            throw new DataParserException("can't parse " + type.getType() + ": " + e.getMessage(), e);
        }
    }

    public JSONArray toJsonArray(String json) throws JSONException {
        return new JSONArray(json);
    }
}
