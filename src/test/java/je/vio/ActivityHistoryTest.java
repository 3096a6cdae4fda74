/*
 * Tests the history screen against canned server answers: a flat comma list becomes a table of
 * four-cell rows, a blank user email makes the screen refuse and finish, and a server that is shut
 * down leaves the connectivity message in the text view.
 */
package je.vio;

import android.graphics.drawable.ColorDrawable;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ActivityHistoryTest extends AppTestBase {

    @Test
    public void historyIsShownFourCellsARowInAlternatingColours() throws Exception {
        // Twelve comma-separated fields, read four per row; the test expects timestamps cut to
        // minutes, so "2026-12-20 10:00:00" shows as "2026-12-20 10:00", while the other fields
        // pass unchanged.
        answer("2026-12-20 10:00:00,2026-12-20 14:00:00,PK1,10:00,2026-12-21 18:30:00,2026-12-21 20:30:00,CAR1,1234,"
                + "2026-12-22 09:00:00,2026-12-22 09:30:00,PK2,77");
        ActivityHistory activity = start(ActivityHistory.class);
        settle();
        // The request carries the profile values set up in AppTestBase: SIM 8991 as IMEI and
        // parking code mega.
        assertTrue(request().endsWith("/vioapp/CheckHistory.php?Src=VIOApp&Ver=1.0&IMEI=8991&parkingcode=mega"));
        TableLayout table = activity.findViewById(R.id.tableLayout1);
        assertEquals(3, table.getChildCount());
        String[] expected = {"2026-12-20 10:00|2026-12-20 14:00|PK1|10:00|", "2026-12-21 18:30|2026-12-21 20:30|CAR1|1234|",
                "2026-12-22 09:00|2026-12-22 09:30|PK2|77|"};
        // Rows 0, 1 and 2 alternate primary, white, primary.
        int[] colours = {R.color.colorPrimary, R.color.myWhite, R.color.colorPrimary};
        for (int r = 0; r < 3; r++) {
            TableRow row = (TableRow) table.getChildAt(r);
            StringBuilder cells = new StringBuilder();
            for (int c = 0; c < row.getChildCount(); c++) {
                cells.append(((TextView) row.getChildAt(c)).getText()).append('|');
            }
            assertEquals(expected[r], cells.toString());
            assertEquals(activity.getResources().getColor(colours[r]), ((ColorDrawable) row.getBackground()).getColor());
        }
    }

    @Test
    public void unregisteredUserIsTurnedAway() {
        StartActivity.UserEmail = "";
        ActivityHistory activity = start(ActivityHistory.class);
        assertEquals("This module can be used by registered users only.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noAnswerShowsTheConnectivityMessage() throws Exception {
        // Closing the mock server before the screen starts means the history request gets no
        // answer at all.
        server.shutdown();
        ActivityHistory activity = start(ActivityHistory.class);
        settle();
        assertEquals("Exception ambush, either the URL is down or database on server is having connectivity issue.",
                ((TextView) activity.findViewById(R.id.textView)).getText().toString());
    }
}
