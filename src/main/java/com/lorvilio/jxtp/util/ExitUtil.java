/*
 * Implements press-twice-to-exit. The first exit() call shows a toast, sets the flag and posts
 * run(), which clears the flag 2000 ms later. A second call inside that window finishes the
 * activity and calls App's exit.
 */
package com.lorvilio.jxtp.util;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.lorvilio.jxtp.App;
import com.lorvilio.jxtp.R;

public class ExitUtil implements Runnable {

    private Activity mActivity;

    public ExitUtil(Activity activity) {
        this.mActivity = activity;
    }

    private boolean exit;

    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so ExitUtil must be
     * built on a thread that has one, such as the main thread.
     */
    private Handler handler = new Handler();

    public void exit() {
        if (exit) {
            if (mActivity != null) {
                mActivity.finish();
                App.getInstance().exit();
            }
        } else {
            exit = true;
            Toast.makeText(mActivity, R.string.exit_alert, Toast.LENGTH_SHORT).show();
            handler.postDelayed(this, 2000);
        }
    }

    @Override
    public void run() {
        exit = false;
    }
}
