/*
 * Lets the user pick invitees: typing filters a suggestion list, and each chosen contact is drawn
 * as a chip in a flexbox and appended to selectedContactItems. Contacts passed in through the
 * intent are drawn first, and a copy of them is kept as the starting point for later comparison.
 * Backspace in an empty field first highlights the last chip, and a later backspace removes the
 * highlighted chips. done() returns the final selection plus the contacts removed since the start
 * as the activity result. The suggestion adapter is shared by every step, so
 * setupSuggestionListView must run before setupUI and showAlreadySelectedContacts.
 */
package prilatia.net.optixapp.activities.bookings.comfirmation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactView;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactViewFactory;
import prilatia.net.optixapp.widgets.ModifiedEditText;
import prilatia.net.optixapp.widgets.ScrollViewWithMaxHeight;

public class SearchInviteesActivity extends GenericActivity {


    private static String ADDED_CONTACTITEMS = "ADDED_CONTACTITEMS";
    private static String REMOVED_CONTACTITEMS = "REMOVED_CONTACTITEMS";
    /**
     * Text the field held just before its latest change. The key listener compares against it to
     * tell a delete on an already-empty field from the delete that emptied it.
     */
    private String editTextLastValue = "";

    private ScrollViewWithMaxHeight containerScrollView;
    private FlexboxLayout flexbox;
    private ListView suggestionListView;
    private ImageView drawInviteeImageView;
    private EditText contactNameEditText;
    private ContactSuggestionListAdapter suggestionListAdapter;
    private ContactViewFactory contactViewFactory;
    /**
     * Kept in the same order as the chips. drawContact inserts each chip at index size() before
     * the item is appended, and each chip is tagged with its item so it can be found again.
     */
    private ArrayList<ContactItem> selectedContactItems;
    /**
     * Snapshot of the preloaded contacts. done() compares the final selection against it to work
     * out which contacts were removed.
     */
    private ArrayList<ContactItem> initialContactItems;

    private HashMap<String, ArrayList<ContactItem>> contactItemsDict;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionAndtitleBar();
        setContentView(R.layout.activity_add_invitees);

        selectedContactItems = new ArrayList<>();
        contactViewFactory = new ContactViewFactory(this);
        // Must come before setupUI, because the InputTextWatcher built there captures
        // suggestionListAdapter at construction and would otherwise hold null.
        setupSuggestionListView();
        setupUI();
        showAlreadySelectedContacts();

        final View decorView = getWindow().getDecorView();
        // Treats a change of more than 150 px in the visible window height as the keyboard
        // appearing or disappearing, and in both cases caps the chip area at half the new height.
        // For example, a drop from 1800 to 1000 gives 1800 > 1150, so the max height becomes 500.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect windowVisibleDisplayFrame = new Rect();
            private int lastVisibleDecorViewHeight;

            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();

