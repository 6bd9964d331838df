/*
 * Serves a list of fragments to a ViewPager. The page count follows whatever setFragments last
 * stored, and getItem reads that list by position. Tab titles depend only on position.
 */
package app.snippet.picker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class TargetPagerAdapter extends FragmentPagerAdapter {

    private final List fragments = new ArrayList<Fragment>(2);

    void setFragments(Collection<? extends Fragment> f) {
        this.fragments.clear();
        this.fragments.addAll(f);
    }

    TargetPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The "Terminals" default covers every position other than 0, so position 1 and any
        // position past it also get "Terminals".
        String tabTitle = "Terminals";
        switch (position) {
            case 0:
                tabTitle = "Hosts";
                break;
            case 1:
                tabTitle = "Terminals";
        }
        return tabTitle;
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) this.fragments.get(position);
    }
}
