/*
 * Collects card details through an EditCardFragment, checks them against a Stripe Card, exchanges
 * a valid card for a Stripe token and passes the token id, with the member and organisation ids,
 * to AddPaymentMethodViewModel. The fragment's callbacks each write one field into the shared
 * stripeCard and return whether that field is valid. The brand-dependent format, digit count and
 * CVC length are read from that same card. buildCard replaces the card, and the processingCard
 * flag blocks a second submission until the token error handler, an AuthenticationException or
 * addPaymentResult clears it. When the overlay animation completes, the activity returns RESULT_OK
 * and finishes.
 */
package prilatia.net.optixapp.payments.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.cooltechworks.creditcarddesign.EditCardFragment;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.exception.AuthenticationException;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import javax.inject.Inject;

import org.json.JSONObject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.payments.PaymentRepository;

public class AddPaymentMethodActivity extends GenericActivity implements EditCardFragment.EditCardCallbackListener, AddPaymentMethodLifecycle.View {

    /**
     * Each X is one digit and spaces split the groups: 4+4+4+4 gives 16, matching DIGITS_STANDARD;
     * 4+6+5 gives 15 for American Express and 4+6+4 gives 14 for Diners Club.
     */
    public static final String FORMAT_STANDARD = "XXXX XXXX XXXX XXXX";
    public static final String FORMAT_AMERICAN_EXPRESS = "XXXX XXXXXX XXXXX";
    public static final String FORMAT_DINERS_CLUB = "XXXX XXXXXX XXXX";

    public static final int DIGITS_STANDARD = 16;
    public static final int DIGITS_AMERICAN_EXPRESS = 15;
    public static final int DIGITS_DINERS_CLUB = 14;

    private AddPaymentMethodViewModel viewModel;
    private Fragment editCardFragment = null;
    private Card stripeCard = null;
    /**
     * Holds -1 when the launching Intent lacks the extra, and this value is passed on unchanged to
     * addPaymentMethod.
     */
    private int memberId;
    private int orgId;
    /**
     * True from the start of a token request until a result or an error arrives. While it is true,
     * buildCard refuses to start another request.
     */
    private boolean processingCard = false;

