/*
 * Draws a half-circle pie menu whose wedges and icons come from a list of PieMenuActions, and
 * turns a drag gesture over it into a selection. While a drag passes over the view, onOver
 * hit-tests the point and stores the chosen index in mIndex, redrawing only when that index
 * changes. onDraw renders every wedge and highlights that index. onExit closes the owning
 * PieMenuWindow and reports the selected action's id to the listener. setParentViewOnTop fixes
 * whether the pie's centre lies on the bottom edge or the top edge of the view, and clears the
 * selection.
 */
package com.mivavan.common.piemenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import java.util.ArrayList;

import vn.lmchanh.lib.widget.gesture.GestureArgs;
import vn.lmchanh.lib.widget.gesture.GestureSource;
import vn.lmchanh.lib.widget.gesture.GestureTempView;
import vn.lmchanh.lib.widget.gesture.widget.GestureImageView;

/**
 * Only up and down
 */
public class PieMenuView extends GestureImageView {
    /**
     * True when the pie's centre is on the bottom edge, so the wedges open upward. False puts the
     * centre on the top edge, so they open downward.
     */
    private boolean mOnTop;
    PieMenuWindow window;
    OnPieMenuListener mOnPieMenuListener;
    ArrayList<PieMenuAction> mActions = new ArrayList<PieMenuAction>();
    Context context;

    /**
     * Angular span of the pie in degrees, a half circle. perItem is this span divided by the
     * action count, for example 60 for three actions.
     */
    double start = -180, end = 0;
    private double perItem;
    /**
     * Inset in pixels, converted from 25dp in setupView. It shrinks the hit area in onOver and
     * pulls the icons in from the rim in drawBitmaps.
     */
    private float margin;
    private float radius;
    private int centerx, centery;
    private Paint normalArcPaint = null; 

    private Paint selectedArcPaint = null;
    private RectF selectedArcRec = null;
    public PieMenuView(Context context) {
        super(context);
        setupView(context);
    }

