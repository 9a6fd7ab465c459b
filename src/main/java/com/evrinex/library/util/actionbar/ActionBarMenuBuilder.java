/*
 * Builds parallel arrays describing a navigation menu: a label, an icon character, a color, a
 * pressed/focused background and icon and title color lists for each slot. Slot i of every array
 * describes the item whose id is menuIds.get(i); ids 0 to 3 are always present and 4 to 7 depend
 * on configuration toggles. The constructor sizes all arrays from menuIds and then fills them
 * through init, and the getters hand out the arrays themselves, so changes a caller makes are seen
 * by the builder and by other callers.
 */
package com.evrinex.library.util.actionbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;

import com.evrinex.library.AppResources.ColorResources;
import com.evrinex.library.AppResources.DrawableResources;
import com.evrinex.library.AppResources.StringResources;
import com.evrinex.library.HomeStylerApplication;
import com.evrinex.library.util.HomeStylerUtils;

import java.util.ArrayList;

public class ActionBarMenuBuilder {

    private StateListDrawable[] backgrounds;

    private ColorStateList[] iconColors;

    private ColorStateList[] titleColors;

    private char[] iconChars;

    private int[] colors;

    private String[] labels;

    /**
     * Runs as a field initializer, before the constructor body, so the constructor can size its
     * arrays from it; buildMenuIds therefore cannot rely on context, which is still null at that
     * point.
     */
    private ArrayList<Integer> menuIds = buildMenuIds();

    private Context context;

    public ActionBarMenuBuilder() {

        int size = menuIds.size();

        labels = new String[size];
        iconChars = new char[size];
        colors = new int[size];
        backgrounds = new StateListDrawable[size];
        iconColors = new ColorStateList[size];
        titleColors = new ColorStateList[size];
        // Must be set before init, since every loader reads strings, colors or drawables through
        // it.
        context = HomeStylerApplication.getAppContext();
        init();
    }

    private void init(){
        loadLabels();
        loadIconChars();
        loadColors();
        // Must follow loadColors: the icon color lists built there read colors[i] for the idle
        // states.
        loadBackgrounds();
    }

    private ArrayList<Integer> buildMenuIds(){

        ArrayList<Integer> customMagazineMenuItems = new ArrayList<Integer>();
        customMagazineMenuItems.add(0);
        customMagazineMenuItems.add(1);
        customMagazineMenuItems.add(2);
        customMagazineMenuItems.add(3);

        // Optional ids are appended in ascending order, so positions can shift: with the 2D
        // gallery off, the magazine and professional index on and both white-label flags off, the
        // list is [0, 1, 2, 3, 5, 6] and slot 4 holds id 5.
        if(HomeStylerUtils.getConfigBoolean("toggleFeatures", "feature_2d_gallery", true)){
            customMagazineMenuItems.add(4);
        }
        if(HomeStylerUtils.getConfigBoolean("toggleFeatures", "feature_magazine_gallery", true)){
            customMagazineMenuItems.add(5);
        }

        if(HomeStylerUtils.getConfigBoolean("toggleFeatures", "feature_professional_index", true)){
            customMagazineMenuItems.add(6);
        }
        // Id 7 is included when either white-label flag is set; both default to false, whereas the
        // three toggles above default to true.
        if(HomeStylerUtils.getConfigBoolean("toggleFeatures", "white_label_magazine_gallery", false) || HomeStylerUtils.getConfigBoolean("toggleFeatures", "white_label_magazine_gallery_show_as_disabled", false)){
            customMagazineMenuItems.add(7);
        }

        return customMagazineMenuItems;

    }

