/*
 * Background job that injects the bookings repository and tells it to invalidate its in-memory
 * data. sync only enqueues this work under the job's fixed id.
 */
package prilatia.net.optixapp.services;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import javax.inject.Inject;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.bookings.BookingsRepository;

public class BookingService extends JobIntentService {

    static final int JOB_ID = 1001;

    @Inject
    BookingsRepository bookingRepository;

    public static void sync(Context context) {
        enqueueWork(context, BookingService.class, JOB_ID, new Intent(context, BookingService.class));
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        PrilatiaApplication
                .appComponent(this)
                .inject(this);

        // Must run after injection, because until then the field is null.
        bookingRepository.invalidateMemory();
    }
}
