/*
 * Walks the user through missing BLE requirements using system screens and dialogs. A shared
 * instance receives the missing set from SystemRequirementsChecker, drops Bluetooth if the user
 * already refused it, and launches the inner Activity once per host activity. That Activity takes
 * one requirement at a time from a queue. Each step ends either by returning to onResume, which
 * takes the next item, or by calling fulfilNextRequirement directly. When the queue is empty it
 * finishes and clears the host reference. A refusal to enable Bluetooth is recorded on the shared
 * instance, so later checks skip that request.
 */
package com.estimote.coresdk.common.requirements;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.estimote.coresdk.R;
import com.estimote.coresdk.common.internal.utils.Preconditions;

import java.util.EnumSet;
import java.util.LinkedList;

/**
 * Default callback for showing dialogs when system requirements for BLE are not satisfied. It is used behind the
 * scenes when {@link SystemRequirementsChecker#checkWithDefaultDialogs(android.app.Activity)} is called.
 */
@TargetApi(Build.VERSION_CODES.M)
public class DefaultRequirementsCheckerCallback implements SystemRequirementsChecker.Callback {

    /**
     * Shared between the checker and the inner Activity, which reads and writes its fields through
     * get().
     */
    private static DefaultRequirementsCheckerCallback INSTANCE;

    static DefaultRequirementsCheckerCallback get() {
        if (INSTANCE == null) {
            INSTANCE = new DefaultRequirementsCheckerCallback();
        }
        return INSTANCE;
    }

    /**
     * True once the inner Activity has been launched for the current host activity, so repeated
     * checks from that activity do not stack more screens.
     */
    private boolean alreadyStarted;

    private android.app.Activity activity;

    /**
     * Set when the user refuses Bluetooth or no screen can enable it; nothing in this class clears
     * it, so the Bluetooth request is not repeated.
     */
    private boolean bluetoothDenied;

    public DefaultRequirementsCheckerCallback setActivity(android.app.Activity activity) {
        // Reset alreadyStarted flag if activity changes.
        if (this.activity != activity) {
            alreadyStarted = false;
        }
        // When activity is cleared to null elsewhere, the next setActivity counts as a change,
        // which re-arms the flow.
        this.activity = activity;
        return this;
    }

    @Override
    public void onRequirementsMissing(EnumSet<SystemRequirementsChecker.Requirement> requirementsToBeFulfilled) {
        // SystemRequirementsChecker calls this even when nothing is missing, so the empty branch
        // is how a satisfied check releases the host activity.
        if (!alreadyStarted) {
            if (bluetoothDenied) {
                // The caller's set is modified in place.
                requirementsToBeFulfilled.remove(SystemRequirementsChecker.Requirement.BLUETOOTH_DISABLED);
            }
            if (!requirementsToBeFulfilled.isEmpty()) {
                alreadyStarted = true;
                // Requires setActivity to have been called with a non-null activity before this
                // point.
                activity.startActivity(Activity.createIntent(activity, requirementsToBeFulfilled));
            } else {
                activity = null;
            }
        }
    }

    public static class Activity extends android.app.Activity {

        /**
         * Request codes tell the Bluetooth result apart from the permission result.
         */
        private static final int REQUEST_ENABLE_BT = 1001;
        private static final int REQUEST_LOCATION_PERMISSION = 1002;

        /**
         * Remaining steps, consumed from the front.
         */
        private LinkedList<SystemRequirementsChecker.Requirement> requirementsToFulfil;

        /**
         * Kept so onResume can tell that a dialog is still waiting for the user.
         */
        private AlertDialog locationDialog;

        static Intent createIntent(Context context, EnumSet<SystemRequirementsChecker.Requirement> requirements) {
            Intent intent = new Intent(context, Activity.class);
            // The EnumSet travels as a Serializable extra and is read back the same way in
            // onCreate.
            intent.putExtra("requirements", Preconditions.checkNotNull(requirements));
            return intent;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            @SuppressWarnings("unchecked") EnumSet<SystemRequirementsChecker.Requirement> requirements =
                    (EnumSet<SystemRequirementsChecker.Requirement>) getIntent().getSerializableExtra("requirements");
            // A missing extra yields an empty queue, so the first onResume simply finishes.
            requirementsToFulfil = requirements != null ? new LinkedList<>(requirements) : new LinkedList<SystemRequirementsChecker.Requirement>();
        }

