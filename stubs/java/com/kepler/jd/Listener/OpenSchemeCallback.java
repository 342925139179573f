/*
 * Stand-in for the JD Kepler SDK's OpenSchemeCallback (not served by any registry here).
 */
package com.kepler.jd.Listener;

public interface OpenSchemeCallback {
    void callback(String scheme);
}
