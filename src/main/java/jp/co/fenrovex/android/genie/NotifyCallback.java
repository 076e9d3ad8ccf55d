package jp.co.fenrovex.android.genie;

import java.nio.ByteBuffer;

/**
 * Receives the events of a render: document and page start and finish, image stripes, progress,
 * warnings and errors.
 */
public interface NotifyCallback {
    /**
     * @param type                      event type
     * @param result                    result of the step
     * @param pageId                    page the event belongs to
     * @param outputImage               image data of a stripe or page, or null
     * @param whichGenieProgressHandler handler given by the caller
     * @return true to go on rendering
     */
    boolean renderNotifyCallback(int type, int result, int pageId, ByteBuffer outputImage,
                                 Object whichGenieProgressHandler);
}
