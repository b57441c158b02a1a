package com.lorvilio.jxtp.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

public class ImageUtil {

    /**
     * 图文混排：把 text 中的 placeholder 换成 drawableRes 的图片
     */
    public static SpannableString getRichText(Context context, int drawableRes, String text, String placeholder) {
        SpannableString spannable = new SpannableString(text);
        int start = text.indexOf(placeholder);
        if (start >= 0) {
            Drawable drawable = context.getResources().getDrawable(drawableRes);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            spannable.setSpan(new ImageSpan(drawable), start, start + placeholder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
