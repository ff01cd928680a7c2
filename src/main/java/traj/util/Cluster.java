/*
 * Groups a collection of spatial objects into one spatial object. Its bounding rectangle is the
 * union of the members' rectangles, and its distance to another cluster is computed by
 * HausdorffDistance. The collection is kept as passed in, while getSpatialObjectList hands back a
 * fresh list copy in iteration order.
 */
package traj.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import traj.processing.HausdorffDistance;

public class Cluster<E extends SpatialObject> extends SpatialObject {

    protected Collection<E> spatialObjects;

    /**
     * Leaves the collection null, so getSpatialObjectList would throw NullPointerException when it
     * iterates.
     */
    public Cluster() {

    }

    public Cluster(Collection<E> spatialObjects) {
        this.spatialObjects = spatialObjects;
    }

    @Override
    public Rectangle MBR() {
        // Maxima start at the lowest double and minima at 180 and 90, so any coordinate replaces
        // them.
        double maxLng = -Double.MAX_VALUE;
        double minLng = 180;
        double maxLat = -Double.MAX_VALUE;
        double minLat = 90;


        // With a null or empty collection the seed values are returned unchanged as the
        // rectangle's corners.
        if (spatialObjects == null) {
            new NullPointerException();
        } else if (spatialObjects.size() == 0) {
            new Exception("The current trajectory has no element.").printStackTrace();
        } else {
            for (SpatialObject spatialObject : spatialObjects) {
                double tempMaxLat = spatialObject.MBR().getMaxLat(), tempMaxLng = spatialObject.MBR().getMaxLng();
                double tempMinLat = spatialObject.MBR().getMinLat(), tempMinLng = spatialObject.MBR().getMinLng();

                if (maxLat < tempMaxLat) {
                    maxLat = tempMaxLat;
                }
                if (minLat > tempMinLat) {
                    minLat = tempMinLat;
                }
                if (maxLng < tempMaxLng) {
                    maxLng = tempMaxLng;
                }
                if (minLng > tempMinLng) {
                    minLng = tempMinLng;
                }
            }
        }

        // The upper-left corner is (minLng, maxLat) and the lower-right is (maxLng, minLat), the
        // corner layout Rectangle expects.
        return new Rectangle(minLng, maxLat, maxLng, minLat);
    }

    public List<E> getSpatialObjectList() {
        List<E> tempList = new ArrayList<E>();
        for (E spatialObject : spatialObjects) {
            tempList.add(spatialObject);
        }
        return tempList;
    }

    @Override
    public double compDistance(SpatialObject spatialObject) {

        // The argument must be a Cluster, otherwise the cast throws ClassCastException.
        return HausdorffDistance.compDistHausdorff(this, (Cluster) spatialObject);
    }
}
