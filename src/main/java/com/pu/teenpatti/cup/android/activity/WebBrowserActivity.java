/*
 * Hosts a web page inside a WebViewFragment, with a toolbar whose layout depends on a display
 * mode. launch, launchWithOptions and startWith all funnel into buildIntent, and createIntent also
 * goes through it. onCreate reads those extras back: it picks the mode, shows the matching app bar
 * and adds the fragment. The mode field is shared state: initViews, setupToolbar and
 * canShowToolbar branch on it, and onNewIntent updates it when it loads a new URL into the
 * existing fragment. The WebCallback methods change the title views only while a toolbar mode is
 * active.
 */
package com.pu.teenpatti.cup.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.common.WindowUtils;
import app.login.LoginEntry;
import app.webview.WebCallback;
import app.webview.WebViewConfig;
import app.webview.WebViewFragment;

import com.google.android.material.appbar.AppBarLayout;
import com.snhi.buda.kwa.R;

import app.text.StringDecoder;

import java.util.List;

public class WebBrowserActivity extends AppCompatActivity implements WebCallback {
  /**
   * MODE_DEFAULT shows the main app bar, MODE_ALT shows the alternate bar with its own title and
   * buttons, and MODE_FULL hides both. The value travels under EXTRA_MODE.
   */
  public static final int MODE_DEFAULT = 0, MODE_ALT = 1, MODE_FULL = 2;
  public static final String FRAGMENT_TAG =
     StringDecoder.decode( "", "" );
  public static final String EXTRA_TITLE =
     StringDecoder.decode( "", "" );
  public static final String EXTRA_URL =
     StringDecoder.decode( "", "" );
  public static final String EXTRA_SHOW_TOOLBAR =
     StringDecoder.decode( "", "" );
  // 是否影藏 toolbar
  public static final String EXTRA_HIDE_TOOLBAR =
     StringDecoder.decode( "", "" );
  // 显示模式 0 为默认 1 为需要详细显示  2 为全屏
  public static final String EXTRA_MODE =
     StringDecoder.decode( "", "" );
  public static final String EXTRA_SLOW_DRAW =
     StringDecoder.decode( "", "" );
  // 是否是暗色主题，默认为 true
  public static final String EXTRA_DARK_THEME =
     StringDecoder.decode( "", "" );

  /**
   * webView 容器
   */
  public FrameLayout webContent;
  /**
   * onCreate reads this from EXTRA_MODE before initViews, because initViews and setupToolbar
   * branch on it. A value other than 0, 1 or 2 leaves titleView, rightButton and rightImage
   * unassigned.
   */
  public int mode;
  public AppBarLayout appBarLayout;
  public AppBarLayout appBarLayoutAlt;
  public TextView titleView;
  public Button rightButton;
  public ImageView rightImage;

  /**
   * Shortcut with toolbar hiding and slow drawing both off and no extra bundle.
   */
  public static void launch(Context context, String title, String url, boolean showToolbar,
      int mode) {
    launchWithOptions( context, title, url, showToolbar, mode, false, false );
  }

  public static void launchWithOptions(Context context, String title, String url,
      boolean showToolbar, int mode, boolean hideToolbar, boolean slowDraw) {
    startWith( context, title, url, showToolbar, mode, hideToolbar, slowDraw, null );
  }

  /**
   * A non-Activity context works here because buildIntent adds FLAG_ACTIVITY_NEW_TASK in that
   * case.
   */
  public static void startWith(Context context, String title, String url, boolean showToolbar,
      int mode, boolean hideToolbar, boolean slowDraw, Bundle extras) {
    context.startActivity(
       buildIntent( context, title, url, showToolbar, mode, hideToolbar, slowDraw, extras ) );
  }

  /**
   * Shows the toolbar in MODE_DEFAULT and sets the dark-theme flag to true, the same default
   * onCreate uses when the extra is absent.
   */
  public static Intent createIntent(Context context, String title, String url) {
    Bundle args = new Bundle();
    args.putBoolean( EXTRA_DARK_THEME, true );
    return buildIntent( context, title, url, true, MODE_DEFAULT, false, false, args );
  }

