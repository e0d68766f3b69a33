/*
 * Searches the device address book for the typed text and turns each match into PHONE_CONTACTS
 * items, one per email address. The provider queries run on a background thread, and makeCallback
 * posts the list back on the UI thread. If READ_CONTACTS has not been granted, no query is made.
 * In that case the listener gets an empty list when a rationale is due; otherwise the system
 * permission dialog is requested.
 */
package prilatia.net.optixapp.activities.bookings.comfirmation.contacts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import prilatia.net.optixapp.utilities.ThreadingUtils;

public class PhoneContactRetriever extends ContactRetriever
{
    private Activity activity;
    /**
     * Request code passed to requestPermissions. The activity's permission-result callback
     * receives it back and can use it to recognise this request.
     */
    public static final int PRILATIA_PERMISSIONS_REQUEST_READ_CONTACTS = 32678;

    // Android Boilerplate
    @SuppressLint("InlinedApi")
    private static final String[] PROJECTION =
            {
                    ContactsContract.Contacts._ID,
                    (Build.VERSION.SDK_INT
                            >= Build.VERSION_CODES.HONEYCOMB) ?
                            ContactsContract.Contacts.DISPLAY_NAME :
                            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                    ContactsContract.Contacts.PHOTO_ID,
                    ContactsContract.Contacts.PHOTO_URI
            };



    public PhoneContactRetriever(Activity activity) {
        this.activity = activity;
    }

    private void showExplanation(Context caller) {
    }
    /**
     * Checks the permission again and acts only when it is missing. In the rationale branch the
     * listener gets an empty list at once. In the other branch the grant arrives later through the
     * activity's permission callback, and the listener is not called here.
     */
    private void askForreadContactsPermission(final ContactResult contactResult) {

        // if permission hasn't been set fire off a dialog box
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS)) {
                // the user declined before, hand off an empty list
                contactResult.onContactsRetrieved(new ArrayList<ContactItem>());
            } else {
                // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        PRILATIA_PERMISSIONS_REQUEST_READ_CONTACTS);
            }
        }
    }


    private int performPermissionCheck()
    {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
    }

    @Override
    @NonNull
    public void retrieveMatchingContacts(final String text, final ContactResult contactResult) {

        // Without READ_CONTACTS no provider query is made.
        int readContactPermissionCheck = performPermissionCheck();
        if (readContactPermissionCheck != PackageManager.PERMISSION_GRANTED)
        {
            askForreadContactsPermission(contactResult);
        }

        else
        {
            // Every branch inside this runnable ends in makeCallback, so results always reach the
            // listener on the UI thread.
            ThreadingUtils.runOnBackgroundThread(new Runnable()
            {
                @Override
                public void run()
                {
                    final List<ContactItem> matchedContacts = new ArrayList<>();
                    // Uri.encode keeps the typed text as a single path segment of the filter URI,
                    // so spaces or slashes do not change the path. The provider does the matching.
                    Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(text));
                    Cursor cursor = activity.getContentResolver().query(uri, PROJECTION, null, null, null);

                    // A null cursor means the provider gave no answer, so the still-empty list is
                    // delivered.
                    if (cursor == null)
                    {
                        makeCallback(contactResult, matchedContacts);
                    }
                    else
                    {
                        // Empty text yields no contacts, even though the filter query has already
                        // run.
                        if (text.isEmpty()) {
                            // hand off empty list
                            cursor.close();
                            makeCallback(contactResult, new ArrayList<ContactItem>());
                        }
                        else {
                            while (cursor.moveToNext()) {
                                // The contact id links this row to its name and email rows in the
                                // follow-up queries.
                                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                                ContactItem contactItem = new ContactItem();
                                contactItem.type = ContactItemType.PHONE_CONTACTS;
                                // Names come only from the first structured name row of this contact.
                                Cursor nameCur = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                        null, ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                                        new String[]{id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null);

                                if (nameCur != null) {
                                    if (nameCur.moveToNext()) {
                                        contactItem.firstname = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                                        contactItem.lastname = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                                    }
                                    nameCur.close();
                                }

                                // getString returns null when a contact has no given or family
                                // name. Empty strings keep getName, equals and hashCode from
                                // calling methods on null.
                                if (contactItem.firstname == null) {
                                    contactItem.firstname = "";
                                }
                                if (contactItem.lastname == null) {
                                    contactItem.lastname = "";
                                }

                                // The photo URI is read by column name from the main cursor; a
                                // contact without a photo keeps the empty default path.
                                String image_uri = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                                if (image_uri != null) {
                                    contactItem.imagePath = image_uri;
                                }

                                Cursor emailCur = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                        null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);

                                // A contact with no email rows, or whose email query returns a
                                // null cursor, adds nothing to the results. Only people with at
                                // least one address appear.
                                if (emailCur != null) {
                                    int loopcount = 0;
                                    while (emailCur.moveToNext()) {
                                        // The first address fills the item built above, and each
                                        // later address gets a copy with the same type and names.
                                        // For example, a contact with two addresses gives two
                                        // items. The copies do not take the photo path.
                                        if (loopcount == 0) {
                                            contactItem.emailAddress = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                            matchedContacts.add(contactItem);
                                        } else {
                                            // one entry per additional email address
                                            ContactItem contactItemTemp = new ContactItem();
                                            contactItemTemp.type = contactItem.type;
                                            contactItemTemp.firstname = contactItem.firstname;
                                            contactItemTemp.lastname = contactItem.lastname;
                                            contactItemTemp.emailAddress = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                            matchedContacts.add(contactItemTemp);
                                        }
                                        loopcount++;
                                    }

                                    emailCur.close();
                                }
                            }
                            // The main cursor is closed once all rows are read, before the results
                            // are posted.
                            cursor.close();
                            makeCallback(contactResult, matchedContacts);
                        }
                    }
                }
            });
        }
    }

    /**
     * runOnUiThread runs the listener at once if already on the main thread, and posts it
     * otherwise. The list is handed over as is.
     */
    private void makeCallback(final ContactResult contactResult, final List<ContactItem> contacts)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                contactResult.onContactsRetrieved(contacts);
            }
        });
    }
}
