/*
 * Shows a login page in a full-screen CustomWebView and returns the page's answer to the caller as
 * an activity result. onCreate reads the URL and landscape flag from the intent built by
 * newIntent, builds the web view and bridge in initWebView, then loads the URL. The page replies
 * through the bridge: onData parses the JSON, and finishWithResult copies selected fields into the
 * result with RESULT_OK. A main-frame load error finishes with RESULT_FIRST_USER and no data. Back
 * presses go to the page first when it has registered for them.
 */
package com.pu.teenpatti.cup.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.login.LoginEntry;
import app.util.Logger;
import app.webview.JsCallback;
import app.webview.JsonCallback;
import app.webview.WebBridge;

import com.pu.teenpatti.cup.android.webview.CustomWebView;
import com.snhi.buda.kwa.R;

import app.text.StringDecoder;

import java.util.Arrays;

import org.cocos2dx.lib.WebJsbBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class WebLoginActivity extends AppCompatActivity implements JsCallback {

  public String url;

  public WebBridge jsBridge;

  public static final String EXTRA_URL =
     StringDecoder.decode( "", "" );

  public static final String EXTRA_LANDSCAPE =
     StringDecoder.decode( "", "" );

  public CustomWebView webView;

  public static String TAG = StringDecoder.decode( "",
      "" );

  @NonNull
  public static Intent newIntent(Context context, String url, Bundle extras) {
    // Extras are merged after the URL, so a URL key inside extras replaces the url argument.
    Bundle args = new Bundle( 9 );
    args.putString( EXTRA_URL, url );
    Intent intent = new Intent( context, WebLoginActivity.class );
    if (extras != null) {
      args.putAll( extras );
    }
    intent.putExtras( args );
    if (!(context instanceof Activity)) {
      intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
    }
    return intent;
  }

  /**
   * Text that is not a JSON object is only logged, and the activity stays open.
   */
  @Override public void onData(@NonNull String data) {
    Logger.debug( TAG, StringDecoder.decode( "", "" ) + data );
    try {
      finishWithResult( new JSONObject( data ) );
    } catch (JSONException e) {
      Logger.debug( TAG, StringDecoder.decode( "", "" ) );
    }
  }

  public final void initWebView() {
    this.setContentView( R.layout.activity_web_login );
    this.webView = findViewById( R.id.web_view );
    this.webView.setWebViewClient( new WebViewClient() {
      @Override public void onReceivedError(WebView view, WebResourceRequest req,
          WebResourceError rerr) {
        super.onReceivedError( view, req, rerr );
        // Errors from sub-resources are ignored; only a failed main page ends the activity.
        if (!req.isForMainFrame()) {
          return;
        }
        setResult( Activity.RESULT_FIRST_USER, null );
        finish();
      }
    } );

    // The bridge gets this activity as its JsCallback, so page messages reach onData. The bridge
    // is also exposed to page JavaScript under a fixed name.
    this.jsBridge = new WebJsbBridge( this.webView.getWebView(), this );

    this.webView.getWebView()
       .addJavascriptInterface( jsBridge, StringDecoder.decode( "", "" ) );
  }

  public void loadUrl(String url) {
    // Guards against calls made before initWebView has run.
    if (this.webView == null) {
      return;
    }
    this.webView.loadUrlOrScript( url );
  }

  public final void finishWithResult(JSONObject msg) {
    // Without the nested object the result is RESULT_OK with null data. With it, one string and
    // one long field are always put, with an empty string and 0 as defaults. Six more strings are
    // added only when present, and the whole object is added as a string.
    JSONObject data = msg.optJSONObject( StringDecoder.decode( "", "" ) );
    Logger.debug( TAG, StringDecoder.decode( "", "" ) + msg );
    Intent resultData = null;
    if (data != null) {
      resultData = new Intent();
      resultData.putExtra( StringDecoder.decode( "", "" ),
         data.optString( StringDecoder.decode( "", "" ), "" ) );
      resultData.putExtra( StringDecoder.decode( "", "" ),
         data.optLong( StringDecoder.decode( "", "" ), 0 ) );
      for (String stringField : Arrays.asList( StringDecoder.decode( "",
         "" ), StringDecoder.decode( "", "" ),
         StringDecoder.decode( "", "" ), StringDecoder.decode(
              "", "" ),
         StringDecoder.decode( "", "" ), StringDecoder.decode(
              "", "" ) )) {
        if (data.has( stringField )) {
          resultData.putExtra( stringField, data.optString( stringField, "" ) );
        }
      }
      resultData.putExtra( StringDecoder.decode( "", "" ),
         data.toString() );
    }
    setResult( Activity.RESULT_OK, resultData );
    finish();
  }

  //    ################## Android 基类模板方法 ##################

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult( requestCode, resultCode, data );
    LoginEntry.INSTANCE.onActivityResult( requestCode, resultCode, data );
  }

  @Override
  public void onBackPressed() {
    // When the page has registered a back handler, the decision is made later, in the callback. A
    // true flag in the reply keeps the activity open. Anything else, including a missing flag,
    // runs the default back handling.
    if (this.jsBridge != null && this.jsBridge.hasRegBackPressed()) {
      this.jsBridge.onBackPressed( new JsonCallback() {
        @Override public void onResult(@NonNull JSONObject msg) {
          boolean handled = msg.optBoolean( StringDecoder.decode( "",
            "" ), false );
          if (handled) {
            return;
          }
          closeFromCallback( WebLoginActivity.this );
        }
      } );
    } else {
      superOnBackPressed();
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    // requestWindowFeature must be called before content is added, so the window setup comes
    // before super.onCreate and setContentView.
    this.requestWindowFeature( Window.FEATURE_NO_TITLE );
    this.getWindow()
       .setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN );
    super.onCreate( savedInstanceState );
    this.url = this.getIntent().getStringExtra( EXTRA_URL );

    boolean playLandscape = this.getIntent().getBooleanExtra( EXTRA_LANDSCAPE, false );
    if (playLandscape) {
      this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
    }
    initWebView();
    loadUrl( this.url );
  }

  @Override public void onDestroy() {
    super.onDestroy();
    if (webView != null) {
      this.webView.destroyWebView();
    }
  }

  @Override public void onPause() {
    super.onPause();
    if (webView != null) {
      this.webView.pauseWebView();
    }
  }

  @Override public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState( savedInstanceState );
    savedInstanceState.putString( EXTRA_URL, this.url );
  }

  @Override public void onResume() {
    super.onResume();
    if (webView != null) {
      this.webView.resumeWebView();
    }
  }

  /**
   * Static entry point so the anonymous callback can reach the default back handling, which this
   * class's onBackPressed overrides.
   */
  public static void closeFromCallback(WebLoginActivity activity) {
    activity.superOnBackPressed();
  }

  /**
   * Skips this class's onBackPressed, so no bridge round trip happens.
   */
  public final void superOnBackPressed() {
    super.onBackPressed();
  }
}
