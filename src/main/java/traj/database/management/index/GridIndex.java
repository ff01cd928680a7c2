/*
 * Indexes spatial objects in a fixed grid of xAmount rows by yAmount columns laid over one
 * rectangular latitude/longitude area, with rows counted downward from the top edge and columns
 * rightward from the left edge. The constructor sizes the cells and gives each one its bounding
 * box, and findCandCell maps any point in the area to its cell. Insertion files each object under
 * the single cell holding its MBR's upper-left corner. Range and neighbourhood queries then scan
 * only a block of cells and test each stored entry against the query shape.
 */
package traj.database.management.index;

import java.util.ArrayList;
import java.util.List;

import traj.util.Circle;
import traj.util.Point;
import traj.util.Rectangle;
import traj.util.SpatialObject;

/**
 * 网格索引
 * GridIndex
 */

public class GridIndex<E extends SpatialObject> extends SpatialIndex<E> {
    /*
     划分网格的单元格尺寸
     */
    private double dx;
    /**
     * dy is the longitude width of one column and dx the latitude height of one row; both are
     * fixed once in the constructor and shared by cell lookup, cell boxes and neighbourhood
     * windows.
     */
    private double dy;

    /*
    经纬度是对地球描述的坐标，网格是对经纬度描述的坐标
    将网格边界设为左上角经纬坐标(X1，Y1)和右下角经纬坐标(X2，Y2)
        (X1, Y1)-----------------
           |                    |
           |                    |
           ----------------(X2, Y2)
     */
    private int xAmount;
    private int yAmount;
    private Rectangle initialArea;

    /**
     * Outer list is indexed by row i (latitude, top to bottom), inner list by column j (longitude,
     * left to right).
     */
    private List<List<GridCell>> grid;

    public GridIndex(int xAmount, int yAmount, Rectangle initialArea) {
        this.xAmount = xAmount;
        this.yAmount = yAmount;
        this.initialArea = initialArea;
        grid = new ArrayList<List<GridCell>>();

        for (int i = 0; i < xAmount; i++) {
            List<GridCell> row = new ArrayList<GridCell>();
            for (int j = 0; j < yAmount; j++) {
                row.add(new GridCell(i, j));
            }
            grid.add(row);
        }
        // These must be set before createGrid runs, since it builds every cell box from them; e.g.
        // top lat 40, bottom lat 39, left lng 116, right lng 117 with 10 rows and 4 columns gives
        // dx 0.1 and dy 0.25.
        dx = (this.initialArea.getUpperLeftPt().getLat() - this.initialArea.getLowerRightPt().getLat()) / xAmount;
        dy = (this.initialArea.getLowerRightPt().getLng() - this.initialArea.getUpperLeftPt().getLng()) / yAmount;
        createGrid();
    }

    /*
     根据输入的点坐标确定对应网格坐标
     */
    private GridCell findCandCell(Point point){
        if (!new GridRectangle(initialArea).isContaining(point)) {
            return null;//如果点位置超出区域范围
        }

        // Truncation picks the cell; with the sizes above, lat 39.75 and lng 116.6 give x =
        // 0.25/0.1 -> 2 and y = 0.6/0.25 -> 2, while a point at lat 39 gives x = 10 and is pulled
        // back to row 9.
        int x = (int) ((initialArea.getUpperLeftPt().getLat() - point.getLat()) / dx);
        int y = (int) ((point.getLng() - initialArea.getUpperLeftPt().getLng()) / dy);

        // 落在区域下边界或右边界上的点归入最后一个单元格
        if (x == xAmount) { x--; }
        if (y == yAmount) { y--; }
        if(x < 0 || x > xAmount-1 || y < 0 || y > yAmount-1){
            System.out.println("数组越界！");
            System.exit(0);
        }
        return grid.get(x).get(y);
    }

    /*
    为每个单元格设置其边界矩形
    */
    private void createGrid() {
        if (initialArea == null) {
            System.out.println("网格区域未初始化");
            return;
        }

        for (int i = 0; i < xAmount; i++) {
            for (int j = 0; j < yAmount; j++) {
                // Cell (i, j) spans longitudes from left + j*dy to left + (j+1)*dy and latitudes
                // from top - i*dx down to top - (i+1)*dx, so neighbouring boxes share edges.
                GridRectangle cellBox = new GridRectangle(
                        initialArea.getUpperLeftPt().getLng() + j * dy,
                        initialArea.getUpperLeftPt().getLat() - i * dx,
                        initialArea.getUpperLeftPt().getLng() + (j + 1) * dy,
                        initialArea.getUpperLeftPt().getLat() - (i + 1) * dx
                );
                grid.get(i).get(j).setBox(cellBox);
            }
        }
    }

