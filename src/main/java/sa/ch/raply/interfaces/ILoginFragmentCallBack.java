/*
 * Lets a login fragment hand its LoginModel result to its host and ask for the sheet to close.
 */
package sa.ch.raply.interfaces;

import sa.talrolor.base.retrofit.LoginModel;

public interface  ILoginFragmentCallBack {

    public void onLoginComplete(LoginModel loginModel);

    public  void dismissSheet();
}
