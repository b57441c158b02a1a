/*
 * ImageView that loads an image from a URL into itself through the app's image loader and
 * stretches it to fill the view. It uses a default head placeholder unless the caller names
 * another drawable. One variant also dims the view for an offline state. setUrlAndGetBm loads the
 * bitmap and returns it instead of handing it to the view.
 */
package com.obvalin.aic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obvalin.aic.AppManager;
import com.obvalin.aic.framework.R;

public class QuadrateAsyncImageView extends ImageView
{
    private String shape = "";
    
    public QuadrateAsyncImageView(Context context)
    {
        super(context);
    }
    
    public QuadrateAsyncImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public QuadrateAsyncImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    public void setDefaultImageResource(int resId)
    {
        setImageResource(resId);
    }
    
    public void setUrl(String url)
    {
        this.setScaleType(ScaleType.FIT_XY);
        AppManager.getImageLoader()
                .displayImage(url,
                        this,
                        AppManager.getOptions(R.drawable.default_head_180x180));
        
    }
    
    public Bitmap setUrlAndGetBm(String url)
    {
        // The scale type change lays the view out, so it is posted to the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                setScaleType(ScaleType.FIT_XY);
            }
        });
        // The bitmap comes back as the return value and is not set on this view; only the scale
        // type change touches the view.
        return AppManager.getImageLoader()
                .loadImageSync(url,
                        AppManager.getOptions(R.drawable.default_head_180x180));
        
    }
    
    public void setUrl(String url, boolean isOnline)
    {
        this.setScaleType(ScaleType.FIT_XY);
        AppManager.getImageLoader()
                .displayImage(url,
                        this,
                        AppManager.getOptions(R.drawable.default_head_180x180));
        // ImageView.setAlpha(int) takes 0 to 255, so offline shows the image faint at 50 and
        // online nearly opaque at 200.
        if (!isOnline)
        {
            setAlpha(50);
        }
        else
        {
            setAlpha(200);
        }
        
    }
    
    public void setUrl(String url, int defaultDrawableId)
    {
        this.setScaleType(ScaleType.FIT_XY);
        // Same as setUrl(String) but with the caller's placeholder drawable.
        AppManager.getImageLoader().displayImage(url, this, AppManager.getOptions(defaultDrawableId));
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }
    
}
