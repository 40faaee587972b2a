/*
 * A ViewPager that adds nothing; its one constructor is the one used when inflating from layout
 * XML.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The photo preview's pager.
 */
public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
