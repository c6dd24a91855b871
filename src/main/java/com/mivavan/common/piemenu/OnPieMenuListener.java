/*
 * Callback through which the pie menu reports the id of the chosen action.
 */
package com.mivavan.common.piemenu;

public interface OnPieMenuListener {
    public void onPieSelected(int id);
}
