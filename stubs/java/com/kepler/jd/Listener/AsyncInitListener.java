/*
 * Stand-in for the JD Kepler SDK's AsyncInitListener (not served by any registry here).
 */
package com.kepler.jd.Listener;

public interface AsyncInitListener {
    void onSuccess();

    void onFailure();
}
