// Stand-in for the image selector library's ImageConfig (com.yancy.imageselector, not served
// here): how ImageSelectorActivity looks and picks, made with ImageConfig.Builder.
package com.yancy.imageselector;

import java.util.ArrayList;

public class ImageConfig {

    final ImageLoader loader;
    final int steepToolBarColor, titleBgColor, titleSubmitTextColor, titleTextColor;
    final boolean multiSelect;
    final int maxSize = 9;
    final ArrayList<String> pathList;
    final String filePath;
    final boolean showCamera;
    final int requestCode;

    private ImageConfig(Builder b) {
        loader = b.loader;
        steepToolBarColor = b.steepToolBarColor;
        titleBgColor = b.titleBgColor;
        titleSubmitTextColor = b.titleSubmitTextColor;
        titleTextColor = b.titleTextColor;
        multiSelect = b.multiSelect;
        pathList = b.pathList;
        filePath = b.filePath;
        showCamera = b.showCamera;
        requestCode = b.requestCode;
    }

    public static class Builder {
        private final ImageLoader loader;
        private int steepToolBarColor, titleBgColor, titleSubmitTextColor, titleTextColor;
        private boolean multiSelect = true;
        private ArrayList<String> pathList = new ArrayList<>();
        private String filePath;
        private boolean showCamera;
        private int requestCode;

        public Builder(ImageLoader loader) {
            this.loader = loader;
        }

        /** Colour of the status bar (Android 5 and up). */
        public Builder steepToolBarColor(int color) {
            steepToolBarColor = color;
            return this;
        }

        public Builder titleBgColor(int color) {
            titleBgColor = color;
            return this;
        }

        public Builder titleSubmitTextColor(int color) {
            titleSubmitTextColor = color;
            return this;
        }

        public Builder titleTextColor(int color) {
            titleTextColor = color;
            return this;
        }

        /** One picture only: a tap returns it. */
        public Builder singleSelect() {
            multiSelect = false;
            return this;
        }

        /** The paths selected when the picker opens. */
        public Builder pathList(ArrayList<String> pathList) {
            this.pathList = pathList;
            return this;
        }

        /** Folder for camera shots; this stand-in offers no camera, so it is only kept. */
        public Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        /** Asks for a camera cell; this stand-in offers no camera, so it is only kept. */
        public Builder showCamera() {
            showCamera = true;
            return this;
        }

        public Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public ImageConfig build() {
            return new ImageConfig(this);
        }
    }
}
