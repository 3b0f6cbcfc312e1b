/*
 * Makes the named folder under the external storage root and returns it, without checking mkdirs'
 * result.
 */
package quadetia.takepics;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    // 在外部存储中创建文件夹
    public File createFile(String folder) {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        return dir;
    }
}
