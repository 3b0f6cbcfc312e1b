/*
 * Stamps one line of text near a bitmap's bottom-left or bottom-right corner. Both public methods
 * build an anti-aliased paint of the given size and colour and work out where the text starts.
 * drawText then draws onto a mutable ARGB_8888 copy, not onto the input bitmap.
 */
package quadetia.takepics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class ImageUtil {

    // 在位图的左下角放置文字
    public static Bitmap drawTextToLeftBottom(Context context, Bitmap bitmap, String text, int size, int color, int paddingLeft, int paddingBottom) {
        Paint paint = textPaint(size, color);
        // y is the text baseline, so paddingBottom 20 on a 1200-high bitmap puts it at 1180.
        return drawText(bitmap, text, paint, paddingLeft, bitmap.getHeight() - paddingBottom);
    }

    // 在位图的右下角放置文字
    public static Bitmap drawTextToRightBottom(Context context, Bitmap bitmap, String text, int size, int color, int paddingRight, int paddingBottom) {
        Paint paint = textPaint(size, color);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The measured width right-aligns the text: 300 pixels wide with paddingRight 20 on a
        // 1600-wide bitmap starts at x 1280.
        return drawText(bitmap, text, paint, bitmap.getWidth() - bounds.width() - paddingRight, bitmap.getHeight() - paddingBottom);
    }

    private static Paint textPaint(int size, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(size);
        return paint;
    }

    private static Bitmap drawText(Bitmap bitmap, String text, Paint paint, int x, int y) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawText(text, x, y, paint);
        return result;
    }
}
