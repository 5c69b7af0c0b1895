/*
 * Shows the user's "mine" page: a header filled from the session, entries that differ for
 * electricians and other users, and a points and rank block. initView binds the views and fills
 * the header and the entry visibility. Each onResume re-checks the electrician review status for
 * electricians and reloads the points. A successful points load then asks whether the star-rank
 * entry should appear. A review status of 2 refreshes the session user info, which runs
 * updateElectricianApplyEntry again. The points response is kept in myIntegral and handed to the
 * points pages when they are opened.
 */
package com.evvario.electrician.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lc.baselib.imageloaderwrapper.ImageLoader;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.DensityUtil;
import com.lc.baselib.util.NavigationUtil;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.AppBaseFromRequest;
import com.evvario.electrician.common.bean.CheckElectricianInfo;
import com.evvario.electrician.common.bean.MyIntegralReq;
import com.evvario.electrician.common.bean.MyIntegralRes;
import com.evvario.electrician.common.bean.StarRankIsShow;
import com.evvario.electrician.common.bean.UserInfo;
import com.evvario.electrician.common.dictionary.AppConfigManager;
import com.evvario.electrician.common.dictionary.UserSession;
import com.evvario.electrician.mine.apply.MaterialApplyManagerFrg;
import com.evvario.electrician.mine.integral.ElectricaionStarRankPageFrg;
import com.evvario.electrician.mine.integral.MyExtendPageFrg;
import com.evvario.electrician.mine.integral.MyIntegralPageFrg;
import com.evvario.electrician.mine.mreturn.MaterialReturnManagerFrg;
import com.evvario.electrician.mine.wallet.MyWalletFrg;
import com.evvario.electrician.mine.writeoff.MaterialWriteOffManagerFrg;

/**
 * 我的
 */

public class MineHomePageFrg extends AppBaseFrg {

    private ImageView headImage;
    private ImageView electricianApplyIcon;
    private TextView nameText;
    private TextView userTypeText;
    private TextView myRankText;
    private TextView myIntegralText;
    /**
     * Its visibility is set only by updateElectricianApplyEntry: hidden for electricians, and
     * shown or made invisible for other users.
     */
    private View myWalletLayout;
    private View electricianApplyLayout;
    /**
     * Hidden when the points response is null and shown once a non-null response arrives.
     */
    private View myIntegralContent;
    /**
     * Becomes visible only when the star-rank state response has result false; nothing here hides
     * it again.
     */
    private View electricianActivityLayout;
    private ImageView electricianActivityIcon;
    /**
     * Icon loaded into electricianActivityIcon with 7dp rounded corners when the star-rank entry
     * is shown.
     */
    private String starIconUrl = "https://assets.app.example/app/icon/star.png";


    /**
     * Last non-null points response; it stays null until loadMyIntegral succeeds, and whatever it
     * holds at click time is passed to the points pages.
     */
    private MyIntegralRes myIntegral;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        headImage = findView(R.id.iv_head);
        nameText = findView(R.id.tv_name);
        userTypeText = findView(R.id.tv_user_type);
        // Must follow the three header lookups above, because loadUserInfo writes straight into
        // those views.
        loadUserInfo();

        electricianApplyIcon = findView(R.id.iv_electrician_apply);
        findView(R.id.ll_setting).setOnClickListener(this);
        myWalletLayout = findView(R.id.ll_my_wallet);
        myWalletLayout.setOnClickListener(this);

        // Must run after myWalletLayout is assigned, since both branches change the wallet view's
        // visibility.
        updateElectricianApplyEntry();
        myIntegralContent = findView(R.id.fl_my_integral_content);
        myRankText = findView(R.id.tv_my_rank);
        myIntegralText = findView(R.id.tv_my_integral);

        electricianActivityLayout = findView(R.id.rl_electrician_activity);
        electricianActivityIcon = findView(R.id.iv_electrician_activity);
        electricianActivityLayout.setOnClickListener(this);

