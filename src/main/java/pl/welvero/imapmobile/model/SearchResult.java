package pl.welvero.imapmobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.esri.arcgisruntime.geometry.Geometry;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One search hit: the label lines shown in the list, its geometry and the extra request values
 * (otherParms) a next search step needs. It travels as a Parcelable in Intents and as a
 * Serializable in lists; the geometry, which is neither, is carried as its JSON text.
 */
public class SearchResult implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String secondName;
    private double x;
    private double y;
    private transient Geometry geometry;
    /**
     * Never null on a new result, so parsers can put into it directly.
     */
    private Map<String, String> otherParms = new HashMap<>();

    public SearchResult() {
    }

    /**
     * A result made of a label only, e.g. a suggestion.
     */
    public SearchResult(String name) {
        this.name = name;
    }

    protected SearchResult(Parcel in) {
        name = in.readString();
        secondName = in.readString();
        x = in.readDouble();
        y = in.readDouble();
        geometry = geometryFromJson(in.readString());
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            otherParms.put(in.readString(), in.readString());
        }
    }

    public static final Creator<SearchResult> CREATOR = new Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(Parcel in) {
            return new SearchResult(in);
        }

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(secondName);
        dest.writeDouble(x);
        dest.writeDouble(y);
        dest.writeString(geometry != null ? geometry.toJson() : null);
        dest.writeInt(otherParms.size());
        for (Map.Entry<String, String> entry : otherParms.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(geometry != null ? geometry.toJson() : null);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        geometry = geometryFromJson((String) in.readObject());
    }

    private static Geometry geometryFromJson(String json) {
        return json != null ? Geometry.fromJson(json) : null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSecondName() {
        return secondName;
    }

    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public Map<String, String> getOtherParms() {
        return otherParms;
    }

    public void setOtherParms(Map<String, String> otherParms) {
        this.otherParms = otherParms;
    }
}
