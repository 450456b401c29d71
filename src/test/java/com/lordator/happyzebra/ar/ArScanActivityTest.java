/*
 * Tests the AR zebra screen against the replacement server, observing the engine's scene calls as
 * log lines under the "Scene" tag. setUp stores an empty zebra for user 2 and gives that user 100
 * gold. Each test fills the zebra's state, then open builds the activity for uid 2 and waits until
 * the loading reply is parsed. Clicks on the screen, its backpack list and the dialog fragments it
 * shows under tag "0" are each followed by idling the main looper. waitFor polls with real sleeps
 * because replies arrive on OkHttp threads.
 */
package com.lordator.happyzebra.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.ar.adapter.FaceAdapter;
import com.lordator.happyzebra.ar.bean.LodingBean;
import com.lordator.happyzebra.ar.com.garretix.secondeditionbanma.ArScanActivity;
import com.lordator.happyzebra.ar.fragment.AddCradFragment;
import com.lordator.happyzebra.ar.fragment.AddToolFragment;
import com.lordator.happyzebra.ar.fragment.BayShopingFragment;
import com.lordator.happyzebra.ar.fragment.PictureUploadFragment;
import com.lordator.happyzebra.ar.fragment.ReNameFragment;
import com.lordator.happyzebra.ar.fragment.SettingFragment;
import com.lordator.happyzebra.ar.fragment.ShopingFragment;
import com.lordator.happyzebra.ar.fragment.WarnFragment;
import com.lordator.happyzebra.ar.tool.InitClient;
import com.lordator.happyzebra.ar.tool.Tool;
import com.lordator.happyzebra.umeng.ShareMenuActivity;
import com.lordator.replacement.ReplacementServer;
import com.lordator.replacement.State;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The AR zebra screen against the server replacement; the engine's licence check fails here. */
@RunWith(RobolectricTestRunner.class)
public class ArScanActivityTest {
    private ReplacementServer server;
    /**
     * Kept so tearDown can pause, stop and destroy the activity, and so a test can recreate it.
     */
    private ActivityController<ArScanActivity> controller;
    private ArScanActivity activity;
    /**
     * The same object sits in the server state, so tests set it before open and read it afterwards
     * to see what the server recorded.
     */
    private State.Zebra zebra;

    @Before
    public void setUp() {
        server = ReplacementServer.start();
        zebra = new State.Zebra();
        server.state.zebras.put("2", zebra);
        server.state.user("2").gold = "100";
    }

    @After
    public void tearDown() {
        // EventBus's main-thread poster stalls for good if a test ends with an event in flight
        OkHttpClient client = InitClient.getInstance(RuntimeEnvironment.getApplication());
        // Waits until the shared client has no running calls, so no reply lands after the activity
        // is gone.
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        // controller is still null when a test failed before open.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Drains work posted during destroy before the server goes away.
        ShadowLooper.idleMainLooper();
        server.stop();
    }

    private void open() {
        // uid is an int extra; 2 matches the zebra stored in setUp.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArScanActivity.class).putExtra("uid", 2);
        controller = Robolectric.buildActivity(ArScanActivity.class, intent).setup();
        activity = controller.get();
        // The loading bean appears once the load reply is parsed, which marks the screen as ready.
        waitFor(() -> activity.getLodingBean() != null);
    }

