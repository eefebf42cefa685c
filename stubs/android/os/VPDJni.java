/*
 * Stand-in for the device vendor's native VPD (vital product data) reader, which only the device
 * has. It reads the device id from the system property vpd.deviceid instead.
 */
package android.os;

public class VPDJni {
    /** The bytes of vpd.deviceid as they are, or null when that property is unset. */
    public byte[] getDeviceid() {
        // As on a device, an unset property reads as "".
        String id = SystemProperties.get("vpd.deviceid");
        return id.isEmpty() ? null : id.getBytes();
    }
}
