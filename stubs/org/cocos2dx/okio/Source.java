// Stands in for the Cocos engine's bundled okio (org.cocos2dx.okio.Source): holds a real okio.Source.
package org.cocos2dx.okio;

import java.io.IOException;

public final class Source {
    final okio.Source source;

    Source(okio.Source source) {
        this.source = source;
    }

    public void close() throws IOException {
        source.close();
    }
}
