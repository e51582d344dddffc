// Stands in for the Cocos engine's bundled okio (org.cocos2dx.okio.Sink): holds a real okio.Sink.
package org.cocos2dx.okio;

public final class Sink {
    final okio.Sink sink;

    Sink(okio.Sink sink) {
        this.sink = sink;
    }
}
