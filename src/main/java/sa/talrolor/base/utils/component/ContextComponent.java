package sa.talrolor.base.utils.component;

import android.app.Application;

/**
 * BaseComponent's dependency: hands it the running Application.
 */
public interface ContextComponent {

    Application getContext();
}
