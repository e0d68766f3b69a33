/*
 * Wraps the payment and invoice endpoints. It lists, adds, removes and sets a default saved
 * payment method for a member or organization, toggles autopayment, pays an invoice and emails
 * one. Each public request method builds a parameter map and starts a JSON request through the
 * APIService singleton, with this object as the responder. It then stores a CallerItem holding a
 * tag and the caller's delegate under the returned key, both in the static
 * APIService.requestCallers and in this instance's callerItems. When APIService answers,
 * apiResponse or apiError looks the key up in callerItems, picks the delegate interface by the
 * tag, calls it and then drops the key from both maps.
 */
package prilatia.net.optixapp.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prilatia.net.optixapp.dataModels.PaymentMethod;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueManagerFactory;

public class APIInvoicingService implements APIResponse {

    /**
     * Outstanding requests started by this instance, keyed by the key that requestJson returns.
     * The tag in each value picks the delegate type in the callbacks, and the number of entries
     * sharing a tag decides isFinalBatch for card lookups.
     */
    private HashMap<String,CallerItem> callerItems = new HashMap<>();

    private final Context context;
    /**
     * Resolved once in the constructor; each request reads the current venue id from it when the
     * request is built.
     */
    private final VenueManager venueManager;

    public APIInvoicingService(Context context)
    {
        super();
        this.context = context;
        this.venueManager = VenueManagerFactory.Companion.getInstance(context).getManager();
    }

    /**
     * Removing through the iterator avoids a ConcurrentModificationException.
     * APIService.requestCallers entries are removed too.
     */
    public void cancelAllInvoicingRequests(){
        Iterator it = callerItems.entrySet().iterator();
        APIService api = APIService.getInstance(context);
        while (it.hasNext()) {
            HashMap.Entry<String,CallerItem> pair = (HashMap.Entry<String,CallerItem>)it.next();
            // The shared entry is dropped along with the local one, so any reply that still
            // reaches apiResponse finds no caller in callerItems and returns early.
            api.cancelRequest(pair.getKey());
            APIService.requestCallers.remove(pair.getKey());
            it.remove();
        }
    }

    /**
     * Cancels and forgets every outstanding request whose tag equals requestTag, including the key
     * whose error triggered the call. apiError uses it so that later replies from the same batch
     * are ignored.
     */
    private void cancelAllInvoicingRequestsWithRequestTag(final String requestTag){
        Iterator it = callerItems.entrySet().iterator();
        APIService api = APIService.getInstance(context);
        while (it.hasNext()) {
            HashMap.Entry<String,CallerItem> pair = (HashMap.Entry<String,CallerItem>)it.next();
            if(pair.getValue().requestTag.compareTo(requestTag) == 0) {
                api.cancelRequest(pair.getKey());
                it.remove();
            }
        }
    }

