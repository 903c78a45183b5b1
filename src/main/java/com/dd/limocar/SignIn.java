/*
 * Runs the passenger sign-in screen. It validates the typed email and password, sends them with
 * the device push token to the login endpoint, and stores the returned profile JSON in preferences
 * before finishing with RESULT_OK. Emails saved earlier feed the autocomplete list and prefill the
 * email field, and a successful sign-in saves the typed email when the remember box is checked. A
 * dialog on the same screen sends a password-reset request, and a link in the footer text opens
 * sign-up. Another screen can also make this one finish on resume through a shared AppController
 * flag.
 */
package com.dd.limocar;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dd.limocar.design.CustomToast;
import com.dd.limocar.essentials.AppController;
import com.dd.limocar.essentials.PreferenceManager;
import com.dd.limocar.helpers.Helpers;
import com.dd.limocar.models.EmailModel;
import com.dd.limocar.network.ApiClient;
import com.dd.limocar.network.IApiInterface;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignIn extends BaseActivity implements View.OnClickListener {

	private AutoCompleteTextView emailEt;
	private EditText passwordEt;
	private Button signIn;
	private TextView signUpHereTv;
	private CustomToast customToast;
	private IApiInterface mApiClient;
	private PreferenceManager preferenceManager;
	private String email;
	private String password;
	private String signUpHere = "Not A Member Sign Up Here";
	private TextView mForgotPassword;
	private ImageButton backbutton;
	private Toolbar toolbar;
	private CheckBox chkBoxRemember;
	/**
	 * Push token sent with the login request; it keeps its previous value, initially null,
	 * whenever Firebase has no token yet.
	 */
	private String deviceToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);
		initializeViews();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before finishing, so each time it is set it finishes sign-in only
		// once.
		if (AppController.isToFinishSignIn()){
			AppController.setIsToFinishSignIn(false);
			afterUserObjectSet();
		}
	}

	private void initializeViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		customToast = new CustomToast(this);
		preferenceManager = new PreferenceManager(this);
		setSupportActionBar(toolbar);
		backbutton = (ImageButton)findViewById(R.id.backbutton);
		backbutton.setOnClickListener(this);
		mApiClient = ApiClient.getClient().create(IApiInterface.class);
		emailEt = (AutoCompleteTextView) findViewById(R.id.username);
		mForgotPassword = (TextView)findViewById(R.id.btn_Forget_Password);
		mForgotPassword.setOnClickListener(this);
		passwordEt = (EditText) findViewById(R.id.password);
		chkBoxRemember = (CheckBox)findViewById(R.id.check_box_remember);
		passwordEt.setTypeface(Typeface.DEFAULT);
		passwordEt.setTransformationMethod(new PasswordTransformationMethod());
		signIn = (Button) findViewById(R.id.signin);
		signIn.setOnClickListener(this);
		signUpHereTv = (TextView) findViewById(R.id.signuphere);
		createHyperLinkForSignUpHere();
		setEmailAdapter();
		// Only IME_ACTION_NEXT moves focus to the password field, but returning true consumes
		// every editor action from the email field.
		emailEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				if (i == EditorInfo.IME_ACTION_NEXT){
					passwordEt.requestFocus();
				}
				return true;
			}
		});
	}

	/**
	 * Prefills the field with the email in the last element of the stored list, then builds the
	 * dropdown from the stored emails with duplicates dropped, keeping each value's first
	 * position.
	 */
	private void setEmailAdapter() {
		List<EmailModel> emails = EmailModel.listAll(EmailModel.class);
		List<String> uniqueEmails = new ArrayList<>();
		if (emails.size() > 0){
			emailEt.setText(emails.get(emails.size() - 1).email);
		}
		for (EmailModel singleEmail : emails){
			if (!uniqueEmails.contains(singleEmail.email)){
				uniqueEmails.add(singleEmail.email);
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,uniqueEmails);
		emailEt.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.signin:
				validateDataAndSend();
				break;
			case R.id.btn_Forget_Password:
				showForgotPasswordDialog();
				break;
			case R.id.backbutton:
				finish();
				break;
		}
	}
	public void showForgotPasswordDialog() {
		final Dialog dialog = new Dialog(SignIn.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_forgot_password);
		// This local field shadows the activity's emailEt, so the dialog validates and sends only
		// what is typed in the dialog.
		final EditText emailEt =  (EditText)dialog.findViewById(R.id.et_email);
		TextView saveView = (TextView) dialog.findViewById(R.id.save);
		TextView cancelView = (TextView) dialog.findViewById(R.id.cancel);
		final ProgressBar pbDialog = (ProgressBar) dialog.findViewById(R.id.pb_wait_dialog);
		saveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String validateEmail = Helpers.validateEmailAddress(emailEt.getText().toString());
				// The helper returns the string "validated" on success and otherwise an error
				// message, which is shown as the toast.
				if (validateEmail.equals("validated")){
					forgotPassword(dialog,emailEt,pbDialog);
				}
				else {
					customToast.showToast(validateEmail);
					shakeView(emailEt);
				}
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * The progress bar is shown before the request and hidden on every reply that has a body and
	 * on every failure.
	 */
	private void forgotPassword(final Dialog dialog, final EditText emailEt, final ProgressBar pbWait){
		pbWait.setVisibility(View.VISIBLE);
		mApiClient.forgotPassowrd("sendPasswordToPassengerEmail",emailEt.getText().toString()
		).enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				// A reply with no body, such as an HTTP error, goes to onFailure, so the user sees
				// the connectivity dialog carrying the HTTP code.
				if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
				pbWait.setVisibility(View.GONE);
				try {
					String successStr = response.body().string();
					JSONObject jsonObject= new JSONObject(successStr);
					// A reply with no Status key does nothing, and the dialog stays open. The
					// status is compared case-insensitively, so "Success" and "SUCCESS" both
					// count.
					if (jsonObject.has("Status")){
						if (jsonObject.getString("Status").toLowerCase().equals("success")){
							customToast.showToast(R.string.success_forgot_password);
							dialog.dismiss();
						}
						else {
							String errorMsg = jsonObject.getString("ErrorMessage");
							customToast.showToast(errorMsg);
							shakeView(emailEt);
						}
					}
				} catch (JSONException | IOException e) {
					e.printStackTrace();
					customToast.showToast(R.string.executionfail);
				}
			}
			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				pbWait.setVisibility(View.GONE);
				showNoConnectivityDialog(t.toString());
			}
		});
	}

	public void shakeView(View view){
		Animation animation = AnimationUtils.loadAnimation(SignIn.this, R.anim.shake_anim);
		view.startAnimation(animation);
	}
	public void checkIfCredentialsAreRight() {
		if (FirebaseInstanceId.getInstance().getToken() != null){
			deviceToken = FirebaseInstanceId.getInstance().getToken();
		}
		// The trailing empty string is passed as the last API argument. The email and password
		// fields were filled by validateDataAndSend just before this call.
		mApiClient.getUserLoginInfo("LoginPassenger",email,password,deviceToken,"").enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
				Log.i("ab",call.request().url()+"");
				try {
					JSONObject successObject = new JSONObject(response.body().string());
					// The server marks success only by leaving ErrorMessage out; any reply that
					// has that key is treated as a failure.
					if (!successObject.has("ErrorMessage")){
						preferenceManager.setIsUserLogin(true);
						if(successObject.has("IsAddtionalContactRequired")){
							preferenceManager.setAdditionalContact(successObject.getBoolean("IsAddtionalContactRequired"));
						}

						// A JSON null in any of the four contact-person fields is replaced with an
						// empty string, so the stored passenger JSON holds strings there.
						if(successObject.isNull("ContactPersonFirstName")) {
							successObject.remove("ContactPersonFirstName");
							successObject.put("ContactPersonFirstName","");
						}
						if(successObject.isNull("ContactPersonLastName")) {
							successObject.remove("ContactPersonLastName");
							successObject.put("ContactPersonLastName","");
						}
						if(successObject.isNull("ContactPersonEmail")) {
							successObject.remove("ContactPersonEmail");
							successObject.put("ContactPersonEmail","");
						}
						if(successObject.isNull("ContactPersonPhone")) {
							successObject.remove("ContactPersonPhone");
							successObject.put("ContactPersonPhone","");
						}

						// The profile is stored before afterUserObjectSet finishes the activity,
						// so the caller can read it once it gets RESULT_OK.
						preferenceManager.setPassengerPreference(successObject.toString());
						afterUserObjectSet();
					}
					else {
						String errorMsg = successObject.getString("ErrorMessage");
						customToast.showToast(errorMsg);
					}
				} catch (JSONException | IOException e) {
					e.printStackTrace();
					customToast.showToast(R.string.executionfail);
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				showNoConnectivityDialog(t.toString());
			}
		});
	}

	/**
	 * Refreshes the drawer, reports success to the caller and closes the screen. It is reached
	 * after a login here or when the AppController flag is found in onResume.
	 */
	private void afterUserObjectSet() {
		refreshDrawerData();
		setResult(RESULT_OK);
		finish();
	}

	private void validateDataAndSend() {
		email = emailEt.getText().toString();
		password = passwordEt.getText().toString();
		String validateEmail = Helpers.validateEmailAddress(email);
		String validatePassword = Helpers.validatePasswordField(password);

		// This local EmailModel shadows the email String field. It holds the typed address and the
		// current time as a string.
		EmailModel email = new EmailModel(emailEt.getText().toString(),new DateTime().toString());

		if (validateEmail.equals("validated")){
			if (validatePassword.equals("validated")){
				// The login call is asynchronous, so the email is saved right after the request is
				// queued, whatever the server answers. It is saved only when both fields pass
				// validation and the box is checked.
				checkIfCredentialsAreRight();
				if (chkBoxRemember.isChecked()){
					EmailModel.save(email);
				}
			}
			else {
				customToast.showToast(validatePassword);
			}
		}
		else {
			customToast.showToast(validateEmail);
		}
	}

	private void createHyperLinkForSignUpHere() {
		SpannableString spannableString = new SpannableString(signUpHere);
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				startSignUpActivity();
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// The span's default underline is turned off, and the UnderlineSpan over the same
				// range draws the underline instead, on the white, bold link text.
				ds.setUnderlineText(false);
				ds.setFakeBoldText(true);
				ds.setColor(SignIn.this.getResources().getColor(R.color.white));
			}
		};

		// In "Not A Member Sign Up Here" the indices 21 to 25 (end exclusive) cover "Here".
		// Changing signUpHere means these bounds must change too, or setSpan may throw.
		int start = 21 , end = 25;

		spannableString.setSpan(clickableSpan,start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new UnderlineSpan(),start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		signUpHereTv.setText(spannableString, TextView.BufferType.SPANNABLE);
		// LinkMovementMethod is what delivers taps to the ClickableSpan. The transparent highlight
		// hides the tap background.
		signUpHereTv.setMovementMethod(LinkMovementMethod.getInstance());
		signUpHereTv.setHighlightColor(Color.TRANSPARENT);
	}

	private void startSignUpActivity() {
		Intent signUp = new Intent(SignIn.this,SignUp.class);
		startActivity(signUp);
	}

	@Override
	public void onBackPressed() {
		// Finishing without setResult returns RESULT_CANCELED to the caller, the same as the back
		// button in the toolbar.
		finish();
	}
}
