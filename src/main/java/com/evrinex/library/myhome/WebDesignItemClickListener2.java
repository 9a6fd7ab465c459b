/*
 * Item click listener for one project's horizontal grid of web designs. It forwards the project's
 * position, and the position of the tapped design within that grid, to the fragment held as the
 * adapter's callbacks.
 */
package com.evrinex.library.myhome;

import android.view.View;

import com.evrinex.library.controls.colorPicker.TwoWayAdapterView;
import com.evrinex.library.util.parsedObjects.WebDesignProject;

class WebDesignItemClickListener2 implements TwoWayAdapterView.OnItemClickListener
{
    private final WebDesignProject project;
    final WebDesignsAdapter adapter;
    
    WebDesignItemClickListener2(WebDesignsAdapter adapter, WebDesignProject project)
    {
        this.adapter=adapter;
        this.project = project;
    }
    
    @Override
    public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
        // position is the index inside this project's grid, not the row in the outer project list.
        adapter.callbacks.openDesign(project.getProjectPosition(), position);
        
    }
}
