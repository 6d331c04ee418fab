package com.app.test.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the category list, {"categories": ["…", …]}; the first category is the default one.
 */
public class AdultCategoryResponse {
    @SerializedName("categories")
    private List<String> categories;

    public List<String> getCategories() {
        return categories;
    }
}
