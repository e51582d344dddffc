/*
 * Mutable holder for a named request with type, tag, body and extra strings. Every setter except
 * setName returns this, so calls can be chained. Tag starts as an empty string and the other
 * fields start as null until they are set.
 */
package app.webview;

import androidx.annotation.NonNull;

public class WebRequest {
    public String type;
    public String name;
    public String tag="";
    public String body;
    public String extra;

    public WebRequest(String name) {
        this.name = name;
    }



    public String getExtra() {
        return extra;
    }

    public String getTag() {
        return tag;
    }

    public String getBody() {
        return body;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public WebRequest setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public WebRequest setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public WebRequest setBody(String body) {
        this.body = body;
        return this;
    }

    public WebRequest setType(String type) {
        this.type = type;
        return this;
    }

    /**
     * Returns nothing, unlike the other setters, so it cannot be used inside a chain.
     */
    public void setName(@NonNull String name) {
        this.name = name;
    }
}
