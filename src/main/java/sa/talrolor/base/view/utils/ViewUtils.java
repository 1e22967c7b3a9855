/*
 * Static helpers that screens share for drawers, text, popup menus, toasts and visibility. Each
 * one acts at once on the views passed in and keeps no state.
 */
package sa.talrolor.base.view.utils;

import android.app.Activity;
import android.support.annotation.MenuRes;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import sa.talrolor.base.utils.InjectUtils;

public class ViewUtils {


	/**
	 * Closes all drawers when the one on the given side is open; otherwise opens that side.
	 */
	public static void toggleNavigation(DrawerLayout drawer, int gravity){
		if(drawer.isDrawerOpen(gravity))
			drawer.closeDrawers();
		else
			drawer.openDrawer(gravity);
	}
	public static void closeNavigations(DrawerLayout drawer){
			drawer.closeDrawers();
	}

	public static String getText(TextView tv){
		return tv.getText().toString();
	}

	public static void setEnableState(View view,boolean val){
		view.setEnabled(val);
		view.setClickable(val);
	}


	public static void showPopMenu(AppCompatActivity activity,View view, @MenuRes int menu, PopupMenu.OnMenuItemClickListener listener){
		PopupMenu popup = new PopupMenu(activity, view, Gravity.TOP | Gravity.RIGHT);
		popup.getMenuInflater().inflate(menu,popup.getMenu());
		popup.setOnMenuItemClickListener(listener);
		popup.show();
	}

	/**
	 * Items are added in array order with default ids, so the listener has to tell them apart by
	 * title.
	 */
	public static void showPopMenu(Activity activity,View view,String[] menu, PopupMenu.OnMenuItemClickListener listener){
		PopupMenu popup = new PopupMenu(activity, view, Gravity.TOP | Gravity.RIGHT);
		for (int i=0;i<menu.length;i++)
			popup.getMenu().add(menu[i]);
		popup.setOnMenuItemClickListener(listener);
		popup.show();
	}

	/**
	 * Uses the application context from InjectUtils, so it works without an activity; the toast
	 * shows for Toast.LENGTH_LONG.
	 */
	public static void showToast(String msg) {
		Toast.makeText(InjectUtils.getAppContext(), msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * GONE removes the hidden view from layout as well as from sight.
	 */
	public static void transferVisibility(View viewToHide, View viewToShow) {
		viewToHide.setVisibility(View.GONE);
		viewToShow.setVisibility(View.VISIBLE);
	}
}
