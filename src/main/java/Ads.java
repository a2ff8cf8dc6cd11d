/*
 * Fills and outlines polygons on a MIDP Graphics, and can first flatten a chain of cubic Bezier
 * curves into a polygon. drawSmoothPolygon runs subdivideCurve into the static point buffers,
 * copies the result into short arrays and passes them to drawPolygon. drawPolygon computes the
 * bounding box, skips the fill when the box is off screen, and hands the fill to
 * fillHorizontalSpans or fillVerticalSpans. Both fill methods record edge crossings per row or
 * column in the static scanBuckets, then fill between pairs of sorted crossings. The static
 * buffers are shared by every instance, so only one drawing call may run at a time.
 */
import javax.microedition.lcdui.Graphics;

public final class Ads {
    /**
     * Most crossings one row or column can hold. An edge that would store a 21st crossing in a row
     * stops at that row.
     */
    private static final int CELL_NUM = 20;
    /**
     * GRID_ROWS caps curveSteps, and GRID_COLS * GRID_ROWS + 1 = 226 sizes the flattened point
     * buffers.
     */
    private static final int GRID_ROWS = 15;
    private static final int GRID_COLS = 15;
    /**
     * Set once the static buffers exist. clearCache resets it so that the next constructor
     * allocates them again.
     */
    private static boolean cacheReady = false;
    /**
     * One bucket of crossings per row or column index. It is sized by the larger screen dimension
     * so that either fill direction fits.
     */
    private static int[][] scanBuckets;
    /**
     * Number of crossings stored so far in the matching scanBuckets entry.
     */
    private static int[] bucketFill;
    /**
     * Output of subdivideCurve; only the first pointCount entries of pointX and pointY belong to
     * the current curve.
     */
    private static int[] pointX;
    private static int[] pointY;
    private static int pointCount;
    /**
     * Thickness of each filled span and also the step between sampled rows or columns. With 3,
     * rows 0, 3, 6 and so on are each filled 3 pixels tall.
     */
    public static int strokeWidth = 1;
    /**
     * Number of steps per Bezier segment. subdivideCurve caps it at GRID_ROWS.
     */
    public static int curveSteps = 5;
    private Graphics graphics;
    
    /**
     * The buffers are allocated only on the first construction and are sized from Screen.width and
     * Screen.height at that moment. Those must already be set, as Screen.show does.
     */
    public Ads(Graphics graphics) {
        if (!cacheReady) {
            int size = Math.max(Screen.width, Screen.height);
            scanBuckets = new int[size][CELL_NUM];
            bucketFill = new int[size];
            pointX = new int[GRID_COLS * GRID_ROWS + 1];
            pointY = new int[GRID_COLS * GRID_ROWS + 1];
            cacheReady = true;
        }
        this.graphics = graphics;
    }
    
    /**
     * After this call a new Ads must be constructed before drawing, because the draw methods use
     * the buffers directly.
     */
    public static void clearCache() {
        scanBuckets = null;
        bucketFill = null;
        pointX = null;
        pointY = null;
        cacheReady = false;
    }
    
