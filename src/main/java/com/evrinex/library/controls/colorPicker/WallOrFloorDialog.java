/*
 * Offers a choice between painting walls and flooring and hands that choice to the owning
 * ToolActivity. Each button logs an offline-access event when AppState.isOnline() is false,
 * dismisses the dialog and logs the choice. It then calls activity.showColorPicker with (true,
 * true) for walls or (false, false) for flooring. The layout, size, top margin, title and border
 * come from the BaseDialog hooks overridden below.
 */
package com.evrinex.library.controls.colorPicker;

import android.view.View;

import com.evrinex.library.AppResources;
import com.evrinex.library.ToolActivity;
import com.evrinex.library.dialogs.BaseDialog;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState;

public class WallOrFloorDialog extends BaseDialog {

    private View wallOrFloorWallsBtn;
    private View wallOrFloorFloorBtn;

    public WallOrFloorDialog(final ToolActivity activity) {
        super(activity,AppResources.StyleResources.custom_dialog);

        // Both buttons are looked up right after the BaseDialog constructor, which must already
        // have set the content view; otherwise findViewById returns null and setting the listeners
        // throws.
        wallOrFloorWallsBtn = findViewById(AppResources.IdResources.wallOrFloorWallsBtn);
        wallOrFloorFloorBtn = findViewById(AppResources.IdResources.wallOrFloorFloorBtn);

        wallOrFloorWallsBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The offline event is logged only when AppState.isOnline() is false.
                if (!AppState.isOnline()) {
                    AnalyticsLogger.logEventWithParam("Offline Style Accessed", "Type", "Walls");
                }
                // Dismissal comes before showColorPicker, so this dialog is already closing when
                // the picker is requested.
                dismiss();
                AnalyticsLogger.logFlurryEvent("paint choosed");
                activity.showColorPicker(true, true);
            }

        });

        wallOrFloorFloorBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!AppState.isOnline()) {
                    AnalyticsLogger.logEventWithParam("Offline Style Accessed", "Type", "Flooring");
                }
                dismiss();
                AnalyticsLogger.logFlurryEvent("flooring choosed");
                activity.showColorPicker(false, false);
            }
        });
    }

    @Override
    protected int getDialogLayout() {
        return AppResources.LayoutResources.wall_or_floor_popup;
    }

    @Override
    protected int getDialogWidth() {
        return AppResources.DimenResources.wall_or_floor_popup_width;
    }

    @Override
    protected int getDialogHeight() {
        return AppResources.DimenResources.wall_or_floor_popup_height;
    }

    @Override
    protected int getDialogTopMargin() {
        // The top margin reuses the find-friends dimension rather than one of its own.
        return AppResources.DimenResources.dialog_find_friends_search_margin_top;
    }

    @Override
    protected int getTitleLeftImage() {
        return 0;
    }

    @Override
    protected int getTitle() {
        return AppResources.StringResources.style_wall;
    }

    @Override
    protected int getTitleColor() {
        return AppResources.ColorResources.title;
    }

    @Override
    protected int getBorderLine() {
        return AppResources.DrawableResources.find_friends_line_dark;
    }

    @Override
    protected boolean isBack() {
        return false;
    }
}
