/*
 * A segment between a start point and an end point, with a string id. Its length is the meter
 * distance between the two points, and its text shows each point's coordinates, with times only
 * when both are set.
 */
package traj.util;

import traj.processing.Distance;

public class Edge {
    protected String id;
    protected Point staPt;
    protected Point endPt;

    public Edge() {
        this("0", new Point(), new Point());
    }

    public Edge(String id, Point staPt, Point endPt) {
        this.id = id;
        this.staPt = staPt;
        this.endPt = endPt;
    }

    /**
     * Leaves id null, unlike the no-argument constructor, which uses "0".
     */
    public Edge(Point staPt,Point endPt){
        this.staPt=staPt;
        this.endPt=endPt;
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public Point getStaPt() {
        return staPt;
    }

    public void setStaPt(Point staPt) {
        this.staPt = staPt;
    }

    public Point getEndPt() {
        return endPt;
    }

    public void setEndPt(Point endPt) {
        this.endPt = endPt;
    }

    public String toString() {
        String info = null;
        // If either point lacks a time, both times are left out so the two lines keep the same
        // shape.
        if (staPt.getTime() != null && endPt.getTime() != null) {
            info = "staPt" + ":" + staPt.getLng() + "," + staPt.getLat() + "," + staPt.getTime() + "\n" +
                    "endPt" + ":" + endPt.getLng() + "," + endPt.getLat() + "," + endPt.getTime();
        } else {
            info = "staPt" + ":" + staPt.getLng() + "," + staPt.getLat() + "\n" +
                    "endPt" + ":" + endPt.getLng() + "," + endPt.getLat();
        }
        return info;
    }

    public double length() {
        return Distance.compMeterDistance(staPt, endPt);
    }
}