        @Override
        protected void onResume() {
            super.onResume();
            // While a location dialog is showing, its buttons or its cancel drive the next step,
            // so resuming must not advance the queue as well.
            if (locationDialog != null && locationDialog.isShowing()) {
                return;
            }
            // Returning from the Bluetooth prompt, the Settings screen or the permission prompt
            // resumes this Activity, which moves the queue on.
            fulfilNextRequirement();
        }

        private void fulfilNextRequirement() {
            if (requirementsToFulfil.isEmpty()) {
                get().activity = null;
                finish();
            } else {
                SystemRequirementsChecker.Requirement requirement = requirementsToFulfil.removeFirst();
                switch (requirement) {
                    case BLUETOOTH_DISABLED:
                        // A Bluetooth refusal remembered from an earlier run skips straight to the
                        // next step.
                        if (get().bluetoothDenied) {
                            fulfilNextRequirement();
                        } else {
                            try {
                                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivityForResult(intent, REQUEST_ENABLE_BT);
                            } catch (ActivityNotFoundException e) {
                                // No activity can enable Bluetooth; treat it as denied.
                                onActivityResult(REQUEST_ENABLE_BT, RESULT_CANCELED, null);
                                // No screen was started, so no onResume will follow; the queue
                                // advances directly.
                                fulfilNextRequirement();
                            }
                        }
                        break;
                    case LOCATION_DISABLED:
                        locationDialog = buildLocationAccessDialog(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog closes and the user goes to Settings; coming back
                                // resumes this Activity, which advances the queue.
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        }).show();
                        break;
                    case LOCATION_PERMISSION:
                        // When the system advises explaining first, the request is made from the
                        // dialog's button, and cancelling the dialog skips the permission.
                        if (SystemRequirementsHelper.shouldShowCoarseLocationRequestPermissionRationale(this)) {
                            locationDialog = buildPermissionRationaleDialog(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermissions(new String[]{
                                            Manifest.permission.ACCESS_COARSE_LOCATION
                                    }, REQUEST_LOCATION_PERMISSION);
                                }
                            }).show();
                        } else {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},REQUEST_LOCATION_PERMISSION);
                        }
                        break;
                    default:
                        // Reached only for a Requirement constant that has no case above.
                        throw new RuntimeException("Unknown requirement: " + requirement);
                }
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only the Bluetooth request reports here; the permission result arrives in
            // onRequestPermissionsResult.
            if (requestCode != REQUEST_ENABLE_BT) {
                return;
            }

            // Any result other than OK counts as a refusal, including backing out and the
            // no-activity path above.
            if (resultCode != RESULT_OK) {
                get().bluetoothDenied = true;
                Toast.makeText(this, getString(R.string.error_no_bluetooth_enabled), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Not granted.
            if (requestCode == REQUEST_LOCATION_PERMISSION && (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                // One permission is requested, so exactly one result is expected; an empty array
                // also counts as not granted. Only a message is shown here, and the queue advances
                // in onResume.
                Toast.makeText(getApplicationContext(), R.string.error_no_location_permission, Toast.LENGTH_LONG).show();
            }
        }

        private AlertDialog.Builder buildPermissionRationaleDialog(final DialogInterface.OnClickListener clickListener) {
            // Rationale dialog: OK requests the permission, and cancelling skips it.
            return createAlertDialogBuilder()
                    .setTitle(R.string.requesting_location_permission)
                    .setMessage(R.string.requesting_location_access_rationale)
                    .setPositiveButton(android.R.string.ok, clickListener)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            fulfilNextRequirement();
                        }
                    })
                    .setCancelable(true);
        }

        private AlertDialog.Builder buildLocationAccessDialog(DialogInterface.OnClickListener clickListener) {
            // Positive opens location settings; negative and cancel both skip to the next
            // requirement.
            return createAlertDialogBuilder()
                    .setTitle(R.string.requesting_location_access)
                    .setMessage(R.string.requesting_location_access_rationale)
                    .setPositiveButton(R.string.requesting_location_access_ok, clickListener)
                    .setNegativeButton(R.string.requesting_location_access_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fulfilNextRequirement();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            fulfilNextRequirement();
                        }
                    })
                    .setCancelable(true);
        }

        private AlertDialog.Builder createAlertDialogBuilder() {
            // API 22 and later get the device-default light alert theme; older devices get the
            // Holo light dialog.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ?
                    new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert) :
                    new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
        }

    }
}
