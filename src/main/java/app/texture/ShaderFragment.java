/*
 * Shows a tabbed grid of texture thumbnails and turns a tapped texture into a mirrored
 * BitmapShader, sent to the hosting activity through ShaderListener. onCreateView inflates the
 * layout and calls setupTabs, which adds the three tabs and then calls setupGrid. setupGrid loads
 * the three texture arrays and fills the grid with the first one. Selecting a tab rebuilds
 * resourceIds from the array at the same index and hands the new list to the TextureAdapter.
 * onDestroyView recycles the typed arrays, and the next onCreateView obtains them again.
 */
package app.texture;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.km.cutpaste.util.R;

import gesture.ShaderListener;

import java.util.ArrayList;

public class ShaderFragment extends Fragment {

    private View rootView;
    private GridView gridView;
    private TextureAdapter textureAdapter;
    private ArrayList<Integer> resourceIds;
    private ShaderListener shaderListener;
    /**
     * Index order matches tab order, so entry 0 backs tab 0 and so on, because setupGrid adds the
     * arrays in the same order setupTabs adds the tabs.
     */
    private ArrayList<TypedArray> typedArrays = new ArrayList<>();
    /**
     * Set in onAttach and used to decode the tapped texture.
     */
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_shader, container, false);
        setupTabs();
        return rootView;
    }

    private void setupGrid() {
        gridView = (GridView) rootView
                .findViewById(R.id.gridview_color);

        // The cast throws ClassCastException unless getActivity() returns a ShaderListener.
        shaderListener = (ShaderListener) getActivity();
        // One texture set per tab: candy, hot metal, text.
        typedArrays.add(getResources().obtainTypedArray(R.array.image_ids_candy));
        typedArrays.add(getResources().obtainTypedArray(R.array.image_ids_hot_metal));
        typedArrays.add(getResources().obtainTypedArray(R.array.image_ids_text));
        resourceIds = new ArrayList<>();
        for (int j = 0; j < typedArrays.get(0).length(); j++) {
            // Entries that are not resource references fall back to R.drawable.candy1.
            resourceIds.add(typedArrays.get(0).getResourceId(j, R.drawable.candy1));
        }
        textureAdapter = new TextureAdapter(getActivity(), resourceIds);
        gridView.setAdapter(textureAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // resourceIds is read at tap time, so after a tab switch the position maps into
                // that tab's texture list.
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resourceIds.get(position));
                // MIRROR tiling flips the bitmap at each edge, so text larger than the texture
                // stays covered.
                BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
                shaderListener.onShaderChanged(shader);

            }
        });

    }

    private void setupTabs() {
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout_shader);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_candy));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_hotmetal));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_text));

        // setupGrid must run before the listener below is set, because onTabSelected uses the
        // typedArrays and textureAdapter that setupGrid creates.
        setupGrid();

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                resourceIds = new ArrayList<>();
                for (int i = 0; i < typedArrays.get(tab.getPosition()).length(); i++) {
                    resourceIds.add(typedArrays.get(tab.getPosition()).getResourceId(i, R.drawable.candy1));
                }
                textureAdapter.setResourceIds(resourceIds);
                textureAdapter.notifyDataSetChanged();

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    public void onDestroyView() {
        for (TypedArray typedArray : typedArrays) {
            typedArray.recycle();
        }
        // Clearing the list stops a later onCreateView from keeping recycled arrays next to the
        // new ones it adds.
        typedArrays.clear();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        if (activity != null) {
            this.activity = activity;
        }
        super.onAttach(activity);
    }
}
