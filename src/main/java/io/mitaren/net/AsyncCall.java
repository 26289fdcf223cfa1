/*
 * Base for background tasks that run on an executor thread under a readable name. Subclasses put
 * their work in execute, and run wraps it so the thread carries the task's name only for that
 * call. The two generic slots t and k carry optional inputs set through chained setters before the
 * task is submitted.
 */
package io.mitaren.net;

import io.mitaren.Request;

public abstract class AsyncCall<T, K> implements Runnable {

    protected final String name;

    protected T t;

    protected K k;

    public AsyncCall(String name) {
        this.name = name;
    }

    /**
     * Builds the name as from->to:uuid, e.g. from "a", to "b", uuid "u1" gives "a->b:u1".
     */
    public AsyncCall(Request request) {
        name = new StringBuilder()
                .append(request.getFrom())
                .append("->")
                .append(request.getTo())
                .append(":")
                .append(request.getUuid())
                .toString();
    }

    public String getName() {
        return name;
    }

    /**
     * Returns this to allow chaining, though the raw return type drops the generic parameters.
     */
    public AsyncCall setT(T t) {
        this.t = t;
        return this;
    }

    public AsyncCall setK(K k) {
        this.k = k;
        return this;
    }

    @Override
    public final void run() {
        String oldName = Thread.currentThread().getName();
        Thread.currentThread().setName(name);
        try {
            execute();
        } finally {
            Thread.currentThread().setName(oldName);
        }
    }

    /**
     * Empty hook for subclasses; run does not call it.
     */
    protected void onCallback() {

    }

    /**
     * 任务入口
     */
    protected abstract void execute();

}
