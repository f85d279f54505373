/*
 * Brush toolbar fragment that turns taps on the brush, color, undo and redo icons and drags on a
 * size seek bar into calls on the host activity, which must implement BrushToolListener. The brush
 * icon toggles the size bar; the other three icons hide it and then forward their action. Brush
 * size is kept at 10 or more while dragging and is reported only when a drag ends, plus once when
 * the views are bound. onAttach must find the listener before onCreateView, because binding
 * reports the starting size through it.
 */
package app.cutout;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.km.cutpaste.util.R;

public class BrushToolFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private Context appContext;
    private View rootView;
    private ImageView brushButton, colorButton, undoButton, redoButton;
    private SeekBar sizeSeekBar;
    private LinearLayout sizeLayout;
    /**
     * Current brush size, never below 10. It starts at 10 and also sets the bar's first position.
     */
    private int brushSize = 10;

    private BrushToolListener listener;

    /**
     * Binds all the required views to the java code and
     * sets onclick listeners to them all
     */
    private void bindViews() {
        brushButton = (ImageView)rootView.findViewById(R.id.imageViewBrush);
        colorButton = (ImageView)rootView.findViewById(R.id.imageViewColor);
        undoButton = (ImageView)rootView.findViewById(R.id.imageViewUndo);
        redoButton = (ImageView)rootView.findViewById(R.id.imageViewRedo);
        sizeSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_brushsize);
        // Set before the change listener is attached, so this setProgress does not pass through
        // onProgressChanged.
        sizeSeekBar.setProgress(brushSize);
        sizeLayout = (LinearLayout)rootView.findViewById(R.id.seekbar_layout);

        brushButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        sizeSeekBar.setOnSeekBarChangeListener(this);
        // Reports the starting size, or the last size if the view is recreated in the same
        // fragment, so the host matches the bar.
        listener.onBrushSizeChanged(brushSize);
    }

    /**
     * Shows/hides the seek bar for brush size based on its current visibility
     */
    private void toggleSizeLayout() {
        if(sizeLayout.getVisibility() == View.VISIBLE) {
            // INVISIBLE keeps the bar's space, so toggling it does not shift the surrounding
            // layout.
            sizeLayout.setVisibility(View.INVISIBLE);
        } else {
            sizeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a host that implements the listener is stored; otherwise listener and appContext
        // stay null.
        if (activity instanceof BrushToolFragment.BrushToolListener) {
            listener = (BrushToolFragment.BrushToolListener) activity;
            appContext = activity.getBaseContext();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_draw, container, false);
        bindViews();
        return rootView;
    }

    /**
     * Handle clicks on different action items
     * @param v Clicked view
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.imageViewBrush:
                toggleSizeLayout();
                break;
            case R.id.imageViewColor:
                // The color, undo and redo actions each close the size bar first, so it does not
                // stay open after another action.
                sizeLayout.setVisibility(View.INVISIBLE);
                listener.onColorPick();
                break;
            case R.id.imageViewUndo:
                sizeLayout.setVisibility(View.INVISIBLE);
                listener.onUndo();
                break;
            case R.id.imageViewRedo:
                sizeLayout.setVisibility(View.INVISIBLE);
                listener.onRedo();
                break;
        }
    }

    public interface BrushToolListener {
        void onUndo();

        void onRedo();

        void onColorPick();

        void onBrushSizeChanged(int brushSize);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Keeps the brush size at 10 or more
     * @param seekBar Seek bar
     * @param progress Progress unit
     * @param fromUser User drag
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Values below 10 count as 10. For example, progress 4 gives size 10 and progress 25 gives
        // 25, while the bar itself still shows the raw progress.
        brushSize = progress < 10 ? 10 : progress;
    }

    /**
     * @param seekBar Seekbar object
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Callback for seekbar when touch stopped
     * @param seekbar Seekbar object
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
        // The size reaches the host only here, once per drag, not on every progress step.
        listener.onBrushSizeChanged(brushSize);
    }
}
