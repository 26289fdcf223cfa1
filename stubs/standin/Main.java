/*
 * Stand-in (not the vendor's code): starts the stand-ins of the cloud server and of the storage
 * device on 127.0.0.1 for ./start, with their state in memory for one run, and registers the
 * commands of each area of jobs. JDK only.
 *
 *   java -cp target/standin standin.Main --cloud http://127.0.0.1:18010 --device http://127.0.0.1:18011
 *        [--files DIR]... [--account PHONE:PASSWORD]... [--code NNNNNN] [--usb DIR] [--sd DIR]
 *        [--advert IMAGE] [--update APK] [--sn SERIAL] [--firmware CODE] [--pc-login CODE]...
 *
 * --files: the device's disk is that folder (a second --files is a second device);
 * --account: an account registered at the start, the first owning the devices, each later one
 * applying to bind the first; --code: the code that each "sent" code takes; --usb, --sd: the
 * device's USB disk and SD card; --sn: the (first) device's serial, whose prefix names its model;
 * --firmware: the firmware version code (appCode) the devices report; --pc-login: a PC client's
 * login waiting on that QR code.
 */
package standin;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Main {

    /** The start's options, each with every value it was given. */
    public static final Map<String, List<String>> options = new LinkedHashMap<>();

    private Main() {
    }

    /** The last value of an option, or null. */
    public static String option(String name) {
        List<String> values = options.get(name);
        return values == null || values.isEmpty() ? null : values.get(values.size() - 1);
    }

    public static void main(String[] args) throws Exception {
        for (int i = 0; i < args.length; i++) {
            if (!args[i].startsWith("--")) continue;
            String name = args[i].substring(2);
            String value = i + 1 < args.length && !args[i + 1].startsWith("--") ? args[++i] : "";
            options.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        int cloudPort = URI.create(option("cloud")).getPort();
        int devicePort = URI.create(option("device")).getPort();

        DeviceServer devices = new DeviceServer(devicePort);
        Cloud cloud = new Cloud(cloudPort, devices);
        devices.cloud = cloud;
        List<String> folders = options.getOrDefault("files", List.of("target/standin-files"));
        for (int i = 0; i < folders.size(); i++) {
            Path root = Paths.get(folders.get(i)).toAbsolutePath().normalize();
            String sn = serial(root, i);
            String name = root.getFileName() == null ? "Home storage" : root.getFileName().toString();
            devices.devices.add(new Device(String.valueOf(80001 + i), sn, name, root));
        }
        cloud.fixedCode = option("code");
        if (option("advert") != null) cloud.advert = Paths.get(option("advert")).toAbsolutePath();
        if (option("update") != null) cloud.update = Paths.get(option("update")).toAbsolutePath();

        Accounts.register(cloud);
        Binding.register(cloud, devices);
        DeviceBasics.register(cloud, devices);
        FileCommands.register(cloud, devices);
        Management.register(cloud, devices);
        Messages.register(cloud, devices);
        Albums.register(cloud, devices);
        Sharing.register(cloud, devices);

        Device first = devices.devices.get(0);
        for (String given : options.getOrDefault("account", List.of())) {
            String[] parts = given.split(":", 2);
            Cloud.Account account = new Cloud.Account();
            account.userId = cloud.newId();
            account.phone = parts[0];
            account.nickName = parts[0];
            account.userCode = "U" + account.userId;
            account.password = parts.length > 1 ? sha1(parts[1]) : "";
            cloud.accounts.add(account);
            if (first.ownerId == null) for (Device d : devices.devices) d.bind(account.userId);
            else Binding.apply(cloud, first, account);
        }

        cloud.start();
        devices.start();
        System.out.println("standin: cloud at http://127.0.0.1:" + cloud.port() + ", device " + first.name + " (" + first.sn
                + ") at http://127.0.0.1:" + devices.port() + ", disk " + first.root);
        System.out.println("standin: ready");
        // runs until the start stops it (or its standard input closes)
        while (System.in.read() >= 0) {
            Thread.onSpinWait();
        }
        cloud.stop();
        devices.stop();
        System.exit(0);
    }

    /** --sn for the first device; else a serial of the form the app reads: 20 characters, "CM2" (the model), the device's number, then digits from the folder. */
    static String serial(Path root, int index) {
        if (index == 0 && option("sn") != null && !option("sn").isEmpty()) return option("sn");
        long n = Math.abs((long) root.toString().hashCode());
        return "CM2" + "1008" + index % 10 + String.format("%012d", n % 1_000_000_000_000L);
    }

    /** The SHA-1 of the text in upper-case hex, as the app sends a password. */
    public static String sha1(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) hex.append(String.format("%02X", b));
        return hex.toString();
    }
}
