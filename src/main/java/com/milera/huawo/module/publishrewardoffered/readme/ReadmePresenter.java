/*
 * Receives back clicks from the rules screen and, once runAfterInit lets the runnable run, asks
 * the view to navigate back.
 */
package com.milera.huawo.module.publishrewardoffered.readme;

import com.ixtenor.acommon.lang.EventTag;
import com.milera.app.BasePresenter;

public class ReadmePresenter extends BasePresenter<ReadmeView> {

    private EventTag mEventClick = EventTag.newTag();

    public ReadmePresenter(ReadmeView view) {
        super(view);
    }

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                ReadmeView view = getView();
                if (view == null) {
                    return;
                }

                // Back is dispatched only when marking mEventClick on the simple event tag returns
                // true; otherwise the click is dropped.
                if (getSimpleEventTag().mark(mEventClick)) {
                    view.dispatchBack();
                }
            }
        });
    }

}
