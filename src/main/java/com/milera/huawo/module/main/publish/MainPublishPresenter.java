/*
 * Presenter for the publish panel: it fetches SessionManager during background init and turns each
 * of the three clicks into a call on the view, run through runAfterInit and gated by one shared
 * click tag.
 */
package com.milera.huawo.module.main.publish;

import com.ixtenor.acommon.lang.EventTag;
import com.milera.app.BasePresenter;
import com.milera.huawo.data.SessionManager;

public class MainPublishPresenter extends BasePresenter<MainPublishView> {

    private SessionManager mSessionManager;
    /**
     * All three handlers share this tag, so a blank-area tap and either button tap pass through
     * the same mark check.
     */
    private EventTag mClickEvent = EventTag.newTag();

    public MainPublishPresenter(MainPublishView view) {
        super(view);
    }

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        mSessionManager = SessionManager.getInstance();
    }

    public void onPublishSelectPhotoClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                MainPublishView view = getView();
                if (view != null) {
                    // The gallery flow opens only when getView is non-null and mark returns true
                    // for the shared tag.
                    if (getSimpleEventTag().mark(mClickEvent)) {
                        view.openPublishSelectPhoto();
                    }
                }
            }
        });
    }

    public void onPublishTakeselfClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                MainPublishView view = getView();
                if (view != null) {
                    // The camera flow is gated the same way, by a live view and a true result from
                    // mark.
                    if (getSimpleEventTag().mark(mClickEvent)) {
                        view.openPublishTakeself();
                    }
                }
            }
        });
    }

    public void onPanelClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                MainPublishView view = getView();
                if (view != null) {
                    if (getSimpleEventTag().mark(mClickEvent)) {
                        // Closing from a blank-area tap also goes through the mark check, just as
                        // the buttons do.
                        view.dismissSelf();
                    }
                }
            }
        });
    }
}
