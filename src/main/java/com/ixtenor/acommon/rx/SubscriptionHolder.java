package com.ixtenor.acommon.rx;

import rx.Subscription;

/**
 * Holds one subscription at a time: setting a new one, or clearing, unsubscribes the previous.
 */
public class SubscriptionHolder {

    private Subscription mSubscription;

    public synchronized void setSubscription(Subscription subscription) {
        if (mSubscription != null && mSubscription != subscription) {
            mSubscription.unsubscribe();
        }
        mSubscription = subscription;
    }

    public void clear() {
        setSubscription(null);
    }

}
