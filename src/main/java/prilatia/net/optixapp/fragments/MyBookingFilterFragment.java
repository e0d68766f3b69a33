/*
 * Shows the user's bookings for one time filter, past or active, and one category, rooms or desks,
 * grouped under month headings. onCreate reads the mode and booking type from the arguments.
 * onStart and pull-to-refresh both call reloadMyBookings, which passes this fragment to
 * APIBookingService as the callback. On success the bookings are sorted and interleaved with month
 * header strings in displayList, which backs a new adapter; on failure the list is cleared. A
 * child message fragment replaces the list when nothing is shown, and reloadMyBookings relies on
 * delayedSwipeRefresh, which onActivityCreated creates before onStart runs.
 */
package prilatia.net.optixapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.bookings.MyRoomBookingsActivity;
import prilatia.net.optixapp.activities.bookings.RoomBookingDetailActivity;
import prilatia.net.optixapp.activities.bookings.RoomListingActivity;
import prilatia.net.optixapp.adapters.BookingInfoAdapter;
import prilatia.net.optixapp.api.APIBookingService;
import prilatia.net.optixapp.bookings.active.ActiveBookingActivity;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.rx.DelayedSwipeRefresh;
import prilatia.net.optixapp.widgets.BottomSheetDelegate;
import prilatia.net.optixapp.widgets.WarningMessageLayout;

public class MyBookingFilterFragment extends Fragment implements APIBookingService.APIBookingService_GetMyBookings {

    /**
     * Argument key for the BookingFilterMode; the booking type travels under RoomListingActivity's
     * extra key in the same bundle.
     */
    public static final String BOOKING_FILTER_TYPE = "booking_filter_type";

    // ============================
    //          Get Instance
    // ============================

    public static MyBookingFilterFragment newInstance(BookingFilterMode mode, String type) {
        MyBookingFilterFragment fragment = new MyBookingFilterFragment();
        Bundle args = new Bundle();
        // The type string goes in as a Serializable, but onCreate reads it back with getString,
        // which works because String is serializable.
        args.putSerializable(BOOKING_FILTER_TYPE, mode);
        args.putSerializable(RoomListingActivity.Companion.getEXTRA_BOOKING_TYPE(), type);
        fragment.setArguments(args);
        return fragment;
    }

    // ==========================================
    //          Enum : Booking Filter Mode
    // ==========================================

    public enum BookingFilterMode {
        /**
         * Past requests the PAST filter and sorts newest first; Active requests the ACTIVE filter,
         * sorts oldest first and offers a make-a-booking action when the list is empty.
         */
        Past,
        Active,
    }

    // ========================
    //          Services
    // ========================

    private APIBookingService bookingService;
    /**
     * Created in onActivityCreated with the values 300 and 800; both callbacks switch it off again
     * after reloadMyBookings switches it on.
     */
    private DelayedSwipeRefresh delayedSwipeRefresh;

    // ===========================
    //          View Holder
    // ===========================

    private ListView bookingInfoListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private BookingInfoAdapter adapter;
    /**
     * Holds String month headers mixed with BookingInfo rows, in display order, so a list position
     * maps straight to an entry here.
     */
    private ArrayList<Object> displayList;
    private FullsizeMessageFragment fullsizeMessage;

    // ========================
    //          Variable
    // ========================

    private BookingFilterMode mode;
    /**
     * Only the room type is matched, ignoring case; any other value makes reloadMyBookings request
     * desk bookings.
     */
    private String bookingType = Workspace.BOOKING_TYPE_ROOM;

    // =======================================
    //          Methods : Lifecycle Events
    // =======================================

    public MyBookingFilterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
        // Without arguments, mode stays null, so every comparison against a mode constant below is
        // false.
        if (getArguments() != null) {
            mode = (BookingFilterMode)getArguments().getSerializable(BOOKING_FILTER_TYPE);
            // Falls back to the room type when the key is absent from the arguments.
            bookingType = getArguments().getString(RoomListingActivity.Companion.getEXTRA_BOOKING_TYPE(), Workspace.BOOKING_TYPE_ROOM);
        }

