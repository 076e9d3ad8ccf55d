/*
 * Feeds a ViewPager from a list of fragments and a parallel list of tab titles that share the same
 * positions. Because getItemPosition always answers POSITION_NONE, each notifyDataSetChanged makes
 * the pager drop and rebuild its pages from the lists. FragmentStatePagerAdapter keeps the saved
 * state of each fragment it removes.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme.set.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class ViewMaterialFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction = null;

    private final List<Fragment> fragments;
    private final List<String> titles;

    public ViewMaterialFragmentPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments, List<String> titles){
        super(fragmentManager);
        mFragmentManager = fragmentManager;
        // Both lists are kept by reference, so a caller's later changes show up after
        // notifyDataSetChanged. titles must have at least as many entries as fragments.
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
