/*
 * State-free pair of hooks; each implementor decides how the indicator is shown and hidden.
 */
package com.evvario.electrician.common.callback;

/**
 * Told when a helper's request starts and ends, to show and hide a loading indicator.
 */
public interface LoadingCallback {
    void showLoading();

    void hideLoading();
}
