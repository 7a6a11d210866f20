/*
 * Gives each screen one helper that links it to a background service and gathers shared utilities:
 * dialogs, network checks, phone calls, image download, saving user records in SharedPreferences,
 * Taiwan ID checks, GZIP/Base64 text packing, certificate pinning and key bytes. The five- and
 * six-argument constructors start the service if it is not running, send it a keep-alive and
 * register a receiver for its replies. Screens send commands with sendMessageToService. The
 * service answers with broadcasts carrying an "Intent.Flag" int, and GetMessageFromService
 * forwards them to the owning screen through parentFunction, filtered by parentID. The context
 * passed in is used by every member, and a registered receiver stays live until stopIntent is
 * called.
 */
package com.dradetor.mobile.register.common.libary;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.AFTYServices.HospitalServices;
import com.dradetor.mobile.register.common.libary.data.CheckupUserInfo;
import com.dradetor.mobile.register.common.libary.data.InspectionUserInfo;
import com.dradetor.mobile.register.common.libary.data.ThreeHyper.ThreeHyperUserInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.KeyGenerator;

public class CommonFunction {
///////////////////////////////////////////////////////////////////////////////////////////////////////////
// constants
//////////////////////////////////////////////////////////////////////////////////////////////////////////
final String UserCheckupInfo = "UserCheckupInfo";
public final Pattern  TWPID_PATTERN = Pattern.compile("[ABCDEFGHJKLMNPQRSTUVXYWZIO][12]\\d{8}");

///////////////////////////////////////////////////////////////////////////////////////////////////////////
// member variable
//////////////////////////////////////////////////////////////////////////////////////////////////////////
private final Context context;
/**
 * Identifies the owning screen; GetMessageFromService compares it with fixed ids such as 2011 or
 * 2033 to decide which reply flags reach parentFunction.
 */
private       int     parentID;
private       boolean goToNextPage;
/**
 * The owning screen, taken by casting the context in the five-argument constructor. The other
 * constructors leave it null; then the receiver drops every broadcast, and dialog flag 999 needs
 * it set.
 */
CommonFunctionCallBack parentFunction;

/**
 * Captured once from AboutTimeClass at construction and used by the one-argument
 * getDocNameByWeekIndex; it is not refreshed if the week changes while the object lives.
 */
private boolean isSingleWeek;
/**
 * Gate read by checkService; both service-linked constructors set it true before calling
 * checkService, otherwise checkService would do nothing and return false.
 */
boolean mayStartService;

private final    String tagName;
private          int    projectType;
/**
 * Broadcast action for outgoing commands; it must be set before checkService, because that sends a
 * keep-alive on it.
 */
private          String  callService;
/**
 * Broadcast action the reply receiver is registered for.
 */
private          String callActivity;
/**
 * Cached by the constructors and refreshed by isNetworkON.
 */
private          NetworkInfo wifiInfo;
private          NetworkInfo mobileInfo;
private          GetMessageFromService getMessageFromService;
private          int    screenType;


/**
 * Light constructor: it registers no receiver, starts no service and leaves parentFunction null,
 * so only the self-contained utilities and dialogs without flag 999 apply.
 */
public CommonFunction(final String tag, final Context ct) {
    context = ct;
    tagName = tag;
}


public CommonFunction(final String tag, final Context ct, final boolean b, final int parent, final int type) {
    context = ct;
    tagName = tag;
    setGoToNextPage(b);
    setParentID(parent);
    projectType = type;

    // Throws ClassCastException unless the context implements CommonFunctionCallBack; this cast is
    // what lets replies and dialog flag 999 reach the screen.
    parentFunction = (CommonFunctionCallBack) ct;
    isSingleWeek = AboutTimeClass.isSingleWeek();


    // Set before checkService below, which sends the keep-alive on this action; while it is still
    // null the keep-alive intent would carry no action.
    setCallService("com.selbenix.Hospital.Register.ArmedForceTYSD.sned.to.service");
    setCallActivity("com.selbenix.Hospital.Register.ArmedForceTYSD.send.to.userinterface");


    mayStartService=true;
    // Starts the service if it is not running and sends CommandPool.keepAlive. Because
    // parentFunction is already assigned, a fresh start also calls callBackFunctionRestart on the
    // screen.
    checkService();
    final IntentFilter iFilter = new IntentFilter(getCallActivity());
    getMessageFromService = new GetMessageFromService();
    // Not exported, so only broadcasts from this app reach the receiver. It stays registered until
    // stopIntent is called, and Android reports a leaked receiver if the context is destroyed
    // first.
    context.registerReceiver(getMessageFromService, iFilter, Context.RECEIVER_NOT_EXPORTED);
    // Snapshot of network state at construction; isNetworkON reads it again.
    final ConnectivityManager cm = (ConnectivityManager)context.getSystemService (Context.CONNECTIVITY_SERVICE);
    setWifiInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
    setMobileInfo(cm.getNetworkInfo (ConnectivityManager.TYPE_MOBILE));
}


/**
 * Same setup as the five-argument constructor except that parentFunction is never assigned.
 * checkService therefore skips the restart callback, and the receiver returns before dispatching
 * any broadcast.
 */
public CommonFunction(final String tag, final Context ct, final boolean b, final int parent, final int type,final boolean c) {
    context = ct;
    tagName = tag;
    setGoToNextPage(b);
    setParentID(parent);
    projectType = type;


    setCallService("com.selbenix.Hospital.Register.ArmedForceTYSD.sned.to.service");
    setCallActivity("com.selbenix.Hospital.Register.ArmedForceTYSD.send.to.userinterface");


    mayStartService=true;
    checkService();
    // Read after checkService here, unlike in the five-argument constructor; checkService does not
    // use it, so the order has no effect.
    isSingleWeek = AboutTimeClass.isSingleWeek();
    final IntentFilter iFilter = new IntentFilter(getCallActivity());
    getMessageFromService = new GetMessageFromService();
    context.registerReceiver(getMessageFromService, iFilter, Context.RECEIVER_NOT_EXPORTED);
    final ConnectivityManager cm = (ConnectivityManager)context.getSystemService (Context.CONNECTIVITY_SERVICE);
    setWifiInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
    setMobileInfo(cm.getNetworkInfo (ConnectivityManager.TYPE_MOBILE));
}

/// ////////////////////////////////////////////////////////////
// show AlertDialog
/// ///////////////////////////////////////////////////////////
 public void showAlertDialog(final String title, final String message,final Callback callback) {
     // Uses the app's AlertDialogStyle theme, unlike the other dialog helpers, which use the
     // default theme.
     final AlertDialog.Builder dialog = new AlertDialog.Builder(context,R.style.AlertDialogStyle);
    dialog.setTitle(title);
    dialog.setMessage(message);
    // Only a positive button is offered, so callback.userSelect is only ever called with true.
    // Dismissing with back or an outside tap (the builder stays cancelable) calls nothing.
    dialog.setPositiveButton("好的，我瞭解了", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(callback!=null)
                callback.userSelect(true);
        }
    });

    dialog.show();

}