    /**
     * A colour of -1 skips that part. The fill needs at least three points and always treats the
     * shape as closed, whatever closed says. The closed flag only affects the outline.
     */
    public final void drawPolygon(short[] xCoords, short[] yCoords, boolean closed, int fillColor, int strokeColor) {
        if (xCoords == null || yCoords == null || xCoords.length != yCoords.length) {
            throw new IllegalArgumentException();
        }
        
        if (fillColor != -1) {
            if (xCoords.length < 3) {
                throw new IllegalArgumentException();
            }
            
            int pointCount = xCoords.length;
            short minX = xCoords[0];
            int maxX = minX;
            
            int i;
            // Index 0 seeded both min and max, so the loop walks the remaining points from the
            // end. Since min never exceeds max, no point can be both, and else-if is enough.
            for (i = pointCount; --i > 0; ) {
                short x = xCoords[i];
                if (x < minX) {
                    minX = x;
                } else if (x > maxX) {
                    maxX = x;
                }
            }
            
            short minY = yCoords[0];
            int maxY = minY;
            
            for (i = pointCount; --i > 0; ) {
                short y = yCoords[i];
                if (y < minY) {
                    minY = y;
                } else if (y > maxY) {
                    maxY = y;
                }
            }
            
            // The fill is skipped when the box lies wholly off screen. Only the maxima are clamped
            // here; the fill methods raise negative minima to zero.
            if (maxX > 0 && minX < Screen.width && maxY > 0 && minY < Screen.height) {
                if (maxX > Screen.width) {
                    maxX = Screen.width;
                }
                if (maxY > Screen.height) {
                    maxY = Screen.height;
                }
                
                graphics.setColor(fillColor);
                // scan along the longer extent of the bounding box
                if (maxX - minX > maxY - minY) {
                    fillHorizontalSpans(xCoords, yCoords, minY, maxY);
                } else {
                    fillVerticalSpans(xCoords, yCoords, minX, maxX);
                }
            }
        }
        
        if (strokeColor != -1) {
            graphics.setColor(strokeColor);
            
            int pointCount = xCoords.length;
            // Each step draws the edge from point i back to point i-1, and point 0 links to the
            // last point. With 4 points, a closed outline draws 3-2, 2-1, 1-0 and 0-3; an open one
            // omits 0-3.
            int startIdx = closed ? 0 : 1;
            
            for (int i = pointCount; --i >= startIdx;) {
                int prevIdx;
                if (i > 0) {
                    prevIdx = i - 1;
                } else {
                    prevIdx = xCoords.length - 1;
                }
                graphics.drawLine(xCoords[i], yCoords[i], xCoords[prevIdx], yCoords[prevIdx]);
            }
        }
    }
    
    /**
     * The control point count must be 3n+1, as subdivideCurve checks. The flattened points are
     * drawn through drawPolygon with the same colours and closed flag.
     */
    public final void drawSmoothPolygon(short[] xCoords, short[] yCoords, boolean closed, int fillColor, int strokeColor) {
        subdivideCurve(xCoords, yCoords);
        // Arrays are sized to exactly pointCount because drawPolygon takes its point count from
        // the array length.
        short[] xArray = new short[pointCount];
        short[] yArray = new short[pointCount];
        
        for (int i = pointCount; --i >= 0;) {
            xArray[i] = (short)pointX[i];
            yArray[i] = (short)pointY[i];
        }
        
        drawPolygon(xArray, yArray, closed, fillColor, strokeColor);
    }
    
