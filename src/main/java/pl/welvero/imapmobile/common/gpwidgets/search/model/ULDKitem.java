/*
 * Holds one land-parcel record whose geometry arrives as a single string of the form
 * "SRID=nnnn;WKT", and turns it into display labels, a JTS geometry, an ArcGIS polygon and a
 * SearchResult. getSpatialReferenceId and getGeom_wkt both split that same string on ";": the
 * first reads the number in the leading part, the second parses the last part as WKT. getGeometry
 * joins the two, and toSearchResult builds on getGeometry and the two label methods.
 */
package pl.welvero.imapmobile.common.gpwidgets.search.model;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.PointCollection;
import com.esri.arcgisruntime.geometry.SpatialReference;

import java.util.HashMap;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;

import pl.welvero.imapmobile.model.SearchResult;

public class ULDKitem {

    String id;
    String numer;
    String powiat;
    String geom_wkt;
    String teryt;
    String voivodeship;
    String county;String commune;
    String region;
    String parcel;

    public ULDKitem(String id, String numer, String powiat, String geom_wkt, String teryt, String wojewodztwo, String powiat_text, String gmina, String region, String parcel){
        this.id = id;
        this.numer = numer;
        this.powiat = powiat;
        this.geom_wkt = geom_wkt;
        this.teryt = teryt;
        this.voivodeship = wojewodztwo;
        this.county = powiat_text;
        this.commune = gmina;
        this.region = region;
        this.parcel = parcel;
    }

    // Reads the SRID from an "SRID=xxxx;WKT" string, falls back to 2180
    public int getSpatialReferenceId(){
        int srid = 2180;
        String[] parts = geom_wkt.split(";");
        try {
            // For "SRID=2180;POLYGON((...))", parts[0] is "SRID=2180" and the number after "=" is
            // 2180. Without a ";" prefix, split("=") yields one element, index 1 throws, and the
            // default stays.
            srid = Integer.parseInt(parts[0].split("=")[1]);
        }catch(Exception e){}
        return srid;
    }

    public Geometry getGeom_wkt(){

        Geometry g = null;
        WKTReader wr = new WKTReader();
        try {
            String[] parts = geom_wkt.split(";");
            // The last part is taken so that a bare WKT string with no SRID prefix parses too; on
            // a ParseException the method returns null.
            g = wr.read(parts[parts.length-1]);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return g;
    }

    public com.esri.arcgisruntime.geometry.Geometry getGeometry(){
        Geometry jtsGeom = getGeom_wkt();
        SpatialReference sr = SpatialReference.create(getSpatialReferenceId());
        PointCollection pc = new PointCollection(sr);
        // The caller needs getGeom_wkt to succeed here, because there is no null check.
        // toSearchResult checks first. Every coordinate of every ring or part is appended in order
        // into one polygon point collection.
        Coordinate[] coordinates = jtsGeom.getCoordinates();
        for(Coordinate coord : coordinates){
            double x = coord.x;double y = coord.y;
            Point p = new Point(x,y);
            pc.add(p);
        }
        return new com.esri.arcgisruntime.geometry.Polygon(pc, sr);
    }

    public String getId(){
        return id;
    }
    public String getName(){
        return id + " - " + region + " " + parcel;
    }
    public String getSecondName(){
        return "gm. " + commune + "  pow. " + county + " woj. " + voivodeship;
    }

    public SearchResult toSearchResult() {
        SearchResult sr = new SearchResult();
        Geometry g = getGeom_wkt();
        // X and Y come from the geometry's first coordinate, not from a centroid.
        if (g != null && !g.isEmpty()) {
            Coordinate c = g.getCoordinate();
            sr.setGeometry(getGeometry());
            sr.setX(c.x);sr.setY(c.y);
        }
        sr.setName(getName());
        sr.setSecondName(getSecondName());
        sr.setOtherParms(new HashMap<>());
        sr.setSecondName(getSecondName());
        return sr;
    }
}
