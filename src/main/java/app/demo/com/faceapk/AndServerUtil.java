/*
 * Runs a local HTTP server on port 8080 that serves the web folder of the app's assets, with a
 * 10000 ms timeout. start builds and starts the server and reports startup through the interface
 * given to setInterface, so setInterface must be called first. Stop and error events only show a
 * toast. onDestroy stops the server if it was started and is still running.
 */
package app.demo.com.faceapk;

import android.content.res.AssetManager;
import android.widget.Toast;

import app.demo.com.faceapk.inter.IAndServerInterface;

import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;
import com.yanzhenjie.andserver.website.AssetsWebsite;

public class AndServerUtil {
    Server mServer;
    private MainActivity activity = null;
    private IAndServerInterface serverInterface;

    public AndServerUtil(MainActivity activity) {
        this.activity = activity;
    }

    public void setInterface(IAndServerInterface serverInterface) {
        this.serverInterface = serverInterface;
    }

    public void start() {
        AssetManager assetManager = activity.getAssets();
        AssetsWebsite website = new AssetsWebsite(assetManager, "web");
        mServer = new AndServer.Build()
                .port(8080)
                .listener(new Server.Listener() {
                    @Override
                    public void onStarted() {
                        // Success is reported only through the interface; a failure reaches the
                        // user only as a toast.
                        serverInterface.startSuccess();

                    }

                    @Override
                    public void onStopped() {
                        Toast.makeText(activity, "本地服务已停止", Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(activity, "本地服务启动失败", Toast.LENGTH_LONG).show();

                    }
                })
                .timeout(10000)
                .website(website)
                .build()
                .createServer();
        mServer.start();
    }

    public void onDestroy() {
        // mServer stays null until start runs, so this also covers a server that was never
        // started.
        if (mServer != null) {
            if (mServer.isRunning()) {
                mServer.stop();
            }
        }

    }
}
