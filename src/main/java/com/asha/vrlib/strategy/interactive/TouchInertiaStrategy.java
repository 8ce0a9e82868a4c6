/*
 * Adds inertia to drags. Each drag is applied at once by the parent strategy, then handed to a
 * background thread that replays it every 33 ms, shrinking it by 5% per tick until both axes reach
 * zero. The first drag creates the thread lazily, and the thread shares loopthread with the
 * lifecycle methods. Pausing stops replay and zeroes the distances, resuming only re-enables
 * replay, and turnOffInGL clears the field so the thread's loop ends. onResume and onPause are
 * also forwarded to the parent, and turnOffInGL stops the thread before turning the parent off.
 */
package com.asha.vrlib.strategy.interactive;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

public class TouchInertiaStrategy extends TouchStrategy {

    private static final String TAG = "TouchInertiaStrategy";
    private volatile Inertiathread loopthread=null;

    public TouchInertiaStrategy(InteractiveModeManager.Params params) {
        super(params);
    }

    @Override
    public void turnOffInGL(Activity activity) {
        if(loopthread!=null){
            try {
                loopthread.onPause();
                loopthread.distanceX=0;
                loopthread.distanceY=0;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            loopthread=null;
        }
        super.turnOffInGL(activity);
    }

    @Override
    public void onResume(Context context) {
        // After onPause has zeroed the distances, resuming sends 0,0 once; the decay step then
        // finds both axes at zero and switches replay off on that same tick.
        if(loopthread!=null)
            loopthread.onResume();
        super.onResume(context);
    }

    @Override
    public void onPause(Context context) {
        if(loopthread!=null){
            try {
                loopthread.onPause();
                loopthread.distanceX=0;
                loopthread.distanceY=0;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        super.onPause(context);
    }

    @Override
    public boolean handleDrag(int distanceX, int distanceY) {
        boolean result = super.handleDrag(distanceX, distanceY);
        if (loopthread==null) {
            this.loopthread=new Inertiathread();
            this.loopthread.distanceX=0;
            this.loopthread.distanceY=0;
            this.loopthread.start();
        }

        try {
            // Replay is paused while X and Y are replaced, so the thread does not decay or send a
            // half-updated pair, then restarted from the new full drag.
            this.loopthread.onPause();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        this.loopthread.distanceX=distanceX;
        this.loopthread.distanceY=distanceY;
        this.loopthread.onResume();
        return result;
    }

    private class Inertiathread extends Thread {


        private volatile int distanceX=0;
        private volatile int distanceY=0;

        private volatile boolean isReplaying=true;

        /**
         * Each 33 ms tick replays the current distance, then scales it by 0.95, truncating toward
         * zero. A drag of 10 is sent as 10, 9, 8 … 1 over about 330 ms, then reaches 0. Once both
         * axes are 0, replay switches itself off. The loop ends once turnOffInGL has dropped this
         * thread.
         */
        public void run(){
            while (loopthread==this){
                if (this.isReplaying) {
                    TouchInertiaStrategy.super.handleDrag(distanceX,distanceY);
                    // Negative drags decay the same way toward zero: -10*0.95 = -9.5 truncates to
                    // -9, then -8.55 to -8. Any value of magnitude 1 becomes 0 at once.
                    distanceX=(int)((float)distanceX*0.95);
                    distanceY=(int)((float)distanceY*0.95);
                    // Replay stops itself here, so a thread with no new drag idles instead of
                    // sending zeros every tick.
                    if(distanceX==0&&distanceY==0){
                        this.isReplaying=false;
                    }
                }
                SystemClock.sleep(33);

            }
        }

        /**
         * Setting isReplaying to true is what lets run() replay and decay the drag.
         */
        public void onResume() {
            this.isReplaying=true;
        }

        public void onPause() throws InterruptedException {
            this.isReplaying=false;
        }
    }
}
