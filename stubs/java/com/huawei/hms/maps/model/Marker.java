// Stand-in for the mobile services' map marker (not available from any registry).
package com.huawei.hms.maps.model;

/** A marker the map keeps; onChange redraws the map after a change. */
public class Marker {
    private final MarkerOptions options;
    private final Runnable onChange;
    private boolean visible = true;
    private boolean removed;

    public Marker(MarkerOptions options, Runnable onChange) {
        this.options = options;
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    public boolean isVisible() {
        return visible && !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }

    public void remove() {
        removed = true;
        onChange.run();
    }
}
