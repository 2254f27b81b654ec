package com.androidbuts.multispinnerfilter;

import java.util.List;

/**
 * Stand-in for MultiSelectSpinner's MultiSpinnerListener (com.androidbuts.multispinnerfilter, not
 * served by any registry here): gets every item, each marked selected or not, when the user closes
 * the choice dialog.
 */
public interface MultiSpinnerListener {

    void onItemsSelected(List<KeyPairBoolData> items);
}
