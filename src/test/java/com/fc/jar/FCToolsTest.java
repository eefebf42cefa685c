/*
 * Robolectric tests that pin down how FCTools reads the device id and the Ethernet and Wi-Fi MAC
 * addresses. Expected MACs come either from the shadowed WifiManager connection info or from sysfs
 * address files. The sysfs files are read through sysfsMac with the same upper-casing and
 * 17-character cut. Each test first sets the vpd.deviceid property or state on the application's
 * WifiManager shadow, then calls FCTools and compares.
 */
package com.fc.jar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FCToolsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

    /** What the code reads from a sysfs address file: upper-cased, cut to 17 characters; "" if absent. */
    private static String sysfsMac(String path) throws Exception {
        File file = new File(path);
        if (!file.exists())
            return "";
        String mac = new String(Files.readAllBytes(file.toPath())).toUpperCase();
        // Seventeen characters hold six hex pairs with colons, so a trailing newline is dropped:
        // "aa:bb:cc:dd:ee:0f\n" (18 characters) becomes "AA:BB:CC:DD:EE:0F".
        return mac.length() > 17 ? mac.substring(0, 17) : mac;
    }

    private void connectWithMac(String mac) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(mac);
        shadowOf(wifi).setConnectionInfo(info);
    }

    @Test
    public void deviceIdIsTrimmedAndNullWhenUnread() {
        // With vpd.deviceid never set, the id must be null rather than empty.
        assertNull(FCTools.getDeviceId());
        // The leading spaces, the NUL padding and the trailing space must all be removed;
        // String.trim covers the NULs because they sort below a space.
        ShadowSystemProperties.override("vpd.deviceid", "  FC-0042\0\0 ");
        assertEquals("FC-0042", FCTools.getDeviceId());
    }

    @Test
    public void ethMacIsEth0AddressUpperCasedOrEmpty() throws Exception {
        assertEquals("", FCTools.getEthMacAddress(null));
        assertEquals(sysfsMac("/sys/class/net/eth0/address"), FCTools.getEthMacAddress(context));
    }

    @Test
    public void wifiMacComesFromWifiInfoWhenEnabled() {
        assertEquals("", FCTools.getWifiMacAddress(null));
        wifi.setWifiEnabled(true);
        connectWithMac("aa:bb:cc:dd:ee:0f\n");
        assertEquals("AA:BB:CC:DD:EE:0F", FCTools.getWifiMacAddress(context));
    }

    @Test
    public void wifiMacWithoutWifiServiceIsWlan0AddressOrEmpty() throws Exception {
        Context noWifi = new ContextWrapper(context) {
            @Override
            public Object getSystemService(String name) {
                // Only the Wi-Fi service is hidden, so the address must come from the wlan0 file
                // instead.
                return Context.WIFI_SERVICE.equals(name) ? null : super.getSystemService(name);
            }
        };
        assertEquals(sysfsMac("/sys/class/net/wlan0/address"), FCTools.getWifiMacAddress(noWifi));
    }

    @Test
    public void wifiMacWhenDisabledSwitchesWifiOnOnlyForTheRead() throws Exception {
        wifi.setWifiEnabled(false);
        connectWithMac("02:1a:2b:3c:4d:5e");
        String wlan0 = sysfsMac("/sys/class/net/wlan0/address");
        // When the host has no non-blank wlan0 file, the connection info MAC, upper-cased, is
        // expected.
        String expected = wlan0.trim().isEmpty() ? "02:1A:2B:3C:4D:5E" : wlan0;
        assertEquals(expected, FCTools.getWifiMacAddress(context));
        // After the read, Wi-Fi must be switched off again, as it was before.
        assertFalse(wifi.isWifiEnabled());
    }
}
