/*
 * Lets the user pick images for the caller. onCreate builds a button bar and a check-box list fed
 * by a MediaStore query, and each row tap comes back through onAction, where the count limit is
 * enforced. The done button, or one file picked through ACTION_GET_CONTENT, ends the activity
 * through finishWith. The adapter's checked list is the only selection state. The result is always
 * RESULT_OK with PhotoData objects under "map", while back finishes with no result set.
 */
package com.lc.baselib.media;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lc.baselib.media.adapter.MediaAdapter;
import com.lc.baselib.media.bean.PhotoData;
import com.lc.baselib.util.StorageUtils;
import com.lc.baselib.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks up to "num" (extra, default 1) images from the device's images, or one through the
 * system's file chooser. Returns RESULT_OK with "map" = ArrayList of PhotoData.
 */
public class PhotoVideoSelectActivity extends Activity {

    /**
     * Matches the chooser's answer in onActivityResult.
     */
    private static final int REQUEST_CONTENT = 1;

    private int maxCount;

    private MediaAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clamped to at least 1, so a missing, zero or negative extra still allows one pick.
        maxCount = Math.max(1, getIntent().getIntExtra("num", 1));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        Button back = new Button(this);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button chooser = new Button(this);
        chooser.setText("从文件选择");
        chooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, REQUEST_CONTENT);
            }
        });
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paths come in the order they were ticked; with nothing ticked, the caller still
                // gets RESULT_OK with an empty list.
                finishWith(adapter.getChecked());
            }
        });
        bar.addView(back);
        bar.addView(chooser);
        bar.addView(done);
        root.addView(bar);

        List<String> paths = queryImages();
        // The label sits above the list, which is still added, so the layout stays the same.
        if (paths.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("没有图片");
            root.addView(empty);
        }
        ListView list = new ListView(this);
        adapter = new MediaAdapter(this, paths, new MediaAdapter.OnActionListener() {
            @Override
            public void onAction(int position) {
                // Once maxCount rows are ticked, a tap on an unticked row is refused; with
                // maxCount 3 and three ticked, a fourth tap shows the limit toast. The refresh
                // redraws rows from the checked list, so the box the tap had visually flipped goes
                // back to unticked.
                if (!adapter.getChecked().contains(adapter.getItem(position)) && adapter.getChecked().size() >= maxCount) {
                    ToastUtils.showToast(PhotoVideoSelectActivity.this, "最多选择" + maxCount + "张");
                    adapter.notifyDataSetChanged();
                    return;
                }
                // Unticking is never refused, because toggle both adds and removes.
                adapter.toggle(position);
            }
        });
        list.setAdapter(adapter);
        // Zero height with weight 1 makes the list fill the space below the bar.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    /**
     * The device's images, newest first.
     */
    private List<String> queryImages() {
        List<String> paths = new ArrayList<>();
        // Reads the file-path column, newest first; try-with-resources closes the cursor, and a
        // null cursor just ends the loop.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (!TextUtils.isEmpty(path)) {
                    paths.add(path);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return paths;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty answer leaves the picker open with its ticks intact.
        if (requestCode == REQUEST_CONTENT && resultCode == RESULT_OK && data != null) {
            // StorageUtils turns the content URI into a path; when it gives none, a toast appears
            // and the picker stays open.
            String path = StorageUtils.getFilePath(this, data.getData());
            if (TextUtils.isEmpty(path)) {
                ToastUtils.showToast(this, "无法读取所选文件");
                return;
            }
            List<String> picked = new ArrayList<>();
            picked.add(path);
            // A chooser pick replaces any ticked rows and is not limited by maxCount.
            finishWith(picked);
        }
    }

    /**
     * Wraps each path in a PhotoData; an ArrayList of Serializable items travels as one Intent
     * extra.
     */
    private void finishWith(List<String> paths) {
        ArrayList<PhotoData> photos = new ArrayList<>();
        for (String path : paths) {
            photos.add(new PhotoData(path));
        }
        setResult(RESULT_OK, new Intent().putExtra("map", photos));
        finish();
    }
}
