/*
 * Two callbacks without arguments, onRevealShow and onRevealHide, for whatever implements this
 * interface.
 */
package hotspot.manager.portable.wifi.connect;

public interface OnRevealAnimationListener {

    void onRevealShow();

    void onRevealHide();
}
