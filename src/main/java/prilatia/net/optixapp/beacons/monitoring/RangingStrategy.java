/*
 * Collapses a short run of ranging events into one event; only the Flowable form is supported, and
 * the Observable form throws. The transformer takes the first rangingEvents items, collects them
 * into a list and merges that list into a single RangingEvent, after which the stream completes.
 */
package prilatia.net.optixapp.beacons.monitoring;

import android.content.Context;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.ObservableTransformer;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Publisher;

import prilatia.net.optixapp.beacons.events.RangingEvent;
import prilatia.net.optixapp.beacons.model.BeaconInfo;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;

/**
 * Strategy that merges single period of ranging into one event, based on number of events that must
 * occur ({@link #DEFAULT_NUMBER_OF_RANGING_REQUESTS_IN_ONE_EVENT} by default).
 */
public class RangingStrategy implements MeasureStrategy<RangingEvent, RangingEvent> {

    private static final int DEFAULT_NUMBER_OF_RANGING_REQUESTS_IN_ONE_EVENT = 4;
    private final Context context;
    private final int rangingEvents;

    public RangingStrategy(final Context context) {
        // Keeping the application context avoids holding a reference to a caller's Activity.
        this.context = context.getApplicationContext();
        this.rangingEvents = DEFAULT_NUMBER_OF_RANGING_REQUESTS_IN_ONE_EVENT;
    }

    public RangingStrategy(final Context context, final int rangingEvents) {
        this.context = context.getApplicationContext();
        this.rangingEvents = rangingEvents;
    }

    @Override
    public ObservableTransformer<RangingEvent, RangingEvent> transform() {
        throw new IllegalStateException("Ranging without backpressure not supported!");
    }

    @Override
    public FlowableTransformer<RangingEvent, RangingEvent> transformWithBackPressure() {
        return new FlowableTransformer<RangingEvent, RangingEvent>() {
            @Override
            public Publisher<RangingEvent> apply(final Flowable<RangingEvent> upstream) {
                // If upstream completes before rangingEvents items arrive, the shorter list is
                // merged instead of waiting for more.
                return upstream
                        .take(rangingEvents)
                        .toList()
                        .map(mergeFunction())
                        .toFlowable()
                        .take(1); // Emit only one item.
            }
        };
    }

    /** Merges the collected events into one, keeping the region and timestamp of the last. */
    private Function<List<RangingEvent>, RangingEvent> mergeFunction() {
        return new Function<List<RangingEvent>, RangingEvent>() {
            @Override
            public RangingEvent apply(@NonNull List<RangingEvent> events) throws Exception {
                BeaconsLog.i("Ranging event combined to one from size: " + events.size());

                final List<BeaconInfo> infos = new ArrayList<>();
                // Requires a non-empty list; an empty one makes get(-1) throw, so the Flowable
                // errors instead of emitting.
                final RangingEvent last = events.get(events.size() - 1);
                // Beacon infos are concatenated in arrival order, and duplicates are kept.
                // Example: four events holding 2, 0, 3 and 1 beacons give one event with 6 infos,
                // carrying the fourth event's region and timestamp.
                for(RangingEvent ev : events) {
                    infos.addAll(ev.getBeaconInfos());
                }

                return new RangingEvent(
                        last.getRegionInfo(),
                        infos,
                        last.getTimestamp());
            }
        };
    }

}
