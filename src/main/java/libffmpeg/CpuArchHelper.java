/*
 * Reports the device's first listed ABI, or Build.CPU_ABI when the list is empty, and checks it
 * against arm64-v8a.
 */
package libffmpeg;

import android.os.Build;

/** The device's primary ABI. */
public class CpuArchHelper {

    public String getCpuArch() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
    }

    public boolean isArm64v8a() {
        return "arm64-v8a".equals(getCpuArch());
    }
}
