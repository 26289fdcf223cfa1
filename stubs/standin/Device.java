/*
 * Stand-in (not the vendor's code) of one storage device: hardware, not rebuilt. Its one disk is a
 * real folder of this machine (--files DIR); it keeps, in memory for one run, its name, serial,
 * owner and members, and the ids that its listings hand out for the paths under the folder, which
 * later commands send back. The commands it answers are registered on the DeviceServer by the
 * areas of jobs (DeviceBasics, Files, Transfers, SafetyBox, Management, ...). JDK only.
 */
package standin;

import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Device {

    /** A user of the device. */
    public static class Member {
        public String userId;
        /** The owner's remark name for the user. */
        public String alias = "";
        /** Upload quota in bytes, 0 for none. */
        public long quota;
        public long since = System.currentTimeMillis();
    }

    public final String deviceId;
    /** 20 characters; the prefix names the model (utils/CMDeviceUtils). */
    public final String sn;
    public volatile String name;
    /** The disk: a real folder. */
    public final Path root;
    public final String diskSerial;
    public volatile String diskName;
    /** The owner's user id, or null while the device is bound to nobody. */
    public volatile String ownerId;
    /** Every bound user, the owner first. */
    public final List<Member> members = Collections.synchronizedList(new ArrayList<>());
    /** Whether the device answers (a reboot takes it away for a moment). */
    public volatile boolean online = true;

    private final Map<Long, Path> paths = new ConcurrentHashMap<>();
    private final Map<Path, Long> ids = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(100);

    public Device(String deviceId, String sn, String name, Path root) throws IOException {
        this.deviceId = deviceId;
        this.sn = sn;
        this.name = name;
        this.root = root.toAbsolutePath().normalize();
        Files.createDirectories(this.root);
        this.diskName = this.root.getFileName() == null ? "disk" : this.root.getFileName().toString();
        this.diskSerial = "DISK" + sn.substring(7);
        paths.put(0L, this.root);
        ids.put(this.root, 0L);
    }

    /** The id of a path under the disk (0 for the disk's root), handed out once and kept. */
    public long id(Path path) {
        Path p = path.toAbsolutePath().normalize();
        return ids.computeIfAbsent(p, k -> {
            long id = nextId.incrementAndGet();
            paths.put(id, k);
            return id;
        });
    }

    /** The path of an id, or null if no listing handed it out. */
    public Path path(long id) {
        return paths.get(id);
    }

    /** Keeps an id with the path that a file or folder has after a move or rename. */
    public void moved(Path from, Path to) {
        Path f = from.toAbsolutePath().normalize();
        Path t = to.toAbsolutePath().normalize();
        for (Map.Entry<Path, Long> e : new ArrayList<>(ids.entrySet())) {
            Path p = e.getKey();
            if (p.startsWith(f)) {
                Path q = t.resolve(f.relativize(p));
                ids.remove(p);
                ids.put(q, e.getValue());
                paths.put(e.getValue(), q);
            }
        }
    }

    /** The path of a device path name ("/a/b" under the disk), kept inside the disk. */
    public Path resolve(String name) {
        Path p = root.resolve(name.replaceFirst("^/+", "")).normalize();
        return p.startsWith(root) ? p : root;
    }

    /** The path name the device shows for a path ("/" + its path under the disk). */
    public String name(Path path) {
        return "/" + root.relativize(path.toAbsolutePath().normalize()).toString().replace('\\', '/');
    }

    public long totalSpace() throws IOException {
        FileStore store = Files.getFileStore(root);
        return store.getTotalSpace();
    }

    public long freeSpace() throws IOException {
        FileStore store = Files.getFileStore(root);
        return store.getUsableSpace();
    }

    /** The member with that user id, or null. */
    public Member member(String userId) {
        synchronized (members) {
            for (Member m : members) {
                if (m.userId.equals(userId)) return m;
            }
        }
        return null;
    }

    /** Binds the user: the first becomes the owner. */
    public Member bind(String userId) {
        Member m = member(userId);
        if (m != null) return m;
        m = new Member();
        m.userId = userId;
        members.add(m);
        if (ownerId == null) ownerId = userId;
        return m;
    }

    /** Unbinds the user; the device is bound to nobody once its owner leaves. */
    public void unbind(String userId) {
        members.removeIf(m -> m.userId.equals(userId));
        if (userId.equals(ownerId)) {
            ownerId = null;
            members.clear();
        }
    }
}
