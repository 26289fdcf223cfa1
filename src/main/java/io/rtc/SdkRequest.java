package io.rtc;

import com.google.gson.JsonObject;

import io.mitaren.util.SecretUtils;

/**
 * Control message the two peers exchange on the TEXT data channel, as JSON
 * {"from","to","cmd","uuid","data"}: channel hand-over and release, and ping/pong.
 */
public class SdkRequest {

    private final String from;
    private final String to;
    private final Cmd cmd;
    private final long uuid;
    private final String data;

    private SdkRequest(Builder builder) {
        this.from = builder.from;
        this.to = builder.to;
        this.cmd = builder.cmd;
        this.uuid = builder.uuid;
        this.data = builder.data;
    }

    @Override
    public String toString() {
        JsonObject json = new JsonObject();
        json.addProperty("from", from);
        json.addProperty("to", to);
        json.addProperty("cmd", cmd == null ? null : cmd.name());
        json.addProperty("uuid", uuid);
        json.addProperty("data", data);
        return json.toString();
    }

    public enum Cmd {
        /**
         * A file channel with the label in data was opened for a task.
         */
        SelectFileChannel,
        SelectFileChannelAnswer,
        /**
         * The channel with the label in data may be released.
         */
        FreeFileChannel,
        FreeFileChannelAnswer,
        Ping,
        /**
         * Answer to Ping, with the ping's uuid.
         */
        Pong,
        /**
         * Hole punching message of the peer.
         */
        MakHole;

        /**
         * The command with this name; null for an unknown name.
         */
        public static Cmd value(String name) {
            for (Cmd cmd : Cmd.values()) {
                if (cmd.name().equals(name)) {
                    return cmd;
                }
            }
            return null;
        }
    }

    /**
     * A random uuid unless one is given.
     */
    public static class Builder {
        private String from;
        private String to;
        private Cmd cmd;
        private long uuid = SecretUtils.radomID();
        private String data;

        public Builder from(String from) {
            this.from = from;
            return this;
        }

        public Builder to(String to) {
            this.to = to;
            return this;
        }

        public Builder cmd(Cmd cmd) {
            this.cmd = cmd;
            return this;
        }

        public Builder uuid(long uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder data(String data) {
            this.data = data;
            return this;
        }

        public SdkRequest build() {
            return new SdkRequest(this);
        }
    }
}
