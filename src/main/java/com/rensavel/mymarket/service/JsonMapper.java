/*
 * Holds one shared Jackson ObjectMapper that wraps every serialized object in an outer property
 * named after its root name and expects that wrapper when parsing, with unknown properties failing
 * the parse. readValue returns null instead of throwing whenever parsing fails.
 */
package com.rensavel.mymarket.service;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

public class JsonMapper<T> {
    public static final ObjectMapper MAPPER = new ObjectMapper();
    private final String TAG = JsonMapper.class.getSimpleName();

    static {
        MAPPER.configure(SerializationFeature.WRAP_ROOT_VALUE, true);
        MAPPER.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
        MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, true);
    }

    public T readValue(final String value, final Class<T> klass) {
        T val = null;
        try {
            val = MAPPER.readValue(value, klass);
        } catch (final Exception e) {
            Log.e(TAG, "could not parse json", e);
        }
        return val;
    }

}