///////////////////////////////////////////////////////////////
// nslog()==> Log.d()
//////////////////////////////////////////////////////////////
public void nslog(final String s) {
    // Null messages are skipped; everything else goes to Log.d under the tag given to the
    // constructor.
    if (s != null) {
        Log.d(tagName, s);
    }
}
///////////////////////////////////////////////////////
// 顯示相關訊息並做相對應的動作
///////////////////////////////////////////////////////
public void ShowAlertDialog(final int MessageID, final int flag) {

    // Maps fixed message codes to titles and texts. 9002 and 52013 share text, as do 9005 and
    // 52014, and an unknown code still shows a dialog with only the 確定 button.
    final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
    switch (MessageID) {
        case 9001:
            dialog.setTitle("網路延誤");
            dialog.setMessage("目前尚未取得門診相關資訊，請稍候再試!!");
            break;
        case 9002:
        case 52013:
            dialog.setTitle("網路問題");
            dialog.setMessage("請檢查網路連線是否可以使用並離開程式重新再試!!");
            break;
        case 9003:
            dialog.setTitle("網路問題");
            dialog.setMessage("尚未取得門診資訊，請檢查網路連線是否可以使用並稍候再試!!");
            break;
        case 9004:
            dialog.setTitle("網路延誤");
            dialog.setMessage("尚未取得就診資訊，請檢查網路連線是否可以使用並稍候再試!!");
            break;
        case 9005:
        case 52014:
            dialog.setTitle("錯誤");
            dialog.setMessage("發生異常，請稍候再試!!");
            break;
        case 9006:
            dialog.setTitle("讀取完成");
            dialog.setMessage("沒有下一頁了!!");
            break;

    }


    dialog.setNeutralButton("確定", new DialogInterface.OnClickListener() {

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // Flag 999 asks the owning screen to react after the user confirms; it relies on
            // parentFunction, which among the constructors only the five-argument one sets.
            if (flag == 999) {
                parentFunction.callBackFunctionReturn();
            }

        }
    });
    dialog.show();
}

/**
 * Free-text variant of the coded dialog above, with the same flag-999 callback rule.
 */
public void ShowAlertDialog(final String title, final String message, final int flag) {
    final AlertDialog.Builder dialog = new AlertDialog.Builder(context);

    dialog.setTitle(title);
    dialog.setMessage(message);
    dialog.setNeutralButton("確定", new DialogInterface.OnClickListener() {

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            if (flag == 999) {
                parentFunction.callBackFunctionReturn();
            }

        }
    });
    dialog.show();
}
public void showAlertDialog(final String title, final String message) {
    final AlertDialog.Builder dialog = new AlertDialog.Builder(context);

    dialog.setTitle(title);
    dialog.setMessage(message);
    // A null listener means the button only dismisses the dialog.
    dialog.setNeutralButton("確定",null);
    dialog.show();
}


/**
 * Both logging calls pass this object's context to the same helper, one to start with an item name
 * and one to stop.
 */
public void startLog(final String item) {
    FlurryHelper.startLoging(context, item);
}

public void stopLog() {
    FlurryHelper.stopLoging(context);
}
public void setParentID(final int tag) {
    parentID = tag;
}

public int getParentID() {
    return parentID;
}
public void setProjectType(final int tag) {
    projectType=tag;
}

public int getProjectType() {
    return projectType;
}
public void setGoToNextPage(final boolean tag) {
    goToNextPage = tag;
}


public void setCallService(final String s) {
    callService = s;
}

public String getCallService() {
    return callService;
}

public void setCallActivity(final String s) {
    callActivity =s;
}

public String getCallActivity() {
    return callActivity;
}

public void setWifiInfo(final NetworkInfo tag) {
    wifiInfo = tag;
}

public NetworkInfo getWifiInfo() {
    return wifiInfo;
}

public void setMobileInfo(final NetworkInfo tag) {
    mobileInfo = tag;
}

public NetworkInfo getMobileInfo() {
    return mobileInfo;
}



public boolean isGoToNextPage() {
    return goToNextPage;
}

/**
 * Receives the service's replies on the callActivity action and routes them by the int extra
 * "Intent.Flag". Some flags are forwarded to parentFunction for any screen, others only when
 * parentID is one of the listed screen ids, and a few unpack a string or pass just the flag.
 */
public class GetMessageFromService extends BroadcastReceiver {


    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Flags travel under the same "Intent.Flag" key that sendMessageToService writes; a
        // missing key reads as 0 and falls to the default branch, which passes 0.
        final Bundle data = intent.getExtras();
        final int flag = data.getInt("Intent.Flag");

