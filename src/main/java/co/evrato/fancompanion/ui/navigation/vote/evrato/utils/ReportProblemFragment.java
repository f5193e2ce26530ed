/*
 * Shows the stored vote log lines newest-first in a list and lets the user report a problem. A
 * background thread uploads VoteLogger's current logs to S3 as a JSON object. It builds a link
 * from a configured prefix plus the object key and opens a share intent carrying that link. The
 * list shows a snapshot taken when the view is created, while the upload reads VoteLogger's logs
 * at the moment of the click, so the two can differ. Any exception along the upload path becomes a
 * toast on the UI thread, but only while the fragment is still attached to an activity.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.mercury.tools.PopupTools;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;

import uk.co.evrato.enmasse.core.Enmasse;

public class ReportProblemFragment extends Fragment {

    //~ Instance fields ============================================================================

    public JSONArray logs;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment machinery.
        return inflater.inflate(R.layout.evrato_vote_report_problem, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((Button)view.findViewById(R.id.button_report)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startUpload();
            }
        });

        ListView historyList = (ListView)view.findViewById(R.id.history_list);

        try {
            // Reparsing the JSON text gives this list its own array, so later appends do not
            // change it. If VoteLogger has not loaded yet (null) or the text fails to parse, the
            // list starts empty.
            logs = new JSONArray(VoteLogger.getLogs().toString());
        } catch (Exception e) {
            logs = new JSONArray();
        }

        //Setup history list
        historyList.setAdapter(logAdapter);
    }

    //~ Methods ====================================================================================

    /**
     * Calls the S3 upload and sends the resulting file link by email
     */
    public final void startUpload() {
        // The S3 upload is a blocking network call, which Android does not allow on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String s3Key = uploadLogsToS3();
                    final String linkPrefix = AppSetup.getString("text_vote_error_reports_s3_url_prefix");
                    // The link is the configured URL prefix followed by the full S3 key, which
                    // already includes the key prefix and the file name.
                    final String link = linkPrefix + s3Key;
                    sendEmail(link);

                } catch (final Exception e) {
                    e.printStackTrace();
                    // The activity can be gone by the time the upload fails. In that case the
                    // error is only printed.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PopupTools.showToast(getContext(), e.getMessage());
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Upload the log file to S3, return the key.
     */
    public final String uploadLogsToS3() {
        String awsAccessKey = AppSetup.getString("aws_access_key_id");
        String awsSecret = AppSetup.getString("aws_secret_access_key");
        String awsRegionPrefix = AppSetup.getString("aws_region");
        // The timestamp is in seconds. With session id abc and time 1234, the file is
        // abc-1234.json, so two reports from one session within the same second share a key.
        long timestamp = System.currentTimeMillis() / 1000;
        String filename = Enmasse.getInstance().getSessionId() + "-" + String.valueOf(timestamp) + ".json";
        String S3Key = AppSetup.getString("text_vote_error_reports_s3_key_prefix") + filename;

        BasicAWSCredentials awsCredentials = new BasicAWSCredentials(awsAccessKey, awsSecret);
        AmazonS3 s3Client = new AmazonS3Client(awsCredentials);
        // An unknown region name makes Regions.fromName throw, which ends in the error toast.
        s3Client.setRegion(Region.getRegion(Regions.fromName(awsRegionPrefix)));

        String votesLogs = VoteLogger.getLogs().toString();

        // The content length must be the UTF-8 byte count, not the character count, because
        // non-ASCII log text takes more bytes than characters.
        byte[] bytes = votesLogs.getBytes(Charset.forName("UTF-8"));
        InputStream is = new ByteArrayInputStream(bytes);

        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentLength(bytes.length);
        metadata.setContentType("application/json");

        String s3Bucket = AppSetup.getString("text_vote_error_reports_s3_bucket");
        PutObjectRequest putObjectRequest = new PutObjectRequest(s3Bucket, S3Key, is, metadata);
        // The object is public-read so the shared link opens without credentials.
        putObjectRequest.setCannedAcl(CannedAccessControlList.PublicRead);
        s3Client.putObject(putObjectRequest);
        return S3Key;
    }

    /**
     * Get user to send link by email
     */
    public final void sendEmail(final String link) {
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The recipient list is empty, so the user chooses where the link goes.
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
        // The flag lets the share activity start as a new task.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(sendIntent);
    }

    /**
     * List adapter for logs
     */
    public BaseAdapter logAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // The count comes from the snapshot taken in onViewCreated, not from VoteLogger.
            return logs.length();
        }

        @Override
        public String getItem(int position) {
            try {
                // Positions are reversed so the newest entry is on top. With 3 logs, position 0
                // reads index 2 and position 2 reads index 0.
                return logs.getString((getCount() - 1) - position);
            } catch (JSONException e) {
                // A non-string entry yields null, which shows as an empty row.
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ViewHolder holder;
            // Recycled rows already carry their holder in the tag, so only new rows inflate and
            // look up the TextView.
            if (view == null) {
                view = View.inflate(getActivity(), R.layout.evrato_vote_history_list_item, null);
                holder = new ViewHolder();
                holder.text = (TextView)view.findViewById(R.id.log_row);
                view.setTag(holder);
            }

            String log = getItem(position);
            holder = (ViewHolder)view.getTag();
            holder.text.setText(log);

            return view;
        }
    };

    /**
     * View holder for log items
     */
    public static class ViewHolder {
        public TextView text;
    }
}
