/*
 * Full-size placeholder view that shows an icon, a title and a detail message chosen by a
 * MessageType, plus an optional action button. Each constructor sets the type to NONE and calls
 * init. init inflates include_warning_message into this layout, looks up the four child views and
 * applies NONE, so everything starts hidden. Callers then switch content with setMessageType,
 * which fills texts and image from resources for the chosen type and shows or hides the button
 * depending on whether a Runnable is given.
 */
package prilatia.net.optixapp.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.utilities.AppUtil;

/**
 * Warning message with title/message text and an optional button.
 */
public class WarningMessageLayout extends RelativeLayout {

	/**
	 * Child views found in init after inflation; setMessageType dereferences all four, so it only
	 * works once init has run.
	 */
	private ImageView imageView;
	private TextView titleTextView;
	private TextView msgTextView;
	private Button actionButton;
	/**
	 * Last type passed to setMessageType; it is also the value init applies, which is why every
	 * constructor sets it before calling init.
	 */
	private MessageType msgType;

	/**
	 * Every constant has its own case in setMessageType, so default is reached only by constants
	 * added later; NONE hides the content.
	 */
	public enum MessageType {
		NONE,
		ACCESS_REQUEST_SENT,
		NO_ROOMS,
		NO_DESKS,
		HISTORICAL_TIME,
		VENUE_OFF_HOUR,
		VENUE_CLOSED,
		VENUE_OFF_DAY_LIMIT,
		NO_ACTIVE_BOOKINGS,
		NO_PAST_BOOKINGS,
		SCHEDULER_ERROR,
		NO_PAID_INVOICES,
		NO_UNPAID_INVOICES,
		NO_PLAN,
		NO_SPACES_ADMIN,
		NO_SPACES,
		NO_BEACONS,
		NO_VENUE,
		NO_FEED,
		NO_FEED_CAN_POST
	};

	public WarningMessageLayout(Context context) {
		super(context);
		// Must come before init: init switches on msgType, and a switch on a null enum throws
		// NullPointerException.
		msgType = MessageType.NONE;
		init(context);
	}

