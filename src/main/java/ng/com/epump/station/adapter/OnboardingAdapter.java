/*
 * Supplies ViewPager onboarding pages built from three parallel string arrays in resources:
 * titles, details and drawable names. Each page inflates one layout, fills in the title and
 * detail, and looks up its image by name at run time. The page view itself is the key the pager
 * hands back to compare and remove pages.
 */
package ng.com.epump.station.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ng.com.epump.station.R;

public class OnboardingAdapter extends PagerAdapter {

    Context context;
    LayoutInflater inflater;

    String[] onboardingTitles;
    String[] onboardingDetails;
    String[] onboardingImages;

    public OnboardingAdapter(Context context){
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        onboardingTitles = context.getResources().getStringArray(R.array.onboarding_title);
        onboardingDetails = context.getResources().getStringArray(R.array.onboarding_details);
        onboardingImages = context.getResources().getStringArray(R.array.onboarding_images);
    }

    @Override
    public int getCount() {
        // The title array sets the page count, so the detail and image arrays need at least as
        // many entries.
        return onboardingTitles.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View itemView = inflater.inflate(R.layout.swipe_content, null);

        TextView txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
        txtTitle.setText(onboardingTitles[position]);

        TextView txtDetail = (TextView) itemView.findViewById(R.id.txtDetail);
        txtDetail.setText(onboardingDetails[position]);

        ImageView imgContent = (ImageView) itemView.findViewById(R.id.imgContent);
        // Looks up a drawable id from its name in this package. getIdentifier returns 0 when no
        // drawable has that name.
        int id = context.getResources().getIdentifier(onboardingImages[position], "drawable", context.getPackageName());
        imgContent.setImageResource(id);

        ((ViewPager) container).addView(itemView, 0);
        // Returning the view makes it the key that isViewFromObject compares by identity.
        return itemView;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
