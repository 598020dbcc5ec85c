/*
 * MainActivity hosts a Crosswalk XWalkView that loads a remote web page and links it to native
 * features through a JSService exposed to scripts as "AndroidJS". onCreate shows a splash
 * activity, then init wires the views, web settings, the RenLianMain and AndServerUtil helpers and
 * the saved URLs, and calls checkAuth. Only when every requested permission is granted does the
 * chain initStartManager, initAMap and initWebView run; the start image is cached and refreshed,
 * location fixes feed the service, and the page loads. When loading finishes, ResourceClient hides
 * the start image and starts the update check. Activity results and EventBus events are all passed
 * on to the service, and background threads reach the views only through the handler.
 */
package app.demo.com.faceapk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.demo.com.faceapk.Tool.NetworkUtil;
import app.demo.com.faceapk.Tool.StatusBarUtil;
import app.demo.com.faceapk.inter.IAndServerInterface;
import app.demo.com.faceapk.renlian.RegisterAndRecognizeActivity;
import app.demo.com.faceapk.renlian.RenLianMain;
import app.demo.com.faceapk.renlian.inter.IRenLianInter;
import app.demo.com.faceapk.wxapi.WXLoginEvent;
import app.demo.com.faceapk.wxapi.WXMessageEvent;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.pgyersdk.crash.PgyCrashManager;
import com.pgyersdk.update.DownloadFileListener;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.pgyersdk.update.javabean.AppBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkView;

/**
 * Implements AMapLocationListener so that mlocationClient, created in initAMap, delivers its
 * location fixes to onLocationChanged.
 */
public class MainActivity extends AppCompatActivity implements AMapLocationListener {
    /**
     * Stays null until initWebView runs, which only happens after all permissions are granted;
     * onActivityResult, onLocationChanged and the EventBus subscribers dereference it, so they
     * rely on that setup having happened.
     */
    private JSService service = null;
    private AMapLocationClient mlocationClient = null;
    private AMapLocationClientOption mLocationOption;
    public XWalkView webView;
    public LinearLayout startImg;
    private ProgressBar pb;
    private TextView pbTxt;
    /**
     * Read from the "isFirstIn" preference; it stays true until a page load first reaches 100%,
     * and it only chooses which progress text is shown.
     */
    public boolean isLoadApp = false;
    public ImageView img = null;

    PackageManager manager = null;
    /**
     * Both defaults are replaced in init by any values saved under the same keys in the
     * "MainActivityName" preferences; URLs are built by appending paths, so interfaceIP must end
     * with "/".
     */
    public String interfaceIP = "https://www.demohost.example/app/";
    public String webURL = "https://www.demohost.example/faceApp/index.html";

    private static final String TN_URL_01  =  "http://101.231.204.84:8091/sim/getacptn";

    public RenLianMain rm = null;
    public AndServerUtil asUtil = null;
    /**
     * Assigned in initStartManager; downImageHand reads it, so the download must not start before
     * that assignment, which initStartManager ensures by starting the thread last.
     */
    private File cache;
    /**
     * Holds what Util.getFilesAllName returned for the cache folder; only its size and its last
     * entry are used.
     */
    public List<String> cacheFileList = null;
    /**
     * Written by the HTTP callback and then read by the inner download thread, so the name a
     * thread uses is whatever the latest response stored.
     */
    public String imgName = null;

