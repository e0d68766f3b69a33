package prilatia.net.optixapp.beacons.monitoring;

import io.reactivex.FlowableTransformer;
import io.reactivex.ObservableTransformer;

/**
 * A way of turning a stream of measurements into the stream that is reported. An implementation
 * may support only one of the two forms and throw from the other.
 */
public interface MeasureStrategy<I, O> {

    ObservableTransformer<I, O> transform();

    FlowableTransformer<I, O> transformWithBackPressure();
}
