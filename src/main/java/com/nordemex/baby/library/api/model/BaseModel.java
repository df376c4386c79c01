package com.nordemex.baby.library.api.model;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.nordemex.core.utils.ZFSerializeUtils;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Response envelope {"success":bool,"content":T,"message":"…"}.
 */
public class BaseModel<T> {
    public boolean success;
    public T content;
    public String message;

    public static <T> BaseModel<T> fromJson(String json, Class<T> cls) throws IOException {
        return parse(json, TypeToken.getParameterized(BaseModel.class, cls).getType());
    }

    /**
     * A body that is empty or not the expected JSON is reported as IOException, like a failed read.
     */
    static <M> M parse(String json, Type type) throws IOException {
        M model;
        try {
            model = ZFSerializeUtils.GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            throw new IOException(e.getMessage(), e);
        }
        if (model == null) {
            throw new IOException("empty response");
        }
        return model;
    }
}
