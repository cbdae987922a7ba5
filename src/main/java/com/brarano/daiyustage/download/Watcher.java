/*
 * Adapts java.util.Observer so that each notification from an Observable calls the subclass's
 * download-change hook, ignoring the sender and argument.
 */
package com.brarano.daiyustage.download;

import java.util.Observable;
import java.util.Observer;

//下载观察
public abstract class Watcher implements Observer {

    @Override
    public void update(Observable o, Object arg) {
        ontifyDownloadDataChange();
    }

    /**
     * 下载状态发生改变时候通知
     */
    public abstract void ontifyDownloadDataChange();
}
