/*
 * Drives the ads screen under Robolectric. Each test clears saved preferences, can store an auth
 * token, builds the activity, and then waits until a short string naming the visible controls
 * matches the expected state. The purchase test grants a purchase for the device, goes through the
 * camera permission and the QR scan result, saves a TV code and reopens the screen to see the code
 * kept. The sign-in test feeds a sign-in result back and checks that the token is stored, and that
 * a refused token brings the sign-in button back.
 */
package by.evrodor.movies;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import host.backend.Backend;

/** The ads screen: sign-in, the purchase check and linking a TV code to the purchase. */
@RunWith(RobolectricTestRunner.class)
public class AdsActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // Without this, a token saved by an earlier test would skip the signed-out state that the
        // sign-in test expects first.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        // play-services reads the manifest's version meta-data once per sandbox and keeps what it
        // read; read it here, on this thread, before its own handler thread can, which in a loaded
        // run sometimes read it as missing.
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(RuntimeEnvironment.getApplication());
    }

    private static AdsActivity open(String storedToken) {
        // A null token leaves whatever is stored, so a reopen reuses the token saved earlier in
        // the same test. An empty string is still written and replaces it.
        if (storedToken != null)
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("auth_token", storedToken).commit();
        return Robolectric.buildActivity(AdsActivity.class, new Intent(RuntimeEnvironment.getApplication(), AdsActivity.class)).setup().get();
    }

    /** Which of sign-in, device id, buy button and save button show, and whether code entry is unlocked. */
    private static String state(AdsActivity ads) {
        // Each visible part adds a word with a trailing space, except "code", so a purchased
        // screen reads "id save code" and a signed-out one reads "sign-in ". "code" needs the
        // field shown and both the field and the scan button enabled.
        return (ads.signInButton.isShown() ? "sign-in " : "") + (ads.myCode.isShown() ? "id " : "") + (ads.disableAds.isShown() ? "buy " : "")
                + (ads.save.isShown() ? "save " : "") + (ads.tvCode.isShown() && ads.tvCode.isEnabled() && ads.scanQr.isEnabled() ? "code" : "");
    }

    private static void settle(AdsActivity ads, String expected) {
        // Polls instead of asserting once, because the state changes only after the server
        // answers. The limit passed is 10000.
        Host.idleUntil(() -> state(ads).equals(expected), 10000);
    }

    @Test
    public void purchasedDeviceLinksAScannedTvCode() {
        // Granting before the screen opens makes its first purchase check succeed, so it settles
        // straight into the purchased state.
        Backend.grantPurchase(Host.DEVICE_ID);
        AdsActivity ads = open("signed-in");
        settle(ads, "id save code");
        assertEquals(Host.DEVICE_ID, ads.myCode.getText().toString());

        ads.scanQr.performClick();
        ShadowActivity shadow = shadowOf(ads);
        assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission is granted on the application and then the result is delivered by hand,
        // because the shadow does not answer the request on its own.
        ads.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        // Gives the screen time to start the scanner before the started intent is read.
        Host.idleFor(50);
        Intent scan = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ScanningQRActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner's answer carries the code under the "code" extra, which the screen copies
        // into the TV code field.
        shadow.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("code", "TV-77"));
        assertEquals("TV-77", ads.tvCode.getText().toString());

        ads.save.performClick();
        Host.idleUntil(() -> "Сохранено".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Passing null stores no new token, so this second screen shows that both the token and
        // the saved TV code outlast the first instance.
        AdsActivity again = open(null);
        settle(again, "id save code");
        assertEquals("TV-77", again.tvCode.getText().toString());
    }

    @Test
    public void signInAndPurchaseStatusDecideWhatShows() throws Exception {
        AdsActivity ads = open(null);
        assertEquals("sign-in ", state(ads));
        // The sign-in service answers with an account carrying an id token.
        ads.signInButton.getChildAt(0).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(ads).getNextStartedActivityForResult();
        assertEquals(AdsActivity.RC_SIGN_IN, signIn.requestCode);
        // The account's token is what the screen should save as auth_token, as checked below.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"tokenId\":\"signed-in\",\"expirationTime\":\"4102444800\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"u1\"}");
        shadowOf(ads).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        // 404: no purchase yet, so the buy button shows and code entry stays locked
        settle(ads, "id buy ");
        // The token is read from the default preferences, where open also writes it.
        assertEquals("signed-in", PreferenceManager.getDefaultSharedPreferences(ads).getString("auth_token", null));
        // 401: the token is refused, so the sign-in button comes back
        settle(open(""), "sign-in ");
    }
}
