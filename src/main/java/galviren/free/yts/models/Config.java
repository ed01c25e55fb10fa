/*
 * The two config fields; ApiService leaves either null when the JSON has none.
 */
package galviren.free.yts.models;

public class Config {
    public String url, packageName;
}
