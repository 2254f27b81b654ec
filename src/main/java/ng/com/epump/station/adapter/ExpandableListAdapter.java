/*
 * Feeds an ExpandableListView with a two-level menu. Each group is a MenuModel header, and its
 * children are the MenuModel list mapped to that header object. Group and child rows are inflated
 * once and then reused through convertView. Each row shows the item's menuName beside its
 * itemDrawable. Header rows switch between two text styles by title, and ids are plain positions.
 */
package ng.com.epump.station.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import ng.com.epump.station.R;
import ng.com.epump.station.model.MenuModel;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<MenuModel> listDataHeader;
    /**
     * Children are looked up with the header object itself as the HashMap key, so matching depends
     * on MenuModel's equals and hashCode.
     */
    private HashMap<MenuModel, List<MenuModel>> listDataChild;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;

    public ExpandableListAdapter(Context context, List<MenuModel> listDataHeader, HashMap<MenuModel, List<MenuModel>> listDataChild) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;

        // Opens the private preferences file named credentialFile, and an editor on it, when the
        // adapter is built.
        settings = context.getSharedPreferences("credentialFile", Context.MODE_PRIVATE);
        editor   = settings.edit();
    }

    @Override
    public MenuModel getChild(int groupPosition, int childPosititon) {
        // Two lookups: the header at groupPosition is the key into listDataChild, and the child is
        // then taken by index from the list found there.
        return this.listDataChild.get(this.listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final String childText = getChild(groupPosition, childPosition).menuName;


        // A new row is inflated only when the list has no recycled view to give. Otherwise the old
        // row is refilled in place, so every field it shows must be set below.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_group_child, null);
        }

        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.lblListItem);
        ImageView imgListChild = (ImageView) convertView
                .findViewById(R.id.lblImage);
        imgListChild.setImageDrawable(getChild(groupPosition, childPosition).itemDrawable);

        txtListChild.setText(childText);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A header missing from the map counts as having zero children instead of failing, so a
        // menu item without a sublist works as a plain group.
        if(this.listDataChild.get(this.listDataHeader.get(groupPosition)) == null)
            return 0;
        else
            return this.listDataChild.get(this.listDataHeader.get(groupPosition))
                    .size();
    }

    @Override
    public MenuModel getGroup(int groupPosition) {
        return this.listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = getGroup(groupPosition).menuName;


        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_group_header, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        // Headers starting with "v " (any case) get a 14sp size, and all others get bold. Each
        // branch sets both properties, restoring the normal style or the layout's own size, so a
        // recycled header view keeps nothing from the group it last showed.
        if (lblListHeader.getTag() == null) lblListHeader.setTag(lblListHeader.getTextSize());
        // For example, "V Sales" lowercases to "v sales" and gets 14sp normal text, while
        // "Vendors" has no space after the v and stays bold at the layout size.
        if (headerTitle != null && headerTitle.toLowerCase().startsWith("v ")) {
            lblListHeader.setTextSize(14);
            lblListHeader.setTypeface(null, Typeface.NORMAL);
        } else {
            // The tag holds the size that getTextSize returned on first use, which is in pixels,
            // so it is set back with the pixel unit. The 14 above uses the default sp unit.
            lblListHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) lblListHeader.getTag());
            lblListHeader.setTypeface(null, Typeface.BOLD);
        }

        lblListHeader.setText(headerTitle);
        ImageView imgListHeader = (ImageView) convertView
                .findViewById(R.id.lblImage);
        imgListHeader.setImageDrawable(getGroup(groupPosition).itemDrawable);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they change whenever the lists change and cannot be reported as
        // stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be clicked.
        return true;
    }

}
