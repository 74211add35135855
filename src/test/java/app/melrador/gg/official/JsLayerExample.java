/*
 * Manual Robolectric run that launches the activity with the link from the link property, prints
 * the parameters and device info as JSON, clears the intent data and prints the parameters again.
 */
package app.melrador.gg.official;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: mvn -q test -Dtest=JsLayerExample -Dlink='melrador://open?ref=abc'.
 * Launches AppActivity and does what the JS layer does first.
 */
@RunWith(RobolectricTestRunner.class)
public class JsLayerExample {

    @Test
    public void start() {
        // With no -Dlink, getProperty gives null and launch starts the activity without VIEW data.
        NativeAppHelperTest.launch(System.getProperty("link"));
        System.out.println("intent params: " + NativeAppHelper.getIntentParamsJson());
        System.out.println("device info: " + NativeAppHelper.getDeviceInfoJson());
        NativeAppHelper.clearIntentData();
        System.out.println("intent params after clearIntentData: " + NativeAppHelper.getIntentParamsJson());
    }
}
