/*
 * Describes one menu entry: label, icon, group and child flags, target class and extra strings,
 * all in public fields set by the single constructor.
 */
package ng.com.epump.station.model;

import android.graphics.drawable.Drawable;

public class MenuModel {
    public Class<?> mClass;
    public String menuName;
    public String[] extras;
    public Drawable itemDrawable;
    public boolean isGroup, hasChildren;

    public MenuModel(String menuName, boolean isGroup, boolean hasChildren, Drawable itemDrawable, Class<?> mClass, String... extras) {
        this.menuName = menuName;
        this.isGroup = isGroup;
        this.hasChildren = hasChildren;
        this.itemDrawable = itemDrawable;
        this.mClass = mClass;
        // With no trailing arguments, the varargs array is empty, not null.
        this.extras = extras;
    }
}
