// Stand-in for the image selector library's ImageLoader (com.yancy.imageselector, not served
// here): how the picker shows a picture in a cell.
package com.yancy.imageselector;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Context context, String path, ImageView imageView);
}
