/*
 * Callback pair for the outcome of a permission request; denied receives the refused permission
 * names.
 */
package quadetia.takepics;

import java.util.List;

interface PermissionListener {

    // 通过
    void granted();

    // 拒绝
    void denied(List<String> deniedList);
}
