/*
 * Draws, in a custom Android View, a polygon of points computed around the view centre from
 * angular samples, and writes a list of numbered positions to an ASCII STL file. Callers fill
 * roomList with one sample per 6-degree block, set the camera move, then call calNewData, which
 * turns usable blocks into distances and point pairs in pointList and requests a redraw. onDraw
 * either fans filled triangles from the centre through pointList, or, after toggleDrawMode,
 * derives a box from the save1 and save2 snapshots taken by keepSet1 and keepSet2. Redraws are
 * requested by starting a short thread that posts invalidate() to the Handler built in the
 * constructor. mapList, kept in number order by setMapItem, is what createSTLFile exports.
 */
package com.seldatix.viewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.TimerTask;

public class PaintMap extends View {

    private final String TAG = "test";

    /**
     * Numbered positions kept in ascending number order by setMapItem; it starts with a single
     * origin item (0, 0, 0) and returns to that after resetMapItem. createSTLFile writes one
     * square per entry in this order.
     */
    public ArrayList<MapItem> mapList = new ArrayList<MapItem>();
    /**
     * Samples filled by addRoomItem. The list position is the 6-degree block index, so position 10
     * means 60 degrees. getMoveX is a pixel column where 15 is the centre. calNewData indexes the
     * 60-slot distList by position, so this list must hold at most 60 entries.
     */
    public ArrayList<MapItem> roomList = new ArrayList<MapItem>();
    /**
     * Output of calNewData: pairs of (x, y) points numbered 0, 1, 2 and so on, each coordinate
     * within ±700; onDraw reads it in draw mode 0.
     */
    public ArrayList<MapItem> pointList = new ArrayList<MapItem>();
    /**
     * Snapshots of pointList copied by keepSet1 and keepSet2; the non-zero draw mode merges both
     * to find a box.
     */
    public ArrayList<MapItem> save1 = new ArrayList<MapItem>();
    public ArrayList<MapItem> save2 = new ArrayList<MapItem>();

    /**
     * Pixel width covering a full 360 degrees; the constructor turns it into degPerPixel = 360 /
     * 3840 = 0.09375 degrees per pixel.
     */
    double imageWidthPixel = 3840;
    double degPerPixel = 0;

    /**
     * Camera displacement used by calNewData both for the movement direction and as the baseline
     * in the distance formula; a zero pair is treated as direction 270 degrees.
     */
    double cameraMoveX = 2.0;
    double cameraMoveY = 2.0;

    /**
     * Placeholder size used by onDraw until calNewData copies the real getWidth and getHeight into
     * these fields.
     */
    int viewHeight = 300;
    int viewWidth = 300;

    /**
     * Number passed to the last setMapItem call, reset to 0 when a 0 number clears mapList;
     * getNumber returns it.
     */
    int nowNumber = 0;
    int linkPoint = 0;

    /**
     * Divisor applied to every drawn coordinate, the grid spacing and the dot radius; changeZoom
     * keeps it at 1, 2 or 4 by doubling and halving.
     */
    int trgZoom = 1;

    int mapMode = 0;

    int drawMode = 0;  // 0 : draw current points, 1 : draw saved maps
    int skipMoveDegData = 1;  // 1 : skip blocks near the move direction

    float totalTime = 0;
    float dStart = 0;
    float dEnd = 0;

    int lineHigh = 0;
    int lineSpace = 0;

    Paint pointPaint, linePaint, actionPaint, selectPaint, textPaint, voidPaint;
    Paint blackPaint, greenPaint, fillPaint;

    Handler mHandler = null;
    Thread trgThread, redrawThread;

    /**
     * Per-block distance from calNewData: -1 for centre-column samples, 0 (the array default) for
     * blocks skipped near the movement direction, positive otherwise. The second pass uses only
     * positive values.
     */
    double[] distList;

    RectF rect;

    /**
     * Mutable (number, x, y) triple used for map positions, room samples, computed points and
     * snapshots; Comparable orders it by number alone.
     */
    public class MapItem implements Comparable {
        int mapNumber = 0;
        int mapMoveX = 0;
        int mapMoveY = 0;

        public MapItem(int mapNumber, int mapMoveX, int mapMoveY) {
            this.mapNumber = mapNumber;
            this.mapMoveX = mapMoveX;
            this.mapMoveY = mapMoveY;
        }

        public void setNumber(int mapNumber) {
            this.mapNumber = mapNumber;
        }

        public void setMoveX(int mapMoveX) {
            this.mapMoveX = mapMoveX;
        }

        public void setMoveY(int mapMoveY) {
            this.mapMoveY = mapMoveY;
        }

        public int getNumber() {
            return mapNumber;
        }

        public int getMoveX() {
            return mapMoveX;
        }

