/*
 * Shows the clients connected to the hotspot in a single-column RecyclerView, using four string
 * lists that the caller passes as intent extras. When GreenApple_Const.isActive_adMob is set, it
 * also loads a banner and an interstitial; the "ads_const" value in "pref_ads" picks between
 * normal and non-personalized ad requests. Back and the toolbar's up button show the interstitial
 * if it has loaded, and the ad's close listener then finishes the activity; otherwise they finish
 * at once. The options menu offers share, rate, privacy, contact and consent actions.
 */
package hotspot.manager.portable.wifi.connect;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class DevicelistActivity extends AppCompatActivity {

    /**
     * Toolbar set as the support action bar with up navigation on and title hidden.
     */
    Toolbar toolbar;
    Adapter_devicelist adapter_devicelist;
    Context context;
    /**
     * Empty placeholders that onCreate replaces with the intent extras.
     */
    ArrayList<String> ip = new ArrayList<>();
    ArrayList<String> mac = new ArrayList<>();
    ArrayList<String> name = new ArrayList<>();
    ArrayList<String> reach = new ArrayList<>();

    RecyclerView rec_connectuser;
    RelativeLayout layout;
    SharedPreferences spref;
    /**
     * ads_const selects personalized (0) or non-personalized requests; ad_code is not read in this
     * class.
     */
    int ads_const, ad_code;
    InterstitialAd mInterstitialAd;

    /**
     * When ads_const is 0 it sends a plain request; otherwise it adds the "npa" extras bundle. It
     * is called once at setup and again after each close, so a later show can find an ad loaded.
     */
    private void requestNewInterstitial() {

        if (ads_const == 0) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                    .build();
            mInterstitialAd.loadAd(adRequest);
        } else {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                    .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                    .build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    //To Get the bundle for Nonpersonalized Ads
    public Bundle getNonPersonalizedAdsBundle() {
        // A bundle with "npa" set to "1", attached through AdMobAdapter network extras to request
        // non-personalized ads.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        context = this;
        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        spref = getSharedPreferences("pref_ads", MODE_PRIVATE);
        // A missing key reads as 0, so the personalized path is the default.
        ads_const = spref.getInt("ads_const", 0);
        layout = findViewById(R.id.adView);
        // Created even when ads are off, so the field is non-null after onCreate. With no ad unit
        // set it never loads, isLoaded stays false and the back paths just finish.
        mInterstitialAd = new InterstitialAd(DevicelistActivity.this);
        if (GreenApple_Const.isActive_adMob) {

            mInterstitialAd.setAdUnitId(GreenApple_Const.INTRESTITIAL_AD_PUB_ID);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                    finish();

                }
            });
            requestNewInterstitial();
            //admob banner ad
            if (ads_const == 0) {
                final AdView adView = new AdView(DevicelistActivity.this);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(GreenApple_Const.BANNER_AD_PUB_ID);
                layout.addView(adView);

                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                adView.loadAd(adRequest);
            } else {
                final AdView adView = new AdView(DevicelistActivity.this);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(GreenApple_Const.BANNER_AD_PUB_ID);
                layout.addView(adView);

                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                        .build();
                adView.loadAd(adRequest);
            }
        }

        // The four lists go to the adapter together, so the caller should send them aligned by
        // index. A missing extra comes back as null.
        ip = getIntent().getStringArrayListExtra("ip");
        name = getIntent().getStringArrayListExtra("name");
        mac = getIntent().getStringArrayListExtra("mac");
        reach = getIntent().getStringArrayListExtra("reach");

        rec_connectuser = findViewById(R.id.rec_connectuser);
        rec_connectuser.setHasFixedSize(true);
        // A span count of 1 makes the grid a single vertical column.
        rec_connectuser.setLayoutManager(new GridLayoutManager(this, 1));

        adapter_devicelist = new Adapter_devicelist(this, ip, name, mac, reach);
        rec_connectuser.setAdapter(adapter_devicelist);


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (mInterstitialAd == null) {
            finish();
        } else {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                finish();
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Up navigation repeats the back logic so both exits handle the interstitial the same
            // way.
            case android.R.id.home:

                if (mInterstitialAd == null) {
                    finish();
                } else {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        finish();
                    }
                }
                return true;

            case R.id.share:
                // Share and rate need a connected or connecting network; otherwise a long toast is
                // shown in the centre of the screen.
                if (isOnline()) {
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String shareBody = "Hi! I'm using a Hotspot Manager application. Check it out:http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The chooser lets the user pick which app receives the plain-text share
                    // message.
                    startActivity(Intent.createChooser(intent, "Share with Friends"));// Opens a dialog box to choose from list of applications to share the app link.
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                return true;

            case R.id.rate:
                if (isOnline()) {
                    // Opens the store listing built from this app's package name in a new task.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                return true;
            case R.id.privacy:
                Intent intent = new Intent(getApplicationContext(), PrivacyPolicy.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            case R.id.contact:
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@developer.example"});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                // An ActivityNotFoundException is caught, so when no app can send mail the tap
                // simply does nothing.
                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                }
                return true;
            case R.id.change_consent:
                startActivity(new Intent(getApplicationContext(), ChangeConsent_Activity.class));
                return true;

        }

        // Items not handled above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only when an active network exists and is connected or connecting; a null
     * active network gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) {

            if (netInfo.isConnectedOrConnecting()) {
                return true;
            }
        }

        return false;
    }
}
