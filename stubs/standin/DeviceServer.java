/*
 * Stand-in (not the vendor's code): the address at which the app reaches the storage devices
 * (sjy.device.url), and the device side of the cloud's relay. Hands each command (the "cmdName" of
 * the request's envelope) to the handler registered for it, for the device that the envelope's
 * deviceId names (else the first); requests without a command (uploads, file reads, the
 * connection probe) go by their path. JDK only.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceServer extends Service {

    public final List<Device> devices = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Handler> commands = new ConcurrentHashMap<>();
    /** The cloud, for the areas that tell it what happened (messages); set by Main. */
    public Cloud cloud;

    public DeviceServer(int port) throws IOException {
        super(port);
    }

    /** Registers the handler of a device command. */
    public void command(String cmdName, Handler handler) {
        commands.put(cmdName, handler);
    }

    /** The device with that id or serial, or null. */
    public Device device(String idOrSn) {
        synchronized (devices) {
            for (Device d : devices) {
                if (d.deviceId.equals(idOrSn) || d.sn.equals(idOrSn)) return d;
            }
        }
        return null;
    }

    @Override
    protected Object dispatch(Call call) throws Exception {
        Object id = call.json.get("deviceId");
        if (id == null) id = call.form.get("deviceId");
        Device device = id == null ? null : device(id.toString());
        call.device = device != null ? device : devices.get(0);
        if (!call.device.online) return null;
        String cmd = call.cmdName();
        Handler handler = cmd == null ? byPath(call.path) : commands.get(cmd);
        if (handler == null) {
            System.out.println("standin: device has no answer for " + (cmd == null ? call.path : cmd));
            return cmd == null ? null : Call.fail(-1, "unknown command " + cmd);
        }
        return handler.handle(call);
    }
}
