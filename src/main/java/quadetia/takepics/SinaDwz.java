/*
 * Shortens a URL through a short-URL service whose address the takepics.dwz property can replace,
 * and returns url_short from the first element of the reply's JSON array.
 */
package quadetia.takepics;

import org.json.JSONArray;

import java.net.URLEncoder;

public class SinaDwz {
    // 获取短网址，失败时抛出异常
    public static String getDwz(String longUrl) throws Exception {
        // 短网址服务地址
        String api = System.getProperty("takepics.dwz", "https://api.t.sina.com.cn/short_url/shorten.json");
        String json = MainActivityTakePics.getJsonByInternet(api + "?url_long=" + URLEncoder.encode(longUrl, "UTF-8"));
        return new JSONArray(json).getJSONObject(0).getString("url_short");
    }
}
