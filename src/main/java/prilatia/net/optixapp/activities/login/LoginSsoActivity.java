/*
 * Signs the user in through the venue's SSO page, loaded in a WebView with JavaScript on and a
 * Java bridge registered as ResponseViewer. When a page whose URL contains the deskapp.example or
 * testhost.example path finishes loading, the WebView is hidden and a script sends the inner HTML
 * of the page's first pre element to the bridge. The bridge checks the host of the last recorded
 * page URL and then hands the text to loginResponse, which parses it through APIAuthService with
 * this activity as the login callback. Login success starts a sync and opens HomeActivity in a
 * fresh task. A login failure or a main-frame load error hides the WebView and offers Cancel,
 * which finishes the activity, or Retry, which reloads the SSO page.
 */
package prilatia.net.optixapp.activities.login;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.services.SyncManager;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;

import java.util.Locale;

public class LoginSsoActivity extends GenericActivity implements APIAuthService.APIAuthService_Login {

    private WebView webView;
    private MyJavaScriptInterface jsInterface;
    /**
     * Written by the WebView client callbacks and read in showHTML, which the WebView calls on its
     * JavaScript bridge thread. volatile makes the latest written URL visible there.
     */
    private volatile String currentPageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_sso);

        //Enable loading
        showLoadingScreen();

        //Disable the terms and conditions check
        setAllowTermsAndConditionsCheck(false);

        //Action bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // The close action is offered only when the venue also enables email or social
            // sign-on. Otherwise the toolbar is hidden entirely.
            if (APIVenueService.venue.emailSignOn || APIVenueService.venue.socialSignOn) {
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_dark);
                toolbar.setTitle(R.string.loginSsoActivity_title);
            }
            else
                toolbar.setVisibility(View.GONE);
        }

        //Configure webview
        webView = findViewById(R.id.webview);
        // Captured because this inside the anonymous WebViewClient is the client, and the error
        // dialog needs the activity.
        LoginSsoActivity activity = this;
        webView.setWebViewClient(new WebViewClient() {
            // For each navigation, the loading screen is shown, and the WebView is hidden first
            // when the URL contains a response host path, so the raw response page is not
            // displayed. Returning the superclass result lets the WebView load the URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //Hide web view to show the loading screen while the API call is being performed
                if (url.contains("deskapp.example/") || url.contains("testhost.example/"))
                    webView.setVisibility(View.GONE);

                //Enable loading screen
                showLoadingScreen(true);

                //Continue
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Request-based overload with the same handling; the URL is taken from the request.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest webResourceRequest) {
                String url = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    url = webResourceRequest.getUrl().toString();

                //Hide web view to show the loading screen while the API call is being performed
                if (url.contains("deskapp.example/") || url.contains("testhost.example/"))
                    webView.setVisibility(View.GONE);

                //Enable loading screen
                showLoadingScreen(true);

                //Continue
                return super.shouldOverrideUrlLoading(view, webResourceRequest);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded at both start and finish so that the bridge's host check applies to the
                // page the injected script runs in.
                currentPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                currentPageUrl = url;
                super.onPageFinished(view, url);

                // Every finished page hides the loading screen, including intermediate redirect
                // pages.
                hideLoadingScreen(false);

                if (url.contains("deskapp.example/") || url.contains("testhost.example/")) {
                    webView.setVisibility(View.GONE);
                    // The script depends on the response page wrapping its body in a pre element.
                    // If there is none, indexing [0] yields undefined, reading innerHTML throws,
                    // and showHTML is never called.
                    webView.loadUrl("javascript:ResponseViewer.showHTML(document.getElementsByTagName('pre')[0].innerHTML);");
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // Only a failure of the page itself aborts the login; sub-resource errors are ignored.
                if (!request.isForMainFrame())
                    return;

                hideLoadingScreen(false);

                // Hidden so the dialog appears over the loading background instead of the failed
                // page.
                webView.setVisibility(View.GONE);

                //Cancel login
                ApiErrorDialogButton cancelButton = new ApiErrorDialogButton(getString(R.string.apiError_Cancel), new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
                //Retry login
                ApiErrorDialogButton retryButton = new ApiErrorDialogButton(getString(R.string.apiError_Retry), new Runnable() {
                    @Override
                    public void run() {
                        loadLoginPage();
                    }
                });
                // The dialog gets the code -100 with no message texts, the same values the login
                // failure callback uses.
                ApiErrorDialogUtil errorAlert = new ApiErrorDialogUtil(activity, -100, null, null, null, null, cancelButton, retryButton);
            }
        });

        // JavaScript must be enabled both for the javascript: URL injected in onPageFinished and
        // for calls into the bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setBuiltInZoomControls(false);
        jsInterface = new MyJavaScriptInterface(this);
        // This name must match the ResponseViewer object used by the script in onPageFinished.
        webView.addJavascriptInterface(jsInterface, "ResponseViewer");

        //Load page
        loadLoginPage();
    }

    private class MyJavaScriptInterface {
        private LoginSsoActivity caller;

        MyJavaScriptInterface(LoginSsoActivity caller) {
            this.caller = caller;
        }

        @JavascriptInterface
        public void showHTML(String html) {
            if (!isResponseUrl(currentPageUrl))
                return;
            caller.loginResponse(html);
        }
    }

    /**
     * Returns false for a null URL or one without a host. Only the exact host or its subdomains
     * match, and Locale.ROOT keeps lowercasing independent of the device locale.
     */
    private static boolean isResponseUrl(String url) {
        if (url == null)
            return false;
        String host = Uri.parse(url).getHost();
        if (host == null)
            return false;
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("deskapp.example") || host.endsWith(".deskapp.example")
                || host.equals("testhost.example") || host.endsWith(".testhost.example");
    }

    /**
     * Used by onCreate and by both Retry buttons, so every retry starts again from the venue's SSO
     * URL.
     */
    private void loadLoginPage() {
        showLoadingScreen();
        webView.loadUrl(APIVenueService.venue.ssoSignOnUrl);
    }

    //Handles response from web view
    public void loginResponse(String response) {
        //Release the JavaScript interface
        jsInterface = null;

        //Parse the SSO login response through the auth API
    	APIAuthService service = new APIAuthService(this);
    	// A new service instance parses the response text, and the outcome arrives through the
    	// login callbacks below.
    	service.parseSsoLoginResponse(response, this);
    	
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's close item, reported as android.R.id.home, finishes the activity, and all
        // other items go to the superclass.
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;

        }
        return ret;
    }

    //region API callbacks
    public void apiAuthService_LoginSuccess(User user) {
        //Start sync process
        SyncManager.syncAllNow(this);
        
        //Go to home view
        Intent i = new Intent(this, HomeActivity.class);
        // Clearing the task removes the login screens, so Back from home does not return to them.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The parsed user travels to HomeActivity as an Intent extra.
        i.putExtra("user", user);
        startActivity(i);
    }

    public void apiAuthService_LoginFailed(int code, String errorMessage, String errorDescription) {
        hideLoadingScreen(false);

        // Hidden so a partially shown SSO page is not left behind the dialog, and Retry reloads it
        // from the start.
        webView.setVisibility(View.GONE);

        //Cancel login
        ApiErrorDialogButton cancelButton = new ApiErrorDialogButton(getString(R.string.apiError_Cancel), new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        //Retry login
        ApiErrorDialogButton retryButton = new ApiErrorDialogButton(getString(R.string.apiError_Retry), new Runnable() {
            @Override
            public void run() {
            	loadLoginPage();
            }
        });
        ApiErrorDialogUtil errorAlert = new ApiErrorDialogUtil(this, -100, null, null, null, null, cancelButton, retryButton);
    }
    //endregion
}
