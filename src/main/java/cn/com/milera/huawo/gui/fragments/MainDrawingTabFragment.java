/*
 * Hosts three tabbed drawing lists (follows, selected, newest) in a ViewPager under a
 * SlidingTabLayout, all inside a pull-to-refresh layout. The pager adapter records each page in
 * tabPages by position, whether the page is newly created or restored, so a pull-to-refresh can
 * reach the current page and call its refreshContent. A HomePresenter created in onCreateView can
 * switch tabs through the show...Tab methods. The host must implement
 * OnFragmentInteractionListener, and the code casts it to ActivityBase for styling and messages.
 */
package cn.com.milera.huawo.gui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.gui.activity.ActivityBase;
import cn.com.milera.huawo.gui.widget.SlidingTabLayout;
import cn.com.milera.huawo.presenter.HomePresenter;
import cn.com.milera.huawo.presenter.PresenterBase;
import cn.com.milera.huawo.presenter.impl.HomePresenterImpl;
import cn.com.milera.huawo.viewmodel.HomePageView;

import com.reginald.swiperefresh.CustomSwipeRefreshLayout;

public class MainDrawingTabFragment extends FragmentBase implements HomePageView {

    private OnFragmentInteractionListener mListener;

    HomePresenter presenter;

    CustomSwipeRefreshLayout refreshLayout;

    ViewPager pager;

    SlidingTabLayout slidingTabLayout;

    ScreenSlidePagerAdapter pagerAdapter;

    /**
     * Indexed by pager position 0..2. An entry stays null until the adapter creates or restores
     * that page.
     */
    DrawingListFragment[] tabPages;

    /**
     * These indices follow the adapter order: 0 follows, 1 selected, 2 newest.
     */
    @Override
    public void showFollowsTab() {
        pager.setCurrentItem(0);
    }

    @Override
    public void showSelectedTab() {
        pager.setCurrentItem(1);
    }

    @Override
    public void showNewTab() {
        pager.setCurrentItem(2);
    }

    public MainDrawingTabFragment() {
        // Required empty public constructor
    }

    public static MainDrawingTabFragment newInstance() {
        MainDrawingTabFragment fragment = new MainDrawingTabFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabPages = new DrawingListFragment[3];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_main_drawing_tab, container, false);

        slidingTabLayout = (SlidingTabLayout)view.findViewById(R.id.home_top_tab_layout);

        refreshLayout = (CustomSwipeRefreshLayout)view.findViewById(R.id.refreshLayout);
        ((ActivityBase)getActivity()).setStyleRefreshLayout(refreshLayout);

        pager = (ViewPager)view.findViewById(R.id.home_tab);
        // setPager uses both pager and slidingTabLayout, so it must run after both are looked up.
        setPager();

        if (presenter == null) {
            presenter = new HomePresenterImpl((DataManager) getActivity().getApplicationContext(), this);
        }

        refreshLayout.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If the current page has not been created yet, no refresh and no timer are
                // started.
                DrawingListFragment f = tabPages[pager.getCurrentItem()];
                if (f != null) {
                    f.refreshContent();
                    // Stop the refresh indicator after 5 seconds at the latest
                    new CountDownTimer(5000, 5000) {
                        @Override
                        public void onTick(long l) {

                        }

                        @Override
                        public void onFinish() {
                            refreshLayout.refreshComplete();
                        }
                    }.start();
                }
            }
        });

        return view;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface fails at attach time instead of later.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity once the fragment is detached.
        mListener = null;


    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showAlertMessage(String title, String message) {
        ((ActivityBase)getActivity()).showAlertMessage(title, message);
    }

    @Override
    public void showToastMessage(String message) {
        ((ActivityBase)getActivity()).showToastMessage(message);
    }

    @Override
    public void showToastMessage(int code, String message, String detail) {
        ((ActivityBase)getActivity()).showToastMessage(code, message, detail);
    }

    @Override
    public void refreshComplete() {
        // This can end the indicator before the 5-second fallback timer in onRefresh fires.
        refreshLayout.refreshComplete();
        hideProgress();
    }

    @Override
    public void finishThisView() {
        getActivity().onBackPressed();
    }

    @Override
    public PresenterBase getPresenter() {
        return presenter;
    }

    void setPager(){
        pagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        // A limit above the page count keeps all three pages alive, so tabPages entries keep
        // pointing at live fragments.
        pager.setOffscreenPageLimit(5);
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setViewPager(pager);
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter{

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            DrawingListFragment fragment;
            // Only the first tab uses the list that adds recommended users. Each tab starts from
            // its own initial query URL.
            if (position == 0) {
                fragment = HomeDrawingListTabFragment.newInstance("http://api.sketchapp.example/index/recommend?offset=0&limit=10&order=time");
            } else if (position == 1) {
                fragment = DrawingListFragment.newInstance("http://api.sketchapp.example/index/digest?offset=0&limit=10&order=time");
            } else {
                fragment = DrawingListFragment.newInstance("http://api.sketchapp.example/index/getdrawings?offset=0&limit=10&order=time");
            }
            // The page is recorded before it is returned so that onRefresh can find it by the
            // pager's current position.
            tabPages[position] = fragment;
            fragment.setParentView(MainDrawingTabFragment.this);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // Pages restored from saved state skip getItem, so record them here as well.
            tabPages[position] = (DrawingListFragment) item;
            return item;
        }

        @Override
        public int getCount() {
            return 3;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same position order as getItem and the show...Tab methods.
            return position == 0 ? MainDrawingTabFragment.this.getString(R.string.tab_follows) : position == 1 ? MainDrawingTabFragment.this.getString(R.string.tab_selected) : MainDrawingTabFragment.this.getString(R.string.tab_newest);
        }
    }

    public interface OnFragmentInteractionListener {
        void refreshComplete();
    }
}
