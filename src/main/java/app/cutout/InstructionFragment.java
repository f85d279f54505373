/*
 * Shows a hint text that starts as the default cut message and can be replaced by fragment
 * arguments or, later, by a cut mode. A second message, when supplied, turns on an extra
 * instruction section.
 */
package app.cutout;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.km.cutpaste.util.R;

public class InstructionFragment extends Fragment{

    private View rootView;

    private TextView hintText;

    public static InstructionFragment newInstance(){
        return new InstructionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fragment_instruction, container, false);
        hintText = (TextView)rootView.findViewById(R.id.textViewActivityStickerInfoSticker);
        // Used only when there are no arguments. With any arguments bundle, msgForInstruction is
        // used instead, even when that key is absent.
        String msg = getString(R.string.label_screen_1_cut_message);
        if(getArguments()!=null) {
            msg = getArguments().getString("msgForInstruction");
            // The second section keeps whatever visibility the layout gives it unless
            // msgForInstruction2 is non-empty.
            if(!TextUtils.isEmpty(getArguments().getString("msgForInstruction2"))){
                View ll=rootView.findViewById(R.id.ll_instructions2);
                ll.setVisibility(View.VISIBLE);
                String msg2 = getArguments().getString("msgForInstruction2");
                TextView nextSingleTap= rootView.findViewById(R.id.textView_instruction2);
                nextSingleTap.setText(msg2);
            }
        }
        hintText.setText(msg);
        return rootView;
    }

    /**
     * Shows the hint for the given cut mode
     * @param imageOption The cut mode: 0 smart, 1 straight, 2 circle, 3 rectangle
     */
    public void setHintForMode(int imageOption) {
        // Values other than 0 to 3 leave the current text unchanged. This must run after
        // onCreateView, since hintText is bound there.
        switch (imageOption)
        {
            case 0:
                hintText.setText(getString(R.string.hint_text_smart_cut));
                break;
            case 1:
                hintText.setText(getString(R.string.hint_text_straight_cut));
                break;
            case 2:
                hintText.setText(getString(R.string.hint_text_circle_cut));
                break;
            case 3:
                hintText.setText(getString(R.string.hint_text_rectangle_cut));
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
