/*
 * Draws a view whose top and bottom halves are filled one red and one white, and swaps which half
 * is red on each draw so the light blinks. The first time the window gains focus, a background
 * thread starts and requests a redraw every 300 ms. Detaching the view interrupts that thread.
 */
package com.tellatra.firealarm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义闪烁红灯
 */
public class LightView extends View implements Runnable{

    private Rect rect1;
    private Paint paint1;
    private Rect rect2;
    private Paint paint2;
    /**
     * Read and flipped in onDraw, so any redraw, not only the timer's, swaps the colors.
     */
    private boolean nextRedOnTop = true;
    /**
     * Cleared after the first focus gain so that later focus changes start no second thread.
     */
    private boolean isFirstFocus = true;
    private Thread thread;
    public LightView(Context context) {
        super(context);
    }

    public LightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //填充总矩形颜色
        canvas.drawColor(Color.rgb(30,34,37));
        // Splits at getHeight()/2; with a height of 101, the top half covers rows 0–49 and the
        // bottom half covers rows 50–100.
        rect1 = new Rect(0,0,getWidth(),getHeight()/2);
        paint1 = new Paint();
        paint1.setStyle(Paint.Style.FILL);
        rect2 =  new Rect(0,getHeight()/2,getWidth(),getHeight());
        paint2 = new Paint();
        paint2.setStyle(Paint.Style.FILL);


        if (nextRedOnTop){
            paint1.setColor(Color.rgb(255,37,9));
            paint2.setColor(Color.WHITE);
            nextRedOnTop = false;
        }else {
            paint2.setColor(Color.rgb(255,37,9));
            paint1.setColor(Color.WHITE);
            nextRedOnTop = true;
        }
        canvas.drawRect(rect1,paint1);
        canvas.drawRect(rect2,paint2);

    }

    @Override
    public void run() {
        while (true){
            // Uses postInvalidate because run executes off the UI thread.
            postInvalidate();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                // onDetachedFromWindow interrupts the thread, which ends the blinking.
                return;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus){
            if (isFirstFocus){
                thread = new Thread(this);
                thread.start();
                isFirstFocus = false;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The thread is null if the window never gained focus.
        if (thread != null) {
            thread.interrupt();
        }
    }
}
