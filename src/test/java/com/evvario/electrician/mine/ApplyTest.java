/*
 * Robolectric tests for the electrician application form (ElectricianApplyFrg), run as a phone
 * with no electrician record. The main test walks the form's required fields in the order they are
 * checked, fills ID photos and pickers, submits, and then drives review outcomes on BackendServer.
 * After each outcome it resumes the mine tab to check what it shows. Photo helpers return results
 * to the activity the way the camera and the album picker do, then wait for the image or the
 * upload. Other tests cover album uploads of files that share a name or are not images yet, and
 * choosing the organ by location instead of from the list.
 */
package com.evvario.electrician.mine;

import static com.evvario.electrician.mine.MineTest.clickRow;
import static com.evvario.electrician.mine.MineTest.clickSays;
import static com.evvario.electrician.mine.MineTest.dialogView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evvario.electrician.MainAct;
import com.evvario.electrician.R;
import com.evvario.electrician.TestServer;
import com.google.gson.JsonObject;
import com.lc.baselib.media.bean.PhotoData;
import com.lc.baselib.util.CameraUtils;
import com.lc.baselib.util.NavigationUtil;

import backend.BackendServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ApplyTest {

    /** A phone not in the data file: it logs in as an ordinary user. */
    private static final String PHONE = "13900000009";

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Before
    public void fresh() {
        TestServer.fresh();
        // Every test starts logged in as PHONE, so the mine tab shows the apply entry and not the
        // electrician's pages.
        TestServer.login(PHONE);
    }

    /** Takes an ID photo with the camera or picks it from the album: a small image, returned as each returns it. */
    private static void photo(FragmentActivity act, int viewId, boolean camera) throws Exception {
        ImageView view = act.findViewById(viewId);
        Object before = view.getDrawable();
        view.performClick();
        // Granted only after the photo view is tapped and before the source is chosen, so the
        // camera choice can start straight away.
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        dialogView(act, "choose_pic_dialog").findViewById(camera ? R.id.tv_choose_pic_by_camera : R.id.tv_choose_pic_by_local).performClick();
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        // The camera writes to the fixed CameraUtils.photoFile and returns no data; the album
        // returns its picks as a "map" list of PhotoData.
        File file = camera ? CameraUtils.photoFile : new File(act.getCacheDir(), "id.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<PhotoData> map = new ArrayList<>();
        map.add(new PhotoData(file.getAbsolutePath()));
        shadowOf(act).receiveResult(started.intent, Activity.RESULT_OK, camera ? null : new Intent().putExtra("map", map));
        // Compares drawable identity: any new drawable counts, even one showing the same image.
        TestServer.waitFor(() -> view.getDrawable() != before);
    }

    /** Picks a file of these bytes from the album for an ID photo, and waits until its upload is through. */
    private static void album(FragmentActivity act, int viewId, File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        // Raw bytes, not always an image: the test uses this to pick a file that cannot be decoded
        // yet.
        Files.write(file.toPath(), bytes);
        act.findViewById(viewId).performClick();
        dialogView(act, "choose_pic_dialog").findViewById(R.id.tv_choose_pic_by_local).performClick();
        ArrayList<PhotoData> map = new ArrayList<>();
        map.add(new PhotoData(file.getAbsolutePath()));
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("map", map));
        Fragment page = act.getSupportFragmentManager().getFragments().get(0);
        // The picked file has finished uploading once the page's "loading" dialog is gone.
        TestServer.waitFor(() -> page.getChildFragmentManager().findFragmentByTag("loading") == null);
    }

    private static byte[] png(int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Waits until the view shows an image of this width. */
    private static void shows(FragmentActivity act, int viewId, int width) {
        TestServer.waitFor(() -> {
            Drawable d = ((ImageView) act.findViewById(viewId)).getDrawable();
            // Width tells the photos apart: 20, 30 and 40 px PNGs are picked into the same views.
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width;
        });
    }

    private static void pick(FragmentActivity act, int rowId, int position) {
        act.findViewById(rowId).performClick();
        // Opens the field's server_dialog and picks the row at this position.
        clickRow(dialogView(act, "server_dialog").findViewById(R.id.rv_choose_values), position);
    }

    private static int applyIcon(MainAct home) {
        ImageView icon = home.findViewById(R.id.iv_electrician_apply);
        // 0 when no icon is set; otherwise the resource id the drawable was created from.
        return icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void applicationRequiredFieldsSubmitReviewUpdateAndApproval() throws Exception {
        BackendServer server = TestServer.get();
        ActivityController<MainAct> home = MineTest.mineTab();
        MainAct main = home.get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_electrician_apply).getVisibility());
        // An ordinary user sees only the apply entry; the wallet and material rows are GONE.
        assertEquals(View.GONE, main.findViewById(R.id.ll_my_wallet).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_material).getVisibility());

        main.findViewById(R.id.rl_electrician_apply).performClick();
        FragmentActivity act = MineTest.next(main);
        View submit = act.findViewById(R.id.btn_apply_sumbit);
        // Each submit names the first missing field, so filling the fields one at a time walks the
        // validation in order.
        clickSays(submit, "请输入姓名");
        ((EditText) act.findViewById(R.id.ev_user_name)).setText("赵电工");
        clickSays(submit, "请输入身份证号");
        ((EditText) act.findViewById(R.id.ev_user_cert)).setText("320102199001011234");
        clickSays(submit, "请上传身份证正面照片");
        photo(act, R.id.iv_user_cert_pic_front, false);
        clickSays(submit, "请上传身份证反面照片");
        photo(act, R.id.iv_user_cert_pic_back, true);
        clickSays(submit, "请选择所属机构");

        // By list (location refused): 江苏省电力公司 > 南京供电公司 > 南京鼓楼供电所, an organ that asks for the electrician number.
        act.findViewById(R.id.ll_apply_origin).performClick();
        // Answering the location request with two denials makes the page fall back to the organ
        // list dialog.
        ShadowActivity.PermissionsRequest ask = shadowOf(act).getLastRequestedPermission();
        act.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        RecyclerView organs = dialogView(act, "choose_organ").findViewById(R.id.rv_organ_list);
        // The same list drills down level by level: row 0 (province), row 0 (company), then row 1
        // (the station).
        clickRow(organs, 0);
        clickRow(organs, 0);
        clickRow(organs, 1);
        assertEquals("南京鼓楼供电所", ((TextView) act.findViewById(R.id.tv_apply_origin)).getText().toString());
        // This organ needs an electrician number, so the number row appears and becomes required.
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_ele_num).getVisibility());
        clickSays(submit, "请选择服务商");
        pick(act, R.id.ll_apply_server_origin, 0);
        assertEquals("南京鼓楼服务站", ((TextView) act.findViewById(R.id.tv_apply_server_origin)).getText().toString());
        clickSays(submit, "请选择申请角色");
        pick(act, R.id.ll_apply_role, 0);
        clickSays(submit, "请输入电工证编号");
        ((EditText) act.findViewById(R.id.ev_user_electrician_num)).setText("DG320001");
        clickSays(submit, "请选择电工类型");
        clickRow(act.findViewById(R.id.rv_electrician_type), 0);
        // A full submit finishes the form.
        clickSays(submit, "提交成功，请等待审核");
        assertTrue(act.isFinishing());
        JsonObject application = server.electrician(PHONE).getAsJsonObject("application");
        assertEquals("待审核", application.get("checkEnum").getAsString());
        // Role 0 is stored as PERSONAL, with 呼叫电工 as its only business type.
        assertEquals("PERSONAL", application.get("electricianType").getAsString());
        assertEquals("[\"呼叫电工\"]", application.get("businessTypes").toString());
        // Both ID photos were uploaded, and the server holds files under the names the application
        // records.
        assertNotNull(server.file(application.get("idCardPhoto").getAsString()));
        assertNotNull(server.file(application.get("idCardPhotoBack").getAsString()));

        // Under review: the mine tab says so and the form is locked.
        home.pause().resume();
        TestServer.waitFor(() -> applyIcon(main) == R.mipmap.icon_mine_page_apply_elec_sh);
        main.findViewById(R.id.rl_electrician_apply).performClick();
        // While under review, submitting again is refused and says so.
        clickSays(MineTest.next(main).findViewById(R.id.btn_apply_sumbit), "电工申请审核中");

        // Refused: the reason shows on the prefilled form, which is sent again as an update.
        server.approveApplication(PHONE, false, "照片不清晰");
        home.pause().resume();
        TestServer.waitFor(() -> applyIcon(main) == R.mipmap.icon_mine_page_apply_elec_n_sh);
        main.findViewById(R.id.rl_electrician_apply).performClick();
        act = MineTest.next(main);
        assertEquals("审核未通过原因：照片不清晰", ((TextView) act.findViewById(R.id.tv_reason)).getText().toString());
        assertEquals("赵电工", ((EditText) act.findViewById(R.id.ev_user_name)).getText().toString());
        pick(act, R.id.ll_apply_server_origin, 0);
        // Picking role 1 this time changes the stored type to ELECTRIC; the update resets the
        // application to 待审核.
        pick(act, R.id.ll_apply_role, 1);
        clickSays(act.findViewById(R.id.btn_apply_sumbit), "提交成功，请等待审核");
        application = server.electrician(PHONE).getAsJsonObject("application");
        assertEquals("待审核", application.get("checkEnum").getAsString());
        assertEquals("ELECTRIC", application.get("electricianType").getAsString());

        // Approved: an electrician now, with the wallet only for personal electricians.
        server.approveApplication(PHONE, true, null);
        home.pause().resume();
        TestServer.waitFor(() -> main.findViewById(R.id.rl_electrician_apply).getVisibility() == View.GONE);
        // Approval hides the apply entry; because the role is ELECTRIC, not PERSONAL, the wallet
        // stays INVISIBLE while materials appear.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ll_my_wallet).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_material).getVisibility());
        // The approved electrician's city comes from the chosen organ.
        assertEquals("南京市", server.electrician(PHONE).get("city").getAsString());
    }

    /** Album photos upload as picked: two of one name from two folders, and one picked again once it can be read. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photosUploadAsPicked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NavigationUtil.startPage(app, ElectricianApplyFrg.class);
        FragmentActivity act = MineTest.next(app);
        album(act, R.id.iv_user_cert_pic_front, new File(act.getFilesDir(), "a/id.png"), png(20));
        shows(act, R.id.iv_user_cert_pic_front, 20);
        // Same file name in another folder: the back shows its own 30 px image, not the front's 20
        // px one.
        album(act, R.id.iv_user_cert_pic_back, new File(act.getFilesDir(), "b/id.png"), png(30));
        shows(act, R.id.iv_user_cert_pic_back, 30);
        // Still being saved when first picked: not an image yet.
        File later = new File(act.getFilesDir(), "c/id.png");
        album(act, R.id.iv_user_cert_pic_front, later, new byte[]{1, 2, 3});
        // The same path, now rewritten as a valid 40 px PNG and picked again, uploads and shows.
        album(act, R.id.iv_user_cert_pic_front, later, png(40));
        shows(act, R.id.iv_user_cert_pic_front, 40);
    }

    @Test
    public void organByLocation() {
        // Sets the position that the location test reads through these system properties; finally
        // clears them so that no later test sees them.
        System.setProperty("amap.location.lat", "32.0500");
        System.setProperty("amap.location.lng", "118.7900");
        try {
            Application app = RuntimeEnvironment.getApplication();
            NavigationUtil.startPage(app, ElectricianApplyFrg.class);
            FragmentActivity act = MineTest.next(app);
            // With location allowed, tapping the organ row starts the location-based organ list
            // for a result, instead of opening the dialog.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            act.findViewById(R.id.ll_apply_origin).performClick();
            ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
            assertEquals(ElectrcianApplyOrganLocationAct.class.getName(), started.intent.getComponent().getClassName());
            ElectrcianApplyOrganLocationAct located = Robolectric.buildActivity(ElectrcianApplyOrganLocationAct.class, started.intent).setup().get();
            clickRow(located.findViewById(R.id.rv_organ_list), 0);
            assertTrue(located.isFinishing());
            // The located page's result is handed back to the form by hand, as the system would on
            // return.
            shadowOf(act).receiveResult(started.intent, shadowOf(located).getResultCode(), shadowOf(located).getResultIntent());
            TestServer.waitFor(() -> true);
            assertEquals("南京城东第三方服务公司", ((TextView) act.findViewById(R.id.tv_apply_origin)).getText().toString());
            // The organ picked by location asks for no electrician number, so that row stays GONE.
            assertEquals(View.GONE, act.findViewById(R.id.ll_ele_num).getVisibility());
        } finally {
            System.clearProperty("amap.location.lat");
            System.clearProperty("amap.location.lng");
        }
    }
}
