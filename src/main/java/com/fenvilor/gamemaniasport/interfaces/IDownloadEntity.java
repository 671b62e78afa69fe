/*
 * Callback contract reporting a download's integer progress, a failure with its error text, or
 * success.
 */
package com.fenvilor.gamemaniasport.interfaces;

/**
 * Description: 监听
 */
public interface IDownloadEntity {
    void progress(int progress);
    void failure(String error);
    void success();
}
