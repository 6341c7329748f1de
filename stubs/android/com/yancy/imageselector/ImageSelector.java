// Stand-in for the image selector library's ImageSelector (com.yancy.imageselector, not served
// here): opens ImageSelectorActivity, which answers onActivityResult with the config's
// requestCode and the chosen paths under "select_result".
package com.yancy.imageselector;

import android.app.Activity;
import android.content.Intent;

public class ImageSelector {

    /** The config of the picker being shown (the loader cannot travel in an Intent). */
    static ImageConfig config;

    public static void open(Activity activity, ImageConfig imageConfig) {
        config = imageConfig;
        activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class),
                imageConfig.requestCode);
    }
}
