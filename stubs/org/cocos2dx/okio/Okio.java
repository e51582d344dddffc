// Stands in for the Cocos engine's bundled okio (org.cocos2dx.okio.Okio): hands on to the real okio.Okio.
package org.cocos2dx.okio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public final class Okio {
    public static Source source(InputStream in) {
        return new Source(okio.Okio.source(in));
    }

    public static Sink sink(File file) throws FileNotFoundException {
        return new Sink(okio.Okio.sink(file));
    }

    public static BufferedSink buffer(Sink sink) {
        return new BufferedSink(okio.Okio.buffer(sink.sink));
    }
}
