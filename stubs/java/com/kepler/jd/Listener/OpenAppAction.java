/*
 * Stand-in for the JD Kepler SDK's OpenAppAction (not served by any registry here).
 */
package com.kepler.jd.Listener;

public interface OpenAppAction {
    void onStatus(int status, String url);
}
