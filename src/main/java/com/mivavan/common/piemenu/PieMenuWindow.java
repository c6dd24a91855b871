/*
 * Hosts a PieMenuView in a PopupWindow and positions it against an anchor view. The constructor
 * inflates the layout, finds the pie view and links it back to this window so that a finished drag
 * can dismiss it. addAction, addActions and setOnPieMenuListener forward to that view and return
 * this for chaining. create loads the bounce animation and turns on animateTrack. Each show calls
 * preShow, measures the content, picks a position above the anchor (or below it, in the
 * single-anchor form when there is no room), tells the pie view which way it opens, sets the
 * animation style and displays the window.
 */
package com.mivavan.common.piemenu;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.PopupWindow;

import com.mivavan.common.R;

import java.util.ArrayList;

public class PieMenuWindow {
    public static final int ANIM_GROW_FROM_LEFT = 1;
    public static final int ANIM_GROW_FROM_RIGHT = 2;
    public static final int ANIM_GROW_FROM_CENTER = 3;
    public static final int ANIM_AUTO = 4;

    /** Context used to inflate. */
    Context mContext;

    /** Window manager interface. */
    protected WindowManager mWindowManager;

    /** Root popup window. */
    protected PopupWindow mWindow;

    /** Current layout inflater. */
    private LayoutInflater inflater;

    /** Root view. */
    protected View mRootView;

    /** Background Graphics Drawable. */
    protected Drawable mBackground = null;

    /**
     * Null if the inflated layout has no view with id menu_pie. In that case the forwarding
     * methods do nothing.
     */
    private PieMenuView mPieMenuView;
    
    /**
     * Constructor.
     */
    public PieMenuWindow(Context context) {
        mContext = context;
        mWindow = new PopupWindow(context);
        // Starts with a transparent background. show(View) later swaps in an up or down drawable.
        mWindow.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));

        // Outside touches arrive as ACTION_OUTSIDE once preShow makes the popup outside-touchable.
        // Such a touch dismisses the window and is consumed, and every other event is passed on.
        mWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mWindow.dismiss();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return false;
                }
                return false;
            }
        });

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the popup window becomes its container.
        mRootView = (ViewGroup) inflater.inflate(R.layout.pie_menu_action,null); 
        mPieMenuView = (PieMenuView)mRootView.findViewById(R.id.menu_pie);
        if(mPieMenuView!=null){
            // This back reference lets the pie view close the window in onExit.
            mPieMenuView.setPieMenuWindow(this);
        }
    }

    public PieMenuWindow setOnPieMenuListener(OnPieMenuListener onPieMenuListener){
        if(mPieMenuView!=null){
            mPieMenuView.setOnPieMenuListener(onPieMenuListener);
        }
        return this;
    }

    public PieMenuView getPieMenuView(){
        return mPieMenuView;
    }

    /**
     * Add action items
     */
    public PieMenuWindow addActions(ArrayList<PieMenuAction> actions){
        if(mPieMenuView!=null){
            mPieMenuView.addActions(actions);
        }
        return this;
    }

    public PieMenuWindow addAction(PieMenuAction item){
        if(mPieMenuView!=null){
            mPieMenuView.addAction(item);
        }
        return this;
    }

    private Animation mTrackAnim;
    private boolean animateTrack;
    public PieMenuWindow create(){
        // The animation is loaded only here, so show can play it only after create has run.
        mTrackAnim = AnimationUtils.loadAnimation(mContext, R.anim.rail);
        mTrackAnim.setInterpolator(new Interpolator() {
            public float getInterpolation(float t) {
                // Pushes past the target area, then snaps back into place.
                // Equation for graphing: 1.2-((x*1.55)-1.1)^2
                final float inner = (t * 1.55f) - 1.1f;
                return 1.2f - inner * inner;
            }
        });
        mWindow.setContentView(mRootView);

        // create turns the animation on. Calling animateTrack(false) afterwards shows the menu
        // without it.
        animateTrack = true;
        return this;
    }
    
    public void setOnDismissListener(PopupWindow.OnDismissListener listener){
        mWindow.setOnDismissListener(listener);
    }
    
    public void dismiss(){
        mWindow.dismiss();
    }
    
    /**
     * Sets whether the track animation runs when the menu is shown.
     * @param animateTrack
     */
    public void animateTrack(boolean animateTrack) {
        this.animateTrack = animateTrack;
    }

    /**
     * On pre show window
     */
    protected void preShow() {
        if (mRootView == null)
            throw new IllegalStateException("setContentView was not called with a view to display.");

        // Wrap-content sizing lets the measured pie layout decide the popup's size.
        mWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        mWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mWindow.setTouchable(true);
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);

        mWindow.setContentView(mRootView);
    }

    /**
     * Places the menu with its horizontal centre at centerX and its bottom edge at anchorTop,
     * always opening upward. The background stays as last set. For example, rootWidth 300,
     * rootHeight 150, centerX 500 and anchorTop 400 give xPos 350 and yPos 250.
     */
    public void show(View anchor, int centerX, int anchorTop) {
        preShow();
        // The content is measured before showing because its size is needed to compute the
        // position.
        mRootView.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        int rootWidth = mRootView.getMeasuredWidth();
        int rootHeight = mRootView.getMeasuredHeight();
        int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
        int xPos = (centerX - (rootWidth / 2));
        int yPos = anchorTop - rootHeight;
        boolean onTop = true;
        mPieMenuView.setParentViewOnTop(true);

        setAnimationStyle(screenWidth, centerX, onTop);

        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);

        if (animateTrack){
            // Animates the pie view inside the window, not the window itself.
            mPieMenuView.startAnimation(mTrackAnim);
        }
    }

    public void show(View anchor) {
        preShow();

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Anchor bounds in screen pixels, the frame in which xPos and yPos are computed.
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        mRootView.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        int rootWidth = mRootView.getMeasuredWidth();
        int rootHeight = mRootView.getMeasuredHeight();

        int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
        // Centres the menu over the anchor. For example, left 100, right 200 and rootWidth 300
        // give xPos 0.
        int xPos = (anchorRect.right + anchorRect.left - rootWidth)/2;
        int yPos = anchorRect.top - rootHeight;
        boolean onTop = true;
        // If the menu does not fit above the anchor, it flips below. For example, anchor top 100
        // and rootHeight 150 give yPos equal to the anchor's bottom and onTop false.
        if (rootHeight >= anchorRect.top) {
            yPos = anchorRect.bottom;
            onTop = false;
        }
        // The pie view is told the side before the window is shown, so its centre and wedge
        // directions match the placement.
        mPieMenuView.setParentViewOnTop(onTop);
        
        // The background drawable is chosen to match the side the menu opens on.
        int background = onTop ? R.drawable.pie_menu_background_up : R.drawable.pie_menu_background_down;
        mWindow.setBackgroundDrawable(mContext.getResources().getDrawable(background));

        setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);

        if (animateTrack){
            mPieMenuView.startAnimation(mTrackAnim);
        }
    }

    private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
        // Picks the pop-up or pop-down animation style from onTop alone.
        mWindow.setAnimationStyle(onTop ? R.style.ActionBar_PopUpMenu_Center : R.style.ActionBar_PopDownMenu_Center);
    }
}
