// Stands in for the Cocos engine's org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge: with no script runtime,
// evalString keeps each script it is handed, in order, in scripts.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> scripts = Collections.synchronizedList(new ArrayList<>());

    public static void evalString(String value) {
        scripts.add(value);
    }
}
