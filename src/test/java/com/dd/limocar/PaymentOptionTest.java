/*
 * Robolectric tests drive the Payment Option screen, opened from the drawer, against the test
 * server that `serverGet` reads. The first test starts with a passenger who has no card. It covers
 * expiry typing, each validation toast in the order the save button reports them, the date picker,
 * and the camera permission followed by a card.io scan. It then picks a card type, saves, checks
 * the card against the server and the signed-in passenger, and reopens the screen to see the
 * stored card. The second test has the server answer errors and checks that both loading and
 * saving report no connection while the form stays usable.
 */
package com.dd.limocar;

import static com.dd.limocar.DrawerScreensTest.fill;
import static com.dd.limocar.DrawerScreensTest.openDrawerItem;
import static com.dd.limocar.DrawerScreensTest.toldNoConnection;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dd.limocar.essentials.AppController;
import com.dd.limocar.fragments.DatePickerFragment;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** card.io's classes have no stack map frames, which the JVM needs; Robolectric's instrumentation adds them. */
public class PaymentOptionTest extends AppTestBase {

    @Test
    public void paymentOptionChecksFillsFromPickerAndScanSavesAndShowsTheCardOnFile() throws Exception {
        // A new passenger per run, so the screen starts with no stored card; the id is kept to
        // read the saved card back from the server.
        int passengerId = signedInPassenger(uniqueEmail()).getInt("PassengerId");
        MainActivity activity = startMain();
        View screen = openDrawerItem(activity, "Payment Option");
        // Right after opening, the progress bar shows until the card info answer arrives; only
        // then does the form become visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pb_Wait).getVisibility());
        waitFor(() -> screen.findViewById(R.id.sv_main).getVisibility() == View.VISIBLE);
        // With no card on file the old-card block stays hidden and the button offers to save;
        // after a save it reads Change Card instead.
        assertEquals(View.GONE, screen.findViewById(R.id.parentCreditCard).getVisibility());
        assertEquals("Save Card", text(screen, R.id.addcard));

        EditText expiry = screen.findViewById(R.id.expiredate);
        // Each character is appended as if typed; the result 12/30 shows that the letter, the
        // second slash and the fourth digit are not kept.
        for (char c : "1a2/3/0x4".toCharArray()) {
            expiry.getText().append(c);
        }
        assertEquals("12/30", expiry.getText().toString());
        expiry.setText("");
        // Month 13 is refused as soon as a full date is typed, before any save is pressed.
        expiry.getText().append("13/30");
        assertEquals("Please enter a valid expiry date", lastToast());

        // Each row holds a field id, the text to put in it (or null), and the toast expected after
        // pressing save (or null). The rows follow the order of the checks: name, card number,
        // expiry, security code, zip, card type. The two card numbers differ only in their last
        // digit, so the number check is more than a length check. A valid zip still fails because
        // no card type is picked yet.
        Object[][] steps = {{R.id.addcard, null, "Please enter your name"}, {R.id.name, "Ann Lee", null},
                {R.id.cardno, "4111 1111 1111 1112", "Please enter a valid card number"},
                {R.id.cardno, "4111 1111 1111 1111", null},
                {R.id.expiredate, "13/30", "Please enter a valid expiry date (MM/YY) that has not passed"},
                {R.id.expiredate, "12/40", null}, {R.id.securitycode, "12", "The security code must be 3 or 4 digits"},
                {R.id.securitycode, "123", null}, {R.id.zipcode, "331", "The zip code must be 5 digits"},
                {R.id.zipcode, "33101", "Please select the card type"}};
        for (Object[] step : steps) {
            // A row with only text sets the field without pressing save, so the next failing row
            // proves that value passed.
            if (step[1] != null) {
                ((TextView) screen.findViewById((Integer) step[0])).setText((String) step[1]);
            }
            if (step[2] != null) {
                screen.findViewById(R.id.addcard).performClick();
                assertEquals(step[2], lastToast());
            }
        }

        expiry.performClick();
        // Runs the posted work that shows the picker dialog before the fragment is looked up by
        // its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerFragment picker = (DatePickerFragment) activity.getFragmentManager().findFragmentByTag("datePicker");
        assertTrue(picker.getDialog().isShowing());
        // Month 4 here comes out as 05, so the picker's month is zero-based and padded to two
        // digits; 2031 is cut to 31.
        picker.onDateSet(null, 2031, 4, 1);
        assertEquals("05/31", expiry.getText().toString());

        screen.findViewById(R.id.scancard).performClick();
        // The scan button first asks for the camera; the test grants it and feeds back the result,
        // and only then is card.io started for a result.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CardIOActivity.class.getName(), request.getComponent().getClassName());
        assertTrue(request.getBooleanExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false));
        assertTrue(request.getBooleanExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false));
        // Scan result: number 5555555555554444, month 7, year 2033, code 321, holder Bo Ray.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT,
                new CreditCard("5555555555554444", 7, 2033, "321", null, "Bo Ray")));
        // The number is grouped in fours, and the expiry keeps month 7 unpadded with year 33,
        // unlike the picker's 05/31.
        String[] scanned = {"5555 5555 5555 4444", "Bo Ray", "7/33", "321"};
        int[] fields = {R.id.cardno, R.id.name, R.id.expiredate, R.id.securitycode};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(scanned[i], text(screen, fields[i]));
        }

        int[] types = {R.id.visa, R.id.master, R.id.americanexpress, R.id.discover};
        // Only the tapped type's parent background turns to the Unselected colour; the other three
        // stay white_transparent.
        screen.findViewById(R.id.master).performClick();
        for (int type : types) {
            int color = activity.getColor(type == R.id.master ? R.color.Unselected : R.color.white_transparent);
            assertEquals(color, ((ColorDrawable) ((View) screen.findViewById(type).getParent()).getBackground()).getColor());
        }
        screen.findViewById(R.id.addcard).performClick();
        waitFor(() -> "Your card has been saved".equals(lastToast()));
        JSONObject saved = serverGet("/api/GetCreditCardInfoByPassengerId?PassengerId=" + passengerId)
                .getJSONArray("list").getJSONObject(0);
        assertEquals("Master", saved.getString("CardType"));
        // The server stores 07/33, padded, although the field showed 7/33.
        assertEquals("07/33", saved.getString("ExpirationDateTimeString"));
        // The profile id the server gives the card must also be set on the signed-in passenger in
        // AppController.
        assertEquals(saved.getInt("ANetPaymentProfileId"), AppController.getPassenger().getPaymentProfileID());
        // A successful save also closes the screen, emptying the back stack.
        waitFor(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);

        View again = openDrawerItem(activity, "Payment Option");
        waitFor(() -> again.findViewById(R.id.parentCreditCard).getVisibility() == View.VISIBLE);
        // The stored number comes back masked as twelve x's, a dash and the last four digits.
        assertEquals("xxxxxxxxxxxx-4444", text(again, R.id.old_CardNo));
        assertEquals("Master", text(again, R.id.old_cardtype));
        assertEquals("07/33", text(again, R.id.old_expiredate));
        assertEquals("Change Card", text(again, R.id.addcard));
    }

    @Test
    public void paymentOptionAgainstHttpErrorsShowsTheFormAndClosesTheProgress() {
        signedInPassenger(uniqueEmail());
        MainActivity activity = startMain();
        // Errors start after startMain, so signing in and starting succeed and only this screen's
        // requests fail.
        serverAnswersErrors();
        View screen = openDrawerItem(activity, "Payment Option");
        toldNoConnection();
        // Even after the failed load, the form is shown and the progress bar is closed.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sv_main).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pb_Wait).getVisibility());
        // All fields are valid and a type is picked, so save passes every check on the screen and
        // its failure can only come from the request.
        fill(screen, R.id.name, "Ann Lee", R.id.cardno, "4111 1111 1111 1111", R.id.expiredate, "12/40",
                R.id.securitycode, "123", R.id.zipcode, "33101");
        screen.findViewById(R.id.visa).performClick();
        screen.findViewById(R.id.addcard).performClick();
        toldNoConnection();
    }
}
