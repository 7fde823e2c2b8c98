/*
 * Runs as a Robolectric test that replays JS calls from the file named by the calls system
 * property. For each line that is not blank and not a # comment, it creates the module class once
 * and finds the annotated method by name. It then converts the JSON arguments to the method's
 * parameter types and invokes it. JSCallback parameters get a printer instead of a JSON value.
 * After each call the main looper is drained, so posted work finishes before the next line runs.
 * At the end every module gets onActivityDestroy, in order of first use.
 */
package com.rentara.plugin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The start: does the uni-app host's part for the JS calls in the file named by -Dcalls, one a line:
 * module class, method name, JSON array of arguments (a JS function is any value, e.g. "fn").
 * Each callback prints {module, method, data}; return values print too. The page closes at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHost {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The Weex static environment gets the Robolectric application before any module or
        // WXSDKInstance is built.
        WXEnvironment.sApplication = app;
        // Keyed by class name, so later lines reuse the same module and its state. Insertion order
        // fixes the teardown order.
        Map<String, UniModule> modules = new LinkedHashMap<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // The limit of 3 keeps spaces inside the JSON array: "a.B open [1, \"x y\"]" splits
            // into a.B, open and the whole array. A blank line trims and splits to a single empty
            // string.
            String[] call = line.trim().split("\\s+", 3);
            if (call[0].isEmpty() || call[0].startsWith("#")) {
                continue;
            }
            UniModule module = modules.get(call[0]);
            if (module == null) {
                // The module class needs a public no-argument constructor.
                module = (UniModule) Class.forName(call[0]).getConstructor().newInstance();
                module.mWXSDKInstance = new WXSDKInstance(app);
                modules.put(call[0], module);
            }
            String name = module.getClass().getSimpleName();
            // Overloads are not told apart; the first public annotated method with that name is
            // used.
            Method method = jsMethod(module.getClass(), call[1]);
            JSONArray args = call.length > 2 ? JSON.parseArray(call[2]) : new JSONArray();
            Object[] values = new Object[method.getParameterCount()];
            for (int i = 0; i < values.length; i++) {
                // The arguments are indexed by parameter position, so a JSCallback slot still
                // takes one JSON element, such as "fn". Other elements are converted using the
                // generic parameter type.
                values[i] = method.getParameterTypes()[i] == JSCallback.class
                        ? printer(name, call[1]) : args.getObject(i, method.getGenericParameterTypes()[i]);
            }
            // Anything the method throws propagates and ends the run at this line.
            Object returned = method.invoke(module, values);
            if (method.getReturnType() != void.class) {
                System.out.println(name + "." + call[1] + " returned " + JSON.toJSONString(returned));
            }
            // the page waits: what the module posted, delayed connects included, runs now
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        }
        for (UniModule module : modules.values()) {
            module.onActivityDestroy();
        }
        // Drained again so the work posted by onActivityDestroy also runs before the test ends.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    /**
     * Accepts either the Weex JSMethod or the uni-app UniJSMethod annotation. getMethods only sees
     * public methods, including inherited ones.
     */
    private static Method jsMethod(Class<?> type, String name) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name)
                    && (method.isAnnotationPresent(JSMethod.class) || method.isAnnotationPresent(UniJSMethod.class))) {
                return method;
            }
        }
        throw new IllegalArgumentException("no JS method " + type.getName() + "." + name);
    }

    /**
     * Prints each time the module calls it, so a callback kept by the module can print many lines.
     */
    private static JSCallback printer(String module, String method) {
        return data -> {
            Map<String, Object> shown = new LinkedHashMap<>();
            shown.put("module", module);
            shown.put("method", method);
            shown.put("data", data);
            System.out.println(JSON.toJSONString(shown));
        };
    }
}
