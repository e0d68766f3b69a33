/*
 * Shows each loaded workspace as a small label that turns green when one of its beacons appears in
 * the latest ranging result, and offers tools to clear or share the on-disk beacon logs. Labels
 * are rebuilt on every resume and again whenever a PresenceReportEvent arrives on the RxBus. That
 * subscription lives in a CompositeDisposable that onPostResume creates and onPause disposes, so
 * updates flow only while the screen is in the foreground. Other code can push HTML log text into
 * the screen through onLogAdded from any thread.
 */
package prilatia.net.optixapp.beacons.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.estimote.coresdk.common.requirements.SystemRequirementsChecker;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.common.GoogleApiAvailability;
import com.michaelflisar.lumberjack.FileLoggingUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.beacons.events.PresenceReportEvent;
import prilatia.net.optixapp.beacons.events.RangingEvent;
import prilatia.net.optixapp.beacons.model.BeaconInfo;
import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.logging.AppFileLoggingTree;
import prilatia.net.optixapp.utilities.rx.RxBus;

public class BeaconsTestingActivity extends AppCompatActivity {

    /**
     * Filled by the injection call in onCreate, and read by isWithinRange to get the most recent
     * ranging result.
     */
    @Inject
    MeasurementsStorage measurementsStorage;

    /**
     * Replaced with a fresh instance on every onPostResume, because a disposed CompositeDisposable
     * immediately disposes anything later added to it.
     */
    private CompositeDisposable disposable;

    private TextView logsTextView;
    private FlexboxLayout flexboxLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before refreshBeaconLabels runs in onPostResume, which reads
        // measurementsStorage.
        PrilatiaApplication.appComponent(this).inject(this);
        setContentView(R.layout.activity_beacons_testing);
        setupToolbar();

        logsTextView = (TextView) findViewById(R.id.textview);
        flexboxLayout = (FlexboxLayout) findViewById(R.id.flexbox);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the Estimote requirement checks and shows their standard dialogs, then asks Play
        // Services to prompt if it is missing or outdated. Both repeat on every resume.
        SystemRequirementsChecker.checkWithDefaultDialogs(this);
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // A new container per resume keeps the bus subscription added below from being disposed on
        // arrival.
        disposable = new CompositeDisposable();
        refreshBeaconLabels();
        listenOnDataChanges();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Disposing stops the RxBus subscription, so no label refresh reaches the views while the
        // activity is paused.
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.beacons_testing, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the items handled here; other ids defer to the superclass result.
        boolean res = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.clear_log:
                clearLog();
                break;
            case R.id.share:
                pickFileLog();
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    private void setupToolbar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        // The layout must contain a toolbar with this id, or the action bar calls below have
        // nothing to act on.
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void refreshBeaconLabels() {
        // Clearing first keeps repeated refreshes from stacking duplicate labels.
        if (flexboxLayout.getChildCount() > 0)
            flexboxLayout.removeAllViews();

        int allItemsColor = Color.parseColor("#FFFFFF");
        int color = Color.parseColor("#00FF00");
        // The static workspace list can be null before it has loaded; the flexbox then stays
        // empty.
        if (APIVenueService.workspaces != null)
            for (Workspace w : APIVenueService.workspaces) {
                TextView t = createTextView();
                t.setTag(w.wsId);
                t.setText(" | " + w.title);
                // Example: a workspace whose beacon has uuid U and major 5 turns green if the last
                // ranging holds a beacon with uuid u (case ignored) and major 5. Otherwise it
                // stays white.
                t.setTextColor(isWithinRange(w) ? color : allItemsColor);
                flexboxLayout.addView(t);
            }
    }

    private TextView createTextView() {
        TextView textView = new TextView(this);
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                FlexboxLayout.LayoutParams.WRAP_CONTENT,
                FlexboxLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(8, 4, 8, 4);
        textView.setLayoutParams(params);
        textView.setTextSize(12);
        // Default colour only; refreshBeaconLabels overrides it per label.
        textView.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        return textView;
    }