        bookingService = new APIBookingService(getContext());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_booking_filter, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.bookingSwipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadMyBookings();
            }
        });

        bookingInfoListView = (ListView) view.findViewById(R.id.bookingInfoListView);
        bookingInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are Strings, so tapping a month heading does nothing.
                if (displayList.get(position) instanceof BookingInfo) {
                    Intent intent = new Intent(getActivity(), RoomBookingDetailActivity.class);
                    intent.putExtra("booking", (BookingInfo)displayList.get(position));
                    // The booking type is forwarded so the detail screen knows whether it is
                    // showing a room or a desk.
                    intent.putExtra(RoomListingActivity.Companion.getEXTRA_BOOKING_TYPE(), bookingType);

                    startActivity(intent);
                }
            }
        });

        // The message fragment is declared in this fragment's layout and stays hidden until a load
        // result decides whether it is needed.
        fullsizeMessage = (FullsizeMessageFragment) getChildFragmentManager().findFragmentById(R.id.fullsize_message_fragment);
        fullsizeMessage.getView().setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list drives the bottom sheet's offset only when this fragment is hosted by
        // ActiveBookingActivity.
        if (getActivity() instanceof ActiveBookingActivity) {
            BottomSheetDelegate delegate = ((ActiveBookingActivity)getActivity()).getBottomSheetDelegate();
            delegate.setSheetOffsetForScrollableElement(bookingInfoListView);
        }

        delayedSwipeRefresh = DelayedSwipeRefresh.from(swipeRefreshLayout, 300, 800);
    }

    @Override
    public void onStart() {
        super.onStart();

        reloadMyBookings();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // ============================
    //          API Service
    // ============================

    public void reloadMyBookings() {

        delayedSwipeRefresh.setRefreshing(true);
        // The mode picks the time filter and the type picks the category, so Active with the type
        // "desk" requests ACTIVE and DESK.
        if (mode == BookingFilterMode.Active) {
            if(bookingType.equalsIgnoreCase(Workspace.BOOKING_TYPE_ROOM)){
                bookingService.getMyBookings(APIBookingService.MyBookingsTimeFilter.ACTIVE, APIBookingService.MyBookingsCategory.ROOM, this);

            }else{
                bookingService.getMyBookings(APIBookingService.MyBookingsTimeFilter.ACTIVE, APIBookingService.MyBookingsCategory.DESK, this);

            }
        }
        else {
            if(bookingType.equalsIgnoreCase(Workspace.BOOKING_TYPE_ROOM)){
                bookingService.getMyBookings(APIBookingService.MyBookingsTimeFilter.PAST, APIBookingService.MyBookingsCategory.ROOM, this);

            }else{
                bookingService.getMyBookings(APIBookingService.MyBookingsTimeFilter.PAST, APIBookingService.MyBookingsCategory.DESK, this);
            }
        }
    }

    @Override
    public void apiBookingService_getMyBookingsSuccess(ArrayList<BookingInfo> bookings) {
        // A null context means the fragment is no longer attached, so the whole result is ignored.
        if (getContext() != null) {
            delayedSwipeRefresh.setRefreshing(false);
            if (adapter!= null) {
                adapter = null;
            }

            displayList = null;
            displayList = new ArrayList<>();

            if (bookings != null && bookings.size() > 0) {
                if(mode == BookingFilterMode.Past) {
                    // Newest first: check-in times 100, 300, 200 come out as 300, 200, 100.
                    Collections.sort(bookings, new Comparator<BookingInfo>() {
                        @Override
                        public int compare(BookingInfo o1, BookingInfo o2) {
                            return Integer.valueOf(o2.checkinTime).compareTo(o1.checkinTime);
                        }
                    });
                }
                else{
                    Collections.sort(bookings, new Comparator<BookingInfo>() {
                        @Override
                        public int compare(BookingInfo o1, BookingInfo o2) {
                            return Integer.valueOf(o1.checkinTime).compareTo(o2.checkinTime);
                        }
                    });
                }

                Calendar cal = AppUtil.getCalendarInstance(getContext());
                // No month key is negative, so -1 makes the first booking always open a header.
                int sectionYyyymm = -1;
                for (int i = 0; i < bookings.size(); i++) {
                    BookingInfo booking = bookings.get(i);

                    // checkinTime is in seconds; the long literal keeps the multiplication by 1000
                    // from overflowing int.
                    cal.setTimeInMillis(booking.checkinTime * 1000l);
                    // Calendar.MONTH runs from 0 to 11, so year times 100 plus month gives each
                    // month its own key, for example year Y with month index 2 gives Y*100+2.
                    int yyyymm = ( cal.get(Calendar.YEAR) * 100 ) + cal.get(Calendar.MONTH);

                    // Sorting made same-month bookings contiguous, so each month gets one header:
                    // bookings in months A, A and B become headerA, b1, b2, headerB, b3.
                    if (yyyymm != sectionYyyymm) {
                        sectionYyyymm = yyyymm;
                        displayList.add(AppUtil.dateStringMMMMYYYY(getContext(), booking.checkinTime));
                    }

                    displayList.add(bookings.get(i));
                }

                // The adapter is built only when there are bookings; otherwise it stays null and
                // the list shows nothing.
                adapter = new BookingInfoAdapter(getContext(), displayList);
            }

            // Clearing the adapter first makes the ListView drop its current rows before the new
            // adapter, which may be null, is attached.
            bookingInfoListView.setAdapter(null);
            bookingInfoListView.setAdapter(adapter);

            // displayList is empty only when bookings was null or empty, since each booking adds
            // at least one entry.
            if (displayList.size() == 0) {
                fullsizeMessage.getView().setVisibility(View.VISIBLE);
                if(mode == BookingFilterMode.Past){
                    fullsizeMessage.setType(WarningMessageLayout.MessageType.NO_PAST_BOOKINGS);

                }
                else{
                    // The action button reaches the booking flow only when the host is
                    // MyRoomBookingsActivity; in any other host it does nothing.
                    fullsizeMessage.setType(WarningMessageLayout.MessageType.NO_ACTIVE_BOOKINGS,
                            getString(R.string.fullsizeMessageFragment_Make_a_booking), new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() instanceof MyRoomBookingsActivity) {
                                MyRoomBookingsActivity callback = ((MyRoomBookingsActivity)getActivity());
                                callback.onCreateBookingClicked();
                            }
                        }
                    });
                }
            }
            else {
                fullsizeMessage.getView().setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void apiBookingService_getMyBookingFailed(int code, String message, String detail) {
        if (getContext() != null) {
            delayedSwipeRefresh.setRefreshing(false);
            if (adapter!= null) {
                adapter = null;
            }
            // On failure the list is emptied and the message fragment is shown without setting its
            // message type, so it keeps the last type it was given.
            bookingInfoListView.setAdapter(null);
            fullsizeMessage.getView().setVisibility(View.VISIBLE);
        }
    }

}
