/*
 * Keeps one process-wide set of settings that are read from a JSON configuration object and handed
 * out through getters. updateConfig takes a new configuration and stores it both as a raw object
 * and as an active object. It then rebuilds per-scope tables of typed targets, loads the segment
 * and trigger lists, and sends every known key through applyConfig into typed fields, using
 * built-in defaults for keys that are absent. Later, applyScopedOverride switches in keys whose
 * names carry a scope suffix, first undoing the previous scope's overrides, and runs applyConfig
 * again on the active object. Changes to the raw, active and scoped state are made while holding
 * configLock, but the getters read the fields without it.
 */
package com.appsee;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance is obtained through getInstance. The private constructor fills every typed
 * field with the defaults written in applyConfig, so the getters return those values before any
 * configuration arrives.
 */
class SettingsManager {

    private static final String keyName = "";
    public static final String keyExtra = "";

    public static final String keyAlt = "";
    public static final String keyShort = "";
    public static final String keyCommon = "";
    /**
     * An empty JSONObject makes every opt call in applyConfig fall back to its default, which is
     * how the first values are set. rawConfig stays null here, so applyScopedOverride does nothing
     * until updateConfig runs. A JSONException is logged instead of thrown, which leaves set only
     * the fields that applyConfig reached before it failed.
     */
    private SettingsManager() {
        try {
            applyConfig(new JSONObject());
        } catch (JSONException e) {
            ErrorLogger.logErrorReport(null, ErrorLogger.xorDecode(""));
        }
    }

