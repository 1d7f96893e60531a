package com.custom.service.fileDownload;

import java.util.Locale;

public final class DataManager {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private DataManager() {
    }

    public static String getFormatSize(long size) {
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? size + UNITS[0] : String.format(Locale.US, "%.1f%s", value, UNITS[unit]);
    }
}
