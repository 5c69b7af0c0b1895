/*
 * Caches the region tree from the bundled area.json asset as flat lists keyed by parent name. The
 * key "-1" holds the top level, and each area with children is stored under its own name, so
 * callers walk down the tree by passing the name of the area just picked.
 */
package com.evvario.electrician.common.dictionary;

import com.lc.baselib.net.ApiClient;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.StorageUtils;
import com.evvario.electrician.App;
import com.evvario.electrician.common.bean.AreaInfoBean;
import com.evvario.electrician.common.bean.AreaInfoList;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 地区数据缓存
 */

public class AreaRepository {

    private static AreaRepository instance = new AreaRepository();

    private HashMap<String, ArrayList<AreaInfoBean>> areaCache;

    public static AreaRepository getInstance() {
        return instance;
    }


    /**
     * On a cache miss the whole asset is parsed again and every entry is rewritten, even if other
     * keys were already cached. A key not in the tree, such as the name of an area with no
     * children, gets no callback at all. A null callback always goes down the parse path.
     */
    public void loadAreas(String key, final AreaCallback callback) {
        if (areaCache != null && areaCache.containsKey(key) && callback != null) {
            callback.onAreasLoaded(areaCache.get(key));
            return;
        }

        AreaInfoList areaInfoList = ApiClient.getInstance().fromJson(StorageUtils.readAsset(App.getInstance(), "area.json"), AreaInfoList.class);

        if (areaCache == null) {
            areaCache = new HashMap<>();
        }

        areaCache.put("-1", areaInfoList.area);
        for (AreaInfoBean area : areaInfoList.area) {
            cacheChildren(area);
        }

        if (areaCache != null && areaCache.containsKey(key)) {
            if (callback != null) {
                callback.onAreasLoaded(areaCache.get(key));
            }
        }
    }

    /**
     * Visits areas depth-first, and an area with no children adds no entry. Areas that share a
     * name overwrite each other, and the last one visited wins.
     */
    private void cacheChildren(AreaInfoBean areaInfoBean) {
        if (CollectionUtil.size(areaInfoBean.childrens) > 0) {
            areaCache.put(areaInfoBean.name, areaInfoBean.childrens);

            for (AreaInfoBean area : areaInfoBean.childrens) {
                cacheChildren(area);
            }
        }
    }

    public interface AreaCallback {
        void onAreasLoaded(ArrayList<AreaInfoBean> items);
    }
}
