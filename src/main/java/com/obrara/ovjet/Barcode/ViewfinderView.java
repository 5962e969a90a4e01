/*
 * Draws the scanning overlay each time the view is invalidated, placing everything by
 * CameraUtil.getFramingRect. The decode thread feeds found points through addPossibleResultPoint,
 * which queues them under this view's lock and asks for a redraw. onDraw takes the queued list and
 * starts a new one, so each point is drawn once.
 */
package com.obrara.ovjet.Barcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.obrara.ovjet.R;
import com.obrara.ovjet.Utilities.CameraUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview while scanning: darkens all but the framing rectangle, frames it,
 * draws a laser line across its middle and the points the decoder has found since the last draw.
 */
public final class ViewfinderView extends View {

    /**
     * One Paint is reused for all shapes, with its color changed before each group.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int maskColor;
    private final int frameColor;
    private final int laserColor;
    private final int resultPointColor;
    /**
     * Written from the decode thread and swapped out on the UI thread, always under the lock on
     * this view.
     */
    private List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskColor = getResources().getColor(R.color.viewfinder_mask);
        frameColor = getResources().getColor(R.color.viewfinder_frame);
        laserColor = getResources().getColor(R.color.viewfinder_laser);
        resultPointColor = getResources().getColor(R.color.possible_result_points);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = CameraUtil.getFramingRect();
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        paint.setColor(maskColor);
        // Four bands cover everything but the frame: above, left, right and below. The frame's
        // right and bottom edges count as inside, hence the +1: with left 100 and right 300, the
        // right band starts at 301.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        paint.setColor(frameColor);
        // A 2-pixel border made of top, left, right and bottom strips.
        canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint);
        canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, paint);
        canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, paint);
        canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, paint);

        paint.setColor(laserColor);
        // The laser is 3 pixels tall around the middle row: with top 200 and height 200, middle is
        // 300 and rows 299 to 301 are filled.
        int middle = frame.height() / 2 + frame.top;
        canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, paint);

        List<ResultPoint> points;
        synchronized (this) {
            // Swapping in a fresh list under the lock lets the decode thread keep adding while
            // this frame's points are drawn outside the lock.
            points = possibleResultPoints;
            possibleResultPoints = new ArrayList<ResultPoint>();
        }
        paint.setColor(resultPointColor);
        for (ResultPoint point : points) {
            // Point coordinates are taken relative to the frame's top-left corner.
            canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0f, paint);
        }
    }

    /** Called from the decode thread; the next draw shows the point. */
    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (this) {
            possibleResultPoints.add(point);
        }
        // postInvalidate is the form that may be called off the UI thread.
        postInvalidate();
    }
}
