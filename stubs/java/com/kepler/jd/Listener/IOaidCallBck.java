/*
 * Stand-in for the JD Kepler SDK's IOaidCallBck (not served by any registry here).
 */
package com.kepler.jd.Listener;

public interface IOaidCallBck {
    String getOaid();
}