    /**
     * Asks the server for start images with type=android, takes the first entry's img_name,
     * refuses names that resolve outside the cache folder, and fetches the image on a new thread;
     * failed requests are ignored, which leaves the image already on screen.
     */
    Runnable downImageHand = new Runnable(){
        @Override
        public void run() {
            String url = interfaceIP + "front/startImgController/searchStartImg";
            Log.v("devlog", url + "?type=android");
            OkHttpUtils
                    .get()
                    .url(url)
                    .addParams("type", "android")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // The response must be a JSON object; a missing "list" key or an empty
                            // array ends the callback with no change.
                            JSONObject jsOne = JSONObject.fromObject(response);
                            if(jsOne.containsKey("list")){
                                JSONArray array = jsOne.getJSONArray("list");
                                if(array.size() >0){
                                    JSONObject imgOBJ = array.getJSONObject(0);
                                    imgName = imgOBJ.getString("img_name");
                                    // Stops path tricks in the server-supplied name: for example,
                                    // "../evil.png" resolves to the parent of faceapk_cache, fails
                                    // the prefix test, and nothing is fetched.
                                    if(!isInsideFolder(cache, imgName)){
                                        return;
                                    }
                                    new Thread(new  Runnable() {
                                        public void run() {
                                            String img_url = interfaceIP + "img/" + imgName;
                                            // Util.getImageURI returns a map whose "exits" and
                                            // "uri" entries drive the next step; only when "exits"
                                            // reads anything other than "true" is the new image
                                            // shown.
                                            Map<String,Object> uri = Util.getImageURI(imgName, img_url,cache);

                                            String exitsStr = uri.get("exits").toString();

                                            if(!exitsStr.equals("true")){
                                                Uri imgUri = (Uri)uri.get("uri");
                                                // The image path travels in a what=2 message because
                                                // only the main thread may touch img; the handler
                                                // parses it back into a Uri.
                                                Message msg = new Message();
                                                Bundle data = new Bundle();
                                                data.putString("url", imgUri.getPath());
                                                msg.setData(data);
                                                msg.what = 2;
                                                handler.sendMessage(msg);
                                            }
                                        }
                                    }).start();
                                }
                            }
                        }
                    });
        }
    };
    public SharedPreferences pref = null;

    /**
     * Canonical paths collapse ".." and symbolic links before the comparison. Appending the
     * separator means a sibling such as "/sdcard/faceapk_cache2/x" does not match a base of
     * "/sdcard/faceapk_cache", and a name that resolves to the base itself also fails. For
     * example, "a.png" becomes "/sdcard/faceapk_cache/a.png", which passes; a null argument or an
     * IOException returns false.
     */
    private static boolean isInsideFolder(File base, String name) {
        if (base == null || name == null) return false;
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = new File(base, name).getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    //启动进度条-----------------------------------
    private Runnable progressRunnable = new Runnable() {
        // Posted with a 200 ms delay once loading reaches 100%, so the full bar is briefly visible
        // before it is hidden.
        @Override
        public void run() {
            pb.setVisibility(View.GONE);
            pbTxt.setVisibility(View.GONE);
        }
    };
    /**
     * Limits the location error toast to the first failure for each activity instance.
     */
    public boolean isShowError = false;

    /**
     * The full-screen flag is set before any content is shown, and the splash starts with no
     * transition. init then runs in the same call, so the main layout and the web view are built
     * behind the splash.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //过度动画部分
        startActivity(new Intent(this, RSplashActivity.class));
        this.overridePendingTransition(0, 0);
        this.init();
    }

    /**
     * setContentView must come before the findViewById calls. The EventBus registration here is
     * paired with the unregister in onDestroy. The XWalkPreferences values are set before the
     * settings are read from the view.
     */
    public void init() {
        setContentView(R.layout.activity_main);
        PgyCrashManager.register();
        initHardwareAccelerate();
        EventBus.getDefault().register(this);//注册EventBus
        Log.i("devlog","注册了EventBus");
        this.webView = findViewById(R.id.xwalkWebView);
        this.startImg = this.findViewById(R.id.startImg);
        this.pb = this.findViewById(R.id.progressBar);
        this.pbTxt = this.findViewById(R.id.progressBarTxt);
        this.img = this.findViewById(R.id.imageView2);
        // Remote debugging is switched on only when the installed build carries FLAG_DEBUGGABLE.
        XWalkPreferences.setValue("remote-debugging", (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        XWalkPreferences.setValue("animatable-xwalk-view", true);
        XWalkPreferences.setValue("allow-universal-access-from-file", true);
        XWalkPreferences.setValue("javascript-can-open-window", true);
        XWalkPreferences.setValue("support-multiple-windows", true);
        XWalkPreferences.setValue("enable-javascript", true);
        XWalkSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        //WebSettings#setCacheMode()
        if(NetworkUtil.isNetworkAvailable(this)){//如果网络可用
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // On Jelly Bean and later the setter is called directly; on older systems it is found by
        // reflection, and any failure is only printed, which leaves the setting unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        } else {
            Method m = null;
            try {
                m = webSettings.getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (m != null) {
                    m.invoke(webSettings, true);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        rm = new RenLianMain(this);
        asUtil = new AndServerUtil(this);
        initPhotoError();
        // activeComplete receives the engine activation code: 0 opens
        // RegisterAndRecognizeActivity, and any other value is shown in a long toast with the code
        // appended.
        this.rm.setInterface(new IRenLianInter() {
            @Override
            public void activeComplete(int what) {
                if (what == 0) {
                    startActivity(new Intent(MainActivity.this, RegisterAndRecognizeActivity.class));
                } else {
                    Toast.makeText(MainActivity.this, "设备激活失败" + what, Toast.LENGTH_LONG).show();
                }
            }
        });

        this.asUtil.setInterface(new IAndServerInterface() {
            @Override
            public void startSuccess() {
            }
        });
        // The opensb button starts engine activation with a null argument; its result comes back
        // through the activeComplete callback above.
        this.findViewById(R.id.opensb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rm.activeEngine(null);
            }
        });
        // Saved values override the defaults before checkAuth, so the later page load and image
        // download use the saved addresses.
        SharedPreferences setting = getSharedPreferences("MainActivityName", MODE_PRIVATE);
        interfaceIP = setting.getString("interfaceIP", interfaceIP);
        webURL = setting.getString("webURL", webURL);
        checkAuth();
        upmpPay();
    }

    private void initPhotoError(){
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * Needs storage permission, which is why only the all-granted branch of checkAuth calls it. An
     * empty cache shows the bundled start image; otherwise the last listed file is shown at once,
     * and the refresh download starts afterwards.
     */
    public void initStartManager(){
        cache = new File(Environment.getExternalStorageDirectory(),"faceapk_cache");
        if(!cache.exists()) cache.mkdirs();
        // 读取已缓存的启动图片，再下载最新的启动图片
        cacheFileList = Util.getFilesAllName(cache.getAbsolutePath());
        if(cacheFileList.size()<=0){
            this.img.setImageResource(R.mipmap.start);
        }else{
            // Uses the last entry of cacheFileList, parsed as a Uri, as the image to show.
            Uri imgUri = Uri.parse(cacheFileList.get(cacheFileList.size() -1));
            this.setStartImgSize();
            this.img.setImageURI(imgUri);
        }

        Log.v("devlog",cacheFileList.toString());
        new Thread(downImageHand).start();

    }

    /**
     * Removes the full-screen and no-limits window flags and then lets StatusBarUtil style the
     * bar. It runs both when loading finishes and at 100% progress; clearing flags that are
     * already cleared changes nothing.
     */
    public void quitFullScreen() {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.setStatusBarColor(this);
    }

    /** 初始化硬件加速器 */
    private void initHardwareAccelerate() {
        // Build.VERSION.SDK is a string; a parse failure or any other exception is swallowed, and
        // the window then keeps its default acceleration.
        try{
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        }catch(Exception e){}
    }

    /**
     * Turns page-load events into start-screen behaviour: it hides the start image, leaves full
     * screen, drives the progress bar and records that the first load has completed.
     */
    private class ResourceClient extends XWalkResourceClient {
        public ResourceClient(XWalkView view) {
            super(view);
        }

        /**
         * Runs for every load the view reports as finished, so checkAppVersion, and with it a new
         * update registration, can happen more than once.
         */
        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);
            MainActivity.this.startImg.setVisibility(View.GONE);
            MainActivity.this.quitFullScreen();
            MainActivity.this.checkAppVersion();

        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            super.onLoadStarted(view, url);
        }

        @Override
        public void onProgressChanged(XWalkView view, int progressInPercent) {
            // At 100% the first-launch flag is written with commit, which is synchronous, so the
            // next launch reads isLoadApp as false. pref is assigned in initWebView before this
            // client is attached, so it is not null here.
            if(progressInPercent==100){
                MainActivity.this.pb.setProgress(100);
                MainActivity.this.startImg.setVisibility(View.GONE);
                MainActivity.this.quitFullScreen();
                MainActivity.this.handler.postDelayed(progressRunnable, 200);
                SharedPreferences.Editor editor = MainActivity.this.pref.edit();
                editor.putBoolean("isFirstIn", false);
                editor.commit();
            }else{
                if(MainActivity.this.pb.getVisibility() == View.GONE){
                    MainActivity.this.pb.setVisibility(View.VISIBLE);
                    MainActivity.this.pbTxt.setVisibility(View.VISIBLE);
                }
            }
            // Values under 10 are raised to 10 so the bar never looks empty; for example, 3 is
            // shown as "已加载10%". This happens after the 100% check, so it does not affect that
            // branch.
            if(progressInPercent<10)  progressInPercent = 10;
            MainActivity.this.pb.setProgress(progressInPercent);
            if(!isLoadApp){
                MainActivity.this.pbTxt.setText("已加载"+progressInPercent+"%");
            }else{
                MainActivity.this.pbTxt.setText("检查到首次加载,请您耐心等待初始化！"+progressInPercent+"%");
            }
            super.onProgressChanged(MainActivity.this.webView,progressInPercent);
        }
    }

    /**
     * pref must be loaded before ResourceClient can report progress. The service is registered as
     * "AndroidJS" and asUtil is started before load, so the page's scripts find both when they
     * run.
     */
    private void initWebView() {
        pref = getSharedPreferences("MainActivityName", MODE_PRIVATE);
        //判断是不是第一次进入改app
        isLoadApp = pref.getBoolean("isFirstIn", true);
        this.webView.setResourceClient(new ResourceClient(webView));
        service = new JSService(this ,MainActivity.this,webView);
        this.webView.addJavascriptInterface(service, "AndroidJS");
        this.asUtil.start();
        webView.load(this.webURL, null);
    }

    /**
     * constantRequest keeps asking after a denial. Only a full grant starts the image, location
     * and page setup. A partial grant, or a permanent denial (quick), shows a dialog that cannot
     * be dismissed, opens the system settings and finishes the activity; any other denial only
     * shows a toast, and the page never loads.
     */
    private void checkAuth(){
            XXPermissions.with(this)
                .constantRequest()//可设置被拒绝后继续申请，直到安装授权为止
                .permission(Permission.REQUEST_INSTALL_PACKAGES)
                .permission(Permission.Group.LOCATION)
                .permission(Permission.CAMERA)
                .permission(Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE)
                .permission(Permission.READ_PHONE_STATE)
                .permission(Permission.CALL_PHONE)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        if (isAll) {
                            // 全部权限获取成功
                            MainActivity.this.initStartManager();
                            MainActivity.this.initAMap();
                            MainActivity.this.initWebView();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle("权限申请");
                            builder.setCancelable(false);
                            builder.setMessage("部分权限未正常授予，请手动授予权限");
                            builder.setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    XXPermissions.gotoPermissionSettings(MainActivity.this);
                                    MainActivity.this.finish();
                                }
                            });
                            builder.show();
                        }

                    }
                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        if (quick) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle("权限申请");
                            builder.setCancelable(false);
                            builder.setMessage("被永久拒绝授权，请手动授予权限");
                            builder.setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    XXPermissions.gotoPermissionSettings(MainActivity.this);
                                    MainActivity.this.finish();
                                }
                            });
                            builder.show();
                        }else {
                            Toast.makeText(MainActivity.this, "获取权限失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Configures high-accuracy location with address lookup and an 800 ms interval; each fix or
     * error arrives in onLocationChanged.
     */
    private void initAMap(){
        //初始化client
        this.mlocationClient = new AMapLocationClient(this);
        this.mLocationOption = new AMapLocationClientOption();
        this.mlocationClient.setLocationListener(this);
        //设置定位参数
        this.mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        this.mlocationClient.setLocationOption(this.mLocationOption);
        this.mLocationOption.setInterval(800);
        this.mLocationOption.setNeedAddress(true);
        // 启动定位
        this.mlocationClient.startLocation();
    }

    /**
     * Photo picks (PhotoPicker.REQUEST_CODE or 666) require RESULT_OK; 128 is the camera and 201
     * the file chooser. Whichever branch runs, the result is then passed to the web view and to
     * super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
       if(resultCode == RESULT_OK && (requestCode == PhotoPicker.REQUEST_CODE|| requestCode == 666)){//获取多媒体文件
           if(data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS)!=null){
               ArrayList<String> list = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
               // The earlier selection is replaced, not extended. Each path is sent as a map
               // holding its "base64" text and its "path", in picking order, to the callback name
               // the page registered.
               service.selectedPhotos.clear();
               service.selectedPhotos.addAll(list);
               List<Map<String,Object>> base64FilePath = new ArrayList<Map<String,Object>>();
               for(String s : service.selectedPhotos){
                   String photoBase64 = Util.bitmapToString(s);
                   Map<String,Object> maps = new HashMap<String,Object>();
                   maps.put("base64",photoBase64);
                   maps.put("path", s);
                   base64FilePath.add(maps);
               }
               service.getPhotoResult(service.getPhotoCallFunName,base64FilePath);
           }
        }else if(requestCode  == 128){//拍照回调
                // The photo is read from startCamera_path, which the service set when it launched
                // the camera; a conversion failure is only printed, and the page gets no callback.
                if (resultCode == RESULT_OK) {
                    try {
                        String resultBase64 = service.imgPathToBase64(service.startCamera_path);
                        service.startCameraResult(service.startCameraCallFunName,resultBase64);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        }else if(requestCode == 201 && data != null){
               // The chosen files arrive as a Parcelable list under "file"; this branch runs
               // whatever the resultCode, as long as data is present.
               ArrayList list = data.getParcelableArrayListExtra("file");
               service.openFileFolderResult(service.openFileFolderCallFunName,list);
        }
       if (webView != null) {
           webView.onActivityResult(requestCode, resultCode, data);
       }
       super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Timers are paused and the view is told it is hidden, mirroring onResume, so page scripts do
     * not run while the activity is in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.pauseTimers();
            webView.onHide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.resumeTimers();
            webView.onShow();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (webView != null) {
            webView.onNewIntent(intent);
        }
    }

    /**
     * A successful fix stores longitude and latitude in the service as strings, overwriting the
     * previous fix; errors show the library's error text only once, guarded by isShowError.
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        if(location.getErrorCode()==AMapLocation.LOCATION_SUCCESS){
            this.service.current_lon =  location.getLongitude()+"";
            this.service.current_lat =  location.getLatitude()+"";
        }else{
            if(!this.isShowError){
                Toast.makeText(this, location.getErrorInfo(), Toast.LENGTH_LONG).show();
                this.isShowError = true;
            }
        }
    }

    /**
     * Time of the last back press, in milliseconds; 0 means none yet.
     */
    private long mExitTime = 0;
    /**
     * The back key is always consumed and never navigates back. Every press notifies the service,
     * and a second press within 500 ms ends the process. For example, a press at 1000 stores 1000;
     * a press at 1300 (300 ms later) exits, while one at 1700 (700 ms later) only stores 1700.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(this.service!=null) this.service.appBackListener();
            if ((System.currentTimeMillis() - mExitTime) > 500) {
                mExitTime = System.currentTimeMillis();
            } else {
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //Apk更新检测----------------------------start
    ProgressDialog pDialog = null;
    /**
     * Created as a field on the main thread, so its messages run on the main looper. what=0 shows
     * msg.obj as a toast, what=2 shows the image at the bundled "url", and what=1 does nothing.
     */
    private Handler handler = new Handler() { //用于更新某些页面信息
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(MainActivity.this,"" + msg.obj,Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    break;
                case 2:
                    Uri imgUri = Uri.parse(msg.getData().getString("url"));
                    setStartImgSize();
                    img.setImageURI(imgUri);
                 break;
                default:
            }
        }
    };

    public void upmpPay(){
    }

    public void setStartImgSize(){
    }

    /**
     * Each call replaces pDialog with a new bar scaled 0 to 100 and registers a forced update
     * check that offers no retry and deletes old APKs. Confirming the prompt, which cannot be
     * cancelled, shows the bar and starts the download; progress updates the bar from integers[0],
     * and a finished file goes straight to PgyUpdateManager.installApk.
     */
    public void checkAppVersion(){
        this.pDialog= new ProgressDialog(this);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setCancelable(false);
        pDialog.setMax(100);

        new PgyUpdateManager.Builder()
                .setForced(true)                //设置是否强制提示更新
                .setUserCanRetry(false)         //失败后是否提示重新下载
                .setDeleteHistroyApk(true)     // 检查更新前是否删除本地历史 Apk
                .setUpdateManagerListener(new UpdateManagerListener() {
                    @Override
                    public void onNoUpdateAvailable() {
                        //没有更新是回调此方法
                        Log.d("pgyer", "there is no new version");
                    }

                    @Override
                    public void onUpdateAvailable(final AppBean appBean) {
                        //有更新时弹出提示，确认后下载新版本
                        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setCancelable(false);
                        builder.setTitle("版本更新提示");
                        builder.setMessage(appBean.getReleaseNote());
                        builder.setPositiveButton("立刻更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                pDialog.show();
                                PgyUpdateManager.downLoadApk(appBean.getDownloadURL());

                            }
                        });
                        builder.show();

                    }

                    @Override
                    public void checkUpdateFailed(Exception e) {
                        //更新检测失败回调
                        Log.e("pgyer", "check update failed ", e);
                    }
                }).setDownloadFileListener(new DownloadFileListener() {
                    @Override
                    public void downloadFailed() {
                        //下载失败
                        Log.e("pgyer", "download apk failed");
                    }

                    @Override
                    public void downloadSuccessful(File file) {
                        //下载成功，弹出安装界面
                        PgyUpdateManager.installApk(file);
                    }

                    @Override
                    public void onProgressUpdate(Integer... integers) {
                        //下载进度回调
                        pDialog.setProgress(integers[0]);
                        Log.e("pgyer", "update download apk progress : " + integers[0]);
                    }
                }).register();
    }

    /**
     * A separate download path that uses DownloadApk and installApk. The catch only covers
     * creating the dialog and starting the thread; failures during the download are reported
     * through the handler.
     */
    public void downloadApk(String apkUrl){
        try{
            ProgressDialog dialog= new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);
            dialog.show();
            new Thread(new DownloadApk(dialog,apkUrl)).start();
        }catch(Exception e){
            Toast.makeText(MainActivity.this, apkUrl+"资源不存在", Toast.LENGTH_SHORT).show();
        }


    }
    /**
     * From Android N on, the file is shared through the FileProvider whose authority is the
     * package name plus ".fileprovider", and read permission is granted to the installer; older
     * systems receive a plain file Uri.
     */
    private void installApk(File file) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        Uri diskFileUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //如果SDK版本>=24，即：Build.VERSION.SDK_INT >=24
            //包名.fileprovider  xml文件里配置的authorities
            //指定具体授权人，如果想要指定Authorities, 必须要用FileProvider.getUriForFile
            String authority = this.getPackageName()+".fileprovider";
            diskFileUri = FileProvider.getUriForFile(MainActivity.this, authority, file);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
        }else{
            //如果SDK版本<24，即：Build.VERSION.SDK_INT <24
            diskFileUri = Uri.fromFile(file);
        }
        i.setDataAndType(diskFileUri, "application/vnd.android.package-archive");
        startActivity(i);
    }

    /**
     * Runs on a worker thread and writes the download to the external storage root as the app name
     * plus ".apk", replacing any earlier file; progress is counted in 2048-byte units.
     */
    private class DownloadApk implements Runnable {

        private ProgressDialog dialog;
        String apkUrl ;
        InputStream is;
        FileOutputStream fos;
        public DownloadApk(ProgressDialog dialog,String apkUrl) {
            this.dialog = dialog;
            this.apkUrl = apkUrl;
        }

        /**
         * A non-success response is closed and nothing is installed. Exceptions raised by the
         * request or the body post a "网络异常" toast through the handler, and finally closes both
         * streams before the dialog is dismissed.
         */
        @Override
        public void run() {
            OkHttpClient okHttpClient = new OkHttpClient();
            Request request = new Request
                    .Builder()
                    .get()
                    .url(this.apkUrl)
                    .build();
            try{
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    long contentLength = response.body().contentLength();
                    // For example, a 4,194,304-byte body gives a maximum of 2048, and after
                    // 1,048,576 bytes the progress reads 512; an unknown length of -1 gives a
                    // maximum of 0.
                    int maxProgress = (int)contentLength / 2048;
                    dialog.setMax(maxProgress);
                    int downloaded = 0;
                    File file = new File(Environment.getExternalStorageDirectory(),getString(R.string.app_name)+".apk");
                    fos = new FileOutputStream(file);
                    is = response.body().byteStream();
                    byte[] buff = new byte[1024];
                    int len = 0;
                    while ((len = is.read(buff)) != -1) {
                        try{
                            Thread.sleep(1);
                            fos.write(buff, 0, len);
                            fos.flush();
                            downloaded += len;
                            int progress = downloaded / 2048;
                            dialog.setProgress(progress);
                        }catch(Exception e){
                            // A write error posts "ERROR:10002" and the exception through the
                            // handler and dismisses the dialog before returning; finally still
                            // closes the streams.
                            Message msg = Message.obtain();
                            msg.what = 0;
                            msg.obj="ERROR:10002"+e.toString();
                            handler.sendMessage(msg);
                            dialog.dismiss();
                            return;
                        }
                    }
                    // Runs only after the whole body has been written, since read returned -1.
                    installApk(file);
                }else{
                    response.close();
                }
            }catch(Exception e){
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj="网络异常"+e.toString();
                handler.sendMessage(msg);
            }finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    is = null;
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    fos = null;
                }
            }
            // Reached on success, on a non-success response and after a network exception; the
            // write-error path has already dismissed the dialog and returned.
            dialog.dismiss();
        }
    }

    //Apk更新检测----------------------------end
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Releases what the start-up chain created: the web view, the AndServer helper and the
     * location client, each guarded by a null check. It then removes the EventBus registration
     * made in init.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.onDestroy();
        }
        if(this.asUtil != null){
            this.asUtil.onDestroy();
        }
        if(this.mlocationClient != null){
            this.mlocationClient.stopLocation();
            this.mlocationClient.onDestroy();
        }
        EventBus.getDefault().unregister(this);//解绑EventBus
        Log.i("devlog","解绑了EventBus");
    }
    /**
     * Returns this app's PackageInfo, or null when the package manager cannot find the app's own
     * name.
     */
    public PackageInfo getVersionInfo(){
        PackageManager pm = this.getPackageManager();
        try {
            return pm.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 告知JS结果------------------------start
     */
    //收到消息后处理
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // Delivered on the main thread because of ThreadMode.MAIN, and passes currentRen to the
        // page through the service.
        service.startRenCameraResult(messageEvent.currentRen);
    }

    //收到微信支付完成订单的回调消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeixinPayEvent(WXMessageEvent messageEvent) {
        // Passes the WXMessageEvent unchanged to the service, which reports it to the page.
        service.onWeixinPayEvent(messageEvent);
    }

    /**
     * Same pattern as the event above, for WXLoginEvent; the service must already exist when it is
     * posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeixinLoginEvent(WXLoginEvent messageEvent) {
        service.onWeixinLoginEvent(messageEvent);
    }

    /**
     * 告知JS结果------------------------end
     */

    public void clearWebViewCache(){
        //清理Webview缓存数据库
        try {
            // Each database is deleted by name; a failure is printed, and the method then moves on
            // to the cache folders.
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //WebView 缓存文件
        File appCacheDir = new File(this.getFilesDir().getAbsolutePath()+"/webcache");
        File webviewCacheDir = new File(this.getCacheDir().getAbsolutePath()+"/webviewCache");

        if(webviewCacheDir.exists()){
        }
        if(appCacheDir.exists()){
        }
    }
}
