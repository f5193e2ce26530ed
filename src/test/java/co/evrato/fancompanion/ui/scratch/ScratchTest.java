package co.evrato.fancompanion.ui.scratch;

import co.evrato.fancompanion.device.Device;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import stub.server.lvis.LViSServer;
import stub.server.cpt.Cpt;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void explore() throws Exception {
        Device device = new Device(System.out);
        LViSServer show = LViSServer.show();
        String c = show.setSetting("cookie_policy_enabled", "true");
        String a = show.setSetting("age_gate_enabled", "true");
        java.lang.reflect.Field f = LViSServer.class.getDeclaredField("settings"); f.setAccessible(true);
        com.google.gson.JsonObject js = com.google.gson.JsonParser.parseString((String) f.get(show)).getAsJsonObject();
        com.google.gson.JsonArray tabs = js.getAsJsonObject("all").getAsJsonArray("tabs"); com.google.gson.JsonArray keep = new com.google.gson.JsonArray();
        for (com.google.gson.JsonElement t : tabs) { String ty = t.getAsJsonObject().get("type").getAsString(); if (ty.equals("latest") || ty.equals("more")) keep.add(t); }
        js.getAsJsonObject("all").add("tabs", keep); f.set(show, js.toString());
        try {
            long t0 = System.currentTimeMillis();
            java.net.HttpURLConnection c1 = (java.net.HttpURLConnection) new java.net.URL("https://metrics.example/id").openConnection();
            System.out.println("IDCALL " + c1.getResponseCode() + " " + new String(c1.getInputStream().readAllBytes()) + " " + (System.currentTimeMillis() - t0));
            device.start();
            device.waitSeconds(8);
            device.screen("s1");
            device.tap("agreeButton");
            device.waitSeconds(1);
            device.screen("s2");
            device.tap("tv_filed_enter_date");
            device.screen("s3");
            device.pickDate(2015, 6, 1);
            device.tap("\"OK\"");
            device.screen("s4");
            device.tap("btn_continue_age_gate");
            device.waitSeconds(1);
            device.screen("s5");
            device.tap("header_sponsor_logo");
            device.waitSeconds(2);
            System.out.println("OUTSIDE " + device.outside());
            for (android.content.Intent i : device.outside()) System.out.println("OUT " + i.getData() + " " + i.getExtras());
            System.out.println("PREFS " + co.evrato.mercury.tools.PrefsTools.readBoolean("age_gate_verified") + " " + co.evrato.mercury.tools.PrefsTools.readString("age_gate_verified_date"));
            System.out.println("ADOBE " + stub.server.adobe.AdobeCollector.collector().hits());
            System.out.println("CPT " + Cpt.cpt().events());
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.tag.equals("GAv4") || item.tag.equals("FirebaseAnalytics") || item.tag.startsWith("ADB")) System.out.println("LOG " + item.tag + " " + item.msg);
            }
        } finally {
            show.setSetting("cookie_policy_enabled", c);
            show.setSetting("age_gate_enabled", a);
        }
    }
}
