/*
 * Notified by StagePreloader, on its own thread, after every fish bitmap has been requested.
 */
package com.prirotor.feedingfrenzy;

interface PreloadListener {

    void onPreloadComplete();

}
