/*
 * Backs a spinner that lets the user tick several detection types. The constructor reorders the
 * supplied list in place into sorted enabled types, a separator entry, then sorted disabled types,
 * and builds a parallel selected array with defaults chosen by category. Dropdown rows show a
 * checkbox per type, with disabled types not toggleable, and the separator as a thin line. Ticking
 * a box updates selected, refreshes the adapter and reports the position and type to the
 * SelectionListener. The closed view shows the names of all ticked enabled types, read through
 * getSelectedItems.
 */
package app.image;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.km.cutpaste.util.R;

import sorting.ListSorter;
import segmentation.DetectionType;
import segmentation.SegmentationHelper;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectAdapter extends ArrayAdapter<DetectionType> {

    /**
     * The same list object is given to the superclass, so reordering it changes both the adapter's
     * contents and the caller's list.
     */
    private List<DetectionType> items;
    private int layoutResId;
    private LayoutInflater inflater;
    private SelectionListener listener;

    /**
     * One flag per entry of the reordered list, separator included, so indexes match adapter
     * positions.
     */
    private boolean[] selected;

    public interface SelectionListener {
        /**
         * Receives the adapter position and the type string of the item that changed.
         */
        void onItemChecked(int position, String string);
    }

    public MultiSelectAdapter(Context context, int resource, ArrayList<DetectionType> items, SelectionListener selectionListener) {
        super(context, resource, 0, items);

        inflater = LayoutInflater.from(context);
        layoutResId = resource;
        this.items = items;

        List<DetectionType> eTypes = new ArrayList<>();
        List<DetectionType> dTypes = new ArrayList<>();

        for (DetectionType item : this.items) {
            if (item.isEnabled()) {
                eTypes.add(item);
            } else {
                dTypes.add(item);
            }
        }

        eTypes = ListSorter.sort(eTypes);
        dTypes = ListSorter.sort(dTypes);

        // Rebuilt in place rather than replaced, so the adapter keeps working on this same list.
        this.items.clear();
        this.items.addAll(eTypes);
        // Separator between enabled and disabled items
        DetectionType s = new DetectionType(null, 0, false);
        // buildDropDownView draws any item reporting isAvailable() as a separator line.
        s.setAvailable(true);
        this.items.add(s);
        this.items.addAll(dTypes);

        selected = new boolean[this.items.size()];
        for (int i = 0; i < this.items.size(); i++) {
            selected[i] = false;
        }

        // Default selection scans in list order, and each flag marks a group already selected. A
        // group is preselected only if no higher group (person/animals, vehicles, furniture,
        // plant, bottle/tv) appeared earlier in the list. For example, [car, dog] selects both,
        // while [dog, car] selects only dog.
        boolean animal = false;
        boolean person = false;
        boolean vehicle = false;
        boolean furniture = false;
        boolean plant = false;
        boolean screen = false;
        for (int i = 0; i < this.items.size(); i++) {
            String itemName = this.items.get(i).getType();
            if(this.items.get(i).isEnabled()) {
                if (itemName.equals("person") || itemName.equals("bird") ||
                        itemName.equals("cat") || itemName.equals("cow") || itemName.equals("dog") ||
                        itemName.equals("horse") || itemName.equals("sheep")) {
                    selected[i] = true;
                    animal = true;
                    person = true;
                } else if (itemName.equals("aeroplane") || itemName.equals("bicycle") ||
                        itemName.equals("bus") || itemName.equals("car") || itemName.equals("motorbike") ||
                        itemName.equals("train") || itemName.equals("boat")) {
                    if (!animal && !person) {
                        selected[i] = true;
                        vehicle = true;
                    }
                } else if (itemName.equals("chair") || itemName.equals("diningtable") ||
                        itemName.equals("sofa")) {
                    if (!animal && !person && !vehicle) {
                        selected[i] = true;
                        furniture = true;
                    }
                } else if (itemName.equals("pottedplant")) {
                    if (!animal && !person && !vehicle && !furniture) {
                        selected[i] = true;
                        plant = true;
                    }
                } else if (itemName.equals("bottle") || itemName.equals("tv")) {
                    if (!animal && !person && !vehicle && !furniture && !plant) {
                        selected[i] = true;
                        screen = true;
                    }
                } else if (itemName.equals("background")) {
                    // Background is preselected only when nothing else was and it is the only
                    // enabled type.
                    if (!animal && !person && !vehicle && !furniture && !plant && !screen
                            && eTypes.size() == 1) {
                        selected[i] = true;
                    }
                }
            }
        }

        // Callbacks come only from checkbox changes, which need views built after construction.
        listener = selectionListener;
    }

    // This ViewGroup-View will be shown when the dropdown menu will be opened.
    private View buildDropDownView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, and a new row is inflated on every call.
        View view;
        if (items.get(position).isAvailable()) {
            view = inflater.inflate(R.layout.horizontal_separator, parent, false);
            view.setMinimumHeight(1);
            view.setBackgroundColor(ContextCompat
                    .getColor(view.getContext(), R.color.LightGrey));
        } else {
            view = inflater.inflate(layoutResId, parent, false);

            CheckBox checkBox = view.findViewById(R.id.ctv_name);
            checkBox.setText(WordCapitalizer.capitalizeWords(SegmentationHelper.displayNameOf(items.get(position).getType())));
            checkBox.setTextColor(ContextCompat.getColorStateList(view.getContext(),
                    R.color.dropdown_colorstatelist));
            // On Android 6.0 (API 23) and later the compound drawable is tinted; on earlier
            // versions the button is tinted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkBox.setCompoundDrawableTintList(ContextCompat.getColorStateList(view.getContext(),
                        R.color.dropdown_colorstatelist));
            } else {
                checkBox.setButtonTintList(ContextCompat.getColorStateList(view.getContext(),
                        R.color.dropdown_colorstatelist));
            }

            if (items.get(position).isEnabled()) {
                // The checked state is set before the listener is attached, so restoring it on a
                // fresh view does not report a change.
                if (selected[position]) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // The flag is updated before the listener is called, so getSelectedItems
                        // already reflects the change.
                        setItemChecked(position, isChecked);
                        listener.onItemChecked(position, items.get(position).getType());
                    }
                });
                checkBox.setEnabled(true);
            } else {
                checkBox.setEnabled(false);
            }
        }
        return view;
    }

    private void setItemChecked(int position, boolean isChecked) {
        // Same effect as setting selected[position]; a position out of range changes nothing.
        // notifyDataSetChanged then rebuilds the closed view's summary.
        for (int i = 0; i < items.size(); i++) {
            if (i == position) {
                selected[i] = isChecked;
            }
        }
        notifyDataSetChanged(); // use notifyDataSetChanged to refresh the view
    }

    /**
     * Collects all the selected items and returns them
     * @return List of selected items
     */
    public List<String> getSelectedItems() {

        List<String> sItems = new ArrayList<>();

        for (int i = 0; i < selected.length; i++) {
            // Returns type names in list order, counting only entries that are both ticked and
            // enabled.
            if (selected[i] && items.get(i).isEnabled()) {
                sItems.add(items.get(i).getType());
            }
        }
        return sItems;
    }

    // This ViewGroup-View will be shown when the dropdown menu will be closed.
    private View buildClosedView(final int position, View convertView, ViewGroup parent) {

        // position is ignored: every closed row shows the same summary, and the text is empty when
        // nothing is ticked.
        View view = inflater.inflate(R.layout.spinner_item_closed, parent, false);

        TextView textView = view.findViewById(R.id.tv_items);

        StringBuffer sBuffer = new StringBuffer();
        List<String> sList = getSelectedItems();
        for (int i = 0; i < sList.size(); i++) {
            // A comma and a space separate names, with none after the last one.
            if (i < sList.size() - 1) {
                sBuffer.append(WordCapitalizer.capitalizeWords(SegmentationHelper.displayNameOf(sList.get(i))) + ", ");
            } else {
                sBuffer.append(WordCapitalizer.capitalizeWords(SegmentationHelper.displayNameOf(sList.get(i))));
            }
        }
        textView.setText(sBuffer.toString());

        return view;
    }

    // You can override getDropDownView to modify the dropdown menus view of the spinner
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return buildDropDownView(position, convertView, parent);
    }

    // You can override getView which describes the closed state of the spinner
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildClosedView(position, convertView, parent);
    }
}
