package com.estimote.coresdk.recognition.internal.parsers;

import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.recognition.internal.estimators.caches.RssiCache;

/**
 * Base for parsers that hand each parsed object to a listener. Subclasses only supply tryParse.
 */
public abstract class AbstractParser<T> implements Parser {

    /**
     * An implementation should try to parse the scan record in the implemented way.
     *
     * @return Null when an object can't be parsed, or a valid instance in the case of success.
     */
    protected abstract T tryParse(UnparsedScanRecord scanRecord);

    public interface Listener<T> {
        void onParsed(T obj, long timestamp);
    }

    public Listener<T> listener;

    public RssiCache rssiCache;

    @Override
    public boolean parse(UnparsedScanRecord scanRecord) {
        // Any exception from tryParse is logged and reported as false, so a malformed record never
        // propagates to the caller.
        try {
            T parsed = tryParse(scanRecord);

            // A record that parses but has no listener still returns false.
            if (parsed != null && listener != null) {
                listener.onParsed(parsed, scanRecord.timestamp);
                return true;
            }

        } catch (Exception e) {
            L.e("Unable to parse scan record: " + e.getMessage());
        }

        return false;
    }

    public void setListener(Listener<T> listener) {
        this.listener = listener;
    }

    public void setRssiCache(RssiCache rssiCache) {
        this.rssiCache = rssiCache;
    }

    public AbstractParser(RssiCache rssiCache, Listener<T> listener) {
        this.rssiCache = rssiCache;
        this.listener = listener;
    }
}