    @Override
    public void insert(E spatialObject){
        // Only objects whose MBR has the same longitude on both sides are accepted; any other
        // object is rejected with a message and not stored.
        if (spatialObject.MBR().getLowerRightPt().getLng() != spatialObject.MBR().getUpperLeftPt().getLng()) {
            System.out.println("暂不支持该种空间对象");
        } else {
            // The containment test includes the edges, so an object lying on the area boundary is
            // still accepted.
            if (new GridRectangle(initialArea).isContaining(new GridRectangle(spatialObject.MBR())))
                insert(new GridEntry(spatialObject));
            else
                System.out.println("超出范围！");
        }
    }

    private void insert(GridEntry entry) {
        // The entry goes into one cell only, chosen by its upper-left corner, even if its MBR
        // reaches into other cells.
        GridCell candCell = findCandCell(entry.getMBR().getUpperLeftPt());
        if (candCell != null) {
            candCell.addData(entry);
        }
    }

    @Override
    public List<E> queryRange(Rectangle queryArea) {
        List<E> result = new ArrayList<E>();
        // A query that does not cross the indexed area returns the empty list at once.
        if (queryArea.isCrossingWith(initialArea)) {
            if (new GridRectangle(initialArea).isContaining(new GridRectangle(queryArea))) {
                // Any entry fully inside the query has its upper-left corner inside it, so the
                // block from the corner cell of the query's upper-left to that of its lower-right
                // holds every possible match; e.g. upper-left lat 39.85 lng 116.3 and lower-right
                // lat 39.55 lng 116.8 scan rows 1 to 4 and columns 1 to 3.
                int startI = findCandCell(queryArea.getUpperLeftPt()).getI();
                int startJ = findCandCell(queryArea.getUpperLeftPt()).getJ();
                int endI = findCandCell(queryArea.getLowerRightPt()).getI();
                int endJ = findCandCell(queryArea.getLowerRightPt()).getJ();
                for (int i = startI; i <= endI; i++)
                    for (int j = startJ; j <= endJ; j++)
                        for (GridEntry entry : grid.get(i).get(j).getData())
                            if (new GridRectangle(queryArea).isContaining(entry.getMBR()))
                                result.add(entry.getSpatialObject());
                return result;
            } else {
                // When the query reaches past the area, its corners may have no cell, so every
                // cell is scanned instead.
                for (int i = 0; i < xAmount; i++)
                    for (int j = 0; j < yAmount; j++)
                        for (GridEntry entry : grid.get(i).get(j).getData())
                            if (new GridRectangle(queryArea).isContaining(entry.getMBR()))
                                result.add(entry.getSpatialObject());
                return result;
            }
        } else
            return result;
    }

    @Override
    public List<E> queryNeighborhood(E spatialObject, double threshold) {
        // The query circle is centred on the middle of the object's MBR, and a candidate must lie
        // wholly inside it to count.
        Point point = new Point(
                (spatialObject.MBR().getMaxLng() + spatialObject.MBR().getMinLng()) / 2.0,
                (spatialObject.MBR().getMaxLat() + spatialObject.MBR().getMinLat()) / 2.0
        );
        List<E> result = new ArrayList<E>();
        Circle queryArea = new Circle(threshold, point);

        // A centre outside the indexed area has no cell, and the result stays empty.
        GridCell candCell = findCandCell(point);
        if (candCell == null) {
            return result;
        }

        int centerI = candCell.getI();
        int centerJ = candCell.getJ();
        // The window is widened by enough whole cells to cover the threshold; with threshold 0.15,
        // dx 0.1 and dy 0.25 it reaches 2 rows and 1 column each way, so centre cell (2, 2) scans
        // rows 0 to 4 and columns 1 to 3.
        int xThreshold = (int) Math.ceil(threshold / dx);
        int yThreshold = (int) Math.ceil(threshold / dy);

        /*
        startI, startJ
        |-----------|
        |           |
        |-----------|
                   endI, endJ
         */
        int startI = centerI - xThreshold;
        int startJ = centerJ - yThreshold;
        int endI = centerI + xThreshold;
        int endJ = centerJ + yThreshold;

        // Clamping keeps the window inside the grid when the centre lies near an edge.
        if (startI < 0) {startI = 0;}
        if (startJ < 0) {startJ = 0;}
        if (endI >= xAmount) {endI = xAmount - 1;}
        if (endJ >= yAmount) {endJ = yAmount - 1;}

        for (int i = startI; i <= endI; i++) {
            for (int j = startJ; j <= endJ; j++) {
                // Because the match is on all four MBR bounds, any other stored object with
                // exactly the same bounds as the query object is left out too.
                for (GridEntry entry : grid.get(i).get(j).getData()) {
                    //排除与自身MBR相同的空间对象
                    if (queryArea.isContainRect(entry.getMBR()) &&
                            (entry.getMBR().getMaxLat() != spatialObject.MBR().getMaxLat() ||
                                    entry.getMBR().getMaxLng() != spatialObject.MBR().getMaxLng() ||
                                    entry.getMBR().getMinLat() != spatialObject.MBR().getMinLat() ||
                                    entry.getMBR().getMinLng() != spatialObject.MBR().getMinLng())) {
                        result.add(entry.getSpatialObject());
                    }
                }
            }
        }
        return result;
    }

