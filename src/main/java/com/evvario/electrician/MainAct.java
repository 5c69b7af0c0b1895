/*
 * Main screen that hosts four fragments in a FragmentTabHost whose own tab strip is hidden, with
 * four radio buttons acting as the visible tab bar. Each index i ties together a TabType constant,
 * an icon, a fragment class and a button. Checking a button switches the tab host, and a tab
 * change checks the matching button, which keeps the two in step. The activity also starts
 * background services and checks for updates on every resume. It returns to the grab tab when a
 * new intent or a local HOME_ACTION broadcast arrives.
 */
package com.evvario.electrician;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lc.baselib.util.AppLog;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.widget.FragmentTabHost;
import com.lc.baselib.widget.MyRadioButton;
import com.lc.baselib.widget.statusbar.StatusBarUtil;
import com.lc.pushlib.PushConfig;
import com.evvario.electrician.common.AppUpdater;
import com.evvario.electrician.common.base.AppBaseAct;
import com.evvario.electrician.common.dictionary.SessionChecker;
import com.evvario.electrician.common.service.HeartBeatService;
import com.evvario.electrician.common.service.HolderService;
import com.evvario.electrician.grab.GrabOrderHomePageFrg;
import com.evvario.electrician.im.SessionFrg;
import com.evvario.electrician.mine.MineHomePageFrg;
import com.evvario.electrician.order.MyOrderHomePageFrg;

import java.util.ArrayList;

public class MainAct extends AppBaseAct implements CompoundButton.OnCheckedChangeListener, TabHost.OnTabChangeListener {

    public FragmentTabHost tabHost;
    private ArrayList<MyRadioButton> radioButtons;
    /**
     * Ordered like TabType and tabFragments; entry i is the top icon of button i.
     */
    private int[] tabIcons = new int[] {
            R.drawable.rb_grab_order_home_page,
            R.drawable.rb_my_order_home_page,
            R.drawable.rb_im_home_page,
            R.drawable.rb_mine_home_page};
    private Class[] tabFragments = new Class[]{
            GrabOrderHomePageFrg.class,
            MyOrderHomePageFrg.class,
            SessionFrg.class,
            MineHomePageFrg.class};
    /** 标签名同时用作按钮文字和 Tab 标识 */
    public enum TabType{
        /**
         * Constant order is tab order: ordinal 0 is the first button, icon and fragment, and
         * onTabChanged maps a tab id back to its button through ordinal().
         */
        抢单,
        订单,
        消息,
        我的
    }

    /**
     * Action of the in-process broadcast handled by homeReceiver, which is registered in onCreate
     * and unregistered in onDestroy.
     */
    public static String HOME_ACTION = "u_ele_go_app_home";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the window background so it is not drawn beneath the layout.
        getWindow().getDecorView().setBackgroundDrawable(null);
        tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        MyRadioButton radioButton1 = findViewById(R.id.rb_tab1);
        MyRadioButton radioButton2 = findViewById(R.id.rb_tab2);
        MyRadioButton radioButton3 = findViewById(R.id.rb_tab3);
        MyRadioButton radioButton4 = findViewById(R.id.rb_tab4);

        TabWidget tabWidget = findViewById(android.R.id.tabs);
        // The standard tab strip is hidden; the radio buttons take its place.
        tabWidget.setVisibility(View.GONE);

        AppLog.log(PushConfig.getInstance().getRegistrationId(App.getInstance()));

        radioButton1.setOnCheckedChangeListener(this);
        radioButton2.setOnCheckedChangeListener(this);
        radioButton3.setOnCheckedChangeListener(this);
        radioButton4.setOnCheckedChangeListener(this);

        radioButtons = new ArrayList<>();
        radioButtons.add(radioButton1);
        radioButtons.add(radioButton2);
        radioButtons.add(radioButton3);
        radioButtons.add(radioButton4);

        // Each pass uses the same index into TabType.values(), tabIcons and tabFragments, so each
        // of them needs at least as many entries as radioButtons (4).
        for (int i = 0, size = CollectionUtil.size(radioButtons); i < size; i++) {
            MyRadioButton button = radioButtons.get(i);
            String tag = TabType.values()[i].name();
            button.setText(TabType.values()[i].name());
            button.setCompoundDrawablesWithIntrinsicBounds(0, tabIcons[i], 0, 0);
            tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tag), tabFragments[i], null);
        }

        tabHost.setOnTabChangedListener(this);
        // Must come after the loop. Checking the grab button calls onCheckedChanged, which calls
        // setCurrentTab, and that needs the tabs already added.
        selectGrabTab(getIntent());

        // HolderService starts only when the session check passes; HeartBeatService starts either
        // way.
        if (SessionChecker.getInstance().check(context)) {
            HolderService.start(context);
        }
        HeartBeatService.start(context);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(HOME_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(homeReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(homeReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen checks for an update again.
        AppUpdater.checkUpdateOrPrompt(this, getSupportFragmentManager(), true);
    }

    @Override
    public void onTabChanged(String tabId) {
        // tabId is a TabType name because the tabs were tagged with name(); any other id makes
        // valueOf throw IllegalArgumentException.
        int pos = TabType.valueOf(tabId).ordinal();
        // Guards against an ordinal with no button, such as ordinal 4 when there are 4 buttons.
        if (pos > CollectionUtil.size(radioButtons) - 1) return;
        radioButtons.get(pos).setChecked(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        selectGrabTab(intent);
    }

    /**
     * Always checks the 抢单 button at index 0, which through onCheckedChanged shows the first tab.
     */
    private void selectGrabTab(Intent intent) {
        radioButtons.get(TabType.抢单.ordinal()).setChecked(true);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The button's position in radioButtons is its tab index; -1 means a button outside the
        // list, which is ignored.
        int position = radioButtons.indexOf(buttonView);
        if (position < 0) return;
        if (isChecked) {
            tabHost.setCurrentTab(position);
            // A checked button switches the tab and turns green; an unchecked one only turns grey.
            buttonView.setTextColor(getResources().getColor(R.color.color_0dba54));
        } else {
            buttonView.setTextColor(getResources().getColor(R.color.color_a8b1b9));
        }
    }


    private BroadcastReceiver homeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(HOME_ACTION)) {
                // Same effect as selectGrabTab: brings the user back to the grab tab.
                radioButtons.get(TabType.抢单.ordinal()).setChecked(true);
            }
        }
    };


    @Override
    protected void setupStatusBar() {
        StatusBarUtil.init(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_main;
    }

    @Override
    public boolean hasBackButton() {
        return false;
    }

}
