package com.evrinex.library.util.actionbar;

import com.actionbarsherlock.app.ActionBar;

public class ActionBarTitleHelper {

    private final ActionBar actionBar;

    private CharSequence originalTitle;

    private CharSequence savedTitle;

    public ActionBarTitleHelper(ActionBar actionBar) {
        this.actionBar = actionBar;
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        // The first title is captured once. savedTitle starts equal to it, and holds the title
        // that showed when the original one was last brought back.
        originalTitle = actionBar.getTitle();
        savedTitle = originalTitle;
    }

    public void restoreSavedTitle(){
        actionBar.setTitle(savedTitle);
    }

    public void restoreOriginalTitle(){
        savedTitle = actionBar.getTitle();
        actionBar.setTitle(originalTitle);
    }

}
