/*
 * One-method callback an implementer uses to start loading more data.
 */
package sa.talrolor.base.view.utils;

public interface EndlessRecyclerEvents {

	void startLoading();
}
