/*
 * Collects a name, email, phone and question, validates them on the UI thread, then submits on a
 * worker thread. Submission first uploads the current SDK logs as a JSON object to S3, then sends
 * the form to TectonicSDKBridge.question with a link to that object as the attachment. Every
 * outcome is posted back to the UI thread as a toast or an error dialog, and the callbacks skip UI
 * work once the fragment is no longer added. The back key asks a parent VotingHistoryFragment to
 * remove this fragment.
 */
package co.evrato.fancompanion.ui.navigation.menu;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.mercury.tools.DeviceTools;
import co.evrato.mercury.tools.NetworkTools;
import co.evrato.mercury.tools.PopupTools;
import co.evrato.mercury.tools.ThreadTools;
import co.evrato.mercury.tools.ValidationTools;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.sybenor.android.sdk.TectonicException;
import com.sybenor.android.sdk.TectonicLogManager;
import com.sybenor.android.sdk.TectonicSDK;
import com.sybenor.android.sdk.TectonicSDKBridge;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

import org.json.JSONObject;

import uk.co.evrato.enmasse.core.Enmasse;

public class ReportProblemFragment extends Fragment {

	/**
	 * Acts only on ACTION_DOWN, so one back press closes once and not again on key-up; returning
	 * true consumes the event.
	 */
	public View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
			if((keyCode == KeyEvent.KEYCODE_BACK) && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
				closeFragment();
				return true;
			}
			return false;
		}
	};

	public EditText nameText;
	public EditText emailText;
	public EditText phoneText;
	public EditText questionText;

	public AlertDialog errorDialog;

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_report_problem, container, false);
	}

	/**
	 * The same key listener is set on the root and on every field, because key events go to
	 * whichever view has focus.
	 */
	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		TextView titleView = (TextView)view.findViewById(R.id.title);
		TextView subtitleView = (TextView)view.findViewById(R.id.subtitle);
		TextView nameLabel = (TextView)view.findViewById(R.id.name_label);
		nameText = (EditText)view.findViewById(R.id.name_text);
		TextView emailLabel = (TextView)view.findViewById(R.id.email_label);
		emailText = (EditText)view.findViewById(R.id.email_text);
		TextView phoneLabel = (TextView)view.findViewById(R.id.phone_label);
		phoneText = (EditText)view.findViewById(R.id.phone_text);
		TextView questionLabel = (TextView)view.findViewById(R.id.question_label);
		questionText = (EditText)view.findViewById(R.id.question_text);
		Button submitButton = (Button)view.findViewById(R.id.button_submit);

		// On tablets the submit button gets a fixed width from resources and is centred, instead
		// of using the layout's width.
		if(RMApplication.isTablet) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)submitButton.getLayoutParams();
			layoutParams.width = getResources().getDimensionPixelSize(R.dimen.tablet_medium_ad_width);
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			submitButton.setLayoutParams(layoutParams);
		}

		titleView.setText(AppSetup.getString("report_a_problem_title"));
		subtitleView.setText(AppSetup.getString("report_a_problem_subtitle"));
		nameLabel.setText(AppSetup.getString("report_a_problem_name"));
		emailLabel.setText(AppSetup.getString("report_a_problem_email"));
		phoneLabel.setText(AppSetup.getString("report_a_problem_phone"));
		questionLabel.setText(AppSetup.getString("report_a_problem_question"));
		submitButton.setText(AppSetup.getString("report_a_problem_submit"));
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				if(validateInput()) {
					// Validation and its error dialog stay on the UI thread; only the network work
					// in submitReport runs on the worker.
					ThreadTools.getWorker().execute(new Runnable() {
						@Override public void run() {
							submitReport();
						}
					});
				}
			}
		});

		// Making the root focusable and focusing it lets the back key reach the listener before
		// any field has been touched.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(keyListener);
		nameText.setOnKeyListener(keyListener);
		emailText.setOnKeyListener(keyListener);
		phoneText.setOnKeyListener(keyListener);
		questionText.setOnKeyListener(keyListener);
	}

	/**
	 * Does nothing unless the parent fragment is a VotingHistoryFragment, since only that parent
	 * can remove this child.
	 */
	public final void closeFragment() {
		if(getParentFragment() != null && getParentFragment() instanceof VotingHistoryFragment) {
			((VotingHistoryFragment)getParentFragment()).closeReportProblemFragment();
		}
	}

	/**
	 * Stops at the first failure and shows one dialog: an empty field is reported before a badly
	 * formed email.
	 */
	public final boolean validateInput() {
		String name = nameText.getText().toString();
		String email = emailText.getText().toString();
		String phone = phoneText.getText().toString();
		String question = questionText.getText().toString();

		if(TextUtils.isEmpty(name)
				|| TextUtils.isEmpty(email)
				|| TextUtils.isEmpty(phone)
				|| TextUtils.isEmpty(question))
		{
			showErrorDialog(AppSetup.getString("report_a_problem_error_title"), AppSetup.getString("report_a_problem_error_body"), AppSetup.getString("report_a_problem_error_button"));
			return false;
		}

		if(!ValidationTools.isValidEmail(email)) {
			showErrorDialog(AppSetup.getString("report_a_problem_error_title"), AppSetup.getString("theme_localizable_incorrect_email_string"), AppSetup.getString("report_a_problem_error_button"));
			return false;
		}

		return true;
	}

	/**
	 * Runs on a worker thread, so every dialog or toast is posted through runOnUiThread.
	 */
	public final void submitReport() {
		if(!NetworkTools.isConnected(getActivity())) {
			getActivity().runOnUiThread(new Runnable() {
				@Override public void run() {
					String errorTitle = getString(R.string.theme_localizable_network_error_string);
					String errorMessage = getString(R.string.theme_localizable_error_no_internet_connection_string);
					String errorButton = getString(R.string.theme_localizable_ok_string);
					showErrorDialog(errorTitle, errorMessage, errorButton);
				}
			});
			return;
		}

		// The logs are uploaded before the question is sent; a null key means the upload threw,
		// and the report is abandoned with an error dialog.
		String logsFileKey = uploadLogs();
		if(logsFileKey == null) {
			if(!isAdded()) return;
			getActivity().runOnUiThread(new Runnable() {
				@Override public void run() {
					String errorTitle = AppSetup.getString("report_a_problem_error_title");
					String errorMessage = AppSetup.getString("theme_localizable_report_submit_error_message_string");
					String errorButton = AppSetup.getString("report_a_problem_error_button");
					showErrorDialog(errorTitle, errorMessage, errorButton);
				}
			});
			return;
		}

		String name = nameText.getText().toString();
		String email = emailText.getText().toString();
		String phone = phoneText.getText().toString();
		String question = questionText.getText().toString();
		// For example, with key "logs/abc-1234.json" the attachment is the s3_url_prefix string
		// followed by "logs/abc-1234.json".
		String attachment = AppSetup.getString("s3_url_prefix") + logsFileKey;

		TectonicSDKBridge.getInstance(getActivity()).question(name, email, phone, question, attachment, new TectonicSDK.Callback<JSONObject>() {
			@Override public void onSuccess(JSONObject response) {
				// The request may finish after the fragment is removed, so the UI update is
				// skipped when it is no longer added.
				if(!isAdded()) return;

				getActivity().runOnUiThread(new Runnable() {
					@Override public void run() {
						clearFields();
						// Fields are cleared only on success, so after an error the user can
						// resubmit without retyping.
						PopupTools.showToast(getActivity(), AppSetup.getString("theme_localizable_report_sent_success_string"));
					}
				});
			}

			@Override public void onError(TectonicException error) {
				if(!isAdded()) return;

				getActivity().runOnUiThread(new Runnable() {
					@Override public void run() {
						String errorTitle = AppSetup.getString("report_a_problem_error_title");
						String errorMessage = AppSetup.getString("theme_localizable_report_sent_error_string");
						String errorButton = AppSetup.getString("report_a_problem_error_button");
						showErrorDialog(errorTitle, errorMessage, errorButton);
					}
				});
			}
		});
	}

	// Uploads the SDK logs to S3 and returns the object key, or null if the upload failed.
	public final String uploadLogs() {
		try {

			String awsAccessKeyId = AppSetup.getString("aws_access_key_id");
			String awsSecretAccessKey = AppSetup.getString("aws_secret_access_key");
			String awsRegion = AppSetup.getString("aws_region");

			// Seconds since the epoch. With session id "abc" and a timestamp of 1234, the file
			// name is "abc-1234.json" and the key is s3_key_prefix + "abc-1234.json".
			long timestamp = System.currentTimeMillis()/1000;
			String fileName = Enmasse.getInstance().getSessionId() + "-" + timestamp + ".json";
			String keyName = AppSetup.getString("s3_key_prefix") + fileName;

			BasicAWSCredentials credentials = new BasicAWSCredentials(awsAccessKeyId, awsSecretAccessKey);
			AmazonS3 s3Client = new AmazonS3Client(credentials);
			// Region.getRegion(Regions.fromName(...)) throws for an unknown region name, and the
			// catch below turns that into a null result.
			s3Client.setRegion(Region.getRegion(Regions.fromName(awsRegion)));

			// Takes the whole log array from TectonicLogManager, the same source the history list
			// shows, as JSON text.
			String logs = TectonicLogManager.getInstance().getLogs().toString();
			ByteArrayInputStream inputStream = new ByteArrayInputStream(logs.getBytes(Charset.forName("UTF-8")));

			ObjectMetadata objectMetadata = new ObjectMetadata();
			// The length is the UTF-8 byte count, not the character count, so it matches the
			// stream. For example, "é" is one character but two bytes.
			objectMetadata.setContentLength(logs.getBytes(Charset.forName("UTF-8")).length);
			objectMetadata.setContentType("application/json");

			PutObjectRequest putObjectRequest = new PutObjectRequest(AppSetup.getString("s3_bucket"), keyName, inputStream, objectMetadata);
			putObjectRequest.setCannedAcl(CannedAccessControlList.PublicRead);
			s3Client.putObject(putObjectRequest);

			// The returned key includes s3_key_prefix, which is why submitReport only needs to put
			// s3_url_prefix in front of it.
			return keyName;

		} catch(Exception e) {
			// Any failure here, whether bad settings, a network error or a rejected upload, ends
			// as a null return.
			e.printStackTrace();
		}

		return null;
	}

	public final void clearFields() {
		try {
			nameText.setText("");
			emailText.setText("");
			phoneText.setText("");
			questionText.setText("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call builds a new dialog and overwrites errorDialog. The button listener reads that
	 * field, so it dismisses the most recently shown dialog.
	 */
	public final void showErrorDialog(String title, String message, String button) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Not cancelable, so the dialog closes only through its button.
		builder.setCancelable(false);

		@LayoutRes int layoutResId = R.layout.dialog_error;
		View view = inflater.inflate(layoutResId, null);
		TextView titleView = (TextView)view.findViewById(R.id.title);
		TextView textView = (TextView)view.findViewById(R.id.text);
		Button actionButton = (Button)view.findViewById(R.id.button);

		titleView.setText(title);
		textView.setText(message);
		actionButton.setText(button);
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				errorDialog.dismiss();
			}
		});

		builder.setView(view);
		errorDialog = builder.create();
		errorDialog.show();

		int dialogWidth;
		if(RMApplication.isTablet) {
			dialogWidth = getResources().getDimensionPixelSize(R.dimen.tablet_dialog_width);
		} else {
			DisplayMetrics displayMetrics = DeviceTools.getDeviceMetrics(getActivity().getApplicationContext());
			// Phones use 87% of the screen width, truncated. For example, 1080 px gives 939.6,
			// which becomes 939.
			dialogWidth = (int)((double)displayMetrics.widthPixels*0.87);
		}
		// Only the width is changed; the height is carried over from the window's current
		// attributes.
		int dialogHeight = errorDialog.getWindow().getAttributes().height;
		errorDialog.getWindow().setLayout(dialogWidth, dialogHeight);

		if(RMApplication.isTablet) {
			WindowManager.LayoutParams attributes = errorDialog.getWindow().getAttributes();
			// Moves the dialog right by half of tablet_tab_text_image_width. For example, 200 px
			// shifts it by 100 px.
			attributes.x += getResources().getDimensionPixelSize(R.dimen.tablet_tab_text_image_width)/2;
			errorDialog.getWindow().setAttributes(attributes);
		}
	}
}
