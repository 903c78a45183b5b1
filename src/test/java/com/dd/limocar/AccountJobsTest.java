/*
 * Drives the sign-in, forgot-password and sign-up screens under Robolectric against the server
 * that serverGet reaches. Tests seed accounts there directly and read them back there too. Each
 * test uses fresh addresses from uniqueEmail, so data left by other tests does not affect it.
 * Answers arrive asynchronously, so each step clicks and then uses waitFor until a toast appears,
 * a dialog changes or the activity finishes, and only then asserts. The private helpers at the end
 * do the repeated work: building the next activity from the intent that was started, typing into
 * fields, and choosing a country in the picker dialog.
 */
package com.dd.limocar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dd.limocar.essentials.AppController;
import com.dd.limocar.fragments.TermsAndCondition;
import com.dd.limocar.helpers.Helpers;
import com.dd.limocar.models.Country;
import com.dd.limocar.models.EmailModel;
import com.dd.limocar.network.ApiClient;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

public class AccountJobsTest extends AppTestBase {

    @Test
    public void signInFromDrawerStoresPassengerAndShowsSignedInMenu() {
        String email = uniqueEmail();
        register(email);
        MainActivity main = startMain();
        // On a signed-out drawer the row labelled Login must be present for clickRow to find it.
        clickRow(main, "Login");
        // The SignIn screen is built from the very intent MainActivity started, so it receives the
        // same extras.
        SignIn signIn = next(main, SignIn.class);
        signIn(signIn, email, "secret1");
        // The answer arrives later on the main thread, so the result code is read only once the
        // activity is finishing.
        waitFor(signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertTrue(prefs().getIsUserLogin());
        assertEquals(email, AppController.getPassenger().getEmail());
        // The whole signed-in drawer is compared in order; Logout stands where Login was.
        assertEquals(Arrays.asList("Book a Ride", "My Rides", "Terms and Conditions", "My Profile", "Gold Membership",
                "Refer a Friend", "Social", "FAQ's", "Payment Option", "Logout"), drawerItems(main));
    }

    @Test
    public void signInChecksFieldsShowsServerErrorAndRemembersEachEmailOnce() {
        String other = uniqueEmail(), email = uniqueEmail();
        register(email);
        SignIn first = Robolectric.buildActivity(SignIn.class).setup().get();
        ((CheckBox) first.findViewById(R.id.check_box_remember)).setChecked(true);
        String[][] wrong = {{"", "secret1", "Please enter your email address"},
                {"ann@", "secret1", "Please enter a valid email address"},
                {other, "123", "Password must be at least 6 characters"}};
        // Each row holds an email, a password and the toast it must cause; the three rows fail in
        // the screen's own checks, before any request is sent.
        for (String[] attempt : wrong) {
            signIn(first, attempt[0], attempt[1]);
            assertEquals(attempt[2], lastToast());
        }
        // None of the three locally refused attempts stored an email.
        assertEquals(0, EmailModel.count(EmailModel.class));
        signIn(first, other, "secret1");
        // A refusal from the server shows its message, leaves the screen open and keeps the
        // passenger signed out.
        waitFor(() -> "Invalid email or password".equals(lastToast()));
        assertFalse(first.isFinishing());
        assertFalse(prefs().getIsUserLogin());
        // This attempt is not awaited; the next sign-in is submitted right after it.
        signIn(first, other, "secret2");
        signIn(first, email, "secret1");
        waitFor(first::isFinishing);

        // A fresh SignIn shows the last signed-in email in the field. Its suggestions hold each
        // submitted email once, with other first, even though other was sent twice.
        AutoCompleteTextView field = Robolectric.buildActivity(SignIn.class).setup().get().findViewById(R.id.username);
        assertEquals(email, field.getText().toString());
        assertEquals(2, field.getAdapter().getCount());
        assertEquals(other, field.getAdapter().getItem(0));
        assertEquals(email, field.getAdapter().getItem(1));
    }

    @Test
    public void forgotPasswordDialogChecksEmailAndShowsAnswer() {
        String email = uniqueEmail();
        register(email);
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        signIn.findViewById(R.id.btn_Forget_Password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.et_email);
        dialog.findViewById(R.id.save).performClick();
        assertEquals("Please enter your email address", lastToast());
        // An empty email also starts an animation on the field, as well as showing the toast.
        assertNotNull(field.getAnimation());

        field.setText(uniqueEmail());
        dialog.findViewById(R.id.save).performClick();
        // An unknown address gets the server's message and leaves the dialog open.
        waitFor(() -> "No account uses this email".equals(lastToast()));
        assertTrue(dialog.isShowing());

        field.setText(email);
        dialog.findViewById(R.id.save).performClick();
        // Only a registered email closes the dialog, and the toast is read after it has closed.
        waitFor(() -> !dialog.isShowing());
        assertEquals("Your password has been sent to your email", lastToast());
    }

    @Test
    public void signUpFromSignInRegistersWithContactPerson() {
        String email = uniqueEmail();
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        TextView link = signIn.findViewById(R.id.signuphere);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        SignUp signUp = next(signIn, SignUp.class);
        // A three-word name shows the split: the server stores Ann as first name and Marie Lee as
        // last name, as the joined line below expects.
        type(signUp, R.id.username, "Ann Marie Lee");
        type(signUp, R.id.email, email);
        type(signUp, R.id.password, "secret1");
        // Picks the row with the flag_de image, which sets the flag and the +49 code checked
        // below.
        pickCountry(signUp, R.id.spinnerclick, "flag_de");
        type(signUp, R.id.phonenumber, "15123456789");
        type(signUp, R.id.additional_f_name, "Jo Van Dyke");
        type(signUp, R.id.additional_f_email, "jo@example.com");
        pickCountry(signUp, R.id.additional_spinnerclick, "flag_fr");
        type(signUp, R.id.additional_phonenumber, "612345678");
        assertFlag(signUp, R.id.flag, R.id.countrycode, R.drawable.flag_de, "+49");
        assertFlag(signUp, R.id.additional_flag, R.id.additional_countrycode, R.drawable.flag_fr, "+33");

        signUp.findViewById(R.id.singup).performClick();
        // Either the activity finishing or the latest dialog closing means the answer has been
        // handled.
        waitFor(() -> signUp.isFinishing() || !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Your account has been created, please sign in", lastToast());
        // Signs in straight against the server to read back what was stored. The contact phone is
        // kept as code and number joined by "-", e.g. +33-612345678, while the passenger's own
        // code stays in CountryCode.
        JSONObject p = serverGet("/api/LoginPassenger?Email=" + email + "&Password=secret1");
        assertEquals("Ann|Marie Lee|15123456789|+49|Jo|Van Dyke|jo@example.com|+33-612345678",
                String.join("|", p.optString("FirstName"), p.optString("LastName"), p.optString("Phone"),
                        p.optString("CountryCode"), p.optString("ContactPersonFirstName"),
                        p.optString("ContactPersonLastName"), p.optString("ContactPersonEmail"),
                        p.optString("ContactPersonPhone")));
        // A successful sign-up remembers its email once.
        assertEquals(1, EmailModel.count(EmailModel.class));
    }

    @Test
    public void signUpChecksFieldsInOrderAndKeepsEmailOnce() {
        String email = uniqueEmail();
        register(email);
        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        // Triples of field id, text and the toast expected after submitting. Each step changes one
        // field, so the order matters and every earlier field must already be valid. For example,
        // 305555010 has nine digits and is refused, while 3055550100 has ten and passes.
        Object[] steps = {R.id.username, "", "Please enter your name",
                R.id.username, "Ann 3", "Please enter a valid name",
                R.id.username, "Ann Lee", "Please enter your email address",
                R.id.email, "ann@", "Please enter a valid email address",
                R.id.email, email, "Please enter your password",
                R.id.password, "123", "Password must be at least 6 characters",
                R.id.password, "secret1", "Please enter your phone number",
                R.id.phonenumber, "305555010", "Please enter a valid phone number of 10 digits",
                R.id.phonenumber, "3055550100", "Please enter the additional person's name",
                R.id.additional_f_name, "Jo 7", "Please enter a valid name for the additional person",
                R.id.additional_f_name, "Jo", "Please enter the additional person's email address",
                R.id.additional_f_email, "jo@", "Please enter a valid email address for the additional person",
                R.id.additional_f_email, "jo@example.com", "Please enter the additional person's phone number",
                R.id.additional_phonenumber, "12", "Please enter a valid phone number for the additional person of 10 digits"};
        for (int i = 0; i < steps.length; i += 3) {
            type(signUp, (Integer) steps[i], (String) steps[i + 1]);
            signUp.findViewById(R.id.singup).performClick();
            assertEquals(steps[i + 2], lastToast());
        }
        // The second radio choice hides the additional person's fields, so the invalid 12 phone is
        // no longer checked.
        RadioGroup someoneElse = signUp.findViewById(R.id.someone_else_check);
        someoneElse.getChildAt(1).performClick();
        assertEquals(View.GONE, signUp.findViewById(R.id.additional_information_layout).getVisibility());
        // The email was registered through serverGet, so both submissions get the server's
        // duplicate message; together they leave exactly one remembered email.
        for (int attempt = 0; attempt < 2; attempt++) {
            signUp.findViewById(R.id.singup).performClick();
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("An account with this email already exists", lastToast());
        }
        assertFalse(signUp.isFinishing());
        assertEquals(1, EmailModel.count(EmailModel.class));
        // Choosing the first option shows the additional fields again.
        someoneElse.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.additional_information_layout).getVisibility());
    }

