/*
 * Connects a Cocos2d-x game's script layer to Android services through static methods, most of
 * which depend on an activity stored by setActivity. Until that call, those methods return false
 * or "", or do nothing. The class checks whether given packages are installed and hands plain text
 * to one of them with an ACTION_SEND intent. It copies an image into the media store after a
 * storage-permission request, reads device and advertising identifiers and packs them into JSON,
 * and exposes deep-link query parameters. Results reach scripts either as return values or through
 * sendToJs, which formats a message into a script snippet evaluated on the GL thread.
 */
package app.melrador.gg.official;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnDeviceIdsRead;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.request.core.PermissionCallback;
import permissions.request.core.PermissionManager;

public class NativeAppHelper {
    
    /**
     * Log tag used by the install checks.
     */
    private static final String TAG = "EIBHrXCChJgVMPbsZjsC";

    /**
     * Created on the first getInstance call and then kept for the life of the process.
     */
    private static NativeAppHelper instance;

    /**
     * Read by nearly every method; null until setActivity runs, and null is treated as "service
     * unavailable".
     */
    private static Cocos2dxActivity cocosActivity = null;

    /**
     * Format pattern that sendToJs passes to String.format with the message as its only argument;
     * when null or empty, sendToJs sends nothing.
     */
    private static String jsCallbackFormat = null;

    /**
     * Cache filled asynchronously by the callback started in getGoogleAdId; stays null until that
     * first lookup delivers a value.
     */
    private static String googleAdId = null;

    /**
     * The cast throws ClassCastException unless the context is a Cocos2dxActivity, so pass the
     * game activity before using any other method.
     */
    public static void setActivity(Context activity){
        cocosActivity = (Cocos2dxActivity) activity;
    }

    public static NativeAppHelper getInstance(){
        if(instance == null){
            instance = new NativeAppHelper();
        }
        return instance;
    }

    /**
     * Detects installation by asking PackageManager for the package's info: success means
     * installed, NameNotFoundException means not. Also returns false when no activity is set.
     */
    public static boolean isPackageInstalled(String packageName){
        if(null == cocosActivity){return false;}

        PackageManager pkgManager = cocosActivity.getPackageManager();

        try {

            pkgManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

            Log.d(TAG, "app installed: " + packageName);

            return true;

        } catch (PackageManager.NameNotFoundException e) {

            Log.d(TAG, "app not installed: " + packageName);

            return false;
        }
    }

    /**
     * True if any listed package name is installed; the || chain stops at the first match.
     */
    public static boolean isFacebookInstalled(){
        return isPackageInstalled("com.facebook.katana")
                || isPackageInstalled("com.facebook.lite")
                || isPackageInstalled("com.facebook.android")
                || isPackageInstalled("com.example.facebook");
    }

    public static boolean isTelegramInstalled(){
        return isPackageInstalled("org.telegram.messenger") || isPackageInstalled("org.telegram.messenger.web");
    }

    public static boolean isTawkInstalled(){return isPackageInstalled("to.tawk.android");}

    public static boolean isWhatsAppInstalled(){
        return isPackageInstalled("com.whatsapp");
    }

    /**
     * Restricting the intent to one package sends the text straight to that app with no chooser. A
     * true result only means startActivity was called.
     */
    public static boolean shareTextToPackage(String targetPackageName, String content){

        if(null == cocosActivity){return false;}

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setType("text/plain");
        intent.setPackage(targetPackageName);
        cocosActivity.startActivity(intent);
        return true;
    }

    /**
     * Picks the first installed package in a fixed priority order. For example, if only the second
     * name is installed, that one is used; if none is installed, the result is false.
     */
    public static boolean shareToFacebook(String content){
        String packageName = null;

        if(isPackageInstalled("com.facebook.katana")){
            packageName = "com.facebook.katana";
        } else if(isPackageInstalled("com.facebook.lite")){
            packageName = "com.facebook.lite";
        } else if(isPackageInstalled("com.facebook.android")){
            packageName = "com.facebook.android";
        } else if(isPackageInstalled("com.facebook.facebook")){
            packageName = "com.facebook.facebook";
        }

        if(null == packageName){
            return false;
        }

        return shareTextToPackage(packageName, content);
    }

    /**
     * Prefers the main package name over the .web variant.
     */
    public static boolean shareToTelegram(String content){
        String packageName = null;

        if(isPackageInstalled("org.telegram.messenger")){
            packageName = "org.telegram.messenger";
        } else if(isPackageInstalled("org.telegram.messenger.web")){
            packageName = "org.telegram.messenger.web";
        }

        if(null == packageName){
            return false;
        }

        return shareTextToPackage(packageName, content);
    }

    public static boolean shareToWhatsApp(String content){

        String packageName = null;

        if(isPackageInstalled("com.whatsapp")){
            packageName = "com.whatsapp";
        }

        if(null == packageName){
            return false;
        }

        return shareTextToPackage(packageName, content);
    }

