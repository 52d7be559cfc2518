/*
 * Invisible hit-test view: the constructor builds five polygons in AutoSize design units converted
 * to pixels, then turns each into a Region clipped to the 375 by 540 design area. On a touch-down
 * it checks the point against the regions in a fixed order and reports the layout id of the first
 * one that contains it to the listener. Drawing is left to the base View, so the shapes are never
 * shown. The listener must be set before the first touch.
 */
package com.syraro.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syraro.android.R;

import me.jessyan.autosize.utils.AutoSizeUtils;

import lib.log.util.Logger;

public class ClickPathLayout extends View {

    Context context;
    /**
     * Pixel sizes of design units: a 375 by 540 area, a 100 wide tip, the shop's left edge at 225
     * and bottom at 200, a start y of 150 and a 25 margin.
     */
    int canvasWidth, canvasHeight,tipWidth,shopX,startY,shopBottom,margin;

    Path shopPath;
    Region shopRegion;
    Path startPath;
    Region startRegion;
    Path blueToolPath;
    Region blueToolRegion;
    Path myPath;
    Region myRegion;
    Path invitationPath;
    Region invitationRegion;

    PathClickListener pathClickListener;
    /**
     * Time of the last accepted touch-down; ignored taps don't update it.
     */
    long lastClickTime;