  /**
   * The standard extras are written first and the extra bundle is copied in after them, so any key
   * in extras overrides the value set here. The target class is whatever WebViewConfig returns,
   * not necessarily this class.
   */
  public static Intent buildIntent(Context context, String title, String url, boolean showToolbar,
      int mode, boolean hideToolbar, boolean slowDraw, Bundle extras) {
    Bundle args = new Bundle( 9 );
    args.putString( EXTRA_TITLE, title );
    args.putString( EXTRA_URL, url );
    args.putBoolean( EXTRA_SHOW_TOOLBAR, showToolbar );
    args.putInt( EXTRA_MODE, mode );
    args.putBoolean( EXTRA_SLOW_DRAW, slowDraw );
    args.putBoolean( EXTRA_HIDE_TOOLBAR, hideToolbar );
    Intent intent = new Intent( context, WebViewConfig.getInstance().getActivityClass() );
    if (extras != null) {
      args.putAll( extras );
    }
    intent.putExtras( args );
    // Starting an activity from a non-Activity context needs a new task flag, or the platform
    // refuses the start.
    if (!(context instanceof Activity)) {
      intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
    }
    return intent;
  }

  /**
   * Ignored in MODE_FULL, where canShowToolbar returns false.
   */
  @Override public void onTitle(String title) {
    if (!canShowToolbar()) {
      return;
    }
    this.titleView.setText( title );
  }

  @Override public void onClose() {
    if (!canShowToolbar()) {
      return;
    }
    this.rightButton.setVisibility( View.GONE );
    this.rightImage.setVisibility( View.GONE );
  }

  /**
   * Shows eventType as the title and uses data as its text color. If data lacks the expected
   * prefix, the prefix is added before Color.parseColor, which throws IllegalArgumentException on
   * a string it cannot parse.
   */
  @Override public void onEvent(String eventType, String data) {
    if (!canShowToolbar()) {
      return;
    }
    this.titleView.setText( eventType );
    if (!(data.startsWith( StringDecoder.decode( "", "" ) ))) {
      data = StringDecoder.decode( "", "" ).concat( data );
    }
    this.titleView.setTextColor( Color.parseColor( data ) );
  }

  /**
   * applyOrientation runs first and does its own intent and URL checks. The URL's query may then
   * rewrite extras on this same intent.
   */
  public final void handleIntent() {
    applyOrientation();
    if (getIntent() == null) {
      return;
    }
    String url = this.getIntent().getStringExtra( EXTRA_URL );
    if (TextUtils.isEmpty( url )) {
      return;
    }
    Uri uri = Uri.parse( url );
    // The changes are written to getIntent(), so the later reads in onCreate see full mode and the
    // hidden toolbar.
    applyDeepLinkExtras( uri, this.getIntent() );
  }

  /**
   * When the URL carries a particular query parameter with a particular value, the intent switches
   * to MODE_FULL with the toolbar hidden. Any other value, or no parameter, leaves the extras
   * unchanged.
   */
  public final void applyDeepLinkExtras(Uri uri, Intent intent) {
    if (uri == null) {
      return;
    }
    if (StringDecoder.decode( "", "" ).equals(
       uri.getQueryParameter( StringDecoder.decode( "", "" ) ) )) {
      intent.putExtra( EXTRA_MODE, MODE_FULL );
      intent.putExtra( EXTRA_HIDE_TOOLBAR, true );
    }
  }

