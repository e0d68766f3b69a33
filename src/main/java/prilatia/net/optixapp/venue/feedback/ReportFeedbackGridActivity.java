/*
 * Shows the issue catalogue as a three-column grid of tinted icons with titles. Tapping a cell
 * starts the next reporting screen for a result, passing the tapped position as the issue index;
 * if that screen returns RESULT_OK this screen finishes as well. A help link opens an FAQ page and
 * stays disabled, with a loading screen shown, until the activity resumes.
 */
package prilatia.net.optixapp.venue.feedback;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.OptixViewUtils;

public class ReportFeedbackGridActivity extends GenericActivity {
    /**
     * Shared by the layout manager and the spacing decorator; the decorator's right-column test
     * uses a literal 2, so it assumes this value is 3.
     */
    static final int NUMBER_OF_COLUMNS = 3;
    /**
     * Matched in onActivityResult to tell the issue screen's result apart from any other.
     */
    static final int REQUEST_CODE_REPORT_ISSUE = 2;
    static final long ZENDESK_FAQ_ARTICLE_NUMBER = 115010087767L;

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set first, or the findViewById calls below would find nothing.
        setContentView(R.layout.activity_feedback_grid);

        setupDefaultToolbar("Report an issue");

        // Setup recyclerview.
        recyclerView = findViewById(R.id.gridView);
        // Needs recyclerView assigned on the line above.
        setupRecycler();

        // Setup 'help' FAQ link.
        findViewById(R.id.helpTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFAQ();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // openFAQ disabled the help link, and onPause took its loading screen down; back from the
        // FAQ page, the link works again.
        findViewById(R.id.helpTextView).setEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful report closes this grid too, so the user does not land back on it; any
        // other request code or result goes to the superclass.
        if (REQUEST_CODE_REPORT_ISSUE == requestCode && RESULT_OK == resultCode) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void setupRecycler() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, NUMBER_OF_COLUMNS);
        recyclerView.setLayoutManager(layoutManager);
        // 4 dp is converted to pixels once and used as the gap on every item.
        recyclerView.addItemDecoration(new GridViewSpacingItemDecorator(AppUtil.dpToPixel(4), NUMBER_OF_COLUMNS));
        recyclerView.setHasFixedSize(true); // Performance optimization.
        recyclerView.setAdapter(new IssueAdapter());
    }

    private void openFAQ() {
        OptixNavUtils.Misc.openCustomExtensions(this,
                "https://help.example/for-users/the-basics/how-do-i-report-an-issue-in-my-venue",
                "Report issue FAQ");

        // Looked up again here rather than kept in a field.
        View helpTextView = findViewById(R.id.helpTextView);
        // Disabling the help view stops further taps from opening the page again until onResume.
        helpTextView.setEnabled(false);
        showLoadingScreen();
    }

    private static class GridViewSpacingItemDecorator extends RecyclerView.ItemDecoration {
        private final int space;
        private final int columns;
        GridViewSpacingItemDecorator(int space, int columns) {
            this.space = space;
            this.columns = columns;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every cell gets the same bottom gap, so rows stay evenly spaced; horizontal gaps
            // depend on the column.
            outRect.bottom = space;

            // Position can be RecyclerView.NO_POSITION (-1) for a view being removed; -1 % 3 is -1
            // in Java, which falls to the middle-column branch.
            int position = parent.getChildAdapterPosition(view);
            // Column comes from position modulo columns: position 4 gives 4 % 3 = 1, a middle cell
            // with space on both sides, and position 5 gives 2, a right cell with space only on
            // its right.
            if (0 == (position % columns)) {            // left col
                outRect.left = space;
                outRect.right = 0;
            } else if (2 == (position % columns)) {     // right col
                outRect.right = space;
                outRect.left = 0;
            } else {                                    // mid col
                outRect.right = space;
                outRect.left = space;
            }
        }
    }

    /**
     * The text view carries both the title and, as a top compound drawable, the icon, so no
     * separate image view is held.
     */
    static final class IssueViewHolder extends RecyclerView.ViewHolder {
        TextView titleTextView;

        IssueViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.titleTextView);
        }
    }

    private final class IssueAdapter extends RecyclerView.Adapter<IssueViewHolder> {
        private final LayoutInflater inflater;

        IssueAdapter() {
            // Built from the activity so inflated cells pick up its theme.
            this.inflater = LayoutInflater.from(ReportFeedbackGridActivity.this);
        }

        @Override
        public IssueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the view itself.
            return new IssueViewHolder(inflater.inflate(R.layout.grid_item_issue, parent, false));
        }

        @Override
        public void onBindViewHolder(IssueViewHolder holder, int position) {
            // Adapter position indexes straight into the catalogue, with no mapping between them.
            Issue issue = Issue.ALL_ISSUES.get(position);
            Drawable drawable = ContextCompat.getDrawable(ReportFeedbackGridActivity.this, issue.drawableResID);
            int color = ContextCompat.getColor(ReportFeedbackGridActivity.this, issue.colorResID);
            // Tints with the issue's colour before the drawable is set on the text view.
            OptixViewUtils.tintDrawable(drawable, color);

            holder.titleTextView.setText(issue.title);
            // Places the icon above the title at its intrinsic size.
            holder.titleTextView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            // The listener is set again on each bind; the position is read at click time from the
            // clicked view, not captured from this bind call.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Find which grid-item is being clicked and start next activity.
                    int position = recyclerView.getChildAdapterPosition(view);
                    // The position handed on is the catalogue index of the tapped issue, and the
                    // request code brings the result back to onActivityResult.
                    OptixNavUtils.ReportIssue.specifyReportedIssue(ReportFeedbackGridActivity.this,
                            position,
                            ReportFeedbackGridActivity.REQUEST_CODE_REPORT_ISSUE);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Equals the catalogue size, nine, so the grid fills three rows of three.
            return Issue.ALL_ISSUES.size();
        }
    }

}