    private void setGdprMode(boolean value) {
        gdprMode = value;
    }

    
    private void setHttpsOnly(boolean value) {
        httpsOnly = value;
    }

    
    private void setLocationEnabled(boolean value) {
        locationEnabled = value;
    }

    
    private void setMaxEvents(int value) {
        maxEvents = value;
    }

    
    private void setFlushInterval(int value) {
        flushInterval = value;
    }

    
    private void setTouchRecording(boolean value) {
        touchRecording = value;
    }

    
    private void setPauseTimeout(int value) {
        pauseTimeout = value;
    }

    
    private void setSamplingRatio(double value) {
        samplingRatio = value;
    }

    
    private void setBatchSize(int value) {
        batchSize = value;
    }

    
    public void setLowPower(boolean value) throws JSONException {
        lowPower = value;
    }

    
    public void setCacheAll(boolean value) throws JSONException {
        cacheAll = value;
    }

    
    private void setKeepAlive(boolean value) {
        keepAlive = value;
    }

    
    private void setEventRules(JSONArray value) {
        eventRules = value;
    }

    
    /**
     * Stores the set that Feature.fromMask returns for the given bit mask. applyConfig passes 0
     * when the key is absent.
     */
    private void setEnabledFeatures(long value) {
        enabledFeatures = Feature.fromMask(value);
    }

    
    private void setSessionReplay(boolean value) {
        sessionReplay = value;
    }

    
    private void setTrackingDisabled(boolean value) {
        trackingDisabled = value;
    }

    
    private void setSampleCount(int value) {
        sampleCount = value;
    }

    
    private void setCacheEnabled(boolean value) {
        cacheEnabled = value;
    }

    
    /**
     * This setter is package-private, unlike most of the others, so code in the same package can
     * change the flag outside applyConfig. The next applyConfig call overwrites that change.
     */
    void setNetworkLogging(boolean value) {
        networkLogging = value;
    }

    
    private void setUserKey(String value) {
        userKey = value;
    }

    
    private void setHeatmapEnabled(boolean value) {
        heatmapEnabled = value;
    }

    
    private void setEventQueuing(boolean value) {
        eventQueuing = value;
    }

    
    private void setRemoteConfig(boolean value) {
        remoteConfig = value;
    }

    
    private void setCompression(boolean value) {
        compression = value;
    }

    
    private void setPushEnabled(boolean value) {
        pushEnabled = value;
    }

    
    private void setScreenTracking(boolean value) {
        screenTracking = value;
    }

    
    private void setSendPerSession(boolean value) {
        sendPerSession = value;
    }

    
    private void setOverlayEnabled(boolean value) {
        overlayEnabled = value;
    }

    
    private void setBootstrapped(boolean value) {
        bootstrapped = value;
    }

    
    private void setDeviceLocation(boolean value) {
        deviceLocation = value;
    }

    
    private void setHeartbeat(boolean value) {
        heartbeat = value;
    }

    
    private void setDebugMode(boolean value) {
        debugMode = value;
    }

    
    private void setVideoCapture(boolean value) {
        videoCapture = value;
    }

    
    private void setDataCollection(boolean value) {
        dataCollection = value;
    }

    
    private void setUploadLimit(int value) {
        uploadLimit = value;
    }

    
    private void setMaxQueue(int value) {
        maxQueue = value;
    }

    
    private void setQueueTrim(boolean value) {
        queueTrim = value;
    }

    
    private void setAutoStart(boolean value) {
        autoStart = value;
    }

    
    private void setCrashReporting(boolean value) {
        crashReporting = value;
    }

    
    private void setPollInterval(int value) {
        pollInterval = value;
    }

    
    private void setSyncInterval(double value) {
        syncInterval = value;
    }

    
    private void setFrameLimit(int value) {
        frameLimit = value;
    }

    
    private void setLogLevel(int value) {
        logLevel = value;
    }

    
    private void setThresholdRatio(double value) {
        thresholdRatio = value;
    }

    
    private void setEventLogging(boolean value) {
        eventLogging = value;
    }

    
    private void setUploadOnWifi(boolean value) {
        uploadOnWifi = value;
    }

    
    private void setStreamEnabled(boolean value) {
        streamEnabled = value;
    }

    
    private void setCleanStart(boolean value) {
        cleanStart = value;
    }

    
    private void setFastStart(boolean value) {
        fastStart = value;
    }

    
    private void setPendingUpload(boolean value) {
        pendingUpload = value;
    }

    
    public void setAppVersion(String value) throws JSONException {
        appVersion = value;
    }

    
    private void setZoomEnabled(boolean value) {
        zoomEnabled = value;
    }

    
    private void setRetryOnError(boolean value) {
        retryOnError = value;
    }

    
    private void setMaxRetries(int value) {
        maxRetries = value;
    }

    
    private void setRetryLimit(int value) {
        retryLimit = value;
    }

    
    private void setGestureTracking(boolean value) {
        gestureTracking = value;
    }

    
    private void setBufferSize(int value) {
        bufferSize = value;
    }

    
    private void setEncryptEvents(boolean value) {
        encryptEvents = value;
    }

    
    private void setSessionEnabled(boolean value) {
        sessionEnabled = value;
    }

    
    private void setMaxCacheBytes(long value) {
        maxCacheBytes = value;
    }

    
    private void setStorageMode(StorageMode value) {
        storageMode = value;
    }

    
    private void setWifiOnly(boolean value) {
        wifiOnly = value;
    }

    
    private void setGzipUpload(boolean value) {
        gzipUpload = value;
    }

    
    private void setAutoUpdate(boolean value) {
        autoUpdate = value;
    }

    
    private void setFastUpload(boolean value) {
        fastUpload = value;
    }

    
    private void setVerboseLogs(boolean value) {
        verboseLogs = value;
    }

    
    private void setMultiProcess(boolean value) {
        multiProcess = value;
    }

    
    private void setOfflineMode(boolean value) {
        offlineMode = value;
    }

    
    private void setRecordingEnabled(boolean value) {
        recordingEnabled = value;
    }

    
    private void setAutoTrack(boolean value) {
        autoTrack = value;
    }

    
    private void setDeviceInfo(boolean value) {
        deviceInfo = value;
    }

    
    private void setLogOnly(boolean value) {
        logOnly = value;
    }

    
    private void setSurveysEnabled(boolean value) {
        surveysEnabled = value;
    }

    /**
     * Rebuilds the segment list from an array in rawConfig, so it must run after rawConfig is
     * assigned. The list is replaced even when the array is absent, which leaves it empty, and
     * entries that are not JSON objects are skipped. Each kept entry becomes a TaggedStringList
     * built from two strings and one array, all read with opt calls, so missing fields do not
     * throw.
     */
    private void loadSegments() throws JSONException {
        JSONArray jsonSegments = rawConfig.optJSONArray(FramePool.decodeString(""));
        segments = new ArrayList();
        if (jsonSegments != null) {
            for (int i = 0; i < jsonSegments.length(); i++) {
                JSONObject jsonSegment = jsonSegments.optJSONObject(i);
                if (jsonSegment != null) {
                    segments.add(new TaggedStringList(jsonSegment.optString(ErrorLogger.xorDecode("")),
                                                      jsonSegment.optString(FramePool.decodeString("")),
                                                      jsonSegment.optJSONArray(ErrorLogger.xorDecode(""))));
                }
            }
        }
    }

