/*
 * Fetches a URL over HTTP and returns the response body as a UTF-8 string, or null when the status
 * is not 200 or an I/O error occurs. Before connecting, getJsonByInternet passes the URL through
 * encode. encode percent-encodes each common CJK ideograph so that such text can go into
 * java.net.URL. The two base addresses are public static fields that callers use to build request
 * URLs.
 */
package quadetia.takepics;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetUtils {

    public static String url = "https://app-server.example/yunxiangce/";

    /**
     * Read once when the class loads; the system property takepics.urlcanshu replaces the default.
     */
    public static String urlcanshu = System.getProperty("takepics.urlcanshu", "https://app-server.example/xczx/");
    // 访问网络，返回响应内容，失败时返回null


    public static String getJsonByInternet(String url) {

        try {

            String encode = NetUtils.encode(url.trim());
            URL url2 = new URL(encode.trim());
            HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
            // Any status other than 200 logs the error body, if there is one, and ends with null.
            if (200 == conn.getResponseCode()) {
                InputStream inStream = conn.getInputStream();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // 把流中的数据读到内存中
                int len = 0;
                byte[] buf = new byte[1024];
                // 如果等于-1的话 说明流已经读完了
                while (-1 != (len = inStream.read(buf))) {
                    // 将得到的数据写入到内存中
                    stream.write(buf, 0, len);
                    // 将缓冲区里的数据 清空到内存中
                    stream.flush();
                }
                // 将字节流转换成字符串 并返回
                Log.i("ieliew", "运行到此001");
                inStream.close();
                conn.disconnect();

                // The bytes are decoded only after the whole body is buffered, so a multi-byte
                // character split across two 1024-byte reads stays intact.
                return stream.toString("utf-8");
            } else {
                Log.i("ieliew", "运行到此004"+conn.getResponseCode());
                StringBuffer sb = new StringBuffer();
                String readLine;
                InputStream errorStream = conn.getErrorStream();
                // getErrorStream gives null when the server sent no body, so there is nothing to
                // log.
                if (errorStream == null) {
                    conn.disconnect();
                    return null;
                }
                BufferedReader responseReader = new BufferedReader(new InputStreamReader(errorStream,"UTF-8"));
                while((readLine = responseReader.readLine())!= null){
                    sb .append(readLine).append("\r\n");
                }
                responseReader.close();
                conn.disconnect();

                Log.i("ieliew",  sb.toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("ieliew", "运行到此002");
        }
        Log.i("ieliew", "运行到此003");

        return null;
    }

    // 汉字转码
    public static String encode(String str) {
        // Matches the CJK Unified Ideographs range U+4E00 to U+9FA5 only; ASCII, punctuation and
        // other scripts pass through unchanged.
        String regex = "[\\u4e00-\\u9fa5]";
        try {
            Matcher m = Pattern.compile(regex).matcher(str);

            while (m.find()) {
                String tmp = m.group();
                // replaceAll swaps every occurrence at once, so a later match of the same
                // character finds nothing left to change. For example, "a中b" becomes
                // "a%E4%B8%ADb".
                str = str.replaceAll(tmp, URLEncoder.encode(tmp, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

}
