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
}
