/*
 * Keeps a row of TextView tabs in a LinearLayout inside a HorizontalScrollView, in step with a
 * ViewPager both ways: a tap sets the pager's item, and a page change reselects the tab.
 * currentTab, set only by select, drives both the text colours and the underline that onDraw
 * paints beneath the selected tab. Tabs are built only in notifyDataSetChanged, so it must be
 * called again whenever the adapter's pages or titles change.
 */
package com.evvario.electrician.common.widget.viewpagetablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evvario.electrician.R;

/**
 * A scrollable row of text tabs, one per page of a ViewPager, titled by the adapter's page titles.
 * The selected tab is green and underlined.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private ViewPager viewPager;
    private float tabWidthDp;
    private int currentTab;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport lets weight-shared tabs stretch to the full width; willNotDraw is cleared
        // because onDraw paints the underline and would otherwise be skipped.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = dp(2);
        indicatorPaint.setColor(getResources().getColor(R.color.color_0dba54));
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Each call adds another listener to the pager, then rebuilds the tabs from its current
        // adapter.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        // With no pager or adapter the row is left empty.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(dp(12), 0, dp(12), 0);
            tab.setText(adapter.getPageTitle(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentTab(position);
                }
            });
            // A fixed width in dp when one is set, otherwise width 0 with weight 1, so the tabs
            // share the row equally.
            LinearLayout.LayoutParams params = tabWidthDp > 0
                    ? new LinearLayout.LayoutParams(dp(tabWidthDp), LayoutParams.MATCH_PARENT)
                    : new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            tabsContainer.addView(tab, params);
        }
        // New views have no colour set, so the pager's current item is selected again after each
        // rebuild.
        select(viewPager == null ? 0 : viewPager.getCurrentItem());
    }

    public void setCurrentTab(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
        // select is also called directly because the pager reports no page change when the item is
        // already current, and there may be no pager at all.
        select(position);
    }

    /**
     * A fixed tab width in dp; 0 shares the width among the tabs.
     */
    public void setTabWidth(float tabWidthDp) {
        this.tabWidthDp = tabWidthDp;
        notifyDataSetChanged();
    }

    private void select(int position) {
        currentTab = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(getResources().getColor(i == position ? R.color.color_0dba54 : R.color.color_40424c));
        }
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Scrolls so the tab sits in the middle: an 80 px tab at left 400 in a 360 px wide
            // view gives 400 - (360 - 80) / 2 = 260.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab != null) {
            // The 12 dp insets match the tab padding, so the 2 dp underline spans the text area at
            // the bottom edge; a currentTab with no child draws nothing.
            canvas.drawRect(tab.getLeft() + dp(12), getHeight() - indicatorHeight,
                    tab.getRight() - dp(12), getHeight(), indicatorPaint);
        }
    }

    private int dp(float dp) {
        // Rounded to whole pixels; at density 3, 12 dp gives 36 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }
}
