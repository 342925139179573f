/*
 * Stand-in for the JD Kepler SDK's KeplerAttachParameter (not served by any registry here).
 */
package com.kepler.jd.sdk.bean;

public class KeplerAttachParameter {
}
