/*
 * Removes views that were added to the main layout and tracked in addedViews. With a null view, it
 * removes and forgets every tracked view. Otherwise it removes the one view, and if that view
 * carries a "collection" tag, it renumbers the remaining collection tags so their indices stay
 * consecutive.
 */
package com.evrinex.library;

import android.view.View;

class RemoveCollectionViewTask implements Runnable {
    final ToolActivity activity;
    private final View view;

    RemoveCollectionViewTask(ToolActivity toolActivity, View view) {
        this.activity = toolActivity;
        this.view = view;
    }

    @Override
    public void run() {
        int num;
        if (this.view == null) {
            for (View v : this.activity.addedViews) {
                this.activity.mainLayout.removeView(v);
            }
            this.activity.addedViews.clear();
            return;
        }
        // Tags are cast to String, so a tag of any other type throws ClassCastException.
        String temp = (String) this.view.getTag();
        this.activity.mainLayout.removeView(this.view);
        this.activity.addedViews.remove(this.view);
        if (temp != null && temp.startsWith("collection")) {
            // The segment after the first "___" is the index, and it must parse as an int.
            int index = Integer.parseInt(temp.split("___")[1]);
            // Shift the index of every later collection tag down by one.
            for (View view : this.activity.addedViews) {
                temp = (String) view.getTag();
                if (temp != null && temp.startsWith("collection")) {
                    String[] strs = temp.split("___");
                    num = Integer.parseInt(strs[1]);
                    if (num > index) {
                        StringBuilder newValue = new StringBuilder();
                        // Example: removing index 2 turns a tag "collection___5___x" into
                        // "collection___4___x" and leaves "collection___1___x" as it is.
                        for (int i = 0; i < strs.length; i++) {
                            if (i == 1) {
                                newValue.append(num - 1);
                            } else {
                                newValue.append(strs[i]);
                            }
                            if (i < strs.length - 1) {
                                newValue.append("___");
                            }
                        }
                        view.setTag(newValue.toString());
                    }
                }
            }
        }
    }
}
