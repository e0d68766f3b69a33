/*
 * Shows a floor-plan image, overlays a range marker for each other beacon on the plan, and turns
 * pan, zoom and tap reports from the enclosing FloorPlanLayout into cursor and hint updates.
 * newInstance packs the plan and the selected beacon into arguments, onCreateView unpacks them,
 * and buildInitialLayout starts the image load. Once the bitmap arrives, resizeMapLayout sizes the
 * image and marker layer to its pixel size, converts ranges from plan units to pixels, places the
 * markers and centres the view on the selected beacon. imageWidth must be set before
 * calculateBoundaryPixel can return anything but 0.
 */
package prilatia.net.optixapp.beacons.floorPlan;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.dataModels.DashboardBeacon;
import prilatia.net.optixapp.utilities.AppUtil;

public class FloorPlanFragment extends Fragment implements FloorGestureListener {

    FloorPlanLayout floorPlanLayout;

    FloorPlan floorPlan;
    DashboardBeacon floorPlanBeacon;

    ImageView floorImageView;
    FrameLayout floorPlanBeaconLayout;
    CursorView cursorView;
    ProgressBar progressBar;
    Button acceptButton;

    /**
     * Selected beacon's range converted to image pixels; handed to the cursor on every zoom so its
     * range circle follows the plan scale.
     */
    float boundaryPixelSize = 0;
    float scale = 0;
    int imageWidth = 0;
    int imageHeight = 0;

    /**
     * -1 until the first touch; compared with the release position to tell a tap from a drag.
     */
    float touchedX = -1;
    float touchedY = -1;

    /**
     * Set once the hint has been faded in and nothing clears it, so the hint and accept button
     * appear at most once per fragment instance.
     */
    boolean hintShown = false;

    /**
     * Picasso keeps only a weak reference to a Target, so this field keeps the anonymous target
     * from being collected before the bitmap arrives.
     */
    Target floorPlanTarget;

    public FloorPlanFragment() {
        super();
    }

