package com.google.android.gms.maps.model;

/**
 * A stand-in for Google Maps, not the library: a marker GoogleMap.addMarker put on the map. Its
 * map (the Owner) keeps the list of markers and which one shows its info window.
 */
public final class Marker {

    /**
     * The map side of a marker: GoogleMap implements it.
     */
    public interface Owner {
        void remove(Marker marker);

        void showInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final Owner owner;
    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;

    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void remove() {
        owner.remove(this);
    }

    /**
     * Shows (or redraws, when already shown) this marker's info window.
     */
    public void showInfoWindow() {
        owner.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return owner.isInfoWindowShown(this);
    }
}
