/*
 * Holds one row of the invitee contact list: a person from the phone or the service, or a
 * separator or typed-email row, told apart by type. The Parcel constructor and writeToParcel carry
 * every field across Android parcels in one fixed order. setContactImage picks how the row's
 * picture is drawn: an avatar built from the person's initial, a remote image loaded through
 * Volley, or a local content URI. equals, hashCode, getName and the null-safe getters give the
 * list code a stable way to compare and show items.
 */
package prilatia.net.optixapp.activities.bookings.comfirmation.contacts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Patterns;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.api.APIService;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.InitialAvatarImage;

public class ContactItem implements Parcelable
{
    /**
     * Decides how the row is treated: ContactsMerger puts PRILATIA_CONTACTS and the suggestion
     * types ahead of the rest, and separator and EMAIL rows carry no person. It has no initial
     * value, so it stays null until set, yet writeToParcel and hashCode both call methods on it.
     */
    public ContactItemType type;

    /**
     * The string fields start empty rather than null, because equals and hashCode call methods on
     * them. Code that may assign null, as PhoneContactRetriever does for names, replaces it with
     * "".
     */
    public String firstname = "";
    public String lastname = "";
    public String emailAddress = "";
    public String phoneNumber = "";
    public String imagePath = "";
    /**
     * -1 marks an item with no service user; only PrilatiaContactHelper sets a real id, taken from
     * the search result.
     */
    public int userId = -1;

    public ContactItem()
    {
    }

    // -------------------------------------------------------------------------
    // Parcelable
    // -------------------------------------------------------------------------
    public ContactItem(Parcel in)
    {
        // The reads must follow writeToParcel's order exactly: five strings, then the type name,
        // then the user id. Moving any one read shifts every field after it.
        firstname = in.readString();
        lastname = in.readString();
        emailAddress = in.readString();
        phoneNumber = in.readString();
        imagePath = in.readString();

        // Five type names are matched here. Any other is looked up by name, and an unknown name
        // comes back as NO_RESULT.
        String typestr = in.readString();
        // Upper-casing lets a lower-case name still match, since name() gives the constant in
        // capitals.
        typestr = typestr.toUpperCase();
        if (typestr.compareTo(ContactItemType.PHONE_CONTACTS.name()) == 0)
        {
            type = ContactItemType.PHONE_CONTACTS;
        }
        else if (typestr.compareTo(ContactItemType.PRILATIA_CONTACTS.name()) == 0)
        {
            type = ContactItemType.PRILATIA_CONTACTS;
        }
        else if (typestr.compareTo(ContactItemType.EMAIL.name()) == 0)
        {
            type = ContactItemType.EMAIL;
        }
        else if (typestr.compareTo(ContactItemType.EMAIL_SEPARATOR.name()) == 0)
        {
            type = ContactItemType.EMAIL_SEPARATOR;
        }
        else if (typestr.compareTo(ContactItemType.PHONE_SEPARATOR.name()) == 0)
        {
            type = ContactItemType.PHONE_SEPARATOR;
        }
        else
        {
            try
            {
                type = ContactItemType.valueOf(typestr);
            }
            catch (IllegalArgumentException e)
            {
                type = ContactItemType.NO_RESULT;
            }
        }
        userId = in.readInt();

    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i)
    {
        out.writeString(firstname);
        out.writeString(lastname);
        out.writeString(emailAddress);
        out.writeString(phoneNumber);
        out.writeString(imagePath);
        // The type travels as its constant name rather than its ordinal, and the Parcel
        // constructor maps the name back to a constant.
        out.writeString(type.name());
        out.writeInt(userId);
    }

    /**
     * Android uses this static field to rebuild items from a Parcel, for example when items are
     * passed in an Intent or Bundle.
     */
    public static final Parcelable.Creator<ContactItem> CREATOR = new Parcelable.Creator<ContactItem>()
    {
        public ContactItem createFromParcel(Parcel in)
        {
            return new ContactItem(in);
        }

        public ContactItem[] newArray(int size)
        {
            return new ContactItem[size];
        }
    };

    // -------------------------------------------------------------------------
    // Contact Utility
    // -------------------------------------------------------------------------

