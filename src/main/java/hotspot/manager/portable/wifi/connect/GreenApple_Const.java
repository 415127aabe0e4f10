/*
 * Holds compile-time constants only; as static final primitives and strings, they are inlined into
 * the classes that read them, so changing one means rebuilding those classes.
 */
package hotspot.manager.portable.wifi.connect;

/**
 * The ad settings: whether the device list shows ads, and its ad unit ids (the ad service's test units).
 */
public class GreenApple_Const {
    public static final boolean isActive_adMob = true;
    public static final String INTRESTITIAL_AD_PUB_ID = "ca-app-pub-3940256099942544/1033173712";
    public static final String BANNER_AD_PUB_ID = "ca-app-pub-3940256099942544/6300978111";
}