    // Flattens a chain of cubic Bezier segments (3n+1 control points) using 16.16 fixed point.
    private static void subdivideCurve(short[] xCoords, short[] yCoords) {
        if (xCoords == null || yCoords == null || xCoords.length != yCoords.length || xCoords.length < 4 || (xCoords.length - 1) % 3 != 0) {
            throw new IllegalArgumentException();
        }
        
        // The shared count is reset, so each call overwrites the previous curve. The buffers hold
        // 226 points, which is 15 segments at the cap of 15 steps plus the final point.
        pointCount = 0;
        int steps = curveSteps < GRID_ROWS ? curveSteps : GRID_ROWS;
        int length = xCoords.length;
        
        // Each pass reads four points and leaves i on the fourth, so the next segment starts at
        // this segment's end point. For example, 7 points give segments 0 to 3 and 3 to 6.
        for (int i = 0; i < length - 1;) {
            short x0 = xCoords[i];
            short y0 = yCoords[i++];
            short x1 = xCoords[i];
            short y1 = yCoords[i++];
            short x2 = xCoords[i];
            short y2 = yCoords[i++];
            short x3 = xCoords[i];
            short y3 = yCoords[i];
            
            // step is t's increment in 16.16; for 5 steps it is 13107, about 0.2. Each segment
            // emits its start point plus steps - 1 interior points, but never its end point,
            // because that is the next segment's start.
            int step = 65536 / steps;
            int t = 0;
            
            pointX[Ads.pointCount] = x0;
            pointY[Ads.pointCount++] = y0;
            
            for (int j = 1; j < steps; j++) {
                t += step;
                int oneMinusT = 65536 - t;
                // The four Bezier weights (1-t)^3, 3t(1-t)^2, 3t^2(1-t) and t^3.
                // A product of three 16.16 factors carries 48 fraction bits, so shifting the long
                // product right by 32 brings it back to 16.16.
                int weight0 = (int)((long)oneMinusT * oneMinusT * oneMinusT >> 32);
                int weight1 = (int)((long)t * oneMinusT * oneMinusT * 3L >> 32);
                int weight2 = (int)((long)t * t * oneMinusT * 3L >> 32);
                int weight3 = (int)((long)t * t * t >> 32);
                
                // The weights are 16.16 and the coordinates are whole pixels, so the sums are
                // 16.16. At t = 13107, weight0 comes to about 33554, roughly 0.512 of x0.
                int xVal = weight0 * x0 + weight1 * x1 + weight2 * x2 + weight3 * x3;
                int yVal = weight0 * y0 + weight1 * y1 + weight2 * y2 + weight3 * y3;
                
                // Rounds 16.16 to the nearest pixel. For 10.5 stored as 688128: shifting right by
                // 15 gives 21, adding 1 gives 22, and the final shift gives 11.
                pointX[Ads.pointCount] = (xVal >> 15) + 1 >> 1;
                pointY[Ads.pointCount++] = (yVal >> 15) + 1 >> 1;
            }
        }
        
        // The last control point is added unless it is the first point again.
        if (xCoords[0] != xCoords[length - 1] || yCoords[0] != yCoords[length - 1]) {
            pointX[Ads.pointCount] = xCoords[length - 1];
            pointY[Ads.pointCount++] = yCoords[length - 1];
        }
    }
    
