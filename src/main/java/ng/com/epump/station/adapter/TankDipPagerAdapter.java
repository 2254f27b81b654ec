/*
 * Pages tank dip fragments in a ViewPager, one per tank, titled by tank name. addFrag appends to
 * two parallel lists, so position i pairs fragment i with tank i; getTank and getPageTitle rely on
 * that pairing.
 */
package ng.com.epump.station.adapter;

import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import ng.com.epump.station.model.Tank;

public class TankDipPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<Tank> mTankList = new ArrayList<>();
    LayoutInflater inflater;

    public TankDipPagerAdapter(FragmentManager fm) {
        // Only the visible page's fragment reaches RESUMED; the other pages stay at STARTED at
        // most.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    public void addFrag(Fragment fragment, Tank tank) {
        mFragmentList.add(fragment);
        mTankList.add(tank);
    }

    /** The tank that the page at position was made for. */
    public Tank getTank(int position) {
        return mTankList.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTankList.get(position).getName();
    }
}
