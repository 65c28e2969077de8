package pl.welvero.imapmobile.model.data.kml;

import java.util.ArrayList;
import java.util.List;

/**
 * A KML Document: its name and description, its placemarks, and for a recorded route the start
 * and end times in milliseconds (-1 when unknown).
 */
public class KMLDocument {

    private String name;
    private String description;
    private long startTime = -1;
    private long endTime = -1;
    private List<Placemark> placemarks = new ArrayList<>();

    public KMLDocument() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public List<Placemark> getPlacemarks() {
        return placemarks;
    }
}
