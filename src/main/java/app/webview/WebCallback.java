/*
 * Listener with three hooks: an event with title and colour, a title, and close.
 */
package app.webview;

public  interface WebCallback {
    public void   onEvent(String title, String color);

    public void   onTitle(String title);

    public void   onClose();

}
