/*
 * Builds the settings page as grouped rows described by three parallel arrays, with one
 * RecyclerView per group added to contentLayout. Row clicks dispatch on the row title to pages,
 * the update check, a phone call, account deletion or service-provider selection. Choosing a
 * provider is a chain: fetch the provider list, pick one in a dialog, send the update, then patch
 * the clicked row through the saved adapter and position. Logout and account deletion both show a
 * two-button dialog and log out when button 2 is pressed.
 */
package com.evvario.electrician.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.bean.BaseSxResult;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.AppUtils;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.NavigationUtil;
import com.lc.baselib.util.PhoneUtils;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.App;
import com.evvario.electrician.R;
import com.evvario.electrician.common.AppUpdater;
import com.evvario.electrician.common.adapter.MineSettingAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.AppBaseFromRequest;
import com.evvario.electrician.common.bean.AppBaseRequest;
import com.evvario.electrician.common.bean.ElectricianServerProviderRes;
import com.evvario.electrician.common.bean.SettingBean;
import com.evvario.electrician.common.dialog.ChooseArrayValueDialog;
import com.evvario.electrician.common.dialog.TowButtonDialog;
import com.evvario.electrician.common.dialog.UpVersionListener;
import com.evvario.electrician.common.dictionary.SessionManager;
import com.evvario.electrician.common.dictionary.ToastUtil;
import com.evvario.electrician.common.dictionary.UserSession;
import com.evvario.electrician.login.PrivacyStatementWebViewAct;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的/设置
 */

public class MineSettingFrg extends AppBaseFrg {

    /**
     * Receives one inflated group view per entry in settingGroups.
     */
    private LinearLayout contentLayout;

