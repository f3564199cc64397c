/*
 * Static helpers for the SDK. They load game settings from an asset XML into UserParam, collect
 * device identifiers, hash and sign request parameters, check credential formats and read saved
 * accounts from the local database. getProductCode calls gameInfoExist lazily when UserParam has
 * no product code, and getSign reads the product key from UserParam, so both depend on UserParam
 * being filled in first. The device-ID getters return an empty string instead of null or an
 * exception whenever a value is unavailable. getUuid and isDiffDayTip each keep their value in
 * their own SharedPreferences file.
 */
package com.pridanix.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Xml;

import com.pridanix.bean.AccountInfo;
import com.pridanix.bean.UserParam;
import com.pridanix.database.AccountDbHelper;
import com.tracking.sdk.TrackingEntry;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class SdkUtil {
    private static final String TAG = "SdkUtil";
    private static final String CONFIG_FILE = "eyugame_config.xml";

    /**
     * Reads assets/eyugame_config.xml into UserParam; false when the file is missing or unreadable.
     */
    public static boolean gameInfoExist(Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(CONFIG_FILE);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            Map<String, String> values = new TreeMap<>();
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // Depth 2 means direct children of the root element, and each child's trimmed text
                // is stored under its tag name. For example, <root><game>x</game></root> maps game
                // to x. nextText throws when a child has nested elements, which fails the whole
                // read. A repeated tag keeps its last value.
                if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                    values.put(parser.getName(), parser.nextText().trim());
                }
                event = parser.next();
            }
            // Missing keys give null for the string setters and 0 for the int setters through
            // parseInt. The method still returns true in that case.
            UserParam.setProductCode(values.get("productcode"));
            UserParam.setGame(values.get("game"));
            UserParam.setToutiao(parseInt(values.get("toutiao")));
            UserParam.setTtAppid(parseInt(values.get("tt_appid")));
            UserParam.setTtAppname(values.get("tt_appname"));
            UserParam.setGdt(parseInt(values.get("gdt")));
            UserParam.setGdtSourceId(values.get("gdt_source_id"));
            UserParam.setGdtKey(values.get("gdt_key"));
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "read " + CONFIG_FILE + " failed: " + e);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Null, blank or non-numeric text gives 0; for example, "12a" gives 0.
     */
    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /** The product code set by init, or the config file's one when none is set yet. */
    public static String getProductCode(Context context) {
        // The config is re-read only when the code is null or empty, so a code already set is
        // never replaced here. If the file cannot be read, the empty or null value is returned
        // unchanged.
        if (isEmpty(UserParam.getProductCode())) {
            gameInfoExist(context);
        }
        return UserParam.getProductCode();
    }

    /** The manifest meta-data "channel", "" when none, as the tracking SDK reports it (as Sdk.getChannel does). */
    public static String getChannel(Context context) {
        return TrackingEntry.getInstance().getSubPackageChannel(context);
    }

    /** The load type, as the tracking SDK reports it (as Sdk.getLoadType does). */
    public static String getLoadType(Context context) {
        return TrackingEntry.getInstance().getLoadType(context);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            // From API 23 the permission is checked at runtime, and without it the method returns
            // an empty string instead of calling getDeviceId. Any exception thrown by the lookup
            // also gives an empty string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMac() {
        try {
            // Reads only the wlan0 interface and returns an empty string when that interface or
            // its address is missing.
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac == null || mac.length == 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // b & 0xff turns the signed byte into 0..255, so a negative byte still prints as
                // two hex digits. For example, (byte) 0xF3 is -13 and prints as f3, giving
                // colon-joined text such as 0a:1b:f3.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOaid(Context context) {
        // Returns only what UserParam holds, with null turned into an empty string.
        String oaid = UserParam.getOaid();
        return oaid == null ? "" : oaid;
    }

    /** A random UUID made once and kept in SharedPreferences. */
    public static String getUuid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("whale_device", Context.MODE_PRIVATE);
        // The null default separates "never stored" from any stored value. Once a UUID is saved
        // with apply(), the same one is returned until the app's data is cleared.
        String uuid = sp.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public static String getAndroidid(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBase64(String str) {
        if (str == null) {
            str = "";
        }
        // NO_WRAP keeps the output on one line with no trailing newline. A null input is encoded
        // as an empty string.
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Lowercase hex MD5 of the UTF-8 bytes. */
    public static String getMD5(String str) {
        // A null input is hashed as an empty string rather than throwing.
        if (str == null) {
            str = "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each of the 16 digest bytes becomes two lowercase hex digits, giving a
                // 32-character string.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** MD5 of "k=v&k=v..." over the keys in order, followed by the product key. */
    public static String getSign(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        // Copying into a TreeMap sorts the keys lexicographically whatever the caller's map order.
        // For example, {b=2, a=1} with product key K signs "a=1&b=2K". Values are not URL-encoded,
        // and null values appear as key=.
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            Object value = entry.getValue();
            sb.append(entry.getKey()).append('=').append(value == null ? "" : value.toString());
        }
        String productKey = UserParam.getProductKey();
        // The product key is appended straight after the last value, with no separator. A null key
        // adds nothing.
        sb.append(productKey == null ? "" : productKey);
        return getMD5(sb.toString());
    }

    public static String createRandom(boolean numbersOnly, int length) {
        // SecureRandom picks each character uniformly from the chosen alphabet. A length of 0
        // gives an empty string, and a negative length throws from the StringBuilder constructor.
        String chars = numbersOnly ? "0123456789"
                : "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public static boolean isUserNameCorrect(String userName) {
        // Allows 6 to 20 characters in all: a letter followed by 5 to 19 letters, digits or
        // underscores. For example, "a12345" passes, while "1abcde" and "abcde" fail.
        return userName != null && userName.matches("^[A-Za-z][A-Za-z0-9_]{5,19}$");
    }

    public static boolean isPwdCorrect(String pwd) {
        // Allows 6 to 20 printable ASCII characters from '!' to '~', so spaces and non-ASCII
        // characters are rejected.
        return pwd != null && pwd.matches("^[\\x21-\\x7E]{6,20}$");
    }

    /** False only when the update tip was dismissed for today ("not today"). */
    public static boolean isDiffDayTip(Context context) {
        SharedPreferences sp = context.getSharedPreferences("LastUpdateTipTime", Context.MODE_PRIVATE);
        // Compares day strings in the device's default time zone. A missing value is stored as ""
        // and never equals today, so the method returns true. The stored value must use the same
        // yyyy-MM-dd pattern to match.
        String last = sp.getString("UpdateTime", "");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return !today.equals(last);
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
        // 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /** Saved accounts, latest login first. */
    public static ArrayList<AccountInfo> getAccountList(Context context) {
        ArrayList<AccountInfo> list = new ArrayList<>();
        AccountDbHelper dbHelper = new AccountDbHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // The column order id, username, password matches the getString indices below, and
            // rows come newest time first.
            cursor = db.rawQuery("select id, username, password from account_table order by time desc", null);
            while (cursor.moveToNext()) {
                AccountInfo info = new AccountInfo();
                info.id = cursor.getString(0);
                info.account = cursor.getString(1);
                info.password = cursor.getString(2);
                list.add(info);
            }
        } catch (Exception e) {
            // A failing query or row read is logged, and the rows read so far are returned, so the
            // caller gets an empty or partial list instead of an exception from the query.
            Logger.e(TAG, "getAccountList: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Each call opens its own helper and database and closes that database before
            // returning.
            db.close();
        }
        return list;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
