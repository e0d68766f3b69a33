/*
 * Builds and shows a styled AlertDialog for a failed request, picking its title, message and
 * buttons from an error code. Every constructor funnels into setup, which does all the work, so
 * creating an instance is what shows the dialog. setup maps the code to text in this order:
 * negative client codes, the 4xx, 5xx and 6xx ranges, then special values. It falls back to the
 * caller's title and message, prepends an optional prefix, and adds either caller-supplied
 * ApiErrorDialogButton actions or default buttons. It then shows the dialog and restyles it, and
 * any dismissal hides the activity's loading screen.
 */
package prilatia.net.optixapp.utilities;

import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;

public class ApiErrorDialogUtil {

    private boolean retryOnly = false;

    /**
     * Retry-only form: the dialog cannot be cancelled, and its single positive button runs
     * retryButton.
     */
    public ApiErrorDialogUtil(GenericActivity activity, int errorCode, String fallbackTitle, String fallbackMessage, String customMessagePrefix, final ApiErrorDialogButton retryButton) {
        setup(activity, errorCode, fallbackTitle, fallbackMessage, customMessagePrefix, null, null, retryButton, true,null);
    }

    /**
     * Full form: okButton and cancelButton replace the default buttons, retryButton becomes a
     * neutral button, and cancel runs when the dialog is cancelled rather than clicked.
     */
    public ApiErrorDialogUtil(GenericActivity activity, int errorCode, String fallbackTitle, String fallbackMessage, String customMessagePrefix, final ApiErrorDialogButton okButton, final ApiErrorDialogButton cancelButton, final ApiErrorDialogButton retryButton, final ApiErrorDialogButton cancel) {
        setup(activity, errorCode, fallbackTitle, fallbackMessage, customMessagePrefix, okButton, cancelButton, retryButton, false,cancel);
    }

    /**
     * Same as the full form, with no cancel callback.
     */
    public ApiErrorDialogUtil(GenericActivity activity, int errorCode, String fallbackTitle, String fallbackMessage, String customMessagePrefix, final ApiErrorDialogButton okButton, final ApiErrorDialogButton cancelButton, final ApiErrorDialogButton retryButton) {
        this(activity, errorCode, fallbackTitle, fallbackMessage, customMessagePrefix, okButton, cancelButton, retryButton, null);
    }

