/*
 * Stand-in (not the vendor's code) of part of the cloud server and the storage device, which are not rebuilt: accounts: register, codes, logins, the user's profile and bindings, password, cancel; version, advert and module switches; the licence server that always refuses. JDK only.
 */
package standin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Accounts {

    /** The phones (the app's deviceKey) each account has logged in from, by user id. */
    static final Map<String, Set<String>> phones = new ConcurrentHashMap<>();
    /** Password logins from a new phone that wait for the SMS check: user id -> that phone's key. */
    static final Map<String, Set<String>> newPhones = new ConcurrentHashMap<>();
    /** PC clients' logins waiting on their QR codes (--pc-login): code -> "waiting", "scanned", "confirmed" or "cancelled". */
    static final Map<String, String> scans = new ConcurrentHashMap<>();
    /** Avatars uploaded by the app: file name -> image bytes. */
    static final Map<String, byte[]> avatars = new ConcurrentHashMap<>();
    /** Push tokens the app reported, by user id. */
    static final Map<String, String> pushTokens = new ConcurrentHashMap<>();

    private Accounts() {
    }

    static void register(Cloud cloud) {
        // codes
        cloud.open("getAuthCodeToken", call -> Call.ok(Json.map("codeType", -1, "codeToken", cloud.newId())));
        cloud.open("verify_phone_and_email_exists", call -> Call.ok(Json.map("isExits", cloud.account(value(call)) != null)));
        for (String send : new String[] {"send_reg_code", "sendBindDeviceCode", "sendNormalCheckCode", "sendWeChatAssCode",
                "send_bind_phone_andr_email_code", "beforeBindPhoneAndEmailSendCode"}) {
            cloud.open(send, call -> sendCode(cloud, value(call)));
        }
        cloud.open("app_login_code", call -> cloud.account(value(call)) == null ? Call.fail(-1014, "this account is not registered")
                : sendCode(cloud, value(call)));
        cloud.open("send_rest_pwd_code", call -> cloud.account(value(call)) == null ? Call.fail(-1009, "this account does not exist")
                : sendCode(cloud, value(call)));
        for (String check : new String[] {"check_reg_code", "check_rest_pwd_code", "checkCommonVerifyCode", "checkWeChatAssCode",
                "check_bind_phone_andr_email_code"}) {
            cloud.open(check, call -> cloud.checkCode(value(call), call.param("vCode")) ? Call.ok("") : Call.fail(-1006, "wrong code"));
        }
        // the first step of changing a bound phone or e-mail checks the code sent to the old one
        cloud.on("beforeBindPhoneAndEmailCheckCode", call -> cloud.checkCode(call.param("oValue"), call.param("oCode"))
                ? Call.ok("") : Call.fail(-1006, "wrong code"));

        // log in, register
        cloud.open("v2/login", call -> login(cloud, call));
        cloud.open("v3/bindDeviceLogin", call -> bindDeviceLogin(cloud, call));
        cloud.open("registerV3", call -> register(cloud, call, call.param("mobile", call.param("phone"))));
        cloud.open("register", call -> register(cloud, call, call.param("phone", call.param("mobile"))));
        cloud.open("register_bind", call -> register(cloud, call, call.param("phone", call.param("mobile"))));
        // the carrier's one-tap login and WeChat's login need their SDKs, which cannot succeed here
        for (String other : new String[] {"beforeVerifyOneLogin", "v3/oneKeyLogin"}) {
            cloud.open(other, call -> Call.fail(-1, "the carrier cannot be reached"));
        }
        for (String other : new String[] {"weChatAssociate", "wechatLoginBindPhone"}) {
            cloud.open(other, call -> Call.fail(-1, "WeChat cannot be reached"));
        }
        cloud.open("reset_phone_and_email_pwd", call -> resetPassword(cloud, call));

        // the logged-in account
        cloud.on("getUserInfo", call -> Call.ok(Json.map("user", user(call.account))));
        cloud.on("hc_updateUser", call -> updateUser(cloud, call));
        cloud.on("olduser_bind", call -> setPasswordAndBind(cloud, call));
        cloud.on("bind_phone_and_email", call -> bind(cloud, call));
        cloud.on("un_bind_phone_and_email", call -> unbind(call));
        cloud.on("bindWeixin", call -> Call.fail(-1, "WeChat cannot be reached"));
        cloud.on("unbindWeixin", call -> {
            call.account.wechat = "";
            return Call.ok("");
        });
        cloud.on("isCanLogout", call -> {
            List<Object> online = new ArrayList<>(), offline = new ArrayList<>();
            synchronized (cloud.devices.devices) {
                for (Device d : cloud.devices.devices) {
                    if (call.account.userId.equals(d.ownerId)) (d.online ? online : offline).add(Json.map("sn", d.sn, "deviceName", d.name));
                }
            }
            return Call.ok(Json.map("flag", online.isEmpty() && offline.isEmpty(), "onlineSnList", online, "offlineSnList", offline));
        });
        cloud.on("confirmLogout", call -> cancel(cloud, call));
        cloud.on("updateDeviceToken", call -> {
            String token = call.param("deviceToken");
            if (token == null || token.isEmpty()) pushTokens.remove(call.account.userId);
            else pushTokens.put(call.account.userId, token);
            return Call.ok("");
        });
        for (String code : Main.options.getOrDefault("pc-login", List.of())) {
            scans.put(code, "waiting");
            System.out.println("standin: PC login waiting on code " + code + " (its QR: http://www.vendor-cloud.example?qtCode=" + code
                    + ", or " + Main.option("cloud") + "/login/oauth/authorize?response_type=code&client_id=pc&state=" + code + ")");
        }
        cloud.on("scanLoginToast", call -> scan(call, "scanned"));
        cloud.on("scanLogin", call -> scan(call, "confirmed"));
        cloud.on("cancelScan", call -> {
            String code = call.param("code");
            if (code != null && "scanned".equals(scans.get(code))) {
                scans.put(code, "cancelled");
                System.out.println("standin: PC login " + code + " cancelled");
            }
            return Call.ok("");
        });
        // the PC client's OAuth QR: the logged-in phone's GET authorizes the PC waiting on its state
        cloud.on("login/oauth/authorize", call -> {
            String code = call.param("state");
            if (!"waiting".equals(scans.get(code)) && !"scanned".equals(scans.get(code))) return Call.fail(-1007, "this QR code is not valid");
            scans.put(code, "confirmed");
            System.out.println("standin: PC login " + code + " confirmed by " + call.account.phone + " (OAuth)");
            return Call.ok("");
        });

        // switches, advert, version
        // the forum module is on: the cloud serves its page (Messages, /bbs)
        cloud.open("isEnableModule", call -> Call.ok(Json.map("is_enabled", true)));
        cloud.open("getAddImg", call -> advert(cloud));
        // the Home banners: the same advert, if the start gave one
        cloud.open("getAdBanners", call -> advert(cloud));
        // a tap on the advert (type 1): printed
        cloud.open("AdTrack", call -> {
            System.out.println("standin: advert " + call.param("adNo", "") + " clicked (type " + call.param("type", "") + ") by "
                    + call.param("mobile", "?") + " (" + call.param("name", "") + ")");
            return Call.ok("");
        });
        cloud.open("v2GetVersion", call -> version(cloud));
        if (cloud.advert != null) cloud.open("advert/" + cloud.advert.getFileName(), call -> cloud.advert);
        if (cloud.update != null) cloud.open("update/" + cloud.update.getFileName(), call -> cloud.update);

        // the licence server: no licence, no service package
        for (String licence : new String[] {"openpackage/license/list", "openpackage/license/refresh", "openpackage/getPackageState",
                "openpackage/getFreePackage", "openpackage/freePackageState", "openpackage/isEnterPackage"}) {
            cloud.open(licence, call -> Call.fail(40035, "no licence"));
        }
    }

    /** The phone number or e-mail a request is about ("value", else the login fields). */
    static String value(Call call) {
        String value = call.param("value");
        if (value == null || value.isEmpty()) value = call.param("email");
        if (value == null || value.isEmpty()) value = call.param("phone");
        if (value == null || value.isEmpty()) value = call.param("phoneNum");
        if (value == null || value.isEmpty()) value = call.param("mobile");
        return value;
    }

    private static String sendCode(Cloud cloud, String to) {
        if (to == null || to.isEmpty()) return Call.fail(-1, "no phone number or e-mail");
        cloud.sendCode(to);
        return Call.ok("");
    }

    /** The user as the app reads it after a login or from getUserInfo. */
    static Map<String, Object> user(Cloud.Account a) {
        return Json.map("userId", a.userId, "nickName", a.nickName, "headImg", a.avatar, "phone", a.phone, "email", a.email,
                "userCode", a.userCode, "unionid", a.wechat, "openid", a.wechat, "wxUserName", a.wechat.isEmpty() ? "" : a.nickName,
                "isSetPass", !a.password.isEmpty(), "commId", a.userId);
    }

    private static String loggedIn(Cloud cloud, Call call, Cloud.Account account) {
        String phone = call.param("deviceKey");
        if (phone != null && !phone.isEmpty()) phones.computeIfAbsent(account.userId, k -> ConcurrentHashMap.newKeySet()).add(phone);
        cloud.login(call, account);
        return Call.ok(Json.map("user", user(account)));
    }

    /** True if the account has logged in before, from other phones only. */
    private static boolean newPhone(Cloud.Account account, String phone) {
        Set<String> known = phones.get(account.userId);
        return phone != null && !phone.isEmpty() && known != null && !known.isEmpty() && !known.contains(phone);
    }

    private static String login(Cloud cloud, Call call) {
        long vType = call.number("vType", 1);
        if (vType == 0) return Call.fail(-1, "WeChat cannot be reached");
        String key = value(call);
        Cloud.Account account = cloud.account(key);
        if (vType == 2) {
            if (!cloud.checkCode(key, call.param("vCode"))) return Call.fail(-1006, "wrong code");
            if (account == null) return Call.fail(-1009, "this account does not exist");
            return loggedIn(cloud, call, account);
        }
        if (account == null) return Call.fail(-1009, "this account does not exist");
        String password = call.param("password", "");
        if (account.password.isEmpty() || !account.password.equalsIgnoreCase(password)) return Call.fail(-1005, "wrong password");
        String phone = call.param("deviceKey");
        if (newPhone(account, phone)) {
            newPhones.computeIfAbsent(account.userId, k -> ConcurrentHashMap.newKeySet()).add(phone);
            return Call.fail(5014, "a login from a new phone: confirm it with the code sent by SMS");
        }
        return loggedIn(cloud, call, account);
    }

    /** The login from a new phone, confirmed with the code sent to the account's phone or e-mail. */
    private static String bindDeviceLogin(Cloud cloud, Call call) {
        String key = call.param("value");
        Cloud.Account account = cloud.account(key);
        if (account == null) return Call.fail(-1009, "this account does not exist");
        String phone = call.param("deviceKey");
        Set<String> waiting = newPhones.get(account.userId);
        if (waiting == null || phone == null || !waiting.contains(phone)) return Call.fail(-1, "log in with the password first");
        if (!cloud.checkCode(key, call.param("authCode"))) return Call.fail(-1006, "wrong code");
        waiting.remove(phone);
        return loggedIn(cloud, call, account);
    }

    private static String register(Cloud cloud, Call call, String phone) {
        String email = call.param("email", "");
        String key = phone != null && !phone.isEmpty() ? phone : email;
        if (key == null || key.isEmpty()) return Call.fail(-1, "no phone number or e-mail");
        if (!cloud.checkCode(key, call.param("vCode"))) return Call.fail(-1006, "wrong code");
        if (cloud.account(key) != null) return Call.fail(-1, "this account is already registered");
        Cloud.Account account = new Cloud.Account();
        account.userId = cloud.newId();
        if (key.equals(email)) account.email = email;
        else account.phone = key;
        account.nickName = call.param("nickName", key);
        account.userCode = "U" + account.userId;
        account.password = call.param("password", "").toUpperCase();
        account.wechat = call.param("unionid", "");
        cloud.accounts.add(account);
        return loggedIn(cloud, call, account);
    }

    /** Forgotten password (by the code sent to the phone or e-mail), or a change while logged in. */
    private static String resetPassword(Cloud cloud, Call call) {
        String key = call.param("value");
        Cloud.Account account = cloud.account(key);
        if (account == null) account = call.account;
        if (account == null) return Call.fail(-1009, "this account does not exist");
        if (!cloud.checkCode(key, call.param("vCode"))) return Call.fail(-1006, "wrong code");
        String pwd = call.param("pwd", "");
        if (pwd.isEmpty()) return Call.fail(-1, "no password");
        account.password = pwd.toUpperCase();
        return Json.write(Json.map("code", 1, "info", "Password changed", "data", ""));
    }

    /** Sets the password of the logged-in account (and binds the phone or e-mail the code went to). */
    private static String setPasswordAndBind(Cloud cloud, Call call) {
        String key = call.param("value");
        if (!cloud.checkCode(key, call.param("vCode"))) return Call.fail(-1006, "wrong code");
        Cloud.Account other = cloud.account(key);
        if (other != null && other != call.account) return Call.fail(-1, "bound to another account");
        String password = call.param("password", "");
        if (password.isEmpty()) return Call.fail(-1, "no password");
        call.account.password = password.toUpperCase();
        if (call.number("vType", 1) == 2) call.account.email = key;
        else call.account.phone = key;
        return Json.write(Json.map("code", 1, "info", "Saved", "data", ""));
    }

    private static String bind(Cloud cloud, Call call) {
        String key = call.param("value");
        if (!cloud.checkCode(key, call.param("vCode"))) return Call.refuse(-1006, "The verification code is wrong");
        String old = call.param("oValue");
        if (old != null && !old.isEmpty() && !cloud.checkCode(old, call.param("oCode"))) return Call.refuse(-1006, "The verification code is wrong");
        Cloud.Account other = cloud.account(key);
        if (other != null && other != call.account) return Call.refuse(-1, "It is bound to another account");
        if (call.number("vType", 1) == 2) call.account.email = key;
        else call.account.phone = key;
        return Call.ok(Json.map("user", user(call.account)));
    }

    private static String unbind(Call call) {
        Cloud.Account a = call.account;
        boolean email = call.number("vType", 1) == 2;
        // the account keeps one way to log in
        boolean other = email ? !a.phone.isEmpty() || !a.wechat.isEmpty() : !a.email.isEmpty() || !a.wechat.isEmpty();
        if (!other) return Call.fail(-1, "the account needs a phone number, an e-mail or WeChat to log in");
        if (email) a.email = "";
        else a.phone = "";
        return Call.ok("");
    }

    private static String updateUser(Cloud cloud, Call call) throws Exception {
        String name = call.param("userName");
        if (name != null && !name.isEmpty()) call.account.nickName = name;
        String image = call.param("headImg");
        if (image != null && !image.isEmpty()) {
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(image);
            } catch (IllegalArgumentException e) {
                return Call.fail(-3, "not an image");
            }
            String file = call.account.userId + "-" + cloud.newId() + ".jpg";
            avatars.put(file, bytes);
            cloud.open("avatar/" + file, c -> avatars.get(file));
            call.account.avatar = Main.option("cloud") + "/avatar/" + file;
            return Call.ok(Json.map("headImg", call.account.avatar));
        }
        return Call.ok("");
    }

    /** The serials of the devices the account owns. */
    private static List<String> owned(Cloud cloud, Cloud.Account account) {
        List<String> owned = new ArrayList<>();
        synchronized (cloud.devices.devices) {
            for (Device d : cloud.devices.devices) {
                if (account.userId.equals(d.ownerId)) owned.add(d.sn);
            }
        }
        return owned;
    }

    /** Cancels the account: it leaves every device, its sessions end, it is gone. */
    private static String cancel(Cloud cloud, Call call) {
        Cloud.Account a = call.account;
        if (!owned(cloud, a).isEmpty()) return Call.fail(-1, "the account still owns a device");
        synchronized (cloud.devices.devices) {
            for (Device d : cloud.devices.devices) d.unbind(a.userId);
        }
        cloud.sessions.values().removeIf(s -> s == a);
        cloud.accounts.remove(a);
        phones.remove(a.userId);
        return Call.ok("");
    }

    /** A scan ("scanned") or a confirmation ("confirmed") of the PC login waiting on the code. */
    private static String scan(Call call, String state) {
        String code = call.param("code");
        String now = code == null ? null : scans.get(code);
        if ("confirmed".equals(now)) return Call.fail(-1007, "this QR code has been used");
        boolean open = "confirmed".equals(state) ? "scanned".equals(now) : "waiting".equals(now) || "scanned".equals(now);
        if (!open) return Call.fail(-1007, "this QR code is not valid");
        scans.put(code, state);
        System.out.println("standin: PC login " + code + " " + state + " by " + call.account.phone);
        return Call.ok("");
    }

    private static String advert(Cloud cloud) {
        List<Object> ads = new ArrayList<>();
        if (cloud.advert != null && Files.isRegularFile(cloud.advert)) {
            String url = Main.option("cloud") + "/advert/" + cloud.advert.getFileName();
            long now = System.currentTimeMillis();
            ads.add(Json.map("id", "1", "imageUrl", url, "ad_url", url, "start_at", now - 60_000L, "end_at", now + 7 * 86_400_000L,
                    "level", 1));
        }
        return Call.ok(ads);
    }

    private static String version(Cloud cloud) throws Exception {
        if (cloud.update == null || !Files.isRegularFile(cloud.update)) return Call.ok(Json.map());
        // newer than the app that runs: the version code of its manifest, plus one
        long code = 1;
        Path manifest = Path.of("src/main/AndroidManifest.xml");
        if (Files.isRegularFile(manifest)) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("android:versionCode=\"(\\d+)\"").matcher(Files.readString(manifest));
            if (m.find()) code = Long.parseLong(m.group(1));
        }
        String url = Main.option("cloud") + "/update/" + cloud.update.getFileName();
        return Call.ok(Json.map("version_code", String.valueOf(code + 1), "version_name", String.valueOf(code + 1), "update_url", url));
    }
}
