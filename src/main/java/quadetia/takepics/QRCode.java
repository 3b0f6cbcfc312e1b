/*
 * Renders a string into a square black-and-white QR code Bitmap with ZXing's QRCodeWriter,
 * optionally with a logo pasted over the centre. Each builder encodes the string to a BitMatrix of
 * the requested side. It maps set modules to opaque black and clear ones to opaque white in an int
 * pixel array, then copies the array into an ARGB_8888 bitmap. The one-argument forms use a
 * 500-pixel side. The logo form requests error correction level H so the covered centre can still
 * be decoded. Encoding errors give null.
 */
package quadetia.takepics;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QRCode {
    // 中间logo的默认半宽
    private static int IMAGE_HALFWIDTH = 50;


    // 创建简单二维码
    public static Bitmap createQRCode(String str) {
        return createQRCode(str, 500);
    }

    // 创建简单二维码
    public static Bitmap createQRCode(String str, int WIDTH) {
        Bitmap bitmap;
        try {
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // The size hints make ZXing scale the code, quiet zone included, to WIDTH by WIDTH.
            // This lets the matrix be read with the same bounds as the pixel array.
            BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, WIDTH, WIDTH, hst);
            int HEIGHT = WIDTH;

            int[] pixels = new int[WIDTH * HEIGHT];

            for (int y = 0; y < HEIGHT; y++) {
                for (int x = 0; x < WIDTH; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * WIDTH + x] = 0xffffffff;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(WIDTH, HEIGHT,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 创建中间有logo的二维码
    public static Bitmap createQRCodeWithLogo(String str, Bitmap imgLogo) {
        return createQRCodeWithLogo(str, 500, imgLogo);
    }

    // 创建中间有logo的二维码
    public static Bitmap createQRCodeWithLogo(String str, int WIDTH, Bitmap imgLogo) {
        Bitmap bitmap;
        try {
            // For example, WIDTH 500 gives a half-width of 50, so the logo fills a 100 by 100
            // square, one fifth of the side.
            IMAGE_HALFWIDTH=WIDTH/10;
            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);// 设置二维码的容错性
            BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, WIDTH, WIDTH, hst); // 生成二维码矩阵信息
            int HEIGHT = WIDTH;
            int width = matrix.getWidth(); // 二维码宽度
            int height = matrix.getHeight(); // 二维码高度
            int halfW = width / 2;
            int halfH = height / 2;
            // 设置logo大小
            Matrix m = new Matrix();
            // These factors stretch the logo to exactly twice the half-width on each axis,
            // whatever its aspect ratio. A 200x100 logo at half-width 50 gets sx 0.5 and sy 1.0.
            float sx = (float) 2 * IMAGE_HALFWIDTH / imgLogo.getWidth();
            float sy = (float) 2 * IMAGE_HALFWIDTH / imgLogo.getHeight();
            m.setScale(sx, sy);
            imgLogo = Bitmap.createBitmap(imgLogo, 0, 0, imgLogo.getWidth(),
                    imgLogo.getHeight(), m, false);

            int[] pixels = new int[WIDTH * HEIGHT];
            for (int y = 0; y < HEIGHT; y++) {
                for (int x = 0; x < WIDTH; x++) {
                    // The bounds are strict. With halfW 250 and half-width 50, the logo covers x
                    // and y from 201 to 299, and the offset maps x 201 to logo column 1.
                    if (x > halfW - IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH
                            && y > halfH - IMAGE_HALFWIDTH && y < halfH + IMAGE_HALFWIDTH) {// 该位置用于存放图标
                        pixels[y * width + x] = imgLogo.getPixel(x - halfW + IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);
                    } else
                    {
                        if (matrix.get(x, y)) {
                            pixels[y * HEIGHT + x] = 0xff000000;
                        } else {
                            pixels[y * HEIGHT + x] = 0xffffffff;
                        }
                    }
                }
            }

            bitmap = Bitmap.createBitmap(WIDTH, HEIGHT,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }
}