        // Instances built without a callback owner ignore every broadcast here.
        if (parentFunction == null) {
            return;
        }
        switch (flag) {
            // Flags forwarded whole to the screen regardless of parentID.
            case 1022:
                parentFunction.callBackFunction(data);
                return;
            // Calls callBackFunctionRestart, the same callback checkService fires after it had to
            // start the service itself.
            case 1902:
                parentFunction.callBackFunctionRestart();
                return;
            case 2006:
                parentFunction.callBackFunction(data);
                break;
            case 10124:
                parentFunction.callBackFunction(data);
                return;
            case 10141:
            case 10142:
            case 10145:
            case 10151:
            case 10152:
            case 10153:
            case 10231:
                parentFunction.callBackFunction(data);
                return;
            case 10204:
                if (parentFunction == null) {
                    return;
                }
                parentFunction.callBackFunction(data);
                return;
            case 4001:
                // Flag 4001 reaches only screens 2011 and 2001. For any other parentID it is
                // dropped silently, not passed to the default branch; every parentID-filtered case
                // below works the same way.
                if ((parentID == 2011) || (parentID == 2001)) {
                    parentFunction.callBackFunction(data);
                }
                return;
            case 4002:
                parentFunction.callBackFunction(data);
                return;
            case 4004:
                if (parentID == 2017) {
                    parentFunction.callBackFunction(data);
                }
                return;
            case 4005:
                if ((parentID == 2013) || (parentID == 2011)) {
                    parentFunction.callBackFunction(data);
                }
                return;
            case 51031:
            case 52011:
            case 52015:
                parentFunction.callBackFunction(data);
                return;
            case 53011:
                parentFunction.callBackFunction(data);
                return;
            case 54011:
                parentFunction.callBackFunction(data);
                return;
            case 10121:
            case 10131:
            case 10132:
            case 10133:
            case 10135:
                // These flags are shared by screens 2013 and 2016; for example, flag 10131 with
                // parentID 2011 is dropped even though 2011 accepts 10122.
                if ((parentID == 2013) || (parentID == 2016)) {
                    parentFunction.callBackFunction(data);
                }
                return;
            case 10122:
                if ((parentID == 2013) || (parentID == 2011)) {
                    parentFunction.callBackFunction(data);
                }
                return;
            case 10000:
            case 100011:
            case 100021:
            case 100024:
            case 100031:
            case 100041:
                // Two parallel flag families (10000/1000xx here, 9800/980xx below) go to different
                // screen groups: 2042 and 2043 here, 2035, 2037 and 2038 below.
                if ((parentID == 2042) || (parentID == 2043)) {
                    parentFunction.callBackFunction(data);
                }
                return;
            case 9800:
            case 98011:
            case 98021:
            case 98024:
            case 98031:
            case 98041:
                if ((parentID == 2035) || (parentID == 2037) || (parentID == 2038)) {
                    parentFunction.callBackFunction(data);
                }
                return;
            case 10083:
                if ((parentID == 2023) || (parentID == 2024)) {
                    parentFunction.callBackFunction(data);
                }
                return;

            case 10085:
                if ((parentID == 2023) || (parentID == 2024)) {
                    parentFunction.callBackFunction(data);
                }
                return;

            case 10086:
                if ((parentID == 2023) || (parentID == 2024)) {
                    // Only the string extra "Target News String" is passed on, not the whole
                    // bundle; 10176 does the same with "Target Info String".
                    parentFunction.callBackFunctionNewsList(data.getString("Target News String"));
                }
                return;

            case 10087:
                if ((parentID == 2023) || (parentID == 2024)) {
                    // Passes just the flag number, the same form the default branch uses.
                    parentFunction.callBackFunction(10087);
                }
                return;
            case 10093:
                if (parentID == 2025) {
                    parentFunction.callBackFunction(data);
                }
                return;
            case 10175:
                if ((parentID == 2033) || (parentID == 2034)) {
                    parentFunction.callBackFunction(data);
                }
                return;
            case 10173:
                if ((parentID == 2033) || (parentID == 2034)) {
                    parentFunction.callBackFunction(data);
                }
                return;
            case 10176:
                if ((parentID == 2033) || (parentID == 2034)) {
                    parentFunction.callBackFunctionNewsList(data.getString("Target Info String"));
                }
                return;
            case 10177:
                if ((parentID == 2033) || (parentID == 2034)) {
                    parentFunction.callBackFunction(10177);
                }
                return;
            case 10103:
            case 101041:
                if (parentID == 2028) {
                    parentFunction.callBackFunction(data);
                }
                return;
            case 520112:
                parentFunction.callBackFunction(data);
                return;
            case 540112:
                parentFunction.callBackFunction(data);
                return;
            default:
                // Unlisted flags reach the screen as a bare int, whatever its parentID.
                parentFunction.callBackFunction(flag);
                break;
        }


    }
}

/// ///////////////////////////////////////////////////////////
// 將HTML編碼的Unicode轉換成Java支援的Unicode編碼
/// ///////////////////////////////////////////////////////////
public static String htmlUnicodeToJavaUnicode(final String html) {
    // Replaces each decimal numeric character reference, such as "&#65;", with its character. It
    // builds UTF-16 big-endian bytes behind a byte-order mark and decodes them, handles the first
    // reference, then recurses on the rest of the text. Example: "x&#65;y" gives code 65, hex
    // "0041", bytes FE FF 00 41, decoded "A", result "xAy".
    final StringBuffer result = new StringBuffer();
    // 取出第一個代碼的位置
    final int startIdx = html.indexOf("&#");
    // 取出第一個代碼的結尾位置
    final int endIdx = html.indexOf(";", (startIdx + 2));

    // 不為HTML代碼則直接傳回原字串
    if ((startIdx < 0) || (endIdx < 0)) {
        // No "&#", or no ";" after it: the text is returned unchanged, which also ends the
        // recursion.
        result.append(html);
    } else {
        // 取出代碼之前的HTML字串
        final String beforeHtml = html.substring(0, startIdx);
        // 取出代碼之後的HTML字串
        final String afterHtml = html.substring(endIdx + 1);

        // 獲取代碼中編碼的Unicode
        final String utCode =
                toUtf16Hex(Integer.parseInt(html.substring(startIdx + 2, endIdx)));
        // UTF-16 的位元組順序標記 0xFE 0xFF，之後為編碼的byte
        final byte[] byteArray = new byte[2 + utCode.length() / 2];
        // The array holds two bytes per four hex digits after the two-byte mark, so one BMP
        // character makes four bytes and a surrogate pair six.
        byteArray[0] = (byte) 0xFE;
        byteArray[1] = (byte) 0xFF;
        byteArray[2] = (byte) 0x00;
        byteArray[3] = (byte) 0x00;

        // 參數長度必為偶數且至少為2byte，不足補0(一個byte=8Bit則2byte才是一個代碼)
        final String newUtCode;

        if (utCode.length() < 4) {
            newUtCode = "0000".substring(utCode.length()) + utCode;
        } else if ((utCode.length() % 2) != 0) {
            newUtCode = "0" + utCode;
        } else {
            newUtCode = utCode;
        }

// 紀錄byteArray的位置指標
        int idx1 = 3;
        // 設定byte陣列(因為編碼前二byte是0xFE 0xFF,所以由第3個開始裝編碼byte)
        // 依byte逢二轉HEX
        for (int i = 0; i < newUtCode.length(); i += 2) {
            // Writes each hex pair as one byte starting at index 2, right after the mark; "0041"
            // fills indexes 2 and 3 with 0x00 and 0x41.
            byteArray[(idx1 - 1)] = (byte) Integer.parseInt(newUtCode.substring(i, (i + 2)), 16);
            ++idx1;
        }

        // Only the decoding and the recursive call are inside the try. A non-decimal reference
        // such as "&#x41;" has already failed at Integer.parseInt above and propagates
        // NumberFormatException.
        try {

            // 正常取到字串使用遞迴繼續轉碼
            result.append(beforeHtml).append(new String(byteArray, StandardCharsets.UTF_16))
                    .append(htmlUnicodeToJavaUnicode(afterHtml));
        } catch (final Exception ex) {
            // On failure, the text before the reference and the reference itself are dropped, and
            // the rest is appended without further conversion.
            result.append(afterHtml);
        }
    }

    return result.toString();
}

/**
 * Turns a code point into four lowercase hex digits per UTF-16 char: 65 gives "0041", while a code
 * point above 0xFFFF gives eight digits for its surrogate pair.
 */
