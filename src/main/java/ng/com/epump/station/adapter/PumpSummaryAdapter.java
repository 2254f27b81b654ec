/*
 * Shows one ViewPager page per pump reading with its name, closing, opening and RTT values, and
 * tints the page when the readings disagree. Each page's inflated view is itself the key object,
 * so isViewFromObject compares by identity and destroyItem removes that view. The container must
 * be a ViewPager.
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
import ng.com.epump.station.steps.PumpReadingDTO;

public class PumpSummaryAdapter extends PagerAdapter {

    Context context;
    LayoutInflater inflater;
    List<PumpReadingDTO> mPumpReadings;

    public PumpSummaryAdapter(Context context, List<PumpReadingDTO> pumpReadings){
        this.context=context;
        inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPumpReadings = pumpReadings;
    }

    @Override
    public int getCount() {
        return mPumpReadings.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==(View)object;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // The page is inflated without a parent and then added at index 0 of the pager itself.
        View itemView = inflater.inflate(R.layout.pump_summary_layout, null);

        PumpReadingDTO pump = mPumpReadings.get(position);

        TextView txtName =  itemView.findViewById(R.id.txtName);
        TextView txtCLosingReading =  itemView.findViewById(R.id.txtClosingReading);
        TextView txtOpeningReading =  itemView.findViewById(R.id.txtOpeningReading);
        TextView txtExpected = itemView.findViewById(R.id.txtRTT);
        txtName.setText(pump.getName());
        txtCLosingReading.setText(String.valueOf(pump.getClosingRead()));
        txtOpeningReading.setText(String.valueOf(pump.getOpeningRead()));
        txtExpected.setText(String.valueOf(pump.getRtt()));

        // A page is flagged when a positive RTT exceeds closing minus opening: opening 100,
        // closing 150 and RTT 60 gives 60 > 50. Failing that, it is flagged when a positive
        // closing reading is below the opening, such as 180 after 200. A closing of 0 is never
        // flagged by the second test.
        boolean isMismatched = (pump.getRtt() > 0.0) && (pump.getRtt() > (pump.getClosingRead() - pump.getOpeningRead()));
        if (!isMismatched) isMismatched = (pump.getClosingRead() > 0.0) && ((pump.getClosingRead() - pump.getOpeningRead()) < 0.0);
        if (isMismatched){
            itemView.setBackgroundColor(context.getResources().getColor(R.color.colorGrayedRed));
        } else {
            itemView.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
        }

        ((ViewPager) container).addView(itemView, 0);
        return itemView;
    }

    @Override
    public void destroyItem(View container, int position, Object obj) {
        ((ViewPager) container).removeView((View)obj);
    }
}
