package traj.util;

import traj.processing.Distance;

/**
 * Circle on the lng/lat plane whose radius is in meters, because every check measures with
 * Distance.compMeterDistance.
 */
public class Circle {
    protected double radius;
    protected Point center;

    public Circle() {
        // Double.MIN_VALUE is the smallest positive double, not the most negative one, so a
        // default circle holds only points at distance zero from its center.
        this(Double.MIN_VALUE, new Point());
    }

    public Circle(double radius, Point center) {
        this.radius = radius;
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public Point getCenter() {
        return center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setCenter(Point center) {
        this.center = center;
    }

    /**********************************************************
     *  Function:       isIntersectWithRect()
     *
     *  Description:    the function is to judge the relationship between a rectangle and a cycle
     *
     *  Table Accessed: no
     *
     *  Table Updated : no
     *
     *  Input:          rectangle: the rectangle that needs to be judged
     *
     *  Return:         true: if is contains or intersects
     *                  false: if neither contains nor intersects
     *
     **********************************************************/
    public boolean isIntersectWithRect(Rectangle rectangle) {

        boolean flag = false;
        double distance = 0.0;

        double centerLng = (rectangle.getUpperLeftPt().getLng() + rectangle.getLowerRightPt().getLng()) / 2;
        double centerLat = (rectangle.getUpperLeftPt().getLat() + rectangle.getLowerRightPt().getLat()) / 2;

        double cLng = rectangle.getMaxLng();
        double cLat = rectangle.getMaxLat();

        // Folding the circle center into the upper-right quadrant of the rectangle lets one
        // corner, the max lng and max lat corner, stand for all four by symmetry.
        double circleLng = Math.abs(this.center.getLng() - centerLng) + centerLng;
        double circleLat = Math.abs(this.center.getLat() - centerLat) + centerLat;

        double vLng = circleLng - cLng;
        double vLat = circleLat - cLat;

        // Center lies beyond the corner on both axes, so the nearest rectangle point is that
        // corner.
        if (vLng >= 0 && vLat >= 0) {
            distance = Distance.compMeterDistance(new Point(circleLng, circleLat), new Point(cLng, cLat));
        } else if (vLng < 0 && vLat > 0) {
            distance = Distance.compMeterDistance(new Point(circleLng, circleLat), new Point(circleLng, cLat));
        } else if (vLng > 0 && vLat < 0) {
            distance = Distance.compMeterDistance(new Point(circleLng, circleLat), new Point(cLng, circleLat));
        } else if (vLng < 0 && vLat < 0) {
            flag = true;
        }

        // A center lying exactly on an edge line matches no branch above, so distance stays 0.0
        // and the result is true.
        if (distance <= radius && flag == false) {
            flag = true;
        }

        return flag;
    }

    //the function is to judge if the rectangle is totally contained by the circle
    public boolean isContainRect(Rectangle rectangle) {
        boolean flag = false;
        double distance = 0.0;

        double centerLng = (rectangle.getUpperLeftPt().getLng() + rectangle.getLowerRightPt().getLng()) / 2;
        double centerLat = (rectangle.getUpperLeftPt().getLat() + rectangle.getLowerRightPt().getLat()) / 2;

        // With the center folded into the upper-right quadrant, the farthest corner is the
        // lower-left one, and the rectangle fits inside the circle only when that corner is within
        // the radius.
        double circleLng = Math.abs(this.center.getLng() - centerLng) + centerLng;
        double circleLat = Math.abs(this.center.getLat() - centerLat) + centerLat;

        distance = Distance.compMeterDistance(new Point(circleLng, circleLat), new Point(rectangle.getUpperLeftPt().getLng(), rectangle.getLowerRightPt().getLat()));

        if (distance <= radius) {
            flag = true;
        }

        return flag;
    }

    // the function is to judge the relationship of a point and a cycle
    public boolean isContainPoint(Point point) {
        boolean flag = false;
        // The boundary counts as inside.
        if (Distance.compMeterDistance(point,this.center)<=this.radius) {
            flag = true;
        }
        return flag;
    }

}
