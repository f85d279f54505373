/*
 * Builds a grid of the PNG images found in a directory on external storage. Each image is decoded
 * at half size and labelled with a date taken from its file name. The list and adapter are rebuilt
 * in every onResume, so images saved elsewhere appear when the user returns. Tapping a cell opens
 * ShareActivity with the file's absolute path as the "imageUrl" extra.
 */
package com.km.cutpaste.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.cutpaste.ShareActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import app.image.ImageUtils;

public class GalleryActivity extends Activity
{
    private GridView gridView;
    private GridViewAdapter customGridAdapter;
    private ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
    private static final String TAG = "KM";
    AdView adView = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layoutgrid);
        adView= (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    // Loads the saved PNG images into the list shown by the grid
    private void getData(){
    	// Replacing the list means each reload starts empty, so no entry is duplicated.
    	imageItems = new ArrayList<ImageItem>();
    	String filePath = Environment.getExternalStorageDirectory().toString()+getString(R.string.image_path);
        // The directory is the configured image path with its last six characters dropped.
        filePath=filePath.substring(0, filePath.length() - 6);
        Log.v(TAG, "filePath :" + filePath);
        File imageDir = new File(filePath);
        Log.v(TAG, "exist :"+imageDir.exists());
        if (imageDir.exists()) {
            File[] files = imageDir.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.toLowerCase().endsWith(".png");
                }
            });
            for (int i = 0; files != null && i < files.length; i++) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 2 halves each dimension, so a thumbnail uses about a quarter of
                // the memory.
                options.inSampleSize = 2;
                Bitmap bmp = null;
                InputStream in = null;
                try {
                    in = getContentResolver().openInputStream(Uri.fromFile(files[i]));
                    bmp = BitmapFactory.decodeStream(in, null,
                            options);
                } catch (Exception e) {
                } finally {
                    ImageUtils.closeQuietly(in);
                }

                // Files that fail to open or decode are left out of the grid without any message.
                if (bmp != null) {


                    SimpleDateFormat sdf=new SimpleDateFormat("MMM dd hh:mm aaa");
                    DateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
                    String name = files[i].getName();
                    int dot = name.lastIndexOf(".");
                    // Because the filter only admits names ending in .png, lastIndexOf always
                    // finds a dot. The date text is taken from character 6 up to that dot, or from
                    // the start when the dot comes earlier. It is parsed as yyyyMMddHHmmss and
                    // shown as "MMM dd hh:mm aaa". If parsing fails, the raw substring stays as
                    // the label.
                    String datestr = dot >= 6 ? name.substring(6, dot) : name.substring(0, dot);
                    try { 
                        datestr= sdf.format(fmt.parse(datestr));
                    } catch (ParseException e) {}

                    ImageItem img = new ImageItem(bmp, datestr, files[i].getAbsolutePath());
                    imageItems.add(img);
                }
            }
        }
    }
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    } 
	
	@Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // Rescans the directory on every resume, before the grid is set up from the fresh list.
        getData();
        gridView = (GridView) findViewById(R.id.gridView);
        final TextView warn = (TextView) findViewById(R.id.textWarn);
        Log.v(TAG, "Total Items = "+imageItems.size());
        // An empty directory, or one with no readable PNGs, shows the warning text instead of the
        // grid.
        if(imageItems.size() > 0 ){
            warn.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);

            customGridAdapter = new GridViewAdapter(this, R.layout.row_grid, imageItems);
            gridView.setAdapter(customGridAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id)
                {
                    Log.v(TAG, "selected :"+position);
                    Intent intent = new Intent(GalleryActivity.this,ShareActivity.class);
                    // The position indexes the list this adapter was built with, which is the
                    // current imageItems.
                    intent.putExtra("imageUrl", imageItems.get(position).getImagePath());
                    startActivity(intent);
                }
            });
        } else
        {
            gridView.setVisibility(View.GONE);
            warn.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
