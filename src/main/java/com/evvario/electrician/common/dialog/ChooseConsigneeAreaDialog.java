/*
 * Runs a bottom dialog where the user picks an area path of up to three levels. A horizontal row
 * shows the names picked so far, ending in a placeholder, and a vertical list below shows the
 * choices for the next level. A pick from the list asks AreaRepository for that area's children
 * and moves the placeholder one step right. The third pick takes the placeholder's slot, is
 * reported to the listener and closes the dialog. Tapping a picked name in the row cuts the row
 * back to that level and reloads the list from its parent's name. A starting path given to
 * newInstance travels as JSON in the arguments and is rebuilt in initViews.
 */
package com.evvario.electrician.common.dialog;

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
import com.lc.baselib.util.CollectionUtil;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.ChooseAreaAdapter;
import com.evvario.electrician.common.adapter.ShowAreaAdapter;
import com.evvario.electrician.common.bean.AreaInfoBean;
import com.evvario.electrician.common.dictionary.AreaRepository;

import java.util.ArrayList;

/**
 * Choose Consignee Area Dialog
 *
 */
public class ChooseConsigneeAreaDialog extends DialogFragment implements View.OnClickListener {

    /**
     * The areas are turned into a string by BundleParamsBean and stored under "json_params", which
     * initViews reads back through getParamsBean. The listener is kept only in a field, so it is
     * not part of the arguments.
     */
    public static ChooseConsigneeAreaDialog newInstance(ArrayList<AreaInfoBean> areaInfoBeans, OnAreaSelectedListener listener) {
        ChooseConsigneeAreaDialog dialog = new ChooseConsigneeAreaDialog();
        BundleParamsBean paramsBean = new BundleParamsBean();
        paramsBean.addParam("areaInfoBeans", areaInfoBeans);
        Bundle bundle = new Bundle();
        bundle.putString("json_params", paramsBean.toString());
        dialog.listener = listener;
        dialog.setArguments(bundle);
        return dialog;
    }

    private View rootView;

    private ShowAreaAdapter showAreaAdapter;

    private ChooseAreaAdapter chooseAreaAdapter;

    private RecyclerView areaRecycler;
    private RecyclerView showAreaRecycler;