    public void setContactImage(final Activity activity, final ImageView imageView)
    {
        // Only a string that the platform's web URL pattern accepts is treated as remote. Anything
        // else, including an empty path, goes to the local loader as a content URI.
        if (Patterns.WEB_URL.matcher(imagePath).matches())
        {
            // A web URL recognised as the default photo is not downloaded. Instead a 40 dp bitmap
            // is drawn from the initial of the names or email, using the white and secondary black
            // colours.
            if (User.isUsingDefaultPhoto(imagePath))
            {
                Bitmap bitmap = InitialAvatarImage.getBitmapFromInitial(activity, User.getInitial(firstname, lastname, emailAddress), AppUtil.dpToPixel(40), 14, R.color.white_primary, R.color.black_secondary);
                imageView.setImageBitmap(bitmap);
            }
            else
            {
                setAsyncRemoteImage(activity, imageView);
            }
        }
        else
        {
            setLocalImage(activity, imageView);
        }
    }

    // -------------------------------------------------------------------------
    // Private
    // -------------------------------------------------------------------------

    private void setLocalImage(Activity activity, ImageView imageView)
    {
        try {
            // getBitmap loads the whole image through the content resolver on the calling thread.
            // Any path that does not resolve ends in the catch below.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.parse(imagePath));
            imageView.setImageBitmap(bitmap);
        } catch (Exception e)
        {
            // Falls back the same way as the remote path: initials for a default photo, otherwise
            // the stock blue avatar drawable.
            if (User.isUsingDefaultPhoto(imagePath)) {
                Bitmap bitmap = InitialAvatarImage.getBitmapFromInitial(activity, User.getInitial(firstname, lastname, emailAddress), AppUtil.dpToPixel(40), 14, R.color.white_primary,R.color.black_secondary);
                imageView.setImageBitmap(bitmap);
            }
            else
            {
                imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.sd_avatar_blue));
            }
        }
    }

    private void setAsyncRemoteImage(final Activity activity, final ImageView imageView)
    {
        // Width and height limits of 0 let Volley decode the image at full size, so CENTER_INSIDE
        // has no effect here.
        ImageRequest request = new ImageRequest (imagePath,
                new Response.Listener<Bitmap>()
                {
                    @Override
                    public void onResponse(Bitmap bitmap)
                    {
                        imageView.setImageBitmap(bitmap);
                    }
                },
                0,
                0,
                ImageView.ScaleType.CENTER_INSIDE,
                null,
                new Response.ErrorListener()
                {
                    public void onErrorResponse(VolleyError error)
                    {
                        // use default avatar
                        imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.sd_avatar_blue));
                    }
                });
        // The request goes through APIService's queue, so this method returns before the image
        // arrives. The view keeps its old content until one of the two listeners fires.
        APIService.getInstance(activity).addRequest(request);
    }


    // -------------------------------------------------------------------------
    // Override
    // -------------------------------------------------------------------------

    @Override
    public String toString() {
        // imagePath is left out of this text.
        return "ContactItem{" +
                "type=" + type +
                ", firstname='" + firstname + '\'' +
                ", lastname='" + lastname + '\'' +
                ", emailAddress='" + emailAddress + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof ContactItem)) return false;

        ContactItem that = (ContactItem) o;

        // Two items are equal only when the type, user id and all five strings match. The same
        // email under two different types therefore gives two unequal items.
        return type == that.type &&
                firstname.equals(that.firstname) &&
                lastname.equals(that.lastname) &&
                emailAddress.equals(that.emailAddress) &&
                phoneNumber.equals(that.phoneNumber) &&
                userId == that.userId &&
                imagePath.equals(that.imagePath);
    }

    @Override
    public int hashCode() {
        // The hash mixes the type and the five strings but not userId. It still agrees with
        // equals, because items that equals accepts share every mixed field.
        int result = type.hashCode();
        result = 31 * result + firstname.hashCode();
        result = 31 * result + lastname.hashCode();
        result = 31 * result + emailAddress.hashCode();
        result = 31 * result + phoneNumber.hashCode();
        result = 31 * result + imagePath.hashCode();
        return result;
    }

    public String getName()
    {
        return (firstname != null && firstname.compareTo("") != 0 && lastname != null && lastname.compareTo("") != 0) ? firstname + " " + lastname :
                (firstname != null && firstname.compareTo("") != 0) ? firstname :
                (lastname != null && lastname.compareTo("") != 0) ? lastname :
                (emailAddress != null && emailAddress.compareTo("") != 0) ? emailAddress : "";
    }

    public String getFirstname()
    {
        return firstname;
    }

    public String getLastname()
    {
        return lastname;
    }

    public String getEmailAddress()
    {
        // The null check matters because ContactsMerger calls compareTo on this result, and the
        // public field can be set to null directly.
        return emailAddress == null ? "" : emailAddress;
    }

    public String getPhoneNumber()
    {
        return phoneNumber == null ? "" : phoneNumber;
    }

    public String getImagePath()
    {
        return imagePath == null ? "" : imagePath;
    }

    public int getUserId()
    {
        return userId;
    }
}
