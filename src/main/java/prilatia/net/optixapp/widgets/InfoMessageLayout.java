/*
 * A layout showing a primary text, a secondary text rendered from HTML with tappable links, and up
 * to two actions: a button and a text view. The values come either from the constructor's strings
 * or from string resources in the OptixInfoLayout XML attributes. Both paths end in init, which
 * inflates include_info_message into this view and binds them. A click on either action goes to
 * the listener set for it, if any.
 */
package prilatia.net.optixapp.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilatia.net.optixapp.R;

public class InfoMessageLayout extends LinearLayout implements View.OnClickListener {

    private OnClickListener clickListener;
    private OnClickListener secondaryClickListener;

    /**
     * The fourth string labels the button and the fifth labels the action text view.
     */
    public InfoMessageLayout(Context context, String primaryText, String secondaryText, String primaryActionButtonLabel, String primaryActionText) {
        super(context);
        init(context, primaryText, secondaryText, primaryActionButtonLabel, primaryActionText);
    }

    public InfoMessageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoMessageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final Resources.Theme theme = context.getTheme();
        final TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.OptixInfoLayout, 0, 0);
        String primaryText = null;
        String secondaryText = null;
        String primaryActionLabel = null;
        String secondaryActionLabel = null;

        try {
            // The indices are positions in the OptixInfoLayout styleable array: 2 and 3 hold the
            // texts, 1 the button label and 0 the action text label. A result of -1 means the
            // attribute is absent or not a resource reference, and that value stays null.
            int rPrimaryText = a.getResourceId(2, -1);
            int rSecondaryText = a.getResourceId(3, -1);
            int rPrimaryLabel = a.getResourceId(1, -1);
            int rSecondaryLabel = a.getResourceId(0, -1);
            primaryText = rPrimaryText == -1 ? null : context.getResources().getString(rPrimaryText);
            secondaryText = rSecondaryText == -1 ? null : context.getResources().getString(rSecondaryText);
            primaryActionLabel = rPrimaryLabel == -1 ? null : context.getResources().getString(rPrimaryLabel);
            secondaryActionLabel = rSecondaryLabel == -1 ? null : context.getResources().getString(rSecondaryLabel);
        } finally {
            // recycle runs even if a string lookup throws, because the TypedArray must be given
            // back after use.
            a.recycle();
        }

        init(context, primaryText, secondaryText, primaryActionLabel, secondaryActionLabel);
    }

    public void setPrimaryButtonClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setSecondaryButtonClickListener(OnClickListener listener) {
        this.secondaryClickListener = listener;
    }

    private void init(Context context, String primaryText, String secondaryText, String primaryActionLabel, String secondaryActionLabel) {
        // With this view as root, the layout's views become its children, so the findViewById
        // calls below search them.
        inflate(context, R.layout.include_info_message, this);

        TextView primaryTextView = findViewById(R.id.primaryText);
        TextView secondaryTextView = findViewById(R.id.secondaryText);
        secondaryTextView.setClickable(true);
        secondaryTextView.setMovementMethod(LinkMovementMethod.getInstance());

        Button primaryActionButton = findViewById(R.id.primaryActionButton);
        // Both actions share this view as their listener, and onClick tells them apart by id.
        primaryActionButton.setOnClickListener(this);
        TextView secondaryActionTextView = findViewById(R.id.primaryActionText);
        secondaryActionTextView.setOnClickListener(this);

        // A missing label hides its action with INVISIBLE, so the action still takes up its space
        // in the layout.
        primaryActionButton.setVisibility(primaryActionLabel == null ? INVISIBLE : VISIBLE);
        secondaryActionTextView.setVisibility(secondaryActionLabel == null ? INVISIBLE : VISIBLE);
        primaryTextView.setText(primaryText);
        // A null secondary text clears the view instead of being passed to Html.fromHtml.
        secondaryTextView.setText(secondaryText == null ? null : Html.fromHtml(secondaryText));
        primaryActionButton.setText(primaryActionLabel);
        secondaryActionTextView.setText(secondaryActionLabel);
    }

    @Override
    public void onClick(View view) {
        // Listeners are read at click time, so one set after construction takes effect on the next
        // click.
        if (view.getId() == R.id.primaryActionButton) {
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        }

        if (view.getId() == R.id.primaryActionText) {
            if (secondaryClickListener != null) {
                secondaryClickListener.onClick(view);
            }
        }
    }
}