    private static void waitFor(BooleanSupplier done) {
        // A ten-second real-time limit; once it passes, the assertion fails the test with "timed
        // out".
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round advances the looper clock and real time by 20 ms, so posted delays and
            // network threads both make progress.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static List<String> scene() {
        List<String> messages = new ArrayList<>();
        // Only the messages are kept, in logging order, so tests can compare exact sequences or
        // membership.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Scene")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the backpack item at position after the tab's list is laid out. */
    private void clickTool(int position) {
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv_tools);
        ShadowLooper.idleMainLooper();
        // RecyclerView creates view holders only during layout, so the list is measured 1000 px
        // wide and at most 200 high, then laid out. findViewHolderForAdapterPosition returns null
        // for a position that did not get laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1000, rv.getMeasuredHeight());
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(
                rv.getAdapter() instanceof FaceAdapter ? R.id.iv_face_icon : R.id.iv_tool_icon).performClick();
        ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    private <T extends DialogFragment> T dialog(Class<T> type) {
        ShadowLooper.idleMainLooper();
        // The screen's dialog fragments are all expected under tag "0" of the platform fragment
        // manager, so only the latest one can be found.
        DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag("0");
        // On failure the message shows the fragment found, or null.
        assertTrue(String.valueOf(f), type.isInstance(f) && f.getDialog().isShowing());
        return (T) f;
    }

    private static void clickIn(DialogFragment f, int id) {
        f.getDialog().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void type(DialogFragment f, int id, String text) {
        ((EditText) f.getDialog().findViewById(id)).setText(text);
    }

    private ShopingFragment shop() {
        click(R.id.iv_shop);
        return dialog(ShopingFragment.class);
    }

    private static void clickShopItem(ShopingFragment shop, int position) {
        GridView grid = (GridView) shop.getDialog().findViewById(R.id.gridView);
        // The grid cell is built through the adapter and clicked directly, without layout.
        grid.getAdapter().getView(position, null, grid).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String shopType(ShopingFragment shop) {
        return ((TextView) shop.getDialog().findViewById(R.id.tv_type_name)).getText().toString();
    }

    @Test
    public void licenceFailsAndTheStatusShowsTheLoadedZebra() {
        // These values are stored before open. The bars show clean on progress_one (300), mood on
        // progress_tow (700) and amnual on progress_tri (900).
        zebra.zebra_name = "Stripes";
        zebra.mood = 700;
        zebra.amnual = 900;
        zebra.clean = 300;
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_tip).getVisibility());
        assertEquals("Stripes", activity.getTv_name().getText().toString());
        assertEquals("Stripes", activity.getTv_name_welcon().getText().toString());
        assertEquals("100", activity.getTv_score().getText().toString());
        assertNotNull(activity.getIv_level().getDrawable());
        assertEquals(300, activity.getProgress_one().getProgress());
        assertEquals(700, activity.getProgress_tow().getProgress());
        assertEquals(900, activity.getProgress_tri().getProgress());
        // With the licence check failing, only the enter-state request reaches the scene log.
        assertEquals("[request:NativeJsBinding.EnterState [Sag,clean]]", scene().toString());
    }

    @Test
    public void usingAToyRaisesMoodAndPlaysItsAnimation() {
        // Item "101" is stocked twice, so using one leaves 1 on the server.
        zebra.stock.put("101", 2);
        open();
        clickTool(0);
        // Using the toy brings mood to 550 in the bar and in the loaded bean, and the scene log
        // gains the toy's animation.
        waitFor(() -> activity.getProgress_tow().getProgress() >= 550);
        assertEquals(1, (int) zebra.stock.get("101"));
        assertEquals(550, activity.getLodingBean().getZebra_data().getZebra_value().getMood());
        assertTrue(scene().contains("request:NativeJsBinding.playAnim [101]"));
        assertTrue(scene().contains("request:NativeJsBinding.EnterState [Sag,clean]"));
    }

    @Test
    public void aFullStatAsksBeforeUsingTheProp() {
        zebra.stock.put("101", 1);
        // Mood 1200 makes the stat full, so using the prop first shows a warning; confirming it
        // still spends the item and plays its animation.
        zebra.mood = 1200;
        open();
        clickTool(0);
        clickIn(dialog(WarnFragment.class), R.id.but_ok);
        waitFor(() -> zebra.stock.get("101") == 0);
        waitFor(() -> scene().contains("request:NativeJsBinding.playAnim [101]"));
    }

    @Test
    public void haloShowsAndHidesOnTheSecondTap() {
        open();
        click(R.id.iv_halo);
        // The first tap on the halo tab's first item shows the prop and the second hides it; entry
        // 0 of the scene log is the enter-state request.
        clickTool(0);
        clickTool(0);
        assertEquals("request:NativeJsBinding.PropShow [0:0:0:0,Green,1]", scene().get(1));
        assertEquals("request:NativeJsBinding.PropShow [0:0:0:1]", scene().get(2));
    }

    @Test
    public void usingACardSpendsItAndDropsItFromTheBackpack() {
        Map<String, Object> card = new LinkedHashMap<>();
        // The card's keys mirror the server's card_data entries, and its doubly_value of 2 should
        // end up in zebra.doubly.
        card.put("doubly_value", 2);
        card.put("card_sn", "CARD-9");
        zebra.card_data.add(card);
        open();
        click(R.id.iv_dublecard);
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv_tools);
        // The backpack lists the one card before use and none after.
        assertEquals(1, rv.getAdapter().getItemCount());
        clickTool(0);
        waitFor(() -> rv.getAdapter().getItemCount() == 0);
        assertEquals(2, zebra.doubly);
    }

