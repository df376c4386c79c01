/*
 * One shared Gson instance does JSON both ways. The same instance also drives an XML writer, which
 * turns the object into a JSON tree and walks it recursively into nested elements.
 */
package com.nordemex.core.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.Map;

public final class ZFSerializeUtils {

    /**
     * 全应用共用的 JSON 序列化器，日期格式 yyyy-MM-dd HH:mm:ss（本地时间）
     */
    public static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    private ZFSerializeUtils() {
        throw new Error("无法创建实例");
    }

    public static String JsonSerialize(Object value) {
        return GSON.toJson(value);
    }

    public static <T> String JsonSerialize(T value, Class<T> clt) {
        // Passing clt makes Gson serialize by the declared type rather than the runtime class.
        return GSON.toJson(value, clt);
    }

    public static <T> T JsonDeserialize(String json, Class<T> clt) {
        return GSON.fromJson(json, clt);
    }

    /**
     * XML 序列化：按 JSON 结构输出，根节点为对象类名，字段/键为子节点，列表项为 item 节点
     */
    public static <T> String XmlSerialize(T value, Class<T> clt) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        // The root element takes the runtime class's simple name, while the tree is built from
        // clt.
        appendXml(sb, value.getClass().getSimpleName(), GSON.toJsonTree(value, clt));
        return sb.toString();
    }

    /**
     * Each object key or array item becomes a child element and each primitive becomes escaped
     * text. A JSON null gives an empty element. For example, name "a<b" and tags ["x"] under class
     * User become <User><name>a&lt;b</name><tags><item>x</item></tags></User>.
     */
    private static void appendXml(StringBuilder sb, String name, JsonElement element) {
        sb.append('<').append(name).append('>');
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                appendXml(sb, entry.getKey(), entry.getValue());
            }
        } else if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                appendXml(sb, "item", item);
            }
        } else if (element.isJsonPrimitive()) {
            sb.append(TextUtils.htmlEncode(element.getAsString()));
        }
        sb.append("</").append(name).append('>');
    }
}
