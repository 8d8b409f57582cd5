/*
 * Wraps a support Toolbar reached through a Host, so subclasses can look up child views inside it
 * without knowing whether it belongs to an activity or a fragment. DefaultHost holds the toolbar
 * reference. ActivityHost and FragmentHost resolve that reference once in their constructors by
 * searching a root view for R.id.toolbar. Lookups return null whenever the host or its toolbar is
 * absent.
 */
package com.milera.huawo.ext.toolbar;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.util.ViewUtil;

public class Toolbar {
    private final Host mHost;

    public Toolbar(Host host) {
        mHost = host;
    }

    /**
     * Searches only within the host's toolbar, not the whole screen. The returned type is inferred
     * from the caller's assignment.
     */
    protected <T> T findViewByID(int id) {
        if (mHost != null) {
            android.support.v7.widget.Toolbar toolbar = mHost.getToolbar();
            if (toolbar != null) {
                return ViewUtil.findViewByID(toolbar, id);
            }
        }
        return null;
    }

    public Host getHost() {
        return mHost;
    }

    public interface Host {
        android.support.v7.widget.Toolbar getToolbar();

    }

    public static class ActivityHost extends DefaultHost {
        protected final Activity mActivity;

        public ActivityHost(Activity activity) {
            mActivity = activity;
            // Searches the content root, so the activity's content view must already be set when
            // this host is built; otherwise the toolbar stays null.
            setToolbar(mActivity.findViewById(android.R.id.content), R.id.toolbar);
        }

        public Activity getActivity() {
            return mActivity;
        }
    }

    public static class FragmentHost extends DefaultHost {
        protected final Fragment mFragment;

        public FragmentHost(Fragment fragment) {
            mFragment = fragment;
            // getView() is null before the fragment's view exists. In that case the toolbar is
            // left null, so this host must be built after the fragment's view is created.
            setToolbar(mFragment.getView(), R.id.toolbar);
        }

        public Fragment getFragment() {
            return mFragment;
        }
    }

    public static class DefaultHost implements Host {
        private android.support.v7.widget.Toolbar mToolbar;

        /**
         * A null container is skipped, which leaves any previously set toolbar in place.
         */
        public void setToolbar(android.view.View containerView, int toolbarViewID) {
            if (containerView != null) {
                setToolbar(ViewUtil.<android.support.v7.widget.Toolbar>findViewByID(containerView, toolbarViewID));
            }
        }

        public void setToolbar(android.support.v7.widget.Toolbar toolbar) {
            mToolbar = toolbar;
        }

        @Override
        public android.support.v7.widget.Toolbar getToolbar() {
            return mToolbar;
        }
    }

}
