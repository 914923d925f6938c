/*
 * Each child must be a TextView. setViewPager links child i to page i by click and recolours the
 * children on each page change, and setTitles fills the labels in order. Clicks go through the
 * pager, so highLight runs from the page-change listener either way.
 */
package com.belrevex.sdk.pay.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * 与ViewPager绑定的标签栏，每个子TextView是一个标签，选中的标签高亮
 */
public class ViewPagerIndicator extends LinearLayout {
    private static final int COLOR_SELECTED = Color.parseColor("#FF8A00");
    private static final int COLOR_NORMAL = Color.parseColor("#666666");

    private ViewPager viewPager;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager, int pos) {
        viewPager = pager;
        // Only the children present now get listeners; views added later are not linked.
        for (int i = 0; i < getChildCount(); i++) {
            // Copied to a final local so each listener keeps its own index.
            final int index = i;
            getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                highLight(position);
            }
        });
        viewPager.setCurrentItem(pos);
        // Called directly because setCurrentItem does not call onPageSelected when pos is already
        // the current page.
        highLight(pos);
    }

    public void setTitles(String... titles) {
        // Titles map to children by index; more titles than children fails on the missing child.
        for (int i = 0; i < titles.length; i++) {
            ((TextView) getChildAt(i)).setText(titles[i]);
        }
    }

    private void highLight(int pos) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == pos ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }
}
