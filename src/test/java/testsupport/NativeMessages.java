package testsupport;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Collects what the native stand-in prints for each message Java sends to native. */
public final class NativeMessages {
    private static final List<String> lines = new ArrayList<String>();

    private NativeMessages() {
    }

    /** Starts collecting (again), forgetting what came before. */
    public static synchronized void start() {
        lines.clear();
        if (!(System.out instanceof Tee)) {
            System.setOut(new Tee(System.out));
        }
    }

    /** The JSON of each message sent to native under that name, oldest first. */
    public static synchronized List<JSONObject> sent(String name) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        String prefix = "native <- " + name + " ";
        for (String line : lines) {
            if (line.startsWith(prefix)) {
                String json = line.substring(prefix.length());
                try {
                    out.add(json.isEmpty() ? new JSONObject() : new JSONObject(json));
                } catch (JSONException e) {
                    throw new AssertionError("not JSON: " + line, e);
                }
            }
        }
        return out;
    }

    /** The receiveCallBack messages that carry this ActionType (or functionName). */
    public static List<JSONObject> callbacks(String actionTypeOrFunction) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject json : sent("receiveCallBack")) {
            if (actionTypeOrFunction.equals(json.optString("ActionType"))
                || actionTypeOrFunction.equals(json.optString("functionName"))) {
                out.add(json);
            }
        }
        return out;
    }

    private static final class Tee extends PrintStream {
        Tee(PrintStream original) {
            super(original, true);
        }

        @Override
        public void println(String x) {
            synchronized (NativeMessages.class) {
                if (x != null && x.startsWith("native <- ")) {
                    lines.add(x);
                }
            }
            super.println(x);
        }
    }
}
