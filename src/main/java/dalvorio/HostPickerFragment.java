/*
 * Builds a tabbed host chooser. onCreateView fills parallel page and title lists (local storage,
 * hosts, and S3 buckets when cloud storage is enabled), passes them to a pager adapter and binds
 * the activity's tab strip to the pager. The three listeners given to newInstance are passed
 * straight into the page fragments. While resumed, a page-change listener reports selection of the
 * last tab to analytics and lets only the selected page contribute options-menu items; onPause
 * detaches it, so each resume leaves exactly one listener attached.
 */
package dalvorio;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.iaas.aws.fragments.LocalStoragePickerFragment;
import com.server.auditor.ssh.client.iaas.aws.fragments.S3ContainerFragment;

import analytics.Analytics;
import contracts.ProxyEditorContract;

import java.util.ArrayList;
import java.util.List;

public class HostPickerFragment extends Fragment implements ProxyEditorContract {

    /**
     * Kept index-aligned with pages: titles.get(i) labels pages.get(i), and its size also decides
     * which position counts as the last page.
     */
    private final ArrayList<String> titles;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled rather than
     * replaced.
     */
    private final List<Fragment> pages;
    private ViewPager viewPager;
    private HostPagerAdapter adapter;
    private ViewPager.OnPageChangeListener pageListener;
    private HostSelectionFragment.HostLongClickListener hostLongClickListener;
    private HostSelectionFragment.HostSelectListener hostSelectListener;
    private HostSelectionFragment.BucketSelectListener bucketSelectListener;

    public HostPickerFragment() {
        titles = new ArrayList<>();
        pages = new ArrayList<>();
    }

    /**
     * The argument bundle stays empty; the listeners live only in the fields set here.
     */
    public static HostPickerFragment newInstance(
            HostSelectionFragment.HostLongClickListener hostLongClickListener,
            HostSelectionFragment.HostSelectListener hostSelectListener,
            HostSelectionFragment.BucketSelectListener bucketSelectListener) {
        Bundle args = new Bundle();

        HostPickerFragment fragment = new HostPickerFragment();
        fragment.setArguments(args);
        fragment.hostSelectListener = hostSelectListener;
        fragment.bucketSelectListener = bucketSelectListener;
        fragment.hostLongClickListener = hostLongClickListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_pager_host_picker_fragment, container, false);
        viewPager = (ViewPager) v.findViewById(R.id.view_pager);

        // onCreateView can run again on the same instance when the view is re-created, so both
        // lists are emptied first to avoid duplicate pages.
        pages.clear();
        titles.clear();
        pages.add(LocalStoragePickerFragment.Companion.newInstance(hostLongClickListener));
        pages.add(HostSelectionFragment.create(hostSelectListener));
        titles.add("Local");
        titles.add("Hosts");

        // With cloud enabled there are three pages, otherwise two; the S3 page is appended last.
        if (TermiusStorage.getInstance().isCloudEnabled()) {
            pages.add(S3ContainerFragment.Companion.newInstance(bucketSelectListener));
            titles.add("S3 Buckets");
        }

        // Titles are copied into an array at this point, while pages is shared by reference.
        adapter = new HostPagerAdapter(getChildFragmentManager(), pages, titles.toArray(new String[0]));
        viewPager.setAdapter(adapter);
        // The tab strip is looked up in the host activity's layout, not in this fragment's view,
        // so the activity must provide R.id.tabLayout.
        TabLayout tabLayout = requireActivity().findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        setHasOptionsMenu(true);
        return v;
    }

    /**
     * Enables the options menu on the page at position and disables it on every other page, then
     * asks the activity to rebuild its menu; e.g. position 1 leaves only the hosts page's menu
     * active.
     */
    private void updateOptionsMenu(int position) {

        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getItem(i).setHasOptionsMenu(i == position);
        }

        Activity activity = getActivity();
        // getActivity returns null once the fragment is detached, in which case the menu refresh
        // is skipped.
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume, which creates a fresh listener each time; removing it here keeps
        // listeners from piling up.
        viewPager.removeOnPageChangeListener(pageListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        TabLayout tabLayout = requireActivity().findViewById(R.id.tabLayout);
        tabLayout.setVisibility(View.VISIBLE);
        pageListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The last position is 1 (Hosts) with two pages and 2 (S3 Buckets) with three.
                if (position == titles.size() - 1) {
                    Analytics.getInstance().onLastPageSelected();
                }

                updateOptionsMenu(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        viewPager.addOnPageChangeListener(pageListener);
    }

    @Override
    public int getTitleResId() {
        return R.string.choose_host;
    }

    private static class HostPagerAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> fragments;
        private final String[] pageTitles;

        public HostPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] pageTitles) {
            super(fm);
            this.fragments = fragments;
            this.pageTitles = pageTitles;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions past the title array get an empty title instead of an index exception.
            if (position < pageTitles.length) {
                return pageTitles[position];
            } else {
                return "";
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
