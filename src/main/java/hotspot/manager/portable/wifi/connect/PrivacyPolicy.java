/*
 * Activity that only inflates activity_privacy_policy; its test finds a ScrollView whose first
 * text view shows the privacy_policy string.
 */
package hotspot.manager.portable.wifi.connect;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the app's privacy policy as plain text.
 */
public class PrivacyPolicy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}
