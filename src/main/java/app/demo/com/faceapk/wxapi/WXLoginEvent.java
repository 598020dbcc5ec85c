/*
 * EventBus message from WXEntryActivity carrying a login response map whose "code" key holds the
 * auth code.
 */
package app.demo.com.faceapk.wxapi;

import java.util.Map;

/**
 * 微信登录结果消息
 */
public class WXLoginEvent {
    private final Map<String, Object> message;

    public WXLoginEvent(Map<String, Object> message) {
        this.message = message;
    }

    public Map<String, Object> getMessage() {
        return message;
    }
}
