/*
 * Turns messages about a download into actions and UI updates on a DownloadDialog: what 0 starts
 * downloading the dialog's app, 1 reflects a task's state change and 2 reports its progress. The
 * dialog's downloader, appInfo and views are read and changed directly, so the dialog must have
 * created them before messages arrive. Messages with any other what value are ignored.
 */
package com.drararo.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.drararo.sdk.download.DownloadTask;
import com.drararo.sdk.util.Logger;

class DownloadHandler extends Handler {

    final DownloadDialog owner;

    DownloadHandler(DownloadDialog downloadDialog) {
        owner = downloadDialog;
    }

    /**
     * handleMessage runs on the thread of the Looper this handler was bound to, so the view
     * changes here are only valid when that is the UI thread.
     */
    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                // A fresh task is built from the app's url and name each time message 0 is
                // handled.
                owner.downloader.start(owner.createTask(owner.appInfo.url, owner.appInfo.name));
                break;
            case 1:
                DownloadTask stateTask = (DownloadTask) message.obj;
                // A message without a DownloadTask object is ignored, as in case 2.
                if (stateTask != null) {
                    Logger.d((new StringBuilder("\u4E0B\u8F7D\u72B6\u6001----\u003E")).append(stateTask.getState()).toString());
                    // States 3, STATE_FAILED and 6 reset the text and show the progress area.
                    // STATE_DONE makes it INVISIBLE, which keeps its space. Both hide the hint. Any
                    // other state updates the progress.
                    switch (stateTask.getState()) {
                        case 3:
                        case DownloadTask.STATE_FAILED:
                        case 6:
                            owner.downloadText.setText("\u514D\u8D39\u4E0B\u8F7D");
                            owner.progressLayout.setVisibility(View.VISIBLE);
                            owner.hintLayout.setVisibility(View.GONE);
                            break;
                        case DownloadTask.STATE_DONE:
                            owner.downloadText.setText("\u70B9\u51FB\u5B89\u88C5");
                            owner.progressLayout.setVisibility(View.INVISIBLE);
                            owner.hintLayout.setVisibility(View.GONE);
                            break;
                        default:
                            owner.updateProgress(true, stateTask.getProgress());
                            break;
                    }
                }
                break;
            case 2:
                DownloadTask progressTask = (DownloadTask) message.obj;
                if (progressTask != null) {
                    owner.updateProgress(true, progressTask.getProgress());
                    Logger.d((new StringBuilder("\u4E0B\u8F7D\u4E86\u591A\u5C11----\u003E")).append(progressTask.getProgress()).toString());
                }
                break;
        }
    }
}
