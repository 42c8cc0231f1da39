/*
 * A dialog for casting a URL to a UPnP/DLNA renderer. The initView block builds the view, wires
 * the buttons, creates the DlnaController and attaches a listener to the DeviceRegistry. It then
 * starts a device search and replays any cast requested before the view existed. Picking a device
 * from the list stores it and copies it, with the registry's control point, into the controller.
 * Pause and cast both need that selection before they act. cast builds DIDL-Lite metadata by hand
 * and sends it with the URI through a SetUriCallback on the controller's control point.
 */
package cn.obsavan.page.ivue.dlna

import android.text.TextUtils
import android.view.View
import android.view.View.inflate
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.ListenerDispatcher
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.toolutils.isEmpty
import cn.obsavan.utils.UrlUtils
import cn.obsavan.utils.ViewUtils
import com.tugoubutu.liulanqi.R
import cn.obsavan.page.idia.BaseDialog
import java.text.SimpleDateFormat
import java.util.Date
import org.fourthline.cling.Main
import org.fourthline.cling.controlpoint.ControlPoint
import org.fourthline.cling.model.meta.Device
import org.fourthline.cling.model.types.UDAServiceType
import org.fourthline.cling.support.model.DIDLObject
import org.fourthline.cling.support.model.ProtocolInfo
import org.fourthline.cling.support.model.Res
import org.fourthline.cling.support.model.item.VideoItem
import org.seamless.util.MimeType

class DlnaDialog : BaseDialog() {