    @Test
    public void signUpTermsCoverTheFormAndBackClosesOnlyThem() {
        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        View form = signUp.findViewById(R.id.signupparent);
        signUp.findViewById(R.id.termsandconditions).performClick();
        // Fragment transactions are posted to the main looper, so it is idled before the container
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, form.getVisibility());
        assertTrue(signUp.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TermsAndCondition);
        // The screen's back button pops the terms fragment and shows the form again, without
        // finishing the activity.
        signUp.findViewById(R.id.backbutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(signUp.getSupportFragmentManager().findFragmentById(R.id.container));
        assertEquals(View.VISIBLE, form.getVisibility());
        assertFalse(signUp.isFinishing());
        // With no fragment left, system back finishes the activity.
        signUp.onBackPressed();
        assertTrue(signUp.isFinishing());
    }

    @Test
    public void unreachableServerShowsOneNoConnectivityDialog() throws Exception {
        // Port 0 asks for any free port; the socket is closed again before use, so nothing is
        // listening there and connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            // ApiClient.getClient reads this property and builds a new Retrofit when the URL
            // differs from the cached one.
            System.setProperty(ApiClient.API_URL_PROPERTY, "http://127.0.0.1:" + socket.getLocalPort());
        }
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        signIn(signIn, uniqueEmail(), "secret1");
        // A second click is sent while the first request may still be running; the checks below
        // show only one dialog results.
        signIn.findViewById(R.id.signin).performClick();
        // Waits until no call runs on the API client's OkHttp dispatcher, then idles the main
        // looper so the failure callbacks can post their dialog.
        Dispatcher requests = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        waitFor(() -> requests.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No connection", shadowOf(dialog).getTitle().toString());
        // Two failed requests still leave exactly one dialog shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(signIn.isFinishing());
    }

