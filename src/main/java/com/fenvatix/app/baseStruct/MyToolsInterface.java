/*
 * Contract for components that supply network, image and storage helpers plus a Context, and
 * accept a listener told when the component is destroyed.
 */
package com.fenvatix.app.baseStruct;

import android.content.Context;

import com.fenvatix.net.DataCache.ImageController;
import com.fenvatix.net.DataCache.SaveReadController;
import com.fenvatix.net.request2.RequestHelper;

public interface MyToolsInterface {
    public RequestHelper getNetControl();

    public ImageController getImageController(int channelNums);

    public SaveReadController getSave_Read_Controller();

    public Context getMyContext();

    void setLifeCycleListenerInterface(
            LifeCycleListenerInterface lifeCycleListener);

    public interface LifeCycleListenerInterface {
        void onDestroyed(MyToolsInterface mData);
    }
}
