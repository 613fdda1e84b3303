/*
 * Holds one scrollable view, set through setScrollableView, and answers whether it is scrolled to
 * its top and how to fling it. isAtTop picks a check by the view's runtime type. Adapter views and
 * recycler views with a LinearLayoutManager count as at top when they have no children or when
 * item 0 is first with its top edge at 0. Scroll views and web views count as at top when scrollY
 * is at most 0. fling also picks by type and passes only the vertical velocity. With no view set,
 * isAtTop returns true.
 */
package com.branelix.ReviewPro.calendar;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;

/**
 *
 * A util to help to scroll scrollable view ,and judge the scrollable view is at top.
 */

public class ScrollChecker {

    private View scrollableView;

    public void setScrollableView(View scrollableView) {
        this.scrollableView = scrollableView;
    }

    private View getScrollableView(){
        return scrollableView;
    }

    public boolean isAtTop(){
        View view = getScrollableView();
        if (view == null) {
            return true;
        }
        // AdapterView is tested first, so ListView and GridView, which are AbsListView subclasses,
        // take the position check.
        if (view instanceof AdapterView) {
            return isAdapterViewAtTop((AdapterView<?>) view);
        } else if (view instanceof ScrollView){
            return isScrollViewAtTop((ScrollView) view);
        }else if (view instanceof RecyclerView){
            return isRecyclerViewAtTop((RecyclerView) view);
        } else if (view instanceof WebView){
            return isWebViewAtTop((WebView) view);
        }else{
            // Any other view type throws here, so a view must be set first. Unlike this check,
            // fling ignores unsupported types.
            throw new IllegalStateException("scrollableView must be a instance of AdapterView|ScrollView|RecyclerView");
        }
    }
    private static boolean isRecyclerViewAtTop(RecyclerView recyclerView){
        if(recyclerView==null){
            return false;
        }
        RecyclerView.LayoutManager layoutManager =recyclerView.getLayoutManager();
        // Any other layout manager, or none, gives false, so such a list never reports being at
        // top.
        if(layoutManager instanceof LinearLayoutManager){
            LinearLayoutManager linearLayoutManager=(LinearLayoutManager)layoutManager;
            int termPos=linearLayoutManager.findFirstVisibleItemPosition();
            View firstChildView=recyclerView.getChildAt(0);
            // Both conditions are needed: item 0 may be first but scrolled partway off, for
            // example with its top at -40, which is not at top.
            if(firstChildView==null||(termPos==0&&firstChildView.getTop()==0)){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }
    private static boolean isAdapterViewAtTop(AdapterView<?> adapterView){
        if(adapterView==null){
            return false;
        }
        int firstPosition=adapterView.getFirstVisiblePosition();
        View firstChildView=adapterView.getChildAt(0);
        if(firstChildView==null||(firstPosition==0&&firstChildView.getTop()==0)){
            return true;
        }else {
            return false;
        }
    }

    private static boolean isScrollViewAtTop(ScrollView scrollView) {
        if(scrollView==null){
            return false;
        }
        if(scrollView.getScrollY()<=0){
            return true;
        }else {
            return false;
        }
    }

    private static boolean isWebViewAtTop(WebView webView) {
        if(webView==null){
            return false;
        }
        if(webView.getScrollY()<=0){
            return true;
        }else {
            return false;
        }
    }

    @SuppressLint("NewApi")
    public void fling(int velocityY,int scrollByX,int scrollByY) {
        View view = getScrollableView();
        // AbsListView.fling exists only from Lollipop on; older devices scroll by the given fixed
        // distances instead of using the velocity.
        if (view instanceof AbsListView) {//listview和gridview
            AbsListView absListView = (AbsListView) view;
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                absListView.fling(velocityY);
            }else{
                absListView.smoothScrollBy(scrollByX,scrollByY);
            }
        } else if (view instanceof ScrollView){
            ScrollView scrollView = (ScrollView) view;
            scrollView.fling(velocityY);
        }else if (view instanceof RecyclerView){
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.fling(0,velocityY);
        } else if (view instanceof WebView){
            WebView webView=(WebView) view;
            webView.flingScroll(0,velocityY);
        }
    }
}