	public WarningMessageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		msgType = MessageType.NONE;
		init(context);
	}
	
	public WarningMessageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		msgType = MessageType.NONE;
		init(context);
	}

	private void init(Context context) {
		// LayoutParams here is RelativeLayout.LayoutParams, filling the parent both ways; a parent
		// that adds this view with its own params replaces these.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
		// Horizontal padding only, taken from the activity_horizontal_margin dimension; top and
		// bottom stay 0.
		int padding = context.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
		setPadding(padding, 0, padding, 0);

		// Attaches the inflated children directly to this view, so the findViewById calls below
		// search them.
		inflate(context, R.layout.include_warning_message, this);

		imageView = (ImageView) findViewById(R.id.iconImageView);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		msgTextView = (TextView) findViewById(R.id.messageTextView);
		actionButton = (Button) findViewById(R.id.actionButton);

		// Applies NONE here, leaving icon, texts and button invisible until a caller picks a type.
		setMessageType(msgType);
	}

	/**
	 * Passing no Runnable means the button is hidden.
	 */
	public void setMessageType(MessageType msgType) {
		setMessageType(msgType, null, null);
	}

	/**
	 * The switch sets the title and detail strings, the icon resource and the visibility of icon
	 * and texts; the button block after it does not depend on the type. Calling again overwrites
	 * texts and image but keeps anything a case changed that other cases do not reset, such as the
	 * feed icon size.
	 */
	public void setMessageType(MessageType msgType, @Nullable String actionButtonLabel, @Nullable Runnable actionButtonRunnable) {
		Resources res = getResources();

		// Stored before the switch, so a null msgType is recorded and then throws
		// NullPointerException at the switch.
		this.msgType = msgType;
		switch (msgType) {
			// Each case follows the same pattern: title and detail strings, an icon, then all
			// three views made VISIBLE, which undoes a previous NONE.
			case ACCESS_REQUEST_SENT:
				titleTextView.setText(res.getString(R.string.fullsizeMessageFragment_request_sent));
				msgTextView.setText(res.getString(R.string.fullsizeMessageFragment_request_sent_detail));
				imageView.setImageResource(R.drawable.asset_request_access);
				imageView.setVisibility(VISIBLE);
				titleTextView.setVisibility(VISIBLE);
				msgTextView.setVisibility(VISIBLE);
				break;

			// NO_ROOMS, NO_DESKS, HISTORICAL_TIME, VENUE_OFF_HOUR, VENUE_CLOSED and
			// SCHEDULER_ERROR all share the image_closed icon and differ only in text.
			case NO_ROOMS:
				titleTextView.setText(res.getString(R.string.fullsizeMessageFragment_no_room_title));
				msgTextView.setText(res.getString(R.string.fullsizeMessageFragment_no_room_detail));
				imageView.setImageResource(R.drawable.image_closed);
				imageView.setVisibility(VISIBLE);
				titleTextView.setVisibility(VISIBLE);
				msgTextView.setVisibility(VISIBLE);
				break;

			case NO_DESKS:
				titleTextView.setText(res.getString(R.string.fullsizeMessageFragment_no_desk_title));
				msgTextView.setText(res.getString(R.string.fullsizeMessageFragment_no_desk_detail));
				imageView.setImageResource(R.drawable.image_closed);
				imageView.setVisibility(VISIBLE);
				titleTextView.setVisibility(VISIBLE);
				msgTextView.setVisibility(VISIBLE);
				break;

			case HISTORICAL_TIME:
				titleTextView.setText(res.getString(R.string.fullsizeMessageFragment_historic_time_title));
				msgTextView.setText(res.getString(R.string.fullsizeMessageFragment_historic_time_detail));
				imageView.setImageResource(R.drawable.image_closed);
				imageView.setVisibility(VISIBLE);
				titleTextView.setVisibility(VISIBLE);
				msgTextView.setVisibility(VISIBLE);
				break;

			case VENUE_OFF_HOUR:
				titleTextView.setText(res.getString(R.string.fullsizeMessageFragment_venue_off_hour_title));
				msgTextView.setText(res.getString(R.string.fullsizeMessageFragment_venue_off_hour_detail));
				imageView.setImageResource(R.drawable.image_closed);
				imageView.setVisibility(VISIBLE);
				titleTextView.setVisibility(VISIBLE);
				msgTextView.setVisibility(VISIBLE);
				break;

			case VENUE_CLOSED:
				titleTextView.setText(res.getString(R.string.fullsizeMessageFragment_venue_closed_title));
				msgTextView.setText(res.getString(R.string.fullsizeMessageFragment_venue_closed_detail));
				imageView.setImageResource(R.drawable.image_closed);
				imageView.setVisibility(VISIBLE);
				titleTextView.setVisibility(VISIBLE);
				msgTextView.setVisibility(VISIBLE);
				break;

			// The booking, invoice and plan cases all use image_no_bookings.
			case NO_ACTIVE_BOOKINGS:
				titleTextView.setText(res.getString(R.string.fullsizeMessageFragment_no_active_booking_title));
				msgTextView.setText(res.getString(R.string.fullsizeMessageFragment_no_active_booking_detail));
				imageView.setImageResource(R.drawable.image_no_bookings);
				imageView.setVisibility(VISIBLE);
				titleTextView.setVisibility(VISIBLE);
				msgTextView.setVisibility(VISIBLE);
				break;

			case NO_PAST_BOOKINGS:
				titleTextView.setText(res.getString(R.string.fullsizeMessageFragment_no_past_booking_title));
				msgTextView.setText(res.getString(R.string.fullsizeMessageFragment_no_past_booking_detail));
				imageView.setImageResource(R.drawable.image_no_bookings);
				imageView.setVisibility(VISIBLE);
				titleTextView.setVisibility(VISIBLE);
				msgTextView.setVisibility(VISIBLE);
				break;

			case SCHEDULER_ERROR:
				titleTextView.setText(res.getString(R.string.fullsizeMessageFragment_scheduler_load_failed_title));
				msgTextView.setText(res.getString(R.string.fullsizeMessageFragment_scheduler_load_failed_detail));
				imageView.setImageResource(R.drawable.image_closed);
				imageView.setVisibility(VISIBLE);
				titleTextView.setVisibility(VISIBLE);
				msgTextView.setVisibility(VISIBLE);
				break;

			case NO_UNPAID_INVOICES:
				titleTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_unpaid_invoices_title));
				msgTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_unpaid_invoices_detail));
				imageView.setImageResource(R.drawable.image_no_bookings);
				imageView.setVisibility(VISIBLE);
				titleTextView.setVisibility(VISIBLE);
				msgTextView.setVisibility(VISIBLE);
				break;

			case NO_PAID_INVOICES:
				titleTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_paid_invoices_title));
				msgTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_paid_invoices_detail));
				imageView.setImageResource(R.drawable.image_no_bookings);
				imageView.setVisibility(VISIBLE);
				titleTextView.setVisibility(VISIBLE);
				msgTextView.setVisibility(VISIBLE);
				break;

			case NO_PLAN:
				titleTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_plans_title));
				msgTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_plans_detail));
				imageView.setImageResource(R.drawable.image_no_bookings);
				imageView.setVisibility(VISIBLE);
				titleTextView.setVisibility(VISIBLE);
				msgTextView.setVisibility(VISIBLE);
				break;

			case NO_SPACES:
				titleTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_location_title));
				msgTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_location_detail));
				imageView.setImageResource(R.drawable.asset_no_spaces);
				imageView.setVisibility(VISIBLE);
				titleTextView.setVisibility(VISIBLE);
				msgTextView.setVisibility(VISIBLE);
				break;

			// Same title as NO_SPACES; only the detail string differs.
			case NO_SPACES_ADMIN:
				titleTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_location_title));
				msgTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_location_admin_detail));
				imageView.setImageResource(R.drawable.asset_no_spaces);
				imageView.setVisibility(VISIBLE);
				titleTextView.setVisibility(VISIBLE);
				msgTextView.setVisibility(VISIBLE);
				break;

			// NO_BEACONS and NO_VENUE each use an icon that no other case shows.
			case NO_BEACONS:
				titleTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_beacons_title));
				msgTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_beacons_details));
				imageView.setImageResource(R.drawable.estimote_beacon_wire);
				imageView.setVisibility(VISIBLE);
				titleTextView.setVisibility(VISIBLE);
				msgTextView.setVisibility(VISIBLE);
				break;

			case NO_VENUE:
				titleTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_venue_title));
				msgTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_venue_details));
				imageView.setImageResource(R.drawable.asset_search_placeholder);
				imageView.setVisibility(VISIBLE);
				titleTextView.setVisibility(VISIBLE);
				msgTextView.setVisibility(VISIBLE);
				break;

			// Reuses the VENUE_OFF_HOUR title with its own detail text, and the asset_no_spaces
			// icon rather than image_closed.
			case VENUE_OFF_DAY_LIMIT:
				titleTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_venue_off_hour_title));
				msgTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_venue_off_day_limit_detail));

				imageView.setImageResource(R.drawable.asset_no_spaces);
				imageView.setVisibility(VISIBLE);
				titleTextView.setVisibility(VISIBLE);
				msgTextView.setVisibility(VISIBLE);
				break;

			case NO_FEED:
				titleTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_feed_title));
				msgTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_feed_detail));
				imageView.setImageResource(R.drawable.image_feed_empty);
				// Resizes the icon to dpToPixel(127) wide by dpToPixel(113) high by editing its
				// layout params; no other case sets a size, so after a feed type the icon keeps
				// this size for later types.
				ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
				layoutParams.height = AppUtil.dpToPixel(113);
				layoutParams.width = AppUtil.dpToPixel(127);
				imageView.setLayoutParams(layoutParams);
				imageView.setVisibility(VISIBLE);
				titleTextView.setVisibility(VISIBLE);
				msgTextView.setVisibility(VISIBLE);
				break;

			// Same title and image as NO_FEED with a different detail text; it needs its own
			// params variable because all switch cases share one scope.
			case NO_FEED_CAN_POST:
				titleTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_feed_title));
				msgTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_feed_detail_can_post));
				imageView.setImageResource(R.drawable.image_feed_empty);
				ViewGroup.LayoutParams layoutParams2 = imageView.getLayoutParams();
				layoutParams2.height = AppUtil.dpToPixel(113);
				layoutParams2.width = AppUtil.dpToPixel(127);
				imageView.setLayoutParams(layoutParams2);
				imageView.setVisibility(VISIBLE);
				titleTextView.setVisibility(VISIBLE);
				msgTextView.setVisibility(VISIBLE);
				break;

			// INVISIBLE rather than GONE, so the hidden views still take their space in the
			// layout.
			case NONE:
			default:
				imageView.setVisibility(INVISIBLE);
				titleTextView.setVisibility(INVISIBLE);
				msgTextView.setVisibility(INVISIBLE);
		}

		// The button depends only on the Runnable: a label without a Runnable still hides it.
		if (actionButtonRunnable != null) {
			actionButton.setVisibility(VISIBLE);
			actionButton.setText(actionButtonLabel);
			// Each call installs a new listener that replaces the previous one and runs the
			// Runnable given in this call.
			actionButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					actionButtonRunnable.run();
				}
			});

		} else {
			// The listener from an earlier call stays attached, but the invisible button receives
			// no clicks.
			actionButton.setVisibility(INVISIBLE);
		}
	}

}
