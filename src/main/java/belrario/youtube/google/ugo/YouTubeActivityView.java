/*
 * Declares two callbacks reporting subscription success, with channel title, or failure.
 */
package belrario.youtube.google.ugo;

interface YouTubeActivityView {
    public void onSubscribetionSuccess(String channelTitle);
    public void onSubscribetionFail();
}