        public int getMoveY() {
            return mapMoveY;
        }

        @Override
        public int compareTo(Object another) {
            // The raw Comparable signature takes Object, so comparing against anything other than
            // a MapItem throws ClassCastException here.
            MapItem s = (MapItem) another;

            // Orders by number; two items with the same number compare as 0.
            int res = getNumber() < s.getNumber()? -1 :
                            getNumber() > s.getNumber()? 1 : 0;

            // Collections.sort calls compareTo for every comparison, so each sort of mapList
            // writes one log line per comparison.
            Log.d("test", "comp :" + s.getNumber() + "/" + res);

            return res;
        }
    }

    /**
     * Sets up all paints, seeds mapList with the origin item, creates the Handler and computes
     * degPerPixel; sorting a one-item list leaves its order unchanged.
     */
    public PaintMap(Context context, AttributeSet attrs) {
        super(context, attrs);

        pointPaint = new Paint();
        pointPaint.setColor(Color.WHITE);
        pointPaint.setTextSize(40);

        linePaint = new Paint();
        linePaint.setColor(Color.BLUE);
        linePaint.setStrokeWidth(12);

        actionPaint = new Paint();
        actionPaint.setColor(Color.BLUE);

        mapList.add( new MapItem(0, 0, 0) );

        selectPaint = new Paint();
        selectPaint.setColor(Color.RED);
        selectPaint.setTextSize(40);

        greenPaint = new Paint();
        greenPaint.setAntiAlias(true);
        greenPaint.setColor(Color.GREEN);

        blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);
        blackPaint.setStrokeWidth(12);