    /**
     * Turns each key of an object in rawConfig into a NamedValue that holds the key and its
     * integer value, in the order the JSON object's keys iterate. An absent object leaves an empty
     * list. A value that getInt cannot read as an int throws a JSONException, which leaves the
     * list partly filled and propagates out of updateConfig.
     */
    private void loadTriggers() throws JSONException {
        JSONObject jsonTriggers = rawConfig.optJSONObject(ErrorLogger.xorDecode(""));
        triggers = new ArrayList();
        if (jsonTriggers != null) {
            Iterator<String> keysIt = jsonTriggers.keys();
            while (keysIt.hasNext()) {
                NamedValue item = new NamedValue();
                item.name = keysIt.next();
                item.value = jsonTriggers.getInt(item.name);
                triggers.add(item);
            }
        }
    }

    /**
     * Maps each configuration key to its typed field. The second argument of each opt call is used
     * when the key is missing or cannot be converted to the requested type. updateConfig runs this
     * on rawConfig and applyScopedOverride runs it on activeConfig. Every field is rewritten on
     * each call, so a key that disappears from the configuration sends its field back to the
     * default.
     */
    private void applyConfig(JSONObject config) throws JSONException {
        setFlushInterval(config.optInt(FramePool.decodeString(""), 5000));
        setSampleCount(config.optInt(ErrorLogger.xorDecode(""), 2000));
        setTrackingDisabled(config.optBoolean(FramePool.decodeString(""), false));
        setMaxCacheBytes(config.optLong(ErrorLogger.xorDecode(""), 102400));
        // The stored integer is an index into StorageMode.values(), so the order of the constants
        // matters. With the key absent, index 1 selects the second constant. An index outside the
        // number of constants throws ArrayIndexOutOfBoundsException out of applyConfig, and fields
        // after this line are not updated.
        setStorageMode(StorageMode.values()[config.optInt(FramePool.decodeString(""), 1)]);
        // optJSONArray yields null when the key is missing, so getEventRules can return null.
        setEventRules(config.optJSONArray(ErrorLogger.xorDecode("")));
        setEnabledFeatures(config.optLong(FramePool.decodeString(""), 0));
        setVideoCapture(config.optBoolean(ErrorLogger.xorDecode(""), true));
        setGdprMode(config.optBoolean(FramePool.decodeString(""), false));
        setGestureTracking(config.optBoolean(ErrorLogger.xorDecode(""), false));
        setSessionReplay(config.optBoolean(FramePool.decodeString(""), false));
        setTouchRecording(config.optBoolean(ErrorLogger.xorDecode(""), false));
        setOverlayEnabled(config.optBoolean(FramePool.decodeString(""), false));
        setRecordingEnabled(config.optBoolean(ErrorLogger.xorDecode(""), false));
        setAutoTrack(config.optBoolean(FramePool.decodeString(""), false));
        setWifiOnly(config.optBoolean(ErrorLogger.xorDecode(""), false));
        setDataCollection(config.optBoolean(FramePool.decodeString(""), false));
        setEncryptEvents(config.optBoolean(ErrorLogger.xorDecode(""), false));
        setCompression(config.optBoolean(FramePool.decodeString(""), false));
        setGzipUpload(config.optBoolean(ErrorLogger.xorDecode(""), false));
        setAutoStart(config.optBoolean(FramePool.decodeString(""), false));
        setEventQueuing(config.optBoolean(ErrorLogger.xorDecode(""), false));
        setQueueTrim(config.optBoolean(FramePool.decodeString(""), false));
        setKeepAlive(config.optBoolean(ErrorLogger.xorDecode(""), true));
        setScreenTracking(config.optBoolean(FramePool.decodeString(""), true));
        setHeartbeat(config.optBoolean(ErrorLogger.xorDecode(""), true));
        // The default works out to 50 × 1024 × 1024 = 52,428,800.
        setMaxRetries(config.optInt(FramePool.decodeString(""), 50 * 1024 * 1024));
        setFrameLimit(config.optInt(ErrorLogger.xorDecode(""), 0));
        setLogLevel(config.optInt(FramePool.decodeString(""), 0));
        setPauseTimeout(config.optInt(ErrorLogger.xorDecode(""), 1000));
        setSamplingRatio(config.optDouble(FramePool.decodeString(""), 0.25));
        setSendPerSession(config.optBoolean(ErrorLogger.xorDecode(""), false));
        setBatchSize(config.optInt(FramePool.decodeString(""), 2000));
        setBootstrapped(config.optBoolean(ErrorLogger.xorDecode(""), false));
        setLowPower(config.optBoolean(FramePool.decodeString(""), false));
        setDebugMode(config.optBoolean(ErrorLogger.xorDecode(""), false));
        setCacheAll(config.optBoolean(FramePool.decodeString(""), false));
        setAutoUpdate(config.optBoolean(ErrorLogger.xorDecode(""), false));
        setUserKey(config.optString(FramePool.decodeString(""), ""));
        setLogOnly(config.optBoolean(ErrorLogger.xorDecode(""), false));
        setHttpsOnly(config.optBoolean(FramePool.decodeString(""), false));
        setStreamEnabled(config.optBoolean(ErrorLogger.xorDecode(""), true));
        setNetworkLogging(config.optBoolean(FramePool.decodeString(""), false));
        setSessionEnabled(config.optBoolean(ErrorLogger.xorDecode(""), false));
        setLocationEnabled(config.optBoolean(FramePool.decodeString(""), true));
        setPendingUpload(config.optBoolean(ErrorLogger.xorDecode(""), false));
        setEventLogging(config.optBoolean(FramePool.decodeString(""), false));
        setDeviceInfo(config.optBoolean(ErrorLogger.xorDecode(""), true));
        setZoomEnabled(config.optBoolean(FramePool.decodeString(""), false));
        setOfflineMode(config.optBoolean(ErrorLogger.xorDecode(""), true));
        setFastUpload(config.optBoolean(FramePool.decodeString(""), false));
        setUploadLimit(config.optInt(ErrorLogger.xorDecode(""), 3));
        setRetryLimit(config.optInt(FramePool.decodeString(""), 0));
        setCacheEnabled(config.optBoolean(ErrorLogger.xorDecode(""), false));
        setDeviceLocation(config.optBoolean(FramePool.decodeString(""), false));
        setCrashReporting(config.optBoolean(ErrorLogger.xorDecode(""), true));
        setCleanStart(config.optBoolean(FramePool.decodeString(""), false));
        setRetryOnError(config.optBoolean(ErrorLogger.xorDecode(""), false));
        setHeatmapEnabled(config.optBoolean(FramePool.decodeString(""), false));
        setRemoteConfig(config.optBoolean(ErrorLogger.xorDecode(""), true));
        setPushEnabled(config.optBoolean(FramePool.decodeString(""), false));
        setSurveysEnabled(config.optBoolean(ErrorLogger.xorDecode(""), false));
        setMaxQueue(config.optInt(FramePool.decodeString(""), 0));
        setSyncInterval(config.optInt(ErrorLogger.xorDecode(""), 0));
        setPollInterval(config.optInt(FramePool.decodeString(""), 0));
        setBufferSize(config.optInt(ErrorLogger.xorDecode(""), 0));
        setMaxEvents(config.optInt(FramePool.decodeString(""), 1000));
        setThresholdRatio(config.optDouble(ErrorLogger.xorDecode(""), 0.7));
        setVerboseLogs(config.optBoolean(FramePool.decodeString(""), false));
        setFastStart(config.optBoolean(ErrorLogger.xorDecode(""), true));
        setUploadOnWifi(config.optBoolean(FramePool.decodeString(""), true));
        setMultiProcess(config.optBoolean(ErrorLogger.xorDecode(""), false));
    }

