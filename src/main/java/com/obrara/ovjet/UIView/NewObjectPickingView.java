/*
 * Overlays a map with a grid of cells 50 E6 units (microdegrees) wide and tall, so the user can
 * pick up to nine adjacent free cells or, with the grid off, tap a spot to get its coordinates.
 * setPoint must run first: from the view's measured size and two corner GeoPoints it derives the
 * grid origin, cell size in pixels and column and row counts, and marks cells holding statue
 * vertices. onDraw paints projected building shapes, statue cells, the grid and the picked cells.
 * onTouchEvent filters taps through checkValidPoint and the delegate, and getPoints turns picked
 * cell indices back into GeoPoints.
 */
package com.obrara.ovjet.UIView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;
import com.obrara.ovjet.Network.BuildingObject;
import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.Network.StatueObject;
import com.obrara.ovjet.R;

import java.util.ArrayList;
import java.util.Collections;

public class NewObjectPickingView extends View {
    private static final String TAG = NewObjectPickingView.class.getSimpleName();
    private Paint mGuideLinePaint;
    /**
     * Pixel distance from the view's left and top edges to the first grid line, set by setPoint.
     */
    private float mStartX = 0;
    private float mStartY = 0;
    /**
     * Size in pixels of one cell, i.e. of 50 E6 units.
     */
    private float mPixelPerPointHorizontal = 0;
    private float mPixelPerPointVertical = 0;
    /**
     * A cell index is column + row * mCol, so every index-to-cell conversion here divides by mCol.
     */
    private int mCol = 0;
    private int mRow = 0;
    private static final int MAX_POINT_COUNT = 9;
    /**
     * Picked cell indices in tap order until getPoints sorts them.
     */
    private ArrayList<Integer> mPickingList;
    /**
     * One entry per statue vertex inside the grid, so one cell may appear several times.
     */
    private ArrayList<Integer> mStatuePointList;
    private Paint mRectPaint;
    /**
     * E6 longitude of the first vertical line and latitude of the top line; cell (row, col) has
     * its top-left corner at (mStartLatitude - row * 50, mStartLongitude + col * 50).
     */
    private int mStartLongitude;
    private int mStartLatitude;
    private NewObjectPickingViewDelegate mDelegate;
    private Paint pt_face;
    /**
     * True for cell picking, false for tap-to-coordinate mode.
     */
    private boolean mGrid = true;
    private MapView mMapView = null;

    /**
     * Corners used to interpolate taps in non-grid mode; null until setPoint runs.
     */
    private GeoPoint mLeftTop;
    private GeoPoint mRightBottom;

    public interface NewObjectPickingViewDelegate {
        /**
         * Receives the top-left corner of the tapped cell; returning false rejects the tap with no
         * toast from this view.
         */
        public boolean checkValidPoint(GeoPoint geoPoint);

        /**
         * Receives E6 values linearly interpolated from the tap position.
         */
        public void onClickOnMap(int latitude, int longitude);
    }

    public NewObjectPickingView(Context context) {
        super(context);
        init();
    }

    public NewObjectPickingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPickingList = new ArrayList<Integer>();
        mStatuePointList = new ArrayList<Integer>();
        mGuideLinePaint = new Paint();
        mGuideLinePaint.setColor(getResources().getColor(R.color.pale_black_Translucent));
        mGuideLinePaint.setAntiAlias(true);
        mGuideLinePaint.setStrokeWidth(1.0f);
        mGuideLinePaint.setStyle(Paint.Style.STROKE);

