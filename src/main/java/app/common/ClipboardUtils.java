/*
 * Wraps the ClipboardManager system service, looked up under a decoded service name, to copy plain
 * text, read the first clip item as trimmed text, read every item as text or URI, and clear the
 * clip. copyText and copyTextOnUiThread both end in copyPlainText; the second posts the copy
 * through ThreadUtils.runOnUiThread.
 */
package app.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.text.StringDecoder;

public class ClipboardUtils {
    /**
     * Passes null to the legacy setText to empty the clipboard.
     */
    public static void clearClipboard(Context context){
        ((ClipboardManager)context.getSystemService(StringDecoder.decode("", ""))).setText(null);
    }
    public static void copyPlainText(Context context,String label,String text){
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(StringDecoder.decode("", ""));
        // A null label becomes an empty string; a null service makes the call do nothing.
        if(cmb!=null)cmb.setPrimaryClip(ClipData.newPlainText(null==label?"":label, text));

    }
    public static String getClipboardText(Context context) {
        ClipboardManager clipService = (ClipboardManager) context.getSystemService(StringDecoder.decode("", ""));
        ClipData clipData = null;
        // An IllegalArgumentException from getPrimaryClip is logged and treated like an empty
        // clipboard, so the method returns null.
        try {
            clipData = clipService.getPrimaryClip();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (clipData != null && clipData.getItemCount() > 0) {
            ClipData.Item item = clipData.getItemAt(0);
            // Only item 0 is read; an item holding only a URI or intent yields null, not its text.
            if (item.getText() != null) {
                return item.getText().toString().trim();
            }
        }
        return null;

    }
    /**
     * Unlike getClipboardText, this reads every item, prefers text over URI, does not trim, and
     * skips empty values; any exception leaves the list as built so far, possibly empty but never
     * null.
     */
    public static List<String> getClipboardTexts(Context context) {
        List<String> result = new ArrayList<>();
        try{
            ClipData clipData = ((ClipboardManager)context.getSystemService(StringDecoder.decode("", ""))).getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                for(int i = 0; i < clipData.getItemCount(); ++i) {
                    ClipData.Item item = clipData.getItemAt(i);
                    String s = null;
                    if (item.getText() != null) {
                        s = item.getText().toString();
                    } else if (item.getUri() != null) {
                        s = item.getUri().toString();
                    }
                    if(!TextUtils.isEmpty(s) )
                        result.add(s);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return result;
    }


    public static void copyText(Context context, String label, String clipText) {
        copyPlainText(context,label,clipText);
    }
    public static void copyTextOnUiThread(Context context, String label, String clipText) {
        // The copy runs inside the Runnable given to ThreadUtils.runOnUiThread, capturing context,
        // label and clipText; when it runs depends on that helper.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                copyText(context, label, clipText);
            }
        });
    }
}