        findView(R.id.tv_my_rank).setOnClickListener(this);
        findView(R.id.ll_my_integral).setOnClickListener(this);
        findView(R.id.ll_my_integral_tg).setOnClickListener(this);
        findView(R.id.sl_my_integral).setOnClickListener(this);
        findView(R.id.ll_member_center_icon).setOnClickListener(this);
        findView(R.id.ll_member_center_icon_js).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (UserSession.isElectrician()) {
            // Quiet check: no loading dialog and no detail page, so returning to this page only
            // updates the apply icon or refreshes user info.
            requestElectricianCheck(false, false);
        }
        loadMyIntegral();
    }

    /**
     * Electricians get the apply entry with its click listener, and both the wallet and the
     * material section are removed. Other users lose the apply entry, get the material section
     * with its three click targets, and see the wallet only when the session enables it. Running
     * it again after a user info refresh switches the layout if the user's electrician state
     * changed.
     */
    private void updateElectricianApplyEntry() {
        electricianApplyLayout = findView(R.id.rl_electrician_apply);
        if (UserSession.isElectrician()) {
            electricianApplyLayout.setVisibility(View.VISIBLE);
            electricianApplyLayout.setOnClickListener(this);

            myWalletLayout.setVisibility(View.GONE);
            findView(R.id.ll_material).setVisibility(View.GONE);

        } else {
            electricianApplyLayout.setVisibility(View.GONE);

            if (UserSession.isWalletEnabled()) {
                myWalletLayout.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the wallet's space in the layout, whereas GONE would let the
                // neighbouring views move into it.
                myWalletLayout.setVisibility(View.INVISIBLE);
            }

            findView(R.id.ll_material).setVisibility(View.VISIBLE);
            findView(R.id.ll_material_apply).setOnClickListener(this);
            findView(R.id.ll_material_return).setOnClickListener(this);
            findView(R.id.ll_material_write_off).setOnClickListener(this);

        }
    }

    private void loadUserInfo() {
        // With no user info the header views are left as the layout defines them.
        if (!UserSession.hasUserInfo(true)) return;
        String userType = UserSession.getUserInfo().getUserType();
        userTypeText.setText(userType);
        String nickName = UserSession.getUserInfo().nickName;
        nameText.setText(nickName);
        String headUrl = UserSession.getUserInfo().headImg;
        // The round launcher icon is shown as a placeholder while the head image loads, and the
        // result is cropped to a circle.
        ImageLoader.with(getContext())
                .placeholder(R.mipmap.ic_launcher_round)
                .circleCrop()
                .centerCrop()
                .load(headUrl)
                .into(headImage);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view ID; every branch except the apply entry only opens another page.
        int vId = v.getId();
        if (vId == R.id.ll_setting) {
            NavigationUtil.startPage(context, MineSettingFrg.class);
        } else if (vId == R.id.rl_electrician_apply) {
            requestElectricianCheck(true, true);
        } else if (vId == R.id.ll_my_wallet) {
            NavigationUtil.startPage(context, MyWalletFrg.class);
        } else if (vId == R.id.ll_material_apply) {
            NavigationUtil.startPage(context, MaterialApplyManagerFrg.class);
        } else if (vId == R.id.ll_material_return) {
            NavigationUtil.startPage(context, MaterialReturnManagerFrg.class);
        } else if (vId == R.id.ll_material_write_off) {
            NavigationUtil.startPage(context, MaterialWriteOffManagerFrg.class);
        } else if (vId == R.id.ll_my_integral
                || vId == R.id.tv_my_rank
                || vId == R.id.sl_my_integral) {
            // The points page and the promotion page both receive the same myIntegral object under
            // the key "myIntegral".
            BundleParamsBean bundleParam = new BundleParamsBean();
            bundleParam.addParam("myIntegral", myIntegral);
            NavigationUtil.startPage(context, MyIntegralPageFrg.class, bundleParam);
        } else if (vId == R.id.ll_my_integral_tg) {
            BundleParamsBean bundleParam = new BundleParamsBean();
            bundleParam.addParam("myIntegral", myIntegral);
            NavigationUtil.startPage(context, MyExtendPageFrg.class, bundleParam);
        } else if (vId == R.id.rl_electrician_activity) {
            NavigationUtil.startPage(context, ElectricaionStarRankPageFrg.class);
        } else if (vId == R.id.ll_member_center_icon) {
            BundleParamsBean bundleParam = new BundleParamsBean();
            bundleParam.addParam("web_title", "会员之家");
            // The member center address comes from the member.center.url system property, or a
            // built-in default when that property is unset.
            bundleParam.addParam("web_url", System.getProperty("member.center.url", "http://203.0.113.10:8089/dist/#/"));
            NavigationUtil.startPage(context, MemberCenterAct.class, bundleParam);

        } else if (vId == R.id.ll_member_center_icon_js) {
            BundleParamsBean bundleParam = new BundleParamsBean();
            bundleParam.addParam("web_title", "会员之家JS");
            // This variant opens a page bundled in the app's assets instead of a remote one.
            bundleParam.addParam("web_url", "file:///android_asset/h5/index.html");
            NavigationUtil.startPage(context, MemberCenterAct.class, bundleParam);

        }
        // Runs after every branch, including IDs that match none of them.
        super.onClick(v);
    }

    /**
     * showLoading controls whether a loading dialog wraps the request, and showDetailPage whether
     * the apply page opens. Status 2 refreshes the user info whatever the flags. Otherwise a click
     * (true, true) opens ElectricianApplyFrg with the check result, and a resume (false, false)
     * only swaps the icon. For example, status 1 from a resume sets the pending icon, while status
     * 1 from a click opens the apply page.
     */
    private void requestElectricianCheck(boolean showLoading, boolean showDetailPage) {
        if (showLoading) {
            showLoading(LOADING_DIALOG);
        }
        AppBaseFromRequest request = new AppBaseFromRequest();
        request.targetUrl = ApiUrls.checkInfoUrl;
        request.directReturn = true;
        request.addParam("userId", UserSession.getUserId());
        HttpClient.getInstance().request(context, request, new HttpCallback<CheckElectricianInfo>() {
            @Override
            public void onSuccess(CheckElectricianInfo checkInfo) {
                if (showLoading) {
                    hideLoading();
                }
                // Status 2 is tested before the flags, so it refreshes user info even on a click
                // and no page opens.
                if (checkInfo != null && checkInfo.checkStatus() == 2) {
                    refreshUserInfo();
                } else if (showDetailPage) {
                    BundleParamsBean bundleParam = new BundleParamsBean();
                    bundleParam.addParam("applyInfo", checkInfo);
                    NavigationUtil.startPage(context, ElectricianApplyFrg.class, bundleParam);
                } else if (checkInfo != null) {
                    if (checkInfo.checkStatus() == 1) {
                        electricianApplyIcon.setImageResource(R.mipmap.icon_mine_page_apply_elec_sh);
                    } else if (checkInfo.checkStatus() == -1) {
                        electricianApplyIcon.setImageResource(R.mipmap.icon_mine_page_apply_elec_n_sh);
                    }
                }
            }

            @Override
            public void onFailure(int iErrorCode, Object data) {
                hideLoading();
            }
        });
    }

    /**
     * onStart and onFinish wrap the fetch in the loading dialog, and a loaded user only triggers a
     * new visibility pass over the entries.
     */
    private void refreshUserInfo() {
        UserSession.getInstance().fetchUserInfo(new UserSession.UserInfoListener() {
            @Override
            public void onStart() {
                showLoading(LOADING_DIALOG);
            }

            @Override
            public void onUserInfoLoaded(UserInfo userInfo) {
                updateElectricianApplyEntry();
            }

            @Override
            public void onError(int code, Object obj) {

            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Requests points and rank with city level 1 and without failure messages. A null response
     * hides the block; otherwise the star-rank check starts, the response is stored and the points
     * are shown. The rank line shows the server's system tip "1" when ranking is off or the rank
     * is 0 or less. Otherwise it formats the city and rank; for example, showRank true and rank 5
     * gives the tip string filled with the city and "5".
     */
    private void loadMyIntegral() {
        MyIntegralReq req = new MyIntegralReq();
        req.targetUrl = ApiUrls.integralMyRankUrl;
        req.cityLevel = 1;
        req.showFailMsg = false;
        HttpClient.getInstance().request(context, req, new HttpCallback<MyIntegralRes>() {
            @Override
            public void onSuccess(MyIntegralRes res) {
                if (res == null) {
                    myIntegralContent.setVisibility(View.GONE);
                } else {
                    loadStarRankState();
                    myIntegral = res;
                    myIntegralContent.setVisibility(View.VISIBLE);
                    // Concatenating with an empty string turns the points value into text before
                    // it is set.
                    myIntegralText.setText("" + res.integral);
                    if (!res.showRank || res.rank <= 0) {
                        AppConfigManager.getInstance().fetchSysTip("1", new AppConfigManager.SysTipCallback() {
                            @Override
                            public void onSysTipLoaded(String tip) {
                                // The tip arrives asynchronously, so the rank line keeps its
                                // previous text until it is loaded.
                                myRankText.setText(tip);
                            }
                        });
                    } else {
                        myRankText.setText(getString(R.string.my_integral_rank_tip, res.city, res.rank + ""));
                    }
                }
            }

            @Override
            public void onFailure(int iErrorCode, Object data) {

            }
        });
    }

    /**
     * A null response or result true leaves the star-rank entry as it is; only result false shows
     * it and loads its icon.
     */
    private void loadStarRankState() {
        MyIntegralReq req = new MyIntegralReq();
        req.targetUrl = ApiUrls.starRankClosedUrl;
        req.showFailMsg = false;
        HttpClient.getInstance().request(context, req, new HttpCallback<StarRankIsShow>() {
            @Override
            public void onSuccess(StarRankIsShow res) {
                if (res == null) return;
                if (!res.result) {
                    electricianActivityLayout.setVisibility(View.VISIBLE);
                    // 7dp is converted to pixels for the current screen density before it is used
                    // as the corner radius.
                    ImageLoader.with(context).roundCorners(DensityUtil.dp2px(context, 7F)).centerCrop().load(starIconUrl).into(electricianActivityIcon);
                }
            }

            @Override
            public void onFailure(int iErrorCode, Object data) {

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_mine_page;
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }
}
