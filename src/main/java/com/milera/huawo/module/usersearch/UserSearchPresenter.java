/*
 * Decides when a user search runs. Text changes schedule a search 1.5 seconds later, while an
 * editor action searches at once, and both paths end in searchNow. searchNow reads the text from
 * the view and passes it on only when it differs from the last text searched. Back clicks are
 * forwarded to the view's dispatchBack.
 */
package com.milera.huawo.module.usersearch;

import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.rx.SubscriptionHolder;
import com.milera.app.BasePresenter;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UserSearchPresenter extends BasePresenter<UserSearchView> {

    private final EventTag mEventClick = EventTag.newTag();
    private SubscriptionHolder mDefaultSubscriptionHolder;
    private SessionManager mSessionManager;
    private DefaultApiService mDefaultApiService;
    private String mLastSearchText;

    public UserSearchPresenter(UserSearchView view) {
        super(view);
    }

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        mSessionManager = SessionManager.getInstance();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mDefaultSubscriptionHolder = new SubscriptionHolder();
    }

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                UserSearchView view = getView();
                if (view != null && getSimpleEventTag().mark(mEventClick)) {
                    view.dispatchBack();
                }
            }
        });
    }

    public void onSearchInputChanged() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                trySearchWithDelay();
            }
        });
    }

    private void trySearchWithDelay() {
        UserSearchView view = getView();
        if (view == null) {
            return;
        }

        // The emitted value is ignored; the chain only supplies a 1500 ms timer whose callback
        // runs on the Android main thread, where searchNow can read the view.
        mDefaultSubscriptionHolder.setSubscription(Observable.just("1")
                .delay(1500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        searchNow();
                    }
                }));
    }

    public void startSearch() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                UserSearchView view = getView();
                // The same mEventClick tag gates both back clicks and immediate searches.
                if (view != null && getSimpleEventTag().mark(mEventClick)) {
                    searchNow();
                }
            }
        });
    }

    private void searchNow() {
        UserSearchView view = getView();
        if (view == null) {
            return;
        }

        // Clears the holder in which trySearchWithDelay stores the pending delayed search.
        mDefaultSubscriptionHolder.clear();

        String searchText = view.getSearchText();
        // mLastSearchText starts as null, so the first non-null text always passes. Searching li
        // twice in a row reaches the view only once. An empty string is recorded too, although the
        // view ignores it.
        if (searchText != null && !searchText.equals(mLastSearchText)) {
            mLastSearchText = searchText;
            view.startSearch(mLastSearchText);
        }
    }

}
