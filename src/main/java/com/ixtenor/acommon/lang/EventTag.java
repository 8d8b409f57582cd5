package com.ixtenor.acommon.lang;

/**
 * An identity token for one kind of event; tags are told apart by reference only.
 */
public final class EventTag {

    private EventTag() {
    }

    public static EventTag newTag() {
        return new EventTag();
    }

}
