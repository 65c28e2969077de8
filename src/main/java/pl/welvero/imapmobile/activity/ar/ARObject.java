package pl.welvero.imapmobile.activity.ar;

import android.graphics.Bitmap;

import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.mapping.view.Graphic;

import java.util.HashMap;
import java.util.Map;

import pl.welvero.imapmobile.common.layers.LayerWrapper;

/**
 * Reprezentuje obiekt widoczny w AR.
 * Przechowuje referencję do grafiki mapy i oblicza odległość oraz kąt
 * położenia względem pozycji użytkownika.
 *
 * Zawiera: ID obiektu, atrybuty, odległość, kąt położenia, rysowany symbol
 */
public class ARObject {
    private final Graphic graphic;
    private final LayerWrapper layerWrapper;
    private Map<String, Object> attributes;
    /**
     * Distance and angle are computed on the first call to either getter and again whenever a
     * different position is passed. Calls with the same position reuse those values.
     */
    private boolean calculated = false;
    /** Pozycja użytkownika użyta w ostatnich obliczeniach */
    private double calcPosX = 0;
    private double calcPosY = 0;

    /** Odległość obiektu od użytkownika w metrach */
    private float distance = 0;
    /** Kąt położenia obiektu względem użytkownika w stopniach */
    private float degPosition = 0;
    /** Pozycja geograficzna obiektu*/
    private Point position = null;
    /** Ikona obiektu*/
    private Bitmap symbol = null;
    /** Rozmiar ikony w pikselach*/
    private int symbolSize = 64;

    /**
     * Konstruktor obiektu AR.
     *
     * @param graphic grafika mapy
     * @param layerWrapper opakowanie warstwy
     */
    public ARObject(Graphic graphic, LayerWrapper layerWrapper) {
        this.graphic = graphic;
        this.layerWrapper = layerWrapper;
    }

    /**
     * Sprawdza czy obiekt rysowany jest z symbolem.
     *
     * @return false (obiekt rysowany jako okrąg)
     */
    public boolean isDrawWithSymbol() {
        return false;
    }

    /**
     * Zwraca ID obiektu.
     * Uzyskiwane z z-index grafiki
     *
     * @return ID obiektu (z-index grafiki)
     */
    public long getId() {
        // Two objects with equal z-index are treated as the same object when checking which one is
        // centered.
        return this.graphic.getZIndex();
    }

    /**
     * Oblicza odległość i kąt położenia obiektu.
     * Odległość liczona jest w układzie płaskim, kąt za pomocą atan2.
     *
     * @param posX pozycja X użytkownika
     * @param posY pozycja Y użytkownika
     */
    private void calculate(double posX, double posY) {
        // Without geometry, distance and angle stay 0, and the object is still marked as
        // calculated.
        Point geom = this.getObjectPosition();
        if (geom != null) {
            double x = geom.getX() - posX;
            double y = geom.getY() - posY;

            // calculate the real Distance
            this.distance = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));

            // calculate correct deg position in canvas
            double atan2 = Math.atan2(y, x);
            // Measured counter-clockwise from the +X axis and truncated to whole degrees. Example:
            // dx 0, dy 100 gives 90.
            this.degPosition = (int) Math.toDegrees(atan2);
            if (this.degPosition > 180) {
                this.degPosition = this.degPosition - 360;
            }
        }
        this.calcPosX = posX;
        this.calcPosY = posY;
        this.calculated = true;
    }

    /**
     * Zwraca odległość obiektu od użytkownika w metrach.
     *
     * @param posX pozycja X użytkownika
     * @param posY pozycja Y użytkownika
     * @return odległość w metrach
     */
    public float getDistance(double posX, double posY) {
        if (!this.calculated || posX != this.calcPosX || posY != this.calcPosY) {
            calculate(posX, posY);
        }
        return this.distance;
    }

    /**
     * Zwraca kąt położenia obiektu względem osi X.
     *
     * @param posX pozycja X użytkownika
     * @param posY pozycja Y użytkownika
     * @return kąt w stopniach (-180 do 180)
     */
    public float getDegPosition(double posX, double posY) {
        if (!this.calculated || posX != this.calcPosX || posY != this.calcPosY) {
            calculate(posX, posY);
        }
        return this.degPosition;
    }

    /**
     * Zwraca atrybuty obiektu z grafiki mapy.
     * Wykorzystywane do wyświetlania informacji o obiekcie.
     *
     * @return Map atrybutów (nazwa_atrybutu -> wartość)
     */
    public Map<String, Object> getAttributes() {
        // The attributes are copied once into a separate HashMap, so later changes to this map do
        // not touch the graphic's attributes.
        if (this.attributes == null && this.graphic != null) {
            this.attributes = new HashMap<>();
            this.attributes.putAll(this.graphic.getAttributes());
        }
        return this.attributes;
    }

    /**
     * Zwraca opakowanie warstwy mapowej.
     *
     * @return LayerWrapper
     */
    public LayerWrapper getLayerWrapper() {
        return this.layerWrapper;
    }


    public Point getObjectPosition() {
        if (this.position == null && this.graphic != null) {
            Geometry geometry = this.graphic.getGeometry();
            if (geometry != null) {
                // The object's position is the centre of the geometry's extent. For lines and
                // polygons this is the bounding-box centre, which can lie outside the shape.
                Envelope envelope = geometry.getExtent();
                this.position = envelope.getCenter();
            }
        }
        return this.position;
    }

}
