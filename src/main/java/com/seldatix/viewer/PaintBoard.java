package com.seldatix.viewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.velrotix.panoram.PanoramaGLActivity;

import java.util.ArrayList;
import java.util.TimerTask;

public class PaintBoard extends View {
    //target view values for the panorama
    public static boolean isRemoteSet;
    /**
     * Written from onTouchEvent, goTrgLocation and both worker threads; each write is followed by
     * setting isRemoteSet to true.
     */
    public static float remoteHori;
    public static float remoteVert;
    public static float remoteZoom;

    /**
     * Maps the accumulated pinch into zoomVal, the number of pixels drawn per 100 ms, and rescales
     * offsetX so the time under the centre line stays put.
     */
    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        public boolean onScale(ScaleGestureDetector detector)
        {
            // Each callback adds the frame's scale factor minus one, so a pinch that widens by 5%
            // adds 0.05; the sum is clamped to 0.1..1.9 so the exponent below stays within about
            // -9..9.
            scaleValue += detector.getScaleFactor()-1.f;
            if(scaleValue>1.9f)
                scaleValue = 1.9f;
            else if(scaleValue<0.1f)
                scaleValue = 0.1f;
            // Whole tenths above or below 1.0 become a power of 1.3: scaleValue 1.25 gives nVal 2
            // and 20*1.69 = 33 pixels per 100 ms, scaleValue 0.5 gives nVal -5 and 20/3.71 = 5,
            // and at the 0.1 floor zoomVal reaches 1, which onDraw treats specially.
            int nVal = (int)(scaleValue*10);
            nVal = nVal-10;
            int newSz = (int)(zoomOri*Math.pow(1.3, nVal));
            if(zoomVal != newSz)    //zooming
            {
                // If the whole timeline, padded by half a view width on each side, fits in the
                // view at the new zoom there is nothing to scroll, so the offset resets; otherwise
                // scaling offsetX by the ratio keeps the same time under the centre line, e.g.
                // -400 at 20 px becomes -800 at 40 px, both 2000 ms.
                if(timeStartX*2+totalSec/100*newSz <= viewWidth)
                    offsetX = 0;
                else
                    offsetX *= (float)newSz/zoomVal;
                zoomVal = newSz;
                Log.d(TAG, "scale value: " + scaleValue+"/"+zoomVal);
            }
            invalidate();
            return true;
        }
    }

    private GestureDetector noSelectGestureDetector;
    private GestureDetector selectGestureDetector;  //select item
    private GestureDetector createGestureDetector;  //for creating item space
    private ScaleGestureDetector scalegestureDetector;

    //for each action
    public class ActionItem{
        int runTime = 0;    //action run time(per ms)
        /**
         * Gap in ms between the end of the previous item (or time 0 for the first) and this item's
         * start; absolute positions are not stored, so an item's start is the sum of every earlier
         * spaceTime and runTime plus its own spaceTime.
         */
        int spaceTime = 0;
        /**
         * Panorama view values copied into remoteHori, remoteVert and remoteZoom when the current
         * time reaches this item.
         */
        float horizontal;
        float vertical;
        float zoom;

        /**
         * Argument order is run time, gap, then horizontal, vertical and zoom.
         */
        public ActionItem(int rt, int st, float h, float v, float z)
        {
            runTime = rt;
            spaceTime = st;
            horizontal = h;
            vertical = v;
            zoom = z;
        }
        public void setHori(float h){horizontal = h;}
        public void setVert(float v){vertical = v;}
        public void setZoom(float z){zoom = z;}
        public void setRunTime(int r){runTime = r;}
        public void setSpaceTime(int t){spaceTime = t;}

        public float getHori(){return horizontal;}
        public float getVert(){return vertical;}
        public float getZoom(){return zoom;}
        public int getRunTime(){return runTime;}
        public int getSpaceTime(){return spaceTime;}
    }

    private final String TAG = "test";
    /**
     * Items in timeline order; list position decides layout, since each item's gap is measured
     * from the previous item's end.
     */
    public ArrayList<ActionItem> actionList = new ArrayList<ActionItem>();

    /**
     * Scroll position in pixels; drags and flings clamp it to -endOffsetX..0, and the current time
     * in ms is -offsetX*100/zoomVal.
     */
    private float offsetX = 0;  //offset cahnged by finger
    private int endOffsetX = 0; //for end of draw
    public int totalSec = 5000;  //timeline length(msec)
    /**
     * Pixels per 100 ms at pinch scale 1.0; zoomVal holds the value in use.
     */
    private int zoomOri = 20;   //zoom rate
    /**
     * Time converts to x as offsetX + timeStartX + (ms/100)*zoomVal throughout the class.
     */
    private int zoomVal = 20;
    /**
     * Recomputed as half the view width on every draw, so time 0 sits on the centre line when
     * offsetX is 0.
     */
    private int timeStartX = 100; //time한계선(0초에 해당하는 x좌표)
    /**
     * Scratch y values reused for tick heights and then for the bars' bottom and top edges.
     */
    int lineHigh, lineSpace;

    private int viewHeight = 0;
    private int viewWidth = 0;
    Paint pointPaint;
    Paint linePaint;
    Paint actionPaint;
    Paint selectPaint, yellowPaint, blackPaint;
    Paint textPaint;
    RectF rect;

    private int selectItem = -1; //select item(if -1 nothing)
    private int selectType = 0;  //0:nothing, 1:head, 2:move, 3:tail
    /**
     * selectX is the pending horizontal drag of the selected item in pixels, shown as a preview in
     * onDraw and turned into whole 100 ms steps by doSelectItem.
     */
    private float selectX=0, selectY=0;
    private float selectLen=0;

    private int createItem = -1; //create item(if -1 nothing)
    /**
     * Finger x of the new-item preview; converted to a start time and clamped to
     * createMin..createMax in onDraw and on finger up.
     */
    private float createX = 0;
    /**
     * Length in ms of the item being created, set by longPressEvent.
     */
    private int createT = 0;
    /**
     * Both bounds are absolute times, not gaps; the start is made relative only when the item is
     * inserted on finger up.
     */
    private int createMax = 0;  //llowable max time
    private int createMin = 0;  //llowable min time
    private int createItemLen = 200;    //create item default length

    /**
     * Shared with the worker threads, hence volatile: inertiaSpeed is the fling velocity in pixels
     * per frame and threadLive lets a new touch stop both loops.
     */
    private volatile float inertiaSpeed = 0;
    private volatile boolean threadLive = false;

    /**
     * Set to 3 on each down, so the first three MOVE events of a gesture do not scroll.
     */
    private int keepTimes = 0;  //clickable timer
    private float startX, startY;
    /**
     * Pixel x bounds of the bar being drawn, recomputed for each item and for the create preview.
     */
    float dStart, dEnd;

    /**
     * Pinch accumulator kept within 0.1..1.9; at 1.0 zoomVal equals zoomOri.
     */
    public float scaleValue = 1;
    Thread trgThread;   //immediately move to trg location
    /**
     * In this class both threads are run only by wrapping them in new Thread(...) and starting
     * that, so each finger up or fling end runs a fresh thread over the same Runnable.
     */
    Thread inertiaThread;
    /**
     * Created in the constructor and bound to that thread's Looper; the worker threads post
     * invalidate() through it so redraws happen on that thread.
     */
    Handler mHandler = null;

    /**
     * Builds the gesture detectors, paints and the two worker Runnables, and seeds the list with
     * two one-second items; nothing here depends on the view size, which is read in onDraw.
     */
    public PaintBoard(Context ctx, AttributeSet attrs) {
        super(ctx,attrs);
        // Each detector has its own listener; onTouchEvent picks which one sees an event from the
        // selection and creation state.
        scalegestureDetector = new ScaleGestureDetector(ctx, new ScaleListener());
        noSelectGestureDetector = new GestureDetector(ctx, new NoSelectListener());
        selectGestureDetector = new GestureDetector(ctx, new SelectListener());
        createGestureDetector = new GestureDetector(ctx, new CreateListener());

        pointPaint = new Paint();
        pointPaint.setColor(Color.WHITE);
        pointPaint.setTextSize(40);

        linePaint = new Paint();
        linePaint.setColor(Color.RED);

        actionPaint = new Paint();
        actionPaint.setColor(Color.BLUE);

        // Two starter items: 0..1000 ms and, after a 2000 ms gap, 3000..4000 ms, both at angle 0
        // and zoom 1.
        actionList.add(new ActionItem(1000, 0,0,0,1));
        actionList.add(new ActionItem(1000, 2000,0,0,1));

        selectPaint = new Paint();      //white select item
        selectPaint.setAntiAlias(true);
        selectPaint.setColor(Color.WHITE);
        selectPaint.setStrokeWidth(12);
        selectPaint.setStyle(Paint.Style.STROKE);

        yellowPaint = new Paint();      //yellow select item
        yellowPaint.setAntiAlias(true);
        yellowPaint.setColor(Color.YELLOW);
        yellowPaint.setStrokeWidth(12);
        yellowPaint.setStyle(Paint.Style.STROKE);

        blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);
        blackPaint.setStrokeWidth(12);

        textPaint = new Paint();
        textPaint.setTextSize(40);
        textPaint.setColor(Color.WHITE);

        mHandler = null;
        mHandler = new Handler();

        // Snap step run after a fling ends: finds the item at or before the current time, scrolls
        // to that item's end and eases the remote values to it.
        trgThread = new Thread(new Runnable(){
            public void run()
            {
                // Current time from the scroll position, e.g. offsetX -700 at zoomVal 20 gives
                // 3500 ms.
                int cur_time = (int)((offsetX*-1*100)/zoomVal);
                int textTime = 0;
                int index=0, result = -1;
                while(index<actionList.size())
                {
                    ActionItem item = actionList.get(index);
                    int startPoint = textTime + item.spaceTime;
                    int endPoint = startPoint + item.runTime;

                    if(cur_time < startPoint)  //when becomming larger than current time
                    {
                        // The time lies in the gap before this item, so the previous item is the
                        // target and textTime still holds that item's end.
                        result = index-1;
                        break;
                    }
                    // textTime is advanced before the inside check so that a hit leaves it at this
                    // item's end.
                    textTime += item.spaceTime + item.runTime;
                    if(startPoint<=cur_time && endPoint>=cur_time)   //drawing current use item
                    {
                        result = index;
                        break;
                    }
                    index++;
                }
                //go to new time
                offsetX = (textTime/-100)*zoomVal;
                // The redraw is posted through mHandler because this code runs on a worker thread;
                // the scroll just set, e.g. textTime 4000 at zoomVal 20 giving offsetX -800,
                // appears on that redraw.
                mHandler.post(new Runnable(){
                    public void run(){
                        invalidate();
                    }
                });
                if(result == -1)    //means index = last. -> go to last time location immediately
                {
                    // When the loop runs past every item, result stays -1 and textTime holds the
                    // total, so the view lands at the end and the values jump at once with no
                    // easing.
                    ActionItem item = actionList.get(actionList.size()-1);
                    remoteHori = item.horizontal;
                    remoteVert = item.vertical;
                    remoteZoom = item.zoom;

                    isRemoteSet = true;
                }
                else
                {
                    ActionItem item = actionList.get(result);
                    // Each of the 30 steps covers a thirtieth of the distance from the current
                    // remote values, at 16 ms per step, so the move takes about half a second;
                    // e.g. from 0 to 90 moves 3 per step.
                    float dH = (item.horizontal-remoteHori)/30;
                    float dV = (item.vertical-remoteVert)/30;
                    float dZ = (item.zoom-remoteZoom)/30;

                    for(int i=0;i<30;i++)
                    {
                        // A touch or goTrgLocation clears threadLive and ends the easing where it
                        // is.
                        if(threadLive)
                        {
                            if(i==29)   //마지막(오차없이 정확한 위치로 이동해야함)
                            {
                                remoteHori = item.horizontal;
                                remoteVert = item.vertical;
                                remoteZoom = item.zoom;
                            }
                            else
                            {
                                remoteHori += dH;
                                remoteVert += dV;
                                remoteZoom += dZ;
                            }
                            isRemoteSet = true;
                            try {
                                Thread.sleep(16);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        else
                            break;
                    }
                }
            }
        });

        // Fling continuation started on every finger up: while inertiaSpeed is non-zero it scrolls
        // by it each 16 ms frame and updates the remote values as the drag handler does; when
        // onDown has zeroed the speed and no drag followed, the loop and the snap never run.
        inertiaThread = new Thread(new Runnable(){
            public void run()
            {
                while(inertiaSpeed!=0)
                {
                    // Speed decays by 10% per frame; a 20 px per frame fling moves for 28 frames
                    // and stops when 20*0.9^29 = 0.94 drops under 1.
                    inertiaSpeed *= 0.9f;
                    if(Math.abs(inertiaSpeed)<1 || !threadLive)
                    {
                        inertiaSpeed = 0;
                        // The snap follows only a fling that died out; if a new touch cleared
                        // threadLive, the speed is dropped without snapping.
                        if(threadLive)
                            new Thread(trgThread).start();
                    }
                    else
                    {
                        offsetX += inertiaSpeed;
                        if(offsetX<endOffsetX*-1) offsetX = endOffsetX*-1;
                        else if(offsetX>0) offsetX = 0;
                        startX += inertiaSpeed;

                        //when slide panorama, need to adjust remoteset
                        int cur_time = (int)((offsetX*-1*100)/zoomVal);
                        int textTime = 0;
                        // Same current-time lookup as the drag handler in onTouchEvent; see the
                        // comments there for the gap and interpolation cases.
                        for(int index=0; index<actionList.size(); index++)
                        {
                            ActionItem item = actionList.get(index);
                            int startPoint = textTime + item.spaceTime;
                            int endPoint = startPoint + item.runTime;

                            if(cur_time < startPoint)  //when becomming larger than current time
                            {
                                if(index>0)
                                {
                                    remoteHori = actionList.get(index-1).horizontal;
                                    remoteVert = actionList.get(index-1).vertical;
                                    remoteZoom = actionList.get(index-1).zoom;
                                }
                                else
                                {
                                    remoteHori = item.horizontal;
                                    remoteVert = item.vertical;
                                    remoteZoom = item.zoom;
                                }
                                isRemoteSet = true;
                                break;
                            }
                            textTime += item.spaceTime + item.runTime;
                            if(startPoint<=cur_time && endPoint>=cur_time)   //drawing current use item
                            {
                                if(index==0)    //first item
                                {
                                    remoteHori = item.horizontal;
                                    remoteVert = item.vertical;
                                    remoteZoom = item.zoom;

                                    isRemoteSet = true;
                                }
                                else
                                {
                                    float add_time = offsetX*-1*100/zoomVal;
                                    if(zoomVal<3)
                                    {
                                        float rH = actionList.get(index-1).horizontal;
                                        float rV = actionList.get(index-1).vertical;
                                        float rZ = actionList.get(index-1).zoom;
                                        float nH = (item.horizontal-rH)/(item.runTime/100);
                                        float nV = (item.vertical-rV)/(item.runTime/100);
                                        float nZ = (item.zoom-rZ)/(item.runTime/100);
                                        int nPos = (int)((add_time-startPoint)/100);

                                        remoteHori = rH+nH*nPos;
                                        remoteVert = rV+nV*nPos;
                                        remoteZoom = rZ+nZ*nPos;

                                        isRemoteSet = true;
                                    }
                                    else
                                    {
                                        float rH = actionList.get(index-1).horizontal;
                                        float rV = actionList.get(index-1).vertical;
                                        float rZ = actionList.get(index-1).zoom;
                                        float nH = (item.horizontal-rH)/(item.runTime/33);
                                        float nV = (item.vertical-rV)/(item.runTime/33);
                                        float nZ = (item.zoom-rZ)/(item.runTime/33);
                                        int nPos = (int)((add_time-startPoint)/33);

                                        remoteHori = rH+nH*nPos;
                                        remoteVert = rV+nV*nPos;
                                        remoteZoom = rZ+nZ*nPos;

                                        isRemoteSet = true;
                                    }
                                }
                                break;
                            }
                        }
                        // Posted rather than called because this runs off the thread that owns the
                        // view.
                        mHandler.post(new Runnable(){
                            public void run(){
                                invalidate();
                            }
                        });
                        try {
                            Thread.sleep(16);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    public void setinertia()
    {

    }

    /**
     * Redraws the ruler, the item bars, the drag and creation previews and the centre line, and
     * recomputes timeStartX, endOffsetX and totalSec as side effects, so scroll limits follow the
     * latest size and content.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewHeight = this.getHeight();
        viewWidth = this.getWidth();

        timeStartX = viewWidth/2;   //view width 의 반에 해당

        // Ticks run every 100 ms from 0 to totalSec; i counts 100 ms steps.
        if(totalSec > 0)
        {
            for(int i=0; i<=totalSec/100; i++)
            {
                float x = offsetX+timeStartX+(i*zoomVal);
                if(i%50==0)  //draw time text every 5초
                {
                    // At zoomVal 1 the 5 s labels would crowd, so only every 10 s is labelled;
                    // i/600 is minutes and i/10%60 seconds, e.g. i = 650 prints 1:05.
                    if(zoomVal==1 && i%100!=0) continue;
                    lineHigh = 200;
                    canvas.drawText(String.format("%1d:%02d", i/600, i/10%60), x-35, lineHigh+35, pointPaint);
                    canvas.drawLine(x, 0, x, lineHigh, pointPaint);
                }
                else if(i%10==0)    //draw 1초마다
                {
                    // 1 s ticks are dropped only at zoomVal 1, and 0.1 s ticks whenever a step is
                    // under 10 pixels.
                    if(zoomVal==1) continue;
                    lineHigh = 100;
                    canvas.drawLine(x, 0, x, lineHigh, pointPaint);
                }
                else    //draw 0.1초마다
                {
                    if(zoomVal<10) continue;
                    lineHigh = 50;
                    canvas.drawLine(x, 0, x, lineHigh, pointPaint);
                }
            }
            // The scroll limit lets the end of the timeline reach the centre line: with a 1080 px
            // view, timeStartX 540, totalSec 5000 and zoomVal 20, 1080 + 50*20 - 1080 = 1000, so
            // offsetX can go to -1000, i.e. 5000 ms.
            endOffsetX = timeStartX*2+totalSec/100*zoomVal;
            if(endOffsetX > viewWidth) endOffsetX -= viewWidth;
            else endOffsetX = 0;
        }
        // d carries the selected bar's pixel shift to every later bar during a move or tail drag;
        // a head drag changes only that bar's start, so d stays 0.
        float d=0;
        // totalTime is the running absolute end, in ms, of the items drawn so far.
        this.totalTime = 0;
        //action
        lineHigh = 180;
        lineSpace = 30;
        // Current time rounded up to a whole 100 ms, e.g. offsetX -250 at zoomVal 20 gives 12.5,
        // then 13, then 1300; used to find the item under the centre line.
        int lastTime = (int)Math.ceil(Math.abs(offsetX)/zoomVal)*100;

        for(int i=0; i<actionList.size(); i++)
        {
            ActionItem item = actionList.get(i);
            // Bar start from the absolute start time; the width uses runTime in whole 100 ms
            // steps, so 1050 ms draws as 10 steps.
            dStart = offsetX + timeStartX + d + (totalTime+item.spaceTime)/100*zoomVal;
            dEnd = dStart + item.runTime/100*zoomVal;

            protectpaint:
            {
                if(selectItem==i)   //선택된 요소
                {
                    actionPaint.setColor(Color.rgb(81, 150, 255));
                    // The preview offsets the ends by selectType: head moves the start, move
                    // shifts both ends, tail moves the end, matching what doSelectItem will
                    // commit.
                    switch(selectType)
                    {
                        case 1:
                            dStart += selectX;
                            break;
                        case 2:
                            d = selectX;    //later items move along
                            dStart += selectX;
                            dEnd += selectX;
                            break;
                        case 3:
                            d = selectX;
                            dEnd += selectX;
                            break;
                    }
                    rect = new RectF(dStart, lineSpace, dEnd, lineHigh);
                    canvas.drawRoundRect(rect, 50, 30, actionPaint);
                    //drawing select item outline
                    if(dEnd - dStart < 24)
                    {
                        // The outline stroke thins for narrow bars so it does not cover them:
                        // under 24 px it is 6, under 12 it is 3, under 6 it is 1.
                        if(dEnd-dStart < 12)
                        {
                            if(dEnd-dStart<6)
                                yellowPaint.setStrokeWidth(1);
                            else
                                yellowPaint.setStrokeWidth(3);
                        }
                        else
                            yellowPaint.setStrokeWidth(6);
                    }
                    else
                        yellowPaint.setStrokeWidth(12);
                    canvas.drawRoundRect(rect, 50, 30, yellowPaint);
                    if(dEnd - dStart > 100) {
                        canvas.drawLine(dStart + 24, lineSpace, dStart + 24, lineHigh, yellowPaint);    //left line
                        canvas.drawLine(dStart + 12, lineSpace + 12, dStart + 12, lineHigh - 12, blackPaint);   //left line
                        canvas.drawLine(dEnd - 24, lineSpace, dEnd - 24, lineHigh, yellowPaint);    //right line
                        canvas.drawLine(dEnd - 12, lineSpace + 12, dEnd - 12, lineHigh - 12, blackPaint);   //right line
                    }
                }
                else
                {
                    actionPaint.setColor(Color.rgb(18, 71, 128));
                    rect = new RectF(dStart, lineSpace, dEnd, lineHigh);
                    canvas.drawRoundRect(rect, 50, 30, actionPaint);
                }
            }

            //text run time
            if(dEnd - dStart > 200)
            {
                // While the item is selected, a head drag's offset is taken from the run time and a
                // tail drag's added to it, in whole 100 ms steps as in doSelectItem, as a preview.
                // The text is mm:ss.t; for example, 65300 ms shows "01:05.3".
                int nt = item.runTime;
                if(selectItem==i && selectType==1)
                    nt -= (int)(selectX/zoomVal)*100;
                else if(selectItem==i && selectType==3)
                    nt += (int)(selectX/zoomVal)*100;

                int m = nt/60000;
                int s = (nt%60000)/1000;
                int ms = (nt%1000)/100;
                String nTime = String.format("%02d:%02d.%01d", m, s, ms);
                canvas.drawText(nTime, (dEnd - dStart)/2+dStart-70, lineHigh / 2 + 30, textPaint);
            }

            // Absolute start and end in ms of this item, compared with the current time to outline
            // the item under the centre line in white when nothing is selected; the start is
            // exclusive, so at exactly 3000 ms an item starting there is not outlined.
            int textTime = (int)totalTime + item.spaceTime;
            int endTextTime = textTime + item.runTime;
            Log.d(TAG, "n/m/l:" + textTime + "/" + endTextTime + "/" + lastTime);
            if(textTime<lastTime && endTextTime>=lastTime && selectItem==-1)    //drawing current use item
            {
                if(dEnd - dStart < 24)
                {
                    if(dEnd-dStart < 12)
                    {
                        if(dEnd-dStart<6)
                            selectPaint.setStrokeWidth(1);
                        else
                            selectPaint.setStrokeWidth(3);
                    }
                    else
                        selectPaint.setStrokeWidth(6);
                }
                else
                    selectPaint.setStrokeWidth(12);
                rect = new RectF(dStart, lineSpace, dEnd, lineHigh);
                canvas.drawRoundRect(rect, 50, 30, selectPaint);
                if(dEnd - dStart > 100) {
                    canvas.drawLine(dStart + 24, lineSpace, dStart + 24, lineHigh, selectPaint);    //left line
                    canvas.drawLine(dStart + 12, lineSpace + 12, dStart + 12, lineHigh - 12, blackPaint);   //left line
                    canvas.drawLine(dEnd - 24, lineSpace, dEnd - 24, lineHigh, selectPaint);    //right line
                    canvas.drawLine(dEnd - 12, lineSpace + 12, dEnd - 12, lineHigh - 12, blackPaint);   //right line
                }
            }
            this.totalTime += item.runTime+item.spaceTime;
        }
        // Extends totalSec while a drag would push the items past it, so the scroll limit already
        // covers the preview; e.g. selectX 200 at zoomVal 20 adds 1000 ms.
        int plusTime = (int)(selectX/zoomVal)*100;
        if(totalTime + plusTime > totalSec)
            totalSec = (int)(totalTime + plusTime);

        if(createItem != -1)    //create new space
        {
            actionPaint.setColor(Color.YELLOW);
            // Finger x back to time in whole 100 ms steps, clamped to the allowed range: createX
            // 800, offsetX -400, timeStartX 540, zoomVal 20 gives (800+400-540)/20 = 33 steps,
            // 3300 ms.
            int startTime = (int)((createX-offsetX-timeStartX)/zoomVal)*100;
            if(startTime>createMax) startTime = createMax;
            else if(startTime<createMin) startTime = createMin;

            dStart = offsetX + timeStartX + (startTime/100)*zoomVal;
            dEnd = dStart + (createT/100)*zoomVal;
            rect = new RectF(dStart, lineSpace, dEnd, lineHigh);
            canvas.drawRoundRect(rect, 50, 30, actionPaint);
            if(startTime+createT > totalSec)
                totalSec = startTime+createT;
        }

        canvas.drawLine(timeStartX, 0, timeStartX+1, viewHeight, linePaint);    //current time line
    }

    /**
     * Float running sum for onDraw's item pass; reset at the start of each pass.
     */
    float totalTime = 0;

    /**
     * Routes events by state: two or more pointers pinch-zoom when nothing is selected, a pending
     * creation sends events to CreateListener, and otherwise SelectListener sees the event and a
     * MOVE either scrolls or drags the selected bar. Every call returns true so the view keeps
     * receiving the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Any touch stops the fling and snap loops; ACTION_UP sets threadLive again before
        // starting the next fling.
        threadLive = false;
        if(event.getPointerCount()>1 && selectItem==-1) //when multiple touch
        {
            scalegestureDetector.onTouchEvent(event);
            // A pinch blocks long-press handling until the finger is lifted.
            longPress = false;
        }
        else if(createItem!=-1)    //when creating item(detect scroll to set create time space)
            createGestureDetector.onTouchEvent(event);
        else
        {
            selectGestureDetector.onTouchEvent(event);

            if(event.getAction() == MotionEvent.ACTION_MOVE)
            {
                if(selectItem==-1)    //not select item(drag to move)
                {
                    float sX = event.getX();
                    if(keepTimes>0) //click item prevent drag
                    {
                        keepTimes--;
                        return true;
                    }

                    // Fling speed is a running average of the per-move delta: old 10 and new 30
                    // give 20 pixels per frame for the inertia thread.
                    inertiaSpeed = (inertiaSpeed/2)+(sX-startX)/2;

                    // The content follows the finger and is clamped to the scrollable range
                    // computed in onDraw.
                    offsetX = sX-startX + offsetX;
                    if(offsetX<endOffsetX*-1) offsetX = endOffsetX*-1;
                    else if(offsetX>0) offsetX = 0;
                    startX = event.getX();
                    startY = event.getY();

                    //when slide panorama, need to adjust remoteset
                    int cur_time = (int)((offsetX*-1*100)/zoomVal);
                    int textTime = 0;
                    // Sets the remote values for the current time: before the first item's start
                    // they take the first item's values, in a gap the previous item's values are
                    // held, inside the first item its own values, and inside a later item they are
                    // interpolated from the previous item's values to this one's; past the last
                    // item nothing is set.
                    for(int index=0; index<actionList.size(); index++)
                    {
                        ActionItem item = actionList.get(index);
                        int startPoint = textTime + item.spaceTime;
                        int endPoint = startPoint + item.runTime;

                        if(cur_time < startPoint)  //when becomming larger than current time
                        {
                            if(index>0)
                            {
                                remoteHori = actionList.get(index-1).horizontal;
                                remoteVert = actionList.get(index-1).vertical;
                                remoteZoom = actionList.get(index-1).zoom;
                            }
                            else
                            {
                                remoteHori = item.horizontal;
                                remoteVert = item.vertical;
                                remoteZoom = item.zoom;
                            }
                            isRemoteSet = true;
                            break;
                        }
                        textTime += item.spaceTime + item.runTime;
                        if(startPoint<=cur_time && endPoint>=cur_time)   //drawing current use item
                        {
                            if(index==0)    //first item
                            {
                                remoteHori = item.horizontal;
                                remoteVert = item.vertical;
                                remoteZoom = item.zoom;

                                isRemoteSet = true;
                            }
                            else
                            {
                                float add_time = offsetX*-1*100/zoomVal;
                                // Interpolation goes in steps, 100 ms each at zoomVal under 3 and
                                // 33 ms otherwise: previous horizontal 0, this item 90, runTime
                                // 3000 gives 90/90 = 1 per 33 ms step, and 500 ms into the item is
                                // step 15, so remoteHori is 15.
                                if(zoomVal<3)
                                {
                                    float rH = actionList.get(index-1).horizontal;
                                    float rV = actionList.get(index-1).vertical;
                                    float rZ = actionList.get(index-1).zoom;
                                    float nH = (item.horizontal-rH)/(item.runTime/100);
                                    float nV = (item.vertical-rV)/(item.runTime/100);
                                    float nZ = (item.zoom-rZ)/(item.runTime/100);
                                    int nPos = (int)((add_time-startPoint)/100);

                                    remoteHori = rH+nH*nPos;
                                    remoteVert = rV+nV*nPos;
                                    remoteZoom = rZ+nZ*nPos;

                                    isRemoteSet = true;
                                }
                                else
                                {
                                    float rH = actionList.get(index-1).horizontal;
                                    float rV = actionList.get(index-1).vertical;
                                    float rZ = actionList.get(index-1).zoom;
                                    float nH = (item.horizontal-rH)/(item.runTime/33);
                                    float nV = (item.vertical-rV)/(item.runTime/33);
                                    float nZ = (item.zoom-rZ)/(item.runTime/33);
                                    int nPos = (int)((add_time-startPoint)/33);

                                    remoteHori = rH+nH*nPos;
                                    remoteVert = rV+nV*nPos;
                                    remoteZoom = rZ+nZ*nPos;

                                    isRemoteSet = true;
                                }
                            }
                            break;
                        }
                    }
                }
                else    //select item
                {
                    // Drag of the selected bar: selectX collects the finger movement in pixels and
                    // is clamped by mode so the bar cannot cross into the previous item or shrink
                    // below one 100 ms step.
                    float sX = event.getX();
                    ActionItem item = actionList.get(selectItem);
                    // Run length and gap of the selected item in pixels, in whole 100 ms steps.
                    float hD = item.runTime/100*zoomVal;
                    float jD = item.spaceTime/100*zoomVal;
                    switch(selectType)
                    {
                        case 1: //head
                            selectX += sX-startX;
                            // A head drag can go right until one step of run time is left and left
                            // until the gap before it is used up.
                            if(selectX>hD-zoomVal)
                                selectX = hD-zoomVal;
                            if(selectX<0 && selectX*-1>jD)  //when go to prev item
                                selectX = jD*-1;
                            longPress = false;
                            break;
                        case 2: //moving
                            selectX += sX-startX;
                            // A move is bounded on the left by the gap; moving right has no limit
                            // here, as later items shift with it.
                            if(selectX<0 && selectX*-1>jD)
                                selectX = jD*-1;
                            break;
                        case 3: //tail
                            selectX += sX-startX;
                            // A tail drag can shorten the bar to one step and lengthen it without
                            // limit.
                            if(selectX<0 && selectX*-1>hD-zoomVal)
                                selectX = (hD-zoomVal)*-1;
                            longPress = false;
                            break;
                    }

                    // A swipe up of more than 300 px from where the finger went down, with under
                    // 150 px of sideways drag, deletes the selected item; the first item is not
                    // deleted this way.
                    if(selectX<150 && selectX>-150) //small horizontal move only
                    {
                        Log.d(TAG, "sY nY"+startY+" "+event.getY());
                        if(startY-event.getY()>300)   //swipe up deletes item
                        {
                            if(selectItem!=0)
                            {
                                if(selectItem!=-1)
                                {
                                    if(selectItem<actionList.size()-1) //not the last item delete
                                        actionList.get(selectItem+1).spaceTime += actionList.get(selectItem).spaceTime+actionList.get(selectItem).runTime;
                                }
                                // The next item's gap has absorbed the removed item's gap and run
                                // time, so later items keep their absolute times; e.g. removing a
                                // 1000 ms item after a 2000 ms gap adds 3000 ms to the next gap.
                                actionList.remove(selectItem);
                                resetTotalTime();
                                selectItem = -1;
                                invalidate();
                            }
                        }
                    }
                    // Only startX is updated, so the swipe-up test keeps measuring from the down
                    // position.
                    startX = event.getX();
                }
                invalidate();
            }
        }
        if(event.getAction() == MotionEvent.ACTION_UP)  //손을 뗐을 때
        {
            // Lifting re-enables long press and the worker loops, commits any bar edit, then
            // commits a pending creation and starts the fling.
            longPress = true;
            threadLive = true;
            Log.d(TAG, "onUp");
            doSelectItem(true);   //apply item change

            if(createItem != -1)
            {
                // addTotal is the end time of the items before the insertion point, used to turn
                // the clamped absolute start into the new item's gap.
                int addTotal = 0;
                for(int j=0; j<createItem; j++)
                {
                    ActionItem it = actionList.get(j);
                    addTotal += it.runTime + it.spaceTime;
                }
                int startTime = (int)((createX-offsetX-timeStartX)/zoomVal)*100;
                if(startTime>createMax) startTime = createMax;
                else if(startTime<createMin) startTime = createMin;

                startTime -= addTotal;

                // The new item takes its view values from PanoramaGLActivity's static remote
                // fields.
                if(createItem >= actionList.size())
                    actionList.add(new ActionItem(createT, startTime, PanoramaGLActivity.remoteHori, PanoramaGLActivity.remoteVert, PanoramaGLActivity.remoteZoom));
                else
                {
                    // Inserting before an existing item shortens that item's gap by the new gap
                    // and run time, keeping its absolute start: gap 5000 after an end at 1000, new
                    // item at 2500 for 1100 ms gets gap 1500 and the old gap becomes 5000 - 2600 =
                    // 2400, still starting at 6000.
                    ActionItem item = actionList.get(createItem);
                    item.spaceTime = actionList.get(createItem).spaceTime - (startTime+createT);
                    actionList.add(createItem, new ActionItem(createT, startTime, PanoramaGLActivity.remoteHori, PanoramaGLActivity.remoteVert, PanoramaGLActivity.remoteZoom));
                }
                // The view then scrolls to the new item's end, the same place doSelectItem moves
                // to.
                addTotal = 0;
                for(int j=0; j<=createItem; j++)
                {
                    ActionItem it = actionList.get(j);
                    addTotal += it.runTime + it.spaceTime;
                }
                offsetX = (addTotal/-100)*zoomVal;
                createItem = -1;
                createX = 0;
                resetTotalTime();
                invalidate();
            }
            // The fling thread starts on every lift; it exits at once when inertiaSpeed is 0.
            new Thread(inertiaThread).start();
        }
        return true;
    }

    /**
     * Commits the selected bar's pending pixel drag as time, rounding toward zero to whole 100 ms
     * steps: selectX 130 at zoomVal 20 is 6 steps, 600 ms. Head moves the start and keeps the end,
     * move grows the gap, tail changes the run time; later items keep their gaps and so shift with
     * move and tail. With bMove the view scrolls to the item's end and the selection is cleared;
     * without it the selection stays.
     */
    public void doSelectItem(boolean bMove)
    {
        if(selectItem!=-1)
        {
            ActionItem item = actionList.get(selectItem);
            switch(selectType)
            {
                case 0: //nothing
                    break;
                case 1: //head
                    int sTime = (int)(selectX/zoomVal)*100;
                    item.runTime -= sTime;
                    item.spaceTime += sTime;
                    break;
                case 2: //moving
                    int mTime = (int)(selectX/zoomVal)*100;
                    item.spaceTime += mTime;
                    break;
                case 3: //tail
                    int eTime = (int)(selectX/zoomVal)*100;
                    item.runTime += eTime;
                    break;
            }
            selectX = 0;
            resetTotalTime();
            if(bMove)
            {
                int mt = 0;
                for(int i=0; i<=selectItem; i++)
                {
                    ActionItem it = actionList.get(i);
                    mt += it.spaceTime+it.runTime;
                }
                // Whole 100 ms steps again: an end at 4050 ms gives -40 steps, -800 px at zoomVal
                // 20.
                offsetX = (mt/-100)*zoomVal;
                selectItem = -1;    //move view, remove select item
                invalidate();
            }
        }
    }

    /**
     * Recomputes totalSec as the end of the last item, at least 5000 ms, and keeps the total
     * within 600000 ms: the first item whose end would pass it is removed along with all after it,
     * and selection and creation are cancelled. E.g. items ending at 590000 followed by a 20000 ms
     * item lose that item and the rest, and totalSec becomes 590000.
     */
    public void resetTotalTime()
    {
        int tT = 0;
        for(int i=0; i<actionList.size(); i++)
        {
            ActionItem item = actionList.get(i);
            int tTPrev = tT + item.runTime + item.spaceTime;
            if(tTPrev <= 600000)
                tT = tTPrev;
            else
            {
                for(int j=actionList.size()-1; j>i-1; j--)
                    actionList.remove(j);
                createItem = -1;
                selectItem = -1;
                break;
            }
        }
        totalSec = (tT<5000)?5000:tT;
    }

    /**
     * Current time rounded up to a whole 100 ms, the same value onDraw and SelectListener use for
     * the item under the centre line.
     */
    public int getShowTime()
    {
        return (int)Math.ceil(Math.abs(offsetX)/zoomVal)*100;
    }

    /**
     * Stores the given zoom, horizontal and vertical values into the item at the current time,
     * rounded down to 100 ms: inside an item that item, in a gap the item before it.
     */
    public void setActionData(float z, float h, float v)
    {
            int nMS = (int)(Math.abs(offsetX)/zoomVal)*100;
            int n=0, cT=0;
            while(n<actionList.size())
            {
                ActionItem item = actionList.get(n);
                cT += item.spaceTime;
                // nMS falls in the gap before item n, so the item before it is used.
                if(nMS < cT)
                {
                    n--;
                    break;
                }
                cT += item.runTime;
                // Within this item's run, end inclusive; an nMS past every item leaves n equal to
                // the list size.
                if(nMS <= cT) break;
                n++;
            }
            n = Math.max(0, Math.min(n, actionList.size()-1));  //past the end: the last item; before the first: the first
            actionList.get(n).horizontal = h;
            actionList.get(n).vertical = v;
            actionList.get(n).zoom = z;
            Log.d("test", "set item:" + n+", data:"+z+"/"+h+"/"+v);
    }

    /**
     * Empties the list by repeated front removal; totalSec and selection are left as they are.
     */
    public void resetAction()
    {
        int nSize = actionList.size();
        for(int i=0; i<nSize;i++)
            actionList.remove(0);
    }

    /**
     * Appends an item with gap s after the current last item; the parameter order differs from
     * ActionItem's constructor, which receives run, gap, h, v, z.
     */
    public void addAction(float z, float h, float v, int r, int s)
    {
        actionList.add(new ActionItem(r, s, h, v, z));
    }

    /**
     * touchX is the x of a touch on the view. Returns -1 for a gap, for a time
     * past the end, or when check is not 1.
     */
    public int getClickItem(float touchX, int check)
    {
        if(check==1)
        {
            // Inverse of the drawing formula in truncated 100 ms steps: x 700 with offsetX -400,
            // timeStartX 540, zoomVal 20 is 28 steps, 2800 ms. Both ends of an item count as
            // inside.
            int touchTime = (int)((touchX-offsetX-timeStartX)/zoomVal)*100;
            int addTotal = 0;
            for(int i=0; i<actionList.size(); i++)
            {
                ActionItem item = actionList.get(i);
                int sTime = addTotal + item.spaceTime;    //touch start time
                int eTime = sTime + item.runTime;

                if(sTime>touchTime) return -1;   //clickable item not contain
                else if(sTime<=touchTime && eTime>=touchTime)
                    return i;
                addTotal += item.spaceTime+item.runTime;
            }
        }
        return -1;
    }

    /**
     * Jumps the remote values to item num at once; clearing threadLive first ends a running fling
     * or snap ease at its next check.
     */
    public void goTrgLocation(int num)
    {
        threadLive = false;
        ActionItem item = actionList.get(num);
        remoteHori = item.horizontal;
        remoteVert = item.vertical;
        remoteZoom = item.zoom;

        isRemoteSet = true;
    }

    /**
     * Records the down position and forwards long presses to longPressEvent; its other callbacks
     * consume nothing.
     */
    class NoSelectListener extends GestureDetector.SimpleOnGestureListener
    {
        public boolean onDown(MotionEvent event){
            startX = event.getX();
            startY = event.getY();
            Log.d(TAG, "press down");
            return false;
        }
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            invalidate();
            return false;
        }
        public void onShowPress(MotionEvent event){}
        public void onLongPress(MotionEvent event) {
            longPressEvent(event);
        }
        public boolean onDoubleTap(MotionEvent event) { return false;	}
        public boolean onSingleTapConfirmed(MotionEvent event) { return false; }
        public boolean onSingleTapUp(MotionEvent event) { return false; }
        public boolean onDoubleTapEvent(MotionEvent event){ return false; }
    }
    /**
     * Handles down and confirmed taps whenever no creation is pending.
     */
    class SelectListener extends GestureDetector.SimpleOnGestureListener
    {
        public boolean onDown(MotionEvent event){
            startX = event.getX();
            startY = event.getY();
            // Zeroing the speed ends a running fling at its next loop check, and keepTimes holds
            // off scrolling for three MOVE events so a tap does not nudge the view.
            inertiaSpeed = 0;
            keepTimes = 3;

            // Touch time rounded up to a whole 100 ms, unlike getClickItem, which truncates.
            int touchTime = (int)Math.ceil((startX-offsetX-timeStartX)/zoomVal)*100;

            if(selectItem==-1)   //no select item. select it if can select
            {
                // Here only the item under the centre line can be picked up, and the touch must
                // also fall inside it.
                int lastTime = (int)Math.ceil(Math.abs(offsetX)/zoomVal)*100;

                int startTime=0, endTime;
                int index=0, addTotal=0;
                boolean getData=false;
                ActionItem item = actionList.get(0);
                while(true)
                {
                    if(index>=actionList.size())  //현재 n이 마지막 Item
                    {
                        index = -1;
                        break;
                    }
                    item = actionList.get(index);
                    startTime = addTotal+item.spaceTime;
                    endTime = startTime + item.runTime;

                    if(startTime > lastTime)    //when select item over current time
                    {
                        index = -1;
                        break;
                    }
                    addTotal += item.spaceTime+item.runTime;
                    if(startTime<lastTime && endTime>=lastTime) //select item when current time contain item
                    {
                        if(startTime<touchTime && endTime>=touchTime) //and if touch contain this item, go this
                        {
                            getData = true;
                        }
                        break;
                    }
                    index++;
                }
                if(getData) //select item
                {
                    selectType = 0; //초기화
                    // Bar edges padded by 40 px; on bars wider than 180 px after padding, a touch
                    // within 90 px of the left edge takes the head and within 90 px of the right
                    // the tail, and a touch in the middle selects nothing. Example: a bar
                    // 1000..3000 ms at zoomVal 20, timeStartX 540, offsetX -400 spans 300..780, so
                    // x 350 picks the head and x 700 the tail.
                    float rX1 = timeStartX + ((startTime)/100)*zoomVal + offsetX-40;
                    float rX2 = timeStartX + ((startTime+item.runTime)/100)*zoomVal + offsetX+40;
                    float tX = startX;

                    Log.d(TAG, "touch sX/eX/tX:" + rX1+"/"+rX2+"/"+tX);
                    if(rX2-rX1>180)
                    {
                        if(tX-rX1<=90)
                        {
                            selectItem = index;
                            selectType=1;
                        }
                        else if(rX2-tX<=90)
                        {
                            selectItem = index;
                            selectType=3;
                        }
                    }
                    // As below, the first item only takes a tail drag.
                    if(selectItem == 0)
                        selectType=3;
                    selectX = 0;
                    selectY = 0;
                }
            }
            else    //already select item, check if now touch choose other item
            {
                // With a bar already selected, a touch inside its padded span re-chooses the mode
                // (narrow bars only move, wide ones split into head, middle and tail zones), and a
                // touch outside clears the selection.
                selectType = 0; //초기화
                int sTime=0, eTime=0, addTotal=0;
                ActionItem item = actionList.get(0);
                // Walks the items up to the selected one to get its absolute start and end.
                for(int i=0; i<=selectItem; i++)  //get current select item data
                {
                    item = actionList.get(i);
                    sTime = addTotal + item.spaceTime;
                    eTime = sTime + item.runTime;
                    addTotal += item.spaceTime+item.runTime;
                }
                float rX1 = timeStartX + ((sTime)/100)*zoomVal + offsetX-40;
                float rX2 = timeStartX + ((eTime)/100)*zoomVal + offsetX+40;
                float tX = startX;
                if(tX>=rX1 && tX<=rX2)
                {
                    Log.d(TAG, "touch sX/eX/tX:" + rX1+"/"+rX2+"/"+tX);
                    if(rX2-rX1<180)
                        selectType=2;
                    else
                    {
                        if(tX-rX1<=90)
                            selectType=1;
                        else if(rX2-tX<=90)
                            selectType=3;
                        else
                            selectType=2;
                    }

                    if(selectItem == 0)
                        selectType=3;
                    selectX = 0;
                    selectY = 0;
                }
                else
                {
                    selectItem = -1;
                    invalidate();
                    return false;
                }
            }
            Log.d(TAG, "onDown");
            return false;
        }
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            return false;
        }
        public void onLongPress(MotionEvent event) {
            longPressEvent(event);
        }
        /**
         * A confirmed tap on an item while nothing is selected jumps the remote values to it and
         * selects it; the start is exclusive, as in onDown.
         */
        public boolean onSingleTapConfirmed(MotionEvent event) {
            if(selectItem==-1) //no select item. select it if can select
            {
                int touchTime = (int)Math.ceil((event.getX()-offsetX-timeStartX)/zoomVal)*100;
                int startTime=0, endTime, addTotal=0;
                for(int index=0; index<actionList.size(); index++)
                {
                    ActionItem item = actionList.get(index);
                    startTime = addTotal + item.spaceTime;
                    endTime = startTime + item.runTime;
                    addTotal += item.spaceTime+item.runTime;

                    if(startTime<touchTime && endTime>=touchTime) //select itme
                    {
                        goTrgLocation(index);
                        selectItem = index;
                        // addTotal already includes this item, so the view scrolls to its end.
                        offsetX = (addTotal/-100)*zoomVal;
                        invalidate();
                        return false;
                    }
                }
            }
            invalidate();
            Log.d(TAG, "onSingleTapConfirmed");
            return false;
        }
    }

    /**
     * Cleared by pinching and by head or tail drags so a held finger does not also trigger
     * creation; set again on every finger up.
     */
    private boolean longPress = true;
    /**
     * Decides between creating and selecting at the pressed time. Each item is tested against the
     * span from the previous item's end to its own end: a press in the gap, when the gap is longer
     * than a new item, starts creation there; a press on the bar, or in a gap too short, selects
     * the item for moving (tail only for the first). A press past every item starts creation after
     * the last one.
     */
    public void  longPressEvent(MotionEvent event)
    {
        Log.d(TAG, "onLongPress");
        if(longPress)
        {
            int defLen = 200;   //create item default length
            // The new item is about 200 px long in whole 100 ms steps: at zoomVal 20 that is
            // (10+1)*100 = 1100 ms, at zoomVal 5 it is 4100 ms.
            int defTime = ((defLen/zoomVal)+1)*100;
            int touchTime;
            Log.d(TAG, "longPress: offset/timestart/getx" +offsetX+"/"+timeStartX+"/"+event.getX());
            touchTime = (int)Math.ceil((event.getX()-offsetX-timeStartX)/zoomVal)*100;
            int startTime=0, endTime, index=0, addTotal=0;
            while(true)
            {
                if(index>=actionList.size())  //현재 n이 마지막 Item 이후
                {
                    break;
                }
                ActionItem item = actionList.get(index);
                startTime = addTotal + item.spaceTime + item.runTime;

                Log.d(TAG, "longPress: min/max/touch"+addTotal+"/"+startTime+"/"+touchTime);
                if(addTotal<touchTime && startTime>=touchTime)
                {
                    if(touchTime<addTotal+item.spaceTime && item.spaceTime>defTime)    //when space time is possible
                    {
                        createItem = index; //현재 index 전에 생성
                        createX = event.getX();
                        createT = defTime;
                        createMin = addTotal;
                        // The start may range over the gap so the new item ends by the next item's
                        // start: a gap of 5000 after an end at 1000 with 1100 ms allows starts
                        // 1000..4900.
                        createMax = addTotal+item.spaceTime-defTime;
                        invalidate();
                    }
                    else    //select item
                    {
                        // Any pending drag of a previously selected item is committed before the
                        // new selection replaces it, keeping the view where it is.
                        doSelectItem(false);
                        goTrgLocation(index);

                        selectItem = index;
                        if(index!=0)
                            selectType = 2;
                        else
                            selectType = 3;
                        selectX = 0;
                        selectY = 0;
                        invalidate();
                    }
                    break;
                }
                addTotal += item.spaceTime+item.runTime;
                index++;
            }
            if(index >= actionList.size())  //last item lator
            {
                createItem = actionList.size();
                createX = event.getX();
                createT = defTime;
                createMin = addTotal;
                // After the last item the start may go up to 600000 ms minus the new length, the
                // same limit resetTotalTime keeps.
                createMax = 600000-defTime;
                invalidate();
            }
        }
    }

    /**
     * During creation only scrolls matter: the finger x becomes the preview position, clamped in
     * onDraw.
     */
    class CreateListener extends GestureDetector.SimpleOnGestureListener
    {
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            createX = e2.getX();
            invalidate();
            return false;
        }
    }

    /**
     * Each run posts a Runnable with an empty body to mHandler.
     */
    public class backPointTimer extends TimerTask
    {
        public void run()
        {
            mHandler.post(new Runnable(){
                public void run(){
                }
            });
        }
    }
}