    @Test
    public void ownedEquipmentTogglesOnTheZebraOthersDoNot() {
        // The zebra owns only the crown. Of the two items tapped, only the owned one changes
        // state: the wing flag stays 0 and the crown flag becomes 1.
        zebra.zebra_equip.add("crown");
        open();
        click(R.id.iv_wings);
        clickTool(0);
        clickTool(2);
        assertEquals(0, activity.getHaveWing());
        assertEquals(1, activity.getHaveCrown());
        assertEquals("request:NativeJsBinding.PropShow [0:1:0:1]", scene().get(1));
    }

    @Test
    public void anUnlockedFacePlaysLockedOnesDoNot() {
        open();
        click(R.id.iv_face);
        clickTool(0);
        // Only one of the two faces tapped plays, so the log holds a single animation request
        // after the enter-state request.
        clickTool(13);
        assertEquals("[request:NativeJsBinding.EnterState [Sag,clean], request:NativeJsBinding.playAnim [014]]",
                scene().toString());
    }

    @Test
    public void theShopCyclesThroughItsFiveCategories() {
        open();
        ShopingFragment shop = shop();
        List<String> names = new ArrayList<>();
        // Five right clicks return to the first category, and a left click from the first wraps to
        // the last.
        for (int i = 0; i < 5; i++) {
            names.add(shopType(shop));
            clickIn(shop, R.id.iv_check_right);
        }
        assertEquals("[玩具, 食物, 清洁, 装备, 倍增卡]", names.toString());
        assertEquals("玩具", shopType(shop));
        clickIn(shop, R.id.iv_check_left);
        assertEquals("倍增卡", shopType(shop));
    }

