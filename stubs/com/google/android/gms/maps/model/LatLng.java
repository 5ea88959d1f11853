/*
 * Stand-in for the Google maps SDK's LatLng: an immutable latitude/longitude pair, latitude held
 * to -90..90 and longitude wrapped into -180..180, sent through parcels for map long clicks.
 */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class LatLng implements Parcelable {

    public static final Parcelable.Creator<LatLng> CREATOR = new Parcelable.Creator<LatLng>() {
        @Override
        public LatLng createFromParcel(Parcel in) {
            double lat = in.readDouble();
            return new LatLng(lat, in.readDouble());
        }

        @Override
        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // 190 wraps to -170, and -190 to 170
        if ((longitude < -180.0) || (longitude > 180.0)) {
            longitude = ((((longitude - 180.0) % 360.0) + 360.0) % 360.0) - 180.0;
        }
        this.longitude = longitude;
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(latitude);
        out.writeDouble(longitude);
    }
}
