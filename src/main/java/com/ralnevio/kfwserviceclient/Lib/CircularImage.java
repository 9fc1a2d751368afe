/*
 * Draws the view's drawable cropped to the largest circle that fits inside the padding, without
 * calling ImageView's own drawing. onDraw gets a bitmap from getBitmap, buildShader wraps it in a
 * scaled BitmapShader on the paint, and a circle is filled with that paint. The last drawable, the
 * last content size and the shader are kept, so the bitmap and shader are rebuilt only when one of
 * them changes.
 */
package com.ralnevio.kfwserviceclient.Lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）：图片按中心裁剪后只画在控件内最大的圆里
 */
public class CircularImage extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();

    // 缓存：图片或尺寸变了才重新生成
    private Drawable cachedDrawable;
    /**
     * Set only when a drawable that is not a BitmapDrawable is rendered; a BitmapDrawable's own
     * bitmap is used directly and is not stored here.
     */
    private Bitmap cachedBitmap;
    private int cachedWidth;
    private int cachedHeight;

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Rebuild when the drawable object or the content size differs from the cache, or when no
        // shader exists yet; otherwise the previous shader is drawn again.
        if (drawable != cachedDrawable || width != cachedWidth || height != cachedHeight
                || paint.getShader() == null) {
            Bitmap bitmap = getBitmap(drawable, width, height);
            if (bitmap == null) {
                return;
            }
            buildShader(bitmap, width, height);
            cachedDrawable = drawable;
            cachedWidth = width;
            cachedHeight = height;
        }
        // Example: content 100 by 60 gives radius 30, centred in the padded area, so the circle
        // touches the two shorter sides.
        float radius = Math.min(width, height) / 2f;
        canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, paint);
    }

    /** 取出图片的位图，不是位图的图片画到一张新位图上 */
    private Bitmap getBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                return bitmap;
            }
        }
        if (drawable == cachedDrawable && cachedBitmap != null
                && width == cachedWidth && height == cachedHeight) {
            return cachedBitmap;
        }
        // Drawables with no intrinsic size (reported as 0 or less) are rendered at the view's
        // content size instead.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // 借用图片画一次，画完恢复它原来的位置
        Rect oldBounds = drawable.copyBounds();
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        cachedBitmap = bitmap;
        return bitmap;
    }

    /** 位图按中心裁剪铺满圆所在的区域 */
    private void buildShader(Bitmap bitmap, int width, int height) {
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        // Centre crop: the larger of the two scales makes the bitmap cover both sides. Example:
        // content 100 by 100 and bitmap 200 by 100 give scale max(0.5, 1) = 1 and dx = -50 plus
        // the left padding, so 50 pixels are cut from each side.
        float scale = Math.max(width / (float) bw, height / (float) bh);
        float dx = (width - bw * scale) / 2f + getPaddingLeft();
        float dy = (height - bh * scale) / 2f + getPaddingTop();
        shaderMatrix.reset();
        shaderMatrix.setScale(scale, scale);
        // The translation is applied after scaling and includes the padding because the shader is
        // sampled in canvas coordinates, where the circle is offset by that padding.
        shaderMatrix.postTranslate(dx, dy);
        shader.setLocalMatrix(shaderMatrix);
        paint.setShader(shader);
    }
}
