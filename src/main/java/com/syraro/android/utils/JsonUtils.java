/*
 * Wraps Gson to turn objects into JSON and to parse JSON strings, readers and type tokens back
 * into objects. Most methods share one Gson built with setLenient in GsonHolder; parseList instead
 * builds a fresh default Gson on each call.
 */
package com.syraro.android.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonUtils {
    private static Gson gson() {
        // With the holder idiom, the Gson is created when GsonHolder is first loaded on the first
        // call here, and JVM class initialisation ensures that happens once.
        return JsonUtils.GsonHolder.instance;
    }

    public static String toJsonWithType(Object src, Type typeOfSrc) {
        return JsonUtils.gson().toJson(src, typeOfSrc);
    }

    public static String toJson(Object src) {
        return JsonUtils.gson().toJson(src);
    }

    /**
     * T is erased, so values come back as Gson's default types, such as Double for numbers and
     * LinkedTreeMap for objects, whatever T the caller expects.
     */
    public static <T> Map<String, T> parseMap(String gsonString) {
        return gson().fromJson(gsonString, (new TypeToken<Map<String, T>>() {
        }).getType());
    }

    public static <T> String toJsonMap(Map<String, T> map) {
        return gson().toJson(map);
    }

    /**
     * The same erasure applies to the values of each map in the list.
     */
    public static <T> List<Map<String, T>> parseListOfMaps(String gsonString) {
        return gson().fromJson(gsonString, (new TypeToken<List<Map<String, T>>>() {
        }).getType());
    }

    /**
     * Parses each array element into clZ separately. Throws IllegalStateException if the text is
     * not a JSON array.
     */
    public static <T> List<T> parseList(String retString, Class<T> clZ) {
        Gson gson = new Gson();
        List<T> beanList = new ArrayList();
        JsonParser parser = new JsonParser();
        JsonArray jsonArray = parser.parse(retString).getAsJsonArray();
        Iterator iterator = jsonArray.iterator();

        while (iterator.hasNext()) {
            JsonElement element = (JsonElement) iterator.next();
            T item = gson.fromJson(element, clZ);
            beanList.add(item);
        }

        return beanList;
    }

    public static <T> T fromString(String json, Class<T> classOfT) throws JsonIOException, JsonSyntaxException {
        return JsonUtils.gson().fromJson(json, classOfT);
    }

    public static <T> T fromJsonReader(JsonReader jsonReader, Type type) throws JsonIOException, JsonSyntaxException {
        return JsonUtils.gson().fromJson(jsonReader, type);
    }

    public static <T> T fromReader(Reader reader, Class<T> classOfT) throws JsonSyntaxException, JsonIOException {
        return JsonUtils.gson().fromJson(reader, classOfT);
    }

    /**
     * Declares no exceptions, but Gson's unchecked JsonSyntaxException can still escape, as in the
     * other parse methods.
     */
    public static <T> T fromStringType(String json, Type typeOf) {
        return JsonUtils.gson().fromJson(json, typeOf);
    }

    public static <T> T fromReaderType(Reader reader, Type typeOf) throws JsonIOException, JsonSyntaxException {
        return JsonUtils.gson().fromJson(reader, typeOf);
    }

    private static class GsonHolder {
        private static Gson instance = (new GsonBuilder()).setLenient().create();
    }
}
