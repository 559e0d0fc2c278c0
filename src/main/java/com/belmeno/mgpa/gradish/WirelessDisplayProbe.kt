/*
 * Tracks whether the device is showing content on a wireless or presentation display and how many
 * Wi-Fi networks are active, and caches both in singleton state. init must run first. It stores
 * the process uid, takes the first readings, registers a MediaRouter callback for live-video
 * routes and adds a foreground listener. After that, route add and remove events change the
 * display flag, and each return to the foreground recomputes both cached values. Both the display
 * check and the Wi-Fi counting branch on the device manufacturer. For one manufacturer they also
 * read a system property and call Wi-Fi APIs through reflection.
 */
package com.belmeno.mgpa.gradish

import android.content.Context
import android.hardware.display.DisplayManager
import android.media.MediaRouter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Process
import android.view.Display
import com.belmeno.mgpa.toolkit.util.AppUtil
import com.belmeno.mgpa.toolkit.util.DeviceUtil
import com.belmeno.mgpa.toolkit.util.ForegroundCallbacks
import com.belmeno.mgpa.toolkit.util.LogUtil
import com.belmeno.mgpa.toolkit.util.SysProperty
import java.lang.reflect.InvocationTargetException

object WirelessDisplayProbe {
    /**
     * A single shared instance, so the object registered with the router in init is always the
     * same one.
     */
    private val routeCallback = RouteCallback()
    /**
     * This is null until init assigns it, and hasPresentationRoute treats null as having no route.
     */
    private var mediaRouter: MediaRouter? = null
    /**
     * isWirelessDisplaying returns this cached flag. Any added live-video route sets it true and
     * any removed route sets it false, so it follows the latest event rather than a count of
     * routes.
     */
    private var wirelessDisplaying = false
    /**
     * The value is -1 before the first reading and after an exception. getDualWifiState keeps the
     * previous value for count and state combinations it does not map.
     */
    private var dualWifiState = -1
    private var lastBackgroundTime = 0L
    /**
     * This stays empty until init stores this process's uid as text.
     */
    private var p2pUid: String = ""
    private var foreground: Boolean = true

    /**
     * Only route added and removed events change state. The other overrides only log.
     */
    class RouteCallback : MediaRouter.Callback() {
        override fun onRouteAdded(router: MediaRouter, info: MediaRouter.RouteInfo) {
            LogUtil.debug("[MediaRouter] onRouteAdded: $info")
            wirelessDisplaying = true
        }

        override fun onRouteChanged(router: MediaRouter, info: MediaRouter.RouteInfo) {
            LogUtil.debug("[MediaRouter] onRouteChanged: $info")
        }

        override fun onRouteGrouped(
            router: MediaRouter,
            info: MediaRouter.RouteInfo,
            group: MediaRouter.RouteGroup,
            index: Int
        ) {
            LogUtil.debug("[MediaRouter] onRouteGrouped: $info")
        }

        override fun onRouteRemoved(router: MediaRouter, info: MediaRouter.RouteInfo) {
            LogUtil.debug("[MediaRouter] onRouteRemoved: $info")
            wirelessDisplaying = false
        }

        override fun onRouteSelected(router: MediaRouter, index: Int, info: MediaRouter.RouteInfo) {
            LogUtil.debug("[MediaRouter] onRouteSelected: $index")
        }

        override fun onRouteUngrouped(
            router: MediaRouter,
            info: MediaRouter.RouteInfo,
            group: MediaRouter.RouteGroup
        ) {
            LogUtil.debug("[MediaRouter] onRouteUngrouped: $info")
        }

        override fun onRouteUnselected(router: MediaRouter, index: Int, info: MediaRouter.RouteInfo) {
            LogUtil.debug("[MediaRouter] onRouteUnselected: $index")
        }

        override fun onRouteVolumeChanged(router: MediaRouter, info: MediaRouter.RouteInfo) {
            LogUtil.debug("[MediaRouter] onRouteVolumeChanged: $info")
        }
    }

    /**
     * Walks every route the router knows and returns true at the first route whose presentation
     * display has FLAG_PRESENTATION set. Routes with no display are skipped.
     */
    private fun hasPresentationRoute(): Boolean {
        val router = mediaRouter ?: return false
        val count = router.routeCount
        for (i in 0 until count) {
            val info = router.getRouteAt(i)
            val display = info.presentationDisplay
            if (display != null && (display.flags and Display.FLAG_PRESENTATION) != 0) {
                LogUtil.debug("[MediaRouter] displayInfo: $display")
                return true
            }
        }
        return false
    }

