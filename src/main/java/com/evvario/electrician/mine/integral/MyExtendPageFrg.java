/*
 * Shows the user's integral passed in the arguments, a three-tab pager of record lists, and two
 * share buttons. Each tab page is a MyExtendsRecordListFrg made by the pager factory, with that
 * tab's where value as "recordsType". Each share button fetches its data from the server on the
 * first tap and keeps it in miniShareInfo or posterPath, so later taps share straight away. A
 * failed or empty fetch leaves the field unset, so the next tap tries again. The poster arrives as
 * a Base64 image, which saveBase64Image writes to a JPEG in the cache directory before its path is
 * shared.
 */
package com.evvario.electrician.mine.integral;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.util.AppUtils;
import com.lc.baselib.util.DensityUtil;
import com.lc.baselib.util.StorageUtils;
import com.lc.baselib.util.WeChatShare;
import com.lc.baselib.bean.ShareBean;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.widget.DoubleClickTextView;
import com.evvario.electrician.R;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.common.adapter.OrderHomePageAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.AppBaseFromRequest;
import com.evvario.electrician.common.bean.MyIntegralRes;
import com.evvario.electrician.common.bean.MyOrderTabBean;
import com.evvario.electrician.common.bean.ShareMiniRes;
import com.evvario.electrician.common.bean.SharePosterRes;
import com.evvario.electrician.common.dictionary.ToastUtil;
import com.evvario.electrician.common.dictionary.UserSession;
import com.evvario.electrician.common.widget.viewpagetablayout.SlidingTabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class MyExtendPageFrg extends AppBaseFrg {

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private OrderHomePageAdapter pagerAdapter;
    /**
     * Mini-program share data from the first successful fetch. It is null until then, which makes
     * shareMiniProgram request it.
     */
    private ShareMiniRes miniShareInfo;
    /**
     * Path of the poster JPEG written by saveBase64Image. Null or empty means no poster is on disk
     * yet, so sharePoster must fetch one.
     */
    private String posterPath;

    @Override
    public boolean isLazyLoad() {
        return false;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        ((DoubleClickTextView) findView(R.id.tv_title)).setText("我的推广");
        findView(R.id.btn_left).setOnClickListener(this);

        BundleParamsBean bundle = BundleParamsBean.getParamsBean(getArguments());
        // Without arguments the integral row is hidden with INVISIBLE, which still keeps its space
        // in the layout.
        if (bundle != null) {
            MyIntegralRes integralData = bundle.getObjectParam("myIntegral", MyIntegralRes.class);
            TextView tvIntegral = findView(R.id.tv_my_integral);
            tvIntegral.setText(integralData.integral + "");
        } else {
            findView(R.id.ll_integral).setVisibility(View.INVISIBLE);
        }

        tabLayout = findView(R.id.tab_layout);
        // Tab width is the screen width less a 40 dp margin, split in three and passed through
        // px2dp. For example, a 1080 px screen where 40 dp is 120 px gives (1080 - 120) / 3 = 320
        // px before the conversion.
        float tabWidth = DensityUtil.px2dp(context, (AppUtils.getScreenWidth(context) - DensityUtil.dp2px(context, 40))
                / 3f);
        tabLayout.setTabWidth(tabWidth);
        viewPager = findView(R.id.extend_field_view_pager);
        // The tab pages are fragments nested in this one, so they are managed by its child
        // fragment manager.
        pagerAdapter = new OrderHomePageAdapter(context, getChildFragmentManager());
        // Each tab becomes its own record list, and the tab's where string is passed on as that
        // list's records type.
        pagerAdapter.setFragmentFactory(new OrderHomePageAdapter.TabFragmentFactory() {
            @Override
            public Fragment createFragment(MyOrderTabBean tabBean, int position) {
                BundleParamsBean bundle = new BundleParamsBean();
                bundle.addParam("recordsType", tabBean.where);
                return MyExtendsRecordListFrg.newInstance(bundle);
            }
        });
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // Runs after the pager is attached to the tab layout, because notifyDataSetChanged builds the tabs
        // from that pager.
        initTabs();

        // Both share buttons are routed through onClick to sharePoster and shareMiniProgram.
        findView(R.id.tv_share_to_friends).setOnClickListener(this);
        findView(R.id.tv_share_to_wx).setOnClickListener(this);
    }

    /**
     * Builds the three tabs in page order; their where values "5", "2" and "3" become the type
     * condition of each list's request. setTabs comes before notifyDataSetChanged so the tab
     * layout sees the new pages, and setCurrentTab(0) opens the first one.
     */
    private void initTabs() {
        ArrayList<MyOrderTabBean> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            MyOrderTabBean bean = new MyOrderTabBean();
            if (i == 0) {
                bean.text = "全部";
                bean.where = "5";
            } else if (i == 1) {
                bean.text = "注册";
                bean.where = "2";
            } else if (i == 2) {
                bean.text = "下单";
                bean.where = "3";
            }
            list.add(bean);
        }
        pagerAdapter.setTabs(list);
        tabLayout.notifyDataSetChanged();
        tabLayout.setCurrentTab(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_right_btn:
                break;
            case R.id.tv_share_to_friends:
                sharePoster();
                break;
            case R.id.tv_share_to_wx:
                shareMiniProgram();
                break;
            default:
                break;
        }
    }

    /**
     * Shares the cached data when it is present. Otherwise it shows the loading dialog, requests
     * shareInfoUrl, caches the result and then shares it.
     */
    private void shareMiniProgram() {
        if (miniShareInfo != null) {
            ShareBean bean = new ShareBean();
            bean.content = miniShareInfo.mediaDesc;
            bean.title = miniShareInfo.mediaTitle;
            bean.thumb_pic = miniShareInfo.mediaThumbUrl;
            bean.miniPath = miniShareInfo.miniPath;
            bean.miniUserName = miniShareInfo.miniUserName;
            bean.share_url = miniShareInfo.miniWebpageUrl;
            bean.miniprogramType = 0;
            WeChatShare.getInstance(context).share(context, bean);
        } else {
            showLoading(LOADING_DIALOG);
            AppBaseFromRequest req = new AppBaseFromRequest();
            req.targetUrl = ApiUrls.shareInfoUrl;

            HttpClient.getInstance().request(context, req, new HttpCallback<ShareMiniRes>() {
                @Override
                public void onSuccess(ShareMiniRes ret) {
                    hideLoading();
                    // A null result is not cached, so the next tap repeats the request.
                    if (ret == null) return;

                    miniShareInfo = ret;
                    ShareBean bean = new ShareBean();
                    bean.content = miniShareInfo.mediaDesc;
                    bean.title = miniShareInfo.mediaTitle;
                    bean.thumb_pic = miniShareInfo.mediaThumbUrl;
                    bean.miniPath = miniShareInfo.miniPath;
                    bean.miniUserName = miniShareInfo.miniUserName;
                    bean.share_url = miniShareInfo.miniWebpageUrl;
                    bean.miniprogramType = 0;
                    WeChatShare.getInstance(context).share(context, bean);
                }

                @Override
                public void onFailure(int code, Object msg) {
                    hideLoading();
                }
            });
        }
    }

    /**
     * A non-empty posterPath is shared as the image. Otherwise the poster is fetched from
     * shareQrCodeUrl, saved to a file, and shared from that file's path.
     */
    private void sharePoster() {
        if (!TextUtils.isEmpty(posterPath)) {
            ShareBean bean = new ShareBean();
            bean.thumb_pic = posterPath;
            WeChatShare.getInstance(context).share(context, bean);
        } else {
            showLoading(LOADING_DIALOG);
            AppBaseFromRequest req = new AppBaseFromRequest();
            req.targetUrl = ApiUrls.shareQrCodeUrl;

            HttpClient.getInstance().request(context, req, new HttpCallback<SharePosterRes>() {
                @Override
                public void onSuccess(SharePosterRes ret) {
                    hideLoading();
                    if (ret == null) return;

                    // The file name carries the user id, so user id 42 gives share_42_code.jpg,
                    // and each fetch overwrites that same file.
                    posterPath = saveBase64Image(context, "share_" + UserSession.getUserId() + "_code.jpg", ret.result);
                    // An empty path means the save failed. posterPath stays empty, so the toast
                    // shows and the next tap fetches again.
                    if (TextUtils.isEmpty(posterPath)) {
                        ToastUtil.showToast("分享失败");
                    } else {
                        ShareBean bean = new ShareBean();
                        bean.thumb_pic = posterPath;
                        WeChatShare.getInstance(context).share(context, bean);
                    }
                }

                @Override
                public void onFailure(int code, Object msg) {
                    hideLoading();
                }
            });
        }
    }

    /**
     * Decodes the Base64 text to bytes, then to a Bitmap, and writes it as a JPEG under the given
     * name in the cache directory. It returns the file path, or an empty string if any step
     * throws. Bytes that are not an image make decodeByteArray return null, so compress then
     * throws and the result is also empty.
     */
    private static String saveBase64Image(Context context, String filename, String base64Image) {
        String imagePath = "";
        try {
            // Base64 解码 Base64字符串转为字节数组
            byte[] decodedBytes = Base64.decode(base64Image, Base64.DEFAULT);
            // 字节数组转为 Bitmap
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

            // 保存文件
            File outputFile = new File(StorageUtils.getDir(context, "cache"), filename);
            // try-with-resources closes the stream even if compress throws.
            try (FileOutputStream fileOutputStream = new FileOutputStream(outputFile)) {
                // 压缩后并填入fileOutputStream
                int quality = 80;
                // JPEG quality runs from 0 to 100; 80 gives a smaller file at some cost in detail.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
            }
            // The path is set only after the stream has closed, so any earlier exception leaves
            // the empty result.
            imagePath = outputFile.getPath();
        } catch (Exception e) {
        }
        return imagePath;
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_my_extend_page;
    }
}
