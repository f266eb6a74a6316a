/*
 * Gson-mapped entry describing one promoted item by its name, image URL and package name.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class AdItem {

    @SerializedName("name")
    public String name;

    @SerializedName("image")
    public String imageUrl;

    @SerializedName("package_name")
    public String packageName;
}
