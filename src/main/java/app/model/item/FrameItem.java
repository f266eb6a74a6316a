/*
 * Holds a frame image path, shown in the frame list, and its selection flag; both fields start at
 * their defaults.
 */
package app.model.item;

public class FrameItem {

    public String imagePath;
    public boolean selected;

}
