package com.huawei.parentcontrol.utils.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import com.huawei.parentcontrol.utils.ParentControlLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Converts beans to and from JSON with one shared Gson; bad input gives null.
 */
public class GsonUtil {
    private static final String TAG = "GsonUtil";
    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public static String toJson(Object bean) {
        return GSON.toJson(bean);
    }

    public static JSONObject beanToJson(Object bean) {
        try {
            return new JSONObject(toJson(bean));
        } catch (JSONException e) {
            ParentControlLogger.logError(TAG, "beanToJson -> JSONException");
            return null;
        }
    }

    public static <T> T gsonToBean(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            ParentControlLogger.logError(TAG, "gsonToBean -> " + e.getClass().getSimpleName());
            return null;
        }
    }

    public static <T> List<T> gsonToBeanList(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
        } catch (JsonParseException e) {
            ParentControlLogger.logError(TAG, "gsonToBeanList -> " + e.getClass().getSimpleName());
            return null;
        }
    }
}
