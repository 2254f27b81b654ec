/*
 * Shows a spinner whose one entry is the selected names, comma separated, and on tap opens a
 * dialog with a search box over a multi-choice list. The items given to setItems are edited in
 * place: ticking a row sets that item's flag at once, and each text change rebuilds the shown rows
 * and their ticks from those flags. OK, or the clear button after unselecting every item,
 * refreshes the text and passes the whole list to any listener. Closing the dialog any other way
 * keeps the ticks but tells no one.
 */
package com.androidbuts.multispinnerfilter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MultiSelectSpinner's MultiSpinnerSearch (com.androidbuts.multispinnerfilter, not
 * served by any registry here): a Spinner that, when tapped, opens a dialog with a search box over
 * a multi-choice list of its items. OK hands all items to the listener; the clear button unselects
 * them all first. The spinner then shows the selected names.
 */
public class MultiSpinnerSearch extends Spinner {

    private List<KeyPairBoolData> mItems = new ArrayList<>();
    private MultiSpinnerListener mListener;
    private String mSearchHint = "";
    private String mEmptyTitle = "";
    private String mClearText = "Clear";

    public MultiSpinnerSearch(Context context) {
        this(context, null);
    }

    public MultiSpinnerSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSearchHint(String hint) {
        mSearchHint = hint;
    }

    /** Text shown in the dialog when no item matches. */
    public void setEmptyTitle(String title) {
        mEmptyTitle = title;
    }

    /** Label of the dialog button that unselects every item. */
    public void setClearText(String text) {
        mClearText = text;
    }

    public void setItems(List<KeyPairBoolData> items, MultiSpinnerListener listener) {
        mItems = items;
        mListener = listener;
        showSelection();
    }

    @Override
    public boolean performClick() {
        Context context = getContext();
        final List<KeyPairBoolData> shown = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_list_item_multiple_choice, names);
        final ListView list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                shown.get(position).setSelected(list.isItemChecked(position));
            }
        });
        EditText search = new EditText(context);
        search.setHint(mSearchHint);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString(), shown, names, adapter, list);
            }
        });
        TextView empty = new TextView(context);
        empty.setText(mEmptyTitle);
        list.setEmptyView(empty);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(search);
        layout.addView(empty);
        layout.addView(list);
        filter("", shown, names, adapter, list);

        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        done();
                    }
                })
                .setNegativeButton(mClearText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (KeyPairBoolData item : mItems) item.setSelected(false);
                        done();
                    }
                })
                .show();
        return true;
    }

    /** Lists the items whose name contains text (ignoring case), with their ticks. */
    private void filter(String text, List<KeyPairBoolData> shown, List<String> names,
                        ArrayAdapter<String> adapter, ListView list) {
        shown.clear();
        names.clear();
        for (KeyPairBoolData item : mItems) {
            if (item.getName().toLowerCase().contains(text.toLowerCase())) {
                shown.add(item);
                names.add(item.getName());
            }
        }
        adapter.notifyDataSetChanged();
        for (int i = 0; i < shown.size(); i++) list.setItemChecked(i, shown.get(i).isSelected());
    }

    private void done() {
        showSelection();
        if (mListener != null) mListener.onItemsSelected(mItems);
    }

    /** Shows the selected names, comma separated, as the spinner's text. */
    private void showSelection() {
        StringBuilder text = new StringBuilder();
        for (KeyPairBoolData item : mItems) {
            if (item.isSelected()) text.append(text.length() > 0 ? ", " : "").append(item.getName());
        }
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,
                new String[]{text.toString()}));
    }
}
