package traj.util;

import java.util.List;

import traj.processing.Distance;

/**
 * Axis-aligned box in lng and lat. Height and width are kept in meters and are measured along the
 * lower-right longitude and the upper-left latitude.
 */
public class Rectangle {
    protected Point upperLeftPt;
    protected Point lowerRightPt;
    protected double height;
    protected double width;

    public Rectangle() {
        this.upperLeftPt = new Point();
        this.lowerRightPt = new Point();
        this.height = 0;
        this.width = 0;
    }

    public Rectangle(Point upperLeftPt, Point lowerRightPt) {
        this.upperLeftPt = upperLeftPt;
        this.lowerRightPt = lowerRightPt;

        this.height = Distance.compMeterDistance(new Point(lowerRightPt.getLng(), lowerRightPt.getLat()), new Point(lowerRightPt.getLng(), upperLeftPt.getLat()));
        this.width = Distance.compMeterDistance(new Point(upperLeftPt.getLng(), upperLeftPt.getLat()), new Point(lowerRightPt.getLng(), upperLeftPt.getLat()));

    }

    public Rectangle(Rectangle rectangle) {
        this(rectangle.upperLeftPt, rectangle.lowerRightPt);
    }

    /**
     * Builds the box from a corner and meter sizes, converting them to degrees with a spherical
     * approximation.
     */
    public Rectangle(Point UpperLeftPt, double height, double width) {

        this.upperLeftPt = UpperLeftPt;
        // the lower right point lies height meters south and width meters east of the upper left point
        this.lowerRightPt = new Point(getMeterLng(upperLeftPt, width), getMeterLat(upperLeftPt, height));
        this.height = height;
        this.width = width;
    }

    /**
     * The arguments are upper-left lng, max lat, lower-right lng, min lat, in that order.
     */
    public Rectangle(double lng1, double lat1, double lng2, double lat2) {
        this.upperLeftPt = new Point(lng1, lat1);
        this.lowerRightPt = new Point(lng2, lat2);
        this.height = Distance.compMeterDistance(new Point(lng2, lat2), new Point(lng2, lat1));
        this.width = Distance.compMeterDistance(new Point(lng1, lat1), new Point(lng2, lat1));
    }

    public Point getUpperLeftPt() {
        return upperLeftPt;
    }

    public Point getLowerRightPt() {
        return lowerRightPt;
    }

    public void setUpperLeftPt(Point UpperLeftPt) {
        this.upperLeftPt = UpperLeftPt;
    }

    public double getHeight() {
        return height;
    }

    public double getWidth() {
        return width;
    }

    /**********************************************************
     *  Function:       createMBRByPtList()
     *
     *  Description:    given a list of points, find the MBR of the points
     *
     *  Table Accessed: no
     *
     *  Table Updated : no
     *
     *  Input:          points the list of points
     *
     *  Output:         none
     *
     *  Return:         the MBR of the points
     *
     **********************************************************/
    public static Rectangle createMBRByPtList(List<Point> points) {
        // A box from an empty list keeps these extremes, so its meter sizes are not meaningful.
        double minLng = Double.MAX_VALUE;
        double minLat = Double.MAX_VALUE;
        double maxLng = -Double.MAX_VALUE;
        double maxLat = -Double.MAX_VALUE;

        for (Point pt : points) {
            if (pt.getLng() < minLng) {
                minLng = pt.getLng();
            }
            if (pt.getLat() < minLat) {
                minLat = pt.getLat();
            }
            if (pt.getLng() > maxLng) {
                maxLng = pt.getLng();
            }
            if (pt.getLat() > maxLat) {
                maxLat = pt.getLat();
            }
        }
        // The corners are the extremes themselves; the sizes are measured as in the class comment.
        Rectangle rectangle = new Rectangle(minLng, maxLat, maxLng, minLat);
        return rectangle;
    }

    /**********************************************************
     *  Function:       resize()
     *
     *  Description:    resize(Point upperperLeftPt,double height,double width): given a new upperleftpoint, and height, width, resize the rectangle
     *
     *  Table Accessed: no
     *
     *  Table Updated : no
     *
     *  Input:          upperperLeftPt  the upper left point
     *                  height:         the height
     *                  width:          the width
     *
     *  Output:         none
     *
     *  Return:         none
     *
     **********************************************************/
    public void resize(Point upperperLeftPt, double height, double width) {
        // the lower right point is recomputed from the new corner and sizes, as in the constructor
        this.upperLeftPt = upperperLeftPt;
        this.lowerRightPt = new Point(getMeterLng(upperLeftPt, width), getMeterLat(upperLeftPt, height));
        this.height = height;
        this.width = width;
    }

    /**********************************************************
     *  Function:       isCrossingWith()
     *
     *  Description:    the function is to judge if the rectangle is crossed with the target rectangle
     *
     *  Table Accessed: no
     *
     *  Table Updated : no
     *
     *  Input:          rectangle: the rectangle that needs to be judged
     *
     *  Output:         none
     *
     *  Return:         true: if is crossed
     *                  false: if not crossed
     *
     **********************************************************/
    public boolean isCrossingWith(Rectangle rectangle) {
        // Two closed boxes overlap or touch exactly when their combined bounding box is no larger
        // than the summed sizes on both axes.
        boolean isCrossing = false;
        double combineUpperLeftLng = Double.min(this.getUpperLeftPt().getLng(), rectangle.getUpperLeftPt().getLng());
        double combineUpperLeftLat = Double.max(this.getUpperLeftPt().getLat(), rectangle.getUpperLeftPt().getLat());
        double combineLowerRightLng = Double.max(this.getLowerRightPt().getLng(), rectangle.getLowerRightPt().getLng());
        double combineLowerRightLat = Double.min(this.getLowerRightPt().getLat(), rectangle.getLowerRightPt().getLat());

        Rectangle combineRectangle = new Rectangle(combineUpperLeftLng, combineUpperLeftLat,
                combineLowerRightLng, combineLowerRightLat);
        double combineHeight = combineRectangle.getHeight();
        double combineWidth = combineRectangle.getWidth();

        double sumHeight = this.getHeight() + rectangle.getHeight();
        double sumWidth = this.getWidth() + rectangle.getWidth();

        if (combineHeight <= sumHeight && combineWidth <= sumWidth) {
            isCrossing = true;
        }

        return isCrossing;
    }

