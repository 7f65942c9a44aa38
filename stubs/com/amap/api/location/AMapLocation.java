// Stand-in for the AMap (Gaode) location SDK: a location fix.
package com.amap.api.location;

public class AMapLocation extends android.location.Location {

    public AMapLocation(String provider) {
        super(provider);
    }
}
