package com.androidbuts.multispinnerfilter;

/**
 * Stand-in for MultiSelectSpinner's KeyPairBoolData (com.androidbuts.multispinnerfilter, not
 * served by any registry here): one choice of a MultiSpinnerSearch, its label, whether it is
 * selected and the caller's object behind it.
 */
public class KeyPairBoolData {

    private final String name;
    private boolean isSelected;
    private Object object;

    public KeyPairBoolData(String name, boolean isSelected) {
        this.name = name;
        this.isSelected = isSelected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
