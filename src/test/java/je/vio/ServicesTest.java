/*
 * Tests the services. Push messages become notifications whose tap opens a screen chosen by the
 * message's action, a boot broadcast leads to the push token being stored in
 * StartActivity.FCMToken, and MyView's progress ring draws the expected colours.
 */
package je.vio;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServicesTest extends AppTestBase {

    /**
     * A flat data map as sent in a push; only the action varies between messages.
     */
    private static Map<String, String> payload(String action) {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Gate");
        data.put("message", "Lift service at 5");
        data.put("action", action);
        data.put("action_destination", "");
        return data;
    }

    @Test
    public void pushMessagesPostNotificationsOpeningTheirScreens() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Map<String, String> wrapped = new HashMap<>();
        // The same fields wrapped as JSON under a single data key; the test expects this form to
        // open StartActivity.
        wrapped.put("data", "{\"title\":\"Gate\",\"message\":\"Lift service at 5\",\"action\":\"\",\"action_destination\":\"\"}");
        List<Map<String, String>> messages = Arrays.asList(payload("RequestSupportActivity"),
                payload("AdminAreaActivity"), payload(""), payload(null), wrapped);
        // Paired by index with messages: an empty or missing action opens ActivityInfo, and
        // AdminAreaActivity opens AdminArea.
        Class<?>[] screens = {RequestSupportActivity.class, AdminArea.class, ActivityInfo.class, ActivityInfo.class, StartActivity.class};
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < screens.length; i++) {
            // Clearing first means the single notification found after each message belongs to
            // that message.
            notifications.cancelAll();
            service.onMessageReceived(new RemoteMessage(messages.get(i), "/topics/mega", null, null, 3600));
            List<Notification> posted = shadowOf(notifications).getAllNotifications();
            assertEquals(1, posted.size());
            Notification last = posted.get(0);
            assertEquals("Lift service at 5", shadowOf(last).getContentText().toString());
            assertEquals(screens[i].getName(), shadowOf(last.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        // URLCalling is expected to hold this address, built from parking code mega and SIM 8991.
        assertEquals("https://portal.example/vioapp/shownotifications.php?parkingcode=mega&sim=8991", StartActivity.URLCalling);
    }

    @Test
    public void bootStartsTheServiceThatKeepsThePushToken() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AndroidServiceStartOnBoot.class.getName(), started.getComponent().getClassName());
        // Creating the service is what sets StartActivity.FCMToken to the instance token.
        Robolectric.buildService(AndroidServiceStartOnBoot.class, started).create();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), StartActivity.FCMToken);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void progressRingIsDrawn() {
        MyView view = new MyView(RuntimeEnvironment.getApplication(), 60f);
        Bitmap bitmap = Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888);
        // The first drawing goes to a spare bitmap, so the checked picture is a second drawing of
        // the same view.
        view.draw(new Canvas(Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888)));
        view.draw(new Canvas(bitmap));
        // The bitmap's centre is (240, 150): light blue 90 px above it and 110 px right of it, the
        // arc colour 136 px above it, and transparent 136 px right of it.
        assertEquals(Color.rgb(187, 222, 251), bitmap.getPixel(240, 60));
        // every drawing's arc runs from the bottom clockwise over 60 % of the ring: past the top, short of the right
        assertEquals(Color.rgb(13, 71, 161), bitmap.getPixel(148, 242));
        assertEquals(Color.rgb(13, 71, 161), bitmap.getPixel(240, 14));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(376, 150));
        assertEquals(Color.rgb(187, 222, 251), bitmap.getPixel(350, 150));
        // onDraw is expected to have shown a toast with this text.
        assertTrue(ShadowToast.showedToast("ON DRAW : "));
    }
}
