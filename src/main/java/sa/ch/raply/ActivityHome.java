/*
 * Screen with no click handling of its own that reports its class name to the base activity.
 */
package sa.ch.raply;

import android.view.View;

import sa.talrolor.base.component.BaseSimpleActivity;

public class ActivityHome extends BaseSimpleActivity {

	@Override
	protected String getActivityName () {
		return getClass().getName();
	}

	@Override
	public void onClick (View v) {

	}
}
