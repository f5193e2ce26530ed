/*
 * Builds a filter panel of contestant avatars in rows of four, from the AppSetup contestants
 * flagged for the filter plus one leading default entry. Each cell shows a circular image and a
 * name. Cells for contestants marked "out" get a black-and-white treatment, and tapping a cell
 * passes the contestant's tag to HomeActivity. On tablets the panel takes its width from
 * GlobalHelper's left-panel width.
 */
package co.evrato.fancompanion.ui.views;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.lvis.AppSetup.Contestant;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.util.GlobalHelper;
import co.evrato.mercury.tools.BitmapTools;
import co.evrato.mercury.tools.DeviceTools;
import co.evrato.mercury.tools.UrlTools;
import co.evrato.mercury.transforms.CircleTransform;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FilterFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate( R.layout.fragment_islanders, container, false);

        if (RMApplication.isTablet) {
            view.setLayoutParams(new FrameLayout.LayoutParams(GlobalHelper.getTabletLeftPanelWidth(getActivity()), FrameLayout.LayoutParams.MATCH_PARENT));
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout container = (LinearLayout) view.findViewById(R.id.islanders_container);

        List<Contestant> contestants = new ArrayList<>();
        for (Contestant c : AppSetup.getContestants()) {
            if (c.show_in_filter) {
                contestants.add(c);
            }
        }

        // The extra entry carries only a label taken from AppSetup strings and is placed first in
        // the grid.
        Contestant contestant = new Contestant();

        contestant.name = AppSetup.getString("default_contestant_filter_label");

        contestants.add(0, contestant);

        int columns = 4;

        int membersCount = contestants.size();
        // The row count rounds up: 9 entries in columns of 4 give ceil(2.25) = 3 rows.
        int linesCount = (int) Math.ceil(contestants.size() / (float) columns);

        int padding = (int) DeviceTools.dpToPx(9);
        for (int lineIndex = 0; lineIndex < linesCount; lineIndex++) {

            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout lineLayout = new LinearLayout(getContext());
            lineLayout.setLayoutParams(lineParams);
            lineLayout.setOrientation(LinearLayout.HORIZONTAL);
            lineLayout.setPadding(padding, padding, padding, padding);

            int columnsCount;
            // These are the visible cells per row. A single row holds all entries, the last row
            // holds the remainder, and the others are full; with 9 entries the rows hold 4, 4 and
            // 9 - 2*4 = 1.
            if (linesCount == 1) {
                columnsCount = membersCount;
            } else if (lineIndex == linesCount - 1) {
                columnsCount = membersCount - (lineIndex * columns);
            } else {
                columnsCount = columns;
            }

            // Every row still gets four equally weighted cells. Cells past columnsCount stay
            // INVISIBLE rather than GONE, so they keep their width and a short last row lines up
            // with the rows above.
            for (int columnIndex = 0; columnIndex < columns; columnIndex++) {
                LinearLayout islanderView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_islander, null);
                LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

                if (columnIndex >= columnsCount) {
                    islanderView.setVisibility(View.INVISIBLE);
                } else {
                    // The index is row-major: row 1, column 2 reads entry 1*4 + 2 = 6.
                    final Contestant islander = contestants.get(lineIndex * columns + columnIndex);

                    ImageView image = (ImageView) islanderView.findViewById(R.id.image);
                    TextView name = (TextView) islanderView.findViewById(R.id.name);

                    name.setText(islander.name);
                    // Contestants without an image URL fall back to the configured default icon,
                    // passed through UrlTools.fixUrl.
                    if (!TextUtils.isEmpty(islander.image)) {
                        Picasso.with(getContext()).load(islander.image).transform(new CircleTransform()).into(image);
                    } else{
                        Picasso.with(getContext()).load(UrlTools.fixUrl(AppSetup.getString("default_contestant_icon"))).transform(new CircleTransform()).into(image);
                    }

                    if ("out".equals(islander.state)) {
                        // Contestants whose state is exactly "out" have their avatar passed to
                        // BitmapTools.makeImageBlackWhite.
                        BitmapTools.makeImageBlackWhite(image);
                    }

                    // Tapping a cell hands its tag to the hosting activity; the cast assumes that
                    // activity is a HomeActivity.
                    islanderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((HomeActivity)getActivity()).setTag(islander.tag);
                        }
                    });

                }

                lineLayout.addView(islanderView, columnParams);
            }

            container.addView(lineLayout);
        }
    }
}