    /**
     * Public, and also called by reset, so it overwrites every slot in the shared labels array,
     * undoing earlier edits made through getMenuTitles.
     */
    public void loadLabels(){

        labels[0] =  context.getString(StringResources.menu_option_sign_in);
        labels[1] = context.getString(StringResources.menu_option_new_design);
        labels[2] = context.getString(StringResources.menu_option_3d_design_stream);
        labels[3] = context.getString(StringResources.catalog);

        // From slot 4 on, the text is chosen by the id stored in that slot, not by the slot index,
        // because disabled features leave gaps in the id sequence; since buildMenuIds only appends
        // ids 4 to 7 there, each slot is filled.
        for(int i=4; i<menuIds.size(); i++){
            if(4==menuIds.get(i)){
                labels[i] = context.getString(StringResources.menu_option_2d_design_stream);
            }else if(5==menuIds.get(i)){
                labels[i] = context.getString(StringResources.menu_option_articles_design_stream);
            }else if(6==menuIds.get(i)){
                labels[i] = context.getString(StringResources.menu_option_professionals);
            }else if(7==menuIds.get(i)){
                labels[i] = context.getString(StringResources.menu_option_white_label_magazine);
            }
        }

    }

    private void loadIconChars(){

        // Only the first character of each string resource is kept, so an empty resource string
        // would throw StringIndexOutOfBoundsException.
        iconChars[0] = context.getString(StringResources.icon_my_homestyler).charAt(0);
        iconChars[1] = context.getString(StringResources.icon_create_new_design).charAt(0);
        iconChars[2] = context.getString(StringResources.icon_3d_design_stream).charAt(0);
        iconChars[3] = context.getString(StringResources.icon_catalog).charAt(0);
        for(int i=4; i<menuIds.size(); i++){
            if(4==menuIds.get(i)){
                iconChars[i] = context.getString(StringResources.icon_photo_gallery).charAt(0);
            }else if(5==menuIds.get(i)){
                iconChars[i] = context.getString(StringResources.icon_articles).charAt(0);
            }else if(6==menuIds.get(i)){
                iconChars[i] = context.getString(StringResources.icon_professional_index).charAt(0);
            }else if(7==menuIds.get(i)){
                // Id 7 reuses the articles icon of id 5; loadColors and loadBackgrounds likewise
                // reuse the magazine color and drawable for it.
                iconChars[i] = context.getString(StringResources.icon_articles).charAt(0);
            }
        }

    }

    private void loadColors(){

        colors[0] = context.getResources().getColor(
                ColorResources.actionbar_menu_my_homestyler);
        colors[1] = context.getResources().getColor(
                ColorResources.actionbar_menu_create_new_design);
        colors[2] = context.getResources().getColor(
                ColorResources.actionbar_menu_3d_design_stream);
        colors[3] = context.getResources().getColor(
                ColorResources.actionbar_menu_catalog);
        for(int i=4; i<menuIds.size(); i++){
            if(4==menuIds.get(i)){
                colors[i] = context.getResources().getColor(
                        ColorResources.actionbar_menu_photo_gallery);
            }else if(5==menuIds.get(i)){
                colors[i] = context.getResources().getColor(
                        ColorResources.actionbar_menu_magazine);
            }else if(6==menuIds.get(i)){
                colors[i] = context.getResources().getColor(
                        ColorResources.actionbar_menu_professional_index);
            }else if(7==menuIds.get(i)){
                colors[i] = context.getResources().getColor(
                        ColorResources.actionbar_menu_magazine);
            }


        }

    }