    /**
     * Gets the finished path once a pick fills the last level.
     */
    private OnAreaSelectedListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // setStyle runs before super.onCreateDialog so that the theme is applied to the dialog
        // built there.
        setStyle(STYLE_NORMAL, R.style.dimamount_4_dialog);
        setCancelable(true);
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreation. If it exists, it is removed from its
        // old parent so it can be returned again, because Android refuses to add a view that
        // already has a parent. Otherwise it is inflated and wired once.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.dialog_choose_consignee_area, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    private void initViews(View rootView) {
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        areaRecycler = rootView.findViewById(R.id.rv_area_list);
        areaRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        chooseAreaAdapter = new ChooseAreaAdapter();
        areaRecycler.setAdapter(chooseAreaAdapter);
        chooseAreaAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AreaInfoBean areaInfoBean = chooseAreaAdapter.getItem(position);
                if (areaInfoBean == null) {
                    return;
                }
                // Fewer than three row entries means the path has not reached the last level yet.
                // Trace: [P] then pick A gives [A, P], then pick B gives [A, B, P]. A third pick C
                // finds three entries and takes the else branch.
                if (CollectionUtil.size(showAreaAdapter.getData()) < 3) {
                    // Children are looked up by the picked area's name, not its id. The callback
                    // swaps the list's contents for those children.
                    AreaRepository.getInstance().loadAreas(areaInfoBean.name, new AreaRepository.AreaCallback() {
                        @Override
                        public void onAreasLoaded(ArrayList<AreaInfoBean> areas) {
                            chooseAreaAdapter.setNewData(areas);
                        }
                    });
                    // add to show area adapter
                    int pos = showAreaAdapter.getItemCount() - 1;
                    // The row normally ends in the placeholder (id -99999). The pick overwrites
                    // it, and a new placeholder is appended, so only one placeholder stays, at the
                    // end. If there is no placeholder, the pick is appended instead.
                    AreaInfoBean lastItem = showAreaAdapter.getItem(pos);
                    if (lastItem != null && lastItem.id == -99999) {
                        showAreaAdapter.setData(showAreaAdapter.getItemCount() - 1, areaInfoBean);
                    } else {
                        showAreaAdapter.addData(areaInfoBean);
                    }
                    showAreaAdapter.addData(createPlaceholderArea());
                } else {
                    // With three entries the row is [A, B, placeholder]. Index 2 is overwritten to
                    // give [A, B, C], and that list is what the listener receives.
                    ArrayList<AreaInfoBean> areaInfoBeans = (ArrayList<AreaInfoBean>) showAreaAdapter.getData();
                    if (CollectionUtil.size(areaInfoBeans) == 3) {
                        areaInfoBeans.set(2, areaInfoBean);
                    } else {
                        areaInfoBeans.add(areaInfoBean);
                    }
                    if (listener != null) {
                        listener.onAreaSelected(areaInfoBeans);
                    }
                    ChooseConsigneeAreaDialog.this.dismiss();
                }
            }
        });
        showAreaRecycler = rootView.findViewById(R.id.rv_show_area);
        showAreaRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        showAreaAdapter = new ShowAreaAdapter();
        showAreaRecycler.setAdapter(showAreaAdapter);
        showAreaAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AreaInfoBean selectedItem = showAreaAdapter.getItem(position);
                // A tap on the placeholder is ignored.
                if (selectedItem.id == -99999) {
                    return;
                }
                // The entry to the left is the tapped entry's parent. When getItem gives null, as
                // BaseQuickAdapter does for position 0, the key stays "-1", the same key the
                // top-level list is loaded with.
                AreaInfoBean parent = showAreaAdapter.getItem(position - 1);
                String parentId = "-1";
                if (parent != null) {
                    parentId = parent.name;
                }
                // update choose area recycler
                AreaRepository.getInstance().loadAreas(parentId, new AreaRepository.AreaCallback() {
                    @Override
                    public void onAreasLoaded(ArrayList<AreaInfoBean> areas) {
                        chooseAreaAdapter.setNewData(areas);
                    }
                });
                // update show area recycler
                ArrayList<AreaInfoBean> newAreaList = new ArrayList<>();
                // Tap A at 0 on [A, B, P]: the row becomes [P] and the list reloads top-level
                // areas. Tap B at 1: 3 - 1 = 2 > 1, so the row becomes [A, P] and the list shows
                // A's children.
                if (position == 0) {
                    newAreaList.add(createPlaceholderArea());
                    showAreaAdapter.setNewData(newAreaList);
                } else if (showAreaAdapter.getItemCount() - 1 > position) {
                    newAreaList.addAll(showAreaAdapter.getData().subList(0, position));
                    newAreaList.add(createPlaceholderArea());
                    showAreaAdapter.setNewData(newAreaList);
                }
            }
        });

        // restore the areas passed in the arguments
        BundleParamsBean paramsBean = BundleParamsBean.getParamsBean(getArguments());
        // Without a params bean neither branch runs, so the row stays empty and the list is never
        // loaded.
        if (paramsBean != null) {
            // The Gson TypeToken rebuilds the typed list from the stored JSON.
            ArrayList<AreaInfoBean> areaInfoBeans = paramsBean.getObjectParam("areaInfoBeans", new TypeToken<ArrayList<AreaInfoBean>>(){}.getType());
            int size = CollectionUtil.size(areaInfoBeans);
            if (size > 0) {
                showAreaAdapter.setNewData(areaInfoBeans);
                // The list is loaded from the second-to-last entry. For a restored [A, B, C], it
                // shows B's children, the level C was picked from.
                AreaInfoBean areaInfoBean = areaInfoBeans.get(size - 2);
                // load area
                AreaRepository.getInstance().loadAreas(areaInfoBean.name, new AreaRepository.AreaCallback() {
                    @Override
                    public void onAreasLoaded(ArrayList<AreaInfoBean> areas) {
                        chooseAreaAdapter.setNewData(areas);
                    }
                });
            } else {
                // start with the placeholder
                showAreaAdapter.addData(createPlaceholderArea());
                // load area
                AreaRepository.getInstance().loadAreas("-1", new AreaRepository.AreaCallback() {
                    @Override
                    public void onAreasLoaded(ArrayList<AreaInfoBean> areas) {
                        chooseAreaAdapter.setNewData(areas);
                    }
                });
            }
        }
    }

    /**
     * Builds the row's trailing placeholder. Both click handlers tell it apart from real areas by
     * id -99999.
     */
    private AreaInfoBean createPlaceholderArea() {
        AreaInfoBean areaInfoBean = new AreaInfoBean();
        areaInfoBean.name = "请选择";
        areaInfoBean.id =  -99999;
        return areaInfoBean;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs in onStart, once the dialog window exists. It pins the window to the bottom
        // and stretches it to the display width, keeping the height already in its attributes.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        int width = wm.getDefaultDisplay().getWidth();
        getDialog().getWindow().setLayout(width, getDialog().getWindow().getAttributes().height);
    }

    @Override
    public void onClick(View v) {
        // Only tv_cancel uses this listener, so this just closes the dialog without reporting
        // anything.
        this.dismiss();
    }

    /**
     * Called once, with the full path list, when the last level is picked.
     */
    public interface OnAreaSelectedListener {

        void onAreaSelected(ArrayList<AreaInfoBean> areaInfoBeans);
    }


}
