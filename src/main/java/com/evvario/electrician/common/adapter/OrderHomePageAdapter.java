/*
 * Feeds a ViewPager with one fragment per order tab. setTabs copies the tab list and refreshes the
 * pager, and getItem asks the factory for each page's fragment. Titles and tag lookups read the
 * same list, so setTabs and setFragmentFactory must both be called before pages are built.
 */
package com.evvario.electrician.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lc.baselib.util.CollectionUtil;
import com.evvario.electrician.common.bean.MyOrderTabBean;

import java.util.ArrayList;
import java.util.List;

public class OrderHomePageAdapter extends FixedFragmentPagerAdapter {

    private int containerId;

    /**
     * <有序>
     * 标签内容
     */
    private List<MyOrderTabBean> tabs;

    private TabFragmentFactory fragmentFactory;

    /**
     * Keeps the same manager that was handed to the parent constructor.
     */
    private final FragmentManager fragmentManager2;

    private Context context;

    public OrderHomePageAdapter(Context context, FragmentManager fm) {
        super(fm);
        fragmentManager2 = fm;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        Log.d("FindPageAdapterV2", "getItem() called with: position = [" + position + "]");
        // Assumes setTabs has run and position is within range; a missing list or factory throws
        // here.
        MyOrderTabBean tabInfo = tabs.get(position);
        return fragmentFactory.createFragment(tabInfo, position);
    }

    /**
     * 设置标签
     */
    public void setTabs(List<MyOrderTabBean> tabs) {
        // The adapter keeps its own list, so later changes to the caller's list do not reach the
        // pager.
        if (this.tabs == null)
            this.tabs = new ArrayList<>();
        else
            this.tabs.clear();

        // Passing null leaves the list empty, which clears all pages on refresh.
        if (tabs != null)
            this.tabs.addAll(tabs);
        notifyDataSetChanged();
    }

    /**
     * 获取某个标签信息
     *
     * @param index 索引
     * @return 标签信息
     */
    public MyOrderTabBean getTab(int index) {
        // Out-of-range indexes return null instead of throwing: with 3 tabs, indexes 3 and -1 both
        // give null.
        if (index < 0 || index > getCount() - 1)
            return null;
        else
            return tabs.get(index);
    }

    @Override
    public int getCount() {
        return CollectionUtil.size(tabs);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // An empty tab list yields an empty title.
        return CollectionUtil.size(tabs) > 0 ? tabs.get(position).text : "";
    }

    @Override
    public String getItemTag(int position) {
        // The tag is the string form of the whole tab bean.
        return "" + tabs.get(position);
    }

    @Override
    public int getPositionForTag(String tag) {
        // A linear search returns the first tab whose text equals the tag, or -1 when none match;
        // two null texts count as equal.
        for (int i = 0; i < tabs.size(); ++i)
            if (TextUtils.equals(tabs.get(i).text, tag))
                return i;

        return -1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Records the id of the container being filled each time a page is instantiated.
        containerId = container.getId();
        return super.instantiateItem(container, position);
    }

    /*=========================== Public Inner Type =============================*/

    public interface TabFragmentFactory {
        /**
         * 创建标签的Fragment
         *
         * @param tabInfo  标签信息
         * @param position 标签索引位置（0开始）
         * @return 与标签相对应的Fragment
         */
        Fragment createFragment(MyOrderTabBean tabInfo, int position);
    }

    public void setFragmentFactory(TabFragmentFactory factory) {
        fragmentFactory = factory;
    }
}
