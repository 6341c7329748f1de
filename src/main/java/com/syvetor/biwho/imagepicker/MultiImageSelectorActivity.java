/*
 * Lets the user pick up to maxCount pictures from the device's media store. onCreate reads every
 * image file path once into images, newest first, and shows them in a grid of square cells a third
 * of the screen wide. A tap toggles the path in selected, which starts as a copy of the caller's
 * list; the grid adapter shades the cells whose path is selected, and the right button's label
 * shows the running count. The right button hands selected back to the caller, and the left button
 * closes without a result.
 */
package com.syvetor.biwho.imagepicker;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.syvetor.biwho.R;
import com.syvetor.biwho.activity.ActivityBase;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the pictures on the device, newest first. Tapping one selects or unselects it, up to
 * the int extra "maxCount" (6, the profile's photo cells, when absent); the selection starts from
 * the extra "default_list".
 * Done returns RESULT_OK with the selected paths under "select_result".
 */
public class MultiImageSelectorActivity extends ActivityBase {

    /**
     * Filled only in onCreate; a grid position is an index into this list, for both the click
     * listener and the adapter.
     */
    private final ArrayList<String> images = new ArrayList<>();
    /**
     * Kept in tap order and returned as is; paths that came in with default_list count toward
     * maxCount even when they are not in the grid.
     */
    private ArrayList<String> selected;
    private int maxCount;
    /**
     * A third of the screen width in pixels, used both for the cell layout and for Picasso's
     * resize, e.g. 1080 px gives 360 px cells.
     */
    private int cellSize;
    private BaseAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_multiimageselector);
        SetContentLayout((LinearLayout) findViewById(R.id.layout_picker));

        maxCount = getIntent().getIntExtra("maxCount", 6);
        ArrayList<String> defaultList = getIntent().getStringArrayListExtra("default_list");
        // A copy, so toggling never changes the list inside the incoming intent; a missing extra
        // starts with nothing selected.
        selected = defaultList != null ? new ArrayList<>(defaultList) : new ArrayList<String>();

        super.showTopLayout(true);
        super.showTitleOrImage(1);
        super.setTopTitle(getResources().getString(R.string.picker_title));
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.btn_back);
        super.SetIsShowRightTextview(true);
        // doneText reads selected and maxCount, so both must be set above before this call.
        super.SetRightTextviewStr(doneText());
        super.onCreate(savedInstanceState);

        // Only the DATA column is requested, so column 0 of each row is the file path.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves images empty and the grid blank.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
            cursor.close();
        }

        cellSize = getResources().getDisplayMetrics().widthPixels / 3;
        GridView gridview = (GridView) findViewById(R.id.gridview_images);
        adapter = new ImageAdapter();
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position);
                // Matching uses String.equals, so a path must be spelled exactly as the media
                // store gives it to count as selected.
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() >= maxCount) {
                    Toast.makeText(MultiImageSelectorActivity.this,
                            getResources().getString(R.string.picker_max_tip, maxCount),
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    selected.add(path);
                }
                // Both the count in the label and the shading of the cells depend on selected, so
                // both are redrawn after each change.
                ShowRightTextviewSetStr(true, doneText());
                adapter.notifyDataSetChanged();
            }
        });
    }

    private String doneText() {
        // Passes the selected count and the limit as format arguments, e.g. 2 and 6.
        return getResources().getString(R.string.picker_done_count, selected.size(), maxCount);
    }

    @Override
    public void TopLeftButtonClick() {
        // No setResult here, so the caller receives RESULT_CANCELED.
        finish();
    }

    @Override
    public void TopRightButtonClick() {
        Intent data = new Intent();
        // The key the caller reads the chosen paths from.
        data.putStringArrayListExtra("select_result", selected);
        setResult(RESULT_OK, data);
        finish();
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell already has its size and scale type; only a new one needs them set.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(MultiImageSelectorActivity.this);
                imageView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            String path = images.get(position);
            // Picasso decodes the file at cell size instead of full size; loading into a reused
            // ImageView replaces its earlier request.
            Picasso.with(MultiImageSelectorActivity.this).load(new File(path))
                    .resize(cellSize, cellSize).centerCrop().into(imageView);
            // A selected picture is shaded.
            if (selected.contains(path)) {
                // A translucent tint with alpha 136 of 255 drawn over the picture.
                imageView.setColorFilter(Color.argb(136, 30, 136, 229));
            } else {
                // Needed because a recycled cell may still carry the tint of a selected picture it
                // showed before.
                imageView.clearColorFilter();
            }
            return imageView;
        }
    }
}
