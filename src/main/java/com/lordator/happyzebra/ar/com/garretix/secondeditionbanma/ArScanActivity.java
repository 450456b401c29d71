/*
 * On create it binds the views, starts the 3D engine and asks HttpUtils for the zebra data. The
 * reply comes back as an HttpEvent on EventBus; a success bean is kept in lodingBean and drawn by
 * showZebra, which also refills the current backpack tab. The tab buttons go through showTools to
 * Tool's list builders and one of two adapters on the same RecyclerView. Fragments and adapters
 * reach back through the public getters and setters, and hand refreshed data in through
 * setLodingBean. The EventBus registration made in onCreate is undone in onDestroy.
 */
package com.lordator.happyzebra.ar.com.garretix.secondeditionbanma;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garretix.Scene;
import cn.garretix.engine.GarreTix3D;

import com.google.gson.Gson;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.ar.adapter.FaceAdapter;
import com.lordator.happyzebra.ar.adapter.ToolsAdapter;
import com.lordator.happyzebra.ar.bean.HttpEvent;
import com.lordator.happyzebra.ar.bean.LodingBean;
import com.lordator.happyzebra.ar.bean.ToolsBean;
import com.lordator.happyzebra.ar.fragment.PictureUploadFragment;
import com.lordator.happyzebra.ar.fragment.ReNameFragment;
import com.lordator.happyzebra.ar.fragment.SettingFragment;
import com.lordator.happyzebra.ar.fragment.ShopingFragment;
import com.lordator.happyzebra.ar.tool.AnimatorTool;
import com.lordator.happyzebra.ar.tool.HttpUtils;
import com.lordator.happyzebra.ar.tool.Tool;
import com.lordator.happyzebra.ar.tool.TypeValues;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The AR zebra screen: the engine shows the zebra over the camera picture, and the overlay shows
 * its name, gold, level and the three stat bars, the backpack (seven tabs: toys, food, cleaning,
 * faces, halos, cards, equipment), the shop, the settings and the screenshot menu. The user id
 * comes in the "uid" extra. Without a valid engine licence no zebra is shown; the overlay still
 * works against the server.
 */
public class ArScanActivity extends Activity implements View.OnClickListener {
    /**
     * Created even when the engine check fails, so FaceAdapter and getScene always get a non-null
     * Scene after onCreate.
     */
    private Scene scene;
    /**
     * Null until the first successful reply; showTools and the shop button do nothing while it is
     * null, and getLodingBean may return null then.
     */
    private LodingBean lodingBean;
    private int userID;
    private HttpUtils httpUtils;
    private ToolsAdapter toolsAdapter;
    private FaceAdapter faceAdapter;
    /**
     * The current backpack tab, numbered 1 to 7 as in Tool.checkTools. It starts on toys (1), and
     * showZebra shows it again after each reload.
     */
    private int toolType = 1;
    private String haloState = "1";
    private int haveWing;
    private int haveCrown;
    private int haveCloud;
    private boolean isOpenMusic = true;
    private boolean isOpenMa = true;
    private boolean isHindView = true;
    /**
     * Both toggles flip as soon as their animation is started, not when it ends, and pick the
     * direction of the next tap.
     */
    private boolean isToolOpen;
    private boolean isOperationOpen;

