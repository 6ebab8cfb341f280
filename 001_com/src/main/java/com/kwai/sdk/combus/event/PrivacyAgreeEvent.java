/*
 * Carries a single boolean to RxBus subscribers when privacy is agreed; the object cannot be
 * changed after it is built.
 */
package com.kwai.sdk.combus.event;

/**
 * Posted on RxBus once the user agrees to the privacy policy.
 */
public class PrivacyAgreeEvent {
    private final boolean isPause;

    public PrivacyAgreeEvent(boolean isPause) {
        this.isPause = isPause;
    }

    public boolean isPause() {
        return isPause;
    }

    @Override
    public String toString() {
        return "PrivacyAgreeEvent{isPause=" + isPause + "}";
    }
}
