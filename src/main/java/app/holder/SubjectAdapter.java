/*
 * Shows detected subject types as a checkbox list and tracks which are checked. The constructor
 * removes disabled entries from the caller's list in place, sorts the rest with ListSorter and
 * pre-checks a default set by category priority. The selected array, indexed by list position,
 * then records checkbox changes wired up in bindItem. getSelectedLabels and joinSelectedLabels
 * read that array back as raw type names or as one comma-separated display string.
 */
package app.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.util.R;

import app.image.WordCapitalizer;

import segmentation.DetectionType;
import segmentation.SegmentationHelper;

import sorting.ListSorter;

import java.util.ArrayList;
import java.util.List;

public class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.SubjectViewHolder> {
    /**
     * This is the same list object the caller passed in, and the constructor clears and refills
     * it, so the caller sees the filtered, sorted list too.
     */
    private List<DetectionType> subjects;

    private final LayoutInflater inflater;
    /**
     * Holds one flag per position in subjects and is sized once in the constructor; subjects must
     * keep that size for the indices to match.
     */
    private boolean[] selected;

    public SubjectAdapter(Context context, ArrayList<DetectionType> subjects) {
        inflater = LayoutInflater.from(context);
        this.subjects = subjects;

        List<DetectionType> enabledSubjects = new ArrayList<>();
        for(final DetectionType subject : this.subjects) {
            if(subject.isEnabled())
                enabledSubjects.add(subject);
        }

        ListSorter.sort(enabledSubjects);
        // Clearing and refilling keeps the caller's list instance but replaces its contents with
        // the enabled entries in sorted order.
        this.subjects.clear();
        this.subjects.addAll(enabledSubjects);
        this.selected = new boolean[this.subjects.size()];

        for (int i = 0; i < this.subjects.size(); i++) {
            selected[i] = false;
        }

        // These flags record which categories were already pre-checked earlier in the sorted list.
        // Each case tests only flags set before it, so the result depends on the order ListSorter
        // gives.
        boolean containsAnimal = false,
                containsPlant = false,
                containsVehicle = false,
                containsFurniture = false,
                containsScreen = false,
                containsLiving = false;

        for (int i = 0; i < this.subjects.size(); i++) {
            String type = this.subjects.get(i).getType();
            if(!this.subjects.get(i).isEnabled())
                continue;

            // A type with no case here is never pre-checked.
            switch (type) {
                case "bird":
                case "dog":
                case "cat":
                case "sheep":
                case "horse":
                case "cow":
                case "person":
                    containsLiving = containsAnimal = true;
                    selected[i] = true;
                    break;
                case "bicycle":
                case "car":
                case "motorbike":
                case "aeroplane":
                case "bus":
                case "train":
                case "boat":
                    // For [dog, car] the dog is checked and sets containsAnimal, so the car is
                    // skipped; for [car, dog] both are checked, because the car comes before any
                    // living subject.
                    if (!containsLiving && !containsAnimal) {
                        containsVehicle = true;
                        selected[i] = true;
                    }
                    break;
                case "chair":
                case "diningtable":
                case "sofa":
                    if (!containsLiving && !containsAnimal && !containsVehicle) {
                        containsFurniture = true;
                        selected[i] = true;
                    }
                    break;
                case "tv":
                case "bottle":
                    // tv and bottle give way to an earlier potted plant, but a potted plant does
                    // not test containsScreen, so a tv before a plant leaves both checked.
                    if (!containsLiving && !containsAnimal && !containsVehicle && !containsFurniture && !containsPlant) {
                        containsScreen = true;
                        selected[i] = true;
                    }
                    break;
                case "pottedplant":
                    if (!containsLiving && !containsAnimal && !containsVehicle && !containsFurniture) {
                        containsPlant = true;
                        selected[i] = true;
                    }
                    break;
                case "background":
                    if (!containsLiving && !containsAnimal && !containsVehicle && !containsFurniture && !containsPlant && !containsScreen) {
                        // Background is pre-checked only when it is the sole enabled subject;
                        // enabledSubjects still holds the filtered list, so its size equals the
                        // list size.
                        if (enabledSubjects.size() == 1)
                            selected[i] = true;
                    }
                    break;
            }
        }
    }

    private void bindItem(final SubjectViewHolder itemHolder, final int position) {
        itemHolder.label.setText(WordCapitalizer.capitalizeWords(SegmentationHelper.displayNameOf(subjects.get(position).getType())));

        // A recycled holder still carries the previous row's listener. Clearing it before
        // setChecked stops that call from writing this row's state into another row's flag.
        itemHolder.checkBox.setOnCheckedChangeListener(null);
        if (subjects.get(position).isEnabled()) {
            itemHolder.checkBox.setChecked(selected[position]);

            final SubjectAdapter adapter = this;
            // The listener captures position at bind time and only updates selected; it does not
            // notify the adapter, since the checkbox already shows the new state.
            itemHolder.checkBox.setOnCheckedChangeListener((checkBox, isChecked) -> {
                adapter.onItemCheckChanged(position, checkBox, isChecked);
            });
            itemHolder.checkBox.setEnabled(true);
            itemHolder.label.setEnabled(true);
        } else {
            // Disabled subjects are shown greyed out with no listener, so their flag cannot change
            // from the list.
            itemHolder.checkBox.setEnabled(false);
            itemHolder.label.setEnabled(false);
        }
    }

    /**
     * Sets only the flag at position; a position outside 0 to size minus 1 matches no index and is
     * ignored instead of throwing.
     */
    private void updateSelection(int position, boolean checked) {
        for (int i = 0; i < subjects.size(); i++) {
            if (i == position) {
                selected[i] = checked;
            }
        }
    }

    static class SubjectViewHolder extends RecyclerView.ViewHolder {
        private final CheckBox checkBox;
        private final TextView label;

        public SubjectViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_subject);
            label = itemView.findViewById(R.id.tv_subject);
        }
    }

    /**
     * Returns raw type strings, not display names, in list order, counting only enabled subjects;
     * it returns an empty list when nothing is checked.
     */
    public List<String> getSelectedLabels() {
        List<String> selectedLabels = new ArrayList<>();

        for (int i = 0; i < selected.length; i++) {
            if (selected[i] && subjects.get(i).isEnabled())
                selectedLabels.add(subjects.get(i).getType());
        }
        return selectedLabels;
    }

    public String joinSelectedLabels() {
        StringBuilder builder = new StringBuilder();
        List<String> selectedLabels = getSelectedLabels();

        // Two selections give "A, B": the separator goes after every label but the last, and no
        // selection returns an empty string.
        for (int i = 0; i < selectedLabels.size(); i ++) {
            if (i < selectedLabels.size() - 1) {
                builder.append(WordCapitalizer.capitalizeWords(SegmentationHelper.displayNameOf(selectedLabels.get(i))));
                builder.append(", ");
            } else {
                builder.append(WordCapitalizer.capitalizeWords(SegmentationHelper.displayNameOf(selectedLabels.get(i))));
             }
        }
        return builder.toString();
    }

    @Override
    public SubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_subject, parent, false);
        return new SubjectViewHolder(view);
    }

    private void onItemCheckChanged(int position, CompoundButton checkBox, boolean isChecked) {
        updateSelection(position, isChecked);
    }

    @Override
    public void onBindViewHolder(SubjectViewHolder itemHolder, int position) {
        bindItem(itemHolder, position);
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list.
        return subjects != null ? subjects.size() : 0;
    }
}
