/*
 * List adapter with one row per web design project. Each row shows the project name and a
 * horizontal grid built from the urls of the project's assets. A fresh HorizontalWebDesignsAdapter
 * and WebDesignItemClickListener2 are set on every bind. Row views keep their child lookups in a
 * WebDesignViewHolder tag. getView reads from the projects field, while the row count comes from
 * the list given to the ArrayAdapter superclass.
 */
package com.evrinex.library.myhome;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrinex.library.AppResources;
import com.evrinex.library.controls.colorPicker.HorizontalGridViewWebDesigns;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.parsedObjects.Item;
import com.evrinex.library.util.parsedObjects.WebDesignProject;

import java.util.ArrayList;

public class WebDesignsAdapter extends ArrayAdapter<WebDesignProject>
{
    /**
     * The initial empty list is replaced by the constructor argument, and setProjects can swap it
     * again.
     */
    private ArrayList<WebDesignProject> projects = new ArrayList<WebDesignProject>();
    Context context;
    /**
     * Fragment that receives openDesign calls from the grid click listeners.
     */
    WebDesignsFragment callbacks;
    
    public WebDesignsAdapter(Context context, WebDesignsFragment webDesignsFragment, ArrayList<WebDesignProject> projects)
    {
        super(context, AppResources.LayoutResources.lst_web_designs, projects);
        this.context=context;
        this.projects = projects;
        this.callbacks=webDesignsFragment;
        notifyDataSetChanged();
    }
    
    public void setProjects(ArrayList<WebDesignProject>p)
    {
        // Only this field changes; the list held by ArrayAdapter, which drives getCount, stays the
        // one passed to the constructor.
        this.projects=p;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        WebDesignViewHolder holder=null;
        if(convertView==null)
        {
            convertView = ((Activity) getContext()).getLayoutInflater().inflate(AppResources.LayoutResources.lst_web_designs, null);
            holder = new WebDesignViewHolder();
            holder.projectName=(TextView) convertView.findViewById(AppResources.IdResources.webDesignsProjectName);
            holder.grid= (HorizontalGridViewWebDesigns) convertView.findViewById(AppResources.IdResources.gridViewWebDesigns);
            convertView.setTag(holder);
        }
        else
        {
            holder = (WebDesignViewHolder) convertView.getTag();
        }
        // A position beyond the projects list is logged along with the ArrayAdapter count, and no
        // row is returned.
        if(position<projects.size())
        {
            WebDesignProject project = projects.get(position);
            holder.projectName.setText(project.getProjectName());
            ArrayList<String> imgUrls = new ArrayList<String>();
            // Asset urls are copied in order, so grid index i matches asset i of the project.
            for(int i=0; i<project.getAssests().size(); i++)
            {
                imgUrls.add(project.getAssests().get(i).getUrl());
            }
            // A new inner adapter and listener on each bind keep a recycled row tied to its
            // current project.
            holder.grid.setAdapter(new HorizontalWebDesignsAdapter(context, imgUrls));
            holder.grid.setOnItemClickListener(new WebDesignItemClickListener2(this, project));
        }
        else
        {
            AnalyticsLogger.logDeviceEvent(new String[] {"Error-GetView out of bounds!", "MyWebDesignsAdapter", "Position: " + String.valueOf(position), "Count: " + String.valueOf(this.getCount())});
            return null;
            
        }
        return convertView;
    }
    
    static class WebDesignViewHolder
    {
        TextView                      projectName;
        HorizontalGridViewWebDesigns grid;
    }
    
    /**
     * There is a single row layout, so every recycled view carries a WebDesignViewHolder tag.
     */
    @Override
    public int getViewTypeCount()
    {
    	return 1;
    }
    @Override
    public int getItemViewType(int position)
    {
    	return 0;
    }
}
