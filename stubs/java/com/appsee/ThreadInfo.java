// Stand-in for the Appsee SDK's ThreadInfo: one thread's stack in a crash report.
package com.appsee;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ThreadInfo implements JsonConvertible {
    final CrashReport owner;
    private final long id;
    private final String name;
    private final boolean crashed;
    private final StackTraceElement[] stack;

    ThreadInfo(CrashReport owner, long id, String name, boolean crashed, StackTraceElement[] stack) {
        this.owner = owner;
        this.id = id;
        this.name = name;
        this.crashed = crashed;
        this.stack = stack;
    }

    long getId() {
        return id;
    }

    String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ThreadInfo && ((ThreadInfo) other).id == id;
    }

    @Override
    public int hashCode() {
        return (int) id;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONArray frames = new JSONArray();
        if (stack != null) {
            for (StackTraceElement frame : stack) frames.put(frame.toString());
        }
        return new JSONObject().put("id", id).put("name", name).put("crashed", crashed).put("stack", frames);
    }
}