    private TextView tv_name, tv_name_welcon, tv_score, tv_tip;
    private ImageView iv_level, iv_mob, iv_food, iv_cleartool, iv_face, iv_halo, iv_dublecard, iv_wings;
    private ImageView iv_setting, iv_sousuo, iv_shop, iv_plus, iv_location, iv_phone, iv_rotate, iv_vedio;
    private ProgressBar progress_one, progress_tow, progress_tri;
    private RelativeLayout rl_status, rl_caozuo, rl_operationtow;
    private LinearLayout ll_tool;
    private RecyclerView rv_tools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ar_scan);
        // A missing extra gives uid 0, which is still sent in the request and passed to the
        // adapters and dialogs.
        userID = getIntent().getIntExtra("uid", 0);
        // Must run before the engine check, because a failed check shows tv_tip.
        initView();
        scene = new Scene(this);
        // A failed check does not stop setup: the adapters, the EventBus registration and the
        // request below still run.
        if (!initEngine()) {
            tv_tip.setVisibility(View.VISIBLE);
            Toast.makeText(this, "AR引擎授权验证失败", Toast.LENGTH_SHORT).show();
        }
        // Both adapters are made once with empty lists and later refilled through updateData; the
        // RecyclerView switches between them by tab.
        toolsAdapter = new ToolsAdapter(this, new ArrayList<ToolsBean>(), userID);
        faceAdapter = new FaceAdapter(this, new ArrayList<ToolsBean>(), scene);
        rv_tools.setAdapter(toolsAdapter);
        // Registering before the request is sent means a subscriber is already in place when the
        // reply event is posted.
        EventBus.getDefault().register(this);
        httpUtils = new HttpUtils(this);
        httpUtils.initBanMaMessage("http://api.service.example/Zebra_ar/index.php?c=api&a=getZebraMsg&uid=" + userID);
    }

    /**
     * The engine checks its licence key; a missing native library counts as a failed check.
     */
    private boolean initEngine() {
        try {
            return GarreTix3D.initialize(this, TypeValues.KEY);
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }

    private void initView() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name_welcon = (TextView) findViewById(R.id.tv_name_welcon);
        tv_score = (TextView) findViewById(R.id.tv_score);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        iv_level = (ImageView) findViewById(R.id.iv_level);
        progress_one = (ProgressBar) findViewById(R.id.progress_one);
        progress_tow = (ProgressBar) findViewById(R.id.progress_tow);
        progress_tri = (ProgressBar) findViewById(R.id.progress_tri);
        rl_status = (RelativeLayout) findViewById(R.id.rl_status);
        rl_caozuo = (RelativeLayout) findViewById(R.id.rl_caozuo);
        rl_operationtow = (RelativeLayout) findViewById(R.id.rl_operationtow);
        ll_tool = (LinearLayout) findViewById(R.id.ll_tool);
        iv_mob = (ImageView) findViewById(R.id.iv_mob);
        iv_food = (ImageView) findViewById(R.id.iv_food);
        iv_cleartool = (ImageView) findViewById(R.id.iv_cleartool);
        iv_face = (ImageView) findViewById(R.id.iv_face);
        iv_halo = (ImageView) findViewById(R.id.iv_halo);
        iv_dublecard = (ImageView) findViewById(R.id.iv_dublecard);
        iv_wings = (ImageView) findViewById(R.id.iv_wings);
        iv_setting = (ImageView) findViewById(R.id.iv_setting);
        iv_sousuo = (ImageView) findViewById(R.id.iv_sousuo);
        iv_shop = (ImageView) findViewById(R.id.iv_shop);
        iv_plus = (ImageView) findViewById(R.id.iv_plus);
        iv_location = (ImageView) findViewById(R.id.iv_location);
        iv_phone = (ImageView) findViewById(R.id.iv_phone);
        iv_rotate = (ImageView) findViewById(R.id.iv_rotate);
        iv_vedio = (ImageView) findViewById(R.id.iv_vedio);
        rv_tools = (RecyclerView) findViewById(R.id.rv_tools);
        // A horizontal layout puts the backpack items in one row that scrolls sideways.
        rv_tools.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // iv_rotate, iv_vedio and iv_location get no listener here, so onClick never sees them.
        View[] clickable = {tv_name, iv_mob, iv_food, iv_cleartool, iv_face, iv_halo, iv_dublecard,
                iv_wings, iv_setting, iv_sousuo, iv_shop, iv_plus, iv_phone};
        for (View view : clickable) {
            view.setOnClickListener(this);
        }
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so views may be touched here whatever
     * thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HttpEvent event) {
        // Events with any other code fall through both branches and are ignored.
        if (event.getCode() == TypeValues.EVENTBUS_INITMESSAGE_FAILURES) {
            Toast.makeText(this, "网络请求失败", Toast.LENGTH_SHORT).show();
        } else if (event.getCode() == TypeValues.EVENTBUS_INITMESSAGE_SUCCESS) {
            LodingBean bean = new Gson().fromJson(event.getJson(), LodingBean.class);
            if (bean.getCode() == 0) {
                // showZebra refills the backpack list, so the bean is not handed to setLodingBean.
                lodingBean = bean;
                showZebra();
            } else {
                Toast.makeText(this, "获取斑马信息失败：" + bean.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showZebra() {
        // Precondition: a code-0 reply carries zebra_data with zebra_value; neither is checked for
        // null here.
        LodingBean.ZebraDataBean zebra = lodingBean.getZebra_data();
        LodingBean.ZebraValueBean value = zebra.getZebra_value();
        tv_name.setText(zebra.getZebra_name());
        tv_name_welcon.setText(zebra.getZebra_name());
        // Appending "" turns the int into text; passing the bare int would make setText treat it
        // as a string resource id.
        tv_score.setText(zebra.getUser_score() + "");
        Tool.setLevelIcon(zebra.getZebra_level(), this);
        // The bars are placed as ToolsAdapter moves them: one clean, tow mood, tri food.
        progress_one.setProgress(value.getClean());
        progress_tow.setProgress(value.getMood());
        progress_tri.setProgress(value.getAmnual());
        // The engine gets the state name that Tool.judgeBanMaStatu picks from food, mood and
        // clean, in that argument order, which differs from the bar order above.
        scene.sendMessage("request:NativeJsBinding.EnterState", new String[]{
                Tool.judgeBanMaStatu(this, value.getAmnual(), value.getMood(), value.getClean())});
        // Shows the tab the user was on again, so a reload keeps the same tab selected.
        showTools(toolType);
    }

    /**
     * Selects a backpack tab (Tool.checkTools numbering) and fills the list from the loaded data.
     */
    private void showTools(int type) {
        // Before the first successful reply there is nothing to list, and the tab highlight is
        // left unchanged as well.
        if (lodingBean == null) {
            return;
        }
        toolType = type;
        Tool.checkTools(this, iv_mob, iv_food, iv_cleartool, iv_face, iv_halo, iv_dublecard, iv_wings, type);
        // Tab 4 (faces) has its own adapter, which holds the Scene; every other tab goes through
        // ToolsAdapter with a list from getTools.
        if (type == 4) {
            faceAdapter.updateData(Tool.getFaceTools(this, lodingBean));
            rv_tools.setAdapter(faceAdapter);
        } else {
            toolsAdapter.updateData(getTools(type));
            rv_tools.setAdapter(toolsAdapter);
        }
    }

    private List<ToolsBean> getTools(int type) {
        // 1 and any unknown number fall to toys; 4 never gets here, because showTools and
        // setLodingBean both keep the faces tab away.
        switch (type) {
            case 2:
                return Tool.getFoodTools(this, lodingBean);
            case 3:
                return Tool.getClearTools(this, lodingBean);
            case 5:
                return Tool.getHaloTools(this, lodingBean);
            case 6:
                return Tool.getCardTools(this, lodingBean);
            case 7:
                return Tool.getEquipTools(this, lodingBean);
            default:
                return Tool.getMobTools(this, lodingBean);
        }
    }

    @Override
    public void onClick(View view) {
        // Each tab button passes its fixed number; the rename and settings dialogs open at once,
        // but the shop opens only once data has loaded.
        switch (view.getId()) {
            case R.id.iv_mob:
                showTools(1);
                break;
            case R.id.iv_food:
                showTools(2);
                break;
            case R.id.iv_cleartool:
                showTools(3);
                break;
            case R.id.iv_face:
                showTools(4);
                break;
            case R.id.iv_halo:
                showTools(5);
                break;
            case R.id.iv_dublecard:
                showTools(6);
                break;
            case R.id.iv_wings:
                showTools(7);
                break;
            case R.id.tv_name:
                // All dialogs here use the tag "0", so findFragmentByTag cannot tell them apart.
                ReNameFragment.newInstance(userID).show(getFragmentManager(), "0");
                break;
            case R.id.iv_setting:
                SettingFragment.newInstance().show(getFragmentManager(), "0");
                break;
            case R.id.iv_shop:
                if (lodingBean != null) {
                    ShopingFragment.newInstance(userID).show(getFragmentManager(), "0");
                }
                break;
            case R.id.iv_sousuo:
                startSouSuo();
                break;
            case R.id.iv_plus:
                startOperation();
                break;
            case R.id.iv_phone:
                takeScreenshot();
                break;
        }
    }

    /**
     * Opens or closes the backpack panel; the settings button shows only while it is open.
     */
    public void startSouSuo() {
        // The height is read at tap time, so the panel must already be laid out. The two calls
        // pass the same three value pairs, swapped, so closing runs the opening values backwards.
        float height = ll_tool.getHeight();
        if (isToolOpen) {
            AnimatorTool.startAnimatorTool(this, false, rl_caozuo, ll_tool, iv_setting, iv_sousuo,
                    iv_plus, -height, 0, 0, height, 1, 0, true);
        } else {
            AnimatorTool.startAnimatorTool(this, true, rl_caozuo, ll_tool, iv_setting, iv_sousuo,
                    iv_plus, 0, -height, height, 0, 0, 1, true);
        }
        isToolOpen = !isToolOpen;
    }

    /**
     * Opens or closes the camera menu (screenshot, rotate, video) next to iv_plus.
     */
    private void startOperation() {
        // Buttons are spaced by 1.2 times iv_plus's width, with half of that as the second offset;
        // a 100 px button gives 120 and 60.
        float step = iv_plus.getWidth() * 1.2f;
        // Opening and closing use different AnimatorTool calls rather than one call reversed; only
        // the closing call is told whether the device is a tablet.
        if (isOperationOpen) {
            AnimatorTool.startSecondactionforue(Tool.isTablet(this), iv_phone, iv_rotate, iv_plus,
                    iv_vedio, 0, 0, 135, 0, iv_location, iv_sousuo, false, step, step / 2);
        } else {
            AnimatorTool.startfirstaction(true, iv_location, iv_sousuo, 1, 0);
            AnimatorTool.startSecondactiontri(iv_phone, iv_rotate, iv_plus, iv_vedio,
                    rl_operationtow, iv_location, iv_sousuo, true, step, step / 2);
        }
        isOperationOpen = !isOperationOpen;
    }

    /**
     * Saves what the screen shows as a PNG and offers it for sharing.
     */
    private void takeScreenshot() {
        View root = getWindow().getDecorView();
        // Math.max(1, …) keeps createBitmap from getting a zero size, which it rejects, when the
        // window has not been laid out yet.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The time in the name makes each shot a new file in the cache folder; the quality of 100
        // is ignored for PNG, which is lossless.
        File file = new File(getCacheDir(), "ar_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // On a write error a toast is shown and the upload dialog is not opened.
            Toast.makeText(this, "截图失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog gets the saved file's path, not the Bitmap.
        PictureUploadFragment.newInstance(file.getPath(), userID, Tool.isTablet(this))
                .show(getFragmentManager(), "0");
    }

    /**
     * Shows or hides the status overlay and the camera menu button.
     */
    public void hindviewSetting(int visibility) {
        // Takes View.VISIBLE, INVISIBLE or GONE and applies the same value to all four views.
        rl_status.setVisibility(visibility);
        tv_name_welcon.setVisibility(visibility);
        iv_plus.setVisibility(visibility);
        iv_location.setVisibility(visibility);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // toolsAdapter registers on EventBus itself, so it is unregistered here together with the
        // activity.
        toolsAdapter.unregisterEventBus();
    }

    public LodingBean getLodingBean() {
        return lodingBean;
    }

    /**
     * Keeps the new data and refills the backpack tab on show, so its stock stays current.
     */
    public void setLodingBean(LodingBean lodingBean) {
        this.lodingBean = lodingBean;
        // Refills only when the list adapter is actually on screen for a non-face tab; while the
        // faces tab shows, the new bean is only stored, and the next showTools call uses it.
        if (toolType != 4 && rv_tools.getAdapter() == toolsAdapter) {
            toolsAdapter.updateData(getTools(toolType));
        }
    }

    public int getUserID() {
        return userID;
    }

    public Scene getScene() {
        return scene;
    }

    public String getHaloState() {
        return haloState;
    }

    public void setHaloState(String haloState) {
        this.haloState = haloState;
    }

    public int getHaveWing() {
        return haveWing;
    }

    public void setHaveWing(int haveWing) {
        this.haveWing = haveWing;
    }

    public int getHaveCrown() {
        return haveCrown;
    }

    public void setHaveCrown(int haveCrown) {
        this.haveCrown = haveCrown;
    }

    public int getHaveCloud() {
        return haveCloud;
    }

    public void setHaveCloud(int haveCloud) {
        this.haveCloud = haveCloud;
    }

    public boolean isOpenMusic() {
        return isOpenMusic;
    }

    public void setOpenMusic(boolean openMusic) {
        isOpenMusic = openMusic;
    }

    public boolean isOpenMa() {
        return isOpenMa;
    }

    public void setOpenMa(boolean openMa) {
        isOpenMa = openMa;
    }

    public boolean isHindView() {
        return isHindView;
    }

    public void setHindView(boolean hindView) {
        isHindView = hindView;
    }

    public TextView getTv_name() {
        return tv_name;
    }

    public TextView getTv_name_welcon() {
        return tv_name_welcon;
    }

    public TextView getTv_score() {
        return tv_score;
    }

    public ImageView getIv_level() {
        return iv_level;
    }

    public ProgressBar getProgress_one() {
        return progress_one;
    }

    public ProgressBar getProgress_tow() {
        return progress_tow;
    }

    public ProgressBar getProgress_tri() {
        return progress_tri;
    }

    public ImageView getIv_mob() {
        return iv_mob;
    }

    public ImageView getIv_cleartool() {
        return iv_cleartool;
    }

    public ImageView getIv_food() {
        return iv_food;
    }

    public ImageView getIv_face() {
        return iv_face;
    }

    public ImageView getIv_halo() {
        return iv_halo;
    }

    public ImageView getIv_dublecard() {
        return iv_dublecard;
    }
}
