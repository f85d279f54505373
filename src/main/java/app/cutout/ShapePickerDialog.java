/*
 * Borderless dialog fragment whose layout holds eight shape rows and a close icon, all sharing one
 * click handler. onCreateView inflates shape_dialog, and onViewCreated then finds each view and
 * attaches the handler. Each row maps to a CutPhotoFragment.CutShapeType value, which is sent to
 * the listener given through setListener. That listener must be set before the dialog is shown.
 */
package app.cutout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;

import com.km.cutpaste.util.R;

/**
 * Dialog offering eight cut shapes and a close button. Each tap reports at most one shape and then
 * calls dismiss().
 */
public class ShapePickerDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Set only through setListener; each shape tap calls it without a null check.
     */
    private ShapePickerDialog.ShapeSelectListener listener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Kept as locals, since the views are needed only to attach this click handler.
        LinearLayout circleCut, triangleCut, squareCut, heartCut, roundRectCut, polygonCut, starCut, moonCut;
        AppCompatImageView closeButton;
        circleCut = (LinearLayout)view.findViewById(R.id.ll_circle_cut);
        triangleCut = (LinearLayout)view.findViewById(R.id.ll_triangle_cut);
        squareCut = (LinearLayout)view.findViewById(R.id.ll_rectangle_cut);
        roundRectCut = (LinearLayout)view.findViewById(R.id.ll_round_rect);
        polygonCut = (LinearLayout)view.findViewById(R.id.ll_polygon_cut);
        heartCut = (LinearLayout)view.findViewById(R.id.ll_heart_cut);
        starCut = (LinearLayout)view.findViewById(R.id.ll_star_cut);
        moonCut = (LinearLayout)view.findViewById(R.id.ll_moon_cut);

        closeButton = (AppCompatImageView)view.findViewById(R.id.iv_close_shape_dialog);

        circleCut.setOnClickListener(this);
        triangleCut.setOnClickListener(this);
        squareCut.setOnClickListener(this);
        roundRectCut.setOnClickListener(this);
        polygonCut.setOnClickListener(this);
        heartCut.setOnClickListener(this);
        starCut.setOnClickListener(this);
        moonCut.setOnClickListener(this);

        closeButton.setOnClickListener(this);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because the style must be in place before the dialog itself is created.
        setStyle(DialogFragment.STYLE_NO_TITLE,R.style.BorderlessDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; DialogFragment attaches the view itself.
        return inflater.inflate(R.layout.shape_dialog, container, false);
    }

    @Override
    public void onClick(View v) {
        // The close button matches no case, so it skips the listener and only reaches dismiss(). Any
        // other unmatched id behaves the same.
        switch(v.getId()){
            case R.id.ll_circle_cut:
                listener.onShapeSelected(CutPhotoFragment.CutShapeType.CIRCLE);
                break;
            case R.id.ll_heart_cut:
                listener.onShapeSelected(CutPhotoFragment.CutShapeType.HEART);
                break;
            case R.id.ll_moon_cut:
                listener.onShapeSelected(CutPhotoFragment.CutShapeType.MOON);
                break;
            case R.id.ll_polygon_cut:
                listener.onShapeSelected(CutPhotoFragment.CutShapeType.POLYGON);
                break;
            case R.id.ll_rectangle_cut:
                // The rectangle row's id sends SQUARE.
                listener.onShapeSelected(CutPhotoFragment.CutShapeType.SQUARE);
                break;
            case R.id.ll_round_rect:
                listener.onShapeSelected(CutPhotoFragment.CutShapeType.ROUND_RECT);
                break;
            case R.id.ll_star_cut:
                listener.onShapeSelected(CutPhotoFragment.CutShapeType.STAR);
                break;
            case R.id.ll_triangle_cut:
                listener.onShapeSelected(CutPhotoFragment.CutShapeType.TRIANGLE);
                break;
        }
        // Runs after the listener call returns, so the listener still sees the dialog showing.
        dismiss();
    }

    public interface ShapeSelectListener{
        void onShapeSelected(CutPhotoFragment.CutShapeType shapeType);
    }

    public void setListener(ShapePickerDialog.ShapeSelectListener listener){
        this.listener = listener;
    }
}
