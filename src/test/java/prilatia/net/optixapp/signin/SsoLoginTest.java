/*
 * Drives SSO sign-in end to end in a Robolectric web view. Setup is given the disabled SSO entry
 * and an enabled one pointing at SSO_PAGE, loads the venue, taps the SSO button on the method
 * selection screen and keeps the web view of the SSO screen it opens. Each test then plays a page
 * load through the web view client and passes a real backend login response to the
 * "ResponseViewer" script interface, as the page's script would. A finished page on the response
 * host must come before the bridge call. Only that host's pages may sign the member in.
 */
package prilatia.net.optixapp.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;

import prilatia.net.optixapp.BuildConfig;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.login.LoginMethodSelectionActivity;
import prilatia.net.optixapp.activities.login.LoginSsoActivity;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.dataModels.User;

/** Sign-in through the venue's SSO page in a web view, handed back over its script bridge. */
public class SsoLoginTest extends SignInScreens {

    /**
     * The settings point SSO here, and it must be the first URL the web view loads.
     */
    private static final String SSO_PAGE = "https://harbourworks.example/sso/";

    private WebView webView;

    @Before
    public void openSsoPage() throws Exception {
        restartServerWith("\"sso\": {\"enabled\": false, \"url\": \"\"}", "\"sso\": {\"enabled\": true, \"url\": \"" + SSO_PAGE + "\"}");
        loadVenueInfo();
        show(new Intent(app, LoginMethodSelectionActivity.class));
        click(R.id.sso_button);
        follow(LoginSsoActivity.class);
        // Kept in a field because the helpers below act on this one web view.
        webView = (WebView) current.get().findViewById(R.id.webview);
        assertEquals(SSO_PAGE, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void responsePageSignsTheMemberIn() throws Exception {
        // The member signs in on the venue's page, which ends on the response host with the login in a <pre>.
        finishPage("https://auth.testhost.example/sso/done");
        // The finished response-host page makes the screen run a javascript: URL that calls the
        // bridge, so the test then calls showHTML itself with what the script would pass.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:ResponseViewer.showHTML("));
        bridge(loginResponse("member@example.com", "secret"));

        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("member@example.com", ((User) home.getParcelableExtra("user")).email);
        assertEquals("member@example.com", APIAuthService.getAuthenticatedUser(app).email);
    }

    @Test
    public void bridgeTakesResponsesOnlyFromTheResponseHost() throws Exception {
        String login = loginResponse("member@example.com", "secret");
        // The SSO page itself, a host that begins with the response host's name but sits under
        // another domain, and an unrelated host.
        for (String page : new String[]{"https://harbourworks.example/sso/", "https://testhost.example.other.example/",
                "https://xdeskapp.example/"}) {
            finishPage(page);
            bridge(login);
            waitUntil(() -> true);
            // The page is the assertion message, so a failure names the host that was let through.
            assertNull(page, APIAuthService.getAuthenticatedUser(app));
            assertNull(page, shadowOf(app).getNextStartedActivity());
        }
    }

    private void finishPage(String url) {
        // Started and then finished with the same URL, the order a real load reports. The favicon
        // is null.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    /** What the page's script hands to the bridge that the screen added. */
    private void bridge(String html) throws Exception {
        Object viewer = shadowOf(webView).getJavascriptInterface("ResponseViewer");
        // getDeclaredMethod searches only the interface object's own class, and setAccessible lets
        // the call through even if showHTML is not public.
        Method showHtml = viewer.getClass().getDeclaredMethod("showHTML", String.class);
        showHtml.setAccessible(true);
        showHtml.invoke(viewer, html);
    }

    /** The venue backend's answer to a sign-in, as the SSO page receives it. */
    private static String loginResponse(String email, String password) throws Exception {
        // A real POST to the backend at API_URL, so the bridge gets the server's own login answer.
        HttpURLConnection http = (HttpURLConnection) new URL(BuildConfig.API_URL + "auth/login/").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            // Values are joined without URL encoding, so callers pass plain ones such as the email
            // and password here.
            out.write(("email=" + email + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = http.getInputStream()) {
            byte[] buffer = new byte[4096];
            // read blocks until it has bytes or the stream ends, so the loop ends only at -1.
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        }
        return body.toString("UTF-8");
    }
}
