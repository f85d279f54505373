/*
 * Shows a three-stage progress display inside a given container. The constructor inflates the
 * layout, replaces the container's contents and zeroes the bars. updateProgress drives one bar per
 * stage and formats a message with the stage number and 3, while hide only collapses the
 * container.
 */
package app.slideshow;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.km.cutpaste.util.R;

import java.util.ArrayList;

public class ProgressSteps {

    private Activity activity;
    private LinearLayout container;
    private ArrayList<ProgressBar> progressBars;
    private View view;

    public ProgressSteps(Activity activity, LinearLayout container) {
        this.activity = activity;
        this.container = container;
        setupViews();
    }


    private void setupViews() {
        view = activity.getLayoutInflater().inflate(R.layout.multi_step_layout, null);

        progressBars = new ArrayList<>();

        progressBars.add((ProgressBar) view.findViewById(R.id.iv_progress_1));
        progressBars.add((ProgressBar) view.findViewById(R.id.iv_progress_2));
        progressBars.add((ProgressBar) view.findViewById(R.id.iv_progress_3));


        container.removeAllViews();
        container.setVisibility(View.VISIBLE);
        container.addView(view);

        resetProgress();


    }

    public void resetProgress() {

        // Does nothing if the bar list is missing or empty.
        if (progressBars == null || progressBars.size() <= 0) {
        } else {
            for (ProgressBar pb : progressBars) {
                if (pb != null) {
                    pb.setProgress(0);
                }
            }
        }
    }

    public void showMessage(String message) {
        // The message view is looked up on each call and made visible on first use.
        TextView tvText = (TextView) view.findViewById(R.id.tv_process_msg);
        tvText.setVisibility(View.VISIBLE);
        tvText.setText(message);
    }


    /**
     * index is 1, 2 or 3, and any other value is ignored. Entering stage 2 or 3 fills the previous
     * bar to 100 before setting the current one, so index 3 with 40 leaves bar 2 at 100 and bar 3
     * at 40 without touching bar 1.
     */
    public void updateProgress(int progress, int index) {
        if (index == 1) {

            progressBars.get(index - 1).setProgress(progress);
            showMessage(String.format(activity.getString(R.string.lbl_analyzing_photo), 1, 3));


        } else if (index == 2) {
            progressBars.get(index - 2).setProgress(100);
            progressBars.get(index - 1).setProgress(progress);

            showMessage(String.format(activity.getString(R.string.lbl_analyzing_photo), 2, 3));

        }else if (index == 3) {
            progressBars.get(index - 2).setProgress(100);
            progressBars.get(index - 1).setProgress(progress);

            showMessage(String.format(activity.getString(R.string.lbl_analyzing_photo), 3, 3));

        }

    }

    public void hide() {
        container.setVisibility(View.GONE);
    }
}