private static String toUtf16Hex(final int codePoint) {
    final StringBuilder sb = new StringBuilder();
    for (final char c : Character.toChars(codePoint)) {
        final String h = Integer.toHexString(c);
        // Left-pads each char's hex to four digits; a char never needs more than four hex digits,
        // so the substring index stays in range.
        sb.append("0000".substring(h.length())).append(h);
    }
    return sb.toString();
}




////////////////////////////////////////////////
// 服務未執行時啟動服務
////////////////////////////////////////////////

public boolean checkService() {
    // System.gc is only a hint to the runtime and does not affect the result.
    System.gc();
    // Returns false without doing anything while mayStartService is false; otherwise it returns
    // true whether or not the service had to be started.
    if(mayStartService) {
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (!isMyServiceRunning(manager)) {
            final Intent intent = new Intent(context, HospitalServices.class);
            // When a start was needed, the screen is told through callBackFunctionRestart, if it
            // has a callback owner.
            context.startService(intent);
            if (parentFunction != null)
                parentFunction.callBackFunctionRestart();
        }
        // The keep-alive is sent on every allowed call, including when the service was already
        // running; it goes to the callService action.
        sendMessageToService(CommandPool.keepAlive);
        return true;
    }
    else
        return false;
}


 public boolean isMyServiceRunning(ActivityManager manager) {
     boolean isService=false;
     // Scans all entries without stopping at a match. Recent Android versions list only the
     // caller's own services here, which covers this app's service.
     for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
         // Matches by fully qualified class name in a string literal. Renaming or moving
         // HospitalServices would make this always false, and checkService would then call
         // startService and the restart callback on every call.
         if("com.dradetor.mobile.register.common.libary.AFTYServices.HospitalServices".equals(service.service.getClassName())) {
                 isService=true;
         }
     }
     return isService;
 }

/**
 * Also refreshes the cached wifiInfo and mobileInfo. Returns true if either network type is
 * available, which for NetworkInfo.isAvailable means possible, not necessarily connected.
 */
public Boolean isNetworkON() {
    final ConnectivityManager cm = (ConnectivityManager)context.getSystemService (Context.CONNECTIVITY_SERVICE);
    setWifiInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
    setMobileInfo(cm.getNetworkInfo (ConnectivityManager.TYPE_MOBILE));

    if ((wifiInfo != null && wifiInfo.isAvailable()) || (mobileInfo != null && mobileInfo.isAvailable())) {
        return true;
    }
        else {
            return false;
    }

}

/**
 * Pairs with the registerReceiver in the five- and six-argument constructors; Android throws
 * IllegalArgumentException when a receiver is unregistered twice.
 */
public void stopIntent() {
     context.unregisterReceiver(getMessageFromService);
}

/// ///////////////////////////////////////////////////////////////////////////
// 以下是與服務之通訊區
/// ///////////////////////////////////////////////////////////////////////////
public void sendMessageToService(final int i) {

    // Sends a command as a broadcast on the callService action, with the command number in the
    // "Intent.Flag" extra.
    final Intent it = new Intent(callService);
    it.putExtra("Intent.Flag", i);
    context.sendBroadcast(it);
}

public void sendMessageToService(final Bundle bundle) {

    final Intent it = new Intent(callService);
    // Copies all entries of the given bundle as extras; unlike the int overload, no "Intent.Flag"
    // value is added here.
    it.putExtras(bundle);
    context.sendBroadcast(it);
}








public void setScreenType(final int screenType) {
    this.screenType = screenType;
}

public int getScreenType() {
    return screenType;
}

/**
 * Scales both axes by newWidth / width so the aspect ratio holds: a 400×300 bitmap with newWidth
 * 200 gets scale 0.5 and comes out 200×150.
 */
public Bitmap getResizedBitmap(final Bitmap bm, final int newWidth) {

    final int width = bm.getWidth();
    final int height = bm.getHeight();
    final int x = newWidth;
    // Float division here; integer division would give 0 whenever newWidth is smaller than width.
    final float scaleWidth = ((float) x) / width;
    // create a matrix for the manipulation
    final Matrix matrix = new Matrix();
    // resize the bit map, keeping the aspect ratio
    matrix.postScale(scaleWidth, scaleWidth);
    // recreate the new Bitmap
    System.gc();
    // Returns a new scaled bitmap from bm; filter=false means no smoothing while scaling.
    return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
}




//////////////////////////////////////////////////////////////////////////
// 取得解碼後字串
//////////////////////////////////////////////////////////////////////////
public static String decompress(final String s) throws IOException {
    // Reverses compress: Base64 text to bytes, GZIP-inflated, read as UTF-8. Invalid Base64 makes
    // Base64.decode throw IllegalArgumentException, and bytes that are not GZIP make the
    // GZIPInputStream constructor throw an IOException.
    final byte[] inputByte = Base64.decode(s, Base64.DEFAULT);
    final ByteArrayInputStream bais = new ByteArrayInputStream(inputByte);
    final GZIPInputStream gzipIn = new GZIPInputStream(bais);
    final BufferedReader bf = new BufferedReader(new InputStreamReader(gzipIn, StandardCharsets.UTF_8));
    final StringBuilder outStr = new StringBuilder();
    int c;
    // Reads one char at a time until read returns -1 at end of stream.
    while ((c = bf.read()) != -1) {
        outStr.append((char) c);
    }
    bf.close();
    gzipIn.close();
    bais.close();
    return outStr.toString();
}







/**
 * Fetches an image over HTTP on the calling thread and shows it in img. On IOException the image
 * is left unchanged, and the connection is still closed in finally.
 */
public void downloadFile(final String szUrl, final ImageView img) {
    URL url = null;
    try {
        url = new URL(szUrl);
    } catch (final MalformedURLException e) {
        e.printStackTrace();
    }
    HttpURLConnection connection = null;
    try {
        connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        //connect to server to fetch the file
        connection.connect();
        //create a bitmap from the downloaded inputStream

        final InputStream inputStream = connection.getInputStream();

        // decodeStream returns null if the data cannot be decoded, and that null is passed to img
        // as is.
        Bitmap oldBm = BitmapFactory.decodeStream(inputStream);

        img.setImageBitmap(oldBm);

    } catch (final IOException e) {
        e.printStackTrace();
    } finally {
        if (connection != null) {
            connection.disconnect();
        }
    }

}





/**
 * Same download as above, but it also returns the value of the last Set-Cookie header, or an empty
 * string when there is none or the request fails.
 */
