/*
 * Keeps a drag going after the input. Each drag is applied at once by the parent strategy, then
 * stored in a background thread that re-sends the same distance every 33 ms while replay is on.
 * The field loopthread is shared between the lifecycle calls and that thread. The first drag
 * creates and starts the thread. Each later drag pauses it, swaps in the new distances and resumes
 * it. The thread's loop runs only while loopthread still points at it, so clearing the field ends
 * it.
 */
package com.asha.vrlib.strategy.interactive;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

//on touch direct
public class TouchContinueStrategy extends TouchStrategy{

    private static final String TAG = "TouchContinueStrategy";

    /**
     * Volatile so the replay thread's loop check sees the null written by turnOffInGL; after that,
     * the next handleDrag starts a fresh thread.
     */
    private volatile Continuethread loopthread;

    public TouchContinueStrategy(InteractiveModeManager.Params params) {
        super(params);
    }

    @Override
    public void turnOffInGL(Activity activity) {
        super.turnOffInGL(activity);
        if(loopthread!=null){
            try {
                loopthread.onPause();
                loopthread.distanceX=0;
                loopthread.distanceY=0;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Clearing the field is what stops the thread: its while check fails on the next 33 ms
            // tick.
            loopthread=null;
        }

    }

    @Override
    public void onResume(Context context) {
        if(loopthread!=null)
            loopthread.onResume();
    }

    @Override
    public void onPause(Context context) {
        if(loopthread!=null){
            try {
                // The thread stays alive but idle; with both distances zeroed, a later onResume
                // makes it send 0,0 every tick until a new drag arrives.
                loopthread.onPause();
                loopthread.distanceX=0;
                loopthread.distanceY=0;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean handleDrag(int distanceX, int distanceY) {
        boolean result = super.handleDrag(distanceX, distanceY);
        if (this.loopthread==null) {
            this.loopthread=new Continuethread();
            this.loopthread.distanceX=0;
            this.loopthread.distanceY=0;
            this.loopthread.start();
        }

        // Replay is switched off while X and Y are replaced, so the thread skips sending during
        // the swap, then is switched back on with the new pair.
        try {
            this.loopthread.onPause();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        this.loopthread.distanceX=distanceX;
        this.loopthread.distanceY=distanceY;
        this.loopthread.onResume();
        return result;
    }

    private class Continuethread extends Thread {


        private volatile int distanceX=0;
        private volatile int distanceY=0;

        private volatile boolean isReplaying=true;

        /**
         * While isReplaying is true, the last drag is re-sent every 33 ms, about 30 times a second,
         * until paused. The loop ends once turnOffInGL has dropped this thread.
         */
        public void run(){
            while (loopthread==this){
                if (this.isReplaying) {
                    TouchContinueStrategy.super.handleDrag(distanceX,distanceY);
                }
                SystemClock.sleep(33);
            }
        }

        /**
         * Setting isReplaying to true is what lets run() replay the drag.
         */
        public void onResume() {
            this.isReplaying=true;
        }

        public void onPause() throws InterruptedException {
            this.isReplaying=false;
        }
    }
}