        textPaint = new Paint();
        textPaint.setTextSize(40);
        textPaint.setColor(Color.WHITE);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);

        voidPaint = new Paint();
        // Dashes of 4 on and 4 off, used for the background grid that onDraw draws first.
        voidPaint.setPathEffect( new DashPathEffect( new float[] { 4, 4 }, 0 ) );
        voidPaint.setColor(Color.LTGRAY);


        mHandler = null;
        // Handler() binds to the Looper of the thread running this constructor, normally the UI
        // thread, so the invalidate() posted by redrawThread runs there.
        mHandler = new Handler();
        // Its run() only posts invalidate(); callers start it with new Thread(redrawThread) so
        // each redraw request runs on a fresh thread.
        redrawThread = new Thread(new Runnable(){
            public void run() {
                mHandler.post(new Runnable() {
                    public void run() {
                        invalidate();
                    }
                });
            }
        });

        Collections.sort( mapList );

        // 360f / 3840 = 0.09375 degrees per pixel column, used by calNewData to turn a column
        // offset into an angle.
        degPerPixel = 360f / imageWidthPixel;
    }


    /**
     * Draws the dashed grid, then either the live polygon from pointList (drawMode 0) or the box
     * derived from save1 and save2 (any other drawMode), and finally the green centre dot. Model
     * coordinates are divided by trgZoom with integer division and placed at (cw - x, ch + y), so
     * positive x lands left of centre and positive y below it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // grid
        int cw = viewWidth / 2;
        int ch = viewHeight / 2;

        double wy = 0;
        double hy = 0;

        // Lines go out from the centre in both directions, 100 / trgZoom pixels apart (50 at zoom
        // 2), until both half-width and half-height are passed. The first pass draws the centre
        // lines twice because wy and hy start at 0.
        while(wy < cw || hy < ch) {
            if (wy < cw) {
                canvas.drawLine(cw - ((int) wy), 0, cw - ((int) wy), viewHeight, voidPaint);
                canvas.drawLine(cw + ((int) wy), 0, cw + ((int) wy), viewHeight, voidPaint);
            }

            if (hy < ch) {
                canvas.drawLine(0, ch - ((int) hy), viewWidth, ch - ((int) hy), voidPaint);
                canvas.drawLine(0, ch + ((int) hy), viewWidth, ch + ((int) hy), voidPaint);
            }

            wy += (100.0 / trgZoom);
            hy += (100.0 / trgZoom);
        }

        if (drawMode != 0) {

            // The four lists hold positive Y, positive X, negative Y and negative X values from
            // both snapshots, each kept sorted by insertion from largest magnitude to smallest.
            ArrayList<Integer> upperList = new ArrayList<Integer>();
            ArrayList<Integer> rightList = new ArrayList<Integer>();
            ArrayList<Integer> lowerList = new ArrayList<Integer>();
            ArrayList<Integer> leftList = new ArrayList<Integer>();

            for (int cnt = 0; cnt < save1.size(); ++cnt) {

                MapItem one = save1.get(cnt);

                if (one.getMoveY() > 0) {
                    int flag = 0;

                    // Inserts before the first smaller value, so upperList stays descending;
                    // adding 250 to [300, 200] gives [300, 250, 200].
                    for (int num = 0; num < upperList.size(); ++num) {
                        if (one.getMoveY() > upperList.get(num)) {
                            upperList.add(num, one.getMoveY());
                            flag = 1;
                            break;
                        }
                    }

                    if (flag == 0) {
                        upperList.add(one.getMoveY());
                    }
                }

                if (one.getMoveX() > 0) {
                    int flag = 0;

                    for (int num = 0; num < rightList.size(); ++num) {
                        if (one.getMoveX() > rightList.get(num)) {
                            rightList.add(num, one.getMoveX());
                            flag = 1;
                            break;
                        }
                    }

                    if (flag == 0) {
                        rightList.add(one.getMoveX());
                    }
                }

                if (one.getMoveY() < 0) {
                    int flag = 0;

                    // For negative values the test is reversed, so lowerList (and leftList below)
                    // run from most negative to least, again largest magnitude first.
                    for (int num = 0; num < lowerList.size(); ++num) {
                        if (one.getMoveY() < lowerList.get(num)) {
                            lowerList.add(num, one.getMoveY());
                            flag = 1;
                            break;
                        }
                    }

                    if (flag == 0) {
                        lowerList.add(one.getMoveY());
                    }
                }

                if (one.getMoveX() < 0) {
                    int flag = 0;

                    for (int num = 0; num < leftList.size(); ++num) {
                        if (one.getMoveX() < leftList.get(num)) {
                            leftList.add(num, one.getMoveX());
                            flag = 1;
                            break;
                        }
                    }

                    if (flag == 0) {
                        leftList.add(one.getMoveX());
                    }
                }
            }

            // Same four insertions for save2, so both snapshots feed one set of sorted lists.
            for (int cnt = 0; cnt < save2.size(); ++cnt) {

                MapItem one = save2.get(cnt);

                if (one.getMoveY() > 0) {
                    int flag = 0;

                    for (int num = 0; num < upperList.size(); ++num) {
                        if (one.getMoveY() > upperList.get(num)) {
                            upperList.add(num, one.getMoveY());
                            flag = 1;
                            break;
                        }
                    }

                    if (flag == 0) {
                        upperList.add(one.getMoveY());
                    }
                }

                if (one.getMoveX() > 0) {
                    int flag = 0;

                    for (int num = 0; num < rightList.size(); ++num) {
                        if (one.getMoveX() > rightList.get(num)) {
                            rightList.add(num, one.getMoveX());
                            flag = 1;
                            break;
                        }
                    }

                    if (flag == 0) {
                        rightList.add(one.getMoveX());
                    }
                }

                if (one.getMoveY() < 0) {
                    int flag = 0;

                    for (int num = 0; num < lowerList.size(); ++num) {
                        if (one.getMoveY() < lowerList.get(num)) {
                            lowerList.add(num, one.getMoveY());
                            flag = 1;
                            break;
                        }
                    }

                    if (flag == 0) {
                        lowerList.add(one.getMoveY());
                    }
                }

                if (one.getMoveX() < 0) {
                    int flag = 0;

                    for (int num = 0; num < leftList.size(); ++num) {
                        if (one.getMoveX() < leftList.get(num)) {
                            leftList.add(num, one.getMoveX());
                            flag = 1;
                            break;
                        }
                    }

                    if (flag == 0) {
                        leftList.add(one.getMoveX());
                    }
                }
            }

            // A side left at 0 means no cluster was found for it; the edge loop below skips
            // corners whose x or whole position is 0.
            int upperY = 0;
            int rightX = 0;
            int lowerY = 0;
            int leftX = 0;

            // Picks the largest value that has at least three neighbours within 20% of it, looking
            // at the next three entries and up to three previous ones. The size-3 bound keeps
            // cnt+3 in range, so a list with three or fewer values yields 0. Example [300, 250,
            // 240, 235, 230]: 300 has band (240, 360) and only 250 qualifies. 250 has band (200,
            // 300) and 240, 235 and 230 all qualify, so upperY = 250.
            for (int cnt = 0; cnt < upperList.size()-3; ++cnt) {

                int f1 = upperList.get(cnt);

                double dd1 = f1 * 1.2d;
                double dd2 = f1 * 0.8d;
                int ccc = 0;

                for (int num = 0; num < 3 ; ++num) {
                    double dd = upperList.get(cnt+num+1);
                    if (dd < dd1 && dd > dd2) {
                        ++ccc;
                    }
                    if ((cnt - num - 1) >= 0) {
                        dd = upperList.get(cnt-num-1);
                        if (dd < dd1 && dd > dd2) {
                            ++ccc;
                        }
                    }
                }

                if (ccc >= 3) {
                    upperY = f1;
                    break;
                }
            }

            for (int cnt = 0; cnt < rightList.size()-3; ++cnt) {

                int f1 = rightList.get(cnt);

                double dd1 = f1 * 1.2d;
                double dd2 = f1 * 0.8d;
                int ccc = 0;

                for (int num = 0; num < 3 ; ++num) {
                    double dd = rightList.get(cnt+num+1);
                    if (dd < dd1 && dd > dd2) {
                        ++ccc;
                    }
                    if ((cnt - num - 1) >= 0) {
                        dd = rightList.get(cnt-num-1);
                        if (dd < dd1 && dd > dd2) {
                            ++ccc;
                        }
                    }
                }

                if (ccc >= 3) {
                    rightX = f1;
                    break;
                }
            }

            // f1 is negative here, so dd1 = 1.2 * f1 is the lower bound and dd2 = 0.8 * f1 the
            // upper. The reversed comparisons test the same ±20% band as for the positive lists.
            for (int cnt = 0; cnt < lowerList.size()-3; ++cnt) {

                int f1 = lowerList.get(cnt);

                double dd1 = f1 * 1.2d;
                double dd2 = f1 * 0.8d;
                int ccc = 0;

                for (int num = 0; num < 3 ; ++num) {
                    double dd = lowerList.get(cnt+num+1);
                    if (dd > dd1 && dd < dd2) {
                        ++ccc;
                    }
                    if ((cnt - num - 1) >= 0) {
                        dd = lowerList.get(cnt-num-1);
                        if (dd > dd1 && dd < dd2) {
                            ++ccc;
                        }
                    }
                }

                if (ccc >= 3) {
                    lowerY = f1;
                    break;
                }
            }

            for (int cnt = 0; cnt < leftList.size()-3; ++cnt) {

                int f1 = leftList.get(cnt);

                double dd1 = f1 * 1.2d;
                double dd2 = f1 * 0.8d;
                int ccc = 0;

                for (int num = 0; num < 3 ; ++num) {
                    double dd = leftList.get(cnt+num+1);
                    if (dd > dd1 && dd < dd2) {
                        ++ccc;
                    }
                    if ((cnt - num - 1) >= 0) {
                        dd = leftList.get(cnt-num-1);
                        if (dd > dd1 && dd < dd2) {
                            ++ccc;
                        }
                    }
                }

                if (ccc >= 3) {
                    leftX = f1;
                    break;
                }
            }

            Log.d(TAG, "map save data:" + rightX + "/" + upperY + "," + leftX + "/" + upperY + "," + leftX + "/" + lowerY + "," + rightX + "/" + lowerY);

            int ex = 0;
            int ey = 0;
            int nx = 0;
            int ny = 0;

            // Draws up to four triangles from the centre, one per side of the box with corners
            // (rightX or leftX, upperY or lowerY), each with red dots at its two outer corners.
            for (int cnt = 0; cnt < 4; ++cnt) {

                switch(cnt) {
                    case 0:
                    default:
                        // upper right - upper left
                        ex = rightX;
                        ey = upperY;
                        nx = leftX;
                        ny = upperY;
                        break;
                    case 1:
                        // upper right - lower right
                        ex = rightX;
                        ey = upperY;
                        nx = rightX;
                        ny = lowerY;
                        break;
                    case 2:
                        // lower left - upper left
                        ex = leftX;
                        ey = lowerY;
                        nx = leftX;
                        ny = upperY;
                        break;
                    case 3:
                        // lower left - lower right
                        ex = leftX;
                        ey = lowerY;
                        nx = rightX;
                        ny = lowerY;
                        break;
                }

                ex = ex / trgZoom;
                ey = ey / trgZoom;
                nx = nx / trgZoom;
                ny = ny / trgZoom;

                // An edge is left out if its first corner has a scaled x of 0, or if its second
                // corner scales to the origin.
                if (ex == 0) {
                    continue;
                }

                if (nx == 0 && ny == 0) {
                    continue;
                }

                int ewx = cw - ex;
                int ewy = ch + ey;
                int nwx = cw - nx;
                int nwy = ch + ny;

                Path path = new Path();
                path.moveTo(cw, ch);
                path.lineTo(ewx, ewy);
                path.lineTo(nwx, nwy);
                path.close();

                canvas.drawPath(path, fillPaint);

                canvas.drawCircle(ewx, ewy, 10 / trgZoom, selectPaint);
                canvas.drawCircle(nwx, nwy, 10 / trgZoom, selectPaint);
            }

            upperList.clear();
            rightList.clear();
            lowerList.clear();
            leftList.clear();
        }
        else {

            // nx and ny carry the previous kept point; (0, 0) means none has been kept yet.
            int nx = 0;
            int ny = 0;

            for (int cnt = 0; cnt < pointList.size(); ++cnt) {

                MapItem one = pointList.get(cnt);

                int ex = one.getMoveX() / trgZoom;
                int ey = one.getMoveY() / trgZoom;

                // Points whose scaled x is 0 are dropped and do not become the previous point; at
                // zoom 4 any x from -3 to 3 scales to 0.
                if (ex == 0) {
                    continue;
                }

                // Each kept point after the first forms a triangle with the centre and the
                // previous kept point, so the filled area fans around the centre in pointList
                // order.
                if (nx != 0 || ny != 0) {

                    int ewx = cw - ex;
                    int ewy = ch + ey;
                    int nwx = cw - nx;
                    int nwy = ch + ny;

                    Path path = new Path();
                    path.moveTo(cw, ch);
                    path.lineTo(ewx, ewy);
                    path.lineTo(nwx, nwy);
                    path.close();

                    canvas.drawPath(path, fillPaint);

                    canvas.drawCircle(ewx, ewy, 10 / trgZoom, selectPaint);
                    canvas.drawCircle(nwx, nwy, 10 / trgZoom, selectPaint);
                }

                nx = ex;
                ny = ey;
            }

            // Closes the fan by joining the last kept point back to pointList.get(0). This runs
            // only if at least one point was kept, so the list is not empty here.
            if (nx != 0 || ny != 0) {

                MapItem one = pointList.get(0);

                int ex = one.getMoveX() / trgZoom;
                int ey = one.getMoveY() / trgZoom;

                int ewx = cw - ex;
                int ewy = ch + ey;

                Path path = new Path();
                path.moveTo(cw, ch);
                path.lineTo(ewx, ewy);
                path.lineTo(cw - nx, ch + ny);
                path.close();

                canvas.drawPath(path, fillPaint);

                canvas.drawCircle(ewx, ewy, 10 / trgZoom, selectPaint);
                canvas.drawCircle(cw - nx, ch + ny, 10 / trgZoom, selectPaint);
            }
        }

        // Drawn last so the centre marker stays above the filled triangles; its radius is 10, 5 or
        // 2 at zoom 1, 2 or 4.
        canvas.drawCircle(cw, ch, 10 / trgZoom, greenPaint);

    }


    /**
     * Recomputes pointList from roomList and the camera move, then requests a redraw. Each room
     * entry whose column is far enough from the centre, and whose block is not near the movement
     * axis, yields a distance. Each distance becomes two points one degree apart.
     */
    public void calNewData() {

        viewHeight = getHeight();
        viewWidth = getWidth();

        double dist = Math.sqrt( cameraMoveX * cameraMoveX + cameraMoveY * cameraMoveY );
        if (dist == 0) {
            dist = 1;
        }

        // asin gives -90 to 90 degrees, and the quadrant branches below map it onto 0 to 360. With
        // the defaults cameraMoveX = cameraMoveY = 2, asin(2 / 2.83) = 45, and the first branch
        // gives 270 - 45 = 225, so d1 = 37 and d2 = 7.
        double rr = Math.asin( cameraMoveY / dist );
        double dd = rr * 180 / Math.PI;

        // Results per branch: x and y both non-negative gives 180 to 270. y non-negative with x
        // negative gives 90 plus the angle. y negative with x non-positive gives 0 to 90. y
        // negative with x positive gives 270 to 360.
        if ( cameraMoveY >= 0 && cameraMoveX >= 0 ) {
            dd = (dd - 270) * -1;
        } else if ( cameraMoveY >= 0 && cameraMoveX <= 0 ) {
            dd = 180 - dd;
            dd = (dd - 270) * -1;
        } else if ( cameraMoveY < 0 && cameraMoveX <= 0 ) {
            dd = 180 - dd;
            dd = (dd - 270) * -1;
        } else if ( cameraMoveY < 0 && cameraMoveX >= 0 ) {
            dd = 270 - dd;
        }
        else {
            dd = 0;
        }

        // Converts the direction into one of 60 six-degree blocks; d2 is the opposite block, 30
        // blocks away with wrap at 60.
        int d1 = (int)(dd / 6);
        int d2 = d1 + 30 >= 60 ? d1 + 30 - 60 : d1 + 30;

        Log.d(TAG, "map move deg:" + dd + " , block:" + d1 + "/" + d2);

        double resX, resY;
        double valX, valY;

        pointList.clear();

        int mx = 0;
        int my = 0;

        // Largest-magnitude X and Y in mapList, kept with their signs; they are written to the log
        // below.
        for (MapItem one : mapList) {
            if (Math.abs(mx) < Math.abs(one.getMoveX())) {
                mx = one.getMoveX();
            }

            if (Math.abs(my) < Math.abs(one.getMoveY())) {
                my = one.getMoveY();
            }
        }    // max val

        Log.d(TAG, "paintmap val:" + mx + "/" + my + ",  w/h:" + viewWidth + "/" + viewHeight);
        Log.d(TAG, "map data: " + 6d + ": " + degPerPixel + ":" + cameraMoveX + ";" + cameraMoveY);

        distList = new double[60];

        for (int num = 0; num < roomList.size(); ++num) {

            MapItem one = roomList.get(num);

            int xx = one.getMoveX();

            // Columns 13 to 17 surround the centre column 15. Excluding them keeps the angular
            // offset at least 3 * 0.09375 degrees, so the tangent below is never zero. A column of
            // -1 is also excluded.
            if (xx == -1 || (xx > 12 && xx < 18)) {   // skip center image
                distList[num] = -1;
                continue;
            }

            // Skips blocks within two of the movement block d1 or the opposite block d2, counting
            // wrap-around. For d1 = 0, blocks 0, 1, 2, 58 and 59 are skipped because their
            // differences are below 3 or above 57. These blocks leave distList at 0, so the second
            // pass ignores them.
            if ( skipMoveDegData == 1 ) {

                int l1 = Math.abs(d1 - num);
                int l2 = Math.abs(d2 - num);

                if (l1 >= 3 && l2 >= 3 && l1 <= 57 && l2 <= 57) {
                } else {
                    continue;
                }
            }

            // Distance is the camera baseline projected on this block's direction, divided by the
            // tangent of the column's angular offset. Example with the default move (2, 2), block
            // 0 and column 20: offset 5 * 0.09375 = 0.46875 degrees, baseline 2, distance about 2
            // / 0.00818 = 244.
            double pixels = ( xx - 15 );
            double offsetDeg = Math.abs( pixels * degPerPixel );   // deg
            distList[num] = Math.abs( ( Math.sqrt( Math.pow( cameraMoveX * Math.cos( num * 6 * Math.PI / 180 ), 2) + Math.pow( cameraMoveY * Math.sin( num * 6 * Math.PI / 180 ), 2 ) ) / Math.tan( offsetDeg * Math.PI / 180 ) ) );   // y distance
        }

        int cnt = 0;

        // Reads distList by the same index, so a block that was skipped reads 0 and is ignored.
        for (int num = 0; num < roomList.size(); ++num) {
            double distance = distList[num];

            if (distance <= 0) {
                continue;
            }

            // Block index to angle: block 10 is 60 degrees. Continuing the example, block 0 at
            // distance 244 gives (0, 244) and, one degree on, (4, 244) after the int casts.
            double deg = num * 6;

            {
                double deg1 = deg;

                // The angle is measured from the +y axis: sin gives x and cos gives y, so block 15
                // (90 degrees) lies on +x.
                valX = distance * Math.sin(deg1 * Math.PI / 180);
                valY = distance * Math.cos(deg1 * Math.PI / 180);

                deg1 = deg + 1f;

                resX = distance * Math.sin(deg1 * Math.PI / 180);
                resY = distance * Math.cos(deg1 * Math.PI / 180);

                // The pair is kept only if all four coordinates lie within ±700, so both points of
                // a block are added or dropped together and pointList always has an even size.
                if (!(Math.abs(valX) > 700) && !(Math.abs(resX) > 700) && !(Math.abs(valY) > 700) && !(Math.abs(resY) > 700)) {

                    // Numbers come from one counter across all blocks, so pointList numbers run 0,
                    // 1, 2 without gaps.
                    pointList.add(new MapItem(cnt++, (int) valX, (int) valY));

                    pointList.add(new MapItem(cnt++, (int) resX, (int) resY));

                    Log.d(TAG, "map pointList " + num + ": " + distance + "," + valX + "/" + valY + "," + resX + "/" + resY);
                }
            }
        }   // for roomNumber

        // Starts a fresh Thread around redrawThread, whose run() posts invalidate() to the
        // Handler; the setters below that redraw use the same pattern.
        new Thread(redrawThread).start();
    }


    /**
     * A number of 0 clears mapList back to the single origin item and resets nowNumber. Any other
     * number appends (number, mx, my) and re-sorts. Collections.sort is stable, so items with the
     * same number keep their insertion order.
     */
    public void setMapItem( int number, int mx, int my) {

        if (number == 0) {

            nowNumber = 0;
            resetMapItem();

        } else {

            nowNumber = number;

            mapList.add(new MapItem(number, mx, my));

            Collections.sort( mapList );
        }

        new Thread(redrawThread).start();
    }

    /**
     * Stores mx as linkPoint and requests a redraw.
     */
    public void setLinkPoint( int mx ) {

        linkPoint = mx;

        new Thread(redrawThread).start();
    }

    public int getNumber() {

        return nowNumber;
    }

    /**
     * Leaves mapList holding only the origin item, which createSTLFile counts toward its minimum
     * of three.
     */
    public void resetMapItem() {

        mapList.clear();
        mapList.add(new MapItem(0, 0, 0));
        new Thread(redrawThread).start();
    }

    /**
     * Empties roomList without redrawing; pointList keeps its old points until the next
     * calNewData.
     */
    public void clearRoomData() {

        roomList.clear();
    }

    /**
     * Appends a sample. Its position in roomList, not nn, is what calNewData uses as the block
     * index.
     */
    public void addRoomItem( int nn, int mx, int my) {

        roomList.add(new MapItem(nn, mx, my));
    }


    /**
     * Only requests a redraw and does not recompute pointList, so new room items appear only after
     * calNewData.
     */
    public void drawRoom() {

        new Thread(redrawThread).start();
    }


    /**
     * The new value takes effect on the next calNewData; no redraw is requested here.
     */
    public void setCameraMoveX( double dd) {

        cameraMoveX = dd;
    }

    public void setCameraMoveY( double dd) {

        cameraMoveY = dd;
    }


    /**
     * A negative i doubles trgZoom, capped at 4, which shrinks the drawing. Zero or positive
     * halves it, floored at 1. No redraw is requested here.
     */
    public void changeZoom(int i) {

        if (i < 0) {
            trgZoom *= 2;

            if (trgZoom >= 4) {
                trgZoom = 4;
            }
        } else {
            trgZoom /= 2;

            if (trgZoom < 1) {
                trgZoom = 1;
            }
        }
    }


