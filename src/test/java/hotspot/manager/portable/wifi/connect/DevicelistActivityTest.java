/*
 * Robolectric tests of DevicelistActivity's ads and menu, and of the consent and privacy screens
 * it leads to. The consent screen's stored choice decides whether both the banner and the
 * interstitial ask for non-personalised ads. Back shows the interstitial and closes the list. The
 * menu rates the app only when a network is available, and it opens the privacy policy.
 */
package hotspot.manager.portable.wifi.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DevicelistActivityTest {

    private static DevicelistActivity open() {
        // An empty ip list gives no rows, which leaves only the ads and the menu to check.
        return Robolectric.buildActivity(DevicelistActivity.class,
                new Intent().putStringArrayListExtra("ip", new ArrayList<String>())).setup().get();
    }

    private static String npa(AdRequest request) {
        // Returns null when the request carries no AdMob extras at all, which is how a
        // personalised request appears.
        return request.getNetworkExtrasBundle(AdMobAdapter.class) == null
                ? null : request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa");
    }

    private static String chooseAndShowAds(int button) {
        ChangeConsent_Activity consent = Robolectric.buildActivity(ChangeConsent_Activity.class).setup().get();
        consent.findViewById(button).performClick();
        assertTrue(consent.isFinishing());
        DevicelistActivity devices = open();
        // The banner is added as the first child of the adView container.
        AdView banner = (AdView) ((RelativeLayout) devices.findViewById(R.id.adView)).getChildAt(0);
        // The banner and the interstitial must both be built from the same consent choice.
        assertEquals(npa(banner.getLastRequest()), npa(devices.mInterstitialAd.getLastRequest()));
        return npa(banner.getLastRequest());
    }

    @Test
    public void consentChoosesPersonalisedOrNonPersonalisedAds() {
        // Non-personalised sets npa to "1"; personalised sends no extras.
        assertEquals("1", chooseAndShowAds(R.id.btn_nonpersonalized));
        assertNull(chooseAndShowAds(R.id.btn_personalized));
    }

    @Test
    public void backShowsTheLoadedInterstitialAndClosesWithIt() {
        DevicelistActivity devices = open();
        AdRequest first = devices.mInterstitialAd.getLastRequest();
        devices.onBackPressed();
        // A fresh interstitial request after back shows that the loaded ad was used and replaced,
        // and the list finishes.
        assertNotSame(first, devices.mInterstitialAd.getLastRequest());
        assertTrue(devices.isFinishing());
    }

    @Test
    public void menuRatesOnlineOnlyAndOpensThePrivacyPolicy() {
        DevicelistActivity devices = open();
        ConnectivityManager cm = (ConnectivityManager) devices.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, rate only shows a centred toast and starts nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(devices).clickMenuItem(R.id.rate);
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        assertNull(shadowOf(devices).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(devices).clickMenuItem(R.id.rate);
        // With a connected mobile network, rate opens the store page for the app's package.
        assertEquals("http://play.google.com/store/apps/details?id=hotspot.manager.portable.wifi.connect",
                shadowOf(devices).getNextStartedActivity().getDataString());

        shadowOf(devices).clickMenuItem(R.id.privacy);
        Intent privacy = shadowOf(devices).getNextStartedActivity();
        assertEquals(PrivacyPolicy.class.getName(), privacy.getComponent().getClassName());
        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class, privacy).setup().get();
        // The privacy layout's root is a ScrollView whose first child holds the policy text.
        ScrollView page = (ScrollView) ((ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(policy.getString(R.string.privacy_policy), ((TextView) page.getChildAt(0)).getText().toString());
    }
}