    @Test
    public void httpErrorsOnSignInForgotPasswordAndSignUpShowNoConnection() {
        // After serverAnswersErrors, each of the three requests below must lead to the same No
        // connection alert that a refused connection shows.
        serverAnswersErrors();
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        signIn(signIn, uniqueEmail(), "secret1");
        closeNoConnection();
        signIn.findViewById(R.id.btn_Forget_Password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_email)).setText(uniqueEmail());
        dialog.findViewById(R.id.save).performClick();
        closeNoConnection();
        // The forgot-password dialog stays open after the alert is dismissed.
        assertTrue(dialog.isShowing());

        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        type(signUp, R.id.username, "Ann Lee");
        type(signUp, R.id.email, uniqueEmail());
        type(signUp, R.id.password, "secret1");
        type(signUp, R.id.phonenumber, "3055550100");
        ((RadioGroup) signUp.findViewById(R.id.someone_else_check)).getChildAt(1).performClick();
        signUp.findViewById(R.id.singup).performClick();
        closeNoConnection();
        assertFalse(signUp.isFinishing());
    }

    /**
     * The latest alert is looked up again on every poll, since it is null until the first one
     * appears. Dismissing it means the next request's alert will be the latest one.
     */
    private static void closeNoConnection() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "No connection".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    /**
     * Creates the account on the server directly, so no email is remembered on the device; %2B is
     * the encoded +, making the code +1.
     */
    private static void register(String email) {
        serverGet("/api/CreatePassenger?FirstName=Ann&LastName=Lee&Email=" + email + "&Password=secret1"
                + "&Phone=3055550100&CountryCode=%2B1");
    }

    /**
     * Checks the class of the started activity and then builds that activity from the same intent.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void signIn(SignIn signIn, String email, String password) {
        type(signIn, R.id.username, email);
        type(signIn, R.id.password, password);
        signIn.findViewById(R.id.signin).performClick();
    }

    /** Opens the picker of a phone field and taps the row of the country with that flag. */
    private static void pickCountry(SignUp signUp, int pickerId, String flag) {
        signUp.findViewById(pickerId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The row is found in the same country list the picker shows, by its flag image name; an
        // unknown flag runs past the end of the list and throws.
        List<Country> countries = Helpers.helpGetCountryList(signUp);
        int position = 0;
        while (!countries.get(position).getImage().equals(flag)) {
            position++;
        }
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        list.scrollToPosition(position);
        // The list is measured and laid out by hand at 1000 by 1000, so a view holder exists for
        // the row it scrolled to.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.parent).performClick();
        // Tapping a row closes the picker.
        assertFalse(dialog.isShowing());
    }

    private static void assertFlag(SignUp signUp, int flagId, int codeId, int drawable, String code) {
        ImageView flag = signUp.findViewById(flagId);
        // Compares the resource the flag drawable was created from, e.g. R.drawable.flag_de, and
        // then the code text, e.g. +49.
        assertEquals(drawable, shadowOf(flag.getDrawable()).getCreatedFromResId());
        assertEquals(code, ((TextView) signUp.findViewById(codeId)).getText().toString());
    }
}
