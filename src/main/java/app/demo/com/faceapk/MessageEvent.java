/*
 * Wraps one bitmap, held in the public field currentRen.
 */
package app.demo.com.faceapk;

import android.graphics.Bitmap;

/**
 * 发送消息的实体类
 */

public class MessageEvent {
    public Bitmap currentRen=null;
    public MessageEvent(Bitmap bitmap){
        this.currentRen=bitmap;
    }
}
