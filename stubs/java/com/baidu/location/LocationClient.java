/*
 * Stand-in for the Baidu location SDK's LocationClient (not served by any registry here): takes
 * one fix from Android's LocationManager, looks up its address with Geocoder off the main thread,
 * and hands both to the registered listeners.
 */
package com.baidu.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final Geocoder geocoder;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }
    };

    public LocationClient(Context context) {
        this.context = context;
        this.geocoder = new Geocoder(context);
    }

    /**
     * Returns a fixed text in this stub, where the Baidu SDK's getVersion gives the SDK's version
     * string.
     */
    public String getVersion() {
        return "android-location";
    }

    public boolean isStarted() {
        return started;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    @SuppressLint("MissingPermission")
    public void start() {
        started = true;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                deliver(last);
                return;
            }
        }
        // Only one fix is ever taken in this stub, whatever scanSpan is set to; in the Baidu SDK,
        // a scan span of 1000 ms or more repeats the fix at that interval, and only 0 asks once.
        manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, Looper.getMainLooper());
    }

    public void stop() {
        started = false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(locationListener);
    }

    private void deliver(final Location location) {
        final int locType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Address address = null;
                if (option.isNeedAddress) {
                    try {
                        List<Address> found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (found != null && !found.isEmpty()) {
                            address = found.get(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                BDLocation bdLocation = new BDLocation(locType, address);
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(bdLocation);
                }
                if (option.scanSpan == 0) {
                    started = false;
                }
            }
        }).start();
    }
}
