/*
 * Holds a drawable resource name, resolved to an id when the row is shown, and whether the effect
 * is selected.
 */
package app.model.item;

public class EffectItem {

    public String drawableName;
    public boolean selected;

    public EffectItem(String drawableName, boolean selected)
    {
        this.drawableName = drawableName;
        this.selected = selected;
    }
}
