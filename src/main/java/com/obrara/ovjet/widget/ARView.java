/*
 * Places ARIconView markers over a camera view using compass and roll readings. setObjectList
 * builds one icon per object plus an optional banner, and gives each icon a vertical angle scaled
 * by its distance. rebuildObjectViews then adds them as children. update stores the new compass
 * and roll values and requests a layout. onLayout places star icons through calcSkyLayout, from
 * GLRenderer screen estimates, and places the other icons through calcChildLayout, from their
 * horizontal angle relative to the compass. In both, a visible icon moves a third of the way
 * toward its target on each pass unless mIgnoreSmooth is set. Clicks on icons go to the
 * ARViewListener.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;
import com.obrara.ovjet.data.ARItem;
import com.obrara.ovjet.data.BaseObject;
import com.obrara.ovjet.data.ObjectHelper;
import com.obrara.ovjet.data.StarObject;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.OpenGL.GLRenderer;
import com.obrara.ovjet.OpenGL.GLVector3;
import com.obrara.ovjet.util.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * AR ARView
 * 
 */
public class ARView extends ViewGroup implements View.OnClickListener {
    private static final String TAG = ARView.class.getSimpleName();

    private ArrayList<ARIconView> mItemList;

    /**
     * Horizontal field of view in degrees; its half maps half the screen width.
     */
    private int mCameraHorizontalAngle = 40;
    /**
     * Computed once when the field is initialised (40 / 2 = 20); a later change to
     * mCameraHorizontalAngle does not update it.
     */
    private int mCameraHalfHorizontalAngle = mCameraHorizontalAngle / 2;
    /**
     * Half-width in degrees of the compass window that decides whether a non-star icon is shown.
     */
    private int mCameraVisibleAngle = 30;
    /**
     * Vertical scale in degrees, used both for distance angles and for roll.
     */
    private int mCameraVerticalAngle = 60;
    /**
     * Latest heading in degrees from update, compared with each item's horizontal angle.
     */
    private float mCompassValue = 0;
    private float mRollValue = 0;

    private ARIconView mBanner = null;

    private ARViewListener mListener;
    private GeoPoint mLocation;

    /**
     * When true, star icons jump straight to their target and every non-star icon is placed at one
     * fixed spot.
     */
    private boolean mIgnoreSmooth = false;

    public ARView(Context context) {
        super(context);
        init();
    }

