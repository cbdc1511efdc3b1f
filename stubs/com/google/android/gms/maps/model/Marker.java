// Stand-in for the Maps SDK's Marker: its position, title and whether its info window is shown.
package com.google.android.gms.maps.model;

public class Marker {

    public final LatLng position;
    public final String title;
    public boolean infoWindowShown;

    public Marker(LatLng position, String title) {
        this.position = position;
        this.title = title;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }
}
