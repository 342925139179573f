/*
 * Stand-in for the Baidu location SDK's LocationClientOption (not served by any registry here).
 */
package com.baidu.location;

public class LocationClientOption {

    boolean isNeedAddress;
    boolean needNewVersionRgc;
    int scanSpan;

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setNeedNewVersionRgc(boolean needNewVersionRgc) {
        this.needNewVersionRgc = needNewVersionRgc;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
