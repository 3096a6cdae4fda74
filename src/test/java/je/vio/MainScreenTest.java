/*
 * Tests the main screen's card grid, built from StartActivity.AllowedActivity, its profile line,
 * and what happens when no roles are set.
 */
package je.vio;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import me.toptas.fancyshowcase.FancyShowCaseView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends AppTestBase {

    @Test
    public void eachAllowedRoleGetsACardThatOpensItsScreen() {
        // Six role names, one of them Unknown; the test expects five cards, so a name with no
        // screen gets no card.
        StartActivity.AllowedActivity = new String[]{"Main2Activity", "Activityinout", "TemporaryParking", "Unknown",
                "CheckTicket", "Information"};
        MainScreen screen = start(MainScreen.class);
        // The line joins RegisteredTo, UserFlatNo and UserName from the base set-up with hyphens.
        assertEquals("mega-A-101-Asha", ((TextView) screen.findViewById(R.id.tv_profile)).getText().toString());
        ViewGroup grid = screen.findViewById(R.id.myGrid);
        // Cards in grid order open these screens: Main2Activity opens ActivityHistory,
        // TemporaryParking opens MainActivity, CheckTicket opens RequestSupportActivity and
        // Information opens ActivityInfo.
        Class<?>[] screens = {ActivityHistory.class, Activityinout.class, MainActivity.class, RequestSupportActivity.class,
                ActivityInfo.class};
        assertEquals(screens.length, grid.getChildCount());
        for (int i = 0; i < screens.length; i++) {
            grid.getChildAt(i).performClick();
            assertEquals(screens[i].getName(), opened(screen));
        }
        screen.onBackPressed();
        // Back does not finish this screen.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void noRolesShowTheShowcaseAndTheRegistrationPage() {
        MainScreen screen = start(MainScreen.class);
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.myGrid)).getChildCount());
        ViewGroup window = (ViewGroup) screen.getWindow().getDecorView();
        // The showcase view sits as the decor view's last child, over the content.
        assertTrue(window.getChildAt(window.getChildCount() - 1) instanceof FancyShowCaseView);
        assertEquals(register_user.class.getName(), opened(screen));
        // The SIM value 8991 is StartActivity.mSerial from the set-up.
        assertEquals("https://parkingservice.example/vioapp/InsertInAuthFromApp.php?SIM=8991", StartActivity.URLCalling);
    }

    @Test
    public void profileLineOpensTheProfileDialog() {
        StartActivity.AllowedActivity = new String[]{"Information"};
        MainScreen screen = start(MainScreen.class);
        screen.findViewById(R.id.tv_profile).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        answerDialog("park", AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
    }
}
