/*
 * Full-screen message panel that wraps a WarningMessageLayout and can be configured before or
 * after its view exists. setType stores the message type, and optionally an action label and
 * runnable, in fields. If the view is already built it is updated at once; otherwise onCreateView
 * applies the stored values when it inflates the layout.
 */
package prilatia.net.optixapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.widgets.WarningMessageLayout;

public class FullsizeMessageFragment extends Fragment {

    private WarningMessageLayout messageLayout;
    private String actionButtonLabel;
    private Runnable actionButtonRunnable;
    private WarningMessageLayout.MessageType messageType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        messageLayout = (WarningMessageLayout)inflater.inflate(R.layout.fragment_fullsize_message, container, false);

        // With no type stored, the layout keeps its inflated default. The action variant is used
        // only when the label and the runnable are both set; otherwise the plain type is shown.
        if (messageType != null) {
            if (actionButtonLabel != null && actionButtonRunnable != null) {
                messageLayout.setMessageType(messageType, actionButtonLabel, actionButtonRunnable);
            } else {
                messageLayout.setMessageType(messageType);
            }
        }
        return messageLayout;
    }

    /**
     * This overload clears any stored label and runnable, so a later re-creation of the
     * view shows no action button.
     */
    public void setType(WarningMessageLayout.MessageType type) {
        messageType = type;
        actionButtonLabel = null;
        actionButtonRunnable = null;
        if (messageLayout != null) {
            messageLayout.setMessageType(type);
        }
    }

    /**
     * Stores the label and runnable as given, nulls included; a live layout receives them
     * unchanged, while a later onCreateView falls back to the plain variant if either one is null.
     */
    public void setType(WarningMessageLayout.MessageType type,
            @Nullable String actionButtonLabel, @Nullable Runnable actionButtonRunnable) {
        messageType = type;
        this.actionButtonLabel = actionButtonLabel;
        this.actionButtonRunnable = actionButtonRunnable;
        if (messageLayout != null) {
            messageLayout.setMessageType(type, actionButtonLabel, actionButtonRunnable);
        }
    }
}