    public static boolean shareToTawk(String content){

        String packageName = null;

        if(isPackageInstalled("to.tawk.android")){
            packageName = "to.tawk.android";
        }

        if(null == packageName){
            return false;
        }

        return shareTextToPackage(packageName, content);
    }


    /**
     * Does nothing unless an activity is set and the file at imgPath exists. The copy runs only
     * after WRITE_EXTERNAL_STORAGE is requested and granted; a denial is ignored.
     */
    public static void saveImageToGallery(String imgPath, String fileName) {

        if(null == cocosActivity){return;}
        final File file = new File(imgPath);
        if (!file.exists()) {return;}

        PermissionManager.activity(cocosActivity).newRequest()
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(new PermissionCallback() {
                    @Override
                    public void onDenied(List<String> deniedList, boolean never) {
                    }

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // all is true only when every requested permission was granted, which with
                        // a single permission means this one.
                        if(all){

                            try {
                                // Copies the image into the media store under fileName with an
                                // empty description; a FileNotFoundException from here is caught
                                // below.
                                MediaStore.Images.Media.insertImage(
                                        cocosActivity.getContentResolver(),
                                        file.getAbsolutePath(),
                                        fileName, "");
                                // Also asks the media scanner to index the original file at its
                                // own path.
                                Uri uri = Uri.fromFile(file);

                                cocosActivity.sendBroadcast(
                                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri));

                                // On KitKat and later, scanFile indexes the path directly and its
                                // callback rebroadcasts the scanned URI. Older versions instead
                                // broadcast ACTION_MEDIA_MOUNTED for the parent directory.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    MediaScannerConnection.scanFile(
                                            cocosActivity,
                                            new String[]{file.getAbsolutePath()},
                                            null,
                                            new MediaScannerConnection.OnScanCompletedListener() {
                                                @Override
                                                public void onScanCompleted(String path, Uri uri) {
                                                    Intent mediaScanIntent = new Intent(
                                                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                                    mediaScanIntent.setData(uri);
                                                    cocosActivity.sendBroadcast(mediaScanIntent);
                                                }
                                            });
                                } else {
                                    File parentDir = file.getParentFile();
                                    cocosActivity.sendBroadcast(new Intent(
                                            Intent.ACTION_MEDIA_MOUNTED,
                                            Uri.fromFile(parentDir.getAbsoluteFile())));
                                }

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });



    }

