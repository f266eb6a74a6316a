/*
 * Holds a hex color string, which the color list parses with Color.parseColor, plus its selection
 * flag.
 */
package app.model.item;

public class ColorItem {

    public String colorHex;
    public boolean selected;

    public ColorItem(String colorHex, boolean selected)
    {
        this.colorHex = colorHex;
        this.selected = selected;
    }
}
