// Stand-in for the mobile services' camera update factory (not available from any registry).
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((current, width, height) -> new CameraPosition(latLng, zoom));
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate((current, width, height) -> new CameraPosition(current.target, current.zoom + 1));
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate((current, width, height) -> new CameraPosition(current.target, current.zoom - 1));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((current, width, height) -> new CameraPosition(current.target, zoom));
    }

    /** Centres the bounds and picks the largest zoom that fits them, with padding, into the view. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((current, width, height) -> {
            LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            double spanX = MapView.worldX(bounds.northeast.longitude) - MapView.worldX(bounds.southwest.longitude);
            double spanY = MapView.worldY(bounds.southwest.latitude) - MapView.worldY(bounds.northeast.latitude);
            int fitWidth = width - 2 * padding;
            int fitHeight = height - 2 * padding;
            if (fitWidth <= 0 || fitHeight <= 0) {
                return new CameraPosition(center, current.zoom);
            }
            double scale = Math.min(spanX > 0 ? fitWidth / spanX : Double.MAX_VALUE,
                spanY > 0 ? fitHeight / spanY : Double.MAX_VALUE);
            return new CameraPosition(center, (float) (Math.log(scale) / Math.log(2)));
        });
    }
}
