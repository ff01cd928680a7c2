/*
 * Base for spatial types, each giving a bounding rectangle, a distance to another object, and an
 * optional reservation string.
 */
package traj.util;

public abstract class SpatialObject {
    protected String reservation;
    public abstract Rectangle MBR();
    public abstract double compDistance(SpatialObject spatialObject);

    public String getReservation(){
        return new String(reservation);
    }
    public void setReservation(String reservation){
        this.reservation=reservation;
    }
}
