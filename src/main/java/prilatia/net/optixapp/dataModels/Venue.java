/*
 * Builds a venue description from one JSON object in the constructor and substitutes defaults for
 * keys that are missing or JSON null. Nested parts are handed off: organizations go into an
 * id-to-name map read by getOrganizationName, amenity groups and app links are flattened by two
 * private parsers, membership and its app config become Membership and VenueAppConfig, and the
 * payment gateway becomes a PayoutGateway that is never null. Sign-on flags are resolved in a
 * fixed order because the email default depends on the social and SSO results.
 */
package prilatia.net.optixapp.dataModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import prilatia.net.optixapp.payments.model.PayoutGateway;
import prilatia.net.optixapp.venue.Membership;
import prilatia.net.optixapp.venue.VenueAppConfig;

public class Venue
{
    @Expose
    @SerializedName("venue_id")
    public final int venueId;
    @Expose
    @SerializedName("name")
    public final String name;
    /**
     * Maps organization id to name; only ids greater than zero are stored.
     */
    private final Map<Integer, String> organizationsById;
    public final ArrayList<Amenity> amenities = new ArrayList<>();
    public final List<ExtensionLink> extensionLinks = new ArrayList<>();
    public final String currency;
    public final String currencySymbol;
    public final int hostId;
    public final String taxNumber;
    public final String paymentInstructions;
    public final String venueTerms;
    @Expose
    @SerializedName("membership")
    public final Membership membership;
    public final VenueAppConfig appConfig;
    public final String logoImageUrl;
    public final PayoutGateway payoutGateway;
    public final boolean emailSignOn;
    public final boolean socialSignOn;
    public final boolean ssoSignOn;
    public final String ssoSignOnUrl;
    public final boolean skypeBusiness;

    public Venue(JSONObject jsonObj)
    {
        // -1 marks a venue whose JSON has no usable venue_id.
        venueId = jsonObj.optInt("venue_id", -1);
        name = jsonObj.optString("name", "");

        organizationsById = new HashMap<>();
        JSONArray jOrganizations = jsonObj.optJSONArray("organizations");
        if (jOrganizations != null)
        {
            for (int i = 0; i < jOrganizations.length(); i++)
            {
                JSONObject jOrg = jOrganizations.optJSONObject(i);
                if (jOrg != null)
                {
                    int orgId = jOrg.optInt("org_id", -1);
                    String orgName = jOrg.optString("name", "");
                    // Entries with a missing or non-positive org_id are skipped; if an id repeats,
                    // put keeps the last name.
                    if (orgId > 0) organizationsById.put(orgId, orgName);
                }
            }
        }

        // "amenities" is an object of named groups; the group names are discarded and all groups
        // are flattened into one list.
        JSONObject jAmenityGroups = jsonObj.optJSONObject("amenities");
        amenities.clear();
        amenities.addAll(parseAmenities(jAmenityGroups));

        JSONArray jExtensionGroups = jsonObj.optJSONArray("app_links");
        extensionLinks.clear();
        extensionLinks.addAll(parseExtensionLinks(jExtensionGroups));

        // Without these keys the venue falls back to "Dollar" and "$".
        currency = jsonObj.optString("currency", "Dollar");
        currencySymbol = jsonObj.optString("currency_symbol", "$");

        // hostId is -1 when there is no host object or it has no user_id.
        JSONObject hostObject = jsonObj.optJSONObject("host");
        if(hostObject != null)
        {
            hostId = hostObject.optInt("user_id", -1);
        }
        else
        {
            hostId = -1;
        }


        // isNull is true both for an absent key and for an explicit JSON null, so both give ""
        // rather than whatever optString would make of a null value.
        if(jsonObj.isNull("tax_number"))
        {
            taxNumber = "";
        }
        else
        {
            taxNumber = jsonObj.optString("tax_number", "");
        }


        if(jsonObj.isNull("payment_instructions"))
        {
            paymentInstructions = "";
        }
        else
        {
            paymentInstructions = jsonObj.optString("payment_instructions", "");
        }


        if(jsonObj.isNull("custom_terms"))
        {
            venueTerms = "";
        }
        else
        {
            // Each newline becomes a <br> tag, e.g. "a\nb" becomes "a<br>b".
            venueTerms = jsonObj.optString("custom_terms", "").replace("\n", "<br>");
        }
        // The app config is read only from inside membership, so with no membership object both
        // fields are null.
        JSONObject membershipJson = jsonObj.optJSONObject("membership");
        if (membershipJson != null)
        {
            membership = new Membership(membershipJson);

            // get the membership app config
            JSONObject appConfigJson = membershipJson.optJSONObject("app_config");
            if (appConfigJson != null)
            {
                appConfig = new VenueAppConfig(appConfigJson);
            }
            else
            {
                appConfig = null;
            }
        }
        else
        {
            membership = null;
            appConfig = null;
        }

        // Null when logo is absent or JSON null.
        logoImageUrl = jsonObj.isNull("logo") ? null : jsonObj.optString("logo", null);

        JSONObject payoutGatewayJson = jsonObj.optJSONObject("payment_gateway");
        // A missing gateway still yields an object with processor 0 and no methods, so callers
        // never see null here.
        if (payoutGatewayJson == null)
        {
            payoutGateway = new PayoutGateway(0, new ArrayList<String>());
        }
        else
        {

            ArrayList<String> paymentMethods = new ArrayList<>();
            JSONArray payoutMethodsJson = payoutGatewayJson.optJSONArray("payment_methods");
            if (payoutMethodsJson != null)
            {
                for (int i = 0; i < payoutMethodsJson.length(); i++)
                {
                    // Entries keep their array order; an entry optString cannot read becomes "".
                    paymentMethods.add(payoutMethodsJson.optString(i, ""));
                }
            }

            payoutGateway = new PayoutGateway(payoutGatewayJson.optInt("processor_id", 0),
                    paymentMethods);
        }

        JSONObject signOnMethods = jsonObj.optJSONObject("sign_on_methods");
        // Without a sign_on_methods block only email sign-on is enabled.
        if(signOnMethods == null)
        {
            emailSignOn = true;
            socialSignOn = false;
            ssoSignOn = false;
            ssoSignOnUrl = "";
        }
        else
        {
            JSONObject emailJson = signOnMethods.optJSONObject("email");
            JSONObject socialJson = signOnMethods.optJSONObject("social");
            JSONObject ssoJson = signOnMethods.optJSONObject("sso");

            // Social and SSO are resolved before email because the email fallback below reads both
            // final fields.
            if(socialJson != null)
            {
                socialSignOn = socialJson.optBoolean("enabled", false);
            }
            else
            {
                socialSignOn = false;
            }

            if(ssoJson != null)
            {
                ssoSignOn = ssoJson.optBoolean("enabled", false);
                ssoSignOnUrl = ssoJson.optString("url", "");
            }
            else
            {
                ssoSignOnUrl = "";
                ssoSignOn = false;
            }

            if(emailJson != null)
            {
                emailSignOn = emailJson.optBoolean("enabled", false);
            }
            else
            {
                // With no email block, email sign-on is on only when neither social nor SSO is
                // enabled; e.g. SSO enabled gives false, and both disabled gives true.
                emailSignOn = !ssoSignOn && !socialSignOn;
            }
        }

        JSONObject integrationsJson = jsonObj.optJSONObject("integrations");
        if(integrationsJson == null)
        {
            skypeBusiness = false;
        }
        else
        {
            // Absent integrations or an absent key both mean false.
            skypeBusiness = integrationsJson.optBoolean("skype_business", false);
        }
    }

