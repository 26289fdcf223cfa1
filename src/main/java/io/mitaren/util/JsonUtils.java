/*
 * Centralises Gson setup so every conversion in the program uses the same number serialisation.
 * Each helper starts from formatGson, adds disableHtmlEscaping and builds a fresh Gson per call.
 * Object-to-object conversion works as a JSON round trip, serialising the source and parsing the
 * result into the target type.
 */
package io.mitaren.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class JsonUtils {

    /**
     * Returns a builder rather than a Gson so callers can add options such as disableHtmlEscaping
     * before create. The adapters are serialisers only, so parsing is unaffected by them.
     */
    public static GsonBuilder formatGson() {
        return new GsonBuilder()
                .registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
                    @Override
                    public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
                        // Writes 0 in place of a null Double handed to this serialiser.
                        if (src == null) {
                            return new JsonPrimitive(0);
                        }

                        // A whole-valued Double is written without a fraction, e.g. 3.0 becomes 3,
                        // while 2.5 fails the comparison and is written as 2.5.
                        if (src == src.longValue()) {
                            return new JsonPrimitive(src.longValue());
                        }

                        return new JsonPrimitive(src);
                    }
                }).registerTypeAdapter(Integer.class, new JsonSerializer<Integer>() {
                    @Override
                    public JsonElement serialize(Integer src, Type typeOfSrc, JsonSerializationContext context) {
                        if (src == null) {
                            return new JsonPrimitive(0);
                        }

                        // Every int equals its long value, so every Integer is written through its
                        // long form, e.g. 7 stays 7.
                        if (src == src.longValue()) {
                            return new JsonPrimitive(src.longValue());
                        }

                        return new JsonPrimitive(src);
                    }
                }).registerTypeAdapter(Long.class, new JsonSerializer<Long>() {
                    @Override
                    public JsonElement serialize(Long src, Type typeOfSrc, JsonSerializationContext context) {
                        if (src == null) {
                            return new JsonPrimitive(0);
                        }

                        return new JsonPrimitive(src);
                    }
                });
    }

    /**
     * 对象转对象，如将HashMap<String,Object>转对象
     */
    public static <K> K fromObjJson(Object extObj, Class<K> beanClass) {

        // Serialises extObj and parses the text into beanClass, e.g. a HashMap with key "userId"
        // becomes an object whose userId field holds that value; keys with no matching field are
        // ignored by Gson.
        Gson gson = formatGson()
                .disableHtmlEscaping()
                .create();
        String parmJson = gson.toJson(extObj);
        return gson.fromJson(parmJson, beanClass);
    }

    /**
     * Same round trip for a full Type, which lets generic targets such as SecretReq with a String
     * payload keep their type argument.
     */
    public static <K> K fromObjJson(Object extObj, Type type) {

        Gson gson = formatGson()
                .disableHtmlEscaping()
                .create();
        String parmJson = gson.toJson(extObj);
        return gson.fromJson(parmJson, type);
    }

    /**
     * 字符串转对象
     */
    public static <K> K fromStrjson(String json, Class<K> beanClass) {
        return formatGson()
                .disableHtmlEscaping()
                .create()
                .fromJson(json, beanClass);
    }

    /**
     * 对象转json
     */
    public static String toJson(Object entity) {
        return formatGson()
                .disableHtmlEscaping()
                .create()
                .toJson(entity);
    }

    /**
     * The cast throws ClassCastException when the top-level JSON is not an object, such as an
     * array or a bare string.
     */
    public static JsonObject toJsonObject(String json){
        return (JsonObject) new JsonParser().parse(json);
    }
}
