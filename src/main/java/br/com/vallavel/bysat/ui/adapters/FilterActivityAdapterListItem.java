package br.com.vallavel.bysat.ui.adapters;

/**
 * One row of a filter screen: what it filters, its tag, a summary of what is chosen and an icon
 * (-1 for none).
 */
public class FilterActivityAdapterListItem {

    private final String title;
    private final String tag;
    private String selected;
    private final int iconRes;

    public FilterActivityAdapterListItem(String title, String tag, String selected, int iconRes) {
        this.title = title;
        this.tag = tag;
        this.selected = selected;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getTag() {
        return tag;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    public int getIconRes() {
        return iconRes;
    }
}
