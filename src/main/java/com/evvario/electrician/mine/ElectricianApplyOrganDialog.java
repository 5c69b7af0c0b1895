/*
 * A bottom sheet that walks down a tree of organs kept as lists keyed by parent id. The organ list
 * shows one level at a time, and the horizontal strip holds the organs picked so far, with a
 * placeholder at its end. Tapping an organ that has children in the map puts it in the
 * placeholder's spot, adds a new placeholder and shows those children. Tapping an organ with no
 * children hands it to the listener and dismisses. Tapping an earlier entry in the strip cuts the
 * strip back to that position and reloads that level. The map travels through the arguments as
 * JSON and is read back in initViews.
 */
package com.evvario.electrician.mine;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.EleApplyOrganAdapter;
import com.evvario.electrician.common.adapter.EleShowApplyOrganLevelAdapter;
import com.evvario.electrician.common.bean.ElectricianOrganRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Picks the applicant's organ level by level: the chosen levels run along the top with a "请选择"
 * slot at the end, the organs of the current level below. An organ without sub-organs is the pick.
 */
public class ElectricianApplyOrganDialog extends DialogFragment implements View.OnClickListener {

    /**
     * organMap holds the organs by the id of their parent (supId).
     */
    public static ElectricianApplyOrganDialog newInstance(HashMap<Integer, ArrayList<ElectricianOrganRes.OrganInfo>> organMap, OrganSelectListener listener) {
        ElectricianApplyOrganDialog dialog = new ElectricianApplyOrganDialog();
        BundleParamsBean paramsBean = new BundleParamsBean();
        // The map goes into the arguments as one JSON string. initViews reads it back with a
        // TypeToken so its generic type returns, but the listener lives only on this instance, so
        // a dialog the system recreates has a null listener.
        paramsBean.addParam("organMap", organMap);
        Bundle bundle = new Bundle();
        bundle.putString("json_params", paramsBean.toString());
        dialog.listener = listener;
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Kept across onCreateView calls so the views and both adapters' contents are built once;
     * later calls only detach it from its old parent.
     */
    private View rootView;
    private OrganSelectListener listener;
    private HashMap<Integer, ArrayList<ElectricianOrganRes.OrganInfo>> organMap;
    private EleApplyOrganAdapter organAdapter;
    private EleShowApplyOrganLevelAdapter levelAdapter;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        setStyle(STYLE_NORMAL, R.style.dimamount_4_dialog);
        setCancelable(true);
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view still attached to an earlier container must be removed before it is returned, or
        // adding it again would fail because it already has a parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.dialog_ele_apply_organ, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    private void initViews(View rootView) {
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        BundleParamsBean paramsBean = BundleParamsBean.getParamsBean(getArguments());
        organMap = paramsBean.getObjectParam("organMap",
                new TypeToken<HashMap<Integer, ArrayList<ElectricianOrganRes.OrganInfo>>>() {}.getType());

        RecyclerView organRecycler = rootView.findViewById(R.id.rv_organ_list);
        organRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        organAdapter = new EleApplyOrganAdapter();
        organRecycler.setAdapter(organAdapter);
        organAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ElectricianOrganRes.OrganInfo organ = organAdapter.getItem(position);
                if (organ == null) {
                    return;
                }
                // The organs whose supId is this organ's id. A missing entry or an empty list
                // makes this organ a leaf, and a leaf is the final pick.
                ArrayList<ElectricianOrganRes.OrganInfo> children = organMap.get(organ.id);
                if (children == null || children.isEmpty()) {
                    if (listener != null) {
                        listener.onOrganSelected(organ);
                    }
                    dismiss();
                    return;
                }
                // The picked level takes the "请选择" slot, and a new slot follows it.
                levelAdapter.setData(levelAdapter.getItemCount() - 1, organ);
                levelAdapter.addData(createPlaceholder());
                organAdapter.setNewData(children);
            }
        });

        RecyclerView levelRecycler = rootView.findViewById(R.id.rv_show_organ);
        levelRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        levelAdapter = new EleShowApplyOrganLevelAdapter();
        levelRecycler.setAdapter(levelAdapter);
        levelAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ElectricianOrganRes.OrganInfo organ = levelAdapter.getItem(position);
                // The placeholder is not a level to go back to, so taps on it do nothing.
                if (organ == null || organ.supId == -99999) {
                    return;
                }
                // Back to the tapped level: it becomes the "请选择" slot again.
                ArrayList<ElectricianOrganRes.OrganInfo> levels = new ArrayList<>(levelAdapter.getData().subList(0, position));
                levels.add(createPlaceholder());
                levelAdapter.setNewData(levels);
                // Position 0 means no level is left, so the top organs return. Otherwise the entry
                // before the tapped one is the parent; it got into the strip only because its
                // children were in the map.
                organAdapter.setNewData(position == 0 ? topOrgans() : organMap.get(levels.get(position - 1).id));
            }
        });

        // Starting state: a strip holding only the placeholder, over the top-level organs.
        ArrayList<ElectricianOrganRes.OrganInfo> levels = new ArrayList<>();
        levels.add(createPlaceholder());
        levelAdapter.setNewData(levels);
        organAdapter.setNewData(topOrgans());
    }

    /**
     * The organs whose parent is not in the map.
     */
    private ArrayList<ElectricianOrganRes.OrganInfo> topOrgans() {
        // Every id that appears as a child is gathered first, and then the lists whose key is not
        // one of those ids are kept. Example: {0:[A id 1], 1:[B id 2]} gives child ids {1, 2}; key
        // 0 is not among them, so the result is [A]. With several such keys, their order follows
        // the HashMap.
        HashSet<Integer> ids = new HashSet<>();
        for (ArrayList<ElectricianOrganRes.OrganInfo> organs : organMap.values()) {
            for (ElectricianOrganRes.OrganInfo organ : organs) {
                ids.add(organ.id);
            }
        }
        ArrayList<ElectricianOrganRes.OrganInfo> top = new ArrayList<>();
        for (Integer supId : organMap.keySet()) {
            if (!ids.contains(supId)) {
                top.addAll(organMap.get(supId));
            }
        }
        return top;
    }

    /**
     * The "请选择" slot, marked by supId -99999 (EleShowApplyOrganLevelAdapter shows it in red).
     */
    private ElectricianOrganRes.OrganInfo createPlaceholder() {
        ElectricianOrganRes.OrganInfo organ = new ElectricianOrganRes.OrganInfo();
        organ.organName = "请选择";
        organ.supId = -99999;
        return organ;
    }

    /**
     * Bottom-anchored and full display width.
     */
    @Override
    public void onStart() {
        super.onStart();
        // This is done in onStart because the dialog's window exists by then. The width is the
        // display width in pixels, and the height stays what the window already had.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        int width = wm.getDefaultDisplay().getWidth();
        dialogWindow.setLayout(width, dialogWindow.getAttributes().height);
    }

    /**
     * Only tv_cancel is wired to this.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    public interface OrganSelectListener {
        void onOrganSelected(ElectricianOrganRes.OrganInfo info);
    }
}