  /**
   * set Toolbar
   *
   * @param canBack support go back
   */
  public void setupToolbar(boolean canBack) {
    if (!canShowToolbar()) {
      return;
    }
    // MODE_ALT uses the alternate toolbar view and other modes use the main one. The toolbar found
    // becomes the support action bar, and the back indicator is then chosen to match it.
    Toolbar toolbar;
    if (mode == MODE_ALT) {
      toolbar = findViewById( R.id.toolbar_1 );
    } else {
      toolbar = findViewById( R.id.toolbar );
    }
    if (toolbar != null) {
      setSupportActionBar( toolbar );
    }

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled( canBack );
      actionBar.setDisplayShowHomeEnabled( canBack );
      if (mode == MODE_ALT) {
        actionBar.setHomeAsUpIndicator( R.drawable.tp_ic_back );
      } else {
        actionBar.setHomeAsUpIndicator( R.drawable.tp_ic_back_black );
      }
    }
  }

  /**
   * add Fragment
   */
  public void addFragment() {
    // The intent's extras become the fragment's arguments, so it sees the title, URL and mode set
    // by buildIntent and applyDeepLinkExtras. The FRAGMENT_TAG tag lets onNewIntent find the
    // fragment again.
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    Fragment targetFragment = WebViewFragment.newInstance( getIntent().getExtras() );
    fragmentTransaction.add( R.id.container, targetFragment, FRAGMENT_TAG );
    fragmentTransaction.commit();
  }

  public final void applyOrientation() {
    if (getIntent() == null) {
      return;
    }
    String url = getIntent().getStringExtra( EXTRA_URL );
    if (TextUtils.isEmpty( url )) {
      return;
    }
    Uri uri = Uri.parse( url );
    String orientation =
       uri.getQueryParameter( StringDecoder.decode( "", "" ) );
    // Portrait is the fallback: a missing parameter makes parseInt(null) throw, and the catch
    // keeps this value. For example, a parameter of "0" requests landscape, since
    // SCREEN_ORIENTATION_LANDSCAPE is 0.
    int orientationValue = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    try {
      orientationValue = Integer.parseInt( orientation );
    } catch (Exception e) {
      e.printStackTrace();
    }
    setRequestedOrientation( orientationValue );
  }

  //    ################## Android 基类模板方法 ##################

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult( requestCode, resultCode, data );
    // The result goes to each added fragment attached to this activity, then to WebViewConfig and
    // to the login entry point, so each can match its own request code.
    List<Fragment> fragments = getSupportFragmentManager().getFragments();
    for (Fragment fragment : fragments) {
      if (fragment != null) {
        if (fragment.isAdded()) {
          if (fragment.getActivity() != null) {
            if (fragment.getActivity() == this) {
              fragment.onActivityResult( requestCode, resultCode, data );
            }
          }
        }
      }
    }
    WebViewConfig.getInstance()
       .dispatchActivityResult( this, requestCode, resultCode, data );
    LoginEntry.INSTANCE.onActivityResult( requestCode, resultCode, data );
  }

  @Override
  public void onBackPressed() {
    // True here means a WebViewFragment consumed the back press, so the default handling is
    // skipped. Only visible, added WebViewFragments attached to this activity are asked, and the
    // loop stops at the first one that handles it.
    boolean callSuper = false;
    try {
      if (!isDestroyed()) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
          List<Fragment> fragmentList = fragmentManager.getFragments();
          if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
              if (fragment != null && fragment.isAdded() && fragment.getUserVisibleHint() &&
                  fragment instanceof WebViewFragment) {
                if (fragment.getActivity() != null) {
                  if (fragment.getActivity() == this) {
                    if (((WebViewFragment) fragment).handleBackPress()) {
                      callSuper = true;
                      break;
                    }
                  }
                }
              }
            }
          }
        }
      }
      if (!callSuper) {
        super.onBackPressed();
      }
    } catch (Exception ex) {
      finish();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Runs before super.onCreate and setContentView, so the orientation request and the rewritten
    // extras are in place before views are built.
    handleIntent();
    super.onCreate( savedInstanceState );
    // enableSlowWholeDocumentDraw must be called before any WebView is created, hence before
    // setContentView and the fragment.
    if (getIntent().getBooleanExtra( EXTRA_SLOW_DRAW, false )) {
      WebView.enableSlowWholeDocumentDraw();
    }
    setContentView( R.layout.tp_activity_web_browser );

    boolean hideToolbar = false;
    if (getIntent() != null) {
      mode = getIntent().getIntExtra( EXTRA_MODE, MODE_DEFAULT );
      hideToolbar = getIntent().getBooleanExtra( EXTRA_HIDE_TOOLBAR, false );
    }
    // Either the alternate bar or a hidden toolbar selects the light status bar style.
    boolean isNeedFullScreenStyle = mode == MODE_ALT || hideToolbar;
    WindowUtils.setLightStatusBar( this, isNeedFullScreenStyle );
    initViews();
    // A missing extra counts as dark, matching createIntent.
    boolean dark = getIntent().getBooleanExtra( EXTRA_DARK_THEME, true );
    applyTheme( dark );

    // Set last, so this indicator replaces the ones chosen in setupToolbar and applyTheme.
    ActionBar actionBar = getSupportActionBar();
    if (null != actionBar) {
      actionBar.setHomeAsUpIndicator(
         R.drawable.tp_browser_ic_arrow_left_dark );
    }
  }

  @Override
  public void onNewIntent(Intent newIntent) {
    super.onNewIntent( newIntent );
    if (newIntent != null) {
      // Reuses the fragment added under FRAGMENT_TAG instead of adding another, and ignores the
      // new intent if no such fragment exists. showToolbar defaults to true here. mode is updated,
      // but the views set up by initViews are not rebuilt.
      Fragment fragment = getSupportFragmentManager().findFragmentByTag( FRAGMENT_TAG );
      if (fragment instanceof WebViewFragment) {
        WebViewFragment webViewFragment = (WebViewFragment) fragment;
        String title = newIntent.getStringExtra( EXTRA_TITLE );
        String url = newIntent.getStringExtra( EXTRA_URL );
        boolean showToolbar = newIntent.getBooleanExtra( EXTRA_SHOW_TOOLBAR, true );
        mode = newIntent.getIntExtra( EXTRA_MODE, MODE_DEFAULT );
        webViewFragment.load( title, url, showToolbar );
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The up arrow is handled exactly like the back key, so the fragment still gets a chance to
      // consume it.
      case android.R.id.home: {
        onBackPressed();
        return true;
      }
      default: {
        break;
      }
    }
    return super.onOptionsItemSelected( item );
  }

  /**
   * Takes effect only when an action bar exists, and titleView and rightButton must already be
   * assigned by initViews. 0xff2D2D2D is opaque dark grey and 0xFFFFFFFF is opaque white.
   */
  public void applyTheme(boolean dark) {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      if (dark) {
        int action_color = 0xff2D2D2D;
        actionBar.setHomeAsUpIndicator( R.drawable.tp_ic_back_black );
        titleView.setTextColor( action_color );
        rightButton.setTextColor( action_color );
      } else {
        int action_color = 0xFFFFFFFF;
        actionBar.setHomeAsUpIndicator( R.drawable.tp_ic_back );
        titleView.setTextColor( action_color );
        rightButton.setTextColor( action_color );
      }
    }
  }

  /**
   * Must run after setContentView and after mode is set. MODE_FULL hides both bars but still binds
   * the main bar's views, so applyTheme has views to color.
   */
  public final void initViews() {
    webContent = this.findViewById( R.id.web_content );
    appBarLayout = this.findViewById( R.id.app_bar_layout );
    appBarLayoutAlt = this.findViewById( R.id.app_bar_layout_1 );
    switch (mode) {
      case MODE_DEFAULT: {
        appBarLayout.setVisibility( View.VISIBLE );
        appBarLayoutAlt.setVisibility( View.GONE );
        titleView = this.findViewById( R.id.toolbar_title );
        rightButton = this.findViewById( R.id.toolbar_right_btn );
        rightImage = this.findViewById( R.id.toolbar_right_image );
        break;
      }

      case MODE_ALT: {
        appBarLayout.setVisibility( View.GONE );
        appBarLayoutAlt.setVisibility( View.VISIBLE );
        titleView = this.findViewById( R.id.toolbar_title_1 );
        rightButton = this.findViewById( R.id.toolbar_right_btn_1 );
        rightImage = this.findViewById( R.id.toolbar_right_image_1 );
        break;
      }

      case MODE_FULL: {
        appBarLayout.setVisibility( View.GONE );
        appBarLayoutAlt.setVisibility( View.GONE );
        titleView = this.findViewById( R.id.toolbar_title );
        rightButton = this.findViewById( R.id.toolbar_right_btn );
        rightImage = this.findViewById( R.id.toolbar_right_image );
        break;
      }

      default: {
        break;
      }
    }

    setupToolbar( true );

    // Both bars get a top padding equal to the value from WindowUtils.getDimensionByIdentifier. In
    // MODE_FULL with caching enabled, the web container gets the same top padding.
    appBarLayout.setPadding( 0, WindowUtils.getDimensionByIdentifier( this ), 0, 0 );
    appBarLayoutAlt.setPadding( 0, WindowUtils.getDimensionByIdentifier( this ), 0, 0 );
    if ( this.mode==MODE_FULL && WebViewConfig.getInstance().isCacheEnabled() ) {
        this.webContent.setPadding( 0, WindowUtils.getDimensionByIdentifier( this ), 0, 0 );
    }

    addFragment();
  }

  /**
   * True for MODE_DEFAULT and MODE_ALT; MODE_FULL and any unknown value give false.
   */
  public final boolean canShowToolbar() {
    return mode == MODE_ALT || mode == MODE_DEFAULT;
  }
}