    init {
        // This setup is deferred, so urlInput stays null until it runs; cast uses that null to
        // tell whether the view has been built yet.
        initView = {
            mRoot = inflate(ctx, R.layout.widget_dlna, null)

            urlInput = mRoot.findViewById(R.id.url)
            seek_progress = mRoot.findViewById(R.id.progress)
            seek_volume = mRoot.findViewById(R.id.volume)

            seek_progress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            })
            seek_volume.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            })

            deviceText = mRoot.findViewById(R.id.device)
            mRoot.findViewById<View>(R.id.pause)
                .setOnClickListener { v: View? ->
                    if (selectedDevice == null) {
                        App.showToastRes(R.string.未发现设备)
                        return@setOnClickListener
                    }
                    // The controller is assigned later in this same block, before any click can
                    // reach this handler.
                    val dlnaController = controller!!
                    dlnaController.prepare()
                    val service = dlnaController.device.findService(UDAServiceType("AVTransport"))
                    if (service == null) {
                        // A renderer without an AVTransport service can neither pause nor play, so
                        // the failure is reported through the controller's handler instead.
                        dlnaController.handler.obtainMessage(-7).sendToTarget()
                    } else {
                        dlnaController.controlPoint.execute(PauseCallback(dlnaController, service))
                    }
                }

            mRoot.findViewById<View>(R.id.send).setOnClickListener {
                val path = urlInput!!.text.toString()
                // An invalid URL is rejected with a toast and never reaches cast.
                if(!UrlUtils.isValidUrl(path)){
                    App.showToast("url填写不正确！")
                    return@setOnClickListener
                }

                val url = UrlUtils.resolveUrl(path, null)
                Main()
                // With a null title, cast falls back to using the URL as the video title.
                cast(null, url)
            }

            // This button executes a new search for UPnP devices
            mRoot.findViewById<View>(R.id.btnSearch)
                .setOnClickListener(View.OnClickListener { refreshDevices() })

            val v = mRoot.findViewById<View>(R.id.device)
            v.setOnClickListener {

                // An empty registry starts a new search instead of opening an empty chooser.
                if (DeviceRegistry.from(ctx).devices.size < 1) {
                    App.showToastRes(R.string.未发现设备)
                    refreshDevices()
                    return@setOnClickListener
                }

                // The items follow the registry's order, so the index the chooser returns maps
                // straight to devices[idx].
                var items = ArrayList<ListItem>()
                for (device in DeviceRegistry.from(ctx).devices) {
                    items.add(ListItem(device.details.friendlyName))
                }
                DiaUtils.showSingleChoice(v.x, v.y, items) { idx ->

                    if (DeviceRegistry.from(ctx).devices.size > idx) {
                        this@DlnaDialog.selectedDevice = DeviceRegistry.from(ctx).devices[idx]
                        val dlnaController = controller!!
                        // The control point is null when the registry has no upnpService.
                        controlPoint = DeviceRegistry.from(ctx).upnpService?.controlPoint
                        dlnaController.controlPoint = controlPoint
                        dlnaController.device = this@DlnaDialog.selectedDevice
                        mRoot.findViewById<TextView>(R.id.device).text = items[idx].name
                    }
                }
            }
            mRoot.findViewById<View>(R.id.refreshdevice).setOnClickListener { refreshDevices() }

            controller = DlnaController()

            DeviceRegistry.from(ctx).listener = ListenerDispatcher(this, 12)
            controller!!.stateListener = DlnaStateListener()
            refreshDevices()
            if (pendingLabel != null && !isEmpty(pendingTitle)) {
                cast(pendingLabel, pendingTitle)
            }
            setTitle("DLNA投屏")


            setContentView(mRoot)
        }
    }

    override fun onDestroyView() {
        // Detaches the registry listener so the registry stops reporting to this dialog once its
        // view is gone.
        DeviceRegistry.from(ctx).listener = null
        super.onDestroyView()
    }

    lateinit var mRoot: View
    var urlInput: EditText? = null
    lateinit var deviceText: TextView
    lateinit var seek_progress: AppCompatSeekBar
    lateinit var seek_volume: AppCompatSeekBar

    var controller: DlnaController? = null

    var selectedDevice: Device<*, *, *>? = null
    var controlPoint: ControlPoint? = null;

    var pendingLabel: String? = null
    var pendingTitle: String? = null

    var lastRefreshTime: Long = 0

    /**
     * The arguments are always stored first, so a call made before the view exists is kept for the
     * replay in initView. After that, the input field is filled, and the cast is sent only when a
     * device is selected.
     */
    fun cast(title: String?, url: String?) {
        pendingLabel = title
        pendingTitle = url
        if (urlInput == null) return
        setTitle(title ?: "")
        urlInput!!.setText(url)

        if (selectedDevice == null) return
        val dlnaController = controller!!
        val videoTitle = title ?: url
        dlnaController.prepare()
        if (TextUtils.isEmpty(url)) {
            // An empty URL sends nothing to the device and only posts message 1 to the
            // controller's handler.
            dlnaController.handler.obtainMessage(1).sendToTarget()
        } else {
            var uri: String = url!!
            // Paths without a scheme are resolved against the local server
            if (!uri.startsWith("http") && !uri.startsWith("rtsp")) {
                uri = "http://${LocalAddressHolder.ip}:6660/$uri"
            }
            val service = dlnaController.device.findService(UDAServiceType("AVTransport"))
            if (service != null) {
                // The resource takes a wildcard MIME type and a size of 0, since neither is known
                // here.
                val res = Res(MimeType("*", "*"), 0L, uri)
                val item: DIDLObject = VideoItem("id", "0", videoTitle, "unknow", res)
                // The DIDL-Lite document is written out by hand, in the same order as the item's
                // fields are read below.
                val builder = StringBuilder("<?xml version=\"1.0\"?><DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">")
                builder.append(String.format("<item id=\"%s\" parentID=\"%s\" restricted=\"%s\">", item.id,
                    item.parentID, if (item.isRestricted) "1" else "0"))
                builder.append(String.format("<dc:title>%s</dc:title>", TextUtils.htmlEncode(item.title)))
                val creator = item.creator
                builder.append(String.format("<upnp:artist>%s</upnp:artist>",
                    creator?.replace("<", "_")?.replace(">", "_")))
                builder.append(String.format("<upnp:class>%s</upnp:class>", item.clazz.value))
                builder.append(String.format("<dc:date>%s</dc:date>",
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Date())))
                val firstResource = item.firstResource
                if (firstResource != null) {
                    val protocolInfo: ProtocolInfo? = firstResource.protocolInfo
                    // Any attribute that is missing becomes an empty string, which leaves extra
                    // spaces inside the tag but still gives valid XML.
                    builder.append(String.format("<res %s %s %s>",
                        if (protocolInfo != null)
                            String.format("protocolInfo=\"%s:%s:%s:%s\"", protocolInfo.protocol,
                                protocolInfo.network, protocolInfo.contentFormatMimeType,
                                protocolInfo.additionalInfo) else "",
                        if (!firstResource.resolution.isNullOrEmpty())
                            String.format("resolution=\"%s\"", firstResource.resolution) else "",
                        if (!firstResource.duration.isNullOrEmpty())
                            String.format("duration=\"%s\"", firstResource.duration) else ""))
                    // The uri is encoded, so a query like "?a=1&b=2" is written as "&amp;" inside
                    // the XML.
                    builder.append(TextUtils.htmlEncode(firstResource.value))
                    builder.append("</res>")
                }
                builder.append("</item>")
                builder.append("</DIDL-Lite>")
                val metadata = builder.toString()
                // Sends the URI and its metadata to the renderer's AVTransport service through the
                // controller's control point.
                dlnaController.controlPoint.execute(SetUriCallback(dlnaController, service, uri, metadata))
            } else {
                dlnaController.handler.obtainMessage(-5).sendToTarget()
            }
        }
        // The toast appears on every path past the device check, including the empty-URL and
        // missing-service cases.
        App.showToast("已推送到投屏设备")
    }

    override fun onStart() {
        super.onStart()
        // onStart can run before initView has assigned mRoot, and refreshDevices reads mRoot
        // straight away.
        if (this::mRoot.isInitialized) {
            refreshDevices()
        }
    }

    /**
     * 发送UPNP查找设备请求
     */
    fun refreshDevices() {
        lastRefreshTime = System.currentTimeMillis()
        // Swaps the refresh button for the in-progress indicator; this method does not switch them
        // back.
        mRoot.findViewById<View>(R.id.refreshdeviceing).visibility = View.VISIBLE
        mRoot.findViewById<View>(R.id.refreshdevice).visibility = View.GONE
        DeviceRegistry.from(ctx).refresh()

        // Only the label is cleared here; selectedDevice and the controller keep the previous
        // device.
        ViewUtils.getView(mRoot, R.id.device).text = ""
    }

}
