package prilatia.net.optixapp;

import android.app.Application;
import android.content.Context;

import javax.inject.Inject;

import prilatia.net.optixapp.injector.AppComponent;
import prilatia.net.optixapp.injector.AppModule;
import prilatia.net.optixapp.logging.AppFileLoggingTree;
import prilatia.net.optixapp.logging.SematextLoggingTree;
import prilatia.net.optixapp.services.SyncManager;
import prilatia.net.optixapp.social.SocialHelper;
import prilatia.net.optixapp.utilities.ActivityLifecycleDelegate;
import prilatia.net.optixapp.utilities.ImageLoader;
import prilatia.net.optixapp.utilities.PersistenceUtil;

import timber.log.Timber;

/**
 * The application: builds the one AppComponent, plants the log trees, tracks the resumed
 * activities and schedules the periodic sync.
 */
public class PrilatiaApplication extends Application {

    @Inject ImageLoader imageLoader;

    private AppComponent appComponent;
    private final ActivityLifecycleDelegate activityLifecycleDelegate = new ActivityLifecycleDelegate();
    private SematextLoggingTree sematextLoggingTree;
    private SocialHelper socialHelper;

    public static PrilatiaApplication instance(Context context) {
        return (PrilatiaApplication) context.getApplicationContext();
    }

    public static AppComponent appComponent(Context context) {
        return instance(context).appComponent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Named in full rather than imported: pass 1 of the build reads only this file's
        // signatures, before the Dagger pass has generated the class.
        appComponent = prilatia.net.optixapp.injector.DaggerAppComponent.builder()
                .appModule(new AppModule(this))
                .build();
        appComponent.inject(this);

        registerActivityLifecycleCallbacks(activityLifecycleDelegate);
        socialHelper = new SocialHelper(this);

        Timber.plant(new Timber.DebugTree());
        Timber.plant(AppFileLoggingTree.create(this));
        // The member's choice to share beacon data is kept across launches.
        if (PersistenceUtil.getAcceptedSharingBeaconData(this)) {
            enableSematextLogging();
        }

        SyncManager.scheduleDailySync(this);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public SocialHelper getSocialHelper() {
        return socialHelper;
    }

    public boolean isActivityRunning(String classSimpleName) {
        return activityLifecycleDelegate.isActivityRunning(classSimpleName);
    }

    public void enableSematextLogging() {
        if (sematextLoggingTree == null) {
            sematextLoggingTree = SematextLoggingTree.create(this);
            Timber.plant(sematextLoggingTree);
        }
    }

    public void disableSematextLogging() {
        if (sematextLoggingTree != null) {
            Timber.uproot(sematextLoggingTree);
            sematextLoggingTree = null;
        }
    }
}
