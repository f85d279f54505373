/*
 * Lists available fonts, previews each name in its own typeface, and passes the tapped font's
 * Typeface to the host through OnTypefaceSelectedListener. Font names and paths live in static
 * fields, so once loaded they are shared by later instances in the same process and the list fills
 * without reloading. When they are empty, an AsyncTask builds them off the main thread and calls
 * populateList again from onPostExecute. A per-row boolean array marks the single selected font,
 * and only that row shows its checkbox.
 */
package com.km.cutpaste.textart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.image.FontLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class FontFragment extends Fragment {
    /**
     * Sorted display names; only names with a non-empty path in fontPaths are included.
     */
    private static ArrayList<String> fontNames;
    /**
     * Display name to font path, shared by all instances.
     */
    private static HashMap<String, String> fontPaths;

    /**
     * Parallel to fontNames, and true only at the selected row.
     */
    private boolean[] fontSelected;
    private String[] fontLabels;
    private String[] fontFiles;

    private Activity hostActivity;

    private ListView fontList;
    private AsyncTask loadTask;
    private View rootView;
    private OnTypefaceSelectedListener listener;

    private static final String TAG = "FontFragment";

    private void populateList() {

        // Cached names skip loading. Each time the list is built, row 0 is marked as selected, so
        // a new view always starts with the first font checked.
        if (fontNames != null && fontNames.size() > 0) {
            fontSelected = new boolean[fontNames.size()];
            fontSelected[0] = true;
            FontAdapter fontAdapter = new FontAdapter(hostActivity, com.km.cutpaste.util.R.layout.spinner_row, fontNames, true, fontPaths);
            fontList.setAdapter(fontAdapter);
            fontList.setSelection(0);
        } else {
            loadFonts();
        }
    }

    private void loadFonts() {
        loadTask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                // Replaces the shared collections; the new HashMap is immediately swapped for the
                // map the loader returns.
                fontNames = new ArrayList<>();
                fontPaths = new HashMap<>();
                fontPaths = FontLoader.loadSystemFonts();

                String userLocale = java.util.Locale.getDefault().getLanguage();
                // Bundled fonts are added only when the device language is English. Their names
                // and asset paths come from two parallel resource arrays, so the arrays must share
                // order and the path array must be at least as long as the name array. A bundled
                // name equal to a system name overwrites its path.
                if (userLocale.equals("en")) {
                    fontLabels = FontFragment.this.getResources()
                            .getStringArray(com.km.cutpaste.util.R.array.font_names);
                    fontFiles = FontFragment.this.getResources().getStringArray(
                            com.km.cutpaste.util.R.array.font_path);

                    for (int i = 0; i < fontLabels.length; i++) {
                        final String entry = fontLabels[i];
                        fontPaths.put(entry, fontFiles[i]);
                    }
                }

                // Names whose path is null or empty are dropped, so every listed name has a usable
                // key in fontPaths.
                for (String entry : fontPaths.keySet()) {
                    if (!TextUtils.isEmpty(fontPaths.get(entry))) {
                        fontNames.add(entry);
                    }
                }

                java.util.Collections.sort(fontNames);
                fontSelected = new boolean[fontNames.size()];
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // Runs on the main thread, where the list adapter can be set.
                populateList();
                super.onPostExecute(o);
            }
        };
        loadTask.execute();
    }

    @Override
    public void onAttach(Activity activity) {
        if (activity != null) {
            this.hostActivity = activity;
        }
        listener = (OnTypefaceSelectedListener) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(com.km.cutpaste.util.R.layout.fragment_font, container, false);
        fontList = (ListView) rootView.findViewById(com.km.cutpaste.util.R.id.lstFonts);
        populateList();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancelling stops onPostExecute from running, so populateList is not called after the
        // fragment is destroyed.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }

    /**
     * Serves both list rows and dropdown rows through getRowView, which reads paths from the
     * shared fontPaths.
     */
    public class FontAdapter extends ArrayAdapter<String> {

        FontViewHolder holder;
        boolean showPreview;
        private Activity hostActivity;
        LayoutInflater inflater;
        private ArrayList<String> fonts;

        public FontAdapter(Context context, int resourceId,
                           ArrayList<String> fonts, boolean showPreview,
                           HashMap<String, String> statMap) {
            super(context, resourceId, fonts);
            hostActivity = (Activity) context;
            inflater = (LayoutInflater) hostActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.fonts = fonts;
            this.showPreview = showPreview;
        }

        public View getRowView(final int position, View convertView,
                               ViewGroup parent) {
            holder = new FontViewHolder();
            final String fontName = fonts.get(position);

            // A row is inflated only when no recycled view is offered; recycled rows carry their
            // holder in the view tag.
            if (convertView == null) {
                convertView = inflater.inflate(com.km.cutpaste.util.R.layout.spinner_row, null);
                holder.label = (TextView) convertView
                        .findViewById(com.km.cutpaste.util.R.id.textViewFont);
                holder.checkBox = (CheckBox) convertView
                        .findViewById(com.km.cutpaste.util.R.id.fontcheckbox);
                convertView.setTag(holder);
            } else {
                holder = (FontViewHolder) convertView.getTag();
            }

            holder.label.setTag(Integer.valueOf(position));
            holder.checkBox.setTag(Integer.valueOf(position));
            // The checkbox is visible and checked only on the selected row.
            if (fontSelected[position]) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            holder.checkBox.setChecked(fontSelected[position]);
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the label loads the font, falling back to the path stored under the
                    // key "2Dumb" when the name has none. A null Typeface from the loader is
                    // ignored, but the row still becomes the selected one.
                    String fontPath = fontPaths.get(fontName);
                    if (fontPath == null) {
                        fontPath = fontPaths.get("2Dumb");
                    }
                    Typeface typeface = FontLoader.loadTypeface(FontFragment.this.hostActivity,
                            fontPath);
                    if (typeface != null) {
                        listener.onTypefaceSelected(typeface);
                    }

                    // Clears every other flag so exactly one row is selected, then redraws the
                    // visible rows.
                    for (int i = 0; i < fontSelected.length; i++) {
                        if (i == position) {
                            fontSelected[i] = true;
                        } else {
                            fontSelected[i] = false;
                        }
                    }
                    notifyDataSetChanged();
                }
            });

            // Each label is drawn in its own font. A createFromAsset failure is reported to
            // Crashlytics, and the label falls back to the default typeface through
            // setTypeface(null).
            if (showPreview) {
                String fontPath = fontPaths.get(fontName);
                Typeface typeFace = null;
                try {
                    typeFace = Typeface.createFromAsset(FontFragment.this.hostActivity.getAssets(),
                            fontPath);
                } catch (RuntimeException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                holder.label.setTypeface(typeFace);
                holder.label.setText(fontName.trim());
            }

            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            return getRowView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getRowView(position, convertView, parent);
        }
    }

    /**
     * Holder for the list items.
     */
    static class FontViewHolder {
        TextView label;
        CheckBox checkBox;
    }

    /**
     * Implemented by the host activity, which is cast to this type in onAttach.
     */
    public interface OnTypefaceSelectedListener {
        void onTypefaceSelected(Typeface typeface);
    }
}