    private void setup(final GenericActivity activity, int errorCode, String fallbackTitle, String fallbackMessage, String customMessagePrefix, final ApiErrorDialogButton okButton, final ApiErrorDialogButton cancelButton, final ApiErrorDialogButton retryButton, boolean retryOnly, final ApiErrorDialogButton cancelButtonFinal) {
        // Nothing is shown for a null activity or one that is not resumed, so a late error
        // callback on a paused screen is dropped.
        if (activity != null && activity.isActivityResumed()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String dTitle = null;
            String dMessage = null;
            Boolean canRelogin = false;
            /**
             * CLIENT ERROR - errors from the frontend
             */
            if (errorCode == -100) {
                dTitle = "No Internet Connection";
                dMessage = "Oops! Unable to connect to our server. Please ensure the app has access to an active internet connection.";
            } else if (errorCode == -101) {
                dTitle = "Connection Error";
                dMessage = "Oops! Unable to connect to our server. Please ensure the app has access to an active internet connection.";
            } else if (errorCode == -102) {
                dTitle = "Server Error";
                dMessage = "Oops! The server maybe temporarily unavailable. Please try again later.";
            } else if (errorCode == -103) {
                dTitle = "Unexpected Error";
                dMessage = "Oops! There are some problems trying to send your request to the server.";
            } else if (errorCode >= 400 && errorCode < 500) {
                /**
                 * API ERROR - 4xx
                 */
                if (errorCode == 401) {
                    dTitle = "Session Expired";
                    dMessage = "For security reasons. Please login again.";
                } else if (errorCode == 402) {
                    // 402 shows no dialog at all and logs the user out straight away.
                    activity.logout();
                    return;
                } else if (errorCode == 429) {
                    dTitle = "Oops!";
                    dMessage = "You have used the wrong password multiple times. Please reset your password using \"Forgot Password\".";
                } else {
                    dTitle = "Oops!";
                    dMessage = "The resource you are accessing may be no longer available.";
                }

                // Every 4xx code except 429 offers re-login. For example, 403 yields "Oops!", the
                // resource message, and, with no custom buttons, "Login again" plus "Cancel".
                if (errorCode != 429) {
                    canRelogin = true;
                }
            } else if (errorCode >= 500 && errorCode < 600) {
                /**
                 * API ERROR - 5xx
                 */
                dTitle = "Oops!";
                dMessage = "The resource you are accessing may be no longer available.";
            } else if (errorCode >= 600 && errorCode < 700) {
                /**
                 * API ERROR - 6xx
                 */
                if (errorCode == 620) {
                    dTitle = "One desk at a time please!";
                    dMessage = "Please end or cancel the other booking for this time, before booking this desk.";
                } else if (errorCode == 621) {
                    dTitle = "One desk at a time please!";
                    dMessage = "End or cancel the other booking for this time, before booking this desk.";
                } else {
                    dTitle = fallbackTitle;
                    dMessage = fallbackMessage;
                }
            } else {
                /**
                 * API ERROR - Unknown/Unexpected/Default
                 */
                if (errorCode == -999) {
                    return;
                }
                else if (errorCode == 999) {
                    // 999 forces both title and message to come from the caller's fallbacks below.
                    dTitle = null;
                    dMessage = null;
                } else {
                    dTitle = "Unexpected Error";
                    dMessage = "Oops! The app ran into an unexpected error.";
                }
            }

            // Any text still null takes the caller's fallback, which may itself be null.
            if (dTitle == null) {
                dTitle = fallbackTitle;
            }
            if (dMessage == null) {
                dMessage = fallbackMessage;
            }
            // The prefix goes on its own line above the message. With prefix "Booking failed" and
            // code 500, the message becomes "Booking failed\nThe resource you are accessing may be
            // no longer available.".
            if (customMessagePrefix != null) {
                if (dMessage == null) {
                    dMessage = customMessagePrefix;
                }
                else {
                    dMessage = customMessagePrefix + "\n" + dMessage;
                }
            }

            builder.setTitle(dTitle);
            builder.setMessage(dMessage);
            // In retry-only mode, back and outside taps do not close the dialog, so the retry
            // button is the way out.
            if (retryOnly) {
                builder.setCancelable(false);
            }
            if (retryOnly == false) {
                // Supplying either custom button drops the default Login again / OK buttons, even
                // for 4xx codes.
                if (okButton != null || cancelButton != null) {
                    if (okButton != null) {
                        builder.setPositiveButton(okButton.label, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                okButton.action.run();
                            }
                        });
                    }
                    if (cancelButton != null) {
                        builder.setNegativeButton(cancelButton.label, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                cancelButton.action.run();
                            }
                        });
                    }
                } else {
                    if (canRelogin) {
                        builder.setPositiveButton("Login again", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                activity.logout();
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                    } else {
                        // A no-op listener is enough, because AlertDialog dismisses itself after
                        // any button click.
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                    }
                }
            }
            // Retry takes the positive slot in retry-only mode and the neutral slot otherwise, so
            // it never displaces a custom OK button.
            if (retryButton != null) {
                if (retryOnly) {
                    builder.setPositiveButton(retryButton.label, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            retryButton.action.run();
                        }
                    });
                } else {
                    builder.setNeutralButton(retryButton.label, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            retryButton.action.run();
                        }
                    });
                }
            }
            // This fires only on cancellation (back key or outside touch), not on button clicks.
            if (cancelButtonFinal != null) {
                builder.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        cancelButtonFinal.action.run();
                    }
                });
            }

            AlertDialog dialog = builder.create();
            // The dialog is shown before styling because its window and buttons are only available
            // once shown. Before then, getButton would return null here.
            dialog.show();
            // Registered after show; it still runs on every later dismissal, whether by button,
            // cancel or code.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (activity != null) {
                        activity.hideLoadingScreen(false);
                    }
                }
            });
            dialog.getWindow().setBackgroundDrawableResource(R.color.white);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            // The width comes from AppUtil rather than the theme default.
            lp.width = AppUtil.getMaterialDialogSize(activity);
            dialog.getWindow().setAttributes(lp);

            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            if (textView != null) {
                textView.setTextColor(ContextCompat.getColor(activity, R.color.black_secondary));
            }
            // Each button is null-checked, since a dialog may lack the negative or neutral slot.
            Button b = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (b != null) {
                b.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            }
            b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (b != null) {
                b.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            }
            b = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (b != null) {
                b.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            }
        }
    }
}
