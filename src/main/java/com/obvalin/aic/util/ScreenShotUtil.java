/*
 * Renders a view into a JPEG file and returns the file's path, or null if any step throws. The
 * image goes to an aic_shared/pic folder on external storage when that storage is mounted,
 * otherwise to the app's private files folder. The file name is a millisecond timestamp.
 */
package com.obvalin.aic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import com.androidquery.util.AQUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShotUtil
{
    /**
     * 保存当前View为图片，并返回相应的保存路径
     * <p>
     * 
     * @param context
     *            上下文
     * @param v
     *            需要还原截屏的View
     * @return 返回相应的保存地址信息，失败时返回null
     */
    public static String takeScreenShot(Context context, View v)
    {
        File retFile = null;
        File path = null;
        FileOutputStream fOut = null;
        try
        {
            // set View status to draw
            v.setDrawingCacheEnabled(true);
            
            // create bitmap depend on view's drawingcache
            Bitmap bm = Bitmap.createBitmap(v.getDrawingCache());
            
            // set the view not draw
            v.setDrawingCacheEnabled(false);
            
            // The mount state is checked on each call, so the folder can differ from one
            // screenshot to the next.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            {
                path = new File(Environment.getExternalStorageDirectory().getPath() + "/"
                        + "aic_shared" + "/pic/");
            }
            else
            {
                path = new File(context.getFilesDir().getPath());
            }
            
            if (!path.exists())
            {
                path.mkdirs();
            }
            
            retFile = new File(path.getPath(), System.currentTimeMillis() + ".jpg");
            
            if (retFile.exists())
                retFile.delete();
            
            retFile.createNewFile();
            
            fOut = new FileOutputStream(retFile);
            
            // Quality 100 is the highest JPEG setting. A false return is turned into an exception
            // so that the shared catch closes the stream and returns null.
            if (!bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut))
                throw new IOException("compress failed");
            
            fOut.flush();
            
            fOut.close();
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // On failure the stream is closed here; on success it was already closed above.
            AQUtility.close(fOut);
            return null;
        }
        return retFile.getPath();
    }
    
}