    /**
     * Evaluation is queued with runOnGLThread so it runs on the Cocos2d-x GL thread rather than
     * the caller's thread. The message is dropped when there is no activity or no format.
     */
    private static final void sendToJs(String message) {
        if(null == cocosActivity){return;}
        if (jsCallbackFormat != null && jsCallbackFormat.length() > 0) {
            cocosActivity.runOnGLThread(new Runnable(){
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(String.format(jsCallbackFormat,message));
                }
            });
        }
    }

    public static void setJsCallbackFormat(String jsCallbackFormat) {
        NativeAppHelper.jsCallbackFormat = jsCallbackFormat;
    }

    /**
     * Calls setRequestedOrientation only when the value differs from the current request, so
     * repeated calls with the same value do nothing.
     */
    public static void setOrientation(int orientation){

        if(null == cocosActivity){
            return;
        }

        if(orientation != cocosActivity.getRequestedOrientation()){
            cocosActivity.setRequestedOrientation(orientation);
        }

    }

    /**
     * Reads a UUID from a private preferences file. If it is absent or empty, a random one is
     * generated and saved with commit(), which writes synchronously, so later calls return the
     * same value.
     */
    public static String getOrCreateUuid(){
        if(null == cocosActivity){return "";}
        SharedPreferences sharedPreferences = cocosActivity.getSharedPreferences("uuid", Context.MODE_PRIVATE);
        String uuid = null;
        if(sharedPreferences != null){
            uuid = sharedPreferences.getString("uuid","");
        }
        if(TextUtils.isEmpty(uuid)){
            uuid = UUID.randomUUID().toString();
            sharedPreferences.edit().putString("uuid",uuid).commit();
        }
        return uuid != null ? uuid : "";
    }

    /**
     * Looks only at the interface named wlan0 (case-insensitive) and formats its hardware address
     * as upper-case hex pairs joined by colons; for example, bytes 0x0A and 0xFF give "0A:FF".
     * Returns "" if the interface is absent, has no address, or enumeration throws.
     */
    public static String getWlanMacAddress(){
        if(null == cocosActivity){return "";}

        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder macAddress = new StringBuilder();
                for (byte b : macBytes) {
                    macAddress.append(String.format("%02X:", b));
                }

                // Removes the trailing colon left by the loop; skipped when the address has no
                // bytes.
                if (macAddress.length() > 0) {
                    macAddress.deleteCharAt(macAddress.length() - 1);
                }
                return macAddress.toString();
            }
        } catch (Exception ex) {

        }

        return "";
    }

    public static String getAndroidId(){
        if(null == cocosActivity){return "";}
        return Settings.Secure.getString(cocosActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    /**
     * Adjust returns null until it has an adid, and that null is turned into "".
     */
    public static String getAdjustAdId(){
        String adId = Adjust.getAdid();
        if(adId == null){
            adId = "";
        }
        return adId;
    }

    /**
     * Returns the cached ID once an earlier call's callback has stored it. Otherwise it starts an
     * asynchronous lookup and returns "" for now, so the ID appears only on calls made after that
     * callback has run.
     */
    public static String getGoogleAdId(){
        String id = googleAdId;
        if(id != null){
            return id;
        }

        Adjust.getGoogleAdId(cocosActivity, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String s) {
                googleAdId = s;
            }
        });

        return "";
    }

    /**
     * Returns "" only when both sources are empty; for example, with no activity set, both
     * getAndroidId and getOrCreateUuid return "".
     */
    public static String getDeviceId(){
        // Prefers the Android ID, then falls back to a stored random UUID.

        String androidId = getAndroidId();
        if(!TextUtils.isEmpty(androidId)){
            return androidId;
        }

        String uuid = getOrCreateUuid();
        if(!TextUtils.isEmpty(uuid)){
            return uuid;
        }

        return "";
    }

    /**
     * The result carries only the release string and SDK level; for example, release 13 on SDK 33
     * gives "13_sdk_version=33".
     */
    public static String getOsVersion(){
        String osVersion = "";
        String brand = "";
        String model = "";
        int sdkVersion = 0;

        try {
            brand = Build.BRAND;
            model = Build.MODEL;
            sdkVersion = Build.VERSION.SDK_INT;
            osVersion = Build.VERSION.RELEASE;
        } catch (Exception ex){
            ex.printStackTrace();
        }

        return osVersion+"_sdk_version="+sdkVersion;
    }

    /**
     * Joins SDK level, release and brand_model with "|"; for example, SDK 33 and release 13 give
     * "33|13|brand_model".
     */
    public static String getDeviceModel(){
        if(null == cocosActivity){return "";}

        String osVersion = "";
        String brand = "";
        String model = "";
        int sdkVersion = 0;

        try {
            brand = Build.BRAND;
            model = Build.MODEL;
            sdkVersion = Build.VERSION.SDK_INT;
            osVersion = Build.VERSION.RELEASE;
        } catch (Exception ex){
            ex.printStackTrace();
        }

        StringBuilder builder = new StringBuilder();
        builder.append(sdkVersion);
        builder.append("|").append(osVersion);
        builder.append("|").append(brand).append("_").append(model);

        return builder.toString();
    }

    /**
     * Serializes the attribution with its toString; returns "" while no attribution is available.
     */
    public static String getAdjustAttribution(){
        AdjustAttribution attribution = Adjust.getAttribution();
        return attribution != null ? attribution.toString() : "";
    }

    /**
     * Copies each query parameter of the launch intent's data URI into a JSON string field; with
     * no data URI the result is "{}". For a repeated key, getQueryParameter supplies the first
     * value.
     */
    public static String getIntentParamsJson(){
        if (null == cocosActivity) {return "";}

        Intent intent = cocosActivity.getIntent();

        Uri data = intent.getData();
        JSONObject jsonObject = new JSONObject();

        if(data != null){
            for(String key : data.getQueryParameterNames()){
                String value = data.getQueryParameter(key);
                try {
                    jsonObject.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return jsonObject.toString();
    }

    /**
     * Gathers identifiers and device strings into one JSON object; the "imei" field carries the
     * wlan0 address string, and "adId" may be "" until the async lookup completes. A JSONException
     * gives "" rather than partial JSON.
     */
    public static String getDeviceInfoJson() {

        String jsonObj = "";

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceId", NativeAppHelper.getDeviceId());
            jsonObject.put("adId", NativeAppHelper.getGoogleAdId());
            jsonObject.put("adjustAdId", NativeAppHelper.getAdjustAdId());
            jsonObject.put("platformId", NativeAppHelper.getAndroidId());

            jsonObject.put("deviceModel", NativeAppHelper.getDeviceModel());
            jsonObject.put("deviceOs", NativeAppHelper.getOsVersion());
            jsonObject.put("imei", NativeAppHelper.getWlanMacAddress());

            jsonObj = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObj;
    }


    /**
     * Clears the data URI on the current intent, so later getIntentParamsJson calls return "{}"
     * until a new intent replaces it.
     */
    public static void clearIntentData() {
        if(null == cocosActivity){return;}
        Intent intent = cocosActivity.getIntent();
        intent.setData(null);
    }
}