    /**
     * A grid cell knows its own row i and column j, so queries can turn a located cell back into
     * index ranges.
     */
    class GridCell {
        private GridRectangle box;
        private List<GridEntry> data;
        int i;
        int j;

        public GridCell(){
            box = new GridRectangle();
            data = new ArrayList<GridEntry>();
            i = -1;
            j = -1;
        }

        public GridCell(int i, int j){
            box = new GridRectangle();
            data = new ArrayList<GridEntry>();
            this.i = i;
            this.j = j;
        }

        public GridCell(GridRectangle box, int i, int j) {
            this.box = box;
            data = new ArrayList<GridEntry>();
            this.i = i;
            this.j = j;
        }
        public GridCell(GridRectangle box, List<GridEntry> data, int i, int j) {
            this.box = box;
            this.data = data;
            this.i = i;
            this.j = j;
        }

        public void addData(GridEntry entry){
            this.data.add(entry);
        }

        public GridRectangle getBox() {
            return box;
        }

        public void setBox(GridRectangle box) {
            this.box = box;
        }

        public List<GridEntry> getData() {
            return data;
        }

        public void setData(List<GridEntry> data) {
            this.data = data;
        }

        public int getI() {
            return i;
        }

        public void setI(int i) {
            this.i = i;
        }

        public int getJ() {
            return j;
        }

        public void setJ(int j) {
            this.j = j;
        }
    }

    /**
     * Pairs a stored object with the MBR that queries test, captured as a GridRectangle when the
     * entry is built.
     */
    class GridEntry{
        private GridRectangle MBR;
        private E spatialObject;
        public GridEntry() {
            MBR = null;
            spatialObject = null;
        }
        public GridEntry(E spatialObject){
            this.spatialObject = spatialObject;
            this.MBR = new GridRectangle(spatialObject.MBR());
        }
        public GridRectangle getMBR() {
            return MBR;
        }

        public void setMBR(GridRectangle MBR) {
            this.MBR = MBR;
        }
        public E getSpatialObject() {
            return spatialObject;
        }

        public void setSpatialObject(E spatialObject) {
            this.spatialObject = spatialObject;
        }
    }

    //对矩形进行扩充，因为此处需要使用一些对网格中的方便的操作
    class GridRectangle extends Rectangle {
        public GridRectangle() {}

        public GridRectangle(double lng1, double lat1, double lng2, double lat2) {
            super(lng1, lat1, lng2, lat2);
        }

        public GridRectangle(Rectangle rectangle) { super(rectangle); }

        /*
        判断：矩形是否在该区域内
         */
        public boolean isContaining(GridRectangle rectangle) {
            boolean isContaining = false;
            // All four comparisons are inclusive, and the upper-left corner has the larger
            // latitude and smaller longitude, so a rectangle touching this one's edges still
            // counts as contained.
            if (rectangle.getUpperLeftPt().getLng() >= getUpperLeftPt().getLng() &&
                    rectangle.getUpperLeftPt().getLat() <= getUpperLeftPt().getLat() && 
                    rectangle.getLowerRightPt().getLng() <= getLowerRightPt().getLng() &&
                    rectangle.getLowerRightPt().getLat() >= getLowerRightPt().getLat()) {
                isContaining = true;
            }
            return isContaining;
        }

        public boolean isContaining(Point point) {
            boolean isContaining = false;
            if (point.getLng() >= getUpperLeftPt().getLng() && point.getLat() <= getUpperLeftPt().getLat() &&
                    point.getLng() <= getLowerRightPt().getLng() && point.getLat() >= getLowerRightPt().getLat()) {
                isContaining = true;
            }
            return isContaining;
        }
    }

}
