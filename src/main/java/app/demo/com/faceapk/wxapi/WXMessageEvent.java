/*
 * EventBus message from WXPayEntryActivity carrying a pay response map whose "code" key holds the
 * integer errCode.
 */
package app.demo.com.faceapk.wxapi;

import java.util.Map;

/**
 * 微信支付结果消息
 */
public class WXMessageEvent {
    private final Map<String, Object> message;

    public WXMessageEvent(Map<String, Object> message) {
        this.message = message;
    }

    public Map<String, Object> getMessage() {
        return message;
    }
}
