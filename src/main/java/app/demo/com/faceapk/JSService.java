/*
 * Bridges the page shown in an XWalkView to native features. Methods marked @JavascriptInterface
 * are called from page script: they start a native action and usually record the name of a page
 * function to call back. The matching Result method or event handler later serializes the outcome
 * and runs "javascript:name('...')" in the view. Callback names live in single fields, so each
 * kind of request has one pending callback at a time. Work that starts activities or touches views
 * is moved onto the UI thread with runOnUiThread.
 */
package app.demo.com.faceapk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import app.demo.com.faceapk.wxapi.WXLoginEvent;
import app.demo.com.faceapk.wxapi.WXMessageEvent;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.study.fileselectlibrary.AllFileActivity;
import com.study.fileselectlibrary.bean.FileItem;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.iwf.photopicker.PhotoPicker;

import net.sf.json.JSONObject;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkView;

public class JSService {
    /**
     * Cleared before each picker launch, so the picker always opens with nothing preselected.
     */
    public ArrayList<String> selectedPhotos = new ArrayList<String>();
    Context context;
    MainActivity self = null;
    XWalkView webView;//H5View
    /**
     * Each callback-name field is written by its request method and read when the result is
     * delivered. A second request of the same kind before the first result arrives overwrites the
     * name.
     */
    String getPhotoCallFunName = null;
    String startCameraCallFunName = null;
    String startRenCameraCallFunName = null;
    String openFileFolderCallFunName = null;
    String getPhoneParams = "";
    /**
     * Read by getGPS, which reports nothing until both are non-null.
     */
    String current_lon = null;
    String current_lat = null;
    /**
     * Alipay callback name plus the caller's option string, which is echoed back unchanged as the
     * second callback argument.
     */
    String payAliCallFunName = null;
    String payAliParams = null;
    String payWxCallFunName = null;
    String payWxParams = null;
    String backCallFunName = null;
    String wxLoginFunName = null;//微信登录回调
    /**
     * Path of the file the camera was told to write, kept so startCameraResult can report it next
     * to the image data.
     */
    public String startCamera_path = null;

    /**
     * Recreated and registered again on every pay_wx call.
     */
    private IWXAPI msgApi;//微信支付

    /**
     * Message code the payment thread uses so the handler can tell its result from other messages.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Built with no looper argument, so it is bound to the looper of the thread that constructs
     * this object. The payment worker posts here, so the page callback runs on that thread and not
     * on the worker.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map returned by payV2, wrapped so its status fields can be
                    // read.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // The map sent to the page holds error, msg and the raw status in code. error
                    // is 0 only for status 9000 and 1 for every other status; for example, status
                    // 6001 gives error 1, the cancel message and code 6001.
                    Map<String, Object> map = new HashMap<String, Object>();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        map.put("error", 0);
                        map.put("msg", "支付成功");
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            map.put("error", 1);
                            map.put("msg", "正在处理中，支付结果未知（有可能已经支付成功），请查询商户订单列表中订单的支付状态");
                        } else if (TextUtils.equals(resultStatus, "4000")) {
                            map.put("error", 1);
                            map.put("msg", "订单支付失败");
                        } else if (TextUtils.equals(resultStatus, "5000")) {
                            map.put("error", 1);
                            map.put("msg", "重复请求");
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            map.put("error", 1);
                            map.put("msg", "用户中途取消");
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            map.put("error", 1);
                            map.put("msg", "网络连接出错");
                        } else if (TextUtils.equals(resultStatus, "6004")) {
                            map.put("error", 1);
                            map.put("msg", "支付结果未知（有可能已经支付成功），请查询商户订单列表中订单的支付状态");
                        } else {
                            // 其它值就可以判断为支付失败，包括用户点击返回按钮
                            map.put("error", 1);
                            map.put("msg", "其它支付错误");
                        }
                    }
                    map.put("code", resultStatus);
                    // Serialized with json-lib and passed, together with the stored option, to the
                    // page callback.
                    pay_aliResult(payAliCallFunName, JSONObject.fromObject(map).toString(), payAliParams);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 构造函数
     *
     * @param _self
     */
    public JSService(MainActivity _self, Context _context, XWalkView _webView) {
        self = _self;
        context = _context;
        webView = _webView;

    }


    /**
     * 获取H5传过来的数据,并跳转原生相册，并筛选
     *
     * @param _callbackName
     * @param count
     */
    @JavascriptInterface
    public void getPhoto(String _callbackName, int count) {
        // Only records the callback and opens the picker; getPhotoResult is the method that
        // delivers a selection to the page.
        getPhotoCallFunName = _callbackName;
        //跳转图集，并将已经选择好的图片传入
        selectedPhotos.clear();
        // The picker is started with the activity, so its result goes to the activity rather than
        // to this class.
        PhotoPicker.builder()
                .setPhotoCount(count)
                .setShowCamera(true)
                .setPreviewEnabled(true)
                .setSelected(selectedPhotos)
                .start(self);
    }


