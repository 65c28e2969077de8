// Stand-in for the ArcGIS Runtime SDK's LocationDataSource, written for this project: only its
// Location, which LocationDisplay hands out.
package com.esri.arcgisruntime.location;

import com.esri.arcgisruntime.geometry.Point;

public abstract class LocationDataSource {

    private LocationDataSource() {
    }

    public static final class Location {

        private final Point position;

        public Location(Point position) {
            this.position = position;
        }

        /** The position in WGS84 (4326). */
        public Point getPosition() {
            return position;
        }
    }
}
