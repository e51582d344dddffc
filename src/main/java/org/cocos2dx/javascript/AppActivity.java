package org.cocos2dx.javascript;

import app.core.MainActivity;

/** The game's own activity. */
public class AppActivity extends MainActivity {
}
