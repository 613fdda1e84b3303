/*
 * Pairs a tab's text view and image view: onSelect and onDeselect set the image view's background
 * to the drawable id stored by the matching setter, and one click listener goes on both views so a
 * tap on either reaches it. Both ids start at 0, and setBackgroundResource(0) clears the
 * background, so set them before the first select.
 */
package com.branelix.ReviewPro.bean;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 底部tabbar
 */
public class TabButton
{
    public int selectedDrawableId;
    public int deselectedDrawableId;
    public ImageView imageView;
    public TextView textView;
    public String title;

    public TabButton(TextView textView, ImageView imageView)
    {
        super();
        this.textView = textView;
        this.imageView = imageView;
    }

    public void setSelectedImageId(int selectedImageId)
    {
        this.selectedDrawableId = selectedImageId;
    }

    public void setDeselectedImageId(int imageId)
    {
        this.deselectedDrawableId = imageId;
    }

    public void setTitle(String title)
    {
        this.title = title;
        textView.setText(title);
    }

    public void onSelect()
    {
        imageView.setBackgroundResource(selectedDrawableId);
    }

    public void onDeselect()
    {
        imageView.setBackgroundResource(deselectedDrawableId);
    }

    public void setOnClickListener(View.OnClickListener mTabClickListener)
    {
        textView.setOnClickListener(mTabClickListener);
        imageView.setOnClickListener(mTabClickListener);
    }
}
