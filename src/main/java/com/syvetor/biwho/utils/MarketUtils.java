/*
 * Static helpers shared by the screens. The session part keeps the signed-in user in
 * SharedPreferences: SaveUserInfo_Login writes token and secret, then SaveUserInfo writes the
 * profile; ClearUserInfo removes the keys in USER_KEYS; saveTokenInfo overwrites token and secret
 * in "setting", the store RevokeTokenInterceptor reads the token from. The other parts turn stored
 * codes into labels from string arrays, load the shipped country list, decode, rotate, scale and
 * base64-encode pictures, format chat times, and read device and network facts.
 */
package com.syvetor.biwho.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvetor.biwho.LGBTWhoApplication;
import com.syvetor.biwho.R;
import com.syvetor.biwho.model.Country;
import com.syvetor.biwho.model.PhotoInfo;
import com.syvetor.biwho.model.TokenInfo;
import com.syvetor.biwho.model.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class MarketUtils {

    /** The session keys of the "setting" preferences that SaveUserInfo_Login writes. */
    private static final String[] USER_KEYS = {"token", "secret", "user_id", "nickname", "gender", "birth",
            "relationship", "photos", "country_id", "country_name", "country_iso", "state_id", "state_name",
            "city_id", "city_name", "height", "body_type", "smoking", "drinking", "bio", "lookfor_gender",
            "lookfor_dating_type", "lookfor_min_age", "lookfor_max_age", "push_notification", "email_notification"};

    // ------------------------------ session ------------------------------

    /** Stores the signed-in user and the session (token, secret) it came with. */
    public static void SaveUserInfo_Login(SharedPreferences sp, UserInfo userInfo) {
        // Without access the stored token and secret stay as they were; they are committed on
        // their own, before the profile.
        if (userInfo.access != null) {
            sp.edit().putString("token", userInfo.access.token).putString("secret", userInfo.access.secret).commit();
        }
        SaveUserInfo(sp, userInfo);
    }

    /** Stores the profile under the keys the screens read. */
    public static void SaveUserInfo(SharedPreferences sp, UserInfo u) {
        // One editor for every profile key, committed once below.
        SharedPreferences.Editor e = sp.edit();
        e.putInt("user_id", u.user_id);
        e.putString("nickname", str(u.nickname));
        e.putInt("gender", u.gender);
        e.putString("birth", str(u.birth));
        e.putInt("relationship", u.relationship);
        // Stored as a JSON string, "[]" when there are no photos; GetPhotoListByJson reads it
        // back.
        e.putString("photos", new Gson().toJson(u.photos == null ? new ArrayList<PhotoInfo>() : u.photos));
        // A missing country, state or city is stored as empty strings, not removed, so later reads
        // get "" and not an older value.
        e.putString("country_id", u.country == null ? "" : str(u.country.id));
        e.putString("country_name", u.country == null ? "" : str(u.country.name));
        e.putString("country_iso", u.country == null ? "" : str(u.country.iso));
        e.putString("state_id", u.state == null ? "" : str(u.state.id));
        e.putString("state_name", u.state == null ? "" : str(u.state.name));
        e.putString("city_id", u.city == null ? "" : str(u.city.id));
        e.putString("city_name", u.city == null ? "" : str(u.city.name));
        // Without plus or lookfor, the fields of a freshly built object are stored instead.
        UserInfo.Plus plus = u.plus == null ? new UserInfo.Plus() : u.plus;
        e.putInt("height", plus.height);
        e.putInt("body_type", plus.body_type);
        e.putInt("smoking", plus.smoking);
        e.putInt("drinking", plus.drinking);
        e.putString("bio", str(plus.bio));
        UserInfo.Lookfor lookfor = u.lookfor == null ? new UserInfo.Lookfor() : u.lookfor;
        e.putString("lookfor_gender", str(lookfor.gender));
        e.putString("lookfor_dating_type", str(lookfor.dating_type));
        e.putInt("lookfor_min_age", lookfor.min_age);
        e.putInt("lookfor_max_age", lookfor.max_age);
        // Without push_switch both notification keys keep their earlier values.
        if (u.push_switch != null) {
            e.putInt("push_notification", u.push_switch.push_notification);
            e.putInt("email_notification", u.push_switch.email_notification);
        }
        e.commit();
    }

    /** Signs out: drops the session and the stored profile (the remembered login stays). */
    public static void ClearUserInfo(SharedPreferences sp) {
        SharedPreferences.Editor e = sp.edit();
        for (String key : USER_KEYS) {
            e.remove(key);
        }
        e.commit();
    }

    /** Stores a renewed session. */
    public static void saveTokenInfo(TokenInfo tokenInfo) {
        // commit writes synchronously, so the next read of "setting" sees the renewed token.
        LGBTWhoApplication.getGlobalContext().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putString("token", tokenInfo.token).putString("secret", tokenInfo.secret).commit();
    }

    /** The password as the server stores it; the login sends getMD5(encrypt(pw) + nonce). */
    public static String encrypt(String password) {
        // SHA-1 of the password as lower-case hex, then MD5 of that hex text.
        return MD5.getMD5(MD5.encryptToSHA(password));
    }

    // ------------------------------ labels ------------------------------

    /** Whole years since a "yyyy-MM-dd" birthday, "" when it cannot be read. */
    public static String GetUserAgeByBirthday(String birth) {
        try {
            Calendar b = Calendar.getInstance();
            // An unparsable or null birthday throws and ends in the catch below.
            b.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birth));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
            // One year less when this year's birthday has not come yet, e.g. born on the 20th of a
            // month and checked on the 19th of that month 24 years later gives 24 - 1 = 23.
            if (now.get(Calendar.MONTH) < b.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == b.get(Calendar.MONTH)
                    && now.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH))) {
                age--;
            }
            return String.valueOf(age);
        } catch (Exception e) {
            return "";
        }
    }

    /** The icon for a gender (1-based entry of R.array.xingbie): 1 male, 2 female, 0 none. */
    public static int GetSexImageByCondition(int gender) {
        // Codes 1, 4, 5 and 7 give icon 1, codes 2, 3, 6 and 8 give icon 2, and any other code, 0
        // included, gives 0.
        switch (gender) {
            case 1: case 4: case 5: case 7:
                return 1;
            case 2: case 3: case 6: case 8:
                return 2;
            default:
                return 0;
        }
    }

    public static String GetUserHeightByInt(Context context, int i) {
        return label(context, R.array.height_content, i);
    }

    public static String GetUserRelationshipByInt(Context context, int i) {
        return label(context, R.array.relationship_content, i);
    }

    public static String GetUserBodyTypeByInt(Context context, int i) {
        return label(context, R.array.body_type_content, i);
    }

    public static String GetUserSmokingByInt(Context context, int i) {
        return label(context, R.array.smoking_content, i);
    }

    public static String GetUserDrinkingByInt(Context context, int i) {
        return label(context, R.array.drinking_content, i);
    }

    public static String GetUserLookingforByInt(Context context, int i) {
        return label(context, R.array.looking_for_gender, i);
    }

    public static String GetFilterActivityByInt(Context context, int i) {
        return label(context, R.array.activity_content, i);
    }

    /** Entry i (1-based) of a string array, "-" when there is none. */
    private static String label(Context context, int arrayId, int i) {
        String[] arr = context.getResources().getStringArray(arrayId);
        // 1-based, e.g. i = 1 gives arr[0]; 0, negative or past-the-end values give "-".
        return i >= 1 && i <= arr.length ? arr[i - 1] : "-";
    }

    /** HTML: the chosen connnections_open_to entries (one '0'/'1' flag each) and the age range. */
    public static String GetUserLookingfor(Context context, String datingType, int minAge, int maxAge) {
        String[] arr = context.getResources().getStringArray(R.array.connnections_open_to);
        StringBuilder sb = new StringBuilder();
        // Stops at the shorter of flags and entries, e.g. "0110" picks entries 1 and 2 and joins
        // them as "a, b".
        for (int i = 0; i < datingType.length() && i < arr.length; i++) {
            if (datingType.charAt(i) == '1') {
                sb.append(sb.length() > 0 ? ", " : "").append(arr[i]);
            }
        }
        // The chosen entries in bold, then the lookingfor_ages text filled with the two ages.
        return "<b>" + sb + "</b> " + context.getString(R.string.lookingfor_ages, minAge, maxAge);
    }

    /** "city, state, country", leaving out the empty parts. */
    public static String GetUserInfoByCondition(Context context, String country, String state, String city) {
        // The output order is always city, state, country, whatever the parameter order.
        return join(city, state, country);
    }

    public static String GetUserInfoByCondition_1(Context context, String birth, String country, String state, String city) {
        return join(city, state, country);
    }

    /** "state, ISO" as the short line of the search cards. */
    public static String GetUserInfoByCondition_2(Context context, String birth, String countryIso, String stateName) {
        return join(stateName, countryIso);
    }

    /**
     * Null and empty parts are skipped without leaving empty separators, e.g. ("a", "", "c") gives
     * "a, c".
     */
    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (p != null && !p.equals("")) {
                sb.append(sb.length() > 0 ? ", " : "").append(p);
            }
        }
        return sb.toString();
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    // ------------------------------ data ------------------------------

    /** The countries shipped in assets/countries.json; type 1 (search filter) starts with "Anywhere" (id "0"). */
    public static Vector<Country> GetCountryDatas(Context context, int type) {
        Vector<Country> vec = new Vector<>();
        if (type == 1) {
            Country anywhere = new Country();
            anywhere.id = "0";
            anywhere.name = context.getString(R.string.anywhere);
            anywhere.iso = "anywhere";
            vec.add(anywhere);
        }
        // The reader is closed on every path; on a failed read the error is logged and the vector
        // holds only what was added before it, for type 1 just "Anywhere".
        try (Reader reader = new InputStreamReader(context.getAssets().open("countries.json"), "UTF-8")) {
            vec.addAll(Arrays.asList(new Gson().fromJson(reader, Country[].class)));
        } catch (Exception e) {
            VLog.w("GetCountryDatas: %s", e);
        }
        return vec;
    }

    /** The photo list stored by SaveUserInfo; empty when there is none. */
    public static List<PhotoInfo> GetPhotoListByJson(String json) {
        // gson returns null for null input, so that case becomes an empty list.
        List<PhotoInfo> list = new Gson().fromJson(json, new TypeToken<List<PhotoInfo>>() {}.getType());
        return list == null ? new ArrayList<PhotoInfo>() : list;
    }

    // ------------------------------ images ------------------------------

    /** The picture's type from its file name ("jpg", "png", ...), "" when it is not a supported picture. */
    public static String GetPictureType(String path) {
        // Everything after the last dot, lower-cased, e.g. "a.JPG" gives "jpg"; a path without a
        // dot uses the whole path as the extension.
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        return Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp").contains(ext) ? ext : "";
    }

    /** Rotation in degrees that the picture's EXIF orientation asks for. */
    public static int getBitmapDegree(String path) {
        try {
            // Orientations other than the three rotations, mirrored ones included, give 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            // A file that cannot be read counts as upright.
            return 0;
        }
    }

    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The new bitmap's width and height swap for 90 and 270 degrees; createBitmap can return
        // bm itself, which must not be recycled.
        Bitmap rotated = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        if (rotated != bm) {
            bm.recycle();
        }
        return rotated;
    }

    /** The picture upright (EXIF) and scaled to width x height. */
    public static Bitmap getBitmapFromSDCard(String path, int width, int height) {
        Bitmap bm = decodeBitmap(path);
        // Scaled to exactly width x height, so the aspect ratio is kept only if the caller's sizes
        // keep it.
        return Bitmap.createScaledBitmap(bm, width, height, true);
    }

    /** The picture upright (EXIF), subsampled so that its longer side stays near 1024 px. */
    public static Bitmap decodeBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions into options, with no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the subsample while the halved longer side is still at least 1024 px, leaving it
        // between 1024 and 2047 for large pictures, e.g. 4000 px gives sample 2 and 2000 px;
        // pictures under 2048 px are not subsampled.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= 1024) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bm = BitmapFactory.decodeFile(path, options);
        int degree = getBitmapDegree(path);
        // Rotation happens after decoding, on the already subsampled bitmap; a failed decode
        // returns null unchanged.
        return degree == 0 || bm == null ? bm : rotateBitmapByDegree(bm, degree);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 80; NO_WRAP keeps the base64 on one line with no line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** null when the text is not a picture. */
    public static Bitmap base64ToBitmap(String base64) {
        try {
            // Text that is not valid base64 throws and is caught; bytes that are not a picture
            // make decodeByteArray return null.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    /** Size of a chat picture: its longer side 40% of the screen width, keeping the aspect ratio. */
    public static Pair<Integer, Integer> CalculateImageWidthHeight(int screenWidth, int width, int height) {
        // E.g. a 1080 px screen gives 432; an 800x600 picture becomes 432x324 and a 600x800 one
        // 324x432, with integer division.
        int max = (int) (screenWidth * 0.4);
        if (width >= height) {
            return new Pair<>(max, height * max / width);
        }
        return new Pair<>(width * max / height, max);
    }

    // ------------------------------ chat ------------------------------

    /** 2 for a picture message (R.string.pic_before + base64, or the expired marker pic_before1), else 1 (text). */
    public static int CheckMessageType(String message) {
        Context context = LGBTWhoApplication.getGlobalContext();
        // Either a text that begins with the pic_before prefix or one that is exactly pic_before1
        // counts as a picture.
        if (message.startsWith(context.getString(R.string.pic_before)) || message.equals(context.getString(R.string.pic_before1))) {
            return 2;
        }
        return 1;
    }

    /** Time label of a "yyyy/MM/dd HH:mm:ss" chat time: "HH:mm" today, "MM/dd HH:mm" this year, else the full date. */
    public static String CompareDate(String time) {
        try {
            Date date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(time);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            Calendar now = Calendar.getInstance();
            String pattern = "yyyy/MM/dd HH:mm";
            if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                // Within the same year, the same day of the year means today.
                pattern = c.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) ? "HH:mm" : "MM/dd HH:mm";
            }
            return new SimpleDateFormat(pattern).format(date);
        } catch (Exception e) {
            // A time that cannot be parsed is shown as it came in.
            return time;
        }
    }

    /** end - begin in whole hours ("hh") or minutes ("mi"), otherwise in seconds. */
    public static long dateDiff(String unit, Calendar begin, Calendar end) {
        long ms = end.getTimeInMillis() - begin.getTimeInMillis();
        // Integer division truncates toward zero, e.g. 90 minutes gives 1 for "hh" and 90 for
        // "mi"; end before begin gives a negative value.
        return "hh".equals(unit) ? ms / 3600000 : "mi".equals(unit) ? ms / 60000 : ms / 1000;
    }

    public static boolean isSlideToBottom(RecyclerView recyclerView) {
        // True when the visible part reaches the end of the content, and also for a list too short
        // to scroll.
        return recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange();
    }

    public static boolean isNetConnect() {
        ConnectivityManager cm = (ConnectivityManager) LGBTWhoApplication.getGlobalContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network counts as not connected.
        return info != null && info.isConnected();
    }

    // ------------------------------ device ------------------------------

    public static int dip2px(Context context, float dp) {
        // Rounds to the nearest pixel, e.g. 10 dp at density 2.625 gives 26.25 + 0.5, which
        // truncates to 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The app's versionName, "" when unknown. */
    public static String GetClientVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /** The device id (IMEI when readable, else ANDROID_ID), "" when neither is known. */
    public static String getTelImei(Context context) {
        String id = null;
        try {
            // getDeviceId throws without the phone-state permission and can return null, and
            // either way ANDROID_ID is used instead.
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            // no READ_PHONE_STATE or no telephony
        }
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    /** Opens the app's page in the store app, or on the store's web site when no store app is there. */
    public static void launchAppDetail(Context context, String appPkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
        // Lets a context that is not an activity start the store.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The same intent is sent again with the web address of the app's page.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPkg));
            context.startActivity(intent);
        }
    }
}
