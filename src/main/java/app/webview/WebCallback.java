package app.webview;

public  interface WebCallback {
    public void   onEvent(String uri, String jsonString);

    public void   onUrl(String har);

    public void   onClose();

}
