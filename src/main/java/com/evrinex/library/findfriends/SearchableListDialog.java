/*
 * Base for friend-list dialogs with a search box. The constructor hooks a FilterTextWatcher to
 * filterEditText. populateList builds a FindFriendsAdapter for a list and shows the box only when
 * asked to and the list has items.
 */
package com.evrinex.library.findfriends;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evrinex.library.AppResources;
import com.evrinex.library.dialogs.BaseDialog;
import com.evrinex.library.myhome.MyHomeItem;
import com.evrinex.library.myhome.ProfilePageActivity;

import java.util.ArrayList;

public class SearchableListDialog extends BaseDialog{

    protected EditText filterEditText;
    protected FindFriendsAdapter adapter;

    public SearchableListDialog(Context context){
        super(context, AppResources.StyleResources.custom_dialog);

        // getDialogLayout is a subclass override called from this constructor before the subclass
        // fields are set, so it must return a constant.
        if(getDialogLayout() != 0){
            filterEditText = (EditText) findViewById(AppResources.IdResources.filterEditText);
            filterEditText.addTextChangedListener(new FilterTextWatcher(this));
        }
    }

    public void populateList(ArrayList<MyHomeItem> list, ListView listView, final ProfilePageActivity activity, int listType, boolean showFilterBox){
        // A null list leaves the current adapter and view unchanged.
        if(list != null) {
            adapter = new FindFriendsAdapter(activity, list, listType);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            if (showFilterBox && list != null && list.size() > 0) {
                filterEditText.setVisibility(View.VISIBLE);
            }
        }
    }
}
