/*
 * Wraps the account endpoints of the backend: password, social and SSO login, logout, password
 * reset, registration, profile and picture updates, admin and verification checks, and
 * notification settings. It also caches the signed-in user in shared preferences. Each public
 * request method builds a parameter map and hands it to APIService.requestJson with this object as
 * the response handler. It then files a CallerItem under the returned key in the static
 * APIService.requestCallers map, pairing a string tag with the caller's delegate. When the reply
 * or error arrives, apiResponse or apiError looks the key up, branches on the tag, parses the JSON
 * and calls the matching delegate callback. Login parsing writes the user and access token to
 * preferences, which the static getters read back without a network call.
 */
package prilatia.net.optixapp.api;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.dataModels.NotificationSettingItem;
import prilatia.net.optixapp.dataModels.NotificationSettings;
import prilatia.net.optixapp.dataModels.SocialLoginUserInfo;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.dataModels.UserDetail;
import prilatia.net.optixapp.utilities.MD5;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueManagerFactory;

public class APIAuthService implements APIResponse 
{
	/**
	 * Each delegate pairs a success callback with a failure callback. Failures reach it from
	 * apiError with the code, message and details it was given, or with code -10 and "Parse Result
	 * Error" when apiResponse could not parse a reply. The delegate is stored as a plain object
	 * and cast back by tag, so it must implement the interface that matches the method it was
	 * passed to.
	 */
	public interface APIAuthService_GetPhoneVerification extends APIGenericDelegate
	{
		/**
		 * The flag is false when the reply has no message or its message is "Unauthorized", and
		 * true for any other message.
		 */
		void apiAuthService_GetPhoneVerificationSuccess(boolean isVerified);
		void apiAuthService_GetPhoneVerificationFailed(int errorCode, String errorMessage, String errorDetails);
	}

	public interface APIAuthService_UpdateExtendedProfile extends APIGenericDelegate
	{
		void apiAuthService_UpdateExtendedProfileSuccess();
		void apiAuthService_UpdateExtendedProfileFailed(int errorCode, String errorMessage, String errorDetails);
	}

	public interface APIAuthService_GetVerifyEmail extends APIGenericDelegate
	{
		void apiAuthService_GetVerifyEmailSuccess(UserDetail user);
		void apiAuthService_GetVerifyEmailFailed(int errorCode, String errorMessage, String errorDetails);
	}

	public interface APIAuthService_UpdateUserInfo extends APIGenericDelegate
	{
		void apiAuthService_UpdateUserInfoSuccess();
		void apiAuthService_UpdateUserInfoFailed(int errorCode, String errorMessage, String errorDetails);
	}
	
	public interface APIAuthService_Logout extends APIGenericDelegate
	{
		/**
		 * loggedOut carries the reply's "logout" flag, and is true when that flag is absent.
		 */
		void apiAuthService_LogoutSuccess(boolean loggedOut);
		void apiAuthService_LogoutFailed(int errorCode, String errorMessage, String errorDetails);
	}

	public interface APIAuthService_SetProfilePic extends APIGenericDelegate
	{
		void apiAuthService_SetProfilePicSuccess();
		void apiAuthService_SetProfilePicFailed(int errorCode, String errorMessage, String errorDetails);
	}

	public interface APIAuthService_CompleteRegistration extends APIGenericDelegate
	{
		void apiAuthService_CompleteRegistrationSuccess();
		void apiAuthService_CompleteRegistrationFailed(int errorCode, String errorMessage, String errorDetails);
	}

	public interface APIAuthService_RequestAccess extends APIGenericDelegate
	{
		void apiAuthService_RequestAccessSuccess();
		void apiAuthService_RequestAccessFailed(int errorCode, String errorMessage, String errorDetails);
	}

	public interface APIAuthService_Login extends APIGenericDelegate
	{
		/**
		 * The User comes from parseLoginResponse, which has already written it and the access
		 * token to shared preferences before this is called.
		 */
		void apiAuthService_LoginSuccess(User user);
		void apiAuthService_LoginFailed(int errorCode, String errorMessage, String errorDetails);
	}

	public interface APIAuthService_SendPasswordResetCode extends APIGenericDelegate
	{
		void apiAuthService_SendPasswordResetCodeSuccess();
		void apiAuthService_SendPasswordResetCodeFailed(int errorCode, String errorMessage, String errorDetails);
	}

	public interface APIAuthService_ResetPassword extends APIGenericDelegate
	{
		void apiAuthService_ResetPasswordSuccess();
		void apiAuthService_ResetPasswordFailed(int errorCode, String errorMessage, String errorDetails);
	}

	public interface APIAuthService_GetAdminStatus extends APIGenericDelegate
	{
		/**
		 * isAdmin is true only when the current venue's id appears in the user's managed_venues
		 * list.
		 */
		void apiAuthService_GetAdminStatusSuccess(boolean isAdmin);
		void apiAuthService_GetAdminStatusFailed(int errorCode, String errorMessage, String errorDetails);
	}

	public interface APIAuthService_GetNotificationSettings extends APIGenericDelegate
	{
		void apiAuthService_GetNotificationSettingsSuccess(NotificationSettings notificationSettings);
		void apiAuthService_GetNotificationSettingsFailed(int errorCode, String errorMessage, String errorDetails);
	}

	public interface APIAuthService_SetNotificationSetting extends APIGenericDelegate
	{
		/**
		 * typeId is recovered from the request tag, not from the reply, so it equals the id that
		 * was passed to setNotificationSettings.
		 */
		void apiAuthService_SetNotificationSettingSuccess(int typeId);
		void apiAuthService_SetNotificationSettingFailed(int typeId, int errorCode, String errorMessage, String errorDetails);
	}

	/**
	 * Success or failure here follows the boolean "response" field of the reply, and the failure
	 * code and message come from the reply's status object rather than from apiError.
	 */
	public interface APIAuthService_UpdateDeviceInformation extends APIGenericDelegate
	{
		void apiAuthService_UpdateDeviceInformationSuccess();
		void apiAuthService_UpdateDeviceInformationFailed(int errorCode, String errorMessage, String errorDetails);
	}

