/*
 * Draws red outline rectangles into a fixed number of slots, each set by index. setDifferences
 * sizes both slot arrays and must run before setPoint, which stores a top-left corner and a
 * width-height pair for a slot. reset empties every slot until the next setPoint call.
 */
package com.torririx.earlyeducationkindergarden.customerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class LabelView extends View {
    private Paint paint;
    private int differences;
    private Point[] startPoints, endPoints;

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f);
        paint.setColor(Color.RED);
    }
    public void reset(){
        startPoints = null;
        endPoints = null;
        invalidate();
    }

    // The second point holds the width and height of the marked rectangle.
    public void setPoint(int index,int x,int y,int w,int h){
        // After reset the arrays are null, so they are reallocated at the current differences
        // count; index must lie below that count.
        if (startPoints==null||endPoints==null){
            startPoints = new Point[differences];
            endPoints = new Point[differences];
        }
        // Only the first write to a slot takes effect; later calls leave it unchanged.
        if (startPoints[index]==null){
            startPoints[index] = new Point(x,y);
        }
        if (endPoints[index]==null){
            endPoints[index] = new Point(w,h);
        }
        invalidate();
    }

    public int getDifferences() {
        return differences;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (startPoints ==null||endPoints==null)
            return;
        int length = startPoints.length;
        for (int i = 0; i < length; i++) {
            // Each rectangle runs from (x, y) to (x + w, y + h), e.g. (10, 20) with 30 x 40 covers
            // 10..40 by 20..60; unset slots are skipped.
            if (startPoints[i]!=null&&endPoints[i]!=null)
            canvas.drawRect(new Rect(startPoints[i].x,startPoints[i].y,startPoints[i].x+endPoints[i].x,startPoints[i].y+endPoints[i].y),paint);
        }
    }

    public void setDifferences(int differences) {
        this.differences = differences;
        // Resizing drops any rectangles already set.
        startPoints = new Point[differences];
        endPoints = new Point[differences];
    }
}
