/*
 * A longitude/latitude location with an optional id and timestamp that can be used wherever a
 * SpatialObject is expected. Its bounding rectangle is the point itself, and its distance to
 * another point is the meter distance from Distance.
 */
package traj.util;

import java.sql.Timestamp;

import traj.processing.Distance;

public class Point extends SpatialObject {
    protected String id;
    protected double lng;
    protected double lat;
    protected Timestamp time;

    /**
     * The constructors without a Timestamp leave time null, but this one sets it to epoch zero.
     */
    public Point() {
        this(null, 0, 0, new Timestamp(0));
    }

    /**
     * The Timestamp object is shared with the source rather than copied, and the reservation is
     * not carried over.
     */
    public Point(Point point) {
        this(point.id, point.lng, point.lat, point.time);
    }

    public Point(String id, double lng, double lat) {
        this.id = id;
        this.lng = lng;
        this.lat = lat;
        this.time = null;
    }

    public Point(double lng, double lat) {
        this.id = null;
        this.lng = lng;
        this.lat = lat;
        this.time = null;
    }

    public Point(String id, double lng, double lat, Timestamp time) {
        this(id, lng, lat);
        this.time = time;
    }

    public Point(double lng, double lat, Timestamp time) {
        this(lng, lat);
        this.id = null;
        this.time = time;
    }

    public double getLng() {
        return lng;
    }

    public double getLat() {
        return lat;
    }

    public Timestamp getTime() {
        return time;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setTime(Timestamp time) {
        this.time = time;
    }

    /**
     * Throws NullPointerException when time is null, which is the state the constructors without a
     * Timestamp leave.
     */
    public long getTimeMillis() {
        return this.time.getTime();
    }

    /**
     * Builds id,lng,lat,time,reservation and drops each optional part that is null. For example,
     * id "p1" at 116.3, 39.9 with no time gives "p1,116.3,39.9".
     */
    public String toString() {
        String str = this.lng + "," + this.lat;
        if (this.time != null) {
            str += ("," + this.time.toString());
        }
        if(this.reservation!=null){
            str+=(","+this.reservation);
        }
        if (this.id != null) {
            str = this.id + "," + str;
        }
        return str;
    }

    public Rectangle MBR() {
        return new Rectangle(lng, lat, lng, lat);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double compDistance(SpatialObject spatialObject) {
        Point point = (Point)spatialObject;
        return Distance.compMeterDistance(this, point);
    }
}