    public ARView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mItemList = new ArrayList<ARIconView>();
    }

    public void rebuildObjectViews() {
        // Icons are added first and the banner last, so the banner is the last child drawn.
        removeAllViews();

        for (ARIconView v : mItemList) {
            addView(v);
        }

        if (mBanner != null) {
            addView(mBanner);
        }
    }

    public void setIgnoreSmooth(boolean ignore) {
        mIgnoreSmooth = ignore;
    }

    @Override
    protected void onDetachedFromWindow() {
        SmartLog.getInstance().e(TAG, "DActi onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int childCount = getChildCount();
        View child;

        if (mBanner != null) {
            calcChildLayout(mBanner);
        }

        // Walks the children from last to first; only children whose class is exactly ARIconView
        // are positioned.
        for (int i = childCount - 1; i >= 0; i--) {
            child = getChildAt(i);
            if (child.getClass() == ARIconView.class) {
                ARIconView icon = (ARIconView)child;
                if (icon.isStar()) {
                    calcSkyLayout(child);
                } else {
                    calcChildLayout(child);
                }
            }
        }
    }

    /**
     * Returns the squared pixel distance of the icon's centre from the view centre, or -1 if the
     * icon ends up hidden. Subtype 2 is smoothed and subtype 1 is placed directly; any other
     * subtype is hidden.
     */
    private int calcSkyLayout(View view) {
        int dist = -1;

        // 전체 폭과 높이
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        //수정할 표시 위치
        int hw = width / 2;                 // 전체 폭의 절반
        int hh = height / 2;                // 전체 높이의 절반

        // 너비와 높이 구하기
        LayoutParams layoutParams = view.getLayoutParams();
        int childwidthSpec = MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY);
        int childheightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
        view.measure(childwidthSpec, childheightSpec);
        int cwidth = view.getMeasuredWidth();               // 자식의 너비
        int cheight = view.getMeasuredHeight();             // 자식의 높이

        ARIconView v = (ARIconView)view;
        StarObject object = (StarObject)(v.getARItem().getObject());

        int star_type = object.mStarSubType;
        if (star_type == 2) {
            GLVector3 glVec = object.getVector();
            int xx = GLRenderer.getInstance().GetRoughX(glVec);
            if (xx >= 0 && xx <= getWidth()) {

                int lw = cwidth / 2;

                int yy = GLRenderer.getInstance().GetRoughY(glVec);
                int lh = cheight / 2;

                int px, py;

                // X 좌표 처리
                px = view.getLeft() + lw;
                int plx;
                if (!mIgnoreSmooth) {
                    plx = xx - px;
                    // Moves the centre a third of the gap per pass. For example, with a target of
                    // 300 and a current centre of 240, the step is 20 and the new centre is 260.
                    // Integer division makes gaps under 3 pixels give a step of 0.
                    plx = plx / 3;
                } else {
                    plx = xx - px;
                }

                // Smoothing applies only to an icon that is already visible; a hidden icon jumps
                // to the target.
                if (xx != px && view.getVisibility() == View.VISIBLE) {
                    xx = px + plx;
                }

                // Y 좌표 처리
                py = view.getTop() + lh;
                int ply;
                if (!mIgnoreSmooth) {
                    ply = yy - py;
                    ply = ply / 3;
                } else {
                    ply = yy - py;
                }

                if (yy != py && view.getVisibility() == View.VISIBLE) {
                    yy = py + ply;
                }

                // The vertical bounds check uses the smoothed position.
                if (yy >= 0 && yy <= getHeight()) {
                    dist = (xx - hw) * (xx - hw) + (yy - hh) * (yy - hh);
                    view.layout(xx - lw, yy - lh, xx + lw, yy + lh);
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.INVISIBLE);
                }
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        } else if (star_type == 1) {
            GLVector3 glVec = object.getVector();
            int xx = GLRenderer.getInstance().GetRoughX(glVec);
            if (xx >= 0 && xx <= getWidth()) {
                int lw = cwidth / 2;

                int yy = GLRenderer.getInstance().GetRoughY(glVec);
                int lh = cheight / 2;

                if (yy >= 0 && yy <= getHeight()) {
                    dist = (xx - hw) * (xx - hw) + (yy - hh) * (yy - hh);
                    view.layout(xx - lw, yy - lh, xx + lw, yy + lh);
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.INVISIBLE);
                }
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        } else {
            view.setVisibility(View.INVISIBLE);
        }

        return dist;
    }

    /**
     * Always returns -1. Without mIgnoreSmooth, the window runs from CDA-30 to CDA+30 degrees,
     * wrapped into 0..360. For example, CDA=10 gives leftA=340 and rightA=40. An object at 355
     * gets offset 15, and an object at 20 gets offset (360-340)+20=40. Comparisons are strict, so
     * an angle equal to a window edge is outside.
     */
    private int calcChildLayout(View view) {
        int dis = -1;

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int halfPix = width / 2;

        LayoutParams layoutParams = view.getLayoutParams();

        int childwidthSpec = MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY);
        int childheightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
        view.measure(childwidthSpec, childheightSpec);

        int cwidth = view.getMeasuredWidth();
        int cheight = view.getMeasuredHeight();

        ARIconView v = (ARIconView)view;
        ARItem item = v.getARItem();

        if (!mIgnoreSmooth) {
            double objectDegreeAngle = item.getHorizontalAngle();
            final double CDA = mCompassValue;
            final double RDA = mRollValue;
            double leftA = CDA - mCameraVisibleAngle;
            if (leftA < 0) {
                leftA = 360 + leftA;
            }
            double rightA = CDA + mCameraVisibleAngle;
            if (rightA > 360) {
                rightA -= 360;
            }
            float verticalAngle = item.getVerticalAngle();
            // Nearest objects (vertical angle 0) sit at mid-height, and the farthest (angle 30)
            // reach y=0, since 30/60 of the height is subtracted. Roll shifts the result further;
            // for example, a roll of 6 raises it by a tenth of the height.
            int y = (int)(getHeight() / 2 - height * (verticalAngle / mCameraVerticalAngle));
            y = (int)(y - (height * (RDA / mCameraVerticalAngle)));

            boolean isInViewArea = false;
            double offsetAngle = 0;

            if (leftA > rightA) {
                if (objectDegreeAngle < 360 && objectDegreeAngle > leftA) {
                    isInViewArea = true;
                    offsetAngle = objectDegreeAngle - leftA;
                } else if (objectDegreeAngle > 0 && objectDegreeAngle < rightA) {
                    isInViewArea = true;
                    offsetAngle = (360 - leftA) + objectDegreeAngle;
                }
            } else {
                if (objectDegreeAngle > leftA && objectDegreeAngle < rightA) {
                    isInViewArea = true;
                    offsetAngle = objectDegreeAngle - leftA;
                }
            }

            if (isInViewArea) {
                double x;
                if (offsetAngle < this.mCameraVisibleAngle) {
                    // Offset 30 is the screen centre, and each degree away moves halfPix/20
                    // pixels, an integer division. For example, with a width of 720 the scale is
                    // 18, so offset 40 gives x=360+10*18=540 and offset 15 gives x=360-15*18=90.
                    x = halfPix - ((this.mCameraVisibleAngle - offsetAngle) * (halfPix / mCameraHalfHorizontalAngle));
                } else if (offsetAngle > this.mCameraVisibleAngle) {
                    x = halfPix + ((offsetAngle - this.mCameraVisibleAngle) * (halfPix / mCameraHalfHorizontalAngle));
                } else {
                    x = width / 2;
                }

                int lw = cwidth / 2;
                x = x - lw;

                int px, py;

                px = view.getLeft();
                int plx = (int)x - px;
                plx = plx / 3;

                // A visible icon moves a third of the way to its target. A hidden icon entering
                // the window is first put just off-screen on the side it enters from, so later
                // passes slide it in.
                if ((int)x != px && view.getVisibility() == View.VISIBLE) {
                    x = px + plx;
                } else if (view.getVisibility() != View.VISIBLE) {
                    if (offsetAngle < this.mCameraVisibleAngle) {
                        x = -cwidth;
                    } else {
                        x = width + cwidth;
                    }
                }

                py = view.getTop();
                int ply = y - py;
                ply = ply / 3;

                if (y != py && view.getVisibility() == View.VISIBLE) {
                    y = py + ply;
                }

                // The top is clamped to 0 so far icons with a large roll stay on screen.
                if (y < 0) {
                    y = 0;
                }
                view.layout((int)x, y, (int)x + cwidth, y + cheight);
                view.setVisibility(View.VISIBLE);
                view.invalidate();
            } else {
                // Outside the window, a promotion has its stored angle moved 10 degrees toward the
                // compass on each pass, so it drifts into view; other icons become GONE. For
                // example, with CDA=0, an angle of 100 gives temp=100, which is under 180, so the
                // angle becomes 90.
                if (item.getObject().isPromotion()) {
                    // 화면 밖의 프로모션은 매번 나침반 방향 쪽으로 10도씩 옮긴다
                    float newAngle = (float)objectDegreeAngle;
                    final float gap = 10.0f;

                    double temp = objectDegreeAngle - CDA;

                    if (temp >= 0) {
                        if (temp < 180) {
                            newAngle -= gap;
                        } else {
                            newAngle += gap;
                        }
                    } else {
                        if (temp < -180) {
                            newAngle -= gap;
                        } else {
                            newAngle += gap;
                        }
                    }

                    // Keeps the stored angle within 0..360 after the step.
                    if (newAngle > 360) {
                        newAngle -= 360;
                    } else if (newAngle < 0) {
                        newAngle += 360;
                    }

                    item.setHorizontalAngle(newAngle);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        } else {
            // With mIgnoreSmooth set, every non-star icon is stacked at the same spot, 10dp by
            // 50dp from the top left.
            int px = DensityUtil.densityToPixel(getResources(), 10);
            int py = DensityUtil.densityToPixel(getResources(), 50);
            view.setVisibility(View.VISIBLE);
            view.layout(px, py, px + cwidth, py + cheight);
            view.invalidate();
        }

        return dis;
    }

    @Override
    public boolean onTouchEvent(MotionEvent _event) {
        return super.onTouchEvent(_event);
    }

    public boolean setObjectList(ArrayList<BaseObject> array, BaseObject angelObject) {
        // Starts from no icons, no banner and no children, so earlier icons never stay.
        removeAll();

        ArrayList<BaseObject> dupObjects = new ArrayList<BaseObject>();
        dupObjects.addAll(array);
        Collections.sort(dupObjects, new ObjectHelper.ComparatorDisObject());
        // The sorted copy's first and last distances serve as nearDis and farDis. An empty list
        // makes get(0) throw IndexOutOfBoundsException. Icons are still created in the original
        // list order.
        float nearDis = dupObjects.get(0).mDistance;
        float farDis = dupObjects.get(dupObjects.size() - 1).mDistance;
        float dis = farDis - nearDis;

        for (BaseObject obj : array) {
            ARIconView view = createPreviewIcon(obj);
            mItemList.add(view);
            if (dis != 0) {
                // Scales distance into a vertical angle from 0 to 30. For example, with nearDis
                // 100 and farDis 700, an object at 400 gets 30*300/600=15. Equal distances give
                // every item 0 and avoid dividing by zero.
                view.getARItem().setVerticalAngle((float)(mCameraVerticalAngle / 2) * (obj.mDistance - nearDis) / dis);
            } else {
                view.getARItem().setVerticalAngle(0);
            }
        }

        if (angelObject != null) {
            mBanner = createPreviewIcon(angelObject);
        }

        rebuildObjectViews();
        return true;
    }

    public ARIconView createPreviewIcon(final BaseObject object) {
        final ARIconView v = new ARIconView(getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The item receives mLocation as it is now, so setUserLocation must come before
        // setObjectList for new items to get the location.
        final ARItem item = new ARItem(mLocation);
        item.setObject(object);
        v.setARItem(item);
        v.setOnClickListener(this);

        return v;
    }

    public void removeAll() {
        // Clears each icon's image, drops the list and the banner, and detaches all children.
        for (ARIconView v : mItemList) {
            v.releaseImage();
        }
        mItemList.clear();
        if (mBanner != null) {
            mBanner.releaseImage();
        }
        mBanner = null;
        removeAllViews();
    }

    public void update(float compassValue, float rollValue) {
        mCompassValue = compassValue;
        mRollValue = rollValue;
        // Each call triggers onLayout, which moves the icons one smoothing step toward their new
        // targets.
        requestLayout();
    }

    public void setListener(ARViewListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // The cast holds because createPreviewIcon registers this view as the click listener
            // only on ARIconViews.
            ARIconView iv = (ARIconView)v;
            mListener.onClickItems(iv, iv.getARItem());
        }
    }

    public void setUserLocation(GeoPoint loc) {
        mLocation = loc;
    }

    /**
     * Receives the clicked icon together with its ARItem.
     */
    public static interface ARViewListener {
        public void onClickItems(ARIconView argv, ARItem args);
    }

    private class ComparatorAngleObject implements Comparator<ARIconView> {
        @Override
        public int compare(ARIconView o1, ARIconView o2) {
            return 0;
        }
    }

    private class ComparatorDisObject implements Comparator<ARIconView> {
        @Override
        public int compare(ARIconView o1, ARIconView o2) {
            return 0;
        }
    }
}
