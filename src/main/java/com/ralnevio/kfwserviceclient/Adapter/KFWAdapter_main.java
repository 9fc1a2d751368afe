/*
 * Pager adapter whose pages are the caller's views, one per position, added to and removed from
 * the container directly.
 */
package com.ralnevio.kfwserviceclient.Adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager 适配器：每一页就是传入列表中的一个 View
 */
public class KFWAdapter_main extends PagerAdapter {

    private List<View> listViews;   // 各页面

    public KFWAdapter_main(List<View> listViews) {
        this.listViews = listViews;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return listViews == null ? 0 : listViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so identity comparison is
        // enough.
        return view == object;
    }

    // 加入页面
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = listViews.get(position);
        // 页面还挂在别处（上次没移除）时先取下来，否则 addView 会报错
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    // 移除页面
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removal only detaches the view; it stays in listViews and is added again when the page
        // returns.
        container.removeView((View) object);
    }
}