        mRectPaint = new Paint();
        mRectPaint.setColor(getResources().getColor(R.color.statue_blue));
        mRectPaint.setAntiAlias(true);
        mRectPaint.setStrokeWidth(2.0f);
        // Shared by building and statue drawing; onDraw sets its color, alpha and style for each
        // pass.
        pt_face = new Paint();
        pt_face.setStrokeWidth(2.0f);
        pt_face.setAntiAlias(true);
    }

    /**
     * The map's projection places building shapes in onDraw; without it only the grid and picks
     * are drawn.
     */
    public void setMapView(final MapView map) {
        mMapView = map;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect rect = new Rect();
        int x, y;

        // 기존 건물 및 동상 표시 부분
        if (mMapView != null) {
            int total = NetDataManager.getInstance().getBuildingShapeSize();
            pt_face.setColor(getContext().getResources().getColor(R.color.building_shape_color));
            Point scrPoint = new Point();
            Path path = new Path();

            Projection proj = mMapView.getProjection();
            // Offset of this view inside the map when both are centred on each other.
            int halfWidth = (mMapView.getWidth() - getWidth()) / 2;
            int halfHeight = (mMapView.getHeight() - getHeight()) / 2;
            // Subtracting halfX and multiplying by 4 stretches the central quarter of the view
            // over the whole view; with width 800, map x 300 becomes 0 and 500 becomes 800.
            int halfX = getWidth() / 8 * 3 + halfWidth;
            int halfY = getHeight() / 8 * 3 + halfHeight;

            // 건물 shape를 그려준다.
            for (int i = 0; i < total; i++) {
                // The path is reused per building, so without reset each shape would include all
                // earlier ones.
                path.reset();
                BuildingObject temp = NetDataManager.getInstance().getBuildingShape(i);
                final ArrayList<GeoPoint> slist = temp.GetShape();
                if (slist == null || slist.size() == 0)
                    continue;
                proj.toPixels(slist.get(0), scrPoint);
                scrPoint.x -= halfX;
                scrPoint.y -= halfY;
                scrPoint.x *= 4;
                scrPoint.y *= 4;
                path.moveTo(scrPoint.x, scrPoint.y);

                int size2 = slist.size();

                for (int k = 1; k < size2; k++) {
                    proj.toPixels(slist.get(k), scrPoint);
                    scrPoint.x -= halfX;
                    scrPoint.y -= halfY;
                    scrPoint.x *= 4;
                    scrPoint.y *= 4;
                    path.lineTo(scrPoint.x, scrPoint.y);
                }
                path.close();
                // Half-transparent fill, then opaque outline; alpha is set after setColor because
                // setColor replaces alpha.
                pt_face.setAlpha(128);
                pt_face.setStyle(Paint.Style.FILL);
                canvas.drawPath(path, pt_face);
                pt_face.setAlpha(255);
                pt_face.setStyle(Paint.Style.STROKE);
                canvas.drawPath(path, pt_face);
            }
            pt_face.setColor(getContext().getResources().getColor(R.color.statue_shape_color));
            // 지도 위에 있는 기존동상 위치를 표시 해준다.
            for (Integer index : mStatuePointList) {
                // Column is index % mCol and row index / mCol; with mCol 10, index 23 is column 3,
                // row 2.
                x = (int) (mStartX + (index % mCol) * mPixelPerPointHorizontal);
                y = (int) (mStartY + (index / mCol) * mPixelPerPointVertical);
                rect.left = x;
                rect.right = (int) (x + mPixelPerPointHorizontal);
                rect.top = y;
                rect.bottom = (int) (y + mPixelPerPointVertical);
                pt_face.setAlpha(128);
                pt_face.setStyle(Paint.Style.FILL);
                canvas.drawRect(rect, pt_face);
                pt_face.setAlpha(255);
                pt_face.setStyle(Paint.Style.STROKE);
                canvas.drawRect(rect, pt_face);
            }
        }

        if (mGrid) {
            int i = 0;
            // Using <= draws mCol + 1 lines, bounding mCol cells.
            for (i = 0; i <= mCol; i++) {
                x = (int) (mStartX + i * mPixelPerPointHorizontal);
                canvas.drawLine(x, 0, x, getHeight(), mGuideLinePaint);
            }

            for (i = 0; i <= mRow; i++) {
                y = (int) (mStartY + i * mPixelPerPointVertical);
                canvas.drawLine(0, y, getWidth(), y, mGuideLinePaint);
            }

            // 사용자가 선택한 point를 그려준다.
            for (Integer index : mPickingList) {
                x = (int) (mStartX + (index % mCol) * mPixelPerPointHorizontal);
                y = (int) (mStartY + (index / mCol) * mPixelPerPointVertical);
                rect.left = x;
                rect.right = (int) (x + mPixelPerPointHorizontal);
                rect.top = y;
                rect.bottom = (int) (y + mPixelPerPointVertical);
                mRectPaint.setStyle(Paint.Style.FILL);
                mRectPaint.setAlpha(128);
                canvas.drawRect(rect, mRectPaint);
                mRectPaint.setStyle(Paint.Style.STROKE);
                mRectPaint.setAlpha(255);
                canvas.drawRect(rect, mRectPaint);
            }
        }
    }

    // 좌표에 위치한 격자를 가져오는 함수
    private int findIndexOfPoint(int x, int y) {

        // Right and bottom edges count as inside.
        if (x < mStartX || y < mStartY || x > (mCol * mPixelPerPointHorizontal + mStartX)
                || y > (mRow * mPixelPerPointVertical + mStartY))
            return -1;
        else {
            // Example: mStartX 15, cell width 25, x 70 gives column (70 - 15) / 25 = 2.
            int colIndex = (int) ((x - mStartX) / mPixelPerPointHorizontal);
            int rowIndex = (int) ((y - mStartY) / mPixelPerPointVertical);
            int index = colIndex + (rowIndex * mCol);
            return index;
        }

    }

    /**
     * Checks run in order: inside grid, delegate approval, not a statue cell, then, once picks
     * exist, not already picked and edge-adjacent to some pick.
     */
    private boolean checkValidPoint(int x, int y) {
        int index = findIndexOfPoint(x, y);

        if (index == -1)
            return false;

        if (mDelegate != null && !mDelegate.checkValidPoint(new GeoPoint(mStartLatitude - (index / mCol) * 50, mStartLongitude + (index % mCol) * 50)))
            return false;
            
        // 기존 동상이 있는 grid인지 확인
        for (Integer tempIndex : mStatuePointList) {
            if (tempIndex == index) {
                HerbToastManager.getInstance().Show(R.string.menu_new_statue_map_sel_statue, 0);
                return false;
            }
        }
        boolean isAdjacent = false;

        // The first pick only needs to pass the checks above.
        if (mPickingList.size() == 0)
            return true;

        // Neighbours are found by probing one cell away; a probe off the grid gives -1, which
        // matches no stored index.
        int temptop = findIndexOfPoint(x, (int) (y - mPixelPerPointVertical));
        int tempbottom = findIndexOfPoint(x, (int) (y + mPixelPerPointVertical));
        int tempLeft = findIndexOfPoint((int) (x - mPixelPerPointHorizontal), y);
        int tempRight = findIndexOfPoint((int) (x + mPixelPerPointHorizontal), y);

        for (Integer tempindex : mPickingList) {

            // A repeated cell is rejected at once, even if adjacency was already found, and
            // without a toast.
            if (tempindex == index) { // 이미 선택한 것과 같은게 있으면,
                return false;
            } else if (tempindex == temptop || tempindex == tempbottom || tempindex == tempLeft || tempindex == tempRight) {
                isAdjacent = true;
            }
        }
        if (!isAdjacent)
            HerbToastManager.getInstance().Show(R.string.menu_new_statue_map_sel_adjacent, 0);

        return isAdjacent;
    }

    public void setDelegate(final NewObjectPickingViewDelegate delegate) {
        mDelegate = delegate;
    }

    public void setGridMode(final boolean mode) {
        mGrid = mode;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        int x, y;
        boolean ret = false;
        // Only ACTION_DOWN acts; returning true always keeps later events of the gesture coming
        // here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = (int) event.getX();
                y = (int) event.getY();
                if (mGrid) {
                    // The limit is checked before the bounds, so the toast appears even for taps
                    // outside the grid.
                    if (mPickingList.size() >= MAX_POINT_COUNT) {
                        HerbToastManager.getInstance().Show(R.string.menu_new_statue_map_sel_max, 0);
                        break;
                    }
                    // 영역 밖을 클릭하면 동작하지 않는다.
                    if (x < mStartX || y < mStartY || x > (mCol * mPixelPerPointHorizontal + mStartX)
                            || y > (mRow * mPixelPerPointVertical + mStartY))
                        break;

                    ret = checkValidPoint(x, y);

                    if (ret) {
                        int index = findIndexOfPoint(x, y);
                        // The redraw runs after this handler returns, so it already sees the added
                        // index.
                        invalidate();
                        mPickingList.add(new Integer(index));
                    }
                }

                else {
                    // Example: top latitude 37500000, bottom 37499000, height 1000, y 250 gives
                    // 37500000 - 1000 / 1000 * 250 = 37499750.
                    int latitude = (int) (mLeftTop.getLatitudeE6() - ((mLeftTop.getLatitudeE6() - mRightBottom.getLatitudeE6()) / (double) getHeight() * y));
                    int longitude = (int) (mLeftTop.getLongitudeE6() + ((mRightBottom.getLongitudeE6() - mLeftTop.getLongitudeE6()) / (double) getWidth() * x));
                    if (mDelegate != null)
                        mDelegate.onClickOnMap(latitude, longitude);
                }

        }

        return true;
    }

    /**
     * The first argument is used as the top-left corner and the second as bottom-right; grid size
     * comes from the measured size, so it must be called after measurement.
     */
    public void setPoint(final GeoPoint mMinPoint, final GeoPoint mMaxpoint) {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        mLeftTop = mMinPoint;
        mRightBottom = mMaxpoint;

        // Example: width 500 over 1000 units gives 0.5 px per unit; longitude 127000020 leaves
        // modDiv 30, so the first line is at 127000050, mStartX 15, cell width 25 and mCol 19.
        float pixelPerWidth = (float) w / Math.abs(mMinPoint.getLongitudeE6() - mMaxpoint.getLongitudeE6());
        // grid를 계산한다.
        int modDiv = 50 - mMinPoint.getLongitudeE6() % 50; // 최초 x line의
        // 위치를 찾기 위함.
        mStartLongitude = mMinPoint.getLongitudeE6() + modDiv;

        mStartX = modDiv * pixelPerWidth; // grid중 제일 처음 점이 화면의 제일 좌측면에서 떨어진 px

        mPixelPerPointHorizontal = pixelPerWidth * 50;
        mCol = (int) ((w - mStartX) / mPixelPerPointHorizontal);

        float pixelPerHeight = (float) h / Math.abs(mMinPoint.getLatitudeE6() - mMaxpoint.getLatitudeE6());
        // Example: latitude 37500030 gives test 30, so the top line is at 37500000, 30 units below
        // the top edge.
        int test = mMinPoint.getLatitudeE6() % 50;

        mStartY = test * pixelPerHeight;

        mPixelPerPointVertical = pixelPerHeight * 50;
        mRow = (int) ((h - mStartY) / mPixelPerPointVertical);

        mStartLatitude = mMinPoint.getLatitudeE6() - test;

        int total = NetDataManager.getInstance().getStatueShapeSize();
        // Statue cells depend on the grid just computed, so they are rebuilt here.
        mStatuePointList.clear();
        for (int i = 0; i < total; i++) {
            StatueObject temp = NetDataManager.getInstance().getStatueShape(i);
            final ArrayList<GeoPoint> slist = temp.GetShape();
            if (slist == null || slist.size() == 0)
                continue;

            int size2 = slist.size();
            for (int k = 0; k < size2; k++) {
                GeoPoint gPoint = slist.get(k);
                int lonOffset = gPoint.getLongitudeE6() - mStartLongitude;
                // Example: with mCol 19, a vertex 120 units east and 60 units south of the origin
                // gets index 2 + 1 * 19 = 21.
                int index = lonOffset / 50 + (mStartLatitude - gPoint.getLatitudeE6()) / 50 * mCol;
                // Keeps only points whose column lies inside the grid and whose index is from 0 to
                // mRow * mCol - 1.
                if (lonOffset >= 0 && lonOffset / 50 < mCol && index >= 0 && index < mRow * mCol)
                    mStatuePointList.add(index);
            }

        }
        invalidate();
    }

    /**
     * Only picks are cleared; statue cells stay until the next setPoint.
     */
    public void clearAll() {
        mPickingList.clear();
        invalidate();
    }

    /**
     * Returns null when nothing is picked, otherwise each cell's top-left corner.
     */
    public GeoPoint[] getPoints() {
        int count = mPickingList.size();
        if (count == 0)
            return null;

        // Sorts in place, so picks come back row by row from the top, left to right.
        Collections.sort(mPickingList);

        GeoPoint[] list = new GeoPoint[count];
        int i = 0;
        for (Integer index : mPickingList) {
            list[i] = new GeoPoint(mStartLatitude - (index / mCol) * 50, mStartLongitude + (index % mCol) * 50);
            i++;
        }

        return list;

    }

}
