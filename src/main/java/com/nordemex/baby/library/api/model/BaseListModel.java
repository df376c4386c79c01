/*
 * Builds the runtime type BaseListModel<cls> and hands it to BaseModel.parse, so an empty or
 * malformed body surfaces as an IOException.
 */
package com.nordemex.baby.library.api.model;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

/**
 * Response envelope whose content is a list: {"success":bool,"content":[T…],"message":"…"}.
 */
public class BaseListModel<T> {
    public boolean success;
    public List<T> content;
    public String message;

    public static <T> BaseListModel<T> fromJson(String json, Class<T> cls) throws IOException {
        // With a bare BaseListModel.class, Gson would lose the element type and fill content with
        // generic maps instead of cls objects.
        return BaseModel.parse(json, TypeToken.getParameterized(BaseListModel.class, cls).getType());
    }
}
