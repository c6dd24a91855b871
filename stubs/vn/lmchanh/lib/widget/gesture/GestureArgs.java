/*
 * Stand-in for the gesture library vn.lmchanh.lib.widget.gesture (no registry serves it):
 * the data a drag carries. PieMenuView only receives it as a parameter.
 */
package vn.lmchanh.lib.widget.gesture;

public interface GestureArgs {
}
