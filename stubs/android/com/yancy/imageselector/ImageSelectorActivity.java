// Stand-in for the image selector library's picker screen (com.yancy.imageselector, not served
// here): the device's pictures in a grid, shown through the config's ImageLoader. In single
// select a tap returns that picture; otherwise taps toggle up to 9 and the submit text returns
// them. The result is RESULT_OK with the paths under "select_result" (ArrayList<String>).
// Its layout is res/layout/imageselector_activity.xml.
package com.yancy.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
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
import android.widget.TextView;
import android.widget.Toast;

import com.syvetor.biwho.R;

import java.util.ArrayList;

public class ImageSelectorActivity extends Activity {

    private static final String EXTRA_RESULT = "select_result";

    private final ArrayList<String> images = new ArrayList<>();
    private ArrayList<String> selected;
    private ImageConfig config;
    private int cellSize;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageselector_activity);
        config = ImageSelector.config;
        selected = new ArrayList<>(config.pathList);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(config.steepToolBarColor);
        }
        findViewById(R.id.imageselector_bar).setBackgroundColor(config.titleBgColor);
        ((TextView) findViewById(R.id.imageselector_title)).setTextColor(config.titleTextColor);
        TextView back = (TextView) findViewById(R.id.imageselector_back);
        back.setTextColor(config.titleTextColor);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView submit = (TextView) findViewById(R.id.imageselector_submit);
        submit.setTextColor(config.titleSubmitTextColor);
        submit.setVisibility(config.multiSelect ? View.VISIBLE : View.GONE);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelection();
            }
        });

        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
            cursor.close();
        }

        cellSize = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = (GridView) findViewById(R.id.imageselector_grid);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position);
                if (!config.multiSelect) {
                    selected.clear();
                    selected.add(path);
                    returnSelection();
                } else if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() >= config.maxSize) {
                    Toast.makeText(ImageSelectorActivity.this, getResources().getString(
                            R.string.picker_max_tip, config.maxSize), Toast.LENGTH_SHORT).show();
                } else {
                    selected.add(path);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void returnSelection() {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, selected));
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
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(ImageSelectorActivity.this);
                imageView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            String path = images.get(position);
            config.loader.displayImage(ImageSelectorActivity.this, path, imageView);
            // A selected picture is shaded.
            if (selected.contains(path)) {
                imageView.setColorFilter(Color.argb(136, 0, 0, 0));
            } else {
                imageView.clearColorFilter();
            }
            return imageView;
        }
    }
}
