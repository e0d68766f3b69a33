/*
 * Hosts the card form fragment in a stub activity that implements its callback listener. Each
 * validator records the value it was given, and buildCard keeps every field it receives. The tests
 * drive the form through typing, keyboard actions, the next button and the pager. They then check
 * the page that is showing, the last recorded value of each field and whether a card was built.
 * Pages are counted from 0: number, expiry, cvc, name and zip.
 */
package com.cooltechworks.creditcarddesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditCardFragmentTest {

    /** Hosts the form and keeps every value the form hands it. */
    public static class CardHostActivity extends FragmentActivity implements EditCardFragment.EditCardCallbackListener {
        /**
         * Entries look like "number 4242...", "cvc 123". last() strips the prefix to read the
         * value back.
         */
        final List<String> handedOn = new ArrayList<>();
        /**
         * This stays null until the form submits, so a null shows that no card was built.
         */
        List<Object> builtCard;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            // The container gets an id of its own to receive the fragment, distinct from the
            // content frame.
            container.setId(android.R.id.content + 1);
            setContentView(container);
            // commitNow adds the fragment at once, so the form's views exist by the time setup()
            // returns.
            getSupportFragmentManager().beginTransaction().add(container.getId(), new EditCardFragment()).commitNow();
        }

        @Override public String cardNumberFormat() { return "XXXX XXXX XXXX XXXX"; }
        @Override public EditCardFragment.CardBrand getCardBrand() { return EditCardFragment.CardBrand.VISA; }
        @Override public int cardNumberNumDigits() { return 16; }
        @Override public int numCvcDigits() { return 3; }

        @Override public boolean validateCardNumber(String number) {
            handedOn.add("number " + number);
            // Validation only accepts 16 characters, the same count as cardNumberNumDigits.
            return number != null && number.length() == 16;
        }

        // EditCardFragment passes the year first, as the app's listener reads it.
        @Override public boolean validateExpiryDate(Integer year, Integer month) {
            // Recorded as month/year, so typing "1229" is expected to read back as "12/29".
            handedOn.add("expiry " + month + "/" + year);
            return month >= 1 && month <= 12;
        }

        @Override public boolean validateCvc(String cvc) {
            handedOn.add("cvc " + cvc);
            return cvc != null && cvc.length() == 3;
        }

        @Override public boolean validateName(String name) {
            handedOn.add("name " + name);
            return name != null && !name.isEmpty();
        }

        @Override public boolean validateAddressZipCode(String zipCode) { return true; }

        /**
         * The fields are kept in the order they arrive, for comparison with one expected list.
         */
        @Override public boolean buildCard(String number, Integer month, Integer year, String cvc, String name, String zip) {
            builtCard = Arrays.<Object>asList(number, month, year, cvc, name, zip);
            return true;
        }
    }

    @Test
    public void takesTheCardPageByPageAndHandsEachValueToTheListener() {
        CardHostActivity activity = Robolectric.buildActivity(CardHostActivity.class).setup().get();

        // The number page moves on with the keyboard's next action.
        type(activity, R.id.card_number_input, "4242424242424242").onEditorAction(EditorInfo.IME_ACTION_NEXT);
        // The looper is idled after each page so that any delayed page change has run before the
        // page is checked.
        advancePastAutoNext();
        assertPage(activity, 1);

        // The expiry page puts in the slash and moves on by itself once the date is whole.
        type(activity, R.id.card_expiry_input, "1229");
        advancePastAutoNext();
        assertPage(activity, 2);

        type(activity, R.id.card_cvc_input, "123");
        advancePastAutoNext();
        assertPage(activity, 3);

        type(activity, R.id.card_name_input, "Jane Doe");
        activity.findViewById(R.id.next).performClick();
        assertPage(activity, 4);

        type(activity, R.id.card_zip_input, "10115");
        activity.findViewById(R.id.next).performClick();

        assertEquals("4242424242424242", last(activity, "number "));
        assertEquals("12/29", last(activity, "expiry "));
        assertEquals("123", last(activity, "cvc "));
        assertEquals("Jane Doe", last(activity, "name "));
        assertNotNull("the last page submits the card", activity.builtCard);
        // 12 and 29 come through as separate month and year integers, split from the "1229" that
        // was typed.
        assertEquals(Arrays.<Object>asList("4242424242424242", 12, 29, "123", "Jane Doe", "10115"), activity.builtCard);
    }

    @Test
    public void theZipPagesDoneWithoutAnExpirySubmitsNothing() {
        CardHostActivity activity = Robolectric.buildActivity(CardHostActivity.class).setup().get();

        // Swiped from the number straight to the zip page, the expiry never typed.
        type(activity, R.id.card_number_input, "4242424242424242");
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.card_field_container_pager);
        // The pager jumps straight to the zip page, so the form never sees an expiry.
        pager.setCurrentItem(4);
        type(activity, R.id.card_zip_input, "10115").onEditorAction(EditorInfo.IME_ACTION_DONE);
        advancePastAutoNext();

        assertNull("a card without an expiry is not submitted", activity.builtCard);
        // The form neither submits nor leaves the zip page.
        assertPage(activity, 4);
    }

    private static EditText type(CardHostActivity activity, int inputId, String text) {
        EditText input = activity.findViewById(inputId);
        input.setText(text);
        return input;
    }

    private static void advancePastAutoNext() {
        // Runs main-looper tasks that fall due within the next 400 ms, including ones posted with
        // a delay shorter than that.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    private static void assertPage(CardHostActivity activity, int page) {
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.card_field_container_pager);
        assertEquals(page, pager.getCurrentItem());
    }

    private static String last(CardHostActivity activity, String prefix) {
        String value = null;
        // Later entries overwrite earlier ones, so the most recent value for the prefix wins, and
        // the result is null if none was recorded.
        for (String entry : activity.handedOn) {
            if (entry.startsWith(prefix)) {
                value = entry.substring(prefix.length());
            }
        }
        return value;
    }
}