    /**
     * Points eventsByScope at the table for the given scope. When FileNameUtils.isNullOrEmpty
     * reports the scope, or configByScope has no entry for it, the default scope's table is used
     * instead. That table may itself be null if no default entries were loaded, and in that case
     * getEventsFor returns null.
     */
    private void selectScope(String scope) {
        if (FileNameUtils.isNullOrEmpty(scope) || !configByScope.containsKey(scope)) {
            scope = "";
        }
        eventsByScope = configByScope.get(scope);
        AppseeLog.logFormatted(1, ErrorLogger.xorDecode(""), scope);
    }

    /**
     * Rebuilds configByScope from every rawConfig key that starts with a fixed prefix. Each such
     * key must hold an array of strings, and each string is split into a type and a target that
     * addScopedEntry files under the scope named in the key. An element without the separator, a
     * non-string element or a non-array value throws inside the try. That logs the key and skips
     * the rest of its array, while entries already added stay.
     */
    private void rebuildScopes() throws JSONException {
        AppseeLog.log(0, FramePool.decodeString(""));
        configByScope.clear();
        Iterator<String> discrimatorsIt = rawConfig.keys();
        while (discrimatorsIt.hasNext()) {
            String discriminator = discrimatorsIt.next();
            if (!discriminator.startsWith(ErrorLogger.xorDecode(""))) {
                continue;
            }
            try {
                JSONArray rawTargetsJson = rawConfig.getJSONArray(discriminator);
                for (Object rawTarget : JsonUtils.toList(rawTargetsJson)) {
                    String targetForType = (String) rawTarget;
                    String[] parts = targetForType.split(FramePool.decodeString(""));
                    addScopedEntry(discriminator, parts[0], parts[1]);
                }
            } catch (Exception ex) {
                ErrorLogger.logFormattedError(ex, ErrorLogger.xorDecode(""), new Object[]{discriminator});
            }
        }

        // Resets the active table to the default scope, so any scope chosen before this rebuild is
        // dropped until applyScopedOverride selects it again. updateConfig does that for a forced
        // scope.
        eventsByScope = configByScope.get("");
        // Every other scope inherits the default scope's entries it does not define itself
        if (configByScope.containsKey("")) {
            for (String scope : configByScope.keySet()) {
                if (!scope.equalsIgnoreCase("")) {
                    for (Map.Entry<String, List<Object>> defaultEntry : configByScope.get("").entrySet()) {
                        if (!configByScope.get(scope).containsKey(defaultEntry.getKey())) {
                            // The default scope's list is stored by reference, so after this step
                            // the scope and the default scope share one list object for that type.
                            configByScope.get(scope).put(defaultEntry.getKey(), defaultEntry.getValue());
                        }
                    }
                }
            }
        }
        AppseeLog.log(0, FramePool.decodeString(""));
    }