    @Test
    public void goldForExactlyOneItemBuysIt() {
        // 5 gold buys the first toy and leaves 0, so an exact balance is accepted.
        server.state.user("2").gold = "5";
        open();
        clickShopItem(shop(), 0);
        clickIn(dialog(BayShopingFragment.class), R.id.but_ok);
        waitFor(() -> "0".equals(activity.getTv_score().getText().toString()));
        assertEquals(1, (int) zebra.stock.get("101"));
        assertEquals("购买成功，请到背包中使用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCardCodeIsRedeemedIntoTheBackpack() {
        open();
        ShopingFragment shop = shop();
        // One left click from the first category reaches the card category, whose first cell opens
        // the code dialog.
        clickIn(shop, R.id.iv_check_left);
        clickShopItem(shop, 0);
        AddCradFragment add = dialog(AddCradFragment.class);
        type(add, R.id.et_crad, "CARD-0002");
        clickIn(add, R.id.but_ok);
        waitFor(() -> activity.getLodingBean().getCard_data().size() == 1);
        assertEquals("CARD-0002", activity.getLodingBean().getCard_data().get(0).getCard_sn());
    }

    @Test
    public void anEquipmentCodeIsRedeemedThenPutOn() {
        open();
        ShopingFragment shop = shop();
        // Two left clicks reach the equipment category.
        clickIn(shop, R.id.iv_check_left);
        clickIn(shop, R.id.iv_check_left);
        clickShopItem(shop, 0);
        AddToolFragment add = dialog(AddToolFragment.class);
        type(add, R.id.et_crad, "WING-0001");
        clickIn(add, R.id.but_ok);
        waitFor(() -> activity.getLodingBean().getEquip_data().size() == 1);
        // After redeeming, the same first cell puts the owned equipment on, which the server
        // records as well.
        clickShopItem(shop, 0);
        waitFor(() -> activity.getLodingBean().getZebra_data().getZebra_equip().contains("wing"));
        assertTrue(zebra.zebra_equip.contains("wing"));
    }

    @Test
    public void renameAsksForANameThenRenames() {
        open();
        click(R.id.tv_name);
        ReNameFragment rename = dialog(ReNameFragment.class);
        // An empty name only shows a toast, and the dialog stays open for typing.
        clickIn(rename, R.id.but_ok);
        assertEquals("请输入新昵称后再确认", ShadowToast.getTextOfLatestToast());
        // Surrounding spaces are trimmed before the rename.
        type(rename, R.id.et_rename, " Dots ");
        clickIn(rename, R.id.but_ok);
        waitFor(() -> "Dots".equals(activity.getTv_name().getText().toString()));
        assertEquals("Dots", zebra.zebra_name);
        assertEquals("Dots", activity.getTv_name_welcon().getText().toString());
    }

    @Test
    public void settingsSwitchMusicSoundAndTheOverlay() {
        open();
        click(R.id.iv_sousuo);
        click(R.id.iv_setting);
        SettingFragment settings = dialog(SettingFragment.class);
        // Each switch turns one flag off and sends its close-or-open request with false.
        clickIn(settings, R.id.iv_musce);
        clickIn(settings, R.id.iv_banma_musce);
        assertFalse(activity.isOpenMusic());
        assertFalse(activity.isOpenMa());
        assertTrue(scene().contains("request:NativeJsBinding.BgmCloseOrOpen [false]"));
        assertTrue(scene().contains("request:NativeJsBinding.MusicCloseOrOpen [false]"));
        // The hide switch makes the status overlay GONE and clears isHindView.
        clickIn(settings, R.id.iv_hind);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_status).getVisibility());
        assertFalse(activity.isHindView());
    }

    /** Opens the screen with the OSS settings and takes a screenshot from the capture menu. */
    private void openScreenshot() {
        // The preferences file and keys are read by name, so they must match the app's spellings;
        // the endpoint host decides the URL shape checked in the share test.
        RuntimeEnvironment.getApplication().getSharedPreferences("ADHZ_FiILE", 0).edit()
                .putString("END_POINT", "http://oss.example.com").putString("OSS_BUCKET", "zebra")
                .putString("OSS_ACCESS_KEY", "ak").putString("OSS_SECRET_KEY", "sk").commit();
        open();
        click(R.id.iv_plus);
        click(R.id.iv_phone);
    }

    @Test
    public void aScreenshotIsUploadedAndShared() {
        openScreenshot();
        clickIn(dialog(PictureUploadFragment.class), R.id.but_shard);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareMenuActivity.class.getName(), share.getComponent().getClassName());
        String url = share.getStringExtra("url");
        // a host outside Aliyun's domains is taken as the bucket's own domain
        assertTrue(url, url.startsWith("http://oss.example.com/ar/2/ar_"));
        assertTrue(server.state.objects.containsKey(url.substring(7)));
    }

    @Test
    public void aScreenshotClosedBeforeItsUploadEndsIsStillShared() {
        openScreenshot();
        PictureUploadFragment upload = dialog(PictureUploadFragment.class);
        upload.getDialog().findViewById(R.id.but_shard).performClick();
        // The dialog is closed right after the share starts, before the upload can finish.
        upload.getDialog().findViewById(R.id.ll_bian).performClick();
        // Advancing the looper one second lets the dismissal take effect.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(upload.isAdded());
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ShareMenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPromptOpenWhenTheScreenIsRecreatedCloses() {
        zebra.stock.put("101", 1);
        zebra.mood = 1200;
        open();
        // The full mood makes the warning appear, as in aFullStatAsksBeforeUsingTheProp.
        clickTool(0);
        dialog(WarnFragment.class);
        // recreate destroys and rebuilds the activity along with its fragments, so the new
        // activity must be taken from the controller.
        controller.recreate();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        // the re-created prompt has no backpack to answer
        assertEquals(null, activity.getFragmentManager().findFragmentByTag("0"));
        // Waiting for the reload leaves tearDown with no calls in flight.
        waitFor(() -> activity.getLodingBean() != null);
    }

    @Test
    public void equipmentChecksTolerateAReplyWithoutLists() {
        open();
        click(R.id.iv_face);
        // The reply has no card, equipment or zebra_equip lists, so the lookups below run with
        // those lists absent.
        activity.setLodingBean(new Gson().fromJson("{code:0,zebra_data:{zebra_level:1}}", LodingBean.class));
        assertFalse(Tool.getEquipTool("wing", activity));
        // Without the lists, getEquipTool returns false and getEquipDaTaTool returns an empty
        // string instead of throwing.
        assertEquals("", Tool.getEquipDaTaTool("wing", activity));
    }
}
