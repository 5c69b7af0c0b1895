/*
 * Single-method callback with no state, which implementors register with a panel.
 */
package com.evvario.electrician.common.callback;

/**
 * Told when an order-panel action has been done (the page then reloads the order).
 */
public interface ActionCallback {
    void onActionDone();
}