    /**
     * Row titles per group. Index [i][j] is read from this array, itemStyles and itemClickable
     * together, so a new row needs an entry in all three or building the groups throws
     * ArrayIndexOutOfBoundsException. The titles are also the keys for filling descriptions and
     * handling clicks, so renaming one silently drops its behaviour.
     */
    String[][] itemTitles = new String[][]{
            new String[]{"手机号", "电工类型", "所属服务商", "注销账号"},
            new String[]{"用户服务协议", "隐私声明", "版本更新"},
            new String[]{"客服电话"}
    };
    /**
     * Every row uses style 1; the value is only copied into SettingBean.style for
     * MineSettingAdapter to read.
     */
    int[][] itemStyles = new int[][]{
            new int[]{1, 1, 1, 1},
            new int[]{1, 1, 1},
            new int[]{1}
    };
    //点击动作
    boolean[][] itemClickable = new boolean[][]{
            new boolean[]{false, false, true, true},
            new boolean[]{true, true, true},
            new boolean[]{true}
    };
    /**
     * Maps the group index as a string ("0", "1", "2") to that group's rows; buildSettingGroups
     * replaces the whole map each time it runs.
     */
    public HashMap<String, ArrayList<SettingBean>> settingGroups;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitle(R.string.setting_center, true);
        contentLayout = findView(R.id.ll_setting_content);
        findView(R.id.tv_logout).setOnClickListener(this);
        // Runs once here; a second call would append another full set of group views to
        // contentLayout.
        addSettingViews();
    }

    /**
     * Walks each group and its rows, skipping the electrician type and provider rows for
     * electricians. For them group 0 holds only the phone and delete-account rows, so adapter
     * positions no longer match array indices. Click handling therefore goes by title rather than
     * position.
     */
    private void buildSettingGroups() {
        int groupCount = itemTitles.length;
        settingGroups = new HashMap<>();
        for (int i = 0; i < groupCount; i++) {
            String groupSequence = i + "";
            String[] groupTitles = itemTitles[i];
            int[] groupStyles = itemStyles[i];
            boolean[] groupClick = itemClickable[i];
            int groupItemCount = groupTitles.length;
            ArrayList<SettingBean> beanList = new ArrayList<>();
            for (int j = 0; j < groupItemCount; j++) {
                if (UserSession.isElectrician()
                        && (TextUtils.equals(groupTitles[j], "电工类型") || TextUtils.equals(groupTitles[j], "所属服务商"))) {
                    continue;
                }
                SettingBean settingBean = new SettingBean();
                settingBean.style = groupStyles[j];
                settingBean.title = groupTitles[j];
                if (TextUtils.equals(settingBean.title, "手机号")) {
                    // Without user info the phone, type and provider rows are left with a null
                    // desc.
                    if (null != UserSession.getUserInfo()) {
                        settingBean.desc = UserSession.getUserInfo().phone;
                    }
                } else if (TextUtils.equals(settingBean.title, "版本更新")) {
                    // Shows the installed app's version name next to the update row.
                    settingBean.desc = AppUtils.getVersionName(context);
                } else if (TextUtils.equals(settingBean.title, "客服电话")) {
                    // Fixed number shown as the row description; the click handler dials this same
                    // value.
                    settingBean.desc = "4000000000";
                } else if (TextUtils.equals(settingBean.title, "电工类型") && null != UserSession.getUserInfo()) {
                    settingBean.desc = UserSession.getUserInfo().electricianType;
                } else if (TextUtils.equals(settingBean.title, "所属服务商") && null != UserSession.getUserInfo()) {
                    settingBean.desc = UserSession.getUserInfo().serverOrganName;
                }
                // Copied from itemClickable; the click handler below does not check it, and rows
                // with no matching title simply do nothing.
                settingBean.canClick = groupClick[j];
                beanList.add(settingBean);
            }
            settingGroups.put(groupSequence, beanList);
        }
    }

    /**
     * Each group gets its own inflated container, RecyclerView and MineSettingAdapter, and each
     * click listener captures the adapter of its own group.
     */
    private void addSettingViews() {
        buildSettingGroups();
        for (String groupSequence : settingGroups.keySet()) {
            final ArrayList<SettingBean> beanList = settingGroups.get(groupSequence);
            View parentView = View.inflate(context, R.layout.view_setting_content, null);
            RecyclerView rvSetting = parentView.findViewById(R.id.rv_setting);
            rvSetting.setLayoutManager(new LinearLayoutManager(context));
            final MineSettingAdapter settingAdapter = new MineSettingAdapter(beanList);
            rvSetting.setAdapter(settingAdapter);
            settingAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The row is read from this group's adapter, since positions are only
                    // meaningful within one group.
                    SettingBean selectedBean = (SettingBean) settingAdapter.getItem(position);
                    if (TextUtils.equals(selectedBean.title, "版本更新")) {
                        AppUpdater.requestUpdate(context, getFragmentManager(), true);
                    } else if (TextUtils.equals(selectedBean.title, "用户服务协议")) {
                        BundleParamsBean bundleParam = new BundleParamsBean();
                        // The current time in milliseconds is added as a query parameter so each
                        // opened address is different.
                        String serviceProtocol = "https://oss.app.example/app/h5/agreement/use.html?t=" + System.currentTimeMillis();
                        bundleParam.addParam("web_url", serviceProtocol);
                        bundleParam.addParam("web_title", selectedBean.title);
                        NavigationUtil.startPage(context, PrivacyStatementWebViewAct.class, bundleParam);
                    } else if (TextUtils.equals(selectedBean.title, "隐私声明")) {
                        BundleParamsBean bundleParam = new BundleParamsBean();
                        String serviceProtocol = "https://oss.app.example/app/h5/agreement/private.html?t=" + System.currentTimeMillis();
                        bundleParam.addParam("web_url", serviceProtocol);
                        bundleParam.addParam("web_title", selectedBean.title);
                        NavigationUtil.startPage(context, PrivacyStatementWebViewAct.class, bundleParam);
                    } else if (TextUtils.equals(selectedBean.title, "注销账号")) {
                        showDeleteAccountDialog();
                    } else if (TextUtils.equals(selectedBean.title, "客服电话")) {
                        PhoneUtils.callPhone(context, selectedBean.desc);
                    } else if (TextUtils.equals(selectedBean.title, "所属服务商")) {
                        // The position and adapter are saved before the asynchronous provider flow
                        // because updateServerProvider needs them later to patch the right row.
                        clickedPosition = position;
                        currentAdapter = settingAdapter;
                        showServerProviderDialog();
                    }
                }
            });
            contentLayout.addView(parentView);
        }
    }

    /**
     * Uses the application context for the request. A null or empty provider list just hides the
     * loading dialog and shows nothing.
     */
    public void showServerProviderDialog() {
        showLoading(LOADING_DIALOG);
        AppBaseRequest request = new AppBaseRequest();
        request.targetUrl = ApiUrls.serverProviderListUrl;
        HttpClient.getInstance().request(App.getInstance(), request, new HttpCallback<ElectricianServerProviderRes>() {
            @Override
            public void onSuccess(ElectricianServerProviderRes res) throws Exception {
                hideLoading();
                if (res == null) return;
                if (CollectionUtil.size(res.result) == 0) return;
                ChooseArrayValueDialog dialog = ChooseArrayValueDialog.newInstance(
                        "选择所属服务商",
                        res.result,
                        new ChooseArrayValueDialog.OnArrayValueChosenListener<ElectricianServerProviderRes.ServerProvider>() {
                            @Override
                            public void onPick(int position, ElectricianServerProviderRes.ServerProvider provider) {
                                // The name is kept for display in the row and the id is what gets
                                // sent to the server.
                                updateServerProvider(provider.name, provider.id);
                            }
                        });
                dialog.showDialog(getFragmentManager(), "server_dialog");
            }

            @Override
            public void onFailure(int iErrorCode, Object data) {
                hideLoading();
            }
        });

    }

    /**
     * Sends the chosen provider id. A non-null result shows the server message, writes the
     * provider name into the saved row, redraws only that row and asks the session to refresh. It
     * depends on showServerProviderDialog having set currentAdapter and clickedPosition first.
     */
    private void updateServerProvider(String provider, String serverId) {
        showLoading(LOADING_DIALOG);
        AppBaseFromRequest request = new AppBaseFromRequest();
        request.addParam("providerId", serverId);
        request.targetUrl = ApiUrls.updateServerProviderUrl;
        HttpClient.getInstance().request(App.getInstance(), request, new HttpCallback<BaseSxResult>() {
            @Override
            public void onSuccess(BaseSxResult baseSxResult) throws Exception {
                hideLoading();
                if (baseSxResult == null) return;
                ToastUtil.showToast(baseSxResult.message);
                ((SettingBean) currentAdapter.getItem(clickedPosition)).desc = provider;
                currentAdapter.notifyItemChanged(clickedPosition);
                UserSession.getInstance().refresh();
            }

            @Override
            public void onFailure(int iErrorCode, Object data) {
                hideLoading();
            }
        });
    }

    /**
     * Adapter of the group whose provider row was last clicked, set just before the provider
     * dialog opens.
     */
    private MineSettingAdapter currentAdapter;
    /**
     * Starts at -1 and is set to the clicked provider row's position within its group.
     */
    private int clickedPosition = -1;

    /**
     * Needs a FragmentActivity host to get a fragment manager; with any other context it returns
     * without showing anything.
     */
    private void showDeleteAccountDialog() {
        FragmentManager fragmentManager = null;
        if (getContext() instanceof FragmentActivity) {
            fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
        }
        if (fragmentManager == null) {
            return;
        }
        TowButtonDialog dialog = TowButtonDialog.newInstanceWithButtons(
                getResources().getString(R.string.delete_account),
                getResources().getString(R.string.delete_account_tip),
                "",
                "");
        dialog.setListener(new UpVersionListener() {
            @Override
            public void onButtonClick(DialogFragment dialog, int buttonSequence) {
                // Only button 2 acts, by logging out through SessionManager; any other value does
                // nothing here.
                if (buttonSequence == 2) {
                    SessionManager.getInstance().logout(getContext());
                }
            }
        });
        dialog.showDialog(fragmentManager, "delete");
    }

    @Override
    public void onClick(View v) {
        // Same confirmation pattern as account deletion, with logout texts; only the logout view
        // is handled, and super.onClick is not called.
        if (v.getId() == R.id.tv_logout) {
            FragmentManager fragmentManager = null;
            if (getContext() instanceof FragmentActivity) {
                fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
            }
            if (fragmentManager == null) {
                return;
            }
            TowButtonDialog dialog = TowButtonDialog.newInstanceWithButtons(
                    getResources().getString(R.string.logout_account),
                    getResources().getString(R.string.just_logout_or_not),
                    "",
                    "");
            dialog.setListener(new UpVersionListener() {
                @Override
                public void onButtonClick(DialogFragment dialog, int buttonSequence) {
                    if (buttonSequence == 2) {
                        SessionManager.getInstance().logout(getContext());
                    }
                }
            });
            dialog.showDialog(fragmentManager, "logout");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_mine_setting;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }
}
