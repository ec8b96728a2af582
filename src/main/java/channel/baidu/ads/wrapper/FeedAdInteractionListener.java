/*
 * Receives exposure, exposure failure with an int reason, and click events for a feed view built
 * by NativeFeedViewFactory.
 */
package channel.baidu.ads.wrapper;

public interface FeedAdInteractionListener {

    void onADExposed();

    void onADExposureFailed(int reason);

    void onAdClick();

}