    public PieMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    private void setupView(Context context) {
        this.context = context;
        margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    void setPieMenuWindow(PieMenuWindow window){
        this.window = window;
    }

    public void setOnPieMenuListener(OnPieMenuListener onPieMenuListener) {
        mOnPieMenuListener = onPieMenuListener;
    }

    public void addAction(PieMenuAction action){
        mActions.add(action);
    }

    public void addActions(ArrayList<PieMenuAction> actions){
        mActions.addAll(actions);
    }

    /**
     * Returns the live list, so changes made through it affect what is drawn and which id onExit
     * reports.
     */
    public ArrayList<PieMenuAction> getActions(){
        return mActions;
    }

    /**
     * Removes by position, so every later action moves down one index.
     */
    public void removeAction(int index){
        mActions.remove(index);
    }

    /**
     * Index found by the previous onOver call. It is used only to skip redraws when the hovered
     * wedge has not changed.
     */
    int mLastIndex = INVALID_INDEX;
    @Override
    public void onOver(GestureSource source, int x, int y, int xOffset, int yOffset, GestureTempView dragView, GestureArgs args) {
        super.onOver(source, x, y, xOffset, yOffset, dragView, args);
        final int itemCount = mActions.size();
        // The geometry is recomputed on every move from the measured size. Here radius is the full
        // half-width, unlike drawBitmaps, which subtracts margin.
        centerx = getMeasuredWidth() / 2;
        centery = mOnTop ? getMeasuredHeight() : 0;
        radius = getMeasuredWidth() / 2;
        boolean inRect = false;
        if (mOnTop) {
            // Accepts points inside the rectangle that bounds the upper half-disc, inset by margin
            // on every side. For example, width 300, height 150 and margin 25 give x from 25 to
            // 275 and y from 25 to 125.
            if (x >= centerx - radius + margin && x <= centerx + radius - margin && y >= centery - radius + margin && y <= centery - margin) {
                inRect = true;
            }
        } else {
            // Mirror of the test above for a pie whose centre is on the top edge.
            if (x >= centerx - radius + margin && x <= centerx + radius - margin && y >= centery + margin && y <= centery + radius - margin) {
                inRect = true;
            }
        }
        int index = INVALID_INDEX;
        if (inRect) {
            // Splits the view into itemCount equal vertical strips using x alone. For width 300
            // and three actions, x 150 gives 150*3/300 = 1, the middle wedge.
            index = x * itemCount / getMeasuredWidth();
        }
        // Only a change of index updates mIndex and requests a redraw. Leaving the area stores
        // INVALID_INDEX, which removes the highlight.
        if (mLastIndex != index) {
            mIndex = index;
            invalidate();
        }
        mLastIndex = index;
    }

    private static final int INVALID_INDEX = -1;
    /**
     * Index of the highlighted wedge, read by onDraw and onExit. It is INVALID_INDEX when no wedge
     * is highlighted.
     */
    private int mIndex = INVALID_INDEX;
    @Override
    public void onExit(GestureSource source, int x, int y, int xOffset, int yOffset, GestureTempView dragView, GestureArgs args) {
        super.onExit(source, x, y, xOffset, yOffset, dragView, args);
        final int itemCount = mActions.size();
        // window must have been set through setPieMenuWindow. The popup closes whether or not a
        // wedge was chosen.
        window.dismiss();
        // The bounds check also rejects INVALID_INDEX and any index left beyond the list after
        // actions were removed.
        if (mOnPieMenuListener != null && mIndex < itemCount && mIndex >= 0) {
            mOnPieMenuListener.onPieSelected(mActions.get(mIndex).getId());
        }
    }

    Bitmap getDrawableBitmap(int drawableId) {
        // Looks the resource up on every call. A drawable that is not a BitmapDrawable throws
        // ClassCastException here.
        return ((BitmapDrawable) (context.getResources().getDrawable(drawableId))).getBitmap();
    }

    private void drawBitmaps(Canvas canvas, int index) {
        final int itemCount = mActions.size();
        // With no actions the division gives infinity, but the loop below then runs zero times.
        perItem = (end - start) / itemCount;
        centerx = getMeasuredWidth() / 2;
        centery = mOnTop ? getMeasuredHeight() : 0;
        radius = (getMeasuredWidth() / 2) - margin;
        // On a bottom-centred pie, sin of these negative angles is negative, so the icons go
        // upward. The sign flip sends them downward when the centre is on the top edge.
        int signal = (mOnTop ? 1 : -1);
        if (selectedArcRec == null) {
            // The oval is twice the view height, centred on the pie centre, so its upper or lower
            // half fills the view; it is built again after setParentViewOnTop.
            selectedArcRec = new RectF(0, centery - getMeasuredHeight(), getMeasuredWidth(), centery + getMeasuredHeight());
        }
        // Paints are created once and reused. The highlight's alpha of 0x88 is stronger than the
        // 0x55 used for normal wedges.
        if (selectedArcPaint == null) {
            selectedArcPaint = new Paint();
            selectedArcPaint.setAntiAlias(true);
            selectedArcPaint.setColor(0x88FFFFFF);
        }
        if (normalArcPaint == null) {
            normalArcPaint = new Paint();
            normalArcPaint.setAntiAlias(true);
            normalArcPaint.setColor(0x55FFFFFF);
        }
        for (int i = 0; i < itemCount; i++) {
            Bitmap icon = getDrawableBitmap(mActions.get(i).getDrawableNormal());
            // Middle angle of wedge i, in radians. For three actions, i = 0 gives -150 degrees, i
            // = 1 gives -90 and i = 2 gives -30.
            double alpha = Math.PI * (start + i * perItem + perItem / 2) / 180;
            // Subtracting half the bitmap size centres the icon on its point. With width 300 and
            // margin 25 the radius is 125, so i = 1 on top gives x = 150 - iconWidth/2 and y =
            // height - 125 - iconHeight/2.
            int x = centerx + (int) (radius * Math.cos(alpha)) - icon.getWidth() / 2;
            int y = centery + signal * ((int) (radius * Math.sin(alpha))) - icon.getHeight() / 2;
            // Wedges go clockwise from 180° on top and are mirrored below, like the icons.
            int from = signal * ((int) perItem * i + 180) - (mOnTop ? 0 : (int) perItem);
            // With perItem 60, wedge 0 starts at 180 on top. Below it starts at -(0+180)-60 =
            // -240, which is the same as 120. Each normal wedge starts one degree early and is one
            // degree wider, so it overlaps its neighbour.
            canvas.drawArc(selectedArcRec, from - 1, (int) (perItem) + 1, true, normalArcPaint);
            // The highlight is drawn after the normal wedge and before the icon, so the icon stays
            // above it.
            if (index == i) {
                canvas.drawArc(selectedArcRec, from, (int) (perItem), true, selectedArcPaint);
            }
            canvas.drawBitmap(icon, x, y, null);

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Repaints using the mIndex most recently stored by onOver.
        drawBitmaps(canvas, mIndex);
    }

    public void setParentViewOnTop(boolean onTop) {
        mOnTop = onTop;
        // Old selection and wedge oval are cleared because the orientation may have flipped.
        mIndex = INVALID_INDEX;
        mLastIndex = INVALID_INDEX;
        selectedArcRec = null;
        // The redraw rebuilds the wedge oval around the new centre.
        invalidate();
    }
}
