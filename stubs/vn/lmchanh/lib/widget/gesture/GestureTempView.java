/*
 * Stand-in for the gesture library vn.lmchanh.lib.widget.gesture (no registry serves it):
 * the floating view that follows a drag. PieMenuView only receives it as a parameter.
 */
package vn.lmchanh.lib.widget.gesture;

public interface GestureTempView {
}