    /**
     * 直接通过 DisplayManager 查找 FLAG_PRESENTATION display。
     */
    private fun hasPresentationDisplay(): Boolean {
        // Returns false when there is no app context or display service. It queries DisplayManager
        // directly and is called only inside the init and foreground log messages.
        val context = AppUtil.getAppContext() ?: return false
        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager? ?: return false
        for (display in displayManager.displays) {
            // 跳过默认 display（0），仅识别其它 Presentation Display。
            if (display.displayId != Display.DEFAULT_DISPLAY &&
                (display.flags and Display.FLAG_PRESENTATION) != 0
            ) {
                LogUtil.debug("[MediaRouter] displayInfo: $display")
                return true
            }
        }
        return false
    }

    private fun isP2pUidChanged(): Boolean {
        // The result is true only when both values are non-empty and differ. For example, a stored
        // uid of 10123 and a property of 10456 gives true. Before init, or when the property is
        // unset, the result is false.
        val uid = SysProperty.getProp("net.wifi.vivop2p.uid", "")
        return p2pUid.isNotEmpty() && uid.isNotEmpty() && p2pUid != uid
    }

    /**
     * Recomputes and stores the state, and returns it so log lines show the fresh value.
     */
    fun refreshDualWifiState(): Int {
        dualWifiState = getDualWifiState()
        return dualWifiState
    }

    fun init() {
        val context = AppUtil.getAppContext()
        p2pUid = Process.myUid().toString()
        // mediaRouter is still null at this point, so the route check returns false and only the
        // uid comparison can make this true.
        wirelessDisplaying = detectWirelessDisplay()
        dualWifiState = getDualWifiState()
        // The callback is registered for ROUTE_TYPE_LIVE_VIDEO only, so RouteCallback never sees
        // routes of other types.
        mediaRouter = context.getSystemService(Context.MEDIA_ROUTER_SERVICE) as MediaRouter?
        mediaRouter?.addCallback(
            MediaRouter.ROUTE_TYPE_LIVE_VIDEO,
            routeCallback
        )
        // Each call adds another listener, so running init twice registers duplicates.
        registerForegroundListener(context)
        LogUtil.warn(
            "[MediaRouter] init: count: ${mediaRouter?.routeCount} , isWirelessDisplaying: ${isWirelessDisplaying()}" +
                    ", isWirelessDisplaying2: ${hasPresentationDisplay()}"
        )
        // Calling refreshDualWifiState inside the message recomputes and stores the state a second
        // time, so this log line has side effects.
        LogUtil.warn("[MediaRouter] init: getDualWifiState: ${refreshDualWifiState()}" +
                " , getDualWifiEnabledStateNormal: ${getDualWifiEnabledStateNormal()}")
    }

    fun isWirelessDisplaying(): Boolean {
        // A true flag is returned without rechecking. Only a route removal or a foreground
        // recomputation clears it. While it is false, every call runs detection again and stores
        // the result.
        if (wirelessDisplaying) {
            return true
        }
        wirelessDisplaying = detectWirelessDisplay()
        return wirelessDisplaying
    }