    /**
     * Even-odd scanline fill. Each non-horizontal edge writes its x into the bucket of every row
     * it spans, then each sampled row is sorted and filled between consecutive pairs of crossings.
     */
    private final void fillHorizontalSpans(short[] xCoords, short[] yCoords, int minY, int maxY) {
        if (minY < 0) {
            minY = 0;
        }
        
        int i;
        // Only rows inside the box are cleared, and only those rows are read in the drawing pass.
        for (i = minY; i < maxY; i++) {
            bucketFill[i] = 0;
        }
        
        // Point i is paired with i-1, and point 0 with the last point, so the edges always close
        // the polygon.
        for (i = xCoords.length; --i >= 0;) {
            int prevIdx;
            if (i > 0) {
                prevIdx = i - 1;
            } else {
                prevIdx = xCoords.length - 1;
            }
            
            short y1 = yCoords[i];
            short y2 = yCoords[prevIdx];
            int x1 = xCoords[i];
            int x2 = xCoords[prevIdx];
            
            // Edges lying wholly at or above row 0 add nothing. An end above row 0 is moved along
            // the edge to y = 0. For (0,-10) to (20,10), x1 becomes 0 + 10*20/20 = 10.
            if (y1 > 0 || y2 > 0) {
                if (y1 < 0) {
                    x1 += -y1 * (x2 - x1) / (y2 - y1);
                    y1 = 0;
                } else if (y2 < 0) {
                    x2 += -y2 * (x1 - x2) / (y1 - y2);
                    y2 = 0;
                }
                
                // Horizontal edges are skipped because they cross no row between their ends.
                if (y1 != y2) {
                    int startY;
                    int endY;
                    int xFixed;
                    int xStep;
                    // The edge is always walked downward from its smaller y, with x kept in 16.16
                    // and stepped once per row. Rows at or past scanBuckets.length are cut off.
                    if (y1 < y2) {
                        startY = y1;
                        endY = y2 > scanBuckets.length ? scanBuckets.length : y2;
                        xFixed = x1 << 16;
                        xStep = ((x2 << 16) - xFixed) / (y2 - y1);
                    } else {
                        startY = y2;
                        endY = y1 > scanBuckets.length ? scanBuckets.length : y1;
                        xFixed = x2 << 16;
                        xStep = ((x1 << 16) - xFixed) / (y1 - y2);
                    }
                    
                    try {
                        // Rows are half-open, from startY up to endY - 1. Where one edge ends and
                        // the next begins, the shared vertex is therefore counted once, which
                        // keeps the crossings per row even.
                        while (startY < endY) {
                            scanBuckets[startY][bucketFill[startY]] = ((xFixed >> 15) + 1 >> 1);
                            bucketFill[startY]++;
                            xFixed += xStep;
                            startY++;
                        }
                    } catch (Exception e) {
                        // a full bucket ends this edge
                    }
                }
            }
        }
        
        // Only every strokeWidth-th row is read, and each one is filled strokeWidth tall.
        for (i = minY; i < maxY; i += strokeWidth) {
            int count = bucketFill[i];
            // Two crossings give one span, in either order. The fillRect width is the difference,
            // so the pixel at the right end is not covered.
            if (count == 2) {
                int x1 = scanBuckets[i][0];
                int x2 = scanBuckets[i][1];
                if (x1 < x2) {
                    graphics.fillRect(x1, i, x2 - x1, strokeWidth);
                } else {
                    graphics.fillRect(x2, i, x1 - x2, strokeWidth);
                }
            } else if (count == 4) {
                int x1 = scanBuckets[i][0];
                int x2 = scanBuckets[i][1];
                int x3 = scanBuckets[i][2];
                int x4 = scanBuckets[i][3];
                int tmp;
                if (x2 < x1) {
                    tmp = x1;
                    x1 = x2;
                    x2 = tmp;
                }
                
                if (x3 < x1) {
                    tmp = x1;
                    x1 = x3;
                    x3 = tmp;
                }
                
                if (x4 < x1) {
                    tmp = x1;
                    x1 = x4;
                    x4 = tmp;
                }
                
                if (x3 < x2) {
                    tmp = x2;
                    x2 = x3;
                    x3 = tmp;
                }
                
                if (x4 < x2) {
                    tmp = x2;
                    x2 = x4;
                    x4 = tmp;
                }
                
                if (x4 < x3) {
                    tmp = x3;
                    x3 = x4;
                    x4 = tmp;
                }
                
                graphics.fillRect(x1, i, x2 - x1, strokeWidth);
                graphics.fillRect(x3, i, x4 - x3, strokeWidth);
            } else {
                // Any other count is sorted in place by selection sort and filled between
                // consecutive pairs. A count of 0 draws nothing.
                int[] points = scanBuckets[i];
                
                int j;
                int minIdx;
                for (j = 0; j < count - 1; j++) {
                    int minVal = points[j];
                    minIdx = j;
                    
                    for (int k = j + 1; k < count; k++) {
                        if (points[k] < minVal) {
                            minVal = points[k];
                            minIdx = k;
                        }
                    }
                    
                    if (minIdx > j) {
                        points[minIdx] = points[j];
                        points[j] = minVal;
                    }
                }
                
                for (j = 0; j < count;) {
                    minIdx = points[j++];
                    graphics.fillRect(minIdx, i, points[j++] - minIdx, strokeWidth);
                }
            }
        }
    }
    