    /**********************************************************
     *  Function:       isOverlappedCompletely()
     *
     *  Description:    the function is to judge if the target rectangle and the given rectangle are overlapped completely
     *
     *  Table Accessed: no
     *
     *  Table Updated : no
     *
     *  Input:          rectangle: the rectangle that needs to be judged
     *
     *  Output:         none
     *
     *  Return:         isOverlappedCompletely: if the two rectangles are overlapped completely
     *
     **********************************************************/
    public boolean isOverlappedCompletely(Rectangle rectangle) {
        boolean isOverlappedCompletely = false;
        // This uses exact double equality on corner and meter sizes.
        if (this.upperLeftPt.getLng() == rectangle.getUpperLeftPt().getLng() &&
                this.upperLeftPt.getLat() == rectangle.getUpperLeftPt().getLat() &&
                this.height == rectangle.getHeight() && this.width == rectangle.getWidth()) {
            isOverlappedCompletely = true;
        }
        return isOverlappedCompletely;
    }

    /**********************************************************
     *  Function:       compOverlappedArea()
     *  Description:    the function is to compute the overlapped area between two rectangles
     *
     *  Table Accessed: no
     *
     *  Table Updated : no
     *
     *  Input:          rectangle: the rectangle that needs to be judged
     *
     *  Output:         none
     *
     *  Return:         overLappingArea the overlapping area of the current two rectangles
     *
     **********************************************************/
    public double compOverlappedArea(Rectangle rectangle) {
        // The overlap on each axis equals the summed sizes minus the span of the union. A negative
        // or zero value means the boxes are disjoint.
        double overLappingArea = 0;

        double startX = Math.min(upperLeftPt.getLng(), rectangle.getUpperLeftPt().getLng());
        double endX = Math.max(getMeterLng(this.upperLeftPt, this.width),
                getMeterLng(rectangle.getUpperLeftPt(), rectangle.width));
        double lat = Math.max(getMeterLat(this.upperLeftPt, this.height),
                getMeterLat(rectangle.getUpperLeftPt(), rectangle.getHeight()));
        double endY = Math.max(this.upperLeftPt.getLat(),
                rectangle.getUpperLeftPt().getLat());
        double startY = Math.min(getMeterLat(this.upperLeftPt, this.height),
                getMeterLat(rectangle.getUpperLeftPt(), rectangle.getHeight()));
        double lng = Math.max(this.upperLeftPt.getLng(), rectangle.getUpperLeftPt().getLng());

        double overLappingWidth = this.width + rectangle.getWidth() -
                Distance.compMeterDistance(new Point(startX, lat), new Point(endX, lat));
        double overLappingHeight = this.height + rectangle.getHeight() -
                Distance.compMeterDistance(new Point(lng, startY), new Point(lng, endY));

        if (overLappingWidth <= 0 || overLappingHeight <= 0) {
            overLappingArea = 0;
        } else {
            overLappingArea = overLappingWidth * overLappingHeight;
        }

        return overLappingArea;
    }

    /**********************************************************
     *  Function:       getMeterLat()
     *
     *  Description:    calculate Lat
     *
     *  Table Accessed: no
     *
     *  Table Updated : no
     *
     *  Input:          point: point
     *                  distance: distance
     *
     *  Output:         none
     *
     *  Return:         the latitude lying the given distance south of the point
     *
     **********************************************************/
    private double getMeterLat(Point point, double distance) {
        double R = 6378137;// earth radius in meters
        // s is the meters per degree of latitude. For example, 2π·6378137/360 is about 111319.5 m.
        double s = 2 * Math.PI * R / 360;

        return point.getLat() - distance / s;
    }

    /**********************************************************
     *  Function:       getMeterLng()
     *  Description:    calculate Lng
     *  Table Accessed: no
     *  Table Updated : no
     *  Input:          point: point
     *                  distance: distance
     *  Output:         none
     *  Return:         the longitude lying the given distance east of the point
     **********************************************************/
    private double getMeterLng(Point point, double distance) {
        double R = 6378137;// earth radius in meters
        double s = 2 * Math.PI * R / 360;

        // A degree of longitude shrinks by cos(lat). At 60° latitude 1000 m is about 0.01797°
        // instead of 0.00898°.
        return point.getLng() + distance / (s * Math.cos(Math.PI * point.getLat() / 180));
    }

    public double getArea() {
        double area = 0;
        area = this.height * this.width;
        return area;
    }

    public double getMaxLng() {
        return this.lowerRightPt.getLng();
    }

    public double getMinLng() {
        return this.upperLeftPt.getLng();
    }

    public double getMaxLat() {
        return this.upperLeftPt.getLat();
    }

    public double getMinLat() {
        return this.lowerRightPt.getLat();
    }

    public String toString() {
        String rectangleStr = this.upperLeftPt.getLng() + "," + this.upperLeftPt.getLat()
                + "," + this.lowerRightPt.getLng() + "," + this.lowerRightPt.getLat();

        return rectangleStr;
    }
}
