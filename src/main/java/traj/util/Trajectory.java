/*
 * Holds an ordered list of points as a trajectory with an optional id normalized to 20 characters.
 * Length, start-to-end azimuth and bounding rectangle are recomputed from the list on each call.
 * Distance to another trajectory wraps both lists as clusters and takes their Hausdorff distance.
 * The list is stored as given, so the caller, extract's views and this object all see the same
 * changes. Most bad-index and empty-list cases print a stack trace instead of throwing.
 */
package traj.util;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import traj.processing.Azimuth;
import traj.processing.Distance;
import traj.processing.HausdorffDistance;

public class Trajectory extends SpatialObject {
    protected String id;
    protected List<Point> trajPtList;


    public Trajectory() {
        this.id = null;
        this.trajPtList = new ArrayList<>();
    }

    /**
     * The ID goes through setTrajID, so a null ID throws NullPointerException there, and the list
     * is stored without copying.
     */
    public Trajectory(String ID, List<Point> trajPtList) {
        setTrajID(ID);
        this.trajPtList = trajPtList;
    }

    public Trajectory(List<Point> trajPtList) {
        this.trajPtList = trajPtList;
    }

    public String getTrajID() {
        return id;
    }

    public void setTrajID(String ID) {
        // IDs of 20 characters are kept as they are. IDs of up to 10 characters are left-padded
        // with zeros to 10 and then followed by ten zeros, so "42" becomes "00000000420000000000".
        // Any other length leaves the id unchanged.
        if (ID.length() == 20) {
            this.id = ID;
        } else if (ID.length() <= 10) {
            this.id = ID;
            while (this.id.length() < 10) {
                this.id = "0" + this.id;
            }
            this.id += "0000000000";
        }
    }

    public List<Point> getTrajPtList() {
        return trajPtList;
    }

    public void setTrajPtList(List<Point> trajPtList) {
        this.trajPtList = trajPtList;
    }

    public String toString() {
        // Drops the first and last characters of the list's text, which are the brackets, leaving
        // the points' strings separated by commas.
        return new StringBuilder().append(trajPtList.toString().substring(1, trajPtList.toString().length() - 1)).toString();
    }

    // return the number of points of the trajectory
    public int size() {
        return this.trajPtList.size();
    }

    /***********************************************************
     *  Brief        extract(int beginIndex, int endIndex)
     *
     * 	Description  given a segment of a trajectory by setting start and end indices, and return the segment of a trajectory
     *
     *	Input                start index
     *                       end index
     *
     *	Return                the segment of a trajectory
     *
     ***********************************************************/

    public List<Point> extract(int beginIndex, int endIndex) {
        // Returns null after printing a stack trace for an empty or reversed range, an end past
        // the list, or a negative begin. Otherwise it returns a subList view, so writes through
        // that view change this trajectory.
        List<Point> subPtList = null;
        if (endIndex <= beginIndex) {
            new IndexOutOfBoundsException("beginIndex " + beginIndex + " > endIndex " + endIndex).printStackTrace();
        } else if (endIndex > this.trajPtList.size()) {
            new IndexOutOfBoundsException("endIndex:" + endIndex + ",size:" + this.trajPtList.size()).printStackTrace();
        } else if (beginIndex < 0) {
            new IndexOutOfBoundsException("The beginIndex " + beginIndex + " is illegal").printStackTrace();
        } else {
            subPtList = this.trajPtList.subList(beginIndex, endIndex);
        }
        return subPtList;
    }

    public void append(Point pt) {
        this.trajPtList.add(pt);
    }

    /***********************************************************
     *  Brief        append(int position, Point pt)
     *
     * 	Description  given an index and a location, insert into the index of the list
     *
     *	Input                position   the index of an insertion operation
     *	                     pt         the point to insert
     *
     ***********************************************************/
    public void append(int position, Point pt) {
        // Only positions 0 to size-1 are accepted, so this cannot add at the end and refuses every
        // position on an empty list. For example, with 3 points, 0 to 2 insert before that index
        // and 3 is refused.
        if (position < 0 || position > this.trajPtList.size() - 1) {
            new IndexOutOfBoundsException("The position " + position + " is illegal").printStackTrace();
        } else {
            this.trajPtList.add(position, pt);
        }
    }

