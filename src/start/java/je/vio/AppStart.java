/*
 * The app's start on this machine (a start, not a test: the test command does not run it).
 * It starts the web server stand-in (stubs/server) with its sample data, points the JVM's HTTPS
 * proxy at it (the stand-in's certificate is trusted in this JVM), and runs the app under Robolectric the way a phone would: StartActivity through
 * its launcher intent, the parking code saved through "Profile in use", the SIM serial as the
 * phone reports it, the permissions granted, the 2 s timer run. It prints the screen it lands on
 * and saves a picture of it to target/start-screen.png.
 *
 * mvn -q test -Dtest=AppStart [-Dvio.code=mega] [-Dvio.sim=8991000000000000001] [-Dvio.port=18080]
 */
package je.vio;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import je.vio.server.ParkingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String code = System.getProperty("vio.code", "mega");
        String sim = System.getProperty("vio.sim", "8991000000000000001");
        ParkingServer server = new ParkingServer(Paths.get("stubs/server/sample-data.txt"));
        server.start(Integer.getInteger("vio.port", 18080));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        try {
            Context context = RuntimeEnvironment.getApplication();
            TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            shadowOf(phone).setSimSerialNumber(sim);
            Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

            // First run: the user taps "Profile in use" and saves the parking code.
            Activity first = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
            first.findViewById(R.id.reg_to).performClick();
            AppTestBase.answerDialog(code, AlertDialog.BUTTON_POSITIVE);

            // The app restarts itself with that profile; the user grants the permissions.
            Intent restart = shadowOf(first).getNextStartedActivity();
            StartActivity restarted = Robolectric.buildActivity(StartActivity.class, restart).setup().get();
            String[] wanted = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE};
            shadowOf(restarted.getApplication()).grantPermissions(wanted);
            restarted.onRequestPermissionsResult(101, wanted, new int[]{PackageManager.PERMISSION_GRANTED,
                    PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            AppTestBase.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            Intent next = shadowOf(restarted).getNextStartedActivity();
            System.out.println("Profile in use: " + StartActivity.RegisteredTo + ", SIM " + StartActivity.mSerial
                    + ", push topics " + FirebaseMessaging.getInstance().getTopics());
            if (next == null || !MainScreen.class.getName().equals(next.getComponent().getClassName())) {
                System.out.println("The app did not reach MainScreen");
                return;
            }
            MainScreen screen = Robolectric.buildActivity(MainScreen.class, next).setup().get();
            System.out.println("Screen: MainScreen");
            System.out.println("Profile line: " + ((TextView) screen.findViewById(R.id.tv_profile)).getText());
            ViewGroup grid = screen.findViewById(R.id.myGrid);
            for (int i = 0; i < grid.getChildCount(); i++) {
                System.out.println("Card: " + ((TextView) ((ViewGroup) grid.getChildAt(i)).getChildAt(0)).getText());
            }
            String opened = AppTestBase.opened(screen);
            if (opened != null) {
                System.out.println("Opened over it: " + opened + " " + StartActivity.URLCalling);
            }
            View root = screen.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/start-screen.png");
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            server.stop();
        }
    }
}
