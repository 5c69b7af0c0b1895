/*
 * Singleton that serves app dictionaries and goods lists. Lookups for tabs, daiyunwei names and
 * dianGong statuses read a config that is parsed lazily from the bundled sys.json asset on first
 * use. The fetch methods call the server, hand any cached copy to the callback first and cache
 * fresh results in fields, so a callback can fire twice: once with cached data and once with the
 * new result. fetchDaiYunWeiGoods joins the two sources, taking names from the config and prices
 * from the server.
 */
package com.evvario.electrician.common.dictionary;

import android.text.TextUtils;

import com.lc.baselib.net.ApiClient;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.util.NumberUtils;
import com.lc.baselib.util.StorageUtils;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.App;
import com.evvario.electrician.common.bean.AppBaseRequest;
import com.evvario.electrician.common.bean.AppCfgBean;
import com.evvario.electrician.common.bean.DaiYunWeiCfgRes;
import com.evvario.electrician.common.bean.ElectricianBaoDianGoodsRes;
import com.evvario.electrician.common.bean.ElectricianTypeRes;
import com.evvario.electrician.common.bean.GoodBean;
import com.evvario.electrician.common.bean.MyOrderTabBean;
import com.evvario.electrician.common.bean.SysTipRes;
import com.evvario.electrician.common.callback.LoadingCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class AppConfigManager {
    private static AppConfigManager instance = new AppConfigManager();

    /**
     * Null until loadConfig first runs. Every public getter calls loadConfig before reading it.
     */
    private AppCfgBean appConfig;

    private ElectricianBaoDianGoodsRes baoDianGoods;
    private ArrayList<GoodBean> goodsList;
    private ElectricianTypeRes electricianType;

    /**
     * Tip text by key. The map is created on the first successful fetchSysTip and kept for the
     * life of this singleton.
     */
    private HashMap<String, String> sysTipCache;

    public static AppConfigManager getInstance() {
        return instance;
    }

    private AppConfigManager() {
    }


    /**
     * Returns the config's own list object. The fresh empty list is returned only when the config
     * failed to parse, and the config's field may itself be null.
     */
    public ArrayList<MyOrderTabBean> getOrderTabs() {
        loadConfig();
        ArrayList<MyOrderTabBean> myOrderTabBeans = new ArrayList<>();
        if (appConfig != null) {
            myOrderTabBeans = appConfig.orderTab;
        }
        return myOrderTabBeans;
    }

    public ArrayList<MyOrderTabBean> getMaterialTabs() {
        loadConfig();
        ArrayList<MyOrderTabBean> materialTabBeans = new ArrayList<>();
        if (appConfig != null) {
            materialTabBeans = appConfig.materialTab;
        }
        return materialTabBeans;
    }

    public ArrayList<MyOrderTabBean> getMaterialWriteOffTabs() {
        loadConfig();
        ArrayList<MyOrderTabBean> materialWriteOffTabBeans = new ArrayList<>();
        if (appConfig != null) {
            materialWriteOffTabBeans = appConfig.materialWriteOffTab;
        }
        return materialWriteOffTabBeans;
    }


    /**
     * Returns "" when the config or its daiyunwei map is missing, and null when the map lacks the
     * key.
     */
    public String getDaiyunweiValue(String daiyunweiKey) {
        loadConfig();
        String txt = "";
        if (appConfig != null && appConfig.daiyunwei != null) {
            txt = appConfig.daiyunwei.get(daiyunweiKey);
        }
        return txt;
    }

    /**
     * Type 2 looks up an operation status, parsed with default 99. Type 1 looks up a type, parsed
     * with default -1, and gives -1 when there is no config or no type map. Any other type returns
     * 99 untouched. For example, type 2 with no config gives 99.
     */
    public int getDianGongStatus(int type, String statusStr) {
        loadConfig();
        int status = 99;
        if (type == 2) {
            if (appConfig != null && appConfig.dianGongOperaStatus != null) {
                status = NumberUtils.parseIntOrDefault(appConfig.dianGongOperaStatus.get(statusStr), 99);
            }
        } else if (type == 1) {
            if (appConfig != null && appConfig.dianGongType != null) {
                status = NumberUtils.parseIntOrDefault(appConfig.dianGongType.get(statusStr), -1);
            } else {
                status = -1;
            }
        }
        return status;
    }

    /**
     * A cached result is delivered at once and the request still runs, so onGoodsLoaded can be
     * called twice. Without a cache the callback is asked to show loading instead.
     */
    public void fetchBaoDianGoods(final GoodsCallback callback) {
        if (callback != null) {
            if (baoDianGoods != null) {
                callback.onGoodsLoaded(baoDianGoods);
            } else {
                callback.showLoading();
            }
        }
        AppBaseRequest req = new AppBaseRequest();
        req.targetUrl = ApiUrls.guaranteePowerUrl;
        HttpClient.getInstance().request(App.getInstance(), req, new HttpCallback<ElectricianBaoDianGoodsRes>() {
            @Override
            public void onSuccess(ElectricianBaoDianGoodsRes electricianBaoDianGoodsRes) throws Exception {
                if (callback != null) {
                    callback.hideLoading();
                }
                // A null body leaves the cache as it was and sends no result, only the hideLoading
                // above.
                if (electricianBaoDianGoodsRes != null) {
                    if (callback != null) {
                        callback.onGoodsLoaded(electricianBaoDianGoodsRes);
                    }
                    baoDianGoods = electricianBaoDianGoodsRes;
                }
            }

            @Override
            public void onFailure(int code, Object msg) {
                if (callback != null) {
                    callback.hideLoading();
                }
            }
        });
    }

    public void fetchDaiYunWeiGoods(final GoodsListCallback callback) {
        if (callback != null) {
            if (goodsList != null) {
                callback.onGoodsListLoaded(goodsList);
            } else {
                callback.showLoading();
            }
        }
        AppBaseRequest req = new AppBaseRequest();
        req.targetUrl = ApiUrls.annualGetUrl;
        HttpClient.getInstance().request(App.getInstance(), req, new HttpCallback<DaiYunWeiCfgRes>() {
            @Override
            public void onSuccess(DaiYunWeiCfgRes daiYunWeiCfgRes) throws Exception {
                if (callback != null) {
                    callback.hideLoading();
                }
                if (daiYunWeiCfgRes != null) {
                    // Builds one GoodBean per daiyunwei entry: the id is the map key and the name
                    // is the map value. Keys "0", "1" and "2" take prices type1, type2 and type3,
                    // and other keys get no price set.
                    ArrayList<GoodBean> goodBeans = new ArrayList<>();
                    loadConfig();
                    // With no daiyunwei map the list is not built and the callback gets no result,
                    // even though loading was already hidden.
                    if (appConfig == null || appConfig.daiyunwei == null) return;
                    for (String key : appConfig.daiyunwei.keySet()) {
                        GoodBean goodBean = new GoodBean();
                        goodBean.goods_id = key;
                        goodBean.goods_name = appConfig.daiyunwei.get(key);
                        if (TextUtils.equals(goodBean.goods_id, "0")) {
                            goodBean.shop_price = daiYunWeiCfgRes.type1;
                        } else if (TextUtils.equals(goodBean.goods_id, "1")) {
                            goodBean.shop_price = daiYunWeiCfgRes.type2;
                        } else if (TextUtils.equals(goodBean.goods_id, "2")) {
                            goodBean.shop_price = daiYunWeiCfgRes.type3;
                        }

                        goodBeans.add(goodBean);
                    }
                    // Replaces the cached list as a whole, and the next fetch hands this list to
                    // its callback before requesting.
                    goodsList = goodBeans;

                    if (callback != null) {
                        callback.onGoodsListLoaded(goodsList);
                    }
                }
            }

            @Override
            public void onFailure(int code, Object msg) {
                if (callback != null) {
                    callback.hideLoading();
                }
            }
        });
    }

    /**
     * A cached tip returns without a request only when a callback is given. With a null callback
     * the tip is fetched again and cached again.
     */
    public void fetchSysTip(final String key, final SysTipCallback callback) {
        if (callback != null) {
            if (sysTipCache != null && sysTipCache.containsKey(key)) {
                callback.onSysTipLoaded(sysTipCache.get(key));
                return;
            }
        }
        AppBaseRequest req = new AppBaseRequest();
        // The key is appended directly to the tip URL.
        req.targetUrl = ApiUrls.integralTipUrl + key;
        HttpClient.getInstance().request(App.getInstance(), req, new HttpCallback<SysTipRes>() {
            @Override
            public void onSuccess(SysTipRes sysTipRes) throws Exception {
                if (sysTipRes != null) {
                    if (sysTipCache == null) {
                        sysTipCache = new HashMap<>();
                    }
                    sysTipCache.put(key, sysTipRes.result);
                    if (callback != null) {
                        callback.onSysTipLoaded(sysTipRes.result);
                    }
                }
            }

            // A failure is silent: it adds no cache entry and makes no callback.
            @Override
            public void onFailure(int code, Object msg) {

            }
        });
    }

    /**
     * Parses sys.json only while appConfig is null, so a parse that yields null is retried on
     * every later call.
     */
    private void loadConfig() {
        if (appConfig == null) {
            appConfig = ApiClient.getInstance().fromJson(StorageUtils.readAsset(App.getInstance(), "sys.json"), AppCfgBean.class);
            ShareManager.getInstance().save(App.getInstance(), "sapcfg", appConfig);
        }
    }

    public interface GoodsCallback extends LoadingCallback {
        void onGoodsLoaded(ElectricianBaoDianGoodsRes result);
    }

    public interface GoodsListCallback extends LoadingCallback {
        void onGoodsListLoaded(ArrayList<GoodBean> result);
    }

    public interface SysTipCallback {
        void onSysTipLoaded(String tip);
    }
}