    public ClickPathLayout(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Rebuilds blueToolPath and assigns it to the field each time it is called. It reads startY,
     * shopBottom and canvasWidth, so those must already be set.
     */
    public Path getBlePath(){
        blueToolPath = new Path();
        blueToolPath.moveTo(AutoSizeUtils.mm2px(context, 35),startY);
        blueToolPath.lineTo(AutoSizeUtils.mm2px(context, 177), AutoSizeUtils.mm2px(context, 45));
        blueToolPath.lineTo(AutoSizeUtils.mm2px(context, 325), shopBottom);
        blueToolPath.lineTo(AutoSizeUtils.mm2px(context, 305), AutoSizeUtils.mm2px(context, 189));
        blueToolPath.lineTo(AutoSizeUtils.mm2px(context, 275), AutoSizeUtils.mm2px(context, 189));
        blueToolPath.lineTo(AutoSizeUtils.mm2px(context, 245), AutoSizeUtils.mm2px(context, 215));
        blueToolPath.lineTo(AutoSizeUtils.mm2px(context, 242), AutoSizeUtils.mm2px(context, 250));
        // Closes at the horizontal centre of the area, canvasWidth / 2 in integer pixels.
        blueToolPath.lineTo(canvasWidth / 2,AutoSizeUtils.mm2px(context, 275));
        blueToolPath.close();
        return blueToolPath;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // ignore taps less than 300 ms apart
                if(System.currentTimeMillis() - lastClickTime < 300) return true;
                // Only accepted taps reset the timer: taps at 0, 200 and 400 ms give one ignored
                // at 200 and one accepted at 400, because 400 − 0 ≥ 300.
                lastClickTime = System.currentTimeMillis();
                int x = (int) event.getX();
                int y = (int) event.getY();
                // The checks run in order, so where regions overlap or share an edge the earlier
                // one wins. The my and blue tool shapes border each other near design x 245 to
                // 305.
                if (shopRegion.contains(x, y)) {
                    pathClickListener.onPathClick(R.id.laShop);
                } else if (startRegion.contains(x, y)) {
                    pathClickListener.onPathClick(R.id.laStart);
                } else if (blueToolRegion.contains(x, y)) {
                    pathClickListener.onPathClick(R.id.laBlueTool);
                } else if (myRegion.contains(x, y)) {
                    pathClickListener.onPathClick(R.id.laMy);
                } else if (invitationRegion.contains(x, y)) {
                    pathClickListener.onPathClick(R.id.laInvitation);
                } else {
                    Logger.log("点击位置 x: "+x+" y:"+y);
                }
            // The down case has no break and falls into this one, which only breaks.
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        // Returning true for every action keeps the rest of each gesture coming to this view.
        return true;
    }

    public void setPathClickListener(PathClickListener pathClickListener) {
        this.pathClickListener = pathClickListener;
    }

    public ClickPathLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickPathLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Regions are built once here, in coordinates from the view's top-left. A view laid out at a
     * different size keeps the same hit areas.
     */
    public ClickPathLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        canvasWidth = AutoSizeUtils.mm2px(context,375);
        canvasHeight = AutoSizeUtils.mm2px(context,540);
        tipWidth = AutoSizeUtils.mm2px(context,100);
        shopX = AutoSizeUtils.mm2px(context,225);
        startY = AutoSizeUtils.mm2px(context,150);
        shopBottom = AutoSizeUtils.mm2px(context,200);
        margin = AutoSizeUtils.mm2px(context,25);

        shopPath = new Path();
        shopPath.moveTo(shopX,0);
        shopPath.lineTo(canvasWidth, 0);
        shopPath.lineTo(canvasWidth, shopBottom);
        shopPath.lineTo(shopX + tipWidth, shopBottom);
        // The shop's left edge slants from the top corner at shopX down to design y 95, then runs
        // to the tip at shopX + tipWidth on the bottom line.
        shopPath.lineTo(shopX,AutoSizeUtils.mm2px(context, 95));
        shopPath.close();
        // Clipping to the whole area region keeps only the part of the path inside 0..canvasWidth
        // by 0..canvasHeight.
        shopRegion = new Region(0, 0, canvasWidth, canvasHeight);
        shopRegion.setPath(shopPath, shopRegion);

        // Called only after startY, shopBottom and canvasWidth are set above.
        blueToolPath = getBlePath();
        blueToolRegion = new Region(0, 0, canvasWidth, canvasHeight);
        blueToolRegion.setPath(blueToolPath, blueToolRegion);

        startPath = new Path();
        startPath.moveTo(margin,AutoSizeUtils.mm2px(context, 405));
        startPath.lineTo(canvasWidth / 2,AutoSizeUtils.mm2px(context, 295));
        startPath.lineTo(canvasWidth - margin, AutoSizeUtils.mm2px(context, 405));
        // Diamond with its left point at (25, 405), top at (centre, 295), right at (350, 405) and
        // bottom at the area's lower edge, in design units.
        startPath.lineTo(canvasWidth / 2,canvasHeight);
        startPath.close();
        startRegion = new Region(0, 0, canvasWidth, canvasHeight);
        startRegion.setPath(startPath, startRegion);

        invitationPath = new Path();
        invitationPath.moveTo(0,AutoSizeUtils.mm2px(context, 255));
        invitationPath.lineTo(tipWidth,AutoSizeUtils.mm2px(context, 205));
        invitationPath.lineTo(canvasWidth / 2,AutoSizeUtils.mm2px(context, 290));
        // Quadrilateral touching the left edge between design y 255 and 405, with its right point
        // at the centre x, y 290.
        invitationPath.lineTo(0,AutoSizeUtils.mm2px(context, 405));
        invitationPath.close();
        invitationRegion = new Region(0, 0, canvasWidth, canvasHeight);
        invitationRegion.setPath(invitationPath, invitationRegion);

        myPath = new Path();
        myPath.moveTo(canvasWidth / 2,AutoSizeUtils.mm2px(context, 290));
        myPath.lineTo(AutoSizeUtils.mm2px(context, 245), AutoSizeUtils.mm2px(context, 250));
        myPath.lineTo(AutoSizeUtils.mm2px(context, 245), AutoSizeUtils.mm2px(context, 215));
        myPath.lineTo(AutoSizeUtils.mm2px(context, 275), AutoSizeUtils.mm2px(context, 190));
        myPath.lineTo(AutoSizeUtils.mm2px(context, 305), AutoSizeUtils.mm2px(context, 190));
        // Its right corner sits on the area's right edge at design x 375, y 290.
        myPath.lineTo(AutoSizeUtils.mm2px(context, 375), AutoSizeUtils.mm2px(context, 290));
        myPath.lineTo(AutoSizeUtils.mm2px(context, 265), AutoSizeUtils.mm2px(context, 354));
        myPath.close();
        myRegion = new Region(0, 0, canvasWidth, canvasHeight);
        myRegion.setPath(myPath, myRegion);
    }

    public interface PathClickListener {
        void onPathClick(int rId);
    }
}