    /**
     * Returns the mutable list for a type within the scope named by the discriminator, creating
     * the scope map and the list on first use. A discriminator that lacks the separator goes to
     * the default scope. Otherwise the scope name is the second piece of the split, so a
     * discriminator made of a prefix, a separator and a name files its entries under that name.
     */
    private List<Object> getScopedEntries(String discriminator, String type) {
        String scope = "";
        if (discriminator.contains(FramePool.decodeString(""))) {
            scope = discriminator.split(ErrorLogger.xorDecode(""))[1];
        }
        if (!configByScope.containsKey(scope)) {
            configByScope.put(scope, new HashMap());
        }
        if (!configByScope.get(scope).containsKey(type)) {
            configByScope.get(scope).put(type, new ArrayList());
        }
        return configByScope.get(scope).get(type);
    }

    /**
     * Targets of certain types are turned into Class objects through Class.forName, so a later
     * lookup gets a class rather than a name. When the class cannot be loaded, a message is logged
     * and the raw string is stored instead, so one list can mix Class and String entries. Targets
     * of other types are stored as strings unchanged. A duplicate target is appended again, not
     * merged.
     */
    private void addScopedEntry(String discriminator, String type, String target) {
        Object entry = target;
        if (type.equals("") || type.equals("") || type.equals("")) {
            try {
                String targetClass = target;
                entry = Class.forName(targetClass);
            } catch (ClassNotFoundException ex) {
                AppseeLog.logFormatted(1, FramePool.decodeString(""), target, type, discriminator);
            }
        }

        getScopedEntries(discriminator, type).add(entry);

    }

    /**
     * Applies scope-specific overrides on top of the raw configuration while holding configLock.
     * First, each key overridden for the previous scope, as held in pendingKeys, is put back to
     * its raw value, or removed from activeConfig if rawConfig lacks it. Then every rawConfig key
     * that ends with the scope's suffix is recorded under its base name, and its value is placed
     * in activeConfig under that name. Does nothing while rawConfig is null.
     */
    public void applyScopedOverride(String scope) throws JSONException {
        synchronized (configLock) {
            if (rawConfig != null) {
                // This flag is captured before pendingKeys is cleared below. If the previous scope
                // had overrides and the new one has none, it still forces applyConfig, so the
                // restored raw values reach the fields. Example: one key was overridden before and
                // none match now, so the flag is true, pendingKeys ends empty, and applyConfig
                // runs once.
                boolean previouslyUsedOverride = !pendingKeys.isEmpty();
                AppseeLog.logFormatted(1, FramePool.decodeString(""), scope);
                // The work is bracketed by start and stop on the TimerStats instance. If
                // selectScope or applyConfig throws, stop is not reached.
                this.sessionManager.start();

                selectScope(scope);
                for (String key : pendingKeys) {
                    if (rawConfig.has(key)) {
                        activeConfig.put(key, rawConfig.get(key));
                    } else {
                        activeConfig.remove(key);
                    }
                }
                pendingKeys.clear();
                // The suffix is formatted from the scope name, so override keys belong to a single
                // scope.
                String suffix = String.format(ErrorLogger.xorDecode(""), scope);
                Iterator<String> keysIt = rawConfig.keys();
                while (keysIt.hasNext()) {
                    String key = keysIt.next();
                    if (key.endsWith(suffix)) {
                        // The base key is the first piece of the split. It is remembered in
                        // pendingKeys so the next call can put its raw value back.
                        String originalKey = key.split(FramePool.decodeString(""))[0];
                        AppseeLog.logFormatted(1, ErrorLogger.xorDecode(""), originalKey, scope);
                        pendingKeys.add(originalKey);
                        activeConfig.put(originalKey, rawConfig.get(key));
                    }
                }
                // applyConfig runs only when some key was restored or overridden, so switching
                // between two scopes that have no overrides leaves the fields untouched.
                if (previouslyUsedOverride || !pendingKeys.isEmpty()) {
                    applyConfig(activeConfig);
                }

                this.sessionManager.stop();
            }
        }
    }

