/*
 * Holds the resource ids of one drawer entry plus two mutable flags, visible and selected, that
 * callers change as the drawer's state changes; equals and hashCode both ignore everything but
 * nameId.
 */
package com.dd.limocar.models;

/**
 * A drawer entry: a string resource for its name and icons for the selected and plain states.
 * Two items are equal when they name the same string.
 */
public class MenuItem {
    private int nameId;
    private int iconIdActivated;
    private int iconIdDeactivated;
    /**
     * Set through the three-argument constructor to true, and through the four-argument one to
     * whatever is passed.
     */
    private boolean visible;
    private boolean selected;

    public MenuItem(int nameId, int iconIdActivated, int iconIdDeactivated) {
        this(nameId, iconIdActivated, iconIdDeactivated, true);
    }

    public MenuItem(int nameId, int iconIdActivated, int iconIdDeactivated, boolean visible) {
        this.nameId = nameId;
        this.iconIdActivated = iconIdActivated;
        this.iconIdDeactivated = iconIdDeactivated;
        this.visible = visible;
    }

    public int getNameId() {
        return nameId;
    }

    public int getIconIdActivated() {
        return iconIdActivated;
    }

    public int getIconIdDeactivated() {
        return iconIdDeactivated;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean getIsSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        // Icons, visibility and selection play no part, so an item with different icons or flags
        // still matches one that shares its nameId.
        return o instanceof MenuItem && ((MenuItem) o).nameId == nameId;
    }

    @Override
    public int hashCode() {
        // Returning nameId keeps the hash in step with equals, since equal items always share that
        // single field.
        return nameId;
    }
}