// save file

    public int createSTLFile() {

        // Writes mapList as a flat ASCII STL mesh. Returns 1 on success, -9 with fewer than three
        // items, -1 if the file cannot be created and -2 if writing fails. Fewer than three means
        // the origin plus at most one more position.
        if (mapList.size() < 3) {   // error
            return -9;
        }

        String f = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/DCIM/US360_Viewer/sample.stl";

        File file = new File(f);
        if (file.exists() == false) {
            try {
                file.createNewFile();
                Log.d(TAG, "createNewFile = " + f);
            } catch (IOException e) {
                return -1;
            }
        }

        // With append false, any existing file is truncated; try-with-resources closes both
        // writers on success and on an exception.
        try (FileWriter filewriter = new FileWriter(f, false);
             BufferedWriter bw = new BufferedWriter(filewriter)) {

            bw.write( "solid samples\r\n" );

            int[] val = new int[2];
            int[] res = new int[2];

            float[][] val4 = new float[4][2];
            float[][] res4 = new float[4][2];

            for (int cnt = 0; cnt < mapList.size(); ++cnt) {

                MapItem one = mapList.get(cnt);

                // X is negated, as onDraw does when placing points. Each item becomes a 10-unit
                // square scaled by 1/10. Item (30, 40) gives corners (-3.5, 3.5), (-2.5, 3.5),
                // (-3.5, 4.5) and (-2.5, 4.5), in the order low-left, low-right, high-left,
                // high-right.
                res[0] = (one.getMoveX() * -1);
                res[1] = one.getMoveY();

                res4[0][0] = (res[0] - 5f) / 10f;
                res4[0][1] = (res[1] - 5f) / 10f;
                res4[1][0] = (res[0] + 5f) / 10f;
                res4[1][1] = (res[1] - 5f) / 10f;
                res4[2][0] = (res[0] - 5f) / 10f;
                res4[2][1] = (res[1] + 5f) / 10f;
                res4[3][0] = (res[0] + 5f) / 10f;
                res4[3][1] = (res[1] + 5f) / 10f;

                bw.write( "\r\n" );
                // Two triangles, corners 0-1-2 and 2-1-3, cover the square; every vertex has z =
                // 0.
                bw.write( facetStr( res4[0][0], res4[0][1], 0f, res4[1][0], res4[1][1], 0f, res4[2][0], res4[2][1], 0f) );
                bw.write( facetStr( res4[2][0], res4[2][1], 0f, res4[1][0], res4[1][1], 0f, res4[3][0], res4[3][1], 0f) );

                // From the second item on, two more triangles bridge the previous square (val4) to
                // this one. A Y step of more than 20 picks the facing top and bottom edges;
                // otherwise the sign of the X step picks the facing left and right edges.
                if (cnt > 0) {
                    int dx = val[0] - res[0];
                    int dy = val[1] - res[1];

                    // dy < -20 means this item is more than 20 above the previous one in y, so the
                    // previous top edge (corners 2, 3) joins this bottom edge (corners 0, 1).
                    // Previous y 10 and current y 40 give dy = -30.
                    if (dy < -20) {
                        bw.write( facetStr( val4[2][0], val4[2][1], 0f, val4[3][0], val4[3][1], 0f, res4[0][0], res4[0][1], 0f) );
                        bw.write( facetStr( res4[0][0], res4[0][1], 0f, val4[3][0], val4[3][1], 0f, res4[1][0], res4[1][1], 0f) );
                    }
                    else if (dy > 20) {
                        bw.write( facetStr( val4[1][0], val4[1][1], 0f, val4[0][0], val4[0][1], 0f, res4[2][0], res4[2][1], 0f) );
                        bw.write( facetStr( val4[1][0], val4[1][1], 0f, res4[2][0], res4[2][1], 0f, res4[3][0], res4[3][1], 0f) );
                    }
                    else if (dx >= 0)  {
                        // With dx >= 0 the previous x is at least the current negated x, so the
                        // previous left edge (corners 0, 2) joins this right edge (corners 1, 3).
                        // The else branch joins the previous right edge to this left edge.
                        bw.write( facetStr( val4[0][0], val4[0][1], 0f, val4[2][0], val4[2][1], 0f, res4[1][0], res4[1][1], 0f) );
                        bw.write( facetStr( res4[1][0], res4[1][1], 0f, val4[2][0], val4[2][1], 0f, res4[3][0], res4[3][1], 0f) );
                    }
                    else {
                        bw.write( facetStr( val4[3][0], val4[3][1], 0f, val4[1][0], val4[1][1], 0f, res4[0][0], res4[0][1], 0f) );
                        bw.write( facetStr( val4[3][0], val4[3][1], 0f, res4[0][0], res4[0][1], 0f, res4[2][0], res4[2][1], 0f) );
                    }
                }

                // The current square becomes the previous one for the next item. Values are copied
                // element by element because res and res4 are overwritten on each pass.
                val[0] = res[0];
                val[1] = res[1];

                val4[0][0] = res4[0][0];
                val4[0][1] = res4[0][1];
                val4[1][0] = res4[1][0];
                val4[1][1] = res4[1][1];
                val4[2][0] = res4[2][0];
                val4[2][1] = res4[2][1];
                val4[3][0] = res4[3][0];
                val4[3][1] = res4[3][1];
            }

            bw.write( "endsolid samples\r\n" );


            Log.d(TAG, "saveFile = " + f);
            return 1;
        } catch (IOException e) {
            return -2;
        }
    }


    /**
     * Formats one ASCII STL facet with CRLF line endings and a constant normal line. Locale.US
     * forces a dot decimal separator whatever the device locale, and %.2f rounds each coordinate
     * to two places, so -3.5 prints as -3.50.
     */
    public String facetStr( float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3 ) {

        String dd = "";

        dd += "facet normal 30.0 30.0 30.0" + "\r\n";
        dd += "outer loop" + "\r\n";
        dd += String.format( Locale.US, "vertex %.2f %.2f %.2f", x1, y1, z1 ) + "\r\n";
        dd += String.format( Locale.US, "vertex %.2f %.2f %.2f", x2, y2, z2 ) + "\r\n";
        dd += String.format( Locale.US, "vertex %.2f %.2f %.2f", x3, y3, z3 ) + "\r\n";
        dd += "endloop" + "\r\n";
        dd += "endfacet" + "\r\n";

        return dd;
    }

    /**
     * Replaces save1 with new MapItem copies of pointList, so the snapshot keeps its own items
     * after pointList is cleared and refilled. No redraw is requested.
     */
    public void keepSet1() {
        save1.clear();

        for (MapItem one : pointList) {

            save1.add(new MapItem(one.mapNumber, one.mapMoveX, one.mapMoveY));

            Log.d(TAG, "map save1 : " + one.mapNumber + "/" + one.mapMoveX + "/" + one.mapMoveY);
        }
    }

    /**
     * Same as keepSet1 but for save2; the non-zero draw mode merges both snapshots.
     */
    public void keepSet2() {
        save2.clear();

        for (MapItem one : pointList) {

            save2.add(new MapItem(one.mapNumber, one.mapMoveX, one.mapMoveY));

            Log.d(TAG, "map save2 : " + one.mapNumber + "/" + one.mapMoveX + "/" + one.mapMoveY);
        }
    }

    /**
     * Flips between the live polygon (0) and the snapshot box (1); no redraw is requested here.
     */
    public void toggleDrawMode() {

        if (drawMode == 0) {
            drawMode = 1;
        }
        else {
            drawMode = 0;
        }
    }


    /**
     * TimerTask whose run() hands its work to mHandler, so the posted Runnable runs on the
     * Handler's thread instead of the timer thread.
     */
    public class backPointTimer extends TimerTask {

        @Override
        public void run() {
            mHandler.post( new Runnable() {
                public void run() {
                }
            });

        }
    }
}