    private void loadBackgrounds(){

        // Holds the pressed/focused drawable resource id for each slot, matched to the same ids as
        // the other loaders.
        int[] selected = new int[menuIds.size()];

        selected[0] = DrawableResources.actionbar_menu_my_homestyler_selected;
        selected[1] = DrawableResources.actionbar_menu_create_new_design_selected;
        selected[2] = DrawableResources.actionbar_menu_3d_design_stream_selected;
        selected[3] = DrawableResources.actionbar_menu_catalog_selected;
        for(int i=4; i < menuIds.size(); i++){
            if(4==menuIds.get(i)){
                selected[i] = DrawableResources.actionbar_menu_photo_gallery_selected;
            }else if(5==menuIds.get(i)){
                selected[i] = DrawableResources.actionbar_menu_magazine_selected;
            }else if(6==menuIds.get(i)){
                selected[i] = DrawableResources.actionbar_menu_professional_index_selected;
            }else if(7==menuIds.get(i)){
                selected[i] = DrawableResources.actionbar_menu_magazine_selected;
            }
        }

        Resources resource = context.getResources();

        for (int i = 0; i < backgrounds.length; i++) {

            // Every slot shares the same idle background; only the pressed and focused drawable
            // differs per item.
            int normal = DrawableResources.actionbar_menu_other_item_bg;
            int selectedId = selected[i];

            StateListDrawable selector = new StateListDrawable();
            // A StateListDrawable uses the first state set that matches, in the order added, so
            // pressed and focused must come before the negated entries: a focused view that is not
            // pressed would otherwise match the not-pressed entry and show the idle background.
            // The empty set last is the catch-all.
            selector.addState(new int[]{android.R.attr.state_pressed}, resource.getDrawable(selectedId));
            selector.addState(new int[]{android.R.attr.state_focused}, resource.getDrawable(selectedId));
            selector.addState(new int[]{-android.R.attr.state_pressed}, resource.getDrawable(normal));
            selector.addState(new int[]{-android.R.attr.state_focused}, resource.getDrawable(normal));
            selector.addState(new int[]{}, resource.getDrawable(normal));

            backgrounds[i] = selector;

            int disabled = resource.getColor(
                    ColorResources.actionbar_menu_disabled);

            // colors is sized from the same menuIds count as backgrounds, so every slot gets an
            // icon and a title color list.
            if (i < colors.length) {
                int selectedIcon = resource.getColor(
                        ColorResources.actionbar_menu_icon_selected);

                // ColorStateList also picks the first matching spec, so the disabled entry comes
                // first and a disabled item shows the disabled color even while pressed; otherwise
                // pressed or focused shows the shared selected icon color and any other state the
                // item's own color.
                ColorStateList iconColor = new ColorStateList(new int[][]{
                        new int[]{-android.R.attr.state_enabled}, // disabled
                        new int[]{android.R.attr.state_pressed}, // pressed
                        new int[]{android.R.attr.state_focused}, // focused
                        new int[]{-android.R.attr.state_pressed},
                        new int[]{-android.R.attr.state_focused},
                        new int[]{} // default
                }, new int[]{disabled, selectedIcon, selectedIcon,
                        colors[i], colors[i], colors[i]});

                iconColors[i] = iconColor;
            }

            if (i < colors.length) {
                int selectedText = resource.getColor(
                        ColorResources.actionbar_menu_title_selected);
                int defaultText = resource.getColor(
                        ColorResources.menus_clickable_text_color);

                // Unlike the icon list, titles use one shared text color when idle rather than the
                // per-item color.
                ColorStateList titleColor = new ColorStateList(new int[][]{
                        new int[]{-android.R.attr.state_enabled}, // disabled
                        new int[]{android.R.attr.state_pressed}, // pressed
                        new int[]{android.R.attr.state_focused}, // focused
                        new int[]{-android.R.attr.state_pressed},
                        new int[]{-android.R.attr.state_focused},
                        new int[]{} // default
                }, new int[]{disabled, selectedText, selectedText,
                        defaultText, defaultText, defaultText});

                titleColors[i] = titleColor;
            }

        }

    }

    /**
     * This and the getters below return the builder's own list and arrays rather than copies, so a
     * caller's writes change what every other caller sees.
     */
    public ArrayList<Integer> getMenuIds() {
        return menuIds;
    }

    public StateListDrawable[] getBackgrounds() {
        return backgrounds;
    }

    public ColorStateList[] getIconColors() {
        return iconColors;
    }

    public char[] getIconChars() {
        return iconChars;
    }

    public int[] getColors() {
        return colors;
    }

    public String[] getMenuTitles() {
        return labels;
    }

    public ColorStateList[] getTitleColors() {
        return titleColors;
    }

    /**
     * Reloads the labels and returns the shared array, so a caller can then overwrite entry 0.
     */
    public String[] reset() {
        loadLabels();
        return labels;
    }

}
