/*
 * Base dialog that builds a shared frame (top bar with back button and title, optional border
 * line, inner container) around a layout supplied by a subclass. Subclasses change behaviour only
 * by overriding the protected hook methods, which the constructor reads once. Because these hooks
 * run inside the superclass constructor, an override must not depend on subclass instance fields,
 * which are not yet assigned at that point. If getDialogLayout returns 0, the default, no frame is
 * built and the subclass must set its own content view.
 */
package com.evrinex.library.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evrinex.library.AppResources;
import com.evrinex.library.util.AppState;

/**
 * This class has all the logic behind show dialogs. To add a new dialog, simply override the specific
 * config values of the BaseDialog class.
 *
 */
public class BaseDialog
extends Dialog
{
	/**
	 * Kept so that resources can be read during construction.
	 */
	private Context m_context;

	protected int getDialogLayout() { return 0;}
	protected int getDialogWidth() { return 0; }
	protected int getDialogHeight() { return 0; }
	protected int getDialogTopMargin() { return 0; }
	protected int getTitleLeftImage() { return 0; }
    protected int getTitle() { return 0; }
    protected int getTitleColor() { return 0; }
    protected int getBorderLine() { return 0; }
	protected boolean isBack(){ return false; }
	protected boolean withTopBar() { return true; } 	
	protected boolean isFullscreen() { return false; } 
	    
    public BaseDialog (Context context, int theme)
    {
        // Tapping outside the dialog cancels it.
        super(context,theme);
        setCanceledOnTouchOutside(true);
        this.m_context = context;
        
       
        // A zero layout id skips the whole frame setup, leaving the dialog empty for the subclass.
        if (getDialogLayout() != 0)
        {
            this.setContentView(AppResources.LayoutResources.homestyler_base_dialog);        	
        	// The subclass layout is inflated into the inner container of the shared base layout,
        	// so both id sets must be present in that view tree.
        	getLayoutInflater().inflate(getDialogLayout(), (ViewGroup) this.findViewById(AppResources.IdResources.homestylerInnerContainer));
        
            LinearLayout dialogContainer = (LinearLayout) this.findViewById(AppResources.IdResources.homestylerDialogContainer);
            ImageButton btnBack = (ImageButton) this.findViewById(AppResources.IdResources.homestylerBtnBack);
            Button btnTitle = (Button) this.findViewById(AppResources.IdResources.homestylerBtnTitle);

            View borderLine = this.findViewById(AppResources.IdResources.homestylerBorderLine);            
            FrameLayout innerContainer = (FrameLayout) this.findViewById(AppResources.IdResources.homestylerInnerContainer);
            RelativeLayout topBar = (RelativeLayout) this.findViewById(AppResources.IdResources.homestylerDialogTopBar);
            // The border line is hidden by default and shown again below only when getBorderLine
            // returns nonzero.
            borderLine.setVisibility(View.GONE);
            
            
            // getDimension returns pixels as a float, and the cast truncates them; for example
            // 300.7 becomes 300.
            int dialogWidth = (int)(m_context.getResources().getDimension(getDialogWidth()));
            int dialogHeight = (int)(m_context.getResources().getDimension(getDialogHeight()));
            
            // A zero height means wrap content. A height above AppState.getScreenHeight() means
            // fill the parent.
            if (dialogHeight == 0)
            {
            	dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            }else if(dialogHeight > AppState.getScreenHeight()){
            	dialogHeight = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            
            // Width follows the same rule, bounded by AppState.getScreenWidth().
            if (dialogWidth == 0){
            	dialogWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            }else if(dialogWidth > AppState.getScreenWidth()){
            	dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            	
            	
            FrameLayout.LayoutParams dialogParams = new FrameLayout.LayoutParams(dialogWidth,dialogHeight);
            
            // A nonzero top margin pins the window to the top centre with that margin; otherwise
            // the dialog is centred.
            if (m_context.getResources().getDimension(getDialogTopMargin()) != 0)
            {
            	dialogParams.topMargin = (int)(m_context.getResources().getDimension(getDialogTopMargin()));
            	getWindow().setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
            }else{
            	getWindow().setGravity(Gravity.CENTER);
            }
            
            // The window gets the same size as the container, including the WRAP_CONTENT or
            // MATCH_PARENT values chosen above.
            getWindow().setLayout(dialogWidth, dialogHeight);
            dialogContainer.setLayoutParams(dialogParams);

          
            // The back button is shown and wired to a DismissClickListener for this dialog only
            // when isBack returns true.
            if(isBack()){
            	btnBack.setVisibility(View.VISIBLE);
            	btnBack.setOnClickListener(new DismissClickListener(this));
            }

            // The returned value is used as a drawable resource id placed to the left of the title
            // text.
            if(getTitleLeftImage()!= 0){
            	btnTitle.setCompoundDrawablesWithIntrinsicBounds((getTitleLeftImage()),0,0,0);
            }
            // Text and colour are set together, so a subclass that supplies a title must also
            // return a valid colour resource from getTitleColor.
            if (getTitle() != 0){
            	btnTitle.setText(m_context.getResources().getString(getTitle()));
            	btnTitle.setTextColor(m_context.getResources().getColor(getTitleColor()));
            }            
            if (getBorderLine()!= 0){
            	borderLine.setVisibility(View.VISIBLE);            	
            }
            
            if (withTopBar()){
            	topBar.setVisibility(View.VISIBLE);            	
            }else{
            	topBar.setVisibility(View.GONE);
            }            
            
            if(isFullscreen() && AppState.smallestWidthBucket==0){
            	DisplayMetrics displayMetrics = new DisplayMetrics();
            	((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);            	
            	int screenWidth = displayMetrics.widthPixels; 
                AppState.getScreenHeight();
            }
            
            dialogContainer.invalidate();              
        }
        
    }

}