public String downloadFile(final String szUrl, final ImageView img,final  String saveFile) {
    String cookies="";
    URL url = null;
    try {
        url = new URL(szUrl);
    } catch (final MalformedURLException e) {
        e.printStackTrace();
    }
    HttpURLConnection connection = null;
    try {
        connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        //connect to server to fetch the file
        connection.connect();
        //create a bitmap from the downloaded inputStream

        final InputStream inputStream = connection.getInputStream();

        // keep the last set-cookie header value
        for (int i=0; i<connection.getHeaderFields().size(); i++)
        {
            // Headers are walked by index. Index 0 is the status line with a null key, which the
            // null check skips, and each later Set-Cookie overwrites the earlier one.
            final String headKey = connection.getHeaderFieldKey(i);
            final String headValue = connection.getHeaderField(i);
            if (headKey!=null && headKey.equalsIgnoreCase("set-cookie")){
                cookies=headValue;
            }
        }

        Bitmap oldBm = BitmapFactory.decodeStream(inputStream);

        img.setImageBitmap(oldBm);

    } catch (final IOException e) {
        e.printStackTrace();
    } finally {
        if (connection != null) {
            connection.disconnect();
        }
    }
    return cookies;
}


/**
 * Names packed as "first#second" give the first part in a single week and the second otherwise,
 * using the week flag captured at construction; "Dr A#Dr B" gives "Dr A" when isSingleWeek is
 * true. A name without '#' is returned whole.
 */
public String getDocNameByWeekIndex(final String docName) {
    if(docName.indexOf("#")>-1) {
        final String[]  names=docName.split("#");
     if(isSingleWeek)
         return names[0];
     else
        return names[1];
    }
    else
        return docName;
}

/**
 * Same selection, with the week flag supplied by the caller instead of the cached field.
 */
public String getDocNameByWeekIndex(final String docName,final Boolean isSingleWeek) {
    if(docName.indexOf("#")>-1) {
        final String[] names = docName.split("#");
        if (isSingleWeek)
            return names[0];
        else
            return names[1];
    }
    else
        return docName;
}

/**
 * Returns a fixed display string; the no-argument callThePhone dials its own literal rather than
 * this value.
 */
public String getTelePhoneNO(){

    return "(03)555-0100";
}

/**
 * Asks for confirmation in a dialog that back cannot dismiss, then dials directly with
 * ACTION_CALL. Unlike the two-argument overload, it does not check CALL_PHONE first.
 */
public void callThePhone() {
    // ask before calling the hospital phone number
    final AlertDialog.Builder alert = new AlertDialog.Builder(context);
    alert.setMessage("是否要撥打電話到範例診所?");
    alert.setCancelable(false);
    alert.setPositiveButton("是的", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
           final Intent phoneIntent = new Intent(Intent.ACTION_CALL);
            phoneIntent.setData(Uri.parse("tel:035550100"));
            context.startActivity(phoneIntent);
        }
    });
    alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                }
            }
    );
   final AlertDialog alertDialog = alert.create();
    alertDialog.show();
}
/**
 * Checks CALL_PHONE before offering to dial. When granted, a non-cancelable confirm dialog dials
 * telephone with ACTION_CALL; otherwise a dialog explains how to grant the permission in system
 * settings, and nothing is dialed.
 */
public void callThePhone(final String telephone,final String displayName) {
    // check the call permission first
    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setMessage("是否要撥打電話到" + displayName + "?");
        alert.setCancelable(false);
        alert.setPositiveButton("是的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                final Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                phoneIntent.setData(Uri.parse("tel:" + telephone));
                ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
                context.startActivity(phoneIntent);
            }
        });
        alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                    }
                }
        );
        final AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }
    else {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("權限不足");
        dialog.setMessage("很抱歉，您尚未賦予本App撥打電話的權限。\n如需設定權限，請到手機內設定->應用程式->尋找\"範例診所\"->權限，開啟電話權限即可使用本功能");
        dialog.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
            }
        });

        dialog.show();
    }

}
///////////////////////////////////////
// 是數字則傳回其值，否則傳回-1
///////////////////////////////////////
public int isNumeric(final String input) {

    //去掉空格和\r\n\t等字符
    final String res = input.trim()
            .replaceAll("\n", "")
            .replaceAll("\r", "")
            .replaceAll("\t", "");

    //判斷是否全數字
    final NumberFormat format = NumberFormat.getInstance();
    // Parses from position 0 with the default-locale NumberFormat. The index where it stops equals
    // the length only when the whole cleaned text is a number; "12a" stops at 2 of 3 and returns
    // -1.
    final ParsePosition pos = new ParsePosition(0);
    format.parse(res, pos);

    if (res.length() == pos.getIndex()) {
        // Integer.parseInt is stricter than NumberFormat. Decimals like "1.5", or "1,234" in a
        // comma-grouping locale, pass the check above but fail here and return -1, as do values
        // beyond int range.
        try {
            return Integer.parseInt(res);
        } catch (final NumberFormatException e) {
            return -1;
        }
    }
    return -1;
}

////////////////////////////////////////////////////////////////////////////////////
// 檢查是否只含有字母或數字
////////////////////////////////////////////////////////////////////////////////////
public boolean isOnlyNECValid(final String text) {
    // \p{L} accepts a letter from any script, digits only 0-9, and + rejects the empty string:
    // "abc中文123" passes, while "a b" or "a-1" fails.
    final String textRegex = "^[\\p{L}0-9]+$";
    final Pattern textPattern = Pattern.compile(textRegex);
    final Matcher textMatcher = textPattern.matcher(text);
    return textMatcher.matches();
}

/// /////////////////////////////////////////////////////////////////////////////////////////
//
// 取得已保存的個人檢查資訊
//
/// /////////////////////////////////////////////////////////////////////////////////////////
public HashMap<String, InspectionUserInfo> reloadUserInspectionInfo() {
    // Records are stored as one string under key "user", joined by ":,:". A single space is the
    // default that marks a key never written, so any saved value, even an empty one, goes through
    // the parsing branch.
    final String UserInspectionInfo = "UserInspectionInfo";
    final SharedPreferences setting = context.getSharedPreferences(UserInspectionInfo, 0);
    final String tmp = setting.getString("user", " ");
    if (!tmp.equals(" ")) {
        // 收到已經儲存過資訊，則加以還原
        final String[] t1;
        t1 = tmp.split(":,:");
        final HashMap<String, InspectionUserInfo> userInspectionInfo = new HashMap<>();
        // Each record parses itself; records sharing a user id collapse to the last one read.
        for (final String s : t1) {
            final InspectionUserInfo info = new InspectionUserInfo(s);
            userInspectionInfo.put(info.getUserID(), info);
        }
        return userInspectionInfo;
    }
    // Both paths return a new mutable map, never null, so callers can add to it and write it back.
    return new HashMap<>();
}

/**
 * Same format and rules as reloadUserInspectionInfo, in the preference file named by the
 * UserCheckupInfo field.
 */
