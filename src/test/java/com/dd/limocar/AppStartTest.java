/*
 * Checks the title and the visible drawer rows that MainActivity shows to a guest and to a
 * passenger stored as signed in.
 */
package com.dd.limocar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class AppStartTest extends AppTestBase {

    @Test
    public void guestSeesHomeAndGuestMenu() {
        MainActivity activity = startMain();
        assertEquals("Limo Car", title(activity));
        assertEquals(Arrays.asList("Book a Ride", "Terms and Conditions", "Social", "FAQ's", "Login"), drawerItems(activity));
    }

    @Test
    public void signedInPassengerSeesFullMenuWithoutSeeMyDriver() {
        signedInPassenger(uniqueEmail());
        MainActivity activity = startMain();
        // A condition that is already true makes waitFor idle the main looper once and return, so
        // work posted during start runs before the rows are read.
        waitFor(() -> true);
        assertEquals(Arrays.asList("Book a Ride", "My Rides", "Terms and Conditions", "My Profile", "Gold Membership",
                "Refer a Friend", "Social", "FAQ's", "Payment Option", "Logout"), drawerItems(activity));
    }
}
