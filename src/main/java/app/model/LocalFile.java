/*
 * Plain holder for a file path and its last-modified time.
 */
package app.model;

public class LocalFile {
    public String path;
    public long lastModified;
}
