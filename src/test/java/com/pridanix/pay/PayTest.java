/*
 * Runs payment the way a game does, from Sdk.pay through the pay-way screen to the result on the
 * pay notifier. Every test starts with fresh User, Sdk and PridaNix singletons, an initialised SDK
 * and an empty notifier log. login() then gets a token from TestServer, and TestServer switches
 * such as rechargeCode, alipayByUrl or markPaid choose the answers the recharge and verify
 * requests get. Results arrive in got as short strings and in TrackingEntry as events, and
 * redirects show up as started intents or as the latest dialog.
 */
package com.pridanix.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.pridanix.TestServer;
import com.pridanix.activity.GuestRegistActivity;
import com.pridanix.activity.IdentifyActivity;
import com.pridanix.activity.PayActivity;
import com.pridanix.activity.WebPayActivity;
import com.pridanix.bean.GameRoleInfo;
import com.pridanix.bean.OrderInfo;
import com.pridanix.bean.UserParam;
import com.pridanix.callback.InitNotifier;
import com.pridanix.callback.PayNotifier;
import com.pridanix.dialog.IdentifyTipDialog;
import com.pridanix.dialog.PayLimitDialog;
import com.pridanix.login.LoginApiImpl;
import com.pridanix.sdk.PridaNix;
import com.pridanix.sdk.Sdk;
import com.pridanix.sdk.User;
import com.pridanix.util.ResUtil;
import com.pridanix.util.SdkUtil;
import com.pridanix.util.WebPayDialog;
import com.tracking.sdk.TrackingEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Pay, from Sdk.pay as a game calls it, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Notifier calls in arrival order, as "init", "ok <sdk order> <cp order>" or "failed <cp
     * order> <message>", so a whole sequence can be compared with one assertEquals.
     */
    private final List<String> got = new ArrayList<>();
    private Activity game;
    /**
     * Kept so that a test can pause and resume the pay screen.
     */
    private ActivityController<PayActivity> payScreen;

    @Before
    public void setUp() {
        TestServer.SERVER.reset();
        // Nulling the instance fields makes the next getInstance calls build new singletons, so no
        // login, token or pending order carries over between tests.
        User.instance = null;
        Sdk.instance = null;
        PridaNix.instance = null;
        // With a null next result PayTask reports no payment, and the SDK turns that into a failed
        // pay.
        PayTask.setNextResult(null);
        TrackingEntry.getInstance().events.clear();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        PridaNix.getInstance().setInitNotifier(new InitNotifier() {
            public void onSuccess(String info) { got.add("init"); }
            public void onFailed(String msg, String trace) { got.add("init failed " + msg); }
        });
        PridaNix.getInstance().setPayNotifier(new PayNotifier() {
            public void onSuccess(String sdkOrderNo, String cpOrderNo, String extra) { got.add("ok " + sdkOrderNo + " " + cpOrderNo); }
            public void onFailed(String cpOrderNo, String message, String trace) { got.add("failed " + cpOrderNo + " " + message); }
        });
        Sdk.getInstance().init(game, "p1", "k1", "g1");
        // Init is asynchronous; the assertion checks that it succeeded and that nothing else was
        // reported.
        TestServer.await(() -> !got.isEmpty());
        assertEquals(List.of("init"), got);
        got.clear();
    }

    /** Registers (openId given) or plays as a guest through the SDK's own login. */
    private void login(String openId) {
        // User.login is called only on the first login, because calling it while logged in logs
        // out; a later guest login goes straight through callLogin.
        if (!User.getInstance().isHasLogined()) {
            User.getInstance().login(game);
        }
        HashMap<String, Object> m = new HashMap<>();
        m.put("source", openId == null ? "GUEST" : "DEFAULT");
        if (openId != null) {
            m.put("open_id", openId);
            m.put("regist", 1);
        }
        m.put("password", SdkUtil.getMD5("pass1234"));
        m.put("passwordsee", "pass1234");
        // Clearing the token lets the wait below tell the new login's token from an old one.
        UserParam.setToken(null);
        new LoginApiImpl().callLogin(game, m);
        TestServer.await(() -> UserParam.getToken() != null);
        // Drains every screen the login started, such as the login screen, so the next started
        // intent is the pay screen.
        while (shadowOf(game).getNextStartedActivity() != null) {
        }
    }

    private static OrderInfo order() {
        OrderInfo o = new OrderInfo();
        o.setCpOrderInfo("cp1");
        // The amount is given as 600 and shows up in tracking events as 6.0, so the events carry
        // it divided by 100.
        o.setAmount(600);
        o.setGoodsName("gems");
        o.setGoodsID("g1");
        o.setCount(1);
        return o;
    }

    private static GameRoleInfo role() {
        GameRoleInfo r = new GameRoleInfo();
        r.setServerId("1");
        r.setGameRoleName("hero");
        return r;
    }

    private PayActivity openPay() {
        Sdk.getInstance().pay(game, order(), role());
        Intent i = shadowOf(game).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), i.getComponent().getClassName());
        payScreen = Robolectric.buildActivity(PayActivity.class, i).setup();
        return payScreen.get();
    }

    private ListView list(Activity a) {
        return a.findViewById(ResUtil.getId(a, "pay_way_list"));
    }

    private void choose(PayActivity pay, int pos) {
        ListView list = list(pay);
        // The item click is performed on the row view, with position and id both set to the index:
        // 0 for the first pay way, 1 for the second.
        list.performItemClick(list.getChildAt(pos), pos, pos);
    }

    @SuppressWarnings("unchecked")
    private <T extends Dialog> T awaitDialog(Class<T> type) {
        // The latest dialog must both be of the given type and be showing, so an earlier dialog of
        // that type that has been closed does not count.
        TestServer.await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return (T) ShadowDialog.getLatestDialog();
    }

    private String text(Dialog d, String id) {
        return ((TextView) d.findViewById(ResUtil.getId(game, id))).getText().toString();
    }

    private void click(Dialog d, String id) {
        d.findViewById(ResUtil.getId(game, id)).performClick();
    }

    private String webUrl(WebPayDialog d) {
        // The dialog's WebView is the first child of its content view, and its shadow gives the
        // last URL it loaded.
        WebView web = (WebView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void roleKeepsItsUidThroughTheParcel() {
        GameRoleInfo r = role();
        r.setUid("u1");
        Parcel p = Parcel.obtain();
        r.writeToParcel(p, 0);
        // The position must be rewound to 0 before reading, or the creator would start after the
        // written data.
        p.setDataPosition(0);
        GameRoleInfo copy = GameRoleInfo.CREATOR.createFromParcel(p);
        assertEquals("u1", copy.getUid());
        assertEquals("hero", copy.getGameRoleName());
    }

    @Test
    public void refusedWhenNotLoggedInOrChargingClosed() {
        Sdk.getInstance().pay(game, order(), role());
        login("player1");
        UserParam.setEnableCharge(0);
        Sdk.getInstance().pay(game, order(), role());
        // Both refusals are reported synchronously and in call order: "please log in first", then
        // "charging not open".
        assertEquals(List.of("failed cp1 请先登录", "failed cp1 充值未开放"), got);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void alipayByOrderStringUnpaidThenPaid() {
        login("player1");
        PayActivity pay = openPay();
        ListView list = list(pay);
        String[][] rows = {{"支付宝", "qg_pay_way_ali"}, {"微信支付", "qg_pay_way_wechat"}};
        // The list shows exactly two pay ways, Alipay then WeChat, each with its own name and icon
        // resource.
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < 2; i++) {
            TextView name = list.getChildAt(i).findViewById(ResUtil.getId(pay, "pay_way_name"));
            ImageView icon = list.getChildAt(i).findViewById(ResUtil.getId(pay, "pay_way_icon"));
            assertEquals(rows[i][0], name.getText().toString());
            assertEquals(ResUtil.getDrawableId(pay, rows[i][1]), shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        choose(pay, 0);
        TestServer.await(() -> !got.isEmpty());
        // With no PayTask result the pay fails with "支付失败" and the pay screen closes; the recharge
        // request named the alipay channel.
        assertEquals(List.of("failed cp1 支付失败"), got);
        assertTrue(pay.isFinishing());
        assertEquals("alipay", TestServer.SERVER.lastRequests.get("/sdk/recharge").get("pay_channel"));

        got.clear();
        PayTask.setNextResult("9000");
        pay = openPay();
        choose(pay, 0);
        TestServer.await(() -> !got.isEmpty());
        // Result code 9000 pays the order: the reported order number is SDK followed by digits,
        // and the same number appears in the charge tracking event.
        assertTrue(got.get(0), got.get(0).matches("ok SDK\\d+ cp1"));
        String orderNo = got.get(0).split(" ")[1];
        assertTrue(TrackingEntry.getInstance().events.contains("charge:" + orderNo + ":6.0"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void alipayByUrlOpensWebPay() {
        // alipayByUrl makes the recharge answer with a URL, so WebPayActivity opens instead of
        // PayTask.
        TestServer.SERVER.alipayByUrl = true;
        login("player1");
        choose(openPay(), 0);
        Intent[] next = new Intent[1];
        // The intent is stored in an array because a lambda can only write through a final
        // reference.
        TestServer.await(() -> (next[0] = shadowOf(game).getNextStartedActivity()) != null);
        assertEquals(WebPayActivity.class.getName(), next[0].getComponent().getClassName());
        String url = next[0].getStringExtra("url");
        assertTrue(url, url.startsWith(TestServer.SERVER.baseUrl() + "/pay/page?order_num=SDK"));
        WebPayActivity web = Robolectric.buildActivity(WebPayActivity.class, next[0]).setup().get();
        WebView view = web.findViewById(ResUtil.getId(web, "webpay_webview"));
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void wechatResultReachesGameOnItsNextResume() {
        login("player1");
        for (boolean paid : new boolean[]{true, false}) {
            got.clear();
            PayActivity pay = openPay();
            choose(pay, 1);
            WebPayDialog web = awaitDialog(WebPayDialog.class);
            // The WebPayDialog fills the full height of the window.
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, web.getWindow().getAttributes().height);
            String url = webUrl(web);
            assertTrue(url, url.startsWith(TestServer.SERVER.baseUrl() + "/pay/page?order_num=SDK"));
            // The order number is everything after the first '=' in the pay-page URL.
            String orderNo = url.substring(url.indexOf('=') + 1);
            if (paid) {
                TestServer.SERVER.markPaid(orderNo);
            }
            // Resuming the pay screen closes it without reporting anything; the result comes only
            // when the game's onResume checks the order with /sdk/verify.
            payScreen.pause().resume();
            assertTrue(pay.isFinishing());
            assertTrue(got.isEmpty());
            Sdk.getInstance().onResume(game);
            TestServer.await(() -> !got.isEmpty());
            assertEquals(orderNo, TestServer.SERVER.lastRequests.get("/sdk/verify").get("order_num"));
            assertEquals(List.of(paid ? "ok " + orderNo + " cp1" : "failed cp1 订单未支付"), got);
            assertEquals(paid, TrackingEntry.getInstance().events.contains("charge:" + orderNo + ":6.0"));
            // After the check the order is removed from payOrders, so each pending order is
            // verified once.
            assertTrue(Sdk.getInstance().payOrders.isEmpty());
        }
    }

    @Test
    public void payLimitConfirmContinuesAndOtherCodeConfirmCloses() {
        login("player1");
        // Code 5100 on recharge brings a PayLimitDialog asking whether to pay over the
        // single-payment limit; confirming goes on to the web pay dialog and keeps the pay screen
        // open.
        TestServer.SERVER.rechargeCode = 5100;
        PayActivity pay = openPay();
        choose(pay, 1);
        PayLimitDialog limit = awaitDialog(PayLimitDialog.class);
        assertEquals("单笔支付金额超过限额，是否继续支付？", text(limit, "pay_limit_text"));
        click(limit, "pay_limit_sure");
        assertFalse(limit.isShowing());
        assertTrue(webUrl(awaitDialog(WebPayDialog.class)).contains("/pay/page?order_num=SDK"));
        assertFalse(pay.isFinishing());

        TestServer.SERVER.rechargeCode = 1005;
        pay = openPay();
        choose(pay, 0);
        limit = awaitDialog(PayLimitDialog.class);
        // Any other error code shows the same dialog with the code in the message, and confirming
        // closes the pay screen.
        assertEquals("下单失败（1005）", text(limit, "pay_limit_text"));
        assertFalse(pay.isFinishing());
        click(limit, "pay_limit_sure");
        assertTrue(pay.isFinishing());
    }

    @Test
    public void identifyCodeSendsGuestToBindingAndOthersToRealName() {
        login("player1");
        UserParam.setNeedIdentify(5);
        // With need-identify 5 and recharge code 5004 an IdentifyTipDialog appears; its confirm
        // sends a registered account to IdentifyActivity with from "pay" and a guest to
        // GuestRegistActivity with from "rename".
        TestServer.SERVER.rechargeCode = 5004;
        String[][] cases = {{IdentifyActivity.class.getName(), "pay"}, {GuestRegistActivity.class.getName(), "rename"}};
        for (String[] c : cases) {
            if (c[1].equals("rename")) {
                // The second case switches to a guest while staying logged in.
                login(null);
            }
            choose(openPay(), 0);
            IdentifyTipDialog tip = awaitDialog(IdentifyTipDialog.class);
            assertEquals("根据国家规定，未实名认证的账号无法充值，请先完成实名认证", text(tip, "delete_account"));
            click(tip, "identify_tip_sure");
            Intent next = shadowOf(game).getNextStartedActivity();
            assertEquals(c[0], next.getComponent().getClassName());
            assertEquals(c[1], next.getStringExtra("from"));
        }
    }

    @Test
    public void expiredTokenOnlyToasts() {
        login("player1");
        UserParam.setToken("expired");
        PayActivity pay = openPay();
        choose(pay, 0);
        // An expired token only shows the "login expired" toast: the notifier gets nothing, the
        // pay screen stays open, and no dialog or screen opens.
        TestServer.await(() -> "登录已失效，请重新登录后充值".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(got.isEmpty());
        assertFalse(pay.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void callAliKeepsActivityOpenAndCallWebPayShowsDialog() {
        PayTask.setNextResult("9000");
        // callAli pays an order string directly, outside the pay screen; success shows a toast but
        // reaches neither the pay notifier nor tracking.
        Sdk.getInstance().callAli(game, "app_id=h5&order_num=H1", false);
        TestServer.await(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(game.isFinishing());
        assertTrue(got.isEmpty());
        assertTrue(TrackingEntry.getInstance().events.stream().noneMatch(e -> e.startsWith("charge")));

        // callWebPay loads the given URL unchanged in a WebPayDialog.
        Sdk.getInstance().callWebPay(game, "https://pay.example/h5");
        WebPayDialog web = awaitDialog(WebPayDialog.class);
        assertEquals("https://pay.example/h5", webUrl(web));
    }
}
