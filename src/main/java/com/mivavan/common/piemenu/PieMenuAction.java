/*
 * Holds one pie menu entry: the id handed to OnPieMenuListener.onPieSelected when the entry is
 * chosen, plus two drawable resource ids for its icon.
 */
package com.mivavan.common.piemenu;

public class PieMenuAction {
    private int id;
    /**
     * These are drawable resource ids. PieMenuView casts the drawableNormal resource to a
     * BitmapDrawable, so that resource must be a bitmap.
     */
    private int drawableNormal,drawableHover;

    public PieMenuAction(int id, int drawableNormal, int drawableHover) {
        this.id = id;
        this.drawableNormal = drawableNormal;
        this.drawableHover = drawableHover;
    }

    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final int getDrawableNormal() {
        return drawableNormal;
    }

    public final void setDrawableNormal(int drawableNormal) {
        this.drawableNormal = drawableNormal;
    }

    public final int getDrawableHover() {
        return drawableHover;
    }

    public final void setDrawableHover(int drawableHover) {
        this.drawableHover = drawableHover;
    }
}