    /**
     * Iterates every key of the groups object; keys whose value is not an array and array items
     * that are not objects are skipped, and each amenity defaults to id -1 and empty strings.
     */
    private static List<Amenity> parseAmenities(JSONObject jAmenityGroups) {
        if (jAmenityGroups == null)
        {
            return Collections.emptyList();
        }
        else
        {
            final List<Amenity> amenities = new ArrayList<>();
            JSONArray jAmenityGroup;

            Iterator<String> iterator = jAmenityGroups.keys();
            while (iterator.hasNext())
            {
                String groupName = iterator.next();
                jAmenityGroup = jAmenityGroups.optJSONArray(groupName);
                JSONObject jAmenity;
                if (jAmenityGroup != null)
                {
                    for (int i = 0; i < jAmenityGroup.length(); i++)
                    {
                        jAmenity = jAmenityGroup.optJSONObject(i);
                        if (jAmenity != null)
                        {
                            Amenity amenity = new Amenity(jAmenity.optInt("amenity_id", -1),
                                    jAmenity.optString("amenity", ""), jAmenity.optString("description", ""));
                            amenities.add(amenity);
                        }
                    }
                }
            }
            return amenities;
        }
    }

    /**
     * Each object in the array becomes one ExtensionLink, with -1 for missing numeric fields and
     * "" for missing text; items that are not objects are skipped.
     */
    private List<ExtensionLink> parseExtensionLinks(JSONArray jExtensionsGroups) {
        if (jExtensionsGroups == null)
        {
            return Collections.emptyList();
        }
        else
        {
            final List<ExtensionLink> extensionLinks = new ArrayList<>();
            JSONObject jExtentionLink;
            for (int i = 0; i < jExtensionsGroups.length(); i++)
            {
                jExtentionLink = jExtensionsGroups.optJSONObject(i);
                if (jExtentionLink != null)
                {
                    ExtensionLink extensionLink = new ExtensionLink(jExtentionLink.optInt("app_link_id", -1),
                            jExtentionLink.optInt("venue_id", -1),
                            jExtentionLink.optInt("status", -1),
                            jExtentionLink.optString("title", ""),
                            jExtentionLink.optString("url", ""));
                    extensionLinks.add(extensionLink);
                }
            }
            return extensionLinks;
        }
    }

    public String getOrganizationName(int organizationId)
    {
        // Returns null for an id that was never stored, including any id of zero or below.
        return organizationsById.get(organizationId);
    }
}
