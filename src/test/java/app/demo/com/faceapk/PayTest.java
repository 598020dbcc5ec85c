/*
 * Calls the page's pay and login methods on the MainActivity that Started brings up, then checks
 * the javascript:cb(...) script the web view receives. For WeChat, installWeChat gives the
 * Robolectric package manager a com.tencent.mm package the SDK will accept. A test then decodes
 * the request intent the SDK starts, and wechatAnswers sends a reply back over the SDK's message
 * channel to the app's entry activity, whose handling writes the script. Alipay runs for real and
 * the test only expects a failure result in the callback, so it waits for the script instead of
 * reading it at once.
 */
package app.demo.com.faceapk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import app.demo.com.faceapk.wxapi.WXEntryActivity;
import app.demo.com.faceapk.wxapi.WXPayEntryActivity;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.lang.reflect.Field;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Pay and sign in through the real Alipay and WeChat SDKs; a run plays WeChat's side. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends Started {
    /**
     * The order JSON the page hands to pay_wx; payWxSendsTheOrderAndAnswersThePage checks that
     * prepayid and partnerid reach the PayReq.
     */
    private static final String ORDER = "{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pp1\","
            + "\"noncestr\":\"n1\",\"timestamp\":\"123\",\"sign\":\"s1\"}";
    /** WeChat on the device as a user has it: its package, signing certificate and pay entry. */
    static void installWeChat() throws Exception {
        // The certificate comes from the SDK's private WX_APP_SIGNATURE field by reflection, so
        // the package is signed with the value the SDK itself holds for WeChat.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature((String) cert.get(null))};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = "com.tencent.mm";
        wx.applicationInfo.metaData = new Bundle();
        // This meta-data names the class the pay request is addressed to; the test later checks
        // only the package of the started intent.
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(App.app().getPackageManager()).installPackage(wx);
    }

    /** WeChat answers through the SDK's own channel; the entry activity it opens handles the answer. */
    static void wechatAnswers(BaseResp resp, Class<? extends Activity> entry) throws Exception {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = App.app().getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = bundle;
        args.token = "com.tencent.mm.openapi.token";
        // Sending from a context of com.tencent.mm makes the message come from WeChat's package,
        // so installWeChat must have run first or createPackageContext fails.
        assertTrue(MMessageActV2.send(App.app().createPackageContext("com.tencent.mm", 0), args));
        Intent open = shadowOf(App.app()).getNextStartedActivity();
        assertEquals(entry.getName(), open.getComponent().getClassName());
        // The entry activity must finish itself once it has handled the reply; App.idle then runs
        // the posted work that writes the script to the web view.
        assertTrue(Robolectric.buildActivity(entry, open).setup().get().isFinishing());
        App.idle();
    }

    @Test
    public void payAliAnswersThePageFromAlipaysResult() throws Exception {
        // An empty order goes in first. The checks below look only at the latest script, which has
        // to be a failure in either case.
        App.page(a).pay_ali("cb", "", "opt");
        App.page(a).pay_ali("cb", "app_id=2021000000000000&method=alipay.trade.app.pay&sign=abc", "opt");
        // Alipay answers off the main thread, so the test polls until a script appears.
        App.waitFor(() -> a.webView.getLastScript() != null);
        String js = a.webView.getLastScript();
        assertTrue(js, js.startsWith("javascript:cb('") && js.endsWith("','opt')"));
        // Strips the wrapper to leave the JSON argument: javascript:cb('{...}','opt') becomes
        // {...}.
        JSONObject answer = JSONObject.fromObject(js.substring("javascript:cb('".length(), js.length() - "','opt')".length()));
        assertEquals(1, answer.getInt("error"));
        assertTrue(answer.getString("code").matches("\\d{4}"));
        // A four-digit code other than 9000, alongside error 1, shows that Alipay returned a
        // result and the page was told of a failure.
        assertNotEquals("9000", answer.getString("code"));
        assertTrue(answer.getString("msg").length() > 0);
    }

    @Test
    public void payWxWithoutWeChatAsksToInstallIt() {
        App.page(a).pay_wx("cb", ORDER, "opt");
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // Without WeChat, pay_wx only shows the toast and starts no activity.
        assertNull(shadowOf(App.app()).getNextStartedActivity());
    }

    @Test
    public void payWxSendsTheOrderAndAnswersThePage() throws Exception {
        installWeChat();
        App.page(a).pay_wx("cb", ORDER, "opt");
        Intent request = shadowOf(App.app()).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        PayReq req = new PayReq();
        req.fromBundle(request.getExtras());
        assertEquals("pp1", req.prepayId);
        assertEquals("p1", req.partnerId);
        // The package value is fixed, because ORDER carries no package field.
        assertEquals("Sign=WXPay", req.packageValue);
        PayResp paid = new PayResp();
        paid.errCode = 0;
        wechatAnswers(paid, WXPayEntryActivity.class);
        // errCode 0 maps to error 0 and code "0"; the -2 reply below maps to error 1 with the
        // cancel message and code "-2".
        assertEquals("javascript:cb('{\"msg\":\"支付成功\",\"code\":\"0\",\"error\":0}','opt')", a.webView.getLastScript());
        PayResp cancelled = new PayResp();
        cancelled.errCode = -2;
        wechatAnswers(cancelled, WXPayEntryActivity.class);
        assertEquals("javascript:cb('{\"msg\":\"已取消支付\",\"code\":\"-2\",\"error\":1}','opt')", a.webView.getLastScript());
    }

    @Test
    public void wxloginSendsAuthAndHandsTheCodeToThePage() throws Exception {
        App.page(a).wxlogin("cb");
        // Before installation, wxlogin shows its own toast text, different from pay_wx's.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        installWeChat();
        App.page(a).wxlogin("cb");
        Intent request = shadowOf(App.app()).getNextStartedActivity();
        SendAuth.Req req = new SendAuth.Req();
        req.fromBundle(request.getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "abc";
        wechatAnswers(resp, WXEntryActivity.class);
        // The auth code goes to the page as a bare quoted string, not as JSON.
        assertEquals("javascript:cb('abc')", a.webView.getLastScript());
    }
}