    /**
     * Null until the inject call in onCreate fills it.
     */
    @Inject
    PaymentRepository paymentRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_payment_method);

        // Injection has to run before the view model is built, because the view model constructor
        // receives paymentRepository.
        PrilatiaApplication.appComponent(this).inject(this);
        viewModel = new AddPaymentMethodViewModel(PrilatiaApplication.instance(this), paymentRepository);
        viewModel.onViewAttached(this);

        setupDefaultToolbar(R.string.activityAddPaymentMethodActivity_title);

        Intent intent = getIntent();
        // Both ids default to -1 when the extras are missing.
        memberId = intent.getIntExtra("memberId", -1);
        orgId = intent.getIntExtra("orgId", -1);

        // Build empty card
        stripeCard = new Card(null, null, null, null);

        // Create EditCardFragment for user's input
        editCardFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // After recreation the FragmentManager restores the earlier fragment. Reusing it avoids
        // stacking a second copy into the container.
        if (editCardFragment == null) {
            editCardFragment = new EditCardFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, editCardFragment).commit();
        }

        // Client for the App Indexing API
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    protected void startScreenRecording() {
        analytics().startScreenRecording(this, R.id.fragment_container);
    }

    @Override
    public boolean validateCardNumber(String cardNumberWithWhitespace) {
        // The brand read by getCardBrand, cardNumberFormat, cardNumberNumDigits and numCvcDigits
        // comes from this card. Those methods therefore reflect the last number passed here.
        stripeCard.setNumber(cardNumberWithWhitespace);
        return stripeCard.validateNumber();
    }

    @Override
    public EditCardFragment.CardBrand getCardBrand() {
        // Matches the brand name exactly, case included. For example "American Express" maps to
        // AMERICAN_EXPRESS, while null or any unlisted name maps to UNKNOWN. compareTo returning 0
        // behaves the same as equals here.
        String cardBrand = stripeCard.getBrand();
        return
                ((cardBrand == null)
                    ? EditCardFragment.CardBrand.UNKNOWN
                    : ((cardBrand.compareTo("Visa") == 0)
                        ? EditCardFragment.CardBrand.VISA
                        : (cardBrand.equals("MasterCard")
                            ? EditCardFragment.CardBrand.MASTER_CARD
                            : (cardBrand.equals("American Express")
                                ? EditCardFragment.CardBrand.AMERICAN_EXPRESS
                                : (cardBrand.equals("Diners Club")
                                    ? EditCardFragment.CardBrand.DINERS_CLUB
                                    : (cardBrand.equals("Discover")
                                        ? EditCardFragment.CardBrand.DISCOVER
                                        : (cardBrand.equals("JCB")
                                            ? EditCardFragment.CardBrand.JCB
                                            : EditCardFragment.CardBrand.UNKNOWN)))))));
    }

    @Override
    public String cardNumberFormat() {
        String cardBrand = stripeCard.getBrand();
        // For example, "American Express" gives "XXXX XXXXXX XXXXX". A null brand, or any brand
        // other than American Express or Diners Club, gives the 16-digit standard layout.
        return (cardBrand == null)
                ? FORMAT_STANDARD
                : (cardBrand.equals("American Express")
                    ? FORMAT_AMERICAN_EXPRESS
                    : (cardBrand.equals("Diners Club")
                        ? FORMAT_DINERS_CLUB : FORMAT_STANDARD));
    }

    @Override
    public int cardNumberNumDigits() {
        String cardBrand = stripeCard.getBrand();
        return (cardBrand == null)
                ? DIGITS_STANDARD
                : (cardBrand.equals("American Express")
                    ? DIGITS_AMERICAN_EXPRESS
                    : (cardBrand.equals("Diners Club")
                        ? DIGITS_DINERS_CLUB : DIGITS_STANDARD));
    }

    @Override
    public int numCvcDigits() {
        String cardBrand = stripeCard.getBrand();
        // American Express needs 4 CVC digits. Every other brand needs 3, and so does an unknown
        // brand (null).
        return ((cardBrand != null) && (stripeCard.getBrand().equals("American Express")))
                ? 4 : 3;
    }

    @Override
    public boolean validateCvc(String cvc) {
        stripeCard.setCVC(cvc);
        return stripeCard.validateCVC();
    }

    @Override
    public boolean validateExpiryDate(Integer year, Integer month) {
        stripeCard.setExpMonth(month);
        stripeCard.setExpYear(year);
        return stripeCard.validateExpiryDate();
    }

    @Override
    public boolean validateName(String nameOnCard) {
        stripeCard.setName(nameOnCard);
        // The field is set before the check, so even an invalid name is kept. A name made only of
        // spaces still passes, because it is non-empty.
        return ((nameOnCard != null) && !nameOnCard.isEmpty());
    }

    @Override
    public boolean validateAddressZipCode(String addressZipCode) {
        // Any zip code is accepted, including null or empty.
        stripeCard.setAddressZip(addressZipCode);
        return true;
    }

    @Override
    public boolean buildCard(String cardNumberWithWhitespace, Integer month, Integer year, String cvc, String nameOnCard, String zipCode) {

        boolean isValidCard;

        // A tap made while a token request is in flight returns false and leaves the current
        // request alone.
        if (processingCard) {
            return false;
        }

        // Build the Stripe card from the entered details
        stripeCard = new Card(
            cardNumberWithWhitespace,
            month,
            year,
            cvc,
            nameOnCard,
            null,
            null,
            null,
            null,
            zipCode,
            null,
            null);

        // Validate the card and, if valid, send it to Stripe in order to obtain a card token
        // The card built above replaces the one filled in by the field callbacks. Only number,
        // expiry, CVC, name and zip are set on it.
        isValidCard = stripeCard.validateCard();
        if (isValidCard) {
            // Set before the asynchronous request starts, so a repeat call arriving before a
            // callback is turned away.
            processingCard = true;

            // Start overlay loading screen while we process the card
            showLoadingScreen();

            // Use the Stripe API to create a token for the card
            try {
                Stripe stripe = new Stripe("pk_live_YOUR_PUBLISHABLE_KEY");
                // createToken works asynchronously, so buildCard returns true once the request has
                // started, not once the card is saved. The outcome arrives later in onSuccess or
                // onError.
                stripe.createToken(
                    stripeCard,
                    new TokenCallback() {
                        @Override
                        public void onSuccess(Token token) {

                            // Create a JSONObject representation of the token
                            generateStripeJsonToken(token);

                            // Send to Optix service
                            viewModel.addPaymentMethod(orgId, memberId, token.getId());
                        }

                        @Override
                        public void onError(Exception error) {
                            Toast.makeText(AddPaymentMethodActivity.this, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                            // Clearing the flag and hiding the overlay let the user correct the
                            // card and submit it again.
                            processingCard = false;
                            hideLoadingScreen(false);
                        }
                    }
                );
            } catch (AuthenticationException ae) {
                Toast.makeText(this, ae.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                processingCard = false;
                hideLoadingScreen(false);
                isValidCard = false;
            }
        }

        return isValidCard;
    }

    /**
     * Builds a JSON string with the token id under "id" and the literal "token" under "object".
     */
    private String generateStripeJsonToken(Token token) {
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("id", token.getId());
            jsonObject.put("object","token");

            JSONObject card = new JSONObject();

        } catch (Exception e) {

        }
        return jsonObject.toString();
      }

    @Override
    protected void loadingScreenAnimationCompleted() {
        // Sets RESULT_OK with an empty Intent, so the caller learns only that this screen
        // completed.
        super.loadingScreenAnimationCompleted(true);
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Connected in onStart and disconnected in onStop; created in onCreate, which runs before
     * either.
     */
    private GoogleApiClient client;

    /**
     * One view action is built and used both when indexing starts in onStart and when it ends in
     * onStop.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("AddPaymentMethod Page") // TODO: Define a title for the content shown.
                // TODO: Replace the placeholder URL.
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The client has to be connected before indexing starts on it.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
        // onStop detached the view model and onPause took the overlay down. A card still being
        // processed gets its overlay back, so that the result handed over on attach can close it.
        if (processingCard) {
            showLoadingScreen(true);
        }
        // Pairs with onViewDetached in onStop, so the view model has a view again each time the
        // activity becomes visible.
        viewModel.onViewAttached(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
        // Detaches after indexing ends, so the view model holds no view while the activity is
        // stopped.
        viewModel.onViewDetached();
    }

    @Override
    public void addPaymentResult(boolean isSuccess) {
        // Cleared on both outcomes, so the user can submit again after a failure.
        processingCard = false;
        if (isSuccess) {
            showRefreshing(false, true);
        } else {
            showRefreshing(false, false);
            Toast.makeText(
                    AddPaymentMethodActivity.this,
                    "Unable to create card on server at the moment",
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    @Override
    public void showRefreshing(boolean shouldStart, boolean isSuccess) {
        // A true shouldStart shows the overlay and a false one hides it; isSuccess is passed
        // through to either call.
        if (shouldStart) {
            showLoadingScreen(isSuccess);
        } else {
            hideLoadingScreen(isSuccess);
        }
    }
}
