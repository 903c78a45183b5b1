/*
 * Robolectric tests of the side drawer and the screens it opens, for signed-in and guest users.
 * openDrawerAndClick drives the drawer through its real slide: settle advances the looper and the
 * scroll, and the open and closed states are asserted around each click. The tests check the shown
 * fragment class, the toolbar title and the back stack. They also check the drawer rows'
 * selection, what a screen closed over another returns to, and that late server answers are
 * ignored once a screen is left. shown returning null, with home_layout visible, is how the home
 * screen is recognised.
 */
package com.dd.limocar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.limocar.adapters.DrawerAdapter;
import com.dd.limocar.essentials.AppController;
import com.dd.limocar.essentials.Constants;
import com.dd.limocar.fragments.FAQs;
import com.dd.limocar.fragments.GoldMemberShip;
import com.dd.limocar.fragments.MyProfile;
import com.dd.limocar.fragments.MyRides;
import com.dd.limocar.fragments.NewCreditCard;
import com.dd.limocar.fragments.ReferFriend;
import com.dd.limocar.fragments.RideDetails;
import com.dd.limocar.fragments.Social;
import com.dd.limocar.fragments.TermsAndCondition;
import com.dd.limocar.helpers.GoldMemberHelper;
import com.dd.limocar.models.MenuItem;
import com.dd.limocar.network.ApiClient;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

public class NavigationTest extends AppTestBase {