                // On the first callback the stored height is still 0, so it only records the
                // height and does not resize.
                if (lastVisibleDecorViewHeight != 0) {
                    int keyboardAppearance = 150;
                    if (lastVisibleDecorViewHeight > visibleDecorViewHeight + keyboardAppearance) {
                        containerScrollView.setMaxHeight(visibleDecorViewHeight / 2);
                    } else if (lastVisibleDecorViewHeight + keyboardAppearance < visibleDecorViewHeight) {
                        containerScrollView.setMaxHeight(visibleDecorViewHeight / 2);
                    }
                }
                lastVisibleDecorViewHeight = visibleDecorViewHeight;
            }
        });
    }

    private void showAlreadySelectedContacts() {

        Parcelable[] selected_contacts = this.getIntent().getParcelableArrayExtra("SELECTED_CONTACTS");
        Parcelable[] exclude_contacts = this.getIntent().getParcelableArrayExtra("EXCLUDE_CONTACTS");

        selectedContactItems.clear();

        // Excluded contacts are only marked as taken in the adapter. They get no chip, are not
        // added to the selection, and are therefore never returned by done().
        if (exclude_contacts != null && exclude_contacts.length > 0) {
            for (Parcelable excluded_contact : exclude_contacts) {
                ContactItem contactItem = (ContactItem) excluded_contact;
                suggestionListAdapter.addSelectedSuggestion(contactItem);
            }
        }

        if (selected_contacts != null && selected_contacts.length > 0) {
            for (Parcelable selected_contact : selected_contacts) {
                ContactItem contactItem = (ContactItem) selected_contact;
                drawContact(contactItem);
                selectedContactItems.add(contactItem);
                suggestionListAdapter.addSelectedSuggestion(contactItem);
            }
        }

        // A separate list, so later additions and removals in selectedContactItems leave the
        // snapshot unchanged.
        initialContactItems = new ArrayList<>(selectedContactItems);
    }

    private void resizeContactNameEditText(ContactView contactView) {
        // No resizing is done.
    }

    private void setupUI() {
        flexbox = (FlexboxLayout) findViewById(R.id.activity_add_invitees_added_contacts);

        drawInviteeImageView = (ImageView) findViewById(R.id.drawInviteeImageView);
        PorterDuffColorFilter iconColorFilter = new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        drawInviteeImageView.setColorFilter(iconColorFilter);

        containerScrollView = (ScrollViewWithMaxHeight) findViewById(R.id.container_scrollview);

        // When a touch is released over the chip area, the soft keyboard is toggled. Returning
        // false lets the scroll view still handle the touch.
        containerScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Context context = v.getContext();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                return false;
            }
        });

        final RelativeLayout parentRelativeLayout = (RelativeLayout) findViewById(R.id.activity_add_invitees);
        // Posted so that it runs after layout, when the measured height is known. For example, a
        // height of 1600 gives 1600 / 2 - 200 = 600.
        parentRelativeLayout.post(new Runnable() {
            @Override
            public void run() {
                int padding = 200;
                containerScrollView.setMaxHeight(parentRelativeLayout.getMeasuredHeight() / 2 - padding);
            }
        });

        contactNameEditText = (ModifiedEditText) findViewById(R.id.input_invitee_name);
        contactNameEditText.addTextChangedListener(new InputTextWatcher(suggestionListAdapter));
        contactNameEditText.post(new Runnable() {
            @Override
            public void run() {
                resizeContactNameEditText(null);
            }
        });
        // NEXT adds the first suggestion and DONE finishes. A hardware Enter arrives as IME_NULL
        // with a positive device id: it finishes when the field is empty and otherwise adds the
        // first suggestion. onTextChanged switches between NEXT and DONE.
        contactNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    ContactItem contactItem = suggestionListAdapter.getFirstContactItem();
                    if (contactItem != null) {
                        addContactItem(contactItem);
                    }
                    handled = true;
                } else if (actionId == EditorInfo.IME_ACTION_DONE) {
                    done();
                    handled = true;
                } else if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
                        && actionId == EditorInfo.IME_NULL && keyEvent.getDeviceId() > 0) {
                    if (contactNameEditText.getText().length() == 0) {
                        done();
                    } else {
                        ContactItem contactItem = suggestionListAdapter.getFirstContactItem();
                        if (contactItem != null) {
                            addContactItem(contactItem);
                        }
                    }
                    handled = true;
                }
                return handled;
            }
        });
        contactNameEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Back also goes through done(), so leaving the screen still returns RESULT_OK
                // with the current selection. handled stays false.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    done();
                } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Delete runs in two steps. On an empty field, any highlighted chips are
                    // removed first. If none were highlighted and editTextLastValue is also empty,
                    // the last chip is highlighted and left highlighted. Every other delete clears
                    // all highlights.
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                        boolean needUnhighlightAll = true;
                        if (contactNameEditText.getText().toString().isEmpty()) {
                            if (!clearAllSelectedContactItems()) {
                                if (contactNameEditText.getText().toString().compareTo(editTextLastValue) == 0) {
                                    highlightLastAddedContactView();
                                    needUnhighlightAll = false;
                                }
                            }
                            // Resetting the last value here lets the next delete on the empty
                            // field highlight a chip, even when this delete was the one that
                            // emptied it.
                            editTextLastValue = "";
                        }
                        if (needUnhighlightAll) {
                            unhighlightAll();
                        }
                        // A negative device id consumes the delete, so the EditText does not
                        // process it.
                        if (event.getDeviceId() < 0) {
                            handled = true;
                        }
                    } else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        // matches("") is true only for empty text, so Enter finishes only when
                        // nothing is typed.
                        if (contactNameEditText.getText().toString().matches("")) {
                            done();
                        }
                    }
                }
                return handled;
            }
        });
    }

    private void done() {
        Intent resultIntent = new Intent();
        // Uses the same extra key that the caller used to pass the preloaded selection in.
        resultIntent.putExtra("SELECTED_CONTACTS", selectedContactItems.toArray(new ContactItem[selectedContactItems.size()]));

        ArrayList<ContactItem> removedArrayList = findRemovedContactItems(initialContactItems, selectedContactItems);
        resultIntent.putExtra("REMOVED_CONTACTS", removedArrayList.toArray(new ContactItem[removedArrayList.size()]));

        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Returns the starting contacts that have no match in the final list. For example, starting
     * with [A, B] and ending with [A] gives [B].
     */
    private ArrayList<ContactItem> findRemovedContactItems(ArrayList<ContactItem> initialContactItems, ArrayList<ContactItem> endContactItems) {
        ArrayList<ContactItem> returnArrayList = new ArrayList<>();

        for (ContactItem initContactItem : initialContactItems) {
            Boolean found = false;

            for (ContactItem finalContactItem : endContactItems) {
                // Two contacts count as the same if their userId fields compare equal or their
                // email addresses are equal.
                if (finalContactItem.userId == initContactItem.userId || finalContactItem.emailAddress.equals(initContactItem.emailAddress)) {
                    found = true;
                    break;
                }
            }

            if (!found) returnArrayList.add(initContactItem);
        }

        return returnArrayList;
    }

    private boolean clearAllSelectedContactItems() {

        boolean hasCleared = false;
        Iterator<ContactItem> iterator = selectedContactItems.iterator();

        while (iterator.hasNext()) {
            ContactItem contactItem = iterator.next();
            // Looks up the chip through its tag, which drawContact set to this item.
            ContactView contactView = (ContactView) flexbox.findViewWithTag(contactItem);

            // The iterator's own remove() drops items during the loop without breaking the
            // iteration.
            if (contactView.isSelected()) {
                flexbox.removeView(contactView);
                iterator.remove();
                // Frees the contact in the adapter and reloads suggestions for an empty query. The
                // field is empty whenever this method runs from the key listener.
                suggestionListAdapter.removeSelectedSuggestion(contactItem);
                suggestionListAdapter.loadSuggestionsFor("");
                hasCleared = true;
            }
        }

        if (hasCleared) {
            resizeContactNameEditText(null);
        }

        return hasCleared;
    }

    private void highlightLastAddedContactView() {
        // Does nothing on an empty selection. Otherwise the last list item is the last chip,
        // because of the order kept by drawContact.
        if (selectedContactItems.size() > 0) {
            ContactItem contactItem = selectedContactItems.get(selectedContactItems.size() - 1);
            ContactView contactView = (ContactView) flexbox.findViewWithTag(contactItem);
            contactView.setSelected(true);
        }
    }

    private void unhighlightAll() {
        Iterator<ContactItem> iterator = selectedContactItems.iterator();

        while (iterator.hasNext()) {
            ContactItem contactItem = iterator.next();
            ContactView contactView = (ContactView) flexbox.findViewWithTag(contactItem);

            if (contactView.isSelected()) contactView.setSelected(false);
        }
    }

    private void removeLastAddedContactView() {

        View viewToRemove = flexbox.getChildAt(flexbox.getChildCount() - 1);
        flexbox.removeView(viewToRemove);
        if (flexbox.getChildCount() > 1) {
            resizeContactNameEditText((ContactView) flexbox.getChildAt(flexbox.getChildCount() - 1));
        } else {
            resizeContactNameEditText(null);
        }

        // The tag is the ContactItem, so it is used to drop the item from both the selection and
        // the adapter.
        selectedContactItems.remove(viewToRemove.getTag());
        suggestionListAdapter.removeSelectedSuggestion((ContactItem) viewToRemove.getTag());
        flexbox.refreshDrawableState();
    }

    private void setupSuggestionListView() {
        suggestionListView = (ListView) findViewById(R.id.activity_add_invitees_suggestions_list);
        suggestionListAdapter = new ContactSuggestionListAdapter(this);
        suggestionListView.setAdapter(suggestionListAdapter);
        suggestionListView.setOnItemClickListener(new SuggestionItemClickListener());

        // Fills the list with suggestions for an empty query before anything is typed.
        suggestionListAdapter.loadSuggestionsFor("");
    }

    public void reloadData() {
        // Runs the refresh on the UI thread, so reloadData can be called from any thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                suggestionListView.invalidateViews();
                suggestionListView.refreshDrawableState();
                suggestionListAdapter.notifyDataSetChanged();
            }
        });
    }
    private class SuggestionItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            ContactItem contactItem = (ContactItem) suggestionListView.getItemAtPosition(position);
            addContactItem(contactItem);
        }
    }

    private void addContactItem(ContactItem contactItem) {

        // contains() relies on ContactItem equality, so adding the same contact twice does
        // nothing. Clearing the text fires InputTextWatcher, which reloads suggestions for "" and
        // switches the keyboard action to DONE.
        if (!selectedContactItems.contains(contactItem)) {
            drawContact(contactItem);
            selectedContactItems.add(contactItem);
            contactNameEditText.setText("");
            editTextLastValue = "";

            suggestionListAdapter.addSelectedSuggestion(contactItem);
            suggestionListView.invalidateViews();
            suggestionListView.refreshDrawableState();
            suggestionListAdapter.notifyDataSetChanged();
        }
    }

    private ContactView drawContact(ContactItem contactItem) {
        final ContactView contactView = contactViewFactory.createView(contactItem);
        contactView.setTag(contactItem);
        // Index size() is read before the item is appended. The new chip therefore lands after the
        // existing chips and before any children that follow them in the flexbox.
        flexbox.addView(contactView, selectedContactItems.size());
        contactView.post(new Runnable() {
            @Override
            public void run() {
                resizeContactNameEditText(contactView);
            }
        });
        return contactView;
    }

    private class InputTextWatcher implements TextWatcher {
        private ContactSuggestionListAdapter suggestionListAdapter;

        public InputTextWatcher(ContactSuggestionListAdapter sgAdapter) {
            suggestionListAdapter = sgAdapter;
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // Stores the text before each edit, which the key listener reads to tell the two
            // delete steps apart.
            editTextLastValue = contactNameEditText.getText().toString();
        }

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Removes every chip highlight whenever characters are inserted, or when before
            // differs from start.
            if (count > 0 || before != start) {
                unhighlightAll();
            }
            // An empty field offers Done and a non-empty one offers Next. restartInput is needed
            // because the keyboard only reads the new IME action when input restarts.
            if (charSequence.length() == 0) {
                contactNameEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            } else {
                contactNameEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            }
            InputMethodManager imm =
                    (InputMethodManager) contactNameEditText.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);

            if (imm != null)
                imm.restartInput(contactNameEditText);
            suggestionListAdapter.loadSuggestionsFor(charSequence.toString());
        }

        public void afterTextChanged(Editable s) {
        }
    }
}
