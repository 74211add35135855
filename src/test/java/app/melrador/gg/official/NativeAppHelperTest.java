/*
 * Robolectric tests for NativeAppHelper's static calls. Each test starts from launch, which builds
 * AppActivity through setup, so onCreate has registered the activity with NativeAppHelper before
 * any call is made. install adds packages to the shadow PackageManager so the installed-app checks
 * and the shares can see them. The results are then read back through shadows: started activities,
 * requested orientation, device-info JSON, deep-link parameters, and gallery inserts with their
 * broadcasts.
 */
package app.melrador.gg.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.UUID;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class NativeAppHelperTest {

    /** Launches AppActivity as the app starts, with the link as a VIEW intent's data if given. */
    static AppActivity launch(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class);
        if (link != null) {
            // Only a given link turns the intent into ACTION_VIEW with data; a null link gives a
            // plain launch intent with nothing to parse.
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        }
        // setup drives create, start and resume, so AppActivity.onCreate has passed the activity
        // to NativeAppHelper before get returns.
        return Robolectric.buildActivity(AppActivity.class, intent).setup().get();
    }

    private static void install(AppActivity activity, String... packageNames) {
        for (String packageName : packageNames) {
            // A PackageInfo holding only the package name is enough for the shadow PackageManager
            // to report that package as installed.
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
    }

    @Test
    public void installedAppChecksSeeWhatIsInstalled() {
        AppActivity activity = launch(null);
        assertFalse(NativeAppHelper.isWhatsAppInstalled());
        assertFalse(NativeAppHelper.isTelegramInstalled());
        assertFalse(NativeAppHelper.isTawkInstalled());
        assertFalse(NativeAppHelper.isFacebookInstalled());

        // The checks must accept these exact package names, including the Telegram web build and
        // Facebook Lite, as meaning the app is installed.
        install(activity, "com.whatsapp", "org.telegram.messenger.web", "to.tawk.android", "com.facebook.lite");
        assertTrue(NativeAppHelper.isWhatsAppInstalled());
        assertTrue(NativeAppHelper.isTelegramInstalled());
        assertTrue(NativeAppHelper.isTawkInstalled());
        assertTrue(NativeAppHelper.isFacebookInstalled());
    }

    @Test
    public void sharingSendsTheTextToThatOneApp() {
        AppActivity activity = launch(null);
        // With nothing installed, the share must return false and start no activity at all.
        assertFalse(NativeAppHelper.shareToWhatsApp("hi"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Both Facebook packages are installed so that the later assertion shows
        // com.facebook.katana is chosen when the two are present.
        install(activity, "org.telegram.messenger", "com.facebook.lite", "com.facebook.katana");
        assertTrue(NativeAppHelper.shareToTelegram("join us"));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("join us", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("org.telegram.messenger", sent.getPackage());

        assertTrue(NativeAppHelper.shareToFacebook("join us"));
        assertEquals("com.facebook.katana", shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void setOrientationChangesTheRequestedOrientation() {
        AppActivity activity = launch(null);
        NativeAppHelper.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void deviceInfoJsonPrefersTheAndroidIdThenAStoredUuid() throws Exception {
        AppActivity activity = launch(null);
        JSONObject info = new JSONObject(NativeAppHelper.getDeviceInfoJson());
        String uuid = info.getString("deviceId");
        // Parsing with UUID.fromString and printing back only round-trips for a canonical UUID
        // string; the second call must return the same value, so it is stored rather than made
        // again.
        assertEquals(uuid, UUID.fromString(uuid).toString());
        assertEquals(uuid, new JSONObject(NativeAppHelper.getDeviceInfoJson()).getString("deviceId"));
        // Three pipe-separated fields whose last field contains an underscore; the leading 35
        // matches the sdk_version shown in deviceOs.
        assertTrue(info.getString("deviceModel").matches("35\\|[^|]+\\|[^|]+_[^|]+"));
        assertTrue(info.getString("deviceOs").matches(".+_sdk_version=35"));
        assertEquals("", info.getString("adId"));
        assertEquals("", info.getString("adjustAdId"));
        assertEquals("", NativeAppHelper.getAdjustAttribution());

        // Once ANDROID_ID exists, it must replace the stored UUID as deviceId and also fill
        // platformId.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        info = new JSONObject(NativeAppHelper.getDeviceInfoJson());
        assertEquals("a1b2c3", info.getString("deviceId"));
        assertEquals("a1b2c3", info.getString("platformId"));
    }

    @Test
    public void deepLinkParamsAreReadOnceThenCleared() {
        // The key a appears twice; the expected JSON keeps only its first value, 1.
        launch("melrador://open?a=1&a=2&b=x");
        assertEquals("{\"a\":\"1\",\"b\":\"x\"}", NativeAppHelper.getIntentParamsJson());
        NativeAppHelper.clearIntentData();
        // After clearing, the parameters must read as an empty object rather than null.
        assertEquals("{}", NativeAppHelper.getIntentParamsJson());
    }

    /** On sdk 28 insertImage decodes with BitmapFactory, which Robolectric's graphics can do. */
    @Test
    @Config(sdk = 28)
    public void saveImageToGalleryInsertsTheImageOnceWritingIsGranted() throws Exception {
        AppActivity activity = launch(null);
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // A real 4x4 PNG is written so that decoding during the insert succeeds.
        File png = new File(activity.getCacheDir(), "shot.png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);

        // A path with no file behind it must return before any permission is requested.
        NativeAppHelper.saveImageToGallery(new File(activity.getCacheDir(), "none.png").getPath(), "none");
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Without the grant, nothing may be inserted, and WRITE_EXTERNAL_STORAGE must be requested
        // from the system instead.
        NativeAppHelper.saveImageToGallery(png.getPath(), "shot");
        assertTrue(resolver.getInsertStatements().isEmpty());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After the grant, the same call must insert exactly one row into external images,
        // broadcast a scan of the file and hand its path to the media scanner.
        NativeAppHelper.saveImageToGallery(png.getPath(), "shot");
        assertEquals(1, resolver.getInsertStatements().size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(png), scan.getData());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(png.getAbsolutePath()));
    }
}
