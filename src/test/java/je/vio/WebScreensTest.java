package je.vio;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.design.widget.BottomNavigationView;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebScreensTest extends AppTestBase {
    private static final String USER = "sim=8991&flatno=A-101&phoneno=98&email=asha%2Bvio%40mail.example";

    private static String loaded(Activity activity, int id) {
        return shadowOf((WebView) activity.findViewById(id)).getLastLoadedUrl();
    }

    private static WebView titled(Activity activity, final String title) {
        return new WebView(activity) {
            @Override
            public String getTitle() {
                return title;
            }
        };
    }

    @Test
    public void informationOpensNotificationsAndRegistration() throws Exception {
        ActivityInfo activity = start(ActivityInfo.class);
        activity.findViewById(R.id.fab).performClick();
        assertEquals(register_user.class.getName(), opened(activity));
        assertEquals("https://parkhub.example/vioapp/createnotify.php?parkingcode=mega&sim=8991", StartActivity.URLCalling);

        activity.findViewById(R.id.btn_register).performClick();
        answerDialog("park", AlertDialog.BUTTON_POSITIVE);
        assertEquals("park", readFile("registeredto.txt"));
        assertEquals("https://parkhub.example/vioapp/bannerrestart.html", loaded(activity, R.id.admin_browser));
        assertEquals(register_user.class.getName(), opened(activity));
    }

    @Test
    public void registrationPageSavesTheCodeOnlyWhenItSucceeds() throws Exception {
        String url = "http://parking-app.example/vioapp/InsertInAuth.php?UserName=A&SIM=8991&RegTo=park";
        StartActivity.URLCalling = url;
        register_user activity = start(register_user.class);
        WebView page = activity.findViewById(R.id.mybrowser);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        shadowOf(page).getWebViewClient().onPageFinished(titled(activity, "ALREADY REGISTERED FOR THIS PARKING"), url);
        assertFalse(activity.getFileStreamPath("registeredto.txt").exists());
        shadowOf(page).getWebViewClient().onPageFinished(titled(activity, "success"), url);
        assertEquals("park", readFile("registeredto.txt"));

        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
        assertTrue(shadowOf(page).getLastLoadData().data.contains("Website is not accessible"));
    }

    @Test
    public void adminAreaLoadsAPageForEachTab() {
        AdminArea activity = start(AdminArea.class);
        BottomNavigationView tabs = activity.findViewById(R.id.navigation);
        int[] items = {R.id.navigation_approvals, R.id.skill_workers, R.id.navigation_requestsupport, R.id.navigation_notifications};
        String[] pages = {"AppRej.php?Src=VIOApp&Ver=1.0&RegTo=mega&SIM=8991",
                "InsertSkillWorker.php?parkingcode=mega&sim=8991&adminmode=1",
                "InsertTicketStep2.php?parkingcode=mega&sim=8991&flatname=Asha&adminmode=0&flatno=A-101&phoneno=98&email=asha%40mail.example&id=1",
                "createnotify.php?parkingcode=mega&sim=8991"};
        for (int i = 0; i < items.length; i++) {
            tabs.setSelectedItemId(items[i]);
            assertEquals("https://parkhub.example/vioapp/" + pages[i], loaded(activity, R.id.admin_browser));
        }
        tabs.setSelectedItemId(R.id.navigation_home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void supportTicketsOpenOnANewTicketAndLoadEachTab() {
        StartActivity.UserName = "Asha Rao";
        StartActivity.UserEmail = "asha+vio@mail.example";
        RequestSupportActivity activity = start(RequestSupportActivity.class);
        String portal = "https://portal.example/vioapp/";
        String newTicket = portal + "InsertTicket.php?name=Asha%20Rao&parkingcode=mega&" + USER + "&adminmode=0";
        assertEquals(newTicket, loaded(activity, R.id.admin_browser));
        BottomNavigationView tabs = activity.findViewById(R.id.navigationRequestSupport);
        int[] items = {R.id.navigation_view, R.id.navigation_requestforclosure, R.id.navigation_history, R.id.navigation_new};
        String[] pages = {portal + "InsertTicketActiveViewer.php?flatname=Asha%20Rao&parkingcode=mega&" + USER + "&adminmode=0&histactmode=active&id=1",
                portal + "InsertTicketStep4.php?flatname=Asha%20Rao&parkingcode=mega&sim=8991&adminmode=0&flatno=A-101&phoneno=98&email=asha%2Bvio%40mail.example&id=1",
                portal + "InsertTicketActiveViewer.php?flatname=Asha%20Rao&parkingcode=mega&" + USER + "&adminmode=0&histactmode=history&id=1",
                newTicket};
        for (int i = 0; i < items.length; i++) {
            tabs.setSelectedItemId(items[i]);
            assertEquals(pages[i], loaded(activity, R.id.admin_browser));
        }
        StartActivity.AdminState = "3";
        tabs.setSelectedItemId(R.id.navigation_view);
        assertEquals(portal + "InsertTicketStep3.php?flatname=Asha%20Rao&parkingcode=mega&" + USER + "&adminmode=3&id=1",
                loaded(activity, R.id.admin_browser));
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse(log.msg, log.msg.contains("8991"));
        }
        tabs.setSelectedItemId(R.id.navigation_home);
        assertTrue(activity.isFinishing());
    }
}
