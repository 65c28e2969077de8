/*
 * Turns measured lengths and areas into display strings, switching to larger units above fixed
 * thresholds. Lengths are brought to meters only to test the threshold, and kilometers are then
 * converted straight from the caller's unit and value. Areas are taken as square meters and shown
 * twice, joined by a semicolon: as square meters or square kilometers, then divided by 100 or as
 * hectares. Every number goes through one shared format with grouping and at most two decimals.
 */
package pl.welvero.imapmobile.common.utils;

import android.content.res.Resources;

import com.esri.arcgisruntime.geometry.AreaUnit;
import com.esri.arcgisruntime.geometry.AreaUnitId;
import com.esri.arcgisruntime.geometry.LinearUnit;
import com.esri.arcgisruntime.geometry.LinearUnitId;
import com.esri.arcgisruntime.geometry.Unit;

import java.text.DecimalFormat;

import pl.welvero.imapmobile.R;

public class MeasureUnitsParser {

    /**
     * Threshold in meters at and above which lengths are shown in kilometers.
     */
    private static final int LENGTH_CONVERSION_VALUE = 1000;
    /**
     * Threshold in square meters at and above which both area texts switch units.
     */
    private static final int AREA_CONVERSION_VALUE = 10000;
    private static final int GEO_AREA_DIVIDER = 100;

    private static MeasureUnitsParser instance;

    /**
     * Groups thousands and keeps at most two fraction digits, using the default locale's
     * separators.
     */
    private DecimalFormat format = new DecimalFormat("#,###.##");

    private MeasureUnitsParser() {

    }

    public static MeasureUnitsParser getInstance() {
        if (instance == null) {
            instance = new MeasureUnitsParser();
        }
        return (instance);
    }


    /**
     * The unit must be a LinearUnit whenever it is not meters, since it is cast for conversion.
     * Example: 5000 in feet converts to 1524 m, which reaches the threshold, so 5000 ft is
     * converted to kilometers and formatted as 1.52 with the kilometer abbreviation.
     */
    public String parseLengthUnits(final double length, Unit unit) {
        LinearUnit meters = new LinearUnit(LinearUnitId.METERS);
        LinearUnit displayUnit = meters;
        double value = length;

        if (needsMeterConversion(unit)) {
            value = meters.convertFrom((LinearUnit) unit, value);
        }

        if (value >= LENGTH_CONVERSION_VALUE) {
            displayUnit = new LinearUnit(LinearUnitId.KILOMETERS);
            // Converts from the original unit and length, not from the meter value, so the meter
            // step only decides whether the threshold is reached.
            value = displayUnit.convertFrom((LinearUnit) unit, length);
        }

        return formatNumber(value) + " " + displayUnit.getAbbreviation();
    }

    /**
     * Same conversion as parseLengthUnits, returning only the formatted number without a unit.
     */
    public String parseLengthUnitsWithoutAbbreviation(final double length, Unit unit) {
        LinearUnit meters = new LinearUnit(LinearUnitId.METERS);
        double value = length;

        if (needsMeterConversion(unit)) {
            value = meters.convertFrom((LinearUnit) unit, value);
        }

        if (value >= LENGTH_CONVERSION_VALUE) {
            LinearUnit kilometers = new LinearUnit(LinearUnitId.KILOMETERS);
            value = kilometers.convertFrom((LinearUnit) unit, length);
        }

        return formatNumber(value);
    }

    // true when the unit is not meters, i.e. a conversion to meters is required
    private boolean needsMeterConversion(Unit unit) {
        // Compares unit ids only, so any non-meter unit, a non-linear one included, leads the
        // callers into the LinearUnit cast.
        return unit.getUnitId() != new LinearUnit(LinearUnitId.METERS).getUnitId();
    }


    /**
     * Expects the area in square meters. Example: 2500 gives 2,500 with the square meters string
     * and 25 with the ar string; 50000 gives 0.05 with the square kilometers string and 5 with the
     * hectare string.
     */
    public String parseAreaUnits(final double area, Resources resources) {
        String areaText = getAreaText(area, resources);
        String geodesicArea = getGeodesicAreaUnitsText(area, resources);
        return areaText + "; " + geodesicArea;
    }

    private String getAreaText(final double area, final Resources resources) {

        double convertedArea = area;
        String unitAbbr = resources.getString(R.string.squareMeters);

        if (isAreaConvertionNeeded(area)) {
            AreaUnit squareKilometers = new AreaUnit(AreaUnitId.SQUARE_KILOMETERS);
            AreaUnit squareMeters = getBaseAreaUnit();
            convertedArea = squareKilometers.convertFrom(squareMeters, convertedArea);
            unitAbbr = resources.getString(R.string.squareKm);
        }

        return formatNumber(convertedArea) + " " + unitAbbr;
    }

    private String getGeodesicAreaUnitsText(final double area, final Resources resources) {

        // Below the threshold the value is only divided by 100 and labelled with the ar string; at
        // or above it, hectares converted from square meters replace it.
        double convertedArea = area / GEO_AREA_DIVIDER;
        String unitAbbr = resources.getString(R.string.ar);

        if (isAreaConvertionNeeded(area)) {
            AreaUnit hectares = new AreaUnit(AreaUnitId.HECTARES);
            AreaUnit squareMeters = getBaseAreaUnit();
            convertedArea = hectares.convertFrom(squareMeters, area);
            unitAbbr = resources.getString(R.string.hectare);
        }

        return formatNumber(convertedArea) + " " + unitAbbr;
    }

    private AreaUnit getBaseAreaUnit() {
        return new AreaUnit(AreaUnitId.SQUARE_METERS);
    }

    private String formatNumber(double number) {
        return format.format(number);
    }

    private boolean isAreaConvertionNeeded(final double area) {
        return area >= AREA_CONVERSION_VALUE;
    }
}
