/*
 * Stand-in (not the vendor's code) of the vendor's cloud server, which the storage devices and the
 * app talk to: not rebuilt. It keeps, in memory for one run, the accounts, their sessions (cookie
 * wxj.sid), the codes it "sends" (printed to the console), and the messages it has made from what
 * happened; it relays device commands (device/directTransfer.json and the file paths under
 * /node/weixin/hardware/) to the device stand-in. The areas of jobs register their handlers here
 * (Accounts, Binding, Management, Messages, Albums, Sharing, ...). JDK only.
 */
package standin;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Cloud extends Service {

    /** One registered account. */
    public static class Account {
        public String userId;
        public String phone = "";
        public String email = "";
        /** The SHA-1 (upper-case hex) of the password, as the app sends it; empty if none set. */
        public String password = "";
        public String nickName = "";
        public String userCode = "";
        public String avatar = "";
        /** WeChat's id of the user, empty if not bound. */
        public String wechat = "";
    }

    /** One message for a user (message centre, push history), made from what happened. */
    public static class Message {
        public long id;
        public String userId;
        public int type;
        public String title;
        public String content;
        public long time = System.currentTimeMillis();
        public boolean read;
        /** Anything else the message's area keeps (device id, file name, ...). */
        public final Map<String, Object> extra = new ConcurrentHashMap<>();
    }

    public final DeviceServer devices;
    public final List<Account> accounts = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, Account> sessions = new ConcurrentHashMap<>();
    public final List<Message> messages = Collections.synchronizedList(new ArrayList<>());
    /** Paths (ends) that need no session: log in, register, codes, version checks. */
    private final Set<String> open = ConcurrentHashMap.newKeySet();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private final SecureRandom random = new SecureRandom();
    /** The code that the next "sent" code takes (--code), or null for a random one. */
    public volatile String fixedCode;
    /** Files the start was given: an advert image (--advert) and a newer app (--update); null if none. */
    public java.nio.file.Path advert, update;

    public Cloud(int port, DeviceServer devices) throws IOException {
        super(port);
        this.devices = devices;
    }

    /** Registers a handler that needs a logged-in session (code -1000 without one). */
    public void on(String pathEnd, Handler handler) {
        path(pathEnd, handler);
    }

    /** Registers a handler that needs no session. */
    public void open(String pathEnd, Handler handler) {
        path(pathEnd, handler);
        open.add(pathEnd);
    }

    @Override
    protected Object dispatch(Call call) throws Exception {
        String sid = call.cookie("wxj.sid");
        call.account = sid == null ? null : sessions.get(sid);
        if (call.path.endsWith("device/directTransfer.json") || call.path.contains("/node/weixin/hardware/")) {
            if (call.account == null) return Call.fail(-1000, "not logged in");
            return devices.dispatch(call);
        }
        Handler handler = byPath(call.path);
        if (handler == null) {
            System.out.println("standin: cloud has no answer for " + call.path);
            return null;
        }
        boolean isOpen = false;
        for (String end : open) {
            if (call.path.endsWith(end)) isOpen = true;
        }
        if (!isOpen && call.account == null) return Call.fail(-1000, "not logged in");
        return handler.handle(call);
    }

    /** A new id, unique in this run. */
    public String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** Starts a session for the account: the wxj.sid cookie goes out with the answer. */
    public void login(Call call, Account account) {
        String sid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(sid, account);
        call.account = account;
        call.answerHeaders.put("Set-Cookie", "wxj.sid=" + sid + "; Path=/");
    }

    /** Ends the session of the request. */
    public void logout(Call call) {
        String sid = call.cookie("wxj.sid");
        if (sid != null) sessions.remove(sid);
    }

    /** The account with that phone number, e-mail, user id or WeChat id, or null. */
    public Account account(String key) {
        if (key == null || key.isEmpty()) return null;
        synchronized (accounts) {
            for (Account a : accounts) {
                if (key.equals(a.phone) || key.equalsIgnoreCase(a.email) || key.equals(a.userId) || key.equals(a.wechat)) return a;
            }
        }
        return null;
    }

    /** "Sends" a code to a phone number or e-mail: prints it and keeps it for checkCode. */
    public String sendCode(String to) {
        String code = fixedCode != null ? fixedCode : String.format("%06d", random.nextInt(1_000_000));
        codes.put(to, code);
        System.out.println("standin: code " + code + " to " + to);
        return code;
    }

    /** True if the code is the last one sent to that number or address. */
    public boolean checkCode(String to, String code) {
        return code != null && to != null && code.equals(codes.get(to));
    }

    /** Keeps a message for the user. */
    public Message post(String userId, int type, String title, String content) {
        Message m = new Message();
        m.id = ids.incrementAndGet();
        m.userId = userId;
        m.type = type;
        m.title = title;
        m.content = content;
        messages.add(m);
        return m;
    }
}
