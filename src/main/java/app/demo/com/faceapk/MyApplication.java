/*
 * Application subclass that, at process start, sets ad permissions, the loading-dialog style,
 * crash reporting and the WeChat API, and keeps itself in a static field. attachBaseContext runs
 * before onCreate, so the crash SDK's app id is set before onCreate registers its manager.
 * getMyApplication returns null until onCreate has run, and JSService reads mWxApi through it for
 * login.
 */
package app.demo.com.faceapk;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.baidu.mobads.MobadsPermissionSettings;
import com.pgyersdk.Pgyer;
import com.pgyersdk.PgyerActivityManager;
import com.pgyersdk.crash.PgyCrashManager;
import com.pgyersdk.crash.PgyerCrashObservable;
import com.pgyersdk.crash.PgyerObserver;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiasuhuei321.loadingdialog.manager.StyleManager;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

public class MyApplication extends Application {
    public IWXAPI mWxApi=null;
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        MobadsPermissionSettings.setPermissionReadDeviceID(true);
        MobadsPermissionSettings.setPermissionAppList(true);
        StyleManager style=new StyleManager();
        // Sets the global style for every LoadingDialog: no animation, zero repeats, full-size
        // content and intercept enabled.
        style.Anim(false)
                .repeatTime(0)
                .contentSize(ViewGroup.LayoutParams.MATCH_PARENT)
                .intercept(true);
        LoadingDialog.initStyle(style);
        PgyCrashManager.register();

        //配置自定义回调接口 在崩溃回调后执行相应的自定义操作
        PgyerCrashObservable.get().attach(new PgyerObserver() {
            @Override
            public void receivedCrash(Thread t, Throwable e) {
            }
        });

        PgyerActivityManager.set(this);
        instance=this;

        registerToWX();

    }

    //微信支付
    private void registerToWX() {
        // Created with signature checking off and registered under wx_appid. This shared instance
        // is the one wxlogin uses.
        mWxApi = WXAPIFactory.createWXAPI(this, getString(R.string.wx_appid), false);
        mWxApi.registerApp(getString(R.string.wx_appid));
    }

    /**
     * 获取 application Context
     * @return context
     */
    public static MyApplication getMyApplication() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            PackageManager packageManager = this.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            // Reads PGYER_APPID from the manifest meta-data. If metaData is absent, the resulting
            // exception is only printed and startup continues.
            Pgyer.setAppId(applicationInfo.metaData.getString("PGYER_APPID"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
