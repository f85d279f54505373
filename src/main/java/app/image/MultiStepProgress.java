/*
 * Shows a three-bar step progress view inflated into a given container, and drives the bars and a
 * status text from callers' step updates. Construction clears the container, adds the inflated
 * view and zeroes the bars. Later update calls fill finished steps and set the current one, and
 * hide collapses the container.
 */
package app.image;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.km.cutpaste.util.R;
import com.km.inapppurchase.BillingHelper;

import common.ViewHelper;

import java.util.ArrayList;

public class MultiStepProgress {

  private View rootView;
  private Activity activity;
  private ArrayList<ProgressBar> stepBars;
  private LinearLayout container;

  public MultiStepProgress(Activity activity, LinearLayout container) {
    this.activity = activity;
    this.container = container;
    setup();
  }

  private void setup() {

    rootView = activity.getLayoutInflater().inflate(R.layout.multi_step_layout, null);

    stepBars = new ArrayList<>();
    ProgressBar step1 = (ProgressBar) rootView.findViewById(R.id.iv_progress_1);
    ProgressBar step2 = (ProgressBar) rootView.findViewById(R.id.iv_progress_2);
    ProgressBar step3 = (ProgressBar) rootView.findViewById(R.id.iv_progress_3);

    stepBars.add(step1);
    stepBars.add(step2);
    stepBars.add(step3);
    // Any earlier views in the container are removed before this view is added.
    container.removeAllViews();
    container.setVisibility(View.VISIBLE);

    BillingHelper.isProUser(activity);

    ViewHelper.initialize(activity);
    container.addView(rootView);
    reset();
  }

  public void reset() {
    if ((stepBars != null) && (stepBars.size() > 0)) {
      for (ProgressBar stepBar : stepBars) {
        if (stepBar != null) {
          stepBar.setProgress(0);
        }
      }
    }
  }

  public void showMessage(String message) {
    // The text view is looked up on each call and is made visible whenever a message is set.
    TextView textView = (TextView) rootView.findViewById(R.id.tv_process_msg);
    textView.setVisibility(View.VISIBLE);
    textView.setText(message);
  }

  /**
   * For step n, bar n-1 is set to 100 and bar n to progress, so (40, 2) fills the first bar, sets
   * the second to 40 and formats 2 and 3 into the analyzing text. Step 3 fills only the second
   * bar, so the first depends on an earlier step-2 call, and steps outside 1..3 change nothing.
   */
  public void updateAnalyzingProgress(int progress, int step) {

    switch (step) {
      case 1:
        stepBars.get(step - 1).setProgress(progress);
        showMessage(String.format(activity.getString(R.string.lbl_analyzing_photo), 1, 3));
        break;
      case 2:
        stepBars.get(step - 2).setProgress(100);
        stepBars.get(step - 1).setProgress(progress);
        showMessage(String.format(activity.getString(R.string.lbl_analyzing_photo), 2, 3));
        break;
      case 3:
        stepBars.get(step - 2).setProgress(100);
        stepBars.get(step - 1).setProgress(progress);
        showMessage(String.format(activity.getString(R.string.lbl_analyzing_photo), 3, 3));
        break;
    }

  }


  /**
   * Handles the bars the same way as updateAnalyzingProgress, but the message shows percent
   * followed by a literal "%" sign.
   */
  public void updatePercentProgress(int progress, int step, int percent) {

    switch (step) {
      case 1:
        stepBars.get(step - 1).setProgress(progress);
        showMessage(String.format(activity.getString(R.string.processing_percentage), percent) + "%");
        break;
      case 2:
        stepBars.get(step - 2).setProgress(100);
        stepBars.get(step - 1).setProgress(progress);
        showMessage(String.format(activity.getString(R.string.processing_percentage), percent) + "%");
        break;
      case 3:
        stepBars.get(step - 2).setProgress(100);
        stepBars.get(step - 1).setProgress(progress);
        showMessage(String.format(activity.getString(R.string.processing_percentage), percent) + "%");
        break;
    }

  }

  public void hide() {
    container.setVisibility(View.GONE);
  }
}
