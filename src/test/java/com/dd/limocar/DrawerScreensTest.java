/*
 * Robolectric UI tests for the screens reached from MainActivity's drawer: terms and FAQ lists,
 * social links, gold membership, refer a friend, my profile and the additional contact form. Most
 * tests create a passenger on the test server, start the activity and open a drawer row. They then
 * wait for the screen's request to come back and compare the screen with what the server returns
 * or has saved. Other tests make the server answer with errors, be unreachable, or get left before
 * it answers, and they check for the no-connection dialog, a hidden spinner, or simply no crash.
 * The static helpers at the end open screens, fill fields, drain the HTTP client's calls and read
 * bold spans. They are package-visible so that other tests in the package can call them.
 */
package com.dd.limocar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.limocar.essentials.AppController;
import com.dd.limocar.helpers.GoldMemberHelper;
import com.dd.limocar.network.ApiClient;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class DrawerScreensTest extends AppTestBase {

    @Test
    public void termsAndFaqListTheServersTextsAfterTheProgressBar() throws Exception {
        MainActivity activity = startMain();
        String[][] items = {{"Terms and Conditions", "GetTermAndConditions"}, {"FAQ's", "GetFAQ"}};
        for (String[] item : items) {
            // openDrawerItem returns the view before any answer arrives, so the loading state can
            // be checked first: progress bar shown, list gone.
            View screen = openDrawerItem(activity, item[0]);
            RecyclerView list = screen.findViewById(R.id.recyclerView);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.pb_wait).getVisibility());
            assertEquals(View.GONE, list.getVisibility());
            // The list becomes visible only once the answer is handled, and by then the progress
            // bar must be gone.
            waitFor(() -> list.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, screen.findViewById(R.id.pb_wait).getVisibility());
            assertEquals(item[0], title(activity));

            // The same endpoint is fetched directly to get the expected rows for the count and
            // text checks.
            JSONArray texts = serverGet("/api/" + item[1]).getJSONArray("list");
            assertEquals(texts.length(), list.getAdapter().getItemCount());
            // A RecyclerView creates no child rows until it is measured and laid out. Measuring
            // with 0 means an unspecified spec, and the 3000-pixel height leaves room for the
            // second row.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 3000);
            // Index 1 checks a bound row other than the first.
            View row = list.getChildAt(1);
            assertEquals(texts.getJSONObject(1).getString("Title"), text(row, R.id.title));
            assertEquals(texts.getJSONObject(1).getString("Content"), text(row, R.id.content));
        }
    }

    @Test
    public void termsAndFaqTellOfAnHttpErrorIgnoreALateFailureAndLoadAfterARecreate() throws Exception {
        String[] names = {"Terms and Conditions", "FAQ's"};
        // The server answers with HTTP errors from here until the next switch.
        serverAnswersErrors();
        MainActivity activity = startMain();
        for (String name : names) {
            // Dialogs from the previous round are dismissed, so the isShowing check below needs a
            // dialog shown for this screen.
            ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
            View screen = openDrawerItem(activity, name);
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            // After an error the list stays hidden.
            assertEquals(View.GONE, screen.findViewById(R.id.recyclerView).getVisibility());
        }
        // With the server unreachable, each screen is closed at once. The sleep gives its request
        // time to fail, and idle runs the failure callback after the fragment is gone. The test
        // only needs this not to throw.
        serverUnreachable();
        for (String name : names) {
            openDrawerItem(activity, name);
            activity.getSupportFragmentManager().popBackStackImmediate();
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        }
        pointAppAtServer();
        // A fresh activity, with the app pointed at the server again, opens FAQ and is then
        // recreated. The fragment restored in the new activity must still load its list.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        openDrawerItem(controller.get(), "FAQ's");
        controller.recreate();
        View list = screen(controller.get()).findViewById(R.id.recyclerView);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
    }

    @Test
    public void socialButtonsOpenTheirLinks() {
        MainActivity activity = startMain();
        View screen = openDrawerItem(activity, "Social");
        int[] buttons = {R.id.facebook, R.id.twitter, R.id.linkedin, R.id.yelp};
        String[] hosts = {"www.facebook.com", "twitter.com", "www.linkedin.com", "www.yelp.com"};
        // getNextStartedActivity hands back started intents in order, so the i-th intent belongs
        // to the i-th button and host.
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(hosts[i], intent.getData().getHost());
        }
    }

    @Test
    public void goldMembershipBoldsTheRidesLeftKeepsTheAnswerAndRefreshesOnLogout() throws Exception {
        GoldMemberHelper.refreshGms();
        String email = uniqueEmail();
        int passengerId = signedInPassenger(email).getInt("PassengerId");
        MainActivity activity = startMain();
        TextView gold = openDrawerItem(activity, "Gold Membership").findViewById(R.id.goldmembership);
        waitFor(() -> gold.getVisibility() == View.VISIBLE);
        assertEquals("You are 10 rides away from Gold Membership", gold.getText().toString());
        // boldText demands exactly one bold span. Here that span covers the ride count "10".
        assertEquals("10", boldText(gold));

        // Ten completed rides: the kept answer is shown until logout refreshes it.
        int card = addCard(passengerId);
        // Each round books a ride for the passenger's card and marks it completed through the test
        // server's dispatch path. Ten rounds make ten completed rides.
        for (int i = 0; i < 10; i++) {
            int booking = serverGet("/api/CreateBooking?PassengerId=" + passengerId + "&PaymentProfileId=" + card
                    + "&VehicleTypeId=2&BookingTypeId=1&IsRideNow=false&FromLatitude=25.77&FromLongitude=-80.19"
                    + "&ToLatitude=25.79&ToLongitude=-80.13").getInt("BookingId");
            serverGet("/dispatch/" + booking + "/completed");
        }
        // The screen is reopened without waiting. Its text is read right after the transactions
        // run, and it still shows 10 rides, the answer kept from the first opening.
        activity.startHomeScreen();
        TextView kept = openDrawerItem(activity, "Gold Membership").findViewById(R.id.goldmembership);
        assertEquals("You are 10 rides away from Gold Membership", kept.getText().toString());

        // After logout and a new sign-in, the screen is opened directly and must load the new
        // answer.
        openDrawerItem(activity, "Logout");
        signedInPassenger(email);
        activity.replaceWithGoldMembershipFragment();
        TextView member = screen(activity).findViewById(R.id.goldmembership);
        waitFor(() -> member.getVisibility() == View.VISIBLE);
        assertEquals("Congratulations, you are now a Gold Member.", member.getText().toString());
        // Only the word after "Gold", with its leading space, is bold.
        assertEquals(" Member", boldText(member));
    }

    @Test
    public void referAFriendChecksTheEmailRefersAndCountsSignedUpFriends() throws Exception {
        int passengerId = signedInPassenger(uniqueEmail()).getInt("PassengerId");
        MainActivity activity = startMain();
        View screen = openDrawerItem(activity, "Refer a Friend");
        TextView referrals = screen.findViewById(R.id.referrals);
        // A new passenger starts with no referrals, and the bold part is the count.
        waitFor(() -> referrals.getText().toString().equals("You have 0 referral discount available"));
        assertEquals("0", boldText(referrals));

        TextView email = screen.findViewById(R.id.email);
        // The toast is checked right after the click, without waiting, so an email like "friend@"
        // must be rejected on the device before any request.
        email.setText("friend@");
        screen.findViewById(R.id.confirm).performClick();
        assertEquals("Please enter a valid email address", lastToast());
        String friend = uniqueEmail();
        email.setText(friend);
        screen.findViewById(R.id.confirm).performClick();
        waitFor(() -> "Your friend has been referred".equals(lastToast()));
        // Referring the same email a second time gets the server's already-referred message.
        screen.findViewById(R.id.confirm).performClick();
        waitFor(() -> "This friend has already been referred".equals(lastToast()));

        // The referred friend signs up. On reopening, the count read from the server becomes 1,
        // and the server's own count agrees.
        serverGet("/api/CreatePassenger?FirstName=Bob&LastName=Ray&Email=" + friend + "&Password=secret1&Phone=3055550101");
        activity.startHomeScreen();
        TextView counted = openDrawerItem(activity, "Refer a Friend").findViewById(R.id.referrals);
        waitFor(() -> counted.getText().toString().equals("You have 1 referral discount available"));
        assertEquals("1", boldText(counted));
        assertEquals(1, serverGet("/api/RefferalCount?PassengerId=" + passengerId).getInt("Count"));

        // After logout the screen is opened directly. A valid email then gets the sign-in prompt
        // at once, without a request.
        openDrawerItem(activity, "Logout");
        activity.replaceWithReferToFriendFragment();
        View guestScreen = screen(activity);
        ((TextView) guestScreen.findViewById(R.id.email)).setText(uniqueEmail());
        guestScreen.findViewById(R.id.confirm).performClick();
        assertEquals("Please sign in to refer a friend", lastToast());
    }

    @Test
    public void myProfileLoadsChecksInOrderAndUpdatesWithCountryPickers() throws Exception {
        String email = uniqueEmail();
        int passengerId = signedInPassenger(email).getInt("PassengerId");
        // The profile is set on the server first. "%2B" is the URL-encoded "+", so the contact
        // phone is stored as "+44-7911123456": the code, a dash, then the number.
        serverGet("/api/UpdatePassengerProfile?PassengerId=" + passengerId + "&FirstName=Ann&LastName=Lee&Email=" + email
                + "&Phone=3055550100&CountryCode=%2B1&ContactPersonFirstName=Bob&ContactPersonLastName=Stone"
                + "&ContactPersonEmail=bob@example.com&ContactPersonPhone=%2B44-7911123456");
        MainActivity activity = startMain();
        View screen = openDrawerItem(activity, "My Profile");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pb_wait).getVisibility());
        waitFor(() -> screen.findViewById(R.id.ll_main).getVisibility() == View.VISIBLE);
        // loaded and fields are parallel arrays. The stored contact phone "+44-7911123456" splits
        // into code "+44" and number "7911123456", and the number is shown as "(791) 112-3456".
        String[] loaded = {"Ann Lee", "(305) 555-0100", email, "+1", "Bob Stone", "bob@example.com", "(791) 112-3456", "+44"};
        int[] fields = {R.id.fullname, R.id.phonenumber, R.id.email, R.id.countrycode, R.id.additional_fullname,
                R.id.additional_email, R.id.additional_phonenumber, R.id.additional_countrycode};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(loaded[i], text(screen, fields[i]));
        }
        assertFlag(R.drawable.flag_us, screen, R.id.flag);
        assertFlag(R.drawable.flag_gb, screen, R.id.additional_flag);

        String newEmail = uniqueEmail();
        // Each row is field id, text, and expected toast or null. A toast row sets a bad value and
        // taps save. The next row fixes that value, so each failure shows up only once the fields
        // checked before it pass, which tests the order of the checks.
        Object[][] steps = {{R.id.fullname, "", "Please enter your name"},
                {R.id.fullname, "Ann Marie Lee", null}, {R.id.email, "ann@", "Please enter a valid email address"},
                {R.id.email, newEmail, null}, {R.id.phonenumber, "305", "Please enter a valid phone number of 10 digits"},
                {R.id.phonenumber, "7911 123456", null}, {R.id.additional_fullname, "", "Please enter your name"},
                {R.id.additional_fullname, "Bob Stone", null},
                {R.id.additional_email, "bob@", "Please enter a valid email address"},
                {R.id.additional_email, "bob@example.com", null},
                {R.id.additional_phonenumber, "416", "Please enter a valid phone number of 10 digits"},
                {R.id.additional_phonenumber, "416 555 0100", null}};
        // "7911 123456" is accepted: its ten digits count, and the space does not.
        for (Object[] step : steps) {
            ((TextView) screen.findViewById((Integer) step[0])).setText((String) step[1]);
            if (step[2] != null) {
                screen.findViewById(R.id.save).performClick();
                assertEquals(step[2], lastToast());
            }
        }
        // Picking a country in the dialog changes both the code text and the flag beside that
        // spinner.
        pickCountry(screen.findViewById(R.id.spinner), "United Kingdom");
        assertEquals("+44", text(screen, R.id.countrycode));
        assertFlag(R.drawable.flag_gb, screen, R.id.flag);
        pickCountry(screen.findViewById(R.id.additional_spinner), "Canada");
        assertEquals("+1", text(screen, R.id.additional_countrycode));
        assertFlag(R.drawable.flag_ca, screen, R.id.additional_flag);

        // The additional save button also saves the main fields, as the saved values below show.
        screen.findViewById(R.id.additional_save).performClick();
        waitFor(() -> "Your profile has been updated".equals(lastToast()));
        JSONObject saved = serverGet("/api/GetPassengerInfo?PassengerId=" + passengerId);
        // "Ann Marie Lee" is split at the first space into "Ann" and "Marie Lee". The phone is
        // saved as digits only, and the contact phone joins the picked code and digits: "+1" and
        // "416 555 0100" give "+1-4165550100".
        String[][] expected = {{"FirstName", "Ann"}, {"LastName", "Marie Lee"}, {"Email", newEmail}, {"Phone", "7911123456"},
                {"CountryCode", "+44"}, {"ContactPersonFirstName", "Bob"}, {"ContactPersonLastName", "Stone"},
                {"ContactPersonPhone", "+1-4165550100"}};
        for (String[] pair : expected) {
            assertEquals(pair[1], saved.getString(pair[0]));
        }
        // The app's stored passenger is updated as well as the server record.
        assertEquals("+44", AppController.getPassenger().getCountryCode());
        assertEquals(newEmail, AppController.getPassenger().getEmail());
        assertEquals("+1-4165550100", AppController.getPassenger().getAdditionalPersonPhone());
    }

    @Test
    public void myProfileWithoutAnAdditionalContactSavesOneWithTheCodeShown() throws Exception {
        int passengerId = signedInPassenger(uniqueEmail()).getInt("PassengerId");
        MainActivity activity = startMain();
        View screen = openDrawerItem(activity, "My Profile");
        waitFor(() -> screen.findViewById(R.id.ll_main).getVisibility() == View.VISIBLE);
        // With no contact saved, the contact number is empty and its country code defaults to
        // "+1".
        assertEquals("", text(screen, R.id.additional_phonenumber));
        assertEquals("+1", text(screen, R.id.additional_countrycode));
        ((TextView) screen.findViewById(R.id.additional_fullname)).setText("Bob Stone");
        ((TextView) screen.findViewById(R.id.additional_email)).setText("bob@example.com");
        ((TextView) screen.findViewById(R.id.additional_phonenumber)).setText("4165550100");
        // The main save button also saves the contact filled in on the same screen.
        screen.findViewById(R.id.save).performClick();
        waitFor(() -> "Your profile has been updated".equals(lastToast()));
        assertEquals("+1-4165550100", serverGet("/api/GetPassengerInfo?PassengerId=" + passengerId).getString("ContactPersonPhone"));
    }

    /** Numbers of a passenger outside +1 are shown whole in the US format and save unchanged. */
    @Test
    public void myProfileOfAPassengerOutsidePlusOneSavesUnchanged() throws Exception {
        String email = uniqueEmail();
        int passengerId = signedInPassenger(email).getInt("PassengerId");
        serverGet("/api/UpdatePassengerProfile?PassengerId=" + passengerId + "&FirstName=Ann&LastName=Lee&Email=" + email
                + "&Phone=7700900123&CountryCode=%2B44&ContactPersonFirstName=Bob&ContactPersonLastName=Stone"
                + "&ContactPersonEmail=bob@example.com&ContactPersonPhone=%2B1-2025550123");
        signedInPassenger(email);
        MainActivity activity = startMain();
        View screen = openDrawerItem(activity, "My Profile");
        waitFor(() -> screen.findViewById(R.id.ll_main).getVisibility() == View.VISIBLE);
        // Both numbers are shown in the (xxx) xxx-xxxx form even though the passenger's code is
        // "+44". The contact number is shown without its "+1-" prefix.
        assertEquals("(770) 090-0123", text(screen, R.id.phonenumber));
        assertEquals("(202) 555-0123", text(screen, R.id.additional_phonenumber));
        screen.findViewById(R.id.save).performClick();
        waitFor(() -> "Your profile has been updated".equals(lastToast()));
        JSONObject saved = serverGet("/api/GetPassengerInfo?PassengerId=" + passengerId);
        // Saving without edits leaves both stored values unchanged.
        assertEquals("7700900123", saved.getString("Phone"));
        assertEquals("+1-2025550123", saved.getString("ContactPersonPhone"));
    }

    @Test
    public void myProfileAdditionalCountrySetsTheLengthOfTheAdditionalNumberOnly() throws Exception {
        int passengerId = signedInPassenger(uniqueEmail()).getInt("PassengerId");
        MainActivity activity = startMain();
        View screen = openDrawerItem(activity, "My Profile");
        waitFor(() -> screen.findViewById(R.id.ll_main).getVisibility() == View.VISIBLE);
        fill(screen, R.id.additional_fullname, "Bob Stone", R.id.additional_email, "bob@example.com");
        // Singapore's code applies to the contact number only. An eight-digit number, "81234567",
        // passes and is saved as "+65-81234567".
        pickCountry(screen.findViewById(R.id.additional_spinner), "Singapore");
        fill(screen, R.id.additional_phonenumber, "81234567");
        screen.findViewById(R.id.save).performClick();
        waitFor(() -> "Your profile has been updated".equals(lastToast()));
        assertEquals("+65-81234567", serverGet("/api/GetPassengerInfo?PassengerId=" + passengerId).getString("ContactPersonPhone"));

        activity.startHomeScreen();
        View again = openDrawerItem(activity, "My Profile");
        // On reopening, the contact code comes back as "+65".
        waitFor(() -> text(again, R.id.additional_countrycode).equals("+65"));
        // Saving the reloaded eight-digit number unedited must pass the length check again. The
        // toast is read once every call has finished and the looper has run.
        again.findViewById(R.id.save).performClick();
        answered();
        assertEquals("Your profile has been updated", lastToast());
    }

    /** Against HTTP errors the account screens neither crash nor keep a spinner, and tell the user. */
    @Test
    public void accountScreensTellOfHttpErrorsOnLoadAndSave() {
        signedInPassenger(uniqueEmail());
        MainActivity activity = startMain();
        // The errors start only after the activity is up, so each screen meets them on its own
        // load and save.
        serverAnswersErrors();
        View profile = openDrawerItem(activity, "My Profile");
        toldNoConnection();
        assertEquals(View.GONE, profile.findViewById(R.id.pb_wait).getVisibility());
        fillProfile(profile);
        profile.findViewById(R.id.save).performClick();
        toldNoConnection();

        activity.startHomeScreen();
        View refer = openDrawerItem(activity, "Refer a Friend");
        toldNoConnection();
        fill(refer, R.id.email, "bob@example.com");
        refer.findViewById(R.id.confirm).performClick();
        toldNoConnection();

        activity.startHomeScreen();
        // The additional contact screen is opened directly, not through a drawer row.
        activity.replaceWithAdditionalContactFragment();
        View contact = screen(activity);
        fillContact(contact);
        contact.findViewById(R.id.additional_save).performClick();
        toldNoConnection();
    }

    /** A screen left while its request is under way lets the failure or the answer pass. */
    @Test
    public void accountScreensLeftBeforeTheirRequestFailsOrAnswersLetItPass() {
        signedInPassenger(uniqueEmail());
        MainActivity activity = startMain();
        // Each round sets the API URL property for the client. The first round uses an address on
        // port 1 of this machine, where requests fail; the second uses the test server, where they
        // answer.
        for (String url : new String[]{"http://127.0.0.1:1", baseUrl()}) {
            System.setProperty(ApiClient.API_URL_PROPERTY, url);
            // Each screen is left right after it opens, so its load request finishes after the
            // fragment is gone.
            for (String row : new String[]{"My Profile", "Refer a Friend", "Payment Option"}) {
                openDrawerItem(activity, row);
                leave(activity);
            }
            View profile = openDrawerItem(activity, "My Profile");
            waitFor(() -> profile.findViewById(R.id.ll_main).getVisibility() == View.VISIBLE);
            fillProfile(profile);
            profile.findViewById(R.id.save).performClick();
            leave(activity);
            fill(openDrawerItem(activity, "Refer a Friend"), R.id.email, "bob@example.com");
            // The refer screen is the current fragment, so its button is found through the
            // activity.
            activity.findViewById(R.id.confirm).performClick();
            leave(activity);
            activity.replaceWithAdditionalContactFragment();
            fillContact(screen(activity));
            activity.findViewById(R.id.additional_save).performClick();
            leave(activity);
        }
    }

    /**
     * Valid values for the main profile fields, plus a valid contact.
     */
    private static void fillProfile(View profile) {
        fill(profile, R.id.fullname, "Ann Lee", R.id.email, "ann@example.com", R.id.phonenumber, "3055550100");
        fillContact(profile);
    }

    private static void fillContact(View screen) {
        fill(screen, R.id.additional_fullname, "Bob Stone", R.id.additional_email, "bob@example.com",
                R.id.additional_phonenumber, "4165550100");
    }

    /** Closes the top screen and lets the requests made so far answer or fail. */
    private static void leave(MainActivity activity) {
        // The return value of screen is dropped. The call only runs the pending back-stack
        // transactions before the calls are drained.
        activity.popUpFragments();
        screen(activity);
        answered();
    }

    /** Types the texts into the fields: id, text, id, text... */
    static void fill(View screen, Object... pairs) {
        // Pairs must alternate Integer id and String text. An odd count throws an index error, and
        // any other types throw a cast error.
        for (int i = 0; i < pairs.length; i += 2) {
            ((TextView) screen.findViewById((Integer) pairs[i])).setText((String) pairs[i + 1]);
        }
    }

    /** Runs the main looper once every request made through the app's client got its answer or failure. */
    static void answered() {
        // The client's call factory is cast to OkHttpClient so its dispatcher can be polled.
        // Waiting until no call is running and then idling the main looper delivers every pending
        // answer or failure callback.
        Dispatcher dispatcher = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        waitFor(() -> dispatcher.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the no-connection dialog, closes it and checks that no progress dialog is left. */
    static void toldNoConnection() {
        // Progress dialogs are excluded, so only the error dialog ends the wait. Afterwards every
        // shown dialog, the progress dialog included, must be closed.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        ShadowDialog.getLatestDialog().dismiss();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    /** Opens the country dialog with the spinner and taps the country's row. */
    private static void pickCountry(View spinner, String country) {
        // The click opens the country dialog. Its list is laid out at an exact height of 100000
        // pixels so that a child view exists for every country row; a shorter layout would leave
        // far rows uncreated and unmatched.
        spinner.performClick();
        RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 100000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Rows are matched by their name text, and the row's parent view takes the tap. The
            // dialog must close after a pick.
            if (text(rv.getChildAt(i), R.id.name).equals(country)) {
                rv.getChildAt(i).findViewById(R.id.parent).performClick();
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
                return;
            }
        }
        // Reached only when no row shows that name.
        throw new AssertionError("no country " + country);
    }

    private static void assertFlag(int flag, View screen, int id) {
        // The shadow drawable records the resource id it was created from, so this compares that
        // id with the expected flag.
        assertEquals(flag, shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId());
    }

    /** Taps the drawer row with this name and runs the fragment transaction it commits; the top screen's view. */
    static View openDrawerItem(MainActivity activity, String name) {
        // clickRow is followed by screen, which runs the transaction the row commits and returns
        // the container fragment's view.
        clickRow(activity, name);
        return screen(activity);
    }

    /** The view of the fragment in the container once pending transactions ran (before any answer arrives). */
    static View screen(MainActivity activity) {
        // Pending transactions run synchronously first. The view is null when the container holds
        // no fragment.
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return fragment == null ? null : fragment.getView();
    }

    /** The text under the only bold span of the view's text. */
    static String boldText(TextView view) {
        Spanned text = (Spanned) view.getText();
        // Exactly one style span must exist, and it must be bold. The returned text is the
        // substring between that span's start and end.
        StyleSpan[] spans = text.getSpans(0, text.length(), StyleSpan.class);
        assertEquals(1, spans.length);
        assertTrue(spans[0].getStyle() == Typeface.BOLD);
        return text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString();
    }
}
