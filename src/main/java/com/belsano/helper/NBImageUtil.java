/*
 * Draws a label onto a copy of a bitmap at density-scaled dp positions, and inserts bitmaps into
 * the system image gallery under a time-stamped title.
 */
package com.belsano.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.provider.MediaStore;

/**
 * 图片上绘制文字、保存到相册
 */
public class NBImageUtil {

    /**
     * 在图片左下角绘制文字，size、x、y 单位为dp，y 为文字基线到底边的距离
     */
    public static Bitmap drawTextToLeftBottom(Context context, Bitmap bitmap, String text, int size, int color, int x, int y) {
        float density = context.getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(size * density);
        // The copy is mutable ARGB_8888, so the Canvas can draw on it and the caller's bitmap
        // stays unchanged.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // For example, with density 2.0, size 14, x 10 and y 10 on a 500-px-high copy, the text is
        // 28 px tall and its baseline starts at (20, 480).
        new Canvas(result).drawText(text, x * density, result.getHeight() - y * density, paint);
        return result;
    }

    /** 返回是否已存入相册 */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                "account_" + System.currentTimeMillis(), "") != null;
    }
}
