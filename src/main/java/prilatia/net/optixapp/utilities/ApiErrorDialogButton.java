/*
 * Pairs a button label with the Runnable that ApiErrorDialogUtil runs when that button is clicked.
 */
package prilatia.net.optixapp.utilities;

public class ApiErrorDialogButton {

    final String label;
    final Runnable action;

    public ApiErrorDialogButton(String label,Runnable action) {
        this.label = label;
        this.action = action;
    }
}
