/*
 * Base for the Robolectric tests. Before each test it resets StartActivity's static profile fields
 * to one fixed user, starts a MockWebServer set up by ParkingServer.serveHttps and points the
 * JVM's HTTPS proxy at it; after each test it clears the proxy and stops the server. Tests queue
 * answers with answer, run the app's background work with settle, then read what was sent with
 * request and what was opened with opened.
 */
package je.vio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import je.vio.server.ParkingServer;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** The app's web server is a MockWebServer speaking HTTPS through the JVM's proxy, as on a phone behind one. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected final MockWebServer server = new MockWebServer();
    private final QueueDispatcher answers = new QueueDispatcher();

    @Before
    public void setUpApp() throws Exception {
        // These fields are static and outlive a single test, so each is set again here; the
        // expected URLs in the tests rely on mSerial 8991 and RegisteredTo mega.
        StartActivity.AppStartedFlag = "False";
        StartActivity.AllowedActivity = null;
        StartActivity.UserName = "Asha";
        StartActivity.UserFlatNo = "A-101";
        StartActivity.UserPhone = "98";
        StartActivity.UserEmail = "asha@mail.example";
        StartActivity.AdminState = "0";
        StartActivity.RegisteredTo = "mega";
        StartActivity.mSerial = "8991";
        StartActivity.FCMToken = null;
        // With fail-fast on, a request that has no queued answer gets an immediate failure
        // response instead of waiting for one.
        answers.setFailFast(true);
        ParkingServer.serveHttps(server, answers);
        server.start();
        // The app's https URLs keep their own host names and reach the mock server through this
        // proxy.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void tearDownApp() throws IOException {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        server.shutdown();
    }

    protected void answer(String... bodies) {
        for (String body : bodies) {
            answers.enqueueResponse(new MockResponse().setBody(body));
        }
    }

    /** The next request the app sent through its tunnel, as the URL it asked for, or null. */
    protected String request() throws Exception {
        RecordedRequest request;
        do {
            request = server.takeRequest(2, TimeUnit.SECONDS);
        } while (request != null && "CONNECT".equals(request.getMethod()));
        return request == null ? null : "https://" + request.getHeader("Host") + request.getPath();
    }

    /** Runs the main looper until the app's background requests and their answers are done. */
    protected static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Stops after three quiet passes in a row, or after 500 passes, about ten seconds of 20 ms
        // sleeps; one quiet pass is not enough, because a result delivered on the main looper may
        // start another background task.
        for (int quiet = 0, i = 0; quiet < 3 && i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** The class name of the screen the activity opened last, or null. */
    protected static String opened(Activity activity) {
        // Each call removes the intent it returns from Robolectric's record, so a later call sees
        // the next one; an intent without a component counts as null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    protected static void writeFile(String name, String text) throws IOException {
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes());
        }
    }

    protected static String readFile(String name) throws IOException {
        // The \A delimiter matches only at the start of input, so next() returns the whole file;
        // an empty file yields "".
        try (Scanner in = new Scanner(new FileInputStream(RuntimeEnvironment.getApplication().getFileStreamPath(name))).useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    /** Types into the latest dialog's text field and presses one of its buttons. */
    protected static void answerDialog(String text, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(button).performClick();
        // Idling runs work posted by the button's handler, such as the dialog's dismissal, before
        // the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // Depth-first: the first EditText in child order wins, and null comes back if the tree has
        // none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
