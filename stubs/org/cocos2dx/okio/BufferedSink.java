// Stands in for the Cocos engine's bundled okio (org.cocos2dx.okio.BufferedSink): hands on to a real okio.BufferedSink.
package org.cocos2dx.okio;

import java.io.IOException;

public final class BufferedSink {
    final okio.BufferedSink sink;

    BufferedSink(okio.BufferedSink sink) {
        this.sink = sink;
    }

    public long writeAll(Source source) throws IOException {
        return sink.writeAll(source.source);
    }

    public void close() throws IOException {
        sink.close();
    }
}