	/**
	 * Sent as device_type_id by login; the field is left out whenever this holds -1.
	 */
	private int DEVICE_TYPE = 2;
	private Context context;
	/**
	 * Holds the preference edits staged by updateUserInfo until its request finishes. They are
	 * committed in apiResponse on success and dropped in apiError on failure, so the cached
	 * profile changes only once the server accepts the update. Only one staged editor is held at a
	 * time.
	 */
	private SharedPreferences.Editor tempSharedPrefEditor;
	/**
	 * Supplies the current venue id that most requests send and that parseGetAdminStatusForUser
	 * compares against managed venues.
	 */
	private final VenueManager venueManager;

	/**
	 * Firebase is initialised here so that login can later read the instance token. The venue
	 * manager is fetched once and kept for the life of this object.
	 */
	public APIAuthService(Context context)
	{
		this.context = context;
		FirebaseApp.initializeApp(this.context);
		venueManager = VenueManagerFactory.Companion.getInstance(context).getManager();
	}

	/**
	 * Sends the credentials plus a device profile to auth/login/. Optional fields such as device
	 * id, push token, model, OS level and screen resolution are added only when they are non-null
	 * and non-empty. The server therefore sees them as absent rather than blank. The reply is
	 * routed under the "login" tag to parseLoginResponse, which caches the user and token.
	 */
	public void login(String email, String password, final APIAuthService_Login caller)
	{
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("email",email);
		params.put("password",password);
		params.put("venue_id",String.valueOf(venueManager.getVenueId()));
		// ANDROID_ID is read through the application context, so the value does not depend on
		// which component created this service.
		String android_id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		if(android_id != null && android_id.compareTo("") != 0)
		{
			params.put("device_id",android_id);
		}
		// The token can be null before Firebase has issued one; in that case the key is simply not
		// sent.
		String push_notification_token = FirebaseInstanceId.getInstance().getToken();
		if(push_notification_token != null && push_notification_token.compareTo("") != 0)
		{
			params.put("push_notification_token",push_notification_token);
		}
		if(DEVICE_TYPE != -1)
		{
			params.put("device_type_id",String.valueOf(DEVICE_TYPE));
		}
		if(Build.MODEL != null && Build.MODEL.compareTo("") != 0)
		{
			params.put("model",Build.MODEL);
		}
		// SDK_INT is the platform API level, so for example level 28 is sent as the string "28".
		if(Build.VERSION.SDK_INT != 0)
		{
			params.put("os_version",String.valueOf(Build.VERSION.SDK_INT));
		}
		// The resolution is formatted by getScreenResolution as width x height in pixels.
		String resolution = getScreenResolution(context);
		if(resolution != null && resolution.compareTo("") != 0)
		{
			params.put("screen_resolution",resolution);
		}
		// The app version is sent twice: once as app_version and once, prefixed with "Android-",
		// as agree_terms. The else branch substitutes a fixed marker when the version string is
		// empty.
		String versionName = "5.7.2 (53)";
		if (versionName != null && versionName.compareTo("") != 0) {
			params.put("app_version", versionName);
			params.put("agree_terms", "Android-" + versionName);
		} else {
			params.put("agree_terms", "Android-WrongVersion");
		}
		// The numeric build code is sent as a string, like every other value in this map.
		params.put("build", String.valueOf(5070253));
		// The bluetooth field is sent only when the beacons feature is on. It is 1 when a default
		// adapter exists and is enabled, and 0 otherwise, which includes devices with no adapter
		// at all.
		if (Features.with(context).hasFeature("feature.beacons")) {
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled())
				params.put("bluetooth", String.valueOf(1));
			else
				params.put("bluetooth", String.valueOf(0));
		}
		// Location is likewise reported only under the location_reporting feature, as 1 or 0 from
		// isLocationEnabled.
		if (Features.with(context).hasFeature("feature.location_reporting")) {
			if (isLocationEnabled(context))
				params.put("location", String.valueOf(1));
			else
				params.put("location", String.valueOf(0));
		}
		// anonymity is added to the request only when this holds a value other than -1.
		int trackingSetting = -1;
		if(trackingSetting != -1)
		{
			params.put("anonymity",String.valueOf(trackingSetting));
		}
		// requestJson returns a key that identifies this request. The CallerItem is stored under
		// that key so that apiResponse or apiError can find the delegate when the reply arrives.
		String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST,"auth/login/",params,this,context);
		CallerItem callerItem = new CallerItem("login",caller);
		APIService.requestCallers.put(requestKey,callerItem);
	}
	
	/**
	 * activityContext is used to obtain the APIService and to issue the request, while the device
	 * id still comes from the constructor's context. The reply is reported through
	 * apiAuthService_LogoutSuccess. Nothing cached in preferences is cleared by this method.
	 */
	public void logout(Context activityContext, final APIAuthService_Logout caller)
	{
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("venue_id",String.valueOf(venueManager.getVenueId()));
		String android_id = Settings.Secure.getString(this.context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		if(android_id != null && android_id.compareTo("") != 0)
		{
			params.put("device_id",android_id);
		}				
		String requestKey = APIService.getInstance(activityContext).requestJson(APIService.HttpMethod.POST,"auth/logout/",params,this,activityContext);
		CallerItem callerItem = new CallerItem("logout",caller);
		APIService.requestCallers.put(requestKey,callerItem);
	}

	/**
	 * On KitKat and later it reads the system location mode. If that setting is missing, the stack
	 * trace is printed and the mode stays OFF, so the result is false. On earlier releases, any
	 * non-empty list of allowed providers counts as enabled.
	 */
	private static boolean isLocationEnabled(Context context) { // set location to either true or false
		boolean result = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int locationMode = Settings.Secure.LOCATION_MODE_OFF;
			try {
				locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
			result = locationMode != Settings.Secure.LOCATION_MODE_OFF;
		}
		else {
			String locationProviders = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			if(TextUtils.isEmpty(locationProviders))
				result = false;
			else
				result = true;
		}

		return result;
	}


	/**
	 * Reads the default display's metrics in pixels and joins width and height with an "x". For
	 * example, a display 1080 wide and 1920 high gives "1080x1920".
	 */
	private static String getScreenResolution(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		return width + "x" + height;
	}
	
	
	/**
	 * Signs in with an external identity. Provider id, social id, email and hash are always sent,
	 * while the profile fields are sent only when non-empty. The reply goes through the same
	 * branch as password login under the "socialLogin" tag, so a success caches the user exactly
	 * as login does.
	 */
	public void loginWithSocial(SocialLoginUserInfo user,APIAuthService_Login caller)
	{
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("venue_id",String.valueOf(venueManager.getVenueId()));
		params.put("provider_id",String.valueOf(user.getProviderId()));
		params.put("social_id",user.getSocialId());
		params.put("email",user.getEmail());
		params.put("hash", user.getHash());
		if(user.getFirstname() != null && user.getFirstname().compareTo("") != 0)
		{
			params.put("name",user.getFirstname());
		}
		if(user.getLastname() != null && user.getLastname().compareTo("") != 0)
		{
			params.put("last_name",user.getLastname());
		}
		if(user.getCity() != null && user.getCity().compareTo("") != 0)
		{
			params.put("city",user.getCity());
		}
		if(user.getCountry() != null && user.getCountry().compareTo("") != 0)
		{
			params.put("country",user.getCountry());
		}
		if(user.getTitle() != null && user.getTitle().compareTo("") != 0)
		{
			params.put("title",user.getTitle());
		}
		if(user.getPictureUrl() != null && user.getPictureUrl().compareTo("") != 0)
		{
			params.put("picture_url",user.getPictureUrl());
		}
		
		// The endpoint differs from password login, but both replies are parsed by
		// parseLoginResponse.
		String requestKey = APIService.getInstance(this.context).requestJson(APIService.HttpMethod.POST,"auth/mobile/social/",params,this,this.context);
		CallerItem callerItem = new CallerItem("socialLogin",caller);
		APIService.requestCallers.put(requestKey,callerItem);
	}
	
	/**
	 * Asks the server to send a reset code to the address. It shares the users/resetPassword
	 * endpoint with resetPassword; the two calls differ only in whether code and password are
	 * included.
	 */
	public void sendPasswordResetCode(String emailAddress,APIAuthService_SendPasswordResetCode caller)
	{
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("email",emailAddress);
		params.put("venue_id",String.valueOf(venueManager.getVenueId()));
		String requestKey = APIService.getInstance(this.context).requestJson(APIService.HttpMethod.POST,"users/resetPassword",params,this,this.context);
		CallerItem callerItem = new CallerItem("sendPasswordResetCode",caller);
		APIService.requestCallers.put(requestKey,callerItem);
	}
	
	/**
	 * Completes a reset with the code the user received along with the new password. A success
	 * carries no data to the delegate.
	 */
	public void resetPassword(String emailAddress,String verificationCode,String newPassword,APIAuthService_ResetPassword caller)
	{
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("email",emailAddress);
		params.put("code",verificationCode);
		params.put("password",newPassword);
		params.put("venue_id",String.valueOf(venueManager.getVenueId()));
		String requestKey = APIService.getInstance(this.context).requestJson(APIService.HttpMethod.POST,"users/resetPassword",params,this,this.context);				
		CallerItem callerItem = new CallerItem("resetPassword",caller);
		APIService.requestCallers.put(requestKey,callerItem);
	}
	
	/**
	 * Submits an access request for the current venue, sending the first and last names as name
	 * and surname.
	 */
	public void requestAccess(String emailAddress, String firstname, String lastname, APIAuthService_RequestAccess caller)
	{
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("email",emailAddress);
		params.put("venue_id",String.valueOf(venueManager.getVenueId()));
		params.put("name", firstname);
		params.put("surname", lastname);
		String requestKey = APIService.getInstance(this.context).requestJson(APIService.HttpMethod.POST,"members/mobile/requestAccess/",params,this,this.context);
		CallerItem callerItem = new CallerItem("requestAccess",caller);
		APIService.requestCallers.put(requestKey,callerItem);
	}

	/**
	 * Unlike the other account calls here, this one sends no venue_id.
	 */
	public void completeRegistration(String email, String firstname, String lastname, String password, APIAuthService_CompleteRegistration caller)
	{
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("email",email);
		params.put("password", password);
		params.put("name", firstname);
		params.put("surname", lastname);
		String requestKey = APIService.getInstance(this.context).requestJson(APIService.HttpMethod.POST,"users/registration/complete/",params,this,this.context);
		CallerItem callerItem = new CallerItem("completeRegistration",caller);
		APIService.requestCallers.put(requestKey,callerItem);
	}
	
	
	/**
	 * Encoding runs off the calling thread through AsyncTask.execute, since compressing and
	 * Base64-encoding a bitmap can be slow. A null image returns at once with no callback to
	 * caller. When the constructor's context is an Activity, the request is then issued back on
	 * its UI thread; otherwise it is issued straight from the background thread.
	 */
	public void setProfilePic(final Bitmap image, final APIAuthService_SetProfilePic caller) 
	{
		if(image != null)
		{
			// Captured so that the inner runnables can pass this service as the response handler.
			final APIAuthService service = this;	
			
			AsyncTask.execute(new Runnable()
			{
				@Override
				public void run()
				{
					ByteArrayOutputStream bas = new ByteArrayOutputStream();
					// PNG is lossless, so the quality value 50 is ignored and the full image is
					// encoded.
					image.compress(Bitmap.CompressFormat.PNG, 50, bas);
					// Base64.DEFAULT inserts line breaks into the encoded string.
					final String byteStr = Base64.encodeToString(bas.toByteArray(), Base64.DEFAULT);
					
					if(APIAuthService.this.context instanceof Activity)
					{
						((Activity)APIAuthService.this.context).runOnUiThread(new Runnable() 
						{
							@Override
							public void run() 
							{
								Map<String,Object> params = new HashMap<String, Object>();
								params.put("file", byteStr);					               	
								String requestKey = APIService.getInstance(APIAuthService.this.context).requestJson(APIService.HttpMethod.POST,"users/picture/mobile",params,service,APIAuthService.this.context);
								// Both branches register under "updateProfilePicture". Its success
								// path stores the returned picture URLs through
								// parseUpdateProfilePic before the delegate is told.
								CallerItem callerItem = new CallerItem("updateProfilePicture",caller);
								APIService.requestCallers.put(requestKey,callerItem);
							}
						});
					}
					else
					{
						Map<String,Object> params = new HashMap<String, Object>();
						params.put("file", byteStr);					               	
						String requestKey = APIService.getInstance(APIAuthService.this.context).requestJson(APIService.HttpMethod.POST,"users/picture/mobile",params,service,APIAuthService.this.context);
						CallerItem callerItem = new CallerItem("updateProfilePicture",caller);
						APIService.requestCallers.put(requestKey,callerItem);
					}
				}
			});
		}
	}
	
	/**
	 * Sends the basic profile fields. It also stages the same values in a preference editor, under
	 * the keys that parseLoginResponse writes, with team stored as company. The staged values
	 * reach preferences only if the request succeeds.
	 */
	public void updateUserInfo(String firstname,String lastname,String city,String phone,String team,String title,APIAuthService_UpdateUserInfo caller)
	{
		Map<String,Object> params = new HashMap<String,Object>();		
		params.put("name",firstname);
		params.put("surname",lastname);
		params.put("city",city);
		params.put("phone",phone);
		params.put("company",team);
		params.put("title",title);
		
		SharedPreferences pref = this.context.getSharedPreferences("prilatia.net.optixapp.inventcoworking",0);
		// A fresh editor is created on each call, replacing any editor still staged by an earlier
		// call.
		this.tempSharedPrefEditor = pref.edit();			
		this.tempSharedPrefEditor.putString("auth_firstname",firstname);
		this.tempSharedPrefEditor.putString("auth_lastname",lastname);		
		this.tempSharedPrefEditor.putString("auth_title",title);
		this.tempSharedPrefEditor.putString("auth_city",city);
		this.tempSharedPrefEditor.putString("auth_phone",phone);
		this.tempSharedPrefEditor.putString("auth_company",team);
		
		String requestKey = APIService.getInstance(this.context).requestJson(APIService.HttpMethod.POST,"users/update/",params,this,this.context);
		CallerItem callerItem = new CallerItem("updateUserInfo",caller);
		APIService.requestCallers.put(requestKey,callerItem);
	}
	
	/**
	 * Fetches the user with the venues scope, and parseGetAdminStatusForUser reduces the reply to
	 * one boolean. The parameter map stays empty because everything goes in the URL; for example,
	 * userId "42" yields users/get/42/?scope=venues.
	 */
	public void getAdminStatus(String userId,APIAuthService_GetAdminStatus caller)
	{
		Map<String,Object> params = new HashMap<String,Object>();
		
		String url = "users/get/" +String.valueOf(userId) +"/?scope=venues";
		
		String requestKey = APIService.getInstance(this.context).requestJson(APIService.HttpMethod.GET,url,params,this,this.context);
		CallerItem callerItem = new CallerItem("getAdminStatusForUser",caller);
		APIService.requestCallers.put(requestKey,callerItem);
	}
	
	public void getNotificationSettings(APIAuthService_GetNotificationSettings caller)
	{
		Map<String,Object> params = new HashMap<String,Object>();
		
		// The reply's response object is turned into a NotificationSettings by its JSON
		// constructor in apiResponse.
		String url = "users/notifications/getSettings/";
		
		String requestKey = APIService.getInstance(this.context).requestJson(APIService.HttpMethod.GET,url,params,this,this.context);
		CallerItem callerItem = new CallerItem("getNotificationSettings",caller);
		APIService.requestCallers.put(requestKey,callerItem);
	}
	
	/**
	 * The status is sent as 1 for ON and 0 for any other value. The tag embeds the type id and
	 * status name; for example, type 7 set ON gives "setNotificationSetting:7:ON". The callbacks
	 * use this tag to recover the type id.
	 */
	public void setNotificationSettings(int settingTypeId,NotificationSettingItem.NotificationStatus status,APIAuthService_SetNotificationSetting caller)
	{
		Map<String,Object> params = new HashMap<String,Object>();
		
		params.put("type_id",String.valueOf(settingTypeId));
		params.put("status",String.valueOf(status == NotificationSettingItem.NotificationStatus.ON ? 1 : 0));		
		
		String url = "users/notifications/set/";
		
		String requestKey = APIService.getInstance(this.context).requestJson(APIService.HttpMethod.POST,url,params,this,this.context);
		CallerItem callerItem = new CallerItem("setNotificationSetting:"+String.valueOf(settingTypeId)+":"+status.name(),caller);
		APIService.requestCallers.put(requestKey,callerItem);
	}
	
	/**
	 * Issues no network request. It passes a login reply body already in hand to
	 * APIService.handleJsonResult and registers the caller under "ssoLogin". The result is then
	 * parsed and cached just like a password login.
	 */
	public void parseSsoLoginResponse(String responseJson, final APIAuthService_Login caller)
	{
		String requestKey = APIService.getInstance(this.context).handleJsonResult(responseJson,this);
		CallerItem callerItem = new CallerItem("ssoLogin",caller);
		APIService.requestCallers.put(requestKey,callerItem);
	}

	public void getUserEmailVerify(String email, String userId, final APIAuthService_GetVerifyEmail caller)
	{		
		String hash = MD5.md5(email+userId);
		String url = "users/verify/email/"+hash+"/?email="+Uri.encode(email);
		
		String requestKey = APIService.getInstance(this.context).requestJson(APIService.HttpMethod.POST,url,null,this,this.context);
		CallerItem callerItem = new CallerItem("getUserEmailVerify",caller);
		APIService.requestCallers.put(requestKey,callerItem);
	}

	/**
	 * Posts every field of userDetail to users/update/, the same endpoint updateUserInfo uses. It
	 * runs under its own tag and stages nothing in preferences, so the cached user keeps its
	 * earlier values.
	 */
	public void updateExtendedUserProfile(UserDetail userDetail, final APIAuthService_UpdateExtendedProfile caller)
	{
		Map<String,Object> params = new HashMap<String,Object>();

		params.put("name",userDetail.name);
		params.put("surname",userDetail.surname);
		params.put("newsletter", userDetail.newsletter);
		params.put("city", userDetail.city);
		params.put("country", userDetail.country);
		params.put("title", userDetail.title);
		params.put("bio", userDetail.bio);
		params.put("company", userDetail.company);
			   	    
		params.put("dob", userDetail.dob);
		params.put("email_verified", userDetail.emailVerified);
		params.put("phone", userDetail.phone);
		params.put("mobile_verified", userDetail.mobileVerified);
		params.put("timezone", userDetail.timezone);

		params.put("skype", userDetail.skype);
		params.put("facebook", userDetail.facebook);
		params.put("linkedin", userDetail.linkedin);
		params.put("google", userDetail.google);
		params.put("twitter", userDetail.twitter);
		params.put("website", userDetail.website);

		params.put("status", userDetail.status);
		params.put("education", userDetail.education);
		params.put("profession", userDetail.profession);
		params.put("type_id", userDetail.typeId);
		// Skills are sent as an array built from the detail's skill list rather than as a single
		// string.
		params.put("skills", userDetail.getSkillsAsList().toArray());


		String requestKey = APIService.getInstance(this.context).requestJson(APIService.HttpMethod.POST,"users/update/",params,this,this.context);
		CallerItem callerItem = new CallerItem("updateUserProfileExtended", caller);

		APIService.requestCallers.put(requestKey,callerItem);	
	}

	/**
	 * Posts to users/me/ with the verification scope; apiResponse reduces the reply to a boolean.
	 */
	public void getPhoneVerification(final APIAuthService_GetPhoneVerification caller)
	{
		Map<String,Object> params = new HashMap<String,Object>();
		
		String url = "users/me/?scope=verification";
		
		String requestKey = APIService.getInstance(this.context).requestJson(APIService.HttpMethod.POST,url,params,this,this.context);
		CallerItem callerItem = new CallerItem("getUserPhoneVerification",caller);
		APIService.requestCallers.put(requestKey,callerItem);
	}	

	/**
	 * Dispatch point for every successful reply. A missing CallerItem, meaning an unknown or
	 * already removed key, is ignored. A JSONException from any branch is turned into apiError
	 * with -10. That error reaches the failure callback because the key is still registered at
	 * that point.
	 */
	@Override
	public void apiResponse(JSONObject jobj, String requestKey)
	{
		CallerItem caller = APIService.requestCallers.get(requestKey);
		
		if(caller != null)
		{
			String requestTag = caller.requestTag;
			try 
			{
				// The three login flows share one parser and one delegate type. A null result from
				// parseLoginResponse means a required user field or the token was missing.
				if(requestTag.compareTo("login") == 0 || requestTag.compareTo("socialLogin") == 0 || requestTag.compareTo("ssoLogin") == 0)
				{														
					User loginResponse = parseLoginResponse(jobj.getJSONObject("response"));
					APIAuthService_Login delegate = (APIAuthService_Login)caller.caller;
					if(loginResponse == null)
					{
						// apiError removes the key itself, so the remove at the end of this method
						// then finds nothing.
						this.apiError(-10, "Parse Result Error", "", requestKey);
					}
					else						
					{
						delegate.apiAuthService_LoginSuccess(loginResponse);
					}									
				}
				else if(requestTag.compareTo("logout") == 0)
				{
					JSONObject responseObj = jobj.getJSONObject("response");
					boolean loggedOut = true;
					if(responseObj != null)
					{
						// A reply without a "logout" field is treated as a successful logout.
						loggedOut = responseObj.optBoolean("logout", true);
					}					
					APIAuthService_Logout delegate = (APIAuthService_Logout)caller.caller;
					delegate.apiAuthService_LogoutSuccess(loggedOut);
				}
				else if(requestTag.compareTo("sendPasswordResetCode") == 0)
				{				
					APIAuthService_SendPasswordResetCode delegate = (APIAuthService_SendPasswordResetCode)caller.caller;
					delegate.apiAuthService_SendPasswordResetCodeSuccess();
				}
				else if(requestTag.compareTo("resetPassword") == 0)
				{
					APIAuthService_ResetPassword delegate = (APIAuthService_ResetPassword)caller.caller;
					delegate.apiAuthService_ResetPasswordSuccess();
				}
				else if(requestTag.compareTo("requestAccess") == 0)
				{
					APIAuthService_RequestAccess delegate = (APIAuthService_RequestAccess)caller.caller;
					delegate.apiAuthService_RequestAccessSuccess();
				}
				else if(requestTag.compareTo("completeRegistration") == 0)
				{
					APIAuthService_CompleteRegistration delegate = (APIAuthService_CompleteRegistration)caller.caller;
					delegate.apiAuthService_CompleteRegistrationSuccess();

				}
				else if(requestTag.compareTo("updateProfilePicture") == 0)
				{
					APIAuthService_SetProfilePic delegate = (APIAuthService_SetProfilePic)caller.caller;
					JSONObject strResult = jobj.getJSONObject("response");

					// The URLs are written to preferences before the delegate is told, so it can
					// read them back through getAuthenticatedUser.
					this.parseUpdateProfilePic(strResult);
						
					delegate.apiAuthService_SetProfilePicSuccess();
				}
				else if(requestTag.compareTo("updateUserInfo") == 0)
				{
					// The staged profile edits are committed only here, on success; commit writes
					// synchronously.
					if(this.tempSharedPrefEditor != null) this.tempSharedPrefEditor.commit();
					this.tempSharedPrefEditor = null;
					APIAuthService_UpdateUserInfo delegate = (APIAuthService_UpdateUserInfo)caller.caller;
					delegate.apiAuthService_UpdateUserInfoSuccess();
				}
				else if(requestTag.compareTo("getAdminStatusForUser") == 0)
				{
					// The response is the user object fetched with the venues scope, which holds
					// managed_venues.
					JSONObject strResult = jobj.getJSONObject("response");
					boolean isAdmin = this.parseGetAdminStatusForUser(strResult);
					
					APIAuthService_GetAdminStatus delegate = (APIAuthService_GetAdminStatus)caller.caller;
					delegate.apiAuthService_GetAdminStatusSuccess(isAdmin);
				}
				else if(requestTag.compareTo("getNotificationSettings") == 0)
				{
					APIAuthService_GetNotificationSettings delegate = (APIAuthService_GetNotificationSettings)caller.caller;
					
					JSONObject responseObj = jobj.getJSONObject("response");
					
					NotificationSettings settings = new NotificationSettings(responseObj); 
					
					delegate.apiAuthService_GetNotificationSettingsSuccess(settings);
				}
				else if(requestTag.length() > "setNotificationSetting:".length() && requestTag.substring(0,"setNotificationSetting:".length()).compareTo("setNotificationSetting:") == 0)
				{
					String[] tokens = requestTag.split(":");
					
					// A tag built by setNotificationSettings splits into exactly three parts: the
					// prefix, the type id and the status name. Any other shape gets no callback.
					if(tokens.length == 3)
					{
						// tokens[1] is the type id; for example, "7" from
						// "setNotificationSetting:7:ON".
						int settingTypeId = Integer.valueOf(tokens[1]);					
						APIAuthService_SetNotificationSetting delegate = (APIAuthService_SetNotificationSetting)caller.caller;
						delegate.apiAuthService_SetNotificationSettingSuccess(settingTypeId);
					}
				}
				else if (requestTag.compareTo("getUserEmailVerify") == 0)
				{
					APIAuthService_GetVerifyEmail delegate = (APIAuthService_GetVerifyEmail) caller.caller;
					JSONObject responseJSON = jobj.getJSONObject("response");

					JSONObject userJSON = responseJSON.getJSONObject("user");
					
					if (userJSON != null)
					{
						// A user_id of zero or less, or any missing field, yields null and is
						// reported as a parse error.
						UserDetail response = this.parseVerifyEmailResponse(userJSON);
						if (response == null)
							this.apiError(-10, "Parse Result Error", "", requestKey);
						else
							delegate.apiAuthService_GetVerifyEmailSuccess(response);
					}

				}
				else if (requestTag.compareTo("updateUserProfileExtended") == 0)
				{
					APIAuthService_UpdateExtendedProfile delegate = (APIAuthService_UpdateExtendedProfile)caller.caller;
					delegate.apiAuthService_UpdateExtendedProfileSuccess();
				}
				else if (requestTag.compareTo("getUserPhoneVerification") == 0)
				{
					APIAuthService_GetPhoneVerification delegate = (APIAuthService_GetPhoneVerification)caller.caller;
					JSONObject responseJSON = jobj.getJSONObject("response");
					// Verification counts as false when the reply has no message or the message is
					// "Unauthorized", and as true for any other message.
					if (responseJSON.opt("message") ==null || responseJSON.opt("message").equals("Unauthorized"))
						delegate.apiAuthService_GetPhoneVerificationSuccess(false);
					else 
						delegate.apiAuthService_GetPhoneVerificationSuccess(true);
				}
				else if (requestTag.compareTo("updateDeviceInformation") == 0)
				{
					// This reply carries a boolean "response" and a status object. If either is
					// absent, the JSONException path reports -10 instead of this branch's
					// callbacks.
					boolean success = jobj.getBoolean("response");
					JSONObject status = jobj.getJSONObject("status");

					int code =status.getInt("code");
					String message=status.getString("message");
					APIAuthService_UpdateDeviceInformation delegate = (APIAuthService_UpdateDeviceInformation)caller.caller;
					if(success)
					{
						delegate.apiAuthService_UpdateDeviceInformationSuccess();
					}
					else
					{
						// A false response is reported with the server's status code and message,
						// and a fixed details string.
						delegate.apiAuthService_UpdateDeviceInformationFailed(code,message,"Error during sending device Information");
					}
				}
			}	
			catch(JSONException ex) 
			{
				this.apiError(-10, "Parse Result Error", "", requestKey);
			}
		}
		
		// Removed last so that apiError, called above on parse failures, could still find the
		// entry.
		APIService.requestCallers.remove(requestKey);
	}

	/**
	 * Removes the entry first and then routes the error to the failure callback that matches the
	 * tag. Each request key therefore yields at most one failure callback from here.
	 */
	@Override
	public void apiError(int errorCode, String errorMessage,String errorDetails, String requestKey)
	{
		CallerItem caller = APIService.requestCallers.remove(requestKey);
		
		if(caller != null)
		{
			String requestTag = caller.requestTag;
			
			// The three login tags share one failure callback, mirroring the success side.
			if(requestTag.compareTo("login") == 0 || requestTag.compareTo("socialLogin") == 0 || requestTag.compareTo("ssoLogin") == 0)
			{
				APIAuthService_Login delegate = (APIAuthService_Login)caller.caller;
				delegate.apiAuthService_LoginFailed(errorCode, errorMessage,errorDetails);
			}
			else if(requestTag.compareTo("logout") == 0)
			{
				APIAuthService_Logout delegate = (APIAuthService_Logout)caller.caller;
				delegate.apiAuthService_LogoutFailed(errorCode, errorMessage,errorDetails);
			}
			else if(requestTag.compareTo("sendPasswordResetCode") == 0)
			{
				APIAuthService_SendPasswordResetCode delegate = (APIAuthService_SendPasswordResetCode)caller.caller;
				delegate.apiAuthService_SendPasswordResetCodeFailed(errorCode, errorMessage,errorDetails);
			}
			else if(requestTag.compareTo("resetPassword") == 0)
			{
				APIAuthService_ResetPassword delegate = (APIAuthService_ResetPassword)caller.caller;
				delegate.apiAuthService_ResetPasswordFailed(errorCode, errorMessage,errorDetails);
			}
			else if(requestTag.compareTo("requestAccess") == 0)
			{
				APIAuthService_RequestAccess delegate = (APIAuthService_RequestAccess)caller.caller;
				delegate.apiAuthService_RequestAccessFailed(errorCode, errorMessage, errorDetails);
			}
			else if(requestTag.compareTo("completeRegistration") == 0)
			{
				APIAuthService_CompleteRegistration delegate = (APIAuthService_CompleteRegistration)caller.caller;
				delegate.apiAuthService_CompleteRegistrationFailed(errorCode, errorMessage, errorDetails);
			}
			else if(requestTag.compareTo("updateProfilePicture") == 0)
			{
				APIAuthService_SetProfilePic delegate = (APIAuthService_SetProfilePic)caller.caller;
				delegate.apiAuthService_SetProfilePicFailed(errorCode, errorMessage, errorDetails);	
			}
			else if(requestTag.compareTo("updateUserInfo") == 0)
			{
				// The edits staged by updateUserInfo are discarded without a commit, leaving the
				// cached profile unchanged.
				this.tempSharedPrefEditor = null;
				APIAuthService_UpdateUserInfo delegate = (APIAuthService_UpdateUserInfo)caller.caller;
				delegate.apiAuthService_UpdateUserInfoFailed(errorCode, errorMessage, errorDetails);
			}
			else if(requestTag.compareTo("getAdminStatusForUser") == 0)
			{
				APIAuthService_GetAdminStatus delegate = (APIAuthService_GetAdminStatus)caller.caller;
				delegate.apiAuthService_GetAdminStatusFailed(errorCode, errorMessage, errorDetails);
			}
			else if(requestTag.compareTo("getNotificationSettings") == 0)
			{
				APIAuthService_GetNotificationSettings delegate = (APIAuthService_GetNotificationSettings)caller.caller;
				delegate.apiAuthService_GetNotificationSettingsFailed(errorCode, errorMessage, errorDetails);
			}
			else if(requestTag.length() > "setNotificationSetting:".length() && requestTag.substring(0,"setNotificationSetting:".length()).compareTo("setNotificationSetting:") == 0)
			{
				// Recovers the type id from the tag the same way as the success branch, so the
				// delegate knows which setting failed.
				String[] tokens = requestTag.split(":");
				
				if(tokens.length == 3)
				{
					int settingTypeId = Integer.valueOf(tokens[1]);
					APIAuthService_SetNotificationSetting delegate = (APIAuthService_SetNotificationSetting)caller.caller;
					delegate.apiAuthService_SetNotificationSettingFailed(settingTypeId,errorCode, errorMessage, errorDetails);
				}
			}
			else if (requestTag.compareTo("getUserEmailVerify") == 0)
			{
				APIAuthService_GetVerifyEmail delegate = (APIAuthService_GetVerifyEmail) caller.caller;
				delegate.apiAuthService_GetVerifyEmailFailed(errorCode, errorMessage, errorDetails);
			}
			else if (requestTag.compareTo("updateUserProfileExtended") == 0)
			{
				APIAuthService_UpdateExtendedProfile delegate = (APIAuthService_UpdateExtendedProfile) caller.caller;
				delegate.apiAuthService_UpdateExtendedProfileFailed(errorCode, errorMessage, errorDetails);
			}
			else if (requestTag.compareTo("getUserPhoneVerification") == 0)
			{
				APIAuthService_GetPhoneVerification delegate = (APIAuthService_GetPhoneVerification) caller.caller;
				delegate.apiAuthService_GetPhoneVerificationFailed(errorCode, errorMessage, errorDetails);
			}
		}
	}
	
	/**
	 * Builds a UserDetail from the user object of the verify-email reply. Every listed key is read
	 * with getString, so if any key is absent the exception is logged and null is returned. Null
	 * is also returned when user_id is zero or negative.
	 */
	private UserDetail parseVerifyEmailResponse(JSONObject jsonObject)
	{
		try
		{
			int user_id = jsonObject.getInt("user_id");

			if (user_id > 0)
			{
				UserDetail user = new UserDetail(user_id);

				user.typeId = jsonObject.getString("type_id");
				user.name = jsonObject.getString("name");
				user.surname = jsonObject.getString("surname");
				user.title = jsonObject.getString("title");
				user.profession = jsonObject.getString("profession");
				user.bio = jsonObject.getString("bio");
				user.setSkills(jsonObject.getString("skills"));
				user.company = jsonObject.getString("company");
				user.dob = jsonObject.getString("dob");
				user.email = jsonObject.getString("email");
				user.emailVerified = jsonObject.getString("email_verified");
				user.phone = jsonObject.getString("phone");
				user.mobileVerified = jsonObject.getString("mobile_verified");
				user.city = jsonObject.getString("city");
				user.country = jsonObject.getString("country");
				user.timezone = jsonObject.getString("timezone");
				user.timezoneOffset = jsonObject.getString("timezone_offset");
				user.skype = jsonObject.getString("skype");
				user.twitter = jsonObject.getString("twitter");
				user.linkedin = jsonObject.getString("linkedin");
				user.facebook = jsonObject.getString("facebook");
				user.google = jsonObject.getString("google");
				user.website = jsonObject.getString("website");
				user.status = jsonObject.getString("status");
				user.completeness = jsonObject.getString("completeness");
				user.newsletter = jsonObject.getString("newsletter");
				user.promos = jsonObject.getString("promos");
				user.created = jsonObject.getString("created");
				user.termsVersion = jsonObject.getString("terms_version");
				user.image = jsonObject.getString("image");
				user.roundImage = jsonObject.getString("round_image");
				user.largeImage = jsonObject.getString("large_image");
				user.largeImageTwoTimes = jsonObject.getString("large_image_2x");

				return user;
			}
		}
		catch (Exception exception)
		{
			Log.d("Exception", exception.toString());
		}

		return null;
	}
	
	/**
	 * Builds the User from response.user_data and, in the same step, caches it with the access
	 * token in shared preferences. Name, surname, title, city, phone and company arrive as the
	 * text "null" when empty and are turned into empty strings; email, type and image fields are
	 * kept as sent. Any missing required key makes the method return null before anything is
	 * written.
	 */
	private User parseLoginResponse(JSONObject jsonObject)
	{
		User newUser = null;
		
		try 
		{
			JSONObject userObj = jsonObject.getJSONObject("user_data");

			int userId = userObj.getInt("user_id");

			newUser = new User(userId);
			newUser.firstname = userObj.getString("name");

			// getString yields the text "null" for a JSON null value, and that text is mapped to
			// an empty string here.
			if(newUser.firstname.compareTo("null") == 0)
			{
				newUser.firstname = "";
			}

			newUser.lastname = userObj.getString("surname");

			if(newUser.lastname.compareTo("null") == 0)
			{
				newUser.lastname = "";
			}			
			
			newUser.email = userObj.getString("email");
			newUser.typeId = userObj.getString("type_id");
			newUser.title = userObj.getString("title");
			
			if(newUser.title.compareTo("null") == 0)
			{
				newUser.title = "";
			}			
			
			newUser.city = userObj.getString("city");
			
			if(newUser.city.compareTo("null") == 0)
			{
				newUser.city = "";
			}			
			
			newUser.imagePath = userObj.getString("image"); 	
			newUser.imageLgPath = userObj.getString("large_image_2x");
			newUser.imageXLgPath = userObj.getString("xlarge_image");
			newUser.phone = userObj.getString("phone");
			
			if(newUser.phone.compareTo("null") == 0)
			{
				newUser.phone = "";
			}
			
			newUser.company = userObj.getString("company");
			
			if(newUser.company.compareTo("null") == 0)
			{
				newUser.company = "";
			}			
			
			// member_id and status fall back to -1 when absent, so a user without those fields
			// still parses.
			newUser.memberId = userObj.optInt("member_id",-1);

			newUser.status = userObj.optInt("status",-1);


			// The token sits beside user_data in the response, not inside it.
			String accessToken = jsonObject.getString("access_token");
			SharedPreferences pref = this.context.getSharedPreferences("prilatia.net.optixapp.inventcoworking",0);
			SharedPreferences.Editor prefEditor = pref.edit();			
			prefEditor.putInt("auth_userId",newUser.userId);
			prefEditor.putString("auth_firstname",newUser.firstname);
			prefEditor.putString("auth_lastname",newUser.lastname);
			prefEditor.putString("auth_email",newUser.email);
			prefEditor.putString("auth_typeId",newUser.typeId);
			prefEditor.putString("auth_title",newUser.title);
			prefEditor.putString("auth_city",newUser.city);
			prefEditor.putString("auth_imagePath",newUser.imagePath);
			prefEditor.putString("auth_imageLgPath",newUser.imageLgPath);
			prefEditor.putString("auth_imageXLgPath",newUser.imageXLgPath);
			prefEditor.putString("auth_phone",newUser.phone);
			prefEditor.putString("auth_company",newUser.company);
			prefEditor.putInt("auth_memberId",newUser.memberId);
			prefEditor.putString("auth_accessToken",accessToken);
			prefEditor.putInt("auth_status",newUser.status);


			// The anonymity flag is written only when the User carries a value; otherwise any
			// earlier stored value stays as it was.
			if(newUser.memberAnonymity != null)
			{
				prefEditor.putBoolean("auth_anonymity",newUser.memberAnonymity);
			}
			
			// commit writes synchronously, so the static getters see the new user as soon as this
			// method returns.
			prefEditor.commit();
			
			// Each successful login resets the stored switching venue id to -1.
			PersistenceUtil.setSwitchingVenueId(this.context,-1);						
		}
		catch(JSONException ex)
		{
			newUser = null;
		}
		
		return newUser;
	}
	
	/**
	 * Stores picture_url as both the normal and the large image. The images.xlarge URL becomes the
	 * extra-large image, or an empty string when that key is absent. A missing picture_url or
	 * images key throws to apiResponse, which reports a parse error.
	 */
	private void parseUpdateProfilePic(JSONObject resultObj) throws JSONException
	{
		String profileImageUrl = resultObj.getString("picture_url");
		String profileXlImageUrl = "";

		JSONObject imagesObj = resultObj.getJSONObject("images");
		if(imagesObj != null)
		{
			if(imagesObj.has("xlarge") == true)
			{
				profileXlImageUrl = imagesObj.getString("xlarge");
			}
		}
		APIAuthService.setProfileImage(this.context, profileImageUrl,profileXlImageUrl);
	}
	
	/**
	 * Walks managed_venues and returns true at the first entry whose venue_id equals the current
	 * venue. For example, [{venue_id:3},{venue_id:9}] with current venue 9 returns true on the
	 * second entry. A missing list, non-object entries and entries without venue_id (read as -1)
	 * all fall through to false.
	 */
	private boolean parseGetAdminStatusForUser(JSONObject resultObj)
	{				
		JSONArray jvenues = resultObj.optJSONArray("managed_venues");
		if(jvenues != null)
		{
			for(int i=0;i<jvenues.length();i++)
			{
				JSONObject jvenue = jvenues.optJSONObject(i);
				if(jvenue != null)
				{
					if(jvenue.optInt("venue_id",-1) == this.venueManager.getVenueId())
					{
						return true;
					}
				}
			}						
		}
		
		return false;
	}
		
	/**
	 * Returns an empty string, not null, when no token is cached, whereas getAuthenticatedUser
	 * uses null as its default.
	 */
	public static String getAccessToken(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("prilatia.net.optixapp.inventcoworking",0);
		return pref.getString("auth_accessToken","");		
	}
	
	/**
	 * -1 means no login has been cached on this device.
	 */
	public static int getUserId(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("prilatia.net.optixapp.inventcoworking",0);
		return pref.getInt("auth_userId",-1);
	}

	public static int getMemberId(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("prilatia.net.optixapp.inventcoworking",0);
		return pref.getInt("auth_memberId",-1);
	}

	/**
	 * Returns false unless a user id above zero is cached, so a stored flag is reported only while
	 * a user is cached.
	 */
	public static boolean getCachedAnonymityTrackingSetting(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("prilatia.net.optixapp.inventcoworking",0);
		int userId = pref.getInt("auth_userId",-1);
		if(userId > 0)
		{
			return pref.getBoolean("auth_anonymity", false);
		}
		else
		{
			return false;
		}
	}

	/**
	 * Updates only the cached image URLs, and only when both arguments are non-null. The first URL
	 * is stored as both the normal and large image. apply updates the in-memory preferences at
	 * once and writes to disk in the background.
	 */
	public static void setProfileImage(Context context,String profileImageUrl,String profileXlImageUrl)
	{
		if(profileImageUrl != null && profileXlImageUrl != null)
		{
			SharedPreferences pref = context.getSharedPreferences("prilatia.net.optixapp.inventcoworking",0);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("auth_imagePath",profileImageUrl);
			editor.putString("auth_imageLgPath",profileImageUrl);
			editor.putString("auth_imageXLgPath",profileXlImageUrl);
			editor.apply();
		}
	}
	
	/**
	 * Rebuilds the signed-in user from preferences without a network call. It returns null unless
	 * a positive user id and an access token are both cached; an empty token still counts as
	 * present. Missing strings default to empty, memberId and status to -1, and anonymity to
	 * false.
	 */
	public static User getAuthenticatedUser(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("prilatia.net.optixapp.inventcoworking",0);
		int userId = pref.getInt("auth_userId",-1);
		
		if(userId > 0)
		{
			String accessToken = pref.getString("auth_accessToken",null);
			if(accessToken != null)
			{
				User user = new User(userId);
				user.firstname = pref.getString("auth_firstname","");
				user.lastname = pref.getString("auth_lastname","");
				user.email = pref.getString("auth_email","");
				user.typeId = pref.getString("auth_typeId","");			
				user.title = pref.getString("auth_title","");
				user.city = pref.getString("auth_city","");
				user.imagePath = pref.getString("auth_imagePath","");
				user.imageLgPath = pref.getString("auth_imageLgPath","");					
				user.imageXLgPath = pref.getString("auth_imageXLgPath","");
				user.phone = pref.getString("auth_phone","");
				user.company = pref.getString("auth_company","");
				user.memberId = pref.getInt("auth_memberId",-1);
				user.memberAnonymity = pref.getBoolean("auth_anonymity",false);
				user.status = pref.getInt("auth_status",-1);
				return user;
			}		
		}

		return null;
	}
	
	/**
	 * Counts as logged in exactly when getAuthenticatedUser can rebuild a user, meaning both a
	 * positive id and a token are cached.
	 */
	public static boolean isLoggedIn(Context context)
	{
		User authenticatedUser = APIAuthService.getAuthenticatedUser(context);
		
		if(authenticatedUser != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Returns null rather than an empty string when no email has been cached.
	 */
	public static String getCachedEmailAddress(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("prilatia.net.optixapp.inventcoworking",0);
		return pref.getString("auth_email",null);
	}
}