    /**
     * Replaces the whole configuration. If the key read by setAppVersion is absent,
     * ErrorLogger.logAndThrow is called; otherwise the version is stored and EventRecorder.reload
     * runs before the lock is taken. Under configLock, the raw and active objects are assigned,
     * scope tables, segments and triggers are rebuilt, and the fields are set from rawConfig. Only
     * after that can a forced scope be applied, because applyScopedOverride reads configByScope
     * and rawConfig.
     */
    public void updateConfig(JSONObject config) throws Exception {
        if (!config.has(ErrorLogger.xorDecode(""))) {
            ErrorLogger.logAndThrow(null, FramePool.decodeString(""));
        } else {
            setAppVersion(config.getString(ErrorLogger.xorDecode("")));
            EventRecorder.reload();
        }

        synchronized (configLock) {
            rawConfig = config;
            this.activeConfig = JsonUtils.copyJson(config);
            // activeConfig was just replaced with what JsonUtils.copyJson returned for the new
            // config, so the old pendingKeys no longer describe it and must not be restored into
            // it.
            pendingKeys.clear();
            rebuildScopes();
            loadSegments();
            loadTriggers();
            applyConfig(this.rawConfig);
            ScreenRecord forcedScope = ReportSender.getInstance().getForcedScope();
            if (forcedScope != null) {
                // Calling applyScopedOverride re-enters configLock. Java monitors are reentrant,
                // so the same thread does not block.
                applyScopedOverride(forcedScope.getName());
            }
        }

        // Loads class-availability data from an array in the new configuration; optJSONArray gives
        // null when that key is absent. This runs after configLock is released, followed by log
        // and reset on the TimerStats instance.
        ClassAvailabilityMap.getInstance().load(rawConfig.optJSONArray(FramePool.decodeString("")));
        this.sessionManager.log();
        this.sessionManager.reset();
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }
    private static SettingsManager instance;