    /***********************************************************
     *  Brief        length()
     *
     * 	Description  calculate the length of a trajectory
     *
     *	Return      the length
     *
     ***********************************************************/
    public double length() {
        double length = 0.0;
        // Sums the meter distances between consecutive points. With zero or one point the loop
        // never runs and 0.0 is returned.
        for (int i = 0; i < trajPtList.size() - 1; i++) {
            length = length + Distance.compMeterDistance(this.trajPtList.get(i), this.trajPtList.get(i + 1));
        }

        return length;
    }


    /***********************************************************
     *  Brief        angel()
     *
     * 	Description  calcuate the azimuth angle of a trajectory
     *
     *	Return          angle
     *
     ***********************************************************/
    public double angel() {
        double angle = 0.0;
        if (this.trajPtList == null) {
            new NullPointerException("the trajPtlist is empty").printStackTrace();
        } else if (this.trajPtList.size() == 0) {
            new Exception("The current trajectory has no element.").printStackTrace();
        } else {
            // Uses only the first and last points and ignores the ones between. With a single
            // point, both arguments are the same point.
            angle = Azimuth.compAzimuthAngle(this.trajPtList.get(0), this.trajPtList.get(this.trajPtList.size() - 1));
        }

        return angle;
    }

    /***********************************************************
     *  Brief        getLocation(Timestamp time)
     *
     * 	Description  simulate the function of getting trajectory location at a specified time
     *
     *	Return           a point
     *
     ***********************************************************/

    public Point getLocation(Timestamp time) {
        Point point = new Point();
        for (Point tempPoint : trajPtList) {

            // Timestamps are matched by their trimmed text, so every point must have a time or
            // getTime().toString() throws. The loop has no break, so the last matching point wins.
            if (tempPoint.getTime().toString().trim().equals(time.toString().trim())) {
                point = tempPoint;
            }
        }

        // When nothing matches, the fresh default Point at 0,0 with epoch time is returned.
        return point;
    }

    public Rectangle MBR() {
        double maxLng = 0;
        double minLng = 0;
        double maxLat = 0;
        double minLat = 0;

        if (trajPtList == null) {
            new NullPointerException();
        } else if (trajPtList.size() == 0) {
            new Exception("The current trajectory has no element.").printStackTrace();
        } else {
            // Seeding from the first point makes any coordinate range work, including negative
            // ones. A null or empty list keeps the zeros and yields a rectangle with every corner
            // at 0,0.
            maxLat = trajPtList.get(0).getLat();
            minLat = trajPtList.get(0).getLat();
            maxLng = trajPtList.get(0).getLng();
            minLng = trajPtList.get(0).getLng();
            for (int i = 0; i < trajPtList.size(); i++) {
                double tempLat = trajPtList.get(i).getLat(), tempLng = trajPtList.get(i).getLng();

                if (maxLat < tempLat) {
                    maxLat = tempLat;
                }
                if (minLat > tempLat) {
                    minLat = tempLat;
                }
                if (maxLng < tempLng) {
                    maxLng = tempLng;
                }
                if (minLng > tempLng) {
                    minLng = tempLng;
                }
            }
        }

        return new Rectangle(minLng, maxLat, maxLng, minLat);
    }

    @Override
    public double compDistance(SpatialObject spatialObject) {
        Trajectory trajectory = (Trajectory) spatialObject;
        // The argument must be a Trajectory. Both point lists are wrapped as clusters, not copied,
        // for the Hausdorff computation.
        return HausdorffDistance.compDistHausdorff(new Cluster<Point>(this.trajPtList), new Cluster<Point>(trajectory.getTrajPtList()));
    }
}