    /**
     * The keys must match those read in onCreateView; a null plan leads to the no-map layout and a
     * null beacon to the default range.
     */
    public static FloorPlanFragment newInstance(FloorPlan floorPlan, DashboardBeacon beacon) {

        final FloorPlanFragment fragment = new FloorPlanFragment();
        final Bundle args = new Bundle();
        args.putParcelable("floor_plan", floorPlan);
        args.putParcelable("floor_plan_beacon", beacon);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments both fields stay null and the no-map layout is shown.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            floorPlan = bundle.getParcelable("floor_plan");
            floorPlanBeacon = bundle.getParcelable("floor_plan_beacon");
        }
        View v = inflater.inflate(R.layout.fragment_floor_plan, container, false);
        buildInitialLayout(v);
        return v;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() != null) {
            // Calls buildInitialLayout again on the view built in onCreateView, which repeats the
            // view lookups and the image request.
            buildInitialLayout(getView());
        }

    }

    private void buildInitialLayout(View view) {

        final RelativeLayout mapLayout = view.findViewById(R.id.map_layout);
        final RelativeLayout noMapLayout = view.findViewById(R.id.no_map_layout);

        // Without a plan only the no-map message is shown; the map views and acceptButton are
        // never looked up, so those fields stay null.
        if (floorPlan == null) {
            mapLayout.setVisibility(View.GONE);
            noMapLayout.setVisibility(View.VISIBLE);
        } else {
            noMapLayout.setVisibility(View.GONE);

            // set up map drawing layer
            cursorView = view.findViewById(R.id.map_cursor);
            // boundaryPixelSize is still 0 here; resizeMapLayout calls zooming again once the real
            // size is known.
            zooming(1);

            // set up floor plan layer
            floorPlanLayout = view.findViewById(R.id.zoomable_layout);
            floorPlanLayout.setFloorGestureListener(this);
            floorPlanBeaconLayout = floorPlanLayout.findViewById(R.id.zoomable_image_layout);

            progressBar = view.findViewById(R.id.progress);
            progressBar.setVisibility(View.VISIBLE);

            floorImageView = floorPlanLayout.findViewById(R.id.zoomable_image);

            // acceptButton is found only in this branch; a null or empty URL just shows a toast
            // and leaves the progress bar visible.
            if (floorPlan.fileUrl != null && floorPlan.fileUrl.length() != 0) {
                AppUtil.loadImage(getContext(), floorImageView, floorPlan.fileUrl, 0, new Callback() {
                    @Override
                    public void onSuccess() {
                        // After AppUtil.loadImage reports success the same URL is fetched again as
                        // a Bitmap, whose pixel width and height drive all later layout.
                        Picasso.with(mapLayout.getContext()).load(floorPlan.fileUrl).into(floorPlanTarget = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                // The map becomes visible only once a bitmap is available.
                                mapLayout.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                resizeMapLayout(bitmap);
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(mapLayout.getContext(), R.string.FloorPlan_image_failed, Toast.LENGTH_LONG).show();

                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                            }
                        });


                    }

                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(mapLayout.getContext(), R.string.FloorPlan_image_failed, Toast.LENGTH_LONG).show();
                    }
                });

                acceptButton = view.findViewById(R.id.accept_button);
                // Starts hidden; stopping reveals it after the first tap.
                enableAcceptButton(false);

            } else {
                Toast.makeText(getContext(), R.string.FloorPlan_image_null, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void resizeMapLayout(Bitmap bitmap) {

        progressBar.setVisibility(View.GONE);

        // Stored before calculateBoundaryPixel runs, since it returns 0 while imageWidth is 0.
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();

        // range circle size of the selected beacon, or a default range of 5
        if (floorPlanBeacon == null) {
            // The range and floorPlan.width must share a unit, since calculateBoundaryPixel
            // divides one by the other.
            setBoundaryPixelSize(calculateBoundaryPixel(5));
        } else {
            setBoundaryPixelSize(calculateBoundaryPixel((int) floorPlanBeacon.getRange()));
        }

        // set image view width and height to maintain aspect ratio and be zoomable
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageWidth, imageHeight);
        params.gravity = Gravity.CENTER;
        floorImageView.setLayoutParams(params);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageWidth, imageHeight);
        layoutParams.gravity = Gravity.CENTER;
        // The marker layer gets the same pixel size as the image, so marker translations computed
        // in image pixels land on the matching spots of the picture.
        floorPlanBeaconLayout.setLayoutParams(layoutParams);

        // add beacons to layer over map
        addBeaconsToFloorPlan(floorPlanBeacon, floorPlan, imageWidth, imageHeight);


        // reset the range view to the unzoomed size
        zooming(1f);

        if (floorPlanBeacon != null) {

            // Waits for layout so the child has a nonzero width; the edge clamping in
            // applyScaleAndTranslation is skipped while the width is 0.
            ViewTreeObserver vto = floorImageView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                // centre the map on the selected beacon once laid out
                @Override
                public void onGlobalLayout() {

                    float setBeaconX = getBeaconXPosition(imageWidth, floorPlanBeacon.getLocationX());
                    float setBeaconY = getBeaconYPosition(imageHeight, floorPlanBeacon.getLocationY());

                    // Translation that puts the beacon at the image centre: width 1000 and
                    // locationX 0.3 give beaconX 300 and dx 500 - 300 = 200, shifting the image
                    // right by 200 pixels.
                    floorPlanLayout.setInitialLocation(setBeaconX, setBeaconY, imageWidth / 2, imageHeight / 2);
                    floorPlanLayout.applyScaleAndTranslation();

                    ViewTreeObserver obs = floorPlanLayout.getViewTreeObserver();
                    obs.removeOnGlobalLayoutListener(this);
                }
            });

        }

    }

    private void addBeaconsToFloorPlan(DashboardBeacon floorPlanBeacon, FloorPlan floorPlan, int imageWidth, int imageHeight) {

        // add other beacons to the map
        if (floorPlan != null && floorPlan.beacons.size() != 0) {
            // The selected beacon is matched by id and skipped; with no selected beacon every
            // beacon gets a marker.
            for (DashboardBeacon beacon : floorPlan.beacons) {
                if (floorPlanBeacon == null || beacon.getBeaconId() != floorPlanBeacon.getBeaconId())
                    addBeaconToFloorPlan(beacon, imageWidth, imageHeight);
            }
        }

    }

    private void addBeaconToFloorPlan(DashboardBeacon addedBeacon, int imageWidth, int imageHeight) {

        if (addedBeacon != null ) {


            // Each marker uses its own range, truncated to a whole number of plan units before
            // conversion to pixels.
            float addedBoundaryPixel = calculateBoundaryPixel(((int) addedBeacon.getRange()));

            // Square view whose side is the range diameter in pixels.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(((int) addedBoundaryPixel) * 2, ((int) addedBoundaryPixel) * 2);

            CursorView beaconView = new CursorView(floorPlanBeaconLayout.getContext());

            beaconView.hideCircle();
            beaconView.scaleRangeView(1, addedBoundaryPixel);

            beaconView.setLayoutParams(params);

            floorPlanBeaconLayout.addView(beaconView);

            // Subtracting the radius centres the square on the beacon point: radius 50 and beacon
            // x 300 give translation 250, so the centre sits at 300.
            beaconView.setTranslationX(getBeaconXPosition(imageWidth, addedBeacon.getLocationX()) - addedBoundaryPixel);
            beaconView.setTranslationY(getBeaconYPosition(imageHeight, addedBeacon.getLocationY()) - addedBoundaryPixel);

        }
    }

    /**
     * Beacon locations are fractions of the image size, e.g. 0.25 of width 800 is 200 pixels.
     */
    private float getBeaconXPosition(int imageWidth, float beaconXPositionPercentage) {
        return (imageWidth) * beaconXPositionPercentage;
    }

    private float getBeaconYPosition(int imageHeight, float beaconYPositionPercentage) {
        return (imageHeight) * beaconYPositionPercentage;
    }

    /**
     * Converts a range in plan units to image pixels: width 20 over 1000 pixels is 0.02 units per
     * pixel, so range 5 gives 250 pixels. Returns 0 with no plan or before the bitmap size is
     * known.
     */
    public float calculateBoundaryPixel(int boundaryRange) {

        float boundaryPixel = 0;

        if (floorPlan != null && imageWidth != 0) {
            float realWidth = floorPlan.width;
            float realPixelValue = realWidth / (float) imageWidth;
            boundaryPixel = (float) boundaryRange / realPixelValue;
        }
        return boundaryPixel;

    }

    public void setBoundaryPixelSize(float boundaryPixelSize) {
        this.boundaryPixelSize = boundaryPixelSize;
    }

    public float getScale() {
        return scale;
    }

    /**
     * 0 when no plan was given.
     */
    public int getFloodPlanId() {
        return floorPlan != null ? floorPlan.floorPlanId : 0;
    }

    /**
     * Position fraction from FloorPlanLayout.getLocationX, -1 at an edge, or 0 before the layout
     * exists.
     */
    public float getLocationX() {
        return floorPlanLayout != null ? floorPlanLayout.getLocationX() : 0;
    }

    public float getLocationY() {
        return floorPlanLayout != null ? floorPlanLayout.getLocationY() : 0;
    }

    @Override
    public void touched(float x, float y) {

        if (cursorView != null) {
            cursorView.hideRangeCircle();
        }

        touchedX = x;
        touchedY = y;

    }

    @Override
    public void moving(float x, float y) {

    }

    @Override
    public void zooming(float scale) {
        this.scale = scale;
        if (cursorView != null)
            cursorView.scaleRangeView(this.scale, boundaryPixelSize);
    }

    @Override
    public void stopping(float x, float y) {

        if (cursorView != null) {
            cursorView.showRangeCircle();
        }


        // FloorPlanLayout passes the previous translation on press and the current one on release,
        // so equal values mean the plan was not moved, e.g. 40 on press and 40 on release; exact
        // float equality means a drag ending at the same translation also counts.
        if (touchedX == x && touchedY == y) {
            animateHint(true);
        }

    }

    /**
     * Showing is guarded by hintShown; hiding is not, and it does not clear hintShown.
     */
    public void animateHint(boolean show) {

        if (getView() != null) {

            if (show) {
                if (!hintShown) {
                    getView().findViewById(R.id.hint_overlay_layout).animate().alpha(1).setDuration(100).start();
                    enableAcceptButton(true);
                    hintShown = true;
                }
            } else {
                getView().findViewById(R.id.hint_overlay_layout).animate().alpha(0).setDuration(100).start();
            }
        }
    }

    /**
     * Needs acceptButton, which buildInitialLayout sets only when the plan has an image URL. A
     * click hides the hint and this button, and the listener is dropped while hidden.
     */
    public void enableAcceptButton(boolean enable) {
        if (enable) {
            acceptButton.setClickable(true);
            acceptButton.setVisibility(View.VISIBLE);
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateHint(false);
                    enableAcceptButton(false);
                }
            });
        } else {
            acceptButton.setClickable(false);
            acceptButton.setVisibility(View.GONE);
            acceptButton.setOnClickListener(null);
        }
    }

}