    /**
     * Lazy singleton. The method is synchronized on the class, so concurrent first calls create
     * only one instance.
     */
    public synchronized static SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }

    /**
     * Returns a random UUID string with every occurrence of a decoded separator removed, and logs
     * the result at level 2. Each call gives a new value; getClientId keeps the first one.
     */
    public String generateUuid()  {
        String uuid = UUID.randomUUID().toString();
        uuid = uuid.replace(FramePool.decodeString(""), "");
        AppseeLog.logFormatted(2, ErrorLogger.xorDecode(""), uuid);

        return uuid;
    }

    /**
     * Target lists for the selected scope, keyed by type. The field is volatile so that
     * getEventsFor sees a newly selected table without taking configLock. It is null until a scope
     * table has been selected.
     */
    private volatile HashMap<String, List<Object>> eventsByScope;
    private List<NamedValue> triggers;
    private List<TaggedStringList> segments;
    private EnumSet<Feature> enabledFeatures;
    /**
     * The working configuration that applyScopedOverride edits and applies again. rawConfig keeps
     * the unmodified values that are used to undo overrides.
     */
    private volatile JSONObject activeConfig;
    /**
     * Null until the first updateConfig, and applyScopedOverride checks for that.
     */
    private volatile JSONObject rawConfig;
    /**
     * Guards the assignments of rawConfig and activeConfig, pendingKeys and the rebuild of
     * configByScope in updateConfig and applyScopedOverride. The getters and getEventsFor do not
     * take it.
     */
    private final Object configLock = new Object();
    /**
     * Base key names that the selected scope currently overrides in activeConfig. An empty list
     * means no override is in effect.
     */
    private final ArrayList<String> pendingKeys = new ArrayList<String>();

    /**
     * Maps a scope name to its table of type-to-targets lists, built by rebuildScopes. The default
     * scope's entries are added to every other scope that lacks them.
     */
    private final HashMap<String, HashMap<String, List<Object>>> configByScope = new HashMap();

    /**
     * 100 × 1024 = 102,400 bytes, returned by getUploadSegmentSize. Unlike maxCacheBytes, this
     * value is fixed and is never read from the configuration.
     */
    private final int maxFileBytes =  100 * 1024;
    private final TimerStats sessionManager = ComponentFactory.getInstance().getTimerStats(FramePool.decodeString(""));

    private String serverUrl;
    private String appVersion;
    private String userKey;
    private JSONArray eventRules;
    private StorageMode storageMode;
    private long maxCacheBytes;
    private double syncInterval;
    private double samplingRatio;
    private double thresholdRatio;
    private int flushInterval;
    private int sampleCount;
    private int batchSize;
    private int maxRetries;
    private int frameLimit;
    private int logLevel;
    private int maxQueue;
    private int pollInterval;
    private int bufferSize;
    private int retryLimit;
    private int pauseTimeout;
    private int maxEvents;
    private int uploadLimit;
    private boolean videoCapture;
    private boolean keepAlive;
    private boolean screenTracking;
    private boolean heartbeat;
    private boolean streamEnabled;
    private boolean locationEnabled;
    private boolean deviceInfo;
    private boolean offlineMode;
    private boolean crashReporting;
    private boolean remoteConfig;
    private boolean fastStart;
    private boolean uploadOnWifi;
    private boolean trackingDisabled;
    private boolean gdprMode;
    private boolean gestureTracking;
    private boolean sessionReplay;
    private boolean touchRecording;
    private boolean overlayEnabled;
    private boolean recordingEnabled;
    private boolean autoTrack;
    private boolean wifiOnly;
    private boolean dataCollection;
    private boolean encryptEvents;
    private boolean compression;
    private boolean gzipUpload;
    private boolean autoStart;
    private boolean eventQueuing;
    private boolean queueTrim;
    private boolean sendPerSession;
    private boolean bootstrapped;
    private boolean lowPower;
    private boolean debugMode;
    private boolean cacheAll;
    private boolean autoUpdate;
    private boolean logOnly;
    private boolean httpsOnly;
    private boolean networkLogging;
    private boolean sessionEnabled;
    private boolean pendingUpload;
    private boolean eventLogging;
    private boolean zoomEnabled;
    private boolean fastUpload;
    private boolean cacheEnabled;
    private boolean deviceLocation;
    private boolean cleanStart;
    private boolean retryOnError;
    private boolean heatmapEnabled;
    private boolean pushEnabled;
    private boolean surveysEnabled;
    private boolean verboseLogs;
    private boolean multiProcess;

    private String clientId;
    /**
     * None of these fields are set by applyConfig. syncEnabled changes only through
     * setSyncEnabled, and nothing in this class assigns the other fields after initialization, so
     * their getters return these initial values.
     */
    private boolean syncEnabled = true;
    private int duplicateCleanupMode = 1;
    private int retryDelaySeconds = 0;
    private boolean sortBySize = false;
    private boolean sortAscending = false;
    private boolean jsonValidation = true;

    void setSyncEnabled(boolean value) {
        syncEnabled = value;
    }

    /**
     * Generated on the first call and reused for the life of the instance. The method is
     * synchronized so that two threads cannot each create a different id.
     */
    public synchronized String getClientId() {
        if (clientId == null) {
            clientId = generateUuid();
        }
        return clientId;
    }

    public int getDuplicateCleanupMode() {
        return duplicateCleanupMode;
    }

    public int getRetryDelaySeconds() {
        return retryDelaySeconds;
    }

    public int getUploadSegmentSize() {
        return maxFileBytes;
    }

    public boolean isSortBySize() {
        return sortBySize;
    }

    public boolean isSortAscending() {
        return sortAscending;
    }

    public boolean isJsonValidationEnabled() {
        return jsonValidation;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public int getPollInterval() {
        return pollInterval;
    }

    public double getSyncInterval() {
        return syncInterval;
    }

    public boolean isStreamEnabled() {
        return streamEnabled;
    }

    public int getFlushInterval() {
        return flushInterval;
    }

    public JSONArray getEventRules() {
        return eventRules;
    }

    public boolean isRemoteConfig() {
        return remoteConfig;
    }

    public boolean isOfflineMode() {
        return offlineMode;
    }

    public boolean isFastStart() {
        return fastStart;
    }

    public boolean isHeartbeat() {
        return heartbeat;
    }

    public boolean isEventLogging() {
        return eventLogging;
    }

    public boolean isEventQueuing() {
        return eventQueuing;
    }

    public boolean isFastUpload() {
        return fastUpload;
    }

    public boolean isBootstrapped() {
        return bootstrapped;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public boolean isScreenTracking() {
        return screenTracking;
    }

    public boolean isOverlayEnabled() {
        return overlayEnabled;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public boolean isCleanStart() {
        return cleanStart;
    }

    public boolean isHttpsOnly() {
        return httpsOnly;
    }

    public boolean isRecordingEnabled() {
        return recordingEnabled;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public boolean isDataCollection() {
        return dataCollection;
    }

    public boolean isVideoCapture() {
        return videoCapture;
    }

    public boolean isTouchRecording() {
        return touchRecording;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public double getThresholdRatio() {
        return thresholdRatio;
    }

    public int getUploadLimit() {
        return uploadLimit;
    }

    public boolean isLowPower() {
        return lowPower;
    }

    public boolean isDeviceInfo() {
        return deviceInfo;
    }

    public boolean isMultiProcess() {
        return multiProcess;
    }

    /**
     * Returns a new empty list while triggers is null, which is the case before the first
     * updateConfig. After that it returns the stored list, which loadTriggers replaces with a new
     * list on each update rather than editing.
     */
    public List<NamedValue> getTriggers() {
        if (triggers == null) {
            return new ArrayList();
        }
        return triggers;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public long getMaxCacheBytes() {
        return maxCacheBytes;
    }

    public boolean isDeviceLocation() {
        return deviceLocation;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public boolean isCacheAll() {
        return cacheAll;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    public int getFrameLimit() {
        return frameLimit;
    }

    public boolean isSessionEnabled() {
        return sessionEnabled;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    public boolean isTrackingDisabled() {
        return trackingDisabled;
    }

    public boolean isLogOnly() {
        return logOnly;
    }

    public boolean isGdprMode() {
        return gdprMode;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    public String getUserKey() {
        return userKey;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Boolean getCrashReporting() {
        return crashReporting;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public boolean isCompression() {
        return compression;
    }

    public EnumSet<Feature> getEnabledFeatures() {
        return enabledFeatures;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public boolean isAutoTrack() {
        return autoTrack;
    }

    public boolean isGestureTracking() {
        return gestureTracking;
    }

    /**
     * Null until the first updateConfig, because the constructor does not call loadSegments.
     * Unlike getTriggers, there is no empty-list fallback.
     */
    public List<TaggedStringList> getSegments() {
        return segments;
    }

    public int getMaxQueue() {
        return maxQueue;
    }

    public StorageMode getStorageMode() {
        return storageMode;
    }

    public boolean isNetworkLogging() {
        return networkLogging;
    }

    public boolean isQueueTrim() {
        return queueTrim;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public boolean isVerboseLogs() {
        return verboseLogs;
    }

    public int getMaxEvents() {
        return maxEvents;
    }

    public boolean isHeatmapEnabled() {
        return heatmapEnabled;
    }

    public boolean isEncryptEvents() {
        return encryptEvents;
    }

    public int getPauseTimeout() {
        return pauseTimeout;
    }

    public boolean isUploadOnWifi() {
        return uploadOnWifi;
    }

    public boolean isPendingUpload() {
        return pendingUpload;
    }

    public boolean isRetryOnError() {
        return retryOnError;
    }

    public boolean isSendPerSession() {
        return sendPerSession;
    }

    public boolean isSessionReplay() {
        return sessionReplay;
    }

    public double getSamplingRatio() {
        return samplingRatio;
    }

    public boolean isGzipUpload() {
        return gzipUpload;
    }

    public boolean isSurveysEnabled() {
        return surveysEnabled;
    }

    /**
     * Looks up the target list for a type in the selected scope. Returns null when no scope table
     * is selected or the type has no entries. Elements may be Class or String objects, depending
     * on whether addScopedEntry resolved them.
     */
    public List<Object> getEventsFor(String target) {
        return eventsByScope != null ? eventsByScope.get(target) : null;
    }

}
