/*
 * Holds the asset path of a typeface and whether this font is currently selected.
 */
package app.model.item;

public class FontItem {

    public String fontPath;
    public boolean selected;

    public FontItem(String fontPath, boolean selected)
    {
        this.fontPath = fontPath;
        this.selected = selected;
    }
}
