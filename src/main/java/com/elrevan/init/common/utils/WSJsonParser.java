/*
 * Converts between JSON text, maps, lists and objects. getMapForJson uses org.json and flattens
 * only one level, leaving nested values as text for callers to parse again. The other helpers are
 * thin wrappers over one shared Gson instance.
 */
package com.elrevan.init.common.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON 工具: getMapForJson 用 org.json, 其余用 Gson
 */
public class WSJsonParser {

    /**
     * Gson instances are thread-safe, so one static instance serves all callers.
     */
    private static final Gson gson = new Gson();

    /**
     * JSON 对象转 Map: 嵌套的对象和数组保留为 JSON 文本, 数字和布尔值保持 org.json 的类型,
     * null 值为 null; 解析失败返回空 Map
     */
    public static Map<String, Object> getMapForJson(String json) {
        Map<String, Object> map = new HashMap<>();
        // Any failure, including null or non-object text, is caught and printed, so callers always
        // get a map, possibly empty.
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.get(key);
                if (value instanceof JSONObject || value instanceof JSONArray) {
                    // Example: {"user":{"id":1}} gives key user with the string {"id":1}.
                    value = value.toString();
                } else if (value == JSONObject.NULL) {
                    // JSONObject.NULL is a sentinel object, so it is replaced with real null to
                    // keep callers' null checks working.
                    value = null;
                }
                map.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public static String bean2Json(Object bean) {
        return gson.toJson(bean);
    }

    public static <T> T getBeanFromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T getBeanFromMap(Map map, Class<T> clazz) {
        // Goes through a JSON tree, so map keys must match the class's field names, and Gson
        // converts map values to the field types.
        return gson.fromJson(gson.toJsonTree(map), clazz);
    }

    public static List<Object> getListFromJson(String json) {
        // The anonymous TypeToken keeps the generic type at run time; Gson returns numbers in the
        // list as Double and objects as maps.
        return gson.fromJson(json, new TypeToken<List<Object>>() {
        }.getType());
    }
}