    /**
     * apiResponse calls this before removing the replying key, so the count includes that key, and
     * a result of 1 means it is the last of its batch. Member and organization lookups use
     * different tags, so they are counted separately.
     */
    private int unfinishedRequestsCountWithRequestTag(final String requestTag){
        int unfinishedRequestCount = 0;
        Iterator it = callerItems.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry<String,CallerItem> pair = (HashMap.Entry<String,CallerItem>)it.next();
            if(pair.getValue().requestTag.compareTo(requestTag) == 0) {
                unfinishedRequestCount++;
            }
        }
        return unfinishedRequestCount;
    }

    /**
     * Every lookup shares one callback, which runs once per reply; an empty organizationIdArray
     * gives a single member request. Example: memberId 7 with orgs [3, 9] starts one
     * stripeGetCards and two stripeGetCards_ORG requests. The member reply comes with isFinalBatch
     * true, whichever org reply arrives first gets false, and the other gets true.
     */
    public void getAllCards(final int memberId, final ArrayList<Number> organizationIdArray, final APIInvoicingService_GetCards callback){
        getCardsForMember(memberId, callback);
        for(Number orgId : organizationIdArray){
            getCardsForOrganization(orgId.intValue(), callback);
        }
    }

    public String getCardsForMember(final int memberId, final APIInvoicingService_GetCards callback){
        // -1 marks the organization id as absent, since getCards only uses ids above zero.
        return getCards(memberId, -1, callback);
    }

    public String getCardsForOrganization(final int organizationId, final APIInvoicingService_GetCards callback){
        // -1 marks the member id as absent, so only org_id is sent.
        return getCards(-1, organizationId, callback);
    }

    /**
     * Returns the request key so the caller can cancel it with cancelRequestTag. An organization
     * id above zero wins over the member id, and if neither is above zero only venue_id is sent.
     * Example: memberId -1 and organizationId 12 give org_id=12 and tag stripeGetCards_ORG.
     */
    private String getCards(final int memberId, final int organizationId, final APIInvoicingService_GetCards callback){
        Map<String, Object> params = new HashMap<>();
        String requestTag="stripeGetCards";
        if(organizationId > 0){
            params.put("org_id", organizationId);
            // The suffix puts organization lookups in a batch separate from member lookups when
            // isFinalBatch is counted.
            requestTag+="_ORG";
        } else if(memberId > 0) {
            params.put("member_id", memberId);
        }
        String url = "payments/getPaymentMethods/";
        params.put("venue_id", venueManager.getVenueId());
        // The key is registered in both maps. The callbacks here read only callerItems, while
        // APIService.requestCallers is the static map that APIMessagingService also uses.
        String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, url, params,this, context);
        CallerItem item = new CallerItem(requestTag, callback);
        APIService.requestCallers.put(requestKey, item);
        callerItems.put(requestKey, item);
        return requestKey;
    }

    public void addCardForMember(final int memberId, final String stripeTokenId, final APIInvoicingService_AddCard callback){
        addCard(memberId,-1, stripeTokenId, callback);
    }

    public void addCardForOrganization(final int organizationId, final String stripeTokenId, final APIInvoicingService_AddCard callback){
        addCard(-1, organizationId, stripeTokenId, callback);
    }

    //create payment method
    private void addCard(final int memberId, final int organizationId, final String stripeTokenId, final APIInvoicingService_AddCard callback){
        // Registers a processor token as a saved payment method, with org_id taking precedence
        // over member_id as in getCards. The key is not returned; the delegate receives it in its
        // success or failure callback.
        Map<String, Object> params = new HashMap<>();
        if(organizationId > 0){
            params.put("org_id", organizationId);
        } else if(memberId > 0) {
            params.put("member_id", memberId);
        }
        // processor_id and type_id are sent as 1 for every card added through this method.
        params.put("processor_id", 1);
        params.put("type_id", 1);
        params.put("token_id", stripeTokenId);
        params.put("venue_id", venueManager.getVenueId());
        String url = "payments/add/";

        String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, url, params,this, context);
        CallerItem item = new CallerItem("stripeAddCard", callback);
        APIService.requestCallers.put(requestKey, item);
        callerItems.put(requestKey, item);
    }

    //stripe delete card
    public void removeCard(final int paymentMethodId, final int processorId, final APIInvoicingService_RemoveCard callback){
        // Deletes a saved payment method by its id for the given processor. On success the
        // delegate receives only the request key.
        Map<String, Object> params = new HashMap<>();
        params.put("pm_id", paymentMethodId);
        params.put("processor_id", processorId);
        params.put("venue_id", venueManager.getVenueId());

        String url = "payments/delete/";

        String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, url, params,this, context);
        CallerItem item = new CallerItem("stripeRemoveCard", callback);
        APIService.requestCallers.put(requestKey, item);
        callerItems.put(requestKey, item);
    }

    //stripe set default card
    public void setDefaultCard(final int paymentMethodId, final int processorId, final APIInvoicingService_SetDefaultCard callback){
        // is_default is always 1 here, so this call can set a default but never clear one.
        Map<String, Object> params = new HashMap<>();
        params.put("pm_id", paymentMethodId);
        params.put("processor_id", processorId);
        params.put("venue_id", venueManager.getVenueId());
        params.put("is_default", 1); // 1 - set as default


        String url = "payments/update/";

        String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, url, params,this, context);
        CallerItem item = new CallerItem("stripeSetDefaultCard", callback);
        APIService.requestCallers.put(requestKey, item);
        callerItems.put(requestKey, item);
    }

    //enable / disable auto payments for members
    public void setAutoPaymentForMember(final int memberId, final boolean enableAutopayment, final APIInvoicingService_SetAutoPayment callback){
        setAutoPayment(memberId,-1, enableAutopayment, callback);
    }

    //enable / disable auto payments for organizations
    public void setAutoPaymentForOrganization(final int organizationId, final boolean enableAutopayment, final APIInvoicingService_SetAutoPayment callback){
        setAutoPayment(-1, organizationId, enableAutopayment, callback);
    }

    //toggle manage autopayments
    private void setAutoPayment(final int memberId, final int organizationId, final boolean enableAutopayment, final APIInvoicingService_SetAutoPayment callback){
        // An organization id above zero selects org_id and the organizations endpoint; otherwise a
        // member id above zero selects member_id and the members endpoint. Both use the same tag.
        // The requested state is stored as 1 or 0 in the CallerItem so that both callbacks can
        // report it. Example: setAutoPaymentForMember(5, true) posts member_id=5 and
        // autopayments=1 to members/setAutoPayment/, and the success callback later gets enabled
        // true.
        Map<String, Object> params = new HashMap<>();
        String url="";
        if(organizationId > 0){
            params.put("org_id", organizationId);
            url="organizations/setAutoPayment/";
        } else if(memberId > 0) {
            params.put("member_id", memberId);
            url="members/setAutoPayment/";
        }
        params.put("venue_id", venueManager.getVenueId());
        params.put("autopayments", enableAutopayment ? 1 : 0);
        String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, url, params,this, context);
        CallerItem item = new CallerItem("setAutoPayment", callback, (enableAutopayment) ? 1 : 0);
        APIService.requestCallers.put(requestKey, item);
        callerItems.put(requestKey, item);
    }

    //pay with card (personal || organization)
    public void payMemberInvoice(final int invoiceId, final int stripePaymentMethodId, final APIInvoicingService_PayInvoice callback){
        payInvoice(invoiceId, stripePaymentMethodId, false, callback);
    }

    public void payOrganizationInvoice(final int invoiceId, final int stripePaymentMethodId, final APIInvoicingService_PayInvoice callback){
        payInvoice(invoiceId, stripePaymentMethodId, true, callback);
    }

    //pay with stripe card (personal || organization)
    private void payInvoice(final int invoiceId, final int stripePaymentMethodId, final boolean organizationPayment, final APIInvoicingService_PayInvoice callback){
        // type is the lowercased enum constant name from APIUserService.InvoiceType, so
        // Organization becomes organization and Member becomes member.
        Map<String, Object> params = new HashMap<>();
        params.put("invoice_id", invoiceId);
        if(organizationPayment) {
            params.put("type", APIUserService.InvoiceType.Organization.name().toLowerCase());
        } else {
            params.put("type", APIUserService.InvoiceType.Member.name().toLowerCase());
        }

        params.put("pm_id", stripePaymentMethodId);


        String url = "invoices/pay/";

        String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, url, params,this, context);
        CallerItem item = new CallerItem("stripePayInvoice", callback);
        APIService.requestCallers.put(requestKey, item);
        callerItems.put(requestKey, item);
    }

    //send invoice email (member || organization)
    public void sendEmail(final int invoiceId, final String email, final boolean organizationEmail, final APIInvoicingService_SendEmail callback){
        // A null email leaves the email key out of the request, and version is always web.
        // organizationEmail only chooses the endpoint; invoice_id is sent the same way for both.
        Map<String, Object> params = new HashMap<>();
        params.put("invoice_id", invoiceId);
        if(email != null){
            params.put("email", email);
        }
        params.put("version", "web");

        String url;
        if(organizationEmail) {
            url = "organizations/invoices/send/";
        } else {
            url = "members/invoices/send/";
        }

        String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, url, params,this, context);
        CallerItem item = new CallerItem("sendEmail", callback);
        APIService.requestCallers.put(requestKey, item);
        callerItems.put(requestKey, item);
    }

    /**
     * A null key is ignored. The entry is removed from both APIService.requestCallers and
     * callerItems.
     */
    public void cancelRequestTag(final String requestKey){
        // Meant for keys returned by getCardsForMember or getCardsForOrganization. After this
        // call, a late reply for the key finds no caller and is ignored.
        if (requestKey != null) {
            APIService.getInstance(context).cancelRequest(requestKey);
            APIService.requestCallers.remove(requestKey);
            callerItems.remove(requestKey);
        }
    }

    @Override
    public void apiResponse(JSONObject response, String requestKey) throws JSONException {
        // Replies for keys no longer in callerItems, such as cancelled ones, are dropped here.
        // Both card tags parse the reply the same way: each element of response.payment_methods
        // becomes a PaymentMethod, and autopayments (default 0) means enabled when it is nonzero.
        // The key stays in callerItems until after the delegate runs, which lets
        // unfinishedRequestsCountWithRequestTag include it.
        CallerItem caller = callerItems.get(requestKey);
        if (caller == null) return;
        String requestTag = caller.requestTag;
        if (requestTag.compareTo("stripeGetCards") == 0) {// stripetag for multiple requests
            APIInvoicingService_GetCards genericDelegate = (APIInvoicingService_GetCards) caller.caller;
            // The count includes this key, so a value of 1 or less means no other request with the
            // same tag is still outstanding.
            boolean isFinalBatch = (unfinishedRequestsCountWithRequestTag(requestTag) <= 1) ? true : false;
            ArrayList<PaymentMethod> cards = new ArrayList<>();;
            JSONArray dataArrayRaw = response.optJSONObject("response").optJSONArray("payment_methods");
            for(int i=0; i<dataArrayRaw.length(); i++) {
                PaymentMethod card = new PaymentMethod(dataArrayRaw.optJSONObject(i));
                cards.add(card);
            }
            final boolean autopaymentEnabled = (response.optJSONObject("response").optInt("autopayments", 0) != 0) ? true : false;
            genericDelegate.apiInvoicingService_GetCardsSuccess(requestKey, isFinalBatch, cards, autopaymentEnabled);
        } else if (requestTag.compareTo("stripeGetCards_ORG") == 0) {// stripetag for multiple requests
            APIInvoicingService_GetCards genericDelegate = (APIInvoicingService_GetCards) caller.caller;
            boolean isFinalBatch = (unfinishedRequestsCountWithRequestTag(requestTag) <= 1) ? true : false;
            ArrayList<PaymentMethod> cards = new ArrayList<>();;
            JSONArray dataArrayRaw = response.optJSONObject("response").optJSONArray("payment_methods");
            for(int i=0; i<dataArrayRaw.length(); i++) {
                PaymentMethod card = new PaymentMethod(dataArrayRaw.optJSONObject(i));
                cards.add(card);
            }
            final boolean autopaymentEnabled = (response.optJSONObject("response").optInt("autopayments", 0) != 0) ? true : false;
            genericDelegate.apiInvoicingService_GetCardsSuccess(requestKey, isFinalBatch, cards, autopaymentEnabled);
        } else if (requestTag.compareTo("stripeAddCard") == 0) {
            APIInvoicingService_AddCard genericDelegate = (APIInvoicingService_AddCard) caller.caller;
            genericDelegate.apiInvoicingService_AddCardSuccess(requestKey);
        } else if (requestTag.compareTo("stripeRemoveCard") == 0) {
            APIInvoicingService_RemoveCard genericDelegate = (APIInvoicingService_RemoveCard) caller.caller;
            genericDelegate.apiInvoicingService_RemoveCardSuccess(requestKey);
        } else if (requestTag.compareTo("stripeSetDefaultCard") == 0) {
            APIInvoicingService_SetDefaultCard genericDelegate = (APIInvoicingService_SetDefaultCard) caller.caller;
            genericDelegate.apiInvoicingService_SetDefaultCardSuccess(requestKey);
        } else if (requestTag.compareTo("stripePayInvoice") == 0) {
            APIInvoicingService_PayInvoice genericDelegate = (APIInvoicingService_PayInvoice) caller.caller;
            genericDelegate.apiInvoicingService_PayInvoiceSuccess(requestKey);
        } else if (requestTag.compareTo("setAutoPayment") == 0) {
            APIInvoicingService_SetAutoPayment genericDelegate = (APIInvoicingService_SetAutoPayment) caller.caller;
            // parameters holds the 1 or 0 stored by setAutoPayment, so enabled repeats the
            // requested state rather than a value read from the response.
            genericDelegate.apiInvoicingService_SetAutoPaymentSuccess(requestKey, (int)caller.parameters == 1);
        } else if (requestTag.compareTo("sendEmail") == 0) {
            APIInvoicingService_SendEmail genericDelegate = (APIInvoicingService_SendEmail) caller.caller;
            genericDelegate.apiInvoicingService_SendEmailSuccess(requestKey);
        }
        // Removal happens after dispatch and also runs for a tag that matches no branch.
        APIService.requestCallers.remove(requestKey);
        callerItems.remove(requestKey);
    }

    @Override
    public void apiError(int errorCode, String errorMessage, String errorDetail, String requestKey) {
        // For a card lookup, every outstanding request with the same tag is cancelled before the
        // delegate hears of the failure, so later replies from that batch are ignored. The failing
        // key matches the tag too, so it is cancelled and removed there, and the removal below
        // changes nothing in callerItems for it. A failed organization lookup leaves the member
        // lookup running, because their tags differ.
        CallerItem caller = callerItems.get(requestKey);
        if (caller == null) return;
        String requestTag = caller.requestTag;
        if (requestTag.compareTo("stripeGetCards") == 0 || requestTag.compareTo("stripeGetCards_ORG") == 0) {// stripetag for multiple requests
            APIInvoicingService_GetCards genericDelegate = (APIInvoicingService_GetCards) caller.caller;
            cancelAllInvoicingRequestsWithRequestTag(requestTag);
            genericDelegate.apiInvoicingService_GetCardsFailed(requestKey, errorCode, errorMessage, errorDetail);
        } else if (requestTag.compareTo("stripeAddCard") == 0) {
            APIInvoicingService_AddCard genericDelegate = (APIInvoicingService_AddCard) caller.caller;
            genericDelegate.apiInvoicingService_AddCardFailed(requestKey, errorCode, errorMessage, errorDetail);
        } else if (requestTag.compareTo("stripeRemoveCard") == 0) {
            APIInvoicingService_RemoveCard genericDelegate = (APIInvoicingService_RemoveCard) caller.caller;
            genericDelegate.apiInvoicingService_RemoveCardFailed(requestKey, errorCode, errorMessage, errorDetail);
        } else if (requestTag.compareTo("stripeSetDefaultCard") == 0) {
            APIInvoicingService_SetDefaultCard genericDelegate = (APIInvoicingService_SetDefaultCard) caller.caller;
            genericDelegate.apiInvoicingService_SetDefaultCardFailed(requestKey, errorCode, errorMessage, errorDetail);
        } else if (requestTag.compareTo("stripePayInvoice") == 0) {
            APIInvoicingService_PayInvoice genericDelegate = (APIInvoicingService_PayInvoice) caller.caller;
            genericDelegate.apiInvoicingService_PayInvoiceFailed(requestKey, errorCode, errorMessage, errorDetail);
        } else if (requestTag.compareTo("setAutoPayment") == 0) {
            APIInvoicingService_SetAutoPayment genericDelegate = (APIInvoicingService_SetAutoPayment) caller.caller;
            // enabled is the state that was requested, so the delegate knows which change failed.
            genericDelegate.apiInvoicingService_SetAutoPaymentFailed(requestKey, errorCode, errorMessage, errorDetail, (int)caller.parameters == 1);
        } else if (requestTag.compareTo("sendEmail") == 0) {
            APIInvoicingService_SendEmail genericDelegate = (APIInvoicingService_SendEmail) caller.caller;
            genericDelegate.apiInvoicingService_SendEmailFailed(requestKey, errorCode, errorMessage, errorDetail);
        }
        APIService.requestCallers.remove(requestKey);
        callerItems.remove(requestKey);
    }


    // Delegates
    public interface APIInvoicingService_GetCards extends APIGenericDelegate {
        /**
         * Called once per reply of a card lookup. isFinalBatch is true when no other lookup with
         * the same tag is outstanding.
         */
        void apiInvoicingService_GetCardsSuccess(String requestKey, boolean isFinalBatch, ArrayList<PaymentMethod> cards, boolean autopaymentEnabled);
        void apiInvoicingService_GetCardsFailed(String requestKey, int errorCode, String errorMessage, String errorDetail);
    }

    public interface APIInvoicingService_AddCard extends APIGenericDelegate {
        void apiInvoicingService_AddCardSuccess(String requestKey);
        void apiInvoicingService_AddCardFailed(String requestKey, int errorCode, String errorMessage, String errorDetail);
    }

    public interface APIInvoicingService_RemoveCard extends APIGenericDelegate {
        void apiInvoicingService_RemoveCardSuccess(String requestKey);
        void apiInvoicingService_RemoveCardFailed(String requestKey, int errorCode, String errorMessage, String errorDetail);
    }

    public interface APIInvoicingService_SetDefaultCard extends APIGenericDelegate {
        void apiInvoicingService_SetDefaultCardSuccess(String requestKey);
        void apiInvoicingService_SetDefaultCardFailed(String requestKey, int errorCode, String errorMessage, String errorDetail);
    }

    public interface APIInvoicingService_PayInvoice extends APIGenericDelegate {
        void apiInvoicingService_PayInvoiceSuccess(String requestKey);
        void apiInvoicingService_PayInvoiceFailed(String requestKey, int errorCode, String errorMessage, String errorDetail);
    }

    public interface APIInvoicingService_SendEmail extends APIGenericDelegate {
        void apiInvoicingService_SendEmailSuccess(String requestKey);
        void apiInvoicingService_SendEmailFailed(String requestKey, int errorCode, String errorMessage, String errorDetail);
    }

    public interface APIInvoicingService_SetAutoPayment extends APIGenericDelegate {
        /**
         * enabled carries the requested state on both success and failure.
         */
        void apiInvoicingService_SetAutoPaymentSuccess(String requestKey, boolean enabled);
        void apiInvoicingService_SetAutoPaymentFailed(String requestKey, int errorCode, String errorMessage, String errorDetail, boolean enabled);
    }

}