    private fun detectWirelessDisplay(): Boolean {
        // Any exception, whether from the manufacturer lookup or from route access, produces
        // false.
        try {
            return when (DeviceUtil.getProductManufacture().lowercase()) {
                "vivo" -> {
                    // For this manufacturer, a change in the uid property also counts as
                    // displaying.
                    hasPresentationRoute() || isP2pUidChanged()
                }
                else -> {
                    hasPresentationRoute()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    // Android 13 以下无法查询多网络并发模式，返回 0。
    private fun getDualWifiEnabledStateNormal(): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return 0
        }
        // The cast has no null check. The value returned is passed through unchanged.
        val wifiManager = AppUtil.getAppContext().applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager
        return wifiManager.getStaConcurrencyForMultiInternetMode()
    }

    fun registerForegroundListener(context: Context) {
        ForegroundCallbacks.get(context).addListener(ForegroundListener())
    }

    /**
     * Becoming foreground recomputes both cached values. Becoming background only records the time
     * and the flag.
     */
    class ForegroundListener : ForegroundCallbacks.Listener {
        override fun onBecameForeground() {
            foreground = true
            // Assigning the flag directly, rather than calling isWirelessDisplaying, lets a stale
            // true be cleared.
            wirelessDisplaying = detectWirelessDisplay()
            dualWifiState = getDualWifiState()
            LogUtil.warn(
                "[MediaRouter] fg: ${mediaRouter?.routeCount} , isWirelessDisplaying: ${isWirelessDisplaying()}" +
                        ", isWirelessDisplaying2: ${hasPresentationDisplay()}"
            )
            LogUtil.warn("[MediaRouter] fg: getDualWifiState: ${refreshDualWifiState()}" +
                    " , getDualWifiEnabledStateNormal: ${getDualWifiEnabledStateNormal()}")
        }

        override fun onBecameBackground() {
            lastBackgroundTime = System.currentTimeMillis()
            foreground = false
        }
    }

    /*
    * vivo 设备：结合 Wi-Fi 网络数与 getDualWifiEnabledState 的结果计算状态；
    * 其它设备：直接返回 Wi-Fi 网络数。
    * 出现异常时返回 -1。
    */
    private fun getDualWifiState(): Int {
        try {
            when (DeviceUtil.getProductManufacture().lowercase()) {
                "vivo" -> {
                    val context = AppUtil.getAppContext()
                    // Type 1 counts extended Wi-Fi transports as well as ordinary Wi-Fi.
                    val wifiNumber = countWifiNetworks(1)

                    LogUtil.debug("[MediaRouter] vivo wifiNumber: $wifiNumber")
                    if (wifiNumber == 0) {
                        // This returns 0 without writing the field; refreshDualWifiState assigns
                        // it afterwards.
                        return 0
                    } else {
                        val state: Int =
                            getDualWifiEnabledState(context)
                        // Worked examples of the mapping: state 0 with one network gives 1. State
                        // 1 with two networks gives 2, and with one network gives 3. States 2 or 3
                        // give 4, and any other state gives -1. Unmapped cases keep the old value;
                        // for example, state 1 with three networks.
                        dualWifiState = when (state) {
                            0 -> if (wifiNumber == 1) {
                                1
                            } else dualWifiState
                            1 -> when (wifiNumber) {
                                2 -> 2
                                1 -> 3
                                else -> dualWifiState
                            }
                            2, 3 -> 4
                            else -> -1
                        }
                        return dualWifiState
                    }
                }
                else -> {
                    // Other manufacturers count only networks with TRANSPORT_WIFI.
                    val countAll = countWifiNetworks(0)
                    LogUtil.debug("[MediaRouter] normal wifiNumber: $countAll")
                    return countAll
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This return is reached on any exception, including reflection failures thrown by
        // countWifiNetworks.
        return -1
    }

    // 通过反射调用 WifiManager.getDualWifiEnabledState，失败时返回 0。
    private fun getDualWifiEnabledState(context: Context): Int {
        try {
            // A null context, a missing method or a non-Int result all end in the catch block, so
            // callers cannot tell a real 0 from a failure.
            val wifiManager = context.applicationContext
                ?.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val methodInvoke = wifiManager.javaClass.getMethod("getDualWifiEnabledState")
                .invoke(wifiManager)
            return methodInvoke as Int
        } catch (e: Exception) {
        }
        return 0
    }

    @Throws(
        IllegalAccessException::class,
        NoSuchFieldException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Walks ConnectivityManager.allNetworks. Type 1 also counts extended Wi-Fi found through
     * reflection, and any other type counts Wi-Fi only. Returns 0 when there is no app context.
     * Reflection errors are not caught here; they propagate to the caller.
     */
    fun countWifiNetworks(type: Int): Int {
        val context = AppUtil.getAppContext() ?: return 0
        var wifiNumber = 0
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        for (network in cm.allNetworks) {
            // Networks with null capabilities are skipped in both branches.
            val nc = cm.getNetworkCapabilities(network)
            if (type == 1) {
                // 非 Wi-Fi 时用反射判断是否为 TRANSPORT_EXTWIFI。
                if (nc == null) continue
                if (!nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    // The transport constant is read from a static field. If that field is
                    // missing, NoSuchFieldException aborts the whole count.
                    val transportExtwifiValue =
                        nc.javaClass.getDeclaredField("TRANSPORT_EXTWIFI")
                            .getInt(null)
                    val extWifiExist =
                        nc.javaClass.getMethod("hasTransport", Int::class.javaPrimitiveType)
                            .invoke(nc, transportExtwifiValue)
                    if (extWifiExist as Boolean) {
                        wifiNumber++
                    }
                } else {
                    wifiNumber++
                }
            } else {
                // 仅统计 Wi-Fi 网络
                if (nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    wifiNumber++
                }
            }
        }
        return wifiNumber
    }
}
