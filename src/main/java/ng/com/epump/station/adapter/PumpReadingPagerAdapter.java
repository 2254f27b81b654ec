/*
 * Pages a list of fragments and titles each by the name of the ManualPumpTrans added with it.
 * addFrag appends to both lists together, so index i of each list matches. Only the visible
 * fragment is resumed; the others stay started.
 */
package ng.com.epump.station.adapter;

import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import ng.com.epump.station.model.ManualPumpTrans;

public class PumpReadingPagerAdapter extends FragmentPagerAdapter {
    LayoutInflater inflater;
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<ManualPumpTrans> mPumpList = new ArrayList<>();

    public PumpReadingPagerAdapter(FragmentManager fm) {
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    /**
     * Nothing here notifies the pager, so fragments should be added before the adapter is set, or
     * followed by notifyDataSetChanged.
     */
    public void addFrag(Fragment fragment, ManualPumpTrans pump) {
        mFragmentList.add(fragment);
        mPumpList.add(pump);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPumpList.get(position).getName();
    }
}
