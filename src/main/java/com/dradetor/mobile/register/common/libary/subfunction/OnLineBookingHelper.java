/*
 * Books, lists and cancels appointments on a web booking site by requesting its Big5 pages and
 * cutting values out of the returned HTML. Each public method starts a chain of AsyncTask
 * subclasses. A task that succeeds starts the next one from its own background thread, and the
 * last task reports an int code, or a Bundle holding the code under "Intent.Flag", to the
 * GetInternetDataCallBack the Context must implement. All tasks share mutable fields: the merged
 * cookie string in sessionID, the form fields in paraHashMap, and key, referer and orderInfo taken
 * from redirect Locations. Because of this the public calls must come in the site's order, and the
 * caller reads alertMessage, registerNO or backResult only after a code arrives.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.data.UserInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * OnLineBookingHelper,用來操作網路掛號的方法，類別使動時，必須要宣告網際網路存取權限
 * <uses-permission android:name="android.permission.INTERNET" />
 *
 * 這個類別的方法如下:
 *  1. getBookingVideoCode,給回系統提供的視訊認證碼codde
 *  2. startToOnLineBookinDataInput，前往網路預約掛號的輸入個人資料頁面
 *  3. startCreateNewUser，送出網路預約掛號的輸入個人資料表單
 *  4. startGetBookingList，取得已經預約掛號的列表
 *  5. getBookingReaderVideoCode，取得讀卡網路掛號認證碼
 *  6. startCancalBooking，取消已預約的網路掛號
 *  7. checkNO，查詢目前網路可以預約的網路號碼
 *  8. logout，登出
 *
 *
 * 網路掛號操作流程為
 * 要取消已經預約好的號碼時:
 *  1. 呼叫startGetBookingList，取得整個預約清單
 *  2. 選取要取消的號碼，到Case 10142，呼叫startCancalBooking
 *
 * 啟動網路掛號，開始動作時:
 *  1. 呼叫checkNO，向網站查詢目前網路掛號可否動作，可的話進入到Case10122，查無進入到Case10124，錯誤進入到Case10121。
 *  2. 到10122，呼叫getBookingVideoCode，要求進行掛號的訊息準備，完成後進入到Case1022
 *  3. 向介面取得要掛號的使用者資料(輸入證件號碼，代碼與生日)，呼叫startToOnLineBookinDataInput，成功進入到Case10132，失敗進入到Case10134
 */

public class OnLineBookingHelper {
    /**
     * Returns the live list that StepGetBookingList clears and refills, the same object it also
     * puts in the 10142 Bundle, so a caller holding it sees the next parse overwrite its contents.
     */
    public ArrayList<BookingItem> getBackResult() {
        return backResult;
    }

    /**
     * Created empty by the constructor and cleared at the start of every successful list parse, so
     * it only ever holds rows from the most recent list response.
     */
    private ArrayList<BookingItem> backResult;

    /**
     * Swapping the list makes later parses fill the new object, because StepGetBookingList always
     * goes through this field.
     */
    public void setBackResult(ArrayList<BookingItem> backResult) {
        this.backResult = backResult;
    }

    /**
     * Posts the new-patient form that startCreateNewUser put in paraHashMap, with Referer set to
     * the fill URL that StartCreateNewUser saved in refertUrl. On HTTP 200 it does not read the
     * body. Instead it arms the GetStepA5 poll loop, so the booking outcome arrives as 10132,
     * 10134, 10131 or 10133. Any other status or exception gives 10131 with a generic
     * alertMessage.
     */
    private class StartCreateNewUserStep2 extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            TaskParams params = new TaskParams();
            params.setUrlString("https://booking.clinic.example/registry.asp");
            params.setTag(101);
            params.setParams(OnLineBookingHelper.this.paraHashMap);
            params.setCharsetString("big5");
            params.getHeader().put("Referer", OnLineBookingHelper.this.refertUrl);
            params.getHeader().put("Cookie", OnLineBookingHelper.this.sessionID.toString());

