/*
 * Row model for a list: a data payload of type T plus its title, icon resource, accessibility
 * description and selected flag. All five are set only in the constructor.
 */
package us.zoom.androidlib.widget.list;

public class ListItem<T> {

    private T data;
    private String title;
    private boolean selected;
    private int iconResId;
    private String contentDescription;

    /**
     * selected is the last argument; SingleChoiceAdapter shows the icon only when it is true.
     */
    public ListItem(T data, String title, int iconResId, String contentDescription, boolean selected) {
        this.data = data;
        this.title = title;
        this.selected = selected;
        this.iconResId = iconResId;
        this.contentDescription = contentDescription;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public T getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }
}