    @Test
    public void signedInMenuOpensEachScreenWithItsTitle() {
        signedInPassenger(uniqueEmail());
        MainActivity main = startMain();
        // Triples of drawer label, expected screen class and expected title. Only Payment Option
        // has a title that differs from its label: it opens New Credit Card.
        Object[] screens = {"My Rides", MyRides.class, "My Rides", "Terms and Conditions", TermsAndCondition.class,
                "Terms and Conditions", "My Profile", MyProfile.class, "My Profile", "Gold Membership",
                GoldMemberShip.class, "Gold Membership", "Refer a Friend", ReferFriend.class, "Refer a Friend",
                "Social", Social.class, "Social", "Payment Option", NewCreditCard.class, "New Credit Card",
                "FAQ's", FAQs.class, "FAQ's"};
        for (int i = 0; i < screens.length; i += 3) {
            openDrawerAndClick(main, (String) screens[i]);
            assertEquals(screens[i + 1], shown(main).getClass());
            assertEquals(screens[i + 2], title(main));
            // The back stack holds one entry after each choice, so a drawer screen replaces the
            // one before it instead of piling up.
            assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        }
        // Choosing the screen already shown keeps the same fragment instance.
        Fragment faqs = shown(main);
        openDrawerAndClick(main, "FAQ's");
        assertSame(faqs, shown(main));
        assertEquals("FAQ's", title(main));
        openDrawerAndClick(main, "Book a Ride");
        assertNull(shown(main));
        assertEquals("Limo Car", title(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_layout).getVisibility());

        // The call icon starts a dial intent for the help number from Constants.
        main.findViewById(R.id.callicon).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + Constants.PHONE_NO_HELP, dial.getDataString());
    }

    @Test
    public void logoutClearsPassengerAndGuestMenuOpensItsScreens() {
        signedInPassenger(uniqueEmail());
        MainActivity main = startMain();
        openDrawerAndClick(main, "Social");
        // Logging out from a drawer screen clears the stored login and the passenger and returns
        // home. The guest drawer then offers the five rows listed.
        openDrawerAndClick(main, "Logout");
        assertEquals("You have been logged out", lastToast());
        assertFalse(prefs().getIsUserLogin());
        assertNull(AppController.getPassenger());
        assertNull(shown(main));
        assertEquals("Limo Car", title(main));
        assertEquals(Arrays.asList("Book a Ride", "Terms and Conditions", "Social", "FAQ's", "Login"), drawerItems(main));
        // Pairs of guest label and screen class; for these screens each title equals its label.
        Object[] screens = {"Terms and Conditions", TermsAndCondition.class, "Social", Social.class, "FAQ's", FAQs.class};
        for (int i = 0; i < screens.length; i += 2) {
            openDrawerAndClick(main, (String) screens[i]);
            assertEquals(screens[i + 1], shown(main).getClass());
            assertEquals(screens[i], title(main));
        }
    }

    /** Screens whose onDetach calls popUpFragments close alone, over a screen that stays. */
    @Test
    public void closingScreenOverAnotherLeavesTheOneBelow() {
        JSONObject passenger = signedInPassenger(uniqueEmail());
        int id = passenger.optInt("PassengerId");
        // One booking is made with a card from addCard, so My Rides has exactly one row to open.
        serverGet("/api/CreateBooking?PassengerId=" + id + "&PaymentProfileId=" + addCard(id)
                + "&VehicleTypeId=1&BookingTypeId=1&BookingTypeLocal=3223&IsRideNow=false&TripNumber=1"
                + "&PickUpDate=12/01/2040%2010:00&NoOfPassengers=1&FromName=Airport&FromLatitude=25.79"
                + "&FromLongitude=-80.29&ToName=Beach&ToLatitude=25.79&ToLongitude=-80.13");
        MainActivity main = startMain();
        // Runs twice: Refer a Friend is closed with its cancel button and Social with back. Each
        // time My Rides returns, not RideDetails or the home screen.
        for (String top : new String[]{"Refer a Friend", "Social"}) {
            openDrawerAndClick(main, "My Rides");
            // My Rides is opened from the drawer on each pass, so both passes start from the same
            // screen.
            RecyclerView rides = shown(main).getView().findViewById(R.id.recyclerView);
            waitFor(() -> rides.getAdapter().getItemCount() == 1);
            rides.measure(0, 0);
            // The list is laid out by hand so that its first child exists to click.
            rides.layout(0, 0, 1000, 1000);
            rides.getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shown(main) instanceof RideDetails);
            // The top screen is opened from the drawer while RideDetails is showing.
            openDrawerAndClick(main, top);
            assertEquals(top, title(main));
            if (top.equals("Social")) {
                main.onBackPressed();
            } else {
                main.findViewById(R.id.cancel).performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shown(main) instanceof MyRides);
            assertEquals("My Rides", title(main));
        }
    }

    /** Back on the home screen its title and row come back, and the closed screen's row opens it again. */
    @Test
    public void backToHomeScreenGivesBackItsTitleAndRow() {
        signedInPassenger(uniqueEmail());
        MainActivity main = startMain();
        // The drawer adapter is kept so the rows' selection flags can be read.
        DrawerAdapter rows = (DrawerAdapter) ((RecyclerView) main.findViewById(R.id.RecyclerView)).getAdapter();
        openDrawerAndClick(main, "Social");
        openDrawerAndClick(main, "Gold Membership");
        // Row 5 is checked by its name id to be Gold Membership before its selection is read.
        MenuItem gold = rows.getItem(5);
        assertEquals(R.string.gmembership, gold.getNameId());
        assertTrue(gold.getIsSelected());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown(main));
        assertEquals("Limo Car", title(main));
        // After back, row 0 is selected again and Gold Membership is not, so its row opens the
        // screen once more.
        assertTrue(rows.getItem(0).getIsSelected() && !gold.getIsSelected());
        openDrawerAndClick(main, "Gold Membership");
        assertTrue(shown(main) instanceof GoldMemberShip);
    }

    /** Screens left before the server answers them ignore the late answer. */
    @Test
    public void screenLeftBeforeItsAnswerArrives() {
        signedInPassenger(uniqueEmail());
        GoldMemberHelper.refreshGms();
        MainActivity main = startMain();
        // The dispatcher of the OkHttpClient behind ApiClient counts the running calls, which
        // shows when every request has finished.
        Dispatcher requests = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        for (String name : new String[]{"Gold Membership", "My Profile", "Refer a Friend", "Payment Option",
                "Terms and Conditions", "FAQ's", "My Rides"}) {
            // Each screen is opened by its row, and its transaction is run at once so it attaches
            // and starts its request. The screen is then left for the home screen before an answer
            // comes.
            clickRow(main, name);
            main.getSupportFragmentManager().executePendingTransactions();
            clickRow(main, "Book a Ride");
            // Waiting for no running calls, then idling the main looper, delivers the late
            // answers. The home screen must still be shown after them.
            waitFor(() -> requests.runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shown(main));
        }
    }

    /** The drawer's logout lookup matches items by their name alone. */
    @Test
    public void menuItemsAreEqualByName() {
        MenuItem logout = new MenuItem(R.string.logout, R.drawable.logout_icon_ac, R.drawable.logout_icon_ua);
        // Equality and hashCode ignore both icons and the fourth constructor argument; only the
        // name resource decides.
        assertEquals(new MenuItem(R.string.logout, 0, 0), logout);
        assertEquals(new MenuItem(R.string.logout, 0, 0, false).hashCode(), logout.hashCode());
        assertFalse(logout.equals(new MenuItem(R.string.login, R.drawable.logout_icon_ac, R.drawable.logout_icon_ua)));
    }


    /**
     * Opens the drawer with the menu icon and clicks the named row. The drawer's slide is settled
     * each time, and it must be open before the click and closed after it.
     */
    private static void openDrawerAndClick(MainActivity main, String name) {
        DrawerLayout drawer = main.findViewById(R.id.activity_drawer);
        main.findViewById(R.id.menuicon).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        clickRow(main, name);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
    }

    /** Runs the drawer's slide, which moves on draw passes. */
    private static void settle(DrawerLayout drawer) {
        // Fifty steps of 20 ms give one second of looper time. computeScroll after each step moves
        // the slide on, as a draw pass would.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }
}
