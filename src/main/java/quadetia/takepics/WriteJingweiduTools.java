/*
 * Writes and reads GPS latitude and longitude in a JPEG's EXIF data. Writing stores each absolute
 * value as degree, minute and second rationals, and the sign goes into the N/S or E/W reference.
 */
package quadetia.takepics;

import android.media.ExifInterface;

import java.io.IOException;

public class WriteJingweiduTools {

    // 把经纬度写入JPEG图片的EXIF
    public static void writeLatLonIntoJpeg(String path, double lat, double lon) throws IOException {
        ExifInterface exif = new ExifInterface(path);
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toDms(lat));
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lat >= 0 ? "N" : "S");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toDms(lon));
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lon >= 0 ? "E" : "W");
        exif.saveAttributes();
    }

    // 读取JPEG图片的经纬度，格式为"纬度&经度"，没有时返回""
    public static String getJingweidu(String path) {
        try {
            float[] latlon = new float[2];
            if (new ExifInterface(path).getLatLong(latlon)) {
                return latlon[0] + "&" + latlon[1];
            }
        } catch (IOException e) {
            // A file that cannot be read falls through to the empty result.
            e.printStackTrace();
        }
        return "";
    }

    // 十进制度数转为EXIF的 度/1,分/1,秒*10000/10000
    private static String toDms(double degrees) {
        degrees = Math.abs(degrees);
        int d = (int) degrees;
        double minutes = (degrees - d) * 60;
        int m = (int) minutes;
        // Seconds keep four decimals: 39.908692 gives 54.52152 minutes, so the value written is
        // 39/1,54/1,312912/10000.
        long s = Math.round((minutes - m) * 60 * 10000);
        return d + "/1," + m + "/1," + s + "/10000";
    }
}