    /**
     * Same algorithm as fillHorizontalSpans with the axes swapped. Buckets are columns indexed by
     * x and hold y values. Clipping is against x = 0, and spans are strokeWidth wide and run down
     * the column.
     */
    private final void fillVerticalSpans(short[] xCoords, short[] yCoords, int minX, int maxX) {
        if (minX < 0) {
            minX = 0;
        }
        
        int i;
        for (i = minX; i < maxX; i++) {
            bucketFill[i] = 0;
        }
        
        for (i = yCoords.length; --i >= 0;) {
            int prevIdx;
            if (i > 0) {
                prevIdx = i - 1;
            } else {
                prevIdx = xCoords.length - 1;
            }
            
            short x1 = xCoords[i];
            short x2 = xCoords[prevIdx];
            int y1 = yCoords[i];
            int y2 = yCoords[prevIdx];
            
            if (x1 > 0 || x2 > 0) {
                if (x1 < 0) {
                    // An end left of x = 0 slides along the edge to x = 0. For (-10,0) to (10,20),
                    // y1 becomes 0 + 10*20/20 = 10.
                    y1 += -x1 * (y2 - y1) / (x2 - x1);
                    x1 = 0;
                } else if (x2 < 0) {
                    y2 += -x2 * (y1 - y2) / (x1 - x2);
                    x2 = 0;
                }
                
                if (x1 != x2) {
                    int startX;
                    int endX;
                    int yFixed;
                    int yStep;
                    if (x1 < x2) {
                        startX = x1;
                        endX = x2 > scanBuckets.length ? scanBuckets.length : x2;
                        yFixed = y1 << 16;
                        yStep = ((y2 << 16) - yFixed) / (x2 - x1);
                    } else {
                        startX = x2;
                        endX = x1 > scanBuckets.length ? scanBuckets.length : x1;
                        yFixed = y2 << 16;
                        yStep = ((y1 << 16) - yFixed) / (x1 - x2);
                    }
                    
                    try {
                        while (startX < endX) {
                            // The counter moves only after the store, so a full bucket keeps its
                            // count.
                            scanBuckets[startX][bucketFill[startX]] = ((yFixed >> 15) + 1 >> 1);
                            bucketFill[startX++]++;
                            yFixed += yStep;
                        }
                    } catch (Exception e) {
                        // a full bucket ends this edge
                    }
                }
            }
        }
        
        // Every strokeWidth-th column is read, and the same two, four or sorted-pairs cases apply
        // to its y crossings.
        for (i = minX; i < maxX; i += strokeWidth) {
            int count = bucketFill[i];
            if (count == 2) {
                int y1 = scanBuckets[i][0];
                int y2 = scanBuckets[i][1];
                if (y1 < y2) {
                    graphics.fillRect(i, y1, strokeWidth, y2 - y1);
                } else {
                    graphics.fillRect(i, y2, strokeWidth, y1 - y2);
                }
            } else if (count == 4) {
                int y1 = scanBuckets[i][0];
                int y2 = scanBuckets[i][1];
                int y3 = scanBuckets[i][2];
                int y4 = scanBuckets[i][3];
                int tmp;
                if (y2 < y1) {
                    tmp = y1;
                    y1 = y2;
                    y2 = tmp;
                }
                
                if (y3 < y1) {
                    tmp = y1;
                    y1 = y3;
                    y3 = tmp;
                }
                
                if (y4 < y1) {
                    tmp = y1;
                    y1 = y4;
                    y4 = tmp;
                }
                
                if (y3 < y2) {
                    tmp = y2;
                    y2 = y3;
                    y3 = tmp;
                }
                
                if (y4 < y2) {
                    tmp = y2;
                    y2 = y4;
                    y4 = tmp;
                }
                
                if (y4 < y3) {
                    tmp = y3;
                    y3 = y4;
                    y4 = tmp;
                }
                
                graphics.fillRect(i, y1, strokeWidth, y2 - y1);
                graphics.fillRect(i, y3, strokeWidth, y4 - y3);
            } else {
                int[] points = scanBuckets[i];
                
                int j;
                int minIdx;
                for (j = 0; j < count - 1; j++) {
                    int minVal = points[j];
                    minIdx = j;
                    
                    for (int k = j + 1; k < count; k++) {
                        if (points[k] < minVal) {
                            minVal = points[k];
                            minIdx = k;
                        }
                    }
                    
                    if (minIdx > j) {
                        points[minIdx] = points[j];
                        points[j] = minVal;
                    }
                }
                
                for (j = 0; j < count;) {
                    minIdx = points[j++];
                    graphics.fillRect(i, minIdx, strokeWidth, points[j++] - minIdx);
                }
            }
        }
    }
}
