/*
 * Adapts a Google Maps LatLngBounds to XLatLngBoundsInterface, converting points through GMMap.
 * including returns a new wrapped box. intersects tests latitude and longitude ranges separately,
 * and the longitude ranges may cross the 180° meridian.
 */
package com.garbenor.map.impl.google;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLatLngBounds;
import com.garbenor.map.XLatLngBoundsInterface;

public class GMLatLngBounds implements XLatLngBoundsInterface {

    LatLngBounds mBounds;

    public GMLatLngBounds(LatLngBounds bounds) {
        this.mBounds = bounds;
    }

    @Override
    public boolean contains(XLatLng ll) {
        return mBounds.contains(GMMap.toLatLng(ll));
    }

    @Override
    public XLatLng getNortheast() {
        return GMMap.toXLatLng(mBounds.northeast);
    }

    @Override
    public XLatLng getSouthwest() {
        return GMMap.toXLatLng(mBounds.southwest);
    }

    @Override
    public XLatLngBounds including(XLatLng point) {
        return new XLatLngBounds(new GMLatLngBounds(
                mBounds.including(GMMap.toLatLng(point))));
    }

    /**
     * Reports true when bounds and this box share any area, including the edges.
     */
    @Override
    public boolean intersects(XLatLngBounds bounds) {
        // The other box's corners are copied into Google LatLng values, whose constructor clamps
        // latitude to -90..90 and wraps longitude into the -180..180 range.
        LatLng xllNE = new LatLng(bounds.getNortheast().latitude,
                bounds.getNortheast().longitude);
        LatLng xllSW = new LatLng(bounds.getSouthwest().latitude,
                bounds.getSouthwest().longitude);
        // Latitude ranges overlap when neither lies wholly above the other. For example, this box
        // 10..20 and the other 15..30 give 15 <= 20 and 10 <= 30, so the result is true.
        boolean latOverlap = xllSW.latitude <= mBounds.northeast.latitude
                && mBounds.southwest.latitude <= xllNE.latitude;
        // Two longitude ranges overlap exactly when one range's western edge falls inside the
        // other, so both directions are tested.
        boolean lngOverlap = lngInRange(xllSW.longitude, mBounds.southwest.longitude,
                mBounds.northeast.longitude)
                || lngInRange(mBounds.southwest.longitude, xllSW.longitude, xllNE.longitude);
        return latOverlap && lngOverlap;
    }

    private static boolean lngInRange(double lng, double west, double east) {
        if (west <= east) {
            return west <= lng && lng <= east;
        }
        // West greater than east means the range crosses the 180° meridian. For example, west 170
        // and east -170 accept 175 (175 >= 170) and -175 (-175 <= -170) but not 0.
        return lng >= west || lng <= east;
    }
}