    /**
     * Returns false when the workspace has no beacons or when nothing has been ranged yet. The
     * first match found ends the scan.
     */
    private boolean isWithinRange(Workspace workspace) {
        List<BeaconInfo> infoList = BeaconInfo.fromDashboardList(workspace.getBeacons());
        if (infoList == null || infoList.isEmpty())
            return false;

        RangingEvent rangingEvent = measurementsStorage.getLastRanging();
        if (rangingEvent == null)
            return false;

        // a workspace beacon counts as in range when uuid and major match a ranged beacon
        List<BeaconInfo> beaconInfos = rangingEvent.getBeaconInfos();
        for (BeaconInfo info : infoList) {
            for (BeaconInfo rangingInfo : beaconInfos) {
                if (rangingInfo.getUuid().equalsIgnoreCase(info.getUuid())
                        && rangingInfo.getMajor().equalsIgnoreCase(info.getMajor())) {
                    return true;
                }
            }
        }

        return false;
    }

    private void listenOnDataChanges() {
        // The events are moved onto the main thread because refreshBeaconLabels changes views.
        disposable.add(RxBus.instance()
                .observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        // to keep the UI up to date
                        if (o instanceof PresenceReportEvent) {
                            refreshBeaconLabels();
                        }
                    }
                }));
    }

    /**
     * Empties the on-screen text, then removes the whole logs folder under the app's files
     * directory, including the folder itself.
     */
    private void clearLog() {
        // clear view
        logsTextView.setText("");
        // delete log
        File dir = new File(getFilesDir(), "logs");
        deleteFilesRecursive(dir);
        BeaconsLog.i("Log cleared. Make sure to restart app in order to log to file again");
    }

    /**
     * Deletes depth-first, since File.delete fails on a directory that still has entries.
     */
    private void deleteFilesRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteFilesRecursive(child);
        fileOrDirectory.delete();
    }

    private void pickFileLog() {
        File dir = new File(getFilesDir(), "logs");
        // Asks the logging library for file paths only when the logs folder exists and holds at
        // least one entry. Otherwise the user gets a toast.
        if (dir.listFiles() != null && dir.listFiles().length != 0) {
            final List<String> files = FileLoggingUtil.getAllExistingLogFiles(AppFileLoggingTree.fileLoggingSetup(PrilatiaApplication.instance(this)));
            // A single file goes straight to the share sheet; two or more open a picker.
            if (files.size() == 1) {
                shareFileLog(files.get(0));
            } else {
                CharSequence[] items = new CharSequence[files.size()];
                for (int i = 0; i < files.size(); i++) {
                    String filePath = files.get(i);
                    // Each label runs from the last slash to the end, so ".../logs/a.log" is shown
                    // as "/a.log".
                    items[i] = filePath.substring(filePath.lastIndexOf("/"), filePath.length());
                }

                new AlertDialog.Builder(this)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The clicked index maps straight back into files because items
                                // was built in the same order.
                                shareFileLog(files.get(which));
                            }
                        })
                        .setTitle("Pick log file")
                        .show();
            }
        } else {
            Toast.makeText(this, "Not logs to share", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareFileLog(String filePath) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The read grant lets the receiving app open the content URI without any storage
        // permission.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // FileProvider throws IllegalArgumentException if the file is outside the paths configured
        // for this authority.
        Uri uri = FileProvider.getUriForFile(this, "prilatia.net.optixapp.inventcoworking.fileprovider", new File(filePath));

        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(sendIntent, "Send to"));
    }

    /**
     * Replaces the whole log view with the given HTML rather than appending to it. The work is
     * posted to the UI thread so callers may be on any thread.
     */
    public void onLogAdded(final String log) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The one-argument Html.fromHtml is deprecated from API 24, so it is used only up
                // to API 23 (M).
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    logsTextView.setText(Html.fromHtml(log));
                } else {
                    logsTextView.setText(Html.fromHtml(log, Html.FROM_HTML_MODE_LEGACY));
                }
            }
        });
    }

}
