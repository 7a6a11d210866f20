/*
 * Part of the stand-in for the hospital's servers: the health-declaration (real-name) upload that
 * RealNameHelper posts to (POST https://upload.clinic-server.example/ask/realname/realname, FHC
 * envelope, see FhcService), type "fm_upload_realname" with data {"message":[{name,id,tel,dept,
 * am_temperature,pm_temperature,offday,reason,status,travel,cluster,contact,type,...}]}. It keeps
 * each declaration it accepts; one without a name or phone or with a malformed national ID is
 * refused. Starts empty on every reset.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Declarations extends FhcService {

    private static final List<JsonObject> received = new ArrayList<>();

    static void install() {
        HospitalServer.route("upload.clinic-server.example", "/ask/realname/realname", new Declarations());
        HospitalServer.onReset(received::clear);
    }

    @Override
    protected JsonObject answer(String type, JsonObject data) {
        if (!type.equals("fm_upload_realname") || !data.has("message")) {
            return null;
        }
        List<JsonObject> accepted = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("message")) {
            JsonObject m = element.getAsJsonObject();
            if (text(m, "name").isEmpty() || text(m, "tel").isEmpty()) {
                return result(4, "姓名與聯絡電話為必填項目");
            }
            if (!Members.isNationalId(text(m, "id").trim().toUpperCase(Locale.ROOT))) {
                return result(4, "身分證字號格式錯誤，請重新確認");
            }
            accepted.add(m);
        }
        received.addAll(accepted);
        return result(0, "健康聲明已登錄");
    }

    // ---- for tests ----

    /** The declarations accepted so far, oldest first. */
    public static List<JsonObject> received() {
        synchronized (HospitalServer.LOCK) {
            return new ArrayList<>(received);
        }
    }
}
