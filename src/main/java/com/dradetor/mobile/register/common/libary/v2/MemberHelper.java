/*
 * Wraps the server requests for a patient account: login checks, sign-up, profile edits, password
 * changes, family and memo updates, SMS phone confirmation and an hra calculation. Each request
 * method queues a task on one single-thread executor. The task wraps the payload as type, a
 * seconds-based key and data, gzips it, and posts it with NetworkHelper.postFHC. It then gunzips
 * the last line of the response into an FHCReturnItem and reports through MemberCallback on the
 * worker thread. Every request counts as a success only for code 0, non-null data and isValid 0.
 * Login-related tasks pass the response to checkUserExit, which fills the in-memory user, news
 * list, unread count and family list, and several tasks persist the user through the shared
 * Databall setup item.
 */
package com.dradetor.mobile.register.common.libary.v2;

import android.content.Context;
import android.util.Log;

import androidx.biometric.BiometricManager;

import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.ZipUtils;
import com.dradetor.mobile.register.common.libary.subfunction.DateHelper;
import com.dradetor.mobile.register.common.libary.v2.data.FHCReturnItem;
import com.dradetor.mobile.register.common.libary.v2.data.UserFamily;
import com.dradetor.mobile.register.common.libary.v2.data.UserItem;
import com.dradetor.mobile.register.common.libary.v2.data.UserItemNews;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberHelper {

    public interface LoginCallback {
        void loginDidFinish(boolean s);
    }

    /**
     * Receives the success flag and the server's desc text when a response was parsed. Exception
     * paths pass the exception message instead, and the no-login shortcut passes null. Calls made
     * from queued tasks arrive on the executor thread, not on the caller's thread.
     */
    public interface MemberCallback {
        void DidFinish(boolean s, String  desc);
    }

    /**
     * Runs every queued request task one at a time, in submission order. A later task therefore
     * sees state written by an earlier one; for example, an edit queued after a verification reads
     * the user that the verification stored.
     */
    private final ExecutorService singleThreadExecutor= Executors.newSingleThreadExecutor();

    /**
     * Each verification task sets this from the server result. The family and memo tasks force it
     * to true, and only logout sets it back to false.
     */
    private boolean isLogin=false;

    /**
     * In-memory copy of the logged-in user. It stays null until a login, a create or a lazy load
     * in getLoginUserItem, and logout sets it back to null.
     */
    private UserItem loginUserItem;
    /**
     * checkUserExit replaces this list as a whole rather than changing it in place. It is volatile
     * so that readers on other threads see the new list reference.
     */
    private volatile ArrayList<UserItemNews> news=new ArrayList<>();
    /**
     * Number of messages numbered above the user's pushnews_no, capped at 10. checkUserExit resets
     * it to 0 at the start of each call, and logout also resets it.
     */
    private int pushNewsCount;
    /**
     * Replaced as a whole, never edited in place, and left unchanged when a response has no
     * familys key.
     */
    private volatile ArrayList<UserFamily> familys=new ArrayList<>();

    /**
     * Holds the data field of the last successful hrav4 request as text, and null after a rejected
     * one.
     */
    private String hrav4RecordString;

    /**
     * Re-checks the stored login user with the server. If the setup item reports no login user,
     * the callback fires at once on the calling thread with false and null. Otherwise the request
     * carries the stored id, the birthdate converted back from its show form, the password, the
     * shared token and a fixed type of 3.
     */
    public void verification( MemberCallback callback)
    {
        if (Databall.Share().setupItem.getLoginUser()) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d("aaa","verification");
                        JSONObject send=new JSONObject();
                        // The key is whole seconds; for example, 1,234,567 ms gives 1,234.
                        long unixTime=new Date().getTime()/1000L;
                        send.put("type","patient_verification");
                        send.put("key",unixTime);
                        // getLoginUserItem loads the stored user if the field is still null. If it
                        // returns null, u.getIdNumber throws and the catch reports false.
                        UserItem u=getLoginUserItem();
                        JSONObject value=new JSONObject();
                        value.put("userid",u.getIdNumber());
                        value.put("birthdate",DateHelper.fromRODShowStringToRocString(u.getBirthdayCH()));
                        value.put("password",u.getPwd());
                        value.put("token", Databall.Share().getTokenString());
                        value.put("type",3);
                        send.put("data",value);
                        // Any network, gzip or decode failure from here on ends in the catch,
                        // which reports false with the exception message.
                        String r=NetworkHelper.postFHC("https://api.clinic.example:8899/fromAPP","AFTY", ZipUtils.gzip(send.toString()));
                        Log.d("aaa",r);
                        // the encoded payload is on the last line of the response
                        String[] rs=r.split("\n");
                        // For example, "first\nsecond" splits into two parts and only "second" is
                        // gunzipped. A response with no newline is used whole.
                        FHCReturnItem ri=new FHCReturnItem(ZipUtils.gunzip(rs[rs.length-1]));
                        // This local variable shadows the field, and the next line copies it
                        // across.
                        boolean isLogin=ri.getCode()==0 && ri.getData() !=null && ri.getData().getInt("isValid")==0;
                        MemberHelper.this.isLogin=isLogin;
                        // Called even when the check fails. With checkBirthday false it only
                        // refreshes pushnews_no, certification, news and familys on the existing
                        // user. A null data object throws out of it to the catch below.
                        int no=checkUserExit(false,value,ri,true);
                        // Compares the highest message number seen with the pushnews_no just taken
                        // from the response. For example, stored 5 and messages 3, 6 and 7 give 7,
                        // so the server is sent 7. updateNewsCount runs synchronously inside this
                        // task.
                        if(no!=loginUserItem.getPushnews_no())
                        {
                            updateNewsCount(no);
                        }

                        // Replaces the in-memory user with the entry stored at the login index.
                        // The object read after this point comes from the setup item, not the one
                        // checkUserExit just updated.
                        loginUserItem=Databall.Share().setupItem.getUserItems().get(Databall.Share().setupItem.getIndexOfLoginUser());
                        callback.DidFinish(isLogin,ri.getData().getString("desc"));
                    } catch (Exception e) {
                        Databall.Share().nslog(e.getLocalizedMessage());
                        callback.DidFinish(false,e.getMessage());
                    }
                }
            };
            singleThreadExecutor.execute(task);
        }
        else {
            callback.DidFinish(false,null);
        }
    }

    /**
     * Logs in with caller-supplied data. The data must hold userid, password and a birthdate in
     * the form fromROCToDCString accepts, because checkUserExit reads them. Unlike the other
     * overload, it has no stored-user precheck, and it builds and saves a user only when the
     * server accepts.
     */
    public void verification(final JSONObject value,final boolean isRememberPwd, MemberCallback callback)
    {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("bbb","verification");
                    JSONObject send=new JSONObject();
                    long unixTime=new Date().getTime()/1000L;
                    send.put("type","patient_verification");
                    send.put("key",unixTime);
                    // The caller's object is sent as it is, so any extra keys in it also go to the
                    // server.
                    send.put("data",value);


                    String r=NetworkHelper.postFHC("https://api.clinic.example:8899/fromAPP","AFTY", ZipUtils.gzip(send.toString()));
                    String[] rs=r.split("\n");
                    FHCReturnItem ri=new FHCReturnItem(ZipUtils.gunzip(rs[rs.length-1]));
                    boolean isLogin=ri.getCode()==0 && ri.getData() !=null && ri.getData().getInt("isValid")==0;
                    MemberHelper.this.isLogin=isLogin;
                    // Runs only when isLogin is true. The new login user is built before any
                    // response field is read, so loginUserItem is non-null on the next line.
                    if(isLogin) {
                        // isRememberPwd is stored on the new user; the stored-user overload always
                        // passes true.
                        int no=checkUserExit(true,value,ri,isRememberPwd);
                        if(no!=loginUserItem.getPushnews_no())
                        {
                            updateNewsCount(no);
                        }
                    }

                    // On rejection the data object may be null. getString then throws, and the
                    // catch reports false with the exception message instead of a desc.
                    callback.DidFinish(isLogin,ri.getData().getString("desc"));
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.DidFinish(false,e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(task);
    }



    // Returns the highest news number found in the response, or 0.
    public int checkUserExit(boolean checkBirthday, JSONObject value, FHCReturnItem resultRITem,boolean isRememberPwd)
    {
        // With checkBirthday true, builds a new login user from the request (id, birthdate,
        // password) and from the response (name, mobile, pushnews_no, email, no, certification). A
        // missing response key throws JSONException, and the method then returns 0 with the user
        // only partly filled and not saved.
        try {
            if (checkBirthday) {
                loginUserItem=new UserItem();
                loginUserItem.setIdNumber(value.getString("userid"));
                String birthDy=value.getString("birthdate");
                // The same birthdate is kept in two forms: one from fromROCToDCString and one from
                // fromROCToROCShowString. Other methods turn the show form back with
                // fromRODShowStringToRocString.
                loginUserItem.setBirthday(DateHelper.fromROCToDCString(birthDy));
                loginUserItem.setBirthdayCH(DateHelper.fromROCToROCShowString(birthDy));
                loginUserItem.setPwd(value.getString("password"));
                loginUserItem.setRememberPwd(isRememberPwd);
                loginUserItem.setLogin(true);
                loginUserItem.setName(resultRITem.getData().getString("name"));
                loginUserItem.setPhone(resultRITem.getData().getString("mobile"));
                loginUserItem.setPushnews_no(resultRITem.getData().getInt("pushnews_no"));
                loginUserItem.setEmail(resultRITem.getData().getString("email"));
                loginUserItem.setNo(resultRITem.getData().getInt("no"));
                loginUserItem.setCertification(resultRITem.getData().getBoolean("certification"));

                // Reset, add and save run only after every field is set, so what is saved is the
                // complete user.
                Databall.Share().setupItem.resetLoginUser();
                Databall.Share().setupItem.add(loginUserItem);

                Databall.Share().setupItem.save();

            }
            else {

                // Without checkBirthday, this branch updates the existing user, which must be
                // non-null. A missing pushnews_no becomes 0, so every positively numbered message
                // then counts as unread. certification is required here, and its absence throws.
                if(resultRITem.getData().has("pushnews_no")) {
                    loginUserItem.setPushnews_no(resultRITem.getData().getInt("pushnews_no"));
                }
                else {
                    loginUserItem.setPushnews_no(0);
                }
                loginUserItem.setCertification(resultRITem.getData().getBoolean("certification"));
            }

            // The unread count restarts at 0 even when the response has no message array; the news
            // list then keeps its previous contents.
            pushNewsCount=0;
            int maxPushNews_no=0;
            if (resultRITem.getData().has("message")) {
                // The list is built locally and swapped in at the end, so readers never see a
                // half-filled list. A JSONException partway through leaves the old list in place.
                ArrayList<UserItemNews> news=new ArrayList<>();
                JSONArray a = resultRITem.getData().getJSONArray("message");
                for (int i = 0; i < a.length(); i++) {
                    UserItemNews un = new UserItemNews();
                    JSONObject m = a.getJSONObject(i);
                    un.setNo(m.getInt("no"));
                    un.setMessage(m.getString("message"));
                    if(m.has("action")) {
                        un.setAction(m.getString("action"));
                    }
                    else {
                        un.setAction("");
                    }

                    un.setDate(m.getString("date"));
                    un.setTime(m.getString("time"));
                    // Counts messages newer than the user's pushnews_no, which was just set from
                    // this same response. Example: pushnews_no 5 and message numbers 3, 6 and 7
                    // give a count of 2 and a maximum of 7.
                    if(un.getNo()>loginUserItem.getPushnews_no()) {
                        pushNewsCount++;
                    }
                    maxPushNews_no=maxPushNews_no<un.getNo()?un.getNo():maxPushNews_no;
                    news.add(un);
                }
                // Caps the unread count; for example, 14 newer messages still give 10.
                if(pushNewsCount>=10) {
                    pushNewsCount=10;
                }
                this.news=news;
            }

            // Uses the same swap pattern as news. birthdayCH here keeps the server's raw birthday
            // string, not the show form used for the login user.
            if (resultRITem.getData().has("familys")) {
                ArrayList<UserFamily> familys=new ArrayList<>();
                JSONArray a = resultRITem.getData().getJSONArray("familys");
                for (int i = 0; i < a.length(); i++) {
                    JSONObject l=a.getJSONObject(i);
                    UserFamily uf=new UserFamily();
                    uf.setNo(l.getInt("no"));
                    uf.setUserId(l.getString("userId"));
                    uf.setName(l.getString("name"));
                    String bt=l.getString("birthday");
                    uf.setBirthday(DateHelper.fromROCToDCString(bt));
                    uf.setBirthdayCH(bt);
                    familys.add(uf);
                }
                this.familys=familys;
            }

            // This is 0 when there is no message array or no message number is above 0. Callers
            // then send 0 whenever the user's pushnews_no differs from it.
            return maxPushNews_no;
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Sends the server the highest message number seen, using the in-memory user's id and
     * birthdate. It runs on the caller's thread, which is the worker when called from the tasks
     * above. It ignores the response and only prints exceptions, so a failed reset never changes
     * the caller's callback result.
     */
    public void updateNewsCount(int no)
    {
        try {
            JSONObject send = new JSONObject();
            long unixTime = new Date().getTime() / 1000L;
            send.put("type", "patient_resetPushNewsCount");
            send.put("key", unixTime);
            JSONObject value = new JSONObject();
            value.put("userid", loginUserItem.getIdNumber());
            value.put("birthdate", DateHelper.fromRODShowStringToRocString(loginUserItem.getBirthdayCH()));
            value.put("pushnews_no", no);
            send.put("data", value);
            NetworkHelper.postFHC("https://api.clinic.example:8899/fromAPP", "AFTY", ZipUtils.gzip(send.toString()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Registers a new account. On acceptance, the stored user is built from the request fields
     * (name, userid, birthdate, mobile, email, password) rather than from the response. It is
     * persisted before the callback fires.
     */
    public void create(final JSONObject value, MemberCallback callback)
    {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject send = new JSONObject();
                    long unixTime = new Date().getTime() / 1000L;
                    send.put("type", "patient_add");
                    send.put("key", unixTime);
                    send.put("data", value);
                    String r = NetworkHelper.postFHC("https://api.clinic.example:8899/fromAPP", "AFTY", ZipUtils.gzip(send.toString()));
                    String[] rs = r.split("\n");
                    FHCReturnItem ri = new FHCReturnItem(ZipUtils.gunzip(rs[rs.length - 1]));
                    boolean isCreate = ri.getCode() == 0 && ri.getData() != null && ri.getData().getInt("isValid") == 0;
                    if(isCreate)
                    {
                        // This user gets no login mark, remember flag, no or certification, and
                        // the isLogin field is left as it was.
                        loginUserItem=new UserItem();
                        loginUserItem.setName(value.getString("name"));
                        loginUserItem.setIdNumber(value.getString("userid"));
                        String birthDy=value.getString("birthdate");

                        loginUserItem.setBirthday(DateHelper.fromROCToDCString(birthDy));

                        loginUserItem.setBirthdayCH(DateHelper.fromROCToROCShowString(birthDy));
                        loginUserItem.setPhone(value.getString("mobile"));
                        loginUserItem.setEmail(value.getString("email"));
                        loginUserItem.setPwd(value.getString("password"));
                        Databall.Share().setupItem.resetLoginUser();
                        Databall.Share().setupItem.add(loginUserItem);

                        Databall.Share().setupItem.save();
                    }
                    callback.DidFinish(isCreate,ri.getData().getString("desc"));
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.DidFinish(false,e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(task);
    }

    /**
     * Saves profile changes. The request must also carry certification and no, which are copied
     * into the replacement user. A current login user is needed because its remember-password flag
     * is read first; with none, the read throws and the catch reports false.
     */
    public void edit(final JSONObject value, MemberCallback callback)
    {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject send = new JSONObject();
                    long unixTime = new Date().getTime() / 1000L;
                    send.put("type", "patient_edit");
                    send.put("key", unixTime);
                    send.put("data", value);
                    String r = NetworkHelper.postFHC("https://api.clinic.example:8899/fromAPP", "AFTY", ZipUtils.gzip(send.toString()));
                    String[] rs = r.split("\n");
                    FHCReturnItem ri = new FHCReturnItem(ZipUtils.gunzip(rs[rs.length - 1]));
                    boolean isSuccess=ri.getCode()==0 && ri.getData() != null && ri.getData().getInt("isValid") == 0;
                    if(isSuccess)
                    {
                        // Read before the field is replaced; otherwise the new UserItem would lose
                        // the remember flag.
                        boolean isRememberPwd=getLoginUserItem().isRememberPwd();
                        loginUserItem=new UserItem();
                        loginUserItem.setName(value.getString("name"));
                        loginUserItem.setIdNumber(value.getString("userid"));
                        String birthDy=value.getString("birthdate");
                        loginUserItem.setBirthday(DateHelper.fromROCToDCString(birthDy));
                        loginUserItem.setBirthdayCH(DateHelper.fromROCToROCShowString(birthDy));
                        loginUserItem.setPhone(value.getString("mobile"));
                        loginUserItem.setEmail(value.getString("email"));
                        loginUserItem.setPwd(value.getString("password"));
                        loginUserItem.setCertification(value.getBoolean("certification"));
                        loginUserItem.setNo(value.getInt("no"));
                        // the edited user stays the logged-in one
                        loginUserItem.setRememberPwd(isRememberPwd);
                        loginUserItem.setLogin(true);

                        // Unlike login and create, no resetLoginUser call comes before add here.
                        Databall.Share().setupItem.add(loginUserItem);

                        Databall.Share().setupItem.save();
                    }
                    callback.DidFinish(isSuccess,ri.getData().getString("desc"));
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.DidFinish(false,e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(task);
    }

    /**
     * Changes the password. The request must contain newpassword, which on acceptance is written
     * to the in-memory user and passed to the setup item. loginUserItem must already be set, or
     * setPwd throws and the catch reports false.
     */
    public void changePassword(final JSONObject value, MemberCallback callback)
    {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject send = new JSONObject();
                    long unixTime = new Date().getTime() / 1000L;
                    send.put("type", "patient_changePassword");
                    send.put("key", unixTime);
                    send.put("data", value);
                    String r = NetworkHelper.postFHC("https://api.clinic.example:8899/fromAPP", "AFTY", ZipUtils.gzip(send.toString()));
                    String[] rs = r.split("\n");
                    FHCReturnItem ri = new FHCReturnItem(ZipUtils.gunzip(rs[rs.length - 1]));
                    boolean isSuccess=ri.getCode()==0 && ri.getData() != null && ri.getData().getInt("isValid") == 0;
                    if(isSuccess)
                    {
                        String newPassword=value.getString("newpassword");
                        loginUserItem.setPwd(newPassword);
                        Databall.Share().setupItem.changePassword(newPassword);
                    }
                    callback.DidFinish(isSuccess,ri.getData().getString("desc"));
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.DidFinish(false,e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(task);
    }

    /**
     * Requests a password reset with the caller's data and changes no local state.
     */
    public void forgetPassword(final JSONObject value, MemberCallback callback)
    {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject send = new JSONObject();
                    long unixTime = new Date().getTime() / 1000L;
                    send.put("type", "patient_forgetPassword");
                    send.put("key", unixTime);
                    send.put("data", value);
                    String r = NetworkHelper.postFHC("https://api.clinic.example:8899/fromAPP", "AFTY", ZipUtils.gzip(send.toString()));
                    String[] rs = r.split("\n");
                    FHCReturnItem ri = new FHCReturnItem(ZipUtils.gunzip(rs[rs.length - 1]));
                    boolean isSuccess=ri.getCode()==0 && ri.getData() != null && ri.getData().getInt("isValid") == 0;
                    callback.DidFinish(isSuccess,ri.getData().getString("desc"));
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.DidFinish(false,e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(task);
    }

    /**
     * Sends the caller's inquiry data unchanged and only reports the server's verdict and desc.
     */
    public void sendInquiry(final JSONObject value, MemberCallback callback)
    {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject send = new JSONObject();
                    long unixTime = new Date().getTime() / 1000L;
                    send.put("type", "send_Inquiry");
                    send.put("key", unixTime);
                    send.put("data", value);
                    String r = NetworkHelper.postFHC("https://api.clinic.example:8899/fromAPP", "AFTY", ZipUtils.gzip(send.toString()));
                    String[] rs = r.split("\n");
                    FHCReturnItem ri = new FHCReturnItem(ZipUtils.gunzip(rs[rs.length - 1]));
                    boolean isSuccess=ri.getCode()==0 && ri.getData() != null && ri.getData().getInt("isValid") == 0;
                    callback.DidFinish(isSuccess,ri.getData().getString("desc"));
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.DidFinish(false,e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(task);
    }

    /**
     * Posts survey data under type update_survey; like sendInquiry, it leaves all local state as
     * it was.
     */
    public void uploadSurvey(final JSONObject value, MemberCallback callback)
    {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject send = new JSONObject();
                    long unixTime = new Date().getTime() / 1000L;
                    send.put("type", "update_survey");
                    send.put("key", unixTime);
                    send.put("data", value);
                    String r = NetworkHelper.postFHC("https://api.clinic.example:8899/fromAPP", "AFTY", ZipUtils.gzip(send.toString()));
                    String[] rs = r.split("\n");
                    FHCReturnItem ri = new FHCReturnItem(ZipUtils.gunzip(rs[rs.length - 1]));
                    boolean isSuccess=ri.getCode()==0 && ri.getData() != null && ri.getData().getInt("isValid") == 0;
                    callback.DidFinish(isSuccess,ri.getData().getString("desc"));
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.DidFinish(false,e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(task);
    }

    /**
     * Adds a family member and refreshes local state from the response. Without a stored login
     * user, it reports false with null at once. isLogin is set to true whatever the server says,
     * and checkUserExit rebuilds news and familys, so getFamilys returns the new list by the time
     * the callback fires.
     */
    public void addFamily(final JSONObject value, MemberCallback callback)
    {
        if (Databall.Share().setupItem.getLoginUser()) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject send=new JSONObject();
                        long unixTime=new Date().getTime()/1000L;
                        send.put("type","patient_addfamily");
                        send.put("key",unixTime);
                        send.put("data",value);
                        String r=NetworkHelper.postFHC("https://api.clinic.example:8899/fromAPP","AFTY", ZipUtils.gzip(send.toString()));
                        String[] rs=r.split("\n");
                        FHCReturnItem ri=new FHCReturnItem(ZipUtils.gunzip(rs[rs.length-1]));
                        boolean isSuccess=ri.getCode()==0 && ri.getData() !=null && ri.getData().getInt("isValid")==0;
                        MemberHelper.this.isLogin=true;
                        // With checkBirthday false, the request value is not read here; only the
                        // response and the existing user are used.
                        int no=checkUserExit(false,value,ri,true);
                        if(no!=loginUserItem.getPushnews_no())
                        {
                            updateNewsCount(no);
                        }

                        // Swaps in the stored login entry afterwards, as the stored-user
                        // verification does.
                        loginUserItem=Databall.Share().setupItem.getUserItems().get(Databall.Share().setupItem.getIndexOfLoginUser());
                        callback.DidFinish(isSuccess,ri.getData().getString("desc"));
                    } catch (Exception e) {
                        Databall.Share().nslog(e.getLocalizedMessage());
                        callback.DidFinish(false,e.getMessage());
                    }
                }
            };
            singleThreadExecutor.execute(task);
        }
        else {
            callback.DidFinish(false,null);
        }
    }

    /**
     * Deletes a family member and refreshes state as addFamily does: isLogin is forced to true,
     * and news, the unread count and the family list are rebuilt. The newest message number is
     * then reported to the server, and the stored user is reloaded.
     */
    public void deleteFamily(final JSONObject value, MemberCallback callback)
    {
        if (Databall.Share().setupItem.getLoginUser()) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject send=new JSONObject();
                        long unixTime=new Date().getTime()/1000L;
                        send.put("type","patient_deletefamily");
                        send.put("key",unixTime);
                        send.put("data",value);
                        String r=NetworkHelper.postFHC("https://api.clinic.example:8899/fromAPP","AFTY", ZipUtils.gzip(send.toString()));
                        String[] rs=r.split("\n");
                        FHCReturnItem ri=new FHCReturnItem(ZipUtils.gunzip(rs[rs.length-1]));
                        boolean isSuccess=ri.getCode()==0 && ri.getData() !=null && ri.getData().getInt("isValid")==0;
                        MemberHelper.this.isLogin=true;
                        int no=checkUserExit(false,value,ri,true);
                        if(no!=loginUserItem.getPushnews_no())
                        {
                            updateNewsCount(no);
                        }

                        loginUserItem=Databall.Share().setupItem.getUserItems().get(Databall.Share().setupItem.getIndexOfLoginUser());
                        callback.DidFinish(isSuccess,ri.getData().getString("desc"));
                    } catch (Exception e) {
                        Databall.Share().nslog(e.getLocalizedMessage());
                        callback.DidFinish(false,e.getMessage());
                    }
                }
            };
            singleThreadExecutor.execute(task);
        }
        else {
            callback.DidFinish(false,null);
        }
    }

    /**
     * Updates the memo and refreshes state as addFamily does, then also re-adds and saves the
     * reloaded user.
     */
    public void updateMemo(final JSONObject value, MemberCallback callback)
    {
        if (Databall.Share().setupItem.getLoginUser()) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject send=new JSONObject();
                        long unixTime=new Date().getTime()/1000L;
                        send.put("type","patient_updatememo");
                        send.put("key",unixTime);
                        send.put("data",value);
                        String r=NetworkHelper.postFHC("https://api.clinic.example:8899/fromAPP","AFTY", ZipUtils.gzip(send.toString()));
                        String[] rs=r.split("\n");
                        FHCReturnItem ri=new FHCReturnItem(ZipUtils.gunzip(rs[rs.length-1]));
                        boolean isSuccess=ri.getCode()==0 && ri.getData() !=null && ri.getData().getInt("isValid")==0;
                        MemberHelper.this.isLogin=true;
                        int no=checkUserExit(false,value,ri,true);
                        if(no!=loginUserItem.getPushnews_no())
                        {
                            updateNewsCount(no);
                        }

                        loginUserItem=Databall.Share().setupItem.getUserItems().get(Databall.Share().setupItem.getIndexOfLoginUser());
                        callback.DidFinish(isSuccess,ri.getData().getString("desc"));

                        // The store is written only after callback.DidFinish returns, still on the
                        // worker thread.
                        Databall.Share().setupItem.add(loginUserItem);
                        Databall.Share().setupItem.save();
                    } catch (Exception e) {
                        Databall.Share().nslog(e.getLocalizedMessage());
                        callback.DidFinish(false,e.getMessage());
                    }
                }
            };
            singleThreadExecutor.execute(task);
        }
        else {
            callback.DidFinish(false,null);
        }
    }

    /**
     * Clears the stored login through the setup item, and clears the in-memory flag, user and
     * unread count. The news, family and hrav4 data keep their last values. It runs on the
     * caller's thread, not on the executor.
     */
    public void logout()
    {
        Databall.Share().setupItem.logout();
        isLogin=false;
        loginUserItem=null;
        pushNewsCount=0;
    }

    /**
     * True only when BiometricManager reports BIOMETRIC_SUCCESS for strong biometrics or device
     * credential combined. Any other status, such as no enrolment or no hardware, gives false.
     */
    public boolean isHaveBio(Context context)
    {
        BiometricManager biometricManager = BiometricManager.from(context);

        return biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL)==BiometricManager.BIOMETRIC_SUCCESS;
    }

    public boolean isLogin()
    {
        return isLogin;
    }

    /**
     * Lazily loads the user at the stored login index when the field is null. When that index is
     * -1 or lower, it returns null.
     */
    public UserItem getLoginUserItem() {
        if(loginUserItem==null && Databall.Share().setupItem.getIndexOfLoginUser()>-1) {
            loginUserItem=Databall.Share().setupItem.getUserItems().get(Databall.Share().setupItem.getIndexOfLoginUser());
        }
        return loginUserItem;
    }

    /**
     * Reads the field directly instead of calling getLoginUserItem, so it throws
     * NullPointerException until a user has been set or loaded. For no 12 the result is the Gson
     * object {"patientNo":12}.
     */
    public JsonObject getNo() {
        JsonObject j=new JsonObject();
        j.addProperty("patientNo",loginUserItem.getNo());
        return j;
    }

    /**
     * Returns the latest list. Worker tasks put a new list in its place, so a list handed out
     * stays as it was.
     */
    public ArrayList<UserItemNews> getNews() {
        return news;
    }

    public int getPushNewsCount() {
        return pushNewsCount;
    }

    /**
     * Returns the latest list. Worker tasks put a new list in its place, so a list handed out
     * stays as it was.
     */
    public ArrayList<UserFamily> getFamilys() {
        return familys;
    }

    /**
     * Asks the server to confirm the phone of the in-memory user, sending its id and the birthdate
     * converted from the show form. It changes no local state.
     */
    public void memberConformPhone(MemberCallback callback)
    {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject send = new JSONObject();
                    long unixTime = new Date().getTime() / 1000L;
                    send.put("type", "member_conformphone");
                    send.put("key", unixTime);
                    JSONObject value = new JSONObject();
                    value.put("userid", loginUserItem.getIdNumber());
                    value.put("birthdate", DateHelper.fromRODShowStringToRocString(loginUserItem.getBirthdayCH()));
                    send.put("data", value);
                    String r = NetworkHelper.postFHC("https://api.clinic.example:8899/fromAPP/AFTY", ZipUtils.gzip(send.toString()));
                    String[] rs = r.split("\n");
                    FHCReturnItem ri = new FHCReturnItem(ZipUtils.gunzip(rs[rs.length - 1]));
                    boolean success = ri.getCode() == 0 && ri.getData() != null && ri.getData().getInt("isValid") == 0;
                    callback.DidFinish(success,ri.getData().getString("desc"));
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.DidFinish(false,e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(task);
    }

    /**
     * Asks the server to send an SMS token to the in-memory user; only the verdict and desc come
     * back.
     */
    public void sendSMSToken(MemberCallback callback)
    {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject send = new JSONObject();
                    long unixTime = new Date().getTime() / 1000L;
                    send.put("type", "member_sendsms");
                    send.put("key", unixTime);
                    JSONObject value = new JSONObject();
                    value.put("userid", loginUserItem.getIdNumber());
                    value.put("birthdate", DateHelper.fromRODShowStringToRocString(loginUserItem.getBirthdayCH()));
                    send.put("data", value);
                    String r = NetworkHelper.postFHC("https://api.clinic.example:8899/fromAPP/AFTY", ZipUtils.gzip(send.toString()));
                    String[] rs = r.split("\n");
                    FHCReturnItem ri = new FHCReturnItem(ZipUtils.gunzip(rs[rs.length - 1]));
                    boolean success = ri.getCode() == 0 && ri.getData() != null && ri.getData().getInt("isValid") == 0;
                    callback.DidFinish(success,ri.getData().getString("desc"));
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.DidFinish(false,e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(task);
    }

    /**
     * Checks the SMS token the user entered. On success, the in-memory user is marked certified,
     * but no save to the setup item is made here.
     */
    public void chekSMSTokenToConform(final String token, MemberCallback callback)
    {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject send = new JSONObject();
                    long unixTime = new Date().getTime() / 1000L;
                    send.put("type", "member_ConformToken");
                    send.put("key", unixTime);
                    JSONObject value = new JSONObject();
                    value.put("userid", loginUserItem.getIdNumber());
                    value.put("birthdate", DateHelper.fromRODShowStringToRocString(loginUserItem.getBirthdayCH()));
                    value.put("token",token);
                    send.put("data", value);
                    String r = NetworkHelper.postFHC("https://api.clinic.example:8899/fromAPP/AFTY", ZipUtils.gzip(send.toString()));
                    String[] rs = r.split("\n");
                    FHCReturnItem ri = new FHCReturnItem(ZipUtils.gunzip(rs[rs.length - 1]));
                    boolean success = ri.getCode() == 0 && ri.getData() != null && ri.getData().getInt("isValid") == 0;
                    if(success) {
                        loginUserItem.setCertification(true);
                    }
                    callback.DidFinish(success,ri.getData().getString("desc"));
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.DidFinish(false,e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(task);
    }

    /**
     * Sends the caller's Gson object under type patient_hracalculation. On success, data.data is
     * kept as text; on failure, the record is set to null before the callback.
     * getHrav4RecordString called from the callback therefore matches this result. An exception
     * leaves the previous value untouched.
     */
    public void getHrav4(final JsonObject value, MemberCallback callback)
    {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    JsonObject send = new JsonObject();
                    long unixTime = new Date().getTime() / 1000L;
                    send.addProperty("type", "patient_hracalculation");
                    send.addProperty("key", unixTime);
                    send.add("data", value);
                    String r = NetworkHelper.postFHC("https://api.clinic.example:8899/fromAPP/AFTY", ZipUtils.gzip(send.toString()));
                    String[] rs = r.split("\n");
                    FHCReturnItem ri = new FHCReturnItem(ZipUtils.gunzip(rs[rs.length - 1]));
                    boolean success = ri.getCode() == 0 && ri.getData() != null && ri.getData().getInt("isValid") == 0;
                    if(success) {
                        // get returns the nested value as an Object, and toString gives its JSON
                        // text when it is a JSONObject or JSONArray.
                        hrav4RecordString=ri.getData().get("data").toString();
                    }
                    else {
                        hrav4RecordString=null;
                    }
                    callback.DidFinish(success,ri.getData().getString("desc"));
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.DidFinish(false,e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(task);
    }

    public String getHrav4RecordString() {
        return hrav4RecordString;
    }

    /**
     * Lets callers replace or clear the kept record, for example with null.
     */
    public void setHrav4RecordString(String hrav4RecordString) {
        this.hrav4RecordString = hrav4RecordString;
    }
}
