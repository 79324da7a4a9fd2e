package newsdk.easyndk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * The bridge between the native game and Java. The game calls the receiver's public methods by
 * name with a JSON object (RecieveCppMessage); Java answers through SendMessageWithParameters.
 */
public class AndroidNDKHelper {
    private static final String TAG = "AndroidNDKHelper";
    private static Object callHandler = null;
    private static Activity activity = null;

    /** Hands a message to the native side. */
    private static native void CPPNativeCallHandler(String methodName, String json);

    public static void SetNDKReciever(Object receiver, Activity gameActivity) {
        callHandler = receiver;
        activity = gameActivity;
    }

    public static void SendMessageWithParameters(String methodToCall, JSONObject paramList) {
        CPPNativeCallHandler(methodToCall, paramList == null ? "{}" : paramList.toString());
    }

    /**
     * Called by the native side. A method that returns a value runs on the caller's thread and
     * its result comes back as a String; a void one runs on the UI thread and "" comes back, as
     * it does for a name the receiver does not have.
     */
    public static String RecieveCppMessage(String methodName, String json) {
        if (callHandler == null) {
            Log.e(TAG, "no receiver for " + methodName);
            return "";
        }
        final Method method = findMethod(callHandler.getClass(), methodName);
        if (method == null) {
            Log.e(TAG, "no method " + methodName);
            return "";
        }
        final Object[] args;
        try {
            Class<?>[] types = method.getParameterTypes();
            String text = json == null || json.isEmpty() ? "{}" : json;
            if (types.length == 0) {
                args = new Object[0];
            } else if (types[0] == JSONObject.class) {
                args = new Object[] { new JSONObject(text) };
            } else if (types[0] == Context.class) {
                args = new Object[] { activity };
            } else {
                args = new Object[] { text };
            }
        } catch (Exception e) {
            Log.e(TAG, "bad parameters for " + methodName, e);
            return "";
        }
        if (method.getReturnType() == void.class) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invoke(method, args);
                }
            });
            return "";
        }
        Object result = invoke(method, args);
        return result == null ? "" : String.valueOf(result);
    }

    /**
     * A public method of that name taking a JSONObject, else a String, else nothing, else a
     * Context (it gets the activity).
     */
    private static Method findMethod(Class<?> cls, String name) {
        Class<?>[][] forms = { { JSONObject.class }, { String.class }, {}, { Context.class } };
        for (Class<?>[] form : forms) {
            try {
                return cls.getMethod(name, form);
            } catch (NoSuchMethodException e) {
                // try the next form
            }
        }
        return null;
    }

    private static Object invoke(Method method, Object[] args) {
        try {
            return method.invoke(callHandler, args);
        } catch (Exception e) {
            Log.e(TAG, "call failed: " + method.getName(), e);
            return null;
        }
    }
}
