package com.privedex.datamodel;

import android.os.Handler;
import android.view.View;

import com.privedex.xhomebarview.floatingview.FloatingView;

/**
 * Splits taps into single and double clicks by counting taps within a 200 ms window. Attach it
 * only to FloatingView, since both callbacks cast the view.
 */
public abstract class GestureListener implements View.OnClickListener{

    private int clickCount;

    /**
     * 
     * View Click Action here
     * @param v the clicked view
     *
     */
    public abstract void onViewClick(FloatingView v);
    
    /**
     * 
     * onView Double Click Action here
     * @param v the double-clicked view
     *
     */
    public abstract void onViewDoubleClick(FloatingView v);

    @Override
    public void onClick(final View v) {
        clickCount ++;

        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if(clickCount != 0) {
                    clickCount = 0;
                    onViewClick((FloatingView) v);
                }
            }
        };

        //Click Event
        if(clickCount == 1){
            // If a second tap comes within 200 ms, the count resets to 0, so this pending runnable
            // then does nothing and only the double click fires.
            handler.postDelayed(runnable, 200);
        }
        //DoubleClick Event
        else if (clickCount == 2){
            clickCount = 0;
            onViewDoubleClick((FloatingView) v);
        }
    }
}
