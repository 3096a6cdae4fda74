package je.vio;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import me.toptas.fancyshowcase.FancyShowCaseView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartActivityTest extends AppTestBase {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE};

    /** Starts the app with this SIM, grants what it asks for and waits for the server's answers. */
    private StartActivity launch(int grant) throws Exception {
        StartActivity.mSerial = null;
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimSerialNumber("8991");
        StartActivity activity = start(StartActivity.class);
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        if (grant == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        }
        int[] results = new int[PERMISSIONS.length];
        Arrays.fill(results, grant);
        activity.onRequestPermissionsResult(101, PERMISSIONS, results);
        settle();
        return activity;
    }

    @Test
    public void approvedSimGetsItsProfileSendsItsTokenAndOpensMainScreen() throws Exception {
        writeFile("registeredto.txt", "MEGA");
        answer("Asha Rao,A-101,98,asha@mail.example,3,Main2Activity:Information", "Token saved");
        StartActivity activity = launch(PackageManager.PERMISSION_GRANTED);

        assertEquals("Profile in use: mega", ((TextView) activity.findViewById(R.id.reg_to)).getText().toString());
        assertTrue(ShadowToast.showedToast("To change your active profile in handset, click on Profile in use"));
        assertTrue(FirebaseMessaging.getInstance().getTopics().containsAll(Arrays.asList("mega", "megaprom")));
        assertEquals("https://parking-app.example/vioapp/auth.php?Src=VIOApp&Ver=1.0&IMEI=8991&RegTo=mega", request());
        assertEquals("Asha Rao|A-101|98|asha@mail.example|3", String.join("|", StartActivity.UserName,
                StartActivity.UserFlatNo, StartActivity.UserPhone, StartActivity.UserEmail, StartActivity.AdminState));
        assertArrayEquals(new String[]{"Main2Activity", "Information"}, StartActivity.AllowedActivity);
        assertTrue(request().endsWith("/vioapp/devicetoken.php?parkingcode=mega&email=8991&token="
                + FirebaseInstanceId.getInstance().getToken()));

        assertNull(opened(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainScreen.class.getName(), opened(activity));
    }

    @Test
    public void approvedSimWithoutRolesMayUseInformationOnly() throws Exception {
        writeFile("registeredto.txt", "mega");
        answer("Ravi Das,A-102,97,ravi@mail.example,0");
        launch(PackageManager.PERMISSION_GRANTED);
        assertArrayEquals(new String[]{"Information"}, StartActivity.AllowedActivity);
    }

    @Test
    public void pendingAndRejectedSimsAreToldSo() throws Exception {
        writeFile("registeredto.txt", "mega");
        answer("Building/Parking Admin approval is pending on your request for access of VIO services.", "");
        launch(PackageManager.PERMISSION_GRANTED);
        assertTrue(ShadowToast.showedToast("Your SIM is not approved by building administrator yet. We will notify you once the admin approves yours access"));

        StartActivity.AppStartedFlag = "False";
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        answer("Your request for access has been rejected by Building/Parking Admin.", "");
        launch(PackageManager.PERMISSION_GRANTED);
        assertTrue(ShadowToast.showedToast("Your request for access has been rejected by Building/Parking Admin."));
        assertNull(StartActivity.AllowedActivity);
    }

    @Test
    public void firstRunIsTheDemoProfileAndAnUnknownDemoSimIsInserted() throws Exception {
        answer("Sorry, this SIM is not registered", "<html><head><title>success</title></head></html>");
        StartActivity activity = launch(PackageManager.PERMISSION_GRANTED);

        assertTrue(ShadowToast.showedToast("First time user: DEMO user"));
        assertEquals("DEMO", readFile("registeredto.txt"));
        ViewGroup window = (ViewGroup) activity.getWindow().getDecorView();
        assertTrue(window.getChildAt(window.getChildCount() - 1) instanceof FancyShowCaseView);
        assertTrue(request().contains("RegTo=demo"));
        assertTrue(request().endsWith("/vioapp/InsertInAuth.php?Src=VIOApp&Ver=1.0&UserName=TestingDemo&FlatNo=0000"
                + "&PhoneNo=0000000000&EmailId=noone@parking-app.example&ActivatedBy=0000000&SIM=8991&RegTo=demo"));
        assertTrue(ShadowToast.showedToast("We have updated our database with your SIM information."));
    }

    @Test
    public void unknownSimOfAnotherParkingIsAskedToRegister() throws Exception {
        writeFile("registeredto.txt", "mega");
        answer("Sorry, this SIM is not registered");
        launch(PackageManager.PERMISSION_GRANTED);
        request();
        assertTrue(ShadowToast.showedToast("In order to use VIO app, please register. You will be able to use after your registration request is approved from parking admin."));
        assertNull(request());
    }

    @Test
    public void parkingCodeIsSentEncodedWhateverItHolds() throws Exception {
        writeFile("registeredto.txt", "My Park&X");
        answer("Sorry, this SIM is not registered");
        launch(PackageManager.PERMISSION_GRANTED);
        assertEquals("https://parking-app.example/vioapp/auth.php?Src=VIOApp&Ver=1.0&IMEI=8991&RegTo=my%20park%26x", request());
    }

    @Test
    public void answerThatIsNoProfileIsToldToTheUser() throws Exception {
        writeFile("registeredto.txt", "mega");
        answer("<html>Internal Server Error</html>");
        launch(PackageManager.PERMISSION_GRANTED);
        assertTrue(request().contains("/vioapp/auth.php"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Exception ambush"));
        assertNull(StartActivity.AllowedActivity);
    }

    @Test
    public void noAnswerFromTheServerIsToldToTheUser() throws Exception {
        writeFile("registeredto.txt", "mega");
        server.shutdown();
        launch(PackageManager.PERMISSION_GRANTED);
        assertEquals("Exception ambush, either the URL is down or database on server is having connectivity issue.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedPermissionShowsPermissionMissingWithQuit() throws Exception {
        writeFile("registeredto.txt", "mega");
        launch(PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission Missing", shadowOf(dialog).getTitle().toString());
        assertEquals("Quit", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertNull(request());
    }

    @Test
    public void profileDialogSavesTheCodeAndRestartsOrCancels() throws Exception {
        StartActivity.AppStartedFlag = "True";
        StartActivity activity = start(StartActivity.class);
        activity.findViewById(R.id.reg_to).performClick();
        answerDialog("park", AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(opened(activity));

        activity.findViewById(R.id.reg_to).performClick();
        answerDialog("park", AlertDialog.BUTTON_POSITIVE);
        assertEquals("park", readFile("registeredto.txt"));
        assertEquals("False", StartActivity.AppStartedFlag);
        assertEquals(StartActivity.class.getName(), opened(activity));
    }

    @Test
    public void startScreenButtonsOpenTheirScreens() {
        StartActivity.AppStartedFlag = "True";
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        int[] buttons = {R.id.btn_temp_park, R.id.btn_inout, R.id.btn_history, R.id.btn_info, R.id.btn_Exit,
                R.id.btn_request, R.id.btn_CheckTick, R.id.btn_Admin_Modules};
        Class<?>[] screens = {MainActivity.class, Activityinout.class, register_user.class, ActivityInfo.class,
                MainScreen.class, register_user.class, RequestSupportActivity.class, AdminArea.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), opened(activity));
            if (buttons[i] == R.id.btn_history) {
                assertEquals("https://parking-app.example/vioapp/CheckHistory1.php?Src=VIOApp&Ver=1.0&IMEI=8991&parkingcode=mega",
                        StartActivity.URLCalling);
            } else if (buttons[i] == R.id.btn_request) {
                assertEquals("https://parking-app.example/vioapp/InsertInAuthFromApp.php?SIM=8991", StartActivity.URLCalling);
            }
        }
    }
}
