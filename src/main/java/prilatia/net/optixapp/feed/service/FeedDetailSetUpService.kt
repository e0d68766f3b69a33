/*
 * Turns a post id from the start intent into an open feed detail screen, or a comment refresh if
 * that post is already shown. onStartCommand reads the extras. When a switching venue id is
 * present, it first sets that venue in VenueRepository and reloads its info, then continues with
 * the same post id. Each path ends in stopSelf on success or error. All requests share one
 * CompositeDisposable that is disposed in onDestroy, and binding is refused.
 */
package prilatia.net.optixapp.feed.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.feed.FeedRepository
import prilatia.net.optixapp.feed.model.MessageFeedItem
import prilatia.net.optixapp.feed.ui.FeedDetailActivity
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Events
import prilatia.net.optixapp.utilities.rx.RxBus
import prilatia.net.optixapp.venue.VenueRepository

class FeedDetailSetUpService : Service() {

    @Inject lateinit var feedRepository: FeedRepository
    @Inject lateinit var userRepository: UserRepository
    @Inject lateinit var venueRepository: VenueRepository

    private val disposable = CompositeDisposable()

    override fun onCreate() {
        super.onCreate()
        // Injection happens here because onCreate runs before onStartCommand, which needs the
        // repositories.
        PrilatiaApplication.appComponent(this).inject(this)
    }

    override fun onDestroy() {
        // Disposing cancels requests still pending, so their callbacks do not start activities
        // after the service is gone.
        disposable.dispose()
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder? {
        // Throws instead of returning null, so any bindService caller fails at once.
        throw IllegalArgumentException("Not possible to bind.")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or a missing extra both become -1, which performSetUp treats as nothing to
        // open.
        val postId = intent?.getIntExtra("post_id", -1) ?: -1
        val switchingVenueId = intent?.getIntExtra("network_switching_venue_id", -1)
            ?: -1

        // Any id of 0 or more takes the switch path; for example, 7 sets venue 7 and then loads
        // the post.
        if (switchingVenueId > -1) {
            switchingVenue(postId, switchingVenueId)
        } else {
            performSetUp(postId)
        }

        return super.onStartCommand(intent, flags, startId)
    }

    private fun switchingVenue(postId: Int, switchingVenueId: Int) {
        // On a failed venue load the service stops without loading the post.
        venueRepository.setVenueId(switchingVenueId)
        disposable.add(
            venueRepository.getFullVenueInfo(true)
                .subscribe(
                    { performSetUp(postId) },
                    { stopSelf() }
                )
        )
    }

    private fun performSetUp(postId: Int) {
        if (postId == -1) {
            stopSelf()
            return
        }

        disposable.add(
            feedRepository.getFeed(postId)
                .subscribe(
                    { feedItem ->
                        if (feedItem is MessageFeedItem) {
                            // A match means the detail screen already shows this post, so only a
                            // FeedCommentEvent is sent on RxBus instead of opening it again.
                            if (feedItem.postId != FeedDetailActivity.CURRENT_POST_ID) {
                                val intent = FeedDetailActivity.getIntent(this, feedItem)
                                // Starting an activity from a Service context requires
                                // FLAG_ACTIVITY_NEW_TASK.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(intent)
                            } else {
                                RxBus.instance().send(Events.FeedCommentEvent())
                            }
                        }

                        // Reached for every item, including non-message items, which open nothing.
                        stopSelf()
                    },
                    {
                        stopSelf()
                    }
                )
        )
    }

    companion object {
        /**
         * Only post_id is set, so services started with this intent always skip the venue switch.
         */
        @JvmStatic
        fun getIntent(context: Context, postId: Int): Intent {
            val intent = Intent(context, FeedDetailSetUpService::class.java)
            intent.putExtra("post_id", postId)
            return intent
        }
    }
}