    /**
     * 传回结果
     *
     * @param _callbackName
     * @param list
     */
    public void getPhotoResult(String _callbackName, List<Map<String, Object>> list) {

        // The JSON is embedded in a single-quoted JS string literal, giving name('[...]'). Any
        // failure while building or loading is shown in an alert dialog instead of being rethrown.
        try {
            Gson gson = new Gson();
            String json = gson.toJson(list);
            String javaScriptStr = "javascript:" + _callbackName + "('" + json + "')";
            webView.load(javaScriptStr, null);
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("警告框");
            builder.setMessage(e.getMessage().toString());
            builder.show();
        }
    }


    @JavascriptInterface
    public void startCamera(String _callbackName) {
        // Runs on the UI thread because it starts an activity and may show a toast.
        self.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            startCameraCallFunName = _callbackName;
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Shots go into an image folder on external storage, created on first
                            // use. Each file gets a random UUID name, so earlier shots are never
                            // overwritten.
                            String path = Environment.getExternalStorageDirectory() + "/image";
                            File file = new File(path);
                            if (!file.exists()) {
                                file.mkdirs();// 创建文件夹
                            }
                            File imageFile = new File(path, UUID.randomUUID().toString() + ".jpg");
                            Uri imageUri = Uri.fromFile(imageFile);
                            // EXTRA_OUTPUT makes the camera app write the full image to this file,
                            // and its path is kept for startCameraResult. The activity result must
                            // match request code 128.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startCamera_path = imageUri.getPath();
                            self.startActivityForResult(intent, 128);
                        } catch (Exception e) {
                            Toast.makeText(self, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    /**
     * Sends {base64, path} as one JSON string. The path is whatever the last startCamera saved, so
     * it matches this shot only if no other startCamera ran in between.
     */
    public void startCameraResult(String _callbackName, String base64) {
        try {
            Gson gson = new Gson();
            Map<String, Object> map = new HashMap<>();
            map.put("base64", base64);
            map.put("path", startCamera_path);
            String json = gson.toJson(map);
            String javaScriptStr = "javascript:" + _callbackName + "('" + json + "')";
            webView.loadUrl(javaScriptStr, null);
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("警告框");
            builder.setMessage(e.getMessage().toString());
            builder.show();
        }
    }

    /**
     * 人脸识别
     *
     * @param _callbackName
     */
    @JavascriptInterface
    public void startRenCamera(String _callbackName) {
        self.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        self.rm.activeEngine(null);
                        // Records the page function that startRenCameraResult will call with the
                        // captured frame.
                        startRenCameraCallFunName = _callbackName;
                    }
                }
        );
    }

    public void startRenCameraResult(Bitmap bp) {
        // postScale(-1, 1) mirrors the x axis, so in a frame of the same size a pixel at x = 0
        // ends up at x = width - 1. Passing filter true smooths the resampling.
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1); // 镜像水平翻转
        Bitmap mirrorBp = Bitmap.createBitmap(bp, 0, 0, bp.getWidth(), bp.getHeight(), matrix, true);
        // The page receives the encoded mirrored frame as its only string argument.
        webView.loadUrl("javascript:" + startRenCameraCallFunName + "('" + Util.bitmapToBase64(mirrorBp) + "')");
    }

    /**
     * 打电话
     *
     * @param phone
     */
    @JavascriptInterface
    public void callTel(String phone) {
        // If CALL_PHONE is not granted, the method returns silently and the page gets no signal.
        // When it is granted, ACTION_CALL places the call directly instead of opening the dialer.
        if (ActivityCompat.checkSelfPermission(context,
                android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel://" + phone)));
    }

    @JavascriptInterface
    public String getGPS() {
        // Longitude comes first: lon 120.5 and lat 30.2 give "120.5,30.2". An empty string means
        // no position is known yet.
        if (current_lon == null || current_lat == null) return "";
        return current_lon + "," + current_lat;
    }


    /**
     * 支付宝支付
     *
     * @param _callbackName
     * @param orderInfo
     * @param option
     */
    @JavascriptInterface
    public void pay_ali(String _callbackName, final String orderInfo, String option) {
        // A null or empty orderInfo does nothing and never calls back.
        if (!TextUtils.isEmpty(orderInfo)) {
            payAliCallFunName = _callbackName;
            payAliParams = option;
            // payV2 blocks until the payment flow finishes, so it runs on a new thread. It hands
            // its result map to mHandler in a SDK_PAY_FLAG message.
            final Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    PayTask alipay = new PayTask(self);
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            // 必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }

    /**
     * @param _callbackName
     * @param res
     */
    public void pay_aliResult(String _callbackName, String res, String option) {
        // Calls name('res','option'), so the page receives both values as strings.
        webView.loadUrl("javascript:" + _callbackName + "('" + res + "','" + option + "')", null);
    }

    /**
     * 微信支付
     *
     * @param _callbackName
     * @param orderInfo
     * @param option
     */
    @JavascriptInterface
    public void pay_wx(String _callbackName, String orderInfo, String option) {
        // A fresh API object is created on each call and registered under the wx_appid string.
        msgApi = WXAPIFactory.createWXAPI(self, null);
        msgApi.registerApp(self.getString(R.string.wx_appid));

        // If the app is not installed, a toast is shown and the callback fields keep their
        // previous values.
        if (!msgApi.isWXAppInstalled()) {
            Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
            return;
        }

        payWxCallFunName = _callbackName;
        payWxParams = option;
        // orderInfo must be a JSON object holding appid, partnerid, prepayid, noncestr, timestamp
        // and sign, all read as strings. packageValue is fixed.
        JSONObject json = JSONObject.fromObject(orderInfo);
        PayReq req = new PayReq();
        req.appId = json.getString("appid"); //应用ID
        req.partnerId = json.getString("partnerid");// 微信支付分配的商户号
        req.prepayId = json.getString("prepayid");// 预支付交易会话ID
        req.packageValue = "Sign=WXPay";// 扩展字段,暂填写固定值Sign=WXPay
        req.nonceStr = json.getString("noncestr");// 随机字符串,不长于32位
        req.timeStamp = json.getString("timestamp");// 时间戳
        req.sign = json.getString("sign");// 商户签名
        // sendReq only hands the request over. onWeixinPayEvent delivers the outcome to the page,
        // using the name and option stored above.
        msgApi.sendReq(req);
    }

    /**
     * 支付完成后回调
     *
     * @param event
     */
    public void onWeixinPayEvent(WXMessageEvent event) {
        // Maps the code: 0 is success, -1 failure, -2 cancelled, and anything else another error.
        // For example, code -2 yields error 1, the cancel message and code -2. The code is read
        // with toString, so the event must carry a non-null code.
        String code = event.getMessage().get("code").toString();
        Map<String, Object> map = new HashMap<>();
        if (TextUtils.equals(code, "0")) {
            map.put("error", 0);
            map.put("msg", "支付成功");
        } else if (TextUtils.equals(code, "-1")) {
            map.put("error", 1);
            map.put("msg", "支付失败");
        } else if (TextUtils.equals(code, "-2")) {
            map.put("error", 1);
            map.put("msg", "已取消支付");
        } else {
            map.put("error", 1);
            map.put("msg", "其他异常");
        }
        map.put("code", code);
        pay_wxResult(payWxCallFunName, JSONObject.fromObject(map).toString(), payWxParams);
    }

    /**
     * @param _callbackName
     * @param res
     */
    public void pay_wxResult(final String _callbackName, final String res, final String option) {
        // Posted to the UI thread, so a caller on any thread can deliver the result.
        self.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + _callbackName + "('" + res + "','" + option + "')", null);
                    }
                }
        );
    }

    /**
     * 打开微信登录
     *
     * @param callback
     */
    @JavascriptInterface
    public void wxlogin(String callback) {
        // Unlike pay_wx, the callback is stored before the install check.
        wxLoginFunName = callback;
        if (!MyApplication.getMyApplication().mWxApi.isWXAppInstalled()) {
            Toast.makeText(self, "您还未安装微信客户端", Toast.LENGTH_LONG).show();
            return;
        }
        // Uses the application-wide API registered in MyApplication rather than msgApi. The scope
        // and state strings are fixed.
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "diandi_wx_login";
        MyApplication.getMyApplication().mWxApi.sendReq(req);
    }

    /**
     * 回调js方法
     *
     * @param event
     */
    public void onWeixinLoginEvent(final WXLoginEvent event) {
        self.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Only the code entry of the event message is passed to the page function
                        // stored by wxlogin.
                        webView.loadUrl("javascript:" + wxLoginFunName + "('" + event.getMessage().get("code").toString() + "')", null);
                    }
                }
        );
    }

    /**
     * 安卓返回键
     */
    public void appBackListener() {
        // Does nothing until the page registers a handler with registerBackHand; a null or empty
        // name counts as unregistered. The page function is called with no arguments.
        if (backCallFunName == null || backCallFunName.equals("")) {
            return;
        }
        self.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + backCallFunName + "()", null);
                    }
                }
        );
    }

    @JavascriptInterface
    public void registerBackHand(String callback) {
        this.backCallFunName = callback;
    }

    @JavascriptInterface
    public void exitActivity() {
        // System.exit ends the whole process, not just the current activity.
        System.exit(0);
    }

    @JavascriptInterface
    public void loadUrl(final String url) {

        self.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Switches the window to fullscreen and makes startImg visible before
                        // loading the new address.
                        self.getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置去掉标题栏全屏
                        self.startImg.setVisibility(View.VISIBLE);
                        webView.load(url, null);
                    }
                }
        );
    }


    @JavascriptInterface
    public int getVersionCode() {
        return self.getVersionInfo().versionCode;
    }

    @JavascriptInterface
    public double getVersionName() {
        // versionName must be a plain decimal such as 1.2; a value like 1.2.3 makes parseDouble
        // throw NumberFormatException.
        return Double.parseDouble(self.getVersionInfo().versionName);
    }

    @JavascriptInterface
    public void downloadApk(String url) {
        self.downloadApk(url);
    }

    @JavascriptInterface
    public void openFileFolder(String callBack) {
        openFileFolderCallFunName = callBack;
        Intent intent = new Intent(context, AllFileActivity.class);
        // Request code 201 identifies the file picker's result. openFileFolderResult sends the
        // chosen FileItem list to the page as JSON.
        self.startActivityForResult(intent, 201);
    }

    /**
     * 传回结果
     *
     * @param _callbackName
     * @param list
     */
    public void openFileFolderResult(String _callbackName, List<FileItem> list) {

        try {
            Gson gson = new Gson();
            String json = gson.toJson(list);
            String javaScriptStr = "javascript:" + _callbackName + "('" + json + "')";
            webView.loadUrl(javaScriptStr, null);
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("警告框");
            builder.setMessage(e.getMessage().toString());
            builder.show();
        }
    }


    /**
     * 根据文件路径转为base64
     *
     * @param path
     * @return
     */
    @JavascriptInterface
    public String imgPathToBase64(String path) {
        // Returns null for paths inside the app's private data directory, and for a path whose
        // canonical form cannot be resolved. Every other path goes to Util.bitmapToString.
        try {
            if (isInAppDataDir(path)) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return Util.bitmapToString(path);
    }

    /**
     * 判断路径是否位于应用私有数据目录内
     *
     * @param path
     * @return
     */
    private boolean isInAppDataDir(String path) throws IOException {
        // Both paths are canonicalized first, which resolves .. segments and symbolic links. The
        // separator is appended so a sibling with the same prefix does not match: with base
        // /d/app, /d/app/x matches but /d/app2/x does not.
        String base = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    /**
     * 根据文件路径转为文本
     *
     * @param path
     * @return
     */
    @JavascriptInterface
    public String filePathToString(String path) {
        try {
            if (isInAppDataDir(path)) {
                return null;
            }
            File targetFile = new File(path);
            // length() is 0 for a missing file; the FileInputStream constructor then throws and
            // the catch returns null. Lengths above Integer.MAX_VALUE cannot fit in a byte array,
            // so they are refused.
            long fileLength = targetFile.length();
            if (fileLength > Integer.MAX_VALUE) {
                Toast.makeText(context, "文件过大", Toast.LENGTH_SHORT).show();
                return null;
            }
            FileInputStream fi = new FileInputStream(targetFile);
            byte[] buffer = new byte[(int) fileLength];
            int offset = 0;
            int numRead = 0;
            try {
                // read may return fewer bytes than requested, so the loop keeps reading at the
                // next offset until the buffer is full or read returns -1 at end of file. For an
                // empty file the buffer has length zero, the loop never runs, and the result is an
                // empty string.
                while (offset < buffer.length && (numRead = fi.read(buffer, offset, buffer.length - offset)) >= 0) {
                    offset += numRead;
                }
            } finally {
                fi.close();
            }
            // 确保所有数据均被读取
            if (offset != buffer.length) {
                // offset falls short when the file became shorter after its length was taken.
                Toast.makeText(context, "文件读取失败", Toast.LENGTH_SHORT).show();
                return null;
            }
            // The bytes are always decoded as UTF-8, whatever the file's real encoding.
            return new String(buffer, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @JavascriptInterface
    public void clearCache() {
        self.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Passing true also removes disk cache files. The two deleteDatabase calls
                        // remove databases with those names from the app's database directory.
                        self.webView.clearCache(true);
                        context.deleteDatabase("webview.db");
                        context.deleteDatabase("webviewCache.db");
                    }
                }
        );
    }

    @JavascriptInterface
    public void refresh() {
        self.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Loads the activity's webURL, which may differ from the page now shown if
                        // loadUrl has navigated elsewhere.
                        self.webView.load(self.webURL, null);
                    }
                }
        );
    }

    @JavascriptInterface
    public void startEmailClient(String email) {
        self.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The address is inserted as given, followed by a fixed subject and body.
                        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle
                        // that scheme.
                        String url = "mailto:" + email +
                                "?subject=广告位求租&body=请在此留下您的联系方式，我们会尽快和您取得联系！";
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse(url));
                        self.startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
                    }
                }
        );
    }


}
