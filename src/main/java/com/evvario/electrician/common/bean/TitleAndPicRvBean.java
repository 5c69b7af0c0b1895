/*
 * Holds a title with one or more image URLs for a list item; getPics returns only the non-empty
 * URLs and records how many remain in picsCount.
 */
package com.evvario.electrician.common.bean;

import android.text.TextUtils;

import com.lc.baselib.util.CollectionUtil;

import java.util.ArrayList;

//标题加一张图片或多张图片
public class TitleAndPicRvBean {
    public String title;
    public ArrayList<String> pics;
    public boolean isSingle = false;
    /**
     * Only getPics sets this, so it reflects the filtered list from the last getPics call, not the
     * raw pics list.
     */
    public int picsCount;

    public TitleAndPicRvBean(){}

    //过滤掉空的图片地址，并更新图片数量
    public ArrayList<String> getPics() {
        ArrayList<String> picsTemp = new ArrayList<>();
        for(String s: pics) {
            if(!TextUtils.isEmpty(s)) {
                picsTemp.add(s);
            }
        }
        picsCount = CollectionUtil.size(picsTemp);
        return picsTemp;
    }
}
