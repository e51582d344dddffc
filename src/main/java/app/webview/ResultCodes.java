/*
 * Three integer state constants, idle, loading and done, numbered one through three.
 */
package app.webview;

public interface ResultCodes {
    public static final int STATE_IDLE    = 0x01;
    public static final int STATE_LOADING = 0x02;
    public static final int STATE_DONE    = 0x03;

}