            try {
                TaskReturn taskReturn = NetworkHelper.post(params);
                if (taskReturn.getResponseCode() == 200) {
                    // GetStepA5 decrements before checking, so a value of 3 allows polls at 2, 1
                    // and 0, three requests in all. A fourth call reaches -1 and reports 10133.
                    OnLineBookingHelper.this.delayTimes = 3;
                    // Pauses this worker thread before the first poll so the site can finish
                    // processing the form. A retry in GetStepA5 uses the same pause.
                    Thread.sleep(10000);
                    new GetStepA5().execute();
                } else {
                    OnLineBookingHelper.this.alertMessage = "發生不明錯誤，請稍候再試";
                    OnLineBookingHelper.this.parentFunction.getMessageFromSubClass(10131);
                }
            } catch (Exception e) {
                OnLineBookingHelper.this.nslog(e.getMessage());
                OnLineBookingHelper.this.alertMessage = "發生不明錯誤，請稍候再試";
                OnLineBookingHelper.this.parentFunction.getMessageFromSubClass(10131);

            }
            return null;
        }
    }

    /**
     * Sends the cancel request by opening bookingItem's link, which StepGetBookingList scraped
     * from the list page as a path relative to the site root. On 200 it merges the new cookies,
     * waits 20 seconds and starts GetCancalAnswer to read the outcome page. A non-200 status gives
     * 10153 and an exception gives 10151. The URL and headers are built before the try, so
     * sessionID and bookingItem must already be set by the list flow.
     */
    private class StartCancalBookingJob extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            String url = String.format("https://booking.clinic.example/%s"
                    , OnLineBookingHelper.this.bookingItem.getUrlString()
            );

            TaskParams params = new TaskParams();
            params.getHeader().put("Referer", "https://booking.clinic.example/stepc1.asp");
            params.getHeader().put("Cookie", OnLineBookingHelper.this.sessionID.toString());
            params.setUrlString(url);
            params.setCharsetString("big5");
            params.setTag(101);

            try {
                TaskReturn taskReturn = NetworkHelper.gets(params, OnLineBookingHelper.this.context);
                if (taskReturn.getResponseCode() == 200) {
                    // The outcome page must be requested with the cookies returned here, so the
                    // merged string replaces sessionID before GetCancalAnswer reads it.
                    OnLineBookingHelper.this.sessionID = new StringBuilder(cookieMapToString(taskReturn.getCookieMap()));
                    // GetCancalAnswer decrements this once before its single request, so the value
                    // here decides whether that request is made at all.
                    OnLineBookingHelper.this.delayTimes = 3;
                    try {
                        Thread.sleep(20000);
                        new GetCancalAnswer().execute();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } else {
                    OnLineBookingHelper.this.parentFunction.getMessageFromSubClass(10153);
                }
            } catch (Exception e) {
                OnLineBookingHelper.this.nslog(e.getMessage());
                OnLineBookingHelper.this.parentFunction.getMessageFromSubClass(10151);
            }
            return null;
        }
    }

    /**
     * Reads the cancellation outcome once and answers with a Bundle holding the code under
     * "Intent.Flag" and the user text under "On Line booking result". It sends 10152 when the
     * exact success sentence appears in the body, 10153 when it does not or when the status is not
     * 200, and 10151 on an exception.
     */
    private class GetCancalAnswer extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // The counter is lowered before the test, so starting from 3 the request goes ahead
            // with 2 left.
            OnLineBookingHelper.this.delayTimes--;
            if (OnLineBookingHelper.this.delayTimes < 0) {
                OnLineBookingHelper.this.parentFunction.getMessageFromSubClass(10133);
            } else {
                TaskParams params = new TaskParams();
                params.getHeader().put("Referer", "https://booking.clinic.example/message.asp");
                params.getHeader().put("Cookie", OnLineBookingHelper.this.sessionID.toString());
                params.setUrlString("https://booking.clinic.example/stepC3.asp");
                params.setCharsetString("big5");
                params.setTag(101);

                try {
                    TaskReturn taskReturn = NetworkHelper.gets(params, OnLineBookingHelper.this.context);
                    if (taskReturn.getResponseCode() == 200) {
                        // Cookies are merged before the body is inspected so that later calls,
                        // such as logout, carry the newest session values.
                        sessionID = new StringBuilder(cookieMapToString(taskReturn.getCookieMap()));
                        String result = taskReturn.getResponseMessage();

                        // Only an exact match of the success sentence counts. Any other page,
                        // including one with a different message, is reported as unconfirmed with
                        // 10153.
                        if (result.indexOf("您〔成功〕的取消了本次的網路預約掛號") == -1) {
                            Bundle mainBundle = new Bundle();
                            mainBundle.putInt("Intent.Flag", 10153);
                            mainBundle.putString("On Line booking result"
                                    , "目前發生不預期的狀況，無法確認是否已經取消掛號，請稍候再試，謝謝！！");
                            parentFunction.getMessageFromSubClassByBundle(mainBundle);
                        } else {
                            Bundle mainBundle = new Bundle();
                            mainBundle.putInt("Intent.Flag", 10152);
                            mainBundle.putString("On Line booking result"
                                    , "您〔成功〕的取消了本次的網路預約掛號");
                            parentFunction.getMessageFromSubClassByBundle(mainBundle);
                        }
                    } else {
                        alertMessage = "發生網路錯誤，請稍候再試";
                        Bundle mainBundle = new Bundle();
                        mainBundle.putInt("Intent.Flag", 10153);
                        mainBundle.putString("On Line booking result"
                                , "發生網路錯誤，請稍候再試");
                        parentFunction.getMessageFromSubClassByBundle(mainBundle);
                    }
                } catch (Exception e) {
                    nslog(e.getMessage());
                    alertMessage = "發生不明錯誤，請稍候再試";
                    Bundle mainBundle = new Bundle();
                    mainBundle.putInt("Intent.Flag", 10151);
                    mainBundle.putString("On Line booking result"
                            , "發生不明錯誤，請稍候再試");
                    parentFunction.getMessageFromSubClassByBundle(mainBundle);
                }
            }
            return null;
        }
    }

    /**
     * Loads the form page reached through the redirect stored in referer, sending paraHashMap as
     * parameters. It copies four hidden form values from the HTML into paraHashMap so
     * StepGetBookingList can post them back. It then sends 10231 with the current cookie string
     * and that page URL, which lets the caller make its own requests under the same session and
     * Referer. A non-200 status or any parse failure gives 10141.
     */
    private class GetBookingList2 extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            TaskParams params = new TaskParams();
            params.setUrlString(OnLineBookingHelper.this.referer);
            params.getHeader().put("Referer", "https://booking.clinic.example/start.asp");
            params.getHeader().put("Cookie", OnLineBookingHelper.this.sessionID.toString());
            params.setCharsetString("big5");
            params.setTag(101);
            params.setParams(OnLineBookingHelper.this.paraHashMap);
            try {
                TaskReturn taskReturn = NetworkHelper.gets(params, OnLineBookingHelper.this.context);
                if (taskReturn.getResponseCode() == 200) {
                    String message = taskReturn.getResponseMessage();

                    OnLineBookingHelper.this.sessionID = new StringBuilder(cookieMapToString(taskReturn.getCookieMap()));

                    // Each value is the text after the first marker up to the next double quote,
                    // so `name="__VIEWSTATE" value="abc"` yields "abc". The __VIEWSTATE marker
                    // cannot match the GENERATOR field, because that name is followed by
                    // "GENERATOR" and not by a quote. A missing marker makes [1] throw, and the
                    // catch reports 10141.
                    String __VIEWSTATEGENERATOR = message.split("__VIEWSTATEGENERATOR\" value=\"")[1]
                            .split("\"")[0];
                    String __VIEWSTATE = message.split("__VIEWSTATE\" value=\"")[1]
                            .split("\"")[0];
                    String __EVENTVALIDATION = message.split("__EVENTVALIDATION\" value=\"")[1]
                            .split("\"")[0];
                    // The value here is the first quoted string after the id attribute. For
                    // `id="Dir2" value="5"`, splitting on quotes gives [" value=", "5", …], and
                    // index 1 is "5".
                    String Dir2 = message.split("id=\"Dir2\"")[1]
                            .split("\"")[1];
                    OnLineBookingHelper.this.paraHashMap.put("__VIEWSTATEGENERATOR", __VIEWSTATEGENERATOR);
                    OnLineBookingHelper.this.paraHashMap.put("__VIEWSTATE", __VIEWSTATE);
                    OnLineBookingHelper.this.paraHashMap.put("__EVENTVALIDATION", __EVENTVALIDATION);
                    OnLineBookingHelper.this.paraHashMap.put("Dir2", Dir2);

                    // Snapshots the page URL and cookie string into their own fields so the Bundle
                    // and the getters keep these values even after later responses change referer
                    // and sessionID.
                    OnLineBookingHelper.this.videoCodeReferer = OnLineBookingHelper.this.referer;
                    OnLineBookingHelper.this.videoCodeSession = OnLineBookingHelper.this.sessionID.toString();
                    Bundle mainBundle = new Bundle();
                    mainBundle.putInt("Intent.Flag", 10231);
                    mainBundle.putString("Get online booking list VideoCode session"
                            , OnLineBookingHelper.this.videoCodeSession);
                    mainBundle.putString("Get online booking list VideoCode Referer"
                            , OnLineBookingHelper.this.videoCodeReferer);
                    OnLineBookingHelper.this.parentFunction.getMessageFromSubClassByBundle(mainBundle);
                } else {
                    OnLineBookingHelper.this.parentFunction.getMessageFromSubClass(10141);
                }
            } catch (Exception e) {
                nslog(e.getMessage());
                OnLineBookingHelper.this.parentFunction.getMessageFromSubClass(10141);
            }
            return null;
        }
    }

    /**
     * Requests the list entry page without following the redirect and requires status 302.
     * NetworkHelper.get302 returns the relative Location as the response message, which becomes
     * referer after the site prefix is added. Any other status or an exception gives 10141, and
     * success moves on to GetBookingList2.
     */
    private class GetBookingList extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            TaskParams params = new TaskParams();
            params.setUrlString("https://booking.clinic.example/stepC1.1.asp");
            params.getHeader().put("Referer", "https://booking.clinic.example/start.asp");
            params.getHeader().put("Cookie", OnLineBookingHelper.this.sessionID.toString());
            params.setCharsetString("big5");
            params.setTag(101);

            try {
                TaskReturn taskReturn = NetworkHelper.get302(params);
                if (taskReturn.getResponseCode() == 302) {
                    OnLineBookingHelper.this.sessionID = new StringBuilder(cookieMapToString(taskReturn.getCookieMap()));
                    OnLineBookingHelper.this.referer = "https://booking.clinic.example/" + taskReturn.getResponseMessage();
                    // Turns the HTML-escaped "&amp;" in the Location value into "&". For example
                    // "a.asp?x=1&amp;Thekey=K" becomes "a.asp?x=1&Thekey=K". replaceAll removes
                    // every "amp;" substring, wherever it appears.
                    OnLineBookingHelper.this.referer = OnLineBookingHelper.this.referer.replaceAll("amp;", "");
                    // Takes everything after the first "Thekey=" to the end of the URL. For
                    // "x.asp?a=1&Thekey=K7" the key is "K7", and any parameter after it would be
                    // kept too. If the marker is missing, [1] throws and 10141 is reported.
                    OnLineBookingHelper.this.key = OnLineBookingHelper.this.referer.split("Thekey=")[1];

                    new GetBookingList2().execute();
                } else {
                    OnLineBookingHelper.this.parentFunction.getMessageFromSubClass(10141);
                }
            } catch (Exception e) {
                nslog(e.getMessage());
                OnLineBookingHelper.this.parentFunction.getMessageFromSubClass(10141);
            }
            return null;
        }
    }

    /**
     * Polls the booking outcome page and classifies the body by markers checked in a fixed order:
     * success, then failure, then bad input data, then a system-message page that triggers another
     * poll. Success stores the booking number in bookingItem and sends 10132. A failure sets
     * alertMessage and sends 10134. A non-200 status, an unrecognised page or an exception sends
     * 10131, and running out of polls sends 10133.
     */
    private class GetStepA5 extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            OnLineBookingHelper.this.delayTimes--;
            if (OnLineBookingHelper.this.delayTimes < 0) {
                OnLineBookingHelper.this.parentFunction.getMessageFromSubClass(10133);
            } else {
                TaskParams params = new TaskParams();
                params.setCharsetString("big5");
                params.setUrlString("https://booking.clinic.example/stepA5.asp");
                params.getHeader().put("Referer", "https://booking.clinic.example/message.asp");
                params.getHeader().put("Cookie", OnLineBookingHelper.this.sessionID.toString());
                params.setTag(101);
                try {
                    TaskReturn taskReturn = NetworkHelper.gets(params, OnLineBookingHelper.this.context);
                    if (taskReturn.getResponseCode() == 200) {
                        OnLineBookingHelper.this.sessionID = new StringBuilder(cookieMapToString(taskReturn.getCookieMap()));
                        // All three positions are computed first, but success is tested first, so
                        // a page holding both the success and the failure marker counts as a
                        // success.
                        int begin = taskReturn.getResponseMessage()
                                .indexOf("〔成功〕");
                        int end = taskReturn.getResponseMessage()
                                .indexOf("〔失敗〕");
                        int end2 = taskReturn.getResponseMessage().indexOf("傳入資料可能有誤，請重新操作");

                        if (begin > -1) {
                            String startTag = "預約號碼";
                            // Narrows the body step by step: the text after startTag, cut at the
                            // end of that table row, then the text after `mportant">`, cut at the
                            // next "<". A row ending in `mportant">12</td></tr>` gives "12".
                            String noValue = taskReturn.getResponseMessage()
                                    .split(startTag)[1]
                                    .split("</tr>")[0]
                                    .split("mportant\">")[1]
                                    .split("<")[0];
                            // A value that is not a plain integer makes parseInt throw, and the
                            // catch reports 10131 with the generic alert.
                            OnLineBookingHelper.this.bookingItem.setRegisterNo(Integer.parseInt(noValue));
                            // The remind number is five before the booking number, with 1 as the
                            // floor: booking 12 gives 7, and bookings 1 to 5 all give 1.
                            if (OnLineBookingHelper.this.bookingItem.getRegisterNo() < 6) {
                                OnLineBookingHelper.this.bookingItem.setRemindNo(1);
                            } else {
                                OnLineBookingHelper.this.bookingItem.setRemindNo(OnLineBookingHelper.this.bookingItem.getRegisterNo() - 5);
                            }
                            OnLineBookingHelper.this.parentFunction.getMessageFromSubClass(10132);
                        } else if (end > -1) {
                            // The reason is the quoted text assigned to banner.innerHTML. A reason
                            // that is a single space gets a fixed explanation, and any other
                            // reason is put after the failure prefix.
                            String reason = taskReturn.getResponseMessage().split("banner.innerHTML=\"")[1]
                                    .split("\"")[0];
                            if (reason.equals(" ")) {
                                OnLineBookingHelper.this.alertMessage = "預約失敗原因不明，請利用掛號查詢功能檢視是否已完成掛號。造成您的不便還請見諒";
                            } else {
                                OnLineBookingHelper.this.alertMessage = String.format("預約失敗，%s", reason);
                            }
                            OnLineBookingHelper.this.parentFunction.getMessageFromSubClass(10134);

                        } else if (end2 > -1) {
                            OnLineBookingHelper.this.alertMessage = "預約失敗，傳入資料可能有誤，請重新操作";
                            OnLineBookingHelper.this.parentFunction.getMessageFromSubClass(10134);

                        } else {
                            // A system message page is polled again after the same wait used
                            // before the first poll, until delayTimes ends this loop.
                            if (taskReturn.getResponseMessage().indexOf("系統訊息")
                                    > -1) {
                                Thread.sleep(10000);
                                new GetStepA5().execute();
                            } else {
                                OnLineBookingHelper.this.alertMessage = "發生不明錯誤，請稍候再試";
                                OnLineBookingHelper.this.parentFunction.getMessageFromSubClass(10131);
                            }
                        }
                    } else {
                        OnLineBookingHelper.this.alertMessage = "發生網路錯誤，請稍候再試";
                        OnLineBookingHelper.this.parentFunction.getMessageFromSubClass(10131);
                    }
                } catch (Exception e) {
                    OnLineBookingHelper.this.nslog(e.getMessage());
                    OnLineBookingHelper.this.alertMessage = "發生不明錯誤，請稍候再試";
                    OnLineBookingHelper.this.parentFunction.getMessageFromSubClass(10131);
                }
            }
            return null;
        }
    }

    private class GetStepA4 extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }
    }


    /**
     * Opens the new-patient fill page with a plain URLConnection, building the query from the
     * Dir2, HospArea, IDNo and BirthDate values that startCreateNewUser just stored. The URL is
     * kept in refertUrl so StartCreateNewUserStep2 can send it as Referer. The body is read fully
     * as Big5 and only logged, and the chain then moves on to the form post.
     */
    private class StartCreateNewUser extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // %s prints a missing map entry as "null", so a key absent from paraHashMap goes
                // into the query as that text. BirthAt is always sent empty.
                String getString = String.format(
                        Locale.getDefault(),
                        "https://booking.clinic.example/fill.asp?Dir2=%s&HospArea=%s&IDNo=%s&BirthAt=&BirthDate=%s"
                        , OnLineBookingHelper.this.paraHashMap.get("Dir2")
                        , OnLineBookingHelper.this.paraHashMap.get("HospArea")
                        , OnLineBookingHelper.this.paraHashMap.get("IDNo")
                        , OnLineBookingHelper.this.paraHashMap.get("BirthDate")
                );
                OnLineBookingHelper.this.refertUrl = getString;
                URL url = new URL(getString);
                URLConnection conn = url.openConnection();

                conn.setRequestProperty("User-agent", "Web-Sniffer (+web-sniffer.net)");
                conn.setRequestProperty("Cookie", OnLineBookingHelper.this.sessionID.toString());
                conn.setRequestProperty("Referer", "https://booking.clinic.example/message.asp");

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream(), "Big5")
                );
                // readLine drops line endings, so one "\n" is added back after each line, keeping
                // the logged body line by line.
                StringBuffer buffer = new StringBuffer();
                String result;
                try {
                    while ((result = reader.readLine()) != null) {
                        buffer.append(result).append("\n");
                    }
                } finally {
                    // Closing in finally frees the stream even when a read fails, and the
                    // IOException still reaches the outer catch.
                    reader.close();
                }
                // The Big5 body goes only to nslog, and the form post follows. Only
                // MalformedURLException and IOException are caught, and both report 10121.
                nslog(buffer.toString());
                new StartCreateNewUserStep2().execute();
            } catch (MalformedURLException e) {
                OnLineBookingHelper.this.parentFunction.getMessageFromSubClass(10121);
                e.printStackTrace();
            } catch (IOException e) {
                OnLineBookingHelper.this.parentFunction.getMessageFromSubClass(10121);
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Opens a fresh session by loading the site's entry page. The cookies from that response
     * become sessionID. The type value set by the public method then picks the next task: 1
     * continues to GetNowBookingNO and 2 to GetBookingList. Any other value stops after the page
     * loads without a callback.
     */
    private class StartUP extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            TaskParams params = new TaskParams();
            params.setUrlString("https://booking.clinic.example/start.asp");
            params.setCharsetString("Big5");
            params.setTag(101);
            try {
                TaskReturn taskReturn = NetworkHelper.get(params);
                if (taskReturn.getResponseCode() == 200) {
                    // cookieMapToString merges into mCookieMap, which lives as long as this
                    // helper. Cookies from an earlier flow are therefore still sent unless a
                    // response overwrites a cookie of the same name.
                    OnLineBookingHelper.this.sessionID = new StringBuilder(cookieMapToString(taskReturn.getCookieMap()));
                    if (OnLineBookingHelper.this.type == 1) {
                        new GetNowBookingNO().execute();
                    }
                    if (OnLineBookingHelper.this.type == 2) {
                        new GetBookingList().execute();
                    }
                } else {
                    // Failure codes follow the flow that started the session: the list flow (type
                    // 2) gets 10141, and any other type gets 10121.
                    OnLineBookingHelper.this.parentFunction.getMessageFromSubClass(
                            OnLineBookingHelper.this.type == 2 ? 10141 : 10121);
                }
            } catch (Exception e) {
                OnLineBookingHelper.this.parentFunction.getMessageFromSubClass(
                        OnLineBookingHelper.this.type == 2 ? 10141 : 10121);
                e.printStackTrace();
            }
            return null;
        }
    }


    /**
     * Loads the slot search page and rebuilds paraHashMap as a search for bookingItem's date. It
     * reads the key suffix from the first option value in the HTML and appends it to every date
     * field, and it copies the isQuery hidden value. It then starts CheckNOStep2 to post the
     * search. An exception, including any failed split, gives 10121.
     */
    private class GetNowBookingNO extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            TaskParams params = new TaskParams();
            params.setUrlString("https://booking.clinic.example/stepB1.asp");
            HashMap<String, String> header = new HashMap<>();
            header.put("Cookie", OnLineBookingHelper.this.sessionID.toString());
            header.put("Referer", "https://booking.clinic.example/start.asp");
            params.setHeader(header);
            params.setCharsetString("Big5");
            params.setTag(101);

            try {
                TaskReturn taskReturn = NetworkHelper.get(params);
                if (taskReturn.getResponseCode() == 200) {
                    String html = taskReturn.getResponseMessage();
                    OnLineBookingHelper.this.sessionID = new StringBuilder(cookieMapToString(taskReturn.getCookieMap()));
                    // Clearing first keeps fields from an earlier flow out of this search post.
                    // The same map is posted by CheckNOStep2.
                    OnLineBookingHelper.this.paraHashMap.clear();
                    // The key is the part after the first "+" in the first option value, with a
                    // "+" put back in front. For "A+B" the key is "+B", so year 113, month 3 and
                    // day 5 give syear "113+B", smonth "03+B" and sday "05+B".
                    String time = html.split("option value=\"")[1].split("\"")[0];
                    // A value with no "+" leaves key with one element, so key[1] throws and the
                    // catch reports 10121.
                    String key[] = time.split("\\+");
                    OnLineBookingHelper.this.key = "+" + key[1];

                    OnLineBookingHelper.this.paraHashMap.put(
                            "syear"
                            , String.format(
                                    Locale.getDefault()
                                    , "%d%s"
                                    , OnLineBookingHelper.this.bookingItem.getYear()
                                    , OnLineBookingHelper.this.key)
                    );
                    OnLineBookingHelper.this.paraHashMap.put(
                            "smonth"
                            , String.format(
                                    Locale.getDefault()
                                    , "%02d%s"
                                    , OnLineBookingHelper.this.bookingItem.getMonth()
                                    , OnLineBookingHelper.this.key)
                    );
                    OnLineBookingHelper.this.paraHashMap.put(
                            "sday"
                            , String.format(
                                    Locale.getDefault()
                                    , "%02d%s"
                                    , OnLineBookingHelper.this.bookingItem.getDay()
                                    , OnLineBookingHelper.this.key)
                    );
                    // The end date fields repeat the start date, so the search sends the same
                    // year, month and day as both start and end.
                    OnLineBookingHelper.this.paraHashMap.put(
                            "eyear"
                            , String.format(
                                    Locale.getDefault()
                                    , "%d%s"
                                    , OnLineBookingHelper.this.bookingItem.getYear()
                                    , OnLineBookingHelper.this.key)
                    );
                    OnLineBookingHelper.this.paraHashMap.put(
                            "emonth"
                            , String.format(
                                    Locale.getDefault()
                                    , "%02d%s"
                                    , OnLineBookingHelper.this.bookingItem.getMonth()
                                    , OnLineBookingHelper.this.key)
                    );
                    OnLineBookingHelper.this.paraHashMap.put(
                            "eday"
                            , String.format(
                                    Locale.getDefault()
                                    , "%02d%s"
                                    , OnLineBookingHelper.this.bookingItem.getDay()
                                    , OnLineBookingHelper.this.key)
                    );
                    // SectNO and EmpNO are sent as empty strings.
                    OnLineBookingHelper.this.paraHashMap.put(
                            "SectNO"
                            , ""
                    );
                    OnLineBookingHelper.this.paraHashMap.put(
                            "EmpNO"
                            , ""
                    );
                    // Takes the first value="…" after the first occurrence of "isQuery" in the
                    // page.
                    String value = html.split("isQuery")[1].split("value=\"")[1].split("\"")[0];
                    OnLineBookingHelper.this.paraHashMap.put("isQuery"
                            , value);

                    new CheckNOStep2().execute();

                }
            } catch (Exception e) {
                OnLineBookingHelper.this.parentFunction.getMessageFromSubClass(10121);
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Posts the search fields back to the same page and scans the result table rows for the one
     * whose text holds bookingItem's url string. A match stores the registration number and builds
     * alertMessage from that row's greeting and sends 10122. No match sends 10124, and an
     * exception sends 10121.
     */
    private class CheckNOStep2 extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            TaskParams params = new TaskParams();
            params.setUrlString("https://booking.clinic.example/stepB1.asp");
            params.setTag(101);
            params.setParams(OnLineBookingHelper.this.paraHashMap);
            params.setCharsetString("big5");
            params.getHeader().put("Referer", "https://booking.clinic.example/stepB1.asp");
            params.getHeader().put("Cookie", OnLineBookingHelper.this.sessionID.toString());

            try {
                TaskReturn taskReturn = NetworkHelper.post(params);
                if (taskReturn.getResponseCode() == 200) {
                    OnLineBookingHelper.this.sessionID = new StringBuilder(cookieMapToString(taskReturn.getCookieMap()));
                    String ms[] = taskReturn.getResponseMessage()
                            .split("\\<tr class=\"tablecontent");
                    Boolean remind = false;
                    // The loop starts at 1 because ms[0] is the HTML before the first table row.
                    for (int i = 1; i < ms.length; i++) {
                        // If several rows contain the url string, each overwrites registerNO and
                        // alertMessage, so the last match is the one kept.
                        if (ms[i].indexOf(OnLineBookingHelper.this.bookingItem.getUrlString()) > -1) {
                            remind = true;
                            // The number is the text between the first occurrence of the first
                            // literal marker and the next occurrence of the one-character marker
                            // after it, kept as a String in registerNO.
                            String no = ms[i].split("預約診號為")[1].split("號")[0];
                            OnLineBookingHelper.this.setRegisterNO(no);
                            String alert = String.format("您好%s"
                                    , ms[i].split("您好")[1].split("\"\\)")[0]);
                            // The pattern "\\\\n" matches a backslash followed by n. A row holding
                            // the two characters \n from a script string therefore gets a real
                            // line break in alertMessage.
                            OnLineBookingHelper.this.alertMessage = alert.replaceAll("\\\\n", "\n");
                        }
                    }
                    if (!remind) {
                        OnLineBookingHelper.this.parentFunction.getMessageFromSubClass(10124);
                    } else {
                        OnLineBookingHelper.this.parentFunction.getMessageFromSubClass(10122);
                    }
                }
            } catch (Exception e) {
                OnLineBookingHelper.this.nslog(e.getMessage());
                OnLineBookingHelper.this.parentFunction.getMessageFromSubClass(10121);
            }


            return null;
        }
    }

    /**
     * Loads the page that StepConformbooking's redirect pointed to, sending the current
     * paraHashMap. It copies the page's three hidden form values into paraHashMap and adds
     * OrderInfo from the redirect. It then sends 1022 with a snapshot of the cookie string and
     * page URL. A non-200 status or any parse failure sets alertMessage and sends 10131.
     */
    private class StepConformbooking2 extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            TaskParams params = new TaskParams();
            params.setUrlString(OnLineBookingHelper.this.referer);
            params.getHeader().put("Referer", "https://booking.clinic.example/stepB1.asp");
            params.getHeader().put("Cookie", OnLineBookingHelper.this.sessionID.toString());
            params.setParams(OnLineBookingHelper.this.paraHashMap);
            params.setTag(101);

            try {
                TaskReturn taskReturn = NetworkHelper.gets(params, OnLineBookingHelper.this.context);
                if (taskReturn.getResponseCode() == 200) {

                    OnLineBookingHelper.this.sessionID = new StringBuilder(cookieMapToString(taskReturn.getCookieMap()));
                    String __VIEWSTATEGENERATOR = taskReturn.getResponseMessage()
                            .split("__VIEWSTATEGENERATOR\" value=\"")[1]
                            .split("\"")[0];
                    String __VIEWSTATE = taskReturn.getResponseMessage()
                            .split("__VIEWSTATE\" value=\"")[1]
                            .split("\"")[0];
                    String __EVENTVALIDATION = taskReturn.getResponseMessage()
                            .split("__EVENTVALIDATION\" value=\"")[1]
                            .split("\"")[0];
                    OnLineBookingHelper.this.paraHashMap.put("__VIEWSTATEGENERATOR", __VIEWSTATEGENERATOR);
                    OnLineBookingHelper.this.paraHashMap.put("__VIEWSTATE", __VIEWSTATE);
                    OnLineBookingHelper.this.paraHashMap.put("__EVENTVALIDATION", __EVENTVALIDATION);
                    // OrderInfo is stored without the key suffix. StepConformbookingStep2 appends
                    // "+" and key to it when it builds the check post.
                    OnLineBookingHelper.this.paraHashMap.put("OrderInfo", OnLineBookingHelper.this.orderInfo);
                    OnLineBookingHelper.this.videoCodeReferer = OnLineBookingHelper.this.referer;
                    OnLineBookingHelper.this.videoCodeSession = OnLineBookingHelper.this.sessionID.toString();
                    Bundle mainBundle = new Bundle();
                    mainBundle.putInt("Intent.Flag", 1022);
                    mainBundle.putString("Get online booking list VideoCode session"
                            , OnLineBookingHelper.this.videoCodeSession);
                    mainBundle.putString("Get online booking list VideoCode Referer"
                            , OnLineBookingHelper.this.videoCodeReferer);
                    OnLineBookingHelper.this.parentFunction.getMessageFromSubClassByBundle(mainBundle);


                } else {
                    OnLineBookingHelper.this.alertMessage = "發生網路錯誤，請稍候再試";
                    OnLineBookingHelper.this.parentFunction.getMessageFromSubClass(10131);
                }
            } catch (Exception e) {
                OnLineBookingHelper.this.nslog(e.getMessage());
                OnLineBookingHelper.this.alertMessage = "發生不明錯誤，請稍候再試";
                OnLineBookingHelper.this.parentFunction.getMessageFromSubClass(10131);
            }
            return null;
        }
    }

    /**
     * Follows the redirect that the identity check post returned, using referer as Referer. On 200
     * it arms three polls and waits 20 seconds before the first GetStepA5. Exceptions give 10131.
     */
    private class StepConformbookingStep22 extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            TaskParams params = new TaskParams();
            params.setUrlString(OnLineBookingHelper.this.nextUrlBy302);
            params.setCharsetString("big5");
            params.getHeader().put("Referer", OnLineBookingHelper.this.referer);
            params.getHeader().put("Cookie", OnLineBookingHelper.this.sessionID.toString());
            params.setTag(101);
            try {
                TaskReturn taskReturn = NetworkHelper.gets(params, OnLineBookingHelper.this.context);
                if (taskReturn.getResponseCode() == 200) {
                    OnLineBookingHelper.this.sessionID = new StringBuilder(cookieMapToString(taskReturn.getCookieMap()));

                    OnLineBookingHelper.this.delayTimes = 3;
                    try {
                        Thread.sleep(20000);
                        new GetStepA5().execute();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                OnLineBookingHelper.this.nslog(e.getMessage());
                OnLineBookingHelper.this.alertMessage = "發生不明錯誤，請稍候再試";
                OnLineBookingHelper.this.parentFunction.getMessageFromSubClass(10131);
            }
            return null;
        }
    }


    /**
     * Builds the identity check post from paraHashMap. Six fields get "+" and key appended,
     * unsuffixed copies of birthdate and IDNo are added under Fake_ names, and the key itself goes
     * in hid_Thekey. The post must answer with a 302. Its Location becomes nextUrlBy302, which
     * StepConformbookingStep22 then opens. Any other status or an exception gives 10131.
     */
    private class StepConformbookingStep2 extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            TaskParams params = new TaskParams();
            params.setUrlString("https://booking.clinic.example/check.asp");
            params.getHeader().put("Referer", OnLineBookingHelper.this.referer);
            params.getHeader().put("Cookie", OnLineBookingHelper.this.sessionID.toString());
            params.setCharsetString("big5");
            params.setTag(101);

            HashMap<String, String> checkParams = new HashMap<>();
            // The map is not changed while the loop runs, so each call to keySet().toArray()
            // returns the keys in the same order, and every key is copied exactly once.
            for (int i = 0; i < OnLineBookingHelper.this.paraHashMap.keySet().size(); i++) {
                String key = OnLineBookingHelper.this.paraHashMap.keySet().toArray()[i].toString();
                String value = OnLineBookingHelper.this.paraHashMap.get(key);
                if (
                        key.equals("IDNo")
                        || key.equals("HospArea")
                        || key.equals("birthdate")
                        || key.equals("Dir2")
                        || key.equals("LabelInfo")
                        || key.equals("OrderInfo")
                        ) {
                    // With key "K9", IDNo "A1" becomes "A1+K9". The empty LabelInfo set by
                    // startToOnLineBookinDataInput becomes "+K9".
                    value = value + "+" + OnLineBookingHelper.this.key;
                }
                checkParams.put(key, value);
            }
            // The Fake_ values come from paraHashMap, so they hold the values before the suffix
            // was added.
            checkParams.put("Fake_birthdate", OnLineBookingHelper.this.paraHashMap.get("birthdate"));
            checkParams.put("Fake_IDNo", OnLineBookingHelper.this.paraHashMap.get("IDNo"));
            checkParams.put("hid_Thekey", OnLineBookingHelper.this.key);
            params.setParams(checkParams);

            try {
                TaskReturn taskReturn = NetworkHelper.postAndGet302(params);
                if (taskReturn.getResponseCode() == 302) {
                    OnLineBookingHelper.this.sessionID = new StringBuilder(cookieMapToString(taskReturn.getCookieMap()));
                    OnLineBookingHelper.this.nextUrlBy302 = "https://booking.clinic.example/" + taskReturn.getResponseMessage();
                    // Same &amp; clean-up as for referer. The result is the page
                    // StepConformbookingStep22 requests.
                    OnLineBookingHelper.this.nextUrlBy302 = OnLineBookingHelper.this.nextUrlBy302.replaceAll("amp;", "");
                    new StepConformbookingStep22().execute();
                } else {
                    OnLineBookingHelper.this.alertMessage = "發生網路錯誤，請稍候再試";
                    OnLineBookingHelper.this.parentFunction.getMessageFromSubClass(10131);
                }
            } catch (Exception e) {
                OnLineBookingHelper.this.nslog(e.getMessage());
                OnLineBookingHelper.this.alertMessage = "發生不明錯誤，請稍候再試";
                OnLineBookingHelper.this.parentFunction.getMessageFromSubClass(10131);
            }

            return null;

        }
    }

    /**
     * Opens bookingItem's booking link, a path relative to the site root, without following the
     * redirect, and requires a 302. The cleaned Location becomes referer. OrderInfo and the key
     * are cut from it before StepConformbooking2 loads that page. A non-200 status or a missing
     * marker sets alertMessage and sends 10131.
     */
    private class StepConformbooking extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            String url = String.format("https://booking.clinic.example/%s"
                    , OnLineBookingHelper.this.bookingItem.getUrlString()
            );
            OnLineBookingHelper.this.refertUrl = url;
            TaskParams params = new TaskParams();
            params.setUrlString(url);
            params.getHeader().put("Referer", "https://booking.clinic.example/stepB1.asp");
            params.getHeader().put("Cookie", OnLineBookingHelper.this.sessionID.toString());
            params.setCharsetString("big5");
            params.setTag(101);

            try {
                TaskReturn taskReturn = NetworkHelper.get302(params);
                if (taskReturn.getResponseCode() == 302) {
                    OnLineBookingHelper.this.sessionID = new StringBuilder(cookieMapToString(taskReturn.getCookieMap()));
                    OnLineBookingHelper.this.referer = "https://booking.clinic.example/" + taskReturn.getResponseMessage();
                    // Removes every "amp;" substring so "&amp;" separators become "&", which the
                    // next split on "&" relies on.
                    OnLineBookingHelper.this.referer = OnLineBookingHelper.this.referer.replaceAll("amp;", "");
                    // For "p.asp?OrderInfo=AB12&Thekey=K9", orderInfo becomes "AB12" and key
                    // becomes "K9". This key replaces the "+"-prefixed one that GetNowBookingNO
                    // stored earlier.
                    OnLineBookingHelper.this.orderInfo = OnLineBookingHelper.this.referer.split("OrderInfo=")[1]
                            .split("&")[0];
                    OnLineBookingHelper.this.key = OnLineBookingHelper.this.referer.split("Thekey=")[1];
                    new StepConformbooking2().execute();

                } else {
                    OnLineBookingHelper.this.alertMessage = "發生網路錯誤，請稍候再試";
                    OnLineBookingHelper.this.parentFunction.getMessageFromSubClass(10131);
                }
            } catch (Exception e) {
                OnLineBookingHelper.this.nslog(e.getMessage());
                OnLineBookingHelper.this.alertMessage = "發生不明錯誤，請稍候再試";
                OnLineBookingHelper.this.parentFunction.getMessageFromSubClass(10131);
            }
            return null;

        }
    }

    /**
     * Requests the logout page with the current cookie and whatever paraHashMap holds at that
     * moment. The outcome goes only to nslog, and the callback never receives a code.
     */
    private class Logout extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            TaskParams params = new TaskParams();
            params.setUrlString("https://booking.clinic.example/logout.asp");
            params.setTag(101);
            params.setCharsetString("big5");
            params.setParams(OnLineBookingHelper.this.paraHashMap);
            params.getHeader().put("Referer", "https://booking.clinic.example/stepa1.asp");
            params.getHeader().put("Cookie", OnLineBookingHelper.this.sessionID.toString());
            try {
                TaskReturn taskReturn = NetworkHelper.gets(params, OnLineBookingHelper.this.context);
                if (taskReturn.getResponseCode() == 200) {
                    nslog("logout suceess");
                } else {
                    nslog("logout false");

                }
            } catch (Exception e) {
                nslog(e.getMessage());
            }
            return null;
        }
    }

    /**
     * The Context must implement GetInternetDataCallBack, or the cast throws ClassCastException
     * here. Every code and Bundle from the tasks goes to that object until a method that takes a
     * Context replaces it.
     */
    public OnLineBookingHelper(Context context) {
        setContext(context);
        this.setGetInternetData(false);
        this.parentFunction = (GetInternetDataCallBack) context;
        this.backResult = new ArrayList<>();
    }


    //region 這裡是變數宣告區
    private HashMap<String, String> mCookieMap;

    /**
     * Passed to NetworkHelper.gets by most tasks. Replaced by each public method that takes a
     * Context.
     */
    private Context context;

    /**
     * Read by StartUP after the session opens: 1 continues the slot check and 2 continues the list
     * flow.
     */
    private int type;

    private boolean isGetInternetData;

    /**
     * Absolute URL from the identity check's 302, with "&amp;" cleaned. It is used only as the URL
     * for StepConformbookingStep22.
     */
    private String nextUrlBy302;

    /**
     * StringBuilder sessionID存放當次訪問的cookie字串
     */
    private StringBuilder sessionID;

    /**
     * Poll budget shared by GetStepA5 and GetCancalAnswer. Set to 3 just before the first poll and
     * lowered before each request.
     */
    private int delayTimes;

    private ArrayList<String> para = new ArrayList<>();
    /**
     * 使用HashMap存放GET/POST動作時要送出的參數
     */
    HashMap<String, String> paraHashMap = new HashMap<>();

    /**
     * alertMessage用以儲藏當處理告裝訊息，並於Case之後用以顯示告裝文字訊息
     */
    private String alertMessage;

    /**
     * Declared here but never read or assigned in the shown methods.
     */
    private UserInfo userInfo;

    /**
     * Receives every result code. startGetBookingList with a params map and getBookingVideoCode
     * keep the current one instead of replacing it.
     */
    GetInternetDataCallBack parentFunction;

    /**
     * Suffix added to form fields. GetNowBookingNO stores it with a leading "+", and
     * StepConformbooking and GetBookingList store the plain text after "Thekey=". Whichever ran
     * last decides what is appended.
     */
    private String key;
    /**
     * Registration number as text from the matching search row in CheckNOStep2. A successful
     * booking stores its number in bookingItem instead.
     */
    private String registerNO;
    /**
     * The appointment being checked, booked or cancelled. Its url string selects the search row,
     * the booking link and the cancel link, and GetStepA5 writes the new number into it.
     */
    private BookingItem bookingItem;
    /**
     * Absolute URL from the latest 302 in the booking or list flow. It serves as both the next
     * page to load and the Referer of later posts.
     */
    private String referer;
    /**
     * Value of the OrderInfo parameter in the booking redirect, posted back by
     * StepConformbooking2.
     */
    private String orderInfo;
    /**
     * Referer for the new-patient form post. StartCreateNewUser overwrites the value
     * StepConformbooking left, so the post always sends the fill URL.
     */
    private String refertUrl;

    private String videoCodeReferer;

    private String videoCodeSession;
    /**
     * Today's ROC date from getToday, set only by startGetBookingList(Context) and
     * getBookingReaderVideoCode. StepGetBookingList calls contains with it, so a null value throws
     * there and the catch reports 10141.
     */
    private String todayString;
    //endregion

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isGetInternetData() {
        return isGetInternetData;
    }

    public void setGetInternetData(boolean getInternetData) {
        isGetInternetData = getInternetData;
    }

    public void nslog(String str) {
    }


    public String getAlertMessage() {
        return alertMessage;
    }

    public void setAlertMessage(String alertMessage) {
        this.alertMessage = alertMessage;
    }

    public String getRegisterNO() {
        return registerNO;
    }

    public void setRegisterNO(String registerNO) {
        this.registerNO = registerNO;
    }


    /**
     * 以台北時區取得今天的民國日期字串，例如 1130105
     */
    private String getToday() {
        // The date is printed as yyyy-MM-dd in the Taipei zone and split on "-". Only the year is
        // converted, and the month and day keep their two digits.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        sf.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        String dayString = sf.format(new Date());
        String tempData[] = dayString.split("-");
        // The ROC year is the Gregorian year minus 1911, so 2025-11-30 gives "1141130". The year
        // is not padded, so a year below 100 gives a six-digit string.
        int tempYear = Integer.valueOf(tempData[0]) - 1911;
        return String.format(Locale.getDefault(), "%d%s%s", tempYear, tempData[1], tempData[2]);
    }

    public BookingItem getBookingItem() {
        return bookingItem;
    }

    public void setBookingItem(BookingItem bookingItem) {
        this.bookingItem = bookingItem;
    }

    /**
     * Merges the response's cookies into mCookieMap, with a later value replacing an earlier one
     * under the same name. It then joins every stored value, each followed by "; ", in HashMap
     * iteration order. After responses carrying "a=1" and then "b=2", the result holds both, for
     * example "a=1; b=2; ". An empty map returns the earlier cookies unchanged, and a null map
     * throws.
     */
    private String cookieMapToString(HashMap<String, String> cookieMap) {
        if (this.mCookieMap == null) {
            this.mCookieMap = new HashMap<>();
        }
        for (String key : cookieMap.keySet()) {
            this.mCookieMap.put(key, cookieMap.get(key));
        }

        StringBuilder cookieString = new StringBuilder();

        for (String key : this.mCookieMap.keySet()) {
            cookieString.append(this.mCookieMap.get(key)).append("; ");
        }

        return cookieString.toString();
    }


    //region 掛號動作
    public void checkNO(BookingItem item) {
        // Starts the slot check flow. It ends in 10122 with registerNO and alertMessage set, in
        // 10124 when no row matches, or in 10121 on errors.
        this.bookingItem = item;
        this.type = 1;
        new StartUP().execute();
    }

    public void startCancalBooking(Context context, BookingItem bookingItem) {
        setContext(context);

        // Callbacks for the cancel chain go to this Context, which must implement
        // GetInternetDataCallBack.
        this.parentFunction = (GetInternetDataCallBack) context;
        this.bookingItem = bookingItem;
        new StartCancalBookingJob().execute();
    }

    /**
     * Runs exactly what startGetBookingList(Context) runs: opens a session, reaches the list form,
     * and answers with 10231.
     */
    public void getBookingReaderVideoCode(Context context) {
        setContext(context);
        this.setGetInternetData(false);
        this.parentFunction = (GetInternetDataCallBack) context;
        this.type = 2;
        this.todayString = getToday();
        new StartUP().execute();
    }

    /**
     * First half of the list flow. It ends with 10231 once the hidden form values are in
     * paraHashMap, and todayString is set here for the later parse.
     */
    public void startGetBookingList(Context context) {
        setContext(context);
        this.setGetInternetData(false);
        this.parentFunction = (GetInternetDataCallBack) context;
        this.type = 2;
        this.todayString = getToday();
        new StartUP().execute();
    }

    /**
     * Second half of the list flow. The caller's fields are laid over the hidden form values that
     * GetBookingList2 stored, and StepGetBookingList then posts them all. StepGetBookingList
     * appends the key to four of those fields: IDNo, HospArea, birthdate and LabelInfo.
     */
    public void startGetBookingList(Context context, HashMap<String, String> params) {
        setContext(context);
        this.setGetInternetData(false);
        setContext(context);
        for (String key : params.keySet()) {
            this.paraHashMap.put(key, params.get(key));
        }
        new StepGetBookingList().execute();
    }

    /**
     * Posts the identity fields to the check page and parses the reply. A verification-code error
     * or a system message sends 10141 with text. A "nothing to cancel" page sends 10145. Otherwise
     * the booking rows are read into backResult and sent as a Parcelable list with 10142.
     * Exceptions send 10141 with a generic text.
     */
    private class StepGetBookingList extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString("https://booking.clinic.example/check.asp");
            taskParams.setTag(101);
            HashMap<String, String> sendParams = new HashMap<>();
            for (int i = 0; i < OnLineBookingHelper.this.paraHashMap.keySet().size(); i++) {
                String key = OnLineBookingHelper.this.paraHashMap.keySet().toArray()[i].toString();
                String value = OnLineBookingHelper.this.paraHashMap.get(key);
                if (
                        key.equals("IDNo")
                        || key.equals("HospArea")
                        || key.equals("birthdate")
                        || key.equals("LabelInfo")
                        ) {
                    // Same suffix rule as the booking check, but Dir2 and OrderInfo are not
                    // suffixed in this loop.
                    value = value + "+" + OnLineBookingHelper.this.key;
                }
                sendParams.put(key, value);
            }
            sendParams.put("Fake_birthdate", OnLineBookingHelper.this.paraHashMap.get("birthdate"));
            sendParams.put("Fake_IDNo", OnLineBookingHelper.this.paraHashMap.get("IDNo"));
            sendParams.put("hid_Thekey", OnLineBookingHelper.this.key);
            // OrderInfo is copied from the already suffixed LabelInfo. It is null if no LabelInfo
            // was supplied.
            sendParams.put("OrderInfo", sendParams.get("LabelInfo"));

            taskParams.setParams(sendParams);
            taskParams.setCharsetString("big5");
            taskParams.getHeader().put("Referer", OnLineBookingHelper.this.referer);
            taskParams.getHeader().put("Cookie", OnLineBookingHelper.this.sessionID.toString());
            try {
                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                if (taskReturn.getResponseCode() == 200) {
                    OnLineBookingHelper.this.sessionID = new StringBuilder(cookieMapToString(taskReturn.getCookieMap()));
                    if (taskReturn.getResponseMessage().contains("驗證碼核對錯誤")) {
                        OnLineBookingHelper.this.alertMessage = "驗證碼核對錯誤";
                        Bundle mainBundle = new Bundle();
                        mainBundle.putInt("Intent.Flag", 10141);
                        mainBundle.putString("On Line booking result"
                                , OnLineBookingHelper.this.alertMessage);
                        OnLineBookingHelper.this.parentFunction.getMessageFromSubClassByBundle(mainBundle);
                    }
                    if (taskReturn.getResponseMessage().indexOf("系統訊息") > -1) {
                        // The message is the text after the centred tableline1 cell up to the
                        // first "<br><br>", with any remaining "<br>" or "<BR>" removed.
                        String message = taskReturn.getResponseMessage()
                                .split("\\<td class=\"tableline1\" align=\"center\"\\>")[1]
                                .split("\\<br\\>\\<br\\>")[0]
                                .replaceAll("\\<br\\>", "").replaceAll("\\<BR\\>", "");
                        Bundle mainBundle = new Bundle();
                        mainBundle.putInt("Intent.Flag", 10141);
                        mainBundle.putString("On Line booking result"
                                , message);
                        OnLineBookingHelper.this.parentFunction.getMessageFromSubClassByBundle(mainBundle);

                    } else if (taskReturn.getResponseMessage().indexOf("查無可取消的掛號") > -1) {
                        Bundle mainBundle = new Bundle();
                        mainBundle.putInt("Intent.Flag", 10145);
                        mainBundle.putString("On Line booking result"
                                , "查無可取消的掛號\n這裡僅會列出經由網路掛號(本系統)處理的資料，\n您如不是透過網路掛號處理的掛號(如:語音掛號,人工掛號)，請以電話查詢。03-555-0100");
                        OnLineBookingHelper.this.parentFunction.getMessageFromSubClassByBundle(mainBundle);
                    } else {
                        OnLineBookingHelper.this.backResult.clear();
                        // Each booking row starts with this marker, so ms[0] is the page head and
                        // the loop begins at 1. A page with no rows sends an empty list with
                        // 10142.
                        String ms[] = taskReturn.getResponseMessage().split("tr height=\"32\" class=\"tableline");
                        for (int i = 1; i < ms.length; i++) {
                            BookingItem itermResult = new BookingItem();
                            String tem = ms[i].split("\\</tr\\>")[0];
                            // Cells are found by splitting on "nowrap>". Index 1 is the date, 2
                            // the session, 3 the department, 4 the room, 5 the doctor and 6 the
                            // number, each cut at its first "<".
                            String tempData[] = tem.split("nowrap>");

                            // The date cell is split on single spaces, and only tokens 0, 2, 4 and
                            // 6 are read, as year, month, day and weekday. The tokens in between
                            // are skipped.
                            String tempTime[] = tempData[1].split(" ");
                            itermResult.setYear(Integer.parseInt(tempTime[0]));
                            itermResult.setMonth(Integer.parseInt(tempTime[2]));
                            itermResult.setDay(Integer.parseInt(tempTime[4]));
                            itermResult.setWeekDayName(tempTime[6].split("\\<")[0]);
                            tempData[2] = tempData[2].split("\\<")[0];
                            // The session code defaults to 2. One literal sets 1 and the other
                            // sets 0, so any other cell text keeps 2.
                            itermResult.setTime(2);
                            if (tempData[2].equals("下午")) {
                                itermResult.setTime(1);
                            }
                            if (tempData[2].equals("上午")) {
                                itermResult.setTime(0);
                            }
                            itermResult.setDeptName(tempData[3].split("\\<")[0]);
                            // Room and doctor keep only the text before the first space in their
                            // cell.
                            itermResult.setRoomID(tempData[4].split("\\<")[0].split(" ")[0]);
                            itermResult.setDocName(tempData[5].split("\\<")[0].split(" ")[0]);
                            itermResult.setRegisterNo(Integer.parseInt(tempData[6].split("\\<")[0].split(" ")[0]));
                            if (itermResult.getRegisterNo() < 6) {
                                itermResult.setRemindNo(1);
                            } else {
                                itermResult.setRemindNo(itermResult.getRegisterNo() - 5);
                            }
                            // The cancel link is the quoted target of the row's window.location
                            // assignment, a path relative to the site root.
                            itermResult.setUrlString(tem.split("window.location='")[1].split("'")[0]);
                            // 當天的掛號不提供取消連結
                            if (itermResult.getUrlString().contains(OnLineBookingHelper.this.todayString)) {
                                // The link becomes the four-letter text "null", not a null
                                // reference, so callers must compare against that string.
                                itermResult.setUrlString("null");
                            }
                            backResult.add(itermResult);
                        }


                        Bundle mainBundle = new Bundle();
                        mainBundle.putInt("Intent.Flag", 10142);
                        mainBundle.putParcelableArrayList("On Line booking result"
                                , OnLineBookingHelper.this.backResult);
                        OnLineBookingHelper.this.parentFunction.getMessageFromSubClassByBundle(mainBundle);
                    }

                }
            } catch (Exception e) {
                OnLineBookingHelper.this.nslog(e.getMessage());
                Bundle mainBundle = new Bundle();
                mainBundle.putInt("Intent.Flag", 10141);
                mainBundle.putString("On Line booking result"
                        , "發生不明錯誤，請稍候再試");
                OnLineBookingHelper.this.parentFunction.getMessageFromSubClassByBundle(mainBundle);

            }
            return null;
        }
    }

    /**
     * Starts the booking step. It relies on sessionID and bookingItem left by checkNO, and ends in
     * 1022 or 10131.
     */
    public void getBookingVideoCode(Context context) {
        setContext(context);
        new StepConformbooking().execute();
    }

    /**
     * startToOnLineBookinDataInput ，掛號動作從頭來了，判斷基本條件
     *
     * @param code 證件號碼:生日:驗證碼
     */
    public void startToOnLineBookinDataInput(String code) {

        // The input must hold three ":"-separated parts: ID, birth date and check code. With fewer
        // parts, infos[2] throws on the calling thread before any task starts.
        String infos[] = code.split(":");

        // These puts add to paraHashMap rather than replacing it, so the hidden form values and
        // OrderInfo from StepConformbooking2 are posted along with them.
        paraHashMap.put("HospArea", "1");
        paraHashMap.put("birthyear", "");
        paraHashMap.put("birthmonth", "");
        paraHashMap.put("birthday", "");
        paraHashMap.put("Dir2", "5");
        paraHashMap.put("LabelInfo", "");
        paraHashMap.put("Submit1", "查核身份");
        paraHashMap.put("IDNo", infos[0]);
        paraHashMap.put("birthdate", infos[1]);
        paraHashMap.put("CheckCode", infos[2]);

        new StepConformbookingStep2().execute();
    }


    /**
     * startCreateNewUser ，有新病人，就要給他一個新創化吧..
     *
     * @param name 病人姓名
     */
    public void startCreateNewUser(String name) {
        // Relies on birthdate and IDNo left in paraHashMap by startToOnLineBookinDataInput. A
        // missing birthdate throws on the calling thread.
        String borndate = paraHashMap.get("birthdate");
        if(borndate.length()==6){
            // Pads a six-digit ROC date to seven digits, so "990101" becomes "0990101".
            borndate = "0"+borndate;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("HospArea", paraHashMap.get("HospArea"));
        params.put("IDNo", paraHashMap.get("IDNo"));
        params.put("BirthAt", "");
        params.put("BirthDate", borndate);
        params.put("Name", name);
        // Sex is the second character of IDNo, so "A123456789" sends "1". An ID shorter than two
        // characters throws here.
        params.put("Sex", paraHashMap.get("IDNo").substring(1,2));
        params.put("HomeTelNo", "");
        params.put("MobileTelNo", "");
        params.put("Dir2", "5");
        // The form map replaces paraHashMap entirely, dropping the hidden values and key-related
        // fields. StartCreateNewUser then reads Dir2, HospArea, IDNo and BirthDate from this new
        // map.
        this.paraHashMap = params;
        new StartCreateNewUser().execute();
    }
    /**
     * logout ， 登出
     */
    public void logout() {
        // Sends the logout request with the current cookies and whatever paraHashMap holds at that
        // moment. It gives no callback.
        new Logout().execute();
    }
    //endregion
}
