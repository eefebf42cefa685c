/*
 * Reads hardware identifiers: a device id from a native VPD call, and Ethernet and Wi-Fi MAC
 * addresses taken mostly from sysfs address files under /sys/class/net. Both MAC getters share
 * loadFileAsString, return an empty string rather than null, and normalize the value to uppercase
 * cut to 17 characters. When Wi-Fi is enabled, the Wi-Fi getter asks WifiInfo first. When it is
 * off, it reads the wlan0 file, and if that file is empty it turns Wi-Fi on for a few seconds,
 * reads again, and then turns Wi-Fi back off.
 */
package com.fc.jar;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.VPDJni;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class FCTools {
    /**
     * One shared native handle, used by every getDeviceId call.
     */
    private static VPDJni sVpdJni = new VPDJni();

    private static String TAG = "FCTools";

    /**
     * Decodes the native bytes with the platform default charset and trims them; returns null if
     * the native call returns null or throws, and exceptions are only logged.
     */
    public static String getDeviceId() {
        String deviceId = null;
        try {
            byte[] idBytes = sVpdJni.getDeviceid();
            if (idBytes != null) {
                deviceId = new String(idBytes).trim();
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        return deviceId;
    }

    /**
     * Returns null both when the file is absent and on any read error, so callers must treat null
     * as unavailable.
     */
    private static String loadFileAsString(String filePath) {
        try {
            File file = new File(filePath);
            if(file.exists()){
                StringBuffer fileData = new StringBuffer(1000);
                BufferedReader reader = new BufferedReader(new FileReader(
                        filePath));
                char[] buf = new char[1024];
                int numRead=0;
                // Appends only numRead chars each pass, since the last read may fill buf only
                // partly.
                while((numRead=reader.read(buf)) != -1){
                    fileData.append(buf, 0, numRead);
                }
                reader.close();
                return fileData.toString();
            }else {
                Log.e(TAG, "file [" + filePath + "] not exists");
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

  public static String getEthMacAddress(Context context){
      if(context == null){
          Log.e(TAG, "fcUtil not init, context is null");
          return "";
      }
      String mac = loadFileAsString("/sys/class/net/eth0/address");
      Log.i(TAG, "ETH mac read from eth0="+mac);
      // The sysfs file ends with a newline, so "aa:bb:cc:dd:ee:ff\n" (18 chars) becomes
      // "AA:BB:CC:DD:EE:FF" after the cut to 17.
      mac = (mac == null)?"":mac.toUpperCase();
      if (mac.length() > 17)
          mac = mac.substring(0, 17);
      return mac;
  }

    public static String getWifiMacAddress(Context context) {
        if (context == null) {
            Log.e(TAG, "fcUtil not init, context is null");
            return "";
        }

        String mac = "";
        boolean isWifiToClose = false;
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // A null manager also enters this branch; info then stays null and only the wlan0 file is
        // tried.
        if(wifi == null || wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
        {
            WifiInfo info = (wifi == null) ? null : wifi.getConnectionInfo();
            if (info != null)
            {
                mac = info.getMacAddress();
                Log.i(TAG, "WIFI mac read from wifiinfo=" + mac);
            }
            if (mac == null || "".equals(mac)) {
                Log.i(TAG, "WifiInfo.getMacAddress() is null");
                mac = loadFileAsString("/sys/class/net/wlan0/address");
                Log.i(TAG, "WIFI mac read from wlan0=" + mac);
            }
            mac = (mac == null) ? "" : mac.toUpperCase();
            if (mac.length() > 17)
                mac = mac.substring(0, 17);
            return mac;
        }

        // Wi-Fi is not enabled here, but the interface file may still hold the address.
        mac = loadFileAsString("/sys/class/net/wlan0/address");
        if(mac == null || mac.trim().isEmpty()) {
            // Turn wifi on temporarily and wait up to three seconds for it to come up
            isWifiToClose = true;
            wifi.setWifiEnabled(true);
            // Polls at most three times, one second apart, and stops early once the state is
            // ENABLED; if Wi-Fi never comes up, the reads below still run.
            int count = 3;
            do {
                Log.e(TAG, "sssssssssssssssss");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                count--;
            } while ((wifi.getWifiState() != WifiManager.WIFI_STATE_ENABLED) && (count > 0));
        }
        else{
            mac = mac.toUpperCase();
            if (mac.length() > 17)
                mac = mac.substring(0, 17);
            return mac;
        }

        WifiInfo info = (wifi == null) ? null : wifi.getConnectionInfo();
        if (info != null) {
            mac = info.getMacAddress();
            Log.i(TAG, "WIFI mac read from wifiinfo=" + mac);
        }
        if (mac == null || "".equals(mac)) {
            Log.i(TAG, "WifiInfo.getMacAddress() is null");
            mac = loadFileAsString("/sys/class/net/wlan0/address");
            Log.i(TAG, "WIFI mac read from wlan0=" + mac);
        }
        mac = (mac == null) ? "" : mac.toUpperCase();
        if (mac.length() > 17)
            mac = mac.substring(0, 17);
        // Disables Wi-Fi only when this call enabled it, restoring the state the caller started
        // with.
        if(isWifiToClose)
        {
            Log.e(TAG, "disenable wifi...");
            wifi.setWifiEnabled(false);
        }
        return mac;
    }
}
