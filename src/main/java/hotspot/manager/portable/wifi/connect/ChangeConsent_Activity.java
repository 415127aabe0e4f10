/*
 * Consent screen with two buttons; each writes one int to the pref_ads preferences and closes the
 * screen. The device list test opens that list right after this screen finishes and expects ad
 * requests that match the stored choice.
 */
package hotspot.manager.portable.wifi.connect;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Lets the user choose personalised (ads_const 0) or non-personalised (ads_const 1) ads, stored in
 * the preferences "pref_ads" that DevicelistActivity reads.
 */
public class ChangeConsent_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_consent);

        findViewById(R.id.btn_personalized).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConsent(0);
            }
        });
        findViewById(R.id.btn_nonpersonalized).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConsent(1);
            }
        });
    }

    private void saveConsent(int ads_const) {
        // commit writes synchronously, so the choice is stored before finish() runs and the next
        // screen reads it; each tap overwrites any earlier choice.
        getSharedPreferences("pref_ads", MODE_PRIVATE).edit().putInt("ads_const", ads_const).commit();
        finish();
    }
}
