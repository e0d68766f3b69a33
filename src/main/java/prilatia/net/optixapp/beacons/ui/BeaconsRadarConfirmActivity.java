/*
 * Shows a confirmation screen on which a light view flashes repeatedly until the screen is left.
 * The Next button passes the device from the launching intent on to WorkspaceSelectorActivity, and
 * the no-light link and the toolbar up arrow leave the screen. The device travels only through the
 * extra that getStartingIntent writes and onCreate reads, so both must use the same
 * "configurable_device" key.
 */
package prilatia.net.optixapp.beacons.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.venue.feedback.WorkspaceSelectorActivity;

public class BeaconsRadarConfirmActivity extends GenericActivity {

    /**
     * Kept as fields so that each fade's end listener can start the other one; animationRecursive
     * replaces both on every call.
     */
    Animation fadeIn, fadeOut; View lightView;
    /**
     * Delay before each fade-in, applied as fadeIn's start offset.
     */
    private static int FLASH_INTERVAL = 1500;

    /**
     * Builds the only intent this screen expects, with the device stored as a parcelable under the
     * key that onCreate reads back.
     */
    public static Intent getStartingIntent(Context context, ConfigurableDevice configurableDevice) {
        Intent starter = new Intent(context, BeaconsRadarConfirmActivity.class);
        starter.putExtra("configurable_device", configurableDevice);
        return starter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beacon_radar_confirm);

        // This is null if the activity was started without the extra; it is passed on unchanged
        // when Next is pressed.
        ConfigurableDevice configurableDevice = getIntent().getParcelableExtra("configurable_device");

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            assert getSupportActionBar() != null;
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setTitle(R.string.BeaconRadarConfirm_title);
        }

        // The flash loop starts here and keeps running through the end listeners, because neither
        // onResume nor onPause touches it.
        animateLight();

        //next button
        Button button = findViewById(R.id.next_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the same device on together with the default workspace, so the next screen
                // starts with that workspace selected.
                WorkspaceSelectorActivity
                        .start(BeaconsRadarConfirmActivity.this, WorkspaceSelectorActivity.DEFAULT_SELECTED_WORKSPACE, configurableDevice, true);
            }
        });

        TextView light = findViewById(R.id.no_light);
        light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes only this screen, returning to whatever activity launched it.
                finish();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow behaves exactly like the system back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void animateLight(){
        lightView     = findViewById(R.id.light);
        animationRecursive();
    }

    /**
     * Two 100 ms fades are chained through their end listeners. fadeIn waits FLASH_INTERVAL and
     * fades in, then fadeOut fades out and restarts fadeIn. One flash cycle is 1500 + 100 + 100 =
     * 1700 ms.
     */
    private void animationRecursive(){

        fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(100);
        fadeIn.setStartOffset(FLASH_INTERVAL);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each fade-in's end starts the fade-out; together with the listener below this
                // forms an endless loop.
                lightView.startAnimation(fadeOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(100);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lightView.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        lightView.startAnimation(fadeIn);
    }

    /**
     * Both lifecycle overrides only delegate to the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
