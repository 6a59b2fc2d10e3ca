package com.priralio.tanshu.util;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import com.blankj.utilcode.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks and opens the device settings of the permission guide. Screens are started from the
 * application in a new task.
 */
public class PermissionSettingUtils {

    private PermissionSettingUtils() {
    }

    public static boolean isGpsOpen() {
        LocationManager locationManager =
                (LocationManager) Utils.getApp().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isIgnoringBatteryOptimizations() {
        PowerManager powerManager =
                (PowerManager) Utils.getApp().getSystemService(Context.POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(Utils.getApp().getPackageName());
    }

    /**
     * Asks the system to exempt the app from battery optimizations.
     */
    public static void addAppWhiteList() {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + Utils.getApp().getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Utils.getApp().startActivity(intent);
    }

    /**
     * Opens the app details screen, where background running and auto start are changed.
     */
    public static void bootStartActivity() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", Utils.getApp().getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Utils.getApp().startActivity(intent);
    }

    /**
     * Returns a new ArrayList holding copies of the items, made by Java serialization. The items
     * must be Serializable.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> deepCopy(List<T> src) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(new ArrayList<>(src));
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (List<T>) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Could not copy the list", e);
        }
    }
}
