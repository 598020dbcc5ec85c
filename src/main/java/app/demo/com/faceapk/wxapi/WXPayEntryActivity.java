/*
 * Reuses WXEntryActivity's intent handling but replaces onResp. Only pay responses post a
 * WXMessageEvent, with errCode under "code", and every response closes the screen.
 */
package app.demo.com.faceapk.wxapi;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果回调: WeChat opens it by this name; the intent handling is WXEntryActivity's.
 */
public class WXPayEntryActivity extends WXEntryActivity {
    @Override
    public void onResp(BaseResp resp) {
        // Login responses post nothing here, unlike in the parent.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("code", resp.errCode);
            EventBus.getDefault().post(new WXMessageEvent(map));
        }
        finish();
    }
}