public HashMap<String, CheckupUserInfo> reloadUserCheckupInfo() {
    final SharedPreferences setting = context.getSharedPreferences(UserCheckupInfo, 0);
    final String tmp = setting.getString("user", " ");
    if (!tmp.equals(" ")) {
        // 收到已經儲存過資訊，則加以還原
        final String[] t1;
        t1 = tmp.split(":,:");
        final HashMap<String, CheckupUserInfo> userCheckupInfo = new HashMap<>();
        for (final String s : t1) {
            final CheckupUserInfo info = new CheckupUserInfo(s);
            userCheckupInfo.put(info.getUserID(), info);
        }
        return userCheckupInfo;
    }
    return new HashMap<>();
}

/**
 * Stores a single record rather than a map; with nothing saved, or after cleanThreeHyperUserInfo,
 * it returns a default-constructed ThreeHyperUserInfo.
 */
public ThreeHyperUserInfo reloadThreeUserInfo() {
    final String ThreeHyperUserInfo = "ThreeHyperUserInfo";
    final SharedPreferences setting = context.getSharedPreferences(ThreeHyperUserInfo, 0);
    final String tmp = setting.getString("user", " ");
    if (!tmp.equals(" ")) {
        // 收到已經儲存過資訊，則加以還原
        return new ThreeHyperUserInfo(tmp);
    }
    return new ThreeHyperUserInfo();
}




////////////////////////////////////////////////////////////////////////////////////////
//
// 將個人資訊編碼儲存
//
////////////////////////////////////////////////////////////////////////////////////////
public void writeUserInspectionInfo(final HashMap<String, InspectionUserInfo> userInfo) {
    // Writes the ":,:"-joined format the reload method reads, replacing any previous value; commit
    // writes synchronously. An empty map stores an empty string.
    final String UserInspectionInfo = "UserInspectionInfo";
    final SharedPreferences setting = context.getSharedPreferences(UserInspectionInfo, 0);
    final StringBuilder writeString = new StringBuilder();
    int i = 0;
    for (final String key : userInfo.keySet()){
        final InspectionUserInfo info = userInfo.get(key);
        writeString.append(info.toWriteString());
        // The counter adds a separator after every record but the last: three records give
        // "r1:,:r2:,:r3". Order follows HashMap iteration, which reload does not rely on because
        // it rebuilds a map.
        if (i < userInfo.size() - 1) {
            i++;
            writeString.append(":,:");
        }
    }
    setting.edit().putString("user", writeString.toString()).commit();
}

/**
 * Same encoding as writeUserInspectionInfo, for checkup records; read back by
 * reloadUserCheckupInfo.
 */
