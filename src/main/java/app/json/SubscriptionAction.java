/*
 * Declares seven subscription actions; each constant's ordinal follows declaration order.
 */
package app.json;

public enum SubscriptionAction {
    CANCEL,
    RESTORE,
    PAUSE,
    RESUME,
    FIX_PAYMENT,
    CONFIRM_PRICE_CHANGE,
    CONFIRM_PRICE_STEP_UP;

    SubscriptionAction() {
    }
}
