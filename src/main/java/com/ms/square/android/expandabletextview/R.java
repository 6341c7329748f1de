package com.ms.square.android.expandabletextview;

public final class R {

    public static final class styleable {
        public static final int[] ExpandableTextView = {
                R.attr.maxCollapsedLines,
                R.attr.animDuration,
                R.attr.animAlphaStart,
                R.attr.expandIndicator,
                R.attr.collapseIndicator,
                R.attr.expandToggleType,
                R.attr.expandableTextId,
                R.attr.expandCollapseToggleId,
                R.attr.expandToggleOnTextClick
        };
        public static final int ExpandableTextView_maxCollapsedLines = 0;
        public static final int ExpandableTextView_animDuration = 1;
        public static final int ExpandableTextView_animAlphaStart = 2;
        public static final int ExpandableTextView_expandIndicator = 3;
        public static final int ExpandableTextView_collapseIndicator = 4;
        public static final int ExpandableTextView_expandToggleType = 5;
        public static final int ExpandableTextView_expandableTextId = 6;
        public static final int ExpandableTextView_expandCollapseToggleId = 7;
        public static final int ExpandableTextView_expandToggleOnTextClick = 8;
    }

    /**
     * Attributes
     */
    public static final class attr {
        public static final int maxCollapsedLines = 2130772204;
        public static final int animDuration = 2130772205;
        public static final int animAlphaStart = 2130772206;
        public static final int expandIndicator = 2130772207;
        public static final int collapseIndicator = 2130772208;
        public static final int expandToggleType = 2130772209;
        public static final int expandableTextId = 2130772210;
        public static final int expandCollapseToggleId = 2130772211;
        public static final int expandToggleOnTextClick = 2130772212;
    }

    /**
     * Drawable
     */
    public static final class drawable {
        public static final int ic_expand_less = 2130837596;
        public static final int ic_expand_less_black_12dp = 2130837597;
        public static final int ic_expand_less_black_16dp = 2130837598;
        public static final int ic_expand_more = 2130837599;
        public static final int ic_expand_more_black_12dp = 2130837600;
        public static final int ic_expand_more_black_16dp = 2130837601;
    }

    /**
     * ID
     */
    public static final class id {
        public static final int expand_collapse = 2131558404;
        public static final int expandable_text = 2131558405;
        public static final int ImageButton = 2131558443;
        public static final int TextView = 2131558444;
    }
}