public void writeUserCheckupInfo(final HashMap<String, CheckupUserInfo> userInfo) {
    final SharedPreferences setting = context.getSharedPreferences(UserCheckupInfo, 0);
    final StringBuilder writeString = new StringBuilder();
    int i = 0;
    for (final String key : userInfo.keySet()){
        final CheckupUserInfo info = userInfo.get(key);
        writeString.append(info.toWriteString());
        if (i < userInfo.size() - 1) {
            i++;
            writeString.append(":,:");
        }
    }
    setting.edit().putString("user", writeString.toString()).commit();
}




    // 將字串以GZIP壓縮後轉為Base64字串
  public static String compress(final String str) throws IOException {
            // Inverse of decompress. getBytes uses the platform default charset, which is UTF-8 on
            // Android and matches the UTF-8 reader in decompress.
            final ByteArrayOutputStream baos = new ByteArrayOutputStream(str.length());
            //聲明壓縮類
            final GZIPOutputStream gzipOut = new GZIPOutputStream(baos);

            //將字符串壓入壓縮類後自然就給baos中添加進了壓縮後的字節
            gzipOut.write(str.getBytes());
            // Closing finishes the GZIP stream and writes its trailer into baos; bytes taken
            // before this would be truncated data that decompress could not inflate.
            gzipOut.close();

            final byte[] bytes = baos.toByteArray();
            baos.close();

            // Base64.DEFAULT adds line breaks to long output; Base64.decode with DEFAULT in
            // decompress accepts them.
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        }






    //////////////////////////////////////////////////////////////////////////////////////
    // 檢查台灣身份證是否合法
    //////////////////////////////////////////////////////////////////////////////////////
    public boolean isValidTWPIDBK(final String ID) {
        // After upper-casing, accepts three 10-character forms: letter plus 1 or 2, letter plus
        // A–D, and letter plus 8 or 9. Null, empty or any other shape returns false.
        if (ID == null || "".equals(ID)) {
            return false;
        }

        // 依照字母的編號排列，存入陣列備用。
        final char[] headcode = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M','N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };
        // 依照上述字母的對應編碼所轉換成的數字陣列。
        final int[] headcode1 = { 1, 10, 19, 28, 37, 46, 55, 64, 39, 73, 82, 2, 11, 20, 48, 29, 38, 47, 56, 65, 74, 83, 21, 3, 12, 30 };
        // 原依照字母對應的數字編碼，乘以不同的係數，求出來的十位數，存入陣列備用。
        final int[] headcode2 = { 1, 10, 9, 8, 7, 6, 5, 4, 9, 3, 2, 2, 11, 10, 8, 9, 8, 7, 6, 5, 4, 3, 11, 3, 12, 10 };
        // 原依照字母對應的數字編碼，乘以不同的係數，求出來的個位數，存入陣列備用。
        final int[] headcode3 = { 0, 8, 6, 4, 2, 0, 8, 6, 2, 4, 2, 0, 8, 6, 0, 4, 2, 0, 8, 6, 4, 2, 6, 0, 8, 4 };

        // Upper-casing first lets lower-case input pass the regexes and keeps ids[0] inside
        // headcode, which is sorted so Arrays.binarySearch can find the letter.
        final String tmp = ID.toUpperCase();
        final char[] ids = tmp.toCharArray();

        if (tmp.matches("[A-Z]{1}[1-2]{1}[0-9]{8}")) { // 國民身分證檢查規則為「1碼英文字＋1或2碼數字＋8碼數字，共10碼」。

            // 取得對應第1碼英文字母的加權數字編碼。
            int total = headcode1[Arrays.binarySearch(headcode, ids[0])];

            // 若為身分證則校驗碼驗證規則如下：
            // 0.第1碼英文字母對照成加權後的數字後，取其十位數字，再加上個位數字＊9，即求得第一個總和，接著進入迴圈處理1~8碼。
            // 1.將數字第1~8碼(除第9碼外)依序由左至右乘上係數8, 7, 6, 5, 4, 3, 2, 1後，逐一加總成為第二個總和。
            // 2.接著將前兩個的總和相加後，取其個位數字，再將10減去此個位數字就是理論上檢查碼(第9碼)應有的值。
            // 3.此時若相等就代表檢查正確。

            // 迴圈處理1~8碼
            for (int i = 1; i < 9; i++) {
                // Weights run 8 down to 1 for positions 1–8. Example A123456789: A maps to 1, the
                // digits give 8+14+18+20+20+18+14+8 = 120, total 121, and the expected check digit
                // (10 - 1) % 10 = 9 matches the last digit.
                total += (Character.digit(ids[i], 10) * (9 - i));
            }
            // 取total個位數字 ＋ checkCode = 10
            return (((10 - total % 10) % 10) == Character.digit(ids[9], 10));

        }

        else if (tmp.matches("[A-Z]{1}[A-D]{1}[0-9]{8}")) { // 居留證檢查規則: 「1碼英文字＋1碼英文字(尾碼須為A-D其中1個)＋8碼數字，共10碼」。

            // 取得對應第1碼英文字母的加權數字，再加上對應第2碼英文字母編碼加權數字。
            int total = headcode2[Arrays.binarySearch(headcode, ids[0])] + headcode3[Arrays.binarySearch(headcode, ids[1])];

            // 若為居留證則校驗碼驗證規則如下：
            // 0.第1碼英文字母對照成加權後的數字後以其十位數字＋尾數數字＊9，即為第一個總和，第二碼英文字母亦是如此，二者相加之後，就是第一個總和。
            // 1.將數字第2~8碼(除第9碼外)依序由左至右乘上係數7, 6, 5, 4, 3, 2, 1後，逐一加總成為第二個總和。
            // 2.接著將前兩個的總和相加後，取其個位數字，再將10減去此個位數字就是理論上檢查碼(第9碼)應有的值。
            // 3.此時若相等就代表檢查正確。

            // 迴圈處理第2～8碼。
            for (int i = 2; i < 9; i++) {
                // Weights 7 down to 1 for positions 2–8, added to the two letter values taken from
                // headcode2 and headcode3.
                total += (Character.digit(ids[i], 10) * (9 - i));
            }

            // The outer % 10 turns a total ending in 0 into check digit 0 instead of 10; the other
            // branches do the same.
            return ((10 - total % 10) % 10 == Character.digit(ids[9], 10));

        }

        // Not an else-if, but the branches above both return, so this runs only when neither
        // matched; the letter weight comes from headcode2 here, not headcode1.
        if (tmp.matches("[A-Z]{1}[89]{1}[0-9]{8}")) { // 第2碼為8或9的證號：「1碼英文字＋8或9＋8碼數字，共10碼」。

            // 取得對應第1碼英文字母的加權數字編碼。
            int total = headcode2[Arrays.binarySearch(headcode, ids[0])];

            // 校驗碼驗證規則如下：
            // 1.將數字第1~8碼(除第9碼外)依序由左至右乘上係數8, 7, 6, 5, 4, 3, 2, 1後，逐一加總。
            // 2.接著將總和取其個位數字，再將10減去此個位數字就是理論上檢查碼(第9碼)應有的值。
            // 3.此時若相等就代表檢查正確。

            // 迴圈處理第1~8碼。
            for (int i = 1; i < 9; i++) {
                total += (Character.digit(ids[i], 10) * (9 - i));
            }

            if (((10 - total % 10) % 10) == Character.digit(ids[9], 10)) {
                return true;
            }

        }
        // Reached when no pattern matched or when the checksum of the third form failed.
        return false;
    }
    //流程:
    //1.[(英文字母代號轉兩位數字)n1*1]+[(英文字母代號轉兩位數字)n2*9]+[((n3*8)+(n4*7)+(n5*6))]+[((n6*5)+(n7*4)+(n8*3)+(n9*2)+(n10*1))]+[n11]=Z
    //2.Z必須可以被10除盡。
    public boolean isValidTWPID(final String id) {
        // Expects a non-null string. Only the length and the first letter are screened; later
        // characters become numbers by subtracting '0' without a digit check.
        if (id.length() != 10) {
            return false;
        }
        // 將身份證字號轉換成大寫來進行檢查，
        final String temp = id.toUpperCase();
        final char head = temp.charAt(0);
        // 判斷開頭是否為大寫的英文字母
        if (head < 'A' || head > 'Z') {
            return false;
        }
        // 前置字母對應到的數字(10-35)
        final int[] no = {10, 11, 12, 13, 14, 15, 16, 17, 34,
                18, 19, 20, 21, 22, 35, 23, 24, 25, 26, 27,
                28, 29, 32, 30, 31, 33};
        // n1~n11：字母換算後的十位數、個位數，以及其後9碼
        final int[] digits = new int[11];
        // Splits the letter's two-digit code into tens (digits[0]) and units (digits[1]); 'A' → 10
        // gives 1 and 0.
        digits[1] = no[head - 'A'] % 10;
        digits[0] = no[head - 'A'] / 10;
        // The tens digit has weight 1. The loop then weights digits[1] by 9 down to digits[9] by
        // 1, filling digits[i + 1] just before it is needed.
        int total = digits[0];
        // 進入迴圈進行與加權數字相乘後再總加
        for (int i = 1; i <= 9; i++) {
            digits[i + 1] = temp.charAt(i) - '0';
            // digits[10], the check digit, is filled on the last pass but never weighted.
            total += digits[i] * (10 - i);
        }

        // Example A123456789: total = 1 + 0·9 + 120 = 121, and (1 + 9) % 10 = 0, so it passes. A
        // failure here is not final: the same upper-cased string is then checked as a resident
        // number.
        if (((total % 10 + digits[10]) % 10) == 0) {
            return true;
        }
        // 假使通過身分證檢驗則回傳true，假使沒通過則進行居留證號的檢驗。
        return checkResidenceIdNo(temp);
    }

    // 居留證號檢查：前兩碼英文字母轉換為數字後，依係數1, 9, 8, 7, 6, 5, 4, 3, 2, 1加權加總後比對檢查碼
    public boolean checkResidenceIdNo(final String id) {
        // Turns the first letter into two digits (t0) and the second into one (t1), giving an
        // 11-digit string; the first ten are weighted by w1, and the eleventh is the check digit.
        // Example AA12345678 → "10012345678": weighted sum 85, expected (10 - 5) % 10 = 5, last
        // digit 8, so false.
        final int[] w1 = {1, 9, 8, 7, 6, 5, 4, 3, 2, 1};
        final String[] t0 = {"10", "11", "12", "13", "14", "15", "16", "17", "34",
                "18", "19", "20", "21", "22", "35", "23", "24", "25", "26", "27",
                "28", "29", "32", "30", "31", "33"};
        final String[] t1 = {"0", "1", "2", "3", "4", "5", "6", "7", "4",
                "8", "9", "0", "1", "2", "5", "3", "4", "5", "6", "7",
                "8", "9", "2", "0", "1", "3"};
        final StringBuilder tmpString = new StringBuilder();
        int total = 0;
        // 檢驗字串長度是否為10個字元
        if (id.length() != 10) {
            return false;
        }
        // 檢驗前兩個字元(居留證號的第一碼與第二碼)字元是否為英文字母
        if (!Character.isLetter(id.charAt(0)) || !Character.isLetter(id.charAt(1))) {
            return false;
        }
        // 將身份證字號轉換成大寫來進行檢查，
        final String temp = id.toUpperCase();
        tmpString.append(t0[(temp.charAt(0) - 'A')]);
        tmpString.append(t1[(temp.charAt(1) - 'A')]);
        tmpString.append(temp.substring(2));
        // 開始進行比對加總
        for (int i = 0; i < 10; i++) {
            // Characters after the first two are not checked to be digits; subtracting '0' just
            // yields other values for them.
            final int digit = (tmpString.charAt(i) - '0');
            total += (digit * w1[i]);
        }
        return ((10 - total % 10) % 10) == (tmpString.charAt(10) - '0');
    }
    public boolean isValidMSISDN(final String ID) {
        // Hyphens are removed first, so "0912-345-678" becomes "0912345678" and matches. Spaces or
        // parentheses are kept and make the match fail; 10 to 12 digits with an optional leading
        // sign are required.
        final String temp = ID.replaceAll("-","");
        return Pattern.compile("[+-]?\\d{10,12}").matcher(temp).matches();
    }


    public static boolean isValidEmail(final String email) {
        // Null and empty give false before the platform email pattern is applied to the whole
        // string.
        if (TextUtils.isEmpty(email)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
    }


    public byte[] hexToBytes(final String hexString) {
        // Null or blank input gives null rather than an empty array.
        if(hexString == null || hexString.trim().length()==0)
            return null;
        // Two hex characters per byte; an odd trailing character is ignored, so "abc" yields the
        // single byte 0xAB.
        final int length = hexString.length() / 2;
        final char[] hexChars = hexString.toCharArray();
        final byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            final int pos = i * 2;
            // Only lowercase hex digits are recognised: "0aff" gives {0x0a, 0xff}, but "0AFF"
            // returns null at the check below.
            final int one = "0123456789abcdef".indexOf(hexChars[pos]);
            final int two = "0123456789abcdef".indexOf(hexChars[pos+1]);
            if(one == -1 || two == -1)
                return null;
            // The high nibble is shifted left 4 and OR-ed with the low one: 'a','b' → 10 << 4 | 11
            // = 0xAB, stored as -85 in a signed byte.
            d[i] = (byte) ((one << 4) | two);
        }
        return d;
    }

    /**
     * Reports the answer of showAlertDialog(title, message, callback).
     */
    public interface Callback {
        void userSelect(boolean selection);
    }

    public void writeUserInfo(final ThreeHyperUserInfo userInfo) {
        // Same preference file and key that reloadThreeUserInfo reads and cleanThreeHyperUserInfo
        // removes.
        final SharedPreferences setting = context.getSharedPreferences("ThreeHyperUserInfo", 0);

        setting.edit().putString("user", userInfo.toWriteString()).commit();

    }

    public void cleanThreeHyperUserInfo() {
        final SharedPreferences.Editor setting = context.getSharedPreferences("ThreeHyperUserInfo", 0).edit();

        // Removing the key makes reloadThreeUserInfo fall back to its default object.
        setting.remove("user");
        setting.commit();

    }

    /**
     * Pins a server certificate. It recovers the X.509 bytes from the platform SslCertificate,
     * hashes the full DER encoding with SHA-256 and compares the 32 bytes with the stored
     * fingerprint. Any parse or digest failure, or a missing certificate, returns false.
     */
    public boolean isSSLCertOk(final SslCertificate certificate){
        // SHA-256 fingerprint of the expected certificate
        final byte[] FINALSIGN = {-102, -58, 48, 17, 22, -53, -79, -113, -79, -25, -94, 119, -51, -37, -53, 112, 90, 101, -47, 94, -116, 119, 80, -43, 124, 23, 75, -98, 67, -4, -18, 119};
        // saveState stores the certificate's encoded form under "x509-certificate", which is read
        // back below.
        final Bundle bundle = SslCertificate.saveState(certificate);
        if (bundle != null) {
            final byte[] bytes = bundle.getByteArray("x509-certificate");
            if (bytes != null) {
                try {
                    final CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                    final Certificate cert = certificateFactory.generateCertificate(new ByteArrayInputStream(bytes));

                    final MessageDigest md = MessageDigest.getInstance("SHA-256");
                    // Despite the variable name, this is the digest of the whole certificate, not
                    // of its public key, so a renewed certificate with the same key no longer
                    // matches.
                    final byte[] publicKey = md.digest(cert.getEncoded());
                    Log.d("aa",new String(publicKey));
                    return Arrays.equals(publicKey, FINALSIGN);

                } catch (Exception e) {
                    //Failed to parse the certificate.
                    e.printStackTrace();
                }
            }
        }


        return false;
    }

    public String getChtShowDate(final String chtDate){
        // Formats a compact date as year年month月day日 in the ROC calendar: seven characters are read
        // with a three-digit year, anything else with a four-digit one. "1120315" and "20230315"
        // both give " 112年 3月15日", since %4d and %2d pad with spaces.
        final String pattern = "%4d年%2d月%2d日";
        final int[] birth = {0, 0, 0};
        int index=3;
        if (chtDate.length()==7) {
            index = 3;
        } else {
            index = 4;
        }

        birth[0] = Integer.parseInt(chtDate.substring(0, index));

        // 西元年轉為民國年
        if (birth[0] > 1911) {
            // Years above 1911 are treated as Gregorian and shifted by 1911, so 2023 becomes 112;
            // three-digit years are kept as given.
            birth[0] -= 1911;
        }
        // Month and day are the two digit pairs right after the year; shorter input throws
        // StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        birth[1] = Integer.parseInt(chtDate.substring(index, index + 2));
        birth[2] = Integer.parseInt(chtDate.substring(index + 2, index + 4));

        return String.format(pattern, birth[0], birth[1], birth[2]);
    }

    public static byte[] generateAES256Key() throws Exception {
        final KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        // With 256 bits, getEncoded returns 32 raw key bytes.
        keyGenerator.init(256);
        return keyGenerator.generateKey().getEncoded();
    }
    public static byte[] generateIV(){
        // 16 bytes matches the AES block size; SecureRandom fills them fresh on each call.
        final byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        return iv;
    }



    public byte[] toKey( String key){
        try {
            // Derives 32 bytes from the text with SHA-256 over its UTF-8 bytes, so the same text
            // always gives the same bytes. Every Java platform must provide SHA-256, so the
            // exception path is not expected.
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return digest.digest(key.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }


}
