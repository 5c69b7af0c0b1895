/*
 * Requests one location fix when the screen opens and shows its address, then asks the server for
 * the organ serving those coordinates and lists it as a single row. The activity itself is the
 * location callback, so onLocationChanged runs once for the request, and every way out of it hides
 * the loading dialog shown in onCreate. Tapping the row returns the whole stored response.
 */
package com.evvario.electrician.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.EleApplyOrganAdapter;
import com.evvario.electrician.common.base.AppBaseAct;
import com.evvario.electrician.common.bean.ElectricianOrganRes;
import com.evvario.electrician.common.bean.OrganInfoRes;
import com.evvario.electrician.common.bean.RequestOrganByLocationReq;
import com.evvario.electrician.common.map.location.LocationHelper;
import com.evvario.electrician.common.map.location.LocationUtils;

import java.util.ArrayList;

/**
 * Finds the organ serving the place the applicant is at. Tapping it returns RESULT_OK with the
 * OrganInfoRes under "organ".
 */
public class ElectrcianApplyOrganLocationAct extends AppBaseAct implements LocationUtils.LocationListener {

    private TextView locationText;
    private EleApplyOrganAdapter organAdapter;
    /**
     * Set only on a successful response that has an organ, so the list is empty until this is
     * filled.
     */
    private OrganInfoRes organInfoRes;

    @Override
    public int getLayoutId() {
        return R.layout.act_ele_apply_organ_location;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle(R.string.choose_apply_organ, true);
        locationText = findViewById(R.id.tv_location);
        RecyclerView organRecycler = findViewById(R.id.rv_organ_list);
        organRecycler.setLayoutManager(new LinearLayoutManager(this));
        organAdapter = new EleApplyOrganAdapter();
        organRecycler.setAdapter(organAdapter);
        organAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent data = new Intent();
                // The list never holds more than the one organ, so the position is not needed and
                // the stored response is returned.
                data.putExtra("organ", organInfoRes);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        locationText.setText("正在定位…");
        showLoading(LOADING_DIALOG);
        // LocationHelper keeps this activity queued until the fix arrives, so the callback may
        // come after the user has left.
        LocationHelper.getInstance().requestLocation(this);
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // A closing activity ignores the fix, so no request is sent and no views are touched.
        if (isFinishing()) {
            return;
        }
        // A null or error fix ends the flow here with a message and no server request.
        if (LocationUtils.isInvalid(location)) {
            hideLoading();
            locationText.setText("定位失败，无法按位置查找机构");
            return;
        }
        locationText.setText(location.getAddress());
        RequestOrganByLocationReq req = new RequestOrganByLocationReq();
        // Coordinates go out as decimal strings of the fix's doubles.
        req.lon = String.valueOf(location.getLongitude());
        req.lat = String.valueOf(location.getLatitude());
        req.targetUrl = ApiUrls.serviceAreaUrl;
        req.showFailMsg = true;
        HttpClient.getInstance().request(context, req, new HttpCallback<OrganInfoRes>() {
            @Override
            public void onSuccess(OrganInfoRes res) {
                hideLoading();
                if (res == null || res.organInfo == null) {
                    // The note is added on a new line under the address, and the list stays empty.
                    locationText.setText(locationText.getText() + "\n当前位置暂无服务机构");
                    return;
                }
                organInfoRes = res;
                ArrayList<ElectricianOrganRes.OrganInfo> organs = new ArrayList<>();
                organs.add(res.organInfo);
                organAdapter.setNewData(organs);
            }

            @Override
            public void onFailure(int code, Object err) {
                // Only the loading dialog is closed; the location text stays as it was.
                hideLoading();
            }
        });
    }
}
