/*
 * Shows one ViewPager page per TankDipDTO with its name, date, opening dip, closing dip and filled
 * volume. Each page view is inflated when the pager asks for it, added to the pager, and returned
 * as the page key. isViewFromObject matches it by identity, and destroyItem removes that same
 * view.
 */
package ng.com.epump.station.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import ng.com.epump.station.R;
import ng.com.epump.station.steps.TankDipDTO;

public class TankSummaryAdapter extends PagerAdapter {
    Context context;
    LayoutInflater inflater;
    List<TankDipDTO> mTankDips;

    public TankSummaryAdapter(Context context, List<TankDipDTO> tankDips) {
        this.context = context;
        // The inflater comes from the system service on the given context; the context must not be
        // null.
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mTankDips = tankDips;
    }

    @Override
    public int getCount() {
        return mTankDips.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the page's own view, so identity comparison is enough.
        return view == ((View) object);
    }

    /**
     * Builds a fresh view on every call, with no reuse between pages.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        // Inflated with no parent; it is attached to the pager a few lines below.
        View itemView = inflater.inflate(R.layout.tank_summary_layout, null);
        TankDipDTO tankDip = mTankDips.get(position);

        TextView name = (TextView) itemView.findViewById(R.id.txtName);
        name.setText(tankDip.getName());

        TextView date = (TextView) itemView.findViewById(R.id.txtDate);
        date.setText(tankDip.getDate());

        TextView openingDip = (TextView) itemView.findViewById(R.id.txtOpeningDip);
        // The numbers are shown unformatted through String.valueOf, without the thousands grouping
        // used in the other lists.
        openingDip.setText(String.valueOf(tankDip.getOpeningDip()));

        TextView closingDip = (TextView) itemView.findViewById(R.id.txtClosingDip);
        closingDip.setText(String.valueOf(tankDip.getClosingDip()));

        TextView discharge = (TextView) itemView.findViewById(R.id.txtDischarge);
        discharge.setText(String.valueOf(tankDip.getFilledVolume()));

        ((ViewPager) container).addView(itemView, 0);

        // Returned as the key that isViewFromObject and destroyItem later receive.
        return itemView;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
