package cn.obsavan.page.ivue.dlna

import org.fourthline.cling.controlpoint.ActionCallback
import org.fourthline.cling.model.meta.Service

/**
 * AVTransport "SetAVTransportURI": hands uri and its DIDL-Lite metadata to the controller's
 * device; the outcome goes to the controller's handler (2 set, -2 failed).
 */
class SetUriCallback(
    private val controller: DlnaController,
    service: Service<*, *>,
    val uri: String,
    val metadata: String
) : ActionCallback(service, "SetAVTransportURI") {
    override fun success() {
        controller.handler.obtainMessage(2).sendToTarget()
    }

    override fun failure(defaultMsg: String?) {
        controller.handler.obtainMessage(-2, defaultMsg).sendToTarget()
    }
}
